package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Static helpers that adjust document versions, look up attachments and
 * document types in the index, read dictionary data for PKD codes, and strip
 * whitespace from DOM trees.
 */
public class PomocnikWniosku {

	public static Document wersjaInfdp7na8korekta(Document dokument) {
		PomocnikDOM.ustawWartosc(dokument,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu", "8");
		// uzupek wersji 8 o pola, ktorych nie ma w 7
		String odDnia = PomocnikDOM.dajWartosc(
				dokument,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
		PomocnikWniosku
				.utworzLubUstaw(
						dokument,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia",
						odDnia);

		PomocnikWniosku
				.utworzLubUstaw(
						dokument,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
						MenadzerKwotyMinimalnej.dajKwoteMinimalna(PomocnikDOM
								.dajWartosc(
										dokument,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")));

		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		return dokument;
	}

	public static Document wersjaInfdz2na3(Document dokument) {
		PomocnikDOM.ustawWartosc(dokument,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu", "3");
		PomocnikDOM
				.usunWezel(
						dokument,
						"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny");

		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		return dokument;
	}

	public static boolean saZalacznikTypu(String idDokumentuGlownego,
			final CLWniosekAbstrakcyjny zalacznik) {

		final boolean[] jestZalacznik = { false };

		if (idDokumentuGlownego == null || zalacznik == null)
			throw new NullPointerException(
					"Nie przekazano parametrów do procedury PomocnikWnioski.maZalacznikTypu(...)");

		final String idDokumentuGlownegoFinal = idDokumentuGlownego;
		PomocnikIndeksowania.dajInstancje().znajdzPlik(
				new IWyszukiwanie() {

					@Override
					public boolean znajdzPlik(DaneIndeksowe di) {
						if (zalacznik.dajPrefixJezeliToTenTyp(di.dajTyp()) == null)
							return true;

						if (idDokumentuGlownegoFinal.equals(di.dajIdDokumentuNad())) {
							jestZalacznik[0] = true;
							return false;
						}

						return true;
					}

				});

		return jestZalacznik[0];

	}

	public static int dajNumerWersjiTypu(String idDokumentuGlownego) {

		final int[] numerWersjiTypu = { 0 };
		final String idDokumentuGlownegoFinal = idDokumentuGlownego;
		PomocnikIndeksowania.dajInstancje().znajdzPlik(
				new IWyszukiwanie() {

					@Override
					public boolean znajdzPlik(DaneIndeksowe di) {

						if (idDokumentuGlownegoFinal.equals(di.dajIdDokumentu())) {
							numerWersjiTypu[0] = di.dajWersjeWniosku();
							return false;
						}

						return true;
					}

				});

		return numerWersjiTypu[0];

	}
	
	
	public static int dajNumerTypu(String idDokumentuGlownego) {

		final int[] numerTypu = { 0 };
		final String idDokumentuGlownegoFinal = idDokumentuGlownego;
		PomocnikIndeksowania.dajInstancje().znajdzPlik(
				new IWyszukiwanie() {

					@Override
					public boolean znajdzPlik(DaneIndeksowe di) {

						if (idDokumentuGlownegoFinal.equals(di.dajIdDokumentu())) {
							numerTypu[0] = di.dajTyp();
							return false;
						}

						return true;
					}

				});

		return numerTypu[0];

	}
	
	
	/**
	 * Zwraca informację czy przedsiębiorstwo zajmuje się rybołówstwem lub
	 * rolnictwem, 
	 */
	public static boolean czyRybolowstowLubRolnictwo(String kodPKD) {
		
		String nazwaSlownika = "PKDSektoryWnug";
		
		String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
		String[] mnemoniki = null;
		mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
		if ("".equals(kodPKD)) 
			kodPKD = DaneGlobalne.parametryPrac.dajParametr("pkd");
		return PomocnikSlownikow.wystepuje(kodPKD,mnemoniki);
	}
	
	/**
	 * Zwraca informację czy przedsiębiorstwo zajmuje się rybołówstwem lub
	 * rolnictwem, na podstawie przekazanego ciągu kodu PKD i rodzaju działalności
	 */
	public static boolean czyRybolowstowLubRolnictwo(String kodPKD, String rodzaj) {
		
		String nazwaSlownika = "PKDSektoryWnug";
		
		String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
		boolean czyWystepuje = false;
		if ("".equals(kodPKD)) 
			kodPKD = DaneGlobalne.parametryPrac.dajParametr("pkd");
		if ("".equals(kodPKD)) 
			return czyWystepuje;
		if (kodPKD.length() > 4)
			kodPKD = kodPKD.substring(0, 4);
		int i = 0;
		for (i = 0; i<elementy.length; i++) {
			if (elementy[i].contains(kodPKD) && elementy[i].contains(rodzaj)) {
				czyWystepuje = true;
			}
		}
		return czyWystepuje;
	}
	/**
	   * Metoda usuwa puste bialych znakow odczytanego wezla.
	   * @param nodeList node list
	   */ 
	public static void removeWhiteSpaces(NodeList nodeList) { 

        for (int i=0; i < nodeList.getLength(); i++) { 
            Node childNode = nodeList.item(i); 
            if("#text".equals(childNode.getNodeName())) { 
                String content = childNode.getTextContent(); 
                content = content.replaceAll("\\s", ""); 
                if(content.length() == 0) { 
                    childNode.setTextContent(""); 
                } 
            } 
            NodeList children = childNode.getChildNodes(); 
            if(children != null) { 
            	removeWhiteSpaces(children); 
            } 
        } 
    } 
	

}
