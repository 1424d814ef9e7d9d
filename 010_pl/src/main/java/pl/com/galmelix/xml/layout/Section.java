package pl.com.galmelix.xml.layout;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Section extends XmlNodeBase {
	
	public static final String TAG;

    protected AttributedElement header;

    protected NumberElement footer;

    protected StringElement body;

    protected Margin margin;

    protected BinaryElement border;

    protected Shading shading;

    private static final String NAMES[];

	public static Section parse(Node node, int mode) throws XmlException {
    	String context = BinaryElement.getContext();
    	if(node.getLocalName().equals(NAMES[4])) {
			Section obj = new Section();
			obj.setNode(node);
			obj.setIndex(mode);
			NodeList children = node.getChildNodes();
			int fidx = 0;
			while(fidx < children.getLength()) {
				if(context != null) {
					// with the flag set only the first child is looked at
					if(children.item(fidx).getLocalName().equals(NAMES[5])) {
						obj.setShading(Shading.fromNode(children.item(fidx), mode));
					}
					break;
				}
				if(children.item(fidx).getLocalName() == null) {
					fidx++;
					continue;
				}
				if(children.item(fidx).getLocalName().equals(NAMES[5])) {
					obj.setHeader(AttributedElement.fromNode(children.item(fidx), mode));
				} else if(children.item(fidx).getLocalName().equals(NAMES[7])) {
					obj.setFooter(NumberElement.fromNode(children.item(fidx), mode));
				} else if(children.item(fidx).getLocalName().equals(NAMES[3])) {
					obj.setBody(StringElement.fromNode(children.item(fidx), mode));
				} else if(children.item(fidx).getLocalName().equals(NAMES[8])) {
					obj.setMargin(Margin.fromNode(children.item(fidx), mode));
				} else if(children.item(fidx).getLocalName().equals(NAMES[0])) {
					obj.setBorder(BinaryElement.fromNode(children.item(fidx), mode));
				} else if(children.item(fidx).getLocalName().equals(NAMES[6])) {
					obj.setShading(Shading.fromNode(children.item(fidx), mode));
				}
				fidx++;
			}
			return obj;
    	}
    	throw new XmlException(NAMES[1]);
	}
	
	public AttributedElement getHeader() {
		return this.header;
	}

	public void setHeader(AttributedElement o) {
		this.header = o;
	}

	public NumberElement getFooter() {
		return this.footer;
	}

	public void setFooter(NumberElement o) {
		this.footer = o;
	}

	public StringElement getBody() {
		return this.body;
	}

	public void setBody(StringElement o) {
		this.body = o;
	}

	public Margin getMargin() {
		return this.margin;
	}

	public void setMargin(Margin o) {
		this.margin = o;
	}

	public BinaryElement getBorder() {
		return this.border;
	}

	public void setBorder(BinaryElement o) {
		this.border = o;
	}

	public Shading getShading() {
		return this.shading;
	}

	public void setShading(Shading o) {
		this.shading = o;
	}
	
	// decodes the element names, stored in length-prefixed chunks of two strings
	static {
		String nms[] = new String[9];
		int count = 0;
		String buf = "";
		int ln = buf.length();
		char chunk = '\u0012';
		int it = -1;
		int key = 124;
		boolean last = false;
		while(true) {
			it++;
			char[] v = buf.substring(it, it + chunk).toCharArray();
			int x = 0;
			do {
				int salt;
				switch(x % 7) {
				case 0:
					salt = 9;
					break;
				case 1:
					salt = 24;
					break;
				case 2:
					salt = 91;
					break;
				case 3:
					salt = 20;
					break;
				case 4:
					salt = 123;
					break;
				case 5:
					salt = 126;
					break;
				default:
					salt = 75;
					break;
				}
				v[x] = (char) (v[x] ^ (key ^ salt));
				x++;
			} while(x < v.length);
			nms[count++] = new String(v).intern();
			if((it += chunk) < ln) {
				chunk = buf.charAt(it);
				continue;
			}
			if(last) {
				break;
			}
			buf = "";
			ln = buf.length();
			chunk = '\u0004';
			it = -1;
			key = 35;
			last = true;
		}
		NAMES = nms;
		TAG = NAMES[2];
	}

	private static XmlException rethrow(XmlException o) {
		return o;
	}
}
