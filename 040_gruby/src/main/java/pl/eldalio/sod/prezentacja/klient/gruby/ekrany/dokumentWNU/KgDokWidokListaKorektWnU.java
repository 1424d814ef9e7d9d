/*
 * Swing screen listing the WN-U correction documents whose parent is the given main document,
 * using absolute pixel layout. The constructor shows the period, state and send date passed in and
 * lays out the controls. It then fills the table through znajdzWnioski, which walks the document
 * index, and attaches one listener per button. Edit and Details push the current screen on
 * DaneGlobalne.stos; Details also registers a restorable page through dodajStrone, which rebuilds
 * this panel from the same constructor arguments. Rows carry state "0" (not sent) or "1" (sent),
 * and the edit, delete and status actions check that value.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnu.AbsKgDokWidokListaWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnu.TabelaWynikowListaWnu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.GenerowanieRaportuINFU;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KasowanieZalacznikowINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.Komunikacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokListaKorektWnU extends JPanel implements IEkran 
{
	private PdButton jbEdycja = new PdButton("Edycja");
	private PdButton jbUtworzKorekta = new PdButton("Utwórz korektę");
	private PdButton jbSzczegoly = new PdButton("Szczegóły");
	private PdButton jbUsun =  new PdButton("Usuń");
	private PdButton jbDrukuj = new PdButton("Drukuj");
	private PdButton jbDrukujPlik = new PdButton("Drukuj do pliku");
	private PdButton jbRaportInfUP = new PdButton("Raport INF-U-P");
	private final PdButton jbStatusDokumentu = new PdButton("Status OnLine");
	
	private JLabel lbOkresSprawozdawczy = new JLabel("Okres sprawozdawczy"); 
	private JLabel lbDataWyslania = new JLabel("Data wysłania");
	private JLabel lbStanWniosku = new JLabel("Stan wniosku");
	
	private JLabel lbSzczegoly = new JLabel ("<html><center><b>Szczegóły dokumentu korygowanego</b></center></html>");
	
	/**
	 * Extra width added to the criteria panel and table, and to the x of the button column;
	 * X_SHIFT is half of it, so with 190 the labels start at x=105 and the values at x=345.
	 */
	protected int DL = 190;
	protected int X_SHIFT = DL/2; 
	
	/**
	 * Kept only so dodajStrone can rebuild this screen with the same file path.
	 */
	private String plik = null;
	protected TabelaWynikowListaWnu tabela = new TabelaWynikowListaWnu(true);
	/**
	 * Filter for znajdzWnioski: only index entries whose parent id equals this are listed. It must
	 * be non-null by then, because equals is called on it.
	 */
	private String idDokumentuGlownego = null;
	
	protected JPanel jpWarunkiWyboru = new JPanel();
	protected JLabel lbOkresSprawInfo = new JLabel();
	protected JLabel lbDataNadaniaInfo = new JLabel();
	protected JLabel lbStanWnioskuInfo = new JLabel();
	/**
	 * Passed back unchanged when dodajStrone recreates the screen.
	 */
	private int wersja;

	public KgDokWidokListaKorektWnU (String plik, String okres, String stanDok, String dataNadania, String idDokGl, int wersja)
	{
		//trzeba zmienic stan przycisku powrot
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), true);
		
		this.plik = plik;
		this.wersja = wersja;
		
		lbOkresSprawInfo.setText(okres);
		lbStanWnioskuInfo.setText(stanDok);
		lbDataNadaniaInfo.setText(dataNadania);
		
		this.idDokumentuGlownego = idDokGl;
		
		//Rozmieszczenie kontrolek:
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);
		
		lbSzczegoly.setBounds(30,0,220,20);
		lbSzczegoly.setOpaque(true);
		lbSzczegoly.setBackground(DaneGlobalne.kolorKlienta);
		add(lbSzczegoly);
        
		// The criteria box is 350+DL = 540 px wide and 100 px high, and the table below uses the
		// same width.
		jpWarunkiWyboru.setBounds(10,10,350+DL,100);
		jpWarunkiWyboru.setLayout(null);
		jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
		jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(jpWarunkiWyboru);
		
		lbOkresSprawozdawczy.setBounds(10+X_SHIFT,10,200,20);
		jpWarunkiWyboru.add(lbOkresSprawozdawczy);
        
		lbOkresSprawInfo.setBounds(250+X_SHIFT,10,200,20);
		jpWarunkiWyboru.add(lbOkresSprawInfo);
        
		lbDataWyslania.setBounds(10+X_SHIFT,40,200,20);
		jpWarunkiWyboru.add(lbDataWyslania);
   
		lbDataNadaniaInfo.setBounds(250+X_SHIFT,40,200,20);
		jpWarunkiWyboru.add(lbDataNadaniaInfo);
		
		lbStanWniosku.setBounds(10+X_SHIFT,70,200,20);
		jpWarunkiWyboru.add(lbStanWniosku);

		lbStanWnioskuInfo.setBounds(250+X_SHIFT,70,200,20);
		jpWarunkiWyboru.add(lbStanWnioskuInfo);
		
		// Buttons share one column at x = 370+DL = 560, 40 px apart, from y=180 down to y=460.
		jbEdycja.setBounds(370+DL, 180, 120, 30);
		add(jbEdycja);
		
		jbUtworzKorekta.setBounds(370+DL, 220, 120, 30);
		add(jbUtworzKorekta);
		
		jbSzczegoly.setBounds(370+DL, 260, 120, 30);
		add(jbSzczegoly);

		jbUsun.setBounds(370+DL, 300, 120, 30);
		add(jbUsun);

		jbDrukuj.setBounds(370+DL, 340, 120, 30);
		add(jbDrukuj);

		jbDrukujPlik.setBounds(370+DL, 380, 120, 30);
		add(jbDrukujPlik);

		jbRaportInfUP.setBounds(370+DL, 420, 120, 30);
		add(jbRaportInfUP);
		
		jbStatusDokumentu.setBounds(370+DL, 460, 120, 30);
		add(jbStatusDokumentu);

		tabela.setBounds(10,120,350+DL,400);
		add(tabela);

		// The table is filled here, before any listener is attached, so the screen opens with data
		// already loaded.
		znajdzWnioski();

		jbRaportInfUP.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null)
					return;

				// A one-element array, because the anonymous search class may only capture final
				// locals but still has to set this flag.
				final boolean [] korekta = {false};
				
				PomocnikIndeksowania.dajInstancje().znajdzPlik( new IWyszukiwanie()
				{
					private WniosekWNU wnu = new WniosekWNU();
					
					public boolean znajdzPlik(DaneIndeksowe di)
					{
						// Only index entries of the WN-U type are examined, and within them only
						// the entry with the selected row's document id has its file parsed.
						if(wnu.dajPrefixJezeliToTenTyp(di.dajTyp()) != null)
						{
						  if(wiersz.idDokumentu.equals(di.dajIdDokumentu()))
						  {
							String idTypu = null;
							
							try
							{
								FileInputStream fis = new FileInputStream(wiersz.plik);
								DOMParser dp = new DOMParser();
								// bez rozwijania zewnetrznych encji
								dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
								dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								dp.parse(new InputSource(fis));
								// Reads the type id of the document from the row's XML file; it
								// stays null when the attribute is absent.
								Node n = PomocnikXPath.dajWezel(dp.getDocument(), "/wniosek/pytanie/parametry/dokument/@idTypu");
								if(n!=null)
									idTypu = n.getNodeValue();
							}
							catch (Exception e)
							{
								DaneGlobalne.eh.anuluj();
								PomocnikWniosku.wymusReindeks();
								return false;
							}
							
							if("32".equals(idTypu)) // 32 == korekta
							{
							  korekta[0] = true;
							  return false;
							}
						  }
						  
						  // True is returned for matching entries that are not corrections and for
						  // non-matching entries of this type; only the correction case and the
						  // failure case return false.
						  return true;
						}
						return true;
					}
				});
				
				// The report type text depends only on the flag set during the index walk above.
				String rodzaj = "informacja " + ((korekta[0]) ? "korygująca" : "zwykła");

				// State "0" maps to "w edycji", "1" to "wysłany", and any other value leaves an
				// empty string.
				String stan = "";
				if("0".equals(wiersz.stan))
					stan = "w edycji";
				else
				if("1".equals(wiersz.stan))
					stan = "wysłany";

				// Creating the dialog is the whole action; the reference is not used afterwards.
				GenerowanieRaportuINFU panel = new GenerowanieRaportuINFU(DaneGlobalne.ramkaAppleta, wiersz.idDokumentu, wiersz.okres, rodzaj, stan);
			}
		});
                
		jbEdycja.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null)
					return;
					
				// Only rows in state "0" (not yet sent) may be edited; all others get an error
				// dialog and a log entry.
				if(!"0".equals(wiersz.stan))
				{
					final String msg = "Błąd podczas edycji wniosku:\nMożna edytować tylko wnioski w stanie 'do edycji'";
					DaneGlobalne.dajKomDlg().pokaz(msg, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad(msg, 0, null);

					return;
				}
				
        		// The current screen is pushed before the editor is built, so the back button can
        		// return here.
        		DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				DaneGlobalne.cc.ss.wyczysc(); 
        		
				try
				{
					// If the index entry no longer matches the file, ENiewaznyIndeks cancels the
					// operation and forces a reindex.
					new KgDokWidokWnU(wiersz.plik, false, wiersz.wersja);
				}
				catch (ENiewaznyIndeks e1)
				{
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
				}
			}
		});

		jbStatusDokumentu.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();

				if ( wiersz == null ) return;

				// status mozna sprawdzic tylko dla wnioskow wyslanych:
				if( "0".equals( wiersz.stan ) )
				{
					final String msg = "Błąd podczas weryfikacji statusu wniosku:\nStatus dokumentu można sprawdzić tylko dla wniosków w stanie 'wysłany'";
					DaneGlobalne.dajKomDlg().pokaz(msg, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad(msg, 0, null);
					return;
				}

				try
				{
					URL url = new URL ( DaneGlobalne.parametryKonf.dajParametr("adresURL"));		// adres apletu
					// The host keeps the protocol and host of the configured applet address and
					// adds ":port" only when the URL names a port (getPort returns -1 otherwise).
					// A port 8080 gives "...:8080", and no port gives no suffix.
					String host = url.getProtocol()+"://"+url.getHost() + ((url.getPort() == -1) ? "" : ":" + url.getPort());

					// The query pairs the correction type id from WniosekWNU with the selected
					// row's reporting period.
					Komunikacja.openOnline(host,
						"idTypu="+WniosekWNU.dajTypKorekty()+"&okres="+wiersz.okres);
				}
				catch (Exception e1)
				{
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas weryfikacji statusu wniosku", 1, e1, false );
				}
			}
		});

		jbUtworzKorekta.addActionListener(new ActionListener()
		{
			// Always refuses: corrections are created from the main document screen, never from
			// this list.
			public void actionPerformed(ActionEvent e)
			{
				final String msg = "Utworzenie korekty nie jest możliwe. Korektę można utworzyć tylko dla dokumentu głównego.";
				DaneGlobalne.dajKomDlg().pokaz(msg, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().dodajBlad(msg, 0, null);
			}
		});
		
		jbSzczegoly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null)
					return;
					
        		// Order matters: the current screen is pushed and registered as a restorable page
        		// before the old request state is dropped and the preview is built.
        		DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
        		
        		dodajStrone();
        		
        		DaneGlobalne.eh.usunStaryWniosek();

				KgDokWidokPodgladWnU lista = null;
				try
				{
					lista = new KgDokWidokPodgladWnU(wiersz.plik, wiersz.wersja);
				}
				catch (ENiewaznyIndeks e1)
				{
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				}
				// Initialisation runs only after the preview object was built; the invalid-index
				// path has already returned.
				DaneGlobalne.eh.inicjalizacjaKlasy();
				if (lista != null)
				{
					lista.podglad();
				}
				else
				{
		            final String msg = "Błąd podczas podglądu wniosku:\nNieobsługiwana wersja dokumentu";
					DaneGlobalne.dajKomDlg().pokaz(msg, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
		            DaneGlobalne.dajLogBld().dodajBlad(msg, 0, null);

				}

			}
		});
		

		jbUsun.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null)
					return;
					
				// Deletion is allowed only for state "0". It then needs the user's confirmation
				// and approval in the attachment dialog, and either refusal aborts with nothing
				// removed.
				if(!"0".equals(wiersz.stan))
				{
					final String msg = "Błąd podczas edycji wniosku:\nMożna usunąć tylko wniosek w stanie 'do edycji'";
					DaneGlobalne.dajKomDlg().pokaz(msg, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad(msg, 0, null);

					return;
				}
				
				if (!DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno usunąć dokument?", "Pytanie", DaneGlobalne.formularzGlowny))
				{
					DaneGlobalne.dajLogBld().loguj("Czy na pewno usunąć dokument?");
					return;
				}
				
				// Attachments linked to the document are looked up first and shown in
				// KasowanieZalacznikowINFDP; jestOK false stops the delete.
				Hashtable wyn = AbsKgDokWidokListaWnU.czySaZalaczniki(wiersz.idDokumentu);
				KasowanieZalacznikowINFDP panel = new KasowanieZalacznikowINFDP(DaneGlobalne.ramkaAppleta, wyn);
				if(!panel.jestOK())
					return;
				
				// The index entry is removed only when the file itself was deleted.
				File f = new File(wiersz.plik);
				if(!f.delete())
				{
					final String msg = "Nie udało się usunąć pliku " + wiersz.plik;
					DaneGlobalne.dajKomDlg().pokaz(msg, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad(msg+true, 0, null);
				}
				else
				{
					PomocnikIndeksowania.dajInstancje().usunIndeks(wiersz.idDokumentu);
	     		}
	     		
	     		//automatyczna przebudowa indeksu
	     		PomocnikIndeksowania.dajInstancje().przeindeksowanie();
                final String msg = "Dokument usunięto pomyślnie\nIndeks zbudowany pomyślnie";
				DaneGlobalne.dajKomDlg().pokaz(msg, KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().loguj(msg);
				
				znajdzWnioski();
			}
		});

		jbDrukuj.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null)
					return;

									// Prints the selected document through PomocnikWydrukow with
									// the flag true.
									PomocnikWydrukow.przygotowanieWydrukow( wiersz.idDokumentu, true);
				
			}
		});
                
		jbDrukujPlik.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TabelaWynikowListaWnu.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null)
					return;

				// Same helper as Drukuj, called with two false flags for the file output button.
				PomocnikWydrukow.przygotowanieWydrukow( wiersz.idDokumentu, false, false);				
			}
			
		});
	}
	
	
	
	/**
	 * Builds the table rows from the document index: it keeps WN-U entries whose parent id equals
	 * idDokumentuGlownego, then replaces the table contents and sorts them.
	 */
	protected void znajdzWnioski()
	{
		Vector v = new Vector();

	    PomocnikIndeksowania.dajInstancje().znajdzPlik( new IWyszukiwanie()
		{
			private WniosekWNU wnu = new WniosekWNU();
			
			public boolean znajdzPlik(DaneIndeksowe di)
			{
				// Entries of other types return true and are skipped.
				if(wnu.dajPrefixJezeliToTenTyp(di.dajTyp()) == null)
					return true;
					
				if(idDokumentuGlownego.equals(di.dajIdDokumentuNad()))
				{
					// The state is derived from the send date alone: none gives "0", any date
					// gives "1".
					String idStanu = (di.dajDateWyslania() == null) ? "0" : "1";
					String okresSpr = di.dajOkresSpr();
					StringTokenizer st = new StringTokenizer(okresSpr, "-");
					// Periods that do not split on "-" into exactly two parts are skipped; a
					// non-numeric part would make parseInt throw NumberFormatException out of the
					// walk.
					if(st.countTokens() != 2)
						return true;

					int mies = Integer.parseInt(st.nextToken());
					int rok  = Integer.parseInt(st.nextToken());

					mies++;
					if(mies == 13)
					  { mies = 1; rok++; }

					// The row stores the entry's original period string together with its file,
					// id, version and type.
					v.add(new TabelaWynikowListaWnu.Wiersz(
							okresSpr,
							di.dajDateWyslania(),
							idStanu,
							di.dajPlik(),
							false,
							di.dajIdDokumentu(),
							di.dajWersjeWniosku(),
							di.dajTyp()));
				}
				

			    return true;
			}
		});  		

		// The raw Vector is copied element by element into a typed array for ustawWiersze.
		TabelaWynikowListaWnu.Wiersz[] tbwa = new TabelaWynikowListaWnu.Wiersz[v.size()];
		for(int i = 0; i < v.size(); i++)
		{
			tbwa[i] = (TabelaWynikowListaWnu.Wiersz)v.elementAt(i);
		}
		
		tabela.ustawWiersze(tbwa);
		tabela.sortuj();
	}
	
	
	/**
	 * Registers a page that can recreate this list. The file path and the current label texts are
	 * copied into finals when this is called, so later label changes do not affect the restored
	 * screen.
	 */
	private void dodajStrone()
	{
		final String plik = this.plik;
		
		final String okres = lbOkresSprawInfo.getText();
		final String stanDok = lbStanWnioskuInfo.getText();
		final String dataNadania = lbDataNadaniaInfo.getText();
		
		DaneGlobalne.cc.dodajStrone(new IStanEkranu()
		{
			public String idStrony()
			{
				// The page id is the fixed text from dajInfo, so every page registered by this
				// screen has the same id.
				return KgDokWidokListaKorektWnU.this.dajInfo();
			}

			public void odtworzEkran()
			{
				// The constructor already runs znajdzWnioski, and it is called again after
				// initialisation, so the restored list is loaded twice.
				KgDokWidokListaKorektWnU lista = 
					new KgDokWidokListaKorektWnU(plik, okres, stanDok, dataNadania,
							idDokumentuGlownego, wersja);
				DaneGlobalne.cc.dodaj(lista);
					
				DaneGlobalne.eh.inicjalizacjaKlasy();

				lista.znajdzWnioski();
			}

		// Always true, so restoring this page needs no validation.
		public boolean walidacja()
		{
			return true;
		}});
	}//private void dodajStrone()
	

	/**
	 * Fixed screen title, also used as the page id in dodajStrone.
	 */
	public String dajInfo()
	{
		return "LISTA KOREKT WN-U";
	}//public String dajInfo()

	/**
	 * Cancel only delegates to the global handler; this screen keeps no state of its own to undo.
	 */
	public void akcjaAnuluj()
	{
		DaneGlobalne.eh.anuluj();
	}//public void akcjaAnuluj()

}//public class KgDokWidokListaKorektWnU extends JPanel implements IEkran
