/*
 * Stand-in for the outside chemistry toolkit: hands rings, aromaticity, stereo and layout to CDK.
 * A CDK container is built only for a computation, atom i for atom i and bond i for bond i.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.cip.CIPTool;
import org.openscience.cdk.geometry.cip.CIPTool.CIP_CHIRALITY;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry.Conformation;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.interfaces.ITetrahedralChirality.Stereo;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.PseudoAtom;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.stereo.DoubleBondStereochemistry;
import org.openscience.cdk.stereo.StereoElementFactory;
import org.openscience.cdk.stereo.Stereocenters;
import org.openscience.cdk.stereo.TetrahedralChirality;

/**
 * CDK computations on a {@link Molecule}.
 */
public final class CdkBridge {
    private CdkBridge() {
    }

    /** A CDK copy of the molecule: atom i for atom i, bond i for bond i, with wedges and SMILES stereo. */
    public static IAtomContainer toCdk(Molecule mol) {
        IAtomContainer c = SilentChemObjectBuilder.getInstance().newAtomContainer();
        for (MolAtom a : mol.atoms) {
            // Every atom with number 0 or from RGROUP up becomes the same CDK pseudo atom "R", so
            // R atoms, multicentre atoms and attachment points all look alike to CDK, and their
            // R-group numbers and attachment orders are not passed on.
            IAtom x = a.atno == 0 || a.atno >= MolAtom.RGROUP ? new PseudoAtom("R") : new Atom(a.atno);
            x.setFormalCharge(a.charge);
            x.setImplicitHydrogenCount(a.implicitH);
            if (mol.dim == 2) {
                x.setPoint2d(new Point2d(a.x, a.y));
            } else if (mol.dim == 3) {
                x.setPoint3d(new Point3d(a.x, a.y, a.z));
            }
            c.addAtom(x);
        }
        boolean aromatic = false;
        for (MolBond b : mol.bonds) {
            int type = b.getType();
            // Only types 2, 3 and 4 map to their own CDK order; every other type, coordinate bonds
            // (9) included, goes to CDK as a single bond, and atom and bond queries are not passed
            // on.
            c.addBond(mol.indexOf(b.atom1), mol.indexOf(b.atom2), type == 2 ? IBond.Order.DOUBLE
                    : type == 3 ? IBond.Order.TRIPLE : type == 4 ? IBond.Order.UNSET : IBond.Order.SINGLE);
            IBond y = c.getBond(c.getBondCount() - 1);
            if (type == 4) {
                aromatic = true;
                y.setIsAromatic(true);
                y.getBegin().setIsAromatic(true);
                y.getEnd().setIsAromatic(true);
            }
            int wedge = b.flags & MolBond.WEDGE_MASK;
            if (wedge != 0) {
                y.setDisplay(wedge == MolBond.UP ? IBond.Display.WedgeBegin
                        : wedge == MolBond.DOWN ? IBond.Display.WedgedHashBegin : IBond.Display.Wavy);
            }
        }
        if (aromatic) {
            try {
                Kekulization.kekulize(c);
            } catch (CDKException e) {
                // orders stay unset; the aromatic flags remain
            }
        }
        for (int i = 0; i < mol.atoms.size(); i++) {
            MolAtom a = mol.atoms.get(i);
            if (a.tetraLigands != null && a.tetraWinding != 0) {
                IAtom[] ligands = new IAtom[4];
                for (int j = 0; j < 4; j++) {
                    ligands[j] = c.getAtom(mol.indexOf(a.tetraLigands[j]));
                }
                c.addStereoElement(new TetrahedralChirality(c.getAtom(i), ligands,
                        a.tetraWinding == 1 ? Stereo.CLOCKWISE : Stereo.ANTI_CLOCKWISE));
            }
        }
        for (int i = 0; i < mol.bonds.size(); i++) {
            MolBond b = mol.bonds.get(i);
            if (b.ctLigands != null && b.ctConf != 0) {
                boolean first = b.ctLigands[0].getBondTo(b.atom1) != null;
                MolBond l1 = b.atom1.getBondTo(b.ctLigands[first ? 0 : 1]);
                MolBond l2 = b.atom2.getBondTo(b.ctLigands[first ? 1 : 0]);
                c.addStereoElement(new DoubleBondStereochemistry(c.getBond(i),
                        new IBond[] {c.getBond(mol.indexOf(l1)), c.getBond(mol.indexOf(l2))},
                        b.ctConf == MolBond.CIS ? Conformation.TOGETHER : Conformation.OPPOSITE));
            }
        }
        return c;
    }

    /** Writes a CDK result back into the molecule: in place when the graph is the same, rebuilt otherwise. */
    public static void fromCdk(IAtomContainer c, Molecule mol) {
        boolean same = c.getAtomCount() == mol.atoms.size() && c.getBondCount() == mol.bonds.size();
        for (int i = 0; same && i < mol.bonds.size(); i++) {
            IBond y = c.getBond(i);
            MolBond b = mol.bonds.get(i);
            same = c.indexOf(y.getBegin()) == mol.indexOf(b.atom1) && c.indexOf(y.getEnd()) == mol.indexOf(b.atom2);
        }
        // When the graph differs, every atom and bond is replaced: the new atoms keep only CDK's
        // 2D point with z set to 0, and the old z coordinates, R-group numbers, fixed valences,
        // SMILES stereo and queries are lost; the loops below then fill in elements, charges,
        // hydrogens and bond types.
        if (!same) {
            mol.atoms.clear();
            mol.bonds.clear();
            for (IAtom x : c.atoms()) {
                MolAtom a = new MolAtom(0);
                if (x.getPoint2d() != null) {
                    a.setXYZ(x.getPoint2d().x, x.getPoint2d().y, 0);
                }
                mol.add(a);
            }
            for (IBond y : c.bonds()) {
                mol.add(new MolBond(mol.atoms.get(c.indexOf(y.getBegin())), mol.atoms.get(c.indexOf(y.getEnd())), 1));
            }
        }
        for (int i = 0; i < c.getAtomCount(); i++) {
            IAtom x = c.getAtom(i);
            MolAtom a = mol.atoms.get(i);
            if (!(x instanceof IPseudoAtom)) {
                a.atno = x.getAtomicNumber();
            }
            a.charge = x.getFormalCharge();
            a.implicitH = x.getImplicitHydrogenCount() == null ? 0 : x.getImplicitHydrogenCount();
        }
        for (int i = 0; i < c.getBondCount(); i++) {
            IBond y = c.getBond(i);
            MolBond b = mol.bonds.get(i);
            // A bond that is already aromatic (type 4) stays so while CDK still flags it aromatic;
            // otherwise it takes CDK's order, with an unset order read back as aromatic.
            if (b.getType() != 4 || !y.isAromatic()) {
                b.setType(y.getOrder() == IBond.Order.UNSET ? 4 : y.getOrder().numeric());
            }
        }
    }

    static int[][] sssr(Molecule mol) {
        int[][] rings = Cycles.sssr(toCdk(mol)).paths();
        for (int i = 0; i < rings.length; i++) {
            rings[i] = Arrays.copyOf(rings[i], rings[i].length - 1);
        }
        return rings;
    }

    static boolean isRingAtom(Molecule mol, int atomIndex) {
        IAtomContainer c = toCdk(mol);
        Cycles.markRingAtomsAndBonds(c);
        return c.getAtom(atomIndex).isInRing();
    }

    static boolean isRingBond(Molecule mol, int bondIndex) {
        IAtomContainer c = toCdk(mol);
        Cycles.markRingAtomsAndBonds(c);
        return c.getBond(bondIndex).isInRing();
    }

    static void aromatize(Molecule mol) {
        IAtomContainer c = toCdk(mol);
        try {
            new Aromaticity(Aromaticity.Model.Daylight, Cycles.or(Cycles.all(), Cycles.relevant())).apply(c);
        } catch (CDKException e) {
            throw new IllegalStateException(e);
        }
        // Bonds are only ever set to aromatic here; a type 4 bond that CDK does not find aromatic
        // keeps its type.
        for (int i = 0; i < c.getBondCount(); i++) {
            if (c.getBond(i).isAromatic()) {
                mol.bonds.get(i).setType(4);
            }
        }
    }

    static boolean canBeCT(Molecule mol, MolBond bond) {
        if (bond.getType() != 2) {
            return false;
        }
        Stereocenters centres = Stereocenters.of(toCdk(mol));
        int i = mol.indexOf(bond.atom1);
        int j = mol.indexOf(bond.atom2);
        return centres.elementType(i) == Stereocenters.Type.Tricoordinate && centres.isStereocenter(i)
                && centres.elementType(j) == Stereocenters.Type.Tricoordinate && centres.isStereocenter(j);
    }

    static int stereo2(Molecule mol, MolBond bond) {
        MolAtom a = otherLigand(bond, bond.atom1);
        MolAtom b = otherLigand(bond, bond.atom2);
        return a == null || b == null ? 0 : stereo2(bond, a, b);
    }

    private static MolAtom otherLigand(MolBond bond, MolAtom end) {
        for (MolBond b : end.bonds) {
            if (b != bond) {
                return b.getOtherAtom(end);
            }
        }
        return null;
    }

    static int stereo2(MolBond bond, MolAtom a, MolAtom b) {
        if (bond.getType() != 2 || (bond.flags & MolBond.CTUMASK) == MolBond.CTUNSPEC
                || hasWiggly(bond.atom1) || hasWiggly(bond.atom2)) {
            return 0;
        }
        MolAtom p = a.getBondTo(bond.atom1) != null ? bond.atom1 : bond.atom2;
        MolAtom q = bond.getOtherAtom(p);
        if (p.parent != null && p.parent.dim > 0) {
            // a and b on the same side of the double bond axis: their perpendicular parts point alike
            double[] axis = {q.x - p.x, q.y - p.y, q.z - p.z};
            double[] u = perpendicular(a.x - p.x, a.y - p.y, a.z - p.z, axis);
            double[] v = perpendicular(b.x - q.x, b.y - q.y, b.z - q.z, axis);
            double dot = u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
            return dot > 1e-6 ? MolBond.CIS : (dot < -1e-6 ? MolBond.TRANS : 0);
        }
        if (bond.ctLigands == null || bond.ctConf == 0) {
            return 0;
        }
        int i = bond.ctLigands[0].getBondTo(p) != null ? 0 : 1;
        int conf = bond.ctConf;
        if (bond.ctLigands[i] != a) {
            conf ^= MolBond.CTUNSPEC;
        }
        if (bond.ctLigands[1 - i] != b) {
            conf ^= MolBond.CTUNSPEC;
        }
        return conf;
    }

    private static double[] perpendicular(double x, double y, double z, double[] axis) {
        double f = (x * axis[0] + y * axis[1] + z * axis[2])
                / (axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
        return new double[] {x - f * axis[0], y - f * axis[1], z - f * axis[2]};
    }

    private static boolean hasWiggly(MolAtom atom) {
        for (MolBond b : atom.bonds) {
            if ((b.flags & MolBond.WEDGE_MASK) == 48) {
                return true;
            }
        }
        return false;
    }

    /**
     * A tetrahedral stereocentre by CDK; CDK leaves acyclic pseudo-asymmetric centres "potential", so
     * such a centre counts when its tie of two stereocentre branches can be broken.
     */
    private static boolean isCentre(IAtomContainer c, Stereocenters centres, int i) {
        if (c.getAtom(i) instanceof IPseudoAtom || centres.elementType(i) != Stereocenters.Type.Tetracoordinate) {
            return false;
        }
        return centres.isStereocenter(i) || centres.stereocenterType(i) == Stereocenters.Stereocenter.Potential
                && pseudoLabel(c, centres, chosen(c, i), null) != 0;
    }

    /** The centre with one configuration chosen. */
    private static ITetrahedralChirality chosen(IAtomContainer c, int i) {
        IAtom focus = c.getAtom(i);
        List<IAtom> ligands = new ArrayList<IAtom>(c.getConnectedAtomsList(focus));
        if (ligands.size() == 3) {
            ligands.add(focus);
        }
        return new TetrahedralChirality(focus, ligands.toArray(new IAtom[0]), Stereo.CLOCKWISE);
    }

    /**
     * r or s for a centre two of whose branches tie by constitution, 0 when none does. The branch whose
     * own centre is R ranks first (a raised mass number stands for it); without one, the first tying
     * branch does.
     */
    private static int pseudoLabel(IAtomContainer c, Stereocenters centres, ITetrahedralChirality t,
            List<ITetrahedralChirality> configurations) {
        int i = c.indexOf(t.getChiralAtom());
        boolean potential = centres.stereocenterType(i) == Stereocenters.Stereocenter.Potential;
        int result = 0;
        for (IAtom ligand : t.getLigands()) {
            int j = c.indexOf(ligand);
            if (j == i || potential && centres.stereocenterType(j) != Stereocenters.Stereocenter.True) {
                continue;
            }
            Integer mass = ligand.getMassNumber();
            ligand.setMassNumber(1000);
            CIP_CHIRALITY raised = CIPTool.getCIPChirality(c, t);
            ligand.setMassNumber(mass);
            ITetrahedralChirality branch = configurations == null ? null : find(configurations, c, j);
            if (raised != CIP_CHIRALITY.NONE && (result == 0
                    || branch != null && CIPTool.getCIPChirality(c, branch) == CIP_CHIRALITY.R)) {
                result = raised == CIP_CHIRALITY.R ? StereoConstants.CHIRALITY_r : StereoConstants.CHIRALITY_s;
            }
        }
        return result;
    }

    /** The tetrahedral configurations that the SMILES or the 2D wedges or 3D coordinates define. */
    private static List<ITetrahedralChirality> configurations(IAtomContainer c, int dim) {
        List<IStereoElement> elements = new ArrayList<IStereoElement>();
        for (IStereoElement e : c.stereoElements()) {
            elements.add(e);
        }
        if (dim == 2) {
            elements.addAll(StereoElementFactory.using2DCoordinates(c).createAll());
        } else if (dim == 3) {
            elements.addAll(StereoElementFactory.using3DCoordinates(c).createAll());
        }
        List<ITetrahedralChirality> result = new ArrayList<ITetrahedralChirality>();
        for (IStereoElement e : elements) {
            if (e instanceof ITetrahedralChirality) {
                result.add((ITetrahedralChirality) e);
            }
        }
        return result;
    }

    private static ITetrahedralChirality find(List<ITetrahedralChirality> list, IAtomContainer c, int i) {
        for (ITetrahedralChirality t : list) {
            if (c.indexOf(t.getChiralAtom()) == i) {
                return t;
            }
        }
        return null;
    }

    static int parity(Molecule mol, int atomIndex) {
        IAtomContainer c = toCdk(mol);
        if (!isCentre(c, Stereocenters.of(c), atomIndex)) {
            return 0;
        }
        if (hasWiggly(mol.atoms.get(atomIndex))) {
            return StereoConstants.PARITY_EITHER;
        }
        ITetrahedralChirality t = find(configurations(c, mol.dim), c, atomIndex);
        if (t == null) {
            return 0;
        }
        // MDL parity: ligands by atom index, an implicit H (the centre itself) highest; viewed with the
        // highest one behind, the others clockwise in index order is odd. CDK views from its first ligand.
        IAtom[] ligands = t.getLigands();
        int[] keys = new int[4];
        for (int j = 0; j < 4; j++) {
            int index = c.indexOf(ligands[j]);
            keys[j] = index == atomIndex ? Integer.MAX_VALUE : index;
        }
        int max = Math.max(Math.max(keys[0], keys[1]), Math.max(keys[2], keys[3]));
        boolean anticlockwise = t.getStereo() == Stereo.ANTI_CLOCKWISE;
        for (int j = 0; j < 4; j++) {
            for (int k = j + 1; k < 4; k++) {
                if ((keys[j] == max ? -1 : keys[j]) > (keys[k] == max ? -1 : keys[k])) {
                    anticlockwise = !anticlockwise;
                }
            }
        }
        return anticlockwise ? StereoConstants.PARITY_ODD : StereoConstants.PARITY_EVEN;
    }

    static int chirality(Molecule mol, int atomIndex) {
        IAtomContainer c = toCdk(mol);
        Stereocenters centres = Stereocenters.of(c);
        if (!isCentre(c, centres, atomIndex)) {
            return 0;
        }
        List<ITetrahedralChirality> configurations = configurations(c, mol.dim);
        ITetrahedralChirality t = find(configurations, c, atomIndex);
        if (t == null) {
            t = chosen(c, atomIndex);
        }
        CIP_CHIRALITY label = CIPTool.getCIPChirality(c, t);
        if (label != CIP_CHIRALITY.NONE) {
            return label == CIP_CHIRALITY.R ? StereoConstants.CHIRALITY_R : StereoConstants.CHIRALITY_S;
        }
        return pseudoLabel(c, centres, t, configurations);
    }

    public static int[] tetrahedralCentres(Molecule mol) {
        IAtomContainer c = toCdk(mol);
        Stereocenters centres = Stereocenters.of(c);
        int[] result = new int[c.getAtomCount()];
        int n = 0;
        for (int i = 0; i < result.length; i++) {
            if (isCentre(c, centres, i)) {
                result[n++] = i;
            }
        }
        return Arrays.copyOf(result, n);
    }

    public static void layout2D(Molecule mol) {
        IAtomContainer c = toCdk(mol);
        try {
            new StructureDiagramGenerator().generateCoordinates(c);
        } catch (CDKException e) {
            throw new IllegalStateException(e);
        }
        // z is set to 0 for every atom, and the molecule is marked 2D whatever its dimension was
        // before.
        for (int i = 0; i < c.getAtomCount(); i++) {
            Point2d p = c.getAtom(i).getPoint2d();
            mol.atoms.get(i).setXYZ(p.x, p.y, 0);
        }
        mol.setDim(2);
    }
}
