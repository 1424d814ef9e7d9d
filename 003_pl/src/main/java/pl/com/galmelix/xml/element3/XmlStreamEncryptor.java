/*
 * Works like XmlEncryptor: it holds a serialized XML element, embeds it into output through sign,
 * and applies the transform described by the node field to a given node in encryptNode. Unlike
 * XmlEncryptor, encryptNode marks its input as a node set with comments excluded and wraps
 * failures without printing them. fromNode checks the local name and serializes the element into a
 * new instance. All names and messages come from a string table decoded when the class loads.
 */
package pl.com.galmelix.xml.element3;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;
import pl.com.galmelix.xml.signature.Signer;

public class XmlStreamEncryptor extends Signer {
	private String xmlSource = "";

	public String getXmlSource() {
		return this.xmlSource;
	}

	public static String getLabel() {
		// Returns entry 6 of the decoded string table.
		return strings[6];
	}

	public XmlStreamEncryptor(String xmlSource) {
		this.xmlSource = xmlSource;
	}

	public byte[] encryptNode(Node node) throws EngineException {
		try {
			org.apache.xml.security.transforms.Transform.registerDefaultAlgorithms();
			// The node field must be an Element naming the transform, or the cast throws
			// ClassCastException; "" is the base URI.
			org.apache.xml.security.transforms.Transform engine = new org.apache.xml.security.transforms.Transform((Element) this.node, "");

			org.apache.xml.security.signature.XMLSignatureInput input = new org.apache.xml.security.signature.XMLSignatureInput(node);

			// Tells the library to treat the input as a node set and to drop comment nodes before
			// the transform runs.
			input.setExcludeComments(true);
			input.setNodeSet(true);

			byte[] data = engine.performTransform(input).getBytes();

			return data;
		} catch (Exception e) {
			// The cause is not printed here, only wrapped with strings[0] as the message.
			throw new EngineException(strings[0], e);
		}
	}

	public static Signer fromNode(Node node) throws XmlException {
		Signer block = null;
		String localName = node.getLocalName();

		// Other local names throw XmlException with strings[10]; serialization failures are
		// printed and return null.
		if (localName.equals(strings[1])) {
			try {
				String source = new String(
						XmlSerializer.serializeNode(node),
						StandardCharsets.UTF_8);

				block = new XmlStreamEncryptor(
						source);
			} catch (Exception e) {
                            e.printStackTrace();
			}
		} else {
			throw new XmlException(strings[10]);
		}
		return block;
	}
	
	@Override
	public byte[] sign(String encoding, String publicKey) {
		XmlWriter writer = new XmlWriter(encoding, publicKey);
		int flag = AbstractEncryptor.checkMode();
		
		writer.writeIndented(Defaults.getPrefix() + strings[9]);
		String atr = strings[4];
		// With a nonzero shared mode only the algorithm attribute is written, and only if the
		// prefix is non-null.
		if (flag == 0) {
			if (Defaults.getPrefix() != null)
				writer.writeAttribute(strings[8], algorithmName);
			writer.writeBlankLine(true);
		} else {
			// A prefix "p:" appends "p" to strings[4] to form the attribute name; an empty prefix
			// leaves strings[4] as it is.
			if (Defaults.getPrefix().length() > 0)
				atr += "" + Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
			writer.writeAttribute(atr, strings[2]);
			if (algorithmName != null)
				writer.writeAttribute(strings[8], algorithmName);
			writer.writeBlankLine(true);
		}
		
		try
		{
		    DocumentBuilder builder = XmlUtils.getIgnoreWhitespaceFactory().newDocumentBuilder();
		    
		    Document srcDoc = builder.parse(new ByteArrayInputStream(xmlSource.getBytes()));
		    
		    // Serializes the first child of the parsed source into the output.
		    Transformer transformer = TransformerFactory.newInstance().newTransformer();
		    // Sets the output property named by strings[3] to strings[7] before serializing.
		    transformer.setOutputProperty(strings[3], strings[7]);
		    StringWriter stringWriter = new StringWriter();
		    transformer.transform(new DOMSource(srcDoc.getFirstChild()), new StreamResult(stringWriter));
		    
		    writer.writeRaw(stringWriter.toString());
		}
		catch (Exception e)
		{   
		    // Failures are printed and dropped, so the final tag below is still written.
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
	
	private static final String[] strings;

	// Decodes the string table used by this class.
	static {
		// Decodes 11 entries in two passes: the first starts with a chunk length of 23 and key 92,
		// the second with 9 and key 60. Each char is XORed with key ^ mask over a seven-value mask
		// cycle, and the char after a chunk gives the next chunk's length.
		String[] decoded = new String[11];
		int index = 0;
		String identifier = "";
		int len = identifier.length();
		char decrement = 23;
		int key = 92;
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
					mask = 26;
					break;
				case 1:
					mask = 57;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 85;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 71;
					break;
				default:
					mask = 3;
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
			decrement = 9;
			key = 60;
			i = -1;
			lastPart = true;
		}
		strings = decoded;
	}
}
