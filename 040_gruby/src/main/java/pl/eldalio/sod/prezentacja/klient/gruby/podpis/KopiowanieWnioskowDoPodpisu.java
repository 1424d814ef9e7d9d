/*
 * Prepares a request for signing by writing text files into the signature directory. The progress
 * dialog first counts child documents in the index to set the progress maximum. It then clears the
 * directory and writes the main request, taken from its in-memory DOM with correction attributes
 * applied. After that it writes each unsent child document, loaded from disk. Each file is named
 * after the document's temporary id. The user can cancel between children, and kodZakonczenia
 * reports whether the copy reached the end. Progress advances once per written or attempted file.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KopiowanieWnioskowDoPodpisu extends AbsProgressDialog
{   
    /**
     * Values returned by dajKodZakonczenia. The code starts as not finished and is set to finished
     * only after every document has been processed.
     */
    public static final int KOPIOWANIE_NIEZAKONCZONE_KOD=0;
    public static final int KOPIOWANIE_ZAKONCZONE_KOD=1;
    public static final String PLIK_ROZSZERZENIE=".txt";
    
    private static final String TYTUL_OKNA="Przygotowanie dokumentu do podpisu";
    
    private CLWniosekAbstrakcyjny wniosek=null;
    private String idDokumentu=null;
    /**
     * Stays KOPIOWANIE_NIEZAKONCZONE_KOD unless wykonajPrace runs to its last line.
     */
    private int kodZakonczenia=KOPIOWANIE_NIEZAKONCZONE_KOD;
    

    public KopiowanieWnioskowDoPodpisu(final Frame owner, 
                                       CLWniosekAbstrakcyjny wniosek)
    {
        super(owner);
        this.wniosek=wniosek;
        // The id is read once here and used to find child documents, whose dajIdDokumentuNad must
        // equal it.
        idDokumentu=wniosek.dajIdDokumentu();
    }
    
    public void kopiuj()
    {
        // Delegates to the inherited uruchomWatek.
        uruchomWatek();
    }
    
    /**
     * Zwraca tytuł okna
     */
    protected String dajTytul()
    {
        return TYTUL_OKNA;
    }
    
    /**
     * Wyliczenie maksymalnej liczby wniosków i załączników na dysku
     * dla danego wniosku
     */
    protected void inicjalizacjaProgressa()
    {
        // A one-element array lets the anonymous callback increment a counter captured from this
        // method.
        final int[] ile={0};
        PomocnikIndeksowania.dajInstancje().znajdzPlik(
        new IWyszukiwanie()
        {
            public boolean znajdzPlik(DaneIndeksowe di)
            {
                // Children are counted whatever their send date, while wykonajPrace copies only
                // those with no send date.
                if (idDokumentu.equals(di.dajIdDokumentuNad()))
                    ile[0]++;
                return true;
            }
        });
        // The main request adds one. Example: 3 matching children give a maximum of 4.
        progress.setMaximum(++ile[0]);                                  // jeszcze wniosek
    }
    
    /**
     * Kopiowanie treści wniosków z bieżącego katalogu indeksowego
     * do katalogu podpis
     */
    protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException
    {
        // Runs first so files left over from an earlier preparation do not end up among those to
        // be signed.
        wyczyscKatalogPodpis();
        final Vector vdi=new Vector();
        PomocnikIndeksowania.dajInstancje().znajdzPlik(
        new IWyszukiwanie()
        {
            public boolean znajdzPlik(DaneIndeksowe di)
            {
                if (idDokumentu.equals(di.dajIdDokumentuNad()))
                {
                    // A null send date marks a child as unsent, and only unsent children are
                    // copied.
                    if (di.dajDateWyslania()==null)
                        vdi.add(di);
                }
                return true;
            }
        });
        // kopiowanie treści bieżącego wniosku do katalogu podpis
        Document doc=wniosek.dajWniosekDOM();
        // Must run before the text is extracted, because it rewrites attributes in doc that
        // dajTresc then reads.
        ustawAtrybutyKorekty(wniosek, doc);
        String idDok=PomocnikDOM.dajWartosc(doc, 
            "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        String tresc=PomocnikWniosku.dajTresc(doc);
        // The main request is written before any child, so it takes the first progress step.
        zapiszTresc(idDok, tresc);

        // kopiowanie treści niewysłanych dokumentów podrzędnych
        for (Iterator iter=vdi.iterator(); iter.hasNext(); )
        {
            // Cancellation is checked only before each child. A file already being written is
            // finished first.
            if (przerwij)
                throw new InterruptedException("Przerwa przygotowania dokumentu do podpisu na " +
                    "życzenie użytkownika");
            DaneIndeksowe di=(DaneIndeksowe)iter.next();
            String plik=di.dajPlik();
            try
            {
                doc=PomocnikDOM.wczytajPlik(plik);
                Node n=null;
                // If the XPath lookup throws, the error is logged and n stays null, so the
                // dictionaries are attached as if none were found.
                try
                {
                    n=PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/slowniki/slownik/@nazwa");
                }
                catch (Exception e)
                {
                    DaneGlobalne.dajLogBld().dodajBlad(null, 
                        1, e, true);
                }
                if (n==null)
                    CLWniosekAbstrakcyjny.dolaczSlowniki(doc);
                idDok=PomocnikDOM.dajWartosc(doc, 
                    "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
                tresc=PomocnikWniosku.dajTresc(doc);
                zapiszTresc(idDok, tresc);
            }
            catch (Exception e)
            {
                DaneGlobalne.dajLogBld().dodajBlad("Przygotowanie dokumentu do podpisu", 
                    1, e);
            }
        }
        // Reached only without interruption, even if some children failed and were logged.
        kodZakonczenia=KOPIOWANIE_ZAKONCZONE_KOD;
    }

    /**
     * Ustawienie kodu niezakończonego kopiowania po przerwaniu wątku
     */
    protected void wyczyscPoPrzerwaniu()
    {
        kodZakonczenia=KOPIOWANIE_NIEZAKONCZONE_KOD;
    }    
    
    /**
     * Zapis treści wniosku na dysk
     * 
     * @param idDokumentu
     * @param tresc
     */
    private void zapiszTresc(String idDokumentu, String tresc)
    {
        // A missing id or text writes nothing and also leaves the progress bar unchanged.
        if (idDokumentu==null || tresc==null)
            return;
        // Example: id "123" writes "<signature dir>/123.txt". Documents with the same id overwrite
        // each other.
        String nazwaPliku=idDokumentu + PLIK_ROZSZERZENIE;
        String plik=PomocnikWniosku.dajKatalogPodpis().getAbsolutePath() +
            "/" + nazwaPliku;
        try
        {
            FileOutputStream fos=new FileOutputStream(plik);
            // getBytes with no argument encodes using the platform default charset.
            fos.write(tresc.getBytes());
            fos.flush();
            fos.close();
        }
        catch(FileNotFoundException e)
        {
            DaneGlobalne.dajLogBld().dodajBlad("zapiszTresc", 
                1, e);
        }
        catch(IOException e)
        {
            DaneGlobalne.dajLogBld().dodajBlad("zapiszTresc", 
                1, e);
        }
        
        // ustawienie procesu
        progress.setValue(progress.getValue()+1);
    }
    
    /**
     * Czyszczenie zawartości katalogu podpis
     */
    public static void wyczyscKatalogPodpis()
    {
        File katalogPodpis=PomocnikWniosku.dajKatalogPodpis();
        String[] pliki=katalogPodpis.list();
        // Only plain files are deleted. Subdirectories and their contents stay.
        for (int i=0; i<pliki.length; i++)
        {
            File plik=new File(katalogPodpis, pliki[i]);
            if (plik.isFile())
                plik.delete();
        }
    }
    
    public int dajKodZakonczenia()
    {
        return kodZakonczenia;
    }
    
    /**
     * Applies only to a correction, where rodzajInformacji is "K". The correction type id is
     * chosen by the concrete request class, and the first matching instanceof wins. An unlisted
     * class returns with the DOM unchanged. Otherwise idTypu, rodzajInformacji and rodzaj are
     * rewritten, the last two to "Z".
     */
    private void ustawAtrybutyKorekty(CLWniosekAbstrakcyjny wniosek, Document dom) 
        throws InterruptedException
    {
        String rodzajInformacji=PomocnikDOM.dajWartosc(dom, 
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
        if ("K".equals(rodzajInformacji))
        {
            // Every branch that does not return assigns a real type id, so -1 is never written.
            int idTypu=-1;
            if (wniosek instanceof WniosekINFD)
                idTypu=WniosekINFD.dajTypKorekty();
            else if (wniosek instanceof WniosekWND)
                idTypu=WniosekWND.dajTypKorekty();
            else if (wniosek instanceof WniosekWND2)
                idTypu=WniosekWND2.dajTypKorekty();
            else if (wniosek instanceof WniosekWND3)
                idTypu=WniosekWND3.dajTypKorekty();
            else if (wniosek instanceof WniosekWND4)
                idTypu=WniosekWND4.dajTypKorekty();
            else if (wniosek instanceof WniosekWND5)
                idTypu=WniosekWND5.dajTypKorekty();
            else if (wniosek instanceof WniosekWND6)
                idTypu=WniosekWND6.dajTypKorekty();

            else if (wniosek instanceof WniosekWNU)
                idTypu=WniosekWNU.dajTypKorekty();
            else if (wniosek instanceof WniosekWNU2)
                idTypu=WniosekWNU2.dajTypKorekty();

            else if (wniosek instanceof WniosekINFDR)
            {
                // These three request types also carry daneInformacjiK, whose rodzajInformacji
                // must be set to "Z" as well.
                idTypu=WniosekINFDR.dajTypKorekty();
                // ustawienie rodzaju informacji w daneInformacjiK
                PomocnikDOM.ustawWartosc(dom, 
                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji", "Z");
            }
            else if (wniosek instanceof WniosekINFDR3)
            {
                idTypu=WniosekINFDR3.dajTypKorekty();
                // ustawienie rodzaju informacji w daneInformacjiK
                PomocnikDOM.ustawWartosc(dom, 
                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji", "Z");
            }
            else if (wniosek instanceof WniosekINFUR)
            {
                idTypu=WniosekINFUR.dajTypKorekty();
                // ustawienie rodzaju informacji w daneInformacjiK
                PomocnikDOM.ustawWartosc(dom, 
                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji", "Z");
            }
            else
                return;
            
            // ustawienie atrybutów korekty
            PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idTypu", 
                String.valueOf(idTypu));
            // Changes the "K" value that triggered this method to "Z", so the written text reports
            // the new kind.
            PomocnikDOM.ustawWartosc(dom, 
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Z");
            PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/@rodzaj", "Z");
        }
    }

}
