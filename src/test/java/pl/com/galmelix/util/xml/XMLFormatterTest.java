package pl.com.galmelix.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;

class XMLFormatterTest {

    /** What a caller hands in: writes each event back as markup. */
    static class EchoWriter implements FormatWriter {
        final StringBuilder out = new StringBuilder();

        public void setXMLHeader(String header) {
            out.append(header);
        }

        public void startDocument() {
        }

        public void endDocument() {
        }

        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            // Attributes are dropped, so only the declaration carries any, and it arrives whole
            // through setXMLHeader.
            out.append('<').append(qName).append('>');
        }

        public void endElement(String uri, String localName, String qName) {
            out.append("</").append(qName).append('>');
        }

        public void characters(char[] ch, int start, int length) {
            out.append(ch, start, length);
        }

        public void comment(char[] ch, int start, int length) {
            out.append("<!--").append(ch, start, length).append("-->");
        }

        @Override
        public String toString() {
            return out.toString();
        }
    }

    @Test
    void formatHandsTheDeclarationCommentsAndElementsToTheWriterAndRefusesADoctype() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><a><!--c--><b>zażółć</b></a>";
        // The output must equal the input character for character, including the declaration, the
        // comment and the non-ASCII text.
        assertEquals(xml, new XMLFormatter(new EchoWriter()).format(xml));
        String entity = "<?xml version=\"1.0\"?><!DOCTYPE a [<!ENTITY e SYSTEM \"file:///etc/hostname\">]><a>&e;</a>";
        // The document declares an external entity inside a DOCTYPE. format must refuse it with
        // IllegalArgumentException rather than return text.
        assertThrows(IllegalArgumentException.class, () -> new XMLFormatter(new EchoWriter()).format(entity));
    }
}
