/*
 * Turns a compact action string into a list of structure checkers, each of which may be set to fix
 * its findings with a named fixer. The constructor fills two static token maps from the factories'
 * available checkers and fixers, and it builds default fixers for abbreviated groups and aliases.
 * getCheckerList splits the string into entries. Entries that start with "substructure" and carry
 * a colon go to getSubstructureChecker, and the rest go through parameter parsing and getChecker.
 * addFixerToChecker then attaches the fixers. Unknown tokens, malformed parameters, unreadable
 * SMARTS and unknown fixers become InvalidChecker entries in the list instead of exceptions.
 */
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.FixMode;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.fixers.StructureFixer;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An implementation of ConfigurationReader, that reads an action string and creates
 * checkers based on it.
 */
public class ActionStringBasedConfigurationReader implements ConfigurationReader {

    /**
     * Both token maps are static, so tokens added by any instance are shared by all instances, and
     * a later instance overwrites an equal token. Tokens are stored as given but looked up
     * lowercased, so only lowercase tokens can ever match.
     */
    private static Map<String, String> actionStringCheckerNameMap = new HashMap<String, String>();
    private static Map<String, String> actionStringFixerNameMap = new HashMap<String, String>();
    private final String configString;
    /**
     * Default fixer for each error type, built once per instance in the constructor.
     */
    private final Map<StructureCheckerErrorType, StructureFixer> errorTypeDefaultFixerMap =
            new HashMap<StructureCheckerErrorType, StructureFixer>();

    private static final String FIXER_SEPARATOR = "->";
    /**
     * A regex for a literal "..", so "a:x=1->f..b" splits into the entries "a:x=1->f" and "b".
     */
    private static final String ENTRY_SEPARATOR = "\\.\\.";
    private CheckerFixerFactory checkerFactory;
    private static final String PARAM_SEPARATOR = ":";

    public ActionStringBasedConfigurationReader(String configString) {
        // Both the checker and the fixer factory are the shared singleton instance.
        this(configString, CheckerFixerFactory.getInstance(), CheckerFixerFactory.getInstance());

    }

    public ActionStringBasedConfigurationReader(String configString, CheckerFixerFactory checkerFactory,
            CheckerFixerFactory fixerFactory) {

        this.checkerFactory = checkerFactory;
        this.configString = configString;

        for (StructureChecker checker : checkerFactory.getAvailableCheckers()) {
            for (String token : checker.getDescriptor().getActionStringTokens()) {
                if (token != null && token.length() > 0) {
                    // Checkers are keyed by simple class name, but fixers (below) by canonical
                    // name.
                    actionStringCheckerNameMap.put(token, getClassName(checker.getClass()));
                }
            }
        }
        for (StructureFixer fixer : fixerFactory.getAvailableFixers()) {
            for (String token : fixer.getDescriptor().getActionStringTokens()) {
                if (token != null && token.length() > 0) {
                    actionStringFixerNameMap.put(token, fixer.getClass().getCanonicalName());
                }
            }
        }

        // Fixers are created by name here, so whatever the factory returns for these names is
        // stored as-is.
        errorTypeDefaultFixerMap.put(StructureCheckerErrorType.ABBREVIATED_GROUP,
                fixerFactory.createFixer("ContractGroupFixer"));
        errorTypeDefaultFixerMap.put(StructureCheckerErrorType.ALIAS,
                fixerFactory.createFixer("ConvertAliasToGroupFixer"));
    }


    /**
     * Strips the package from the binary class name, for example "a.b.C" gives lastIndexOf 3,
     * firstChar 4 and the result "C". A class in the default package gives firstChar 0 and is
     * returned unchanged.
     */
    private String getClassName(Class<?> target) {
        String FQClassName = target.getName();
        int firstChar = FQClassName.lastIndexOf('.') + 1;
        if (firstChar > 0) {
            FQClassName = FQClassName.substring(firstChar);
        }
        return FQClassName;
    }

    /**
     * Builds a new list on each call, in entry order. An entry adds nothing only when its checker
     * comes back null.
     */
    @Override
    public List<StructureChecker> getCheckerList() {

        List<StructureChecker> checkerList = new ArrayList<StructureChecker>();

        // A null or empty configuration yields an empty list, not null.
        if (configString == null || configString.length() == 0) {
            return checkerList;
        }

        if (checkerFactory == null) {
            checkerFactory = CheckerFixerFactory.getInstance();
        }

        // Split drops trailing empty entries, but "a....b" keeps an inner empty entry. Because
        // empty tokens are never registered, that entry becomes an "Invalid checker identifier"
        // InvalidChecker.
        String[] actions = configString.split(ENTRY_SEPARATOR);

        for (String action : actions) {
            String fixerName = null;
            String checkerActionString;

            // Only the first "->" separates the fixer, so everything after it, including a further
            // "->", is taken as the fixer name.
            int indexOfArrow = action.indexOf(FIXER_SEPARATOR);
            if (indexOfArrow == -1) {
                checkerActionString = action;
            } else {
                checkerActionString = action.substring(0, indexOfArrow);
                fixerName = action.substring(indexOfArrow + FIXER_SEPARATOR.length());
            }
            int firstColon = checkerActionString.indexOf(PARAM_SEPARATOR);

            StructureChecker checker = null;
            // The prefix test is case-sensitive, so "Substructure:..." takes the generic branch. A
            // name such as "substructureX:..." reaches getSubstructureChecker, gets null back and
            // adds nothing.
            if (firstColon > 0 && checkerActionString.startsWith("substructure")) {
                checker = getSubstructureChecker(checkerFactory, checkerActionString);
                if (checker != null) {
                    checkerList.add(checker);
                }
            } else {

                String checkerName = checkerActionString;
                Map<String, String> params = new HashMap<String, String>();

                if (firstColon >= 0) {
                    checkerName = checkerActionString.substring(0, firstColon);
                    // The key ends at the first '=', so the part "a=b=c" stores key "a" with value
                    // "b=c". A repeated key keeps its last value.
                    String[] paramString = checkerActionString.substring(firstColon + 1).split(PARAM_SEPARATOR);
                    for (String string : paramString) {
                        int indexOfEqual = string.indexOf("=");
                        // A part without '=', such as the empty part of "valence:", makes the
                        // entry an InvalidChecker.
                        if (indexOfEqual < 0) {
                            // The loop goes on after a bad part, so the message of the last bad
                            // part is kept, and getChecker below is skipped because checker is no
                            // longer null.
                            checker = new InvalidChecker("Invalid checker parameter found: " + string);
                        } else {
                            params.put(string.substring(0, indexOfEqual), string.substring(indexOfEqual + 1));
                        }
                    }
                }
                if (checker == null) {
                    checker = getChecker(checkerFactory, checkerName, params);
                }
                if (checker != null) {
                    try {
                        // An unknown fixer throws here, and the checker, even an InvalidChecker,
                        // is replaced by one that carries the fixer message.
                        addFixerToChecker(checker, fixerName);
                    } catch (IllegalArgumentException ex) {
                        checker = new InvalidChecker(ex.getMessage());
                    }
                    checkerList.add(checker);
                }
            }
        }

        return checkerList;
    }


    /**
     * Accepts "substructure:<smarts>" or "substructure:[name=<n>:]reactionsmarts=<smarts>". For
     * example, "substructure:name='acid':reactionsmarts=C>>O" gives params name='acid' and
     * reactionsmarts=C>>O plus a transform fixer, because that SMARTS is a reaction.
     */
    private StructureChecker getSubstructureChecker(CheckerFixerFactory checkerFactory, String actionString) {
        StructureChecker checker = null;
        int colonIndex = actionString.indexOf(PARAM_SEPARATOR);
        String checkerName = actionString.substring(0, colonIndex);
        String paramName = "reactionsmarts";
        Map<String, String> params = new HashMap<String, String>();
        boolean addTransformFixer = false;
        // Any other name starting with "substructure" leaves checker null and returns null.
        if ("substructure".equals(checkerName)) {
            String smarts = actionString.substring(colonIndex + 1);
            boolean isValidSmarts = false;
            if (smarts.length() > 0) {
                // The whole remainder is tried as SMARTS first, so a readable SMARTS containing
                // '=', such as "C=O", is never read as key=value.
                isValidSmarts = isValidSmarts(smarts) == null;
                addTransformFixer = isReactionSmarts(smarts);
            }
            if (!isValidSmarts) {
                int indexOfEqual = actionString.indexOf('=');
                // Text that is neither a SMARTS nor key=value cannot be read.
                if (indexOfEqual < 0) {
                    return new InvalidChecker("Substructure checker error. Could not read structure string: " + smarts);
                }
                paramName = actionString.substring(colonIndex + 1, indexOfEqual).toLowerCase();
                // For a name, the custom name runs up to the next colon after the '='. The key of
                // the second key=value pair then replaces paramName.
                if ("name".equalsIgnoreCase(paramName)) {
                    colonIndex = actionString.indexOf(PARAM_SEPARATOR, colonIndex + 1);
                    if (colonIndex > 0 && colonIndex > indexOfEqual) {
                        String customName = actionString.substring(indexOfEqual + 1, colonIndex);
                        params.put("name", customName);
                    }
                    indexOfEqual = actionString.indexOf('=', indexOfEqual + 1);
                    // A name with no key=value after it gives no structure string.
                    if (indexOfEqual < 0) {
                        return new InvalidChecker("Substructure checker error. Could not read structure string: " + smarts);
                    }
                    paramName = actionString.substring(colonIndex + 1, indexOfEqual).toLowerCase();
                }
                if ("reactionsmarts".equalsIgnoreCase(paramName)) {
                    if (indexOfEqual > 0) {
                        paramName = paramName.toLowerCase();
                        smarts = actionString.substring(indexOfEqual + 1);
                        if (isValidSmarts(smarts) != null) {
                            checker = new InvalidChecker("Substructure checker error. Could not read structure string: " + smarts);
                        }
                        addTransformFixer = isReactionSmarts(smarts);
                    } 
                }
            }
            // For a key other than reactionsmarts, the value stored under that key is still the
            // full text after the first colon.
            params.put(paramName, smarts);
            // An unreadable SMARTS keeps its InvalidChecker.
            if (checker == null) {
                checker = getChecker(checkerFactory, checkerName, params);
            }
            if (checker != null && addTransformFixer) {
                try {
                    // Reaction SMARTS, those with a reaction arrow, get the "transform" fixer
                    // token. An unknown token turns the result into an InvalidChecker.
                    addFixerToChecker(checker, "transform");
                } catch (IllegalArgumentException ex) {
                    checker = new InvalidChecker(ex.getMessage());
                }
            }

        }
        return checker;
    }

    /**
     * @return the error message in case the input string is not readable as structure
     */
    private String isValidSmarts(String smarts) {

        String error = null;
        try {
            MolImporter.importMol(smarts, "smarts");
        } catch (MolFormatException e) {
            error = e.getMessage();
        }
        return error;
    }
    /**
     * Imports the text a second time and reports false when it cannot be read.
     */
    private boolean isReactionSmarts(String smarts) {

        boolean isReaction = false;
        try {
            Molecule mol = MolImporter.importMol(smarts, "smarts");
            if (mol.isReaction()) {
                isReaction = true;
            }
        } catch (MolFormatException e) {
        }
        return isReaction;
    }

    private StructureChecker getChecker(CheckerFixerFactory checkerFactory, String checkerString,
            Map<String, String> params) {

        StructureChecker result = null;
        // Matching ignores the case of the entry text, but the InvalidChecker message keeps the
        // text as written.
        String actionString = checkerString.toLowerCase();
        if (actionStringCheckerNameMap.containsKey(actionString)) {
            result = checkerFactory.createChecker(actionStringCheckerNameMap.get(actionString), params);
            String customName = extractName(params);
            if (customName != null && result != null) {
                result.getDescriptor().setCustomName(customName);
            }
        } else {
            result = new InvalidChecker("Invalid checker identifier found: " + checkerString);
        }
        return result;
    }
    /**
     * Takes the first key equal to "name" in any case, and strips at most one leading and one
     * trailing quote, so "'acid'" becomes "acid".
     */
    private String extractName(Map<String, String> params) {

        if (params == null) {
            return null;
        }
        for (String key : params.keySet()) {
            if ("name".equalsIgnoreCase(key)) {
                String name = params.get(key);
                if (name.startsWith("\"") || name.startsWith("'")) {
                    name = name.substring(1);
                }
                if (name.endsWith("\"") || name.endsWith("'")) {
                    name = name.substring(0, name.length() - 1);
                }
                return name;
            }
        }
        return null;
    }

    /**
     * The fix mode is set to FIX before the fixer is checked, so an unknown fixer leaves the
     * checker in FIX mode when it throws.
     */
    private void addFixerToChecker(StructureChecker checker, String fixerString) throws IllegalArgumentException {
        if (fixerString == null || fixerString.isEmpty()) {
            return;
        } else {
            checker.getDescriptor().setFixMode(FixMode.FIX);
            if (actionStringFixerNameMap.get(fixerString.toLowerCase()) == null) {
                throw new IllegalArgumentException("Invalid fixer identifier found: " + fixerString);
            }
            checker.getDescriptor().setFixerClassName(actionStringFixerNameMap.get(fixerString.toLowerCase()));
        }
    }

    /**
     * Returns the instance's own map, not a copy, so changes made by callers show up here.
     */
    @Override
    public Map<StructureCheckerErrorType, StructureFixer> getErrorTypeDefaultFixerMap() {
        return errorTypeDefaultFixerMap;
    }
}
