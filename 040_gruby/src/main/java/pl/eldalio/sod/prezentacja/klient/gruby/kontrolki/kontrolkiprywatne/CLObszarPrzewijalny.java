package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Panel z obszarem klienta przewijanym pionowym suwakiem.
 */

public class CLObszarPrzewijalny extends javax.swing.JPanel implements IEkran {

	/**
	 * Panel który można przewijać.
	 */
	private JPanel panelKlienta = new JPanel();

	/**
	 * Szerokość suwaka przewijania.
	 */
	private static final int SZEROKOSC_SUWAKA = 18;

	/**
	 * Zmiana przewinięcia panelu klienta dla jednego kroku JScrollBar-a.
	 */
	private static final int KROK = 1;

	/**
	 * Wysokość panela.
	 */
	private int WYSOKOSC_PANELA = 300;

	/**
	 * Pionowy suwak przewijania.
	 */

	public JScrollBar suwakPionowy = new JScrollBar(JScrollBar.VERTICAL) {

		@Override
		public void setValue(int value) {
			super.setValue(value);
			// Scrolls by moving the client panel up: a value of 50 with KROK 1 puts its top at y =
			// -50.
			panelKlienta.setBounds(0, -value * KROK, panelKlienta.getWidth(), panelKlienta.getHeight());
		}
	};

	/**
	 * Wylicza położenie i rozmiar panela klienta i suwaka przewijania.
	 */

	private void inicjalizacjaKomponentu() {

		// Panel suwaka pionowego.
		suwakPionowy.setBounds(getWidth() - SZEROKOSC_SUWAKA, 0, SZEROKOSC_SUWAKA, getHeight());

		// Panel klienta ma szerokość do suwaka oraz wysokość zadaną
		panelKlienta.setBounds(0, 0, getWidth() - SZEROKOSC_SUWAKA, WYSOKOSC_PANELA);

		// Maksymalna wartość zmiany scrolla
		int delta = WYSOKOSC_PANELA - getHeight();
		// Example: a panel 300 high in a view 200 high gives a maximum of 100; when the panel
		// fits, the scroll bar is hidden.
		if (delta > 0) {
			suwakPionowy.setMaximum(delta / KROK);
			suwakPionowy.setValue(suwakPionowy.getValue());
			suwakPionowy.setVisible(true);
		} else {
			suwakPionowy.setValue(0);
			suwakPionowy.setVisible(false);
		}

	}

	/**
	 * Pozwala ustawić wysokość panelu klienta.
	 * 
	 * @param wysokosc
	 *            Wysokość panela klienta, czyli wysokość dla największej ilości
	 *            informacji w panelu.
	 */
	public void ustawWysokoscObszaruKlienta(int wysokosc) {
		// The layout is recalculated at once, so the scroll range follows the new height.
		WYSOKOSC_PANELA = wysokosc;
		inicjalizacjaKomponentu();
	}

	/**
	 * Zwraca wysokość panel klienta.
	 * 
	 * @return Wysokość panela klienta, czyli wysokość dla największej ilości
	 *         informacji w panelu.
	 */
	public int dajWysokoscObszaruKlienta() {
		return WYSOKOSC_PANELA;
	}

	/**
	 * Tworzy panel przewijany.
	 */
	public CLObszarPrzewijalny() {
		suwakPionowy.setMinimum(0);
		suwakPionowy.setValue(0);
		// Żeby nic nie przeszkadzało
		suwakPionowy.setFocusable(false);
		// A null layout is needed because all positions are set by hand in
		// inicjalizacjaKomponentu.
		setLayout(null);

		panelKlienta.setLayout(null);
		// super.add places the scroll bar and panel directly on this component; dodaj puts other
		// components into the client panel instead.
		super.add(suwakPionowy);
		super.add(panelKlienta);
		suwakPionowy.setVisible(true);

		// At this point the size is still zero, so the real layout happens in setBounds.
		inicjalizacjaKomponentu();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Every resize recalculates the scroll bar and the client panel sizes.
		super.setBounds(x, y, width, height);
		inicjalizacjaKomponentu();
	}

	/**
	 * Dodaje komponent do panelu klienta.
	 * 
	 * @param c
	 *            Komponent (np. panel z innymi kontrolkami), który będzie
	 *            widoczny w panelu klienta.
	 */
	public void dodaj(JComponent c) {
		panelKlienta.add(c);
	}
	/**
	 * Zwraca informację bieżącego ekranu lub null, gdy go nie ma.
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran#dajInfo()
	 */
	@Override
	public String dajInfo() {
		// The current screen is read twice; the check avoids a null dereference when no screen is
		// set.
		if (DaneGlobalne.dajBiezacyEkran() == null) {
			return null;
		}
		return DaneGlobalne.dajBiezacyEkran().dajInfo();
	}

	@Override
	public void akcjaAnuluj() {
	  DaneGlobalne.eh.anuluj();
	}

}
