/*
 * Deletes the atoms of every R-group definition that nothing in the molecule references. The
 * referenced indexes are sorted, and the gaps between them plus the tail up to the R-group count
 * give the unreferenced indexes. For each such index, copyRgroupDefinition gathers the
 * definition's member atoms into one list, and no atom is removed until that list is complete.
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

@Fixes({
    StructureCheckerErrorType.RGROUP_REFERENCE_ERROR,
    StructureCheckerErrorType.UNUSED_RGROUP
})
@FixerInfo(
    name = "Remove unreferenced R-groups",
    description = "Removes unreferenced R-group definitions.",
    actionStringToken = "fixunusedrgroups"
)
public class RemoveUnreferencedRgroupDefinitionsFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(final StructureCheckerResult result) {
        final Molecule mol = result.getMolecule();
        // A molecule without R-groups has nothing to remove and counts as fixed.
        if(!(mol instanceof RgMolecule)) {
            return true;
        }
        final RgMolecule rgmol = (RgMolecule)mol;
        final int[] rgindexes = ExpansionUtil.getReferencedRgroupIndexes(rgmol);
        // Sorting is required because the gap walk below only moves upward.
        Arrays.sort(rgindexes);

        // collect the atoms of every R-group definition whose index is not referenced
        final ArrayList<MolAtom> list = new ArrayList<MolAtom>();
        // Holds the last index visited; for referenced {1, 3} and 5 R-groups, the first loops copy
        // 0 and 2, then the tail loop copies 4.
        int skipped = -1;
        for(int rgindex : rgindexes) {
            while(++skipped < rgindex) {
                copyRgroupDefinition(list, rgmol, skipped);
            }
        }

        final int rgcount = rgmol.getRgroupCount();
        while(++skipped < rgcount) {
            copyRgroupDefinition(list, rgmol, skipped);
        }

        for (int i = list.size() - 1; i >= 0; i--) {
            rgmol.removeAtom(list.get(i));
        }

        return true;
    }

    private static void copyRgroupDefinition(final List<MolAtom> list, final RgMolecule rgmol, final int rgindex) {
        final int memberCount = rgmol.getRgroupMemberCount(rgindex);
        for(int j = 0; j < memberCount; j++) {
            final Molecule member = rgmol.getRgroupMember(rgindex, j);
            final int atomCount = member.getAtomCount();
            for(int k = 0; k < atomCount; k++) {
                list.add(member.getAtom(k));
            }
        }
    }
}
