/*
 * Flags atoms that fail a valence check, or whose implicit hydrogen count changes when valences
 * are recomputed. The check runs on a clone with ValenceCheckOptions built from
 * allowTraditionalNitrogen. The clone's atoms are then compared index by index with the input. The
 * nitrogen option comes from the parameter map, the setter or the persisted property.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@CheckerInfo(
        name = "Valence Error Checker",
        localMenuName = "Valence Error",
        description = "Detects valence errors",
        noErrorMessage = "No valence error found",
        oneErrorMessage = "valence error found",
        moreErrorMessage = "valence errors found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "valence,valenceerror",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.ValenceErrorCheckerEditor",
        helpText = "Checker detects valence errors"
)
public class ValenceErrorChecker extends AbstractStructureChecker {

    /**
     * Name of the parameter map and persistence key for the traditional nitrogen option.
     */
    public static final String PROPERTY_KEY_TRADITIONAL_N_ALLOWED = "allowTraditionalNitrogen";
    @Persistent(alias = PROPERTY_KEY_TRADITIONAL_N_ALLOWED)
    private boolean allowTraditionalNitrogen = false;

    public ValenceErrorChecker() {
        super(StructureCheckerErrorType.VALENCE);
    }

    public ValenceErrorChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.VALENCE);
        if (params.containsKey(PROPERTY_KEY_TRADITIONAL_N_ALLOWED)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other value
            // turns the option off.
            this.allowTraditionalNitrogen = Boolean.parseBoolean(params.get(PROPERTY_KEY_TRADITIONAL_N_ALLOWED));
        }
    }

    public void setAllowTraditionalNitrogen(boolean traditionalNallowed) {
        this.allowTraditionalNitrogen = traditionalNallowed;
    }

    public boolean isAllowTraditionalNitrogen() {
        return allowTraditionalNitrogen;
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        // The options and the valence check are applied to a clone so the input keeps its own
        // settings and hydrogen counts. The comparison below assumes the clone keeps the same atom
        // order.
        Molecule clone = (Molecule) molecule.clone();
        // The second argument passes the nitrogen option into the check.
        clone.setValenceCheckOptions(new ValenceCheckOptions(false, allowTraditionalNitrogen));
        clone.valenceCheck();
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            // An atom is flagged even without a valence error if recomputation changes its
            // implicit hydrogens; for example, an input count of 2 that becomes 1 on the clone is
            // reported.
            if (clone.getAtom(i).hasValenceError() || molecule.getAtom(i).getImplicitHcount() !=
                    clone.getAtom(i).getImplicitHcount()) {
                atoms.add(molecule.getAtom(i));
            }
        }
        // The error count is the number of flagged atoms; no bonds are marked.
        return atoms.isEmpty()
                ? null
                : new DefaultStructureCheckerResult(this, atoms, new ArrayList(), errorType,
                        molecule, getErrorDescription(atoms.size()), getName(), getLocalMenuName(), getHelpText(), getIcon());
    }

}
