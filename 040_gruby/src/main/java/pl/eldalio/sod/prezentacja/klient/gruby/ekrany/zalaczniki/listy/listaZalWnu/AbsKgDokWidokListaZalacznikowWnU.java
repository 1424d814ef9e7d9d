/*
 * Abstract Swing panel that lists the WN-U attachments of one parent document, with PESEL and
 * surname filters, Odśwież and Nowe warunki buttons, and a results table. znajdzWnioski reads the
 * parent id from the input parameters and walks the file index through a callback. The callback
 * sorts each indexed file into an attachment type, skips parent documents and files with a
 * different parent, and applies the PESEL or surname filter. It then builds a row for each
 * remaining file. The collected rows replace the table contents and are then sorted. The nested
 * table sorts rows in place and reads employee names from the attachment XML when a row has none.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.korekta.AbsTabelaWynikowZalDoKorekty;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPolePESEL;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoleTekstowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Abstrakcyjna klasa z implementacją wyglądu ekranu listy załączników WN-U
 *
 */

public abstract class AbsKgDokWidokListaZalacznikowWnU extends JPanel implements IEkran {
  /**
   * Tabela wynikowa listy załączników
   *
   */
  public static class TabelaWynikow extends AbsTabelaWynikowZalDoKorekty {
    /**
     * Sorts the row array in place with the comparator inherited from the base table.
     */
    public void sortuj(){
      Arrays.sort(wiersze, infuzComparator);
    }

    // Pobieranie nazwiska i imienia pracownika (do tabeli wynikowej)

    public Object dajNazwisko(String nazwisko,String plik,String typ){
      if (null == nazwisko) {
        if (null==plik)
          nazwisko="???";
        else{
          Document doc=null;
          try {
            doc=PomocnikDOM.wczytajPlik(plik);
          } catch (ENiewaznyIndeks e) {
            DaneGlobalne.eh.anuluj();
            PomocnikWniosku.wymusReindeks();
            return "";
          }
          if (null==doc)
            nazwisko="???";
          else if ("INF-U-A".equals(typ)){
            nazwisko=PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
            nazwisko+=" "+PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
          } else if ("INF-U-G".equals(typ)){
            nazwisko=PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
            nazwisko+=" "+PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
          }
          else {
            nazwisko=PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
            nazwisko+=" "+PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
            String imie2=PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");
            if (null !=imie2 && !"".equals(imie2)) nazwisko+=" "+imie2;
          }

        }
      }
      return nazwisko;
    }
  }

  /**
   * Holds the parent document id, supplied by whoever opens the screen, before znajdzWnioski runs.
   */
  protected IParametry parametryWejsciowe = null;

  private JLabel lbPeselPracownika = new JLabel("PESEL pracownika");
  private JLabel lbNazwiskoPracownika = new JLabel("Nazwisko pracownika");
  protected JPanel jpWarunkiWyboru = new JPanel();
  protected CLPolePESEL peselPracownika = new CLPolePESEL();
  protected CLPoleTekstowe nazwiskoPracownika = new CLPoleTekstowe();
  private PdButton btOdswiez = new PdButton("Odśwież");
  private PdButton btNoweWar = new PdButton("Nowe warunki");

  /**
   * Domyślna długość etykiet tekstowych i pola tabeli wynikowej
   */
  protected int DL=190;

  /**
   * Przesunięcie kolumn etykiet i pól edycyjnych
   */

  protected int X_SHIFT=DL/2;

  /**
   * Created during field initialisation, so it exists before the constructor sizes it and adds it
   * to the panel.
   */
  protected AbsTabelaWynikowZalDoKorekty tabela=new AbsKgDokWidokListaZalacznikowWnU.TabelaWynikow();

  public AbsTabelaWynikowZalDoKorekty dajTabeleWynikow(){
    return tabela;
  }

  public PdButton dajBtOdswiez(){
    return btOdswiez;
  }


  /**
   * Uses a null layout with absolute bounds taken from DL and X_SHIFT: with DL 190 and X_SHIFT 95,
   * the filter panel and table are 540 wide, the buttons sit at x 560, and the PESEL label at x
   * 115.
   */
  public AbsKgDokWidokListaZalacznikowWnU() {
    setLayout(null);
    setBackground(DaneGlobalne.kolorKlienta);
    Border etchedBorder = BorderFactory.createEtchedBorder();
    jpWarunkiWyboru.setBorder(BorderFactory.createTitledBorder(etchedBorder,"Warunki wyboru",TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,new Font("Arial", Font.BOLD,12)));
    jpWarunkiWyboru.setBounds(10,10,350+DL,90);
    jpWarunkiWyboru.setLayout(null);
    jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
    add(jpWarunkiWyboru);
    lbPeselPracownika.setBounds(20+X_SHIFT,20,130,20);
    jpWarunkiWyboru.add(lbPeselPracownika);
    peselPracownika.setBounds(160+X_SHIFT,20,130,20);
    jpWarunkiWyboru.add(peselPracownika);
    lbNazwiskoPracownika.setBounds(10+X_SHIFT,50,140,20);
    jpWarunkiWyboru.add(lbNazwiskoPracownika);
    nazwiskoPracownika.ustawDlugoscPola(50);
    nazwiskoPracownika.setBounds(160+X_SHIFT,50,250,20);
    jpWarunkiWyboru.add(nazwiskoPracownika);
    btOdswiez.setBounds(370+DL,50,120,30);
    add(btOdswiez);
    btNoweWar.setBounds(370+DL,90,120,30);
    add(btNoweWar);

    // Only clears both filter fields; the list is refreshed when Odśwież is pressed.
    btNoweWar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        peselPracownika.setText("");
        nazwiskoPracownika.setText("");
      }
    });

    btOdswiez.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         znajdzWnioski();
      }
    });


    tabela.setBounds(10,110,350+DL,350);
    add(tabela);
  }

  /**
   * Leaves the table untouched and returns silently when the input parameter is missing or is not
   * a String.
   */
  protected void znajdzWnioski(){

	Vector widoczneWiersze = new Vector();

    // Pobierz parametry wejściowe (id dokumentu nadrzednego)
    String idDokumentuNad=null;
    IParametry i_par = dajParametryWejsciowe();
    if (null == i_par) return;
    Object o_par = i_par.dajParametry();
    if (null == o_par || !(o_par instanceof String)) return;
    idDokumentuNad = (String)o_par;

    final String fIdDokumentuNad=idDokumentuNad;
    // A one-element array lets the anonymous callback set a flag held by the enclosing method.
    final boolean korekta[]=new boolean[1];
    korekta[0]=false;

    // Every path in this callback returns true.
    PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
    {
    	private WniosekINFUP infup = new WniosekINFUP();
    	private WniosekINFUZ infuz = new WniosekINFUZ();
    	private WniosekINFUA infua = new WniosekINFUA();
    	private WniosekINFUG infug = new WniosekINFUG();
    	private WniosekWNU wnu = new WniosekWNU();
    	private WniosekWNU2 wnu2 = new WniosekWNU2();

      public boolean znajdzPlik(DaneIndeksowe di)
      {
      // Files whose type is recognised by both WNU checks are parent documents, not attachments;
      // the flag is set only when that parent is the requested one and itself has a parent.
      if (wnu.dajPrefixJezeliToTenTyp(di.dajTyp()) != null && wnu2.dajPrefixJezeliToTenTyp(di.dajTyp()) != null)
  {
          if(fIdDokumentuNad.equals(di.dajIdDokumentu()) && di.dajIdDokumentuNad() != null){
              korekta[0] = true;
          }
        // Plik z dokumentem nadrzędnym nie jest załącznikiem
        return true;
      } else {
        // Types are tried in order INF-U-Z (shown as WNU-II), INF-U-P, INF-U-G, INF-U-A; an
        // unmatched type keeps typZal null and the flags false, so the filters below do not apply
        // to it.
        String prefix = null;
        String ids = di.dajIdDokumentuNad();
        boolean maPesel = false;
        boolean danePracownika = false;  // Dane pracownika występują w załącznikach INF-U-P, INF-U-G i INF-U-A
        String typZal = null;

        prefix = infuz.dajPrefixJezeliToTenTyp(di.dajTyp());
        if (null != prefix){
          // Plik zawiera załącznik WNU-II
          typZal= "WNU-II";
        } else {
          // Sprawdź, czy wniosek jest INF-U-P
          prefix = infup.dajPrefixJezeliToTenTyp(di.dajTyp());
          if (null != prefix){
              // Plik zawiera załącznik INF-U-P
            typZal="INF-U-P";
            maPesel=true;
            danePracownika=true;
          } else {
           prefix = infug.dajPrefixJezeliToTenTyp(di.dajTyp());
           if (null != prefix){
              // Plik zawiera załącznik INF-U-G
             typZal="INF-U-G";
             maPesel=true;
             danePracownika=true;
           } else {
            prefix = infua.dajPrefixJezeliToTenTyp(di.dajTyp());
            if (null != prefix){
              // Plik zawiera załącznik INF-U-A
             typZal="INF-U-A";
             maPesel=true;
             danePracownika=true;
           }

         }
        }
      }

        // A file with no parent id is skipped as well, since a non-null id never equals null.
        if (!fIdDokumentuNad.equals(ids))
        {
          // Ignoruj plik posiadający dokument nadrzędny inny niż id dok. nadrzędny
          return true;
        }

        // The PESEL filter takes priority; the case-insensitive surname filter applies only when
        // the PESEL field is empty or the type carries no PESEL. For example, a PESEL filter with
        // an INF-U-P file of another PESEL skips that file.
        if (maPesel &&!"".equals(peselPracownika.dajWartosc()) ){
          String warPesel=peselPracownika.dajWartosc();
          if (!warPesel.equals(di.dajPesel()))
            return true;
        } else{
          if (danePracownika && !"".equals(nazwiskoPracownika.dajWartosc())){
            if (!nazwiskoPracownika.dajWartosc().equalsIgnoreCase(di.dajNazwisko()))
              return true;
          }
        }

        // The name column is null for types with employee data, which dajNazwisko resolves from
        // the file, and "" otherwise; the sent flag is true when a send date exists.
        AbsTabelaWynikowZalDoKorekty.Wiersz nowyWiersz=tabela.new Wiersz(String.valueOf(di.dajNrZalacznika()),
                        typZal,
                        "Z",
                        (danePracownika)?null:"",
                        (maPesel)?di.dajPesel():"",
                        di.dajPlik(),
                        di.dajDateWyslania()!=null,
                        false,
                        di.dajWersje());
        // Keeps the mark on a row that was selected before the refresh.
        nowyWiersz.kopiuj=tabela.czyZaznaczonyWiersz(nowyWiersz);
        widoczneWiersze.add(nowyWiersz);
        }
        return true;
      }
    });

    AbsTabelaWynikowZalDoKorekty.Wiersz[] tbwa = new AbsTabelaWynikowZalDoKorekty.Wiersz[widoczneWiersze.size()];
    for (int i=0;i<widoczneWiersze.size();i++){
      tbwa[i] = (AbsTabelaWynikowZalDoKorekty.Wiersz)widoczneWiersze.elementAt(i);
    }

    // The table is set even when empty, so earlier results are cleared; an empty result shows and
    // logs an information message instead of sorting.
    tabela.ustawWiersze(tbwa);
    if (tbwa.length == 0){
        DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
        DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia");
    }else{
      tabela.sortuj();
    }

  }
  /**
   * Ustaw parametry wejściowe
   * @param parametry parametry wejściowe
   */
  public void ustawParametryWejsciowe(IParametry parametry) {
    parametryWejsciowe = parametry;
  }

  /**
   * Pobierz parametry wejściowe
   * @return parametry wejściowe (identyfikator dokumentu nadrzędnego)
   */
  public IParametry dajParametryWejsciowe()
  {
    return parametryWejsciowe;
  }

  /**
   * Cancelling only delegates to the global event handler.
   */
  public void akcjaAnuluj() {
    DaneGlobalne.eh.anuluj();
  }

}
