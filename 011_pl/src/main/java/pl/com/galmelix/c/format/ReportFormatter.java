/*
 * Formats java.util.logging output as text assembled from a static string table, with head and
 * tail pieces around the records. The head inserts the application name given at construction in
 * two places, and each record adds its level, a timestamp and a one-based sequence number. The
 * table is filled once in the static initializer, and format and getHead read XmlNodeBase's static
 * registry or strings and may replace them, so calls share that state.
 */
package pl.com.galmelix.c.format;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Custom log record formatter.
 */
public class ReportFormatter extends Formatter {
	
	private String appName;
	
	public ReportFormatter(String appName) {
		this.appName = appName;
	}

	@Override
	public String format(LogRecord record) {

		XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
		StringBuilder sb = new StringBuilder(512);
		sb.append(texts[0x24]);
		sb.append(String.format(texts[0x16], record.getLevel().toString()));
		sb.append(record.getLevel());
		sb.append(texts[0xe]);
		sb.append(texts[0x13]);
		sb.append(formatDate(record.getMillis()));
		sb.append(texts[0x14]);
		sb.append(texts[0x8]);
		sb.append(texts[0x12]);
		sb.append(texts[0x2]);
		// Record sequence numbers start at zero, so record 0 is printed as 1.
		sb.append(record.getSequenceNumber() + 1);
		sb.append(texts[0x27]);
		sb.append(texts[0x20]);
		sb.append(texts[0x23]);
				
		// Only when the registry read at the start was null: an attached throwable is printed into
		// a StringWriter, so the text gets the same lines printStackTrace would write.
		if (nodes == null) {
			if(record.getThrown() != null) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				record.getThrown().printStackTrace(pw);
				sb.append(sw.toString());
			}
			sb.append(texts[0x2c]);
			
			sb.append(texts[0x8]);
			sb.append(texts[0x6]);
		}
				
		String result = sb.toString();
		// The result is already built, so replacing the registry here only affects later format
		// and getHead calls.
		if (XmlNodeBase.getStrings() == null) {
			XmlNodeBase.setRegistry(new XmlNodeBase[5]);
		}
		return result;

	}

	@Override
	public String getHead(Handler h) {

		StringBuilder sb = new StringBuilder(512);		
		sb.append(texts[0xa]);
		sb.append(texts[0x22]);
		sb.append(appName);
		sb.append(texts[0x2b]);
		sb.append(texts[0x1]);
		sb.append(texts[0x19]);
		sb.append(texts[0xc]);
		sb.append(texts[0x0]);
		sb.append(texts[0x1b]);
		sb.append(texts[0x5]);
		sb.append(texts[0x21]);
		sb.append(texts[0x11]);
		sb.append(texts[0xb]);
		sb.append(texts[0x1f]);
		sb.append(texts[0x7]);
		// Read mid-build but checked only after the text is complete.
		XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
		sb.append(texts[0x28]);
		sb.append(texts[0x18]);
		sb.append(texts[0xd]);
		sb.append(texts[0x15]);
		sb.append(texts[0x1e]);
		sb.append(texts[0x2a]);
		sb.append(texts[0x10]);
		sb.append(texts[0x25]);
		sb.append(texts[0x26]);
		sb.append(texts[0x17]);
		sb.append(texts[0x9]);
		sb.append(texts[0x1c]);
		sb.append(appName);
		sb.append(texts[0xf]);
		sb.append(texts[0x1a]);
		sb.append(texts[0x2d]);
		
		String result = sb.toString();
		if (nodes != null) {
			XmlNodeBase.setStrings(new String[3]);
		}
		return result;
				
	}

	@Override
	public String getTail(Handler h) {
		
		return texts[0x3];
				
	}
	
	private String formatDate(long millis) {
		
		// A new SimpleDateFormat per call avoids sharing that class, which is not thread-safe; it
		// uses the default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat(texts[0x1d]);
        return formatter.format(new Date(millis));
		
	}
	
	private static final String[] texts;
	
	private static String[] blankPair = {"", ""};
	/**
	 * Set at the end of the static initializer, so it depends on texts being assigned first.
	 */
	private static String[] labelPair;
	
	// Decodes the text table: the source holds length-prefixed segments, each XOR-masked with a key.
	static {
		String[] decoded = new String[46];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int segmentLength = 25;
		// Position always points at a segment's length char; the position++ before each substring
		// steps past it.
		int position = -1;
		outer:
		while (true) {
			int key = 124;
			position++;
			String segment = source.substring(position, position + segmentLength);
			int stage = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				int index = 0;
				do {
					chars[index] ^= mask(index, key);
					index++;
				} while (index < chars.length);
				// Interning makes equal table texts share one instance.
				String text = new String(chars).intern();
				if (stage == 0) {
					decoded[count++] = text;
					position += segmentLength;
					if (position >= sourceLength) {
						break outer;
					}
					segmentLength = source.charAt(position);
				} else {
					decoded[count++] = text;
					position += segmentLength;
					if (position < sourceLength) {
						segmentLength = source.charAt(position);
						continue outer;
					}
					// When the first source runs out, decoding switches sources; segmentLength 6
					// and position -1 make the next position++ start at 0 with a 6-char first
					// segment decoded under key 82.
					source = "";
					sourceLength = source.length();
					segmentLength = 6;
					position = -1;
				}
				key = 82;
				position++;
				segment = source.substring(position, position + segmentLength);
				stage = 0;
			}
		}
		texts = decoded;
		labelPair = (new String[] {
			texts[0x29],	texts[0x4]
		});
	}
	
	/**
	 * Returns key XORed with a value that repeats every 7 indexes, so indexes 1 and 8 share a
	 * mask: with key 124, both give 124 ^ 88 = 36.
	 */
	private static char mask(int index, int key) {
		
		int temp = index % 7;
		if(temp == 0)
			temp = 103;
		else if(temp == 1)
			temp = 88;
		else if(temp == 2)
			temp = 64;
		else if(temp == 3)
			temp = 8;
		else if(temp == 4)
			temp = 66;
		else if(temp == 5)
			temp = 126;
		else
			temp = 3;
		return (char)(key ^ temp);
		
	}

}
