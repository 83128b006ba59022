package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.FixMode;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.Persistent;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX based XML parser that transforms the Checker XML config file to a list of checker objects.
 */
public class XMLBasedConfigurationReaderSAXHandler extends DefaultHandler {

    private final List<StructureChecker> checkerList;
    private final CheckerFixerFactory factory;
    
    public XMLBasedConfigurationReaderSAXHandler(List<StructureChecker> checkerList) {
        this(checkerList, CheckerFixerFactory.getInstance());
    }
    
    /**
     * Creates a handler using the definitions in the given StructureCheckerFactory.
     * @param checkerList the list where the parsed structurecheckers have to be added
     * @param factory Used to create checkers.
     */
    public XMLBasedConfigurationReaderSAXHandler(List<StructureChecker> checkerList, CheckerFixerFactory factory) {
        this.checkerList = checkerList;
        this.factory = factory;
    }

    
    @Override
    public void startDocument() throws SAXException {
        // Clearing here makes a reused handler replace, not append to, the previous results.
        checkerList.clear();
    }

    /**
     * Called for every element except for top level checkers element. Creates a checker and sets
     * its persistent descriptor attributes.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Every element other than "checkers", at any depth, is treated as a checker named by its
        // qName.
        if (!"checkers".equalsIgnoreCase(qName)) {

            Map<String, String> params = getParams(attributes);
            Map<String, String> descriptorAttributes = new HashMap<String, String>();

            // We first read out the attributes @Persistent annotated in StructureCheckerDescriptor and save
            // their values to descriptorAttributes map.
            // Since there can be more attributes than needed to define parameters, params will contain
            // only the attributes used as checker parameters, others are ignored.
            for (Field field : StructureCheckerDescriptor.class.getDeclaredFields()) {
                if (field.isAnnotationPresent(Persistent.class)) {
                    Persistent persistent = field.getAnnotation(Persistent.class);
                    // A non-empty alias replaces the field name as the XML attribute name.
                    String attributeName = "".equals(persistent.alias()) ? field.getName() : persistent.alias();

                    // Removing descriptor attributes leaves params holding only what is passed to
                    // the factory as checker parameters.
                    String attributeValue = params.remove(attributeName);
                    if(attributeValue == null) {
                        // These two attributes are also accepted with a capital first letter, for
                        // example "FixMode".
                        if("fixMode".equals(attributeName) || "fixerClassName".equals(attributeName)) {
                            // check attribute name with the first letter capitalized
                            attributeValue = params.remove(attributeName.substring(0, 1).toUpperCase() +
                                    attributeName.substring(1));
                        }
                    }

                    // if there was not a persistent attribute present in the xml element, the attributeValue is null
                    // and we don't need to do something with them.
                    if(attributeValue != null) {
                        descriptorAttributes.put(attributeName, attributeValue);
                    }
                }
            }

            StructureChecker checker = factory.createChecker(qName, params);

            if(checker != null) {
                // loop through descriptor fields again to set their values
                for (Field field : StructureCheckerDescriptor.class.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Persistent.class)) {
                        Persistent persistent = field.getAnnotation(Persistent.class);
                        String attributeName = "".equals(persistent.alias()) ? field.getName() : persistent.alias();
                        if (descriptorAttributes.containsKey(attributeName)) {
                            // looks for the setter by name convention
                            String methodName = "set" + field.getName().substring(0, 1).toUpperCase()
                                    + field.getName().substring(1);
                            for(Method method : StructureCheckerDescriptor.class.getDeclaredMethods()) {
                                if (methodName.equals(method.getName())) {
                                    // only void setters with a single argument are used
                                    if (method.getReturnType().equals(void.class)
                                            && method.getParameterTypes().length == 1) {
                                        Class<?> argumentClass = method.getParameterTypes()[0];
                                        try {
                                            if (String.class.equals(argumentClass)) {
                                                method.invoke(checker.getDescriptor(),
                                                        descriptorAttributes.get(attributeName));
                                            } else if (FixMode.class.equals(argumentClass)) {
                                                // The value is upper-cased before matching, so "fix"
                                                // selects FixMode.FIX.
                                                method.invoke(checker.getDescriptor(),
                                                        FixMode.valueOf(
                                                                descriptorAttributes.get(attributeName).toUpperCase()));
                                            } else {
                                                // A setter of any other argument type replaces the
                                                // checker. Remaining attributes are then applied to
                                                // the InvalidChecker's descriptor.
                                                checker = new InvalidChecker(
                                                        "The class '" + argumentClass
                                                                + "' can not be used as a persistent data type in StructureCheckerDescriptor.");
                                            }
                                        } catch (IllegalAccessException e) {
                                        } catch (InvocationTargetException e) {
                                        } catch (IllegalArgumentException e) {
                                            // A fix mode that names no FixMode member.
                                            checker = new InvalidChecker(e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                checkerList.add(checker);
            } else {
                // A null from the factory is recorded as an InvalidChecker, so every element
                // yields one list entry.
                checkerList.add(new InvalidChecker("Invalid checker identifier found: " + qName));
            }
        }
    }

    private Map<String, String> getParams(Attributes attributes) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < attributes.getLength(); i++) {
            // Keys are qualified attribute names, matching the names compared above.
            params.put(attributes.getQName(i), attributes.getValue(i));
        }
        return params;
    }
}
