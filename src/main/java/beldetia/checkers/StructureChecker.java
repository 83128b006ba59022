package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

/**
 * Checks a molecule for one kind of problem.
 */
public interface StructureChecker {

    /**
     * Checks the molecule.
     *
     * @param molecule the molecule to check
     * @return the problems found on the given molecule, or <code>null</code> if there are none
     */
    StructureCheckerResult check(Molecule molecule);

    StructureCheckerDescriptor getDescriptor();

    String getName();

    String getDescription();

    StructureCheckerErrorType getErrorType();

    /**
     * Returns true if the checker is properly configured.
     */
    boolean isValid();

    /**
     * Returns true if everything the checker needs is available.
     */
    boolean isAvailable();
}
