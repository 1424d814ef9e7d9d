package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

/**
 * Checkbox do robienia takiego samego adresu jak adresu wnioskodawcy.
 */ 
public class CLAdresTakiSamWnU extends CLAdresTakiSam
{
	/**
     * Konstruktor CheckBoxa. 
     */ 
	public CLAdresTakiSamWnU()
	{
		// Behaves like the parent; only the label text differs.
		super();
		this.setText("Taki sam jak adres wnioskodawcy");
	}
}
