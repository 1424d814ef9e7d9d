/*
 * Computes four linked money amounts from sixteen numeric inputs held in static fields, which are
 * either read from the controls of the first page in DaneGlobalne.cc.strony or passed in as
 * doubles. The no-argument oblicz zeroes the inputs and walks the page's controls to load them by
 * XPath and to remember the four output controls. It then computes the amounts in a fixed order
 * and writes each back as a comma-decimal string. The double-argument oblicz loads the same
 * statics and returns the four amounts in a Hashtable instead. The steps share state: the second
 * and fourth read kwotaUstalona left by the first, and the third reads kwPomniejszenia left by the
 * second, so they must run in that order.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

import java.math.BigDecimal;
import java.util.Hashtable;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Pomocnik do algorytmów obliczających kwoty dofinansowania
 */
public class PomocnikAlgorytmow3 {
    
    /**
     * Inputs of the calculation, shared by every method below; they start at exact zero, are reset
     * to MN0 by pobierzWartosci and are overwritten by the double-argument oblicz.
     */
    private static BigDecimal wynOsiagane = new BigDecimal(0.00d);
    private static BigDecimal wynWyplacone = new BigDecimal(0.00d);
    private static BigDecimal wynMinimalne = new BigDecimal(0.00d);
    private static BigDecimal pomniejszenia = new BigDecimal(0.00d);
    /**
     * Twelve counts in the chron and norm groups; those with an S after the prefix get the reduced
     * factors 0.9 and 0.7 in dajKwoteUstalona, and the S and non-S counts are summed separately
     * for the two divisions.
     */
    private static BigDecimal chronZnaczny = new BigDecimal(0.00d);
    private static BigDecimal chronUmiarkowany = new BigDecimal(0.00d);
    private static BigDecimal chronLekki = new BigDecimal(0.00d);
    private static BigDecimal chronSZnaczny = new BigDecimal(0.00d);
    private static BigDecimal chronSUmiarkowany = new BigDecimal(0.00d);
    private static BigDecimal chronSLekki = new BigDecimal(0.00d);
    private static BigDecimal normZnaczny = new BigDecimal(0.00d);
    private static BigDecimal normUmiarkowany = new BigDecimal(0.00d);
    private static BigDecimal normLekki = new BigDecimal(0.00d);
    private static BigDecimal normSZnaczny = new BigDecimal(0.00d);
    private static BigDecimal normSUmiarkowany = new BigDecimal(0.00d);
    private static BigDecimal normSLekki = new BigDecimal(0.00d);
    /**
     * Each result is kept unrounded in a BigDecimal next to the control it is written to; a later
     * step reads the earlier step's BigDecimal, not its rounded double, and the controls are set
     * only during pobierzWartosci.
     */
    private static BigDecimal kwotaUstalona = new BigDecimal(0.00d);
    private static IWartoscPola poleKwotaUstalona = null;
    private static BigDecimal kwPomniejszenia = new BigDecimal(0.00d);
    private static IWartoscPola poleKwPomniejszenia = null;
    private static BigDecimal kwDofNalezna = new BigDecimal(0.00d);
    private static IWartoscPola poleKwDofNalezna = null;
    private static BigDecimal kwDofZfron = new BigDecimal(0.00d);
    private static IWartoscPola poleKwDofZfron = null;
    /**
     * Digits kept by the two divisions before zaokraglij cuts the result to two decimals.
     */
    private static final int DIVIDE_SCALE = 10;
    
    // do obliczen
    private static final BigDecimal MN0 = new BigDecimal("0.0");
    private static final BigDecimal MN1 = new BigDecimal("1.0");
    /**
     * The factors 0.9 and 0.7 weight the S counts inside each group sum, while 1.3, 1.1, 0.5 and
     * 0.75 weight the group sums in dajKwoteUstalona.
     */
    private static final BigDecimal MN09 = new BigDecimal("0.9");
    private static final BigDecimal MN07 = new BigDecimal("0.7");
    private static final BigDecimal MN05 = new BigDecimal("0.5");
    private static final BigDecimal MN11 = new BigDecimal("1.1");
    private static final BigDecimal MN13 = new BigDecimal("1.3");
    private static final BigDecimal MN075 = new BigDecimal("0.75");
    
    /**
     * Reads the form, then writes all four results back; the first page must hold all four output
     * controls, since a control not found leaves its static reference null, or pointing at the
     * control found by an earlier call.
     */
    public static void oblicz() {
        // Must run first: it resets the inputs and captures the output controls that the four
        // calls below write to.
        pobierzWartosci();
        
        // The order matters: kwotaPoPomniejszeniach reads the kwotaUstalona set here,
        // kwotaDofinansowania reads the kwPomniejszenia set by the next call, and kwotaDOZfron
        // again needs kwotaUstalona.
        kwotaUstalona();
        kwotaPoPomniejszeniach();
        kwotaDofinansowania();
        kwotaDOZfron();

    }

    /**
     * Runs the same calculation without the form: each double replaces the matching static input,
     * and the four results come back as comma-decimal strings from dajString. The output controls
     * are not touched, but the statics stay set, so a later single call such as kwotaUstalona()
     * works on these inputs.
     */
    public static Hashtable oblicz(
            double wynOsiagane,
            double wynWyplacone,
            double wynMinimalne,
            double pomniejszenia,
            double chronZnaczny,
            double chronUmiarkowany,
            double chronLekki,
            double chronSZnaczny,
            double chronSUmiarkowany,
            double chronSLekki,
            double normZnaczny,
            double normUmiarkowany,
            double normLekki,
            double normSZnaczny,
            double normSUmiarkowany,
            double normSLekki
            ) {

        // Going through Double.toString gives the shortest decimal text of the double, so 0.1
        // becomes exactly 0.1 rather than the long binary expansion that new BigDecimal(double)
        // would keep.
        PomocnikAlgorytmow3.wynOsiagane = new BigDecimal(Double.toString(wynOsiagane));
        PomocnikAlgorytmow3.wynWyplacone = new BigDecimal(Double.toString(wynWyplacone));
        PomocnikAlgorytmow3.wynMinimalne = new BigDecimal(Double.toString(wynMinimalne));
        PomocnikAlgorytmow3.pomniejszenia = new BigDecimal(Double.toString(pomniejszenia));
        PomocnikAlgorytmow3.chronZnaczny = new BigDecimal(Double.toString(chronZnaczny));
        PomocnikAlgorytmow3.chronUmiarkowany = new BigDecimal(Double.toString(chronUmiarkowany));
        PomocnikAlgorytmow3.chronLekki = new BigDecimal(Double.toString(chronLekki));
        PomocnikAlgorytmow3.chronSZnaczny = new BigDecimal(Double.toString(chronSZnaczny));
        PomocnikAlgorytmow3.chronSUmiarkowany = new BigDecimal(Double.toString(chronSUmiarkowany));
        PomocnikAlgorytmow3.chronSLekki = new BigDecimal(Double.toString(chronSLekki));
        PomocnikAlgorytmow3.normZnaczny = new BigDecimal(Double.toString(normZnaczny));
        PomocnikAlgorytmow3.normUmiarkowany = new BigDecimal(Double.toString(normUmiarkowany));
        PomocnikAlgorytmow3.normLekki = new BigDecimal(Double.toString(normLekki));
        PomocnikAlgorytmow3.normSZnaczny = new BigDecimal(Double.toString(normSZnaczny));
        PomocnikAlgorytmow3.normSUmiarkowany = new BigDecimal(Double.toString(normSUmiarkowany));
        PomocnikAlgorytmow3.normSLekki = new BigDecimal(Double.toString(normSLekki));
        Hashtable wynik = new Hashtable();

        // The puts run in dependency order: each dajX call after the first reads a BigDecimal
        // stored by an earlier one.
        wynik.put("KWOTA_USTALONA", dajString(dajKwoteUstalona()));
        wynik.put("KWOTA_PO_POMNIEJSZENIACH", dajString(dajKwotaPoPomniejszeniach()));
        wynik.put("KWOTA_DOFINANSOWANIA", dajString(dajKwotaDofinansowania()));
        wynik.put("KWOTA_DO_ZFRON", dajString(dajKwotaDOZfron()));
        
        return wynik;
    }
    
    /**
     * Computes the fixed amount as wynMinimalne times a weighted sum of the counts. With
     * wynMinimalne 2000 and only chronZnaczny 1, znaczny is 1 and dodatkowy is 1, so the result is
     * 2000 × (1.3 + 0.75) = 4100. With only normSLekki 2, lekki is 1.4 and the result is 2000 ×
     * 0.5 × 1.4 = 1400.
     */
    private static double dajKwoteUstalona() {
        
        BigDecimal znaczny = chronZnaczny.multiply(MN1).add(chronSZnaczny.multiply(MN09)).add(normZnaczny.multiply(MN1)).add(normSZnaczny.multiply(MN07));
        BigDecimal umiarkowany = chronUmiarkowany.multiply(MN1).add(chronSUmiarkowany.multiply(MN09)).add(normUmiarkowany.multiply(MN1)).add(normSUmiarkowany.multiply(MN07));
        BigDecimal lekki = chronLekki.multiply(MN1).add(chronSLekki.multiply(MN09)).add(normLekki.multiply(MN1)).add(normSLekki.multiply(MN07));
        // The chron counts without S enter twice: once in their group sum and again here at factor
        // 0.75.
        BigDecimal dodatkowy = chronZnaczny.add(chronUmiarkowany).add(chronLekki);
        
        kwotaUstalona = wynMinimalne.multiply(
                MN13.multiply(znaczny).add(
                MN11.multiply(umiarkowany)).add(
                MN05.multiply(lekki)).add(
                MN075.multiply(dodatkowy))
                );
        
        // The field keeps the unrounded product for the later steps; only the returned double is
        // rounded to two decimals.
        return zaokraglij(kwotaUstalona);
    }
    
    /**
     * Caps the achieved wage: the result is kwotaUstalona when wynOsiagane is larger than
     * kwotaUstalona plus pomniejszenia, otherwise wynOsiagane minus pomniejszenia, and never below
     * zero. With kwotaUstalona 4100 and pomniejszenia 300, wynOsiagane 3000 gives 2700. A
     * wynOsiagane of 5000 exceeds 4400 and gives 4100. A wynOsiagane of 200 gives -100, which is
     * clamped to 0.
     */
    private static double dajKwotaPoPomniejszeniach() {
        BigDecimal BD_ZERO = new BigDecimal("0.0");
        
        // Both sides are rounded to cents before comparing, so differences under half a cent count
        // as equal.
        if(zaokraglij(wynOsiagane) <= zaokraglij(kwotaUstalona.add(pomniejszenia))) {
            // A wynOsiagane that rounds to zero yields zero instead of the negative value 0 minus
            // pomniejszenia.
            if(zaokraglij(wynOsiagane) != 0) {
                kwPomniejszenia = wynOsiagane.subtract(pomniejszenia);
            }
            else {
                kwPomniejszenia = MN0;
            }
        }
        else {
            // Above the limit, the unrounded kwotaUstalona itself becomes the reduced amount.
            kwPomniejszenia = kwotaUstalona;
        }       

        // Clamps a negative result, as when pomniejszenia exceeds wynOsiagane.
        if (kwPomniejszenia.doubleValue() < 0) {
            kwPomniejszenia = BD_ZERO;
        }
        
        return zaokraglij(kwPomniejszenia);
    }
    
    /**
     * If kwPomniejszenia does not exceed wynOsiagane, it is taken as is. Otherwise the result is a
     * count-weighted mean of wynWyplacone, weighted by the sum of the six S counts, and
     * kwPomniejszenia, weighted by the sum of the other six. For example, kwPomniejszenia 3000,
     * wynOsiagane 2500, wynWyplacone 2400, one S count of 1 and one other count of 1 give (2400 +
     * 3000) / 2 = 2700.
     */
    private static double dajKwotaDofinansowania() {
        
        if(zaokraglij(kwPomniejszenia) <= zaokraglij(wynOsiagane)) {
            kwDofNalezna = kwPomniejszenia;
        }
        else {
            BigDecimal suma1 = chronSZnaczny.add(chronSUmiarkowany).add(chronSLekki).add(normSZnaczny).add(normSUmiarkowany).add(normSLekki);
            BigDecimal suma2 = chronZnaczny.add(chronUmiarkowany).add(chronLekki).add(normZnaczny).add(normUmiarkowany).add(normLekki);
            BigDecimal suma = suma1.add(suma2);
            
            // Guards the division: dividing by an exact zero would throw ArithmeticException, and
            // a total under half a cent also counts as zero here.
            if(zaokraglij(suma) != 0) {
                kwDofNalezna = (wynWyplacone.multiply(suma1)).add(kwPomniejszenia.multiply(suma2)).divide(suma, DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP);
            }
            else {
                kwDofNalezna = MN0;
            }
        }
        
        // Negative results are set to zero after rounding.
        if (zaokraglij(kwDofNalezna) < 0) {
            kwDofNalezna = MN0;
        }

       return zaokraglij(kwDofNalezna);
    }
    
    /**
     * Splits the gap between kwotaUstalona and wynOsiagane by the share that the six counts
     * without S have in all twelve counts. With kwotaUstalona 4100, wynOsiagane 3000, chronZnaczny
     * 1 and normSLekki 1, the result is 1100 × 1 / 2 = 550. When wynOsiagane exceeds kwotaUstalona
     * the gap is negative, and the result ends as zero.
     */
    private static double dajKwotaDOZfron() {
        BigDecimal roznica =  kwotaUstalona.subtract(wynOsiagane);
        
        // Here suma1 holds the counts without S, the reverse of suma1 in dajKwotaDofinansowania,
        // and suma2 holds all twelve.
        BigDecimal suma1 = chronZnaczny.add(chronUmiarkowany).add(chronLekki).add(normZnaczny).add(normUmiarkowany).add(normLekki);
        BigDecimal suma2 = suma1.add(chronSZnaczny).add(chronSUmiarkowany).add(chronSLekki).add(normSZnaczny).add(normSUmiarkowany).add(normSLekki);
        
        if(zaokraglij(suma2) != 0) { 
                // Rounded to ten decimals half-up here, then rounded again to two by zaokraglij.
                kwDofZfron = (roznica.multiply(suma1)).divide(suma2, DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP);
        }
        else {
            kwDofZfron = MN0;
        }
                       
        if (zaokraglij(kwDofZfron) < 0) {
            kwDofZfron = MN0;
        }
              
        return zaokraglij(kwDofZfron);
    }
    
    /**
     * Formats a double for a form control with a comma decimal separator and at least two
     * decimals: 2700.0 becomes "2700,0" and then "2700,00", while 12.34 stays "12,34". Text
     * without any comma gets ",00" appended.
     */
    private static String dajWartoscPoprawna(double wartosc) {
        int ileProb = 5;
        int i;
        boolean re = false;
        String s = null;
        // The loop repeats only when the conversion throws a RuntimeException; every normal pass
        // returns on the first iteration, and after five failures the last value of s, possibly
        // null, is returned.
        for (i = 0; i < ileProb; i++) {
            try {
                s = String.valueOf(wartosc).replace('.', ',');
                re = false;

                if ("".equals(s) || ",00".equals(s)) {
                    return "0,00";
                }
                
                // A comma in the second-to-last position means a single decimal digit, so "1234,5"
                // becomes "1234,50".
                if (s.indexOf(',') == (s.length() - 2)) { // ostatni zero nie byl dodany
                    return s + "0";
                }
                if (s.indexOf(',') == -1) { // brak przecinka 123
                    return s + ",00";
                }

            } catch (RuntimeException e) {
                re = true;
            }
            if (!re) {
                return s;
            }
        }
        return s;
    }
    
   
    /**
     * Recomputes the fixed amount and writes it to the control captured by pobierzWartosci, so
     * that control must have been found.
     */
    public static void kwotaUstalona() {
        poleKwotaUstalona.ustawWartosc(dajWartoscPoprawna(dajKwoteUstalona()));
    }
    
    /**
     * Uses kwotaUstalona as currently held, so it should follow kwotaUstalona() or the form read
     * that loaded it.
     */
    public static void kwotaPoPomniejszeniach() {
        poleKwPomniejszenia.ustawWartosc(dajWartoscPoprawna(dajKwotaPoPomniejszeniach()));
    }

    /**
     * Depends on the kwPomniejszenia left by kwotaPoPomniejszeniach or read from the form.
     */
    public static void kwotaDofinansowania() {
       poleKwDofNalezna.ustawWartosc(dajWartoscPoprawna(dajKwotaDofinansowania()));

    }
    
    /**
     * Depends on kwotaUstalona, as kwotaPoPomniejszeniach does.
     */
    public static void kwotaDOZfron() {
       poleKwDofZfron.ustawWartosc(dajWartoscPoprawna(dajKwotaDOZfron()));
    }
    
    /**
     * This walks the controls of the first page and matches each field by its XPath. The inputs
     * are set to zero first, so an empty or unparsable value gives zero.
     */
    private static void pobierzWartosci() {
        wynOsiagane = MN0;
        wynWyplacone = MN0;
        wynMinimalne = MN0;
        pomniejszenia = MN0;
        chronZnaczny = MN0;
        chronUmiarkowany = MN0;
        chronLekki = MN0;
        chronSZnaczny = MN0;
        chronSUmiarkowany = MN0;
        chronSLekki = MN0;
        normZnaczny = MN0;
        normUmiarkowany = MN0;
        normLekki = MN0;
        normSZnaczny = MN0;
        normSUmiarkowany = MN0;
        normSLekki = MN0;
        // Only the sixteen inputs are reset above; the four result values and control references
        // keep what the previous call left unless a matching control replaces them.
        CLObszarPrzewijalny strona =
                    DaneGlobalne.cc.strony[0];
                // The callback runs once per control on the page, and controls that are not
                // IWartoscPola are skipped. The ifs are independent, so each value control is
                // compared against every XPath, and if two controls share an XPath, the one
                // visited later wins.
                PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
                    @Override
                    public void wywolaj(IWolacz iw) {
                        if (!(iw instanceof IWartoscPola)) {
                            return;
                        }
                        IWartoscPola iww = (IWartoscPola) iw;                    
                        
                        // wynOsiagane
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane".equals(iww.dajXpath())) {
                            // An empty value leaves the zero, and a value that fails to parse is
                            // dropped by the empty catch, which also leaves the zero. The comma is
                            // swapped for a dot because BigDecimal accepts only a dot, so
                            // "1234,56" parses as 1234.56.
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    wynOsiagane = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    wynWyplacone = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    wynMinimalne = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }  
                        }
                        
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia".equals(iww.dajXpath())) { 
                            if (!"".equals(iww.dajWartosc())) {
                                try {
                                    pomniejszenia = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny".equals(iww.dajXpath())) { 
                            if (!"".equals(iww.dajWartosc())) {
                                try {
                                    chronZnaczny = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    chronUmiarkowany = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    chronLekki = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        // chronSZnaczny
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    chronSZnaczny = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                         }
                        
                        // chronSUmiarkowany
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    chronSUmiarkowany = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        // chronSLekki
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    chronSLekki = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        // normZnaczny
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{                           
                                  normZnaczny = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        // normUmiarkowany
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{                           
                                  normUmiarkowany = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        // normLekki
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{                           
                                  normLekki = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        // normSZnaczny
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    normSZnaczny = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        // normSUmiarkowany
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    normSUmiarkowany = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        // normSLekki
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    normSLekki = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                        }
                        
                        // kwotaUstalona
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    // This loaded value matters only when a later step such as
                                    // kwotaPoPomniejszeniach() is called alone; oblicz()
                                    // overwrites it in kwotaUstalona().
                                    kwotaUstalona = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                            // The control is remembered even when its value is empty, since
                            // kwotaUstalona() writes its result here.
                            poleKwotaUstalona = iww;    
                        }
                       
                        
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{
                                    kwPomniejszenia = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                            // Remembered for kwotaPoPomniejszeniach() whatever the current value.
                            poleKwPomniejszenia = iww;
                        }
                        
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{    
                                    kwDofNalezna = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                            // Remembered for kwotaDofinansowania() whatever the current value.
                            poleKwDofNalezna = iww;
                        }
                        
                        if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON".equals(iww.dajXpath())) {
                            if (!"".equals(iww.dajWartosc())) {
                                try{  
                                    kwDofZfron = new BigDecimal(iww.dajWartosc().replace(',', '.'));
                                }
                                catch(NumberFormatException nfe) { }
                            }
                            
                            // Remembered for kwotaDOZfron() whatever the current value.
                            poleKwDofZfron = iww;
                        } 

                    }
                },strona );

            }
    
    /**
     * Rounds to two decimals with ties going away from zero, then converts to double, so 2.345
     * gives 2.35 and -2.345 gives -2.35. Every comparison and every returned amount passes through
     * here.
     */
    private static double zaokraglij(BigDecimal wartosc){
        return wartosc.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    
    /**
     * Formats values for the Hashtable of the double-argument oblicz; unlike dajWartoscPoprawna,
     * it turns NaN into "0,00" and a leading comma into "0,", but adds nothing when no comma is
     * present.
     */
    private static String dajString(double wartosc) {
        int ileProb = 5;
        int i;
        boolean re = false;
        String s = null;
        // As in dajWartoscPoprawna, the loop repeats only after a RuntimeException; the checks
        // below then run on the resulting s.
        for (i = 0; i < ileProb; i++) {
            try {
                s = String.valueOf(wartosc).replace('.', ',');
                re = false;
            } catch (RuntimeException e) {
                re = true;
            }
            if (!re) {
                break;
            }
        }

        if (s.charAt(0) == ',') { // convert ,12 na 0,12
            s = "0" + s;
        }
        if (s.charAt(0) == 'N') { // convert NaN na 0,00
            s = "0,00";
        }
        // For example, 4100.0 prints as "4100,0" and becomes "4100,00".
        if (s.indexOf(',') == (s.length() - 2)) { // ostatni zero nie byl dodany
            s = s + "0";
        }

        return s;
    }
}
