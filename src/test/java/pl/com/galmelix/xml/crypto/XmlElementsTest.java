package pl.com.galmelix.xml.crypto;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.xml.DomSerializer;

/**
 * The XML elements on the base classes (xml.XmlNodeBase, xml.XmlBase) read a DOM node and write
 * it back through DomSerializer; each of them hides its tag names in a string table, so a read or
 * a write stops where the class loads.
 */
class XmlElementsTest {

	private static Document keyValue() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets the ds prefix resolve to the XML Signature namespace.
		factory.setNamespaceAware(true);
		byte[] xml = "<ds:KeyValue xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">AQAB</ds:KeyValue>"
				.getBytes(StandardCharsets.UTF_8);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	@Test
	void readingAnElementStopsAtItsHiddenStringTable() throws Exception {
		// Each test builds its own document, so the read and the write start from separate trees.
		Document doc = keyValue();
		HiddenTables.assertStopsAt(KeyValue.class.getName(), () -> KeyValue.parse(doc.getDocumentElement()));
	}

	@Test
	void writingANodeStopsAtTheSerializersHiddenStringTable() throws Exception {
		Document doc = keyValue();
		// Writing goes through DomSerializer, so the stop is expected there, not at KeyValue.
		HiddenTables.assertStopsAt(DomSerializer.class.getName(), () -> DomSerializer.serialize(doc.getDocumentElement()));
	}
}
