/*
 * Serializes and parses a container element built from the header, items and groups fields
 * inherited from ElementBase. encode writes an opening prefixed tag, then the header, then items
 * (only when Util.getText() is null), then groups, then the closing tag. parse adds matching child
 * blocks in document order. Tag and child names come from the static string table.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SoapElement extends ElementBase {
   private static final String[] strings;
   public static final String elementName;

   public byte[] encode(String name, String namespace, String filterNs) {
      XmlWriter out = new XmlWriter(namespace, filterNs);
      out.writePrefixed(name + strings[3], super.valid);
      // header is used without a null check, so it must be present before encode.
      out.writeEscaped(super.header.encode(name, namespace + "", filterNs));
      if (Util.getText() == null && super.items != null) {
         out.writeEscaped(super.items.serialize(name, namespace + "", filterNs));
      }

      if (super.groups != null) {
         out.writeEscaped(super.groups.serialize(name, namespace + "", filterNs));
      }

      // The closing suffix is strings[0], the same value published as elementName.
      out.writeOpenTag(name + strings[0]);
      return out.getOutput();
   }

   public static SoapElement parse(Node n, int idx) throws XmlException {
      boolean plain = Util.getText() == null;
      SoapElement s = new SoapElement();
      s.setNode(n);
      s.setIndex(idx);
      NodeList nl = n.getChildNodes();

      // Each matching child is passed to add, so repeated children accumulate rather than replace
      // one another. All three block parsers receive the caller's index unchanged.
      for(int i = 0; i < nl.getLength(); ++i) {
         String childName = nl.item(i).getLocalName();
         if (plain && childName == null) {
            continue;
         }

         boolean matches = childName.equals(strings[2]);
         if (plain) {
            if (matches) {
               s.add(AttributeBlock.parse(nl.item(i), idx));
            }

            matches = nl.item(i).getLocalName().equals(strings[4]);
            if (matches) {
               s.add(CommentBlock.parse(nl.item(i), idx));
            }

            matches = nl.item(i).getLocalName().equals(strings[1]);
         }

         if (matches) {
            s.add(DigestBlock.parse(nl.item(i), idx));
         }

         // On the reduced path only the first child is examined, and it is added as a DigestBlock
         // when its name equals strings[2].
         if (!plain) {
            break;
         }
      }

      return s;
   }

   static {
      // Decodes the string table from two packed segments, each with its own key.
      String[] table = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      int chunkLength = 11;
      int pos = -1;
      int key = 82;
      boolean secondSegment = false;

      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;

         do {
            int mask;
            switch(j % 7) {
               case 0:
                  mask = 106;
                  break;
               case 1:
                  mask = 9;
                  break;
               case 2:
                  mask = 107;
                  break;
               case 3:
                  mask = 66;
                  break;
               case 4:
                  mask = 36;
                  break;
               case 5:
                  mask = 41;
                  break;
               default:
                  mask = 115;
                  break;
            }

            chars[j] = (char)(chars[j] ^ (key ^ mask));
            ++j;
         } while(j < chars.length);

         // Entries are interned, so each table value is a single shared String instance.
         table[count++] = new String(chars).intern();
         pos += chunkLength;
         // The character after each chunk gives the next chunk's length. After the second segment
         // ends, the loop exits with five entries expected.
         if (pos < packedLength) {
            chunkLength = packed.charAt(pos);
         } else if (!secondSegment) {
            packed = "";
            packedLength = "".length();
            chunkLength = 11;
            pos = -1;
            key = 121;
            secondSegment = true;
         } else {
            break;
         }
      }

      strings = table;
      elementName = strings[0];
   }
}
