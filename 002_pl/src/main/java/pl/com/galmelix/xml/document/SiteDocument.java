/*
 * Holds one signed-document element as nine single typed parts plus two ordered lists, and
 * converts it three ways: parse fills it from a DOM node's children, fromSource fills it from a
 * SequenceRecord's fields, and toBytes writes it back out through an XmlWriter. The element and
 * child names come from a string table built once in the static initializer. A static flags array,
 * shared by every instance, is null after class loading; while it stays null, all sections and
 * items are read and written in full. fromSource can replace it when XmlElement.isActive() returns
 * true.
 */
package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.account.Body;
import pl.com.galmelix.xml.account.Cookie;
import pl.com.galmelix.xml.account.Digest;
import pl.com.galmelix.xml.account.Header;
import pl.com.galmelix.xml.account.Host;
import pl.com.galmelix.xml.account.Method;
import pl.com.galmelix.xml.account.Path;
import pl.com.galmelix.xml.account.Query;
import pl.com.galmelix.xml.account.XmlCodec;

public class SiteDocument extends XmlElement {
	
	/**
	 * Assigned from the string table at the end of the static initializer, so it is set as soon as
	 * the class has loaded.
	 */
	public final static String elementName;
	
	private XmlCodec header = null;
	private Method footer = null;
	private Host metadata = null;
	/**
	 * Raw lists of Header and Cookie objects; their order is the order of the source children or
	 * arrays, and toBytes writes them in that order.
	 */
	private ArrayList sectionList = new ArrayList();
	private ArrayList itemList = new ArrayList();
	private Query body = null;
	private Path style = null;
	private Body script = null;
	private Digest notes = null;
	
	
	// Getters and Setters

	
	public Header[] getSections() {
		
		// Each call copies the list into a new array; the cast holds as long as only Header
		// objects were added.
		Header[] sections = new Header[sectionList.size()];
		sections = (Header[]) sectionList.toArray(sections);
		return sections;
		
	}
	
	public Cookie[] getItems() {
		
		Cookie[] items = new Cookie[itemList.size()];
		items = (Cookie[]) itemList.toArray(items);
		return items;
		
	}

	public Digest getNotes() {
		return notes;
	}

	public void setNotes(Digest notes) {
		this.notes = notes;
	}

	/**
	 * Returns the live list, so anything a caller adds to it is written by toBytes.
	 */
	public ArrayList getItemList() {
		return itemList;
	}
	
	public Host getMetadata() {
		return metadata;
	}

	public void setMetadata(Host metadata) {
		this.metadata = metadata;
	}

	public ArrayList getSectionList() {
		return sectionList;
	}

	public Query getBody() {
		return body;
	}

	public void setBody(Query body) {
		this.body = body;
	}

	public Path getStyle() {
		return style;
	}

	public void setStyle(Path style) {
		this.style = style;
	}

	public Body getScript() {
		return script;
	}

	public void setScript(Body script) {
		this.script = script;
	}

	public Method getFooter() {
		return footer;
	}

	public void setFooter(Method footer) {
		this.footer = footer;
	}

	public XmlCodec getHeader() {
		return header;
	}

	public void setHeader(XmlCodec header) {
		this.header = header;
	}

	/**
	 * Writes the parts in a fixed order: header, footer, metadata, sections, items, body, style,
	 * script, notes, then a tag named by the same table entry as elementName. Each of the nine
	 * single fields is dereferenced, so all must be set first, as fromSource does; any null one
	 * throws NullPointerException.
	 */
	public byte[] toBytes(String version, String libs) {

		XmlWriter xmlWriter = new XmlWriter(version, libs);

		// The first text written is a table entry in which every occurrence of another entry is
		// replaced by libs.
		xmlWriter.writeText(StringUtil.replace(strings[2], strings[6], libs), true);

		xmlWriter.writePrefixed(strings[10], dirty);

		xmlWriter.writeRawBytes(header.serialize(version + "", libs));

		// Read once and used by both loops below.
		int[] currentFlags = getFlags();

		xmlWriter.writeRawBytes(footer.sign(version + "", libs));
		xmlWriter.writeRawBytes(metadata.sign(version + "", libs));

		int i = 0;

		// With flags null, this signs every section in list order; getSections() builds a fresh
		// array on each test and access.
		while (i < getSections().length) {

			xmlWriter.writeRawBytes(getSections()[i].sign(version + "", libs));

			i++;

			if (currentFlags != null) {

				break;

			}

		}

		// Resets the index after the sections loop so the items loop starts at its first entry.
		if (currentFlags == null) {

			i = 0;

		}

		while (i < getItems().length) {

			xmlWriter.writeRawBytes(getItems()[i].sign(version + "", libs));

			i++;

			if (currentFlags != null) {

				return xmlWriter.getOutput();

			}

		}

		xmlWriter.writeRawBytes(body.sign(version + "", libs));
		xmlWriter.writeRawBytes(style.sign(version + "", libs));
		xmlWriter.writeRawBytes(script.sign(version + "", libs));
		xmlWriter.writeRawBytes(notes.sign(version + "", libs));

		xmlWriter.writeOpenTag(strings[4]);

		return xmlWriter.getOutput();

	}
	
	/**
	 * Walks the direct children of node in document order and dispatches each by local name to the
	 * matching part's parse. A repeated single-valued child replaces the earlier one, while each
	 * section or item child is appended, so two section children give a two-entry list. Unmatched
	 * children are ignored, and a missing child leaves its field null.
	 */
	public static SiteDocument parse(Node node) throws XmlException {

		int[] currentFlags = getFlags();
		
		SiteDocument site = new SiteDocument();
		
		site.setNode(node);
		
		NodeList siteChildNodes = node.getChildNodes();

		for (int i = 0; i < siteChildNodes.getLength(); i++) {

			String localName = siteChildNodes.item(i).getLocalName();

			if (currentFlags != null) {

				if (localName.equals(strings[5])) {

					Digest notes = Digest.parse(siteChildNodes.item(i));

					site.setNotes(notes);

				}

				break;

			}
			
			// Text, comment and other non-element children have a null local name and are skipped,
			// so the equals calls below do not throw.
			if (localName == null) {

				continue;

			}

			if (localName.equals(strings[5])) {

				XmlCodec header = XmlCodec.parse(siteChildNodes.item(i));

				site.setHeader(header);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[9])) {

				Method footer = Method.parse(siteChildNodes.item(i));

				site.setFooter(footer);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[8])) {

				Host metadata = Host.parse(siteChildNodes.item(i));

				site.setMetadata(metadata);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[12])) {

				Header section = Header.parse(siteChildNodes.item(i));

				site.addSection(section);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[0])) {

				Cookie item = Cookie.parse(siteChildNodes.item(i));

				site.addItem(item);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[3])) {

				Query body = Query.parse(siteChildNodes.item(i));

				site.setBody(body);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[1])) {

				Path style = Path.parse(siteChildNodes.item(i));

				site.setStyle(style);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[11])) {

				Body script = Body.parse(siteChildNodes.item(i));

				site.setScript(script);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[7])) {

				Digest notes = Digest.parse(siteChildNodes.item(i));

				site.setNotes(notes);

			}

		}
		
		return site;
		
	}
	
	private void addSection(Header section) {

		sectionList.add(section);
		
	}
	
	private void addItem(Cookie item) {

		itemList.add(item);
		
	}
	
	/**
	 * Copies each record field into a new part as its toString text: version, serial and algorithm
	 * into header, footer and metadata; each first-list and second-list element into a section or
	 * item; notBefore, notAfter and issuerId into body, style and script. Notes get
	 * getPublicKey().toDate() formatted by DateUtils.formatDate.
	 */
	public static SiteDocument fromSource(SequenceRecord signingDoc) {

		SiteDocument site = new SiteDocument();
		
		XmlCodec header = new XmlCodec();

		int[] currentFlags = getFlags();
		
		header.setValue(signingDoc.getVersion().toString());

		site.setHeader(header);

		Method footer = new Method();

		footer.setValue(signingDoc.getSerial().toString());

		site.setFooter(footer);

		Host metadata = new Host();

		metadata.setValue(signingDoc.getAlgorithm().toString());

		site.setMetadata(metadata);

		int i = 0;

		while (i < signingDoc.getFirstListArray().length) {

			Header section = new Header();

			section.setValue(signingDoc.getFirstListArray()[i].toString());

			site.addSection(section);

			i++;

			if (currentFlags != null) {

				break;

			}

		}

		if (currentFlags == null) {

			i = 0;

		}

		// With flags null, i was reset to 0 above, so every entry of the second array becomes an
		// item in order.
		while (i < signingDoc.getSecondListArray().length) {

			Cookie item = new Cookie();

			item.setValue(signingDoc.getSecondListArray()[i].toString());

			site.addItem(item);

			i++;

			if (currentFlags != null) {

				break;

			}

		}

		Query body = new Query();

		body.setValue(signingDoc.getNotBefore().toString());

		site.setBody(body);

		Path style = new Path();

		style.setValue(signingDoc.getNotAfter().toString());

		site.setStyle(style);

		Body script = new Body();

		script.setValue(signingDoc.getIssuerId().toString());

		site.setScript(script);

		Digest notes = new Digest();

		notes.setValue(DateUtils.formatDate(signingDoc.getPublicKey().toDate()));

		site.setNotes(notes);
		
		// Because flags is static, this changes how every SiteDocument is later written or parsed,
		// including objects built earlier.
		if (XmlElement.isActive()) {

			setFlags(new int[2]);

		}
		
		return site;
		
	}
	
	/**
	 * Shared by all instances; null after class initialization and changed only through setFlags.
	 */
	private static int[] flags;
	
	public static void setFlags(int[] p1) {

		flags = p1;
		
	}
	
	public static int[] getFlags() {

		return flags;
		
	}
	
	private static final String[] strings;
	
	// Decodes the obfuscated string table
	static {
		
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char partLength = (char) 16;
		int position = -1;
		int key = 44;
		boolean secondPart = false;
		
		// Class initialization starts with flags null, which selects the full read and write
		// paths.
		setFlags(null);

		while (true) {

			position++;

			// position first steps past the length character, then the next partLength characters
			// are copied out.
			char[] chars = encoded.substring(position, position + partLength).toCharArray();

			int index = 0;

			do {

				int mask;

				// The mask repeats every seven characters and is combined with the pass key, so
				// each pass applies its own seven-step pattern.
				switch (index % 7) {
				case 0: 
					mask = 0x2D;
					break;
				case 1: 
					mask = 0x4C;
					break;
				case 2: 
					mask = 0x15;
					break;
				case 3: 
					mask = 0x57;
					break;
				case 4: 
					mask = 0x44;
					break;
				case 5: 
					mask = 0x4;
					break;
				default: 
					mask = 1;
					break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));

				index++;

			} while (index < chars.length);

			// intern() makes each table entry the canonical String instance for its text.
			decoded[count++] = new String(chars).intern();

			position += partLength;

			// While text remains, the character at position gives the next run's length.
			if (position < length) {

				partLength = encoded.charAt(position);
				continue;

			}

			if (secondPart) {

				break;

			}

			// When the first text ends, the loop runs once more over a second text with its own
			// key and first length, then stops.
			encoded = "";
			length = encoded.length();
			partLength = (char) 10;
			position = -1;
			key = 51;
			secondPart = true;

		}

		
		strings = decoded;
		
		elementName = strings[4];
		
	}

}
