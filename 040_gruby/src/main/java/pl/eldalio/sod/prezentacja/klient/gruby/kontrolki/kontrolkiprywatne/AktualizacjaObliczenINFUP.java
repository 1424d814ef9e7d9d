/*
 * Keeps the INF-UP form's two computed fields in step with its inputs. It implements
 * DocumentListener and ActionListener so that text inserts, text removals and action events all
 * lead into oblicz(). oblicz() passes 24 input values to the PomocnikAlgorytmowINFUP helper and
 * writes the total into razem, then passes four more values to get the payout amount for
 * kwDoWyplaty. Nothing is computed until every field and the helper have been set through their
 * setters; until then each event is silently ignored. Action events from
 * CLSposobRozliczaniaKosztow also enable or disable three cost inputs, blanking or defaulting
 * them, before the recalculation.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLSposobRozliczaniaKosztow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.IPomocnikAlgorytmowINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmowINFUP;

/**
 * Klasa odpowiedzialna za zebranie wszystkich kontrolek wart. pola uzytych w zestawie INF-UP i
 * za pomoca pomocnika algorytmow przeliczenie odpowiednich sum czastkowych i ogolnej i umiecenie
 * jej we wskazanych polach formularza
 *
 */
public class AktualizacjaObliczenINFUP implements DocumentListener, ActionListener {

    /**
     * Helper that does the arithmetic on the string values. oblicz() checks through the getter
     * that it is set, then calls it directly through this field.
     */
    private PomocnikAlgorytmowINFUP pomocnikAlgorytmowInfUP=null;

    /**
     * Inputs 1–4 of obliczKwoteRazem, in this order. Like every field below, each starts as null
     * until its setter is called.
     */
    private IWartoscPola chronSZnaczny=null;
    private IWartoscPola chronSUmiarkowany=null;
    private IWartoscPola chronSLekki=null;
    private IWartoscPola chronSNieokreslony=null;

    /**
     * Inputs 5–6 of obliczKwoteRazem.
     */
    private IWartoscPola normSZnaczny=null;
    private IWartoscPola normSUmiarkowany=null;

    /**
     * Inputs 7–9 of obliczKwoteRazem.
     */
    private IWartoscPola ust4SZnaczny=null;
    private IWartoscPola ust4SUmiarkowany=null;
    private IWartoscPola ust4SLekki=null;

    /**
     * Inputs 10–13 of obliczKwoteRazem.
     */
    private IWartoscPola chronZnaczny=null;
    private IWartoscPola chronUmiarkowany=null;
    private IWartoscPola chronLekki=null;
    private IWartoscPola chronNieokreslony=null;

    /**
     * Inputs 14–15 of obliczKwoteRazem.
     */
    private IWartoscPola normZnaczny=null;
    private IWartoscPola normUmiarkowany=null;

    /**
     * Inputs 16–18 of obliczKwoteRazem.
     */
    private IWartoscPola ust4Znaczny=null;
    private IWartoscPola ust4Umiarkowany=null;
    private IWartoscPola ust4Lekki=null;

    /**
     * Input 19 of obliczKwoteRazem, placed between the six groups above and the five contribution
     * values below.
     */
    private IWartoscPola okresZatrudnienia=null;

    /**
     * First argument of obliczKwoteDoWyplaty. Because actionPerformed recalculates after every
     * action event that passes its guard, a freshly changed value here is picked up.
     */
    private IWartoscPola sposobRozlPomocy=null;

    /**
     * Arguments 2–4 of obliczKwoteDoWyplaty. actionPerformed enables or disables these three, and
     * if any of them is unset it ignores action events completely.
     */
    private IWartoscPola podwKoszty=null;
    private IWartoscPola kosztyPlacy=null;
    private IWartoscPola dofinansowanie=null;

    /**
     * oblicz() requires this to be set before it computes anything.
     */
    private IWartoscPola uzyskanaRef=null;

    /**
     * Inputs 20–22 of obliczKwoteRazem.
     */
    private IWartoscPola pracEmerytalne=null;
    private IWartoscPola pracRentowe=null;
    private IWartoscPola pracWypadkowe=null;
    /**
     * Inputs 23–24 of obliczKwoteRazem.
     */
    private IWartoscPola wynEmerytalne=null;
    private IWartoscPola wynChorobowe=null;

    /**
     * Output fields: razem receives the obliczKwoteRazem result and kwDoWyplaty the
     * obliczKwoteDoWyplaty result. Both are overwritten on every oblicz() that gets past its null
     * check.
     */
    private IWartoscPola razem=null;
    private IWartoscPola kwDoWyplaty=null;

    /**
     * Powoduje przeliczenie sum czesciowych oraz ogolnej
     * @param e
     */
    @Override
    public void insertUpdate(DocumentEvent e){
        // Every inserted character or paste lands here, so the totals are recomputed on each
        // keystroke. Partly typed input is handed to the helper as it stands.
        oblicz();
    }

    /**
     * Powoduje przeliczenie sum czesciowych oraz ogolnej
     * @param e
     */
    @Override
    public void removeUpdate(DocumentEvent e){
        // Deletions recompute too. Clearing a field therefore reaches the helper as an empty
        // string.
        oblicz();
    }

    /**
     * Nie uzywane
     * @param e
     */
    @Override
    public void changedUpdate(DocumentEvent e){}

    /**
     * Powoduje wlaczenie/wylaczenie mozliwosci edycji pol w zaleznosci od zmiany wartosci
     * pola rozliczania kosztow
     * i przeliczenie wartosci pola 'kwotaDoWyplaty' na podst, mozliwego swiezo zaktualizowanego
     * pola sposobrozliczaniapomocy.
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {

       // This guard runs before anything else. If any of the three cost inputs is still unset, the
       // event is dropped and no recalculation happens, even for sources other than
       // CLSposobRozliczaniaKosztow.
       if (podwKoszty==null || kosztyPlacy==null || dofinansowanie==null) return;



        // Only CLSposobRozliczaniaKosztow toggles the cost inputs. Any other action source goes
        // straight to the recalculation below.
        if(e.getSource() instanceof CLSposobRozliczaniaKosztow){

            // Command "N" disables the three cost inputs and blanks them. obliczKwoteDoWyplaty
            // then receives three empty strings for them.
            if("N".equals(e.getActionCommand())){
                podwKoszty.setEnabled(false);
                podwKoszty.ustawWartosc("");
                kosztyPlacy.setEnabled(false);
                kosztyPlacy.ustawWartosc("");
                dofinansowanie.setEnabled(false);
                dofinansowanie.ustawWartosc("");

            }else{
                // Any other command, including a null one, re-enables the three inputs. A blank
                // input is given "0,00" so the helper gets a number instead of an empty string,
                // while a value the user had typed is kept. For example, switching away from "N"
                // leaves "0,00" in all three.
                podwKoszty.setEnabled(true);
                if("".equals(podwKoszty.dajWartosc())) podwKoszty.ustawWartosc("0,00");
                kosztyPlacy.setEnabled(true);
                if("".equals(kosztyPlacy.dajWartosc())) kosztyPlacy.ustawWartosc("0,00");
                dofinansowanie.setEnabled(true);
                if("".equals(dofinansowanie.dajWartosc())) dofinansowanie.ustawWartosc("0,00");
            }
        }

        // Runs for every action event that passed the guard. It comes after the enable/blank step
        // so that the updated cost values are the ones used.
        oblicz();
    }

    /**
     * Przelicza kwote razem oraz kwote do wyplaty, o ile wszystkie pola i pomocnik sa ustawione
     */
    private void oblicz(){

        // Every input, both outputs and the helper must be non-null. Events arriving before all
        // setters have run therefore do nothing, rather than throwing a NullPointerException on
        // the calls below.
        if(dajChronSZnaczny()==null ||
            dajChronSUmiarkowany()==null ||
            dajChronSLekki()==null ||
            dajChronSZnaczny()==null ||
            dajChronSNieokreslony()==null ||
            dajNormSZnaczny()==null ||
            dajNormSUmiarkowany()==null ||
            dajUst4SZnaczny()==null ||
            dajUst4SUmiarkowany()==null ||
            dajUst4SLekki()==null ||
            dajChronZnaczny()==null ||
            dajChronUmiarkowany()==null ||
            dajChronLekki()==null ||
            dajChronNieokreslony()==null ||
            dajNormZnaczny()==null ||
            dajNormUmiarkowany()==null ||
            dajUst4Znaczny()==null ||
            dajUst4Umiarkowany()==null ||
            dajUst4Lekki()==null ||
            dajOkresZatrudnienia()==null ||
            dajSposobRozlPomocy()==null ||
            dajPodwKoszty()==null ||
            dajKosztyPlacy()==null ||
            dajDofinansowanie()==null ||
            dajUzyskanaRef()==null ||
            dajPracEmerytalne()==null ||
            dajPracRentowe()==null ||
            dajPracWypadkowe()==null ||
            dajWynEmerytalne()==null ||
            dajWynChorobowe()==null ||
            dajRazem()==null ||
            dajKwDoWyplaty()==null ||
            dajPomocnikAlgorytmowINFUP()==null ){



            return;

        }

        // The argument order is positional and must match the helper's parameter list. The values
        // are the raw strings from the controls, so any parsing or handling of blanks happens
        // inside the helper.
        String razem=pomocnikAlgorytmowInfUP.obliczKwoteRazem(
            dajChronSZnaczny().dajWartosc(),
            dajChronSUmiarkowany().dajWartosc(),
            dajChronSLekki().dajWartosc(),
            dajChronSNieokreslony().dajWartosc(),
            dajNormSZnaczny().dajWartosc(),
            dajNormSUmiarkowany().dajWartosc(),
            dajUst4SZnaczny().dajWartosc(),
            dajUst4SUmiarkowany().dajWartosc(),
            dajUst4SLekki().dajWartosc(),
            dajChronZnaczny().dajWartosc(),
            dajChronUmiarkowany().dajWartosc(),
            dajChronLekki().dajWartosc(),
            dajChronNieokreslony().dajWartosc(),
            dajNormZnaczny().dajWartosc(),
            dajNormUmiarkowany().dajWartosc(),
            dajUst4Znaczny().dajWartosc(),
            dajUst4Umiarkowany().dajWartosc(),
            dajUst4Lekki().dajWartosc(),
            dajOkresZatrudnienia().dajWartosc(),
            dajPracEmerytalne().dajWartosc(),
            dajPracRentowe().dajWartosc(),
            dajPracWypadkowe().dajWartosc(),
            dajWynEmerytalne().dajWartosc(),
            dajWynChorobowe().dajWartosc());

        // The total is written before the payout is computed. The payout call does not read razem,
        // so the two results do not depend on each other.
        dajRazem().ustawWartosc(razem);

        // Uses only the method field and the three cost inputs. After the "N" branch of
        // actionPerformed has blanked those inputs, they arrive here as empty strings.
        String kwotaDoWyplaty=pomocnikAlgorytmowInfUP.obliczKwoteDoWyplaty(
                        dajSposobRozlPomocy().dajWartosc(),
                        dajPodwKoszty().dajWartosc(),
                        dajKosztyPlacy().dajWartosc(),
                        dajDofinansowanie().dajWartosc());
        dajKwDoWyplaty().ustawWartosc(kwotaDoWyplaty);

    }


    /* ############################################################## */
    /* GETTERS AND SETTERS FOR WARTOSC PRIVATE FIELDS */
    /* ######################################### */

    public IWartoscPola dajChronSZnaczny() {
        return chronSZnaczny;
    }

    /**
     * Setters only store the reference and do not call oblicz(). The computed fields stay as they
     * are until the next document or action event.
     */
    public void ustawChronSZnaczny(IWartoscPola chronSZnaczny) {
        this.chronSZnaczny = chronSZnaczny;
    }

    public IWartoscPola dajChronSUmiarkowany() {
        return chronSUmiarkowany;
    }

    public void ustawChronSUmiarkowany(IWartoscPola chronSUmiarkowany) {
        this.chronSUmiarkowany = chronSUmiarkowany;
    }

    public IWartoscPola dajChronSLekki() {
        return chronSLekki;
    }

    public void ustawChronSLekki(IWartoscPola chronSLekki) {
        this.chronSLekki = chronSLekki;
    }

    public IWartoscPola dajChronSNieokreslony() {
        return chronSNieokreslony;
    }

    public void ustawChronSNieokreslony(IWartoscPola chronSNieokreslony) {
        this.chronSNieokreslony = chronSNieokreslony;
    }

    public IWartoscPola dajNormSZnaczny() {
        return normSZnaczny;
    }

    public void ustawNormSZnaczny(IWartoscPola normSZnaczny) {
        this.normSZnaczny = normSZnaczny;
    }

    public IWartoscPola dajNormSUmiarkowany() {
        return normSUmiarkowany;
    }

    public void ustawNormSUmiarkowany(IWartoscPola normSUmiarkowany) {
        this.normSUmiarkowany = normSUmiarkowany;
    }

    public IWartoscPola dajUst4SZnaczny() {
        return ust4SZnaczny;
    }

    public void ustawUst4SZnaczny(IWartoscPola ust4SZnaczny) {
        this.ust4SZnaczny = ust4SZnaczny;
    }

    public IWartoscPola dajUst4SUmiarkowany() {
        return ust4SUmiarkowany;
    }

    public void ustawUst4SUmiarkowany(IWartoscPola ust4SUmiarkowany) {
        this.ust4SUmiarkowany = ust4SUmiarkowany;
    }

    public IWartoscPola dajUst4SLekki() {
        return ust4SLekki;
    }

    public void ustawUst4SLekki(IWartoscPola ust4SLekki) {
        this.ust4SLekki = ust4SLekki;
    }

    public IWartoscPola dajChronZnaczny() {
        return chronZnaczny;
    }

    public void ustawChronZnaczny(IWartoscPola chronZnaczny) {
        this.chronZnaczny = chronZnaczny;
    }

    public IWartoscPola dajChronUmiarkowany() {
        return chronUmiarkowany;
    }

    public void ustawChronUmiarkowany(IWartoscPola chronUmiarkowany) {
        this.chronUmiarkowany = chronUmiarkowany;
    }

    public IWartoscPola dajChronLekki() {
        return chronLekki;
    }

    public void ustawChronLekki(IWartoscPola chronLekki) {
        this.chronLekki = chronLekki;
    }

    public IWartoscPola dajChronNieokreslony() {
        return chronNieokreslony;
    }

    public void ustawChronNieokreslony(IWartoscPola chronNieokreslony) {
        this.chronNieokreslony = chronNieokreslony;
    }

    public IWartoscPola dajNormZnaczny() {
        return normZnaczny;
    }

    public void ustawNormZnaczny(IWartoscPola normZnaczny) {
        this.normZnaczny = normZnaczny;
    }

    public IWartoscPola dajNormUmiarkowany() {
        return normUmiarkowany;
    }

    public void ustawNormUmiarkowany(IWartoscPola normUmiarkowany) {
        this.normUmiarkowany = normUmiarkowany;
    }

    public IWartoscPola dajUst4Znaczny() {
        return ust4Znaczny;
    }

    public void ustawUst4Znaczny(IWartoscPola ust4Znaczny) {
        this.ust4Znaczny = ust4Znaczny;
    }

    public IWartoscPola dajUst4Umiarkowany() {
        return ust4Umiarkowany;
    }

    public void ustawUst4Umiarkowany(IWartoscPola ust4Umiarkowany) {
        this.ust4Umiarkowany = ust4Umiarkowany;
    }

    public IWartoscPola dajUst4Lekki() {
        return ust4Lekki;
    }

    public void ustawUst4Lekki(IWartoscPola ust4Lekki) {
        this.ust4Lekki = ust4Lekki;
    }

    public IWartoscPola dajOkresZatrudnienia() {
        return okresZatrudnienia;
    }

    public void ustawOkresZatrudnienia(IWartoscPola okresZatrudnienia) {
        this.okresZatrudnienia = okresZatrudnienia;
    }

    public IWartoscPola dajSposobRozlPomocy() {
        return sposobRozlPomocy;
    }

    public void ustawSposobRozlPomocy(IWartoscPola sposobRozlPomocy) {
        this.sposobRozlPomocy = sposobRozlPomocy;
    }

    public IWartoscPola dajPodwKoszty() {
        return podwKoszty;
    }

    public void ustawPodwKoszty(IWartoscPola podwKoszty) {
        this.podwKoszty = podwKoszty;
    }

    public IWartoscPola dajKosztyPlacy() {
        return kosztyPlacy;
    }

    public void ustawKosztyPlacy(IWartoscPola kosztyPlacy) {
        this.kosztyPlacy = kosztyPlacy;
    }

    public IWartoscPola dajDofinansowanie() {
        return dofinansowanie;
    }

    public void ustawDofinansowanie(IWartoscPola dofinansowanie) {
        this.dofinansowanie = dofinansowanie;
    }

    public IWartoscPola dajUzyskanaRef() {
        return uzyskanaRef;
    }

    public void ustawUzyskanaRef(IWartoscPola uzyskanaRef) {
        this.uzyskanaRef = uzyskanaRef;
    }

    public IWartoscPola dajPracEmerytalne() {
        return pracEmerytalne;
    }

    public void ustawPracEmerytalne(IWartoscPola pracEmerytalne) {
        this.pracEmerytalne = pracEmerytalne;
    }

    public IWartoscPola dajPracRentowe() {
        return pracRentowe;
    }

    public void ustawPracRentowe(IWartoscPola pracRentowe) {
        this.pracRentowe = pracRentowe;
    }

    public IWartoscPola dajPracWypadkowe() {
        return pracWypadkowe;
    }

    public void ustawPracWypadkowe(IWartoscPola pracWypadkowe) {
        this.pracWypadkowe = pracWypadkowe;
    }

    public IWartoscPola dajWynEmerytalne() {
        return wynEmerytalne;
    }

    public void ustawWynEmerytalne(IWartoscPola wynEmerytalne) {
        this.wynEmerytalne = wynEmerytalne;
    }

    public IWartoscPola dajWynChorobowe() {
        return wynChorobowe;
    }

    public void ustawWynChorobowe(IWartoscPola wynChorobowe) {
        this.wynChorobowe = wynChorobowe;
    }

    public IWartoscPola dajRazem() {
        return razem;
    }

    public void ustawRazem(IWartoscPola razem) {
        this.razem = razem;
    }

    public IWartoscPola dajKwDoWyplaty() {
        return kwDoWyplaty;
    }

    public void ustawKwDoWyplaty(IWartoscPola kwDoWyplaty) {
        this.kwDoWyplaty = kwDoWyplaty;
    }

    public IPomocnikAlgorytmowINFUP dajPomocnikAlgorytmowINFUP() {
        return pomocnikAlgorytmowInfUP;
    }

    /**
     * The setter takes the concrete PomocnikAlgorytmowINFUP because the field has that type, while
     * the getter exposes it only as IPomocnikAlgorytmowINFUP.
     */
    public void ustawPomocnikAlgorytmowInfUP(PomocnikAlgorytmowINFUP pomocnikAlgorytmowInfUP) {
        this.pomocnikAlgorytmowInfUP = pomocnikAlgorytmowInfUP;
    }

}
