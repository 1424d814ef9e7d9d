/*
 * Button that opens a non-modal dialog for choosing a form of public aid. Choosing an entry in the
 * CLFormaPomocy list stores its value in formaPomocy. 'wybierz' puts it into hash under a single
 * XPath, passes hash with DaneGlobalne.cc.strony to PomocnikWniosku.ustawWartosci and hides the
 * dialog, while 'anuluj' only hides it. As a form field it holds nothing: validation always passes
 * and value and XPath are empty.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Przycisk otwierający okno wyboru formy pomocy publicznej
 */
@SuppressWarnings("serial")
public class CLInfopdmBtnWybierzFPomocy extends JButton implements IWalidacja, IWartoscPola,
		 ActionListener {
	
	public CLInfopdmBtnWybierzFPomocy() {
		super();
		setText("Wybierz");
		setBackground(DaneGlobalne.kolorKlienta);
		addActionListener(this);
	}

	public boolean waliduj() {
		return true;
	}

	public String dajWymagane() {
		return null;
	}

	// nie bedzie wymagane
	public void ustawWymagane(String w) {
	}

	/**
	 * Colours the button with kolorBledu; usunBlad brings back kolorKlienta from the constructor.
	 */
	public String ustawBlad() {
		setBackground(DaneGlobalne.kolorBledu);
		return "Błąd walidacji";
	}

	public void usunBlad() {
		setBackground(DaneGlobalne.kolorKlienta);
	}

	
	public void setEnabled(boolean status) {
		super.setEnabled(status);
	}
	
	/**
	 * The dialog and its controls are fields, built once with the button and reused by every
	 * press.
	 */
	final JDialog wyborFormyPomocy = new JDialog();
	final JButton okForma = new JButton("wybierz");
	final JButton anulujForma = new JButton("anuluj");
	final CLFormaPomocy listaFormyPomocy = new CLFormaPomocy();
	/**
	 * Empty until the list fires, so confirming without a choice writes "".
	 */
	String formaPomocy = "";
	/**
	 * Holds only the one forma key in this class, so each confirm replaces the value before it is
	 * passed on.
	 */
	Hashtable hash = new Hashtable();
	
	/*********************************************
	 * Metoda wywołana kiedy przycisk jest wciśnięty
	 *********************************************/
	public void actionPerformed(ActionEvent e) {
		// Cast requires the button to sit in a JPanel; that panel is repainted after the dialog
		// appears.
		JPanel par = (JPanel) this.getParent();
		
		listaFormyPomocy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CLFormaPomocy elem = (CLFormaPomocy)e.getSource();
				formaPomocy = elem.dajWartosc();
			}
		});
		    
		anulujForma.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				wyborFormyPomocy.setVisible(false);
			}
			
		});
		
		okForma.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Sends the current choice to the form pages under the forma attribute of
				// pomocPubliczna in part B.
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna/@forma",formaPomocy);
				PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
				
				wyborFormyPomocy.setVisible(false);
			}
			
		});
		// A null layout lets the fixed bounds below place the list and both buttons.
		wyborFormyPomocy.getContentPane().setLayout(null);
		wyborFormyPomocy.setTitle("Wybierz formę pomocy publicznej");
		wyborFormyPomocy.setSize(730,150);
		wyborFormyPomocy.setResizable(false);
		// Non-modal, so setVisible(true) does not block and the form stays usable.
		wyborFormyPomocy.setModal(false);
		wyborFormyPomocy.setName("formaPomocy");
		listaFormyPomocy.setBounds(10, 20, 700, 20);
		okForma.setBounds(10, 60, 50, 20);
		anulujForma.setBounds(70, 60, 50, 20);
		wyborFormyPomocy.getContentPane().add(listaFormyPomocy);
		wyborFormyPomocy.getContentPane().add(okForma);
		wyborFormyPomocy.getContentPane().add(anulujForma);
		
		wyborFormyPomocy.setVisible(true);
		
	    
		par.repaint();
	}
                    
    /**
     * Nie trzeba dawać wartości wybranego wiersza
     *
     * @return String
     */
	public String dajWartosc() {
		// Always empty; the chosen form reaches the form data through the 'wybierz' listener
		// instead.
		return "";
	}

	public String dajXpath() {
		return "";
	}

	public void ustawWartosc(String wartosc) {
	}

	public void ustawXPATH(String xpath) {	
	}
}
