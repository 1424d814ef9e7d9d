/*
 * Models an XML element with one optional summary child and three repeatable child lists: items,
 * entries and notes. parse walks the DOM children, uses an else-if chain on lookupNames to choose
 * the child type, and stores or appends the parsed result. serialize writes a prefixed start with
 * lookupNames[0], then the summary, then every list element in list order, and finishes with
 * writeOpenTag on lookupNames[4]. The list element types are fixed only by casts, so both parse
 * and serialize expect each list to hold its own type.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.CertIdList;
import pl.com.galmelix.xml.element2.CommitmentTypeIndication;
import pl.com.galmelix.xml.element2.Header;
import pl.com.galmelix.xml.element2.XmlSectionNode;

public class Group3 extends XmlNodeBase {

	public static final String tagName;
	private Header summary = null;
	/**
	 * The lists start empty, not null. A setter can replace one with null, which serialize guards
	 * against; parse, however, calls add on the getter's result without checking.
	 */
	private ArrayList items = new ArrayList();

	private ArrayList entries = new ArrayList();

	private ArrayList notes = new ArrayList();

	public ArrayList getEntries() {
		return this.entries;
	}

	/**
	 * Passing an array of exactly the list's size lets toArray fill it in place. Any element that
	 * is not a CertIdList raises an ArrayStoreException.
	 */
	public CertIdList[] getEntryArray() {
		CertIdList[] array = new CertIdList[this.entries.size()];
		return (CertIdList[]) this.entries.toArray(array);
	}

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}

	public ArrayList getItems() {
		return this.items;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public ArrayList getNotes() {
		return this.notes;
	}

	public void setNotes(ArrayList notes) {
		this.notes = notes;
	}

	public Header getSummary() {
		return summary;
	}

	public void setSummary(Header summary) {
		this.summary = summary;
	}

	/**
	 * Unlike the list children, the summary is written through encrypt, which receives no margin.
	 * Each list is then written fully before the next starts, in the order items, entries, notes.
	 * A list element of the wrong type fails the cast with a ClassCastException.
	 */
	public byte[] serialize(String margin, String namespace, String encoding) {
		XmlWriter writer = new XmlWriter(namespace, encoding);
		Registry.getElements();
		writer.writePrefixed(margin + lookupNames[0], valid);
		if (null != this.summary)
			writer.writeRawBytes(summary.encrypt(namespace + "", encoding));
		if (null != this.items) {
			for (int index = 0; index < this.items.size(); index++)
				writer.writeRawBytes(((CommitmentTypeIndication) this.items.get(index))
						.serialize(margin, namespace + "", encoding));
		}
		if (null != this.entries) {
			for (int index = 0; index < this.entries.size(); index++)
				writer.writeRawBytes(((CertIdList) this.entries.get(index))
						.serialize(margin, namespace + "", encoding));
		}
		if (null != this.notes) {
			for (int index = 0; index < this.notes.size(); index++)
				writer.writeRawBytes(((XmlSectionNode) this.notes.get(index))
						.toBytes(margin, namespace + "", encoding));
		}
		writer.writeOpenTag(margin + lookupNames[4]);
		return writer.getOutput();
	}

	/**
	 * Each child can match at most one branch. A repeated summary replaces the earlier one, while
	 * repeated list children are appended in document order. Header.parse is the only child parse
	 * that is not given recursionLevel.
	 */
	public static Group3 parse(Node baseNode, int recursionLevel)
			throws XmlException {
		Registry.getElements();
		Group3 inst = new Group3();
		inst.setNode(baseNode);
		inst.setIndex(recursionLevel);
		NodeList nodelist = baseNode.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			if (nodelist.item(i).getLocalName() != null) {
				if (nodelist.item(i).getLocalName().equals(lookupNames[2])) {
					Header ctx = Header.parse(nodelist.item(i));
					inst.setSummary(ctx);
				}
				else if (nodelist.item(i).getLocalName().equals(lookupNames[3])) {
					CommitmentTypeIndication doc = null;
					doc = CommitmentTypeIndication.parse(nodelist.item(i),
							recursionLevel);
					inst.getItems().add(doc);
				}
				else if (nodelist.item(i).getLocalName().equals(lookupNames[1])) {
					CertIdList score = null;
					score = CertIdList.parse(nodelist.item(i),
							recursionLevel);
					inst.getEntries().add(score);
				}
				else if (nodelist.item(i).getLocalName().equals(lookupNames[5])) {
					XmlSectionNode note = null;
					note = XmlSectionNode.parse(nodelist.item(i),
							recursionLevel);
					inst.getNotes().add(note);
				}
			}

		}
		return inst;
	}

	private static final String[] lookupNames;

	// Decodes the lookup names from length-prefixed chunks of two packed sources.
	static {
		// Holds the six decoded names in production order; those positions are the indexes parse
		// and serialize refer to. The second source restarts at offset 0 with its own first chunk
		// length and key.
		String[] buffer1 = new String[6];
		int n = 0;
		String strObj = "";
		int strLength = strObj.length();
		int chunkLength = 26;
		int key = 71;
		boolean lastSource = false;
		int offset = -1;
		while (true) {
			offset++;
			char[] chunk = strObj.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 83;
					break;
				case 1:
					mask = 106;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 123;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 86;
					break;
				}
				chunk[pos] = (char) (chunk[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chunk.length);
			buffer1[n++] = new String(chunk).intern();
			offset += chunkLength;
			if (offset < strLength) {
				chunkLength = strObj.charAt(offset);
				continue;
			}
			if (lastSource)
				break;
			lastSource = true;
			strObj = "";
			strLength = strObj.length();
			chunkLength = 26;
			key = 42;
			offset = -1;
		}
		lookupNames = buffer1;
		// Set after lookupNames is assigned, and it equals the name serialize uses for its final
		// writeOpenTag.
		tagName = lookupNames[4];
	}
	private static XmlException rethrow(XmlException throwable) {
		return throwable;
	}

}
