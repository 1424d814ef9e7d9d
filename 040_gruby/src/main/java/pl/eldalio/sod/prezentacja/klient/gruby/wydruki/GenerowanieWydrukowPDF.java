/*
 * Turns an indexed XML document and its attachments into one PDF. Each document is transformed
 * with a versioned XSL template through Apache FOP into an intermediate-format file, and every
 * such file is collected in listaPlikowPrzejsciowych. The files are then concatenated into one
 * PDF. wykonajPrace2 counts the files to size the progress bar, generujWydruki collects the ids
 * and calls wydrukuj, which calls convertToIntermediate, for each one, and concatToPDF merges the
 * results. In print mode the PDF goes to a temporary file opened in the desktop viewer; in save
 * mode it goes into a folder chosen under the print directory. Before each document the work waits
 * on DaneGlobalne.formularzGlowny until printing is allowed.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.render.intermediate.IFContext;
import org.apache.fop.render.intermediate.IFDocumentHandler;
import org.apache.fop.render.intermediate.IFException;
import org.apache.fop.render.intermediate.IFSerializer;
import org.apache.fop.render.intermediate.IFUtil;
import org.apache.fop.render.intermediate.util.IFConcatenator;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLWprowadzFolder;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikPDF;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class GenerowanieWydrukowPDF extends JDialog
{
	private static final long serialVersionUID = 1L;
	
	boolean tylkoJedenDokument = false;
	Boolean WND = false;
	protected ListaZalacznikowDoWydruku lista = new ListaZalacznikowDoWydruku();
	private GenerowanieWydrukowPDF ja = null;
	public static final int SZEROKOSC = 400;
	public static final int WYSOKOSC = 200;
	private JProgressBar progress = new JProgressBar();
	private JLabel jlOpis = new JLabel();
	String katalogDocelowy = PomocnikWniosku.dajKatalogWydruki().getPath()+"/";
	String folderDocelowy = "";
	WniosekINFD infd = new WniosekINFD();
	WniosekINFDP infdp = new WniosekINFDP();
	WniosekINFDZ infdz = new WniosekINFDZ();
	WniosekWND wnd = new WniosekWND();
	WniosekINFDR infdr = new WniosekINFDR();
	WniosekINFUR infur = new WniosekINFUR();
	WniosekWNU wnu = new WniosekWNU();
	WniosekWNU2 wnu2 = new WniosekWNU2();
	WniosekINFUP infup = new WniosekINFUP();
	WniosekINFUZ infuz = new WniosekINFUZ();
	WniosekINFUG infug = new WniosekINFUG();
	WniosekINFUA infua = new WniosekINFUA();
	WniosekINFOPP infopp = new WniosekINFOPP();
	FopFactory fopFactory = FopFactory.newInstance(); 
	Vector listaPlikowPrzejsciowych = new Vector();
	
	/**
	 * Runs the whole job on the caller's thread and never calls inicjalizacja2, so the dialog is
	 * not laid out or shown here. Print mode applies only when wydruk equals "wydruk", and a null
	 * value selects save mode. In save mode nothing is generated unless utworzKatalogDocelowy
	 * returns true.
	 */
	public GenerowanieWydrukowPDF(Frame owner, final String idDokumentuDoWydruku, boolean tylkoJeden, final String wydruk)
	{
		super(owner);
		ja = this;
		tylkoJedenDokument = tylkoJeden;
		boolean czyWydruk = true;
		if ("wydruk".equals(wydruk))
			czyWydruk = true;
		else
			czyWydruk = false;

		try {
			if (czyWydruk || utworzKatalogDocelowy())
			{
				wykonajPrace2(idDokumentuDoWydruku, czyWydruk);
			}
		} catch (Exception e) {
			DaneGlobalne.dajKomDlg().pokaz("Wystąpił błąd:\n"+e.getMessage(), JOptionPane.ERROR_MESSAGE, ja);
			DaneGlobalne.dajLogBld().dodajBlad("Wystąpił błąd:\n"+e.getMessage(), 0, e);
		}
	}
	
	/**
	 * Any tryb other than "zapis", including null, selects print mode. Only a false result from
	 * utworzKatalogDocelowy stops the constructor. An exception thrown while creating the folder
	 * is caught, and initialisation continues.
	 */
	public GenerowanieWydrukowPDF(Frame owner, final String idDokumentuDoWydruku, final String tryb)
	{
		super(owner);
		ja = this;
		boolean czyWydruk = true;
		if ("zapis".equals(tryb))
			czyWydruk = false;
		
		try {
			if (!czyWydruk && !utworzKatalogDocelowy())
				return;
		} catch (Exception e) {}
		inicjalizacja2(idDokumentuDoWydruku, czyWydruk);
	}
	
	/**
	 * The flag arrives here under the name zapis, but it carries czyWydruk, so true means print
	 * mode. That value is passed unchanged to wykonajPrace2 as tryb.
	 */
	private void inicjalizacja2(final String idDokumentuDoWydruku, final boolean zapis)
	{
		setBackground(DaneGlobalne.kolorKlienta);
		setTitle("Generowanie wydruków");
		getContentPane().setLayout(null);
		
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension ekran = t.getScreenSize();
		setSize(SZEROKOSC, WYSOKOSC);
		// Centres the dialog on screen; on a 1920x1080 screen the top-left corner is (1920-400)/2
		// = 760, (1080-200)/2 = 440.
		setLocation((ekran.width - SZEROKOSC)/2, (ekran.height - WYSOKOSC)/2);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		jlOpis.setBounds(10, 80, 370, 20);
		progress.setBounds(10,100,650,20);
		progress.setForeground(DaneGlobalne.kolorProgressa);
		progress.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		
		getContentPane().add(progress);
		getContentPane().add(jlOpis);
		
		// Does the work on a separate thread, so setVisible below can return and the modeless
		// dialog shows progress while documents are rendered.
		new Thread()
		{
			public void run()
			{
				try
				{
					wykonajPrace2(idDokumentuDoWydruku, zapis);
				}
				catch (InterruptedException e)
				{
					DaneGlobalne.dajKomDlg().pokaz(e.getMessage(), JOptionPane.WARNING_MESSAGE, ja);
					DaneGlobalne.dajLogBld().dodajBlad("Wystąpił błąd:\n"+e.getMessage(), 0, null);
					progress.setValue(0);
					jlOpis.setText("");
				}
				catch (Exception e)
				{
					DaneGlobalne.dajKomDlg().pokaz("Wystąpił błąd:\n"+e.getMessage(), JOptionPane.ERROR_MESSAGE, ja);
					DaneGlobalne.dajLogBld().dodajBlad("Wystąpił błąd:\n"+e.getMessage(), 0, null);
				}
			}
		}.start();
		// Modeless, so the owner frame stays usable during generation.
		setModalityType(Dialog.ModalityType.MODELESS);
		setVisible(true);
	}
	
	/**
	 * tryb true means print, false means save. A first index scan counts the files belonging to
	 * the requested document to set the progress maximum. An attachment type, one recognised by
	 * any of the seven helpers, counts when its parent id matches. Any other type counts when its
	 * own id matches. For example, a main document D1 with two INFDP attachments whose parent is
	 * D1 gives a maximum of 3.
	 */
	private void wykonajPrace2(final String idDokumentuDoWydruku, final boolean tryb) throws MalformedURLException, InterruptedException
	{
		Thread.sleep(750);
		progress.setMinimum(0);
		// A one-element array lets the anonymous callback increment the counter, because a
		// captured local must be effectively final.
		final int[] ilePlikow = {0};
		
		jlOpis.setText("Zliczanie plików do wydruku...");
		
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
		{
			public boolean znajdzPlik(DaneIndeksowe di)
			{
				String idDokumentu = di.dajIdDokumentu();
				
				if (idDokumentu == null || "".equals(idDokumentu))
					return true;
				
				String prefix = null;
				prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
				if (prefix == null)
					prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
				if (prefix == null)
					prefix = infup.dajPrefixJezeliToTenTyp(di.dajTyp());
				if (prefix == null)
					prefix = infuz.dajPrefixJezeliToTenTyp(di.dajTyp());
				if (prefix == null)
					prefix = infug.dajPrefixJezeliToTenTyp(di.dajTyp());
				if (prefix == null)
					prefix = infua.dajPrefixJezeliToTenTyp(di.dajTyp());
				if (prefix == null)
					prefix = infopp.dajPrefixJezeliToTenTyp(di.dajTyp());
				
				if (prefix == null)
				{
					if (idDokumentu.equals(idDokumentuDoWydruku))
						ilePlikow[0]++;
				}
				else
				{
					String idDokumentuNad = di.dajIdDokumentuNad();
					
					if (idDokumentuNad == null || "".equals(idDokumentuNad))
						return true;
					
					if (idDokumentuNad.equals(idDokumentuDoWydruku))
						ilePlikow[0]++;
				}
				
				return true;
			}
		});
		
		// In single-document mode only the main document is queued in generujWydruki, so the
		// maximum is forced to 1. DaneGlobalne.iloscWydrukow still receives the full count.
		progress.setMaximum(ilePlikow[0]);
		if (tylkoJedenDokument) progress.setMaximum(1);
		progress.setValue(0);
		DaneGlobalne.iloscWydrukow = ilePlikow[0];
	
		// A false result covers a missing PDF viewer, an invalid index and any other error; each
		// of these is already reported inside generujWydruki.
		if (!generujWydruki(idDokumentuDoWydruku, tryb))
			return;
		
		if (!tryb)
		{
			if (folderDocelowy != null)
			{
				DaneGlobalne.dajKomDlg().pokaz("W katalogu "+ folderDocelowy +" został utworzony dokument pdf.", JOptionPane.INFORMATION_MESSAGE, ja);
				DaneGlobalne.dajLogBld().loguj("W katalogu "+ folderDocelowy +" został utworzony dokument pdf.");
			}
			this.dispose();
			
		}			
		else
		{
			// In print mode with a single document the dialog is left open after the PDF is shown.
			if (!tylkoJedenDokument)
			{
				try {
					this.dispose();
				} catch (Exception e) {
					DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
				}
			}
		}
	}

	/**
	 * Blocks on the main form's monitor until dajCzyDrukowac returns true. Another thread must set
	 * the flag and call notify on that same object to wake it. The loop re-checks the flag after
	 * spurious wake-ups. An interrupt is logged, and the method returns even if printing is still
	 * not allowed.
	 */
	private void sprawdzCzyDrukowac()
	{
		synchronized(DaneGlobalne.formularzGlowny)
		{
			try
			{
				while(!DaneGlobalne.formularzGlowny.dajCzyDrukowac())
					DaneGlobalne.formularzGlowny.wait();
			}
			catch (InterruptedException e)
			{
				DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
			}
		}
	}
	
	/**
	 * Returns true once the PDF has been written, and also opened in print mode. The requested id
	 * is always first in listaIdDokumentow, so iteration 0 is the main document.
	 */
	private boolean generujWydruki(final String idDokumentuDoWydruku, final boolean tryb)
	{
		boolean niewaznyIndeks = false;
	
		// Print mode needs a PDF viewer detected by PomocnikPDF.inRegistry; without one the user
		// is told to install a viewer or to choose print-to-file or save.
		if (tryb && !PomocnikPDF.inRegistry())
		{
			DaneGlobalne.dajKomDlg().pokazZTytulem("Brak aplikacji pozwalającej na odczyt pliku PDF. \nNależy zainstalować przeglądarkę plików PDF lub wybrać opcję Drukuj do pliku lub Zapisz", "Nie odnaleziono przeglądarki plików PDF", JOptionPane.ERROR_MESSAGE, DaneGlobalne.ramkaAppleta);
			return false;
		}
		
		try
		{
			String nazwaGlowny="";
			String okresGlowny ="";
			String peselGlowny = "";
			
			final Vector listaIdDokumentow = new Vector();
			
			listaIdDokumentow.add(idDokumentuDoWydruku);
			
			
			// Clears files left from an earlier run, because convertToIntermediate appends to this
			// shared list and concatToPDF merges everything in it.
			listaPlikowPrzejsciowych.removeAllElements();

			// Sets the WND field when the requested id is indexed as a type that the wnd helper
			// recognises. That field chooses how attachments are found below.
			PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
			{
				public boolean znajdzPlik(DaneIndeksowe di)
				{
					String idDokumentu = di.dajIdDokumentu();
					
					if (idDokumentu == null || "".equals(idDokumentu))
						return true;
					String prefix = wnd.dajPrefixJezeliToTenTyp(di.dajTyp());
					if (prefix !=null) {
											
					    String idDok= di.dajIdDokumentu();
						if (idDok.equals(idDokumentuDoWydruku)) {				
								WND=true;
						}	
					}				    			
					   
					return true;
				}
			});
		if(!tylkoJedenDokument){
			if(WND){
			new ListaZalacznikowDoWydruku();	
			// For a document of the WND kind, attachments come from znajdzZalacznikiDoWydruku,
			// sorted in lista. Otherwise the index supplies every id grouped under the main
			// document. Either way they are queued after the main id.
			znajdzZalacznikiDoWydruku(idDokumentuDoWydruku);
			if(lista.dajLiczbeElementow()>0)
			{							
		    	listaIdDokumentow.addAll(lista.dajIdZalacznikow());
			}	
			}
			else
			{
				listaIdDokumentow.addAll(PomocnikIndeksowania.dajInstancje().dajZbiorIdDlaIdDokumnetuGlownego(idDokumentuDoWydruku));
			}
		}	
		
		for(int count =0;count<listaIdDokumentow.size();count++)
		{
			DaneIndeksowe di = PomocnikIndeksowania.dajInstancje().dajDaneIndeksowe((String)listaIdDokumentow.get(count));
			// Each document waits here until printing is allowed, so a pause takes effect between
			// documents.
			sprawdzCzyDrukowac();
			
			String idDokumentu = di.dajIdDokumentu();
			int typDokumentu = di.dajTyp();
			
			if (idDokumentu == null || "".equals(idDokumentu))
				continue;					
			// Documents other than the main one with types 9, 64, 80 or 32 are skipped.
			// dajNazweSzablonu maps these to WND, WNUG, WNUA and WNU, so such documents print only
			// when they are the requested one.
			if (!idDokumentuDoWydruku.equals(idDokumentu))//wygenerowanie załączników tylko w przypadku wygenerowania całosci (idDokumentuDoWydruku =idDokumentu())
			{
				if ((typDokumentu == 9) || (typDokumentu == 64) || (typDokumentu == 80) ||(typDokumentu == 32)) //przypadek zalacznikow do wydruku pelnego tylko dokumnety wnd,wnu ,wnugm wnua , nie pojawiają się
					continue;
			}
			
			String plik = di.dajPlik();
			jlOpis.setText("Przetwarzanie, idDokumentu: " + di.dajIdDokumentu());
			String wersja=di.dajWersje();
			int idTypu = di.dajTyp();
			String czyInfdr="";

			
			// Types 6 and 18 read the czyINFDR attribute from the document XML; dajNazweSzablonu
			// chooses INFUR when it is "N" and INFDR otherwise.
			if((String.valueOf(idTypu)).equals("6")||(String.valueOf(idTypu)).equals("18"))//w razie potrzeby sprawdzenie , czy dokument INFDR wygenerowac na palsty czy regulaminowe			
			{					
				Document doc = PomocnikDOM.wczytajPlik(plik);
				czyInfdr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@czyINFDR");
				doc=null;
			}	
				
			String okres = di.dajOkresSpr();

			// The file name in save mode uses the main document's template name. okresGlowny and
			// peselGlowny are overwritten on every pass, so they end up holding the last processed
			// document's values.
			if(count==0)
			{
				nazwaGlowny = dajNazweSzablonu(idTypu,czyInfdr);
			}	
			okresGlowny = okres;
			peselGlowny = di.dajPesel();
			
			try
			{

				if (tryb)
					wydrukuj(plik, wersja, idTypu, czyInfdr, idDokumentu);
				else
					wydrukuj(plik, wersja, idTypu, czyInfdr, idDokumentu);
				// Advances only after the document's intermediate file has been written.
				progress.setValue(progress.getValue()+1);
			}
			catch (InterruptedException e)
			{
				// Both exceptions stop the loop, but the files rendered so far are still
				// concatenated below. An invalid index is rethrown only after the PDF has been
				// produced.
				break;
			}
			catch (ENiewaznyIndeks e1)
			{
				niewaznyIndeks = true;
				break;
			}
		}
			if (tryb)
			{
				File tempPDFFile = null;
				
				try {
					
					// File.createTempFile rejects prefixes shorter than three characters. That
					// failure, like any other here, becomes an IOException and ends generation
					// through the general handler.
					tempPDFFile = File.createTempFile(idDokumentuDoWydruku,".pdf");	
						
					
				} catch (Exception e) {
					throw new IOException("Błąd tworzenia tymczasowego pliku pdf");
				}
				concatToPDF(listaPlikowPrzejsciowych, tempPDFFile);

				// If the desktop API is unsupported, or opening fails, the temporary PDF stays on
				// disk unopened and no message is shown.
				if(Desktop.isDesktopSupported()) 
				{	
					try{Desktop.getDesktop().open(tempPDFFile);}
					catch (IOException ex){} 
				}
				 	
				jlOpis.setText("Przetwarzanie zakończone");
				if (niewaznyIndeks)
					throw new ENiewaznyIndeks();
				
				return true;	
			}
			else
			{
				File pdfFile = null;
				// For example, an INFDP main document with period O and PESEL P is saved as
				// INFDP_O_P.pdf, and a WND one as WND_O.pdf, both inside katalogDocelowy.
				if ("INFDP".equals(nazwaGlowny))
					pdfFile = new File(katalogDocelowy,nazwaGlowny+"_"+okresGlowny+"_"+peselGlowny+".pdf");
				else
					pdfFile = new File(katalogDocelowy,nazwaGlowny+"_"+okresGlowny+".pdf");
				
				concatToPDF(listaPlikowPrzejsciowych, pdfFile);
				
				jlOpis.setText("Przetwarzanie zakończone");
						if (niewaznyIndeks)
							throw new ENiewaznyIndeks();
						
						return true;
		}
		} catch (ENiewaznyIndeks e) {
			// An invalid index cancels the work tracked by DaneGlobalne.eh, forces a reindex and
			// closes the dialog.
			DaneGlobalne.eh.anuluj();
			PomocnikWniosku.wymusReindeks(ja);
			this.dispose();
			
			return false;
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
			DaneGlobalne.dajKomDlg().pokaz("Wystąpił błąd:\n"+e.getMessage(), JOptionPane.ERROR_MESSAGE, ja);
		}
		
		return false;
	}



	/**
	 * Renders one document to an intermediate file added to listaPlikowPrzejsciowych. IO and other
	 * errors are logged and passed on, so the print stops instead of leaving the document out.
	 */
	private void wydrukuj(String plik, String wersja, int idTypu, String czyInfdr, String idDokumentu) throws  ENiewaznyIndeks, InterruptedException
	{

		// The intermediate file is created with the prefix id plus ".xml" and the suffix ".tmp".
		// The template is a classpath resource: version "1" and type 5 give
		// "/szablony/xsl/1/infdp.xsl". A type with no mapping yields an empty name, giving
		// "/szablony/xsl/1/.xsl".
		try
		{
			File tempFile = null;
			tempFile = File.createTempFile(idDokumentu+".xml", ".tmp");
			
			String nazwaSzablonu = dajNazweSzablonu(idTypu, czyInfdr);
			File xmlfile = new File(plik);
			InputStream xsltfile = null;
			String pelnaSciezka="/szablony/xsl/"+wersja+"/"+nazwaSzablonu.toLowerCase()+".xsl";
			xsltfile = getClass().getResourceAsStream(pelnaSciezka);
			// On success convertToIntermediate appends tempFile to listaPlikowPrzejsciowych, so
			// documents are merged in processing order.
			convertToIntermediate(new StreamSource(xmlfile), new StreamSource(xsltfile), tempFile);			    
		}
		catch (IOException ex)
		{
			DaneGlobalne.dajLogBld().dodajBlad(ja, "Generowanie wydruków, błąd tworzenia pliku pdf", 1, ex);
			throw new RuntimeException(ex);
		}
		catch (Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad(ja, "Generowanie wydruków", 1, e);
			throw new RuntimeException(e);
		}
	}
	
	private String dajFolder()
	{
		// A null result means no folder was given, and utworzKatalogDocelowy then returns false.
		String katalog = CLWprowadzFolder.dajFolder();
		return katalog;
	}
	
	/**
	 * Maps a type id to a template base name, tested in the order written, and returns "" for an
	 * unknown type. The INFOPP and INFOPR ids come from dajTypWniosku and are compared only after
	 * the literal ids. For types 6 and 18, czyInfdr "N" gives INFUR and any other value, including
	 * "", gives INFDR.
	 */
	private String dajNazweSzablonu(int typ, String czyInfdr)
	{
		String idTypu = String.valueOf(typ);
		String plik ="";
		if(idTypu.equals("8")||idTypu.equals("9"))
		{
			plik = "WND";
		}
		else if((idTypu.equals("31")) || (idTypu.equals("32"))){
			plik = "WNU";
		}
		else if((idTypu.equals("63")) || (idTypu.equals("64"))){
			plik = "WNUG";
		}
		else if((idTypu.equals("79")) || (idTypu.equals("80"))){
			plik = "WNUA";
		}
		else if(idTypu.equals("29")){
			plik = "INFUZ";
		}
		else if(idTypu.equals("30")){
			plik = "INFUP";
		}
		else if(idTypu.equals("45")){
			plik = "INFUG";
		}
		else if(idTypu.equals("47")){
			plik = "INFUA";
		}
		else if((idTypu.equals("3"))||(idTypu.equals("7")))
			plik = "INFD";
		else if(idTypu.equals("5"))
			plik = "INFDP";
		else if(idTypu.equals("98"))
			plik = "INFOPDM";
		else if(idTypu.equals("99"))
			plik = "INFOPDR";
		else if(idTypu.equals(String.valueOf(WniosekINFOPP.dajTypWniosku())))
			plik = "INFOPP";
		else if(idTypu.equals(String.valueOf(WniosekINFOPR.dajTypWniosku())))
			plik = "INFOPR";
		else if(idTypu.equals("4"))
			plik = "INFDZ";
		else if(((idTypu.equals("6"))||(idTypu.equals("18")))&&("N").equals(czyInfdr))
			plik ="INFUR";
		else if((idTypu.equals("6"))||(idTypu.equals("18")))
			plik = "INFDR";
		
		return plik;
	}
	
	/**
	 * Joins the parts with separator and loads the result from the classpath. For example,
	 * ("/szablony", "xsl", "1", "/", "infd.xsl") gives "/szablony/xsl/1/infd.xsl".
	 * Class.getResourceAsStream returns null when the resource is absent.
	 */
	private InputStream dajSzablonXSL(String katalog, String typ, String wersja, String separator, String plik)
	{
		String pelnaSciezka=katalog+separator+typ+separator+wersja+separator+plik;
		InputStream is = null;
		is = getClass().getResourceAsStream(pelnaSciezka);
		return is;
	}


	/**
	 * FOP is configured to write its intermediate XML instead of PDF. A PDF document handler is
	 * created only so that IFSerializer can mimic its settings, and the serializer then overrides
	 * the user agent's document handler. The XSLT output is fed as SAX events into FOP. A null
	 * xslt gives an identity transform, so src must then already be XSL-FO.
	 */
	public void convertToIntermediate(Source src, Source xslt, File intermediate) 
	        throws IOException, TransformerException, SAXException {
		
		PomocnikWydrukowPDF.ustawKonfiguracjeFOP(fopFactory);
		
		 // Setup user agent
	       FOUserAgent userAgent = fopFactory.newFOUserAgent(); 
	            
	       IFDocumentHandler targetHandler = userAgent.getRendererFactory()
	                        .createDocumentHandler(userAgent, MimeConstants.MIME_PDF);
	        
	        // Setup XML serializer for the intermediate format
	        IFSerializer ifSerializer = new IFSerializer();
	        ifSerializer.setContext(new IFContext(userAgent));
	        ifSerializer.mimicDocumentHandler(targetHandler);
	        
	        // Setup the document handler to be used for the intermediate file
	        userAgent.setDocumentHandlerOverride(ifSerializer);

	        OutputStream out = new FileOutputStream(intermediate);
			out = new BufferedOutputStream(out);
			try {	 	
				Fop fop = fopFactory.newFop(null, userAgent, out);
				 TransformerFactory factory = TransformerFactory.newInstance();
			     Transformer transformer;
			     
			     if (xslt != null)
			    		 transformer = factory.newTransformer(xslt);
			     else
			    	 transformer = factory.newTransformer(); 
			     
			    
			     
			     Result res = new SAXResult(fop.getDefaultHandler());
			     // A NullPointerException raised during the transform is logged and not rethrown,
			     // and the file is still added to the list.
			     try
					{
						transformer.transform(src, res);
					} catch (NullPointerException ex) {
						DaneGlobalne.dajLogBld().dodajBlad(ja, "Generowanie wydruków - błąd przy przetwarzaniu szablonu", 
							1, ex);
					}
				
				// plik pośredni trafia na listę plików do scalenia
				listaPlikowPrzejsciowych.add(intermediate);
			} 
			finally {
				// Closing in finally releases the file handle even when the transform throws.
				out.close();
			}

	}
	/**
	 * Merges the intermediate files into pdffile in array order. The target handler writes through
	 * its own StreamResult on pdffile; out is only opened and closed.
	 */
	public void concatToPDF(File[] files, File pdffile) 
	        throws IOException, TransformerException, SAXException, IFException {

		OutputStream out = new FileOutputStream(pdffile);
		out = new BufferedOutputStream(out);
		
		try {
		
			
			PomocnikWydrukowPDF.ustawKonfiguracjeFOP(fopFactory);
	        FOUserAgent userAgent = fopFactory.newFOUserAgent(); 
	 
	        // Setup target handler

	        String mime = MimeConstants.MIME_PDF; 
	             
	        IFDocumentHandler targetHandler = fopFactory.getRendererFactory()
	                 .createDocumentHandler(userAgent, mime);
	        IFUtil.setupFonts(targetHandler);
	        targetHandler.setResult(new StreamResult(pdffile));


			// No metadata is passed. finish must be called after the last appendDocument to
			// complete the PDF.
			IFConcatenator concatenator = new IFConcatenator(targetHandler, null);
			for (int i = 0; i < files.length; i++) {
				Source src = new StreamSource(files[i]);
				concatenator.appendDocument(src);
			}
			concatenator.finish();
			 
		} finally {
			out.close();
		}
	}
	/**
	 * Merges the files held in listaPlikowPrzejsciowych, in the order they were added, using the
	 * same concatenation steps as the array overload.
	 */
	public void concatToPDF(Vector files, File pdffile) 
        throws IOException, TransformerException, SAXException, IFException {

	OutputStream out = new FileOutputStream(pdffile);
	out = new BufferedOutputStream(out);
	
	try {
	
		
		 PomocnikWydrukowPDF.ustawKonfiguracjeFOP(fopFactory);
		 FOUserAgent userAgent = fopFactory.newFOUserAgent(); 
		 
		 String mime = MimeConstants.MIME_PDF; 
	             
	     IFDocumentHandler targetHandler = fopFactory.getRendererFactory()
	             .createDocumentHandler(userAgent, mime);
	     IFUtil.setupFonts(targetHandler);
	     targetHandler.setResult(new StreamResult(pdffile));


		 IFConcatenator concatenator = new IFConcatenator(targetHandler, null);
		 
		 Enumeration e = listaPlikowPrzejsciowych.elements();
		 while( e.hasMoreElements() )
		 {
			 Source src = new StreamSource((File)e.nextElement());
			 concatenator.appendDocument(src);
		 }
			
		concatenator.finish();
			 
	} finally {
		out.close();
	}
}
	/**
	 * Rebuilds katalogDocelowy from the print directory and asks for a subfolder. null means
	 * cancel and returns false. An empty folder keeps the base directory, without calling mkdirs.
	 * Otherwise a missing path is created, and a failure throws InterruptedException. For example,
	 * base "/w/" and folder "A" give "/w/A", which is stored in both katalogDocelowy and
	 * folderDocelowy.
	 */
	private boolean utworzKatalogDocelowy() throws Exception
	{
		String katalogWydr ="";
		katalogDocelowy = PomocnikWniosku.dajKatalogWydruki().getPath()+"/";
		String folder = dajFolder();
		
		if (folder == null)
			return false;
		
		katalogWydr = katalogDocelowy + folder;
		if (!katalogWydr.equals(katalogDocelowy))
		{
			try
			{
				File p = new File(katalogWydr);
				if (!p.exists()) 
				{
					if (!p.mkdirs()) 
					{
						throw new InterruptedException("Błąd podczas tworzenia katalogu docelowego");
					}
				}
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		katalogDocelowy = katalogWydr;
		folderDocelowy = katalogDocelowy;
		return true;
	}

	/**
	 * Scans the index for INF-OPP, INF-OPR, INF-D-P and INF-D-Z attachments whose parent id is
	 * idDokumentuNad. Each one becomes a row holding the attachment number, id and label. The rows
	 * are stored in lista and sorted, and generujWydruki then reads their ids in that order.
	 */
	public void znajdzZalacznikiDoWydruku(final String idDokumentuNad)
	{
		final Vector v = new Vector();
		
		final String idDokumentuGl = idDokumentuNad;
		 PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
			{
			 
			 	// These local helper instances shadow the fields of the same name and add INF-OPR,
			 	// which the fields lack.
			 	private WniosekINFDP infdp = new WniosekINFDP();
			 	private WniosekINFDZ infdz = new WniosekINFDZ();
			 	private WniosekINFD infd = new WniosekINFD();
			 	private WniosekINFOPP infopp = new WniosekINFOPP();
			 	private WniosekINFOPR infopr = new WniosekINFOPR();
			 
				public boolean znajdzPlik(DaneIndeksowe di)
				{
					if (infopp.dajPrefixJezeliToTenTyp(di.dajTyp()) != null)
					{
						// An entry whose parent differs ends its check here, so the later type
						// tests are not run for it.
						if (!idDokumentuGl.equals(di.dajIdDokumentuNad()))
							return true;
						
						v.add(new ListaZalacznikowDoWydruku.Wiersz(String.valueOf(di.dajNrZalacznika()), di.dajIdDokumentu(), "INF-OPP"));
					}
					if (infopr.dajPrefixJezeliToTenTyp(di.dajTyp()) != null)
					{
						if (!idDokumentuGl.equals(di.dajIdDokumentuNad()))
							return true;
						
						v.add(new ListaZalacznikowDoWydruku.Wiersz(String.valueOf(di.dajNrZalacznika()), di.dajIdDokumentu(), "INF-OPR"));
					}
					if (infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) != null)
					{
						if (!idDokumentuGl.equals(di.dajIdDokumentuNad()))
							return true;
						
						v.add(new ListaZalacznikowDoWydruku.Wiersz(String.valueOf(di.dajNrZalacznika()), di.dajIdDokumentu(), "INF-D-P"));
					}
					if (infdz.dajPrefixJezeliToTenTyp(di.dajTyp()) != null)
					{
						if (!idDokumentuGl.equals(di.dajIdDokumentuNad()))
							return true;
						
						v.add(new ListaZalacznikowDoWydruku.Wiersz(String.valueOf(di.dajNrZalacznika()), di.dajIdDokumentu(), "INF-D-Z"));
					}
					
					return true;
				}
			});
		
			ListaZalacznikowDoWydruku.Wiersz[] tbwa = new ListaZalacznikowDoWydruku.Wiersz[v.size()];
					
			for (int i = 0; i < v.size(); i++)
			{
				tbwa[i] = (ListaZalacznikowDoWydruku.Wiersz)v.elementAt(i);
			}

			lista.ustawWiersze(tbwa);
			lista.sortuj();
	}
}
