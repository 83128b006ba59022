package beldetia.example;

import beldetia.checkers.FixMode;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.structurechecker.StructureCheckerLogger;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

/**
 * Example: checks a structure with the checkers of an action string and applies the fixers set
 * with "->".
 * Arguments: an action string and a structure (SMILES text or a molfile path).
 */
public final class CheckStructure {

    private CheckStructure() {
    }

    public static void main(final String[] args) throws Exception {
        final Path path = Path.of(args[1]);
        final Molecule molecule = Files.isRegularFile(path)
                ? MolImporter.importMol(Files.readString(path), "mol")
                : MolImporter.importMol(args[1], "smiles");
        // Quiet, e.g. about a missing user configuration file; the checkers' messages are printed.
        StructureCheckerLogger.getLogger().setLevel(Level.OFF);
        final CheckerFixerFactory factory = CheckerFixerFactory.getInstance();
        for (StructureChecker checker
                : new ActionStringBasedConfigurationReader(args[0], factory, factory).getCheckerList()) {
            final StructureCheckerResult result = checker.check(molecule);
            print(checker, result);
            if (result != null && checker.getDescriptor().getFixMode() == FixMode.FIX) {
                // The descriptor names the fixer class; its simple name is the fixer's id.
                final String fixerClassName = checker.getDescriptor().getFixerClassName();
                factory.createFixer(fixerClassName.substring(fixerClassName.lastIndexOf('.') + 1)).fix(result);
                System.out.print("after fix: ");
                print(checker, checker.check(molecule));
            }
        }
    }

    private static void print(final StructureChecker checker, final StructureCheckerResult result) {
        if (result != null) {
            System.out.println(checker.getName() + ": " + result.getDescription());
        } else if (checker instanceof InvalidChecker) {
            System.out.println(checker.getDescription());
        } else {
            System.out.println(checker.getName() + ": " + checker.getDescriptor().getNoErrorMessage());
        }
    }
}
