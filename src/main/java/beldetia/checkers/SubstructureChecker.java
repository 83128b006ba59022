package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.result.SubstructureCheckerResult;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.ModuleNotAvailableException;
import beldetia.util.search.MolSearcher;
import beldetia.util.search.MolSearcherFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>This checker checks problematic substructures of the molecules/reactions
 * defined by a SMARTS pattern. The SMARTS based search capability of the checker
 * requires the <code>JChem</code> module, otherwise no substructures can be found.</p>
 *
 * <p>If a reaction SMARTS ('A&gt;&gt;B') is given to the checker then the reactants (A part) of the SMARTS
 * serve as the query, and the found problematic substructures can be fixed. If just a SMARTS
 * query is provided, the found substructures cannot be fixed.</p>
 *
 * @cx.module-msg JCHEM
 */
@CheckerInfo(
        name = "Substructure Checker",
        localMenuName = "Substructure",
        description = "Detects specified substructure",
        noErrorMessage = "No substructure found",
        oneErrorMessage = "substructure found",
        moreErrorMessage = "substructures found",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.SubstructureCheckerEditor",
        actionStringToken = "substructure",
        helpText = "Checker detects SMARTS defined substructures. Checkers can be set individually"
)
public class SubstructureChecker extends AbstractStructureChecker {
    /**
     * Parameter maps may carry the pattern under this key or its lowercase form; the lowercase key
     * is read second, so it wins when both are present.
     */
    private static final String PROPERTY_KEY_REACTION_SMARTS = "reactionSmarts";
    private static final String PROPERTY_KEY_REACTION_SMARTS_LOWCASE = "reactionsmarts";
    /**
     * Set by the constructor through getSearch, so it is non-null once any constructor has run.
     */
    private MolSearcher search = null;
    private Molecule query = null;
    @Persistent(alias = PROPERTY_KEY_REACTION_SMARTS)
    private String reactionSmarts = null;
    /**
     * Stays true until a non-reaction pattern is parsed; it chooses the error type returned by
     * getErrorType.
     */
    private boolean couldBeFixed = true;
    /**
     * False until a non-empty pattern has parsed, which keeps isValid false for a new checker.
     */
    private boolean validSmarts = false;

    private boolean isAvailable = true;

    private static final Logger LOGGER = Logger.getLogger(SubstructureChecker.class.getName());

    public SubstructureChecker() {
        super(StructureCheckerErrorType.SUBSTRUCTURE);
        // Creates the searcher up front, because check1 reads the search field directly rather
        // than calling getSearch.
        getSearch();
    }

    public SubstructureChecker(Map<String, String> params) {
        this();
        if (params.containsKey(PROPERTY_KEY_REACTION_SMARTS)) {
            try {
                setReactionSmarts(params.get(PROPERTY_KEY_REACTION_SMARTS));
            } catch (MolFormatException e) {
                reactionSmarts = params.get(PROPERTY_KEY_REACTION_SMARTS);
                validSmarts = false;
            }
        }
        // If the first key parsed but this one fails, the query from the first key remains while
        // validSmarts ends up false.
        if (params.containsKey(PROPERTY_KEY_REACTION_SMARTS_LOWCASE)) {
            try {
                setReactionSmarts(params.get(PROPERTY_KEY_REACTION_SMARTS_LOWCASE));
            } catch (MolFormatException e) {
                reactionSmarts = params.get(PROPERTY_KEY_REACTION_SMARTS_LOWCASE);
                validSmarts = false;
            }
        }
    }

    public SubstructureChecker(String reactionSmarts) throws ModuleNotAvailableException, MolFormatException {
        this();
        // Parse errors from the pattern reach the caller here, unlike the map constructor, which
        // catches them.
        setReactionSmarts(reactionSmarts);
    }

    /**
     * Returns the reaction SMARTS to be checked.
     *
     * @return the reaction SMARTS
     */
    public String getReactionSmarts() {
        return reactionSmarts;
    }

    /**
     * Sets the reaction SMARTS to be checked.
     *
     * @param reactionSmarts the reaction SMARTS
     *
     * @throws beldetia.formats.MolFormatException if the smarts is not valid
     */
    public void setReactionSmarts(String reactionSmarts) throws MolFormatException {
        // Captured before any change so the VALID event in the finally block compares the state
        // before and after.
        boolean oldValid = isValid();
        try {
            // An empty string leaves the query and the stored pattern untouched and only clears
            // validSmarts.
            if (!"".equals(reactionSmarts)) {
                Molecule mol = MolImporter.importMol(reactionSmarts, "smarts");
                RxnMolecule rxn = RxnMolecule.getReaction(mol);
                // A non-reaction pattern becomes the query as a whole, and its hits cannot be
                // fixed.
                if (rxn == null) {
                    this.query = mol;
                    getSearch().setQuery(query);
                    this.couldBeFixed = false;
                } else {
                    Molecule[] reactants = rxn.getReactants();
                    // All reactant-side molecules are fused into one clone, so a two-reactant
                    // pattern becomes a single query with two fragments. Cloning keeps the parsed
                    // reaction unchanged. This relies on at least one reactant being present.
                    Molecule fused = reactants[0].cloneMolecule();
                    for (int i = 1; i < reactants.length; i++) {
                        fused.fuse(reactants[i].cloneMolecule());
                    }
                    this.query = fused;
                    getSearch().setQuery(query);
                    this.couldBeFixed = true;
                }
                // The stored pattern and its change event are updated only after the query is set,
                // so a parse failure keeps the previous string.
                String oldValue = getReactionSmarts();
                this.reactionSmarts = reactionSmarts;
                propertyChangeSupport.firePropertyChange(PROPERTY_KEY_REACTION_SMARTS, oldValue, reactionSmarts);
                validSmarts = true;
            } else {
                validSmarts = false;
            }
        } catch (MolFormatException e) {
            validSmarts = false;
            throw e;
        } finally {
            // This runs on success, on empty input and on failure. PropertyChangeSupport sends
            // nothing when the old and new validity are equal.
            propertyChangeSupport.firePropertyChange("VALID", oldValid, isValid());
        }
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        // A reaction pattern gives SUBSTRUCTURE, and a plain pattern gives SUBSTRUCTURE_NOFIX.
        return couldBeFixed
                ? StructureCheckerErrorType.SUBSTRUCTURE
                : StructureCheckerErrorType.SUBSTRUCTURE_NOFIX;
    }

    @Override
    protected StructureCheckerResult check1(final Molecule molecule) {
        // With no parsed query, every molecule passes.
        if (query != null) {
            search.setTarget(molecule);
            final List<MolAtom> atoms = new ArrayList<MolAtom>();
            int[] hit;
            ArrayList<int[]> hitList = new ArrayList<int[]>();
            try {
                while ((hit = search.findNext()) != null) {
                    hitList.add(hit);
                    // Negative entries in a hit are skipped, so only real atom indices are turned
                    // into atoms. Overlapping hits can add the same atom more than once.
                    for (int i : hit) {
                        if (i >= 0) {
                            atoms.add(molecule.getAtom(i));
                        }
                    }
                }
            } catch (Exception e) {
                if (LOGGER.isLoggable(Level.WARNING)) {
                    LOGGER.log(Level.WARNING, "Substructure checker: error during substructure search.", e);
                }
                return null;
            }
            if (hitList.isEmpty()) {
                return null;
            } else {
                // The error count is the number of hits, not atoms; for example, three hits give
                // the three-error message. The raw hit arrays and the pattern go into the result.
                return new SubstructureCheckerResult(this, atoms,
                        new ArrayList<MolBond>(), getErrorType(), molecule,
                        getErrorDescription(hitList.size()), getName(), getLocalMenuName(), getHelpText(),
                        getIcon(), hitList, reactionSmarts);
            }
        }
        return null;
    }

    /**
     * Builds the searcher only on the first call. Later calls return the same instance, so the
     * fallback and the description suffix are set at most once.
     */
    private MolSearcher getSearch() {
        if (search == null) {
            try {
                search = MolSearcherFactory.createStandardizedMolSearch();
            } catch (ModuleNotAvailableException e) {
                if (LOGGER.isLoggable(Level.WARNING)) {
                    LOGGER.warning("Substructure checker cannot be initialized. JChem module is not available.");
                }
                // fallback searcher that never finds anything
                search = new MolSearcher() {
                    @Override
                    public void setTarget(Molecule target) {
                    }

                    @Override
                    public void setQuery(Molecule query) {
                    }

                    @Override
                    public int[] findNext() throws Exception {
                        return null;
                    }
                };
                // Marks the checker as needing the module and makes isAvailable return false.
                setDescription(getDescription() + " [Requires JChem]");
                isAvailable = false;
            }
        }
        return search;
    }

    @Override
    public boolean isValid() {
        // Valid only when the pattern parsed, the custom name is unset or non-empty, and the base
        // checker is valid; an empty custom name makes it invalid.
        return validSmarts
                && (getDescriptor().getCustomName() == null || getDescriptor().getCustomName().length() > 0)
                && super.isValid();
    }

    @Override
    public boolean isAvailable() {
        return isAvailable && super.isAvailable();
    }
}
