package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;

import java.util.Arrays;
import java.util.List;

/**
 * Describes a fixer: its name, description, action string tokens and the error types it fixes.
 */
public class StructureFixerDescriptor {

    private String name;
    private String description;
    private final List<String> actionStringTokens;
    private final StructureCheckerErrorType[] errorTypes;

    public StructureFixerDescriptor(final String name, final String description, final String actionStringToken,
                                    final StructureCheckerErrorType[] errorTypes) {
        this.name = name;
        this.description = description;
        this.actionStringTokens = Arrays.asList(actionStringToken.split(","));
        this.errorTypes = errorTypes;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Returns the action string tokens of the fixer, e.g. "fixvalence".
     */
    public List<String> getActionStringTokens() {
        return actionStringTokens;
    }

    /**
     * Returns the error types the fixer fixes.
     * @return the fixed error types
     */
    public StructureCheckerErrorType[] getErrorTypes() {
        return errorTypes;
    }
}
