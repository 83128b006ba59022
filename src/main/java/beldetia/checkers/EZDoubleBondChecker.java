package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * This checker detects possible cis and trans double bonds.
 *
 */
@CheckerInfo(name = "EZ Double Bond Checker",
    localMenuName = "EZ Double Bond",
    description = "Detects if a double bond can be cis or trans",
    noErrorMessage = "No E/Z double bond configuration found",
    oneErrorMessage = "E/Z double bond configuration found",
    moreErrorMessage = "E/Z double bond configurations found",
    severity = CheckerSeverity.WARNING,
    actionStringToken = "ezdoublebond",
    helpText = "Checker detects if a double bond can be cis or trans")
public class EZDoubleBondChecker extends AbstractStructureChecker {

    public EZDoubleBondChecker() {
        super(StructureCheckerErrorType.EZ_DOUBLE_BOND);
    }

    /**
     * Returns the marked cis and trans bonds.
     * Returns null if there aren't any cis and trans bonds.
     *
     * @param mol
     *            original molecule
     * @return a {@link StructureCheckerResult} containing the cis and trans
     *         bonds, or <code>null</code> if there are none
     */
    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // Candidates come from an aromatized clone, while the ring filter below works on the
        // original molecule.
        List<MolBond> eBonds = getAromaticCisTrans(mol);
        // removes bonds that reside in small rings
        for (MolBond bond : getRingBonds(mol)) {
            // getRingBonds can list a bond once per small ring, and remove drops only one
            // occurrence; the contains test makes repeated removals harmless.
            if (eBonds.contains(bond)) {
                eBonds.remove(bond);
            }
        }
        return (eBonds.isEmpty())
        ? null
        : new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), eBonds,
                errorType, mol,
        getErrorDescription(eBonds.size()),
        getName(), getLocalMenuName(), getHelpText(), getIcon());
    }

    /**
     * Calculates the rings of the molecule and returns with the possible
     * cis/trans bonds that reside in a ring smaller than 8 atoms.
     *
     * @param mol
     *            original molecule
     * @return List of {@link MolBond} bonds residing in a ring
     */
    private List<MolBond> getRingBonds(Molecule mol) {
        List<MolBond> bonds = new ArrayList<MolBond>();
        int[][] sssr = mol.getSSSR();
        for (MolBond b : mol.getBondArray()) {
            if (!mol.canBeCT(b)) {
                continue;
            }
            // Atom indexes in mol are compared with SSSR entries, which are atom indexes of the
            // same molecule.
            int atom1 = mol.indexOf(b.getAtom1());
            int atom2 = mol.indexOf(b.getAtom2());
            for (int[] ring : sssr) {
                // Rings of 8 or more atoms are ignored, so a double bond lying only in such rings
                // keeps its warning; a ring of 7 is still tested.
                if (ring.length >= 8) {
                    continue;
                }
                boolean atom1found = false, atom2found = false;
                for (int i : ring) {
                    if (atom1 == i) {
                        atom1found = true;
                    }
                    if (atom2 == i) {
                        atom2found = true;
                    }
                }
                // A bond lying in two small rings is added twice.
                if (atom1found && atom2found) {
                    bonds.add(b);
                }
            }
        }
        return bonds;
    }

    /**
     * Calculates cis and trans double bonds of the aromatized molecule.
     *
     * @param mol
     *            original molecule
     * @return List of {@link MolBond} cis and trans bonds
     */
    private List<MolBond> getAromaticCisTrans(Molecule mol) {
        List<MolBond> eBonds = new ArrayList<MolBond>();
        // Aromatization runs on a clone so the checked molecule itself is not modified.
        Molecule clone = mol.cloneMolecule();
        clone.aromatize();
        for (int i = 0; i < clone.getBondCount(); i++) {
            MolBond jb = clone.getBond(i);
            int stereo = clone.getStereo2(jb);
            if (!clone.canBeCT(jb)) {
                continue;
            }
            if ((stereo == MolBond.CIS) || (stereo == MolBond.TRANS)) {
                // Bond i of the clone is mapped back to mol by the same index, which requires
                // aromatize to keep the bond count and order.
                eBonds.add(mol.getBond(i));
            }
        }
        return eBonds;
    }

}
