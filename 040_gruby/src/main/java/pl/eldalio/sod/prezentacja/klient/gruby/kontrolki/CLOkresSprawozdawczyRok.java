package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Kontrolka przeznaczona do wybierania roku sprawozdawczego. Sklada sie z kontrolki roku, miesiac jest zawsze 12.
 * Dziedziczy po JPanel.
 */
public class CLOkresSprawozdawczyRok extends JPanel implements IWalidacja, IWartoscPola {
	/**
	 * The month part is fixed at 12, so only the year is selectable.
	 */
	private String xPath = null;						///< XPATH do wezla w dokumencie XML
	public static final String SEPARATOR_POLA = "-";	///< separator danych w wezle XPATH

	/** Skladowa okresu sprawozdawczego */
	protected CLRok rok = new CLRok();

	/**
	 * Zwraca obiekt odpowiedzialny za walidacje roku
	 * @return CLRok - rok
	 */
	public CLRok dajRok() {
		return rok;
	}

	public CLOkresSprawozdawczyRok() {
		super();
		this.setLayout(null);
		rok.setBounds(25, 0, 60, 20);

		// domyslnie poprzedni rok
		GregorianCalendar kalendarz = new GregorianCalendar();
		// Defaults to last year as an index from 2000, for example 23 in 2024; clamped at 0.
		int si = kalendarz.get(Calendar.YEAR)-2000 - 1;
		if (si < 0) 
			{
			si = 0;
			}

		rok.setSelectedIndex(si);
		this.add(rok);

		this.setBackground(DaneGlobalne.kolorKlienta);
	}

	public String dajWymagane() {
		return rok.dajWymagane();
	}

	public String ustawBlad() {
		return rok.ustawBlad();
	}

	public void ustawWymagane(String wymagane) {
		rok.ustawWymagane(wymagane);
	}

	public void usunBlad() {
		rok.usunBlad();
	}

	public boolean waliduj() {
		return rok.waliduj() ;
	}

	public String dajWartosc() {
		// Always reports month 12, for example "12-2023", whatever month was loaded.
		return "12" + SEPARATOR_POLA + rok.dajWartosc();
	}

	public String dajXpath() {
		return xPath;
	}

	public void ustawWartosc(String wartosc) {
		if (wartosc == null)
			return;

		StringTokenizer st = new StringTokenizer( wartosc, SEPARATOR_POLA );

		// Only a two-token value is accepted; the month token is discarded, and any other shape
		// leaves the year unchanged.
		if (st.countTokens() == 2) {
			// pomijamy miesiac
			st.nextToken();
			rok.ustawWartosc( st.nextToken() );
		}
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	public void setEnabled(boolean enabled) {
		for (int i = 0; i < this.getComponentCount(); i++)
			this.getComponent(i).setEnabled(enabled);
	}
}
