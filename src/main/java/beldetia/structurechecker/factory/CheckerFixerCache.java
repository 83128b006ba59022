package beldetia.structurechecker.factory;

import beldetia.fixers.StructureFixer;
import beldetia.structurechecker.StructureCheckerLogger;
import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.FixerClassDescriptor;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The checker and fixer descriptors shared by all factories, by id. A descriptor added later
 * replaces one with the same id.
 */
final class CheckerFixerCache {

    private static final CheckerFixerCache INSTANCE = new CheckerFixerCache();

    private final Map<String, CheckerClassDescriptor> checkers = new HashMap<String, CheckerClassDescriptor>();

    private final Map<String, FixerClassDescriptor> fixers = new HashMap<String, FixerClassDescriptor>();

    private CheckerFixerCache() {
    }

    static CheckerFixerCache getInstance() {
        return INSTANCE;
    }

    void addChecker(final CheckerClassDescriptor descriptor) {
        checkers.put(descriptor.getID(), descriptor);
    }

    void addCheckers(final List<CheckerClassDescriptor> descriptors) {
        for (CheckerClassDescriptor descriptor : descriptors) {
            addChecker(descriptor);
        }
    }

    void addFixer(final FixerClassDescriptor descriptor) {
        fixers.put(descriptor.getID(), descriptor);
    }

    void addFixers(final List<FixerClassDescriptor> descriptors) {
        for (FixerClassDescriptor descriptor : descriptors) {
            addFixer(descriptor);
        }
    }

    boolean hasCheckers() {
        return !checkers.isEmpty();
    }

    /**
     * @return the checker class of the id, or null when the id is unknown or its class can not be loaded
     */
    Class<?> getCheckerClass(final String id) {
        final CheckerClassDescriptor descriptor = checkers.get(id);
        return descriptor == null ? null : loadClass(descriptor);
    }

    /**
     * A checker found by class name outside the cache gets an empty descriptor.
     */
    CheckerClassDescriptor getCheckerDescriptor(final String id) {
        final CheckerClassDescriptor descriptor = checkers.get(id);
        return descriptor == null ? new CheckerClassDescriptor(id, null, null, null) : descriptor;
    }

    /**
     * @return the fixer class of the id, or null when the id is unknown or its class can not be loaded
     */
    @SuppressWarnings("unchecked")
    Class<StructureFixer> getFixerClass(final String id) {
        final FixerClassDescriptor descriptor = fixers.get(id);
        return descriptor == null ? null : (Class<StructureFixer>) loadClass(descriptor);
    }

    FixerClassDescriptor getFixerDescriptor(final String id) {
        return fixers.get(id);
    }

    /**
     * Loads the class by its name, from the descriptor's jar when it names one.
     */
    private static Class<?> loadClass(final ClassDescriptor descriptor) {
        try {
            if (descriptor.getJar() == null || descriptor.getJar().isEmpty()) {
                return Class.forName(descriptor.getClassName());
            }
            final URL jar = new File(descriptor.getJar()).toURI().toURL();
            return Class.forName(descriptor.getClassName(), true,
                    new URLClassLoader(new URL[] {jar}, CheckerFixerCache.class.getClassLoader()));
        } catch (ClassNotFoundException | MalformedURLException e) {
            StructureCheckerLogger.getLogger().log(Level.WARNING, "Can not load class " + descriptor, e);
            return null;
        }
    }
}
