/*
 * Removes unreferenced R-group definitions the same way as
 * RemoveUnreferencedRgroupDefinitionsFixer, and is kept as deprecated under the same action token.
 * Sorted referenced indexes are walked to find the gaps, and the member atoms of each gap
 * definition are collected and then removed from the molecule.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.enumeration.ExpansionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
@Fixes({
StructureCheckerErrorType.RGROUP_REFERENCE_ERROR,
StructureCheckerErrorType.UNUSED_RGROUP
})
@FixerInfo(
name = "Fix unused R-groups",
description = "Deletes unreferenced R-group definitions.",
actionStringToken = "fixunusedrgroups"
)
public class RgroupReferenceFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(final StructureCheckerResult result) {
        Molecule mol = result.getMolecule();
        if(!(mol instanceof RgMolecule)) {
            return true;
        }
        RgMolecule rgm = (RgMolecule)mol;
        int[] rgix = ExpansionUtil.getReferencedRgroupIndexes(rgm);
        Arrays.sort(rgix);

        // collect the atoms of every R-group definition whose index is not referenced
        ArrayList<MolAtom> list = new ArrayList<MolAtom>();
        // Last index visited, starting before 0; each while loop pre-increments it, so an index
        // equal to a referenced one is stepped over but not copied.
        int ix = -1;
        for(int i = 0; i < rgix.length; i++) {
            while(++ix < rgix[i]) {
                copyRgroupDefinition(list, rgm, ix);
            }
        }

        int rgcount = rgm.getRgroupCount();
        // Covers definitions past the highest referenced index, up to getRgroupCount() - 1.
        while(++ix < rgcount) {
            copyRgroupDefinition(list, rgm, ix);
        }

        for (int i = list.size() - 1; i >= 0; i--) {
            rgm.removeAtom(list.get(i));
        }

        return true;
    }

    // Appends every atom of every member of one R-group definition, member by member in index
    // order; a definition with no members adds nothing.
    private static void copyRgroupDefinition(final List<MolAtom> list, final RgMolecule rgmol, final int rgindex) {
        final int memberCount = rgmol.getRgroupMemberCount(rgindex);
        for(int j = 0; j < memberCount; j++) {
            final Molecule mol = rgmol.getRgroupMember(rgindex, j);
            final int atomCount = mol.getAtomCount();
            for(int k = 0; k < atomCount; k++) {
                list.add(mol.getAtom(k));
            }
        }
    }
}
