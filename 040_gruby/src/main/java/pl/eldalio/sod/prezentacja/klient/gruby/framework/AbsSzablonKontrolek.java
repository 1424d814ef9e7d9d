package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;

/**
 * Szablon wniosku.
 */
public abstract class AbsSzablonKontrolek extends Vector {

    /**
     * Maps field index to the value inserted after a template import; cleared together with
     * kontrolkiWadliwe by resetujWartosciSzablonu.
     */
    private Hashtable wartosciWstawiane = new Hashtable();
    private Set kontrolkiWadliwe = new HashSet();

    /**
     * Metoda na podstawie szablonu zwraca dane minimalne do wykonania wstępnej walidacji importu.
     * @return DaneWniosku - dane do walidacji
     */
    public abstract DaneWniosku pobierzDaneDoWalidacjiImport();

    /**
     * Metoda zwraca wartość odpowiadającą danemu indeksowi.
     *
     * @param index String
     * @return Object
     */
    public Object dajWartoscWstationa(String index) {
        return wartosciWstawiane.get(index);
    }

    /**
     * Metoda dodaje do szablonu wartość, którą należy wstawić na formatkę po zaimportowaniu szablonu.
     *
     * @param index String
     * @param wartosc String
     * @return boolean
     */
    public boolean dodajWartoscWstawiona(String index, String wartosc) {
        // A repeated index overwrites the earlier value; the result is always true.
        wartosciWstawiane.put(index, wartosc);
        return true;
    }

    /**
     * Metoda zwraca kontrolkę o podanym Xpath'ie.
     *
     * @param xpath XPath
     * @return Object - kontrolka lub null
     */
    public Object dajKontrolke(String xpath) {
        Object oKontrolka;
        if (xpath == null) {
            return null;
        }
        // Linear scan in list order; only elements that are both IWalidacja and IWartoscPola are
        // matched, and the first xpath match wins.
        for (int indexKontrolek = 0; indexKontrolek < size(); indexKontrolek++) {
            oKontrolka = get(indexKontrolek);
            if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {
                IWartoscPola war = (IWartoscPola) oKontrolka;
                if (xpath.equals(war.dajXpath())) {
                    return oKontrolka;
                }
            }
        }

        return null;
    }

    /**
     * Metoda zwraca wartość kontrolki.
     *
     * @param xpath XPath
     * @return String - Wartość szukanej kontrolki lub null gdy tej kontrolki nie znaleziono.
     */
    protected String dajWartosc(String xpath) {
        // Same lookup rule as dajKontrolke, but returns the control value, so null means either no
        // such control or a null value.
        Object oKontrolka;
        if (xpath == null) {
            return null;
        }
        for (int i = 0; i < size(); i++) {
            oKontrolka = get(i);
            if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {
                IWartoscPola war = (IWartoscPola) oKontrolka;
                if (xpath.equals(war.dajXpath())) {
                    return war.dajWartosc();
                }
            }
        }
        return null;
    }
    /**
     * Stored in a set, so marking the same xpath twice has no extra effect.
     */
    public void ustawKontrolkeWadliwa(String xPath){
        kontrolkiWadliwe.add(xPath);
    }
    public boolean czyKontrolkaWadliwa(String xPath){
        return kontrolkiWadliwe.contains(xPath);
    }

    public void resetujWartosciSzablonu(){
        wartosciWstawiane.clear();
        kontrolkiWadliwe.clear();
    }

}
