/*
 * Keeps an element as serialized XML text, writes that text back into requests, and applies the
 * transform described by the inherited node to other nodes. fromNode4 checks the local name and
 * builds an instance from the node's UTF-8 serialization, or returns null when that fails.
 * encodeRequest opens an indented prefixed tag and writes attributes that depend on whether
 * BaseCipher holds a key. It then reparses and re-serializes the stored XML and ends with a second
 * prefixed tag name, all names coming from the static string table.
 */
package pl.com.galmelix.xml.elements3;

import pl.com.galmelix.xml.signature.Defaults;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * <p>
 * Decryptor element that writes its XML content into requests and encodes nodes
 * as encoded, compressed messages.
 * </p>
 */

public class XmlDecryptor extends XmlEncryptionMethod {

	private String xml = ""; //$NON-NLS-1$

	public String getXml() {
		return xml;
	}

	public static String getTag() {
		return __strings[8];
	}

	public XmlDecryptor(String xml) {
		this.xml = xml;

	}

	public byte[] encodeNode(Node input) throws EngineException {

		try {
			// Registers the default transform algorithms on every call, so the Transform
			// constructor can resolve the algorithm the element names.
			Transform.registerDefaultAlgorithms();
			// The cast fails if the inherited node is not an Element; that failure, like any other
			// here, is wrapped in an EngineException.
			Transform encryptor = new Transform((Element) node, ""); //$NON-NLS-1$
			XMLSignatureInput mIn = new XMLSignatureInput(input);
			// Comments are dropped and the input is handled as a node set before the transform
			// runs.
			mIn.setExcludeComments(true);
			mIn.setNodeSet(true);

			XMLSignatureInput mOut = encryptor.performTransform(mIn);
			return mOut.getBytes();
		} catch (Exception ex) {
			throw new EngineException(__strings[5], ex);
		}
	}

	/**
	 * @param corrected
	 * @return
	 */
	public static XmlEncryptionMethod fromNode4(Node corrected)
			throws XmlException {
		if (!corrected.getLocalName().equals(__strings[2])) {
			throw new XmlException(__strings[3]);
		}
		XmlDecryptor target = null;
		try {
			byte[] ar = DomSerializer.serialize(corrected);
			target = new XmlDecryptor(new String(ar, StandardCharsets.UTF_8));
		} catch (Exception x) {
			// A serialization failure is only printed, so callers get null instead of an
			// exception.
			x.printStackTrace();
		}
		return target;

	}

	@Override
	public byte[] encodeRequest(String ns, String xmllns) {
		XmlWriter xw = new XmlWriter(ns, xmllns);
		String encryptionKey = BaseCipher.getKey();
		xw.writeIndented(Defaults.getPrefix() + __strings[7]);
		StringBuilder uri = new StringBuilder(__strings[6]);
		String prefix = Defaults.getPrefix();

		if (encryptionKey != null) {
			// The check keeps substring from being called with end -1 on an empty prefix; a prefix
			// such as "ds:" adds "ds" to the attribute name.
			if (prefix.length() > 0) {
				// the prefix without its trailing separator
				uri.append(Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1));
			}
			xw.writeAttribute(uri.toString(), __strings[10]);
			if (algorithm != null) {
				xw.writeAttribute(__strings[1], algorithm);
			}
		} else if (prefix != null) {
			// Without a key, the algorithm attribute is written whenever the prefix is non-null,
			// whereas the keyed branch also needs a non-null algorithm.
			xw.writeAttribute(__strings[1], algorithm);
		}

		xw.writeBlankLine(true);

		try {
			{
				// The stored text is parsed again and only its first child is serialized, with one
				// output property set, so the written content comes from the parsed tree rather
				// than the raw string.
				DocumentBuilderFactory factory = XmlUtils.getIgnoreWhitespaceFactory();
				Document d = factory.newDocumentBuilder().parse(
						new ByteArrayInputStream(xml.getBytes()));
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(__strings[4], __strings[9]);
				StringWriter writer = new StringWriter();
				transformer.transform(new DOMSource(d.getFirstChild()), new StreamResult(writer));
				xw.writeRaw(writer.toString());

			}
		} catch (Exception e) {
			// If parsing or serializing fails, the error is printed and the request is still
			// produced, only without the stored content.
			e.printStackTrace();
		}

		xw.writeOpenTag((Defaults.getPrefix()) + (__strings[0]));
		byte[] arr = xw.getOutput();

		return arr;
	}

	@Override
	public byte[] encodeRequestWithKey(String ns, String xmllns,
	                                   String key) {
		// There is no keyed variant here; this always returns null.
		return null;
	}

	private static final String[] __strings;

	// decodes the string table from two sources with different masks
	static {
		String[] __str = new String[11];
		int __key = 0;
		String __source = "";
		int __len = __source.length();
		char __seekInc = 0x9;
		int __seekPos = -1;
		int __offset = 0x5c;
		boolean __lastSource = false;
		for (;;) {
			__seekPos++;
			char[] __chars = __source.substring(__seekPos, __seekPos + __seekInc).toCharArray();
			int i = 0;
			do {
				int __switchItem;
				switch ((i % 7)) {
					case 0: {
						__switchItem = 0x22;
						break;
					}
					case 1: {
						__switchItem = 0x20;
						break;
					}
					case 2: {
						__switchItem = 0x9;
						break;
					}
					case 3: {
						__switchItem = 0x79;
						break;
					}
					case 4: {
						__switchItem = 0x27;
						break;
					}
					case 5: {
						__switchItem = 0x6;
						break;
					}
					default: {
						__switchItem = 0x3c;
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
			// Once the first source is used up, decoding restarts on a second source with its own
			// first segment length and offset, and __lastSource makes that second pass the final
			// one.
			if (__lastSource) {
				break;
			}
			__source = "";
			__len = __source.length();
			__seekInc = 0x3;
			__seekPos = -1;
			__offset = 0x35;
			__lastSource = true;
		}
		__strings = __str;
	}
}

/* vim: set ts=4 sw=4: */
