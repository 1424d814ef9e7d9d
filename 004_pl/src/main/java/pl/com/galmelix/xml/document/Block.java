/*
 * Reads and writes an element that holds a title and a body. parse walks the DOM children and
 * fills the two fields by matching local names, while toBytes writes a prefixed tag, the title's
 * and body's encoded bytes in that order, and then a tag named by STRINGS[1]. The element names
 * come from STRINGS, which the static initializer fills once when the class loads.
 */
package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class Block extends NodeHolder {

	/**
	 * Set in the static initializer to STRINGS[1], the same name toBytes writes after the body.
	 */
	public static final String TAG_NAME;
	
   private PrimaryElement title = null;

   private Body body = null;

   public PrimaryElement getTitle() {
      return title;
   }

   public void setTitle(PrimaryElement title) {
      this.title = title;
   }

   public Body getBody() {
      return body;
   }

   public void setBody(Body body) {
      this.body = body;
   }

   /**
    * Both title and body must be set before calling, because each one's encode result is written
    * without a null check.
    */
   public byte[] toBytes(String indent, String newLine) {
      XmlWriter writer = new XmlWriter(indent, newLine);
      writer.writePrefixed(Defaults.getPrefix() + STRINGS[2], modified);
      writer.writeRawBytes(title.encode(indent + "", newLine)); //$NON-NLS-1$
      writer.writeRawBytes(body.encode(indent + "", newLine)); //$NON-NLS-1$
      writer.writeOpenTag(Defaults.getPrefix() + STRINGS[1]);
      return writer.getOutput();
   }

   public static Block parse(Node node) throws XmlException {
      Block block = new Block();
      String dflt = TransformBase.getDefaultKey();
      block.setNode(node);
      NodeList nodes = node.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
         // When TransformBase reports a default key, only the first child is looked at: it becomes
         // the body if its local name matches, and then the loop ends.
         if (dflt != null) {
            if (nodes.item(i).getLocalName().equals(STRINGS[3])) {
               Body body = Body.parse(nodes.item(i));
               block.setBody(body);
            }
            break;
         }
         // Nodes without a local name, such as text between elements, are skipped so the equals
         // calls below never run on null.
         if (nodes.item(i).getLocalName() == null)
            continue;
         boolean b = nodes.item(i).getLocalName().equals(STRINGS[3]);
         if (b) {
            PrimaryElement title = PrimaryElement.parse(nodes.item(i));
            block.setTitle(title);
         }
         // This is a separate test, not an else, so if a later child has the same name it replaces
         // the value set earlier.
         b = nodes.item(i).getLocalName().equals(STRINGS[0]);
         if (b) {
            Body body = Body.parse(nodes.item(i));
            block.setBody(body);
         }
      }
      return block;
   }
   
   private static final String[] STRINGS;

   static {
      String[] strings = new String[4];
      // The count returned by the first call is the next free slot, so the second call fills the
      // array from there.
      int count = decodeStrings("", '\u0010', 103, strings, 0);
      decodeStrings("", '\u0010', 108, strings, count);
      STRINGS = strings;
      TAG_NAME = STRINGS[1];
   }

   // Unpacks length-prefixed segments, each XOR-ed with the key and a seven-step mask.
   private static int decodeStrings(String packed, int firstLength, int key, String[] out, int count) {
      int start = 0;
      int length = firstLength;
      while (true) {
         char[] chars = packed.substring(start, start + length).toCharArray();
         int n = 0;
         do {
            int mask;
            switch (n % 7) {
            case 0:
               mask = 123;
               break;
            case 1:
               mask = 43;
               break;
            case 2:
               mask = 15;
               break;
            case 3:
               mask = 91;
               break;
            case 4:
               mask = 68;
               break;
            case 5:
               mask = 100;
               break;
            default:
               mask = 16;
               break;
            }
            // Each char is XORed with key ^ mask, and mask repeats every seven chars; with key
            // 103, position 9 uses mask 15, so the char is XORed with 104.
            chars[n] = (char) (chars[n] ^ (key ^ mask));
            n++;
         } while (n < chars.length);
         out[count++] = new String(chars).intern();
         start += length;
         if (start >= packed.length())
            return count;
         // After the first segment, each segment's length is the single char just before it, and
         // start is moved past that char.
         length = packed.charAt(start);
         start++;
      }
   }
              
   }
