/*
 * Stand-in for the outside chemistry toolkit's stereo constants.
 */
package beldetia.struc;

/**
 * Values of {@link Molecule#getParity(int)}, {@link Molecule#getChirality(int)} and
 * {@link MolAtom#getStereoGroupType()}.
 */
public interface StereoConstants {
    int PARITY_ODD = 1;
    int PARITY_EVEN = 2;
    /** A stereocentre carrying a wiggly bond. */
    int PARITY_EITHER = 3;

    int CHIRALITY_R = 16;
    int CHIRALITY_S = 32;
    /** Pseudo-asymmetric r. */
    int CHIRALITY_r = 64;
    /** Pseudo-asymmetric s. */
    int CHIRALITY_s = 128;

    int STGRP_NONE = 0;
    int STGRP_ABS = 1;
    int STGRP_OR = 2;
    int STGRP_AND = 3;
}
