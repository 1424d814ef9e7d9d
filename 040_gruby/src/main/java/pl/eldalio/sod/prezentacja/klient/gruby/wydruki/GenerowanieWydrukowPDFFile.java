/*
 * Shows a modal progress dialog that renders an indexed document, and in full mode the documents
 * attached to it, into one PDF inside a print folder under DaneGlobalne.BASE_DIR. The constructor
 * builds the dialog and starts a worker thread, then blocks in setVisible until that thread calls
 * dispose. The worker first counts matching index entries to size the progress bar. It then turns
 * each document's XML, through a version-specific XSL stylesheet, into a FOP intermediate-format
 * temp file collected in listaPlikowPrzejsciowych, and concatenates those files into a single PDF.
 * The przerwij flag, set by the Przerwij button, is polled between steps to stop early.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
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
import org.xml.sax.SAXException;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class GenerowanieWydrukowPDFFile extends JDialog 
{
	/**
	 * Parent component for the message dialogs the worker shows; the JDialog-owner constructor
	 * sets it to the caller's dialogParent, the Frame-owner one to this dialog itself.
	 */
	private Component ja = null;
	public static final int SZEROKOSC = 400;
	public static final int WYSOKOSC = 200;

	private JProgressBar progress = new JProgressBar();
	private PdButton btPrzerwij = new PdButton ("Przerwij");
	private JLabel jlOpis = new JLabel ();
	
	/**
	 * Written by the button listener on the event thread and read by the worker thread, both in
	 * the counting callback and before each document in the processing loop.
	 */
	private boolean przerwij = false;

	/**
	 * The counting pass asks infdp, infdz, infup, infuz, infua, infug and infopp, in that order,
	 * whether an index entry's type is theirs via dajPrefixJezeliToTenTyp.
	 */
	WniosekINFD         infd   = new WniosekINFD ();
	WniosekINFDP        infdp  = new WniosekINFDP ();
	WniosekINFDZ        infdz  = new WniosekINFDZ ();
	WniosekWND          wnd    = new WniosekWND ();
	WniosekWND2         wnd2   = new WniosekWND2 ();
	WniosekWND3         wnd3   = new WniosekWND3 ();
	WniosekINFDR        infdr  = new WniosekINFDR ();
	WniosekINFUR        infur  = new WniosekINFUR ();
	WniosekWNU	        wnu	   = new WniosekWNU ();
	WniosekWNU2	        wnu2   = new WniosekWNU2 ();

	WniosekINFUZ        infuz  = new WniosekINFUZ ();
	WniosekINFUP  	    infup  = new WniosekINFUP ();
	WniosekINFUA        infua  = new WniosekINFUA ();
	WniosekINFUG        infug  = new WniosekINFUG ();

	WniosekINFOPP       infopp    = new WniosekINFOPP ();
	WniosekINFOPP2      infopp2   = new WniosekINFOPP2 ();

	

	
	private static StringBuffer szablonINFD = null;
	private static StringBuffer szablonINFDP = null;
	private static StringBuffer szablonINFDZ = null;

	private static StringBuffer szablonINFDP2 = null;
	
  private static StringBuffer szablonINFDZ2 = null;
  private static StringBuffer szablonINFDZ3 = null;
  
  private static StringBuffer szablonINFDP3 = null;
  private static StringBuffer szablonINFDP4 = null;
  private static StringBuffer szablonINFDP5 = null;

  
	private static StringBuffer szablonWND = null;
	private static StringBuffer szablonWND2 = null;
	private static StringBuffer szablonWND3 = null;

	private static StringBuffer szablonINFDR = null;
  private static StringBuffer szablonINFDR3 = null;
	
  private static StringBuffer szablonINFUR = null;
  
  private static StringBuffer szablonWNU = null;
	private static StringBuffer szablonWNU2 = null;
	
	private static StringBuffer szablonWNUG = null;
	private static StringBuffer szablonWNUG2 = null;
	private static StringBuffer szablonWNUA = null;
  private static StringBuffer szablonINFUZ = null;
  private static StringBuffer szablonINFUP = null;
	private static StringBuffer szablonINFUA = null;
	private static StringBuffer szablonINFUG = null;


	private static StringBuffer szablonINFOPPAB = null;
	private static StringBuffer szablonINFOPPAC = null;

	private static StringBuffer szablonINFOPP2AB = null;
	private static StringBuffer szablonINFOPP2AC = null;
	private static StringBuffer szablonINFOPPDM = null;
	private static StringBuffer szablonINFOPDR = null;

	Hashtable daneINFD = new Hashtable ();
	
	/**
	 * Intermediate-format files in the order they were produced; convertToIntermediate appends to
	 * it, concatToPDF reads it, so its order is the page order of the final PDF.
	 */
	Vector listaPlikowPrzejsciowych = new Vector ();
	
	/**
	 * One factory per dialog, reconfigured through PomocnikWydrukowPDF.ustawKonfiguracjeFOP before
	 * every conversion and before the concatenation.
	 */
	FopFactory fopFactory = FopFactory.newInstance ();
	
	/**
	 * Always runs in full mode (pojedynczyWydruk false), so attached documents are printed too,
	 * and messages are parented to dialogParent.
	 */
	public GenerowanieWydrukowPDFFile (JDialog owner,final String idDokumentuDoWydruku, final String katalogDocelowy, final Component dialogParent)
	{
		super (owner);
		ja = dialogParent;
		inicjalizacja (idDokumentuDoWydruku, katalogDocelowy, false, dialogParent);
	}
	
	/**
	 * The caller chooses single or full mode; messages are parented to this dialog rather than to
	 * dialogParent.
	 */
	public GenerowanieWydrukowPDFFile (Frame owner,final String idDokumentuDoWydruku, final String katalogDocelowy, final boolean pojedynczyWydruk, final Component dialogParent)
	{
		super (owner);
		ja = this;
		inicjalizacja (idDokumentuDoWydruku, katalogDocelowy, pojedynczyWydruk, dialogParent);
	}
	
	/**
	 * Builds the fixed-layout UI, starts the worker thread and then calls setVisible(true), which
	 * blocks because the dialog is modal until the worker's final dispose().
	 */
	private void inicjalizacja (final String idDokumentuDoWydruku, final String katalogDocelowy, final boolean pojedynczyWydruk, final Component dialogParent)
	{
		this.setBackground (DaneGlobalne.kolorKlienta);
        this.setTitle("Generowanie wydruków");
		this.getContentPane().setLayout( null );
		
		Toolkit t = Toolkit.getDefaultToolkit();
        Dimension ekran = t.getScreenSize();
        this.setSize(GenerowanieWydrukowPDFFile.SZEROKOSC, GenerowanieWydrukowPDFFile.WYSOKOSC);
        // Centres the dialog on the screen; on a 1920x1080 screen it lands at ((1920-400)/2,
        // (1080-200)/2) = (760, 440).
        this.setLocation((ekran.width - GenerowanieWydrukowPDFFile.SZEROKOSC)/2, (ekran.height - GenerowanieWydrukowPDFFile.WYSOKOSC)/2);
        this.setResizable(false);
        // The close button does nothing, so the dialog goes away only through the worker's
        // dispose(), and the only way to stop early is the Przerwij button.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        jlOpis.setBounds (10,80,370,20);
        progress.setBounds (10,100,370,20);
        progress.setBorder (BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
        progress.setForeground (DaneGlobalne.kolorProgressa);
        
        btPrzerwij.setBounds( 150,140,100,20);
        getContentPane().add (progress);
	    getContentPane().add (btPrzerwij);
	    getContentPane().add (jlOpis);

	    // Only raises the flag; the worker notices it at its next check, so the document being
	    // converted at that moment is finished first.
	    btPrzerwij.addActionListener (new ActionListener (){
	    	@Override
	    	public void actionPerformed (ActionEvent e)
	    	{
	    		przerwij = true; 	
	    	}
	    });
        this.setModal (true);
        // The worker updates the label and progress bar directly from this thread.
        new Thread ()
        {
        	public void run ()
        	{
        		try {
	        		// Half a second lets setVisible(true), called right after start(), bring the
	        		// dialog up before work begins.
	        		Thread.sleep (500);
	        		progress.setMinimum (0);
	        		
	        		// A one-element array, because the anonymous callback cannot assign to a
	        		// captured local variable.
	        		final int [] ilePlikow = new int []{0};
	        		
	        		jlOpis.setText ("Zliczanie plików do wydruku...");
	
	            	// Walks the index through a callback that returns false once Przerwij is
	            	// pressed and true for every other entry.
	            	PomocnikIndeksowania.dajInstancje ().znajdzPlik (
	            			new IWyszukiwanie ()
	            			{
	            				public boolean znajdzPlik (final DaneIndeksowe di)
	            				{
	            					if (przerwij == true) 
	            						return false;
	            					final String idDokumentu = di.dajIdDokumentu ();
	            					
	            					// Entries without a document id are skipped and not counted.
	            					if (idDokumentu == null || "".equals (idDokumentu))
	            						return true;
	
		            				// The first matcher returning a non-null prefix wins; a null
		            				// result after all seven means the entry's type is not one of
		            				// these attachment types.
		            				String prefix =  infdp.dajPrefixJezeliToTenTyp (di.dajTyp ());
		            				if (prefix == null)
		            					prefix = infdz.dajPrefixJezeliToTenTyp (di.dajTyp ());

		            				if (prefix == null)
		            					prefix = infup.dajPrefixJezeliToTenTyp (di.dajTyp ());

		            				if (prefix == null)
		            					prefix = infuz.dajPrefixJezeliToTenTyp (di.dajTyp ());

		            				if (prefix == null)
		            					prefix = infua.dajPrefixJezeliToTenTyp (di.dajTyp ());

		            				if (prefix == null)
		            					prefix = infug.dajPrefixJezeliToTenTyp (di.dajTyp ());
	
		            				if (prefix == null)
		            					prefix = infopp.dajPrefixJezeliToTenTyp (di.dajTyp ());

		            				
		            				// A non-attachment entry, or any entry in single mode, counts
		            				// only when its own id equals the requested one; in full mode
		            				// an attachment counts when its parent id (dajIdDokumentuNad)
		            				// equals it. Example: requested id "A", attachment with parent
		            				// "A" in full mode is counted, with parent "B" it is not.
		            				if (prefix == null )
		            				{
		            					if (idDokumentu.equals (idDokumentuDoWydruku))
		            						ilePlikow[0]++;
		            				}
		            				else
		            				if (pojedynczyWydruk)
		            				{
		            					if (idDokumentu.equals (idDokumentuDoWydruku))
		            						ilePlikow[0]++;
		            				}
		            				else
		            				{
		            					final String idDokumentuNad = di.dajIdDokumentuNad ();
		            					if (idDokumentuNad==null || "".equals (idDokumentuNad))
		            					{
		            						return true;
		            					}
		            						
		            					else if (idDokumentuNad.equals (idDokumentuDoWydruku))
		            						ilePlikow[0]++;
		            				}
		            				return true;
	            				}
	            			});
	            	// The maximum is the counted total and the value grows by one per processed
	            	// document, so the bar fills only when both passes agree on the document set.
	            	progress.setMaximum (ilePlikow[0]);
	            	progress.setValue(0);
	
		            // Aborting here happens before any folder or file work; the
		            // InterruptedException is caught below and shown as a warning.
		            if (przerwij == true) 
	            		throw new InterruptedException ("Przerwa na życzenie użytkownika");
		            
		            // The output folder is BASE_DIR + "wydruki", plus "/" + katalogDocelowy when
		            // that is not empty; mkdirs creates any missing parents and its result is not
		            // checked.
		            String katalogWydr =   DaneGlobalne.BASE_DIR + "wydruki";
		            
		            if (!"".equals (katalogDocelowy))
		            	katalogWydr += "/"+katalogDocelowy;
		            
		            File f = new File (katalogWydr);
		            f.mkdirs ();
		            
		            final String katalogWydrukow = katalogWydr;
		            
		            String nazwaGlowny = ""; 
		            String okresGlowny = "";
		            String peselGlowny = "";
		
		            // The requested document is always first; in full mode the ids returned by
		            // dajZbiorIdDlaIdDokumnetuGlownego follow, which puts the main document at the
		            // front of the PDF.
		            final Vector listaIdDokumentow = new Vector ();
		            listaIdDokumentow.add (idDokumentuDoWydruku);
		            // Cleared so that the concatenation sees only files produced in this run.
		            listaPlikowPrzejsciowych.removeAllElements ();

		            if (!pojedynczyWydruk)
		            	listaIdDokumentow.addAll (PomocnikIndeksowania.dajInstancje ().dajZbiorIdDlaIdDokumnetuGlownego (idDokumentuDoWydruku));
		            
		            for (int count=0;count<listaIdDokumentow.size ();count++)
		            {
		            	// The index entry is fetched before the interrupt check, so an interrupt
		            	// still costs one lookup.
		            	final DaneIndeksowe di = PomocnikIndeksowania.dajInstancje ().dajDaneIndeksowe ((String)listaIdDokumentow.elementAt (count));
		            	if (przerwij == true) 
		            		break;
			            final String idDokumentu = di.dajIdDokumentu ();
			            
			            if (idDokumentu != null && !"".equals (idDokumentu))
			            {
			                final String plik = di.dajPlik ();
			                jlOpis.setText ("Przetwarzanie, idDokumentu: "+di.dajIdDokumentu());
			                
			                final String wersja = di.dajWersje ();
			                final int idTypu = di.dajTyp (); 
			                
			                final String czyInfdr = di.dajCzyInfdr ();
			                
			                final String okres = di.dajOkresSpr ();
			                // Only the first entry, the requested document, decides the template
			                // name used in the output file name; period and dajPesel value are
			                // overwritten on every pass, so the last processed document supplies
			                // them.
			                if (count == 0)
			                	nazwaGlowny = dajNazweSzablonu (idTypu,czyInfdr);
			                
			                okresGlowny = okres;
			                peselGlowny = di.dajPesel ();
			
			                // Adds one intermediate file to listaPlikowPrzejsciowych; on failure
			                // it throws RuntimeException, which the generic catch below reports.
			                wydrukuj (plik,wersja,idTypu,czyInfdr,idDokumentu);
			                progress.setValue (progress.getValue ()+1);
			            }
		            }
		            // Example: template "INFDP", period "03", dajPesel value "123" gives
		            // "INFDP_03_123.pdf"; template "WND" with period "03" gives "WND_03.pdf". An
		            // unmapped type leaves the name empty, so it starts with "_".
		            File pdfFile = null;
		            if ("INFDP".equals (nazwaGlowny))
		            	pdfFile = new File (katalogWydrukow, nazwaGlowny+"_"+okresGlowny+"_"+peselGlowny+".pdf");
		            else
		            	pdfFile = new File (katalogWydrukow, nazwaGlowny+"_"+okresGlowny+".pdf");
		            		              
		            // Also reached after Przerwij broke the loop, so a partial PDF from the
		            // documents done so far is written and the success message is still shown.
		            concatToPDF (listaPlikowPrzejsciowych,pdfFile);
	        	    DaneGlobalne.dajKomDlg ().pokaz ("W katalogu "+katalogWydrukow+" zostały utworzone dokumenty do wydruku.",KomunikatDlg.INFORMACJA,ja);
	
	
        		} 
        		catch (ENiewaznyIndeks e)
        		{
        			// An invalid index is shown, logged and followed by a forced reindex through
        			// PomocnikWniosku.
        			DaneGlobalne.dajKomDlg ().pokaz (e.dajKomunikatBledu (),KomunikatDlg.BLAD,ja);
        			DaneGlobalne.dajLogBld ().dodajBlad (e.dajKomunikatBledu (), 0,e);
        			PomocnikWniosku.wymusReindeks();
        		} catch (IOException e) 
        		{
		        	DaneGlobalne.dajKomDlg ().pokaz("Wystąpił błąd przy tworzeniu pliku:\n"+e.getMessage (),KomunikatDlg.BLAD,ja);
		        	DaneGlobalne.dajLogBld ().dodajBlad ("Wystąpił błąd przy tworzeniu pliku:\n"+e.getMessage (),0,e);

		        }
	        	catch (InterruptedException e )
	        	{
	        		DaneGlobalne.dajKomDlg ().pokaz (e.getMessage (),KomunikatDlg.OSTRZEZENIE,ja);
	        		DaneGlobalne.dajLogBld ().dodajBlad (e.getMessage (), 0,e);
	        	}
	        	catch (Exception e )
	        	{
		        	DaneGlobalne.dajKomDlg ().pokaz ("Wystąpił błąd:\n"+e.getMessage (),KomunikatDlg.BLAD,ja);
		        	DaneGlobalne.dajLogBld ().dodajBlad ("Wystąpił błąd przy tworzeniu pliku:\n"+e.getMessage (),0,e);

	        	}
	        	
	        		// Reached after success and after every caught exception, which ends the modal
	        		// setVisible call in the constructor.
	        		dispose ();
			}
        }.start ();
        // Blocks here until the worker disposes the dialog.
        setVisible (true);
	}

	
	/**
	 * Renders one XML file straight to PDF as katalogDocelowy/name_okres.pdf, loading the FOP user
	 * configuration from a fixed path. A FileNotFoundException becomes an InterruptedException
	 * with a folder message; any other exception is only logged and the method returns normally.
	 */
	private void przetworz (String plik,String wersja, int idTypu, String czyInfdr, String okres,String katalogDocelowy) throws ENiewaznyIndeks,InterruptedException
	{
		try {
			
		    fopFactory.setUserConfig(new File("c:/Java/fop-1.0/conf/fop.xconf"));

			FOUserAgent foUserAgent = fopFactory.newFOUserAgent ();

		    String nazwaSzablonu =  dajNazweSzablonu (idTypu,czyInfdr);
		    
		    File xmlfile = new File (plik);
		    
		    // Unlike wydrukuj, the template name is used here without lowercasing.
		    String pelnaSciezka = "/szablony/xsl/"+wersja+"/"+nazwaSzablonu+".xsl";
		    		
		    InputStream xsltfile = getClass().getResourceAsStream(pelnaSciezka);
		    
		    File pdffile = new File (katalogDocelowy+"/"+nazwaSzablonu+"_"+okres+".pdf");

			OutputStream out = new FileOutputStream (pdffile);
			out = new BufferedOutputStream(out);
			
			//Transform into PDF
			try {
				Fop fop = fopFactory.newFop (MimeConstants.MIME_PDF, foUserAgent, out);
	
				TransformerFactory factory = TransformerFactory.newInstance ();
				Transformer transformer = factory.newTransformer(new StreamSource(xsltfile));
				
				// The stylesheet receives versionParam set to "2.0".
				transformer.setParameter("versionParam", "2.0");
		
				Source src = new StreamSource (xmlfile); // the XML file
				Result res = new SAXResult(fop.getDefaultHandler());
		
				transformer.transform(src, res);
			} 
			finally 
			{
			    // Closes the PDF stream whether or not the transform succeeded.
			    out.close();
			    xsltfile = null;
			}
		
			
		} catch (FileNotFoundException e) 
		{
            throw new InterruptedException ("Niepoprawna nazwa katalogu.");
		} catch (Exception e) 
		{
			DaneGlobalne.dajLogBld ().dodajBlad ("bład generowania wydruków PDF",0,e);
			DaneGlobalne.dajLogBld ().dodajBlad ("Generowanie wydruków", 1,e);
		}
	}
	
	/**
	 * Converts one document's XML into an intermediate-format temp file and records it for
	 * concatenation; any failure is logged and rethrown unchecked so the whole run stops.
	 */
	private void wydrukuj (String plik, String wersja, int idTypu, String czyInfdr,String idDokumentu) throws ENiewaznyIndeks,InterruptedException
	{
			try 
			{
                File tempFile = null;
				// createTempFile needs a prefix of at least three characters; idDokumentu + ".xml"
				// always has at least four, so even an empty id is accepted.
				tempFile = File.createTempFile (idDokumentu+".xml", ".tmp");
				
			    String nazwaSzablonu =  dajNazweSzablonu (idTypu,czyInfdr);
			    
			    //The input xml file
			    File xmlfile = new File (plik);
			    
			    // The stylesheet is a classpath resource chosen by the index entry's version and
			    // the lowercased template name, e.g. template "WND" gives
			    // /szablony/xsl/<wersja>/wnd.xsl.
			    String pelnaSciezka = "/szablony/xsl/"+wersja+"/"+nazwaSzablonu.toLowerCase ()+".xsl";
			    InputStream xsltfile = getClass().getResourceAsStream(pelnaSciezka);

				convertToIntermediate(new StreamSource(xmlfile), new StreamSource(xsltfile), tempFile);
			} catch (IOException ex) 
			{
				// Errors are logged and passed on, so the print stops with a message instead of
				// leaving the document out of the final PDF.
				DaneGlobalne.dajLogBld ().dodajBlad ("Generowanie wydruków, błąd tworzenia pliku pdf",1,ex);
				throw new RuntimeException (ex);
			} catch (Exception e) 
			{
				DaneGlobalne.dajLogBld ().dodajBlad ("Generowanie wydruków",1,e);
				throw new RuntimeException (e);
			}
	}
	
	/**
	 * Maps a numeric document type to a template name by comparing its decimal string; types not
	 * listed give "". For types 6 and 18 only czyInfdr equal to "N" selects INFUR, while any other
	 * value, null included, selects INFDR, e.g. (6, "N") gives "INFUR" and (18, null) gives
	 * "INFDR".
	 */
	private String dajNazweSzablonu (int typ, String czyInfdr)
	{
		String idTypu = String.valueOf (typ);
		String plik = "";
		
		if (idTypu.equals ("8") ||idTypu.equals ("9") ) //WND i WNODR
	        plik = "WND";
	    else if (idTypu.equals ("31") || idTypu.equals ("32") ) //WNU i WNUDR
	        plik = "WNU";
	    else if (idTypu.equals ("63") || idTypu.equals ("64") ) //WNU-G
	        plik = "WNUG";
	    else if (idTypu.equals ("79") || idTypu.equals ("80") ) //WNU-A
	        plik = "WNUA";

	    else if (idTypu.equals ("29")) //INFUZ
	        plik = "INFUZ";
	    else if (idTypu.equals ("30")) //INFUP
	        plik = "INFUP";
	    else if (idTypu.equals ("45")) //INFU-G
	        plik = "INFUG";
	    else if (idTypu.equals ("47")) //INFUA
	        plik = "INFUA";
	    
	    else if (idTypu.equals ("3") || idTypu.equals ("7") ) //INFD
	        plik = "INFD";
	    else if (idTypu.equals ("5")) //INFDP
	        plik = "INFDP";
	    
	    else if (idTypu.equals ("98")) //INFO-PDM
	        plik = "INFOPDM";
	    else if (idTypu.equals ("99")) //INFO-PDR
	        plik = "INFOPDR";
	    else if (idTypu.equals ("93")) //INFOPP
	        plik = "INFOPP";
	    
	    else if (idTypu.equals ("4")) //INFDZ
	        plik = "INFDZ";
	    else if ((idTypu.equals ("6") || idTypu.equals ("18")) && ("N".equals (czyInfdr))) //INFUR
	        plik = "INFUR";
	    else if (idTypu.equals ("6") || idTypu.equals ("18")) //INFDR
	        plik = "INFDR";		    		    		
	    
		return plik;
}
	

	/**
	 * Transforms an XML file with XSLT into the FOP intermediate format
	 * and adds the result to the list of files to be concatenated.
	 * 
	 * @param src
	 *            XML input file
	 * @param xslt
	 *            XSL file
	 * @param intermediate
	 *            intermediate format output file
	 * @throws IOException
	 *             In case of an I/O problem
	 * @throws TransformerException
	 * @throws SAXException
	 */
	public void convertToIntermediate(Source src, Source xslt, File intermediate)
			throws IOException, TransformerException, SAXException {

	    // Setup fonts
		PomocnikWydrukowPDF.ustawKonfiguracjeFOP (fopFactory);
		
		// The user agent is set up to emit FOP's intermediate format instead of a final PDF, so
		// several documents can later be merged into one file.
		FOUserAgent userAgent = null;
		//Transform FO to intermediate format
		IFDocumentHandler targetHandler = null;
		
		try
		{
			userAgent = fopFactory.newFOUserAgent();
			targetHandler = userAgent.getRendererFactory().createDocumentHandler(
				userAgent, MimeConstants.MIME_PDF);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
        
		TransformerFactory factory = TransformerFactory.newInstance ();

		// Setup the transformer for the conversion to intermediate format
		IFSerializer ifSerializer = new IFSerializer();
		// The serializer copies the PDF handler's settings through mimicDocumentHandler so the
		// layout recorded in the intermediate file matches a PDF target, and the override routes
		// all rendering for this user agent through the serializer.
		ifSerializer.setContext(new IFContext(userAgent));
		ifSerializer.mimicDocumentHandler(targetHandler);
		userAgent.setDocumentHandlerOverride(ifSerializer);
		Transformer transformer = null;

		OutputStream out = new FileOutputStream (intermediate);
		out = new BufferedOutputStream(out);

		try 
		{
	        // No output MIME type is given because the document handler override already decides
	        // what is written.
	        Fop fop = fopFactory.newFop((String)null, userAgent, out);
	        
			// With no stylesheet, JAXP's identity transformer passes the input through unchanged,
			// so it would have to be XSL-FO already; wydrukuj always supplies a stylesheet source.
			if (xslt != null)
			{
				try
				{
					transformer = factory.newTransformer (xslt);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			} 
			else 
			{
				transformer = factory.newTransformer();
			}
			
	        Result res = new SAXResult(fop.getDefaultHandler());
			
			//Start the transformation and rendering process
			transformer.transform(src, res);
			// Recorded only after a successful transform, so a failed document is never added to
			// the concatenation list.
			listaPlikowPrzejsciowych.add (intermediate);
		} 
		finally 
		{
			// The intermediate file is closed even when the transform throws.
			out.close();
		}		
	}
	
	/**
	 * Appends each intermediate file in listaPlikowPrzejsciowych, in list order, to a PDF document
	 * handler, producing one PDF at pdffile.
	 */
	public void concatToPDF(final Vector files, final File pdffile) throws IOException, TransformerException, SAXException, IFException 
	{
		OutputStream out = new FileOutputStream (pdffile);
		out = new BufferedOutputStream(out);
		
		try 
		{
			PomocnikWydrukowPDF.ustawKonfiguracjeFOP (fopFactory);

			FOUserAgent userAgent = fopFactory.newFOUserAgent ();
			
		    String mime = MimeConstants.MIME_PDF;
		    IFDocumentHandler targetHandler;
			targetHandler = fopFactory.getRendererFactory().createDocumentHandler(
			        userAgent, mime);
			    
			// Fonts have to be set up on the target handler before documents are appended, so the
			// intermediate files' font references can be resolved.
			IFUtil.setupFonts(targetHandler);
			targetHandler.setResult (new StreamResult (pdffile));
			// The second argument null passes no document metadata to the concatenated PDF.
			IFConcatenator concatenator = new IFConcatenator(targetHandler, null);
		
		    for (Enumeration e = listaPlikowPrzejsciowych.elements();e.hasMoreElements ();)
		    {
		        Source src = new StreamSource ((File)e.nextElement ());
		        concatenator.appendDocument(src);
		    }
	        // Ends the combined document; the PDF is complete only after this call.
	        concatenator.finish();
		}
		finally 
		{
			out.close();
		}		
		
	}
}
