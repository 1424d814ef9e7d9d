package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class SectionBlock extends NodeHolder
{
	public static final String TAG_NAME;
	
	private static final String[] strings;
	
	private Header header;
	private GroupList footer;
	
	public Header getHeader() {
		return header;
	}
	public void setHeader(Header header) {
		this.header = header;
	}

	public GroupList getFooter() {
		return footer;
	}
	public void setFooter(GroupList footer) {
		this.footer = footer;
	}
	
	public static SectionBlock parse(Node n) 
			throws Exception
	{
		int[] flags = Guard.getFlags();
		SectionBlock result = new SectionBlock();
		
		if (n.getLocalName().equals(strings[4]))
		{			
			NodeList chls = n.getChildNodes();
			for (int i = 0; i < chls.getLength(); i++) {
				Node c = chls.item(i);
				if ((c.getLocalName()!= null)&&(c.getLocalName().equals(strings[2])))
				{
					result.setHeader(Header.parse(c));
				} else if ((c.getLocalName()!= null)&&(c.getLocalName().equals(strings[3])))
				{
					result.setFooter(GroupList.parse(c));
				}
				if (flags == null)
					break;
			}			

		} else
		{
			throw new XmlException(strings[1]);
		}
		return result;
	}
	
	// the string table is stored as two encoded blocks of length-prefixed chunks
	static {
		String[] decoded = new String[5];
		int index = 0;
		String encoded = "";
		int L = encoded.length();
		char seed = '\u0014';
		int offset = 53;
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
				chars[k] = (char)(chars[k] ^ (offset ^ (mod==0? 110 :
					mod==1?20:
					mod==2?113:
					mod==3? 87:
					mod==4?103: 
					mod==5?105: 11)));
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
			seed = '\u000b';
			offset = 107;
			i = -1;
		}
		strings = decoded;
		TAG_NAME = strings[0];
	}
}
