package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * The problems a checker found in a molecule.
 */
public interface StructureCheckerResult {

    /** Returns the checker that found the problems. */
    StructureChecker getChecker();

    /** Returns the checked molecule. */
    Molecule getMolecule();

    /** Returns the atoms involved in the problems. */
    List<MolAtom> getAtoms();

    /** Returns the bonds involved in the problems. */
    List<MolBond> getBonds();

    StructureCheckerErrorType getErrorType();

    /** Returns the message describing the problems. */
    String getDescription();
}
