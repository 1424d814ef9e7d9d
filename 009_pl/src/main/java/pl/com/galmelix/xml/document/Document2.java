package pl.com.galmelix.xml.document;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.Header;

public class Document2 extends AbstractXmlNode
{
	private static final String[] strings;
	public static String prefix;
	private URI baseUri2 = null;
	private Header header = null;
	private Body body = null;
	public Header getHeader()
	{
		return header;
	}
	public void setHeader(Header header)
	{
		this.header = header;
	}
	public Body getBody()
	{
		return body;
	}
	public void setBody(Body body)
	{
		this.body = body;
	}
	public URI getBaseUri2()
	{
		return baseUri2;
	}
	public void setBaseUri2(URI baseUri2)
	{
		this.baseUri2 = baseUri2;
	}
	static
	{
		// decodes the string table from two packed sources, each chunk prefixed by its length
		int[] mask = {38, 2, 50, 16, 92, 100, 35};
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0003';
		int key = 56;
		int position = -1;
		boolean last = false;
		while(true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			}
			while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if(last)
			{
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0010';
			key = 86;
			position = -1;
			last = true;
		}
		strings = decoded;
		prefix = strings[0x4];
	}
	public byte[] serialize(String indent, String gap)
	{
		final String context = SignedDocument.getContext();
		XmlWriter w = new XmlWriter(indent, gap);
		w.writeIndented(prefix);
		// the content is only written while no shared context is set
		if(context == null)
		{
			if(baseUri2 != null)
			{
				w.writeAttribute(strings[0x0], baseUri2.toASCIIString());
			}
			w.writeEmpty(valid);
			w.writeRawBytes(header.serialize(indent + "", gap));
			w.writeRawBytes(body.serialize(indent + "", gap));
			w.writeOpenTag(prefix);
		}
		return w.getOutput();
	}
	public static Document2 parse(Node node) throws XmlException
	{
		final String context = SignedDocument.getContext();
		try
		{
			Document2 result = new Document2();
			result.setNode(node);
			Node attribute = null;
			NamedNodeMap attributes = node.getAttributes();
			attribute = null;
			attribute = attributes.getNamedItem(strings[0x1]);
			// with a shared context set, the children are read from the attribute node
			Node parent = attribute;
			if(context == null)
			{
				if(attribute != null)
				{
					result.setBaseUri2(new URI(attributes.getNamedItem(strings[0x1]).getNodeValue()));
				}
				parent = node;
			}
			NodeList nodes = parent.getChildNodes();
			for(int i = 0; i < nodes.getLength(); i++)
			{
				String localName = nodes.item(i).getLocalName();
				if(context != null)
				{
					// with a shared context set, only the first child is looked at
					if(localName.equals(strings[0x5]))
					{
						Body found_ = null;
						found_ = Body.parse(nodes.item(i));
						result.setBody(found_);
					}
					break;
				}
				if(localName == null)
				{
					continue;
				}
				if(localName.equals(strings[0x5]))
				{
					Header found_ = null;
					found_ = Header.parse(nodes.item(i));
					result.setHeader(found_);
				}
				else if(nodes.item(i).getLocalName().equals(Body.prefix))
				{
					Body found_ = null;
					found_ = Body.parse(nodes.item(i));
					result.setBody(found_);
				}
			}
			return result;
		}
		catch(Exception ex)
		{
			throw new XmlException(strings[0x2] + prefix + strings[0x3]);
		}
	}
}
