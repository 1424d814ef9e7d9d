/*
 * Checks and converts the "szczegolowaFormaPrawna" setting from the working parameters against a
 * fixed table of short codes and their three-digit replacements. A static block fills that table
 * once when the class loads, and every lookup method reads it. The extra list adds three-digit
 * values that count as valid but have no short code. sprawdzCzyEkranKonfiguracjiOK joins the
 * lookups: it offers to rewrite a short code in the config file, or disables the configuration
 * screen entry in the main menu when the value fits neither form.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikSzczeolowaFormaPrawna
{
	/**
	 * Keys are short codes of one or two digits; values are their three-digit forms, e.g. "1" ->
	 * "401", "19" -> "019".
	 */
	private static Map<String, String>	mapaKonwersjiFormaPrawna;

	/**
	 * Three-digit codes accepted by czyNowaFormaPoprawna without a matching short code.
	 * sprawdzFormePrawna does not read this list.
	 */
	private static String[]				listaFormaPrawnaPozostale	= { "055", "099", "133", "136", "137", "138",
																		"143", "145", "147",
																		"152", "154", "156", "157", "158", "159", "160",
																		"161", "162", "163", "164",
																		"165", "141", "166", "167", "168", "169", "171",
																		"174", "175", "177", "178",
																		"180", "181", "182", "183", "184", "381", "382",
																		"383", "384", "386", "387",
																		"388", "389", "391", "392", "393", "394", "395",
																		"396", "397", "398", "439" };

	/**
	 * Runs before any static method, so the map is never null when read.
	 */
	static
	{
		inicjalizujMape();
	}

	public static void sprawdzCzyEkranKonfiguracjiOK()
	{
		
		// A value that is a map key takes the conversion path.
		if(PomocnikSzczeolowaFormaPrawna.czyStaraFormaPoprawna(DaneGlobalne.parametryPrac
						.dajParametr("szczegolowaFormaPrawna")))
		{
			// Every key is at most two characters and every accepted new code has three, so this
			// test passes for any key found above.
			if(!PomocnikSzczeolowaFormaPrawna.czyNowaFormaPoprawna(DaneGlobalne.parametryPrac
											.dajParametr("szczegolowaFormaPrawna")))
			{
				String nowaFormaPrawna = PomocnikSzczeolowaFormaPrawna.dajNowaFormePrawna(DaneGlobalne.parametryPrac
												.dajParametr("szczegolowaFormaPrawna"));

				// A confirming answer rewrites the parameter with the mapped code, e.g. "14"
				// becomes "114". A refusal falls to the same notice as an unknown value.
				if(DaneGlobalne.dajKomDlg().potwierdz(
								"W pliku konfiguracyjnym wprowadzono nieprawidłową wartość w pozycji 'Szczególna forma prawna'\nPrawidłowa wartość to "
												+ nowaFormaPrawna + "\nCzy zmienić wartość w pliku konfiguracyjnym?",
								"Ostrzeżenie", DaneGlobalne.formularzGlowny))
				{
					DaneGlobalne.parametryPrac.ustawParametrIAktualizujPlik("szczegolowaFormaPrawna",
									nowaFormaPrawna);
					// Stores the parameters after the update call.
					DaneGlobalne.parametryPrac.zapiszParametry();
				}
				else
				{
					DaneGlobalne.dajKomDlg().pokaz(
									"Zmieniła się wartość 'Szczególna forma prawna', dokonaj zmiany w Ekranie konfiguracji.",
									KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
					DaneGlobalne.cc.menuGlowne.ustawDostepnoscEkranKonfiguracji(false);
				}

			}
		}
		else
		{
			// Also reached for a null or missing parameter, since neither the map nor the list
			// holds null.
			if(!PomocnikSzczeolowaFormaPrawna.czyNowaFormaPoprawna(DaneGlobalne.parametryPrac
							.dajParametr("szczegolowaFormaPrawna")))
			{
				DaneGlobalne.dajKomDlg().pokaz(
								"Zmieniła się wartość 'Szczególna forma prawna', dokonaj zmiany w Ekranie konfiguracji.",
								KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
				DaneGlobalne.cc.menuGlowne.ustawDostepnoscEkranKonfiguracji(false);
			}
		}
	}

	/**
	 * Returns the converted code for a short key ("14" gives "114"), "ok" for a value already in
	 * the map ("114"), and null otherwise. A code found only in the extra list, such as "055",
	 * also gives null.
	 */
	public static String sprawdzFormePrawna(String szczegolowaFormaPrawna)
	{
		if(mapaKonwersjiFormaPrawna.containsKey(szczegolowaFormaPrawna))
		{
			return mapaKonwersjiFormaPrawna.get(szczegolowaFormaPrawna);
		}
		else if(mapaKonwersjiFormaPrawna.containsValue(szczegolowaFormaPrawna))
		{
			return "ok";
		}
		return null;

	}


	/**
	 * Returns null for anything that is not a short key, including codes already in three-digit
	 * form.
	 */
	public static String dajNowaFormePrawna(String staraFormaPrawna)
	{
		return mapaKonwersjiFormaPrawna.get(staraFormaPrawna);
	}

	private static void inicjalizujMape()
	{
		// The guard keeps a second call from rebuilding the map.
		if(mapaKonwersjiFormaPrawna == null)
		{
			mapaKonwersjiFormaPrawna = new HashMap<String, String>();
			mapaKonwersjiFormaPrawna.put("19", "019");
			mapaKonwersjiFormaPrawna.put("23", "023");
			mapaKonwersjiFormaPrawna.put("44", "044");
			mapaKonwersjiFormaPrawna.put("49", "049");
			mapaKonwersjiFormaPrawna.put("50", "050");
			mapaKonwersjiFormaPrawna.put("51", "051");
			mapaKonwersjiFormaPrawna.put("53", "053");
			mapaKonwersjiFormaPrawna.put("60", "060");
			mapaKonwersjiFormaPrawna.put("70", "070");
			mapaKonwersjiFormaPrawna.put("76", "076");
			mapaKonwersjiFormaPrawna.put("80", "080");
			mapaKonwersjiFormaPrawna.put("85", "085");
			mapaKonwersjiFormaPrawna.put("14", "114");
			mapaKonwersjiFormaPrawna.put("16", "116");
			mapaKonwersjiFormaPrawna.put("17", "117");
			mapaKonwersjiFormaPrawna.put("18", "118");
			mapaKonwersjiFormaPrawna.put("15", "115");
			mapaKonwersjiFormaPrawna.put("20", "120");
			mapaKonwersjiFormaPrawna.put("21", "121");
			mapaKonwersjiFormaPrawna.put("22", "122");
			mapaKonwersjiFormaPrawna.put("24", "124");
			mapaKonwersjiFormaPrawna.put("26", "126");
			mapaKonwersjiFormaPrawna.put("32", "132");
			mapaKonwersjiFormaPrawna.put("34", "134");
			mapaKonwersjiFormaPrawna.put("35", "135");
			mapaKonwersjiFormaPrawna.put("40", "140");
			mapaKonwersjiFormaPrawna.put("42", "142");
			mapaKonwersjiFormaPrawna.put("46", "146");
			mapaKonwersjiFormaPrawna.put("48", "148");
			mapaKonwersjiFormaPrawna.put("55", "155");
			mapaKonwersjiFormaPrawna.put("72", "172");
			mapaKonwersjiFormaPrawna.put("79", "179");
			mapaKonwersjiFormaPrawna.put("1", "401");
			mapaKonwersjiFormaPrawna.put("2", "402");
			mapaKonwersjiFormaPrawna.put("3", "403");
			mapaKonwersjiFormaPrawna.put("6", "406");
			mapaKonwersjiFormaPrawna.put("9", "409");
			mapaKonwersjiFormaPrawna.put("28", "428");
			mapaKonwersjiFormaPrawna.put("29", "429");
			mapaKonwersjiFormaPrawna.put("30", "430");
			mapaKonwersjiFormaPrawna.put("31", "431");
			mapaKonwersjiFormaPrawna.put("99", "999");
		}
	}

	/**
	 * Accepts map values and extra-list codes, e.g. "019" or "055", but not short keys such as
	 * "19".
	 */
	public static boolean czyNowaFormaPoprawna(String formaPrawna)
	{
		return mapaKonwersjiFormaPrawna.values().contains(formaPrawna) || Arrays.asList(listaFormaPrawnaPozostale).contains(formaPrawna);
	}

	/**
	 * Only the map keys count as old codes: "1" passes, "001" does not.
	 */
	public static boolean czyStaraFormaPoprawna(String formaPrawna)
	{
		return mapaKonwersjiFormaPrawna.keySet().contains(formaPrawna);
	}
}
