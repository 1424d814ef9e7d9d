/*
 * Shares one static cache array across every task class, where a non-null value makes parsing and
 * encoding skip child elements, and keeps each instance's SignatureResult extension.
 */
package pl.com.galmelix.xml.tasks.embedded;

import pl.com.galmelix.xml.NodeHolder;

public abstract class TaskBase extends NodeHolder {
   private static String[] cache;
   protected SignatureResult extension = null;

   static {
      if(getCache() != null) {
         setCache(new String[3]);
      }

   }

   public SignatureResult getExtension() {
      return this.extension;
   }

   public void setExtension(SignatureResult extension) {
      this.extension = extension;
   }

   public static void setCache(String[] cache) {
      TaskBase.cache = cache;
   }

   public static String[] getCache() {
      return cache;
   }
}
