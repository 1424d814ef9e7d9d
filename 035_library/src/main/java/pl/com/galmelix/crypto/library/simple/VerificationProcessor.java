package pl.com.galmelix.crypto.library.simple;

import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.tasks.InputDocument;
import pl.com.galmelix.xml.tasks.OutputReference;
import pl.com.galmelix.xml.tasks.ExtraDataReference;
import pl.com.galmelix.xml.tasks.NoTimestamp;
import pl.com.galmelix.xml.tasks.TimestampValue;
import pl.com.galmelix.xml.tasks.ResourceUri;
import pl.com.galmelix.xml.tasks.CertificateOption;
import pl.com.galmelix.xml.tasks.SignatureEntry;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.TimestampSettings;
import pl.com.galmelix.xml.tasks.SignatureOptions;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.DocumentEntry;
import pl.com.galmelix.xml.tasks.ByteData;
import pl.com.galmelix.xml.tasks.StringParameter;
import pl.com.galmelix.xml.tasks.types.SignatureType2;
import pl.com.galmelix.xml.tasks.VerificationResult;
import pl.com.galmelix.xml.DefaultSettings;

/**
 * Klasa VerificationProcessor służy do weryfikacji podpisów.
 * Klasa opakowuje wywołania
 * {@link TaskProcessor#doTaskList doTaskList} i
 * {@link TaskProcessor#doTaskListNoWindow doTaskListNoWindow}.
 */
public class VerificationProcessor {

    /*
     * Wartości opcji weryfikacji, porównywane z parametrem sigCert
     * metod verifySignature.
     */
    public static final String signingMode;

    public static final String certificateSource;

    public static final String keyFilter;

    public static final String dataPath;

    private static final String[] constants;

    static {
        String[] table = new String[18];
        int decodedCount = 0;
        String encoded = "";
        int encodedLength = "".length();

        char first = '\u0003';
        int pos = -1;
        int key = 24;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + first).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            table[decodedCount++] = new String(chars).intern();
            if ((pos += first) < encodedLength) {
                first = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // druga część tablicy jest kodowana innym kluczem
            encoded = "";
            encodedLength = "".length();
            first = '\t';
            pos = -1;
            key = 42;
            secondPart = true;
        }
        constants = table;
        keyFilter = constants[13];
        dataPath = constants[7];
        signingMode = constants[1];
        certificateSource = constants[8];
    }

    TaskProcessor taskProcessor;

    private boolean displayWindow = true;

    private char[] tssPassword = new char[0];

    protected void setDisplayWindow(boolean displayWindow) {
        this.displayWindow = displayWindow;
    }

    protected void setTssPassword(char[] tssPassword) {
        this.tssPassword = new char[tssPassword.length];
        boolean fallbackEnabled = SimpleUtils.getFallbackEnabled();
        int i = 0;
        boolean condition = !fallbackEnabled;
        while (true) {
            if (condition) {
                if (i < tssPassword.length) {
                    condition = false;
                    continue;
                }
                if (!fallbackEnabled) {
                    return;
                }
            } else {
                this.tssPassword[i] = tssPassword[i];
            }
            i++;
            condition = true;
        }
    }

    private boolean isDisplayWindow() {
        return this.displayWindow;
    }

    /**
     * Tworzy procesor weryfikacji.
     *
     * @param javaKeystore
     *            parametr przekazywany do konstruktora {@link TaskProcessor}
     * @throws Exception
     *             zgłaszany przez konstruktor {@link TaskProcessor}
     */
    public VerificationProcessor(String javaKeystore) throws Exception {

        this.taskProcessor = new TaskProcessor(javaKeystore);
    }

    private void processTaskList(TaskList tr) throws Exception {
        boolean fallbackEnabled = SimpleUtils.getFallbackEnabled();
        try {
            int condition = isDisplayWindow() ? 1 : 0;
            if (!fallbackEnabled && condition != 0) {
                this.taskProcessor.doTaskList(tr);
            } else {
                if (!fallbackEnabled) {
                    condition = this.tssPassword.length;
                }
                // hasło TSS, jeśli podane, przekazywane jest bez okna dialogowego
                IPasswordHandler passwordHandler = null;
                if (condition > 0) {
                    passwordHandler = new InvisiblePasswordHandler(this.tssPassword);
                }
                if (passwordHandler == null || fallbackEnabled) {
                    passwordHandler = new DefaultPasswordHandler();
                }
                this.taskProcessor.doTaskListNoWindow(tr, passwordHandler, false);
            }

            // zamazanie hasła po użyciu
            int i = 0;
            boolean condition2 = !fallbackEnabled;
            while (true) {
                if (condition2) {
                    if (i < this.tssPassword.length) {
                        condition2 = false;
                        continue;
                    }
                    if (!fallbackEnabled) {
                        return;
                    }
                } else {
                    this.tssPassword[i] = '\u00ff';
                }
                i++;
                condition2 = true;
            }
        } catch (Exception exc) {
            throw exc;
        }
    }

    private SignatureEntry createSignature(SignatureWrapper sh, SignedDataWrapper signedData, String xmlOutputFilename, boolean timestamp) throws URISyntaxException {

        SignatureOptions signatureProperties = new SignatureOptions();
        boolean fallbackDisabled = SimpleUtils.isFallbackDisabled();
        TimestampSettings properties4Signing = new TimestampSettings();
        properties4Signing.setTimestampValue(new TimestampValue());
        if (fallbackDisabled) {
            if (sh.getSignatureTimeStamp() != null) {
                properties4Signing.getTimestampValue().setValue(sh.getSignatureTimeStamp().getValue());
            }
            signatureProperties.setTimestampSettings(properties4Signing);
        }

        SignatureEntry signingTSHTask = new SignatureEntry();
        signingTSHTask.setDefaults(DefaultSettings.getDefaults());
        signingTSHTask.setSignatureElement(new URI(sh.getSignatureElement()));
        StringParameter uuidNumber = new StringParameter();
        signingTSHTask.setSignatureFormat(uuidNumber);
        if (!fallbackDisabled) {
            if (sh.getSignatureType().equals(SignatureType.XAdES_BES)) {
                uuidNumber.setValue(constants[0]);
                properties4Signing.setNoTimestamp(new NoTimestamp());
                properties4Signing.setTimestampValue(null);
            }
            uuidNumber.setValue(constants[9]);
        } else if (sh.getSignatureType().equals(SignatureType.XAdES_BES)) {
            uuidNumber.setValue(constants[12]);
            properties4Signing.setNoTimestamp(new NoTimestamp());
            properties4Signing.setTimestampValue(null);
        } else if (sh.getSignatureType().equals(SignatureType.XAdES_T)) {
            uuidNumber.setValue(constants[2]);
        } else if (sh.getSignatureType().equals(SignatureType.XAdES_C)) {
            uuidNumber.setValue(constants[11]);
        } else if (sh.getSignatureType().equals(SignatureType.XAdES_A)) {
            uuidNumber.setValue(constants[14]);
        } else if (sh.getSignatureType().equals(SignatureType.PKCS7)) {
            uuidNumber.setValue(constants[3]);
            properties4Signing.setNoTimestamp(new NoTimestamp());
            properties4Signing.setTimestampValue(null);
        } else if (sh.getSignatureType().equals(SignatureType.PKCS7_T)) {
            uuidNumber.setValue(constants[15]);
        } else if (sh.getSignatureType().equals(SignatureType.CERBER)) {
            uuidNumber.setValue(constants[4]);
            properties4Signing.setNoTimestamp(new NoTimestamp());
            properties4Signing.setTimestampValue(null);
        } else if (sh.getSignatureType().equals(SignatureType.EPO_XAdES_BES)) {
            uuidNumber.setValue(constants[17]);
            properties4Signing.setNoTimestamp(new NoTimestamp());
            properties4Signing.setTimestampValue(null);
        } else if (sh.getSignatureType().equals(SignatureType.SMIME)) {
            uuidNumber.setValue(constants[6]);
            properties4Signing.setNoTimestamp(new NoTimestamp());
            properties4Signing.setTimestampValue(null);
        } else if (sh.getSignatureType().equals(SignatureType.SMIME_T)) {
            uuidNumber.setValue(constants[10]);
        } else if (sh.getSignatureType().equals(SignatureType.ELS)) {
            uuidNumber.setValue(constants[0]);
            properties4Signing.setNoTimestamp(new NoTimestamp());
            properties4Signing.setTimestampValue(null);
        } else {
            uuidNumber.setValue(constants[9]);
        }

        String outputCheck;
        try {
            if (fallbackDisabled) {
                if (signedData != null) {
                    if (signedData.data != null) {
                        ExtraDataReference extraDataReferences = new ExtraDataReference();
                        extraDataReferences.setData(new ByteData(signedData.data));
                        signingTSHTask.setExtraData(extraDataReferences);
                    } else if (signedData.path != null) {
                        ExtraDataReference extraDataReferences = new ExtraDataReference();
                        extraDataReferences.setResource(SimpleUtils.createInputURI(signedData.path));
                        signingTSHTask.setExtraData(extraDataReferences);
                    }
                }
                signingTSHTask.setSignatureOptions(signatureProperties);
                outputCheck = xmlOutputFilename;
            } else {
                outputCheck = signedData.path;
            }
        } catch (URISyntaxException exc) {
            throw exc;
        }
        if (outputCheck != null) {
            OutputReference signatureFile = new OutputReference();
            signatureFile.setResource(SimpleUtils.createInputURI(xmlOutputFilename));
            signingTSHTask.setOutput(signatureFile);
        }
        if (timestamp) {
            OutputReference outputFile = new OutputReference();
            outputFile.setData(new ByteData());
            signingTSHTask.setOutput(outputFile);
        }

        return signingTSHTask;
    }

    private void parseWrappers(SignatureWrapper[] wrappers, DocumentEntry sh, SignedDataWrapper sdh, String xmlOutputFilename, boolean addTS) throws URISyntaxException {
        boolean condition3 = SimpleUtils.isFallbackDisabled();
        try {
            int i = 0;
            boolean checkBounds = condition3;
            while (true) {
                if (checkBounds && i >= wrappers.length) {
                    if (condition3) {
                        return;
                    }
                    sh.addSignature(this.createSignature(wrappers[i], sdh, xmlOutputFilename, addTS));
                } else if (wrappers[i].getChilds().length > 0) {
                    // podpis z podpisami zagnieżdżonymi jest reprezentowany przez podpisy podrzędne
                    this.parseWrappers(wrappers[i].getChilds(), sh, sdh, xmlOutputFilename, addTS);
                    if (!condition3) {
                        sh.addSignature(this.createSignature(wrappers[i], sdh, xmlOutputFilename, addTS));
                    }
                } else {
                    sh.addSignature(this.createSignature(wrappers[i], sdh, xmlOutputFilename, addTS));
                }
                i++;
                checkBounds = true;
            }
        } catch (URISyntaxException exc) {

            throw exc;
        }
    }

    private VerifyingTask createVerifyingTask(String certificateFilename) {
        CertificateOption certificates = new CertificateOption();
        certificates.setValue(constants[12]);
        boolean fallback = SimpleUtils.getFallbackEnabled();
        SignatureType2 signatureType = new SignatureType2();
        signatureType.setValue(constants[3]);
        if (!fallback) {
            if (certificateFilename != null) {
                if (certificateFilename.equals(constants[1])) {
                    signatureType.setValue(certificateFilename);
                }
                if (certificateFilename.equals(constants[8])) {
                    certificates.setValue(certificateFilename);
                } else if (certificateFilename.equals(constants[13])) {
                    certificates.setValue(certificateFilename);
                } else if (certificateFilename.equals(constants[7])) {
                    certificates.setValue(certificateFilename);
                }
            }
        } else if (certificateFilename.equals(constants[1])) {
            certificates.setValue(certificateFilename);
        }
        VerifyingTask task = new VerifyingTask();
        task.setSignatureType(signatureType);
        task.setCertificateOption(certificates);

        return task;
    }

    /**
     * Weryfikuje podpis podany jako tablica bajtów, bez osobno podanych
     * podpisanych danych.
     * 
     * @param signature
     *            podpis
     * @param sigCert
     *            opcja weryfikacji: jedna ze stałych {@link #signingMode},
     *            {@link #certificateSource}, {@link #keyFilter},
     *            {@link #dataPath} albo null
     * @return dane zwrócone w wyniku weryfikacji lub null
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public byte[] verifySignature(byte[] signature, String sigCert) throws VerificationProcessorException {
        return verifySignature(signature, null, sigCert);
    }

    /**
     * Weryfikuje podpis podany jako tablica bajtów, bez osobno podanych
     * podpisanych danych i bez opcji weryfikacji.
     * 
     * @param data
     *            podpis
     * @return dane zwrócone w wyniku weryfikacji lub null
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public byte[] verifySignature(byte[] data) throws VerificationProcessorException {
        return verifySignature(data, null, null);
    }

    /**
     * Weryfikuje podpis podany jako tablica bajtów wraz z podpisanymi
     * danymi, bez opcji weryfikacji.
     * 
     * @param data
     *            podpis
     * @param signedData
     *            podpisane dane, może być null
     * @return dane zwrócone w wyniku weryfikacji lub null
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public byte[] verifySignature(byte[] data,
            byte[] signedData) throws VerificationProcessorException {
        return verifySignature(data, signedData, null);
    }

    /**
     * Weryfikuje podpis podany jako tablica bajtów wraz z podpisanymi
     * danymi.
     * 
     * @param data
     *            podpis
     * @param signedData
     *            podpisane dane, może być null
     * @param sigCert
     *            opcja weryfikacji: jedna ze stałych {@link #signingMode},
     *            {@link #certificateSource}, {@link #keyFilter},
     *            {@link #dataPath} albo null
     * @return dane zwrócone w wyniku weryfikacji lub null
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public byte[] verifySignature(byte[] data,
            byte[] signedData, String sigCert)
            throws VerificationProcessorException {

        byte content[];

        boolean fallbackDisabled = SimpleUtils.isFallbackDisabled();
        content = null;
        try {
            InputDocument h = new InputDocument();
            ByteData bd = new ByteData();
            bd.setBytes(data);
            h.setData(bd);

            DocumentEntry sh = new DocumentEntry();
            this.parseWrappers(SignatureHelper.getSignatureTree(data), sh, new SignedDataWrapper(signedData), null, true);
            sh.setInputDocument(h);

            CertificateOption certificates = new CertificateOption();
            certificates.setValue(constants[16]);
            new SignatureType2().setValue(constants[5]);
            VerifyingTask task = this.createVerifyingTask(sigCert);
            task.addDocument(sh);
            TaskList tr = new TaskList();
            tr.addTask(task);
            this.processTaskList(tr);

            ByteData output = null;
            for (int i = 0; i < tr.getTasks()[0].getDocuments()[0].getSignatures().length; i++) {
                VerificationResult result = tr.getTasks()[0].getDocuments()[0].getSignatures()[i].getResult();
                int code;

                code = Integer.parseInt(result.getStatus().getCode());
                if (!fallbackDisabled || code != 0) {
                    if (result.getDetails() != null) {
                        throw new VerificationProcessorException(result.getStatus().getMessage(), code, result.getDetails().getText());
                    }
                    throw new VerificationProcessorException(result.getStatus().getMessage(), code, result.getDetails().getText());
                }

                OutputReference outputReference = tr.getTasks()[0].getDocuments()[0].getSignatures()[i].getOutput();
                if (outputReference != null) {
                    ByteData outputData = outputReference.getData();
                    if (outputData != null) {
                        output = outputData;
                    }
                }
            }
            if (!fallbackDisabled || output != null) {
                content = output.getBytes();
            }
        } catch (VerificationProcessorException exc) {
            throw exc;
        } catch (Exception exc) {
            throw new VerificationProcessorException(exc);
        }
        if (!fallbackDisabled) {
            TaskProcessor.setMarker(new String[1]);
        }
        return content;
    }

    /**
     * Weryfikuje podpisy zapisane w podanych plikach.
     * 
     * @param signedPathes
     *            ścieżki do plików z podpisami
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public void verifySignature(String[] signedPathes) throws VerificationProcessorException {
        verifySignature(signedPathes, null, null, null);
    }

    /**
     * Weryfikuje podpisy zapisane w podanych plikach.
     * 
     * @param signedPathes
     *            ścieżki do plików z podpisami
     * @param signedData
     *            ścieżki do plików z podpisanymi danymi, może być null
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public void verifySignature(String[] signedPathes,
            String[] signedData) throws VerificationProcessorException {
        verifySignature(signedPathes, signedData, null, null);
    }

    /**
     * Weryfikuje podpisy zapisane w podanych plikach.
     * 
     * @param signedPathes
     *            ścieżki do plików z podpisami
     * @param signedData
     *            ścieżki plików wynikowych, po jednej dla każdego pliku z
     *            podpisem; może być null
     * @param sigCert
     *            opcja weryfikacji: jedna ze stałych {@link #signingMode},
     *            {@link #certificateSource}, {@link #keyFilter},
     *            {@link #dataPath} albo null
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public void verifySignature(String[] signedPathes,
            String[] signedData, String sigCert)
            throws VerificationProcessorException {
        verifySignature(signedPathes, null, signedData, sigCert);
    }

    /**
     * Weryfikuje podpisy zapisane w podanych plikach.
     * 
     * @param signedPathes
     *            ścieżki do plików z podpisami
     * @param signatures
     *            ścieżki do plików z podpisanymi danymi, kolejno dla plików
     *            z podpisami; może być null
     * @param signedData
     *            ścieżki plików wynikowych, po jednej dla każdego pliku z
     *            podpisem; może być null
     * @param sigCert
     *            opcja weryfikacji: jedna ze stałych {@link #signingMode},
     *            {@link #certificateSource}, {@link #keyFilter},
     *            {@link #dataPath} albo null
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public void verifySignature(String[] signedPathes, String[] signatures,
            String[] signedData, String sigCert) throws VerificationProcessorException {
        SignedDataWrapper[] sw;

        boolean fallbackDisabled2 = SimpleUtils.isFallbackDisabled();
        try {
            VerifyingTask task = this.createVerifyingTask(sigCert);
            sw = new SignedDataWrapper[signedPathes.length];
            if (signatures != null && signatures.length > 0) {
                sw = new SignedDataWrapper[signatures.length];
                for (int i = 0; i < signatures.length; i++) {
                    sw[i] = new SignedDataWrapper(signatures[i]);
                }
            }

            if (fallbackDisabled2) {
                for (int i = 0; i < signedPathes.length; i++) {
                    InputDocument h = new InputDocument();
                    ResourceUri ei = SimpleUtils.createInputURI(signedPathes[i]);
                    h.setResource(ei);
                    DocumentEntry sh = new DocumentEntry();
                    SignatureWrapper[] sh2 = SignatureHelper.getSignatureTree(ei.getContent());
                    if (signedData != null && signedData.length == signedPathes.length) {
                        this.parseWrappers(sh2, sh, sw[i], signedData[i], false);
                    } else {
                        this.parseWrappers(sh2, sh, sw[i], null, false);
                    }
                    sh.setInputDocument(h);
                    task.addDocument(sh);
                }

                TaskList tr = new TaskList();
                tr.addTask(task);
                this.processTaskList(tr);

                for (int i2 = 0; i2 < tr.getTasks()[0].getDocuments()[0].getSignatures().length; i2++) {
                    VerificationResult result = tr.getTasks()[0].getDocuments()[0].getSignatures()[i2].getResult();
                    int code = Integer.parseInt(result.getStatus().getCode());
                    if (code != 0) {
                        if (result.getDetails() != null) {
                            throw new VerificationProcessorException(result.getStatus().getMessage(), code, result.getDetails().getText());
                        }
                        throw new VerificationProcessorException(result.getStatus().getMessage(), code, result.getDetails().getText());
                    }
                }
            }
        } catch (Exception exc) {

            throw new VerificationProcessorException(exc);
        }
        if (TaskProcessor.getMarker() != null) {
            SimpleUtils.setFallbackEnabled(!fallbackDisabled2);
        }
    }

    /**
     * Weryfikuje podpis zapisany w podanym pliku.
     * 
     * @param signedPath
     *            ścieżka do pliku z podpisem
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public void verifySignature(String signedPath) throws VerificationProcessorException {
        verifySignature(signedPath, null, null, null);
    }

    /**
     * Weryfikuje podpis zapisany w podanym pliku.
     * 
     * @param signedPath
     *            ścieżka do pliku z podpisem
     * @param signedData
     *            ścieżka pliku wynikowego, może być null
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public void verifySignature(String signedPath, String signedData) throws VerificationProcessorException {
        verifySignature(signedPath, signedData, null, null);
    }

    /**
     * Weryfikuje podpis zapisany w podanym pliku.
     * 
     * @param signedPath
     *            ścieżka do pliku z podpisem
     * @param signedData
     *            ścieżka do pliku z podpisanymi danymi, może być null
     * @param sigCert
     *            opcja weryfikacji: jedna ze stałych {@link #signingMode},
     *            {@link #certificateSource}, {@link #keyFilter},
     *            {@link #dataPath} albo null
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public void verifySignature(String signedPath, String signedData,
            String sigCert) throws VerificationProcessorException {
        verifySignature(signedPath, null, signedData, sigCert);
    }

    /**
     * Weryfikuje podpis zapisany w podanym pliku.
     * 
     * @param signedPath
     *            ścieżka do pliku z podpisem
     * @param signature
     *            ścieżka pliku wynikowego, może być null
     * @param signedData
     *            ścieżka do pliku z podpisanymi danymi, może być null
     * @param sigCert
     *            opcja weryfikacji: jedna ze stałych {@link #signingMode},
     *            {@link #certificateSource}, {@link #keyFilter},
     *            {@link #dataPath} albo null
     * @throws VerificationProcessorException
     *             gdy weryfikacja zwróci kod różny od zera lub wystąpi inny
     *             błąd
     */
    public void verifySignature(String signedPath, String signature,
            String signedData, String sigCert) throws VerificationProcessorException {
        verifySignature(new String[]{signedPath},
                (signedData != null) ? new String[]{signedData} : null,
                (signature != null) ? new String[]{signature} : null, sigCert);
    }

    /**
     * Podpisane dane przekazywane obok podpisu: jako bajty albo jako
     * ścieżka do pliku.
     */
    class SignedDataWrapper {
        byte[] data;
        String path;

        SignedDataWrapper(byte[] data) {
            this.data = data;
        }

        SignedDataWrapper(String path) {
            this.path = path;
        }
    }
}
