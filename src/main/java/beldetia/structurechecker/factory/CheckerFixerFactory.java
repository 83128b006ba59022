package beldetia.structurechecker.factory;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.fixers.StructureFixer;
import beldetia.structurechecker.StructureCheckerLogger;
import beldetia.util.DotfileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * Software developers can use this class to produce {@link StructureChecker} and
 * {@link StructureFixer} instances. In case the JVM has an outer user defined repository.
 */
public final class CheckerFixerFactory {

    public static final String DEFAULT = "default";

    /**
     * Hash sets, so getAvailableCheckers and getAvailableFixers return their lists in no fixed
     * order.
     */
    private final Set<String> checkerIdentifiers = new HashSet<String>();

    private final Set<String> fixerIdentifiers = new HashSet<String>();

    private static final String CHECKER_PACKAGE_PREFIX = "beldetia.checkers.";

    public static final String USER_DEFINED_CHECKERCONFIG_XML = "externalcheckersfixers.xml";

    public static final String DEFAULT_CONFIGURATION_PATH = "/beldetia/structurechecker/factory/resource/defaultconfiguration.xml";

    /**
     * Keys have the form "<id>.name", "<id>.description", "<id>.icon" and so on. If several
     * sources set the same key, the last one added wins.
     */
    private final Properties overrideProperties = new Properties();

    /**
     * Checker and Fixer Factory class.
     */
    protected CheckerFixerFactory() {
    }

    /**
     * Returns a Checker and Fixer Factory instance including all built in and user defined checkers and fixers.
     * @return checker fixer factory
     */
    public static CheckerFixerFactory getInstance() {
        // Each call builds a new factory. Built-in configuration is added before user
        // configuration, so user properties override built-in ones on equal keys.
        final Builder builder = new Builder();
        //read built in configuration
        builder.add(CheckerFixerFactory.class.getResourceAsStream(DEFAULT_CONFIGURATION_PATH));
        //read user defined configuration
        try {
            // If the user file fails to open, the failure is logged and the factory still holds
            // the built-in checkers and fixers.
            builder.add(DotfileUtil.open(USER_DEFINED_CHECKERCONFIG_XML));
        } catch (IOException e) {
            StructureCheckerLogger.getLogger().log(Level.SEVERE, "Can not load user defined checkers and fixers.", e);
        }
        return builder.build();
    }

    /**
     * Returns all registered {@link StructureChecker} instances with default configuration.
     * @return list of checkers
     */
    public List<StructureChecker> getAvailableCheckers() {
        final List<StructureChecker> checkers = new ArrayList<StructureChecker>();
        for (String id : checkerIdentifiers) {
            // An empty map selects the no-argument constructor. Checkers that report themselves
            // unavailable are left out.
            final StructureChecker checker = createChecker(id, Collections.<String, String>emptyMap());
            if (checker.isAvailable()) {
                checkers.add(checker);
            }
        }
        return checkers;
    }

    /**
     * Returns all registered {@link StructureFixer} instances.
     * @return List of all fixers registered in structure checker.
     */
    public List<StructureFixer> getAvailableFixers() {
        final List<StructureFixer> fixers = new ArrayList<StructureFixer>();
        for (String id : fixerIdentifiers) {
            // createFixer may return null, so this list can hold null entries.
            fixers.add(createFixer(id));
        }
        return fixers;
    }

    /**
     * Creates a {@link StructureChecker} instance by its class name.
     * In case a class name match is found, it's parameters also passes to the constructor (can be zero or one
     * Map&lt;String, String&gt; parameter)
     *
     * @param checkerId name of the checker class
     * @param params    non default checker parameters
     * @return Checker instance or an {@link InvalidChecker} in case no valid checker found
     */
    public StructureChecker createChecker(final String checkerId, final Map<String, String> params) {
        Class<?> checkerClass = null;
        final CheckerFixerCache cache = CheckerFixerCache.getInstance();
        try {
            // Once the cache holds any checker, only the cache is consulted. Otherwise the id is
            // taken as a class name under "beldetia.checkers.", so "Valence" becomes
            // "beldetia.checkers.Valence".
            checkerClass = cache.hasCheckers() ?
                    cache.getCheckerClass(checkerId) : Class.forName(CHECKER_PACKAGE_PREFIX + checkerId);
        } catch (ClassNotFoundException e) {
            checkerClass = null;
        }
        if (checkerClass == null) {
            StructureCheckerLogger.getLogger().log(Level.WARNING, "Checker defined by "
                    + "\"" + checkerId + "\"" + " does not exist!");
            return new InvalidChecker("Checker defined by " + "\"" + checkerId + "\"" + " does not exist!");
        }

        // Only public constructors are tried, in the order reflection returns them, and the first
        // one that succeeds is used. A one-argument constructor of the wrong type throws
        // IllegalArgumentException and is skipped.
        for (final Constructor<?> constructor : checkerClass.getConstructors()) {
            StructureChecker checker = null;

            if (params.isEmpty() && constructor.getParameterTypes().length == 0) {
                try {
                    // A null argument array is accepted by newInstance for a constructor with no
                    // parameters.
                    checker = (StructureChecker) constructor.newInstance((Object[]) null);
                } catch (IllegalArgumentException e) {
                    checker = null;
                } catch (InstantiationException e) {
                    checker = null;
                } catch (IllegalAccessException e) {
                    checker = null;
                } catch (InvocationTargetException e) {
                    checker = null;
                }
            } else if (!params.isEmpty() && constructor.getParameterTypes().length == 1) {
                try {
                    checker = (StructureChecker) constructor.newInstance(params);
                } catch (IllegalArgumentException e) {
                    checker = null;
                } catch (InstantiationException e) {
                    checker = null;
                } catch (IllegalAccessException e) {
                    checker = null;
                } catch (InvocationTargetException e) {
                    checker = null;
                }
            }

            if (checker != null) {
                // A non-empty editor class name from the cached descriptor replaces the checker's
                // own.
                if ((cache.getCheckerDescriptor(checkerId).getEditorClassName() != null)
                    && (!cache.getCheckerDescriptor(checkerId).getEditorClassName().isEmpty())) {
                    checker.getDescriptor().setEditorClassName(cache.getCheckerDescriptor(checkerId).getEditorClassName());
                }
                //Setting override properties if any
                if (overrideProperties.containsKey(checkerId + ".name")) {
                    checker.getDescriptor().setName(overrideProperties.getProperty(checkerId + ".name"));
                }
                if (overrideProperties.containsKey(checkerId + ".localMenuName")) {
                    checker.getDescriptor().setLocalMenuName(overrideProperties.getProperty(checkerId + ".localMenuName"));
                }
                if (overrideProperties.containsKey(checkerId + ".help")) {
                    checker.getDescriptor().setHelpText(overrideProperties.getProperty(checkerId + ".help"));
                }
                if (overrideProperties.containsKey(checkerId + ".noErrorMessage")) {
                    checker.getDescriptor().setNoErrorMessage(overrideProperties.getProperty(checkerId + ".noErrorMessage"));
                }
                if (overrideProperties.containsKey(checkerId + ".oneErrorMessage")) {
                    checker.getDescriptor().setOneErrorMessage(overrideProperties.getProperty(checkerId + ".oneErrorMessage"));
                }
                if (overrideProperties.containsKey(checkerId + ".moreErrorMessage")) {
                    checker.getDescriptor().setMoreErrorMessage(overrideProperties.getProperty(checkerId + ".moreErrorMessage"));
                }
                if (overrideProperties.containsKey(checkerId + ".description")) {
                    checker.getDescriptor().setDescription(overrideProperties.getProperty(checkerId + ".description"));
                }
                if (overrideProperties.containsKey(checkerId + ".icon")) {
                    String iconPath = overrideProperties.getProperty(checkerId + ".icon");
                    // The icon is set only when the path is non-empty and resolves as a resource
                    // of this class. Otherwise the checker keeps its own icon.
                    if (!"".equals(iconPath)) {
                        URL imgURL = getClass().getResource(iconPath);
                        if (imgURL != null) {
                            checker.getDescriptor().setIconPath(iconPath);
                        }
                    }
                }
                return checker;
            }
        }

        // Reached when no public constructor matches the parameter count, or when every matching
        // constructor failed.
        StructureCheckerLogger.getLogger().log(Level.WARNING, "Checker defined by "
                + "\"" + checkerId + "\"" + " can not have parameters!");
        return new InvalidChecker("Checker defined by " + "\"" + checkerId + "\"" + " can not have parameters!");
    }

    /**
     * Creates a {@link StructureFixer} instance by its class name.
     *
     * @param fixerId name of the fixer class
     * @return Fixer instance or null in case no valid fixer found
     */
    public StructureFixer createFixer(final String fixerId) {
        // Fixers are looked up only in the cache, never by class name. An unknown id gives null.
        final Class<StructureFixer> fixerClass = CheckerFixerCache.getInstance().getFixerClass(fixerId);
        if (fixerClass == null) {
            return null;
        }

        for (final Constructor<?> constructor : fixerClass.getConstructors()) {
            // Only public no-argument constructors are used. Fixers take overrides just for name
            // and description.
            if (constructor.getParameterTypes().length == 0) {
                StructureFixer fixer = null;
                try {
                    fixer = (StructureFixer) constructor.newInstance((Object[]) null);
                } catch (IllegalArgumentException e) {
                    fixer = null;
                } catch (InstantiationException e) {
                    fixer = null;
                } catch (IllegalAccessException e) {
                    fixer = null;
                } catch (InvocationTargetException e) {
                    fixer = null;
                }
                if (fixer != null) {
                    //Setting override properties if any
                    if (overrideProperties.containsKey(fixerId + ".name")) {
                        fixer.getDescriptor().setName(overrideProperties.getProperty(fixerId + ".name"));
                    }
                    if (overrideProperties.containsKey(fixerId + ".description")) {
                        fixer.getDescriptor().setDescription(overrideProperties.getProperty(fixerId + ".description"));
                    }
                    return fixer;
                }
            }
        }

        return null;
    }

    /**
     * Write current checker configuration to a XML file.
     *
     * @param outputstream output stream
     */
    public void writeConfiguration(final OutputStream outputstream) {
        // Writes the cached descriptors for this factory's ids. Override properties are not
        // written.
        final Writer writer = new XMLWriter();
        final List<CheckerClassDescriptor> checkers = new ArrayList<CheckerClassDescriptor>();
        for (String checker : checkerIdentifiers) {
            checkers.add(CheckerFixerCache.getInstance().getCheckerDescriptor(checker));
        }
        final List<FixerClassDescriptor> fixers = new ArrayList<FixerClassDescriptor>();
        for (String fixer : fixerIdentifiers) {
            fixers.add(CheckerFixerCache.getInstance().getFixerDescriptor(fixer));
        }
        writer.write(checkers, fixers, outputstream);
    }

    private void addCheckerIdentifiers(final Set<String> identifiers) {
        checkerIdentifiers.addAll(identifiers);
    }

    private void addFixerIdentifiers(final Set<String> identifiers) {
        fixerIdentifiers.addAll(identifiers);
    }

    private void addOverrideProperties(final Map<Object, Object> properties) {
        // Entries with existing keys are replaced, so the order of calls decides which value
        // remains.
        overrideProperties.putAll(properties);
    }

    /**
     * Collects checker and fixer configuration and builds a {@link CheckerFixerFactory} from it.
     */
    public static class Builder {
        /**
         * Property sets are applied at build time in the order they were added. Descriptors, by
         * contrast, go into the shared CheckerFixerCache as soon as they are added, which also
         * affects other factories.
         */
        private final List<Properties> propertiesList = new ArrayList<Properties>();
        private final Set<String> checkerIds = new HashSet<String>();
        private final Set<String> fixerIds = new HashSet<String>();

        /**
         * Add a URL to the factory configuration.
         * @param url configuration url
         * @throws IOException if a URL connection can not be established
         */
        public void add(final URL url) throws IOException {
            add(url.openStream());
        }

        /**
         * Add an input stream resource containing the factory configuration.
         * @param inputStream inputstream of configuration XML
         */
        public void add(final InputStream inputStream) {
            read(inputStream);
        }

        /**
         * Add property objects to configure checker and fixer metadata.
         * @param properties properties
         */
        public void add(final Properties properties) {
            propertiesList.add(properties);
        }

        /*
         * Reads the checker and fixer descriptors and properties out of the input and registers them.
         * @param inputstream the input source file
         */
        private void read(final InputStream inputstream) {
            final Reader reader = new XMLReader();
            final List<CheckerClassDescriptor> checkers = new ArrayList<CheckerClassDescriptor>();
            final List<FixerClassDescriptor> fixers = new ArrayList<FixerClassDescriptor>();
            final Properties properties = new Properties();
            reader.read(inputstream, checkers, fixers, properties);
            // An empty properties set is not stored, so it cannot override anything.
            if (!properties.isEmpty()) {
                add(properties);
            }
            for (CheckerClassDescriptor descriptor : checkers) {
                checkerIds.add(descriptor.getID());
            }
            for (FixerClassDescriptor descriptor : fixers) {
                fixerIds.add(descriptor.getID());
            }
            //add even if they are already there
            CheckerFixerCache.getInstance().addCheckers(checkers);
            CheckerFixerCache.getInstance().addFixers(fixers);
        }

        /**
         * Add an Checker descriptor to the factory configuration.
         * @param descriptor checker descriptor
         */
        public void add(final CheckerClassDescriptor descriptor) {
            // Registers the id for this builder and puts the descriptor in the shared cache right
            // away.
            checkerIds.add(descriptor.getID());
            CheckerFixerCache.getInstance().addChecker(descriptor);
        }

        /**
         * Add an Fixer descriptor to the factory configuration.
         * @param descriptor fixer descriptor
         */
        public void add(final FixerClassDescriptor descriptor) {
            fixerIds.add(descriptor.getID());
            CheckerFixerCache.getInstance().addFixer(descriptor);
        }

        /**
         * build factory with added configuration metadata.
         * @return checker and fixer factory
         */
        public CheckerFixerFactory build() {
            // The ids and properties are copied into the new factory. Adding to this builder later
            // does not change a factory that was already built.
            final CheckerFixerFactory factory = new CheckerFixerFactory();
            factory.addCheckerIdentifiers(checkerIds);
            factory.addFixerIdentifiers(fixerIds);
            for (Properties properties : propertiesList) {
                factory.addOverrideProperties(properties);
            }
            return factory;
        }
    }

    /**
     * Base class for class descriptions.
     */
    public abstract static class ClassDescriptor {
        protected String id;
        protected String className;
        protected String jar;

        protected ClassDescriptor(final String id, final String className, final String jar) {
            this.id = id;
            this.className = className;
            this.jar = jar;
        }

        /*
         * Sets the ID of the class, for example: Valence
         * @param id the ID of the checker class
         */
        public void setID(final String id) {
            this.id = id;
        }

        /*
         * Returns the ID which is used to identify the class.
         * @return the string representation of the class
         */
        public String getID() {
            return id;
        }

        /*
         * Returns the name of the class.
         * @return the name of the class
         */
        public String getClassName() {
            return className;
        }

        /*
         * Returns the jar file where the class can be located.
         * @return the jar file where the checker class is located
         */
        public String getJar() {
            return jar;
        }

        /*
         * Sets the name of the class, for example: beldetia.checkers.checker.Valence
         * @param className the string representation of the class with package hierarchy
         */
        public void setClassName(final String className) {
            this.className = className;
        }

        /*
         * Sets the path of the jar file.
         * @param path the path of the jar file
         */
        public void setJar(final String path) {
            this.jar = path;
        }

        @Override
        public String toString() {
            return String.format("[ID: %s, Jar: %s, ClassName: %s]", getID(), getJar(), getClassName());
        }
    }

    /**
     * Contains property descriptions of a @{StructureChecker} instance.
     */
    public static class CheckerClassDescriptor extends ClassDescriptor {
        private String editorClassName;

        /**
         * Instantiates a new instance of the descriptor.
         */
        public CheckerClassDescriptor() {
            // All fields start as null and are set through the setters.
            super(null, null, null);
        }

        /*
         * Instantiates a new instance of a checker descriptor.
         * @param id the checker ID
         * @param className the full name of the checker class
         * @param jar the jar file where the checker class is located
         * @param editorClassName the name of the class editor
         */
        public CheckerClassDescriptor(final String id, final String className, final String jar,
                                      final String editorClassName) {
            super(id, className, jar);
            this.editorClassName = editorClassName;
        }

        /*
         * Returns the name of the class editor.
         * @return the name of the class editor
         */
        public String getEditorClassName() {
            return editorClassName;
        }

        /*
         * Sets the name of the editor class, for example: beldetia.checkers.checker.ValenceEditor
         * @param editorClassName the string representation of the class editor
         */
        public void setEditorClassName(final String editorClassName) {
            this.editorClassName = editorClassName;
        }
    }

    /**
     * Contains property descriptions of a @{StructureFixer} instance.
     */
    public static class FixerClassDescriptor extends ClassDescriptor {

        /**
         * Instantiates a new instance of a fixer descriptor.
         */
        public FixerClassDescriptor() {
            // All fields start as null until the setters fill them.
            super(null, null, null);
        }

        /*
         * Instantiates a new instance of a fixer descriptor.
         * @param id the fixer ID
         * @param className the full name of the fixer class
         * @param jar the jar file where the fixer class is located
         */
        public FixerClassDescriptor(final String id, final String className, final String jar) {
            super(id, className, jar);
        }
    }
}
