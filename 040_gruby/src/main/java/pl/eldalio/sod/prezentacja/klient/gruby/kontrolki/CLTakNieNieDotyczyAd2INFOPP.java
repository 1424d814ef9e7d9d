/*
 * Shows three mutually exclusive check boxes (tak, nie, nie dotyczy) placed by absolute
 * coordinates, and reads and writes the choice as the codes "T", "N" and "2". Every change to a
 * box goes through stateChanged. It unticks the other two boxes and then walks the controls of
 * DaneGlobalne.cc.strony, either locking the field whose XPath ends in
 * StratyPrzewyzszajaPoloweWysokosciKapitalu or unlocking it again. Each call ends by asking
 * PomocnikKontrolek to re-run field activation on the parent panel. The aktualizacjaPol flag keeps
 * the unticking done inside stateChanged from being handled as a new choice.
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
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public final class CLTakNieNieDotyczyAd2INFOPP extends JPanel implements IWalidacja,
		IWartoscPola, IWalidacjaCheckBoxa, ChangeListener,IKomunikatBledu {

	/**
	 * Label texts; the constructor wraps each one in <html> tags so the JLabel renders it as HTML.
	 */
	private static final String trescTak = "1.tak</ul>";

	private static final String trescNie = "2.nie</ul>";

	private static final String trescNieDotyczy = "3.nie dotyczy</ul>";

	/**
	 * Message returned by ustawBlad and getKomunikatBledu; setKomunikatBledu replaces it.
	 */
	private String tekstBledu = "Nie zostało zaznaczone pole tak/nie/nie dotyczy";

	private final JLabel napisTak;

	private final JLabel napisNie;

	private final JLabel napisNieDotyczy;

	private Hashtable hash = null;

	private final JCheckBox tak;

	private final JCheckBox nie;

	private final JCheckBox nieDotyczy;

	/**
	 * Required flag, "T" by default; this class only stores it and hands it back, and waliduj does
	 * not consult it.
	 */
	private String wymagane = "T";

	private String xPath = null;

	/**
	 * Re-entrancy guard: setSelected on another box fires stateChanged synchronously, and while
	 * this is true the nested call skips the exclusivity logic.
	 */
	private boolean aktualizacjaPol = false;

	/**
	 * Konstruktor tworzy Panel, Umieszcza na panelu chceckBoxy oraz etykiety z
	 * odpowiednimi napisami.
	 */
	public CLTakNieNieDotyczyAd2INFOPP() {
		// Null layout, so every child needs an explicit location and size: tak at x=0 and nie at
		// x=50 share the row at y=15, nieDotyczy sits on the row at y=40, and each label starts 20
		// px to the right of its box.
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		tak = new JCheckBox();
		tak.setName("tak");
		tak.setLocation(0, 15);
		tak.setSize(17, 17);
		// A ChangeListener is notified on every button-model change, including rollover and press,
		// not only on selection, so stateChanged and its activation pass run often.
		tak.addChangeListener(this);
		add(tak);

		napisTak = new JLabel();
		napisTak.setLocation(20, 0);
		napisTak.setSize(640, 45);
		napisTak.setFont(new Font("Arial", Font.PLAIN, 10));
		napisTak.setText("<html>" + trescTak + "</html>");
		napisTak.setForeground(DaneGlobalne.kolorFont);
		add(napisTak);

		nie = new JCheckBox();
		nie.setName("nie");
		nie.setLocation(50, 15);
		nie.setSize(17, 17);
		nie.addChangeListener(this);
		add(nie);

		napisNie = new JLabel();
		napisNie.setLocation(70, 0);
		napisNie.setSize(640, 45);
		napisNie.setFont(new Font("Arial", Font.PLAIN, 10));
		napisNie.setText("<html>" + trescNie + "</html>");
		napisNie.setForeground(DaneGlobalne.kolorFont);
		add(napisNie);

		nieDotyczy = new JCheckBox();
		nieDotyczy.setName("nieDotyczy");
		nieDotyczy.setLocation(0, 40);
		nieDotyczy.setSize(17, 17);
		nieDotyczy.addChangeListener(this);
		add(nieDotyczy);

		napisNieDotyczy = new JLabel();
		napisNieDotyczy.setLocation(20, 25);
		napisNieDotyczy.setSize(640, 45);
		napisNieDotyczy.setFont(new Font("Arial", Font.PLAIN, 10));
		napisNieDotyczy.setText("<html>" + trescNieDotyczy + "</html>");
		napisNieDotyczy.setForeground(DaneGlobalne.kolorFont);
		add(napisNieDotyczy);
	}

	/**
	 * Passes when at least one box is ticked, whatever the required flag says.
	 */
	@Override
	public final boolean waliduj() {
		if (tak.isSelected() || nie.isSelected() || nieDotyczy.isSelected())
			return true;
		return false;
	}

	public String getXPath() {
		return xPath;
	}

	@Override
	public final String dajWymagane() {
		return wymagane;
	}

	@Override
	public final void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}

	/**
	 * Paints all three boxes with the error colour and returns the message for the caller to show;
	 * usunBlad restores kolorKlienta.
	 */
	@Override
	public final String ustawBlad() {
		tak.setBackground(DaneGlobalne.kolorBledu);
		nie.setBackground(DaneGlobalne.kolorBledu);
		nieDotyczy.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	@Override
	public final void usunBlad() {
		tak.setBackground(DaneGlobalne.kolorKlienta);
		nie.setBackground(DaneGlobalne.kolorKlienta);
		nieDotyczy.setBackground(DaneGlobalne.kolorKlienta);
	}

	@Override
	public final String dajXpath() {
		return xPath;
	}

	@Override
	public final void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	/**
	 * Switches each child, boxes and labels alike, rather than the panel's own flag, and clears
	 * any error highlight at the same time.
	 */
	@Override
	public final void setEnabled(boolean enabled) {
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setEnabled(enabled);
		usunBlad();
	}

	/**
	 * Reports the children's state: true as soon as any one child is enabled.
	 */
	@Override
	public final boolean isEnabled() {
		boolean enabled = false;
		for (Component component : getComponents()) {
			if (component.isEnabled())
				enabled = true;
		}

		return enabled;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		// Example: ticking nie while tak is ticked runs wejscieTakNie, then tak.setSelected(false)
		// fires a nested call; the flag makes that nested call do only the activation pass below.
		if (!aktualizacjaPol) {
			aktualizacjaPol = true;
			if (e.getSource() == tak) {

				if (tak.isSelected()) {
					wejscieTakNie();
					nie.setSelected(false);
					nieDotyczy.setSelected(false);
				}

				// Unticking tak or nie unlocks the dependent field again, but only while the box
				// is enabled and the other of the two is not ticked, so disabling the panel does
				// not unlock it.
				if (!tak.isSelected() && !nie.isSelected() && tak.isEnabled())
					wejscieNieDotyczy();

			} else if (e.getSource() == nie) {

				if (nie.isSelected()) {
					wejscieTakNie();
					tak.setSelected(false);
					nieDotyczy.setSelected(false);
				}

				if (!nie.isSelected() && !tak.isSelected() && nie.isEnabled())
					wejscieNieDotyczy();

			} else if (e.getSource() == nieDotyczy) {
				// Ticking nie dotyczy unlocks the dependent field; unticking it changes nothing.
				if (nieDotyczy.isSelected()) {
					wejscieNieDotyczy();
					tak.setSelected(false);
					nie.setSelected(false);
				}
			}
			aktualizacjaPol = false;
		}
		// Runs on every event, nested ones included; the panel must sit directly inside a JPanel,
		// or the cast fails.
		JPanel rodzic = (JPanel) getParent();
		PomocnikKontrolek.wykonajAktywacjePol(rodzic);
	}

	/**
	 * Each setSelected fires stateChanged, so unticking a ticked tak or nie while the boxes are
	 * enabled also unlocks the dependent field.
	 */
	public void wyczyscCheckBoxy() {
		tak.setSelected(false);
		nie.setSelected(false);
		nieDotyczy.setSelected(false);
	}

	/**
	 * Przechodzi po kontrolkach stron; nie zmienia przy tym żadnych danych.
	 */
	protected void przepiszDane() {
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				if (!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iww = (IWartoscPola) iw;
				ISynchronizacja is = null;
				if (iw instanceof ISynchronizacja)
					is = (ISynchronizacja) iw;
			}
		}, DaneGlobalne.cc.strony);
	}

	/**
	 * Checks the boxes in the order tak, nie, nie dotyczy and returns an empty string when none is
	 * ticked.
	 */
	@Override
	public String dajWartosc() {
		if (tak.isSelected())
			return "T";

		if (nie.isSelected())
			return "N";

		if (nieDotyczy.isSelected())
			return "2";

		return "";

	}

	/**
	 * A null or unknown value unticks all three boxes. Setting "T" or "N" fires stateChanged,
	 * which locks the dependent field and sets it to "2".
	 */
	@Override
	public void ustawWartosc(String wartosc) {
		tak.setSelected("T".equals(wartosc));
		nie.setSelected("N".equals(wartosc));
		nieDotyczy.setSelected("2".equals(wartosc));
	}

	private void dodajPoleDoSynchronizacji(String klucz, ISynchronizacja wartosc) {
		if (wartosc != null) {
			hash.put(klucz, wartosc);
		}
	}

	/**
	 * Links each ISynchronizacja in the first table to the field stored under the same key in the
	 * second table; a key missing from the second table passes null.
	 */
	private static void ustawSynchronizacjePol(Hashtable adresPracPola,
			Hashtable adresKoresp) {
		Enumeration e = adresPracPola.keys();
		while (e.hasMoreElements()) {
			String klucz = (String) e.nextElement();
			ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
			IWartoscPola iw = (IWartoscPola) adresKoresp.get(klucz);
			is.ustawSynchronizacjeZPolem(iw);
		}
	}

	/**
	 * Detaches every ISynchronizacja held in the table from its linked field.
	 */
	private static void usunSynchronizacjePol(Hashtable adresPracPola) {
		Enumeration e = adresPracPola.keys();
		while (e.hasMoreElements()) {
			String klucz = (String) e.nextElement();
			ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
			is.usunSynchronizacjeZPolem();
		}
	}

	@Override
	public void walidujCheckBoxa() {
		przepiszDane();
	}

	/**
	 * ActionListeners fire on user clicks, not on setSelected, so values set through ustawWartosc
	 * do not reach this listener.
	 */
	public void przypiszSluchaczaDoElementow(ActionListener listener) {
		tak.addActionListener(listener);
		nie.addActionListener(listener);
		nieDotyczy.addActionListener(listener);
	}

	@Override
	public void setKomunikatBledu(String komunikat) {
		tekstBledu = komunikat;
	}

	@Override
	public String getKomunikatBledu() {
		return tekstBledu;
	}
	
	@Override
	public void setKomunikatBledu2(final String komunikat) {

	}

	@Override
	public String getKomunikatBledu2() {

		return null;
	}

	/**
	 * Po zaznaczeniu tak/nie wyłącza pole strat spółki przewyższających
	 * połowę kapitału i ustawia w nim wartość "2".
	 */
	protected void wejscieTakNie() {
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				// CLUkryty controls are skipped even when they carry the matching XPath.
				if (iw instanceof IWartoscPola && !(iw instanceof CLUkryty)) {
					IWartoscPola iww = (IWartoscPola) iw;
					IWalidacja iv = (IWalidacja) iw;
					if ("/wniosek/pytanie/parametry/dokument/tresc/czescF/@spolkaJawnaCywilnaKomandytowaStratyPrzewyzszajaPoloweWysokosciKapitalu"
							.equals(iww.dajXpath())) {
						iww.setEnabled(false);
						iww.ustawWartosc("2");
					}
					if ("/wniosek/pytanie/parametry/dokument/tresc/czescF/@spolkaJawnaCywilnaKomandytowaStratyPrzewyzszajaPoloweWysokosciKapitalu"
							.equals(iww.dajXpath())) {
						iww.setEnabled(false);
						iww.ustawWartosc("2");
					}
				}
			}
		}, DaneGlobalne.cc.strony);

	};

	/**
	 * Odblokowuje pole strat spółki przewyższających połowę kapitału.
	 */
	protected void wejscieNieDotyczy() {

		// Only re-enables the field; the "2" written by wejscieTakNie stays until something else
		// changes it.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				if (iw instanceof IWartoscPola && !(iw instanceof CLUkryty)) {
					IWartoscPola iww = (IWartoscPola) iw;
					IWalidacja iv = (IWalidacja) iw;
					if ("/wniosek/pytanie/parametry/dokument/tresc/czescF/@spolkaJawnaCywilnaKomandytowaStratyPrzewyzszajaPoloweWysokosciKapitalu"
							.equals(iww.dajXpath()))
						iww.setEnabled(true);
				}
			}
		}, DaneGlobalne.cc.strony);
	};
}
