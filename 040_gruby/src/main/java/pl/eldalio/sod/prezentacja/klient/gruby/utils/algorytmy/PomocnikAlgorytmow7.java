/*
 * Holds static helpers that turn form values, passed in as decimal strings, into result strings
 * through PdBd arithmetic. poz51AsStr computes a single formula with fixed per-row amounts and no
 * period branching. poz39AsStr still picks its coefficients by an MM-yyyy period.
 * obliczKwoteRefundacji caps an amount by a limit and by costs minus reductions, and floors it at
 * zero. obliczLimitKosztowPlacy scales a wage cost by a coefficient. No method keeps state between
 * calls.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pomocnik algorytmów do obliczania wysokości refundacji.
 * 
 * Implementuje algorytmy:
 * 1. obliczanie kwoty refundacji (obliczKwoteRefundacji)
 * 2. obliczanie pozycji 39 formularza (poz39AsStr)
 * 3. obliczanie pozycji 51 formularza (poz51AsStr)
 * 4. obliczanie limitu kosztów płacy (obliczLimitKosztowPlacy)
 */
public class PomocnikAlgorytmow7 {

	final int DIVIDE_SCALE = 10;
	
	/**
	 * Decimal coefficients named after their values. Here only poz39AsStr reads them; poz51AsStr
	 * uses the fixed amounts declared next.
	 */
	static PdBd 
		cns1_8=new PdBd("1.8"), 
		cns1_7=new PdBd("1.7"), 
		cns1_6=new PdBd("1.6"), 
		cns2=new PdBd("2"), 
		cns2_2=new PdBd("2.2"),
		cns2_1=new PdBd("2.1"),
		cns0_9=new PdBd("0.9"), 
		cns1=new PdBd("1"), 
		cns1_4=new PdBd("1.4"), 
		cns0_7=new PdBd("0.7"), 
		cns0_6=new PdBd("0.6"), 
		cns0_8=new PdBd("0.8"),
		cns0_4=new PdBd("0.4"),
		cns1_55=new PdBd("1.55"),
		cns1_65=new PdBd("1.65"),
		cns0_85=new PdBd("0.85"),
		cns1_15=new PdBd("1.15"),
		cns1_25=new PdBd("1.25"),
		cns0_45=new PdBd("0.45"),
		cns0_5=new PdBd("0.5");
	
	// Kwoty używane we wzorze na pozycję 51
	static final PdBd
	amountA=new PdBd("2400"),
	amountB=new PdBd("1725"),
	amountC=new PdBd("1050"),
	amountD=new PdBd("1800"),
	amountE=new PdBd("1125"),
	amountF=new PdBd("450");
	

	/**
	 * Oblicza wysokość refundacji. Wzór: POZ55 = max (0, min (POZ51, POZ42, (POZ52 - POZ53)))
	 * @param kwUstalona - wartość z wiersza 51 formularza
	 * @param kosztyPlacy - wartość z wiersza 52 formularza
	 * @param pomniejszenia - wartość z wiersza 53 formularza
	 * @param limitKosztowPlacy - wartość z wiersza 42 formularza
	 * 
	 * @return wysokość refundacji jako String.
	 */
	public static String obliczKwoteRefundacji(String kwUstalona, 
			String kosztyPlacy, String pomniejszenia, String limitKosztowPlacy){
		PdBd poz51 = new PdBd(kwUstalona);
		PdBd poz52 = new PdBd(kosztyPlacy);
		PdBd poz53 = new PdBd(pomniejszenia);
		PdBd poz42 = new PdBd(limitKosztowPlacy);
		
		PdBd poz55 = null;
		// The minimum is taken on double values from jakoDouble, and the result is rebuilt from
		// that double. For example, poz51 5000, poz52 3000, poz53 500 and poz42 4000 give
		// min(5000, 4000, 2500) = 2500.
		poz55 = new PdBd(Math.min(
				poz51.jakoDouble(), Math.min(
						poz42.jakoDouble(),
						new PdBd(
								poz52.subtract(poz53)).jakoDouble())));
		
		// Reductions larger than costs make the minimum negative. For example, 3000 - 3500 = -500,
		// which is returned as 0.
		if(poz55.jakoDouble()<0.0)
			poz55=new PdBd(0.0);
		
		return poz55.jakoString();
	}
	
	/**
	 * The parameters arrive in an irregular order (27, 26, …, 21, 38, 32, 31, 29, 30, 28), so
	 * callers must match this sequence. Both branches scale the weighted sum by poz38.
	 */
	public static String poz39AsStr (String poz27Str, String poz26Str, String poz25Str, String poz24Str, String poz23Str, String poz22Str, String poz21Str, String poz38Str, String poz32Str, String poz31Str, String poz29Str, String poz30Str, String poz28Str, String okres){

		
		PdBd poz27 = new PdBd(poz27Str);
		PdBd poz26 = new PdBd(poz26Str);
		PdBd poz25 = new PdBd(poz25Str);
		PdBd poz24 = new PdBd(poz24Str);
		PdBd poz23 = new PdBd(poz23Str);
		PdBd poz22 = new PdBd(poz22Str);
		PdBd poz21 = new PdBd(poz21Str);
		PdBd poz38 = new PdBd(poz38Str);
		PdBd poz32 = new PdBd(poz32Str);
		PdBd poz31 = new PdBd(poz31Str);
		PdBd poz29 = new PdBd(poz29Str);
		PdBd poz30 = new PdBd(poz30Str);
		PdBd poz28 = new PdBd(poz28Str);
		
		// okres must be in MM-yyyy form. Each parsed date is the first day of its month.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
		Date okresSpr = null;
		Date data = null;
		try {
			okresSpr = dateFormat.parse(okres);
			data = dateFormat.parse("12-2011");
		} catch (ParseException e) {
		}
		
		PdBd poz39 = null;
		
		// after is strict: okres "12-2011" takes the else branch, which weights 27–29 by 0.9 and
		// 30–32 by 0.7 on top of their own coefficients. From "01-2012" on, each pair such as
		// 21+27 gets one shared coefficient.
		if (okresSpr.after(data)) {
			/*
CNS 2* (POZ21  + POZ 27 ) +
CNS 1,8 * (POZ22 + POZ 28 ) +
CNS 1 * (POZ23 + POZ 29 ) +
CNS  1,6   *(POZ24+ POZ 30 )+
CNS 1,4 * (POZ25 + POZ 31 ) +
CNS 0,6 * (POZ26 + POZ 32 ) * POZ38 
			 */
			poz39 = new PdBd(poz38.multiply(
								cns2.multiply(poz21.add(poz27))
								.add(cns1_8.multiply(poz22.add(poz28)))
								.add(cns1.multiply(poz23.add(poz29)))
								.add(cns1_6.multiply(poz24.add(poz30)))
								.add(cns1_4.multiply(poz25.add(poz31)))
								.add(cns0_6.multiply(poz26.add(poz32)))
								));
			
		} else {
			/*
(CNS 1*(CNS 2* POZ21 + CNS 1,8 * POZ22 + CNS 1 * POZ23 + CNS  1,6   *POZ24+ CNS 1,4 * POZ25 + CNS 0,6 * POZ26) + CNS 0,9 *(CNS 2* POZ27 + CNS 1,8 * POZ28 + CNS 1 * POZ29)+ CNS 0,7 * (CNS 1,6   *POZ30+ CNS 1,4 * POZ31 + CNS 0,6 * POZ32))*POZ38

			 */
			poz39 = new PdBd(poz38.multiply(
								((cns1.multiply(
										cns2.multiply(poz21)
										.add(cns1_8.multiply(poz22))
										.add(cns1.multiply(poz23))
										.add(cns1_6.multiply(poz24))
										.add(cns1_4.multiply(poz25))
										.add(cns0_6.multiply(poz26)))
									)
								.add(cns0_9.multiply(
										cns2.multiply(poz27)
										.add(cns1_8.multiply(poz28))
										.add(cns1.multiply(poz29)))
									))
								.add(cns0_7.multiply(
										cns1_6.multiply(poz30)
										.add(cns1_4.multiply(poz31))
										.add(cns0_6.multiply(poz32)))
									))
								);
		}
		return poz39.jakoString();
	}
	
	/**
	 * Oblicza wartość wiersza 51 formularza.
	 */
	public static String poz51AsStr (String poz21Str, String poz22Str, String poz23Str, String poz24Str, String poz25Str, String poz26Str, String poz27Str, String poz28Str, String poz29Str, String poz30Str, String poz31Str, String poz32Str, String poz33Str, String poz34Str, String poz35Str, String poz36Str, String poz37Str, String poz38Str, String poz39Str, String poz40Str, String poz41Str, String poz42Str, String poz43Str, String poz44Str, String okres){
		
		PdBd poz21 = new PdBd(poz21Str);
		PdBd poz22 = new PdBd(poz22Str);
		PdBd poz23 = new PdBd(poz23Str);
		PdBd poz24 = new PdBd(poz24Str);
		PdBd poz25 = new PdBd(poz25Str);
		PdBd poz26 = new PdBd(poz26Str);
		PdBd poz27 = new PdBd(poz27Str);
		PdBd poz28 = new PdBd(poz28Str);
		PdBd poz29 = new PdBd(poz29Str);
		PdBd poz30 = new PdBd(poz30Str);
		PdBd poz31 = new PdBd(poz31Str);
		PdBd poz32 = new PdBd(poz32Str);
		PdBd poz33 = new PdBd(poz33Str);
		PdBd poz34 = new PdBd(poz34Str);
		PdBd poz35 = new PdBd(poz35Str);
		PdBd poz36 = new PdBd(poz36Str);
		PdBd poz37 = new PdBd(poz37Str);
		PdBd poz38 = new PdBd(poz38Str);
		PdBd poz39 = new PdBd(poz39Str);
		PdBd poz40 = new PdBd(poz40Str);
		PdBd poz41 = new PdBd(poz41Str);
		PdBd poz42 = new PdBd(poz42Str);
		PdBd poz43 = new PdBd(poz43Str);
		PdBd poz44 = new PdBd(poz44Str);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
		Date okresSpr = null;
		Date data = null;
		try {
			okresSpr = dateFormat.parse(okres);
			data = dateFormat.parse("04-2014");
		} catch (ParseException e) {
		}
		
		
		PdBd poz51 = null;
		
		// Each amount weights two matched rows. amountA covers 21+33, and amountD covers 24+36,
		// and neither is reduced. The other amounts weight each row minus its reduction row, for
		// example amountB times (22-28)+(34-40). For example, poz21=1 and poz33=1 with all else
		// zero give 2400×2 = 4800. Adding poz22=3 and poz28=1 contributes 1725×2 = 3450 more.
		poz51 = new PdBd(
			amountA.multiply(poz21.add(poz33))
			.add(amountB.multiply(poz22.subtract(poz28).add(poz34.subtract(poz40))))
			.add(amountC.multiply(poz23.subtract(poz29).add(poz35.subtract(poz41))))
			.add(amountD.multiply(poz24.add(poz36)))
			.add(amountE.multiply(poz25.subtract(poz31).add(poz37.subtract(poz43))))
			.add(amountF.multiply(poz26.subtract(poz32).add(poz38.subtract(poz44))))
		);
		return poz51.jakoString();
	}

	/**
	 * The limit is the plain product of cost and coefficient. For example, 3000 × 1.5 gives 4500.
	 */
	public static String obliczLimitKosztowPlacy(String kosztyPlacyWP,
			String wspolczynnik) {
		
		PdBd poz40 = new PdBd(kosztyPlacyWP);
		PdBd wsp = new PdBd(wspolczynnik);
		PdBd limit = new PdBd(poz40.multiply(wsp));
		return limit.jakoString();
	}
}
