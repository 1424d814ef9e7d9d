package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import org.w3c.dom.Document;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;

public class PomocnikWniosku {

    /**
     * Dokument INFDP wersja 7
     */
    public static Document wersjaInfdp7na6(Document dokument) {
        //Zmiana wersji
        PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "6");
        //Usuniecie wynMinimalne, efektZachety, pracWykDzG i stanowiPomocPubliczna
                              
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");
                            
        //Ponowne ustawienie okresZatrOdDnia
        String odDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", odDnia);
                 
        //Pusty okresSprawozdawczyWynagrodzenie
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie", ""); 

        //Atrybuty niepelnosprawnosci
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
        
        //kosztyPlacy, limitKosztowPlacy, pomniejszenia, kwUstalona
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");        
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");
        
        //stanowiPomocPubliczna
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna", "");        
        
        //Usuwamy efektZachety, pracWykDzG i stanowiPomocPubliczna
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG");                
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");
        
        //wynMinimalne
        String okres = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", PomocnikSlownikow.dajWartoscWynagrodzeniaMin(okres));
        
        //Usuwamy słowniki i dołączamy nowe
        usunSlowniki(dokument);                
        CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);        
        
        return dokument;
    }

    /**
     * Dokument INFDP wersja 4
     */
    public static Document wersjaInfdp4na8(Document dokument) {
        //Zmiana wersji
        PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "8");
                            
        //nrDowodu
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu");
        
        //imie2
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");
        
        //Dane adresowe
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu");
        
        
                        
        //Usuwamy atrybut rodzajInformacji
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

        //Usuwamy atrybut nrKolejny
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny");
        
        //Atrybuty niepelnosprawnosci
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
        
        //pomocPubliczna
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota");
        
        //kosztyPlacy, limitKosztowPlacy, pomniejszenia, kwUstalona
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona");        
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata");
        
        //Usuwamy wynMinimalne
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne");
        
        //Usuwamy okresSprawozdawczyWynagrodzenie
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie");
        
        //Atrybuty niepelnosprawnosci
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
        //kosztyPlacy, limitKosztowPlacy, pomniejszenia, kwUstalona
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");        
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");
        //okresZatrOdDnia
        String okresZatrOdDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", okresZatrOdDnia);        
        //wynMinimalne
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", "");
         
        //Usuwamy słowniki i doładowujemy nowe
        usunSlowniki(dokument);
        
        
        
        CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);                
        return dokument;
    }

}
