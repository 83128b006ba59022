/*
 * Finds R-group definitions that lead back to themselves through chains of nested R-group
 * references, and reports the atoms that start such chains. check1 gathers the groups with
 * RgroupInfo.collectRgroups, and each atom's nesting value is used as an index into that same
 * list. For every atom of a group with a positive id, it asks findReference whether following
 * nestings returns to the atom's own group. Each such atom is collected, its group is marked
 * invalid, and the error count is the number of invalid groups. expandMolecule hands back the
 * molecule unchanged and convertResult does nothing.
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

@CheckerInfo(name = "Circular R-group Reference Checker",
    localMenuName = "Circular R-group Reference Checker",
    description = "Detects molecules containing circular R-group reference errors",
    noErrorMessage = "No circular R-group reference found",
    oneErrorMessage = "circular R-group reference found",
    moreErrorMessage = "circular R-group references found",
    severity = CheckerSeverity.ERROR,
    actionStringToken = "circularrgroup,circularrgroupreference",
    helpText = "Checker detects circular R-group references")
public class CircularRGroupReferenceChecker extends AbstractStructureChecker {
    public CircularRGroupReferenceChecker() {
        super(StructureCheckerErrorType.CIRCULAR_RGROUP_REFERENCE);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        List<RgroupInfo> rgrps = RgroupInfo.collectRgroups(mol);
        List<MolAtom> badatoms = null;
        if (rgrps == null) {
            return null;
        }
        for (int i = 0; i < rgrps.size(); ++i) {
            RgroupInfo rgrpfrom = rgrps.get(i);
            // Groups with an id of 0 or below are never starting points, but findReference can
            // still pass through them.
            if (rgrpfrom.getId() > 0) {
                for (int atomIdx = 0; atomIdx < rgrpfrom.getAtoms().size();
                        ++atomIdx) {
                    MolAtom currAtom = rgrpfrom.getAtoms().get(atomIdx);
                    int nesting = rgrpfrom.getNests().get(atomIdx);
                    // A negative nesting means the atom references no group; findReference itself
                    // skips only -1.
                    if (nesting < 0) {
                        continue;
                    }
                    // Each atom gets a fresh processed list, so one search cannot block another.
                    // Example: group 0 has an atom nesting 1 and group 1 has an atom nesting 0;
                    // findReference(0, 1) scans group 1, meets nesting 0, which equals src, and
                    // returns true.
                    if (findReference(rgrps, i, nesting,
                                new ArrayList<Integer>())) {
                        if (badatoms == null) {
                            badatoms = new ArrayList<MolAtom>();
                        }
                        badatoms.add(currAtom);
                        rgrpfrom.setValid(false);
                    }
                }
            }
        }
        if (badatoms != null && !badatoms.isEmpty()) {
            // This counts groups rather than atoms, so two looping atoms in one group give an
            // error count of 1.
            int invalid = 0;
            for (RgroupInfo rg : rgrps) {
                if (rg.isValid() == false) {
                    ++invalid;
                }
            }
            return new RgroupCheckerResult(this, badatoms,
                    null, rgrps, StructureCheckerErrorType.CIRCULAR_RGROUP_REFERENCE,
                    mol,
                    getErrorDescription(invalid),
                    getName(), getLocalMenuName(), getHelpText(),
                    getIcon());
        }
        return null;
    }

    /**
     * Follows nesting links from group dest and returns true if they lead back to src. The
     * processed list stops loops that never reach src. Each unprocessed nesting that differs from
     * dest is followed deeper in turn, until one of them leads back to src.
     */
    private boolean findReference(List<RgroupInfo> rgrps, int src, int dest,
                                  List<Integer> processed) {
        // This is reached when an atom nests its own group directly.
        if (src == dest) {
            return true;
        }
        RgroupInfo rgrpfrom = rgrps.get(dest);
        for (int atomIdx = 0; atomIdx < rgrpfrom.getAtoms().size(); ++atomIdx) {
            int nesting = rgrpfrom.getNests().get(atomIdx);
            // -1 marks an atom without nesting
            if (nesting == -1)
                continue;
            // Each index is entered at most once per search, so a cycle that avoids src, such as 1
            // to 2 to 1, ends with false.
            if (!processed.contains(nesting)) {
                processed.add(nesting);
                if (nesting == src) {
                    return true;
                } else {
                    if (nesting != dest && findReference(rgrps, src, nesting, processed)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void convertResult(Molecule source, Molecule checkedMol,
                                 StructureCheckerResult result,
                                 Map<MolAtom, MolAtom> atomMap,
                                 Map<MolBond, MolBond> bondMap) {
    }

    @Override
    protected Molecule expandMolecule(Molecule mol,
                                      Map<MolAtom, MolAtom> atomMap,
                                      Map<MolBond, MolBond> bondMap) {
        return mol;
    }

}
