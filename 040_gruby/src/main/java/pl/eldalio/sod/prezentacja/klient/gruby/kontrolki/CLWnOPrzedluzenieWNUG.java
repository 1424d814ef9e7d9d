/*
 * A CLWnOPrzedluzenie variant whose single "T" checkbox has a numbered plain-text label. Its
 * constructor refills the panel once its own elementy is available.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.FlowLayout;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCheckBox;

public class CLWnOPrzedluzenieWNUG extends CLWnOPrzedluzenie  {
    private String[] elementy = {
        "T|3. Dotyczący przedłużenia okresu wypłacania refundacji"};

    protected String[] dajElementy() {
        return elementy;
    }

    public CLWnOPrzedluzenieWNUG() {
        this.setBackground(DaneGlobalne.kolorKlienta);
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The override returned null during the superclass constructor, so this call supplies the
        // real entry.
        mnemoniki = PomocnikCheckBox.wypelnij(this, dajElementy());
    }
}
