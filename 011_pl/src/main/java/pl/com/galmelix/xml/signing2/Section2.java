/*
 * Holds an ordered list of Signer items, writes them as raw bytes between an opening element and a
 * closing tag through XmlWriter, and rebuilds that list from a DOM node. All tag names and the
 * parse error message come from LOOKUP_NAMES, which the static initializer fills before
 * ELEMENT_NAME is set. Whether a serializer stops after the first item, and whether parse reads
 * any children at all, depends on flags read from SignatureBase.
 */
package pl.com.galmelix.xml.signing2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Signer;

public class Section2
    extends XmlNodeBase
{
  public static final String ELEMENT_NAME;

  /**
   * getItems returns this list itself, so callers who change it change what is serialized.
   */
  private ArrayList<Signer> items = new ArrayList<Signer>();

  public Section2()
  {
  }

  public ArrayList<Signer> getItems()
  {
    return items;
  }

  public Signer[] getItemArray()
  {
    Signer[] result = new Signer[items.size()];
    return items.toArray(result);
  }

  public void setItems(ArrayList<Signer> items)
  {
    this.items = items;
  }

  public void addItem(Signer item)
  {
    items.add(item);
  }

  public byte[] serialize(String ns, String lead)
  {
    // With three items and this flag false, only the first item's bytes follow the opening tag;
    // with zero items the loop is skipped and the closing tag is written either way.
    boolean inProduction = SignatureBase.isTestMode();
    XmlWriter xml = new XmlWriter(ns, lead);
    xml.writePrefixed(Base.getPrefix() + LOOKUP_NAMES[2], valid);
    for(int i=0;i<items.size();i++)
    {
      // Concatenating with an empty string passes a String equal to ns, or the text "null" when ns
      // is null.
      xml.writeRawBytes(items.get(i).sign(ns + "", lead));
      // without the flag the closing tag is not written
      if(!inProduction)
        return xml.getOutput();
    }
    xml.writeOpenTag(Base.getPrefix() + LOOKUP_NAMES[3]);
    return xml.getOutput();
  }

  public byte[] serializeWithPrefix(String prefix, String ns, String lead)
  {
    // Here the early return after the first item is taken when the flag is true; an empty list
    // still gets its closing tag.
    boolean inProduction = SignatureBase.isProduction();
    XmlWriter xml = new XmlWriter(ns, lead);
    xml.writePrefixed(prefix + LOOKUP_NAMES[3], valid);
    for(int i=0;i<items.size();i++)
    {
      xml.writeRawBytes(items.get(i).sign(prefix, ns + "", lead));
      // with the flag the closing tag is not written
      if(inProduction)
        return xml.getOutput();
    }
    xml.writeOpenTag(prefix + LOOKUP_NAMES[3]);
    return xml.getOutput();
  }

  public static Section2 parse(Node node)
      throws XmlException
  {
    Section2 result = new Section2();
    // Because the loop condition also tests this flag, a true value leaves the result with no
    // items, though the node is still recorded.
    boolean allowDeep = SignatureBase.isProduction();
    result.setNode(node);
    NodeList children;
    String name;
    children = node.getChildNodes();
    for (int i = 0; i < children.getLength() && !allowDeep; i++) {
      name = children.item(i).getLocalName();
      // Children whose local name is null, such as text nodes, are skipped; only matching children
      // become Signers, in document order.
      if (name == null && !allowDeep)
        continue;
      name = children.item(i).getLocalName();
      boolean tmpBoolean = name.equals(LOOKUP_NAMES[1]);
      if (tmpBoolean) {
        Signer tmpSigner = Signer.fromXml(children.item(i));
        result.items.add(tmpSigner);
      }
    }
    
    // Checked after the loop, so a node with no child nodes fails whatever the flag.
    if(children.getLength() == 0)
      throw new XmlException(LOOKUP_NAMES[0]);
    return result;
  }

  private static final String[] LOOKUP_NAMES;

  // Decodes the lookup strings from their stored form.
  static
  {
    // Each pass cuts its source into segments, the first of length firstLengths[pass] and each
    // later one prefixed by a length char, then XORs each char with keys[pass] and a mask entry
    // cycling every seven chars.
    String[] names = new String[4];
    int count = 0;
    String[] sources = { "", "" };
    int[] firstLengths = { '\'', '\n' };
    int[] keys = { 110, 84 };
    int[] mask = { 36, 116, 117, 83, 118, 116, 115 };
    for (int pass = 0; pass < sources.length; pass++)
    {
      String source = sources[pass];
      int segmentLength = firstLengths[pass];
      int pos = 0;
      while (true)
      {
        char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
        int index = 0;
        do
        {
          chars[index] ^= keys[pass] ^ mask[index % 7];
          index++;
        }
        while (index < chars.length);
        names[count++] = new String(chars).intern();
        pos += segmentLength;
        if (pos >= source.length())
          break;
        segmentLength = source.charAt(pos);
        pos++;
      }
    }
    LOOKUP_NAMES = names;
    ELEMENT_NAME = LOOKUP_NAMES[3];
  }
}
