/*
 * Binds an XML group element to an ElementGroup built on BaseElement, with a GroupContent child.
 * parse passes ResourceLocation and BinaryDataElement children to add and stores the GroupContent
 * through setContent, scanning only while the shared XmlNodeBase context is null. serialize writes
 * a leading prefixed tag, then the optional element if there is one or else the default one, then
 * the content, and ends with the DEFAULT_TAG entry. Tag names come from a table that the static
 * initializer fills once.
 */
package pl.com.galmelix.xml.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;

public class ElementGroup extends BaseElement
{
	public static final String DEFAULT_TAG;
	private static final String tags[];
	private GroupContent content = null;
	
	public GroupContent getContent ()
	{
		return content;
	}
	
	public void setContent (GroupContent content0)
	{
		content = content0;
	}
	
	// methods
	
	public byte[] serialize (String prefix, String serializedNs)
	{
		String xml_pref = XmlNodeBase.getContext ();
		XmlWriter xml = new XmlWriter (prefix, serializedNs);
		
		// the fallback element, when present, is written instead of the primary one
		writePrimary:
		{
			// When a context is set, neither the prefixed tag nor the optional element is written,
			// and the default element always is.
			if (xml_pref == null)
			{
				xml.writePrefixed (tags[1], valid);
			
				if (getOptional () != null)
				{
					{
						byte[] _utf8 = getOptional ().encode (prefix + "", serializedNs);
						xml.writeRawBytes (_utf8);
					}
					
					if (xml_pref == null)
						break writePrimary;
					
					XmlNodeBase.setContext ("");
				}
			}
			
			// Reached when there is no optional element or a context is set, so getDefault must be
			// non-null on those paths.
			xml.writeRawBytes (getDefault ().encode (prefix + "", serializedNs));
		}
		
		{
			// Written on every path, so content must be set before serializing, for example by a
			// parse that found a GroupContent child.
			byte[] _serialized = content.serialize (prefix + "", serializedNs);
			xml.writeRawBytes (_serialized);
		}
		
		xml.writeOpenTag (tags[0]);
		
		return xml.getOutput ();
	}
	
	public static ElementGroup parse (Node root)
		throws XmlException
	{
		String xml_pref = XmlNodeBase.getContext ();
		
		ElementGroup group = new ElementGroup ();
		group.setNode (root);
		
		NodeList _childs = root.getChildNodes ();
		
		if (xml_pref == null)
		{
			// There is no break, so every child is examined: each location and binary child is
			// passed to add, and if there is more than one GroupContent child the last one wins.
			for (int i = 0; i < _childs.getLength (); ++i)
			{
				String name = _childs.item (i).getLocalName ();
				
				// children without a local name are skipped
				if (name == null)
					continue;

				if (name.equals (tags[3]))
				{
					ResourceLocation elem = ResourceLocation.parse (_childs.item (i));
					
					group.add (elem);
				}
				else if (_childs.item (i).getLocalName ().equals (tags[2]))
				{
					BinaryDataElement elem = BinaryDataElement.parse (_childs.item (i));
					
					group.add (elem);
				}
				else if (_childs.item (i).getLocalName ().equals (tags[5]))
				{
					GroupContent elem = GroupContent.parse (_childs.item (i));
					
					group.setContent (elem);
				}
			}
		}
			
		// Counts all child nodes, text included, and applies even when a context skipped the scan.
		if (_childs.getLength () == 0)
			throw new XmlException (tags[4]);
		
		return group;
	}

	/**
	 * Fills the six-entry table the same way as the other bindings. Chunk chars are XORed with the
	 * seed combined with a seven-value key cycle, and each following char sets the next chunk's
	 * length. A second segment, with its own start length and seed, is read once after the first
	 * one runs out.
	 */
	static
	{
		// decodes the tag table from its two packed segments
		String decoded[] = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length ();
		char chunkLength = '\u0011';
		int offset = -1;
		int seed = 41;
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
				case 0: key = 86; break ;
				case 1: key = 64; break ;
				case 2: key = 15; break ;
				case 3: key = 102; break ;
				case 4: key = 83; break ;
				case 5: key = 9; break ;
				default: key = 99; break ;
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
			chunkLength = '.';
			offset = -1;
			seed = 2;
		}
		
		tags = decoded;
		DEFAULT_TAG = tags[0];
	}
}
