/*
 * Shows a small modal progress dialog while a background thread turns stored form documents into
 * RTF printouts. Construction loads the RTF templates into static buffers, lays out the dialog,
 * starts the worker thread and then blocks in setVisible until the worker calls dispose. The
 * worker first counts matching index entries to size the progress bar, then builds the list of
 * document ids to print, classifies each entry through the Wniosek* objects, picks a template and
 * tag table by type and version, and hands them to przetworz. przetworz fills a copy of the
 * template from the document's XML and writes the result file. The przerwij flag, set by the
 * button and read by the worker, stops both passes.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.NieobslugiwanyTypDokumentuException;

/**
 * Okno generujace wydruki RTF dokumentow.
 */
public class GenerowanieWydrukowRTF extends JDialog {
    
    /**
     * Parent component for the message dialogs shown when the worker ends: the JDialog-owner
     * constructor sets it to the caller's dialogParent, the Frame-owner constructor to this dialog
     * itself.
     */
    private Component ja=null;

    /**
     * rozmiar okna
     */
    public static final int SZEROKOSC = 400;
    /**
     * Together with SZEROKOSC this fixes the dialog at 400 by 200; the absolute setBounds values
     * in inicjalizacja assume this size.
     */
    public static final int WYSOKOSC = 200;

    /**
     * Its maximum is set only after the counting pass, and the processing loop advances it by one
     * for each list entry that reaches the end of an iteration.
     */
    private JProgressBar progress = new JProgressBar();

    /**
     * Pressing it only sets przerwij; a przetworz call already running finishes, because the flag
     * is checked only between index entries and between documents.
     */
    private PdButton btPrzerwij = new PdButton("Przerwij");
    /**
     * Status line that the worker rewrites with the current phase and then with the id of the
     * document being processed.
     */
    private JLabel jlOpis = new JLabel();

    /**
     * Written by the button listener and read by the worker; nothing in the code resets it to
     * false, so once set it stays set for the life of this dialog.
     */
    private boolean przerwij = false;
    
    /**
     * These objects serve only as type classifiers: dajPrefixJezeliToTenTyp returns null when the
     * index type is not theirs, and the code only tests the result against null.
     */
    WniosekINFD infd=new WniosekINFD();
    WniosekINFDP infdp = new WniosekINFDP();
    WniosekINFDZ infdz = new WniosekINFDZ();
    WniosekWND wnd = new WniosekWND();
    WniosekWND2 wnd2 = new WniosekWND2();
    WniosekWND3 wnd3 = new WniosekWND3();
    WniosekINFDR infdr = new WniosekINFDR();
    WniosekINFUR infur = new WniosekINFUR();
    WniosekWNU wnu = new WniosekWNU();
    WniosekWNU2 wnu2 = new WniosekWNU2();
    WniosekINFUZ infuz = new WniosekINFUZ();
    WniosekINFUP infup = new WniosekINFUP();
    WniosekINFUA infua = new WniosekINFUA();
    WniosekINFUG infug = new WniosekINFUG();
    WniosekINFOPP infopp = new WniosekINFOPP();
    WniosekINFOPP2 infopp2 = new WniosekINFOPP2();

    /**
     * Static, so the buffers are shared by every dialog instance and overwritten each time
     * przygotujDane runs; przetworz works on a copy, so substitution never changes them.
     */
    private static StringBuffer szablonINFD = null;
    private static StringBuffer szablonINFDP = null;
    private static StringBuffer szablonINFDZ = null;
    private static StringBuffer szablonINFDP2 = null;
    private static StringBuffer szablonINFDZ2 = null;
    private static StringBuffer szablonINFDZ3 = null;
    private static StringBuffer szablonINFDP3 = null;
    private static StringBuffer szablonINFDP4 = null;
    private static StringBuffer szablonINFDP5 = null;
    private static StringBuffer szablonWND = null;
    private static StringBuffer szablonWND2 = null;
    private static StringBuffer szablonWND3 = null;
    private static StringBuffer szablonINFDR = null;
    private static StringBuffer szablonINFDR3 = null;
    private static StringBuffer szablonINFUR = null;
    private static StringBuffer szablonWNU = null;
    private static StringBuffer szablonWNU2 = null;
    private static StringBuffer szablonWNUG = null;
    private static StringBuffer szablonWNUG2 = null;
    private static StringBuffer szablonWNUA = null;
    private static StringBuffer szablonINFUZ = null;
    private static StringBuffer szablonINFUP = null;
    private static StringBuffer szablonINFUA = null;
    private static StringBuffer szablonINFUG = null;
    private static StringBuffer szablonINFOPPAB = null;
    private static StringBuffer szablonINFOPPAC = null;
    private static StringBuffer szablonINFOPP2AB = null;
    private static StringBuffer szablonINFOPP2AC = null;
    private static StringBuffer szablonINFOPPDM = null;
    private static StringBuffer szablonINFOPDR = null;
    
    Hashtable daneINFD = new Hashtable();

    /**
     * Wczytuje szablony RTF wszystkich obslugiwanych dokumentow.
     */
    private void przygotujDane() {
        // Each template is looked up by the key passed to wczytajSzablon; a null result is what
        // the check below treats as a load failure.
        szablonINFD = PomocnikWydrukowRTF.wczytajSzablon("infd");
        szablonINFDP = PomocnikWydrukowRTF.wczytajSzablon("infdp");
        szablonINFDZ = PomocnikWydrukowRTF.wczytajSzablon("infdz");
        szablonINFDP2 = PomocnikWydrukowRTF.wczytajSzablon("infdp2");
        szablonINFDP3 = PomocnikWydrukowRTF.wczytajSzablon("infdp3");
        szablonINFDP4 = PomocnikWydrukowRTF.wczytajSzablon("infdp4");
        szablonINFDP5 = PomocnikWydrukowRTF.wczytajSzablon("infdp5");
        szablonINFDZ2 = PomocnikWydrukowRTF.wczytajSzablon("infdz2");
        szablonINFDZ3 = PomocnikWydrukowRTF.wczytajSzablon("infdz3");
        szablonWND = PomocnikWydrukowRTF.wczytajSzablon("wnd");
        szablonWND2 = PomocnikWydrukowRTF.wczytajSzablon("wnd2");
        szablonWND3 = PomocnikWydrukowRTF.wczytajSzablon("wnd3");
        szablonINFDR = PomocnikWydrukowRTF.wczytajSzablon("infdr");
        szablonINFDR3 = PomocnikWydrukowRTF.wczytajSzablon("infdr3");
        szablonINFUR = PomocnikWydrukowRTF.wczytajSzablon("infur");
        szablonWNU = PomocnikWydrukowRTF.wczytajSzablon("wnu");
        szablonWNU2 = PomocnikWydrukowRTF.wczytajSzablon("wnu2");
        szablonWNUG = PomocnikWydrukowRTF.wczytajSzablon("wnug");
        szablonWNUG2 = PomocnikWydrukowRTF.wczytajSzablon("wnug2");
        szablonWNUA = PomocnikWydrukowRTF.wczytajSzablon("wnua");
        szablonINFUZ = PomocnikWydrukowRTF.wczytajSzablon("infuz");
        szablonINFUP = PomocnikWydrukowRTF.wczytajSzablon("infup");
        szablonINFUA = PomocnikWydrukowRTF.wczytajSzablon("infua");
        szablonINFUG = PomocnikWydrukowRTF.wczytajSzablon("infug");
        szablonINFOPPAB = PomocnikWydrukowRTF.wczytajSzablon("infoppAB");
        szablonINFOPPAC = PomocnikWydrukowRTF.wczytajSzablon("infoppAC");
        szablonINFOPP2AB = PomocnikWydrukowRTF.wczytajSzablon("infopp2AB");
        szablonINFOPP2AC = PomocnikWydrukowRTF.wczytajSzablon("infopp2AC");
        szablonINFOPPDM = PomocnikWydrukowRTF.wczytajSzablon("infopdm");
        szablonINFOPDR = PomocnikWydrukowRTF.wczytajSzablon("infopdr");
        // A missing template only produces a stderr line and the run still starts; a document that
        // later needs that template makes szablon.toString() fail inside przetworz, where the
        // generic handler logs it and no file is written for that document.
        if (szablonINFD == null || szablonINFDP == null ||
                    szablonINFDZ == null || szablonWND == null ||
                    szablonWND2 == null || szablonWND3 == null ||
                     szablonINFDR == null || szablonINFDP2 == null || 
                     szablonINFDP3 == null || szablonINFDZ2 == null || 
                     szablonINFDZ3 == null || szablonINFDP4 == null ||
                     szablonINFDP5 == null || szablonWNU == null || 
                     szablonWNU2 == null || 
                     szablonWNUG == null || szablonINFUZ == null || szablonINFUP == null ||
                     szablonINFUA == null || szablonINFUG == null || 
                     szablonINFDR3 == null || szablonINFUR == null ||
                     szablonWNUA == null || szablonWNUG2 == null || 
                     szablonINFOPPAB == null || szablonINFOPPAC == null || 
                     szablonINFOPP2AB == null || szablonINFOPP2AC == null || 
                     szablonINFOPPDM == null || szablonINFOPDR == null) {
            System.err.println("Błąd podczas wczytywania szablonu");
        }
    }

    /** Konstruktor uzywany przy generowaniu wszystkich wydrukow 
     *
     */
    public GenerowanieWydrukowRTF(JDialog owner, String idDokumentuDoWydruku,String katalogDocelowy,Component dialogParent) {
        // Used for printing a whole set: pojedynczyWydruk is passed as false, so subordinate
        // attachments of the requested document are included.
        super(owner);
        ja = dialogParent;
        // Message dialogs at the end of the run are parented to dialogParent here.
        inicjalizacja(idDokumentuDoWydruku,katalogDocelowy,false,dialogParent);
    }
    
    /** Konstruktor z mozliwoscia wyboru pojedynczego wydruku 
     *
     */
    public GenerowanieWydrukowRTF(Frame owner, String idDokumentuDoWydruku,String katalogDocelowy,boolean pojedynczyWydruk,Component dialogParent) {
        // Lets the caller choose single-document printing; message dialogs are then parented to
        // this progress dialog.
        super(owner);
        ja=this;
        inicjalizacja(idDokumentuDoWydruku,katalogDocelowy,pojedynczyWydruk,dialogParent);
    }
    
    /**
     * Step order matters: controls and templates are prepared, the listener is attached, modality
     * is set, the worker is started and only then is setVisible called. Because the dialog is
     * modal, setVisible blocks until the worker's dispose, so the thread must already be running
     * or nothing would ever close the dialog.
     */
    private void inicjalizacja(final String idDokumentuDoWydruku, final String katalogDocelowy,final boolean pojedynczyWydruk,final Component dialogParent) {
        setBackground(DaneGlobalne.kolorKlienta);
        setTitle("Generowanie wydruków");
        // A null layout makes the setBounds calls below absolute pixel positions inside the 400 by
        // 200 window.
        getContentPane().setLayout(null);

        Toolkit t = Toolkit.getDefaultToolkit();
        Dimension ekran = t.getScreenSize();
        setSize(SZEROKOSC, WYSOKOSC);
        // Centres the window on the screen; for a 1280 by 1024 screen the origin is ((1280 - 400)
        // / 2, (1024 - 200) / 2) = (440, 412).
        setLocation((ekran.width - SZEROKOSC) / 2,
                (ekran.height - WYSOKOSC) / 2);
        setResizable(false);
        // The window's close button is ignored, so the dialog can only close through the dispose
        // call at the end of the worker; Przerwij is the only way to shorten the run.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        jlOpis.setBounds(10, 80, 370, 20);
        progress.setBounds(10, 100, 370, 20);
        progress.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
        progress.setForeground(DaneGlobalne.kolorProgressa);
        btPrzerwij.setBounds(150, 140, 100 , 20);

        getContentPane().add(progress);
        getContentPane().add(btPrzerwij);
        getContentPane().add(jlOpis);
        // Templates are loaded on the constructing thread before the worker is started;
        // Thread.start guarantees the worker sees the loaded buffers.
        przygotujDane();

        btPrzerwij.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the flag changes here; the worker notices it at its next check.
                przerwij = true;
            }
        });

        // Modality must be set before setVisible so that setVisible blocks the caller until the
        // worker disposes the dialog.
        setModal(true);

        // The worker does all counting, file generation and reporting, and calls dispose on every
        // exit path through its handlers.
        new Thread() {
            public void run() {
                try {
                    // The worker waits half a second before touching the progress bar; an
                    // InterruptedException from this sleep is handled by the same catch as a user
                    // abort.
                    Thread.sleep(500);


                    progress.setMinimum(0);
                    // A one-element array is used because the anonymous callback below can capture
                    // only final locals, yet it needs to increment the counter.
                    final int ilePlikow[] = new int[] {0};

                    jlOpis.setText("Zliczanie plików do wydruku...");
                    // Counting pass: the callback receives each index entry and returns false once
                    // przerwij is set, true otherwise; it never changes any file.
                    PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

                        public boolean znajdzPlik(DaneIndeksowe di) {
                            if (przerwij) return false;
                            
                            String idDokumentu = di.dajIdDokumentu();
                            // Entries without a document id are not counted.
                            if (idDokumentu == null || "".equals(idDokumentu)) return true;
                            // Only seven attachment types are tested here (INFDP, INFDZ, INFUP,
                            // INFUZ, INFUA, INFUG, INFOPP); a non-null prefix marks the entry as
                            // an attachment, which changes the counting rule below.
                            String prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
                            if(prefix == null) prefix=infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
                            if(prefix == null) prefix=infup.dajPrefixJezeliToTenTyp(di.dajTyp());
                            if(prefix == null) prefix=infuz.dajPrefixJezeliToTenTyp(di.dajTyp());
                            if(prefix == null) prefix=infua.dajPrefixJezeliToTenTyp(di.dajTyp());
                            if(prefix == null) prefix=infug.dajPrefixJezeliToTenTyp(di.dajTyp());
                            if(prefix == null) prefix=infopp.dajPrefixJezeliToTenTyp(di.dajTyp());
                            // A non-attachment entry is counted only when its own id is the
                            // requested one, whatever the mode.
                            if (prefix == null) {
                                if (idDokumentu.equals(idDokumentuDoWydruku)) {
                                    ilePlikow[0]++;
                                }
                            }
                            else {
                                // In single mode an attachment counts only when it is itself the
                                // requested document; otherwise it counts when its parent id is
                                // the requested one. Example: requested id "A" with two
                                // attachments whose parent is "A" gives a count of 3 in full mode
                                // and 1 in single mode.
                                if (pojedynczyWydruk) {
                                    if (idDokumentu.equals(idDokumentuDoWydruku)) {
                                        ilePlikow[0]++;
                                    }
                                }
                                else {
                                    String idDokumentuNad = di.dajIdDokumentuNad();
                                    // In full mode an attachment with no parent id is not counted.
                                    if (idDokumentuNad == null || "".equals(idDokumentuNad)) return true;
                                    if (idDokumentuNad.equals(idDokumentuDoWydruku)) {
                                        ilePlikow[0]++;
                                    }
                                }
                            }
                            return true;
                        }

                    });
                    // The bar's range comes from this count, while progress is advanced per
                    // processed list entry, so the two need not end equal.
                    progress.setMaximum(ilePlikow[0]);
                    progress.setValue(0);

                    // An abort during counting is turned into an InterruptedException so that it
                    // reaches the same handler as other interruptions and shows its message at
                    // level 2.
                    if (przerwij) throw new InterruptedException("Przerwa na życzenie użytkownika");

                    // Output goes under BASE_DIR + "wydruki", with katalogDocelowy appended after
                    // a backslash when it is not empty; for "set1" the result is BASE_DIR +
                    // "wydruki\set1". A null katalogDocelowy is not treated as empty and is
                    // appended as text.
                    String katalogWydr = DaneGlobalne.BASE_DIR + "wydruki";
                    if(!"".equals(katalogDocelowy)) {
                        katalogWydr+="\\"+katalogDocelowy;
                    }
                    File f = new File(katalogWydr);
                    // The result of mkdirs is not checked; if the directory cannot be created, the
                    // FileWriter in przetworz fails and that becomes the "Niepoprawna nazwa
                    // katalogu." interruption.
                    f.mkdirs();

                    String katalogWydrukow = katalogWydr;
                    Vector listaIdDokumentow = new Vector();
                    // The requested document always comes first, so the main document is processed
                    // before its attachments.
                    listaIdDokumentow.add(idDokumentuDoWydruku);

                    if(!pojedynczyWydruk) {
                        // In full mode the ids of all documents linked to the main one are
                        // appended after it; in single mode the list holds only the requested id.
                        listaIdDokumentow.addAll( PomocnikIndeksowania.dajInstancje().dajZbiorIdDlaIdDokumnetuGlownego(idDokumentuDoWydruku));
                    }

                    for(int count=0;count<listaIdDokumentow.size();count++) {
                        // ENiewaznyIndeks raised from index lookups or from przetworz leaves this
                        // loop and is handled below by showing its message and forcing a reindex.
                        DaneIndeksowe di = PomocnikIndeksowania.dajInstancje().dajDaneIndeksowe((String) listaIdDokumentow.get(count));
                        // Breaking here on abort still falls through to the completion message
                        // below, unlike the abort during counting, which reports through
                        // InterruptedException.
                        if (przerwij) break;
                        String idDokumentu = di.dajIdDokumentu();
                        // Entries without an id are skipped without advancing the progress bar.
                        if (idDokumentu == null || "".equals(idDokumentu)) continue;
                        String plik = di.dajPlik();
                        jlOpis.setText("Przetwarzanie, idDokumentu: " + di.dajIdDokumentu());

                        // Every classifier is asked, and each block below whose prefix is non-null
                        // runs in order; a continue inside any block skips the later blocks and
                        // the progress increment for this entry.
                        String prefixINFD = infd.dajPrefixJezeliToTenTyp(di.dajTyp());
                        String prefixINFDP = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
                        String prefixINFDZ = infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
                        String prefixWND = null;
                        // The versioned classifiers receive di.dajWersje() parsed as an int; a
                        // non-numeric version raises NumberFormatException, which ends the whole
                        // run in the generic handler.
                        String prefixWND2 = wnd2.dajPrefixJezeliToTenTyp(di.dajTyp(),Integer.parseInt(di.dajWersje()));
                        String prefixWND3 = wnd3.dajPrefixJezeliToTenTyp(di.dajTyp(),Integer.parseInt(di.dajWersje()));
                        // WND is tried only when neither WND2 nor WND3 claimed the entry, so an
                        // entry printed as WND2 or WND3 never also produces a wnd_ file.
                        if (prefixWND3 == null && prefixWND2 == null)
                            prefixWND = wnd.dajPrefixJezeliToTenTyp(di.dajTyp());
                        String prefixWNU = null;
                        String prefixWNU2 = wnu2.dajPrefixJezeliToTenTyp(di.dajTyp(),Integer.parseInt(di.dajWersje()));
                        // WNU is tried only when WNU2 did not match, which keeps the two blocks
                        // below exclusive even though both write the same wnu_ file name.
                        if (prefixWNU2 == null)
                            prefixWNU = wnu.dajPrefixJezeliToTenTyp(di.dajTyp());
                        String prefixINFUZ = infuz.dajPrefixJezeliToTenTyp(di.dajTyp());
                        String prefixINFUP = infup.dajPrefixJezeliToTenTyp(di.dajTyp());
                        String prefixINFUA = infua.dajPrefixJezeliToTenTyp(di.dajTyp());
                        String prefixINFUG = infug.dajPrefixJezeliToTenTyp(di.dajTyp());
                        String prefixINFDR = infdr.dajPrefixJezeliToTenTyp(di.dajTyp());
                        String prefixINFOPP = infopp.dajPrefixJezeliToTenTyp(di.dajTyp());
                        // Main-document blocks such as this one print only when the entry is the
                        // requested document, in both modes.
                        if (prefixINFD != null) {
                            //ZNACZNIK INFD
                            if (!idDokumentu.equals(idDokumentuDoWydruku))
                                continue;
                            // Output names combine a type prefix with the reporting period; for a
                            // period value "P" this gives "infd_P.rtf", and a second run with the
                            // same values replaces the file.
                            String plikWynikowy = "infd_" + di.dajOkresSpr() + ".rtf";
                            przetworz(plik, szablonINFD, PomocnikWydrukowRTF.tagiINFD,
                                    plikWynikowy, katalogWydrukow);
                        }

                        if (prefixWND != null) {
                            //ZNACZNIK WND
                            if(!idDokumentu.equals(idDokumentuDoWydruku))
                                continue;
                            String plikWynikowy = "wnd_" + di.dajOkresSpr() + ".rtf";
                            przetworz(plik, szablonWND, PomocnikWydrukowRTF.tagiWND,
                                    plikWynikowy, katalogWydrukow);
                        }
                        
                        if (prefixWND2 != null) {
                            //ZNACZNIK WND2
                            if (!idDokumentu.equals(idDokumentuDoWydruku))
                                continue;
                            String plikWynikowy = "wnd2_" + di.dajOkresSpr() + ".rtf";
                            przetworz(plik, szablonWND2, PomocnikWydrukowRTF.tagiWND2,
                                    plikWynikowy, katalogWydrukow);
                        }
                        
                        if (prefixWND3 != null) {
                            //ZNACZNIK WND3
                            if (!idDokumentu.equals(idDokumentuDoWydruku))
                                continue;
                            String plikWynikowy = "wnd3_" + di.dajOkresSpr() + ".rtf";
                            przetworz(plik, szablonWND3, PomocnikWydrukowRTF.tagiWND3,
                                    plikWynikowy, katalogWydrukow);
                        }

                        // INFDR is not one of the attachment types in the counting pass, so it is
                        // counted and printed only when it is the requested document.
                        if (prefixINFDR != null) {
                            //ZNACZNIK INFDR
                            if (!idDokumentu.equals(idDokumentuDoWydruku))
                                continue;
                            
                            // The czyINFDR attribute selects the template: absent gives the INFDR
                            // template, "N" gives the INFUR template with an infur_ file name, and
                            // any other value gives the INFDR3 template under the infdr_ name.
                            Document doc2 = PomocnikDOM.wczytajPlik(di.dajPlik());
                            String rodzai2 = PomocnikDOM.dajWartosc(doc2,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                            String czyINFDR = PomocnikDOM.dajWartosc(PomocnikDOM.wczytajPlik(di.dajPlik()),"/wniosek/pytanie/parametry/dokument/@czyINFDR");
                            String plikWynikowy = "infdr_" + di.dajOkresSpr() + ".rtf";
                            if (czyINFDR==null) {
                                przetworz(plik, szablonINFDR, PomocnikWydrukowRTF.tagiINFDR,
                                    plikWynikowy, katalogWydrukow);
                                // Only the branch for a missing attribute writes the output file
                                // name to the log.
                                DaneGlobalne.dajLogBld().loguj("Plik wynikowy: " + plikWynikowy);
                            } else if ("N".equals(czyINFDR)) {
                                String plikWynikowy2 = "infur_" + di.dajOkresSpr() + ".rtf";
                                przetworz(plik,szablonINFUR,PomocnikWydrukowRTF.tagiINFUR,
                                        plikWynikowy2,katalogWydrukow);
                            } else {
                                przetworz(plik, szablonINFDR3, PomocnikWydrukowRTF.tagiINFDR3,
                                    plikWynikowy, katalogWydrukow);
                            }
                        }
                        
                        // Attachment blocks share one pattern: read the document, find its
                        // template version from the known type, its rodzajInformacji attribute and
                        // the period, then apply the same parent and id filter as the counting
                        // pass.
                        if (prefixINFDP != null) {
                            //ZNACZNIK INFDP
                            Document doc2 = PomocnikDOM.wczytajPlik(di.dajPlik());
                            String rodzai2 = PomocnikDOM.dajWartosc(doc2,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                            int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFDP.dajZnaneTypy()[0],rodzai2, di.dajOkresSpr());
                            String idDokumentuNad = di.dajIdDokumentuNad();
                            // An attachment without a parent id is skipped in both modes here,
                            // although in single mode the counting pass did count it.
                            if (idDokumentuNad == null || "".equals(idDokumentuNad)) continue;
                            if (pojedynczyWydruk) {
                                if (!idDokumentu.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }
                            else {
                                if (!idDokumentuNad.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }

                            // The PESEL from the index entry is part of the name, so INFDP
                            // attachments for different people in one period produce separate
                            // files.
                            String plikWynikowy = "infdp_" + di.dajOkresSpr() + "_" + di.dajPesel() + ".rtf";

                            // Versions 1 to 5 each have their own template and tag table; any
                            // other version writes no file, and the entry still advances the
                            // progress bar.
                            if (wersja == 1) {
                                przetworz(plik, szablonINFDP, PomocnikWydrukowRTF.tagiINFDP,
                                        plikWynikowy, katalogWydrukow);
                            } else if (wersja == 2) {
                                przetworz(plik, szablonINFDP2, PomocnikWydrukowRTF.tagiINFDP2,
                                        plikWynikowy, katalogWydrukow);
                            } else if (wersja == 3) {
                                przetworz(plik, szablonINFDP3, PomocnikWydrukowRTF.tagiINFDP3,
                                        plikWynikowy, katalogWydrukow);
                            } else if (wersja == 4) {
                                przetworz(plik, szablonINFDP4, PomocnikWydrukowRTF.tagiINFDP4,
                                        plikWynikowy, katalogWydrukow);
                            } else if (wersja == 5) {
                                przetworz(plik, szablonINFDP5, PomocnikWydrukowRTF.tagiINFDP5,
                                        plikWynikowy, katalogWydrukow);
                            }
                        }
                        
                        // INFOPP supports versions 1 and 2; within each, the zalaczaCzescB
                        // attribute picks the template variant, "T" choosing the AB template and
                        // any other value, including a missing attribute, the AC template.
                        if (prefixINFOPP != null) {
                            //ZNACZNIK INFOPP
                            Document doc2 = PomocnikDOM.wczytajPlik(di.dajPlik());
                            String rodzai2 = PomocnikDOM.dajWartosc(doc2,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                            int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFOPP.dajZnaneTypy()[0],rodzai2, di.dajOkresSpr());
                            String idDokumentuNad = di.dajIdDokumentuNad();
                            if (idDokumentuNad == null || "".equals(idDokumentuNad)) continue;
                            if (pojedynczyWydruk) {
                                if (!idDokumentu.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }
                            else {
                                if (!idDokumentuNad.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }

                            String plikWynikowy = "infopp_" + di.dajOkresSpr() + ".rtf";
                            // The same file is parsed a second time here to read zalaczaCzescB.
                            String czescB=PomocnikDOM.dajWartosc(PomocnikDOM.wczytajPlik(di.dajPlik()),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB");
                            if (wersja == 1) {
                                if("T".equals(czescB)) {
                                    przetworz(plik, szablonINFOPPAB, PomocnikWydrukowRTF.tagiINFOPPAB,
                                        plikWynikowy, katalogWydrukow);
                                } else {
                                    przetworz(plik,szablonINFOPPAC,PomocnikWydrukowRTF.tagiINFOPPAC,
                                        plikWynikowy, katalogWydrukow);
                                }
                            } if (wersja == 2) {
                                if("T".equals(czescB)) {
                                    przetworz(plik, szablonINFOPP2AB, PomocnikWydrukowRTF.tagiINFOPP2AB,
                                        plikWynikowy, katalogWydrukow);
                                } else {
                                    przetworz(plik,szablonINFOPP2AC,PomocnikWydrukowRTF.tagiINFOPP2AC,
                                        plikWynikowy, katalogWydrukow);
                                }
                            }
                        }
                        
                        // INFDZ versions 1 and 2 write infdz_ files, while version 3 uses its own
                        // template and switches the output name to a wnd2II_ prefix.
                        if (prefixINFDZ != null) {
                            //ZNACZNIK INFDZ
                            Document doc2 = PomocnikDOM.wczytajPlik(di.dajPlik());
                            String rodzai2 = PomocnikDOM.dajWartosc(doc2,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                            int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFDZ.dajZnaneTypy()[0],rodzai2, di.dajOkresSpr());
                            String idDokumentuNad = di.dajIdDokumentuNad();
                            if (idDokumentuNad == null || "".equals(idDokumentuNad)) continue;
                            if (pojedynczyWydruk) {
                                if (!idDokumentu.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }
                            else {
                                if (!idDokumentuNad.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }
                            
                            String plikWynikowy = "infdz_" + di.dajOkresSpr() + ".rtf";

                            if (wersja == 1) {
                                przetworz(plik, szablonINFDZ, PomocnikWydrukowRTF.tagiINFDZ,
                                        plikWynikowy, katalogWydrukow);
                            } else if (wersja == 2) {
                                przetworz(plik, szablonINFDZ2, PomocnikWydrukowRTF.tagiINFDZ2,
                                        plikWynikowy, katalogWydrukow);
                            } else if (wersja == 3) {
                                // The name is replaced before the call, so a version 3 attachment
                                // never produces an infdz_ file.
                                plikWynikowy = "wnd2II_" + di.dajOkresSpr() + ".rtf";
                                przetworz(plik, szablonINFDZ3, PomocnikWydrukowRTF.tagiINFDZ3,
                                        plikWynikowy, katalogWydrukow);
                            }
                        }
                        
                        // WNU and WNU2 both print only for the requested document and write the
                        // same wnu_ file name; the earlier selection guarantees at most one of
                        // them runs.
                        if (prefixWNU != null) {
                            //ZNACZNIK WNU
                            if (!idDokumentu.equals(idDokumentuDoWydruku))
                                continue;
                            String plikWynikowy = "wnu_" + di.dajOkresSpr() + ".rtf";
                            przetworz(plik, szablonWNU, PomocnikWydrukowRTF.tagiWNU, 
                                    plikWynikowy, katalogWydrukow);
                        }
                        
                        if (prefixWNU2 != null) {
                            //ZNACZNIK WNU2
                            if (!idDokumentu.equals(idDokumentuDoWydruku))
                                continue;
                            String plikWynikowy = "wnu_" + di.dajOkresSpr() + ".rtf";
                            przetworz(plik, szablonWNU2, PomocnikWydrukowRTF.tagiWNU2, 
                                    plikWynikowy, katalogWydrukow);
                        }

                        // INFUZ, INFUP, INFUA and INFUG accept only version 1; any other version
                        // throws out of the loop, so no later document in the list is processed
                        // and the run ends in the outer handlers.
                        if (prefixINFUZ != null) {
                            //ZNACZNIK INFUZ
                            Document doc2 = PomocnikDOM.wczytajPlik(di.dajPlik());
                            String rodzai2 = PomocnikDOM.dajWartosc(doc2,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                            int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFUZ.dajZnaneTypy()[0],rodzai2, di.dajOkresSpr());
                            String idDokumentuNad = di.dajIdDokumentuNad();
                            if (idDokumentuNad == null || "".equals(idDokumentuNad)) continue;
                            if (pojedynczyWydruk) {
                                if (!idDokumentu.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }
                            else {
                                if (!idDokumentuNad.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }

                            // INFUZ output uses the wnuII_ prefix rather than a name built from
                            // its own type.
                            String plikWynikowy = "wnuII_" + di.dajOkresSpr() + ".rtf";
                            switch(wersja) {
                                case 1:
                                przetworz(plik, szablonINFUZ, PomocnikWydrukowRTF.tagiINFUZ,
                                        plikWynikowy, katalogWydrukow);
                                break;
                                default:
                                throw new NieobslugiwanyTypDokumentuException("GenerowanieWydurkowRTF: nieobslugiwana wersja dok INFUZ");
                            }
                        }
                        
                        if (prefixINFUP != null) {
                            //ZNACZNIK INFUP
                            Document doc2 = PomocnikDOM.wczytajPlik(di.dajPlik());
                            String rodzai2 = PomocnikDOM.dajWartosc(doc2,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                            int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFUP.dajZnaneTypy()[0],rodzai2, di.dajOkresSpr());
                            String idDokumentuNad = di.dajIdDokumentuNad();
                            if (idDokumentuNad == null || "".equals(idDokumentuNad)) continue;
                            if (pojedynczyWydruk) {
                                if (!idDokumentu.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }
                            else {
                                if (!idDokumentuNad.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }
                            
                            // As with INFDP, the PESEL keeps files for different people in one
                            // period apart.
                            String plikWynikowy = "infup_" + di.dajOkresSpr() + "_" + di.dajPesel() +".rtf";
                            switch(wersja) {
                                case 1:
                                przetworz(plik, szablonINFUP, PomocnikWydrukowRTF.tagiINFUP,
                                        plikWynikowy, katalogWydrukow);
                                break;
                                default:
                                // This RuntimeException reaches the generic handler, which shows
                                // "Wystąpił błąd:" followed by this message.
                                throw new RuntimeException("GenerowanieWydurkowRTF: nieobslugiwana wersja dok INFUP");
                            }
                        }
                        
                        if (prefixINFUA != null) {
                            //ZNACZNIK INFUA
                            Document doc2 = PomocnikDOM.wczytajPlik(di.dajPlik());
                            String rodzai2 = PomocnikDOM.dajWartosc(doc2,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                            int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFUA.dajZnaneTypy()[0],rodzai2, di.dajOkresSpr());
                            String idDokumentuNad = di.dajIdDokumentuNad();
                            if (idDokumentuNad == null || "".equals(idDokumentuNad)) continue;
                            if (pojedynczyWydruk) {
                                if (!idDokumentu.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }
                            else {
                                if (!idDokumentuNad.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }
                            
                            String plikWynikowy = "infua_" + di.dajOkresSpr() + "_" + di.dajPesel() +".rtf";
                            switch(wersja) {
                                case 1:
                                przetworz(plik, szablonINFUA, PomocnikWydrukowRTF.tagiINFUA,
                                        plikWynikowy, katalogWydrukow);
                                break;
                                default:
                                throw new RuntimeException("GenerowanieWydurkowRTF: nieobslugiwana wersja dok INFUA");
                            }
                        }
                        
                        if (prefixINFUG != null) {
                            //ZNACZNIK INFUG
                            Document doc2 = PomocnikDOM.wczytajPlik(di.dajPlik());
                            String rodzai2 = PomocnikDOM.dajWartosc(doc2,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                            int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFUG.dajZnaneTypy()[0],rodzai2, di.dajOkresSpr());
                            String idDokumentuNad = di.dajIdDokumentuNad();
                            if (idDokumentuNad == null || "".equals(idDokumentuNad)) continue;
                            if (pojedynczyWydruk) {
                                if (!idDokumentu.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }
                            else {
                                if (!idDokumentuNad.equals(idDokumentuDoWydruku)) 
                                    continue;
                            }
                            
                            String plikWynikowy = "infug_" + di.dajOkresSpr() + "_" + di.dajPesel() +".rtf";
                            switch(wersja) {
                                case 1:
                                przetworz(plik, szablonINFUG, PomocnikWydrukowRTF.tagiINFUG,
                                        plikWynikowy, katalogWydrukow);
                                break;
                                default:
                                throw new RuntimeException("GenerowanieWydurkowRTF: nieobslugiwana wersja dok INFUG");
                            }
                        }
                        
                        // Reached only when no block used continue, so skipped entries leave the
                        // bar unchanged.
                        progress.setValue(progress.getValue() + 1);
                    }

                    // Shown at message level 1 after the loop ends normally or through the abort
                    // break, then written to the log as well.
                    DaneGlobalne.dajKomDlg().pokaz("W katalogu " + katalogWydrukow  + " zostały utworzone dokumenty do wydruku.", 1, ja);
                    DaneGlobalne.dajLogBld().loguj("W katalogu " + katalogWydrukow  + " zostały utworzone dokumenty do wydruku.");

                } catch (ENiewaznyIndeks e) {
                    // An invalid index is shown at level 0, recorded as an error and followed by a
                    // forced reindex through PomocnikWniosku.wymusReindeks.
                    DaneGlobalne.dajKomDlg().pokaz(e.dajKomunikatBledu(), 0, ja);
                    DaneGlobalne.dajLogBld().dodajBlad(e.dajKomunikatBledu(), 0, null);
                    PomocnikWniosku.wymusReindeks();
                } catch (InterruptedException e) {
                    // Both a user abort and an unusable output directory arrive here and are shown
                    // at level 2 with their own message.
                    DaneGlobalne.dajKomDlg().pokaz(e.getMessage(), 2, ja);
                    DaneGlobalne.dajLogBld().loguj(e.getMessage());
                } catch (Exception e) {
                    // Any other exception, including an unsupported attachment version or a bad
                    // version number, ends the run with a level 0 message and an error log entry.
                    DaneGlobalne.dajKomDlg().pokaz("Wystąpił błąd:\n" + e.getMessage(), 0, ja);
                    DaneGlobalne.dajLogBld().dodajBlad("Wystąpił błąd:\n" + e.getMessage(), 0, null);
                }
                // Closing the dialog releases the setVisible call that has been blocking the
                // constructing thread since the worker started.
                dispose();
            }
        }.start();

        // Because the dialog is modal, this call returns only after the worker's dispose.
        setVisible(true);
    }

    /**
     * Fills one template from one XML file and writes it to katalogDocelowy. Each tagi row pairs a
     * placeholder in the template (index 0) with an XPath into the document (index 1); the
     * placeholder's prefix chooses how the value is written. Prefix tests run in order, and "$CS"
     * must be tested before "$C" because every "$CS" tag also starts with "$C". A failing row
     * aborts the whole file, since the write happens only after all rows succeed.
     */
    private void przetworz(String plik, StringBuffer szablon, String[][] tagi,
            String plikWynikowy, String katalogDocelowy) throws ENiewaznyIndeks,InterruptedException {
        try {
            // The XML is parsed again for every output file, independently of any parse done by
            // the caller.
            Document doc = PomocnikDOM.wczytajPlik(plik);
            // The template is copied so the shared static buffer keeps its placeholders for the
            // next document.
            StringBuffer sb = new StringBuffer(szablon.toString());
            for (int i = 0; i < tagi.length; i++) {
                Node n = XPathAPI.selectSingleNode(doc, tagi[i][1]);
                if (tagi[i][1].endsWith("TODO")) continue;
                // A missing node is reported on stderr except for paths under
                // informacjeUA/informacjaUA[, and in both cases the value becomes an empty string.
                if (n == null && ! tagi[i][1].startsWith("/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[")) {
                    System.err.println("Wydruki: brak węzła dla xpath=" + tagi[i][1]);
                }
                // By the DOM standard, getNodeValue gives the value of attribute and text nodes
                // but null for element nodes, so a tag whose XPath selects an element yields null,
                // which fails in branches that call string methods on it.
                String nodeValue = n == null ? "" : n.getNodeValue();

                // $H tags: when the value is "T", the first occurrence becomes "SYMBOL 84"; every
                // remaining occurrence becomes "SYMBOL 163_". With two "$H1" occurrences and value
                // "T", the first gets "SYMBOL 84" and the second "SYMBOL 163_".
                if (tagi[i][0].startsWith("$H")) {
                    String mnemonik = nodeValue;
                    //podstawienie tagu $H
                    if ("T".equals(mnemonik)) {
                        // If the value is "T" but the tag is absent from the template, indexOf
                        // returns -1 and replace throws, which the generic handler turns into a
                        // logged error with no file.
                        int index = sb.indexOf(tagi[i][0]);
                        sb = sb.replace(index, index + tagi[i][0].length(), "SYMBOL 84");
                    }

                    //pozostale wystapienia znacznika zastepowane pustym polem
                    int index = -1;
                    // The replacement text does not contain the tag, so each pass removes one
                    // occurrence and the loop ends.
                    while ((index = sb.indexOf(tagi[i][0])) != -1) {
                        sb = sb.replace(index, index + tagi[i][0].length(),
                                "SYMBOL 163_");
                    }
                } else if (tagi[i][0].startsWith("$CS")) {
                    // $CS tags occur once: "T" becomes "SYMBOL 84" and any other value, including
                    // empty, becomes "SYMBOL 163".
                    String wartosc = nodeValue;
                    String znacznik = tagi[i][0];
                    int index = sb.indexOf(znacznik);
                    if ("T".equals(wartosc)) {
                        sb = sb.replace(index, index + znacznik.length(), "SYMBOL 84");
                    }
                    else {
                        sb = sb.replace(index, index + znacznik.length(), "SYMBOL 163");
                    }
                }
                else if (tagi[i][0].startsWith("$C")) {
                    // $C tags appear in the template followed by a one-character option code. The
                    // occurrence whose code equals the value becomes "SYMBOL 84". Example: tag
                    // "$C7" with value "2" turns "$C72" into "SYMBOL 84". A non-empty value with
                    // no matching occurrence gives index -1 and makes replace throw.
                    String mnemonik = nodeValue;
                    String znacznik = tagi[i][0] + mnemonik;
                    int index = sb.indexOf(znacznik);

                    if (!"".equals(mnemonik)) {
                        sb = sb.replace(index, index + znacznik.length(), "SYMBOL 84");
                    }

                    //pozostale wystapienia znacznika zastepowane pustym polem
                    while ((index = sb.indexOf(tagi[i][0])) != -1) {
                        // Each leftover occurrence loses the tag plus exactly one following
                        // character and gets "SYMBOL 163_" plus the lowercased tag-and-value, so
                        // "$C71" becomes "SYMBOL 163_$c72"; since indexOf is case-sensitive, the
                        // lowercased text no longer matches and the loop ends.
                        sb = sb.replace(index, index + tagi[i][0].length()+1,
                                "SYMBOL 163_"+znacznik.toLowerCase());
                    }
                }
                else if(tagi[i][0].startsWith("$X")) {
                    // $X tags work like $C but with two-character option codes: the occurrence
                    // matching the value becomes "X", and every other occurrence is removed
                    // together with the two characters after it. With tag "$X3" and value "01",
                    // "$X301" becomes "X" and "$X302" disappears.
                    String mnemonik = nodeValue;
                    String znacznik = tagi[i][0] + mnemonik;
                    int index = sb.indexOf(znacznik);

                    if (!"".equals(mnemonik)) {
                        sb = sb.replace(index, index + znacznik.length(), "X");
                    }
                    
                    while ((index = sb.indexOf(tagi[i][0])) != -1) {
                        sb = sb.replace(index, index + tagi[i][0].length()+2,"");
                    }
                }
                else if(tagi[i][0].startsWith("$V0")) {
                    // $V0 marks a single spot with "X" when the value is exactly "0" and a space
                    // otherwise; the $V1 branch below does the same for "1".
                    String wpis=nodeValue;
                    String test=tagi[i][0];
                    int index = sb.indexOf(tagi[i][0]);
                    if ("0".equals(wpis)) {
                        sb = sb.replace(index, index + tagi[i][0].length(), "X");
                    } else {
                        sb = sb.replace(index, index + tagi[i][0].length(), " ");
                    }
                }
                else if(tagi[i][0].startsWith("$V1")) {
                    String wpis=nodeValue;
                    int index = sb.indexOf(tagi[i][0]);
                    if ("1".equals(wpis)) {
                        sb = sb.replace(index, index + tagi[i][0].length(), "X");
                    } else {
                        sb = sb.replace(index, index + tagi[i][0].length(), " ");
                    }
                }
                else if (tagi[i][0].startsWith("$S")) {
                    // $S tags carry a dictionary name after the colon, so "$S:abc" looks up
                    // dictionary "abc". The version comes from the document first, then from local
                    // data; if neither is found, the placeholder stays in the output.
                    int index = tagi[i][0].indexOf(":");
                    String nazwaSlownika = tagi[i][0].substring(index + 1);
                    String kod = nodeValue;
                    String wersjaSlownika = PomocnikWydrukowRTF.dajWersjeSlownika(doc,nazwaSlownika);
                    if (wersjaSlownika == null) {
                        wersjaSlownika = PomocnikWydrukowRTF.dajWersjeSlownikaLok(nazwaSlownika);
                    }
                    if (wersjaSlownika != null) {
                        // The dictionary text is inserted as returned, without the brace and
                        // backslash escaping applied to plain values.
                        String wartosc = PomocnikWydrukowRTF.dajWartoscZeSlownika(nazwaSlownika,wersjaSlownika,kod);
                        index = sb.indexOf(tagi[i][0]);
                        sb = sb.replace(index, index + tagi[i][0].length(), wartosc);
                    }
                }
                else if (tagi[i][0].startsWith("$OS")) {
                    //Obsługa okresu sprawozdawczego
                    String okres = nodeValue;
                    // $OS splits the reporting period at its first "-": a tag ending in "M" takes
                    // the part before it and one ending in "R" the part after. For "A-B", M gives
                    // "A" and R gives "B". Without a dash, M throws and R yields the whole value;
                    // any other ending inserts an empty string.
                    int in = okres.indexOf("-");
                    String wartosc="";
                    if(tagi[i][0].endsWith("M")){
                        wartosc = okres.substring(0,in);
                    }else if(tagi[i][0].endsWith("R")){
                        wartosc = okres.substring(in+1);
                    }
                    int index = sb.indexOf(tagi[i][0]);
                    sb = sb.replace(index, index + tagi[i][0].length(), wartosc);
                }
                else if (tagi[i][0].startsWith("$TAB")) {
                    //wygenerowanie tabeli z listy pomocy publicznej 
                    StringBuffer wierszeTabeli = new StringBuffer();
                    // $TAB builds one RTF table row per pomocPubliczna element, numbering rows
                    // from 1. An empty list replaces the placeholder with nothing, and any element
                    // lacking one of the twelve attributes makes getNamedItem return null and
                    // aborts the file through the generic handler.
                    String wierszTabeli ="";
                    //{wartość atrybutu/identyfikator pomocy publicznej}
                    int lp = 0;
                    //{dzienUdzielenia}
                    String dzienUdzielenia = "";
                    //{podmiotUdzielajacy}
                    String podmiotUdzielajacy = "";
                    //{podstawaPrawna}
                    String podstawaPrawna = "";
                    //{podstawaPrawnaB}
                    String podstawaPrawnaB = "";
                    //{podstawaPrawnaC}
                    String podstawaPrawnaC = "";
                    //{podstawaPrawnaD}
                    String podstawaPrawnaD = "";
                    //{podstawaPrawnaE}
                    String podstawaPrawnaE = "";
                    //{numer}
                    String numer = "";
                    //{forma}
                    String forma = "";
                    //{wartoscBruttoZl}
                    String wartoscBruttoZl = "";
                    //{wartoscNettoZl}
                    String wartoscNettoZl = "";
                    //{przeznaczenie}
                    String przeznaczenie = "";
                    //wstawienie do str, tyle ile dzieci elemu listaPomocyPublicznej
                    NodeList listaElemPP = XPathAPI.selectNodeList(doc,"/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna");
                    Node elementPP = null;
                    for(int j=0;j<listaElemPP.getLength();j++){
                        elementPP=listaElemPP.item(j);
                        NamedNodeMap atrybuty = elementPP.getAttributes();
                        // The row number is the 1-based position of the element in document order.
                        lp=j+1;
                        dzienUdzielenia=atrybuty.getNamedItem("dzienUdzielenia").getNodeValue();
                        podmiotUdzielajacy=atrybuty.getNamedItem("podmiotUdzielajacy").getNodeValue();
                        podstawaPrawna=atrybuty.getNamedItem("podstawaPrawna").getNodeValue();
                        podstawaPrawnaB=atrybuty.getNamedItem("podstawaPrawnaB").getNodeValue();
                        podstawaPrawnaC=atrybuty.getNamedItem("podstawaPrawnaC").getNodeValue();
                        podstawaPrawnaD=atrybuty.getNamedItem("podstawaPrawnaD").getNodeValue();
                        podstawaPrawnaE=atrybuty.getNamedItem("podstawaPrawnaE").getNodeValue();
                        numer=atrybuty.getNamedItem("numer").getNodeValue();
                        forma=atrybuty.getNamedItem("forma").getNodeValue();
                        wartoscBruttoZl=atrybuty.getNamedItem("wartoscBruttoZl").getNodeValue();
                        wartoscNettoZl=atrybuty.getNamedItem("wartoscNettoZl").getNodeValue();
                        przeznaczenie=atrybuty.getNamedItem("przeznaczenie").getNodeValue();
                        // Each value goes into its own cell, in the order lp, dzienUdzielenia,
                        // podmiotUdzielajacy, the five podstawaPrawna fields, numer, forma,
                        // wartoscBruttoZl, wartoscNettoZl and przeznaczenie, followed by the fixed
                        // row definition. Values are inserted without escaping, so braces or
                        // backslashes in them become RTF syntax.
                        wierszTabeli="\\qc \\li0\\ri0\\widctlpar\\intbl\\wrapdefault\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0 {\\rtlch\\fcs1"
                        +"\\af2\\afs16 \\ltrch\\fcs0 \\f2\\fs16\\insrsid7281653}{\\rtlch\\fcs1 \\af2\\afs16 \\ltrch\\fcs0 \\f2\\fs16"
                        +"\\insrsid8349645 "+lp+".\\par \\cell }{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "
                        +dzienUdzielenia+"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell "
                        +"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "+podmiotUdzielajacy
                        +"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell "
                        +"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "+podstawaPrawna+"}{\\rtlch\\fcs1 \\ab\\af2\\afs16"
                        +" \\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell }{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "
                        +podstawaPrawnaB+"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell "
                        +"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "+podstawaPrawnaC+"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 "
                        +"\\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell }{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "
                        +podstawaPrawnaD+"}{\\rtlch\\fcs1\\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell "
                        +"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "+podstawaPrawnaE+"}{\\rtlch\\fcs1\\ab\\af2\\afs16"
                        +" \\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell }{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "
                        +numer+"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell "
                        +"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "+forma+"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 "
                        +"\\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell }{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "
                        +wartoscBruttoZl+"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell "
                        +"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "+wartoscNettoZl+"}{\\rtlch\\fcs1 \\ab\\af2"
                        +"\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell }{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid10096168 "
                        +przeznaczenie+"}{\\rtlch\\fcs1 \\ab\\af2\\afs16 \\ltrch\\fcs0 \\b\\f2\\insrsid8349645 \\cell }"
                        +"\\pard \\ltrpar\\ql \\li0\\ri0\\widctlpar\\intbl\\wrapdefault\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0 {\\rtlch\\fcs1"
                        +" \\af0 \\ltrch\\fcs0 \\insrsid8349645 \\trowd \\irow3\\irowband3\\ltrrow\\ts11\\trgaph70\\trleft360\\trftsWidth1\\trpaddl70"
                        +"\\trpaddr70\\trpaddfl3\\trpaddfr3\\tblind430\\tblindtype3 "
                        +"\\clvertalc\\clbrdrt\\brdrs\\brdrw15 \\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 "
                        +"\\clbrdrr\\brdrs\\brdrw15\\cltxlrtb\\clftsWidth3\\clwWidth480\\clshdrawnil \\cellx480\\clvertalc"
                        +"\\clbrdrt\\brdrs\\brdrw15 \\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 \\clbrdrr\\brdrs\\brdrw15 "
                        +"\\cltxlrtb\\clftsWidth3\\clwWidth1740\\clshdrawnil \\cellx2352\\clvertalc\\clbrdrt\\brdrs\\brdrw15 "
                        +"\\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 \\clbrdrr\\brdrs\\brdrw15 \\cltxlrtb\\clftsWidth3\\clwWidth1800\\clshdrawnil"
                        +"\\cellx4250\\clvertalc\\clbrdrt\\brdrs\\brdrw15 \\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 "
                        +"\\clbrdrr\\brdrs\\brdrw15\\cltxlrtb\\clftsWidth3\\clwWidth1620\\clshdrawnil \\cellx4818\\clvertalc\\clbrdrt\\brdrs\\brdrw15 "
                        +"\\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 \\clbrdrr\\brdrs\\brdrw15 \\cltxlrtb\\clftsWidth3\\clwWidth1440\\clshdrawnil"
                        +" \\cellx5387\\clvertalc\\clbrdrt\\brdrs\\brdrw15 \\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 "
                        +"\\clbrdrr\\brdrs\\brdrw15 \\cltxlrtb\\clftsWidth3\\clwWidth1980\\clshdrawnil\\cellx6048\\clvertalc"
                        +"\\clbrdrt\\brdrs\\brdrw15 \\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 \\clbrdrr\\brdrs\\brdrw15\\cltxlrtb\\clftsWidth3"
                        +"\\clwWidth720\\clshdrawnil \\cellx6709\\clvertalc\\clbrdrt\\brdrs\\brdrw15 \\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 "
                        +"\\clbrdrr\\brdrs\\brdrw15 \\cltxlrtb\\clftsWidth3\\clwWidth830\\clshdrawnil \\cellx7371\\clvertalc\\clbrdrt\\brdrs\\brdrw15 "
                        +"\\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 \\clbrdrr\\brdrs\\brdrw15 \\cltxlrtb\\clftsWidth3\\clwWidth970\\clshdrawnil"
                        +"\\cellx8931\\clvertalc\\clbrdrt\\brdrs\\brdrw15 \\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 "
                        +"\\clbrdrr\\brdrs\\brdrw15\\cltxlrtb\\clftsWidth3\\clwWidth900\\clshdrawnil \\cellx10348\\clvertalc\\clbrdrt\\brdrs\\brdrw15 "
                        +"\\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 \\clbrdrr\\brdrs\\brdrw15 \\cltxlrtb\\clftsWidth3\\clwWidth1800\\clshdrawnil"
                        +" \\cellx11766\\clvertalc\\clbrdrt\\brdrs\\brdrw15 \\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 "
                        +"\\clbrdrr\\brdrs\\brdrw15 \\cltxlrtb\\clftsWidth3\\clwWidth1800\\clshdrawnil \\cellx13172\\clvertalc\\clbrdrt\\brdrs\\brdrw15 "
                        +"\\clbrdrl\\brdrs\\brdrw15\\clbrdrb\\brdrs\\brdrw15 \\clbrdrr\\brdrs\\brdrw15 \\cltxlrtb\\clftsWidth3\\clwWidth1800\\clshdrawnil"
                        +" \\cellx15070\\row \\ltrrow}\\pard \\ltrpar";
                        wierszeTabeli.append(wierszTabeli);
                    }
                    // The whole generated block replaces the single $TAB occurrence; without the
                    // placeholder, indexOf gives -1 and replace throws.
                    int index = sb.indexOf(tagi[i][0]);
                    sb = sb.replace(index, index + tagi[i][0].length(), wierszeTabeli.toString());
                }
                else if (tagi[i][0].startsWith("$TAPDR")) {
                    //wyswietlanie tabela części B
                    StringBuffer wierszeTabeli = new StringBuffer();
                    // $TAPDR reads the same pomocPubliczna list but uses only five attributes,
                    // giving six cells per row: lp, dzienUdzielenia, podstawaPrawna,
                    // wartoscBruttoZl, forma and przeznaczenie.
                    String wierszTabeli ="";
                    //{wartość atrybutu/identyfikator pomocy publicznej}
                    int lp = 0;
                    //{dzienUdzielenia}
                    String dzienUdzielenia="";
                    //{podstawaPrawna}
                    String podstawaPrawna="";
                    //{forma}
                    String forma="";
                    //{wartoscBruttoZl}
                    String wartoscBruttoZl="";
                    //{przeznaczenie}
                    String przeznaczenie="";
                    //wstawienie do str, tyle ile dzieci elemu listaPomocyPublicznej
                    NodeList listaElemPP = XPathAPI.selectNodeList(doc,"/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna");
                    Node elementPP = null;
                    for(int j=0;j<listaElemPP.getLength();j++){
                        elementPP=listaElemPP.item(j);
                        NamedNodeMap atrybuty = elementPP.getAttributes();
                        lp=j+1;
                        dzienUdzielenia=atrybuty.getNamedItem("dzienUdzielenia").getNodeValue();
                        podstawaPrawna=atrybuty.getNamedItem("podstawaPrawna").getNodeValue();
                        forma=atrybuty.getNamedItem("forma").getNodeValue();
                        wartoscBruttoZl=atrybuty.getNamedItem("wartoscBruttoZl").getNodeValue();
                        przeznaczenie=atrybuty.getNamedItem("przeznaczenie").getNodeValue();                        
                        // The cell order here differs from the attribute reading order: the gross
                        // value comes before forma; as in $TAB, the values are inserted unescaped.
                        wierszTabeli = "\\qc \\li0\\ri0\\widctlpar\\intbl\\wrapdefault\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0 {\\b\\f2\\fs16"
                        +"\\insrsid3806537\\charrsid12784232 "+lp+".}{\\f2\\fs16\\insrsid3806537 \\cell }\\pard "
                        +"\\qc \\li0\\ri0\\widctlpar\\intbl\\wrapdefault\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\pararsid6564373 "
                        +"{\\b\\f2\\fs14\\insrsid3806537\\charrsid12784232 "+dzienUdzielenia+"}{\\f2\\fs16\\insrsid3806537 \\cell }"
                        +"{\\b\\f2\\fs14\\insrsid3806537\\charrsid12784232 "+podstawaPrawna+"}{\\f2\\fs16\\insrsid3806537 \\cell }"
                        +"\\b\\f2\\fs14\\insrsid3806537\\charrsid12784232 "+wartoscBruttoZl+"}{\\f2\\fs16\\insrsid3806537 \\cell }"
                        +"\\qc \\li0\\ri0\\widctlpar\\intbl\\wrapdefault\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\pararsid6564373 "
                        +"{\\b\\f2\\fs14\\insrsid3806537\\charrsid12784232 "+forma+"}{\\f2\\fs16\\insrsid3806537 \\cell }"
                        +"{\\b\\f2\\fs14\\insrsid3806537\\charrsid12784232 "+przeznaczenie+"}{\\f2\\fs16\\insrsid3806537 \\cell "
                        +"}\\pard \\ql \\li0\\ri0\\widctlpar\\intbl\\wrapdefault\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0 {\\insrsid3806537 "
                        +"\\trowd \\irow3\\irowband3\\ts11\\trgaph70\\trrh325\\trleft142\\trkeep\\trftsWidth3\\trwWidth13898\\trftsWidthB3\\trftsWidthA3"
                        +"\\trpaddl70\\trpaddr70\\trpaddfl3\\trpaddfr3\\tblind212\\tblindtype3 \\clvertalc\\clbrdrt\\brdrs\\brdrw10 \\clbrdrl"
                        +"\\brdrs\\brdrw10 \\clbrdrb\\brdrs\\brdrw10 \\clbrdrr\\brdrs\\brdrw10 \\cltxlrtb\\clftsWidth3\\clwWidth585\\clshdrawnil "
                        +"\\cellx727\\clvertalc\\clbrdrt\\brdrs\\brdrw10 \\clbrdrl\\brdrs\\brdrw10 \\clbrdrb\\brdrs\\brdrw10 "
                        +"\\clbrdrr\\brdrs\\brdrw10 \\cltxlrtb\\clftsWidth3\\clwWidth1403\\clshdrawnil \\cellx2130\\clvertalc\\clbrdrt"
                        +"\\brdrs\\brdrw10 \\clbrdrl\\brdrs\\brdrw10 \\clbrdrb\\brdrs\\brdrw10 \\clbrdrr\\brdrs\\brdrw10 \\cltxlrtb\\clftsWidth3"
                        +"\\clwWidth5519\\clshdrawnil \\cellx7649\\clvertalc\\clbrdrt\\brdrs\\brdrw10 \\clbrdrl\\brdrs\\brdrw10 \\clbrdrb\\brdrs\\brdrw10 "
                        +"\\clbrdrr\\brdrs\\brdrw10 \\cltxlrtb\\clftsWidth3\\clwWidth1734\\clshdrawnil \\cellx9383\\clvertalc\\clbrdrt\\brdrs\\brdrw10 "
                        +"\\clbrdrl\\brdrs\\brdrw10 \\clbrdrb\\brdrs\\brdrw10 \\clbrdrr\\brdrs\\brdrw10 "
                        +"\\cltxlrtb\\clftsWidth3\\clwWidth1356\\clshdrawnil \\cellx10739\\clvertalc\\clbrdrt"
                        +"\\brdrs\\brdrw10 \\clbrdrl\\brdrs\\brdrw10 \\clbrdrb\\brdrs\\brdrw10 \\clbrdrr\\brdrs\\brdrw10 "
                        +"\\cltxlrtb\\clftsWidth3\\clwWidth3301\\clshdrawnil \\cellx14040\\row }\\pard "
                        +" \\ql \\li0\\ri0\\widctlpar\\wrapdefault\\aspalpha\\aspnum\\faauto\\adjustright"
                        +"\\rin0\\lin0\\itap0 {\\b\\fs14\\insrsid8349645\\charrsid4223963 ";
                        wierszeTabeli.append(wierszTabeli);
                    }
                    // The rows replace the first $TAPDR occurrence only; an empty list leaves an
                    // empty string there.
                    int index = sb.indexOf(tagi[i][0]);
                    sb = sb.replace(index, index + tagi[i][0].length(), wierszeTabeli.toString());
                }
                else {
                    // Plain tags replace only their first occurrence, with the value escaped for
                    // RTF. Backslashes are doubled before braces are escaped, so the backslashes
                    // added for braces are not doubled again; "a{b}\c" becomes "a\{b\}\\c".
                    int index = sb.indexOf(tagi[i][0]);
                    String wpis = nodeValue;
                    // In Java regex syntax the pattern matches one backslash and the replacement
                    // produces two.
                    wpis = wpis.replaceAll("\\\\","\\\\\\\\");
                    wpis = wpis.replaceAll("}","\\\\}");
                    wpis = wpis.replaceAll("\\{","\\\\{");
                    sb = sb.replace(index, index + tagi[i][0].length(), wpis);
                }
            }

            // The path is joined with a backslash, an existing file of that name is replaced, and
            // FileWriter writes in the platform's default character encoding.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(katalogDocelowy + "\\" + plikWynikowy)));
            out.write(sb.toString());
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            // An unwritable target path is reported as an interruption, which ends the whole run
            // with the directory message instead of skipping one document.
            throw new InterruptedException("Niepoprawna nazwa katalogu.");
        } catch (ENiewaznyIndeks e) {
            // Rethrown unchanged so the worker can show it and force a reindex.
            throw e;
        } catch (Exception e) {
            // Other failures are logged at two levels and swallowed, so this document gets no file
            // while the caller's loop goes on to the next one.
            DaneGlobalne.dajLogBld().dodajBlad("bład generowania wydruków RTF", 0, e);
            DaneGlobalne.dajLogBld().dodajBlad("Generowanie wydruków", 1, e);
        }
    }

}
