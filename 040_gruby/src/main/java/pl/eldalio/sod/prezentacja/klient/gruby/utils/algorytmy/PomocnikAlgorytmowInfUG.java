package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.math.BigDecimal;

/**
 * Klasa z algorytmami dla Informacji UG
 *
 */

public class PomocnikAlgorytmowInfUG extends AbsPomocnikAlgorytmow {

	public String sumaDni(String normZnaczny, String normUmiarkowany, String normLekki) {
		return String.valueOf(stringToInt(normZnaczny) + stringToInt(normUmiarkowany) + stringToInt(normLekki));
	}
	
	/**
	 * Obliczanie kwoty refundacji: (kosztyEmerytalne + kosztyRentowe) x suma dni / okres, po zaokragleniu.
	 * Zwraca pusty napis, gdy brakuje danych, okres nie jest dodatni lub liczby sa niepoprawne.
	 */
	public String obliczKwoteRefundacji(String normZnaczny, String normUmiarkowany, String normLekki, String okres, String kosztyEmerytalne, String kosztyRentowe){
		BigDecimal okr = null;
		BigDecimal dni;
		BigDecimal kEm;
		BigDecimal kRe;
		BigDecimal razem;
		String kwotaRazem = "";
		
		if(normZnaczny != null && normUmiarkowany != null && normLekki != null && okres != null && kosztyEmerytalne != null && kosztyRentowe != null){
			try{
				okr = new BigDecimal(okres);
				// compareTo returns 1 only for a strictly positive value, so a zero or negative
				// period returns the empty string before any division.
				if(okr.compareTo(MN0) != 1)
					return kwotaRazem;
				dni = stringToBigDecimal(sumaDni(normZnaczny, normUmiarkowany, normLekki));
				kEm = stringToBigDecimal(kosztyEmerytalne);
				kRe = stringToBigDecimal(kosztyRentowe);
				// Multiply before dividing to keep precision, for example (100 + 50) x 20 / 30 =
				// 100.
				razem = divide(kEm.add(kRe).multiply(dni), okr);
				kwotaRazem = dajString(zaokraglij(razem));
			}catch(NumberFormatException e){
				return kwotaRazem;
			}
		}
		return kwotaRazem;
	}
}
