/*
 * Runs a modal progress dialog that sends a main document and its unsent attachments, either as
 * one web-service call per document (mode 'W') or as a single Base64-encoded ZIP package (mode
 * 'Z'). The constructor builds the dialog, starts a worker thread, and then blocks in setVisible
 * until the worker calls dispose. The worker's run method sizes the progress bar, opens an
 * in-memory ZIP and calls WyslijWniosek. WyslijWniosek prepares and signs the DOM, validates it
 * against an XSD, sends or zips it, recurses into attachments found through the index, and finally
 * sends a closing request. In mode 'Z', run then ships the ZIP and saves the documents queued in
 * doZapisania, while the Przerwij button only sets a flag that WyslijWniosek checks before each
 * document.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JProgressBar;

import org.apache.commons.codec.binary.Base64;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.parsers.IntegratedParserConfiguration;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParserConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP7;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP8;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWniosek;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenedzerWersji;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.WersjaDokumentu;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.ObslugaPodpisuKwalifikowanego;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikZIP;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Wysyła wniosek lub tworzy paczkę danych z wnioskiem oraz powiązanymi
 * załącznikami w zależności od ustawienia parametru 'sposobTransmisji'
 */
public class WysylanieWniosku extends JDialog {

	/**
	 * Szerokość formularza
	 */
	public static final int SZEROKOSC = 400;
	
	/**
	 * Wysokość formularza
	 */
	public static final int WYSOKOSC = 300;
	
	/**
	 * Referencja do samego siebie
	 */	
	private JDialog ja = null;
	
	/**
	 * Pasek postępu operacji
	 */	
	private JProgressBar progress= new JProgressBar();	
	
	/**
	 * Guzik przerwij
	 */	
	private PdButton btPrzerwij = new PdButton("Przerwij");	
	
	/**
	 * Etykieta z opisem bieżącej operacji
	 */	
	private final JLabel jlOpis= new JLabel(); 	
	
	/**
	 * Flaga przerwania operacji
	 */	
	private boolean przerwij = false;
	    
	/**
	 * Glowny konstruktor
	 * 
	 * @param owner formularz główny
	 * @param wniosek obiekt wniosku
	 * @param strony kontenery wniosku 
	 * @param glowny czy wysłać również załączniki wniosku
	 * @param zmienStan czy zmienić stan
	 * @param sposobTransmisji czy bezpośrednia wysyłka ('W') czy powstanie paczki
	 * @param typPodpisu typ podpisu wniosku na wysyłanie
	 */		
	public WysylanieWniosku(Frame owner, final CLWniosekAbstrakcyjny wniosek, final CLObszarPrzewijalny[] strony,
		final boolean glowny, final boolean zmienStan, final String sposobTransmisji, final String typPodpisu) {
		
		super(owner);
		
		// ja keeps the dialog reachable as the parent window for message boxes raised inside the
		// anonymous worker thread, where this would refer to the thread object instead.
		ja = this;

		this.setBackground(DaneGlobalne.kolorKlienta);
		
		// Only the exact code 'W' gives the sending title; any other value, including null, is
		// treated as building a package.
		if ("W".equals(sposobTransmisji))
			setTitle("Wysy\u0142anie wniosku");
		else
			setTitle("Tworzenie paczki danych");
			
		// With a null layout, every component is placed only by the setBounds calls below, so
		// moving or resizing a control means changing its pixel rectangle.
		getContentPane().setLayout(null);
		
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension ekran = t.getScreenSize();

		this.setSize(SZEROKOSC,WYSOKOSC);
		// Centres the fixed 400x300 window on the screen; on a 1920x1080 screen the top-left
		// corner lands at (760, 390).
		this.setLocation((ekran.width - SZEROKOSC) /2,  (ekran.height - WYSOKOSC) / 2);
		
		this.setResizable(false);
		// Closing through the window frame is ignored, so the dialog goes away only through
		// dispose() at the end of the worker's run method, including after Przerwij.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); 
		
		jlOpis.setBounds(10, 120, 370, 20);
		progress.setBounds(10, 150, 370, 20);
		progress.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		btPrzerwij.setBounds(150, 240, 100, 20);
		
		this.getContentPane().add(progress);	
		this.getContentPane().add(btPrzerwij);	
		this.getContentPane().add(jlOpis);
		
		// The button only requests a stop; the running call is not cut short, and the worker
		// notices the request at its next check.
		btPrzerwij.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				// WyslijWniosek reads this flag on entry, so the stop takes effect before the next
				// document (main or attachment) and surfaces as an InterruptedException that run
				// shows to the user.
				przerwij = true;
				btPrzerwij.setEnabled(false);
				jlOpis.setText("<html><b>Prosz\u0119 czeka\u0107. Trwa zamykanie po\u0142\u0105czenia.</b></html>");
				jlOpis.setForeground(Color.RED);
			}});
		
		// Modality must be set before setVisible, whose call at the end of the constructor then
		// blocks the caller until the worker disposes the dialog.
		setModal(true);
		

		
   		// The worker thread does all signing, validation, network and file work; it is started
   		// before setVisible so it runs while the modal dialog blocks the constructor.
   		new Thread() {
   			
   			// bajty receives the compressed output of zip; both are created in run, and bajty is
   			// read only after zip.finish() has written the archive trailer.
   			private ByteArrayOutputStream bajty = null;
   			private ZipOutputStream zip = null;
   			// doZapisania holds documents queued in mode 'Z' by WyslijWniosek; run saves them only
   			// after the package reply has passed zbadajOdpowiedz.
   			private ArrayList doZapisania = new ArrayList();

   			/**
   			 * Nawiazuje komunikacje z webservice, ponawiane do max razy, a potem
   			 * pyta użytkownika o kontynuację
   			 * 
   			 * @param argumentSoap zapytanie
   			 * @param max maksymalna liczba prób
   			 * 
   			 * @return odpowiedz SOAP
   			 */   			
   			private synchronized String probaWyslania(String argumentSoap, int max) {
   				// wynik stays null until one call succeeds, and that null is what triggers the
   				// user prompt below.
   				String wynik = null;
   				
   				// This default text is shown only if no attempt raised a message; each failure
   				// overwrites it, so the prompt reports the last failure seen.
   				String ostatniKomunikat = "Nie mo\u017cna po\u0142\u0105czy\u0107 si\u0119 z serwerem. Sprawd\u017a po\u0142\u0105czenie z Internetem.\nW przypadku" +
   						" dalszego wyst\u0119powania problem\u00f3w skontaktuj si\u0119 z HelpDesk.\n";

   				int i = 0;
   				
   				// Automatic attempts come first: with max 3, three failing calls leave wynik null
   				// once i reaches 3, while the first success breaks out immediately.
   				while (i < max) {

   					try {
   						wynik = PomocnikWniosku.wywolajSoapWyslijWniosek(argumentSoap);
   						break;
   					}
   					catch(EBlednaOdpowiedzSOAP e) { 
   						// Only EBlednaOdpowiedzSOAP is caught here; it counts as a failed attempt,
   						// and the loop moves on to the next try.
   						ostatniKomunikat = e.getMessage();
   					}
   					
   					i++;
   				}
   				

				// Once the automatic attempts are used up, the user decides: each Yes triggers one
				// more try, and the loop ends on success or on the first No, in which case null is
				// returned.
				if (wynik == null) {
					boolean b = DaneGlobalne.dajKomDlg().potwierdz(ostatniKomunikat+"\nCzy kontynuowa\u0107","Uwaga",ja);
					DaneGlobalne.dajLogBld().loguj(ostatniKomunikat+"\nCzy kontynuowa\u0107");
				
					while (b) {
	   					try {
	   						wynik = PomocnikWniosku.wywolajSoapWyslijWniosek(argumentSoap);
	   						break;
	   					}
	   					catch(EBlednaOdpowiedzSOAP e) { 	   							
							// Each further failure asks again with the fresh message and logs it
							// together with the exception.
							b = DaneGlobalne.dajKomDlg().potwierdz(e.getMessage()+"\nCzy kontynuowa\u0107","Uwaga",ja);
							DaneGlobalne.dajLogBld().dodajBlad(e.getMessage()+"\nCzy kontynuowa\u0107",0,e);
	   					}
					}					
				}
   					
   				return wynik;
   			}

   			/**
   			 * Wysyła paczkę danych (ZIP zakodowany w Base64)
   			 * 
   			 * @param argumentSoap zapytanie
   			 * 
   			 * @return odpowiedz SOAP
   			 */   			
   			private synchronized String wyslijWniosekZip(String argumentSoap) {
   				// Unlike probaWyslania, the package is tried only once automatically before the
   				// user is asked whether to keep retrying.
   				String wynik = null;
   				
   				String ostatniKomunikat = "Nie mo\u017cna po\u0142\u0105czy\u0107 si\u0119 z serwerem. Sprawd\u017a po\u0142\u0105czenie z Internetem.\nW przypadku" +
   						" dalszego wyst\u0119powania problem\u00f3w skontaktuj si\u0119 z HelpDesk.\n";

   				try {
   					// The progress bar is handed to the helper call, so it can report transfer
   					// progress on the same bar the dialog shows.
   					wynik = PomocnikWniosku.wywolajSoapWyslijWniosekZip(argumentSoap, WysylanieWniosku.this.progress);
   				}
   				catch(EBlednaOdpowiedzSOAP e) { 
						ostatniKomunikat = e.getMessage();
   				}
				
				if (wynik == null) {
					boolean b = DaneGlobalne.dajKomDlg().potwierdz(ostatniKomunikat+"\nCzy kontynuowa\u0107","Uwaga",ja);
					DaneGlobalne.dajLogBld().loguj(ostatniKomunikat+"\nCzy kontynuowa\u0107");
				
					while (b) {
	   					try {
	   						// Each retry confirmed by the user repeats the same package request; a
	   						// No leaves wynik null, which zbadajOdpowiedz in run turns into an
	   						// abort.
	   						wynik = PomocnikWniosku.wywolajSoapWyslijWniosekZip(argumentSoap, WysylanieWniosku.this.progress);	   							
	   						break;
	   					}
	   					catch(EBlednaOdpowiedzSOAP e) {  	   							
							b = DaneGlobalne.dajKomDlg().potwierdz(e.getMessage()+"\nCzy kontynuowa\u0107","Uwaga",ja);
							DaneGlobalne.dajLogBld().dodajBlad(e.getMessage()+"\nCzy kontynuowa\u0107",0,e);
	   					}
					}					
				}
   					
   				return wynik;
   			}   			
   			
   			/**
   			 * Wysyła wniosek metodą WS lub dopisuje go do paczki ZIP,
   			 * a następnie (rekurencyjnie) jego załączniki
   			 * 
   			 * @param wniosek obiekt wniosku
   			 * @param strony strony wniosku
   			 * @param glowny czy wysłać również załączniki
   			 * @param idPracodawcy id pracodawcy
   			 * @param idOddzialu id oddzialu
   			 * @param zmienStan czy zmienić stan
   			 * @param idDokumentuNad id wniosku nadrzędnego, do którego należą załączniki z danej serii
   			 * @param typPodpisu typ podpisu i w przypadku podpisu pfron rowniez wersja
   			 */   			
   			private synchronized void WyslijWniosek(CLWniosekAbstrakcyjny wniosek,CLObszarPrzewijalny[] strony,
   				boolean glowny,String idPracodawcy,String idOddzialu,boolean zmienStan,String idDokumentuNad,String typPodpisu) throws InterruptedException, ENiewaznyIndeks {

   				// This check runs on every entry, including the recursive calls for attachments,
   				// so a user abort always lands between two documents.
   				if (przerwij)
   					throw new InterruptedException("Przerwa na \u017cyczenie u\u017cytkownika");
   					
   				// The DOM is normalized and whitespace text nodes are stripped before anything is
   				// read, signed or serialized, so layout whitespace does not end up in the request
   				// or in the signed content.
   				Document dom = wniosek.dajWniosekDOM();
   				
   				dom.normalizeDocument();
   				
   				PomocnikWniosku.removeWhiteSpaces(dom.getChildNodes());
   				
   				// The label shows the document prefix and its temporary id, which is read before
   				// any attribute below changes.
   				WysylanieWniosku.this.jlOpis.setText("Wysy\u0142anie dokumentu "+wniosek.dajPrefix()+", idDokumentu: "+
   					PomocnikDOM.dajWartosc(dom,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp"));
   				
   				// Request parameters are written before signing and validation, so both work on
   				// the final values.
   				ustawParametryPytania(sposobTransmisji, idPracodawcy, idOddzialu, dom);
   						
				// utworzLubUstaw creates missing attributes; a parameter that returns null leaves
				// the DOM untouched.
				WysylanieWniosku.this.utworzLubUstaw(dom,"/wniosek/pytanie/parametry/dokument/@nrPfron",
					DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
											
				// rodzaj copies the rodzajInformacji of the content; ustawAtrybutyKorekty may
				// overwrite both later.
				WysylanieWniosku.this.utworzLubUstaw(dom,"/wniosek/pytanie/parametry/dokument/@rodzaj",PomocnikDOM.dajWartosc(dom,
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"));		

				Node n2 = null;
				
				try {
					
					// A failed lookup is swallowed and leaves n2 null, which skips the whole
					// attribute clean-up below.
					n2 = PomocnikXPath.dajWezel(dom,"/wniosek/pytanie/parametry/dokument");
				}
				catch(Exception e) {	
					
				}
				
				try {

					if (n2 != null) {
						
						NamedNodeMap attrs = n2.getAttributes();
						
						// dataWplywu and nazwaSkrocona are removed from the document element when
						// present, and dataNadania is stamped fresh by
						// PomocnikWniosku.dajDateNadania for every send.
						if (attrs.getNamedItem("dataWplywu") != null)
							attrs.removeNamedItem("dataWplywu");
						
						if (attrs.getNamedItem("nazwaSkrocona") != null)
							attrs.removeNamedItem("nazwaSkrocona");
												
						WysylanieWniosku.this.utworzLubUstaw(dom,"/wniosek/pytanie/parametry/dokument/@dataNadania",
							PomocnikWniosku.dajDateNadania());				
					}	
				}
				catch(Exception e) {	
					DaneGlobalne.dajLogBld().dodajBlad(null,1,e,true);
				}						


				// The employer's short name is taken from the stored parameters on every send,
				// replacing whatever value the document carried.
				WysylanieWniosku.this.utworzLubUstaw(dom,"/wniosek/pytanie/parametry/dokument/@nazwaPracodawcy",DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));				

				// INFDP attachments always carry czyZmienicStan N; a state change is only
				// requested with T by the closing step at the end.
				if (wniosek instanceof WniosekINFDP)	
					WysylanieWniosku.this.utworzLubUstaw(dom,"/wniosek/pytanie/parametry/dokument/@czyZmienicStan","N");					

   				// Dictionaries are attached before signing, so they become part of the signed and
   				// validated content.
   				ustawSlowniki(wniosek, dom);

   				boolean wysylac = true;
   				String idDokuemntuGlownegoTemp = null;
   				
		   		// For these main-document types, the stanWyslania marker makes a resend resumable.
		   		// If it already says przesylanie, the document itself is not sent again (wysylac
		   		// false), but its attachments are still processed.
		   		if (wniosek instanceof WniosekINFD
					|| wniosek instanceof WniosekWND2
					|| wniosek instanceof WniosekWND3
					|| wniosek instanceof WniosekWND4
					|| wniosek instanceof WniosekWND5
					|| wniosek instanceof WniosekWND6 
					|| wniosek instanceof WniosekWNU || wniosek instanceof WniosekWNU2) {  

		  			String stan = PomocnikDOM.dajWartosc(dom,"/wniosek/@stanWyslania");
		  			
		  			if ("przesylanie".equals(stan))
		  				wysylac = false;
		  			else {
		  				// Otherwise the marker is set and the file is saved before any network
		  				// call, so an interruption after this point leaves the document marked as
		  				// being sent.
		  				PomocnikDOM.ustawWartosc(dom,"/wniosek/@stanWyslania","przesylanie");
		  				wniosek.zapiszWniosek(false,false);
		  			}
		  		}				
		  		
		  		// This runs before signing because it may rewrite rodzajInformacji inside tresc,
		  		// which the PFRON signature covers, as well as idTypu and rodzaj.
		  		ustawAtrybutyKorekty(wniosek, dom);
		  		
		  		if (wniosek instanceof WniosekINFD
					|| wniosek instanceof WniosekINFDR3
					|| wniosek instanceof WniosekINFUR
					|| wniosek instanceof WniosekWND
					|| wniosek instanceof WniosekWND2
					|| wniosek instanceof WniosekWND3
					|| wniosek instanceof WniosekWND4
					|| wniosek instanceof WniosekWND5
					|| wniosek instanceof WniosekWND6 
					|| wniosek instanceof WniosekWNU
					|| wniosek instanceof WniosekWNU2 
					|| wniosek instanceof WniosekINFDR) {
		  		
		  			// The main document's idDokumentuGlownegoTemp is remembered and blanked in the
		  			// request; after sending it is written back into the document's DOM.
		  			idDokuemntuGlownegoTemp = PomocnikDOM.dajWartosc(dom,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		  			WysylanieWniosku.this.utworzLubUstaw(dom,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
		  		}

  		
		  		String wynik = null;
   				String argumentSoap = null;

		  				
   				// A null signature, from an unknown typPodpisu or a failure in the signer, is
   				// still passed on to wstawPodpisDoWniosku.
   				String podpis = dajPodpisWniosku(dom,DaneGlobalne.haslo, typPodpisu);   	   			
   				DaneGlobalne.dajLogBld().loguj("Podpis wyslanie:"+podpis+":");

   				// The signature is inserted into both the DOM and the on-screen fields of strony
   				// before the request text is built.
   				wstawPodpisDoWniosku(podpis,typPodpisu,dom,strony);
   			          		
   				if (wysylac) {

					// ustawIdJezeliPotrzeba runs just before serialization, so the ids are in
					// place in the text that is validated and sent.
					PomocnikDOM.ustawIdJezeliPotrzeba(dom);
					
	   				try {
						// Only the /wniosek/pytanie subtree is serialized, and that string is what
						// gets validated, sent or zipped. A failure is logged and returns without
						// sending, without attachments and without a closing request.
						argumentSoap = PomocnikWniosku.stworzXML((Element)PomocnikXPath.dajWezel(dom,"/wniosek/pytanie"));
						
						// poprawka dla wniosku INFDR
						if (wniosek instanceof WniosekINFDR) {
							// Numbered element names are collapsed for INFDR: for example
							// infDofWynZaMiesiac12 becomes infDofWynZaMiesiac. Both opening and
							// closing tags change, because the pattern ignores the surrounding
							// brackets.
							Pattern pattern = Pattern.compile("infDofWynZaMiesiac\\d{1,2}");
							Matcher m = pattern.matcher(argumentSoap);
  							argumentSoap = m.replaceAll("infDofWynZaMiesiac");
  						}
					}
					catch(Exception e) {
						DaneGlobalne.dajLogBld().dodajBlad("WyslijWniosek()",1, e);
						return;
					}
				
					// walidacja
	
					
					ZaimportowanyDokument.BledyXSD bledy = walidacja(argumentSoap,wniosek.dajPrefixWS());


					
					// Warnings count as well: 2 errors, 0 fatal errors and 1 warning give 3, so
					// the document is rejected.
					int ileBledow = bledy.dajBledy().ileWpisow()+bledy.dajBledyFatalne().ileWpisow()+bledy.dajOstrzezenia().ileWpisow();
	
					if (ileBledow > 0) {

						// The messages of all three lists are joined one per line, in the order
						// errors, fatal errors, warnings.
						StringBuffer sb = new StringBuffer();
						String k;
						
						for (int i = 0; i < bledy.dajBledy().ileWpisow(); i++) {
							k = bledy.dajBledy().dajWpis(i).dajKomunikat();
							sb.append(k+"\n");
						}
						
						for (int i = 0; i < bledy.dajBledyFatalne().ileWpisow(); i++) {
							k = bledy.dajBledyFatalne().dajWpis(i).dajKomunikat();
							sb.append(k+"\n");
						}
						
						for (int i = 0; i < bledy.dajOstrzezenia().ileWpisow(); i++) {
							k = bledy.dajOstrzezenia().dajWpis(i).dajKomunikat();
							sb.append(k+"\n");
						}
	
						// The report window is created with this dialog as parent and shown before
						// the operation is cancelled.
						IRaportOperacji raport = DaneGlobalne.dajRaportOperacji(ja,"Raport z wysy\u0142ania wniosku");
	
						raport.ustawTekst("Uwaga b\u0142\u0119dy walidacji! Wysy\u0142ane dokumenty nie s\u0105 poprawne. \n" +
								"Prosz\u0119 skontaktowa\u0107 si\u0119 z HelpDesk i przekaza\u0107 poni\u017csze informacje o wyst\u0119puj\u0105cym problemie:\n\n"+sb.toString());
	
						raport.pokaz();	

						// The sending marker is cleared in the DOM before aborting; the
						// InterruptedException unwinds all recursive calls up to run, which shows
						// its message.
						PomocnikDOM.ustawWartosc(dom,"/wniosek/@stanWyslania","");
						throw new InterruptedException("Anulowano operacje");
					}
	
					// Main-document types are never sent on their own: in either mode they take
					// the ZIP entry branch, and only the remaining types are sent one call at a
					// time in mode 'W'.
					boolean czyOtwierajacy = true;
					
					if (wniosek instanceof WniosekINFD
						|| wniosek instanceof WniosekINFDR3
						|| wniosek instanceof WniosekINFUR
						|| wniosek instanceof WniosekWND
						|| wniosek instanceof WniosekWND2
						|| wniosek instanceof WniosekWND3
						|| wniosek instanceof WniosekWND4
						|| wniosek instanceof WniosekWND5
						|| wniosek instanceof WniosekWND6 
						|| wniosek instanceof WniosekWNU
						|| wniosek instanceof WniosekWNU2 
						|| wniosek instanceof WniosekINFDR) {
						
		  				czyOtwierajacy = false;
		  			}	
					
					if ("W".equals(sposobTransmisji) && czyOtwierajacy) {
						
						// Up to 3 automatic attempts are made per document; zbadajOdpowiedz turns
						// a null reply or a non-zero kodBledu into an InterruptedException after
						// the marker has been cleared.
						wynik = probaWyslania(argumentSoap,3);
								
						try {							
		   					zbadajOdpowiedz(wynik);
	   					}
	   					catch(InterruptedException e) {
							PomocnikDOM.ustawWartosc(dom,"/wniosek/@stanWyslania","");
	   						throw e;
	   					}
	   				}
	   				else {
	   					
	   					try {
	   						// The entry name comes from the document's podajNazwePliku, and the
	   						// request text is copied as UTF-8 in 1024-byte chunks. A failure here
	   						// is only logged, so the package may lack that entry.
	   						zip.putNextEntry(new ZipEntry(wniosek.podajNazwePliku(dom)));
		   					
	  	   		            ByteArrayInputStream bis = new ByteArrayInputStream(argumentSoap.getBytes("UTF-8"));
	  	   					
	  	   		            int c;
	  	   		            byte[] buffer = new byte[1024];
	  	   		            
	  	   					while ((c = bis.read(buffer)) != -1)
	  	   						zip.write(buffer,0,c);
		   					
		   					zip.closeEntry();
	   					}
	   					catch(Exception e) {
							DaneGlobalne.dajLogBld().dodajBlad(null,1,e,true);
	   					}		   					
	   				}
	
					// The bar advances one step per processed document; run set its maximum to 2
					// plus the attachment counts.
					WysylanieWniosku.this.progress.setValue(WysylanieWniosku.this.progress.getValue()+1);
					WysylanieWniosku.this.progress.repaint();
					
					
					if (wniosek instanceof WniosekINFDZ||
					    wniosek instanceof WniosekINFDZ2||
					    wniosek instanceof WniosekINFDZ3||
					    wniosek instanceof WniosekINFUZ) {
					
						// For these attachment types, each map key is an XPath into the document
						// and each value a parameter name; the value read from the DOM is stored
						// under that name.
						Map<String, String> hpar = wniosek.dajMapeDanychKonfiguracyjnych();
						
						String par, wartosc;
						// system konfiguracyjny
						for (String xpath:hpar.keySet()) {

							par = hpar.get(xpath);
							wartosc = PomocnikDOM.dajWartosc(dom, xpath);
							
							DaneGlobalne.parametryPrac.ustawParametrIAktualizujPlik(par, wartosc);
						}
						
						// The parameters are written once after the loop, rather than per entry.
						DaneGlobalne.parametryPrac.zapiszParametry();
					}
				}
   									    				
				// Attachments are gathered when the caller asked for them (glowny), or when the
				// main document was already marked przesylanie. Recursive calls pass glowny false
				// and attachment types keep wysylac true, so the recursion stops after one level.
				if (!wysylac || glowny) {

   					Vector vdi = new Vector();

   					// The search collects index entries that belong to idDokumentuNad, have no
   					// send date and are of an attachment type. With idDokumentuNad null, nothing
   					// is collected.
   					PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie(){
   						  public boolean znajdzPlik(final DaneIndeksowe di) {
   							  if (idDokumentuNad	 == null)
   								  return false;
   							  else if (idDokumentuNad.equals(di.dajIdDokumentuNad()) && di.dajDateWyslania() == null
	     			     			&& (WniosekINFDP.CzyToTenTyp(di.dajTyp())
	     			     			    || WniosekINFDZ.CzyToTenTyp(di.dajTyp())
	     			     			    || WniosekINFUP.CzyToTenTyp(di.dajTyp())
	     			     			    || WniosekINFUG.CzyToTenTyp(di.dajTyp())
	     			     			    || WniosekINFUA.CzyToTenTyp(di.dajTyp())
	     			     			    || WniosekINFOPP.CzyToTenTyp(di.dajTyp())
	     			     			    || WniosekINFOPR.CzyToTenTyp(di.dajTyp())
	     			     			    || WniosekINFUZ.CzyToTenTyp(di.dajTyp()))) {
	 		     		     				
	     				     			WysylanieWniosku.this.progress.setValue(WysylanieWniosku.this.progress.getValue()+1);
	 		     		     			WysylanieWniosku.this.progress.repaint();
	     		     						  
	     				     			// Each match also advances the progress bar before being
	     				     			// stored; the value is rewound just after the search.
	     				     			vdi.add(di);
   							  }	
   							  
   							  return true;
   						  }});		

   					// One instance per class is reused for every attachment of that class;
   					// ustawDOM swaps in the loaded document before each recursive call.
   					WniosekINFDP infdp = new WniosekINFDP();
					WniosekINFDZ infdz = new WniosekINFDZ();
					WniosekINFDP2 infdp2 = new WniosekINFDP2();
					WniosekINFDZ2 infdz2 = new WniosekINFDZ2();
					WniosekINFDZ3 infdz3 = new WniosekINFDZ3();
					WniosekINFDP3 infdp3 = new WniosekINFDP3();
					WniosekINFDP4 infdp4 = new WniosekINFDP4();						
					WniosekINFDP5 infdp5 = new WniosekINFDP5();						
					WniosekINFDP6 infdp6 = new WniosekINFDP6();
					WniosekINFDP7 infdp7 = new WniosekINFDP7();
					WniosekINFDP8 infdp8 = new WniosekINFDP8();
					WniosekINFUP infup = new WniosekINFUP();
					WniosekINFUZ infuz = new WniosekINFUZ();
					WniosekINFUG infug = new WniosekINFUG();
					WniosekINFUA infua = new WniosekINFUA();
					WniosekINFOPP infopp = new WniosekINFOPP();
					WniosekINFOPP2 infopp2 = new WniosekINFOPP2();
					WniosekINFOPP3 infopp3 = new WniosekINFOPP3();
					WniosekINFOPP4 infopp4 = new WniosekINFOPP4();
					WniosekINFOPR infopr = new WniosekINFOPR();

					
					// The bar is rewound so the remaining attachment steps end at the maximum:
					// with maximum 6 and 4 attachments found, the value becomes 2. A result
					// outside 0..maximum becomes 0.
					int liczba = WysylanieWniosku.this.progress.getMaximum() - vdi.size(); 
					
					if (liczba < 0 || liczba > WysylanieWniosku.this.progress.getMaximum())
						liczba = 0;

					WysylanieWniosku.this.progress.setValue(liczba);

					DaneIndeksowe di;
					Document doc;
					String typZal, plik, wersja;

   					for (int i = 0; i < vdi.size(); i++) {
   						
   						if (i % 100 == 0) // aby zaladowany dokument obiekt nie zapychal pamieci
   						    System.gc();

   						di = (DaneIndeksowe)vdi.get(i);
   						typZal = null;
  						
						// The index type is mapped to a short tag; an entry matching none of these
						// leaves typZal null, falls through every branch below and is not sent.
						if (WniosekINFDP.CzyToTenTyp(di.dajTyp()))
							typZal = "infdp";					
						else if (WniosekINFDZ.CzyToTenTyp(di.dajTyp()))
							typZal = "infdz";					
						else if (WniosekINFUP.CzyToTenTyp(di.dajTyp()))
							typZal = "infup";					
						else if (WniosekINFUZ.CzyToTenTyp(di.dajTyp()))
							typZal = "infuz";					
						else if (WniosekINFUG.CzyToTenTyp(di.dajTyp()))
							typZal = "infug";					
						else if (WniosekINFUA.CzyToTenTyp(di.dajTyp()))
							typZal = "infua";					
						else if (WniosekINFOPP.CzyToTenTyp(di.dajTyp()))
							typZal = "infopp";					
						else if (WniosekINFOPR.CzyToTenTyp(di.dajTyp()))
							typZal = "infopr";
						
						// The attachment is loaded from its indexed file path, and wersjaTypu is
						// read from the loaded document.
						plik = di.dajPlik();
						doc = null;
						
						try {
							doc = PomocnikDOM.wczytajPlik(plik);									
							wersja = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
						}
						catch (ENiewaznyIndeks typ) {
							// An ENiewaznyIndeks from loading a listed file is rethrown; run
							// reacts by cancelling through DaneGlobalne.eh and forcing a reindex.
							throw typ;
						}		

						
						// wersjaTypu picks the class: INFDP accepts 1 to 8, INFDZ 1 to 3, INFOPP 1
						// to 4, and INFUP, INFUZ and INFUA only 1, while INFUG and INFOPR are sent
						// whatever the version. Any other version is skipped silently, and each
						// call passes zmienStan false.
						if ("infdp".equals(typZal)) {
							
							if ("1".equals(wersja)) {
								infdp.ustawDOM(doc);
								WyslijWniosek(infdp,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);					
							}
							else if ("2".equals(wersja)) {
								infdp2.ustawDOM(doc);
								WyslijWniosek(infdp2,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}
							else if ("3".equals(wersja)) {
								infdp3.ustawDOM(doc);
								WyslijWniosek(infdp3,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}			
							else if ("4".equals(wersja)) {
								infdp4.ustawDOM(doc);
								WyslijWniosek(infdp4,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}
							else if ("5".equals(wersja)) {
								infdp5.ustawDOM(doc);
								WyslijWniosek(infdp5,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}	
							else if ("6".equals(wersja)) {
								infdp6.ustawDOM(doc);
								WyslijWniosek(infdp6,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}	
							else if ("7".equals(wersja)) {
								infdp7.ustawDOM(doc);
								WyslijWniosek(infdp7,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}	
							else if ("8".equals(wersja)) {
								infdp8.ustawDOM(doc);
								WyslijWniosek(infdp8,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}	
						}
						else if ("infdz".equals(typZal)) {

							if ("1".equals(wersja)) {
								infdz.ustawDOM(doc);
								WyslijWniosek(infdz,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}
							else if ("2".equals(wersja)) {
								infdz2.ustawDOM(doc);
								WyslijWniosek(infdz2,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}
							else if ("3".equals(wersja)) {
								infdz3.ustawDOM(doc);
								WyslijWniosek(infdz3,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}
						}
						else if ("infup".equals(typZal)) {
							
							if ("1".equals(wersja)) {
								infup.ustawDOM(doc);
								WyslijWniosek(infup,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}
						}
						else if ("infuz".equals(typZal)) {
							
							if ("1".equals(wersja)) {
								infuz.ustawDOM(doc);
								WyslijWniosek(infuz,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}
						}						
						else if ("infug".equals(typZal)) {
							
							infug.ustawDOM(doc);
							WyslijWniosek(infug,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
						}
						else if ("infopp".equals(typZal)) {
							
							if ("1".equals(wersja)) {
								infopp.ustawDOM(doc);
								WyslijWniosek(infopp,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}
							else if ("2".equals(wersja)) {
								infopp2.ustawDOM(doc);
								WyslijWniosek(infopp2,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}
							else if ("3".equals(wersja)) {
								infopp3.ustawDOM(doc);
								WyslijWniosek(infopp3,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}	
							else if ("4".equals(wersja)) {
								infopp4.ustawDOM(doc);
								WyslijWniosek(infopp4,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}
						}	
						else if ("infopr".equals(typZal)) {
							
							infopr.ustawDOM(doc);
							WyslijWniosek(infopr,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
						}	
						else if ("infua".equals(typZal)) {
							
							if ("1".equals(wersja)) {
								infua.ustawDOM(doc);
								WyslijWniosek(infua,strony,false,idPracodawcy,idOddzialu,false,idDokumentuNad,typPodpisu);							
							}
						}	
   					}
				}
   				  				

						
   				
   				String[] stanOdpowiedzi = null;
   				
   				// The closing request reuses the same document with czyZmienicStan T. It is built
   				// after all attachments, so it is the last item sent or zipped.
   				if (zmienStan) {
	   				PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/@czyZmienicStan","T");
	   				
	   				try {
	   					// The request is serialized again because the attribute just changed; a
	   					// failure is logged and leaves the previous value of argumentSoap.
	   					argumentSoap = PomocnikWniosku.stworzXML((Element)PomocnikXPath.dajWezel(dom,"/wniosek/pytanie"));
					}
					catch(Exception e) {
						DaneGlobalne.dajLogBld().dodajBlad("WyslijWniosek()",1, e);
					}
					
					if (argumentSoap != null) {

			   			if ("W".equals(sposobTransmisji)) {
		   					
		   					// The closing request gets two automatic attempts;
		   					// zbadajOdpowiedzZamykajaca throws on error replies and returns a
		   					// message pair only for kodPowrotu 100.
		   					wynik = probaWyslania(argumentSoap,2);
							stanOdpowiedzi = zbadajOdpowiedzZamykajaca(wynik);
		   				}
		   				else {
		   					
		   					try {
		   						// The closing request is zipped under the document's file name
		   						// with Z appended, so for example an entry named X is followed by
		   						// XZ and the two do not clash.
		   						zip.putNextEntry(new ZipEntry(wniosek.podajNazwePliku(dom)+"Z"));
	
		   						ByteArrayInputStream bis = new ByteArrayInputStream(argumentSoap.getBytes("UTF-8"));
		   						
		   						int c;
		   						byte[] buffer = new byte[1024];
		   						
		   						while ((c = bis.read(buffer)) != -1)
		   							zip.write(buffer,0,c);
		   						
		   						zip.closeEntry();
		   					}
		   					catch(Exception e) {
								DaneGlobalne.dajLogBld().dodajBlad(null,1,e,true);
		   					}		   					
		   				}
		
						// This one extra step matches the second of the two base steps counted in
						// run.
						WysylanieWniosku.this.progress.setValue(WysylanieWniosku.this.progress.getValue()+1);
					}
					
	   				// idStanu 1 is set locally after the closing request, whether it was sent or
	   				// zipped.
	   				PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/@idStanu","1");				
   				}


   				// Creates the node at the first path in DaneDodatkowe.elementy, with
   				// DaneGlobalne.dataSerwera as its value.
   				PomocnikWniosku.utworzObiekt(dom,DaneDodatkowe.elementy[0],DaneGlobalne.dataSerwera);

   				// Only INFD and WND2 are marked przeslany at this point.
   				if (wniosek instanceof WniosekINFD
						|| wniosek instanceof WniosekWND2) 
   					
					PomocnikDOM.ustawWartosc(wniosek.dajWniosekDOM(),"/wniosek/@stanWyslania","przeslany");


				// Restores the id blanked before signing, but only when one was read, so a
				// document without it does not gain an empty attribute.
				if ( (wniosek instanceof WniosekINFD
					|| wniosek instanceof WniosekINFDR3
					|| wniosek instanceof WniosekINFUR
					|| wniosek instanceof WniosekWND
					|| wniosek instanceof WniosekWND2
					|| wniosek instanceof WniosekWND3
					|| wniosek instanceof WniosekWND4
					|| wniosek instanceof WniosekWND5
					|| wniosek instanceof WniosekWND6 
					|| wniosek instanceof WniosekWNU
					|| wniosek instanceof WniosekWNU2 
					|| wniosek instanceof WniosekINFDR)
					&& idDokuemntuGlownegoTemp != null)
		     		     
					WysylanieWniosku.this.utworzLubUstaw(wniosek.dajWniosekDOM(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokuemntuGlownegoTemp);					

   				// poprawka - przejscie na postac zapisana w bazie i dla koorygujacych w systemie 
   				if ("W".equals(sposobTransmisji)) {
   					// In mode 'W' the document is saved right away. If its idTypu equals the
   					// second entry of dajZnaneTypy() for one of these classes, rodzaj and
   					// rodzajInformacji are set to K before saving.
   					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(wniosek.dajWniosekDOM(),"/wniosek/pytanie/parametry/dokument/@idTypu"));

					if (idTypu == WniosekINFD.dajZnaneTypy()[1] ||
		  				idTypu == WniosekWND.dajZnaneTypy()[1] || idTypu == WniosekWNU.dajZnaneTypy()[1] ||
		  				idTypu == WniosekWND2.dajZnaneTypy()[1] || idTypu == WniosekWND3.dajZnaneTypy()[1] ||
		  				idTypu == WniosekWND4.dajZnaneTypy()[1] || idTypu == WniosekWND5.dajZnaneTypy()[1] || 
		  				idTypu == WniosekWND6.dajZnaneTypy()[1]) {
	   				
						PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji","K");
						PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/@rodzaj","K");
					}
					
					// INFDR, INFDR3 and INFUR also carry the daneInformacjiK part, and its
					// rodzajInformacji is set to K as well.
					if (idTypu == WniosekINFDR.dajZnaneTypy()[1]) {
						
						PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji","K");
						PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji","K");
						PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/@rodzaj","K");
   					}
					if (idTypu == WniosekINFDR3.dajZnaneTypy()[1]) {
						
						PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji","K");
						PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji","K");
						PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/@rodzaj","K");
   					}    		
					if (idTypu == WniosekINFUR.dajZnaneTypy()[1]) {
						
						PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji","K");
						PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji","K");
						PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/@rodzaj","K");
   					}    			
					wniosek.zapiszWniosek(true,false);
				}
				else {

	   				// In mode 'Z' nothing is saved yet: a new object of the document's class wraps
	   				// the DOM and is queued, and run saves the queue only after the package has
	   				// been accepted.
	   				String prefix = wniosek.dajPrefix();
	  				
					// A versioned type known to MenedzerWersji takes precedence; the prefix chain
					// below covers the rest, and an unknown prefix queues nothing.
					WersjaDokumentu wd = MenedzerWersji.znajdzWersjeDokumentuPoPrefixie(prefix);

					IWniosek iw = null;
					
					// Only the versioned path wraps the local dom; the prefix branches wrap
					// whatever wniosek.dajWniosekDOM() returns.
					if (wd != null && (iw = wd.utworzInstancjeWniosku()) != null) {
						iw.ustawDOM(dom);
						doZapisania.add(iw);
					}
	  				else if ("infd".equals(prefix)) {
	  					WniosekINFD infd = new WniosekINFD();
	  					infd.ustawDOM(wniosek.dajWniosekDOM());
	  					doZapisania.add(infd);
	  				}
	 				else if ("infdp".equals(prefix)) {	
	 					WniosekINFDP infdp = new WniosekINFDP();
	 					infdp.ustawDOM(wniosek.dajWniosekDOM());
	 					doZapisania.add(infdp);
	 				}
	 				else if ("infdz".equals(prefix)) {		
	 					WniosekINFDZ infdz = new WniosekINFDZ();
	 					infdz.ustawDOM(wniosek.dajWniosekDOM());
	 					doZapisania.add(infdz);
	 				}
	 				else if ("infdp2".equals(prefix)) {	
	 					WniosekINFDP2 infdp2 = new WniosekINFDP2();
	 					infdp2.ustawDOM(wniosek.dajWniosekDOM());
	 					doZapisania.add(infdp2);
	 				}
					else if ("infdp3".equals(prefix)) {	
						WniosekINFDP3 infdp3 = new WniosekINFDP3();
						infdp3.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(infdp3);
					}	
					else if ("infopp".equals(prefix)) {	
						WniosekINFOPP infopp = new WniosekINFOPP();
						infopp.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(infopp);
					}	
					else if ("infdz2".equals(prefix)) {		
						WniosekINFDZ2 infdz2 = new WniosekINFDZ2();
						infdz2.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(infdz2);
					}
					else if ("infdr".equals(prefix)) {		
						WniosekINFDR infdr = new WniosekINFDR();
						infdr.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(infdr);
					}
					else if ("wnd".equals(prefix)) {		
						WniosekWND wnd = new WniosekWND();
						wnd.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(wnd);
					}	
					else if ("infdr3".equals(prefix)) {		
						WniosekINFDR3 infdr3 = new WniosekINFDR3();
						infdr3.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(infdr3);
					}	
					else if ("infur".equals(prefix)) {		
						WniosekINFUR infur = new WniosekINFUR();
						infur.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(infur);
					}					
					else if ("wnd2".equals(prefix)) {		
						WniosekWND2 wnd2 = new WniosekWND2();
						wnd2.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(wnd2);
					}	
					else if ("wnd3".equals(prefix)) {		
						WniosekWND3 wnd3 = new WniosekWND3();
						wnd3.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(wnd3);
					}
					else if ("wnd4".equals(prefix)) {		
						WniosekWND4 wnd4 = new WniosekWND4();
						wnd4.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(wnd4);
					}	
					else if ("wnd5".equals(prefix)) {		
						WniosekWND5 wnd5 = new WniosekWND5();
						wnd5.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(wnd5);
					}
					else if ("wnd6".equals(prefix)) {		
						WniosekWND6 wnd6 = new WniosekWND6();
						wnd6.ustawDOM(wniosek.dajWniosekDOM());
						doZapisania.add(wnd6);
					}
	  				else if ("wnu".equals(prefix)) {					
	  					WniosekWNU wnu = new WniosekWNU();
	  					wnu.ustawDOM(wniosek.dajWniosekDOM());
	  					doZapisania.add(wnu);
	  				}
	   				else if ("wnu2".equals(prefix)) {					
	  					WniosekWNU2 wnu2 = new WniosekWNU2();
	  					wnu2.ustawDOM(wniosek.dajWniosekDOM());
	  					doZapisania.add(wnu2);
	  				}					
	  				else if ("infup".equals(prefix)) {					
	  					WniosekINFUP infup = new WniosekINFUP();
	  					infup.ustawDOM(wniosek.dajWniosekDOM());
	  					doZapisania.add(infup);
	  				}	
	  				else if ("infuz".equals(prefix)) {					
	  					WniosekINFUZ infuz = new WniosekINFUZ();
	  					infuz.ustawDOM(wniosek.dajWniosekDOM());
	  					doZapisania.add(infuz);
	  				}		
	  				else if ("infug".equals(prefix)) {					
	  					WniosekINFUG infug = new WniosekINFUG();
	  					infug.ustawDOM(wniosek.dajWniosekDOM());
	  					doZapisania.add(infug);
	  				}
	  				else if ("infua".equals(prefix)) {					
	  					WniosekINFUA infua = new WniosekINFUA();
	  					infua.ustawDOM(wniosek.dajWniosekDOM());
	  					doZapisania.add(infua);
	  				}	  				
				}

   				// Only a closing reply with kodPowrotu 100 yields a message; it is shown to the
   				// user as information and logged.
   				if (stanOdpowiedzi != null) {
   					 
   					if ("100".equals(stanOdpowiedzi[0])) {
   						DaneGlobalne.dajKomDlg().pokaz(stanOdpowiedzi[1],KomunikatDlg.INFORMACJA,ja);
						DaneGlobalne.dajLogBld().loguj(stanOdpowiedzi[1]);
   					}
   				}
   			}
   			
   			/**
   			 * Dołącza słowniki do dokumentu załącznika, jeśli ich nie zawiera
   			 *   
   			 * @param wniosek wniosek
   			 * @param dom dokument
   			 */
   			private void ustawSlowniki(CLWniosekAbstrakcyjny wniosek, Document dom) {
   				
   				// Only attachment types get dictionaries, and only when no slownik with a nazwa
   				// attribute is present yet, so a resend does not add them twice.
   				if (wniosek instanceof WniosekINFDP
      					|| wniosek instanceof WniosekINFDZ 
      					|| wniosek instanceof WniosekINFDP2  
      					|| wniosek instanceof WniosekINFDZ2
      					|| wniosek instanceof WniosekINFDP3
      					|| wniosek instanceof WniosekINFDP4
      					|| wniosek instanceof WniosekINFDP5
      					|| wniosek instanceof WniosekINFDP6
      					|| wniosek instanceof WniosekINFDP7
      					|| wniosek instanceof WniosekINFDP8
      					|| wniosek instanceof WniosekINFDZ3
      					|| wniosek instanceof WniosekINFUP
      					|| wniosek instanceof WniosekINFUA
      					|| wniosek instanceof WniosekINFUG
      					|| wniosek instanceof WniosekINFUZ
      					|| wniosek instanceof WniosekINFOPP
      					|| wniosek instanceof WniosekINFOPP2
      					|| wniosek instanceof WniosekINFOPP3
      					|| wniosek instanceof WniosekINFOPP4
      					|| wniosek instanceof WniosekINFOPR) {
   					
	  				Node n = null;
	  				
					try {
						
						// A failed lookup is logged and leaves n null, which also leads to
						// dolaczSlowniki.
						n = PomocnikXPath.dajWezel(dom,"/wniosek/pytanie/parametry/dokument/tresc/slowniki/slownik/@nazwa");
					}
					catch(Exception e) {	
						DaneGlobalne.dajLogBld().dodajBlad(null,1,e,true);
					}
	
					if (n == null)
						wniosek.dolaczSlowniki();
   				}   				
   			}

   			/**
   			 * Ustawia parametry pytania
   			 * 
   			 * @param sposobTransmisji forma transmisji
   			 * @param idPracodawcy id pracodawcy
   			 * @param idOddzialu id oddzialu
   			 * @param dom dokument
   			 */
   			private void ustawParametryPytania(String sposobTransmisji, String idPracodawcy, String idOddzialu, Document dom) {
   				// The employer and branch ids come from the caller; for the top-level call these
   				// are DaneGlobalne.idPracodawcy and idOddzialu.
   				PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/@idPracodawcy",idPracodawcy);
   					
   				PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/@idOddzialu",idOddzialu);

   				// The session ticket and login name identify the user to the web service on every
   				// request.
   				PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/@bilet",DaneGlobalne.bilet);
   				
   				PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/@login",DaneGlobalne.nazwaLogowania);
   				
   				// sposobTransmisji goes through utworzLubUstaw, so it is created when absent and
   				// skipped when null.
   				WysylanieWniosku.this.utworzLubUstaw(dom,"/wniosek/pytanie/@sposobTransmisji",sposobTransmisji);
   			}

   			/**
   			 * Dla wniosku korygującego ('K') ustawia typ korekty oraz rodzaj 'Z'
   			 * 
   			 * @param wniosek wniosek
   			 * @param dom dokument
   			 */
   			private void ustawAtrybutyKorekty(CLWniosekAbstrakcyjny wniosek, Document dom) throws InterruptedException {
   				// Nothing happens unless the content's rodzajInformacji is K; in that case idTypu
   				// becomes the class's correction type, and rodzaj and rodzajInformacji become Z.
   				String rodzajInformacji = PomocnikDOM.dajWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
   				
   				if ("K".equals(rodzajInformacji)) {
   					int idTypu = -1;
   					
	   				if (wniosek instanceof WniosekINFD)							
						idTypu = WniosekINFD.dajTypKorekty();	   				
	   				else if (wniosek instanceof WniosekWND)							
	   					idTypu = WniosekWND.dajTypKorekty();				
	   				else if (wniosek instanceof WniosekWND2)							
	   					idTypu = WniosekWND2.dajTypKorekty();
	   				else if (wniosek instanceof WniosekWND3)
	   					idTypu = WniosekWND3.dajTypKorekty();
	   				else if (wniosek instanceof WniosekWND4)
	   					idTypu = WniosekWND4.dajTypKorekty();
	   				else if (wniosek instanceof WniosekWND5)
	   					idTypu = WniosekWND5.dajTypKorekty();
	   				else if (wniosek instanceof WniosekWND6)
	   					idTypu = WniosekWND6.dajTypKorekty();
	   				else if (wniosek instanceof WniosekWNU)							
	   					idTypu = WniosekWNU.dajTypKorekty();	   				
	   				else if (wniosek instanceof WniosekWNU2)							
	   					idTypu = WniosekWNU2.dajTypKorekty();			
	   				else if (wniosek instanceof WniosekINFDR) {							
	   					idTypu = WniosekINFDR.dajTypKorekty();
	   					// The three classes with a daneInformacjiK part also set its
	   					// rodzajInformacji to Z.
	   					PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji","Z");    			
   					}	
	   				else if (wniosek instanceof WniosekINFDR3) {							
	   					idTypu = WniosekINFDR3.dajTypKorekty();
	   					PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji","Z");    			
   					} 
	   				else if (wniosek instanceof WniosekINFUR) {
	   					idTypu = WniosekINFUR.dajTypKorekty();
	   					PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji","Z");   					
   					}
	   				else
	   					return;
			 
					// This is reached only for the listed classes; a K document of any other class
					// keeps its idTypu and rodzaj.
					PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/@idTypu",String.valueOf(idTypu));
					PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji","Z");
					PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/@rodzaj","Z");
   				}
   			}
   			
   			/**
   			 * Walidacja na podstawie XSD danego wniosku (API Xerces)
   			 *   
   			 * @param argumentSoap wniosek
   			 * @param xsd nazwa pliku XSD
   			 * 
   			 */			
   			private ZaimportowanyDokument.BledyXSD walidacja(String argumentSoap,String xsd) {
   				
   				// BIG_PRIME sizes the SymbolTable that is shared by the preparser and the parser
   				// configuration.
   				int BIG_PRIME = 2039;
   				String GRAMMAR_POOL = "http://apache.org/xml/properties/internal/grammar-pool";
   				String NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";
   				String VALIDATION_FEATURE_ID = "http://xml.org/sax/features/validation";
   				String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";
   				String SCHEMA_FULL_CHECKING_FEATURE_ID = "http://apache.org/xml/features/validation/schema-full-checking";
   				
   				// The collector is returned in every case, so the caller's count sees only what
   				// the handlers or the catch blocks recorded.
   				final ZaimportowanyDokument.BledyXSD bledy = new ZaimportowanyDokument.BledyXSD();
   				
				try {						
					
   					// The request is validated as UTF-8 bytes, the same encoding used for its ZIP
   					// entries.
   					ByteArrayInputStream bais = new ByteArrayInputStream(argumentSoap.getBytes("UTF-8"));
   
					// The schema is loaded from the class path root as prefix plus .xsd, with the
					// prefix taken from dajPrefixWS.
					InputStream xis = DaneGlobalne.formularzGlowny.getClass().getResourceAsStream("/"+xsd+".xsd");
					
   					if (bais != null) {
	
   						// The schema source has no system or public id, so it is read only from
   						// the resource stream.
   						XMLInputSource xsdInput = new XMLInputSource(null, null, null, xis, null);
						SymbolTable sym = new SymbolTable(BIG_PRIME);
						XMLGrammarPreparser preparser = new XMLGrammarPreparser(sym);
						XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();
						
						// Registers the XML Schema grammar type; the grammar is preparsed once
						// into grammarPool, which the parser configuration then uses to validate
						// the document.
						preparser.registerPreparser("http://www.w3.org/2001/XMLSchema", null);
						
						preparser.setProperty(GRAMMAR_POOL, grammarPool);								
						preparser.setFeature(NAMESPACES_FEATURE_ID, true);
						preparser.setFeature(VALIDATION_FEATURE_ID, true);
						preparser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
						// Full schema checking is off in both the preparser and the parser, while
						// namespaces, validation and schema validation are on.
						preparser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, false);
						
						preparser.preparseGrammar("http://www.w3.org/2001/XMLSchema", xsdInput);
												
						// The parser shares the symbol table and grammar pool with the preparser,
						// which is how it finds the preparsed schema.
						XMLParserConfiguration parserConfiguration = new IntegratedParserConfiguration(sym,grammarPool);
						
		
						parserConfiguration.setFeature(NAMESPACES_FEATURE_ID, true);
						parserConfiguration.setFeature(VALIDATION_FEATURE_ID, true);
						parserConfiguration.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
						parserConfiguration.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID,false);
						
						DOMParser domParser = new DOMParser(parserConfiguration);
						
						// The handlers only record: column, line and message go into the matching
						// list and parsing continues, so all problems can be reported together.
						domParser.setErrorHandler(new ErrorHandler(){
							public void error(SAXParseException exception) throws SAXException{
								bledy.dajBledy().dodajWpis(exception.getColumnNumber(),exception.getLineNumber(),exception.getMessage());
							}
							
							public void fatalError(SAXParseException exception) throws SAXException{
								bledy.dajBledyFatalne().dodajWpis(exception.getColumnNumber(),exception.getLineNumber(),exception.getMessage());
							}

							public void warning(SAXParseException exception) throws SAXException{
								bledy.dajOstrzezenia().dodajWpis(exception.getColumnNumber(),exception.getLineNumber(),exception.getMessage());
							}
						});
						
						try {
							domParser.parse(new InputSource(bais));
						}
						catch(SAXParseException e) {
							// A parse exception escaping the handlers is counted as fatal with its
							// position, and any other failure as fatal at 0,0, so the caller sees
							// at least one entry.
							bledy.dajBledyFatalne().dodajWpis(e.getColumnNumber(),e.getLineNumber(),"Z\u0142y format pliku");
						}
						catch(Exception e) {
							bledy.dajBledyFatalne().dodajWpis(0,0,"Z\u0142y format pliku");
						}
	   				} 					
				}
				catch (Exception e) {
					// Setup failures, such as a resource that cannot be read, are only logged; the
					// returned object then holds whatever had been recorded.
					DaneGlobalne.dajLogBld().dodajBlad("Walidacja XSD",1,e);
				}
				
   				return bledy;
   			}
   			
   			/**
   			 * Analiza odpowiedzi z WS (czy wystąpił błąd?)
   			 * 
   			 * @param odpowiedz tresc odpowiedzi z webservice'u
   			 */				   			
   			private void zbadajOdpowiedz(String odpowiedz) throws InterruptedException {
   				// A null reply means every attempt failed or the user stopped retrying; it becomes
   				// an InterruptedException so run reports it as information.
   				if (odpowiedz == null)
   					throw new InterruptedException("B\u0142\u0105d wywo\u0142ania metody (nie uda\u0142o si\u0119 uzyska\u0107 odpowiedzi)");
   				else {
	           		Document doc = null;
	           		
	           		// A fresh parser is used for each reply, configured without external entity or
	           		// DTD loading before parsing.
	           		DOMParser dp = new DOMParser();
					try {
						// bez rozwijania zewnetrznych encji
						dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						dp.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						dp.parse(new InputSource(new StringReader(odpowiedz)));
						doc = dp.getDocument();
					}
					catch(Exception e) {
						// Any parse failure of the reply aborts in the same way as an error reply.
						throw new InterruptedException("B\u0142\u0105d podczas parsowania wyniku");
					}
					
					if (doc != null) {
						// A kodBledu other than 0 aborts, using the server's opisBledu as the
						// message; a missing kodBledu counts as success.
						String blad = PomocnikDOM.dajWartosc(doc,"/odpowiedz//bledy/blad/@kodBledu");
						
						if (blad != null && !"0".equals(blad))
							throw new InterruptedException(PomocnikDOM.dajWartosc(doc,"/odpowiedz//bledy/blad/@opisBledu"));
					}
   				}   		
   			}

   			/**
   			 * Zwraca kod powrotu z odpowiedzi na wyslanie wniosku zamykajace
   			 *   
   			 * @param odpowiedz tresc odpowiedzi z WS
   			 * 
   			 */				   			
   			private String[] zbadajOdpowiedzZamykajaca(String odpowiedz) throws InterruptedException {
   				// Same null and parse handling as zbadajOdpowiedz, but this variant also reads
   				// kodPowrotu from the root element.
   				if (odpowiedz == null)
   					throw new InterruptedException("B\u0142\u0105d wywo\u0142ania metody (nie uda\u0142o si\u0119 uzyska\u0107 odpowiedzi)");
   				else {
	           		Document doc = null;
	           		
	           		DOMParser dp = new DOMParser();
					try {
						// bez rozwijania zewnetrznych encji
						dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						dp.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						dp.parse(new InputSource(new StringReader(odpowiedz)));
						doc = dp.getDocument();
					}
					catch(Exception e) {
						throw new InterruptedException("B\u0142\u0105d podczas parsowania wyniku");
					}
					
					if (doc != null) {
						String blad = PomocnikDOM.dajWartosc(doc,"/odpowiedz//bledy/blad/@kodBledu");
						String kodPowrotu = PomocnikDOM.dajWartosc(doc,"/odpowiedz/@kodPowrotu");
						
						// An error code takes precedence over kodPowrotu: a reply carrying both
						// raises the error.
						if (blad != null && !"0".equals(blad))
							throw new InterruptedException(PomocnikDOM.dajWartosc(doc,"/odpowiedz//bledy/blad/@opisBledu"));
						else 
							if (kodPowrotu != null) {
								// Only kodPowrotu 100 produces {kod, wiadomosc}; every other
								// outcome without an error returns null.
								if ("100".equals(kodPowrotu))
									return new String[]{kodPowrotu, PomocnikDOM.dajWartosc(doc,"/odpowiedz/@wiadomosc")};
							}
					}
   				}   		
   				
   				return null;
   			}
   			
	        /**
	        * Operacje wykonywane podczas wywolywania okna
	        */		
			public void run() {
				try {
					// Pauses 500 ms before any work, while the constructor goes on to setVisible.
					Thread.sleep(500);

					WysylanieWniosku.this.progress.setMinimum(0);
					// ile starts at 2 steps, one for the document and one for the closing request,
					// and adds every attachment count: counts {3, 1} give a maximum of 6. For WND
					// and INFDR, which are not listed, idDokumentuNad stays null and no
					// attachments are found.
					int ile = 2; 
					String idDokumentuNad = null;
					
	   		   		if (wniosek instanceof WniosekINFD
						|| wniosek instanceof WniosekINFDR3
						|| wniosek instanceof WniosekINFUR
	   		   			|| wniosek instanceof WniosekWND2
						|| wniosek instanceof WniosekWND3
						|| wniosek instanceof WniosekWND4
						|| wniosek instanceof WniosekWND5
						|| wniosek instanceof WniosekWND6 
						|| wniosek instanceof WniosekWNU
						|| wniosek instanceof WniosekWNU2) {  
	   			  			
	   		   			idDokumentuNad = PomocnikDOM.dajWartosc(wniosek.dajWniosekDOM(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
	   		   			// Attachment counts are looked up by the main document's temporary id, the
	   		   			// same id the attachment search matches against.
	   		   			int[] zal = PomocnikWniosku.ileZalacznikow(idDokumentuNad);
	   		   			for (int i = 0; i < zal.length; i++)
	   		   				ile += zal[i]; 
	   		   		}
	   				
					WysylanieWniosku.this.progress.setMaximum(ile);					
					WysylanieWniosku.this.progress.setValue(0);
					
					// A fresh in-memory ZIP is opened for every run; WyslijWniosek and all its
					// recursive calls write into it.
					bajty = new ByteArrayOutputStream();
					zip = new ZipOutputStream(bajty);
					zip.setMethod(ZipOutputStream.DEFLATED);

	   				
					WyslijWniosek(wniosek,strony,glowny,DaneGlobalne.idPracodawcy,DaneGlobalne.idOddzialu,
								zmienStan,idDokumentuNad,typPodpisu);
					
					// finish writes the ZIP trailer; without it, bajty would hold an incomplete
					// archive.
					zip.flush();
					zip.finish();
					
					if ("Z".equals(sposobTransmisji)) {
						
						Base64 base64 = new Base64();
						
						// The whole archive is Base64-encoded, and this text, not the raw bytes,
						// is what gets checksummed and sent.
						String base64String = base64.encodeToString(bajty.toByteArray());

						ByteArrayInputStream b64in = new ByteArrayInputStream(base64String.getBytes());
						try {
						// A copy of the encoded text is written to a fixed local file; a write
						// failure is only logged and does not stop sending.
						FileOutputStream b64out = new FileOutputStream("c:\\wnioski.b64");
						
						 int c;
 						 byte[] dane = new byte[1024];

						 while ((c = b64in.read(dane)) != -1)
							 b64out.write(dane,0,c);
						 
						 b64out.close();
						}
						catch(Exception e) {
							DaneGlobalne.dajLogBld().dodajBlad(null,1,e,true);
						}
						 
						  // The CRC32 is computed over the encoded text's bytes and passed as a
						  // decimal string with the package.
						  CRC32 crc = new CRC32();
						  crc.update(base64String.getBytes());
						  long sumaKontrolna = crc.getValue();
						  
						  // Title and label switch to the upload phase, since the progress bar is
						  // now driven by wyslijWniosekZip.
						  ja.setTitle("Wysy\u0142anie paczki danych");
						  jlOpis.setText("Prosz\u0119 czeka\u0107...");		    			
					
						  // Decoding the text and writing the result gives a local copy of the
						  // archive as it will be received; as with the other copy, a failure is
						  // only logged.
						  byte[] zdekodowane = base64.decode(base64String);
						 
						  try {
								FileOutputStream fos = new FileOutputStream("c:\\wnioski1.zip");
								
								ByteArrayInputStream bytes = new ByteArrayInputStream(zdekodowane);
								
				   		        int cc;
				   		        byte[] buffer = new byte[1024];
				   		        			   		        
				   		        while ((cc = bytes.read(buffer)) != -1)
				   		        	fos.write(buffer,0,cc);

				   		     	fos.flush();
								
							}
							catch(Exception e) {
								DaneGlobalne.dajLogBld().dodajBlad(null,1,e,true);
							}
							
							// The request is built from the main document's DOM, the encoded
							// archive and the checksum.
							String pytanie = PomocnikZIP.utworzPytanieZip(wniosek.dajWniosekDOM(),base64String, String.valueOf(sumaKontrolna));
							
				    		// Any error reply, or a null result after the user stopped retrying,
				    		// throws here before the queued documents are saved.
				    		zbadajOdpowiedz(wyslijWniosekZip(pytanie));
				    		
				    		CLWniosekAbstrakcyjny wniosek1 = null;
				    		
				    		// The queued copies are saved only after acceptance, each with
				    		// zapiszWniosek(true, false) like the immediate save in mode 'W'.
				    		for(int i = 0; i < doZapisania.size(); i++) {				    			
				    			wniosek1 = (CLWniosekAbstrakcyjny)doZapisania.get(i);
				    			wniosek1.zapiszWniosek(true, false);				    			
				    		}	    
				    		

					}

					// The ZIP is closed only at the end of the normal path.
					zip.close();
				}
				catch(ENiewaznyIndeks e) {
					// An outdated index aborts the whole operation; it cancels through
					// DaneGlobalne.eh and forces a reindex.
					DaneGlobalne.eh.anuluj();
					
					PomocnikWniosku.wymusReindeks();
				}
				catch(InterruptedException ie) {
					// A user abort, a validation failure and a rejected reply all arrive here as
					// InterruptedException and are shown as information.
					DaneGlobalne.dajKomDlg().pokaz(ie.getMessage(),KomunikatDlg.INFORMACJA,ja);
					DaneGlobalne.dajLogBld().loguj(ie.getMessage());
				}
				catch(Exception e) {		
					// Any other exception is logged with its message and does not stop the dialog
					// from closing.
					DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(), 1, e);			
				}

				
				// Reached after every outcome; it closes the modal dialog and lets the constructor
				// return.
				dispose();					
			}
		}.start();

		// Blocks here because the dialog is modal, and returns once the worker calls dispose.
		setVisible(true);				
	}
	
	/**
	 * Tworzenie obiektu na dokumencie i ustawienie jego wartosci 
	 */		
	private void utworzLubUstaw(Document doc,String xpath,String wartosc) {
		
		// A null value is a no-op rather than an empty attribute. When the path has no value the
		// object is created, a different value is replaced, and an equal value is left alone.
		if (wartosc == null || doc == null || xpath == null || "".equals(xpath))
			return ;
		
		String wyn = PomocnikDOM.dajWartosc(doc,xpath);
		
		if (wyn == null) 
			PomocnikWniosku.utworzObiekt(doc,xpath,wartosc);
		else		
			if (!wyn.equals(wartosc))			
				PomocnikDOM.ustawWartosc(doc,xpath,wartosc);			
	}
	
	/**
	 * Pobiera podpis wniosku
	 * 
	 * @param doc dokument
	 * @param haslo hasło
	 * @param typPodpisu typ Podpisu
	 * 
	 * @return podpis lub null dla nieznanego typu podpisu
	 */		
	private String dajPodpisWniosku(Document doc, String haslo, String typPodpisu) {
		
		// K or KX uses the qualified signature and P or PX the PFRON certificate; anything else
		// returns null, which is still inserted.
		if ("K".equals(typPodpisu) || "KX".equals(typPodpisu))
			return dajPodpisKwalifikowanyWniosku(doc, typPodpisu);
		else if ("P".equals(typPodpisu) || "PX".equals(typPodpisu))
			return dajPodpisPFRONWniosku(doc, haslo, typPodpisu);
		
		return null;
	}
	
	/**
	 * Pobiera podpis wniosku (PFRON)
	 * 
	 * 
	 * @param doc dokument
	 * @param haslo hasło
	 * @param typPodpisu typ podpisu (P lub PX)
	 * @return podpis
	 */		
	private String dajPodpisPFRONWniosku(Document doc, String haslo, String typPodpisu) {
		
		try {
			
			// The document's temporary id goes to the signer along with the content.
			String idDokumentu = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			
			Element n_tresc = (Element)PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc");		
			// Only the tresc element is signed, not the request parameters around it.
			String s_tresc = PomocnikWniosku.stworzXML(n_tresc);
			// The serialized text is split on newlines: the first token, the XML header, is
			// dropped and only the second is kept, so the content is expected on a single line.
			StringTokenizer st = new StringTokenizer(s_tresc,"\n");
			st.nextToken(); // xml header
			s_tresc = st.nextToken(); // content
			
			// The content is encoded as UTF-8 and then as Base64 before signing.
			byte[] bar = s_tresc.getBytes("UTF-8");
			
			Base64 base64 = new Base64();			  
			String b64_tresc = base64.encodeToString(bar);
			
			// Any newline in the Base64 text becomes a space before it is passed to the signer.
			b64_tresc = b64_tresc.replace('\n',' ');		
			
			PodpisWiadomosci pw = new PodpisWiadomosci();

			// PodpisWiadomosci signs using the PFRONCERT name and the password; any failure here
			// is logged and yields null.
			String s1 = pw.podpisz(typPodpisu, b64_tresc, haslo, "PFRONCERT",null,idDokumentu);
			
			return s1;				
		}
		catch(Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("dajPodpisPFRONWniosku()",1,e);
			return null;
		}
	}
	
	/**
	 * Pobiera podpis wniosku (kwalifikowany)
	 * 
	 * 
	 * @param doc dokument
	 * @param typPodpisu typ podpisu (K lub KX)
	 * @return podpis
	 */		
	private String dajPodpisKwalifikowanyWniosku(Document doc, String typPodpisu) {
		
		try {
			
			String id = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			
			// The qualified signature is fetched by document id alone; the DOM content is not
			// passed to it.
			String podpis = ObslugaPodpisuKwalifikowanego.dajPodpis(id); 
			
			return podpis;				
		}
		catch(Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("dajPodpisWniosku()",1,e);
			return null;
		}
	}
	
	/**
	 * Wstawia podpis wniosku
	 * 
	 * @param podpis podpis
	 * @param typPodpisu typ podpisu
	 * @param doc dokument
	 * @param strony obszary naniesienia
	 */		
	private void wstawPodpisDoWniosku(final String podpis, final String typPodpisu, Document doc, CLObszarPrzewijalny[] strony) {
		
		try {
			
			// The podpis attribute is set directly, while idPodpisujacego and typPodpisu below are
			// created when absent.
			Node n = PomocnikXPath.dajWezel(doc,"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis");	
			n.setNodeValue(podpis);	

			// The signer recorded in the document is always the current login name.
			n = PomocnikXPath.dajWezel(doc,"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@idPodpisujacego");	
			
			if (n == null)
				utworzLubUstaw(doc,"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@idPodpisujacego",DaneGlobalne.nazwaLogowania);		
			else
				n.setNodeValue(DaneGlobalne.nazwaLogowania);						
			
			n = PomocnikXPath.dajWezel(doc,"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@typPodpisu");	
				
			if (n == null)
				utworzLubUstaw(doc,"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@typPodpisu",typPodpisu);		
			else
				n.setNodeValue(typPodpisu);	
			
			
			// Walks the controls on the given pages and updates fields bound to the podpis and
			// idPodpisujacego paths, so the open form shows the same values as the DOM; typPodpisu
			// has no field update.
			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
				
        		public void wywolaj(IWolacz iw) {
        			
        			// Controls that do not hold a field value are skipped.
        			if (!(iw instanceof IWartoscPola))
        				return ;
        			
        			IWartoscPola iww = (IWartoscPola)iw;
        			
        			if  ("/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis".equals(iww.dajXpath())) {
        				iww.ustawWartosc(podpis);
        			}
        			
        			if  ("/wniosek/pytanie/parametry/dokument/podpisy/podpis/@idPodpisujacego".equals(iww.dajXpath())) {
        				
						iww.ustawWartosc(DaneGlobalne.nazwaLogowania);
				}
	    	}},strony);        	
		}
		catch(Exception e) {
			// Any failure while inserting the signature is only logged, and sending continues with
			// whatever the DOM holds.
			DaneGlobalne.dajLogBld().dodajBlad("wstawPodpisDoWniosku()",1,e);
		}
	}   	
}
