/*
 * Reads and writes an XML element that carries an optional URI attribute, an XmlRecord body and a
 * MetaElement. parse reads the attribute, wraps URI syntax errors, then passes matching children
 * to the body and meta parsers. serialize writes the opening, the attribute, the body and meta
 * bytes, then the terminator. When BaseElement's shared prefix is set, only the opening is written
 * and parsing takes a shorter path.
 */
package pl.com.galmelix.xml.element5;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class UriElement extends XmlNodeBase
{
	/**
	 * Closing text written at the end of serialize; taken from the string table.
	 */
	public static final String terminator;
	private URI uri = null;
	private XmlRecord body = null;
	private MetaElement meta = null;
	private static final String[] strings;
	
	public URI getUri()
	{
		return uri;
	}
	
	public void setUri(URI v)
	{
		uri = v;
	}
	
	public MetaElement getMeta()
	{
		return meta;
	}
	
	public void setMeta(MetaElement meta)
	{
		this.meta = meta;
	}
	
	public XmlRecord getBody()
	{
		return body;
	}
	
	public void setBody(XmlRecord body)
	{
		this.body = body;
	}
	
	public byte[] serialize(String ind, String nsDefault, String encoding)
	{
		String prefix = BaseElement.getPrefix();
		XmlWriter xw = new XmlWriter(nsDefault, encoding);
		xw.writeIndented(ind + strings[5]);
		if (prefix == null)
		{
			if (uri != null)
				xw.writeAttribute(strings[2], uri.toASCIIString());
			xw.writeBlankLine(valid);
			// Body and meta are written with no null check on this path, so both must be set
			// first.
			xw.writeRawBytes(body.encode(ind, nsDefault + "", encoding));
			xw.writeRawBytes(meta.serialize(ind, nsDefault + "", encoding));
			xw.writeOpenTag(ind + strings[4]);
		}
		return xw.getOutput();
	}
	
	public static UriElement parse(Node node, int baseIndex) throws XmlException
	{
		String prefix = BaseElement.getPrefix();
		UriElement el = new UriElement();
		el.setNode(node);
		el.setIndex(baseIndex);
		NamedNodeMap atts = node.getAttributes();
		Node attrUri = atts.getNamedItem(strings[1]);
		Node parent;
		// With a prefix set, children are read from the looked-up attribute node instead of the
		// element.
		if (prefix != null)
		{
			parent = attrUri;
		}
		else
		{
			if (attrUri != null)
			{
				try
				{
					el.setUri(new URI(atts.getNamedItem(strings[2]).getNodeValue()));
				}
				catch (URISyntaxException e)
				{
					// The syntax error is rethrown as XmlException, keeping the original as its
					// cause.
					throw new XmlException(e.getMessage(), e);
				}
			}
			parent = node;
		}
		NodeList nl = parent.getChildNodes();
		int i = 0;
		// Children are matched by local name; a later duplicate replaces the earlier body or meta.
		while (i < nl.getLength())
		{
			String name = nl.item(i).getLocalName();
			// nodes without a local name (text, comments) are skipped
			if (prefix != null || name != null)
			{
				if (prefix == null)
					name = nl.item(i).getLocalName();
				boolean matches = name.equals(strings[3]);
				if (prefix == null)
				{
					if (matches)
						el.setBody(XmlRecord.parse(nl.item(i), baseIndex));
					matches = nl.item(i).getLocalName().equals(strings[0]);
				}
				if (matches)
				{
					el.setMeta(MetaElement.parse(nl.item(i), baseIndex));
				}
			}
			++i;
			// With a prefix set, the loop ends after the first child.
			if (prefix != null)
				break;
		}
		return el;
	}
	
	// decodes the string table
	static
	{
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Chunks are XORed with key and a mask picked by j % 7; for key 108 and j = 0 that is 108
		// ^ 41 = 69.
		char chunkLength = 10;
		int pos = -1;
		int key = 108;
		boolean secondPass = false;
		while (true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do
			{
				chars[j] = (char) (chars[j] ^ (key ^ (j % 7 == 0 ? 41 : j % 7 == 1 ? 20 : j % 7 == 2 ? 13 : j % 7 == 3 ? 100 : j % 7 == 4 ? 59 : j % 7 == 5 ? 75 : 84)));
				++j;
			}
			while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			// The char after each chunk sets the next length; a second pass then runs with length
			// 14 and key 2 before the loop ends.
			if ((pos += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPass)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 14;
			pos = -1;
			key = 2;
			secondPass = true;
		}
		strings = decoded;
		terminator = strings[4];
	}
}
