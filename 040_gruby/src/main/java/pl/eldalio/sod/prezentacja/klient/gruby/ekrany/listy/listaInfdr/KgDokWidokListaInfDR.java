/*
 * Runs the list screen for INF-D-R and INF-U-R documents: a column of buttons beside the inherited
 * results table starts new documents and edits, previews, corrects, lists corrections of, deletes,
 * prints or checks the online status of the selected row. Most handlers take the selected row from
 * tabela, load its XML file through PomocnikDOM and branch on the czyINFDR attribute, where "N"
 * selects INF-U-R and any other value INF-D-R. Before opening another screen, a handler pushes
 * DaneGlobalne.dajBiezacyEkran() onto DaneGlobalne.stos. New documents and unlinked corrections go
 * through the static nowyInfdr, and linked corrections through utworzKorekte. When no row is
 * selected, the period dialog built in the constructor feeds okButtonActionPerformed.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfdr;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JRadioButton;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.KgDokFormularzInfDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.KgDokWidokInfDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.KgDokFormularzInfUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.KgDokWidokInfUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.Komunikacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Adds the document actions to a list screen whose tabela, date, year and state filters and
 * znajdzWnioski come from the AbsKgDokWidokListaInfDR superclass chain.
 */
public class KgDokWidokListaInfDR extends AbsKgDokWidokListaInfDR implements IEkran {

    /**
     * Action buttons stacked in one column to the right of the table; the constructor places them
     * and attaches their listeners.
     */
    private PdButton jbNowyInfdr= new PdButton("Nowy INFD-R");
    private PdButton jbNowyInfur= new PdButton("Nowy INFU-R");
    private PdButton jbEdycja= new PdButton("Edycja");    
    private PdButton jbUtworzKorekte= new PdButton("Utwórz korektę");    
    private PdButton jbSzczegoly= new PdButton("Szczegóły");
    private PdButton jbPokazKorekty= new PdButton("Pokaż korekty");    
    private PdButton jbUsun= new PdButton("Usuń");
    private PdButton jbDrukuj= new PdButton("Drukuj");
    private PdButton jbDrukujPlik= new PdButton("<html><center>Drukuj do pliku</center></html>");
    private final PdButton jbStatusDokumentu= new PdButton("Status OnLine");


    /**
     * Shared dialog, built once in the constructor and reused, that asks for the type and target
     * year of an unlinked correction when Utwórz korektę is pressed with no row selected.
     */
    private JDialog wyborWnioskuIDatyDialog= new JDialog();
    /**
     * Year typed into the dialog; it is preset to the current year each time the dialog opens, and
     * okButtonActionPerformed reads it.
     */
    private PdTextField okresSpr= new PdTextField();
    /**
     * Both radio buttons are put into one ButtonGroup, so INF-D-R starts selected and choosing one
     * option deselects the other.
     */
    private JRadioButton czyInfdr= new JRadioButton("Wniosek INFD-R", true);
    private JRadioButton czyInfur= new JRadioButton("Wniosek INFU-R", false);
    private JLabel radioButtonDesc= new JLabel();
    private JLabel inputTextLabel= new JLabel();
    private PdButton jbOk= new PdButton("Ok");
    private PdButton jbAnuluj= new PdButton("Anuluj");
    /**
     * Set by okButtonActionPerformed from okresSpr and reset to null when the text does not parse
     * as a year.
     */
    private String okresDocelowy= null;
    /**
     * Prefix of the type chosen in the dialog; it is empty until the first confirmation and after
     * that keeps the last chosen prefix.
     */
    private String typWnioskuDialog= "";

    /**
     * Registers this instance as the current screen first, so handlers that push dajBiezacyEkran()
     * push this list; then lays out the correction dialog and the button column and attaches every
     * listener.
     */
    public KgDokWidokListaInfDR() {
        super();
        DaneGlobalne.ustawBiezacyEkran(this);
        new GridBagConstraints();
        GridBagLayout uklad= new GridBagLayout();
        wyborWnioskuIDatyDialog.getContentPane().setLayout(uklad);
        wyborWnioskuIDatyDialog.setTitle("Wybierz typ wniosku do korekty i okres sprawozdawczy");
        wyborWnioskuIDatyDialog.setSize(400,220);
        wyborWnioskuIDatyDialog.setResizable(false);
        wyborWnioskuIDatyDialog.setModal(false);
        wyborWnioskuIDatyDialog.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowDeactivated(WindowEvent e) {
            }
            @Override
            public void windowActivated(WindowEvent e) {
            }
        });
        wyborWnioskuIDatyDialog.setName("jDialog3");
        // The layout set a few lines above is replaced by null, so the setBounds calls below place
        // every component at absolute pixel coordinates inside the 400 by 220 dialog.
        wyborWnioskuIDatyDialog.getContentPane().setLayout(null);

        radioButtonDesc.setText("Podaj typ wniosku, dla którego należy utworzyć korektę niepodwiązaną");
        wyborWnioskuIDatyDialog.getContentPane().add(radioButtonDesc);
        radioButtonDesc.setBounds(5, 10, 450, 14);
        wyborWnioskuIDatyDialog.getContentPane().add(czyInfdr);
        czyInfdr.setBounds(10, 30, 150, 25);
        wyborWnioskuIDatyDialog.getContentPane().add(czyInfur);
        czyInfur.setBounds(10, 50, 150, 25);

        ButtonGroup group= new ButtonGroup();
        group.add(czyInfdr);
        group.add(czyInfur);

        inputTextLabel.setText("Podaj docelowy okres sprawozdawczy (format RRRR)");
        wyborWnioskuIDatyDialog.getContentPane().add(inputTextLabel);
        inputTextLabel.setBounds(5, 90, 360, 14);
        wyborWnioskuIDatyDialog.getContentPane().add(okresSpr);
        okresSpr.setBounds(10, 110, 300, 20);
        wyborWnioskuIDatyDialog.getContentPane().add(jbOk);
        jbOk.setBounds(110, 150, 70, 23);
        wyborWnioskuIDatyDialog.getContentPane().add(jbAnuluj);
        jbAnuluj.setBounds(200, 150, 73, 23);
        // OK first processes the input and then hides the dialog in every case, including after an
        // unparsable year has produced an error message.
        jbOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
                wyborWnioskuIDatyDialog.setVisible(false);
            }
        });
        jbAnuluj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                wyborWnioskuIDatyDialog.setVisible(false);
            }
        });

        // Each button is 120 by 30 pixels at x = 370 + DL, 40 pixels below the one before, from y
        // = 130 for the first button down to y = 490 for the status button.
        jbNowyInfdr.setBounds(370 + DL, 130, 120, 30);
        add(jbNowyInfdr);
        jbNowyInfur.setBounds(370 + DL, 170, 120, 30);
        add(jbNowyInfur);
        jbEdycja.setBounds(370 + DL, 210, 120, 30);
        add(jbEdycja);
        jbUtworzKorekte.setBounds(370 + DL, 250, 120, 30);
        add(jbUtworzKorekte);
        jbSzczegoly.setBounds(370 + DL, 290, 120, 30);
        add(jbSzczegoly);
        jbPokazKorekty.setBounds(370 + DL, 330, 120, 30);
        add(jbPokazKorekty);
        jbUsun.setBounds(370 + DL, 370, 120, 30);
        add(jbUsun);
        jbDrukuj.setBounds(370 + DL, 410, 120, 30);
        add(jbDrukuj);
        jbDrukujPlik.setBounds(370 + DL, 450, 120, 30);
        add(jbDrukujPlik);
        jbStatusDokumentu.setBounds(370 + DL, 490, 120, 30);
        add(jbStatusDokumentu);


        // The default year offered is the current year minus one, formatted with four digits.
        // nowyInfdr validates whatever the user enters; it gets true for INF-D-R and type id 6, so
        // it opens a 'Z' form unless 6 equals the INF-D-R correction type id.
        jbNowyInfdr.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy");
                Calendar gc= GregorianCalendar.getInstance();
                gc.add(Calendar.YEAR, -1);
                String rokPocz= dateFormat.format(gc.getTime());
                String rokDocelowy= DaneGlobalne.dajKomDlg().wprowadz("Podaj rok, którego informacja dotyczy (format RRRR)", "Wybór roku informacji", DaneGlobalne.formularzGlowny, rokPocz);
                nowyInfdr(true, 6, rokDocelowy);
            }});

        // Same flow as the INF-D-R button, but false makes nowyInfdr apply the INF-U-R rules: 2007
        // is turned into 2008 and any earlier year is rejected.
        jbNowyInfur.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy");
                Calendar gc= GregorianCalendar.getInstance();
                gc.add(Calendar.YEAR, -1);
                String rokPocz= dateFormat.format(gc.getTime());
                String rokDocelowy= DaneGlobalne.dajKomDlg().wprowadz("Podaj rok, którego informacja dotyczy (format RRRR)", "Wybór roku informacji", DaneGlobalne.formularzGlowny, rokPocz);
                nowyInfdr(false, 6, rokDocelowy);

            }});
        // Edits only rows in state "0"; the file is loaded first so the form class can follow
        // czyINFDR.
        jbEdycja.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AbsKgDokWidokListaInfDR.TabelaWynikow.Wiersz wiersz= tabela.dajWybranyWiersz();
                if (wiersz == null) return;

                Document dom;
                try {
                    // An invalid index while loading is only logged; nothing has been pushed yet,
                    // so the screen stack is unchanged.
                    dom= PomocnikDOM.wczytajPlik(wiersz.plik);
                } catch (ENiewaznyIndeks ee) {
                    DaneGlobalne.dajLogBld().dodajBlad("nie udało się wczytać pliku - nieważny index - infdr", 0, ee);
                    return;
                }
                // The value "N" opens the INF-U-R form; any other returned value opens the INF-D-R
                // form.
                String czyInfdr= PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@czyINFDR");

                if (!"0".equals(wiersz.stan)) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji wniosku:\nMożna edytować tylko wnioski w stanie 'do edycji'", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("nie udało się wczytać pliku - nieważny index - infdr", 0, null);
                    return;
                }
                // The screen is pushed only after the load and the state check have both passed,
                // so a refused edit leaves the stack as it was.
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
                try{
                    if("N".equals(czyInfdr)) new KgDokFormularzInfUR(wiersz.plik, false, wiersz.wersja);
                    else new KgDokFormularzInfDR(wiersz.plik, false, wiersz.wersja);
                } catch (ENiewaznyIndeks e1) {
                    // If the form constructor reports an invalid index, the pending operation in
                    // DaneGlobalne.eh is cancelled and a reindex is forced.
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                }
            }});
        // Opens the read-only view that matches czyINFDR, keeping a fixed order: push the screen,
        // drop the previous document in DaneGlobalne.eh, build the view, call
        // eh.inicjalizacjaKlasy, and only then call podglad.
        jbSzczegoly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AbsKgDokWidokListaInfDR.TabelaWynikow.Wiersz wiersz= tabela.dajWybranyWiersz();
                if (wiersz == null) return;
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
                DaneGlobalne.eh.usunStaryWniosek();

                KgDokWidokInfDR lista= null;
                KgDokWidokInfUR lista2= null;
                Document dom;
                try {
                    dom= PomocnikDOM.wczytajPlik(wiersz.plik);
                } catch (ENiewaznyIndeks ee) {
                    DaneGlobalne.dajLogBld().dodajBlad("nie udało się wczytać pliku - nieważny index - infur", 0, ee);
                    return;
                }
                String czyInfdr= PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@czyINFDR");

                try {
                    // Only one of lista and lista2 is assigned, and the podglad call below picks
                    // the same one because both branches test the same czyINFDR value.
                    if("N".equals(czyInfdr)) lista2= new KgDokWidokInfUR(wiersz.plik, wiersz.wersja);
                    else lista= new KgDokWidokInfDR(wiersz.plik, wiersz.wersja);
                } catch (ENiewaznyIndeks e1) {
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                    return;
                }

                DaneGlobalne.eh.inicjalizacjaKlasy();


                if("N".equals(czyInfdr)) lista2.podglad();
                else lista.podglad();
            }});
        // Refuses rows still in state "0"; for any other state it opens the online status page for
        // the row's period.
        jbStatusDokumentu.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            AbsKgDokWidokListaInfDR.TabelaWynikow.Wiersz wiersz= tabela.dajWybranyWiersz();
            if (wiersz == null) return;
            if("0".equals(wiersz.stan)) {
                DaneGlobalne.dajKomDlg().pokaz("Błąd podczas weryfikacji statusu wniosku:\nStatus dokumentu można sprawdzić tylko dla wniosków w stanie 'wysłany'", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas weryfikacji statusu wniosku:\nStatus dokumentu można sprawdzić tylko dla wniosków w stanie 'wysłany'", 0, null);
            }
            else {
                try {
                    URL url= new URL(DaneGlobalne.parametryKonf.dajParametr("adresURL"));
                    String host= url.getProtocol() + "://"+ url.getHost() + ((url.getPort() == -1) ? "" : (":"+url.getPort()));
                    
                    Komunikacja.openOnline(host, "idTypu="
                            + WniosekINFDR.dajTypWniosku()
                            + "&okres=" + wiersz.okres);


                } catch (Exception e2) {
                    // Any failure, such as a missing or malformed adresURL, is only logged at
                    // level 1, and no dialog is shown.
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas weryfikacji statusu wniosku", 1, e2);
                }
            }
        }});

        // With no row selected, opens the dialog preset to the current year and INF-D-R. Because
        // the dialog is made modal, setVisible(true) blocks until OK or Anuluj hides it, and
        // okButtonActionPerformed does the remaining work.
        jbUtworzKorekte.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AbsKgDokWidokListaInfDR.TabelaWynikow.Wiersz wiersz= tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy");
                    Calendar gcc= GregorianCalendar.getInstance();
                    String okresPocz= dateFormat.format(gcc.getTime());
                    okresSpr.setText(okresPocz);
                    czyInfdr.setSelected(true);
                    wyborWnioskuIDatyDialog.setLocationRelativeTo(DaneGlobalne.formularzGlowny);
                    wyborWnioskuIDatyDialog.setModal(true);
                    wyborWnioskuIDatyDialog.setVisible(true);                                        
                    return;
                }
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());

                Document dom;
                try {
                    dom= PomocnikDOM.wczytajPlik(wiersz.plik);
                } catch (ENiewaznyIndeks ee) {
                    DaneGlobalne.dajLogBld().dodajBlad("nie udało się wczytać pliku - nieważny index - korekta", 0, ee);
                    return;
                }
                String czyInfdr= PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@czyINFDR");

                // Rows in state "0" cannot get a linked correction. After the warning, an unlinked
                // one is created through nowyInfdr, using the correction id of the document's type
                // and the year cut from okresSprawozdawczy.
                if("0".equals(wiersz.stan)) {
                    DaneGlobalne.dajKomDlg().pokaz("Nie można utworzyć korekty do wniosków w stanie 'do edycji'.\n" +
                            "Zostanie utworzona korekta niepodwiązana do dokumentu głównego.", KomunikatDlg.OSTRZEZENIE, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().loguj("Nie można utworzyć korekty do wniosków w stanie 'do edycji'.\n" +
                            "Zostanie utworzona korekta niepodwiązana do dokumentu głównego.");

                    if("N".equals(czyInfdr)) {
                        
                        // With a period of 12-2008, the replace below leaves 2008; nowyInfdr
                        // checks that year again and turns it back into 12-2008 for the new form.
                        StringBuffer okresSpr= new StringBuffer(PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
                        // drops the leading "12-" so that only the year is left
                        okresSpr.replace(0,3,"");
                        
                        nowyInfdr(false, WniosekINFUR.dajTypKorekty(), okresSpr.toString());
                    } else {

                        // Same year extraction for INF-D-R, except that the correction id comes
                        // from WniosekINFDR3 instead of WniosekINFUR.
                        StringBuffer okresSpr= new StringBuffer(PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
                        okresSpr.replace(0,3,"");

                        nowyInfdr(true, WniosekINFDR3.dajTypKorekty(), okresSpr.toString());
                    }
                } else {
                    // For sent rows the user chooses. TAK builds a linked correction from the
                    // row's document as rewritten in memory by utworzKorekte. NIE takes the same
                    // unlinked path as rows in state "0".
                    if (DaneGlobalne.dajKomDlg().potwierdz("Czy podwiązać korektę do dokumentu wysłanego (TAK),\nczy utworzyć korektę niepodwiązaną (NIE)?", "Pytanie", DaneGlobalne.formularzGlowny)) {
                        DaneGlobalne.dajLogBld().loguj("Czy podwiązać korektę do dokumentu wysłanego (TAK),\nczy utworzyć korektę niepodwiązaną (NIE)?");
                        if("N".equals(czyInfdr)){
                            try {
                                // utworzKorekte loads the file itself, so an invalid index can
                                // surface here; the handler then cancels the eh operation, forces
                                // a reindex and stops.
                                new KgDokFormularzInfUR(utworzKorekte(wiersz.plik), wiersz.wersja);
                            } catch (ENiewaznyIndeks e1) {
                                DaneGlobalne.eh.anuluj();
                                PomocnikWniosku.wymusReindeks();
                                return;
                            }
                        } else {
                            try {
                                new KgDokFormularzInfDR(utworzKorekte(wiersz.plik), wiersz.wersja);
                            } catch (ENiewaznyIndeks e1) {
                                DaneGlobalne.eh.anuluj();
                                PomocnikWniosku.wymusReindeks();
                                return;
                            }
                        }
                    } else {
                        if("N".equals(czyInfdr)){
                                StringBuffer okresSpr= new StringBuffer(PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
                                okresSpr.replace(0,3,"");

                                nowyInfdr(false, WniosekINFUR.dajTypKorekty(), okresSpr.toString());
                        } else {
                                StringBuffer okresSpr= new StringBuffer(PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
                                okresSpr.replace(0,3,"");

                                nowyInfdr(true, WniosekINFDR3.dajTypKorekty(), okresSpr.toString());
                        }
                    }
                }
            }});
        // Opens the list of corrections for the selected row, or shows "Korekt brak" when the row
        // is not marked as having any.
        jbPokazKorekty.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AbsKgDokWidokListaInfDR.TabelaWynikow.Wiersz wiersz= tabela.dajWybranyWiersz();
                if (wiersz == null) return;
                if (!wiersz.korekty) {
                    DaneGlobalne.dajKomDlg().pokaz("Korekt brak", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Korekt brak", 0, null);
                    return;
                }
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
                // dodajStrone records this list and its current filter values before the
                // corrections list is added, so odtworzEkran can rebuild the list later.
                dodajStrone();
                DaneGlobalne.eh.usunStaryWniosek();

                String okres= wiersz.okres;

                // wiersz.stan is parsed as an index into WniosekINFDR.Stany, so it must be a
                // numeric string within that array's range; otherwise parseInt or the array access
                // throws.
                KgDokWidokListaKorektInfDR lista= new KgDokWidokListaKorektInfDR(wiersz.plik, okres, WniosekINFDR.Stany[Integer.parseInt(wiersz.stan)], wiersz.dataNadania, wiersz.idDokumentu);
                DaneGlobalne.cc.dodaj(lista);
                DaneGlobalne.eh.inicjalizacjaKlasy();
            }});
        // Deletes only rows in state "0" and only after the user confirms. The index entry is
        // removed only after the file deletion succeeds, and znajdzWnioski then reloads the table.
        jbUsun.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AbsKgDokWidokListaInfDR.TabelaWynikow.Wiersz wiersz= tabela.dajWybranyWiersz();
                if (wiersz == null) return;
                if (!"0".equals(wiersz.stan)) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji wniosku:\nMożna usunąć tylko wniosek w stanie 'do edycji'", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji wniosku:\nMożna usunąć tylko wniosek w stanie 'do edycji'", 0, null);
                    return;
                }
                if (!DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno usunąć dokument?", "Pytanie", DaneGlobalne.formularzGlowny)) {
                    DaneGlobalne.dajLogBld().loguj("Czy na pewno usunąć dokument?");
                    return;
                }
                // File.delete reports failure by returning false instead of throwing, and in that
                // case the index is left untouched.
                if (!(new File(wiersz.plik)).delete()) {
                    DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku", 0, null);
                    return;
                }
                PomocnikIndeksowania.dajInstancje().usunIndeks(wiersz.idDokumentu);
                DaneGlobalne.dajKomDlg().pokaz("Usunięto dokument", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
                DaneGlobalne.dajLogBld().loguj("Usunięto dokument");
                znajdzWnioski();
            }});
        // Prints the selected row by its document id; the file variant below calls the plural
        // helper przygotowanieWydrukow with both flags false.
        jbDrukuj.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AbsKgDokWidokListaInfDR.TabelaWynikow.Wiersz wiersz= tabela.dajWybranyWiersz();
                if (wiersz == null) return;
                PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu, true);
            }});
        jbDrukujPlik.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AbsKgDokWidokListaInfDR.TabelaWynikow.Wiersz wiersz= tabela.dajWybranyWiersz();
                if (wiersz == null) return;                
                PomocnikWydrukow.przygotowanieWydrukow(wiersz.idDokumentu, false, false);
            }});
    }
    
    /**
     * Handles OK in the correction dialog. It reads the year, takes the type prefix from the
     * selected radio button and checks that the year parses with the yyyy pattern. It then opens a
     * 'K' form with the next version number for period "12-" plus the year and writes that period
     * into both daneInformacji and daneInformacjiK.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        okresDocelowy= okresSpr.getText();
        // Only null is checked here; an empty string reaches the parser and fails there with
        // ParseException.
        if (okresDocelowy == null) return;
        if (czyInfur.isSelected()) typWnioskuDialog= WniosekINFUR.prefix;
        else if (czyInfdr.isSelected()) typWnioskuDialog= WniosekINFDR.prefix;

        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy");
        Calendar gcc= GregorianCalendar.getInstance();
        try {
            // The parse serves as a format check: "2008" passes and "abcd" throws ParseException,
            // which goes to the catch below.
            Date date = dateFormat.parse(okresDocelowy);
            gcc.setTime(date);
            int numerWersji= 0;
            Hashtable hash= new Hashtable();
            if (typWnioskuDialog.equals(WniosekINFUR.prefix)) {
                // The version number is requested for the INF-U-R correction type with kind "K"
                // and the period; for the year 2008 the period is 12-2008.
                numerWersji= PomocnikWniosku.dajNumerWersji(WniosekINFUR.dajTypKorekty(),"K", "12-" + okresDocelowy);
                hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", "12-" + okresDocelowy);
                hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy", "12-" + okresDocelowy);
                new KgDokFormularzInfUR(numerWersji,"K");
            } else if (typWnioskuDialog.equals(WniosekINFDR.prefix)) {
                numerWersji= PomocnikWniosku.dajNumerWersji(WniosekINFDR.dajTypKorekty(),"K", "12-" + okresDocelowy);
                hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", "12-" + okresDocelowy);
                hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy", "12-" + okresDocelowy);
                new KgDokFormularzInfDR(numerWersji,"K");
            }
            
            // The period is written into the pages after the form has been created, using the same
            // value that was passed to dajNumerWersji.
            PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
        } catch (ParseException e) {
            // On a bad year okresDocelowy is cleared and no form is opened; the OK listener still
            // hides the dialog afterwards.
            okresDocelowy= null;
            DaneGlobalne.dajKomDlg().pokaz("Niepoprawny format okresu sprawozdawczego", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
            return;
        }
    }    
    
    /**
     * Loads the row's file and turns it, in memory only, into a linked correction. The old
     * idDokumentuTemp becomes idDokumentuGlownegoTemp and is then cleared, rodzajInformacji
     * becomes "K" in daneInformacji and daneInformacjiK, and employer data are refreshed from
     * DaneGlobalne.parametryPrac. The caller passes the returned DOM to the form constructor.
     */
    private Document utworzKorekte(String plik) throws ENiewaznyIndeks {

        Document dom;

        try{
            dom= PomocnikDOM.wczytajPlik(plik);
        } catch (ENiewaznyIndeks e){
            // Rethrown unchanged so the caller can cancel the operation and force a reindex.
            throw e;
        }
            
        // The main document id has to be copied before the next line blanks idDokumentuTemp; with
        // the two lines swapped, an empty main id would be stored.
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", PomocnikDOM.dajWartosc(dom,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
        
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
        
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
        
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
        // The configuration key poczta supplies the miejscowosc attribute, in both this block and
        // the K block below.
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("poczta"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));

        // Contact fields are written only into kartaPracodawcy; the kartaPracodawcyK block below
        // receives the identifiers and the address but no telefon, faks or email.
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr("telefon"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faks"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("email"));

        // Each K-suffixed attribute below gets the same value as its plain counterpart above.
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji", "K");

        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
        
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));

        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("poczta"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));

        return dom;
    }

    private Document korektaPodwiazana(String plik) throws ENiewaznyIndeks {
        DOMParser parser= new DOMParser();
        Document dom= parser.getDocument();
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", PomocnikDOM.dajWartosc(dom,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
        
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
        
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
        
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("poczta"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
        
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr("telefon"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faks"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("email"));

        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji", "K");

        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
        
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));

        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("poczta"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
        
        return dom;
        }

    /**
     * Copies the current filter values into final locals at call time, so the IStanEkranu
     * registered with DaneGlobalne.cc can rebuild the list with these filters later, even if the
     * fields change afterwards.
     */
    private void dodajStrone() {
        final String s_dataStart= dataStart.dajWartosc();
        final String s_dataStop= dataStop.dajWartosc();
        final String s_rokStart= rokStart.dajWartosc();
        final String s_rokStop= rokStop.dajWartosc();
        final String s_stanWniosku= stanWniosku.dajWartosc();
        DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
            public String idStrony() {
                return KgDokWidokListaInfDR.this.dajInfo();
            }
            // Rebuilds in a fixed order: create and add a fresh list, initialize it through
            // eh.inicjalizacjaKlasy, restore the five filters, and only then call znajdzWnioski so
            // the search runs on the restored values.
            public void odtworzEkran() {
                KgDokWidokListaInfDR lista= new KgDokWidokListaInfDR();
                DaneGlobalne.cc.dodaj(lista);
                DaneGlobalne.eh.inicjalizacjaKlasy();
                lista.dajDataStart().ustawWartosc(s_dataStart);
                lista.dajDataStop().ustawWartosc(s_dataStop);
                lista.dajRokStart().ustawWartosc(s_rokStart);
                lista.dajRokStop().ustawWartosc(s_rokStop);
                lista.dajStanWniosku().ustawWartosc(s_stanWniosku);
                lista.znajdzWnioski();
            }
            // Restoring this list page has nothing to validate, so it always passes.
            public boolean walidacja() {return true;}
        });
    }

    /**
     * Text that dodajStrone uses as the page id of this screen.
     */
    public String dajInfo() {
        return "LISTA dokumentów INF-D-R oraz INF-U-R";
    }

    /**
     * Validates the year and opens a new INF-D-R or INF-U-R form. If idTypu equals the type's
     * correction id, the form is a 'K' form whose version number is requested with type 18; any
     * other id gives a 'Z' form with type 6. Incomplete employer data stop it with an error
     * message.
     */
    public static void nowyInfdr(boolean czyInfdr, int idTypu, String rokDocelowy) {
        if (!PomocnikKonfiguracji.sprawdzDanePracodawcy()) {
                DaneGlobalne.dajKomDlg().pokaz("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                DaneGlobalne.dajLogBld().dodajBlad("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji", 0, null);
        } else {
            if (!czyInfdr) {
                // For INF-U-R the year 2007 is replaced by 2008 before validation; this comparison
                // also works when the year is null, which the next line handles.
                if ("2007".equals(rokDocelowy)) rokDocelowy= "2008";
            }
            // A null year returns without any message.
            if (rokDocelowy == null) return;

            try {
                // Every failure is raised as a plain Exception and ends in the single catch below.
                // For example, "08" fails the length check, "200a" fails parseInt and 2003 fails
                // the lower bound of 2004.
                if(rokDocelowy.length() != 4) throw new Exception();
                int rok= Integer.parseInt(rokDocelowy);
                if(rok < 2004) throw new Exception();

                // The screen is pushed once the length and lower-bound checks have passed.
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());


                // Both the plain and the K section receive the period as "12-" followed by the
                // year; 2008 gives 12-2008.
                Hashtable hash= new Hashtable();
                hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", "12-" + rokDocelowy);
                hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy", "12-" + rokDocelowy);

                if (czyInfdr) {
                    if (WniosekINFDR3.dajTypKorekty() == idTypu){
                        new KgDokFormularzInfDR(PomocnikWniosku.dajNumerWersji(18,"K", "12-" + rokDocelowy), "K");
                    } else {
                        new KgDokFormularzInfDR(PomocnikWniosku.dajNumerWersji(6,"Z", "12-" + rokDocelowy), "Z");
                    }
                } else {
                    // INF-U-R also requires 2008 or later. Because of the replacement above, 2005
                    // is rejected here while 2007 arrives as 2008 and is accepted.
                    if(Integer.parseInt(rokDocelowy) < 2008) throw new Exception();
                    
                    if (WniosekINFUR.dajTypKorekty() == idTypu){
                        new KgDokFormularzInfUR(PomocnikWniosku.dajNumerWersji(18,"K", "12-" + rokDocelowy), "K");
                    } else {
                        new KgDokFormularzInfUR(PomocnikWniosku.dajNumerWersji(6,"Z", "12-" + rokDocelowy), "Z");
                    }
                }
                
                // Whichever branch ran, the values are written to the pages in DaneGlobalne.cc
                // after the form constructor has returned.
                PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
            } catch (Exception e) {
                // Any exception in the try block, including one from a form constructor or from
                // ustawWartosci, is reported to the user as a wrong year.
                e.printStackTrace();
                DaneGlobalne.dajKomDlg().pokaz("Niepoprawny format roku informacji lub błędny rok", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                DaneGlobalne.dajLogBld().dodajBlad("Niepoprawny format roku informacji lub błędny rok", 0, null);
            }
        }
    }
}
