/*
 * Turns a certificate identifier string into an HTML fragment for display. The identifier must
 * hold five '|'-separated fields: owner, issuer, serial number, issue date and expiry date. Each
 * field is shown under a bold heading, and its comma-separated parts go on separate lines. Input
 * that is empty or does not match produces only the empty font wrapper.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdentyfikatorCertyfikatu
{
    /**
     * Matches exactly five fields separated by '|'. No field may contain '/' or '|', and fields
     * may be empty.
     */
    private static final Pattern ID_PATTERN= Pattern.compile("^([^/|]*)[|]([^/|]*)[|]([^/|]*)[|]([^/|]*)[|]([^/|]*)$");
    private static final String SEPARATOR_ELEMENTOW= "<br>";
    private static final String WLASCICIEL_NAGLOWEK="Właściciel certyfikatu";
    private static final String WYSTAWCA_NAGLOWEK="Wystawca certyfikatu";
    private static final String NUMER_SERYJNY_NAGLOWEK="Numer seryjny certyfikatu";
    private static final String DATA_WYSTAWIENIA_NAGLOWEK="Data wystawienia certyfikatu";
    private static final String DATA_WYGASNIECIA_NAGLOWEK="Data wygaśnięcia certyfikatu";
    
    private static final String _BOLD_TAG_START="<b>";
    private static final String _BOLD_TAG_END="</b>";
    private static final String _FONT_FORMAT_TAG_START="<font size=-1>";
    private static final String _FONT_FORMAT_TAG_END="</font>";
    
    /**
     * Zamiana grupy w identyfikatorze certyfikatu na ładny tekst
     */
    private static String formatujGrupeId(String dn)
    {
        String txt="";
        // Example: "CN=A,O=B" yields "CN=A<br>O=B<br>" and then a trailing "<br>". An empty group
        // yields no tokens, so only the trailing "<br>" is added.
        StringTokenizer st=new StringTokenizer(dn,",");
        while (st.hasMoreTokens())
        {
            txt=txt + st.nextToken() + SEPARATOR_ELEMENTOW;
        }
        txt=txt + SEPARATOR_ELEMENTOW;
        return txt;
    }
    
    /**
     * @pre txt!=null
     */
    private static String dajBold(String txt)
    {
        return _BOLD_TAG_START + txt + _BOLD_TAG_END;
    }
    
    /**
     * Example: "CN=A|CN=B|12|d1|d2" gives five bold headings, each followed by "<br>" and its
     * formatted field, all wrapped in the small-font tags.
     */
    public static String formatujIdentyfikator(String id)
    {
        String txt="";
        if (id==null || "".equals(id))
            return _FONT_FORMAT_TAG_START + _FONT_FORMAT_TAG_END;
        
        Matcher m=ID_PATTERN.matcher(id);
        if (m.matches())
        {
            txt=txt + dajBold(WLASCICIEL_NAGLOWEK) + SEPARATOR_ELEMENTOW;
            // This pattern always has five groups, so on a match every one of these checks passes
            // and each field is appended.
            if (m.groupCount()>0)
                txt=txt + formatujGrupeId(m.group(1));
            txt=txt + dajBold(WYSTAWCA_NAGLOWEK) + SEPARATOR_ELEMENTOW;
            if (m.groupCount()>1) 
                txt=txt + formatujGrupeId(m.group(2));
            txt=txt + dajBold(NUMER_SERYJNY_NAGLOWEK) + SEPARATOR_ELEMENTOW;
            if (m.groupCount()>2)
                txt=txt + formatujGrupeId(m.group(3));
            txt=txt + dajBold(DATA_WYSTAWIENIA_NAGLOWEK) + SEPARATOR_ELEMENTOW;
            if (m.groupCount()>3)
                txt=txt + formatujGrupeId(m.group(4));
            txt=txt + dajBold(DATA_WYGASNIECIA_NAGLOWEK) + SEPARATOR_ELEMENTOW;
            if (m.groupCount()>4)
                txt=txt + formatujGrupeId(m.group(5));
        }
        return _FONT_FORMAT_TAG_START + txt + _FONT_FORMAT_TAG_END;
    }
}
