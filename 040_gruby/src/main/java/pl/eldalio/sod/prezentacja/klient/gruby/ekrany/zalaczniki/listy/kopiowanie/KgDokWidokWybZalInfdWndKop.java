/*
 * Shows the attachments of type INF-D-P and INF-D-Z that belong to one parent document id, and
 * copies the selected ones into a new wnd2 document for a chosen reporting period. The Refresh
 * button runs znajdzWnioski, which scans the file index through a PomocnikIndeksowania callback
 * and refills the table, keeping earlier selections. The Copy button runs przygotujPliki, which
 * checks every selected row, builds the new document, asks for the target period and runs
 * KopiowanieZalacznikow; only then is a KgDokFormularzWnD2 form opened, and cancelling that form
 * deletes the copies through usunZalaczniki. The Details button first pushes a page state through
 * dodajStrone, so the list can later be rebuilt with the same file, id and PESEL filter. The
 * fields plik and idDokumentu, set once in the constructor, are the state these paths share.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.KgDokWidokZalacznikP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPolePESEL;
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
 * Screen panel placed in the client's main frame; IEkran gives it the title in dajInfo and the
 * back action in akcjaAnuluj.
 */
public class KgDokWidokWybZalInfdWndKop extends JPanel implements IEkran
{
    private JLabel lbWarunkiWyboru = new JLabel( "<html><center><b>Warunki wyboru</b></center></html>" );
    protected JPanel jpWarunkiWyboru = new JPanel();
    protected CLPolePESEL polePesel = new CLPolePESEL();
    private JLabel lbPesel = new JLabel( "PESEL pracownika" );

    private PdButton btOdswiez = new PdButton( "Od\u015bwie\u017c" );
    private PdButton btNoweWar = new PdButton( "Nowe warunki" );
    private PdButton btKopiuj = new PdButton( "Kopiuj" );
    private PdButton btSzczegoly = new PdButton( "Szczeg\u00f3\u0142y" );
    private PdButton btZaznacz = new PdButton( "<html>Zaznacz<br>wszystkie</html>" );
    private PdButton btOdznacz = new PdButton( "<html>Odznacz<br>wszystkie</html>" );
    /**
     * DL widens the whole layout and X_SHIFT centres the PESEL row inside it. With DL = 190,
     * X_SHIFT is 95, so the label sits at x = 105 and the field at x = 255. The criteria panel and
     * table are 540 wide, and the button column starts at x = 560.
     */
    protected int DL = 190;
    protected int X_SHIFT = DL / 2;

    /**
     * Shared by all three flows: refresh fills it, copy reads its checked rows, and details reads
     * its single selected row.
     */
    protected TabelaWynikowWybZalKop tabela = new TabelaWynikowWybZalKop();
    private String idDokumentu = null; // id wniosku INF-D, typ wyszukiwanych plików jest wyliczany
    private String plik = null; // nazwa pliku wniosku INF-D (potrzebna do budowania strony)


    public PdButton dajBtKopiuj()
    {
        return btKopiuj;
    }

    public PdButton dajBtZaznacz()
    {
        return btZaznacz;
    }

    public TabelaWynikowWybZalKop dajTabeleWynikow()
    {
        return tabela;
    }

    public PdButton dajBtOdswiez()
    {
        return btOdswiez;
    }

    public KgDokWidokWybZalInfdWndKop( String plik, String idDokumentu )
    {
        this.plik = plik;
        this.idDokumentu = idDokumentu;
        // With a null layout nothing is positioned automatically, so each component's setBounds
        // below is its only placement, and changing DL moves the panel, the table and the buttons
        // together.
        setLayout( null );
        setBackground( DaneGlobalne.kolorKlienta );
        // The heading spans y 0 to 20 and so covers the etched top border of the criteria panel at
        // y = 10. Because it is opaque, uses the same background and was added first (so it is
        // painted on top), it acts as the panel's title.
        lbWarunkiWyboru.setBounds( 30, 0, 100, 20 );
        lbWarunkiWyboru.setOpaque( true );
        lbWarunkiWyboru.setBackground( DaneGlobalne.kolorKlienta );
        add( lbWarunkiWyboru );
        jpWarunkiWyboru.setBounds( 10, 10, 350 + DL, 50 );
        jpWarunkiWyboru.setLayout( null );
        jpWarunkiWyboru.setBorder( BorderFactory.createEtchedBorder() );
        jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
        add( jpWarunkiWyboru );
        lbPesel.setBounds( 10 + X_SHIFT, 10, 150, 20 );
        jpWarunkiWyboru.add( lbPesel );
        polePesel.setBounds( 160 + X_SHIFT, 10, 100, 20 );
        jpWarunkiWyboru.add( polePesel );
        btOdswiez.setBounds( 370 + DL, 50, 120, 30 );
        add( btOdswiez );
        btNoweWar.setBounds( 370 + DL, 90, 120, 30 );
        add( btNoweWar );
        btKopiuj.setBounds( 370 + DL, 130, 120, 30 );
        add( btKopiuj );
        btSzczegoly.setBounds( 370 + DL, 170, 120, 30 );
        add( btSzczegoly );
        btZaznacz.setBounds( 370 + DL, 210, 120, 30 );
        add( btZaznacz );
        btOdznacz.setBounds( 370 + DL, 250, 120, 30 );
        add( btOdznacz );
        tabela.setBounds( 10, 70, 350 + DL, 400 );
        add( tabela );
        // Reruns the index search using the current PESEL field and keeps the checked state of
        // rows that are still found.
        btOdswiez.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                znajdzWnioski();
            }
        } );
        btNoweWar.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Only clears the filter field; the table keeps its rows until the next refresh.
                polePesel.ustawWartosc( "" );
            }
        } );
        btKopiuj.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // A null result means the copy was refused or abandoned at some step, and in that
                // case no form is opened.
                Document doc = przygotujPliki();
                if ( doc != null )
                {
                    // The anonymous subclass below can only read a final local, so the document is
                    // captured again here.
                    final Document fdoc = doc;
                    new KgDokFormularzWnD2( doc )
                    {
                        public void akcjaAnuluj()
                        {
                            // The copies already exist when the form opens, because przygotujPliki
                            // ran KopiowanieZalacznikow before returning, so cancelling has to
                            // delete them explicitly.
                            KgDokWidokWybZalInfdWndKop.this.usunZalaczniki( fdoc );
                            DaneGlobalne.eh.powrot(); // do poprzedniego wniosku
                            DaneGlobalne.eh.powrot(); // do szukania wniosków
                        }
                    };
                    // Called after the new screen object is constructed, the same order used in
                    // the details handler and in odtworzEkran.
                    DaneGlobalne.eh.inicjalizacjaKlasy();
                }
            }
        } );
        btSzczegoly.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // With no row selected the button does nothing and no page state is pushed.
                TabelaWynikowWybZalKop.Wiersz wiersz = tabela.dajWybranyWiersz();
                if ( wiersz == null )
                    return;
                // Saved before leaving so that returning rebuilds this list with the current PESEL
                // filter.
                dodajStrone(); // bieżący stan
                DaneGlobalne.eh.usunStaryWniosek();
                AbsZalacznik lista;
                try
                {
                    // The row type picks the view: "INF-D-P" opens KgDokWidokZalacznikP with a
                    // null third argument, and any other type opens KgDokWidokZalacznikZ. Both
                    // receive the row's version string parsed as an int.
                    lista = "INF-D-P".equals( wiersz.typ ) ? new KgDokWidokZalacznikP( wiersz.plik, Integer.parseInt( wiersz.wersjaWniosku ), null ) : new KgDokWidokZalacznikZ( wiersz.plik, Integer.parseInt( wiersz.wersjaWniosku )) ;
                }
                catch ( ENiewaznyIndeks ex )
                {
                    // If the index entry is invalid, the screen change is cancelled and a reindex
                    // is forced instead of opening the view.
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                    return;
                }
                DaneGlobalne.eh.inicjalizacjaKlasy();
                // The preview is started only after the view has been initialised.
                lista.podglad();
            }
        } );
        btZaznacz.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                tabela.zaznaczWszystkie();
            }
        } );
        btOdznacz.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                tabela.odznaczWszystkie();
            }
        } );
    }

    /**
     * Prepares the new document's header. It blanks the signature and the temporary document id,
     * fills in the signer's name from PodpisWiadomosci, and returns what ustawIdJezeliPotrzeba
     * gives back, or null for a null document. The returned value is the parent id passed to
     * KopiowanieZalacznikow. usunZalaczniki later reads idDokumentuTemp to find the copies it must
     * delete.
     */
    private String ustawNowyID( Document doc )
    {
        if ( doc == null )
            return null;
        PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "" );
        PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "" );
        PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", (new PodpisWiadomosci() ).dajImieNazwisko( "PFRONCERT", null ) );
        return PomocnikDOM.ustawIdJezeliPotrzeba( doc );
    }

    /**
     * Builds the target document and copies the checked attachments into it, returning null on any
     * refusal. All checks and dialogs run before KopiowanieZalacznikow, so an abort at an earlier
     * step leaves no copied files behind.
     */
    private Document przygotujPliki()
    {
        Set<TabelaWynikowWybZalKop.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
        // An empty selection returns null quietly, without a dialog.
        if ( wiersze == null || wiersze.isEmpty() )
            return null;
        // Runs a validation pass over the checked rows before anything is created. The first row
        // that fails shows an error dialog, writes a log entry and ends the method.
        for ( Iterator it = wiersze.iterator(); it.hasNext();  )
        {
            TabelaWynikowWybZalKop.Wiersz wiersz = ( TabelaWynikowWybZalKop.Wiersz ) it.next();
            if ( "INF-D-P".equals( wiersz.typ ) )
            {
            	// The version is compared as a string, so only exactly "3" is accepted for
            	// INF-D-P. For example, a row with version "2" stops the copy here.
            	if ( !"3".equals( wiersz.wersjaWniosku ) )
            	{
            		DaneGlobalne.dajKomDlg().pokaz( "Za\u0142\u0105czniki INF-D-P w wersji, kt\u00f3ra nie mo\u017ce by\u0107 skopiowana do \u017c\u0105danego okresu. Kopiowanie nie jest mo\u017cliwe.", KomunikatDlg.BLAD, this );
            		DaneGlobalne.dajLogBld().dodajBlad( "Za\u0142\u0105czniki INF-D-P w wersji, kt\u00f3ra nie mo\u017ce by\u0107 skopiowana do \u017c\u0105danego okresu. Kopiowanie nie jest mo\u017cliwe.wersja INFDP "+wiersz.wersjaWniosku, 0, null );
            		return null;
            	}
            	continue;
            }
            if ( "INF-D-Z".equals( wiersz.typ )  )
            {
            	// Only version "2" can be copied for INF-D-Z.
            	if ( !"2".equals( wiersz.wersjaWniosku ) )
            	{
                    DaneGlobalne.dajKomDlg().pokaz( "Za\u0142\u0105czniki INF-D-Z w wersji, kt\u00f3ra nie mo\u017ce by\u0107 skopiowana do \u017c\u0105danego okresu. Kopiowanie nie jest mo\u017cliwe.", KomunikatDlg.BLAD, this );
                    DaneGlobalne.dajLogBld().dodajBlad( "Za\u0142\u0105czniki INF-D-Z w wersji, kt\u00f3ra nie mo\u017ce by\u0107 skopiowana do \u017c\u0105danego okresu. Kopiowanie nie jest mo\u017cliwe.wersja INFDZ "+wiersz.wersjaWniosku, 0, null );
                    return null;
            	}
            	continue;
            }
            // Reached only for a type that is neither INF-D-P nor INF-D-Z, so an unexpected row
            // type also refuses the whole copy.
            DaneGlobalne.dajKomDlg().pokaz("Nieznany typ za\u0142\u0105cznika: " + wiersz.typ, KomunikatDlg.BLAD, this);
            DaneGlobalne.dajLogBld().dodajBlad("Nieznany typ za\u0142\u0105cznika: " + wiersz.typ, 0, null);
            return null;
        }
        // The target is a new empty wnd2 document; the selected attachments are linked to it only
        // through idNad.
        Document doc = PomocnikWniosku.utworzPustryWniosek( "wnd2" );
        String idNad = ustawNowyID( doc );
        if ( idNad == null )
            return null;
        // Fills the employer header attributes from the values stored in parametryPrac, one
        // attribute for each parameter name.
        PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr( "nrWRejestrzePfron" ));
        PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr( "skroconaNazwaPracodawcy" ));
		
        PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr( "regon" ));
		PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr( "nip" ));
		PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr( "kodPocztowy" ));
		PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr( "miejscowosc" ));
		PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr( "ulica" ));
		PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr( "nrDomu" ));
		PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr( "nrLokalu" ));
		PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr( "telefon" ));
		PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr( "faks" ));
		PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr( "email" ));
        // Blanks the sending state so the new document does not carry one over.
        PomocnikDOM.ustawWartosc( doc, "/wniosek/@stanWyslania", "" );

        // A null answer ends the copy without any message.
        String okresDocelowy = DaneGlobalne.dajKomDlg().wprowadz( "Podaj docelowy okres sprawozdawczy (format MM-RRRR)", "Wyb\u00f3r okresu sprawozdawczego", this );
        if ( okresDocelowy == null )
            return null;
        Calendar calendar = null;
        try
        {
            // Parses the MM-RRRR text. A ParseException shows an error dialog, is logged with the
            // exception, and ends the copy.
            calendar = PdFormat.dajDateOkresuSprawozdawczego( okresDocelowy );
        }
        catch ( ParseException ex )
        {
            DaneGlobalne.dajKomDlg().pokaz( "B\u0142\u0119dny okres sprawozdawczy", KomunikatDlg.BLAD, this );
            DaneGlobalne.dajLogBld().dodajBlad( "B\u0142\u0119dny okres sprawozdawczy", 0, ex );
            return null;
        }
        // A period such as "12-2007" gives 2007 and is refused, because
        // older periods use INF-D with its own copy command. "01-2008" and later continue.
        if ( calendar.get( Calendar.YEAR ) < 2008 )
        	{
            DaneGlobalne.dajKomDlg().pokaz( "Do 12.2007 obowi\u0105zuje dokument INF-D z za\u0142\u0105cznikami (SOD3).\nProsz\u0119 wybra\u0107 polecenie \"Kopiuj\" na ekranie listy dokument\u00f3w INF-D.", KomunikatDlg.BLAD, this );
            DaneGlobalne.dajLogBld().loguj( "Do 12.2007 obowi\u0105zuje dokument INF-D z za\u0142\u0105cznikami (SOD3).\nProsz\u0119 wybra\u0107 polecenie \"Kopiuj\" na ekranie listy dokument\u00f3w INF-D." );
            return null;
        }
        else
        	{
			// For the accepted years the message is only informational; the copy continues
			// afterwards.
			DaneGlobalne.dajKomDlg().pokaz( "Dokument sporz\u0105dzony zosta\u0142 wed\u0142ug nieaktualnego wzoru.\nOd dnia 1 stycznia 2008 r. obowi\u0105zuj\u0105cym jest wz\u00f3r dokumentu okre\u015blony\nw za\u0142\u0105czniku nr 2 Rozporz\u0105dzenia Ministra Polityki Spo\u0142ecznej z dnia\n13 grudnia 2007r /Dz.U. Nr 240, poz 1755/.", KomunikatDlg.INFORMACJA, this );
			DaneGlobalne.dajLogBld().loguj( "Dokument sporz\u0105dzony zosta\u0142 wed\u0142ug nieaktualnego wzoru.\nOd dnia 1 stycznia 2008 r. obowi\u0105zuj\u0105cym jest wz\u00f3r dokumentu okre\u015blony\nw za\u0142\u0105czniku nr 2 Rozporz\u0105dzenia Ministra Polityki Spo\u0142ecznej z dnia\n13 grudnia 2007r /Dz.U. Nr 240, poz 1755/." );
		}
        // The period text is stored exactly as the user typed it, and the same text is passed to
        // the version lookup and to KopiowanieZalacznikow.
        PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy );
        PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Z" ); // domyślnie
        PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf( WniosekWND2.dajTypWniosku() ));
        // Reads the kind back from the document. A value of "Z" selects WniosekWND2.dajTypWniosku,
        // and any other value selects dajTypKorekty.
        int znane = "Z".equals( PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji" ) ) ? WniosekWND2.dajTypWniosku() : WniosekWND2.dajTypKorekty();
        int wersjaDocelowa = PomocnikWniosku.dajNumerWersji( znane, PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji" ), okresDocelowy ); // dociagamy ostatnia wersje dokumentu z podanego okresu
        PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf( wersjaDocelowa ));
		// The total is written with a comma decimal separator.
		PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem", "0,00" ); 
        // The copy is performed by the constructor call itself. When jestOK is false, null is
        // returned and the caller opens no form.
        if ( !( new KopiowanieZalacznikow( DaneGlobalne.ramkaAppleta, wiersze, idNad, true, wersjaDocelowa, okresDocelowy, true ) ).jestOK() )
            return null;
        return doc;
    }

    /**
     * Rebuilds the table from the index. The callback returns true on every path, adds only the
     * matching attachments to the list, and the list is turned into the table rows once the scan
     * is finished.
     */
    private void znajdzWnioski()
    {
        // Without a parent id no search runs and the table is left as it was.
        if ( idDokumentu == null )
            return; // nie powinno występować
        final Vector widoczneWiersze = new Vector();
        // A one-element array, so that the anonymous callback can write to it despite the rule
        // that captured locals must be final.
        final boolean[] jestKorekta = { false };
        PomocnikIndeksowania.dajInstancje().znajdzPlik(
			new IWyszukiwanie()
			{
			    // These request objects serve only as type tests: a non-null prefix from
			    // dajPrefixJezeliToTenTyp means the record is of that type.
			    private WniosekINFDP infdp = new WniosekINFDP();
			    private WniosekINFDZ infdz = new WniosekINFDZ();
			    private WniosekINFD infd = new WniosekINFD();
				
				public boolean znajdzPlik( DaneIndeksowe di )
				{
					// INF-D records themselves are never listed. One that names this document as
					// its parent only sets the flag.
					if ( infd.dajPrefixJezeliToTenTyp( di.dajTyp() ) != null ) // wnioski INF-D pomijamy, odnotowując tylko korektę
					{
						if ( idDokumentu.equals( di.dajIdDokumentuNad() ) )
							jestKorekta[0] = true;
						return true;
					}
					// ip ends up true whenever the record is not INF-D-Z, and the INF-D-P test
					// then decides whether the record is kept at all.
					boolean ip = false;
					String prefix = infdz.dajPrefixJezeliToTenTyp( di.dajTyp() );
					if ( prefix == null )
					{
						prefix = infdp.dajPrefixJezeliToTenTyp( di.dajTyp() );
						ip = true;
					}
					if ( prefix == null )
						return true; // szukamy tylko wniosków typu INF-D-Z i INF-D-P
					// tylko załączniki bieżącego wniosku INF-D
					if ( !idDokumentu.equals( di.dajIdDokumentuNad() ) )
						return true;
					// The PESEL filter applies only to INF-D-P rows, and an empty field means no
					// filter. INF-D-Z rows are listed whatever the field holds.
					if ( ip )
					{
						// INF-D-P: czy pasuje PESEL?
						if ( !"".equals( polePesel.dajWartosc() ) && !polePesel.dajWartosc().equals( di.dajPesel() ) )
							return true;
					}
					// The sent flag is true when the record has a sending date. The type label and
					// the fourth argument depend on ip. The version passed last is the value that
					// przygotujPliki later compares against "3" or "2".
					TabelaWynikowWybZalKop.Wiersz nowyWiersz = new TabelaWynikowWybZalKop.Wiersz( String.valueOf( di.dajNrZalacznika() ), ip ? "INF-D-P" : "INF-D-Z", "", ip ? null : "", di.dajPesel(), di.dajDateWyslania() != null, false, di.dajPlik(), di.dajWersje() );
					// Asks the table, which still holds the previous rows, whether an equal row
					// was checked, so checked rows survive a refresh.
					nowyWiersz.kopiuj = tabela.czyZaznaczonyWiersz( nowyWiersz );
					widoczneWiersze.add( nowyWiersz );
					return true;
				}
			}
		);
		TabelaWynikowWybZalKop.Wiersz tbwa[] = new TabelaWynikowWybZalKop.Wiersz[ widoczneWiersze.size() ];
		for ( int i = 0; i < widoczneWiersze.size(); i++ )
		{
			tbwa[i] = ( TabelaWynikowWybZalKop.Wiersz ) widoczneWiersze.elementAt( i );
			// The kind is set to "Z" for every row, replacing the empty value given at
			// construction.
			tbwa[i].rodzaj = "Z";
		}
		// The table is replaced even by an empty array, so rows from an earlier search disappear.
		tabela.ustawWiersze( tbwa );
		// An empty result shows an information dialog; otherwise the rows are sorted.
		if ( tbwa.length == 0 )
		{
			DaneGlobalne.dajKomDlg().pokaz( "Brak danych do wy\u015bwietlenia", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny );
			DaneGlobalne.dajLogBld().loguj( "Brak danych do wy\u015bwietlenia" );
		}
		else
			tabela.sortuj();
    }

    /**
     * Pushes a page state onto DaneGlobalne.cc. The PESEL value and the file name are copied into
     * finals now, so the restore uses the values from when the page was pushed, not later edits.
     */
    private void dodajStrone()
    {
        final String s_pesel = polePesel.dajWartosc();
		final String s_plik = plik;
        DaneGlobalne.cc.dodajStrone(
            new IStanEkranu()
            {
                public String idStrony()
                {
                    // The page is identified by this screen's title from dajInfo.
                    return dajInfo();
                }

                // Restoring builds a fresh panel for the same file and parent id. The PESEL is set
                // before znajdzWnioski so the filter applies to the restored search.
                public void odtworzEkran()
                {
                    KgDokWidokWybZalInfdWndKop lista = new KgDokWidokWybZalInfdWndKop( s_plik, idDokumentu );
                    DaneGlobalne.cc.dodaj( lista );
                    DaneGlobalne.eh.inicjalizacjaKlasy();
                    lista.polePesel.ustawWartosc( s_pesel );
                    lista.znajdzWnioski();
                }

                public boolean walidacja()
                {
                    // The state needs no checks before it is restored.
                    return true;
                }
            }
        );
    }

    public String dajInfo()
    {
        return "WYB\u00d3R ZA\u0141\u0104CZNIK\u00d3W INF-D DO SKOPIOWANIA";
    }

    /**
     * Goes back one step, whereas cancelling the copy form goes back two.
     */
    public void akcjaAnuluj()
    {
        DaneGlobalne.eh.powrot();
    }

    /**
     * Deletes the attachments copied under the new document, then rebuilds the index and reports
     * it. A null document or a missing idDokumentuTemp ends the method without doing anything. The
     * local idDokumentu shadows the field, so the parent id used for the search is not touched.
     * The method is synchronized on this panel.
     */
    protected synchronized void usunZalaczniki( Document doc )
    {
        if ( doc == null )
            return;
        String idDokumentu = PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp" );
        if ( idDokumentu == null )
            return;
        new UsuwanieZalacznikow( DaneGlobalne.ramkaAppleta, idDokumentu );
        // The index is rebuilt after the deletion so that the next search no longer finds the
        // removed copies.
        PomocnikIndeksowania.dajInstancje().przeindeksowanie();
        DaneGlobalne.dajKomDlg().pokaz( "Indeks zbudowany pomy\u015blnie", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny );
        DaneGlobalne.dajLogBld().loguj( "Indeks zbudowany pomy\u015blnie" );
    }
}
