/*
 * Keeps the shortened employer name in step with the first-name and surname fields whenever
 * PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik() returns true. Each of the three document
 * callbacks rebuilds the name from both fields; when the configuration check returns false, the
 * shortened-name field is left unchanged.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLNazwaSkroconaPracodawcy;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;

public class ObslugaEkranuINFUZ implements DocumentListener  {

    private IWartoscPola imie = null;
    private IWartoscPola nazwisko = null;
    private IWartoscPola skroconaNazwaPracodawcy = null;

    public void ustawImie(IWartoscPola iwp) {
        imie = iwp;
    }

    public void ustawNazwisko(IWartoscPola iwp) {
        nazwisko = iwp;
    }

    public void ustawSkroconaNazwaPracodawcy(IWartoscPola iwp) {
        skroconaNazwaPracodawcy = iwp;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        ustawSkroconaNazwe();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        ustawSkroconaNazwe();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        ustawSkroconaNazwe();
    }
    
    /**
     * The text is joined as first name, one space, surname, and is cut to at most
     * CLNazwaSkroconaPracodawcy.dlugoscPola characters. For example, a joined text three
     * characters longer than that limit loses its last three characters. An empty first name still
     * leaves the leading space in place.
     */
    private void ustawSkroconaNazwe(){
       if(PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()){
           String imieNazwisko = imie.dajWartosc() + " " + nazwisko.dajWartosc();

           if (imieNazwisko.length() > CLNazwaSkroconaPracodawcy.dlugoscPola) {
                   imieNazwisko = imieNazwisko.substring(0, CLNazwaSkroconaPracodawcy.dlugoscPola);
           }
           skroconaNazwaPracodawcy.ustawWartosc(imieNazwisko);
       }
    }
}
