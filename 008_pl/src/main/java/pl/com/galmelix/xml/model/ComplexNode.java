package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.Footer;
import pl.com.galmelix.xml.model2.ImageElement;
import pl.com.galmelix.xml.model2.LayoutElement;
import pl.com.galmelix.xml.model2.LinkElement;

public class ComplexNode extends XmlBase {

	private LayoutElement layout = null;
	private Footer style = null;
	private ImageElement image = null;
	private LinkElement link = null;
    private Node source = null;
    
    public LayoutElement getLayout() {
        return layout;
    }

    public void setLayout(LayoutElement layout) {
        this.layout = layout;
    }

    public Footer getStyle() {
        return style;
    }

    public void setStyle(Footer style) {
        this.style = style;
    }

    public ImageElement getImage() {
        return image;
    }

    public void setImage(ImageElement image) {
        this.image = image;
    }

    public LinkElement getLink() {
        return link;
    }

    public void setLink(LinkElement link) {
        this.link = link;
    }
    
    public Node getSource() {
        return source;
    }

    public void setSource(Node source) {
        this.source = source;
    }
    
    private static final String[] STRINGS;
    public static final String TAG;
    public static final String EXTRA_TAG;

	public static ComplexNode parseComplex(Node node) throws Exception {
		String[] flags = ValueNode.getFlags();
		if(!node.getLocalName().equals(STRINGS[5])) {
    		throw new XmlException(STRINGS[8]);
    	}
        ComplexNode res = new ComplexNode();
        NodeList nl = node.getChildNodes();
        int i = 0;
        while (i < nl.getLength()) {
            Node comp = nl.item(i);
            // a non-null flag set ends parsing early
            if(flags != null) {
            	break;
            }
            if(comp.getLocalName() == null) {
            	i++;
            	continue;
            }
            
            if(comp.getLocalName().equals(STRINGS[7])) {
				NodeList fields = comp.getChildNodes();
				int k = 0;
				while (k < fields.getLength()) {
					if(fields.item(k).getLocalName() == null) {
						k++;
						continue;
					}
	                if(fields.item(k).getLocalName().equals(STRINGS[0])) {
	                	res.setLayout(LayoutElement.parse(fields.item(k)));
	                } else if(fields.item(k).getLocalName().equals(STRINGS[1])) {
	                	res.setStyle(Footer.fromNode(fields.item(k)));
	                } else if(fields.item(k).getLocalName().equals(STRINGS[9])) {
	                	res.setLink(LinkElement.fromNode(fields.item(k)));
	                } else if(fields.item(k).getLocalName().equals(STRINGS[3])) {
	                	res.setImage(ImageElement.fromNode(fields.item(k)));
	                } else if(fields.item(k).getLocalName().equals(STRINGS[4])) {
	                	res.setSource(fields.item(k));
	                }
	                k++;
				}
            }

            i++;
        }
        
        return res;
	}
	
	// decodes the string table
	static {
    	String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u000f';
        int pos = -1;
        int key = 121;
        boolean lastPart = false;
        while(true){
        	pos++;
        	char[] chars = data.substring(pos, pos + partLength).toCharArray();
        	int k = 0;
        	do {
        		int mask;
        		switch(k%7){
        		    case 0:
        		    	mask=17;
        		    	break;
        		    case 1:
        		    	mask=4;
        		    	break;
        		    case 2:
        		    	mask=44;
        		    	break;
        		    case 3:
        		    	mask=30;
        		    	break;
        		    case 4:
        		    	mask=45;
        		    	break;
        		    case 5:
        		    	mask=124;
        		    	break;
        		    default:
        		    	mask=39;
        		}
        		chars[k]=(char)(chars[k]^(key^mask));
        		k++;
        	} while (k < chars.length);
        	decoded[count++] = new String(chars).intern();
        	pos += partLength;
        	if(pos < dataLength){
        		partLength = data.charAt(pos);
        		continue;
        	}
        	if(lastPart){
        		break;
        	}
        	data = "";
        	dataLength = data.length();
        	partLength = '3';
        	pos = -1;
        	key = 51;
        	lastPart = true;
        }
        STRINGS = decoded;
        TAG = STRINGS[2];
        EXTRA_TAG = STRINGS[6];
    }
}
