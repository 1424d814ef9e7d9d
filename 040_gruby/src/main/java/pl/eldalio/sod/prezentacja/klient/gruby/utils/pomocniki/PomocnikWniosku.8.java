package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import org.w3c.dom.Document;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;

public class PomocnikWniosku {

	/**
	 * <p/>
	 * W infdp5 należy zmiennić wartość wersjaTypu na "8"
	 * Usunąć atrybuty /parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/nrDowodu i imie2
	 * Usunąć atrybuty /parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/wojewodztwo, powiat, gmina, miejscowosc
	 * Usunąć atrybuty /parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/kodPocztowy, poczta, ulica, nrDomu, nrLokalu
	 * Usunąć atrybut /parametry/dokument/tresc/daneInformacji/rodzajInformacji
	 * Usunąć atrybut /parametry/dokument/tresc/daneInformacji/nrKolejny
	 * Ustawić atrybuty l. pracowników z kat. chronionej i normalnej (także emerytów/rencistów) na wartość 0,000
	 * Ustawić atrybuty kwot w zatrudnieniu oraz /parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/kwota na wartość 0,00
	 * Wyczyścić atrybut wynMinimalne i ponownie dołączyć słowniki
	 */
	public static Document wersjaInfdp5na8(final Document dokument) {
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "8");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny");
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
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie");

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");
		final String odDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", odDnia);
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", "");
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}


	/**
	 * <p/>
	 * W infdp6 należy zmiennić wartość wersjaTypu na "8"
	 * Usunąć atrybut /parametry/dokument/tresc/metrykaPracownika/zatrudnienie/wynMinimalne
	 * Usunąć atrybut /parametry/dokument/tresc/metrykaPracownika/zatrudnienie/efektZachety
	 * Usunąć atrybut /parametry/dokument/tresc/metrykaPracownika/zatrudnienie/pracWykDzG
	 * Usunąć atrybut /parametry/dokument/tresc/metrykaPracownika/zatrudnienie/stanowiPomocPubliczna
	 * Przepisać okresSprawozdawczy do okresSprawozdawczyWynagrodzenie
	 * Ustawić atrybuty l. pracowników z kat. chronionej i normalnej (także emerytów/rencistów) na wartość 0,000
	 * Dodać formatowanie wartości 0,00 do atrybutów: kosztyPlacy, limitKosztowPlacy, pomniejszenia, kwUstalona, kwota w pomocPublicznej, kwDofWyplata
	 * Ustawić wynMinimalne na kwotę minimalną dla okresu sprawozdawczego
	 */
	public static Document wersjaInfdp6na8(final Document dokument) {
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "8");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");

		final String odDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", odDnia);
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie", PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna", "");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", MenadzerKwotyMinimalnej.dajKwoteMinimalna(PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")));

		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}

}
