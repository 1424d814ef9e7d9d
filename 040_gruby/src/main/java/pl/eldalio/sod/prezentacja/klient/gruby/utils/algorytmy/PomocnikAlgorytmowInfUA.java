/*
 * Adds up sixteen amounts, the emerytalne and wypadkowe pair from each of UA1 to UA8, into one
 * refund total. Each string goes through stringToBigDecimalSafe, and the sum is formatted with
 * zaokraglij and dajString.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.math.BigDecimal;

public class PomocnikAlgorytmowInfUA extends AbsPomocnikAlgorytmow {
	
	public String obliczKwoteRefundacji(String informacjaUA1PracEmerytalne, String informacjaUA1PracWypadkowe,
			String informacjaUA2PracEmerytalne, String informacjaUA2PracWypadkowe, String informacjaUA3PracEmerytalne, String informacjaUA3PracWypadkowe,
			String informacjaUA4PracEmerytalne, String informacjaUA4PracWypadkowe, String informacjaUA5PracEmerytalne, String informacjaUA5PracWypadkowe,
			String informacjaUA6PracEmerytalne, String informacjaUA6PracWypadkowe, String informacjaUA7PracEmerytalne, String informacjaUA7PracWypadkowe,
			String informacjaUA8PracEmerytalne, String informacjaUA8PracWypadkowe){
		
		String[] args = new String[]{
				informacjaUA1PracEmerytalne , informacjaUA1PracWypadkowe,
				informacjaUA2PracEmerytalne , informacjaUA2PracWypadkowe, informacjaUA3PracEmerytalne , informacjaUA3PracWypadkowe,
				informacjaUA4PracEmerytalne , informacjaUA4PracWypadkowe, informacjaUA5PracEmerytalne , informacjaUA5PracWypadkowe,
				informacjaUA6PracEmerytalne , informacjaUA6PracWypadkowe, informacjaUA7PracEmerytalne , informacjaUA7PracWypadkowe,
				informacjaUA8PracEmerytalne , informacjaUA8PracWypadkowe};
			
		BigDecimal result = MN0; 
		
		for(int i=0; i<args.length; i++){
			// The sum starts from MN0, and argument order does not matter. For example, 100.00 and
			// 20.50 from UA1 with every other amount 0 total 120.50 before zaokraglij.
			result = result.add (stringToBigDecimalSafe(args[i]));
		}
		
		return dajString(zaokraglij(result));
	}
	
}
