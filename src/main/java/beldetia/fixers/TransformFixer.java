/*
 * Fixer for substructure errors: it applies the reaction SMARTS carried by a substructure checker
 * result to that result's molecule in place, and reports whether the transform succeeded. Any
 * other kind of result is refused.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.result.SubstructureCheckerResult;
import beldetia.reaction.Transformer;

@Fixes(StructureCheckerErrorType.SUBSTRUCTURE)
@FixerInfo(
    name = "Transform",
    description = "Transforms the found substructures by the reaction SMARTS of the checker.",
    actionStringToken = "transform"
)
public class TransformFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(final StructureCheckerResult result) {
        // Only a substructure result carries a reaction SMARTS; it is applied in place.
        if (!(result instanceof SubstructureCheckerResult)) {
            // The molecule is left untouched in this case.
            return false;
        }
        return Transformer.apply(((SubstructureCheckerResult) result).getReactionSmarts(), result.getMolecule());
    }
}
