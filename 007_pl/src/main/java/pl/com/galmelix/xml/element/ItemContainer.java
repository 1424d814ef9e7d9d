/*
 * Holds one PlainForm info block plus a list of Signature entries, and converts between them and
 * XML. parse scans a node's children, decoding table-matched elements into Signatures or the info
 * form. encode writes a prefixed entry, then the info bytes, then each Signature's bytes, then the
 * closing entry, which is also TAG. Tag and error texts come from a names table built once by the
 * static initializer from two packed sources.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Signature;

public class ItemContainer extends XmlNodeBase
{
	private static final long serialVersionUID = -3621910850605219451L;
	public static final String TAG;
	private static final String[] names;
	/**
	 * This starts as null and is set only by setInfo or by parse finding a matching child, and
	 * encode needs it to be non-null.
	 */
	private PlainForm	info	= null;
	private ArrayList<Signature> items = new ArrayList<Signature>();
	

	public ArrayList<Signature> getItems()
	{
		return items;
	}

	public PlainForm getInfo()
	{
		return info;
	}

	public void setInfo(PlainForm frm)
	{
		this.info = frm;
	}

	/**
	 * The array is sized to the list, so toArray fills it and returns that same array in list
	 * order.
	 */
	public Signature[] getItemArray()
	{
		Signature[] result = new Signature[items.size()];
		
		return items.toArray(result); 
	}
	public void addItem(Signature sigEl)
	{
		items.add(sigEl);
	}
	
	
    
	public byte[] encode(String prefix, String ns_uri)
	{
        XmlWriter          writer = new XmlWriter(prefix, ns_uri);

        writer.writePrefixed(names[1], this.valid);

        //info block
        writer.writeRawBytes(this.info.encode(prefix + "", ns_uri));

        Signature[] signatures = this.getItemArray();
        // The Signatures follow in insertion order, each encoded by its own encodeXML.
        for (int i = 0; i < signatures.length; i++)
        {
        	writer.writeRawBytes(signatures[i].encodeXML(prefix + "", ns_uri));
        }

        writer.writeOpenTag(names[0]);
	    return writer.getOutput();
	}

	
	public static ItemContainer parse(final Node meta_node)
			throws XmlException
	{
		final ItemContainer item = new ItemContainer();
		final String[] names = ItemContainer.names;

		item.setNode(meta_node);
		
		NodeList itemNodes = meta_node.getChildNodes();
		for (int i = 0; i < itemNodes.getLength(); i++)
		{
			// Non-element children such as text and comments have no local name and are skipped.
			if (itemNodes.item(i).getLocalName() == null)
			{
				continue;
			}

			final String nodeName = itemNodes.item(i).getLocalName();
			if (nodeName.equals(names[3]))
			{
				item.items.add(Signature.decode(itemNodes.item(i)));
			}
			else if (itemNodes.item(i).getLocalName().equals(names[4]))
			{
				// If several info elements appear, the last one parsed replaces the earlier ones.
				item.setInfo(PlainForm.fromNode(itemNodes.item(i)));
			}
		}

		// Only a node with no children at all is rejected, and unlike BlockContainer, zero
		// signatures is accepted.
		if (itemNodes.getLength() == 0)
		{
			throw new XmlException(names[2]);
		}

		return item;
	}
	

	// XOR-decodes one segment of the packed string table
	private static String decode(String segment, int key)
	{
		char[] chars = segment.toCharArray();
		int pos = 0;
		do
		{
			int mask;
			// The mask repeats every 7 chars. For instance, position 3 gives mask 74, and with key
			// 35 the char is XORed with 35 ^ 74 = 105.
			switch (pos % 7)
			{
				case 0:
					mask = 111;
					break;
				case 1:
					mask = 43;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 74;
					break;
				case 4:
					mask = 62;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 107;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		}
		while (pos < chars.length);
		// The result is interned so that equal entries share one instance.
		return new String(chars).intern();
	}

	static
	{
		String[] decoded = new String[5];
		
        int i = 0;

        // each packed source holds length-prefixed segments; the first length is given here
        String pref = "";
        int len = "".length();
        char last = 17;
        // s begins at -1 so that s++ reaches the first data char. After reading last chars, s sits
        // on the next length char. With a first length of 17, chars 0 to 16 are decoded with key
        // 126, and the char at 17, if it is within len, sets the next length.
        int s = -1;
        while (true)
        {
            s++;
            decoded[i++] = decode(pref.substring(s, s + last), 126);
            if ((s += last) >= len)
            {
                break;
            }
            last = pref.charAt(s);
        }

        // The second source is decoded with key 35 and appends after the first source's entries,
        // so the table order follows the packed order.
        pref = "";
        len = "".length();
        last = 9;
        s = -1;
        while (true)
        {
            s++;
            decoded[i++] = decode(pref.substring(s, s + last), 35);
            if ((s += last) >= len)
            {
                break;
            }
            last = pref.charAt(s);
        }
        names = decoded;
        // TAG must be assigned after names is filled, because it reads names[0], the same entry
        // that encode closes with.
        TAG = names[0];	
	}

}
