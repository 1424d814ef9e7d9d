/*
 * Updates the reporting period of every indexed INFDP, INFDZ or INFDZ3 attachment that belongs to
 * a given parent document, behind a progress dialog. The index is scanned twice with the same type
 * test. The first pass only counts matching entries to set the progress bar's maximum. The second
 * pass loads each existing file as a DOM, writes the new period, optionally converts the document
 * to the schema version that fits the new period, and saves it through the matching form class.
 * Both passes share the parent id, the period and the two conversion flags given to the
 * constructor.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Frame;
import java.io.File;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class ZmianaOkresuSpr extends AbsProgressDialog
{
    /**
     * Only index entries whose parent id equals this value are touched; equals is called on it, so
     * it must not be null.
     */
    private String idDokumentuNad=null;
    /**
     * New period written into both period attributes and used to choose the target schema version.
     */
    private String okres=null;
    private boolean czyZmianaWersjiInfdP=false;
    private boolean czyZmianaWersjiInfdZ=false;

    /**
     * The fields are assigned before uruchomWatek() so any work it starts already sees the parent
     * id, period and flags.
     */
    public ZmianaOkresuSpr(Frame owner, String idDokumentuNad, String okres, boolean czyZmianaWersjiInfdP, boolean czyZmianaWersjiInfdZ)
    {
       super(owner);
       ja=this;
       this.idDokumentuNad=idDokumentuNad;
       this.okres=okres;
       this.czyZmianaWersjiInfdP=czyZmianaWersjiInfdP;
       this.czyZmianaWersjiInfdZ=czyZmianaWersjiInfdZ;
       uruchomWatek();
    }

    protected String dajTytul()
    {
       return "Aktualizacja okresu sprawozdawczego załączników";
    }

    protected void inicjalizacjaProgressa()
    {
       // A one-element array is used because the anonymous callback cannot reassign a captured
       // local but can change an array element.
       final int ile[]={0};
       progress.setMinimum(0);
       progress.setValue(0);

       PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
       {
          // These instances serve only for the type test: dajPrefixJezeliToTenTyp returns null
          // when the index type is not theirs.
          final WniosekINFDZ infdz=new WniosekINFDZ();
          final WniosekINFDZ3 infdz3=new WniosekINFDZ3();
          final WniosekINFDP infdp=new WniosekINFDP();
          public boolean znajdzPlik(DaneIndeksowe di)
          {
             // INFDP is tested first; otherwise the form version from the index picks the checker,
             // so version 3 is tested only as INFDZ3 and any other version only as INFDZ.
             String prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
             if(prefix==null)
             {  if(di.dajWersjeWniosku()==3)
                {  prefix = infdz3.dajPrefixJezeliToTenTyp(di.dajTyp());
                }
                else
                {  prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
                }
             }
             if (prefix == null) return true;
             if(idDokumentuNad.equals(di.dajIdDokumentuNad()))
             {  ile[0]++;
             }
             return true;
          }
       });
       // With no matching entries the maximum stays 0, the same as the minimum.
       progress.setMaximum(ile[0]);
    }

    protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException
    {
       PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
       {
          final WniosekINFDZ infdz=new WniosekINFDZ();
          final WniosekINFDZ3 infdz3=new WniosekINFDZ3();
          final WniosekINFDP infdp=new WniosekINFDP();
          public boolean znajdzPlik(DaneIndeksowe di)
          {
             String prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
             if(prefix==null)
             {  if(di.dajWersjeWniosku()==3)
                {  prefix = infdz3.dajPrefixJezeliToTenTyp(di.dajTyp());
                }
                else
                {  prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
                }
             }
             if (prefix == null) return true;
             if(idDokumentuNad.equals(di.dajIdDokumentuNad()))
             {
                // Entries whose file no longer exists on disk are skipped and do not move the
                // progress bar.
                File f=new File(di.dajPlik());
                if(f.exists())
                {
                   try
                   {
                      jlOpis.setText("Przetwarzanie: "+di.dajPlik());
                      Document docZal = PomocnikDOM.wczytajPlik(di.dajPlik());
                      if (docZal != null)
                      {
                         // The form object is chosen by the prefix the type test returned, so it
                         // matches the checker that accepted the entry.
                         CLWniosekAbstrakcyjny wn = null;
                         if (WniosekINFDP.prefix.equals(prefix))
                         {
                            wn = new WniosekINFDP();
                         }
                         else if(WniosekINFDZ.prefix.equals(prefix))
                         {
                            wn = new WniosekINFDZ();
                         }
                         else if (WniosekINFDZ3.prefix.equals(prefix))
                         {
                            wn = new WniosekINFDZ3();
                         }

                         if (wn instanceof WniosekINFDZ)
                         {
                            PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okres);
                            if(czyZmianaWersjiInfdZ)
                            {
                               // The target version comes from the first known INFDZ type, the
                               // document's rodzajInformacji and the new period. 1 converts
                               // version 2 down to 1, 2 converts 1 up to 2, and any other value
                               // leaves the document unchanged.
                               int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFDZ.dajZnaneTypy()[0], PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"), okres);
                               if(wersja==1)
                               {
                                  docZal = PomocnikWniosku.wersjaInfdz2na1(docZal);
                               }
                               else if(wersja==2)
                               {
                                  docZal = PomocnikWniosku.wersjaInfdz1na2(docZal);
                               }
                            }
                         }
                         else if (wn instanceof WniosekINFDZ3)
                         {
                            PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okres);
                         }
                         else
                         {
                            PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okres);
                            if(czyZmianaWersjiInfdP)
                            {
                               int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFDP.dajZnaneTypy()[0], PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"), okres);
                               // The current version is read from @wersjaTypu. A missing or
                               // non-numeric value makes parseInt throw, which the catch below
                               // logs, and the file is not saved.
                               int wersjaWniosku = Integer.parseInt(PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
                               // Current version against target: for example, wersjaTypu 2 with
                               // target 3 runs wersjaInfdp2na3. A target equal to the current
                               // version among 1 to 3, or a current version outside 1 to 5, leaves
                               // the document as it is.
                               switch (wersjaWniosku)
                               {
                                  case 1:
                                     if(wersja==2){docZal = PomocnikWniosku.wersjaInfdp1na2(docZal);}
                                     else if (wersja == 3)
                                     {
                                        docZal = PomocnikWniosku.wersjaInfdp1na3(docZal);
                                     }
                                     break;
                                  case 2:
                                     if(wersja==1){docZal = PomocnikWniosku.wersjaInfdp2na1(docZal);}
                                     else if (wersja == 3)
                                     {
                                        docZal = PomocnikWniosku.wersjaInfdp2na3(docZal);
                                     }
                                     break;
                                  case 3:
                                     if(wersja==1){docZal = PomocnikWniosku.wersjaInfdp3na1(docZal);}
                                     else if (wersja == 2)
                                     {
                                        docZal = PomocnikWniosku.wersjaInfdp3na2(docZal);
                                     }
                                     break;
                                  case 4:
                                     if(wersja==5 && wn instanceof WniosekINFDP)
                                     {  docZal = PomocnikWniosku.wersjaInfdp4na5(docZal);}
                                     break;
                                  // Version 5 is passed through wersjaInfdp5na5 even when the
                                  // target is already 5.
                                  case 5:
                                     if(wersja==5 && wn instanceof WniosekINFDP)
                                     {  docZal = PomocnikWniosku.wersjaInfdp5na5(docZal);}
                                     break;
                               }
                            }
                         }

                         // This is set after any conversion because the conversion helpers return
                         // the document that is saved, so the attribute ends up on that final
                         // document.
                         PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okres);

                         wn.ustawDOM(docZal);
                         // The modified DOM is handed to the form object and saved with all three
                         // flags false.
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
                      // Any failure while loading, converting or saving is logged with code 1. The
                      // scan then continues with the next entry, and the bar still advances for
                      // this file.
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
     * No cleanup is done, so files saved before an interruption keep the new period.
     */
    protected void wyczyscPoPrzerwaniu()
    {

    }
}
