/*
 * Stand-in for the outside chemistry toolkit's valence check options.
 */
package beldetia.core.calculations.valencecheck;

/**
 * Options of the valence check. The second flag allows traditional (uncharged pentavalent)
 * nitrogen; the first is kept as given.
 */
public class ValenceCheckOptions {
    private final boolean localAromatic;
    private final boolean traditionalNitrogenAllowed;

    public ValenceCheckOptions(boolean localAromatic, boolean traditionalNitrogenAllowed) {
        this.localAromatic = localAromatic;
        this.traditionalNitrogenAllowed = traditionalNitrogenAllowed;
    }

    public boolean isTraditionalNitrogenAllowed() {
        return traditionalNitrogenAllowed;
    }
}
