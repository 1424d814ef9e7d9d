/*
 * Formats log records like LogFormatter, but URL-encodes each value and does not end the line with
 * a newline. It also owns the static node array that both formatters read. While that array is
 * null, format builds a line from the header, the host address, the first record parameter, the
 * text after the marker and the date. Once setNodes stores a non-null array, format returns the
 * trimmed header, and constructors called after that keep only the first key/value pair. Strings
 * come from a table decoded at class load.
 */
package pl.com.galmelix.logging2;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.xml.XmlElement;

public class UrlEncodedLogFormatter extends SimpleFormatter
{
   private LogConfig marker;

   String header = "";

   String hostAddress = null;

   /**
    * A shared static with no synchronization; both classes read it in every constructor and format
    * call. It must be set before a formatter is constructed to change that formatter's header.
    */
   private static XmlElement[] rootNodes;

   private static final String[] STRINGS;

   // Resets the nodes and decodes the packed string table
   static
   {
      // Any outside setNodes call triggers class initialization first, so this reset cannot
      // overwrite a value stored later.
      setNodes(null);
      String[] strings = new String[8];
      int count = unpack("", 8, 88, strings, 0);
      unpack("", 5, 58, strings, count);
      STRINGS = strings;
   }

   public UrlEncodedLogFormatter(LogConfig marker, Map<String, String> params)
   {
      XmlElement[] _nodes = getNodes();
      this.marker = marker;
      try
      {
         hostAddress = InetAddress.getLocalHost().getHostAddress();
      }
      catch (Exception e)
      {
         // ignore
      }
      if (params != null)
      {
         StringBuffer paramsSB = new StringBuffer();
         Iterator<String> iterator = params.keySet().iterator();
         while (iterator.hasNext())
         {
            String key = iterator.next();
            String value = params.get(key);
            // An exception here skips the rest of this pair but keeps iterating, and text already
            // appended for the pair stays in the header.
            try
            {
               paramsSB.append(key);
               paramsSB.append("");
               paramsSB.append(urlEncode(value));
               if (_nodes != null)
               {
                  break;
               }
               if (iterator.hasNext())
               {
                  paramsSB.append("");
               }
            }
            catch (Exception e)
            {
               // ignore
            }
         }
         header = paramsSB.toString();
      }
   }

   @Override
   public String format(LogRecord record)
   {
      XmlElement[] _nodes = getNodes();
      String base = record.getMessage();
      int beginIndex = record.getMessage().indexOf(marker.toString());
      if (beginIndex >= 0)
      {
         base = base.substring((beginIndex + marker.toString().length()));
      }

      StringBuilder sb = new StringBuilder();

      // headerTrimmed also serves as the return value: it holds the trimmed header and is replaced
      // by the built line while the nodes are null.
      String headerTrimmed = header.trim();
      String _hostAddress = hostAddress;
      if (_nodes == null)
      {
         if (headerTrimmed.length() > 0)
         {
            // The header is appended untrimmed, and only when its trimmed form is non-empty, so a
            // header of only whitespace is dropped.
            sb.append(header);
            sb.append("");
         }
         headerTrimmed = _hostAddress;
      }
      if (_nodes == null)
      {
         if (_hostAddress != null)
         {
            sb.append(STRINGS[3]);
            sb.append("");
            sb.append(urlEncode(hostAddress));
            sb.append("");
         }
         sb.append(STRINGS[2]);
         sb.append("");
         // The first parameter must be a String, or the cast throws ClassCastException.
         sb.append(urlEncode((String)record.getParameters()[0]));
         sb.append("");
         sb.append(STRINGS[0]);
         sb.append("");
         sb.append(urlEncode(base));
         sb.append("");
         sb.append(STRINGS[7]);
         sb.append("");
         // The date is first put into the STRINGS[4] pattern, and the whole result is then
         // encoded.
         sb.append(urlEncode(String.format(STRINGS[4], formatDate(record.getMillis()))));
         headerTrimmed = sb.toString();
      }
      return headerTrimmed;
   }

   private String formatDate(long millis)
   {
      SimpleDateFormat formatter = new SimpleDateFormat(STRINGS[5]);
      Date resultdate = new Date(millis);
      return formatter.format(resultdate);
   }

   private String urlEncode(String text)
   {
      try
      {
         // STRINGS[6] is passed to URLEncoder as the character encoding name.
         return URLEncoder.encode(text, STRINGS[6]);
      }
      catch (Exception e)
      {
         // Any exception, such as an unknown encoding name, yields the fallback STRINGS[1], so one
         // bad value does not stop the line from being formatted.
         return STRINGS[1];
      }
   }

   public static void setNodes(XmlElement[] nodes)
   {
      // The caller's array reference is stored as is and is seen by every formatter of both
      // classes.
      rootNodes = nodes;
   }

   public static XmlElement[] getNodes()
   {
      return rootNodes;
   }

   // Splits a packed string into length-prefixed chunks and decodes each one into target from index on
   private static int unpack(String packed, int length, int key, String[] target, int index)
   {
      int position = 0;
      while (true)
      {
         // As in LogFormatter, each later chunk length is read from the char that follows the
         // previous chunk, and the return value is one past the last slot filled.
         target[index++] = decode(packed.substring(position, position + length), key);
         position += length;
         if (position >= packed.length())
         {
            return index;
         }
         length = packed.charAt(position);
         position++;
      }
   }

   private static String decode(String chunk, int key)
   {
      int[] mask = { 91, 115, 42, 49, 4, 98, 5 };
      char[] chars = chunk.toCharArray();
      int i = 0;
      do
      {
         // The XOR with key XOR mask[i % 7] undoes itself when applied twice; this class uses its
         // own mask values.
         chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
         i++;
      }
      while (i < chars.length);
      return new String(chars).intern();
   }
}
