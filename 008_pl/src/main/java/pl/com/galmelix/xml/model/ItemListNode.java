package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class ItemListNode extends XmlBase {

	private ArrayList<Container> items = new ArrayList<Container>();

    public ArrayList<Container> getItems() {
        return items;
    }

    public void setItems(ArrayList<Container> items) {
        this.items = items;
    }
    
    private static final String[] STRINGS;
    
    public static final String TAG;
    
    public static ItemListNode parseItems(Node node) throws Exception {
        ItemListNode res = new ItemListNode();
        ArrayList<Container> tmp = new ArrayList<Container>();
        String[] flags = ValueNode.getFlags();
        // a non-null flag set skips the name check and ends parsing early
        boolean equls = flags != null || node.getLocalName().equals(STRINGS[3]);
        if(equls) {
        	NodeList children = node.getChildNodes();
        	int i=0;
        	while (i < children.getLength()) {
        		Node item = children.item(i);
        		if(flags != null) {
        			return res;
        		}
        		if((item.getLocalName() != null) && (item.getLocalName().equals(STRINGS[1]))) {
        			Container cnt = Container.fromNode(item);
        			tmp.add(cnt);
        		}
        		i++;
        	}
            
        } else {
        	throw new XmlException(STRINGS[0]);
        }
        res.setItems(tmp);
        return res;
    }
    
    // decodes the string table
    static {
    	String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '+';
        int pos = -1;
        int key = 78;
        boolean lastPart = false;
        while(true){
        	pos++;
        	char[] chars = data.substring(pos, pos + partLength).toCharArray();
        	int k = 0;
        	do {
        		int mask;
        		switch(k%7){
        		    case 0:
        		    	mask=87;
        		    	break;
        		    case 1:
        		    	mask=63;
        		    	break;
        		    case 2:
        		    	mask=77;
        		    	break;
        		    case 3:
        		    	mask=126;
        		    	break;
        		    case 4:
        		    	mask=34;
        		    	break;
        		    case 5:
        		    	mask=23;
        		    	break;
        		    default:
        		    	mask=13;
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
        	partLength = '\u000e';
        	pos = -1;
        	key = 112;
        	lastPart = true;
        }
        STRINGS = decoded;
        TAG = STRINGS[2];
    }
}
