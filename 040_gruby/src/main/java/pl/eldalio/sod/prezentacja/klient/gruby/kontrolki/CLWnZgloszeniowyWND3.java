/*
 * A CLWnOPrzedluzenie variant with a single "T" checkbox labelled as item one. Its constructor
 * refills the panel after its own elementy is initialised.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.FlowLayout;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCheckBox;

public class CLWnZgloszeniowyWND3 extends CLWnOPrzedluzenie  {
    private String[] elementy = {
        "T|1. Zgłoszeniowy"};

    protected String[] dajElementy() {
        return elementy;
    }

    public CLWnZgloszeniowyWND3() {
        this.setBackground(DaneGlobalne.kolorKlienta);
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The superclass constructor saw null from the override, so the panel is filled here.
        mnemoniki = PomocnikCheckBox.wypelnij(this, dajElementy());
    }
}
