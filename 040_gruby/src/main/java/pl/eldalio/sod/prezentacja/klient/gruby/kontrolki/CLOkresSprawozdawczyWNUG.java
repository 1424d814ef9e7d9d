/*
 * Presents a month selector and a year selector side by side at fixed bounds under a null layout
 * as one reporting-period field. It starts on the previous month. It reads and writes the period
 * as text, month first, then the separator, then the year. Required flag, validation and error
 * marking are passed to both selectors, and the XPath is only kept for callers.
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
public class CLOkresSprawozdawczyWNUG extends JPanel implements IWalidacja, IWartoscPola {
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

	public CLOkresSprawozdawczyWNUG() 
		{
		super();
		this.setLayout(null);
		miesiac.setBounds(0, 0, 45, 20);
		rok.setBounds(50, 0, 60, 20);

		// domyslnie poprzedni miesiac
		GregorianCalendar kalendarz = new GregorianCalendar();
		int m = kalendarz.get(Calendar.MONTH);
		// Calendar.MONTH runs from 0, so January is handled apart: it selects month index 11 and
		// steps the year index back by one.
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
			// The year index is computed as year minus 2000 and floored at 0; for MONTH 6 the
			// month index becomes 5 in the current year.
			int si = kalendarz.get(Calendar.YEAR)-2000;
			if (si < 0) si = 0;
			rok.setSelectedIndex(si);
			}

		this.add(miesiac);
		this.add(rok);

		this.setBackground(DaneGlobalne.kolorKlienta);
	}

	public String dajWymagane() {
		// Only the month's flag is returned; ustawWymagane sets the same value on both parts.
		return miesiac.dajWymagane();
	}

	public String ustawBlad() {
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
		// Year is checked first; when it fails, the month is not validated at all.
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
		// Empty pieces between separators are skipped. A lone token goes only to the month, and
		// anything after the second token is ignored.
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
