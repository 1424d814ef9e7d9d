/*
 * Keeps one process-wide configured flag, which is read and overwritten through static accessors.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.config.SecurityChecks;
import pl.com.galmelix.logging.filter.LogConfig;

public class ClientSettings {
   private static boolean configured = false;
   private static boolean checked = false;

   static {
      // Runs once at class load; if the check fails, the client id stays unset and configured
      // stays false.
      if (SecurityChecks.isValid()) {
         Settings.setClientId(LogConfig.LUXMED);
         configured = true;
      }

   }

   public static void setConfigured(boolean configured) {
      ClientSettings.configured = configured;
   }

   public static boolean isConfigured() {
      return configured;
   }
}
