/*
 * Reply carries a parsed Message's fields and writes them under its own tag instead of the message
 * root tag. Serialize always writes info, head and trailer, adds footer and meta only while the
 * shared strict flag is set, and then writes the child.
 */
package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.XmlWriter;

/**
 * <p>Reply element: a message written under its own tag, built from a parsed message.</p>
 */
public class Reply extends Message
{
	public static String tag ;
	
	/**
	 * Copies head, info, meta, trailer, footer, index and node from m; extra and child are not
	 * copied and keep their null defaults.
	 */
	public Reply( Message m)
	{
		setHead(m.getHead());
		setInfo(m.getInfo());
		setMeta(m.getMeta());
		setTrailer(m.getTrailer());
		setFooter(m.getFooter());
		
		setIndex(m.getIndex());
		setNode(m.getNode());
	}
	
	/**
	 * Writes this reply as XML; outside strict mode footer and meta are left out.
	 */
	@Override
	public byte[] serialize(String indent, String indentIncrement)
	{
		XmlWriter writer = new XmlWriter(indent, indentIncrement);

		writer.writePrefixed(tag, valid) ;

		writer.writeRawBytes(info.encodeBytes(indent + "", indentIncrement));
		writer.writeRawBytes(head.encodeXML(indent + "", indentIncrement));
		
		// Reads the shared flag once, so every later choice in this method uses the same value.
		boolean write = Message.isStrict();
		writer.writeRawBytes(trailer.encodeXML(indent + "", indentIncrement));
		if (write)
		{
			if (footer != null)
			{
				writer.writeRawBytes(footer.encodeXML(indent + "", indentIncrement));
			}
			writer.writeRawBytes(meta.encodeXML(indent + "", indentIncrement));
		}
		if (child != null || !write)
		{
			writer.writeRawBytes(child.serialize(indent + "", indentIncrement));
		}
		writer.writeOpenTag(tag);
		byte[] ret = writer.getOutput();
		// With no context set, the shared static flag is set to the opposite of the value read
		// before writing, which changes the mode later Message and Request calls see.
		if (getContext() == null)
			Message.setStrict(!write);
		return ret;
	}
	
	static
	{
		char[] chars = "".toCharArray();
		int index = 0;
		do
		{
			int mask;
			switch (index % 7)
			{
			case 0:
				mask = 21;
				break;
			case 1:
				mask = 122;
				break;
			case 2:
				mask = 126;
				break;
			case 3:
				mask = 84;
				break;
			case 4:
				mask = 57;
				break;
			case 5:
				mask = 115;
				break;
			default:
				mask = 102;
				break;
			}
			chars[index] = (char) (chars[index] ^ (50 ^ mask));
			index++;
		}
		while (index < chars.length);
		tag = new String(chars).intern();
	}
    
}
