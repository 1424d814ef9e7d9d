/*
 * Copies a SignedDocument's parts into a subclass that writes them under its own label: info, meta
 * and extension first, then, while the shared context from getContext is null, signature,
 * timestamp and the chained next document. After writing, serialize may set that shared context,
 * which switches later SignedDocument and Document2 calls onto their context branches.
 */
package pl.com.galmelix.xml.document;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlWriter;

public class DocumentCopy extends SignedDocument
{
	public static String label;
	/**
	 * The extra part is not copied, and serialize here never writes it.
	 */
	public DocumentCopy(SignedDocument request)
	{
		this.setMeta(request.getMeta());
		this.setInfo(request.getInfo());
		this.setTimestamp(request.getTimestamp());
		this.setExtension(request.getExtension());
		this.setSignature(request.getSignature());
		this.setIndex(request.getIndex());
		this.setNode(request.getNode());
	}
	@Override
	public byte[] serialize(String indent, String gap)
	{
		final String context = getContext();
		XmlWriter w = new XmlWriter(indent, gap);
		w.writePrefixed(label, super.dirty);
		w.writeRawBytes(info.serialize(indent + "", gap));
		w.writeRawBytes(meta.serialize(indent + "", gap));
		w.writeRawBytes(extension.toBytes(indent + "", gap));
		SignedDocument current = this;
		// the optional parts are only written while no shared context is set
		if(context == null)
		{
			if(((DocumentCopy) current).signature != null)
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
		w.writeOpenTag(label);
		byte[] bytes = w.getOutput();
		// An empty string still counts as a set context, because the other classes only test for
		// null.
		if(AbstractXmlNode.getBaseUri() == null)
		{
			SignedDocument.setContext("");
		}
		return bytes;
	}
	static
	{
		// decodes the element name
		int[] mask = {25, 111, 79, 48, 65, 110, 66};
		char[] chars = "".toCharArray();
		int index = 0;
		do
		{
			chars[index] = (char) (chars[index] ^ (97 ^ mask[index % 7]));
			index++;
		}
		while(index < chars.length);
		label = new String(chars).intern();
	}
}
