package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** String helpers. */
public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** Both null, or equal (ignoring case when caseSensitive is false). */
	public static boolean equals(String a, String b, boolean caseSensitive) {
		if (a == null || b == null)
			return a == b;
		return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
	}

	/** Every occurrence of what replaced by with; text as it is when what is empty. */
	public static String replace(String text, String what, String with) {
		if (text == null || isEmpty(what))
			return text;
		return text.replace(what, with == null ? "" : with);
	}

	/** text padded on the right with pad up to length characters. */
	public static String fillRight(String text, int length, char pad) {
		StringBuilder sb = new StringBuilder(text == null ? "" : text);
		while (sb.length() < length)
			sb.append(pad);
		return sb.toString();
	}

	/** text padded on the left with pad up to length characters. */
	public static String fillLeft(String text, int length, char pad) {
		StringBuilder sb = new StringBuilder();
		for (int i = text == null ? 0 : text.length(); i < length; i++)
			sb.append(pad);
		return sb.append(text == null ? "" : text).toString();
	}

	/** The tokens of text split at any of the delimiter characters. */
	public static List<String> toTokenList(String text, String delimiters) {
		List<String> tokens = new ArrayList<String>();
		if (text == null)
			return tokens;
		if (isEmpty(delimiters)) {
			tokens.add(text);
			return tokens;
		}
		StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
		while (tokenizer.hasMoreTokens())
			tokens.add(tokenizer.nextToken());
		return tokens;
	}

	public static String[] toTokenArray(String text, String delimiters) {
		return toTokenList(text, delimiters).toArray(new String[0]);
	}

	/** Index of value in values, or -1. */
	public static int search(String[] values, String value) {
		if (values != null)
			for (int i = 0; i < values.length; i++)
				if (values[i] == null ? value == null : values[i].equals(value))
					return i;
		return -1;
	}

	/** UTF-8 text of data. */
	public static String toString(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	/** The items joined by separator. */
	public static String toString(List<String> items, String separator) {
		return items == null ? null : String.join(separator, items);
	}

	public static byte[] toByteArray(String text, String charsetName) throws UnsupportedEncodingException {
		return text == null ? null : text.getBytes(charsetName);
	}

	/** text gzipped (UTF-8); null stays null. */
	public static byte[] compress(String text) {
		if (text == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(text.getBytes(StandardCharsets.UTF_8));
			gzip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text that compress gave data; null stays null. */
	public static String decompress(byte[] data) {
		if (data == null)
			return null;
		try {
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = gzip.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
