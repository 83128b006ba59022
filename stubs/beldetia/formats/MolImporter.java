/*
 * Stand-in for the outside chemistry toolkit's importer: SMILES, CXSMILES and SMARTS are parsed by
 * CDK, MDL molfiles, rxnfiles and RGfiles are read here (MdlReader).
 */
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.StereoConstants;
import beldetia.struc.sgroup.MulticenterSgroup;
import org.openscience.cdk.AtomRef;
import org.openscience.cdk.BondRef;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.ReactionRole;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.sgroup.Sgroup;
import org.openscience.cdk.sgroup.SgroupType;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmilesParser;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads structures.
 */
public final class MolImporter {
    private static final Pattern LABEL = Pattern.compile("(R|_AP)(\\d+)");

    private MolImporter() {
    }

    /** Reads the text in the format "smiles", "smarts" or "mol". */
    public static Molecule importMol(String text, String format) throws MolFormatException {
        // This stub knows only the format names smiles, smarts and mol and throws
        // MolFormatException for any other name; rxnfiles and RGfiles come in only through mol.
        switch (format) {
            case "smiles":
                return smiles(text);
            case "smarts":
                return smarts(text);
            case "mol":
                try {
                    return MdlReader.read(text);
                } catch (RuntimeException e) {
                    throw new MolFormatException("Cannot read molfile: " + e);
                }
            default:
                throw new MolFormatException("Unknown format: " + format);
        }
    }

    private static Molecule smiles(String text) throws MolFormatException {
        SmilesParser parser = new SmilesParser(SilentChemObjectBuilder.getInstance());
        try {
            if (!text.split("\\s", 2)[0].contains(">")) {
                return convert(parser.parseSmiles(text), null, 0);
            }
            IReaction reaction = parser.parseReactionSmiles(text);
            RxnMolecule rxn = new RxnMolecule();
            for (IAtomContainer c : reaction.getReactants().atomContainers()) {
                rxn.addComponent(convert(c, null, 0), RxnMolecule.REACTANTS);
            }
            for (IAtomContainer c : reaction.getAgents().atomContainers()) {
                rxn.addComponent(convert(c, null, 0), RxnMolecule.AGENTS);
            }
            for (IAtomContainer c : reaction.getProducts().atomContainers()) {
                rxn.addComponent(convert(c, null, 0), RxnMolecule.PRODUCTS);
            }
            return rxn;
        } catch (InvalidSmilesException e) {
            throw new MolFormatException(e.getMessage());
        }
    }

    /** A reaction SMARTS is split by role into connected components (or the parser's groups). */
    private static Molecule smarts(String text) throws MolFormatException {
        IAtomContainer q = SilentChemObjectBuilder.getInstance().newAtomContainer();
        if (!Smarts.parse(q, text)) {
            throw new MolFormatException(Smarts.getLastErrorMesg());
        }
        if (!text.contains(">")) {
            return convert(q, null, 0);
        }
        int n = q.getAtomCount();
        int[] comp = new int[n];
        for (int i = 0; i < n; i++) {
            comp[i] = i;
            Object group = q.getAtom(i).getProperty(CDKConstants.REACTION_GROUP);
            for (int j = 0; j < i && group != null; j++) {
                if (group.equals(q.getAtom(j).getProperty(CDKConstants.REACTION_GROUP))
                        && role(q.getAtom(i)) == role(q.getAtom(j))) {
                    union(comp, i, j);
                }
            }
        }
        for (IBond b : q.bonds()) {
            union(comp, q.indexOf(b.getBegin()), q.indexOf(b.getEnd()));
        }
        RxnMolecule rxn = new RxnMolecule();
        for (int i = 0; i < n; i++) {
            if (find(comp, i) == i) {
                ReactionRole role = role(q.getAtom(i));
                rxn.addComponent(convert(q, comp, i), role == ReactionRole.Product ? RxnMolecule.PRODUCTS
                        : role == ReactionRole.Agent ? RxnMolecule.AGENTS : RxnMolecule.REACTANTS);
            }
        }
        return rxn;
    }

    private static ReactionRole role(IAtom atom) {
        return atom.getProperty(CDKConstants.REACTION_ROLE);
    }

    private static int find(int[] comp, int i) {
        return comp[i] == i ? i : find(comp, comp[i]);
    }

    /** Joins two components; the smaller atom index stays the root. */
    private static void union(int[] comp, int i, int j) {
        int a = find(comp, i);
        int b = find(comp, j);
        comp[Math.max(a, b)] = Math.min(a, b);
    }

    /**
     * Copies the CDK atoms (with find(comp, i) == part when comp is given) into a Molecule, atom i
     * for atom i and bond i for bond i, with stereo, multicentres and the coordinates' dimension.
     */
    private static Molecule convert(IAtomContainer c, int[] comp, int part) {
        Molecule mol = new Molecule();
        MolAtom[] atoms = new MolAtom[c.getAtomCount()];
        for (int i = 0; i < atoms.length; i++) {
            if (comp != null && find(comp, i) != part) {
                continue;
            }
            IAtom a = c.getAtom(i);
            IAtom raw = AtomRef.deref(a);
            Expr expr = raw instanceof QueryAtom ? stripRole(((QueryAtom) raw).getExpression()) : null;
            MolAtom m = new MolAtom(expr != null ? value(expr, 0, Expr.Type.ELEMENT, Expr.Type.ALIPHATIC_ELEMENT,
                    Expr.Type.AROMATIC_ELEMENT) : Objects.requireNonNullElse(a.getAtomicNumber(), 0));
            m.setCharge(expr != null ? value(expr, 0, Expr.Type.FORMAL_CHARGE)
                    : Objects.requireNonNullElse(a.getFormalCharge(), 0));
            m.setImplicitHcount(Objects.requireNonNullElse(a.getImplicitHydrogenCount(), 0));
            m.setQuery(expr);
            Matcher label = LABEL.matcher(a instanceof IPseudoAtom ? ((IPseudoAtom) a).getLabel() : "");
            if (label.matches() && label.group(1).equals("R")) {
                m.setAtno(MolAtom.RGROUP);
                m.setRgroup(Integer.parseInt(label.group(2)));
            } else if (label.matches()) {
                m.setAtno(MolAtom.RGROUP_ATTACHMENT);
                m.setRgroupAttachmentPointOrder(Integer.parseInt(label.group(2)));
            }
            if (a.getPoint3d() != null) {
                m.setXYZ(a.getPoint3d().x, a.getPoint3d().y, a.getPoint3d().z);
                mol.setDim(3);
            } else if (a.getPoint2d() != null) {
                m.setXYZ(a.getPoint2d().x, a.getPoint2d().y, 0);
                mol.setDim(Math.max(mol.getDim(), 2));
            }
            atoms[i] = m;
            mol.add(m);
        }
        for (IBond b : c.bonds()) {
            MolAtom a1 = atoms[c.indexOf(b.getBegin())];
            if (a1 == null) {
                continue;
            }
            IBond raw = BondRef.deref(b);
            Expr expr = raw instanceof QueryBond ? ((QueryBond) raw).getExpression() : null;
            int type = expr == null ? b.getOrder().numeric()
                    : expr.type() == Expr.Type.IS_AROMATIC ? 4 : value(expr, 1, Expr.Type.ORDER, Expr.Type.ALIPHATIC_ORDER);
            MolBond m = new MolBond(a1, atoms[c.indexOf(b.getEnd())], type);
            m.setQuery(expr);
            mol.add(m);
        }
        if (comp != null) {
            return mol;
        }
        for (IStereoElement<?, ?> se : c.stereoElements()) {
            if (se instanceof ITetrahedralChirality) {
                ITetrahedralChirality tc = (ITetrahedralChirality) se;
                MolAtom[] ligands = new MolAtom[4];
                for (int i = 0; i < 4; i++) {
                    ligands[i] = atoms[c.indexOf(tc.getLigands()[i])];
                }
                MolAtom centre = atoms[c.indexOf(tc.getChiralAtom())];
                centre.setTetrahedral(ligands, tc.getStereo() == ITetrahedralChirality.Stereo.CLOCKWISE ? 1 : 2);
                int group = se.getGroupInfo() & IStereoElement.GRP_TYPE_MASK;
                centre.setStereoGroupType(group == IStereoElement.GRP_RAC ? StereoConstants.STGRP_AND
                        : group == IStereoElement.GRP_REL ? StereoConstants.STGRP_OR : StereoConstants.STGRP_ABS);
            } else if (se instanceof IDoubleBondStereochemistry) {
                IDoubleBondStereochemistry db = (IDoubleBondStereochemistry) se;
                IBond focus = db.getStereoBond();
                mol.getBond(c.indexOf(focus)).setStereoRef(atoms[c.indexOf(ligand(db.getBonds()[0], focus))],
                        atoms[c.indexOf(ligand(db.getBonds()[1], focus))],
                        db.getStereo() == IDoubleBondStereochemistry.Conformation.TOGETHER ? MolBond.CIS : MolBond.TRANS);
            }
        }
        List<Sgroup> sgroups = c.getProperty(CDKConstants.CTAB_SGROUPS);
        for (Sgroup sg : sgroups == null ? List.<Sgroup>of() : sgroups) {
            if (sg.getType() == SgroupType.ExtMulticenter) {
                MulticenterSgroup mc = null;
                // CDK lists the central atom first.
                for (IAtom a : sg.getAtoms()) {
                    if (mc == null) {
                        mc = new MulticenterSgroup(atoms[c.indexOf(a)]);
                        mc.getCentralAtom().setAtno(MolAtom.MULTICENTER);
                    } else {
                        mc.addAtom(atoms[c.indexOf(a)]);
                    }
                }
                mol.addSgroup(mc);
            }
        }
        return mol;
    }

    /** The atom of ligand bond b that is not in the double bond. */
    private static IAtom ligand(IBond b, IBond doubleBond) {
        return doubleBond.contains(b.getBegin()) ? b.getEnd() : b.getBegin();
    }

    /** The value of the first primitive of one of the types in the AND tree of e, or def. */
    private static int value(Expr e, int def, Expr.Type... types) {
        if (e.type() == Expr.Type.AND) {
            int v = value(e.left(), def, types);
            return v != def ? v : value(e.right(), def, types);
        }
        return Arrays.asList(types).contains(e.type()) ? e.value() : def;
    }

    /** The expression without the reaction role terms of a reaction SMARTS, which no target atom has. */
    private static Expr stripRole(Expr e) {
        if (e.type() == Expr.Type.REACTION_ROLE) {
            return new Expr(Expr.Type.TRUE);
        }
        if (e.type() != Expr.Type.AND) {
            return e;
        }
        Expr left = stripRole(e.left());
        Expr right = stripRole(e.right());
        return left.type() == Expr.Type.TRUE ? right
                : right.type() == Expr.Type.TRUE ? left : new Expr(Expr.Type.AND, left, right);
    }
}
