package beldetia.structurechecker.factory;

import java.io.OutputStream;
import java.util.List;

/**
 * Base interface of writer class implementation. A writer is being used
 * to, write the checker and fixer configuration out to an output stream.
 *
 */
interface Writer {
    /**
     * Writes the checker and fixer lists
     * to the output stream.
     *
     * @param checkers list of the checker descriptors
     * @param fixers   list of fixer descriptors
     * @param output   the output stream
     */
    void write(List<CheckerFixerFactory.CheckerClassDescriptor> checkers,
               List<CheckerFixerFactory.FixerClassDescriptor> fixers, OutputStream output);

}
