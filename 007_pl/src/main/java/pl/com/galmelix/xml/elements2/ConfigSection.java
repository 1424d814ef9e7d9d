/*
 * Builds a ConfigSection from a DOM element. The static initializer fills a name table when the
 * class loads. parse checks the element's local name against one entry of that table, then walks
 * the children and hands matching ones to EntryElement.parse or AttachmentElement.parse, storing
 * each result through a setter. NodeRegistry.getRegistry() picks which of two walks runs. A name
 * mismatch raises XmlException with a message taken from the same table, and a getter returns null
 * when that kind of child was never stored.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ConfigSection extends XmlNodeBase {
   /**
    * Set from table entry 0, while parse compares the element name against entry 3 instead.
    */
   public static final String TAG_NAME;

   /**
    * Filled once by the static initializer and only read by index afterwards; parse uses entries 1
    * to 4.
    */
   private static final String[] names;

   static {
      // Decodes the name table from two XOR-encoded inputs.
      String[] output = new String[5];
      int outputIndex = 0;
      String input = "";
      int inputLength = input.length();
      // Length of the next chunk. With length 8 the first chunk is characters 0 to 7, character 8
      // holds the next length, and the next chunk starts at 9.
      char separator = 8;
      // Starts at -1 because the loop increments before slicing; the same increment also steps
      // over each length character.
      int offset = -1;
      int key = 108;
      boolean lastInput = false;
      while(true) {
         offset++;
         char[] chars = input.substring(offset, offset + separator).toCharArray();
         int x = 0;
         do {
            int mask;
            switch(x % 7) {
            case 0:
               mask = 109;
               break;
            case 1:
               mask = 63;
               break;
            case 2:
               mask = 27;
               break;
            case 3:
               mask = 39;
               break;
            case 4:
               mask = 37;
               break;
            case 5:
               mask = 52;
               break;
            default:
               mask = 119;
               break;
            }
            // The key is combined with a mask that repeats every 7 positions, so with key 108,
            // position 0 uses 108 ^ 109 = 1, and position 7 goes back to that mask.
            chars[x] = (char)(chars[x] ^ (key ^ mask));
            x++;
         } while(x < chars.length);
         output[outputIndex++] = new String(chars).intern();
         offset += separator;
         // When the first input runs out, the second input is loaded once with key 2 and its own
         // starting length. The loop stops only when the second input runs out.
         if(offset < inputLength) {
            separator = input.charAt(offset);
         } else if(lastInput) {
            break;
         } else {
            lastInput = true;
            input = "";
            inputLength = input.length();
            separator = 8;
            offset = -1;
            key = 2;
         }
      }
      names = output;
      TAG_NAME = names[0];
   }

   protected EntryElement entry;
   protected AttachmentElement attachment;

   public static ConfigSection parse(Node node, int index) throws XmlException {
      XmlNodeBase[] processors = NodeRegistry.getRegistry();
      NodeList fields;
      String currNodeName;
      if(node.getLocalName().equals(names[3])) {
         ConfigSection instance = new ConfigSection();
         instance.setNode(node);
         instance.setIndex(index);
         fields = node.getChildNodes();

         // Children include text and comment nodes, whose local name is null, so the null check
         // below keeps them out of the walk used when no registry is returned.
         for(int i = 0; i < fields.getLength(); ++i) {
            currNodeName = fields.item(i).getLocalName();
            // With a registry present only the first child node is examined.
            if(processors != null) {
               if(currNodeName.equals(names[2])) {
                  instance.setAttachment(AttachmentElement.parse(fields.item(i), index));
               }
               break;
            }

            if(currNodeName != null) {
               currNodeName = fields.item(i).getLocalName();
               // Without a registry every element child is checked, so a later matching child
               // replaces one stored earlier by the same setter.
               if(currNodeName.equals(names[2])) {
                  instance.setEntry(EntryElement.parse(fields.item(i), index));
               } else if(fields.item(i).getLocalName().equals(names[1])) {
                  instance.setAttachment(AttachmentElement.parse(fields.item(i), index));
               }
            }

         }

         return instance;
      } else {
         // The exception message is also a table entry.
         throw new XmlException(names[4]);
      }
   }

   public EntryElement getEntry() {
      return this.entry;
   }

   public void setEntry(EntryElement entry) {
      this.entry = entry;
   }

   public AttachmentElement getAttachment() {
      return this.attachment;
   }

   public void setAttachment(AttachmentElement attachment) {
      this.attachment = attachment;
   }
}
