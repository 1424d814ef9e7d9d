package pl.com.galmelix.xml.document;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

class PropertyTest {

    /** Loading the element base sets the obfuscator's guard, which the other jobs' classes test; the next test starts unset. */
    @AfterAll
    static void unsetGuard() {
        XmlNodeHolder.setGuard(0);
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Namespace awareness is needed for the ds and xenc prefixes the tests below use.
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /**
     * A reference of the signed info as the reference digester reads it, and the digest its
     * canonicalization transform gives the referenced data: that of the data's canonical form.
     */
    @Test
    void readsAReferenceAndDigestsTheCanonicalForm() throws Exception {
        Property reference = Property.parse(parse("<ds:Reference xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\""
                + " Id=\"Ref1\" URI=\"#Object1\"><ds:DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"/>"
                + "<ds:DigestValue>q80=</ds:DigestValue></ds:Reference>"));
        // The fragment URI comes back exactly as written in the attribute.
        assertEquals("#Object1", reference.getUri().toString());
        assertEquals("Ref1", reference.getId());
        assertEquals("http://www.w3.org/2001/04/xmlenc#sha256", reference.getDigestMethod().getValue());
        // The digest value is kept as its Base64 text, not decoded.
        assertEquals("q80=", reference.getDigestValue().getText());

        Transform transform = new Transform();
        transform.setAlgorithm("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        // Extra spaces, single quotes, attribute order b before a and a self-closed element all
        // differ from the canonical form.
        Element data = parse("<data   b='2' a=\"1\"><empty/></data>");
        // Canonical XML sorts attributes, uses double quotes, keeps one space between attributes
        // and writes empty elements as a start and end tag pair. That text, in UTF-8, is what gets
        // hashed.
        byte[] expected = MessageDigest.getInstance("SHA-256")
                .digest("<data a=\"1\" b=\"2\"><empty></empty></data>".getBytes(StandardCharsets.UTF_8));
        // transform returns the SHA-256 digest of the canonical bytes, not the bytes themselves.
        assertArrayEquals(expected, transform.transform(data, SupportedDigestAlgorithm.SHA256));
    }

    /** A reference's transforms are read by Transforms, whose element names are hidden: reading stops when it loads. */
    @Test
    void readingTransformsStopsAtTheirHiddenNames() {
        // The stop is expected in Batch, not in Property: the first test shows a reference without
        // transforms reads fine.
        assertStopsAt("pl.com.galmelix.xml.document.Batch", () -> Property.parse(parse(
                "<ds:Reference xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" URI=\"\"><ds:Transforms>"
                        + "<ds:Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"/></ds:Transforms></ds:Reference>")));
    }

    /** 024's data and key elements read their reference so: a malformed URI is a read error, with its cause. */
    @Test
    void aMalformedReferenceUriIsAReadError() {
        // read, not parse, is the entry point here. The URI value holds a space and a bare percent
        // sign, so it cannot parse as a URI.
        XmlException error = assertThrows(XmlException.class, () -> Property.read(parse(
                "<xenc:CipherReference xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\" URI=\"a b:%\"/>")));
        // The cause is checked by exact class, so a subclass of URISyntaxException would fail this
        // check.
        assertEquals(java.net.URISyntaxException.class, error.getCause().getClass());
    }
}
