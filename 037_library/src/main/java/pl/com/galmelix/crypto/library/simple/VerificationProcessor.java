package pl.com.galmelix.crypto.library.simple;

import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.model.DataReference;
import pl.com.galmelix.xml.model.SignedDataReference;
import pl.com.galmelix.xml.model.BinaryContent;
import pl.com.galmelix.xml.model.KeyInfo;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignedFileInfo;
import pl.com.galmelix.xml.model.TimeStampList;
import pl.com.galmelix.xml.model.VerificationTime;
import pl.com.galmelix.xml.model.CounterSignature;
import pl.com.galmelix.xml.model.SignatureGroup;
import pl.com.galmelix.xml.model.types.DigestMethod;
import pl.com.galmelix.xml.model.SigningTimeElement;
import pl.com.galmelix.xml.model.TimeStampTimeElement;
import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.DigestTask;
import pl.com.galmelix.xml.model.TaskStatus;
import pl.com.galmelix.xml.XmlUtils;

public class VerificationProcessor {
    private static final String[] stringTable;
    public static final String XADES_C_TYPE;
    public static final String XADES_T_TYPE;
    public static final String XADES_A_TYPE;
    public static final String PKCS7_T_TYPE;
    private boolean displayWindow = true;
    TaskProcessor taskProcessor = null;
    private char[] tssPassword = new char[0];

    protected void setDisplayWindow(boolean displayWindow) {
        this.displayWindow = displayWindow;
    }

    protected void setTssPassword(char[] tssPassword) {
        int[] runtimeFlags = SimpleUtils.getRuntimeFlags();
        this.tssPassword = new char[tssPassword.length];
        int i = 0;
        while (i < tssPassword.length) {
            this.tssPassword[i] = tssPassword[i];
            i++;
            if (runtimeFlags != null) {
                break;
            }
        }
    }

    private boolean isDisplayWindow() {
        return this.displayWindow;
    }

    public VerificationProcessor(String confPath) throws Exception {
        this.taskProcessor = new TaskProcessor(confPath);
    }

    private void processTaskList(SignedFileInfo fileList) throws Exception {
        IPasswordHandler frm;
        // A non-null runtime flag array selects the alternate processing path
        int[] runtimeFlags = SimpleUtils.getRuntimeFlags();
        boolean showWindow = isDisplayWindow();
        if (runtimeFlags != null) {
            if (showWindow) {
                frm = new InvisiblePasswordHandler(this.tssPassword);
            }
            frm = new DefaultPasswordHandler();
            this.taskProcessor.doTaskListNoWindow(fileList, frm, false);
        } else if (showWindow) {
            this.taskProcessor.doTaskList(fileList);
        } else {
            if (this.tssPassword.length > 0) {
                frm = new InvisiblePasswordHandler(this.tssPassword);
            } else {
                frm = new DefaultPasswordHandler();
            }
            this.taskProcessor.doTaskListNoWindow(fileList, frm, false);
        }
        // Overwrite the stored password once the tasks have run
        int i = 0;
        while (i < this.tssPassword.length) {
            this.tssPassword[i] = '\u00ff';
            i++;
            if (runtimeFlags != null) {
                break;
            }
        }
    }

    private SignatureEntry createSignature(SignatureWrapper signatureWrapper, SignedDataWrapper complete, String dataUri, boolean emptyRef) throws URISyntaxException {
        int[] runtimeFlags = SimpleUtils.getRuntimeFlags();
        VerificationTime verTime = new VerificationTime();
        TimeStampList timeStampList = new TimeStampList();
        timeStampList.setTimeStampTime(new TimeStampTimeElement());
        if (runtimeFlags == null) {
            if (signatureWrapper.getSignatureTimeStamp() != null) {
                timeStampList.getTimeStampTime().setTimeStampId(signatureWrapper.getSignatureTimeStamp().getTimeStampId());
            }
            verTime.setTimeStampList(timeStampList);
        }
        SignatureEntry sig = new SignatureEntry();
        sig.setId(XmlUtils.generateId());
        sig.setSignatureUri(new URI(signatureWrapper.getSignatureElement()));
        KeyInfo keyInfo = new KeyInfo();
        sig.setKeyInfo(keyInfo);
        boolean matches = signatureWrapper.getSignatureType().equals(SignatureType.XAdES_BES);
        if (runtimeFlags != null) {
            if (matches) {
                keyInfo.setType(stringTable[14]);
                timeStampList.setSigningTime(new SigningTimeElement());
                timeStampList.setTimeStampTime((TimeStampTimeElement) null);
            }
            keyInfo.setType(stringTable[6]);
        } else if (matches) {
            keyInfo.setType(stringTable[1]);
            timeStampList.setSigningTime(new SigningTimeElement());
            timeStampList.setTimeStampTime((TimeStampTimeElement) null);
        } else if (signatureWrapper.getSignatureType().equals(SignatureType.XAdES_T)) {
            keyInfo.setType(stringTable[15]);
        } else if (signatureWrapper.getSignatureType().equals(SignatureType.XAdES_C)) {
            keyInfo.setType(stringTable[0]);
        } else if (signatureWrapper.getSignatureType().equals(SignatureType.XAdES_A)) {
            keyInfo.setType(stringTable[2]);
        } else if (signatureWrapper.getSignatureType().equals(SignatureType.PKCS7)) {
            keyInfo.setType(stringTable[11]);
            timeStampList.setSigningTime(new SigningTimeElement());
            timeStampList.setTimeStampTime((TimeStampTimeElement) null);
        } else if (signatureWrapper.getSignatureType().equals(SignatureType.PKCS7_T)) {
            keyInfo.setType(stringTable[5]);
        } else if (signatureWrapper.getSignatureType().equals(SignatureType.CERBER)) {
            keyInfo.setType(stringTable[13]);
            timeStampList.setSigningTime(new SigningTimeElement());
            timeStampList.setTimeStampTime((TimeStampTimeElement) null);
        } else if (signatureWrapper.getSignatureType().equals(SignatureType.EPO_XAdES_BES)) {
            keyInfo.setType(stringTable[4]);
            timeStampList.setSigningTime(new SigningTimeElement());
            timeStampList.setTimeStampTime((TimeStampTimeElement) null);
        } else if (signatureWrapper.getSignatureType().equals(SignatureType.SMIME)) {
            keyInfo.setType(stringTable[12]);
            timeStampList.setSigningTime(new SigningTimeElement());
            timeStampList.setTimeStampTime((TimeStampTimeElement) null);
        } else if (signatureWrapper.getSignatureType().equals(SignatureType.SMIME_T)) {
            keyInfo.setType(stringTable[17]);
        } else if (signatureWrapper.getSignatureType().equals(SignatureType.ELS)) {
            keyInfo.setType(stringTable[14]);
            timeStampList.setSigningTime(new SigningTimeElement());
            timeStampList.setTimeStampTime((TimeStampTimeElement) null);
        } else {
            keyInfo.setType(stringTable[6]);
        }
        String referenceUri;
        if (runtimeFlags != null) {
            referenceUri = complete.uri;
        } else {
            if (complete != null) {
                if (complete.data != null) {
                    SignedDataReference ref = new SignedDataReference();
                    ref.setContent(new BinaryContent(complete.data));
                    sig.setSignedDataReference(ref);
                } else if (complete.uri != null) {
                    SignedDataReference ref2 = new SignedDataReference();
                    ref2.setUri(SimpleUtils.createInputURI(complete.uri));
                    sig.setSignedDataReference(ref2);
                }
            }
            sig.setVerificationTime(verTime);
            referenceUri = dataUri;
        }
        if (referenceUri != null) {
            DataReference ref3 = new DataReference();
            ref3.setUri(SimpleUtils.createInputURI(dataUri));
            sig.addDataReference(ref3);
        }
        if (emptyRef) {
            DataReference ref4 = new DataReference();
            ref4.setContent(new BinaryContent());
            sig.addDataReference(ref4);
        }
        return sig;
    }

    private void parseWrappers(SignatureWrapper[] wrapper, SignatureGroup group, SignedDataWrapper complete, String dataUri, boolean emptyRef) throws URISyntaxException {
        int[] runtimeFlags = SimpleUtils.getRuntimeFlags();
        for (int i = 0; i < wrapper.length; i++) {
            if (wrapper[i].getChilds().length > 0) {
                parseWrappers(wrapper[i].getChilds(), group, complete, dataUri, emptyRef);
                if (runtimeFlags == null) {
                    continue;
                }
            }
            group.addSignature(createSignature(wrapper[i], complete, dataUri, emptyRef));
            if (runtimeFlags != null) {
                break;
            }
        }
    }

    private CounterSignature createVerifyingTask(String dataUri) {
        DigestTask digestTask = new DigestTask();
        digestTask.setMode(stringTable[3]);
        int[] runtimeFlags = SimpleUtils.getRuntimeFlags();
        DigestMethod digestMethod = new DigestMethod();
        digestMethod.setAlgorithm(stringTable[10]);
        if (runtimeFlags != null) {
            if (dataUri.equals(stringTable[7])) {
                digestTask.setMode(dataUri);
            }
        } else if (dataUri != null) {
            if (dataUri.equals(stringTable[7])) {
                digestMethod.setAlgorithm(dataUri);
            }
            if (dataUri.equals(stringTable[8]) || dataUri.equals(stringTable[9]) || dataUri.equals(stringTable[16])) {
                digestTask.setMode(dataUri);
            }
        }
        CounterSignature task = new CounterSignature();
        task.setDigestMethod(digestMethod);
        task.setDigestTask(digestTask);
        return task;
    }

    public byte[] verifySignature(byte[] signature, String dataUri) throws VerificationProcessorException {
        return verifySignature(signature, null, dataUri);
    }

    public byte[] verifySignature(byte[] signature) throws VerificationProcessorException {
        return verifySignature(signature, null, null);
    }

    public byte[] verifySignature(byte[] signature, byte[] data) throws VerificationProcessorException {
        return verifySignature(signature, data, null);
    }

    public byte[] verifySignature(byte[] signature, byte[] data, String dataUri) throws VerificationProcessorException {
        int[] runtimeFlags = SimpleUtils.getRuntimeFlags();
        BinaryContent lastResult = null;
        try {
            TaskList document = new TaskList();
            BinaryContent bytes = new BinaryContent();
            bytes.setBytes(signature);
            document.setContent(bytes);
            SignatureGroup wrapper = new SignatureGroup();
            SignatureWrapper[] signatureTree = SignatureHelper.getSignatureTree(signature);
            parseWrappers(signatureTree, wrapper, new SignedDataWrapper(this, data), null, true);
            wrapper.setDocument(document);
            DigestTask digestTask = new DigestTask();
            digestTask.setMode(stringTable[1]);
            DigestMethod digestMethod = new DigestMethod();
            digestMethod.setAlgorithm(stringTable[11]);
            CounterSignature task = createVerifyingTask(dataUri);
            task.addSignatureGroup(wrapper);
            SignedFileInfo fileList = new SignedFileInfo();
            fileList.addTask(task);
            processTaskList(fileList);
            int i = 0;
            while (i < fileList.getTasks()[0].getGroups()[0].getSignatures().length) {
                TaskStatus status = fileList.getTasks()[0].getGroups()[0].getSignatures()[i].getStatus();
                if (runtimeFlags != null) {
                    break;
                }
                int errCode = Integer.parseInt(status.getResult().getCode());
                if (errCode == 0) {
                    if (fileList.getTasks()[0].getGroups()[0].getSignatures()[i].getDataReference() != null
                            && fileList.getTasks()[0].getGroups()[0].getSignatures()[i].getDataReference().getContent() != null) {
                        lastResult = fileList.getTasks()[0].getGroups()[0].getSignatures()[i].getDataReference().getContent();
                    }
                } else {
                    errCode = Integer.parseInt(status.getResult().getCode());
                    if (status.getDetail() != null) {
                        throw new VerificationProcessorException(status.getResult().getMessage(), errCode, status.getDetail().getMessage());
                    }
                    throw new VerificationProcessorException(status.getResult().getMessage(), errCode, (String) null);
                }
                i++;
                if (runtimeFlags != null) {
                    TaskProcessor.setMarker(new String[1]);
                    break;
                }
            }
            if (runtimeFlags == null && lastResult == null) {
                return null;
            }
            return lastResult.getBytes();
        } catch (VerificationProcessorException e) {
            throw e;
        } catch (Exception ex) {
            throw new VerificationProcessorException(ex);
        }
    }

    public void verifySignature(String[] signatureUri) throws VerificationProcessorException {
        verifySignature(signatureUri, null, null, null);
    }

    public void verifySignature(String[] signatureUri, String[] dataUris) throws VerificationProcessorException {
        verifySignature(signatureUri, dataUris, null, null);
    }

    public void verifySignature(String[] signatureUri, String[] dataUris, String dataUri) throws VerificationProcessorException {
        verifySignature(signatureUri, null, dataUris, dataUri);
    }

    public void verifySignature(String[] signatureUri, String[] data, String[] dataUris, String dataUri) throws VerificationProcessorException {
        int[] runtimeFlags = SimpleUtils.getRuntimeFlags();
        try {
            CounterSignature task = createVerifyingTask(dataUri);
            SignedDataWrapper[] dataWrappers = new SignedDataWrapper[signatureUri.length];
            int i2 = 0;
            if (runtimeFlags != null) {
                i2 = data.length;
            } else if (data != null && data.length > 0) {
                dataWrappers = new SignedDataWrapper[data.length];
                for (int i = 0; i < data.length; i++) {
                    dataWrappers[i] = new SignedDataWrapper(this, data[i]);
                }
            }
            while (i2 < signatureUri.length) {
                TaskList document = new TaskList();
                InputUri uri = SimpleUtils.createInputURI(signatureUri[i2]);
                document.setUri(uri);
                SignatureGroup wrapper = new SignatureGroup();
                SignatureWrapper[] signatureTree = SignatureHelper.getSignatureTree(uri.getContent());
                if (runtimeFlags != null) {
                    if (dataUris.length == signatureUri.length) {
                        parseWrappers(signatureTree, wrapper, dataWrappers[i2], dataUris[i2], false);
                    }
                    parseWrappers(signatureTree, wrapper, dataWrappers[i2], null, false);
                } else if (dataUris != null && dataUris.length == signatureUri.length) {
                    parseWrappers(signatureTree, wrapper, dataWrappers[i2], dataUris[i2], false);
                } else {
                    parseWrappers(signatureTree, wrapper, dataWrappers[i2], null, false);
                }
                wrapper.setDocument(document);
                task.addSignatureGroup(wrapper);
                i2++;
                if (runtimeFlags != null) {
                    break;
                }
            }
            SignedFileInfo fileList = new SignedFileInfo();
            fileList.addTask(task);
            processTaskList(fileList);
            int i3 = 0;
            while (i3 < fileList.getTasks()[0].getGroups()[0].getSignatures().length) {
                TaskStatus status = fileList.getTasks()[0].getGroups()[0].getSignatures()[i3].getStatus();
                int errCode = Integer.parseInt(status.getResult().getCode());
                if (runtimeFlags == null) {
                    if (errCode == 0) {
                        i3++;
                        continue;
                    }
                    errCode = Integer.parseInt(status.getResult().getCode());
                }
                if (status.getDetail() != null) {
                    throw new VerificationProcessorException(status.getResult().getMessage(), errCode, status.getDetail().getMessage());
                }
                throw new VerificationProcessorException(status.getResult().getMessage(), errCode, (String) null);
            }
        } catch (Exception ex) {
            throw new VerificationProcessorException(ex);
        }
        if (TaskProcessor.getMarker() == null) {
            SimpleUtils.setRuntimeFlags(new int[3]);
        }
    }

    public void verifySignature(String signatureUri) throws VerificationProcessorException {
        verifySignature(signatureUri, null, null, null);
    }

    public void verifySignature(String signatureUri, String dataUri) throws VerificationProcessorException {
        verifySignature(signatureUri, dataUri, null, null);
    }

    public void verifySignature(String signatureUri, String dataUri, String dataUri2) throws VerificationProcessorException {
        verifySignature(signatureUri, null, dataUri, dataUri2);
    }

    public void verifySignature(String signatureUri, String data, String dataUri, String dataUri2) throws VerificationProcessorException {
        String[] signatureUris = new String[1];
        signatureUris[0] = signatureUri;
        String[] uris = null;
        String[] datas = dataUri == null ? null : new String[]{dataUri};
        if (data != null) {
            uris = new String[]{data};
        }
        verifySignature(signatureUris, datas, uris, dataUri2);
    }

    static {
        String[] strings = new String[18];
        int stringsIndex = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 118;
        boolean secondPart = false;
        // Decodes the packed string table: each chunk is prefixed by its length and XOR-masked
        while (true) {
            position++;
            char[] dec = packed.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                int i2;
                switch (i % 7) {
                    case 0:
                        i2 = 100;
                        break;
                    case 1:
                        i2 = 68;
                        break;
                    case 2:
                        i2 = 123;
                        break;
                    case 3:
                        i2 = 101;
                        break;
                    case 4:
                        i2 = 97;
                        break;
                    case 5:
                        i2 = 107;
                        break;
                    default:
                        i2 = 8;
                        break;
                }
                dec[i] = (char) (dec[i] ^ (key ^ i2));
                i++;
            } while (i < dec.length);
            strings[stringsIndex++] = new String(dec).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second packed block is decoded with a different key
            packed = "";
            length = "".length();
            chunkLength = '\u0007';
            position = -1;
            key = 3;
            secondPart = true;
        }
        stringTable = strings;
        PKCS7_T_TYPE = stringTable[5];
        XADES_A_TYPE = stringTable[2];
        XADES_T_TYPE = stringTable[15];
        XADES_C_TYPE = stringTable[0];
    }
}
