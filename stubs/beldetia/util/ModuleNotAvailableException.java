/*
 * Stand-in for the outside chemistry toolkit's exception for a missing module.
 */
package beldetia.util;

/**
 * Thrown when a module of the toolkit cannot be loaded.
 */
public class ModuleNotAvailableException extends Exception {
    public ModuleNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
