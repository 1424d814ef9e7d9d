/*
 * Keeps a form's computed fields in step with its inputs. A caller injects every field wrapper
 * through the ustaw... setters, then registers this object as a DocumentListener on text inputs
 * and as an ActionListener on checkboxes. Each text insert or removal, and each checkbox action,
 * runs oblicz. oblicz first writes limitKosztowPlacy from kosztyPlacy at rate "0.90" or "0.75". It
 * then writes kwUstalona from poz21–poz44, poz50 and okresSpr, and finally writes kwDofWyplata
 * from those results. The values are read from the wrappers at each event, so the listener always
 * works on the current screen contents.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PdBd;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow6;

/**
 * One instance can serve many components at once; its fields hold references to field wrappers,
 * not values, and stay null until their setter is called.
 */
public class ObslugaEkranuINFDP6 implements
		DocumentListener, ActionListener{
	
	/**
	 * poz21 to poz44 are inputs only; oblicz passes their values to poz51AsStr in ascending order.
	 */
	private IWartoscPola poz21                       = null;	
	private IWartoscPola poz22                       = null;	
	private IWartoscPola poz23                       = null;	
	private IWartoscPola poz24                       = null;	
	private IWartoscPola poz25                       = null;	
	private IWartoscPola poz26                       = null;	
	private IWartoscPola poz27                       = null;	
	private IWartoscPola poz28                       = null;	
	private IWartoscPola poz29                       = null;	
	private IWartoscPola poz30                       = null;	
	private IWartoscPola poz31                       = null;	
	private IWartoscPola poz32                       = null;	
	private IWartoscPola poz33                       = null;	
	private IWartoscPola poz34                       = null;	
	private IWartoscPola poz35                       = null;	
	private IWartoscPola poz36                       = null;	
	private IWartoscPola poz37                       = null;	
	private IWartoscPola poz38                       = null;	
	private IWartoscPola poz39                       = null;	
	private IWartoscPola poz40                       = null;	
	private IWartoscPola poz41                       = null;	
	private IWartoscPola poz42                       = null;	
	private IWartoscPola poz43                       = null;	
	private IWartoscPola poz44                       = null;	
	/**
	 * Flag fields compared against "N" and "T"; this one and pracWykDzG together choose the rate
	 * used for limitKosztowPlacy.
	 */
	private IWartoscPola stanowiPomocPubliczna       = null;
	private IWartoscPola pracWykDzG                  = null;
	/**
	 * When stanowiPomocPubliczna is "T" and this is "N", oblicz writes "0.00" to kwDofWyplata
	 * instead of computing a refund.
	 */
	private IWartoscPola efektZachety                = null;	
	private IWartoscPola poz50                       = null;	
	/**
	 * Output of poz51AsStr; oblicz also reads it back as the first input of obliczKwoteRefundacji.
	 */
	private IWartoscPola kwUstalona                  = null;	
	private IWartoscPola kosztyPlacy                 = null;
	private IWartoscPola pomniejszenia               = null;
	/**
	 * Written by both actionPerformed and oblicz, and read back by obliczKwoteRefundacji.
	 */
	private IWartoscPola limitKosztowPlacy           = null;
	private IWartoscPola kwDofWyplata                = null;
	/**
	 * Passed as the last argument of poz51AsStr, after poz50.
	 */
	private IWartoscPola okresSpr                    = null;


	
	public IWartoscPola dajOkresSpr() {
		return okresSpr;
	}


	public IWartoscPola dajPoz21() {
		return poz21;
	}

	public IWartoscPola dajPoz22() {
		return poz22;
	}
	
	public IWartoscPola dajPoz23() {
		return poz23;
	}

	public IWartoscPola dajPoz24() {
		return poz24;
	}

	public IWartoscPola dajPoz25() {
		return poz25;
	}

	public IWartoscPola dajPoz26() {
		return poz26;
	}

	public IWartoscPola dajPoz27() {
		return poz27;
	}

	public IWartoscPola dajPoz28() {
		return poz28;
	}

	public IWartoscPola dajPoz29() {
		return poz29;
	}

	public IWartoscPola dajPoz30() {
		return poz30;
	}

	public IWartoscPola dajPoz31() {
		return poz31;
	}

	public IWartoscPola dajPoz32() {
		return poz32;
	}

	public IWartoscPola dajPoz33() {
		return poz33;
	}

	public IWartoscPola dajPoz34() {
		return poz34;
	}

	public IWartoscPola dajPoz35() {
		return poz35;
	}

	public IWartoscPola dajPoz36() {
		return poz36;
	}

	public IWartoscPola dajPoz37() {
		return poz37;
	}

	public IWartoscPola dajPoz38() {
		return poz38;
	}

	public IWartoscPola dajPoz39() {
		return poz39;
	}

	public IWartoscPola dajPoz40() {
		return poz40;
	}

	public IWartoscPola dajPoz41() {
		return poz41;
	}

	public IWartoscPola dajPoz42() {
		return poz42;
	}

	public IWartoscPola dajPoz43() {
		return poz43;
	}

	public IWartoscPola dajPoz44() {
		return poz44;
	}

	public IWartoscPola dajPoz50() {
		return poz50;
	}

	public IWartoscPola dajPomniejszenia() {
		return pomniejszenia;
	}
	
	public IWartoscPola dajKwUstalona() {
		return kwUstalona;
	}
	
	public IWartoscPola dajKosztyPlacy() {
		return kosztyPlacy;
	}
	
	public IWartoscPola dajKwDofWyplata() {
		return kwDofWyplata;
	}
	
	public IWartoscPola dajLimitKosztowPlacy() {
		return limitKosztowPlacy;
	}

	public IWartoscPola dajStanowiPomocPubliczna() {
		return stanowiPomocPubliczna;
	}

	public IWartoscPola dajPracWykDzG() {
		return pracWykDzG;
	}

	public IWartoscPola dajEfektZachety() {
		return efektZachety;
	}

	/**
	 * Setters only store the reference; nothing is recomputed until the next document or checkbox
	 * event.
	 */
	public void ustawPoz21(IWartoscPola iwp) {
		this.poz21 = iwp;
	}
	
	public void ustawPoz22(IWartoscPola iwp) {
		this.poz22 = iwp;
	}
	
	public void ustawPoz23(IWartoscPola iwp) {
		this.poz23 = iwp;
	}
	
	public void ustawPoz24(IWartoscPola iwp) {
		this.poz24 = iwp;
	}
	
	public void ustawPoz25(IWartoscPola iwp) {
		this.poz25 = iwp;
	}
	
	public void ustawPoz26(IWartoscPola iwp) {
		this.poz26 = iwp;
	}
	
	public void ustawPoz27(IWartoscPola iwp) {
		this.poz27 = iwp;
	}
	
	public void ustawPoz28(IWartoscPola iwp) {
		this.poz28 = iwp;
	}
	
	public void ustawPoz29(IWartoscPola iwp) {
		this.poz29 = iwp;
	}
	
	public void ustawPoz30(IWartoscPola iwp) {
		this.poz30 = iwp;
	}
	
	public void ustawPoz31(IWartoscPola iwp) {
		this.poz31 = iwp;
	}
	
	public void ustawPoz32(IWartoscPola iwp) {
		this.poz32 = iwp;
	}
	
	public void ustawPoz33(IWartoscPola iwp) {
		this.poz33 = iwp;
	}
	
	public void ustawPoz34(IWartoscPola iwp) {
		this.poz34 = iwp;
	}
	
	public void ustawPoz35(IWartoscPola iwp) {
		this.poz35 = iwp;
	}
	
	public void ustawPoz36(IWartoscPola iwp) {
		this.poz36 = iwp;
	}
	
	public void ustawPoz37(IWartoscPola iwp) {
		this.poz37 = iwp;
	}
	
	public void ustawPoz38(IWartoscPola iwp) {
		this.poz38 = iwp;
	}
	
	public void ustawPoz39(IWartoscPola iwp) {
		this.poz39 = iwp;
	}
	
	public void ustawPoz40(IWartoscPola iwp) {
		this.poz40 = iwp;
	}
	
	public void ustawPoz41(IWartoscPola iwp) {
		this.poz41 = iwp;
	}
	
	public void ustawPoz42(IWartoscPola iwp) {
		this.poz42 = iwp;
	}
	
	public void ustawPoz43(IWartoscPola iwp) {
		this.poz43 = iwp;
	}
	
	public void ustawPoz44(IWartoscPola iwp) {
		this.poz44 = iwp;
	}
	
	public void ustawPoz50(IWartoscPola iwp) {
		this.poz50 = iwp;
	}

	public void ustawKwUstalona(IWartoscPola iwp) {
		this.kwUstalona = iwp;
	}
	
	public void ustawPomniejszenia(IWartoscPola iwp) {
		this.pomniejszenia = iwp;
	}
	
	public void ustawLimitKosztowPlacy(IWartoscPola iwp) {
		this.limitKosztowPlacy = iwp;
	}
	
	public void ustawKosztyPlacy(IWartoscPola iwp) {
		this.kosztyPlacy = iwp;
	}
	
	public void ustawKwDofWyplata(IWartoscPola iwp) {
		this.kwDofWyplata = iwp;
	}
	
	public void ustawStanowiPomocPubliczna(IWartoscPola iwp) {
		this.stanowiPomocPubliczna = iwp;
	}
	
	public void ustawPracWykDzG(IWartoscPola iwp) {
		this.pracWykDzG = iwp;
	}
	
	public void ustawEfektZachety(IWartoscPola iwp) {
		this.efektZachety = iwp;
	}
	
	public void ustawOkresSpr(IWartoscPola iwp) {
		this.okresSpr = iwp;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// Action events from any source other than a JCheckBox are ignored, so no recalculation
		// happens for them.
		if (e.getSource() instanceof JCheckBox){	
			IWartoscPola kosztyPlacyWP         = this.kosztyPlacy;
			IWartoscPola limitKosztowPlacyWP   = this.limitKosztowPlacy;
			IWartoscPola kwDofWyplataWP        = this.kwDofWyplata;			
			
			// The rate is "0.90" only when both flags equal "N". Any other value, including "T" or
			// a null value, selects "0.75". For example, "N" with "T" gives 0.75.
			if ("N".equals(stanowiPomocPubliczna.dajWartosc()) && "N".equals(pracWykDzG.dajWartosc())){
				// The local named poz42 is a PdBd holding the computed limit, not the poz42 field;
				// it is written to limitKosztowPlacy through jakoString.
				PdBd poz42 = new PdBd(PomocnikAlgorytmow6.obliczLimitKosztowPlacy(kosztyPlacyWP.dajWartosc(), "0.90"));
				limitKosztowPlacyWP.ustawWartosc(poz42.jakoString());
			} else {							
				PdBd poz42 = new PdBd(PomocnikAlgorytmow6.obliczLimitKosztowPlacy(kosztyPlacyWP.dajWartosc(), "0.75"));
				limitKosztowPlacyWP.ustawWartosc(poz42.jakoString());
			}
			
			// oblicz computes the limit again from the same inputs and then updates kwUstalona and
			// kwDofWyplata. If any field is still unset, it returns at once, and only the limit
			// written above changes.
			oblicz();
		}
		
	}
	
	

	@Override
	public void insertUpdate(DocumentEvent e) {
	    // Every insert and every removal triggers a full recalculation. Replacing text can
	    // therefore run oblicz twice, once on the intermediate contents.
	    oblicz();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		oblicz();
	}

	/**
	 * Attribute changes carry no new text, so they cause no recalculation.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {}


	
	/**
	 * Recomputes all three outputs in a fixed order. Each later step reads values that an earlier
	 * step has just written through the wrappers.
	 */
	private void oblicz(){
		// Returns without computing until every field it reads or writes has been set.
		if (dajPoz21()                  ==null ||dajPoz22() ==null
			||dajPoz23()                ==null ||dajPoz24() ==null
			||dajPoz25()                ==null ||dajPoz26() ==null
			||dajPoz27()                ==null ||dajPoz28() ==null
			||dajPoz29()                ==null ||dajPoz30() ==null
			||dajPoz31()                ==null ||dajPoz32() ==null
			||dajPoz33()                ==null ||dajPoz34() ==null
			||dajPoz35()                ==null ||dajPoz36() ==null
			||dajPoz37()                ==null ||dajPoz38() ==null
			||dajPoz39()                ==null ||dajPoz40() ==null
			||dajPoz41()                ==null ||dajPoz42() ==null
			||dajPoz43()                ==null ||dajPoz44() ==null
			||dajPoz50()                ==null ||dajKwUstalona() ==null
			||dajLimitKosztowPlacy()    ==null ||dajPomniejszenia() ==null
			||dajKwDofWyplata()         ==null ||dajKosztyPlacy() ==null
			||dajStanowiPomocPubliczna()==null ||dajPracWykDzG() ==null
			||dajEfektZachety()         ==null ||dajOkresSpr() ==null){
				// All 34 fields are checked, so a partially wired screen produces no output and no
				// exception here.
				return;
		}
		
		// The initial "0.00" is always replaced by one of the two branches below.
		String limitKosztowPlacy = "0.00";
		// Same rate rule as in actionPerformed. For example, stanowiPomocPubliczna "N" with
		// pracWykDzG "N" gives 0.90, and any other pair gives 0.75.
		if ("N".equals(stanowiPomocPubliczna.dajWartosc()) && "N".equals(pracWykDzG.dajWartosc())){
			limitKosztowPlacy = PomocnikAlgorytmow6.obliczLimitKosztowPlacy(dajKosztyPlacy().dajWartosc(), "0.90");
		} else {
			limitKosztowPlacy = PomocnikAlgorytmow6.obliczLimitKosztowPlacy(dajKosztyPlacy().dajWartosc(), "0.75");
		}
		// This must be written before obliczKwoteRefundacji runs, because that call reads the
		// limit back through dajLimitKosztowPlacy().
		dajLimitKosztowPlacy().ustawWartosc(limitKosztowPlacy);

		// The arguments are positional: poz21 to poz44 in order, then poz50, then okresSpr.
		// Reordering them changes the result without any compile error, since all are values from
		// the same wrapper type.
		String poz51 = PomocnikAlgorytmow6.poz51AsStr(poz21.dajWartosc(),
													  poz22.dajWartosc(),
													  poz23.dajWartosc(),
													  poz24.dajWartosc(),
													  poz25.dajWartosc(),
													  poz26.dajWartosc(),
													  poz27.dajWartosc(),
													  poz28.dajWartosc(),
													  poz29.dajWartosc(),
													  poz30.dajWartosc(),
													  poz31.dajWartosc(),
													  poz32.dajWartosc(),
													  poz33.dajWartosc(),
													  poz34.dajWartosc(),
													  poz35.dajWartosc(),
													  poz36.dajWartosc(),
													  poz37.dajWartosc(),
													  poz38.dajWartosc(),
													  poz39.dajWartosc(),
													  poz40.dajWartosc(),
													  poz41.dajWartosc(),
													  poz42.dajWartosc(),
													  poz43.dajWartosc(),
													  poz44.dajWartosc(),
													  poz50.dajWartosc(),
													  okresSpr.dajWartosc());
		// This must precede the refund computation, which takes its first argument from
		// dajKwUstalona().dajWartosc().
		dajKwUstalona().ustawWartosc(poz51);
		
		String kwotaDoWyplaty = "0.00";
		// Only the pair "T" and "N" zeroes the payout. For example, "T" with "T", or "N" with any
		// efektZachety value, goes to obliczKwoteRefundacji.
		if ("T".equals(stanowiPomocPubliczna.dajWartosc()) && "N".equals(efektZachety.dajWartosc())){
			kwotaDoWyplaty = "0.00";
		} else {
			// Inputs are kwUstalona and limitKosztowPlacy as just written, plus the current
			// kosztyPlacy and pomniejszenia.
			kwotaDoWyplaty = PomocnikAlgorytmow6.obliczKwoteRefundacji(dajKwUstalona().dajWartosc(), 
																	   dajKosztyPlacy().dajWartosc(), 
																	   dajPomniejszenia().dajWartosc(),
																	   dajLimitKosztowPlacy().dajWartosc());
		}
		// The payout is written on every pass, including "0.00", so an earlier amount never stays
		// on screen after the flags change.
		dajKwDofWyplata().ustawWartosc(kwotaDoWyplaty);
	}
	
	
}
