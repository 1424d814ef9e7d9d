package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GenInfdp4Test {

	@Test
	void fixedAmountRoundsHalfCentUp() {
		GenInfdp4 infdp4 = new GenInfdp4();
		infdp4.ustawPoz24("0");
		infdp4.ustawPoz25("0");
		infdp4.ustawPoz26("0");
		infdp4.ustawPoz27("0");
		infdp4.ustawPoz28("0");
		infdp4.ustawPoz29("0");
		infdp4.ustawPoz30("0");
		infdp4.ustawPoz31("0");
		infdp4.ustawPoz32("0");
		infdp4.ustawPoz33("1");
		infdp4.ustawPoz34("0");
		infdp4.ustawPoz35("0");
		infdp4.ustawPoz47("1386,50");
		// 1386.50 * 1.3 * 0.7 = 1261.715
		assertEquals("1261,72", infdp4.poz43Obl().jakoString());
	}
}
