package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

/**
 * Liczba dni
 */
public class CLLiczbaDni extends CLPoleNumeryczne {

	/**
	 * Konstruktor
	 */
	public CLLiczbaDni() {
		super();
		setText("0");
	}

	/**
	 * Metoda zwracajaca wartosc w odpowiednim zapisie
	 * 
	 * @return String
	 */
	public String dajWartosc() {
		String t = this.getText();
		// Left-pads with zeros to the field length, e.g. "7" with length 3 -> "007"; empty text
		// stays empty.
		if (t.length() > 0)
			while (t.length() < this.dajDlugoscPola())
				t = "0" + t;
		return t;
	}

}
