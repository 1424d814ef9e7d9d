/*
 * Shows a read-only preview of an INF-D application on top of the form built by the superclass.
 * The constructor loads the form, then registers this screen globally, locks its fields, installs
 * a side panel with three buttons and disables the save button. The attachments button swaps the
 * screen for an attachment list bound to the document's temporary id and records a history page
 * that can rebuild this preview from the stored path. Both print buttons pass the current document
 * id to the print helper and differ only in the boolean flag.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokPodgladListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLPanelBoczny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
* Klasa przeznaczona do wyświetlania podglądu wniosku INF-D
* kontroluje wygląd ekranu (<code>PanelKgDokWidokPodgladInfD</code>)
* obsługuje kontrolki zależne tylko od tego ekranu
*/
public class KgDokWidokPodgladInfD extends KgDokFormularzInfD
{
	/**
	 * Side panel whose buttons sit in one column 90 wide, at heights 100, 140 and 180, each 30
	 * tall with a 10 pixel gap.
	 */
	public class PanelKgDokWidokPodgladInfD extends CLPanelBoczny
	{
		private PdButton btnZalaczniki=new PdButton("Załączniki");
		private PdButton btnDrukuj=new PdButton("Drukuj");
		private PdButton btnDrukujPlik=new PdButton("<html><center>Drukuj do pliku</center></html>");
		public PdButton dajBtnZalaczniki(){
			return btnZalaczniki;
		}

		public PanelKgDokWidokPodgladInfD()
		{
			btnZalaczniki.setBounds(5,100,90,30);
			btnDrukuj.setBounds(5,140,90,30);
			btnDrukujPlik.setBounds(5,180,90,30);
			
			add(btnZalaczniki);
			add(btnDrukuj);
			add(btnDrukujPlik);
			
			btnZalaczniki.setFocusable(true);
			btnDrukuj.setFocusable(true);		
			
			btnZalaczniki.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						DaneGlobalne.cc.usunPanelBoczny();
						Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
						// The id is read from the current application's DOM before
						// usunStaryWniosek runs and is kept final so the anonymous IParametry can
						// return it to the list later.
						final String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
						DaneGlobalne.eh.usunStaryWniosek();
						KgDokWidokPodgladListaZalacznikowInfD lista=new KgDokWidokPodgladListaZalacznikowInfD(WniosekINFD.dajTypWniosku());
						lista.ustawParametryWejsciowe(new IParametry()
							{
								public Object dajParametry()
								{
									return idDokumentu;
								}
							});
						DaneGlobalne.cc.dodaj(lista);
						DaneGlobalne.eh.inicjalizacjaKlasy();
						// Registers a history entry for this preview after the list has been
						// added, so the user can come back to it.
						dodajStrone();
						lista.znajdzWnioski(0);
					}
				}
			);
			
			btnDrukuj.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Passes true for plain printing; the file button below passes false.
						PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(), true);
					}
				}
			);

			btnDrukujPlik.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(), false);
					}
				}
			);	
		}
		
		
	}

	protected String plik=null;
	private PanelKgDokWidokPodgladInfD panelBoczny=null;
	
	public PanelKgDokWidokPodgladInfD dajPanelBoczny()
	{
		return panelBoczny;
	}
	
	/**
	 * Also disables the back button, which poKonstruktorze leaves alone; odtworzEkran calls this
	 * after rebuilding the screen.
	 */
	public void podglad()
	{
		DaneGlobalne.biezacyWniosek.zablokujPola( DaneGlobalne.cc.strony );
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false); //wylacz przycisk zapisz
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), false);
	}

	public KgDokWidokPodgladInfD(String plik) throws ENiewaznyIndeks
	{
		super(plik);

		// Kept so odtworzEkran can build a new preview from the same path.
		this.plik = plik;
		poKonstruktorze();
	}

	private void poKonstruktorze()
	{
		DaneGlobalne.ustawBiezacyEkran( this );

		DaneGlobalne.biezacyWniosek.zablokujPola( DaneGlobalne.cc.strony );
		panelBoczny=new PanelKgDokWidokPodgladInfD();
		DaneGlobalne.cc.ustawPanelBoczny(panelBoczny);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false); //wylacz przycisk zapisz
	}
	
	private void dodajStrone()
	{
		DaneGlobalne.cc.dodajStrone(
			new IStanEkranu(){
				public String idStrony() {
					return dajInfo();
				}
				// Builds a fresh preview instead of reusing this instance; if the constructor
				// throws ENiewaznyIndeks, nothing is restored.
				public void odtworzEkran() {
					try {
						KgDokWidokPodgladInfD podglad = new KgDokWidokPodgladInfD(plik);
						podglad.podglad();
					} catch (ENiewaznyIndeks e) {
						return;
					}
				}
				// The preview has no editable data, so leaving it always passes validation.
				public boolean walidacja() {
					return true;
				}
			}
		);
	}

	public String dajInfo()
	{
		return "PODGLĄD INF-D";
	}	
	
}
