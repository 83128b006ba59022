package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This checker detects coordination systems where the formalism is violated so
 * that relying on implementation details such as default visual settings is not
 * possible anymore. Marked bonds are those that does not fit into formalism.
 *
 */
@CheckerInfo(
    name = "Coordination System Error Checker",
    localMenuName = "Coordination System Error",
    description = "Detects various coordination system drawing problems",
    noErrorMessage = "No invalid coordination system found",
    oneErrorMessage = "invalid coordination system found",
    moreErrorMessage = "invalid coordination systems found",
    severity = CheckerSeverity.ERROR,
    actionStringToken = "coordsystem",
    helpText = "Checker detects errors in the use of coordinative bonds:"
        + "<table>"
        + "<tr><td>&loz; two multicenters connected with a bond</td></tr>"
        + "<tr><td>&loz; coordinated atom is connected to an atom of the same multicenter with a coordinative bond</td></tr>"
        + "<tr><td>&loz; multicenter merged with one of its atoms</td></tr>"
        + "</table>")
public class CoordinationSystemErrorChecker extends AbstractStructureChecker {

    public CoordinationSystemErrorChecker() {
        super(StructureCheckerErrorType.INVALID_COORD_SYSTEM);
    }

    /**
     * Returns the bonds of the first malformed coordination system.
     *
     * @param mol
     *            original molecule
     * @return a {@link StructureCheckerResult} with the bonds causing errors,
     *         or <code>null</code> if there are no malformed coordination
     *         systems in the molecule
     */
    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // Sgroups are scanned in index order, and the method returns at the first multicenter that
        // yields any marked bond; later sgroups are not examined.
        for (int i = 0; i < mol.getSgroupCount(); i++) {
        	// Reset for every sgroup, so bonds from one multicenter never carry over to the next.
        	List<MolBond> markedBonds = new ArrayList<MolBond>();
            if (mol.getSgroup(i) instanceof MulticenterSgroup) {
            	MulticenterSgroup mg = (MulticenterSgroup) mol.getSgroup(i);
                MolAtom a = mg.getCentralAtom();
                // A list view over the member array, used only for contains lookups below.
                List<MolAtom> members = Arrays.asList(mg.getAtomArray());
                // Mark the bonds between the multicenter and it's bonded
                // members
                for (int j = 0; j < mg.getAtomCount(); j++) {
                    // Every bond between the central atom and a member is marked, whatever its
                    // type.
                    MolBond mb = a.getBondTo(mg.getAtom(j));
                    if (mb != null)
                        markedBonds.add(mb);
                }
                for (int j = 0; j < a.getBondCount(); j++) {
                    MolBond b = a.getBond(j);
                    // Only bonds of type 9 leaving the central atom are followed further; other
                    // bonds of the central atom are not marked here.
                    if (b.getType() == 9) {
                        MolAtom at = b.getOtherAtom(a);
                        // coordinative bond to another multicenter
                        if (at.getAtno() == MolAtom.MULTICENTER) {
                            markedBonds.add(b);
                        }
                        // non-coordinative bonds of a coordinated atom to
                        // the members of the multicenter are faulty
                        else if (!members.contains(at)) {
                            Iterator<MolAtom> itr = members.iterator();
                            while (itr.hasNext()) {
                                MolAtom at2 = itr.next();
                                MolBond b2 = at.getBondTo(at2);
                                if (b2 != null && b2.getType() != 9)
                                    markedBonds.add(b2);
                            }
                        }
                    }
                }
            }
            // The error count is the number of marked bonds in this one multicenter.
            if (!markedBonds.isEmpty())
                return new DefaultStructureCheckerResult(this,
                        new ArrayList<MolAtom>(), markedBonds,
                        errorType, mol,
                        getErrorDescription(markedBonds.size()),
                        getName(), getLocalMenuName(), getHelpText(),
                        getIcon());
        }
        return null;
    }

}
