/*
 * A "Dodaj" button that adds a CLPanel row at its own spot on each click. It makes room in two
 * levels of the layout: first among its siblings in its own panel, then among that panel's
 * siblings in the parent container. Each step moves everything strictly below by 360 pixels and
 * grows the container holding it. The scroll area, found two levels above the panel, gets a
 * 360-pixel larger scrollbar maximum. ileWierszy numbers the added rows.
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

public class CLInfoppPanel extends JButton implements IWalidacja, IWartoscPola,
		ActionListener {

	
	
	/**
	 * Counts clicks; the first added CLPanel receives 1.
	 */
	public int ileWierszy = 0;
	
	public CLInfoppPanel(){
		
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
	 * które są położone poniżej tego elementu.
	 * 
	 * @param element element
	 * @param ile przesunięcie w pikselach
	 */
	private void przesunPodElementem (Component element, int ile) {
		JPanel parent = (JPanel)element.getParent();
		Component komponenty [] = parent.getComponents();
		// This variant filters by the given element's Y, not the button's, so the same method can
		// shift siblings at either layout level.
		for (int i=0;i<komponenty.length;i++)
			if (komponenty[i].getY() > element.getY())
				komponenty[i].setLocation(komponenty[i].getX(),
						komponenty[i].getY() + ile);
		// Grows whichever container was searched, by the same amount as the shift.
		parent.setSize(parent.getWidth(), parent.getHeight() + ile);
		
		}
	
	public void actionPerformed(ActionEvent zdarzenie) {

		
		ileWierszy++;
		
		int wysWiersza = 360;

		JPanel par = (JPanel) getParent();
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)par.getParent().getParent();
		
		// Only the scrollbar maximum changes here; the container heights grow inside
		// przesunPodElementem.
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() +360);
		
		
		// Przesuwac musimy tylko komponenty po
		// naszym punkcie damy radę;
		przesunPodElementem(this,360);
		// Shifts the panel's siblings in its own container, filtered by the panel's Y,
		// which is measured in that container's coordinates.
		przesunPodElementem(par,360);
		// The row is added after both shifts, so neither moves it. For example, with the button at
		// y=200 the row lands at 200 and the button at 560.
		CLPanel pan = new CLPanel(ileWierszy);
		par.add(pan);
		int locx = this.getLocation().x;
		int locy = this.getLocation().y;
		pan.setLocation(locx, locy);
		this.setLocation(locx, locy + 360);
		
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
