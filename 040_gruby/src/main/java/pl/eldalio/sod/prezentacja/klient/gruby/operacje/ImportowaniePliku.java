package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JProgressBar;
import org.w3c.dom.NodeList;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.SzablonKontrolekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.SzablonKontrolekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.SzablonKontrolekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.AbsSzablonKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLListaPlikow;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.WyborDokumentuNad;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import org.w3c.dom.Document;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import java.io.File;
import java.util.Arrays;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikSAX;
import java.io.FileInputStream;
import java.util.ArrayList;
import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.InputSource;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP7;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP8;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPozyskiwaczDanych;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenedzerWersji;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.WersjaDokumentu;
import java.io.DataInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLJednostkaAdministracyjna;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLKwota;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLOkresSprawozdawczy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPlec;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoziomWyksztalcenia;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWojewodztwo;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikZasobow;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLLiczba;
import javax.xml.XMLConstants;
import org.apache.xerces.parsers.IntegratedParserConfiguration;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParserConfiguration;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLKwotaINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLKwotaINFDR11;


// Modal dialog that imports files of several document types and shows the import progress.
public class ImportowaniePliku extends JDialog{
	
	/**
	 * Dialog width in pixels. The constructor also uses it to centre the window and to size the
	 * label and progress bar, which are 30 pixels narrower, so 370 pixels wide.
	 */
	public static final int SZEROKOSC = 400; 
	/**
	 * Dialog height in pixels. The abort button is placed 60 pixels above the bottom edge, at y =
	 * 240.
	 */
	public static final int WYSOKOSC = 300;
	
	/**
	 * Holds this dialog so the import thread can pass it as owner to WyborDokumentuNad, to the
	 * report window and to the message dialog. It is assigned before the thread is started.
	 */
	private JDialog ja = null;
	
	/**
	 * Control template for INF-D-P attachments. wypelnijSzablonKontrolekINFDP fills it with
	 * control objects and their raw imported values, and walidujPlikSzablonKontrolekINFDP_INFUP
	 * then checks each control. One instance serves every INF-D-P attachment of the run, and
	 * resetujWartosciSzablonu is called on it at the start of each fill.
	 */
	private AbsSzablonKontrolek szablonKontrolekINFDP = new SzablonKontrolekINFDP();
	/**
	 * One flag per INF-D-P attachment number, with number n stored at index n - 1, so numbers 1 to
	 * 65535 are tracked. walidacjaINFDP sets a flag and reports a repeat, and
	 * sprawdzZalacznikiINFD clears all flags before each parent's attachment set.
	 */
	private boolean[] numeryKolejneZalacznikowINFDP = new boolean[65535];
	private boolean[] numeryKolejneZalacznikowINFOPP = new boolean[65535];
	/**
	 * PESEL values already seen among the INF-D-P attachments of the current parent. Only the
	 * presence of a key is tested, and the stored value is always an empty string.
	 * sprawdzZalacznikiINFD clears it for each set.
	 */
	private Hashtable numeryPeselInfdp = new Hashtable();
	/**
	 * Layout pages for the INF-D-P template, loaded only when a fill runs with tworz set. Later
	 * fills with tworz false walk this cached list, so the first INF-D-P attachment of a set must
	 * be the one that loads it.
	 */
	private NodeList szablonDOMwINFDP = null;
	
	/**
	 * Control template for INF-U-P attachments. wypelnijSzablonKontrolekINFUP fills it and
	 * walidujPlikSzablonKontrolekINFDP_INFUP checks it, in the same way as the INF-D-P template.
	 */
	private AbsSzablonKontrolek szablonKontrolekINFUP = new SzablonKontrolekINFUP();
	/**
	 * Control template for INF-OPP attachments, filled by wypelnijSzablonKontrolekINFOPP and
	 * checked by walidujPlikSzablonKontrolekINFOPP.
	 */
	private AbsSzablonKontrolek szablonKontrolekINFOPP = new SzablonKontrolekINFOPP();
	/**
	 * Attachment-number flags for INF-U-P, indexed as number - 1 like the INF-D-P array.
	 * walidacjaINFUP sets them, and both WNU attachment checks reset them with Arrays.fill.
	 */
	private boolean[] numeryKolejneZalacznikowINFUP = new boolean[65535];
	/**
	 * PESEL values seen among the INF-U-P attachments of the current WNU request. It is cleared
	 * together with the INF-U-P number flags.
	 */
	private Hashtable numeryPeselInfup = new Hashtable();
	/**
	 * Cached INF-U-P layout. It is loaded only for version 1 with tworz set and is reused by later
	 * fills.
	 */
	private NodeList szablonDOMwINFUP = null;
	/**
	 * Cached INF-OPP layout, loaded only for version 1 with tworz set.
	 */
	private NodeList szablonDOMwINFOPP = null;
	
	/**
	 * Value taken from the minimum wage dictionary for the year before the INF-D-P reporting
	 * period. It is set while the period control is filled, and becomes "0,00" when the matching
	 * dictionary entry has no wartosc attribute.
	 */
	private String wynagrodzenieMinDoWalidacjiINFDP = null;
	
	/**
	 * Reporting period inside daneInformacji. importWND filters the offered parent documents by
	 * this period, while the other handlers read the period attribute of the document header.
	 */
	final private String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

	
	/**
	 * Progress bar whose maximum ustawPasekPostepu derives from the main files and their
	 * attachments. Each unit of work advances it by one.
	 */
	private JProgressBar progress = new JProgressBar(); //pasek postępu
	private PdButton btPrzerwij = new PdButton("Przerwij");  //przycisk przerwij
	private JLabel jlEtykieta = new JLabel(""); //opisy kolejnych kroków importu
	/**
	 * Abort flag. The button's listener raises it, and sprawdzWywolaniePrzerwania polls it on the
	 * import thread before each main file, each attachment check and each attachment save.
	 */
	private boolean przerwij = false;
	/**
	 * Result of pokazRaport, true only when the run ended with an empty error list. It is read
	 * through jestOK after the constructor returns.
	 */
	private boolean ok = false;
	/**
	 * File list whose znajdzPliki is called when the report is built, which happens after the
	 * consumed source files have been deleted.
	 */
	private CLListaPlikow listaPlikow = null;
	/**
	 * Count of the main files plus the attachments of the recognised main types. ustawPasekPostepu
	 * computes it and dajIloscPlikow returns it.
	 */
	private int ilePlikow = 0;
	
	/**
	 * pliki holds file names relative to the import folder, listaBledow receives every document
	 * that failed, and zalaczniki maps a main type key (infd, wnu, wnd2 to wnd6) to a Vector of
	 * attachment file names. The constructor returns only after the import thread has finished,
	 * because the modal setVisible call blocks until dispose.
	 */
	public ImportowaniePliku(Frame owner, final String[] pliki, final Vector listaBledow, final  Hashtable zalaczniki, CLListaPlikow listaPlikow){
		super(owner);
		// Assigned first so that every later step, including the thread started below, can use the
		// dialog as an owner.
		ja = this;
		
		this.listaPlikow = listaPlikow;
		
		setBackground(DaneGlobalne.kolorKlienta);
		setTitle("Importowanie pliku");
		// Absolute positioning: every component below is placed with setBounds.
		getContentPane().setLayout(null);
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension ekran = t.getScreenSize();
		setSize(SZEROKOSC, WYSOKOSC);
		// Centres the window. On a 1920 x 1080 screen the top-left corner lands at (760, 390).
		setLocation((ekran.width - SZEROKOSC) / 2, (ekran.height - WYSOKOSC) / 2);
		setResizable(false);
		// The only way the dialog closes is the dispose call in importuj's finally block.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); //usunięcie reakcji na ALT+F4
		
		
		// The label for the current step sits directly above the progress bar, and both are 370
		// pixels wide.
		jlEtykieta.setBounds(10, 130, SZEROKOSC-30, 20);
		getContentPane().add(jlEtykieta);


		progress.setBounds(10, 150, SZEROKOSC-30, 20);
		progress.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		progress.setForeground(DaneGlobalne.kolorProgressa);
		
		// The abort button is centred horizontally: 150 + 100 / 2 = 200, which is half of 400.
		btPrzerwij.setBounds(150, WYSOKOSC - 60, 100, 20);
		getContentPane().add(progress);
		getContentPane().add(btPrzerwij);
		
		// The listener only raises the flag. A file that is already being parsed or saved finishes
		// first, and the abort takes effect at the next sprawdzWywolaniePrzerwania call, which
		// throws an InterruptedException that importuj catches.
		btPrzerwij.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				przerwij = true;
			}});

		// Modality must be set before setVisible so that the call below blocks the caller while
		// the import runs.
		setModal(true);
		
		//uruchomienie wątku, który wykonuje import
		Thread start = new Thread(){
			
			// The whole import runs here, off the thread that created the dialog. importuj always
			// disposes the dialog at the end, which releases setVisible.
			public void run(){
				  importuj(pliki, listaBledow, zalaczniki);
			}
		};
		
		// The thread is started before setVisible because setVisible on a modal dialog does not
		// return until dispose. Code placed after setVisible would run only once the dialog had
		// closed.
		start.start();
		
		setVisible(true);
	}

	
	
	/**
	 * Sets the progress range before the loop. Each main file counts 1. For a prefix with
	 * attachments, each attachment adds 1 to ilePlikow and 2 to the maximum: one step for its
	 * check in a sprawdzZalaczniki method and one for its save in importZalacznikow. Example:
	 * infd_x.xml with 3 infd attachments plus wnd_y.xml gives ilePlikow 2 + 3 = 5 and a maximum of
	 * 2 + 6 = 8. A second file with the same prefix adds the same attachment list again.
	 */
	private void ustawPasekPostepu(String[] pliki, Hashtable zalaczniki){
		ilePlikow = pliki.length;
		
		int pr = ilePlikow;
		
		
		for(int i=0;i<pliki.length;i++){
			// Splits the name on underscores. countTokens is 0 only for an empty name or one made
			// entirely of underscores, and such a name is skipped.
			StringTokenizer st = new StringTokenizer(pliki[i],"_");
			
			if(st.countTokens()==0)
				continue;
			
			// Lower-cased so prefixes match regardless of case, as in importuj.
			String prefix = st.nextToken().toLowerCase();
			
			String typWnioskuGlownego=null;
			
			// Only these seven prefixes have attachment lists. Single-document types such as wnd
			// or the INF-D-R family contribute just their own 1.
			if("infd".equals(prefix))
				typWnioskuGlownego="infd";
			else
			if("wnu".equals(prefix))
				typWnioskuGlownego="wnu";
			else
			if("wnd2".equals(prefix))
				typWnioskuGlownego="wnd2";
			else
			if("wnd3".equals(prefix))
				typWnioskuGlownego="wnd3";
			else
			if("wnd4".equals(prefix))
				typWnioskuGlownego="wnd4";
			else
			if("wnd5".equals(prefix))
				typWnioskuGlownego="wnd5";
			else
			if("wnd6".equals(prefix))
				typWnioskuGlownego="wnd6";
			
			
			if(typWnioskuGlownego!=null){
				
				// A missing key yields null, meaning this main type was chosen without
				// attachments.
				Vector vectorZalaczniki = (Vector)zalaczniki.get(typWnioskuGlownego);
				if(vectorZalaczniki!=null){
					ilePlikow = ilePlikow + vectorZalaczniki.size();
					pr = pr + 2*vectorZalaczniki.size();
				}
			}
		}
		
		// The range always starts at 0, and the bar is reset before the first file.
		progress.setMinimum(0);
		progress.setMaximum(pr);
		progress.setValue(0);
	}
	
	
	
	/**
	 * Imports a single wnd document, which has no attachments. Returns null when the file could
	 * not be read at all. Otherwise it returns the document, which has either been saved to the
	 * working folder or added to listaBledow. Throws InterruptedException with "Anulowano import"
	 * when the user cancels in the parent chooser.
	 */
	private ZaimportowanyDokument importWND(String plik, Vector plikiWKataloguImport, Vector plikiWKataloguRobocze, Vector listaBledow) throws InterruptedException{
		
		
			// Uses schema wnd.xsd, and then walidujPlik and walidacja for prefix wnd inside
			// probaImportu.
			ZaimportowanyDokument zdoc = probaImportu(plik, "wnd.xsd", "wnd");
			
			// Null here means the file could not be opened or the schema could not be prepared.
			// importuj then leaves the progress bar unchanged for this file.
			if(zdoc==null) return null;
			
			String idDokumentuNad = null;
			boolean anulowany = false;
			
			// A missing or non-numeric idTypu is recorded as a validation error.
			int idTypu = -1;
			try {
				idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
			} catch (Exception ex) {
				zdoc.dajBledyWalidacji().dodajWpis("","/wniosek/pytanie/parametry/dokument/@idTypu",ex.getLocalizedMessage());
			}
					
					
			// The parent documents offered in the chooser are filtered by the period from
			// daneInformacji, not by the header period that the other handlers use.
			String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),xPathOkresSprawozdawczy);
					
					
			// Only a correction asks the user to choose the document it corrects. Otherwise
			// idDokumentuNad stays null and the link attribute is left as imported.
			if(idTypu==WniosekWND.dajTypKorekty()){
				idDokumentuNad = new WyborDokumentuNad(ja, "wnd", okres,true).pokazDialog();
			}
		
			// The chooser returns "anuluj" to cancel, "nie podwiazuj" to import without a link, or
			// an identifier string whose second underscore-separated part is the parent id.
			if(idDokumentuNad!=null){
				
				// Cancelling first calls akcjaAnuluj on the current screen, or on the global
				// handler when no screen is shown, and only marks the document here. The throw
				// comes after the save check, so nothing of this file is saved.
				if("anuluj".equals(idDokumentuNad)){
					if(DaneGlobalne.dajBiezacyEkran()!=null){
						DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
					}
					else{
						DaneGlobalne.eh.anuluj();
					}
					anulowany = true;
				}
				else
				if("nie podwiazuj".equals(idDokumentuNad))
					PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", "");
				else{
					// Keeps the second underscore-separated part, so "x_42_y" gives "42". A string
					// without an underscore would throw ArrayIndexOutOfBoundsException.
					idDokumentuNad = idDokumentuNad.split("_")[1];
					PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
				}
			}
			
		
		// A document with any schema or validation entry is not saved, and neither is a cancelled
		// correction.
		if(zdoc.poprawny() && !anulowany){
			WniosekWND wnd = new WniosekWND();
			// The signer name is written again from PodpisWiadomosci before the request object
			// takes the DOM, replacing whatever the file carried.
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", new PodpisWiadomosci().dajImieNazwisko("PFRONCERT",null));
			wnd.ustawDOM(zdoc.dajDokument());
			// dataWplywu and idDokumentuTemp are blanked in the imported DOM so the saved request
			// starts without them. ustawIdJezeliPotrzeba is then applied to the request's own DOM.
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@dataWplywu", "");
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
			PomocnikDOM.ustawIdJezeliPotrzeba(wnd.dajWniosekDOM());
			// After the save, the working-folder name is recorded so that an abort later in the
			// run can delete it. The source name is recorded so it can be deleted from the import
			// folder once the whole run succeeds.
			wnd.zapiszWniosek(false,false);
			plikiWKataloguImport.add(plik);
			plikiWKataloguRobocze.add(wnd.dajNazwePlikuWKataloguRobocze());
			
		}
		else{
			// Cancellation is rethrown only here, after the document has been kept out of both the
			// save path and the error list.
			if(anulowany)
				throw new InterruptedException("Anulowano import");
				
			listaBledow.add(zdoc);
		}
		
		return zdoc;
	}
	
/**
 * Same flow as importWND for INF-D-R documents. The schema and prefix come from WniosekINFDR, the
 * parent filter uses the header period, and obliczeniaImportu runs on the request before the save.
 */
private ZaimportowanyDokument importINFDR(String plik, Vector plikiWKataloguImport, Vector plikiWKataloguRobocze, Vector listaBledow) throws InterruptedException{
		
		
	ZaimportowanyDokument zdoc = probaImportu(plik,"infdr.xsd",WniosekINFDR.prefix);
			
			if(zdoc==null) return zdoc;
			
			String idDokumentuNad = null;
			boolean anulowany = false;
			
			// Unlike importWND, a missing or non-numeric idTypu throws NumberFormatException here.
			// importuj does not catch it, so the thread ends through importuj's finally block,
			// which disposes the dialog.
			int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
					
					
			// The period for the parent chooser is read from the document header.
			String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
					
					
			// Correction check against WniosekINFDR's correction type. A match opens the chooser
			// for the INF-D-R prefix.
			if(idTypu==WniosekINFDR.dajTypKorekty()){
				idDokumentuNad = new WyborDokumentuNad(ja, WniosekINFDR.prefix, okres,true).pokazDialog();
			}
		
			if(idDokumentuNad!=null){
				
				if("anuluj".equals(idDokumentuNad)){
					if(DaneGlobalne.dajBiezacyEkran()!=null){
						DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
					}
					else{
						DaneGlobalne.eh.anuluj();
					}
					anulowany = true;
				}
				else
				if("nie podwiazuj".equals(idDokumentuNad))
					PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", "");
				else{
					// The second underscore-separated part of the chooser's answer becomes the
					// parent id written into the document.
					idDokumentuNad = idDokumentuNad.split("_")[1];
					PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
				}
			}
			
		
		if(zdoc.poprawny() && !anulowany){
			WniosekINFDR infdr = new WniosekINFDR();
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", new PodpisWiadomosci().dajImieNazwisko("PFRONCERT",null));
			infdr.ustawDOM(zdoc.dajDokument());
			
			// obliczeniaImportu runs after ustawDOM and before the id fields are cleared and the
			// request is saved.
			infdr.obliczeniaImportu();
			
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@dataWplywu", "");
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
			PomocnikDOM.ustawIdJezeliPotrzeba(infdr.dajWniosekDOM());
			infdr.zapiszWniosek(false,false);
			// Records the source name for deletion after a complete run, and the working name for
			// deletion after an abort.
			plikiWKataloguImport.add(plik);
			plikiWKataloguRobocze.add(infdr.dajNazwePlikuWKataloguRobocze());
			
		}
		else{
			// A cancelled correction ends the run here. An invalid document goes to the error list
			// and the loop continues.
			if(anulowany)
				throw new InterruptedException("Anulowano import");
				
			listaBledow.add(zdoc);
		}
		
		return zdoc;
	}


/**
 * INF-D-R3 variant of importINFDR. It uses schema infdr3.xsd and takes the prefix and correction
 * type from WniosekINFDR3; the remaining steps are the same and run in the same order.
 */
private ZaimportowanyDokument importINFDR3(String plik, Vector plikiWKataloguImport, Vector plikiWKataloguRobocze, Vector listaBledow) throws InterruptedException{
	
	
	// A null result means the file was unreadable, and importuj does not advance the bar for it.
	ZaimportowanyDokument zdoc = probaImportu(plik,"infdr3.xsd",WniosekINFDR3.prefix);
			
			if(zdoc==null) return zdoc;
			
			String idDokumentuNad = null;
			boolean anulowany = false;
			
			// As in importINFDR, a missing or non-numeric idTypu throws NumberFormatException,
			// which is not caught in this method.
			int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
					
					
			String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
					
					
			// Correction check against WniosekINFDR3's correction type. A match opens the parent
			// chooser for the INF-D-R3 prefix and the header period.
			if(idTypu==WniosekINFDR3.dajTypKorekty()){
				idDokumentuNad = new WyborDokumentuNad(ja, WniosekINFDR3.prefix, okres,true).pokazDialog();
			}
		
			if(idDokumentuNad!=null){
				
				if("anuluj".equals(idDokumentuNad)){
					if(DaneGlobalne.dajBiezacyEkran()!=null){
						DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
					}
					else{
						DaneGlobalne.eh.anuluj();
					}
					anulowany = true;
				}
				else
				if("nie podwiazuj".equals(idDokumentuNad))
					PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", "");
				else{
					idDokumentuNad = idDokumentuNad.split("_")[1];
					PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
				}
			}
			
		
		if(zdoc.poprawny() && !anulowany){
			WniosekINFDR3 infdr3 = new WniosekINFDR3();
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", new PodpisWiadomosci().dajImieNazwisko("PFRONCERT",null));
			infdr3.ustawDOM(zdoc.dajDokument());
			
			// Import calculations run on the request before the id fields are blanked and before
			// the save.
			infdr3.obliczeniaImportu();
			
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@dataWplywu", "");
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
			PomocnikDOM.ustawIdJezeliPotrzeba(infdr3.dajWniosekDOM());
			// zapiszWniosek(false, false) writes the request to the working folder. Its name is
			// recorded right below for a possible rollback.
			infdr3.zapiszWniosek(false,false);
			plikiWKataloguImport.add(plik);
			plikiWKataloguRobocze.add(infdr3.dajNazwePlikuWKataloguRobocze());
			
		}
		else{
			if(anulowany)
				throw new InterruptedException("Anulowano import");
				
			listaBledow.add(zdoc);
		}
		
		return zdoc;
	}


/**
 * INF-U-R variant. It uses schema infur.xsd and takes the prefix and correction type from
 * WniosekINFUR; the steps match importINFDR.
 */
private ZaimportowanyDokument importINFUR(String plik, Vector plikiWKataloguImport, Vector plikiWKataloguRobocze, Vector listaBledow) throws InterruptedException{
	
	
	// The three-argument probaImportu builds no template and passes no parent type, so walidujPlik
	// and walidacja run for the INF-U-R prefix.
	ZaimportowanyDokument zdoc = probaImportu(plik,"infur.xsd",WniosekINFUR.prefix);
			
			if(zdoc==null) return zdoc;
			
			String idDokumentuNad = null;
			boolean anulowany = false;
			
			// NumberFormatException on a missing idTypu propagates out of this method.
			int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
					
					
			String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
					
					
			// Only the INF-U-R correction type opens the parent chooser.
			if(idTypu==WniosekINFUR.dajTypKorekty()){
				idDokumentuNad = new WyborDokumentuNad(ja, WniosekINFUR.prefix, okres,true).pokazDialog();
			}
		
			if(idDokumentuNad!=null){
				
				if("anuluj".equals(idDokumentuNad)){
					if(DaneGlobalne.dajBiezacyEkran()!=null){
						DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
					}
					else{
						DaneGlobalne.eh.anuluj();
					}
					anulowany = true;
				}
				else
				if("nie podwiazuj".equals(idDokumentuNad))
					PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", "");
				else{
					idDokumentuNad = idDokumentuNad.split("_")[1];
					PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
				}
			}
			
		
		if(zdoc.poprawny() && !anulowany){
			WniosekINFUR infur = new WniosekINFUR();
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", new PodpisWiadomosci().dajImieNazwisko("PFRONCERT",null));
			infur.ustawDOM(zdoc.dajDokument());
			
			// obliczeniaImportu runs before the save, in the same position as for the INF-D-R
			// types.
			infur.obliczeniaImportu();
			
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@dataWplywu", "");
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
			PomocnikDOM.ustawIdJezeliPotrzeba(infur.dajWniosekDOM());
			
			// The request is saved before the names are recorded, so a save that throws leaves
			// nothing recorded for this file.
			infur.zapiszWniosek(false,false);
			plikiWKataloguImport.add(plik);
			plikiWKataloguRobocze.add(infur.dajNazwePlikuWKataloguRobocze());
			
		}
		else{
			if(anulowany)
				throw new InterruptedException("Anulowano import");
				
			listaBledow.add(zdoc);
		}
		
		return zdoc;
	}
	






  // Walks the selected files, recognises each document type by its file name prefix and imports it
  private void importuj(String[] pliki,Vector listaBledow, Hashtable zalaczniki)
  {
      // Two lists: source names to delete from the import folder after a complete run, and
      // working-folder names to delete when the run aborts. Both grow as each document is saved.
      Vector plikiWKataloguImport = new Vector();
      Vector plikiWKataloguRobocze = new Vector();
      try
      {
          // The bar range must be set before any handler advances it.
          ustawPasekPostepu(pliki, zalaczniki);

          for (int i=0;i<pliki.length;i++)
          {

              String plik = pliki[i];
              // Shows the main file name. The attachment checks and saves later replace it with
              // their own text.
              jlEtykieta.setText(plik);
              jlEtykieta.repaint();

              // File names follow the pattern prefix_rest, so "infd_12-2010.xml" gives the tokens
              // "infd" and "12-2010.xml" and ileTokenow is 2. Every handler below requires exactly
              // two tokens. A name with more underscores matches none of them and is skipped
              // without a progress step.
              StringTokenizer st = new StringTokenizer(plik,"_");
              int ileTokenow = st.countTokens();
              if (ileTokenow>=1)
              {
                  String prefix = st.nextToken().toLowerCase();
                  // The second token, lower-cased, is the period part of the name. It stays empty
                  // for a name without an underscore.
                  String okresSprawData = ileTokenow>=2 ? st.nextToken().toLowerCase() : "";
                  int indeksRozszerzenia = 0;
                  // Strips the extension, so "12-2010.xml" becomes "12-2010". The result is used
                  // only to pick the WNU version from the file name.
                  if ((indeksRozszerzenia = okresSprawData.indexOf(".xml"))!=-1)
                  {
                    okresSprawData = okresSprawData.substring(0,indeksRozszerzenia);
                  }


                  // One abort check per main file. The attachment loops check again for each
                  // attachment.
                  sprawdzWywolaniePrzerwania();

                  // wnd documents advance the bar whenever the file could be read, even if the
                  // document went to the error list.
                  if ((ileTokenow==2)&&
                      ("wnd".equals(prefix))) {
                      ZaimportowanyDokument zdoc = importWND(plik,plikiWKataloguImport,plikiWKataloguRobocze,listaBledow);
                      if (zdoc!=null)
                      {
                          progress.setValue(progress.getValue()+1);
                          zdoc = null;
                      }
                  }
                  else
                  if ((ileTokenow==2)&&
                      (WniosekINFDR.prefix.equals(prefix))) {
                      // For the INF-D-R family the bar advances only for a document that passed
                      // validation.
                      ZaimportowanyDokument zdoc = importINFDR(plik,plikiWKataloguImport,plikiWKataloguRobocze,listaBledow);
                      if (zdoc!=null&&zdoc.poprawny())
                      {
                          progress.setValue(progress.getValue()+1);
                          zdoc = null;
                      }
                  }
                  else if ((ileTokenow==2)&&
                           (WniosekINFDR3.prefix.equals(prefix)))
                  {
                      ZaimportowanyDokument zdoc = importINFDR3(plik,plikiWKataloguImport,plikiWKataloguRobocze,listaBledow);
                      if (zdoc!=null&&zdoc.poprawny())
                      {
                          progress.setValue(progress.getValue()+1);
                          zdoc = null;
                      }
                  }
                  else if ((ileTokenow==2)&&
                           (WniosekINFUR.prefix.equals(prefix))){
                      ZaimportowanyDokument zdoc = importINFUR(plik,plikiWKataloguImport,plikiWKataloguRobocze,listaBledow);
                      if (zdoc!=null&&zdoc.poprawny())
                      {
                          progress.setValue(progress.getValue()+1);
                          zdoc = null;
                      }
                  }
                  else if ((ileTokenow==2)&&
                      ("infd".equals(prefix)))
                  {
                      // infd main file with attachments, handled inline. It uses schema infd.xsd,
                      // then walidujPlik and walidacja for prefix infd.
                      ZaimportowanyDokument zdoc = probaImportu(plik,"infd.xsd","infd");
                      if (zdoc!=null)
                      {
                          boolean anulowany = false;
                          // A missing or non-numeric idTypu throws NumberFormatException, which is
                          // not caught in this method.
                          int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                          String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                          String idDokumentuNad = null;
                          // A correction asks for the document it corrects, filtered by the header
                          // period.
                          if (idTypu==WniosekINFD.dajTypKorekty())
                          {
                            idDokumentuNad = new WyborDokumentuNad(ja,"infd", okres,true).pokazDialog();
                          }
                          if (idDokumentuNad!=null)
                          {
                            if ("anuluj".equals(idDokumentuNad))
                            {
                              if (DaneGlobalne.dajBiezacyEkran()!=null)
                              {
                                DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                              }
                              else
                              {
                                DaneGlobalne.eh.anuluj();
                              }
                              anulowany = true;
                            }
                            else if ("nie podwiazuj".equals(idDokumentuNad))
                            {
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                            }
                            else
                            {
                            // The second underscore-separated part of the chooser's answer becomes
                            // the parent id written into the document.
                            idDokumentuNad = idDokumentuNad.split("_")[1];
                            PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                            }
                          }
                          // Period, version and kind are read from the imported DOM. The version
                          // used for the attachments is recomputed from them rather than taken
                          // from wersjaTypu.
                          String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                          String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                          String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                          // wersja selects the attachment classes in importZalacznikow. For an
                          // INFD parent only 1, 2 and 3 produce an attachment class; any other
                          // value makes every attachment fail with "Nieznany typ wniosku".
                          int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                          int wersjaImportII = Integer.parseInt(wersjaImport);
                          if (wersjaImportII!=wersja)
                          {
                          }
                          // The attachment stage runs only for a valid, not-cancelled parent.
                          if (zdoc.poprawny()&&!anulowany){
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                              // idDokumentuTemp is blanked first. The result idNad of
                              // ustawIdJezeliPotrzeba is the id written into every attachment as
                              // idDokumentuGlownegoTemp.
                              String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                              Vector zalacznikiPliki = new Vector();
                              Vector zalacznikiBlad = new Vector();
                              // Null when no infd attachments were passed. sprawdzZalacznikiINFD
                              // then returns at once and only the parent is saved.
                              Vector listaZalacznikow = (Vector)zalaczniki.get("infd");

                              // Checks every attachment, filling zalacznikiPliki with accepted
                              // names and zalacznikiBlad with failed documents. An unknown type or
                              // version throws InterruptedException and aborts the run.
                              sprawdzZalacznikiINFD(listaZalacznikow,
                                                    zalacznikiPliki,
                                                    zalacznikiBlad,
                                                    idTypu);
                              // All or nothing: the parent and its attachments are saved only when
                              // no attachment failed. Otherwise nothing of this set is written,
                              // and the parent goes to the error list with the failed attachments
                              // set on it.
                              if (zalacznikiBlad.size()==0)
                              {
                                importZalacznikow(new WniosekINFD(),
                                                  listaZalacznikow,
                                                  zalacznikiPliki,
                                                  zdoc,
                                                  wersja ,
                                                  idNad,
                                                  plikiWKataloguRobocze);
                                  // importZalacznikow has already removed the attachments whose
                                  // save failed from zalacznikiPliki. Only the saved ones and the
                                  // parent are later deleted from the import folder.
                                  ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                              }
                              else
                              {
                                  zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                                  listaBledow.add(zdoc);
                              }
                          }
                          else if (anulowany)
                          {
                            // Cancellation aborts the run. The working files already saved for
                            // earlier documents are kept, because the message is "Anulowano
                            // import".
                            throw new InterruptedException("Anulowano import");
                          }
                          else
                          {
                              listaBledow.add(zdoc);
                          }

                  // One step for the main file. Every hundredth value triggers System.gc, for
                  // example when the value reaches 100 or 200.
                  progress.setValue(progress.getValue()+1);
                  if (progress.getValue()%100==0)
                    System.gc();
                  zdoc = null;
                      }
                  }
                else
                {
                // WNU files take their version from the period in the file name, not from the
                // document. The lookup uses WniosekWNU's request type, kind "Z" and the file-name
                // period. Version 1 is imported with wnu.xsd and version 2 with wnu2.xsd. Any
                // other version matches neither block, so the wnu file is skipped without a
                // progress step.
                if (ileTokenow==2)
                {
                int numerWersji = PomocnikWniosku.dajNumerWersji(WniosekWNU.dajTypWniosku(),"Z",okresSprawData);
                if ("wnu".equals(prefix) && numerWersji==1)
                {
                  ZaimportowanyDokument zdoc = probaImportu(plik,"wnu.xsd","wnu");
                  // An unreadable WNU file is skipped without a progress step.
                  if (zdoc==null) continue;
                  boolean anulowany = false;
                  // A file that was read but has no document, which is the case when parsing
                  // failed, aborts the whole run. The message is not "Anulowano import", so the
                  // working files saved so far are deleted.
                  if (zdoc.dajDokument()==null)
                  {
                    throw new InterruptedException("Niepoprawny format pliku "+plik);
                  }
                  int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                  String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                  String idDokumentuNad = null;
                  if (idTypu==WniosekWNU.dajTypKorekty())
                  {
                    // The parent chooser for WNU corrections uses the prefix wnu and the header
                    // period.
                    idDokumentuNad = new WyborDokumentuNad(ja,"wnu", okres,true).pokazDialog();
                  }
                  if (idDokumentuNad!=null)
                  {
                    if ("anuluj".equals(idDokumentuNad))
                    {
                     if (DaneGlobalne.dajBiezacyEkran()!=null)
                     {
                       DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                     }
                     else
                     {
                       DaneGlobalne.eh.anuluj();
                     }
                     anulowany = true;
                    }
                    else if ("nie podwiazuj".equals(idDokumentuNad))
                    {
                      PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                    }
                    else
                    {
                      idDokumentuNad = idDokumentuNad.split("_")[1];
                      PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                    }
                  }
                  String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                  String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                  String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                  // The version computed from the document's own data is passed to
                  // importZalacznikow. For WNU parents the choice of attachment class does not
                  // depend on it.
                  int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                  if (zdoc.poprawny()&&!anulowany)
                  {
                    PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                    String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                    Vector zalacznikiPliki = new Vector();
                    Vector zalacznikiBlad = new Vector();
                    // Both WNU versions read their attachments from the wnu key.
                    Vector listaZalacznikow = (Vector)zalaczniki.get("wnu");
                    // sprawdzZalacznikiWNU accepts INF-U-P, INF-U-Z, INF-U-A and INF-U-G
                    // attachments, the last three at most once each.
                    sprawdzZalacznikiWNU(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                    if (zalacznikiBlad.size()==0)
                    {
                    importZalacznikow(new WniosekWNU(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                        ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                    }
                    else
                    {
                        zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                        listaBledow.add(zdoc);
                    }
                  }
                  else if (anulowany)
                  {
                    throw new InterruptedException("Anulowano import");
                  }
                  else
                  {
                    listaBledow.add(zdoc);
                  }
                  progress.setValue(progress.getValue()+1);
                  if (progress.getValue()%100==0)
                    System.gc();
                  zdoc = null;
                  // continue skips the wnd2 and later checks for this file.
                  continue;
                }
                // Second WNU version. It uses schema wnu2.xsd, WniosekWNU2 for the correction type
                // and the save, and sprawdzZalacznikiWNU2, which has no INF-U-G branch.
                if ("wnu".equals(prefix) && numerWersji==2)
                {
                  ZaimportowanyDokument zdoc = probaImportu(plik,"wnu2.xsd","wnu2");
                  if (zdoc==null) continue;
                  boolean anulowany = false;
                  if (zdoc.dajDokument()==null)
                  {
                    throw new InterruptedException("Niepoprawny format pliku "+plik);
                  }
                  int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                  String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                  String idDokumentuNad = null;
                  if (idTypu==WniosekWNU2.dajTypKorekty())
                  {
                    idDokumentuNad = new WyborDokumentuNad(ja,"wnu2", okres,true).pokazDialog();
                  }
                  if (idDokumentuNad!=null)
                  {
                    if ("anuluj".equals(idDokumentuNad))
                    {
                     if (DaneGlobalne.dajBiezacyEkran()!=null)
                     {
                       DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                     }
                     else
                     {
                       DaneGlobalne.eh.anuluj();
                     }
                     anulowany = true;
                    }
                    else if ("nie podwiazuj".equals(idDokumentuNad))
                    {
                      PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                    }
                    else
                    {
                      idDokumentuNad = idDokumentuNad.split("_")[1];
                      PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                    }
                  }
                  String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                  String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                  String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                  int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                  if (zdoc.poprawny()&&!anulowany)
                  {
                    PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                    String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                    Vector zalacznikiPliki = new Vector();
                    Vector zalacznikiBlad = new Vector();
                    Vector listaZalacznikow = (Vector)zalaczniki.get("wnu");
                    // Same attachment list key as version 1, checked by the WNU2 rules.
                    sprawdzZalacznikiWNU2(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                    if (zalacznikiBlad.size()==0)
                    {
                    importZalacznikow(new WniosekWNU2(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                        ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                    }
                    else
                    {
                        zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                        listaBledow.add(zdoc);
                    }
                  }
                  else if (anulowany)
                  {
                    throw new InterruptedException("Anulowano import");
                  }
                  else
                  {
                    listaBledow.add(zdoc);
                  }
                  progress.setValue(progress.getValue()+1);
                  if (progress.getValue()%100==0)
                    System.gc();
                  zdoc = null;
                  continue;
                }
                }
                // wnd2 main file with attachments. Unlike the infd path, a failure to read the
                // period or idTypu is recorded as a validation entry, so the file ends in the
                // error list instead of stopping the run.
                if ((ileTokenow==2)&&("wnd2".equals(prefix)))
                {
                  ZaimportowanyDokument zdoc = probaImportu(plik,"wnd2.xsd","wnd2");
                  if (zdoc==null) continue;
                  boolean anulowany = false;
                  String idDokumentuNad = null;
                  String okres = null;
                  // Stays -1 when idTypu cannot be parsed.
                  int idTypu = -1;
                  try
                  {
                    okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                  }
                  catch (Exception ex)
                  {
                    zdoc.dajBledyWalidacji().dodajWpis("","/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",ex.getLocalizedMessage());
                  }
                  try
                  {
                    idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                  }
                  catch (Exception ex)
                  {
                    zdoc.dajBledyWalidacji().dodajWpis("","/wniosek/pytanie/parametry/dokument/@idTypu",ex.getLocalizedMessage());
                  }
                  // Correction check. The parent chooser uses the wnd2 prefix and the header
                  // period.
                  if (idTypu==WniosekWND2.dajTypKorekty())
                  {
                    idDokumentuNad = new WyborDokumentuNad(ja,"wnd2", okres,true).pokazDialog();
                  }
                  if (idDokumentuNad!=null)
                  {
                    if ("anuluj".equals(idDokumentuNad))
                    {
                     if (DaneGlobalne.dajBiezacyEkran()!=null)
                     {
                       DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                     }
                     else
                     {
                       DaneGlobalne.eh.anuluj();
                     }
                     anulowany = true;
                    }
                    else if ("nie podwiazuj".equals(idDokumentuNad))
                    {
                      PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                    }
                    else
                    {
                      idDokumentuNad = idDokumentuNad.split("_")[1];
                      PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                    }
                  }
                  String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                  String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                  String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                  // The version is computed from the document's type, kind and period.
                  // importZalacznikow does not branch on it for WND2 parents.
                  int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                  // wersjaTypu is parsed only to check that it is numeric. A failure is recorded
                  // as a validation entry together with the offending value.
                  try
                  {
                    int wersjaII = Integer.parseInt(wersjaImport);
                  }
                  catch (Exception ex)
                  {
                    zdoc.dajBledyWalidacji().dodajWpis(
                        wersjaImport,
                        "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                        ex.getLocalizedMessage());
                  }
                  if (zdoc.poprawny()&&!anulowany)
                  {
                    PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                    String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                    Vector zalacznikiPliki = new Vector();
                    Vector zalacznikiBlad = new Vector();
                    // wnd2 attachments are checked by the INFD rules. importZalacznikow saves them
                    // as INF-D-P4 or INF-D-Z3.
                    Vector listaZalacznikow = (Vector)zalaczniki.get("wnd2");
                    sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                    if (zalacznikiBlad.size()==0)
                    {
                      importZalacznikow(new WniosekWND2(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                        ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                    }
                    else
                    {
                        zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                        listaBledow.add(zdoc);
                    }
                  }
                  else if (anulowany)
                  {
                    throw new InterruptedException("Anulowano import");
                  }
                  else
                  {
                    listaBledow.add(zdoc);
                  }
                  // One step per wnd2 main file, whether it was saved or rejected.
                  progress.setValue(progress.getValue()+1);
                  if (progress.getValue()%100==0)
                    System.gc();
                  zdoc = null;
                }
                else
                {
                // Handlers for wnd3 to wnd6. Each one ends with continue, including when the file
                // cannot be read, so control never reaches the checks that follow this block.
                if (ileTokenow==2)
                {
                  if ("wnd3".equals(prefix))
                  {
                      // wnd3 uses schema wnd3.xsd and prefix wnd3. The steps match wnd2, with
                      // address defaults added before the save.
                      ZaimportowanyDokument zdoc = probaImportu(plik, "wnd3.xsd","wnd3");
                      if (zdoc==null) continue;
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND3.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd3", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      // The version is passed to importZalacznikow, which chooses WND3 attachment
                      // classes by name only.
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      // Only a numeric test: a non-numeric wersjaTypu adds an entry, which keeps
                      // the document from being saved.
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }
                      if (zdoc.poprawny()&&!anulowany){
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        // idNad is the parent id returned after idDokumentuTemp is blanked.
                        // importZalacznikow writes it into every attachment.
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        //Dodanie jako domyslnych danych ze strony tytulowej:
                        Document doc = zdoc.dajDokument();
                        // When adresJak is "T", each empty field of the correspondence address and
                        // contact is filled from the same field of the employer's address, one
                        // field at a time, and a non-empty correspondence value is kept. Example:
                        // an empty correspondence ulica takes the employer's ulica, while a filled
                        // poczta stays as imported. This runs after validation, so the filled
                        // values are not checked again.
                        String adresJak = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");
                        if ("T".equals(adresJak))
                        {
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"));

                        }
                        //Koniec dodawania;
                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        // wnd3 attachments go through the INFD rules and are saved as
                        // WniosekINFDP5 or WniosekINFOPP in importZalacznikow.
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd3");
                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                        if (zalacznikiBlad.size()==0)
                        {
                          importZalacznikow(new WniosekWND3(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                      // Skips everything after this block, which only applies to names not handled
                      // here.
                      continue;
                  }

                  else if("wnd4".equals(prefix))
                  {
                      // wnd4 follows the wnd3 steps with schema wnd4.xsd and WniosekWND4. Its
                      // INF-D-P attachments are saved as INF-D-P6.
                      ZaimportowanyDokument zdoc = probaImportu(plik, "wnd4.xsd", "wnd4");
                      if (zdoc==null) continue;
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND4.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd4", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }

                      if (zdoc.poprawny()&&!anulowany)
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        //Dodanie jako domyslnych danych ze strony tytulowej:
                        Document doc = zdoc.dajDokument();
                        // Same correspondence-address defaults as for wnd3, applied only when
                        // adresJak is "T".
                        String adresJak = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");
                        if ("T".equals(adresJak))
                        {
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"));
                        }
                        //Koniec dodawania;

                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd4");

                        // An INF-D-Z or INF-OPP attachment passes this check but has no WND4 class
                        // in importZalacznikow, so its save fails and its source file is kept.
                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);

                        if (zalacznikiBlad.size()==0)
                        {
                        importZalacznikow(new WniosekWND4(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                      continue;
                  }
                  else if("wnd5".equals(prefix))
                  {
                    // wnd5 follows the same steps with wnd5.xsd and WniosekWND5. INF-D-P
                    // attachments become INF-D-P7, which gets an empty wynMinimalne on save.
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd5.xsd", "wnd5");
                    if (zdoc==null) continue;
                    boolean anulowany = false;
                    String idDokumentuNad = null;
                    String okres = null;
                    int idTypu = -1;
                    try
                    {
                      okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                    }
                    catch (Exception e)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",e.getLocalizedMessage());
                    }
                    try
                    {
                      idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                    }
                    catch (Exception e)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu",e.getLocalizedMessage());
                    }
                    if (idTypu==WniosekWND5.dajTypKorekty())
                    {
                      idDokumentuNad = new WyborDokumentuNad(ja,"wnd5", okres,true).pokazDialog();
                    }
                    if (idDokumentuNad!=null)
                    {
                      if ("anuluj".equals(idDokumentuNad))
                      {
                       if (DaneGlobalne.dajBiezacyEkran()!=null)
                       {
                         DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                       }
                       else
                       {
                         DaneGlobalne.eh.anuluj();
                       }
                       anulowany = true;
                      }
                      else if ("nie podwiazuj".equals(idDokumentuNad))
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                      }
                      else
                      {
                        idDokumentuNad = idDokumentuNad.split("_")[1];
                        PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                      }
                    }
                    String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                    String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                    String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                    try
                    {
                      int wersjaII = Integer.parseInt(wersjaImport);
                    }
                    catch (Exception ex)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis(
                          wersjaImport,
                          "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                          ex.getLocalizedMessage());
                    }
                    if (zdoc.poprawny()&&!anulowany)
                    {
                      PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                      String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                      //Dodanie jako domyslnych danych ze strony tytulowej:
                      Document doc = zdoc.dajDokument();
                      String adresJak = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");
                      if ("T".equals(adresJak))
                      {
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"));
                      }
                      //Koniec dodawania;

                      Vector zalacznikiPliki = new Vector();
                      Vector zalacznikiBlad = new Vector();
                      Vector listaZalacznikow = (Vector)zalaczniki.get("wnd5");
                      sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                      if (zalacznikiBlad.size()==0)
                      {
                        importZalacznikow(new WniosekWND5(),
                                            listaZalacznikow,
                                            zalacznikiPliki,
                                            zdoc,
                                            wersja,
                                            idNad,
                                            plikiWKataloguRobocze
                                            );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                      }
                      else
                      {
                          zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                          listaBledow.add(zdoc);
                      }
                    }
                    else if (anulowany)
                    {
                      throw new InterruptedException("Anulowano import");
                    }
                    else
                    {
                      listaBledow.add(zdoc);
                    }
                    progress.setValue(progress.getValue()+1);
                    if (progress.getValue()%100==0)
                      System.gc();
                    zdoc = null;
                    continue;
                  }
                  else if("wnd6".equals(prefix))
                  {
                    // wnd6 follows the same steps with wnd6.xsd and WniosekWND6. It additionally
                    // clears the employment-state fields for reporting years after 2014.
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd6.xsd", "wnd6");
                    if (zdoc==null) continue;
                    boolean anulowany = false;
                    String idDokumentuNad = null;
                    String okres = null;
                    int idTypu = -1;
                    try
                    {
                      okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                    }
                    catch (Exception e)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",e.getLocalizedMessage());
                    }
                    try
                    {
                      idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                    }
                    catch (Exception e)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu",e.getLocalizedMessage());
                    }
                    if (idTypu==WniosekWND6.dajTypKorekty())
                    {
                      idDokumentuNad = new WyborDokumentuNad(ja,"wnd6", okres,true).pokazDialog();
                    }
                    if (idDokumentuNad!=null)
                    {
                      if ("anuluj".equals(idDokumentuNad))
                      {
                       if (DaneGlobalne.dajBiezacyEkran()!=null)
                       {
                         DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                       }
                       else
                       {
                         DaneGlobalne.eh.anuluj();
                       }
                       anulowany = true;
                      }
                      else if ("nie podwiazuj".equals(idDokumentuNad))
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                      }
                      else
                      {
                        idDokumentuNad = idDokumentuNad.split("_")[1];
                        PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                      }
                    }
                    String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                    String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                    String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    // The year is everything from the fourth character of the daneInformacji
                    // period, so "12-2015" gives "2015". A missing period, or one with a different
                    // shape, throws here, and the exception is not caught in this method.
                    String rokSprawozdawczy = okresSprawozdawczy.substring(3, okresSprawozdawczy.length());
                    int rok = Integer.parseInt(rokSprawozdawczy);

                    // For 2015 and later both stanZatrudnienia attributes are blanked before the
                    // save. "12-2014" gives 2014 and keeps them. Validation already ran in
                    // probaImportu, so the blanking does not change its result.
                    if(rok > 2014)
                    {
                        //usuwanie grupy pola <stanZatrudnienia>
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresNiepelnosprawni","");
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni","");
                    }
                    int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                    try
                    {
                      int wersjaII = Integer.parseInt(wersjaImport);
                    }
                    catch (Exception ex)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis(
                          wersjaImport,
                          "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                          ex.getLocalizedMessage());
                    }
                    if (zdoc.poprawny()&&!anulowany)
                    {
                      PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                      String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                      //Dodanie jako domyslnych danych ze strony tytulowej:
                      Document doc = zdoc.dajDokument();
                      String adresJak = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");
                      if ("T".equals(adresJak))
                      {
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"));
                      }
                      //Koniec dodawania;
                      Vector zalacznikiPliki = new Vector();
                      Vector zalacznikiBlad = new Vector();
                      // wnd6 attachments of the INF-D-P kind are saved as INF-D-P8, whose
                      // wynMinimalne is set from MenadzerKwotyMinimalnej.
                      Vector listaZalacznikow = (Vector)zalaczniki.get("wnd6");
                      sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                      if (zalacznikiBlad.size()==0)
                      {
                        importZalacznikow(new WniosekWND6(),
                                            listaZalacznikow,
                                            zalacznikiPliki,
                                            zdoc,
                                            wersja,
                                            idNad,
                                            plikiWKataloguRobocze
                                    );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                      }
                      else
                      {
                          zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                          listaBledow.add(zdoc);
                      }
                    }
                    else if (anulowany)
                    {
                      throw new InterruptedException("Anulowano import");
                    }
                    else
                    {
                      listaBledow.add(zdoc);
                    }
                    progress.setValue(progress.getValue()+1);
                    if (progress.getValue()%100==0)
                      System.gc();
                    zdoc = null;
                    continue;
                  }
                }
                if (ileTokenow==2)
                {
                  if ("wnd3".equals(prefix))
                  {
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd3.xsd", "wnd3");
                    if (zdoc!=null)
                    {
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND3.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd3", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }
                      if (zdoc.poprawny()&&!anulowany)
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd3");
                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                        if (zalacznikiBlad.size()==0)
                        {
                          importZalacznikow(new WniosekWND3(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                    }
                  }
                  else if ("wnd4".equals(prefix))
                  {
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd4.xsd", "wnd4");
                    if (zdoc!=null)
                    {
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND4.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd4", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }
                      if (zdoc.poprawny()&&!anulowany)
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd4");
                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                        if (zalacznikiBlad.size()==0)
                        {
                          importZalacznikow(new WniosekWND4(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                    }
                  }
                  else if ("wnd5".equals(prefix))
                  {
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd5.xsd", "wnd5");
                    if (zdoc!=null)
                    {
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND5.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd4", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }
                      if (zdoc.poprawny()&&!anulowany)
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd5");
                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                        if (zalacznikiBlad.size()==0)
                        {
                          importZalacznikow(new WniosekWND5(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                    }
                  }
                  else if ("wnd6".equals(prefix))
                  {
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd5.xsd", "wnd6");
                    if (zdoc!=null)
                    {
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND6.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd4", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }
                      if (zdoc.poprawny()&&!anulowany)
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd6");
                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                        if (zalacznikiBlad.size()==0)
                        {
                          importZalacznikow(new WniosekWND6(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                    }
                  }
                }
                }
                }

          }

        }

        // Reached only when every file has been processed. The source files are deleted first,
        // then the report decides ok, and only a run without errors sorts the index.
        usunPlikiZKataloguImport(plikiWKataloguImport);
        // pokazRaport returns false and shows the report whenever any document failed. The
        // documents saved during the run stay in the working folder.
        ok = pokazRaport(ja, listaBledow);
        if (ok)
        {
        // The wait message is shown because sorting runs on this thread while the dialog is still
        // open.
        jlEtykieta.setText("Prosz\u0119 czeka\u0107, trwa sortowanie");
          // Sorting runs before finally disposes the dialog, so the constructor returns only after
          // the index has been sorted.
          PomocnikIndeksowania.dajInstancje().sortowanie();
        }
      }
      catch (InterruptedException ex)
      {
        // Covers the abort button, a cancelled correction, unknown attachment types or versions,
        // and unreadable files. The message is shown to the user and logged. The source files are
        // not deleted in this case.
        DaneGlobalne.dajKomDlg().pokaz(ex.getMessage(), KomunikatDlg.INFORMACJA, ja);
        DaneGlobalne.dajLogBld().dodajBlad(ex.getMessage(), 0, ex);
        // After a cancel the documents already saved are kept. Any other reason deletes them and
        // rebuilds the index.
        if (!ex.getMessage().equals("Anulowano import"))
        {
          usunPlikiZKataloguRobocze(plikiWKataloguRobocze);
        }
      }
      finally
      {
        // Always runs, so the modal setVisible in the constructor returns even after an exception.
        this.dispose();
      }

    }



    /**
     * Turns the abort flag into an InterruptedException so the current handler unwinds to
     * importuj's catch. It is called before each main file, each attachment check and each
     * attachment save.
     */
    private void sprawdzWywolaniePrzerwania() throws InterruptedException {
        if (przerwij) {
            throw new InterruptedException("Przerwa na życzenie użytkownika");
        }
    }

    /**
     * Deletes the consumed source files from the import folder. The abort button is hidden first
     * because this phase no longer checks the flag. Each deletion advances the bar beyond the
     * range set in ustawPasekPostepu, and JProgressBar's default model clamps values above the
     * maximum, so the bar simply stays full.
     */
    private void usunPlikiZKataloguImport(Vector plikiDoUsuniecia) {
        btPrzerwij.setVisible(false);
        for (int i = 0; i < plikiDoUsuniecia.size(); i++) {
            String plik = (String) plikiDoUsuniecia.get(i);
            jlEtykieta.setText("Usuwanie:" + plik);
            jlEtykieta.repaint();
            progress.setValue(progress.getValue() + 1);
            // The path is the import folder, a "/" and the file name as it was passed in.
            new File(PomocnikWniosku.dajKatalogImport() + "/" + plik).delete();
        }
    }

    /**
     * Removes every working file saved during an aborted run. It then rebuilds the index so the
     * index no longer lists them, and reports the rebuild to the user and to the log.
     */
    private void usunPlikiZKataloguRobocze(Vector plikiDoUsuniecia) {
        for (int i = 0; i < plikiDoUsuniecia.size(); i++) {
            String plik = (String) plikiDoUsuniecia.get(i);
            new File(PomocnikWniosku.dajKatalogRoboczy() + "/" + plik).delete();
        }
        PomocnikIndeksowania.dajInstancje().przeindeksowanie();
        DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
        DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie");
    }

    /**
     * Appends the attachment names before the parent name. All of them are later deleted from the
     * import folder by usunPlikiZKataloguImport.
     */
    private void ustawPlikiZaimportowane(String plik, Vector zalacznikiPliki, Vector plikiZaimportowane) {
        plikiZaimportowane.addAll(zalacznikiPliki);
        plikiZaimportowane.add(plik);
    }

    /**
     * Checks the attachments of an infd or wnd2 to wnd6 parent before anything is saved. For each
     * name it reads the WERSJA_TYPU value through PomocnikSAX, picks the schema and request prefix
     * from the name and that version, and runs probaImportu. Accepted names go to zalacznikiPliki
     * and failed documents to zalacznikiBlad. An unrecognised name or version throws
     * InterruptedException and aborts the whole run. idTypuINFD is the parent's type, passed on
     * for parent-dependent validation.
     */
    private void sprawdzZalacznikiINFD(Vector vZalaczniki, Vector zalacznikiPliki, Vector zalacznikiBlad, int idTypuINFD) throws InterruptedException {
        boolean wystapienieINFDP = false;
        boolean wystapienieINFDZ = false;
        boolean wystapienieINFOPP = false;
        // With no attachments there is nothing to check, and the flags and the PESEL table are
        // left as they are.
        if (vZalaczniki == null) {
            return;
        }
        // Clears the INF-D-P number flags for this parent so duplicates are detected only within
        // one attachment set.
        for (int i = 0; i < numeryKolejneZalacznikowINFDP.length; i++) {
            numeryKolejneZalacznikowINFDP[i] = false;
        }
        numeryPeselInfdp.clear();
        for (int ii = 0; ii < vZalaczniki.size(); ii++) {
            sprawdzWywolaniePrzerwania();
            String plikZal = (String) vZalaczniki.get(ii);
            jlEtykieta.setText("Walidacja:" + plikZal);
            jlEtykieta.repaint();
            // The first of the two progress steps counted per attachment.
            progress.setValue(progress.getValue() + 1);
            // Every hundredth attachment triggers System.gc, starting with the first one at ii =
            // 0.
            if ((ii % 100) == 0) {
                System.gc();
            }
            // PomocnikSAX returns a table with WERSJA_TYPU, OKRES_SPR, ID_TYPU and RODZAJ entries.
            // Unlike the WNU checks, no error vector is passed here.
            Hashtable daneZalacznika = PomocnikSAX.dajDaneWniosku(PomocnikWniosku.dajKatalogImport().getAbsolutePath() + "/" + plikZal);
            String wersjaZal = (String) daneZalacznika.get("WERSJA_TYPU");
            String okresSpr = (String) daneZalacznika.get("OKRES_SPR");
            String idTypu = (String) daneZalacznika.get("ID_TYPU");
            String rodzaj = (String) daneZalacznika.get("RODZAJ");
            String xsdZal = null;
            String wniosekZal = null;
            // The type is chosen by the lower-cased name starting with a request prefix. The
            // prefixes are tried in this order and the first match wins: INF-D-P, INF-D-Z,
            // INF-D-Z3, then INF-OPP.
            if (plikZal.toLowerCase().indexOf(WniosekINFDP.prefix) == 0) {
                // Version 1 uses infdp.xsd and the base prefix. Versions 2 to 8 map to
                // infdp<n>.xsd and the matching prefix, so wersja "5" gives infdp5.xsd and
                // "infdp5". Any other value, including a missing WERSJA_TYPU, throws.
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infdp.xsd";
                    wniosekZal = WniosekINFDP.prefix;
                } else if ("2".equals(wersjaZal)) {
                    xsdZal = "infdp" + wersjaZal + ".xsd";
                    wniosekZal = WniosekINFDP2.prefix;
                } else if ("3".equals(wersjaZal)) {
                    xsdZal = "infdp" + wersjaZal + ".xsd";
                    wniosekZal = WniosekINFDP3.prefix;
                } else if ("4".equals(wersjaZal)) {
                    xsdZal = "infdp4.xsd";
                    wniosekZal = "infdp4";
                } else if ("5".equals(wersjaZal)) {
                    xsdZal = "infdp5.xsd";
                    wniosekZal = "infdp5";
                } else if ("6".equals(wersjaZal)) {
                    xsdZal = "infdp6.xsd";
                    wniosekZal = "infdp6";
                } else if ("7".equals(wersjaZal)) {
                    xsdZal = "infdp7.xsd";
                    wniosekZal = "infdp7";
                } else if ("8".equals(wersjaZal)) {
                    xsdZal = "infdp8.xsd";
                    wniosekZal = "infdp8";
                } else {
                    throw new InterruptedException("Wniosek INFDP - błędna wersja " + wersjaZal);
                }
            } else if (plikZal.toLowerCase().indexOf(WniosekINFDZ.prefix) == 0) {
                // INF-D-Z accepts versions 1 and 2 only.
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infdz.xsd";
                    wniosekZal = WniosekINFDZ.prefix;
                } else if ("2".equals(wersjaZal)) {
                    xsdZal = "infdz2.xsd";
                    wniosekZal = WniosekINFDZ2.prefix;
                } else {
                    throw new InterruptedException("Wniosek INFDZ - błędna wersja " + wersjaZal);
                }
            } else if (plikZal.toLowerCase().indexOf(WniosekINFDZ3.prefix) == 0) {
                // INF-D-Z3 accepts version 3 only.
                if ("3".equals(wersjaZal)) {
                    xsdZal = "infdz3.xsd";
                    wniosekZal = WniosekINFDZ3.prefix;
                } else {
                    throw new InterruptedException("Wniosek WND cz. II - błędna wersja " + wersjaZal);
                }
            } else if (plikZal.toLowerCase().indexOf(WniosekINFOPP.prefix) == 0) {
                // INF-OPP accepts version 1 only.
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infopp.xsd";
                    wniosekZal = WniosekINFOPP.prefix;
                } else {
                    throw new InterruptedException("Wniosek INFOPP - błędna wersja " + wersjaZal);
                }
            } else {
                // A name that matches no attachment prefix aborts the whole run, not just this
                // parent.
                throw new InterruptedException("Nierozpoznany typ załącznika " + plikZal);
            }

            ZaimportowanyDokument zDokZal = null;
            // All INF-D-P versions go through the template-based check, which needs the tworz
            // flag.
            if (wniosekZal != null && (
                                       (wniosekZal.equals(WniosekINFDP.prefix))
                                        ||
                                       (wniosekZal.equals(WniosekINFDP2.prefix))
                                        ||
                                       (wniosekZal.equals(WniosekINFDP3.prefix))
                                       ||
                                       (wniosekZal.equals("infdp4"))
                        ||
                                    (wniosekZal.equals("infdp5"))
                        ||
                                    (wniosekZal.equals("infdp6"))
                        ||
                                    (wniosekZal.equals("infdp7"))
                        ||
                                    (wniosekZal.equals("infdp8"))
                                       )
                    )
            {
                // The first INF-D-P of the set is read with tworz true, which loads the layout and
                // builds the control template. Later ones reuse that template with tworz false, so
                // every INF-D-P of one set is walked against the layout loaded for the first one.
                if (!wystapienieINFDP) {
                    wystapienieINFDP = true;
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, true, idTypuINFD);
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, false, idTypuINFD);
                }
            } else {
                // Every other attachment type (INF-D-Z, INF-D-Z3 or INF-OPP) shares one occurrence
                // flag, so a set may hold only one of them. For example, an INF-D-Z followed by an
                // INF-OPP rejects the INF-OPP.
                if (wystapienieINFDZ) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik INF-D-Z.\n");
                    zalacznikiBlad.add(zDokZal);
                    // Returning here leaves the remaining attachments unchecked. The non-empty
                    // error list makes the caller reject the whole set.
                    return;
                } else {
                    // Non-INF-D-P attachments use the three-argument probaImportu, so no parent
                    // type reaches their validation.
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFDZ = true;
                }
            }
            // probaImportu returns null only when the file could not be read. Such an attachment
            // lands in neither list, so the set is imported without it and its source file stays.
            if (zDokZal != null) {
                if (zDokZal.poprawny()) {
                    zalacznikiPliki.add(plikZal);
                } else {
                    // A failed attachment drops its DOM before being kept, leaving only its file
                    // name and error entries for the report.
                    zDokZal.ustawDokument(null);
                    zalacznikiBlad.add(zDokZal);
                }
                zDokZal = null;
            }
        }
    }

    /**
     * Checks WNU attachments like sprawdzZalacznikiINFD, but the header read reports errors
     * through a vector and the type is chosen differently. Version "1" first makes any file an
     * INF-U-P, then INF-U-Z, INF-U-A and INF-U-G names override that. A name matching none of
     * those three, with a version other than "1", gets no type and is neither accepted nor
     * rejected.
     */
    private void sprawdzZalacznikiWNU(Vector vZalaczniki, Vector zalacznikiPliki, Vector zalacznikiBlad, int idTypuWNU) throws InterruptedException {
        boolean wystapienieINFUP = false;
        boolean wystapienieINFUZ = false;
        boolean wystapienieINFUA = false;
        boolean wystapienieINFUG = false;
        if (vZalaczniki == null) {
            return;
        }
          // wyzerowanie tablicy
        Arrays.fill(numeryKolejneZalacznikowINFUP, false);
        // The PESEL table is cleared along with the number flags, so duplicates are checked per
        // WNU request.
        numeryPeselInfup.clear();
        for (int ii = 0; ii < vZalaczniki.size(); ii++) {
            sprawdzWywolaniePrzerwania();
            String plikZal = (String) vZalaczniki.get(ii);
            jlEtykieta.setText("Walidacja:" + plikZal);
            jlEtykieta.repaint();
            progress.setValue(progress.getValue() + 1);
            if ((ii % 100) == 0) {
                System.gc();
            }
            Vector bl = new Vector();
            // Read errors are collected in bl. The first one aborts the whole run with the file
            // name and its message.
            Hashtable daneZalacznika = PomocnikSAX.dajDaneWniosku(PomocnikWniosku.dajKatalogImport().getAbsolutePath() + "/" + plikZal,bl);
            if (bl.size()>0) {
                throw new InterruptedException("Błąd podczas odczytu pliku " + plikZal + ":\n" + ((Exception)bl.get(0)).getLocalizedMessage());
            }
            String wersjaZal = (String) daneZalacznika.get("WERSJA_TYPU");
            String okresSpr = (String) daneZalacznika.get("OKRES_SPR");
            String idTypu = (String) daneZalacznika.get("ID_TYPU");
            String rodzaj = (String) daneZalacznika.get("RODZAJ");


            String xsdZal = null;
            String wniosekZal = null;
            // Default: any version-1 attachment counts as INF-U-P unless one of the prefix checks
            // below overrides it.
            if ("1".equals(wersjaZal)) {
                xsdZal = "infup.xsd";
                wniosekZal = WniosekINFUP.prefix;
            }
            // INF-U-Z, INF-U-A and INF-U-G each accept version 1 only. Any other version aborts
            // the run.
            if (plikZal.toLowerCase().indexOf(WniosekINFUZ.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infuz.xsd";
                    wniosekZal = WniosekINFUZ.prefix;
                } else {
                    throw new InterruptedException("Wniosek WNUII - błędna wersja " + wersjaZal);
                }
            }
            if (plikZal.toLowerCase().indexOf(WniosekINFUA.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infua.xsd";
                    wniosekZal = WniosekINFUA.prefix;
                } else {
                    throw new InterruptedException("Wniosek INFUA - błędna wersja "+wersjaZal);
                }
            }
            if (plikZal.toLowerCase().indexOf(WniosekINFUG.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infug.xsd";
                    wniosekZal = WniosekINFUG.prefix;
                } else {
                    throw new InterruptedException("Wniosek INFUG - błędna wersja " + wersjaZal);
                }
            }

            ZaimportowanyDokument zDokZal = null;
            // As for INF-D-P, the first INF-U-P of the set builds the template with tworz true and
            // later ones reuse it. The parent type is passed on for parent-dependent validation.
            if (wniosekZal != null && wniosekZal.equals(WniosekINFUP.prefix)) {
                if (!wystapienieINFUP) {
                    wystapienieINFUP = true;
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, true, idTypuWNU);
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, false, idTypuWNU);
                }
            } else if (wniosekZal != null && wniosekZal.equals(WniosekINFUZ.prefix)) {
                // INF-U-Z, INF-U-A and INF-U-G are each allowed once, tracked by separate flags. A
                // second one records an error and ends the check.
                if (wystapienieINFUZ) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik WN-U cz. II.\n");
                    zalacznikiBlad.add(zDokZal);
                    return;
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFUZ = true;
                }
            } else if (wniosekZal != null && wniosekZal.equals(WniosekINFUA.prefix)) {
                if (wystapienieINFUA) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik INF-U-A.\n");
                    zalacznikiBlad.add(zDokZal);
                    return;
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFUA = true;
                }
            } else if (wniosekZal != null && wniosekZal.equals(WniosekINFUG.prefix)) {
                if (wystapienieINFUG) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik INF-U-G.\n");
                    zalacznikiBlad.add(zDokZal);
                    return;
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFUG = true;
                }
            }

            // A null result means the file could not be read, and it then appears in neither list.
            if (zDokZal != null) {
                if (zDokZal.poprawny()) {
                    zalacznikiPliki.add(plikZal);
                } else {
                    zDokZal.ustawDokument(null);
                    zalacznikiBlad.add(zDokZal);
                }
                zDokZal = null;
            }
        }
    }
    
    /**
     * WNU2 version of the attachment check. It is identical to sprawdzZalacznikiWNU except that it
     * has no INF-U-G branch, so a version-1 file with the INF-U-G prefix is treated as INF-U-P by
     * the default below.
     */
    private void sprawdzZalacznikiWNU2(Vector vZalaczniki, Vector zalacznikiPliki, Vector zalacznikiBlad, int idTypuWNU) throws InterruptedException {
        boolean wystapienieINFUP = false;
        boolean wystapienieINFUZ = false;
        boolean wystapienieINFUA = false;
        if (vZalaczniki == null) {
            return;
        }
          // wyzerowanie tablicy
        Arrays.fill(numeryKolejneZalacznikowINFUP, false);
        numeryPeselInfup.clear();
        for (int ii = 0; ii < vZalaczniki.size(); ii++) {
            sprawdzWywolaniePrzerwania();
            String plikZal = (String) vZalaczniki.get(ii);
            jlEtykieta.setText("Walidacja:" + plikZal);
            jlEtykieta.repaint();
            progress.setValue(progress.getValue() + 1);
            if ((ii % 100) == 0) {
                System.gc();
            }
            Vector bl = new Vector();
            Hashtable daneZalacznika = PomocnikSAX.dajDaneWniosku(PomocnikWniosku.dajKatalogImport().getAbsolutePath() + "/" + plikZal,bl);
            if (bl.size()>0) {
                throw new InterruptedException("Błąd podczas odczytu pliku " + plikZal + ":\n" + ((Exception)bl.get(0)).getLocalizedMessage());
            }
            String wersjaZal = (String) daneZalacznika.get("WERSJA_TYPU");
            String okresSpr = (String) daneZalacznika.get("OKRES_SPR");
            String idTypu = (String) daneZalacznika.get("ID_TYPU");
            String rodzaj = (String) daneZalacznika.get("RODZAJ");


            String xsdZal = null;
            String wniosekZal = null;
            // Version "1" defaults to INF-U-P. The INF-U-Z and INF-U-A prefix checks that follow
            // override it.
            if ("1".equals(wersjaZal)) {
                xsdZal = "infup.xsd";
                wniosekZal = WniosekINFUP.prefix;
            }
            if (plikZal.toLowerCase().indexOf(WniosekINFUZ.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infuz.xsd";
                    wniosekZal = WniosekINFUZ.prefix;
                } else {
                    throw new InterruptedException("Wniosek WNUII - błędna wersja " + wersjaZal);
                }
            }
            if (plikZal.toLowerCase().indexOf(WniosekINFUA.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infua.xsd";
                    wniosekZal = WniosekINFUA.prefix;
                } else {
                    throw new InterruptedException("Wniosek INFUA - błędna wersja "+wersjaZal);
                }
            }

            ZaimportowanyDokument zDokZal = null;
            if (wniosekZal != null && wniosekZal.equals(WniosekINFUP.prefix)) {
                if (!wystapienieINFUP) {
                    wystapienieINFUP = true;
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, true, idTypuWNU);
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, false, idTypuWNU);
                }
            } else if (wniosekZal != null && wniosekZal.equals(WniosekINFUZ.prefix)) {
                if (wystapienieINFUZ) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik WN-U cz. II.\n");
                    zalacznikiBlad.add(zDokZal);
                    return;
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFUZ = true;
                }
            } else if (wniosekZal != null && wniosekZal.equals(WniosekINFUA.prefix)) {
                if (wystapienieINFUA) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik INF-U-A.\n");
                    zalacznikiBlad.add(zDokZal);
                    return;
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFUA = true;
                }
            }

            if (zDokZal != null) {
                if (zDokZal.poprawny()) {
                    zalacznikiPliki.add(plikZal);
                } else {
                    zDokZal.ustawDokument(null);
                    zalacznikiBlad.add(zDokZal);
                }
                zDokZal = null;
            }
        }
    }


	/**
	 * Saves the parent request and each of its attachments to the working folder,
	 * choosing the attachment type from the parent type and the file name.
	 */
	private void importZalacznikow(CLWniosekAbstrakcyjny wniosekNadrzedny,
			Vector vZalaczniki, Vector zalacznikiPliki,
			ZaimportowanyDokument zdoc, int wersja, String idNad,
			Vector plikiWKataloguRobocze) throws InterruptedException {
		// The parent is prepared and saved before any attachment, and its working-folder name is
		// recorded. That way an abort during the attachments still lets importuj delete it.
		wniosekNadrzedny.ustawDOM(zdoc.dajDokument());
		// dolaczanie runs on the parent after it takes the DOM and before it is saved.
		wniosekNadrzedny.dolaczanie();
		
		wniosekNadrzedny.zapiszWniosek(false, false);
		plikiWKataloguRobocze.add(wniosekNadrzedny.dajNazwePlikuWKataloguRobocze());
		String zalacznikPlik;
		// Names of attachments whose save threw. They are removed from zalacznikiPliki at the end,
		// so their source files stay in the import folder.
		Vector nieudane = new Vector();
		for (int ii = 0; ii < zalacznikiPliki.size(); ii++) {
			zalacznikPlik = (String) zalacznikiPliki.get(ii);
			// Abort check before each attachment save. A throw here leaves the parent and the
			// earlier attachments saved, and importuj then deletes them because the message is not
			// "Anulowano import".
			sprawdzWywolaniePrzerwania();
			String plikZal = (String) vZalaczniki.get(ii);
				jlEtykieta.setText("Zapisywanie:" + plikZal);
				jlEtykieta.repaint();
				// Second progress step per attachment, matching the 2 per attachment counted in
				// ustawPasekPostepu.
				progress.setValue(progress.getValue() + 1);
			if (ii % 100 == 0) {
				
			}
			 
			CLWniosekAbstrakcyjny wniosek = null;
			// The attachment class is chosen from the parent's class and, for INFD, from wersja.
			// Matching here uses indexOf != -1, so the prefix may appear anywhere in the name,
			// unlike the starts-with test in the checks.
			if (wniosekNadrzedny instanceof WniosekINFD) {
					// INFD version 1 pairs INF-D-P with INF-D-Z, version 2 pairs INF-D-P2 with
					// INF-D-Z2, and version 3 pairs INF-D-P3 with INF-D-Z2 again. Other versions
					// leave wniosek null.
					if (wersja == 1) {
						if (zalacznikPlik.toLowerCase().indexOf(
								WniosekINFDP.prefix) != -1)
							wniosek = new WniosekINFDP();
						else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDZ.prefix) != -1)
							wniosek = new WniosekINFDZ();
					} else if (wersja == 2) {
						if (zalacznikPlik.toLowerCase().indexOf(
								WniosekINFDP.prefix) != -1)
							wniosek = new WniosekINFDP2();
						else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDZ.prefix) != -1)
							wniosek = new WniosekINFDZ2();
					} else if (wersja == 3) {
						if (zalacznikPlik.toLowerCase().indexOf(
								WniosekINFDP.prefix) != -1)
							wniosek = new WniosekINFDP3();
						else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDZ.prefix) != -1)
							wniosek = new WniosekINFDZ2();
					}
				
			} else if (wniosekNadrzedny instanceof WniosekWND2) {
				// WND2 parents take INF-D-P4 and INF-D-Z3 attachments.
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDP.prefix) != -1)
					wniosek = new WniosekINFDP4();
				else if (zalacznikPlik.toLowerCase().indexOf(
						WniosekINFDZ3.prefix) != -1)
					wniosek = new WniosekINFDZ3();
			} else if (wniosekNadrzedny instanceof WniosekWND3) {
				// WND3 takes INF-D-P5, and a separate if handles INF-OPP, so a name containing
				// both prefixes ends up as INF-OPP.
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDP.prefix) != -1)
					wniosek = new WniosekINFDP5();
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFOPP.prefix) != -1)
					wniosek = new WniosekINFOPP();
			} 			
			else if (wniosekNadrzedny instanceof WniosekWND4) {
				// WND4, WND5 and WND6 accept only INF-D-P attachments, as INF-D-P6, INF-D-P7 and
				// INF-D-P8. Anything else fails with "Nieznany typ wniosku".
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDP.prefix) != -1)
					wniosek = new WniosekINFDP6();
			}
			else if (wniosekNadrzedny instanceof WniosekWND5) {
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDP.prefix) != -1)
					wniosek = new WniosekINFDP7();
				}
			else if (wniosekNadrzedny instanceof WniosekWND6) {
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDP.prefix) != -1)
					wniosek = new WniosekINFDP8();
				}else if (wniosekNadrzedny instanceof WniosekWNU) {
				// WNU parents map INF-U-P, INF-U-Z, INF-U-A and INF-U-G by name. The WNU2 branch
				// below lacks INF-U-G.
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUP.prefix) != -1)
					wniosek = new WniosekINFUP();
				else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUZ.prefix) != -1)
					wniosek = new WniosekINFUZ();
				else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUA.prefix) != -1)
					wniosek = new WniosekINFUA();
				else if(zalacznikPlik.toLowerCase().indexOf(WniosekINFUG.prefix) != -1)
					wniosek = new WniosekINFUG();
			} else if (wniosekNadrzedny instanceof WniosekWNU2) {
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUP.prefix) != -1)
					wniosek = new WniosekINFUP();
				else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUZ.prefix) != -1)
					wniosek = new WniosekINFUZ();
				else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUA.prefix) != -1)
					wniosek = new WniosekINFUA();
			}
			// The attachment is parsed again, this time without schema validation, because the
			// check pass kept only its file name.
			DOMParser domParser = new DOMParser();
			try {
				// A null class is turned into an exception so that the catch below records the
				// attachment as failed.
				if (wniosek == null)
					throw new Exception("Nieznany typ wniosku.");
				// imported files must not pull in external entities or DTDs
				domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				InputSource source = new InputSource(new FileInputStream(
						PomocnikWniosku.dajKatalogImport().getAbsolutePath()
								+ "/" + zalacznikPlik));
				domParser.parse(source);
				Document documentDOM = domParser.getDocument();
				// normalizeDocument and PomocnikWniosku.removeWhiteSpaces are applied just as
				// wczytajPlik did during validation.
				documentDOM.normalizeDocument();
				NodeList nodeList = documentDOM.getChildNodes();
				PomocnikWniosku.removeWhiteSpaces(nodeList);
				// idDokumentuTemp is blanked and ustawIdJezeliPotrzeba applied before the parent
				// link is set, so each attachment carries idNad, the id of the parent saved just
				// before.
				PomocnikDOM.ustawWartosc(documentDOM,
						"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp",
						"");
				PomocnikDOM.ustawIdJezeliPotrzeba(documentDOM);
				PomocnikDOM
						.ustawWartosc(
								documentDOM,
								"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",
								idNad);
				// The signer name is overwritten with the value from PodpisWiadomosci, as for main
				// documents.
				PomocnikDOM
						.ustawWartosc(
								documentDOM,
								"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
								new PodpisWiadomosci().dajImieNazwisko(
										"PFRONCERT", null));
				// The request takes the DOM before wynMinimalne is edited. The edits below go
				// through documentDOM directly.
				wniosek.ustawDOM(documentDOM);
				/* -- OKRES SPRAWOZDAWCZY */
				String okres;
				String kwota;
				// INF-D-P8 first gets the raw amount from MenadzerKwotyMinimalnej for the
				// daneInformacji period. The next block then rewrites it for INF-D-P8 as well.
				if (wniosek instanceof WniosekINFDP8) {
					okres = PomocnikDOM
							.dajWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					PomocnikDOM
							.ustawWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
									MenadzerKwotyMinimalnej.dajKwoteMinimalna(okres));
				}
				// For these classes wynMinimalne is set from the minimum amount for the
				// attachment's period, with null or "0,00" turned into an empty string. For
				// example, an amount of "0,00" leaves the attribute empty.
				if (wniosek instanceof WniosekINFDP8||
						wniosek instanceof WniosekINFDP3 || wniosek instanceof WniosekINFDP2
						|| wniosek instanceof WniosekINFDP || wniosek instanceof WniosekINFDP4
						|| wniosek instanceof WniosekINFDP5 || wniosek instanceof WniosekINFDP6) {

					okres = PomocnikDOM
							.dajWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					kwota = MenadzerKwotyMinimalnej.dajKwoteMinimalna(okres);
					if (kwota == null || "0,00".equals(kwota))
						kwota = "";
					PomocnikDOM
							.ustawWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
									kwota);
				} else if (wniosek instanceof WniosekINFDP || wniosek instanceof WniosekINFDP7) {
					// INF-D-P7 reaches this branch and always gets an empty wynMinimalne.
					okres = PomocnikDOM
							.dajWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					PomocnikDOM
							.ustawWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
									"");
				}
				// Import calculations, then dolaczanie, then the save, in the same order as for
				// the parent. The working name is recorded right after a successful save.
				wniosek.obliczeniaImportu();
				wniosek.dolaczanie();
				
				wniosek.zapiszWniosek(false, false);
				plikiWKataloguRobocze.add(wniosek.dajNazwePlikuWKataloguRobocze());
				documentDOM = null;
			} catch (Exception e) {
				// Any failure for one attachment, such as an unknown class, a parse error or a
				// failed save, is logged and the loop goes on with the next one. The parent stays
				// saved.
				DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas importu",
						1, e);
				nieudane.add(zalacznikPlik);
			}
			wniosek = null;
			domParser = null;
		}
		// Failed names are dropped so that importuj marks only saved attachments for deletion from
		// the import folder.
		zalacznikiPliki.removeAll(nieudane);
	}
	 
	/**
	 * Validates an imported INF-D-P attachment and records repeated attachment
	 * numbers and PESEL values as validation errors.
	 */
	private void walidacjaINFDP(ZaimportowanyDokument dokument,final int idTypuNadrzednego) {
		// Returns without adding entries when there is no document.
		if (dokument == null || szablonKontrolekINFDP == null)
			return;
		final CLWniosekAbstrakcyjny wniosek;
		// wersjaTypu picks INF-D-P to INF-D-P8. Any other value leaves wniosek null, and the
		// method returns with no entries.
		String wersjaZal = PomocnikDOM.dajWartosc(dokument.dajDokument(),
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
		CLWniosekAbstrakcyjny wniosekTmp = null; 
		if ("1".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP();
		else if ("2".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP2();
		else if ("3".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP3();
		else if ("4".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP4();
		else if ("5".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP5();
		else if ("6".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP6();
		else if ("7".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP7();
		else if ("8".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP8();
		wniosek = wniosekTmp;
		if (wniosek == null)
			return;
		wniosek.ustawDOM(dokument.dajDokument());
		// One-element arrays let the anonymous callback hand the data and the error list back to
		// this method, because locals captured by an inner class must be final.
		final DaneWniosku[] d = {null};
		final ArrayList[] bledyWalidacji = {null};
			
		
		// walidacja drives the callback: pobierzDane collects the request's data for import
		// validation into d[0], and walidacja fills bledyWalidacji[0] from that data.
		wniosek.walidacja(new IPozyskiwaczDanych() {
			public DaneWniosku pobierzDane() {
				d[0] = wniosek.pobierzDaneDoWalidacjiImport();
				return d[0];
			}

			public void walidacja() {
				// For INFD and WND2 parents, covering both the request and the correction types,
				// the attachment is validated against the parent type. Every other parent type
				// uses the plain import validation.
				if (idTypuNadrzednego == WniosekINFD
						.dajTypWniosku()
						|| idTypuNadrzednego == WniosekINFD
								.dajTypKorekty()
						|| idTypuNadrzednego == WniosekWND2
								.dajTypWniosku()
						|| idTypuNadrzednego == WniosekWND2
								.dajTypKorekty()
						)
					bledyWalidacji[0] = wniosek
							.walidowanieWnioskuImportZalezneOdNadrzednego(
									d[0], idTypuNadrzednego);
				else
					bledyWalidacji[0] = wniosek
							.walidowanieWnioskuImport(d[0]);
			}
		});

		// The duplicate checks run only when the request validation found nothing. An NR_ZAL that
		// is missing or not numeric leaves -1 and is not tracked.
		if (bledyWalidacji[0].size() == 0) {
			int numerKolejny = -1;
			try {
				numerKolejny = Integer.parseInt((String) d[0].dajDane().get("NR_ZAL"));
				} catch (Exception ignor) {
			}
			// Number n sets index n - 1. For example, a second attachment with NR_ZAL "3" finds
			// index 2 already set and gets "Powtórzenie numeru załącznika INF-D-P (3)". Numbers
			// below 1 or above 65535 are not tracked.
			if (numerKolejny >= 1
					&& numerKolejny <= numeryKolejneZalacznikowINFDP.length)
				if (!numeryKolejneZalacznikowINFDP[numerKolejny - 1]) {
					numeryKolejneZalacznikowINFDP[numerKolejny - 1] = true;
				} else {
					bledyWalidacji[0].add("Powtórzenie numeru załącznika INF-D-P ("
							+ numerKolejny + ").\n");
				}
		}
		// The PESEL is checked only if the number check also passed. Hashtable rejects null keys,
		// so a data map without the PESEL entry would throw NullPointerException here.
		if (bledyWalidacji[0].size() == 0) {
			String pesel = (String) d[0]
					.dajDane()
					.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");
			if (numeryPeselInfdp.get(pesel) == null) {
				numeryPeselInfdp.put(pesel, "");
			} else {
				bledyWalidacji[0].add("Powtórzenie numeru PESEL (" + pesel
						+ ").\n");
			}
		}
		
		// Every message is copied into the document's validation entries with an empty value and
		// xpath.
		for (int index = 0; index < bledyWalidacji[0].size(); index++)
			dokument.dajBledyWalidacji().dodajWpis("", "",
					bledyWalidacji[0].get(index).toString());
		d[0] = null;
		bledyWalidacji[0] = null;
	}


    /**
     * szablon kontrolek dla wniosków INF-D-P.
     */

    /**
     * szablon kontrolek dla wniosków INF-U-P.
     */

    
    

    /**
     * Walidacja dokumentu INF-U-P: spójność danych wymaganych dla odpowiedniego
     * rodzaju wniosku (odpowiedni zestaw pól). Dane pozyskiwane przez klasy
     * wniosków.
     */
    private void walidacjaINFUP(final ZaimportowanyDokument dokument, final int idTypuWNU) {
        // Returns early when there is no document. Only version 1 maps to a request class; other
        // versions return with no entries.
        if ((dokument == null) || (szablonKontrolekINFUP == null)) {
            return;
        }

        final String wersjaZal = pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM
                .dajWartosc(dokument.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        CLWniosekAbstrakcyjny wniosekTmp = null;

        if ("1".equals(wersjaZal)) {
            wniosekTmp = new WniosekINFUP();
        }

        final CLWniosekAbstrakcyjny wniosek = wniosekTmp;

        if (wniosek == null) {
            return;
        }

        // Final holder arrays, used for the same reason as in walidacjaINFDP.
        final DaneWniosku[] d = new DaneWniosku[] {
                null };
        final java.util.ArrayList[] bledyWalidacji = new java.util.ArrayList[] {
                null };

        wniosek.ustawDOM(dokument.dajDokument());

        wniosek.walidacja(new IPozyskiwaczDanych() {
            @Override
            public DaneWniosku pobierzDane() {
                d[0] = wniosek.pobierzDaneDoWalidacjiImport();

                return d[0];
            }

            @Override
            public void walidacja() {
                // WNU request and correction parents get parent-dependent validation. Every other
                // parent type uses the plain import rules.
                if ((idTypuWNU == WniosekWNU.dajTypWniosku()) || (idTypuWNU == WniosekWNU.dajTypKorekty())) {
                    bledyWalidacji[0] = wniosek.walidowanieWnioskuImportZalezneOdNadrzednego(d[0], idTypuWNU);
                } else {
                    bledyWalidacji[0] = wniosek.walidowanieWnioskuImport(d[0]);
                }
            }
        });

        // The attachment number comes from the nrKolejny attribute in the data map, keyed by its
        // xpath. Missing or non-numeric values are not tracked.
        if (bledyWalidacji[0].size() == 0) {
        	int numerKolejny = -1;
        	try {
        		numerKolejny = Integer.parseInt((String) d[0].dajDane().get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
        	} catch (Exception e) {
        	}
            // Same 1 to 65535 window and n - 1 indexing as for INF-D-P.
            if (numerKolejny >= 1 && numerKolejny <= numeryKolejneZalacznikowINFUP.length) {
            	if (!numeryKolejneZalacznikowINFUP[numerKolejny - 1]) {
            		numeryKolejneZalacznikowINFUP[numerKolejny-1] = true;
            	} else {
                	bledyWalidacji[0].add("Powtórzenie numeru załącznika INF-U-P (" + numerKolejny + ").\n");;
            	}
            }
        }
        // PESEL duplicates within the WNU set are checked only when no error was found before.
        if (bledyWalidacji[0].size() == 0) {
            final String pesel = (String) d[0].dajDane().get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");
            if (numeryPeselInfup.get(pesel) == null) {
            	numeryPeselInfup.put(pesel, "");
            } else {
            	bledyWalidacji[0].add("Powtórzenie numeru PESEL (" + pesel + ").\n");;
            }
        }

        for (int index = 0; index < bledyWalidacji[0].size(); index++) {
            dokument.dajBledyWalidacji().dodajWpis("", "", bledyWalidacji[0].get(index).toString());
        }

        d[0] = null;
        bledyWalidacji[0] = null;

    }

    /**
     * Walidacja dokumentu INF-OPP: spójność danych wymaganych dla odpowiedniego
     * rodzaju wniosku (odpowiedni zestaw pól). Dane pozyskiwane przez klasy
     * wniosków.
     */
    private void walidacjaINFOPP(final ZaimportowanyDokument dokument, final int idTypuWND) {
        // INF-OPP validation has no number or PESEL duplicate checks, and only version 1 is mapped
        // to a class.
        if ((dokument == null) || (szablonKontrolekINFOPP == null)) {
            return;
        }

        final String wersjaZal = pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM
                .dajWartosc(dokument.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        CLWniosekAbstrakcyjny wniosekTmp = null;

        if ("1".equals(wersjaZal)) {
            wniosekTmp = new WniosekINFOPP();
        }

        final CLWniosekAbstrakcyjny wniosek = wniosekTmp;

        if (wniosek == null) {
            return;
        }

        final Document doc = dokument.dajDokument();

        wniosek.ustawDOM(doc);

        final DaneWniosku[] d = new DaneWniosku[] {
                null };
        final java.util.ArrayList[] bledyWalidacji = new java.util.ArrayList[] {
                null };

        wniosek.walidacja(new IPozyskiwaczDanych() {
            @Override
            public DaneWniosku pobierzDane() {
                d[0] = wniosek.pobierzDaneDoWalidacjiImport();

                return d[0];
            }

            @Override
            public void walidacja() {
                // Parent-dependent validation applies only to the wnd request and correction
                // types.
                if ((idTypuWND == WniosekWND.dajTypWniosku()) || (idTypuWND == WniosekWND.dajTypKorekty())) {
                    bledyWalidacji[0] = wniosek.walidowanieWnioskuImportZalezneOdNadrzednego(d[0], idTypuWND);
                } else {
                    bledyWalidacji[0] = wniosek.walidowanieWnioskuImport(d[0]);
                }
            }
        });

        for (int index = 0; index < bledyWalidacji[0].size(); index++) {
            dokument.dajBledyWalidacji().dodajWpis("", "", bledyWalidacji[0].get(index).toString());
        }

        d[0] = null;
        bledyWalidacji[0] = null;

    }

    /**
     * Walidacja dokumentu o podanym prefiksie: spójność danych wymaganych dla
     * odpowiedniego rodzaju wniosku (odpowiedni zestaw pól). Dane pozyskiwane
     * przez klasy wniosków.
     */
    private void walidacja(final ZaimportowanyDokument dokument, final String prefixWniosku) {
        // Generic request-class validation for documents outside the template path. A null
        // document or a null prefix returns without entries.
        if ((dokument == null) || (prefixWniosku == null)) {
            return;
        }

        // The class comes from dajKlaseWniosku. An unknown prefix gives null, and the document
        // then gets no entries from this step.
        final CLWniosekAbstrakcyjny wniosek = dajKlaseWniosku(prefixWniosku);

        if (wniosek == null) {
            return;
        }

        final DaneWniosku[] d = new DaneWniosku[] {
                null };
        final java.util.ArrayList[] bledyWalidacji = new java.util.ArrayList[] {
                null };

        wniosek.ustawDOM(dokument.dajDokument());

        wniosek.walidacja(new IPozyskiwaczDanych() {
            @Override
            public DaneWniosku pobierzDane() {
                d[0] = wniosek.pobierzDaneDoWalidacjiImport();

                return d[0];
            }

            @Override
            public void walidacja() {
                // Always the plain import validation, without a parent type.
                bledyWalidacji[0] = wniosek.walidowanieWnioskuImport(d[0]);
            }
        });

        for (int index = 0; index < bledyWalidacji[0].size(); index++) {
            dokument.dajBledyWalidacji().dodajWpis("", "", bledyWalidacji[0].get(index).toString());
        }

        d[0] = null;
        bledyWalidacji[0] = null;
    }

    /**
     * Maps a request prefix to a new request object. Versions registered in MenedzerWersji take
     * priority, then a fixed list of prefixes is tried, and anything else gives null.
     */
    private CLWniosekAbstrakcyjny dajKlaseWniosku(final String prefixWniosku) {
        // najpierw wersje zarejestrowane w menedzerze wersji
        WersjaDokumentu wd = MenedzerWersji.znajdzWersjeDokumentuPoPrefixie(prefixWniosku);

        // A registered version that cannot create an instance falls back to the fixed list.
        if (wd != null) {
            CLWniosekAbstrakcyjny cw = wd.utworzInstancjeWniosku();
            if (cw != null) {
                return cw;
            }
        }
        
        if (prefixWniosku.equals("wnd")) {
            return new WniosekWND();
        }

        if (prefixWniosku.equals("infd")) {
            return new WniosekINFD();
        }

        if (prefixWniosku.equals(WniosekINFDZ.prefix)) {
            return new WniosekINFDZ();
        }

        if (prefixWniosku.equals(WniosekINFDZ2.prefix)) {
            return new WniosekINFDZ2();
        }

        if (prefixWniosku.equals(WniosekINFDZ3.prefix)) {
            return new WniosekINFDZ3();
        }

        if (prefixWniosku.equals(WniosekINFDP.prefix)) {
            return new WniosekINFDP();
        }

        if (prefixWniosku.equals(WniosekINFDP2.prefix)) {
            return new WniosekINFDP2();
        }

        if (prefixWniosku.equals(WniosekINFDP3.prefix)) {
            return new WniosekINFDP3();
        }

        if (prefixWniosku.equals("infdp4")) {
            return new WniosekINFDP4();
        }

        if (prefixWniosku.equals("infdp5")) {
            return new WniosekINFDP5();
        }

        if (prefixWniosku.equals("infdp6")) {
            return new WniosekINFDP6();
        }

        if (prefixWniosku.equals("infdp7")) {
            return new WniosekINFDP7();
        }

        if (prefixWniosku.equals("infdp8")) {
            return new WniosekINFDP8();
        }

        if (prefixWniosku.equals(WniosekINFOPP.prefix)) {
            return new WniosekINFOPP();
        }

        if (prefixWniosku.equals(WniosekINFDR.prefix)) {
            return new WniosekINFDR();
        }

        if (prefixWniosku.equals(WniosekINFDR3.prefix)) {
            return new WniosekINFDR3();
        }

        if (prefixWniosku.equals(WniosekINFUR.prefix)) {
            return new WniosekINFUR();
        }

        if (prefixWniosku.equals("wnd2")) {
            return new WniosekWND2();
        }

        if (prefixWniosku.equals("wnd3")) {
            return new WniosekWND3();
        }

        if (prefixWniosku.equals("wnd4")) {
            return new WniosekWND4();
        }

        if (prefixWniosku.equals("wnd5")) {
            return new WniosekWND5();
        }
        
        if (prefixWniosku.equals("wnd6")) {
            return new WniosekWND6();
        }
        
        if (prefixWniosku.equals("wnu")) {
            return new WniosekWNU();
        }

        if (prefixWniosku.equals(WniosekINFUP.prefix)) {
            return new WniosekINFUP();
        }

        if (prefixWniosku.equals(WniosekINFUZ.prefix)) {
            return new WniosekINFUZ();
        }

        if (prefixWniosku.equals(WniosekINFUA.prefix)) {
            return new WniosekINFUA();
        }

        if (prefixWniosku.equals(WniosekINFUG.prefix)) {
            return new WniosekINFUG();
        }

        return null;

    }

    /**
     * Short form used for main documents and single-use attachments. It always builds templates
     * (tworz true) and passes -1 as the parent type.
     */
    private ZaimportowanyDokument probaImportu(final String plik, String xsd, final String wniosek) {
        return probaImportu(plik, xsd, wniosek, true, -1);
    }

    /**
     * Reads the file with its schema and, when the schema pass reported no errors, runs the
     * validation that matches the prefix: the INF-D-P template for every INF-D-P version, the
     * INF-U-P template, the INF-OPP template, or walidujPlik plus walidacja for everything else.
     * Returns null only when wczytajPlik failed; otherwise it returns the document with all its
     * entries.
     */
    private ZaimportowanyDokument probaImportu(final String plik, String xsd, final String wniosek,
            final boolean tworz, int idTypuWnioskuNadrzednego) {

        // The path is the absolute import folder plus the file name.
        final ZaimportowanyDokument zdoc = wczytajPlik(pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku
                .dajKatalogImport().getAbsolutePath() + "/" + plik, xsd);
        String komunikat = null;
        if (zdoc == null) {
            return null;
        }

        int ileBledow = 0;

        // Errors reported through the handler's error() are the gate. One or more of them skips
        // every further check, so the report then lists schema entries only.
        ileBledow += zdoc.dajBledyXSD().dajBledy().ileWpisow();

        if (ileBledow == 0) {

            ileBledow += zdoc.dajBledyXSD().dajBledyFatalne().ileWpisow();
            ileBledow += zdoc.dajBledyXSD().dajOstrzezenia().ileWpisow();

            // Every prefix that is not an INF-D-P version goes to the INF-U-P test, the INF-OPP
            // test, or the general path below.
            if ((!wniosek.equals(WniosekINFDP.prefix)) && (!wniosek.equals(WniosekINFDP2.prefix))
                    && (!wniosek.equals(WniosekINFDP3.prefix)) && (!wniosek.equals("infdp4"))
                    && (!wniosek.equals("infdp5")) && (!wniosek.equals("infdp6")) && (!wniosek.equals("infdp7"))
                    && (!wniosek.equals("infdp8"))) {
            	
            	if (!wniosek.equals(WniosekINFUP.prefix)) {
            	    
            	    // INF-OPP: the template is filled first, then its controls and the request
            	    // rules are checked. A message from the fill becomes a single validation entry
            	    // instead.
            	    if (!wniosek.equals(WniosekINFOPP.prefix)) {
		                walidujPlik(zdoc, wniosek);
		                walidacja(zdoc, wniosek);
            	    } else {
            	    	komunikat = wypelnijSzablonKontrolekINFOPP(zdoc, wniosek, tworz);
            	    	if (komunikat == null) {
		                walidujPlikSzablonKontrolekINFOPP(zdoc, szablonKontrolekINFOPP);
		                walidacjaINFOPP(zdoc, idTypuWnioskuNadrzednego);
            	    	} else {
		            		zdoc.dajBledyWalidacji().dodajWpis("","", komunikat);
            	    	}
            	    }
            	} else {
            		// INF-U-P uses the control check it shares with INF-D-P, followed by its own
            		// request validation.
            		komunikat = wypelnijSzablonKontrolekINFUP(zdoc, wniosek, tworz);
            		if (komunikat == null) {
		                walidujPlikSzablonKontrolekINFDP_INFUP(zdoc, szablonKontrolekINFUP);
		                walidacjaINFUP(zdoc, idTypuWnioskuNadrzednego);
            		} else {
	            		zdoc.dajBledyWalidacji().dodajWpis("","", komunikat);
            		}
            	}

            } else {
        		// INF-D-P: a version mismatch or a missing layout returns a message, which is
        		// recorded as an entry. Otherwise the controls and then the request rules are
        		// checked.
        		komunikat = wypelnijSzablonKontrolekINFDP(zdoc, wniosek, tworz);
        		if (komunikat == null) {
	                walidujPlikSzablonKontrolekINFDP_INFUP(zdoc, szablonKontrolekINFDP);
	                walidacjaINFDP(zdoc, idTypuWnioskuNadrzednego);
        		} else {
            		zdoc.dajBledyWalidacji().dodajWpis("","", komunikat);
        		}
            }
        }

        return zdoc;

    }


/*
 * Import dialog. Fills the form controls from the values of an imported
 * INF-D-P document, loads the matching template, and checks the entered
 * values against the document.
 */

    

    private String wypelnijSzablonKontrolekINFDP(ZaimportowanyDokument zdok, String wniosek, boolean tworz) {
        // resetujWartosciSzablonu is called before every fill, whether or not the template is
        // rebuilt.
        szablonKontrolekINFDP.resetujWartosciSzablonu();

        Document doc = zdok.dajDokument();
        
        // These header fields are used to recompute the expected version.
        String wersjaZal = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
        String idTypu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
        // The expected version comes from the type, kind and header period. A missing or
        // non-numeric idTypu throws NumberFormatException here rather than returning a message.
        int wersjaWniosku = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSprawozdawczy);
        // wersjaTypu must equal that version as text, for example "6" for 6. Otherwise the fill
        // stops with a message and no control is checked.
        if (!wersjaZal.equals(String.valueOf(wersjaWniosku))){
            return "Błędna wersja wniosku INF-D-P\n";
        }
        // The layout is loaded only when building the template. Version 1 uses the prefix passed
        // in as the layout name; the other versions use the template name of a new request object.
        if (tworz) {
            if ("1".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(wniosek, 0);
            }
            else if ("2".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP2().podajNazweSzablonu(), 0);
            }
            else if ("3".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP3().podajNazweSzablonu(), 0);
            }
            else if ("4".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP4().podajNazweSzablonu(), 0);
            }
            else if ("5".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP5().podajNazweSzablonu(), 0);
            }
            else if ("6".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP6().podajNazweSzablonu(), 0);
            }
            else if ("7".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP7().podajNazweSzablonu(), 0);
            }
            else if ("8".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP8().podajNazweSzablonu(), 0);
            }


        }
        // Without tworz this is the layout from the last building call. It is null if none was
        // loaded, and the message below is returned.
        NodeList nlStrony = szablonDOMwINFDP;
        if (nlStrony == null) {
            return "Błąd podczas wczytywaniu wniosku INF-D-P, proszę sprawdzić czy wersja importowanych załączników INF-D-P jest poprawna\n";
        } else {
            int ileStron = nlStrony.getLength();
            for (int nrPanela = 0; nrPanela < ileStron; nrPanela++) {
                Node nPanel = nlStrony.item(nrPanela);
                NodeList nlSekcje = nPanel.getChildNodes();
                for (int nrSekcji = 0; nrSekcji < nlSekcje.getLength(); nrSekcji++) {
                    Node nSekcja = nlSekcje.item(nrSekcji);
                    // Text nodes between sections are skipped. At control level, text nodes are
                    // skipped because their attributes are null.
                    if (nSekcja.getNodeType() != Node.TEXT_NODE) {
                        NodeList nlKontrolkiPanela = nSekcja.getChildNodes();

                        for (int nrKontrolki = 0; nrKontrolki < nlKontrolkiPanela.getLength(); nrKontrolki++) {
                            Node nKontrolka = nlKontrolkiPanela.item(nrKontrolki);
                            NamedNodeMap atrybuty = nKontrolka.getAttributes();
                            if (atrybuty != null) {
                                IWalidacja wal = null;
                                IWartoscPola war = null;
                                Object oKontrolka = null;

                                if (tworz) {
                                    try {
                                        // The element name must be the simple class name of a
                                        // control in the kontrolki package. A missing class, or
                                        // any other exception in this block, adds one "Brak
                                        // kontrolki" entry and the walk continues.
                                        oKontrolka = Class.forName("pl.eldalio.sod.prezentacja.klient.gruby.kontrolki." + nKontrolka.getNodeName()).newInstance();

                                        if (oKontrolka instanceof IWalidacja
                                                && oKontrolka instanceof IWartoscPola) {
                                            // Only controls with a non-empty xpath attribute take
                                            // part.
                                            String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                            if (!"".equals(xpath) && xpath != null) {
                                                wal = (IWalidacja) oKontrolka;
                                                war = (IWartoscPola) oKontrolka;
                                                if (oKontrolka instanceof IDlugoscPola) {
                                                    IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                                    // An optional dlugosc attribute overrides the
                                                    // control's field length, and -1 means the attribute
                                                    // is absent.
                                                    int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                                    if (dlu != -1) {
                                                        dl.ustawDlugoscPola(dlu);
                                                    }
                                                    dl = null;
                                                }
 
                                                String wartosc = PomocnikDOM.dajWartosc(doc, xpath);

                                                // An absent attribute is reported, and the control
                                                // is not added to the template, so it is not checked
                                                // later.
                                                if (wartosc == null) {
                                                    zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                                } else {
                                                    war.ustawWartosc(wartosc);
                                                    war.ustawXPATH(xpath);

                                                    // For the period control, the normalised value must
                                                    // equal the header period. If it does, the
                                                    // dictionary is searched for the year before it.
                                                    if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                                        String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                                        if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                                            zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");

                                                        } else {
                                                            // Takes the value of the period control's dajRok()
                                                            // minus one, as text, so 2013 gives "2012". The cast
                                                            // expects the control to be a CLOkresSprawozdawczy;
                                                            // otherwise the exception ends in "Brak kontrolki".
                                                            String rokOkresuSprawozdawczyDoWalidacjiINFDP = new Integer(Integer.parseInt(((CLOkresSprawozdawczy) oKontrolka).dajRok().dajWartosc()) - 1).toString();
                                                            // External entities are off for this parser as well.
                                                            // The dictionary is read from BASE_DIR plus
                                                            // slowniki/minimalneWynagrodzenie.xml.
                                                            DOMParser parser = new DOMParser();
                                                            double wersja = 0.0;
                                                            try {
                                                                // no external entities in the dictionary file
                                                                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                                                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                                                InputStream is = new DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR + "slowniki/minimalneWynagrodzenie.xml"));
                                                                parser.parse(new InputSource(is));
                                                                Document slownik = parser.getDocument();
                                                                NodeList nl = slownik.getElementsByTagName("wersja");
                                                                // Picks the wersja element with the highest
                                                                // nrWersji. Since wersja starts at 0.0, only
                                                                // positive numbers qualify, and on a tie the first
                                                                // element is kept. For example, nrWersji 1, 3, 2
                                                                // selects the second element.
                                                                double tmp = -1.0;
                                                                Node n = null;

                                                                for (int i = 0; i < nl.getLength(); i++) {
                                                                    NamedNodeMap attrs = nl.item(i).getAttributes();
                                                                    Node nrWersji = attrs.getNamedItem("nrWersji");
                                                                    tmp = Double.parseDouble(nrWersji.getNodeValue());
                                                                    if (tmp > wersja) {
                                                                        wersja = tmp;
                                                                        n = nl.item(i);
                                                                    }
                                                                }

                                                                if (n != null) {
                                                                    // Scans that version's pozycjaSlownika children for
                                                                    // the id equal to the previous year, and stops at
                                                                    // the first match.
                                                                    NodeList nl2 = XPathAPI.selectNodeList(n, "pozycjaSlownika");
                                                                    for (int i = 0; i < nl2.getLength(); i++) {
                                                                        Node n2 = nl2.item(i);
                                                                        String idPozycji = PomocnikDOM.dajString(n2.getAttributes(), "id", null);
                                                                        String wartoscWyn = PomocnikDOM.dajString(n2.getAttributes(), "wartosc", null);
                                                                        // Version 7 attachments skip the lookup, which
                                                                        // leaves the stored value unchanged.
                                                                        if (!"7".equals(wersjaZal)) {
                                                                            if (idPozycji != null) {
                                                                                if (idPozycji.equals(rokOkresuSprawozdawczyDoWalidacjiINFDP)) {
                                                                                    if (wartoscWyn != null) {
                                                                                        wynagrodzenieMinDoWalidacjiINFDP = wartoscWyn;
                                                                                    } else {
                                                                                        wynagrodzenieMinDoWalidacjiINFDP = "0,00";
                                                                                    }
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                        
                                                                    }
                                                                    
                                                                }
                                                            } catch (Exception e) {
                                                                // Dictionary failures are only logged and add no
                                                                // validation entry.
                                                                DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas ładowania słownika", 1, e);
                                                            }
                                                        }
                                                    }

                                                    // wymagane defaults to "T", so a control without the
                                                    // attribute is required.
                                                    if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T"))) {
                                                        wal.ustawWymagane("T");
                                                    } else {
                                                        wal.ustawWymagane("N");
                                                    }
                                                    // The control and the raw imported value are stored
                                                    // together. walidujPlikSzablonKontrolekINFDP_INFUP
                                                    // later compares the control's own value with this
                                                    // raw value to detect length or format changes.
                                                    szablonKontrolekINFDP.add(oKontrolka);
                                                    szablonKontrolekINFDP.dodajWartoscWstawiona(xpath, wartosc);
                                                }
                                            }
                                        }
                                    } catch (Exception e1) {
                                        zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
                                    }
                                } else {

                                    // Reuse path: the control is looked up by xpath in the
                                    // template built earlier. An xpath unknown to the template, or
                                    // a control that does not implement both interfaces, is passed
                                    // over.
                                    String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                    oKontrolka = szablonKontrolekINFDP.dajKontrolke(xpath);

                                    if (oKontrolka != null
                                            && oKontrolka instanceof IWalidacja
                                            && oKontrolka instanceof IWartoscPola) {

                                        if (!"".equals(xpath) && xpath != null) {
                                            wal = (IWalidacja) oKontrolka;
                                            war = (IWartoscPola) oKontrolka;

                                            // ustawiamy ewentualne zmiany w definicji kontrolki
                                            if (oKontrolka instanceof IDlugoscPola) {
                                                IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                                int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                                if (dlu != -1) {
                                                    dl.ustawDlugoscPola(dlu);
                                                }
                                                dl = null;
                                            }
                                            // Same value reading and period check as the building
                                            // path, but without the dictionary lookup.
                                            String wartosc = PomocnikDOM.dajWartosc(doc, xpath);
                                            if (wartosc == null) {
                                                zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                            } else {
                                                war.ustawWartosc(wartosc);
                                                war.ustawXPATH(xpath);
                                                if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                                    String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                                    if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                                        zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
                                                    }
                                                }
                                                // The raw value replaces the one stored for the
                                                // previous attachment under the same xpath.
                                                szablonKontrolekINFDP.dodajWartoscWstawiona(xpath, wartosc);
                                                if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T"))) {
                                                    wal.ustawWymagane("T");
                                                } else {
                                                    wal.ustawWymagane("N");
                                                }
                                            }
                                        }
                                    }
                                }

                                war = null;
                                wal = null;
                                nKontrolka = null;
                                atrybuty = null;
                            }
                        }
                        nSekcja = null;
                        nlKontrolkiPanela = null;
                    }
                }
                nPanel = null;
                nlSekcje = null;
            }
            doc = null;
        }
        nlStrony = null;

        return null;
    }

    /**
     * Checks each template control filled for this document. The control's value must equal the
     * stored raw value, otherwise the entry is "Zła długość lub format pola". A required control
     * must not be empty ("brak wartości"), and a non-empty value must pass waliduj. Returns true
     * only when the document has no validation entries at all, including earlier ones.
     */
    private boolean walidujPlikSzablonKontrolekINFDP_INFUP(ZaimportowanyDokument zdok, AbsSzablonKontrolek szablonKontrolek) {
        for (int licznikKontrolek = 0; licznikKontrolek < szablonKontrolek.size(); licznikKontrolek++) {
            Object oKontrolka = szablonKontrolek.get(licznikKontrolek);
            try {
                if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {

                    IWalidacja wal = (IWalidacja) oKontrolka;
                    IWartoscPola war = (IWartoscPola) oKontrolka;

                    String xpath = war.dajXpath();

                    if (!"".equals(xpath) && xpath != null) {
                        // The raw value as read from the file, stored by the fill under this
                        // xpath.
                        String wartoscWstawiona = (String) szablonKontrolek.dajWartoscWstationa(xpath);
                        String wartosc = war.dajWartosc();
                        
                        boolean sprawdzWartoscKontrolki = true;
                        Document doc = zdok.dajDokument();
                        // The header period is parsed once per control. A missing or unparsable
                        // period throws, and each control then adds a "Brak kontrolki" entry.
                        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                        // SimpleDateFormat is lenient by default, so for example "13-2014" parses
                        // as January 2015.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
                        Date okresSpr = dateFormat.parse(okresSprawozdawczy);
                        Date okresGranicznykKwiecien = dateFormat.parse("04-2014");

                        // Controls marked faulty during the fill are skipped. So are
                        // CLWojewodztwo, CLJednostkaAdministracyjna, CLPlec and
                        // CLPoziomWyksztalcenia controls whose raw value is empty.
                        if (!szablonKontrolek.czyKontrolkaWadliwa(xpath)) {

                            if (oKontrolka instanceof CLWojewodztwo || oKontrolka instanceof CLJednostkaAdministracyjna || oKontrolka instanceof CLPlec || oKontrolka instanceof CLPoziomWyksztalcenia) {
                                if ("".equals(wartoscWstawiona)) {
                                    sprawdzWartoscKontrolki = false;
                                }
                            }
                        } else {
                            sprawdzWartoscKontrolki = false;
                        }

                        // For periods after April 2014, a CLKwota at wynMinimalne is not checked.
                        // "05-2014" is after 04-2014 and is skipped, while "04-2014" itself is
                        // checked.
                        if (okresSpr.after(okresGranicznykKwiecien)){
                            if (oKontrolka instanceof CLKwota) {
                                if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne")) {
                                    wartoscWstawiona = "";
                                    sprawdzWartoscKontrolki = false;
                                }
                            }
                        }

                        // The checks run in this order: mismatch, then empty-but-required, then
                        // the control's own rule. A control gets at most one entry.
                        if (sprawdzWartoscKontrolki) {
                            if (!wartosc.equals(wartoscWstawiona)) {
                                zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, "Zła długość lub format pola");
                            } else {
                                if ("".equals(war.dajWartosc()) && "T".equals(wal.dajWymagane())) {
                                    zdok.dajBledyWalidacji().dodajWpis("", xpath, "brak wartości");
                                } else if (!"".equals(war.dajWartosc()) && !wal.waliduj()) {
                                    zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, wal.ustawBlad());
                                }
                            }
                        }
                        wartosc = null;
                        xpath = null;
                        wal = null;
                        war = null;
                    }
                }
                oKontrolka = null;
            } catch (Exception e1) {
                zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
            }
        }
        // Counts every validation entry of the document, so errors added by the fill also make
        // this false.
        return (zdok.dajBledyWalidacji().ileWpisow() == 0);

    }

    /**
     * Same three checks as the INF-D-P and INF-U-P version, without the period parsing and the
     * wynMinimalne exception.
     */
    private boolean walidujPlikSzablonKontrolekINFOPP(ZaimportowanyDokument zdok, AbsSzablonKontrolek szablonKontrolek) {
        for (int licznikKontrolek = 0; licznikKontrolek < szablonKontrolek.size(); licznikKontrolek++) {
            Object oKontrolka = szablonKontrolek.get(licznikKontrolek);
            try {
                if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {

                    IWalidacja wal = (IWalidacja) oKontrolka;
                    IWartoscPola war = (IWartoscPola) oKontrolka;

                    String xpath = war.dajXpath();

                    if (!"".equals(xpath) && xpath != null) {
                        String wartoscWstawiona = (String) szablonKontrolek.dajWartoscWstationa(xpath);
                        String wartosc = war.dajWartosc();

                        boolean sprawdzWartoscKontrolki = true;

                        if (!szablonKontrolek.czyKontrolkaWadliwa(xpath)) {

                            if (oKontrolka instanceof CLWojewodztwo || oKontrolka instanceof CLJednostkaAdministracyjna || oKontrolka instanceof CLPlec || oKontrolka instanceof CLPoziomWyksztalcenia) {
                                if ("".equals(wartoscWstawiona)) {
                                    sprawdzWartoscKontrolki = false;
                                }
                            }
                        } else {
                            sprawdzWartoscKontrolki = false;
                        }

                        if (sprawdzWartoscKontrolki) {
                            if (!wartosc.equals(wartoscWstawiona)) {
                                zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, "Zła długość lub format pola");
                            } else {
                                if ("".equals(war.dajWartosc()) && "T".equals(wal.dajWymagane())) {
                                    zdok.dajBledyWalidacji().dodajWpis("", xpath, "brak wartości");
                                } else if (!"".equals(war.dajWartosc()) && !wal.waliduj()) {
                                    zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, wal.ustawBlad());
                                }
                            }
                        }
                        wartosc = null;
                        xpath = null;
                        wal = null;
                        war = null;
                    }
                }
                oKontrolka = null;
            } catch (Exception e1) {
                zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
            }
        }
        return (zdok.dajBledyWalidacji().ileWpisow() == 0);

    }


    



    /**
     * Fills the INF-U-P template like the INF-D-P fill, but with version 1 as the only layout and
     * no dictionary lookup. Controls whose normalised value differs from the raw value are marked
     * faulty, so the later check skips them.
     */
    private String wypelnijSzablonKontrolekINFUP(ZaimportowanyDokument zdok, String wniosek, boolean tworz) {
        szablonKontrolekINFUP.resetujWartosciSzablonu();
        Document doc = zdok.dajDokument();

        String wersjaZal = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

        String idTypu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
        // A missing or non-numeric idTypu throws NumberFormatException instead of returning a
        // message.
        int wersjaWniosku = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSprawozdawczy);

        // A version that does not match the one derived from type, kind and period stops the fill
        // with a message.
        if (!wersjaZal.equals(String.valueOf(wersjaWniosku))) {
            return "Błędna wersja wniosku INF-U-P\n";
        }



        // The layout is loaded only when building, and only for version 1.
        if (tworz && "1".equals(wersjaZal)) {
            szablonDOMwINFUP = PomocnikZasobow.dajUkladWniosku(wniosek, 0);
        }

        NodeList nlStrony = szablonDOMwINFUP;
        if (nlStrony == null)
            return "Błąd podczas wczytywaniu wniosku INF-U-P, proszę sprawdzić czy wersja importowanych załączników INF-U-P jest poprawna\n";


        int ileStron = nlStrony.getLength();
        for (int nrPanela = 0; nrPanela < ileStron; nrPanela++) {
            Node nPanel = nlStrony.item(nrPanela);
            NodeList nlSekcje = nPanel.getChildNodes();
            for (int nrSekcji = 0; nrSekcji < nlSekcje.getLength(); nrSekcji++) {
                Node nSekcja = nlSekcje.item(nrSekcji);
                if (nSekcja.getNodeType() != Node.TEXT_NODE) {
                    NodeList nlKontrolkiPanela = nSekcja.getChildNodes();
                    for (int nrKontrolki = 0; nrKontrolki < nlKontrolkiPanela.getLength(); nrKontrolki++) {
                        Node nKontrolka = nlKontrolkiPanela.item(nrKontrolki);
                        NamedNodeMap atrybuty = nKontrolka.getAttributes();
                        if (atrybuty != null) {
                            IWalidacja wal = null;
                            IWartoscPola war = null;
                            Object oKontrolka = null;

                            if (tworz) {
                                try {
                                    oKontrolka = Class.forName("pl.eldalio.sod.prezentacja.klient.gruby.kontrolki." + nKontrolka.getNodeName()).newInstance();
                                    if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {
                                        String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                        // continue moves on to the next control node, skipping
                                        // controls without an xpath.
                                        if ("".equals(xpath) || xpath == null) continue;
                                        wal = (IWalidacja) oKontrolka;
                                        war = (IWartoscPola) oKontrolka;

                                        if (oKontrolka instanceof IDlugoscPola) {
                                            IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                            int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                            if (dlu != -1) dl.ustawDlugoscPola(dlu);
                                            dl = null;
                                        }


                                        String wartosc = PomocnikDOM.dajWartosc(doc, xpath);
                                        if (wartosc == null) {
                                            zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                            continue;
                                        }
                                        war.ustawWartosc(wartosc);
                                        war.ustawXPATH(xpath);
                                        // If setting the value changed it, for example by
                                        // reformatting, the control is marked faulty and the later
                                        // check passes over it.
                                        if (!wartosc.equals(war.dajWartosc())) {
                                            szablonKontrolekINFUP.ustawKontrolkeWadliwa(xpath);
                                        }
                                        if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                            String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                            if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                                zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
                                            }
                                        }

                                        if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T")))
                                            wal.ustawWymagane("T");
                                        else
                                            wal.ustawWymagane("N");

                                        szablonKontrolekINFUP.add(oKontrolka);
                                        szablonKontrolekINFUP.dodajWartoscWstawiona(xpath, wartosc); //xpath,wartosc
                                    }
                                } catch (Exception e1) {
                                    zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
                                }
                            } else {
                                String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                // Reuse path: the control built for the first INF-U-P of the set
                                // is looked up by xpath and refilled.
                                oKontrolka = szablonKontrolekINFUP.dajKontrolke(xpath);
                                if (oKontrolka != null) if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {
                                    if ("".equals(xpath) || xpath == null) continue;
                                    wal = (IWalidacja) oKontrolka;
                                    war = (IWartoscPola) oKontrolka;

                                    if (oKontrolka instanceof IDlugoscPola) {
                                        IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                        int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                        if (dlu != -1) dl.ustawDlugoscPola(dlu);
                                        dl = null;
                                    }
                                    String wartosc = PomocnikDOM.dajWartosc(doc, xpath);
                                    if (wartosc == null) {
                                        zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                        continue;
                                    }

                                    war.ustawWartosc(wartosc);
                                    war.ustawXPATH(xpath);
                                    if (!wartosc.equals(war.dajWartosc())) {
                                        szablonKontrolekINFUP.ustawKontrolkeWadliwa(xpath);
                                    }
                                    if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                        String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                        if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                            zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
                                        }
                                    }

                                    szablonKontrolekINFUP.dodajWartoscWstawiona(xpath, wartosc); //xpath,wartosc
                                    if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T")))
                                        wal.ustawWymagane("T");
                                    else
                                        wal.ustawWymagane("N");
                                }

                            }
                            war = null;
                            wal = null;
                            nKontrolka = null;
                            atrybuty = null;
                        }
                    }
                    nSekcja = null;
                    nlKontrolkiPanela = null;
                }
            }
            nPanel = null;
            nlSekcje = null;
        }
        doc = null;
        nlStrony = null;
        return null;
    }

    /**
     * INF-OPP fill. It works like the INF-U-P fill, but leaves out four signer fields and applies
     * decimal digit limits to CLLiczba controls.
     */
    private String wypelnijSzablonKontrolekINFOPP(ZaimportowanyDokument zdok, String wniosek, boolean tworz) {
        szablonKontrolekINFOPP.resetujWartosciSzablonu();
        Document doc = zdok.dajDokument();

        String wersjaZal = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

        String idTypu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
        int wersjaWniosku = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSprawozdawczy);

        if (!wersjaZal.equals(String.valueOf(wersjaWniosku))) {
            return "Błędna wersja wniosku INF-OPP\n";
        }


        if (tworz && "1".equals(wersjaZal)) {
            szablonDOMwINFOPP = PomocnikZasobow.dajUkladWniosku(wniosek, 0);
        }

        NodeList nlStrony = szablonDOMwINFOPP;
        if (nlStrony == null)
            return "Błąd podczas wczytywaniu wniosku INF-OPP, proszę sprawdzić czy wersja importowanych załączników INF-OPP jest poprawna\n";



        int ileStron = nlStrony.getLength();
        for (int nrPanela = 0; nrPanela < ileStron; nrPanela++) {
            Node nPanel = nlStrony.item(nrPanela);
            NodeList nlSekcje = nPanel.getChildNodes();
            for (int nrSekcji = 0; nrSekcji < nlSekcje.getLength(); nrSekcji++) {
                Node nSekcja = nlSekcje.item(nrSekcji);
                if (nSekcja.getNodeType() != Node.TEXT_NODE) {
                    NodeList nlKontrolkiPanela = nSekcja.getChildNodes();
                    for (int nrKontrolki = 0; nrKontrolki < nlKontrolkiPanela.getLength(); nrKontrolki++) {
                        Node nKontrolka = nlKontrolkiPanela.item(nrKontrolki);
                        NamedNodeMap atrybuty = nKontrolka.getAttributes();
                        if (atrybuty != null) {
                            IWalidacja wal = null;
                            IWartoscPola war = null;
                            Object oKontrolka = null;

                            if (tworz) {
                                try {
                                    oKontrolka = Class.forName("pl.eldalio.sod.prezentacja.klient.gruby.kontrolki." + nKontrolka.getNodeName()).newInstance();
                                    if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {
                                        String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                        if ("".equals(xpath) || xpath == null) {
                                            continue;
                                        }
                                        // The telephone and position fields of signers B and C
                                        // never enter the template and are therefore not checked.
                                        if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejB") ||
                                                xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejC") ||
                                                xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejB") ||
                                                xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC")
                                                ) {
                                            continue;
                                        }
                                        wal = (IWalidacja) oKontrolka;
                                        war = (IWartoscPola) oKontrolka;

                                        if (oKontrolka instanceof IDlugoscPola) {
                                            IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                            int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                            if (dlu != -1) dl.ustawDlugoscPola(dlu);
                                            dl = null;
                                        }


                                        String wartosc = PomocnikDOM.dajWartosc(doc, xpath);
                                        if (wartosc == null) {
                                            zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                            continue;
                                        }
                                        // The digit limits come from liczbaMiejscPoPrzecinku and
                                        // liczbaMiejscPrzedPrzecinkiem, empty when absent, and are
                                        // set before the value is written.
                                        if (oKontrolka instanceof CLLiczba) {
                                            ((CLLiczba) oKontrolka).ustawLiczbeMiejscPoPrzecinku(PomocnikDOM.dajString(atrybuty, "liczbaMiejscPoPrzecinku", ""));
                                            ((CLLiczba) oKontrolka).ustawLiczbeMiejscPrzedPrzecinkiem(PomocnikDOM.dajString(atrybuty, "liczbaMiejscPrzedPrzecinkiem", ""));
                                        }
                                        war.ustawWartosc(wartosc);
                                        war.ustawXPATH(xpath);
                                        if (!wartosc.equals(war.dajWartosc())) {
                                            szablonKontrolekINFOPP.ustawKontrolkeWadliwa(xpath);
                                        }
                                        if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                            String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                            if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                                zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
                                            }
                                        }

                                        if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T")))
                                            wal.ustawWymagane("T");
                                        else
                                            wal.ustawWymagane("N");

                                        szablonKontrolekINFOPP.add(oKontrolka);
                                        szablonKontrolekINFOPP.dodajWartoscWstawiona(xpath, wartosc); //xpath,wartosc
                                    }
                                } catch (Exception e1) {
                                    // Besides the "Brak kontrolki" entry, the stack trace is
                                    // printed to standard error.
                                    e1.printStackTrace();
                                    zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
                                }
                            } else {
                                String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                oKontrolka = szablonKontrolekINFOPP.dajKontrolke(xpath);
                                if (oKontrolka != null) if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {
                                    if ("".equals(xpath) || xpath == null) {
                                        continue;
                                    }
                                    wal = (IWalidacja) oKontrolka;
                                    war = (IWartoscPola) oKontrolka;

                                    if (oKontrolka instanceof IDlugoscPola) {
                                        IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                        int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                        if (dlu != -1) dl.ustawDlugoscPola(dlu);
                                        dl = null;
                                    }
                                    String wartosc = PomocnikDOM.dajWartosc(doc, xpath);
                                    if (wartosc == null) {
                                        zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                        continue;
                                    }

                                    war.ustawWartosc(wartosc);
                                    war.ustawXPATH(xpath);
                                    if (!wartosc.equals(war.dajWartosc())) {
                                        szablonKontrolekINFOPP.ustawKontrolkeWadliwa(xpath);
                                    }
                                    if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                        String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                        if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                            zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
                                        }
                                    }

                                    szablonKontrolekINFOPP.dodajWartoscWstawiona(xpath, wartosc); //xpath,wartosc
                                    if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T")))
                                        wal.ustawWymagane("T");
                                    else
                                        wal.ustawWymagane("N");
                                }

                            }
                            war = null;
                            wal = null;
                            nKontrolka = null;
                            atrybuty = null;
                        }
                    }
                    nSekcja = null;
                    nlKontrolkiPanela = null;
                }
            }
            nPanel = null;
            nlSekcje = null;
        }
        doc = null;
        nlStrony = null;
        return null;
    }





	/**
	 * Zwraca false, jeżeli znaleziono przynajmniej jeden błąd.
	 */
	private boolean walidujPlik(ZaimportowanyDokument zdok, String wniosek) {
		// The layout is loaded again for every document by its prefix. Without a layout the method
		// returns false but adds no entry.
		Document			doc						= zdok.dajDokument();
		NodeList			nlStrony				= PomocnikZasobow.dajUkladWniosku(wniosek, 0);
		if (nlStrony == null) {
			return false;
		}
		int					ileStron				= nlStrony.getLength();
		for (int nrPanela = 0 ; nrPanela < ileStron ; nrPanela++) {
			Node			nPanel					= nlStrony.item(nrPanela);
			NodeList		nlSekcje				= nPanel.getChildNodes();
			for (int nrSekcji = 0 ; nrSekcji < nlSekcje.getLength() ; nrSekcji++) {
				Node		nSekcja					= nlSekcje.item(nrSekcji);
				if (nSekcja.getNodeType() != Node.TEXT_NODE) {
					NodeList	nlKontrolkiPanela	= nSekcja.getChildNodes();
					for (int nrKontrolki = 0 ; nrKontrolki < nlKontrolkiPanela.getLength() ; nrKontrolki++) {
						Node				nKontrolka	= nlKontrolkiPanela.item(nrKontrolki);
						NamedNodeMap		atrybuty	= nKontrolka.getAttributes();
						if (atrybuty != null) {
							Object oKontrolka = null;
							try {
								// Controls are created per document by reflection from the element
								// name, as in the template fills.
								oKontrolka = Class.forName("pl.eldalio.sod.prezentacja.klient.gruby.kontrolki." + nKontrolka.getNodeName()).newInstance();
								if ((oKontrolka instanceof IWalidacja) && (oKontrolka instanceof IWartoscPola)) {
									String	xpath	= PomocnikDOM.dajString	(atrybuty, "xpath",  "");
									if ("".equals(xpath)) {
										// nie walidujemy kontrolek z pustym xpath
										continue;
									}
									if (xpath.endsWith("TODO")) {
										// nie walidujemy kontrolek z xpath TODO
										continue;
									}
									IWalidacja	wal		= ((IWalidacja)  oKontrolka);
									IWartoscPola war	= ((IWartoscPola)oKontrolka);
									if (oKontrolka instanceof IDlugoscPola) {
										IDlugoscPola	dl			= ((IDlugoscPola)oKontrolka);
										int				dlu			= PomocnikDOM.dajInt(atrybuty, "dlugosc",  -1);
										if (dlu != -1) {
											dl.ustawDlugoscPola(dlu);
										}
										dl	= null;
									}
									String		wartosc	= PomocnikDOM.dajWartosc(doc, xpath);
									if (wartosc == null) {
										// Missing attributes: entries under
										// informacjeUA/informacjaUA[ are skipped, a missing
										// wnOPrzedluzenie is treated as "N", and anything else
										// adds "Brak wartości atrybutu" and skips the control.
										if (xpath.startsWith("/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[")) {
											// Ignorujemy informację UA
											continue;
										}
										if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@wnOPrzedluzenie")) {
											wartosc	= "N";
										} else {
											zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
											continue;
										}
									}
									
									// wpisz odczytaną wartość do kontrolki
									war.ustawWartosc(wartosc);
									
									boolean		czyOkresSprawozdawczyWND	= false;	
									boolean		czyDoWyplatyInfUG 			= false;
									
									// For INF-U-G, the doWyplaty field is exempt from the
									// value-changed check below.
									if (wniosek.equals(WniosekINFUG.prefix)) {
										if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/infoOKwotach/@doWyplaty")) {
											czyDoWyplatyInfUG = true;
										}
									}
									// For wnd, the period field passes the value-changed check
									// when the control keeps the first two characters of the raw
									// value; raw "12-2010" with control value "12" sets the flag.
									// A raw value shorter than two characters throws and ends in
									// "Brak kontrolki". The second period field must equal the
									// header period.
									if (wniosek.equals("wnd")) {
										if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
											if (wartosc.substring(0, 2).equals(war.dajWartosc())) {
												czyOkresSprawozdawczyWND	= true;	
											}
										} else {
											if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2")) {
												// sprawdzamy, czy okres w nagłówku dokumentu zgadza się z okresem
												// na drugim polu okresu
												if (! PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy").equals(PomocnikDOM.dajWartosc(doc, xpath))) {
													zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
												}
											}
										}
										// wnd type against kind: idTypu "9" requires
										// rodzajInformacji K and "8" requires Z. Other values are
										// not checked.
										if (xpath.equals("/wniosek/pytanie/parametry/dokument/@idTypu")) {
											if ("9".equals(wartosc)) {
												// typ korekty
												if (! "K".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
													zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
												}
											} else {
												if ("8".equals(wartosc)) {
													// typ wniosku
													if (! "Z"/*wniosek*/.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
														zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
													}
												}
											}
										}
									} else {
										// For all other prefixes, the control's period value is
										// compared with the header period.
										if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
											if (! war.dajWartosc().equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
												zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
											}
										}
									}
									
									// infd: idTypu "7" requires K and "3" requires Z.
									if (wniosek.equals("infd") && (xpath.equals("/wniosek/pytanie/parametry/dokument/@idTypu"))) {
										if ("7".equals(wartosc)) {
											// korekta INFD
											if (! "K".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
												zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
											}
										} else {
											if ("3".equals(wartosc)) {
												// informacja 
												if (! "Z"/*wniosek*/.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
													zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
												}
											}
										}
									}
									
									// INF-D-R: idTypu "18" requires K and "6" requires Z.
									if (wniosek.equals(WniosekINFDR.prefix) && (xpath.equals("/wniosek/pytanie/parametry/dokument/@idTypu"))) {
										if ("18".equals(wartosc)) {
											// korekta INFDR
											if (! "K".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
												zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
											}
										} else {
											if ("6".equals(wartosc)) {
												// informacja 
												if (! "Z"/*wniosek*/.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
													zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
												}
											}
										}
									}
									
									// wnu: the correction type requires K and the request type
									// requires Z, both taken from WniosekWNU.
									if (wniosek.equals("wnu")) {
										if ((xpath.equals("/wniosek/pytanie/parametry/dokument/@idTypu"))) {
											if (Integer.toString(WniosekWNU.dajTypKorekty()).equals(wartosc)) {
												// korekta WNU
												if (! "K".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
															zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
												}
											} else {
												if (Integer.toString(WniosekWNU.dajTypWniosku()).equals(wartosc)) {
													// wniosek WNU 
													if (! "Z"/*wniosek*/.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
														zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
													}
												}
											}
										}
									}
									
									// CLKwotaINFDR and CLKwotaINFDR11 controls skip all three
									// checks, including the required check.
									if ((war instanceof CLKwotaINFDR) || (war instanceof CLKwotaINFDR11)) {
										// Kontrolka kwotowa - nie walidujemy pola kwotowego
									} else {
										// A value changed by the control counts as a length or
										// format error unless one of the two exemptions applies.
										// For the INF-D-R period, the message adds the expected
										// format.
										if (! wartosc.equals(war.dajWartosc())
											&& !czyOkresSprawozdawczyWND && !czyDoWyplatyInfUG) {
											// błąd długości lub formatu
											String	text	= "Zła długość lub format pola";
											if (wniosek.equals(WniosekINFDR.prefix) && xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
												text	+= " ( prawidłowy format: '12-rok' )"; 
											}
											zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, text);
										} else if ("".equals(war.dajWartosc()) && "T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T"))) {
											// brak wartości
											zdok.dajBledyWalidacji().dodajWpis("", xpath, "brak wartości");
										} else {
											// błąd wartości albo wszystko OK 
											if (!"".equals(war.dajWartosc()) && (! wal.waliduj())) {
												// błąd walidacji
												zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, wal.ustawBlad());
											}
										}
									}
									wal		= null;
									war		= null;
									wartosc	= null;
									xpath	= null;
								}
								oKontrolka	= null;
							} catch (Exception e) {
								zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
							}
							nKontrolka	= null;
							atrybuty	= null;
						}
					}
					nSekcja				= null;
					nlKontrolkiPanela	= null;
				}
			}
			nPanel				= null;
			nlSekcje			= null;
		}
		doc			= null;
		nlStrony	= null;
		// True only when the document has no validation entries, counting those added before this
		// call.
		return zdok.dajBledyWalidacji().ileWpisow() == 0 ;
	}
	
	/**
	 * @return null, jeśli coś pójdzie dramatycznie nie tak,
	 * 		   zdok - zawierający informację o dokumencie w pozytywnym wypadku lub listę błędów
	 */
	private ZaimportowanyDokument wczytajPlik(String plik, String xsdPlik) {
		// Sizes the symbol table that the grammar preparser and the parser configuration share.
		final int	BIG_PRIME							= 2039;
		// Property under which the preparsed schema pool is shared with the parser.
		final String GRAMMAR_POOL 						= "http://apache.org/xml/properties/internal/grammar-pool";
		final String NAMESPACES_FEATURE_ID	  			= "http://xml.org/sax/features/namespaces";
		final String VALIDATION_FEATURE_ID 	  			= "http://xml.org/sax/features/validation";
		final String SCHEMA_VALIDATION_FEATURE_ID 		= "http://apache.org/xml/features/validation/schema";
		final String SCHEMA_FULL_CHECKING_FEATURE_ID   	= "http://apache.org/xml/features/validation/schema-full-checking";
		// The result object is created up front so the error handler can append to it while
		// parsing.
		final ZaimportowanyDokument	wynik				= new ZaimportowanyDokument();
		
		wynik.ustawPlik(plik);
		
		try {
			// A missing file makes the FileInputStream constructor throw, so the method logs it
			// and returns null.
			FileInputStream		fis	= new FileInputStream(plik);  
			// The schema is loaded from the classpath root, and a missing resource gives a null
			// stream.
			InputStream			xis = DaneGlobalne.formularzGlowny.getClass().getResourceAsStream("/" + xsdPlik);
			if (fis == null) {
				return null;
			}
			
			// The schema source carries no public, system or base id, only the stream.
			XMLInputSource		xsdInput			= new XMLInputSource(null, null, null, xis, null);
			SymbolTable			sym					= new SymbolTable(BIG_PRIME);
			XMLGrammarPreparser	preparser			= new XMLGrammarPreparser(sym);
			XMLGrammarPoolImpl	grammarPool			= new XMLGrammarPoolImpl();
			// Registers W3C XML Schema preparsing with the default loader, and attaches the pool
			// that will hold the grammar.
			preparser			.registerPreparser	(XMLConstants.W3C_XML_SCHEMA_NS_URI, null);
			preparser			.setProperty		(GRAMMAR_POOL, grammarPool);
			preparser			.setFeature			(NAMESPACES_FEATURE_ID, true);
			preparser			.setFeature			(VALIDATION_FEATURE_ID, true);
			preparser			.setFeature			(SCHEMA_VALIDATION_FEATURE_ID, true);
			// Full schema checking is off for both the preparser and the parser.
			preparser			.setFeature			(SCHEMA_FULL_CHECKING_FEATURE_ID, false);
			// preparse the grammar
			preparser			.preparseGrammar	(XMLConstants.W3C_XML_SCHEMA_NS_URI, xsdInput);
			// The parser configuration shares the symbol table and the pool, so documents are
			// validated against the preparsed schema.
			XMLParserConfiguration parserConfiguration = new IntegratedParserConfiguration(sym, grammarPool);
			parserConfiguration	.setFeature			(NAMESPACES_FEATURE_ID, true);
			parserConfiguration	.setFeature			(VALIDATION_FEATURE_ID, true);
			parserConfiguration	.setFeature			(SCHEMA_VALIDATION_FEATURE_ID, true);
			parserConfiguration	.setFeature			(SCHEMA_FULL_CHECKING_FEATURE_ID, false);
			// importowany plik nie może odczytywać zewnętrznych encji
			parserConfiguration	.setFeature			("http://xml.org/sax/features/external-general-entities", false);
			parserConfiguration	.setFeature			("http://xml.org/sax/features/external-parameter-entities", false);

			DOMParser 			domParser 			= new DOMParser(parserConfiguration);
			// The handler never throws, so recoverable errors and warnings are collected and
			// parsing continues. Each entry records the column, line and message.
			domParser.setErrorHandler(new ErrorHandler() {
				public void error(SAXParseException exception) throws SAXException {
					wynik.
					dajBledyXSD().
					dajBledy().
					dodajWpis(exception.getColumnNumber(), exception.getLineNumber(), exception.getMessage());
				}

				public void fatalError(SAXParseException exception) throws SAXException {
					wynik.
					dajBledyXSD().
					dajBledyFatalne().
					dodajWpis(exception.getColumnNumber(), exception.getLineNumber(), exception.getMessage());
				}

				public void warning(SAXParseException exception) throws SAXException {
					wynik.
					dajBledyXSD().
					dajOstrzezenia().
					dodajWpis(exception.getColumnNumber(), exception.getLineNumber(), exception.getMessage());
				}
				
			});
			try {
				// On success the DOM is normalised, PomocnikWniosku.removeWhiteSpaces is applied,
				// the document is stored, and the signer name is filled in.
				domParser.parse(new InputSource(fis));
				Document	doc	= null;
				doc 		= domParser.getDocument(); 
				doc			.normalizeDocument();
				PomocnikWniosku.removeWhiteSpaces(doc.getChildNodes());
				wynik.ustawDokument(doc);
				// ustawienie imienia i nazwiska osoby podpisującej
				PomocnikDOM.ustawWartosc(wynik.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));
			} catch (SAXParseException e) {
				// A parse exception is logged and becomes a fatal entry "Zły format pliku" with
				// its position. The result is still returned, without a document.
				DaneGlobalne.dajLogBld().dodajBlad("Bląd podczas importu: " + plik, 1, e, true);
			    wynik.
			    dajBledyXSD().
			    dajBledyFatalne().
			    dodajWpis(	e.getColumnNumber(), 
			    			e.getLineNumber(),
			    			"Zły format pliku " + plik);
			} catch (Exception e) {
				// Any other failure gives the same entry at position 0, 0.
				DaneGlobalne.dajLogBld().dodajBlad("Bląd podczas importu: " + plik, 1, e, true);
			    wynik.
			    dajBledyXSD().
			    dajBledyFatalne().
			    dodajWpis(	0, 0, "Zły format pliku " + plik);
			}
			fis.close();
			return wynik;
		} catch (Exception e) {
			// Failures before parsing, such as a missing file or a failure while preparing the
			// schema, are logged and turn into a null result.
			DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik()", 1, e);
		}
		return null;
	}
	
	
	/**
	 * Refreshes the file list and then, if any document failed, shows a report of the first 20
	 * failed documents with a count of the rest. For example, 23 failures list 20 and append "+ 3
	 * błędów...". Returns false when a report was shown.
	 */
	private boolean pokazRaport(JDialog owner, Vector listaBledow) {
		listaPlikow.znajdzPliki();
		if (listaBledow.size() > 0) {
			// tworzenie raportu błędów dla wszystkich plików
			IRaportOperacji	ri		= DaneGlobalne.dajRaportOperacji(owner, "Raport z importu");
			StringBuffer	sbRaport	= new StringBuffer();
			int ileBledow = listaBledow.size();
			if (ileBledow > 20) {
				ileBledow = 20;
			}
			for (int i = 0 ; i < ileBledow ; i++) {
				sbRaport.append(dodajBledy((ZaimportowanyDokument)listaBledow.get(i), ""));
			}
			int ileZostalo = listaBledow.size() - ileBledow;
			if (ileZostalo > 0) {
				sbRaport.append("\n+ " + ileZostalo + " błędów...");
			}
			ri.ustawTekst(sbRaport.toString());
			ri.pokaz();
			return false;
		}
		return true;
	}
	

    
    // ilosc plikow

    // buduje raport bledow dokumentu i jego zalacznikow (najwyzej 20 zalacznikow)
    private String dodajBledy(ZaimportowanyDokument zdok, String prefix)
    {
        // Starts with the file name under the current indent. Nested calls add two spaces per
        // level.
        String raport = prefix + zdok.dajPlik() + "\n";
        // Schema entries take precedence: when any schema error, fatal error or warning exists,
        // only those are listed; otherwise the validation entries are listed with their xpath.
        if ((zdok.dajBledyXSD().dajBledy().ileWpisow() + zdok.dajBledyXSD().dajBledyFatalne().ileWpisow() + zdok.dajBledyXSD().dajOstrzezenia().ileWpisow()) > 0) {
            ZaimportowanyDokument.BledyXSD.ListaNiezgodnosci ln = null;
            ln = zdok.dajBledyXSD().dajBledy();
            for (int j = 0; j < ln.ileWpisow(); j++) {
                raport += prefix + "  " + ln.dajWpis(j).dajKomunikat() + "\n";
            }
            ln = zdok.dajBledyXSD().dajBledyFatalne();
            for (int j = 0; j < ln.ileWpisow(); j++) {
                raport += prefix + "  " + ln.dajWpis(j).dajKomunikat() + "\n";
            }
            ln = zdok.dajBledyXSD().dajOstrzezenia();
            for (int j = 0; j < ln.ileWpisow(); j++) {
                raport += prefix + "  " + ln.dajWpis(j).dajKomunikat() + "\n";
            }
        } else {
            ZaimportowanyDokument.BledyWalidacji bw = null;
            bw = zdok.dajBledyWalidacji();
            for (int j = 0; j < bw.ileWpisow(); j++) {
                raport += prefix + "  " + bw.dajWpis(j).dajKomunikat();
                // The xpath suffix is added only when the entry's xpath is not null.
                if (bw.dajWpis(j).dajXPath() != null)
                    raport += ", xpath=" + bw.dajWpis(j).dajXPath();
                raport += "\n";
            }
        }
        // Attachments stored on the document are reported recursively, at most 20 of them, with
        // the rest counted.
        if (zdok.dajZalaczniki() != null) {
            int ileZal = zdok.dajZalaczniki().size();
            if (ileZal > 20) ileZal = 20;
            for (int i = 0; i < ileZal; i++) {
                raport += dodajBledy((ZaimportowanyDokument)zdok.dajZalaczniki().get(i), prefix + "  ");
            }
            int ileZostalo = zdok.dajZalaczniki().size() - ileZal;
            if(ileZostalo > 0)
                raport += "\n+ " + ileZostalo + " b\u0142ed\u00f3w...\n";
        }
        // A blank line separates the documents.
        return raport + "\n";
    }

    // zwraca wynik operacji
    public boolean jestOK() { return ok; }

    // zwraca ilosc plikow
    public int dajIloscPlikow() { return ilePlikow; }
    
    // rekurencyjnie przechodzi po drzewie wezlow, czysci wezly tekstowe z samych bialych znakow i loguje wezly
    void doSomethingWithAll(NodeList nodeList) {
        // Depth-first walk over every node of the list.
        for (int i=0; i<nodeList.getLength(); i++) {
            Node childNode = nodeList.item(i);
            // wezel tekstowy zawierajacy same biale znaki jest czyszczony
            if("#text".equals(childNode.getNodeName())) {
                String content = childNode.getTextContent();
                // The regular expression \s removes every whitespace character, so text made only
                // of spaces, tabs and line breaks becomes empty and the node is cleared, while " a
                // " is left untouched.
                content = content.replaceAll("\\s", "");
                if (content.length() == 0) {
                    childNode.setTextContent("");
                }
            }
            // Three log lines per node: two marker lines around the node's name and value.
            DaneGlobalne.dajLogBld().loguj("xxxxx");
            DaneGlobalne.dajLogBld().loguj("child: nazwa:value " + childNode.getNodeName() + ":" + childNode.getNodeValue());
            DaneGlobalne.dajLogBld().loguj("yyyyyy");
            NodeList children = childNode.getChildNodes();
            // Recurses into each node's children. Text nodes have no children, which ends the
            // descent.
            if (children != null) {
                doSomethingWithAll(children);
            }
        }
    }

}
