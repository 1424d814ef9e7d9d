/*
 * Recomputes derived amounts on a form screen whenever its inputs change, acting both as a
 * document listener and as a checkbox action listener. The screen hands it references to its
 * fields through the ustaw setters, and it reads and writes them only through dajWartosc and
 * ustawWartosc. oblicz runs three steps in a fixed order. First it writes limitKosztowPlacy, then
 * kwUstalona from poz21 to poz44 plus okresSpr, and last kwDofWyplata. The last step reads the
 * first two back from their fields, so it must come after them. No calculation happens until every
 * field reference has been set.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PdBd;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow8;

/**
 * Every field reference starts as null and is filled only by its setter. Both listener interfaces
 * end up in oblicz, so text edits and checkbox clicks go through the same recalculation path.
 */
public class ObslugaEkranuINFDP8 implements DocumentListener, ActionListener {

    /**
     * poz21 to poz44 are passed in declaration order as the first 24 arguments of poz51AsStr, so
     * their order here must match that method's parameter order.
     */
    private IWartoscPola poz21 = null;
    private IWartoscPola poz22 = null;
    private IWartoscPola poz23 = null;
    private IWartoscPola poz24 = null;
    private IWartoscPola poz25 = null;
    private IWartoscPola poz26 = null;
    private IWartoscPola poz27 = null;
    private IWartoscPola poz28 = null;
    private IWartoscPola poz29 = null;
    private IWartoscPola poz30 = null;
    private IWartoscPola poz31 = null;
    private IWartoscPola poz32 = null;
    private IWartoscPola poz33 = null;
    private IWartoscPola poz34 = null;
    private IWartoscPola poz35 = null;
    private IWartoscPola poz36 = null;
    private IWartoscPola poz37 = null;
    private IWartoscPola poz38 = null;
    private IWartoscPola poz39 = null;
    private IWartoscPola poz40 = null;
    private IWartoscPola poz41 = null;
    private IWartoscPola poz42 = null;
    private IWartoscPola poz43 = null;
    private IWartoscPola poz44 = null;

    /**
     * These three flags are compared only with the strings "T" and "N". Any other value, including
     * null, falls into the else branch of each test.
     */
    private IWartoscPola stanowiPomocPubliczna = null;
    private IWartoscPola pracWykDzG = null;
    private IWartoscPola efektZachety = null;
    
    private IWartoscPola poz50 = null;
    /**
     * kwUstalona, limitKosztowPlacy and kwDofWyplata are outputs written by oblicz. kwUstalona and
     * limitKosztowPlacy are also read back as inputs to the payout step. kosztyPlacy and
     * pomniejszenia are read only.
     */
    private IWartoscPola kwUstalona = null;
    private IWartoscPola kosztyPlacy = null;
    private IWartoscPola pomniejszenia = null;
    private IWartoscPola limitKosztowPlacy = null;
    private IWartoscPola kwDofWyplata = null;
    private IWartoscPola okresSpr = null;
    

    public ObslugaEkranuINFDP8() {
        super();
    }

    /**
     * The getters return null until the matching setter has run, and oblicz relies on that to
     * detect a screen that is not fully wired.
     */
    public IWartoscPola dajOkresSpr() {
        return okresSpr;
    }

    public IWartoscPola dajPoz21() {
        return poz21;
    }

    public IWartoscPola dajPoz22() {
        return poz22;
    }

    public IWartoscPola dajPoz23() {
        return poz23;
    }

    public IWartoscPola dajPoz24() {
        return poz24;
    }

    public IWartoscPola dajPoz25() {
        return poz25;
    }

    public IWartoscPola dajPoz26() {
        return poz26;
    }

    public IWartoscPola dajPoz27() {
        return poz27;
    }

    public IWartoscPola dajPoz28() {
        return poz28;
    }

    public IWartoscPola dajPoz29() {
        return poz29;
    }

    public IWartoscPola dajPoz30() {
        return poz30;
    }

    public IWartoscPola dajPoz31() {
        return poz31;
    }

    public IWartoscPola dajPoz32() {
        return poz32;
    }

    public IWartoscPola dajPoz33() {
        return poz33;
    }

    public IWartoscPola dajPoz34() {
        return poz34;
    }

    public IWartoscPola dajPoz35() {
        return poz35;
    }

    public IWartoscPola dajPoz36() {
        return poz36;
    }

    public IWartoscPola dajPoz37() {
        return poz37;
    }

    public IWartoscPola dajPoz38() {
        return poz38;
    }

    public IWartoscPola dajPoz39() {
        return poz39;
    }

    public IWartoscPola dajPoz40() {
        return poz40;
    }

    public IWartoscPola dajPoz41() {
        return poz41;
    }

    public IWartoscPola dajPoz42() {
        return poz42;
    }

    public IWartoscPola dajPoz43() {
        return poz43;
    }

    public IWartoscPola dajPoz44() {
        return poz44;
    }

    public IWartoscPola dajPoz50() {
        return poz50;
    }

    public IWartoscPola dajPomniejszenia() {
        return pomniejszenia;
    }

    public IWartoscPola dajKwUstalona() {
        return kwUstalona;
    }

    public IWartoscPola dajKosztyPlacy() {
        return kosztyPlacy;
    }

    public IWartoscPola dajKwDofWyplata() {
        return kwDofWyplata;
    }

    public IWartoscPola dajLimitKosztowPlacy() {
        return limitKosztowPlacy;
    }

    public IWartoscPola dajStanowiPomocPubliczna() {
        return stanowiPomocPubliczna;
    }

    public IWartoscPola dajPracWykDzG() {
        return pracWykDzG;
    }

    public IWartoscPola dajEfektZachety() {
        return efektZachety;
    }

    /**
     * The setters only store the reference and trigger no recalculation, so a newly set field is
     * taken into account on the next document or checkbox event.
     */
    public void ustawPoz21(IWartoscPola iwp) {
        poz21 = iwp;
    }

    public void ustawPoz22(IWartoscPola iwp) {
        poz22 = iwp;
    }

    public void ustawPoz23(IWartoscPola iwp) {
        poz23 = iwp;
    }

    public void ustawPoz24(IWartoscPola iwp) {
        poz24 = iwp;
    }

    public void ustawPoz25(IWartoscPola iwp) {
        poz25 = iwp;
    }

    public void ustawPoz26(IWartoscPola iwp) {
        poz26 = iwp;
    }

    public void ustawPoz27(IWartoscPola iwp) {
        poz27 = iwp;
    }

    public void ustawPoz28(IWartoscPola iwp) {
        poz28 = iwp;
    }

    public void ustawPoz29(IWartoscPola iwp) {
        poz29 = iwp;
    }

    public void ustawPoz30(IWartoscPola iwp) {
        poz30 = iwp;
    }

    public void ustawPoz31(IWartoscPola iwp) {
        poz31 = iwp;
    }

    public void ustawPoz32(IWartoscPola iwp) {
        poz32 = iwp;
    }

    public void ustawPoz33(IWartoscPola iwp) {
        poz33 = iwp;
    }

    public void ustawPoz34(IWartoscPola iwp) {
        poz34 = iwp;
    }

    public void ustawPoz35(IWartoscPola iwp) {
        poz35 = iwp;
    }

    public void ustawPoz36(IWartoscPola iwp) {
        poz36 = iwp;
    }

    public void ustawPoz37(IWartoscPola iwp) {
        poz37 = iwp;
    }

    public void ustawPoz38(IWartoscPola iwp) {
        poz38 = iwp;
    }

    public void ustawPoz39(IWartoscPola iwp) {
        poz39 = iwp;
    }

    public void ustawPoz40(IWartoscPola iwp) {
        poz40 = iwp;
    }

    public void ustawPoz41(IWartoscPola iwp) {
        poz41 = iwp;
    }

    public void ustawPoz42(IWartoscPola iwp) {
        poz42 = iwp;
    }

    public void ustawPoz43(IWartoscPola iwp) {
        poz43 = iwp;
    }

    public void ustawPoz44(IWartoscPola iwp) {
        poz44 = iwp;
    }

    public void ustawPoz50(IWartoscPola iwp) {
        poz50 = iwp;
    }

    public void ustawKwUstalona(IWartoscPola iwp) {
        kwUstalona = iwp;
    }

    public void ustawPomniejszenia(IWartoscPola iwp) {
        pomniejszenia = iwp;
    }

    public void ustawLimitKosztowPlacy(IWartoscPola iwp) {
        limitKosztowPlacy = iwp;
    }

    public void ustawKosztyPlacy(IWartoscPola iwp) {
        kosztyPlacy = iwp;
    }

    public void ustawKwDofWyplata(IWartoscPola iwp) {
        kwDofWyplata = iwp;
    }

    public void ustawStanowiPomocPubliczna(IWartoscPola iwp) {
        stanowiPomocPubliczna = iwp;
    }

    public void ustawPracWykDzG(IWartoscPola iwp) {
        pracWykDzG = iwp;
    }

    public void ustawEfektZachety(IWartoscPola iwp) {
        efektZachety = iwp;
    }

    public void ustawOkresSpr(IWartoscPola iwp) {
        okresSpr = iwp;
    }
    
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only checkbox sources are handled, and any other action source is ignored. The limit is
        // written here directly and then written again by oblicz under the same rule, so this
        // direct write only has an effect while oblicz still returns early.
        if (e.getSource() instanceof JCheckBox) {
            IWartoscPola kosztyPlacyWP = kosztyPlacy;
            IWartoscPola limitKosztowPlacyWP = limitKosztowPlacy;
            IWartoscPola kwDofWyplataWP = kwDofWyplata;
            // For example, stanowiPomocPubliczna "N" with pracWykDzG "N" passes factor "0.90". If
            // either flag is "T" or unset, factor "0.75" is passed instead.
            if ("N".equals(stanowiPomocPubliczna.dajWartosc()) && "N".equals(pracWykDzG.dajWartosc())) {
                // Here the helper's string result is wrapped in PdBd and converted back with
                // jakoString before it is stored, whereas oblicz stores the helper's string as
                // returned.
                PdBd limitKosztowPlacy = new PdBd(PomocnikAlgorytmow8.obliczLimitKosztowPlacy(kosztyPlacyWP.dajWartosc(), "0.90"));
                limitKosztowPlacyWP.ustawWartosc(limitKosztowPlacy.jakoString());
            } else {
                PdBd limitKosztowPlacy = new PdBd(PomocnikAlgorytmow8.obliczLimitKosztowPlacy(kosztyPlacyWP.dajWartosc(), "0.75"));
                limitKosztowPlacyWP.ustawWartosc(limitKosztowPlacy.jakoString());
            }    
            
            oblicz();
        }
    }

    /**
     * Every insertion into any document this listener is attached to recomputes all three outputs.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        oblicz();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // A removal, including clearing a field, triggers the same full recalculation as an
        // insertion.
        oblicz();
    }

    /**
     * Attribute-only document changes are deliberately ignored and cause no recalculation.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * oblicz takes no arguments and returns nothing. All of its inputs come from the field
     * references and all of its results are written back into them.
     */
    private void oblicz() {

        // Skips the calculation until every injected field is present, because the screen may fire
        // events while it is still wiring fields.
        if (dajPoz21() == null || dajPoz22() == null || dajPoz23() == null || dajPoz24() == null || dajPoz25() == null || dajPoz26() == null || dajPoz27() == null
                || dajPoz28() == null || dajPoz29() == null || dajPoz30() == null || dajPoz31() == null || dajPoz32() == null || dajPoz33() == null || dajPoz34() == null || dajPoz35() == null
                || dajPoz36() == null || dajPoz37() == null || dajPoz38() == null || dajPoz39() == null || dajPoz40() == null || dajPoz41() == null || dajPoz42() == null || dajPoz43() == null
                || dajPoz44() == null || dajPoz50() == null || dajKwUstalona() == null || dajLimitKosztowPlacy() == null || dajPomniejszenia() == null || dajKwDofWyplata() == null
                || dajKosztyPlacy() == null || dajStanowiPomocPubliczna() == null || dajPracWykDzG() == null || dajEfektZachety() == null
                || dajOkresSpr() == null) {

            return;
        }

        // LIMIT KOSZTÓW PŁACY
        String limitKosztowPlacy = "0.00";
        // This is the same factor rule as in actionPerformed: "0.90" only when both flags equal
        // "N", otherwise "0.75".
        if ("N".equals(stanowiPomocPubliczna.dajWartosc()) && "N".equals(pracWykDzG.dajWartosc())) {
            limitKosztowPlacy = PomocnikAlgorytmow8.obliczLimitKosztowPlacy(dajKosztyPlacy().dajWartosc(), "0.90");
        } else {
            limitKosztowPlacy = PomocnikAlgorytmow8.obliczLimitKosztowPlacy(dajKosztyPlacy().dajWartosc(), "0.75");
        }
        // The limit is stored before the payout step because the payout reads it back through
        // dajLimitKosztowPlacy rather than from the local variable.
        dajLimitKosztowPlacy().ustawWartosc(limitKosztowPlacy);

        // KWOTA USTALONA - pozycja 51
        String poz51 = PomocnikAlgorytmow8.poz51AsStr(
                poz21.dajWartosc(),
                poz22.dajWartosc(),
                poz23.dajWartosc(),
                poz24.dajWartosc(),
                poz25.dajWartosc(),
                poz26.dajWartosc(),
                poz27.dajWartosc(),
                poz28.dajWartosc(),
                poz29.dajWartosc(),
                poz30.dajWartosc(),
                poz31.dajWartosc(),
                poz32.dajWartosc(),
                poz33.dajWartosc(),
                poz34.dajWartosc(),
                poz35.dajWartosc(),
                poz36.dajWartosc(),
                poz37.dajWartosc(),
                poz38.dajWartosc(),
                poz39.dajWartosc(),
                poz40.dajWartosc(),
                poz41.dajWartosc(),
                poz42.dajWartosc(),
                poz43.dajWartosc(),
                poz44.dajWartosc(),
                okresSpr.dajWartosc());
        // This value must be stored before the payout step, which reads it back from the
        // kwUstalona field rather than from the local poz51.
        dajKwUstalona().ustawWartosc(poz51);

        // WYSOKOŚĆ DOFINANSOWANIA - KWOTA DO WYPŁATY
        String kwotaDoWyplaty = "0.00";
        // The payout is forced to "0.00" only for the exact pair stanowiPomocPubliczna "T" with
        // efektZachety "N", and obliczKwoteRefundacji is not called then. Any other pair, for
        // example "T" with "T" or "N" with anything, computes the refund.
        if("T".equals(stanowiPomocPubliczna.dajWartosc()) && "N".equals(efektZachety.dajWartosc())) {
            kwotaDoWyplaty = "0.00";
        } else {
            kwotaDoWyplaty = PomocnikAlgorytmow8.obliczKwoteRefundacji(
                dajKwUstalona().dajWartosc(), 
                dajKosztyPlacy().dajWartosc(), 
                dajPomniejszenia().dajWartosc(), 
                dajLimitKosztowPlacy().dajWartosc());
        }
        // A value is written on every pass that gets past the null check, overwriting whatever the
        // field held before.
        dajKwDofWyplata().ustawWartosc(kwotaDoWyplaty);
    }
}
