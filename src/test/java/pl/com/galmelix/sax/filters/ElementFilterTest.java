package pl.com.galmelix.sax.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** 027's filter under the name 019's XMLDecoder uses: new ElementFilter(reader, name, null). */
class ElementFilterTest {

    /**
     * Runs the filter over xml and records what reaches its handler as tags and text, so each test
     * compares one string.
     */
    static String filtered(String xml, String name) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        ElementFilter filter = new ElementFilter(reader, name, null);
        StringBuilder seen = new StringBuilder();
        filter.setContentHandler(new DefaultHandler() {
            @Override
            public void startElement(String uri, String local, String qName, Attributes atts) {
                seen.append('<').append(qName).append('>');
            }

            @Override
            public void endElement(String uri, String local, String qName) {
                seen.append("</").append(qName).append('>');
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                seen.append(ch, start, length);
            }
        });
        filter.parse(new InputSource(new StringReader(xml)));
        return seen.toString();
    }

    @Test
    void passesOnOnlyWhatLiesInsideTheNamedElement() throws Exception {
        // doc, head and tail are dropped; the named element is passed on together with everything
        // inside it.
        assertEquals("<body><p>kept</p></body>", filtered("<doc><head>h</head><body><p>kept</p></body><tail>t</tail></doc>", "body"));
    }

    @Test
    void refusesNoNameAndStopsAtAnyParseError() {
        // A null name is refused when the filter is built, before any parsing starts.
        assertThrows(IllegalArgumentException.class, () -> new ElementFilter(null, null, null));
        // The unclosed body makes the document malformed, and the parse error reaches the caller.
        assertThrows(SAXParseException.class, () -> filtered("<doc><body>x</doc>", "body"));
    }
}
