/*
 * Finds R-group attachment point atoms inside R-group members whose bonds are wrong: none, more
 * than one, or a single bond to another attachment point. check1 skips anything that is not an
 * RgMolecule, then walks every atom of every member of every R-group. It gathers offending atoms
 * and bonds into sets and counts each detection in errorCount. The sets are copied into lists for
 * the result, and the count picks the error message.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@CheckerInfo(
        name = "R-group Orphan Attachment Error Checker",
        localMenuName = "R-group Orphan Attachment Error",
        description = "Detects molecules containing orphan attachments",
        noErrorMessage = "No orphan attachments found",
        oneErrorMessage = "Orphan attachment",
        moreErrorMessage = "orphan attachments",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "rgrouporphanattachmenterror")
public class RgroupOrphanAttachmentErrorChecker extends AbstractStructureChecker {

    public RgroupOrphanAttachmentErrorChecker() {
        super(StructureCheckerErrorType.RGROUP_ORPHAN_ATTACHMENT_ERROR);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // Only an RgMolecule exposes R-group members, so any other molecule yields no result at
        // all.
        if (!(molecule instanceof RgMolecule)) {
            return null;
        }
        // Sets keep one copy of an atom or bond reached from more than one attachment point.
        Set<MolAtom> atoms = new HashSet<MolAtom>();
        Set<MolBond> bonds = new HashSet<MolBond>();
        // Counts detections rather than distinct atoms, so it can exceed the size of the atom set.
        int errorCount = 0;
        RgMolecule rgmol = (RgMolecule)molecule;
        for (int i = 0, rgroupCount = rgmol.getRgroupCount(); i<rgroupCount; i++) {
            for (int j = 0, memberCount = rgmol.getRgroupMemberCount(i); j<memberCount; j++) {
                Molecule member = rgmol.getRgroupMember(i, j);
                for (int k = 0, atomCount = member.getAtomCount(); k<atomCount; k++) {
                    MolAtom atom = member.getAtom(k);
                    // Only the attachment point atoms of members are examined. Their bond count
                    // decides validity.
                    if (atom.getAtno()==MolAtom.RGROUP_ATTACHMENT) {
                        int bondCount = atom.getBondCount();
                        switch (bondCount) {
                            case 1:
                                // A single bond is valid unless its other end is also an
                                // attachment point. Such a pair is seen from both ends, so errorCount
                                // rises by 2 while the set holds two atoms and one bond.
                                MolAtom ligand = atom.getBond(0).getOtherAtom(atom);
                                if (ligand.getAtno()==MolAtom.RGROUP_ATTACHMENT) {
                                    atoms.add(atom);
                                    atoms.add(ligand);
                                    bonds.add(atom.getBond(0));
                                    errorCount += 1;
                                }
                                break;
                            // Covers both zero bonds and two or more. With zero, the loop adds
                            // nothing and only the atom is marked. With three bonds, the atom and
                            // all three bonds are marked and errorCount rises by 1.
                            default:
                                atoms.add(atom);
                                for (int t = 0; t<bondCount; t++) {
                                    bonds.add(atom.getBond(t));
                                }
                                errorCount += 1;
                                break;
                        }
                    }
                }
            }
        }
        // Each add above comes with an increment, so a zero count means both sets are empty.
        if (errorCount==0) {
            return null;
        }
        return new DefaultStructureCheckerResult(
                this,
                new ArrayList<MolAtom>(atoms),
                new ArrayList<MolBond>(bonds),
                StructureCheckerErrorType.RGROUP_ORPHAN_ATTACHMENT_ERROR,
                molecule,
                getErrorDescription(errorCount),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon()
                );
    }

}
