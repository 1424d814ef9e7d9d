/*
 * Swing panel for choosing the INF-D-P attachments of a source WN-D document and starting a new
 * WN-D from a copy of that document. Odśwież walks the attachment index with an IWyszukiwanie
 * callback and fills the table with the INF-D-P entries whose parent id equals idDokumentu,
 * filtered by PESEL or surname. Kopiuj runs przygotujPliki, which loads the source XML from plik,
 * refreshes employer data from DaneGlobalne.parametryPrac, asks for a target period, checks and
 * sets the form version and copies the checked rows. After that, ustawWartosciNowegoWND runs, a
 * version 4, 5 or 6 form is built, and inicjalizujDostepnoscPolaWND adjusts the
 * correspondence-address controls. The table is state shared by the search and the copy, which
 * both read its checked rows.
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
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.KgDokFormularzWnD5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.KgDokFormularzWnD6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie.TabelaWynikowWybZalKop.Wiersz;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.KgDokWidokZalacznikP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokWidokZalacznikOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPolePESEL;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoleTekstowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborKorespondencyjnyPelnomocnik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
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

 * Klasa reprezentująca panel do wyboru załączników.

 */

public class KgDokWidokWybZalWnd6Kop extends JPanel implements IEkran {

  /**
   * Caption of the conditions box. It is added before jpWarunkiWyboru and sits at y 0, while the
   * box starts at y 10. Being opaque with the client colour, it paints over the top of the box's
   * etched border.
   */
  private final JLabel lbWarunkiWyboru = new JLabel("<html><center><b>Warunki wyboru</b></center></html>");

  protected final JPanel jpWarunkiWyboru = new JPanel();
  protected final CLPolePESEL polePesel = new CLPolePESEL();
  protected CLPoleTekstowe nazwiskoPracownika = new CLPoleTekstowe();
  private final JLabel lbPesel = new JLabel("PESEL pracownika");
  private JLabel lbNazwiskoPracownika = new JLabel("Nazwisko pracownika");

  private final PdButton btOdswiez = new PdButton("Odśwież");
  private final PdButton btNoweWar = new PdButton("Nowe warunki");
  private final PdButton btKopiuj = new PdButton("Kopiuj");
  private final PdButton btSzczegoly = new PdButton("Szczegóły");
  private final PdButton btZaznacz = new PdButton("<html>Zaznacz<br>wszystkie</html>");
  private final PdButton btOdznacz = new PdButton("<html>Odznacz<br>wszystkie</html>");

  private final TabelaWynikowWybZalKop tabela = new TabelaWynikowWybZalKop();

  /**
   * Horizontal offsets used only for layout. The button column sits at X_SHIFT + DL + 275 = 95 +
   * 190 + 275 = 560, just right of the conditions box and the table, which both span x 10 to 550.
   */
  private final int DL = 190;
  private final int X_SHIFT = 95;

  /**
   * Id of the source WN-D. znajdzWnioski does nothing while it is null, and index entries are kept
   * only when their parent id (dajIdDokumentuNad) equals it.
   */
  private String idDokumentu = null;
  /**
   * Path of the source WN-D XML file. The Kopiuj handler reads it through przygotujPliki, and
   * dodajStrone carries it into a restored screen.
   */
  private String plik = null;

  /**
   *
   * @return the btKopiuj
   */
  public PdButton dajBtKopiuj() {
    return btKopiuj;
  }

  /**
   *
   * @return the tabela
   */
  public TabelaWynikowWybZalKop dajTabeleWynikow() {
    return tabela;
  }

  /**
   *
   * @return the btZaznacz
   */
  public PdButton dajBtZaznacz() {
    return btZaznacz;
  }

  /**
   *
   * @return the btOdswiez
   */
  public PdButton dajBtOdswiez() {
    return btOdswiez;
  }


  /**

   * Konstruuje panel.

   */

  public KgDokWidokWybZalWnd6Kop(String plik, String idDokumentu) {

    // Both values are stored before any listener is wired, since the Kopiuj and Odśwież handlers
    // read them later.
    this.plik=plik;
    this.idDokumentu=idDokumentu;

    
    // With a null layout every child needs explicit bounds, and nothing moves or resizes when the
    // panel does.
    setLayout(null);
    setBackground(DaneGlobalne.kolorKlienta);

    lbWarunkiWyboru.setBounds(30, 0, 100, 20);
    lbWarunkiWyboru.setOpaque(true);
    lbWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
    add(lbWarunkiWyboru);

    jpWarunkiWyboru.setBounds(10, 10, 540, 90);
    jpWarunkiWyboru.setLayout(null);
    jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
    jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
    add(jpWarunkiWyboru);

    // These bounds are relative to jpWarunkiWyboru, not to this panel, so the 95 px shift pushes
    // both filter rows right inside the box.
    lbPesel.setBounds(X_SHIFT + 10, 10, 150, 20);
    jpWarunkiWyboru.add(lbPesel);

    polePesel.setBounds(X_SHIFT + 160, 10, 100, 20);
    jpWarunkiWyboru.add(polePesel);

    lbNazwiskoPracownika.setBounds(X_SHIFT + 10, 50, 140, 20);
    jpWarunkiWyboru.add(lbNazwiskoPracownika);

    nazwiskoPracownika.ustawDlugoscPola(50);
    nazwiskoPracownika.setBounds(X_SHIFT + 160, 50, 250, 20);
    jpWarunkiWyboru.add(nazwiskoPracownika);

    // Buttons are stacked every 40 px, from y 50 to y 250, all at x 560 and all 120 by 30.
    btOdswiez.setBounds(X_SHIFT + DL + 275, 50, 120, 30);
    add(btOdswiez);

    btNoweWar.setBounds(X_SHIFT + DL + 275, 90, 120, 30);
    add(btNoweWar);

    btKopiuj.setBounds(X_SHIFT + DL + 275, 130, 120, 30);
    add(btKopiuj);

    btSzczegoly.setBounds(X_SHIFT + DL + 275, 170, 120, 30);
    add(btSzczegoly);

    btZaznacz.setBounds(X_SHIFT + DL + 275, 210, 120, 30);
    add(btZaznacz);

    btOdznacz.setBounds(X_SHIFT + DL + 275, 250, 120, 30);
    add(btOdznacz);

    // The table starts at y 110, which is the box's y 10 plus its height 90 plus a 10 px gap.
    tabela.setBounds(10, 110, 540, 350);
    add(tabela);

    btOdswiez.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        znajdzWnioski();
      }
    });

    // Clears only the filter fields. The table keeps its rows until Odśwież runs the search again.
    btNoweWar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        polePesel.ustawWartosc("");
        nazwiskoPracownika.setText("");
      }
    });

    btKopiuj.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
               
        // przygotujPliki returns null on a read failure, a cancelled or invalid period prompt, a
        // rejected version change or a failed attachment copy. In every one of those cases no form
        // is opened.
        Document doc = przygotujPliki(plik);
        if (doc != null) {
          ustawWartosciNowegoWND(doc);
          // Captured by the akcjaAnuluj overrides below. Cancelling the new form can then remove
          // the attachments that were copied under this document's idDokumentuTemp.
          final Document fdoc = doc;
          
          // przygotujPliki has already overwritten wersjaTypu with the target version, so the form
          // is chosen by the target period, not by the source. A missing or non-numeric value
          // throws NumberFormatException here.
          int wersjaWniosku = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
          DaneGlobalne.dajLogBld().loguj("wersjaWniosku " + wersjaWniosku);
          
          // For any version other than 4, 5 or 6 no form is built, but the class initialisation
          // and field setup below still run.
          if (wersjaWniosku == 4) {
            // Each override first deletes the copied attachments through usunZalaczniki and only
            // then calls powrot twice.
            new KgDokFormularzWnD4(doc) {
              public void akcjaAnuluj() {
                usunZalaczniki(fdoc);
                DaneGlobalne.eh.powrot();
                DaneGlobalne.eh.powrot();
              }
            };
          } else if (wersjaWniosku == 5) {
            new KgDokFormularzWnD5(doc) {
              public void akcjaAnuluj() {
                usunZalaczniki(fdoc);
                DaneGlobalne.eh.powrot();
                DaneGlobalne.eh.powrot();
              }
            };
          } else if (wersjaWniosku == 6) {
            new KgDokFormularzWnD6(doc) {
              public void akcjaAnuluj() {
                usunZalaczniki(fdoc);
                DaneGlobalne.eh.powrot();
                DaneGlobalne.eh.powrot();
              }
            };
          }          
          
          
          
          DaneGlobalne.eh.inicjalizacjaKlasy();
          // The period read here is the target period that przygotujPliki wrote into the document.
          // It decides whether the correspondence-address controls are adjusted.
          inicjalizujDostepnoscPolaWND(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy").toString(),doc);
        }
      }
    });

    btSzczegoly.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // With no selected row the button does nothing.
        Wiersz wiersz = tabela.dajWybranyWiersz();

        if (wiersz == null)
          return;

        // The current screen is registered before the preview replaces it, so odtworzEkran can
        // rebuild it later with the same PESEL filter.
        dodajStrone();
        DaneGlobalne.eh.usunStaryWniosek();

        AbsZalacznik lista = null;
        
        try {
          // Rows typed INF-D-P open in KgDokWidokZalacznikP. Every other type opens in
          // KgDokWidokZalacznikOPP with mode "S". The row's wersjaWniosku must parse as an int.
          if("INF-D-P".equals(wiersz.typ))
            lista = new KgDokWidokZalacznikP(wiersz.plik,Integer.parseInt(wiersz.wersjaWniosku),null);
          else
            lista = new KgDokWidokZalacznikOPP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku), "S", null);
          } 
        catch(ENiewaznyIndeks ex) {
          // When the index entry is invalid, the navigation step is cancelled and a reindex is
          // forced instead of showing a preview.
          DaneGlobalne.eh.anuluj();
          PomocnikWniosku.wymusReindeks();
          return;
        }
        DaneGlobalne.eh.inicjalizacjaKlasy();
        lista.podglad();
      }
    });

    btZaznacz.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        tabela.zaznaczWszystkie();
      }
    });

    btOdznacz.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        tabela.odznaczWszystkie();
      }
    });
  }

  /**
   * Parses the file into a DOM with external general and parameter entities switched off. Any
   * exception, including a missing file, is logged and turns into null. try-with-resources closes
   * the stream on both paths.
   */
  private Document wczytajPlik(String nazwa)
  {
    DOMParser parser = new DOMParser();
    try (FileInputStream strumien = new FileInputStream(nazwa)) {
      // wylaczenie encji zewnetrznych
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(new InputSource(strumien));

      Document doc = parser.getDocument();
      return doc;
    }
    catch(Exception e)
    {
      DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik", 1, e);
      return null;
    }
  }

  /**
   * Prepares the loaded copy to become a new document. It blanks the signature and
   * idDokumentuTemp, sets the signer's name from PodpisWiadomosci, and returns whatever
   * ustawIdJezeliPotrzeba gives back. przygotujPliki treats a null result as failure and passes
   * the id on to KopiowanieZalacznikow as the parent id.
   */
  private String ustawNowyID(Document doc)
  {
    if(doc == null) return null;

    // idDokumentuTemp is blanked before ustawIdJezeliPotrzeba runs. usunZalaczniki later reads
    // this same attribute to find the copied attachments.
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", ""); //czysczenie podpisu
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
    // ustawianie nazwiska osoby podpisujacej
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
        (new PodpisWiadomosci()).dajImieNazwisko("PFRONCERT",null));

    return PomocnikDOM.ustawIdJezeliPotrzeba(doc);
  }

  /**
   * Builds the new WN-D in memory and copies the checked attachments. The order matters: the
   * document is loaded and re-identified, employer data is refreshed, the source version is fixed,
   * the target period is requested and validated, version pairs are checked, wersjaTypu is set,
   * and attachments are copied last. Every early exit returns null. The document is returned
   * either when no row is checked or when the copy reports jestOK.
   */
  private Document przygotujPliki(String nazwaPliku)
  {

    if(nazwaPliku == null) return null;

    Document doc = wczytajPlik(nazwaPliku);
    if(doc == null) return null;

    String idNad = ustawNowyID(doc);
    if(idNad == null) return null;

    // Employer registration, legal-form and address attributes are overwritten from
    // DaneGlobalne.parametryPrac, so the copy carries the current employer settings rather than
    // those stored in the source file.
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
        DaneGlobalne.parametryPrac.dajParametr("nip"));

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
        DaneGlobalne.parametryPrac.dajParametr("regon"));


    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
        DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));


    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy",
        DaneGlobalne.parametryPrac.dajParametr("pelnaNazwaPracodawcy"));



    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna",
        DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));


    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy",
        DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));


    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd",
        DaneGlobalne.parametryPrac.dajParametr("pkd"));


    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
        DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));


    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
        DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));


    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci",
        DaneGlobalne.parametryPrac.dajParametr("formaWlasnosci"));

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna",
        DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));


    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@szczegolowaFormaPrawna",
        DaneGlobalne.parametryPrac.dajParametr("szczegolowaFormaPrawna"));

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",
        DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
        DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));

    //adres
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
        DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta",
        DaneGlobalne.parametryPrac.dajParametr("poczta"));

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
        DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
        DaneGlobalne.parametryPrac.dajParametr("ulica"));
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
        DaneGlobalne.parametryPrac.dajParametr("nrDomu"));

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
        DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon",
        DaneGlobalne.parametryPrac.dajParametr("telefon"));

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks",
        DaneGlobalne.parametryPrac.dajParametr("faks"));

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email",
        DaneGlobalne.parametryPrac.dajParametr("email"));

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email",
        DaneGlobalne.parametryPrac.dajParametr("email"));


    //blok adres korespondencyjny
    //adresJak
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak",
        PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak"));
    //czyPelnomocnik
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik",
        PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik"));



    // The check is case-insensitive, so "t" also selects the proxy's address. Any other value,
    // including empty or null, takes the employer's "...Koresp" parameters.
    if (!"T".equalsIgnoreCase(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik"))) {
      //adres korespondencyjny pracodawcy
      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",
          DaneGlobalne.parametryPrac.dajParametr("kodPocztowyKoresp"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
          DaneGlobalne.parametryPrac.dajParametr("pocztaKoresp"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
          DaneGlobalne.parametryPrac.dajParametr("miejscowoscKoresp"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
          DaneGlobalne.parametryPrac.dajParametr("ulicaKoresp"));
      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",
          DaneGlobalne.parametryPrac.dajParametr("nrDomuKoresp"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",
          DaneGlobalne.parametryPrac.dajParametr("nrLokaluKoresp"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
          DaneGlobalne.parametryPrac.dajParametr("telefonKoresp"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
          DaneGlobalne.parametryPrac.dajParametr("faksKoresp"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",
          DaneGlobalne.parametryPrac.dajParametr("emailKoresp"));
    }
    else {
      //adres korespondencyjny pelnomocnika
      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",
          DaneGlobalne.parametryPrac.dajParametr("kodPocztowyPelnomocnika"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
          DaneGlobalne.parametryPrac.dajParametr("pocztaPelnomocnika"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
          DaneGlobalne.parametryPrac.dajParametr("miejscowoscPelnomocnika"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
          DaneGlobalne.parametryPrac.dajParametr("ulicaPelnomocnika"));
      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",
          DaneGlobalne.parametryPrac.dajParametr("nrDomuPelnomocnika"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",
          DaneGlobalne.parametryPrac.dajParametr("nrLokaluPelnomocnika"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
          DaneGlobalne.parametryPrac.dajParametr("telefonPelnomocnika"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
          DaneGlobalne.parametryPrac.dajParametr("faksPelnomocnika"));

      PomocnikDOM.ustawWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",
          DaneGlobalne.parametryPrac.dajParametr("emailPelnomocnika"));
    }



    // The bank account also comes from the current parameters.
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku",
        DaneGlobalne.parametryPrac.dajParametr("nrRachunku"));

    // Inne info o WN-D

    PomocnikWniosku.utworzLubUstaw(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem", "");
    // Totals and employment figures from the source period are emptied. The declaration and
    // employer-status flags below are reset to "N".
    PomocnikWniosku.utworzLubUstaw(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP","");
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni","");
    PomocnikWniosku.utworzLubUstaw(doc,"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresOgolem", "");
    PomocnikWniosku.utworzLubUstaw(doc,"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresNiepelnosprawni", "");
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem","");
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni","");
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem","");
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni","");

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy","N");

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy","N");

    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP","N");
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ","N");
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC","N");


    String okresWniosku =
      PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

    int znane=WniosekWND6.dajTypWniosku();
    if(!"Z".equals(
        PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")))
      znane=WniosekWND6.dajTypKorekty();
    int wersjaWniosku = PomocnikWniosku.dajNumerWersji(znane, "Z",okresWniosku);


    // The version stored in the XML always wins, so after this check wersjaWniosku equals
    // wersjaTypu. A missing or non-numeric attribute throws NumberFormatException.
    int wersjaWnioskuZXml = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
    if(wersjaWniosku!=wersjaWnioskuZXml) {
      wersjaWniosku=wersjaWnioskuZXml;
    }

    String okresDocelowy = null;

    // The user is expected to enter the period as MM-RRRR. A null answer from the dialog aborts
    // the copy.
    okresDocelowy =
      DaneGlobalne.dajKomDlg().wprowadz("Podaj docelowy okres sprawozdawczy (format MM-RRRR)", "Wybór okresu sprawozdawczego", this);

    if(okresDocelowy == null) return null;

    // The parsed date is discarded. The call only serves as a format check, and a ParseException
    // shows an error and aborts.
    try {
      PdFormat.dajDateOkresuSprawozdawczego(okresDocelowy);
    }
    catch(ParseException ex) {
      DaneGlobalne.dajKomDlg().pokaz("Błędny okres sprawozdawczy", KomunikatDlg.BLAD, this);
      DaneGlobalne.dajLogBld().loguj("Błędny okres sprawozdawczy");
      return null;
    }

    // The target period is written before the target version is computed, and it stays in the
    // document that the form later opens.
    PomocnikDOM.ustawWartosc(doc,
                             "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
                             okresDocelowy);

    boolean czyZmianaWersji = false;

    znane=WniosekWND6.dajTypWniosku();
    if(!"Z".equals(
        PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")))
      znane=WniosekWND6.dajTypKorekty();

     int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(znane, "Z",okresDocelowy);

     // A source version above 2 cannot go to a period whose version is 1 or 2. For example,
     // version 6 copied to a version-2 period shows the message and returns null.
     if( ((wersjaWniosku > 2) && (wersjaDocelowa==2)) ||
         ((wersjaWniosku > 2) && (wersjaDocelowa==1))) {
       DaneGlobalne.dajKomDlg().pokazZTytulem("<html>Nie można skopiować wniosku w wersji " + wersjaWniosku + "<br>"+
                                   " do okresu " + okresDocelowy + " dla którego obowiązuje wersja " +
                                   wersjaDocelowa + ".</html>", "Błąd kopiowania", KomunikatDlg.INFORMACJA,
         DaneGlobalne.ramkaAppleta);

       DaneGlobalne.dajLogBld().loguj("<html>Nie można skopiować wniosku w wersji " + wersjaWniosku + "<br>"+
                                   " do okresu" + okresDocelowy + "dla którego obowiązuje wersja " +
                                   wersjaDocelowa + ".</html>");
       return null;
     }


     // Version 2 to version 1 is also refused. Together with the check above, the only downgrade
     // that passes is the one already equal, so version 1 sources may go to any target.
     if( ((wersjaWniosku==2) && (wersjaDocelowa==1))) {
       DaneGlobalne.dajKomDlg().pokaz("Wniosek WN-D w wersji, która nie może być skopiowana do żądanego okresu. Kopiowanie nie jest możliwe."
         , KomunikatDlg.BLAD, this);
       DaneGlobalne.dajLogBld().loguj("Wniosek WN-D w wersji, która nie może być skopiowana " +
         "do żądanego okresu. Kopiowanie nie jest możliwe.");
       return null;
     }

    //przygotowanie komunikatu o zmianie wersji
    if(wersjaWniosku != wersjaDocelowa) {
      // The flag is passed to KopiowanieZalacznikow. An information dialog appears only when a
      // checked row marked kopiuj has type INF-D-P.
      czyZmianaWersji = true;
      Set<Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
      boolean czyJestInfdP = false;
      if(wiersze != null)
      for(Wiersz wiersz:wiersze)
        if (wiersz.kopiuj && "INF-D-P".equals(wiersz.typ)) czyJestInfdP = true;
      if (czyJestInfdP) {
        // Because 2 to 1 was rejected above, a sum of 3 here can only mean 1 to 2. Sources 1 or 2
        // going to 3 or to 4 get the other texts. Pairs such as 4 to 6 leave the text null and
        // show nothing.
        String trescKomunikatu = null;
        if(wersjaWniosku+wersjaDocelowa == 3) 
          trescKomunikatu =new String("<html>"
            +"Od dnia 1 stycznia 2005r. obowiązującym jest wzór dokumentu określony<br> w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br>" +
            " z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/"+
            "<br>Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>");
        else if( ((wersjaWniosku == 2) && (wersjaDocelowa == 3)) ||
                 ((wersjaWniosku == 1) && (wersjaDocelowa == 3)) 
               ) trescKomunikatu = new String("<html>"
                 +"Od dnia 1 czerwca 2005r. obowiązującym jest wzór dokumentu określony<br>"+
                  "w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br>"+
                  "z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz. 2835/, uwzględniający zmianą<br>objaśnienia nr 8 do załącznika nr 1 wprowadzoną Rozporządzeniem Ministra<br>Polityki Społecznej z dnia 24 maja 2005r. /Dz.U. Nr 94, poz. 793/<br></html>");
        else if( ((wersjaWniosku == 2) && (wersjaDocelowa == 4)) ||
                 ((wersjaWniosku == 1) && (wersjaDocelowa == 4))
               ) trescKomunikatu = new String("<html>"
                 +"Od dnia 1 czerwca 2005r. obowiązującym jest wzór dokumentu określony<br>"+
                  "w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br>"+
                  "z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz. 2835/, uwzględniający zmianą<br>objaśnienia nr 8 do załącznika nr 1 wprowadzoną Rozporządzeniem Ministra<br>Polityki Społecznej z dnia 24 maja 2005r. /Dz.U. Nr 94, poz. 793/<br></html>");
        else if( ((wersjaWniosku == 1) && (wersjaDocelowa > 2)) &&
                 ((wersjaWniosku == 2) && (wersjaDocelowa > 2))
               ) trescKomunikatu = new String("<html>Nie można skopiować wniosku w wersji " + wersjaWniosku + "<br>"+
                                   " do okresu" + okresWniosku + "dla którego obowiązuje wersja " +
                                   wersjaDocelowa + ".</html>");
        if ( (trescKomunikatu != null) ) {
          DaneGlobalne.dajKomDlg().pokazZTytulem(trescKomunikatu, "Zmiana wersji dokumentu INF-D-P", 
            KomunikatDlg.INFORMACJA,DaneGlobalne.ramkaAppleta);
          DaneGlobalne.dajLogBld().loguj("Zmiana wersji dokumentu INF-D-P");
        }
      }
    }

    // The Kopiuj handler reads this value back to choose between the version 4, 5 and 6 forms.
    PomocnikDOM.ustawWartosc(doc,
      "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(wersjaDocelowa));

    // With no checked rows the document is returned without copying anything. Otherwise the copy
    // gets the new parent id, the version-change flag, the target version and the target period,
    // and a failed copy (jestOK false) yields null.
    Set<Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
    KopiowanieZalacznikow kopiowanie = null;
    if(wiersze == null || wiersze.isEmpty())
      return doc;

    kopiowanie = new KopiowanieZalacznikow(DaneGlobalne.ramkaAppleta, wiersze, idNad, czyZmianaWersji, wersjaDocelowa, okresDocelowy);
    if(kopiowanie != null && kopiowanie.jestOK())
      return doc;

    return null;
  }

  /**
   * Rebuilds the table from the attachment index. The callback returns true for every entry, and
   * an entry becomes a row only when it is an INF-D-P whose parent is idDokumentu and which passes
   * the filter.
   */
  private void znajdzWnioski()
  {
    if (idDokumentu == null)
      return;

    // The callback writes into these final holders, since the anonymous class cannot assign the
    // method's locals.
    final Vector widoczneWiersze = new Vector();
    final boolean jestKorekta[]={false};

    PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

      private WniosekINFDP infdp = new WniosekINFDP();

      private WniosekWND6 wnd = new WniosekWND6();

      public boolean znajdzPlik(DaneIndeksowe di)
      {

        // Entries recognised as WND6 documents are handled here and never become rows.
        if(wnd.dajPrefixJezeliToTenTyp(di.dajTyp(),di.dajWersjeWniosku())!=null) {
          if(idDokumentu.equals(di.dajIdDokumentuNad()))
            jestKorekta[0] = true;
          return true;
        }

        String prefix = null;
        boolean ip = false;
        boolean op = false;


        if(prefix == null) {
          prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
          op = false;
          ip = true;
        }

        if(prefix == null) ip = false;

        // Entries that are not INF-D-P are skipped.
        if(prefix == null) return true;

        if(!idDokumentu.equals(di.dajIdDokumentuNad()))
          return true;

        // The PESEL filter takes precedence: when both fields are filled, the surname is ignored.
        // An empty PESEL field falls through to a case-insensitive surname match.
        if(ip && !"".equals(polePesel.dajWartosc()))
        {
          if(!polePesel.dajWartosc().equals(di.dajPesel()))
            return true;
        }
        else
        if(ip && !"".equals(nazwiskoPracownika.dajWartosc()))
        {
          if(!nazwiskoPracownika.dajWartosc().equalsIgnoreCase(di.dajNazwisko()))
            return true;
        }

        String identyfikator = null;
        if(ip)
          identyfikator = "INF-D-P";

        // For INF-D-P rows ip is true, so the surname column is null while the PESEL column is
        // filled from the index.
        String nazwisko = null;
        if(ip)
          nazwisko = null;
        else if(op)
          di.dajNazwisko();
        else
          nazwisko = "";

        // The sixth argument is true when the index has a send date for the attachment.
        Wiersz nowyWiersz = new Wiersz(
            String.valueOf(di.dajNrZalacznika()),
            identyfikator,
            "",
            nazwisko,
            di.dajPesel(),
            (di.dajDateWyslania() != null),
            false,
            di.dajPlik(),
            di.dajWersje());

        // The checked state is carried over from the previous table contents, so a refresh keeps
        // the rows that were already checked.
        nowyWiersz.kopiuj = tabela.czyZaznaczonyWiersz(nowyWiersz);

        widoczneWiersze.add(nowyWiersz);
        return true;
      }
    });

    // The raw Vector is copied into a typed array, and each row gets rodzaj "Z" before it is
    // handed to the table.
    Wiersz[] tbwa = new Wiersz[widoczneWiersze.size()];

    for(int i=0;i<widoczneWiersze.size();i++) {
      tbwa[i]=(Wiersz)widoczneWiersze.elementAt(i);
      tbwa[i].rodzaj="Z";

    }

    tabela.ustawWiersze(tbwa);

    // An empty result still replaces the table, clearing it, and then shows an information
    // message. Sorting happens only when there are rows.
    if(tbwa.length==0) {
      DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
      DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia");
    }
    else
      tabela.sortuj();

  }

  /**
   * Registers a snapshot of this screen in the navigation stack. The PESEL and file are captured
   * at call time, while idDokumentu is read from this panel when the screen is restored.
   */
  private void dodajStrone()
  {
    final String s_pesel = polePesel.dajWartosc();
    final String s_plik = plik;

    DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
      public String idStrony() { return dajInfo(); }

      // Restoring builds a fresh panel, adds it and initialises it, then writes back the PESEL and
      // reruns the search. The surname filter is not part of the snapshot.
      public void odtworzEkran() {
        KgDokWidokWybZalWnd6Kop lista = new KgDokWidokWybZalWnd6Kop(s_plik,idDokumentu);
        DaneGlobalne.cc.dodaj(lista);
        DaneGlobalne.eh.inicjalizacjaKlasy();
        lista.polePesel.ustawWartosc(s_pesel);
        lista.znajdzWnioski();
      }

      public boolean walidacja() { return true; }
    });
  }

  /**
   * The text is also the page id returned by idStrony in dodajStrone.
   */
  public String dajInfo()
    {
      return "WYBÓR ZAŁĄCZNIKÓW WN-D DO SKOPIOWANIA";
    }

  public void akcjaAnuluj() {
    DaneGlobalne.eh.powrot();
  }
  
  /**
   * Removes the attachments copied for an abandoned new document and rebuilds the index. Only a
   * null idDokumentuTemp stops it, so an empty value still goes on to UsuwanieZalacznikow. The
   * method is synchronized on this panel.
   */
  protected synchronized void usunZalaczniki(Document doc) {
    if(doc == null)
      return;
    
    String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
    if (idDokumentu == null)
      return;
    
    // The index is rebuilt after removal so that searches no longer list the deleted attachments.
    new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDokumentu);
    PomocnikIndeksowania.dajInstancje().przeindeksowanie();
    DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
    DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie");    
  }

  /**
   * Runs after przygotujPliki. It blanks the send state, replaces adresJak with the current
   * parameter (overriding the value kept in the source) and sets the fill date to today.
   */
  void ustawWartosciNowegoWND(Document doc) {
    
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/@stanWyslania", "");
    
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak",
        DaneGlobalne.parametryPrac.dajParametr("adresJak"));
        
    // The date without time is formatted as a four-digit year, month and day joined by hyphens.
    Calendar gc = Calendar.getInstance();
    gc.setTime(PdFormat.dajDateBezCzasu());
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    
    
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",
        dateFormat2.format(gc.getTime()));
  }
  
  /**
   * Adjusts the correspondence-address controls on every page in DaneGlobalne.cc.strony, but only
   * when the WniosekWND request version for the period is above 3. Both values are read once from
   * the document before the controls are walked.
   */
  public static void inicjalizujDostepnoscPolaWND(String okresDocelowy, Document doc){    
    int numerWersji = PomocnikWniosku.dajNumerWersji(WniosekWND.dajTypWniosku(), "Z",okresDocelowy);    
    if(numerWersji>3) {
      final String czyAdresJak = PomocnikDOM.dajWartosc(doc,
      "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");

      final String pelnomocnik = PomocnikDOM.dajWartosc(doc,
      "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik");
      PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

      public void wywolaj(IWolacz iw) {
      if (iw instanceof IWartoscPola) {
      // For the proxy selector: when adresJak is not "T" and czyPelnomocnik is neither "" nor "N",
      // it is set to "T" and rechecked; otherwise it is set to "N". A null czyPelnomocnik passes
      // both inequality tests, so with adresJak "N" the result is "T". The field must be a
      // CLWyborKorespondencyjnyPelnomocnik for the cast.
      if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik".equalsIgnoreCase(((IWartoscPola) iw).dajXpath())) {
        if (!"T".equals(czyAdresJak) && !"".equals(pelnomocnik) && !"N".equals(pelnomocnik)) {
          ((IWartoscPola) iw).ustawWartosc("T");
          ((CLWyborKorespondencyjnyPelnomocnik) iw).sprawdzWartosc();
        } else ((IWartoscPola) iw).ustawWartosc("N");
      }
        else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak".equalsIgnoreCase(((IWartoscPola) iw).dajXpath())) {
          // For the adresJak control: pelnomocnik "N" with adresJak not "T" enables it. adresJak
          // not "T" with a non-empty pelnomocnik, or a pelnomocnik of "T", disables it. For
          // example, adresJak "T" with pelnomocnik "N" matches neither branch and leaves the state
          // unchanged.
          if ("N".equals(pelnomocnik) && !"T".equals(czyAdresJak)) {
            ((IWartoscPola) iw).setEnabled(true);
          } else if ((!"T".equals(czyAdresJak) && !"".equals(pelnomocnik)) || "T".equals(pelnomocnik)) {
                ((IWartoscPola) iw).setEnabled(false);
          }
        }
      }
      }
      }, DaneGlobalne.cc.strony);
    }
  }  

}
