package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * This checker detects counter ions covalently bound to the molecule
 * graph.
 *
 */
@CheckerInfo(name = "Covalent Counterion Checker",
    localMenuName = "Covalent Counterion",
    description = "Detects counterions connected by covalent bonds",
    noErrorMessage = "No covalent counterion found",
    oneErrorMessage = "covalent counterion found",
    moreErrorMessage = "covalent counterions found",
    actionStringToken = "covalentcounterion",
    helpText = "Checker detects covalently bound counter ions")
public class CovalentCounterionChecker extends AbstractStructureChecker {

    public CovalentCounterionChecker() {
        super(StructureCheckerErrorType.COVALENT_COUNTER_ION);
    }

    /**
     * Returns the covalently bound counterions of the molecule.
     *
     * @param mol
     *            original molecule
     * @return a {@link StructureCheckerResult} with the central atoms and the
     *         corresponding bonds, or <code>null</code> if there are no
     *         covalently bound counterions in the molecule
     */
    @Override
    protected StructureCheckerResult check1(Molecule mol) {
    	List<MolAtom> errAtoms = new ArrayList<MolAtom>();
        List<MolBond> bonds = new ArrayList<MolBond>();
        int atomCount = 0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            // nitrogen, oxygen or sulfur
            if ((a.getAtno()==7)||(a.getAtno()==8)||(a.getAtno()==16)) {
				for (int j = 0; j < a.getBondCount(); j++) {
					MolBond b = a.getBond(j);
					MolAtom a2 = b.getOtherAtom(a);
					// Any bond to an alkali or alkaline earth metal counts, whatever the bond
					// type.
					if (PeriodicSystem.isAlkaliMetal(a2.getAtno())
							|| PeriodicSystem.isAlkalineEarthMetal(a2.getAtno())) {
						// The heteroatom is added once per offending bond, so an oxygen with two
						// such bonds appears twice.
						errAtoms.add(a);
						
						if(!errAtoms.contains(a2)){
							errAtoms.add(a2);
							// atomCount counts distinct metal atoms and drives the description:
							// one sodium bonded to two oxygens gives two bonds but a count of 1.
							++atomCount;
						}
						bonds.add(b);
					}
				}
			} 
        }
        return (bonds.isEmpty())
        ? null
            : new DefaultStructureCheckerResult(this, errAtoms, bonds,
                    getErrorType(), mol,
                    getErrorDescription(atomCount),
                    getName(), getLocalMenuName(), getHelpText(), getIcon());
    }

}
