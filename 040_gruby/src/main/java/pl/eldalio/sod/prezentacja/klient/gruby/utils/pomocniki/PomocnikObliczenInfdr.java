/*
 * Computes five derived settlement amounts, kept as infdr96 to infdr100, from seven inputs held as
 * infdr82 to infdr84 and infdr92 to infdr95, all in static fields shared by every caller. The
 * no-argument oblicz reads the inputs and the five output controls from form page 2 through
 * pobierzWartosci. It then computes each result and writes it back to its control as text with two
 * decimals. The seven-argument oblicz skips the form, stores its arguments in the same fields and
 * returns the results as comma-decimal strings in a Hashtable. Amounts 98, 99 and 100 read the
 * stored infdr96, so amount 96 must be computed first on either path.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow;

public class PomocnikObliczenInfdr
{
  /**
   * Calculation state kept between calls: a value changes only when a later read or computation
   * sets it, so one call can see values left by another.
   */
  private static double infdr82 = 0;
  private static double infdr83 = 0;
  private static double infdr84 = 0;
  private static double infdr92 = 0;
  private static double infdr93 = 0;
  private static double infdr94 = 0;
  private static double infdr95 = 0;
  private static double infdr96 = 0;
  /**
   * Output control for amount 96, captured by pobierzWartosci when its XPath matches; infdr96()
   * writes into it, so it must be set before that call, and the same holds for the other pole
   * fields.
   */
  private static IWartoscPola poleInfdr96 = null;
  private static double infdr97 = 0;
  private static IWartoscPola poleInfdr97 = null;
  private static double infdr98 = 0;
  private static IWartoscPola poleInfdr98 = null;
  private static double infdr99 = 0;
  private static IWartoscPola poleInfdr99 = null;
  private static double infdr100 = 0;
  private static IWartoscPola poleInfdr100 = null;

  public PomocnikObliczenInfdr()
  {
  }

  /**
   * Przelicza wszystkie pola.
   * NIEKTORE Z WARTOSCI NIE ZWRACAJA WYNIKU W FORMIE ZAOKRAGLONEJ !!!
   */
  public static void oblicz()
  {
    // Must run first, because it fills the input fields and captures the five output controls that
    // the following calls write into.
    pobierzWartosci();

    // Order matters: infdr98, infdr99 and infdr100 use the infdr96 stored by this call.
    infdr96();
    infdr97();
    infdr98();
    infdr99();
    infdr100();
  }

  /**
   * Zwraca Hashtable obliczonych wartosci dla podanych parametrow
   * @param infdr82 double
   * @param infdr83 double
   * @param infdr84 double
   * @param infdr92 double
   * @param infdr93 double
   * @param infdr94 double
   * @param infdr95 double
   * @return Hashtable
   */
  public static Hashtable oblicz(double infdr82, double infdr83, double infdr84,
                                 double infdr92, double infdr93, double infdr94, double infdr95)
  {
    // Only the static inputs change here; the output control fields and the form are left
    // untouched.
    PomocnikObliczenInfdr.infdr82 = infdr82;
    PomocnikObliczenInfdr.infdr83 = infdr83;
    PomocnikObliczenInfdr.infdr84 = infdr84;
    PomocnikObliczenInfdr.infdr92 = infdr92;
    PomocnikObliczenInfdr.infdr93 = infdr93;
    PomocnikObliczenInfdr.infdr94 = infdr94;
    PomocnikObliczenInfdr.infdr95 = infdr95;

    Hashtable wynik = new Hashtable();
    // dajString keeps String.valueOf formatting, so 140.0 comes out as "140,0", not the padded
    // "140,00" that dajWartoscPoprawna gives; INFDR_96 is put first because the later entries read
    // the infdr96 it stores.
    wynik.put("INFDR_96", dajString(obliczWartoscPola96()));
    wynik.put("INFDR_97", dajString(obliczWartoscPola97()));
    wynik.put("INFDR_98", dajString(obliczWartoscPola98()));
    wynik.put("INFDR_99", dajString(obliczWartoscPola99()));
    wynik.put("INFDR_100", dajString(obliczWartoscPola100()));

    return wynik;
  }

  //Obliczanie wartosci pol
  private static double obliczWartoscPola96()
  {
    // Amount 82 above the smallest of 93, 94 and 95, clamped at zero: with 82=1000, 93=700, 94=800
    // and 95=650 the minimum is 650 and the result 350; with 82=500 the difference of -150 becomes
    // 0.
    double wynik = infdr82 - znajdzMinimum(new double[]
                                           {infdr93, infdr94, infdr95});
    if (wynik < 0) wynik = 0;
    // Stores the rounded value, which obliczWartoscPola98 to obliczWartoscPola100 then read.
    infdr96 = zaokraglij(wynik);
    return zaokraglij(wynik);
  }

  private static double obliczWartoscPola97()
  {
    // Same pattern with 94 as the base: with 94=800 and 82=1000, 93=700, 95=650 the minimum is
    // 650, giving 150.
    double wynik = infdr94 - znajdzMinimum(new double[]
                                           {infdr82, infdr93, infdr95});
    if (wynik < 0) wynik = 0;
    infdr97 = zaokraglij(wynik);
    return zaokraglij(wynik);
  }

  private static double obliczWartoscPola98()
  {
    double wynik = 0;
    // A zero 82 would divide by zero, so the result is set to 0; otherwise amount 96 is split by
    // the share of 83 in 82, e.g. 350 * (400 / 1000) = 140.
    if (infdr82 != 0)
      wynik = infdr96 * (infdr83 / infdr82);
    else
      wynik = 0;
    infdr98 = zaokraglij(wynik);
    return zaokraglij(wynik);
  }

  private static double obliczWartoscPola99()
  {
    double wynik = 0;
    // Share of 84 in 82 applied to amount 96, e.g. 84=200, 82=1000 and 96=350 give 70; a zero 82
    // gives 0.
    if (infdr82 != 0)
      wynik = infdr96 * (infdr84 / infdr82);
    else
      wynik = 0;
    infdr99 = zaokraglij(wynik);
    return zaokraglij(wynik);
  }

  private static double obliczWartoscPola100()
  {
    double wynik = 0;
    // Amount 92 plus the part of amount 96 not covered by 83 and 84: with 92=50, 96=350, 82=1000,
    // 83=400 and 84=200 this is 50 + 350 * 400 / 1000 = 190.
    if (infdr82 != 0)
      wynik = infdr92 + infdr96 * (infdr82 - infdr83 - infdr84) / infdr82;
    else
      wynik = 0;
    infdr100 = zaokraglij(wynik);
    return zaokraglij(wynik);
  }

  /**
   * Zamienia otrzymana wartosc
   * @param d double
   * @return String
   */
  private static String dajWartoscPoprawna( double d)
  {
    // Formats with BigDecimal.valueOf, which starts from Double.toString, then uses toPlainString
    // to drop any exponent and pads to two decimals: 140.0 gives "140,0", padded to "140,00"; 12.5
    // gives "12,50"; 1.0E10 gives "10000000000", to which ",00" is appended.
    int ileProb = 5;
    boolean re=false;
    String s=null;

    for (int i=0; i < ileProb; i++){
      try {
        s = BigDecimal.valueOf(d).toPlainString().replace('.',',');
        re = false;
        if ("".equals(s)  || ",00".equals(s)){
          return "0,00";
        }
        if (s.indexOf(',') == s.length()-2){
          return s+"0";
        }
        if (s.indexOf(',') == -1){
          return s+",00";
        }

      }
      catch (RuntimeException e) { re = true; }

      // Reached only when the conversion did not throw and no padding rule applied, so a value
      // such as "140,25" is returned as it is.
      if (!re) return s;
    }

    // NaN or an infinity makes BigDecimal.valueOf throw NumberFormatException on every attempt, so
    // after five attempts s is still null here.
    return s;
  }

  public static void infdr96()
  {
    // Computes amount 96 and shows it in the control captured by pobierzWartosci; called alone, it
    // uses whatever the static fields hold from the last read or call.
    poleInfdr96.ustawWartosc(dajWartoscPoprawna(obliczWartoscPola96()));
  }

  public static void infdr97()
  {
    poleInfdr97.ustawWartosc(dajWartoscPoprawna(obliczWartoscPola97()));
  }

  public static void infdr98()
  {
    // Uses the infdr96 currently stored, so call infdr96() first when the inputs have changed.
    poleInfdr98.ustawWartosc(dajWartoscPoprawna(obliczWartoscPola98()));
  }

  public static void infdr99()
  {
    poleInfdr99.ustawWartosc(dajWartoscPoprawna(obliczWartoscPola99()));
  }

  public static void infdr100()
  {
    poleInfdr100.ustawWartosc(dajWartoscPoprawna(obliczWartoscPola100()));
  }

  //Pobranie istotnych wartosci z formularza
  private static void pobierzWartosci()
  {
    // Only the controls on the page at index 2 are visited.
    CLObszarPrzewijalny strona = DaneGlobalne.cc.strony[2];
    // The callback runs for each visited control and acts only on those whose XPath matches one of
    // the twelve paths below.
    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
    {
      @Override
      public void wywolaj(IWolacz iw) {
        if (!(iw instanceof IWartoscPola)) return;
        IWartoscPola iww = (IWartoscPola) iw;
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25").equals(iww.dajXpath()))
        {
          // An empty field gives zero. Text that does not parse leaves the previous value of the
          // static field in place, not zero.
          if (!"".equals(iww.dajWartosc())) {
            try {
              // Inputs 82, 83, 84 and 92 are rounded to two decimals on reading; 93, 94 and 95 are
              // stored as parsed and get rounded only as the minimum returned by znajdzMinimum.
              infdr82 = zaokraglij(Double.parseDouble(iww.dajWartosc().replace(',','.')));
            }
            catch (NumberFormatException e) {
            }
          } else {
            infdr82 = 0;
          }
        }
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25pfron").equals(iww.dajXpath()))
        {
          if (!"".equals(iww.dajWartosc())) {
            try {
              infdr83 = zaokraglij(Double.parseDouble(iww.dajWartosc().replace(',','.')));
            }
            catch (NumberFormatException e) {
            }
          } else {
            infdr83 = 0;
          }
        }
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25budzet").equals(iww.dajXpath()))
        {
          if (!"".equals(iww.dajWartosc())) {
            try {
              infdr84 = zaokraglij(Double.parseDouble(iww.dajWartosc().replace(',','.')));
            }
            catch (NumberFormatException e) {
            }
          } else {
            infdr84 = 0;
          }
        }
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneRozliczenieDofinansowania/@kwotaZPoz80NienalezniePobrana").equals(iww.dajXpath()))
        {
          if (!"".equals(iww.dajWartosc())) {
            try {
              infdr92 = zaokraglij(Double.parseDouble(iww.dajWartosc().replace(',','.')));
            }
            catch (NumberFormatException e) {
            }
          } else {
            infdr92 = 0;
          }
        }
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneRozliczenieDofinansowania/@maksymalnaWielkoscPomocy").equals(iww.dajXpath()))
        {
          if (!"".equals(iww.dajWartosc())) {
            try {
              infdr93 = Double.parseDouble(iww.dajWartosc().replace(',','.'));
            }
            catch (NumberFormatException e) {
            }
          } else {
            infdr93 = 0;
          }
        }
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneRozliczenieDofinansowania/@sumaPodwyzszonychKosztow").equals(iww.dajXpath()))
        {
          if (!"".equals(iww.dajWartosc())) {
            try {
              infdr94 = Double.parseDouble(iww.dajWartosc().replace(',','.'));
            }
            catch (NumberFormatException e) {
            }
          } else {
            infdr94 = 0;
          }
        }
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneRozliczenieDofinansowania/@kwotaOgolKosztowPlac").equals(iww.dajXpath()))
        {
          if (!"".equals(iww.dajWartosc())) {
            try {
              infdr95 = Double.parseDouble(iww.dajWartosc().replace(',','.'));
            }
            catch (NumberFormatException e) {
            }
          } else {
            infdr95 = 0;
          }
        }
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneRozliczenieDofinansowania/@nadwyzkaPomocy").equals(iww.dajXpath()))
        {
          if (!"".equals(iww.dajWartosc())) {
            try {
              // For the output controls an empty value leaves the stored amount unchanged instead
              // of zeroing it; in oblicz() the value read here is replaced anyway when amount 96
              // is recomputed.
              infdr96 = Double.parseDouble(iww.dajWartosc().replace(',','.'));
            }
            catch (NumberFormatException e) {
            }
          }
          // The control is kept even when its text is empty or does not parse, so infdr96() can
          // still write into it.
          poleInfdr96 = iww;
        }
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneRozliczenieDofinansowania/@kwotaKosztowDoZrek").equals(iww.dajXpath()))
        {
          if (!"".equals(iww.dajWartosc())) {
            try {
              infdr97 = Double.parseDouble(iww.dajWartosc().replace(',','.'));
            }
            catch (NumberFormatException e) {
            }
          }
          poleInfdr97 = iww;
        }
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneRozliczenieDofinansowania/@kwotaZPoz83DoZwrotu").equals(iww.dajXpath()))
        {
          if (!"".equals(iww.dajWartosc())) {
            try {
              infdr98 = Double.parseDouble(iww.dajWartosc().replace(',','.'));
            }
            catch (NumberFormatException e) {
            }
          }
          poleInfdr98 = iww;
        }
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneRozliczenieDofinansowania/@kwotaZPoz84DoZwrotu").equals(iww.dajXpath()))
        {
          if (!"".equals(iww.dajWartosc())) {
            try {
              infdr99 = Double.parseDouble(iww.dajWartosc().replace(',','.'));
            }
            catch (NumberFormatException e) {
            }
          }
          poleInfdr99 = iww;
        }
        if (("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/"+
            "rozlRoczneRozliczenieDofinansowania/@kwotaDofDoZwrotu").equals(iww.dajXpath()))
        {
          if (!"".equals(iww.dajWartosc())) {
            try {
              infdr100 = Double.parseDouble(iww.dajWartosc().replace(',','.'));
            }
            catch (NumberFormatException e) {
            }
          }
          poleInfdr100 = iww;
        }
      }
    }, strona);
  }

  /**
   * Metoda sumuje liczby, typu double, ktore zostaly podane jako wartosc
   * ArrayList. Zwracany jest wynik jako wartosc typu double.
   * @param wartosci ArrayList
   * @return double
   */
  public static double obliczSume(ArrayList wartosci)
  {
    // Each element must be a String with comma or dot decimals. It is rounded with
    // PomocnikAlgorytmow.zaokraglij before adding, and the sum is rounded again. A non-String
    // element or unparseable text throws, and an empty list sums to 0 before the final rounding.
    double suma = 0;
    for (int i = 0; i < wartosci.size(); i++) {
      String wartoscTekst = (String) wartosci.get(i);
      double wartosc = Double.parseDouble(wartoscTekst.replace(',','.'));
      wartosc = PomocnikAlgorytmow.zaokraglij(wartosc);
      suma += wartosc;
    }
    return PomocnikAlgorytmow.zaokraglij(suma);
  }

  /**
   * Dodaje dwie podane wartosci
   * @param wartosc1 String
   * @param wartosc2 String
   * @return double
   */
  public static double dodaj(String wartosc1, String wartosc2)
  {
    double wynik = 0;
    // Unlike the double overload, the parsed values are not rounded before adding; only the sum
    // is.
    double wart1 = Double.parseDouble(wartosc1.replace(',','.'));
    double wart2 = Double.parseDouble(wartosc2.replace(',','.'));
    wynik = wart1 + wart2;
    return PomocnikAlgorytmow.zaokraglij(wynik);
  }

  public static double dodaj(double wartosc1, double wartosc2)
  {
    // Each operand is rounded before adding, and the sum is rounded again.
    wartosc1 = PomocnikAlgorytmow.zaokraglij(wartosc1);
    wartosc2 = PomocnikAlgorytmow.zaokraglij(wartosc2);
    return PomocnikAlgorytmow.zaokraglij(wartosc1 + wartosc2);
  }

  /**
   * Metoda szukajaca najmniejsza wartosc w tablicy liczb double. Zwraca tez
   * wartosc jako double.
   * @param wartosci double[]
   * @return double
   */
  public static double znajdzMinimum(double[] wartosci)
  {
    // The array must hold at least one value, since index 0 is read unguarded; the smallest value
    // is returned rounded with the local zaokraglij, e.g. {700.004, 650.126} gives 650.13.
    double min = wartosci[0];
    for (int i = 1; i < wartosci.length; i++) {
      if (wartosci[i] < min) {
        min = wartosci[i];
      }
    }
    return zaokraglij(min);
  }

  /**
   * Metoda zaokraglajaca podana liczbe do 2 miejsc po przecinku.
   * @param wartosc double
   * @return double
   */
  private static double zaokraglij(double wartosc)
  {
    // Scales by 100 and rounds to the nearest long, with halves going up: 12.346 becomes 1234.6,
    // then 1235, then 12.35; -0.125 becomes -12.5, which Math.round takes to -12, giving -0.12.
    long l = Math.round(wartosc * 100);
    return (double) l / 100;
  }

  private static String dajString( double d)
  {
    // Plain String.valueOf with a comma for the decimal point and no padding; very large or small
    // values keep the exponent, e.g. 1.0E10 becomes "1,0E10".
    int ileProb = 5;
    boolean re=false;
    String s=null;

    for (int i=0; i < ileProb; i++){
      try {
        s = String.valueOf(d).replace('.',',');
        re = false;
      }
      catch (RuntimeException e) { re = true; }

      if (!re) break;
    }

    if (s.charAt(0)==','){
      s = "0"+s;
    }
    // String.valueOf(NaN) is "NaN", which is shown as "0,00" instead.
    if (s.charAt(0)=='N'){
      s = "0,00";
    }

    return s;
  }
}
