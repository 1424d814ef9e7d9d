/*
 * Static helpers compute amounts for numbered form positions from string inputs, wrapping each
 * value in PdBd for arithmetic and returning the result through jakoString. poz51AsStr and
 * obliczLimitKosztowPlacy produce the position 51 and position 42 values that
 * obliczKwoteRefundacji takes as kwUstalona and limitKosztowPlacy. The class keeps no state
 * between calls.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

public class PomocnikAlgorytmow9 {

	/**
	 * Kwota refundacji to wartość mniejsza z kwot: poz. 51, poz. 42 oraz poz.
	 * 52 pomniejszonej o poz. 53.
	 */
	public static String obliczKwoteRefundacji(String kwUstalona,
			String kosztyPlacy, String pomniejszenia, String limitKosztowPlacy) {
		PdBd poz51 = new PdBd(kwUstalona);
		PdBd poz52 = new PdBd(kosztyPlacy);
		PdBd poz53 = new PdBd(pomniejszenia);
		PdBd poz42 = new PdBd(limitKosztowPlacy);

		// The minimum is taken over jakoDouble values and then wrapped again. For example, poz51
		// 3000, poz42 2500, poz52 2800 and poz53 500 give min(3000, 2500, 2300) = 2300.
		PdBd poz55 = new PdBd(Math.min(poz51.jakoDouble(),
				Math.min(poz42.jakoDouble(),
						new PdBd(poz52.subtract(poz53)).jakoDouble())));

		// A negative minimum is raised to zero, so the returned refund is never below 0.00. For
		// example, poz52 400 minus poz53 500 gives -100, which becomes 0.
		if (poz55.jakoDouble() < 0.00) {
			poz55 = new PdBd(0.00);
		}

		return poz55.jakoString();
	}

	/**
	 * Poz. 51
	 */
	public static String poz51AsStr(String poz21Str, String poz22Str,
			String poz23Str, String poz24Str, String poz25Str, String poz26Str,
			String poz28Str, String poz29Str, String poz31Str, String poz32Str,
			String poz33Str, String poz34Str, String poz35Str, String poz36Str,
			String poz37Str, String poz38Str, String poz40Str, String poz41Str,
			String poz43Str, String poz44Str) {

		PdBd poz21 = new PdBd(poz21Str);
		PdBd poz22 = new PdBd(poz22Str);
		PdBd poz23 = new PdBd(poz23Str);
		PdBd poz24 = new PdBd(poz24Str);
		PdBd poz25 = new PdBd(poz25Str);
		PdBd poz26 = new PdBd(poz26Str);
		PdBd poz28 = new PdBd(poz28Str);
		PdBd poz29 = new PdBd(poz29Str);
		PdBd poz31 = new PdBd(poz31Str);
		PdBd poz32 = new PdBd(poz32Str);
		PdBd poz33 = new PdBd(poz33Str);
		PdBd poz34 = new PdBd(poz34Str);
		PdBd poz35 = new PdBd(poz35Str);
		PdBd poz36 = new PdBd(poz36Str);
		PdBd poz37 = new PdBd(poz37Str);
		PdBd poz38 = new PdBd(poz38Str);
		PdBd poz40 = new PdBd(poz40Str);
		PdBd poz41 = new PdBd(poz41Str);
		PdBd poz43 = new PdBd(poz43Str);
		PdBd poz44 = new PdBd(poz44Str);

		// kwoty wg stopnia niepełnosprawności, ze schorzeniami szczególnymi i bez nich
		PdBd znacznySzczegolneSchorzeniaKwota = new PdBd("3150");
		PdBd umiarkowanySzczegolneSchorzeniaKwota = new PdBd("2100");
		PdBd lekkiSzczegolneSchorzeniaKwota = new PdBd("1050");
		PdBd znacznyBezSzczegolnychKwota = new PdBd("1950");
		PdBd umiarkowanyBezSzczegolnychKwota = new PdBd("1200");
		PdBd lekkiBezSzczegolnychKwota = new PdBd("450");

		// Each component multiplies one fixed amount by a sum of two positions. Components 1 and 4
		// add their positions in full, while the other four first subtract positions 28–32 and
		// 40–44. For example, poz21 1 and poz33 1 give 3150 × 2 = 6300.
		PdBd skladnik1 = new PdBd(znacznySzczegolneSchorzeniaKwota.multiply(poz21.add(poz33)));
		PdBd skladnik2 = new PdBd(umiarkowanySzczegolneSchorzeniaKwota.multiply(
				poz22.subtract(poz28).add(poz34.subtract(poz40))));
		PdBd skladnik3 = new PdBd(lekkiSzczegolneSchorzeniaKwota.multiply(
				poz23.subtract(poz29).add(poz35.subtract(poz41))));
		PdBd skladnik4 = new PdBd(znacznyBezSzczegolnychKwota.multiply(poz24.add(poz36)));
		PdBd skladnik5 = new PdBd(umiarkowanyBezSzczegolnychKwota.multiply(
				poz25.subtract(poz31).add(poz37.subtract(poz43))));
		PdBd skladnik6 = new PdBd(lekkiBezSzczegolnychKwota.multiply(
				poz26.subtract(poz32).add(poz38.subtract(poz44))));

		// The six components are summed with no lower bound here; clamping to zero happens only in
		// obliczKwoteRefundacji.
		PdBd poz51 = skladnik1.add(skladnik2).add(skladnik3).add(skladnik4).add(skladnik5).add(skladnik6);

		return poz51.jakoString();
	}

	/**
	 * Poz. 42 – iloczyn kwoty z poz. 40 oraz współczynnika właściwego dla
	 * zatrudnionego pracownika niepełnosprawnego.
	 */
	public static String obliczLimitKosztowPlacy(String kosztyPlacyWP, String wspolczynnik) {
		PdBd poz40 = new PdBd(kosztyPlacyWP);
		PdBd wsp = new PdBd(wspolczynnik);
		// The coefficient multiplies the position 40 amount directly, so 4000 and 0.75 give 3000.
		PdBd limit = new PdBd(poz40.multiply(wsp));

		return limit.jakoString();
	}
}
