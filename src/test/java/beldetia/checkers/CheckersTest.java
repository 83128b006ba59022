/*
 * Unit tests that run each structure checker on a structure that should trigger it and on one that
 * should not. They assert the reported description and the numbers of flagged atoms and bonds, or
 * a null result when nothing is wrong. Structures come from SMILES, from V2000 molfiles and
 * RGfiles built with the Molfiles helpers, and from one hand-built V3000 molfile. Some checkers
 * are also built with option maps to show which sub-checks each option enables.
 */
package beldetia.checkers;

import static beldetia.Molfiles.ctab;
import static beldetia.Molfiles.mol;
import static beldetia.Molfiles.rgfile;
import static beldetia.Molfiles.rgp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.result.SubstructureCheckerResult;
import beldetia.checkers.util.RgroupInfo;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Each checker on imported structures with an error and without.
 */
public class CheckersTest {

    /** CFClBr-OH: the centre is atom 1; S is the stereo code of its bond to F. */
    private static final String CFCLBROH = "C 0 0;F 0 1;Cl -1 0;Br 0 -1;O 1 0";
    /**
     * Bond 1-2 is C-F. Its S placeholder is replaced by a stereo code before import, so one
     * template gives the plain, wedged and wiggly variants.
     */
    private static final String CFCLBROH_BONDS = "1 2 1 S;1 3 1;1 4 1;1 5 1";

    /** R-group file parts: a root holding R1; members holding R2 or R1, and a plain one. */
    private static final String ROOT_R1 = ctab(0, "C 0 0;R# 1 0", "1 2 1", "RGP 2 1");
    /**
     * Each member gets an attachment point on its first atom from its APO line, so it can hang off
     * an R-group atom.
     */
    private static final String HOLDS_R2 = ctab(0, "C 0 0;R# 1 0", "1 2 1", "RGP 2 2", "APO 1 1");
    private static final String HOLDS_R1 = ctab(0, "N 0 0;R# 1 0", "1 2 1", "RGP 2 1", "APO 1 1");
    /**
     * A lone O with no R atom, so it ends any chain of references.
     */
    private static final String PLAIN = ctab(0, "O 0 0", "", "APO 1 1");
    private static final String HOLDS_R3 = ctab(0, "C 0 0;R# 1 0", "1 2 1", "RGP 2 3", "APO 1 1");

    /** R2 and R3 hold each other; R3 lies first in R1, which leads nowhere. */
    private static RgMolecule circularPastDeadEnd() throws MolFormatException {
        // Root atoms 2 and 3 are R1 and R2. The members of R1 and R2 each hold R3, and R3's member
        // holds R2, so a walk from R1 reaches the R2-R3 cycle only through R3.
        String root = ctab(0, "C 0 0;R# 1 0;R# -1 0", "1 2 1;1 3 1", "RGP 2 1", "RGP 3 2");
        return rgfile(root, rgp(1, HOLDS_R3), rgp(2, HOLDS_R3), rgp(3, HOLDS_R2));
    }

    /** The CFClBr-OH molfile, its C-F bond of the stereo code given. */
    private static Molecule cfclbroh(int chiral, int stereo) throws MolFormatException {
        // For example, stereo 1 makes the C-F bond an up wedge and 4 makes it wiggly. The chiral
        // argument sets the chiral flag in the counts line.
        return mol(chiral, CFCLBROH, CFCLBROH_BONDS.replace("S", "" + stereo));
    }

    private static Molecule smiles(String smiles) throws MolFormatException {
        return MolImporter.importMol(smiles, "smiles");
    }

    /**
     * Only the counts of the flagged atoms and bonds are compared; individual tests check which
     * ones they are.
     */
    private static void assertResult(int atoms, int bonds, String description, StructureCheckerResult r) {
        assertEquals(description, r.getDescription());
        assertEquals(atoms, r.getAtoms().size());
        assertEquals(bonds, r.getBonds().size());
    }

    @Test
    public void chiralFlagError() throws Exception {
        // The chiral flag is set but no bond has stereo, so the flag is invalid and the
        // stereocentre, atom 0, is reported. A wedge, or a cleared flag, removes the error.
        Molecule mol = cfclbroh(1, 0);
        StructureCheckerResult r = new ChiralFlagErrorChecker().check(mol);
        assertResult(1, 0, "invalid chiral flag found", r);
        assertEquals(mol.getAtom(0), r.getAtoms().get(0));
        assertNull(new ChiralFlagErrorChecker().check(cfclbroh(1, 1)));
        assertNull(new ChiralFlagErrorChecker().check(cfclbroh(0, 0)));
    }

    @Test
    public void circularRgroupReference() throws Exception {
        StructureChecker checker = new CircularRGroupReferenceChecker();
        // R1 holds R2 and R2 holds R1, so two R-group atoms are reported. Replacing R2's member
        // with PLAIN breaks the cycle.
        assertResult(2, 0, "2 circular R-group references found",
                checker.check(rgfile(ROOT_R1, rgp(1, HOLDS_R2), rgp(2, HOLDS_R1))));
        assertNull(checker.check(rgfile(ROOT_R1, rgp(1, HOLDS_R2), rgp(2, PLAIN))));
        assertResult(2, 0, "2 circular R-group references found", checker.check(circularPastDeadEnd()));
    }

    /** Nests: the R1 atoms lie in the root (-1) and in R2's member, the R2 atom in R1's member. */
    @Test
    public void rgroupNests() throws Exception {
        List<RgroupInfo> groups = RgroupInfo.collectRgroups(rgfile(ROOT_R1, rgp(1, HOLDS_R2), rgp(2, HOLDS_R1)));
        assertEquals(Arrays.asList(-1, 1), groups.get(0).getNests());
        assertEquals(Arrays.asList(0), groups.get(1).getNests());
    }

    /** A ring multicentre with a coordinate bond to Fe; fec adds the bond Fe-C1. */
    private static Molecule ferrocenyl(boolean fec) throws MolFormatException {
        String[] atoms = {"C 0 1", "C 1 0.3", "C 0.6 -0.8", "C -0.6 -0.8", "C -1 0.3", "* 0 0", "Fe 0 2"};
        // Bond 6 is type 9, the coordinate bond from the multicentre to Fe, with the five ring
        // atoms as its endpoints. Bond 7, Fe-C1, is written only when fec is set, because the loop
        // below stops at bondCount.
        String[] bonds = {"1 1 2", "2 2 3", "1 3 4", "2 4 5", "1 5 1", "9 6 7 ENDPTS=(5 1 2 3 4 5) ATTACH=ALL",
            "1 7 1"};
        int bondCount = fec ? 7 : 6;
        // The V3000 counts line has to match the number of bonds written, so it also uses
        // bondCount.
        StringBuilder s = new StringBuilder("\n\n\n  0  0  0     0  0            999 V3000\nM  V30 BEGIN CTAB\n"
                + "M  V30 COUNTS 7 " + bondCount + " 0 0 0\nM  V30 BEGIN ATOM\n");
        for (int i = 0; i < atoms.length; i++) {
            s.append("M  V30 ").append(i + 1).append(' ').append(atoms[i]).append(" 0 0\n");
        }
        s.append("M  V30 END ATOM\nM  V30 BEGIN BOND\n");
        for (int i = 0; i < bondCount; i++) {
            s.append("M  V30 ").append(i + 1).append(' ').append(bonds[i]).append('\n');
        }
        return MolImporter.importMol(s + "M  V30 END BOND\nM  V30 END CTAB\nM  END\n", "mol");
    }

    @Test
    public void coordinationSystemError() throws Exception {
        Molecule mol = ferrocenyl(true);
        StructureCheckerResult r = new CoordinationSystemErrorChecker().check(mol);
        assertResult(0, 1, "invalid coordination system found", r);
        // The reported bond is the extra direct Fe-C1 bond, index 6, which sits alongside the
        // coordination through the multicentre.
        assertEquals(mol.getBond(6), r.getBonds().get(0));
        assertNull(new CoordinationSystemErrorChecker().check(ferrocenyl(false)));
    }

    @Test
    public void covalentCounterion() throws Exception {
        // The covalently bound sodium salt is flagged with two atoms and one bond. Written as
        // separate ions, it passes.
        assertResult(2, 1, "covalent counterion found", new CovalentCounterionChecker().check(smiles("CC(=O)O[Na]")));
        assertNull(new CovalentCounterionChecker().check(smiles("CC(=O)[O-].[Na+]")));
    }

    @Test
    public void ezDoubleBond() throws Exception {
        StructureChecker checker = new EZDoubleBondChecker();
        // Each of the two E/Z-marked double bonds is counted. CC=CC has no marks and passes.
        assertResult(0, 2, "2 E/Z double bond configurations found", checker.check(smiles("C/C=C/C=C/C")));
        assertNull(checker.check(smiles("CC=CC")));
    }

    @Test
    public void emptyStructure() throws Exception {
        // An empty SMILES imports to a molecule without atoms. The description here is the
        // checker's general text rather than a found-error message.
        assertResult(0, 0, "Detects structures not containing any atoms",
                new EmptyStructureChecker().check(smiles("")));
        assertNull(new EmptyStructureChecker().check(smiles("C")));
    }

    @Test
    public void rgroupAttachmentError() throws Exception {
        String root = ctab(0, "C 0 0;R# 1 0;C 2 0", "1 2 1;2 3 1", "RGP 2 1");
        StructureChecker checker = new RgroupAttachmentErrorChecker();
        // the two attachment points of order 1, each listed twice
        assertResult(4, 0, "R-group has attachment error",
                checker.check(rgfile(root, rgp(1, ctab(0, "C 0 0;C 1 0", "1 2 1", "APO 1 1", "APO 2 1")))));
        // A plain molecule with a single attachment point is also flagged, with one atom.
        assertResult(1, 0, "R-group has attachment error", checker.check(smiles("CC* |$;;_AP1$|")));
        assertNull(checker.check(rgfile(root, rgp(1, ctab(0, "C 0 0;C 1 0", "1 2 1", "APO 1 1", "APO 2 2")))));
    }

    @Test
    public void rgroupOrphanAttachmentError() throws Exception {
        RgMolecule orphan = new RgMolecule();
        orphan.addRgroup(1, smiles("C*.* |$;_AP1;_AP2$|"));
        StructureCheckerResult r = new RgroupOrphanAttachmentErrorChecker().check(orphan);
        assertResult(1, 0, "Orphan attachment", r);
        // The orphan is atom 2, the second * that is alone in its own fragment. In the clean
        // member both * atoms are bonded to C.
        assertEquals(orphan.getRgroupMember(0, 0).getAtom(2), r.getAtoms().get(0));
        RgMolecule clean = new RgMolecule();
        clean.addRgroup(1, smiles("*C* |$_AP1;;_AP2$|"));
        assertNull(new RgroupOrphanAttachmentErrorChecker().check(clean));
    }

    /** Root holding R1 and R2; R1 and, with r3, R3 are defined. */
    private static RgMolecule r1r2(boolean r3) throws MolFormatException {
        // Root atoms 1 and 3 are R1 and R2. With r3, the second definition is R3 instead of R2,
        // which leaves R2 undefined and R3 unreferenced.
        String root = ctab(0, "R# 0 0;C 1 0;R# 2 0", "1 2 1;2 3 1", "RGP 1 1", "RGP 3 2");
        return rgfile(root, rgp(1, PLAIN), rgp(r3 ? 3 : 2, PLAIN));
    }

    @Test
    public void rgroupReferenceError() throws Exception {
        // the R2 atom, and R3's two member atoms once a pass
        assertResult(7, 0, "2 R-groups have reference errors", new RgroupReferenceErrorChecker().check(r1r2(true)));
        assertNull(new RgroupReferenceErrorChecker().check(r1r2(false)));
    }

    @Test
    public void rgroupReferenceErrorOptions() throws Exception {
        // With only missingRgroup on, just the undefined R2 atom is reported. With an empty map,
        // neither error is reported for the same molecule.
        assertResult(1, 0, "R-group has reference error",
                new RgroupReferenceErrorChecker(Map.of("missingRgroup", "true")).check(r1r2(true)));
        assertNull(new RgroupReferenceErrorChecker(Map.of()).check(r1r2(true)));
        assertResult(2, 0, "2 R-groups have reference errors",
                new RgroupReferenceErrorChecker(Map.of("circularReference", "true")).check(circularPastDeadEnd()));
    }

    @Test
    public void ringStrainError() throws Exception {
        StructureChecker checker = new RingStrainErrorChecker();
        // The triple bond in a five-membered ring and the trans double bond in a seven-membered
        // ring each give one bond. The allene in a six-membered ring gives two. Plain cyclohexene
        // passes.
        assertResult(0, 1, "invalid small ring bond found", checker.check(smiles("C1CC#CC1")));
        assertResult(0, 1, "invalid small ring bond found", checker.check(smiles("C1CC/C=C/CC1")));
        assertResult(0, 2, "2 invalid small ring bonds found", checker.check(smiles("C1CCC=C=C1")));
        assertNull(checker.check(smiles("C1CCC=CC1")));
    }

    @Test
    public void ringStrainErrorTripleBondOff() throws Exception {
        // Setting the other two options while leaving tripleBond out stops the cyclopentyne from
        // being reported.
        assertNull(new RingStrainErrorChecker(Map.of("transDoubleBond", "true", "cumulatedDoubleBond", "true"))
                .check(smiles("C1CC#CC1")));
    }

    @Test
    public void substructure() throws Exception {
        SubstructureChecker checker = new SubstructureChecker("[N+](=O)[O-]");
        // A plain SMARTS finds the nitro group once, as three atoms. The type is
        // SUBSTRUCTURE_NOFIX, whereas the reaction SMARTS case below gets SUBSTRUCTURE, the type
        // TransformFixer is declared for.
        SubstructureCheckerResult r = (SubstructureCheckerResult) checker.check(smiles("C[N+](=O)[O-]"));
        assertResult(3, 0, "substructure found", r);
        assertEquals(1, r.getHitList().size());
        assertEquals(StructureCheckerErrorType.SUBSTRUCTURE_NOFIX, r.getErrorType());
        assertNull(checker.check(smiles("CCO")));
    }

    @Test
    public void substructureReactionSmarts() throws Exception {
        String smarts = "[N:1](=[O:2])=[O:3]>>[N+:1](=[O:2])[O-:3]";
        SubstructureCheckerResult r = (SubstructureCheckerResult)
                new SubstructureChecker(Map.of("reactionSmarts", smarts)).check(smiles("CN(=O)=O"));
        assertResult(3, 0, "substructure found", r);
        assertEquals(StructureCheckerErrorType.SUBSTRUCTURE, r.getErrorType());
        assertEquals(smarts, r.getReactionSmarts());
        // An unreadable SMARTS throws from the string constructor, but it only marks a checker
        // built from a map as invalid.
        assertThrows(MolFormatException.class, () -> new SubstructureChecker("[N+"));
        assertFalse(new SubstructureChecker(Map.of("reactionSmarts", "[N+")).isValid());
    }

    @Test
    public void unbalancedReaction() throws Exception {
        StructureChecker checker = new UnbalancedReactionChecker();
        // Ethanol to ethene without water is unbalanced and is reported with no atoms or bonds.
        // Adding O balances it, and a molecule that is not a reaction passes.
        assertResult(0, 0, "unbalanced reaction found", checker.check(smiles("CCO>>C=C")));
        assertNull(checker.check(smiles("CCO>>C=C.O")));
        assertNull(checker.check(smiles("CCO")));
    }

    @Test
    public void unusedRgroup() throws Exception {
        RgMolecule mol = rgfile(ROOT_R1, rgp(1, PLAIN), rgp(2, ctab(0, "N 0 0;C 1 0", "1 2 1", "APO 1 1")));
        StructureCheckerResult r = new UnusedRGroupChecker().check(mol);
        // R2's member atoms, once a pass
        assertResult(6, 0, "unused R-group definintion error", r);
        Molecule member = mol.getRgroupMember(1, 0);
        // As a set, the reported atoms are the first three atoms of R2's member, so the six
        // entries are these three atoms listed twice.
        assertEquals(new HashSet<MolAtom>(Arrays.asList(member.getAtom(0), member.getAtom(1), member.getAtom(2))),
                new HashSet<MolAtom>(r.getAtoms()));
        assertNull(new UnusedRGroupChecker().check(rgfile(ROOT_R1, rgp(1, HOLDS_R2), rgp(2, PLAIN))));
    }

    @Test
    public void valenceError() throws Exception {
        StructureChecker checker = new ValenceErrorChecker();
        // Neutral pentavalent nitrogen and the nitro group drawn with two N=O bonds are both
        // errors. The charged quaternary ammonium passes.
        assertResult(1, 0, "valence error found", checker.check(smiles("C[N](C)(C)C")));
        assertResult(1, 0, "valence error found", checker.check(smiles("CN(=O)=O")));
        assertNull(checker.check(smiles("C[N+](C)(C)C")));
    }

    @Test
    public void valenceErrorTraditionalNitrogen() throws Exception {
        assertNull(new ValenceErrorChecker(Map.of("allowTraditionalNitrogen", "true")).check(smiles("CN(=O)=O")));
    }

    @Test
    public void wedgeError() throws Exception {
        // up wedge rooted at the CH2
        assertResult(0, 1, "invalid wedge found",
                new WedgeErrorChecker().check(mol(0, "C 0 0;C 1 0;C 2 0", "2 1 1 1;2 3 1")));
        assertNull(new WedgeErrorChecker().check(cfclbroh(0, 1)));
    }

    @Test
    public void wedgeError3D() throws Exception {
        // F has z 0.5, so the coordinates are 3D, and the up wedge on C-F is reported as invalid.
        Molecule mol = mol(0, "C 0 0 0;F 0 1 0.5;Cl -1 0 0;Br 0 -1 0;O 1 0 0", CFCLBROH_BONDS.replace("S", "1"));
        assertResult(0, 1, "invalid wedge found", new WedgeErrorChecker().check(mol));
    }

    @Test
    public void wigglyBond() throws Exception {
        assertResult(0, 1, "wiggly bond on tetrahedral stereo center found",
                new WigglyBondChecker().check(cfclbroh(0, 4)));
        // wiggly O-CH3
        Molecule methyl = mol(0, CFCLBROH + ";C 2 0", CFCLBROH_BONDS.replace("S", "0") + ";6 5 1 4");
        // Bond 6-5 is wiggly and every other stereo code is cleared. It lies on the methyl carbon,
        // not on a stereocentre, so no error is found.
        assertNull(new WigglyBondChecker().check(methyl));
    }
}
