/*
 * Stand-in for the outside chemistry toolkit's reactor; CDK's SMIRKS does the work.
 */
package beldetia.reaction;

import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smirks.Smirks;

/**
 * Applies a reaction SMARTS to a molecule in place.
 */
public final class Transformer {

    private Transformer() {
    }

    /** Applies the reaction SMARTS to the target in place; true when it changed something. */
    public static boolean apply(String reactionSmarts, Molecule target) {
        IAtomContainer c = CdkBridge.toCdk(target);
        if (!Smirks.compile(reactionSmarts).apply(c)) {
            return false;
        }
        CdkBridge.fromCdk(c, target);
        return true;
    }
}
