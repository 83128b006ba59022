package beldetia;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

/**
 * Small V2000 molfiles and RGfiles for the tests, written from a compact notation.
 */
public final class Molfiles {

    private Molfiles() {
    }

    /**
     * A V2000 connection table: atoms "El x y [z [valence]]" and bonds "a b type [stereo]", each
     * list separated by ';', then property lines "RGP atom value" or "APO atom value".
     */
    public static String ctab(int chiral, String atoms, String bonds, String... props) {
        String[] as = atoms.split(";");
        String[] bs = bonds.isEmpty() ? new String[0] : bonds.split(";");
        StringBuilder s = new StringBuilder(String.format("%3d%3d  0  0%3d  0  0  0  0  0999 V2000\n",
                as.length, bs.length, chiral));
        for (String a : as) {
            String[] t = a.split(" ");
            s.append(String.format("%10.4f%10.4f%10.4f %-3s 0  0  0  0  0%3s  0  0  0  0  0  0\n", Double.valueOf(t[1]),
                    Double.valueOf(t[2]), Double.valueOf(t.length > 3 ? t[3] : "0"), t[0], t.length > 4 ? t[4] : "0"));
        }
        for (String b : bs) {
            String[] t = b.split(" ");
            s.append(String.format("%3s%3s%3s%3s\n", t[0], t[1], t[2], t.length > 3 ? t[3] : "0"));
        }
        for (String p : props) {
            String[] t = p.split(" ");
            s.append(String.format("M  %s  1%4s%4s\n", t[0], t[1], t[2]));
        }
        return s.append("M  END\n").toString();
    }

    public static Molecule mol(int chiral, String atoms, String bonds) throws MolFormatException {
        return MolImporter.importMol("\n\n\n" + ctab(chiral, atoms, bonds), "mol");
    }

    /** An R-group definition block of an RGfile. */
    public static String rgp(int id, String member) {
        return "$RGP\n  " + id + "\n$CTAB\n" + member + "$END CTAB\n$END RGP\n";
    }

    public static RgMolecule rgfile(String root, String... rgps) throws MolFormatException {
        return (RgMolecule) MolImporter.importMol("$MDL  REV  1\n$MOL\n$HDR\n\n\n\n$END HDR\n$CTAB\n" + root
                + "$END CTAB\n" + String.join("", rgps) + "$END MOL\n", "mol");
    }
}
