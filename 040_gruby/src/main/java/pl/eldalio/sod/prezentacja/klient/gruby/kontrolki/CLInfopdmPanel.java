/*
 * A "Dodaj" button that inserts a CLPanelPomocInfopdm row at its own position on each click. It
 * then moves itself and every sibling below it down by 510 pixels. It expects to sit in a JPanel
 * whose grandparent is a CLObszarPrzewijalny, and it grows that panel, the panel's parent and the
 * vertical scrollbar's maximum so the new row can be scrolled to. ileWierszy counts the clicks and
 * numbers each row.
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

public class CLInfopdmPanel extends JButton implements IWalidacja, IWartoscPola,
		ActionListener {

	/**
	 * Row height in pixels, used for every shift, resize and scrollbar change in this class.
	 */
	private static final int przesuniecie = 510;
	
	/**
	 * Incremented before the row is built, so the first row gets number 1.
	 */
	public int ileWierszy = 0;
	
	public CLInfopdmPanel(){
		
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
		// The filter compares against this button's Y, which is also the element's Y here. A
		// component exactly at that Y, including the button itself, is not moved; for example,
		// with the button at y=100 a sibling at 150 goes to 660.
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
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)par.getParent().getParent();
		// Together with the setSize inside przesunPodElementem, the panel grows by 1020 pixels per
		// click.
		par.setSize(par.getWidth(), par.getHeight() + przesuniecie);
		par.getParent().setSize(par.getParent().getWidth(), par.getParent().getHeight() + przesuniecie);
		// Raising the maximum lets the scrollbar reach the added height.
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() +przesuniecie);
		
		// Przesuwac musimy tylko komponenty po
		// naszym punkcie damy radę;
		przesunPodElementem(this, przesuniecie);
		// The row is added after the shift, so the loop in przesunPodElementem never moves it. It
		// then takes the button's old spot, and the button moves 510 lower.
		CLPanelPomocInfopdm pan = new CLPanelPomocInfopdm(ileWierszy);
		par.add(pan);
		int locx = this.getLocation().x;
		int locy = this.getLocation().y;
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
