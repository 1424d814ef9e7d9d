/*
 * Computes a form's refund amounts with one shared SpecInfdp4 calculator, and offers two ways to
 * do it. The no-argument oblicz walks the controls of the first page. It feeds input fields to the
 * calculator by their XPath, keeps references to the output fields, and then writes the computed
 * positions 43, 46, 48, 50 and 49 back into them. The parameterised oblicz takes the same inputs
 * as arguments and returns the results in a Hashtable keyed by the constants below, together with
 * the position-50 message flag. The calculator and the captured fields are static, so each call
 * works on state left by the previous one.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.util.Hashtable;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class PomocnikAlgorytmow4 {

    public static final String SPOSOB_ROZLICZENIA_KOSZTY   = "K";
    public static final String SPOSOB_ROZLICZENIA_RYCZALT  = "R";

    /**
     * Keys of the Hashtable returned by the parameterised oblicz; KOMUNIKAT_POZ_50 maps to a
     * Boolean and the others map to strings produced by jakoString.
     */
    public static final String KWOTA_USTALONA              = "KWOTA_USTALONA";
    public static final String KWOTA_NALEZNA               = "KWOTA_NALEZNA";
    public static final String KWOTA_DO_WYPLATY            = "KWOTA_DO_WYPLATY";
    public static final String KWOTA_POMN                  = "KWOTA_POMN";
    public static final String KWOTA_DO_ZFRON              = "KWOTA_DO_ZFRON";
    public static final String KOMUNIKAT_POZ_50            = "KOMUNIKAT_POZ_50";

    /**
     * Output controls captured during the control walk. They are static and are only assigned when
     * a matching XPath is found, so a control captured in one walk stays referenced until a later
     * walk finds one with the same XPath.
     */
    private static IWartoscPola poz43poleKwotaUstalona     = null;
    private static IWartoscPola poz46kwPoPomniejszeniach   = null;
    private static IWartoscPola poz48poleKwDofNalezna      = null;
    private static IWartoscPola poz50poleKwDofWyplata      = null;
    private static IWartoscPola poz49poleKwDofZfron        = null;

    /**
     * Single calculator shared by both oblicz methods and by czyKomunikatPoz50, so its flags and
     * results always reflect the most recent calculation.
     */
    private static SpecInfdp4   infdp4                     = new SpecInfdp4();

    /**
     * Recalculates the current form in place. It first loads the inputs and output controls from
     * the page, then computes the positions and writes each result into its captured field as a
     * string.
     */
    public static void oblicz() {
        pobierzWartosci();

        infdp4.noweObliczenia();

        poz43poleKwotaUstalona.ustawWartosc(infdp4.poz43Obl().jakoString());
        poz46kwPoPomniejszeniach.ustawWartosc(infdp4.poz46Obl().jakoString());
        poz48poleKwDofNalezna.ustawWartosc(infdp4.poz48Obl().jakoString());
        // The return value of poz49Obl is discarded here. Position 49 is written from dajPoz49
        // only after poz50Obl has run, so that field receives whatever position-49 value the
        // calculator holds once position 50 is computed.
        infdp4.poz49Obl();
        poz50poleKwDofWyplata.ustawWartosc(infdp4.poz50Obl().jakoString());
        poz49poleKwDofZfron.ustawWartosc(infdp4.dajPoz49().jakoString());

    }

    /**
     * Same calculation without any UI: every argument is stored in the calculator under its
     * position number, and the results come back as strings in a new Hashtable. Arguments are not
     * in position order, so callers must follow the signature exactly.
     */
    public static Hashtable oblicz(String poz37sposRozl, double poz38podwKoszty, double poz40skladki,
            double poz39kosztyPlacy, double poz42wynOsiagane, double poz44wynWyplacone, double poz47wynMinimalne,
            double poz45pomniejszenia, double poz24chronZnaczny, double poz25chronUmiarkowany, double poz26chronLekki,
            double poz27chronSZnaczny, double poz28chronSUmiarkowany, double poz29chronSLekki, double poz30normZnaczny,
            double poz31normUmiarkowany, double poz32normLekki, double poz33normSZnaczny, double poz34normSUmiarkowany,
            double poz35normSLekki, double poz41uzyskaneDof) {

        infdp4.noweObliczenia();
        infdp4.ustawPoz24(poz24chronZnaczny);
        infdp4.ustawPoz25(poz25chronUmiarkowany);
        infdp4.ustawPoz26(poz26chronLekki);
        infdp4.ustawPoz27(poz27chronSZnaczny);
        infdp4.ustawPoz28(poz28chronSUmiarkowany);
        infdp4.ustawPoz29(poz29chronSLekki);
        infdp4.ustawPoz30(poz30normZnaczny);
        infdp4.ustawPoz31(poz31normUmiarkowany);
        infdp4.ustawPoz32(poz32normLekki);
        infdp4.ustawPoz33(poz33normSZnaczny);
        infdp4.ustawPoz34(poz34normSUmiarkowany);
        infdp4.ustawPoz35(poz35normSLekki);
        infdp4.ustawPoz38(poz38podwKoszty);
        infdp4.ustawPoz39(poz39kosztyPlacy);
        infdp4.ustawPoz40(poz40skladki);
        infdp4.ustawPoz41(poz41uzyskaneDof);
        infdp4.ustawPoz42(poz42wynOsiagane);
        infdp4.ustawPoz44(poz44wynWyplacone);
        infdp4.ustawPoz45(poz45pomniejszenia);
        infdp4.ustawPoz47(poz47wynMinimalne);
        infdp4.ustawPoz37(poz37sposRozl);

        Hashtable wynik = new Hashtable();
        wynik.put(KWOTA_USTALONA, infdp4.poz43Obl().jakoString());
        wynik.put(KWOTA_POMN, infdp4.poz46Obl().jakoString());
        wynik.put(KWOTA_NALEZNA, infdp4.poz48Obl().jakoString());
        // The call order matches the UI variant: positions 49 and then 50 are computed before the
        // position-49 value is read, so both paths report the same numbers for the same inputs.
        infdp4.poz49Obl();
        wynik.put(KWOTA_DO_WYPLATY, infdp4.poz50Obl().jakoString());
        wynik.put(KWOTA_DO_ZFRON, infdp4.dajPoz49().jakoString());
        // The flag is read after poz50Obl, so it describes this calculation's position-50 result.
        wynik.put(KOMUNIKAT_POZ_50, new Boolean(infdp4.czyKomunikatPoz50()));
        return wynik;
    }

    /**
     * Walks the controls of the first page, routing each one by its XPath. Input fields push their
     * current value into the calculator, and output fields are stored for later writing.
     */
    private static void pobierzWartosci() {

        final CLObszarPrzewijalny strona;
        // Any exception while reaching strony[0], such as an absent cc or strony or an empty
        // array, is logged with code 0, and the method returns without walking any controls.
        try {
            strona = DaneGlobalne.cc.strony[0];
        } catch (Exception e) {
            DaneGlobalne.dajLogBld().dodajBlad(e.getLocalizedMessage(), 0, e);
            return;
        }

        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                // Only IWartoscPola controls expose an XPath and a value, so all other visited
                // controls are ignored.
                if (!(iw instanceof IWartoscPola)) {
                    return;
                }
                IWartoscPola iww = (IWartoscPola) iw;
                // The first chain covers the settlement method and the employment amounts. A
                // control that matches here can still be tested by the second chain below, but all
                // XPaths are distinct, so each control matches at most one branch across both
                // chains.
                if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy".equals(iww.dajXpath())) {
                    infdp4.ustawPoz37(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof".equals(iww.dajXpath())) {
                    infdp4.ustawPoz41(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane".equals(iww.dajXpath())) {
                    infdp4.ustawPoz42(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone".equals(iww.dajXpath())) {
                    infdp4.ustawPoz44(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne".equals(iww.dajXpath())) {
                    infdp4.ustawPoz47(iww.dajWartosc());
                }
                if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty".equals(iww.dajXpath())) {
                    infdp4.ustawPoz38(iww.dajWartosc());
                } else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki".equals(iww.dajXpath())) {
                    infdp4.ustawPoz40(iww.dajWartosc());
                } else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy".equals(iww.dajXpath())) {
                    infdp4.ustawPoz39(iww.dajWartosc());
                } else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia".equals(iww.dajXpath())) {
                    infdp4.ustawPoz45(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny".equals(iww.dajXpath())) {
                    infdp4.ustawPoz24(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany".equals(iww.dajXpath())) {
                    infdp4.ustawPoz25(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki".equals(iww.dajXpath())) {
                    infdp4.ustawPoz26(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny".equals(iww.dajXpath())) {
                    infdp4.ustawPoz27(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany".equals(iww.dajXpath())) {
                    infdp4.ustawPoz28(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki".equals(iww.dajXpath())) {
                    infdp4.ustawPoz29(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny".equals(iww.dajXpath())) {
                    infdp4.ustawPoz30(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany".equals(iww.dajXpath())) {
                    infdp4.ustawPoz31(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki".equals(iww.dajXpath())) {
                    infdp4.ustawPoz32(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny".equals(iww.dajXpath())) {
                    infdp4.ustawPoz33(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany".equals(iww.dajXpath())) {
                    infdp4.ustawPoz34(iww.dajWartosc());
                }else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki".equals(iww.dajXpath())) {
                    infdp4.ustawPoz35(iww.dajWartosc());
                }
                else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona".equals(iww.dajXpath())) {
                    poz43poleKwotaUstalona = iww;
                } else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach".equals(iww.dajXpath())) {
                    poz46kwPoPomniejszeniach = iww;
                } else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna".equals(iww.dajXpath())) {
                    poz48poleKwDofNalezna = iww;
                }  else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata".equals(iww.dajXpath())) {
                    poz50poleKwDofWyplata = iww;
                } else if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON".equals(iww.dajXpath())) {
                    poz49poleKwDofZfron = iww;
                }
            }
        }, strona);

    }
    /**
     * Reports the flag of the last calculation run by either oblicz; before any calculation it
     * reflects the calculator's initial state.
     */
    public static boolean czyKomunikatPoz50(){
        return infdp4.czyKomunikatPoz50();
    }
}
