/*
 * Converts an XML element holding an optional label attribute and a list of Entry children to and
 * from a Section. parse reads the attribute named keys[1] into label and passes each child whose
 * local name equals keys[3] to Entry.parse. encode writes an opening line, the label as attribute
 * keys[0], each Entry's bytes in list order, and then tagName. A null Guard.getState() changes
 * both: parse looks at the attribute node's children and stops after the first, and encode drops
 * the label and writes only the first entry.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeHolder
{
	public static final String	tagName;

	/**
	 * Holds Entry objects only, since encode casts every element to Entry.
	 */
	private ArrayList						items		= new ArrayList();
	private String							label		= null;
	private static final String[]	keys;

	static
	{
		keys = compileKeys();
		// keys is filled first so that keys[4] is available here.
		tagName = keys[4];
	}

	/**
	 * @return the items
	 */
	public ArrayList getItems()
	{
		return items;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(ArrayList items)
	{
		this.items = items;
	}

	/**
	 * @return the label
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * All entries are encoded with the caller's firstBias and bias, so they line up with each
	 * other.
	 */
	public byte[] encode(String firstBias, String bias, String newLine)
	{
    final int[] guarded = Guard.getState();
		XmlWriter writer = new XmlWriter(bias, newLine);
		writer.writeIndented(firstBias + keys[2]);
		if (guarded != null)
		{
			// A null label writes no attribute at all rather than an empty one.
			if (label != null)
			{
				writer.writeAttribute(keys[0], label);
			}
			writer.writeBlankLine(active);
		}

		// With an empty list the output has only the opening line and the tag keys[4].
		if (items.size() > 0)
		{
			for (int i = 0; i < items.size(); i++)
			{
				byte[] buffer = ((Entry) items.get(i)).encode(firstBias, bias + "", newLine);
				writer.writeRawBytes(buffer);
				// without a guard state only the first entry is written
				if (guarded == null)
				{
					return writer.getOutput();
				}
			}
		}
		writer.writeOpenTag(firstBias + keys[4]);
		
		return writer.getOutput();
	}

	/**
	 * Entries are added in document order, so items keeps the order of the child elements.
	 */
	public static Section parse(Node parent, int index) throws XmlException
	{
    final int[] guarded = Guard.getState();
	  Section result = new Section();
	  result.setNode(parent);
	  result.setIndex(index);
    NamedNodeMap attributes = parent.getAttributes();
    Node attribute = attributes.getNamedItem(keys[1]);
    Node n;

    // n picks the node whose children are scanned: the parent when the guard state is set,
    // otherwise the attribute node.
    if (guarded == null)
    {
      n = attribute;
    }
    else
    {
      if (attribute != null)
      {
        result.setLabel(attributes.getNamedItem(keys[1]).getNodeValue());
      }
      n = parent;
    }

    NodeList childs = n.getChildNodes();

    for (int pos = 0; pos < childs.getLength(); pos++)
    {
      String value = childs.item(pos).getLocalName();
      // With a guard state, children without a local name, such as text nodes, are skipped before
      // the equals call.
      if (guarded == null || value != null)
      {
        if (guarded != null)
        {
          value = childs.item(pos).getLocalName();
        }
  			if (value.equals(keys[3]))
  			{
    			Entry item = Entry.parse(childs.item(pos), index);
  	  		result.items.add(item);
  			}
      }
      if (guarded == null)
      {
        // Without a guard state, only the first child is examined.
        break;
      }
    }

	  return result;
  }

  private static String[] compileKeys()
  {
    String[] codes = new String[5];
    // Two groups fill one array of 5; the second call starts at the slot the first returns.
    int index = unpackKeys(codes, 0, "", 2, 23);
    unpackKeys(codes, index, "", 27, 125);
    return codes;
  }

  // the keys are stored XOR-encoded in chunks, each chunk preceded by its length
  private static int unpackKeys(String[] codes, int index, String universe, int stride, int key)
  {
    int lastChar = -1;

    for (;;)
    {
      lastChar++;
      char[] chars = universe.substring(lastChar, lastChar + stride).toCharArray();
      int i = 0;
      do
      {
        int mask;
        switch (i % 7)
        {
          case 0:
            mask = 4;
            break;
          case 1:
            mask = 21;
            break;
          case 2:
            mask = 1;
            break;
          case 3:
            mask = 82;
            break;
          case 4:
            mask = 68;
            break;
          case 5:
            mask = 46;
            break;
          default:
            mask = 89;
            break;
        }
        // Each char is XORed with key and a mask chosen by position mod 7, e.g. position 10 takes
        // 10 % 7 = 3, mask 82.
        chars[i] ^= key ^ mask;
        i++;
      }
      while (i < chars.length);

      codes[index++] = new String(chars).intern();
      lastChar += stride;
      if (lastChar >= universe.length())
      {
        return index;
      }
      // The char after each chunk gives the next chunk's length; the method returns the next free
      // slot once lastChar passes the end.
      stride = universe.charAt(lastChar);
    }
  }
}
