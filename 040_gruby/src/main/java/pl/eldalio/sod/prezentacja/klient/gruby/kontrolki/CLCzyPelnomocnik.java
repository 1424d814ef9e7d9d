/*
 * A checkbox that controls the proxy-name field on the form. On each user action it logs its value
 * and walks the controls on DaneGlobalne.cc.strony. When selected, it fills the control whose
 * xPath is the osoba/@nazwaPelnomocnika path with the parameter "nazwaPelnomocnika" from
 * DaneGlobalne.parametryPrac and enables that control; when cleared, it empties and disables it.
 * The value is reported and accepted as "T" or "N".
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * kontrolka służąca do wprowadzania Tak/Nie w inpucie.
 */
public class CLCzyPelnomocnik extends JCheckBox implements IWalidacja, IWartoscPola, IWalidacjaCheckBoxa {

    private String xPath = null;
    
    private Hashtable hashAdresKoresp = null;
    private Hashtable hashAdresPelnomocnika = null;
    
    @SuppressWarnings("unused")
	private String[] adresKorespPola = {
    		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy", 
    		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
    		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@gmina",
    		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
    		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu", 
    		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu", 
    		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
    		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
    		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
    		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email"
    };
    
    @SuppressWarnings("unused")
    private String[] adresKofigPelnomocnikPola = {
    		"kodPocztowyPelnomocnika",
    		"miejscowoscPelnomocnika",
    		"gminaPelnomocnika",
    		"ulicaPelnomocnika",
    		"nrDomuPelnomocnika",
    		"nrLokaluPelnomocnika",
    		"pocztaPelnomocnika",
    		"telefonPelnomocnika",
    		"faksPelnomocnika",
    		"emailPelnomocnika"
    };

    /**
     * konstruktor, ustawia kolor tła.
     */
    public CLCzyPelnomocnik() {
        setText("Dane pełnomocnika");
        setBackground(DaneGlobalne.kolorKlienta);
        
    	// Fires only on user clicks or doClick, not on setSelected, so restoring a value through
    	// ustawWartosc leaves the proxy field untouched.
    	addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DaneGlobalne.dajLogBld().loguj("teeeeeeeeeest");
				// Logs the new value ("T" or "N"), since selection has already changed when the
				// action event arrives.
				DaneGlobalne.dajLogBld().loguj(dajWartosc());
				przepiszDane();
			}
		});
    }
    
    /**
     * metoda wpisująca nazwę pełnomocnika do pola osoby albo czyszcząca to pole.
     */
    protected void przepiszDane() {
		
		// The selection read here is the state after the click, so checking the box fills the
		// field and unchecking clears it.
		if(this.isSelected()){
			
			PomocnikWniosku.przechodzenieKontrolek(
					new IPrzechodzenie(){
						public void wywolaj(IWolacz iw) {

							if( !(iw instanceof IWartoscPola) )
								return;	    					

							IWartoscPola iww = (IWartoscPola)iw;
														
							// Every control with this exact xPath is updated, so duplicates on
							// several pages all receive the same value.
							if ("/wniosek/pytanie/parametry/dokument/tresc/osoba/@nazwaPelnomocnika".equals(iww.dajXpath())) {
								// Takes the name from the worker's parameters and enables the
								// field so it can still be edited by hand.
								iww.ustawWartosc(DaneGlobalne.parametryPrac.dajParametr("nazwaPelnomocnika"));
								iww.setEnabled(true);
							}
							
						}
					}, 
					DaneGlobalne.cc.strony
				);			
		}
		else{
			PomocnikWniosku.przechodzenieKontrolek(
					new IPrzechodzenie(){
						public void wywolaj(IWolacz iw) {
							
							if( !(iw instanceof IWartoscPola) )
								return;	    					

							IWartoscPola iww = (IWartoscPola)iw;
							
							if ("/wniosek/pytanie/parametry/dokument/tresc/osoba/@nazwaPelnomocnika".equals(iww.dajXpath())) {
								// The field is emptied before it is disabled, so no stale proxy
								// name stays in a field the user can no longer edit.
								iww.ustawWartosc("");
								iww.setEnabled(false);
							}
							
						}
					}, 
					DaneGlobalne.cc.strony
				);
		}
	}
    
    public final void stateChanged(ChangeEvent e) {
    	// Logs the selection as the text "true" or "false".
    	if(this.isSelected()){
			DaneGlobalne.dajLogBld().loguj("true");
		}else{
			DaneGlobalne.dajLogBld().loguj("false");
		}
    }


    /**
     * metoda walidująca pole.
     */
    public boolean waliduj() {
        return true;
    }

    /**
     * metoda zwracająca wymagalność pola.
     */
    public String dajWymagane() {
        return null;
    }
    
    public void ustawWymagane(String wymagane) {
    }

    /**
     * metoda ustawiająca błąd na pole.
     */
    public String ustawBlad() {
        setBackground(DaneGlobalne.kolorBledu);
        // Besides colouring the background, it returns the message shown for an unselected
        // checkbox.
        return "Pole checkbox musi być wybrane";
    }

    /**
     * metoda usuwająca błąd nałożony na pole.
     */
    public void usunBlad() {
        setBackground(DaneGlobalne.kolorKlienta);
    }

    /**
     * metoda zwracająca wartość pola.
     */
    public String dajWartosc() {
        // Selected gives "T", cleared gives "N".
        return isSelected() ? "T" : "N";
    }

    /**
     * metoda ustawiająca podaną wartość w polu.
     */
    public void ustawWartosc(String wartosc) {
        // Only "T" selects the box; "N", null and any other text clear it.
        setSelected("T".equals(wartosc));
    }

    /**
     * metoda zwracająca xPath pola.
     */
    public String dajXpath() {
        return xPath;
    }

    /**
     * metoda przypisująca do pola podany xPath.
     */
    public void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
    }

	@Override
	public void walidujCheckBoxa() {
		
	}

}
