/*
 * Shows a WN-U request form in read-only preview mode, with a side panel holding attachment, print
 * and print-to-file buttons. The constructor passes the file and version to the parent form. It
 * then builds the side panel, disables the Save and Back buttons and fills the date field from the
 * request's extra data. Locking the fields is a separate step, podglad(), which the restored page
 * calls after construction. The attachments button swaps this screen for the attachment list and
 * registers a page whose restore rebuilds this preview from the stored file and version.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu.KgDokWidokPodgladListaZalacznikowWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLPanelBoczny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokPodgladWnU extends KgDokFormularzWnU{
    
    /**
     * A non-static inner class, so its handlers can call the enclosing view's dodajStrone; it is
     * created in poKonstruktorze.
     */
    public class PanelKgDokFormularzWnU extends CLPanelBoczny {
        private final PdButton btnZalaczniki = new PdButton("Załączniki");
        private final PdButton btnDrukuj = new PdButton("Drukuj");
        /**
         * The HTML label lets Swing centre the longer caption and wrap it inside the button.
         */
        private final PdButton btnDrukujDoPliku = new PdButton("<html><center>Drukuj do pliku</center></html>");
        
        public final PdButton dajBtnZalaczniki() { return btnZalaczniki; }

        public PanelKgDokFormularzWnU() {
            new PomocnikEkranu().dodajPrzyciski(this,50,210,5,90,45, new PdButton[] {btnZalaczniki, btnDrukuj, btnDrukujDoPliku });
            
            btnZalaczniki.setFocusable(true);
            btnDrukuj.setFocusable(true);
            btnDrukujDoPliku.setFocusable(true);
                
            btnZalaczniki.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    DaneGlobalne.cc.usunPanelBoczny();
                    String idDokumentu = DaneGlobalne.biezacyWniosek.dajIdDokumentu();
                    // The type version comes from the wersjaTypu attribute of the document element
                    // in the request DOM. Both it and the document id are read while the current
                    // request is still loaded, before it is removed below.
                    String wersjaTypu = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                    // Usuwamy obecny wniosek
                    DaneGlobalne.eh.usunStaryWniosek();
                    // The list receives only the document id, through the anonymous parameter
                    // object.
                    KgDokWidokPodgladListaZalacznikowWnU lista = new KgDokWidokPodgladListaZalacznikowWnU();                    
                    lista.ustawParametryWejsciowe(new IParametry() {
	                    public Object dajParametry() { return idDokumentu; }
	                });
                    DaneGlobalne.cc.dodaj(lista);
                        
                    DaneGlobalne.eh.inicjalizacjaKlasy();	                    
                    // Registers the back page with the parsed version, so a restore reopens this
                    // preview at the same version; a missing or non-numeric attribute makes
                    // parseInt throw NumberFormatException.
                    dodajStrone(Integer.parseInt(wersjaTypu));
                    // The attachment list is loaded only after the new screen and its back page
                    // are in place.
                    lista.znajdzWnioski(0);
                }
            });
            
            btnDrukuj.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                String idDokumentu = DaneGlobalne.biezacyWniosek.dajIdDokumentu();
                    // The second argument is true here and false in the to-file handler; that flag
                    // is the only difference between the two print actions.
                    PomocnikWydrukow.przygotowanieWydruku(idDokumentu,true);
                }
            });
            
            btnDrukujDoPliku.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
                    PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(),false);
                }
            });
            
        }
        
    }
    
    /**
     * The file the form was built from, kept so the restored page can construct a fresh preview
     * from it.
     */
    protected String plik = null;
    /**
     * Set in poKonstruktorze; null until the constructor reaches that step.
     */
    private PanelKgDokFormularzWnU panelBoczny = null;
    
    public final PanelKgDokFormularzWnU dajPanelBoczny() { return panelBoczny; }
    /** Przełącza formularz w tryb podglądu: blokuje pola i przyciski Zapisz oraz Powrót */
    public void podglad() {
        DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne .cc.panelPrzyciski.dajPrzyciskZapisz(),false);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(),false);
    }
    
    /** Konstruktor */
    public KgDokWidokPodgladWnU(String plik, int numerWersji) throws ENiewaznyIndeks {
		super(plik, numerWersji);
	    this.plik = plik;
		// Runs after the parent constructor and after plik is stored, so the side panel and button
		// states are applied on top of the form the parent built.
		poKonstruktorze();
	}
    
	private void poKonstruktorze() {
	    panelBoczny = new PanelKgDokFormularzWnU();
	    DaneGlobalne.cc.ustawPanelBoczny(panelBoczny);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), false);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);
        // The date field stays enabled and is filled with the first extra-data element of the
        // current request, cast to String.
        DaneGlobalne.cc.panelPrzyciski.txData.setText((String) DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
	}
		
    /**
     * Zwraca napis identyfikujący stronę podglądu wniosku
     * @return Podgląd wniosku WN-U
     */
    @Override
    public String dajInfo() { return "PODGLĄD WN-U"; }
    
    /** Dodaje stronę do kontenera stron t.j. obiektu klasy KontenerKontrolek            */
	private void dodajStrone( final int wersjaTypu) {
        DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
        	public String idStrony() { return dajInfo(); }
	        /**
	         * Odtwarza stan panelu, można go wywołać by wrócić do zawartości panelu
	         * po przejściu do panelu pomocniczego
	         */
	        public void odtworzEkran() {
	            KgDokWidokPodgladWnU podglad = null;
            	try {
                	// Builds a new preview rather than reusing this one; its constructor installs
                	// a fresh side panel, and podglad then locks the fields again.
                	podglad = new KgDokWidokPodgladWnU(plik, wersjaTypu) ;
              	    podglad.podglad();
            	} catch (ENiewaznyIndeks e) {
            	    // An invalid index leaves the screen as it is and reports nothing.
            	    return;
            	}
	        }
	        public boolean walidacja() {
	            // The preview has nothing to validate, so leaving this page is always allowed.
	            return true;
	        }
	    });
	}

}
