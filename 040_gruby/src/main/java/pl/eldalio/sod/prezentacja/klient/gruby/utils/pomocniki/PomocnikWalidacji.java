/*
 * Validation helpers that return true or false for form input: weighted-digit checksums for NIP,
 * REGON and PESEL strings; date and reporting-period strings checked by pattern, range and
 * calendar round-trip; and other fields matched against a regular expression the caller supplies.
 * walidujStrone walks the controls of a page, clears and re-runs each control's own check, and
 * collects the error objects. It then passes the page data to DaneGlobalne.biezacyWniosek, whose
 * form-level check appends to the same list. Two working-time checks read a Hashtable keyed by
 * XPath strings and compare a sum of twelve numeric fields with the share of the reporting month
 * worked after a mid-month start. The checksum methods share the static weight tables.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPozyskiwaczDanych;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDaty;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikWalidacji
{

    /**
     * Weight tables for the checksums. The digit at index i is multiplied by weight i, so each
     * table's length is the most digits a number can have before its check digit: 9 for NIP, 8 for
     * REGON and 10 for PESEL.
     */
    private static int[] wagiNIP = {6, 5, 7, 2, 3, 4, 5, 6, 7};
    private static int[] wagiREGON = {8, 9, 2, 3, 4, 5, 6, 7};
    private static int[] wagiPESEL = {1, 3, 7, 9, 1, 3, 7, 9, 1, 3};

    // zwraca true jeśli NIP zawiera cyfry kontrolne i przejdzie procedurę nadawania numeru NIP oraz się zgadza ze wzorcem
    protected static boolean walidujNIP (String NIP,String regexp)
    {
        // The pattern is compiled on every call. An invalid regexp throws PatternSyntaxException.
        // matches() needs the whole string to fit, not just a substring.
        Pattern wzorzec = Pattern.compile(regexp);
        Matcher m = wzorzec.matcher(NIP);

        if (!m.matches())
            return false;


        // The checksum runs only after the pattern matched, so a pattern that allows only digits
        // also shields the checksum from parse errors.
        return walidujNIP(NIP);
    }


    // zwraca true jeśli NIP zawiera cyfry kontrolne i przejdzie procedurę nadawania numeru NIP
    protected static boolean walidujNIP (String NIP)
    {
        if (NIP == null || NIP.equals(""))
        return false;


        // Each character must be a decimal digit, or Integer.parseInt throws
        // NumberFormatException. A string longer than 10 characters overruns wagiNIP.
        char[] znaki = NIP.toCharArray();
        int[] liczby = new int[znaki.length];

        for (int i=0;i<znaki.length;i++)
        {
            liczby[i] = Integer.parseInt(String.valueOf(znaki[i]));
        }

        int suma = 0;
        int cyfraKontrolna = liczby[liczby.length - 1];


        for (int i=0;i<liczby.length - 1;i++)
        {
            suma += wagiNIP[i] * liczby[i];
        }

        // The weighted sum of the first nine digits modulo 11 must equal the last digit. Example
        // 1234563218: 6+10+21+8+15+24+15+12+7 = 118, and 118 % 11 = 8, so it is valid. A remainder
        // of 10 never equals a single digit, so such numbers are rejected here.
        if (suma % 11 == cyfraKontrolna)
        return true;
        else
        return false;


    }

    // zwraca true jeśli podany numer REGON jest prawidłowy
    public static boolean walidujREGON (String REGON)
    {
        if (REGON == null || REGON.equals(""))
            return false;

        if (REGON.length() != wagiREGON.length + 1)
            return true;

        // From here the string has exactly 9 characters, all of which must be digits, or parseInt
        // throws.
        char[] znaki = REGON.toCharArray();
        int[] liczby = new int[znaki.length];

        for (int i=0;i<znaki.length;i++)
        {
            liczby[i] = Integer.parseInt(String.valueOf(znaki[i]));
        }

        int suma = 0;

        int cyfraKontrolna = liczby[liczby.length  - 1];


        for (int i=0;i<liczby.length - 1;i++)
        {
            suma += wagiREGON[i] * liczby[i];

        }

        // A remainder of 10 counts as check digit 0. Example 12345678x: 8+18+6+12+20+30+42+56 =
        // 192, and 192 % 11 = 5, so 123456785 passes.
        int wynik = suma % 11;

        if (wynik == 10)
            wynik = 0;

        if (wynik == cyfraKontrolna)
            return true;
        else
            return false;

    }


    // zwraca true jeśli podany numer PESEL jest prawidłowy
    protected static boolean walidujPESEL(String PESEL)
    {
        // A null argument throws NullPointerException. Non-digits throw NumberFormatException, and
        // more than 11 characters overrun wagiPESEL.
        char[] znaki = PESEL.toCharArray();
        int[] liczby = new int[znaki.length];

        for (int i=0;i<znaki.length;i++)
        {
            liczby[i] = Integer.parseInt(String.valueOf(znaki[i]));
        }

        int suma = 0;

        // For an empty string the check digit is -1. The sum stays 0, wynik becomes 0, and the
        // method returns false.
        int cyfraKontrolna = liczby.length == 0 ? -1 : liczby[liczby.length - 1];

        for (int i=0;i<liczby.length - 1;i++)
        {
            suma += wagiPESEL[i] * liczby[i];
        }

        // The check digit is 10 minus the last digit of the weighted sum, with 10 mapped to 0.
        // Example 4405140135x: the sum is 101, 101 % 10 = 1 and 10 - 1 = 9, so 44051401359 passes.
        int wynik = 10 - suma % 10;

        if (wynik == 10)
            wynik = 0;

        if (wynik == cyfraKontrolna)
            return true;
        else
            return false;
    }

    /*
    Walidacja nr dowodu
     */
    public static boolean walidujNrDowodu (String nrDowodu, String regexp)
    {
        Pattern wzorzec = Pattern.compile(regexp);
        Matcher m = wzorzec.matcher(nrDowodu);
        return m.matches();
    }

    /*
    Walidacja adresu email
     */
    public static boolean walidujEmail (String email,String regexp)
    {
        Pattern wzorzec = Pattern.compile(regexp);
        Matcher m = wzorzec.matcher(email);

        return m.matches();
    }

    /*
    Walidacja daty w formacie okresSprawozdawczy
     */
    public static boolean walidujOkresSpr (String okres)
    {
        // Checks shape only (two digits, dash, four digits). Unlike walidujDateOkresSpr, it does
        // not limit the month or year range.
        String regexp = "\\d{2}-\\d{4}";

        Pattern wzorzec = Pattern.compile(regexp);
        Matcher m = wzorzec.matcher(okres);

        return m.matches();
    }


    /*
    Walidacja kwoty
     */
    public static boolean walidujKwote(String kwota, String regexp)
    {
        Pattern wzorzec = Pattern.compile(regexp);
        Matcher m = wzorzec.matcher(kwota);

        return m.matches();
    }

    /*
    Walidacja numeru miesiąca (1-12)
     */
    public static boolean walidujMiesiac (String miesiac)
    {
        try
        {
            // A null or non-numeric value makes parseInt throw, and the catch turns that into
            // false. Only 1 to 12 inclusive pass.
            int i = Integer.parseInt(miesiac);

            return (i > 0 && i < 13);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /*
       Walidacja daty, podanej w formacie YYYY-MM-DD
     */
    public static boolean walidujDate (String data,String regexp)
    {
        // The matcher is built here but evaluated only after the token and range checks below. The
        // date must pass both the caller's pattern and the numeric checks.
        Pattern wzorzec = Pattern.compile(regexp);
        Matcher m = wzorzec.matcher(data);


        // The separator is a dash, and there must be exactly three tokens, read as year, month and
        // day.
        StringTokenizer st = new StringTokenizer(data,"-");

        if (st.countTokens() != 3)
            return false;

        String s_rok = st.nextToken();
        String s_miesiac = st.nextToken();
        String s_dzien = st.nextToken();

        int rok = 0;
        int dzien = 0;
        int mies = 0;

        try
        {
            rok = Integer.parseInt(s_rok);
            dzien = Integer.parseInt(s_dzien);
            mies = Integer.parseInt(s_miesiac);
        }
        catch (Exception ea)
        {
            return false;
        }

        // The year must be in 1900 to 2099, the month in 1 to 12 and the day in 1 to 31. These
        // coarse bounds run before the calendar check.
        if (rok < 1900 || rok > 2099)
            return false;


        if (mies < 1 || mies > 12)
            return false;


        if (dzien < 1 || dzien > 31)
            return false;


        if (!m.matches())
            return false;


        // sprawdzamy validność daty automatycznie
        GregorianCalendar gc = new GregorianCalendar(rok,mies - 1,dzien);

        int nowy_rok = gc.get(Calendar.YEAR);
        int nowy_mies = gc.get(Calendar.MONTH) + 1;
        int nowy_dzien = gc.get(Calendar.DAY_OF_MONTH);

        if (nowy_rok != rok)
            return false;

        if (nowy_mies != mies)
            return false;

        if (nowy_dzien != dzien)
            return false;


        return true;

    }

    /*
       Walidacja daty, podanej w formacie MM-YYYY jako okresu sprawozdawczego
     */
    public static boolean walidujDateOkresSpr(String data)
    {
        String regexp = "\\d{2}-\\d{4}";

        Pattern wzorzec = Pattern.compile(regexp);
        Matcher m = wzorzec.matcher(data);


        if (!m.matches())
            return false;

        // The regex has already guaranteed two digits, a dash and four digits, so both tokens
        // exist and parse. The try block is only a fallback.
        StringTokenizer st = new StringTokenizer(data,"-");



        String s_miesiac = st.nextToken();
        String s_rok = st.nextToken();


        int mies = 0;
        int rok = 0;

        try
        {
            mies = Integer.parseInt(s_miesiac);
            rok = Integer.parseInt(s_rok);
        }
        catch (Exception ea)
        {
            return false;
        }

        // Reporting periods are limited to years 2000 to 2099, a narrower range than walidujDate.
        if (rok < 2000 || rok > 2099)
            return false;


        if (mies < 1 || mies > 12)
            return false;




        return true;

    }

    /*
    Walidacja kodu pocztowego
    */
    public static boolean walidujKodPocztowy (String kod, String regexp)
    {

        Pattern wzorzec = Pattern.compile(regexp);
        Matcher m = wzorzec.matcher(kod);

        return m.matches();

    }

    /*
    Walidacja numeru telefonu
    */
    public static boolean walidujNrTelefonu (String numer, String regexp)
    {
        Pattern wzorzec = Pattern.compile(regexp);
        Matcher m = wzorzec.matcher(numer);

        return m.matches();
    }


    /*
    Walidacja numer PFRON
    */
    public static boolean walidujNrPFRON (String nr, String regexp)
    {
        Pattern wzorzec = Pattern.compile(regexp);
        Matcher m = wzorzec.matcher(nr);

        return m.matches();
    }

    /**
     * General form of the regex helpers above. The pattern must cover the entire value.
     */
    public static boolean waliduj (String wartosc, String regexp)
    {
        return Pattern.compile(regexp).matcher(wartosc).matches();
    }

    /**
     * Returns a raw ArrayList holding the error objects of failed controls, followed by whatever
     * walidowanieWniosku adds for the whole form. The list is final so the anonymous callbacks can
     * append to it.
     */
    public static ArrayList walidujStrone (final CLObszarPrzewijalny strona, final DaneWniosku daneWniosku)
    {
        final ArrayList bledy  = new ArrayList();


        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
        {
            public void wywolaj(IWolacz iw)
            {
                // Controls that do not implement IWalidacja are skipped entirely, so they are
                // neither cleared nor checked.
                if (!(iw instanceof IWalidacja))
                        return;

                IWalidacja iww = (IWalidacja)iw;

                boolean czyWalidowac = true;

                // An optional field ("N" from dajWymagane) is validated only when its value is not
                // empty. A required field is always validated.
                if ("N".equals(iww.dajWymagane()) && iw instanceof IWartoscPola)
                        czyWalidowac = !"".equals(((IWartoscPola)iw).dajWartosc());

                IWartoscPola iwp = (IWartoscPola)iw;

                // Stale errors are cleared only on enabled controls. A disabled control keeps
                // whatever error it had.
                if (iwp.isEnabled())
                {
                    // usuń błąd walidacji
                    iww.usunBlad();
                }


                // dodatkowa walidacja - wybory daty (nie walidujemy pól niewymaganych)
                if ("N".equals(iww.dajWymagane()) && iw instanceof CLWyborDaty)
                        czyWalidowac = false;

                // walidujemy
                if (czyWalidowac)
                {
                    // dodaj powstałe błędy walidacji
                    if (!iww.waliduj())
                    {
                        // A failed control adds the object returned by ustawBlad only when that
                        // object is not null.
                        if (iww.ustawBlad() != null)
                            bledy.add(iww.ustawBlad());
                    }
                }
            }
        },strona);

        // One-element array so the anonymous IPozyskiwaczDanych can replace the DaneWniosku it
        // holds. walidacja() reads whatever pobierzDane() last stored.
        final DaneWniosku[] dw = {daneWniosku};

        DaneGlobalne.biezacyWniosek.walidacja(new IPozyskiwaczDanych()
        {
            public DaneWniosku pobierzDane()
            {
                // Page values are merged into the current data object, which the next call to
                // walidacja() then validates.
                dw[0] = DaneGlobalne.biezacyWniosek.pobierzDaneZeStrony(strona,dw[0]);
                return dw[0];
            }

            public void walidacja()
            {
                DaneGlobalne.biezacyWniosek.walidowanieWniosku(dw[0],bledy);
            }
        });


        return bledy;
    }

    /**
     * True for any non-null name, including an empty string.
     */
    public static boolean czyDodatkowaWalidacja(String biezacyWniosek)
    {
        if((biezacyWniosek != null))
            return true;
        else
            return false;
    }

    /**
     * True only for exactly "N". Null and every other value give false.
     */
    public static boolean czyZaznaczonoDofPubliczne(String dofinansowaniePubliczne)
    {
        if(dofinansowaniePubliczne == null)
            return false;
        if("N".equals(dofinansowaniePubliczne))
            return true;
        else
            return false;
    }

    public static boolean walidujWymiarCzasuPracy(Hashtable dane)
    {
        // Every key read below must be present with a value of the expected shape. A missing key
        // gives null, and the following substring or replace call then throws. The period is
        // expected as MM-YYYY, and the start date as YYYY-MM-DD.
        String iwOkresSprawozdawczy = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        String dataZatrudnienia = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
        final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

        String chronZnaczny = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny");
        String chronUmiarkowany = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany");
        String chronLekki = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki");

        String chronSZnaczny = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny");
        String chronSUmiarkowany = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany");
        String chronSLekki = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki");

        String normZnaczny = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny");
        String normUmiarkowany = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany");
        String normLekki = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki");

        String normSZnaczny = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny");
        String normSUmiarkowany = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany");
        String normSLekki = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki");


        double suma = 0.0;

        // A comma is turned into a dot so decimal-comma input parses. Each of the twelve values
        // must be numeric, or parseDouble throws.
        suma += Double.parseDouble(chronZnaczny.replace(',','.'));
        suma += Double.parseDouble(chronUmiarkowany.replace(',','.'));
        suma += Double.parseDouble(chronLekki.replace(',','.'));
        suma += Double.parseDouble(chronSZnaczny.replace(',','.'));
        suma += Double.parseDouble(chronSUmiarkowany.replace(',','.'));
        suma += Double.parseDouble(chronSLekki.replace(',','.'));
        suma += Double.parseDouble(normZnaczny.replace(',','.'));
        suma += Double.parseDouble(normUmiarkowany.replace(',','.'));
        suma += Double.parseDouble(normLekki.replace(',','.'));
        suma += Double.parseDouble(normSZnaczny.replace(',','.'));
        suma += Double.parseDouble(normSUmiarkowany.replace(',','.'));
        suma += Double.parseDouble(normSLekki.replace(',','.'));

        int miesiacSpr, rokSpr, miesiacZatr, rokZatr, dzienZatr;

        miesiacSpr = Integer.parseInt(iwOkresSprawozdawczy.substring(0,2));
        rokSpr = Integer.parseInt(iwOkresSprawozdawczy.substring(3,7));

        miesiacZatr = Integer.parseInt(dataZatrudnienia.substring(5,7));
        rokZatr = Integer.parseInt(dataZatrudnienia.substring(0,4));
        dzienZatr = Integer.parseInt(dataZatrudnienia.substring(8,10));

        // zatrudnienie w trakcie okresu: suma wymiarów nie może przekroczyć części przepracowanego miesiąca
        if((rokSpr == rokZatr) && (miesiacSpr == miesiacZatr) && dzienZatr != 1)
        {
            Calendar okresSpr = new GregorianCalendar();
            Calendar dataZatr = new GregorianCalendar();


            long liczbaDniWMiesiacu = 0;
            long liczbaDniPrzepracowanych = 0;

            // Calendar months are 0-based, so miesiacSpr here points at the first day of the
            // following month. Stepping back one day lands on the last day of the reporting month,
            // which gives its length.
            okresSpr.set(rokSpr, miesiacSpr, 1);
            okresSpr.add(Calendar.DATE, -1);
            dataZatr.set(rokZatr, miesiacZatr-1, dzienZatr);

            // Days worked count the start day itself. In a 30-day month with a start on day 16,
            // that is 30 - 16 + 1 = 15 days out of 30, a ratio of 0.5.
            liczbaDniPrzepracowanych = okresSpr.get(Calendar.DAY_OF_MONTH) - dataZatr.get(Calendar.DAY_OF_MONTH) + 1;
            liczbaDniWMiesiacu= okresSpr.get(Calendar.DAY_OF_MONTH);

            // The default-locale format keeps at most three fraction digits and at least three
            // here, so the ratio is rounded to three places. Commas are replaced so the text
            // parses with either decimal separator.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMinimumFractionDigits(3);

            double wynik = ((double)liczbaDniPrzepracowanych/ (double)liczbaDniWMiesiacu);



            // Fails when the summed fields exceed the worked share. With a ratio of 0.500, a sum
            // of 0.6 fails and a sum of 0.5 passes.
            if((Double.parseDouble(nf.format(wynik).replaceAll(",",".")) ) <  suma)
                return false;
        }

        return true;
    }

    public static boolean walidujWymiarCzasuPracyInfdp6(Hashtable dane)
    {
        String iwOkresSprawozdawczy = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        String dataZatrudnienia = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
        final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

        // The same twelve keys as in walidujWymiarCzasuPracy, summed in a loop. The rest of the
        // method repeats that method's month-share rule and rounding.
        String[] xpa = {"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"
                        ,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"
                        ,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"
                        ,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"
                        ,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"
                        ,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"
                        ,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"
                        ,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"
                        ,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"
                        ,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"
                        ,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"
                        ,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"};

        double suma21do38 = 0;


        for(int i = 0; i < xpa.length; i++)
        {
            // A missing key or a non-numeric value throws here. Nothing catches it inside this
            // method.
            suma21do38 += Double.parseDouble(((String)dane.get(xpa[i])).replace(',','.'));
        }

        int miesiacSpr, rokSpr, miesiacZatr, rokZatr, dzienZatr;

        miesiacSpr = Integer.parseInt(iwOkresSprawozdawczy.substring(0,2));
        rokSpr = Integer.parseInt(iwOkresSprawozdawczy.substring(3,7));

        miesiacZatr = Integer.parseInt(dataZatrudnienia.substring(5,7));
        rokZatr = Integer.parseInt(dataZatrudnienia.substring(0,4));
        dzienZatr = Integer.parseInt(dataZatrudnienia.substring(8,10));

        // As above, the limit applies only for a start within the reporting month after its first
        // day. The 0-based month in set() again yields the last day of that month.
        if((rokSpr == rokZatr) && (miesiacSpr == miesiacZatr) && dzienZatr != 1)
        {
            Calendar okresSpr = new GregorianCalendar();
            Calendar dataZatr = new GregorianCalendar();


            long liczbaDniWMiesiacu = 0;
            long liczbaDniPrzepracowanych = 0;

            okresSpr.set(rokSpr, miesiacSpr, 1);
            okresSpr.add(Calendar.DATE, -1);
            dataZatr.set(rokZatr, miesiacZatr-1, dzienZatr);

            liczbaDniPrzepracowanych = okresSpr.get(Calendar.DAY_OF_MONTH) - dataZatr.get(Calendar.DAY_OF_MONTH) + 1;
            liczbaDniWMiesiacu= okresSpr.get(Calendar.DAY_OF_MONTH);

            NumberFormat nf = NumberFormat.getInstance();
            nf.setMinimumFractionDigits(3);

            double wynik = ((double)liczbaDniPrzepracowanych/ (double)liczbaDniWMiesiacu);

            if((Double.parseDouble(nf.format(wynik).replaceAll(",",".")) ) <  suma21do38)
                return false;
        }

        return true;
    }

    public static boolean walidujSumeKontrolnaPESEL(String polePESEL)
    {
        // Exactly 11 characters are required. Any non-digit throws inside the try and is logged,
        // giving false.
        if(polePESEL == null || polePESEL.length() != 11)
            return false;
        
        try
        {
            int suma = 0;
            String miesiac = new String("");
            
            int wynikModulo = 0;
            int wynik = 0;
            int modulo = 10;
            
            String pesel = polePESEL.substring(0,polePESEL.length() - 1);
            
            for (int i = 0; i < pesel.length(); i++)
            {
                int cyfra = new Integer(pesel.substring(i, i + 1));
                // The digits at index 4 and 5 are joined into miesiac, which must not exceed 31.
                // For 44051401359 that is "14", which passes.
                if (i > 3 && i < 6)
                    miesiac += cyfra;
                suma += (cyfra * wagiPESEL[i]);
            }
            
            // An all-zero body has weighted sum 0 and is rejected outright.
            if (suma == 0)
                return false;
            
            if (Integer.parseInt(miesiac) > 31)
                return false;
            
            // The same rule as walidujPESEL: 10 minus the sum modulo 10, with 10 mapped to 0,
            // compared with the eleventh character.
            wynikModulo = suma % modulo;
            wynik = modulo - wynikModulo;
            
            if(wynik == 10)
                wynik = 0;
           
            return wynik == new Integer(polePESEL.substring(polePESEL.length() - 1 ));
        }
        catch (Exception e)
        {
        	DaneGlobalne.dajLogBld().dodajBlad("PomocnikWalidacji - blad przy sumie kontrolnej PESEL: ", 1, e);
            return false;
        }
    }

    public static boolean walidujSumeKontrolnaNIP(String poleNIP)
    {
        // Exactly 10 characters are required, and a zero in any of the first three positions
        // fails.
        if(poleNIP == null || poleNIP.length() != 10)
            return false;
        try
        {
            int suma = 0;
            boolean czyZero = false;
            
            String nip = poleNIP.substring(0,poleNIP.length() - 1);
            
            final int modulo = 11;
            int wynikModulo = 0;
            
            for (int i = 0; i < nip.length(); i++)
            {
                int cyfra = new Integer(nip.substring(i, i + 1));
                
                if(i<3 && cyfra == 0)
                    czyZero = true;
                
                suma += (cyfra * wagiNIP[i]);
            }
            
            if(czyZero)
                return false;
            
            wynikModulo = suma % modulo;
            
            // Unlike walidujNIP, a remainder of 10 is accepted as check digit 0 here. For
            // 1234563218 the remainder is 8, matching the last digit.
            if (wynikModulo == 10)
                wynikModulo = 0;
            
            return  (wynikModulo == new Integer(poleNIP.substring(poleNIP.length() - 1)));
        }
        	catch (Exception e)
        {
        	DaneGlobalne.dajLogBld().dodajBlad("PomocnikWalidacji - blad przy sumie kontrolnej NIP: ", 1, e);
        	return false;
        }
    }
    
    public static boolean walidujPESELPlec(String pesel, String plec )
    {
        try
        {
            // A missing sex value passes, but a missing or wrong-length PESEL fails.
            if (plec == null)
                return true;
            if (pesel == null || pesel.length() != 11)
                return false;
            
            // The digit at index 9 decides: odd must go with "M", even with any other value. For
            // 44051401359 it is 5, so "M" passes.
            int plecPESEL = new Integer(pesel.substring(9,10)) % 2;
            int polePlecWartosc = plec.equals("M") ? 1 : 0;
            
            return polePlecWartosc == plecPESEL;
        }
        catch (Exception e)
        {
        	DaneGlobalne.dajLogBld().dodajBlad("PomocnikWalidacji - blad przy porownywaniu plci z numerem PESEL: ", 1, e);
        	return false;
        }
    }

    public static boolean walidujPESELDlaWNUA(String pesel, String okresSprawozdawczy)
    {
        if(pesel == null || okresSprawozdawczy == null)
            return false;
        if((pesel.length() != 11) || "".equals(okresSprawozdawczy))
            return false;

        // The period is expected as MM-YYYY. A missing dash or non-numeric part throws, since
        // nothing here catches it.
        String okres[] = okresSprawozdawczy.split("-");

        // The month is moved two ahead of the reporting month. The lenient calendar carries an
        // overflow into the next year, and the limit becomes the last day of that month.
        int miesiacOkresuSpr = Integer.parseInt(okres[0]) + 2;
        int rokOkresuSpr = Integer.parseInt(okres[1]);

        Calendar kalendarz = new GregorianCalendar(rokOkresuSpr,miesiacOkresuSpr - 1,1);
        int dzienOkresuSpr = kalendarz.getActualMaximum(Calendar.DAY_OF_MONTH);
        kalendarz.set(Calendar.DAY_OF_MONTH,dzienOkresuSpr);

        String rok = pesel.substring(0, 2);

        int miesiacPESEL = Integer.parseInt(pesel.substring(2, 4));
        int dzienPESEL = Integer.parseInt(pesel.substring(4, 6));

        int rokPESEL = 0;
        
        // A month value above 20 marks a year in the 2000s and is reduced by 20. Otherwise the
        // year is read as 19xx.
        if(miesiacPESEL > 20)
        {
            miesiacPESEL -= 20;
            rokPESEL = Integer.parseInt("20" + rok);
        }
        else
        {
            rokPESEL = Integer.parseInt("19" + rok);
        }
        
        Calendar kalendarzPESEL = new GregorianCalendar(rokPESEL,miesiacPESEL - 1,dzienPESEL);
        // roll adds 16 to the year field without carrying into other fields. The method returns
        // true only if the limit computed above falls strictly after that sixteenth-year date.
        kalendarzPESEL.roll(Calendar.YEAR,16);
        
        if(kalendarz.after(kalendarzPESEL))
            return true;
        else
            return false;
    }
    
    public static boolean walidujKwoteMin(String kwotaMinSlow, String kwotaMinZal)
    {
        try
        {
            if(kwotaMinSlow == null)
                return false;
            if(kwotaMinZal == null)
                return false;
            // Passes only when both strings are present and identical, compared by exact text with
            // no number parsing.
            return kwotaMinSlow.equals(kwotaMinZal); 
        }
        catch(Exception e)
        {
             DaneGlobalne.dajLogBld().dodajBlad("PomocnikWalidacji - blad przy porownywaniu kwoty minimalnej ze słownikiem", 1, e);
             return false;
        }        
    }
    
    
}
