/*
 * Holds a set of numbered decimal positions and computes derived positions from them with fixed
 * formulas. A caller first fills the input positions through the ustaw overloads, then runs the
 * Obl methods. Each Obl method checks its operands, stores its result in the matching field and
 * returns it. Some results feed others: poz43 is needed by poz43p45Obl and poz49Obl, and poz48 and
 * poz49 are needed by the last four combinations. The getters read those fields. The class also
 * has helpers that round a BigDecimal to two places, turn a double into comma-decimal text, and
 * clamp negative doubles to zero.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.math.BigDecimal;

public class GenInfdp4
{

    /** poz43 = poz47*(1.3*[1*poz24+0.9*poz27+1*poz30+<br>
                      +0.7*poz33]+1.1*[<br>
                      +1*poz25+0.9*poz28+<br>
                      +1*poz31+0.7*poz34]+<br>
                      +0.5*[1*poz26+0.9*poz29+<br>
                      +1*poz32+0.7*poz35]+0.75*[poz24+<br>
                      +poz25+poz26])
     *
     */
    public PdBd poz43Obl() {
      // Only the twelve inputs poz24..poz35 and the multiplier poz47 are read, so this method
      // needs no other Obl method to run first. The null checks run before any arithmetic, so a
      // missing operand leaves poz43 unchanged. The exception message names the first null field
      // in this check order, not every missing field.
      if (poz27 == null) {
        throw new NullPointerException("Pole poz27 nie zostalo zainicjowane.");
      }
      if (poz26 == null) {
        throw new NullPointerException("Pole poz26 nie zostalo zainicjowane.");
      }
      if (poz25 == null) {
        throw new NullPointerException("Pole poz25 nie zostalo zainicjowane.");
      }
      if (poz24 == null) {
        throw new NullPointerException("Pole poz24 nie zostalo zainicjowane.");
      }
      if (poz47 == null) {
        throw new NullPointerException("Pole poz47 nie zostalo zainicjowane.");
      }
      if (poz35 == null) {
        throw new NullPointerException("Pole poz35 nie zostalo zainicjowane.");
      }
      if (poz34 == null) {
        throw new NullPointerException("Pole poz34 nie zostalo zainicjowane.");
      }
      if (poz33 == null) {
        throw new NullPointerException("Pole poz33 nie zostalo zainicjowane.");
      }
      if (poz32 == null) {
        throw new NullPointerException("Pole poz32 nie zostalo zainicjowane.");
      }
      if (poz29 == null) {
        throw new NullPointerException("Pole poz29 nie zostalo zainicjowane.");
      }
      if (poz31 == null) {
        throw new NullPointerException("Pole poz31 nie zostalo zainicjowane.");
      }
      if (poz28 == null) {
        throw new NullPointerException("Pole poz28 nie zostalo zainicjowane.");
      }
      if (poz30 == null) {
        throw new NullPointerException("Pole poz30 nie zostalo zainicjowane.");
      }
      // No rounding is applied, so the scale of the result is the sum of the operands' scales. The
      // cns* factors are exact decimals, so poz43 is exact.
      // Each group is weighted 1, 0.9, 1, 0.7, and poz24..poz26 are counted again at 0.75. For
      // example, with only poz24=10 and poz47=1 set and all other inputs 0: 1*(1.3*10 + 0.75*10),
      // which is about 20.5.
      poz43 = new PdBd(poz47.multiply(cns1_3.multiply(poz24.multiply(cns1).add(poz27.multiply(cns0_9)).add(poz30.multiply(cns1)).add(poz33.multiply(cns0_7))).add(cns1_1.multiply(poz25.multiply(cns1).add(poz28.multiply(cns0_9)).add(poz31.multiply(cns1)).add(poz34.multiply(cns0_7)))).add(cns0_5.multiply(poz26.multiply(cns1).add(poz29.multiply(cns0_9)).add(poz32.multiply(cns1)).add(poz35.multiply(cns0_7)))).add(cns0_75.multiply(poz24.add(poz25).add(poz26)))));
      // The returned object is the one now held in poz43, which poz43p45Obl and poz49Obl read. If
      // an input changes later, poz43 keeps its old value until this method runs again.
      return poz43;
    }

    /** poz43p45 = poz43+poz45
     *
     */
    public PdBd poz43p45Obl() {
      // poz43 must come from poz43Obl or ustawPoz43 before this call, or the second check throws.
      // poz45 has no Obl method of its own, so it can only be set through its ustaw overloads.
      if (poz45 == null) {
        throw new NullPointerException("Pole poz45 nie zostalo zainicjowane.");
      }
      if (poz43 == null) {
        throw new NullPointerException("Pole poz43 nie zostalo zainicjowane.");
      }
      // The sum is stored in poz43p45 and stays there until this method or ustawPoz43p45 runs
      // again. For example, poz43=20.5 and poz45=4.5 give 25.0.
      poz43p45 = new PdBd(poz43.add(poz45));
      return poz43p45;
    }

    /** poz42m45 = poz42-poz45
     *
     */
    public PdBd poz42m45Obl() {
      // Both operands are plain inputs set through ustaw overloads, so this method has no ordering
      // dependency on the other Obl methods.
      if (poz45 == null) {
        throw new NullPointerException("Pole poz45 nie zostalo zainicjowane.");
      }
      if (poz42 == null) {
        throw new NullPointerException("Pole poz42 nie zostalo zainicjowane.");
      }
      // A poz45 larger than poz42 gives a negative result and is not clamped. For example, 40
      // minus 55 gives -15. filtrNeg can clamp such a value after it has been converted to a
      // double.
      poz42m45 = new PdBd(poz42.subtract(poz45));
      return poz42m45;
    }

    /** pozdivisor = (poz25+poz26+poz27+poz28+poz29+poz30+poz31+poz32+poz33+poz34+poz35+poz24)
     *
     */
    public PdBd pozdivisorObl() {
      // All twelve inputs poz24..poz35 must be set. The sum counts each of them once, unlike
      // poz43Obl, which weights them and counts poz24..poz26 twice.
      if (poz27 == null) {
        throw new NullPointerException("Pole poz27 nie zostalo zainicjowane.");
      }
      if (poz26 == null) {
        throw new NullPointerException("Pole poz26 nie zostalo zainicjowane.");
      }
      if (poz25 == null) {
        throw new NullPointerException("Pole poz25 nie zostalo zainicjowane.");
      }
      if (poz24 == null) {
        throw new NullPointerException("Pole poz24 nie zostalo zainicjowane.");
      }
      if (poz35 == null) {
        throw new NullPointerException("Pole poz35 nie zostalo zainicjowane.");
      }
      if (poz34 == null) {
        throw new NullPointerException("Pole poz34 nie zostalo zainicjowane.");
      }
      if (poz33 == null) {
        throw new NullPointerException("Pole poz33 nie zostalo zainicjowane.");
      }
      if (poz32 == null) {
        throw new NullPointerException("Pole poz32 nie zostalo zainicjowane.");
      }
      if (poz31 == null) {
        throw new NullPointerException("Pole poz31 nie zostalo zainicjowane.");
      }
      if (poz29 == null) {
        throw new NullPointerException("Pole poz29 nie zostalo zainicjowane.");
      }
      if (poz30 == null) {
        throw new NullPointerException("Pole poz30 nie zostalo zainicjowane.");
      }
      if (poz28 == null) {
        throw new NullPointerException("Pole poz28 nie zostalo zainicjowane.");
      }
      // poz48Obl and poz49Obl build this same twelve-term sum inline as their divisor instead of
      // reading pozdivisor, so they do not need this method to run first.
      pozdivisor = new PdBd(poz24.add(poz25).add(poz26).add(poz27).add(poz28).add(poz29).add(poz30).add(poz31).add(poz32).add(poz33).add(poz34).add(poz35));
      return pozdivisor;
    }

    /** poz48 = (poz44*(poz27+poz28+poz29+poz33+poz34+poz35)+poz46*(poz24+poz25+poz26+poz30+poz31+poz32))/(poz24+poz25+poz26
    +poz27+poz28+poz29+poz30+poz31+poz32+poz33+poz34+poz35)
     *
     */
    public PdBd poz48Obl() {
      // Besides the twelve inputs, this needs the two rates poz44 and poz46. It reads no other
      // derived field, so it can run right after the inputs are set.
      if (poz27 == null) {
        throw new NullPointerException("Pole poz27 nie zostalo zainicjowane.");
      }
      if (poz26 == null) {
        throw new NullPointerException("Pole poz26 nie zostalo zainicjowane.");
      }
      if (poz25 == null) {
        throw new NullPointerException("Pole poz25 nie zostalo zainicjowane.");
      }
      if (poz24 == null) {
        throw new NullPointerException("Pole poz24 nie zostalo zainicjowane.");
      }
      if (poz46 == null) {
        throw new NullPointerException("Pole poz46 nie zostalo zainicjowane.");
      }
      if (poz44 == null) {
        throw new NullPointerException("Pole poz44 nie zostalo zainicjowane.");
      }
      if (poz35 == null) {
        throw new NullPointerException("Pole poz35 nie zostalo zainicjowane.");
      }
      if (poz34 == null) {
        throw new NullPointerException("Pole poz34 nie zostalo zainicjowane.");
      }
      if (poz33 == null) {
        throw new NullPointerException("Pole poz33 nie zostalo zainicjowane.");
      }
      if (poz32 == null) {
        throw new NullPointerException("Pole poz32 nie zostalo zainicjowane.");
      }
      if (poz31 == null) {
        throw new NullPointerException("Pole poz31 nie zostalo zainicjowane.");
      }
      if (poz29 == null) {
        throw new NullPointerException("Pole poz29 nie zostalo zainicjowane.");
      }
      if (poz30 == null) {
        throw new NullPointerException("Pole poz30 nie zostalo zainicjowane.");
      }
      if (poz28 == null) {
        throw new NullPointerException("Pole poz28 nie zostalo zainicjowane.");
      }
      // poz44 weights the sum of poz27, 28, 29, 33, 34, 35, and poz46 weights the sum of poz24,
      // 25, 26, 30, 31, 32. The total is divided by all twelve, which gives a weighted average of
      // the two rates. The whole numerator is built before the single division, so rounding
      // happens once, at DIVIDE_SCALE places with HALF_UP. For example, poz24=30, poz27=10, others
      // 0, poz44=2, poz46=4 gives (2*10+4*30)/40 = 3.5000000000.
      poz48 = new PdBd(poz44.multiply(poz27.add(poz28).add(poz29).add(poz33).add(poz34).add(poz35)).add(poz46.multiply(poz24.add(poz25).add(poz26).add(poz30).add(poz31).add(poz32))).divide(poz24.add(poz25).add(poz26).add(poz27).add(poz28).add(poz29).add(poz30).add(poz31).add(poz32).add(poz33).add(poz34).add(poz35),DIVIDE_SCALE,BigDecimal.ROUND_HALF_UP));
      return poz48;
    }

    /** poz49 = (poz43-poz42)*(poz24+poz25+poz26+poz30+poz31+poz32)/(poz24+poz25+poz26+poz27+poz28+poz29+poz30+poz31+poz32+poz33+poz34
    +poz35)
     *
     */
    public PdBd poz49Obl() {
      // poz43 must already be computed or set. Calling this before poz43Obl throws here, even when
      // every other operand is present.
      if (poz27 == null) {
        throw new NullPointerException("Pole poz27 nie zostalo zainicjowane.");
      }
      if (poz26 == null) {
        throw new NullPointerException("Pole poz26 nie zostalo zainicjowane.");
      }
      if (poz25 == null) {
        throw new NullPointerException("Pole poz25 nie zostalo zainicjowane.");
      }
      if (poz24 == null) {
        throw new NullPointerException("Pole poz24 nie zostalo zainicjowane.");
      }
      if (poz43 == null) {
        throw new NullPointerException("Pole poz43 nie zostalo zainicjowane.");
      }
      if (poz42 == null) {
        throw new NullPointerException("Pole poz42 nie zostalo zainicjowane.");
      }
      if (poz35 == null) {
        throw new NullPointerException("Pole poz35 nie zostalo zainicjowane.");
      }
      if (poz34 == null) {
        throw new NullPointerException("Pole poz34 nie zostalo zainicjowane.");
      }
      if (poz33 == null) {
        throw new NullPointerException("Pole poz33 nie zostalo zainicjowane.");
      }
      if (poz32 == null) {
        throw new NullPointerException("Pole poz32 nie zostalo zainicjowane.");
      }
      if (poz29 == null) {
        throw new NullPointerException("Pole poz29 nie zostalo zainicjowane.");
      }
      if (poz31 == null) {
        throw new NullPointerException("Pole poz31 nie zostalo zainicjowane.");
      }
      if (poz28 == null) {
        throw new NullPointerException("Pole poz28 nie zostalo zainicjowane.");
      }
      if (poz30 == null) {
        throw new NullPointerException("Pole poz30 nie zostalo zainicjowane.");
      }
      // The difference poz43-poz42 is scaled by the share of the group poz24, 25, 26, 30, 31, 32
      // in the twelve-term total. Multiplying before dividing keeps full precision until the one
      // HALF_UP rounding to ten places. For example, poz43=50, poz42=40, poz24=1, poz27=2, others
      // 0: 10*1/3 = 3.3333333333. With poz43 below poz42 the result is negative.
      poz49 = new PdBd(poz43.subtract(poz42).multiply(poz24.add(poz25).add(poz26).add(poz30).add(poz31).add(poz32)).divide( poz24.add(poz25).add(poz26).add(poz27).add(poz28).add(poz29).add(poz30).add(poz31).add(poz32).add(poz33).add(poz34).add(poz35),DIVIDE_SCALE,BigDecimal.ROUND_HALF_UP));
      return poz49;
    }

    /** poz39p48 = poz39+poz48
     *
     */
    public PdBd poz39p48Obl() {
      // This depends on poz48, so poz48Obl or ustawPoz48 must run before it. poz39 is a plain
      // input.
      if (poz48 == null) {
        throw new NullPointerException("Pole poz48 nie zostalo zainicjowane.");
      }
      if (poz39 == null) {
        throw new NullPointerException("Pole poz39 nie zostalo zainicjowane.");
      }
      // For example, poz39=50 and poz48=3.5 give 53.5. Any ten-place rounding already done inside
      // poz48 carries into this sum.
      poz39p48 = new PdBd(poz39.add(poz48));
      return poz39p48;
    }

    /** poz38m40m41p49 = poz38-poz40-poz41+poz49
     *
     */
    public PdBd poz38m40m41p49Obl() {
      // poz49 must come from poz49Obl or ustawPoz49, which in turn needs poz43. The other three
      // operands are plain inputs.
      if (poz49 == null) {
        throw new NullPointerException("Pole poz49 nie zostalo zainicjowane.");
      }
      if (poz41 == null) {
        throw new NullPointerException("Pole poz41 nie zostalo zainicjowane.");
      }
      if (poz40 == null) {
        throw new NullPointerException("Pole poz40 nie zostalo zainicjowane.");
      }
      if (poz38 == null) {
        throw new NullPointerException("Pole poz38 nie zostalo zainicjowane.");
      }
      // The steps run left to right: poz40 and poz41 are subtracted from poz38, then poz49 is
      // added. For example, 100-20-5+3.5 = 78.5. A negative result is kept as it is.
      poz38m40m41p49 = new PdBd(poz38.subtract(poz40).subtract(poz41).add(poz49));
      return poz38m40m41p49;
    }

    /** poz49p48p39m40m41 = poz49+poz48+poz39-poz40-poz41
     *
     */
    public PdBd poz49p48p39m40m41Obl() {
      // This needs both poz48 and poz49. In practice poz43Obl, poz48Obl and poz49Obl (or the
      // matching setters) must all run first.
      if (poz49 == null) {
        throw new NullPointerException("Pole poz49 nie zostalo zainicjowane.");
      }
      if (poz48 == null) {
        throw new NullPointerException("Pole poz48 nie zostalo zainicjowane.");
      }
      if (poz41 == null) {
        throw new NullPointerException("Pole poz41 nie zostalo zainicjowane.");
      }
      if (poz39 == null) {
        throw new NullPointerException("Pole poz39 nie zostalo zainicjowane.");
      }
      if (poz40 == null) {
        throw new NullPointerException("Pole poz40 nie zostalo zainicjowane.");
      }
      // The expression equals poz39p48 plus poz49 minus poz40 and poz41, but it is recomputed from
      // the base fields and does not read poz39p48. For example, poz49=3.5, poz48=4, poz39=50,
      // poz40=20, poz41=5 gives 32.5.
      poz49p48p39m40m41 = new PdBd(poz49.add(poz48).add(poz39).subtract(poz40).subtract(poz41));
      return poz49p48p39m40m41;
    }

    /** poz48p49 = poz48+poz49;
     *
     */
    public PdBd poz48p49Obl() {
      // Both operands are derived values, so poz48Obl and poz49Obl, or their setters, must have
      // run.
      if (poz49 == null) {
        throw new NullPointerException("Pole poz49 nie zostalo zainicjowane.");
      }
      if (poz48 == null) {
        throw new NullPointerException("Pole poz48 nie zostalo zainicjowane.");
      }
      // Addition is exact, so the result carries whatever rounding poz48 and poz49 already got in
      // their own divisions.
      poz48p49 = new PdBd(poz48.add(poz49));
      return poz48p49;
    }

    /**
     * Zaokragla wartosc do dwoch miejsc po przecinku (HALF_UP).
     *
     * @param wartosc BigDecimal
     * @return double
     */
    public double zaokraglij(BigDecimal wartosc) {

      // The value is rounded half up to two places before the conversion to double. For example,
      // 2.345 becomes 2.35 and -2.345 becomes -2.35, since HALF_UP rounds away from zero on a tie.
      // The double may still not hold the two-place value exactly. A null argument throws
      // NullPointerException on the setScale call.
      return wartosc.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Zamienia liczbe na tekst z przecinkiem i co najmniej dwoma miejscami po przecinku.
     *
     * @param wartosc double
     * @return String
     */
    public String dajString(double wartosc) {

      // String.valueOf(double) writes a point for every finite value, and this line swaps it for a
      // comma. Values of 10^7 or more, or below 10^-3, come out in E notation, such as "1,0E7".
      String s1 = String.valueOf(wartosc).replace('.', ',');

      // dodaj zera PRZED wyswietleniem
      int p = s1.indexOf(',');

      // For a double, this branch is reached only with text that has no point, which means NaN or
      // the infinities. These get ",00" appended to their text.
      if (p == -1) {
        s1 += ",00";
      }
      else if (p == s1.length() - 2) {
        s1 += "0";
      }
      return s1;
    }


    /**
     * Zamienia wartosci ujemne na zero.
     *
     */
    public double filtrNeg(double wartosc) {
       // Only values strictly below zero are replaced. NaN fails the comparison and is returned as
       // is, and so is negative zero, since -0.0 < 0 is false.
       if (wartosc < 0) {
         return 0;
       }
       else return wartosc;
    }


    /**
     * This is the number of decimal places kept by the two divisions in poz48Obl and poz49Obl,
     * both rounded HALF_UP. It is an instance field, not static, so it is not shared like the cns
     * constants.
     */
    final int DIVIDE_SCALE = 10;

    /**
     * new BigDecimal(double) keeps the exact binary value of the double, not the decimal text.
     * Because of this, 0.9, 0.7, 1.3 and 1.1 are built from their decimal text instead. The values
     * 1.0, 0.5 and 0.75 are exact.
     */
    public static final BigDecimal cns0_9 = new BigDecimal("0.9");
    /**
     * Built from doubles, these three have scales 0, 1 and 2 (1, 0.5, 0.75). These scales add to
     * the operand scales in the unrounded products of poz43Obl.
     */
    public static final BigDecimal cns1 = new BigDecimal(1.0);
    public static final BigDecimal cns0_7 = new BigDecimal("0.7");
    public static final BigDecimal cns1_3 = new BigDecimal("1.3");
    public static final BigDecimal cns0_5 = new BigDecimal(0.5);
    public static final BigDecimal cns1_1 = new BigDecimal("1.1");
    public static final BigDecimal cns0_75 = new BigDecimal(0.75);

    /**
     * Every position starts as null, and each Obl method rejects null operands with
     * NullPointerException. Each needed input must therefore be set through an ustaw overload
     * before the calculation that reads it. The twelve inputs poz24..poz35 form two groups of six,
     * which poz48Obl and poz49Obl treat differently: poz24, 25, 26, 30, 31, 32 and poz27, 28, 29,
     * 33, 34, 35.
     */
    private PdBd poz25 = null;
    private PdBd poz24 = null;
    private PdBd poz39 = null;
    private PdBd poz38 = null;
    private PdBd poz35 = null;
    private PdBd poz34 = null;
    private PdBd poz33 = null;
    private PdBd poz32 = null;
    private PdBd poz31 = null;
    private PdBd poz30 = null;
    /**
     * poz49, poz48 and poz43 hold results of Obl methods but are also read as operands by later
     * methods. They behave as inputs to those methods whether they were computed or set directly.
     */
    private PdBd poz49 = null;
    private PdBd poz48 = null;
    private PdBd poz47 = null;
    private PdBd poz46 = null;
    private PdBd poz45 = null;
    private PdBd poz44 = null;
    private PdBd poz43 = null;
    private PdBd poz42 = null;
    private PdBd poz41 = null;
    private PdBd poz40 = null;
    private PdBd poz29 = null;
    private PdBd poz28 = null;
    private PdBd poz27 = null;
    private PdBd poz26 = null;
    /**
     * These hold combined results. Each is written only by its Obl method or its ustaw setter and
     * is never recomputed automatically when an input changes.
     */
    private PdBd poz39p48 = null;
    private PdBd poz49p48p39m40m41 = null;
    private PdBd poz48p49 = null;
    private PdBd poz38m40m41p49 = null;
    private PdBd poz42m45 = null;
    private PdBd pozdivisor = null;
    private PdBd poz43p45 = null;

    /**
     * Each setter wraps the argument in a new PdBd, replaces the previous object and returns the
     * new one. The BigDecimal, double and String overloads differ only in what the PdBd
     * constructor receives.
     */
    public PdBd ustawPoz25(BigDecimal wartosc) {
      poz25 = new PdBd(wartosc);
      return poz25;
    }

    public PdBd ustawPoz25(double wartosc) {
      poz25 = new PdBd(wartosc);
      return poz25;
    }

    public PdBd ustawPoz25(String wartosc) {
      poz25 = new PdBd(wartosc);
      return poz25;
    }

    /**
     * This returns null until one of the ustaw overloads has run. The getter does not compute
     * anything.
     */
    public PdBd dajPoz25() {
      return poz25;
    }
    public PdBd ustawPoz24(BigDecimal wartosc) {
      poz24 = new PdBd(wartosc);
      return poz24;
    }

    public PdBd ustawPoz24(double wartosc) {
      poz24 = new PdBd(wartosc);
      return poz24;
    }

    public PdBd ustawPoz24(String wartosc) {
      poz24 = new PdBd(wartosc);
      return poz24;
    }

    public PdBd dajPoz24() {
      return poz24;
    }
    public PdBd ustawPoz39(BigDecimal wartosc) {
      poz39 = new PdBd(wartosc);
      return poz39;
    }

    public PdBd ustawPoz39(double wartosc) {
      poz39 = new PdBd(wartosc);
      return poz39;
    }

    public PdBd ustawPoz39(String wartosc) {
      poz39 = new PdBd(wartosc);
      return poz39;
    }

    public PdBd dajPoz39() {
      return poz39;
    }
    public PdBd ustawPoz38(BigDecimal wartosc) {
      poz38 = new PdBd(wartosc);
      return poz38;
    }

    public PdBd ustawPoz38(double wartosc) {
      poz38 = new PdBd(wartosc);
      return poz38;
    }

    public PdBd ustawPoz38(String wartosc) {
      poz38 = new PdBd(wartosc);
      return poz38;
    }

    public PdBd dajPoz38() {
      return poz38;
    }
    public PdBd ustawPoz35(BigDecimal wartosc) {
      poz35 = new PdBd(wartosc);
      return poz35;
    }

    public PdBd ustawPoz35(double wartosc) {
      poz35 = new PdBd(wartosc);
      return poz35;
    }

    public PdBd ustawPoz35(String wartosc) {
      poz35 = new PdBd(wartosc);
      return poz35;
    }

    public PdBd dajPoz35() {
      return poz35;
    }
    public PdBd ustawPoz34(BigDecimal wartosc) {
      poz34 = new PdBd(wartosc);
      return poz34;
    }

    public PdBd ustawPoz34(double wartosc) {
      poz34 = new PdBd(wartosc);
      return poz34;
    }

    public PdBd ustawPoz34(String wartosc) {
      poz34 = new PdBd(wartosc);
      return poz34;
    }

    public PdBd dajPoz34() {
      return poz34;
    }
    public PdBd ustawPoz33(BigDecimal wartosc) {
      poz33 = new PdBd(wartosc);
      return poz33;
    }

    public PdBd ustawPoz33(double wartosc) {
      poz33 = new PdBd(wartosc);
      return poz33;
    }

    public PdBd ustawPoz33(String wartosc) {
      poz33 = new PdBd(wartosc);
      return poz33;
    }

    public PdBd dajPoz33() {
      return poz33;
    }
    public PdBd ustawPoz32(BigDecimal wartosc) {
      poz32 = new PdBd(wartosc);
      return poz32;
    }

    public PdBd ustawPoz32(double wartosc) {
      poz32 = new PdBd(wartosc);
      return poz32;
    }

    public PdBd ustawPoz32(String wartosc) {
      poz32 = new PdBd(wartosc);
      return poz32;
    }

    public PdBd dajPoz32() {
      return poz32;
    }
    public PdBd ustawPoz31(BigDecimal wartosc) {
      poz31 = new PdBd(wartosc);
      return poz31;
    }

    public PdBd ustawPoz31(double wartosc) {
      poz31 = new PdBd(wartosc);
      return poz31;
    }

    public PdBd ustawPoz31(String wartosc) {
      poz31 = new PdBd(wartosc);
      return poz31;
    }

    public PdBd dajPoz31() {
      return poz31;
    }
    public PdBd ustawPoz30(BigDecimal wartosc) {
      poz30 = new PdBd(wartosc);
      return poz30;
    }

    public PdBd ustawPoz30(double wartosc) {
      poz30 = new PdBd(wartosc);
      return poz30;
    }

    public PdBd ustawPoz30(String wartosc) {
      poz30 = new PdBd(wartosc);
      return poz30;
    }

    public PdBd dajPoz30() {
      return poz30;
    }
    public PdBd ustawPoz47(BigDecimal wartosc) {
      poz47 = new PdBd(wartosc);
      return poz47;
    }

    public PdBd ustawPoz47(double wartosc) {
      poz47 = new PdBd(wartosc);
      return poz47;
    }

    public PdBd ustawPoz47(String wartosc) {
      poz47 = new PdBd(wartosc);
      return poz47;
    }

    public PdBd dajPoz47() {
      return poz47;
    }
    public PdBd ustawPoz46(BigDecimal wartosc) {
      poz46 = new PdBd(wartosc);
      return poz46;
    }

    public PdBd ustawPoz46(double wartosc) {
      poz46 = new PdBd(wartosc);
      return poz46;
    }

    public PdBd ustawPoz46(String wartosc) {
      poz46 = new PdBd(wartosc);
      return poz46;
    }

    public PdBd dajPoz46() {
      return poz46;
    }
    public PdBd ustawPoz45(BigDecimal wartosc) {
      poz45 = new PdBd(wartosc);
      return poz45;
    }

    public PdBd ustawPoz45(double wartosc) {
      poz45 = new PdBd(wartosc);
      return poz45;
    }

    public PdBd ustawPoz45(String wartosc) {
      poz45 = new PdBd(wartosc);
      return poz45;
    }

    public PdBd dajPoz45() {
      return poz45;
    }
    public PdBd ustawPoz44(BigDecimal wartosc) {
      poz44 = new PdBd(wartosc);
      return poz44;
    }

    public PdBd ustawPoz44(double wartosc) {
      poz44 = new PdBd(wartosc);
      return poz44;
    }

    public PdBd ustawPoz44(String wartosc) {
      poz44 = new PdBd(wartosc);
      return poz44;
    }

    public PdBd dajPoz44() {
      return poz44;
    }
    public PdBd ustawPoz42(BigDecimal wartosc) {
      poz42 = new PdBd(wartosc);
      return poz42;
    }

    public PdBd ustawPoz42(double wartosc) {
      poz42 = new PdBd(wartosc);
      return poz42;
    }

    public PdBd ustawPoz42(String wartosc) {
      poz42 = new PdBd(wartosc);
      return poz42;
    }

    public PdBd dajPoz42() {
      return poz42;
    }
    public PdBd ustawPoz41(BigDecimal wartosc) {
      poz41 = new PdBd(wartosc);
      return poz41;
    }

    public PdBd ustawPoz41(double wartosc) {
      poz41 = new PdBd(wartosc);
      return poz41;
    }

    public PdBd ustawPoz41(String wartosc) {
      poz41 = new PdBd(wartosc);
      return poz41;
    }

    public PdBd dajPoz41() {
      return poz41;
    }
    public PdBd ustawPoz40(BigDecimal wartosc) {
      poz40 = new PdBd(wartosc);
      return poz40;
    }

    public PdBd ustawPoz40(double wartosc) {
      poz40 = new PdBd(wartosc);
      return poz40;
    }

    public PdBd ustawPoz40(String wartosc) {
      poz40 = new PdBd(wartosc);
      return poz40;
    }

    public PdBd dajPoz40() {
      return poz40;
    }
    public PdBd ustawPoz29(BigDecimal wartosc) {
      poz29 = new PdBd(wartosc);
      return poz29;
    }

    public PdBd ustawPoz29(double wartosc) {
      poz29 = new PdBd(wartosc);
      return poz29;
    }

    public PdBd ustawPoz29(String wartosc) {
      poz29 = new PdBd(wartosc);
      return poz29;
    }

    public PdBd dajPoz29() {
      return poz29;
    }
    public PdBd ustawPoz28(BigDecimal wartosc) {
      poz28 = new PdBd(wartosc);
      return poz28;
    }

    public PdBd ustawPoz28(double wartosc) {
      poz28 = new PdBd(wartosc);
      return poz28;
    }

    public PdBd ustawPoz28(String wartosc) {
      poz28 = new PdBd(wartosc);
      return poz28;
    }

    public PdBd dajPoz28() {
      return poz28;
    }
    public PdBd ustawPoz27(BigDecimal wartosc) {
      poz27 = new PdBd(wartosc);
      return poz27;
    }

    public PdBd ustawPoz27(double wartosc) {
      poz27 = new PdBd(wartosc);
      return poz27;
    }

    public PdBd ustawPoz27(String wartosc) {
      poz27 = new PdBd(wartosc);
      return poz27;
    }

    public PdBd dajPoz27() {
      return poz27;
    }
    public PdBd ustawPoz26(BigDecimal wartosc) {
      poz26 = new PdBd(wartosc);
      return poz26;
    }

    public PdBd ustawPoz26(double wartosc) {
      poz26 = new PdBd(wartosc);
      return poz26;
    }

    public PdBd ustawPoz26(String wartosc) {
      poz26 = new PdBd(wartosc);
      return poz26;
    }

    public PdBd dajPoz26() {
      return poz26;
    }
    /**
     * Setting a derived position directly skips its formula. The stored value then stays until the
     * matching Obl method overwrites it.
     */
    public PdBd ustawPoz39p48(BigDecimal wartosc) {
      poz39p48 = new PdBd(wartosc);
      return poz39p48;
    }

    public PdBd ustawPoz39p48(double wartosc) {
      poz39p48 = new PdBd(wartosc);
      return poz39p48;
    }

    public PdBd ustawPoz39p48(String wartosc) {
      poz39p48 = new PdBd(wartosc);
      return poz39p48;
    }

    public PdBd dajPoz39p48() {
      return poz39p48;
    }
    public PdBd ustawPoz49p48p39m40m41(BigDecimal wartosc) {
      poz49p48p39m40m41 = new PdBd(wartosc);
      return poz49p48p39m40m41;
    }

    public PdBd ustawPoz49p48p39m40m41(double wartosc) {
      poz49p48p39m40m41 = new PdBd(wartosc);
      return poz49p48p39m40m41;
    }

    public PdBd ustawPoz49p48p39m40m41(String wartosc) {
      poz49p48p39m40m41 = new PdBd(wartosc);
      return poz49p48p39m40m41;
    }

    public PdBd dajPoz49p48p39m40m41() {
      return poz49p48p39m40m41;
    }
    public PdBd ustawPoz48p49(BigDecimal wartosc) {
      poz48p49 = new PdBd(wartosc);
      return poz48p49;
    }

    public PdBd ustawPoz48p49(double wartosc) {
      poz48p49 = new PdBd(wartosc);
      return poz48p49;
    }

    public PdBd ustawPoz48p49(String wartosc) {
      poz48p49 = new PdBd(wartosc);
      return poz48p49;
    }

    public PdBd dajPoz48p49() {
      return poz48p49;
    }
    public PdBd ustawPoz38m40m41p49(BigDecimal wartosc) {
      poz38m40m41p49 = new PdBd(wartosc);
      return poz38m40m41p49;
    }

    public PdBd ustawPoz38m40m41p49(double wartosc) {
      poz38m40m41p49 = new PdBd(wartosc);
      return poz38m40m41p49;
    }

    public PdBd ustawPoz38m40m41p49(String wartosc) {
      poz38m40m41p49 = new PdBd(wartosc);
      return poz38m40m41p49;
    }

    public PdBd dajPoz38m40m41p49() {
      return poz38m40m41p49;
    }
    /**
     * Setting poz49 here lets poz38m40m41p49Obl, poz49p48p39m40m41Obl and poz48p49Obl run without
     * poz49Obl, and so without poz43.
     */
    public PdBd ustawPoz49(BigDecimal wartosc) {
      poz49 = new PdBd(wartosc);
      return poz49;
    }

    public PdBd ustawPoz49(double wartosc) {
      poz49 = new PdBd(wartosc);
      return poz49;
    }

    public PdBd ustawPoz49(String wartosc) {
      poz49 = new PdBd(wartosc);
      return poz49;
    }

    public PdBd dajPoz49() {
      return poz49;
    }
    /**
     * A poz48 set here is used by poz39p48Obl, poz49p48p39m40m41Obl and poz48p49Obl in place of
     * the weighted average from poz48Obl.
     */
    public PdBd ustawPoz48(BigDecimal wartosc) {
      poz48 = new PdBd(wartosc);
      return poz48;
    }

    public PdBd ustawPoz48(double wartosc) {
      poz48 = new PdBd(wartosc);
      return poz48;
    }

    public PdBd ustawPoz48(String wartosc) {
      poz48 = new PdBd(wartosc);
      return poz48;
    }

    public PdBd dajPoz48() {
      return poz48;
    }
    public PdBd ustawPoz42m45(BigDecimal wartosc) {
      poz42m45 = new PdBd(wartosc);
      return poz42m45;
    }

    public PdBd ustawPoz42m45(double wartosc) {
      poz42m45 = new PdBd(wartosc);
      return poz42m45;
    }

    public PdBd ustawPoz42m45(String wartosc) {
      poz42m45 = new PdBd(wartosc);
      return poz42m45;
    }

    public PdBd dajPoz42m45() {
      return poz42m45;
    }
    /**
     * pozdivisor set here is not read by poz48Obl or poz49Obl, which build their divisor from the
     * twelve inputs themselves.
     */
    public PdBd ustawPozdivisor(BigDecimal wartosc) {
      pozdivisor = new PdBd(wartosc);
      return pozdivisor;
    }

    public PdBd ustawPozdivisor(double wartosc) {
      pozdivisor = new PdBd(wartosc);
      return pozdivisor;
    }

    public PdBd ustawPozdivisor(String wartosc) {
      pozdivisor = new PdBd(wartosc);
      return pozdivisor;
    }

    public PdBd dajPozdivisor() {
      return pozdivisor;
    }
    /**
     * A poz43 set here is what poz43p45Obl and poz49Obl read, so those two can run without
     * poz43Obl. A later poz43Obl call replaces the value.
     */
    public PdBd ustawPoz43(BigDecimal wartosc) {
      poz43 = new PdBd(wartosc);
      return poz43;
    }

    public PdBd ustawPoz43(double wartosc) {
      poz43 = new PdBd(wartosc);
      return poz43;
    }

    public PdBd ustawPoz43(String wartosc) {
      poz43 = new PdBd(wartosc);
      return poz43;
    }

    /**
     * This returns null until poz43Obl or an ustawPoz43 overload has run.
     */
    public PdBd dajPoz43() {
      return poz43;
    }
    /**
     * Like the other derived setters, this replaces whatever poz43p45Obl stored. The next call to
     * poz43p45Obl overwrites it again.
     */
    public PdBd ustawPoz43p45(BigDecimal wartosc) {
      poz43p45 = new PdBd(wartosc);
      return poz43p45;
    }

    public PdBd ustawPoz43p45(double wartosc) {
      poz43p45 = new PdBd(wartosc);
      return poz43p45;
    }

    public PdBd ustawPoz43p45(String wartosc) {
      poz43p45 = new PdBd(wartosc);
      return poz43p45;
    }

    /**
     * This returns null until poz43p45Obl or an ustawPoz43p45 overload has stored a value.
     */
    public PdBd dajPoz43p45() {
      return poz43p45;
    }


}
