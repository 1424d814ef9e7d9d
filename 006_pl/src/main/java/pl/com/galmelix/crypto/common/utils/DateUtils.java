package pl.com.galmelix.crypto.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {
	private static final String[] STRINGS;

	// decodes the string table used by this class
	static {
		String[] strings = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000f';
		int position = -1;
		int key = 44;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 111;
					break;
				case 1:
					mask = 43;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 101;
					break;
				case 5:
					mask = 100;
					break;
				default:
					mask = 74;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0003';
			position = -1;
			key = 9;
		}
		STRINGS = strings;
	}

	public static Date parseIsoDateTime(String isoDateTime)
			throws ParseException {
		String datepart = isoDateTime.substring(0, 10);
		String timepart = isoDateTime.substring(11, 19);
		SimpleDateFormat format = new SimpleDateFormat(STRINGS[3]);
		format.setTimeZone(TimeZone.getTimeZone(STRINGS[11]));
		return format.parse(datepart + timepart);
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat(STRINGS[9]).format(date);
	}

	public static String formatDateWithZone(Date date) {
		String result = "";
		SimpleDateFormat format = new SimpleDateFormat(STRINGS[2]);
		format.setTimeZone(TimeZone.getTimeZone(STRINGS[7]));
		result += format.format(date) + "";
		SimpleDateFormat format2 = new SimpleDateFormat(STRINGS[1]);
		format2.setTimeZone(TimeZone.getTimeZone(STRINGS[11]));
		result += format2.format(date) + "";
		return result;
	}

	public static String formatNow() {
		GregorianCalendar calendar = new GregorianCalendar();
		String result = "";
		SimpleDateFormat format = new SimpleDateFormat(STRINGS[4]);
		format.setTimeZone(TimeZone.getTimeZone(STRINGS[11]));
		result += format.format(calendar.getTime()) + "";
		SimpleDateFormat format2 = new SimpleDateFormat(STRINGS[5]);
		format2.setTimeZone(TimeZone.getTimeZone(STRINGS[11]));
		result += format2.format(calendar.getTime()) + "";
		return result;
	}

	public static String formatDateTime(Date date) {
		String result = "";
		SimpleDateFormat format = new SimpleDateFormat(STRINGS[4]);
		format.setTimeZone(TimeZone.getTimeZone(STRINGS[11]));
		result += format.format(date) + "";
		SimpleDateFormat format2 = new SimpleDateFormat(STRINGS[5]);
		format2.setTimeZone(TimeZone.getTimeZone(STRINGS[11]));
		result += format2.format(date) + "";
		return result;
	}

	public static String formatDateOnly(Date date) {
		return new SimpleDateFormat(STRINGS[8]).format(date);
	}

	public static Date parseDateTime(String dateTime)
			throws ParseException {
		String datepart = dateTime.substring(0, 10);
		String timepart = dateTime.substring(11, 19);
		SimpleDateFormat format = new SimpleDateFormat(
				STRINGS[6]);
		format.setTimeZone(TimeZone.getTimeZone(STRINGS[11]));
		return format.parse(datepart + timepart);
	}

	public static Date parseTimestamp(String timestamp)
			throws ParseException {
		String datepart = timestamp.substring(0, 10);
		String timepart = timestamp.substring(11, 19);
		SimpleDateFormat format = new SimpleDateFormat(STRINGS[3]);
		format.setTimeZone(TimeZone.getTimeZone(STRINGS[11]));
		return format.parse(datepart + timepart);
	}

	public static Date parseFlexibleDate(String date)
			throws ParseException {
		if (date.startsWith(""))
			date = date.substring(2);
		SimpleDateFormat format = new SimpleDateFormat(STRINGS[0]);
		format.setTimeZone(TimeZone.getTimeZone(STRINGS[10]));
		return format.parse(date);
	}
}
