/*
 * Keeps an element as serialized XML text, writes it into requests, and runs the transform
 * described by the inherited node over input nodes. Decoding goes from decodeNode through toBytes
 * to transformNode, and XMLDecoder turns the resulting bytes into the returned document element.
 * encodeRequest writes a prefixed opening tag, attributes that depend on the key, the stored XML
 * reparsed and re-serialized, then a second prefixed tag name. fromNode2 checks the local name and
 * builds an instance from the node's UTF-8 serialization, or returns null on failure.
 */
package pl.com.galmelix.xml.elements3;

import pl.com.galmelix.xml.signature.Defaults;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * <p>
 * Encryption element that writes its XML content into requests and encrypts nodes.
 * </p>
 */

public class XmlEncryptor extends XmlEncryptionMethod {

	private String xml = ""; //$NON-NLS-1$

	/**
	 * @return the xml
	 */
	public String getXml() {
		return xml;
	}

	/**
	 * The constructor
	 *
	 * @param xml
	 *            XML content written into requests
	 */
	public XmlEncryptor(String xml) {
		this.xml = xml;
		XPathFactory.newInstance().newXPath().setNamespaceContext(new NamespaceMap());
	}

	@Override
	public byte[] encodeRequest(String ns, String xmllns) {
		String encryptionKey = BaseCipher.getKey();
		XmlWriter xw = new XmlWriter(ns, xmllns);
		xw.writeIndented(Defaults.getPrefix() + __strings[10]);
		StringBuilder uri = new StringBuilder(__strings[3]);
		String prefix = Defaults.getPrefix();

		if (encryptionKey != null) {
			// Skipping an empty prefix keeps substring from being called with end -1; for a prefix
			// like "ds:" the attribute name gains "ds".
			if (prefix.length() > 0) {
				// the prefix without its trailing separator
				uri.append(Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1));
			}
			xw.writeAttribute(uri.toString(), __strings[8]);
			if (algorithm != null) {
				xw.writeAttribute(__strings[7], algorithm);
			}
		} else if (prefix != null) {
			// In the keyless branch the algorithm attribute depends only on the prefix being
			// non-null.
			xw.writeAttribute(__strings[7], algorithm);
		}

		xw.writeBlankLine(true);

		try {
			{
				DocumentBuilderFactory factory = XmlUtils.getIgnoreWhitespaceFactory();
				Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(__strings[5], __strings[2]);
				StringWriter output = new StringWriter();
				// Only the first child of the parsed document is serialized into the request.
				transformer.transform(new DOMSource(document.getFirstChild()), new StreamResult(output));

				xw.writeRaw(output.toString());
			}
		} catch (Exception e) {
			// Failures are printed and the request is still written, without the stored content.
			e.printStackTrace();
		}

		xw.writeOpenTag((Defaults.getPrefix()) + (__strings[1]));
		return xw.getOutput();
	}

	@Override
	public byte[] encodeRequestWithKey(String ns, String xmllns,
	                                   String key) {
		// Always returns null.
		return null;
	}

	public Node decodeNode(Node input) throws EngineException {
		try {
			byte[] b = toBytes(input);
			XMLDecoder dc = new XMLDecoder();
			// XMLDecoder turns the transformed bytes into a document, and callers get back that
			// document's root element.
			return XmlUtils.getDocumentElement(dc.decode(b));
		} catch (Exception x) {
			// An EngineException from toBytes is caught here too, so it is printed again and
			// wrapped under a second message.
			x.printStackTrace();
			throw new EngineException(__strings[6], x);
		}
	}

	public byte[] toBytes(Node input) throws EngineException {
		try {
			return transformNode(input).getBytes();
		} catch (Exception x) {
			x.printStackTrace();
			throw new EngineException(__strings[9], x);
		}
	}

	private XMLSignatureInput transformNode(Node input) throws XMLSecurityException, IOException {
		// Registration must come before building the Transform so its algorithm can be resolved;
		// unlike XmlDecryptor.encodeNode, the input keeps XMLSignatureInput's default comment and
		// node-set settings.
		Transform.registerDefaultAlgorithms();
		Transform encryptor = new Transform((Element) node, ""); //$NON-NLS-1$
		XMLSignatureInput mIn = new XMLSignatureInput(input);
		XMLSignatureInput mOut = encryptor.performTransform(mIn);
		return mOut;
	}

	/**
	 * @param corrected
	 * @return
	 */
	public static XmlEncryptionMethod fromNode2(Node corrected)
			throws XmlException {
		if (!corrected.getLocalName().equals(__strings[4])) {
			throw new XmlException(__strings[0]);
		}
		XmlEncryptionMethod target = null;
		try {
			byte[] ar = DomSerializer.serialize(corrected);
			target = new XmlEncryptor(new String(ar, StandardCharsets.UTF_8));
		} catch (Exception x) {
			// Serialization errors are printed and null is returned.
			x.printStackTrace();
		}
		return target;

	}

	private static final String[] __strings;

	// decodes the string table from two sources with different masks
	static {
		// Eleven entries come from two sources, and each segment's characters are XORed with the
		// offset combined with a value chosen by position modulo 7.
		String[] __str = new String[11];
		int __key = 0;
		String __source = "";
		int __len = __source.length();
		char __seekInc = 0x22;
		int __seekPos = -1;
		int __offset = 26;
		boolean __lastSource = false;
		for (;;) {
			__seekPos++;
			char[] __chars = __source.substring(__seekPos, __seekPos + __seekInc).toCharArray();
			int i = 0;
			do {
				int __switchItem;
				switch ((i % 7)) {
					case 0: {
						__switchItem = 0x69;
						break;
					}
					case 1: {
						__switchItem = 0x38;
						break;
					}
					case 2: {
						__switchItem = 0x3;
						break;
					}
					case 3: {
						__switchItem = 0x55;
						break;
					}
					case 4: {
						__switchItem = 0x5a;
						break;
					}
					case 5: {
						__switchItem = 0x22;
						break;
					}
					default: {
						__switchItem = 0x4d;
						break;
					}
				}
				__chars[i] = ((char) (__chars[i] ^ (__offset ^ __switchItem)));
				i++;
			} while (i < __chars.length);
			__str[__key++] = new String(__chars).intern();
			if ((__seekPos = __seekPos + __seekInc) < __len) {
				__seekInc = __source.charAt(__seekPos);
				continue;
			}
			// After the first source, the loop restarts once on a second source with its own
			// segment length and offset, and it stops when that source is used up.
			if (__lastSource) {
				break;
			}
			__source = "";
			__len = __source.length();
			__seekInc = 0x17;
			__seekPos = -1;
			__offset = 29;
			__lastSource = true;
		}
		__strings = __str;
	}
}

/* vim: set ts=4 sw=4: */
