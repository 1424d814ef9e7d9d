/*
 * A CLWnOPrzedluzenie variant whose single "T" checkbox has a numbered, three-line HTML label. Its
 * constructor refills the panel after its own elementy is set.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.FlowLayout;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCheckBox;

public class CLWnOPrzedluzenieWNU extends CLWnOPrzedluzenie  {
    private String[] elementy = {
        "T|<html>3. O przedłużenie okresu<br>&nbsp;&nbsp;&nbsp;&nbsp;wypłacania refundacji<br>&nbsp;&nbsp;&nbsp;&nbsp;składek</html>"};

    protected String[] dajElementy() {
        return elementy;
    }

    public CLWnOPrzedluzenieWNU() {
        this.setBackground(DaneGlobalne.kolorKlienta);
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Needed because the override returned null while the superclass constructor ran.
        mnemoniki = PomocnikCheckBox.wypelnij(this, dajElementy());
    }
}
