/*
 * A Miasto/Wieś choice shown as radio buttons. PomocnikRadio.wypelnij builds them from the
 * elementy entries and returns a Hashtable. dajWartosc uses that Hashtable to turn the selected id
 * into a string, and ustawWartosc passes it back to PomocnikRadio to select a button. The xPath
 * and required marker are only stored and returned, and waliduj always passes. Error state is
 * shown by colouring each child component.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Hashtable;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

/**
 * Kontrolka wyboru typu: Miasto/Wieś (przyciski radiowe).
 * 
 */
public class CLJednostkaAdministracyjna extends JPanel implements
		IWalidacja, IWartoscPola {
	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu = "Niepoprawny format jednostki administracyjnej";
	/**
	 * Each entry joins two parts with '|'; PomocnikRadio.wypelnij turns them into the radio
	 * buttons.
	 */
	private static final String [] elementy = {
		"M|Miasto",
		"W|Wieś",
	};
	
	/**
	 * Filled by the constructor and read by dajWartosc and ustawWartosc, so those calls rely on
	 * the constructor having run wypelnij.
	 */
	private Hashtable mnemoniki = null;
	
	public CLJednostkaAdministracyjna() {
		
		
		setBackground(DaneGlobalne.kolorTlaGk);
			
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		// The instanceof test runs on the actual object even inside this constructor, so the last
		// argument is false only for CLJednostkaAdministracyjnaSOD4 instances.
		mnemoniki = PomocnikRadio.wypelnij(this, elementy, false, !(this instanceof CLJednostkaAdministracyjnaSOD4));
		
	}

	/* (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola#dajWartosc()
	 */
	public String dajWartosc() {
		Object o = PomocnikRadio.dajWybranyId(this);
		// Nothing selected gives an empty string instead of a lookup.
		if (o==null)
			return "";

		// An id missing from the map yields null rather than "".
		return (String) mnemoniki.get(o);
	}

	/* (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#waliduj()
	 */
	public boolean waliduj() {
		return true;
	}

	/* (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola#ustawXPATH(java.lang.String)
	 */
	public void ustawXPATH(String xPath) {
		this.xPath = xPath;

	}

	/* (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola#ustawWartosc(java.lang.String)
	 */
	public void ustawWartosc(String wartosc) {
		PomocnikRadio.ustawElement(this, wartosc, mnemoniki);
	}

	/* (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola#dajXpath()
	 */
	public String dajXpath() {
		return xPath;
	}

	/* (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#dajWymagane()
	 */
	public String dajWymagane() {
		return wymagane;
	}

	/* (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#ustawWymagane(java.lang.String)
	 */
	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;

	}

	/* (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#ustawBlad()
	 */
	public String ustawBlad() {
		// Colours every direct child red, returning the fixed message for the caller to show.
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setForeground(Color.RED);	
		return tekstBledu;
	}

	/* (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#usunBlad()
	 */
	public void usunBlad() {
		// Restores the default font colour on every child.
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setForeground(DaneGlobalne.kolorFont);
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		// Only the children are toggled; super.setEnabled is not called, so the panel's own
		// enabled flag stays unchanged.
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setEnabled(enabled);
	}

}
