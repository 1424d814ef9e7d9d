/*
 * Escapes and unescapes key-value text: the input is split at separators that are neither
 * backslash-escaped nor inside double quotes, each piece's key is uppercased and trimmed, and its
 * value is escaped or unescaped according to the shared encodeMode flag. encode and decode set
 * that flag and then run prepare, which reads it. encode finishes by hex-escaping control
 * characters and rewriting backslash-space pairs. decode finishes by turning two-digit hex escapes
 * back into characters and replacing marker texts. Literal texts come from the TEXTS table,
 * unmasked once at class load, and main prints sample results through printEncoded and
 * printDecoded.
 */
package pl.calnodor.escape;

import java.io.IOException;
import java.io.StringReader;

public class StringEscaper
{
    /**
     * Unmasked literal texts, looked up by index; filled only in the static initializer and read
     * by the escaping steps and the sample printer.
     */
    private static final String[] TEXTS;

    // The texts are stored masked and unmasked once when the class is loaded.
    static
    {
        String[] masked = new String[] {"","","","","","","","","","","","","","","","","","","",""};
        String[] texts = new String[masked.length];
        for (int n = 0; n < masked.length; n++)
        {
            char[] chars = masked[n].toCharArray();
            // Each character at position k is XORed with one of five key values chosen by k mod 5,
            // so positions 0, 5 and 10 use 78 and position 6 uses 113; XOR with the same value a
            // second time gives back the input.
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 5)
                {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            // The result is interned, so equal texts share one String instance.
            texts[n] = new String(chars).intern();
        }
        TEXTS = texts;
    }

    
    /**
     * Mode flag read deep inside escapeValue; encode and decode set it on each call, so a direct
     * call to escapeValue uses whichever mode was set last, and as a plain static field it is
     * shared by all callers.
     */
    static boolean encodeMode = true;
    
    /**
     * Running sample number; both printEncoded and printDecoded increment it, so numbering
     * continues across both.
     */
    static int printCount = 0;
    
    public static String encode(String txt)
    {
        StringEscaper.encodeMode = true;		
        // prepare reads encodeMode, so the flag is set first; control-character and space escaping
        // then run on the already split and normalized text.
        return StringEscaper.encodeEscapes(StringEscaper.prepare(txt));
    }
    
    public static String decode(String txt)
    {
        StringEscaper.encodeMode = false;		
        return StringEscaper.decodeEscapes(StringEscaper.prepare(txt));
    }
    
    
    public static String prepare(String txt)
    {
        // Null and empty input both yield the empty string without further processing.
        if (txt == null || "".equals(txt))
        {
            return "";
        }
        try
        {             
            String src = StringEscaper.escapeAll(txt);
            StringBuffer out = new StringBuffer();
            
            int idx3;
            int start = 0;
            int qcount = 0;
            int last = 0;
            // A hit splits only when it is not at index 0, is not preceded by a backslash, and an
            // even number of quotes lies between the last split and the hit, so a separator after
            // an opening quote stays inside the quoted run and qcount keeps growing until the
            // closing quote.
            while((idx3 = src.indexOf("",last)) >= 0)
            {
                qcount += StringEscaper.countQuotes(src,last,idx3);
                if(idx3 > 0 && src.charAt(idx3-1) != '\\' && qcount % 2 != 1)
                {
                    String key = src.substring(start,idx3).trim();
                    out.append(StringEscaper.escapeSegment(key)+"");
                    // start skips one character past the hit, and qcount resets so quote parity is
                    // counted per piece.
                    start = idx3 + 1;
                    qcount = 0;
                }
                last = idx3 + 1;
            }    
            // The tail after the last split is processed too, so input without any split still
            // passes through escapeSegment once.
            String result = StringEscaper.escapeSegment(StringEscaper.trimPreservingSpace(src.substring(start)));
            out.append(result);               
            return out.toString(); 
        } catch (IOException e)
        {
            // An IOException from the reader-based steps returns the caller's untouched input.
            return txt;
        }
    }
    /**
     * Splits one piece again with the same quote and backslash rules and hands each sub-piece to
     * escapeKey, trimmed in a way that may keep one trailing space.
     */
    static String escapeSegment(String txt) throws IOException
    {
        StringBuffer out = new StringBuffer();
        
        int idx3;
        int start = 0;
        int last = 0;
        int qcount = 0;
        while((idx3 = txt.indexOf("",last)) >= 0)
        {
            qcount += StringEscaper.countQuotes(txt,last,idx3);
            if(idx3 > 0 && txt.charAt(idx3-1) != '\\' && qcount % 2 != 1)
            {
                String key = StringEscaper.trimPreservingSpace(txt.substring(start,idx3));
                out.append(StringEscaper.escapeKey(key)+"");
                start = idx3 + 1;
                qcount = 0;
            }
            last = idx3 + 1;
        }    
        String code = txt.substring(start);
        String result = StringEscaper.escapeKey(StringEscaper.trimPreservingSpace(code));
        out.append(result);
        
        return out.toString();        
    }
    
    
    static String escapeKey(String txt) throws IOException
    {
        int idx3 = 0;
        
        // Text without the key-value separator is returned as is.
        if((idx3 = txt.indexOf("")) == -1)
        {
            return txt;
        }
        
        // an escaped separator leaves the text untouched
        if(idx3 > 0 && txt.charAt(idx3 - 1) == '\\')
        {
            return txt;
        }
        
        String key = StringEscaper.normalizeCode(txt.substring(0,idx3));
        
        String value = null; 
        
        // A key beginning with a digit 0 to 9 keeps its value exactly as written, so for key 2.5
        // the value is copied verbatim; any other key has its value passed through escapeValue.
        if(key.charAt(0) >= '0')
        {
            if (key.charAt(0) <= '9')
            {
                value = txt.substring(idx3 + 1);
            } else
            {
                value = StringEscaper.escapeValue(txt.substring(idx3 + 1));
            }
        } else
        {
            value = StringEscaper.escapeValue(txt.substring(idx3 + 1));
        }
        
        return key + "" + value;
    }
    
    static String normalizeCode(String key)
    {
        // The key is uppercased and trimmed, so " cn " becomes CN; when it then starts with
        // TEXTS[17], its first three characters are dropped.
        String value =  key.toUpperCase().trim();
        if(value.startsWith(StringEscaper.TEXTS[17]))
        {
            value = value.substring(3);
        }
        return value;
    }
    
    static String escapeValue(String txt) throws IOException
    {
        txt = StringEscaper.trimPreservingSpace(txt);
        
        
        boolean qEscape = txt.startsWith("") ? true : false;
        
        if(qEscape)
        {
            StringBuffer out = new StringBuffer();
            // A quoted value loses its first and last characters, and each of , = + < > # ; inside
            // gains a backslash, so a quoted a,b becomes a\,b.
            StringReader reader = new StringReader(txt.substring(1,txt.length()-1));
            int int1;
            char char1;
            while((int1 = reader.read()) > -1)
            {
                char1 = (char)int1;
                // special characters inside a quoted value get a backslash
                if(char1 == ',' || char1 == '=' || char1 == '+' || char1 == '<' || char1 == '>' || char1 == '#' || char1 == ';')
                {
                    out.append('\\');
                }
                
                out.append(char1);
            }  
            txt = StringEscaper.trimPreservingSpace(out.toString());
        }
        
        // In encode mode a value starting with the tested prefix gets one leading backslash; in
        // decode mode a value starting with TEXTS[15] loses its first character.
        if(StringEscaper.encodeMode)
        {
            if(!txt.startsWith(""))
            {
                return txt;
            }
            return '\\' + txt;
        }
        
        if (!txt.startsWith(StringEscaper.TEXTS[15]))
        {
            return txt;
        }
        else
        {
            return txt.substring(1);
        }
    }
    
    static String encodeEscapes(String txt)
    {
        try
        {            
            // Control characters are escaped first, so the backslashes they add are then seen by
            // escapeSpaces; any exception returns the prepared text, not the caller's original.
            return StringEscaper.escapeSpaces(StringEscaper.encodeControlChars(txt));
        } catch (Exception e)
        {            
            return txt;
        }
    }
    
    static String decodeEscapes(String txt)
    {
        try
        {
            // Hex escapes are decoded before markers are replaced; any exception, including a
            // NumberFormatException from Byte.parseByte, returns the prepared text unchanged.
            return StringEscaper.restoreMarkers(StringEscaper.decodeHexEscapes(txt));
        } catch (Exception e)
        {
            return txt;
        }
    }
    
    
    static String decodeHexEscapes(String txt)
            throws IOException
    {
        StringBuffer out = new StringBuffer();		
        StringReader reader = new StringReader(txt);
        char hix1;
        char hix2;
        char char1;
        int int1;
        
        while((int1 = reader.read()) > -1)
        {
            char1 = (char) int1;
            // 0x5C is the backslash; it is always copied to the output, and the next two
            // characters are then read as a pair.
            if(char1 == 0x5C)
            {
                out.append(char1);
                hix1 = (char)reader.read();
                hix2 = (char)reader.read();
                if((hix1 >= 0x30 && hix1 <= 0x39) || (hix1 >= 'A' && hix1 <= 'F') || (hix1 >= 'a' && hix1 <= 'f'))
                {
                    if(!((hix2 >= 0x30 && hix2 <= 0x39) || (hix2 >= 'A' && hix2 <= 'F') || (hix2 >= 'a' && hix2 <= 'f')))
                    {
                        // If only the first character of the pair is a hex digit, both are copied
                        // unchanged.
                        out.append(hix1);
                        out.append(hix2);
                        continue;
                    }            
                    
                    String hexEnc = "" + hix1 + hix2;				
                    // Byte.parseByte accepts only 00 to 7f here, so \41 yields a backslash
                    // followed by A, while a pair such as e9 (233) is out of byte range and
                    // throws, making decodeEscapes return its input.
                    byte hexVal = Byte.parseByte(hexEnc,16);
                    char hexChar = (char)hexVal;
                    out.append(hexChar);
                }
                else
                {
                    out.append(hix1);
                    out.append(hix2);
                }
            }
            else
            {
                out.append(char1);
            }
        }
        return out.toString();
    }
    
    static String encodeControlChars(String txt)
            throws IOException
    {
        StringBuffer out = new StringBuffer();		
        StringReader reader = new StringReader(txt);
        int int1;
        
        while((int1 = reader.read()) > -1)
        {
            // Characters below 0x20 become a backslash plus lowercase hex with no padding, so a
            // tab (0x09) becomes \9 and 0x1f becomes \1f.
            if(int1 < 0x20)
            {
                out.append('\\');
                out.append(Integer.toHexString(int1));
                continue;
            }
            out.append((char)int1);
        }
        return out.toString();
    }
    
    static String escapeSpaces(String txt)
            throws IOException
    {
        StringBuffer out = new StringBuffer();		
        StringReader reader = new StringReader(txt);
        char char1;
        char char2;
        int int1;
        
        while((int1 = reader.read()) > -1)
        {
            char1 = (char) int1;
            if(char1 == 0x5C)
            {
                // A backslash always consumes the following character; a backslash-space pair
                // becomes a backslash and TEXTS[16], and any other pair is copied.
                char2 = (char)reader.read();
                if(char2 == ' ')
                {
                    out.append('\\');
                    out.append(TEXTS[16]);
                }
                else
                {
                    out.append('\\');
                    out.append(char2);
                }
            }
            else
            {
                out.append(char1);
            }
        }
        return out.toString();
    }
    
    
    static String restoreMarkers(String txt)
    {
        StringBuffer out = new StringBuffer();
        int idx3;
        int start = 0;
        int last = 0;
        // Each occurrence of TEXTS[19] ends a run, which is trimmed and followed by TEXTS[18];
        // scanning resumes three characters after the occurrence's start.
        while((idx3 = txt.indexOf(TEXTS[19], last)) >= 0)
        {
            out.append(StringEscaper.trimPreservingSpace(txt.substring(start, idx3)) + TEXTS[18]);
            last = idx3 + 3;
            start = last;
        }   
        out.append(txt.substring(start));
        return out.toString();
    }
    
    static String escapeAll(String txt)
    {		
        return StringEscaper.replaceUnescaped(txt,"","");
    }
    
    /**
     * Joins the trimmed pieces between qualifying hits with the replacement, using the same
     * backslash and quote-parity rules as prepare; start moves one character past each hit.
     */
    static String replaceUnescaped(String txt, String search, String replace)
    {
        StringBuffer out = new StringBuffer();
        
        int idx3;
        int start = 0;
        int last = 0;
        int qcount = 0;
        while((idx3 = txt.indexOf(search,last)) >= 0)
        {
            qcount += StringEscaper.countQuotes(txt,last,idx3);
            if(idx3 > 0 && txt.charAt(idx3-1) != '\\' && qcount % 2 != 1)
            {
                String key = StringEscaper.trimPreservingSpace(txt.substring(start,idx3));
                out.append(key+replace);
                start = idx3 + 1;
                qcount = 0;
            }
            last = idx3 + 1;
        }    
        out.append(StringEscaper.trimPreservingSpace(txt.substring(start)));
        return out.toString();
    }
    
    /**
     * Counts double quotes in the half-open range from idx up to idx3; for a"b"c over 0 to 5 the
     * count is 2.
     */
    private static int countQuotes(String txt, int idx, int idx3)
    {
        int qcount = 0;
        int x = idx;
        while(x < idx3)
        {
            if(txt.charAt(x) == '"')
            {
                qcount++;
            }
            x++;
        }
        return qcount;
    }
    
    static String trimPreservingSpace(String txt)
    {
        String out = txt.trim();
        // startMax is the index just after the trimmed text within the original, found through its
        // first occurrence; for ab followed by a space it is 2.
        int startMax = txt.indexOf(out) + out.length();
        
        // One trailing space is kept only when the original has a space right after the trimmed
        // text and that text ends with the tested suffix but not with TEXTS[11].
        if(txt.length() > startMax && out.endsWith("") && !out.endsWith(TEXTS[11]) && txt.charAt(startMax) == ' ')
            out = out + " ";
        
        return out;
    }
    
    
    public static void main(String[] args)
            throws Exception
    {        
        // Encodes several TEXTS entries, then decodes a related set, each through the printing
        // helpers.
        StringEscaper.printEncoded(TEXTS[0]);
        StringEscaper.printEncoded(TEXTS[1]);
        StringEscaper.printEncoded(TEXTS[4]);	
        StringEscaper.printEncoded(TEXTS[2]);	
        StringEscaper.printEncoded(TEXTS[10]);
        StringEscaper.printEncoded(TEXTS[9]);
        StringEscaper.printEncoded(TEXTS[8]);
        StringBuffer sb = new StringBuffer();
        // Builds a five-character string with two non-ASCII characters; appended to TEXTS[6], it
        // samples text outside ASCII.
        sb.append('L').append('u').append('\uc48d').append('i').append('\uc487');
        StringEscaper.printEncoded(TEXTS[6] + sb.toString());
        
        StringEscaper.printDecoded(TEXTS[0]);
        StringEscaper.printDecoded(TEXTS[1]);	
        StringEscaper.printDecoded(TEXTS[3]);
        StringEscaper.printDecoded(TEXTS[2]);
        StringEscaper.printDecoded(TEXTS[7]);
        StringEscaper.printDecoded(TEXTS[9]);
        StringEscaper.printDecoded(TEXTS[5]);
        StringBuffer sb2 = new StringBuffer();
        sb2.append('L').append('u').append('\uc48d').append('i').append('\uc487');
        StringEscaper.printDecoded(TEXTS[6] + sb2.toString());       
    }
    
    static void printEncoded(String txt)
    {
        // Prints the numbered input, the result and a blank line; printCount is post-incremented,
        // so the first sample is numbered 0.
        System.out.println(TEXTS[14] + printCount++ + TEXTS[12] + txt);		
        StringBuffer sb = new StringBuffer();		
        sb.append(encode(txt));
        System.out.println(TEXTS[13] + sb.toString());
        System.out.println("");
    }
    
    static void printDecoded(String txt)
    {
        System.out.println(TEXTS[14] + printCount++ + TEXTS[12] + txt);		
        StringBuffer sb = new StringBuffer();		
        sb.append(decode(txt));
        System.out.println(TEXTS[13] + sb.toString());
        System.out.println("");
    }
    
}
