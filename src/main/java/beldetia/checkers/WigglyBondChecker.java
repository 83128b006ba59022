/*
 * Reports wiggly bonds that touch a possible tetrahedral stereo center. StereoUtil supplies the
 * indices of candidate centers. Each bond whose wedge bits equal 48 is then checked end by end
 * against that list. Each matching bond is added once and counted as one error.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

@CheckerInfo(
        name = "Wiggly Bond Checker",
        localMenuName = "Wiggly Bond",
        description = "Detects molecules having wiggly bonds on tetrahedral stereo centers",
        noErrorMessage = "No wiggly bonds on tetrahedral stereo center found",
        oneErrorMessage = "wiggly bond on tetrahedral stereo center found",
        moreErrorMessage = "wiggly bonds on tetrahedral stereo centers found",
        severity = CheckerSeverity.WARNING,
        actionStringToken = "wigglybond",
        helpText = "Checker detects molecules having wiggly bonds on tetrahedral stereo centers"
)
public class WigglyBondChecker extends AbstractStructureChecker {

    public WigglyBondChecker() {
        super(StructureCheckerErrorType.WIGGLY_BOND_TETRAHEDRAL);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        int[] centers = StereoUtil.getPossibleAtomCenteredStereoAtoms(molecule);
        // A null array means no candidate centers, and an empty array finds no bonds; both give no
        // result.
        if (centers == null) {
            return null;
        }
        List<MolBond> wigglyBonds = new ArrayList<MolBond>();
        for (MolBond bond : molecule.getBondArray()) {
            // 48 within the wedge mask is a wiggly bond
            if ((bond.getFlags() & MolBond.WEDGE_MASK) == 48) {
                // The break adds a bond only once, even when both of its atoms are centers.
                for (int center : centers) {
                    if (molecule.indexOf(bond.getAtom1()) == center) {
                        wigglyBonds.add(bond);
                        break;
                    } else if (molecule.indexOf(bond.getAtom2()) == center) {
                        wigglyBonds.add(bond);
                        break;
                    }
                }
            }
        }
        // The error count is the number of wiggly bonds found; no atoms are marked.
        return wigglyBonds.isEmpty()
                ? null
                : new DefaultStructureCheckerResult(this, new ArrayList(), wigglyBonds, errorType,
                    molecule, getErrorDescription(wigglyBonds.size()), getName(), getLocalMenuName(), getHelpText(),
                    getIcon());
    }

}
