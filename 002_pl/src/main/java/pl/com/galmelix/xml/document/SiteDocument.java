package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.SigningDocument;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;

public class SiteDocument extends XmlElement {
	
	public final static String elementName;
	
	private Header header = null;
	private Footer footer = null;
	private Metadata metadata = null;
	private ArrayList sectionList = new ArrayList();
	private ArrayList itemList = new ArrayList();
	private Body body = null;
	private Style style = null;
	private Script script = null;
	private Notes notes = null;
	
	
	// Getters and Setters

	
	public Section[] getSections() {
		
		Section[] sections = new Section[sectionList.size()];
		sections = (Section[]) sectionList.toArray(sections);
		return sections;
		
	}
	
	public Item[] getItems() {
		
		Item[] items = new Item[itemList.size()];
		items = (Item[]) itemList.toArray(items);
		return items;
		
	}

	public Notes getNotes() {
		return notes;
	}

	public void setNotes(Notes notes) {
		this.notes = notes;
	}

	public ArrayList getItemList() {
		return itemList;
	}
	
	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public ArrayList getSectionList() {
		return sectionList;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public Script getScript() {
		return script;
	}

	public void setScript(Script script) {
		this.script = script;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public byte[] toBytes(String version, String libs) {

		XmlWriter xmlWriter = new XmlWriter(version, libs);

		xmlWriter.writeText(StringUtil.replace(strings[2], strings[6], libs), true);

		xmlWriter.writePrefixed(strings[10], dirty);

		xmlWriter.writeRawBytes(header.toBytes(version + "", libs));

		int[] currentFlags = getFlags();

		xmlWriter.writeRawBytes(footer.toBytes(version + "", libs));
		xmlWriter.writeRawBytes(metadata.toBytes(version + "", libs));

		int i = 0;

		while (i < getSections().length) {

			xmlWriter.writeRawBytes(getSections()[i].toBytes(version + "", libs));

			i++;

			if (currentFlags != null) {

				break;

			}

		}

		if (currentFlags == null) {

			i = 0;

		}

		while (i < getItems().length) {

			xmlWriter.writeRawBytes(getItems()[i].toBytes(version + "", libs));

			i++;

			if (currentFlags != null) {

				return xmlWriter.getOutput();

			}

		}

		xmlWriter.writeRawBytes(body.toBytes(version + "", libs));
		xmlWriter.writeRawBytes(style.toBytes(version + "", libs));
		xmlWriter.writeRawBytes(script.toBytes(version + "", libs));
		xmlWriter.writeRawBytes(notes.toBytes(version + "", libs));

		xmlWriter.writeOpenTag(strings[4]);

		return xmlWriter.getOutput();

	}
	
	public static SiteDocument parse(Node node) throws XmlException {

		int[] currentFlags = getFlags();
		
		SiteDocument site = new SiteDocument();
		
		site.setNode(node);
		
		NodeList siteChildNodes = node.getChildNodes();

		for (int i = 0; i < siteChildNodes.getLength(); i++) {

			String localName = siteChildNodes.item(i).getLocalName();

			if (currentFlags != null) {

				if (localName.equals(strings[5])) {

					Notes localNotes = Notes.parse(siteChildNodes.item(i));

					site.setNotes(localNotes);

				}

				break;

			}
			
			if (localName == null) {

				continue;

			}

			if (localName.equals(strings[5])) {

				Header header = Header.parse(siteChildNodes.item(i));

				site.setHeader(header);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[9])) {

				Footer footer = Footer.parse(siteChildNodes.item(i));

				site.setFooter(footer);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[8])) {

				Metadata metadata = Metadata.parse(siteChildNodes.item(i));

				site.setMetadata(metadata);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[12])) {

				Section section = Section.parse(siteChildNodes.item(i));

				site.addSection(section);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[0])) {

				Item item = Item.parse(siteChildNodes.item(i));

				site.addItem(item);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[3])) {

				Body body = Body.parse(siteChildNodes.item(i));

				site.setBody(body);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[1])) {

				Style style = Style.parse(siteChildNodes.item(i));

				site.setStyle(style);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[11])) {

				Script script = Script.parse(siteChildNodes.item(i));

				site.setScript(script);

			} else if (siteChildNodes.item(i).getLocalName().equals(strings[7])) {

				Notes localNotes = Notes.parse(siteChildNodes.item(i));

				site.setNotes(localNotes);

			}

		}
		
		return site;
		
	}
	
	private void addSection(Section section) {

		sectionList.add(section);
		
	}
	
	private void addItem(Item item) {

		itemList.add(item);
		
	}
	
	public static SiteDocument fromSource(SigningDocument signingDoc) {

		SiteDocument site = new SiteDocument();
		
		Header header = new Header();

		int[] currentFlags = getFlags();
		
		header.setText(signingDoc.getHeader().toString());

		site.setHeader(header);

		Footer footer = new Footer();

		footer.setText(signingDoc.getFooter().toString());

		site.setFooter(footer);

		Metadata metadata = new Metadata();

		metadata.setText(signingDoc.getMetadata().toString());

		site.setMetadata(metadata);

		int i = 0;

		while (i < signingDoc.getSections().length) {

			Section section = new Section();

			section.setText(signingDoc.getSections()[i].toString());

			site.addSection(section);

			i++;

			if (currentFlags != null) {

				break;

			}

		}

		if (currentFlags == null) {

			i = 0;

		}

		while (i < signingDoc.getItems().length) {

			Item item = new Item();

			item.setText(signingDoc.getItems()[i].toString());

			site.addItem(item);

			i++;

			if (currentFlags != null) {

				break;

			}

		}

		Body body = new Body();

		body.setText(signingDoc.getBody().toString());

		site.setBody(body);

		Style style = new Style();

		style.setText(signingDoc.getStyle().toString());

		site.setStyle(style);

		Script script = new Script();

		script.setText(signingDoc.getScript().toString());

		site.setScript(script);

		Notes notes = new Notes();

		notes.setText(DateUtils.formatUtc(signingDoc.getTime().getValue()));

		site.setNotes(notes);
		
		if (XmlElement.isFlagSet()) {

			setFlags(new int[2]);

		}
		
		return site;
		
	}
	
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
		
		setFlags(null);

		while (true) {

			position++;

			char[] chars = encoded.substring(position, position + partLength).toCharArray();

			int index = 0;

			do {

				int mask;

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

			decoded[count++] = new String(chars).intern();

			position += partLength;

			if (position < length) {

				partLength = encoded.charAt(position);
				continue;

			}

			if (secondPart) {

				break;

			}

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
