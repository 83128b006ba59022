/*
 * Turns unspecified double-bond stereo in a checker result into the crossed double bond form. Only
 * the type of the first reported bond picks the path: double bonds get their cis/trans flags set
 * directly, and otherwise the whole molecule goes through CleanUtil.setCTCrossedBond.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

@Deprecated
@Fixes({
    StructureCheckerErrorType.WIGGLY,
    StructureCheckerErrorType.STRAIGHT_DOUBLE_BOND
})
@FixerInfo(
    name = "Convert to Crossed Double Bond",
    description = "Converts unspecified double bond representation from bonded ligand symbol to crossed double bond.",
    actionStringToken = "converttocrosseddoublebond"
)
public class WigglyDoubleBondFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(final StructureCheckerResult result) {
        final List<MolBond> bonds = result.getBonds();
        // An empty bond list falls through to the molecule-wide conversion.
        if (!bonds.isEmpty() && bonds.get(0).getType() == 2) {
            // double bonds: set the cis/trans flags directly
            for (final MolBond molBond : bonds) {
                molBond.setFlags(MolBond.CTUNSPEC, MolBond.CTUMASK);
            }
        } else {
            final Molecule molecule = result.getMolecule();
            // A molecule of dimension 0 is cleaned first, before the crossed-bond conversion.
            if (molecule.getDim() == 0) {
                Cleaner.clean(molecule, 2, null);
            }
            CleanUtil.setCTCrossedBond(molecule);
        }
        return true;
    }
}
