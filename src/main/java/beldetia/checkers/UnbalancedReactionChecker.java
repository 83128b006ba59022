/*
 * Flags a reaction when the combined formula of its reactants differs from the combined formula of
 * its products. Non-reaction molecules are skipped. Reactants and products are each fused into one
 * fresh molecule taken from a clone of the input, and the two formula strings are compared. A
 * mismatch gives a single error with no atoms or bonds highlighted.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;

@CheckerInfo(
        name = "Unbalanced Reaction Checker",
        localMenuName = "Unbalanced Reaction",
        description = "Detects reaction schemes having more atoms on one side of the reaction arrow than on the other",
        noErrorMessage = "No unbalanced reaction found",
        oneErrorMessage = "unbalanced reaction found",
        moreErrorMessage = "unbalanced reactions found",
        actionStringToken = "unbalancedreaction",
        helpText = "Checker detects reaction scheme with differing total atom numbers or atom types on the two sides of the reaction arrow"
)
public class UnbalancedReactionChecker extends AbstractStructureChecker {

    public UnbalancedReactionChecker() {
        super(StructureCheckerErrorType.UNBALANCED_REACTION);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        if (!molecule.isReaction()) {
            return null;
        }
        // Reactants and products are read from a clone of the input, so the checked molecule
        // itself is not split apart.
        RxnMolecule reaction = RxnMolecule.getReaction(molecule.cloneMolecule());
        Molecule rmol = new Molecule();
        for (Molecule mol1 : reaction.getReactants()) {
            rmol.fuse(mol1, false);
        }
        String rformula = rmol.getFormula();
        Molecule pmol = new Molecule();
        for (Molecule mol1 : reaction.getProducts()) {
            pmol.fuse(mol1, false);
        }
        String pformula = pmol.getFormula();
        // Exact string equality is required: equal element counts on both sides pass, while one
        // extra atom on either side gives a different formula and an error.
        if (rformula.equals(pformula)) {
            return null;
        } else {
            // A reaction is one error however large the imbalance is, so the count is always 1 and
            // no atoms or bonds are marked.
            return new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(),
                new ArrayList<MolBond>(), getErrorType(), molecule,
                getErrorDescription(1), getName(), getLocalMenuName(), getHelpText(), getIcon());
        }
    }
}
