/*
 * A checkbox for one of the activity-type attributes under czescBv2 that, when the user clicks it,
 * sets its sibling activity checkboxes on the form. On the first action it walks every control on
 * DaneGlobalne.cc.strony through PomocnikWniosku and caches, keyed by attribute suffix, the value
 * fields whose xPath matches one of four known paths; later clicks reuse that cache. Which
 * siblings change depends on this box's own xPath and on whether it was just selected or cleared.
 * The xPath must be set through ustawXPATH, and the sibling controls must already exist, before
 * the first click.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Classa tworzca panelik z checkboxem rozszerzonym o mozliwosc synchronizacji z polami.
 */

public class CLCheckBoxRodzajDzialalnosci2 extends JCheckBox implements IWalidacja, IWartoscPola, IWalidacjaCheckBoxa {

	private String xPath = null;
	private Hashtable hashRodzajDzialalnosci = null;

	private static final String rodzajDzialanosci = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/";
	private static final String rolnictwo = "@rDzRolnictwo";
	private static final String rolnictwoLesnictwo = "@rDzLesnictwo";
	private static final String rolnictwoNieLesnictwo = "@rDzInna";
	private static final String rybolowstwo = "@rDzRybolowstwo";

	/**
	 * Konstruktor.
	 */
	public CLCheckBoxRodzajDzialalnosci2() {
		
		setText("");
		setBackground(DaneGlobalne.kolorKlienta);
		
		// Action events come from user clicks and doClick, not from setSelected, so the
		// ustawWartosc calls made on siblings do not set off their own przepiszDane.
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				przepiszDane();
			}
		});
		
	}

	/**
	 * metoda przepisująca dane z kontrolek na podstawie ich xPath'ów.
	 */
	protected void przepiszDane() {

		// The cache is built once, on the first call; it is never rebuilt, so controls created
		// afterwards are not found.
		if (hashRodzajDzialalnosci == null) {

			hashRodzajDzialalnosci = new Hashtable();
			final Hashtable tempHashRDz = hashRodzajDzialalnosci;

			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
				public void wywolaj(IWolacz iw) {
					if (!(iw instanceof IWartoscPola))
						return;
					IWartoscPola iww = (IWartoscPola) iw;

					ISynchronizacja is = null;
					if (iw instanceof ISynchronizacja) {
						is = (ISynchronizacja) iw;
					}

					// Each match is stored under its suffix; if two controls share a path, the one
					// visited last replaces the earlier one.
					if ((rodzajDzialanosci + rolnictwo).equals(iww.dajXpath())) {
						hashRodzajDzialalnosci.put(rolnictwo, iww);
					}
					if ((rodzajDzialanosci + rolnictwoLesnictwo).equals(iww.dajXpath())) {
						hashRodzajDzialalnosci.put(rolnictwoLesnictwo, iww);
					}
					if ((rodzajDzialanosci + rolnictwoNieLesnictwo).equals(iww.dajXpath())) {
						hashRodzajDzialalnosci.put(rolnictwoNieLesnictwo, iww);
					}
					if ((rodzajDzialanosci + rybolowstwo).equals(iww.dajXpath())) {
						hashRodzajDzialalnosci.put(rybolowstwo, iww);
					}
				}
			}, DaneGlobalne.cc.strony);
		}

		// Selecting forestry or non-forestry marks agriculture "T" and clears the other sub-type
		// and fishing; for example, checking the forestry box leaves rolnictwo "T", Inna "N" and
		// Rybolowstwo "N".
		if (this.isSelected()) {
			if ((rodzajDzialanosci + rolnictwoLesnictwo).equals(this.dajXpath())) {
				IWartoscPola w1 = (IWartoscPola) hashRodzajDzialalnosci.get(rolnictwo);
				IWartoscPola w2 = (IWartoscPola) hashRodzajDzialalnosci.get(rolnictwoNieLesnictwo);
				IWartoscPola w3 = (IWartoscPola) hashRodzajDzialalnosci.get(rybolowstwo);

				w1.ustawWartosc("T");
				w2.ustawWartosc("N");
				w3.ustawWartosc("N");
			} else if ((rodzajDzialanosci + rolnictwoNieLesnictwo).equals(this.dajXpath())) {
				IWartoscPola w1 = (IWartoscPola) hashRodzajDzialalnosci.get(rolnictwo);
				IWartoscPola w2 = (IWartoscPola) hashRodzajDzialalnosci.get(rolnictwoLesnictwo);
				IWartoscPola w3 = (IWartoscPola) hashRodzajDzialalnosci.get(rybolowstwo);

				w1.ustawWartosc("T");
				w2.ustawWartosc("N");
				w3.ustawWartosc("N");
			} else if ((rodzajDzialanosci + rybolowstwo).equals(this.dajXpath())) {
				IWartoscPola w1 = (IWartoscPola) hashRodzajDzialalnosci.get(rolnictwoLesnictwo);
				IWartoscPola w2 = (IWartoscPola) hashRodzajDzialalnosci.get(rolnictwoNieLesnictwo);
				IWartoscPola w3 = (IWartoscPola) hashRodzajDzialalnosci.get(rolnictwo);

				// Selecting fishing clears forestry, non-forestry and agriculture alike.
				w1.ustawWartosc("N");
				w2.ustawWartosc("N");
				w3.ustawWartosc("N");
			}
		} else {
			// Clearing forestry or non-forestry only sets agriculture to "N"; fishing and the
			// other sub-type keep their values. A box whose xPath is the agriculture path itself
			// matches no branch, so clicking it changes nothing else.
			if ((rodzajDzialanosci + rolnictwoLesnictwo).equals(this.dajXpath())) {
				IWartoscPola w1 = (IWartoscPola) hashRodzajDzialalnosci.get(rolnictwo);
				IWartoscPola w2 = (IWartoscPola) hashRodzajDzialalnosci.get(rolnictwoNieLesnictwo);
				IWartoscPola w3 = (IWartoscPola) hashRodzajDzialalnosci.get(rybolowstwo);

				w1.ustawWartosc("N");
			} else if ((rodzajDzialanosci + rolnictwoNieLesnictwo).equals(this.dajXpath())) {
				IWartoscPola w1 = (IWartoscPola) hashRodzajDzialalnosci.get(rolnictwo);
				IWartoscPola w2 = (IWartoscPola) hashRodzajDzialalnosci.get(rolnictwoLesnictwo);
				IWartoscPola w3 = (IWartoscPola) hashRodzajDzialalnosci.get(rybolowstwo);

				w1.ustawWartosc("N");
			}
		}
	}

	/**
	 * metoda walidująca pole.
	 */
	public boolean waliduj() {
		
		return true;
	}

	/**
	 * metoda zwracająca wymagalność pola.
	 */
	public String dajWymagane() {
		
		return null;
	}
	
	public void ustawWymagane(String wymagane) {
		
	}

	/**
	 * metoda ustawiająca błąd na pole.
	 */  
	public String ustawBlad() {
		
		// Only the colour changes; no message text is returned.
		setBackground(DaneGlobalne.kolorBledu); 
		
		return null;
	} 

	/**
	 * metoda usuwająca błąd nałożony na pole.
	 */
	public void usunBlad() {
		
		setBackground(DaneGlobalne.kolorKlienta); 
		
	} 

	/**
	 * metoda zwracająca wartość pola.
	 */
	public String dajWartosc() {
		// Selected gives "T", cleared gives "N".
		return isSelected()?"T":"N";
	}

	/**
	 * metoda ustawiająca podaną wartość w polu.
	 */
	public void ustawWartosc(String wartosc) {
		// Only "T" selects the box; "N", null and any other text clear it.
		setSelected("T".equals(wartosc));
	}

	/**
	 * metoda zwracająca xPath pola.
	 */
	public String dajXpath() {
		return xPath;
	}

	/**
	 * metoda przypisująca do pola podany xPath.
	 */
	public void ustawXPATH(String xPath) {

		this.xPath = xPath;
	}

	/**
	 * metoda enablująca pole.
	 */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
       
        // The control is made visible whenever setEnabled is called, whatever the value of b.
        setVisible(true);
        
    }
    
	/**
	 * metoda ustawiająca synchronizację dla poszczególnych pól.
	 * 
	 * @param adresPracPola pola, które dostaną synchronizację.
	 * @param adresKoresp pola, z którymi pola adresPracPola zostaną zsynchronizowane.
	 */
	@SuppressWarnings("unused")
	private static void ustawSynchronizacjePol(Hashtable adresPracPola, Hashtable adresKoresp) {
			
		// Pairs each key of adresPracPola with the entry under the same key in adresKoresp; a
		// missing key passes null to ustawSynchronizacjeZPolem.
		Enumeration e = adresPracPola.keys();
		
		while (e.hasMoreElements()) {
			String klucz = (String)e.nextElement();
			
			ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
			IWartoscPola iw = (IWartoscPola)adresKoresp.get(klucz);
			is.ustawSynchronizacjeZPolem(iw);
		}
	}
	
	/**
	 * metoda wyłączająca synchronizację dla poszczególnych pól.
	 * 
	 * @param adresPracPola pola, którym zostanie usunięta synchronizacja.
	 */
	@SuppressWarnings("unused")
	private static void usunSynchronizacjePol(Hashtable adresPracPola) {
		Enumeration e = adresPracPola.keys();
		
		while (e.hasMoreElements()) {
			String klucz = (String)e.nextElement();
			
			ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
			
			is.usunSynchronizacjeZPolem();
		}		
	}

	@SuppressWarnings("unused")
	private void dodajPoleDoSynchronizacji(String klucz,
			ISynchronizacja wartosc) {
		
	}

	@Override
	public void walidujCheckBoxa() {
		// Reapplies the sibling rules from the current selection, so the form can enforce them
		// without a click.
		przepiszDane();
	}
}
