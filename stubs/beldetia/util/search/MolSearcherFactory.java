/*
 * Stand-in for the outside chemistry toolkit's searcher factory; CDK's SMARTS matching does the search.
 */
package beldetia.util.search;

import beldetia.struc.CdkBridge;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.util.ModuleNotAvailableException;

import java.util.Iterator;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.SmartsPattern;

/**
 * Creates substructure searchers.
 */
public final class MolSearcherFactory {

    private MolSearcherFactory() {
    }

    /** A searcher that aromatizes target and query alike and matches by the query's SMARTS meaning. */
    public static MolSearcher createStandardizedMolSearch() throws ModuleNotAvailableException {
        try {
            Class.forName("org.openscience.cdk.smarts.SmartsPattern");
        } catch (ClassNotFoundException | LinkageError e) {
            throw new ModuleNotAvailableException("CDK substructure search cannot be loaded", e);
        }
        return new CdkSearcher();
    }

    /** Matches by the query's SMARTS expressions; atoms and bonds without one by element, charge and order. */
    private static final class CdkSearcher implements MolSearcher {
        private Pattern pattern;
        private IAtomContainer target;
        private Iterator<int[]> hits;

        @Override
        public void setQuery(Molecule query) {
            IAtomContainer c = CdkBridge.toCdk(query);
            SmartsPattern.prepare(c);
            QueryAtomContainer q = new QueryAtomContainer(SilentChemObjectBuilder.getInstance());
            for (int i = 0; i < query.getAtomCount(); i++) {
                MolAtom a = query.getAtom(i);
                IAtom x = c.getAtom(i);
                Expr e = (Expr) a.getQuery();
                if (e == null) {
                    e = x instanceof IPseudoAtom ? new Expr(Expr.Type.TRUE)
                            : new Expr(x.isAromatic() ? Expr.Type.AROMATIC_ELEMENT : Expr.Type.ALIPHATIC_ELEMENT,
                                    a.getAtno()).and(new Expr(Expr.Type.FORMAL_CHARGE, a.getCharge()));
                }
                q.addAtom(new QueryAtom(e));
            }
            for (int i = 0; i < query.getBondCount(); i++) {
                MolBond b = query.getBond(i);
                IBond y = c.getBond(i);
                Expr e = (Expr) b.getQuery();
                if (e == null) {
                    e = y.isAromatic() ? new Expr(Expr.Type.IS_AROMATIC)
                            : new Expr(Expr.Type.ALIPHATIC_ORDER, y.getOrder().numeric());
                }
                q.addBond(new QueryBond(q.getAtom(query.indexOf(b.getAtom1())), q.getAtom(query.indexOf(b.getAtom2())), e));
            }
            pattern = Pattern.findSubstructure(q);
            hits = null;
        }

        @Override
        public void setTarget(Molecule target) {
            this.target = CdkBridge.toCdk(target);
            SmartsPattern.prepare(this.target);
            hits = null;
        }

        @Override
        public int[] findNext() {
            if (hits == null) {
                hits = pattern.matchAll(target).uniqueAtoms().iterator();
            }
            return hits.hasNext() ? hits.next() : null;
        }
    }
}
