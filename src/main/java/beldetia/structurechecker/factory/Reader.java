/*
 * Contract for parsing a configuration stream into caller-supplied checker descriptor, fixer
 * descriptor and property collections.
 */
package beldetia.structurechecker.factory;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

interface Reader {
    void read(InputStream inputStream, List<CheckerFixerFactory.CheckerClassDescriptor> checkers,
              List<CheckerFixerFactory.FixerClassDescriptor> fixers, Properties properties);
}
