package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;

/**
 * Klasa sluzy do walidacji i uzupelnienia kwoty z uwzględnieniem warunku, że kwota ma być dodatnia
 */
public class CLKwotaDodatnia extends CLKwota implements IWalidacja, IWartoscPola {

	/**
	 * Rejects negative amounts before running the base format check.
	 */
	public boolean waliduj() {
		// Parsing throws NumberFormatException for text that is not a number, such as "-" or
		// "-,00".
		double kwota = new Double(dajWartosc().replaceAll(",", "."));
		if (kwota < 0) return false;
		tekstBledu = "Wartość musi być dodatnia";
		return super.waliduj();
	}	
}
