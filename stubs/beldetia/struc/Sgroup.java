/*
 * Stand-in for the outside chemistry toolkit's S-group.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A group of atoms of a molecule.
 */
public class Sgroup {
    final List<MolAtom> atoms = new ArrayList<MolAtom>();

    public void addAtom(MolAtom atom) {
        atoms.add(atom);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    /** A copy whose atoms are taken through the map of a molecule copy. */
    protected Sgroup copy(Map<MolAtom, MolAtom> map) {
        Sgroup copy = new Sgroup();
        copyAtoms(copy, map);
        return copy;
    }

    protected void copyAtoms(Sgroup copy, Map<MolAtom, MolAtom> map) {
        for (MolAtom a : atoms) {
            copy.atoms.add(map.get(a));
        }
    }
}
