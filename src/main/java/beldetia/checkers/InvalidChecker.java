package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

/**
 * Stands for a checker that could not be created. It is not valid, finds nothing and carries
 * the reason as its description.
 */
public class InvalidChecker extends AbstractStructureChecker {

    public InvalidChecker(String message) {
        super(null);
        setDescription(message);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        return null;
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
