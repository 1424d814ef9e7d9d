package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * Kontrolka kwoty.
 */
public class CLKwotaWND extends CLKwota {
	/**
	 * Wyrazenie regularne dla liczby po walidacji
	 */
	private String regexp = "^((\\d+,\\d{1,2})|(\\d+))$";

	/**
	 * Metoda dokonujaca walidacji kwoty
	 * 
	 * @return wynik walidacji
	 */
	public boolean waliduj() {
		String kwota = dajWartosc();
		// A value without a comma is already "" here, so this length check never rejects anything.
		if ((kwota.indexOf(",") == -1) && (kwota.length() > 9)) {
			return false;
		}
		return PomocnikWalidacji.walidujKwote(kwota, regexp);
	}

	/**
	 * Metoda zwracajaca wartosc uzupelniona do dwoch miejsc po przecinku.
	 * Gdy w kwocie nie ma przecinka zwraca pusty string
	 */
	public String dajWartosc() {
		String kwota = this.getText();
		if (kwota.indexOf(",") == -1)
			return "";
		if (kwota.endsWith(",")) {
			kwota += "00";
		} else if (kwota.indexOf(',') > (kwota.length() - 3)) {
			kwota += "0";
		}
		if (kwota.indexOf(",") == 0)
			kwota = "0" + kwota;
		// zamieniamy . na , w kwocie
		return kwota.replace('.', ',');
	}

}
