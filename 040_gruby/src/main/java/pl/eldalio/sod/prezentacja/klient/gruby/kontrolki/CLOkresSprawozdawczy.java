/*
 * Combines a month selector and a year selector, placed at fixed pixel bounds under a null layout,
 * into one period field. The constructor preselects the month before the current one. The period
 * travels as text in the form month, separator, year: dajWartosc builds it from both parts and
 * ustawWartosc splits it back. Validation, the required flag and error marking are forwarded to
 * both parts.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Kontrolka przeznaczona do wybierania okresu sprawozdawczego. Sklada sie z kontrolek miesiaca i roku.
 * Dziedziczy po JPanel.
 */
public class CLOkresSprawozdawczy extends JPanel implements IWalidacja, IWartoscPola {
	private String xPath = null;						///< XPATH do wezla w dokumencie XML
	private static final String SEPARATOR_POLA = "-";	///< separator danych w wezle XPATH

	private CLRok rok = new CLRok();										///< skladowa okresu sprawozdawczego
	private CLMiesiac miesiac = new CLMiesiac();					///< skladowa okresu sprawozdawczego

	/**
	 * Zwraca obiekt odpowiedzialny za walidacje roku
	 * @return CLRok - rok
	 */
	public CLRok dajRok() {
		return rok;
	}

	/**
	 * Zwraca obiekt odpowiedzialny za walidacje miesiaca
	 * @return CLMiesiac - miesiac
	 */
	public CLMiesiac dajMiesiac() {
		return miesiac;
	}

	public CLOkresSprawozdawczy() {
		super();
		this.setLayout(null);
		miesiac.setBounds(0, 0, 45, 20);
		rok.setBounds(50, 0, 60, 20);

		// domyslnie poprzedni miesiac
		GregorianCalendar kalendarz = new GregorianCalendar();
		// MONTH is zero-based, so January needs its own branch, because MONTH-1 would be -1; it
		// selects index 11 and takes a year index one lower.
		int m = kalendarz.get(Calendar.MONTH);
		if (m == Calendar.JANUARY)
			{
			miesiac.setSelectedIndex(Calendar.DECEMBER);
			int si = kalendarz.get(Calendar.YEAR)-2000 - 1;
			if (si < 0) si = 0;
			rok.setSelectedIndex(si);
			}
		else
			{
			miesiac.setSelectedIndex(kalendarz.get(Calendar.MONTH)-1);
			// The year index is the year minus 2000, clamped at 0; other months keep the current
			// year, e.g. MONTH 4 selects month index 3.
			int si = kalendarz.get(Calendar.YEAR)-2000;
			if (si < 0) si = 0;
			rok.setSelectedIndex(si);
			}

		this.add(miesiac);
		this.add(rok);

		this.setBackground(DaneGlobalne.kolorKlienta);
	}

	public String dajWymagane() {
		return miesiac.dajWymagane();
	}

	public String ustawBlad() {
		// Both parts are marked, and their messages are joined with a newline.
		return miesiac.ustawBlad() + "\n" + rok.ustawBlad();
	}

	public void ustawWymagane(String wymagane) {
		rok.ustawWymagane(wymagane);
		miesiac.ustawWymagane(wymagane);
	}

	public void usunBlad() {
		rok.usunBlad();
		miesiac.usunBlad();
	}

	public boolean waliduj() {
		return rok.waliduj() && miesiac.waliduj();
	}

	public String dajWartosc() {
		return miesiac.dajWartosc() + SEPARATOR_POLA + rok.dajWartosc();
	}

	public String dajXpath() {
		return xPath;
	}

	public void ustawWartosc(String wartosc) {
		if (wartosc == null)
			return;
		// The tokenizer skips empty segments, so "-X" hands X to the month. A single token sets
		// only the month, and tokens past the second are ignored.
		StringTokenizer st = new StringTokenizer(wartosc, SEPARATOR_POLA);
		if (st.hasMoreTokens()) {
			if (miesiac != null)	miesiac.ustawWartosc(st.nextToken());
			if (st.hasMoreTokens()) {
				if (rok != null)	rok.ustawWartosc(st.nextToken());
			}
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
