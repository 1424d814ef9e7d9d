/*
 * A "Wybierz" button that, on each click, sets up and shows a non-modal dialog. The dialog holds a
 * CLNumerProgramu selector and two buttons, "wybierz" and "anuluj". When the selector fires, its
 * current value is copied into przeznaczenie. Pressing "wybierz" stores that value in hash under
 * the aid-purpose attribute path, passes hash with DaneGlobalne.cc.strony to
 * PomocnikWniosku.ustawWartosci, and hides the dialog. The field-value methods return empty
 * strings and their setters do nothing, so the selection reaches the application only through that
 * OK path.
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

public class CLInfopdmBtnWybierzPrzeznaczenie extends JButton implements IWalidacja, IWartoscPola,
		ActionListener {

	/**
	 * The dialog, both buttons and the selector are created once per button instance and reused by
	 * every click; actionPerformed only lays them out and shows them.
	 */
	final JDialog wyborPrzeznaczenie = new JDialog();

	final JButton okPrzeznaczenie = new JButton("wybierz");
	final JButton anulujPrzeznaczenie = new JButton("anuluj");

	final CLNumerProgramu listaPrzeznaczenie = new CLNumerProgramu();
	/**
	 * Holds the last value reported by the selector; it starts empty, so pressing "wybierz" before
	 * any selection stores "".
	 */
	String przeznaczenie = "";
	
	/**
	 * Holds a single entry, which put replaces each time "wybierz" is pressed.
	 */
	Hashtable hash = new Hashtable();
	public CLInfopdmBtnWybierzPrzeznaczenie(){
		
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

	public void ustawWymagane(String wymagane) {
		
		
	}

	/**
	 * Marks the error by background colour only and returns a fixed message text.
	 */
	public String ustawBlad() {
		setBackground(DaneGlobalne.kolorBledu);
		return "Błąd walidacji";
	}

	
	public void usunBlad() {
		setBackground(DaneGlobalne.kolorKlienta);
	}

	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);

	}

	public void actionPerformed(ActionEvent zdarzenie) {

		// The cast requires the button's parent to be a JPanel, otherwise it throws
		// ClassCastException; the panel is only repainted at the end.
		final JPanel par = (JPanel) getParent();
		
			
			
			
			listaPrzeznaczenie.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CLNumerProgramu elem = (CLNumerProgramu) e.getSource();

					// The value is captured when the selector fires, not when "wybierz" is
					// pressed.
					przeznaczenie = elem
							.dajWartosc();
				}

			});

			anulujPrzeznaczenie.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					wyborPrzeznaczenie.setVisible(false);

				}

			}

			);

			okPrzeznaczenie.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					
					
					
					
	hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna/@przeznaczenie" ,  przeznaczenie  );
					
		// Hands the whole hash, holding only the one path, to PomocnikWniosku.ustawWartosci
		// together with DaneGlobalne.cc.strony.
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash );
		



			wyborPrzeznaczenie.setVisible(false);
				}

			}

			);

			// With a null layout nothing is placed automatically, so each child gets explicit
			// bounds below; without them the children would have zero size.
			wyborPrzeznaczenie.getContentPane().setLayout(null);
			wyborPrzeznaczenie
					.setTitle("Wybierz przeznaczenie pomocy publicznej");

			wyborPrzeznaczenie.setSize(730, 150);
			wyborPrzeznaczenie.setResizable(false);
			// Non-modal, so actionPerformed returns at once and the value is written later, from
			// the OK listener.
			wyborPrzeznaczenie.setModal(false);
			wyborPrzeznaczenie.setName("przeznaczeniePomocy");
						
			listaPrzeznaczenie.setBounds(10, 20, 700, 20);
			okPrzeznaczenie.setBounds(10, 60, 50, 20);
			anulujPrzeznaczenie.setBounds(70, 60, 50, 20);
			wyborPrzeznaczenie.getContentPane().add(listaPrzeznaczenie);
			wyborPrzeznaczenie.getContentPane().add(okPrzeznaczenie);
			wyborPrzeznaczenie.getContentPane().add(anulujPrzeznaczenie);
			
			wyborPrzeznaczenie.setVisible(true);
			
			par.repaint();
		
		

	}

	
	
	
	public String dajWartosc() {
		
		return "";
	}

	
	public String dajXpath() {
		
		return "";
	}

	
	public void ustawWartosc(String wartosc) {
		

	}

	
	public void ustawXPATH(String path) {
		

	}
	
	

}
