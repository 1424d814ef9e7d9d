/*
 * Reads and writes a DOM element that holds one of two child kinds, a Group or a Chapter, kept in
 * the attributes and extras fields. parse fills a Message by taking the first recognised child
 * element of a node, and encode writes the Message back through an XmlWriter. Both methods branch
 * on whether the static table shared through Query.getTable is null.
 */
package pl.com.galmelix.xml.book;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Message  
	extends XmlNodeBase
{
   /**
    * Filled once by the static block: index 0 is the element name, 1 and 4 are the recognised
    * child names, 2 is the parse error message and 3 is the prefixed value that encode writes
    * first.
    */
   private static final String[] strings;
   public static final String elementName;
   private Group attributes = null;
   private Chapter extras = null;
   
   public Group getAttributes()
   {
      return attributes;
   }
   
   public void setAttributes(Group value)
   {
      attributes = value;
   }
   
   public Chapter getExtras()
   {
      return extras;
   }
   
   public void setExtras(Chapter value)
   {
      extras = value;
   }
   
   public byte[] encode(final String prefix, final String spaces)
   {
      final String[] table = Query.getTable();
      XmlWriter writer = new XmlWriter(prefix, spaces);
      if (table == null)
      {
         // Written only while the shared table is null, and before the child's bytes.
         writer.writePrefixed(strings[3], valid);
         // Only one child is written: attributes if present, otherwise extras
         if (attributes != null)
         {
            // The element name tag is written after the child's bytes, and the early return keeps
            // extras from also being written.
            writer.writeRawBytes(attributes.toBytes(prefix + "", spaces));
            writer.writeOpenTag(elementName);
            return writer.getOutput();
         }
      }
      // Reached when the table is set or attributes is null, so extras is then the only child
      // written.
      writer.writeRawBytes(extras.serialize(prefix + "", spaces));
      writer.writeOpenTag(elementName);
      return writer.getOutput();
   }
   
   public static Message parse(Node node) throws XmlException
   {
      final String[] table = Query.getTable();
      Message message = new Message();
      message.setNode(node);
      NodeList childNodes = node.getChildNodes();
      // Stops at the first recognised child element
      for (int index = 0; table == null && index < childNodes.getLength(); index += 1)
      {
         // Nodes without a local name, such as text nodes, are skipped.
         if (childNodes.item(index).getLocalName() == null)
            continue;
         if (childNodes.item(index).getLocalName().equals(strings[4]))
         {
            Group attributes = Group.parse(childNodes.item(index));
            message.setAttributes(attributes);
            break;
         }
         if (childNodes.item(index).getLocalName().equals(strings[1]))
         {
            final Chapter extras = Chapter.parse(childNodes.item(index));
            message.setExtras(extras);
            break;
         }
      }
      // This check runs after the loop, so a node whose children are all unrecognised still yields
      // a Message with both fields null. Only a node with no children at all is rejected.
      if (childNodes.getLength() == 0)
         throw new XmlException(strings[2]);
      return message;
   }
   
   /**
    * Builds the strings table in two passes over packed data. Each chunk's length is the character
    * just before it, and every character is xored with the pass key combined with a seven-value
    * cycle. The second pass restarts with key 67 and stops the loop when it ends.
    */
   static
   {
      String chunks = "";
      int length = "".length();
      char chunkLength = '\r';
      int offset = -1;
      int key = 73;
      boolean lastPart = false;
      String[] random = new String[5];
      int i = 0;
      // Two packed tables of length-prefixed, xor-masked chunks
      while (true)
      {
         offset++;
         final char[] charArray = chunks.substring(offset, offset + chunkLength).toCharArray();
         int i2 = 0;
         do
         {
            charArray[i2] ^= (char)(key ^ (i2 % 7 == 0 ? 43 : (i2 % 7 == 1 ? 94 : (i2 % 7 == 2 ? 92 : (i2 % 7 == 3 ? 78 : (i2 % 7 == 4 ? 98 : (i2 % 7 == 5 ? 112 : 4)))))));
            i2++;
         }
         while (i2 < charArray.length);
         random[i++] = new String(charArray).intern();
         if ((offset += chunkLength) < length)
         {
            chunkLength = chunks.charAt(offset);
            continue;
         }
         if (lastPart)
            break;
         chunks = "";
         length = "".length();
         chunkLength = '\r';
         offset = -1;
         key = 67;
         lastPart = true;
      }
      strings = random;
      elementName = Message.strings[0];
   }
}
