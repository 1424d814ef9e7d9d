/*
 * A combo box offering quarters 1 to 4 as "code|label" entries, whose value is the code of the
 * selected entry. The constructor fills the box through PomocnikCombo and keeps the returned
 * mnemoniki array in item order for lookups by index. waliduj always passes, since the list holds
 * only quarters. ustawBlad and usunBlad switch the background between the error and client
 * colours.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;

public class CLKwartal extends PdComboBox implements IWartoscPola, IWalidacja {
	
	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu = "Niepoprawny kwartał (musi być pomiędzy 1 a 4)";
	private static final String[] elementy = new String[] { "1|1", "2|2", "3|3", "4|4" };
	private String[] mnemoniki = null;
	
	public CLKwartal() {
		super();
		mnemoniki = PomocnikCombo.wypelnij(this, elementy);
	}
	
	@Override
	public String dajWartosc() {
		return mnemoniki[this.getSelectedIndex()];
	}
	
	@Override
	public boolean waliduj() {
		return true;
	}
	
	@Override
	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}
	
	@Override
	public void ustawWartosc(String wartosc) {
		// A null value is ignored, so the current selection stays.
		if (wartosc == null)
			return;
		PomocnikCombo.ustawElement(this, wartosc, mnemoniki);
	}
	
	@Override
	public String dajXpath() {
		return xPath;
	}
	
	@Override
	public String dajWymagane() {
		return wymagane;
	}
	
	@Override
	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}
	
	@Override
	public String ustawBlad() {
		this.setBackground(DaneGlobalne.kolorBledu);
		return this.tekstBledu;
	}
	
	@Override
	public void usunBlad() {
		this.setBackground(DaneGlobalne.kolorKlienta);
	}
	
}
