/*
 * Holds static helpers that turn form values, passed in as decimal strings, into result strings
 * through PdBd arithmetic. poz39AsStr and poz51AsStr weight groups of positions by period-specific
 * coefficients and scale the weighted sum by one multiplier position. The period is given as an
 * MM-yyyy string and picks the coefficient set. obliczLimitKosztowPlacy multiplies a wage cost by
 * a coefficient. obliczKwoteRefundacji caps a determined amount by a limit and by costs minus
 * reductions, and never returns less than zero. No method keeps state between calls, so they can
 * be called in any order.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PomocnikAlgorytmow6 {

	final int DIVIDE_SCALE = 10;
	
	/**
	 * Coefficients named after their decimal values. Every formula branch below reads these same
	 * static instances.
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
		
	
	/**
	 * The result is the smallest of three values: kwUstalona, limitKosztowPlacy, and kosztyPlacy
	 * minus pomniejszenia. A negative result is lifted to zero. For example, 5000, 3000, 500 and
	 * 4000 give min(5000, 4000, 2500) = 2500.
	 */
	public static String obliczKwoteRefundacji(String kwUstalona, 
			String kosztyPlacy, String pomniejszenia, String limitKosztowPlacy){
		PdBd poz39 = new PdBd(kwUstalona);
		PdBd poz40 = new PdBd(kosztyPlacy);
		PdBd poz41 = new PdBd(pomniejszenia);
		PdBd poz42 = new PdBd(limitKosztowPlacy);
		
		PdBd poz43 = null;
		// The comparison goes through jakoDouble, so the returned PdBd is built from a double, not
		// from the PdBd operands.
		poz43 = new PdBd(Math.min(
				poz39.jakoDouble(), Math.min(
						poz42.jakoDouble(),
						new PdBd(
								poz40.subtract(poz41)).jakoDouble())));
		
		// A negative minimum can only come from reductions that exceed costs. For example, costs
		// 3000 and reductions 3500 give -500, which is returned as 0.
		if(poz43.jakoDouble()<0.0)
			poz43=new PdBd(0.0);
		
		return poz43.jakoString();
	}
	
	/**
	 * The parameters arrive in an irregular order (27, 26, …, 21, 38, 32, 31, 29, 30, 28), so
	 * callers must match this sequence exactly. In both branches the whole weighted sum is
	 * multiplied by poz38.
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
		
		// okres must be in MM-yyyy form. Each parsed value is the first day of that month, which
		// is what makes the month-to-month comparisons below work.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
		Date okresSpr = null;
		Date data = null;
		try {
			okresSpr = dateFormat.parse(okres);
			data = dateFormat.parse("12-2011");
		} catch (ParseException e) {
		}
		
		PdBd poz39 = null;
		
		// after is strict, so okres "12-2011" takes the else branch and "01-2012" takes this one.
		// This branch adds each pair (21+27, 22+28, …, 26+32) and weights the pair once. The else
		// branch weights 21–26 fully, 27–29 by a further 0.9, and 30–32 by a further 0.7.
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
	 * The parameters are in ascending order, ending with the multiplier poz50 and the period.
	 * Every branch multiplies its whole weighted sum by poz50. Positions 21–26 form the first
	 * group, 33–35 the second and 36–38 the third. In every branch except the oldest, positions
	 * 28–32, 40–41 and 43–44 are subtracted from their partners, while 24 and 36 are never
	 * reduced.
	 */
	public static String poz51AsStr (String poz21Str, String poz22Str, String poz23Str, String poz24Str, String poz25Str, String poz26Str, String poz27Str, String poz28Str, String poz29Str, String poz30Str, String poz31Str, String poz32Str, String poz33Str, String poz34Str, String poz35Str, String poz36Str, String poz37Str, String poz38Str, String poz39Str, String poz40Str, String poz41Str, String poz42Str, String poz43Str, String poz44Str, String poz50Str, String okres){
		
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
		PdBd poz50 = new PdBd(poz50Str);
		
		// okres must parse as MM-yyyy. The boundary strings below also parse to the first day of
		// their month.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
		Date okresSpr = null;
		Date data = null;
		Date dataGrudzien2012 = null;		
		Date dataCzerwiec2012 = null;
		Date dataGrudzien2011 = null;		
		Date dataLuty2012 = null;		
		try {
			okresSpr = dateFormat.parse(okres);
			data = dateFormat.parse("12-2011");
			dataGrudzien2012 = dateFormat.parse("12-2012");
			dataCzerwiec2012 = dateFormat.parse("06-2012");
			dataGrudzien2011 = dateFormat.parse("12-2011");
			dataLuty2012 = dateFormat.parse("02-2011");
		} catch (ParseException e) {
		}
		
		
		PdBd poz51 = null;
		
		// The branches test the boundaries newest first, and each after is strict, so a period
		// equal to a boundary month falls through to the next older branch. For example, "01-2013"
		// takes this branch, "12-2012" and "07-2012" take the second, "01-2012" the third,
		// "03-2011" the fourth, and "02-2011" the last.
		if (okresSpr.after(dataGrudzien2012)) {
			/*
dla okresu od 01-2013 .
 cns 2,2 * POZ3 + cns 1,4 * (POZ4-POZ10)+ cns 0,8 * (POZ5-POZ11)+ cns 1,8 *POZ6+ cns 1* (POZ7-POZ13)+cns 0,4 * (POZ8-poz14)) + cns 0,9 * (cns 2,2 * POZ15 + cns 1,4 * (POZ16 - POZ22) + cns 0,8 * (POZ17- POZ23))+ cns  0,7 * (cns 1,8 *POZ18+cns 1 * (POZ19- POZ25) + cns 0,4*(POZ20-POZ26))*POZ50

			 */
			poz51 = new PdBd(poz50.multiply(
								cns2_2.multiply(poz21)
								.add(cns1_4.multiply(poz22.subtract(poz28)))
								.add(cns0_8.multiply(poz23.subtract(poz29)))
								.add(cns1_8.multiply(poz24))
								.add(cns1.multiply(
										poz25.subtract(poz31))
										.add(cns0_4.multiply(poz26.subtract(poz32))))
								.add(cns0_9.multiply(
										cns2_2.multiply(poz33)
										.add(cns1_4.multiply(poz34.subtract(poz40)))
										.add(cns0_8.multiply(poz35.subtract(poz41)))))
								.add(cns0_7.multiply(
										cns1_8.multiply(poz36)
										.add(cns1.multiply(poz37.subtract(poz43)))
										.add(cns0_4.multiply(poz38.subtract(poz44)))))
								));
			
		} else if (okresSpr.after(dataCzerwiec2012)) {
			/*
dla okresu 07-2012 - 12-2012 .
 cns 1* (cns 2,2 * POZ3 + cns 1,55 * (POZ4-POZ10)+ cns 0,85 * (POZ5-POZ11)+ cns 1,8 *POZ6+ cns 1,15* (POZ7-POZ13)+cns 0,45 * (POZ8-poz14))+cns 0,9 * (cns 2,2 * POZ15 + cns 1,55 * (POZ16 - POZ22) + cns 0,85 * (POZ17- POZ23))+ cns  0,7 * (cns 1,8 *POZ18+cns 1,15 * (POZ19- POZ25) + cns 0,45*(POZ20-POZ26))*POZ50
			 */
			poz51 = new PdBd(poz50.multiply(
					(cns1.multiply(
								cns2_2.multiply(poz21)
								.add(cns1_55.multiply(poz22.subtract(poz28)))
								.add(cns0_85.multiply(poz23.subtract(poz29)))
								.add(cns1_8.multiply(poz24))
								.add(cns1_15.multiply(poz25.subtract(poz31)))
								.add(cns0_45.multiply(poz26.subtract(poz32))))
								.add(cns0_9.multiply(
										cns2_2.multiply(poz33)
										.add(cns1_55.multiply(poz34.subtract(poz40)))
										.add(cns0_85.multiply(poz35.subtract(poz41)))))
								.add(cns0_7.multiply(
										cns1_8.multiply(poz36)
										.add(cns1_15.multiply(poz37.subtract(poz43)))
										.add(cns0_45.multiply(poz38.subtract(poz44)))))
						)));
		} else if (okresSpr.after(dataGrudzien2011)) {
			/*
dla okresu I kwartał - II kwartał 2012 .
cns 2,1 * POZ3 + cns 1,65 * (POZ4-POZ10)+ cns 0,9 * (POZ5-POZ11)+ cns 1,7 *POZ6+ cns 1,25* (POZ7-POZ13)+cns 0,5 * (POZ8-poz14))+cns 0,9 * (cns 2,1 * POZ15 + cns 1,65 * (POZ16 - POZ22) + cns 0,9 * (POZ17- POZ23))+ cns  0,7 * (cns 1,7 *POZ18+cns 1,25 * (POZ19- POZ25) + cns 0,5 *(POZ20-POZ26)*POZ50
			 */
			poz51 = new PdBd(poz50.multiply(
					(cns1.multiply(
								cns2_1.multiply(poz21)
								.add(cns1_65.multiply(poz22.subtract(poz28)))
								.add(cns0_9.multiply(poz23.subtract(poz29)))
								.add(cns1_7.multiply(poz24))
								.add(cns1_25.multiply(poz25.subtract(poz31)))
								.add(cns0_5.multiply(poz26.subtract(poz32))))
								.add(cns0_9.multiply(
										cns2_1.multiply(poz33)
										.add(cns1_65.multiply(poz34.subtract(poz40)))
										.add(cns0_9.multiply(poz35.subtract(poz41)))))
								.add(cns0_7.multiply(
										cns1_7.multiply(poz36)
										.add(cns1_25.multiply(poz37.subtract(poz43)))
										.add(cns0_5.multiply(poz38.subtract(poz44)))))
						)));

		}  else if (okresSpr.after(dataLuty2012)) {
			/*
dla okresu 03-2011 - 12-2011 .
 cns 1 * (cns 2 * POZ3 + cns 1,8 * (POZ4-POZ10)+ cns 1 * (POZ5-POZ11)+ cns 1,6 *POZ6+ cns 1,4* (POZ7-POZ13)+cns 0,6 * (POZ8-poz14))+ cns 0,9 * (cns 2 * POZ15 + cns 1,8 * (POZ16 - POZ22) + cns 1 * (POZ17- POZ23))+ cns  0,7 * (cns 1,6 *POZ18+cns 1,4 * (POZ19- POZ25) + cns 0,6*(POZ20-POZ26))*POZ50

			 */
			poz51 = new PdBd(poz50.multiply(
								(cns1.multiply(
										cns2.multiply(poz21)
										.add(cns1_8.multiply(poz22.subtract(poz28)))
										.add(cns1.multiply(poz23.subtract(poz29)))
										.add(cns1_6.multiply(poz24))
										.add(cns1_4.multiply(poz25.subtract(poz31)))
										.add(cns0_6.multiply(poz26.subtract(poz32))))
								)
								.add(cns0_9.multiply(
										cns2.multiply(poz33)
										.add(cns1_8.multiply(poz34.subtract(poz40)))
										.add(cns1.multiply(poz35.subtract(poz41)))
											))
								.add(cns0_7.multiply(
										cns1_6.multiply(poz36)
										.add(cns1_4.multiply(poz37.subtract(poz43)))
										.add(cns0_6.multiply(poz38.subtract(poz44)))))
								));
			
		} else {
			/*
dla okresu do 02-2011 .
(CNS 1*(CNS 2* POZ21 + CNS 1,8 * POZ22 + CNS 1 * POZ23 + CNS  1,6   *POZ24+ CNS 1,4 * POZ25 + CNS 0,6 * POZ26) + CNS 0,9 *(CNS 2* POZ33 + CNS 1,8 * POZ34 + CNS 1 * POZ35)+ CNS 0,7 * (CNS 1,6   *POZ36+ CNS 1,4 * POZ37 + CNS 0,6 * POZ38))*POZ50

			 */
			poz51 = new PdBd(poz50.multiply(
								(cns1.multiply(
										cns2.multiply(poz21)
										.add(cns1_8.multiply(poz22))
										.add(cns1.multiply(poz23))
										.add(cns1_6.multiply(poz24))
										.add(cns1_4.multiply(poz25))
										.add(cns0_6.multiply(poz26)))
								)
								.add(cns0_9.multiply(cns2.multiply(poz33)
										.add(cns1_8.multiply(poz34))
										.add(cns1.multiply(poz35))
											))
								.add(cns0_7.multiply(
										cns1_6.multiply(poz36)
										.add(cns1_4.multiply(poz37))
										.add(cns0_6.multiply(poz38)))
									))
								);
		}
		// The returned string is the value of whichever branch matched. The positions it depends
		// on differ by period, as traced above.
		return poz51.jakoString();
	}
	

	/**
	 * The limit is the plain product of the two inputs. For example, 3000 with coefficient 1.5
	 * gives 4500.
	 */
	public static String obliczLimitKosztowPlacy(String kosztyPlacyWP,
			String wspolczynnik) {
		
		PdBd poz40 = new PdBd(kosztyPlacyWP);
		PdBd wsp = new PdBd(wspolczynnik);
		PdBd limit = new PdBd(poz40.multiply(wsp));
		return limit.jakoString();
	}
	
}
