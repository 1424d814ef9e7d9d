/*
 * Builds a Container model from a DOM element by routing each child element, by its local name, to
 * the matching parser and storing the result in one of six slots. Each slot also has a plain
 * setter and getter, and the extension, appendix and attachment lookups always return null. The
 * names that parse compares against, and the error message and TAG, are entries of a string table
 * that the static initializer builds once from two packed strings. The value of Guard.mode() at
 * the start of parse decides both the root-name check and how the children are handled.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class DocumentRoot extends XmlNodeBase implements Container {

	public static final String TAG;

	private ValueNode header;

	private Details details;

	private Definition summary;

	private Notes notes;

	private LabelNode items;

	private PageList footer;

	/**
	 * Filled once by the static initializer and read by index in parse and for TAG, so the order
	 * of the entries must not change.
	 */
	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] buffer = new String[9];
		int buffer_index = 0;
		String packed_string = "";
		int packed_string_length = packed_string.length();
		char chunk_length = '3';
		int position = -1;
		// The mask is XORed with each per-position key; the first packed string is decoded with 7
		// and the second with 9.
		int mask = 7;
		boolean second_part = false;
		while (true) {
			position++;
			char[] chars = packed_string.substring(position, position + chunk_length).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 51;
					break;
				case 4:
					key = 105;
					break;
				case 5:
					key = 76;
					break;
				default:
					key = 107;
					break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ key));
				index++;
			} while (index < chars.length);
			buffer[buffer_index++] = new String(chars).intern();
			// A length char follows each chunk; when the first string is used up the loop switches
			// to the second one instead of stopping, and it exits only after the second.
			if ((position += chunk_length) < packed_string_length) {
				chunk_length = packed_string.charAt(position);
				continue;
			}
			if (second_part) {
				break;
			}
			// the remaining entries come from a second packed string with another mask
			packed_string = "";
			packed_string_length = packed_string.length();
			chunk_length = '\u0016';
			position = -1;
			mask = 9;
			second_part = true;
		}
		strings = buffer;
		TAG = strings[5];
	}

	public DocumentRoot() {
	}

	@Override
	public ValueNode getHeader() {
		return header;
	}

	public void setHeader(final ValueNode header) {
		this.header = header;
	}

	@Override
	public Details getDetails() {
		return details;
	}

	public void setDetails(final Details details) {
		this.details = details;
	}

	@Override
	public Definition getSummary() {
		return summary;
	}

	public void setSummary(Definition summary) {
		this.summary = summary;
	}

	@Override
	public Notes getNotes() {
		return notes;
	}

	public void setNotes(final Notes notes) {
		this.notes = notes;
	}

	@Override
	public LabelNode getItems() {
		return items;
	}

	public void setItems(final LabelNode items) {
		this.items = items;
	}

	@Override
	public PageList getFooter() {
		return footer;
	}

	public void setFooter(final PageList footer) {
		this.footer = footer;
	}

	public static DocumentRoot parse(final Node node) throws Exception {
		DocumentRoot document_model = new DocumentRoot();
		// Read once, so the whole parse uses one mode even if the guard changes while it runs.
		int mode = Guard.mode();
		// The root's local name is checked only when the mode is non-zero; with mode 0 any root
		// element is accepted.
		if (mode != 0 && !node.getLocalName().equals(strings[7])) {
			throw new XmlException(strings[0]);
		}
		NodeList nodes = node.getChildNodes();
		// Children are handled in document order, so a later sibling with the same name replaces
		// what an earlier one set. Names that match no check are ignored, and with no children
		// every slot stays null.
		for (int k = 0; k < nodes.getLength(); ++k) {
			final Node n = nodes.item(k);
			if (mode == 0) {
				// with the guard off only the first child is looked at
				if (n.getLocalName().equals(strings[1])) {
					document_model.setFooter(PageList.parse(n));
				}
				break;
			}
			// Nodes that have no local name, such as text nodes between elements, are skipped
			// before any name is compared.
			if (n.getLocalName() == null) {
				continue;
			}
			if (n.getLocalName().equals(strings[1])) {
				document_model.setHeader(ValueNode.fromNode(n));
				continue;
			}
			if (n.getLocalName().equals(strings[4])) {
				document_model.setDetails(Details.parse(n));
				continue;
			}
			if (n.getLocalName().equals(strings[3])) {
				document_model.setSummary(Definition.fromNode(n));
			}
			if (n.getLocalName().equals(strings[6])) {
				document_model.setNotes(Notes.parse(n));
				continue;
			}
			if (n.getLocalName().equals(strings[2])) {
				document_model.setItems(LabelNode.fromNode(n));
				continue;
			}
			if (n.getLocalName().equals(strings[8])) {
				document_model.setFooter(PageList.parse(n));
			}
		}
		return document_model;
	}

	@Override
	public Extension getExtension() {
		return null;
	}

	@Override
	public Appendix getAppendix() {
		return null;
	}

	@Override
	public Attachment getAttachment() {
		return null;
	}
}
