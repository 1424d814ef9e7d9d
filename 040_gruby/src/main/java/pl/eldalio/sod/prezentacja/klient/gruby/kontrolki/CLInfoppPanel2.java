/*
 * A "Dodaj" button whose rows come from dodajWierszPomocy. Each call inserts a CLPanel2 at the
 * button's spot and pushes the button and every lower sibling down 510 pixels. It also grows the
 * parent JPanel, that panel's parent, and the vertical scrollbar of the CLObszarPrzewijalny two
 * levels up. Clicks reach dodajWierszPomocy with true. Other code may call it directly with false,
 * which is passed on to the new CLPanel2.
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

public class CLInfoppPanel2 extends JButton implements IWalidacja, IWartoscPola,
		ActionListener {

	/**
	 * Pixel height of one added row.
	 */
	private static final int przesuniecie = 510;
	
	/**
	 * Shared counter for rows added by clicks and by direct calls alike.
	 */
	public int ileWierszy = 0;
	
	public CLInfoppPanel2(){
		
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
		// Only siblings strictly below the button's Y move; the button itself is repositioned
		// after the new row is placed.
		for (int i=0;i<komponenty.length;i++)
			if (komponenty[i].getY() > getY())
				komponenty[i].setLocation(komponenty[i].getX(),
						komponenty[i].getY() + ile);
		// Grows the container as well; the panel also grows by 510 earlier in dodajWierszPomocy.
		parent.setSize(parent.getWidth(), parent.getHeight() + ile);
		
		}
	
	/**
	 * @param czyAkcjaZPrzycisku Funkcja dodaje nowy wiersz pomocy. Jeśli akcja została wykonana
	 * z poziomu przycisku to czyAkcjaZPrzycisku = true.
	 */
	public void dodajWierszPomocy(boolean czyAkcjaZPrzycisku)
	{
		ileWierszy++;
		
		int wysWiersza = przesuniecie;

		JPanel par = (JPanel) getParent();
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)par.getParent().getParent();
		// After this and the resize in przesunPodElementem, the panel is 1020 pixels taller per
		// call.
		par.setSize(par.getWidth(), par.getHeight() + przesuniecie);
		par.getParent().setSize(par.getParent().getWidth(), par.getParent().getHeight() + przesuniecie);
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() +przesuniecie);
		
		// Przesuwac musimy tylko komponenty po
		// naszym punkcie damy radę;
		przesunPodElementem(this, przesuniecie);
		// Built after the shift, so the shift loop does not move it; the flag is forwarded
		// unchanged.
		CLPanel2 pan = new CLPanel2(ileWierszy, czyAkcjaZPrzycisku);
		par.add(pan);
		int locx = this.getLocation().x;
		int locy = this.getLocation().y;
		// The row takes the button's old position; for example, with the button at y=50 the row
		// sits at 50 and the button moves to 560.
		pan.setLocation(locx, locy);
		this.setLocation(locx, locy + przesuniecie);
		
		
		par.repaint();
	}
	
	public void actionPerformed(ActionEvent zdarzenie) {
		dodajWierszPomocy(true);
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
