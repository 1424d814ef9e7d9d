/*
 * Gathers form positions as PdBd fields and computes derived positions from them. Callers first
 * store every input with the ustawPozNN overloads, which take a BigDecimal, double or String and
 * wrap it in a new PdBd. Next, poz56Obl combines the inputs into poz56 and keeps it in its field.
 * Only then can poz47p56Obl, poz57bObl and poz56p47m48Obl run, because they read that stored poz56
 * (or one set directly with ustawPoz56). The remaining methods round, format and clamp plain
 * numbers for display and need no prior state.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.math.BigDecimal;

/**
 * An instance keeps every value set or computed until it is overwritten, so reusing one instance
 * for another form carries the old positions over unless each is set again.
 */
public class GenInfup {
	
	/**
	 * generuje pozycję 56.<br>
	 * @return pozycja 56. formularza
	 */
	public PdBd poz56Obl(){
		// Every input is checked before any arithmetic, so a missing field fails with a
		// NullPointerException naming that field instead of failing partway through the expression
		// below.
		if(poz25==null){
			throw new NullPointerException("Pole poz25 nie zostalo zainicjowane.");
		}
		if(poz55==null){
			throw new NullPointerException("Pole poz55 nie zostalo zainicjowane.");
		}
		if(poz24==null){
			throw new NullPointerException("Pole poz24 nie zostalo zainicjowane.");
		}
		if(poz54==null){
			throw new NullPointerException("Pole poz54 nie zostalo zainicjowane.");
		}
		if(poz53==null){
			throw new NullPointerException("Pole poz53 nie zostalo zainicjowane.");
		}
		if(poz52==null){
			throw new NullPointerException("Pole poz52 nie zostalo zainicjowane.");
		}
		if(poz51==null){
			throw new NullPointerException("Pole poz51 nie zostalo zainicjowane.");
		}
		if(poz39==null){
			throw new NullPointerException("Pole poz39 nie zostalo zainicjowane.");
		}
		if(poz38==null){
			throw new NullPointerException("Pole poz38 nie zostalo zainicjowane.");
		}
		if(poz37==null){
			throw new NullPointerException("Pole poz37 nie zostalo zainicjowane.");
		}
		if(poz36==null){
			throw new NullPointerException("Pole poz36 nie zostalo zainicjowane.");
		}
		if(poz35==null){
			throw new NullPointerException("Pole poz35 nie zostalo zainicjowane.");
		}
		if(poz34==null){
			throw new NullPointerException("Pole poz34 nie zostalo zainicjowane.");
		}
		if(poz33==null){
			throw new NullPointerException("Pole poz33 nie zostalo zainicjowane.");
		}
		if(poz32==null){
			throw new NullPointerException("Pole poz32 nie zostalo zainicjowane.");
		}
		if(poz31==null){
			throw new NullPointerException("Pole poz31 nie zostalo zainicjowane.");
		}
		if(poz44==null){
			throw new NullPointerException("Pole poz44 nie zostalo zainicjowane.");
		}
		if(poz43==null){
			throw new NullPointerException("Pole poz43 nie zostalo zainicjowane.");
		}
		if(poz42==null){
			throw new NullPointerException("Pole poz42 nie zostalo zainicjowane.");
		}
		if(poz41==null){
			throw new NullPointerException("Pole poz41 nie zostalo zainicjowane.");
		}
		if(poz29==null){
			throw new NullPointerException("Pole poz29 nie zostalo zainicjowane.");
		}
		if(poz28==null){
			throw new NullPointerException("Pole poz28 nie zostalo zainicjowane.");
		}
		if(poz27==null){
			throw new NullPointerException("Pole poz27 nie zostalo zainicjowane.");
		}
		if(poz26==null){
			throw new NullPointerException("Pole poz26 nie zostalo zainicjowane.");
		}
		
		// Computes ((poz51+poz54)·S1 + poz53·S2 + (poz52+poz55)·S3) / poz44, where S1 = poz24..29,
		// 31, 32, 34..39, 41, 42; S2 = poz24..27, 33..37, 43; S3 = poz24..27, 34..37. The division
		// keeps DIVIDE_SCALE (10) digits with half-up rounding; e.g. poz51=1, poz54=0, S1=100,
		// poz53=0, poz52+poz55=0, poz44=3 gives 100/3 = 33.3333333333. A zero poz44 makes
		// BigDecimal.divide throw ArithmeticException. The PdBd.add(PdBd) overload keeps the sums
		// as PdBd, while multiply returns a plain BigDecimal, so the whole result is wrapped in a
		// new PdBd.
		poz56 = new PdBd(
				(poz51.add(poz54)).multiply(
						poz24.add(poz25).add(poz26).add(poz27).add(poz28).add(poz29).add(poz31).add(poz32).add(poz34).add(poz35).add(poz36).add(poz37).add(poz38).add(poz39).add(poz41).add(poz42)).add(
			     poz53.multiply(
			    		 poz24.add(poz25).add(poz26).add(poz27).add(poz33).add(poz34).add(poz35).add(poz36).add(poz37).add(poz43))).add(
			     (poz52.add(poz55)).multiply(						     
						     poz24.add(poz25).add(poz26).add(poz27).add(poz34).add(poz35).add(poz36).add(poz37))
	               ).divide(poz44, DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP));

		// Keeping the result in the poz56 field is what lets the later methods that depend on
		// poz56 run.
		return poz56;
	}
	
	/**
	 * generuje pozycję 47+56.<br>
	 * @return pozycja 47+56. formularza
	 */
	public PdBd poz47p56Obl(){
		// poz56 is not computed here, so poz56Obl or ustawPoz56 must have been called first, or
		// this throws.
		if(poz56==null){
			throw new NullPointerException("Pole poz56 nie zostalo zainicjowane.");
		}
		if(poz47==null){
			throw new NullPointerException("Pole poz47 nie zostalo zainicjowane.");
		}
		// Example: poz47 = 10 and poz56 = 33.3333333333 give 43.3333333333, with no rounding
		// applied.
		poz47p56 = new PdBd(poz47.add(poz56));
		
		return poz47p56;
	}
	
	/**
	 * generuje pozycję 57a.<br>
	 * @return pozycja 57a formularza
	 */
	public PdBd poz57aObl(){
		// Computes the same difference as poz46m48Obl but stores it in its own field; both can be
		// negative, e.g. poz46 = 30 and poz48 = 100 give -70, which filtrNeg can clamp for
		// display.
		if(poz48==null){
			throw new NullPointerException("Pole poz48 nie zostalo zainicjowane.");
		}
		if(poz46==null){
			throw new NullPointerException("Pole poz46 nie zostalo zainicjowane.");
		}
		// Example: poz46 = 100 and poz48 = 30 give 70.
		poz57a = new PdBd(poz46.subtract(poz48));
		
		return poz57a;		
	}
	
	/**
	 * generuje pozycję 46-48.<br>
	 * @return pozycja 46-48 formularza
	 */
	public PdBd poz46m48Obl(){		
		// The checks come before the subtraction, so an unset poz46 or poz48 is reported by name.
		if(poz48==null){
			throw new NullPointerException("Pole poz48 nie zostalo zainicjowane.");
		}
		if(poz46==null){
			throw new NullPointerException("Pole poz46 nie zostalo zainicjowane.");
		}
		poz46m48 = new PdBd(poz46.subtract(poz48));
		
		return poz46m48;				
	}
	
	/**
	 * generuje pozycję 57b.<br>
	 * @return pozycja 57b formularza
	 */
	public PdBd poz57bObl(){		
		// Besides poz47 and poz48, this needs poz56 from poz56Obl or ustawPoz56.
		if(poz56==null){
			throw new NullPointerException("Pole poz56 nie zostalo zainicjowane.");
		}
		if(poz48==null){
			throw new NullPointerException("Pole poz48 nie zostalo zainicjowane.");
		}		
		if(poz47==null){
			throw new NullPointerException("Pole poz47 nie zostalo zainicjowane.");
		}
		// Example: poz56 = 33.33, poz47 = 10 and poz48 = 5 give 38.33; the value is identical to
		// poz56p47m48Obl but kept in the poz57b field.
		poz57b = new PdBd(poz56.add(poz47).subtract(poz48));
		
		return poz57b;
	}
	
	/**
	 * generuje pozycję 56+47-48.<br>
	 * @return pozycja 56+47-48 formularza
	 */
	public PdBd poz56p47m48Obl(){		
		// Same inputs and formula as poz57bObl; its result is kept separately in poz56p47m48.
		if(poz56==null){
			throw new NullPointerException("Pole poz56 nie zostalo zainicjowane.");
		}
		if(poz48==null){
			throw new NullPointerException("Pole poz48 nie zostalo zainicjowane.");
		}
		if(poz47==null){
			throw new NullPointerException("Pole poz47 nie zostalo zainicjowane.");
		}
		// Example: poz56 = 20, poz47 = 5 and poz48 = 30 give -5.
		poz56p47m48 = new PdBd(poz56.add(poz47).subtract(poz48));
		
		return poz56p47m48;
	}
	
	/**
	 * zaokrągla bigDecimal do dwóch miejsc po przecinku zgodnie z matematycznymi<br>
	 * zasadami zaokrągleń<br>
	 */
	public double zaokraglij(BigDecimal wartosc){
		// Half-up at two decimals: 2.345 becomes 2.35 and 2.344 becomes 2.34, then converts to
		// double.
		return (wartosc.setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
	}
	
	/**
	 * konwertuje wartosc double na string. jeśli po przecinku jest tylko 1 cyfra,<br>
	 * zwracany string będzie sformatowany dwoma miejscami po przecinku<br>
	 */
	public String dajString(double wartosc){
		// The dot from String.valueOf is swapped for a comma first, so the later checks look for a
		// comma.
		String str = String.valueOf(wartosc).replace('.', ',');
		// p is the position of the decimal comma. When the comma is second to last there is one
		// fraction digit, so a zero is appended: 5.0 gives "5,0" (p = 1, length 3), which becomes
		// "5,00", while 5.25 stays "5,25".
		int p = str.indexOf(',');
		if(p==-1){
			str+=",00";
		}else if(p==str.length()-2){
			str+="0";
		}
		
		return str;
	}
	
	/**
	 * jeżeli wartość < od zera zwraca 0. W przeciwnym razie wartość niezmienioną<br>
	 */
	public double filtrNeg(double wartosc){
		// Only strictly negative values are replaced; zero and positive values pass through
		// unchanged, e.g. -3.5 becomes 0 and 2.0 stays 2.0.
		if(wartosc < 0){
			wartosc = 0;
		}
		return wartosc;
	}
	
	/**
	 * stała określająca liczbę miejsc po przecinku<br>
	 * wyniku dzielenia.<br>
	 */
	final int DIVIDE_SCALE = 10;
	
	/*
	 * pola przechowujące informacje o 
	 * pozycjach formularza
	 */
    private PdBd poz56 = null;
	/**
	 * Input positions; each stays null until its setter is called, and poz56Obl rejects any of
	 * them that is still null.
	 */
	private PdBd poz25 = null;
	private PdBd poz24 = null;
	private PdBd poz55 = null;	
	private PdBd poz54 = null;
	private PdBd poz53 = null;
	private PdBd poz52 = null;
	private PdBd poz51 = null;
	private PdBd poz39 = null;
	private PdBd poz38 = null;
	private PdBd poz37 = null;
	private PdBd poz36 = null;
	private PdBd poz35 = null;
	private PdBd poz34 = null;
	private PdBd poz33 = null;
	private PdBd poz32 = null;
	private PdBd poz31 = null;
	private PdBd poz48 = null;
	private PdBd poz47 = null;
	private PdBd poz46 = null;
	private PdBd poz44 = null;
	private PdBd poz43 = null;
	private PdBd poz42 = null;
	private PdBd poz41 = null;
	private PdBd poz29 = null;
	private PdBd poz28 = null;
	private PdBd poz27 = null;
	private PdBd poz26 = null;
	//pola pomocnicze na wyniki obliczeń
	private PdBd poz57b = null;	
	/**
	 * Results of the Obl methods; the setters below can also fill them directly, and the next
	 * matching Obl call overwrites them.
	 */
	private PdBd poz46m48 = null;
	private PdBd poz57a = null;
	private PdBd poz47p56 = null;
	private PdBd poz56p47m48 = null;
	
	
	/**
	 * The BigDecimal overload copies the value through its string form. The String overload turns
	 * ',' into '.' and maps null, "" or "." to 0 via PdBd.filtrZero, so "1,5" becomes 1.5. The
	 * double overload keeps the exact binary value, e.g. 0.1 becomes
	 * 0.1000000000000000055511151231257827021181583404541015625. Each overload returns the stored
	 * PdBd.
	 */
	public PdBd ustawPoz25(BigDecimal v) {
		poz25 = new PdBd(v);
		return poz25;
	}
	
	public PdBd ustawPoz25(double v) {
		poz25 = new PdBd(v);
		return poz25;
	}
	
	public PdBd ustawPoz25(String v) {
		poz25 = new PdBd(v);
		return poz25;
	}

	/**
	 * Returns null while the position has not been set.
	 */
	public PdBd dajPoz25() {
		return poz25;
	}

	/**
	 * poz24 through poz27 appear in all three sums of poz56Obl, so they affect the result through
	 * every multiplier.
	 */
	public PdBd ustawPoz24(BigDecimal v) {
		poz24 = new PdBd(v);
		return poz24;
	}
	
	public PdBd ustawPoz24(double v) {
		poz24 = new PdBd(v);
		return poz24;
	}
	
	public PdBd ustawPoz24(String v) {
		poz24 = new PdBd(v);
		return poz24;
	}

	public PdBd dajPoz24() {
		return poz24;
	}

	/**
	 * poz55 is added to poz52 to form the multiplier of the third sum in poz56Obl.
	 */
	public PdBd ustawPoz55(BigDecimal v) {
		poz55 = new PdBd(v);
		return poz55;
	}
	
	public PdBd ustawPoz55(double v) {
		poz55 = new PdBd(v);
		return poz55;
	}
	
	public PdBd ustawPoz55(String v) {
		poz55 = new PdBd(v);
		return poz55;
	}

	public PdBd dajPoz55() {
		return poz55;
	}

	/**
	 * poz54 is added to poz51 to form the multiplier of the first sum in poz56Obl.
	 */
	public PdBd ustawPoz54(BigDecimal v) {
		poz54 = new PdBd(v);
		return poz54;
	}
	
	public PdBd ustawPoz54(double v) {
		poz54 = new PdBd(v);
		return poz54;
	}
	
	public PdBd ustawPoz54(String v) {
		poz54 = new PdBd(v);
		return poz54;
	}

	public PdBd dajPoz54() {
		return poz54;
	}

	/**
	 * poz53 alone multiplies the second sum in poz56Obl.
	 */
	public PdBd ustawPoz53(BigDecimal v) {
		poz53 = new PdBd(v);
		return poz53;
	}
	
	public PdBd ustawPoz53(double v) {
		poz53 = new PdBd(v);
		return poz53;
	}
	
	public PdBd ustawPoz53(String v) {
		poz53 = new PdBd(v);
		return poz53;
	}

	public PdBd dajPoz53() {
		return poz53;
	}

	public PdBd ustawPoz52(BigDecimal v) {
		poz52 = new PdBd(v);
		return poz52;
	}
	
	public PdBd ustawPoz52(double v) {
		poz52 = new PdBd(v);
		return poz52;
	}
	
	public PdBd ustawPoz52(String v) {
		poz52 = new PdBd(v);
		return poz52;
	}

	public PdBd dajPoz52() {
		return poz52;
	}

	public PdBd ustawPoz51(BigDecimal v) {
		poz51 = new PdBd(v);
		return poz51;
	}
	
	public PdBd ustawPoz51(double v) {
		poz51 = new PdBd(v);
		return poz51;
	}
	
	public PdBd ustawPoz51(String v) {
		poz51 = new PdBd(v);
		return poz51;
	}

	public PdBd dajPoz51() {
		return poz51;
	}

	public PdBd ustawPoz39(BigDecimal v) {
		poz39 = new PdBd(v);
		return poz39;
	}
	
	public PdBd ustawPoz39(double v) {
		poz39 = new PdBd(v);
		return poz39;
	}
	
	public PdBd ustawPoz39(String v) {
		poz39 = new PdBd(v);
		return poz39;
	}

	public PdBd dajPoz39() {
		return poz39;
	}

	public PdBd ustawPoz38(BigDecimal v) {
		poz38 = new PdBd(v);
		return poz38;
	}
	
	public PdBd ustawPoz38(double v) {
		poz38 = new PdBd(v);
		return poz38;
	}
	
	public PdBd ustawPoz38(String v) {
		poz38 = new PdBd(v);
		return poz38;
	}

	public PdBd dajPoz38() {
		return poz38;
	}

	public PdBd ustawPoz37(BigDecimal v) {
		poz37 = new PdBd(v);
		return poz37;
	}
	
	public PdBd ustawPoz37(double v) {
		poz37 = new PdBd(v);
		return poz37;
	}
	
	public PdBd ustawPoz37(String v) {
		poz37 = new PdBd(v);
		return poz37;
	}

	public PdBd dajPoz37() {
		return poz37;
	}

	public PdBd ustawPoz36(BigDecimal v) {
		poz36 = new PdBd(v);
		return poz36;
	}
	
	public PdBd ustawPoz36(double v) {
		poz36 = new PdBd(v);
		return poz36;
	}
	
	public PdBd ustawPoz36(String v) {
		poz36 = new PdBd(v);
		return poz36;
	}

	public PdBd dajPoz36() {
		return poz36;
	}

	public PdBd ustawPoz35(BigDecimal v) {
		poz35 = new PdBd(v);
		return poz35;
	}
	
	public PdBd ustawPoz35(double v) {
		poz35 = new PdBd(v);
		return poz35;
	}
	
	public PdBd ustawPoz35(String v) {
		poz35 = new PdBd(v);
		return poz35;
	}

	public PdBd dajPoz35() {
		return poz35;
	}

	public PdBd ustawPoz34(BigDecimal v) {
		poz34 = new PdBd(v);
		return poz34;
	}
	
	public PdBd ustawPoz34(double v) {
		poz34 = new PdBd(v);
		return poz34;
	}
	
	public PdBd ustawPoz34(String v) {
		poz34 = new PdBd(v);
		return poz34;
	}

	public PdBd dajPoz34() {
		return poz34;
	}

	/**
	 * poz33 appears only in the second sum of poz56Obl.
	 */
	public PdBd ustawPoz33(BigDecimal v) {
		poz33 = new PdBd(v);
		return poz33;
	}
	
	public PdBd ustawPoz33(double v) {
		poz33 = new PdBd(v);
		return poz33;
	}
	
	public PdBd ustawPoz33(String v) {
		poz33 = new PdBd(v);
		return poz33;
	}

	public PdBd dajPoz33() {
		return poz33;
	}

	public PdBd ustawPoz32(BigDecimal v) {
		poz32 = new PdBd(v);
		return poz32;
	}
	
	public PdBd ustawPoz32(double v) {
		poz32 = new PdBd(v);
		return poz32;
	}
	
	public PdBd ustawPoz32(String v) {
		poz32 = new PdBd(v);
		return poz32;
	}

	public PdBd dajPoz32() {
		return poz32;
	}

	public PdBd ustawPoz31(BigDecimal v) {
		poz31 = new PdBd(v);
		return poz31;
	}
	
	public PdBd ustawPoz31(double v) {
		poz31 = new PdBd(v);
		return poz31;
	}
	
	public PdBd ustawPoz31(String v) {
		poz31 = new PdBd(v);
		return poz31;
	}

	public PdBd dajPoz31() {
		return poz31;
	}

	/**
	 * poz48 is subtracted in poz57aObl, poz46m48Obl, poz57bObl and poz56p47m48Obl.
	 */
	public PdBd ustawPoz48(BigDecimal v) {
		poz48 = new PdBd(v);
		return poz48;
	}
	
	public PdBd ustawPoz48(double v) {
		poz48 = new PdBd(v);
		return poz48;
	}
	
	public PdBd ustawPoz48(String v) {
		poz48 = new PdBd(v);
		return poz48;
	}

	public PdBd dajPoz48() {
		return poz48;
	}

	/**
	 * poz47 is added to poz56 in poz47p56Obl, poz57bObl and poz56p47m48Obl.
	 */
	public PdBd ustawPoz47(BigDecimal v) {
		poz47 = new PdBd(v);
		return poz47;
	}
	
	public PdBd ustawPoz47(double v) {
		poz47 = new PdBd(v);
		return poz47;
	}
	
	public PdBd ustawPoz47(String v) {
		poz47 = new PdBd(v);
		return poz47;
	}

	public PdBd dajPoz47() {
		return poz47;
	}

	/**
	 * poz46 is read only by poz57aObl and poz46m48Obl.
	 */
	public PdBd ustawPoz46(BigDecimal v) {
		poz46 = new PdBd(v);
		return poz46;
	}
	
	public PdBd ustawPoz46(double v) {
		poz46 = new PdBd(v);
		return poz46;
	}
	
	public PdBd ustawPoz46(String v) {
		poz46 = new PdBd(v);
		return poz46;
	}

	public PdBd dajPoz46() {
		return poz46;
	}

	/**
	 * poz44 is the divisor in poz56Obl; setting it to zero makes that call throw
	 * ArithmeticException.
	 */
	public PdBd ustawPoz44(BigDecimal v) {
		poz44 = new PdBd(v);
		return poz44;
	}
	
	public PdBd ustawPoz44(double v) {
		poz44 = new PdBd(v);
		return poz44;
	}
	
	public PdBd ustawPoz44(String v) {
		poz44 = new PdBd(v);
		return poz44;
	}

	public PdBd dajPoz44() {
		return poz44;
	}

	/**
	 * poz43 appears only in the second sum of poz56Obl.
	 */
	public PdBd ustawPoz43(BigDecimal v) {
		poz43 = new PdBd(v);
		return poz43;
	}
	
	public PdBd ustawPoz43(double v) {
		poz43 = new PdBd(v);
		return poz43;
	}
	
	public PdBd ustawPoz43(String v) {
		poz43 = new PdBd(v);
		return poz43;
	}

	public PdBd dajPoz43() {
		return poz43;
	}

	public PdBd ustawPoz42(BigDecimal v) {
		poz42 = new PdBd(v);
		return poz42;
	}
	
	public PdBd ustawPoz42(double v) {
		poz42 = new PdBd(v);
		return poz42;
	}
	
	public PdBd ustawPoz42(String v) {
		poz42 = new PdBd(v);
		return poz42;
	}

	public PdBd dajPoz42() {
		return poz42;
	}

	/**
	 * poz41 and poz42 appear only in the first sum of poz56Obl.
	 */
	public PdBd ustawPoz41(BigDecimal v) {
		poz41 = new PdBd(v);
		return poz41;
	}
	
	public PdBd ustawPoz41(double v) {
		poz41 = new PdBd(v);
		return poz41;
	}
	
	public PdBd ustawPoz41(String v) {
		poz41 = new PdBd(v);
		return poz41;
	}

	public PdBd dajPoz41() {
		return poz41;
	}

	public PdBd ustawPoz29(BigDecimal v) {
		poz29 = new PdBd(v);
		return poz29;
	}
	
	public PdBd ustawPoz29(double v) {
		poz29 = new PdBd(v);
		return poz29;
	}
	
	public PdBd ustawPoz29(String v) {
		poz29 = new PdBd(v);
		return poz29;
	}

	public PdBd dajPoz29() {
		return poz29;
	}

	public PdBd ustawPoz28(BigDecimal v) {
		poz28 = new PdBd(v);
		return poz28;
	}
	
	public PdBd ustawPoz28(double v) {
		poz28 = new PdBd(v);
		return poz28;
	}
	
	public PdBd ustawPoz28(String v) {
		poz28 = new PdBd(v);
		return poz28;
	}

	public PdBd dajPoz28() {
		return poz28;
	}

	public PdBd ustawPoz27(BigDecimal v) {
		poz27 = new PdBd(v);
		return poz27;
	}
	
	public PdBd ustawPoz27(double v) {
		poz27 = new PdBd(v);
		return poz27;
	}
	
	public PdBd ustawPoz27(String v) {
		poz27 = new PdBd(v);
		return poz27;
	}

	public PdBd dajPoz27() {
		return poz27;
	}

	public PdBd ustawPoz26(BigDecimal v) {
		poz26 = new PdBd(v);
		return poz26;
	}
	
	public PdBd ustawPoz26(double v) {
		poz26 = new PdBd(v);
		return poz26;
	}
	
	public PdBd ustawPoz26(String v) {
		poz26 = new PdBd(v);
		return poz26;
	}

	public PdBd dajPoz26() {
		return poz26;
	}

	/**
	 * @param v The poz57b to set.
	 */
	public PdBd ustawPoz57b(BigDecimal v) {
		// A value set here is replaced on the next poz57bObl call.
		poz57b = new PdBd(v);
		return poz57b;
	}
	
	/**
	 * @param v The poz57b to set.
	 */
	public PdBd ustawPoz57b(double v) {
		poz57b = new PdBd(v);
		return poz57b;
	}
	
	/**
	 * @param v The poz57b to set.
	 */
	public PdBd ustawPoz57b(String v) {
		poz57b = new PdBd(v);
		return poz57b;
	}
	
	
	/**
	 * @return Returns the poz57b.
	 */
	public PdBd dajPoz57b() {
		return poz57b;
	}
	/**
	 * @param v The poz46m48 to set.
	 */
	public PdBd ustawPoz46m48(BigDecimal v) {
		// A value set here is replaced on the next poz46m48Obl call.
		poz46m48 = new PdBd(v);
		return poz46m48;
	}
	
	/**
	 * @param v The poz46m48 to set.
	 */
	public PdBd ustawPoz46m48(double v) {
		poz46m48 = new PdBd(v);
		return poz46m48;
	}
	
	/**
	 * @param v The poz46m48 to set.
	 */
	public PdBd ustawPoz46m48(String v) {
		poz46m48 = new PdBd(v);
		return poz46m48;
	}
	/**
	 * @return Returns the poz46m48.
	 */
	public PdBd dajPoz46m48() {
		return poz46m48;
	}
	/**
	 * @param v The poz57a to set.
	 */
	public PdBd ustawPoz57a(BigDecimal v) {
		// A value set here is replaced on the next poz57aObl call.
		poz57a = new PdBd(v);
		return poz57a;
	}
	
	
	/**
	 * @param v The poz57a to set.
	 */
	public PdBd ustawPoz57a(double v) {
		poz57a = new PdBd(v);
		return poz57a;
	}
	
	
	/**
	 * @param v The poz57a to set.
	 */
	public PdBd ustawPoz57a(String v) {
		poz57a = new PdBd(v);
		return poz57a;
	}
	/**
	 * @return Returns the poz57a.
	 */
	public PdBd dajPoz57a() {
		return poz57a;
	}
	/**
	 * @param v The poz47p56 to set.
	 */
	public PdBd ustawPoz47p56(BigDecimal v) {
		// A value set here is replaced on the next poz47p56Obl call.
		poz47p56 = new PdBd(v);
		return poz47p56;
	}
	
	
	/**
	 * @param v The poz47p56 to set.
	 */
	public PdBd ustawPoz47p56(double v) {
		poz47p56 = new PdBd(v);
		return poz47p56;
	}
	
	
	/**
	 * @param v The poz47p56 to set.
	 */
	public PdBd ustawPoz47p56(String v) {
		poz47p56 = new PdBd(v);
		return poz47p56;
	}
	/**
	 * @return Returns the poz47p56.
	 */
	public PdBd dajPoz47p56() {
		return poz47p56;
	}
	/**
	 * @param v The poz56 to set.
	 */
	public PdBd ustawPoz56(BigDecimal v) {
		// Setting poz56 directly lets poz47p56Obl, poz57bObl and poz56p47m48Obl run without
		// calling poz56Obl; a later poz56Obl call replaces this value.
		poz56 = new PdBd(v);
		return poz56;
	}
	
	
	/**
	 * @param v The poz56 to set.
	 */
	public PdBd ustawPoz56(double v) {
		poz56 = new PdBd(v);
		return poz56;
	}
	
	
	/**
	 * @param v The poz56 to set.
	 */
	public PdBd ustawPoz56(String v) {
		poz56 = new PdBd(v);
		return poz56;
	}
	/**
	 * @return Returns the poz56.
	 */
	public PdBd dajPoz56() {
		return poz56;
	}
	/**
	 * @param v The poz56p47m48 to set.
	 */
	public PdBd ustawPoz56p47m48(BigDecimal v) {
		// A value set here is replaced on the next poz56p47m48Obl call.
		poz56p47m48 = new PdBd(v);
		return poz56p47m48;
	}
	
	/**
	 * @param v The poz56p47m48 to set.
	 */
	public PdBd ustawPoz56p47m48(double v) {
		poz56p47m48 = new PdBd(v);
		return poz56p47m48;
	}
	
	
	/**
	 * @param v The poz56p47m48 to set.
	 */
	public PdBd ustawPoz56p47m48(String v) {
		poz56p47m48 = new PdBd(v);
		return poz56p47m48;
	}
	/**
	 * @return Returns the poz56p47m48.
	 */
	public PdBd dajPoz56p47m48() {
		return poz56p47m48;
	}
}
