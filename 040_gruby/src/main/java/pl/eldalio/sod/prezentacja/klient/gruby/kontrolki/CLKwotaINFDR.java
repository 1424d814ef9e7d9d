package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

/**
 * Klasa sluzy do walidacji i uzupelnienia kwoty, domyslnie 0,00
 */
public class CLKwotaINFDR extends CLKwota {

	/**
	 * Starts the field at "0,00".
	 */
	public CLKwotaINFDR() {
		super();
		this.setText("0,00");

	}

}
