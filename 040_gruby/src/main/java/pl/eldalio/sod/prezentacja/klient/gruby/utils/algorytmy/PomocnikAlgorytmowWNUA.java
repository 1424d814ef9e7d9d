package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.text.NumberFormat;

public class PomocnikAlgorytmowWNUA{

	/**
	 * Algorytm okreslajacy wysokosc refundacji.
	 * @param strPoz9 - kwota z pozycji 9
	 * @param strPoz10 - kwota z pozycji 10
	 * @param strPoz13 - kwota pomniejszen z pozycji 13 (pusta traktowana jako 0.00)
	 * 
	 * result - wynikowy algorytm: poz9 + poz10 - poz13, nie mniej niz zero;
	 * 
	 */
	public String obliczKwoteRefundacji(String strPoz9,String strPoz10, String strPoz13){

		// strPoz13 must not be null; only an empty string falls back to zero.
		if(strPoz13.length()==0)
			strPoz13="0.00";
		
		PdBd poz9 = new PdBd(strPoz9);
		PdBd poz10 = new PdBd(strPoz10);
		PdBd poz13 = new PdBd(strPoz13);
		PdBd poz14 =null;
		
		poz14 = new PdBd(poz10.add(poz9).subtract(poz13));

		if (poz14.jakoDouble()<0) {	//zabezpieczenie by kwota refundacji nie byla mniejsza niz zero
			poz14 = new PdBd("0.00");
		}
		
	    // The output follows the default locale, so the decimal separator can be a comma, and the
	    // grouping separator is turned off.
	    NumberFormat nf = NumberFormat.getInstance();
	    nf.setGroupingUsed(false);
	    nf.setMinimumFractionDigits(2);
		
		String kwotaRefundacji = nf.format(poz14.jakoDouble());
		return kwotaRefundacji;
	}

}
