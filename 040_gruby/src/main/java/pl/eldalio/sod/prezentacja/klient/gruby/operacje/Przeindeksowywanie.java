/*
 * Rebuilds the document index inside a modal dialog that shows a progress bar and an abort button.
 * The constructor lays out the dialog, starts a worker thread and then calls setVisible, which
 * blocks the caller until the thread disposes the dialog. The worker first visits the working
 * directory and then each entry of the sent directory, using FilenameFilter.accept as a per-file
 * callback. Each file is parsed as XML and matched to a request class, first by its type id and
 * version attributes and otherwise by the file-name prefix. The request's index data is then
 * passed to the indexing helper. Failures are gathered into a shared list; if there are any, an
 * error report is shown, otherwise the index is sorted and the main menu is enabled again.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JProgressBar;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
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
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenedzerWersji;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.RaportBledow;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.WersjaDokumentu;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;

/**
 * Wykonuje przeindeksowywanie
 * 
 */
public class Przeindeksowywanie extends JDialog {
	/**
	 * Fixed dialog size in pixels, also used to centre the dialog on the screen.
	 */
	public static final int SZEROKOSC=400;
	public static final int WYSOKOSC=200;
	/**
	 * Parent of the warning shown on abort or failure: the owner dialog in the first constructor
	 * and this dialog in the second.
	 */
	private Component ja=null;
	private JProgressBar progress=new JProgressBar();
	private PdButton btPrzerwij=new PdButton("Przerwij");	
	private JLabel jlOpis=new JLabel();
	/**
	 * Set by the abort button on the event thread; the worker reads it before each file and after
	 * each directory.
	 */
	private boolean przerwij=false;
	/**
	 * Set by failing files, then recomputed from the size of the error list once scanning ends.
	 */
	private boolean bladIndeksowania=false;
	private PomocnikIndeksowania pomi = null;
	/**
	 * Message carried by the InterruptedException raised on user abort.
	 */
	private String komunikatPrzerwania="Przerwa na życzenie użytkownika";
	
	public Przeindeksowywanie(JDialog owner, PomocnikIndeksowania pi, int ilePlikow) {
		super(owner);
		ja=owner;
		
		// Only when the dialog has a dialog owner does the abort message also warn that the index
		// rebuild must be finished without delay.
		komunikatPrzerwania=komunikatPrzerwania+"\nUwaga należy niezwłocznie dokończyć przebudowanie indeksu";
		
		inicjalizacja(pi, ilePlikow);
	}
	public Przeindeksowywanie(Frame owner, PomocnikIndeksowania pi, int ilePlikow) {
		super(owner);
		ja=this;
		
		inicjalizacja(pi, ilePlikow);
	}
	
	private void inicjalizacja(PomocnikIndeksowania pi, int ilePlikow){
		// Error list shared by both filter callbacks and read after the scan; each entry names a
		// file that failed.
		ArrayList bledy=new ArrayList();
		
		pomi=pi;
		this.setBackground(DaneGlobalne.kolorKlienta);
		this.setTitle("Przebudowywanie indeksu");
		// A null layout is needed so that the absolute setBounds calls below take effect.
		this.getContentPane().setLayout(null);
		Toolkit t = Toolkit.getDefaultToolkit();
		
		Dimension ekran = t.getScreenSize();
		this.setSize(SZEROKOSC, WYSOKOSC);
		// Centres the dialog; for example, a 1920x1080 screen gives the position (760, 440).
		this.setLocation((ekran.width - SZEROKOSC) / 2, (ekran.height - WYSOKOSC) / 2);
		this.setResizable(false);
		// The window close button is ignored, so only the worker's dispose ends the dialog.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		jlOpis.setBounds(10, 70, 370, 20);
		progress.setBounds(10, 100, 370, 20);
		progress.setForeground(DaneGlobalne.kolorProgressa);
		progress.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		btPrzerwij.setBounds(150, 140, 100, 20);		
		
		this.getContentPane().add(progress);
		this.getContentPane().add(btPrzerwij);
		this.getContentPane().add(jlOpis);
		
		progress.setMinimum(0);
		// Each call to dodajIndeksJezeliMozna adds one, skipped directories included, so the bar
		// fills only if ilePlikow matches the number of entries visited.
		progress.setMaximum(ilePlikow);
		progress.setValue(0);

		btPrzerwij.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						przerwij=true;
					}
				}
			);	

		
		// The dialog is made modal before the worker starts, so setVisible at the end of this
		// method blocks until dispose.
		this.setModal(true);
		
		new Thread()
		{
			public void run()
			{
				try{
					// The half-second pause gives setVisible time to show the dialog before any
					// file is processed.
					sleep(500);
					// list() serves only to visit each name; accept always returns false, so the
					// returned array is empty and ignored.
					PomocnikWniosku.dajKatalogRoboczy().list(
						new FilenameFilter() {
							public boolean accept(File dir, String name) {							
								try{
									// After an abort, the remaining names are passed over without
									// processing.
									if(przerwij) return false;
									
									dodajIndeksJezeliMozna(dir, name, bledy);
								} catch(Exception e){
									// A bad file is logged and recorded, and scanning carries on
									// with the next name.
									DaneGlobalne.dajLogBld().dodajBlad("Przebudowywaie indeksu zostało przerwane\n\nPlik " + name + "\n"
											 + " w katalogu " + dir + "\n"
											 + "ma niepoprawny format", 1, e);								
									bledy.add("Plik " + name + "\n"
											 + " w katalogu " + dir + "\n"
											 + "ma niepoprawny format");
									bladIndeksowania=true;
								}
								return false;
							}
						}					
					);
					// The abort is checked after the working directory and again after each
					// subdirectory of the sent directory.
					if(przerwij) throw new InterruptedException(komunikatPrzerwania);
					
					File[] katalogi=PomocnikWniosku.dajKatalogWyslane().listFiles();
					
					// Each entry is scanned one level deep; nested directories are skipped by the
					// isDirectory check in dodajIndeksJezeliMozna.
					for(int i=0; i<katalogi.length; i++){
						katalogi[i].list(
							new FilenameFilter() {
								public boolean accept(File dir, String name) {
									try{
										if(przerwij) return false;
										
										dodajIndeksJezeliMozna(dir, name, bledy);
									} catch(Exception e){
										bledy.add("Plik " + name + "\n"
												 + " w katalogu " + dir + "\n"
												 + "ma niepoprawny format");
										
										DaneGlobalne.dajLogBld().dodajBlad("Przebudowywaie indeksu zostało przerwane\n\nPlik " + name + "\n"
												 + " w katalogu " + dir + "\n"
												 + "ma niepoprawny format", 1, e);
										bladIndeksowania=true;
									}
									return false;
								}
							}					
						);
						if(przerwij) throw new InterruptedException(komunikatPrzerwania);
					}
					
					bladIndeksowania = bledy.size()>0;

					// If anything failed, every collected message is shown, and the exception
					// sends control to the warning branch, which skips sorting and menu
					// re-enabling.
					if(bladIndeksowania){
						RaportBledow raport=new RaportBledow(DaneGlobalne.ramkaAppleta, "Przebudowanie indeksu nie powiodło się", 
								bledy.toArray(), "<html><b>Liczba błędów, które wystpily podczas przebudowywania indeksu: " + bledy.size() + "</b></html>");
						
						raport.setVisible(true);
						throw new InterruptedException("Przebudowanie indeksu nie powiodło się");
					}
					
					if(!bladIndeksowania){
						// Sorting runs only after a scan with no errors.
						jlOpis.setText("Proszę czekać, trwa sortowanie");
						PomocnikIndeksowania.dajInstancje().sortowanie();
					}
					// The success message appears only when ObslugaZdarzen.przebudowanieIndeksu is
					// set; otherwise success is silent.
					if(!bladIndeksowania && ObslugaZdarzen.przebudowanieIndeksu){
						DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie\n", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie\n");
					}

					// The main menu is re-enabled only on this success path.
					DaneGlobalne.cc.menuGlowne.ustawDostepnosc(true);
				} catch(InterruptedException e){
					DaneGlobalne.dajKomDlg().pokaz(e.getMessage(), KomunikatDlg.OSTRZEZENIE, ja);
					DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(), 1, e);
				} finally{
					// Disposing the dialog always runs, which releases the blocked setVisible call
					// in the constructor.
					dispose();
				}
			}
		}.start();
		
		this.setVisible(true);	
	}
	
	/**
	 * Indexes one directory entry and reports it in the label. Any exception is logged and
	 * rethrown so the caller records the file as bad, and the progress bar advances in every case.
	 */
	private void dodajIndeksJezeliMozna(File dir, String name, ArrayList bledy) throws Exception{
		try{
			jlOpis.setText("Przetwarzanie: " + name);
			File f=new File(dir.getAbsolutePath() + "/" + name);			
			if(f.isDirectory()) return;
			
			// The prefix is the text before the first underscore; for example, "wnd3_12.xml" gives
			// "wnd3". It is read only if the attribute lookup finds no class.
			StringTokenizer st=new StringTokenizer(name, "_");
			DOMParser parser=new DOMParser();
			// Zewnętrzne encje nie są rozwijane
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(new InputSource(new FileInputStream(f)));
			Document doc=parser.getDocument();
			CLWniosekAbstrakcyjny wn=utworzInstancjeWniosku(doc);
		
			//Nie udało się zbudować instancji wniosku poprzez wersjęTypu i idTypu wiec budujemy poprzez prefix nazwy pliku
			if(wn==null){
				wn=utworzInstancjeWnioskuNaPodstawiePrefixu(st);
			}
		
			// A file matched by neither lookup is skipped without an error, though it still counts
			// toward the progress bar.
			if(wn!=null){
				// The request receives the parsed document before its index data is read.
				wn.ustawDOM(doc);
				DaneIndeksowe d=wn.pobierzDaneIndeksowe();
				pomi.ustawIndeks(d, true);
			}
		} catch(Exception e){
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(), 1, e);
			throw e;
		} finally{
			// Runs in the finally block so that directories and failing files also advance the
			// progress bar.
			progress.setValue(progress.getValue()+1);
		}		
	}
	
	/**
	 * Maps the first token to a new request object; an unknown prefix returns null. A name with no
	 * underscore yields the whole name, for example "wnd.xml", which matches nothing.
	 */
	private CLWniosekAbstrakcyjny utworzInstancjeWnioskuNaPodstawiePrefixu(StringTokenizer st){
		CLWniosekAbstrakcyjny wn=null;
		String prefix=st.nextToken();
		
		// Some prefixes are literals and others are class constants; every comparison is
		// case-sensitive.
		if(prefix.equals("infd")){
			wn=new WniosekINFD();
		}else if(prefix.equals(WniosekINFDP.prefix)){
			wn=new WniosekINFDP();
		}else if(prefix.equals(WniosekINFDZ.prefix)){
			wn=new WniosekINFDZ();
		}else if(prefix.equals(WniosekINFDR.prefix)){
			wn=new WniosekINFDR();
		}else if(prefix.equals(WniosekINFUR.prefix)){
			wn=new WniosekINFUR();
		}else if(prefix.equals("wnd")){
			wn=new WniosekWND();
		}else if(prefix.equals("wnd2")){
			wn=new WniosekWND2();
		}else if(prefix.equals("wnd3")){
			wn=new WniosekWND3();
		}else if(prefix.equals("wnd4")){
			wn=new WniosekWND4();
		}else if(prefix.equals("wnd5")){
			wn=new WniosekWND5();
		}else if(prefix.equals("wnd6")){
			wn=new WniosekWND6();
		}else if(prefix.equals("wnu")){
			wn=new WniosekWNU();
		}else if(prefix.equals("wnu2")){
			wn=new WniosekWNU2();
		}else if(prefix.equals(WniosekINFUP.prefix)){
			wn=new WniosekINFUP();
		}else if(prefix.equals(WniosekINFUZ.prefix)){
			wn=new WniosekINFUZ();
		}else if(prefix.equals(WniosekINFUG.prefix)){
			wn=new WniosekINFUG();
		}else if(prefix.equals(WniosekINFUA.prefix)){
			wn=new WniosekINFUA();
		}else if(prefix.equals(WniosekINFDZ3.prefix)){
			wn=new WniosekINFDZ3();
		}else if(prefix.equals(WniosekINFOPP.prefix)){
			wn=new WniosekINFOPP();
		}else if(prefix.equals(WniosekINFOPR.prefix)){
			wn=new WniosekINFOPR();
		}

		return wn;
	}
	
	/**
	 * Reads the wersjaTypu and idTypu attributes of the dokument element and asks the version
	 * manager for a matching document version. Returns null if either attribute is missing or no
	 * version matches, which makes the caller fall back to the file-name prefix.
	 */
	private CLWniosekAbstrakcyjny utworzInstancjeWniosku(Document doc) throws DOMException{
		CLWniosekAbstrakcyjny wn=null;
		
		Node dokument=PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument");
		Node wersjaTypu=dokument.getAttributes().getNamedItem("wersjaTypu");
		Node idTypu=dokument.getAttributes().getNamedItem("idTypu");
		
		if(wersjaTypu==null) return null;
		if(idTypu==null) return null;
		
		WersjaDokumentu wd=MenedzerWersji.znajdzWersjeDokumentuPoIDiWersji(idTypu.getNodeValue(), wersjaTypu.getNodeValue());
		if(wd!=null){
			wn=wd.utworzInstancjeWniosku();				
		}
		
		
		return wn;
	}
}
