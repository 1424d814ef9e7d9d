/*
 * Converts an XML element with three optional child elements to and from a Record object. parse
 * walks the parent's child nodes and hands each child whose local name matches keys[3], keys[4] or
 * keys[5] to Header4.parse, Body.parse or Footer4.parse. encode writes an opening line, appends
 * the bytes each child encodes in header, footer, body order, and ends with tagName. Both methods
 * branch on Guard.getState(): when it is null, parse reads no children and encode leaves out the
 * footer.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Record extends XmlNodeHolder
{
	/**
	 * Taken from keys[1] in the static block; encode writes this same string as its last tag.
	 */
	public static final String	tagName;
	private Header4							header	= null;
	private Body								footer	= null;
	private Footer4							body	= null;
	/**
	 * Filled once by compileKeys; index 0 is the parse error message, 2 begins the encoded output,
	 * and 3 to 5 are the child names parse compares against.
	 */
	private static final String[]	keys;

	static
	{
		// keys must be built before tagName reads keys[1], so these two assignments cannot swap
		// places.
		keys = compileKeys();
		tagName = keys[1];
	}

	public Body getFooter()
	{
		return footer;
	}

	public void setFooter(Body footer)
	{
		this.footer = footer;
	}

	public Footer4 getBody()
	{
		return body;
	}

	public void setBody(Footer4 body)
	{
		this.body = body;
	}

	public Header4 getHeader()
	{
		return header;
	}

	public void setHeader(Header4 header)
	{
		this.header = header;
	}

	/**
	 * header is encoded without a null check, so it must be set before calling, while footer and
	 * body may stay null; every child gets the same firstBias and bias, so all three share one
	 * indentation.
	 */
	public byte[] encode(String firstBias, String bias, String newLine)
	{
    XmlWriter writer = new XmlWriter(bias, newLine);
		final int[] guarded = Guard.getState();
		writer.writePrefixed(firstBias + keys[2], active);
		byte[] buffer = header.encode(firstBias, bias + "", newLine);
		writer.writeRawBytes(buffer);
		// The footer needs both a non-null guard state and a non-null field to be written.
		if (guarded != null && footer != null)
		{
			buffer = footer.encode(firstBias, bias + "", newLine);
			writer.writeRawBytes(buffer);
		}
		if (body != null)
		{
			buffer = body.encode(firstBias, bias + "", newLine);
			writer.writeRawBytes(buffer);
		}
		
		writer.writeOpenTag(firstBias + keys[1]);
		
	  return writer.getOutput();
  }

	/**
	 * Each check runs on its own, so a repeated child name calls the setter again and the last
	 * such child wins.
	 */
	public static Record parse(Node parent, int index) throws XmlException
	{
    final int[] guarded = Guard.getState();
    Record result = new Record();
    result.setNode(parent);
    result.setIndex(index);

    NodeList childs = parent.getChildNodes();

    for (int pos = 0; pos < childs.getLength(); pos++)
    {
      // without a guard state the children are not read
      if (guarded == null)
      {
        break;
      }
      String value = childs.item(pos).getLocalName();
      // Nodes with no local name, such as text or comments, are skipped before the name
      // comparisons.
      if (value == null)
      {
        continue;
      }
      value = childs.item(pos).getLocalName();

      if (value.equals(keys[3]))
      {
        result.setHeader(Header4.parse(childs.item(pos), index));
      }

      if (childs.item(pos).getLocalName().equals(keys[4]))
      {
        result.setFooter(Body.parse(childs.item(pos), index));
      }

      if (childs.item(pos).getLocalName().equals(keys[5]))
      {
        result.setBody(Footer4.parse(childs.item(pos), index));
      }
    }

    // Runs after the loop and counts every child node, so an element whose only child is
    // whitespace text still passes.
    if (childs.getLength() == 0)
    {
      throw new XmlException(keys[0]);
    }

    return result;
  }

  private static String[] compileKeys()
  {
    String[] codes = new String[6];
    // The first call fills from slot 0 and returns the next free slot, where the second call
    // continues; the array of 6 must hold both groups.
    int index = unpackKeys(codes, 0, "", 45, 112);
    unpackKeys(codes, index, "", 11, 63);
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
            mask = 55;
            break;
          case 1:
            mask = 21;
            break;
          case 2:
            mask = 42;
            break;
          case 3:
            mask = 10;
            break;
          case 4:
            mask = 80;
            break;
          case 5:
            mask = 58;
            break;
          default:
            mask = 11;
            break;
        }
        // The mask cycles through seven values by position, e.g. the char at position 9 takes 9 %
        // 7 = 2, mask 42, and is XORed with key ^ 42.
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
      // lastChar now points at the next chunk's length char, which the increment at the top of the
      // loop steps past.
      stride = universe.charAt(lastChar);
    }
  }
}
