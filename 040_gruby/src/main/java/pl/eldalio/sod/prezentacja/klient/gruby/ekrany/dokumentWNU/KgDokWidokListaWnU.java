/*
 * Shows the list of WN-U applications and wires eleven buttons that act on the row selected in the
 * inherited results table. The buttons copy, create, edit, correct, preview, list corrections,
 * delete, print, report and check online status. Most handlers read tabela.dajWybranyWiersz(),
 * return quietly when nothing is selected, and then gate the action on the row's stan and wersja.
 * Screens are switched through global state: the current screen is pushed on DaneGlobalne.stos,
 * eh.usunStaryWniosek drops the old application, the new screen is added to cc, and
 * eh.inicjalizacjaKlasy is called. dodajStrone records a page that rebuilds this list with the
 * filter values that were set when it ran.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnu.AbsKgDokWidokListaWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnu.TabelaWynikowListaWnu;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie.KgDokWidokWybZalWnUKop;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.korekta.KgDokWidokWyborZalacznikowWnUDoKorekty;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.GenerowanieRaportuINFU;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KasowanieZalacznikowINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.Komunikacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokListaWnU extends AbsKgDokWidokListaWnU implements IEkran
{
	/**
	 * Each button is laid out and given its listener in the constructor; the accessors below
	 * expose six of them.
	 */
	private PdButton jbKopiuj	= new PdButton("Kopiuj");
	private PdButton jbNowy		= new PdButton("Nowy");
	private PdButton jbEdycja		= new PdButton("Edycja");
	private PdButton jbUtworzKorekte		= new PdButton("Utwórz korektę");
	private PdButton jbSzczegoly	= new PdButton("Szczegóły");
	private PdButton jbPokazKorekty		= new PdButton("Pokaż korekty");
	private PdButton jbUsun		= new PdButton("Usuń");
	private PdButton jbDrukuj = new PdButton("Drukuj");
	private final PdButton jbDrukujPlik = new PdButton("Drukuj do pliku");
	private PdButton jbRaportInfUP = new PdButton("Raport INF-U-P");
	private final PdButton jbStatusDokumentu = new PdButton("Status OnLine");

	
	/**akcesor*/
    public PdButton dajJbPokazKorekty()
    {
    	return jbPokazKorekty;
    }
    
	/**akcesor*/
    public PdButton dajJbEdycja()
    {
    	return jbEdycja;
    }
    /**akcesor*/
	public final PdButton dajJbKopiuj() {
		return jbKopiuj;
	}
	/**akcesor*/
	public final PdButton dajJbUtworzKorekte() {
		return jbUtworzKorekte;
	}
	/**akcesor*/
	public final PdButton dajJbSzczegoly() {
		return jbSzczegoly;
	}
	/**akcesor*/
	public final PdButton dajJbNowy() {
		return jbNowy;
	}
	

	/**
	 * Konstruktor
	 */
	public KgDokWidokListaWnU(){
		super();		
		// All eleven buttons are laid out in one helper call; the numeric arguments are passed
		// through as they stand, with DL inherited from the superclass.
		new PomocnikEkranu().dodajPrzyciski(this, 170, 520, 370 + DL, 120, 30,  
				new PdButton[] 
        	{
					jbKopiuj,
					jbNowy,
					jbEdycja,
					jbUtworzKorekte,
					jbSzczegoly,
					jbPokazKorekty,
					jbUsun,
					jbDrukuj,
					jbDrukujPlik,
					jbRaportInfUP,
					jbStatusDokumentu
			}
		);
		
		jbKopiuj.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Copy opens the attachment picker for copying with the selected row's file and
				// document id, pushing the current screen first; dodajStrone runs after
				// initialization so the list's filters can be restored later.
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null)
					return;
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				DaneGlobalne.eh.usunStaryWniosek();
				DaneGlobalne.cc.dodaj(new KgDokWidokWybZalWnUKop(wiersz.plik, wiersz.idDokumentu));
				DaneGlobalne.eh.inicjalizacjaKlasy();
				dodajStrone();

			}
		});		
		jbRaportInfUP.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null)
					return;
				// A one-element final array lets the anonymous search callback hand back whether
				// the selected document is a correction, since a captured local cannot be
				// reassigned.
				final boolean[] korekta = {false};
				// Walks the index entries through the callback, which returns true for entries
				// without a WN-U prefix and for other documents. It returns false for the selected
				// document once its XML marks it as a correction or cannot be read.
				PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie(){					
					private WniosekWNU wnu = new WniosekWNU();
					public boolean znajdzPlik(DaneIndeksowe di)
					{
						//czy typ ktoregos wniosku
						if(wnu.dajPrefixJezeliToTenTyp(di.dajTyp()) == null)
							return true;
						//czy to wybrany wniosek
						if(wiersz.idDokumentu.equals(di.dajIdDokumentu()))
						{
							String idTypu = null;
							try
							{
								// Reads the selected row's own file rather than the indexed
								// entry's file, with external general and parameter entities
								// switched off before parsing.
								FileInputStream fis = new FileInputStream(wiersz.plik);
								DOMParser dp = new DOMParser();
								dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
								dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								dp.parse(new InputSource(fis));
								// Only the idTypu attribute of the document element is read; if
								// the attribute is missing, idTypu stays null and the document
								// does not count as a correction.
								Node n = PomocnikXPath.dajWezel(dp.getDocument(), "/wniosek/pytanie/parametry/dokument/@idTypu");
								if(n != null)
									idTypu = n.getNodeValue();
							}
							catch(Exception ee)
							{
								// Any read or parse failure cancels the current operation, forces
								// a reindex and stops the callback with korekta still false, so
								// the report is generated as a plain one.
								DaneGlobalne.eh.anuluj();
								PomocnikWniosku.wymusReindeks();
								return false;
							}
							// "32" is the only idTypu value that sets the corrective flag: for
							// example, idTypu "32" yields rodzaj "informacja korygująca", and any
							// other value yields "informacja zwykła".
							if("32".equals(idTypu))
							{
								korekta[0] = true;
								return false;
							}
							
						}
						return true;
					}										
				});
				String rodzaj = "informacja " + (korekta[0] ? "korygująca":"zwykła");
				String stan = "";
				// State "0" is labelled as in edit and "1" as sent; any other state leaves the
				// label empty.
				if("0".equals(wiersz.stan))
					stan = "w edycji";
				else if("1".equals(wiersz.stan))
					stan = "wysłany";
				new GenerowanieRaportuINFU(DaneGlobalne.ramkaAppleta,wiersz.idDokumentu, wiersz.okres, rodzaj, stan);

			}
		});		
		jbNowy.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// The creation logic lives in a public static method, so it needs no instance of
				// this screen.
				nowyWniosekWnu1lub2();
			}

		});		
 
		//event obslugi przycisku edycja
		jbEdycja.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();

				if(wiersz == null)
					return;
				// Only rows in state "0" can be edited; any other row gets an error dialog plus an
				// error log entry, and nothing else happens.
				if(!"0".equals(wiersz.stan))//do edycji
				{
					DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji wniosku:\n" +
							"Można edytować tylko wnioski w stanie 'do edycji'", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji wniosku:\n" +
					"Można edytować tylko wnioski w stanie 'do edycji'",0, null);
					return;
				}
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				try
				{
					// Versions 1 and 2 open the editor the same way and pass the version through;
					// any other version is rejected with a dialog and a log entry.
					if(wiersz.wersja == 1)
						new KgDokWidokWnU(wiersz.plik, false, wiersz.wersja);
					else if(wiersz.wersja == 2)
						new KgDokWidokWnU(wiersz.plik, false, wiersz.wersja);
					else
					{
						DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji wniosku:\nNieobsługiwana wersja dokumentu", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji wniosku:\nNieobsługiwana wersja dokumentu", 0, null);
						return;
					}						
				}
				catch(ENiewaznyIndeks ex)
				{
					// An invalid-index error cancels the current operation and forces a reindex
					// instead of opening the editor.
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;					
				}				
			}

		});		
		
		//szczegoly
		jbSzczegoly.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null)
					return;

				// The list page is registered both before and after the preview is built, each
				// time with the filter values current at that moment.
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				dodajStrone();
				DaneGlobalne.eh.usunStaryWniosek();
				KgDokWidokPodgladWnU lista = null;
				try
				{
					if(wiersz.wersja == 1 || wiersz.wersja == 2)
					{
						// Only versions 1 and 2 have a preview, and building it can throw
						// ENiewaznyIndeks.
						lista = new KgDokWidokPodgladWnU(wiersz.plik, wiersz.wersja);
						dodajStrone();
					}
					else
					{
						DaneGlobalne.dajKomDlg().pokaz("Błąd podczas podglądu wniosku:\nNieobsługiwana wersja dokumentu", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji wniosku:\nNieobsługiwana wersja dokumentu",0, null);
						return;
					}						
				}
				catch(ENiewaznyIndeks ex)
				{
					// Unlike the edit path, this failure is also logged with its exception before
					// the cancel and reindex.
					DaneGlobalne.dajLogBld().dodajBlad(null, 1, ex, true);
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;					
				}					
				// podglad is called only after eh.inicjalizacjaKlasy has run.
				DaneGlobalne.eh.inicjalizacjaKlasy();
				if(lista != null)
					lista.podglad();
				else
				{
					DaneGlobalne.dajKomDlg().pokaz("Błąd podczas podglądu wniosku:\nNieobsługiwana wersja dokumentu", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas podglądu wniosku:\nNieobsługiwana wersja dokumentu",0, null);
				}					

			}
		});
		jbStatusDokumentu.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null)
					return;
				// Status is refused only for state "0"; a row in any other state goes on to the
				// online check.
				if("0".equals(wiersz.stan))//w stanie "do edycji"
				{
					DaneGlobalne.dajKomDlg().pokaz("Błąd podczas weryfikacji statusu wniosku:\nStatus dokumentu można sprawdzić tylko dla wniosków w stanie 'wysłany'", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas weryfikacji statusu wniosku:\nStatus dokumentu można sprawdzić tylko dla wniosków w stanie 'wysłany'",0, null);
					return;
				}
				try
				{
					URL url = new URL(DaneGlobalne.parametryKonf.dajParametr("adresURL"));
					String host = url.getProtocol() + "://" +url.getHost() + (url.getPort() == -1 ? "":":"+url.getPort());
					// The query string carries the row's document type and period as raw
					// concatenated text.
					Komunikacja.openOnline(host , "idTypu=" + wiersz.typDokumentu + "&okres=" + wiersz.okres);
				}
				catch(Exception ex)
				{
					// Any failure here, including a malformed configured address, is only written
					// to the error log.
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas weryfikacji statusu wniosku", 1, ex, false);
				}
			}
		});
		//utworz korekte
		jbUtworzKorekte.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				
				// With no row selected, a correction that is not linked to any document is created
				// for a period the user types, pre-filled with the current month formatted as
				// MM-yyyy.
				if(wiersz == null)
				{
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");

					Calendar gcc = GregorianCalendar.getInstance();
					String okresPocz = dateFormat.format(gcc.getTime());
					String okresDocelowy = null;
					okresDocelowy = DaneGlobalne.dajKomDlg().wprowadz("Podaj docelowy okres sprawozdawczy (format MM-RRRR)", 
							"Wybór okresu sprawozdawczego", DaneGlobalne.formularzGlowny, okresPocz);
					// Cancelling the prompt returns before anything is pushed on the screen stack.
					if(okresDocelowy == null)
						return;
					DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
					try {
						// Parsing only checks the text against the MM-yyyy pattern; the typed
						// string, not the parsed date, is what gets stored in the form.
						Date date = dateFormat.parse(okresDocelowy);
						gcc.setTime(date);
						// The version number is looked up for the correction type with the marker
						// "K" and the chosen period, and the period is preset at its XPath after
						// the form is built.
						int numerWersji = PomocnikWniosku.dajNumerWersji(WniosekWNU.dajTypKorekty(), "K", okresDocelowy);
						Hashtable hash = new Hashtable();
						if(numerWersji == 1)
						{					
							hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
						}
						else
						{
							hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
						}
						new KgDokFormularzWnU(WniosekWNU.dajTypKorekty(), numerWersji);
						PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);

					}
					catch (ParseException ee){
						DaneGlobalne.dajKomDlg().pokaz("Niepoprawny format okresu sprawozdawczego", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Niepoprawny format okresu sprawozdawczego", 0, ee);
					}
					
					// This returns whether or not parsing succeeded, so the row-based branches
					// below run only when a row is selected.
					return;
				}
					// A row still in state "0" cannot anchor a correction; instead, after a
					// warning, an unlinked correction form opens with the row's version.
					if("0".equals(wiersz.stan))//do edycji
				{
					DaneGlobalne.dajKomDlg().pokaz("Nie można utworzyć korekty do wniosków w stanie 'do edycji'.\n" +
							"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.", JOptionPane.WARNING_MESSAGE, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().loguj("Nie można utworzyć korekty do wniosków w stanie 'do edycji'.\n" +
						"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.");
					new KgDokFormularzWnU(WniosekWNU.dajTypKorekty(), wiersz.wersja);//otworz ekran uzupelniania
					return;
				}
				// A row whose type is already the correction type also gets only an unlinked
				// correction.
				if(wiersz.typDokumentu == WniosekWNU.dajTypKorekty())
				{
					DaneGlobalne.dajKomDlg().pokaz("Nie można utworzyć korekty do korekty niepodwiązanej do dokumentu głównego.\n" +
							"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.", JOptionPane.WARNING_MESSAGE, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().loguj("Nie można utworzyć korekty do korekty niepodwiązanej do dokumentu głównego.\n" +
					"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.");
					
					new KgDokFormularzWnU(WniosekWNU.dajTypKorekty(), wiersz.wersja);//otworz ekran uzupelniania
					return;
				}
				
				// For any other row the user chooses: NO opens an unlinked correction form, and
				// YES continues to attachment selection linked to this document.
				if(!DaneGlobalne.dajKomDlg().potwierdz("Czy podwiązać korektę do dokumentu wysłanego (TAK),\nczy utworzyć korektę niepodwiązaną (NIE)?", "Pytanie", DaneGlobalne.formularzGlowny))
				{
					DaneGlobalne.dajLogBld().loguj("Czy podwiązać korektę do dokumentu wysłanego (TAK),\nczy utworzyć korektę niepodwiązaną (NIE)?");
					new KgDokFormularzWnU(WniosekWNU.dajTypKorekty(), wiersz.wersja);//otworz ekran uzupelniania
					return;
				}
				//utworz z zalacznikami
				final String idDok = wiersz.idDokumentu;
				DaneGlobalne.eh.usunStaryWniosek();
				KgDokWidokWyborZalacznikowWnUDoKorekty lista = new KgDokWidokWyborZalacznikowWnUDoKorekty(wiersz.plik, idDok);
				lista.ustawParametryWejsciowe(new IParametry()
				{
					/**
					 * (non-Javadoc)
					 * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry#dajParametry()
					 */
					public Object dajParametry() {				
						return idDok;
					}				
				});
				DaneGlobalne.cc.dodaj(lista);
				DaneGlobalne.eh.inicjalizacjaKlasy();
				// dodajStrone runs last here, after the picker has been added and initialized.
				dodajStrone();

			}
		});
		//pokaz korekty
		jbPokazKorekty.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();

				if(wiersz == null)
					return;
				// Rows without corrections are refused with an error dialog and a log entry.
				if(!wiersz.korekty)//nieobecnosc korekt
				{
					DaneGlobalne.dajKomDlg().pokaz("Brak korekt dla wskazanego dokumentu", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Brak korekt dla wskazanego dokumentu", 0, null);
					return;
				}
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				dodajStrone();
				DaneGlobalne.eh.usunStaryWniosek();				
				// The row's state string is used as an index into WniosekWNU.Stany, so it must be
				// a decimal number within that array's bounds; otherwise parseInt or the array
				// access throws.
				KgDokWidokListaKorektWnU lista = new KgDokWidokListaKorektWnU(wiersz.plik, wiersz.okres, 
					WniosekWNU.Stany[Integer.parseInt(wiersz.stan)], wiersz.dataNadania, wiersz.idDokumentu, wiersz.wersja);
				DaneGlobalne.cc.dodaj(lista);
				DaneGlobalne.eh.inicjalizacjaKlasy();

			}
		});
		//usun
		jbUsun.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null)
					return;
				// Deletion is allowed only in state "0" and then needs an explicit confirmation.
				if(!"0".equals(wiersz.stan))//do edycji
				{
					DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji wniosku:\n" +
							"Można usunąć tylko wniosek w stanie 'do edycji'", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji wniosku:\n" +
					"Można usunąć tylko wniosek w stanie 'do edycji'", 0, null);
					return;
				}
				if(!DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno usunąć dokument?", "Pytanie", DaneGlobalne.formularzGlowny))
				{
					DaneGlobalne.dajLogBld().loguj("Czy na pewno usunąć dokument?");
					return;
				}
				// The document's attachments are gathered and shown in the deletion panel; if the
				// panel does not report OK, nothing is deleted.
				Hashtable wyn = czySaZalaczniki(wiersz.idDokumentu);
				KasowanieZalacznikowINFDP panel = new KasowanieZalacznikowINFDP(DaneGlobalne.ramkaAppleta, wyn);
				if(!panel.jestOK())
					return;
				File f = new File(wiersz.plik);
				// The index entry is removed only when the file was really deleted; a full reindex
				// follows in both cases, and the list is searched again at the end.
				if(!f.delete())
				{
					DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku " + wiersz.plik, JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku " + wiersz.plik, 0, null);
				}
				else 
					PomocnikIndeksowania.dajInstancje().usunIndeks(wiersz.idDokumentu);
				PomocnikIndeksowania.dajInstancje().przeindeksowanie();
				DaneGlobalne.dajKomDlg().pokaz("Dokument usunięto pomyślnie\n" +
						"Indeks zbudowany pomyślnie", JOptionPane.INFORMATION_MESSAGE, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().loguj("Dokument usunięto pomyślnie\n" +
						"Indeks zbudowany pomyślnie");
				znajdzWnioski();
			}
		});
		
		jbDrukuj.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{

				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();				
				if(wiersz == null)
					return;				
			// Prints the selected document by its id; the to-file button below calls the same
			// helper with three arguments.
			PomocnikWydrukow.przygotowanieWydrukow(wiersz.idDokumentu, true);

			}
		});
		//Drukuj do pliku
		jbDrukujPlik.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{

				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();				
				if(wiersz == null)
					return;				
			PomocnikWydrukow.przygotowanieWydrukow(wiersz.idDokumentu, false, false);

			}
		});

	}
	
	/**
	 * dodaje strone
	 */
	private void dodajStrone() {
		// Filter values are copied into final locals now, so the recorded page restores the
		// filters as they were at registration, not as they are later.
		final String s_miesiacStart = miesiacStart.dajWartosc();
		final String s_miesiacStop = miesiacStop.dajWartosc();
		final String s_dataStart = dataStart.dajWartosc();
		final String s_dataStop = dataStop.dajWartosc();
		final String s_rokStart = rokStart.dajWartosc();
		final String s_rokStop = rokStop.dajWartosc();
		final String s_stanWniosku = stanWniosku.dajWartosc();
		
		DaneGlobalne.cc.dodajStrone(new IStanEkranu()
		{												
			/**
			 * (non-Javadoc)
			 * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu#idStrony()
			 */
			public String idStrony()
			{
				// The page is identified by this list's dajInfo text.
				return KgDokWidokListaWnU.this.dajInfo();
			}

			/** 
			 * (non-Javadoc)
			 * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu#odtworzEkran()
			 */
			public void odtworzEkran() 
			{
				// Restoring builds a new list screen instead of reusing this one, adds and
				// initializes it, and fills in the saved filters before calling znajdzWnioski.
				KgDokWidokListaWnU lista = new KgDokWidokListaWnU();
				DaneGlobalne.cc.dodaj(lista);
				DaneGlobalne.eh.inicjalizacjaKlasy();
				lista.dajDataStart().ustawWartosc(s_dataStart);
				lista.dajDataStop().ustawWartosc(s_dataStop);
				lista.dajMiesiacStart().ustawWartosc(s_miesiacStart);
				lista.dajMiesiacStop().ustawWartosc(s_miesiacStop);
				lista.dajRokStart().ustawWartosc(s_rokStart);
				lista.dajRokStop().ustawWartosc(s_rokStop);
				lista.dajStanWniosku().ustawWartosc(s_stanWniosku);
				lista.znajdzWnioski();							
			}
			
	  		/**
			 * (non-Javadoc)
			 * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu#walidacja()
			 */
			public boolean walidacja() {
				// This page never blocks navigation.
				return true;}
										 			
		}
 		);
	}
	
	/**
	 * tworzy nowy wniosek
	 */
	public static void nowyWniosekWnu1lub2()
	{
			// Employer data must be configured first; otherwise an error is shown and nothing is
			// pushed.
			if(!PomocnikKonfiguracji.sprawdzDanePracodawcy())
			{
				DaneGlobalne.dajKomDlg().pokaz("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().dodajBlad("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji",0, null);
				return;
			}
			// From here on the current screen is already pushed, including on every early return
			// below.
			DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
			SimpleDateFormat dateFormat = null;
			// Farmers enter a quarter and their period is parsed with the M-yyyy pattern; everyone
			// else enters a month in MM-yyyy.
			if(PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
				dateFormat = new SimpleDateFormat("M-yyyy");
			else
				dateFormat = new SimpleDateFormat("MM-yyyy");

			Calendar gc = GregorianCalendar.getInstance();
			String okresDocelowy = null;
			String kwartalDocelowy = null;
			if(PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
			{
				kwartalDocelowy = DaneGlobalne.dajKomDlg().wprowadz("Podaj kwartał docelowego okresu sprawozdawczego (format k-RRRR)", 
						"Wybór okresu sprawozdawczego", DaneGlobalne.formularzGlowny, null);
				if(kwartalDocelowy == null)
					return;
				// Input that fails the quarter or date validators returns here without a message
				// from this method.
				if(!PomocnikWniosku.czyPoprawnyKwartal(kwartalDocelowy))
					return;
				// The quarter text becomes a period and is then cut to its first character, so
				// "3-2008" keeps "3"; the period's year must be 2008.
				okresDocelowy = PdFormat.dajOkresZKwartalu(kwartalDocelowy, kwartalDocelowy);
				kwartalDocelowy = kwartalDocelowy.substring(0,1);
				if(PdFormat.dajRokZOkresu(okresDocelowy) != 2008)
				{
					DaneGlobalne.dajKomDlg().pokaz("Wniosek WN-U można składać za rok 2008", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Wniosek WN-U można składać za rok 2008", 0, null);
					return;					
				}
			}
			else
			{
				okresDocelowy = DaneGlobalne.dajKomDlg().wprowadz("Podaj docelowy okres sprawozdawczy (format MM-RRRR)", 
						"Wybór okresu sprawozdawczego", DaneGlobalne.formularzGlowny, null);
				if(okresDocelowy == null)
					return;
				if(!PomocnikWniosku.czyPoprawnaData(okresDocelowy))
					return;
				// For non-farmers the quarter is derived from the typed period instead of being
				// entered.
				kwartalDocelowy = PdFormat.dajKwartalZOkresuSprawozdawczego(okresDocelowy);

				// Input is rejected unless the period ends with "2008" or is "12-2007" entered by
				// an employer. Traced: "03-2008" passes, "12-2007" for an employer passes, and
				// "12-2007" for anyone else gets the error.
				if((!"12-2007".equals(okresDocelowy) || !PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()) && (okresDocelowy != null && !okresDocelowy.endsWith("2008")))
				{
					DaneGlobalne.dajKomDlg().pokaz("Wniosek WN-U można składać za rok 2008", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Wniosek WN-U można składać za rok 2008", 0, null);
					return;					
				}
			}
			if(okresDocelowy == null)
				return;	
			try {
				// A ParseException from text that does not match the chosen pattern is reported
				// below; the version number is looked up with the marker "Z".
				Date date = dateFormat.parse(okresDocelowy);
				gc.setTime(date);
				int numerWersji = PomocnikWniosku.dajNumerWersji(WniosekWNU.dajTypWniosku(), "Z", okresDocelowy);
				Hashtable hash = new Hashtable();
				// The period and quarter are preset at their XPath attributes and applied to
				// DaneGlobalne.cc.strony only after KgDokFormularzWnU has been constructed.
				if(numerWersji == 1)
				{					
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal", kwartalDocelowy);
				}
				else
				{
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal", kwartalDocelowy);
				}
				new KgDokFormularzWnU(numerWersji);
				PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);

			}
			catch (ParseException e) {
				DaneGlobalne.dajKomDlg().pokaz("Niepoprawny format okresu sprawozdawczego", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().dodajBlad("Niepoprawny format okresu sprawozdawczego", 0, e);
			}
		
	}
	
	/**implements IEkran*/
	public String dajInfo()
	{
		// This text also serves as the page id recorded by dodajStrone.
		return "LISTA WNIOSKÓW WN-U";
	}

	
	
}
