package pl.com.galmelix.xml.node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.xml.elements3.AbstractXmlElement;

/**
 * The reference element (a URI, its digest method, read as 017's DigestMethod, and its digest
 * value) reads a DOM node; its base hides its tag names in a string table, so a read stops where the
 * base class loads.
 */
class DigestReferenceElementTest {

	@Test
	void readingAReferenceStopsAtItsHiddenStringTable() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// The ds: prefix must be declared on the root, since the parse is namespace aware.
		// URI="#a" is a same-document reference.
		String xml = "<ds:Reference xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" URI=\"#a\">"
				+ "<ds:DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"/>"
				+ "<ds:DigestValue>AQAB</ds:DigestValue></ds:Reference>";
		Node node = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		// The stop is expected in the base, AbstractXmlElement, not in ReferenceElement, because
		// Java initializes a superclass before its subclass.
		HiddenTables.assertStopsAt(AbstractXmlElement.class.getName(), () -> ReferenceElement.parse(node, 0));
	}
}
