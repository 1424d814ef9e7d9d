/*
 * Turns a LogRecord into a URL-encoded text suitable for appending to a URL. The constructor
 * caches the local host address and a pre-joined string of static parameters. format then adds the
 * host, the record's first parameter, the message and a timestamp, each URL-encoded. All label and
 * pattern texts come from the static labels table. The static enabled flag, false after class
 * initialization, switches format between this full output and returning only the trimmed static
 * parameters.
 */
package pl.com.galmelix.format;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import pl.com.galmelix.logging.filter.LogConfig;

public class UrlLogFormatter extends SimpleFormatter 
{
	/**
	 * The text of config's toString() marks where the useful part of a message starts; format
	 * drops everything up to and including it.
	 */
	private LogConfig config;
    String params = "";
    /**
     * Stays null when the local address lookup fails, which makes format leave out the host entry.
     */
    String localHost = null;
    
    public UrlLogFormatter(LogConfig config, Map<String, String> staticParams)
    {
    	this.config = config;
    	// Any lookup failure is ignored, so construction does not fail on network setup.
    	try
 		{
 			localHost = InetAddress.getLocalHost().getHostAddress();
 		}
 		catch (Exception ex)
 		{
 		}
    	if ( staticParams != null )
    	{
    		StringBuffer sb = new StringBuffer();
    		for ( Iterator<String> i = staticParams.keySet().iterator(); i.hasNext(); )
    		{
    			String name = i.next();
    			String value = staticParams.get(name);
    			// If encoding throws, the rest of this entry is skipped, but whatever was already
    			// appended for it stays in the buffer.
    			try	{
    				sb.append(name).append("").append(encodeParam(value));
    				// While disabled, a separator goes between entries but not after the last one.
    				if ( isDisabled() ) 
	    				if ( i.hasNext() ) 
	    					sb.append("");
    			}
    			catch ( Exception ex )
    			{
    			}
				// While enabled, only the first static parameter is kept.
				if ( isEnabled() ) 
					break;
    		}
    		params = sb.toString();
    	}
    }

	@Override
	public String format(LogRecord record) 
	{
		String message = record.getMessage(); 
		// For a message of the form "abc" + tag + "xyz", indexTag points at the tag and message
		// becomes "xyz"; without the tag the message is used whole.
		int indexTag = record.getMessage().indexOf(config.toString());
		if (indexTag >= 0)
			message = message.substring(indexTag + config.toString().length());
		StringBuilder sb = new StringBuilder();
		String params1 = params.trim();
		if (isDisabled()) 
		{
			if ( params1.length() > 0 ) sb.append(params).append("");
			params1 = localHost; 
		}
		// When enabled, the result is only the trimmed static parameters, with no record data at
		// all.
		if (isEnabled()) return params1;
		if ( localHost != null )
		{ 
			sb.append(labels[6]).append("").append(encodeParam(localHost)).append(""); 
		}
		
		// Requires getParameters() to be non-null with a String at index 0; otherwise this throws
		// NullPointerException, ArrayIndexOutOfBoundsException or ClassCastException.
		sb
			.append(labels[0]).append("").append(encodeParam((String) record.getParameters()[0])).append("")
			.append(labels[2]).append("").append(encodeParam(message)).append("")
			.append(labels[1]).append("").append(encodeParam(String.format(labels[5], formatTime(record.getMillis())))); 
		return sb.toString(); 
	}
	private String formatTime(long millis)
	{
		// A new SimpleDateFormat per call avoids sharing one, as SimpleDateFormat instances are
		// not thread-safe.
		return new SimpleDateFormat(labels[7]).format(new Date(millis)); 
	}
	private String encodeParam(String value)
	{
		try
    	{
    		// labels[4] is passed as the charset name; an unsupported name or a null value throws,
    		// and the method falls through to return labels[3].
    		return URLEncoder.encode(value, labels[4]);
    	}
    	catch ( Exception ex )
    	{
    	}
    	return labels[3];
	}
	private final static String[] labels;

	// Decodes the obfuscated texts: two encoded strings made of length-prefixed parts,
	// the first decoded with key 7, the second with key 24
	static
	{
		// Eight slots, so the two strings together may yield at most eight parts, stored in
		// decoding order as labels[0] to labels[7].
		String[] decoded = new String[8];
		int count = 0;
		String str = "";
		int length = "".length();
		// Runs during class initialization, so enabled starts false and isDisabled is true until
		// setEnabled(true) is called.
		setEnabled(false);
		int partLength = 7;
		int offset = -1;
		int key = 7;
		boolean lastPart = false;
		while (true)
		{
			offset++;
			// The first part is 7 characters long; after each part, the character at the next
			// offset gives the length of the following part.
			char[] chars = str.substring(offset, offset + partLength).toCharArray();
			int j = 0;
			do
			{
				int k;
				switch (j % 7)
				{
					case 0: k = 34; break;
					case 1: k = 19; break;
					case 2: k = 22; break;
					case 3: k = 117; break;
					case 4: k = 127; break;
					case 5: k = 82; break;
					default: k = 15; break;
				}
				// Each character is XORed with key ^ k, where k cycles through seven fixed values
				// by position j % 7.
				chars[j] ^= (char) (key ^ k);
				j++;
			}
			while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) < length)
			{
				partLength = str.charAt(offset);
				continue;
			}
			// When the first string is used up, the loop restarts on the second string with key 24
			// and a first part of 2 characters; lastPart ends the loop after that string.
			if (lastPart)
				break;
			str = "";
			length = "".length();
			partLength = 2;
			offset = -1;
			key = 24;
			lastPart = true;
		}
		labels = decoded;
	}
    
    /**
     * Static, so one setting governs every UrlLogFormatter instance.
     */
    private static boolean enabled;
    
    public static void setEnabled(boolean enabled)
    {
    	UrlLogFormatter.enabled = enabled;
    }
    
    public static boolean isEnabled() 
    {
    	return UrlLogFormatter.enabled;
    }
    
    public static boolean isDisabled() 
    {
    	return !isEnabled();
    }
    
}
