package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

public class PomocnikWydrukowPDFFile {

	// Tablice mapujace klucze znacznikow na sciezki atrybutow XML dla wydrukow PDF

	public static String tagiINFOPP2AB[][] = {
			// Karta Pracodawcy
			{ "$1",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy" },
			{ "$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica" },
			{ "$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu" },
			{ "$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu" },
			{ "$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy" },
			{ "$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc" },
			{ "$7",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy" },
			{ "$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip" },

			{ "$X9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna" },
			{ "$C10",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy" },
			{ "$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd" },
			{ "$12", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia" },

			// CzescBv2
			{ "$C34", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1" },
			{ "$C4", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2" },
			{ "$C5", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3" },
			{ "$C6", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4" },
			{ "$C7", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a" },
			{ "$C8", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b" },
			{ "$C35", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c" },
			{ "$C13", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d" },
			{ "$C14", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e" },
			{ "$C15", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f" },
			{ "$C16", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g" },
			{ "$C17", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h" },
			{ "$C18", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i" },
			{ "$C19", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6" },
			{ "$C20", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7" },
			{ "$C21", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a" },
			{ "$C23", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b" },
			{ "$C24", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c" },

			// CzescD

			{ "$C25", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1" },
			{ "$C26", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2" },
			{ "$C27", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3" },
			{ "$C28", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4" },
			{ "$C29", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5" },
			{ "$C30", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6" },
			{ "$C31", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7" },
			{ "$C32", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8" },
			{ "$C33", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a" },

			{ "$9", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis" },
			{ "$10", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis" },

			{ "$C2", "/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1" },

			// CzescB

			{ "$TAB1", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd" },

			{ "$13", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia" },
			{ "$14", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite" },
			{ "$15", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace" },
			{ "$16", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@maksDopIntPomocy" },
			{ "$17", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@intPomocyUdzielonej" },
			{ "$18", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@lokalizacja" },
			{ "$19", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@cele" },
			{ "$20", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@etapy" },
			{ "$21", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd" },
			{ "$22", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo" },
			{ "$23", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@inneInformacje" },

			{ "$24",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej" },
			{ "$25", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej" },
			{ "$26", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia" },
			{ "$27",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej" }, };

	public static String tagiINFOPP2AC[][] = {

			// Karta Pracodawcy
			{ "$1",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy" },
			{ "$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica" },
			{ "$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu" },
			{ "$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu" },
			{ "$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy" },
			{ "$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc" },
			{ "$7",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy" },
			{ "$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip" },

			{ "$X9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna" },
			{ "$C10",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy" },
			{ "$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd" },
			{ "$12", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia" },

			// CzescBv2
			{ "$C34", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1" },
			{ "$C4", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2" },
			{ "$C5", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3" },
			{ "$C6", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4" },
			{ "$C7", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a" },
			{ "$C8", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b" },
			{ "$C35", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c" },
			{ "$C13", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d" },
			{ "$C14", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e" },
			{ "$C15", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f" },
			{ "$C16", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g" },
			{ "$C17", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h" },
			{ "$C18", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i" },
			{ "$C19", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6" },
			{ "$C20", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7" },
			{ "$C21", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a" },
			{ "$C23", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b" },
			{ "$C24", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c" },

			// CzescD

			{ "$C25", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1" },
			{ "$C26", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2" },
			{ "$C27", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3" },
			{ "$C28", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4" },
			{ "$C29", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5" },
			{ "$C30", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6" },
			{ "$C31", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7" },
			{ "$C32", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8" },
			{ "$C33", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a" },

			{ "$9", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis" },
			{ "$10", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis" },

			{ "$C2", "/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1" },

			// Dane osoby podpisujacej

			{ "$19",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej" },
			{ "$20", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej" },
			{ "$21", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia" },
			{ "$22",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej" },

			// Ponownie nazwa i adres pracodawcy

			{ "$32", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy" },
			{ "$33", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica" },
			{ "$34", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu" },
			{ "$35", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu" },
			{ "$36", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy" },
			{ "$37", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc" },
	};

	/*
	 * Dane zwiazane z Informacja o Dzialalnosci Zakladu Pracy DZ
	 */

	public static String tagiINFDZ[][] = {
			// Informacje ogolne

			{ "$1", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron" },
			{ "$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon" },
			{ "$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip" },
			{ "$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd" },
			{ "$5",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy" },
			{ "$6",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy" },

			// Wyliczenie wojewodztw

			{ "$S7:kodyWojewodztw",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@wojewodztwo" },
			{ "$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc" },
			{ "$9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy" },
			{ "$10", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta" },
			{ "$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica" },
			{ "$12", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu" },
			{ "$13", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu" },
			{ "$14",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon" },
			{ "$15", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks" },
			{ "$16",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email" },
			{ "$17",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy" },

			{ "$18",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy" },
			{ "$19",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc" },
			{ "$20",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica" },
			{ "$21",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu" },
			{ "$22",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu" },

			{ "$23",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon" },
			{ "$24",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks" },
			{ "$25",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email" },

			// Rodzaj i nr kolejny informacji

			{ "$C26", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji" },
			{ "$27", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny" },

			{ "$OS28M", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy" },
			{ "$OS28R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy" },
			// Dane osoby odpowiedzialnej

			{ "$29", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@imie" },
			{ "$30", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@nazwisko" },

			{ "$31", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@telefon" },
			{ "$32", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@faks" },
			{ "$33", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@email" },

			// Dane organu rejestracyjnego

			{ "$34", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@pelnaNazwa" },
			{ "$35", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@nazwaRejestru" },
			{ "$36",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@dataRejestracji" },
			{ "$37",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@numerWRejestrze" },

			{ "$38", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna" },
			{ "$39",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci" },
			{ "$40",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy" },
			{ "$C41",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@typPracodawcy" },

			// Informacja o statusie zakladu pracy
			{ "$C42", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu" },
			{ "$C43", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji" },
			{ "$44", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji" },
			{ "$45", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji" },
			{ "$46", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu" },

			// Dane rachunku bankowego

			{ "$47", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nazwaBanku" },
			{ "$48", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku" },

			{ "$49", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia" },
			{ "$50",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej" },
			{ "$51", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi" }, };

}
