/*
 * Sets up the global screen state for an INF-U-A document shown through DaneGlobalne. The
 * protected constructor registers the screen, drops the previous request, installs a WniosekINFUA
 * for wersja 1 or 2, loads the definition, binds events, removes the side panel, fills
 * configuration data and creates a new DaneWniosku. The public constructors run that setup first
 * and then load data from a file or a DOM into DaneGlobalne.cc.strony. The subclass
 * KgDokFormularzZalacznikUA reuses this setup, and instanceof checks switch between view and form
 * behaviour.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokZalacznikUA extends AbsZalacznik {

    /**
     * Konstruktor
     * 
     * @param wersja
     *            - wersja wniosku (1 lub 2 tworzy wniosek INF-U-A)
     */
    protected KgDokWidokZalacznikUA(int wersja) {
        DaneGlobalne.ustawBiezacyEkran(this);
        // usuwam ewentualny biezacy wniosek
        DaneGlobalne.eh.usunStaryWniosek();
        // Inside the anonymous class, this refers to the WniosekINFUA, so the screen is captured
        // here for the later check.
        final KgDokWidokZalacznikUA ja = this;
        // ustawiam biezacy wniosek
        if (wersja == 1 || wersja == 2) {
            WniosekINFUA wn = new WniosekINFUA() {

                @Override
                public void zmianaStrony(boolean ostatnia) {
                    // On the read-only view only, reaching the last page disables the
                    // dajPrzyciskZapisz button; the form subclass skips this.
                    if (!(ja instanceof KgDokFormularzZalacznikUA)) {
                        // jest to widok dokumentu
                        if (ostatnia)
                            DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
                                    DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
                    }

                }

            };
            // instanceof sees the subclass even inside this superclass constructor, because the
            // object's runtime type is already fixed.
            wn.obslugaCheckbox = this instanceof KgDokFormularzZalacznikUA;
            DaneGlobalne.biezacyWniosek = wn;
        }
        // pobieram definicję wniosku
        DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
        DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
        DaneGlobalne.cc.usunPanelBoczny();
        PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
        DaneGlobalne.daneWniosku = new DaneWniosku();
    }

    /**
     * Konstruktor
     * 
     * @param plik
     *            - nazwa pliku wniosku
     * @param wersja
     *            - wersja wniosku
     * @throws ENiewaznyIndeks
     */
    public KgDokWidokZalacznikUA(String plik, int wersja) throws ENiewaznyIndeks {
        // The full setup runs first, so the file's data is loaded into DaneGlobalne.cc.strony only
        // after the definition has been read.
        this(wersja);
        // Przesyłam dane do kontrolek
        PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony);

    }

    /**
     * Konstruktor
     * 
     * @param dom
     *            - Document
     * @param wersja
     *            - wersja wniosku
     */
    public KgDokWidokZalacznikUA(Document dom, int wersja) {
        this(wersja);
        PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
    }

    public String dajInfo() {
        return "PODGL\u0104D INF-U-A";
    }

}
