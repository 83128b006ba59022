/*
 * Stand-in for the outside chemistry toolkit's stereo utilities; CDK finds the stereocentres.
 */
package beldetia.core.calculations.stereo;

import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;

/**
 * Stereo perception helpers.
 */
public final class StereoUtil {

    private StereoUtil() {
    }

    /** Indexes of the atoms that can be tetrahedral stereocentres; null when there are none. */
    public static int[] getPossibleAtomCenteredStereoAtoms(Molecule mol) {
        int[] centres = CdkBridge.tetrahedralCentres(mol);
        return centres.length == 0 ? null : centres;
    }
}
