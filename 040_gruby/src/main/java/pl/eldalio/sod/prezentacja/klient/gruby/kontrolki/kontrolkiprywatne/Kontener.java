package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Component;
import java.awt.Container;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Kontener zawierający panele z polami.
 */
public class Kontener
{
	/**
	 * Kontener dla tego obiektu.
	 */
	private Container cont = null;
	
	/**
	 * Konstruktor.
	 * 
	 * @param c
	 */
	public Kontener(Container c)
	{
		cont = c;
	}
	
	/**
	 * Dodaje obiekt do kontenera, jeśli jest komponentem. Dla ekranów wyświetla ich informację na panelu informacyjnym.
	 * 
	 * @param k
	 * @return
	 */
	public Component dodaj(Object k)
	{
		if(k instanceof IEkran)
		{
			// A null info text is shown as empty so the panel never receives null.
			String s = ((IEkran) k).dajInfo();
			if(s == null)
			{
				s = "";
			}
			DaneGlobalne.cc.panelInformacyjny.ustawNapis(s);
		}
		// A screen that is not a Component still updates the panel but is not added, and null is
		// returned.
		if(k instanceof Component)
		{
			return cont.add((Component) k);
		}
		return null;
	}

}
