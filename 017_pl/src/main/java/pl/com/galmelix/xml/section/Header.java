/*
 * Reads and writes a header element that carries an encryptor or a signer resource together with a
 * Content child. parse routes children by local name to ResourceElement, BinaryResource or
 * Content. toBytes writes the tag, then the encryptor bytes if present and the toggle is clear,
 * otherwise the signer bytes, then the content, then tagName again. After writing, it may flip the
 * shared Body.toggled flag, depending on XmlNodeHolder.guard, which Section.encodeXML increments.
 */
package pl.com.galmelix.xml.section;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.BinaryResource;

public class Header extends SignerBase {

	public static final String tagName;

	private Content content = null;

	private static final String[] texts;

	static {
		tagName = decode("");
		String[] values = new String[3];
		values[0] = decode("");
		values[1] = decode("");
		values[2] = decode("");
		texts = values;
	}

	// Decodes an obfuscated string constant.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int key;
			// The key cycles every five characters; index 9, for example, uses the default-branch
			// key.
			switch (index % 5) {
			case 0:
				key = 94;
				break;
			case 1:
				key = 62;
				break;
			case 2:
				key = 119;
				break;
			case 3:
				key = 114;
				break;
			default:
				key = 110;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public byte[] toBytes(String indent, String ns) {
		boolean toggleStepValue = Body.toggled;
		XmlWriter out = new XmlWriter(indent, ns);
		if (!toggleStepValue) {
			out.writePrefixed(tagName, valid);
		}
		// The signer branch runs whenever the toggle was set or no encryptor exists, so getSigner
		// must return a value in those cases; content is written unconditionally and must be set
		// as well.
		if (!toggleStepValue && getEncryptor() != null) {
			out.writeRawBytes(getEncryptor().loadBytes(indent + "", ns));
		} else {
			out.writeRawBytes(getSigner().serialize(indent + "", ns));
		}
		out.writeRawBytes(content.toBytes(indent + "", ns));
		out.writeOpenTag(tagName);
		byte[] toByteArray = out.getOutput();
		// With guard nonzero, the flag is set to the inverse of its value at entry, so later calls
		// in Body, Footer, Header and Section take the other branches; with guard zero, the flag
		// is left alone.
		if (XmlNodeHolder.guard != 0) {
			Body.toggled = !toggleStepValue;
		}
		return toByteArray;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public static Header parse(Node node) throws XmlException {
		boolean toggleStepValue = Body.toggled;
		Header header = new Header();
		header.setNode(node);
		NodeList childs = node.getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			if (toggleStepValue) {
				break;
			}
			if (childs.item(i).getLocalName() != null) {
				if (childs.item(i).getLocalName().equals(texts[0])) {
					header.setEncryptor(ResourceElement.parseResource(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(texts[1])) {
					header.setSigner(BinaryResource.fromNode(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(tagName)) {
					header.setContent(Content.parse(childs.item(i)));
				}
			}
		}
		// Only a node with no children is rejected; any missing encryptor, signer or content stays
		// null.
		if (childs.getLength() == 0) {
			throw new XmlException(texts[2]);
		}
		return header;
	}
}
