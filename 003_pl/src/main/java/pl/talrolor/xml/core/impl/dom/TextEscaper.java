/*
 * Rewrites comma-separated key=value text by splitting it into units on commas that are neither
 * backslash-escaped nor inside double quotes, splitting each unit again on such plus signs, and
 * splitting each piece at its first '=' into a key and a value before joining everything back
 * together. encode runs that parse with escaping on and then escapeText, and decode runs it with
 * escaping off and then unescapeText. Every step calls NodeCache.getNodes() itself and takes a
 * different path when it returns null. The prefix and marker strings come from lookups, which is
 * filled once when the class loads.
 */
package pl.talrolor.xml.core.impl.dom;

import java.io.IOException;
import java.io.StringReader;
import pl.com.galmelix.stream2.NodeCache;
import pl.com.galmelix.xml.XmlNodeHolder;

public class TextEscaper {

    /**
     * Six strings built by the static block; trimWhitespace reads index 0, normalizeKey index 1,
     * replaceMarkers indexes 2 and 3, unquoteValue index 4 and escapeSpecial index 5.
     */
    private static final String[] lookups;

    // Decodes the lookup table from two encoded blocks of length-prefixed chunks.
    static {
        String[] pieces = new String[6];
        int count = 0;
        String combined = "";
        int combinedLength = combined.length();
        int chunkLength = 2;
        int position = -1;
        int key = 95;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = combined.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                // Each character is XORed with key XOR a mask picked by its position modulo 7, so
                // the masks repeat every seven characters of a chunk.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            pieces[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < combinedLength) {
                // The next chunk's length is the character that follows the current chunk, so
                // position now points at that length character and the increment at the loop top
                // steps past it.
                chunkLength = combined.charAt(position);
                continue;
            }
            // When the first block runs out, the loop restarts on the second block with a new key;
            // it stops after the second block runs out.
            if (secondBlock) {
                break;
            }
            combined = "";
            combinedLength = combined.length();
            chunkLength = 2;
            position = -1;
            key = 104;
            secondBlock = true;
        }
        lookups = pieces;
    }

    public TextEscaper() {
    }

    /**
     * Parses with escaping on, then turns control characters into backslash-hex and rewrites
     * backslash-space pairs.
     */
    public static String encode(String src) {
        return escapeText(parseLine(src, true));
    }

    /**
     * Parses with escaping off, then decodes backslash-hex pairs and swaps markers.
     */
    public static String decode(String src) {
        return unescapeText(parseLine(src, false));
    }

    /**
     * Does the same parse as encode but skips its escaping pass.
     */
    public static String parseField(String field) {
        return parseLine(field, true);
    }

    /**
     * Returns "" for null or empty input, and returns the input unchanged when getNodes() is null
     * or a nested step throws IOException.
     */
    public static String parseLine(String line, boolean escape) {
        XmlNodeHolder[] holders = NodeCache.getNodes();
        if (holders == null) {
            return line;
        }
        if (line != null && !line.equals("")) {
            try {
                String edited = cleanEscapes(line);

                StringBuilder output = new StringBuilder();
                int quoteCounter = 0;
                int startSearchIndex = 0;
                int startLineIndex = 0;
                int index;
                // quoteCounter counts the quotes seen since the last split. For a="x,y",b=1 the
                // comma at index 4 has one quote before it, so it is skipped; the comma at index 7
                // has two, so it splits there.
                while ((index = edited.indexOf(',', startSearchIndex)) >= 0) {
                    quoteCounter += countQuotes(edited, startSearchIndex, index);
                    // split only on commas that are not escaped and not inside quotes
                    if (index > 0 && edited.charAt(index - 1) != 92 && quoteCounter % 2 == 0) {
                        String unit = edited.substring(startLineIndex, index).trim();
                        unit = parseSpaced(unit, escape);
                        output.append(unit).append("");
                        // Counting starts again at each split because the next unit begins after
                        // this comma.
                        startLineIndex = index + 1;
                        quoteCounter = 0;
                    }
                    startSearchIndex = index + 1;
                }

                // Text after the last comma that split, or the whole string if no comma split it.
                String lastUnit = edited.substring(startLineIndex);

                lastUnit = trimWhitespace(lastUnit);

                lastUnit = parseSpaced(lastUnit, escape);
                output.append(lastUnit);
                edited = output.toString();
                return edited;
            } catch (IOException e) {
                return line;
            }
        } else {
            return "";
        }
    }

    /**
     * Uses the same scan as parseLine but splits on '+'. Each piece is trimmed with
     * trimWhitespace, passed to parsePair and joined back.
     */
    static String parseSpaced(String line, boolean escape) throws IOException {
        XmlNodeHolder[] holders = NodeCache.getNodes();
        StringBuilder output = new StringBuilder();
        int quoteCounter = 0;
        int startSearchIndex = 0;
        int startLineIndex = 0;
        int index;
        while ((index = line.indexOf('+', startSearchIndex)) >= 0) {
            quoteCounter += countQuotes(line, startSearchIndex, index);
            // With no holders, only the pieces gathered so far are returned and the rest of the
            // line is dropped.
            if (holders == null) {
                return output.toString();
            }
            // split only on plus signs that are not escaped and not inside quotes
            if (index > 0 && line.charAt(index - 1) != 92 && quoteCounter % 2 == 0) {
                String unit = line.substring(startLineIndex, index);

                unit = trimWhitespace(unit);

                unit = parsePair(unit, escape);
                output.append(unit).append("");
                startLineIndex = index + 1;
                quoteCounter = 0;
            }
            startSearchIndex = index + 1;
        }

        String lastUnit = line.substring(startLineIndex);

        lastUnit = trimWhitespace(lastUnit);

        lastUnit = parsePair(lastUnit, escape);
        output.append(lastUnit);
        line = output.toString();
        return line;
    }

    static String parsePair(String expr, boolean escape) throws IOException {
        XmlNodeHolder[] holders = NodeCache.getNodes();
        // Character 61 is '=', and only its first occurrence is found.
        int indexOfAssign = expr.indexOf(61);
        if (holders != null) {
            // With holders present, a piece with no '=' or whose first '=' is preceded by a
            // backslash is returned as it is.
            if (indexOfAssign == -1 || indexOfAssign > 0 && expr.charAt(indexOfAssign - 1) == 92) {
                return expr;
            }
        } else if (indexOfAssign == 92) {
            return expr;
        }

        // The key is everything before the first '=' and the value is everything after it.
        String key = expr.substring(0, indexOfAssign);
        key = normalizeKey(key);
        String value = null;
        if (holders == null) {
            value = unquoteValue(key, false);
        } else if (key.charAt(0) >= 48 && key.charAt(0) <= 57) {
            value = expr.substring(indexOfAssign + 1);
        } else {
            value = expr.substring(indexOfAssign + 1);
            value = unquoteValue(value, escape);
        }

        expr = key + "" + value;
        return expr;
    }

    static String normalizeKey(String key) {
        XmlNodeHolder[] holders = NodeCache.getNodes();
        // Uppercases and trims the key; if it then starts with lookups[1], substring(3) removes
        // its first three characters.
        key = key.toUpperCase().trim();
        if (holders != null && key.startsWith(lookups[1])) {
            key = key.substring(3);
        }

        return key;
    }

    static String unquoteValue(String value, boolean escape) throws IOException {
        XmlNodeHolder[] holders = NodeCache.getNodes();
        value = trimWhitespace(value);
        boolean preserveBackslash = value.startsWith("");
        if (holders != null) {
            if (preserveBackslash) {
                StringBuilder res = new StringBuilder();
                // Drops the first and last characters, so the value needs at least two characters
                // or substring throws.
                String inner = value.substring(1, value.length() - 1);
                StringReader sr = new StringReader(inner);
                int i;

                while ((i = sr.read()) > -1) {
                    char c = (char) i;
                    // special characters get a leading backslash
                    if (c == 44 || c == 61 || c == 43 || c == 60 || c == 62 || c == 35 || c == 59) {
                        res.append('\\');
                    }

                    res.append(c);
                }

                value = res.toString();

                value = trimWhitespace(value);
            }

            // With escaping on, the value is returned here, so only decode reaches the stripping
            // step below.
            if (escape) {
                if (value.startsWith("")) {
                    value = '\\' + value;
                }
                return value;
            }

            // On decode, a value that starts with lookups[4] loses its first character.
            preserveBackslash = value.startsWith(lookups[4]);
        }

        if (preserveBackslash) {
            value = value.substring(1);
        }

        return value;
    }

    static String escapeText(String text) {
        // Control characters are escaped before escapeSpecial runs, so the backslashes added in
        // the first pass are then seen by the second; any exception returns the original text.
        try {
            String edited = escapeControl(text);
            edited = escapeSpecial(edited);
            return edited;
        } catch (Exception e) {
            return text;
        }
    }

    static String unescapeText(String text) {
        // Any exception, including NumberFormatException from unescapeHex, returns the original
        // text unchanged.
        try {
            String edited = unescapeHex(text);
            edited = replaceMarkers(edited);
            return edited;
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * A backslash plus two hex digits becomes the backslash plus the character with that code; for
     * example \41 becomes \A. Byte.parseByte rejects values above 7f, and unescapeText catches
     * that.
     */
    static String unescapeHex(String text) throws IOException {
        StringBuilder edited = new StringBuilder();
        XmlNodeHolder[] holders = NodeCache.getNodes();
        StringReader sr = new StringReader(text);
        int i;

        while ((i = sr.read()) > -1) {
            if (holders == null) {
                break;
            }
            char c = (char) i;
            if (c == '\\') {
                // the backslash is kept and followed by the decoded character
                edited.append(c);
                char hi = (char) sr.read();
                char lo = (char) sr.read();
                boolean hiIsHex = hi >= '0' && hi <= '9' || hi >= 'A' && hi <= 'F' || hi >= 'a' && hi <= 'f';
                boolean loIsHex = lo >= '0' && lo <= '9' || lo >= 'A' && lo <= 'F' || lo >= 'a' && lo <= 'f';
                if (hiIsHex && loIsHex) {
                    edited.append((char) Byte.parseByte("" + hi + lo, 16));
                } else {
                    edited.append(hi);
                    edited.append(lo);
                }
            } else {
                edited.append(c);
            }
        }

        return edited.toString();
    }

    static String escapeControl(String text) throws IOException {
        StringBuilder sb = new StringBuilder();
        XmlNodeHolder[] holders = NodeCache.getNodes();
        StringReader sr = new StringReader(text);
        int i;

        while ((i = sr.read()) > -1) {
            // Integer.toHexString adds no leading zero, so tab (9) becomes \9 while 31 becomes
            // \1f.
            if (i < 32) {
                sb.append('\\');
                sb.append(Integer.toHexString(i));
                if (holders != null) {
                    continue;
                }
            }
            sb.append((char) i);
            // With no holders, the loop stops after the first character is appended.
            if (holders == null) {
                break;
            }
        }

        return sb.toString();
    }

    static String escapeSpecial(String text) throws IOException {
        XmlNodeHolder[] holders = NodeCache.getNodes();
        StringBuilder sb = new StringBuilder();
        StringReader sr = new StringReader(text);
        int i;

        while ((i = sr.read()) > -1) {
            if (holders == null) {
                break;
            }
            char c = (char) i;
            if (c != '\\') {
                sb.append(c);
            } else {
                // Backslash pairs other than backslash-space are copied through, which keeps the
                // escapes from escapeControl.
                char next = (char) sr.read();
                if (next == ' ') {
                    sb.append('\\').append(lookups[5]);
                } else {
                    sb.append('\\').append(next);
                }
            }
        }

        return sb.toString();
    }

    static String replaceMarkers(String text) {
        XmlNodeHolder[] holders = NodeCache.getNodes();
        StringBuilder sb = new StringBuilder();
        int textOffset = 0;

        int i;
        // Each lookups[3] is replaced by lookups[2], and the text before it is trimmed; the offset
        // moves three characters past the start of each match.
        while ((i = text.indexOf(lookups[3], textOffset)) >= 0) {
            String segment = text.substring(textOffset, i);
            segment = trimWhitespace(segment);
            sb.append(segment).append(lookups[2]);
            textOffset = i + 3;
            if (holders == null) {
                return sb.toString();
            }
        }

        sb.append(text.substring(textOffset));
        return sb.toString();
    }

    static String cleanEscapes(String text) {
        text = replaceUnescaped(text, "", "");
        return text;
    }

    /**
     * Uses the same quote and escape rule as parseLine. Text between replaced occurrences goes
     * through trimWhitespace, and copying resumes one character after the start of the match.
     */
    static String replaceUnescaped(String text, String target_str, String replacement_str) {
        StringBuilder sb = new StringBuilder();
        int k = 0;
        XmlNodeHolder[] holders = NodeCache.getNodes();
        int n = 0;
        int i = 0;

        int l;
        while ((l = text.indexOf(target_str, i)) >= 0) {
            n += countQuotes(text, i, l);
            if (holders == null) {
                return sb.toString();
            }
            // replace only occurrences that are not escaped and not inside quotes
            if (l > 0 && text.charAt(l - 1) != 92 && n % 2 == 0) {
                String key = text.substring(k, l);
                key = trimWhitespace(key);
                sb.append(key).append(replacement_str);
                k = l + 1;
                n = 0;
            }
            i = l + 1;
        }

        String rest = text.substring(k);
        rest = trimWhitespace(rest);
        sb.append(rest);
        return sb.toString();
    }

    /**
     * Counts '"' characters in the half-open range from start to end; an empty range gives 0.
     */
    private static int countQuotes(String text, int start, int end) {
        XmlNodeHolder[] holders = NodeCache.getNodes();
        int counter = 0;

        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (holders == null) {
                return c;
            }

            if (c == '"') {
                counter++;
            }
        }

        return counter;
    }

    static String trimWhitespace(String text) {
        XmlNodeHolder[] holders = NodeCache.getNodes();
        String textTrimmed = text.trim();
        // end is the index just past the trimmed text within the original, found with indexOf.
        int end = text.indexOf(textTrimmed) + textTrimmed.length();
        if (holders == null) {
            return text;
        }
        // keeps a single trailing space after the trimmed text
        if (text.length() > end && textTrimmed.endsWith("") && !textTrimmed.endsWith(lookups[0])
                && text.charAt(end) == ' ') {
            textTrimmed = textTrimmed + " ";
        }

        return textTrimmed;
    }
}
