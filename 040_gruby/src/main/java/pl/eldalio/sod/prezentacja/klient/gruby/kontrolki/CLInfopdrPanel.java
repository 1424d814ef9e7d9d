/*
 * A "Dodaj" button that, on each click, puts a new CLPanelPomocInfopdr row where the button stands
 * and pushes the button and every lower sibling down by 220 pixels. The button must sit in a
 * JPanel whose grandparent is a CLObszarPrzewijalny. The panel, its parent and the vertical
 * scrollbar's maximum all grow so the added row stays reachable by scrolling. ileWierszy is a
 * click counter passed to each new row.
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

public class CLInfopdrPanel extends JButton implements IWalidacja, IWartoscPola,
		ActionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Row height in pixels for this kind of row.
	 */
	private static final int przesuniecie = 220;
	
	/**
	 * Incremented first in actionPerformed, so rows are numbered 1, 2, 3 in click order.
	 */
	public int ileWierszy = 0;
	
	

	
	public CLInfopdrPanel(){
		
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
		// Only components strictly below the button's Y move. The button keeps its place here and
		// is moved explicitly afterwards; for example, with the button at y=300 a label at 340
		// moves to 560.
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
		// Assumes panel, parent and scroll area nest exactly like this; any other structure throws
		// ClassCastException.
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)par.getParent().getParent();
		// The panel grows by 220 here and by another 220 in przesunPodElementem, so 440 in total
		// per click.
		par.setSize(par.getWidth(), par.getHeight() + przesuniecie);
		par.getParent().setSize(par.getParent().getWidth(), par.getParent().getHeight() + przesuniecie);
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() +przesuniecie);
		
		// Przesuwac musimy tylko komponenty po
		// naszym punkcie damy radę;
		przesunPodElementem(this, przesuniecie);
		// Added only after the shift so that the shift loop leaves the new row alone.
		CLPanelPomocInfopdr pan = new CLPanelPomocInfopdr(ileWierszy);
		par.add(pan);
		int locx = this.getLocation().x;
		int locy = this.getLocation().y;
		// The row takes the button's former position and the button moves 220 lower, keeping
		// "Dodaj" under the newest row.
		pan.setLocation(locx, locy);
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
