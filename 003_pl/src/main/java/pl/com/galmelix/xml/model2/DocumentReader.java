/*
 * Reads a root XML element into a DocumentReader holding one Flags object per child element whose
 * local name equals keys[2], in document order. When ElementParser.getHolders() returns null, the
 * root's local name must equal keys[1], or XmlException with message keys[0] is thrown. When it
 * returns non-null, the name check is skipped and parse returns before any Flags is read, so
 * sections stays empty.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class DocumentReader
	extends
		XmlNodeHolder
{
	public static final String		tagName;
	/**
	 * Starts as an empty list, so a reader returned early still has a non-null sections value.
	 */
	private ArrayList<Flags>	sections	= new ArrayList<Flags>();
	private static final String[]	keys;

	static
	{
		keys = compileKeys();
		// keys must exist before tagName reads keys[3].
		tagName = keys[3];
	}

  public ArrayList<Flags> getSections()
	{
		return sections;
	}

	public void setSections(ArrayList<Flags> sections)
	{
		this.sections = sections;
	}

	public static DocumentReader parse(Node parent) throws Exception
	{
		DocumentReader result = new DocumentReader();
    final XmlNodeHolder[] guarded = ElementParser.getHolders();
		ArrayList<Flags> list = new ArrayList<Flags>();

    // a set guard skips the element name check
    if (guarded == null && !parent.getLocalName().equals(keys[1]))
    {
      throw new XmlException(keys[0]);
    }

    NodeList childs = parent.getChildNodes();

    // Child nodes without a local name, such as text or comments, are passed over by the null
    // check below.
    for (int index = 0; index < childs.getLength(); index++)
    {
      Node child = childs.item(index);
      if (guarded != null)
      {
        return result;
      }
      if (child.getLocalName() != null && child.getLocalName().equals(keys[2]))
      {
        list.add(Flags.parse(child));
      }
    }
    // The list is set only after the whole scan, so sections never holds a partial result.
    result.setSections(list);

		return result;
	}

  private static String[] compileKeys()
  {
    String[] codes = new String[4];
    // Four slots hold both groups; the second call continues at the index the first returns.
    int index = unpackKeys(codes, 0, "", 43, 72);
    unpackKeys(codes, index, "", 22, 56);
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
            mask = 27;
            break;
          case 1:
            mask = 73;
            break;
          case 2:
            mask = 74;
            break;
          case 3:
            mask = 70;
            break;
          case 4:
            mask = 124;
            break;
          case 5:
            mask = 4;
            break;
          default:
            mask = 51;
            break;
        }
        // Position i picks one of seven masks by i % 7, e.g. i = 7 wraps back to case 0, mask 27,
        // so each char is XORed with key ^ 27.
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
      stride = universe.charAt(lastChar);
    }
  }
}
