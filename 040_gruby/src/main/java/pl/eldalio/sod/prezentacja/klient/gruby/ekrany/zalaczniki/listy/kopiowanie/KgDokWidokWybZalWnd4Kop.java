/*
 * Builds a Swing screen that lists the attachment entries of one parent document and copies the
 * marked ones, together with the parent XML, into a new report period. znajdzWnioski walks the
 * attachment index, keeps INF-D-P entries whose parent id equals idDokumentu and that pass the
 * PESEL or surname filter, and fills the result table. The copy button runs przygotujPliki on the
 * template file: it re-identifies the document, overwrites employer data with the current user's
 * parameters, blanks per-period figures, asks for the target period and works out the target
 * version. It then copies the marked attachments, and on success opens the form editor for version
 * 4, 5 or 6. The table, plik and idDokumentu are shared by the listeners, so a search must fill
 * and mark the table before copying.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.KgDokFormularzWnD5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.KgDokFormularzWnD6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.KgDokWidokZalacznikP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokWidokZalacznikOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPolePESEL;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoleTekstowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KopiowanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.UsuwanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Uses a null layout, so every child below is placed by absolute setBounds coordinates inside this
 * panel or inside the criteria group panel.
 */
public class KgDokWidokWybZalWnd4Kop extends  JPanel implements IEkran
{

	/**
	 * Added before the group panel, so it sits above that panel in Swing z-order; being opaque in
	 * the client colour, it hides the piece of etched border behind it and works as a caption on
	 * the frame.
	 */
	private final JLabel lbWarunkiWyboru = new JLabel("<html><center><b>Warunki wyboru</b></center></html>");

	protected final JPanel jpWarunkiWyboru= new JPanel();
	/**
	 * Has priority over the surname field in znajdzWnioski: when it is non-empty the surname field
	 * is ignored.
	 */
	protected final CLPolePESEL polePesel = new CLPolePESEL();
	/**
	 * Applied only when the PESEL field is empty, and compared ignoring case; its input length is
	 * capped at 50 by the constructor.
	 */
	protected CLPoleTekstowe nazwiskoPracownika= new CLPoleTekstowe();

	private final JLabel lbPesel = new JLabel("PESEL pracownika");
	private JLabel lbNazwiskoPracownika = new JLabel("Nazwisko pracownika");

    private final PdButton btOdswiez=new PdButton("Odśwież");
    private final PdButton btNoweWar=new PdButton("Nowe warunki");
    private final PdButton btKopiuj=new PdButton("Kopiuj");
    private final PdButton btSzczegoly=new PdButton("Szczegóły");
    private final PdButton btZaznacz=new PdButton("<html>Zaznacz<br>wszystkie</html>");
    private final PdButton btOdznacz=new PdButton("<html>Odznacz<br>wszystkie</html>");

    public PdButton dajBtKopiuj() {
		return btKopiuj;
	}

	public TabelaWynikowWybZalKop dajTabeleWynikow() {
		return tabela;
	}

    /**
     * Holds the search results; its marked rows decide both whether a version-change notice is
     * needed and which attachments KopiowanieZalacznikow copies.
     */
    private final TabelaWynikowWybZalKop tabela= new TabelaWynikowWybZalKop();

    /**
     * Base width for the criteria labels: the PESEL label gets 190 - 40 = 150 pixels and the
     * surname label 190 - 50 = 140.
     */
    private final int DL = 190;

    /**
     * Shifts the criteria right inside the group panel: labels start at x = 10 + 95 = 105 and
     * fields at x = 160 + 95 = 255.
     */
    private final int X_SHIFT=95;

    /**
     * Parent document id; znajdzWnioski lists only index entries whose parent id equals it, and
     * does nothing while it is null.
     */
    private String idDokumentu=null;
    
	public PdButton dajBtZaznacz() {
		return btZaznacz;
	}
    
	public PdButton dajBtOdswiez() {
		return btOdswiez;
	}
    
    /**
     * Path of the source XML that przygotujPliki loads as the template for the new document.
     */
    private String plik=null;
	
	/**
	 * Only lays out the controls and wires the listeners; no search runs here, so a caller such as
	 * odtworzEkran must call znajdzWnioski itself.
	 */
	public KgDokWidokWybZalWnd4Kop(String plik,String idDokumentu)
	{
		super();
		this.plik=plik;
		this.idDokumentu=idDokumentu;
		   
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		lbWarunkiWyboru.setBounds( 30, 0 , 100 , 20);
		lbWarunkiWyboru.setOpaque(true);
		lbWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(lbWarunkiWyboru);

		jpWarunkiWyboru.setBounds (10, 10, 540, 90);
		jpWarunkiWyboru.setLayout(null);
		jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
		jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(jpWarunkiWyboru);

		lbPesel.setBounds( 10+X_SHIFT , 10 , DL - 40, 20);
	
		jpWarunkiWyboru.add(lbPesel);

		polePesel.setBounds(160+X_SHIFT,10,100,20);
		jpWarunkiWyboru.add(polePesel);

		lbNazwiskoPracownika.setBounds(10+X_SHIFT, 50 , DL -50, 20);
		jpWarunkiWyboru.add(lbNazwiskoPracownika);
		
		nazwiskoPracownika.ustawDlugoscPola(50);
		nazwiskoPracownika.setBounds(160+X_SHIFT,50,250,20);
		jpWarunkiWyboru.add(nazwiskoPracownika);

		btOdswiez.setBounds( 560, 50 , 120, 30);
		add(btOdswiez);
	
		btNoweWar.setBounds( 560, 90 , 120, 30);
		add(btNoweWar);

		btKopiuj.setBounds( 560, 130, 120, 30);
		add(btKopiuj);
        
		btSzczegoly.setBounds( 560, 170 , 120, 30);
		add(btSzczegoly);
	
		btZaznacz.setBounds( 560, 210 , 120, 30);
		add(btZaznacz);
		
		btOdznacz.setBounds( 560, 250 , 120, 30);
		add(btOdznacz);

		tabela.setBounds (10, 110, 540, 350);
		add(tabela);

        // Re-runs the index search with whatever filter values are currently entered.
        btOdswiez.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){znajdzWnioski();}} );
        // Clears both filters but leaves the table as it is until the next refresh.
        btNoweWar.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){polePesel.ustawWartosc("");nazwiskoPracownika.setText("");}} );
        
        btKopiuj.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
        	//Kopiowanie
			Document doc=przygotujPliki(plik);
			// przygotujPliki returns null whenever the copy is aborted (cancelled or invalid
			// period, refused downgrade, no marked rows, failed copy), and then no form opens.
			if (doc!=null) {
				// Resets the send state and fill date before any form sees the document.
				ustawWartosciNowegoWND(doc);
				// The anonymous form subclasses below can only capture a final local, so the
				// document is re-bound here for their akcjaAnuluj.
				final Document fdoc=doc;
				// Read after przygotujPliki has rewritten wersjaTypu to the target version, so the
				// chosen form matches the target period; a missing or non-numeric attribute makes
				// parseInt throw.
				int wersjaWniosku = Integer.parseInt( PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
				DaneGlobalne.dajLogBld().loguj("wersjaWniosku "+wersjaWniosku);
				// For a version other than 4, 5 or 6 no form is created, but inicjalizacjaKlasy
				// below still runs.
				if (wersjaWniosku == 4)
				{
					new KgDokFormularzWnD4(doc) {
						// Cancelling the new form deletes the attachments just copied under the
						// new document's temporary id, then calls powrot twice, stepping back two
						// screens.
						public void akcjaAnuluj() { usunZalaczniki(fdoc); DaneGlobalne.eh.powrot(); DaneGlobalne.eh.powrot(); }
					};
				}
				else if (wersjaWniosku == 5)
				{
					new KgDokFormularzWnD5(doc) {
						public void akcjaAnuluj() { usunZalaczniki(fdoc); DaneGlobalne.eh.powrot(); DaneGlobalne.eh.powrot(); }
					};
				} else if (wersjaWniosku == 6)
				{
					new KgDokFormularzWnD6(doc) {
						public void akcjaAnuluj() { usunZalaczniki(fdoc); DaneGlobalne.eh.powrot(); DaneGlobalne.eh.powrot(); }
					};
				}
				DaneGlobalne.eh.inicjalizacjaKlasy();
			}//if doc!=null
		}} );

        btSzczegoly.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e)
		{
			// Works on the highlighted row, not on the marked ones; with nothing highlighted the
			// click does nothing.
			TabelaWynikowWybZalKop.Wiersz wiersz=tabela.dajWybranyWiersz(); if(wiersz==null){return;}
        	// Registers this screen's state before leaving it, so that returning rebuilds the list
        	// with the same PESEL and search.
        	dodajStrone();
        	DaneGlobalne.eh.usunStaryWniosek();
        	AbsZalacznik lista;
        	try
        	{
	            // An INF-D-P row opens the KgDokWidokZalacznikP view; every other type opens the
	            // KgDokWidokZalacznikOPP view with mode "S". The row's version string is parsed to
	            // an int for both.
	            lista= ("INF-D-P".equals(wiersz.typ)?
	            		(AbsZalacznik) new KgDokWidokZalacznikP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku), null) :
	            		(AbsZalacznik) new KgDokWidokZalacznikOPP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku),"S", null));
        	}catch(ENiewaznyIndeks e1)
        	{
        		// The index no longer matches the files: the pending screen change is cancelled, a
        		// reindex is forced, and no preview is shown.
        		DaneGlobalne.eh.anuluj();
        		PomocnikWniosku.wymusReindeks();
        		return;
        	}// try-catch.
            DaneGlobalne.eh.inicjalizacjaKlasy();
            // The preview is started only after the framework has initialised the new screen.
            lista.podglad();
		}});
        
        btZaznacz.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e)
		{tabela.zaznaczWszystkie();}} );
        
        btOdznacz.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e)
		{tabela.odznaczWszystkie();}} );
        
	}

	/**
	 * Parses a file into a DOM with Xerces and returns null on any failure after logging it.
	 * External general and parameter entities are disabled, so a DOCTYPE in the file cannot pull
	 * in outside content.
	 */
	private Document wczytajPlik(String nazwa)
	{
		DOMParser parser=new DOMParser(); 
		try
		{
			// zewnetrzne encje nie sa wczytywane
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(new InputSource(new FileInputStream(nazwa)));return parser.getDocument();}
		catch(Exception e)
		{DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik",1,e);return null;}
	}

	/**
	 * Strips the signature value and the temporary document id, sets the signer name from
	 * PodpisWiadomosci, and returns the result of ustawIdJezeliPotrzeba. przygotujPliki uses that
	 * result as the parent id of the copied attachments; null aborts the copy.
	 */
	private String ustawNowyID(Document doc)
	{
		if(doc==null){return null;}
		// usuwanie podpisów i id dokumentu.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
		// ustawianie nowej osoby podpisujacej...
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", 
			new PodpisWiadomosci().dajImieNazwisko("PFRONCERT",null));
		return PomocnikDOM.ustawIdJezeliPotrzeba(doc);
	}

	
	/**
	 * Turns the template file into the new document and copies the marked attachments. Any null
	 * return means abort, and only the in-memory DOM has been touched before the attachment copy
	 * starts. The step order matters: the source version is derived from the old period before the
	 * period is overwritten.
	 */
	private Document przygotujPliki(String nazwaPliku)
	{
		if(nazwaPliku==null){return null;}
		Document doc=wczytajPlik(nazwaPliku);
		if(doc==null) {return null;}
	 	String idNad=ustawNowyID(doc);
	 	if(idNad==null) {return null;}
		// Employer identity, address, correspondence address and contact attributes are
		// overwritten with the current user's parameters from parametryPrac, so the copy belongs
		// to that employer whatever the source contained.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",DaneGlobalne.parametryPrac.dajParametr("nip"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy",DaneGlobalne.parametryPrac.dajParametr("pelnaNazwaPracodawcy"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy",DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd",DaneGlobalne.parametryPrac.dajParametr("pkd"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci",DaneGlobalne.parametryPrac.dajParametr("formaWlasnosci"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna",DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@szczegolowaFormaPrawna",DaneGlobalne.parametryPrac.dajParametr("szczegolowaFormaPrawna"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta",DaneGlobalne.parametryPrac.dajParametr("poczta"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",DaneGlobalne.parametryPrac.dajParametr("ulica"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon",DaneGlobalne.parametryPrac.dajParametr("telefon"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks",DaneGlobalne.parametryPrac.dajParametr("faks"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email",DaneGlobalne.parametryPrac.dajParametr("email"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak",DaneGlobalne.parametryPrac.dajParametr("adresJak"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",DaneGlobalne.parametryPrac.dajParametr("kodPocztowyKoresp"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",DaneGlobalne.parametryPrac.dajParametr("pocztaKoresp"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",DaneGlobalne.parametryPrac.dajParametr("miejscowoscKoresp"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",DaneGlobalne.parametryPrac.dajParametr("ulicaKoresp"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",DaneGlobalne.parametryPrac.dajParametr("nrDomuKoresp"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",DaneGlobalne.parametryPrac.dajParametr("nrLokaluKoresp"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",DaneGlobalne.parametryPrac.dajParametr("telefonKoresp"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",DaneGlobalne.parametryPrac.dajParametr("faksKoresp"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",DaneGlobalne.parametryPrac.dajParametr("emailKoresp"));
		
		//Czysczenie wybranych pól wniosku.
		PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem","");
		PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP","");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni","");
		
		PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresOgolem","");
		PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresNiepelnosprawni","");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem","");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni","");

		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem","");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni","");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy","N");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy","N");
		
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP","N");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ","N");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC","N");

		// sprawdzanie wersji tego pliku.
		String okresWniosku=PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		// Mapowanie z pliku na wersję z tabel.
		int znane =("Z".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))?
				WniosekWND4.dajTypWniosku() : WniosekWND4.dajTypKorekty());
		// The version number in the XML wins over the one derived from the period: if the lookup
		// gives 3 but wersjaTypu says 2, the source version is 2.
		int  wersjaWniosku = PomocnikWniosku.dajNumerWersji(znane, "Z", okresWniosku);
		int  wersjaWnioskuZXml = Integer.parseInt( PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
		if (wersjaWniosku != wersjaWnioskuZXml){
			wersjaWniosku = wersjaWnioskuZXml;
		}
		String okresDocelowy =null;
		// Przekdiwanie okresu sprawozdawczego do docelowego.
		okresDocelowy = DaneGlobalne.dajKomDlg().wprowadz("Podaj docelowy okres sprawozdawczy (format MM-RRRR)", "Wybór okresu sprawozdawczego", this);
		if (okresDocelowy==null) {return null;}
		try {
			// Called only to validate the input; the parsed date is not used, and a ParseException
			// shows an error and aborts.
			PdFormat.dajDateOkresuSprawozdawczego(okresDocelowy);
		} catch (ParseException s) {
			DaneGlobalne.dajKomDlg().pokaz("Błędny okres sprawozdawczy", KomunikatDlg.BLAD, this);
			DaneGlobalne.dajLogBld().loguj("Błędny okres sprawozdawczy");
			return null;
		}
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
		boolean czyZmianaWersji = false;
		znane =("Z".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))?
				WniosekWND4.dajTypWniosku() : WniosekWND4.dajTypKorekty());
		// Version in force for the target period, looked up with the same type code rule as the
		// source.
		int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(znane, "Z",okresDocelowy);
		// Copying a version 2 document into a period that uses version 1 is refused with an error.
		if (wersjaWniosku==2 && wersjaDocelowa==1){
			DaneGlobalne.dajKomDlg().pokaz("Wniosek WN-D w wersji, która nie może być skopiowana do żądanego okresu. Kopiowanie nie jest możliwe.", KomunikatDlg.BLAD, this);
			DaneGlobalne.dajLogBld().loguj("Wniosek WN-D w wersji, która nie może być skopiowana do żądanego okresu. Kopiowanie nie jest możliwe.");
			return null;
		}
		// Only on a version change are the marked rows inspected here; an empty or missing
		// selection aborts before the version is rewritten.
		if (wersjaWniosku != wersjaDocelowa){
			czyZmianaWersji = true;
			Set<TabelaWynikowWybZalKop.Wiersz> wiersze=tabela.dajZaznaczoneWiersze(); 
	        if(wiersze==null || wiersze.isEmpty()) {return null;}
	        boolean czyJestInfdP = false;
	    	for (Iterator<TabelaWynikowWybZalKop.Wiersz> iterator = wiersze.iterator(); iterator.hasNext();) {
	    		TabelaWynikowWybZalKop.Wiersz wiersz = iterator.next();
	    		if (wiersz.kopiuj) {
		        	if ("INF-D-P".equals(wiersz.typ)) {
		        		czyJestInfdP = true;
		        	}
	    		} //  if (wiersz.kopiuj) {
	    	} // for()
	    	// A notice appears only if a marked row is INF-D-P, and the text depends on the
	    	// version pair. A sum of 3 means 1 to 2, since 2 to 1 was refused above. Moving from 1
	    	// or 2 to 3 or to 4 shows the same second text. Other pairs show nothing.
	    	if (czyJestInfdP){
	    		String trescKomunikatu = null;
    			if (wersjaWniosku + wersjaDocelowa ==3)		{
    				trescKomunikatu = new String("<html>Od dnia 1 stycznia 2005r. obowiązującym jest wzór dokumentu określony<br> w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br> z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>");
    			} else if ((wersjaWniosku == 2 && wersjaDocelowa == 3) ||
    				(wersjaWniosku == 1 && wersjaDocelowa == 3)) {
    				// Komunikat o zmianie 
    				trescKomunikatu = new String( "<html>Od dnia 1 czerwca 2005r. obowiązującym jest wzór dokumentu określony<br>" +
    						"w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br>" +
    						"z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz. 2835/, uwzględniający zmianą<br>" +
    						"objaśnienia nr 8 do załącznika nr 1 wprowadzoną Rozporządzeniem Ministra<br>" +
    						"Polityki Społecznej z dnia 24 maja 2005r. /Dz.U. Nr 94, poz. 793/<br></html>");
    			} else if ((wersjaWniosku == 2 && wersjaDocelowa == 4) ||
    				(wersjaWniosku == 1 && wersjaDocelowa == 4)) {
    				// Komunikat o zmianie 
    				trescKomunikatu = new String( "<html>Od dnia 1 czerwca 2005r. obowiązującym jest wzór dokumentu określony<br>" +
    						"w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br>" +
    						"z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz. 2835/, uwzględniający zmianą<br>" +
    						"objaśnienia nr 8 do załącznika nr 1 wprowadzoną Rozporządzeniem Ministra<br>" +
    						"Polityki Społecznej z dnia 24 maja 2005r. /Dz.U. Nr 94, poz. 793/<br></html>");
    			}
    			else if (wersjaWniosku == 1 && wersjaDocelowa > 2 && wersjaWniosku == 2 && wersjaDocelowa > 2){
    				trescKomunikatu = new String( 
    						"<html>Nie można skopiować wniosku w wersji "+wersjaWniosku+"<br>"+
    						" do okresu"+okresWniosku+"dla którego obowiązuje wersja "+wersjaDocelowa+
    						".</html>"); 
    			}
    			else if (wersjaWniosku == 1 && wersjaDocelowa > 2 && wersjaWniosku == 2 && wersjaDocelowa > 2){
    				trescKomunikatu = new String( 
    						"<html>Nie można skopiować wniosku w wersji "+wersjaWniosku+"<br>"+
    						" do okresu"+okresWniosku+"dla którego obowiązuje wersja "+wersjaDocelowa+
							".</html>"); 
    			}  
    			
    			// Purely informational: the copy goes on after the dialog whichever text was
    			// shown.
    			if	(trescKomunikatu != null) {
    				DaneGlobalne.dajKomDlg().pokazZTytulem(trescKomunikatu,"Zmiana wersji dokumentu INF-D-P",KomunikatDlg.INFORMACJA,DaneGlobalne.ramkaAppleta);
    				DaneGlobalne.dajLogBld().loguj("Zmiana wersji dokumentu INF-D-P");
    			}
	    	}
		}
		// The copy listener later reads this attribute to choose the form class for the new
		// document.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(wersjaDocelowa));
		// Fetched again because without a version change the selection was not checked above; here
		// an empty selection means no copy and a null return.
		Set<TabelaWynikowWybZalKop.Wiersz> wiersze=tabela.dajZaznaczoneWiersze(); 
		KopiowanieZalacznikow kopiowanie = null;
		// The copier gets the marked rows, the new parent id, the version-change flag, and the
		// target version and period.
		if (wiersze!=null && !wiersze.isEmpty())
			kopiowanie = new KopiowanieZalacznikow(DaneGlobalne.ramkaAppleta, wiersze,idNad,
				czyZmianaWersji,wersjaDocelowa,okresDocelowy);
		// The document is handed back only when the attachment copy reports success.
		if (kopiowanie!=null && kopiowanie.jestOK())
			return doc;
		else
			return null;
	} //private Document przygotujPliki(String nazwaPliku)
	
	/**
	 * Asks the index helper to visit each indexed file through the callback, collects matching
	 * rows, then replaces the table contents. The callback returns true on every path, including
	 * skipped entries.
	 */
	private void znajdzWnioski()
    {
		if(idDokumentu==null){return;}
        final Vector widoczneWiersze=new Vector();
        final boolean[] jestKorekta=new boolean[] {false};
        PomocnikIndeksowania.dajInstancje().znajdzPlik( new IWyszukiwanie()
		{
			private WniosekINFDP infdp=new WniosekINFDP();
			private WniosekWND4 wnd = new WniosekWND4();
			public boolean znajdzPlik(DaneIndeksowe dane) {
                // WN-D entries are never listed; one whose parent id equals idDokumentu only sets
                // jestKorekta.
                String prefixwnd = wnd.dajPrefixJezeliToTenTyp(dane.dajTyp(), dane.dajWersjeWniosku());
                if(prefixwnd!=null)
                { if(idDokumentu.equals(dane.dajIdDokumentuNad())){jestKorekta[0]=true;}return true;}
                String prefix=null;
                boolean ip=false, op=false;
                // Only the INF-D-P prefix is tested, so ip is true exactly when the entry is of
                // that type.
                if(prefix==null){prefix=infdp.dajPrefixJezeliToTenTyp(dane.dajTyp()); ip=true; op=false;}
                if(prefix==null){ip=false;}
                // Entries of any other type, or belonging to another parent document, are skipped.
                if(prefix==null){return true;} if( ! idDokumentu.equals(dane.dajIdDokumentuNad())) {return true;}
                // PESEL must match exactly when it is entered; otherwise a non-empty surname must
                // match ignoring case.
                if(ip && !"".equals(polePesel.dajWartosc()))
                {if( ! polePesel.dajWartosc().equals(dane.dajPesel())){return true;}}
                else if (ip && !"".equals(nazwiskoPracownika.dajWartosc()))
                {if( ! nazwiskoPracownika.dajWartosc().equalsIgnoreCase(dane.dajNazwisko())){return true;}}
                String identyfikator=null;
                if(ip){identyfikator="INF-D-P";}
                String nazwisko=null;
                // INF-D-P rows leave the surname column null.
                if(ip){nazwisko=null;} else if(op){dane.dajNazwisko();} else {nazwisko="";}
                
                // The sent flag is true when the index holds a send date; the row number comes
                // from the attachment number as text.
                TabelaWynikowWybZalKop.Wiersz nowyWiersz=new TabelaWynikowWybZalKop.Wiersz(String.valueOf(dane.dajNrZalacznika()),identyfikator,"",nazwisko, dane.dajPesel(), dane.dajDateWyslania()!=null,false,dane.dajPlik(),dane.dajWersje());
                // Keeps the user's marking across a refresh by checking the new row against the
                // table before the table is replaced.
                nowyWiersz.kopiuj=tabela.czyZaznaczonyWiersz(nowyWiersz);
                widoczneWiersze.add(nowyWiersz);
                return true;
			}//public boolean znajdzPlik(DaneIndeksowe dane)
		} );//PomocnikIndeksowania.dajInstancje().znajdzPlik(...
        // Copies the raw Vector into a typed array and tags every row with type Z.
        TabelaWynikowWybZalKop.Wiersz[] tbwa=new TabelaWynikowWybZalKop.Wiersz[widoczneWiersze.size()];
        for(int i=0;i<widoczneWiersze.size();i++)
        {
            tbwa[i]=(TabelaWynikowWybZalKop.Wiersz) widoczneWiersze.elementAt(i);
            tbwa[i].rodzaj="Z";
        }
        tabela.ustawWiersze(tbwa);
        // An empty result shows an information dialog; otherwise the rows are sorted for display.
        if(tbwa.length==0){DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia",KomunikatDlg.INFORMACJA,DaneGlobalne.formularzGlowny);DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia");}
        else {tabela.sortuj();}
    } //private void znajdzWnioski()
    
	/**
	 * Captures the PESEL and template path now, so restoring the screen rebuilds it with those
	 * values. The surname filter is not captured.
	 */
	private void dodajStrone()
	{
		final String s_pesel=polePesel.dajWartosc(),s_plik=plik;
		DaneGlobalne.cc.dodajStrone(new IStanEkranu()
		{public String idStrony(){return dajInfo();}public boolean walidacja(){return true;}
		public void odtworzEkran(){
				// The restored screen is built afresh, added and initialised before the PESEL is
				// set and the search runs, so the search sees the restored filter.
				KgDokWidokWybZalWnd4Kop lista=new KgDokWidokWybZalWnd4Kop(s_plik, idDokumentu);
				DaneGlobalne.cc.dodaj(lista);
				DaneGlobalne.eh.inicjalizacjaKlasy();
				lista.polePesel.ustawWartosc(s_pesel);
				lista.znajdzWnioski();
		}});
	}

	/**
	 * Serves as the screen title and as the page id in the state registered by dodajStrone.
	 */
	public String dajInfo(){return "WYBÓR ZAŁĄCZNIKÓW WN-D DO SKOPIOWANIA";}

	/**
	 * Cancelling this list steps back one screen.
	 */
	public void akcjaAnuluj() {DaneGlobalne.eh.powrot();}

	/**
	 * Deletes the attachments stored under the document's temporary id, rebuilds the whole index
	 * and reports success. It does nothing when the document or that id is missing, and it is
	 * synchronized on this panel.
	 */
	protected synchronized void usunZalaczniki(Document doc) {
		if (doc == null) return;
		String idDokumentu =PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp"); 
		if (idDokumentu == null) return;
		new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta,idDokumentu);
		PomocnikIndeksowania.dajInstancje().przeindeksowanie();
		DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie",KomunikatDlg.INFORMACJA,DaneGlobalne.formularzGlowny);
		DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie");
	}

	/**
	 * Clears the send state and stamps the fill date with today's date, time stripped, in
	 * yyyy-MM-dd format.
	 */
	void ustawWartosciNowegoWND(Document doc) {
		PomocnikDOM.ustawWartosc(doc, "/wniosek/@stanWyslania", "");
		Calendar gc=Calendar.getInstance();gc.setTime(PdFormat.dajDateBezCzasu());
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",dateFormat2.format(gc.getTime()));	
	} //void ustawWartosciNowegoWND(Document doc) {
} //public class KgDokWidokWybZalWnd4Kop extends
