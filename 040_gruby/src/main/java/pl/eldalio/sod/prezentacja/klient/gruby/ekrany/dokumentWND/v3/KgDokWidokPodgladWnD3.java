/*
 * Shows a WN-D document as a read-only preview on top of the KgDokFormularzWnD3 form, which the
 * superclass constructor loads from the given file. After construction, poKonstruktorze installs a
 * side panel with Załączniki, Drukuj and Drukuj do pliku buttons, disables the save and back
 * buttons, and fills the date field from the document's additional data. The attachments button
 * swaps the screen for an attachment list of the previewed document. It also registers a page
 * state, so that returning to that page rebuilds this preview from the same file path and locks it
 * again through podglad.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v3;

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

public class KgDokWidokPodgladWnD3 extends KgDokFormularzWnD3 {

	/**
	 * Klasa opisująca panel boczny
	 */
	public class PanelKgDokFormularzWnD extends CLPanelBoczny {

		/**
		 * przycisk Załączniki
		 */
		private final PdButton btnZalaczniki = new PdButton("Załączniki");

		/**
		 * przycisk Drukuj
		 */
		private final PdButton btnDrukuj = new PdButton("Drukuj");

		/**
		 * przycisk DrukujDoPliku
		 */
		private final PdButton btnDrukujDoPliku = new PdButton("<html><center>Drukuj do pliku</center></html>");

		public final PdButton dajBtnZalaczniki() {
			return btnZalaczniki;
		}

		public PanelKgDokFormularzWnD() {

			new PomocnikEkranu().dodajPrzyciski(this, 50, 210, 5, 90, 45, new PdButton[] { btnZalaczniki, btnDrukuj, btnDrukujDoPliku });

			btnZalaczniki.addActionListener(new ActionListener() {
				/**
				 * Wywołaj
				 *
				 * @param e opakowuje informacje o zdarzeniu
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					DaneGlobalne.cc.usunPanelBoczny();
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// The temporary document id is read from the current request DOM before
					// usunStaryWniosek runs on the next line, so the list receives the id of the
					// document being previewed.
					final String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					DaneGlobalne.eh.usunStaryWniosek();
					final KgDokWidokPodgladListaZalacznikowInfD lista = new KgDokWidokPodgladListaZalacznikowInfD(WniosekWND.dajTypWniosku());
					// The list gets its input through an IParametry whose dajParametry returns the
					// captured final id.
					lista.ustawParametryWejsciowe(new IParametry() {

						/**
						 * Daj parametry
						 */
						@Override
						public Object dajParametry() {
							return idDokumentu;
						}
					});
					DaneGlobalne.cc.dodaj(lista);
					DaneGlobalne.eh.inicjalizacjaKlasy();
					// The page state registered here lets navigation come back to this preview,
					// rebuilding it through odtworzEkran.
					dodajStrone();
					// The search starts at index 0, only after the list has been added and the
					// screen initialised.
					lista.znajdzWnioski(0);
				}
			});

			btnDrukuj.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String idDokumentu = DaneGlobalne.biezacyWniosek.dajIdDokumentu();
					// Both print buttons pass the current document's id; the only difference is
					// the flag, true here and false for printing to a file.
					PomocnikWydrukow.przygotowanieWydruku(idDokumentu, true);
				}
			});

			btnDrukujDoPliku.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(), false);
				}
			});
		}

	}

	/**
	 * Kept so that odtworzEkran can reopen the same file; it stays null when the protected
	 * constructor is used.
	 */
	protected String plik = null;
	private PanelKgDokFormularzWnD panelBoczny = null;

	public final PanelKgDokFormularzWnD dajPanelBoczny() {
		return panelBoczny;
	}

	
	/**
	 * Locks the fields on all pages and disables save and back; odtworzEkran calls it after
	 * rebuilding the screen.
	 */
	public void podglad() {
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), false);		
	}

	/**
	 * Buduje obiekt KgDokWidokPodgladWnD3
	 */
	protected KgDokWidokPodgladWnD3() {
		poKonstruktorze();
	}

	/**
	 * Buduje obiekt KgDokWidokPodgladWnD3
	 * 
	 * @param plik
	 *            ścieżka do pliku
	 * @throws ENiewaznyIndeks
	 */
	public KgDokWidokPodgladWnD3(String plik) throws ENiewaznyIndeks {
		// The field is assigned only after super(plik) returns, because Java allows no statement
		// before the superclass constructor call.
		super(plik);
		this.plik = plik;
		poKonstruktorze();
	}

	private void poKonstruktorze() {
		this.panelBoczny = new PanelKgDokFormularzWnD();
		DaneGlobalne.cc.ustawPanelBoczny(panelBoczny);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), false);
		// The date field is made available, while save and back are made unavailable, and it is
		// then filled with the additional-data entry keyed by DaneDodatkowe.elementy[0], cast to
		// String.
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);
		DaneGlobalne.cc.panelPrzyciski.txData.setText((String) DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
	}

	/**
	 * Daj info
	 */
	@Override
	public String dajInfo() {
		return "PODGLĄD WN-D";
	}

	private void dodajStrone() {
		// The page is identified by dajInfo, "PODGLĄD WN-D", and its walidacja returns true
		// unconditionally, so leaving it is never blocked.
		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
			@Override
			public String idStrony() {
				return dajInfo();
			}

			@Override
			public boolean walidacja() {
				return true;
			}

			@Override
			public void odtworzEkran() {
				KgDokWidokPodgladWnD3 podglad = null;
				try {
					// If rebuilding throws ENiewaznyIndeks, podglad is skipped and the exception
					// is not passed on.
					podglad = new KgDokWidokPodgladWnD3(plik);
					podglad.podglad();
				} catch (ENiewaznyIndeks e) {
					
				}

			}
		});
	}
}
