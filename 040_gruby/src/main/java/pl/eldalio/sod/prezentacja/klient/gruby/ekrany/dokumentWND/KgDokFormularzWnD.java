/*
 * Builds the WN-D form screen and a side panel of four buttons that act on the globally shared
 * current request, DaneGlobalne.biezacyWniosek. Each constructor fills or loads the shared form
 * pages and then calls poKonstruktorze, which installs the panel, reinitialises the handler in
 * DaneGlobalne.eh and disables the save button and date field. Defer saves the request and reads
 * its reporting period. For years after 2007 it converts the DOM after confirmation, deletes the
 * old file, rebuilds the index and opens KgDokFormularzWnD2; otherwise it returns to the list. The
 * two send buttons reject such periods and send with different signature kinds. Failures travel as
 * EBrakMozliwosciZapisu and are shown and logged only when czyDialog is true.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd.KgDokWidokListaWnD;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLPanelBoczny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * The file-based constructors leave loading to KgDokWidokWnD, while the no-argument and Document
 * constructors write straight into the shared pages DaneGlobalne.cc.strony.
 */
public class KgDokFormularzWnD extends KgDokWidokWnD{
	@SuppressWarnings("serial")
	public class PanelKgDokFormularzWnD extends CLPanelBoczny
	{
		/**
		 * The HTML wrapping lets the long labels break over lines inside the 90-pixel-wide
		 * buttons.
		 */
		private PdButton btnWyslij= new PdButton("<html><center>Wy\u015blij z podpisem PFRON</center></html>");
		private PdButton btnWyslijCK = new PdButton("<html><center>Wy\u015blij z podpisem kwalifikowanym</center></html>");
		private PdButton btnOdloz = new PdButton("<html><center>Od\u0142\u00f3\u017c do edycji</center></html>");
		private PdButton btnPowrot= new PdButton("Powr\u00f3t");
	
		public PanelKgDokFormularzWnD()
		{
			// Absolute bounds stack the buttons at 60-pixel steps from y=180. The
			// qualified-signature button is 4 pixels wider, starts 2 pixels further left and has
			// zero margins.
			btnWyslij.setBounds(5, 180, 90, 50);
			btnWyslijCK.setBounds(3, 240, 94, 50);
			btnWyslijCK.setMargin(new Insets(0, 0, 0, 0));
			btnOdloz.setBounds(5, 300, 90, 50);			
			btnPowrot.setBounds(5, 360, 90, 50);
			
			add(btnWyslij);
			add(btnWyslijCK);
			add(btnOdloz);			
			add(btnPowrot);
			
			btnWyslij.setFocusable(true);
			btnWyslijCK.setFocusable(true);
			btnOdloz.setFocusable(true);
			btnPowrot.setFocusable(true);
					
			/*
			 * Odłóż do edycji
			 */
			btnOdloz.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// When the handler's save returns false the action stops quietly, before
						// anything is stored or converted.
						if(!DaneGlobalne.eh.zapiszWniosek())
							return;
						DaneGlobalne.biezacyWniosek.zachowajWniosek();
						DaneGlobalne.biezacyWniosek.poZachowaniu();
						// The DOM is taken only after zachowajWniosek and poZachowaniu have run.
						Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
						// The id is kept so the old file can be found in the index and deleted
						// after conversion.
						String idDoc = PomocnikDOM.ustawIdJezeliPotrzeba(doc);
						// Empties the signature attribute of the deferred request.
						PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis","");
						String okresSpr = PomocnikDOM.dajWartosc(doc,IWniosekWND2.xPathOkresSprawozdawczy);
						if(okresSpr == null)
							throw new EBrakMozliwosciZapisu("Brak okresu sprawozdawczego");
						Calendar calendar = null;
						try
						{
							calendar = PdFormat.dajDateOkresuSprawozdawczego(okresSpr);
						}catch (ParseException pe)
						{
							// The parse failure is turned into EBrakMozliwosciZapisu so that all
							// errors reach the single catch below.
							throw new EBrakMozliwosciZapisu("B\u0142\u0119dny format okresu sprawozdawczego");
						}
						// A period that parses to 2008 or later takes the conversion branch; 2007
						// or earlier takes the plain save and return to the list.
						if(calendar.get(Calendar.YEAR)>2007)
						{
							if(!DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno zmieni\u0107 okres sprawozdawczy?\n" +
									"Spowoduje to konwersj\u0119 wniosku WND do formatu SOD4.",
									"Pytanie",DaneGlobalne.formularzGlowny))
									{
										DaneGlobalne.dajLogBld().loguj("Czy na pewno zmieni\u0107 okres sprawozdawczy?\n" +
												"Spowoduje to konwersj\u0119 wniosku WND do formatu SOD4.Anulowano operacj\u0119 konwersji.");
										// With false, the catch skips both the dialog and the
										// error log, so the cancellation is recorded only by the
										// log line above.
										throw new EBrakMozliwosciZapisu("Anulowano operacj\u0119 konwersji.",false);
									}
							
							// Conversion: drop both monthly attributes and the second period,
							// reset ogolem to "0,00", and recreate both counts as empty strings.
							PomocnikDOM.usunWezel(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac1");
							PomocnikDOM.usunWezel(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac2");
							PomocnikDOM.usunWezel(doc,IWniosekWND2.xPathKwota);
							PomocnikWniosku.utworzObiekt(doc,IWniosekWND2.xPathKwota,"0,00");
							PomocnikDOM.usunWezel(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2");
							PomocnikWniosku.utworzObiekt(doc,IWniosekWND2.xPathLiczbaINFDP,"");
							PomocnikWniosku.utworzObiekt(doc,IWniosekWND2.xPathLiczbaINFDZ,"");	
							
							// The converted DOM is saved before the old file is deleted and the
							// index rebuilt.
							DaneGlobalne.biezacyWniosek.zapiszWniosek(false);
							DaneGlobalne.cc.usunPanelBoczny();
							DaneGlobalne.eh.usunStaryWniosek();
							try
							{	
								// The path comes from the index entry for idDoc. Any exception
								// here becomes a non-dialog error, so the user sees nothing and
								// reindexing is skipped.
								new File(PomocnikIndeksowania.dajInstancje().dajDaneIndeksowe(idDoc).dajPlik()).delete();
							}
							catch(Exception e2)
							{
								throw new EBrakMozliwosciZapisu("Nie mo\u017cna usun\u0105\u0107 starej wersji wniosku.",false);
							}
							PomocnikIndeksowania.dajInstancje().przeindeksowanie();
							DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomy\u015blnie", JOptionPane.INFORMATION_MESSAGE, DaneGlobalne.formularzGlowny);
							// The document handed to the new form carries wersjaTypu "2".
							PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(2));
							DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomy\u015blnie");
							// The instance is created only for what its constructor does; the
							// reference is dropped.
							new KgDokFormularzWnD2(doc);
							DaneGlobalne.eh.inicjalizacjaKlasy();
						}else
						{
							DaneGlobalne.biezacyWniosek.zapiszWniosek(false);
							DaneGlobalne.cc.usunPanelBoczny();
							DaneGlobalne.eh.usunStaryWniosek();							
							DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());
							DaneGlobalne.eh.inicjalizacjaKlasy();						
						}							
					}catch (EBrakMozliwosciZapisu ex)
					{
						// Errors raised with false are swallowed without a dialog or log entry.
						if(ex.czyDialog())
						{
							DaneGlobalne.dajKomDlg().pokaz(ex.getMessage(), JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad(ex.getMessage(), JOptionPane.ERROR_MESSAGE,ex);
						}
					}				
				}
			});
			
			/*
			 * Wyślij z podpisem PFRON
			 */
			btnWyslij.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					try
					{
						// Same save and period steps as defer, but the signature is not cleared
						// and the id is not kept.
						if(!DaneGlobalne.eh.zapiszWniosek())
							return;
						DaneGlobalne.biezacyWniosek.zachowajWniosek();
						DaneGlobalne.biezacyWniosek.poZachowaniu();
						Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
						String okresSpr = PomocnikDOM.dajWartosc(doc,IWniosekWND2.xPathOkresSprawozdawczy);
						if(okresSpr == null)
							throw new EBrakMozliwosciZapisu("Brak okresu sprawozdawczego");
						Calendar calendar = null;
						try
						{
							calendar = PdFormat.dajDateOkresuSprawozdawczego(okresSpr);
						}catch (ParseException pe)
						{
							throw new EBrakMozliwosciZapisu("B\u0142\u0119dny format okresu sprawozdawczego");
						}
						// Periods after 2007 are refused here, so this send goes ahead only for
						// 2007 or earlier.
						if(calendar.get(Calendar.YEAR)>2007)
						{
							throw new EBrakMozliwosciZapisu("Wniosek o dofinansowanie obowi\u0105zuje za okresy od stycznia 2008 roku");
						}
						PomocnikDOM.ustawIdJezeliPotrzeba(doc);
						// The signature kind is the global DaneGlobalne.rodzajPodpisuPFRON;
						// afterwards the form is discarded and the list shown.
						PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek,DaneGlobalne.cc.strony,false,true,DaneGlobalne.rodzajPodpisuPFRON);			
						DaneGlobalne.cc.usunPanelBoczny();
						DaneGlobalne.eh.usunStaryWniosek();
						DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());
						DaneGlobalne.eh.inicjalizacjaKlasy();
					}catch (EBrakMozliwosciZapisu ex)
					{
						if(ex.czyDialog())
						{
							DaneGlobalne.dajKomDlg().pokaz(ex.getMessage(), JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad(ex.getMessage(), JOptionPane.ERROR_MESSAGE,ex);
						}
					}		
				}
			});
			
			/*
			 * Wyślij z podpisem kwalifikowanym
			 */
			btnWyslijCK.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					try
					{
						if(!DaneGlobalne.eh.zapiszWniosek())
							return;
						DaneGlobalne.biezacyWniosek.zachowajWniosek();
						DaneGlobalne.biezacyWniosek.poZachowaniu();
						Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
						String okresSpr = PomocnikDOM.dajWartosc(doc,IWniosekWND2.xPathOkresSprawozdawczy);
						if(okresSpr == null)
							throw new EBrakMozliwosciZapisu("Brak okresu sprawozdawczego");
						Calendar calendar = null;
						try
						{
							calendar = PdFormat.dajDateOkresuSprawozdawczego(okresSpr);
						}catch (ParseException pe)
						{
							throw new EBrakMozliwosciZapisu("B\u0142\u0119dny format okresu sprawozdawczego");
						}
						if(calendar.get(Calendar.YEAR)>2007)
						{
							throw new EBrakMozliwosciZapisu("Wniosek o dofinansowanie obowi\u0105zuje za okresy od stycznia 2008 roku");
						}
						PomocnikDOM.ustawIdJezeliPotrzeba(doc);
						// Same as the PFRON send except for the fixed signature kind "KX" and an
						// extra false argument.
						PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek,DaneGlobalne.cc.strony,false,true,"KX",false);			
						DaneGlobalne.cc.usunPanelBoczny();
						DaneGlobalne.eh.usunStaryWniosek();
						DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());
						DaneGlobalne.eh.inicjalizacjaKlasy();
					}catch (EBrakMozliwosciZapisu ex)
					{
						if(ex.czyDialog())
						{
							DaneGlobalne.dajKomDlg().pokaz(ex.getMessage(), JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad(ex.getMessage(), JOptionPane.ERROR_MESSAGE,ex);
						}
					}		
				}
			});
			
			
			/*
			 * Powrót
			 */
			btnPowrot.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					// Returns to the list without saving or validating anything.
					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();
					DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());
					DaneGlobalne.eh.inicjalizacjaKlasy();							
				}
			});			
		}
	}
	
	public KgDokFormularzWnD(){
		// A new blank form: only the fill date is set, to an empty string, across the shared
		// pages.
		Hashtable<String, String> hash = new Hashtable<String, String>();
		
		hash.put(IWniosekWND2.xPathDataWypelnienia,"");
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony,hash);
		poKonstruktorze();
	}
	
	public KgDokFormularzWnD(Document dom)
	{
		// Loads every value it finds in the given DOM into the shared pages.
		PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
		poKonstruktorze();		
	}
	

	public KgDokFormularzWnD(String plik,boolean bezGuid) throws ENiewaznyIndeks
	{
		super(plik,bezGuid);
		poKonstruktorze();		
	}
	
	public KgDokFormularzWnD(String plik) throws ENiewaznyIndeks
	{
		// Same as the two-argument constructor with bezGuid set to true.
		super(plik,true);
		poKonstruktorze();		
	}

	private void poKonstruktorze(){
		// Order: the panel goes in first and the handler is reinitialised, then the save button
		// and the txData date field are disabled.
		DaneGlobalne.cc.ustawPanelBoczny(new PanelKgDokFormularzWnD());
		DaneGlobalne.eh.inicjalizacjaKlasy();
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, false);
	}

	@Override
	public String dajInfo() 
	{
		return "FORMULARZ WN-D";
	}
}
