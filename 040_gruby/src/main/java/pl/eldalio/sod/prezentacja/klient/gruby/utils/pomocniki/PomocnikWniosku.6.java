package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.ObslugaPodpisuKwalifikowanego;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.PodpisywanieWnioskowException;

/**
 * Klasa pomocnicza do operacji na dokumentach wnioskow.
 * 
 */
public class PomocnikWniosku {

	/**
	 * Metoda nakladajaca podpis kwalifikowany na wniosek.
	 * Parametr pobracCertyfikaty nie jest tu wykorzystywany.
	 * Zwraca false, gdy nie udalo sie przygotowac wniosku do podpisu
	 * lub podpisy nie sa poprawne.
	 */
	public static boolean podpiszCertyfikatemKwalifikowanym(
			CLWniosekAbstrakcyjny wniosek, boolean pobracCertyfikaty) {

		if (!ObslugaPodpisuKwalifikowanego.przygotujWniosekDoPodpisu(wniosek)) {
			DaneGlobalne
					.dajKomDlg()
					.pokaz(
							"Nie udało się pobrać treści wniosku i/lub załączników.\n"
									+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk."
									+ "\n\nPlik został zapisany na dysku.", 0,
							DaneGlobalne.formularzGlowny);

			DaneGlobalne
					.dajLogBld()
					.dodajBlad(
							"Nie udało się pobrać treści wniosku i/lub załączników.\n"
									+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk."
									+ "\n\nPlik został zapisany na dysku.", 0, null);
			return false;
		}

		try {
			ObslugaPodpisuKwalifikowanego.podpiszWnioski();
		} catch (PodpisywanieWnioskowException e) {
			DaneGlobalne.dajLogBld().dodajBlad("podpiszWnioski()",
					1, e, true);

			DaneGlobalne.dajKomDlg().pokaz(
					"Nie można uzyskać dostępu do biblioteki zewnętrznej.\n"
							+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk.\n"
							+ "\nPlik został zapisany na dysku.",
					0, DaneGlobalne.formularzGlowny);
		}

		if (!ObslugaPodpisuKwalifikowanego.sprawdzPodpisy(wniosek)) {
			DaneGlobalne
					.dajKomDlg()
					.pokaz(
							"Akcja podpisywania danych została przerwana lub dane nie zostały poprawnie podpisane.\n"
									+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk."
									+ "\n\nPlik został zapisany na dysku.", 0,
							DaneGlobalne.formularzGlowny);

			DaneGlobalne
					.dajLogBld()
					.dodajBlad(
							"Akcja podpisywania danych została przerwana lub dane nie zostały poprawnie podpisane.\n"
									+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk."
									+ "\n\nPlik został zapisany na dysku.", 0, null);
			return false;
		}
		return true;
	}

	/**
	 * Metoda nakladajaca podpis kwalifikowany na wniosek - wywoluje
	 * podpiszCertyfikatemKwalifikowanym(wniosek, true).
	 * */
	public static boolean podpiszCertyfikatemKwalifikowanym(
			CLWniosekAbstrakcyjny wniosek) {
		return podpiszCertyfikatemKwalifikowanym(wniosek, true);
	}

	/**
	 * Metoda tworzaca pusty wniosek: dla kazdej kontrolki z ukladu wniosku
	 * tworzy w dokumencie obiekt wskazany jej atrybutem xpath.
	 * 
	 * @param wniosek
	 * @return Document lub null, gdy nie ma ukladu wniosku albo nie udalo sie utworzyc dokumentu
	 */
	public static Document utworzPustryWniosek(String wniosek) {

		NodeList nlStrony = PomocnikZasobow.dajUkladWniosku(wniosek, 0);
		if (nlStrony == null) {
			return null;
		}

		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder()
					.newDocument();

		} catch (Exception e) {
			return null;
		}
		int ileStron = nlStrony.getLength();

		Node nPanel = null;
		Node nSekcja = null;
		Node nKontrolka = null;
		NamedNodeMap atrybuty = null;
		for (int nrPanela = 0; nrPanela < ileStron; nrPanela++) {
			nPanel = nlStrony.item(nrPanela);

			NodeList nlSekcje = nPanel.getChildNodes();
			for (int nrSekcji = 0; nrSekcji < nlSekcje.getLength(); nrSekcji++) {
				nSekcja = nlSekcje.item(nrSekcji);
				if (nSekcja.getNodeType() == Node.TEXT_NODE) {
					continue;
				}

				NodeList nlKontrolkiPanela = nSekcja.getChildNodes();
				for (int nrKontrolki = 0; nrKontrolki < nlKontrolkiPanela
						.getLength(); nrKontrolki++) {
					nKontrolka = nlKontrolkiPanela.item(nrKontrolki);
					atrybuty = nKontrolka.getAttributes();
					if (atrybuty == null) {
						continue;
					}

					String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
					utworzObiekt(doc, xpath, "");
				}
			}
		}
		return doc;
	}


	/**
	 * Metoda dopasowujaca strukture wniosku w wersji 3 do wersji 4
	 * oraz dolaczajaca na nowo slowniki.
	 */
	public static Document wersjaInfdp3na4(Document dokument) {
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "4");

		//usuniecie atrybutow sekcji zatrudnienia
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@zatrNaCzas");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podstZatrudnienia");

		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy", "K");

		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty", "0,00");
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki", "0,00");
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof", "0,00");
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");

		//podmiana calej struktury slownikow
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		
		return dokument;
	}

	/**
	 * Metoda dopasowujaca strukture wniosku w wersji 4 do wersji 5
	 * oraz dolaczajaca na nowo slowniki.
	 */
	public static Document wersjaInfdp4na5(Document dokument) {
		
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "5");

		//usuniecie atrybutow danych ewidencyjnych
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu");
		
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");
		//usuniecie atrybutow sekcji adresowej
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina");
		
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@zawod");

		//usuniecie rodzaju informacji oraz sposobu rozliczenia pomocy
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy");

		//usuniecie atrybutow sekcji zatrudnienia
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane");

		//utworzenie rodzaju informacji

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Z");

		//ponowne ustawienie okresZatrOdDnia na jego dotychczasowa wartosc
		
		String odDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", odDnia);

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie", "");

		//usuniecie plci
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec");

		//usuniecie wyksztalcenia
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@wyksztalcenie");

		//usuniecie miejsca zamieszkania
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@msceZamieszk");

		
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica", "");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc", "");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy", "");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta", "");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu", "");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu", "");

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", "0,000");

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", "0,000");

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", "0,000");


		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone");

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00");


		//podmiana calej struktury slownikow
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}


	/**
	 * Metoda dopasowujaca strukture wniosku w wersji 5 do aktualnego
	 * ukladu wersji 5 oraz dolaczajaca na nowo slowniki.
	 */
	public static Document wersjaInfdp5na5(Document dokument) {
		
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "5");

		//usuniecie atrybutow danych ewidencyjnych
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu");
		
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");
		//usuniecie atrybutow sekcji adresowej
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina");

		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu");
		
		//usuniecie rodzaju informacji oraz numeru kolejnego
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny");
		
		//usuniecie informacji o niepelnosprawnosci
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki");

		//pomoc publiczna
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota");
		

		//pomniejszenia, koszty placy, kwota ustalona, kwota dofinansowania do wyplaty
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata");

		//utworzenie rodzaju informacji

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Z");

		//ponowne ustawienie okresZatrOdDnia na jego dotychczasowa wartosc
		
		String odDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", odDnia);

		//podmiana calej struktury slownikow
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}


}
