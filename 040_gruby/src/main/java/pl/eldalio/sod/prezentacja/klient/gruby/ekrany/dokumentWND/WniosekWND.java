/*
 * Describes one kind of form document held as a DOM tree. It maps the form's attribute XPaths to
 * employer settings, names the saved file, normalises the document after saving and checks its
 * fields either from on-screen controls or from an imported file. Screen checks pair
 * pobierzDaneZeStrony, which collects values and their controls under keys such as KWOTA_1, with
 * walidowanieWniosku, which reads those keys and marks controls. Import checks pair
 * pobierzDaneDoWalidacjiImport with walidowanieWnioskuImport in the same way. The static array
 * znaneTypy is shared state: its first entry is the base type seeded into the parameter map, and
 * its second is the type that poZachowaniu writes for corrections.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * The period attribute okresSprawozdawczy exists in two shapes. On screen it holds only a month,
 * while after poZachowaniu and in imported files it holds mm-yyyy. Each validator assumes the
 * shape that matches its source.
 */
public class WniosekWND extends CLWniosekAbstrakcyjny
  {

/**
 * <p>
 * Zwraca obiekt reprezentacji klasy.<p>
 *
 * @return obiekt reprerzentacji klasy.
 */

   public static KlasaWniosku dajKlase()
     {
       return new KlasaWniosku(WniosekWND.class);
     }


   // Mapowanie xpath pól wniosku na nazwy parametrów pracodawcy.
   public static class HtParametryHTML extends Hashtable
     {
         /**
          * Fills twelve entries. Each key repeats one of the XPath constants below, and each value
          * is a setting name passed to DaneGlobalne.parametryPrac.dajParametr;
          * walidowanieWnioskuImport does this for nrWRejestrzePfron, nip and regon.
          */
         public HtParametryHTML()
           {

             put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
             "nrWRejestrzePfron");

             put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
             "regon");

             put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
             "nip");

             put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
             "skroconaNazwaPracodawcy");

             put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
             "kodPocztowy");

             put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
             "miejscowosc");

             put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
             "ulica");

             put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
             "nrDomu");

             put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
             "nrLokalu");

             put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon",
             "telefon");

             put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks",
             "faks");

             put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email",
             "email");

           }

     }

   /**
    * A single shared instance handed out by dajMapeDanychKonfiguracyjnych. Because it is a mutable
    * Hashtable, a put by any caller changes it for every form of this kind.
    */
   public static final HtParametryHTML htParametry = new HtParametryHTML();

   /**
    * Holds a bare month number when entered on screen and mm-yyyy once poZachowaniu has run. It is
    * collected under the key OKRES_SPR.
    */
   public static final String xPathOkresSprawozdawczy="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

   public static final String xPathWnOPrzedluzenie = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@wnOPrzedluzenie";
   /**
    * Expected as mm-yyyy: poZachowaniu and both validators split it on '-' and need exactly two
    * parts.
    */
   public static final String xPathOkresSprawozdawczy2 = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2";
   public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
   public static final String xPathDataWypelnienia=
   "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
   public static final String xPathNrPfron =
   "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
   public static final String xPathNip =
   "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
   public static final String xPathRegon =
   "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
   /**
    * These are the three infDofinansowanie amounts. Both validators require ogolem to equal
    * zaMiesiac1 plus zaMiesiac2 within 0.00001.
    */
   public static final String xPathKwota1 =
   "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac1";
   public static final String xPathKwota2 =
   "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac2";
   public static final String xPathKwotaOg =
   "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem";

   public static final String xPathNazwaSkrocona = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
   public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
   public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
   public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
   public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
   public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
   public static final String xPathTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
   public static final String xPathFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
   public static final String xPathEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";

   public static final String xPathIdTypu =
   "/wniosek/pytanie/parametry/dokument/@idTypu";

   /**
    * Used as the template name, as the file-name prefix and as the answer for recognised types.
    */
   public static final String prefix="wnd";
/**
 * Wersja typu wniosku.
 */
   public static final int WERSJA_TYPU=1;
 /**
 * Liczba członów w numerze wniosku.
 */
    public static final int LICZBA_CZLONOW=3;

/**
 * Liczba członów w numerze wniosku importowanego.
 */

   public static final int LICZBA_CZLONOW_IMPORT=2;

   /**
    * Built on the first call to dajParametry and reused for the lifetime of this object.
    */
   private HtParametry parametry = null;


   public HtParametry dajParametry()
     {
       if (parametry == null)
         {
           parametry = new HtParametry()
                         {

                           protected void inicjalizacja()
                             {
                               // Seeds the type entry with the base type znaneTypy[0] as text.
                               // dajDaneIndeksowe parses this entry, so unless the entry is
                               // replaced it reports the base type, even when the document's own
                               // idTypu was switched.
                               put("/wniosek/pytanie/parametry/dokument/@idTypu",
                               String.valueOf(znaneTypy[0]));
                             }

                         };
         }
       return parametry;
     }


   public String podajNazwePliku(Document wniosek)
     {
       String idDokumentu = PomocnikDOM.dajWartosc(wniosek,
       "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
       if (idDokumentu != null)
         {
           // With idDokumentuTemp "17" the name is "wnd_17_.xml", with an underscore kept before
           // the extension. A missing attribute gives null.
           return prefix + "_" + idDokumentu+"_"+".xml";
         }
       else
         return null;
     }

   public String podajNazweSzablonu()
 {
   return prefix;
 }

   public String dajPrefix()
 {
   return prefix;
 }

   public void poZachowaniu()
     {
       Document doc = dajWniosekDOM();
       // Nothing changes unless the DOM exists and both period attributes are present; each
       // missing piece returns silently.
       if (doc==null)
           return;
       /*
        * Atrybut okresSprawozdawczy w daneInformacji zawiera sam miesiąc;
        * zamieniany jest na format mm-yyyy z rokiem z okresSprawozdawczy2
        * (dla grudnia rok poprzedni). Atrybut okresSprawozdawczy dokumentu
        * przyjmuje wartość okresSprawozdawczy2.
        */
       String o1 = PomocnikDOM.dajWartosc(doc,
           "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
       if (o1==null)
           return;
       String o2 = PomocnikDOM.dajWartosc(doc,
           "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2");
        if (o2==null)
            return;

        // Only the second part of okresSprawozdawczy2 is used, as the year; the first part is
        // ignored.
        StringTokenizer st = new StringTokenizer(o2,"-");
        if(st.countTokens() != 2)
            return;
        st.nextToken();
        String rok = st.nextToken();
        // Neither value is guarded here, so a non-numeric month or year throws
        // NumberFormatException out of the method. Because the rewrite below turns the month into
        // mm-yyyy, the month attribute must still hold the bare number when this runs.
        int ir = Integer.parseInt(rok);
        int io1 = Integer.parseInt(o1);
        if (io1==12)
        {
            ir--;
        }
        String okres1 = String.valueOf(io1);
        // Pads a one-digit month, so 3 becomes "03", and with okresSprawozdawczy2 "04-Y" the
        // stored value is "03-Y". Month "12" with "01-Y" gives "12-(Y-1)".
        if(okres1.length()<2)
            {
               okres1 = "0"+okres1;
            }
        okres1 = okres1+"-"+String.valueOf(ir);
        PomocnikDOM.ustawWartosc(doc,
           "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
           okres1);
        // Re-reads okresSprawozdawczy2, which the steps above never change, and copies it
        // unchanged to the document-level attribute.
        PomocnikDOM.ustawWartosc(doc,
           "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
           PomocnikDOM.dajWartosc(doc,
           "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2"));
        // Reached only when both period attributes passed the checks above.
        PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/@sposobWymiany","E");
        String id = PomocnikDOM.dajWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        String idTypu = PomocnikDOM.dajWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
        // The type is switched to the correction type when there is a parent document id that is
        // not the empty string, or when the report kind is "K". A null id counts as no parent
        // document id.
        if((id != null && !"".equals(id)) || "K".equals(idTypu))
        {
            // This only ever switches to the correction type. Nothing here sets the type back to
            // znaneTypy[0].
            PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/@idTypu",String.valueOf(dajTypKorekty()));
        }
     }

   public Hashtable dajMapeDanychKonfiguracyjnych()
     {
       return htParametry;
     }

   public String dajOkresSprawozdawczy()
     {
           // Returns the XPath itself, the same text as xPathOkresSprawozdawczy, not the period
           // value.
           return "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

     }

   public DaneWniosku pobierzDaneDoWalidacjiImport()
     {

       // Every key gets an entry, and a missing attribute is stored as "" because Hashtable
       // rejects null values. walidowanieWnioskuImport then meets that "" as an unparseable amount
       // or a non-matching identifier.
       Hashtable dane = new Hashtable();
       String wartosc = new String();

       if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
           xPathDataWypelnienia)) != null)
           {
             dane.put("DATA_WYP", wartosc);
           }
         else
         {
             dane.put("DATA_WYP", "");
         }

       if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
           xPathOkresSprawozdawczy)) != null)
           {
             dane.put("OKRES_SPR", wartosc);
           }
         else
         {
             dane.put("OKRES_SPR", "");
         }

       if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
           xPathOkresSprawozdawczy2)) != null)
           {
             dane.put("OKRES_SPR2", wartosc);
           }
         else
         {
             dane.put("OKRES_SPR2", "");
         }

       if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
           xPathNrPfron)) != null)
           {
             dane.put("NR_PFRON", wartosc);
           }
         else
         {
             dane.put("NR_PFRON", "");
         }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
             xPathKwota1)) != null)
             {
               dane.put("KWOTA_1", wartosc);
             }
           else
           {
               dane.put("KWOTA_1", "");
           }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
            xPathKwota2)) != null)
            {
              dane.put("KWOTA_2", wartosc);
            }
          else
          {
              dane.put("KWOTA_2", "");
          }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
            xPathKwotaOg)) != null)
            {
              dane.put("KWOTA_OG", wartosc);
            }
          else
          {
              dane.put("KWOTA_OG", "");
          }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
            xPathNip)) != null)
            {
              dane.put("NIP", wartosc);
            }
          else
          {
              dane.put("NIP", "");
          }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
            xPathRegon)) != null)
            {
              dane.put("REGON", wartosc);
            }
          else
          {
              dane.put("REGON", "");
          }
       // Packs nine keys read from the inherited wniosekDOM.
       return new DaneWniosku(dane,1);
     }

   public ArrayList walidowanieWnioskuImport(DaneWniosku daneW)
     {
       // Only dajDane is read from the argument, so import problems come back as messages and no
       // control is marked.
       ArrayList bledy = new ArrayList();
       Hashtable dane = daneW.dajDane();

       String sk1 = (String) dane.get("KWOTA_1");
       String sk2 = (String) dane.get("KWOTA_2");
       String sko = (String) dane.get("KWOTA_OG");
       // The sum check runs only when all three amounts exist. Commas become dots, so "100,50",
       // "200" and "300,50" pass because 100.5 + 200 = 300.5. Any parse failure, including the ""
       // stored for a missing attribute, is swallowed and skips the check.
       if(sk1==null || sk2==null || sko==null)
       {
       }
       else
       {
       double k1;
       double k2;
       double ko;
       try
       {
       k1= Double.parseDouble(sk1.replace(',','.'));
       k2= Double.parseDouble(sk2.replace(',','.'));
       ko= Double.parseDouble(sko.replace(',','.'));
       if(Math.abs(ko-(k1+k2))>0.00001)
       bledy.add("Błędne kwoty dofinansowania w dokumencie WnD\n");
       }
       catch(Exception e){}
       }

       String nrPfron = (String) dane.get("NR_PFRON");
       // The file's identifiers must equal the employer settings exactly. An empty value from a
       // missing attribute fails unless the setting is also empty.
       if(!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron))
           bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");

       String NIP = (String) dane.get("NIP");
       if(!DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP))
           bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy.\n");

       String regon = (String) dane.get("REGON");
       if(!DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon))
            bledy.add("REGON w importowanym pliku nie zgadza się z danymi pracodawcy.\n");

       String okr1 = (String) dane.get("OKRES_SPR");
       String okr2 = (String) dane.get("OKRES_SPR2");

       // Both periods are expected in mm-yyyy form, as poZachowaniu stores them. If either does
       // not split into exactly two parts, the period checks are skipped without an error.
       StringTokenizer st1 = new StringTokenizer(okr1,"-");
       StringTokenizer st2 = new StringTokenizer(okr2,"-");

       if((st1.countTokens()!=2) || (st2.countTokens()!=2))
       {
       }
       else
       {
           String okr1st = st1.nextToken();
           String okr2st = st2.nextToken();
           String r1st = st1.nextToken();
           String r2st = st2.nextToken();

           try
           {
               int m1 = Integer.parseInt(okr1st);
               int m2 = Integer.parseInt(okr2st);
               int r1 = Integer.parseInt(r1st);
               int r2 = Integer.parseInt(r2st);

               // The first month must be odd, and the second must be the next month of the same
               // year. "01-Y" with "02-Y" passes, "02-Y" with "03-Y" fails only the odd-month
               // rule, and "01-Y" with "03-Y" fails only the pairing. Non-numeric parts are
               // swallowed.
               if(m1%2==0)
                   bledy.add("Pierwszy miesiąc okresu sprawozdawczego wniosku WnD powinien być nieparzysty\n");
               m1++;
               if(r1!=r2 || m1!=m2)
                   bledy.add("Błędne okresy sprawozdawcze wniosku WnD\n");
           }
           catch(Exception e)
           {
           }
       }

       // Runs whatever the earlier checks found, passing the fill date and the raw second period
       // to the inherited sprawdzOkres.
       if(!sprawdzOkres((String) dane.get("DATA_WYP"), okr2))
           bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy we wniosku WnD\n");

       // Each message ends with a newline, unlike the screen-check messages in walidowanieWniosku.
       return bledy;
     }

   public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona,
         DaneWniosku dw)
     {

       Hashtable htDane = null;
       Hashtable htKontrolki = null;
       // Reuses the tables of an existing DaneWniosku, so values gathered earlier stay unless a
       // control on this page overwrites them. A null dw or null tables start empty.
       if(dw!=null)
       {
       htDane = dw.dajDane();
       htKontrolki = dw.dajKontrolki();
       }
       if(htDane==null)
       htDane = new Hashtable();
       if(htKontrolki == null)
       htKontrolki = new Hashtable();

       // These final copies let the anonymous callback write into the same tables that are
       // returned.
       final Hashtable dane = htDane;
       final Hashtable kontrolki = htKontrolki;

       PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
           {
             public void wywolaj(IWolacz iw)
               {
                 // Only controls that both expose a value and accept validation marks are used;
                 // every other control is skipped.
                 if (!(iw instanceof IWartoscPola))
                   {
                     return;
                   }
                 IWartoscPola iww = (IWartoscPola) iw;

                 if (!(iw instanceof IWalidacja))
                   {
                     return;
                   }
                 IWalidacja iv = (IWalidacja) iw;

                 // Each matching control is stored with its value under the same key, so
                 // walidowanieWniosku can mark the control behind a bad value. If two controls
                 // share an XPath, the one visited last wins. NR_PFRON, NIP and REGON are not
                 // collected here, and a null from dajWartosc would make Hashtable.put throw.
                 if (xPathDataWypelnienia.equals(iww.dajXpath()))
                   {
                     kontrolki.put("DATA_WYP", iv);
                     dane.put("DATA_WYP", iww.dajWartosc());
                   }

                 if (xPathOkresSprawozdawczy.equals(iww.dajXpath()))
                   {
                     kontrolki.put("OKRES_SPR", iv);
                     dane.put("OKRES_SPR", iww.dajWartosc());
                   }

                 if (xPathOkresSprawozdawczy2.equals(iww.dajXpath()))
                   {
                     kontrolki.put("OKRES_SPR2", iv);
                     dane.put("OKRES_SPR2", iww.dajWartosc());
                   }

                 if (xPathKwota1.equals(iww.dajXpath()))
                   {
                     kontrolki.put("KWOTA_1", iv);
                     dane.put("KWOTA_1", iww.dajWartosc());
                   }

                 if (xPathKwota2.equals(iww.dajXpath()))
                   {
                     kontrolki.put("KWOTA_2", iv);
                     dane.put("KWOTA_2", iww.dajWartosc());
                   }

                 if (xPathKwotaOg.equals(iww.dajXpath()))
                   {
                     kontrolki.put("KWOTA_OG", iv);
                     dane.put("KWOTA_OG", iww.dajWartosc());
                   }

               }
           }, strona);
       return new DaneWniosku(dane,kontrolki);
     }

   public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy)
     {
       // Null input does nothing: no message is added and ustawBledy is not called.
       if ((daneW == null) || (bledy == null))
           return;
       Hashtable dane = daneW.dajDane();
       Hashtable kontrolki = daneW.dajKontrolki();
       // Collects the controls to mark. A control can appear more than once, and a key with no
       // stored control adds null, since Hashtable.get returns null for it.
       ArrayList walidacja = new ArrayList(10);

       String sk1 = (String) dane.get("KWOTA_1");
       String sk2 = (String) dane.get("KWOTA_2");
       String sko = (String) dane.get("KWOTA_OG");
       if(sk1==null || sk2==null || sko==null)
       {
       }
       else
       {
       double k1;
       double k2;
       double ko;
       try
       {
       k1= Double.parseDouble(sk1.replace(',','.'));
       k2= Double.parseDouble(sk2.replace(',','.'));
       ko= Double.parseDouble(sko.replace(',','.'));
       // Uses the same sum rule as walidowanieWnioskuImport. A mismatch adds one message and marks
       // all three amount controls.
       if(Math.abs(ko-(k1+k2))>0.00001)
       {
           bledy.add("Błędne kwoty dofinansowania");
           walidacja.add(kontrolki.get("KWOTA_1"));
           walidacja.add(kontrolki.get("KWOTA_2"));
           walidacja.add(kontrolki.get("KWOTA_OG"));
       }
       }
       catch(Exception e){}
       }

       String okr1 = (String) dane.get("OKRES_SPR");
       String o2 = (String) dane.get("OKRES_SPR2");
       // Here OKRES_SPR is a bare month as entered on screen, while OKRES_SPR2 is mm-yyyy and only
       // its month part is used. Years are not compared.
       StringTokenizer st = new StringTokenizer(o2,"-");
       if(st.countTokens()!=2)
       {
       }
       else
       {
           String okr2 = st.nextToken();
           try
           {
               int m1 = Integer.parseInt(okr1);
               int m2 = Integer.parseInt(okr2);
               // "3" with "04-Y" passes, "4" with "05-Y" adds only the odd-month message, and "3"
               // with "05-Y" adds only the pairing message. Non-numeric input is swallowed and
               // skips both.
               if(m1%2==0)
               {
                   bledy.add("Pierwszy miesiąc okresu sprawozdawczego powinien być nieparzysty");
                   walidacja.add(kontrolki.get("OKRES_SPR"));
               }
               m1++;
               if(m1!=m2)
               {
                   bledy.add("Błędne okresy sprawozdawcze");
                   walidacja.add(kontrolki.get("OKRES_SPR"));
                   walidacja.add(kontrolki.get("OKRES_SPR2"));
               }
           }
           catch(Exception e)
           {
           }
       }

       // The fill-date check runs even when period parsing was skipped. On failure it marks the
       // date control and both period controls.
       if(!sprawdzOkres((String) dane.get("DATA_WYP"), o2))
       {
           bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
           walidacja.add(kontrolki.get("DATA_WYP"));
           walidacja.add(kontrolki.get("OKRES_SPR"));
           walidacja.add(kontrolki.get("OKRES_SPR2"));
       }

       // Called even when the list is empty, handing over every control gathered in this run.
       ustawBledy(walidacja);

     }

   /**
    * Empty body: this form attaches no handlers of its own.
    */
   public void przypiszZdarzenia()
     {
     }

   protected DaneIndeksowe dajDaneIndeksowe() throws Exception
     {
       try
       {
       Document doc = dajWniosekDOM();
       String idDokumentu = PomocnikDOM.dajWartosc(doc,
       "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
       // The type comes from the dajParametry map, seeded with znaneTypy[0], rather than from the
       // document's idTypu attribute.
       int typ = Integer.parseInt((String) dajParametry().get(
				      "/wniosek/pytanie/parametry/dokument/@idTypu"));
       String okresSpr = PomocnikDOM.dajWartosc(doc,
       "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
       // pesel stays null and nrZalacznika stays 0 for this kind, and the last four constructor
       // arguments are null.
       String pesel = null;
       int nrZalacznika = 0;
       String dataWyslania = PomocnikDOM.dajWartosc(doc,
       "/wniosek/pytanie/parametry/dokument/@dataWplywu");
       String idDokumentuNad = PomocnikDOM.dajWartosc(doc,
       "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
       // wersjaTypu must be present and numeric, otherwise parsing throws. Like any failure in
       // this block, that exception is rethrown wrapped in a new Exception with the original as
       // its cause.
       int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
       "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
       return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, nrZalacznika,
				dataWyslania, idDokumentuNad,wersja,
                null, null, null, null);
       }
       catch(Exception e)
       {
           throw new Exception(e);
       }

     }

   /**
    * Holds two known type ids, 8 and 9. Index 0 is the base type returned by dajTypWniosku and
    * seeded in dajParametry, and index 1 is the correction type returned by dajTypKorekty.
    */
   private static int[] znaneTypy =
     {Integer.parseInt("8"),Integer.parseInt("9")};

   public String dajPrefixJezeliToTenTyp(int typ, int wersja)
     {
       // Matches either known type, so base and correction documents both get "wnd", but only for
       // version WERSJA_TYPU. For example, (9, 1) gives "wnd", while (9, 2) and (7, 1) give null.
       for (int i = 0; i < znaneTypy.length; i++)
        if (znaneTypy[i] == typ)
          {
              if(wersja==WERSJA_TYPU)
                  return dajPrefix();
          }
       return null;
     }

   public String dajPrefixJezeliToTenTyp(int typ)
     {
      // Assumes version WERSJA_TYPU, so the answer depends on the type alone.
      return dajPrefixJezeliToTenTyp(typ, WERSJA_TYPU);
     }

   public static int[] dajZnaneTypy()
     {
       // Returns the array itself, not a copy, so writing into it changes the ids used by every
       // method here.
       return znaneTypy;
     }

   /**
    * Six labels, and the entries at indexes 4 and 5 are the same text.
    */
   public static final String[] Stany =
     {"do edycji", "przetwarzany", "do korekty", "zweryfikowany",
     "odrzucony", "odrzucony"};

   public static int dajTypWniosku()
     {
       return znaneTypy[0];
     }

   /**
    * poZachowaniu writes this value when a document becomes a correction.
    */
   public static int dajTypKorekty()
     {
       return znaneTypy[1];
     }

  }
