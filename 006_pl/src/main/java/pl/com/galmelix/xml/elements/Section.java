/*
 * Base class for elements that hold a list of UriElement items, the options inherited from Part
 * and a ColumnNode trailer. toBytes writes these between an opening and a closing tag, both built
 * from indent plus parent.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import pl.com.galmelix.xml.XmlWriter;

public abstract class Section extends Part {
   private ArrayList items = null;
   private ColumnNode trailer = null;

   public ArrayList getItems() {
      return this.items;
   }

   public void setItems(ArrayList tag) {
      this.items = tag;
   }

   public ColumnNode getTrailer() {
      return this.trailer;
   }

   public void setTrailer(ColumnNode trailer) {
      this.trailer = trailer;
   }

   /**
    * With the flags null, every item is encoded in list order. After the items, the options are
    * written if they are present; otherwise the trailer is written. With the flags set, only the
    * first item is written and then the trailer. items is read without a null check, so it must be
    * set before this method is called.
    */
   public byte[] toBytes(String indent, String parent, String groupName, String eol) {
      XmlWriter xmlWriter = new XmlWriter(groupName, eol);
      int[] flags = Part.getFlags();
      xmlWriter.writePrefixed(indent + parent, valid);
      int i = 0;

      while(true) {
         if(i < this.items.size()) {
            xmlWriter.writeRawBytes(((UriElement)this.items.get(i)).encode(groupName + "", eol));
            ++i;
            if(flags == null) {
               continue;
            }
         } else if(this.options != null) {
            xmlWriter.writeRawBytes(this.options.toBytes(indent, groupName + "", eol));
            // the trailer is not written after the options
            if(flags == null) {
               break;
            }
         }

         xmlWriter.writeRawBytes(this.trailer.toBytes(indent, groupName + "", eol));
         break;
      }

      xmlWriter.writeOpenTag(indent + parent);
      return xmlWriter.getOutput();
   }
}
