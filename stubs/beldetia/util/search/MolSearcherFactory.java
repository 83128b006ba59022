/*
 * Stand-in for the outside chemistry toolkit's searcher factory; CDK's SMARTS matching does the search.
 */
package beldetia.util.search;

import beldetia.util.ModuleNotAvailableException;

/**
 * Creates substructure searchers. SKELETON: body to be written.
 */
public final class MolSearcherFactory {

    private MolSearcherFactory() {
    }

    /** A searcher that aromatizes target and query alike and matches by the query's SMARTS meaning. */
    public static MolSearcher createStandardizedMolSearch() throws ModuleNotAvailableException {
        throw new UnsupportedOperationException();
    }
}
