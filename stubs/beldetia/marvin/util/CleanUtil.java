/*
 * Stand-in for the outside chemistry toolkit's drawing utilities.
 */
package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Drawing clean-up helpers.
 */
public final class CleanUtil {

    private CleanUtil() {
    }

    /**
     * Each double bond with a wiggly single bond at one of its ends: the wiggly bond becomes plain
     * and the double bond crossed.
     */
    public static void setCTCrossedBond(Molecule mol) {
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond bond = mol.getBond(i);
            if (bond.getType() != 2) {
                continue;
            }
            for (MolAtom end : new MolAtom[] {bond.getAtom1(), bond.getAtom2()}) {
                for (int j = 0; j < end.getBondCount(); j++) {
                    MolBond wiggly = end.getBond(j);
                    if (wiggly.getType() == 1 && (wiggly.getFlags() & MolBond.WEDGE_MASK) == 48) {
                        wiggly.setFlags(0, MolBond.WEDGE_MASK);
                        bond.setFlags(MolBond.CTUNSPEC, MolBond.CTUMASK);
                    }
                }
            }
        }
    }
}
