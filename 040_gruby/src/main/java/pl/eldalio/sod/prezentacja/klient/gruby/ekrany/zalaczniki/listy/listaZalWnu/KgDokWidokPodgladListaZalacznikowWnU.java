/*
 * Concrete attachment list screen that adds detail, print and print-to-file buttons to the base
 * search panel. Each button acts on the row selected in the inherited table. The detail button
 * opens the attachment view matching the row type, then registers a page state through dodajStrone
 * that can rebuild this list with the same parent id and PESEL.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.TabelaWynikowListaZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.KgDokWidokZalacznikUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.KgDokWidokZalacznikUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.KgDokWidokZalacznikUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLWprowadzFolder;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * lista załączników
 * 
 */
public class KgDokWidokPodgladListaZalacznikowWnU extends
		AbsKgDokWidokPodgladListaZalacznikowWnU {

	private PdButton btSzczegoly = new PdButton("Szczegóły");
	private PdButton btDrukuj = new PdButton("Drukuj");
	private PdButton btDrukujPlik = new PdButton("Drukuj do pliku");

	public KgDokWidokPodgladListaZalacznikowWnU() {

		// Placed in the same column as the base class buttons, 40 pixels apart, below Odśwież and
		// Nowe warunki.
		btSzczegoly.setBounds(370 + DL, 170, 120, 30);
		add(btSzczegoly);

		btDrukuj.setBounds(370 + DL, 210, 120, 30);
		add(btDrukuj);

		btDrukujPlik.setBounds(370 + DL, 250, 120, 30);
		add(btDrukujPlik);

		btSzczegoly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				TabelaWynikowListaZalacznikow.Wiersz wiersz =tabela.dajWybranyWiersz();
				
				if(wiersz == null)
					return;
				
				// The current screen is pushed before the attachment view is chosen or built.
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				AbsZalacznik zalacznik = null;
					
				try{
				
					// The type strings are the labels that znajdzWnioski writes into rows, and the
					// version is parsed as an int from the row.
					if("INF-U-P".equals(wiersz.typ)){
						zalacznik = new KgDokWidokZalacznikUP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));						
					}				
					
					if("WNU-II".equals(wiersz.typ)){
						zalacznik = new KgDokWidokZalacznikUZ(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));

					}				
					
					if("INF-U-G".equals(wiersz.typ)){
						zalacznik = new KgDokWidokZalacznikUG(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
					}			
					
					if("INF-U-A".equals(wiersz.typ)){
						zalacznik = new KgDokWidokZalacznikUA(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
					}
					
					
				}catch(ENiewaznyIndeks e){
//					Błędny indeks
					DaneGlobalne.eh.anuluj();

					// An invalid index ends the action after cancelling and forcing a re-index, so
					// no view is shown.
					PomocnikWniosku.wymusReindeks();
					
					return;
				}

				// A row type outside the four known ones leaves no view to show.
				if(zalacznik == null)
					return;
				
				DaneGlobalne.eh.inicjalizacjaKlasy();
				
				zalacznik.podglad();
				
				// After the view is shown, this list is recorded as a page so it can be rebuilt
				// later.
				dodajStrone();
			}
		});
		
		btDrukuj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				// Printing goes by the document id of the selected row; the flag is true here and
				// false in the print-to-file variant.
				TabelaWynikowListaZalacznikow.Wiersz wiersz =tabela.dajWybranyWiersz();
				
				if(wiersz == null)
					return;
				
//				przygotowanie wydruku
				
				PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu, true);					
				
				
				
			}
		});


		btDrukujPlik.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				TabelaWynikowListaZalacznikow.Wiersz wiersz =tabela.dajWybranyWiersz();
				
				if(wiersz == null)
					return;
				
//				folder
				
				String katalog = CLWprowadzFolder.dajFolder();
				
				// A null folder ends the action before anything is printed.
				if(katalog == null)
					return;
				
//				przygotowanie wydruku
				
				PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu, false);
					
			}
		});


		// Enables the back button in the shared button panel each time this screen is built.
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski
						.dajPrzyciskPowrot(), true);
	}
	
	private void dodajStrone() {
		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
			public String idStrony() {
				return dajInfo();
			}

			// These fields are captured when the page is registered, so the restored list uses the
			// parent id and PESEL from that moment, not later edits; the surname filter is not
			// kept.
			final String idDokNad = pozyskajParametry();
			
			String pesel = peselPracownika.getText();
			
			
			
			public void odtworzEkran() {
				// Restoring builds a fresh list whose parameter returns the saved id, adds it, and
				// runs the search in mode 0, which shows the message if nothing matches.
				KgDokWidokPodgladListaZalacznikowWnU lista = new KgDokWidokPodgladListaZalacznikowWnU();

				lista.ustawParametryWejsciowe(new IParametry() {
					public Object dajParametry() {
						return idDokNad;
					}
				});

				DaneGlobalne.cc.dodaj(lista);
				
				DaneGlobalne.eh.inicjalizacjaKlasy();
				
				lista.peselPracownika.setText(pesel);
				
				lista.znajdzWnioski(0);	
			}

			public boolean walidacja() {
				return true;
			}
		});
	}
	
	/**
	 * Same checks as the base class search: returns null unless the parameter is a String.
	 */
	private String pozyskajParametry() {

		// pobranie identyfikatora z obiektu IParametry
		IParametry par = dajParametryWejsciowe();

		if (par == null)
			return null;

		Object obiektParametru = par.dajParametry();

		if (obiektParametru == null || !(obiektParametru instanceof String))
			return null;

		return (String) obiektParametru;
	}

	/**
	 * Also used as the page id in dodajStrone.
	 */
	public String dajInfo() {
		return "PODGLĄD ZAŁĄCZNIKÓW WN-U";
	}
}
