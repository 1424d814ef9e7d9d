package pl.eldalio.sod.prezentacja.klient.gruby.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** Period change and copy rest on these period rules: MM-RRRR periods, quarters, dates RRRR-MM-DD. */
class PdFormatTest {

	@Test
	void okresyKwartalyIDaty() throws Exception {
		// Month 12 falls in quarter 4, and quarter 3 starts with month 07.
		assertEquals("4", PdFormat.dajKwartalZOkresuSprawozdawczego("12-2007"));
		assertEquals("07", PdFormat.dajPierwszyMiesiacZKwartalu("3"));
		// The quarter period 3-2008 becomes the period of its first month, 07-2008.
		assertEquals("07-2008", PdFormat.dajOkresZKwartalu("3-2008", "3-2008"));
		assertEquals(2008, PdFormat.dajRokZOkresu("07-2008"));
		Calendar c = PdFormat.dajDateOkresuSprawozdawczego("02-2009");
		// Calendar months count from 0, so February is 1.
		assertEquals(1, c.get(Calendar.MONTH));
		assertThrows(ParseException.class, () -> PdFormat.dajDateOkresuSprawozdawczego("13-2009"));
		// A day that does not exist and a dotted date both give null, not an exception.
		assertNull(PdFormat.sprawdzDate("2009-02-30"));
		assertNull(PdFormat.parseDate("10.01.2008"));
		// Amounts use a decimal comma, two places and no grouping: 1234.5 gives 1234,50.
		assertEquals("1234,50", PdFormat.formatujKwote(1234.5));
	}
}
