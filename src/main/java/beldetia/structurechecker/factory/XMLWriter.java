/*
 * Builds a DOM document whose configuration root holds one checker element per checker descriptor,
 * then one fixer element per fixer descriptor, in list order. The document is then serialised with
 * indentation to the given stream. Properties are not written. Parser or transformer failures are
 * logged at SEVERE and not rethrown, so the caller gets no signal that the output may be missing
 * or partial.
 */
package beldetia.structurechecker.factory;

import beldetia.structurechecker.StructureCheckerLogger;
import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.FixerClassDescriptor;

import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the checker and fixer descriptors in the format that {@link XMLReader} reads.
 */
class XMLWriter implements Writer {

    @Override
    public void write(final List<CheckerClassDescriptor> checkers, final List<FixerClassDescriptor> fixers,
                      final OutputStream output) {
        try {
            final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element root = document.createElement("configuration");
            document.appendChild(root);
            for (CheckerClassDescriptor checker : checkers) {
                final Element element = element(document, root, "checker", checker);
                // The editor attribute is written only when set, which matches the reader mapping
                // an absent attribute back to null.
                if (checker.getEditorClassName() != null) {
                    element.setAttribute("editor", checker.getEditorClassName());
                }
            }
            for (FixerClassDescriptor fixer : fixers) {
                element(document, root, "fixer", fixer);
            }
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(output));
        } catch (ParserConfigurationException | TransformerException e) {
            StructureCheckerLogger.getLogger().log(Level.SEVERE, "Can not write checker and fixer configuration.", e);
        }
    }

    /**
     * Adds the id and class attributes shared by both kinds of descriptor and appends the element
     * under the root. It returns the element so the caller can add attributes specific to one
     * kind.
     */
    private static Element element(final Document document, final Element root, final String name,
                                   final ClassDescriptor descriptor) {
        final Element element = document.createElement(name);
        element.setAttribute("id", descriptor.getID());
        element.setAttribute("class", descriptor.getClassName());
        // A null jar is omitted, so reading the file back gives the descriptor null again rather
        // than an empty string.
        if (descriptor.getJar() != null) {
            element.setAttribute("jar", descriptor.getJar());
        }
        root.appendChild(element);
        return element;
    }
}
