/*
 * Builds an XmlGroup from a DOM node. fromNode lets the inherited readNode read the node itself,
 * then scans its children and adds the first one whose local name matches either the
 * ResourceLocation tag or the AttributeElement tag. The tags, the error message, the readBytes
 * element name and title all come from the names table. The static block fills that table by
 * XOR-decoding when the class loads, before fromNode or readBytes can use it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class XmlGroup extends Sentinel
{
   public static final String title;

   public byte[] readBytes(String namespace, String prefix)
   {
      // Hands the decoded entry names[3] to the inherited readBytes overload as its first
      // argument.
      return readBytes(names[3], namespace, prefix);
   }

   public static XmlGroup fromNode(Node in) throws XmlException
   {
      final String[] sentinel = newSentinels();
      final XmlGroup output = new XmlGroup();
      output.readNode(in);
      final NodeList children = in.getChildNodes();
      for (int i = 0; i < children.getLength(); i++)
      {
         if (sentinel == null) break;
         final String childName = children.item(i).getLocalName();
         // Nodes without a local name, such as text or comment nodes between elements, are skipped
         // before equals is called on the name.
         if (childName == null && sentinel != null) continue;
         // only the first recognised child element is taken
         if (childName.equals(names[1]))
         {
            output.add(ResourceLocation.fromNode(children.item(i)));
            break;
         }
         else if (children.item(i).getLocalName().equals(names[2]))
         {
            output.add(AttributeElement.parse(children.item(i)));
            break;
         }
      }
      // This counts all children, not matches, so a node holding only whitespace text passes and
      // returns a group with nothing added.
      if (children.getLength() == 0)
         throw new XmlException(names[4]);
   return output;
   }

   private final static String[] names;

   static {
    final String[] decoded = new String[5];
    // The first call returns the next free index, so the second call appends after it in the same
    // five-slot array.
    final int count = decodePart(decoded, 0, "", 13, 9);
    decodePart(decoded, count, "", 13, 124);
    names = decoded;
    title = names[0];
}

   // Splits the encoded text into length-prefixed chunks and decodes each one into target from start on
   private static int decodePart(String[] target, int start, String encoded, int firstLength, int key)
   {
      int count = start;
      int length = firstLength;
      int position = -1;
      while (true)
      {
         // Starting at -1 makes the first increment land on 0. Each later increment steps over the
         // one-character length prefix of the next chunk.
         position++;
         target[count++] = decodeChunk(encoded.substring(position, position + length), key);
         position += length;
         if (position >= encoded.length())
            return count;
         // The character's code gives the next chunk's length. For example, firstLength 2 over
         // "ab", then (char) 3, then "cde" yields "ab", then "cde", and returns start + 2.
         length = encoded.charAt(position);
      }
   }

   private static String decodeChunk(String chunk, int key)
   {
      final char[] chars = chunk.toCharArray();
      int index = 0;
      do
      {
         // Each character is XORed with key ^ mask(index); with key 9 at index 0 that is 9 ^ 31 =
         // 22. The do-while runs before testing, so a chunk needs at least one character.
         chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
         index++;
      }
      while (index < chars.length);
      return new String(chars).intern();
   }

   private static int mask(int index)
   {
      // The mask repeats every seven characters, so index 9 uses the case-2 value 121.
      switch (index % 7)
      {
         case 0:
            return 31;
         case 1:
            return 79;
         case 2:
            return 121;
         case 3:
            return 63;
         case 4:
            return 123;
         case 5:
            return 56;
         default:
            return 57;
      }
   }
}
