/*
 * Holds a serialized XML fragment, and digest writes that fragment inside an enclosing element
 * whose attributes depend on the shared string array and the prefix. create checks a DOM node's
 * local name, serializes it through XmlCodec and wraps the text in a new instance. encodeNode and
 * decodeNode run the Apache XML Security transform held in the inherited element over a node.
 * encodeNode returns the output bytes and decodeNode returns the resulting sub-node. The static
 * texts table supplies names, property values and error messages.
 */
package pl.com.galmelix.xml.signature3;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XmlCodec;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class XPathSerializer extends DigestMethod {

	private String xml = "";

	public String getXml() {
		return xml;
	}

	/**
	 * The XPath built here with a namespace context stays local to the constructor; only xml is
	 * kept.
	 */
	public XPathSerializer(String xml) {
		this.xml = xml;
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		xpath.setNamespaceContext(new XmlNamespaceContext());
	}

	@Override
	public byte[] digest(String elementText, String documentText) {
		String[] prev = AbstractSerializer.getStrings();
		XmlWriter encoder = new XmlWriter(elementText, documentText);
		encoder.writeIndented(Settings.getPrefix() + texts[9]);
		String namesp = texts[6];
		String ss = Settings.getPrefix();
		String s;
		// the namespace attribute is only written when the string table is set
		if (prev != null) {
			// Adds the prefix minus its last character to the attribute name. A prefix "ds:" gives
			// "ds", and an empty prefix adds nothing.
			if (ss.length() > 0)
				namesp += "" + Settings.getPrefix().substring(0, Settings.getPrefix().length() - 1);
			encoder.writeAttribute(namesp, texts[10]);
			s = algorithm;
		} else
			s = ss;
		// With the array set, the algorithm attribute appears only for a non-null algorithm.
		// Without it, the test is on the prefix instead, though the algorithm is still the value
		// written.
		if (s != null)
			encoder.writeAttribute(texts[3], algorithm);
		encoder.writeBlankLine(true);
		// Re-parses the stored text ignoring whitespace and re-serializes its first child with the
		// output property named by texts[2]. Failures are only printed, so the element is still
		// finished below.
		try {
			DocumentBuilder builder = XmlUtils.getIgnoreWhitespaceFactory().newDocumentBuilder();
			Document xmlDoc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			String s1 = texts[2], s2 = texts[7];
			t.setOutputProperty(s1, s2);
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(xmlDoc.getFirstChild()), new StreamResult(sw));
			encoder.writeRaw(sw.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The tag is named by the prefix plus texts[8].
		encoder.writeOpenTag(Settings.getPrefix() + texts[8]);
		byte[] rtn = encoder.getOutput();
		return rtn;
	}

	@Override
	public byte[] digestWithKey(String canonicalizationMethod, String nsTsp, String ns) {
		return null;
	}

	/**
	 * Unlike DomSerializer.encodeNodeOptions, the input keeps its default comment and node-set
	 * settings. Errors are printed and then rethrown as an EngineException.
	 */
	public byte[] encodeNode(Node node) throws EngineException {
		try {
			org.apache.xml.security.transforms.Transform.registerDefaultAlgorithms();
			org.apache.xml.security.transforms.Transform ctx = new org.apache.xml.security.transforms.Transform((Element) element, "");
			org.apache.xml.security.signature.XMLSignatureInput dom = new org.apache.xml.security.signature.XMLSignatureInput(node);
			return ctx.performTransform(dom).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineException(texts[0], e);
		}
	}

	/**
	 * Runs the same transform but returns the output's sub-node rather than bytes. Errors are
	 * printed and rethrown with the message texts[5].
	 */
	public Node decodeNode(Node node) throws EngineException {
		try {
			org.apache.xml.security.transforms.Transform.registerDefaultAlgorithms();
			org.apache.xml.security.transforms.Transform imp = new org.apache.xml.security.transforms.Transform((Element) element, "");
			org.apache.xml.security.signature.XMLSignatureInput encd = new org.apache.xml.security.signature.XMLSignatureInput(node);
			Node elem = imp.performTransform(encd).getSubNode();
			return elem;
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineException(texts[5], e);
		}
	}

	private static final String[] texts;

	// decodes the string table
	static {
		// Two passes fill the table, with start lengths and keys set here and after the first
		// string ends. Each character is XORed with the key combined with a mask chosen by index
		// modulo 7.
		String[] decoded = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0017';
		int position = -1;
		int key = 62;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 111;
					break;

				case 1:
					mask = 121;
					break;

				case 2:
					mask = 101;
					break;

				case 3:
					mask = 1;
					break;

				case 4:
					mask = 78;
					break;

				case 5:
					mask = 27;
					break;

				default:
					mask = 4;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '"';
			position = -1;
			key = 41;
			secondPart = true;
		}
		texts = decoded;
	}

	/**
	 * A wrong local name throws XmlException. A failure to serialize or to decode with the charset
	 * in texts[11] is printed and yields null.
	 */
	public static DigestMethod create(Node node) throws XmlException {
		if (!node.getLocalName().equals(texts[4]))
			throw new XmlException(texts[1]);
		String s = null;
		try {
			byte[] s2 = XmlCodec.serialize(node);
			s = new String(s2, texts[11]);
			XPathSerializer xb = new XPathSerializer(s);
			return xb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
