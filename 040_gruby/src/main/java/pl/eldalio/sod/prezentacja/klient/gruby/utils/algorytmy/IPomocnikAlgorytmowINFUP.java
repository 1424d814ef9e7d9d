/*
 * Holds three one-letter String codes, K, R and N, as constants for implementing classes.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

public interface IPomocnikAlgorytmowINFUP {
	
	public final String SPOSOB_ROZLICZENIA_KOSZTY = "K";
	public final String SPOSOB_ROZLICZENIA_RYCZALT = "R";
	public final String SPOSOB_ROZLICZENIA_NIE_DOTYCZY = "N";

}
