package pl.eldalio.sod.prezentacja.klient.gruby.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Daty, okresy sprawozdawcze i kwoty w formatach dokumentow: data "RRRR-MM-DD", okres
 * sprawozdawczy "MM-RRRR", kwartal "1".."4" (wpisywany jako "k-RRRR"), kwota "1234,56".
 */
public class PdFormat {

	private static final String FORMAT_DATY = "yyyy-MM-dd";
	private static final String FORMAT_OKRESU = "MM-yyyy";

	/** Dzisiejsza data bez godziny. */
	public static Date dajDateBezCzasu() {
		Calendar c = new GregorianCalendar();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Pierwszy dzien okresu "MM-RRRR". */
	public static Calendar dajDateOkresuSprawozdawczego(String okres) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_OKRESU);
		// Strict parsing rejects a month such as 13 instead of rolling it into the next year.
		sdf.setLenient(false);
		Calendar c = new GregorianCalendar();
		// The pattern has no day or time, so the result is day 1 at midnight.
		c.setTime(sdf.parse(okres));
		return c;
	}

	/** Okres "MM-RRRR" zawierajacy date. */
	public static String dajStringOkresuSprawozdawczego(Date data) {
		return new SimpleDateFormat(FORMAT_OKRESU).format(data);
	}

	/** Kwartal "1".."4" okresu "MM-RRRR". */
	public static String dajKwartalZOkresuSprawozdawczego(String okres) {
		int miesiac = Integer.parseInt(okres.split("-")[0]);
		// Months 1-3 give 1, 4-6 give 2 and so on; e.g. "11-2009" gives (11-1)/3+1 = 4.
		return String.valueOf((miesiac - 1) / 3 + 1);
	}

	/** Pierwszy miesiac kwartalu ("1" daje "01", "4" daje "10"). */
	public static String dajPierwszyMiesiacZKwartalu(String kwartal) {
		// Accepts "k" or "k-RRRR": only the part before the first hyphen is used.
		int kw = Integer.parseInt(kwartal.split("-")[0]);
		return String.format("%02d", (kw - 1) * 3 + 1);
	}

	/** Okres "MM-RRRR" pierwszego miesiaca kwartalu; rok to ostatni czlon drugiego argumentu ("k-RRRR" albo "RRRR"). */
	public static String dajOkresZKwartalu(String kwartal, String rok) {
		String[] czlony = rok.split("-");
		// E.g. kwartal "3" with rok "3-2009" gives "07-2009".
		return dajPierwszyMiesiacZKwartalu(kwartal) + "-" + czlony[czlony.length - 1];
	}

	/** Rok okresu "MM-RRRR". */
	public static int dajRokZOkresu(String okres) {
		String[] czlony = okres.split("-");
		return Integer.parseInt(czlony[czlony.length - 1]);
	}

	public static String formatujDate(Date data) {
		return new SimpleDateFormat(FORMAT_DATY).format(data);
	}

	/** Data "RRRR-MM-DD" albo null, gdy tekst nie jest taka data. */
	public static Date parseDate(String tekst) {
		if (tekst == null) {
			return null;
		}
		try {
			// Lenient parse: "2009-02-30" comes back as 2 March, and text after a valid date is
			// ignored.
			return new SimpleDateFormat(FORMAT_DATY).parse(tekst);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Jak parseDate, ale tylko dla istniejacego dnia kalendarza (np. nie 2009-02-30). */
	public static Date sprawdzDate(String tekst) {
		if (tekst == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATY);
		sdf.setLenient(false);
		try {
			// Text after a valid date is still accepted here.
			return sdf.parse(tekst);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Kwota z dwoma miejscami po przecinku, np. "1234,56". */
	public static String formatujKwote(Double kwota) {
		// Polish symbols give a comma separator and no grouping; e.g. 1234.5 gives "1234,50". A
		// null kwota makes format throw.
		return new DecimalFormat("0.00", new DecimalFormatSymbols(new Locale("pl", "PL"))).format(kwota);
	}
}
