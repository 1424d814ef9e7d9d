package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

public class PomocnikWydrukow {

	// Each entry pairs a placeholder key from a printout template with an XPath to the value in the document
	public static String[][] tagiOgolne= new String[][] {
			{"",	"/wniosek/pytanie/parametry/dokument/@wersjaTypu"}		,	//Wersja
			{"",	"/wniosek/pytanie/parametry/dokument/@idPracodawcy"}	,
			{"",	"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownego"}	,	//identyfikator dokumentu głównego	
			{"",	"/wniosek/pytanie/parametry/dokument/@idDokumentu"}	,	//identyfikator dokumentu			
			{"",	"/wniosek/pytanie/parametry/dokument/@nrPfron"}	,	//nrPfron			
			{"",	"/wniosek/pytanie/parametry/dokument/@idTypu"}	,	//idTypu			
	};
	public static String[][] tagiWND= new String[][] {
			{"$1",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"}	,
			{"$2",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"}		,	//regon		
			{"$3",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"}		,
			{"$4",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"}		,
			{"$5",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"}		,	//fSiedzKodPoc			
			{"$6",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"}		,	//fSiedzMiej			
			{"$7",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"}		,	//fSiedzUlica			
			{"$8",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"}		,	//fSiedzNumerDomu			
			{"$9",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"}		,	//fSiedzNumerLokalu		
			{"$10",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"}		,	//osTel1			
			{"$11",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"}		,
			{"$12",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"}		,
			{"$OS13M",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"}		,
			{"$OS14M",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2"}	,
			{"$OS14R",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2"}	,
			{"$C15",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"}		,
			{"$C16",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@wnOPrzedluzenie"}		,
			{"$19",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac1"}		,
			{"$20",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac2"}		,
			{"$21",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem"}		,
			{"$22",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"}		,
			{"$23",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"}		,
			{"$24",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi"}		,
			{"$25",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac"}		,
			{"$27",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ"}		,
			{"$28",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP"}		,
			{"$C29",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFDZ"}		,
			{"$C30",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFDP"}		,
			{"$C31",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@oswSytEkon"}		,	// oswiadczenieSytuacjaEkonomiczna
			{"$40",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni"}		,
			{"$41",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem"}		,
			{"$42",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni"}		,
			{"$43",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem"}		,
			{"$44",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni"}		,
			{"$45",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"}		,	//formaPrawna
			{"$46",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"}		,	//wielkoscPracodawcy
			{"$47",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"}		,	//pkd
			{"$48",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"}		,	//kod adresu przedsiebiorcy
			{"$49",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku"}		,
			{"$50",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@czyPrzyrostNetto"}		,	//czyPrzyrostNetto
			{"$51",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy"}		,	//kodPocztowy
			{"$52",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc"}		,	//miejscowosc
			{"$53",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta"}		,	//poczta
			{"$54",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica"}		,	//ulica
			{"$55",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu"}		,	//nrDomu
			{"$56",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu"}		,	//nrLokalu
			{"$57",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon"}		,	//telefon
			{"$58",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks"}		,	//faks
			{"$59",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email"}		,	//email
			{"$60",	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@miejscaPracyNiePowstaly"}		,	//miejscaPracyNiePowstaly
			{"$61",	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy"}		,	// zalaczaInfoOOtrzymanejPomocy
			{"$62",	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy"}		,	//zalaczaInfoONieotrzymanejPomocy
			{"$63",	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie"}		,	//elektronicznie
			{"$64",	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo"}		,	//papierowo
			{"$65",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@czyZgloszeniowy"}		,	// czyZgloszeniowy
			{"$66",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"}		,	// pelnaNazwaPracodawcy
			{"$67",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"}		,	// poczta

	};
	public static String[][] tagiINFOPP2AB= new String[][] {
			{"$0",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE"}		,
			{"$1",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"}		,
			{"$2",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"}		,
			{"$3",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"}		,
			{"$4",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"}		,
			{"$5",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"}		,
			{"$6",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"}		,
			{"$7",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"}		,
			{"$8",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"}		,
			{"$C9",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"}		,
			{"$C10",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"}		,
			{"$11",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"}		,
			{"$12",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia"}		,
			{"$C34",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1"}		,
			{"$C4",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2"}		,
			{"$C5",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3"}		,
			{"$C6",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4"}		,
			{"$C7",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a"}		,
			{"$C8",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b"}		,
			{"$C35",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c"}		,
			{"$C13",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d"}		,
			{"$C14",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e"}		,
			{"$C15",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f"}		,
			{"$C16",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g"}		,
			{"$C17",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h"}		,
			{"$C18",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i"}		,
			{"$C19",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6"}		,
			{"$C20",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7"}		,
			{"$C21",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a"}		,
			{"$C23",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b"}		,
			{"$C24",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c"}		,
			{"$C25",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1"}		,
			{"$C26",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2"}		,
			{"$C27",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3"}		,
			{"$C28",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4"}		,
			{"$C29",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5"}		,
			{"$C30",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6"}		,
			{"$C31",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7"}		,
			{"$C32",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8"}		,
			{"$C33",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a"}		,
			{"$9",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis"}		,
			{"$10",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis"}		,
			{"$C2",	"/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1"}		,
			{"$TAB1",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"}		,
			{"$13",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia"}		,
			{"$14",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite"}		,
			{"$15",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace"}		,
			{"$16",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@maksDopIntPomocy"}		,
			{"$17",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@intPomocyUdzielonej"}		,
			{"$18",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@lokalizacja"}		,
			{"$19",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@cele"}		,
			{"$20",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@etapy"}		,
			{"$21",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd"}		,
			{"$22",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo"}		,
			{"$23",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@inneInformacje"}		,
			{"$24",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"}		,
			{"$25",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej"}		,
			{"$26",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"}		,
			{"$27",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej"}		,
	};

}
