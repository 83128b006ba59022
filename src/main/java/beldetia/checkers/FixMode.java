package beldetia.checkers;

/**
 * Whether the problems found by a checker are fixed.
 */
public enum FixMode {
    /** Problems are only reported. */
    NONE,
    /** Problems are fixed by the checker's fixer. */
    FIX
}
