/*
 * Rewrites a delimited list of key=value pairs in both directions, keeping quoted text and
 * backslash-escaped delimiters intact. encode runs transform and then escapeControl; decode runs
 * transform and then unescapeControl. transform splits on unquoted commas, transformPlusSeparated
 * splits each piece on unquoted '+', and transformEquals normalizes the key and passes most values
 * to transformKey. Several helpers read the static strings table, which the static initializer
 * fills before any method can run.
 */
package pl.b.a.a.a.e;

import java.io.IOException;
import java.io.StringReader;

public class EscapeUtil {
	/**
	 * Holds six entries read by index 0 through 5 in the helpers below.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[6];
		int count = 0;
		// Two packed blocks of length-prefixed parts, each block with its own key
		String packed = "";
		int packedLength = packed.length();
		int partLength = 2;
		int position = -1;
		int key = 95;
		boolean lastBlock = false;
		// Each pass decodes one part of the current block, then reads the char at the new position
		// as the next part's length. When a block runs out, the second block is loaded with key
		// 109, and the loop stops after that block ends.
		while (true) {
			String part = packed.substring(++position, position + partLength);
			decoded[count++] = decodeString(part, key);
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = 2;
			position = -1;
			key = 109;
			lastBlock = true;
		}
		strings = decoded;
	}

	/**
	 * Each char is XORed with key ^ mask, where mask cycles through a 7-entry table by index; for
	 * example, index 8 uses mask 73, so with key 95 the char is XORed with 22.
	 */
	private static String decodeString(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 75;
				break;
			case 1:
				mask = 73;
				break;
			case 2:
				mask = 13;
				break;
			case 3:
				mask = 27;
				break;
			case 4:
				mask = 16;
				break;
			case 5:
				mask = 74;
				break;
			default:
				mask = 13;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Control-char escaping runs after the pair rewrite, so escape sequences added by transform
	 * are also seen by unescapeSpaces.
	 */
	public static String encode(String target) {
		return escapeControl( transform(target, true) );
	}
	
	/**
	 * Reverses the step order of encode's final stage: the pair rewrite comes first, then hex
	 * escapes and markers are resolved.
	 */
	public static String decode(String target) {
		return unescapeControl( transform(target, false) );
	}
	
	public static String encodeRaw(String target) {
		return transform(target, true);
	}
	
	/**
	 * Null or empty input gives an empty result; an IOException from any helper returns the
	 * original input unchanged.
	 */
	public static String transform(String target, boolean encode) {
		if (target == null || target.equals(""))
			return "";
		
		String escaped = escapeSimple(target);
		try {
			StringBuilder result = new StringBuilder();
			boolean previousDelimiterIsSeparator = false;
			int lastInserted = 0;
			int countQuotes = 0;
			// A comma splits only when it is not at index 0, not preceded by a backslash, and the
			// quotes counted since the last split are even. For a="x,y",b the first comma sees 1
			// quote and is kept; the second sees 2 and splits.
			for (int from = 0, i; (i = escaped.indexOf(',', from)) >= 0; from = i + 1) {
				countQuotes += countQuotes(escaped, from, i);

				previousDelimiterIsSeparator = false;
				if (i > 0) {
					char previous = escaped.charAt(i - 1);
					if (previous != '\\') {
						previousDelimiterIsSeparator = countQuotes % 2 == 0;

						if (previousDelimiterIsSeparator) {
							// Inner segments use plain trim, but the final segment uses
							// trimPreservingSpace, so only the last one can keep a trailing space.
							result.append( transformPlusSeparated( escaped.substring(lastInserted, i).trim(), encode ) ).append("");
							lastInserted = i + 1;
							countQuotes = 0;
						}
					}
				}
			}

			result.append( transformPlusSeparated( trimPreservingSpace( escaped.substring( lastInserted ) ), encode ) );

			return result.toString();
		} catch (IOException e) {
			return target;
		}
	}
	
	/**
	 * Applies the same quote- and backslash-aware split as transform, but on '+', sending each
	 * piece through transformEquals.
	 */
	static String transformPlusSeparated(String target, boolean encode) throws IOException {
		StringBuilder result = new StringBuilder();
		boolean previousDelimiterIsSeparator = false;
		int lastInserted = 0;
		int countQuotes = 0;
		for (int from = 0, i; (i = target.indexOf('+', from)) >= 0; from = i + 1) {
			countQuotes += countQuotes(target, from, i);

			previousDelimiterIsSeparator = false;
			if (i > 0) {
				char previous = target.charAt(i - 1);
				if (previous != '\\') {
					previousDelimiterIsSeparator = countQuotes % 2 == 0;

					if (previousDelimiterIsSeparator) {
						result.append( transformEquals( trimPreservingSpace( target.substring(lastInserted, i) ), encode ) ).append("");
						lastInserted = i + 1;
						countQuotes = 0;
					}
				}
			}
		}

		result.append( transformEquals( trimPreservingSpace( target.substring( lastInserted ) ), encode ) );

		return result.toString();
	}

	static String transformEquals(String target, boolean encode) throws IOException {
		// Only the first '=' divides key from value; later '=' characters stay in the value.
		int equalsIndex = target.indexOf('=');

		// no key/value pair, or an escaped '=': leave untouched
		if (equalsIndex == -1 || (equalsIndex > 0 && target.charAt(equalsIndex - 1) == '\\')) {
			return target;
		}
		
		String key = normalizeKey(target.substring(0, equalsIndex));
		
		// Keys starting with a digit keep their value as written; all other values go through
		// transformKey.
		String value = (key.charAt(0) >= '0' && key.charAt(0) <= '9')
					? target.substring(equalsIndex + 1)
					: transformKey( target.substring(equalsIndex + 1), encode );
		
		return key + "" + value;
	}
	
	static String normalizeKey(String target) {

		// When the upper-cased key starts with strings[1], its first three chars are dropped.
		String key = target.toUpperCase().trim();
		if (key.startsWith(strings[1])) {
			key = key.substring(3);
		}

		return key;
	}
	
	static String transformKey(String target, boolean encode) throws IOException {
		String key = trimPreservingSpace(target);
		boolean quotedSurrounded = key.startsWith("");
		// When this holds, the first and last chars are removed and each of , = + < > # ; inside
		// gets a backslash, so an inner a,b becomes a\,b.
		if (quotedSurrounded) {
			StringBuilder transform = new StringBuilder();
			StringReader reader = new StringReader(key.substring(1, key.length() - 1));
			
			int read = 0;
			
			while ((read = reader.read()) > -1) {
				char current = (char)read;
				switch (current) {
				case ',':
				case '=':
				case '+':
				case '<':
				case '>':
				case '#':
				case ';':
					transform.append('\\');
					break;
				default:
					break;
				}
				transform.append(current);
			}
			
			key = trimPreservingSpace(transform.toString());
		}
		
		// Encoding may prefix a backslash, while decoding drops the first char when the value
		// starts with strings[3].
		if (encode) {
			if (key.startsWith("")) {
				key = '\\' + key;
			}
		} else if (key.startsWith(strings[3])) {
			key = key.substring(1);
		}
		
		return key;
	}

	/**
	 * Any exception makes the input come back unchanged.
	 */
	static String escapeControl(String target) {
		try {
			return unescapeSpaces( escapeControlChars( target ) );
		} catch (Exception e) {
			return target;
		}
	}
	
	static String unescapeControl(String target) {
		try {
			return replaceMarker( removeEscapeDelimiters( target ) );
		} catch (Exception e) {
			return target;
		}
	}
	
	/**
	 * Each backslash is kept and the next two chars are read. If both are hex digits they become
	 * one char, so \41 becomes a backslash then 'A'. Byte.parseByte rejects pairs above 7f, such
	 * as \ff, and unescapeControl then returns the whole input unchanged.
	 */
	static String removeEscapeDelimiters(String target) throws IOException {
		StringBuilder result = new StringBuilder();
		
		StringReader reader = new StringReader(target);
		int read = 0;
		while ((read = reader.read()) > -1) {
			char current = (char)read;
			boolean hasEscapeDelimiter = (current == '\\');
			if (hasEscapeDelimiter) {				
				result.append(current);
				
				char next = (char)reader.read();
				char nextNext = (char)reader.read();
				
				boolean nextIsDigit = next >= '0' && next <= '9'
								||	(next >= 'A') && (next <= 'F')
								||	(next >= 'a') && (next <= 'f');
				boolean nextNextIsDigit = (nextNext >= '0') && (nextNext <= '9')
								||	(nextNext >= 'A') && (nextNext <= 'F')
								||	(nextNext >= 'a') && (nextNext <= 'f');
				if (nextIsDigit && nextNextIsDigit) {
					int ii = Byte.parseByte( String.valueOf(next) + nextNext, 16 );
					result.append((char)ii);
					continue;
				} else {
					result.append(next).append(nextNext);
					continue;
				}
			}
			
			result.append(current);
		}
		
		return result.toString();
	}
	
	/**
	 * Chars below 0x20 become a backslash plus unpadded hex, so tab (9) becomes \9 and 0x1f
	 * becomes \1f.
	 */
	static String escapeControlChars(String target) throws IOException {
		StringBuilder result = new StringBuilder();
		StringReader reader = new StringReader(target);
		int read = 0;
		boolean found = false;
		while ((read = reader.read()) > -1) {
			found = (read < 0x20);
        	if (found) {
        		result.append('\\').append( Integer.toHexString(read) );
        		continue;
        	}
			result.append( (char)read );
        }
		return result.toString();
	}
	
	/**
	 * A backslash followed by a space becomes a backslash plus strings[0]; every other escape pair
	 * is copied with its next char.
	 */
	static String unescapeSpaces(String target) throws IOException {
		StringBuilder result = new StringBuilder();
		StringReader reader = new StringReader(target);
		int read = 0;
		while ((read = reader.read()) > -1) {
			char current = (char)read;
			if (current == '\\') {
				char next =  (char)reader.read();
				if (next == ' ') {
					result.append('\\').append(strings[0]);
				} else {
					result.append('\\').append(next);
				}
				continue;
			}
			result.append(current);
		}
		return result.toString();
	}

	static String replaceMarker(String target) {
		StringBuilder result = new StringBuilder();
		int initIndex = 0;
		// Each match of strings[2] ends the current piece. The piece is trimmed and followed by
		// strings[5], and scanning resumes 3 chars past the match start.
		for (int i = 0; (i = target.indexOf(strings[2], initIndex)) >= 0; initIndex = (i + 3)) {
			result.append( trimPreservingSpace( target.substring(initIndex, i) ) ).append( strings[5] );
		}

		return result.append(target.substring(initIndex)).toString();
	}
	
	static String escapeSimple(String target) {
		return escapeDelimited(target, "", "");
	}
	
	/**
	 * Uses the same quote-aware split as transform, joining trimmed pieces with replace.
	 */
	static String escapeDelimited(String target, String delemiter, String replace) {
		StringBuilder result = new StringBuilder();
		boolean previousDelimiterIsSeparator = false;
		int lastInserted = 0;
		int countQuotes = 0;
		for (int from = 0, i; (i = target.indexOf(delemiter, from)) >= 0; from = i + 1) {
			countQuotes += countQuotes(target, from, i);

			previousDelimiterIsSeparator = false;
			if (i > 0) {
				char previous = target.charAt(i - 1);
				if (previous != '\\') {
					previousDelimiterIsSeparator = countQuotes % 2 == 0;

					if (previousDelimiterIsSeparator) {
						result.append( trimPreservingSpace( target.substring(lastInserted, i) ) ).append( replace );
						lastInserted = i + 1;
						countQuotes = 0;
					}
				}
			}
		}

		return result.append( trimPreservingSpace( target.substring( lastInserted ) ) ).toString();
	}
	
	/**
	 * Counts double quotes in the half-open range start to end, which the split loops add up
	 * between separators.
	 */
	private static int countQuotes(String target, int start, int end) {
		int count = 0;
		for (int i = start; i < end; i++) {
			if (target.charAt(i) == '\"')
				count++;
		}
		return count;
	}
	
	static String trimPreservingSpace(String target) {
		String trimmed = target.trim();
		// The trimmed text's end in the original is found through indexOf, so the check looks at
		// the char right after the first occurrence of the trimmed text.
		int trimmedLength = target.indexOf(trimmed) + trimmed.length();
		// Adds back one trailing space only when the original has a space right there, the first
		// endsWith check holds and the text does not end with strings[4].
		return target.length() > trimmedLength
				&& trimmed.endsWith("")
				&& !trimmed.endsWith(strings[4])
				&& target.charAt(trimmedLength) == ' ' ? trimmed
				+ " " : trimmed;
	}
}
