/*
 * Stand-in for the outside chemistry toolkit's molecule. It keeps its own atoms and bonds in plain
 * lists; rings, aromaticity and stereo are computed by CDK through CdkBridge.
 */
package beldetia.struc;

import beldetia.core.calculations.valencecheck.ValenceCheckOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A molecule graph: atoms, bonds, S-groups, the dimension of its coordinates and the absolute
 * stereo (chiral) flag.
 */
public class Molecule implements Cloneable {
    final List<MolAtom> atoms = new ArrayList<MolAtom>();
    final List<MolBond> bonds = new ArrayList<MolBond>();
    final List<Sgroup> sgroups = new ArrayList<Sgroup>();
    int dim;
    boolean absStereo;
    ValenceCheckOptions valenceCheckOptions;

    public Molecule() {
    }

    public void add(MolAtom atom) {
        atom.parent = this;
        atoms.add(atom);
    }

    /** Adds the bond and registers it at both of its atoms. */
    public void add(MolBond bond) {
        bonds.add(bond);
        bond.atom1.bonds.add(bond);
        bond.atom2.bonds.add(bond);
    }

    public void addSgroup(Sgroup sgroup) {
        sgroups.add(sgroup);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public MolBond[] getBondArray() {
        return bonds.toArray(new MolBond[0]);
    }

    public int indexOf(MolAtom atom) {
        return atoms.indexOf(atom);
    }

    public int indexOf(MolBond bond) {
        return bonds.indexOf(bond);
    }

    /** Neighbour atom indexes of each atom. */
    public int[][] getCtab() {
        int[][] ctab = new int[atoms.size()][];
        for (int i = 0; i < ctab.length; i++) {
            MolAtom[] ligands = atoms.get(i).getLigands();
            ctab[i] = new int[ligands.length];
            for (int j = 0; j < ligands.length; j++) {
                ctab[i][j] = indexOf(ligands[j]);
            }
        }
        return ctab;
    }

    /** Removes the atom with its bonds. */
    public void removeAtom(MolAtom atom) {
        for (MolBond b : new ArrayList<MolBond>(atom.bonds)) {
            b.getOtherAtom(atom).bonds.remove(b);
            bonds.remove(b);
        }
        atom.bonds.clear();
        atoms.remove(atom);
        for (Sgroup sg : sgroups) {
            sg.atoms.remove(atom);
        }
    }

    public void fuse(Molecule other) {
        fuse(other, true);
    }

    /** Adds the other molecule's atoms, bonds and S-groups to this one; the flag is kept as given. */
    public void fuse(Molecule other, boolean check) {
        for (MolAtom a : other.atoms) {
            add(a);
        }
        bonds.addAll(other.bonds);
        sgroups.addAll(other.sgroups);
        dim = Math.max(dim, other.dim);
    }

    @Override
    public Object clone() {
        return cloneMolecule();
    }

    /** A deep copy that keeps atom and bond order. */
    public Molecule cloneMolecule() {
        Molecule copy = new Molecule();
        copyTo(copy, new HashMap<MolAtom, MolAtom>());
        return copy;
    }

    void copyTo(Molecule copy, Map<MolAtom, MolAtom> map) {
        for (MolAtom a : atoms) {
            MolAtom c = new MolAtom(a.atno);
            c.charge = a.charge;
            c.x = a.x;
            c.y = a.y;
            c.z = a.z;
            c.implicitH = a.implicitH;
            c.valenceProp = a.valenceProp;
            c.valenceError = a.valenceError;
            c.rgroup = a.rgroup;
            c.attachmentOrder = a.attachmentOrder;
            c.stereoGroupType = a.stereoGroupType;
            c.tetraWinding = a.tetraWinding;
            c.query = a.query;
            map.put(a, c);
            copy.add(c);
        }
        for (MolAtom a : atoms) {
            map.get(a).tetraLigands = remap(a.tetraLigands, map);
        }
        for (MolBond b : bonds) {
            MolBond c = new MolBond(map.get(b.atom1), map.get(b.atom2), 0);
            c.flags = b.flags;
            c.ctLigands = remap(b.ctLigands, map);
            c.ctConf = b.ctConf;
            c.query = b.query;
            copy.add(c);
        }
        for (Sgroup sg : sgroups) {
            copy.addSgroup(sg.copy(map));
        }
        copy.dim = dim;
        copy.absStereo = absStereo;
        copy.valenceCheckOptions = valenceCheckOptions;
    }

    private static MolAtom[] remap(MolAtom[] from, Map<MolAtom, MolAtom> map) {
        if (from == null) {
            return null;
        }
        MolAtom[] to = new MolAtom[from.length];
        for (int i = 0; i < from.length; i++) {
            to[i] = map.get(from[i]);
        }
        return to;
    }

    /** 0, 2 or 3, from the input's coordinates. */
    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    /** The molfile chiral flag. */
    public boolean isAbsStereo() {
        return absStereo;
    }

    public void setAbsStereo(boolean absStereo) {
        this.absStereo = absStereo;
    }

    public int getSgroupCount() {
        return sgroups.size();
    }

    public Sgroup getSgroup(int i) {
        return sgroups.get(i);
    }

    public boolean isReaction() {
        return false;
    }

    /** Smallest set of smallest rings; each ring's atom indexes in walking order. */
    public int[][] getSSSR() {
        return CdkBridge.sssr(this);
    }

    public boolean isAtomInRing(MolAtom atom) {
        return CdkBridge.isRingAtom(this, indexOf(atom));
    }

    public boolean isRingBond(int bondIndex) {
        return CdkBridge.isRingBond(this, bondIndex);
    }

    /** Aromatic ring bonds become type 4; the bond count and order stay. */
    public void aromatize() {
        CdkBridge.aromatize(this);
    }

    /** True for a non-aromatic double bond that can be E or Z. */
    public boolean canBeCT(MolBond bond) {
        return CdkBridge.canBeCT(this, bond);
    }

    /** CIS or TRANS when the 2D coordinates or the SMILES define the bond's configuration, else 0. */
    public int getStereo2(MolBond bond) {
        return CdkBridge.stereo2(this, bond);
    }

    /** See {@link StereoConstants}: PARITY_ODD, PARITY_EVEN, PARITY_EITHER or 0. */
    public int getParity(int atomIndex) {
        return CdkBridge.parity(this, atomIndex);
    }

    /** See {@link StereoConstants}: the CIP label of a tetrahedral stereocentre, 0 for other atoms. */
    public int getChirality(int atomIndex) {
        return CdkBridge.chirality(this, atomIndex);
    }

    /** Hill formula with implicit hydrogens, for example C2H6O. */
    public String getFormula() {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        int carbons = 0;
        int hydrogens = 0;
        for (MolAtom a : atoms) {
            hydrogens += a.implicitH;
            if (a.atno == 6) {
                carbons++;
            } else if (a.atno == 1) {
                hydrogens++;
            } else if (a.atno > 0 && a.atno < MolAtom.RGROUP) {
                String symbol = PeriodicSystem.getSymbol(a.atno);
                counts.put(symbol, counts.containsKey(symbol) ? counts.get(symbol) + 1 : 1);
            }
        }
        if (carbons == 0 && hydrogens > 0) {
            counts.put("H", hydrogens);
        }
        StringBuilder formula = new StringBuilder();
        if (carbons > 0) {
            append(formula, "C", carbons);
            append(formula, "H", hydrogens);
        }
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            append(formula, e.getKey(), e.getValue());
        }
        return formula.toString();
    }

    private static void append(StringBuilder formula, String symbol, int count) {
        if (count > 0) {
            formula.append(symbol);
            if (count > 1) {
                formula.append(count);
            }
        }
    }

    public void setValenceCheckOptions(ValenceCheckOptions options) {
        this.valenceCheckOptions = options;
    }

    /** Recomputes every atom's implicit hydrogens and valence error. */
    public void valenceCheck() {
        for (MolAtom a : atoms) {
            a.valenceCheck();
        }
    }

    public boolean hasValenceError() {
        for (MolAtom a : atoms) {
            if (a.valenceError) {
                return true;
            }
        }
        return false;
    }
}
