/*
 * Stand-in for the outside chemistry toolkit's multicentre S-group.
 */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

import java.util.Map;

/**
 * A multicentre: a pseudo atom (atomic number 137) that stands for the group's atoms, for example
 * a ring bonded to a metal as a whole.
 */
public class MulticenterSgroup extends Sgroup {
    private final MolAtom centralAtom;

    public MulticenterSgroup(MolAtom centralAtom) {
        this.centralAtom = centralAtom;
    }

    public MolAtom getCentralAtom() {
        return centralAtom;
    }

    @Override
    protected Sgroup copy(Map<MolAtom, MolAtom> map) {
        MulticenterSgroup copy = new MulticenterSgroup(map.get(centralAtom));
        copyAtoms(copy, map);
        return copy;
    }
}
