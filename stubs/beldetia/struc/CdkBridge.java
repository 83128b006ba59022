/*
 * Stand-in for the outside chemistry toolkit: hands rings, aromaticity, stereo and layout to CDK.
 * A CDK container is built only for a computation, atom i for atom i and bond i for bond i.
 */
package beldetia.struc;

/**
 * CDK computations on a {@link Molecule}. SKELETON: bodies to be written.
 */
public final class CdkBridge {

    private CdkBridge() {
    }

    static int[][] sssr(Molecule mol) {
        throw new UnsupportedOperationException();
    }

    static boolean isRingAtom(Molecule mol, int atomIndex) {
        throw new UnsupportedOperationException();
    }

    static boolean isRingBond(Molecule mol, int bondIndex) {
        throw new UnsupportedOperationException();
    }

    static void aromatize(Molecule mol) {
        throw new UnsupportedOperationException();
    }

    static boolean canBeCT(Molecule mol, MolBond bond) {
        throw new UnsupportedOperationException();
    }

    static int stereo2(Molecule mol, MolBond bond) {
        throw new UnsupportedOperationException();
    }

    static int stereo2(MolBond bond, MolAtom a, MolAtom b) {
        throw new UnsupportedOperationException();
    }

    static int parity(Molecule mol, int atomIndex) {
        throw new UnsupportedOperationException();
    }

    static int chirality(Molecule mol, int atomIndex) {
        throw new UnsupportedOperationException();
    }

    public static int[] tetrahedralCentres(Molecule mol) {
        throw new UnsupportedOperationException();
    }

    public static void layout2D(Molecule mol) {
        throw new UnsupportedOperationException();
    }
}
