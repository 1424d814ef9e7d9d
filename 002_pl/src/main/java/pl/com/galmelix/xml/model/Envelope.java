/*
 * Models one envelope element of an XML message whose children are a signature, an optional info
 * reference, an attachment, a timestamp, an optional batch extension, a security item and an
 * optional nested SignedEnvelope. parse walks a DOM node's children, picks each element by its
 * local name, and fills the matching field through its setter. serialize writes them back through
 * XmlWriter in one fixed order and recurses into the nested envelope. The static encoding value is
 * shared with Message and SignedEnvelope, and each of their parse and serialize methods branches
 * on whether it is null.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.ItemElement;
import pl.com.galmelix.xml.elements.Theme;
import pl.com.galmelix.xml.elements.CodeElement;

public class Envelope extends XmlElement 
{
	/**
	 * Set from entry 3 of the string table in the static initializer; serialize uses it as the tag
	 * name and parse puts it in its error message.
	 */
	public static String namespace;
	
	public Envelope() {
	}
	
	public Envelope getParent() {
		return parent;
	}

	public void setParent(SignedEnvelope parent) {
		this.parent = parent;
	}

	public ItemElement getSecurity() {
		return security;
	}

	public void setSecurity(ItemElement security) {
		this.security = security;
	}

	public CodeElement getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(CodeElement timestamp) {
		this.timestamp = timestamp;
	}

	public DescriptionElement getSignature() {
		return signature;
	}

	public void setSignature(DescriptionElement signature) {
		this.signature = signature;
	}

	public Theme getAttachment() {
		return attachment;
	}
	public void setAttachment(Theme attachment) {
		this.attachment = attachment;
	}

	/**
	 * All child fields start null; serialize reads signature without a check, and attachment,
	 * timestamp and security too when an encoding is set, so these must be filled first.
	 */
	DescriptionElement signature = null;
	ReferenceElement info = null;
	Theme attachment = null;
	CodeElement timestamp = null;
	Batch extension = null;
	ItemElement security = null;
	/**
	 * The nested signed envelope; serialize writes it after this envelope's other children, so a
	 * chain of parents nests one inside another.
	 */
	Envelope parent = null;
	
	
	public ReferenceElement getInfo() {
		return info;
	}
	public void setInfo(ReferenceElement info) {
		this.info = info;
	}
	public Batch getExtension() {
		return extension;
	}
	public void setExtension(Batch extension) {
		this.extension = extension;
	}
	
	public static void setEncoding(String _encoding) {
		encoding = _encoding;
	}

	public static String getEncoding() {
		return encoding;
	}


	/**
	 * Static and shared by every Envelope, Message and SignedEnvelope; each parse and serialize
	 * reads it once at the start.
	 */
	private static String encoding;
	
	private static final String[] strings;

	static {
		setEncoding("");
		// Eight slots: the first unpack call returns how many entries it stored, and the second
		// call goes on filling from that index.
		String[] table = new String[8];
		int count = unpack("", 5, 105, table, 0);
		unpack("", 18, 38, table, count);
		strings = table;
		namespace = table[3];
	}

	/** Reads length-prefixed entries from a blob; the first entry's length is passed in. */
	private static int unpack(String blob, int firstLength, int key, String[] table, int count) {
		int pos = 0;
		int length = firstLength;
		while (true) {
			table[count++] = decode(blob.substring(pos, pos + length), key);
			pos += length;
			// Stops once the read position reaches the blob's end; the returned count is the next
			// free slot in the table.
			if (pos >= blob.length()) {
				return count;
			}
			// Each later entry's length is the code of the one char that comes before it, e.g.
			// after a 5-char first entry the char at index 5 gives the next length and reading
			// resumes at index 6.
			length = blob.charAt(pos);
			pos++;
		}
	}

	/** Decodes one entry of the string table. */
	private static String decode(String text, int key) {
		int[] masks = {80, 31, 59, 78, 11, 38, 103};
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			// The key is XORed with a mask that cycles every 7 chars, so char 9 uses masks[2];
			// XORing the same way a second time gives back the input.
			chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public byte[] serialize(String spaces, String nl) 
	{
		XmlWriter xml = new XmlWriter(spaces, nl);
		String e = getEncoding();

		xml.writePrefixed(namespace, dirty);
		// Children are written in a fixed order: signature, then info, attachment and timestamp,
		// then extension and security, then the parent, while parse accepts them in any order.
		xml.writeRawBytes(signature.serialize(spaces + "", nl));
		if (e != null) {
			if(info != null) {
				xml.writeRawBytes(info.serialize(spaces + "", nl));
			}
			xml.writeRawBytes(attachment.serialize(spaces + "", nl));
			xml.writeRawBytes(timestamp.toBytes(spaces + "", nl));
		}
		if (e != null) {
			if(extension != null) {
				xml.writeRawBytes(extension.toBytes(spaces+"", nl));
			}
			xml.writeRawBytes(security.serialize(spaces + "", nl));
		}

		// With an encoding set, the parent is written only when it is non-null.
		if (e == null || parent != null) {
			xml.writeRawBytes(parent.serialize(spaces + "", nl));
		}
		// Writes the namespace tag again after all children.
		xml.writeOpenTag(namespace);
		byte[] buff = xml.getOutput();
		if (e == null) {
			XmlElement.register(XmlElement.token());
		}
		return buff;
	}

	public static Envelope parse(Node node) throws XmlException {
		String e = getEncoding();
		Envelope env;
		try {
			env = new Envelope();
			env.setNode(node);
			
			// Each child is tested against table entries and the Batch and SignedEnvelope names;
			// the first match is stored, and a later child with the same name replaces it.
			NodeList children = node.getChildNodes();
			int i = 0;
			do {
				if (i >= children.getLength()) {
					break;
				}
				child: {
					String local = children.item(i).getLocalName();
					if (e != null) {
						// Children without a local name, such as text between elements, are
						// skipped.
						if (local == null) {
							break child;
						}
						local = children.item(i).getLocalName();
					}

					boolean check = local.equals(strings[1]);
					if (e != null) {
						if (check) {
							DescriptionElement digest = DescriptionElement.parse(children
									.item(i));
							env.setSignature(digest);
							break child;
						}
						if (children.item(i).getLocalName().equals(strings[6])) {
							ReferenceElement info = ReferenceElement.parse(children.item(i));
							env.setInfo(info);
							break child;
						}
						if (children.item(i).getLocalName().equals(strings[4])) {
							Theme theme = Theme.parse(children.item(i));
							env.setAttachment(theme);
							break child;
						}
						if (children.item(i).getLocalName().equals(strings[5])) {
							CodeElement timestamp = CodeElement.parse(children.item(i));
							env.setTimestamp(timestamp);
							break child;
						}
						if (children.item(i).getLocalName().equals(Batch.elementName)) {
							Batch batch = Batch.fromNode(children.item(i));
							env.setExtension(batch);
							break child;
						}
						if (children.item(i).getLocalName().equals(strings[2])) {
							ItemElement security = ItemElement.parse(children.item(i));
							env.setSecurity(security);
							break child;
						}
						check = children.item(i).getLocalName()
								.equals(SignedEnvelope.elementName);
					}
					// Reached only when no earlier name matched, so check now tells whether the
					// child is a nested signed envelope.
					if (check) {
						SignedEnvelope parent = (SignedEnvelope)SignedEnvelope.parse(children
								.item(i));
						env.setParent(parent);
					}
				}
				i++;
			}
			while (e != null);
		} catch (Exception x) {
			// Any failure in a child parser, the cast or a name lookup becomes one XmlException
			// whose message holds the namespace; the cause is dropped.
			throw new XmlException(strings[7] + Envelope.namespace + strings[0]);
		}
		return env;
	}

}
