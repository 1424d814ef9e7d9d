package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Group extends XmlNodeBase
{
	public static final String tagName;
	
	static
	{
		String key = "";
		final String groupNames[]=new String[5];
		int i = 0;

		int keyLength = "".length();
		char chunkLength = '\u0014';
		int index = -1;

		// the names are packed in two strings, each decoded with its own mask
		int mask = 80;

		while(true)
		{
			index++;
			char[] newArr = key.substring(index, index + chunkLength).toCharArray();

			int e = 0;
			do
			{
				newArr[e] = (char)(newArr[e] ^ (mask ^ ((e % 7 == 0?0x64:((e % 7 == 1)?(0x68):(e % 7 == 2?(0x1C):(e % 7 == 3?0x76:(e % 7 == 4)?0x0F:(e % 7 == 5)?(0x09):6)))))));
				e++;
			}
			while(e < newArr.length);

			groupNames[i++] = new String(newArr).intern();

			if((index += chunkLength) < keyLength)
			{
				chunkLength = key.charAt(index);
				continue;
			}

			if(mask == 32)
				break;

			key = "";
			keyLength = "".length();

			chunkLength = '\u0006';
			index = -1;
			mask = 32;
		}

		names = groupNames;
		tagName = groupNames[2];
	}

	private static final String[] names;

	private static XmlException rethrow(XmlException xme)
	{
		return xme;
	}
		public static Group parse(Node node,int pos)throws XmlException
	{
		boolean strict = ValueElement.isStrict();
		String n = node.getLocalName();
		
		if(n.equals(names[3]))
		{
			Group res = new Group();

			res.setNode(node);
			res.setPosition(pos);

			Node t;
			NodeList nl=node.getChildNodes();
			
			int len=nl.getLength();

			for(int i=0;i<len;i++)
			{
				t = nl.item(i);
				n = t.getLocalName();
				
				if(strict)
				{
					// strict mode reads only the first child node
					if(n.equals(names[4]))
						res.setRoot(Root.parse(nl.item(i),pos));
				}
				else if(n != null)
				{
					if(n.equals(names[4]))
						res.setSequence(Sequence.parse(nl.item(i),pos));
					else if(n.equals(names[0]))
						res.setRoot(Root.parse(nl.item(i),pos));
				}
				
				if(strict)
					break;
			}

			return res;
		}
		else
			throw new XmlException(names[1]);
	}
	
	protected Sequence sequence;

	public Sequence getSequence()
	{
		return sequence;
	}

	public void setSequence(Sequence sequence)
	{
		this.sequence = sequence;
	}

	protected Root root;
	
	public Root getRoot()
	{
		return root;
	}

	public void setRoot(Root root)
	{
		this.root = root;
	}

}
