/*
 * Command-line signer driven by a fixed settings file. It echoes the arguments, parses the
 * settings and lists the certificate records of their local store, reads input and output URIs
 * plus options into SigningProperties, binds a key (and optionally a time-stamping key) from
 * ProviderManager with its password in PasswordContainer, and then calls
 * SigningAdapter.createSignature. Argument errors print a message and end main, and signing errors
 * print only the exception message. The shared SupportedDigestAlgorithm.flowFlag, read once at
 * entry, cuts the loops short and skips key binding when true.
 */
package pl.com.galmelix.crypto.library;

import java.net.URI;

import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.CertificateRecord;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XMLDecoder;

public class SigningCli {

    /**
     * Message texts and option names used by main, filled once by the static block at the end of
     * the class.
     */
    private static final String[] strings;

    public static void main(String[] argv) throws Exception {
        boolean flowFlag = SupportedDigestAlgorithm.flowFlag;
        // Echoes every argument, or only the first one when the flag is set.
        for (int i = 0; i < argv.length; i++) {
            System.out.println(argv[i]);
            if (flowFlag) {
                break;
            }
        }
        XMLDecoder decoder = new XMLDecoder();
        // The settings file path and its character set both come from strings; a read or parse
        // failure propagates out of main because it is outside the try below.
        String settingsXml = new String(DataReader.readFromFile(strings[21]), strings[7]);
        Settings settings = decoder.parseSettings(settingsXml);
        System.out.println(strings[1]);
        int recordIndex = 0;
        // Prints each local store record in order; afterwards recordIndex is reset to 0, except
        // when the flag ends the loop after the first record, which leaves it at 1.
        while (true) {
            if (recordIndex < settings.getLocalStore().getElements().size()) {
                CertificateRecord cr = settings.getLocalStore().getElements().get(recordIndex);
                System.out.println(strings[12] + cr.describe() + strings[13] + 
                    cr.getDescription());
                recordIndex++;
                if (flowFlag) {
                    break;
                }
                continue;
            }
            recordIndex = 0;
            break;
        }
        URI inputDataUri = null;
        URI outputSigUri = null;
        // The default key index follows recordIndex, so it is normally 0 unless an option
        // overrides it.
        int certIndex = recordIndex;
        String keyPassword = "";
        int timeStampIndex = 0;
        String tspPassword = "";
        SigningProperties signingProperties = new SigningProperties();
        // The signature is detached unless the attach option appears.
        signingProperties.setDataAttach(false);
        TimeStampingProperties tspProperties = null;
        try {
            int agrc = 0;
            // The first argument must equal a fixed literal; a mismatch, too few arguments
            // (ArrayIndexOutOfBoundsException) or a malformed URI is caught below, which prints
            // strings[19] with the message and returns.
            if (!argv[agrc++].equals("")) {
                throw new Exception();
            }
            inputDataUri = new URI(argv[agrc++]);
            outputSigUri = new URI(argv[agrc++]);
            // Options after the two URIs are matched in order; exact-match options set a signature
            // type or a boolean, and a later type option overrides an earlier one.
            for (int pos = agrc; pos < argv.length; pos++) {
                if (!argv[pos].startsWith("")) {
                    throw new Exception(strings[16]);
                } else if (argv[pos].equals(strings[20])) {
                    signingProperties.setSignatureType(SignatureType.XAdES_BES);
                } else if (argv[pos].equals(strings[6])) {
                    signingProperties.setSignatureType(SignatureType.PKCS7);
                } else if (argv[pos].equals(strings[9])) {
                    signingProperties.setSignatureType(SignatureType.XAdES_T);
                } else if (argv[pos].equals(strings[11])) {
                    signingProperties.setSignatureType(SignatureType.XAdES_C);
                } else if (argv[pos].startsWith(strings[3])) {
                    // The key index is parsed from the characters from index 4 onward, so an
                    // argument whose tail from index 4 is "2" selects entry 2; the next argument
                    // is consumed as the key password, and a missing or non-numeric value throws
                    // into the catch.
                    certIndex = Integer.parseInt(argv[pos].substring(4, 
                        argv[pos].length()));
                    pos++;
                    keyPassword = argv[pos];
                } else if (argv[pos].startsWith(strings[0])) {
                    timeStampIndex = Integer.parseInt(argv[pos].substring(4, 
                        argv[pos].length()));
                    pos++;
                    tspPassword = argv[pos];
                    // Creating TimeStampingProperties here is what later enables the time-stamping
                    // setup.
                    tspProperties = new TimeStampingProperties();
                } else if (argv[pos].equals(strings[18])) {
                    signingProperties.setDataAttach(true);
                } else if (argv[pos].equals(strings[14])) {
                    signingProperties.setTimeStampInputData(true);
                } else if (argv[pos].equals(strings[22])) {
                    signingProperties.setParallelSignature(true);
                } else {
                    throw new Exception(strings[16]);
                }
                // With the flag set, only the first option is processed.
                if (flowFlag) {
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println(strings[19] + e.getMessage());
            return;
        }
        PasswordContainer container = PasswordContainer.getInstance();
        ProviderManager pm = ProviderManager.getInstance(strings[2]);
        KeyCertInfo[] kci = pm.getKeyCertInfos();
        if (!flowFlag) {
            // An index past the listed key entries prints a message and ends main without signing.
            if (kci.length <= certIndex) {
                System.out.println(strings[23]);
                return;
            }
            signingProperties.setKeyCertInfo(kci[certIndex]);
            // Registers the given password for the chosen key with a validity value of 100 before
            // signing starts.
            container.setPasswordValidity(kci[certIndex], 
                keyPassword.toCharArray(), 100);
        }
        signingProperties.setPublicProvider(new PublicProvider());
        signingProperties.setLocalStore(settings.getLocalStore());
        if (tspProperties != null) {
            // Time-stamping keys are listed again from the ProviderManager for the same constant,
            // and the index is bounds-checked against that list.
            KeyCertInfo[] tspKci = ProviderManager.getInstance(strings[2]).getKeyCertInfos();
            if (!flowFlag) {
                if (tspKci.length <= timeStampIndex) {
                    System.out.println(strings[15]);
                    return;
                }
                container.setPasswordValidity(kci[timeStampIndex], 
                    tspPassword.toCharArray(), 100);
                tspProperties.setKeyCertInfo(tspKci[timeStampIndex]);
                tspProperties.setPublicProvider(new PublicProvider());
                tspProperties.setTimeStampHost(strings[8]);
            }
            // Attached even when the flag skipped the block above, in which case the properties
            // carry no key or host.
            signingProperties.setTimeStampingProperties(tspProperties);
        }
        System.out.println(strings[10] + inputDataUri.getPath());
        System.out.println(strings[17] + outputSigUri.getPath() + "\n");
        // The adapter is built with null and given both URIs; any failure prints only its message,
        // so main returns normally in every case.
        SigningAdapter adapter = new SigningAdapter(null);
        try {
            System.out.println(strings[5]);
            adapter.createSignature(inputDataUri, outputSigUri, 
                signingProperties);
            System.out.println(strings[4]);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    // Odszyfrowanie stalych tekstowych
    static {
        // Each entry becomes a constant by XORing every character with a mask picked by its
        // position modulo 5; for example, the character at index 6 uses 112, because 6 % 5 = 1.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int k = 0; k < cs.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                cs[k] = (char) (cs[k] ^ mask);
            }
            decoded[n] = new String(cs).intern();
        }
        strings = decoded;
    }
}
