package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Pomocniczy bean obliczający kwotę refundacji.
 */
public class PomocnikAlgorytmowWNUG3 {
	
	/**
	 * Data graniczna
	 */
	private String granicaWNUG = "05-2011";
	
	/**
	 * Metoda oblicza kwotę refundacji. Dla okresu sprawozdawczego po dacie
	 * granicznej liczba dni orzeczenia jest ważona stopniem niepełnosprawności.
	 * 
	 * @param okresSprawozdawczy
	 *            - okres w formacie MM-yyyy
	 * 
	 * @return kwota refundacji z co najmniej dwoma miejscami po przecinku
	 */
	public String obliczKwoteRefundacji(String kwotaRentowe, String kwotaEmerytalne, String liczbaDni, String liczbaDniOrzerzenieOgolem,
			String liczbaDniOrzerzenieStopienZnaczny, String liczbaDniOrzerzenieStopienUmiarkowany,
			String liczbaDniOrzerzenieStopienLekki, String okresSprawozdawczy, String pomocPubliczna) {

		Calendar gc = GregorianCalendar.getInstance(); // current date
		Date okresSpr = null;
		Date dataGraniczna = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
		
		try {
			// A ParseException leaves the date that failed as null; a bad reporting period then
			// falls back to the previous month below.
			dataGraniczna = dateFormat.parse(granicaWNUG);
			okresSpr = dateFormat.parse(okresSprawozdawczy);
		} catch (ParseException e) {
			
		}			

		if(okresSpr != null) {
			// With a parsed period the month length comes from that period, not from the current
			// date.
			gc.setTime(okresSpr);
		} else {
			// MONTH is zero-based and lenient, so January rolls back to December of the previous
			// year.
			gc.set(gc.get(gc.YEAR), gc.get(gc.MONTH)-1, 1);
			okresSpr = gc.getTime();
		}
		
		int iloscDni = gc.getActualMaximum(gc.DAY_OF_MONTH);		

		// zakładamy liczbę dni - dla starego i nowego algorytmu tak samo
		if (liczbaDni.length() == 0) {
			liczbaDni = Integer.toString(iloscDni);
		}
		
		// liczba dni orzeczenia ogółem
		if(liczbaDniOrzerzenieOgolem.length() == 0){
			// Periods up to and including the boundary month default to the total day count; later
			// periods default to 0 because there the weighted degree counts are used instead.
			if(!okresSpr.after(dataGraniczna)) {
				if (liczbaDni.length() > 0) {					
					liczbaDniOrzerzenieOgolem = liczbaDni;
				} else {
					// Not reachable, because liczbaDni was filled above when empty.
					liczbaDniOrzerzenieOgolem = Integer.toString(iloscDni);
				}				
			} else {
				liczbaDniOrzerzenieOgolem = "0";
			}
		}		

		// kwota emerytalne
		PdBd poz17 = new PdBd(kwotaEmerytalne);

		// kwota rentowe
		PdBd poz18 = new PdBd(kwotaRentowe);

		// dni calosci
		PdBd poz19 = new PdBd(liczbaDni);

		// dni orzeczenia ogółem (20.1.1)
		PdBd poz201 = new PdBd(liczbaDniOrzerzenieOgolem);
		
		// dni orzeczenia według stopnia (20.1.2, 20.1.3, 20.1.4)
		PdBd poz202 = new PdBd(liczbaDniOrzerzenieStopienZnaczny); 	//pole 20.1.2	
		PdBd poz203 = new PdBd(liczbaDniOrzerzenieStopienUmiarkowany); 	//pole 20.1.3
		PdBd poz204 = new PdBd(liczbaDniOrzerzenieStopienLekki); 	//pole 20.1.4		

		// pomoc publiczna
		PdBd poz22 = new PdBd(pomocPubliczna);

		PdBd poz23 = null;

		// 23. Refundacja składek - (poz. 17+poz. 18) * dni orzeczenia / poz. 19 - poz. 22
		// (po dacie granicznej dni orzeczenia ważone: 1 / 0.6 / 0.3)
		if (poz19.doubleValue() == 0) {
			poz23 = new PdBd(0.0);
		} else {
			// Up to and including the boundary month, only the total disability day count is used
			// and the per-degree fields are ignored.
			if (!okresSpr.after(dataGraniczna)) { 
				poz23 = new PdBd(poz17.add(poz18).multiply(poz201)
						.divide(poz19, DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).subtract(poz22));
			} else {
				// Example: 10 significant, 10 moderate and 10 light days weigh 10 + 6 + 3 = 19
				// days.
				poz23 = new PdBd(poz17.add(poz18)
						.multiply(poz202.multiply(cns1).add(poz203.multiply(cns0_6)).add(poz204.multiply(cns0_3)))
						.divide(poz19, DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).subtract(poz22));
			}
		}
		
		// 24. Refundacja do wpłaty = Jeżeli poz. 23 jest mniejsza niż 0,(zero), 
		// to w pozycji 24 wpisujemy 0, (zero), Jeżeli poz. 23 jest większa lub równa
		// 0, (zero), to pozycję 24 przepisujemy z pozycji 23.
		if (poz23.doubleValue() < 0) {
			poz23 = new PdBd(0.0);
		}

		NumberFormat nf = NumberFormat.getInstance();

		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(2);

		// Formatting goes through double and the default locale, so the separator may be a comma.
		String kwota = nf.format(poz23.jakoDouble());

		// zwracamy kwotę refundacji
		return kwota;
	}
	
	/**
	 * Skala dzielenia
	 */
	final int DIVIDE_SCALE = 10;
	
	/**
	 * Stała
	 */
	static PdBd cns1 = new PdBd("1");
	
	/**
	 * Stała
	 */
	static PdBd cns0_6 = new PdBd("0.6");
	
	/**
	 * Stała
	 */
	static PdBd cns0_3 = new PdBd("0.3");
	
	/**
	 * Stała
	 */
	static PdBd cns2 = new PdBd("2");	
	
	/**
	 * Metoda pomocnicza do obliczania sumarycznej liczby dni.
	 * 
	 * @return suma liczb dni dla wszystkich stopni
	 */
	public static String obliczLiczbeDni(String liczbaDniOrzerzenieStopienLekki, String liczbaDniOrzerzenieStopienUmiarkowany, String liczbaDniOrzerzenieStopienZnaczny) {
		int wynik = 0;
		int lLekki = 0;
		int lUmiarkowany = 0;
		int lZnaczny = 0;		
		
		// Null and empty inputs count as 0; any other text that is not an integer throws
		// NumberFormatException.
		if(liczbaDniOrzerzenieStopienLekki != null && !"".equals(liczbaDniOrzerzenieStopienLekki)) {
			lLekki = Integer.valueOf(liczbaDniOrzerzenieStopienLekki);
		}
		if(liczbaDniOrzerzenieStopienUmiarkowany != null && !"".equals(liczbaDniOrzerzenieStopienUmiarkowany)) {
			lUmiarkowany = Integer.valueOf(liczbaDniOrzerzenieStopienUmiarkowany);
		}
		if(liczbaDniOrzerzenieStopienZnaczny != null && !"".equals(liczbaDniOrzerzenieStopienZnaczny)) {
			lZnaczny = Integer.valueOf(liczbaDniOrzerzenieStopienZnaczny);
		}		
		
		// The int sum can overflow for very large inputs.
		wynik = lZnaczny + lUmiarkowany + lLekki;		
		
		return String.valueOf(wynik);
	}
}
