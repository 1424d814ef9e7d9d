package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class StringListNode extends XmlBase {

	private ArrayList<String> values;

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
	
	private static final String[] STRINGS;
    public static final String TAG;
    
    public static StringListNode parseStrings(Node node) throws Exception {
    	String[] flags = ValueNode.getFlags();
    	if(!node.getLocalName().equals(STRINGS[1])) {
    		throw new XmlException(STRINGS[2]);
    	}
        StringListNode res = new StringListNode();
        ArrayList<String> tmp = new ArrayList<String>();
        NodeList children = node.getChildNodes();
        int i = 0;
        while (i < children.getLength()) {
        	Node item = children.item(i);
        	// a non-null flag set ends parsing early, leaving the values unset
        	if(flags != null) {
        		return res;
        	}
        	if(item.getLocalName() != null && item.getLocalName().equals(STRINGS[0])) {
        		tmp.add(ValueNode.fromNode(item).getValue());
        	}
        	i++;
        }
        
        res.setValues(tmp);
        return res;
    }
    
    // decodes the string table
    static {
    	String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0003';
        int pos = -1;
        int key = 20;
        boolean lastPart = false;
        while(true){
        	pos++;
        	char[] chars = data.substring(pos, pos + partLength).toCharArray();
        	int k = 0;
        	do {
        		int mask;
        		switch(k%7){
        		    case 0:
        		    	mask=102;
        		    	break;
        		    case 1:
        		    	mask=32;
        		    	break;
        		    case 2:
        		    	mask=53;
        		    	break;
        		    case 3:
        		    	mask=25;
        		    	break;
        		    case 4:
        		    	mask=16;
        		    	break;
        		    case 5:
        		    	mask=126;
        		    	break;
        		    default:
        		    	mask=42;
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
        	partLength = '5';
        	pos = -1;
        	key = 28;
        	lastPart = true;
        }
        STRINGS = decoded;
        TAG = STRINGS[3];
    }
}
