package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class PropertyMap2 extends NodeHolder {

	public static final String TAG_NAME;
	
	private static final String[] strings;
	
	private HashMap<String, String> entries = new HashMap<String, String>();

	public HashMap<String, String> getEntries() {
		return entries;
	}
	
	public void setEntries(HashMap<String, String> entries) {
		this.entries = entries;
	}
	
	public static PropertyMap2 parse(Node n) 
			throws Exception
	{
		int[] flags = Guard.getFlags();
		PropertyMap2 result = new PropertyMap2();
		
		if (n.getLocalName().equals(strings[2]))
		{
			HashMap<String,String> entries = new HashMap<String, String>();
			
			NodeList chls = n.getChildNodes();
			for (int i = 0; i < chls.getLength(); i++) {
				Node c = chls.item(i);
				if (flags == null)
					return result;
				if ((c.getLocalName()!= null)&&(c.getLocalName().equals(strings[0])))
				{
					Attribute a = Attribute.parse(c);
					entries.put(a.getName(), a.getValue());
				}
			}			
			result.setEntries(entries);
		} else
		{
			throw new XmlException(strings[1]);
		}
		return result;
	}
	
	// the string table is stored as two encoded blocks of length-prefixed chunks
	static {
		String[] decoded = new String[4];
		int index = 0;
		String encoded = "";
		int L = encoded.length();
		char seed = '\u0004';
		int offset = 38;
		boolean lastBlock = false;
		int i = -1;
		while(true)
		{
			i += 1;
			char[] chars = encoded.substring(i, i+seed).toCharArray();
			int k = 0;
			do
			{
				int mod = k % 7;
				chars[k] = (char)(chars[k] ^ (offset ^ (mod==0? 10 :
					mod==1?26:
					mod==2?50:
					mod==3? 24:
					mod==4?14: 
					mod==5?79: 21)));
				k++;
			} while (k < chars.length);
			decoded[index++] = new String(chars).intern();
			i += seed;
			if (i < L)
			{
				seed = encoded.charAt(i);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			encoded = "";
			L = encoded.length();
			seed = '\f';
			offset = 16;
			i = -1;
		}
		strings = decoded;
		TAG_NAME = strings[3];
	}
}
