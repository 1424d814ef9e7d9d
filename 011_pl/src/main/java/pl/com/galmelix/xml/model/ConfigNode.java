package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.engine.Item;

public class ConfigNode extends XmlNodeBase {
	
	public final static String TAG;
	
	private String text;
	
	private String label;

	private Item source;

	private Layout3 body;
	
	private SectionList meta;
	
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Item getSource() {
		return source;
	}

	public void setSource(Item source) {
		this.source = source;
	}

	public Layout3 getBody() {
		return body;
	}

	public void setBody(Layout3 content) {
		this.body = content;
	}

	public SectionList getMeta() {
		return meta;
	}

	public void setMeta(SectionList meta) {
		this.meta = meta;
	}

	public ConfigNode()  {
		text = "";
		label = "";
		source = null;
		body = null;
		meta = null;
	}


	public static ConfigNode parse(Node node) throws Exception {
		boolean state = Flags.isVerified();

		if(node != null && node.getLocalName() != null && node.getLocalName().equals(NAMES[8])){
			ConfigNode t = new ConfigNode();
			t.setNode(node);
			NamedNodeMap attrs = node.getAttributes();
			Node text;
			if((text = attrs.getNamedItem(NAMES[0]))!=null)
				t.setText(attrs.getNamedItem(NAMES[5]).getNodeValue());
			if((text = attrs.getNamedItem(NAMES[1]))!=null)
				t.setLabel(attrs.getNamedItem(NAMES[4]).getNodeValue());

			NodeList children = node.getChildNodes();
			for(int i = 0; i < children.getLength(); i++){
				String name = children.item(i).getLocalName();
				if(name == null)
					continue;
                if(name.equals(NAMES[7])){
					Layout3 layout = Layout3.parse(children.item(i));
					t.setBody(layout);
				}else if(children.item(i).getLocalName().equals(NAMES[3])){
 				 SectionList sections = SectionList.parse(children.item(i));
				  t.setMeta(sections);
				}else if(children.item(i).getLocalName().equals(NAMES[2])){
 				 t.setSource(Item.parse(children.item(i)));
				}
			}
			if (XmlNodeBase.getRegistry() == null) {
				Flags.setChecked(!state);
			}
			return t;

		}else{
			throw new XmlException(NAMES[6]);
		}

	}


	private static final String[] NAMES;
	  static
	  {
	    String[] names = new String[10];
	    int count = decode(names, 0, "", '\u0002', 56);
	    decode(names, count, "", '\u0016', 59);
	    NAMES = names;
	    TAG = NAMES[9];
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
					mask = 51;
					break;
				case 1:
					mask = 44;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 91;
					break;
				case 4:
					mask = 83;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 93;
					break;
			}
			data[i] = (char) (data[i] ^ (key ^ mask));
			i++;
		} while (i < data.length);
		return new String(data).intern();
	}
}
