/*
 * Recomputes a refund amount whenever text is inserted into or removed from a watched Swing
 * document. Sixteen input fields, in eight numbered pairs of PracEmerytalne and PracWypadkowe
 * values, and a PomocnikAlgorytmowInfUA helper are injected through setters. On each edit oblicz
 * reads all sixteen values, passes them in a fixed order to the helper's obliczKwoteRefundacji,
 * and writes the returned string into both kwotaRazem and kwotaDoWyplaty. Until the helper and
 * every input field are set, edits are ignored, so the setters can be called in any order before
 * or after events start arriving.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.AbsPomocnikAlgorytmow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmowInfUA;

/**
 * Klasa reagująca na wpisywanie wartości do wiersza statystyki INF-UA
 */
public class AktualizacjaObliczenINFUA extends AbsPomocnikAlgorytmow implements DocumentListener {

    /**
     * Helper that does the refund arithmetic; while it is null, oblicz returns without touching
     * any field.
     */
    private PomocnikAlgorytmowInfUA pomocnikAlgorytmowInfUA;

    /**
     * Input fields for pair 1. Each pair number from 1 to 8 has one PracEmerytalne and one
     * PracWypadkowe field, and all sixteen must be non-null for a computation to run.
     */
    private IWartoscPola informacjaUA1PracEmerytalne;
    private IWartoscPola informacjaUA1PracWypadkowe;

    private IWartoscPola informacjaUA2PracEmerytalne;
    private IWartoscPola informacjaUA2PracWypadkowe;

    private IWartoscPola informacjaUA3PracEmerytalne;
    private IWartoscPola informacjaUA3PracWypadkowe;

    private IWartoscPola informacjaUA4PracEmerytalne;
    private IWartoscPola informacjaUA4PracWypadkowe;

    private IWartoscPola informacjaUA5PracEmerytalne;
    private IWartoscPola informacjaUA5PracWypadkowe;

    private IWartoscPola informacjaUA6PracEmerytalne;
    private IWartoscPola informacjaUA6PracWypadkowe;

    private IWartoscPola informacjaUA7PracEmerytalne;
    private IWartoscPola informacjaUA7PracWypadkowe;

    private IWartoscPola informacjaUA8PracEmerytalne;
    private IWartoscPola informacjaUA8PracWypadkowe;

    /**
     * Output fields; each successful run of oblicz writes the same result string into both of
     * them.
     */
    private IWartoscPola kwotaRazem;
    private IWartoscPola kwotaDoWyplaty;

    /**
     * Typing a single character fires this, so the amount is recomputed after every keystroke, not
     * only when the user leaves the field.
     */
    public void insertUpdate(DocumentEvent e) {
        oblicz();
    }

    /**
     * Deletions also recompute, so clearing an input updates the outputs too; the helper then
     * receives whatever value the emptied field reports.
     */
    public void removeUpdate(DocumentEvent e) {
        oblicz();
    }

    /**
     * No recomputation here, because this event reports attribute-only changes, which leave the
     * text values read by oblicz unchanged.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Runs synchronously inside the document notification on the thread that fired it, so the
     * helper call should stay quick. Any exception thrown by the helper propagates out of the
     * listener, because nothing here catches it.
     */
    private void oblicz() {

        // A single missing input field or a missing helper makes the whole update a no-op, and the
        // output fields keep whatever they last held. This is what allows the listener to receive
        // events before all of its fields are wired.
        if ( dajInformacjaUA1PracEmerytalne() == null ||
                dajInformacjaUA1PracWypadkowe() == null ||
                dajInformacjaUA2PracEmerytalne() == null ||
                dajInformacjaUA2PracWypadkowe() == null ||
                dajInformacjaUA3PracEmerytalne() == null ||
                dajInformacjaUA3PracWypadkowe() == null ||
                dajInformacjaUA4PracEmerytalne() == null ||
                dajInformacjaUA4PracWypadkowe() == null ||
                dajInformacjaUA5PracEmerytalne() == null ||
                dajInformacjaUA5PracWypadkowe() == null ||
                dajInformacjaUA6PracEmerytalne() == null ||
                dajInformacjaUA6PracWypadkowe() == null ||
                dajInformacjaUA7PracEmerytalne() == null ||
                dajInformacjaUA7PracWypadkowe() == null ||
                dajInformacjaUA8PracEmerytalne() == null ||
                dajInformacjaUA8PracWypadkowe() == null ||
                dajPomocnikAlgorytmowInfUA() == null
                )
            return;

        // Argument order matters: the helper receives pair 1's PracEmerytalne and PracWypadkowe
        // values first, then pair 2's, and so on up to pair 8. Every argument comes from the same
        // dajWartosc method, so reordering these lines would feed values into the wrong parameters
        // without any compile error.
        String result = pomocnikAlgorytmowInfUA.obliczKwoteRefundacji(
                dajInformacjaUA1PracEmerytalne().dajWartosc(),
                dajInformacjaUA1PracWypadkowe().dajWartosc(),
                dajInformacjaUA2PracEmerytalne().dajWartosc(),
                dajInformacjaUA2PracWypadkowe().dajWartosc(),
                dajInformacjaUA3PracEmerytalne().dajWartosc(),
                dajInformacjaUA3PracWypadkowe().dajWartosc(),
                dajInformacjaUA4PracEmerytalne().dajWartosc(),
                dajInformacjaUA4PracWypadkowe().dajWartosc(),
                dajInformacjaUA5PracEmerytalne().dajWartosc(),
                dajInformacjaUA5PracWypadkowe().dajWartosc(),
                dajInformacjaUA6PracEmerytalne().dajWartosc(),
                dajInformacjaUA6PracWypadkowe().dajWartosc(),
                dajInformacjaUA7PracEmerytalne().dajWartosc(),
                dajInformacjaUA7PracWypadkowe().dajWartosc(),
                dajInformacjaUA8PracEmerytalne().dajWartosc(),
                dajInformacjaUA8PracWypadkowe().dajWartosc()
                );

        // The same result string goes to both outputs; no separate step between the two amounts
        // happens here.
        dajKwotaRazem().ustawWartosc(result);
        dajKwotaDoWyplaty().ustawWartosc(result);
    }


    /**
     * Used by the null guard. The call in oblicz reads the field directly, but both refer to the
     * same reference.
     */
    public PomocnikAlgorytmowInfUA dajPomocnikAlgorytmowInfUA() {
        return pomocnikAlgorytmowInfUA;
    }

    /**
     * Replacing the helper takes effect at the next document event; nothing is recomputed at the
     * moment of this call.
     */
    public void ustawPomocnikAlgorytmowInfUA(PomocnikAlgorytmowInfUA pomocnikAlgorytmowInfUA) {
        this.pomocnikAlgorytmowInfUA = pomocnikAlgorytmowInfUA;
    }

    /**
     * oblicz uses these public getters both for the null check and for reading values, so
     * overriding any of them in a subclass changes what gets computed.
     */
    public IWartoscPola dajInformacjaUA1PracEmerytalne() {
        return informacjaUA1PracEmerytalne;
    }

    /**
     * Setters only store the reference and none of them calls oblicz, so values already typed are
     * not reflected in the outputs until the next edit.
     */
    public void ustawInformacjaUA1PracEmerytalne(IWartoscPola informacjaUA1PracEmerytalne) {
        this.informacjaUA1PracEmerytalne = informacjaUA1PracEmerytalne;
    }

    public IWartoscPola dajInformacjaUA1PracWypadkowe() {
        return informacjaUA1PracWypadkowe;
    }

    public void ustawInformacjaUA1PracWypadkowe(IWartoscPola informacjaUA1PracWypadkowe) {
        this.informacjaUA1PracWypadkowe = informacjaUA1PracWypadkowe;
    }

    public IWartoscPola dajInformacjaUA2PracEmerytalne() {
        return informacjaUA2PracEmerytalne;
    }

    public void ustawInformacjaUA2PracEmerytalne(IWartoscPola informacjaUA2PracEmerytalne) {
        this.informacjaUA2PracEmerytalne = informacjaUA2PracEmerytalne;
    }

    public IWartoscPola dajInformacjaUA2PracWypadkowe() {
        return informacjaUA2PracWypadkowe;
    }

    public void ustawInformacjaUA2PracWypadkowe(IWartoscPola informacjaUA2PracWypadkowe) {
        this.informacjaUA2PracWypadkowe = informacjaUA2PracWypadkowe;
    }

    public IWartoscPola dajInformacjaUA3PracEmerytalne() {
        return informacjaUA3PracEmerytalne;
    }

    public void ustawInformacjaUA3PracEmerytalne(IWartoscPola informacjaUA3PracEmerytalne) {
        this.informacjaUA3PracEmerytalne = informacjaUA3PracEmerytalne;
    }

    public IWartoscPola dajInformacjaUA3PracWypadkowe() {
        return informacjaUA3PracWypadkowe;
    }

    public void ustawInformacjaUA3PracWypadkowe(IWartoscPola informacjaUA3PracWypadkowe) {
        this.informacjaUA3PracWypadkowe = informacjaUA3PracWypadkowe;
    }

    public IWartoscPola dajInformacjaUA4PracEmerytalne() {
        return informacjaUA4PracEmerytalne;
    }

    public void ustawInformacjaUA4PracEmerytalne(IWartoscPola informacjaUA4PracEmerytalne) {
        this.informacjaUA4PracEmerytalne = informacjaUA4PracEmerytalne;
    }

    public IWartoscPola dajInformacjaUA4PracWypadkowe() {
        return informacjaUA4PracWypadkowe;
    }

    public void ustawInformacjaUA4PracWypadkowe(IWartoscPola informacjaUA4PracWypadkowe) {
        this.informacjaUA4PracWypadkowe = informacjaUA4PracWypadkowe;
    }

    public IWartoscPola dajInformacjaUA5PracEmerytalne() {
        return informacjaUA5PracEmerytalne;
    }

    public void ustawInformacjaUA5PracEmerytalne(IWartoscPola informacjaUA5PracEmerytalne) {
        this.informacjaUA5PracEmerytalne = informacjaUA5PracEmerytalne;
    }

    public IWartoscPola dajInformacjaUA5PracWypadkowe() {
        return informacjaUA5PracWypadkowe;
    }

    public void ustawInformacjaUA5PracWypadkowe(IWartoscPola informacjaUA5PracWypadkowe) {
        this.informacjaUA5PracWypadkowe = informacjaUA5PracWypadkowe;
    }

    public IWartoscPola dajInformacjaUA6PracEmerytalne() {
        return informacjaUA6PracEmerytalne;
    }

    public void ustawInformacjaUA6PracEmerytalne(IWartoscPola informacjaUA6PracEmerytalne) {
        this.informacjaUA6PracEmerytalne = informacjaUA6PracEmerytalne;
    }

    public IWartoscPola dajInformacjaUA6PracWypadkowe() {
        return informacjaUA6PracWypadkowe;
    }

    public void ustawInformacjaUA6PracWypadkowe(IWartoscPola informacjaUA6PracWypadkowe) {
        this.informacjaUA6PracWypadkowe = informacjaUA6PracWypadkowe;
    }

    public IWartoscPola dajInformacjaUA7PracEmerytalne() {
        return informacjaUA7PracEmerytalne;
    }

    public void ustawInformacjaUA7PracEmerytalne(IWartoscPola informacjaUA7PracEmerytalne) {
        this.informacjaUA7PracEmerytalne = informacjaUA7PracEmerytalne;
    }

    public IWartoscPola dajInformacjaUA7PracWypadkowe() {
        return informacjaUA7PracWypadkowe;
    }

    public void ustawInformacjaUA7PracWypadkowe(IWartoscPola informacjaUA7PracWypadkowe) {
        this.informacjaUA7PracWypadkowe = informacjaUA7PracWypadkowe;
    }

    public IWartoscPola dajInformacjaUA8PracEmerytalne() {
        return informacjaUA8PracEmerytalne;
    }

    public void ustawInformacjaUA8PracEmerytalne(IWartoscPola informacjaUA8PracEmerytalne) {
        this.informacjaUA8PracEmerytalne = informacjaUA8PracEmerytalne;
    }

    public IWartoscPola dajInformacjaUA8PracWypadkowe() {
        return informacjaUA8PracWypadkowe;
    }

    /**
     * Setting this, or any other input, to null makes every later event a no-op until a field is
     * set again.
     */
    public void ustawInformacjaUA8PracWypadkowe(IWartoscPola informacjaUA8PracWypadkowe) {
        this.informacjaUA8PracWypadkowe = informacjaUA8PracWypadkowe;
    }

    /**
     * Read by oblicz only when the result is written.
     */
    public IWartoscPola dajKwotaRazem() {
        return kwotaRazem;
    }

    public void ustawKwotaRazem(IWartoscPola kwotaRazem) {
        this.kwotaRazem = kwotaRazem;
    }

    /**
     * Output that oblicz fills with the same string it writes to kwotaRazem.
     */
    public void ustawKwotaDoWyplaty(IWartoscPola kwotaDoWyplaty) {
        this.kwotaDoWyplaty = kwotaDoWyplaty;
    }

    public IWartoscPola dajKwotaDoWyplaty() {
        return this.kwotaDoWyplaty;
    }


}
