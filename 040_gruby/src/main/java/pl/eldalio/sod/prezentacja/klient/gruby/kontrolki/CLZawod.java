package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Kontrolka kodu zawodu.
 */
public class CLZawod extends PdTextField implements IWartoscPola, IWalidacja, IDlugoscPola {

    private String xPath=null; //xpath przypisany kontrolce
    private String tekstBledu="B\u0142\u0119dna warto\u015b\u0107 pola 'zaw\u00f3d'"; //tekst komunikatu o b³êdzie pola 
    private int dlugoscPola=6; //dlugosc pola
    private String wymagane=null; //czy pole jest wymagane
    //document do tekstu kontrolki

    @Override
    protected Document createDefaultModel() {
        // Filtering happens in the document, so typing, pasting and setText all go through the
        // same checks.
        return new PlainDocument() {

            // A batch that would exceed dlugoscPola is dropped whole, not truncated, so a pasted
            // "1234567" with the limit at 6 inserts nothing.
            @Override
            public void insertString(int offset,String  str,AttributeSet attr) throws BadLocationException {

                //ograniczenie dlugosci pola
                if(str.length() + getLength() > dlugoscPola)
                    return ;

                //edytowalne tylko liczby
                for(int i=0;i<str.length();++i)
                {
                    // Any character other than an ASCII digit rejects the whole batch, including
                    // spaces and signs.
                    if(str.charAt(i)>'9' || str.charAt(i)<'0')
                        return ;
                }
                // This runs only after both checks pass, so the document always holds at most
                // dlugoscPola digits.
                super.insertString(offset, str, attr);
            }

        };
    }

    //domyœlny konstruktor
    public CLZawod() {
        // usunBlad restores this same colour, so the two must stay in step.
        setBackground(DaneGlobalne.kolorEdycji);
    }

    /**
     * zwraca zawartoœæ kontrolki
     * @return zawartoœæ kontrolki (kod zawodu)
     */
    @Override
    public String dajWartosc() {
        // A zero-length result means the field is empty.
        return getText();
    }

    /**
     * czy warotœc kontrolki jest poprawna
     * @return prawda: poprawna, fa³sz: niepoprawna
     */
    @Override
    public boolean waliduj() {
        //kontrolka musi zawieraæ podan¹ liczbê cyfr
        if(dajWartosc().length()!=dlugoscPola) return false;
        else return true;
    }

    /**
     * ustawia xPath dla kontrolki
     * @param xPath zwracany xPath
     */
    @Override
    public void ustawXPATH(String xPath) {
        this.xPath=xPath;
    }

    /**
     * ustawia zawartoœæ kontrolki
     * @param wartosc nowa wartoœæ kontrolki
     */
    @Override
    public void ustawWartosc(String wartosc) {
        // Goes through the filtering document, so a non-numeric or over-long value leaves the
        // field unchanged.
        this.setText(wartosc);
    }

    /**
     * zwraca xPath przypisany do kontrolki
     * @return xPath
     */
    @Override
    public String dajXpath() {
        return xPath;
    }

    /**
     * poblierz d³ugoœci pola
     * @return d³ugoœæ pola
     */
    @Override
    public int dajDlugoscPola() {
        return dlugoscPola;
    }

    /**
     * ustawienie d³ugoœci pola
     * @param dlugosc d³ugoœæ pola
     */
    @Override
    public void ustawDlugoscPola(int dlugosc) {
        // The new limit applies only to later insertions and to waliduj; text already present is
        // not cut.
        this.dlugoscPola=dlugosc;
    }

    /**
     * czy kontrolka jest wymagana
     * @return true: wymagana, false: niewymagana
     */
    @Override
    public String dajWymagane() {
        return wymagane;
    }

    /**
     * ustawienie czy kontrolka jest wymagana
     * @param wymagane wymagane: true, niewymagane: false
     */
    @Override
    public void ustawWymagane(String wymagane) {
        this.wymagane=wymagane;
    }

    /**
     * oznaczanie kontrolki jako niepoprawnej
     * @return tekst komunikatu o b³êdzie
     */
    @Override
    public String ustawBlad() {
        //kolor t³a kontrolki: kolor b³êdu
        this.setBackground(DaneGlobalne.kolorBledu);
        // Marks the error by background colour, unlike CLZatrudnienie, which recolours its text.
        return tekstBledu;
    }

    /**
     * usuwanie oznaczenia o niepoprawnoœci
     */
    @Override
    public void usunBlad() {
        //przywrócenie domyœlnego koloru t³a
        this.setBackground(DaneGlobalne.kolorEdycji);
    }

}
