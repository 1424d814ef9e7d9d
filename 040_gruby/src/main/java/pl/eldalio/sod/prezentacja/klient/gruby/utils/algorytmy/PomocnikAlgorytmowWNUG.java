/*
 * Computes a refund as (emerytalne + rentowe) times ordered days divided by days, filling empty
 * day counts with the length of the previous month.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PomocnikAlgorytmowWNUG {
	
	public String obliczKwoteRefundacji(String kwotaRentowe, String kwotaEmerytalne, String liczbaDni, String liczbaDniOrz){
		// liczba dni poprzedniego miesiaca jako wartosc domyslna
		Calendar gc = GregorianCalendar.getInstance();
		// From January, month minus one is -1, which the lenient calendar rolls back to December
		// of the previous year.
		gc.set(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH)-1, 1);
		int iloscDni = gc.getActualMaximum(Calendar.DAY_OF_MONTH);
		if(liczbaDni.length()==0)
			liczbaDni=Integer.toString(iloscDni);
		if(liczbaDniOrz.length()==0 && liczbaDni.length()>0)
			liczbaDniOrz = liczbaDni;
		if(liczbaDniOrz.length()==0)
			liczbaDniOrz=Integer.toString(iloscDni);
		PdBd poz10 = new PdBd(kwotaEmerytalne);
		PdBd poz11 = new PdBd(kwotaRentowe);

		PdBd poz12 = new PdBd(liczbaDni);
		PdBd poz13 = new PdBd(liczbaDniOrz);
		PdBd poz15 = null;
		
		if(poz12.jakoDouble() == 0){
			poz15 = new PdBd(0.0); 
		}else{
			// The ratio is kept to 10 decimal places, rounded half up. For example, 300 + 100 with
			// 15 of 30 days gives 400 × 0.5 = 200.
			poz15 = new PdBd(poz10.add(poz11).multiply(poz13.divide(poz12, 10, BigDecimal.ROUND_HALF_UP)));
		}
		
		return poz15.jakoString();
	}
}
