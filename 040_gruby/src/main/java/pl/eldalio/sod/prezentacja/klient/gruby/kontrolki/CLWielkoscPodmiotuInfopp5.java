/*
 * A Swing panel with four checkboxes and HTML labels in fixed positions, working as one
 * single-choice field whose value is a code from "0" to "3". The change listener keeps at most one
 * box selected. dajWartosc and ustawWartosc convert between the selected box and its code. waliduj
 * accepts the field when any box is selected. ustawBlad and usunBlad colour the boxes for an error
 * and then restore them, and enabling or disabling the panel applies to every child component.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IKomunikatBledu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Kontrolka do obsługi wielkości podmiotu na potrzeby deklaracji INFOPP
 */
@SuppressWarnings("serial")
public final class CLWielkoscPodmiotuInfopp5 extends JPanel implements IWalidacja,
	IWartoscPola, IWalidacjaCheckBoxa, ChangeListener, IKomunikatBledu
{
	/**
	 * Texts for the four options in order A to D; the constructor wraps each one in html tags
	 * before putting it on its label.
	 */
	private static final String trescA = "mikroprzedsi\u0119biorca</ul>";// 0
	private static final String trescB = "ma\u0142y przedsi\u0119biorca</ul>";//1
	private static final String trescC = "\u015bredni przedsi\u0119biorca</ul>";// 2
	private static final String trescD = "inny przedsi\u0119biorca</ul>";// 3
	
	private final JLabel napisA;
	private final JLabel napisB;
	private final JLabel napisC;
	private final JLabel napisD;
	/**
	 * Message returned by ustawBlad and getKomunikatBledu; setKomunikatBledu replaces it.
	 */
	private String tekstBledu = "Pozycja 5) Forma prawna jest pusta.";
	
	/**
	 * Holds ISynchronizacja values keyed by string, filled through dodajPoleDoSynchronizacji.
	 */
	private Hashtable hash = null;

	private final JCheckBox checkBoxA; //0
	private final JCheckBox checkBoxB; //1
	private final JCheckBox checkBoxC; // 2
	private final JCheckBox checkBoxD; //3
	/**
	 * Default "T"; dajWymagane returns it and ustawWymagane replaces it.
	 */
	private String wymagane = "T";
	private String xPath = null;
	/**
	 * Re-entrancy guard for stateChanged, because calling setSelected on the other boxes fires
	 * their change events back into the same method.
	 */
	private boolean aktualizacjaPol = false;

	public CLWielkoscPodmiotuInfopp5()
	{
		// With a null layout each child keeps the location and size set below. Rows sit 20 px
		// apart, and each checkbox is 5 px lower than its label (label y 0, box y 5, then 20 and
		// 25, and so on).
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		checkBoxA = new JCheckBox();
		checkBoxA.setName("1A");
		checkBoxA.setLocation(0, 5);
		checkBoxA.setSize(17, 17);
		// The panel listens to its own boxes so that it can clear the others when one is selected.
		checkBoxA.addChangeListener(this);
		add(checkBoxA);

		napisA = new JLabel();
		napisA.setLocation(20, 0);
		napisA.setSize(550, 20);
		napisA.setFont(new Font("Arial", Font.PLAIN, 10));
		napisA.setText("<html>" + trescA+"</html>");
		napisA.setForeground(DaneGlobalne.kolorFont);
		add(napisA);

		checkBoxB = new JCheckBox();
		checkBoxB.setName("1B");
		checkBoxB.setLocation(0, 25);
		checkBoxB.setSize(17, 17);
		checkBoxB.addChangeListener(this);
		add(checkBoxB);

		napisB = new JLabel();
		napisB.setLocation(20, 20);
		napisB.setSize(550, 20);
		napisB.setFont(new Font("Arial", Font.PLAIN, 10));
		napisB.setText("<html>" + trescB+"</html>");
		napisB.setForeground(DaneGlobalne.kolorFont);
		add(napisB);

		checkBoxC = new JCheckBox();
		checkBoxC.setName("1C");
		checkBoxC.setLocation(0,45);
		checkBoxC.setSize(17, 17);
		checkBoxC.addChangeListener(this);
		add(checkBoxC);

		napisC = new JLabel();
		napisC.setLocation(20, 40);
		napisC.setSize(550, 20);
		napisC.setFont(new Font("Arial", Font.PLAIN, 10));
		napisC.setText("<html>" + trescC+"</html>");
		napisC.setForeground(DaneGlobalne.kolorFont);
		add(napisC);

		checkBoxD = new JCheckBox();
		checkBoxD.setName("1D");
		checkBoxD.setLocation(0, 65);
		checkBoxD.setSize(17, 17);
		checkBoxD.addChangeListener(this);
		add(checkBoxD);
		
		napisD = new JLabel();
		napisD.setLocation(20, 60);
		napisD.setSize(550, 20);
		napisD.setFont(new Font("Arial", Font.PLAIN, 10));
		napisD.setText("<html>" + trescD+"</html>");
		napisD.setForeground(DaneGlobalne.kolorFont);
		add(napisD);

	}

	/**
	 * Metoda waliduj dla kontrolki wielkości podmiotu
	 * 
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#waliduj()
	 */
	public final boolean waliduj()
	{
		// Returns false only when all four boxes are clear. The wymagane flag is not consulted
		// here.
		boolean wynikWalidacji = true;

		if (!checkBoxA.isSelected() && !checkBoxB.isSelected() &&  !checkBoxC.isSelected() && !checkBoxD.isSelected())
		{
			wynikWalidacji = false;
		}
		return wynikWalidacji;
	}
	public String getXPath()
	{
		return xPath;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#dajWymagane()
	 */
	public final String dajWymagane()
	{
		return wymagane;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#ustawWymagane(java.lang.String)
	 */
	public final void ustawWymagane(String wymagane)
	{
		this.wymagane = wymagane;
	}

	/**
	 * Paints every box in the error colour and returns the current message so the caller can show
	 * it; usunBlad undoes the colouring.
	 */
	public final String ustawBlad()
	{
		checkBoxA.setBackground(DaneGlobalne.kolorBledu);
		checkBoxB.setBackground(DaneGlobalne.kolorBledu);
		checkBoxC.setBackground(DaneGlobalne.kolorBledu);
		checkBoxD.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	public final void usunBlad()
	{
		checkBoxA.setBackground(DaneGlobalne.kolorKlienta);
		checkBoxB.setBackground(DaneGlobalne.kolorKlienta);
		checkBoxC.setBackground(DaneGlobalne.kolorKlienta);
		checkBoxD.setBackground(DaneGlobalne.kolorKlienta);
	}

	public final String dajXpath()
	{
		return xPath;
	}

	public final void ustawXPATH(String xPath)
	{
		this.xPath = xPath;
	}

	/**
	 * Applies to every child, labels included, and always clears the error colouring afterwards.
	 */
	public final void setEnabled(boolean enable)
	{
		for (int i = 0; i < getComponentCount(); i++)
		{
			getComponent(i).setEnabled(enable);
		}
		usunBlad();
	}

	/**
	 * True as soon as any child is enabled; false only when no child is enabled.
	 */
	public final boolean isEnabled()
	{
		boolean enabled = false;
		for (Component component : getComponents())
		{
			if (component.isEnabled())
			{
				enabled = true;
			}
		}
		return enabled;
	}

	/**
	 * Example: with A selected, the user selects B. The source is B and it is selected, so A, C
	 * and D are cleared, and their change events arrive while the flag is set, so they are
	 * ignored. Deselecting the only selected box clears nothing, which leaves all four empty, and
	 * waliduj then fails.
	 */
	public final void stateChanged(ChangeEvent e)
	{
		if (!aktualizacjaPol)
		{
			aktualizacjaPol = true;

			if (e.getSource() == checkBoxA)
			{
				if (checkBoxA.isSelected())
				{
					checkBoxB.setSelected(false);
					checkBoxC.setSelected(false);
					checkBoxD.setSelected(false);
				}
			}
			else if (e.getSource() == checkBoxB)
			{
				if (checkBoxB.isSelected())
				{
					checkBoxA.setSelected(false);
					checkBoxC.setSelected(false);
					checkBoxD.setSelected(false);
				}
			}
			else if (e.getSource() == checkBoxC)
			{
				if (checkBoxC.isSelected())
				{
					checkBoxB.setSelected(false);
					checkBoxA.setSelected(false);
					checkBoxD.setSelected(false);
				}
			}
			else if (e.getSource() == checkBoxD)
			{
				if (checkBoxD.isSelected())
				{
					checkBoxB.setSelected(false);
					checkBoxA.setSelected(false);
					checkBoxC.setSelected(false);
				}
			}
		}
		aktualizacjaPol = false;
	}
	/**
	 * Each clear fires stateChanged, but a box that is not selected triggers no further clearing.
	 */
	public void wyczyscCheckBoxy()
	{
		checkBoxA.setSelected(false);
		checkBoxB.setSelected(false);
		checkBoxC.setSelected(false);
		checkBoxD.setSelected(false);
	}
	/**
	 * Visits controls through PomocnikWniosku.przechodzenieKontrolek over DaneGlobalne.cc.strony,
	 * returning early for any control that does not implement IWartoscPola and casting to
	 * ISynchronizacja where the control implements it.
	 */
	protected void przepiszDane()
	{
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
		{
			public void wywolaj(IWolacz iw)
			{
				if (!(iw instanceof IWartoscPola)) { return; }
				IWartoscPola iww = (IWartoscPola) iw;
				ISynchronizacja is = null;
				if (iw instanceof ISynchronizacja)
				{
					is = (ISynchronizacja) iw;
				}
			}
		}, DaneGlobalne.cc.strony);
	}

	// Interfejs IWartoscPola
    public String dajWartosc() {
		// Boxes are checked in order A to D and the first selected one decides the code. When none
		// is selected the result is an empty string.
		if (checkBoxA.isSelected()) //Rodzaj = "0" - mikroprzedsiębiorca
		{
			return "0";
		}
		else if (checkBoxB.isSelected()) // Rodzaj = "1" - mały przedsiębiorca
		{
			return "1";
		}
		else if (checkBoxC.isSelected()) // Rodzaj = "2" - średni przedsiębiorca
		{
			return "2";
		}
		else if (checkBoxD.isSelected()) // Rodzaj = "3" - inny przedsiębiorca
		{
			return "3";
		}
		else 
		{
			return "";
		}
    }

	public void ustawWartosc(String wartosc)
	{
	    // Each box is selected exactly when the value matches its code, and "4" also selects C.
	    // Example: "4" leaves only C selected, while null or an unknown code clears all four,
	    // because equals is called on the literal.
	    checkBoxA.setSelected("0".equals(wartosc));
	    checkBoxB.setSelected("1".equals(wartosc));		
	    checkBoxC.setSelected("2".equals(wartosc) || "4".equals(wartosc));
	    checkBoxD.setSelected("3".equals(wartosc));
	}

	// Obsługa synchronizacji pól
private void dodajPoleDoSynchronizacji(String klucz, ISynchronizacja wartosc)
	{
		// Null values are skipped, so the table holds only non-null entries.
		if (wartosc != null)
		{
			hash.put(klucz, wartosc);
		}
	}

	private static void ustawSynchronizacjePol(Hashtable adresPracPola, Hashtable adresKoresp)
	{
		// For each key, links the ISynchronizacja in adresPracPola to the IWartoscPola under the
		// same key in adresKoresp. A key absent from adresKoresp passes null.
		Enumeration e = adresPracPola.keys();
		while (e.hasMoreElements())
		{
			String klucz = (String) e.nextElement();
			ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
			IWartoscPola iw = (IWartoscPola) adresKoresp.get(klucz);
			is.ustawSynchronizacjeZPolem(iw);
		}
	}

	private static void usunSynchronizacjePol(Hashtable adresPracPola)
	{
		// Removes the link from every ISynchronizacja in the table.
		Enumeration e = adresPracPola.keys();
		while (e.hasMoreElements())
		{
			String klucz = (String) e.nextElement();
			ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
			is.usunSynchronizacjeZPolem();
		}
	}

	// Interfejs IWalidacjaCheckBoxa
	public void walidujCheckBoxa()
	{
		// Validation for this control consists only of the przepiszDane traversal.
		przepiszDane();
	}

	/**
	 * Przypisuje słuchacza do elementów kontrolki
	 * 
	 * @param al
	 *            słuchacz akcji
	 */
	public void przypiszSluchaczaDoElementow(ActionListener al)
	{
		// One listener is added to all four boxes. Action events come from user clicks, while
		// change events also come from setSelected calls.
		checkBoxA.addActionListener(al);
		checkBoxB.addActionListener(al);
		checkBoxC.addActionListener(al);
		checkBoxD.addActionListener(al);
	}

	/**
	 * Replaces the text returned by ustawBlad and getKomunikatBledu.
	 */
	public void setKomunikatBledu(String komunikat) 
	{
		tekstBledu = komunikat;
	}

	/**
	 * The control keeps no second message, so this setter discards its argument.
	 */
	public void setKomunikatBledu2(String komunikat) 
	{
	}

	public String getKomunikatBledu()
	{
		return tekstBledu;
	}

	/**
	 * Returns null because no second message is stored.
	 */
	public String getKomunikatBledu2()
	{
		return null;

	}
}
