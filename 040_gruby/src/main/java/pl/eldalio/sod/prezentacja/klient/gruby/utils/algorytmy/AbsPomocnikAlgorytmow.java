package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.math.BigDecimal;

/**
 * Klasa bazowa zawierajaca wspolne metody pomocnicze algorytmow.
 */
public class AbsPomocnikAlgorytmow {

    /**
     * These constants carry their written scale, and BigDecimal.equals is scale-sensitive, so MN0
     * is not equal to BigDecimal.ZERO. Compare with compareTo.
     */
    protected final static BigDecimal MN0 = new BigDecimal("0.0");
    protected final static BigDecimal MN028 = new BigDecimal("0.28");
    protected final static BigDecimal MN036 = new BigDecimal("0.36");
    protected final static BigDecimal MN04 = new BigDecimal("0.4");
    protected final static BigDecimal MN049 = new BigDecimal("0.49");
    protected final static BigDecimal MN05 = new BigDecimal("0.5");
    protected final static BigDecimal MN063 = new BigDecimal("0.63");
    protected final static BigDecimal MN07 = new BigDecimal("0.7");
    protected final static BigDecimal MN075 = new BigDecimal("0.75");
    protected final static BigDecimal MN081 = new BigDecimal("0.81");
    protected final static BigDecimal MN09 = new BigDecimal("0.9");
    protected final static BigDecimal MN095 = new BigDecimal("0.95");
    protected final static BigDecimal MN1 = new BigDecimal("1.0");
    protected final static BigDecimal MN11 = new BigDecimal("1.1");
    protected final static BigDecimal MN125 = new BigDecimal("1.25");
    protected final static BigDecimal MN13 = new BigDecimal("1.3");
    protected final static BigDecimal MN145 = new BigDecimal("1.45");

    protected static final int DIVIDE_SCALE = 10;


    /** Metoda dokonujaca zaokraglenia liczby do 2 miejsc po przecinku i
     * zwracajaca liczbe typu DOUBLE */
    protected static double zaokraglij(BigDecimal wartosc) {
        // HALF_UP rounds ties away from zero, e.g. 2.345 becomes 2.35 and -2.345 becomes -2.35.
        wartosc = wartosc.setScale(2, BigDecimal.ROUND_HALF_UP);
        return wartosc.doubleValue();
    }

    protected static String dajString(double d) {
        String s = null;
        // Liczba prob
        int ileProb = 5;
        boolean re = false;

        for (int i = 0; i < ileProb; i++) {
            try {
                s = String.valueOf(d).replace('.', ',');
                re = false;

            } catch (RuntimeException re1) {
                re = true;
            }

            if (!re) {
                break;
            }
        }
        if (s.charAt(0) == ',') s = "0" + s;

        // "NaN" from String.valueOf starts with 'N' and is mapped to "0,00".
        if (s.charAt(0) == 'N'){
            s="0,00";
        }

        // Pads a single fractional digit, e.g. "1,5" becomes "1,50".
        if (s.indexOf(',') == s.length() - 2) s = s + "0";

        return s;
    }

    /** Metoda zamienia liczbe typu double na BigDecimal poprzez jej
     * reprezentacje tekstowa */
    protected static BigDecimal doubleToBigDecimal(double d) {
        // Double.toString gives the shortest decimal that round-trips, so 0.1 becomes exactly 0.1
        // here, not the long binary expansion that new BigDecimal(double) would produce.
        String strind = Double.toString(d);
        BigDecimal bigIndeks = new BigDecimal(strind);
        return bigIndeks;
    }

    protected static String dajWartoscPoprawna(double d) {
        String s = null;
        // Liczba prob
        int ileProb = 5;
        boolean re = false;

        for (int i = 0; i < ileProb; i++) {
            try {
                s = String.valueOf(d).replace('.', ',');

                re = false;

                // Niepoprawne wartosci
                // Pusty napis - "" lub ,00
                if ("".equals(s) || ",00".equals(s)) {
                    return "0,00";
                }

                // Jesli na ostatnim miejscu po przecinku jest cyfra
                if (s.indexOf(',') == s.length() - 2) {
                    return s + "0";
                }

                // Jesli nie ma wcale przecinka
                if (s.indexOf(',') == -1) {
                    return s + ",00";
                }

            } catch (RuntimeException re1) {
                re = true;
            }

            if (!re) {
                return s;
            }
        }

        return s;
    }

    protected static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        // A fixed scale of 10 with HALF_UP keeps non-terminating quotients from throwing, e.g. 1/3
        // gives 0.3333333333. A zero divisor still throws ArithmeticException.
        return dividend.divide(divisor, DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP);
    }

     /** Metoda dokonujaca zamiany wartosci STRING na wartosc BIGDECIMAL. Przyjmuje
     * nawet wartosci z ',' */
    protected BigDecimal stringToBigDecimal(String value) {
        // Accepts a comma as the decimal separator, e.g. "1,5" parses as 1.5.
        value = value.replace(',', '.');
        return new BigDecimal(value);
    }

    /** Metoda podobna do metody stringToBigDecimal. Roznica polega na
     * braku wyjatku. Metody powinny byc uzywane w sytuacjach gdzie
     * nie gwarantujemy ze pole bedzie wypelnione */
    protected BigDecimal stringToBigDecimalSafe(String value) {
        try {
            // Any failure, including null or unparsable text, yields MN0 instead of an exception.
            return stringToBigDecimal(value);
        } catch (Exception e) {
            return MN0;
        }
    }

    /** Podobna do parseInt */
    protected int stringToInt(String value) {
        int i;
        try {
            // Null or non-numeric text, e.g. "12a", yields 0.
            i = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            i = 0;
        }
        return i;
    }

}
