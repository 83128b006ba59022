package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * This checker detects invalid chiral flags: the molecule is marked as
 * absolute stereo but has undefined (R/S or r/s) or not absolute R/S chiral
 * centers.
 *
 */
@CheckerInfo(name = "Chiral Flag Error Checker",
    localMenuName = "Chiral Flag Error",
    description = "Detects invalid chiral flags",
    noErrorMessage = "No invalid chiral flag found",
    oneErrorMessage = "invalid chiral flag found",
    moreErrorMessage = "invalid chiral flags found",
    severity = CheckerSeverity.ERROR,
    actionStringToken = "chiralflagerror",
    helpText = "Checker detects incorrectly set chiral flags")
public class ChiralFlagErrorChecker extends AbstractStructureChecker {

    public ChiralFlagErrorChecker() {
        super(StructureCheckerErrorType.INVALID_CHIRAL_FLAG);
    }

    /**
     * Returns the problematic chiral centers of an absolute stereo molecule.
     *
     * @param mol
     *            original molecule
     * @return a {@link StructureCheckerResult} containing the problematic
     *         chiral centers, or <code>null</code> if there are none
     */
    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // Only molecules carrying the absolute-stereo flag are examined; any other molecule
        // returns null without any stereo centers being computed.
        if (mol.isAbsStereo()) {
            List<MolAtom> undefinedRSCenters = StereoCheckUtility
                .getUndefinedRSChiralCenters(mol);
            List<MolAtom> notAbsoluteRSCenters = StereoCheckUtility
                .getNotAbsoluteRSChiralCenters(mol);
            List<MolAtom> undefinedrsCenters = StereoCheckUtility
                .getUndefinedrsChiralCenters(mol);
            // The three lists are concatenated without removing duplicates, so an atom returned by
            // more than one query appears more than once; a null list counts as empty.
            List<MolAtom> chiralCenters = new ArrayList<MolAtom>();
            if (undefinedRSCenters != null) {
                chiralCenters.addAll(undefinedRSCenters);
            }
            if (notAbsoluteRSCenters != null) {
                chiralCenters.addAll(notAbsoluteRSCenters);
            }
            if (undefinedrsCenters != null) {
                chiralCenters.addAll(undefinedrsCenters);
            }
            if (!chiralCenters.isEmpty()) {
                // The description is always requested for a count of one, however many centers
                // were collected, and no bonds are marked.
                return new DefaultStructureCheckerResult(this, chiralCenters,
                        new ArrayList<MolBond>(), StructureCheckerErrorType.INVALID_CHIRAL_FLAG,
                        mol,
                        getErrorDescription(1),
                        getName(), getLocalMenuName(), getHelpText(),
                        getIcon());
            }
        }
        return null;
    }

}
