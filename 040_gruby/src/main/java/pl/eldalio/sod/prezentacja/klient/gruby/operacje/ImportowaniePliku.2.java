package pl.eldalio.sod.prezentacja.klient.gruby.operacje;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.WyborDokumentuNad;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class ImportowaniePliku extends JDialog {

  private JDialog ja = null;

    private JProgressBar progress = new JProgressBar();
    private JLabel jlEtykieta = new JLabel("");
    private boolean ok = false;


  // Walks the selected files, recognises each document type by its file name prefix and imports it
  private void importuj(String[] pliki,Vector listaBledow, Hashtable zalaczniki)
  {
      Vector plikiWKataloguImport = new Vector();
      Vector plikiWKataloguRobocze = new Vector();
      try
      {
          ustawPasekPostepu(pliki, zalaczniki);

          for (int i=0;i<pliki.length;i++)
          {

              String plik = pliki[i];
              jlEtykieta.setText(plik);
              jlEtykieta.repaint();

              StringTokenizer st = new StringTokenizer(plik,"_");
              int ileTokenow = st.countTokens();
              if (ileTokenow>=1)
              {
                  String prefix = st.nextToken().toLowerCase();
                  String okresSprawData = ileTokenow>=2 ? st.nextToken().toLowerCase() : "";
                  int indeksRozszerzenia = 0;
                  if ((indeksRozszerzenia = okresSprawData.indexOf(".xml"))!=-1)
                  {
                    okresSprawData = okresSprawData.substring(0,indeksRozszerzenia);
                  }


                  sprawdzWywolaniePrzerwania();

                  if ((ileTokenow==2)&&
                      ("wnd".equals(prefix))) {
                      ZaimportowanyDokument zdoc = importWND(plik,plikiWKataloguImport,plikiWKataloguRobocze,listaBledow);
                      if (zdoc!=null)
                      {
                          progress.setValue(progress.getValue()+1);
                          zdoc = null;
                      }
                  }
                  else
                  if ((ileTokenow==2)&&
                      (WniosekINFDR.prefix.equals(prefix))) {
                      ZaimportowanyDokument zdoc = importINFDR(plik,plikiWKataloguImport,plikiWKataloguRobocze,listaBledow);
                      if (zdoc!=null&&zdoc.poprawny())
                      {
                          progress.setValue(progress.getValue()+1);
                          zdoc = null;
                      }
                  }
                  else if ((ileTokenow==2)&&
                           (WniosekINFDR3.prefix.equals(prefix)))
                  {
                      ZaimportowanyDokument zdoc = importINFDR3(plik,plikiWKataloguImport,plikiWKataloguRobocze,listaBledow);
                      if (zdoc!=null&&zdoc.poprawny())
                      {
                          progress.setValue(progress.getValue()+1);
                          zdoc = null;
                      }
                  }
                  else if ((ileTokenow==2)&&
                           (WniosekINFUR.prefix.equals(prefix))){
                      ZaimportowanyDokument zdoc = importINFUR(plik,plikiWKataloguImport,plikiWKataloguRobocze,listaBledow);
                      if (zdoc!=null&&zdoc.poprawny())
                      {
                          progress.setValue(progress.getValue()+1);
                          zdoc = null;
                      }
                  }
                  else if ((ileTokenow==2)&&
                      ("infd".equals(prefix)))
                  {
                      ZaimportowanyDokument zdoc = probaImportu(plik,"infd.xsd","infd");
                      if (zdoc!=null)
                      {
                          boolean anulowany = false;
                          int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                          String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                          String idDokumentuNad = null;
                          if (idTypu==WniosekINFD.dajTypKorekty())
                          {
                            idDokumentuNad = new WyborDokumentuNad(ja,"infd", okres,true).pokazDialog();
                          }
                          if (idDokumentuNad!=null)
                          {
                            if ("anuluj".equals(idDokumentuNad))
                            {
                              if (DaneGlobalne.dajBiezacyEkran()!=null)
                              {
                                DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                              }
                              else
                              {
                                DaneGlobalne.eh.anuluj();
                              }
                              anulowany = true;
                            }
                            else if ("nie podwiazuj".equals(idDokumentuNad))
                            {
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                            }
                            else
                            {
                            idDokumentuNad = idDokumentuNad.split("_")[1];
                            PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                            }
                          }
                          String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                          String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                          String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                          int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                          int wersjaImportII = Integer.parseInt(wersjaImport);
                          if (wersjaImportII!=wersja)
                          {
                          }
                          if (zdoc.poprawny()&&!anulowany){
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                              String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                              Vector zalacznikiPliki = new Vector();
                              Vector zalacznikiBlad = new Vector();
                              Vector listaZalacznikow = (Vector)zalaczniki.get("infd");

                              sprawdzZalacznikiINFD(listaZalacznikow,
                                                    zalacznikiPliki,
                                                    zalacznikiBlad,
                                                    idTypu);
                              if (zalacznikiBlad.size()==0)
                              {
                                importZalacznikow(new WniosekINFD(),
                                                  listaZalacznikow,
                                                  zalacznikiPliki,
                                                  zdoc,
                                                  wersja ,
                                                  idNad,
                                                  plikiWKataloguRobocze);
                                  ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                              }
                              else
                              {
                                  zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                                  listaBledow.add(zdoc);
                              }
                          }
                          else if (anulowany)
                          {
                            throw new InterruptedException("Anulowano import");
                          }
                          else
                          {
                              listaBledow.add(zdoc);
                          }

                  progress.setValue(progress.getValue()+1);
                  if (progress.getValue()%100==0)
                    System.gc();
                  zdoc = null;
                      }
                  }
                else
                {
                if (ileTokenow==2)
                {
                int numerWersji = PomocnikWniosku.dajNumerWersji(WniosekWNU.dajTypWniosku(),"Z",okresSprawData);
                if ("wnu".equals(prefix) && numerWersji==1)
                {
                  ZaimportowanyDokument zdoc = probaImportu(plik,"wnu.xsd","wnu");
                  if (zdoc==null) continue;
                  boolean anulowany = false;
                  if (zdoc.dajDokument()==null)
                  {
                    throw new InterruptedException("Niepoprawny format pliku "+plik);
                  }
                  int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                  String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                  String idDokumentuNad = null;
                  if (idTypu==WniosekWNU.dajTypKorekty())
                  {
                    idDokumentuNad = new WyborDokumentuNad(ja,"wnu", okres,true).pokazDialog();
                  }
                  if (idDokumentuNad!=null)
                  {
                    if ("anuluj".equals(idDokumentuNad))
                    {
                     if (DaneGlobalne.dajBiezacyEkran()!=null)
                     {
                       DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                     }
                     else
                     {
                       DaneGlobalne.eh.anuluj();
                     }
                     anulowany = true;
                    }
                    else if ("nie podwiazuj".equals(idDokumentuNad))
                    {
                      PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                    }
                    else
                    {
                      idDokumentuNad = idDokumentuNad.split("_")[1];
                      PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                    }
                  }
                  String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                  String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                  String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                  int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                  if (zdoc.poprawny()&&!anulowany)
                  {
                    PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                    String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                    Vector zalacznikiPliki = new Vector();
                    Vector zalacznikiBlad = new Vector();
                    Vector listaZalacznikow = (Vector)zalaczniki.get("wnu");
                    sprawdzZalacznikiWNU(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                    if (zalacznikiBlad.size()==0)
                    {
                    importZalacznikow(new WniosekWNU(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                        ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                    }
                    else
                    {
                        zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                        listaBledow.add(zdoc);
                    }
                  }
                  else if (anulowany)
                  {
                    throw new InterruptedException("Anulowano import");
                  }
                  else
                  {
                    listaBledow.add(zdoc);
                  }
                  progress.setValue(progress.getValue()+1);
                  if (progress.getValue()%100==0)
                    System.gc();
                  zdoc = null;
                  continue;
                }
                if ("wnu".equals(prefix) && numerWersji==2)
                {
                  ZaimportowanyDokument zdoc = probaImportu(plik,"wnu2.xsd","wnu2");
                  if (zdoc==null) continue;
                  boolean anulowany = false;
                  if (zdoc.dajDokument()==null)
                  {
                    throw new InterruptedException("Niepoprawny format pliku "+plik);
                  }
                  int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                  String okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                  String idDokumentuNad = null;
                  if (idTypu==WniosekWNU2.dajTypKorekty())
                  {
                    idDokumentuNad = new WyborDokumentuNad(ja,"wnu2", okres,true).pokazDialog();
                  }
                  if (idDokumentuNad!=null)
                  {
                    if ("anuluj".equals(idDokumentuNad))
                    {
                     if (DaneGlobalne.dajBiezacyEkran()!=null)
                     {
                       DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                     }
                     else
                     {
                       DaneGlobalne.eh.anuluj();
                     }
                     anulowany = true;
                    }
                    else if ("nie podwiazuj".equals(idDokumentuNad))
                    {
                      PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                    }
                    else
                    {
                      idDokumentuNad = idDokumentuNad.split("_")[1];
                      PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                    }
                  }
                  String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                  String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                  String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                  int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                  if (zdoc.poprawny()&&!anulowany)
                  {
                    PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                    String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                    Vector zalacznikiPliki = new Vector();
                    Vector zalacznikiBlad = new Vector();
                    Vector listaZalacznikow = (Vector)zalaczniki.get("wnu");
                    sprawdzZalacznikiWNU2(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                    if (zalacznikiBlad.size()==0)
                    {
                    importZalacznikow(new WniosekWNU2(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                        ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                    }
                    else
                    {
                        zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                        listaBledow.add(zdoc);
                    }
                  }
                  else if (anulowany)
                  {
                    throw new InterruptedException("Anulowano import");
                  }
                  else
                  {
                    listaBledow.add(zdoc);
                  }
                  progress.setValue(progress.getValue()+1);
                  if (progress.getValue()%100==0)
                    System.gc();
                  zdoc = null;
                  continue;
                }
                }
                if ((ileTokenow==2)&&("wnd2".equals(prefix)))
                {
                  ZaimportowanyDokument zdoc = probaImportu(plik,"wnd2.xsd","wnd2");
                  if (zdoc==null) continue;
                  boolean anulowany = false;
                  String idDokumentuNad = null;
                  String okres = null;
                  int idTypu = -1;
                  try
                  {
                    okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                  }
                  catch (Exception ex)
                  {
                    zdoc.dajBledyWalidacji().dodajWpis("","/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",ex.getLocalizedMessage());
                  }
                  try
                  {
                    idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                  }
                  catch (Exception ex)
                  {
                    zdoc.dajBledyWalidacji().dodajWpis("","/wniosek/pytanie/parametry/dokument/@idTypu",ex.getLocalizedMessage());
                  }
                  if (idTypu==WniosekWND2.dajTypKorekty())
                  {
                    idDokumentuNad = new WyborDokumentuNad(ja,"wnd2", okres,true).pokazDialog();
                  }
                  if (idDokumentuNad!=null)
                  {
                    if ("anuluj".equals(idDokumentuNad))
                    {
                     if (DaneGlobalne.dajBiezacyEkran()!=null)
                     {
                       DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                     }
                     else
                     {
                       DaneGlobalne.eh.anuluj();
                     }
                     anulowany = true;
                    }
                    else if ("nie podwiazuj".equals(idDokumentuNad))
                    {
                      PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                    }
                    else
                    {
                      idDokumentuNad = idDokumentuNad.split("_")[1];
                      PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                    }
                  }
                  String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                  String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                  String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                  int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                  try
                  {
                    int wersjaII = Integer.parseInt(wersjaImport);
                  }
                  catch (Exception ex)
                  {
                    zdoc.dajBledyWalidacji().dodajWpis(
                        wersjaImport,
                        "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                        ex.getLocalizedMessage());
                  }
                  if (zdoc.poprawny()&&!anulowany)
                  {
                    PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                    String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                    Vector zalacznikiPliki = new Vector();
                    Vector zalacznikiBlad = new Vector();
                    Vector listaZalacznikow = (Vector)zalaczniki.get("wnd2");
                    sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                    if (zalacznikiBlad.size()==0)
                    {
                      importZalacznikow(new WniosekWND2(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                        ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                    }
                    else
                    {
                        zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                        listaBledow.add(zdoc);
                    }
                  }
                  else if (anulowany)
                  {
                    throw new InterruptedException("Anulowano import");
                  }
                  else
                  {
                    listaBledow.add(zdoc);
                  }
                  progress.setValue(progress.getValue()+1);
                  if (progress.getValue()%100==0)
                    System.gc();
                  zdoc = null;
                }
                else
                {
                if (ileTokenow==2)
                {
                  if ("wnd3".equals(prefix))
                  {
                      ZaimportowanyDokument zdoc = probaImportu(plik, "wnd3.xsd","wnd3");
                      if (zdoc==null) continue;
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND3.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd3", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }
                      if (zdoc.poprawny()&&!anulowany){
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        //Dodanie jako domyslnych danych ze strony tytulowej:
                        Document doc = zdoc.dajDokument();
                        String adresJak = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");
                        if ("T".equals(adresJak))
                        {
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"));

                        }
                        //Koniec dodawania;
                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd3");
                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                        if (zalacznikiBlad.size()==0)
                        {
                          importZalacznikow(new WniosekWND3(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                      continue;
                  }

                  else if("wnd4".equals(prefix))
                  {
                      ZaimportowanyDokument zdoc = probaImportu(plik, "wnd4.xsd", "wnd4");
                      if (zdoc==null) continue;
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND4.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd4", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }

                      if (zdoc.poprawny()&&!anulowany)
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        //Dodanie jako domyslnych danych ze strony tytulowej:
                        Document doc = zdoc.dajDokument();
                        String adresJak = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");
                        if ("T".equals(adresJak))
                        {
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"));
                            if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email")))
                                PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",
                                                                            PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"));
                        }
                        //Koniec dodawania;

                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd4");

                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);

                        if (zalacznikiBlad.size()==0)
                        {
                        importZalacznikow(new WniosekWND4(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                      continue;
                  }
                  else if("wnd5".equals(prefix))
                  {
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd5.xsd", "wnd5");
                    if (zdoc==null) continue;
                    boolean anulowany = false;
                    String idDokumentuNad = null;
                    String okres = null;
                    int idTypu = -1;
                    try
                    {
                      okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                    }
                    catch (Exception e)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",e.getLocalizedMessage());
                    }
                    try
                    {
                      idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                    }
                    catch (Exception e)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu",e.getLocalizedMessage());
                    }
                    if (idTypu==WniosekWND5.dajTypKorekty())
                    {
                      idDokumentuNad = new WyborDokumentuNad(ja,"wnd5", okres,true).pokazDialog();
                    }
                    if (idDokumentuNad!=null)
                    {
                      if ("anuluj".equals(idDokumentuNad))
                      {
                       if (DaneGlobalne.dajBiezacyEkran()!=null)
                       {
                         DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                       }
                       else
                       {
                         DaneGlobalne.eh.anuluj();
                       }
                       anulowany = true;
                      }
                      else if ("nie podwiazuj".equals(idDokumentuNad))
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                      }
                      else
                      {
                        idDokumentuNad = idDokumentuNad.split("_")[1];
                        PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                      }
                    }
                    String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                    String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                    String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                    try
                    {
                      int wersjaII = Integer.parseInt(wersjaImport);
                    }
                    catch (Exception ex)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis(
                          wersjaImport,
                          "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                          ex.getLocalizedMessage());
                    }
                    if (zdoc.poprawny()&&!anulowany)
                    {
                      PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                      String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                      //Dodanie jako domyslnych danych ze strony tytulowej:
                      Document doc = zdoc.dajDokument();
                      String adresJak = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");
                      if ("T".equals(adresJak))
                      {
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"));
                      }
                      //Koniec dodawania;

                      Vector zalacznikiPliki = new Vector();
                      Vector zalacznikiBlad = new Vector();
                      Vector listaZalacznikow = (Vector)zalaczniki.get("wnd5");
                      sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                      if (zalacznikiBlad.size()==0)
                      {
                        importZalacznikow(new WniosekWND5(),
                                            listaZalacznikow,
                                            zalacznikiPliki,
                                            zdoc,
                                            wersja,
                                            idNad,
                                            plikiWKataloguRobocze
                                            );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                      }
                      else
                      {
                          zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                          listaBledow.add(zdoc);
                      }
                    }
                    else if (anulowany)
                    {
                      throw new InterruptedException("Anulowano import");
                    }
                    else
                    {
                      listaBledow.add(zdoc);
                    }
                    progress.setValue(progress.getValue()+1);
                    if (progress.getValue()%100==0)
                      System.gc();
                    zdoc = null;
                    continue;
                  }
                  else if("wnd6".equals(prefix))
                  {
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd6.xsd", "wnd6");
                    if (zdoc==null) continue;
                    boolean anulowany = false;
                    String idDokumentuNad = null;
                    String okres = null;
                    int idTypu = -1;
                    try
                    {
                      okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                    }
                    catch (Exception e)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",e.getLocalizedMessage());
                    }
                    try
                    {
                      idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                    }
                    catch (Exception e)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu",e.getLocalizedMessage());
                    }
                    if (idTypu==WniosekWND6.dajTypKorekty())
                    {
                      idDokumentuNad = new WyborDokumentuNad(ja,"wnd6", okres,true).pokazDialog();
                    }
                    if (idDokumentuNad!=null)
                    {
                      if ("anuluj".equals(idDokumentuNad))
                      {
                       if (DaneGlobalne.dajBiezacyEkran()!=null)
                       {
                         DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                       }
                       else
                       {
                         DaneGlobalne.eh.anuluj();
                       }
                       anulowany = true;
                      }
                      else if ("nie podwiazuj".equals(idDokumentuNad))
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                      }
                      else
                      {
                        idDokumentuNad = idDokumentuNad.split("_")[1];
                        PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
                      }
                    }
                    String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                    String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                    String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    String rokSprawozdawczy = okresSprawozdawczy.substring(3, okresSprawozdawczy.length());
                    int rok = Integer.parseInt(rokSprawozdawczy);

                    if(rok > 2014)
                    {
                        //usuwanie grupy pola <stanZatrudnienia>
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresNiepelnosprawni","");
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni","");
                    }
                    int wersja = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresSprawozdawczy);
                    try
                    {
                      int wersjaII = Integer.parseInt(wersjaImport);
                    }
                    catch (Exception ex)
                    {
                      zdoc.dajBledyWalidacji().dodajWpis(
                          wersjaImport,
                          "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                          ex.getLocalizedMessage());
                    }
                    if (zdoc.poprawny()&&!anulowany)
                    {
                      PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                      String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                      //Dodanie jako domyslnych danych ze strony tytulowej:
                      Document doc = zdoc.dajDokument();
                      String adresJak = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");
                      if ("T".equals(adresJak))
                      {
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"));
                          if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email")))
                              PomocnikDOM.ustawWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",
                                                                          PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"));
                      }
                      //Koniec dodawania;
                      Vector zalacznikiPliki = new Vector();
                      Vector zalacznikiBlad = new Vector();
                      Vector listaZalacznikow = (Vector)zalaczniki.get("wnd6");
                      sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                      if (zalacznikiBlad.size()==0)
                      {
                        importZalacznikow(new WniosekWND6(),
                                            listaZalacznikow,
                                            zalacznikiPliki,
                                            zdoc,
                                            wersja,
                                            idNad,
                                            plikiWKataloguRobocze
                                    );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                      }
                      else
                      {
                          zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                          listaBledow.add(zdoc);
                      }
                    }
                    else if (anulowany)
                    {
                      throw new InterruptedException("Anulowano import");
                    }
                    else
                    {
                      listaBledow.add(zdoc);
                    }
                    progress.setValue(progress.getValue()+1);
                    if (progress.getValue()%100==0)
                      System.gc();
                    zdoc = null;
                    continue;
                  }
                }
                if (ileTokenow==2)
                {
                  if ("wnd3".equals(prefix))
                  {
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd3.xsd", "wnd3");
                    if (zdoc!=null)
                    {
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND3.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd3", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }
                      if (zdoc.poprawny()&&!anulowany)
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd3");
                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                        if (zalacznikiBlad.size()==0)
                        {
                          importZalacznikow(new WniosekWND3(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                    }
                  }
                  else if ("wnd4".equals(prefix))
                  {
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd4.xsd", "wnd4");
                    if (zdoc!=null)
                    {
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND4.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd4", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }
                      if (zdoc.poprawny()&&!anulowany)
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd4");
                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                        if (zalacznikiBlad.size()==0)
                        {
                          importZalacznikow(new WniosekWND4(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                    }
                  }
                  else if ("wnd5".equals(prefix))
                  {
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd5.xsd", "wnd5");
                    if (zdoc!=null)
                    {
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND5.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd4", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }
                      if (zdoc.poprawny()&&!anulowany)
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd5");
                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                        if (zalacznikiBlad.size()==0)
                        {
                          importZalacznikow(new WniosekWND5(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                    }
                  }
                  else if ("wnd6".equals(prefix))
                  {
                    ZaimportowanyDokument zdoc = probaImportu(plik, "wnd5.xsd", "wnd6");
                    if (zdoc!=null)
                    {
                      boolean anulowany = false;
                      String idDokumentuNad = null;
                      String okres = null;
                      int idTypu = -1;
                      try
                      {
                        okres = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", e.getLocalizedMessage());
                      }
                      try
                      {
                        idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(zdoc.dajDokument(),"/wniosek/pytanie/parametry/dokument/@idTypu"));
                      }
                      catch (Exception e)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@idTypu", e.getLocalizedMessage());
                      }
                      if (idTypu==WniosekWND6.dajTypKorekty())
                      {
                        idDokumentuNad = new WyborDokumentuNad(ja, "wnd4", okres, true).pokazDialog();
                      }
                      if (idDokumentuNad!=null)
                      {
                        if ("anuluj".equals(idDokumentuNad))
                        {
                         if (DaneGlobalne.dajBiezacyEkran()!=null)
                         {
                           DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
                         }
                         else
                         {
                           DaneGlobalne.eh.anuluj();
                         }
                         anulowany = true;
                        }
                        else if ("nie podwiazuj".equals(idDokumentuNad))
                        {
                          PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp","");
                        }
                        else
                        {
                          idDokumentuNad = idDokumentuNad.split("_")[1];
                          PomocnikWniosku.utworzLubUstaw(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
                        }
                      }
                      String okresSprawozdawczy = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                      String wersjaImport = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
                      String rodzaj = PomocnikDOM.dajWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                      int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSprawozdawczy);
                      try
                      {
                        int wersjaII = Integer.parseInt(wersjaImport);
                      }
                      catch (Exception ex)
                      {
                        zdoc.dajBledyWalidacji().dodajWpis(
                            wersjaImport,
                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            ex.getLocalizedMessage());
                      }
                      if (zdoc.poprawny()&&!anulowany)
                      {
                        PomocnikDOM.ustawWartosc(zdoc.dajDokument(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp","");
                        String idNad = PomocnikDOM.ustawIdJezeliPotrzeba(zdoc.dajDokument());
                        Vector zalacznikiPliki = new Vector();
                        Vector zalacznikiBlad = new Vector();
                        Vector listaZalacznikow = (Vector)zalaczniki.get("wnd6");
                        sprawdzZalacznikiINFD(listaZalacznikow,zalacznikiPliki,zalacznikiBlad,idTypu);
                        if (zalacznikiBlad.size()==0)
                        {
                          importZalacznikow(new WniosekWND6(),
                                          listaZalacznikow,
                                          zalacznikiPliki,
                                          zdoc,
                                          wersja,
                                          idNad,
                                          plikiWKataloguRobocze
                                          );
                          ustawPlikiZaimportowane(plik,zalacznikiPliki,plikiWKataloguImport);
                        }
                        else
                        {
                            zdoc.ustawBledneZalaczniki(zalacznikiBlad);
                            listaBledow.add(zdoc);
                        }
                      }
                      else if (anulowany)
                      {
                        throw new InterruptedException("Anulowano import");
                      }
                      else
                      {
                        listaBledow.add(zdoc);
                      }
                      progress.setValue(progress.getValue()+1);
                      if (progress.getValue()%100==0)
                        System.gc();
                      zdoc = null;
                    }
                  }
                }
                }
                }

          }

        }

        usunPlikiZKataloguImport(plikiWKataloguImport);
        ok = pokazRaport(ja, listaBledow);
        if (ok)
        {
        jlEtykieta.setText("Prosz\u0119 czeka\u0107, trwa sortowanie");
          PomocnikIndeksowania.dajInstancje().sortowanie();
        }
      }
      catch (InterruptedException ex)
      {
        DaneGlobalne.dajKomDlg().pokaz(ex.getMessage(), 1, ja);
        DaneGlobalne.dajLogBld().dodajBlad(ex.getMessage(), 0, ex);
        if (!ex.getMessage().equals("Anulowano import"))
        {
          usunPlikiZKataloguRobocze(plikiWKataloguRobocze);
        }
      }
      this.dispose();

    }

}
