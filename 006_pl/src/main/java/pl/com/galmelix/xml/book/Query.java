/*
 * Holds a text header that is read from and written to a single DOM element, and owns the static
 * table that both Message and Query consult. parse checks the element name and copies its first
 * child's value into the header. encode hands the header to the inherited serializeWith under the
 * name in keys[1]. Callers change the table through setTable, and it starts as null.
 */
package pl.com.galmelix.xml.book;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class Query  
	extends AbstractSerializer
{
	private static String[] table;
   private static final String[] keys;
   public static final String label;

   /**
    * The element name keys[1] is the same value exposed as label.
    */
   public byte[] encode(final String prefix, final String tabulation)
   {
      return serializeWith(keys[1], prefix, tabulation);
   }
   
   public Query(final String value)
   {
      header = value;
   }
   
   public Query()
   {
   }
   
   /**
    * Any other element name throws, with the message in keys[2].
    */
   public static Query parse(Node node) throws XmlException
   {
      final String[] table = Query.getTable();
      if (node.getLocalName().equals(keys[0]))
      {
         final Query query = new Query();
         query.setNode(node);
         final Node headerNode = node.getChildNodes().item(0);
         // When a table is set, or the element has no child, the header becomes an empty string
         // instead of the child's value.
         if (table == null && headerNode != null)
            query.setHeader(DomSerializer.identity(headerNode.getNodeValue()));
         else
            query.setHeader("");
         return query;
      }
      throw new XmlException(keys[2]);
   }
   
   /**
    * Shared by all instances, and read by Message.parse and Message.encode on each call.
    */
   public static void setTable(String[] value)
   {
      table = value;
   }
   
   public static String[] getTable()
   {
      return table;
   }
   
   static
   {
      // Starts with the table null, the state in which parse reads headers and Message writes its
      // prefixed value.
      setTable(null);
      final String chunks = "";
      final int length = "".length();
      char chunkLength = '\t';
      int offset = -1;
      String[] random = new String[3];
      int i = 0;
      // Packed table of length-prefixed, xor-masked chunks
      while (true)
      {
         offset++;
         final char[] charArray = chunks.substring(offset, offset + chunkLength).toCharArray();
         int i2 = 0;
         do
         {
            charArray[i2] ^= (char)(9 ^ (i2 % 7 == 0 ? 32 : (i2 % 7 == 1 ? 57 : (i2 % 7 == 2 ? 38 : (i2 % 7 == 3 ? 50 : (i2 % 7 == 4 ? 87 : (i2 % 7 == 5 ? 78 : 87)))))));
            i2++;
         }
         while (i2 < charArray.length);
         random[i++] = new String(charArray).intern();
         if ((offset += chunkLength) >= length)
            break;
         chunkLength = chunks.charAt(offset);
      }
      keys = random;
      label = Query.keys[1];
   }
}
