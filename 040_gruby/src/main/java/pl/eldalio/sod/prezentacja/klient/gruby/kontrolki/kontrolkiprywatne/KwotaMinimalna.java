package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

/**
 * Przechowuje dane dotyczące kwoty minimalnego wynagrodzenia obowiązującej w danym okresie.
 */
public class KwotaMinimalna
{
	public String okresOd = null;
	public String okresDo = null;
	public String dataNadania = null;
	public String kwota = null;
	
	/**
	 * Package-private constructor, so instances are created only within this package.
	 */
	KwotaMinimalna(String okresOd, String okresDo, String dataNadania, String wartosc)
	{
		this.okresOd = okresOd;
		this.okresDo = okresDo;
		this.dataNadania = dataNadania;
		this.kwota = wartosc;
	}

}
