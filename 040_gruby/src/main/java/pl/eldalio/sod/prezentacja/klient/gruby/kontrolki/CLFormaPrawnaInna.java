/*
 * A combo box filled from the "kodySzczegolnejFormyPrawnej" dictionary plus an extra first entry.
 * It reports its selection as the text after the first space and selects entries through the
 * mnemonic table built by PomocnikCombo. The dictionary is loaded once into a static array when
 * the class initialises. mnemoniki is also static, so each constructor call overwrites the table
 * shared by every instance.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;

public class CLFormaPrawnaInna extends PdComboBox implements IWalidacja,IWartoscPola {

    private static final String tekstBledu = "Niepoprawny format pola 'Forma pomocy publicznej'";

    /**
     * nazwa slownika ktory ma byc zaladowany na ta liste
     */
    public final static String nazwaSlownika = "kodySzczegolnejFormyPrawnej";

    /**
     * elementy ktorymi ma byc wypelniona ta kontrolka
     */
    private static String elementy[] = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);

    /**
     * mnemoniki (zid) elementow listy
     */
    private static String mnemoniki[] = null;


    /**
     * XPATH ktory ma byc ustawiony dla tej kontrolki
     */
    private String xPath = null;

    /**
     * czy pole ma byc wymagane
     */
    private String wymagane = null;

    public CLFormaPrawnaInna() {
        // pierwszy element listy jest pusty
        String[] lista = new String[elementy.length+1];
        for(int i=elementy.length;i>0;i--)
        	lista[i] = elementy[i-1];
        lista[0] = "00| ";
        mnemoniki = PomocnikCombo.wypelnijZid(this, lista);
    }

    @Override
    public boolean waliduj() {
        // Fails only when the first item equals "blad", and removes that item, so a repeated call
        // returns true unless another "blad" item has moved to index 0.
        String wartosc = (String) getItemAt(0);
        if ("blad".equals(wartosc)) {
            removeItemAt(0);
            return false;
        }
        return true;
    }

    @Override
    public String dajWartosc() {
        // Drops everything up to and including the first space, so "AB xyz" gives "xyz"; with no
        // space indexOf returns -1 and the whole string is returned.
        String wartosc = (String) getSelectedItem();
        return wartosc.substring(wartosc.indexOf(" ")+1);
    }

    @Override
    public void ustawXPATH(String reprezentacjaXML) {
        this.xPath = reprezentacjaXML;
    }

    @Override
    public void ustawWartosc(String wartosc) {
        // An empty string leaves the current selection unchanged instead of looking it up in
        // mnemoniki.
        if("".equals(wartosc))
            return;
        PomocnikCombo.ustawElement(this, wartosc, mnemoniki);
    }

    @Override
    public String dajXpath() {
        return xPath;
    }

    @Override
    public String dajWymagane() {
        return wymagane;
    }

    @Override
    public void ustawWymagane(String stan) {
        this.wymagane = stan;
    }

    @Override
    public String ustawBlad() {
        setBackground(DaneGlobalne.kolorBledu);
        return tekstBledu;
    }

    @Override
    public void usunBlad() {
        setBackground(DaneGlobalne.kolorKlienta);
    }
}
