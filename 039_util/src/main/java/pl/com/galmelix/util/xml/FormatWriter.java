package pl.com.galmelix.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Receives what XMLFormatter parses, the XML declaration first, and gives the formatted text from
 * toString().
 */
public interface FormatWriter {

    /**
     * Called before startDocument, so an implementation can put the declaration ahead of the
     * formatted body.
     */
    void setXMLHeader(String header);

    void startDocument() throws SAXException;

    void endDocument() throws SAXException;

    void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException;

    void endElement(String uri, String localName, String qName) throws SAXException;

    void characters(char[] ch, int start, int length) throws SAXException;

    void comment(char[] ch, int start, int length) throws SAXException;
}
