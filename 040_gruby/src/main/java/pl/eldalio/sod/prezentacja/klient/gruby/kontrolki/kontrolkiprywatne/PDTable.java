package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Tabela list dokumentow z ramka we wspolnym kolorze ramek.
 */
public class PDTable extends JTable {

	public PDTable(TableModel model) {
		super(model);
		// Colours are read from DaneGlobalne once, at construction; later changes there do not
		// restyle existing tables.
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		setForeground(DaneGlobalne.kolorFont);
	}
}
