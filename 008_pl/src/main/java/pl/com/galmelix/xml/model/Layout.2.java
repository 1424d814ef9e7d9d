package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.Header;

public class Layout extends XmlBase {
	public static final String NAME;
	private String name = "";
    private String description = "";
    private Header header = null;
    private Body2 body=null;
    private BlockList footer=null;
	
    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Header getHeader() {
		return header;
	}
	public void setHeader(Header header) {
		this.header = header;
	}
	public Body2 getBody() {
		return body;
	}
	public void setBody(Body2 body) {
		this.body = body;
	}
	public BlockList getFooter() {
		return footer;
	}
	public void setFooter(BlockList footer) {
		this.footer = footer;
	}
	public static Layout parse(Node layoutNode) throws Exception	{
		if ( layoutNode != null && layoutNode.getLocalName() != null && layoutNode.getLocalName().equals(STRINGS[7]) ) {
			Layout layout = new Layout();
			layout.setNode(layoutNode);
			NamedNodeMap attributes = layoutNode.getAttributes();
            if ( attributes.getNamedItem(STRINGS[3]) != null )  {
                layout.setName(attributes.getNamedItem(STRINGS[1]).getNodeValue() );
            }
            if ( attributes.getNamedItem(STRINGS[8]) != null )  {
                layout.setDescription(attributes.getNamedItem(STRINGS[2]).getNodeValue() );
            }
            NodeList children = layoutNode.getChildNodes();
            for ( int x = 0 ; x < children.getLength() ; x++ )  {
        		if ((children.item(x).getLocalName())!= null ) {
        			if (children.item(x).getLocalName().equals(STRINGS[9])) {
        				layout.setBody(Body2.parse(children.item(x)));
        			} else if (children.item(x).getLocalName().equals(STRINGS[4])) {
        				layout.setFooter(BlockList.parse(children.item(x)));
        			} else if ( children.item(x).getLocalName().equals(STRINGS[0])) {
        				layout.setHeader(Header.parse(children.item(x)));
        			}
                }
            }
            return layout;
        } else {
        	throw new XmlException(STRINGS[6]);
        }							
	}//Layout parse(Node layoutNode)
	private static final String[] STRINGS;
	static
	{
		// decodes the string table: two length-prefixed blocks, each with its own key
		String fluffString = "";
		String[] strings = new String[10];
		int i = 0;
		int len = fluffString.length();
		int off = -1, d = 9;
		int key = 40;
		boolean secondBlock = false;
		while (true) {
			off++;
			char[] chars = fluffString.substring(off, off + d).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 65;
					break;
				default:
					mask = 8;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			strings[i++] = new String(chars).intern();
			if ((off += d) < len) {
				d = fluffString.charAt(off);
				continue;
			}
			if (secondBlock) {
				break;
			}
			fluffString = "";
			len = fluffString.length();
			d = 6;
			off = -1;
			key = 21;
			secondBlock = true;
		}
		STRINGS = strings;
		NAME = STRINGS[5];
	}
}//Layout
