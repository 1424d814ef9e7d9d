/*
 * Holds one text value for an XML element. parseNode accepts only an element whose local name
 * matches a lookup string, otherwise throwing XmlException, and takes the value from the first
 * child only when Request.getContext() returns null. toBytes passes the root name held in
 * ROOT_NAME to the inherited build method.
 */
package pl.com.galmelix.xml.tasks.dataobject;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class TextValue extends TransformBase  {
	public static final String ROOT_NAME;
	private static final String lookupStrings[];
	static
	{
		// lookup strings are stored encoded and decoded once at class load
		String[] s = new String[3];
		int count=0;
		String x = "";
		int accumulator = x.length();
		int i2 = 42;
		int i = -1;
		for(;;)
		{
			i++;
			String temp = x.substring(i,i+i2);
			char[] z = temp.toCharArray();
			int j=0;
			do
			{
				int key;
				switch(j % 7)
				{
					case 0: key = 31; break;
					case 1: key = 21; break;
					case 2: key = 55; break;
					case 3: key = 90; break;
					case 4: key = 108; break;
					case 5: key = 74; break;
					default: key = 48; break;
				}
				// The mask is 75 XOR a key chosen by position modulo 7, so positions 0, 7 and 14
				// share one mask.
				z[j]=(char)(z[j]^(75^key));
				j++;
			} while(j<z.length);
			s[count++]=new String(z).intern();
			// After a segment, i points at a character holding the next segment's length, and the
			// i++ at the top skips it, so after the first 42 characters the next segment starts at
			// index 43.
			if((i+=i2)<accumulator)i2=x.charAt(i);else break;    
		}
		lookupStrings=s;
		ROOT_NAME = lookupStrings[1];

	}
	
	public TextValue(String _val){
		value = _val;
	}

	
	public byte[] toBytes(String prefix, String rootName) {
		byte[] data = build(lookupStrings[1], prefix, rootName);
		return data;
	}
	
	public TextValue(){
	}

	public static TextValue parseNode (Node root) throws XmlException 
	{
		NodeHolder[] environment = Request.getContext();
		boolean t = root.getLocalName().equals(lookupStrings[2]);
		if(!t) throw new XmlException(lookupStrings[0]);
		

		TextValue tv = new TextValue(); 
		tv.setNode(root);
		// NodeList.item(0) gives null for an element with no children, which leads to the empty
		// value set below.
		Node textNode = root.getChildNodes().item(0);
		if(environment == null && textNode != null)
		{
			tv.setValue(XmlSerializer.passThrough(textNode.getNodeValue()));
			return tv;
		}
		tv.setValue("");
		return tv;
	}
}
