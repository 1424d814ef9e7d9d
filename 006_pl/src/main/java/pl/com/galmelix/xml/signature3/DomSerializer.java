/*
 * Holds a serialized XML fragment, and digest writes that fragment wrapped in an enclosing
 * element. create checks a DOM node's local name against a stored string, serializes the node
 * through XmlCodec and wraps the text in a new instance. encodeNodeOptions instead runs the Apache
 * XML Security transform held in the inherited element over a given node. The texts table is
 * filled once by the static initializer and supplies the names, property values and messages used
 * here.
 */
package pl.com.galmelix.xml.signature3;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XmlCodec;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class DomSerializer extends DigestMethod {

	private String xml = "";

	public String getXml() {
		return xml;
	}

	public static String getLabel() {
		return texts[0];
	}

	public DomSerializer(String xml) {
		super();
		this.xml = xml;
	}

	/**
	 * Registers the default algorithms on each call, then builds a Transform from the inherited
	 * element with an empty base URI. The node goes in as a node set with comments excluded, and
	 * any failure is wrapped in an EngineException.
	 */
	public byte[] encodeNodeOptions(Node node) throws EngineException {
		try {
			org.apache.xml.security.transforms.Transform.registerDefaultAlgorithms();
			org.apache.xml.security.transforms.Transform ctx = new org.apache.xml.security.transforms.Transform((Element) element, "");
			org.apache.xml.security.signature.XMLSignatureInput dom = new org.apache.xml.security.signature.XMLSignatureInput(node);
			dom.setExcludeComments(true);
			dom.setNodeSet(true);
			return ctx.performTransform(dom).getBytes();
		} catch (Exception e) {
			throw new EngineException(texts[8], e);
		}
	}

	/**
	 * Returns null, after printing the stack trace, if serializing the node or decoding it with
	 * the charset named in texts[6] fails. A wrong local name throws instead.
	 */
	public static DigestMethod create(Node node) throws XmlException {
		if (!node.getLocalName().equals(texts[7]))
			throw new XmlException(texts[10]);
		String s = null;
		try {
			byte[] s2 = XmlCodec.serialize(node);
			s = new String(s2, texts[6]);
			DomSerializer xb = new DomSerializer(s);
			return xb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public byte[] digest(String elementText, String documentText) {

		XmlWriter encoder = new XmlWriter(elementText, documentText);
		encoder.writeIndented(Settings.getPrefix() + texts[11]);
		String[] prev = AbstractSerializer.getStrings();
		String s = texts[3];
		String ss = Settings.getPrefix();
		String l;
		// the namespace attribute is only written when the string table is set
		if (prev != null) {
			// Appends the prefix minus its last character to the attribute name. For example, a
			// prefix "ds:" adds "ds".
			if (ss.length() > 0)
				s += "" + Settings.getPrefix().substring(0, Settings.getPrefix().length() - 1);
			encoder.writeAttribute(s, texts[1]);
			l = algorithm;
		} else
			l = ss;
		s = texts[4];
		// When the shared array is set, the algorithm attribute depends on algorithm being
		// non-null. Otherwise it depends on the prefix being non-null, though the algorithm value
		// is still what gets written.
		if (l != null)
			encoder.writeAttribute(s, algorithm);
		encoder.writeBlankLine(true);
		// Re-parses the stored text ignoring whitespace and re-serializes only its first child
		// with one output property set. A parse or transform failure is printed and skipped, so
		// the tag below is still written.
		try {
			DocumentBuilder builder = XmlUtils.getIgnoreWhitespaceFactory().newDocumentBuilder();
			Document xmlDoc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			s = texts[2];
			String s1 = texts[9];
			t.setOutputProperty(s, s1);
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(xmlDoc.getFirstChild()), new StreamResult(sw));
			encoder.writeRaw(sw.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The tag is named by the prefix plus texts[5].
		encoder.writeOpenTag(Settings.getPrefix() + texts[5]);
		byte[] rtn = encoder.getOutput();
		return rtn;
	}

	@Override
	public byte[] digestWithKey(String canonicalizationMethod, String nsTsp, String ns) {
		return null;
	}

	private static final String[] texts;

	// decodes the string table
	static {
		// Fills texts in two passes, each with its own start length and key. Each entry is a run
		// of characters whose length is the character just before it. Every character is XORed
		// with the key combined with one of seven masks chosen by its index modulo 7.
		String[] decoded = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int key = 117;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 15;
					break;

				case 1:
					mask = 35;
					break;

				case 2:
					mask = 70;
					break;

				case 3:
					mask = 23;
					break;

				case 4:
					mask = 8;
					break;

				case 5:
					mask = 27;
					break;

				default:
					mask = 85;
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
			chunkLength = '\'';
			position = -1;
			key = 62;
			secondPart = true;
		}
		texts = decoded;
	}
}
