/*
 * Keeps a day total and a refund amount current while values are typed into watched Swing
 * documents. Input fields, output fields and a PomocnikAlgorytmowInfUG helper are injected through
 * setters. On each insertion or removal, oblicz first writes the helper's sumaDni of the three
 * norm values into ogolem. Then, only if both cost fields are non-empty, it writes
 * obliczKwoteRefundacji into kwotaRazem and copies that value into doWyplaty.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmowInfUG;

/**
 * Klasa reagująca na wpisywanie wartości do wiersza statystyki INF-UG
 */
public class AktualizacjaObliczenINFUG implements DocumentListener {

    /**
     * Every collaborator starts null, so the listener does nothing until the setters have supplied
     * them.
     */
    private PomocnikAlgorytmowInfUG pomocnikAlgorytmowInfUG = null;

    private IWartoscPola okres = null;
    private IWartoscPola ogolem = null;
    private IWartoscPola normZnaczny = null;
    private IWartoscPola normUmiarkowany = null;
    private IWartoscPola normLekki = null;
    private IWartoscPola kosztyEmerytalne = null;
    private IWartoscPola kosztyRentowe = null;
    private IWartoscPola kwotaRazem = null;
    private IWartoscPola doWyplaty = null;

    public IWartoscPola dajDoWyplaty() {
        return doWyplaty;
    }

    /**
     * Each insertion, even a single keystroke, triggers a full recomputation.
     */
    public void insertUpdate(DocumentEvent e) {
        oblicz();
    }

    public void removeUpdate(DocumentEvent e) {
        oblicz();
    }

    /**
     * No recomputation, because attribute-only changes leave the text values unchanged.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Metoda wykonująca algorytmy obliczeniowe i wpisująca wynik kalkulacji do odpowiednich kontrolek
     * wyliczane wartości: ogolem, kwotaRazem, doWyplaty
     */
    private void oblicz() {
        // A null among the checked fields or the helper aborts the update before anything is
        // written.
        if (
                dajOkres() == null ||
                dajOgolem() == null ||
                dajNormZnaczny() == null ||
                dajNormUmiarkowany() == null ||
                dajNormLekki() == null ||
                dajKosztyEmerytalne() == null ||
                dajKosztyRentowe() == null ||
                dajKwotaRazem() == null ||
                dajPomocnikAlgorytmowInfUG() == null)
            return;

        // The day total is written before the cost check, so ogolem stays current even while the
        // cost fields are still blank.
        dajOgolem().ustawWartosc(
                dajPomocnikAlgorytmowInfUG().sumaDni(
                        dajNormZnaczny().dajWartosc(),
                        dajNormUmiarkowany().dajWartosc(),
                        dajNormLekki().dajWartosc()
                )
        );
        // Only an exactly empty string stops here, and kwotaRazem and doWyplaty then keep their
        // previous values. A null value or whitespace passes on to the helper.
        if ("".equals(dajKosztyEmerytalne().dajWartosc()) ||
            "".equals(dajKosztyRentowe().dajWartosc()) )
            return;

        // Arguments go in this order: the three norm values, then okres, then the two costs. All
        // come from the same dajWartosc method, so a swap would compile silently.
        dajKwotaRazem().ustawWartosc(
                dajPomocnikAlgorytmowInfUG().obliczKwoteRefundacji(
                        dajNormZnaczny().dajWartosc(),
                        dajNormUmiarkowany().dajWartosc(),
                        dajNormLekki().dajWartosc(),
                        dajOkres().dajWartosc(),
                        dajKosztyEmerytalne().dajWartosc(),
                        dajKosztyRentowe().dajWartosc()
                )
        );
        // Copies the value read back from kwotaRazem rather than the helper's return value, so
        // doWyplaty gets whatever kwotaRazem reports after being set.
        dajDoWyplaty().ustawWartosc(dajKwotaRazem().dajWartosc());
    }

    public void ustawKosztyEmerytalne(IWartoscPola kosztyEmerytalne) {
        this.kosztyEmerytalne = kosztyEmerytalne;
    }

    public IWartoscPola dajKosztyEmerytalne() {
        return this.kosztyEmerytalne;
    }

    /**
     * Stores the given field as kosztyRentowe, whatever the parameter is called.
     */
    public void ustawKosztyRentowe(IWartoscPola kosztyEmerytalne) {
        this.kosztyRentowe = kosztyEmerytalne;
    }

    public IWartoscPola dajKosztyRentowe() {
        return this.kosztyRentowe;
    }

    public IWartoscPola dajOkres() {
        return okres;
    }

    public void ustawOkres(IWartoscPola okres) {
        this.okres = okres;
    }

    public IWartoscPola dajOgolem() {
        return ogolem;
    }

    public void ustawOgolem(IWartoscPola ogolem) {
        this.ogolem = ogolem;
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

    public IWartoscPola dajNormLekki() {
        return normLekki;
    }

    public void ustawNormLekki(IWartoscPola normLekki) {
        this.normLekki = normLekki;
    }

    public IWartoscPola dajKwotaRazem() {
        return kwotaRazem;
    }

    public void ustawKwotaRazem(IWartoscPola kwotaRazem) {
        this.kwotaRazem = kwotaRazem;
    }

    public PomocnikAlgorytmowInfUG dajPomocnikAlgorytmowInfUG() {
        return pomocnikAlgorytmowInfUG;
    }

    public void ustawPomocnikAlgorytmowInfUG(PomocnikAlgorytmowInfUG pomocnikAlgorytmowInfUG) {
        this.pomocnikAlgorytmowInfUG = pomocnikAlgorytmowInfUG;
    }

    /**
     * Output that receives a copy of kwotaRazem after each run that gets past the cost check.
     */
    public void ustawDoWyplaty(IWartoscPola iwp) {
        doWyplaty = iwp;
    }

}
