/*
 * A "Dodaj" button that, on each click, places a new CLPanelPomocInfopr row where the button was
 * and moves the button and all siblings under it down 220 pixels. It requires a JPanel parent
 * whose own parent's parent is a CLObszarPrzewijalny. Both enclosing containers and the vertical
 * scrollbar maximum grow so the new row is reachable. ileWierszy is the click count and row
 * number.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLInfoprPanel extends JButton implements IWalidacja, IWartoscPola,
		ActionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Vertical space in pixels made for each added row.
	 */
	private static final int przesuniecie = 220;
	
	/**
	 * Raised before the row is created, so row numbers start at 1.
	 */
	public int ileWierszy = 0;
	
	

	
	public CLInfoprPanel(){
		
		setText("Dodaj");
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

	
	/**
	 * Funkcja przesuwa wszystkie komponenty w kontenerze podanego elementu,
	 * które są położone poniżej tego przycisku.
	 * 
	 * @param element element
	 * @param ile przesunięcie w pikselach
	 */
	private void przesunPodElementem (Component element, int ile) {
		JPanel parent = (JPanel)element.getParent();
		Component komponenty [] = parent.getComponents();
		// The test is strictly greater than the button's Y, so the button stays put here; with the
		// button at y=120, a field at 130 moves to 350.
		for (int i=0;i<komponenty.length;i++)
			if (komponenty[i].getY() > getY())
				komponenty[i].setLocation(komponenty[i].getX(),
						komponenty[i].getY() + ile);
		parent.setSize(parent.getWidth(), parent.getHeight() + ile);
		
		}
	
	public void actionPerformed(ActionEvent zdarzenie) {

		
		ileWierszy++;
		
		int wysWiersza = przesuniecie;

		JPanel par = (JPanel) getParent();
		// Any other nesting of containers makes this cast throw ClassCastException.
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)par.getParent().getParent();
		// The panel's height rises by 220 here and by 220 more in przesunPodElementem.
		par.setSize(par.getWidth(), par.getHeight() + przesuniecie);
		par.getParent().setSize(par.getParent().getWidth(), par.getParent().getHeight() + przesuniecie);
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() +przesuniecie);
		
		// Przesuwac musimy tylko komponenty po
		// naszym punkcie damy radę;
		przesunPodElementem(this, przesuniecie);
		// Added after the shift, so the row is not pushed down with the other siblings.
		CLPanelPomocInfopr pan = new CLPanelPomocInfopr(ileWierszy);
		par.add(pan);
		int locx = this.getLocation().x;
		int locy = this.getLocation().y;
		pan.setLocation(locx, locy);
		// Keeps the button directly under the newest row, 220 pixels below its former spot.
		this.setLocation(locx, locy + przesuniecie);
		
		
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
