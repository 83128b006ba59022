package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 * This checker detects completely empty molecule graphs.
 *
 */
@CheckerInfo(name = "Empty Structure Checker",
    localMenuName = "Empty Structure",
    description = "Detects structures not containing any atoms",
    noErrorMessage = "No empty structure found",
    oneErrorMessage = "empty structure found",
    moreErrorMessage = "empty structures found",
    actionStringToken = "empty",
    helpText = "Checker detects empty structure fields (available in multiple structures files)")
public class EmptyStructureChecker extends AbstractStructureChecker {

    public EmptyStructureChecker() {
        super(StructureCheckerErrorType.EMPTY);
    }

    /**
     * Checks whether the molecule is empty.
     *
     * @param mol
     *            original molecule
     * @return a {@link StructureCheckerResult} containing the empty molecule,
     *         which is <code>null</code> if there is no empty structure
     */
    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // Empty means zero atoms. The result marks no atoms or bonds and uses getDescription
        // rather than a count-based error description.
        return (mol.getAtomCount() == 0)
        ? new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), new ArrayList<MolBond>(),
                getErrorType(), mol,
                getDescription(), getName(), getLocalMenuName(),
                getHelpText(), getIcon())
        : null;
    }

}
