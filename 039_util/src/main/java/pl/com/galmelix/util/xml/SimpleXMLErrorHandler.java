package pl.com.galmelix.util.xml;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that ends the parse at the first warning or error: FileTypeResolver.isXML and the
 * handlers that extend it take a document as XML only when it parses cleanly.
 */
public class SimpleXMLErrorHandler extends DefaultHandler {

    /**
     * Warnings abort too, so a document with any parser complaint is not taken as XML.
     */
    @Override
    public void warning(SAXParseException e) throws SAXException {
        throw e;
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        throw e;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}
