package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.CodeElement;
import pl.com.galmelix.xml.elements.ItemElement;
import pl.com.galmelix.xml.elements.Theme;
import pl.com.galmelix.xml.model.Batch;
import pl.com.galmelix.xml.model.DescriptionElement;
import pl.com.galmelix.xml.model.ReferenceElement;

public class SignedDocument extends AbstractXmlNode
{
	private static final String[] strings;
	public static String prefix;
	DescriptionElement info = null;
	ReferenceElement extra = null;
	Theme meta = null;
	CodeElement extension = null;
	Batch signature = null;
	ItemElement timestamp = null;
	SignedDocument next = null;
	public Theme getMeta()
	{
		return meta;
	}
	public void setMeta(Theme meta)
	{
		this.meta = meta;
	}
	public DescriptionElement getInfo()
	{
		return info;
	}
	public void setInfo(DescriptionElement info)
	{
		this.info = info;
	}
	public CodeElement getExtension()
	{
		return extension;
	}
	public void setExtension(CodeElement extension)
	{
		this.extension = extension;
	}
	public ItemElement getTimestamp()
	{
		return timestamp;
	}
	public void setTimestamp(ItemElement timestamp)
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
	public ReferenceElement getExtra()
	{
		return extra;
	}
	public void setExtra(ReferenceElement extra)
	{
		this.extra = extra;
	}
	public Batch getSignature()
	{
		return signature;
	}
	public void setSignature(Batch signature)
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
	public byte[] serialize(String indent, String gap)
	{
		final String context = getContext();
		XmlWriter w = new XmlWriter(indent, gap);
		w.writePrefixed(prefix, super.dirty);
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
			w.writeRawBytes(extension.toBytes(indent + "", gap));
			current = this;
		}
		if(context == null)
		{
			if(current.signature != null)
			{
				w.writeRawBytes(signature.toBytes(indent + "", gap));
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
					DescriptionElement found_ = null;
					found_ = DescriptionElement.parse(nodes.item(i));
					result.setInfo(found_);
				}
				else if(nodes.item(i).getLocalName().equals(strings[0x3]))
				{
					ReferenceElement found_ = null;
					found_ = ReferenceElement.parse(nodes.item(i));
					result.setExtra(found_);
				}
				else if(nodes.item(i).getLocalName().equals(strings[0x6]))
				{
					Theme found_ = null;
					found_ = Theme.parse(nodes.item(i));
					result.setMeta(found_);
				}
				else if(nodes.item(i).getLocalName().equals(strings[0x7]))
				{
					CodeElement found_ = null;
					found_ = CodeElement.parse(nodes.item(i));
					result.setExtension(found_);
				}
				else if(nodes.item(i).getLocalName().equals(Batch.elementName))
				{
					Batch found_ = null;
					found_ = Batch.fromNode(nodes.item(i));
					result.setSignature(found_);
				}
				else if(nodes.item(i).getLocalName().equals(strings[0x5]))
				{
					ItemElement found_ = null;
					found_ = ItemElement.parse(nodes.item(i));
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
