/*
 * Applies the same period update as the INFDP/INFDZ dialog to INFUZ attachments of one parent
 * document. A counting pass over the index sets the progress bar's maximum to the number of INFUZ
 * entries for that parent. The work pass then loads each existing file, writes the new period into
 * both period attributes, and can switch between INFUZ versions 1 and 2 according to the version
 * chosen for the new period. Each file is saved through a WniosekINFUZ instance. The parent id,
 * the period and the conversion flag are fixed in the constructor.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Frame;
import java.io.File;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class ZmianaOkresuSprWnu extends AbsProgressDialog
{
    /**
     * Must not be null; index entries are matched by calling equals on it.
     */
    private String idDokumentuNad=null;
    private String okres=null;
    /**
     * When true, each document is converted to the INFUZ version that the new period requires.
     */
    private boolean czyZmianaWersjiInfuz=false;

    /**
     * The fields are set before uruchomWatek() so the work it triggers sees them.
     */
    public ZmianaOkresuSprWnu(Frame owner, String idDokumentuNad, String okres, boolean czyZmianaWersjiInfuz)
    {
       super(owner);
       ja=this;
       this.idDokumentuNad=idDokumentuNad;
       this.okres=okres;
       this.czyZmianaWersjiInfuz=czyZmianaWersjiInfuz;
       uruchomWatek();
    }

    protected String dajTytul()
    {
       return "Aktualizacja okresu sprawozdawczego załączników";
    }

    protected void inicjalizacjaProgressa()
    {
       // An array lets the anonymous callback increment a count it could not reassign as a
       // captured local.
       final int ile[]={0};
       progress.setMinimum(0);
       progress.setValue(0);

       PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
       {
          final WniosekINFUZ infuz=new WniosekINFUZ();
          public boolean znajdzPlik(DaneIndeksowe di)
          {
             // A null prefix means the index entry is not an INFUZ form, so it is neither counted
             // nor processed.
             String prefix = infuz.dajPrefixJezeliToTenTyp(di.dajTyp());
             if (prefix == null) return true;
             if(idDokumentuNad.equals(di.dajIdDokumentuNad()))
             {  ile[0]++;
             }
             return true;
          }
       });
       progress.setMaximum(ile[0]);
    }

    protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException
    {
       PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
       {
          final WniosekINFUZ infuz=new WniosekINFUZ();
          public boolean znajdzPlik(DaneIndeksowe di)
          {
             String prefix = infuz.dajPrefixJezeliToTenTyp(di.dajTyp());
             if (prefix == null) return true;
             if(idDokumentuNad.equals(di.dajIdDokumentuNad()))
             {
                File f=new File(di.dajPlik());
                // A missing file is skipped without advancing the progress bar.
                if(f.exists())
                {
                   try
                   {
                      jlOpis.setText("Przetwarzanie: "+di.dajPlik());
                      Document docZal = PomocnikDOM.wczytajPlik(di.dajPlik());
                      if (docZal != null)
                      {
                         CLWniosekAbstrakcyjny wn = null;
                         if (WniosekINFUZ.prefix.equals(prefix))
                         {
                            wn = new WniosekINFUZ();
                         }

                         if (wn instanceof WniosekINFUZ)
                         {
                            PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okres);
                            if(czyZmianaWersjiInfuz)
                            {
                               // The target version is derived from the first known INFUZ type,
                               // the document's rodzajInformacji and the new period. Result 1 runs
                               // the 2-to-1 conversion and result 2 runs the 1-to-2 conversion.
                               // Any other value leaves the document unchanged.
                               int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFUZ.dajZnaneTypy()[0], PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"), okres);
                               if(wersja==1)
                               {
                                  docZal = PomocnikWniosku.wersjaInfuz2na1(docZal);
                               }
                               else if(wersja==2)
                               {
                                  docZal = PomocnikWniosku.wersjaInfuz1na2(docZal);
                               }
                            }
                         }
                         // The document-level period is written after any conversion, so it lands
                         // on the document that is actually saved.
                         PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okres);

                         wn.ustawDOM(docZal);
                         wn.zapiszWniosek(false,false,false);
                         wn = null;
                         docZal = null;
                      }
                      else
                      {
                         // unreadable file is skipped without advancing the progress bar
                         return true;
                      }
                   }
                   catch (Exception e)
                   {
                      // Errors are logged with code 1 and the scan goes on. The progress bar still
                      // counts the failed file.
                      DaneGlobalne.dajLogBld().dodajBlad("Zmiana okresu sprawozdawczego", 1, e);
                   }
                   progress.setValue(progress.getValue()+1);
                }
             }
             return true;
          }
       });
    }

    /**
     * Nothing is undone after an interruption; files already saved keep the new period.
     */
    protected void wyczyscPoPrzerwaniu()
    {

    }
}
