package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Base of the checkers. {@link #check(Molecule)} checks a copy made by
 * {@link #expandMolecule(Molecule, Map, Map)} and maps the result back to the given molecule
 * with {@link #convertResult(Molecule, Molecule, StructureCheckerResult, Map, Map)}, so that a
 * fixer works on the caller's molecule.
 */
public abstract class AbstractStructureChecker implements StructureChecker {

    protected StructureCheckerErrorType errorType;

    protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private final StructureCheckerDescriptor descriptor;

    /**
     * Creates a checker described by the {@link CheckerInfo} of its class.
     *
     * @param errorType the type of the errors this checker reports
     */
    public AbstractStructureChecker(StructureCheckerErrorType errorType) {
        this.errorType = errorType;
        CheckerInfo info = getClass().getAnnotation(CheckerInfo.class);
        descriptor = info == null
                ? new StructureCheckerDescriptor()
                : new StructureCheckerDescriptor(info, errorType);
    }

    @Override
    public StructureCheckerResult check(Molecule molecule) {
        Map<MolAtom, MolAtom> atomMap = new HashMap<MolAtom, MolAtom>();
        Map<MolBond, MolBond> bondMap = new HashMap<MolBond, MolBond>();
        Molecule expanded = expandMolecule(molecule, atomMap, bondMap);
        StructureCheckerResult result = check1(expanded);
        if (result != null) {
            convertResult(molecule, expanded, result, atomMap, bondMap);
        }
        return result;
    }

    /**
     * Checks the molecule returned by {@link #expandMolecule(Molecule, Map, Map)}.
     *
     * @param molecule the molecule to check
     * @return the problems found, or <code>null</code> if there are none
     */
    protected abstract StructureCheckerResult check1(Molecule molecule);

    /**
     * Returns the molecule to check: by default a clone. The maps are filled from the clone's
     * atoms and bonds (R-group members included) to the original's.
     */
    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap,
                                      Map<MolBond, MolBond> bondMap) {
        Molecule clone = molecule.cloneMolecule();
        map(clone, molecule, atomMap, bondMap);
        if (molecule instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) molecule;
            RgMolecule rgclone = (RgMolecule) clone;
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                for (int j = 0; j < rgmol.getRgroupMemberCount(i); j++) {
                    map(rgclone.getRgroupMember(i, j), rgmol.getRgroupMember(i, j), atomMap, bondMap);
                }
            }
        }
        return clone;
    }

    private static void map(Molecule clone, Molecule original, Map<MolAtom, MolAtom> atomMap,
                            Map<MolBond, MolBond> bondMap) {
        for (int i = 0; i < original.getAtomCount(); i++) {
            atomMap.put(clone.getAtom(i), original.getAtom(i));
        }
        for (int i = 0; i < original.getBondCount(); i++) {
            bondMap.put(clone.getBond(i), original.getBond(i));
        }
    }

    /**
     * Points the result's atoms, bonds and molecule back at the original molecule. Atoms and
     * bonds missing from the maps are kept as they are.
     */
    protected void convertResult(Molecule originalMolecule, Molecule expandedMolecule,
                                 StructureCheckerResult result, Map<MolAtom, MolAtom> atomMap,
                                 Map<MolBond, MolBond> bondMap) {
        DefaultStructureCheckerResult res = (DefaultStructureCheckerResult) result;
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (MolAtom atom : res.getAtoms()) {
            atoms.add(atomMap.containsKey(atom) ? atomMap.get(atom) : atom);
        }
        List<MolBond> bonds = new ArrayList<MolBond>();
        for (MolBond bond : res.getBonds()) {
            bonds.add(bondMap.containsKey(bond) ? bondMap.get(bond) : bond);
        }
        res.setAtoms(atoms);
        res.setBonds(bonds);
        res.setMolecule(originalMolecule);
    }

    /**
     * Returns the message for n errors: the no-error message for 0, the one-error message for 1,
     * otherwise n followed by the more-error message.
     */
    public String getErrorDescription(int n) {
        if (n == 0) {
            return descriptor.getNoErrorMessage();
        }
        if (n == 1) {
            return descriptor.getOneErrorMessage();
        }
        return n + " " + descriptor.getMoreErrorMessage();
    }

    /**
     * Returns the custom name when one is set, otherwise the name.
     */
    @Override
    public String getName() {
        return descriptor.getCustomName() != null ? descriptor.getCustomName() : descriptor.getName();
    }

    public String getLocalMenuName() {
        return descriptor.getLocalMenuName();
    }

    @Override
    public String getDescription() {
        return descriptor.getDescription();
    }

    public void setDescription(String description) {
        descriptor.setDescription(description);
    }

    public String getHelpText() {
        return descriptor.getHelpText();
    }

    /**
     * Returns the icon of the checker, or null when it has no icon path.
     */
    public Icon getIcon() {
        String path = descriptor.getIconPath();
        return path == null ? null : new ImageIcon(getClass().getResource(path));
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }

    @Override
    public StructureCheckerDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
