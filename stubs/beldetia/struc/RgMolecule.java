/*
 * Stand-in for the outside chemistry toolkit's R-group molecule.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An R-group query: its own atoms are the root structure; definition i holds the members of
 * R-group number {@link #getRgroupId(int)}.
 */
public class RgMolecule extends Molecule {
    private final List<Integer> rgroupIds = new ArrayList<Integer>();
    private final List<List<Molecule>> members = new ArrayList<List<Molecule>>();

    /** Adds a member to the definition of the R-group number, creating the definition if needed. */
    public void addRgroup(int rgroupId, Molecule member) {
        int i = rgroupIds.indexOf(rgroupId);
        if (i < 0) {
            rgroupIds.add(rgroupId);
            members.add(new ArrayList<Molecule>());
            i = rgroupIds.size() - 1;
        }
        members.get(i).add(member);
    }

    public int getRgroupCount() {
        return rgroupIds.size();
    }

    public int getRgroupId(int i) {
        return rgroupIds.get(i);
    }

    public int getRgroupMemberCount(int i) {
        return members.get(i).size();
    }

    public Molecule getRgroupMember(int i, int j) {
        return members.get(i).get(j);
    }

    /** Removes an atom of the root or of a member; an empty member and an empty definition go too. */
    @Override
    public void removeAtom(MolAtom atom) {
        if (indexOf(atom) >= 0) {
            super.removeAtom(atom);
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            for (Molecule member : members.get(i)) {
                if (member.indexOf(atom) >= 0) {
                    member.removeAtom(atom);
                    if (member.getAtomCount() == 0) {
                        members.get(i).remove(member);
                    }
                    if (members.get(i).isEmpty()) {
                        members.remove(i);
                        rgroupIds.remove(i);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public Molecule cloneMolecule() {
        RgMolecule copy = new RgMolecule();
        Map<MolAtom, MolAtom> map = new HashMap<MolAtom, MolAtom>();
        copyTo(copy, map);
        for (int i = 0; i < rgroupIds.size(); i++) {
            for (Molecule member : members.get(i)) {
                Molecule memberCopy = new Molecule();
                member.copyTo(memberCopy, map);
                copy.addRgroup(rgroupIds.get(i), memberCopy);
            }
        }
        return copy;
    }
}
