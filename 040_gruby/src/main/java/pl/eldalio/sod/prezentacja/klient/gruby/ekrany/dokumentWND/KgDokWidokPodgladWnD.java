package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLPanelBoczny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Ekran dla wniosku WND<br>
 * 
 */
public class KgDokWidokPodgladWnD extends KgDokFormularzWnD 
{		
	/**
	 * Klasa implementuje panel boczny wyświetlany na ekranie KgDokWidokPodgladWnD
	 *
	 */
	public class PanelKgDokWidokPodgladWnD extends CLPanelBoczny
	{
		/**
		 * This panel offers only printing. Unlike the WN-D2 preview, it has no attachments button.
		 */
		private PdButton btnDrukuj=new PdButton("Drukuj");
		private PdButton btnDrukujPlik=new PdButton("Drukuj do pliku");
		
		/**
		 * Konstruktor
		 *
		 */
		public PanelKgDokWidokPodgladWnD()
		{	
			btnDrukuj.setBounds(5,140,90,30);
			btnDrukujPlik.setBounds(5,180,90,30);
			
			this.add(btnDrukuj);			
			this.add(btnDrukujPlik);			
			
			btnDrukuj.setFocusable(true);
			//Funkcjonalność przycisków
			btnDrukuj.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e)
				{				
					// True prints directly, false prints to a file, both for the currently loaded
					// document.
					PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(),true);  
				}});
			
			
			btnDrukujPlik.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e)
				{				
					PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(),false);  
				}});
			
		}
	}
	
	
	/**
	 * Konstruktor.
	 * Tworzy ekran na podstawie pliku<br>
	 * @param plik plik z danymi wniosku
	 * @throws ENiewaznyIndeks przy nieważnym indeksie
	 */
	public KgDokWidokPodgladWnD(String plik) throws ENiewaznyIndeks
	{
		// The parent loads the file and sets itself as the current screen, and this is called
		// again afterwards so this preview is the current one.
		super(plik);
		poKonstruktorze();
	}
	
	/**
	 * Czynności wykonywane po wczytaniu pliku
	 */
	private void poKonstruktorze()
	{	
		// Ustawienie ekranu bieżącego
		DaneGlobalne.ustawBiezacyEkran(this);
		
		// Zablokuj pola bieżącego wniosku
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
		
		// Ustaw panel boczny
		DaneGlobalne.cc.ustawPanelBoczny(new PanelKgDokWidokPodgladWnD());
		
		// Dezaktywuj przycisk zapisz i aktywuj powrót
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		// The fields are locked and save is disabled, but Back stays active so the user can leave
		// the read-only view.
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), true);		
	}
	
	/** Informuj o nazwie formularza w oknie wyboru ekranów */
	@Override
	public String dajInfo()
	{
		return "PODGLĄD WN-D";
	}
}
