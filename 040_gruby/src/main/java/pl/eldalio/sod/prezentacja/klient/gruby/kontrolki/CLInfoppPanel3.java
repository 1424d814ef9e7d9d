/*
 * Provides a "Dodaj" button that inserts a new CLPanel5 row at its own position each time it is
 * clicked. It then pushes itself and every component below it down by 370 pixels, enlarges its
 * containers and extends the vertical scroll bar. It assumes a fixed hierarchy: the button sits in
 * a JPanel whose grandparent is a CLObszarPrzewijalny. setEnabled also enables or disables the
 * CLPanel5 rows that are its siblings. The value, XPath and required-flag methods carry no data.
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
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKontrolek;

public class CLInfoppPanel3 extends JButton implements IWalidacja,IWartoscPola,ActionListener
{

	
	/**
	 * The height in pixels added for each new row.
	 */
	private static final int przesuniecie=370;	



	/**
	 * Counts the rows added so far. It starts at 0, so the first CLPanel5 gets the number 1.
	 */
	public int ileWierszy=0;
	public CLInfoppPanel3()
	{		
		
		super();
		setText("Dodaj");
		setBackground(DaneGlobalne.kolorKlienta);

		this.addActionListener(this);
	}



	public boolean waliduj()
	{
		return true;
	}

	public String dajWymagane()
	{
		return null;
	}

	public void ustawWymagane(String wymagane)
	{
		
	}


	public String ustawBlad()
	{
		setBackground(DaneGlobalne.kolorBledu);
		return "Błąd walidacji";
	}

	public void usunBlad()
	{
		setBackground(DaneGlobalne.kolorKlienta);
		
	}


	public void setEnabled(boolean b)
	{
		
		super.setEnabled(b);
		// The button must already be added to a parent, otherwise getParent() returns null. Only
		// siblings that are CLPanel5 rows follow the flag.
		Component[] komponenty=this.getParent().getComponents();
		for (int i=0; i<komponenty.length; i++)
		{
			if (komponenty[i] instanceof CLPanel5)
			{
				komponenty[i].setEnabled(b);
				
			}
			
		}
		
	}
	
	/**
	 * Moves down by ile every component, in both the parent and the grandparent, whose Y is
	 * greater than this button's Y. The button's Y is a coordinate within the parent, yet it is
	 * also compared with the grandparent's children.
	 */
	private void przesunPodElementem(Component element,int ile)
	{

		int i;
		
		JPanel parent=(JPanel)element.getParent();
		
		Component[] komponenty=parent.getParent().getComponents();
		for (i=0; i<komponenty.length; i++)
		{
			if (komponenty[i].getY()>this.getY())
			{
			komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()+ile);
			}
		}
			
		Component[] komponenty2=parent.getComponents();
		for (i=0; i<komponenty2.length; i++)
		{
			if (komponenty2[i].getY()>this.getY())
			{
			komponenty2[i].setLocation(komponenty2[i].getX(),komponenty2[i].getY()+ile);
			}
		}
		
		
	
		parent.setSize(parent.getWidth(),parent.getHeight());
		// The grandparent grows by ile so that the shifted components still fit.
		parent.getParent().setSize(parent.getParent().getWidth(),parent.getParent().getHeight()+ile);
		

		
		
	}

	/**
	 * The order of steps matters. Components are shifted while the button is still at its old Y,
	 * then the new row takes that old position, and only then does the button move down. For
	 * example, with the button at y=500, components below 500 move by 370, the row is placed at
	 * 500 and the button moves to 870.
	 */
	public void dodajWierszPomocy(boolean czyAkcjaZPrzycisku)
	{
		ileWierszy++;
		int wysWiersza=przesuniecie;
		JPanel par=(JPanel)this.getParent();
		
		CLObszarPrzewijalny obszar=(CLObszarPrzewijalny)par.getParent().getParent();
		par.setSize(par.getWidth(),par.getHeight()+przesuniecie);
		par.getParent().setSize(par.getParent().getWidth(),par.getParent().getHeight()+przesuniecie);
		// Extending the scroll bar maximum by the same 370 keeps the new space reachable by
		// scrolling.
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()+przesuniecie);
		przesunPodElementem(this,przesuniecie);
		CLPanel5 panel=new CLPanel5(ileWierszy, czyAkcjaZPrzycisku);
		par.add(panel);
		int locx=this.getLocation().x;
		int locy=this.getLocation().y;
		panel.setLocation(locx,locy);
		this.setLocation(locx,locy+przesuniecie);
		par.getParent().getParent().repaint();
		// The activation helpers run after the row is added, so the new row's fields are included.
		PomocnikKontrolek.wykonajAktywacjePol(par);
		PomocnikKontrolek.wykonajAktywacjePolINFOPP5(par,true);
	}


	public void actionPerformed(ActionEvent e)
	{

		// A click always passes true as czyAkcjaZPrzycisku.
		dodajWierszPomocy(true);
	}



	
	public String dajWartosc()
	{
		// The button has no value of its own to report.
		return "";
	}

	public String dajXpath()
	{
		return "";
	}

	

	public void ustawWartosc(String wartosc)
	{
		
	}
	public void ustawXPATH(String path)
	{
		
	}

	


	
	


}
