package beldetia.checkers;

/**
 * Severity of the problems a checker reports.
 */
public enum CheckerSeverity {
    ERROR,
    WARNING
}
