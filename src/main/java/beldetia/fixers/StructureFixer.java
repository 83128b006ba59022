package beldetia.fixers;

import beldetia.checkers.result.StructureCheckerResult;

/**
 * A fixer corrects the errors that a checker reported, in place on the result's molecule.
 */
public interface StructureFixer {

    /**
     * Fixes the errors of the result on its molecule.
     * @param result the result of a checker
     * @return true if the fix succeeded
     */
    boolean fix(StructureCheckerResult result);

    /**
     * Returns the descriptor of this fixer.
     * @return the fixer descriptor
     */
    StructureFixerDescriptor getDescriptor();
}
