/*
 * Tries to clear valence errors on the atoms a checker result flags. Explicit hydrogens bonded to
 * those atoms are deleted first. Each flagged nitrogen that still has an error then has its charge
 * shifted by one, up or down. The molecule's valence error state after rechecking decides the
 * returned success.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

@Fixes(StructureCheckerErrorType.VALENCE)
@FixerInfo(
name = "Fix Valence",
description = "Sets hydrogens and charges to correct valence error.",
actionStringToken = "fixvalence"
)
public class ValenceFixer extends AbstractStructureFixer {
    private static final int CHARGE_CORRECTION_LIMIT = 2;

    @Override
    public boolean fix(final StructureCheckerResult result) {
        boolean success = true;
        Molecule mol = result.getMolecule();

        // Each flagged atom is checked under new ValenceCheckOptions, set on the molecule, before
        // any structure is changed.
        for (final MolAtom atom : result.getAtoms()) {
            mol.setValenceCheckOptions(new ValenceCheckOptions(false,false));
            atom.valenceCheck();
        }

        // remove explicit hydrogens bonded to the erroneous atoms
        List<MolAtom> removables = new ArrayList<MolAtom>();
        // Hydrogens are only collected here and deleted afterwards, so removing atoms cannot shift
        // the indexes that indexOf and getCtab work with during the scan.
        for (final MolAtom atom : result.getAtoms()) {
            int idx = mol.indexOf(atom);
            int[][] ch = mol.getCtab();

            for (int i = 0; i < ch[idx].length; i++) {
                if (mol.getAtom(ch[idx][i]).getAtno() == 1) {
                    removables.add(mol.getAtom(ch[idx][i]));
                }
            }
        }

        for (final MolAtom removeableAtom : removables) {
            mol.removeAtom(removeableAtom);
        }

        // try to fix nitrogen atoms by shifting their charge, restore it if that does not help
        for (final MolAtom atom : result.getAtoms()) {
            if (atom.getAtno() == 7) {
                atom.valenceCheck();
                int originalCharge = atom.getCharge();
                int charge = 0;
                // With a limit of 2 the loop runs once, for i = 1: a nitrogen with charge 0 is
                // tried at +1, and if it is still in error, at -1.
                for (int i = 1; i < CHARGE_CORRECTION_LIMIT; i++) {
                    if (atom.hasValenceError()) {
                        charge = originalCharge + 1 * i;
                        atom.setCharge(charge);
                        atom.valenceCheck();
                    }
                    if (atom.hasValenceError()) {
                        charge = originalCharge - 1 * i;
                        atom.setCharge(charge);
                        atom.valenceCheck();
                    }
                }

                if (atom.hasValenceError()) {
                    atom.setCharge(originalCharge);
                }
            }
        }

        for (final MolAtom atom : result.getAtoms()) {
            atom.valenceCheck();
            // Success requires the whole molecule to be free of valence errors, tested after each
            // atom's recheck.
            success &= (!mol.hasValenceError());
        }

        return success;
    }

}
