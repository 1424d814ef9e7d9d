/*
 * Parses an update descriptor given as an XML string into a DescriptorWrapper using SAX callbacks.
 * getDescriptor creates a handler, runs a parser from XMLSAXParserFactory over the string's bytes,
 * and returns the wrapper filled during the parse. startDocument creates the wrapper, each element
 * start opens a fresh text buffer, and characters append to that buffer. Each element end copies
 * the text into the wrapper field matching the tag and then drops the buffer.
 */
package pl.com.galmelix.szafir.update;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Paths;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.szafir.util.XMLSAXParserFactory;

public class DescriptorAnalizer extends DefaultHandler {

    private DescriptorWrapper   result = null;
    private String              startElement = null;
    private StringBuffer        elementValue = null;

    public static DescriptorWrapper getDescriptor(String xml)
        throws SAXException, IOException, ParserConfigurationException {

        DescriptorAnalizer analizer = new DescriptorAnalizer();
        SAXParser parser = XMLSAXParserFactory.getSaxParserInstance();
        // The string is turned into bytes with the platform default charset before parsing.
        parser.parse(new ByteArrayInputStream(xml.getBytes()), analizer);

        return analizer.getDescriptor();
    }


    @Override
    public void startDocument() throws SAXException {
        result = new DescriptorWrapper();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(
            String uri,
            String localName,
            String qName,
            Attributes atts) throws SAXException {

        // Text is collected only for leaf elements. The buffer is recreated at each start and
        // nulled at each end, so any text a parent holds after a child closes is dropped by the
        // null check in characters.
        startElement = qName;
        elementValue = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (elementValue != null) {
            elementValue.append(new String(ch, start, length));
        }
    }

    @Override
    public void endElement(String uri,
        String localName,
        String qName) throws SAXException {

        // Only the last path component of filename is kept, so "dir/app.zip" stores "app.zip".
        // filesize and build are parsed as long, and a non-numeric value throws
        // NumberFormatException out of the parse. Tags that match none of these names are ignored.
        if ("filename".equals(qName)) {
            String fileName = Paths.get(elementValue.toString()).getFileName().toString();
            result.setFileName(fileName);
        } else if ("filesize".equals(qName)) {
            result.setFileSize(Long.parseLong(elementValue.toString()));
        } else if ("version".equals(qName)) {
            result.setVersion(elementValue.toString());
        } else if ("location".equals(qName)) {
            result.setLocation(elementValue.toString());
        } else if ("build".equals(qName)) {
            result.setBuild(Long.parseLong(elementValue.toString()));
        } else if ("sha256".equals(qName)) {
            result.setSha256(elementValue.toString());
        } else if ("sig".equals(qName)) {
            result.setSig(elementValue.toString());
        }

        startElement = null;
        elementValue = null;
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    /**
     * Returns null until a parse has reached startDocument.
     */
    public DescriptorWrapper getDescriptor() {
        return this.result;
    }
}
