/*
 * Computes five chained money amounts from wage, deduction and per-category headcount inputs,
 * which come either from controls on the first page of the form or from plain doubles. The
 * no-argument oblicz reads the inputs and finds the output controls through pobierzWartosci. It
 * then runs five steps that each compute one amount, round it to cents and write it back as
 * comma-decimal text. The double-argument oblicz sets the same inputs directly and returns the
 * five amounts in a Hashtable without touching any control. All state lives in static fields, and
 * each step reads the amounts stored by the steps before it, so the order of calls matters.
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

/**
 * All fields are static, so every call shares one set of inputs and results, and two calculations
 * running at once would overwrite each other's values.
 */
public class PomocnikAlgorytmow {
	
	/**
	 * The fourteen input fields from wynOsiagane through normLekki are reset to zero by
	 * pobierzWartosci before each read from the form, and the double-argument oblicz overwrites
	 * them.
	 */
	private static BigDecimal wynOsiagane = new BigDecimal(0);

	private static BigDecimal wynWyplacone = new BigDecimal(0);
	
	private static BigDecimal wynMinimalne = new BigDecimal(0);
	
	private static BigDecimal pomZUS = new BigDecimal(0);
	
	private static BigDecimal pomInne = new BigDecimal(0);

	private static BigDecimal chronZnaczny = new BigDecimal(0);

	private static BigDecimal chronUmiarkowany = new BigDecimal(0);

	private static BigDecimal chronLekki = new BigDecimal(0);

	private static BigDecimal chronSZnaczny = new BigDecimal(0);

	private static BigDecimal chronSUmiarkowany = new BigDecimal(0);

	private static BigDecimal chronSLekki = new BigDecimal(0);

	private static BigDecimal normZnaczny = new BigDecimal(0);

	private static BigDecimal normUmiarkowany = new BigDecimal(0);

	private static BigDecimal normLekki = new BigDecimal(0);

	/**
	 * Each computed amount is paired with the control it is written to. The control reference
	 * stays null until pobierzWartosci finds a control with the matching path, and each
	 * computation step replaces the amount.
	 */
	private static BigDecimal kwotaUstalona = new BigDecimal(0);
	private static IWartoscPola poleKwotaUstalona = null;

	private static BigDecimal kwPomnSkladkiZUS = new BigDecimal(0);
	private static IWartoscPola poleKwPomnSkladkiZUS = null;
	
	private static BigDecimal kwPomnInne = new BigDecimal(0);
	private static IWartoscPola poleKwPomnInne = null;
	
	private static BigDecimal kwDofNalezna = new BigDecimal(0);
	private static IWartoscPola poleKwDofNalezna = null;
	
	private static BigDecimal kwDofZfron = new BigDecimal(0);
	private static IWartoscPola poleKwDofZfron = null;

	// liczba miejsc po przecinku przy dzieleniu
	private static final int DIVIDE_SCALE =  10;

	/**
	 * The five steps run in dependency order. The fixed amount feeds the ZUS reduction, which
	 * feeds both the further reduction and the ZFRON share, and the further reduction feeds the
	 * subsidy.
	 */
	public static void oblicz(){
		pobierzWartosci();
		kwotaUstalona();
		kwotaPoPomniejszeniuZUS();
		kwotaPoPozostalychPomniejszeniach();
		kwotaDofinansowania();
		kwotaDOZfron();
	}
	
	public static Hashtable oblicz(
			double wynOsiagane,
			double wynWyplacone,
			double wynMinimalne,
			double pomZUS,
			double pomInne,
			double chronZnaczny,
			double chronUmiarkowany,
			double chronLekki,
			double chronSZnaczny,
			double chronSUmiarkowany,
			double chronSLekki,
			double normZnaczny,
			double normUmiarkowany,
			double normLekki
		
		){
		// Going through Double.toString gives the shortest decimal text of each double, so 0.1
		// becomes exactly 0.1 rather than the long binary expansion that new BigDecimal(double)
		// would produce.
		PomocnikAlgorytmow.wynOsiagane 			= new BigDecimal(Double.toString(wynOsiagane));
		PomocnikAlgorytmow.wynWyplacone 		= new BigDecimal(Double.toString(wynWyplacone));
		PomocnikAlgorytmow.wynMinimalne 		= new BigDecimal(Double.toString(wynMinimalne));
		PomocnikAlgorytmow.pomZUS 				= new BigDecimal(Double.toString(pomZUS));
		PomocnikAlgorytmow.pomInne 				= new BigDecimal(Double.toString(pomInne));
		PomocnikAlgorytmow.chronZnaczny 		= new BigDecimal(Double.toString(chronZnaczny));
		PomocnikAlgorytmow.chronUmiarkowany 	= new BigDecimal(Double.toString(chronUmiarkowany));
		PomocnikAlgorytmow.chronLekki 			= new BigDecimal(Double.toString(chronLekki));
		PomocnikAlgorytmow.chronSZnaczny 		= new BigDecimal(Double.toString(chronSZnaczny));
		PomocnikAlgorytmow.chronSUmiarkowany 	= new BigDecimal(Double.toString(chronSUmiarkowany));
		PomocnikAlgorytmow.chronSLekki 			= new BigDecimal(Double.toString(chronSLekki));
		PomocnikAlgorytmow.normZnaczny 			= new BigDecimal(Double.toString(normZnaczny));
		PomocnikAlgorytmow.normUmiarkowany 		= new BigDecimal(Double.toString(normUmiarkowany));
		PomocnikAlgorytmow.normLekki 			= new BigDecimal(Double.toString(normLekki));
		// The puts run in sequence, and each getter reads static results stored by the one before
		// it, so reordering these lines changes the results. Values here are formatted with
		// dajString, not dajWartoscPoprawna.
		Hashtable wynik = new Hashtable();
		wynik.put("KWOTA_USTALONA", dajString(dajKwoteUstalona()));
		wynik.put("KWOTA_PO_POMNIEJSZENIU_ZUS", dajString(dajKwotaPoPomniejszeniuZUS()));
		wynik.put("KWOTA_PO_POZOSTALYCH_POMNIEJSZENIACH", dajString(dajKwotaPoPozostalychPomniejszeniach()));
		wynik.put("KWOTA_DOFINANSOWANIA", dajString(dajKwotaDofinansowania()));
		wynik.put("KWOTA_DO_ZFRON", dajString(dajKwotaDOZfron()));
		return wynik;
	}
	
	private static double dajKwoteUstalona() {
		//Kwota ustalona:
		BigDecimal mn1	= new BigDecimal("1.0");
		BigDecimal mn09 = new BigDecimal("0.9");
		BigDecimal mn07 = new BigDecimal("0.7");
		BigDecimal mn05 = new BigDecimal("0.5");
		BigDecimal mn11	= new BigDecimal("1.1");
		BigDecimal mn13	= new BigDecimal("1.3");

		// Each degree combines its three counts with weights 1.0, 0.9 and 0.7 for the chron,
		// chronS and norm fields.
		BigDecimal znaczny = (
			(chronZnaczny.multiply(mn1)).add(
					(chronSZnaczny.multiply(mn09)).add(
							(normZnaczny.multiply(mn07))
					)
			)
		);
		BigDecimal umiarkowany = (
			(chronUmiarkowany.multiply(mn1)).add(
					(chronSUmiarkowany.multiply(mn09)).add(
							(normUmiarkowany.multiply(mn07))
					)
			)
		);
		BigDecimal lekki = (
			(chronLekki.multiply(mn1)).add(
					(chronSLekki.multiply(mn09)).add(
							(normLekki.multiply(mn07))
					)
			)
		);
		
		// The three degree sums are weighted 1.3, 1.1 and 0.5 and multiplied by wynMinimalne. For
		// example, wynMinimalne 2000 with chronZnaczny 1 and all other counts 0 gives 2000 × 1.3 =
		// 2600.
		kwotaUstalona = (
				wynMinimalne.multiply(
					( 
						mn13.multiply(znaczny)
						.add(
								mn11.multiply(umiarkowany)
						)
						.add(
								mn05.multiply(lekki)
						)
					)
				)
			);
		// The rounded double is turned back into a BigDecimal, so later steps start from the value
		// rounded to cents rather than the full product.
		kwotaUstalona = new BigDecimal(zaokraglijBigDecimal(kwotaUstalona));
		return 	zaokraglijBigDecimal(kwotaUstalona);
	}

	private static double dajKwotaPoPomniejszeniuZUS() {
		
		// Both sides are compared after rounding to cents. When the fixed amount does not exceed
		// the achieved wage, it is cut by the same fraction that pomZUS takes from wynOsiagane:
		// 2600 with wage 4000 and pomZUS 800 gives 2600 × (1 − 0.2) = 2080. Otherwise pomZUS is
		// subtracted directly, so 2600 with wage 2000 and pomZUS 400 gives 2200.
		if(zaokraglijBigDecimal(kwotaUstalona) <= zaokraglijBigDecimal(wynOsiagane)) {
			// This guards the division. In this branch a zero wage also means the fixed amount is
			// at most zero, and the result is then set to zero.
			if(zaokraglijBigDecimal(wynOsiagane) != 0) {
				kwPomnSkladkiZUS = kwotaUstalona.multiply(
						new BigDecimal("1").subtract(
								pomZUS.divide(wynOsiagane, DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP)
						)
				);
			} else {
				kwPomnSkladkiZUS = new BigDecimal("0.00");
			}

		} else {
			kwPomnSkladkiZUS = kwotaUstalona.subtract(pomZUS);
		}
		
		kwPomnSkladkiZUS = new BigDecimal(zaokraglijBigDecimal(kwPomnSkladkiZUS));
		return zaokraglijBigDecimal(kwPomnSkladkiZUS);
	}

	private static double dajKwotaPoPozostalychPomniejszeniach() {
		// Picks the smaller of kwPomnSkladkiZUS and wynOsiagane − pomZUS − pomInne, with both
		// sides compared after rounding. With wage 4000, pomZUS 800 and pomInne 200 the cap is
		// 3000, so 2080 stays 2080 while 3100 becomes 3000.
		if(
		zaokraglijBigDecimal(wynOsiagane.subtract(pomZUS)) <=
		zaokraglijBigDecimal(pomInne.add(kwPomnSkladkiZUS))
		) {
			kwPomnInne = wynOsiagane.subtract(pomZUS).subtract(pomInne);
		} else {
			kwPomnInne = kwPomnSkladkiZUS;
		}
		
		kwPomnInne = new BigDecimal(zaokraglijBigDecimal(kwPomnInne));
		return zaokraglijBigDecimal(kwPomnInne);
	}

	private static double dajKwotaDofinansowania() {
		
	
		// An amount within the achieved wage is taken as it is. Above the wage, the result is an
		// average of wynWyplacone and kwPomnInne weighted by headcounts.
		if(
		zaokraglijBigDecimal(kwPomnInne) <= 
		zaokraglijBigDecimal(wynOsiagane)) {
			kwDofNalezna = kwPomnInne;
		} else {
			// suma1 counts the chronS and norm categories and suma2 counts the chron categories,
			// which is the reverse of how dajKwotaDOZfron uses these names.
			BigDecimal suma1 =
				(
					(chronSZnaczny.add(chronSUmiarkowany)).add(chronSLekki)
					.add(normZnaczny.add(normUmiarkowany)).add(normLekki)
				);
			BigDecimal suma2 =
				((chronZnaczny.add(chronUmiarkowany)).add(chronLekki));
			BigDecimal suma =
				(
					suma1.add(suma2)
				);
			// A zero headcount total would make BigDecimal.divide throw ArithmeticException, so
			// the result is set to zero instead.
			if(zaokraglijBigDecimal(suma) != 0) {

				// With wynWyplacone 3000, kwPomnInne 5000, one chronS count and one chron count:
				// (3000 × 1 + 5000 × 1) / 2 = 4000. The division keeps ten decimal places before
				// the cent rounding below.
				kwDofNalezna = (
						wynWyplacone.multiply(suma1)
						.add(
								kwPomnInne.multiply(suma2)
						)
					).divide(suma, DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP);
					
			} else {

				kwDofNalezna = new BigDecimal("0.00");

			}
		}
		
		// Negative results are clamped to zero, such as a negative kwPomnInne taken over unchanged
		// in the first branch.
		if(zaokraglijBigDecimal(kwDofNalezna) < 0) {
			kwDofNalezna = new BigDecimal("0.00");
		} 
		
		kwDofNalezna = new BigDecimal(zaokraglijBigDecimal(kwDofNalezna));
		return zaokraglijBigDecimal(kwDofNalezna);
	}
	
	private static double dajKwotaDOZfron() {

		// roznica is how far the ZUS-reduced amount exceeds the wage left after pomZUS. That
		// excess is shared out by the fraction of chron counts in the total: 2200 with wage 2000
		// and pomZUS 400 gives roznica 600, and one chron count out of two gives 300.
		BigDecimal roznica =
			(kwPomnSkladkiZUS.subtract(wynOsiagane).add(pomZUS));
		BigDecimal suma1 =
			(chronZnaczny.add(chronUmiarkowany)).add(chronLekki);
		BigDecimal suma2 =
			(suma1.add(chronSZnaczny)
			.add(chronSUmiarkowany)).add(chronSLekki)
			.add(normZnaczny)
			.add(normUmiarkowany)
			.add(normLekki);

		// A zero total headcount gives zero instead of a division by zero, and a negative excess
		// is clamped to zero below.
		if(zaokraglijBigDecimal(suma2) != 0) {
			kwDofZfron = roznica.multiply(suma1).divide(suma2, DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP);
		} else {
			kwDofZfron = new BigDecimal("0.00");
		}

		if(zaokraglijBigDecimal(kwDofZfron) < 0) {
			kwDofZfron = new BigDecimal("0.00");
		}

		kwDofZfron = new BigDecimal(zaokraglijBigDecimal(kwDofZfron));
		return zaokraglijBigDecimal(kwDofZfron);
	}

	/**
	 * Formats an amount for a form control with a comma as the decimal separator and at least two
	 * decimals, so 2080.0 becomes "2080,00" and 0.5 becomes "0,50". Text that already has two or
	 * more decimals is returned as it is, and exponent forms such as 1.0E7 match neither check and
	 * only have the point swapped.
	 */
	private static String dajWartoscPoprawna(double d) {
		
		int ileProb = 5;
		
		boolean blad = false;
		
		String s = null;
		
		// Up to five attempts are made, and the first pass that throws nothing ends the loop,
		// either through a return or through the break below.
		for(int i=0; i < ileProb; i++){		
			try{
				s = String.valueOf(d).replace('.', ',');
				blad=false;
				if ("".equals(s) || ",00".equals(s)) {
					return "0,00";
				}
				// A comma in the second-to-last position means one decimal digit, so a zero is
				// appended.
				if (s.indexOf(',') == s.length()-2) {
					return s + "0";
				}
				// Only values printed without a point reach this case, such as NaN or Infinity.
				if (s.indexOf(',') == -1) {
					return s + ",00";
				}
			} catch(RuntimeException e){
				blad=true;
				continue;
			}
			if(!blad){
				break;
			}
		}
		return s;
	}

	/**
	 * Each public step computes its amount, formats it and writes it into the control found by
	 * pobierzWartosci. It needs pobierzWartosci to have found that control, since the reference
	 * starts as null, and it needs the earlier steps to have run.
	 */
	public static void kwotaUstalona() {
		poleKwotaUstalona.ustawWartosc(dajWartoscPoprawna(dajKwoteUstalona()));
	}
	
	public static void kwotaPoPomniejszeniuZUS() {
		poleKwPomnSkladkiZUS.ustawWartosc(dajWartoscPoprawna(dajKwotaPoPomniejszeniuZUS()));
	}
	
	public static void kwotaPoPozostalychPomniejszeniach() {
		poleKwPomnInne.ustawWartosc(dajWartoscPoprawna(dajKwotaPoPozostalychPomniejszeniach()));
	}

	public static void kwotaDofinansowania() {
		poleKwDofNalezna.ustawWartosc(dajWartoscPoprawna(dajKwotaDofinansowania()));
	}

	public static void kwotaDOZfron() {
		poleKwDofZfron.ustawWartosc(dajWartoscPoprawna(dajKwotaDOZfron()));
	}
	
	/**
	 * Only the first page is scanned. The inputs are set to zero first, so an empty or unparsable
	 * text gives zero.
	 */
	private static void pobierzWartosci() {
		wynOsiagane = new BigDecimal(0);
		wynWyplacone = new BigDecimal(0);
		wynMinimalne = new BigDecimal(0);
		pomZUS = new BigDecimal(0);
		pomInne = new BigDecimal(0);
		chronZnaczny = new BigDecimal(0);
		chronUmiarkowany = new BigDecimal(0);
		chronLekki = new BigDecimal(0);
		chronSZnaczny = new BigDecimal(0);
		chronSUmiarkowany = new BigDecimal(0);
		chronSLekki = new BigDecimal(0);
		normZnaczny = new BigDecimal(0);
		normUmiarkowany = new BigDecimal(0);
		normLekki = new BigDecimal(0);
		CLObszarPrzewijalny strona = DaneGlobalne.cc.strony[0];
		// The callback is handed each visited control and skips any that are not fields. A field
		// is matched by the exact path returned by dajXpath, and a comma in its text is turned
		// into a point before parsing, so "1234,56" reads as 1234.56.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz wolacz) {
				if (!(wolacz instanceof IWartoscPola)) {
					return;
				}
				IWartoscPola pole = (IWartoscPola) wolacz;

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						wynOsiagane = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					} 
				}
				
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						wynWyplacone = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}
				
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						wynMinimalne = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}
				
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						pomZUS = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}
				
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						pomInne = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}
				
				// The remaining inputs are per-category counts under infNiepelnospr, while the
				// five above come from zatrudnienie.
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						chronZnaczny = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						chronUmiarkowany = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						chronLekki = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						chronSZnaczny = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						chronSUmiarkowany = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}
				
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						chronSLekki = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}

				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						normZnaczny = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}
				
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						normUmiarkowany = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}
				
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki".equals(pole.dajXpath()) && !"".equals(pole.dajWartosc())) {
					try {
						normLekki = new BigDecimal(pole.dajWartosc().replace(',','.'));
					} catch (NumberFormatException e) {
					}
				}
				
				// Output controls are recorded even when empty, so the step methods can write into
				// them. A non-empty value is also loaded, though the matching computation step
				// replaces it.
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona".equals(pole.dajXpath())) {
					if(!"".equals(pole.dajWartosc())){
						try {
							kwotaUstalona = new BigDecimal(pole.dajWartosc().replace(',','.'));
						} catch (NumberFormatException e) {
						}
					}
					poleKwotaUstalona = pole;
				}
				
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS".equals(pole.dajXpath())) {
					if(!"".equals(pole.dajWartosc())){
						try {
							kwPomnSkladkiZUS = new BigDecimal(pole.dajWartosc().replace(',','.'));
						} catch (NumberFormatException e) {
						}
					}
					poleKwPomnSkladkiZUS = pole;
				}
				
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne".equals(pole.dajXpath())) {
					if(!"".equals(pole.dajWartosc())){
						try {
							kwPomnInne = new BigDecimal(pole.dajWartosc().replace(',','.'));
						} catch (NumberFormatException e) {
						}
					}
					poleKwPomnInne = pole;
				}
				
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna".equals(pole.dajXpath())) {
					if(!"".equals(pole.dajWartosc())){
						try {
							kwDofNalezna = new BigDecimal(pole.dajWartosc().replace(',','.'));
						} catch (NumberFormatException e) {
						}
					}
					poleKwDofNalezna = pole;
				}
				
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON".equals(pole.dajXpath())) {
					if(!"".equals(pole.dajWartosc())){
						try {
							kwDofZfron = new BigDecimal(pole.dajWartosc().replace(',','.'));
						} catch (NumberFormatException e) {
						}
					}
					poleKwDofZfron = pole;
				}
				
			}
		}, strona);
	}
	
	/**
	 * Rounds to cents with Math.round, which takes halves toward positive infinity: 12.346 gives
	 * 1234.6, then 1235, then 12.35.
	 */
	public static double zaokraglij(double w) {
		long l = Math.round(w * 100);
		return 	((double)l) / 100;
	}
	
	/**
	 * Converts to double first, so every comparison and stored result in this class is limited to
	 * double precision.
	 */
	private static double zaokraglijBigDecimal(BigDecimal w) {
		double wynik = w.doubleValue();
		return zaokraglij(wynik);
	}
	
	/**
	 * Works like dajWartoscPoprawna, except that NaN becomes "0,00", a value with no point is left
	 * unchanged, and a leading comma gets a zero in front. For example, 4000.0 becomes "4000,0"
	 * and then "4000,00" through the one-decimal rule.
	 */
	public static String dajString(double d) {

		int ileProb = 5;
		
		boolean blad = false;
		
		String ret = null;
		
		for(int i=0; i < ileProb; i++){
			
			try{
				ret = String.valueOf(d).replace('.', ',');
				blad=false;
			} catch (RuntimeException e) {
				blad=true;
				continue;
			}
			if (!blad) {
				break;
			}
				
		}
		
		if (ret.charAt(0) == ',') {
			ret = '0' + ret;
		}
		// "NaN" is the only text from String.valueOf(double) that starts with 'N'.
		if (ret.charAt(0) == 'N') {
			ret = "0,00";
		}
		if (ret.indexOf(',') == ret.length()-2) {
			ret = ret + '0';
		}

		return ret;
	}

}
