package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Pomocniczy bean obliczający kwotę refundacji.
 */
public class PomocnikAlgorytmowWNUG2 {
/**
 * Metoda oblicza kwotę refundacji.
 * 
 * @return kwota refundacji z co najmniej dwoma miejscami po przecinku
 */
    public String obliczKwoteRefundacji(
    	    String kwotaRentowe,
    	    String kwotaEmerytalne,
    	    String liczbaDni,
    	    String liczbaDniOrz,
    	    String pomocPubliczna) {
    	
    	Calendar gc = GregorianCalendar.getInstance(); // current date        	
    	// Calendar.MONTH is zero-based and lenient, so subtracting one in January rolls back to
    	// December of the previous year; day 1 keeps the month from overflowing.
    	gc.set(gc.get(gc.YEAR), gc.get(gc.MONTH)-1, 1);
    	int iloscDni = gc.getActualMaximum(gc.DAY_OF_MONTH);
    	
    	// zakładamy liczbę dni poprzedniego miesiąca
    	if(liczbaDni.length()==0) {
		// An empty day count defaults to the length of the previous month, e.g. 28 or 29 for
		// February.
		liczbaDni = Integer.toString(iloscDni);
	}
    	
    	// liczba dni orzeczenia domyślnie równa liczbie dni
    	if(liczbaDniOrz.length()==0&&liczbaDni.length()>0) {
    		// After the default above liczbaDni is never empty, so this branch always fires for an
    		// empty value and the next fallback is not reached.
    		liczbaDniOrz=liczbaDni;
    	}	

    	// brak liczby dni orzeczenia - przyjmujemy liczbę dni miesiąca
       if(liczbaDniOrz.length()==0) {
   		liczbaDniOrz = Integer.toString(iloscDni);
   	}  
        
                	
        // kwota emerytalne
		PdBd poz14 = new PdBd(kwotaEmerytalne );
		
		// kwota rentowe
		PdBd poz15 = new PdBd(kwotaRentowe );
		
		// dni calosci
		PdBd poz16 = new PdBd(liczbaDni);
		
		// dni orzeczenie
		PdBd poz17 = new PdBd(liczbaDniOrz);
		
		// pomoc publiczna
		PdBd poz19 = new PdBd(pomocPubliczna);

		PdBd poz20 = null;

		// 20. Refundacja składek - (poz. 14+poz. 15) * poz. 17 / poz. 16 - poz. 19
		if(poz16.doubleValue() == 0){			
			poz20 = new PdBd(0.0); 
		}else{
			// Example: (100 + 200) * 15 / 30 - 10 = 140, divided at ten decimal places with
			// half-up rounding.
			poz20 =  new PdBd(poz14.add(poz15).multiply(poz17).divide(poz16, 10, BigDecimal.ROUND_HALF_UP).subtract(poz19));
		}

		// 21. Refundacja do wpłaty = Jeżeli poz. 20 jest mniejsza niż 0,(zero), to w pozycji 21 wpisujemy 0, (zero), Jeżeli poz. 20 jest większa lub równa 0, (zero), to pozycję 21 przepisujemy z pozycji 20.
		if(poz20.doubleValue() < 0){
			poz20 =  new PdBd(0.0);
		}
		
		// The format follows the default locale, so the decimal separator may be a comma.
		NumberFormat nf = NumberFormat.getInstance();
		
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(2);

		// Converting to double before formatting can drop precision kept by the BigDecimal
		// division.
		String kwota = nf.format(poz20.jakoDouble());
        
    	// zwracamy kwotę refundacji
    	return kwota;
    }
}
