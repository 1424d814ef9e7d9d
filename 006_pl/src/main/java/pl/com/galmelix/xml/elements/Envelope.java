package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeBase {
	private EnvelopedTransform fallback = null;
	private Record header = null;
	private ColumnList trailer = null;
	private ArrayList items = null;
	public static final String marker;

	static {
		String[] values = new String[7];
		int count = 0;
		// two packed blocks of length-prefixed chunks, each decoded with its own salt
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0014';
		int salt = 63;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 101;
					break;
				case 2:
					mask = 22;
					break;
				case 3:
					mask = 39;
					break;
				case 4:
					mask = 106;
					break;
				case 5:
					mask = 90;
					break;
				default:
					mask = 23;
					break;
				}
				chars[k] = (char) (chars[k] ^ (salt ^ mask));
				k++;
			} while (k < chars.length);
			values[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u000f';
			salt = 85;
			lastBlock = true;
			pos = -1;
		}
		tagNames = values;

		marker = Envelope.tagNames[6];

	}

	/**
	 * @return the fallback
	 */
	public EnvelopedTransform getFallback() {
		return fallback;
	}

	/**
	 * @param fallback
	 *            the fallback to set
	 */
	public void setFallback(EnvelopedTransform fallback) {
		this.fallback = fallback;
	}

	/**
	 * @return the header
	 */
	public Record getHeader() {
		return header;
	}

	/**
	 * @param header
	 *            the header to set
	 */
	public void setHeader(Record header) {
		this.header = header;
	}

	/**
	 * @return the trailer
	 */
	public ColumnList getTrailer() {
		return trailer;
	}

	/**
	 * @param trailer
	 *            the trailer to set
	 */
	public void setTrailer(ColumnList trailer) {
		this.trailer = trailer;
	}

	/**
	 * @return the items
	 */
	public ArrayList getItems() {
		return items;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}

	private static final String[] tagNames;

	/**
	 * Serializacja danych do postaci byte[]
	 * 
	 * @return dane w postaci byte[]
	 */

	public byte[] serialize(String ns, String version, String encoding) {
		int[] a = Part.getFlags();
		byte[] res = null;
		XmlWriter x = new XmlWriter(version, encoding);
		x.writePrefixed(ns + tagNames[4], this.valid);
		res = header.serialize(ns, version + "", encoding);
		x.writeRawBytes(res);
		if (a == null) {
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					byte[] rawRes = ((Item2) items.get(i)).serialize(ns, version + "", encoding);
					x.writeRawBytes(rawRes);
				}
			} else {
				res = fallback.serialize(ns, version + "", encoding);
				x.writeRawBytes(res);
			}
		}
		if (trailer != null) {
			res = trailer.serializeColumns(ns, version + "", encoding);
			x.writeRawBytes(res);
		}
		x.writeOpenTag(ns + tagNames[6]);
		res = x.getOutput();
		return res;
	}

	public static Envelope parse(Node a_node, int index) throws XmlException {
		int[] a = Part.getFlags();
		Envelope result = new Envelope();
		int[] a1 = a;
		result.setNode(a_node);
		int a_index = index;
		result.setIndex(index);
		NodeList list = a_node.getChildNodes();
		ArrayList<Item2> itemsList = null;
		String itemName = null;
		int i = 0;
		while (a1 == null && i < list.getLength()) {
			itemName = list.item(i).getLocalName();
			if (itemName != null) {
				itemName = list.item(i).getLocalName();
				if (itemName.equals(tagNames[1])) {
					Record record = Record.parse(list.item(i), a_index);
					result.setHeader(record);
				} else if (list.item(i).getLocalName().equals(tagNames[5])) {
					Item2 it = Item2.parse(list.item(i), a_index);
					if (itemsList == null) {
						itemsList = new ArrayList<>();
					}
					itemsList.add(it);
				} else if (list.item(i).getLocalName().equals(tagNames[0])) {
					EnvelopedTransform itemToQuery = EnvelopedTransform.parse(list.item(i), a_index);
					result.setFallback(itemToQuery);
				} else if (list.item(i).getLocalName().equals(tagNames[2])) {
					ColumnList columns = ColumnList.parseColumns(list.item(i), a_index);
					result.setTrailer(columns);
				}
			}
			i++;
		}
		if (itemsList != null)
			result.setItems(itemsList);
		if (list.getLength() == 0) {
			throw new XmlException(tagNames[3]);
		}
		return result;
	}

}
