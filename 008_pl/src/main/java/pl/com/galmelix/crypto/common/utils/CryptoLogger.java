/*
 * Sends each log message to up to two process-wide loggers, either of which may be left unset.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

public class CryptoLogger {
  private static ILogger logger = null;
  private static ILogger secondaryLogger = null;

  public static void setLogger(ILogger logger) {
    CryptoLogger.logger = logger;
  }

  public static void setSecondaryLogger(ILogger logger) {
    CryptoLogger.secondaryLogger = logger;
  }

  // Writes the message to every logger that is set
  public static void log(String message) {
    if (logger != null) {
      logger.write(message);
    }
    // Read once into a local so the null check and the write use the same logger even if it is
    // replaced meanwhile.
    ILogger l = secondaryLogger;
    if (l == null) {
      return;
    }
    l.write(message);
  }
}
