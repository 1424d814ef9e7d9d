package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Szablon panelu bocznego z różnymi kontrolkami. Wewnątrz
 * panelu elementy należy rozmieszczać w ręczny sposób.
 *
 */
public abstract class CLPanelBoczny extends JPanel {
    
    /**
     * Null layout: subclasses must set bounds on each child themselves, or the child will not
     * show.
     */
    public CLPanelBoczny() {
        setLayout(null);
        setBackground(DaneGlobalne.kolorKlienta);
    }
}
