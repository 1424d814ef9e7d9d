/*
 * Edits an INF-U-Kz / INF-U-R form and adds a side panel that can send it with either of two
 * signature kinds, set it aside for later editing, or go back. Each constructor first runs a base
 * constructor that registers this object as the current screen and creates a fresh request in
 * DaneGlobalne.biezacyWniosek. The constructor then fills the pages with defaults, a DOM or a
 * file, and ends in poKonstruktorze, which installs the panel. The button handlers share that
 * global request and its DOM. Each one saves and stores the request before changing the DOM or
 * sending it.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfdr.KgDokWidokListaInfDR;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLPanelBoczny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Ekran edycji formularza INF-U-Kz i INF-U-R
 */
public class KgDokFormularzInfUR extends KgDokWidokInfUR
{
  /**panel boczny z przyciskami*/
  public class PanelKgDokFormularzInfUR extends CLPanelBoczny
  {
    /**przycisk wysyłania*/
    private PdButton btnWyslij = new PdButton("<html><center>Wy\u015blij z podpisem PFRON</center></html>");

    /**przycisk wysyłania z podpisami kwalifikowanymi*/
    private PdButton btnWyslijCK = new PdButton("<html><center>Wy\u015blij z podpisem kwalifikowanym</center></html>");

    /**przycisk odłóż do edycji*/
    private PdButton btnOdloz = new PdButton("<html><center>Od\u0142\u00f3\u017c do edycji</center></html>");

    /**przycisk powrotu*/
    private PdButton btnPowrot = new PdButton("Powr\u00f3t");

    /**
     * Places the buttons in one column, each 50 high with 10 between them. btnWyslijCK starts at x
     * 3 with width 94 instead of 5 and 90, so its centre stays at 50 like the rest, while zero
     * margins leave room for its longer label.
     */
    public PanelKgDokFormularzInfUR()
    {
      btnWyslij.setBounds(5, 180, 90, 50);
      btnWyslijCK.setBounds(3, 240, 94, 50);
      btnWyslijCK.setMargin(new Insets(0, 0, 0, 0));
      btnOdloz.setBounds(5, 300, 90, 50);
      btnPowrot.setBounds(5, 360, 90, 50);

      add(btnWyslij);
      add(btnWyslijCK);
      add(btnOdloz);
      add(btnPowrot);

      btnWyslij.setFocusable(true);
      btnWyslijCK.setFocusable(true);
      btnOdloz.setFocusable(true);

      btnOdloz.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            // A false result from the save step stops the handler before anything in the DOM is
            // changed.
            if (!DaneGlobalne.eh.zapiszWniosek())
              return;

            // zachowaj dane we wniosku w strukturze
            DaneGlobalne.biezacyWniosek.zachowajWniosek();
            // On this request poZachowaniu also runs the base class's version check, which throws
            // EBrakMozliwosciZapisu when the document's version does not match its reporting
            // period. That exception is caught below.
            DaneGlobalne.biezacyWniosek.poZachowaniu();

            // usuń podpis elektroniczny
            Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
            PomocnikDOM.ustawIdJezeliPotrzeba(doc);
            // Blanks the signature attribute so that a set-aside document no longer carries a
            // signature. It is then written with zapiszWniosek(false).
            PomocnikDOM.ustawWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
            // zapisz dane we wniosku
            DaneGlobalne.biezacyWniosek.zapiszWniosek(false);

            // The side panel and the old request are dropped before anuluj, so no buttons stay
            // bound to a discarded request.
            DaneGlobalne.cc.usunPanelBoczny();
            DaneGlobalne.eh.usunStaryWniosek();
            DaneGlobalne.eh.anuluj();
          }
          catch (EBrakMozliwosciZapisu ex)
          {
            // The message dialog and the error log entry happen only when the exception asks for a
            // dialog; otherwise the failure is silent and the screen stays as it is.
            if (ex.czyDialog())
            {
              DaneGlobalne.dajKomDlg().pokazZTytulem(ex.getMessage(),
                  "Brak mo\u017cliwo\u015bci zapisu", KomunikatDlg.BLAD, DaneGlobalne.ramkaAppleta);
              DaneGlobalne.dajLogBld().dodajBlad("Brak mo\u017cliwo\u015bci zapisu", 0, ex);
            }
          }
        }
      });

      btnWyslij.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // zapisz wniosek
          if (!DaneGlobalne.eh.zapiszWniosek())
            return;

          // zachowaj dane we wniosku w strukturze
          DaneGlobalne.biezacyWniosek.zachowajWniosek();
          DaneGlobalne.biezacyWniosek.poZachowaniu();

          // jeżeli wysyłka to zmień idTypu z K na Z
          Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
          // The original type is kept in idTypu so that the same value decides both the swap to Z
          // before sending and the restore to K after it. The DOM then keeps its K type once the
          // send returns.
          String idTypu = PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/@idTypu");
          if ("K".equals(idTypu))
            PomocnikDOM.ustawWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/@idTypu", "Z");

          // Runs after the type swap, so the identifier is set on the DOM exactly as it will be
          // sent.
          PomocnikDOM.ustawIdJezeliPotrzeba(doc);

          // wyślij wniosek
          PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, false, true, DaneGlobalne.rodzajPodpisuPFRON);

          // przywróć typ
          if ("K".equals(idTypu))
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu", "K");

          // przejdź do listy wniosków
          DaneGlobalne.cc.usunPanelBoczny();
          // The old request is removed before the list screen is built and the handler is
          // re-initialised for it.
          DaneGlobalne.eh.usunStaryWniosek();
          DaneGlobalne.cc.dodaj(new KgDokWidokListaInfDR());
          DaneGlobalne.eh.inicjalizacjaKlasy();
        }
      });

      // Follows the same steps as btnWyslij but leaves idTypu unchanged and passes "KX" as the
      // signature kind in place of DaneGlobalne.rodzajPodpisuPFRON.
      btnWyslijCK.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // zapisz wniosek
          if (!DaneGlobalne.eh.zapiszWniosek())
            return;

          // zachowaj dane we wniosku w strukturze
          DaneGlobalne.biezacyWniosek.zachowajWniosek();
          DaneGlobalne.biezacyWniosek.poZachowaniu();

          // wyślij wniosek
          Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
          PomocnikDOM.ustawIdJezeliPotrzeba(doc);
          PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, false, true, "KX");

          // przejdź do listy wniosków
          DaneGlobalne.cc.usunPanelBoczny();
          DaneGlobalne.eh.usunStaryWniosek();
          DaneGlobalne.cc.dodaj(new KgDokWidokListaInfDR());
          DaneGlobalne.eh.inicjalizacjaKlasy();
        }
      });

      btnPowrot.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Delegates to whichever screen is registered as current; for this form that is the
          // inherited akcjaAnuluj, which calls eh.anuluj.
          if (DaneGlobalne.dajBiezacyEkran() != null)
            DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
        }
      });
    }
  }

  /**panel z przyciskami*/
  public PanelKgDokFormularzInfUR panelINFUR = new PanelKgDokFormularzInfUR();

  /**
   * The implicit super() runs the base no-argument constructor first, so a fresh request already
   * exists when the defaults are written. Both okresSprawozdawczy paths get the current month and
   * year. For example, month 3 becomes "03" and yields "03-" followed by the four-digit year. Both
   * rodzajInformacji paths are set to K only when czyKorekta equals "K".
   */
  public KgDokFormularzInfUR(int wersja, String czyKorekta)
  {
    Hashtable hash = new Hashtable();
    Calendar gc = GregorianCalendar.getInstance();
    int dzien = gc.get(Calendar.DAY_OF_MONTH);
    int mies2 = gc.get(Calendar.MONTH) + 1;
    int rok = gc.get(Calendar.YEAR);
    int mies1 = mies2 - 1;
    if (mies1 == 0)
      mies1 = 12;

    String sm1 = String.valueOf(mies1);
    if (sm1.length() < 2)
      sm1 = "0" + sm1;

    String sm2 = String.valueOf(mies2);
    if (sm2.length() < 2)
      sm2 = "0" + sm2;

    String sm3 = String.valueOf(dzien);
    if (sm3.length() < 2)
      sm3 = "0" + sm3;


    hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
        sm2 + "-" + rok);
    hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy",
        sm2 + "-" + rok);

    if ("K".equals(czyKorekta))
    {
      hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
      hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji", "K");
    }

    PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);

    poKonstruktorze();
  }

  /**
   * Starts from a fresh request through the implicit super(), then copies the given DOM's values
   * into the form pages.
   */
  public KgDokFormularzInfUR(org.w3c.dom.Document dom, int wersja)
  {
    PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
    poKonstruktorze();
  }

  /**
   * The base constructor loads the file, replaces daneDodatkowe with a new object and, when
   * bezGuid is true, blanks idDokumentuTemp.
   */
  public KgDokFormularzInfUR(String plik, boolean bezGuid, int wersja) throws ENiewaznyIndeks
  {
    super(plik, bezGuid, wersja);
    poKonstruktorze();
  }

  /**
   * Passes true, so a form loaded this way always has its idDokumentuTemp cleared.
   */
  public KgDokFormularzInfUR(String plik, int wersja) throws ENiewaznyIndeks
  {
    // wczytaj z plik do wniosku
    super(plik, true, wersja);
    poKonstruktorze();
  }

  /**
   * Runs after the base constructor has enabled the date field, so switching it and the save
   * button off here wins. The base constructor also removed any side panel, and this call installs
   * panelINFUR in its place.
   */
  private void poKonstruktorze()
  {
    panelINFUR.setVisible(false);
    DaneGlobalne.cc.ustawPanelBoczny(panelINFUR);
    DaneGlobalne.eh.inicjalizacjaKlasy();
    DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
    DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, false);
  }

  public String dajInfo()
  {
    return "FORMULARZ INF-U-Kz I INF-U-R";
  }

  /**
   * Copies the reporting period from the daneInformacjiK field into the daneInformacji field in
   * two passes over all controls. The first pass only reads and the second only writes. A
   * one-element array carries the value because the anonymous classes can only capture final
   * locals. If no control has the source path, the value stays null and null is written.
   */
  public void ustawWartosciINFRD()
  {
    final String tmpWartosc[] = new String[1];

    // zachowaj wartość okresu sprawozdawczego
    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
      public void wywolaj(IWolacz iw)
      {
        if (!(iw instanceof IWartoscPola))
          return;
        IWartoscPola iww = (IWartoscPola) iw;
        if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy".equals(iww.dajXpath()))
          tmpWartosc[0] = iww.dajWartosc();
      }
    }, DaneGlobalne.cc.strony);

    // przypisz okres sprawozdawczy
    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
      public void wywolaj(IWolacz iw)
      {
        if (!(iw instanceof IWartoscPola))
          return;
        IWartoscPola iww = (IWartoscPola) iw;
        if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iww.dajXpath()))
          iww.ustawWartosc(tmpWartosc[0]);
      }
    }, DaneGlobalne.cc.strony);
  }
}
