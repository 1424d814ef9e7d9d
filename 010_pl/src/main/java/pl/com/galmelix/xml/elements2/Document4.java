package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.Envelope;
import pl.com.galmelix.xml.element2.Guard;
import pl.com.galmelix.xml.payload.Signature2;

public class Document4 extends XmlNodeBase{
	private static final long serialVersionUID = 193494415964076914L;

	public static final String DEFAULT_TEXT;

	private Header header = null;
	private ToggleElement body = null;
	private Footer2 footer = null;
	private ArrayList<Page2> pages = new ArrayList<Page2>();
	private ArrayList<Signature2> sections = new ArrayList<Signature2>();
	private ArrayList<Guard> tables = new ArrayList<Guard>();
	private ArrayList<Envelope> images = new ArrayList<Envelope>();

	public ToggleElement getBody() {
		return body;
	}

	public void setBody(ToggleElement body) {
		this.body = body;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public Page2[] getPageArray() {
		Page2[] pArray = new Page2[pages.size()];
		return pages.toArray(pArray);
	}

	public ArrayList<Page2> getPages() {
		return pages;
	}

	public Signature2[] getSectionArray() {
		Signature2[] sArray = new Signature2[sections.size()];
		return (Signature2[])sections.toArray(sArray);
	}

	public ArrayList<Signature2> getSections() {
		return sections;
	}

	public Guard[] getTableArray() {
		Guard[] tArray = new Guard[tables.size()];
		return tables.toArray(tArray);
	}

	public Envelope[] getImageArray() {
		Envelope[] iArray = new Envelope[images.size()];
		return images.toArray(iArray);
	}

	public ArrayList<Guard> getTables() {
		return tables;
	}

	public ArrayList<Envelope> getImages() {
		return images;
	}

	public Footer2 getFooter() {
		return footer;
	}

	public void setFooter(Footer2 footer) {
		this.footer = footer;
	}

	public byte[] render(String POffset, String Operator) {
		XmlWriter sb = new XmlWriter(POffset, Operator);
		sb.writePrefixed(tags[10], valid);
		sb.writeRawBytes(header.render(POffset+"", Operator));
		sb.writeRawBytes(body.render(POffset+"", Operator));
		if(footer!=null) {
			sb.writeRawBytes(footer.render(POffset+"", Operator));
		}
		if(getPages().size()>0) {
			Page2[] pageArray = getPageArray();
			for(int i=0; i<pageArray.length; i++) {
				sb.writeRawBytes(pageArray[i].render(POffset+"", Operator));
			}
		}
		if(getSections().size()>0) {
			Signature2[] sectionArray = getSectionArray();
			for(int i=0; i<sectionArray.length; i++) {
				sb.writeRawBytes(sectionArray[i].render(POffset+"", Operator));
			}
		}
		if(getTables().size()>0) {
			Guard[] tableArray = getTableArray();
			for(int i=0; i<tableArray.length; i++) {
				sb.writeRawBytes(tableArray[i].render(POffset+"", Operator));
			}
		}
		if(getImages().size()>0) {
			Envelope[] imageArray = getImageArray();
			for(int i=0; i<imageArray.length; i++) {
				sb.writeRawBytes(imageArray[i].render(POffset+"", Operator));
			}
		}
		sb.writeOpenTag(tags[1]);
		return sb.getOutput();
	}

	public static Document4 parse(Node node) throws XmlException {
		Document4 document = new Document4();
		String id;
		document.setNode(node);
		NodeList children = node.getChildNodes();
		for (int i = 0; i<children.getLength(); i++) {
			if(children.item(i).getLocalName()==null) continue;
			id = children.item(i).getLocalName();
			if(id.equals(tags[5])) {
				Page2 page = Page2.parse(children.item(i));
				document.getPages().add(page);
			} else if (id.equals(tags[11])) {
				Header header = Header.parse(children.item(i));
				document.setHeader(header);
			} else if (id.equals(tags[7])) {
				ToggleElement body = ToggleElement.parse(children.item(i));
				document.setBody(body);
			} else if (id.equals(tags[3])) {
				Footer2 footer = Footer2.parse(children.item(i));
				document.setFooter(footer);
			} else if (id.equals(tags[0])) {
				Page2 page = Page2.parse(children.item(i));
				document.getPages().add(page);
			} else if (id.equals(tags[6])) {
				Signature2 section = Signature2.parse(children.item(i));
				document.getSections().add(section);
			} else if (id.equals(tags[9])) {
				Guard table = Guard.parse(children.item(i));
				document.getTables().add(table);
			} else if (id.equals(tags[2])) {
				Envelope envelope = Envelope.fromNode(children.item(i));
				document.getImages().add(envelope);
			}
		}
		if (document.getPages()==null && document.getSections()==null && document.getImages()==null)
			throw new XmlException(tags[8]);
		
		if(children.getLength()==0) throw new XmlException(tags[4]);
		
		return document;
	}

	public void addPage(Page2 page) {
		pages.add(page);
	}

	public void addSection(Signature2 section) {
		sections.add(section);
	}

	public void addTable(Guard table) {
		tables.add(table);
	}

	static {
		// Tag names are kept in two packed, masked strings; each part after the first is preceded by its length.
		String decodedStrings[] = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int partLength = '\u000f';
		int pos = -1;
		int mask = 8;
		boolean lastBatch = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int c;
				switch (i % 7) {
				case 0: c = 'N'; break;
				case 1: c = 'G'; break;
				case 2: c = 0x0E; break;
				case 3: c = 'P'; break;
				case 4: c = '\''; break;
				case 5: c = '-'; break;
				default: c = 0x05; break;
				}
				chars[i] = (char) (chars[i] ^ (mask ^ c));
				i++;
			} while (i < chars.length);
			decodedStrings[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBatch) {
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = '\u000b';
			pos = -1;
			mask = 22;
			lastBatch = true;
		}
		tags = decodedStrings;
		DEFAULT_TEXT = decodedStrings[1];
	}
	private static final String tags[];
}
