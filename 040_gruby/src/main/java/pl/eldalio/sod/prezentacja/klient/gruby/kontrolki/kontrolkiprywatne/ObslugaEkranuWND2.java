/*
 * Reacts to change events from IWartoscPola sources, recognising them by their XPath. A change to
 * the jestINFDZ attribute disables liczbaInfdZ and sets it to "1" when the new value is "T", or
 * "0" otherwise. A change to jestINFDP only enables liczbaInfdP and does not set its value. Null
 * checks let these events arrive before the target fields are wired, and sources from any other
 * path are ignored.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ObslugaEkranuWND2 implements ChangeListener {

    private IWartoscPola liczbaInfdP = null;
    private IWartoscPola liczbaInfdZ = null;

    public ObslugaEkranuWND2() {
        super();
    }

    public IWartoscPola dajLiczbaInfdP() {
        return liczbaInfdP;
    }

    public IWartoscPola dajLiczbaInfdZ() {
        return liczbaInfdZ;
    }

    /**
     * The setters (named ustwa) only store the reference; the target field is not updated until
     * the next change event.
     */
    public void ustwaLiczbaInfdP(IWartoscPola iwp) {
        liczbaInfdP = iwp;
    }

    public void ustwaLiczbaInfdZ(IWartoscPola iwp) {
        liczbaInfdZ = iwp;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof IWartoscPola) {
            IWartoscPola iwp = (IWartoscPola) e.getSource();

            // The source is matched by its exact XPath string, so any change to that path breaks
            // the match. For example, a value of "T" writes "1", while "N", an empty value or null
            // writes "0".
            if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFDZ".equals(iwp.dajXpath())) {
                if (dajLiczbaInfdZ() != null) {
                    dajLiczbaInfdZ().setEnabled(false);
                    dajLiczbaInfdZ().ustawWartosc("T".equals(iwp.dajWartosc()) ? "1" : "0");
                }
            } else if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFDP".equals(iwp.dajXpath())) {
                // Only the enabled state is changed here. liczbaInfdP keeps whatever value it
                // already holds.
                if (dajLiczbaInfdP() != null) {
                    dajLiczbaInfdP().setEnabled(true);
                }
            }
        }
    }
}
