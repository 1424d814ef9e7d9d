package pl.com.galmelix.xml.document;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

class XadesSignatureTest {

    /** Loading the element base sets the obfuscator's guard, which the other jobs' classes test; the next test starts unset. */
    @AfterAll
    static void unsetGuard() {
        // Runs once after the whole class, so the guard stays as set between this class's own
        // tests and is cleared only for the classes that run later.
        XmlNodeHolder.setGuard(0);
    }

    /** Reading a XML signature stops at once: the element name it is checked against is hidden (emptied). */
    @Test
    void readingASignatureStopsAtItsHiddenElementName() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the ds: prefix is not bound to the xmldsig namespace, and
        // DOM returns null for every local name.
        factory.setNamespaceAware(true);
        Element signature = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
                "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:SignedInfo/></ds:Signature>")))
                .getDocumentElement();

        // Only the exception type is checked. The empty SignedInfo gives the reader a second
        // element without adding any content to read.
        assertThrows(XmlException.class, () -> XadesSignature.parseSignature(signature));
    }
}
