/*
 * A read-only preview screen for a WN-D document built on the KgDokFormularzWnD6 form, with a side
 * panel of three buttons: attachments, print and print to file. Both constructors end in
 * poKonstruktorze, which installs the panel in the shared DaneGlobalne.cc container, disables the
 * save and back buttons, and fills the date field from the current request's extra data. podglad
 * then locks the form fields. The attachments button swaps this screen for an attachment list. It
 * also records a history page whose odtworzEkran rebuilds a fresh preview from the same plik, so
 * the user can return here.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v66;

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

public class KgDokWidokPodgladWnD6 extends KgDokFormularzWnD6
{

	public class PanelKgDokFormularzWnD extends CLPanelBoczny
	{

		/**
		 * Exposes the attachments button so callers can attach more listeners or change its state.
		 */
		public final PdButton dajBtnZalaczniki()
		{
			return btnZalaczniki;
		}

		public PanelKgDokFormularzWnD()
		{
			super();
			(new PomocnikEkranu()).dodajPrzyciski(this, 50, 210, 5, 90, 45, (new PdButton[] {
					btnZalaczniki, btnDrukuj, btnDrukujDoPliku
			}));
			btnZalaczniki.addActionListener(new ActionListener()
			{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					DaneGlobalne.cc.usunPanelBoczny();
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// The temporary document id is read before usunStaryWniosek runs, so it comes
					// from the request that is current when the button is clicked; it is final so
					// the anonymous IParametry below can capture it.
					final String idDokumentu = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					DaneGlobalne.eh.usunStaryWniosek();
					KgDokWidokPodgladListaZalacznikowInfD lista = new KgDokWidokPodgladListaZalacznikowInfD(
							WniosekWND.dajTypWniosku());
					lista.ustawParametryWejsciowe(new IParametry()
					{

						@Override
						public Object dajParametry()
						{
							return idDokumentu;
						}

					});
					DaneGlobalne.cc.dodaj(lista);
					DaneGlobalne.eh.inicjalizacjaKlasy();
					// Pushes a page for this preview before the list loads its first results, so
					// the history holds a way back to this screen.
					KgDokWidokPodgladWnD6.this.dodajStrone();
					// Starts the attachment list search from index 0.
					lista.znajdzWnioski(0);
				}

			});
			btnDrukuj.addActionListener(new ActionListener()
			{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					String idDokumentu = DaneGlobalne.biezacyWniosek.dajIdDokumentu();
					// The true flag here and false in the print-to-file handler are the only
					// difference between the two print paths.
					PomocnikWydrukow.przygotowanieWydruku(idDokumentu, true);
				}

			});
			btnDrukujDoPliku.addActionListener(new ActionListener()
			{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(),
							false);
				}

			});
		}

		private final PdButton btnZalaczniki = new PdButton("Za\u0142\u0105czniki");
		private final PdButton btnDrukuj = new PdButton("Drukuj");
		/**
		 * Swing renders the HTML label, centring the text across lines within the button.
		 */
		private final PdButton btnDrukujDoPliku = new PdButton(
				"<html><center>Drukuj do pliku</center></html>");

	}


	public final PanelKgDokFormularzWnD dajPanelBoczny()
	{
		return panelBoczny;
	}

	public void podglad()
	{
		// Locks every field on the container's pages and disables save and back again, in case
		// they were re-enabled after construction.
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(),
				false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(),
				false);
	}

	/**
	 * Runs only poKonstruktorze after the implicit super(), leaving plik at its null default.
	 */
	protected KgDokWidokPodgladWnD6()
	{
		poKonstruktorze();
	}

	public KgDokWidokPodgladWnD6(String plik) throws ENiewaznyIndeks
	{
		super(plik);
		this.plik = plik;
		poKonstruktorze();
	}

	private void poKonstruktorze()
	{
		panelBoczny = new PanelKgDokFormularzWnD();
		DaneGlobalne.cc.ustawPanelBoczny(panelBoczny);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(),
				false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(),
				false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData,
				true);
		// The first DaneDodatkowe element must hold a String or null; any other type makes this
		// cast throw ClassCastException.
		DaneGlobalne.cc.panelPrzyciski.txData.setText((String) DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
	}

	@Override
	public String dajInfo()
	{
		return "PODGL\u0104D WN-D";
	}

	private void dodajStrone()
	{
		DaneGlobalne.cc.dodajStrone(new IStanEkranu()
		{

			@Override
			public boolean walidacja()
			{
				// Always true, so leaving this page is never blocked by validation.
				return true;
			}

			@Override
			public String idStrony()
			{
				return KgDokWidokPodgladWnD6.this.dajInfo();
			}

			@Override
			public void odtworzEkran()
			{
				KgDokWidokPodgladWnD6 podglad = null;
				try
				{
					// Builds a new preview from the stored file name rather than reusing this
					// instance; if that throws ENiewaznyIndeks, the handler returns and nothing is
					// restored.
					podglad = new KgDokWidokPodgladWnD6(KgDokWidokPodgladWnD6.this.plik);
					podglad.podglad();
				}
				catch (ENiewaznyIndeks e1)
				{
					return;
				}
			}

		});
	}

	protected String plik = null;
	private PanelKgDokFormularzWnD panelBoczny = null;
}
