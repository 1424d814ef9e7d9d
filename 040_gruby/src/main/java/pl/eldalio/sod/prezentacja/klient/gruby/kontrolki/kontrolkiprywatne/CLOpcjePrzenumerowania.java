/*
 * Shows a modal dialog that asks whether to renumber attachments of the given kind and lets the
 * user pick a sort order first. The static dajOpcje builds the dialog, and the constructor blocks
 * inside setVisible until the Tak or Nie button disposes it. After that, dajOpcje reads the ok
 * flag and the selected radio button and turns them into a sort code.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLOpcjePrzenumerowania extends JDialog {
    
    public static final int SZEROKOSC = 350;
    public static final int WYSOKOSC = 180;
    
    private PdButton jbTak = new PdButton("Tak");
    private PdButton jbNie = new PdButton("Nie");
    /**
     * rbBrak starts selected and the ButtonGroup keeps one button selected, so a confirmed dialog
     * always maps to one of the three codes.
     */
    private JRadioButton rbBrak = new JRadioButton("bez sortowania", true);
    private JRadioButton rbNazwisko = new JRadioButton("posortuj po nazwisku");
    private JRadioButton rbPesel = new JRadioButton("posortuj po numerze PESEL");
    private ButtonGroup bg = new ButtonGroup();
    
    private static final String poczatekEtykiety = "Czy wykonać przenumerowanie załączników ";
    private static final String poczatekTytulu = "Zmiana numeracji ";
    
    public JLabel jlPytanie = null;
    /**
     * Set only by the two button listeners and read by dajOpcje once the modal dialog has closed.
     */
    private boolean ok = false;
    
    private CLOpcjePrzenumerowania(Frame owner, String typZalacznikow) {
        super(owner);
        setBackground(DaneGlobalne.kolorKlienta);
        getContentPane().setLayout(null);
        
        jlPytanie = new JLabel(poczatekEtykiety + typZalacznikow);
        setTitle(poczatekTytulu + typZalacznikow);
        
        Toolkit t = Toolkit.getDefaultToolkit();
        Dimension ekran = t.getScreenSize();
        // Centres the dialog on the screen from its fixed size: on a 1920x1080 screen this gives
        // (1920-350)/2 = 785 and (1080-180)/2 = 450.
        setLocation((ekran.width - SZEROKOSC) / 2, (ekran.height - WYSOKOSC) / 2);
        setResizable(false);
        // The window close box does nothing, so the dialog ends only through Tak or Nie.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setSize(SZEROKOSC, WYSOKOSC);
        
        jbTak.setBounds(65, 120, 100, 25);
        jbNie.setBounds(180, 120, 100, 25);
        rbBrak.setBounds(10, 10, 340, 20);
        rbNazwisko.setBounds(10, 30, 340, 20);
        rbPesel.setBounds(10, 50, 340, 20);
        jlPytanie.setBounds(10, 90, 340, 20);
        
        bg.add(rbBrak);
        bg.add(rbNazwisko);
        bg.add(rbPesel);
        
        getContentPane().add(rbBrak);
        getContentPane().add(rbNazwisko);
        getContentPane().add(rbPesel);
        getContentPane().add(jlPytanie);
        getContentPane().add(jbTak);
        getContentPane().add(jbNie);
        
        jbTak.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ok = true;
                dispose();
            }
            
        });
        
        jbNie.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ok = false;
                dispose();
            }
            
        });
        
        // setModal must come before setVisible, because only a modal dialog makes setVisible block
        // here until dispose is called. Everything above must therefore be set up before this
        // point.
        setModal(true);
        setVisible(true);
    }
    
    /**
     * Returns "0" for no sorting, "1" for sorting by surname and "2" for sorting by PESEL, or null
     * when the user answered Nie.
     */
    public static String dajOpcje(String typZalacznikow) {
        String result = null;
        CLOpcjePrzenumerowania op = new CLOpcjePrzenumerowania(DaneGlobalne.ramkaAppleta, typZalacznikow);
        if (op.ok) {
            if (op.rbBrak.isSelected())
                result = "0";
            else if (op.rbNazwisko.isSelected())
                result = "1";
            else if (op.rbPesel.isSelected())
                result = "2";
        }
        
        return result;
    }
}
