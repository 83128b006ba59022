package beldetia.structurechecker;

import java.util.logging.Logger;

/**
 * The shared logger of the structure checker.
 */
public final class StructureCheckerLogger {

    private static final Logger LOGGER = Logger.getLogger("beldetia.structurechecker");

    private StructureCheckerLogger() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
