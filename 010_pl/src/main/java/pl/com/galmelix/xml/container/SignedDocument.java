/*
 * Models a signed document as one DOM element. It holds a single header, info, trailer, options,
 * payload, footer and key-data part, plus lists of entry and record children. parse fills these
 * fields by matching each child's local name against decoded strings; fromSource builds them as
 * text from a SignedContent; serialize writes them back in a fixed order after a prolog line. The
 * static pending array is shared by all instances and read at the start of each of these three
 * methods, and when it is null parse and the list loops stop early.
 */
package pl.com.galmelix.xml.container;


import pl.com.galmelix.crypto.common.utils.ByteUtils;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.SignedContent;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignedDocument extends XmlNodeBase {
	static {
		String[] decoded = new String[13];
		XmlElement[] initialPending = new XmlElement[1];
		int count = 0;
		// pending starts as a one-element array, so it is non-null from class load until
		// setPending is called with null.
		setPending(initialPending);
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\b';
		int pos = -1;
		// Two packed strings are decoded into the same 13-slot array, the first with key 16 and
		// the second with key 71, each starting with an 8-character chunk.
		int key = 16;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int idx = 0;
			// each character is XOR-ed with the part's key and a mask picked by its position
			do {
				int mask;
				switch (idx % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 127;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 86;
					break;
				case 5:
					mask = 97;
					break;
				default:
					mask = 30;
					break;
				}
				// With key 16 and idx 0, mask 77 gives a key ^ mask of 93; in the second part key
				// 71 gives 71 ^ 77 = 10.
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				idx++;
			} while (idx < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// The loop ends only after the second packed string is also used up.
			if (lastPart)
				break;
			// the remaining strings come from a second packed string with its own key
			packed = "";
			packedLength = "".length();
			chunkLength = '\b';
			pos = -1;
			key = 71;
			lastPart = true;
		}
		strings = decoded;
		// ROOT_TAG is set only after every slot is decoded; serialize writes it after all child
		// parts.
		ROOT_TAG = decoded[11];
	}

	public void setKeyData(DigestValue data) {
		keyData = data;
	}

	public DigestValue getKeyData() {
		return keyData;
	}

	public OptionsElement getOptions() {
		return options;
	}

	public void setOptions(OptionsElement options) {
		this.options = options;
	}

	public PayloadElement getPayload() {
		return payload;
	}

	public void setPayload(PayloadElement payload) {
		this.payload = payload;
	}

	public FooterElement getFooter() {
		return footer;
	}

	public void setFooter(FooterElement footer) {
		this.footer = footer;
	}

	public ThirdPart getInfo() {
		return info;
	}

	public void setInfo(ThirdPart info) {
		this.info = info;
	}

	public HeaderElement getHeader() {
		return header;
	}

	public void setHeader(HeaderElement header) {
		this.header = header;
	}

	/**
	 * Lists start empty and single parts start null. serialize calls serialize on every single
	 * part, so header, info, trailer, options, payload, footer and key data must all be set before
	 * it is used.
	 */
	public SignedDocument() {
		header = null;
		info = null;
		trailer = null;
		entries = new ArrayList();
		records = new ArrayList();
		options = null;
		payload = null;
		footer = null;
		keyData = null;
	}

	public ArrayList getRecords() {
		return records;
	}

	public TrailerElement getTrailer() {
		return trailer;
	}

	public void setTrailer(TrailerElement trailer) {
		this.trailer = trailer;
	}

	public ArrayList getEntries() {
		return entries;
	}

	/**
	 * Builds a new typed array from the list on each call. serialize calls this twice per entry,
	 * so each call makes a fresh copy.
	 */
	public EntryElement[] getEntryArray() {
		EntryElement items[] = new EntryElement[entries.size()];
		return (EntryElement[]) entries.toArray(items);
	}

	public RecordElement[] getRecordArray() {
		RecordElement items[] = new RecordElement[records.size()];
		return (RecordElement[]) records.toArray(items);
	}

	private void addEntry(EntryElement s) {
		entries.add(s);
	}

	private void addRecord(RecordElement r) {
		records.add(r);
	}

	/**
	 * s is the indent and s1 the encoding, both passed unchanged to every child. In the prolog
	 * text strings[4] is replaced by the encoding. The root is then written with strings[0] and
	 * the inherited valid field, followed by header, info, trailer, entries, records, options,
	 * payload, footer and key data in that order.
	 */
	public byte[] serialize(String s, String s1) {
		XmlWriter writer = new XmlWriter(s, s1);
		final XmlElement[] pending = getPending();

		writer.writeText(StringUtil.replace(strings[2], strings[4], s1), true);
		writer.writePrefixed(strings[0], valid);
		writer.writeEscaped(header.serialize(s + "", s1));
		writer.writeEscaped(info.serialize(s + "", s1));
		writer.writeEscaped(trailer.serialize(s + "", s1));
		int i = 0;
		while (true) {
			if (i < getEntryArray().length) {
				writer.writeEscaped(getEntryArray()[i].serialize(s + "", s1));
				i++;
				if (pending == null)
					break;
				if (pending != null)
					continue;
				XmlElement.setMarkers(new String[3]);
			}
			i = 0;
			break;
		}
		while (true) {
			if (i < getRecordArray().length) {
				writer.writeEscaped(getRecordArray()[i].serialize(s + "", s1));
				i++;
				if (pending == null)
					break;
				continue;
			}
			writer.writeEscaped(options.serialize(s + "", s1));
			writer.writeEscaped(payload.serialize(s + "", s1));
			writer.writeEscaped(footer.serialize(s + "", s1));
			writer.writeEscaped(keyData.serialize(s + "", s1));
			writer.writeOpenTag(SignedDocument.ROOT_TAG);
			break;
		}

		return writer.getOutput();
	}

	/**
	 * Children are matched in document order. A repeated single part replaces the earlier one,
	 * while entries and records are appended, so their order follows the XML. Children with a null
	 * local name, such as text nodes, are skipped, and unmatched names are ignored.
	 */
	public static SignedDocument parse(Node e) throws XmlException {
		SignedDocument sd = new SignedDocument();
		final XmlElement[] pending = getPending();

		sd.setNode(e);
		NodeList nl = e.getChildNodes();
		int i = 0;
		while (i < nl.getLength()) {
			String localName = nl.item(i).getLocalName();
			if (pending == null) {
				// without the pending array only the first child is looked at
				if (localName.equals(strings[5])) {
					DigestValue km = DigestValue.parse(nl.item(i));
					sd.setKeyData(km);
				}
				break;
			}
			if (localName != null) {
				if (localName.equals(strings[5])) {
					HeaderElement j = HeaderElement.parse(nl.item(i));
					sd.setHeader(j);
				} else if (localName.equals(strings[8])) {
					ThirdPart s = ThirdPart.parse(nl.item(i));
					sd.setInfo(s);
				} else if (localName.equals(strings[10])) {
					TrailerElement t = TrailerElement.parse(nl.item(i));
					sd.setTrailer(t);
				} else if (localName.equals(strings[7])) {
					EntryElement se = EntryElement.parse(nl.item(i));
					sd.addEntry(se);
				} else if (localName.equals(strings[1])) {
					RecordElement r = RecordElement.parse(nl.item(i));
					sd.addRecord(r);
				} else if (localName.equals(strings[6])) {
					OptionsElement o = OptionsElement.parse(nl.item(i));
					sd.setOptions(o);
				} else if (localName.equals(strings[9])) {
					PayloadElement p = PayloadElement.parse(nl.item(i));
					sd.setPayload(p);
				} else if (localName.equals(strings[12])) {
					FooterElement t = FooterElement.parse(nl.item(i));
					sd.setFooter(t);
				} else if (localName.equals(strings[3])) {
					DigestValue km = DigestValue.parse(nl.item(i));
					sd.setKeyData(km);
				}
			}
			i++;
		}
		return sd;
	}

	/**
	 * Every part of sd is copied as its toString text, except the key data, whose encoded bytes
	 * are stored as Base64. sd and each of its parts must be non-null.
	 */
	public static SignedDocument fromSource(SignedContent sd) {
		SignedDocument d = new SignedDocument();
		final XmlElement[] pending = getPending();

		HeaderElement j = new HeaderElement();
		j.setValue(sd.getHeader().toString());
		d.setHeader(j);

		ThirdPart s = new ThirdPart();
		s.setValue(sd.getInfo().toString());
		d.setInfo(s);

		TrailerElement s2 = new TrailerElement();
		s2.setValue(sd.getTrailer().toString());
		d.setTrailer(s2);

		int i = 0;
		while (true) {
			if (i < sd.getEntries().length) {
				EntryElement se = new EntryElement();
				se.setValue(sd.getEntries()[i].toString());
				d.addEntry(se);
				i++;
				if (pending == null)
					break;
				continue;
			}
			i = 0;
			break;
		}

		while (i < sd.getRecords().length) {
			RecordElement r = new RecordElement();
			r.setValue(sd.getRecords()[i].toString());
			d.addRecord(r);
			i++;
			if (pending == null)
				break;
		}

		OptionsElement o = new OptionsElement();
		o.setValue(sd.getOptions().toString());
		d.setOptions(o);

		PayloadElement p = new PayloadElement();
		p.setValue(sd.getPayload().toString());
		d.setPayload(p);

		FooterElement f = new FooterElement();
		f.setValue(sd.getFooter().toString());
		d.setFooter(f);

		DigestValue km = new DigestValue();
		km.setValue(ByteUtils.toBase64(sd.getKeyData().getEncoded()));
		d.setKeyData(km);
		// When XmlElement has no markers set, a new five-slot pending array replaces the shared
		// one, which affects every later call on this class.
		if (XmlElement.getMarkers() == null)
			setPending(new XmlElement[5]);
		return d;
	}

	private HeaderElement header;
	private ThirdPart info;
	private TrailerElement trailer;
	private ArrayList entries;
	private ArrayList records;
	private OptionsElement options;
	private PayloadElement payload;
	private FooterElement footer;
	private DigestValue keyData;

	/**
	 * Shared by every instance and static method here; the methods only test whether it is null.
	 */
	private static XmlElement[] pending;

	public static void setPending(XmlElement a[]) {
		pending = a;
	}

	public static XmlElement[] getPending() {
		return pending;
	}

	private static final String strings[];

	public static final String ROOT_TAG;
}
