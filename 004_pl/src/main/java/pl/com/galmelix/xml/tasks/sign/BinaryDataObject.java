/*
 * Reads and writes a binary data object whose content is either a URI or Base64 data. parseNode
 * scans the element's children and keeps only the first whose local name matches either lookup
 * string, and toBytes delegates to the inherited encodeXML. Parsing depends on
 * SigningItemElement's shared environment: when it is null, no child is read.
 */
package pl.com.galmelix.xml.tasks.sign;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class BinaryDataObject extends DataObject{

	public static final String tagName;
	private static final String[] lookupStrings;
	
	static 
	{
		// the lookup strings come in two encoded blocks, each with its own seed
		String[] s=new String[5];
		int count=0;
		String x = "";
		int accumulator = x.length();
		int i2 = 43;
		int seed = 55;
		boolean lastBlock = false;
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
					case 0: key = 72; break;
					case 1: key = 32; break;
					case 2: key = 92; break;
					case 3: key = 78; break;
					case 4: key = 110; break;
					case 5: key = 42; break;
					default: key = 107; break;
				}
				// The block's seed is mixed into the positional key, so the same position gets a
				// different mask in the first block (seed 55) than in the second (seed 62).
				z[j]=(char)(z[j]^(seed^key));
				j++;
			} while(j<z.length);
			s[count++]=new String(z).intern();
			if((i+=i2)<accumulator)
			{
				i2=x.charAt(i);
				continue;
			}
			// Only the second pass has lastBlock set, so the loop walks exactly two blocks and
			// then stops.
			if(lastBlock)break;
			x = "";
			accumulator = x.length();
			i2 = 14;
			seed = 62;
			i = -1;
			lastBlock = true;
		}
		lookupStrings=s;	
		tagName = lookupStrings[3];
	}
	
	public BinaryDataObject()
	{
		
	}

	public byte[] toBytes(String prefix, String rootName) {
		byte[] data = this.encodeXML(lookupStrings[1], prefix, rootName);
		return data;	
	}		
	
	public static BinaryDataObject parseNode (Node root) throws XmlException{
		NodeHolder[] environment = SigningItemElement.getEnvironment();
		BinaryDataObject res = new BinaryDataObject();
		res.setNode(root);
		NodeList childs = root.getChildNodes();
		
		
		int i=0;
		while(i<childs.getLength())
		{
			if(environment==null)break;
			String localName = childs.item(i).getLocalName();
			if(localName != null)
			{
				// reading stops at the first URI or Base64Binary child
				boolean t = localName.equals(lookupStrings[4]);
				if(t)
				{
					res.setURI(URI.decode(childs.item(i)));
					break;
				}
				t = childs.item(i).getLocalName().equals(lookupStrings[2]);
				if(t)
				{
					res.setBase64Binary(Base64Binary.decode(childs.item(i)));
					break;
				}
			}
			i++;
		}
		// The empty-children check runs only after the scan, so an element with children but no
		// matching one still returns an object with neither URI nor Base64 data set.
		int len = childs.getLength();
		if(len==0)
		throw new XmlException(lookupStrings[0]);
		return res;
	}
	
}
