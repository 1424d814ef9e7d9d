package pl.com.galmelix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Dates as text and back. */
public final class DateTimeHelper {

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	private DateTimeHelper() {
	}

	public static String toString(Date date, String pattern) {
		// A new format is made on each call because SimpleDateFormat is not thread-safe. A null
		// date gives null text.
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static Date toDate(String text, String pattern) throws ParseException {
		// Parses from the start of the text and may leave a tail unread. Text that cannot be
		// parsed from its start throws ParseException.
		return new SimpleDateFormat(pattern).parse(text);
	}

	/** The date of the day given by year, month (1-12) and day of month, at midnight. */
	public static Date toDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time of day, so the result is midnight in the default time
		// zone.
		calendar.clear();
		// Calendar months count from 0, so month 3 (March) is set as 2. The calendar is lenient,
		// so day 32 of January becomes 1 February.
		calendar.set(year, month - 1, day);
		return calendar.getTime();
	}

	public static String getCurrentDateTime() {
		return getCurrentDateTime(DATE_TIME_FORMAT);
	}

	public static String getCurrentDateTime(String pattern) {
		return toString(new Date(), pattern);
	}

	public static String getCurrentDate() {
		return getCurrentDateTime(DATE_FORMAT);
	}

	/** Whether date lies within [from, to]; a missing bound is open. */
	public static boolean isInRange(Date date, Date from, Date to) {
		// Both bounds are inclusive. A null date is read only when a bound is given.
		return (from == null || !date.before(from)) && (to == null || !date.after(to));
	}
}
