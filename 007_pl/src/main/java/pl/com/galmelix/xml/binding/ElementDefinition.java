/*
 * Binds one XML element that holds either a NamedValue or a ResourceLocation body, converting
 * between DOM nodes and serialized bytes. parse keeps the first value or body child it finds.
 * serialize writes a leading prefixed tag, then the value if one is set or else the body, and ends
 * with the DEFAULT_TAG entry. Both methods read the shared XmlNodeBase context; the child scan,
 * the prefixed tag and the value are used only while that context is null. The tag names come from
 * a table that the static initializer fills once.
 */
package pl.com.galmelix.xml.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.ResourceLocation;

public class ElementDefinition extends XmlNodeBase
{
	public static final String DEFAULT_TAG;
	private static final String tags[];
	private NamedValue value = null;
	private ResourceLocation body = null;
	
	// properties
	
	public NamedValue getValue ()
	{
		return value;
	}
	
	public void setValue (NamedValue aValue)
	{
		this.value = aValue;
	}

	public ResourceLocation getBody ()
	{
		return body;
	}
	
	public void setBody (ResourceLocation aBody)
	{
		this.body = aBody;
	}
	
	// methods
	
	public byte[] serialize (String prefix, String serializedNs)
	{
		String xml_pref = XmlNodeBase.getContext ();

		XmlWriter xml = new XmlWriter (prefix, serializedNs);
		
		if (xml_pref == null)
		{
			// Skipped when a context is set, and in that case only the body is written below.
			xml.writePrefixed (tags[3], valid);
			
			// a value, when present, is written instead of the body
			if (value != null)
			{
				byte[] _valueSerialized = value.serialize (prefix + "", serializedNs);
				xml.writeRawBytes (_valueSerialized);
				
				if (xml_pref == null)
				{
					xml.writeOpenTag (tags[2]);
			
					return xml.getOutput ();
				}
			}
		}
		
		{
			// Reached when no value is set or a context is set, so body must be non-null here;
			// parse sets at most one of the two and leaves the other null.
			byte[] _bodySerialized = body.encode (prefix + "", serializedNs);
			xml.writeRawBytes (_bodySerialized);
		}
		
		xml.writeOpenTag (tags[2]);
		
		return xml.getOutput ();
	}
	
	public static ElementDefinition parse (Node root)
		throws XmlException
	{
		ElementDefinition def = new ElementDefinition ();
		def.setNode (root);
		
		String xml_pref = XmlNodeBase.getContext ();
		
		NodeList _childs = root.getChildNodes ();
		
		if (xml_pref == null)
		{
			for (int i = 0; i < _childs.getLength (); ++i)
			{
				String name = _childs.item (i).getLocalName ();
				
				// children without a local name are skipped
				if (name == null)
					continue;
					
				// body and value exclude each other, so the first one found ends the scan
				if (name.equals (tags[4]))
				{
					ResourceLocation body = ResourceLocation.parse (_childs.item (i));
						
					def.setBody (body);
					// Stops at the first match, so any later body or value children are ignored.
					break;
				}
				else if (_childs.item(i).getLocalName().equals (tags[1]))
				{
					NamedValue value = NamedValue.parse (_childs.item (i));
					
					def.setValue (value);
					break;
				}
			}
		}
			
		// Counts every child node, text included, and runs even when the scan was skipped, so only
		// a completely empty element is rejected.
		if (_childs.getLength () == 0)
			throw new XmlException (tags[0]);
			
		return def;
	}
	
	/**
	 * Fills the five-entry table read through indices 0 to 4. Each chunk of a packed segment is
	 * XORed position by position with the seed combined with a key cycling over seven values, and
	 * the char right after a chunk gives the next chunk's length. Once the first segment is used
	 * up, the loop restarts a single time on the second segment with its own start length and
	 * seed; together they must yield no more than five chunks.
	 */
	static
	{
		// decodes the tag table from its two packed segments
		String decoded[] = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length ();
		char chunkLength = '.';
		int offset = -1;
		int seed = 15;
		boolean firstPass = true;
		
		while (true)
		{
			offset++;
			char chars[] = packed.substring (offset, offset + chunkLength).toCharArray ();
			int pos = 0;
			
			do
			{
				int key;
				switch (pos % 7)
				{
				case 0: key = 111; break ;
				case 1: key = 63; break ;
				case 2: key = 51; break ;
				case 3: key = 96; break ;
				case 4: key = 56; break ;
				case 5: key = 40; break ;
				default: key = 74; break ;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ key));
				pos++;
			}
			while (pos < chars.length);
			
			decoded[count++] = new String (chars).intern ();
			
			if ((offset += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt (offset);
				continue;
			}
			
			if (!firstPass)
				break;
			
			firstPass = false;
			packed = "";
			packedLength = packed.length ();
			chunkLength = '\u0011';
			offset = -1;
			seed = 25;
		}
		
		tags = decoded;
		DEFAULT_TAG = tags[2];
	}
}
