/*
 * Shows a loaded Wn-D document in read-only mode on top of the KgDokFormularzWnD4 form. After
 * either constructor, poKonstruktorze installs a side panel with three buttons, disables save and
 * back, and puts the stored date into the date field. The Drukuj and Drukuj do pliku buttons print
 * the current document. The Załączniki button moves to the attachment list for this document and
 * records a page state whose restore rebuilds this preview from the same plik and locks it with
 * podglad.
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

public class KgDokWidokPodgladWnD4  extends KgDokFormularzWnD4 {

	/**
	 * Side panel whose buttons PomocnikEkranu lays out in array order; being an inner class, its
	 * listeners can call the enclosing screen's dodajStrone and so reach its plik.
	 */
	public class PanelKgDokFormularzWnD extends CLPanelBoczny {

		private final PdButton btnZalaczniki = new PdButton("Załączniki");

		public final PdButton dajBtnZalaczniki() {
			return btnZalaczniki;
		}

		private final PdButton btnDrukuj = new PdButton("Drukuj");
		private final PdButton btnDrukujDoPliku = new PdButton("<html><center>Drukuj do pliku</center></html>");

		public PanelKgDokFormularzWnD() {
			super();

			new PomocnikEkranu()
					.dodajPrzyciski(this, 50, 210, 5, 90, 45,
							new PdButton[] { btnZalaczniki, btnDrukuj, btnDrukujDoPliku });

			btnZalaczniki.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					DaneGlobalne.cc.usunPanelBoczny();

					// zapamiętanie id dokumentu
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// The temporary id is read into a final local before usunStaryWniosek releases
					// the current application, so the anonymous IParametry below can still hand it
					// to the attachment list afterwards.
					final String idDokumentu = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

					// zwolnienie dokumentu
					DaneGlobalne.eh.usunStaryWniosek();

					// The list is built with WniosekWND's application type, then added and
					// initialised; dodajStrone records this preview before znajdzWnioski(0) runs,
					// so going back can rebuild it.
					KgDokWidokPodgladListaZalacznikowInfD lista = new KgDokWidokPodgladListaZalacznikowInfD(WniosekWND
							.dajTypWniosku());
					lista.ustawParametryWejsciowe(new IParametry() {
						public Object dajParametry() {
							return idDokumentu;
						}
					});

					DaneGlobalne.cc.dodaj(lista);
					DaneGlobalne.eh.inicjalizacjaKlasy();

					// odłożenie obecnej strony
					dodajStrone();
					lista.znajdzWnioski(0);
				}
			});

			// Both print buttons pass the current application's document id to
			// przygotowanieWydruku and differ only in the flag: true here, false for Drukuj do
			// pliku.
			btnDrukuj.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String idDokumentu = DaneGlobalne.biezacyWniosek.dajIdDokumentu();
					PomocnikWydrukow.przygotowanieWydruku(idDokumentu, true);
				}
			});

			btnDrukujDoPliku.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(), false);
				}
			});

		}
	}

	/**
	 * Source file path; only the String constructor sets it, the protected one leaves it null, and
	 * the recorded page state reuses it to reopen the same file.
	 */
	protected String plik = null;

	private PanelKgDokFormularzWnD panelBoczny = null;

	public final PanelKgDokFormularzWnD dajPanelBoczny() {
		return panelBoczny;
	}

	/**
	 * Puts an already built preview into read-only mode by locking the fields on every page in
	 * DaneGlobalne.cc.strony and disabling save and back; odtworzEkran calls it right after
	 * rebuilding.
	 */
	public void podglad() {
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski
				.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski
				.dajPrzyciskPowrot(), false);
	}

	/**
	 * Relies on the superclass no-argument constructor, so plik stays null and a page recorded
	 * from this instance would reopen with null.
	 */
	protected KgDokWidokPodgladWnD4() {
		poKonstruktorze();
	}

	public KgDokWidokPodgladWnD4(String plik) throws ENiewaznyIndeks {
		super(plik);
		this.plik = plik;
		poKonstruktorze();
	}

	/**
	 * Shared tail of both constructors: panelBoczny is assigned before it is installed, so
	 * dajPanelBoczny returns the shown panel. The date field is enabled and filled from the first
	 * DaneDodatkowe element, which must be a String or the cast throws ClassCastException.
	 */
	private void poKonstruktorze() {
		// # utworzenie panelu bocznego
		panelBoczny = new PanelKgDokFormularzWnD();
		DaneGlobalne.cc.ustawPanelBoczny(panelBoczny);
		// #wyłączenie niektórych przycisków
		DaneGlobalne.cc.panelPrzyciski
				.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski
				.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski.txData, true);
		// # wstawienie daty dokumentu
		DaneGlobalne.cc.panelPrzyciski.txData
				.setText((String) DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
	}

	/**
	 * The same text becomes idStrony of the page state recorded by dodajStrone.
	 */
	public String dajInfo() {
		return "PODGLĄD WN-D";
	}

	private void dodajStrone() {
		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
			public String idStrony() {
				return dajInfo();
			}

			public void odtworzEkran() {
				try {
					// Restoring builds a fresh preview from plik and locks it; if loading throws
					// ENiewaznyIndeks, it is caught and nothing further happens.
					new KgDokWidokPodgladWnD4(plik).podglad();
				} catch (ENiewaznyIndeks e) {
				}
			}

			public boolean walidacja() {
				return true;
			}
		});
	}
}
