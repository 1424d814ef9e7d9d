/*
 * Shows a WN-D application loaded from a file as a preview. The parent constructor builds the form
 * from the file, then poKonstruktorze installs a side panel with attachments, print and
 * print-to-file buttons, disables save and back, and fills the date field from the additional
 * data. The attachments button replaces the form with the attachment list for this document and
 * registers a page. Restoring that page rebuilds this preview from the remembered file path and
 * then calls podglad.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Document;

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

/**
 * Ekran dla wniosku WND<br>
 * 
 */
public class KgDokWidokPodgladWnD2 extends KgDokFormularzWnD2
{		
	/**
	 * Klasa implementuje panel boczny wyświetlany na ekranie KgDokWidokPodgladWnD2
	 *
	 */
	public class PanelKgDokFormularzWnD extends CLPanelBoczny
	{
		private final PdButton btnZalaczniki	   = new PdButton("Załączniki");
		private final PdButton btnDrukuj           = new PdButton("Drukuj");
		/**
		 * The HTML label lets the longer caption be centred, and wrap if needed, inside the
		 * button.
		 */
		private final PdButton btnDrukujDoPliku = new PdButton("<html><center>Drukuj do pliku</center></html>");
		
		public final PdButton dajBtnZalaczniki(){return btnZalaczniki;}
		
		/**
		 * Konstruktor
		 *
		 */
		public PanelKgDokFormularzWnD()
		{
			// The three buttons are laid out in the order of this array.
			new PomocnikEkranu().dodajPrzyciski(
					this,
					50,
					210,
					5,
					90,
					45,
					new PdButton[]
					{
						btnZalaczniki,
						btnDrukuj,
						btnDrukujDoPliku
					});
			
			btnZalaczniki.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					// Wywolaj ekran podgladu listy z zalacznikami kopii
					DaneGlobalne.cc.usunPanelBoczny();
					
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// The document id is read before the current application is removed, and kept
					// final so the parameter object below can return it later.
					final String idDokumentu = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					DaneGlobalne.eh.usunStaryWniosek();
					KgDokWidokPodgladListaZalacznikowInfD lista = new KgDokWidokPodgladListaZalacznikowInfD(WniosekWND.dajTypWniosku());
					lista.ustawParametryWejsciowe(new IParametry()
					{	
						@Override public Object dajParametry()
						{
							return idDokumentu;
						}
					});
					DaneGlobalne.cc.dodaj(lista);
					DaneGlobalne.eh.inicjalizacjaKlasy();
					
					// Dodaj stronę
					dodajStrone();			
					lista.znajdzWnioski(0);	
					
				}});
			
			btnDrukuj.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e)
				{				
					String idDokumentu=DaneGlobalne.biezacyWniosek.dajIdDokumentu();							
					PomocnikWydrukow.przygotowanieWydruku(idDokumentu,true);
				}});
			
			
			btnDrukujDoPliku.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e)
				{				
					PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(),false);
				}});
		}
	}
	
	/**
	 * The file path is kept so the page can rebuild the preview. It stays null when the protected
	 * constructor is used.
	 */
	protected String plik=null;
	
	private PanelKgDokFormularzWnD panelBoczny=null;
	
	/**
	 * Exposes the panel so code outside it can reach the attachments button through
	 * dajBtnZalaczniki.
	 */
	public final PanelKgDokFormularzWnD dajPanelBoczny(){return panelBoczny;}
	
	/**
	 * Konstruktor.
	 * Tworzy ekran na podstawie pliku<br>
	 * @param plik plik z danymi wniosku
	 * @throws ENiewaznyIndeks przy nieważnym indeksie
	 */
	public KgDokWidokPodgladWnD2(String plik) throws ENiewaznyIndeks
	{
		super(plik);		
		// The field can only be set after super returns. By then the parent constructor has loaded
		// the file, so the additional data read in poKonstruktorze is present.
		this.plik=plik;		
		poKonstruktorze();		
	}
	
	public void podglad()
	{
		// Zablokuj pola bieżącego wniosku
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
		
		// Dezaktywuj przyciski zapisz i powrót
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		// Unlike poKonstruktorze, this also locks every field on the pages, making the rebuilt
		// screen read-only.
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), false);		
	}
	
	protected KgDokWidokPodgladWnD2()
	{
		
		poKonstruktorze();
	}
	
	
	
	/**
	 * Czynności wykonywane po wczytaniu pliku
	 */
	private void poKonstruktorze()
	{				
		// Ustaw panel boczny
		panelBoczny=new PanelKgDokFormularzWnD();
		DaneGlobalne.cc.ustawPanelBoczny(panelBoczny);
		
		// Dezaktywuj przyciski zapisz i powrót, aktywuj pole daty
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), false);	
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);
		// Shows the first element of the additional data read from the file in the date field.
		DaneGlobalne.cc.panelPrzyciski.txData.setText((String)DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
	}
	
	/** Informuj o nazwie formularza w oknie wyboru ekranów */
	@Override
	public String dajInfo()
	{
		return "PODGLĄD WN-D";
	}
	
	private void dodajStrone()
	{
		// Dodaj stronę
		DaneGlobalne.cc.dodajStrone(new IStanEkranu()
		{
			@Override
			public String idStrony()
			{
				// The page is identified by the screen name, "PODGLĄD WN-D".
				return dajInfo();
			}
	
			@Override
			public void odtworzEkran()
			{
				try{
					// Rebuilding goes through the full file constructor, so the side panel and
					// buttons are set up again before podglad locks the fields.
					KgDokWidokPodgladWnD2 formularz = new KgDokWidokPodgladWnD2(plik);
					
					formularz.podglad();

				}catch(ENiewaznyIndeks e){
					
				}
			}
		
			@Override
			public boolean walidacja()
			{
				// Leaving this page never fails validation.
				return true;
			}
		});
	}
}
