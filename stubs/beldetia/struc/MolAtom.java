/*
 * Stand-in for the outside chemistry toolkit's atom; the chemistry is handed to CDK (see CdkBridge).
 */
package beldetia.struc;

import beldetia.core.calculations.valencecheck.ValenceCheckOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * An atom: element, charge, coordinates, implicit hydrogens and its bonds.
 */
public class MolAtom {
    /** Atomic number of an R atom, which references the R-group {@link #getRgroup()}. */
    public static final int RGROUP = 128;
    /** Atomic number of a multicentre pseudo atom. */
    public static final int MULTICENTER = 137;
    /** Atomic number of an R-group attachment point pseudo atom. */
    public static final int RGROUP_ATTACHMENT = 138;

    int atno;
    int charge;
    double x, y, z;
    int implicitH;
    int valenceProp = -1;
    boolean valenceError;
    int rgroup;
    int attachmentOrder;
    int stereoGroupType;
    /** The four ligands of a tetrahedral centre defined by SMILES, the atom itself standing for an implicit H. */
    MolAtom[] tetraLigands;
    /** 1 clockwise, 2 anticlockwise, looking from the first of tetraLigands. */
    int tetraWinding;
    /** Query meaning (a CDK expression) of a SMARTS atom, null otherwise. */
    Object query;
    final List<MolBond> bonds = new ArrayList<MolBond>();
    Molecule parent;

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getImplicitHcount() {
        return implicitH;
    }

    public void setImplicitHcount(int implicitH) {
        this.implicitH = implicitH;
    }

    public int getRgroup() {
        return rgroup;
    }

    public void setRgroup(int rgroup) {
        this.rgroup = rgroup;
    }

    public int getRgroupAttachmentPointOrder() {
        return atno == RGROUP_ATTACHMENT ? attachmentOrder : 0;
    }

    public void setRgroupAttachmentPointOrder(int order) {
        this.attachmentOrder = order;
    }

    public int getStereoGroupType() {
        return stereoGroupType;
    }

    public void setStereoGroupType(int stereoGroupType) {
        this.stereoGroupType = stereoGroupType;
    }

    public void setTetrahedral(MolAtom[] ligands, int winding) {
        this.tetraLigands = ligands;
        this.tetraWinding = winding;
    }

    public Object getQuery() {
        return query;
    }

    public void setQuery(Object query) {
        this.query = query;
    }

    public int getValenceProp() {
        return valenceProp;
    }

    /** A fixed valence, as read from the molfile valence field; -1 clears it. */
    public void setValenceProp(int valenceProp) {
        this.valenceProp = valenceProp;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }

    public MolAtom[] getLigands() {
        MolAtom[] ligands = new MolAtom[bonds.size()];
        for (int i = 0; i < ligands.length; i++) {
            ligands[i] = bonds.get(i).getOtherAtom(this);
        }
        return ligands;
    }

    public boolean hasValenceError() {
        return valenceError;
    }

    /**
     * Recomputes the implicit hydrogens and the valence error: valence is the sum of bond orders
     * (aromatic 1.5) and implicit hydrogens; hydrogens fill up to the smallest allowed valence not
     * below the bond sum, and a bond sum above the largest one is an error.
     */
    public void valenceCheck() {
        int[] allowed = allowedValences();
        valenceError = false;
        implicitH = 0;
        if (allowed == null) {
            return;
        }
        double sum = 0;
        for (MolBond b : bonds) {
            int type = b.getType();
            sum += type == 4 ? 1.5 : (type >= 1 && type <= 3 ? type : 0);
        }
        int bondSum = (int) Math.ceil(sum);
        for (int v : allowed) {
            if (v >= bondSum) {
                implicitH = v - bondSum;
                return;
            }
        }
        valenceError = true;
    }

    private int[] allowedValences() {
        if (valenceProp >= 0) {
            return new int[] {valenceProp};
        }
        ValenceCheckOptions options = parent == null ? null : parent.valenceCheckOptions;
        boolean traditionalN = options != null && options.isTraditionalNitrogenAllowed();
        if (charge != 0 && atno != 6 && atno != 7 && atno != 8) {
            return null;
        }
        switch (atno) {
            case 1:
                return new int[] {1};
            case 5:
                return new int[] {3};
            case 6:
                return charge == 0 ? new int[] {4} : new int[] {3};
            case 7:
                if (charge == 0) {
                    return traditionalN ? new int[] {3, 5} : new int[] {3};
                }
                return charge == 1 ? new int[] {4} : (charge == -1 ? new int[] {2} : null);
            case 8:
                if (charge == 0) {
                    return new int[] {2};
                }
                return charge == 1 ? new int[] {3} : (charge == -1 ? new int[] {1} : null);
            case 9:
                return new int[] {1};
            case 15:
                return new int[] {3, 5};
            case 16:
                return new int[] {2, 4, 6};
            case 17:
            case 35:
            case 53:
                return new int[] {1, 3, 5, 7};
            default:
                return null;
        }
    }
}
