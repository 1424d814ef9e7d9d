package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element5.AbstractSection;
import pl.com.galmelix.xml.element5.Content;
import pl.com.galmelix.xml.element5.ExtraList;
import pl.com.galmelix.xml.element5.Header;

public class SectionNode extends AbstractSection {

	public final static String TYPE_NAME;

	private Header header;
	
	private Content content;
	
	private ExtraList extra;

	@Override
	public Content getContent() {
		return content;
	}

	@Override
	public void setContent(Content content) {
		this.content = content;
	}
	
	@Override
	public ExtraList getExtra() {
		return extra;
	}

	@Override
	public void setExtra(ExtraList extra) {
		this.extra = extra;
	}

	@Override
	public Header getHeader() {
		return header;
	}

	@Override
	public void setHeader(Header header) {
		this.header = header;
	}

	public SectionNode()  {
		header = null;
		content = null;
		extra = null;
	}
	
	public static SectionNode parse(Node node) throws XmlException {

		SectionNode u = new SectionNode();
		u.setNode(node);
		u.setIndex(1);
		NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
            String name = children.item(i).getLocalName();
            if(name == null)
                continue;
            if(name.equals(NAMES[2])){
				Header header = Header.parse(children.item(i), 1);
			    u.setHeader(header);
            }
            if(children.item(i).getLocalName().equals(NAMES[0])){
              Content content = Content.parse(children.item(i), 1);
			    u.setContent(content);
            }
			if(children.item(i).getLocalName().equals(NAMES[3])){
				ExtraList extra = ExtraList.parse(children.item(i),1);
			    u.setExtra(extra);
			}
		}

		return u;

	}

	private static final String[] NAMES;
	  static
	  {
	    String[] names = new String[4];
	    int count = decode(names, 0, "", '\u000b', 83);
	    decode(names, count, "", '\n', 51);
	    NAMES = names;
	    TYPE_NAME = NAMES[1];
	  }

	// Splits a block of length-prefixed chunks and stores each unmasked chunk; returns the new count.
	private static int decode(String[] out, int count, String block, int firstLength, int key) {
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			out[count++] = unmask(block.substring(pos, pos + length), key);
			pos += length;
			if (pos >= block.length()) {
				return count;
			}
			length = block.charAt(pos);
		}
	}

	// Each character is XOR-ed with the key mixed with a position-dependent mask.
	private static String unmask(String chunk, int key) {
		char[] data = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 14;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 6;
					break;
				default:
					mask = 8;
					break;
			}
			data[i] = (char) (data[i] ^ (key ^ mask));
			i++;
		} while (i < data.length);
		return new String(data).intern();
	}
}
