/*
 * Opens a PDF, from memory or from a file path, to read its signature fields and to add one new
 * signature. Lookups match a field by name without regard to case, or fall back to a numeric
 * position in the reversed list of names. `updateDigest` and `updateSignature` feed the bytes
 * named by a signature's ByteRange into a hash or verifier. When the PDF was loaded from bytes
 * they read the held array; otherwise they read the file in chunks. Signing is a fixed sequence:
 * `beginSigning` stamps a temporary file and returns the bytes to sign, `finishSigning` embeds the
 * signature, and `deleteTempFile` closes the reader and removes that file.
 */
package pl.com.galmelix.crypto.common.utils;

import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.asn1.ASN1Util;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.SignedData;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.section.Body;

public class SignedPdfReader {

    private PdfReader reader;

    /**
     * Refilled from the AcroFields on every lookup, so it reflects the current reader rather than
     * a snapshot.
     */
    private ArrayList signatureNames;

    /**
     * Non-null only after `loadFromBytes`, and then it switches the digest and signature methods
     * to reading from this array instead of the file.
     */
    private byte[] pdfBytes = null;

    private String filePath = null;

    /**
     * Set by `beginSigning` and required by `finishSigning`, which refuses to run while it is
     * null.
     */
    private PdfSignatureAppearance signatureAppearance = null;

    /**
     * Created by `beginSigning`; the same file receives the signed output and is what
     * `deleteTempFile` removes.
     */
    private File tempFile = null;

    /**
     * Unmasked texts, picked by index as message keys, a system property name, temp-file affixes,
     * Info keys and console labels.
     */
    private static final String[] STRINGS;

    // Texts are stored XOR-masked and unmasked once at class load.
    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Each character is XORed with a mask chosen by its position modulo 5, so the mask pattern
        // repeats every five characters.
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            // Interning lets these texts share the pooled instances of equal string literals.
            decoded[i] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    /**
     * When the source reports a file, its whole content is read into memory and used as bytes;
     * otherwise only the URI's path is handed to the path loader.
     */
    public SignedPdfReader(URI pdfUri) throws IOException, TransportException, CryptoException {

        ContentSource source = new ContentSource(pdfUri);

        if (source.isFile()) {
            byte[] pdfBytes = DataReader.readData(pdfUri);
            loadFromBytes(pdfBytes);
        } else {
            String pdfPath = pdfUri.getPath();
            loadFromPath(pdfPath);
        }

    }

    public SignedPdfReader(byte[] pdfBytes) throws IOException, CryptoException {
        loadFromBytes(pdfBytes);
    }

    public SignedPdfReader(String pdfPath) throws IOException, CryptoException {
        loadFromPath(pdfPath);
    }

    /**
     * Keeps the caller's array as-is and clears `filePath`, so later range reads use memory.
     */
    private void loadFromBytes(byte[] pdf) throws IOException, CryptoException {
        try {
            this.pdfBytes = pdf;
            reader = new PdfReader(pdfBytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
            // IOExceptions pass through unchanged; any other failure while parsing becomes a
            // CryptoException with code 1108.
            throw new CryptoException(MessageManager.getMessage(STRINGS[0]), 1108);
        }
        filePath = null;
    }

    private void loadFromPath(String pdfPath) throws IOException, CryptoException {
        this.filePath = pdfPath;
        try {
            // Opens the file for random access instead of loading it whole; `pdfBytes` stays null,
            // so range reads go back to the file in chunks.
            reader = new PdfReader(new RandomAccessFileOrArray(filePath), null);
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new CryptoException(MessageManager.getMessage(STRINGS[0]), 1108);
        }
    }

    /**
     * Resolves a signature dictionary by name first, then by position. For names [A, B, C], "b"
     * finds B, while "0" (if no field is named "0") finds C, because the position counts from the
     * end of the list. A name that is neither a match nor an integer gives null.
     */
    public PdfDictionary getSignatureDictionary2(String name) {
        int index = -1;

        try {
            // `index` keeps -1 for non-numeric input, so the text "-1" is also treated as not a
            // position.
            index = Integer.parseInt(name);
        } catch (NumberFormatException nfe) {
        }

        AcroFields af = reader.getAcroFields();
        signatureNames = af.getSignatureNames();

        PdfDictionary result = null;
        int n = 0;
        for (n = 0; n < signatureNames.size(); ++n) {
            String signName = (String) signatureNames.get(n);
            if (signName.toLowerCase().equalsIgnoreCase(name)) {
                result = af.getSignatureDictionary(signName);
                break;

            }
        }

        // The position fallback runs only when no name matched, so a field actually named "1"
        // takes precedence over position 1.
        if (result == null) {

            // Sprawdz numeryczny
            if (index != -1) {
                ArrayList revertedList = new ArrayList();
                for (n = signatureNames.size() - 1; n >= 0; --n) {
                    String signName = (String) signatureNames.get(n);
                    revertedList.add(signName);
                }

                String indexName = (String) revertedList.get(index);
                result = af.getSignatureDictionary(indexName);

            }

        }

        return result;
    }

    /**
     * Uses the same name-then-reversed-position lookup as `getSignatureDictionary2` and returns
     * the document revision that ends at the found signature. It gives null when nothing matches
     * or when reading fails with an IOException.
     */
    public InputStream getRevisionStream(String signatureName) throws IOException {
        int index = -1;

        try {
            index = Integer.parseInt(signatureName);
        } catch (NumberFormatException nfe) {
        }

        try {

            AcroFields af = reader.getAcroFields();
            signatureNames = af.getSignatureNames();

            int n = 0;
            for (n = 0; n < signatureNames.size(); ++n) {
                String signName = (String) signatureNames.get(n);
                if (signName.toLowerCase().equalsIgnoreCase(signatureName)) {
                    af.getSignatureDictionary(signName);
                    return af.extractRevision(signName);
                }
            }

            // Sprawdz numeryczny
            if (index != -1) {
                ArrayList revertedList = new ArrayList();
                for (n = signatureNames.size() - 1; n >= 0; --n) {
                    String signName = (String) signatureNames.get(n);
                    revertedList.add(signName);
                }

                String indexName = (String) revertedList.get(index);
                af.getSignatureDictionary(indexName);
                return af.extractRevision(indexName);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Returns the names straight from the reader without storing them in `signatureNames`.
     */
    public ArrayList getSignatureNames2() {
        AcroFields af = reader.getAcroFields();
        return af.getSignatureNames();
    }

    /**
     * Returns the raw bytes of the named field's Contents entry, the embedded signature blob with
     * any trailing padding from reserved space.
     */
    public byte[] getSignatureContents(String signatureName) {
        PdfDictionary pkcs7Dict = null;

        AcroFields signatureFields = reader.getAcroFields();
        PdfDictionary signatureDict = signatureFields.getSignatureDictionary(signatureName);

        pkcs7Dict = signatureDict;

        PdfString pdfString = pkcs7Dict.getAsString(PdfName.CONTENTS);

        byte bytes[] = pdfString.getOriginalBytes();
        return bytes;

    }

    /**
     * Parses Contents as a PKCS#7 ContentInfo and returns the data encapsulated in its SignedData.
     * Any exception while decoding, casting or reading that content yields null instead of
     * propagating.
     */
    public byte[] getSignedContents(PdfDictionary pkcs7Dict) {
        try {
            PdfString pdfString = pkcs7Dict.getAsString(PdfName.CONTENTS);
            ContentInfo cInfo = (ContentInfo) ASN1Util.decode(
                ContentInfo.getTemplate(), pdfString.getOriginalBytes());

            SignedData signedData = (SignedData) cInfo
                .getInterpretedContent();

            OCTET_STRING pkcsData = (OCTET_STRING) signedData.getContentInfo().getInterpretedContent();
            byte bytes[] = pkcsData.toByteArray();
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hashes exactly the two spans a signature's ByteRange covers, in file order, skipping the
     * Contents hole between them. For ByteRange [0, 1000, 103402, 500], bytes 0–999 and
     * 103402–103901 are fed. A missing ByteRange returns without touching the digest. A
     * wrong-sized or out-of-bounds ByteRange throws IllegalArgumentException, and any other
     * exception is silently dropped.
     */
    public void updateDigest(MessageDigest digest, PdfDictionary pkcs7Dict) {
        RandomAccessFileOrArray raf = reader.getSafeFile();

        try {
            DigestFeeder dfeed = new DigestFeeder(digest);
            int range[] = getByteRange(pkcs7Dict);
            if (range == null) {
                return;
            }
            if (range.length != 4) {
                throw new IllegalArgumentException("Invalid signature byte range");
            }

            long offset1 = range[0];
            long length1 = range[1];
            long offset2 = range[2];
            long length2 = range[3];

            // In-memory mode validates against the array length and feeds both spans directly,
            // with no chunking.
            if (pdfBytes != null) {
                checkByteRange(range, pdfBytes.length);
                dfeed.write(pdfBytes, (int) offset1, (int) length1);
                dfeed.write(pdfBytes, (int) offset2, (int) length2);
                return;
            }

            // File mode reads through a 2,000,000-byte buffer. A span of 4,500,000 bytes gives 2
            // full reads at offset and offset+2,000,000, then a 500,000-byte remainder read at
            // offset+4,000,000.
            long maxSize = 2000000;

            int remainder = (int) (length1 % maxSize);
            int iterations = (int) (length1 / maxSize);

            byte[] tempArr = new byte[(int) maxSize];

            int i = 0;

            // The safe file handle must be reopened before seeking; the finally block closes it
            // again.
            raf.reOpen();
            // Bounds are checked against the real file length before any bytes reach the digest.
            checkByteRange(range, raf.length());

            for (i = 0; i < iterations; ++i) {
                raf.seek(offset1 + i * maxSize);
                raf.read(tempArr, 0, (int) maxSize);
                dfeed.write(tempArr);
            }

            if (remainder != 0) {
                tempArr = new byte[(int) maxSize];
                raf.seek(offset1 + iterations * maxSize);
                raf.read(tempArr, 0, remainder);
                dfeed.write(tempArr, 0, remainder);
            }

            remainder = (int) (length2 % maxSize);
            iterations = (int) (length2 / maxSize);

            for (i = 0; i < iterations; ++i) {
                raf.seek(offset2 + i * maxSize);
                raf.read(tempArr, 0, (int) maxSize);
                dfeed.write(tempArr);
            }

            if (remainder != 0) {
                tempArr = new byte[(int) maxSize];
                raf.seek(offset2 + iterations * maxSize);
                remainder = raf.read(tempArr, 0, remainder);
                dfeed.write(tempArr, 0, remainder);
            }

        } catch (IllegalArgumentException e) {
            // Rethrown so range errors surface, while the general catch below silently absorbs I/O
            // failures.
            throw e;
        } catch (Exception e) {
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
            }
        }

        return;
    }

    /**
     * Verifier counterpart of `updateDigest`, with the same ByteRange rules, chunking and error
     * handling, but feeding a Signature. Partial reads pass on the byte count that was actually
     * read.
     */
    public void updateSignature(Signature signature, PdfDictionary pkcs7Dict) {
        RandomAccessFileOrArray raf = reader.getSafeFile();

        try {
            int range[] = getByteRange(pkcs7Dict);
            if (range == null) {
                return;
            }
            if (range.length != 4) {
                throw new IllegalArgumentException("Invalid signature byte range");
            }

            long offset1 = range[0];
            long length1 = range[1];
            long offset2 = range[2];
            long length2 = range[3];

            if (pdfBytes != null) {
                checkByteRange(range, pdfBytes.length);
                signature.update(pdfBytes, (int) offset1, (int) length1);
                signature.update(pdfBytes, (int) offset2, (int) length2);
                return;
            }

            long maxSize = 2000000;

            int remainder = (int) (length1 % maxSize);
            int iterations = (int) (length1 / maxSize);

            byte[] tempArr = new byte[(int) maxSize];

            int i = 0;

            raf.reOpen();
            checkByteRange(range, raf.length());

            for (i = 0; i < iterations; ++i) {
                raf.seek(offset1 + i * maxSize);
                raf.read(tempArr, 0, (int) maxSize);
                signature.update(tempArr);
            }

            if (remainder != 0) {
                raf.seek(offset1 + iterations * maxSize);
                signature.update(tempArr, 0, raf.read(tempArr, 0, remainder));
            }

            remainder = (int) (length2 % maxSize);
            iterations = (int) (length2 / maxSize);

            for (i = 0; i < iterations; ++i) {
                raf.seek(offset2 + i * maxSize);
                raf.read(tempArr, 0, (int) maxSize);
                signature.update(tempArr);
            }

            if (remainder != 0) {
                raf.seek(offset2 + iterations * maxSize);
                remainder = raf.read(tempArr, 0, remainder);
                signature.update(tempArr, 0, remainder);
            }

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
            }
        }

        return;
    }

    /**
     * Checks the first two (offset, length) pairs. With a 103,900-byte file, the pair (103402,
     * 500) ends at 103,902 and is rejected.
     */
    private static void checkByteRange(int[] range, long size) {
        for (int i = 0; i < 4; i += 2) {
            long offset = range[i];
            long length = range[i + 1];
            if (offset < 0 || length < 0 || offset + length > size) {
                throw new IllegalArgumentException("Invalid signature byte range");
            }
        }
    }

    /**
     * Copies ByteRange into an int array of whatever size it has, or returns null when the
     * dictionary has none; callers enforce the four-entry shape.
     */
    public int[] getByteRange(PdfDictionary pkcs7Dict) {

        int range[] = null;

        PdfArray byteRange = pkcs7Dict.getAsArray(PdfName.BYTERANGE);

        if (byteRange == null) {
            return range;
        }
        range = new int[byteRange.size()];

        for (int i = 0; i < byteRange.size(); ++i) {
            range[i] = byteRange.getAsNumber(i).intValue();
        }

        return range;
    }

    /**
     * Because the temporary file is also the signed result from `finishSigning`, call this only
     * after that file has been consumed.
     */
    public void deleteTempFile() {
        if (reader != null) {
            reader.close();
        }

        if (tempFile == null) {
            return;
        }

        tempFile.delete();

    }

    /**
     * Step one of signing. It creates a temporary file in the directory named by a system property
     * and starts an incremental (append) signature over the loaded document. It returns the stream
     * of bytes that must be signed. The caller signs that stream and passes the result to
     * `finishSigning`.
     */
    public InputStream beginSigning(String signatureName, Body dataToSign)
        throws IOException, com.lowagie.text.DocumentException {

        File workDir = new File(System.getProperty(STRINGS[4]));
        this.tempFile = File.createTempFile(STRINGS[6], STRINGS[1], workDir);

        PdfStamper stp = PdfStamper.createSignature(reader, null, '\0', tempFile, true);

        // Only non-empty values from the body overwrite the corresponding document Info entries.
        if (dataToSign != null) {

            HashMap info = reader.getInfo();

            if (!"".equals(dataToSign.getFirst())) {
                info.put(STRINGS[5], dataToSign.getFirst());
            }
            if (!"".equals(dataToSign.getSecond())) {
                info.put(STRINGS[3], dataToSign.getSecond());
            }
            if (!"".equals(dataToSign.getThird())) {
                info.put(STRINGS[2], dataToSign.getThird());
            }
            stp.setMoreInfo(info);
        }

        signatureAppearance = stp.getSignatureAppearance();

        // One calendar is used for both the appearance and the dictionary date, so the two sign
        // dates agree.
        signatureAppearance.setSignDate(new GregorianCalendar());

        // Declares a detached PKCS#7 signature, meaning the Contents holds only the signature and
        // not the signed data.
        PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
        dic.setDate(new PdfDate(signatureAppearance.getSignDate()));
        dic.setName(signatureName);
        signatureAppearance.setCryptoDictionary(dic);

        int contentEstimated = 51200;

        HashMap exc = new HashMap();

        // Reserves 51200 × 2 + 2 = 102402 characters for Contents: two hex digits per byte plus
        // the string delimiters.
        exc.put(PdfName.CONTENTS, new Integer(contentEstimated * 2 + 2));

        // Fixes the file layout, leaving the Contents hole that ByteRange excludes; the range
        // stream is only valid after this.
        signatureAppearance.preClose(exc);

        InputStream inputStr = null;
        inputStr = signatureAppearance.getRangeStream();

        return inputStr;
    }

    /**
     * Step two of signing: embeds the externally produced signature into the space reserved by
     * `beginSigning` and returns the finished temporary file.
     */
    public File finishSigning(byte[] sig) throws com.lowagie.text.DocumentException, IOException {

        if (signatureAppearance == null) {
            throw new IOException(STRINGS[16]);
        }

        // Must equal `contentEstimated` in `beginSigning`; a larger signature would not fit the
        // reserved hole.
        int expectedSignatureSize = 51200;
        if (expectedSignatureSize < sig.length) {
            throw new IOException(STRINGS[17]);
        }

        PdfDictionary dic2 = new PdfDictionary();

        // Zero-padding to exactly 51200 bytes makes the hex form 102400 digits plus delimiters,
        // matching the reserved 102402 characters.
        byte bx[] = new byte[expectedSignatureSize];
        System.arraycopy(sig, 0, bx, 0, sig.length);

        dic2.put(PdfName.CONTENTS, new PdfString(bx).setHexWriting(true));

        signatureAppearance.close(dic2);

        return tempFile;
    }

    /**
     * Prints the signature information of a signed PDF file and writes out
     * each signed revision.
     */
    public static void main(String[] args) throws Exception {
        // Loads the default CA keystore that signature verification consults.
        PdfPKCS7.loadCacertsKeyStore();
        File file = new File(STRINGS[14]);
        PdfReader reader = new PdfReader(STRINGS[14]);
        AcroFields af = reader.getAcroFields();
        ArrayList names = af.getSignatureNames();
        for (int k = 0; k < names.size(); ++k) {
            String name = (String) names.get(k);
            System.out.println(STRINGS[11] + name);
            System.out.println(STRINGS[10]
                + af.signatureCoversWholeDocument(name));
            System.out.println(STRINGS[15] + af.getRevision(name) + STRINGS[9]
                + af.getTotalRevisions());
            // Each revision is written to a file whose name embeds its revision number, copied in
            // 8192-byte blocks.
            FileOutputStream out = new FileOutputStream(STRINGS[13] + af.getRevision(name) + STRINGS[8]);
            byte bb[] = new byte[8192];
            InputStream ip = af.extractRevision(name);
            int n = 0;
            while ((n = ip.read(bb)) > 0) {
                out.write(bb, 0, n);
            }
            out.close();
            ip.close();
            // Verification runs on each signature after its revision has been written out, and the
            // printed line shows the negation of `verify()`.
            PdfPKCS7 pk = af.verifySignature(name);
            System.out.println(pk.getHashAlgorithm());
            pk.getSignDate();
            System.out.println(STRINGS[7]
                + PdfPKCS7.getSubjectFields(pk.getSigningCertificate()));
            System.out.println(STRINGS[12] + !pk.verify());
        }
    }

}
