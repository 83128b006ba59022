/*
 * Picks atoms out of the possible atom-centred stereocentres that StereoUtil reports, filtering
 * them by chirality label, by parity and by enhanced stereo group. Each public method walks the
 * same candidate indexes from centers, tests the label with getChirality and whether the
 * configuration is set with getParity, and returns a new list of the matching MolAtoms in
 * candidate order. If nothing matches, the list is empty.
 */
package beldetia.checkers;

import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds tetrahedral stereocentres by kind and state of their configuration.
 */
public final class StereoCheckUtility {

    private StereoCheckUtility() {
    }

    /**
     * Returns the R/S stereocentres whose configuration is not defined.
     */
    public static List<MolAtom> getUndefinedRSChiralCenters(Molecule mol) {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i : centers(mol)) {
            if (isRS(mol, i) && !isDefined(mol, i)) {
                atoms.add(mol.getAtom(i));
            }
        }
        return atoms;
    }

    /**
     * Returns the defined R/S stereocentres of an AND or OR enhanced stereo group.
     */
    public static List<MolAtom> getNotAbsoluteRSChiralCenters(Molecule mol) {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i : centers(mol)) {
            // The group type is read before the tests. Only AND and OR groups count, so centres in
            // any other group type are skipped even when they are defined.
            int group = mol.getAtom(i).getStereoGroupType();
            if (isRS(mol, i) && isDefined(mol, i)
                    && (group == StereoConstants.STGRP_AND || group == StereoConstants.STGRP_OR)) {
                atoms.add(mol.getAtom(i));
            }
        }
        return atoms;
    }

    /**
     * Returns the pseudo-asymmetric (r/s) stereocentres whose configuration is not defined.
     */
    public static List<MolAtom> getUndefinedrsChiralCenters(Molecule mol) {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i : centers(mol)) {
            // The lowercase r/s constants mark pseudo-asymmetric centres. They are separate values
            // from the R/S pair that isRS tests.
            int chirality = mol.getChirality(i);
            if ((chirality == StereoConstants.CHIRALITY_r || chirality == StereoConstants.CHIRALITY_s)
                    && !isDefined(mol, i)) {
                atoms.add(mol.getAtom(i));
            }
        }
        return atoms;
    }

    private static int[] centers(Molecule mol) {
        // A null from StereoUtil becomes an empty array, so each caller's for-each loop runs zero
        // times and returns an empty list.
        int[] centers = StereoUtil.getPossibleAtomCenteredStereoAtoms(mol);
        return centers == null ? new int[0] : centers;
    }

    private static boolean isRS(Molecule mol, int i) {
        int chirality = mol.getChirality(i);
        return chirality == StereoConstants.CHIRALITY_R || chirality == StereoConstants.CHIRALITY_S;
    }

    private static boolean isDefined(Molecule mol, int i) {
        // Only an odd or even parity counts as defined. Every other parity value makes the centre
        // undefined.
        int parity = mol.getParity(i);
        return parity == StereoConstants.PARITY_ODD || parity == StereoConstants.PARITY_EVEN;
    }
}
