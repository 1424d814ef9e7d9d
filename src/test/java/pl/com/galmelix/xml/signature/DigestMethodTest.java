package pl.com.galmelix.xml.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.element4.Category;

/** 001's XAdES elements: a reference's digest method, the time-stamp token of a XAdES time-stamp, a ds:Object. */
class DigestMethodTest {

    /** Loading the node base locks it, which other jobs' classes test; the next test starts unlocked. */
    @AfterAll
    static void unlock() {
        // Runs once after the class, so later classes start unlocked.
        NodeBase.setLocked(false);
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    @Test
    void readsTheDigestAlgorithmOfAReference() throws Exception {
        // The reader keeps the Algorithm attribute as the full URI, without mapping it to a short
        // name.
        DigestMethod method = DigestMethod.parse(parse("<ds:DigestMethod xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\""
                + " Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"/>"));
        assertEquals("http://www.w3.org/2001/04/xmlenc#sha256", method.getAlgorithmName());
    }

    /** Reading an EncapsulatedTimeStamp stops where its base (BaseEntry) loads its hidden attribute names. */
    @Test
    void readingATimeStampTokenStopsAtItsBasesTable() throws Exception {
        Element token = parse("<xades:EncapsulatedTimeStamp xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\""
                + " Id=\"TS-1\">MIIB</xades:EncapsulatedTimeStamp>");
        // Reading goes through Category, but the stop is expected in its base, BaseEntry, because
        // a superclass is initialized first.
        assertStopsAt("pl.com.galmelix.xml.element4.BaseEntry", () -> Category.parse(token, 0));
    }

    /** Reading a signature's ds:Object (which XmlUtils decodes values from) stops where XmlItem loads its table. */
    @Test
    void readingAnObjectStopsAtItsTable() throws Exception {
        Element object = parse("<ds:Object xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Id=\"O-1\">text</ds:Object>");
        // XmlItem is named by a string literal and must follow a rename.
        assertStopsAt("pl.com.galmelix.xml.signature.XmlItem", () -> XmlItem.parse(object));
    }
}
