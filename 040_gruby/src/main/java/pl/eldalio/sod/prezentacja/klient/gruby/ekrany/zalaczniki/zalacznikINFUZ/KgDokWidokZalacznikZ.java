/*
 * Sets up an attachment screen by replacing the global request state in DaneGlobalne and then
 * filling the form pages from a file or a DOM document. Both public constructors first run the
 * protected one, which registers this screen, drops the old request, builds a request object
 * chosen by the version number, loads its definition and resets the form data. Only after that do
 * they pass their source to PomocnikWniosku.wczytajDane with DaneGlobalne.cc.strony. The version
 * is kept for dajInfo and dajWersje.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.KgDokFormularzZalacznikZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokZalacznikZ extends AbsZalacznik {

    /**
     * Chooses the request variant: 1 gives WniosekINFDZ, 2 gives WniosekINFDZ2, and any other
     * value, including 0 or negative ones, gives WniosekINFDZ3.
     */
    private final int wersja;
    
    protected KgDokWidokZalacznikZ(int wersja) {
        this.wersja = wersja;
        final KgDokWidokZalacznikZ ja = this; // Używane w klasach anonimowych do sprawdzenia typu bieżącego ekranu.

        // The screen is registered and the old request removed before a new one is assigned to
        // DaneGlobalne.biezacyWniosek.
        DaneGlobalne.ustawBiezacyEkran(this);
        DaneGlobalne.eh.usunStaryWniosek();
        {
            if (wersja == 1) {
                DaneGlobalne.biezacyWniosek = new WniosekINFDZ() {
                    @Override
                    public void zmianaStrony(boolean ostatnia) {
                        // Checks the runtime type of this screen, so on the last page the Save
                        // button is disabled only when the screen is not a
                        // KgDokFormularzZalacznikZ.
                        if (!(ja instanceof KgDokFormularzZalacznikZ)) {
                            if (ostatnia) {
                                DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
                            }
                        }
                    }
                };
            } else if (wersja == 2) {
                DaneGlobalne.biezacyWniosek = new WniosekINFDZ2() {
                    @Override
                    public void zmianaStrony(boolean ostatnia) {
                        if (!(ja instanceof KgDokFormularzZalacznikZ)) {
                            if (ostatnia) {
                                DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
                            }
                        }
                    }
                };
            } else {
                DaneGlobalne.biezacyWniosek = new WniosekINFDZ3() {
                    @Override
                    public void zmianaStrony(boolean ostatnia) {
                        if (!(ja instanceof KgDokFormularzZalacznikZ)) {
                            if (ostatnia) {
                                DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
                            }
                        }
                    }
                };
            }
        }

        // Runs after biezacyWniosek is assigned, so the definition is loaded for the new request
        // object.
        DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
        DaneGlobalne.cc.usunPanelBoczny();
        PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
        // A fresh DaneWniosku replaces any form data left in the global state.
        DaneGlobalne.daneWniosku = new DaneWniosku();
    }

    /**
     * Konstruktor
     */
    public KgDokWidokZalacznikZ(String plik, int wersja) throws ENiewaznyIndeks {
        this(wersja);
        try {
            // If the data cannot be read, ENiewaznyIndeks is rethrown unchanged to the caller
            // after the global state has already been reset.
            PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony);
        } catch (ENiewaznyIndeks e) {
            throw e;
        }
    }

    /**
     * Konstruktor
     */
    public KgDokWidokZalacznikZ(Document dom, int wersja) {
        this(wersja);
        PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
    }

    /**
     * Informacja o rodzaju klasy.
     *
     * @return String - opis rodzaju klasy.
     */
    @Override
    public String dajInfo() {
        // For example, version 2 gives "PODGLĄD INF-D-Z" and version 3 gives "PODGLĄD WN-D cz.
        // II".
        return dajWersje() < 3 ? "PODGLĄD INF-D-Z" : "PODGLĄD WN-D cz. II";
    }

    public int dajWersje() {
        return wersja;
    }

}
