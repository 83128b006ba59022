package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.RgroupInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * This checker detects missing attachment points among R-group elements.
 */
@CheckerInfo(
        name = "R-group Attachment Error Checker",
        localMenuName = "R-group Attachment Error",
        description = "Detects molecules containing invalid R-group attachments",
        noErrorMessage = "No R-group attachment errors found",
        oneErrorMessage = "R-group has attachment error",
        moreErrorMessage = "R-groups have attachment errors",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "rgroupattachmenterror",
        helpText = "Checker detects missing attachment points among R-group elements")
public class RgroupAttachmentErrorChecker extends AbstractStructureChecker {

    /**
     * Reset at the start of each check1 call. The collect helpers only append to these lists, so
     * call them only after that reset. An atom or bond can be added more than once.
     */
    List<MolAtom> atoms;

    List<MolBond> bonds;

    public RgroupAttachmentErrorChecker() {
        super(StructureCheckerErrorType.RGROUP_ATTACHMENT_ERROR);
    }

    /**
     * Collects the invalid R-group atoms and creates a checker result
     * to indicate invalid R-groups.
     *
     * @param molecule target molecule
     * @return
     *      A checker result if error(s) found, otherwise <tt>null</tt>.
     */
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // Fresh lists for every run, so a result never carries atoms or bonds from an earlier
        // molecule.
        atoms = new ArrayList<MolAtom>();
        bonds = new ArrayList<MolBond>();
        List<RgroupInfo> listRgroups;
        List<RgroupInfo> rgroups = new ArrayList<RgroupInfo>();
        RgroupInfo rgroupInfo;

        // The null case is handled below, where the member and reference checks are skipped.
        listRgroups = RgroupInfo.collectRgroups(molecule);
        // Attachment point atoms on the scaffold are flagged before any R-group is examined.
        if (collectAttachmentAtomsOnScaffold(molecule)) {
            // Scaffold findings have no owning R-group, so a separate entry with id -1 is reported
            // for them.
            rgroups.add(new RgroupInfo(-1));
        }

        if (listRgroups != null) {
            for (int i = 0; i < listRgroups.size(); i++) {
                rgroupInfo = listRgroups.get(i);

                for (int j = 0; j < rgroupInfo.getMembers().size(); j++) {
                    List<MolAtom> attachmentPoints = RgroupInfo.collectAttachmentAtoms(rgroupInfo.getMembers().get(j));
                    // The short-circuit || stops at the first check that fires. The later checks
                    // then never run for this member, so their offending atoms are not collected.
                    if ((collectOrphanAttachmentPoints(attachmentPoints) || collectAttachmentsWithInvalidIndexes(attachmentPoints) || collectAttachmentsWithDuplicatedIndexes(attachmentPoints))) {
                        // A group can fail for several members or checks but is listed once, so
                        // the error count below counts groups.
                        if (!rgroups.contains(rgroupInfo)) {
                            rgroups.add(rgroupInfo);
                        }
                    }
                }
                // This also uses ||, so the reference check runs only when the member check
                // passes.
                if (collectMembersWithInconsistentBonds(rgroupInfo) || collectReferencesWithInconsistentBonds(rgroupInfo)) {
                    if (!rgroups.contains(rgroupInfo)) {
                        rgroups.add(rgroupInfo);
                    }
                }
            }
        }
        // Null, not an empty result, signals a clean molecule.
        if (rgroups.isEmpty()) {
            return null;
        }
        return new RgroupCheckerResult(
                this,
                atoms,
                bonds,
                rgroups,
                StructureCheckerErrorType.RGROUP_ATTACHMENT_ERROR,
                molecule,
                getErrorDescription(rgroups.size()),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon()
        );
    }

    /**
     * Collects the atoms violating orphan attachment check.
     * A violation occurs if an atoms has no ligand.
     *
     * @param attachmentAtoms the attachment atoms in an R-group
     * @return true if an orphan attachment found otherwise false
     */
    private boolean collectOrphanAttachmentPoints(List<MolAtom> attachmentAtoms) {
        // Every orphan is collected; the loop does not stop at the first one.
        boolean invalid = false;
        for (MolAtom atom : attachmentAtoms) {
            if (atom.getLigands() == null || atom.getLigands().length == 0) {
                atoms.add(atom);
                invalid = true;
            }
        }
        return invalid;
    }

    /**
     * Scans only the top-level molecule's atoms. Any attachment point atom there counts as a
     * violation.
     */
    private boolean collectAttachmentAtomsOnScaffold(Molecule molecule) {
        boolean invalid = false;
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            if (molecule.getAtom(i).getAtno() == MolAtom.RGROUP_ATTACHMENT) {
                atoms.add(molecule.getAtom(i));
                invalid = true;
            }
        }
        return invalid;
    }

    /**
     * Collects the atoms having attachment ids that are beyond the count of all the attachment atoms.
     * An id invalid if the value greater than the count of the attachment atoms.
     * 
     * @param attachmentAtoms the attachment atoms in an R-group
     * @return true if a invalid attachment id found otherwise false
     */
    private boolean collectAttachmentsWithInvalidIndexes(List<MolAtom> attachmentAtoms) {
        // For example, with 2 attachment atoms, an order of 3 is flagged. Orders at or below the
        // count, zero included, pass.
        boolean invalid = false;
        for (MolAtom atom : attachmentAtoms) {
            if (atom.getRgroupAttachmentPointOrder() > attachmentAtoms.size()) {
                atoms.add(atom);
                invalid = true;
            }
        }
        return invalid;
    }

    /**
     * Collects the atoms having duplicated attachment ids.
     * A violation occurs if two or more atoms have the same attachment id.
     *
     * @param attachmentAtoms the attachment atoms in an R-group
     * @return true if a duplicated attachment id found otherwise false
     */
    private boolean collectAttachmentsWithDuplicatedIndexes(List<MolAtom> attachmentAtoms) {
        boolean invalid = false;
        for (MolAtom atom1 : attachmentAtoms) {
            for (MolAtom atom2 : attachmentAtoms) {
                // Atoms are compared by identity, and each ordered pair is visited. Two atoms
                // sharing order 1 therefore add four entries: each atom twice.
                if (atom1 != atom2 && atom1.getRgroupAttachmentPointOrder() == atom2.getRgroupAttachmentPointOrder()) {
                    invalid = true;
                    atoms.add(atom1);
                    atoms.add(atom2);
                }
            }
        }
        return invalid;
    }

    /**
     * Collects the attachment atoms of those R-group elements that have atoms with diverging bond types.
     *
     * @param rGroup R-group information
     * @return true if a diverging attachment found otherwise false
     */
    private boolean collectMembersWithInconsistentBonds(RgroupInfo rGroup) {
        // The first referencing atom's attachment bond types are the baseline, and every later one
        // is compared to it. With zero or one referencing atom the group is never flagged.
        boolean invalid = false;
        List<Integer> bondTypes = null;

        List<MolAtom> rAtoms = rGroup.getAtoms();
        for (int j = 0; j < rAtoms.size(); j++) {
            if (bondTypes == null) {
                bondTypes = RgroupInfo.collectAttachments(rAtoms.get(j));
            } else {
                if (RgroupInfo.compare(bondTypes, RgroupInfo.collectAttachments(rAtoms.get(j))) != 0) {
                    invalid = true;
                    // On the first mismatch the whole group is marked: reference atoms plus every
                    // member atom and bond. The method then returns without comparing the rest.
                    atoms.addAll(rGroup.getAtoms());
                    for (Molecule member : rGroup.getMembers()) {
                        for (int i = 0; i < member.getAtomCount(); i++) {
                            atoms.add(member.getAtom(i));
                        }
                        for (int i = 0; i < member.getBondCount(); i++) {
                            bonds.add(member.getBond(i));
                        }
                    }
                    return invalid;
                }
            }
        }
        return invalid;
    }

    /**
     * Collects the attachment atoms of those R-group elements that have atoms with diverging bond types.
     *
     * @param rGroup R-group information
     * @return true if a diverging attachment found otherwise false
     */
    private boolean collectReferencesWithInconsistentBonds(RgroupInfo rGroup) {
        boolean invalid = false;
        List<Integer> bondTypes = null;

        // The baseline comes from the reference atoms when there are any; otherwise from the first
        // member.
        List<MolAtom> rAtoms = rGroup.getAtoms();
        List<Integer> memberBondTypes = null;
        // Only the first referencing atom sets the baseline; later iterations leave it unchanged.
        for (int j = 0; j < rAtoms.size(); j++) {
            if (memberBondTypes == null) {
                memberBondTypes = RgroupInfo.collectAttachments(rAtoms.get(j));
            }
        }
        bondTypes = memberBondTypes;
        Molecule member;

        for (int j = 0; j < rGroup.getMembers().size(); j++) {
            member = rGroup.getMembers().get(j);
            // Without a reference baseline, the first member's attachments become the baseline.
            if (bondTypes == null) {
                bondTypes = RgroupInfo.collectAttachments(member);
            } else {
                if (RgroupInfo.compare(bondTypes, RgroupInfo.collectAttachments(member)) != 0) {
                    // With no reference baseline, it is unclear which member diverges, so all
                    // members are marked and the scan ends.
                    if (memberBondTypes == null) {
                        for (Molecule molecule : rGroup.getMembers()) {
                            for (int i = 0; i < molecule.getAtomCount(); i++) {
                                atoms.add(molecule.getAtom(i));
                            }
                            for (int i = 0; i < molecule.getBondCount(); i++) {
                                bonds.add(molecule.getBond(i));
                            }
                        }
                        atoms.addAll(rGroup.getAtoms());
                        invalid = true;
                        return invalid;
                    }
                    // With a reference baseline, only the diverging member is marked and scanning
                    // continues. The reference atoms are appended again for each such member.
                    for (int i = 0; i < member.getAtomCount(); i++) {
                        atoms.add(member.getAtom(i));
                    }
                    for (int i = 0; i < member.getBondCount(); i++) {
                        bonds.add(member.getBond(i));
                    }
                    atoms.addAll(rGroup.getAtoms());
                    invalid = true;
                }
            }
        }
        return invalid;
    }
}
