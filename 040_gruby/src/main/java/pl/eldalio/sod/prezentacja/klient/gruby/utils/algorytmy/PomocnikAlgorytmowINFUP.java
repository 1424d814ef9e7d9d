/*
 * Passes the position values of an informacja U or a prosba P into a SpecInfup object and returns
 * its computed totals as strings. obliczKwoteRazem sets positions 24-29, 31-39, 41-44 and 51-55
 * and returns poz56Obl. obliczKwoteDoWyplaty sets positions 45-48 and returns poz57Obl.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

/**
 * Klasa umozliwia wykonywanie obliczen zwiazanych z informacja U lub prosba o refundacje P
 */

public class PomocnikAlgorytmowINFUP implements IPomocnikAlgorytmowINFUP{

	/**
	 * Created once in the constructor and written by both methods, so every call on one helper
	 * goes to the same object, and a helper shared between threads shares it as well.
	 */
	private SpecInfup infup=null;
	
	public PomocnikAlgorytmowINFUP(){
		infup = new SpecInfup();	
	}
		
	public String obliczKwoteRazem(
			String poz24chronSZnaczny, 
			String poz25chronSUmiarkowany, 
			String poz26chronSLekki, 
			String poz27chronSNieokreslony, 
			String poz28normSZnaczny, 
			String poz29normSUmiarkowany, 
			String poz31ust4SZnaczny, 
			String poz32ust4SUmiarkowany, 
			String poz33ust4SLekki, 
			String poz34chronZnaczny, 
			String poz35chronUmiarkowany, 
			String poz36chronLekki, 
			String poz37chronNieokreslony, 
			String poz38normZnaczny, 
			String poz39normUmiarkowany, 
			String poz41ust4Znaczny, 
			String poz42ust4Umiarkowany, 
			String poz43ust4Lekki, 
			String poz44okresZatrudnienia, 
			String poz51pracEmerytalne, 
			String poz52pracRentowe, 
			String poz53pracWypadkowe, 
			String poz54wynEmerytalne, 
			String poz55wynChorobowe
			){
		
		// All 24 setters run before poz56Obl is read, so the total is computed after this call's
		// values are in place.
		infup.ustawPoz24(poz24chronSZnaczny);
		infup.ustawPoz25(poz25chronSUmiarkowany);
		infup.ustawPoz26(poz26chronSLekki);
		infup.ustawPoz27(poz27chronSNieokreslony);
		infup.ustawPoz28(poz28normSZnaczny);
		infup.ustawPoz29(poz29normSUmiarkowany);
		infup.ustawPoz31(poz31ust4SZnaczny);
		infup.ustawPoz32(poz32ust4SUmiarkowany);
		infup.ustawPoz33(poz33ust4SLekki);
		infup.ustawPoz34(poz34chronZnaczny);
		infup.ustawPoz35(poz35chronUmiarkowany);
		infup.ustawPoz36(poz36chronLekki);
		infup.ustawPoz37(poz37chronNieokreslony);
		infup.ustawPoz38(poz38normZnaczny);
		infup.ustawPoz39(poz39normUmiarkowany);
		infup.ustawPoz41(poz41ust4Znaczny);
		infup.ustawPoz42(poz42ust4Umiarkowany);
		infup.ustawPoz43(poz43ust4Lekki);
		infup.ustawPoz44(poz44okresZatrudnienia);
		infup.ustawPoz51(poz51pracEmerytalne);
		infup.ustawPoz52(poz52pracRentowe);
		infup.ustawPoz53(poz53pracWypadkowe);
		infup.ustawPoz54(poz54wynEmerytalne);
		infup.ustawPoz55(poz55wynChorobowe);
		
		return infup.poz56Obl().jakoString();
	}

	public String obliczKwoteDoWyplaty(
			String poz45sposobRozlPomocy,
			String poz46podwKoszty,
			String poz47kosztyPlacy,
			String poz48dofinansowanie
			){
		
		// Only positions 45-48 are set here, and poz57Obl is read after these four setters run.
		infup.ustawPoz45(poz45sposobRozlPomocy);
		infup.ustawPoz46(poz46podwKoszty);
		infup.ustawPoz47(poz47kosztyPlacy);
		infup.ustawPoz48(poz48dofinansowanie);
		
		return infup.poz57Obl().jakoString();
	}
	

}
