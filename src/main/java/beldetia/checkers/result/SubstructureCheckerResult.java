package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

/**
 * A checker result that also holds the substructure hits and the reaction SMARTS that can fix
 * them.
 */
public class SubstructureCheckerResult extends DefaultStructureCheckerResult {

    private final List<int[]> hitList;
    private final String reactionSmarts;

    public SubstructureCheckerResult(StructureChecker checker, List<MolAtom> atoms,
                                     List<MolBond> bonds, StructureCheckerErrorType errorType,
                                     Molecule molecule, String description, String name,
                                     String localMenuName, String helpText, Icon icon,
                                     List<int[]> hitList, String reactionSmarts) {
        super(checker, atoms, bonds, errorType, molecule, description, name, localMenuName,
                helpText, icon);
        this.hitList = hitList;
        this.reactionSmarts = reactionSmarts;
    }

    /**
     * Returns the hits: per hit, the matched atom indexes of the molecule.
     */
    public List<int[]> getHitList() {
        return hitList;
    }

    public String getReactionSmarts() {
        return reactionSmarts;
    }
}
