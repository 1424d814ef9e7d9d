/*
 * Reads and writes a container XML element that holds two kinds of nested parsers: resource sets,
 * kept in the inherited elements list, and resource nodes, kept in its own children list. parse
 * dispatches each child of a DOM node by its local name to ResourceSetParser.parse or
 * ResourceNodeParser.parse. toBytes writes the prefixed element, then each set's bytes, then each
 * node's bytes, then a final tag, all through one XmlWriter. Element names and the error text come
 * from the strings table, which the static initializer fills.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.CompositeElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerElement extends CompositeElement<BaseResource> {
   public static final String elementName;

   public ContainerElement() {
      super(new BaseResource());
   }

   /**
    * Entries stay in the order addChild received them; getChildren copies them into a new array.
    */
   private ArrayList<ResourceNodeParser> children = new ArrayList<>();

   /**
    * The cast holds because parse adds only ResourceSetParser objects through addElement.
    */
   public ResourceSetParser[] getElements() {
      ResourceSetParser[] array = new ResourceSetParser[this.elements.size()];
      return (ResourceSetParser[])this.elements.toArray(array);
   }

   public ResourceNodeParser[] getChildren() {
      ResourceNodeParser[] array = new ResourceNodeParser[this.children.size()];
      return (ResourceNodeParser[])this.children.toArray(array);
   }

   public void addChild(ResourceNodeParser child) {
      this.children.add(child);
   }

   /**
    * The same username and password go to the writer and to every nested toBytes call. All sets
    * are written before all nodes, so parse order is kept only within each kind.
    */
   public byte[] toBytes(String username, String password) {
      int[] keyTable = AbstractMessage.getKeyTable();
      XmlWriter xmlWriter = new XmlWriter(username, password);
      xmlWriter.writePrefixed(strings[4], this.extraAttributes);
      ResourceSetParser[] sets = this.getElements();

      for(int i = 0; i < sets.length; ++i) {
         ResourceSetParser element = sets[i];
         xmlWriter.writeRawBytes(element.toBytes(username + "", password));
         if (keyTable != null) {
            break;
         }
      }

      ResourceNodeParser[] nodes = this.getChildren();

      for(int i = 0; i < nodes.length; ++i) {
         xmlWriter.writeRawBytes(nodes[i].toBytes(username + "", password));
         if (keyTable != null) {
            return xmlWriter.getOutput();
         }
      }

      xmlWriter.writeOpenTag(strings[2]);
      return xmlWriter.getOutput();
   }

   public static ContainerElement parse(Node container) throws XmlException {
      ContainerElement container1 = new ContainerElement();
      container1.parseAttributes(container);
      int[] keyTable = AbstractMessage.getKeyTable();
      NodeList childNodes = container.getChildNodes();

      for(int i = 0; i < childNodes.getLength(); ++i) {
         if (keyTable != null) {
            break;
         }

         String localName = childNodes.item(i).getLocalName();
         // Nodes without a local name, such as whitespace text between elements, are skipped here;
         // the equals calls below would otherwise throw NullPointerException.
         if (localName == null) {
            continue;
         }

         // Both checks run for every child, and a child matching neither name is ignored.
         if (localName.equals(strings[3])) {
            container1.addElement(ResourceSetParser.parse(childNodes.item(i)));
         }

         if (childNodes.item(i).getLocalName().equals(strings[1])) {
            container1.addChild(ResourceNodeParser.parse(childNodes.item(i)));
         }
      }

      // This counts every child node, text included, so an element holding only whitespace passes
      // and yields an empty container.
      if (childNodes.getLength() == 0) {
         throw new XmlException(strings[0]);
      }

      return container1;
   }

   private static final String[] strings;

   // decodes the packed string table
   static {
      // Each chunk is XORed with the key and a constant chosen by position modulo 7. The char
      // after a chunk gives the next chunk's length, and a second pass runs with a new key.
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '*';
      int pos = -1;
      int key = 122;
      boolean lastPart = false;

      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int i = 0;

         do {
            char c = chars[i];
            switch(i % 7) {
            case 0:
               c ^= key ^ 44;
               break;
            case 1:
               c ^= key ^ 78;
               break;
            case 2:
               c ^= key ^ 78;
               break;
            case 3:
               c ^= key ^ 21;
               break;
            case 4:
               c ^= key ^ 73;
               break;
            case 5:
               c ^= key ^ 120;
               break;
            default:
               c ^= key ^ 11;
            }

            chars[i] = c;
            ++i;
         } while(i < chars.length);

         decoded[count++] = (new String(chars)).intern();
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }

         if (lastPart) {
            break;
         }

         packed = "";
         packedLength = packed.length();
         chunkLength = '\t';
         pos = -1;
         key = 114;
         lastPart = true;
      }

      strings = decoded;
      // This must follow the assignment of strings, because it reads strings[2].
      elementName = strings[2];
   }
}
