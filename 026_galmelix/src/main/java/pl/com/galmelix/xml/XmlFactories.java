package pl.com.galmelix.xml;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

/**
 * XML parser factories for reading documents shown to the user: namespace aware, with external
 * entities and external DTDs switched off.
 */
public class XmlFactories {

    private XmlFactories() {
    }

    /**
     * Each call makes a new factory, so a caller that changes it does not affect others.
     */
    public static SAXParserFactory getSAXParserFactory() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        configure(factory);
        return factory;
    }

    /** Sets a factory the browser views made up as above. */
    public static void configure(SAXParserFactory factory) {
        // Namespace awareness does not depend on the features below, so it is set before them.
        factory.setNamespaceAware(true);
        try {
            // Secure processing makes the parser apply its limits on entity expansion and document
            // size.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature stops a non-validating parser from fetching a DTD that the document
            // names.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception e) {
            // a parser without these features reads as it is
        }
    }
}
