/*
 * Common base for attachment screens. It keeps the screen's input parameters. When those
 * parameters carry a String, it writes that string into the form field bound to the main-document
 * id. It also offers a read-only preview mode and a cancel action, both working on the global
 * state in DaneGlobalne.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public abstract class AbsZalacznik implements IEkran {
	
	protected IParametry parametryWejsciowe = null;
	
	public void ustawParametryWejsciowe(IParametry parametry) {
		parametryWejsciowe = parametry;
		//Uzupełnij kontrolkę gdy przeszło coś w parametrach wejsciowych:
		if(parametry == null)return;
		Object o_par = parametry.dajParametry();
		// Only a String payload is treated as the id of the main document; any other type is
		// stored without touching the controls.
		if(o_par != null && o_par instanceof String){
			final String idDokumentuNad = (String)o_par;
			// Visits every control on the current pages and fills only the field whose XPath is
			// the temporary main-document id attribute.
			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){public void wywolaj(IWolacz iw){
				if(!(iw instanceof IWartoscPola))return;
				IWartoscPola iww = (IWartoscPola) iw;
				if(("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp"	
						).equals(iww.dajXpath()))
						iww.ustawWartosc(idDokumentuNad);
			}}, DaneGlobalne.cc.strony);
		}
		
	}
	
	protected IParametry dajParametryWejsciowe() {
		return parametryWejsciowe;
	}

	public void podglad() {
		// Preview locks every field of the current application and disables Save, Back and OK, so
		// the user cannot change or confirm the form.
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskOK(), false);
	}
	
	public void akcjaAnuluj() {
		DaneGlobalne.eh.anuluj();
	}
	

}
