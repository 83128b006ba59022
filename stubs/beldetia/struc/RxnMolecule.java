/*
 * Stand-in for the outside chemistry toolkit's reaction.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A reaction. Its own atoms and bonds are those of all its components, the same objects.
 */
public class RxnMolecule extends Molecule {
    public static final int REACTANTS = 0;
    public static final int AGENTS = 1;
    public static final int PRODUCTS = 2;

    private final List<List<Molecule>> components = new ArrayList<List<Molecule>>();

    public RxnMolecule() {
        for (int i = 0; i < 3; i++) {
            components.add(new ArrayList<Molecule>());
        }
    }

    /** The reaction, or null when the molecule is none. */
    public static RxnMolecule getReaction(Molecule mol) {
        return mol instanceof RxnMolecule ? (RxnMolecule) mol : null;
    }

    /** Adds a component of the given role (REACTANTS, AGENTS or PRODUCTS). */
    public void addComponent(Molecule component, int role) {
        components.get(role).add(component);
        atoms.addAll(component.atoms);
        bonds.addAll(component.bonds);
        dim = Math.max(dim, component.dim);
    }

    public Molecule[] getReactants() {
        return components.get(REACTANTS).toArray(new Molecule[0]);
    }

    public Molecule[] getAgents() {
        return components.get(AGENTS).toArray(new Molecule[0]);
    }

    public Molecule[] getProducts() {
        return components.get(PRODUCTS).toArray(new Molecule[0]);
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    @Override
    public void removeAtom(MolAtom atom) {
        for (List<Molecule> role : components) {
            for (Molecule component : role) {
                component.removeAtom(atom);
            }
        }
        super.removeAtom(atom);
    }

    @Override
    public Molecule cloneMolecule() {
        RxnMolecule copy = new RxnMolecule();
        Map<MolAtom, MolAtom> map = new HashMap<MolAtom, MolAtom>();
        for (int role = 0; role < 3; role++) {
            for (Molecule component : components.get(role)) {
                Molecule componentCopy = new Molecule();
                component.copyTo(componentCopy, map);
                copy.addComponent(componentCopy, role);
            }
        }
        copy.absStereo = absStereo;
        copy.valenceCheckOptions = valenceCheckOptions;
        return copy;
    }
}
