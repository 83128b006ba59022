/*
 * Clears the valence property of each atom the checker result reports by setting it to -1; the fix
 * never inspects the outcome and always reports success.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

@Fixes(StructureCheckerErrorType.VALENCE_PROPERTY)
@FixerInfo(
    name = "Remove Valence Property",
    description = "Removes valence property.",
    actionStringToken = "removevalenceproperty"
)
public class RemoveValencePropertyFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(final StructureCheckerResult result) {
        for(MolAtom atom : result.getAtoms()) {
            atom.setValenceProp(-1);
        }
        return true;
    }
}
