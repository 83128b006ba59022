/*
 * Result object a checker builds. The checker, error type, texts and icon are fixed at
 * construction. Atoms, bonds and molecule have setters because
 * AbstractStructureChecker.convertResult replaces them after check1 has run on a clone, so they
 * point back at the caller's molecule. Lists are stored as given, without copying.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

/**
 * A checker result holding the atoms and bonds of the problems and the checker's texts.
 */
public class DefaultStructureCheckerResult implements StructureCheckerResult {

    private final StructureChecker checker;
    /**
     * These lists are not final so that convertResult can swap in lists of the original atoms and
     * bonds. Any entry not found in its map is kept as it is.
     */
    private List<MolAtom> atoms;
    private List<MolBond> bonds;
    private final StructureCheckerErrorType errorType;
    /**
     * Holds the molecule the checker passed in, which is the clone. convertResult then sets it to
     * the caller's molecule.
     */
    private Molecule molecule;
    private final String description;
    private final String name;
    private final String localMenuName;
    private final String helpText;
    private final Icon icon;

    /**
     * Nothing is checked for null. convertResult loops over getAtoms and getBonds, so both lists
     * must be non-null for a result that goes through AbstractStructureChecker.check.
     */
    public DefaultStructureCheckerResult(StructureChecker checker, List<MolAtom> atoms,
                                         List<MolBond> bonds, StructureCheckerErrorType errorType,
                                         Molecule molecule, String description, String name,
                                         String localMenuName, String helpText, Icon icon) {
        this.checker = checker;
        this.atoms = atoms;
        this.bonds = bonds;
        this.errorType = errorType;
        this.molecule = molecule;
        this.description = description;
        this.name = name;
        this.localMenuName = localMenuName;
        this.helpText = helpText;
        this.icon = icon;
    }

    @Override
    public StructureChecker getChecker() {
        return checker;
    }

    @Override
    public Molecule getMolecule() {
        return molecule;
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    @Override
    public List<MolAtom> getAtoms() {
        return atoms;
    }

    public void setAtoms(List<MolAtom> atoms) {
        this.atoms = atoms;
    }

    @Override
    public List<MolBond> getBonds() {
        return bonds;
    }

    public void setBonds(List<MolBond> bonds) {
        this.bonds = bonds;
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String getDescription() {
        // This is the message shown for the problem. For example, CheckStructure prints it after
        // the checker's name.
        return description;
    }

    public String getName() {
        return name;
    }

    public String getLocalMenuName() {
        return localMenuName;
    }

    public String getHelpText() {
        return helpText;
    }

    public Icon getIcon() {
        return icon;
    }
}
