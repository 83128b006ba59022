/*
 * Stand-in for the outside chemistry toolkit's format exception.
 */
package beldetia.formats;

/**
 * A structure text that cannot be read; the message is the parser's.
 */
public class MolFormatException extends Exception {
    public MolFormatException(String message) {
        super(message);
    }
}
