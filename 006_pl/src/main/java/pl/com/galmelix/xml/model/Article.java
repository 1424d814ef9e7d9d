/*
 * Models an XML element with three optional children (header, body, footer) and converts between a
 * DOM node and serialized bytes. parse scans the node's direct children and matches each local
 * name against a decoded string table. serialize writes a prefixed element, then the header, the
 * body if present and the footer if present, and ends with a tag named by the same table. Both
 * methods also depend on AbstractSerializer.getStrings(): a null result stops child scanning in
 * parse and leaves the body out of serialize.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Article extends XmlNodeBase
{
	public static final  String  rootTag;
	private   ElementCodec       header = null;
	private   BooleanElement     body   = null;
	private   Footer             footer = null;
	private static final String[] strings;
	
	/**
	 * Fills the string table one chunk at a time. Each chunk of n characters is XORed position by
	 * position with key ^ mask, where mask cycles through seven constants. The chunk is then
	 * interned and stored at the next index. The character after a chunk gives the next chunk's
	 * length.
	 */
	static
	{
		String[] strings_2 = new String[6];
		int      index = 0;
		String   s = "";
		int      len = "".length();
		int      n = 25;
		int      key = 41;
		int      l = -1;
		
		int      i = -1;
		
		// decodes the string table from two encoded sources
		while(true)
		{
			// The pre-increment steps past the length character read at i, so each chunk starts
			// right after it.
			char[] chars = s.substring(++i, i + n).toCharArray();
			int    m = 0;
			
			do
			{
				int mask;
				
				switch(m % 7)
				{
					case 0  : mask = 6; break;
					case 1  : mask = 54; break;
					case 2  : mask = 17; break;
					case 3  : mask = 50; break;
					case 4  : mask = 114; break;
					case 5  : mask = 62; break;
					default : mask = 118; break;
				}
				chars[m] = (char) (chars[m] ^ (key ^ mask));
				m++;
			}
			while(m < chars.length);
			
			String  s_3 = new String(chars).intern();
			
			strings_2[index++] = s_3;
			i += n;
			if (i < len)
			{
				n = s.charAt(i);
				continue;
			}
			// l is -1 while the first source is read and 0 while the second is read, so the loop
			// stops once the second source runs out.
			if (l == 0) break;
			
			i   = -1;
			s   = "";
			len = "".length();
			n   = 54;
			key = 92;
			l   = 0;
		}
		
		strings   = strings_2;
		rootTag   = strings[3];
	}
	
	public BooleanElement getBody()
	{
		return body;
	}
	
	public void setBody(BooleanElement body)
	{
		this.body = body;
	}
	
	public Footer getFooter()
	{
		return footer;
	}
	
	public void setFooter(Footer footer)
	{
		this.footer = footer;
	}
	
	public ElementCodec getHeader()
	{
		return header;
	}
	
	public void setHeader(ElementCodec header)
	{
		this.header = header;
	}
	
	/**
	 * header must be set before this is called, because encode is called on it without a null
	 * check. Each child is encoded separately and its bytes are copied in as they are.
	 */
	public byte[] serialize(final String indent, final String encoding)
	{
		XmlWriter xmlWriter = new XmlWriter(indent, encoding);
		final String[]  flags = AbstractSerializer.getStrings();
		
		xmlWriter.writePrefixed(strings[0],   valid);
		xmlWriter.writeRawBytes    (header.encode(indent + "", encoding));
		
		if ((flags != null) && (body != null))
		{
			xmlWriter.writeRawBytes(body.encode(indent + "", encoding));
		}
		if (footer != null)
		{
			xmlWriter.writeRawBytes(footer.encode(indent + "", encoding));
		}
		xmlWriter.writeOpenTag(strings[3]);
		
		return xmlWriter.getOutput();
	}
	
	/**
	 * If the same local name appears more than once, the setters replace the earlier value, so the
	 * last matching child wins. Children whose local name is null are skipped.
	 */
	public static Article parse(final Node node)
	throws XmlException
	{
		final  Article  article = new Article();
		final  String[] flags   = AbstractSerializer.getStrings();

		article.setNode(node);
		
		NodeList  childNodes = node.getChildNodes();
		
		for (int i = 0; i < childNodes.getLength(); i++)
		{
			if (flags == null) break;
			
			String localName = childNodes.item(i).getLocalName();
			
			if (localName == null) continue;
			
			if (localName.equals(strings[1]))
			{
				article.setHeader(ElementCodec.fromNode(childNodes.item(i)));
			}
			else if (localName.equals(strings[2]))
			{
				article.setBody(BooleanElement.fromNode(childNodes.item(i)));
			}
			else if (localName.equals(strings[5]))
			{
				article.setFooter(Footer.parse(childNodes.item(i)));
			}
		}
		
		// Only the raw child count is checked, so a node whose only child is whitespace text
		// passes and returns an article with no header, body or footer.
		if (childNodes.getLength() == 0)
		{
			throw new XmlException(strings[4]);
		}
		
		return article;
	}


}
