/*
 * Recomputes the derived money fields of a form screen whenever a watched text field changes or a
 * checkbox is clicked. The fields are handed in through the ustaw setters, and oblicz does nothing
 * until all twenty-two are set. On each run it rewrites the payroll-cost limit, then the
 * established amount from positions 21–32, 38 and the period. Last, it writes the payout, which
 * reads the first two results back from their fields. The payout is forced to "0,00" when public
 * aid is "T", net employment growth is "N" and the contract-termination flag is "T".
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PdBd;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow5;

/*
 * Klasa do obsługi zaznaczania i odznaczania
 * refundacji do wyplaty
 *
 */
public class ObslugaEkranuINFDP5 implements DocumentListener, ActionListener
{

	/**
	 * Each field starts null and is filled only by its setter. The setters only store the
	 * reference and do not trigger a recompute.
	 */
	private IWartoscPola poz21 = null;
	private IWartoscPola poz22 = null;
	private IWartoscPola poz23 = null;
	private IWartoscPola poz24 = null;
	private IWartoscPola poz25 = null;
	private IWartoscPola poz26 = null;
	private IWartoscPola poz27 = null;
	private IWartoscPola poz28 = null;
	private IWartoscPola poz29 = null;
	private IWartoscPola poz30 = null;
	private IWartoscPola poz31 = null;
	private IWartoscPola stanowiPomocPubliczna = null;
	private IWartoscPola wzrostNettoZatrudnienia = null;
	private IWartoscPola wWynikuRozwUmowy = null;
	private IWartoscPola poz32 = null;
	private IWartoscPola poz38 = null;
	private IWartoscPola kwUstalona = null;
	private IWartoscPola kosztyPlacy = null;
	private IWartoscPola pomniejszenia = null;
	private IWartoscPola limitKosztowPlacy = null;
	private IWartoscPola kwDofWyplata = null;
	private IWartoscPola okresSpr = null;


	public IWartoscPola dajOkresSpr()
	{
		return okresSpr;
	}
	public IWartoscPola dajPoz21()
	{
		return poz21;
	}
	public IWartoscPola dajPoz22()
	{
		return poz22;
	}
	public IWartoscPola dajPoz23()
	{
		return poz23;
	}
	public IWartoscPola dajPoz24()
	{
		return poz24;
	}
	public IWartoscPola dajPoz25()
	{
		return poz25;
	}
	public IWartoscPola dajPoz26()
	{
		return poz26;
	}
	public IWartoscPola dajPoz27()
	{
		return poz27;
	}
	public IWartoscPola dajPoz28()
	{
		return poz28;
	}
	public IWartoscPola dajPoz29()
	{
		return poz29;
	}
	public IWartoscPola dajPoz30()
	{
		return poz30;
	}
	public IWartoscPola dajPoz31()
	{
		return poz31;
	}
	public IWartoscPola dajPoz32()
	{
		return poz32;
	}
	public IWartoscPola dajPoz38()
	{
		return poz38;
	}
	public IWartoscPola dajPomniejszenia()
	{
		return pomniejszenia;
	}
	public IWartoscPola dajKwUstalona()
	{
		return kwUstalona;
	}
	public IWartoscPola dajKosztyPlacy()
	{
		return kosztyPlacy;
	}
	public IWartoscPola dajKwDofWyplata()
	{
		return kwDofWyplata;
	}
	public IWartoscPola dajLimitKosztowPlacy()
	{
		return limitKosztowPlacy;
	}
	public IWartoscPola dajStanowiPomocPubliczna()
	{
		return stanowiPomocPubliczna;
	}
	public IWartoscPola dajWzrostNettoZatrudnienia()
	{
		return wzrostNettoZatrudnienia;
	}
	public IWartoscPola dajWWynikuRozwUmowy()
	{
		return wWynikuRozwUmowy;
	}

	public void ustawPoz21(IWartoscPola iwp)
	{
		poz21=iwp;
	}
	public void ustawPoz22(IWartoscPola iwp)
	{
		poz22=iwp;
	}
	public void ustawPoz23(IWartoscPola iwp)
	{
		poz23=iwp;
	}
	public void ustawPoz24(IWartoscPola iwp)
	{
		poz24=iwp;
	}
	public void ustawPoz25(IWartoscPola iwp)
	{
		poz25=iwp;
	}
	public void ustawPoz26(IWartoscPola iwp)
	{
		poz26=iwp;
	}
	public void ustawPoz27(IWartoscPola iwp)
	{
		poz27=iwp;
	}
	public void ustawPoz28(IWartoscPola iwp)
	{
		poz28=iwp;
	}
	public void ustawPoz29(IWartoscPola iwp)
	{
		poz29=iwp;
	}
	public void ustawPoz30(IWartoscPola iwp)
	{
		poz30=iwp;
	}
	public void ustawPoz31(IWartoscPola iwp)
	{
		poz31=iwp;
	}
	public void ustawPoz32(IWartoscPola iwp)
	{
		poz32=iwp;
	}
	public void ustawPoz38(IWartoscPola iwp)
	{
		poz38=iwp;
	}
	public void ustawKwUstalona(IWartoscPola iwp)
	{
		kwUstalona = iwp;
	}
	public void ustawPomniejszenia(IWartoscPola iwp)
	{
		pomniejszenia = iwp;
	}
	public void ustawLimitKosztowPlacy(IWartoscPola iwp)
	{
		limitKosztowPlacy = iwp;
	}
	public void ustawKosztyPlacy(IWartoscPola iwp)
	{
		kosztyPlacy = iwp;
	}
	public void ustawKwDofWyplata(IWartoscPola iwp)
	{
		kwDofWyplata = iwp;
	}
	public void ustawStanowiPomocPubliczna(IWartoscPola iwp)
	{
		stanowiPomocPubliczna = iwp;
	}
	public void ustawWzrostNettoZatrudnienia(IWartoscPola iwp)
	{
		wzrostNettoZatrudnienia = iwp;
	}
	public void ustawWWynikuRozwUmowy(IWartoscPola iwp)
	{
		wWynikuRozwUmowy = iwp;
	}
	public void ustawOkresSpr(IWartoscPola iwp)
	{
		okresSpr = iwp;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// Action events from sources other than JCheckBox are ignored.
		if (e.getSource() instanceof JCheckBox) {
			IWartoscPola kosztyPlacyWP = kosztyPlacy;
			IWartoscPola limitKosztowPlacyWP = limitKosztowPlacy;
			IWartoscPola kwDofWyplataWP = kwDofWyplata;


			// Public aid "T" uses rate 0.75 and "N" uses 0.90. Any other value leaves the limit
			// field unchanged. These fields are read without null checks, so they must be set
			// before a checkbox fires.
			if("T".equals(stanowiPomocPubliczna.dajWartosc())){
				PdBd poz42 = new PdBd(PomocnikAlgorytmow5.obliczLimitKosztowPlacy(kosztyPlacyWP.dajWartosc(),"0.75"));
				limitKosztowPlacyWP.ustawWartosc(poz42.jakoString());
			}
			else if("N".equals(stanowiPomocPubliczna.dajWartosc())){
				PdBd poz42 = new PdBd(PomocnikAlgorytmow5.obliczLimitKosztowPlacy(kosztyPlacyWP.dajWartosc(),"0.90"));
				limitKosztowPlacyWP.ustawWartosc(poz42.jakoString());
			}


			if("T".equals(stanowiPomocPubliczna.dajWartosc()) && "N".equals(wzrostNettoZatrudnienia.dajWartosc())
					&& "T".equals(wWynikuRozwUmowy.dajWartosc())) {
				kwDofWyplataWP.ustawWartosc("0,00");
			}
			else {
				// oblicz recomputes the limit again and also refreshes the established amount and
				// the payout.
				oblicz();
			}
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Every insertion or removal in a watched field triggers a full recompute.
		oblicz();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		oblicz();
	}

	/**
	 * Attribute-only changes don't alter field text, so no recompute is needed.
	 */
	@Override
	public void changedUpdate(DocumentEvent e){

	}

	private void oblicz() {
		// Returns silently until every field has been supplied.
		if (( dajPoz21() ==null
				|| dajPoz22() ==null
				|| dajPoz23() ==null
				|| dajPoz24() ==null
				|| dajPoz25() ==null
				|| dajPoz26() ==null
				|| dajPoz27() ==null
				|| dajPoz28() ==null
				|| dajPoz29() ==null
				|| dajPoz30() ==null
				|| dajPoz31() ==null
				|| dajPoz32() ==null
				|| dajPoz38() ==null
				|| dajKwUstalona() ==null

				|| dajLimitKosztowPlacy() ==null
				|| dajPomniejszenia() ==null
				|| dajKwDofWyplata() ==null
				|| dajKosztyPlacy() ==null
				|| dajStanowiPomocPubliczna() ==null
				|| dajWzrostNettoZatrudnienia() ==null
				|| dajWWynikuRozwUmowy() ==null
				|| dajOkresSpr() ==null)
		)
			return;

		// Stays "0,00" when the public-aid field is neither "T" nor "N".
		String limitKosztowPlacy = "0,00";
		if("T".equals(stanowiPomocPubliczna.dajWartosc())){
			limitKosztowPlacy = PomocnikAlgorytmow5.obliczLimitKosztowPlacy(dajKosztyPlacy().dajWartosc(), "0.75");
		}
		else if ("N".equals(stanowiPomocPubliczna.dajWartosc())) {
			limitKosztowPlacy = PomocnikAlgorytmow5.obliczLimitKosztowPlacy(dajKosztyPlacy().dajWartosc(), "0.90");
		}

		Number liczba = null;
		// Parsing and reformatting with the default locale and no grouping normalises the limit
		// text before it is written back.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		try {
			liczba = nf.parse(limitKosztowPlacy);
		} catch (ParseException e) {
		}

		// This must be written before the payout calculation, which reads the limit back from this
		// field rather than from the local string.
		dajLimitKosztowPlacy().ustawWartosc(nf.format(liczba).toString());

		// The arguments follow the helper's parameter order, not the position numbers, so keep
		// this order when changing the call.
		String poz39             = PomocnikAlgorytmow5.poz39AsStr(poz27.dajWartosc(), poz26.dajWartosc(), poz25.dajWartosc()
				, poz24.dajWartosc(), poz23.dajWartosc(), poz22.dajWartosc()
				, poz21.dajWartosc(), poz38.dajWartosc(), poz32.dajWartosc()
				, poz31.dajWartosc(), poz29.dajWartosc(), poz30.dajWartosc()
				, poz28.dajWartosc(),okresSpr.dajWartosc());


		// Like the limit, this is stored first so that obliczKwoteRefundacji can read it back from
		// the field.
		dajKwUstalona().ustawWartosc(poz39);

		String kwotaDoWyplaty = "";

		// This is the same zero-payout rule that actionPerformed applies.
		if("T".equals(stanowiPomocPubliczna.dajWartosc()) && "N".equals(wzrostNettoZatrudnienia.dajWartosc())
				&& "T".equals(wWynikuRozwUmowy.dajWartosc())) {
			kwotaDoWyplaty = "0,00";
		}
		else {
			kwotaDoWyplaty = PomocnikAlgorytmow5.obliczKwoteRefundacji(dajKwUstalona().dajWartosc()
					, dajKosztyPlacy().dajWartosc(), dajPomniejszenia().dajWartosc()
					, dajLimitKosztowPlacy().dajWartosc());


		}

		// The payout field is always overwritten, with "0,00" or with the computed refund.
		dajKwDofWyplata().ustawWartosc(kwotaDoWyplaty);

	}



}
