/*
 * Finds R-group definitions that nothing in use refers to. collectRgroups supplies each group's
 * referencing atoms and its member molecules. A group with no referencing atoms is unused. A group
 * whose referencing atoms all lie inside members already flagged is also unused, and repeated
 * passes carry this down chains of groups. Flagged groups are marked invalid and counted. The two
 * empty overrides make the check run on the molecule as given, with no result mapping afterwards.
 */
package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.RgroupInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@CheckerInfo(
        name = "Unused R-group Checker",
        localMenuName = "Unused R-group Checker",
        description = "Detects molecules containing unused R-group definition errors",
        noErrorMessage = "No unused R-group definintion found",
        oneErrorMessage = "unused R-group definintion error",
        moreErrorMessage = "unused R-group definintion errors",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "unusedrgroup,unusedrgroupreference",
        helpText = "Checker detects unused R-group definitions"
)
public class UnusedRGroupChecker extends AbstractStructureChecker {

    public UnusedRGroupChecker() {
        super(StructureCheckerErrorType.UNUSED_RGROUP);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {

        List<RgroupInfo> rgroups = RgroupInfo.collectRgroups(molecule);
        // A null list means the molecule has no R-groups to check.
        if (rgroups == null) {
            return null;
        }
        // iterate repeatedly on rgroups, because groups referenced only from unused groups become unused too
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        // One pass per group is enough to follow the longest chain. For example, with R3
        // unreferenced, R2 used only inside R3 and R1 used only inside R2, each pass can reach at
        // least one more group down the chain.
        for (int k = 0; k < rgroups.size(); k++) {
            for (RgroupInfo group : rgroups) {
                if (!group.getAtoms().isEmpty()) {
                    // True only when every atom referencing this group already belongs to a
                    // flagged member, so the group is reachable only from unused groups.
                    if (contains(atoms, group.getAtoms())) {
                        for (Molecule member : group.getMembers()) {
                            for (int i = 0; i < member.getAtomCount(); i++) {
                                atoms.add(member.getAtom(i));
                                // Validity is cleared inside the atom loop, so a group whose
                                // members have no atoms is never marked invalid.
                                group.setValid(false);
                            }
                        }
                    }
                } else {
                    for (Molecule member : group.getMembers()) {
                        for (int i = 0; i < member.getAtomCount(); i++) {
                            atoms.add(member.getAtom(i));
                            group.setValid(false);
                        }
                    }
                }
            }
        }
        // An empty atom list means nothing was flagged, and the molecule passes.
        if (!atoms.isEmpty()) {
            int errorCount = 0;
            // The error count is the number of invalid groups, not the number of flagged atoms.
            for (RgroupInfo group : rgroups) {
                if (!group.isValid()) {
                    errorCount++;
                }
            }
            return new RgroupCheckerResult(this, atoms, null, rgroups, StructureCheckerErrorType.UNUSED_RGROUP,
                    molecule, getErrorDescription(errorCount), getName(), getLocalMenuName(), getHelpText(),
                    getIcon());
        }
        return null;
    }

    /**
     * Returns true when every atom of the second list is in the first; an empty second list gives
     * true.
     */
    private boolean contains(List<MolAtom> atoms, List<MolAtom> atoms2) {
        for (MolAtom atom : atoms2) {
            if (!atoms.contains(atom)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Left empty so the result keeps the atoms of the molecule that was checked, with no
     * remapping.
     */
    @Override
    protected void convertResult(Molecule originalMolecule, Molecule expandedMolecule, StructureCheckerResult result, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
    }

    @Override
    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        // Checks the molecule itself rather than an expanded copy.
        return molecule;
    }

}
