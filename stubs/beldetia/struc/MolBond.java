/*
 * Stand-in for the outside chemistry toolkit's bond; the chemistry is handed to CDK (see CdkBridge).
 */
package beldetia.struc;

/**
 * A bond. The flags hold the type in the low four bits (1, 2, 3, 4 aromatic, 9 coordinate), the
 * wedge bits 0x30 (16 up, 32 down, 48 wiggly, rooted at atom 1) and the double bond bits 0x1c0
 * (192 crossed).
 */
public class MolBond {
    public static final int TYPE_MASK = 0xf;
    public static final int UP = 16;
    public static final int DOWN = 32;
    public static final int WEDGE_MASK = 0x30;
    public static final int TRANS = 64;
    public static final int CIS = 128;
    public static final int CTUNSPEC = 192;
    public static final int CTUMASK = 0x1c0;

    MolAtom atom1;
    MolAtom atom2;
    int flags;
    /** Ligands (one of each end) that the SMILES configuration ctConf refers to, or null. */
    MolAtom[] ctLigands;
    int ctConf;
    /** Query meaning (a CDK expression) of a SMARTS bond, null otherwise. */
    Object query;

    public MolBond(MolAtom atom1, MolAtom atom2, int type) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.flags = type;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public MolAtom getOtherAtom(MolAtom atom) {
        return atom == atom1 ? atom2 : (atom == atom2 ? atom1 : null);
    }

    public int getType() {
        return flags & TYPE_MASK;
    }

    public void setType(int type) {
        setFlags(type, TYPE_MASK);
    }

    public int getFlags() {
        return flags;
    }

    /** Sets the bits of mask to those of value. */
    public void setFlags(int value, int mask) {
        flags = (flags & ~mask) | (value & mask);
    }

    /** Sets the configuration that SMILES gives: ligand a of one end and b of the other are CIS or TRANS. */
    public void setStereoRef(MolAtom a, MolAtom b, int conf) {
        ctLigands = new MolAtom[] {a, b};
        ctConf = conf;
    }

    public Object getQuery() {
        return query;
    }

    public void setQuery(Object query) {
        this.query = query;
    }

    /**
     * Returns TRANS or CIS for ligand a of one end and b of the other, as the 2D drawing or the
     * SMILES define it; 0 when undefined, crossed or wiggly.
     */
    public int calcStereo2(MolAtom a, MolAtom b) {
        return CdkBridge.stereo2(this, a, b);
    }
}
