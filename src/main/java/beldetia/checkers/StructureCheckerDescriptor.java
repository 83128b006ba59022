/*
 * Holds a checker's display texts, severity, error type and action string tokens, plus three
 * @Persistent fields that a configuration can set. The empty constructor leaves every field null
 * except the token list and fixMode. The annotation constructor copies each CheckerInfo element.
 * AbstractStructureChecker reads the names and messages from here, and CheckStructure reads
 * fixMode and fixerClassName to decide whether to fix and which fixer to create. Severity and
 * error type have only getters, so they are fixed at construction.
 */
package beldetia.checkers;

import java.util.Arrays;
import java.util.List;

/**
 * The names, messages and settings of a checker. The {@link Persistent} fields are the ones a
 * configuration sets.
 */
public class StructureCheckerDescriptor {

    private String name;
    private String localMenuName;
    private String description;
    private String helpText;
    private String noErrorMessage;
    private String oneErrorMessage;
    private String moreErrorMessage;
    private String editorClassName;
    private String iconPath;
    private CheckerSeverity severity;
    private StructureCheckerErrorType errorType;
    /**
     * Starts as an empty list, so getActionStringTokens never returns null even from the empty
     * constructor. Arrays.asList gives a fixed-size list, so adding to it throws.
     */
    private List<String> actionStringTokens = Arrays.asList();

    @Persistent
    private String customName;

    @Persistent
    private FixMode fixMode = FixMode.NONE;

    /**
     * CheckStructure takes the text after the last '.' of this name as the fixer id. It stays null
     * unless it is set.
     */
    @Persistent
    private String fixerClassName;

    /**
     * Creates an empty descriptor.
     */
    public StructureCheckerDescriptor() {
    }

    /**
     * Creates a descriptor filled from a checker class annotation.
     */
    public StructureCheckerDescriptor(CheckerInfo info, StructureCheckerErrorType errorType) {
        this.name = info.name();
        this.localMenuName = info.localMenuName();
        this.description = info.description();
        this.helpText = info.helpText();
        this.noErrorMessage = info.noErrorMessage();
        this.oneErrorMessage = info.oneErrorMessage();
        this.moreErrorMessage = info.moreErrorMessage();
        // The annotation defaults editorClassName and helpText to "", so they are empty rather
        // than null when the class omits them. iconPath is not set here and stays null, so getIcon
        // returns null.
        this.editorClassName = info.editorClassName();
        this.severity = info.severity();
        this.errorType = errorType;
        // Splits on commas without trimming. "valence,valenceerror" gives ["valence",
        // "valenceerror"], while "a, b" gives ["a", " b"] with the leading space kept. An empty
        // token string gives [""].
        this.actionStringTokens = Arrays.asList(info.actionStringToken().split(","));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalMenuName() {
        return localMenuName;
    }

    public void setLocalMenuName(String localMenuName) {
        this.localMenuName = localMenuName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getNoErrorMessage() {
        return noErrorMessage;
    }

    public void setNoErrorMessage(String noErrorMessage) {
        this.noErrorMessage = noErrorMessage;
    }

    public String getOneErrorMessage() {
        return oneErrorMessage;
    }

    public void setOneErrorMessage(String oneErrorMessage) {
        this.oneErrorMessage = oneErrorMessage;
    }

    public String getMoreErrorMessage() {
        return moreErrorMessage;
    }

    public void setMoreErrorMessage(String moreErrorMessage) {
        this.moreErrorMessage = moreErrorMessage;
    }

    public String getEditorClassName() {
        return editorClassName;
    }

    public void setEditorClassName(String editorClassName) {
        this.editorClassName = editorClassName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public CheckerSeverity getSeverity() {
        return severity;
    }

    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }

    /**
     * Returns the action string tokens of the checker, e.g. "valence" and "valenceerror".
     */
    public List<String> getActionStringTokens() {
        // Returns the stored list itself, so a change made through it is seen by every reader of
        // this descriptor.
        return actionStringTokens;
    }

    /**
     * Returns the name set by the user, or null.
     */
    public String getCustomName() {
        // When this is non-null, AbstractStructureChecker.getName returns it in place of name.
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public FixMode getFixMode() {
        return fixMode;
    }

    public void setFixMode(FixMode fixMode) {
        this.fixMode = fixMode;
    }

    public String getFixerClassName() {
        return fixerClassName;
    }

    public void setFixerClassName(String fixerClassName) {
        this.fixerClassName = fixerClassName;
    }
}
