/*
 * Reports wedge bonds (up, down or wiggly) that do not fit the stereo of the atoms they join. All
 * bonds with wedge bits are collected first, and in a molecule that is not 2D every one of them is
 * reported at once. In 2D each wedge is tested against the parity of its atoms, ring layout,
 * nearby double bonds and wedges that share an atom. The static helpers only inspect the molecule
 * and a scratch list.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

@CheckerInfo(
        name = "Wedge Error Checker",
        localMenuName = "Wedge Error",
        description = "Detects wedges of non chiral atoms and other wedge errors",
        noErrorMessage = "No Invalid wedge found",
        oneErrorMessage = "invalid wedge found",
        moreErrorMessage = "invalid wedges found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "wedge,wedgeerror",
        helpText = "Checker detects improper wedge bonds"
)
public class WedgeErrorChecker extends AbstractStructureChecker {

    public WedgeErrorChecker() {
        super(StructureCheckerErrorType.INVALID_WEDGE);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        List<MolBond> wedgeBonds = new ArrayList<MolBond>();
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond bond = molecule.getBond(i);
            // WEDGE_MASK covers the wedge bits: UP, DOWN, or both (48) for wiggly
            if (((bond.getFlags() & MolBond.WEDGE_MASK) != 0)) {
                wedgeBonds.add(bond);
            }
        }
        // Wedges are only judged in a 2D layout; in any other dimension every wedge is reported
        // and the per-bond tests are skipped.
        if (!wedgeBonds.isEmpty() && molecule.getDim() != 2) {
            return new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), wedgeBonds, errorType,
                    molecule, getErrorDescription(wedgeBonds.size()), getName(), getLocalMenuName(), getHelpText(),
                    getIcon());
        }
        List<MolBond> bonds = new ArrayList<MolBond>();
        for (MolBond molBond : wedgeBonds) {
            int type = molBond.getFlags() & MolBond.WEDGE_MASK;
            // The first atom of the bond is treated as the wedge root; its parity decides most of
            // the tests below.
            int parity1 = molecule.getParity(molecule.indexOf(molBond.getAtom1()));
            int parity2 = molecule.getParity(molecule.indexOf(molBond.getAtom2()));
            boolean wedgeBetweenTwoParityAtoms = parity1 != 0 && parity2 != 0;
            boolean rootHasNoParity = parity1 == 0;
            // Up or down wedges need root parity 1 or 2, and wiggly bonds need root parity 3.
            boolean upOrDownWedgeWithInvalidRootParity = (type == MolBond.UP || type == MolBond.DOWN)
                            && (parity1 != 1 && parity1 != 2);
            boolean wigglyWedgeWithBadParity = type == 48
                            && parity1 != 3;
            boolean wigglyWedgeConnectedToCrossedDoubleBond = type == 48
                            && connectedToCrossedDoubleBond(molBond);
            boolean wrongLayout = false;
            // A ring atom that also has a non-ring, non-wedge bond counts as a wrong layout for a
            // wedge placed here.
            if (molecule.isAtomInRing(molBond.getAtom1()) && hasAlternativeWedgeLayout(molecule, molBond.getAtom1()))
                wrongLayout = true;
            if (molecule.isAtomInRing(molBond.getAtom2()) && hasAlternativeWedgeLayout(molecule, molBond.getAtom2()))
                wrongLayout = true;
            // A wiggly bond whose first atom has another bond with flags equal to 2 is always
            // accepted. Otherwise a wedge is accepted only when no problem holds, and wrongLayout
            // counts only when both ends have parity. For example, an UP wedge with root parity 1,
            // parity 0 at the other end and no conflicting neighbour is accepted.
            if ((type == 48 && connectedToDoubleBond(molBond)) ||
                    (!(wedgeBetweenTwoParityAtoms && wrongLayout) &&
                    !rootHasNoParity &&
                    !upOrDownWedgeWithInvalidRootParity &&
                    !wigglyWedgeWithBadParity &&
                    !wigglyWedgeConnectedToCrossedDoubleBond &&
                    !connectedToInvalidNeighbourWedge(molBond, wedgeBonds)))
                continue;
            else
                bonds.add(molBond);
        }
        return bonds.isEmpty()
                ? null
                : new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), bonds, errorType,
                        molecule, getErrorDescription(bonds.size()), getName(), getLocalMenuName(), getHelpText(),
                        getIcon());
    }

    /**
     * Copies the atom's bonds, drops ring bonds and wedge bonds, and returns true if any bond
     * remains that a wedge could have been drawn on instead.
     */
    private static boolean hasAlternativeWedgeLayout(Molecule molecule, MolAtom atom) {
        final List<MolBond> alternativeBonds = new ArrayList<MolBond>();
        for (int i = 0; i < atom.getBondCount(); i++) {
            alternativeBonds.add(atom.getBond(i));
        }
        removeRingBonds(molecule, alternativeBonds);
        removeWedges(molecule, alternativeBonds);
        return alternativeBonds.size() > 0;
    }

    private static void removeWedges(final Molecule molecule, final List<MolBond> alternativeBonds) {
        List<MolBond> wedgeBonds = new ArrayList<MolBond>();
        for(MolBond bond : alternativeBonds) {
            if (((bond.getFlags() & MolBond.WEDGE_MASK) != 0)) {
                wedgeBonds.add(bond);
            }
        }
        // Wedge bonds are collected first and removed afterwards, so the list is not changed while
        // it is being iterated.
        alternativeBonds.removeAll(wedgeBonds);
    }

    private static void removeRingBonds(final Molecule molecule, final List<MolBond> alternativeBonds) {
        List<MolBond> ringBonds = new ArrayList<MolBond>();
        for (MolBond bond : alternativeBonds)
            if (molecule.isRingBond(molecule.indexOf(bond)))
                ringBonds.add(bond);
        alternativeBonds.removeAll(ringBonds);
    }

    /**
     * Looks only at the first atom of the wedge and compares the whole flag word of each other
     * bond with 2.
     */
    private boolean connectedToDoubleBond(MolBond molBond) {
        MolAtom atom1 = molBond.getAtom1();
        for (int i = 0; i < atom1.getBondCount(); i++) {
            MolBond bond = atom1.getBond(i);
            if (!bond.equals(molBond) && bond.getFlags() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks both ends for another double bond whose stereo bits mark it as crossed.
     */
    private boolean connectedToCrossedDoubleBond(MolBond molBond) {
        MolAtom atom1 = molBond.getAtom1();
        for (int i = 0; i < atom1.getBondCount(); i++) {
            MolBond bond = atom1.getBond(i);
            int type = bond.getType();
            // CTUMASK covers the double bond stereo bits, CTUNSPEC marks a crossed double bond
            int stereo = bond.getFlags() & MolBond.CTUMASK;
            if (!bond.equals(molBond) && type == 2 && stereo == MolBond.CTUNSPEC) {
                return true;
            }
        }
        MolAtom atom2 = molBond.getAtom2();
        for (int i = 0; i < atom2.getBondCount(); i++) {
            MolBond bond = atom2.getBond(i);
            int type = bond.getType();
            int stereo = bond.getFlags() & MolBond.CTUMASK;
            if (!bond.equals(molBond) && type == 2 && stereo == MolBond.CTUNSPEC)
                return true;
        }
        return false;
    }

    /**
     * Returns true when another wedge has an incompatible type and shares either atom with this
     * bond; a bond is never compared with itself.
     */
    private boolean connectedToInvalidNeighbourWedge(MolBond molBond, List<MolBond> wedgeBonds) {
        for (MolBond molBond2 : wedgeBonds) {
            if (molBond == molBond2)
                continue;
            if (hasIncompatibleType(molBond, molBond2)) {
                if (molBond.getAtom1() == molBond2.getAtom1() || molBond.getAtom1() == molBond2.getAtom2()
                        || molBond.getAtom2() == molBond2.getAtom2()
                        || molBond.getAtom2() == molBond2.getAtom1()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two up wedges, two down wedges, or a wiggly bond paired with a non-wiggly one are
     * incompatible. For example, UP with DOWN is compatible, but UP with wiggly (48) is not.
     */
    private boolean hasIncompatibleType(MolBond molBond, MolBond molBond2) {
        int type1 = molBond.getFlags() & MolBond.WEDGE_MASK;
        int type2 = molBond2.getFlags() & MolBond.WEDGE_MASK;
        // Two wiggly bonds are compatible, and so are UP and DOWN.
        boolean wigglyWithUpOrDown = ((type1 == 48) && (type2 != 48))
                || ((type1 != 48) && (type2 == 48));
        boolean twoUpWedge = (type1 == MolBond.UP) && (type2 == MolBond.UP);
        boolean twoDownWedge = (type1 == MolBond.DOWN) && (type2 == MolBond.DOWN);
        return twoUpWedge || twoDownWedge || wigglyWithUpOrDown;
    }
}
