/*
 * Abstract base for XML node holders that keeps an optional Handler2 per instance and one shared
 * key string for the whole class. The static initializer sets that key to the empty string at
 * class load if it is still null.
 */
package pl.com.galmelix.xml.element.reader;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.binding.Handler2;

public abstract class ConfigBase extends XmlNodeHolder {
   /**
    * The field is static, so a setSharedKey call is seen by every subclass and by every parser
    * that calls getSharedKey.
    */
   private static String sharedKey;
   protected Handler2 config;

   public ConfigBase() {
      this.config = null;
   }

   public Handler2 getConfig() {
      return this.config;
   }

   public void setConfig(Handler2 config) {
      this.config = config;
   }

   public static void setSharedKey(String sharedKey) {
      ConfigBase.sharedKey = sharedKey;
   }

   public static String getSharedKey() {
      return sharedKey;
   }

   static {
      // This runs once at class load, so a later setSharedKey(null) stays null.
      if (getSharedKey() == null) {
         setSharedKey("");
      }

   }
}
