/*
 * Tests that read checker lists from an action string and from checker XML, using a factory built
 * only from the default configuration resource. Each input mixes valid entries, whose options, fix
 * mode and fixer class are checked, with malformed ones. The malformed entries must come back in
 * place as InvalidChecker entries that carry an error message, rather than being dropped or
 * throwing.
 */
package beldetia.checkers.runner.configuration.reader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.checkers.EmptyStructureChecker;
import beldetia.checkers.FixMode;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.RingStrainErrorChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.SubstructureChecker;
import beldetia.checkers.ValenceErrorChecker;
import beldetia.fixers.TransformFixer;
import beldetia.fixers.ValenceFixer;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/**
 * The action string and checker XML configurations, on the built-in checkers and
 * fixers; the user's home folder is not read.
 */
public class ConfigurationReadersTest {

    private static final String NITRO = "[N:1](=[O:2])=[O:3]>>[N+:1](=[O:2])[O-:3]";
    private static final String UNREADABLE = "Substructure checker error. Could not read structure string: [N";

    private static CheckerFixerFactory factory() {
        CheckerFixerFactory.Builder builder = new CheckerFixerFactory.Builder();
        // The factory reads only the default configuration found on the classpath relative to
        // CheckerFixerFactory.
        builder.add(CheckerFixerFactory.class.getResourceAsStream(CheckerFixerFactory.DEFAULT_CONFIGURATION_PATH));
        return builder.build();
    }

    private static List<StructureChecker> read(String actionString) {
        CheckerFixerFactory factory = factory();
        return new ActionStringBasedConfigurationReader(actionString, factory, factory).getCheckerList();
    }

    private static void assertValenceFixed(StructureChecker checker) {
        assertTrue(((ValenceErrorChecker) checker).isAllowTraditionalNitrogen());
        assertEquals(FixMode.FIX, checker.getDescriptor().getFixMode());
        assertEquals(ValenceFixer.class.getName(), checker.getDescriptor().getFixerClassName());
    }

    @Test
    public void actionString() {
        // Entries are separated by '..', options follow ':' as name=value, and '->' names a fixer
        // for the checker before it.
        List<StructureChecker> list = read("valence:allowTraditionalNitrogen=true->fixvalence..empty"
                + "..ringstrainerror:tripleBond=true..substructure:[N+](=O)[O-]..substructure:name='Nitro':reactionsmarts="
                + NITRO + "..nosuch..valence->nosuchfixer..substructure:reactionsmarts=[N..valence:allowTraditionalNitrogen"
                + "..substructure:[N..substructure:name='x'");
        // Eleven entries go in and eleven come out: the five valid ones first, then the six
        // invalid ones in input order, so none is dropped.
        assertEquals(11, list.size());
        assertValenceFixed(list.get(0));
        assertTrue(list.get(1) instanceof EmptyStructureChecker);
        RingStrainErrorChecker ring = (RingStrainErrorChecker) list.get(2);
        assertTrue(ring.isTripleBond());
        // Only the option that is given gets set, so transDoubleBond stays false.
        assertFalse(ring.isTransDoubleBond());
        SubstructureChecker plain = (SubstructureChecker) list.get(3);
        assertEquals("[N+](=O)[O-]", plain.getReactionSmarts());
        // A bare SMARTS after the colon is stored as the reaction SMARTS but keeps the no-fix
        // error type.
        assertEquals(StructureCheckerErrorType.SUBSTRUCTURE_NOFIX, plain.getErrorType());
        SubstructureChecker nitro = (SubstructureChecker) list.get(4);
        assertEquals("Nitro", nitro.getName());
        assertEquals(NITRO, nitro.getReactionSmarts());
        // The lower-case reactionsmarts option alone gives FIX mode with TransformFixer, with no
        // '->' in the entry.
        assertEquals(FixMode.FIX, nitro.getDescriptor().getFixMode());
        assertEquals(TransformFixer.class.getName(), nitro.getDescriptor().getFixerClassName());
        // unknown identifier, unknown fixer, unreadable reaction SMARTS, a parameter without '=',
        // an unreadable SMARTS without '=', a name without a SMARTS
        String[] messages = {"Invalid checker identifier found: nosuch",
            "Invalid fixer identifier found: nosuchfixer", UNREADABLE,
            "Invalid checker parameter found: allowTraditionalNitrogen", UNREADABLE,
            "Substructure checker error. Could not read structure string: name='x'"};
        for (int i = 0; i < messages.length; i++) {
            assertTrue(list.get(5 + i) instanceof InvalidChecker);
            // An invalid entry carries its error message as its description.
            assertEquals(messages[i], list.get(5 + i).getDescription());
        }
        // An empty action string gives an empty list, not a single invalid entry.
        assertTrue(read("").isEmpty());
    }

    @Test
    public void checkerXml() throws Exception {
        // Elements are named after the checker class and options are given as attributes. fixMode
        // is resolved to a FixMode constant.
        String xml = "<checkers><ValenceErrorChecker allowTraditionalNitrogen=\"true\" fixMode=\"fix\""
                + " fixerClassName=\"beldetia.fixers.ValenceFixer\"/><NoSuch/><ValenceErrorChecker fixMode=\"always\"/></checkers>";
        List<StructureChecker> list = new ArrayList<StructureChecker>();
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)),
                new XMLBasedConfigurationReaderSAXHandler(list, factory()));
        assertEquals(3, list.size());
        assertValenceFixed(list.get(0));
        assertTrue(list.get(1) instanceof InvalidChecker);
        // An unknown element becomes an invalid checker instead of ending the parse, so the
        // element after it is still read.
        assertEquals("Checker defined by \"NoSuch\" does not exist!", list.get(1).getDescription());
        assertTrue(list.get(2) instanceof InvalidChecker);
        // The value is upper-cased before the enum lookup, so always becomes ALWAYS. That is not a
        // constant, and the lookup's message becomes the description.
        assertEquals("No enum constant beldetia.checkers.FixMode.ALWAYS", list.get(2).getDescription());
    }
}
