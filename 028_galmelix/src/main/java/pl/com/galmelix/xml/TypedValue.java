/*
 * Holds a text value and a type label, both read by fromNode from a DOM node that must have a
 * local name.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class TypedValue extends Element{
	private String value;
	private String type = "";
	
	private static final String[] strings;
	
    public String getType(){
		return type;
	}

	public void setType(String type){
		this.type = type;
	}

	public String getValue(){
		return value;
	}

	public void setValue(String value){
		this.value = value;
	}

	public static TypedValue fromNode(Node node) throws Exception{
		// getLocalName is null for nodes built by a parser that is not namespace aware, so such
		// nodes are rejected here.
		if(node.getLocalName()==null){
			throw new XmlException(strings[0]);
		}

		TypedValue tv = new TypedValue();

		Node typeNode = node.getAttributes().getNamedItem(strings[1]);

		// Only the first child is read, so a node with no children fails here with a
		// NullPointerException.
		String value = node.getChildNodes().item(0).getNodeValue();

		tv.setValue(value);

		if(typeNode!=null){
			// Without the attribute the type keeps its initial value; otherwise a value such as
			// TEXT is stored as text.
			tv.setType(typeNode.getNodeValue().toLowerCase());
		}

		return tv;
	}
	
    static{
            strings = new String[]{
    xorToString("".toCharArray()),xorToString("".toCharArray())
    };
}

	// Decodes an encoded string constant: xor with a repeating five-value key
	private static String xorToString(char chars[]){
		for(int x=0;x<chars.length;x++){
			int xorKey;
			
			switch(x%5){
			case 0: xorKey = 68;
			break;
			case 1: xorKey = 18;
			break;
			case 2: xorKey = 109;
			break;
			case 3: xorKey = 124;
			break;
			default: xorKey = 12;
			}
			
			chars[x]^=xorKey;
		}
		
		return new String(chars).intern();
	}
}
