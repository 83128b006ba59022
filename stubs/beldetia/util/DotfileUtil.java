/*
 * Stand-in for the outside chemistry toolkit's settings folder access.
 */
package beldetia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the user's settings folder, .beldetia in the home folder.
 */
public final class DotfileUtil {

    private DotfileUtil() {
    }

    /** Opens the named file of the settings folder; IOException when it cannot be opened. */
    public static InputStream open(String name) throws IOException {
        return new FileInputStream(new File(new File(System.getProperty("user.home"), ".beldetia"), name));
    }
}
