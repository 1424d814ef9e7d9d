package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeBase {
	public final static String TYPE_NAME;

	private Title title = null;
	private ArrayList options;
	private ReferenceList note = null;
	private UriMap footer = null;

	private static final String[] strings;
	
	static {
		// Decodes the string table: two encoded buffers, each split into chunks whose
		// length is given by the character preceding them
		String[] result = new String[7];
		int count = 0;
		String buffer = "";
		int startMax = buffer.length();
		int stop = '\r';
		int key = 92;
		boolean lastBuffer = false;
		int i = -1;
		for (;;) {
			i++;
			String block = buffer.substring(i, i + stop);
			char[] c = block.toCharArray();
			int j = 0;
			do {
				switch (j % 7) {
					case 0:
						c[j] = (char) (c[j] ^ key ^ 0x08);
						break;
					case 1:
						c[j] = (char) (c[j] ^ key ^ 0x2F);
						break;
					case 2:
						c[j] = (char) (c[j] ^ key ^ 0x42);
						break;
					case 3:
						c[j] = (char) (c[j] ^ key ^ 0x7E);
						break;
					case 4:
						c[j] = (char) (c[j] ^ key ^ 0x3D);
						break;
					case 5:
						c[j] = (char) (c[j] ^ key ^ 0x41);
						break;
					default:
						c[j] = (char) (c[j] ^ key ^ 0x42);
						break;
				}
				j++;
			} while (j < c.length);
			result[count++] = new String(c).intern();
			if ((i += stop) < startMax) {
				stop = buffer.charAt(i);
				continue;
			}
			if (lastBuffer) {
				break;
			}
			buffer = "";
			startMax = buffer.length();
			stop = '\u000b';
			key = 14;
			lastBuffer = true;
			i = -1;
		}
		strings = result;
		TYPE_NAME = Section.strings[3];
	}

	public Section() {
		options = new ArrayList();
	}

	public ArrayList getOptions() {
		return options;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}
	
	public PlainForm[] getOptionArray() {
		PlainForm[] array = new PlainForm[options.size()];
		return (PlainForm[]) options.toArray(array);
	}

	public ReferenceList getNote() {
		return note;
	}
	
	public void setNote(ReferenceList note) {
		this.note = note;
	}
	
	public UriMap getFooter() {
		return footer;
	}
	
	public void setFooter(UriMap footer) {
		this.footer = footer;
	}

	public byte[] encode(String xhtml_prefix, String xhtml_namespace_uri) {
		XmlWriter writer = new XmlWriter(xhtml_prefix, xhtml_namespace_uri);
		writer.writePrefixed(Section.strings[6], valid);
		writer.writeRawBytes(title.encode(xhtml_prefix + "", xhtml_namespace_uri));
		PlainForm[] options = getOptionArray();
		for (int i = 0; i < options.length; i++) {
			writer.writeRawBytes(options[i].encode(xhtml_prefix + "", xhtml_namespace_uri));
		}
		if (footer != null) {
			writer.writeRawBytes(footer.toBytes(xhtml_prefix + "", xhtml_namespace_uri));
		}
		if (note != null) {
			writer.writeRawBytes(note.encode(xhtml_prefix + "", xhtml_namespace_uri));
		}
		writer.writeOpenTag(Section.strings[3]);
		return writer.getOutput();
	}
	
	public static Section parse(Node node) throws XmlException {
		Section result = new Section();
		result.setNode(node);
		NodeList children = node.getChildNodes();
		for (int i = 0, l = children.getLength(); i < l; i++) {
			String local_name = children.item(i).getLocalName();
			if (local_name == null) {
				continue;
			}
			if (local_name.equals(Section.strings[4])) {
				Title title = Title.parse(children.item(i));
				result.setTitle(title);
			} else if (children.item(i).getLocalName().equals(Section.strings[2])) {
				PlainForm form = PlainForm.fromNode(children.item(i));
				result.options.add(form);
			} else if (children.item(i).getLocalName().equals(Section.strings[0])) {
				UriMap footer = UriMap.parse(children.item(i));
				result.setFooter(footer);
			} else if (children.item(i).getLocalName().equals(Section.strings[5])) {
				result.setNote(ReferenceList.parse(children.item(i)));
			}
		}
		if (children.getLength() == 0) {
			throw new XmlException(Section.strings[1]);
		}
		return result;
	}
}
