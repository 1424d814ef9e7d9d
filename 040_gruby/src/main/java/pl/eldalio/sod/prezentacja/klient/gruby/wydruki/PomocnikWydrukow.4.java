package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

public class PomocnikWydrukow {

	// Pairs placeholder tokens used in printed forms with the XML paths they read from.
	//"$" 1 - liczba porz¹dkowa ORYGINALNA i KOREKTA
	public static String[][] tagiINFDR = {
		//NAGŁÓWEK WNIOSKU DO WYRÓWNANIA
		//ORYGINAŁ
		{"$1", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron"},

		//KARTA PRACODAWCY
		{"$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon"},
		{"$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip"},
		{"$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy"},
		{"$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy"},
		{"$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc"},
		{"$7", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica"},
		{"$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu"},
		{"$9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu"},

		//INFORMACJA FORMULARZA
		{"$OS10R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy"},
		{"$C11", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji"},
		{"$12", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrKolejny"},

		//INFORMACJE DODATKOWE O KOSZTACH ZATRUDNIENIA
		//1. KOSZTY ZWIÊKSZONEGO CZASU WYKONYWANIA CZYNNOŒCI
		{"$13", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszCzasWykCzynnosc"},
		{"$14", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszCzasWykCzynnosc"},
		{"$15", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszCzasWykCzynnosc"},
		{"$16", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszCzasWykCzynnosc"},

		//2. KOSZTY DODATKOWEGO URLOPU
		{"$17", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodUrlopu"},
		{"$18", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodUrlopu"},
		{"$19", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyDodUrlopu"},
		{"$20", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyDodUrlopu"},

		//3. KOSZTY ZWOLNIEÑ OD PRACY W TURNUSIE REHABILITACYJNYM
		{"$21", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolnieniaTurnusRech"},
		{"$22", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolnieniaTurnusRech"},
		{"$23", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolnieniaTurnusRech"},
		{"$24", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolnieniaTurnusRech"},

		//4. KOSZTY PRZERW NA GIMNASTYKÊ
		{"$25", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyPrzerwyNaGimnastyke"},
		{"$26", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyPrzerwyNaGimnastyke"},
		{"$27", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyPrzerwyNaGimnastyke"},
		{"$28", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyPrzerwyNaGimnastyke"},

		//5. KOSZTY ZWOLNIEÑ Z PRACY NA BADANIA I ZABIEGI
		{"$29", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolZPracyNaBadaniaZabiegi"},
		{"$30", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolZPracyNaBadaniaZabiegi"},
		{"$31", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolZPracyNaBadaniaZabiegi"},
		{"$32", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolZPracyNaBadaniaZabiegi"},

		//6. KOSZTY ABSENCJI CHOROBOWEJ
		{"$33", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAbsencjaChorobowa"},
		{"$34", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAbsencjaChorobowa"},
		{"$35", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAbsencjaChorobowa"},
		{"$36", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAbsencjaChorobowa"},

		//7. KOSZTY ZWIÊKSZONEGO ZU¯YCIA MATERIA£ÓW
		{"$37", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszZuzycieMaterialow"},
		{"$38", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszZuzycieMaterialow"},
		{"$39", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszZuzycieMaterialow"},
		{"$40", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszZuzycieMaterialow"},

		//8. KOSZTY CZASU NA POMOC
		{"$41", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyCzasuNaPomoc"},
		{"$42", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyCzasuNaPomoc"},
		{"$43", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyCzasuNaPomoc"},
		{"$44", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyCzasuNaPomoc"},

		//9. KOSZTY ADAPTACJI POMIESZCZEÑ
		{"$45", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdaptacjiPomiesz"},
		{"$46", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdaptacjiPomiesz"},
		{"$47", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdaptacjiPomiesz"},
		{"$48", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdaptacjiPomiesz"},

		//10. KOSZTY NABYCIA OD OSÓB NIEPE£NOSPRAWNYCH
		{"$49", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyNabyciaOdOsobNiep"},
		{"$50", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyNabyciaOdOsobNiep"},
		{"$51", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyNabyciaOdOsobNiep"},
		{"$52", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyNabyciaOdOsobNiep"},

		//11. KOSZTY ROZBUDOWY ZAK£ADU
		{"$53", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRozbudZaklad"},
		{"$54", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRozbudZaklad"},
		{"$55", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRozbudZaklad"},
		{"$56", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRozbudZaklad"},

		//12. KOSZTY ADMINISTRACYJNE
		{"$57", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdministracyjne"},
		{"$58", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdministracyjne"},
		{"$59", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdministracyjne"},
		{"$60", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdministracyjne"},

		//13. KOSZTY TRANSPORTOWE
		{"$61", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyTransportowe"},
		{"$62", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyTransportowe"},
		{"$63", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyTransportowe"},
		{"$64", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyTransportowe"},

		//14. KOSZTY ZREKOMPENSOWANIA
		{"$65", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZrekompensowania"},
		{"$66", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZrekompensowania"},
		{"$67", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZrekompensowania"},
		{"$68", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZrekompensowania"},

		//15. RYCZA£T
		{"$69", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRyczalt"},
		{"$70", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRyczalt"},
		{"$71", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRyczalt"},
		{"$72", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRyczalt"},

		//OGÓ£EM
		{"$73", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodOgolem"},
		{"$74", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem"},

		//OŒWIADCZENIE
		{"$75", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@dataWypelnienia"},
		{"$76", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@imieNazwiskoOsobyPodpisujacej"},
			//dane osoby reprezentuj¹cej

		//KOREKTA
		//NAGŁÓWEK WNIOSKU
		{"$1R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},

		//KARTA PRACODAWCY
		{"$2R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"},
		{"$3R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"},
		{"$4R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"},
		{"$5R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
		{"$6R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
		{"$7R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
		{"$8R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
		{"$9R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},
		{"$10R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"},
		{"$11R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"},
		{"$12R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"},

		//INFORMACJA FORMULARZA
		{"$OS13R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
		{"$C14", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
		{"$C15", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@podwKosztyZatrudnienia"},

		//WNIOSKOWANE KWOTY DOFINANSOWANIA
		{"$CS16", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof1"},
		{"$CS17", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof2"},
		{"$CS18", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof3"},
		{"$CS19", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof4"},
		{"$CS20", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof5"},
		{"$CS21", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof6"},
		{"$CS22", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof7"},
		{"$CS23", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof8"},
		{"$CS24", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof9"},
		{"$CS25", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof10"},
		{"$CS26", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof11"},
		{"$CS27", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof12"},

		//KWOTY DOFINANSOWANIA POBRANE NIENALE¯NIE
		{"$CS28", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie1"},
		{"$CS29", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie2"},
		{"$CS30", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie3"},
		{"$CS31", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie4"},
		{"$CS32", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie5"},
		{"$CS33", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie6"},
		{"$CS34", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie7"},
		{"$CS35", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie8"},
		{"$CS36", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie9"},
		{"$CS37", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie10"},
		{"$CS38", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie11"},
		{"$CS39", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie12"},

		//KWOTY POBRANEGO DOFINANSOWANIA ZWRÓCONE
		{"$CS40", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie1"},
		{"$CS41", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie2"},
		{"$CS42", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie3"},
		{"$CS43", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie4"},
		{"$CS44", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie5"},
		{"$CS45", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie6"},
		{"$CS46", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie7"},
		{"$CS47", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie8"},
		{"$CS48", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie9"},
		{"$CS49", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie10"},
		{"$CS50", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie11"},
		{"$CS51", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie12"},

		//KWOTY DOFINANSOWANIA PRZEKAZANE NA ZFRON
		{"$CS52", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON1"},
		{"$CS53", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON2"},
		{"$CS54", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON3"},
		{"$CS55", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON4"},
		{"$CS56", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON5"},
		{"$CS57", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON6"},
		{"$CS58", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON7"},
		{"$CS59", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON8"},
		{"$CS60", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON9"},
		{"$CS61", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON10"},
		{"$CS62", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON11"},
		{"$CS63", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON12"},

		//KWOTY PONIESIONYCH DODATKOWYCH KOSZTÓW
		{"$CS64", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty1"},
		{"$CS65", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty2"},
		{"$CS66", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty3"},
		{"$CS67", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty4"},
		{"$CS68", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty5"},
		{"$CS69", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty6"},
		{"$CS70", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty7"},
		{"$CS71", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty8"},
		{"$CS72", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty9"},
		{"$CS73", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty10"},
		{"$CS74", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty11"},
		{"$CS75", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty12"},

		//SUMY DOFINANSOWANIA ROCZNEGO
		{"$76R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26"},
 		{"$77R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25"},
		{"$78R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25i26"},
		{"$79R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25budzet"},
 		{"$80R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26d"},

		//SUMY DOFINANSOWANIA ROCZNEGO PRZEDSIÊBIORCY
		{"$81R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaOgolem"},
		{"$82R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25"},
		{"$83R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25pfron"},
		{"$84R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25budzet"},
		{"$85R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26a"},
		{"$86R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt1"},
		{"$87R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt1a"},
		{"$88R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt1b"},
		{"$89R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt2"},
		{"$90R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26d"},

		//ROZLICZENIE DOFINANSOWANIA I REFUNDACJI
		{"$91R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt26NienalezniePobrana"},
		{"$92R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt25NienalezniePobrana"},
		{"$93R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@maksymalnaWielkoscPomocy"},
		{"$94R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@sumaPodwyzszonychKosztow"},
		{"$95R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@wynagrodzenieOsiagane"},
		{"$96R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@nadwyzkaPomocy"},
		{"$97R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaKosztowDoZrek"},
		{"$98R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaZPoz83DoZwrotu"},
		{"$99R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaZPoz84DoZwrotu"},
		{"$100R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaDoZwrotu"},

		//OŒWIADCZENIE
		{"$101R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
		{"$102R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
			//dane osoby reprezentuj¹cej
	};
	

}
