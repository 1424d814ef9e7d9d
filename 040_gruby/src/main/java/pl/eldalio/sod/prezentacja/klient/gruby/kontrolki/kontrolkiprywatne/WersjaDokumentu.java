package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.WniosekWersjonowany;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Ta klasa opisuje wersjê dokumentu
 * @see CLWniosekAbstrakcyjny
 */
public class WersjaDokumentu
{

	public static final String KOREKTA="K";
	public static final String ZWYKLY="Z";
	/**
	 * Fields are kept as strings, exactly as they were read; the int getters parse them when they
	 * are called.
	 */
	public final String idTypu,wersjaTypu,okresOd,okresDo,rodzaj;
	protected Class klasaWniosku;
	private final String prefix;
	private final boolean archiwalny;

	/**
	 * @return klasa wniosku dla wersji dokumentu lub null, jesli nie zostala wyznaczona
	 */
	public Class dajKlasaWniosku()
	{
		return this.klasaWniosku;
	}

	/**
	 * @return identyfikator typu dokumentu
	 */
	public int dajIdTypu()
	{
		// Throws NumberFormatException if idTypu is null or not a number.
		return Integer.parseInt(this.idTypu);
	}

	/**
	 * Robi to co chc¹ - dostarcza wersjê typu dokumentu
	 */
	public int dajWersjaTypu()
	{
		return Integer.parseInt(this.wersjaTypu);
	}

	/**
	 * @return okres od którego formularz jest aktywny
	 */
	public String dajOkresOd()
	{
		return this.okresOd;
	}

	/**
	 * @return okres do ktorego formularz jest aktywny
	 */
	public String dajOkresDo()
	{
		return this.okresDo;
	}

	/**
	 * @return rodzaj dokumentu (K/Z)
	 * @see WersjaDokumentu#KOREKTA
	 * @see WersjaDokumentu#ZWYKLY
	 */
	public String dajRodzaj()
	{
		return this.rodzaj;
	}

	/**
	 * @return dla nowoutworzonych wniosków to prefix, jesli null to domyœlny prefix
	 */
	public String dajPrefix()
	{
		return prefix;
	}

	/**
	 * @return true, jesli wersja dokumentu jest archiwalna
	 */
	public boolean jestArchiwalny()
	{
		return this.archiwalny;
	}

	WersjaDokumentu(String idTypu,
									String wersjaTypu,
									String rodzaj,
									String okresOd,
									String okresDo,
									String klasaWniosku,
									String prefix,
									boolean archiwalny)
	{
		this.idTypu=idTypu;
		this.wersjaTypu=wersjaTypu;
		this.okresOd=okresOd;
		this.okresDo=okresDo;
		this.rodzaj=rodzaj;
		this.archiwalny=archiwalny;
		this.prefix=prefix;
		try
		{
			// A class name that cannot be found is logged and leaves klasaWniosku null, so
			// utworzInstancjeWniosku returns null.
			if(klasaWniosku!=null)
				this.klasaWniosku=Class.forName(klasaWniosku);
		}
		catch(ClassNotFoundException ex)
		{
			DaneGlobalne.dajLogBld().dodajBlad("Klasa wniosku "+klasaWniosku+" nie zosta\u0142a odnaleziona.",0,ex);
		}
	}

	/**
	 * Tworzy instancjê klasy wniosku podanej w definicji wersji dokumentu
	 * jeœli ¿aden wniosek nie by³ zdefiniowany - null
	 * @return instancja wniosku lub null - jeœli b³¹d
	 */
	public CLWniosekAbstrakcyjny utworzInstancjeWniosku()
	{
		if(klasaWniosku==null)
			return null;

		try
		{
			// The class needs an accessible constructor with no arguments and must extend
			// CLWniosekAbstrakcyjny; any failure is logged and gives null.
			CLWniosekAbstrakcyjny wniosek=(CLWniosekAbstrakcyjny)this.klasaWniosku.newInstance();
			if(wniosek instanceof WniosekWersjonowany)
			{
				((WniosekWersjonowany)wniosek).ustawWersjeDokumentu(this);
			}
			return wniosek;
		}
		catch(Exception ex)
		{
			DaneGlobalne.dajLogBld().dodajBlad("Nie mozna utworzyc instancji klasy wniosku: "+this.klasaWniosku,0,ex);
			return null;
		}
	}

	/**
	 * Sprawdza czy podany okres znajduje siê pomiêdzy podanymi okresami
	 */
	public boolean sprawdzOkres(String okres)
	{
		Date okresOD = null;
    Date okresDO = null;
    Date okresSpr = null;
    // Periods are compared by month in the form MM-yyyy, with both ends inclusive. For a range
    // 01-2020 to 12-2020, "12-2020" falls inside and "01-2021" does not.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
    try {
      // A null or unparseable period on either side gives false rather than an exception.
      okresSpr = dateFormat.parse(okres);
      okresOD = dateFormat.parse(this.okresOd);
      okresDO = dateFormat.parse(this.okresDo);
    } catch (java.text.ParseException e) {
      return false;
    } catch (NullPointerException e) {
      return false;
    }
    return !(okresSpr.before(okresOD) || okresSpr.after(okresDO));

	}

	// wystarczy to zrobiæ generycznie, ale nie wiem czy jak
	@Override
	public boolean equals(Object obj)
	{
		// Equality uses only the type, version, kind and period fields. The prefix, the archive
		// flag and the class are left out, and hashCode must use the same fields.
		if(!(obj instanceof WersjaDokumentu))
			return false;
		WersjaDokumentu inny=(WersjaDokumentu)obj;

		return	porownajBezpiecznie(this.idTypu,inny.idTypu)
				  && porownajBezpiecznie(this.okresDo,inny.okresDo)
					&& porownajBezpiecznie(this.okresOd,inny.okresOd)
					&& porownajBezpiecznie(this.rodzaj,inny.rodzaj)
					&& porownajBezpiecznie(this.wersjaTypu,inny.wersjaTypu);
	}

	@Override
	public int hashCode()
	{
		// Combines the same five fields as equals, each with multiplier 89, so equal objects
		// always get equal hash codes.
		int hash = 7;
    hash = 89 * hash + (this.idTypu != null ? this.idTypu.hashCode() : 0);
    hash = 89 * hash + (this.wersjaTypu != null ? this.wersjaTypu.hashCode() : 0);
    hash = 89 * hash + (this.okresOd != null ? this.okresOd.hashCode() : 0);
    hash = 89 * hash + (this.okresDo != null ? this.okresDo.hashCode() : 0);
    hash = 89 * hash + (this.rodzaj != null ? this.rodzaj.hashCode() : 0);
    return hash;
	}

	private boolean porownajBezpiecznie(String v1,String v2)
	{
		return v1==null?v2==null:v1.equals(v2);
	}
}
