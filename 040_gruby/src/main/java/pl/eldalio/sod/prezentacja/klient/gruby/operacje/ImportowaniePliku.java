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

// Modal dialog that imports files of several document types and shows the import progress.
public class ImportowaniePliku extends JDialog{
	
	public static final int SZEROKOSC = 400; 
	public static final int WYSOKOSC = 300;
	
	private JDialog ja = null;
	
	private AbsSzablonKontrolek szablonKontrolekINFDP = new SzablonKontrolekINFDP();
	/**
	 * Flag arrays indexable from 0 to 65534.
	 */
	private boolean[] numeryKolejneZalacznikowINFDP = new boolean[65535];
	private boolean[] numeryKolejneZalacznikowINFOPP = new boolean[65535];
	private Hashtable numeryPeselInfdp = new Hashtable();
	private NodeList szablonDOMwINFDP = null;
	
	private AbsSzablonKontrolek szablonKontrolekINFUP = new SzablonKontrolekINFUP();
	private AbsSzablonKontrolek szablonKontrolekINFOPP = new SzablonKontrolekINFOPP();
	private boolean[] numeryKolejneZalacznikowINFUP = new boolean[65535];
	private Hashtable numeryPeselInfup = new Hashtable();
	private NodeList szablonDOMwINFUP = null;
	private NodeList szablonDOMwINFOPP = null;
	
	private String wynagrodzenieMinDoWalidacjiINFDP = null;
	
	final private String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

	
	private JProgressBar progress = new JProgressBar(); //pasek postępu
	private PdButton btPrzerwij = new PdButton("Przerwij");  //przycisk przerwij
	private JLabel jlEtykieta = new JLabel(""); //opisy kolejnych kroków importu
	private boolean przerwij = false;
	private boolean ok = false;
	private CLListaPlikow listaPlikow = null;
	private int ilePlikow = 0;
	
	public ImportowaniePliku(Frame owner, final String[] pliki, final Vector listaBledow, final  Hashtable zalaczniki, CLListaPlikow listaPlikow){
		super(owner);
		// Keeps a reference to the dialog so it can be passed as the owner of the
		// WyborDokumentuNad dialogs opened during the import.
		ja = this;
		
		this.listaPlikow = listaPlikow;
		
		setBackground(DaneGlobalne.kolorKlienta);
		setTitle("Importowanie pliku");
		getContentPane().setLayout(null);
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension ekran = t.getScreenSize();
		setSize(SZEROKOSC, WYSOKOSC);
		setLocation((ekran.width - SZEROKOSC) / 2, (ekran.height - WYSOKOSC) / 2);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); //usunięcie reakcji na ALT+F4
		
		
		jlEtykieta.setBounds(10, 130, SZEROKOSC-30, 20);
		getContentPane().add(jlEtykieta);


		progress.setBounds(10, 150, SZEROKOSC-30, 20);
		progress.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		progress.setForeground(DaneGlobalne.kolorProgressa);
		
		btPrzerwij.setBounds(150, WYSOKOSC - 60, 100, 20);
		getContentPane().add(progress);
		getContentPane().add(btPrzerwij);
		
		btPrzerwij.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// This only raises a flag. The import thread has to poll przerwij to stop, so a
				// click never interrupts a step that is already running.
				przerwij = true;
			}});

		setModal(true);
		
		//uruchomienie wątku, który wykonuje import
		Thread start = new Thread(){
			
			public void run(){
				  importuj(pliki, listaBledow, zalaczniki);
			}
		};
		
		start.start();
		
		// The dialog is modal, so setVisible blocks the constructor until the dialog is closed.
		// The import thread is therefore started first so it can run while the dialog is showing.
		setVisible(true);
	}

	
	
	/**
	 * Sets the progress bar range. ilePlikow counts the main files plus their attachments, and the
	 * bar maximum counts each main file once and each attachment twice. For example, 3 files where
	 * one starts with "infd_" and the "infd" vector holds 4 attachments give ilePlikow 7 and a
	 * maximum of 11.
	 */
	private void ustawPasekPostepu(String[] pliki, Hashtable zalaczniki){
		ilePlikow = pliki.length;
		
		int pr = ilePlikow;
		
		
		for(int i=0;i<pliki.length;i++){
			StringTokenizer st = new StringTokenizer(pliki[i],"_");
			
			// A name that is empty or made only of underscores has no token. It is skipped but
			// still counts once in both totals.
			if(st.countTokens()==0)
				continue;
			
			// The type comes from the text before the first underscore, ignoring case. An unknown
			// prefix adds no attachments.
			String prefix = st.nextToken().toLowerCase();
			
			String typWnioskuGlownego=null;
			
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
				
				// The attachments are looked up by type, not by file, so every file with the same
				// prefix adds the same vector's size again.
				Vector vectorZalaczniki = (Vector)zalaczniki.get(typWnioskuGlownego);
				if(vectorZalaczniki!=null){
					ilePlikow = ilePlikow + vectorZalaczniki.size();
					pr = pr + 2*vectorZalaczniki.size();
				}
			}
		}
		
		progress.setMinimum(0);
		progress.setMaximum(pr);
		progress.setValue(0);
	}
	
	
	
	/**
	 * Imports one WND file. It returns null without recording an error when probaImportu yields
	 * nothing. An invalid document is added to listaBledow and still returned. Choosing "anuluj"
	 * in the parent-document dialog cancels the current screen and aborts the whole import with
	 * InterruptedException.
	 */
	private ZaimportowanyDokument importWND(String plik, Vector plikiWKataloguImport, Vector plikiWKataloguRobocze, Vector listaBledow) throws InterruptedException{
		
		
			ZaimportowanyDokument zdoc = probaImportu(plik, "wnd.xsd", "wnd");
			
			if(zdoc==null) return null;
			
			String idDokumentuNad = null;
			boolean anulowany = false;
			
			// parseInt throws NumberFormatException if idTypu is missing or not numeric.
			int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
					
					
			// WND reads the period from daneInformacji. The other types read it from the dokument
			// element.
			String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),xPathOkresSprawozdawczy);
					
					
			// Only a correction asks the user which parent document it belongs to. For any other
			// type idDokumentuNad stays null and the parent link is left untouched.
			if(idTypu==WniosekWND.dajTypKorekty()){
				idDokumentuNad = new WyborDokumentuNad(ja, "wnd", okres,true).pokazDialog();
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
					// Any other answer must contain an underscore with the id after it. Without
					// one, this index throws ArrayIndexOutOfBoundsException.
					idDokumentuNad = idDokumentuNad.split("_")[1];
					PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
				}
			}
			
		
		if(zdoc.poprawny() && !anulowany){
			WniosekWND wnd = new WniosekWND();
			// The signer name is written before the document is handed to the form.
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", new PodpisWiadomosci().dajImieNazwisko("PFRONCERT",null));
			wnd.ustawDOM(zdoc.dajDokument());
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@dataWplywu", "");
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
			// An id is assigned only after idDokumentuTemp has been emptied and before saving, so
			// the saved form gets its id here.
			PomocnikDOM.ustawIdJezeliPotrzeba(wnd.dajWniosekDOM());
			wnd.zapiszWniosek(false,false);
			// The source file and the saved working file are added as a pair, only on success.
			plikiWKataloguImport.add(plik);
			plikiWKataloguRobocze.add(wnd.dajNazwePlikuWKataloguRobocze());
			
		}
		else{
			// Cancelling is reported by exception rather than listed as an error, so it stops the
			// remaining files too.
			if(anulowany)
				throw new InterruptedException("Anulowano import");
				
			listaBledow.add(zdoc);
		}
		
		return zdoc;
	}
	
/**
 * Same flow as importWND, but the period comes from the dokument element. Import calculations also
 * run once the DOM is set.
 */
private ZaimportowanyDokument importINFDR(String plik, Vector plikiWKataloguImport, Vector plikiWKataloguRobocze, Vector listaBledow) throws InterruptedException{
		
		
	ZaimportowanyDokument zdoc = probaImportu(plik,"infdr.xsd",WniosekINFDR.prefix);
			
			if(zdoc==null) return zdoc;
			
			String idDokumentuNad = null;
			boolean anulowany = false;
			
			int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
					
					
			String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
					
					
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
					idDokumentuNad = idDokumentuNad.split("_")[1];
					PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
				}
			}
			
		
		if(zdoc.poprawny() && !anulowany){
			WniosekINFDR infdr = new WniosekINFDR();
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", new PodpisWiadomosci().dajImieNazwisko("PFRONCERT",null));
			infdr.ustawDOM(zdoc.dajDokument());
			
			// The calculations run on the set DOM before the date and temporary id are cleared and
			// before saving.
			infdr.obliczeniaImportu();
			
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@dataWplywu", "");
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
			PomocnikDOM.ustawIdJezeliPotrzeba(infdr.dajWniosekDOM());
			infdr.zapiszWniosek(false,false);
			plikiWKataloguImport.add(plik);
			plikiWKataloguRobocze.add(infdr.dajNazwePlikuWKataloguRobocze());
			
		}
		else{
			if(anulowany)
				throw new InterruptedException("Anulowano import");
				
			listaBledow.add(zdoc);
		}
		
		return zdoc;
	}


/**
 * Same flow as importINFDR, using the infdr3 schema and WniosekINFDR3.
 */
private ZaimportowanyDokument importINFDR3(String plik, Vector plikiWKataloguImport, Vector plikiWKataloguRobocze, Vector listaBledow) throws InterruptedException{
	
	
	ZaimportowanyDokument zdoc = probaImportu(plik,"infdr3.xsd",WniosekINFDR3.prefix);
			
			if(zdoc==null) return zdoc;
			
			String idDokumentuNad = null;
			boolean anulowany = false;
			
			int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
					
					
			String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
					
					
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
			
			infdr3.obliczeniaImportu();
			
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@dataWplywu", "");
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
			PomocnikDOM.ustawIdJezeliPotrzeba(infdr3.dajWniosekDOM());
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
 * Same flow as importINFDR, using the infur schema and WniosekINFUR.
 */
private ZaimportowanyDokument importINFUR(String plik, Vector plikiWKataloguImport, Vector plikiWKataloguRobocze, Vector listaBledow) throws InterruptedException{
	
	
	ZaimportowanyDokument zdoc = probaImportu(plik,"infur.xsd",WniosekINFUR.prefix);
			
			if(zdoc==null) return zdoc;
			
			String idDokumentuNad = null;
			boolean anulowany = false;
			
			int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
					
					
			String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
					
					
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
			
			infur.obliczeniaImportu();
			
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@dataWplywu", "");
			PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
			PomocnikDOM.ustawIdJezeliPotrzeba(infur.dajWniosekDOM());
			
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
	

}
