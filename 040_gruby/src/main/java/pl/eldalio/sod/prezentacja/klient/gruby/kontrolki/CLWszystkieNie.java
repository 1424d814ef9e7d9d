package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKontrolek;

/**
 * Przycisk ustawiający wszystkie pola panelu na "Nie"
 */

public class CLWszystkieNie
	extends JButton
	implements IWalidacja, IWartoscPola, ActionListener
{

	/**
	 * Button that sets every field of its parent panel to "Nie"; it only takes part in the field
	 * interfaces and always returns an empty value.
	 */
	public CLWszystkieNie()
	{
		setText("Nie");
		setBackground(DaneGlobalne.kolorKlienta);
		addActionListener(this);
	}

	/**
	 * Always passes; the button holds no value to check.
	 */
	public boolean waliduj()
	{
		return true;
	}

	/**
	 *
	 * @return informacja na temat wymagalności pola
	 */
	public String dajWymagane()
	{
		return null;
	}

	/**
	 * Tylko dla zgodności z interfejsem.
	 * @param wymagane informacja na temat wymagalności pola
	 */
	public void ustawWymagane(String wymagane)
	{
	}

	/**
	 * Oznacza pole kolorem błędu
	 * @return komunikat o błędzie
	 */
	public String ustawBlad()
	{
		setBackground(DaneGlobalne.kolorBledu);
		return "B\u0142\u0105d walidacji";
	}

	/**
	 * Chowa informację o błędzie
	 */
	public void usunBlad()
	{
		setBackground(DaneGlobalne.kolorKlienta);
	}

	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Assumes the parent is a JPanel whose grandparent is a CLObszarPrzewijalny; any other
		// nesting fails with ClassCastException when clicked.
		JPanel par=(JPanel)getParent();
		CLObszarPrzewijalny obszar=(CLObszarPrzewijalny)par.getParent().getParent();
		PomocnikKontrolek.ustawNaNie(par);
		// Repaint so the changed fields are shown at once.
		par.repaint();
  }

	/**
	 *
	 * @return informacja o wartości pola
	 */
	public String dajWartosc()
	{
		// The button carries no value; dajXpath likewise returns "" and the setters ignore their
		// argument.
		return "";
	}

	/**
	 *
	 * @param path - Xpath węzła
	 */
	public void ustawXPATH(String path)
	{
	}

	/**
	 *
	 * @return wcześniej ustawione pole Xpath
	 */
	public String dajXpath()
	{
		return "";
	}

	/**
	 *
	 * @param wartosc do wpisania
	 */
	public void ustawWartosc(String wartosc)
	{

	}
}
