package pl.com.galmelix.xml.element.reader;

import pl.com.galmelix.xml.XmlNodeHolder;

public abstract class ConfigBase extends XmlNodeHolder {
   private static String sharedKey;
   protected NodeReader config;

   public ConfigBase() {
      this.config = null;
   }

   public NodeReader getConfig() {
      return this.config;
   }

   public void setConfig(NodeReader config) {
      this.config = config;
   }

   public static void setSharedKey(String sharedKey) {
      ConfigBase.sharedKey = sharedKey;
   }

   public static String getSharedKey() {
      return sharedKey;
   }

   static {
      if (getSharedKey() == null) {
         setSharedKey("");
      }

   }
}
