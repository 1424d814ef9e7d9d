package pl.com.galmelix.smime;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/**
 * An S/MIME signed message (multipart/signed, RFC 1847/8551) split into its parts: the signed
 * MIME entity (the bytes the signature covers), its decoded body and name, and the detached
 * PKCS#7 signature. Written from the callers of 017's SignatureHelper (it stands in no part).
 */
public class Pkcs7Container {

    private static final String CRLF = "\r\n";

    private final byte[] hashedData;
    private final byte[] exportedData;
    private final byte[] signature;
    private final String contentName;

    public Pkcs7Container(byte[] message) throws MissingDataException {
        // ISO-8859-1 maps each byte to one char and back unchanged, so the binary parts survive
        // and indexes are byte offsets.
        String text = new String(message, StandardCharsets.ISO_8859_1);
        int headerEnd = headerEnd(text);
        if (headerEnd < 0) {
            throw new MissingDataException("no MIME header");
        }
        // The boundary parameter of the outer Content-Type, read after continued header lines are
        // joined.
        String boundary = parameter(unfold(text.substring(0, headerEnd)), "content-type", "boundary");
        if (boundary == null) {
            throw new MissingDataException("no multipart boundary");
        }
        String delimiter = "--" + boundary;
        // Three delimiters bound two parts, the signed entity and the signature; the closing
        // "--boundary--" matches the same prefix, and any preamble before the first is skipped.
        int first = text.indexOf(delimiter, headerEnd);
        int second = first < 0 ? -1 : text.indexOf(delimiter, first + delimiter.length());
        int third = second < 0 ? -1 : text.indexOf(delimiter, second + delimiter.length());
        if (third < 0) {
            throw new MissingDataException("signed message has fewer than two parts");
        }
        String signedPart = part(text, first + delimiter.length(), second);
        String signaturePart = part(text, second + delimiter.length(), third);
        // The signature covers the entity with CRLF line ends, so a bare LF is turned into CRLF;
        // CRLF stays as it is.
        this.hashedData = signedPart.replaceAll("\r?\n", CRLF).getBytes(StandardCharsets.ISO_8859_1);
        int signedHeaderEnd = headerEnd(signedPart);
        String signedHeaders = signedHeaderEnd < 0 ? "" : unfold(signedPart.substring(0, signedHeaderEnd));
        this.exportedData = body(signedPart, signedHeaderEnd, signedHeaders);
        String name = parameter(signedHeaders, "content-disposition", "filename");
        // The Content-Disposition file name comes first, the Content-Type name second; null where
        // neither is given.
        this.contentName = name != null ? name : parameter(signedHeaders, "content-type", "name");
        int signatureHeaderEnd = headerEnd(signaturePart);
        this.signature = body(signaturePart, signatureHeaderEnd,
                signatureHeaderEnd < 0 ? "" : unfold(signaturePart.substring(0, signatureHeaderEnd)));
    }

    /** The signed MIME entity, headers and body, with CRLF line ends: the bytes the signature covers. */
    public byte[] getHashedData() {
        return hashedData;
    }

    /** The body of the signed entity, its transfer encoding undone. */
    public byte[] getExportedData() {
        return exportedData;
    }

    /** The detached PKCS#7 signature (DER). */
    public byte[] getSignature() {
        return signature;
    }

    public String getContentName() {
        return contentName;
    }

    /** The text between the line after a delimiter and the line end before the next one. */
    private static String part(String text, int from, int to) {
        // Skips the rest of the delimiter line; the line end before the next delimiter belongs to
        // that delimiter and is dropped. Example: "--b\r\nX\r\n--b" gives "X".
        int start = text.indexOf('\n', from) + 1;
        int end = to;
        if (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
            if (end > 0 && text.charAt(end - 1) == '\r') {
                end--;
            }
        }
        // No line end after the delimiter, or nothing between the two, gives an empty part.
        return start <= 0 || start > end ? "" : text.substring(start, end);
    }

    /**
     * Where the blank line after the headers starts, CRLF or LF, whichever comes first; -1 where
     * there is none.
     */
    private static int headerEnd(String text) {
        int crlf = text.indexOf("\r\n\r\n");
        int lf = text.indexOf("\n\n");
        if (crlf >= 0 && (lf < 0 || crlf < lf)) {
            return crlf;
        }
        return lf;
    }

    private static String unfold(String headers) {
        // A line starting with a space or tab continues the one before; the two are joined with
        // one space.
        return headers.replaceAll("\r?\n[ \t]+", " ");
    }

    private static byte[] body(String part, int headerEnd, String headers) {
        // The part from headerEnd starts with the blank line's two line ends, which are removed;
        // with no headers the whole part is the body.
        String body = headerEnd < 0 ? part : part.substring(headerEnd).replaceFirst("^(\r?\n){2}", "");
        String encoding = header(headers, "content-transfer-encoding");
        if (encoding != null && encoding.trim().equalsIgnoreCase("base64")) {
            // The MIME decoder skips line breaks and any other characters outside the Base64
            // alphabet.
            return Base64.getMimeDecoder().decode(body.trim());
        }
        if (encoding != null && encoding.trim().equalsIgnoreCase("quoted-printable")) {
            return decodeQuotedPrintable(body);
        }
        return body.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] decodeQuotedPrintable(String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Soft line breaks ("=" at a line end) are removed first, joining the lines.
        String text = body.replaceAll("=\r?\n", "");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // "=XX" becomes the byte XX in hex, so "=3D" gives '='; an '=' among the last two
            // characters is kept as is, and non-hex digits make parseInt throw
            // NumberFormatException.
            if (c == '=' && i + 2 < text.length()) {
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                // write keeps the low byte, which is the char itself for ISO-8859-1 text.
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    private static String header(String headers, String name) {
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            // The header name is lower-cased before comparing, so callers pass the name in lower
            // case; the first matching line wins.
            if (colon > 0 && line.substring(0, colon).trim().toLowerCase(Locale.ROOT).equals(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static String parameter(String headers, String headerName, String parameterName) {
        String value = header(headers, headerName);
        if (value == null) {
            return null;
        }
        for (String item : value.split(";")) {
            int equals = item.indexOf('=');
            if (equals > 0 && item.substring(0, equals).trim().equalsIgnoreCase(parameterName)) {
                String result = item.substring(equals + 1).trim();
                // Surrounding quotes are removed: boundary="abc" gives abc.
                if (result.length() > 1 && result.startsWith("\"") && result.endsWith("\"")) {
                    result = result.substring(1, result.length() - 1);
                }
                return result;
            }
        }
        return null;
    }
}
