/*
 * Reads a DOM element into a payload made of a header, a list of Item2 entries or a single
 * summary, and an optional extra section, then writes it back out as bytes. parse() sorts the
 * children by matching their local names against the keys table. encode() writes the header first,
 * then the items or the summary, then the extra section, inside an element opened with keys[6] and
 * ended with kind. When RegistryElement.getRegistry() returns null, parse drops the items and
 * encode writes neither the items nor the summary.
 */
package pl.com.galmelix.xml.element4;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Payload extends NodeBase {

    public static final String kind;

    private Header header = null;

    /**
     * Raw list whose elements encode casts to Item2, so only Item2 instances may be stored in it.
     */
    private ArrayList items = null;

    private ExtraProperty summary = null;

    private ModeListSerializer extra = null;

    /**
     * Entries 3, 4, 1 and 2 name the header, item, summary and extra children; 0 is the
     * empty-element message, 5 becomes kind and 6 opens the element.
     */
    private static final String[] keys;

    public ExtraProperty getSummary() {
        return summary;
    }

    public void setSummary(ExtraProperty summary) {
        this.summary = summary;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public ModeListSerializer getExtra() {
        return extra;
    }

    public void setExtra(ModeListSerializer extra) {
        this.extra = extra;
    }

    public ArrayList getItems() {
      return items;
    }

    public void setItems(ArrayList items) {
      this.items = items;
    }


    /**
     * Same length-prefixed layout as the header's table: the first chunk is 53 chars ('5') with
     * key 47, and the second segment starts with a length of 24 and key 84, giving seven entries
     * in all.
     */
    static
    {
        // Decodes the string table; every chunk after the first is preceded by its length.
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunk = '5';
        int pos = -1;
        while (true)
        {
            pos++;
            decoded[count++] = new String(decode(data.substring(pos, pos + chunk), 47)).intern();
            pos += chunk;
            if (pos >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }

        data = "";
        length = data.length();
        chunk = '\u0018';
        pos = -1;
        while (true)
        {
            pos++;
            decoded[count++] = new String(decode(data.substring(pos, pos + chunk), 84)).intern();
            pos += chunk;
            if (pos >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }

        keys = decoded;
        kind = keys[5];
    }

    public byte[] encode(String prefix, String contd, String enc)
      {

    NodeBase[] registry = RegistryElement.getRegistry();

    XmlWriter writer = new XmlWriter(contd, enc);

    writer.writePrefixed(new StringBuilder(String.valueOf(prefix)).append(keys[6]).toString(), valid);

    // The header is encoded without a null check, so it must be set before encode is called.
    writer.writeRawBytes(header.encode(prefix, new StringBuilder(String.valueOf(contd)).toString() , enc));
    // This if has no braces, so the else belongs to the items test: with a registry, the items are
    // written if present, otherwise the summary, which must then be set; without a registry,
    // neither is written.
    if (registry !=null)
      if (items != null) {
        for (int i = 0; i < items.size(); i++) {
          writer.writeRawBytes(((Item2)items.get(i)).encode(prefix, new StringBuilder(String.valueOf(contd)).toString() , enc));
        }
      } else {
        writer.writeRawBytes(summary.encode(prefix, new StringBuilder(String.valueOf(contd)).toString() , enc));
      }
    if (extra != null) {
          writer.writeRawBytes(extra.serialize(prefix , new StringBuilder(String.valueOf(contd)).toString() , enc));
    }
    // This tag follows all child bytes, so the children are enclosed in the element.
    writer.writeOpenTag(new StringBuilder(String.valueOf(prefix)).append(kind).toString());

    return writer.getOutput();
    }
    public static Payload parse(Node node, int curPos) throws XmlEngineException {
    Payload payload = new Payload();
      payload.setNode(node);
    NodeBase[] registry = RegistryElement.getRegistry();
    payload.setIndex(curPos);
    NodeList nodes = node.getChildNodes();

    // The list is created only when the first item is found, so it stays null when there are no
    // items, and encode then falls back to the summary.
    ArrayList itemList = null;

    for (int i = 0; i < nodes.getLength(); i++)
    {
    String localName = nodes.item(i).getLocalName();

    if (localName == null) {
      continue;
    }

    // In this else-if chain each child fills at most one slot; a repeated header, summary or extra
    // element replaces the earlier one, while items are appended in document order.
    if (localName.equals(keys[3]))
    {
      Header parsedHeader = Header.parse(nodes.item(i), curPos);
      payload.setHeader(parsedHeader);
    }
    else if (nodes.item(i).getLocalName().equals(keys[4]))
    {
      Item2 item = Item2.parse(nodes.item(i), curPos);

      if (itemList == null) {
        itemList = new ArrayList();
      }
      itemList.add(item);
    }
    else if (nodes.item(i).getLocalName().equals(keys[1]))
    {
      ExtraProperty property = ExtraProperty.parse(nodes.item(i), curPos);
      payload.setSummary(property);
    }
    else if (nodes.item(i).getLocalName().equals(keys[2]))
    {
      ModeListSerializer serializer = ModeListSerializer.parse(nodes.item(i), curPos);
      payload.setExtra(serializer);
    }
    }

    // The collected items are attached only when the registry is non-null; otherwise they are
    // discarded.
    if (registry != null)
    {
      if (itemList != null) {
        payload.setItems(itemList);
      }

      // Whitespace text nodes count here too, so only an element with no children at all triggers
      // the exception.
      if (nodes.getLength() == 0) {
        throw new XmlEngineException(keys[0]);
      }
    }

    return payload;

    }

	/**
	 * XOR with key ^ mask(i) is its own inverse. For example, at index 3 the mask is 0x12, and
	 * with key 84 (0x54) the char is XORed with 0x46.
	 */
	private static char[] decode(String text, int key) {
		char[] chars = text.toCharArray();

		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			i++;
		} while (i < chars.length);
		return chars;
	}

	/**
	 * The mask repeats every seven positions, so indices 0, 7 and 14 all use 0x41.
	 */
	private static int mask(int index) {
		switch (index % 7) {
			case 0: return 0x41;
			case 1: return 0x6e;
			case 2: return 0x07;
			case 3: return 0x12;
			case 4: return 0x5c;
			case 5: return 0x1d;
			default: return 0x6d;
		}
	}

}
