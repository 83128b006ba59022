/*
 * Parses an XML configuration from a stream into the caller's lists and properties. Each checker
 * element becomes a checker descriptor, each fixer element a fixer descriptor, and each property
 * element a key/value pair. Elements are looked up by tag name anywhere in the document, so their
 * nesting under the root is not checked. A parse failure is logged and returns before anything is
 * added, so all three outputs are left as they were.
 */
package beldetia.structurechecker.factory;

import beldetia.structurechecker.StructureCheckerLogger;
import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.FixerClassDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the configuration that {@link XMLWriter} writes:
 * <pre>
 * &lt;configuration&gt;
 *     &lt;checker id="..." class="..." jar="..." editor="..."/&gt;
 *     &lt;fixer id="..." class="..." jar="..."/&gt;
 *     &lt;property key="ValenceErrorChecker.name" value="..."/&gt;
 * &lt;/configuration&gt;
 * </pre>
 * The jar and editor attributes may be left out.
 */
class XMLReader implements Reader {

    @Override
    public void read(final InputStream inputStream, final List<CheckerClassDescriptor> checkers,
                     final List<FixerClassDescriptor> fixers, final Properties properties) {
        final Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            StructureCheckerLogger.getLogger().log(Level.SEVERE, "Can not read checker and fixer configuration.", e);
            return;
        }
        NodeList nodes = document.getElementsByTagName("checker");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Element element = (Element) nodes.item(i);
            checkers.add(new CheckerClassDescriptor(attribute(element, "id"), attribute(element, "class"),
                    attribute(element, "jar"), attribute(element, "editor")));
        }
        nodes = document.getElementsByTagName("fixer");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Element element = (Element) nodes.item(i);
            fixers.add(new FixerClassDescriptor(attribute(element, "id"), attribute(element, "class"),
                    attribute(element, "jar")));
        }
        nodes = document.getElementsByTagName("property");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Element element = (Element) nodes.item(i);
            // Properties use getAttribute directly, so a missing key or value becomes an empty
            // string rather than null. A repeated key keeps the last value read.
            properties.setProperty(element.getAttribute("key"), element.getAttribute("value"));
        }
    }

    /**
     * Maps an absent attribute to null instead of the DOM's empty string, so a checker without jar
     * or editor keeps those fields null.
     */
    private static String attribute(final Element element, final String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
