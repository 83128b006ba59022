/*
 * Stand-in for the outside chemistry toolkit's R-group expansion utilities.
 */
package beldetia.enumeration;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.List;

/**
 * R-group expansion helpers.
 */
public final class ExpansionUtil {

    private ExpansionUtil() {
    }

    /**
     * The definition indexes referenced by an R atom of the root, or of a member of a definition
     * that is itself referenced.
     */
    public static int[] getReferencedRgroupIndexes(RgMolecule mol) {
        List<Integer> referenced = new ArrayList<Integer>();
        addReferences(mol, mol, referenced);
        for (int k = 0; k < referenced.size(); k++) {
            int i = referenced.get(k);
            for (int j = 0; j < mol.getRgroupMemberCount(i); j++) {
                addReferences(mol, mol.getRgroupMember(i, j), referenced);
            }
        }
        int[] indexes = new int[referenced.size()];
        for (int k = 0; k < indexes.length; k++) {
            indexes[k] = referenced.get(k);
        }
        return indexes;
    }

    private static void addReferences(RgMolecule mol, Molecule part, List<Integer> referenced) {
        for (int a = 0; a < part.getAtomCount(); a++) {
            MolAtom atom = part.getAtom(a);
            if (atom.getAtno() == MolAtom.RGROUP) {
                for (int i = 0; i < mol.getRgroupCount(); i++) {
                    if (mol.getRgroupId(i) == atom.getRgroup() && !referenced.contains(i)) {
                        referenced.add(i);
                    }
                }
            }
        }
    }
}
