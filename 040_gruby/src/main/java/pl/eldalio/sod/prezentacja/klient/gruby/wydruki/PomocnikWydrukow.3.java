package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

// Static tables that map placeholder keys to XML attribute paths.
public class PomocnikWydrukow 
{
	public static String tagiINFOPPAB[][] =
	{
		{"$0", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB"},
		{"$1", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"},
		{"$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
		{"$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
		{"$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},
		{"$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
		{"$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
		{"$7", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"},
		{"$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"},		
		{"$C9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"},
		{"$C10", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"},
		{"$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"},
		{"$TAB1", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"},

		{"$12", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd"},
		{"$13", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo"},
		{"$14", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia"},
		{"$15", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite"},
		{"$16", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowInwestycje"},
		{"$17", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataRozpoczecia"},
		{"$18", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia"},

		{"$19", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
		{"$20", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej"},
		{"$21", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
		{"$22", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej"}
	};

	public static String tagiINFOPPAC[][] =
	{
		{"$0", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB"},
		{"$1", "/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy"},
		{"$2", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica"},
		{"$3", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu"},
		{"$4", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu"},
		{"$5", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy"},
		{"$6", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc"},
		{"$19", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
		{"$20", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej"},
		{"$21", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
		{"$22", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej"}
	};
}
