package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PdBdTest {

	@Test
	void amountsTypedWithCommaAddUpAndPrintWithTwoPlaces() {
		PdBd sum = new PdBd(",5").add(new PdBd("7,")).add(new PdBd(""));
		assertEquals(7.5, sum.jakoDouble());
		assertEquals("7,50", sum.jakoString());
	}

	@Test
	void amountOfTenMillionPrintsWithoutExponent() {
		assertEquals("12345678,90", new PdBd("12345678,9").jakoString());
	}
}
