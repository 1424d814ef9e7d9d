package pl.com.galmelix.crypto.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility methods for date formatting and parsing.
 */
public class DateUtils {

	// =========================================================================
	// Fields
	// =========================================================================

	private static final String[] parsePatterns;
	private static final String[] constants;

	static {
		// Decodes the packed constant table.
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u001b';
		int pos = -1;
		int key = 20;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 68;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 25;
					break;
				case 4:
					mask = 106;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 122;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0013';
			pos = -1;
			key = 79;
			lastPart = true;
		}
		constants = decoded;
		parsePatterns = new String[] { constants[7], constants[8], constants[9], constants[11], constants[4] };
	}

	// =========================================================================
	// Constructors
	// =========================================================================

	private DateUtils() {
	}

	// =========================================================================
	// Methods
	// =========================================================================

	/**
	 * Parses a string representing a date by trying a variety of different patterns.
	 *
	 * @param dateStr the date string to parse
	 * @return the parsed date
	 * @throws ParseException if the date string is null or cannot be parsed
	 */
	public static Date parseDate(String dateStr) throws ParseException {
		if (dateStr == null) {
			throw new ParseException(constants[0], 0);
		}
		for (String parsePattern : parsePatterns) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(parsePattern);
				return dateFormat.parse(dateStr);
			} catch (Exception ignored) {
			}
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat(constants[6]);
		return dateFormat.parse(dateStr);
	}

	/**
	 * Formats a date with the default output pattern.
	 *
	 * @param date the date to format
	 * @return the formatted date string
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(constants[10]);
		return dateFormat.format(date);
	}

	/**
	 * A safe version of {@link #formatDate(Date)} that returns null rather than throwing an error.
	 *
	 * @param date the date to format
	 * @return the formatted date string, or null if the date is null or formatting fails
	 */
	public static String formatDateSafely(Date date) {
		try {
			return date == null ? null : formatDate(date);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Formats the current date in a fixed time zone.
	 *
	 * @return the formatted current date
	 */
	public static String formatNow() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(constants[7]);
		dateFormat.setTimeZone(TimeZone.getTimeZone(constants[3]));
		return dateFormat.format(date);
	}

	/**
	 * Formats a date in a fixed time zone.
	 *
	 * @param date the date to format
	 * @return the formatted date
	 */
	public static String formatInTimeZone(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(constants[7]);
		dateFormat.setTimeZone(TimeZone.getTimeZone(constants[1]));
		return dateFormat.format(date);
	}

	/**
	 * Converts a date to a display string.
	 *
	 * @param date the date to display
	 * @return the date formatted for display
	 */
	public static String toDisplayString(Date date) {
		return formatDate(date);
	}

	/**
	 * Parses a date string in a fixed time zone, padding short input first.
	 *
	 * @param date the date to parse
	 * @return the parsed date
	 * @throws ParseException if an unrecoverable parsing error occurs
	 */
	public static Date parseWithTimeZone(String date) throws ParseException {
		if (date.startsWith("")) {
			date = date.substring(2);
		}

		if (!date.isEmpty() && date.length() < 15) {
			date += constants[12];
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat(constants[5]);
		dateFormat.setTimeZone(TimeZone.getTimeZone(constants[2]));
		return dateFormat.parse(date);
	}

	/**
	 * Returns the first of the parse patterns.
	 *
	 * @return the primary pattern
	 */
	public static String getPrimaryPattern() {
		return parsePatterns[0];
	}

	/**
	 * Returns the start of the day {@code jumpBackMonths} months before today.
	 *
	 * @param jumpBackMonths the number of months back to look
	 * @return the earlier date
	 */
	public static Date monthsAgo(int jumpBackMonths) {
		return Date.from(LocalDate.now().minusMonths(jumpBackMonths).atStartOfDay(ZoneId.systemDefault())
				.toInstant());
	}
}
