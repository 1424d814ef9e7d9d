package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.DataEmbedding;
import pl.com.galmelix.xml.tasks.EncodeToBase64;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.binary.SignatureItem;
import pl.com.galmelix.xml.tasks.dataobject.SigningItem;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;

public class Document4 extends XmlNodeBase{
	private static final long serialVersionUID = 193494415964076914L;

	public static final String DEFAULT_TEXT;

	private Format header = null;
	private DataEmbedding body = null;
	private EncodeToBase64 footer = null;
	private ArrayList<SigningTaskItem> pages = new ArrayList<SigningTaskItem>();
	private ArrayList<SigningItemElement> sections = new ArrayList<SigningItemElement>();
	private ArrayList<SignatureItem> tables = new ArrayList<SignatureItem>();
	private ArrayList<SigningItem> images = new ArrayList<SigningItem>();

	public DataEmbedding getBody() {
		return body;
	}

	public void setBody(DataEmbedding body) {
		this.body = body;
	}

	public Format getHeader() {
		return header;
	}

	public void setHeader(Format header) {
		this.header = header;
	}

	public SigningTaskItem[] getPageArray() {
		SigningTaskItem[] pArray = new SigningTaskItem[pages.size()];
		return pages.toArray(pArray);
	}

	public ArrayList<SigningTaskItem> getPages() {
		return pages;
	}

	public SigningItemElement[] getSectionArray() {
		SigningItemElement[] sArray = new SigningItemElement[sections.size()];
		return sections.toArray(sArray);
	}

	public ArrayList<SigningItemElement> getSections() {
		return sections;
	}

	public SignatureItem[] getTableArray() {
		SignatureItem[] tArray = new SignatureItem[tables.size()];
		return tables.toArray(tArray);
	}

	public SigningItem[] getImageArray() {
		SigningItem[] iArray = new SigningItem[images.size()];
		return images.toArray(iArray);
	}

	public ArrayList<SignatureItem> getTables() {
		return tables;
	}

	public ArrayList<SigningItem> getImages() {
		return images;
	}

	public EncodeToBase64 getFooter() {
		return footer;
	}

	public void setFooter(EncodeToBase64 footer) {
		this.footer = footer;
	}

	public byte[] render(String POffset, String Operator) {
		XmlWriter sb = new XmlWriter(POffset, Operator);
		sb.writePrefixed(tags[10], valid);
		sb.writeRawBytes(header.encodeXML(POffset+"", Operator));
		sb.writeRawBytes(body.encodeXML(POffset+"", Operator));
		if(footer!=null) {
			sb.writeRawBytes(footer.encodeXML(POffset+"", Operator));
		}
		if(getPages().size()>0) {
			SigningTaskItem[] pageArray = getPageArray();
			for(int i=0; i<pageArray.length; i++) {
				sb.writeRawBytes(pageArray[i].encodeXML(POffset+"", Operator));
			}
		}
		if(getSections().size()>0) {
			SigningItemElement[] sectionArray = getSectionArray();
			for(int i=0; i<sectionArray.length; i++) {
				sb.writeRawBytes(sectionArray[i].encodeXML(POffset+"", Operator));
			}
		}
		if(getTables().size()>0) {
			SignatureItem[] tableArray = getTableArray();
			for(int i=0; i<tableArray.length; i++) {
				sb.writeRawBytes(tableArray[i].encodeXML(POffset+"", Operator));
			}
		}
		if(getImages().size()>0) {
			SigningItem[] imageArray = getImageArray();
			for(int i=0; i<imageArray.length; i++) {
				sb.writeRawBytes(imageArray[i].encodeXML(POffset+"", Operator));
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
				SigningTaskItem page = SigningTaskItem.decode(children.item(i));
				document.getPages().add(page);
			} else if (id.equals(tags[11])) {
				Format header = Format.decode(children.item(i));
				document.setHeader(header);
			} else if (id.equals(tags[7])) {
				DataEmbedding body = DataEmbedding.decode(children.item(i));
				document.setBody(body);
			} else if (id.equals(tags[3])) {
				EncodeToBase64 footer = EncodeToBase64.decode(children.item(i));
				document.setFooter(footer);
			} else if (id.equals(tags[0])) {
				SigningTaskItem page = SigningTaskItem.decode(children.item(i));
				document.getPages().add(page);
			} else if (id.equals(tags[6])) {
				SigningItemElement section = SigningItemElement.parseNode(children.item(i));
				document.getSections().add(section);
			} else if (id.equals(tags[9])) {
				SignatureItem table = SignatureItem.decode(children.item(i));
				document.getTables().add(table);
			} else if (id.equals(tags[2])) {
				SigningItem envelope = SigningItem.decodeItem(children.item(i));
				document.getImages().add(envelope);
			}
		}
		if (document.getPages()==null && document.getSections()==null && document.getImages()==null)
			throw new XmlException(tags[8]);
		
		if(children.getLength()==0) throw new XmlException(tags[4]);
		
		return document;
	}

	public void addPage(SigningTaskItem page) {
		pages.add(page);
	}

	public void addSection(SigningItemElement section) {
		sections.add(section);
	}

	public void addTable(SignatureItem table) {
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
