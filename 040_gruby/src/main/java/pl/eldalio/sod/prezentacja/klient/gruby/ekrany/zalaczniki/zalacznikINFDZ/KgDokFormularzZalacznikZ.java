/*
 * Form screen for an attachment, built on KgDokWidokZalacznikZ and created from a DOM, a file, a
 * parent document id or just a version. The id-based constructor scans the index for the entry
 * with that id and takes its dajOkresSpr value. It writes that value and the parent id into the
 * page controls by XPath through PomocnikWniosku.ustawWartosci. It then runs checkbox validation
 * on the adresJak control and applies field availability. Availability acts only for version 3
 * when PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca() is true, disabling and clearing the
 * imie and nazwisko controls; every control pass works on DaneGlobalne.cc.strony.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ;

import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokFormularzZalacznikZ extends KgDokWidokZalacznikZ {

    /**
     * Unlike the file and id constructors, this one never calls ustawDostepnoscPol, so no
     * availability pass runs here.
     */
    public KgDokFormularzZalacznikZ(Document dom, int wersja) {
        super(dom, wersja);
    }

    public KgDokFormularzZalacznikZ(String plik, int wersja)
            throws ENiewaznyIndeks {
        super(plik, wersja);
        ustawDostepnoscPol(wersja);
    }

    public KgDokFormularzZalacznikZ(final String idDokumentuNad,
                                    boolean czyZInfD, int wersja) {
        super(wersja);
        Hashtable<String, String> hash = new Hashtable<String, String>();
        // A one-element array is used because the anonymous search callback cannot assign a
        // captured local; it stays null if no entry matches.
        final String[] okres = new String[]{null};
        if (idDokumentuNad != null) {
            // Returning true keeps the scan going and false ends it, so the first entry whose id
            // equals idDokumentuNad supplies the period.
            PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
                @Override
                public boolean znajdzPlik(DaneIndeksowe di) {
                    if (idDokumentuNad.equals(di.dajIdDokumentu())) {
                        okres[0] = di.dajOkresSpr();
                        return false; // przestań szukać
                    }
                    return true;
                }
            });
        }

        // Skipped when no entry matched or its period is null, since Hashtable rejects null
        // values.
        if (okres[0] != null)
            hash.put(
                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
                    okres[0]);
        // Hashtable.put throws NullPointerException on a null value, so the parent id is added
        // only when it is given.
        if (idDokumentuNad != null)
            hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",
                    idDokumentuNad);
        // Values go in before the two control passes below, so those passes see the filled-in
        // pages.
        PomocnikWniosku.ustawWartosci(
                DaneGlobalne.cc.strony, hash);
        ustawAdresKorespondencyjny();

        ustawDostepnoscPol(wersja);

    }

    /**
     * Any version other than 3 leaves every control unchanged.
     */
    private void ustawDostepnoscPol(int wersja) {
        if (wersja == 3) {
            PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
                @Override
                public void wywolaj(IWolacz iw) {

                    if (!(iw instanceof IWartoscPola)) {
                        return;
                    }

                    IWartoscPola iww = (IWartoscPola) iw;
                    // Putting the constant first in equals makes a null XPath a plain mismatch
                    // instead of an exception.
                    if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie"
                            .equals(iww.dajXpath())) {

                        // This is checked once for each matching control; when it is false the
                        // field stays enabled and keeps its value.
                        if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()) {
                            iww.setEnabled(false);
                            iww.ustawWartosc("");
                        }
                    } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko"
                            .equals(iww.dajXpath())) {
                        if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()) {
                            iww.setEnabled(false);
                            iww.ustawWartosc("");
                        }

                    }
                }
            }, DaneGlobalne.cc.strony);

        }
    }

    /**
     * Only a control that is both IWartoscPola and IWalidacjaCheckBoxa and is bound to the
     * adresJak XPath gets walidujCheckBoxa; every other control is passed over.
     */
    private void ustawAdresKorespondencyjny() {
        final String xPathAdresJak = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak";
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {

                if (!(iw instanceof IWartoscPola)) {
                    return;
                }

                IWartoscPola iww = (IWartoscPola) iw;
                if (iww instanceof IWalidacjaCheckBoxa) {
                    if (xPathAdresJak.equals(iww.dajXpath())) {
                        ((IWalidacjaCheckBoxa) iww).walidujCheckBoxa();
                    }
                }
            }
        }, DaneGlobalne.cc.strony);
    }

    public KgDokFormularzZalacznikZ(int wersja) {
        super(wersja);
    }

    @Override
    public String dajInfo() {
        // Versions below 3 get the INF-D-Z title, so version 2 gives FORMULARZ INF-D-Z while 3 or
        // higher gives FORMULARZ WN-D cz. II.
        return (dajWersje() < 3 ? "FORMULARZ INF-D-Z" : "FORMULARZ WN-D cz. II");
    }

    @Override
    public void akcjaAnuluj() {
        DaneGlobalne.eh.anuluj();
    }
}
