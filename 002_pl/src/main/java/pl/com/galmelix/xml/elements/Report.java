/*
 * Models a report element that holds an optional style, meta text, image and chart, plus an
 * ordered list of row groups, and converts between a DOM node and serialized bytes. parse walks
 * the node's direct children and hands each one, by local name, to the matching child parser.
 * serialize writes the children back through an XmlWriter in a fixed order: style, meta, image,
 * chart, then rows. Tag names and error messages come from a string table that the static
 * initializer builds once and that also sets TAG. Both paths read AbstractMessage.getKeyTable(),
 * and its result changes which children are handled.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.Text;

public class Report extends XmlElement {

	private static final long serialVersionUID = 1L;
	/** The Constant TAG. */
	public static final String TAG;
	

	/** The style. */
	private Style style = null;
	
	/** The meta.*/
	private Text meta = null;

	/** The image.*/
	private Image2 image = null;

	private KeyElement chart = null;

	/**
	 * Rows keep insertion order, and parse appends them in document order; getRows hands out this
	 * same live list, not a copy.
	 */
	private ArrayList<ItemGroup>rows = new ArrayList<ItemGroup>();

    /** The string table. */    
    private static final String[] strings;

    static {
		// Decodes the string table in two passes, each pass with its own key
		String tmp[] = new String[9];
		int pos = 0;
		String source = "";
		int end = source.length();
		char c = '\u0011';
		int start = -1;
		int key = 44;
		boolean lastPass = false;
		// Each pass reads entries made of a length char followed by that many chars, XORs each
		// char with key ^ mask (the mask cycles through seven values by position), and interns the
		// result into tmp in order; the first entry's length is the literal c rather than a char
		// of source.
		while (true) {
			start++;
			// start was just moved past the length char, so the substring covers exactly c payload
			// chars.
			char[] chars = source.substring(start, start + c).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 104;
					break;
				case 1:
					mask = 81;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 69;
					break;
				}
				// XOR with the same combined value is its own inverse, so the key and the seven
				// masks must stay paired exactly as written.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			tmp[pos++] = new String(chars).intern();
			start += c;
			if (start < end) {
				c = source.charAt(start);
				continue;
			}
			// When the first source runs out, the loop resets to a second source with its own
			// first length and key; the second exhaustion ends decoding.
			if (lastPass) {
				break;
			}
			source = "";
			end = source.length();
			c = '1';
			start = -1;
			key = 10;
			lastPass = true;
		}
		strings = tmp;
		// Entry 2 is also the name serialize writes after all children, so TAG and that final
		// write stay in step.
		TAG = strings[2];
    }   
    
    public ArrayList<ItemGroup> getRows() {
		return rows;
	}

	public Text getMeta() {
		return meta;
	}

	public void setMeta(Text meta) {
		this.meta = meta;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public KeyElement getChart() {
		return chart;
	}

	public void setChart(KeyElement chart) {
		this.chart = chart;
	}
	
	/**
	 * Returns a fresh array sized to the current rows, so rows added later do not appear in it.
	 */
	public ItemGroup[] toArray() {
		ItemGroup[] params = new ItemGroup[rows.size()];
		return (ItemGroup[]) rows.toArray(params);
	}

	public void addRow(ItemGroup group) {
		rows.add(group);
	}

	public byte[] serialize(String docName, String namespace) {
		final int[] keyTable = AbstractMessage.getKeyTable();
		
		XmlWriter writer = new XmlWriter(docName, namespace);
		// The prefixed name is written first, together with the dirty field inherited from
		// XmlElement.
		writer.writePrefixed(strings[4], dirty);
			writer.append(style.serialize(docName + "", namespace));
		writer.writeRawBytes(meta.encode(docName + "", namespace));
		if (keyTable == null && image != null)
			writer.append(image.serialize(docName + "", namespace));
		if (keyTable == null && chart != null)
			writer.writeRawBytes(chart.toBytes(docName + "", namespace));

		// Rows go out in insertion order, serialized from a snapshot array.
		ItemGroup[] array = this.toArray();
		for (int i = 0; i < array.length; i++) {
			writer.writeRawBytes(array[i].serialize(docName + "", namespace));
			if (keyTable != null) {
				return writer.getOutput();
			}
		}
		writer.writeOpenTag(strings[2]);
		return writer.getOutput();
	}   
	
	/** Parses a report from the given node.
	 * @param node the node
	 * @return the parsed report
	 * @throws XmlException the XML exception
	 */
	public static Report parse(Node node) throws XmlException {	
		final int[] keyTable = AbstractMessage.getKeyTable();
		Report report = new Report();
		report.setNode(node);
		NodeList children = node.getChildNodes();

		// keyTable is tested on every iteration, so when it is non-null no child is parsed at all.
		for (int i = 0; keyTable == null && i < children.getLength(); i++) {
			String localName = children.item(i).getLocalName();
			// DOM returns a null local name for non-element children such as text or comments, and
			// those are skipped.
			if (localName == null) {
				continue;
			}
			localName = children.item(i).getLocalName();
			// Names that match nothing are ignored; a repeated style, meta, image or chart keeps
			// the last one, while every matching row is appended.
			if (localName.equals(strings[0])) {
				report.rows.add(ItemGroup.parse(children.item(i)));
			}
			else if (children.item(i).getLocalName()
					.equals(strings[8])) {
				report.setStyle(Style.parse(children.item(i)));
			}
			else if (children.item(i).getLocalName()
					.equals(strings[1])) {
				report.setMeta(Text.parse(children.item(i)));
			}
			else if (children.item(i).getLocalName()
					.equals(strings[6])) {
				report.setImage(Image2.parse(children.item(i)));
			}
			else if (children.item(i).getLocalName()
					.equals(strings[5])) {
				report.setChart((KeyElement.parse(children.item(i))));
			}
		}
		// When keyTable is null, at least one row is required; this check runs first, so a node
		// with no children fails with entry 7 rather than entry 3.
		if (keyTable == null && (report.rows.size() == 0))
			throw new XmlException(strings[7]);
		if (children.getLength() == 0)
			throw new XmlException(strings[3]);
		return report;
	}

	public Image2 getImage() {
		return image;
	}

	public void setImage(Image2 image) {
		this.image = image;
	}  
	
}
