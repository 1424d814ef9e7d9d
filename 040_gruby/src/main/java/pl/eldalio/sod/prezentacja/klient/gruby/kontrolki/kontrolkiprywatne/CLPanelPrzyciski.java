/*
 * A bar of six fixed-size buttons plus a read-only date field with its small label, laid out by
 * hand. Every button reports to the shared handler DaneGlobalne.eh. All of them start hidden and
 * disabled. ustawDostepnosc shows or hides a control and then calls aktualizacja, which centres
 * the visible buttons horizontally against the main form's width. Their order in the przyciski
 * array fixes their left-to-right order.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Panel używany do wyświetlania przycisków na oknie wniosku.
 * 
 */
public class CLPanelPrzyciski extends JPanel {
    
    public PdTextField txData = new PdTextField();
    public JLabel lbData = new JLabel("Data wysłania do PFRON");
    
    /**
     * The dajPrzycisk... getters depend on these indexes: Powrót 0, Wstecz 1, Dalej 2, Zapisz 3,
     * Anuluj 4, OK 5.
     */
    private PdButton przyciski[] = {new PdButton("Powrót"), new PdButton("Wstecz"), new PdButton("Dalej"),
                                  new PdButton("Zapisz"), new PdButton("Anuluj"), new PdButton("OK")};
    
    private static final int szerokoscPrzycisku = 80;
    private static final int wysokoscPrzycisku = 24;
    private static final int odstep = 10;
    /**
     * This is read once, when the class is loaded. DaneGlobalne.formularzGlowny must therefore
     * exist by then, and later changes to its width do not move the buttons.
     */
    private static final int szerokoscFormularzaGlownego = DaneGlobalne.formularzGlowny.getWidth();
    
   
    /**
     * Tworzy obiekt i inicjalizuje go.
     */
    public CLPanelPrzyciski() {
        setBackground(DaneGlobalne.kolorTlaGk);
        setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
        setLayout(null);
        
        dajPrzyciskNastepny().addActionListener(DaneGlobalne.eh);
        dajPrzyciskPoprzedni().addActionListener(DaneGlobalne.eh);
        dajPrzyciskZapisz().addActionListener(DaneGlobalne.eh);
        dajPrzyciskAnuluj().addActionListener(DaneGlobalne.eh);
        dajPrzyciskPowrot().addActionListener(DaneGlobalne.eh);
        dajPrzyciskOK().addActionListener(DaneGlobalne.eh);
        
        txData.setEditable(false);
        txData.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        this.add(txData);
        // Keeps the label's font family but sets it to plain 9-point text so it fits in the
        // 10-pixel-high bounds below.
        lbData.setFont(new Font(lbData.getFont().getName(), Font.PLAIN, 9));
        lbData.setBounds(10, 2, 120, 10);
        this.add(lbData);
        
        // Buttons are only sized and added here. They get their positions from aktualizacja, which
        // each ustawDostepnosc call below runs.
        inicjalizacja();
        ustawDostepnosc(dajPrzyciskNastepny(), false);
        ustawDostepnosc(dajPrzyciskPoprzedni(), false);
        ustawDostepnosc(dajPrzyciskZapisz(), false);
        ustawDostepnosc(dajPrzyciskAnuluj(), false);
        ustawDostepnosc(dajPrzyciskPowrot(), false);
        ustawDostepnosc(dajPrzyciskOK(), false);
        ustawDostepnosc(txData, false);
    }
    
    private void inicjalizacja() {
        for (int i = 0; i < przyciski.length; i ++) {
            przyciski[i].setSize(szerokoscPrzycisku, wysokoscPrzycisku);
            add(przyciski[i]);
        }
    }
    
    /**
     * Total width is 10 plus 90 for each visible button. With a form width of 800 and three
     * visible buttons that is 280, so the first button starts at (800-280)/2+10 = 270 and the next
     * ones at 360 and 450. The vertical position uses the panel's current height, so it is only
     * right once the panel has been sized and ustawDostepnosc has run again.
     */
    private void aktualizacja() {
        int szerokosc = 10;
        for (int i = 0; i < przyciski.length; i ++)
            if (przyciski[i].isVisible())
                szerokosc += (szerokoscPrzycisku + odstep);
        int pozycja = (szerokoscFormularzaGlownego - szerokosc) / 2 + odstep;
            
        for (int i = 0; i < przyciski.length; i ++) {
            if (przyciski[i].isVisible()) {
                przyciski[i].setLocation(pozycja, (getHeight() - wysokoscPrzycisku) / 2);
                pozycja += (szerokoscPrzycisku + odstep);
            }
        }
        
        // The date field sits 18 pixels above the panel's bottom edge, so its position also
        // follows the current height.
        if (txData.isVisible())
            txData.setBounds(10, getHeight() - 18, 120, 16);
    }
    
    /**
     * Zwraca przycisk "Powrót".
     * @return przycisk "Powrót".
     */
    public PdButton dajPrzyciskPowrot() {
        return przyciski[0];
        
    }
    
    /**
     * Zwraca przycisk "Wstecz".
     * @return przycisk "Wstecz"
     */
    public PdButton dajPrzyciskPoprzedni() {
        return przyciski[1];
    }
    
    /**
     * Zwraca przycisk "Dalej".
     * @return przycisk "Dalej".
     */
    public PdButton dajPrzyciskNastepny() {
        return przyciski[2];
    }
    
    /**
     * Zwraca przycisk "Zapisz".
     * @return przycisk "Zapisz".
     */
    public PdButton dajPrzyciskZapisz() {
        return przyciski[3];
    }
    
    /**
     * Zwraca przycisk "Anuluj".
     * @return przycisk "Anuluj".
     */
    public PdButton dajPrzyciskAnuluj() {
        return przyciski[4];
    }
    
    /**
     * Zwraca przycisk "OK".
     * @return przycisk "OK".
     */
    public PdButton dajPrzyciskOK() {
        return przyciski[5];
    }
    
    /**
     * Ustawia dostępność danego przycisku lub text boxa.
     * @param przyciskLubTextBox przycisk lub text box lub inna kontrolka
     * @param stan <code>true</code> - dostępny, <code>false</code> - niedostępny
     */
    public void ustawDostepnosc(JComponent przyciskLubTextBox, boolean stan) {
        przyciskLubTextBox.setVisible(stan);
        przyciskLubTextBox.setEnabled(stan);
        if (przyciskLubTextBox == txData) {
            lbData.setVisible(stan);
            lbData.setEnabled(stan);
        }
        aktualizacja();
    }
}
