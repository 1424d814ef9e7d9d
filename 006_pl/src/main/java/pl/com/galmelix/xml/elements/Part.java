/*
 * Holds the optional Attribute2 options that subclasses fill while parsing. It also holds one
 * static int array shared by every Part, which parsers and serializers read to choose which branch
 * they take.
 */
package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.XmlNodeBase;

public abstract class Part extends XmlNodeBase {
   protected Attribute2 options = null;
   private static int[] flags;

   public Attribute2 getOptions() {
      return this.options;
   }

   public void setOptions(Attribute2 options) {
      this.options = options;
   }

   public static void setFlags(int[] flags) {
      Part.flags = flags;
   }

   public static int[] getFlags() {
      return flags;
   }

   static {
      if(getFlags() != null) {
         setFlags(new int[3]);
      }

   }
}
