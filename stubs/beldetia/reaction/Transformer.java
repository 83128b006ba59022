/*
 * Stand-in for the outside chemistry toolkit's reactor; CDK's SMIRKS does the work.
 */
package beldetia.reaction;

import beldetia.struc.Molecule;

/**
 * Applies a reaction SMARTS to a molecule in place. SKELETON: body to be written.
 */
public final class Transformer {

    private Transformer() {
    }

    /** Applies the reaction SMARTS to the target in place; true when it changed something. */
    public static boolean apply(String reactionSmarts, Molecule target) {
        throw new UnsupportedOperationException();
    }
}
