/*
 * Computes amounts for the Informacja 8 form from position values that arrive and leave as decimal
 * strings and are turned into PdBd for arithmetic. poz39AsStr and poz51AsStr parse the okres
 * string as MM-yyyy and compare it with fixed month boundaries, so the weighting formula they
 * apply depends on the reported period. obliczKwoteRefundacji takes the smallest of three limits
 * and never returns less than zero. obliczLimitKosztowPlacy scales a wage cost by a factor. Every
 * method is static and keeps no state between calls.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Klasa pomocnicza z obliczeniami dla formularza Informacja 8.
 */
public class PomocnikAlgorytmow8 {
	
	final int DIVIDE_SCALE = 10;
	
	/**
	 * Weights applied to positions in the period formulas below; each is named after its value, so
	 * cns1_8 holds 1.8.
	 */
	static PdBd cns1_8 			= new PdBd("1.8");
	static PdBd cns1_7 			= new PdBd("1.7");
	static PdBd cns1_6 			= new PdBd("1.6");
	static PdBd cns2 			= new PdBd("2");
	static PdBd cns2_2 			= new PdBd("2.2");
	static PdBd cns2_1 			= new PdBd("2.1");
	static PdBd cns0_9 			= new PdBd("0.9");
	static PdBd cns1 			= new PdBd("1");
	static PdBd cns1_4 			= new PdBd("1.4");
	static PdBd cns0_7 			= new PdBd("0.7");
	static PdBd cns0_6 			= new PdBd("0.6");
	static PdBd cns0_8 			= new PdBd("0.8");
	static PdBd cns0_4 			= new PdBd("0.4");

	static PdBd cns1_55 		= new PdBd("1.55");
	static PdBd cns1_65 		= new PdBd("1.65");
	static PdBd cns0_85 		= new PdBd("0.85");
	static PdBd cns1_15 		= new PdBd("1.15");
	static PdBd cns1_25 		= new PdBd("1.25");
	static PdBd cns0_45 		= new PdBd("0.45");
	static PdBd cns0_5 			= new PdBd("0.5");
	
	/**
	 * Fixed multipliers used only in the branch for periods from 04-2014, where they take the
	 * place of poz50 times a weight used in earlier periods.
	 */
	static final PdBd stalaA 	= new PdBd("2400");
	static final PdBd stalaB 	= new PdBd("1725");
	static final PdBd stalaC 	= new PdBd("1050");
	static final PdBd stalaD 	= new PdBd("1800");
	static final PdBd stalaE 	= new PdBd("1125");
	static final PdBd stalaF 	= new PdBd("450");
	
	public static String obliczKwoteRefundacji(String kwUstalona, String kosztyPlacy, String pomniejszenia, String limitKosztowPlacy){
		
//		Kwota refundacji = min(poz51; poz42; poz52 - poz53), nie mniejsza niz zero
		
		PdBd poz51 		= new PdBd(kwUstalona);
		PdBd poz52 		= new PdBd(kosztyPlacy);
		PdBd poz53 		= new PdBd(pomniejszenia);
		PdBd poz42 		= new PdBd(limitKosztowPlacy);

		PdBd poz55 =null;
		// The three candidates are compared as double values: the set amount poz51, the limit
		// poz42, and wage costs poz52 minus deductions poz53. For example, 1000, 800 and 900 - 200
		// = 700 give 700.
		poz55 = new PdBd (Math.min(poz51.jakoDouble(), Math.min(poz42.jakoDouble() , 
				new PdBd (poz52.subtract( poz53) ).jakoDouble()  ) ));

		// Deductions larger than the wage costs, such as 100 - 300 = -200, would make the minimum
		// negative, so the result is replaced by zero.
		if (poz55.jakoDouble() < 0) //zabezpieczenie by kwota refundacji nie byla mniejsza niz zero
			poz55 = new PdBd(0.0);
		
		return poz55.jakoString();
	}
	
	/**
	 * Obliczenie wartosci pozycji Informacji 8 nr 39
	 */
	public static String poz39AsStr(String poz27Str,String poz26Str,String poz25Str,String poz24Str,String poz23Str,String poz22Str,
									 String poz21Str,String poz38Str, String poz32Str, String poz31Str,String poz29Str,String poz30Str,
									 String poz28Str,String okres){
		
//		Po 12-2011: 38 x [2 x (21 + 27) + 1,8 x (22 + 28) + 1 x (23 + 29) + 1,6 x (24 + 30) + 1,4 x (25 + 31) + 0,6 x (26 + 32)]
//		Wczesniej:  38 x { 1 x [2 x 21 + 1,8 x 22 + 1 x 23 + 1,6 x 24 + 1,4 x 25 + 0,6 x 26] + 0,9 x [2 x 27 + 1,8 x 28 + 1 x 29]
//		            + 0,7 x [1,6 x 30 + 1,4 x 31 + 0,6 x 32] }
		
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
		
		// The MM-yyyy pattern parses each string to the first day of its month, so okresSpr.after
		// of 12-2011 is true from 01-2012 onward and false for 12-2011 itself.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
		Date okresSpr = null;
		Date data = null;
		PdBd poz39;
		
		try {
			okresSpr = dateFormat.parse(okres);
			data = dateFormat.parse("12-2011");
		} catch (ParseException e) {}
		
		// okres po 12-2011
		if (okresSpr.after(data)) {
			// From 01-2012 each pair of positions, from 21 with 27 up to 26 with 32, is summed and
			// weighted once, and the total is multiplied by poz38. With poz38 = 1 and only poz27 =
			// 1, the result is 2 × 1 = 2.
			poz39 = new PdBd(poz38
					.multiply((cns2.multiply((poz21.add(poz27)))).add((cns1_8.multiply((poz22.add(poz28)))))
							.add(cns1.multiply((poz23.add(poz29))))
							.add(cns1_6.multiply((poz24.add(poz30))))
							.add(cns1_4.multiply((poz25.add(poz31))))
							.add(cns0_6.multiply((poz26.add(poz32))))));
		} else { // okres do 12-2011 wlacznie
			// Up to 12-2011, positions 27-29 carry an extra 0.9 factor and 30-32 an extra 0.7. The
			// same input, poz38 = 1 and poz27 = 1, therefore gives 0.9 × 2 = 1.8 instead of 2.
			poz39 = new PdBd(poz38
					.multiply(cns1.multiply(
							cns2.multiply(poz21).add(cns1_8.multiply(poz22)).add(cns1.multiply(poz23))
															.add(cns1_6.multiply(poz24))
															.add(cns1_4.multiply(poz25)).add(cns0_6.multiply(poz26)))
							.add(cns0_9.multiply(cns2.multiply(poz27).add(cns1_8.multiply(poz28)).add(cns1.multiply(poz29))))
							.add(cns0_7.multiply(cns1_6.multiply(poz30).add(cns1_4.multiply(poz31))
										.add(cns0_6.multiply(poz32))))));
		}
		
		return poz39.jakoString();
	}
	
	/**
	 * Obliczenie kwoty kosztow placy (pozycja 51) Informacji 8 ze wspolczynnikami zaleznymi od okresu.
	 * @param okres okres w formacie MM-yyyy
	 * @return kwota
	 */
	public static String poz51AsStr(String poz21Str,String poz22Str,String poz23Str,String poz24Str,String poz25Str,String poz26Str,
									String poz27Str,String poz28Str, String poz29Str, String poz30Str,String poz31Str,String poz32Str,
									String poz33Str,String poz34Str,String poz35Str,String poz36Str,String poz37Str,String poz38Str,
									String poz39Str,String poz40Str, String poz41Str, String poz42Str,String poz43Str,String poz44Str,String okres){

		// Positions 21-26 and 33-38 are the weighted values. From 03-2011 on, positions 28, 29,
		// 31, 32 and 40, 41, 43, 44 are subtracted from 22, 23, 25, 26 and 34, 35, 37, 38 before
		// weighting, while poz24 and poz36 always enter unreduced.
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
		PdBd poz33= new PdBd(poz33Str);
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
		
		// poz50 is the base amount multiplied into every formula before 04-2014, and the tier
		// checks below replace this initial value.
		PdBd poz50 = new PdBd("0.00");
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
		Date okresSpr = null;
		Date data = null;
		Date dataKwiecien2014	= null;
		Date dataStyczen2013	= null;
		Date dataGrudzien2012	= null;
		Date dataCzerwiec2012	= null;
		Date dataGrudzien2011	= null;
		Date dataLuty2012		= null;
		Date dataWynMin_082012	= null;
		Date dataWynMin_122012	= null;
		Date dataWynMin_042014	= null;

//		Wspolczynniki i kwoty zaleza od okresu realizacji programu.
		
		PdBd poz51 = null;
		try {
			// Each boundary is the first day of its month. The after() checks below select periods
			// strictly later than that month, and the before() checks select periods earlier than
			// it.
			okresSpr 			= dateFormat.parse(okres);
			data 				= dateFormat.parse("12-2011");
			dataKwiecien2014 	= dateFormat.parse("03-2014");
			data 				= dateFormat.parse("12-2011");
			dataGrudzien2012 	= dateFormat.parse("12-2012");
			dataCzerwiec2012 	= dateFormat.parse("06-2012");
			dataGrudzien2011 	= dateFormat.parse("12-2011");
			dataLuty2012 		= dateFormat.parse("02-2011");
			dataWynMin_082012 	= dateFormat.parse("08-2012");
			dataWynMin_122012 	= dateFormat.parse("01-2013");
			dataWynMin_042014 	= dateFormat.parse("04-2014");	
		} catch (ParseException e) {}
		
		// From 04-2014 poz50 becomes 0 without affecting the result, because that period's formula
		// takes its amounts from stalaA to stalaF.
		if(okresSpr.before(dataWynMin_082012)) 			//do 07-2012
			poz50 = new PdBd("1276");
		else if(okresSpr.before(dataWynMin_122012))		//08-2012 - 12-2012
			poz50 = new PdBd("1386");
		else if(okresSpr.before(dataWynMin_042014))		//01-2013 - 03-2014
			poz50 = new PdBd("1500");
		else											//od 04-2014
			poz50 = new PdBd("0");
		
			
		//od 04-2014
		if (okresSpr.after(dataKwiecien2014))	
		{		
		
			// From 04-2014 the two groups are added without the 0.9 and 0.7 factors. poz21 = 1
			// alone gives 2400, and poz22 = 1 with poz28 = 1 gives 1725 × 0 = 0.
			poz51 =  new PdBd(stalaA.multiply(poz21.add(poz33)).add((stalaB.multiply(poz22.subtract(poz28).add((poz34.subtract(poz40)))))).add(stalaC.multiply(poz23.subtract(poz29).add((poz35.subtract(poz41)))))
											.add(stalaD.multiply(poz24.add(poz36))).add(stalaE.multiply(poz25.subtract(poz31).add((poz37.subtract(poz43)))))
											.add(stalaF.multiply(poz26.subtract(poz32).add((poz38.subtract(poz44))))));
			
		}
		
		//01-2013 - 03-2014
		else if (okresSpr.after(dataGrudzien2012))		
		{
			
			// For 01-2013 to 03-2014 the sum is multiplied by poz50 = 1500, so poz21 = 1 alone
			// gives 1500 × 2.2 = 3300. Positions 33-35 carry an extra 0.9 and 36-38 an extra 0.7.
			poz51 = new PdBd(poz50.multiply((cns2_2.multiply(poz21)).add(cns1_4.multiply((poz22.subtract(poz28)))).add((cns0_8.multiply((poz23.subtract(poz29))))).add(cns1_8.multiply((poz24)))
					.add(cns1.multiply((poz25.subtract(poz31)))).add((cns0_4.multiply(((poz26).subtract(poz32)))))
					.add(cns0_9.multiply((((cns2_2.multiply(poz33))).add(cns1_4.multiply((poz34.subtract(poz40))))).add((cns0_8.multiply((poz35.subtract(poz41)))))))
					.add(cns0_7.multiply((((cns1_8.multiply(poz36)).add(cns1.multiply((poz37.subtract(poz43))))).add((cns0_4.multiply((poz38.subtract(poz44))))))))));
		}
		//lipiec-grudzien 12 r
		else if (okresSpr.after(dataCzerwiec2012))		
		{
			// Covers 07-2012 to 12-2012 with weights 2.2, 1.55, 0.85, 1.8, 1.15 and 0.45. poz50 is
			// 1386 except for 07-2012, which still gets 1276 because the amount tier switches only
			// at 08-2012.
			poz51 = new PdBd(poz50.multiply((cns1.multiply(
					   (cns2_2.multiply(poz21)).add((cns1_55.multiply((poz22.subtract(poz28)))))
							.add(cns0_85.multiply(poz23.subtract(poz29)))
							.add(cns1_8.multiply(poz24))
							.add(cns1_15.multiply(poz25.subtract(poz31)))
							.add(cns0_45.multiply((poz26.subtract(poz32))))))
							       
					.add(cns0_9.multiply((cns2_2.multiply(poz33).add(cns1_55.multiply(poz34
							.subtract(poz40))).add(cns0_85
									.multiply((poz35.subtract(poz41)))))))

					.add(cns0_7.multiply(cns1_8.multiply(poz36).add(cns1_15.multiply(
							poz37.subtract(poz43)))
							.add(cns0_45.multiply((poz38.subtract(poz44))))))));
		}
		//01-2012 - 06-2012 r
		else if (okresSpr.after(dataGrudzien2011))
		{
			
			// Covers 01-2012 to 06-2012 with weights 2.1, 1.65, 0.9, 1.7, 1.25 and 0.5, with poz50
			// = 1276.
			poz51 = new PdBd(poz50.multiply(cns1.multiply(cns2_1.multiply(poz21)
					.add(cns1_65.multiply(poz22.subtract(poz28))).add(cns0_9.multiply(poz23.subtract(poz29)))
					.add(cns1_7.multiply(poz24)).add(cns1_25.multiply(poz25.subtract(poz31)))
					.add(cns0_5.multiply(poz26.subtract(poz32))))
					.add(cns0_9.multiply(cns2_1.multiply(poz33).add(cns1_65.multiply(poz34.subtract(poz40)))
								.add(cns0_9.multiply(poz35.subtract(poz41)))))
					.add(cns0_7.multiply(cns1_7.multiply(poz36).add(cns1_25.multiply(poz37.subtract(poz43)))
								.add(cns0_5.multiply(poz38.subtract(poz44)))))));
		}
		//03-2011 - 12-2011 r
		else  if (okresSpr.after(dataLuty2012))	{
			
			// Covers 03-2011 to 12-2011 with the 2, 1.8, 1, 1.6, 1.4, 0.6 weights also used by
			// poz39AsStr, with deductions applied. poz21 = 1 alone gives 1276 × 2 = 2552.
			poz51 = new PdBd(poz50.multiply((cns1.multiply((cns2.multiply(poz21)).add((cns1_8.multiply(poz22.subtract(poz28))))
					.add(cns1.multiply((poz23.subtract(poz29)))).add((cns1_6.multiply(poz24)))
					.add(cns1_4.multiply((poz25.subtract(poz31)))).add((cns0_6.multiply((poz26.subtract(poz32))))))
					.add(cns0_9.multiply(cns2.multiply(poz33)
							.add((cns1_8.multiply((poz34.subtract(poz40))))).add(cns1.multiply(poz35.subtract(poz41)))))
					.add(cns0_7.multiply((cns1_6.multiply(poz36).add((cns1_4.multiply(poz37.subtract(poz43)))))
							.add((cns0_6.multiply((poz38.subtract(poz44))))))))));
		}
		//do 02-2011 r.
		else 
		{
			// In this last branch nothing is subtracted, so positions 28-32 and 40-44 have no
			// effect on the result.
			poz51 = new PdBd(poz50.multiply((cns1.multiply((cns2.multiply(poz21)).add((cns1_8.multiply(poz22)))
					.add(cns1.multiply(poz23)).add((cns1_6.multiply((poz24)))).add((cns1_4.multiply((poz25))))
					.add((cns0_6.multiply((poz26)))))
					.add(cns0_9.multiply((((cns2.multiply((poz33)))).add((cns1_8.multiply(poz34))).add(cns1.multiply((poz35)))))))
					.add(cns0_7.multiply(cns1_6.multiply((poz36)).add((cns1_4.multiply((poz37)))).add(cns0_6.multiply((poz38)))))));
			
		}
				
		return poz51.jakoString();
	}
	
	/**
	 * Obliczenie limitu kosztow placy jako iloczynu kosztow placy i wspolczynnika.
	 * 
	 * @param kosztyPlacyWP kwota kosztow placy
	 * @param wspolczynnik wspolczynnik mnozacy
	 * @return limit kosztow placy
	 */
	public static String obliczLimitKosztowPlacy(String kosztyPlacyWP, String wspolczynnik){
		
		PdBd poz40 = new PdBd(kosztyPlacyWP);
		PdBd wsp = new PdBd(wspolczynnik);
		
		// The limit is the plain product; for example, kosztyPlacyWP 1000 and wspolczynnik 0.5
		// give 500.
		PdBd limit = new PdBd(poz40.multiply(wsp));
		
		return limit.jakoString();
		
	}
	
}
