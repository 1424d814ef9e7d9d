package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.math.BigDecimal;

public class PdBd extends BigDecimal {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The value is exact binary, so new PdBd(0.1) does not equal new PdBd("0.1").
	 */
	public PdBd(double val) {
		super(val);
	}
	
	public PdBd(String str){
		// The comma is replaced before filtrZero runs, so ",5" becomes "0.5" and "5," becomes
		// "5.0". A null str throws NullPointerException in replace.
		super(filtrZero(str.replace(',','.'))); 
	}
	
	/**
	 * parsuje string na double. jeśli nie da się sparsować 
	 * to zwróci zero 
	 */
	public static double parseDouble(String val){
		try{
			return Double.parseDouble(val);
		}catch(NumberFormatException ex){
			return 0.0;
		}
	}
	
	/**
	 * uzupełnia brakujące zero przed lub po kropce; dla pustej wartości zwraca "0"
	 */
	public static String filtrZero(String val){
		// Null, empty and "." all map to "0". Other invalid text is passed through and fails in
		// the BigDecimal constructor.
		if(val == null || "".equals(val) || ".".equals(val)){
			return "0";
		}
		
		if(val.startsWith(".")){
			val = "0"+val;
		}
		if(val.endsWith(".")){
			val = val+"0";
		}
		return val;
	}
	
	public PdBd add(PdBd val){
		// This re-wraps the sum so that chained add calls keep returning PdBd.
		return new PdBd(super.add(val));
	}
	
	public PdBd(BigDecimal val) {
		super(val.toString());
	}
	
	/**
	 * zwraca wartość liczby w formie double, z dokładnością do 2 miejsc po przecinku
	 */
	public double jakoDouble(){
		return setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * zwraca wartość liczby w formie double, z dokładnością do 3 miejsc po przecinku
	 */
	public double jakoDouble3(){
		return setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * wartość liczby w formie string, sformatowany dwoma miejscami po przecinku,
	 * z przecinkiem jako separatorem dziesiętnym
	 */
	public String jakoString(){
		// This is the same formatting as GenInfup.dajString, applied to the value already rounded
		// to 2 places. For example, 7.1 becomes "7,10".
		String str = setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString().replace('.', ',');
		int p = str.indexOf(',');
		if(p==-1){
			str+=",00";
		}else if(p==str.length()-2){
			str+="0";
		}        	        	   
		return str;        	
	}
}
