package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;
import java.util.Hashtable;
import org.w3c.dom.Document;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow2;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow3;

public class PomocnikWniosku
{
   
   public static Document wersjaInfdp1na2( Document dokument )
   {
      
      //usuniecie atrybutu w 'zatrudnienie'
      PomocnikDOM.usunWezel( dokument, 
                             "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia" );

      
      //**********utworzenie nowych wartosci pomniejszen**********
      //odczyt starych atrybutow
      double pomniejszeniaZUS = PomocnikDOM.dajDouble( dokument
                                                   , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS"
                                                   , 0.0 );
      
      double pomniejszeniaInne = PomocnikDOM.dajDouble( dokument
                                                    , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne"
                                                    , 0.0 );

      //suma pomniejszen (po ich zaokragleniu)
      double pomniejszenia = PomocnikAlgorytmow.zaokraglij( pomniejszeniaZUS ) + PomocnikAlgorytmow.zaokraglij( pomniejszeniaInne );
      
      pomniejszenia = PomocnikAlgorytmow.zaokraglij( pomniejszenia );
      
      //usuniecie starych atrybutow
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne" );
      
      //utworzenie atrybutu z wartoscia pomniejszenia
      String s_pomn = PomocnikAlgorytmow.dajString( pomniejszenia );
      if ( s_pomn.length()==3 ) s_pomn = s_pomn + "0";
      utworzObiekt( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", s_pomn );
      
      utworzObiekt( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach", "0,00" );
      
      
      
      
      
      
      //********** dodanie atrybutow *******************************************
      
      //normS()x przyjmuje wartosc norm()x, a chron()x 0.0
      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny" ) );
      
      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany" ) );

      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki" ) );

      
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny",
                                "0,000" );
      
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki",
                                "0,000" );

      
      

      //zerowanie norm()x
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki",
                                "0,000" );
      
      
      
      //ustawienie nowego atrybutu
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna",
                                "0,00" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON",
                                "0,00" );

      //**********zerowanie kwotyPoPomniejszeniach i kwotyUstalonej
      PomocnikDOM.ustawWartosc( dokument
                              , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach"
                              , "0,00" );
      
      
      PomocnikDOM.ustawWartosc( dokument
                                         , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona"
                                         , "0,00" );

      
      String rozwStosPracy = PomocnikDOM.dajWartosc( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy");
      if ( "".equals( rozwStosPracy ) )
      {
         rozwStosPracy = "1";
      }
      
      PomocnikDOM.ustawWartosc( dokument, 
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy",
                                rozwStosPracy );

      

      
      //**********ustawienie nowej wersji **********
      PomocnikDOM.ustawWartosc( dokument, 
                                "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                                "2" );
      
      
      //**********polecenie przeliczenia**********
      
      double wynWyplacone = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone"
                                                  , 0.0 );

      double wynOsiagane = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane"
                                                  , 0.0 );

      double wynMinimalne = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"
                                                  , 0.0 );

      
      double chronLekki = PomocnikDOM.dajDouble( dokument, 
                                                 "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", 
                                                 0.0 );
      double chronUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", 
                                                0.0 );
      double chronZnaczny = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", 
                                                0.0 );


      double normLekki = PomocnikDOM.dajDouble( dokument, 
                                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", 
                                          0.0 );
      double normUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                               "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", 
                                               0.0 );
      double normZnaczny = PomocnikDOM.dajDouble( dokument, 
                                           "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", 
                                           0.0 );

      
      double chronSLekki = PomocnikDOM.dajDouble( dokument, 
                                                 "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", 
                                                 0.0 );
      double chronSUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", 
                                                0.0 );
      double chronSZnaczny = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", 
                                                0.0 );


      double normSLekki = PomocnikDOM.dajDouble( dokument, 
                                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", 
                                          0.0 );
      double normSUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                               "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", 
                                               0.0 );
      double normSZnaczny = PomocnikDOM.dajDouble( dokument, 
                                           "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", 
                                           0.0 );
      
      Hashtable wynik = PomocnikAlgorytmow2.oblicz( wynOsiagane,
                                                    wynWyplacone,
                                                    wynMinimalne,
                                                    pomniejszenia,
                                                    chronZnaczny,
                                                    chronUmiarkowany,
                                                    chronLekki,
                                                    chronSZnaczny,
                                                    chronSUmiarkowany,
                                                    chronSLekki,
                                                    normZnaczny,
                                                    normUmiarkowany,
                                                    normLekki,
                                                    normSZnaczny,
                                                    normSUmiarkowany,
                                                    normSLekki );
      
      
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",
                   (String) wynik.get( "KWOTA_USTALONA" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach",
                   (String) wynik.get( "KWOTA_PO_POMNIEJSZENIACH" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna",
                   (String) wynik.get( "KWOTA_DOFINANSOWANIA" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON",
                   (String) wynik.get( "KWOTA_DO_ZFRON" ) );
      
      
      usunSlowniki(  dokument );
      
      CLWniosekAbstrakcyjny.dolaczSlowniki( dokument );
      
      return dokument;
   }

   public static Document wersjaInfdp1na3( Document dokument )
   {
      
      //usuniecie atrybutu w 'zatrudnienie'
      PomocnikDOM.usunWezel( dokument, 
                             "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia" );

      
      //**********utworzenie nowych wartosci pomniejszen**********
      //odczyt starych atrybutow
      double pomniejszeniaZUS = PomocnikDOM.dajDouble( dokument
                                                   , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS"
                                                   , 0.0 );
      
      double pomniejszeniaInne = PomocnikDOM.dajDouble( dokument
                                                    , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne"
                                                    , 0.0 );

      //suma pomniejszen (po ich zaokragleniu)
      double pomniejszenia = PomocnikAlgorytmow.zaokraglij( pomniejszeniaZUS ) + PomocnikAlgorytmow.zaokraglij( pomniejszeniaInne );
      
      pomniejszenia = PomocnikAlgorytmow.zaokraglij( pomniejszenia );
      
      //usuniecie starych atrybutow
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne" );
      
      //utworzenie atrybutu z wartoscia pomniejszenia
      String s_pomn = PomocnikAlgorytmow.dajString( pomniejszenia );
      if ( s_pomn.length()==3 ) s_pomn = s_pomn + "0";
      utworzObiekt( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", s_pomn );
      
      utworzObiekt( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach", "0,00" );
      
      
      
      //********** dodanie atrybutow *******************************************
      
      //normS()x przyjmuje wartosc norm()x, a chron()x 0.0
      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny" ) );
      
      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany" ) );

      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki" ) );

      
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny",
                                "0,000" );
      
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki",
                                "0,000" );

      
      

      //zerowanie norm()x
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki",
                                "0,000" );
      
      
      
      //ustawienie nowego atrybutu
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna",
                                "0,00" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON",
                                "0,00" );

      //**********zerowanie kwotyPoPomniejszeniach i kwotyUstalonej
      PomocnikDOM.ustawWartosc( dokument
                              , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach"
                              , "0,00" );
      
      
      PomocnikDOM.ustawWartosc( dokument
                                         , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona"
                                         , "0,00" );

      
      String rozwStosPracy = PomocnikDOM.dajWartosc( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy");
      if ( "".equals( rozwStosPracy ) )
      {
         rozwStosPracy = "1";
      }
      
      PomocnikDOM.ustawWartosc( dokument, 
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy",
                                rozwStosPracy );

      

      
      //**********ustawienie nowej wersji **********
      PomocnikDOM.ustawWartosc( dokument, 
                                "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                                "3" );
      
      
      //**********polecenie przeliczenia**********
      
      double wynWyplacone = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone"
                                                  , 0.0 );

      double wynOsiagane = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane"
                                                  , 0.0 );

      double wynMinimalne = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"
                                                  , 0.0 );

      
      double chronLekki = PomocnikDOM.dajDouble( dokument, 
                                                 "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", 
                                                 0.0 );
      double chronUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", 
                                                0.0 );
      double chronZnaczny = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", 
                                                0.0 );


      double normLekki = PomocnikDOM.dajDouble( dokument, 
                                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", 
                                          0.0 );
      double normUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                               "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", 
                                               0.0 );
      double normZnaczny = PomocnikDOM.dajDouble( dokument, 
                                           "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", 
                                           0.0 );

      
      double chronSLekki = PomocnikDOM.dajDouble( dokument, 
                                                 "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", 
                                                 0.0 );
      double chronSUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", 
                                                0.0 );
      double chronSZnaczny = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", 
                                                0.0 );


      double normSLekki = PomocnikDOM.dajDouble( dokument, 
                                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", 
                                          0.0 );
      double normSUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                               "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", 
                                               0.0 );
      double normSZnaczny = PomocnikDOM.dajDouble( dokument, 
                                           "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", 
                                           0.0 );
      
      Hashtable wynik = PomocnikAlgorytmow3.oblicz( wynOsiagane,
                                                    wynWyplacone,
                                                    wynMinimalne,
                                                    pomniejszenia,
                                                    chronZnaczny,
                                                    chronUmiarkowany,
                                                    chronLekki,
                                                    chronSZnaczny,
                                                    chronSUmiarkowany,
                                                    chronSLekki,
                                                    normZnaczny,
                                                    normUmiarkowany,
                                                    normLekki,
                                                    normSZnaczny,
                                                    normSUmiarkowany,
                                                    normSLekki );
      
      
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",
                   (String) wynik.get( "KWOTA_USTALONA" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach",
                   (String) wynik.get( "KWOTA_PO_POMNIEJSZENIACH" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna",
                   (String) wynik.get( "KWOTA_DOFINANSOWANIA" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON",
                   (String) wynik.get( "KWOTA_DO_ZFRON" ) );
      
      
      usunSlowniki(  dokument );
      
      CLWniosekAbstrakcyjny.dolaczSlowniki( dokument );
      
      return dokument;
   }
}
