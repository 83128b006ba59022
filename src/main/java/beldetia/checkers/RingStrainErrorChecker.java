package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This checker detects the following errors:<br/>
 * <ul>
 * <li>trans double bonds in bridged rings</li>
 * <li>cumulated double bonds in rings</li>
 * <li>triple bonds in rings</li>
 * </ul>
 */
@CheckerInfo(name = "Ring Strain Error Checker",
        localMenuName = "Ring Strain Error",
        description =
        "Detects strained small rings containing trans or cumulated double bonds, or triple bonds",
        noErrorMessage = "No invalid small ring bond found",
        oneErrorMessage = "invalid small ring bond found",
        moreErrorMessage = "invalid small ring bonds found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "ringstrainerror,smallringerror",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.RingStrainErrorCheckerEditor",
        helpText = "Checker searches for:" +
                "<table>" +
                "<tr><td>&loz; trans double bonds in bridged rings</td><tr>" +
                "<td>&loz; cumulated double bonds in rings</td></tr>" +
                "<tr><td>&loz; triple bonds in rings</td></tr></table>"
)
public class RingStrainErrorChecker extends AbstractStructureChecker {

    public static final String PROPERTY_KEY_DETECT_TRANS_DOUBLE_BONDS = "detectTransDoubleBonds";
    public static final String PROPERTY_KEY_DETECT_CUMULATED_DOUBLE_BONDS = "detectCumulatedDoubleBonds";
    public static final String PROPERTY_KEY_DETECT_TRIPLE_BONDS = "detectTripleBonds";

    @Persistent
    private boolean transDoubleBond;
    @Persistent
    private boolean cumulatedDoubleBond;
    @Persistent
    private boolean tripleBond;

    public RingStrainErrorChecker() {
        super(StructureCheckerErrorType.SMALL_RING);
        cumulatedDoubleBond = true;
        transDoubleBond = true;
        tripleBond = true;
    }

    /**
     * These keys differ from the PROPERTY_KEY_DETECT_* names. A missing key gives false, so an
     * empty map disables every check.
     */
    public RingStrainErrorChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.SMALL_RING);
        transDoubleBond = Boolean.parseBoolean(params.get("transDoubleBond"));
        cumulatedDoubleBond = Boolean.parseBoolean(params.get("cumulatedDoubleBond"));
        tripleBond = Boolean.parseBoolean(params.get("tripleBond"));
    }

    /**
     * Searches for problematic ring atoms and creates a checker result.
     *
     * @param molecule target molecule
     * @return
     *      a result or <tt>null</tt>.
     */
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        List<MolBond> bonds = new ArrayList<MolBond>();
        MolAtom atom1;
        MolAtom atom2;
        MolBond bond;
        MolAtom previousAtom;
        MolAtom farAtom;
        // The check only looks at bonds between consecutive atoms of each smallest ring.
        int[][] sssr = molecule.getSSSR();
        for (int[] ringAtomIndices : sssr) {
            // Only rings of at most 7 atoms are checked; larger rings are skipped entirely.
            if (ringAtomIndices.length < 8) {
                for (int j = 0; j < ringAtomIndices.length; j++) {
                    atom1 = molecule.getAtom(ringAtomIndices[j]);
                    // The last atom pairs with the first to close the ring. In a 5-atom ring, j =
                    // 4 gives the bond between index 4 and index 0.
                    atom2 = molecule.getAtom(ringAtomIndices[j == ringAtomIndices.length - 1 ? 0 : j + 1]);
                    bond = atom1.getBondTo(atom2);
                    // These are the ring neighbours on each side of the bond. For n = 5 and j = 4,
                    // the previous atom is index 3 and the far atom is (4 + 2) % 5 = 1.
                    previousAtom = j == 0 ? molecule.getAtom(ringAtomIndices[ringAtomIndices.length - 1]) : molecule.getAtom(ringAtomIndices[j - 1]);
                    farAtom = molecule.getAtom(ringAtomIndices[(j + 2) % ringAtomIndices.length]);
                    // Stereo is judged from the ring's own path through the bond, not from any
                    // substituent outside the ring.
                    if (transDoubleBond && bond.getType() == 2 && bond.calcStereo2(previousAtom, farAtom) == MolBond.TRANS && !bonds.contains(bond)) {
                        // contains() stops a bond shared by fused rings, or matched by several
                        // checks, from being counted twice, since the error count equals
                        // bonds.size().
                        bonds.add(bond);
                    }
                    // Any other type-2 bond on either end counts, whether that bond is in the ring
                    // or not.
                    if (cumulatedDoubleBond && bond.getType() == 2 && !bonds.contains(bond) && hasDoubleBondNeighbour(bond)) {
                        bonds.add(bond);
                    }
                    if (tripleBond && bond.getType() == 3 && !bonds.contains(bond)) {
                        bonds.add(bond);
                    }
                }
            }
        }
        if (bonds.isEmpty()) {
            return null;
        }
        // Only bonds are highlighted; the atom list is always empty.
        return new DefaultStructureCheckerResult(
                this,
                new ArrayList<MolAtom>(),
                bonds,
                errorType,
                molecule,
                getErrorDescription(bonds.size()),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon()
        );
    }

    /**
     * Returns true if either end carries another bond of type 2. The bond itself is excluded by
     * identity.
     */
    private static boolean hasDoubleBondNeighbour(MolBond bond) {
        MolAtom atom = bond.getAtom1();
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i) != bond && atom.getBond(i).getType() == 2) {
                return true;
            }
        }
        atom = bond.getAtom2();
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i) != bond && atom.getBond(i).getType() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the trans double bonds in bridged ring check is set.
     * @return
     *      <tt>true</tt> if the check is set.
     */
    public boolean isDetectTransDoubleBonds() {
        return transDoubleBond;
    }

    /**
     * Whether the cumulated double bonds check is set.
     * @return
     *      <tt>true</tt> if the check is set.
     */
    public boolean isDetectCumulatedDoubleBonds() {
        return cumulatedDoubleBond;
    }

    /**
     * Whether the triple bonds check is set.
     * @return
     *      <tt>true</tt> if the check is set.
     */
    public boolean isDetectTripleBonds() {
        return tripleBond;
    }

    /**
     * Whether the trans double bonds in bridged ring check is set.
     * @return
     *      <tt>true</tt> if the check is set.
     */
    public boolean isTransDoubleBond() {
        // Reads the same field as isDetectTransDoubleBonds. The two getters cannot disagree.
        return transDoubleBond;
    }

    /**
     * Whether the cumulated double bonds check is set.
     * @return
     *      <tt>true</tt> if the check is set.
     */
    public boolean isCumulatedDoubleBond() {
        return cumulatedDoubleBond;
    }

    /**
     * Whether the triple bonds check is set.
     * @return
     *      <tt>true</tt> if the check is set.
     */
    public boolean isTripleBond() {
        return tripleBond;
    }

    /**
     * Sets the trans double bonds in bridged ring check.
     *
     * @param detectTransDoubleBonds the check
     */
    public void setDetectTransDoubleBonds(boolean detectTransDoubleBonds) {
        boolean oldValue = transDoubleBond;
        transDoubleBond = detectTransDoubleBonds;
        // Changes are announced under the PROPERTY_KEY_DETECT_* names, not the map-constructor
        // keys.
        propertyChangeSupport.firePropertyChange(
                PROPERTY_KEY_DETECT_TRANS_DOUBLE_BONDS,
                oldValue,
                detectTransDoubleBonds);
    }

    /**
     * Sets the cumulated double bonds check.
     *
     * @param detectCumulatedDoubleBonds the check
     */
    public void setDetectCumulatedDoubleBonds(boolean detectCumulatedDoubleBonds) {
        boolean oldValue = cumulatedDoubleBond;
        cumulatedDoubleBond = detectCumulatedDoubleBonds;
        propertyChangeSupport.firePropertyChange(
                PROPERTY_KEY_DETECT_CUMULATED_DOUBLE_BONDS,
                oldValue,
                detectCumulatedDoubleBonds);
    }

    /**
     * Sets the triple bonds check.
     *
     * @param detectTripleBonds the check
     */
    public void setDetectTripleBonds(boolean detectTripleBonds) {
        boolean oldValue = tripleBond;
        tripleBond = detectTripleBonds;
        propertyChangeSupport.firePropertyChange(
                PROPERTY_KEY_DETECT_TRIPLE_BONDS,
                oldValue,
                detectTripleBonds);
    }
}
