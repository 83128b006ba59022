/*
 * Tests the checker and fixer factory built three ways: from its bundled configuration, with a
 * user configuration file under user.home, and from configuration XML that it writes itself. The
 * first test points user.home at a temporary folder, so getInstance first finds no user file.
 * After the test writes one, a second getInstance call picks up an extra checker id and a changed
 * display name. The second test builds a factory, writes its configuration, rebuilds a factory
 * from those bytes alone, and requires both writings to hold the same lines.
 */
package beldetia.structurechecker.factory;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.checkers.EmptyStructureChecker;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.ValenceErrorChecker;
import beldetia.fixers.ValenceFixer;
import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.FixerClassDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The factory, with and without a user file, and its written configuration read back. Ids added here are new ones, as the descriptor cache is shared.
 */
public class CheckerFixerFactoryTest {

    /**
     * JUnit creates a fresh empty folder for each test and deletes it afterwards, so no user
     * configuration is left over.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Counts distinct classes rather than entries, so several ids sharing one class count once.
     */
    private static Set<Class<?>> classes(List<?> objects) {
        Set<Class<?>> classes = new HashSet<Class<?>>();
        for (Object object : objects) {
            classes.add(object.getClass());
        }
        return classes;
    }

    @Test
    public void getInstanceWithAndWithoutUserFile() throws Exception {
        String userHome = System.getProperty("user.home");
        // getInstance looks for the user file under this property, so the change must come before
        // the first call.
        System.setProperty("user.home", home.getRoot().getPath());
        try {
            CheckerFixerFactory factory = CheckerFixerFactory.getInstance();
            assertEquals(16, classes(factory.getAvailableCheckers()).size());
            assertEquals(6, classes(factory.getAvailableFixers()).size());
            // Map keys are applied as properties of the new checker; here the key sets the
            // traditional-nitrogen option.
            assertTrue(((ValenceErrorChecker) factory.createChecker("ValenceErrorChecker",
                    Collections.singletonMap("allowTraditionalNitrogen", "true"))).isAllowTraditionalNitrogen());
            assertTrue(factory.createFixer("ValenceFixer") instanceof ValenceFixer);
            // An unknown checker id yields an InvalidChecker placeholder, whereas an unknown fixer
            // id below yields null.
            assertTrue(factory.createChecker("NoSuch", Collections.<String, String>emptyMap()) instanceof InvalidChecker);
            assertNull(factory.createFixer("NoSuch"));

            // The user file must sit in a .beldetia folder directly under user.home, under the
            // name the factory declares.
            File file = new File(home.newFolder(".beldetia"), CheckerFixerFactory.USER_DEFINED_CHECKERCONFIG_XML);
            // The user file adds a new id for an existing class and sets a name property keyed by
            // that class's simple name.
            Files.writeString(file.toPath(), "<configuration><checker id=\"UserValence\""
                    + " class=\"beldetia.checkers.ValenceErrorChecker\"/><property key=\"ValenceErrorChecker.name\""
                    + " value=\"My valence\"/></configuration>");
            factory = CheckerFixerFactory.getInstance();
            // The list itself is counted here, not its classes: the new id reuses
            // ValenceErrorChecker's class, so a class count would not change.
            assertEquals(17, factory.getAvailableCheckers().size());
            // The name property changes the checker created under the bundled id, not only the new
            // one.
            assertEquals("My valence", factory.createChecker("ValenceErrorChecker",
                    Collections.<String, String>emptyMap()).getName());
            assertTrue(factory.createChecker("UserValence",
                    Collections.<String, String>emptyMap()) instanceof ValenceErrorChecker);
        } finally {
            // Restored in finally, so later tests and a failing assertion still leave the real
            // home in place.
            System.setProperty("user.home", userHome);
        }
    }

    private static String write(CheckerFixerFactory factory) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The written configuration is decoded as UTF-8 to match the bytes fed back in below.
        factory.writeConfiguration(output);
        return output.toString(UTF_8);
    }

    @Test
    public void writtenConfigurationReadBack() throws Exception {
        CheckerFixerFactory.Builder builder = new CheckerFixerFactory.Builder();
        // The bundled defaults go in first; the two descriptors added after them use ids not
        // defined elsewhere.
        builder.add(CheckerFixerFactory.class.getResource(CheckerFixerFactory.DEFAULT_CONFIGURATION_PATH));
        builder.add(new CheckerClassDescriptor("WrittenEmpty", EmptyStructureChecker.class.getName(), null, "x.Editor"));
        builder.add(new FixerClassDescriptor("WrittenValence", ValenceFixer.class.getName(), null));
        String written = write(builder.build());
        builder = new CheckerFixerFactory.Builder();
        // The second factory is built only from the written text, so anything the writer leaves
        // out is lost here.
        builder.add(new ByteArrayInputStream(written.getBytes(UTF_8)));
        CheckerFixerFactory factory = builder.build();
        // Lines are compared as sorted sets, which ignores element order; \R splits on any line
        // break.
        assertEquals(new TreeSet<String>(Arrays.asList(written.split("\\R"))),
                new TreeSet<String>(Arrays.asList(write(factory).split("\\R"))));
        // As with the user file, one added checker over the bundled ones makes 17. WrittenValence
        // likewise adds a seventh fixer entry, although it reuses ValenceFixer's class.
        assertEquals(17, factory.getAvailableCheckers().size());
        assertEquals(7, factory.getAvailableFixers().size());
        assertTrue(factory.createChecker("WrittenEmpty",
                Collections.<String, String>emptyMap()) instanceof EmptyStructureChecker);
    }
}
