package pl.com.galmelix.crypto.common.utils;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.certificate.BasicOCSPResponse;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.CrlEntry;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.OcspEntry;
import pl.com.galmelix.localstore.RevocationEntry;
import pl.com.galmelix.localstore.RevocationKind;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.timestamp.RevocationChecker;

import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.xml.section.Body;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.RevocationList;

public class PdfSignatureHandler {
    private PdfReader reader;
    private PdfWriter writer;
    private ArrayList signatureNames;
    private byte[] documentBytes = null;
    private String documentPath = null;
    private PdfSignatureAppearance appearance = null;
    private PdfStamper stamper = null;
    private File tempFile = null;
    public static SimpleDateFormat dateFormat;
    private final PdfName certsName;
    private final PdfName crlsName;
    private final PdfName ocspsName;
    private final PdfName vriCertsName;
    private final PdfName vriCrlsName;
    private final PdfName vriOcspsName;
    private final PdfName dssKey;
    private final PdfName vriKey;
    private final PdfName extensionsKey;
    private final PdfName adbeExtensionsKey;
    private final PdfName developerName;
    private final PdfName extensionLevelKey;
    private final PdfString extensionVersion;
    private static final String[] strings;

    public PdfSignatureHandler(URI uri) throws IOException, CryptoException, TransportException {
        this.certsName = new PdfName(strings[1]);
        this.crlsName = new PdfName(strings[43]);
        this.ocspsName = new PdfName(strings[72]);
        this.vriCertsName = new PdfName(strings[24]);
        this.vriCrlsName = new PdfName(strings[2]);
        this.vriOcspsName = new PdfName(strings[34]);
        this.dssKey = new PdfName(strings[78]);
        this.vriKey = new PdfName(strings[60]);
        this.extensionsKey = new PdfName(strings[13]);
        this.adbeExtensionsKey = new PdfName(strings[27]);
        this.developerName = new PdfName(strings[15] + SdkSettings.getApplicationName());
        this.extensionLevelKey = new PdfName(strings[38]);
        this.extensionVersion = new PdfString(SdkSettings.getApplicationVersion());
        InputData data = new InputData(uri);

        if (data.isServerStorage()) {
            this.loadFromBytes(DataReader.readData(uri));
        } else {
            this.loadFromPath(uri.getPath());
        }
    }

    public PdfSignatureHandler(String path) throws IOException, CryptoException {
        this.certsName = new PdfName(strings[1]);
        this.crlsName = new PdfName(strings[43]);
        this.ocspsName = new PdfName(strings[72]);
        this.vriCertsName = new PdfName(strings[24]);
        this.vriCrlsName = new PdfName(strings[2]);
        this.vriOcspsName = new PdfName(strings[34]);
        this.dssKey = new PdfName(strings[78]);
        this.vriKey = new PdfName(strings[60]);
        this.extensionsKey = new PdfName(strings[13]);
        this.adbeExtensionsKey = new PdfName(strings[27]);
        this.developerName = new PdfName(strings[15] + SdkSettings.getApplicationName());
        this.extensionLevelKey = new PdfName(strings[38]);
        this.extensionVersion = new PdfString(SdkSettings.getApplicationVersion());
        this.loadFromPath(path);
    }

    public PdfSignatureHandler(File file) throws IOException, CryptoException {
        this.certsName = new PdfName(strings[17]);
        this.crlsName = new PdfName(strings[9]);
        this.ocspsName = new PdfName(strings[5]);
        this.vriCertsName = new PdfName(strings[41]);
        this.vriCrlsName = new PdfName(strings[55]);
        this.vriOcspsName = new PdfName(strings[73]);
        this.dssKey = new PdfName(strings[50]);
        this.vriKey = new PdfName(strings[44]);
        this.extensionsKey = new PdfName(strings[52]);
        this.adbeExtensionsKey = new PdfName(strings[33]);
        this.developerName = new PdfName(strings[4] + SdkSettings.getApplicationName());
        this.extensionLevelKey = new PdfName(strings[31]);
        this.extensionVersion = new PdfString(SdkSettings.getApplicationVersion());
        this.loadFromStream(new BufferedInputStream(new FileInputStream(file)), file.getName());
    }

    public PdfSignatureHandler(byte[] bytes) throws IOException, CryptoException {
        this.certsName = new PdfName(strings[1]);
        this.crlsName = new PdfName(strings[43]);
        this.ocspsName = new PdfName(strings[72]);
        this.vriCertsName = new PdfName(strings[24]);
        this.vriCrlsName = new PdfName(strings[2]);
        this.vriOcspsName = new PdfName(strings[34]);
        this.dssKey = new PdfName(strings[78]);
        this.vriKey = new PdfName(strings[60]);
        this.extensionsKey = new PdfName(strings[13]);
        this.adbeExtensionsKey = new PdfName(strings[27]);
        this.developerName = new PdfName(strings[15] + SdkSettings.getApplicationName());
        this.extensionLevelKey = new PdfName(strings[38]);
        this.extensionVersion = new PdfString(SdkSettings.getApplicationVersion());
        this.loadFromBytes(bytes);
    }

    public PdfSignatureHandler(InputStream stream, String name) throws IOException, CryptoException {
        this.certsName = new PdfName(strings[1]);
        this.crlsName = new PdfName(strings[43]);
        this.ocspsName = new PdfName(strings[72]);
        this.vriCertsName = new PdfName(strings[24]);
        this.vriCrlsName = new PdfName(strings[2]);
        this.vriOcspsName = new PdfName(strings[34]);
        this.dssKey = new PdfName(strings[78]);
        this.vriKey = new PdfName(strings[60]);
        this.extensionsKey = new PdfName(strings[13]);
        this.adbeExtensionsKey = new PdfName(strings[27]);
        this.developerName = new PdfName(strings[15] + SdkSettings.getApplicationName());
        this.extensionLevelKey = new PdfName(strings[38]);
        this.extensionVersion = new PdfString(SdkSettings.getApplicationVersion());
        this.loadFromStream(stream, name);
    }

    /** Goes on with the document {@code file} (the one a document time stamp was added into). */
    public void replaceDocument(File file) throws IOException, CryptoException {
        this.loadFromPath(file.getPath());
    }

    private void loadFromPath(String path) throws IOException, CryptoException {
        this.documentPath = path;

        try {
            this.reader = new PdfReader(path);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new CryptoException(MessageManager.getMessage(strings[40]), 1108);
        }
    }

    private void loadFromBytes(byte[] bytes) throws IOException, CryptoException {
        this.documentBytes = bytes;

        try {
            this.reader = new PdfReader(this.documentBytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new CryptoException(MessageManager.getMessage(strings[70]), 1108);
        }

        this.documentPath = null;
    }

    private void loadFromStream(InputStream stream, String name) throws IOException, CryptoException {
        this.documentPath = name;

        try {
            this.reader = new PdfReader(DataReader.readData(stream), null);
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new CryptoException(MessageManager.getMessage(strings[70]), 1108);
        }
    }

    public PdfDictionary getSignatureDictionary(String name) {
        int index = -1;

        try {
            index = Integer.parseInt(name);
        } catch (NumberFormatException e) {
        }

        AcroFields fields = this.reader.getAcroFields();
        this.signatureNames = fields.getSignatureNames();

        for (int i = 0; i < this.signatureNames.size(); ++i) {
            String signatureName = (String) this.signatureNames.get(i);
            if (signatureName.toLowerCase().equalsIgnoreCase(name)) {
                return this.findSignatureDictionary(signatureName, fields);
            }
        }

        // A numeric name selects a signature counted from the newest one.
        if (index != -1) {
            ArrayList reversed = new ArrayList();

            for (int i = this.signatureNames.size() - 1; i >= 0; --i) {
                reversed.add(this.signatureNames.get(i));
            }

            return this.findSignatureDictionary((String) reversed.get(index), fields);
        }

        return null;
    }

    private PdfDictionary findSignatureDictionary(String name, AcroFields fields) {
        ArrayList names = fields.getSignatureNames();
        String translatedName = fields.getTranslatedFieldName(name);
        if (!names.contains(translatedName)) {
            return null;
        }

        AcroFields.Item item = fields.getFields().get(translatedName);
        PdfDictionary merged;
        if (item.size() > 0) {
            merged = item.getMerged(item.size() - 1);
        } else {
            merged = item.getMerged(0);
        }

        return merged.getAsDict(PdfName.V);
    }

    public Date getSignatureDate(String name) {
        Date date = null;
        PdfDictionary dictionary = this.getSignatureDictionary(name);

        try {
            date = DateUtils.parseTimestamp(((PdfString) dictionary.get(PdfName.M)).toUnicodeString());
        } catch (Exception e) {
        }

        return date;
    }

    private String buildSignatureKey(PdfDictionary dictionary, int page) {
        PublicProvider provider = new PublicProvider();
        StringBuilder builder = new StringBuilder();
        builder.append(strings[51]);
        builder.append(page + "");

        if (dictionary.get(PdfName.SUBTYPE) != null) {
            builder.append(strings[6]);
            builder.append(dictionary.get(PdfName.SUBTYPE));
            builder.append("");
        }

        if (dictionary.get(PdfName.T) != null) {
            builder.append(strings[26]);
            builder.append(((PdfString) dictionary.get(PdfName.T)).toUnicodeString());
            builder.append("");
        }

        StringBuilder content = new StringBuilder();
        Iterator iterator = dictionary.getKeys().iterator();

        while (iterator.hasNext()) {
            PdfName key = (PdfName) iterator.next();
            PdfObject value = dictionary.get(key);
            if (value != null) {
                content.append(key.toString() + "" + value.toString());
            }
        }

        try {
            builder.append(ByteArrayUtil.toHexString(provider.hashMessage(content.toString().getBytes(),
                    SupportedDigestAlgorithm.SHA256)));
        } catch (Exception e) {
        }

        return builder.toString();
    }

    private String extractIssuer(String key) {
        if (key == null) {
            return "";
        }

        String rest = key.substring(key.indexOf(strings[10]) + 5);
        return rest.substring(0, rest.indexOf(""));
    }

    private String extractSubject(String key) {
        if (key == null) {
            return "";
        }

        String rest = key.substring(key.indexOf(strings[20]) + 5);
        return rest.substring(0, rest.indexOf(""));
    }

    private String extractEmail(String key) {
        if (key == null) {
            return "";
        }

        String rest = key.substring(key.indexOf(strings[62]) + 5);
        int end = rest.indexOf("");
        return new String(rest.substring(0, end).getBytes());
    }

    public void collectRevisionWarnings(String signatureName, VerifyingResultWrapper wrapper) throws CryptoException {
        try {
            ArrayList<String> revisionKeys = new ArrayList<>();
            Map<String, Map<PdfName, PdfObject>> annotations = new HashMap<>();
            AcroFields fields = this.reader.getAcroFields();

            // Annotations of the current document, excluding signature fields.
            for (int page = 1; page <= this.reader.getNumberOfPages(); ++page) {
                PdfArray annots = this.reader.getPageN(page).getAsArray(PdfName.ANNOTS);

                for (int index = 0; annots != null && index < annots.size(); ++index) {
                    if (!annots.getDirectObject(index).isDictionary()) {
                        continue;
                    }

                    PdfDictionary annotation = annots.getAsDict(index);
                    if (annotation.get(PdfName.FT) != null && annotation.getAsName(PdfName.FT).equals(PdfName.SIG)) {
                        continue;
                    }

                    String key = this.buildSignatureKey(annotation, page);
                    if (key == null) {
                        continue;
                    }

                    Map<PdfName, PdfObject> entries = new HashMap<>();
                    Iterator iterator = annotation.getKeys().iterator();

                    while (iterator.hasNext()) {
                        PdfName name = (PdfName) iterator.next();
                        PdfObject value = annotation.get(name);
                        entries.put(name, value);
                    }

                    annotations.put(key, entries);
                }
            }

            this.signatureNames = fields.getSignatureNames();

            // Annotations of the revision covered by the given signature.
            for (int i = 0; i < this.signatureNames.size(); ++i) {
                String name = (String) this.signatureNames.get(i);
                if (!name.toLowerCase().equalsIgnoreCase(signatureName)) {
                    continue;
                }

                PdfReader revision = null;

                try {
                    revision = new PdfReader(fields.extractRevision(name), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int page = 1; revision != null && page <= revision.getNumberOfPages(); ++page) {
                    PdfArray annots = revision.getPageN(page).getAsArray(PdfName.ANNOTS);

                    for (int index = 0; annots != null && index < annots.size(); ++index) {
                        if (!annots.getDirectObject(index).isDictionary()) {
                            continue;
                        }

                        PdfDictionary annotation = annots.getAsDict(index);
                        if (annotation.get(PdfName.FT) != null
                                && annotation.getAsName(PdfName.FT).equals(PdfName.SIG)) {
                            continue;
                        }

                        String key = this.buildSignatureKey(annotation, page);
                        revisionKeys.add(key);
                        if (!annotations.containsKey(key)) {
                            wrapper.addWarning(MessageManager.getMessage(strings[0]) + " " + this.extractSubject(key)
                                    + strings[57] + this.extractEmail(key) + " "
                                    + MessageManager.getMessage(strings[12]) + " " + this.extractIssuer(key));
                        }
                    }
                }

                break;
            }

            for (String key : revisionKeys) {
                annotations.remove(key);
            }

            for (String key : annotations.keySet()) {
                wrapper.addWarning(MessageManager.getMessage(strings[71]) + " " + this.extractSubject(key)
                        + strings[7] + this.extractEmail(key) + " " + MessageManager.getMessage(strings[25]) + " "
                        + this.extractIssuer(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new CryptoException(e.getMessage());
        }
    }

    public void addSigningReason(PdfDictionary dictionary, VerifyingResultWrapper wrapper) {
        if (dictionary == null) {
            return;
        }

        PdfObject reason = dictionary.get(PdfName.REASON);
        if (reason == null) {
            return;
        }

        if (!reason.isString()) {
            return;
        }

        PdfString reasonString = (PdfString) reason;

        try {
            if (reasonString.getEncoding() != null) {
                wrapper.setSigningReason(new String(reasonString.getBytes(), reasonString.getEncoding()));
                return;
            }

            wrapper.setSigningReason(reasonString.toUnicodeString());
        } catch (Exception e) {
        }
    }

    public InputStream getRevisionStream(String name) throws IOException {
        int index = -1;

        try {
            index = Integer.parseInt(name);
        } catch (NumberFormatException e) {
        }

        try {
            AcroFields fields = this.reader.getAcroFields();
            this.signatureNames = fields.getSignatureNames();

            for (int i = 0; i < this.signatureNames.size(); ++i) {
                String signatureName = (String) this.signatureNames.get(i);
                if (signatureName.toLowerCase().equalsIgnoreCase(name)) {
                    this.findSignatureDictionary(signatureName, fields);
                    return fields.extractRevision(signatureName);
                }
            }

            if (index != -1) {
                ArrayList reversed = new ArrayList();

                for (int i = this.signatureNames.size() - 1; i >= 0; --i) {
                    reversed.add(this.signatureNames.get(i));
                }

                String signatureName = (String) reversed.get(index);
                this.findSignatureDictionary(signatureName, fields);
                return fields.extractRevision(signatureName);
            }

            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<String> getNonTimestampSignatureNames() {
        ArrayList result = new ArrayList();
        AcroFields fields = this.reader.getAcroFields();
        ArrayList names = fields.getSignatureNames();

        for (int i = names.size(); i > 0; --i) {
            String name = (String) names.get(i - 1);
            PdfName subFilter = this.findSignatureDictionary(name, fields).getAsName(PdfName.SUBFILTER);
            String value = "";

            try {
                value = new String(subFilter.getBytes(), strings[23]);
            } catch (Exception e) {
            }

            if (!value.equalsIgnoreCase(strings[53])) {
                result.add(name);
            }
        }

        return result;
    }

    public ArrayList<String> getTimestampSignatureNames() {
        ArrayList result = new ArrayList();
        AcroFields fields = this.reader.getAcroFields();
        ArrayList names = fields.getSignatureNames();

        for (int i = names.size(); i > 0; --i) {
            String name = (String) names.get(i - 1);
            PdfName subFilter = this.findSignatureDictionary(name, fields).getAsName(PdfName.SUBFILTER);
            String value = "";

            try {
                value = new String(subFilter.getBytes(), strings[37]);
            } catch (Exception e) {
            }

            if (value.equalsIgnoreCase(strings[35])) {
                result.add(name);
            }
        }

        return result;
    }

    public ArrayList<String> getSignatureNamesReversed() {
        ArrayList names = this.reader.getAcroFields().getSignatureNames();
        Collections.reverse(names);
        return names;
    }

    public boolean isTimestamped(String name) {
        AcroFields fields = this.reader.getAcroFields();
        ArrayList names = fields.getSignatureNames();
        Iterator iterator = names.iterator();

        while (iterator.hasNext()) {
            iterator.next();
            PdfName subFilter = this.findSignatureDictionary(name, fields).getAsName(PdfName.SUBFILTER);
            String value = "";

            try {
                value = new String(subFilter.getBytes(), strings[23]);
            } catch (Exception e) {
            }

            if (value.equalsIgnoreCase(strings[53])) {
                return true;
            }
        }

        return false;
    }

    public List<CertEntry> getSignatureInfos() {
        AcroFields fields = this.reader.getAcroFields();
        List entries = new ArrayList();
        ArrayList names = fields.getSignatureNames();

        for (int i = 0; i < names.size(); ++i) {
            PdfDictionary dictionary = this.findSignatureDictionary((String) names.get(i), fields);
            String type = "";

            if (dictionary.get(PdfName.TYPE) != null) {
                type = dictionary.get(PdfName.TYPE).toString();
            } else if (dictionary.get(PdfName.FT) != null) {
                type = dictionary.get(PdfName.FT).toString();
            } else if (dictionary.get(PdfName.SUBFILTER) != null
                    && dictionary.get(PdfName.SUBFILTER).toString().contains(strings[69])) {
                type = strings[3];
            }

            byte[] contents = dictionary.getAsString(PdfName.CONTENTS).getOriginalBytes();
            CertEntry entry = new CertEntry();
            entry.setAlias((String) names.get(i));
            entry.setPublicKey(contents);
            entry.setFriendlyName(dictionary.get(PdfName.SUBFILTER).toString());
            Date date = null;

            if (type.endsWith(strings[79])) {
                try {
                    SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(contents);
                    entry.setCertChain(signerInfos);
                    date = CertificateUtils.getSigningTime(signerInfos[0]);
                } catch (Exception e) {
                }

                try {
                    if (date == null && dictionary.get(PdfName.M) != null) {
                        date = DateUtils.parseTimestamp(dictionary.get(PdfName.M).toString());
                    }
                } catch (Exception e) {
                }

                entry.setDate(date);
            } else if (type.endsWith(strings[64])) {
                try {
                    ContentInfo info = (ContentInfo) ASN1Utils.decode(ContentInfo.getTemplate(), contents);
                    if (info != null) {
                        date = TimeStampClient.toTimeStampInfo((SignedData) info.getInterpretedContent()).getTime();
                    }
                } catch (Exception e) {
                }

                entry.setDate(date);
                entry.setTrusted(true);
            }

            entries.add(entry);
        }

        int count = entries.size();

        // Attach the trusted entries that directly follow each untrusted signature.
        for (int i = 0; i < count; ++i) {
            CertEntry entry = (CertEntry) entries.get(i);
            if (entry.isTrusted()) {
                continue;
            }

            entry.setSubject(strings[45]);

            try {
                List certificates = this.getCertificatesForSignature(this.hashToHexSha1(entry.getPublicKey()));
                int next = i;

                while (next + 1 < count) {
                    CertEntry following = (CertEntry) entries.get(next + 1);
                    ++next;
                    if (following == null) {
                        continue;
                    }

                    if (!following.isTrusted()) {
                        break;
                    }

                    if (certificates.size() > 0) {
                        entry.setSubject(strings[66]);
                    }

                    entry.putAttribute(following.getAlias(), following.getPublicKey());
                }
            } catch (Exception e) {
            }
        }

        return entries;
    }

    public String hashToHexSha1(byte[] data) {
        try {
            return ByteArrayUtil.toHexString(new PublicProvider().hashMessage(data, SupportedDigestAlgorithm.SHA1))
                    .toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] getSignedContent(PdfDictionary dictionary) {
        try {
            PdfString contents = dictionary.getAsString(PdfName.CONTENTS);
            ContentInfo contentInfo = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(),
                    contents.getOriginalBytes());
            SignedData signedData = (SignedData) contentInfo.getInterpretedContent();
            ContentInfo encapsulated = signedData.getContentInfo();
            OCTET_STRING content = (OCTET_STRING) encapsulated.getInterpretedContent();
            return content.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] getSignatureContents(String name) {
        AcroFields fields = this.reader.getAcroFields();
        PdfDictionary dictionary = this.findSignatureDictionary(name, fields);
        PdfString contents = dictionary.getAsString(PdfName.CONTENTS);
        return contents.getOriginalBytes();
    }

    public byte[] getDocumentBytes() {
        return this.documentBytes;
    }

    public String getDocumentPath() {
        return this.documentPath;
    }

    public void updateDigest(MessageDigest digest, PdfDictionary dictionary) {
        RandomAccessFileOrArray file = this.reader.getSafeFile();

        try {
            DigestOutputStream output = new DigestOutputStream(digest);
            int[] byteRange = this.getByteRange(dictionary);
            if (byteRange == null) {
                return;
            }

            if (this.documentBytes != null) {
                if (!this.isValidByteRange(byteRange, this.documentBytes.length)) {
                    return;
                }
            } else {
                file.reOpen();
                if (!this.isValidByteRange(byteRange, file.length())) {
                    return;
                }
            }

            int firstStart = byteRange[0];
            int firstLength = byteRange[1];
            int secondStart = byteRange[2];
            int secondLength = byteRange[3];

            if (this.documentBytes != null) {
                output.write(this.documentBytes, firstStart, firstLength);
                output.write(this.documentBytes, secondStart, secondLength);
                return;
            }

            // The file is read in blocks of 2000000 bytes.
            int blocks = firstLength / 2000000;
            int remainder = firstLength % 2000000;
            byte[] buffer = new byte[2000000];

            for (int i = 0; i < blocks; ++i) {
                file.seek(firstStart + i * 2000000);
                file.readFully(buffer, 0, 2000000);
                output.write(buffer);
            }

            if (remainder != 0) {
                buffer = new byte[2000000];
                file.seek(firstStart + blocks * 2000000);
                file.readFully(buffer, 0, remainder);
                output.write(buffer, 0, remainder);
            }

            blocks = secondLength / 2000000;
            remainder = secondLength % 2000000;

            for (int i = 0; i < blocks; ++i) {
                file.seek(secondStart + i * 2000000);
                file.readFully(buffer, 0, 2000000);
                output.write(buffer);
            }

            if (remainder != 0) {
                buffer = new byte[2000000];
                file.seek(secondStart + blocks * 2000000);
                file.readFully(buffer, 0, remainder);
                output.write(buffer, 0, remainder);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public void updateSignature(Signature signature, PdfDictionary dictionary) {
        RandomAccessFileOrArray file = this.reader.getSafeFile();

        try {
            int[] byteRange = this.getByteRange(dictionary);
            if (byteRange == null) {
                return;
            }

            if (this.documentBytes != null) {
                if (!this.isValidByteRange(byteRange, this.documentBytes.length)) {
                    return;
                }
            } else {
                file.reOpen();
                if (!this.isValidByteRange(byteRange, file.length())) {
                    return;
                }
            }

            int firstStart = byteRange[0];
            int firstLength = byteRange[1];
            int secondStart = byteRange[2];
            int secondLength = byteRange[3];

            if (this.documentBytes != null) {
                signature.update(this.documentBytes, firstStart, firstLength);
                signature.update(this.documentBytes, secondStart, secondLength);
                return;
            }

            // The file is read in blocks of 2000000 bytes.
            int blocks = firstLength / 2000000;
            int remainder = firstLength % 2000000;
            byte[] buffer = new byte[2000000];

            for (int i = 0; i < blocks; ++i) {
                file.seek(firstStart + i * 2000000);
                file.readFully(buffer, 0, 2000000);
                signature.update(buffer);
            }

            if (remainder != 0) {
                file.seek(firstStart + blocks * 2000000);
                file.readFully(buffer, 0, remainder);
                signature.update(buffer, 0, remainder);
            }

            blocks = secondLength / 2000000;
            remainder = secondLength % 2000000;

            for (int i = 0; i < blocks; ++i) {
                file.seek(secondStart + i * 2000000);
                file.readFully(buffer, 0, 2000000);
                signature.update(buffer);
            }

            if (remainder != 0) {
                file.seek(secondStart + blocks * 2000000);
                file.readFully(buffer, 0, remainder);
                signature.update(buffer, 0, remainder);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private boolean isValidByteRange(int[] byteRange, long size) {
        if (byteRange.length < 4) {
            return false;
        }

        for (int i = 0; i < 4; ++i) {
            if (byteRange[i] < 0) {
                return false;
            }
        }

        return (long) byteRange[0] + byteRange[1] <= size && (long) byteRange[2] + byteRange[3] <= size;
    }

    public int[] getByteRange(PdfDictionary dictionary) {
        int[] byteRange = null;
        PdfArray array = dictionary.getAsArray(PdfName.BYTERANGE);

        if (array != null) {
            byteRange = new int[array.size()];

            for (int i = 0; i < array.size(); ++i) {
                byteRange[i] = array.getAsNumber(i).intValue();
            }
        }

        return byteRange;
    }

    public InputStream signWithCertificate(Certificate certificate, LocalStore store, byte[] signatureBytes)
            throws Exception {
        File directory = new File(System.getProperty(strings[75]));
        this.tempFile = File.createTempFile(strings[58], strings[8], directory);
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        this.stamper = PdfStamper.createSignature(this.reader, null, '\u0000', this.tempFile, true);
        this.appearance = this.stamper.getSignatureAppearance();
        this.writer = this.stamper.getWriter();
        this.writer.addDeveloperExtension(ExtensionHolder.EXTENSION);
        PdfSignature signature = new PdfSignature(PdfName.ADOBE_PPKLITE, new PdfName(strings[54]));
        signature.put(PdfName.TYPE, new PdfName(strings[30]));
        this.appearance.setCryptoDictionary(signature);
        this.appearance.setSignDate(calendar);
        HashMap<PdfName, Integer> exclusions = new HashMap<>();
        exclusions.put(PdfName.CONTENTS, 65538);
        this.addValidationInfo(certificate, store, signatureBytes);
        this.appearance.preClose(exclusions);
        return this.appearance.getRangeStream();
    }

    public InputStream prepareSignatureAtTime(SigningProperties properties, Calendar calendar) throws Exception {
        properties.getKeyCertInfo().getExtendedSubject();
        Body pdfProperties = properties.getPdfProperties();
        File directory = new File(System.getProperty(strings[11]));
        this.tempFile = File.createTempFile(strings[56], strings[14], directory);
        this.stamper = PdfStamper.createSignature(this.reader, null, '\u0000', this.tempFile, true);
        this.writer = this.stamper.getWriter();

        if (pdfProperties != null) {
            HashMap<String, String> info = this.reader.getInfo();
            if (!"".equals(pdfProperties.getFirst())) {
                info.put(strings[28], pdfProperties.getFirst());
            }

            if (!"".equals(pdfProperties.getSecond())) {
                info.put(strings[48], pdfProperties.getSecond());
            }

            if (!"".equals(pdfProperties.getThird())) {
                info.put(strings[63], pdfProperties.getThird());
            }

            this.stamper.setMoreInfo(info);
        }

        this.appearance = this.stamper.getSignatureAppearance();
        this.appearance.setSignDate(calendar);
        this.configureAppearance(this.appearance, properties);

        PdfSignature signature = new PdfSignature(PdfName.ADOBE_PPKLITE, new PdfName(strings[22]));
        signature.setDate(new PdfDate(calendar));
        this.appearance.setCryptoDictionary(signature);
        HashMap<PdfName, Integer> exclusions = new HashMap<>();
        exclusions.put(PdfName.CONTENTS, 65538);
        this.appearance.preClose(exclusions);
        return this.appearance.getRangeStream();
    }

    public InputStream prepareSignature(SigningProperties properties) throws IOException, DocumentException {
        properties.getKeyCertInfo().getExtendedSubject();
        Body pdfProperties = properties.getPdfProperties();
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        File directory = new File(System.getProperty(strings[11]));
        this.tempFile = File.createTempFile(strings[46], strings[14], directory);
        this.stamper = PdfStamper.createSignature(this.reader, null, '\u0000', this.tempFile, true);
        this.writer = this.stamper.getWriter();

        if (pdfProperties != null) {
            HashMap<String, String> info = this.reader.getInfo();
            if (!"".equals(pdfProperties.getFirst())) {
                info.put(strings[42], pdfProperties.getFirst());
            }

            if (!"".equals(pdfProperties.getSecond())) {
                info.put(strings[61], pdfProperties.getSecond());
            }

            if (!"".equals(pdfProperties.getThird())) {
                info.put(strings[32], pdfProperties.getThird());
            }

            this.stamper.setMoreInfo(info);
        }

        this.appearance = this.stamper.getSignatureAppearance();
        this.appearance.setSignDate(calendar);
        this.configureAppearance(this.appearance, properties);

        PdfSignature signature = new PdfSignature(PdfName.ADOBE_PPKLITE, new PdfName(strings[69]));
        signature.setDate(new PdfDate(calendar));
        signature.put(this.extensionsKey, this.createExtensionsDictionary());
        if (properties.getSigningReason() != null) {
            PdfString reason = new PdfString(properties.getSigningReason().getValue(), strings[77]);
            signature.put(PdfName.REASON, reason);
        }

        this.appearance.setCryptoDictionary(signature);
        HashMap<PdfName, Integer> exclusions = new HashMap<>();
        exclusions.put(PdfName.CONTENTS, 65538);
        this.appearance.preClose(exclusions);
        return this.appearance.getRangeStream();
    }

    public byte[] finishSignature(byte[] signatureBytes) throws DocumentException, IOException {
        if (this.appearance == null) {
            throw new IOException(strings[74]);
        }

        PdfDictionary dictionary = new PdfDictionary();
        if (32770 < signatureBytes.length) {
            throw new IOException(strings[59]);
        }

        byte[] padded = new byte[32768];
        System.arraycopy(signatureBytes, 0, padded, 0, signatureBytes.length);
        dictionary.put(PdfName.CONTENTS, new PdfString(padded).setHexWriting(true));
        this.appearance.close(dictionary);
        this.appearance = null;
        return dictionary.getAsString(PdfName.CONTENTS).getOriginalBytes();
    }

    private void configureAppearance(PdfSignatureAppearance appearance, SigningProperties properties) {
        Rectangle rectangle = properties.getItextRectangle();
        LayoutBox coordinates = properties.getCoordinatesPadesStamp();

        if ((rectangle == null || rectangle.getHeight() == 0.0F) && coordinates != null) {
            int pageCount = this.reader.getNumberOfPages();
            int page = 0;
            if (coordinates.getIndex() != 0) {
                if (coordinates.getIndex() < 0) {
                    // Negative page numbers count from the end of the document.
                    page = pageCount + (coordinates.getIndex() + 1);
                } else {
                    page = coordinates.getIndex();
                }
            }

            if (pageCount >= page && page > 0) {
                properties.setPdfGfxPage(page);
                rectangle = this.computeStampRectangle(coordinates, page);
            }
        }

        try {
            if (rectangle != null) {
                appearance.setVisibleSignature(rectangle, properties.getPdfGfxPage(), null);
                appearance.setAcro6Layers(true);
                BaseFont baseFont;

                try {
                    String fontName = Font.createFont(0, Settings.getDefaultFontFileStream()).getName();
                    baseFont = BaseFont.createFont(fontName.concat(strings[67]), strings[76], true, true,
                            Settings.getDefaultFontFileStream().readAllBytes(), null);
                } catch (Exception e) {
                    baseFont = BaseFont.createFont(strings[36], strings[29], true);
                    e.printStackTrace();
                }

                com.itextpdf.text.Font layerFont = new com.itextpdf.text.Font(baseFont);
                appearance.setLayer2Font(layerFont);
                appearance.setLayer2Text(
                        ImageUtils.formatWithDate(ImageUtils.formatCertInfo(properties.getKeyCertInfo()), new Date()));

                if (properties.getPdfImagePath() != null) {
                    Image image = Image.getInstance(properties.getPdfImagePath());
                    appearance.setSignatureGraphic(image);
                    appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
                    return;
                }

                if (properties.getPdfImage() != null) {
                    Image image = Image.getInstance(properties.getPdfImage());
                    appearance.setSignatureGraphic(image);
                    appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
                    return;
                }

                appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.DESCRIPTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addValidationInfo(Certificate certificate, LocalStore store, byte[] signatureBytes)
            throws IOException, CRLException, VerificationException, DocumentException, InvalidBERException,
            CertificateException, CodedException {
        this.writer = this.stamper.getWriter();
        VerifyingProperties properties = new VerifyingProperties();
        properties.setVerifyingDate(new Date());
        properties.setLocalStore(store);
        properties.setVerifyOnCRL(true);
        RevocationChecker verifier = new RevocationChecker(properties, new PublicProvider(), new Date(),
                new VerifyingResultWrapper());
        verifier.verifyCertificate(certificate, true, 1, null);
        PdfDictionary catalog = this.reader.getCatalog();
        PdfDictionary dss = catalog.getAsDict(this.dssKey);

        if (dss == null) {
            // No DSS yet: build it from scratch.
            dss = new PdfDictionary();
            PdfDictionary vri = new PdfDictionary();
            PdfArray ocsps = new PdfArray();
            PdfArray crls = new PdfArray();
            PdfArray certs = new PdfArray();
            PdfArray vriOcsps = new PdfArray();
            PdfArray vriCrls = new PdfArray();
            PdfArray vriCerts = new PdfArray();
            PdfDictionary signatureVri = new PdfDictionary();
            ArrayList revocationInfos = verifier.getRevocationEntries();

            for (int i = 0; i < revocationInfos.size(); ++i) {
                RevocationEntry information = (RevocationEntry) revocationInfos.get(i);
                if (information.getKind() == RevocationKind.CRL) {
                    byte[] encoded = ((CrlEntry) information).getResponder().getEncoded();
                    PdfStream stream = new PdfStream(encoded);
                    stream.flateCompress();
                    PdfIndirectReference reference = this.writer.addToBody(stream, false).getIndirectReference();
                    vriCrls.add(reference);
                    crls.add(reference);
                } else if (information.getKind() == RevocationKind.OCSP) {
                    byte[] response = ((OcspEntry) information).getRequest().toBytes();
                    PdfStream stream = new PdfStream(response);
                    stream.flateCompress();
                    PdfIndirectReference reference = this.writer.addToBody(stream, false).getIndirectReference();
                    vriOcsps.add(reference);
                    ocsps.add(reference);
                }
            }

            Iterator iterator = verifier.getValidCertificates().iterator();

            while (iterator.hasNext()) {
                Certificate value = (Certificate) iterator.next();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                value.encode(output);
                PdfStream stream = new PdfStream(output.toByteArray());
                stream.flateCompress();
                PdfIndirectReference reference = this.writer.addToBody(stream, false).getIndirectReference();
                vriCerts.add(reference);
                certs.add(reference);
            }

            if (vriOcsps.size() > 0) {
                signatureVri.put(this.vriOcspsName, this.writer.addToBody(vriOcsps, false).getIndirectReference());
            }

            if (vriCrls.size() > 0) {
                signatureVri.put(this.vriCrlsName, this.writer.addToBody(vriCrls, false).getIndirectReference());
            }

            if (vriCerts.size() > 0) {
                signatureVri.put(this.vriCertsName, this.writer.addToBody(vriCerts, false).getIndirectReference());
            }

            vri.put(new PdfName(this.hashToHexSha1(signatureBytes)),
                    this.writer.addToBody(signatureVri, false).getIndirectReference());
            dss.put(this.vriKey, this.writer.addToBody(vri, false).getIndirectReference());

            if (ocsps.size() > 0) {
                dss.put(this.ocspsName, this.writer.addToBody(ocsps, false).getIndirectReference());
            }

            if (crls.size() > 0) {
                dss.put(this.crlsName, this.writer.addToBody(crls, false).getIndirectReference());
            }

            if (certs.size() > 0) {
                dss.put(this.certsName, this.writer.addToBody(certs, false).getIndirectReference());
            }

            catalog.put(this.dssKey, this.writer.addToBody(dss, false).getIndirectReference());
            return;
        }

        // An existing DSS is extended, reusing the objects it already contains.
        PdfDictionary vri = dss.getAsDict(this.vriKey);
        if (vri == null) {
            vri = new PdfDictionary();
        }

        PdfArray ocsps = dss.getAsArray(this.ocspsName);
        if (ocsps == null) {
            ocsps = new PdfArray();
            dss.put(this.ocspsName, this.writer.addToBody(this.ocspsName, false).getIndirectReference());
        }

        PdfArray crls = dss.getAsArray(this.crlsName);
        if (crls == null) {
            crls = new PdfArray();
            dss.put(this.crlsName, this.writer.addToBody(crls, false).getIndirectReference());
        }

        PdfArray certs = dss.getAsArray(this.certsName);
        if (certs == null) {
            certs = new PdfArray();
            dss.put(this.certsName, this.writer.addToBody(this.certsName, false).getIndirectReference());
        }

        PdfArray vriOcsps = new PdfArray();
        PdfArray vriCrls = new PdfArray();
        PdfArray vriCerts = new PdfArray();
        List<Certificate> existingCertificates = this.readDssCertificates();
        List<RevocationList> existingCrls = this.readDssCrls();
        List<BasicOCSPResponse> existingOcspResponses = this.readDssOcspResponses();
        HashMap certificatesByHash = new HashMap();
        HashMap crlsByHash = new HashMap();
        HashMap ocspResponsesByHash = new HashMap();
        HashMap certificateReferences = new HashMap();
        HashMap crlReferences = new HashMap();
        HashMap ocspReferences = new HashMap();

        for (Certificate existing : existingCertificates) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            existing.encode(output);
            certificatesByHash.put(this.hashToHexSha1(output.toByteArray()), existing);
        }

        for (RevocationList existing : existingCrls) {
            crlsByHash.put(this.hashToHexSha1(existing.getEncoded()), existing);
        }

        for (BasicOCSPResponse existing : existingOcspResponses) {
            ocspResponsesByHash.put(this.hashToHexSha1(existing.getEncodedBytes()), existing);
        }

        for (int i = 0; certs != null && i < certs.size(); ++i) {
            certificateReferences.put(this.hashToHexSha1(PdfReader.getStreamBytes((PRStream) certs.getAsStream(i))),
                    certs.getAsIndirectObject(i));
        }

        for (int i = 0; crls != null && i < crls.size(); ++i) {
            crlReferences.put(this.hashToHexSha1(PdfReader.getStreamBytes((PRStream) crls.getAsStream(i))),
                    crls.getAsIndirectObject(i));
        }

        for (int i = 0; ocsps != null && i < ocsps.size(); ++i) {
            ocspReferences.put(this.hashToHexSha1(PdfReader.getStreamBytes((PRStream) ocsps.getAsStream(i))),
                    ocsps.getAsIndirectObject(i));
        }

        Iterator iterator = verifier.getValidCertificates().iterator();

        while (iterator.hasNext()) {
            Certificate value = (Certificate) iterator.next();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            value.encode(output);
            String hash = this.hashToHexSha1(output.toByteArray());
            PdfIndirectReference reference;
            if (certificatesByHash.containsKey(hash)) {
                reference = (PdfIndirectReference) certificateReferences.get(hash);
            } else {
                PdfStream stream = new PdfStream(output.toByteArray());
                stream.flateCompress();
                reference = this.writer.addToBody(stream, false).getIndirectReference();
                certs.add(reference);
            }

            vriCerts.add(reference);
        }

        ArrayList revocationInfos = verifier.getRevocationEntries();

        for (int i = 0; i < revocationInfos.size(); ++i) {
            RevocationEntry information = (RevocationEntry) revocationInfos.get(i);
            if (information.getKind() == RevocationKind.CRL) {
                byte[] encoded = ((CrlEntry) information).getResponder().getEncoded();
                PdfIndirectReference reference;
                if (crlReferences.containsKey(this.hashToHexSha1(encoded))) {
                    reference = (PdfIndirectReference) crlReferences.get(this.hashToHexSha1(encoded));
                } else {
                    PdfStream stream = new PdfStream(encoded);
                    stream.flateCompress();
                    reference = this.writer.addToBody(stream, false).getIndirectReference();
                    crls.add(reference);
                }

                vriCrls.add(reference);
            } else if (information.getKind() == RevocationKind.OCSP) {
                byte[] response = ((OcspEntry) information).getRequest().toBytes();
                PdfIndirectReference reference;
                if (ocspReferences.containsKey(this.hashToHexSha1(response))) {
                    reference = (PdfIndirectReference) ocspReferences.get(this.hashToHexSha1(response));
                } else {
                    PdfStream stream = new PdfStream(response);
                    stream.flateCompress();
                    reference = this.writer.addToBody(stream, false).getIndirectReference();
                    ocsps.add(reference);
                }

                vriOcsps.add(reference);
            }
        }

        dss.remove(this.ocspsName);
        dss.remove(this.crlsName);
        dss.remove(this.certsName);

        if (ocsps != null && ocsps.size() > 0) {
            dss.put(this.ocspsName, ocsps);
        }

        if (crls != null && crls.size() > 0) {
            dss.put(this.crlsName, crls);
        }

        if (certs != null && certs.size() > 0) {
            dss.put(this.certsName, certs);
        }

        PdfDictionary signatureVri = dss.getAsDict(new PdfName(this.hashToHexSha1(signatureBytes)));
        if (signatureVri == null) {
            signatureVri = new PdfDictionary();
        }

        dss.remove(this.vriKey);

        if (vriOcsps.size() > 0) {
            signatureVri.put(this.vriOcspsName, vriOcsps);
        }

        if (vriCrls.size() > 0) {
            signatureVri.put(this.vriCrlsName, vriCrls);
        }

        if (vriCerts.size() > 0) {
            signatureVri.put(this.vriCertsName, vriCerts);
        }

        vri.put(new PdfName(this.hashToHexSha1(signatureBytes)),
                this.writer.addToBody(signatureVri, false).getIndirectReference());
        dss.put(this.vriKey, this.writer.addToBody(vri, false).getIndirectReference());
        catalog.put(this.dssKey, this.writer.addToBody(dss, false).getIndirectReference());
    }

    public List<RevocationList> getCrlsForSignature(String name) {
        List list = new ArrayList();

        try {
            list = this.readVriCrls(name);
        } catch (Exception e) {
        }

        return list;
    }

    public List<Certificate> getCertificatesForSignature(String name) throws InvalidBERException, IOException {
        return this.readVriCertificates(name);
    }

    public List<BasicOCSPResponse> getOcspResponsesForSignature(String name) throws InvalidBERException, IOException {
        return this.readVriOcspResponses(name);
    }

    private List<RevocationList> readDssCrls() throws CRLException, CertificateException, IOException,
            InvalidBERException {
        List list = new ArrayList();
        PdfDictionary dss = this.reader.getCatalog().getAsDict(this.dssKey);
        if (dss == null) {
            return list;
        }

        PdfArray array = dss.getAsArray(this.crlsName);
        CertificateFactory.getInstance(strings[49]);

        for (int i = 0; array != null && i < array.size(); ++i) {
            list.add(RevocationList.parse(PdfReader.getStreamBytes((PRStream) array.getAsStream(i))));
        }

        return list;
    }

    private List<Certificate> readDssCertificates() throws IOException, InvalidBERException {
        List list = new ArrayList();
        PdfDictionary dss = this.reader.getCatalog().getAsDict(this.dssKey);
        if (dss == null) {
            return list;
        }

        PdfArray array = dss.getAsArray(this.certsName);

        for (int i = 0; array != null && i < array.size(); ++i) {
            PRStream stream = (PRStream) array.getAsStream(i);
            list.add((Certificate) Certificate.getTemplate()
                    .decode(new ByteArrayInputStream(PdfReader.getStreamBytes(stream))));
        }

        return list;
    }

    private List<BasicOCSPResponse> readDssOcspResponses() throws IOException, InvalidBERException {
        List list = new ArrayList();
        PdfDictionary dss = this.reader.getCatalog().getAsDict(this.dssKey);
        if (dss == null) {
            return list;
        }

        PdfArray array = dss.getAsArray(this.ocspsName);

        for (int i = 0; array != null && i < array.size(); ++i) {
            PRStream stream = (PRStream) array.getAsStream(i);
            list.add((BasicOCSPResponse) ASN1Util.decode(BasicOCSPResponse.getTemplate(),
                    PdfReader.getStreamBytes(stream)));
        }

        return list;
    }

    private List<Certificate> readVriCertificates(String name) throws IOException, InvalidBERException {
        List list = new ArrayList();
        PdfDictionary vri = this.getVriDictionary(name);
        if (vri == null) {
            return list;
        }

        PdfArray array = vri.getAsArray(this.vriCertsName);

        for (int i = 0; array != null && i < array.size(); ++i) {
            PRStream stream = (PRStream) array.getAsStream(i);
            Certificate certificate = (Certificate) Certificate.getTemplate()
                    .decode(new ByteArrayInputStream(PdfReader.getStreamBytes(stream)));
            list.add(certificate);
            this.logDebug(strings[65] + name + strings[18]
                    + certificate.getInfo().getSubject().getRFC1485());
        }

        return list;
    }

    private List<RevocationList> readVriCrls(String name) throws IOException, InvalidBERException {
        List list = new ArrayList();
        PdfDictionary vri = this.getVriDictionary(name);
        if (vri == null) {
            return list;
        }

        PdfArray array = vri.getAsArray(this.vriCrlsName);

        try {
            CertificateFactory.getInstance(strings[39]);

            for (int i = 0; array != null && i < array.size(); ++i) {
                RevocationList crl = RevocationList.parse(PdfReader.getStreamBytes((PRStream) array.getAsStream(i)));
                list.add(crl);
                this.logDebug(strings[16] + name + strings[19] + CertificateUtils.describeCrlIssuer(crl));
            }
        } catch (Exception e) {
        }

        return list;
    }

    private List<BasicOCSPResponse> readVriOcspResponses(String name) throws IOException, InvalidBERException {
        List list = new ArrayList();
        PdfDictionary vri = this.getVriDictionary(name);
        if (vri == null) {
            return list;
        }

        PdfArray array = vri.getAsArray(this.vriOcspsName);

        for (int i = 0; array != null && i < array.size(); ++i) {
            PRStream stream = (PRStream) array.getAsStream(i);
            BasicOCSPResponse response = (BasicOCSPResponse) ASN1Util.decode(BasicOCSPResponse.getTemplate(),
                    PdfReader.getStreamBytes(stream));
            list.add(response);
            this.logDebug(strings[16] + name + strings[21] + RevocationChecker.ocspResponseToString(response));
        }

        return list;
    }

    private PdfDictionary getVriDictionary(String name) {
        PdfDictionary dss = this.reader.getCatalog().getAsDict(this.dssKey);
        if (dss == null) {
            return null;
        }

        PdfDictionary vri = dss.getAsDict(this.vriKey);
        if (vri == null) {
            return null;
        }

        PdfDictionary signatureVri = vri.getAsDict(new PdfName(name));
        if (signatureVri == null) {
            return null;
        }

        return signatureVri;
    }

    public PdfDictionary createExtensionsDictionary() {
        PdfDictionary extensions = new PdfDictionary();
        PdfDictionary extension = new PdfDictionary();
        extension.put(this.extensionLevelKey, this.extensionVersion);
        extension.put(PdfName.NAME, this.developerName);
        extensions.put(this.adbeExtensionsKey, extension);
        return extensions;
    }

    public File getTempFile() {
        return this.tempFile;
    }

    public void setTempFile(File file) {
        this.tempFile = file;
    }

    public void deleteTempFile() {
        this.closeResources();
        if (this.tempFile == null) {
            return;
        }

        Path path = this.tempFile.toPath();
        if (!Files.exists(path)) {
            return;
        }

        path = this.tempFile.toPath();

        try {
            Files.delete(path);
            this.tempFile = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeResources() {
        if (this.appearance != null && this.appearance.isPreClosed()) {
            try {
                this.appearance.close(new PdfDictionary());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.stamper != null) {
            try {
                this.stamper.close();
            } catch (DocumentException | IOException e) {
                e.printStackTrace();
            }
        }

        if (this.reader == null) {
            return;
        }

        this.reader.close();
    }

    private Rectangle computeStampRectangle(LayoutBox coordinates, int page) {
        float width = this.reader.getCropBox(page).getWidth();
        float height = this.reader.getCropBox(page).getHeight();
        int rotation = this.reader.getPageRotation(page);

        // Rotated pages swap the crop box dimensions.
        if (rotation == 90 || rotation == 270) {
            float swap = height;
            height = width;
            width = swap;
        }

        float left = this.reader.getCropBox(page).getLeft();
        float bottom = this.reader.getCropBox(page).getBottom();
        float lowerLeftX = left + width * coordinates.getX() / 100.0F;
        float upperRightX = lowerLeftX + width * coordinates.getWidth() / 100.0F;
        float lowerLeftY = bottom + height * coordinates.getY() / 100.0F;
        float upperRightY = lowerLeftY + height * coordinates.getHeight() / 100.0F;
        return new Rectangle(lowerLeftX, lowerLeftY, upperRightX, upperRightY);
    }

    private void logDebug(String message) {
        // Messages are discarded.
    }

    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    public static void main(String[] args) throws Exception {
        List entries = new PdfSignatureHandler(strings[68]).getSignatureInfos();
        Iterator iterator = entries.iterator();

        while (iterator.hasNext()) {
            CertEntry entry = (CertEntry) iterator.next();
            System.out.println(entry.toString());
        }
    }

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[80];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\u001d';
        int position = -1;
        int key = 108;
        boolean lastPart = false;

        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 85;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }

            if (lastPart) {
                break;
            }

            data = "";
            dataLength = data.length();
            chunkLength = '\u0003';
            position = -1;
            key = 73;
            lastPart = true;
        }

        strings = decoded;
        dateFormat = new SimpleDateFormat(strings[47]);
    }
}
