/*
 * Implements a yes/no answer as two check boxes that exclude each other, "tak" and "nie", each
 * followed by an HTML label. The value is "T", "N" or "" when neither box is checked. stateChanged
 * unchecks the other box and uses a flag to ignore the change event that this unchecking fires
 * back. walidujCheckBoxa walks the application's controls through PomocnikWniosku and stores the
 * employment fields that support synchronization in hash. Validation always passes, and the
 * required flag is only stored and returned.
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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public final class CLINFDPTakNie2 extends JPanel implements IWalidacja,
		IWartoscPola, IWalidacjaCheckBoxa, ChangeListener {

	/** Tekst etykiety zaznaczenia pozytywnego. */
	private static final String trescTak
			= "1.Tak</ul>";
	/** Tekst etykiety zaznaczenia negatywnego. */
	private static final String trescNie
			= "2.Nie</ul>";

	/**
	 * The message returned by ustawBlad when the boxes are marked as erroneous.
	 */
	private static final String tekstBledu = "Nie zostało zaznaczone pole o stopniu niepełnosprawności";

	/** Etykieta zaznaczenia pozytywnego. */
	private final JLabel napisTak;

	/** Etykieta zaznaczenia negatywnego. */
	private final JLabel napisNie;

	/**
	 * Maps a key to an ISynchronizacja control. It is filled by przepiszDane through
	 * dodajPoleDoSynchronizacji.
	 */
	private Hashtable hash = new Hashtable();

	/** Pole wyboru odpowiedzi pozytywnej. */
	private final JCheckBox tak;

	/** Pole wyboru odpowiedzi negatywnej. */
	private final JCheckBox nie;

	private static final String metrykaPracownika = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie";

	/**
	 * Wymagalność pola. Wartości: <ul>
	 * <li><code>N</code> - opcjonalne
	 * </ul>
	 */
	private String wymagane = "T";

	/** Parametr <code>xPath</code> komponentu. */
	private String xPath = null;

	/**
	 * Blokuje ponowną obsługę zmian podczas wzajemnego odznaczania pól.
	 */
	private boolean aktualizacjaPol = false;

	/**
	 * Default constructor
	 */
	public CLINFDPTakNie2() {
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		tak = new JCheckBox();
		tak.setName("dofinansowanieTak");
		// The 17-pixel box at y=15 sits roughly centred against the 45-pixel-high label beside it.
		tak.setLocation(0, 15);
		tak.setSize(17, 17);
		// Both boxes report to this panel, so a change on either one runs stateChanged.
		tak.addChangeListener(this);
		add(tak);

		napisTak = new JLabel();
		napisTak.setLocation(20, 0);
		napisTak.setSize(640, 45);
		napisTak.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
		// The "<html>" wrapper makes JLabel render the text as HTML.
		napisTak.setText("<html>" + trescTak + "</html>");
		napisTak.setForeground(DaneGlobalne.kolorFont);
		add(napisTak);

		nie = new JCheckBox();
		nie.setName("dofinansowanieNie");
		nie.setLocation(50, 15);
		nie.setSize(17, 17);
		nie.addChangeListener(this);
		add(nie);

		napisNie = new JLabel();
		napisNie.setLocation(70, 0);
		napisNie.setSize(640, 45);
		napisNie.setFont(new java.awt.Font("Arial", Font.PLAIN, 10));
		napisNie.setText("<html>" + trescNie + "</html>");
		napisNie.setForeground(DaneGlobalne.kolorFont);
		add(napisNie);

	}

	/**
	 * Walidacja pola. Zawsze przebiega prawidłowo.
	 * 
	 * @return zawsze <code>true</code>.
	 */
	public final boolean waliduj() {
		return true;
	}

	public final String dajWymagane() {
		return wymagane;
	}

	public final void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}

	public final String ustawBlad() {
		tak.setBackground(DaneGlobalne.kolorBledu);
		nie.setBackground(DaneGlobalne.kolorBledu);

		return tekstBledu;
	}

	public final void usunBlad() {
		tak.setBackground(DaneGlobalne.kolorKlienta);
		nie.setBackground(DaneGlobalne.kolorKlienta);
	}

	public final String dajXpath() {
		return xPath;
	}

	public final void ustawXPATH(final String xPath) {
		this.xPath = xPath;
	}

	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public final void setEnabled(final boolean enabled) {
		// Every child, labels included, follows the flag, and any error colouring is cleared
		// afterwards.
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setEnabled(enabled);
		}

		usunBlad();
	}

	/**
	 * 
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public final void stateChanged(final ChangeEvent e) {
		// Unchecking the other box fires its own change event back into this method, and the flag
		// makes that nested call do nothing. For example, the user checks tak while nie is
		// checked: nie is unchecked, the nested event for nie is ignored, and the flag is reset.
		// Unchecking a box never checks the other one, so both may end up empty.
		if (!aktualizacjaPol) {
			aktualizacjaPol = true;
			if (e.getSource() == tak) {
				if (tak.isSelected()) {
					nie.setSelected(false);
				}
			} else if (e.getSource() == nie) {
				if (nie.isSelected()) {
					tak.setSelected(false);
				}
			}
			aktualizacjaPol = false;
		}
	}

	/**
	 * Wyszukuje pola zatrudnienia i dodaje je do tabeli synchronizacji.
	 */
	protected void przepiszDane() {
		// The callback runs for each control the helper passes to it, taken from the pages in
		// DaneGlobalne.cc.strony.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

			public void wywolaj(final IWolacz iw) {

				if (!(iw instanceof IWartoscPola)) {
					return; // element nie potrzebny
				}

				IWartoscPola iww = (IWartoscPola) iw;

				// For a control that does not implement ISynchronizacja, is stays null, and
				// dodajPoleDoSynchronizacji then ignores it.
				ISynchronizacja is = null;
				if (iw instanceof ISynchronizacja) {
					is = (ISynchronizacja) iw;
				}

				// ZatrudnienieByłePracownicyWzrostNettoZatrudnienia
				if (("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/"
						+ "zatrudnienie/@wzrostNettoZatrudnienia")
						.equals(iww.dajXpath())) {
					// Both XPaths store their control under the same key "T". Hashtable.put
					// replaces the earlier entry, so when both controls exist, only the one
					// visited last remains.
					dodajPoleDoSynchronizacji("T", is);
				}

				if (("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/"
						+ "zatrudnienie/@wWynikuRozwUmowy")
						.equals(iww.dajXpath())) {
					dodajPoleDoSynchronizacji("T", is);
				}
				
			}
		}, DaneGlobalne.cc.strony);
	}

	public String dajWartosc() {
		// tak is checked first. Because stateChanged keeps at most one box checked, the order only
		// matters if both were set some other way.
		if (tak.isSelected()) {
			return "T";
		} else if (nie.isSelected()) {
			return "N";
		} else {
			return "";
		}
	}

	public void ustawWartosc(final String wartosc) {
		// "T" checks only tak and "N" checks only nie. Any other value, including null or "",
		// clears both, and dajWartosc then returns "".
		tak.setSelected("T".equals(wartosc));
		nie.setSelected("N".equals(wartosc));
	}

	// ~ Prywatne metody »»

	/**
	 * Wrzuca element do tabeli synchronizacji.
	 * @param klucz	 klucz dodawanego elementu
	 * @param wartosc wartość dodawanej synchronizacji
	 */
	private void dodajPoleDoSynchronizacji(final String klucz,
			final ISynchronizacja wartosc) {
		// Null is skipped here because Hashtable.put throws NullPointerException for a null value.
		if (wartosc != null) {
			hash.put(klucz, wartosc);
		}
	}

	/**
	 * Przepisuje ustawienia synchronizacji z <code>adresKoresp</code> do
	 * <code>adresPracPola</code>.
	 * @param adresPracPola nadawca synchronizacji
	 * @param adresKoresp odbiorca synchronizacji.
	 */
	private static void ustawSynchronizacjePol(final Hashtable adresPracPola,
			final Hashtable adresKoresp) {
		String klucz;
		ISynchronizacja is;
		IWartoscPola iw;
		Enumeration e = adresPracPola.keys();
		while (e.hasMoreElements()) {
			klucz = (String) e.nextElement();
			is = (ISynchronizacja) adresPracPola.get(klucz);
			iw = (IWartoscPola) adresKoresp.get(klucz);
			is.ustawSynchronizacjeZPolem(iw);
		}
	}

	/**
	 * Usuwa synchronizacje dla pól w <code>adresPracPola</code>.
	 * @param adresPracPola lista z połączonymi synchronizacjami
	 */
	private static void usunSynchronizacjePol(final Hashtable adresPracPola) {
		ISynchronizacja is;
		String klucz;
		Enumeration e = adresPracPola.keys();
		while (e.hasMoreElements()) {
			klucz = (String) e.nextElement();
			is = (ISynchronizacja) adresPracPola.get(klucz);
			is.usunSynchronizacjeZPolem();
		}
	}

	// ~ Metody z interfejsu IWalidacjaCheckBoxa »»

	public void walidujCheckBoxa() {
		// Only rebuilds the synchronization table. The check boxes themselves are not inspected.
		przepiszDane();
	}

	public void przypiszSluchaczaDoElementow(ActionListener listener) {
		// The listener goes on both boxes. Action events come from user clicks, not from
		// setSelected, so ustawWartosc and the mutual unchecking do not trigger it.
		tak.addActionListener(listener);
		nie.addActionListener(listener);
	}

}
