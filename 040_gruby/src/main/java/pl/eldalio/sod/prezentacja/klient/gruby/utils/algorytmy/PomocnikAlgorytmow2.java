/*
 * Computes four money amounts for an application from salary figures and twelve employee
 * headcounts, split into four groups by three disability degrees. The no-argument oblicz() runs
 * pobierzWartosci to read inputs from the first page's field controls and to remember the four
 * output controls, then writes each computed amount into its control. The oblicz(double...)
 * overload takes the inputs directly and returns the amounts as comma-decimal strings. Inputs and
 * results are shared static fields, so the steps must run in order: fixed amount, amount after
 * reductions, due subsidy, then ZFRON amount.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.math.BigDecimal;
import java.util.Hashtable;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

//! Obsluguje algorytm obliczania elementow finansowych wniosku
public class PomocnikAlgorytmow2 {
	//! Wynagrodzenie osiagane
	private static BigDecimal wynOsiagane = new BigDecimal(0.0);
	//! Wynagrodzenie wyplacone
	private static BigDecimal wynWyplacone = new BigDecimal(0.0);
	//! Minimalne wynagrodzenie
	private static BigDecimal wynMinimalne = new BigDecimal(0.0);
	//! Pomniejszenia
	private static BigDecimal pomniejszenia = new BigDecimal(0.0);

	// Liczby pracownikow wg grupy (chron/norm, z S lub bez) i stopnia niepelnosprawnosci
	private static BigDecimal chronZnaczny = new BigDecimal(0.0);
	private static BigDecimal chronUmiarkowany = new BigDecimal(0.0);
	private static BigDecimal chronLekki = new BigDecimal(0.0);
	private static BigDecimal chronSZnaczny = new BigDecimal(0.0);
	private static BigDecimal chronSUmiarkowany = new BigDecimal(0.0);
	private static BigDecimal chronSLekki = new BigDecimal(0.0);
	private static BigDecimal normZnaczny = new BigDecimal(0.0);
	private static BigDecimal normUmiarkowany = new BigDecimal(0.0);
	private static BigDecimal normLekki = new BigDecimal(0.0);
	private static BigDecimal normSZnaczny = new BigDecimal(0.0);
	private static BigDecimal normSUmiarkowany = new BigDecimal(0.0);
	private static BigDecimal normSLekki = new BigDecimal(0.0);

	//! Kwota ustalona
	/*!
	Minimalne wynagrodzenie pomnozone przez wazona sume liczby pracownikow
	(wspolczynniki 1.3 / 1.1 / 0.5 dla stopni znaczny / umiarkowany / lekki
	oraz 1.75 / 0.9 / 1.0 / 0.7 dla grup chron / chronS / norm / normS).
	*/
	private static BigDecimal kwotaUstalona = new BigDecimal(0.0);

	/**
	 * Output control for the fixed amount, remembered by pobierzWartosci when a control with the
	 * matching XPath exists; kwotaUstalona() needs it set before it runs.
	 */
	private static IWartoscPola poleKwotaUstalona = null;

	//! Kwota po pomniejszeniach
	private static BigDecimal kwPomniejszenia = new BigDecimal(0.0);

	/**
	 * Output control for the amount after reductions, found the same way by pobierzWartosci.
	 */
	private static IWartoscPola poleKwPomniejszenia = null;

	//! Kwota dofinansowania nalezna
	private static BigDecimal kwDofNalezna = new BigDecimal(0.0);
	
	/**
	 * Output control for the due subsidy, found the same way by pobierzWartosci.
	 */
	private static IWartoscPola poleKwDofNalezna = null;

	//! Kwota dofinansowania z ZFRON
	private static BigDecimal kwDofZfron = new BigDecimal(0.0);

	/**
	 * Output control for the ZFRON amount, found the same way by pobierzWartosci.
	 */
	private static IWartoscPola poleKwDofZfron = null;
	
	/**
	 * Decimal places kept by the two divisions; both quotients are then rounded to two places.
	 */
	private final static int DIVIDE_SCALE = 10;

	/**
	 * Order matters: pobierzWartosci resets the inputs and finds the output controls, and each
	 * later step reads the result stored by an earlier one.
	 */
	public static void oblicz() {
		pobierzWartosci();
		kwotaUstalona();
		kwotaPoPomniejszeniach();
		kwotaDofinansowania();
		kwotaDOZfron();

	}

	/**
	 * Oblicza kwoty dla podanych wartosci i zwraca je jako napisy z przecinkiem dziesietnym.
	 */
	public static Hashtable oblicz(
		double wO,
		double wP,
		double wM,
		double p,
		double cZ,
		double cU,
		double cL,
		double cSZ,
		double cSU,
		double cSL,
		double nZ,
		double nU,
		double nL,
		double nSZ,
		double nSU,
		double nSL) {
		// Going through Double.toString gives the short decimal form, so 0.1 becomes exactly 0.1
		// rather than the long binary expansion that new BigDecimal(0.1) would hold.
		wynOsiagane = new BigDecimal(Double.toString(wO));
		wynWyplacone = new BigDecimal(Double.toString(wP));
		wynMinimalne = new BigDecimal(Double.toString(wM));
		pomniejszenia = new BigDecimal(Double.toString(p));
		chronZnaczny = new BigDecimal(Double.toString(cZ));
		chronUmiarkowany = new BigDecimal(Double.toString(cU));
		chronLekki = new BigDecimal(Double.toString(cL));
		chronSZnaczny = new BigDecimal(Double.toString(cSZ));
		chronSUmiarkowany = new BigDecimal(Double.toString(cSU));
		chronSLekki = new BigDecimal(Double.toString(cSL));
		normZnaczny = new BigDecimal(Double.toString(nZ));
		normUmiarkowany = new BigDecimal(Double.toString(nU));
		normLekki = new BigDecimal(Double.toString(nL));
		normSZnaczny = new BigDecimal(Double.toString(nSZ));
		normSUmiarkowany = new BigDecimal(Double.toString(nSU));
		normSLekki = new BigDecimal(Double.toString(nSL));

		// Values are strings with a comma decimal separator and two decimals, such as 5050,00.
		Hashtable wynik = new Hashtable();

		// The put calls follow the computation order, since each daj method reads fields stored by
		// the previous one.
		wynik.put("KWOTA_USTALONA", dajString(dajKwoteUstalona()));
		wynik.put("KWOTA_PO_POMNIEJSZENIACH", dajString(dajKwotaPoPomniejszeniach()));
		wynik.put("KWOTA_DOFINANSOWANIA", dajString(dajKwotaDofinansowania()));
		wynik.put("KWOTA_DO_ZFRON", dajString(dajKwotaDOZfron()));

		return wynik;
	}

	/**
	 * For each degree, the four group counts are summed with the group weights, then the degree
	 * sums are weighted and multiplied by the minimum wage. Example: minimum 1000, two
	 * chronZnaczny, one normLekki gives znaczny 3.5 and lekki 1.0, so 1000 × (1.3 × 3.5 + 0.5 ×
	 * 1.0) = 5050.
	 */
	private static double dajKwoteUstalona() {

		BigDecimal mn1 = new BigDecimal("1.0");
		BigDecimal mn09 = new BigDecimal("0.9");
		BigDecimal mn07 = new BigDecimal("0.7");
		BigDecimal mn05 = new BigDecimal("0.5");
		BigDecimal mn11 = new BigDecimal("1.1");
		BigDecimal mn13 = new BigDecimal("1.3");
		BigDecimal mn175 = new BigDecimal("1.75");

		BigDecimal znaczny =
			chronZnaczny.multiply(mn175).add(chronSZnaczny.multiply(mn09)).add(normZnaczny.multiply(mn1)).add(normSZnaczny.multiply(mn07));
		BigDecimal umiarkowany = chronUmiarkowany.multiply(mn175).add(chronSUmiarkowany.multiply(mn09)).add(normUmiarkowany.multiply(mn1)).add(normSUmiarkowany.multiply(mn07));
		BigDecimal lekki = chronLekki.multiply(mn175).add(chronSLekki.multiply(mn09)).add(normLekki.multiply(mn1)).add(normSLekki.multiply(mn07));
		kwotaUstalona = wynMinimalne.multiply(mn13.multiply(znaczny).add(mn11.multiply(umiarkowany)).add(mn05.multiply(lekki)));

		// Stores the two-place rounded value so that the later steps, which read kwotaUstalona,
		// work with the rounded amount.
		kwotaUstalona = new BigDecimal(zaokraglij(kwotaUstalona));
	
				
		return zaokraglij(kwotaUstalona);

	}

	/**
	 * If earned salary is not above fixed amount plus reductions, the result is earned minus
	 * reductions (zero when earned is zero); otherwise it is the fixed amount. Example: fixed
	 * 5050, reductions 200, earned 4000 gives 3800; earned 6000 gives 5050; earned 100 gives -100,
	 * clamped to 0.
	 */
	private static double dajKwotaPoPomniejszeniach() {

		final BigDecimal BD_ZERO = new BigDecimal("0.0");

		// Compares two-place rounded doubles, so differences under half a grosz count as equal.
		if (zaokraglij(wynOsiagane) <= zaokraglij(kwotaUstalona.add(pomniejszenia))) {
			if(zaokraglij(wynOsiagane) != 0){
				kwPomniejszenia = wynOsiagane.subtract(pomniejszenia);
			} else {
				kwPomniejszenia = new BigDecimal("0.00");
			}
		} else {
			kwPomniejszenia = kwotaUstalona;
		}

		// A reduction larger than the earned salary would give a negative amount; it is clamped to
		// zero.
		if (kwPomniejszenia.doubleValue() < 0) {
			kwPomniejszenia = BD_ZERO;
		}

		kwPomniejszenia = new BigDecimal(zaokraglij(kwPomniejszenia));
	
				
		return zaokraglij(kwPomniejszenia);
	}

	/**
	 * If the amount after reductions does not exceed earned salary, it is due as is. Otherwise the
	 * result is a headcount-weighted average: paid salary for employees in the S groups, the
	 * amount after reductions for the rest. Example: after reductions 3000, earned 2000, paid
	 * 1500, one S and three others: (1500 × 1 + 3000 × 3) / 4 = 2625.
	 */
	private static double dajKwotaDofinansowania() {

		if (zaokraglij(kwPomniejszenia) <= zaokraglij(wynOsiagane)) {
			kwDofNalezna = kwPomniejszenia;
		} else {

			// Headcount of the six S groups, weighted by paid salary below.
			BigDecimal suma1 =
				chronSZnaczny.add(chronSUmiarkowany).add(chronSLekki).add(normSZnaczny).add(normSUmiarkowany).add(normSLekki);
			// Headcount of the six groups without S, weighted by the amount after reductions
			// below.
			BigDecimal suma2 =
				chronZnaczny.add(chronUmiarkowany).add(chronLekki).add(normZnaczny).add(normUmiarkowany).add(normLekki);

			BigDecimal suma = suma1.add(suma2);

			// A zero total headcount would make divide throw ArithmeticException, so the result is
			// set to zero instead.
			if (zaokraglij(suma) != 0) {
				kwDofNalezna = ((wynWyplacone.multiply(suma1).add(kwPomniejszenia.multiply(suma2))).divide(suma,DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP));
			} else {
				kwDofNalezna = new BigDecimal("0.00");
			}

		}

		// Negative inputs can make the average negative; it is clamped to zero.
		if (zaokraglij(kwDofNalezna) < 0) {
			kwDofNalezna = new BigDecimal("0.0");
		}

		// Kept rounded to two places, matching the value returned below.
		kwDofNalezna = new BigDecimal(zaokraglij(kwDofNalezna));

		return zaokraglij(kwDofNalezna);
	}

	/**
	 * Share of the gap between fixed amount and earned salary, prorated by the fraction of
	 * employees outside the S groups. Example: fixed 5050, earned 4000, three non-S of four
	 * employees: 1050 × 3 / 4 = 787.5. When earned exceeds the fixed amount the gap is negative
	 * and the result is clamped to zero.
	 */
	private static double dajKwotaDOZfron() {

		BigDecimal roznica = kwotaUstalona.subtract(wynOsiagane);

		// Here suma1 counts the groups without S and suma2 is the total headcount, unlike the
		// names in dajKwotaDofinansowania.
		BigDecimal suma1 = (chronZnaczny.add(chronUmiarkowany).add(chronLekki).add(normZnaczny).add(normUmiarkowany).add(normLekki));
		BigDecimal suma2 = (suma1.add(chronSZnaczny).add(chronSUmiarkowany).add(chronSLekki).add(normSZnaczny).add(normSUmiarkowany).add(normSLekki));

		// Zero total headcount would make divide throw, so the amount is zero.
		if (zaokraglij(suma2) != 0) {
			kwDofZfron = ((roznica.multiply(suma1)).divide(suma2, DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP));
		} else {
			kwDofZfron = new BigDecimal("0.0");
		}

		if (zaokraglij(kwDofZfron) < 0) {
			kwDofZfron = new BigDecimal("0.0");
		}

		kwDofZfron = new BigDecimal(zaokraglij(kwDofZfron));

		return zaokraglij(kwDofZfron);
	}

	/**
	 * Turns a rounded double into a comma-decimal string with two decimals: 3800.0 becomes
	 * "3800,0" and then "3800,00"; 12.34 becomes "12,34" and is returned unchanged. The loop
	 * repeats only while a RuntimeException is caught, up to five times; any pass without one
	 * returns.
	 */
	private static String dajWartoscPoprawna(double d) {
		int ileProb = 5;
		String s = null;
		boolean re = false;

		for (int i = 0; i < ileProb; i++) {

			try {
				s = String.valueOf(d).replace('.', ',');
				re = false;

				if ("".equals(s) || ",00".equals(s)) {
					return "0,00";
				}

				// Exactly one digit after the comma, as in "7,5", gets a trailing zero to make
				// "7,50".
				if (s.indexOf(',') == s.length() - 2) {
					return s + "0";
				}

				if (s.indexOf(',') == -1) {
					return s + ",00";
				}

			} catch (RuntimeException e) {
				re = true;
			}
			if (!re) {
				return s;
			}
		}

		return s;

	}

	/**
	 * Oblicza kwote ustalona
	 */
	public static void kwotaUstalona() {
	
		// Needs pobierzWartosci to have found the output control; oblicz() calls it first.
		poleKwotaUstalona.ustawWartosc(dajWartoscPoprawna(dajKwoteUstalona()));

	}

	/**
	 * Oblicza kwote po pomniejszeniach
	 */
	public static void kwotaPoPomniejszeniach() {

		// Reads kwotaUstalona, so kwotaUstalona() must run before this in the same pass.
		poleKwPomniejszenia.ustawWartosc(dajWartoscPoprawna(dajKwotaPoPomniejszeniach()));

	}

	/**
	 * Oblicza kwote dofinansowania
	 */
	public static void kwotaDofinansowania() {

		// Reads kwPomniejszenia and wynOsiagane, so kwotaPoPomniejszeniach() must run first.
		poleKwDofNalezna.ustawWartosc(dajWartoscPoprawna(dajKwotaDofinansowania()));

	}

	public static void kwotaDOZfron() {

		// Reads kwotaUstalona and wynOsiagane stored by the earlier steps.
		poleKwDofZfron.ustawWartosc(dajWartoscPoprawna(dajKwotaDOZfron()));

	}

	/**
	 * Resets the sixteen inputs to zero, then visits every control on the first page and matches
	 * each by its XPath. A non-empty value that parses replaces the zero. The four result fields
	 * are not reset; their controls are remembered as output targets.
	 */
	private static void pobierzWartosci() {

		wynOsiagane = new BigDecimal(0.0);
		wynWyplacone = new BigDecimal(0.0);
		wynMinimalne = new BigDecimal(0.0);
		pomniejszenia = new BigDecimal(0.0);
		chronZnaczny = new BigDecimal(0.0);
		chronUmiarkowany = new BigDecimal(0.0);
		chronLekki = new BigDecimal(0.0);
		chronSZnaczny = new BigDecimal(0.0);
		chronSUmiarkowany = new BigDecimal(0.0);
		chronSLekki = new BigDecimal(0.0);
		normZnaczny = new BigDecimal(0.0);
		normUmiarkowany = new BigDecimal(0.0);
		normLekki = new BigDecimal(0.0);
		normSZnaczny = new BigDecimal(0.0);
		normSUmiarkowany = new BigDecimal(0.0);
		normSLekki = new BigDecimal(0.0);

		// Only controls on the first page are searched; inputs placed elsewhere stay zero.
		CLObszarPrzewijalny strona = DaneGlobalne.cc.strony[0];

		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			public void wywolaj(IWolacz iw) {

				// Only field controls expose an XPath and value; other controls are skipped.
				if (!(iw instanceof IWartoscPola)) {
					return;
				}
				IWartoscPola iww = (IWartoscPola) iw;

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						// An empty or unparsable entry leaves the zero set before the scan
						// in place. Commas are turned into dots
						// because BigDecimal accepts only a dot.
						wynOsiagane = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						wynWyplacone = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						wynMinimalne = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						pomniejszenia = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						chronZnaczny = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						chronUmiarkowany = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						chronLekki = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						chronSZnaczny = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						chronSUmiarkowany = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						chronSLekki = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						normZnaczny = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						normUmiarkowany = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						normLekki = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						normSZnaczny = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						normSUmiarkowany = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki".equals(iww.dajXpath())
					&& !"".equals(iww.dajWartosc())) {
					try {
						normSLekki = new BigDecimal(iww.dajWartosc().replace(',', '.'));
					} catch (NumberFormatException e) {
					}
				}

				// The output control is remembered even when empty, because the step methods write
				// into it; any parsed value is overwritten when the amount is computed.
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona".equals(iww.dajXpath())) {
					if (!"".equals(iww.dajWartosc())) {
						try {
							kwotaUstalona = new BigDecimal(iww.dajWartosc().replace(',', '.'));
						} catch (NumberFormatException e) {
						}
					}
					poleKwotaUstalona = iww;
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach".equals(iww.dajXpath())) {
					if (!"".equals(iww.dajWartosc())) {
						try {
							kwPomniejszenia = new BigDecimal(iww.dajWartosc().replace(',', '.'));
						} catch (NumberFormatException e) {
						}
					}
					poleKwPomniejszenia = iww;
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna".equals(iww.dajXpath())) {
					if (!"".equals(iww.dajWartosc())) {
						try {
							kwDofNalezna = new BigDecimal(iww.dajWartosc().replace(',', '.'));
						} catch (NumberFormatException e) {
						}
					}
					poleKwDofNalezna = iww;
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON".equals(iww.dajXpath())) {
					if (!"".equals(iww.dajWartosc())) {
						try {
							kwDofZfron = new BigDecimal(iww.dajWartosc().replace(',', '.'));
						} catch (NumberFormatException e) {
						}
					}
					poleKwDofZfron = iww;
				}

			}
			
		}, strona);
	}

	/**
	 * Rounds half up to two decimals through Math.round of the value times 100: 0.125 becomes
	 * 12.5, then 13, then 0.13, while -0.125 becomes -12.5, then -12, then -0.12.
	 */
	private static double zaokraglijDouble(double wartosc) {
		long l;
		l = Math.round(wartosc * 100);
		return l / 100.0;

	}

	/**
	 * Converts to double first, so precision is limited to what a double holds.
	 */
	private static double zaokraglij(BigDecimal wartosc) {
		double wynik;
		wynik = wartosc.doubleValue();
		return zaokraglijDouble(wynik);
	}

	/**
	 * Same formatting as dajWartoscPoprawna, used for the map returned by oblicz(double...), but
	 * it always reaches the checks below after the loop.
	 */
	private static String dajString(double d) {
		int ileProb = 5;
		String s = null;
		boolean re = false;
		for (int i = 0; i < ileProb; i++) {
			try {
				s = String.valueOf(d).replace('.', ',');
				re = false;
			} catch (RuntimeException e) {
				re = true;
			}
			if (!re) {
				break;
			}
		}
		
		if (s.charAt(0) == ',') {
				s = "0" + s;
		}
		
		// NaN
		if (s.charAt(0)=='N') {
			s = "0,00";
		}
		
			// One digit after the comma, as in "2625,0", is padded to "2625,00".
			if (s.indexOf(',') == s.length() - 2) {
				s = s + "0";
			}
		
		
		return s;
	}
}
