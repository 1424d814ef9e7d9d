/*
 * Keeps one shared java.util.logging Logger that buffers records in memory until a real handler is
 * installed. At that point older handlers of the same kind are dropped and the buffered records
 * are replayed into the new one. The log URI's scheme picks either a URI handler or a dated file
 * in a directory. Constant strings such as the encoding, date pattern and file name format come
 * from a table filled at class load, and the static LogEvent.guard flag changes the flow of
 * several methods.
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
import pl.com.galmelix.logging.handlers.BaseHandler;
import pl.com.galmelix.logging.handlers.MemoryLogHandler;
import pl.com.galmelix.logging.handlers.FileHandler;
import pl.com.galmelix.logging.handlers.UriHandler;
import pl.com.galmelix.logfilter.LogSettings;
import pl.com.galmelix.logformat.ContextFormatter;
import pl.com.galmelix.logformat.UriFormatter;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.parse.ClientConfig;

public class LogManager
{

	private static Logger logger = null;
    private static Map<String, String> properties = null;

	public static Map<String, String> getProperties()
	{
		return properties;
	}

	/**
	 * The logger is created lazily on the first call. Parent handlers are turned off so records do
	 * not also reach the root logger, and a MemoryLogHandler keeps records until a real handler
	 * exists. While LogEvent.guard is set nothing is created, so null can come back.
	 */
	public static synchronized Logger getLogger()
	{
		if (!LogEvent.guard)
		{
			if (logger == null)
			{
				logger = Logger.getLogger(LogManager.class.getName());

				logger.setUseParentHandlers(false);
				logger.addHandler(new MemoryLogHandler());
			}

			return logger;
		}
		else
		{
			return logger;
		}
	}

	public static void setupFromConfig(ClientConfig config, LogSettings settings)
			throws SecurityException, IOException
	{
		boolean guard = LogEvent.guard;
		URI uri = config.getLogUri();
		// This map is stored before any handler is built, because both formatters receive it.
		properties = config.getProperties();

		// A URI without a scheme makes getScheme return null, and these comparisons then throw
		// NullPointerException.
		if (guard || uri.getScheme().equalsIgnoreCase(strings[4]) ||
				uri.getScheme().equalsIgnoreCase(strings[5]))
		{
			setupUriHandler(uri, settings);

			if (!guard) return;
		}

		if (uri.getScheme().equalsIgnoreCase(strings[3]))
		{
			File path = new File(uri);
			// Normally a directory URI is used as it is, while a file URI contributes its parent
			// directory.
			File parent = !guard ?
					path.isDirectory() ? path : path.getParentFile() :
					path.getParentFile();

			setupFileHandler(parent, settings);
		}
	}

	public static void setupFileHandler(File path, LogSettings settings)
			throws SecurityException, IOException
	{
		boolean guard = LogEvent.guard;
		SimpleDateFormat dateFormatter = new SimpleDateFormat(strings[1]);
		String dateString = dateFormatter.format(new Date());
		// The current date, formatted with one stored pattern, is placed into the stored name
		// format to give the log file's name inside the chosen directory.
		String logName = java.lang.String.format(strings[2], dateString);
        String fullPath = new File(path, logName).getPath();

		FileHandler handler = new FileHandler(fullPath, false, settings);
		handler.setEncoding(strings[0]);
		handler.setFormatter(new ContextFormatter(settings, properties));

		// Duplicates are removed first so that only the new handler stays attached, and buffered
		// records are replayed afterwards so that they reach it.
		removeDuplicateHandlers(handler);
		getLogger().addHandler(handler);
		flushBufferedHandlers();

		if (guard) XmlNodeHolder.checkCounter++;
	}

	public static void setupUriHandler(URI uri, LogSettings settings)
			throws SecurityException, IOException
	{
		boolean guard = LogEvent.guard;
		UriHandler handler = new UriHandler(uri, settings);
		handler.setEncoding(strings[0]);
		handler.setFormatter(new UriFormatter(settings, properties));

		removeDuplicateHandlers(handler);
		getLogger().addHandler(handler);
		flushBufferedHandlers();

		if (XmlNodeHolder.checkCounter != 0) LogEvent.guard = !guard;
	}

    // Drops handlers of the same class that serve the same target as the new one
    private static void removeDuplicateHandlers(BaseHandler newHandler)
    {
        boolean guard = LogEvent.guard;
        // getHandlers returns an array, so removing handlers during the loop does not disturb
        // iteration. The new handler is not attached yet, so it cannot remove itself.
        for (Handler handler: getLogger().getHandlers())
        {
            if (!guard && handler.getClass().equals(newHandler.getClass()) &&
                  (handler instanceof BaseHandler) &&
                          ((BaseHandler)handler).getKey() == newHandler.getKey())
            {
                getLogger().removeHandler(handler);
            }

            if (guard) break;
        }
    }

    // Replays records collected before the real handlers were installed
    private static void flushBufferedHandlers()
	{
        boolean guard = LogEvent.guard;
        for (Handler handler : getLogger().getHandlers())
        {
            if (!guard && handler instanceof MemoryLogHandler)
            {
                List records = ((MemoryLogHandler) handler).getRecords();
                // The buffer is detached before replay; otherwise the replayed records would be
                // buffered into it again instead of reaching only the real handlers.
                getLogger().removeHandler(handler);

                for (LogRecord record : (List<LogRecord>) records)
                {
                    getLogger().log(record);
                    if (guard) break;
                }

                handler.close();
            }

            if (guard) break;
        }
	}

	public static void logWithMessage(Level level, LogEvent category, String message)
	{
		// The event code goes in as the record's single parameter, so formatters can use it
		// alongside the message.
		getLogger().log(level, message, category.getCode());
	}

	public static void logEvent(Level level, LogEvent category)
	{
		// The message text is looked up by the enum constant's name.
		String message = SDKEventMessages.getMessage(category.name());
		getLogger().log(level, message, category.getCode());
	}

	private static final String strings[];

    static {
        // Each stored constant passes through decode once here, so later code reads the plain
        // values from strings.
        String[] encoded = { "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
            strings[i] = decode(encoded[i]);
    }

    // XOR-decodes a stored constant with a repeating five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key repeats every five characters: index 7 gives 7 % 5 = 2 and key 6, and index
            // 13 gives 3 and key 57. Applying the same XOR again restores the input.
            switch (i % 5)
            {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
