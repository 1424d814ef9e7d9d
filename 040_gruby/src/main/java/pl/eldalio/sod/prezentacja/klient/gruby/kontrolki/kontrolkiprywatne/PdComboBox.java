package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Lista rozwijana z ramka we wspolnym kolorze ramek i kolorem czcionki klienta.
 */
public class PdComboBox extends JComboBox {

	public PdComboBox() {
		super();
		// Same border and font colour as PDTable, read once when the box is built.
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		setForeground(DaneGlobalne.kolorFont);
	}
}
