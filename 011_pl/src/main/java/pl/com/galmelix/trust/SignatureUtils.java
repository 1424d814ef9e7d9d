/*
 * Static helpers for certificates and XML signatures held as Base64 text in Cell values: parsing
 * them into JSS certificates, hashing them with SHA-256 into Base64, picking one valid at a date,
 * and running a crypto-only XAdES-BES verification. Most branches depend on Config's shared flag,
 * read through getFlag or flagCheck, so behaviour follows the last value passed to Config.setFlag.
 * Parsing and hashing failures are printed and returned as null rather than thrown. Output and log
 * text come from a messages array decoded once at class load.
 */
package pl.com.galmelix.trust;

import org.mozilla.jss.asn1.ASN1Util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.model.Definition;
import pl.com.galmelix.xml.model.Record;
import pl.com.galmelix.xml.signing2.Cell;

public class SignatureUtils
{
    public SignatureUtils()
    {
    }

    public static List<String> collectHashes(Record record) throws InvalidBERException, ProviderException
    {
        List hashes = new ArrayList();
        // A nonzero flag returns the record's own entries list in place of hashes; only a zero
        // flag reaches the hashing loop.
        int check = Config.getFlag();

        {
            ArrayList<Definition> entries = record.getEntries();
            if(check != 0)
            {
                return ((ArrayList)entries);
            }
            // Null entries give a new empty list.
            if(entries == null)
            {

                return ((ArrayList)hashes);
            }

            entries = record.getEntries();

            Iterator<Definition> iterator = entries.iterator();

            Definition header;

            Cell item;
            for(;iterator.hasNext();)
            {
                header = iterator.next();
                item = header.getFirstItem();
                    // With the flag at zero, definitions without a first Cell are skipped, and
                    // each other one adds hashCertificate's result, which is null if hashing
                    // failed.
                    if(check == 0 && item == null)
                    {

                    } else
                        {
                        hashes.add(hashCertificate(item));
                    }

                if(check != 0)
                    break;
            }

        }
        return ((ArrayList)hashes);
    }

    public static org.mozilla.jss.pkix.cert.Certificate parseCertificate(Cell cell)
    {
        int check = Config.flagCheck();

        // Null cells return null only while the flag is 0; with a nonzero flag a null cell fails
        // at getValue below.
        if (check != 0) {
            if (cell == null) {
                return null;
            }
        }

        if(cell.getValue() == null)
            return null;

        org.mozilla.jss.pkix.cert.Certificate certificate = null;
        try {
            // Surrounding whitespace and inner spaces are removed before Base64 decoding; any
            // decoding or ASN.1 error is caught and leaves the result null.
            byte[] binary = new PublicProvider().b64ToBin(cell.getValue().trim().replace(" ", ""));
            certificate = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), binary);
        } catch(Exception e1) {
            e1.printStackTrace();
        }
        return certificate;
    }

    public static org.mozilla.jss.pkix.cert.Certificate selectValidCertificate(List<Cell> list, Date date)
    {
        int flag = Config.flagCheck();
        org.mozilla.jss.pkix.cert.Certificate selected = null;
        Iterator<Cell> iterator = list.iterator();

        Cell cell;

        org.mozilla.jss.pkix.cert.Certificate certificate;

        for(;iterator.hasNext();)
        {
            cell = iterator.next();
            certificate = parseCertificate(cell);

            // With a nonzero Config flag, the first cell decides: its parsed certificate, or null,
            // is returned with no validity check; an empty list gives null.
            if(flag == 0)
                return certificate;

            if(certificate == null)
                continue;

            // Unparsable certificates and those RevocationChecker rejects for the date are
            // skipped.
            if (!RevocationChecker.isValidAt(certificate, date))
                continue;

            // keeps the certificate whose e().e() date comes first
            if(selected == null || selected.getInfo().getNotBefore().after(certificate.getInfo().getNotBefore()))
                selected = certificate;
        }
        // Because after() is strict, equal notBefore values keep the earlier element in list
        // order; null means that no certificate passed.
        return selected;
    }

    public static void printSerial(Cell item)
    {
        try
        {
            byte[] binary = new PublicProvider().b64ToBin(item.getValue().trim().replace(" ", ""));
            KeyCertInfo info = new KeyCertInfo();
            info.setCert(binary);
            // Prints a decoded message prefix followed by the serial in hex; errors, including a
            // null cell, are caught and printed.
            System.out.println(messages[0] + info.getSerialHex());
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    public static String hashCertificate(Cell cell)
    {
        try
        {
            PublicProvider provider = new PublicProvider();
            // Hashes the Base64-decoded cell bytes and returns the digest as Base64; a null cell
            // or bad Base64 is caught and gives null.
            byte[] hashData = provider.hashMessage(provider.b64ToBin(cell.getValue().trim().replace(" ", "")), SupportedDigestAlgorithm.SHA256);
            return provider.binToB64(hashData);
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
        }
        return null;
    }

    public static String computeHash(org.mozilla.jss.pkix.cert.Certificate certificate)
    {
        try
        {
            PublicProvider provider = new PublicProvider();
            // Hashes the certificate's ASN.1 encoding, so it matches hashCertificate only when the
            // cell held exactly those bytes.
            byte[] hashData = provider.hashMessage(ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA256);
            return provider.binToB64(hashData);
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
        }

        return null;
    }

    public static Date parseDate(String dateString) throws Exception
    {
        return DateUtils.parseDate(dateString);
    }

    public static VerifyingResultWrapper verifySignature(byte[] signedData, LocalStore store) throws Exception
    {
        Log.log(MessageFormat.format(MessageManager.getMessage(messages[1]), (Object[]) null));
        int flag = Config.getFlag();
        VerifyingProperties properties = new VerifyingProperties();
        // Revocation values and CRL checks are turned off and only cryptographic verification
        // runs, at the current time, against the given local store.
        properties.setVerifyWithRevocationValues(false);

        properties.setVerifyOnCRL(false);
        properties.setVerifyingDate(new Date());
        properties.setLocalStore(store);
        properties.setNewSignatureType(SignatureType.XAdES_BES);
        properties.setPerformOnlyCryptoVerification(true);
        VerifyingAdapter adapter = new VerifyingAdapter(null, null);
        adapter.setPublicProvider(new PublicProvider());
        VerifyingResultWrapper resultWrapper = null;
        // Only the first XML signature decoded from signedData is verified; exceptions from
        // decoding or verifying propagate directly because they occur before the try.
        resultWrapper = adapter.verifySignature(SignatureHelper.decodeXmlSignatures(signedData, false)[0], properties);

        try
        {
            // A nonzero flag replaces XmlNodeBase's registry with a new empty array of five before
            // returning.
            if(flag != 0)
                XmlNodeBase.setRegistry(new XmlNodeBase[5]);

            return resultWrapper;
        }
        catch (Exception e1)
        {
            throw unwrapException(e1);
        }
    }

    private static Exception unwrapException(Exception e)
    {
        // Returns its argument unchanged, so the rethrow keeps the original exception.
        return e;
    }

    private static final String[] messages;
    static
    {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = 8;
        int offset = -1;
        while (true) {
            ++offset;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch(index % 7) {
                    case 0: {
                        mask = 126;
                        break;
                    }
                    case 1: {
                        mask = 49;
                        break;
                    }
                    case 2: {
                        mask = 92;
                        break;
                    }
                    case 3: {
                        mask = 35;
                        break;
                    }
                    case 4: {
                        mask = 121;
                        break;
                    }
                    case 5: {
                        mask = 12;
                        break;
                    }
                    default: {
                        mask = 96;
                    }
                }
                // Uses the same length-prefixed scheme as the other decoders, with key 49 ^ mask(i
                // % 7) and a first chunk of 8 characters.
                chars[index] = (char) (chars[index] ^ (49 ^ mask));
                ++index;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if(offset < dataLength)
            {
                chunkLength = data.charAt(offset);
                continue;
            }
            // messages[0] is printSerial's output prefix and messages[1] is the MessageManager key
            // logged when verifySignature starts.
            messages = decoded;
            break;
        }
    }
}
