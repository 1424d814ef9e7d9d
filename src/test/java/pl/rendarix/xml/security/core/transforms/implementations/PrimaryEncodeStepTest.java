package pl.rendarix.xml.security.core.transforms.implementations;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class PrimaryEncodeStepTest {

    /**
     * The input covers what canonicalisation changes: attribute order, single quotes, a comment
     * and an empty element.
     */
    private static final String XML = "<a:root xmlns:a=\"urn:a\" xmlns:b=\"urn:b\" z=\"1\" y='2'>"
            + "<!-- note --><b:x>text &amp; more</b:x>\n<e/></a:root>";

    @BeforeAll
    static void register() throws Exception {
        // as the bundled library did: the transform is registered under its own algorithm URI
        Transform.register(new PrimaryEncodeStep().engineGetURI(), PrimaryEncodeStep.class);
    }

    /**
     * Each call parses a fresh document, so the transform and the reference canonicaliser never
     * share one.
     */
    private static Document parse() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(XML.getBytes(UTF_8)));
    }

    private static Transform transformFor(Document doc) throws Exception {
        Transform transform = new Transform(doc, new PrimaryEncodeStep().engineGetURI());
        // The private transformSpi field shows that the registered PrimaryEncodeStep, not another
        // class, handles the URI. This breaks if the library renames the field.
        Field spi = Transform.class.getDeclaredField("transformSpi");
        spi.setAccessible(true);
        assertSame(PrimaryEncodeStep.class, spi.get(transform).getClass());
        return transform;
    }

    @Test
    void canonicalisesAndDigestsADocumentThroughTheRegisteredTransform() throws Exception {
        Document doc = parse();
        byte[] canonical = transformFor(doc).performTransform(new XMLSignatureInput(doc)).getBytes();

        // The comment is dropped, attributes are sorted (y before z), quotes become double, <e/>
        // becomes <e></e>, and the newline text stays.
        assertEquals("<a:root xmlns:a=\"urn:a\" xmlns:b=\"urn:b\" y=\"2\" z=\"1\"><b:x>text &amp; more</b:x>\n"
                + "<e></e></a:root>", new String(canonical, UTF_8));
        // The reference is the library's C14N 1.1 without comments. Equal SHA-256 digests mean a
        // signature over either output would match.
        byte[] expected = new Canonicalizer11_OmitComments().engineCanonicalizeSubTree(parse());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(expected),
                MessageDigest.getInstance("SHA-256").digest(canonical));
    }

    @Test
    void writesTheCanonicalFormToTheGivenStream() throws Exception {
        Document doc = parse();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream overload must write exactly the bytes the returning overload gives.
        transformFor(doc).performTransform(new XMLSignatureInput(doc), out);

        assertArrayEquals(new Canonicalizer11_OmitComments().engineCanonicalizeSubTree(parse()), out.toByteArray());
    }
}
