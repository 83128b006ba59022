/*
 * Result that also carries the R-groups of the checked molecule, as a list of RgroupInfo entries.
 * A null bond list is replaced with an empty one.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.util.RgroupInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A checker result that also holds the R-groups of the molecule.
 */
public class RgroupCheckerResult extends DefaultStructureCheckerResult {

    private final List<RgroupInfo> rgroups;

    /**
     * A null bond list is taken as empty.
     */
    public RgroupCheckerResult(StructureChecker checker, List<MolAtom> atoms, List<MolBond> bonds,
                               List<RgroupInfo> rgroups, StructureCheckerErrorType errorType,
                               Molecule molecule, String description, String name,
                               String localMenuName, String helpText, Icon icon) {
        // The replacement happens before super runs, so getBonds and convertResult's loop over
        // bonds always get a list. Atoms are passed on unchanged.
        super(checker, atoms, bonds == null ? new ArrayList<MolBond>() : bonds, errorType, molecule,
                description, name, localMenuName, helpText, icon);
        // Stored without a null check, and RgroupInfo.collectRgroups returns null when there are
        // no R-groups. convertResult does not touch this list, so its entries keep the atoms of
        // the molecule they were built from.
        this.rgroups = rgroups;
    }

    public List<RgroupInfo> getRgroups() {
        return rgroups;
    }
}
