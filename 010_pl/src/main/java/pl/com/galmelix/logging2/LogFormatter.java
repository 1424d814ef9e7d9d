/*
 * Turns java.util.logging records into one text line made of the constructor's key/value
 * parameters, the local host address, the record's first parameter, the message text after the
 * marker, and a formatted timestamp. The constructor builds the parameter prefix and looks up the
 * host address once, and format reuses both for every record. Label and date-pattern strings come
 * from a static table that unpack and decode fill at class load. A line is built only while
 * UrlEncodedLogFormatter.getNodes() returns null; otherwise format returns the stored host
 * address, which may be null.
 */
package pl.com.galmelix.logging2;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.xml.XmlElement;

public class LogFormatter extends SimpleFormatter
{
   /**
    * Its toString text is searched for in each message, and everything up to and including its
    * first occurrence is dropped.
    */
   private LogConfig marker;

   String params = "";

   /**
    * Stays null when the local host lookup throws, and the host part of the line is then left out.
    */
   String hostAddress = null;

   private static final String[] STRINGS;

   // Decodes the packed string table
   static
   {
      // Six slots are shared by two unpack calls; the second call starts at the index the first
      // one returns.
      String[] strings = new String[6];
      int count = unpack("", 8, 4, strings, 0);
      unpack("", 7, 54, strings, count);
      STRINGS = strings;
   }

   public LogFormatter(LogConfig marker, Map<String, String> params)
   {
      XmlElement[] _nodes = UrlEncodedLogFormatter.getNodes();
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
            paramsSB.append(key);
            paramsSB.append("");
            paramsSB.append(value);
            // While the shared nodes are set, the loop stops after the first key, so the prefix
            // holds only one key/value pair.
            if (_nodes != null)
            {
               break;
            }
            if (iterator.hasNext())
            {
               paramsSB.append("");
            }
         }
         this.params = paramsSB.toString();
      }
   }

   @Override
   public String format(LogRecord record)
   {
      String base = record.getMessage();
      XmlElement[] _nodes = UrlEncodedLogFormatter.getNodes();
      // Example: message "abcMARKxyz" with marker text "MARK" gives beginIndex 3 and base "xyz";
      // if the marker is absent, the whole message is kept.
      int beginIndex = record.getMessage().indexOf(marker.toString());
      if (beginIndex >= 0)
      {
         base = base.substring((beginIndex + marker.toString().length()));
      }

      StringBuilder sb = new StringBuilder();

      sb.append(params);
      sb.append("");
      String result = hostAddress;
      if (_nodes == null)
      {
         if (result != null)
         {
            sb.append(STRINGS[2]);
            sb.append("");
            sb.append(hostAddress);
            sb.append("");
         }
         sb.append(STRINGS[4]);
         sb.append("");
         // The record must carry at least one parameter; a null or empty parameter array throws
         // here.
         sb.append(record.getParameters()[0]);
         sb.append("");
         sb.append(STRINGS[0]);
         sb.append("");
         sb.append(base);
         sb.append("");
         sb.append(STRINGS[5]);
         sb.append("");
         // STRINGS[3] is a format pattern that takes the formatted date as its only argument.
         sb.append(String.format(STRINGS[3], formatDate(record.getMillis())));
         sb.append('\n');
         result = sb.toString();
      }
      return result;
   }

   private String formatDate(long millis)
   {
      // A new SimpleDateFormat is created on each call because instances of that class are not
      // thread-safe.
      SimpleDateFormat formatter = new SimpleDateFormat(STRINGS[1]);
      Date resultdate = new Date(millis);
      return formatter.format(resultdate);
   }

   // Splits a packed string into length-prefixed chunks and decodes each one into target from index on
   private static int unpack(String packed, int length, int key, String[] target, int index)
   {
      // The first chunk uses the given length; after each chunk, the next char of packed gives the
      // length of the following chunk. The return value is one past the last slot filled.
      int position = 0;
      while (true)
      {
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
      int[] mask = { 61, 37, 112, 114, 86, 60, 109 };
      char[] chars = chunk.toCharArray();
      int i = 0;
      do
      {
         // Each char is XORed with key XOR mask[i % 7], so the mask repeats every seven chars;
         // applying the same step again restores the input.
         chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
         i++;
      }
      while (i < chars.length);
      return new String(chars).intern();
   }
}
