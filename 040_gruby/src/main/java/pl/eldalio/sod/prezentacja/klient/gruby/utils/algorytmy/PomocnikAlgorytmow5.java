/*
 * Performs static decimal calculations on string inputs through PdBd. One method computes a refund
 * amount capped by several limits. Another computes position 39 as a base amount times a weighted
 * sum of counts, with weights that depend on the reporting month. A third computes a wage-cost
 * limit as a product. Each method parses its arguments into PdBd and returns the result through
 * jakoString, and the constant coefficients are the only values shared between calls.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PomocnikAlgorytmow5
{
	final int DIVIDE_SCALE                = 10;

	/**
	 * Weights used by poz39AsStr, each built once from a decimal string.
	 */
	static PdBd coefficient1_8    = new PdBd("1.8");
	static PdBd coefficient1_6    = new PdBd("1.6");
	static PdBd coefficient2     = new PdBd("2");
	static PdBd coefficient0_9    = new PdBd("0.9");
	static PdBd coefficient1 	   = new PdBd("1");
	static PdBd coefficient1_4    = new PdBd("1.4");
	static PdBd coefficient0_7    = new PdBd("0.7");
	static PdBd coefficient0_6    = new PdBd("0.6");

	
	/**
	 * Returns the smallest of kwUstalona, limitKosztowPlacy and kosztyPlacy minus pomniejszenia,
	 * floored at zero. For example, 1000, 1200, 300 and 950 give min(1000, 950, 900) = 900, while
	 * costs of 100 with reductions of 300 give -200, which becomes 0.
	 */
	public static String obliczKwoteRefundacji(String kwUstalona, String kosztyPlacy, String pomniejszenia, String limitKosztowPlacy) {
    	
        PdBd poz39 = new PdBd(kwUstalona);
        PdBd poz40 = new PdBd(kosztyPlacy);
        PdBd poz41 = new PdBd(pomniejszenia);
        PdBd poz42 = new PdBd(limitKosztowPlacy);
        
        PdBd poz43 = null;

		// The comparison is done on double values taken from PdBd, and the minimum is wrapped back
		// into a PdBd.
		poz43 = new PdBd (Math.min(poz39.jakoDouble(),Math.min(poz42.jakoDouble(), new PdBd(poz40.subtract(poz41)).jakoDouble())));
	    
	    if (poz43.jakoDouble() < 0.0 ){
	    	poz43 = new PdBd(0.0);
	    }
	    
	    return poz43.jakoString();
    }


	/**
	 * Parameters arrive in the signature order, not in position order, with okres last in MM-yyyy
	 * form. The result is poz38 multiplied by a weighted sum of positions 21–32.
	 */
	public static String poz39AsStr(String poz27Str, String poz26Str, String poz25Str, String poz24Str, String poz23Str, String poz22Str, String poz21Str, String poz38Str, String poz32Str, String poz31Str, String poz29Str, String poz30Str, String poz28Str, String okres) {
	    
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
	    
	    // Both dates parse to the first day of their month. Because after is strict, okres 12-2011
	    // takes the else branch and 01-2012 takes the first branch.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
        
        Date okresSpr = null;
        Date data = null;
        try {
        	okresSpr = dateFormat.parse(okres);
			data =  dateFormat.parse("12-2011");
		} catch (ParseException e) {}
		
		PdBd poz39;
         
        // okresy po 12-2011 liczone bez wspolczynnikow 0.9 i 0.7
        if(okresSpr.after(data)){
            // Each weight applies to a pair of positions. Example: poz38 = 100, poz21 = 1, poz27 =
            // 1, all others 0 gives 100 × 2 × (1 + 1) = 400.
            poz39 = new PdBd(poz38.multiply(coefficient2.multiply(poz21.add(poz27)).add(coefficient1_8.multiply(poz22.add(poz28))).add(coefficient1.multiply(poz23.add(poz29))).add(coefficient1_6.multiply(poz24.add(poz30))).add(coefficient1_4.multiply(poz25.add(poz31))).add(coefficient0_6.multiply(poz26.add(poz32)))));
        }else {
	        // Positions 27–29 are scaled by 0.9 and positions 30–32 by 0.7 on top of their
	        // weights. With the same example, the result is 100 × (2 × 1 + 0.9 × 2 × 1) = 380.
	        poz39 = new PdBd(poz38.multiply(
					coefficient1.multiply(coefficient2.multiply(poz21).add(coefficient1_8.multiply(poz22)).add(coefficient1.multiply(poz23)).add(coefficient1_6.multiply(poz24)).add(coefficient1_4.multiply(poz25)).add(coefficient0_6.multiply(poz26)))
					.add(coefficient0_9.multiply(coefficient2.multiply(poz27).add(coefficient1_8.multiply(poz28)).add(coefficient1.multiply(poz29))))
					.add(coefficient0_7.multiply(coefficient1_6.multiply(poz30).add(coefficient1_4.multiply(poz31)).add(coefficient0_6.multiply(poz32)))))
          );
        }
	    
	    return poz39.jakoString();
	    
    }
	
	/**
	 * The limit is kosztyPlacyWP times wspolczynnik with no rounding step here; for example, 2000
	 * and 1.5 give 3000.
	 */
	public static String obliczLimitKosztowPlacy(String kosztyPlacyWP, String wspolczynnik){
		
		PdBd poz40 = new PdBd(kosztyPlacyWP);
        PdBd wsp = new PdBd(wspolczynnik);
        
		PdBd limit = new PdBd(poz40.multiply(wsp));
		
	    return limit.jakoString();
	}
}
