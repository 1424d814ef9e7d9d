/*
 * Turns a DOM node into a name/value entry. fromNode requires a non-null local name, takes the
 * value from the node's first child and the name from an attribute looked up by a table string,
 * lowercased. The strings it uses are decoded once into TABLE by the static initializer when the
 * class loads.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class XmlEntry extends XmlNodeBase{
	private String name = "";
    private String value;
	
	public String getName(){
        return name;
    }

    public void setName(String argValue){
    	name = argValue;
    }

    public String getValue(){
        return value;
    }

    public void setValue(String argValue){
        value = argValue;
    }
    
    /**
     * Expects a node with at least one child: item(0) on a childless node gives null, and
     * getNodeValue on it then throws NullPointerException.
     */
    public static XmlEntry fromNode(Node argNode) throws Exception{
        String node_name = argNode.getLocalName();
        
        if(node_name != null){
            XmlEntry res = new XmlEntry();
            Node nameNode = argNode.getAttributes().getNamedItem(TABLE[0]);
            Node valueNode = argNode.getChildNodes().item(0);
            
            // Only the first child counts: a text child yields its text, while an element child
            // yields null.
            String value = valueNode.getNodeValue();
            res.setValue(value);

            // Without the attribute the name keeps its initial empty string; with it, the name is
            // lowercased.
            if(nameNode != null)
            	res.setName(nameNode.getNodeValue().toLowerCase());
            
            return res;
            
        }else{
        	// Nodes built without namespace awareness report a null local name and end up here.
        	throw new XmlException(TABLE[1]);
        }
    }
    
    private final static String[] TABLE;
    
    // Decodes the packed string table; each chunk is preceded by its length
    static {
		String[] table = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		while(true){
			position++;
			// Each chunk's characters are XORed with the key and with one of seven masks, chosen
			// by index % 7.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int key = 83;
			int index = 0;
			do{
				char x = chars[index];
				switch(index % 7){
					case 0:
						x = (char) (x ^ key ^ 'a');
						break;

					case 1:
						x = (char) (x ^ key ^ '}');
						break;

					case 2:
						x = (char) (x ^ key ^ 11);
						break;

					case 3:
						x = (char) (x ^ key ^ ',');
						break;

					case 4:
						x = (char) (x ^ key ^ '&');
						break;

					case 5:
						x = (char) (x ^ key ^ 'r');
						break;

					default:
						x = (char) (x ^ key ^ 'J');
						break;
				}
				chars[index] = x;
				index++;
			}while(index < chars.length);
			table[count++] = new String(chars).intern();
			// The character after a chunk gives the next chunk's length; decoding stops at
			// packedLength.
			if((position += chunkLength) < packedLength){
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		TABLE = table;
	}
}
