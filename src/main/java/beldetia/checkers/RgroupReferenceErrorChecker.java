package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.RgroupInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This checker detects missing or inconsistent R-group references.
 *
 * @deprecated no longer supported
 */
@CheckerInfo(name = "R-group Reference Error Checker",
        localMenuName = "R-group Reference Error",
        description = "Detects molecules containing R-group reference errors",
        noErrorMessage = "No invalid R-group reference found",
        oneErrorMessage = "R-group has reference error",
        moreErrorMessage = "R-groups have reference errors",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "rgroupreferenceerror",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.RgroupReferenceErrorCheckerEditor",
        helpText = "Checker detects missing or inconsistent R-group references " +
                "<table>" +
                "<tr><td>&loz; Unused R-group</td><td>" +
                "&loz; Missing R-group</td><td>&loz; Circular reference</td></tr>")
@Deprecated
public class RgroupReferenceErrorChecker extends AbstractStructureChecker {

    /**
     * These aliases are the persisted names and the keys read by the map constructor.
     * Property-change events use the PROPERTY_KEY_SEARCH_* names instead.
     */
    private static final String PROPERTY_KEY_CIRCULAR_REFERENCE = "circularReference";
    private static final String PROPERTY_KEY_MISSING_RGROUP = "missingRgroup";
    private static final String PROPERTY_KEY_UNUSED_RGROUP = "unusedRgroup";

    @Deprecated
    public static final String PROPERTY_KEY_SEARCH_MISSING_RATOM = "searchMissingRatom";
    public static final String PROPERTY_KEY_SEARCH_UNUSED_RGROUP = "searchUnusedRgroup";
    public static final String PROPERTY_KEY_SEARCH_MISSING_RGROUP = "searchMissingRgroup";
    @Deprecated
    public static final String PROPERTY_KEY_SEARCH_SELF_REFERENCE = "searchSelfReference";
    public static final String PROPERTY_KEY_SEARCH_CIRCULAR_REFERENCE = "searchCircularReference";

    @Persistent(alias = PROPERTY_KEY_UNUSED_RGROUP)
    private boolean searchUnusedRgroup = true;

    @Persistent(alias = PROPERTY_KEY_MISSING_RGROUP)
    private boolean searchMissingRgroup = true;

    @Persistent(alias = PROPERTY_KEY_CIRCULAR_REFERENCE)
    private boolean searchCircularReference = true;

    public RgroupReferenceErrorChecker() {
        super(StructureCheckerErrorType.RGROUP_REFERENCE_ERROR);
    }

    /**
     * A missing key parses as false. With this constructor an option is on only when its map value
     * is "true", unlike the defaults of the no-arg constructor.
     */
    public RgroupReferenceErrorChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.RGROUP_REFERENCE_ERROR);
        searchUnusedRgroup = Boolean.parseBoolean(params.get(PROPERTY_KEY_UNUSED_RGROUP));
        searchMissingRgroup = Boolean.parseBoolean(params.get(PROPERTY_KEY_MISSING_RGROUP));
        searchCircularReference = Boolean.parseBoolean(params.get(PROPERTY_KEY_CIRCULAR_REFERENCE));
    }

    /**
     * Detects R-groups having no member or references with invalid label.
     * Collects the invalid R-group atoms and creates a checker result
     * to indicate invalid R-groups.
     *
     * @param molecule target molecule
     * @return
     *      A checker result if error(s) found or <tt>null</tt>.
     */
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // With every search disabled, the molecule is not scanned at all.
        if (!searchMissingRgroup && !searchCircularReference && !searchUnusedRgroup) {
            return null;
        }
        List<RgroupInfo> rgroups = RgroupInfo.collectRgroups(molecule);
        if (rgroups == null) {
            return null;
        }
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        List<MolBond> bonds = new ArrayList<MolBond>();
        if (searchMissingRgroup) {
            for (RgroupInfo group : rgroups) {
                // Groups with id 0 or below are never reported as missing, even without members.
                if (group.getId() > 0 && group.getMembers().isEmpty()) {
                    for (MolAtom atom : group.getAtoms()) {
                        atoms.add(atom);
                        group.setValid(false);
                    }
                }
            }
        }
        if (searchUnusedRgroup) {
            // Repeated once per group: marking one group's members can make another group's
            // reference atoms all collected, so that group is caught on a later pass.
            for (int k = 0; k < rgroups.size(); k++) {
                for (RgroupInfo group : rgroups) {
                    // A group with no referencing atoms counts as unused. contains() returns true
                    // for an empty list, so such a group matches either test.
                    if (group.getAtoms().isEmpty() || contains(atoms, group.getAtoms())) {
                        for (Molecule member : group.getMembers()) {
                            for (int i = 0; i < member.getAtomCount(); i++) {
                                atoms.add(member.getAtom(i));
                                group.setValid(false);
                            }
                        }
                    }
                }
            }
        }
        if (searchCircularReference) {
            RgroupInfo group;
            for (int pos = 0; pos < rgroups.size(); pos++) {
                group = rgroups.get(pos);
                if (group.getId() > 0) {
                    for (int j = 0; j < group.getAtoms().size(); j++) {
                        MolAtom atom = group.getAtoms().get(j);
                        // Nests run parallel to getAtoms(). A value of 0 or more is a position in
                        // rgroups, and negative means the atom refers to no listed group.
                        int nest = group.getNests().get(j);
                        if (nest >= 0 && findReference(rgroups, pos, nest, new ArrayList<Integer>())) {
                            atoms.add(atom);
                            group.setValid(false);
                        }
                    }
                }
            }
        }
        // The count is of invalid groups, not of collected atoms. An unused group with no members
        // adds no atoms, so it alone does not produce a result.
        if (!atoms.isEmpty()) {
            int errorCount = 0;
            for (RgroupInfo group : rgroups) {
                if (!group.isValid()) {
                    errorCount++;
                }
            }
            return new RgroupCheckerResult(
                    this,
                    atoms,
                    bonds,
                    rgroups,
                    StructureCheckerErrorType.RGROUP_REFERENCE_ERROR,
                    molecule,
                    getErrorDescription(errorCount),
                    getName(),
                    getLocalMenuName(),
                    getHelpText(),
                    getIcon()
            );
        }
        return null;
    }

    /**
     * True when every atom of atoms2 is in atoms, and so also when atoms2 is empty.
     */
    private boolean contains(List<MolAtom> atoms, List<MolAtom> atoms2) {
        for (MolAtom atom : atoms2) {
            if (!atoms.contains(atom)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Recursively detects if an R-group references itself.
     * @param groups a list of R-groups
     * @param container a position in the list
     * @param containment a position in the list
     * @param visited a list of checked positions in the list
     * @return true if the R-group at the container position is reached, otherwise false
     */
    private boolean findReference(List<RgroupInfo> groups, int container, int containment, List<Integer> visited) {
        // An atom whose nest is its own group's position is reported at once.
        if (container == containment) {
            return true;
        }
        RgroupInfo group = groups.get(containment);
        for (int i = 0; i < group.getAtoms().size(); i++) {
            int nest = group.getNests().get(i);
            // visited keeps a cycle that does not pass through container from looping forever.
            if (nest != -1 && !visited.contains(nest)) {
                visited.add(nest);
                if (nest == container) {
                    return true;
                }
                if (nest != containment && findReference(groups, container, nest, visited)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets <tt>true</tt> if this checker is set to search for missing R-atom (R-group attachment point).
     * @return <tt>true</tt> if searching for missing R-atom, otherwise <tt>false</tt>.
     *
     * @deprecated renamed to {@link #isSearchUnusedRgroup()}
     */
    @Deprecated
    public boolean isSearchMissingRatom() {
        return isSearchUnusedRgroup();
    }

    /**
     * Gets <tt>true</tt> if this checker is set to search for unused R-group (no R-atom).
     * @return <tt>true</tt> if searching for unused R-group, otherwise <tt>false</tt>.
     */
    public boolean isSearchUnusedRgroup() {
        return searchUnusedRgroup;
    }

    /**
     * Gets <tt>true</tt> if this checker is set to search for missing R-group in the molecule.
     * @return <tt>true</tt> if searching for missing R-group, otherwise <tt>false</tt>.
     */
    public boolean isSearchMissingRgroup() {
        return searchMissingRgroup;
    }

    /**
     * Gets <tt>true</tt> if this checker is set to search for R-group self-references.
     * @return <tt>true</tt> if searching for self-references,
     *      otherwise <tt>false</tt>.
     *
     * @deprecated renamed to {@link #isSearchCircularReference()}
     */
    @Deprecated
    public boolean isSearchSelfReference() {
        return isSearchCircularReference();
    }

    /**
     * Gets <tt>true</tt> if this checker is set to search for R-group circular references.
     * @return <tt>true</tt> if searching for circular references,
     *      otherwise <tt>false</tt>.
     */
    public boolean isSearchCircularReference() {
        return searchCircularReference;
    }

    /**
     * Results are left as found, because expandMolecule below does not produce a separate copy to
     * map back from.
     */
    @Override
    protected void convertResult(
            Molecule originalMolecule,
            Molecule expandedMolecule,
            StructureCheckerResult result,
            Map<MolAtom, MolAtom> atomMap,
            Map<MolBond, MolBond> bondMap) {
    }

    @Override
    protected Molecule expandMolecule(
            Molecule molecule,
            Map<MolAtom, MolAtom> atomMap,
            Map<MolBond, MolBond> bondMap) {
        // The input is returned unexpanded, so reported atoms belong to the caller's molecule.
        return molecule;
    }

    /**
     * Sets whether to search for missing R-atom (R-group attachment point).
     *
     * @param value <tt>true</tt> if searching for missing R-atom, otherwise <tt>false</tt>.
     *
     * @deprecated renamed to {@link #setSearchUnusedRgroup(boolean)}
     */
    @Deprecated
    public void setSearchMissingRatom(boolean value) {
        setSearchUnusedRgroup(value);
    }

    /**
     * Sets whether to search for unused R-group (no R-atom) or not.
     *
     * @param value <tt>true</tt> if searching for unused R-group, otherwise <tt>false</tt>.
     */
    public void setSearchUnusedRgroup(boolean value) {
        // The deprecated setters delegate here, so their changes are announced under the new key.
        boolean oldValue = searchUnusedRgroup;
        searchUnusedRgroup = value;
        propertyChangeSupport.firePropertyChange(
                PROPERTY_KEY_SEARCH_UNUSED_RGROUP,
                oldValue,
                value);
    }

    /**
     * Sets whether to search for missing R-group or not.
     *
     * @param value <tt>true</tt> if searching for missing R-group, otherwise <tt>false</tt>.
     */
    public void setSearchMissingRgroup(boolean value) {
        boolean oldValue = searchMissingRgroup;
        searchMissingRgroup = value;
        propertyChangeSupport.firePropertyChange(
                PROPERTY_KEY_SEARCH_MISSING_RGROUP,
                oldValue,
                value);
    }

    /**
     * Sets whether to search for R-group self-references or not.
     *
     * @param value <tt>true</tt> if searching for self-references,
     *          otherwise <tt>false</tt>.
     *
     * @deprecated renamed to {@link #setSearchCircularReference(boolean)}
     */
    @Deprecated
    public void setSearchSelfReference(boolean value) {
        setSearchCircularReference(value);
    }

    /**
     * Sets whether to search for R-group circular references or not.
     *
     * @param value <tt>true</tt> if searching for circular references,
     *          otherwise <tt>false</tt>.
     */
    public void setSearchCircularReference(boolean value) {
        boolean oldValue = searchCircularReference;
        searchCircularReference = value;
        propertyChangeSupport.firePropertyChange(
                PROPERTY_KEY_SEARCH_CIRCULAR_REFERENCE,
                oldValue,
                value);
    }

}
