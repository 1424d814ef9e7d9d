/*
 * Builds a read-only preview screen for a WN-D document on top of the superclass form. After
 * construction it installs a side panel with attachment and print buttons, and it turns off the
 * save and back buttons. Pressing the attachments button discards the current request and shows
 * the attachment list for the document's temporary id. It also registers a page state whose
 * restore rebuilds this preview from the same file and locks it again. All screens, panels and the
 * current request are reached through the shared static state in DaneGlobalne.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokPodgladListaZalacznikowInfD;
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

public class KgDokWidokPodgladWnD6 extends KgDokFormularzWnD6 {
	
	/**
	 * Panel do wyswietlania na jego podstawie przyciskow edycji
	 */
	public class PanelKgDokFormularzWnD extends CLPanelBoczny {
		private final PdButton btnZalaczniki = new PdButton("Załączniki"),
			btnDrukuj = new PdButton("Drukuj"),
			btnDrukujDoPliku = new PdButton("<html><center>Drukuj do pliku</center></html>");
		
		public final PdButton dajBtnZalaczniki() {
			return btnZalaczniki;
		}
		
		/**
		 * Domyslny konstruktor panelu
		 */
		public PanelKgDokFormularzWnD() {
			PomocnikEkranu pe=new PomocnikEkranu();
			PdButton[] btBlokEwar=new PdButton[] {btnZalaczniki,btnDrukuj,btnDrukujDoPliku};
			pe.dodajPrzyciski(this,50,210,5,90,45,btBlokEwar);			
			
			/*
			 * Dodaj obsluge nacisniecia przycisku zalaczniki
			 */
			btnZalaczniki.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					//Usun panel boczny i zmien ekran na liste zalacznikow
					DaneGlobalne.cc.usunPanelBoczny();
					
					//Pobieranie idDokumentuTemp ze strony - potrzebne dla listy zalacznikow
					org.w3c.dom.Document doc
					=DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// The id is captured in a final local before the current request is discarded
					// two steps later, so the anonymous parameters object can still return it
					// afterwards.
					final String idDokumentu
					=PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					
					DaneGlobalne.eh.usunStaryWniosek();
					KgDokWidokPodgladListaZalacznikowInfD lista
					=new KgDokWidokPodgladListaZalacznikowInfD(
							WniosekWND.dajTypWniosku()
					);
					// The attachment list receives the document's temporary id as its only input
					// parameter.
					lista.ustawParametryWejsciowe(new IParametry() {
						public Object dajParametry() {
							return idDokumentu;
						}
					});
					DaneGlobalne.cc.dodaj(lista);
					DaneGlobalne.eh.inicjalizacjaKlasy();
					// Registers this preview as a restorable page only after the list screen is
					// added and initialised, so navigating back can rebuild the preview.
					dodajStrone();

					// Starts the list search at index 0, so the first result page is shown.
					lista.znajdzWnioski(0);
					
				}
			});
			
			//Obsluga przycisku "Drukuj"
			btnDrukuj.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
						String idDokumentu
							=DaneGlobalne.biezacyWniosek.dajIdDokumentu();
						// Passes true here, while the "Drukuj do pliku" handler passes false for
						// the same document id.
						PomocnikWydrukow.przygotowanieWydruku(idDokumentu,true);
				}
			});

			//Obsluga przycisku "Drukuj do pliku"
			btnDrukujDoPliku.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
						PomocnikWydrukow.przygotowanieWydruku(
							DaneGlobalne.biezacyWniosek.dajIdDokumentu(),false
						);
				}
			});
		}		
	} // PanelKgDokFormularzWnD
	
	/**
	 * Holds the file name so odtworzEkran can rebuild the preview. It stays null when the
	 * no-argument constructor is used.
	 */
	protected String plik=null;
	/**
	 * Panel boczny do wyswietlania przyciskow edycji
	 */
	private PanelKgDokFormularzWnD panelBoczny=null;
	
	/**
	 * Dajacy dostep do panelu bocznego
	 * @return Panel boczny
	 */
	public final PanelKgDokFormularzWnD dajPanelBoczny() {
		return panelBoczny;
	}
	

	/**
	 * Locks the fields on every page of the current request and disables save and back.
	 * odtworzEkran calls this after rebuilding the screen.
	 */
	public void podglad() {
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
		DaneGlobalne.cc.panelPrzyciski.
			ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(),false);
		DaneGlobalne.cc.panelPrzyciski.
			ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(),false);
	}

	/**
	 * Konstruktor bezparametryczny
	 */
	protected KgDokWidokPodgladWnD6() {
		// This constructor calls no superclass constructor explicitly and leaves plik null, so a
		// page restored from it would pass null to the file constructor.
		poKonstruktorze();
	}
	
	
	/**
	 * Konstruktor klasy
	 * @param plik Nazwa pliku z wnioskiem na którym operacja ma zostać wykonana
	 * @throws ENiewaznyIndeks Zgłaszany gdy indeks nie wskazuje na prawidłowy dokument
	 */
	public KgDokWidokPodgladWnD6(String plik) throws ENiewaznyIndeks {
		super(plik);
		this.plik=plik;
		poKonstruktorze();
		
	}
	
	/**
	 * Both constructors end here, so every instance gets a fresh side panel and the same button
	 * state. Save and back are disabled, and the date field is enabled and filled from the first
	 * element of the request's additional data.
	 */
	private void poKonstruktorze() {		
        panelBoczny=new PanelKgDokFormularzWnD();
        DaneGlobalne.cc.ustawPanelBoczny(panelBoczny);
        // zablokowanie przycisków zapisu i powrotu
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(),false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(),false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData,true);
        DaneGlobalne.cc.panelPrzyciski.txData.setText(
        		(String)DaneGlobalne.biezacyWniosek.
        			daneDodatkowe.get(DaneDodatkowe.elementy[0])
        );
	}

	/**
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v66.KgDokFormularzWnD6#dajInfo()
	 */
	public String dajInfo() {
		// This text also serves as the page id returned by idStrony in dodajStrone.
		return "PODGLĄD WN-D";
	}
	
	/**
	 * Dodaje aktualną stronę do struktury kontenera schowanego z guzikiem powrotu
	 */
	private void dodajStrone() {
		DaneGlobalne.cc.dodajStrone(
			new IStanEkranu() {
				public String idStrony() {
					return dajInfo();
				}
				
				public void odtworzEkran() {
					KgDokWidokPodgladWnD6 podglad=null;
					try {
						// If the file no longer points to a valid document, restoring stops
						// quietly and the preview is not locked.
						podglad=new KgDokWidokPodgladWnD6(plik);
					} catch (ENiewaznyIndeks e1) {
						return;					
					} 
					
					podglad.podglad();
				}
				
				// Always passes validation, so this stored page never blocks navigation.
				public boolean walidacja() {
					return true;
				}
			}
		);
	}
	
}
