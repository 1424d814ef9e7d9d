/*
 * Shows, for one main document, the list of its correction documents taken from the local index,
 * with the main document's period, send date and state above a table and a column of action
 * buttons beside it. The constructor places every control by fixed pixel bounds, calls
 * znajdzWnioski to fill the table, then attaches one listener per button. Every row handler first
 * takes the row selected in tabela and does nothing when there is none; the row's version picks
 * which editor, preview or print routine is used. Selecting a row calls zmianaWiersza to switch
 * buttons on or off. dodajStrone registers a page holding the constructor arguments, so that
 * odtworzEkran can rebuild the same screen later.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokWidokPodgladWnD2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokWidokPodgladWnD4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokWidokWnD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokWidokWnD2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokWidokWnD4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v3.KgDokWidokPodgladWnD3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.KgDokWidokPodgladWnD5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.KgDokWidokWnD5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.KgDokWidokPodgladWnD6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.KgDokWidokWnD6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfd.AbsKgDokWidokListaInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd.TabelaWynikowListaWnd.Wiersz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.GenerowanieRaportuWND;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KasowanieZalacznikowINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.Komunikacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Uses a null layout, so each child keeps the bounds set in the constructor; resizing the table
 * means changing DL or the literal offsets together.
 */
public class KgDokWidokListaKorektWnD extends JPanel implements IEkran {
//przyciski
private PdButton jbEdycja = new PdButton("Edycja");
private PdButton jbUtworzKorekta = new PdButton("Utwórz korektę");
private PdButton jbSzczegoly = new PdButton("Szczegóły");
private PdButton jbUsun = new PdButton("Usuń");
private PdButton jbDrukuj = new PdButton("Drukuj");
private PdButton jbDrukujPlik = new PdButton("Drukuj do pliku");
private PdButton jbRaportInfDP = new PdButton("Raport INF-D-P");
private final PdButton jbStatusDokumentu = new PdButton("Status OnLine");
//labele
private JLabel lbOkresSprawozdawczy = new JLabel("Okres sprawozdawczy");
private JLabel lbDataWyslania = new JLabel("Data wysłania");
private JLabel lbStanWniosku = new JLabel("Stan wniosku");

private JLabel lbSzczegoly = new JLabel("<html><center><b>Szczegóły dokumentu korygowanego</b></center></html>");
//dodatkowa szerokość panelu i tabeli
protected int DL = 190;
//przesunięcie etykiet w panelu warunków
protected int X_SHIFT = DL / 2;

// plik, na podstawie którego wypełniany jest formularz
private String plik = null;

//tabela z wynikami wyboru
protected TabelaWynikowListaWnd tabela = new TabelaWynikowListaWnd(new IZMianaWybranegoWierszaListaWND() {
    @Override
    public void wybranyWiersz(Wiersz wiersz) {
        zmianaWiersza(wiersz);
    }}, true);



/**
 * Filter key for znajdzWnioski, compared with each index entry's parent id; it must not be null or
 * that comparison throws a NullPointerException.
 */
private String idDokumentuGlownego = null;

protected JPanel jpWarunkiWyboru = new JPanel();
protected JLabel lbOkresSprawInfo = new JLabel();

protected JLabel lbDataNadaniaInfo = new JLabel();

protected JLabel lbStanWnioskuInfo = new JLabel();

/**
 * Version of the main document; it sets the first enabled state of the report button and is passed
 * on when the screen is rebuilt.
 */
private int wersja;
/**
 * Konstruktor klasy
 */
public KgDokWidokListaKorektWnD(String plik,String okres
        ,String stanDok,String dataNadania,String idDokGl, int wersja) {
    // Enables the back button, since the screens that open this one push themselves on the stack
    // first.
    DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(),true);
    this.plik = plik;
    this.wersja = wersja;

		lbOkresSprawInfo.setText(okres);
		lbStanWnioskuInfo.setText(stanDok);
		lbDataNadaniaInfo.setText(dataNadania);
		idDokumentuGlownego = idDokGl;

        //inicjacja kontrolki
        setLayout(null);
        setBackground(DaneGlobalne.kolorKlienta);
        ////warunki wyboru
        // powiadomienie
        lbSzczegoly.setBounds(30,0,220,20);
        lbSzczegoly.setOpaque(true);
        lbSzczegoly.setBackground(DaneGlobalne.kolorKlienta);
        add(lbSzczegoly);
        // warunki
        jpWarunkiWyboru.setBounds(10,10,350+DL,100);
        jpWarunkiWyboru.setLayout(null);
        jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
        jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
        add(jpWarunkiWyboru);
        lbOkresSprawozdawczy.setBounds(10+X_SHIFT,10,200,20);
        jpWarunkiWyboru.add(lbOkresSprawozdawczy);
        lbOkresSprawInfo.setBounds(250+X_SHIFT,10,200,20);
        jpWarunkiWyboru.add(lbOkresSprawInfo);
        lbDataWyslania.setBounds(10+X_SHIFT,40,200,20);
        jpWarunkiWyboru.add(lbDataWyslania);
        lbDataNadaniaInfo.setBounds(250+X_SHIFT, 40, 200, 20);
        jpWarunkiWyboru.add(lbDataNadaniaInfo);
        lbStanWniosku.setBounds(10+X_SHIFT,70,200,20);
        jpWarunkiWyboru.add(lbStanWniosku);
        lbStanWnioskuInfo.setBounds(250+X_SHIFT,70,200,20);
        jpWarunkiWyboru.add(lbStanWnioskuInfo);
        ////przyciski
        jbEdycja.setBounds(370+DL,180,120,30);
        add(jbEdycja);
        jbUtworzKorekta.setBounds(370+DL,220,120,30);
        add(jbUtworzKorekta);
        jbSzczegoly.setBounds(370+DL,260,120,30);
        add(jbSzczegoly);
        jbUsun.setBounds(370+DL,300,120,30);
        add(jbUsun);
        jbDrukuj.setBounds(370+DL,340,120,30);
        add(jbDrukuj);
        jbDrukujPlik.setBounds(370+DL,380,120,30);
        add(jbDrukujPlik);
        jbRaportInfDP.setBounds(370+DL,420,120,30);
        // Starts enabled only when the main document's version is above 1; once a row is chosen,
        // zmianaWiersza sets it again from that row's version.
        jbRaportInfDP.setEnabled(wersja > 1);
        add(jbRaportInfDP);
        
        jbStatusDokumentu.setBounds(370+DL,460,120,30);
        add(jbStatusDokumentu);
        ///////tabela
        tabela.setBounds(10,120,350+DL,400);
        add(tabela);


        // Fills the table before any listener is attached.
        znajdzWnioski();

        // Report button: for version 5 and 6 rows it scans the index to set a correction flag,
        // then opens the report window with a fixed document kind and a state text taken from the
        // row.
        jbRaportInfDP.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // pobieramy info z tabeli
                Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }
                //sprawdzamy, czy dokument jest korektą
                final boolean[] korekta = {false};
                if ("5".equals(wiersz.wersja)) {

                    // The callback is given each index entry and returns true on every path.
                    PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
                        private WniosekWND5 wnd5 = new WniosekWND5();
                        @Override
                        public boolean znajdzPlik(DaneIndeksowe di) {
                            // A non-null prefix marks the entry as a version 5 request. The
                            // version string goes through Integer.parseInt outside the try block,
                            // so a non-numeric version throws from here.
                            if (wnd5.dajPrefixJezeliToTenTyp(di.dajTyp(), Integer.parseInt(di.dajWersje())) != null) {
                                if (wiersz.idDokumentu.equals(di.dajIdDokumentu())) {
                                    String idTypu = null;
                                    try {
                                        // Reads the row's own file and takes the idTypu attribute
                                        // of the document element through an XPath query; when the
                                        // attribute is missing idTypu stays null.
                                        FileInputStream fis = new FileInputStream(wiersz.plik);
                                        DOMParser dp = new DOMParser();
                                        dp.parse(new InputSource(fis));
                                        Node n = PomocnikXPath.dajWezel(dp.getDocument(), "/wniosek/pytanie/parametry/dokument/@idTypu");
                                        if (n != null) {
                                            idTypu = n.getNodeValue();
                                        }
                                    } catch (Exception e) {
                                        DaneGlobalne.eh.anuluj();
                                        PomocnikWniosku.wymusReindeks();
                                    }

                                    // The type is compared as text with the numeric correction
                                    // type code turned into a string.
                                    if (idTypu != null && idTypu.equals(String.valueOf(WniosekWND5.dajTypKorekty()))) {
                                        korekta[0] = true;
                                    }
                                }
                                return true;
                            }
                            return true;
                        }
                    });
                }
                if ("6".equals(wiersz.wersja)) {

                    // Same scan as above for version 6 entries, using WniosekWND6 to recognise the
                    // entry type.
                    PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
                        private WniosekWND6 wnd6 = new WniosekWND6();
                        @Override
                        public boolean znajdzPlik(DaneIndeksowe di) {
                            if (wnd6.dajPrefixJezeliToTenTyp(di.dajTyp(), Integer.parseInt(di.dajWersje())) != null) {
                                if (wiersz.idDokumentu.equals(di.dajIdDokumentu())) {
                                    String idTypu = null;
                                    try {
                                        FileInputStream fis = new FileInputStream(wiersz.plik);
                                        DOMParser dp = new DOMParser();
                                        dp.parse(new InputSource(fis));
                                        Node n = PomocnikXPath.dajWezel(dp.getDocument(), "/wniosek/pytanie/parametry/dokument/@idTypu");

                                        if (n != null) {
                                            idTypu = n.getNodeValue();
                                        }
                                    } catch (Exception e) {
                                        DaneGlobalne.eh.anuluj();
                                        PomocnikWniosku.wymusReindeks();
                                    }

                                    if (idTypu != null && idTypu.equals(String.valueOf(WniosekWND5.dajTypKorekty()))) {
                                        korekta[0] = true;
                                    }
                                }
                                return true;
                            }
                            return true;
                        }
                    });
                }
                // The kind text is fixed because every row on this screen is a correction.
                String rodzaj = "informacja korygująca";
                String stan = "";
                // State "0" shows as "w edycji" and "1" as "wysłany", the two values znajdzWnioski
                // sets; any other value gives an empty text.
                if ("0".equals(wiersz.stan)) {
                    stan = "w edycji";
                }
                else if ("1".equals(wiersz.stan)) {
                    stan = "wysłany";
                }
                // The report window is built only for its side effects; no reference is kept.
                new GenerowanieRaportuWND(DaneGlobalne.ramkaAppleta,wiersz.idDokumentu,wiersz.okres1,rodzaj,stan,wiersz.wersja);
            }
        });

        //dodajemy listener do przycisku 'Edytuj'
        jbEdycja.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
				// pobieramy info z tabeli
                Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                // Only rows in state "0", that is without a send date in the index, may be edited.
                if(!"0".equals(wiersz.stan)) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji wniosku:\nMożna edytować tylko wnioski w stanie 'do edycji'",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
                    return;
                }

                // The current screen is pushed before the editor is built, so the back button can
                // return here.
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
                DaneGlobalne.cc.ss.wyczysc();
                try {
                // na podstawie wersji wniosku tworzymy odpowiedni ekran klienta
                if(wiersz.wersja == 1) {
                    new KgDokFormularzWnD(wiersz.plik, false);
                } else if(wiersz.wersja == 2) {
                    new KgDokWidokWnD2(wiersz.plik, false);
                } else if(wiersz.wersja == 3 || wiersz.wersja == 4) {
                    new KgDokWidokWnD4(wiersz.plik, false);
                } else if(wiersz.wersja == 5) {
                    new KgDokWidokWnD5(wiersz.plik, false);
                } else if(wiersz.wersja == 6) {
                    new KgDokWidokWnD6(wiersz.plik, false);
                } else {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji wniosku:\nNieobsługiwana wersja dokumentu",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji wniosku:\nNieobsługiwana wersja dokumentu",0,null);
                    return;
                }
                }
                catch(ENiewaznyIndeks eniw) {
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                }
            }
        });

        //dodajemy listener do przycisku "utworz korekte"
        jbUtworzKorekta.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Always refused here: a correction can only be created from the list of main
                // documents.
                DaneGlobalne.dajKomDlg().pokaz("Utworzenie korekty nie jest możliwe. Korektę można utworzyć tylko dla dokumentu głównego.",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
                DaneGlobalne.dajLogBld().dodajBlad("Utworzenie korekty nie jest możliwe. Korektę można utworzyć tylko dla dokumentu głównego.",0,null);
            }
        });

        //dodajemy listener do przycisku "status dokumentu"
        jbStatusDokumentu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // pobieramy info z tabeli
                Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                // Rejects rows in state "0" and rows of version 1; every other row goes on to the
                // online check.
                if("0".equals(wiersz.stan) ) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas weryfikacji statusu wniosku:\nStatus dokumentu można sprawdzić tylko dla wniosków w stanie 'wysłany'",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas weryfikacji statusu wniosku:\nStatus dokumentu można sprawdzić tylko dla wniosków w stanie 'wysłany'",0,null);
                    return;
                } else if(wiersz.wersja == 1) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas weryfikacji statusu wniosku:\nStatus dokumentu można sprawdzić tylko dla wniosków w wersji 2 i wyższych.",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas weryfikacji statusu wniosku:\nStatus dokumentu można sprawdzić tylko dla wniosków w wersji 2 i wyższych.",0,null);
                    return;
                }

                try {
                    URL url = new URL(DaneGlobalne.parametryKonf.dajParametr("adresURL"));

                    String host = url.getProtocol() + "://" +url.getHost()+( url.getPort() == -1 ? "" : ":"+url.getPort());
                    Komunikacja.openOnline(host,"idTypu="+WniosekWND2.dajTypKorekty()+"&okres="+wiersz.okres1);
                }
                catch(Exception epe) {
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas weryfikacji statusu wniosku",1,epe,false);
                    return;
                }
            }
        });

        //dodajemy listener do przycisku "szczegoly"
        jbSzczegoly.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // pobieramy info z tabeli
                Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                // Details button: pushes this screen, registers a rebuildable page for it, drops
                // the previously loaded request, then builds the preview class that matches the
                // row's version.
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());

                //dodajemy stronę
                dodajStrone();

                //usuwamy stary wniosek z pamieci
                DaneGlobalne.eh.usunStaryWniosek();

                //tworzymy odp. ekran podglądu
                KgDokWidokWnD lista = null;
                KgDokWidokPodgladWnD2 lista2 = null;
                KgDokWidokPodgladWnD3 lista3 = null;
                KgDokWidokPodgladWnD4 lista4 = null;
                KgDokWidokPodgladWnD5 lista5 = null;
                KgDokWidokPodgladWnD6 lista6 = null;
                try {
                    if(wiersz.wersja == 1) {
                        lista = new KgDokWidokWnD(wiersz.plik);
                    } else if(wiersz.wersja == 2) {
                        lista2 = new KgDokWidokPodgladWnD2(wiersz.plik);
                    } else if(wiersz.wersja == 3) {
                        lista3 = new KgDokWidokPodgladWnD3(wiersz.plik);
                    } else if(wiersz.wersja == 4) {
                        lista4 = new KgDokWidokPodgladWnD4(wiersz.plik);
                    } else if(wiersz.wersja == 5) {
                        lista5 = new KgDokWidokPodgladWnD5(wiersz.plik);
                    } else if(wiersz.wersja == 6) {
                        lista6 = new KgDokWidokPodgladWnD6(wiersz.plik);
                    }
                    else {
                        DaneGlobalne.dajKomDlg().pokaz("Błąd podczas podglądu wniosku:\nNieobsługiwana wersja dokumentu",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas podglądu wniosku:\nNieobsługiwana wersja dokumentu",0,null);
                        return;
                    }
                }
                catch(ENiewaznyIndeks eniw) {
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                    return;
                }
                // Runs after the preview object is built and before podglad is called on it.
                DaneGlobalne.eh.inicjalizacjaKlasy();

                //uruchamiamy podgląd utworzonego formularza
                if(lista != null) {
                    lista.podglad();
                } else if(lista2 != null) {
                    lista2.podglad();
                } else if(lista3 != null) {
                    lista3.podglad();
                } else if(lista4 != null) {
                    lista4.podglad();
                } else if(lista5 != null) {
                    lista5.podglad();
                } else if(lista6 != null) {
                    lista6.podglad();
                } else {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas podglądu wniosku:\nNieobsługiwana wersja dokumentu",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas podglądu wniosku:\nNieobsługiwana wersja dokumentu",0,null);
                }

            }
        });


        jbUsun.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Wiersz wiersz = tabela.dajWybranyWiersz();
                if(wiersz == null) {
                    return;
                }
                // Deletion is allowed only in state "0" and only after confirmation; a declined
                // confirmation is logged and nothing changes.
                if(!"0".equals(wiersz.stan)) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas usuwania wniosku:\nMożna usunąć tylko wniosek w stanie 'do edycji'",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas usuwania wniosku:\nMożna usunąć tylko wniosek w stanie 'do edycji'",0,null);
                    return;
                }
                if (!DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno usunąć dokument?", "Pytanie", DaneGlobalne.formularzGlowny)) {
                    DaneGlobalne.dajLogBld().loguj("Czy na pewno usunąć dokument?");
                    return;
                }
                // Version 1: the index entry is removed only if the file was deleted; otherwise an
                // error is shown and the method returns without refreshing the table.
                if(wiersz.wersja == 1) {
                    if(new File(wiersz.plik).delete()) {
                        PomocnikIndeksowania.dajInstancje().usunIndeks(wiersz.idDokumentu);
                        DaneGlobalne.dajKomDlg().pokaz("Usunięto dokument",KomunikatDlg.INFORMACJA,DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().loguj("Usunięto dokument");
                    }
                    else
                    {
                        DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku",0,null);
                        return;
                    }
                } else {
                    //pobieram listę załączników, które istanieją
                    Hashtable wyn = AbsKgDokWidokListaInfD.czySaZalaczniki(wiersz.idDokumentu);

                    //wyświetlam komunikat, w którym mogę zaznaczyć, które załączniki chcę usunąć
                    KasowanieZalacznikowINFDP panel = new KasowanieZalacznikowINFDP(DaneGlobalne.ramkaAppleta, wyn);
                    if (!panel.jestOK()) {
                        return;
                    }

                    File f = new File(wiersz.plik);

                    // A failed delete is reported and the index entry is kept; the full reindex
                    // and the closing message run in both cases.
                    if (!f.delete()) {
                        DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku " + wiersz.plik, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku " + wiersz.plik, 0, null);
                    } else {
                        PomocnikIndeksowania.dajInstancje().usunIndeks(wiersz.idDokumentu);
                    }

                    //przebudowanie indeksu po usunięciu dokumentu
                    PomocnikIndeksowania.dajInstancje().przeindeksowanie();
                    DaneGlobalne.dajKomDlg().pokaz("Dokument usunięto pomyślnie\nIndeks zbudowany pomyślnie", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().loguj("Dokument usunięto pomyślnie\nIndeks zbudowany pomyślnie");
                }
                // Rescans the index so the table drops the deleted row.
                znajdzWnioski();
            }
        });

        jbDrukuj.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Wiersz wiersz = tabela.dajWybranyWiersz();
                if(wiersz == null) {
                    return;
                }
                // Version 1 rows use przygotowanieWydruku; every other version uses
                // przygotowanieWydrukow with the same arguments.
                if(wiersz.wersja == 1) {
					PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu,true);
                } else {
                    PomocnikWydrukow.przygotowanieWydrukow(wiersz.idDokumentu, true);
                }
            }
        });

        jbDrukujPlik.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Wiersz wiersz = tabela.dajWybranyWiersz();
                if(wiersz == null) {
                    return;
                }
                // Printing to file uses the same three-argument call for every version.
                PomocnikWydrukow.przygotowanieWydrukow(wiersz.idDokumentu,false,false);
            }
        });
    }

    /**
     * Rebuilds the table from the index: it keeps entries of the WN-D request type whose parent id
     * equals idDokumentuGlownego, turns each into a Wiersz, then sets and sorts the rows. State is
     * "1" when the entry has a send date and "0" otherwise.
     */
    protected void znajdzWnioski() {
        final Vector v = new Vector();
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
				private WniosekWND wnd = new WniosekWND();
				@Override
				public boolean znajdzPlik(DaneIndeksowe di) {
				// Entries of any other document type are skipped.
				if (wnd.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) {
						return true;
				}
				if (idDokumentuGlownego.equals(di.dajIdDokumentuNad())) {
					String idStanu = (di.dajDateWyslania() == null ? "0" : "1");
					String okresSpr = di.dajOkresSpr();
					// StringTokenizer drops empty tokens, so "-2021" yields one token and is
					// skipped, as is any period without exactly two parts.
					StringTokenizer st = new StringTokenizer(okresSpr,"-");
					if (st.countTokens() != 2) {
						// nie jest to dokument wn-d
						return true;
					}
					// Both parts must be numeric, or Integer.parseInt throws out of the callback.
					int mies = Integer.parseInt(st.nextToken());
					int rok = Integer.parseInt(st.nextToken());
					// Moves to the next month with a year rollover: "12-2020" gives 13, so month 1
					// and year 2021.
					mies++;
					if (mies == 13) {
						mies = 1;
						rok++;
					}
					// Only version 1 rows get a second period, padded to two digits: "03-2021"
					// becomes "04-2021", "12-2020" becomes "01-2021". Other versions keep null.
					String okres2 = null;
					if(di.dajWersjeWniosku() == 1) {
						okres2 = String.valueOf(mies);
						if (okres2.length() == 1)
								okres2 = "0" + okres2;
						okres2 += "-" + String.valueOf(rok);
					}
					// The row stores the index's original period text, not the parsed numbers.
					v.add(new Wiersz(okresSpr, okres2, di.dajDateWyslania(), idStanu, di.dajPlik(), false,di.dajIdDokumentu() ,di.dajWersjeWniosku(), di.dajTyp()));
				}
				return true;
				}
		});

        // Copies the raw Vector into the typed array the table takes.
        Wiersz[] tbwa = new Wiersz[v.size()];
        for(int i = 0; i < v.size(); i++) {
            tbwa[i] = (Wiersz) v.elementAt(i);
        }
        tabela.ustawWiersze(tbwa);
        // Sorts after the rows are set, so the order does not depend on the order of index
        // entries.
        tabela.sortuj();
    }

	/** Tworzy korekte wniosku
	@param plik plik z dokumentem, ktorego korekte chcemy utworzyc
	@return nowy dokument - korekta
	@throws ENiewaznyIndeks
	*/
    private Document utworzKorekte(String plik) throws ENiewaznyIndeks{
        //wczytujemy plik do obiektu typu Document
        Document dom = null;
        // Loads the given file, blanks its idDokumentuTemp attribute, reads the main document id
        // from its idDokumentuGlownegoTemp attribute, loads that main document and copies employer
        // data and totals into the loaded file. A load failure of the given file is rethrown to
        // the caller; a failure on the main document is handled inside znajdzDokumentGlowny, which
        // then returns null.
        try {
            dom = PomocnikDOM.wczytajPlik(plik);
        }
        catch (ENiewaznyIndeks e) {
            throw e;
        }

       // ustawiamy jego atrybut "idDokumentuTemp"
		PomocnikDOM.ustawWartosc(dom,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");

        //wczytamy dokument główny do obiektu typu Document
        //- pobieramy jego indeks idDokumentu
        String idDokumentuNad = PomocnikDOM.dajWartosc(dom,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        // The main document id comes from the file's own attribute, not from the
        // idDokumentuGlownego field.
        Document glowny = znajdzDokumentGlowny(idDokumentuNad);

        //kopiujemy dane do korekty
        kopiujDaneDoKorektyWnd(dom,glowny);
        return dom;
    }

	/** Szuka w indeksie pliku dokumentu o podanym idDokumentu i wczytuje go
	* @param idDokumentu
	* @return Document dom wczytanego pliku
	*/
	private Document znajdzDokumentGlowny(String idDokumentu) {
		// Scans the whole index for the entry whose id matches and loads its file. With several
		// matches the last one visited wins. On ENiewaznyIndeks it shows the message, forces a
		// reindex, logs the error and returns null.
		Document glowny = null;
		// A one-element array lets the anonymous search class hand the file name back to this
		// method.
		final String[] nazwaPlikuGlownego = {null};

            PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
                @Override
                public boolean znajdzPlik(DaneIndeksowe di) {
                    if (idDokumentu.equals(di.dajIdDokumentu())) {
                        // znaleźliśmy dokument główny
                        nazwaPlikuGlownego[0] = di.dajPlik();
                        DaneGlobalne.dajLogBld().loguj("ustawianie nazwy pliku glownego: " + nazwaPlikuGlownego[0]);
                    }
                    return true;
                }
            });

		try {
			glowny = PomocnikDOM.wczytajPlik(nazwaPlikuGlownego[0]);
		}
		catch (ENiewaznyIndeks e) {
			DaneGlobalne.dajKomDlg().pokaz(e.dajKomunikatBledu(),KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
			PomocnikWniosku.wymusReindeks();
			DaneGlobalne.dajLogBld().dodajBlad(e.dajKomunikatBledu(),0,e);
		}
		return glowny;
    }

	//kopiujemy do korekty dane pracodawcy oraz wartości z dokumentu głównego
    private void kopiujDaneDoKorektyWnd(Document korekta, Document glowny) {
           // ustawiamy dane pracodawcy
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
           // Employer identification, address and contact come from the global employer
           // parameters, not from the main document. Keys and attributes do not always share
           // names: "nrWRejestrzePfron" fills @nrPfron and "poczta" fills @miejscowosc. Only
           // zaMiesiac1, zaMiesiac2 and ogolem are copied from the main document.
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",  DaneGlobalne.parametryPrac.dajParametr("poczta"));
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr("telefon"));
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faks"));
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("email"));

           // kopiuje stare wartosci
           // zaMiesiac1
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac1",
                           PomocnikDOM.dajWartosc(glowny, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac1"));

           // zaMiesiac2
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac2",
                           PomocnikDOM.dajWartosc(glowny, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac2"));

           // ogolem
           PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem",
                           PomocnikDOM.dajWartosc(glowny, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem"));
    }

    private void dodajStrone() {
        // The current file and header texts are captured as finals, so the page rebuilds this
        // screen with the same header values.
        final String plik = this.plik;
        final String okres = lbOkresSprawInfo.getText();
        final String stanDok = lbStanWnioskuInfo.getText();
        final String dataNadania = lbDataNadaniaInfo.getText();

        // The page id is the constant from dajInfo, so every page registered by this screen has
        // the same id.
        DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
            @Override
            public String idStrony() {
                //identyfikatorem strony jest informacja o ekranie
                return dajInfo();
            }

            @Override
            public void odtworzEkran() {
                //tworzymy ekran z zapamiętanymi danymi
                KgDokWidokListaKorektWnD lista = new KgDokWidokListaKorektWnD(plik,okres,stanDok,dataNadania,idDokumentuGlownego,wersja);
                DaneGlobalne.cc.dodaj(lista);
                //ustawiamy obsługę klawiszy i dostępność przycisków
                DaneGlobalne.eh.inicjalizacjaKlasy();
                // Fills the table a second time, after the key handling and buttons have been set
                // up.
                lista.znajdzWnioski();
            }

            @Override
            public boolean walidacja() {
                // Always true, so leaving this page is never blocked.
                return true;
            }
        });
    }

    /**
     * Version 1 rows disable the report button; versions 2 to 6 enable it; all six enable printing
     * to file. Any other version shows and logs an error and leaves both buttons as they were.
     */
    protected void zmianaWiersza(Wiersz wiersz) {
        if(wiersz.wersja == 1) {
            jbRaportInfDP.setEnabled(false);
            jbDrukujPlik.setEnabled(true);
        } else if(wiersz.wersja == 2 ) {
            jbRaportInfDP.setEnabled(true);
            jbDrukujPlik.setEnabled(true);
        } else if(wiersz.wersja == 3 || wiersz.wersja == 4 ||  wiersz.wersja == 5 || wiersz.wersja == 6) {
            jbRaportInfDP.setEnabled(true);
            jbDrukujPlik.setEnabled(true);
        } else {
            DaneGlobalne.dajKomDlg().pokaz("Błąd podczas podglądu wniosku:\nNieobsługiwana wersja dokumentu",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
            DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas podglądu wniosku:\nNieobsługiwana wersja dokumentu",0,null);
            return;
        }

    }

    /** Zwraca informacje identyfikujaca ekran
      */
    @Override
    public String dajInfo(){
        // The same constant serves as the page id in dodajStrone.
        return "LISTA KOREKT WN-D";
    }

    /** Akcja anulowania na ekranie listy wnioskow
      */
    @Override
    public void akcjaAnuluj(){
        // Cancel delegates to eh.anuluj, the same call the handlers make after index errors.
        DaneGlobalne.eh.anuluj();
    }
}
