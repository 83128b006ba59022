/*
 * Runs each fixer that the factory creates through one cycle: a checker reports a problem in a
 * small molecule read from SMILES or a molfile, the fixer changes that molecule in place, and the
 * same checker must then return null. checkFix drives this cycle and returns the result from
 * before the fix, so a test can assert which atom or bond was reported. Because the molecule
 * object itself is changed, assertions made after checkFix see the fixed state. The two R-group
 * tests share the RGfile from unusedR2 and differ only in the fixer id.
 */
package beldetia.fixers;

import static beldetia.Molfiles.ctab;
import static beldetia.Molfiles.mol;
import static beldetia.Molfiles.rgfile;
import static beldetia.Molfiles.rgp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.checkers.EZDoubleBondChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.SubstructureChecker;
import beldetia.checkers.UnusedRGroupChecker;
import beldetia.checkers.ValenceErrorChecker;
import beldetia.checkers.WedgeErrorChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.formats.MolImporter;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.util.Map;

import org.junit.Test;

/**
 * Each fixer: a checker's result fixed by the fixer the factory creates, then checked
 * again.
 */
public class FixersTest {

    /** Root holding R1; R1 (an O) and R2 (N-C) defined. */
    private static RgMolecule unusedR2() throws Exception {
        // The R atom of the root carries number 1 through the RGP property line. R2 is defined but
        // no atom refers to it, and that unused definition is what the R-group checker reports.
        return rgfile(ctab(0, "C 0 0;R# 1 0", "1 2 1", "RGP 2 1"), rgp(1, ctab(0, "O 0 0", "", "APO 1 1")),
                rgp(2, ctab(0, "N 0 0;C 1 0", "1 2 1", "APO 1 1")));
    }

    /**
     * Checks the molecule, fixes the result with the fixer of the id (a simple class name, as the
     * example creates it) and asserts that the checker then finds nothing.
     */
    private static StructureCheckerResult checkFix(StructureChecker checker, String fixerId, Molecule mol) {
        StructureCheckerResult result = checker.check(mol);
        // A fixer that returns false fails the test here, before the recheck runs.
        assertTrue(CheckerFixerFactory.getInstance().createFixer(fixerId).fix(result));
        // The same molecule, now changed, is checked again. A fixer that returned true without
        // removing the problem fails here.
        assertNull(checker.check(mol));
        // This is the result from before the fix, so its atom and bond lists still name what was
        // reported.
        return result;
    }

    @Test
    public void valenceFixer() throws Exception {
        // The bracketed N has four bonds and no charge, which gives the valence checker something
        // to report.
        Molecule mol = MolImporter.importMol("C[N](C)(C)C", "smiles");
        // Atoms are numbered in SMILES order (C 0, N 1, ...), so index 1 is the reported nitrogen.
        assertEquals(mol.getAtom(1), checkFix(new ValenceErrorChecker(), "ValenceFixer", mol).getAtoms().get(0));
        // The fix charges the nitrogen to +1 rather than removing a bond.
        assertEquals(1, mol.getAtom(1).getCharge());
    }

    @Test
    public void removeValencePropertyFixer() throws Exception {
        // a carbon with four bonds and valence field 3
        Molecule mol = mol(0, "C 0 0 0 3;C 1 0;C -1 0;C 0 1;C 0 -1", "1 2 1;1 3 1;1 4 1;1 5 1");
        // The valence field of the first atom line is read as the valence property 3, although
        // that carbon has four bonds.
        assertEquals(3, mol.getAtom(0).getValenceProp());
        assertEquals(mol.getAtom(0),
                checkFix(new ValenceErrorChecker(), "RemoveValencePropertyFixer", mol).getAtoms().get(0));
        // After the fix, getValenceProp gives -1 instead of 3.
        assertEquals(-1, mol.getAtom(0).getValenceProp());
    }

    @Test
    public void wigglyDoubleBondFixerEZBond() throws Exception {
        // In SMILES order, bond 1 is the C=C, whose E/Z configuration the slashes define.
        Molecule mol = MolImporter.importMol("C/C=C/C", "smiles");
        checkFix(new EZDoubleBondChecker(), "WigglyDoubleBondFixer", mol);
        // The fixed double bond carries the crossed, unspecified mark in its CTU bits.
        assertEquals(MolBond.CTUNSPEC, mol.getBond(1).getFlags() & MolBond.CTUMASK);
    }

    /** The wedge checker reports a wiggly bond rooted at the CH3 next to a double bond. */
    @Test
    public void wigglyDoubleBondFixerWigglyBond() throws Exception {
        // The fourth field of the first bond line is stereo code 4, which the MDL reader turns
        // into the wiggly flags UP|DOWN. Bond 1 is the C=C next to it.
        Molecule mol = mol(0, "C 0 0;C 0.866 0.5;C 1.732 0;C 2.598 0.5", "1 2 1 4;2 3 2;3 4 1");
        assertEquals(48, mol.getBond(0).getFlags() & MolBond.WEDGE_MASK);
        assertEquals(mol.getBond(0),
                checkFix(new WedgeErrorChecker(), "WigglyDoubleBondFixer", mol).getBonds().get(0));
        // The wiggly mark is taken off the single bond, and the adjacent double bond is marked
        // crossed instead.
        assertEquals(0, mol.getBond(0).getFlags() & MolBond.WEDGE_MASK);
        assertEquals(MolBond.CTUNSPEC, mol.getBond(1).getFlags() & MolBond.CTUMASK);
    }

    private static void assertR2Removed(String fixerId) throws Exception {
        RgMolecule mol = unusedR2();
        // R2's member is fetched before fixing, while R2 is still at index 1, because removing the
        // definition shifts the indexes.
        Molecule r2 = mol.getRgroupMember(1, 0);
        checkFix(new UnusedRGroupChecker(), fixerId, mol);
        // The member object held from before the fix ends up with no atoms.
        assertEquals(0, r2.getAtomCount());
        // Only one definition remains, and its id is 1, so R1 now sits at index 0.
        assertEquals(1, mol.getRgroupCount());
        assertEquals(1, mol.getRgroupId(0));
        // Two atoms means the kept member is R1's: its O plus the attachment-point atom that the
        // APO line adds on reading. R2's member would have three atoms.
        assertEquals(2, mol.getRgroupMember(0, 0).getAtomCount());
    }

    @Test
    public void removeUnreferencedRgroupDefinitionsFixer() throws Exception {
        assertR2Removed("RemoveUnreferencedRgroupDefinitionsFixer");
    }

    @Test
    public void rgroupReferenceFixer() throws Exception {
        // This second fixer is expected to leave exactly the same result on the same RGfile.
        assertR2Removed("RgroupReferenceFixer");
    }

    @Test
    public void transformFixer() throws Exception {
        Molecule mol = MolImporter.importMol("CN(=O)=O", "smiles");
        // The reaction SMARTS both finds a pentavalent nitro group and gives the charge-separated
        // form that TransformFixer writes back.
        StructureChecker checker = new SubstructureChecker(
                Map.of("reactionSmarts", "[N:1](=[O:2])=[O:3]>>[N+:1](=[O:2])[O-:3]"));
        checkFix(checker, "TransformFixer", mol);
        // C[N+](=O)[O-]
        assertEquals(1, mol.getAtom(1).getCharge());
        // In SMILES order, bond 1 joins N to O 2 and stays double, while bond 2 to O 3 becomes
        // single as that O takes the negative charge.
        assertEquals(0, mol.getAtom(2).getCharge());
        assertEquals(-1, mol.getAtom(3).getCharge());
        assertEquals(2, mol.getBond(1).getType());
        assertEquals(1, mol.getBond(2).getType());
    }
}
