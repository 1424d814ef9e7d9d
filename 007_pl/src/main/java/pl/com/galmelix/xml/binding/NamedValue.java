/*
 * Binds a named value element, built on AbstractCipherElement, in which the value is carried as an
 * attribute and the key name as text content. serialize writes the value under the same table
 * entry that parse reads it from, then the active flag. Only while the shared XmlNodeBase context
 * is null does it append the key name and the tags[0] entry. parse reads the attribute and the
 * first child's text back into a new instance.
 */
package pl.com.galmelix.xml.binding;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.AbstractCipherElement;

public class NamedValue extends AbstractCipherElement
{
	private static final String tags[];
	private String value = null;
	
	public String getValue ()
	{
		return this.value;
	}
	
	public void setValue (String aValue)
	{
		this.value = aValue;
	}
	
	/**
	 * Assigns the inherited keyName field directly; serialize emits it as raw text, and the value
	 * becomes the attribute.
	 */
	public NamedValue (String theName, String theValue)
	{
		this.keyName = theName;
		this.value = theValue;
	}

	public NamedValue ()
	{}
	
	public byte[] serialize (String prefix, String serializedNs)
	{
		String xml_pref = XmlNodeBase.getContext ();

		XmlWriter xml = new XmlWriter (prefix, serializedNs);
		
		xml.writeIndented (tags[4]);
		
		xml.writeAttribute (tags[1], value);
		// The active flag is written after the attribute and before any key name text.
		xml.writeBlankLine (active);
		
		if (xml_pref == null)
		{
			// A null key name adds no text content.
			if (keyName != null)
				xml.writeRaw (keyName);
		
			xml.writeOpenTag (tags[0]);
		}
		
		return xml.getOutput ();
	}

	public static NamedValue parse (Node root)
		throws XmlException
	{
		NamedValue tp = new NamedValue ();
		String xml_pref = XmlNodeBase.getContext ();
		tp.setNode (root);

		Node tmp_;
		{
			// The tags[3] attribute serves only as a presence check. When it exists and no context
			// is set, the value is read from the tags[1] attribute, which must then exist as well.
			NamedNodeMap atts = root.getAttributes ();
			Node attr_valid = atts.getNamedItem (tags[3]);
			
			tmp_ = attr_valid;
			
			if (xml_pref == null)
			{
				if (attr_valid != null)
					tp.setValue (atts.getNamedItem (tags[1]).getNodeValue ());
				
				// With no context, the text is read from the element itself; otherwise it is read
				// from the tags[3] attribute node found above.
				tmp_ = root;
			}
		}
		
		{
			NodeList _data = tmp_.getChildNodes ();
			Node _value = _data.item (0);
					
			// Only the first child's node value is used, and only when no context is set;
			// otherwise keyName becomes an empty string rather than null.
			if (xml_pref == null && _value != null)
				tp.setKeyName (XmlSerializer.passThrough (_value.getNodeValue ()));
			else
				tp.setKeyName ("");
			
			// Runs after keyName is set, so an element with no children still throws here.
			if (_data.getLength () == 0)
				throw new XmlException (tags[2]);
		}
		
		return tp;
	}

	/**
	 * Fills the five-entry table in the same way as the other bindings: seed-and-key XOR per
	 * chunk, the next chunk's length taken from the char after each chunk, and one restart on a
	 * second segment.
	 */
	static
	{
		// decodes the tag table from its two packed segments
		String decoded[] = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length ();
		char chunkLength = '\f';
		int offset = -1;
		int seed = 51;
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
				case 0: key = 4; break ;
				case 1: key = 84; break ;
				case 2: key = 24; break ;
				case 3: key = 69; break ;
				case 4: key = 55; break ;
				case 5: key = 87; break ;
				default: key = 113; break ;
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
			chunkLength = '\u0010';
			offset = -1;
			seed = 84;
		}
		
		tags = decoded;
	}
}
