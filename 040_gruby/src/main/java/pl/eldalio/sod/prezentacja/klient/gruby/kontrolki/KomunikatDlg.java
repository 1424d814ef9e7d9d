package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Komunikaty w oknach dialogowych.
 */
public class KomunikatDlg implements IKomunikat {

    //rodzaje komunikatów
    public static final int BLAD=JOptionPane.ERROR_MESSAGE;
    /**
     * These equal the JOptionPane message types, and pokaz uses them as indexes into its title
     * array.
     */
    public static final int INFORMACJA=JOptionPane.INFORMATION_MESSAGE;
    /**
     * OSTRZEZENIE is WARNING_MESSAGE, which is 2 and maps to the third title.
     */
    public static final int OSTRZEZENIE=JOptionPane.WARNING_MESSAGE;

    /**
     * czy operacja zakoñczona sukcesem domyœlnie Nie
     * @param napis komunikat dla u¿ytkownika
     * @param ja rodzic okna
     * @return true - operacja zakoñczona sukcesem, false - operacja zakoñczona fiaskiem
     */
    @Override
    public boolean potwierdzDomyslnieNie(String napis,String tytul,Component ja) {
        //tytu³ i przyciski w oknie
        String tytulDlg = tytul;
        // Custom labels replace the look-and-feel defaults, so the result is the index within this
        // array.
        final Object[] przyciski = {"Tak","Nie"};
        //parametry: rodzic dialogu, komunikat, tytu³, rodzaj przycisków, ikona, nie u¿ywane, lista przycisków, domyœlny przycisk ("Nie")
        int wybor=JOptionPane.showOptionDialog(ja,napis,tytulDlg,JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,przyciski,przyciski[1]);
        // Closing the window returns -1 (CLOSED_OPTION), which counts as "no" like choosing the
        // second button.
        return wybor==0;
    }

    /**
     * czy operacja zakoñczona sukcesem domyœlnie Tak
     * @param napis komunikat dla u¿ytkownika
     * @param ja rodzic okna
     * @return true - operacja zakoñczona sukcesem, false - operacja zakoñczona fiaskiem
     */
    @Override
    public boolean potwierdz(String napis,String tytul,Component ja) {
        //tytu³ i przyciski w oknie
        String tytulDlg = tytul;
        final Object[] przyciski = {"Tak","Nie"};
        //parametry: rodzic dialogu, komunikat, tytu³, rodzaj przycisków (domyœlnie "Tak"), ikona, nie u¿ywane, lista przycisków, domyœlny przycisk
        int wybor=JOptionPane.showOptionDialog(ja,napis,tytulDlg,JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,przyciski,przyciski[0]);
        // With "Tak" as the default, pressing Enter confirms; closing the window still counts as
        // "no".
        return wybor==0;
    }
    
    /**
     * czy operacja zakoñczona sukcesem domyœlnie Tak, z paskiem przewijania
     * @param napis komunikat dla u¿ytkownika
     * @param ja rodzic okna
     * @return true - operacja zakoñczona sukcesem, false - operacja zakoñczona fiaskiem
     */
    @Override
    public boolean potwierdzZSuwakiem(String tytul,String napisNadText, String text,String napisPodText,Component ja) {
    	// The dialog content is built as a panel so that a long text can scroll instead of
    	// stretching the dialog.
    	JLabel napisUGory = new JLabel();
        JLabel napisUDolu = new JLabel();
        PDScrollPane scroll=new PDScrollPane();
        JTextArea txt=new JTextArea();
   	
    	JPanel panel = new JPanel(new GridBagLayout());
        // A fixed preferred size keeps the dialog the same size whatever the length of the texts.
        panel.setPreferredSize(new Dimension(600, 220));
        java.awt.GridBagConstraints c=new GridBagConstraints(); //ograniczenia dla GridBag
        c.fill = GridBagConstraints.BOTH; 
        //tekst u gory
        napisUGory.setVerticalAlignment(SwingConstants.TOP);
        napisUGory.setText(napisNadText);	
        c.weightx = 0.5;
        // The extra height reserves room for the upper label; the same constraints object is
        // reused, so each later add must reset any field that differs.
        c.ipady = 120;
	    c.gridx = 0;
	    c.gridy = 0; 
	    panel.add(napisUGory, c);
        txt.setText(text);
        txt.setBackground(DaneGlobalne.kolorKlienta);    
        txt.setEditable(false);	
        scroll.getViewport().add(txt);
        // The 10-pixel top inset separates the scroll area from the label above.
        c.insets=new Insets(10, 0, 0, 0);        
        c.weightx = 0.5;
        c.ipady = 130;
        c.gridx = 0;
        c.gridy = 1;
        panel.add(scroll, c);
        //tekst dolu
        napisUDolu.setText(napisPodText);
        napisUDolu.setVerticalAlignment(SwingConstants.TOP);
        // ipady is still 130 from the scroll area, so the lower label gets the same extra height.
        c.insets=new Insets(10, 0, 0, 0);
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 2;
        panel.add(napisUDolu, c);
    	
    	//przyciski
        final Object[] przyciski = {"Tak","Nie"};
        //parametry: rodzic dialogu, komunikat, tytu³, rodzaj przycisków (domyœlnie "Tak"), ikona, nie u¿ywane, lista przycisków, domyœlny przycisk
        int wybor=JOptionPane.showOptionDialog(ja,panel,tytul,JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,przyciski,przyciski[0]);
        return wybor==0;    	
    }
    
    
    /**
     * Wyswietla komunikat
    * @param napis komunikat dla u¿ytkownika
    * @param ikona rodzaj ikony (b³¹d, ostrze¿enie, informacja)
    * @param ja rodzic okna
    */
    @Override
    public void pokaz(String napis,int ikona,Component ja) {
     //tytu³y dla ró¿nych rodzajów komunikatów
     final String [] tytuly={"B\u0142\u0105d","Informacja","Ostrze\u017cenie"};
     // ikona must be 0, 1 or 2 (BLAD, INFORMACJA, OSTRZEZENIE); any other message type, such as
     // PLAIN_MESSAGE (-1), throws an ArrayIndexOutOfBoundsException.
     String tytul = tytuly[ikona];
     //przyciski
     final Object[] przyciski = {"OK"};
     // The single OK button makes the option type irrelevant; the return value is not needed.
     JOptionPane.showOptionDialog(ja, napis, tytul, JOptionPane.YES_NO_OPTION, ikona, null, przyciski, przyciski[0]);
    }

    /**
     * Wyœwietla komunikat z okreœlonym tytu³em
     * @param napis komunikat dla u¿ytkownika
     * @param tytul tytu³ okna
     * @param ikona rodzaj ikony (b³¹d, ostrze¿enie, informacja)
     * @param ja rodzic okna
     */
    @Override
    public void pokazZTytulem(String napis,String tytul,int ikona,Component ja) {
        final Object[] przyciski = {"OK"};
        JOptionPane.showOptionDialog(ja, napis, tytul, JOptionPane.YES_NO_OPTION, ikona, null, przyciski, przyciski[0]);
    }

    /**
     * Pobiera parametr od u¿ytkownika
     * @param napis komunikat dla u¿ytkownika
     * @param tytul tytu³ okna
     * @param ja rodzic okna
     * @return tekst, albo null je¿eli u¿ytkownik wybra³ "Anuluj"
     */
    @Override
    public String wprowadz(String napis,String tytul,Component ja) {
        // Returns null when the dialog is cancelled or closed, and an empty string when it is
        // confirmed empty.
        return JOptionPane.showInputDialog(ja, napis, tytul, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Pobiera parametr od u¿ytkownika z ustawion¹ domyœln¹ wartoœci¹
     * @param napis komunikat dla u¿ytkownika
     * @param tytul tytu³ okna
     * @param ja rodzic okna
     * @param wartoscPocz wartoœc pocz¹tkowa
     * @return tekst, albo null jeœli u¿ytkownik wybra³ "Anuluj"
     */
    @Override
    public String wprowadz(String napis,String tytul,Component ja,String wartoscPocz) {
        // With null choices a text field is shown, prefilled with wartoscPocz.
        Object wynik=JOptionPane.showInputDialog(ja, napis, tytul,JOptionPane.QUESTION_MESSAGE, null, null, wartoscPocz);
        if(wynik==null) {
            return null;
        } else {
            // Converts the Object result to String; cancel has already been handled as null above.
            return String.valueOf(wynik);
        }

    }
    
}
