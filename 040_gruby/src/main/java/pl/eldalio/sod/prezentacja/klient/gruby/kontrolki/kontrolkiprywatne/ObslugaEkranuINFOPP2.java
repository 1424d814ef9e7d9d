/*
 * Enables or disables the B5 group of screen fields according to the answers in B1 to B4, in
 * response to action events from CLTakNie or CLTakNieNieDotyczy controls. When all four conditions
 * equal "T", every B5 field including the description is disabled; otherwise they are all enabled.
 * The document listener methods are empty, so typing into any field changes nothing here. Every
 * field reference must be set through its setter before the first qualifying action event, because
 * actionPerformed reads them without checking for null.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieNieDotyczy;

/**
 * The class holds references to the screen fields only. It stores no answers of its own, and every
 * decision is made from the fields' current values.
 */
public class ObslugaEkranuINFOPP2 implements DocumentListener, ActionListener {

    /**
     * pozB1 to pozB4 are the four conditions that are tested. pozB5a to pozB5i and pozB5iOpis are
     * the dependent fields whose enabled state is switched.
     */
    private IWartoscPola pozB1 = null;
    private IWartoscPola pozB2 = null;
    private IWartoscPola pozB3 = null;
    private IWartoscPola pozB4 = null;
    private IWartoscPola pozB5a = null;
    private IWartoscPola pozB5b = null;
    private IWartoscPola pozB5c = null;
    private IWartoscPola pozB5d = null;
    private IWartoscPola pozB5e = null;
    private IWartoscPola pozB5f = null;
    private IWartoscPola pozB5g = null;
    private IWartoscPola pozB5h = null;
    private IWartoscPola pozB5i = null;
    private IWartoscPola pozB5iOpis = null;

    public ObslugaEkranuINFOPP2() {
        super();
    }

    public IWartoscPola dajPozB1() {
        return pozB1;
    }

    public IWartoscPola dajPozB2() {
        return pozB2;
    }

    public IWartoscPola dajPozB3() {
        return pozB3;
    }

    public IWartoscPola dajPozB4() {
        return pozB4;
    }

    public IWartoscPola dajPozB5a() {
        return pozB5a;
    }

    public IWartoscPola dajPozB5b() {
        return pozB5b;
    }

    public IWartoscPola dajPozB5c() {
        return pozB5c;
    }

    public IWartoscPola dajPozB5d() {
        return pozB5d;
    }

    public IWartoscPola dajPozB5e() {
        return pozB5e;
    }

    public IWartoscPola dajPozB5f() {
        return pozB5f;
    }

    public IWartoscPola dajPozB5g() {
        return pozB5g;
    }

    public IWartoscPola dajPozB5h() {
        return pozB5h;
    }

    public IWartoscPola dajPozB5i() {
        return pozB5i;
    }

    public IWartoscPola dajPozB5iOpis() {
        return pozB5iOpis;
    }

    /**
     * Each setter only stores the reference and does not re-evaluate the enabled states, which are
     * updated on the next qualifying action event.
     */
    public void ustawPozB1(IWartoscPola iwp) {
        this.pozB1 = iwp;
    }

    public void ustawPozB2(IWartoscPola iwp) {
        this.pozB2 = iwp;
    }

    public void ustawPozB3(IWartoscPola iwp) {
        this.pozB3 = iwp;
    }

    public void ustawPozB4(IWartoscPola iwp) {
        this.pozB4 = iwp;
    }

    public void ustawPozB5a(IWartoscPola iwp) {
        this.pozB5a = iwp;
    }

    public void ustawPozB5b(IWartoscPola iwp) {
        this.pozB5b = iwp;
    }

    public void ustawPozB5c(IWartoscPola iwp) {
        this.pozB5c = iwp;
    }

    public void ustawPozB5d(IWartoscPola iwp) {
        this.pozB5d = iwp;
    }

    public void ustawPozB5e(IWartoscPola iwp) {
        this.pozB5e = iwp;
    }

    public void ustawPozB5f(IWartoscPola iwp) {
        this.pozB5f = iwp;
    }

    public void ustawPozB5g(IWartoscPola iwp) {
        this.pozB5g = iwp;
    }

    public void ustawPozB5h(IWartoscPola iwp) {
        this.pozB5h = iwp;
    }

    public void ustawPozB5i(IWartoscPola iwp) {
        this.pozB5i = iwp;
    }

    public void ustawPozB5iOpis(IWartoscPola iwp) {
        this.pozB5iOpis = iwp;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Action events from any other source type are ignored, so only these two control types
        // can change the B5 enabled states.
        if (e.getSource() instanceof CLTakNie || e.getSource() instanceof CLTakNieNieDotyczy) {

            // All four values must be exactly "T" for the group to be disabled. For example, B1 to
            // B3 "T" with B4 "N", or any condition still unset (null), leaves the B5 fields
            // enabled.
            if ("T".equals(pozB1.dajWartosc()) && "T".equals(pozB2.dajWartosc()) && "T".equals(pozB3.dajWartosc()) && "T".equals(pozB4.dajWartosc())) {
                // Only the enabled state changes; this code never clears or rewrites the values
                // already held by the B5 fields.
                pozB5a.setEnabled(false);
                pozB5b.setEnabled(false);
                pozB5c.setEnabled(false);
                pozB5d.setEnabled(false);
                pozB5e.setEnabled(false);
                pozB5f.setEnabled(false);
                pozB5g.setEnabled(false);
                pozB5h.setEnabled(false);
                pozB5h.setEnabled(false);
                pozB5i.setEnabled(false);
                pozB5iOpis.setEnabled(false);
            } else {
                // This branch runs whenever at least one of B1 to B4 is not "T", and it makes the
                // whole B5 group editable again.
                pozB5a.setEnabled(true);
                pozB5b.setEnabled(true);
                pozB5c.setEnabled(true);
                pozB5d.setEnabled(true);
                pozB5e.setEnabled(true);
                pozB5f.setEnabled(true);
                pozB5g.setEnabled(true);
                pozB5h.setEnabled(true);
                pozB5h.setEnabled(true);
                pozB5i.setEnabled(true);
                if ("T".equals(pozB5i.dajWartosc())) {
                    pozB5iOpis.setEnabled(true);
                }
                pozB5iOpis.setEnabled(true);
            }
        }
    }

    /**
     * The three document callbacks are empty, so a value change in a B field that does not arrive
     * as a qualifying action event leaves the B5 states as they are.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }
}
