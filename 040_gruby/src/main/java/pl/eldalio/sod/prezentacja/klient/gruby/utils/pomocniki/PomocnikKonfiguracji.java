/*
 * Checks the employer parameters held in DaneGlobalne.parametryPrac, each read by its key through
 * dajParametr, before employer data is treated as complete. The two sprawdz methods return true
 * only when every required key has a non-empty, non-null value. The czyRodzajBeneficjenta methods
 * compare the stored beneficiary kind with one-letter codes, and sprawdzDanePracodawcy relies on
 * the "P" check for its full-name rule.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikKonfiguracji
{
	/**
	 * Requires every listed employer parameter to be non-empty and non-null, with at least one of
	 * the two legal-form parameters present. The full name may be empty except for the employer
	 * kind "P", as on the configuration screen.
	 */
	public static boolean sprawdzDanePracodawcy()
	{
		// A null value passes the "".equals tests, because "".equals(null) is false, so the later
		// != null tests are what reject missing keys. For example, an empty full name passes when
		// the kind is "D" but fails when it is "P".
		if 
		(
			!("".equals(DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron")))
			&&!("".equals(DaneGlobalne.parametryPrac.dajParametr("regon")))
			&&!("".equals(DaneGlobalne.parametryPrac.dajParametr("nip")))
			&&!("".equals(DaneGlobalne.parametryPrac.dajParametr("pkd")))
			&&!(czyRodzajBeneficjentaPracodawca() && "".equals(DaneGlobalne.parametryPrac.dajParametr("pelnaNazwaPracodawcy")))
			&&!("".equals(DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy")))
			&&!("".equals(DaneGlobalne.parametryPrac.dajParametr("wojewodztwo")))
			&&!("".equals(DaneGlobalne.parametryPrac.dajParametr("miejscowosc")))
			&&!("".equals(DaneGlobalne.parametryPrac.dajParametr("kodPocztowy")))
			&&!("".equals(DaneGlobalne.parametryPrac.dajParametr("poczta")))
			&&!("".equals(DaneGlobalne.parametryPrac.dajParametr("nrDomu")))
			&&!("".equals(DaneGlobalne.parametryPrac.dajParametr("kodAdresu")))
			&&
			(
				!("".equals(DaneGlobalne.parametryPrac.dajParametr("formaPrawna")))
				||
				!("".equals(DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy")))
			)
			&& DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron") != null
			&& DaneGlobalne.parametryPrac.dajParametr("regon") != null
			&& DaneGlobalne.parametryPrac.dajParametr("nip") != null
			&& DaneGlobalne.parametryPrac.dajParametr("pkd") != null
			&& DaneGlobalne.parametryPrac.dajParametr("pelnaNazwaPracodawcy") != null
			&& DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy") != null
			&& DaneGlobalne.parametryPrac.dajParametr("wojewodztwo") != null
			&& DaneGlobalne.parametryPrac.dajParametr("miejscowosc") != null
			&& DaneGlobalne.parametryPrac.dajParametr("kodPocztowy") != null
			&& DaneGlobalne.parametryPrac.dajParametr("poczta") != null
			&& DaneGlobalne.parametryPrac.dajParametr("nrDomu") != null
			&& (DaneGlobalne.parametryPrac.dajParametr("formaPrawna") != null
				||
				DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy") != null
			)
			&& DaneGlobalne.parametryPrac.dajParametr("kodAdresu") != null
		)
		{
			//dane s¹ OK
			return true;
		}
		
		return false;
	}
	
	public static boolean sprawdzDanePracodawcyInfopp()
	{
		// The street key gets its own check, separate from the main employer check; both an empty
		// and a missing value give false.
		if 
		(
			!("".equals(DaneGlobalne.parametryPrac.dajParametr("ulica")))
			&& DaneGlobalne.parametryPrac.dajParametr("ulica") != null
		)
		{
			//dane s¹ OK
			return true;
		}
		
		return false;
	}
	
	/**
	metoda pomocnicza dla metod czyRodzajBeneficjenta...
	*/
	public static String dajRodzajBeneficjenta()
	{
		// Returns the stored value unchanged, which may be null; callers compare it with a literal
		// so a null kind yields false rather than an exception.
		return DaneGlobalne.parametryPrac.dajParametr("rodzajBeneficjenta");
	}
	
	public static boolean czyRodzajBeneficjentaPracodawca()
	{
		// The comparison is case sensitive, so "p" does not count as kind P.
		if("P".equals(dajRodzajBeneficjenta()))
		{
			return true;
		}
		
		return false;
	}

	public static boolean czyRodzajBeneficjentaDzialalnoscGospodarcza()
	{
		if("D".equals(dajRodzajBeneficjenta()))
		{
			return true;
		}
		
		return false;
	}

	public static boolean czyRodzajBeneficjentaRolnik()
	{
		if("R".equals(dajRodzajBeneficjenta()))
		{
			return true;
		}
		
		return false;
	}
}
