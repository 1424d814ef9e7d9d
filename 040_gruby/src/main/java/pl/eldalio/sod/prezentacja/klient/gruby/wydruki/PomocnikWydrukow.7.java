package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikWydrukow {

  public static String dajWersjeSlownika(Document doc, String nazwa) {

    NodeList slowniki = doc.getElementsByTagName("slownik");
    for (int i = 0; i < slowniki.getLength(); i++) {
      Node slownik = slowniki.item(i);
      NamedNodeMap atty = slownik.getAttributes();
      String nazwaSlownika = atty.getNamedItem("nazwa").getNodeValue();
      if (nazwaSlownika.equals(nazwa)) {
        return atty.getNamedItem("wersja").getNodeValue();
      }
    }
    return null;
  }

  public static String dajWersjeSlownikaLok(String nazwa) {

    Document doc = null;
    try {
      InputStream is = new java.io.DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR + "slowniki/" + nazwa + ".xml"));
      DOMParser parser = new DOMParser();
      // external entities are not resolved
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(new InputSource(is));
      doc = parser.getDocument();
      is.close();
    } catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
    }

    NodeList wersje = doc.getElementsByTagName("wersja");
    if (wersje.getLength() == 0)
      return null;

    int ostatnia = 0;
    for (int i = 0; i < wersje.getLength(); i++) {
      NamedNodeMap atty = wersje.item(i).getAttributes();
      int nrWersji = Integer.parseInt(atty.getNamedItem("nrWersji").getNodeValue());
      if (nrWersji > ostatnia)
        ostatnia = nrWersji;
    }

    return String.valueOf(ostatnia);
  }

  public static String dajWartoscZeSlownika(String nazwa, String wersja, String kod) {

    DOMParser parser = new DOMParser();
    try {
      InputStream is = new java.io.DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR + "slowniki/" + nazwa + ".xml"));
      // external entities are not resolved
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(new InputSource(is));
      Document slownik = parser.getDocument();

      NodeList wersje = slownik.getElementsByTagName("wersja");
      for (int i = 0; i < wersje.getLength(); i++) {
        Node nrWersji = wersje.item(i).getAttributes().getNamedItem("nrWersji");
        if (wersja.equals(nrWersji.getNodeValue())) {
          return dajWartoscKodu(wersje.item(i), kod);
        }
      }
    } catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad("dajWartoscZeSlownika", 1, e);
    }

    return null;
  }

  public static String[][] dodajTagiInfopp(String[][] tagi, Document doc) {
    String wartoscTabel = PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
    int liczbaTabel = 0;
    while (wartoscTabel != null) {
      liczbaTabel++;
      wartoscTabel = PomocnikDOM.dajWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (liczbaTabel + 1) + "]/@numer");
    }
    int ileTagow = tagi.length;
    String[][] wiekszeTagi = new String[ileTagow + (liczbaTabel * 10)][2];
    for (int i = 0; i < ileTagow; i++) {
      wiekszeTagi[i][0] = tagi[i][0];
      wiekszeTagi[i][1] = tagi[i][1];
    }
    for (int i = 0; i < liczbaTabel; i++) {
      wiekszeTagi[ileTagow + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 1 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 2 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 3 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 4 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 5 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 6 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 7 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 8 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 9 + (i * 10)][0] = "0";

      wiekszeTagi[ileTagow + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@dzienUdzielenia";
      wiekszeTagi[ileTagow + 1 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscBruttoZl";
      wiekszeTagi[ileTagow + 2 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscBruttoEuro";
      wiekszeTagi[ileTagow + 3 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscNettoZl";
      wiekszeTagi[ileTagow + 4 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscNettoEuro";
      wiekszeTagi[ileTagow + 5 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podmiotUdzielajacy";
      wiekszeTagi[ileTagow + 6 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawna";
      wiekszeTagi[ileTagow + 7 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@forma";
      wiekszeTagi[ileTagow + 8 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@numer";
      wiekszeTagi[ileTagow + 9 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@przeznaczenie";
    }
    return wiekszeTagi;
  }

  public static String[][] dodajTagiInfopp2(String[][] tagi, Document doc) {
    String wartoscTabel = PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
    int liczbaTabel = 0;
    while (wartoscTabel != null) {
      liczbaTabel++;
      wartoscTabel = PomocnikDOM.dajWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (liczbaTabel + 1) + "]/@numer");
    }
    int ileTagow = tagi.length;
    String[][] wiekszeTagi = new String[ileTagow + (liczbaTabel * 12)][2];
    for (int i = 0; i < ileTagow; i++) {
      wiekszeTagi[i][0] = tagi[i][0];
      wiekszeTagi[i][1] = tagi[i][1];
    }
    for (int i = 0; i < liczbaTabel; i++) {
      wiekszeTagi[ileTagow + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 1 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 2 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 3 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 4 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 5 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 6 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 7 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 8 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 9 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 10 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 11 + (i * 12)][0] = "0";

      wiekszeTagi[ileTagow + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@dzienUdzielenia";
      wiekszeTagi[ileTagow + 1 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscBruttoZl";
      wiekszeTagi[ileTagow + 2 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscNettoZl";
      wiekszeTagi[ileTagow + 3 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podmiotUdzielajacy";
      wiekszeTagi[ileTagow + 4 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawna";
      wiekszeTagi[ileTagow + 5 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaB";
      wiekszeTagi[ileTagow + 6 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaC";
      wiekszeTagi[ileTagow + 7 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaD";
      wiekszeTagi[ileTagow + 8 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaE";
      wiekszeTagi[ileTagow + 9 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@forma";
      wiekszeTagi[ileTagow + 10 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@numer";
      wiekszeTagi[ileTagow + 11 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@przeznaczenie";
    }
    return wiekszeTagi;
  }

  public static String[][] dodajTagiInfopdr(String[][] tagi, Document doc) {
    String wartoscTabel = PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@przeznaczenie");
    int liczbaTabel = 0;
    while (wartoscTabel != null) {
      liczbaTabel++;
      wartoscTabel = PomocnikDOM.dajWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (liczbaTabel + 1) + "]/@przeznaczenie");
    }
    int ileTagow = tagi.length;
    String[][] wiekszeTagi = new String[ileTagow + (liczbaTabel * 5)][2];
    for (int i = 0; i < ileTagow; i++) {
      wiekszeTagi[i][0] = tagi[i][0];
      wiekszeTagi[i][1] = tagi[i][1];
    }
    for (int i = 0; i < liczbaTabel; i++) {
      wiekszeTagi[ileTagow + (i * 5)][0] = "0";
      wiekszeTagi[ileTagow + 1 + (i * 5)][0] = "0";
      wiekszeTagi[ileTagow + 2 + (i * 5)][0] = "0";
      wiekszeTagi[ileTagow + 3 + (i * 5)][0] = "0";
      wiekszeTagi[ileTagow + 4 + (i * 5)][0] = "0";

      wiekszeTagi[ileTagow + (i * 5)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@dzienUdzielenia";
      wiekszeTagi[ileTagow + 1 + (i * 5)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscBruttoZl";
      wiekszeTagi[ileTagow + 2 + (i * 5)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawna";
      wiekszeTagi[ileTagow + 3 + (i * 5)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@forma";
      wiekszeTagi[ileTagow + 4 + (i * 5)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@przeznaczenie";
    }
    return wiekszeTagi;
  }

  public static String[][] dodajTagiInfopdm(String[][] tagi, Document doc) {
    String wartoscTabel = PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
    int liczbaTabel = 1;
    while (wartoscTabel != null) {
      liczbaTabel++;
      wartoscTabel = PomocnikDOM.dajWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (liczbaTabel + 1) + "]/@numer");
    }
    int ileTagow = tagi.length;
    String[][] wiekszeTagi = new String[ileTagow + (liczbaTabel * 12)][2];
    for (int i = 0; i < ileTagow; i++) {
      wiekszeTagi[i][0] = tagi[i][0];
      wiekszeTagi[i][1] = tagi[i][1];
    }
    for (int i = 0; i < liczbaTabel; i++) {
      wiekszeTagi[ileTagow + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 1 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 2 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 3 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 4 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 5 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 6 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 7 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 8 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 9 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 10 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 11 + (i * 12)][0] = "0";

      wiekszeTagi[ileTagow + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@dzienUdzielenia";
      wiekszeTagi[ileTagow + 1 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscBruttoZl";
      wiekszeTagi[ileTagow + 2 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscNettoZl";
      wiekszeTagi[ileTagow + 3 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podmiotUdzielajacy";
      wiekszeTagi[ileTagow + 4 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawna";
      wiekszeTagi[ileTagow + 5 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaB";
      wiekszeTagi[ileTagow + 6 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaC";
      wiekszeTagi[ileTagow + 7 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaD";
      wiekszeTagi[ileTagow + 8 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaE";
      wiekszeTagi[ileTagow + 9 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@forma";
      wiekszeTagi[ileTagow + 10 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@numer";
      wiekszeTagi[ileTagow + 11 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@przeznaczenie";
    }
    return wiekszeTagi;
  }

  public static String dajWartoscKodu(Node wersja, String kod) {
    NodeList pozycje = wersja.getChildNodes();
    for (int i = 0; i < pozycje.getLength(); i++) {
      if (pozycje.item(i).getNodeType() != Node.TEXT_NODE) {
        String id = pozycje.item(i).getAttributes().getNamedItem("id").getNodeValue();
        if (id.equals(kod))
          return pozycje.item(i).getAttributes().getNamedItem("wartosc").getNodeValue();
      }
    }
    return null;
  }
}
