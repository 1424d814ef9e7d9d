/*
 * Holds a list of Item elements. parse adds every child node carrying the item tag to the list,
 * and serialize writes an opening, each item's bytes in list order, then rootTag. getItems returns
 * the live list, so parse, addItem and callers all change the same instance. Footer and signature
 * are stored but neither parse nor serialize reads them. Tag names and error messages come from
 * strings, filled once in the static initializer.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends XmlNodeBase {

   public final static String rootTag;

   private static final String[] strings;

   /**
    * Raw list returned unchecked as ArrayList<Item>; a non-Item element would make toArray throw
    * ArrayStoreException.
    */
   private java.util.ArrayList items = new java.util.ArrayList();

   private Footer footer = null;
   
   private Signature2 signature = null;
   
   public Signature2 getSignature() {
      return signature;
   }
   
   public void setSignature( Signature2 signature ) {
      this.signature = signature;
   }
   
   public Footer getFooter() {
      return footer;
   }

   public void setFooter( Footer footer ) {
      this.footer = footer;
   }

   public java.util.ArrayList<Item> getItems() {
      return items;
   }

   /**
    * The array is sized to the list, so toArray fills it in place and returns it; changing the
    * array leaves the list untouched.
    */
   public Item[] toArray() {
      Item[] array = new Item[items.size()];
      return (Item[]) items.toArray( array );
   }

   public void addItem( Item item ) {
      items.add( item );
   }

   public static ItemList parse(Node node) throws XmlException {
      ItemList res = new ItemList();
      res.setNode(node);
      
      NodeList nodes = node.getChildNodes();
      for (int i=0; i<nodes.getLength(); i++) {
         // nodes without a local name are skipped
         if (nodes.item(i).getLocalName() == null) {
            continue;
         }
         if (nodes.item(i).getLocalName()
            .equals( strings[3])) {
            
            Item item = Item.parse( nodes.item( i ), -1 );
            res.getItems().add( item );
         }
      }
      // An element with no matching item child is rejected, whatever other children it has.
      if (res.getItems().size() == 0) {
         throw new XmlException( strings[4]);
      }
      if (nodes.getLength() == 0) {
         throw new XmlException( strings[0]);
      }
      return res;
   }

   public byte[] serialize( String enc, String nl ) {
      XmlWriter result = new XmlWriter( enc, nl );
      
      result.writePrefixed( strings[1], valid);
      
      if (getItems().size() > 0) {
         
         Item[] itemList = toArray();
         // Each item is serialized with the same encoding and line ending as the list.
         for (int i = 0; i < itemList.length; i++) {
            result.writeRawBytes( itemList[i].serialize(enc+"", nl) );
         }
      }
      result.writeOpenTag( strings[2]);
      return result.getOutput();
   }

   // Splits length-prefixed chunks out of a packed string and decodes each of them
   private static int unpack( String packed, int length, int key, String[] target, int count ) {
      int pos = 0;
      while (true) {
         target[count++] = decode( packed.substring( pos, pos + length ), key );
         pos += length;
         if (pos >= packed.length()) {
            return count;
         }
         // The loop stops once pos reaches or passes the end of packed, returning the next free
         // slot in target.
         length = packed.charAt( pos );
         pos++;
      }
   }

   private static String decode( String chunk, int key ) {
      int[] masks = {117, 4, 109, 117, 8, 61, 95};
      char[] chars = chunk.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         // The mask cycles every seven chars: index 7 again uses masks[0] XORed with key.
         chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
      }
      return new String( chars ).intern();
   }

   static {
      String[] decoded = new String[5];
      int count = unpack( "", 42, 98, decoded, 0 );
      // This call writes on from the index the first call returned.
      unpack( "", 17, 23, decoded, count );
      strings = decoded;
      rootTag = strings[2];
   }

}
