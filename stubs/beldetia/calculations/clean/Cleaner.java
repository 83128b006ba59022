/*
 * Stand-in for the outside chemistry toolkit's coordinate cleaner; CDK's structure diagram
 * generator computes the layout.
 */
package beldetia.calculations.clean;

import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;

/**
 * Computes coordinates.
 */
public final class Cleaner {

    private Cleaner() {
    }

    /** Computes 2D coordinates in place; dim and options are kept as given. */
    public static void clean(Molecule mol, int dim, String options) {
        CdkBridge.layout2D(mol);
    }
}
