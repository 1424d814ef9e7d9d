package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.BerInteger;
import pl.com.galmelix.xml.elements.BerIssuerName;
import pl.com.galmelix.xml.elements.BorderSpec;
import pl.com.galmelix.xml.elements.ElementValue;
import pl.com.galmelix.xml.elements.ExtrasBlock;

public class Envelope extends XmlNodeHolder {

	public static String wrapperName;
	private ElementValue summary = null;
	private BerIssuerName details = null;
	private BerInteger notes = null;
	private AttachmentElement footer = null;
	private ExtrasBlock extras = null;
	private BorderSpec options = null;
	private static final String[] strings;

	// decodes the string table, stored in two parts with different seeds
	static {
		String[] decoded = new String[9];
		int index = 0;
		String source = "";
		int length = source.length();
		char chunk = '\f';
		int pos = -1;
		int seed = 79;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = source.substring(pos, pos + chunk).toCharArray();
			int k = 0;
			do {
				int key;
				switch (k % 7) {
					case 0:
						key = 78;
						break;
					case 1:
						key = 107;
						break;
					case 2:
						key = 88;
						break;
					case 3:
						key = 89;
						break;
					case 4:
						key = 1;
						break;
					case 5:
						key = 110;
						break;
					default:
						key = 121;
						break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ key));
				k++;
			} while (k < chars.length);
			decoded[index++] = new String(chars).intern();
			if ((pos += chunk) < length) {
				chunk = source.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			source = "";
			length = source.length();
			chunk = '\u0007';
			pos = -1;
			seed = 92;
		}
		strings = decoded;
		wrapperName = strings[8];
	}

	public Envelope() {
	}

	public AttachmentElement getFooter() {
		return this.footer;
	}

	public void setFooter(AttachmentElement footer) {
		this.footer = footer;
	}

	public BerIssuerName getDetails() {
		return this.details;
	}

	public void setDetails(BerIssuerName details) {
		this.details = details;
	}

	public BerInteger getNotes() {
		return this.notes;
	}

	public void setNotes(BerInteger notes) {
		this.notes = notes;
	}

	public ElementValue getSummary() {
		return this.summary;
	}

	public void setSummary(ElementValue summary) {
		this.summary = summary;
	}

	public ExtrasBlock getExtras() {
		return this.extras;
	}

	public void setExtras(ExtrasBlock extras) {
		this.extras = extras;
	}

	public BorderSpec getOptions() {
		return this.options;
	}

	public void setOptions(BorderSpec options) {
		this.options = options;
	}

	public byte[] serialize(String prefix, String encoding) {
		XmlWriter w = new XmlWriter(prefix, encoding);
		String[] flags = NodeReader.getFlags();
		w.writeLine(wrapperName, node);
		w.writeRawBytes(this.summary.decodeBytes(prefix + "", encoding));
		w.writeRawBytes(this.details.serialize(prefix + "", encoding));
		w.writeRawBytes(this.notes.serialize(prefix + "", encoding));
		if (flags == null && this.extras != null) {
			w.writeRawBytes(this.extras.serialize(prefix, encoding));
		}

		if (flags == null && this.options != null) {
			w.writeRawBytes(this.options.serialize(prefix, encoding));
		}

		if (this.footer != null) {
			w.writeRawBytes(this.footer.encode(prefix + "", encoding));
		}

		w.writeStatement(wrapperName);
		return w.toByteArray();
	}

	public static Envelope fromNode(Node node) throws XmlException {
		String[] flags = NodeReader.getFlags();

		try {
			Envelope val = new Envelope();
			val.setNode(node);

			NodeList children = node.getChildNodes();

			int i = 0;
			do {
				if (i >= children.getLength()) {
					return val;
				}
				String localName = children.item(i).getLocalName();
				if (flags != null) {
					// with flags set only the first child node is read, as the footer
					if (localName.equals(strings[7])) {
						val.setFooter(AttachmentElement.fromNode(children.item(i)));
					}
				} else if (localName != null) {
					if (localName.equals(strings[7])) {
						ElementValue summary = ElementValue.fromNode(children.item(i));
						val.setSummary(summary);
					} else if (localName.equals(strings[4])) {
						BerIssuerName child = BerIssuerName.fromNode(children.item(i));
						val.setDetails(child);
					} else if (localName.equals(strings[2])) {
						BerInteger child1 = BerInteger.fromNode(children.item(i));
						val.setNotes(child1);
					} else if (localName.equals(strings[3])) {
						ExtrasBlock extras = ExtrasBlock.fromNode(children.item(i));
						val.setExtras(extras);
					} else if (localName.equals(strings[6])) {
						BorderSpec child2 = BorderSpec.fromNode(children.item(i));
						val.setOptions(child2);
					} else if (localName.equals(strings[0])) {
						AttachmentElement attachmentElement = AttachmentElement.fromNode(children.item(i));
						val.setFooter(attachmentElement);
					}
				}
				i++;
			} while (flags == null);
			return val;
		} catch (Exception e) {
			throw new XmlException(strings[1] + wrapperName + strings[5]);
		}
	}
}
