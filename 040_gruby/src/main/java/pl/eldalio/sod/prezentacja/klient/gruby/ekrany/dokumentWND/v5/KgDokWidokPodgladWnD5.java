/*
 * Shows a saved WN-D document read-only, with a side panel for attachments and printing. Each
 * constructor runs poKonstruktorze, which installs the panel, turns off the save and back buttons
 * and fills the date field from the first extra data element; podglad also locks the fields on
 * every page. The attachments button swaps this screen for the attachment list and registers a
 * page whose restore callback builds a fresh preview from the same plik, so leaving the list can
 * bring this view back.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5;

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

public class KgDokWidokPodgladWnD5 extends KgDokFormularzWnD5
{
	/**
	 * Panel boczny z przyciskami załączników i wydruku
	 */
	public class PanelKgDokFormularzWnD extends CLPanelBoczny
	{
		private final PdButton btnZalaczniki = new PdButton("Załączniki");

		public final PdButton dajBtnZalaczniki()
		{
			return btnZalaczniki;
		}
		
		private final PdButton btnDrukuj = new PdButton("Drukuj");
		private final PdButton btnDrukujDoPliku = new PdButton("<html><center>Drukuj do pliku</center></html>");
		
		public PanelKgDokFormularzWnD()
		{
			/*przyciski z boku*/
			final PomocnikEkranu pe= new PomocnikEkranu();
			// All three buttons go through one dodajPrzyciski call, and the array decides which
			// buttons the helper receives and in what order.
			pe.dodajPrzyciski(this, 50, 
							210, 5,
							90, 45,
							new PdButton[]	{						
												btnZalaczniki,
												btnDrukuj,
												btnDrukujDoPliku
											});
			
			/*przyciski: eventy*/
			btnZalaczniki.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					DaneGlobalne.cc.usunPanelBoczny();
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// The temporary document id is read here, while the current application's DOM
					// is still the previewed one, because usunStaryWniosek runs on the next line.
					String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					DaneGlobalne.eh.usunStaryWniosek();
					
					//W zależności od typu dokumentu wybieramy listę dokumentów
					KgDokWidokPodgladListaZalacznikowInfD lista = 
							new KgDokWidokPodgladListaZalacznikowInfD( WniosekWND.dajTypWniosku());
					// The list gets the id through an IParametry callback, which the anonymous
					// class can capture because idDokumentu is never reassigned.
					lista.ustawParametryWejsciowe( new IParametry()
					{
						public Object dajParametry()
						{ return (Object)idDokumentu; }
					});
					
					DaneGlobalne.cc.dodaj(lista);
					
					DaneGlobalne.eh.inicjalizacjaKlasy();
					// Registers the preview as a page after the list is added and initialised, so
					// restoring it rebuilds this screen from plik.
					dodajStrone();
					// Starts the list's search at index 0 only after the page is registered.
					lista.znajdzWnioski(0);
				}
			});
			
			btnDrukuj.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{	
					String idDokumentu = DaneGlobalne.biezacyWniosek.dajIdDokumentu();
					// Drukuj and the to-file button call the same helper with the current document
					// id and differ only in the flag: true here, false in the other listener.
					PomocnikWydrukow.przygotowanieWydruku( idDokumentu, true);
				}
			});
			
			btnDrukujDoPliku.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					PomocnikWydrukow.przygotowanieWydruku( DaneGlobalne.biezacyWniosek.dajIdDokumentu(), false);
				}
			});
		}
	}
	
	/**
	 * Set only by the String constructor and reused by dodajStrone to rebuild the preview; with
	 * the protected constructor it stays null, and null is what the rebuild passes.
	 */
	protected String plik = null;
	private PanelKgDokFormularzWnD panelBoczny = null;
	
	/**
	 * Zwraca panel boczny
	 * 
	 * @return panelBoczny
	 */
	public final PanelKgDokFormularzWnD dajPanelBoczny()
	{ return panelBoczny; }
			
	/**
	 * Locks fields on every page in cc.strony and disables save and back again; the restore
	 * callback calls it on each rebuilt preview.
	 */
	public void podglad()
	{
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc
				(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc
				(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), false);
	}
	
	protected KgDokWidokPodgladWnD5()
	{
		super();
		poKonstruktorze();
	}
	
	public KgDokWidokPodgladWnD5(String plik) throws ENiewaznyIndeks
	{
		super(plik);
		
		this.plik = plik;
		poKonstruktorze();		
	}
	
	private void poKonstruktorze()
	{
		panelBoczny = new PanelKgDokFormularzWnD();
		DaneGlobalne.cc.ustawPanelBoczny(panelBoczny);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), false);
		
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski.txData, true);
		// The value stored under the first DaneDodatkowe element is cast to String, so that entry
		// must hold a String or null or the cast throws ClassCastException.
		DaneGlobalne.cc.panelPrzyciski.txData.setText((String)
				DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));		
	}
	
	public String dajInfo() 
	{ return "PODGLĄD WN-D"; }

	/**
	 * Dodaje stronę podglądu do kontenera ekranów
	 */
	private void dodajStrone()
	{
		DaneGlobalne.cc.dodajStrone(new IStanEkranu() 
				{
					// The page id is the dajInfo label, "PODGLĄD WN-D".
					public String idStrony() { return dajInfo(); }
					
					public void odtworzEkran()
					{
						KgDokWidokPodgladWnD5 podglad = null;
						
						try
						{
							// If the constructor throws ENiewaznyIndeks, the empty catch ends the
							// restore and podglad is not called.
							podglad = new KgDokWidokPodgladWnD5(plik);
							podglad.podglad();
						}
						catch(ENiewaznyIndeks e) { }						
					}
					
					// Always true, so this page never blocks navigation.
					public boolean walidacja() 
					{ return true; }
				});
	}	
}
