package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.fixers.StructureFixer;

import java.util.List;
import java.util.Map;

/**
 * Reads a checker configuration.
 */
public interface ConfigurationReader {

    /**
     * Returns the checkers of the configuration.
     * @return list of checkers
     */
    List<StructureChecker> getCheckerList();

    /**
     * Returns the default fixer of each error type.
     * @return map of error types to fixers
     */
    Map<StructureCheckerErrorType, StructureFixer> getErrorTypeDefaultFixerMap();
}
