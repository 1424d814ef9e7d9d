/*
 * Wraps a serialized XML element as a Signer. sign writes a start element through XmlWriter,
 * embeds the reparsed source and ends with a final tag. encryptNode applies the transform
 * described by the node field to a given node and returns the resulting bytes, and decryptNode
 * parses those bytes back into a DOM root element. fromNode builds an instance by serializing a
 * DOM element to UTF-8 text. All names and messages come from a string table decoded in the static
 * block, and sign's attributes depend on the shared AbstractEncryptor mode.
 */
package pl.com.galmelix.xml.element3;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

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

import org.apache.xml.security.exceptions.XMLSecurityException;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;
import pl.com.galmelix.xml.signature.Signer;

public class XmlEncryptor extends Signer {
	/**
	 * Holds the element as text; sign reparses it on every call instead of keeping a DOM tree.
	 */
	private String xmlSource = "";

	public String getXmlSource() {
		return this.xmlSource;
	}

	public XmlEncryptor(String xmlSource) {
		this.xmlSource = xmlSource;

		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new PrefixNamespaceContext());
	}

	@Override
	public byte[] sign(String encoding, String publicKey) {
		XmlWriter writer = new XmlWriter(encoding, publicKey);
		int flag = AbstractEncryptor.checkMode();

		writer.writeIndented(Defaults.getPrefix() + strings[0]);
		String atr = strings[6];
		// A zero flag means the shared mode is nonzero. In that case only the algorithm attribute
		// is written, and only when the prefix is non-null.
		if (flag == 0) {
			if (Defaults.getPrefix() != null)
				writer.writeAttribute(strings[1], algorithmName);
			writer.writeBlankLine(true);
		} else {
			// Adds the prefix minus its last character to the attribute name, so a prefix "p:"
			// gives strings[6] followed by "p"; an empty prefix leaves the name unchanged.
			if (Defaults.getPrefix().length() > 0)
				atr += "" + Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
			writer.writeAttribute(atr, strings[2]);
			if (algorithmName != null)
				writer.writeAttribute(strings[1], algorithmName);
			writer.writeBlankLine(true);
		}

		try {
			DocumentBuilder builder = XmlUtils.getIgnoreWhitespaceFactory()
					.newDocumentBuilder();

			Document srcDoc = builder.parse(new ByteArrayInputStream(xmlSource.getBytes()));

			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			// Only the first child of the parsed document is serialized, with the output property
			// named by strings[7] set to strings[10].
			transformer.setOutputProperty(strings[7], strings[10]);
                        StringWriter stringWriter = new StringWriter();
			transformer.transform(new DOMSource(srcDoc.getFirstChild()),
					new StreamResult(stringWriter));

			writer.writeRaw(stringWriter.toString());
		} catch (Exception e) {
                    // Parse or transform failures are printed and swallowed, so the result still
                    // holds the start element and the final tag but no embedded source.
                    e.printStackTrace();
		}
		writer.writeOpenTag(Defaults.getPrefix() + strings[5]);

		return writer.getOutput();
	}

	@Override
	public byte[] sign(String payload, String encoding, String publicKey) {
		// This overload yields null for this type.
		return null;
	}

	public byte[] encryptNode(Node node) throws EngineException {
		try {
			org.apache.xml.security.signature.XMLSignatureInput engine = transformNode(node);

			byte[] data = engine.getBytes();

			return data;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the transform is printed and rethrown as EngineException with
			// strings[9].
			throw new EngineException(strings[9], e);
		}
	}

	public Node decryptNode(Node node) throws EngineException {
		try {
			// Gets its bytes by running the same transform as encryptNode, then decodes them with
			// XMLDecoder and returns the document element.
			byte[] encrypted = encryptNode(node);

			XMLDecoder cryptDecoder = new XMLDecoder();

			Node root = XmlUtils.getDocumentElement(cryptDecoder.decode(encrypted));

			return root;
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are wrapped again with strings[3], including the EngineException from
			// encryptNode, whose stack trace has then been printed twice.
			throw new EngineException(strings[3], e);
		}

	}

	private org.apache.xml.security.signature.XMLSignatureInput transformNode(Node node)
			throws XMLSecurityException, IOException {
		// Registers the library's default transform algorithms so that the Transform constructor
		// can look up the algorithm named by its element.
		org.apache.xml.security.transforms.Transform.registerDefaultAlgorithms();
		// The node field must be an Element describing the transform, or the cast throws
		// ClassCastException; "" is passed as the base URI.
		org.apache.xml.security.transforms.Transform engine = new org.apache.xml.security.transforms.Transform((Element) this.node, "");

		// The argument node is the data being transformed, not the transform definition.
		org.apache.xml.security.signature.XMLSignatureInput input = new org.apache.xml.security.signature.XMLSignatureInput(node);
		org.apache.xml.security.signature.XMLSignatureInput output = engine.performTransform(input);

		return output;
	}

	public static Signer fromNode(Node node) throws XmlException {
		XmlEncryptor encryptor = null;
		String localName = node.getLocalName();

		// Any other local name throws XmlException with strings[8]; a serialization failure is
		// printed and leaves the result null.
		if (localName.equals(strings[4])) {
			try {
				String source = new String(
						XmlSerializer.serializeNode(node),
						StandardCharsets.UTF_8);

				encryptor = new XmlEncryptor(source);
			} catch (Exception e) {
                            e.printStackTrace();
			}
		} else {
			throw new XmlException(strings[8]);
		}
		return encryptor;
	}

	private static final String[] strings;

	// Decodes the string table used by this class.
	static {
		// Fills 11 entries in two passes over identifier. The first pass starts with a chunk
		// length of 9 and key 66, and the second starts with 23 and key 77 once the first runs
		// out; lastPart ends the loop after the second pass. Each char is XORed with key ^ mask,
		// with mask cycling over seven values, and the char after each chunk sets the next chunk's
		// length.
		String[] decoded = new String[11];
		int index = 0;
		String identifier = "";
		int len = identifier.length();
		char decrement = 9;
		int key = 66;
		boolean lastPart = false;
		int i = -1;
		while (true) {
			i++;
			char[] arr1 = identifier.substring(i, i + decrement).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 30;
					break;
				case 4:
					mask = 19;
					break;
				case 5:
					mask = 48;
					break;
				default:
					mask = 72;
					break;
				}
				arr1[pos] = (char) (arr1[pos] ^ (key ^ mask));
				pos++;
			} while (pos < arr1.length);
			decoded[index++] = new String(arr1).intern();
			if ((i += decrement) < len) {
				decrement = identifier.charAt(i);
				continue;
			}
			if (lastPart) {
				break;
			}
			identifier = "";
			len = identifier.length();
			decrement = 23;
			key = 77;
			i = -1;
			lastPart = true;
		}
		strings = decoded;
	}
}
