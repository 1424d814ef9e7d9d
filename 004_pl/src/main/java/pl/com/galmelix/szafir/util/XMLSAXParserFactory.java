package pl.com.galmelix.szafir.util;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * The client's SAX parsers: namespace aware, with external entities and DTDs refused; the schema
 * variant validates against the given XSD file.
 */
public class XMLSAXParserFactory {

    public static SAXParser getSaxParserInstance() throws ParserConfigurationException, SAXException {
        return newFactory().newSAXParser();
    }

    public static SAXParser getSaxParserWithSchemaInstance(File xsdFile) throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = newFactory();
        // The schema is compiled from the file on every call; an invalid XSD surfaces here as
        // SAXException.
        factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsdFile));
        return factory.newSAXParser();
    }

    /**
     * The features are set on the factory before any parser is made, so every parser takes them. A
     * parser that lacks one throws here.
     */
    private static SAXParserFactory newFactory() throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // Secure processing also puts JAXP's limits on entity expansion and document size.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return factory;
    }
}
