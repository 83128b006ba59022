/*
 * Stand-in for the outside chemistry toolkit's importer: SMILES, CXSMILES and SMARTS are parsed by
 * CDK, MDL molfiles, rxnfiles and RGfiles are read here.
 */
package beldetia.formats;

import beldetia.struc.Molecule;

/**
 * Reads structures. SKELETON: body to be written.
 */
public final class MolImporter {

    private MolImporter() {
    }

    /** Reads the text in the format "smiles", "smarts" or "mol". */
    public static Molecule importMol(String text, String format) throws MolFormatException {
        throw new UnsupportedOperationException();
    }
}
