/*
 * Holds a list of Link items and Bookmark children taken from a DOM element and writes them back
 * as bytes through a ByteWriter. parse sorts the node's child elements into the two lists, and
 * toBytes writes the items first, then the children, between an itemTag start and end. Both
 * methods read the static XmlRecord.extrackFlag once on entry; when it is set they switch to a
 * reduced mode that looks at only the first child. XmlRecord.toBytes can flip that flag, so what
 * these methods produce depends on calls made before them.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseElement;
import pl.com.galmelix.xml.ByteWriter;
import pl.com.galmelix.xml.XmlException;

public class ItemList extends BaseElement  {
    /**
     * Raw list: getItems copies it into a Link array, so setItems must supply only Link elements
     * or that copy throws ArrayStoreException.
     */
    private ArrayList items = new ArrayList();
    private ArrayList<Bookmark> children = new ArrayList();

    /**
     * Builds a new array of exact size on each call, so changing the returned array leaves the
     * list untouched.
     */
    public Link[] getItems() {
        Link[] out = new Link[this.items.size()];
        return (Link[])this.items.toArray(out);
    }

    /**
     * Keeps the caller's list by reference, so later addItem calls also change that list.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public Bookmark[] getChildren() {
        Bookmark[] out = new Bookmark[this.children.size()];
        return (Bookmark[])this.children.toArray(out);
    }

    public void addChild(Bookmark child) {
        this.children.add(child);
    }

    public void addItem(Link l) {
        this.items.add(l);
    }

    /**
     * Reads the shared flag once, so the mode chosen here holds for the whole call.
     */
    public byte[] toBytes(String id, String ns) {
        boolean flag = XmlRecord.extrackFlag;
        ByteWriter bw = new ByteWriter(id, ns);
        if (flag) {
            // with extrackFlag set no opening tag is written and at most the first child is
            Bookmark[] childs = this.getChildren();
            if (childs.length > 0) {
                bw.append(childs[0].toBytes(id + "", ns));
                return bw.getBytes();
            }
            // With no children in this mode, only the closing tag goes to the writer.
            bw.endElement(itemTag);
            return bw.getBytes();
        }
        // an empty list produces no element at all
        if (this.items.size() <= 0 && this.children.size() <= 0) {
            return bw.getBytes();
        }
        bw.startElement(itemTag, separator);

        // This local array hides the field of the same name for the rest of the method.
        Link[] items = this.getItems();

        Bookmark[] childs;
        // Links are always written before bookmarks, whatever their order in the parsed node, so a
        // parse and toBytes round trip can reorder mixed children.
        for(int i = 0; i < items.length; ++i) {
            bw.append(items[i].toBytes(id + "", ns));
        }

        childs = this.getChildren();

        for(int i = 0; i < childs.length; ++i) {
            bw.append(childs[i].toBytes(id + "", ns));
        }

        bw.endElement(itemTag);
        byte[] bytes = bw.getBytes();
        return bytes;
    }

    /**
     * Message pieces for parse failures, built once when the class loads.
     */
    private static final String[] strings = {
            /* 0 */ decodeString(decodeChars("")),
            /* 1 */ decodeString(decodeChars("")),

    };
    /**
     * Public and not final, so any code can replace the tag used for both writing and error
     * messages.
     */
    public static String itemTag = decodeString(decodeChars(""));

    /**
     * Reads the node's own attributes through readNode, then routes each child by local name: the
     * Link tag goes to items and the Bookmark tag to children. Other nodes with a null local name
     * are skipped.
     */
    public static ItemList parse(Node item) throws XmlException {
        boolean flag = XmlRecord.extrackFlag;
        try {
            ItemList list = new ItemList();
            list.readNode(item);

            NodeList children = item.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {

                String name = children.item(i).getLocalName();
                if (flag) {
                    // with extrackFlag set only the first child is examined
                    if (name.equals(Link.tagName)) {
                        // In this mode a child with the Link tag name is parsed as a Bookmark and
                        // stored among the children, not the items.
                        list.addChild(Bookmark.fromNode(children.item(i)));
                    }
                    break;
                }
                if (name == null) {
                    continue;
                }

                    if (name.equals(Link.tagName)) {
                        Link l = Link.fromNode(children.item(i));
                        list.items.add(l);
                        continue;
                    } 
                    
                    if (children.item(i).getLocalName().equals(Bookmark.tagName)) {
                        list.addChild(Bookmark.fromNode(children.item(i)));
                    }
            }

            return list;
        } catch (Exception e) {
            throw new XmlException(strings[0] + itemTag + strings[1]);
        }
    }
        
  /**
   * Copies the string into a new char array. Only a one-character string is changed, by XOR with
   * the single key; longer ones pass through unchanged.
   */
  private static char[] decodeChars(String encodedString)
  {
    char[] key = { ':' };
    char[] encodedChars = encodedString.toCharArray();
     // single-character strings carry an extra mask on their only character
     if (encodedChars.length == 1)
     {
       encodedChars[0] = ((char)(encodedChars[0] ^ key[0]));
     }
     
    return encodedChars;
  }
  
  /**
   * XORs each character in place with keys[index % 5], so index 7, for example, takes keys[2]. The
   * result is interned, so equal results share one String instance.
   */
  private static String decodeString(char[] stringChars) {
    char[] keys = { 99, 71 , 
              
              97, 94 , 58 };
    char[] chars = stringChars;
    for (int index = 0; index < chars.length; ++index) {
      
      switch (index % 5) { 
		case 0: 
			chars[index] = ((char)(chars[index] ^ keys[0]));
			  break;
		case 1:
			chars[index] = ((char)(chars[index] ^ keys[1]));
			  break;
		case 2:
			chars[index] = ((char)(chars[index] ^ keys[2]));
			  break;
		case 3:
			chars[index] = ((char)(chars[index] ^ keys[3]));
			  break;
		default:
			chars[index] = ((char)(chars[index] ^ keys[4])); 
      }
    }

    return new String(chars).intern();
  }
}
