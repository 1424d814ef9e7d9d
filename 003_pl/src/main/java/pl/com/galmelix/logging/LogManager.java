/*
 * Keeps one static java.util.logging logger for the library and decides where its records go.
 * getLogger creates the logger lazily, turns off parent handlers and attaches an in-memory
 * RecordListHandler, so records logged before configure are kept. configure reads the log URI and
 * properties from the header and picks, by URI scheme, either a URL handler or a dated file
 * handler in a directory. It then replaces any matching handler and replays the buffered records
 * into the new one. The static fields disabled, logger, properties and memoryHandler are shared by
 * all methods, and once disableLogging runs, logging stays off.
 */
package pl.com.galmelix.logging;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.engine.texts.SDKEventMessages;
import pl.com.galmelix.logformat.RecordFormatter;
import pl.com.galmelix.logformat.TextFormatter;
import pl.com.galmelix.logging.filters.LogConfig;
import pl.com.galmelix.logging.handlers.BaseHandler;
import pl.com.galmelix.logging.handlers.ConfigFileHandler;
import pl.com.galmelix.logging.handlers.RecordListHandler;
import pl.com.galmelix.logging.handlers.UrlHandler;
import pl.com.galmelix.xml.elements.Header2;

public class LogManager {
   /**
    * Once true, no static method in this class resets it, so logging stays off for the life of the
    * class.
    */
   private static boolean disabled;
   private static Logger logger;
   private static Map<String, String> properties;
   /**
    * Buffers records until flushMemoryHandler replays them, after which it is null.
    */
   private static RecordListHandler memoryHandler;
   /**
    * Filled once by the static initializer and read by fixed index: schemes, encodings and
    * file-name patterns.
    */
   private static final String[] strings;

   public static Map<String, String> getProperties() {
      return properties;
   }

   /**
    * The argument is not used. Afterwards getLogger returns null, and log2 and logEvent do
    * nothing.
    */
   public static synchronized void disableLogging(Logger l) {
      logger = null;
      disabled = true;
   }

   public static synchronized Logger getLogger() {
      if(disabled) {
         return logger;
      }

      // Parent handlers are turned off so that records reach only the buffer or the configured
      // handler.
      if(logger == null) {
         logger = Logger.getLogger(LogManager.class.getName());
         logger.setUseParentHandlers(false);
         // records are buffered in memory until a real handler is configured
         logger.addHandler(memoryHandler);
      }

      return logger;
   }

   /**
    * Properties are stored before a handler is built because both formatters receive them. Any
    * other URI scheme leaves the handlers as they are.
    */
   public static void configure(Header2 h, LogConfig cfg) throws SecurityException, IOException {
      if(!disabled) {
         URI uri = h.getLogUri();
         properties = h.getProperties();
         if(uri.getScheme().equalsIgnoreCase(strings[0]) || uri.getScheme().equalsIgnoreCase(strings[6])) {
            addUriHandler(uri, cfg);
         } else if(uri.getScheme().equalsIgnoreCase(strings[3])) {
            File file = new File(uri);
            // A URI that names a file is replaced by its parent directory, since the file name is
            // generated.
            if(!file.isDirectory()) {
               file = file.getParentFile();
            }

            addFileHandler(file, cfg);
         }
      }

   }

   private static void addFileHandler(File directory, LogConfig cfg) throws SecurityException, IOException {
      // The current time, formatted, is inserted into the file-name pattern, so each configuration
      // gets a time-stamped file.
      String expanded = (new SimpleDateFormat(strings[5])).format(new Date());
      String fileName = String.format(strings[2], new Object[]{expanded});
      String filePath = (new File(directory, fileName)).getPath();
      ConfigFileHandler fileHandler = new ConfigFileHandler(filePath, false, cfg);
      fileHandler.setEncoding(strings[1]);
      fileHandler.setFormatter(new TextFormatter(cfg, properties));
      // Old handlers are removed before the new one is added; in the other order the new handler,
      // having the same class and key, would be removed too.
      removeExistingHandlers(fileHandler);
      getLogger().addHandler(fileHandler);
      // Runs after the new handler is attached, so the buffered records reach it.
      flushMemoryHandler();
   }

   private static void addUriHandler(URI uri, LogConfig cfg) throws SecurityException, IOException {
      UrlHandler urlHandler = new UrlHandler(uri, cfg);
      urlHandler.setEncoding(strings[4]);
      urlHandler.setFormatter(new RecordFormatter(cfg, properties));
      removeExistingHandlers(urlHandler);
      getLogger().addHandler(urlHandler);
      flushMemoryHandler();
   }

   /**
    * Detaches every registered handler whose class is exactly the new handler's class and whose
    * key matches.
    */
   private static synchronized void removeExistingHandlers(BaseHandler handler) {
      Logger l = getLogger();
      Handler[] handlers = l.getHandlers();

      for(int i = 0; i < handlers.length; ++i) {
         Handler registeredHandler = handlers[i];
         if(registeredHandler.getClass().equals(handler.getClass())) {
            if(registeredHandler instanceof BaseHandler && ((BaseHandler)registeredHandler).getKey() == handler.getKey()) {
               l.removeHandler(registeredHandler);
            }
         }
      }

   }

   /**
    * Only the first call does any work, because memoryHandler is set to null at the end.
    */
   public static synchronized void flushMemoryHandler() {
      if(memoryHandler != null) {
         Logger l = getLogger();
         Handler[] handlers = l.getHandlers();

         for(int i = 0; i < handlers.length; ++i) {
            Handler h = handlers[i];
            if(h instanceof RecordListHandler) {
               List<LogRecord> records = ((RecordListHandler)h).getRecords();
               // The buffer is detached before the replay; otherwise the replayed records would be
               // captured again.
               l.removeHandler(h);

               for(LogRecord r : records) {
                  getLogger().log(r);
               }

               h.close();
            }
         }

         memoryHandler = null;
      }

   }

   /**
    * The event code is passed as the record's only parameter; ConfigFilter reads it back from
    * there.
    */
   public static void log2(Level level, LogEvent event, String msg) {
      if(!disabled) {
         getLogger().log(level, msg, event.getCode());
      }

   }

   public static void logEvent(Level level, LogEvent event) {
      if(!disabled) {
         // The message text is looked up by the event's enum name instead of being supplied by the
         // caller.
         String msg = SDKEventMessages.getMessage(event.name());
         getLogger().log(level, msg, event.getCode());
      }

   }

   // Decodes the table of URI schemes, name patterns and encodings used above.
   static {
      String[] decoded = new String[7];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      int chunkLength = 4;
      int pos = -1;
      int key = 59;
      boolean secondPart = false;

      // Two passes run over encoded text, the second with a new key and first chunk length. Each
      // chunk's characters are XORed with the key combined with a mask that cycles every seven
      // positions, and the character after a chunk gives the next chunk's length.
      while(true) {
         pos++;
         char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;

         do {
            int mask;
            switch(j % 7) {
            case 0:
               mask = 6;
               break;
            case 1:
               mask = 74;
               break;
            case 2:
               mask = 43;
               break;
            case 3:
               mask = 61;
               break;
            case 4:
               mask = 66;
               break;
            case 5:
               mask = 67;
               break;
            default:
               mask = 61;
            }

            chars[j] = (char)(chars[j] ^ (key ^ mask));
            j++;
         } while(j < chars.length);

         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if(pos < encodedLength) {
            chunkLength = encoded.charAt(pos);
            continue;
         }

         if(secondPart) {
            break;
         }

         encoded = "";
         encodedLength = encoded.length();
         chunkLength = 15;
         pos = -1;
         key = 107;
         secondPart = true;
      }

      strings = decoded;
      disabled = false;
      logger = null;
      properties = null;
      // Created at class load so that records logged before configure runs are buffered.
      memoryHandler = new RecordListHandler();
   }
}
