/*
 * Stand-in for the outside chemistry toolkit's periodic table; element data come from CDK.
 */
package beldetia.struc;

import org.openscience.cdk.config.Elements;

/**
 * Element symbols and groups.
 */
public final class PeriodicSystem {

    private PeriodicSystem() {
    }

    public static boolean isAlkaliMetal(int atno) {
        return atno == 3 || atno == 11 || atno == 19 || atno == 37 || atno == 55 || atno == 87;
    }

    public static boolean isAlkalineEarthMetal(int atno) {
        return atno == 4 || atno == 12 || atno == 20 || atno == 38 || atno == 56 || atno == 88;
    }

    public static String getSymbol(int atno) {
        return Elements.ofNumber(atno).symbol();
    }

    /** The atomic number of an element symbol, 0 when it is none. */
    public static int findAtomicNumber(String symbol) {
        return Elements.ofString(symbol).number();
    }
}
