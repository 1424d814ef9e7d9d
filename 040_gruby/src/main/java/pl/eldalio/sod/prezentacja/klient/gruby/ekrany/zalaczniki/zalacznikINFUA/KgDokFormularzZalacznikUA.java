package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA;

import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Formularz edycji załącznika INF-U-A
 */
public class KgDokFormularzZalacznikUA extends KgDokWidokZalacznikUA {
    /**
     * Konstruktor
     * 
     * @param dom
     *            - Document
     * @param wersja
     *            - wersja wniosku
     */
    public KgDokFormularzZalacznikUA(Document dom, int wersja) {
        // Loads the given DOM through the view constructor; the form adds only editing behaviour.
        super(dom, wersja);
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
    public KgDokFormularzZalacznikUA(String plik, int wersja) throws ENiewaznyIndeks {
        // Reads the request from a file; an invalid index propagates as ENiewaznyIndeks.
        super(plik, wersja);
    }

    /**
     * Konstruktor
     * 
     * @param wersja
     *            - wersja wniosku
     */
    public KgDokFormularzZalacznikUA(int wersja) {
        // Creates an empty form with no data loaded.
        super(wersja);
    }

    /**
     * Konstruktor
     * 
     * @param idDokumentuNad
     *            - identyfikator dokumentu nadrzędnego
     * @param wersja
     *            - wersja wniosku
     */
    public KgDokFormularzZalacznikUA(String idDokumentuNad, boolean dodajNadrzedny, int wersja) {
        // Builds an empty form first so the controls exist before the preset values are written
        // into them.
        super(wersja);
        Hashtable hash = new Hashtable();
        // One-element array because the anonymous search class cannot assign a local variable,
        // only an effectively final array's element.
        final String okres[] = { null };
        if (idDokumentuNad != null) {
            // Pobieram okres sprawozdawczy z wniosku głównego
            PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
                CLWniosekAbstrakcyjny wnu = new WniosekWNU();

                public boolean znajdzPlik(DaneIndeksowe di) {
                    // A null prefix means this file is not a WNU type, so it is skipped and the
                    // search continues.
                    if (wnu.dajPrefixJezeliToTenTyp(di.dajTyp()) == null)
                        return true;// to nie formularz wnu, pomijam
                    else if (idDokumentuNad.equals(di.dajIdDokumentu())) {
                        okres[0] = di.dajOkresSpr();
                        // Returning false stops the search at the first matching parent.
                        return false;// koniec wyszukiwania
                    }
                    return true;// znalazłem inny formularz wnu, kontynuuję
                    // wyszukiwanie
                }
            });
        }
        // Gdy znalazłem okres sprawozdawczy
        if (okres[0] != null) {
            hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okres[0]);
            // Quarter is derived from the same period so the two fields agree.
            hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal", PdFormat
                    .dajKwartalZOkresuSprawozdawczego(okres[0]));
        }
        // The parent id is stored only when given; dodajNadrzedny is not read here.
        if (idDokumentuNad != null)
            hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
        PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
    }

    @Override
    public String dajInfo() {
        return "FORMULARZ INF-U-A";
    }

    @Override
    public void akcjaAnuluj() {
        DaneGlobalne.eh.anuluj();
    }

}
