/*
 * Presents a Swing panel in which the user lists the INF-D-P attachments that belong to one WN-D
 * document, optionally filtered by an employee PESEL, and copies the checked ones into a new
 * document for a chosen reporting period. Odśwież walks the attachment index through an
 * IWyszukiwanie callback and fills the table, keeping each row's check mark. Kopiuj loads the
 * source XML, clears its signature data, fills in the current employer parameters, asks for the
 * target period, works out the document version and hands the checked rows to
 * KopiowanieZalacznikow. It then stamps the copy as new and opens it in a form whose cancel action
 * removes the copied attachments. Szczegóły pushes a restorable page state before opening a
 * read-only preview of the selected row, so the table must be filled and marked before either
 * copying or previewing.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v3.KgDokFormularzWnD3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.KgDokWidokZalacznikP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokWidokZalacznikOPP;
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

//Wyświetla komponenty potrzebne do wyboru załączników do skopiowania
public class KgDokWidokWybZalWnd3Kop extends JPanel implements IEkran
{
  final private JLabel lbWarunkiWyboru                  = new JLabel("<html><center><b>Warunki wyboru</b></center></html>");
  final protected JPanel jpWarunkiWyboru                = new JPanel();
  /**
   * Employee PESEL filter used by znajdzWnioski; an empty value lists every PESEL, and dodajStrone
   * restores it when the page is rebuilt.
   */
  protected final CLPolePESEL polePesel = new CLPolePESEL();
  private final JLabel lbPesel          = new JLabel("PESEL pracownika");

  private final PdButton btOdswiez      = new PdButton("Odśwież");
  private final PdButton btNoweWar      = new PdButton("Nowe warunki");

  private final PdButton btKopiuj       = new PdButton("Kopiuj");
  private final PdButton btSzczegoly    = new PdButton("Szczegóły");
  private final PdButton btZaznacz      = new PdButton("<html>Zaznacz<br>wszystkie</html>");
  private final PdButton btOdznacz      = new PdButton("<html>Odznacz<br>wszystkie</html>");

  private final TabelaWynikowWybZalKop tabela = new TabelaWynikowWybZalKop();

  private final int DL = 190;
  /**
   * Horizontal offset inside the condition panel, so the PESEL label sits at x=105 and the field
   * at x=255.
   */
  private final int X_SHIFT = 95;

  /**
   * Id of the parent document whose attachments are listed; while it is null, refreshing does
   * nothing.
   */
  private String idDokumentu = null;
  /**
   * Path of the source XML that przygotujPliki loads and turns into the new document.
   */
  private String plik = null;

  public PdButton dajBtKopiuj(){return btKopiuj;}

  public TabelaWynikowWybZalKop dajTabeleWynikow(){return tabela;}

  public PdButton dajBtZaznacz(){return btZaznacz;}
  public PdButton dajBtOdswiez(){return btOdswiez;}

  public KgDokWidokWybZalWnd3Kop(String plik, String idDokumentu)
  {
    this.plik = plik;
    this.idDokumentu = idDokumentu;

    // With a null layout each child keeps only the fixed position and size given by its setBounds
    // call.
    setLayout(null);
    this.setBackground(DaneGlobalne.kolorKlienta);

    // The opaque title spans y 0–20 while the etched panel starts at y=10, so its background
    // covers that part of the border line behind the text.
    lbWarunkiWyboru.setBounds(30, 0, 100, 20);
    lbWarunkiWyboru.setOpaque(true);
    lbWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
    this.add(lbWarunkiWyboru);

    jpWarunkiWyboru.setBounds(10, 10, 540, 50);
    jpWarunkiWyboru.setLayout(null);
    jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
    jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
    add(jpWarunkiWyboru);

    lbPesel.setBounds(10+X_SHIFT, 10, 150, 20);
    jpWarunkiWyboru.add(lbPesel);

    polePesel.setBounds(160+X_SHIFT, 10, 100, 20);
    jpWarunkiWyboru.add(polePesel);


    btOdswiez.setBounds(560, 50, 120, 30);
    add(btOdswiez);

    btNoweWar.setBounds(560,90,120,30);
    add(btNoweWar);

    btKopiuj.setBounds(560,130,120,30);
    add(btKopiuj);

    btSzczegoly.setBounds(560,170,120,30);
    add(btSzczegoly);

    btZaznacz.setBounds(560,210,120,30);
    add(btZaznacz);

    btOdznacz.setBounds(560,250,120,30);
    add(btOdznacz);

    tabela.setBounds(10,70,540,400);
    add(tabela);

    btOdswiez.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        znajdzWnioski();
      }
    });

    btNoweWar.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        // Only clears the filter; the table keeps its rows until Odśwież is pressed again.
        polePesel.ustawWartosc("");
      }
    });

    btKopiuj.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        Document doc = null;
        // Null means the copy was abandoned: the file failed to load, the period prompt was
        // cancelled or invalid, the version move was refused, nothing was checked or copying
        // failed, and in every such case no form is opened.
        doc = przygotujPliki(plik);
        if(doc == null)
        {
          return;
        }
        // dodanie strony kopiowania
        ustawWartosciNowegoWND(doc);
        // Final copies let the anonymous form subclass below reach the document and this panel.
        final Document fdoc = doc;
        final KgDokWidokWybZalWnd3Kop ten = KgDokWidokWybZalWnd3Kop.this;
        // The form edits the prepared copy; cancelling it deletes the attachments the copy step
        // already wrote, found through the document's idDokumentuTemp, before stepping back.
        new KgDokFormularzWnD3(doc)
        {
          public void akcjaAnuluj()
          {
            ten.usunZalaczniki(fdoc);
            DaneGlobalne.eh.powrot();
            DaneGlobalne.eh.powrot();
          }
        };

        DaneGlobalne.eh.inicjalizacjaKlasy();

      }
    });

    btSzczegoly.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        // Without a selected row the button does nothing, so no page state is pushed.
        TabelaWynikowWybZalKop.Wiersz wiersz = tabela.dajWybranyWiersz();
        if(wiersz == null)
          return;

        // The page state is pushed before the preview opens, so going back rebuilds this list with
        // the same PESEL and reruns the search.
        dodajStrone();
        DaneGlobalne.eh.usunStaryWniosek();

        AbsZalacznik lista = null;
        try
        {
          // Rows typed INF-D-P open the INF-D-P view and every other type opens the OPP view in
          // mode "S"; the row's wersjaWniosku must be numeric for Integer.parseInt.
          if("INF-D-P".equals(wiersz.typ))
            lista = new KgDokWidokZalacznikP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku), null);
          else
            lista = new KgDokWidokZalacznikOPP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku), "S", null);
        }
        catch (ENiewaznyIndeks e1)
        {
          // ENiewaznyIndeks signals an unusable index entry for the row's file, so the screen
          // change is cancelled and a reindex is forced instead of showing the preview.
          DaneGlobalne.eh.anuluj();
          PomocnikWniosku.wymusReindeks();
          return;
        }

        DaneGlobalne.eh.inicjalizacjaKlasy();
        lista.podglad();
      }
    });

    btZaznacz.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        tabela.zaznaczWszystkie();
      }
    });

    btOdznacz.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        tabela.odznaczWszystkie();
      }
    });

  }

  /**
   * Parses the file with Xerces DOM and returns the document, or logs the exception and returns
   * null on any failure, including a missing file or malformed XML.
   */
  private Document wczytajPlik(String nazwa)
  {
    DOMParser parser = new DOMParser();
    try
    {
      // zewnętrzne encje nie są rozwijane
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(new InputSource(new FileInputStream(nazwa)));
      return parser.getDocument();
    }
    catch (Exception e)
    {
      DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik", 1, e);
      return null;
    }
  }

  /**
   * Prepares the loaded copy to be a separate document: it blanks the signature and temporary id,
   * sets the signer's name, and returns the id from ustawIdJezeliPotrzeba, which przygotujPliki
   * passes to the copier as the parent id of the copied attachments; null aborts the copy.
   */
  private String ustawNowyID(Document doc)
  {
    if(doc == null)
      return null;

    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");

    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));

    return PomocnikDOM.ustawIdJezeliPotrzeba(doc);
  }

  private Document przygotujPliki(String nazwaPliku)
  {
    if(nazwaPliku == null)
      return null;

    Document doc = wczytajPlik(nazwaPliku);
    if(doc == null)
      return null;

    String idNad = ustawNowyID(doc);
    if(idNad == null)
      return null;

    // Employer data in the copy is replaced with the current values from parametryPrac rather than
    // kept from the source file.
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));

    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));

    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr("telefon"));
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faks"));
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("email"));

    // The source period is read before it is overwritten with the target period further down.
    String okresWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

    // rodzajInformacji "Z" selects the application type and any other value the correction type;
    // the type is recomputed the same way after the period changes.
    int typ = "Z".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))? WniosekWND3.dajTypWniosku() : WniosekWND3.dajTypKorekty();

    int wersjaWniosku = PomocnikWniosku.dajNumerWersji(typ, "Z", okresWniosku);
    // The version stored in the XML must parse as an integer, or NumberFormatException leaves this
    // method.
    int wersjaWnioskuZXml = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

    // When the version derived from type and period disagrees with the file's wersjaTypu, the
    // file's value is taken as the source version.
    if(wersjaWniosku != wersjaWnioskuZXml)
    {
      // zalatanie indeksu
      wersjaWniosku = wersjaWnioskuZXml;
    }

    //wybor docelowego okresu sprawozdawczego
    String okresDocelowy = null;
    // A null answer, from a cancelled prompt, ends preparation with no changes outside the
    // in-memory document.
    okresDocelowy = DaneGlobalne.dajKomDlg().wprowadz("Podaj docelowy okres sprawozdawczy (format MM-RRRR)", "Wybór okresu sprawozdawczego", KgDokWidokWybZalWnd3Kop.this);

    if(okresDocelowy == null)
      return null;

    try
    {
      // Used only to validate the MM-RRRR text; the parsed date is discarded, and a ParseException
      // shows an error and aborts.
      PdFormat.dajDateOkresuSprawozdawczego(okresDocelowy);
    }
    catch (ParseException e)
    {
      DaneGlobalne.dajKomDlg().pokaz("Błędny okres sprawozdawczy", KomunikatDlg.BLAD, KgDokWidokWybZalWnd3Kop.this);
      DaneGlobalne.dajLogBld().loguj("Błędny okres sprawozdawczy");
      return null;
    }

    // The target period is written only after it has passed validation.
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);

    //sprawdzenie, czy w zaleznosci od okresu docelowego zmieniła się wersja wniosku
    boolean czyZmianaWersji = false;

    //ustalenie nowej wersji wniosku zgodnie z wybranym okresem
    typ =
    "Z".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")) ? WniosekWND3.dajTypWniosku()
        : WniosekWND3.dajTypKorekty();

    // Version that applies to the target period, compared below with the source version to decide
    // whether data must be converted.
    int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(typ, "Z", okresDocelowy);

    // Moving a version 2 document to a period that uses version 1 is refused; for example source 2
    // and target 1 shows the error and returns null.
    if(wersjaWniosku == 2 && wersjaDocelowa == 1)
    {
      DaneGlobalne.dajKomDlg().pokaz("Wniosek WN-D w wersji, która nie może być skopiowana do żądanego okresu. Kopiowanie nie jest możliwe.", KomunikatDlg.BLAD, KgDokWidokWybZalWnd3Kop.this);
      DaneGlobalne.dajLogBld().loguj("Wniosek WN-D w wersji, która nie może być skopiowana do żądanego okresu. Kopiowanie nie jest możliwe.");
      return null;
    }

    // A version change marks the copy for conversion; with no checked rows the copy stops here,
    // before any message is shown.
    if(wersjaWniosku != wersjaDocelowa)
    {
      czyZmianaWersji = true;

      //sprawdzanie czy nie jest wybrany dokument INFDP

      Set<TabelaWynikowWybZalKop.Wiersz> wiersze = this.tabela.dajZaznaczoneWiersze();
      if (wiersze == null || wiersze.isEmpty())
        return null;

      boolean czyJestInfdP = false;
      for (TabelaWynikowWybZalKop.Wiersz wiersz : wiersze)
      {
        // Only rows whose kopiuj flag is set count when looking for INF-D-P attachments.
        if (!wiersz.kopiuj)
          continue;

        if ("INF-D-P".equals(wiersz.typ))
          czyJestInfdP = true;
      }

      if (czyJestInfdP)
      {
        String trescKomunikatu = null;
        // Chooses the notice by the version pair: a sum of 3, such as 1 to 2, gives the first
        // text, while 1 to 3 or 2 to 3 gives the second.
        if (wersjaWniosku + wersjaDocelowa == 3)
          trescKomunikatu = new String("<html>Od dnia 1 stycznia 2005r. obowiązującym jest wzór dokumentu określony<br>" +
                                       " w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br>" +
                                       " z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>" +
                                       "Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>");
        else if (wersjaWniosku == 2 && wersjaDocelowa == 3 || (wersjaWniosku == 1 && wersjaDocelowa == 3))
          trescKomunikatu = new String("<html>Od dnia 1 czerwca 2005r. obowiązującym jest wzór dokumentu określony<br>" +
                                       "w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br>" +
                                       "z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz. 2835/, uwzględniający zmianą<br>" +
                                       "objaśnienia nr 8 do załącznika nr 1 wprowadzoną Rozporządzeniem Ministra<br>" +
                                       "Polityki Społecznej z dnia 24 maja 2005r. /Dz.U. Nr 94, poz. 793/<br></html>");
        else if ((wersjaWniosku == 1 && wersjaDocelowa > 2) && (wersjaWniosku == 2 && wersjaDocelowa > 2))
          trescKomunikatu = new String("<html>Nie można skopiować wniosku w wersji " + wersjaWniosku + "<br> do okresu" +
                                       okresWniosku + "dla którego obowiązuje wersja " + wersjaDocelowa + ".</html>");

        // The notice is only informational: it is shown and logged, and the copy goes on with the
        // conversion.
        if (trescKomunikatu != null)
        {
          DaneGlobalne.dajKomDlg().pokazZTytulem(trescKomunikatu, "Zmiana wersji dokumentu INF-D-P", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
          DaneGlobalne.dajLogBld().loguj(trescKomunikatu);
        }
      }
    }

    // wersjaTypu is always set to the target version, whether or not it differs from the source.
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(wersjaDocelowa));

    Set<TabelaWynikowWybZalKop.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();

    KopiowanieZalacznikow kopiowanie = null;

    // The copier gets the checked rows, the new parent id, the conversion flag, the target version
    // and the period; without checked rows it is never built and the method returns null.
    if (wiersze != null && ! wiersze.isEmpty())
      kopiowanie = new KopiowanieZalacznikow(DaneGlobalne.ramkaAppleta, wiersze, idNad, czyZmianaWersji, wersjaDocelowa, okresDocelowy);

    // The prepared document is returned only when the copier reports success through jestOK.
    if(kopiowanie != null && kopiowanie.jestOK())
      return doc;

    return null;
  }

  /**
   * Rebuilds the table from the attachment index: for each entry the callback returns true, WN-D
   * entries only set a flag, and INF-D-P entries of idDokumentu that pass the PESEL filter become
   * rows.
   */
  private void znajdzWnioski()
  {
    if (idDokumentu == null)
      return;

    // The Vector and the one-element array are final so the anonymous callback can still add to
    // and change them.
    final Vector widoczneWiersze = new Vector();

    final boolean[] jestKorekta = {false};

    PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
    {
      private WniosekINFDP infdp = new WniosekINFDP();
      private WniosekWND3 wnd = new WniosekWND3();

      public boolean znajdzPlik(DaneIndeksowe di)
      {
        // Entries of the WN-D type itself are never listed; one whose parent id equals idDokumentu
        // only sets the jestKorekta flag.
        if(wnd.dajPrefixJezeliToTenTyp(di.dajTyp(), di.dajWersjeWniosku()) != null)
        {
          if(idDokumentu.equals(di.dajIdDokumentuNad()))
          jestKorekta[0] = true;
          return true;
        }

        boolean ip = false, op = false;
        String prefix = null;

        if(prefix == null)
        {
          // Entries whose type gives no INF-D-P prefix are skipped by the checks that follow.
          prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
          op = false;
          ip = true;
        }

        if(prefix == null)
          ip = false;

        if(prefix == null)
          return true;

        // Only attachments whose parent id matches this document are kept.
        if(!idDokumentu.equals(di.dajIdDokumentuNad()))
          return true;

        // A non-empty PESEL field keeps only entries with exactly that PESEL; an empty field keeps
        // them all.
        if(ip && !"".equals(polePesel.dajWartosc()) && !polePesel.dajWartosc().equals(di.dajPesel()))
          return true;

        String identyfikator = null;
        if(ip)
          identyfikator = "INF-D-P";
        else if(op)
          identyfikator = "INF-OPP";

        String nazwisko = null;
        if(ip)
          nazwisko = null;
        else if(op)
          di.dajNazwisko();
        else
          nazwisko = "";

        // The sent flag comes from whether the index entry has a sending date; the file path and
        // version come from the entry so the row can later be copied or previewed.
        TabelaWynikowWybZalKop.Wiersz nowyWiersz = new TabelaWynikowWybZalKop.Wiersz(String.valueOf(di.dajNrZalacznika()),
                                             identyfikator,
                                             "",
                                             nazwisko,
                                             di.dajPesel(),
                                             di.dajDateWyslania()!=null,
                                             false,
                                             di.dajPlik(),
                                             di.dajWersje());
        // Asking the table whether an equal row is already checked keeps the user's check marks
        // across a refresh.
        nowyWiersz.kopiuj = tabela.czyZaznaczonyWiersz(nowyWiersz);
        widoczneWiersze.add(nowyWiersz);

        return true;
      }
    });

    // Rows are copied into an array and each is marked with rodzaj "Z" before being handed to the
    // table.
    TabelaWynikowWybZalKop.Wiersz[] tbwa = new TabelaWynikowWybZalKop.Wiersz[widoczneWiersze.size()];

    for (int i = 0; i < widoczneWiersze.size(); i++)
    {
      tbwa[i] = (TabelaWynikowWybZalKop.Wiersz) widoczneWiersze.elementAt(i);
      tbwa[i].rodzaj = "Z";
    }


    tabela.ustawWiersze(tbwa);

    // An empty result still clears the table and shows an information message; otherwise the new
    // rows are sorted.
    if (tbwa.length == 0)
    {
      DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
      DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia");
    }
    else
    {
      tabela.sortuj();
    }
  }

  /**
   * Pushes a page state holding the PESEL and file as they are now; restoring it builds a fresh
   * panel, registers and initialises it, sets the PESEL and reruns the search, and validation
   * always passes.
   */
  private void dodajStrone()
  {
    final String s_pesel = polePesel.dajWartosc();
    final String s_plik = plik;
    DaneGlobalne.cc.dodajStrone(new IStanEkranu()
    {
      public String idStrony() { return KgDokWidokWybZalWnd3Kop.this.dajInfo(); }
      public void odtworzEkran()
      {
        KgDokWidokWybZalWnd3Kop lista = new KgDokWidokWybZalWnd3Kop(s_plik, idDokumentu);
        DaneGlobalne.cc.dodaj(lista);
        DaneGlobalne.eh.inicjalizacjaKlasy();
        lista.polePesel.ustawWartosc(s_pesel);

        lista.znajdzWnioski();
      }
      public boolean walidacja() { return true; }
    });
  };

  /**
   * Zwraca opis ekranu
   *
   * @return Opis ekranu.
   */
  public String dajInfo()
  {
    return "WYBÓR ZAŁĄCZNIKÓW WN-D DO SKOPIOWANIA";
  }

  /**
   * Obsługa klawisza "Anuluj"
   */
  public void akcjaAnuluj()
  {
    // Cancel on this screen returns to the previous page.
    DaneGlobalne.eh.powrot();
  }

  /**
   * Removes the attachments created for a copied document, found by its idDokumentuTemp (a local
   * that hides the field), then rebuilds the whole index and reports it; a null document or id
   * does nothing.
   */
  protected synchronized void usunZalaczniki(Document doc)
  {
    if(doc == null)
      return;

    String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

    if(idDokumentu == null)
      return;

    new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDokumentu);

    PomocnikIndeksowania.dajInstancje().przeindeksowanie();
    DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
    DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie");
  }

  /**
   * Marks the copy as a new document: its sending state is cleared and the fill date is set to
   * today in yyyy-MM-dd form, taken from the time-free date given by PdFormat.dajDateBezCzasu.
   */
  void ustawWartosciNowegoWND(Document doc)
  {
    PomocnikDOM.ustawWartosc(doc, "/wniosek/@stanWyslania", "");
    Calendar gc = Calendar.getInstance();
    gc.setTime(PdFormat.dajDateBezCzasu());
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",
                             dateFormat2.format(gc.getTime()));
  }
}
