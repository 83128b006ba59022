package beldetia.checkers.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One R-group of a molecule: its definition's members and the R atoms that reference it.
 */
public class RgroupInfo {

    private final int id;
    private final List<Molecule> members = new ArrayList<Molecule>();
    private final List<MolAtom> atoms = new ArrayList<MolAtom>();
    private final List<Integer> nests = new ArrayList<Integer>();
    private boolean valid = true;

    public RgroupInfo(int id) {
        this.id = id;
    }

    /** Returns the R-group number. */
    public int getId() {
        return id;
    }

    /** Returns the members of the definition; empty when the group is not defined. */
    public List<Molecule> getMembers() {
        return members;
    }

    /** Returns the R atoms that reference the group. */
    public List<MolAtom> getAtoms() {
        return atoms;
    }

    /**
     * Parallel to {@link #getAtoms()}: the position, in the list of
     * {@link #collectRgroups(Molecule)}, of the group whose member holds the R atom; -1 for an
     * R atom of the root structure.
     */
    public List<Integer> getNests() {
        return nests;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Collects the R-groups defined in the molecule or referenced by its R atoms, root and
     * members alike.
     *
     * @param molecule the molecule
     * @return one entry per R-group number, or <code>null</code> if there is none
     */
    public static List<RgroupInfo> collectRgroups(Molecule molecule) {
        List<RgroupInfo> rgroups = new ArrayList<RgroupInfo>();
        RgMolecule rgmol = molecule instanceof RgMolecule ? (RgMolecule) molecule : null;
        if (rgmol != null) {
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                RgroupInfo rgroup = get(rgroups, rgmol.getRgroupId(i));
                for (int j = 0; j < rgmol.getRgroupMemberCount(i); j++) {
                    rgroup.members.add(rgmol.getRgroupMember(i, j));
                }
            }
        }
        addRatoms(rgroups, molecule, -1);
        if (rgmol != null) {
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                int nest = rgroups.indexOf(get(rgroups, rgmol.getRgroupId(i)));
                for (int j = 0; j < rgmol.getRgroupMemberCount(i); j++) {
                    addRatoms(rgroups, rgmol.getRgroupMember(i, j), nest);
                }
            }
        }
        return rgroups.isEmpty() ? null : rgroups;
    }

    /**
     * Returns the entry of the R-group number, adding a new one when there is none.
     */
    private static RgroupInfo get(List<RgroupInfo> rgroups, int id) {
        for (RgroupInfo rgroup : rgroups) {
            if (rgroup.id == id) {
                return rgroup;
            }
        }
        RgroupInfo rgroup = new RgroupInfo(id);
        rgroups.add(rgroup);
        return rgroup;
    }

    private static void addRatoms(List<RgroupInfo> rgroups, Molecule molecule, int nest) {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            if (atom.getAtno() == MolAtom.RGROUP) {
                RgroupInfo rgroup = get(rgroups, atom.getRgroup());
                rgroup.atoms.add(atom);
                rgroup.nests.add(nest);
            }
        }
    }

    /**
     * Returns the attachment point atoms of an R-group member.
     */
    public static List<MolAtom> collectAttachmentAtoms(Molecule member) {
        List<MolAtom> attachments = new ArrayList<MolAtom>();
        for (int i = 0; i < member.getAtomCount(); i++) {
            if (member.getAtom(i).getAtno() == MolAtom.RGROUP_ATTACHMENT) {
                attachments.add(member.getAtom(i));
            }
        }
        return attachments;
    }

    /**
     * Returns the types of the bonds of an R atom.
     */
    public static List<Integer> collectAttachments(MolAtom ratom) {
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < ratom.getBondCount(); i++) {
            types.add(ratom.getBond(i).getType());
        }
        return types;
    }

    /**
     * Returns the types of the bonds of an R-group member's attachment points, ordered by
     * attachment point order.
     */
    public static List<Integer> collectAttachments(Molecule member) {
        List<MolAtom> attachments = collectAttachmentAtoms(member);
        attachments.sort(Comparator.comparingInt(MolAtom::getRgroupAttachmentPointOrder));
        List<Integer> types = new ArrayList<Integer>();
        for (MolAtom atom : attachments) {
            types.addAll(collectAttachments(atom));
        }
        return types;
    }

    /**
     * Compares two bond type lists element by element.
     *
     * @return 0 if they are equal
     */
    public static int compare(List<Integer> types1, List<Integer> types2) {
        if (types1.size() != types2.size()) {
            return types1.size() - types2.size();
        }
        for (int i = 0; i < types1.size(); i++) {
            int diff = types1.get(i) - types2.get(i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
