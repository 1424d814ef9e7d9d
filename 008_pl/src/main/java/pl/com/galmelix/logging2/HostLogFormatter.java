/*
 * Builds one plain-text log line per record: the header from the parameter map, the host address,
 * the first record parameter, the message after the tag, and the time, ending in a newline. The
 * constructor builds the header and keeps the host address. format joins these parts, using labels
 * and patterns taken by index from a static table that is filled once when the class loads.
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

/**
 * Standard log formatter. Writes the header, the host address, the first record
 * parameter, the message and the time on one line.
 */
public class HostLogFormatter extends SimpleFormatter {
	private static final String[] strings;
	String header = "";
	private LogConfig tag;
	String hostAddress = null;

	// Decodes the string table: each blob holds length-prefixed segments masked with a key
	static {
		// There are six slots, one for each segment across both blobs.
		String[] decoded = new String[6];
		int count = 0;
		int[] mask = {55, 71, 83, 101, 110, 105, 127};
		String[] blobs = {"", ""};
		int[] firstLengths = {9, 7};
		int[] blobKeys = {92, 8};
		for (int blob = 0; blob < blobs.length; blob++) {
			String data = blobs[blob];
			int segmentLength = firstLengths[blob];
			int pos = 0;
			while (true) {
				char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
				for (int n = 0; n < chars.length; n++) {
					chars[n] = (char) (chars[n] ^ (blobKeys[blob] ^ mask[n % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += segmentLength;
				if (pos >= data.length()) {
					break;
				}
				// The char after a segment gives the length of the next segment.
				segmentLength = data.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
	}
	  
	  public HostLogFormatter(LogConfig tag, Map<String,String> logParams) {
		  this.tag = tag;
		  try {
			  // A failed lookup leaves hostAddress null, and format then skips the host part.
			  InetAddress localMachine = InetAddress.getLocalHost();
			  hostAddress = localMachine.getHostAddress();
		  } catch(Exception any) {
		  }

		  if (logParams != null) {
			  StringBuffer forPrint = new StringBuffer();
			  for (Iterator itw = logParams.keySet().iterator(); itw.hasNext();) {
				  String pname = (String)itw.next();
				  String pvalue = logParams.get(pname);
				  forPrint.append(pname);
				  forPrint.append("");
				  // Values are appended raw, and a null value appears as "null".
				  forPrint.append(pvalue);
				  if (itw.hasNext())
					  forPrint.append("");
			  }
			  header = forPrint.toString();
		  }
	  }
	  
	  @Override
	  public String format(LogRecord record) {
		  String message = record.getMessage();
		  // Keeps only the text after the first occurrence of the tag's string.
		  int indexOf = record.getMessage().indexOf(tag.toString());
		  if (indexOf>=0) {
			  message = message.substring(indexOf+tag.toString().length());
		  }		  
		  StringBuilder builder = new StringBuilder();
		  // The header is appended even when it is empty.
		  builder.append(header);builder.append("");
		  String host = hostAddress;
		  if (host!=null) {
			  builder.append(strings[3]);builder.append("");builder.append(hostAddress);builder.append("");			        	
		  }
		  // Appended as an Object, so any type works, but the record needs at least one parameter.
		  builder.append(strings[4]);builder.append("");builder.append(record.getParameters()[0]);builder.append("");
		  builder.append(strings[5]);builder.append("");builder.append(message);builder.append("");
		  builder.append(strings[0]);builder.append("");builder.append(String.format(strings[2], formatDate(record.getMillis())));builder.append("\n");
		  return builder.toString();
	  }
	    
	  private String formatDate(long millis) {
		  // A new instance per call means concurrent format calls share no formatter state.
		  SimpleDateFormat sdf = new SimpleDateFormat(strings[1]);
		  Date date = new Date(millis);
		  return sdf.format(date);
	  }	  
}
