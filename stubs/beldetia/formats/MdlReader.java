/*
 * Stand-in for the outside chemistry toolkit's MDL reader (CDK's refuses coordinate bonds and
 * broken R-group files and drops V3000 multicentres, enhanced stereo and wedges).
 */
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.StereoConstants;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads MDL molfiles (V2000 and V3000), rxnfiles and RGfiles.
 */
final class MdlReader {
    private static final Pattern TOKEN = Pattern.compile("(?:\\([^)]*\\)|\"[^\"]*\"|[^\\s(\"])+");

    private final String[] lines;
    private int pos;

    private MdlReader(String text) {
        lines = text.split("\r?\n");
    }

    static Molecule read(String text) {
        MdlReader r = new MdlReader(text);
        if (r.lines[0].startsWith("$RXN")) {
            r.pos = 4;
            String counts = r.lines[r.pos++];
            int reactants = num(counts, 0, 3);
            int products = num(counts, 3, 6);
            int count = reactants + products + num(counts, 6, 9);
            RxnMolecule rxn = new RxnMolecule();
            for (int i = 0; i < count; i++) {
                while (!r.lines[r.pos++].startsWith("$MOL")) {
                }
                Molecule mol = new Molecule();
                r.readMol(mol);
                rxn.addComponent(mol, i < reactants ? RxnMolecule.REACTANTS
                        : i < reactants + products ? RxnMolecule.PRODUCTS : RxnMolecule.AGENTS);
            }
            return rxn;
        }
        if (r.lines[0].startsWith("$MDL")) {
            RgMolecule rg = new RgMolecule();
            String dim = null;
            int group = 0;
            while (r.pos < r.lines.length) {
                String l = r.lines[r.pos++];
                if (l.startsWith("$HDR")) {
                    dim = r.lines[r.pos + 1];
                } else if (l.startsWith("$RGP")) {
                    group = Integer.parseInt(r.lines[r.pos++].trim());
                } else if (l.startsWith("$CTAB")) {
                    Molecule mol = group == 0 ? rg : new Molecule();
                    r.readCtab(mol, dim);
                    if (group != 0) {
                        rg.addRgroup(group, mol);
                    }
                }
            }
            return rg;
        }
        Molecule mol = new Molecule();
        r.readMol(mol);
        return mol;
    }

    /** Reads a molfile: three header lines, then the connection table. */
    private void readMol(Molecule mol) {
        String program = lines[pos + 1];
        pos += 3;
        readCtab(mol, program);
    }

    /**
     * Reads from the counts line to M  END, then fills the implicit hydrogens and sets the
     * dimension: that of the header's program line (columns 21-22), else from the coordinates.
     */
    private void readCtab(Molecule mol, String program) {
        String counts = lines[pos++];
        if (counts.contains("V3000")) {
            readV3000(mol);
        } else {
            readV2000(mol, counts);
        }
        mol.valenceCheck();
        String code = program != null && program.length() >= 22 ? program.substring(20, 22) : "";
        int dim = code.equals("2D") ? 2 : code.equals("3D") ? 3 : 0;
        for (int i = 0; i < mol.getAtomCount() && code.isEmpty(); i++) {
            MolAtom a = mol.getAtom(i);
            dim = a.getZ() != 0 ? 3 : (a.getX() != 0 || a.getY() != 0) ? Math.max(dim, 2) : dim;
        }
        mol.setDim(dim);
    }

    private void readV2000(Molecule mol, String counts) {
        int atomCount = num(counts, 0, 3);
        int bondCount = num(counts, 3, 6);
        mol.setAbsStereo(num(counts, 12, 15) == 1);
        for (int i = 0; i < atomCount; i++) {
            String l = lines[pos++];
            MolAtom a = new MolAtom(atno(l.substring(31, Math.min(34, l.length())).trim()));
            a.setXYZ(dbl(l, 0, 10), dbl(l, 10, 20), dbl(l, 20, 30));
            int charge = num(l, 36, 39);
            // Atom-block charge code 4 means a doublet radical in the MDL format, but in this stub
            // it sets nothing, so no radical is kept.
            if (charge > 0 && charge < 8 && charge != 4) {
                a.setCharge(4 - charge);
            }
            int valence = num(l, 48, 51);
            if (valence > 0) {
                a.setValenceProp(valence == 15 ? 0 : valence);
            }
            mol.add(a);
        }
        for (int i = 0; i < bondCount; i++) {
            String l = lines[pos++];
            MolBond b = new MolBond(mol.getAtom(num(l, 0, 3) - 1), mol.getAtom(num(l, 3, 6) - 1), num(l, 6, 9));
            setStereo(b, num(l, 9, 12));
            mol.add(b);
        }
        for (String l = lines[pos++]; !l.startsWith("M  END"); l = lines[pos++]) {
            String[] t = l.trim().split("\\s+");
            // This stub reads only the CHG, RGP and APO property lines and passes over others the
            // format defines, such as ISO and RAD. Also, where the format lets CHG lines replace
            // every atom-block charge, atoms not listed here keep their atom-block charge.
            for (int i = 3; i + 1 < t.length && t[0].equals("M") && t[1].matches("CHG|RGP|APO"); i += 2) {
                MolAtom a = mol.getAtom(Integer.parseInt(t[i]) - 1);
                int v = Integer.parseInt(t[i + 1]);
                if (t[1].equals("CHG")) {
                    a.setCharge(v);
                } else if (t[1].equals("RGP")) {
                    a.setAtno(MolAtom.RGROUP);
                    a.setRgroup(v);
                } else if (t[1].equals("APO")) {
                    for (int order = 1; order <= 2; order++) {
                        if ((v & order) != 0) {
                            MolAtom ap = new MolAtom(MolAtom.RGROUP_ATTACHMENT);
                            ap.setRgroupAttachmentPointOrder(order);
                            ap.setXYZ(a.getX() + 1, a.getY() + order - 1, a.getZ());
                            mol.add(ap);
                            mol.add(new MolBond(a, ap, 1));
                        }
                    }
                }
            }
        }
    }

    private void readV3000(Molecule mol) {
        Map<String, MolAtom> atoms = new HashMap<String, MolAtom>();
        String block = "";
        for (String l = v30Line(); !l.equals("END CTAB"); l = v30Line()) {
            List<String> t = new ArrayList<String>();
            Map<String, String> keys = new HashMap<String, String>();
            for (Matcher m = TOKEN.matcher(l); m.find(); ) {
                String[] kv = m.group().split("=", 2);
                if (kv.length == 2) {
                    keys.put(kv[0], kv[1]);
                } else {
                    t.add(m.group());
                }
            }
            if (t.get(0).equals("BEGIN") || t.get(0).equals("END")) {
                block = t.get(0).equals("BEGIN") ? t.get(1) : "";
            } else if (t.get(0).equals("COUNTS")) {
                mol.setAbsStereo(t.size() > 5 && t.get(5).equals("1"));
            } else if (block.equals("ATOM")) {
                MolAtom a = new MolAtom(atno(t.get(1).replace("\"", "")));
                a.setXYZ(Double.parseDouble(t.get(2)), Double.parseDouble(t.get(3)), Double.parseDouble(t.get(4)));
                // Of the V3000 atom keys, this stub reads only CHG, VAL and RGROUPS; MASS and RAD,
                // which the format defines, are skipped.
                a.setCharge(Integer.parseInt(keys.getOrDefault("CHG", "0")));
                if (keys.containsKey("VAL")) {
                    a.setValenceProp(Math.max(0, Integer.parseInt(keys.get("VAL"))));
                }
                if (keys.containsKey("RGROUPS")) {
                    a.setAtno(MolAtom.RGROUP);
                    a.setRgroup(Integer.parseInt(list(keys.get("RGROUPS"))[0]));
                }
                atoms.put(t.get(0), a);
                mol.add(a);
            } else if (block.equals("BOND")) {
                int type = Integer.parseInt(t.get(1));
                MolBond b = new MolBond(atoms.get(t.get(2)), atoms.get(t.get(3)), type);
                int cfg = Integer.parseInt(keys.getOrDefault("CFG", "0"));
                setStereo(b, type == 1 ? (cfg == 1 ? 1 : cfg == 3 ? 6 : cfg == 2 ? 4 : 0) : (cfg == 2 ? 3 : 0));
                mol.add(b);
                if (keys.containsKey("ENDPTS") && "ALL".equals(keys.get("ATTACH"))) {
                    MolAtom star = b.getAtom1().getAtno() == 0 ? b.getAtom1() : b.getAtom2();
                    star.setAtno(MolAtom.MULTICENTER);
                    MulticenterSgroup sg = new MulticenterSgroup(star);
                    for (String id : list(keys.get("ENDPTS"))) {
                        sg.addAtom(atoms.get(id));
                    }
                    mol.addSgroup(sg);
                }
            } else if (block.equals("COLLECTION") && keys.containsKey("ATOMS")) {
                String name = t.get(0);
                int type = name.startsWith("MDLV30/STEABS") ? StereoConstants.STGRP_ABS
                        : name.startsWith("MDLV30/STEREL") ? StereoConstants.STGRP_OR
                        : name.startsWith("MDLV30/STERAC") ? StereoConstants.STGRP_AND : StereoConstants.STGRP_NONE;
                for (String id : list(keys.get("ATOMS"))) {
                    atoms.get(id).setStereoGroupType(type);
                }
            }
        }
        while (!lines[pos++].startsWith("M  END")) {
        }
    }

    /** The next V3000 line without its "M  V30 " prefix, continuation lines joined. */
    private String v30Line() {
        String l = lines[pos++].substring(7);
        while (l.endsWith("-")) {
            l = l.substring(0, l.length() - 1) + lines[pos++].substring(7);
        }
        return l.trim();
    }

    /** The items of a V3000 list "(n a b ...)" without the count. */
    private static String[] list(String value) {
        String[] items = value.replaceAll("[()]", "").trim().split("\\s+");
        return Arrays.copyOfRange(items, 1, items.length);
    }

    /** Sets the wedge (V2000 code 1 up, 6 down, 4 wiggly) or the crossed double bond (code 3). */
    private static void setStereo(MolBond b, int code) {
        if (b.getType() == 1) {
            b.setFlags(code == 1 ? MolBond.UP : code == 6 ? MolBond.DOWN : code == 4 ? MolBond.UP | MolBond.DOWN : 0,
                    MolBond.WEDGE_MASK);
        } else if (b.getType() == 2 && code == 3) {
            b.setFlags(MolBond.CTUNSPEC, MolBond.CTUMASK);
        }
    }

    private static int atno(String symbol) {
        return symbol.equals("R#") ? MolAtom.RGROUP : PeriodicSystem.findAtomicNumber(symbol);
    }

    private static int num(String l, int from, int to) {
        String s = from < l.length() ? l.substring(from, Math.min(to, l.length())).trim() : "";
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private static double dbl(String l, int from, int to) {
        return Double.parseDouble(l.substring(from, to).trim());
    }
}
