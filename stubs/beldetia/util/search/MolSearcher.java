/*
 * Stand-in for the outside chemistry toolkit's substructure searcher.
 */
package beldetia.util.search;

import beldetia.struc.Molecule;

/**
 * Substructure search of a query in a target.
 */
public interface MolSearcher {

    void setQuery(Molecule query);

    void setTarget(Molecule target);

    /** The next hit as target atom indexes in query atom order, null at the end. */
    int[] findNext() throws Exception;
}
