/*
 * A Swing panel with two checkboxes, "all yes" and "all no", whose selection drives bulk updates
 * of the sibling fields in the parent panel through PomocnikKontrolek. stateChanged separates real
 * selection changes from other button events by comparing against the last seen states, and guards
 * the bulk update with a flag so that nested events fired by its own setSelected calls do not
 * start it again. The field value travels as "T", "N" or an empty string. Error marking colours
 * both boxes, and the text it returns can be replaced through setKomunikatBledu.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public final class CLWszystkieTakNieInfopp5 extends JPanel implements IWalidacja,
	IWartoscPola,
	IWolacz, ChangeListener,
	IKomunikatBledu
{
	private final static String trescTak="Wszystkie tak</ul>";
	private final static String trescNie="Wszystkie nie</ul>";

	private String tekstBledu="Nie zostało zaznaczone pole tak/nie";
	private final JLabel napisTak;
	private final JLabel napisNie;

	private Hashtable hash=null;
	private final JCheckBox tak;
	private final JCheckBox nie;
	private String wymagane="N";
	private String xPath = null;
	/**
	 * True only while a bulk update runs, so change events fired by setSelected inside it do not
	 * start another update.
	 */
	private boolean aktualizacjaPol = false;
	/**
	 * Last seen selection of each box, compared in stateChanged to tell selection changes from
	 * other ChangeEvents.
	 */
	private boolean poprzednioTak = false;
	private boolean poprzednioNie = false;


	public CLWszystkieTakNieInfopp5()
	{
		// With no layout manager each child needs its own bounds: a 17 px box at x 0 or 80, and
		// its label 3 px further right (x 20 or 100).
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		tak = new JCheckBox();
		tak.setName("dofinansowanieTak");
		tak.setLocation(0,5);
		tak.setSize(17,17);
		tak.addChangeListener((ChangeListener)this);
		add(tak);

		napisTak = new JLabel();
		napisTak.setLocation(20,0);
		napisTak.setSize(640,20);
		napisTak.setFont(new Font("Arial",Font.PLAIN,10));
		napisTak.setText("<html>"+trescTak+"</html>");
		napisTak.setForeground(DaneGlobalne.kolorFont);
		add(napisTak);


		nie = new JCheckBox();
		nie.setName("dofinansowanieNie");
		nie.setLocation(80,5);
		nie.setSize(17,17);
		nie.addChangeListener((ChangeListener)this);
		add(nie);

		napisNie = new JLabel();
		napisNie.setLocation(100,0);
		napisNie.setSize(640,20);
		napisNie.setFont(new Font("Arial",Font.PLAIN,10));
		napisNie.setText("<html>"+trescNie+"</html>");
		napisNie.setForeground(DaneGlobalne.kolorFont);
		add(napisNie);
	}


	/* IWalidacja */
	public final boolean waliduj()
	{
		// The required flag is not consulted, so this control always passes validation.
		return true;
	}


	public final String dajWymagane()
	{
		return wymagane;
	}


	public final void ustawWymagane(String wymagane)
	{
		this.wymagane=wymagane;
	}


	public final String ustawBlad()
	{
		tak.setBackground(DaneGlobalne.kolorBledu);
		nie.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}


	public final void usunBlad()
	{
		tak.setBackground(DaneGlobalne.kolorKlienta);
		nie.setBackground(DaneGlobalne.kolorKlienta);
	}


	public final String dajXpath()
	{
		return xPath;
	}


	public final void ustawXPATH(String xPath)
	{
		this.xPath=xPath;
	}


	/**
	 * Enabling or disabling spreads to every child and always clears the error colouring.
	 */
	public final void setEnabled(boolean enabled)
	{
		for (int i=0; i<getComponentCount(); i++)
		{
			getComponent(i).setEnabled(enabled);
		}

		usunBlad();
	}




	public final void stateChanged(ChangeEvent e)
	{
		// The parent must be a JPanel, otherwise the cast throws ClassCastException.
		JPanel par = (JPanel)this.getParent();
		boolean czyWszystkieZaznaczone = false;
		// Rollover, armed and pressed changes also fire this event; only a selection change
		// runs the bulk update.
		boolean zmianaZaznaczenia = tak.isSelected() != poprzednioTak || nie.isSelected() != poprzednioNie;
		// The snapshot is taken before the guard, so nested events keep it current. Example:
		// clicking tak while nie is selected unselects nie inside the update; that nested event
		// records the change but skips the bulk step.
		poprzednioTak = tak.isSelected();
		poprzednioNie = nie.isSelected();

		if (!aktualizacjaPol && zmianaZaznaczenia)
		{
			aktualizacjaPol = true;

			if (e.getSource() == tak)
			{
				if (tak.isSelected())
				{
					nie.setSelected(false);
					PomocnikKontrolek.ustawNaTakCzescA(par);
				}
				else
				{
					// Kliknieto zaznaczony checkbox wiec wszystkie pola uncheckuj
					czyWszystkieZaznaczone = PomocnikKontrolek.sprawdzWszystkieTakNie(par);
				}
				// Only when the helper reports the fields as all filled does unticking the box
				// clear the whole group.
				if (czyWszystkieZaznaczone){PomocnikKontrolek.odznaczWszystkieCzescA(par);}
			}
			else if (e.getSource() == nie)
			{
				if (nie.isSelected())
				{
					tak.setSelected(false);
					PomocnikKontrolek.ustawNaNieCzescA(par);
				}
				else
				{
					// Kliknieto zaznaczony checkbox wiec wszystkie pola uncheckuj
					czyWszystkieZaznaczone = PomocnikKontrolek.sprawdzWszystkieTakNie(par);
				}
				if (czyWszystkieZaznaczone){PomocnikKontrolek.odznaczWszystkieCzescA(par);}
			}
			aktualizacjaPol = false;
		}
		JPanel rodzic = (JPanel)this.getParent();
		// Runs for every ChangeEvent, nested and rollover ones included, whether or not a bulk
		// update happened.
		PomocnikKontrolek.wykonajAktywacjePol(rodzic);
	}

	public void wyczyscCheckBoxy(){
		tak.setSelected(false);
		nie.setSelected(false);
	}

	public String getXPath()
	{
		return xPath;
	}

	protected void przepiszDane()
	{
		PomocnikWniosku.przechodzenieKontrolek(
				new IPrzechodzenie()
				{
					public void wywolaj(IWolacz iw )
					{
						if (!(iw instanceof IWartoscPola))
							return;

						IWartoscPola iww=(IWartoscPola)iw;
						ISynchronizacja is = null;

						if (iw instanceof ISynchronizacja)
						{
							is = (ISynchronizacja)iw;
						}
					}
				}, DaneGlobalne.cc.strony);
	}


	public String dajWartosc()
	{
		// tak is tested first, so if both were selected the result would be "T".
		if (tak.isSelected()) return "T";
		if (nie.isSelected()) return "N";
		return "";
	}


	public void ustawWartosc(String wartosc)
	{
		// "T" selects tak and "N" selects nie; any other string clears both. Each setSelected
		// fires stateChanged, so loading a value also triggers the bulk update of the parent's
		// fields.
		tak.setSelected("T".equals(wartosc));
		nie.setSelected("N".equals(wartosc));

		// A null value is not accepted: equals here throws NullPointerException after both boxes
		// are already cleared.
		if(wartosc.equals(""))
		{
			tak.setSelected(false);
			nie.setSelected(false);
		}
	}



	private void dodajPoleDoSynchronizacji(String klucz, ISynchronizacja wartosc)
	{
		// Null entries are skipped rather than stored.
		if (wartosc != null)
			hash.put(klucz, wartosc);
	}


	/**
	 * Pairs each synchronizing field with the field stored under the same key in the second table.
	 * A key missing there passes null to ustawSynchronizacjeZPolem.
	 */
	private static void ustawSynchronizacjePol(Hashtable adresPracPola,Hashtable adresKoresp)
	{
		Enumeration e = adresPracPola.keys();
		while(e.hasMoreElements())
		{
			String klucz=(String)e.nextElement();
			ISynchronizacja is=(ISynchronizacja)adresPracPola.get(klucz);
			IWartoscPola iw=(IWartoscPola)adresKoresp.get(klucz);
			is.ustawSynchronizacjeZPolem(iw);
		}
	}


	private static void usunSynchronizacjePol(Hashtable adresPracPola)
	{
		Enumeration e = adresPracPola.keys();
		while(e.hasMoreElements())
		{
			String klucz=(String)e.nextElement();

			ISynchronizacja is=(ISynchronizacja)adresPracPola.get(klucz);
			is.usunSynchronizacjeZPolem();
		}
	}

	public void walidujCheckBoxa()
	{
		przepiszDane();
	}

	/**
	 * The listeners see only user clicks; setSelected calls such as those in ustawWartosc do not
	 * fire action events.
	 */
	public void przypiszSluchaczaDoElementow(java.awt.event.ActionListener listener)
	{
		tak.addActionListener(listener);
		nie.addActionListener(listener);
	}

	public void setKomunikatBledu(String komunikat)
	{
		this.tekstBledu = komunikat;
	}

	public String getKomunikatBledu()
	{
		return this.tekstBledu;
	}

	public void setKomunikatBledu2(String komunikat) {}

	/**
	 * A second message is not supported: the setter ignores its argument and the getter always
	 * returns null.
	 */
	public String getKomunikatBledu2(){return null;}
}
