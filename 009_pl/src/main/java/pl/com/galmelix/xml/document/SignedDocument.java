package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.MetaData;
import pl.com.galmelix.xml.elements.Timestamp;
import pl.com.galmelix.xml.elements.Trailer2;

public class SignedDocument extends AbstractXmlNode
{
	private static final String[] strings;
	public static String prefix;
	DocumentInfo info = null;
	DocumentExtra extra = null;
	MetaData meta = null;
	Trailer2 extension = null;
	DocumentSignature signature = null;
	Timestamp timestamp = null;
	SignedDocument next = null;
	public MetaData getMeta()
	{
		return meta;
	}
	public void setMeta(MetaData meta)
	{
		this.meta = meta;
	}
	public DocumentInfo getInfo()
	{
		return info;
	}
	public void setInfo(DocumentInfo info)
	{
		this.info = info;
	}
	public Trailer2 getExtension()
	{
		return extension;
	}
	public void setExtension(Trailer2 extension)
	{
		this.extension = extension;
	}
	public Timestamp getTimestamp()
	{
		return timestamp;
	}
	public void setTimestamp(Timestamp timestamp)
	{
		this.timestamp = timestamp;
	}
	public SignedDocument getNext()
	{
		return next;
	}
	public void setNext(DocumentCopy next)
	{
		this.next = next;
	}
	public static String getContext()
	{
		return context;
	}
	public static void setContext(String context)
	{
		SignedDocument.context = context;
	}
	private static String context;
	public DocumentExtra getExtra()
	{
		return extra;
	}
	public void setExtra(DocumentExtra extra)
	{
		this.extra = extra;
	}
	public DocumentSignature getSignature()
	{
		return signature;
	}
	public void setSignature(DocumentSignature signature)
	{
		this.signature = signature;
	}
	static
	{
		SignedDocument.setContext(null);
		// decodes the string table from two packed sources, each chunk prefixed by its length
		int[] mask = {18, 46, 9, 27, 83, 32, 24};
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\r';
		int key = 31;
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
			chunkLength = '\u0006';
			key = 44;
			position = -1;
			last = true;
		}
		strings = decoded;
		prefix = strings[0x0];
	}
	@Override
	public byte[] serialize(String indent, String gap)
	{
		final String context = getContext();
		XmlWriter w = new XmlWriter(indent, gap);
		w.writeLine(prefix, super.valid);
		w.writeRawBytes(info.serialize(indent + "", gap));
		SignedDocument current = this;
		// the optional parts are only written while no shared context is set
		if(context == null)
		{
			if(current.extra != null)
			{
				w.writeRawBytes(extra.serialize(indent + "", gap));
			}
			w.writeRawBytes(meta.serialize(indent + "", gap));
			w.writeRawBytes(extension.serialize(indent + "", gap));
			current = this;
		}
		if(context == null)
		{
			if(current.signature != null)
			{
				w.writeRawBytes(signature.serialize(indent + "", gap));
			}
			w.writeRawBytes(timestamp.serialize(indent + "", gap));
			current = next;
		}
		if(current != null)
		{
			w.writeRawBytes(next.serialize(indent + "", gap));
		}
		w.writeOpenTag(prefix);
		byte[] bytes = w.getOutput();
		if(context != null)
		{
			AbstractXmlNode.setBaseUri("");
		}
		return bytes;
	}
	public static SignedDocument parse(Node node) throws XmlException
	{
		final String context = getContext();
		try
		{
			SignedDocument result = new SignedDocument();
			result.setNode(node);
			NodeList nodes = node.getChildNodes();
			for(int i = 0; i < nodes.getLength(); i++)
			{
				String localName = nodes.item(i).getLocalName();
				if(context != null)
				{
					// with a shared context set, only the first child is looked at
					if(localName.equals(strings[0x4]))
					{
						DocumentCopy found_ = null;
						found_ = (DocumentCopy) DocumentCopy.parse(nodes.item(i));
						result.setNext(found_);
					}
					break;
				}
				if(localName == null)
				{
					continue;
				}
				if(localName.equals(strings[0x4]))
				{
					DocumentInfo found_ = null;
					found_ = DocumentInfo.parse(nodes.item(i));
					result.setInfo(found_);
				}
				else if(nodes.item(i).getLocalName().equals(strings[0x3]))
				{
					DocumentExtra found_ = null;
					found_ = DocumentExtra.parse(nodes.item(i));
					result.setExtra(found_);
				}
				else if(nodes.item(i).getLocalName().equals(strings[0x6]))
				{
					MetaData found_ = null;
					found_ = MetaData.parse(nodes.item(i));
					result.setMeta(found_);
				}
				else if(nodes.item(i).getLocalName().equals(strings[0x7]))
				{
					Trailer2 found_ = null;
					found_ = Trailer2.parse(nodes.item(i));
					result.setExtension(found_);
				}
				else if(nodes.item(i).getLocalName().equals(DocumentSignature.prefix))
				{
					DocumentSignature found_ = null;
					found_ = DocumentSignature.parse(nodes.item(i));
					result.setSignature(found_);
				}
				else if(nodes.item(i).getLocalName().equals(strings[0x5]))
				{
					Timestamp found_ = null;
					found_ = Timestamp.parse(nodes.item(i));
					result.setTimestamp(found_);
				}
				else if(nodes.item(i).getLocalName().equals(DocumentCopy.label))
				{
					DocumentCopy found_ = null;
					found_ = (DocumentCopy) DocumentCopy.parse(nodes.item(i));
					result.setNext(found_);
				}
			}
			return result;
		}
		catch(Exception ex)
		{
			throw new XmlException(strings[0x1] + prefix + strings[0x2]);
		}
	}
}
