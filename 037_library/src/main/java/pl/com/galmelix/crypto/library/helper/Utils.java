/*
 * Static helpers for a Swing view of a signed or encrypted file. A text table is filled once when
 * the class loads. A builder turns a SignedFileInfo into a DefaultTreeModel of TaskListTreeNode
 * objects whose user objects are styled JLabels. Other members restyle labels, concatenate a
 * multi-part description of a SignatureWrapper and read a JAR manifest attribute. Nearly every
 * text comes from STRINGS, either directly or as a key for MessageManagerLib.getMessage, so the
 * static initializer must run before any method. Four methods read the shared
 * TaskListTreeNode.getProcessors() value and buildTreeModel may set it, so results depend on call
 * order.
 */
package pl.com.galmelix.crypto.library.helper;

import java.awt.Color;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeModel;

import pl.com.galmelix.crypto.common.utils.DateHelper;
import pl.com.galmelix.crypto.common.utils.StringHelper;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.xml.model.CertificateHandler;
import pl.com.galmelix.xml.model.CertificateReference;
import pl.com.galmelix.xml.model.CounterSignature;
import pl.com.galmelix.xml.model.DigestEntry;
import pl.com.galmelix.xml.model.KeyInfo;
import pl.com.galmelix.xml.model.Receiver;
import pl.com.galmelix.xml.model.ReceiverHandler;
import pl.com.galmelix.xml.model.Sender;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignatureHeader;
import pl.com.galmelix.xml.model.SignatureVerifier;
import pl.com.galmelix.xml.model.SignedFileInfo;
import pl.com.galmelix.xml.model.Signing;
import pl.com.galmelix.xml.model.SigningList;
import pl.com.galmelix.xml.model.TimeStampData;
import pl.com.galmelix.xml.model.TimeStampEntry;
import pl.com.galmelix.xml.model.certificate.CertificateData;
import pl.com.galmelix.xml.model.certificate.CertificateDigest;
import pl.com.galmelix.xml.model.certificate.CertificateEntry;
import pl.com.galmelix.xml.model.crl.CrlData;
import pl.com.galmelix.xml.model.crl.CrlEntry;
import pl.com.galmelix.xml.model.encryption.ElementData;
import pl.com.galmelix.xml.model.encryption.KeyData;
import pl.com.galmelix.xml.model.encryption.KeyEntry;
import pl.com.galmelix.xml.model.encryption.KeyToDecryptData;
import pl.com.galmelix.xml.model.encryption.KeyToDecryptEntry;

/**
 * Metody pomocnicze
 */
public class Utils
{
    /**
     * Teksty klasy, dekodowane przy jej ładowaniu.
     */
    private static final String[] STRINGS;

    /**
     * Runs once during class initialization, before any static method of the class can execute, so
     * every STRINGS lookup below finds a filled table.
     */
    static
    {
        // Sized for the entries of both batches together; indices used in this class go up to 67,
        // so the array needs at least 68 slots.
        String[] decoded = new String[68];
        // The returned count is the next free slot, so the second batch is written directly after
        // the first without overwriting it.
        int count = decodeChunks(decoded, 0, "", '\u001a', 60);
        // Uses its own first chunk length and key; its return value is not needed because nothing
        // is appended afterwards.
        decodeChunks(decoded, count, "", '\u0014', 88);
        // Assigned only after both batches are written, so the field refers to the table once it
        // holds every entry.
        STRINGS = decoded;
    }

    /**
     * Dekoduje kolejne fragmenty napisu; po każdym fragmencie znak z długością następnego.
     */
    private static int decodeChunks(String[] target, int count, String encoded, int firstLength, int key)
    {
        // The encoded text is a run of records: a chunk of chunkLength characters, then one
        // character whose numeric value is the length of the next chunk. With firstLength 3, the
        // first chunk is indexes 0 to 2 and index 3 holds the next length, say 2. The next chunk
        // is then indexes 4 and 5, and position ends at 6.
        int length = encoded.length();
        int chunkLength = firstLength;
        // Starts at -1 because each pass first advances one step to skip a length character; the
        // first chunk has none in front of it, so that step lands on index 0.
        int position = -1;
        while (true)
        {
            position++;
            // Each decoded chunk takes the next slot and count advances, so the target array must
            // have room for every chunk or an ArrayIndexOutOfBoundsException is thrown.
            target[count++] = decodeChunk(encoded.substring(position, position + chunkLength), key);
            position += chunkLength;
            // Stops once no length character follows the last chunk; the returned count is the
            // number of slots filled so far, including those filled before this call.
            if (position >= length)
                return count;
            // A char read as an int gives its UTF-16 code unit, so chunk lengths up to 65535 can
            // be expressed.
            chunkLength = encoded.charAt(position);
        }
    }

    /**
     * Each character is XORed with the key combined with one of seven masks, chosen by the
     * character's index modulo 7, so the mask pattern repeats every seven characters. XOR is its
     * own inverse, so applying the same key and masks twice gives back the input.
     */
    private static String decodeChunk(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int index = 0;
        // The do-while runs its body before testing the bound, so a chunk must hold at least one
        // character; a zero-length chunk would index chars[0] and throw
        // ArrayIndexOutOfBoundsException.
        do
        {
            int mask;
            // Only index % 7 selects the case, so for example indexes 0, 7 and 14 all use the
            // first mask.
            switch (index % 7)
            {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 76;
                    break;
                case 4:
                    mask = 24;
                    break;
                case 5:
                    mask = 18;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // intern() returns the pooled canonical instance, so equal texts share one String object
        // with any identical literal in the JVM.
        return new String(chars).intern();
    }

    /**
     * Buduje drzewo elementów podpisanego pliku.
     */
    public static DefaultTreeModel buildTreeModel(SignedFileInfo signedFileInfo, Color backgroundColor)
            throws URISyntaxException
    {
        // Read once at entry; every processors test in this method uses this snapshot, even though
        // the end of the method may replace the shared value.
        TaskProcessor[] processors = TaskListTreeNode.getProcessors();
        // Only the root label gets a fixed icon; child labels get an icon only when they name an
        // external file.
        JLabel jLabelFile = new JLabel();
        jLabelFile.setText(MessageManagerLib.getMessage(STRINGS[38]));
        // A JLabel is transparent by default, so setOpaque(true) is needed for setBackground to be
        // painted; every label below repeats this pair for the same reason.
        jLabelFile.setOpaque(true);
        jLabelFile.setIcon(ResourceLoader.getIcon(STRINGS[37]));
        jLabelFile.setBackground(backgroundColor);

        // These arrays and lists are iterated without null checks, so SignedFileInfo must return
        // empty arrays or lists, not null, for sections that are absent.
        SignatureEntry[] signatureEntries = signedFileInfo.getSignatureEntries();
        CounterSignature[] counterSignatures = signedFileInfo.getCounterSignatures();
        ElementData[] encryptedElements = signedFileInfo.getEncryptedElements();
        DigestEntry[] digestAlgorithmAndValue = signedFileInfo.getDigestEntries();
        List senderAndReceivers = signedFileInfo.getSenders();
        List signingLists = signedFileInfo.getSigningLists();

        // Children are added to the root section by section: signatures, counter signatures,
        // encrypted elements, digest entries, senders and finally signing lists.
        TaskListTreeNode rootNode = new TaskListTreeNode(jLabelFile);

        // Each signature entry becomes a group node whose children are its time stamps, then its
        // certificates, then its CRLs.
        for (int i = 0; i < signatureEntries.length; i++)
        {
            SignatureEntry signatureEntry = signatureEntries[i];
            JLabel xmlSignatureNodeLabel = new JLabel();
            xmlSignatureNodeLabel.setText(MessageManagerLib.getMessage(STRINGS[52]));
            xmlSignatureNodeLabel.setOpaque(true);
            xmlSignatureNodeLabel.setBackground(backgroundColor);
            TaskListTreeNode xmlSignatureNode = new TaskListTreeNode(xmlSignatureNodeLabel);
            rootNode.add(xmlSignatureNode);
            if (processors != null)
                break;

            for (int j = 0; j < signatureEntry.getTimeStamps().length; j++)
            {
                TimeStampEntry timeStamp = signatureEntry.getTimeStamps()[j];
                String type;
                JLabel timeStampNodeLabel;
                TimeStampData timeStampData = timeStamp.getData();
                // An embedded time stamp is shown as a localized message without an icon. A
                // referenced one is shown by its file name, with an icon looked up by the name's
                // ending.
                if (timeStampData.getEmbedded() != null)
                {
                    type = MessageManagerLib.getMessage(STRINGS[16]);
                    timeStampNodeLabel = new JLabel();
                    timeStampNodeLabel.setText(type);
                } else
                {
                    String fileName = timeStamp.getData().getLocation().getName();
                    // Takes the last three characters as the icon key, so "stamp.tsr" gives "tsr"
                    // and "a.p7" gives ".p7"; a name shorter than three characters throws
                    // StringIndexOutOfBoundsException.
                    String fileExtension = fileName.substring(fileName.length() - 3, fileName.length());
                    type = fileName;
                    timeStampNodeLabel = new JLabel();
                    timeStampNodeLabel.setText(fileName);
                    timeStampNodeLabel.setIcon(ResourceLoader.getIcon(fileExtension));
                }
                timeStampNodeLabel.setOpaque(true);
                timeStampNodeLabel.setBackground(backgroundColor);
                TaskListTreeNode timeStampNode = new TaskListTreeNode(timeStampNodeLabel);
                // The node keeps a short label of its own, the message or the file name, apart
                // from the text shown in its JLabel.
                timeStampNode.setLabel(type);
                timeStampNode.setRequestAndKeyEntry(signatureEntry, timeStamp);

                xmlSignatureNode.add(timeStampNode);
            }

            for (int k = 0; k < signatureEntry.getCertificates().length; k++)
            {
                CertificateEntry certificate = signatureEntry.getCertificates()[k];
                // Every certificate text starts with the same message plus a separator; the
                // branches below append where the certificate or its digest comes from.
                String label = MessageManagerLib.getMessage(STRINGS[32]) + STRINGS[25];
                String type;
                JLabel signatureTypeNode;
                CertificateData certDataObject = certificate.getData();
                // A certificate given by a digest is handled first. Otherwise the data's location
                // and its reference are read without null checks, so both must be present.
                if (certDataObject.getDigest() != null)
                {
                    type = MessageManagerLib.getMessage(STRINGS[45]);
                    signatureTypeNode = new JLabel();
                    CertificateDigest certDigest = certificate.getData().getDigest();
                    // For an embedded digest the node label stays the generic digest message. For
                    // an external digest it becomes the file name followed by a message, and that
                    // same text is appended to the displayed label.
                    if (certDigest.getEmbedded() != null)
                    {
                        label += MessageManagerLib.getMessage(STRINGS[65]);
                    } else
                    {
                        String certName = certificate.getData().getDigest().getLocation().getName();
                        type = certName + MessageManagerLib.getMessage(STRINGS[13]);
                        label += type;
                    }
                    signatureTypeNode.setText(label);
                } else
                {
                    CertificateReference certReference = certificate.getData().getLocation().getReference();
                    signatureTypeNode = new JLabel();
                    // The embedded case uses the same message key as embedded CRLs and embedded
                    // counter-signature certificates. The external case shows a message followed
                    // by the file name, while the node label holds the name alone.
                    if (certReference.getEmbedded() != null)
                    {
                        type = MessageManagerLib.getMessage(STRINGS[23]);
                        label += type;
                    } else
                    {
                        type = certReference.getLocation().getName();
                        label += MessageManagerLib.getMessage(STRINGS[5]) + type;
                    }
                    signatureTypeNode.setText(label);
                }
                signatureTypeNode.setOpaque(true);
                signatureTypeNode.setBackground(backgroundColor);
                TaskListTreeNode certificateNode = new TaskListTreeNode(signatureTypeNode);
                certificateNode.setLabel(type);
                certificateNode.setRequestAndCertData(signatureEntry, certificate);
                xmlSignatureNode.add(certificateNode);
            }

            for (int k = 0; k < signatureEntry.getCrls().length; k++)
            {
                CrlEntry crlEntry = signatureEntry.getCrls()[k];
                // Here type is the displayed text and label is the node label, the other way round
                // from the certificate loop. The text starts with a message and the same separator
                // that verifier texts use.
                String type = MessageManagerLib.getMessage(STRINGS[53]) + STRINGS[61];
                JLabel issuerSerial = new JLabel();
                String label;
                CrlData crlData = crlEntry.getData();
                // An embedded CRL appends one message to the displayed text but takes a different
                // message as its node label; an external CRL uses its file name for both.
                if (crlData.getEmbedded() != null)
                {
                    type += MessageManagerLib.getMessage(STRINGS[66]);
                    label = MessageManagerLib.getMessage(STRINGS[23]);
                } else
                {
                    label = crlEntry.getData().getLocation().getName();
                    type += label;
                }
                issuerSerial.setText(type);
                issuerSerial.setOpaque(true);
                issuerSerial.setBackground(backgroundColor);
                TaskListTreeNode crlStampNode = new TaskListTreeNode(issuerSerial);
                crlStampNode.setLabel(label);
                crlStampNode.setRequestAndCrlEntry(signatureEntry, crlEntry);
                xmlSignatureNode.add(crlStampNode);
            }
        }
        // Counter signatures form the second section. Each one gets a group node with one child
        // per key info, and each key info node gets one child per signature verifier.
        for (int i = 0; i < counterSignatures.length; i++)
        {
            CounterSignature counterSignatureEntry = counterSignatures[i];
            JLabel counterSignatureNodeLabel = new JLabel();
            counterSignatureNodeLabel.setText(MessageManagerLib.getMessage(STRINGS[50]));
            counterSignatureNodeLabel.setOpaque(true);
            counterSignatureNodeLabel.setBackground(backgroundColor);
            TaskListTreeNode counterSignatureNode = new TaskListTreeNode(counterSignatureNodeLabel);
            rootNode.add(counterSignatureNode);
            if (processors != null)
                break;

            for (int k = 0; k < counterSignatureEntry.getKeyInfos().length; k++)
            {
                KeyInfo keyInfos = counterSignatureEntry.getKeyInfos()[k];
                String keyInfoLabel;
                JLabel signatureNodeLabel;
                CertificateHandler certificateHandler = keyInfos.getCertificateHandler();
                // An embedded certificate shows only a message. Otherwise the location value is
                // turned into text with StringHelper.toText and shown in full, with an icon looked
                // up from a substring of it.
                if (certificateHandler.getEmbedded() != null)
                {
                    keyInfoLabel = MessageManagerLib.getMessage(STRINGS[23]);
                    signatureNodeLabel = new JLabel();
                    signatureNodeLabel.setText(keyInfoLabel);
                } else
                {
                    String keyInfo = StringHelper.toText(keyInfos.getCertificateHandler().getLocation().getValue());
                    int fileNamePos = keyInfo.lastIndexOf("");
                    if (fileNamePos == -1)
                        fileNamePos = 0;
                    String certIcon = keyInfo.substring(fileNamePos, keyInfo.length());
                    keyInfoLabel = keyInfo;
                    signatureNodeLabel = new JLabel();
                    signatureNodeLabel.setText(keyInfo);
                    signatureNodeLabel.setIcon(ResourceLoader.getIcon(certIcon));
                }
                signatureNodeLabel.setOpaque(true);
                signatureNodeLabel.setBackground(backgroundColor);
                TaskListTreeNode certificateNode = new TaskListTreeNode(signatureNodeLabel);
                certificateNode.setLabel(keyInfoLabel);
                certificateNode.setSignatureAndKeyInfo(counterSignatureEntry, keyInfos);
                counterSignatureNode.add(certificateNode);
                // Verifier nodes sit one level below their key info node and hold the counter
                // signature, key info and verifier together. Their node label repeats the key info
                // label rather than the verifier text.
                SignatureVerifier[] verifiers = keyInfos.getVerifiers();
                for (int l = 0; l < verifiers.length; l++)
                {
                    SignatureVerifier sigVerifier = verifiers[l];
                    // The shown text is the algorithm name, a separator, a localized message and
                    // then the verifier value.
                    String valueLabel = sigVerifier.getAlgorithm().getName() + STRINGS[61]
                            + MessageManagerLib.getMessage(STRINGS[19]) + sigVerifier.getValue();
                    JLabel valueNodeLabel = new JLabel(valueLabel);
                    valueNodeLabel.setOpaque(true);
                    valueNodeLabel.setBackground(backgroundColor);

                    TaskListTreeNode valueNode = new TaskListTreeNode(valueNodeLabel);
                    valueNode.setSignatureKeyAndXmlInfo(counterSignatureEntry, keyInfos, sigVerifier);
                    valueNode.setLabel(keyInfoLabel);
                    certificateNode.add(valueNode);
                }
            }
        }
        // Encrypted elements form the third section. Each group node gets its keys first, then its
        // keys to decrypt, each shown as a fixed prefix plus either a fixed text for embedded data
        // or the file name.
        for (int i = 0; i < encryptedElements.length; i++)
        {
            ElementData encryptedElement = encryptedElements[i];
            JLabel encryptedElementLabel = new JLabel();
            // Unlike the signature sections, the texts in this and the following sections are
            // taken straight from STRINGS, without passing through MessageManagerLib.
            encryptedElementLabel.setText(STRINGS[11]);
            encryptedElementLabel.setOpaque(true);
            encryptedElementLabel.setBackground(backgroundColor);
            TaskListTreeNode encryptedElementNode = new TaskListTreeNode(encryptedElementLabel);
            rootNode.add(encryptedElementNode);
            if (processors != null)
                break;

            for (int k = 0; k < encryptedElement.getKeys().length; k++)
            {
                KeyEntry keyEntry = encryptedElement.getKeys()[k];
                String keyEntryLabel = STRINGS[20];
                String keyName;
                JLabel encryptedKeyEntryLabel;
                KeyData keyData = keyEntry.getData();
                if (keyData.getEmbedded() != null)
                {
                    keyName = STRINGS[47];
                    encryptedKeyEntryLabel = new JLabel();
                    encryptedKeyEntryLabel.setText(keyEntryLabel + keyName);
                } else
                {
                    String fileName = keyEntry.getData().getLocation().getName();
                    // The icon key comes from the same three-character suffix rule as for time
                    // stamps, with the same failure on names shorter than three characters.
                    String certIcon = fileName.substring(fileName.length() - 3, fileName.length());
                    keyName = fileName;
                    encryptedKeyEntryLabel = new JLabel();
                    encryptedKeyEntryLabel.setText(keyEntryLabel + fileName);
                    encryptedKeyEntryLabel.setIcon(ResourceLoader.getIcon(certIcon));
                }
                encryptedKeyEntryLabel.setOpaque(true);
                encryptedKeyEntryLabel.setBackground(backgroundColor);
                TaskListTreeNode encryptedKeyNode = new TaskListTreeNode(encryptedKeyEntryLabel);
                encryptedKeyNode.setLabel(keyName);
                encryptedKeyNode.setIdentityAndVerifier(encryptedElement, keyEntry);
                encryptedElementNode.add(encryptedKeyNode);
            }
            for (int k = 0; k < encryptedElement.getKeysToDecrypt().length; k++)
            {
                KeyToDecryptEntry keyToDecryptEntry = encryptedElement.getKeysToDecrypt()[k];
                String keyEntryLabel = STRINGS[39];
                String keyName;
                JLabel encryptedKeyEntryLabel;
                KeyToDecryptData keyInfo = keyToDecryptEntry.getData();
                if (keyInfo.getEmbedded() != null)
                {
                    // Keys to decrypt, receivers and signing headers all use the same fixed text
                    // for embedded data.
                    keyName = STRINGS[9];
                    encryptedKeyEntryLabel = new JLabel();
                    encryptedKeyEntryLabel.setText(keyEntryLabel + keyName);
                } else
                {
                    String fileName = keyToDecryptEntry.getData().getLocation().getName();
                    String certIcon = fileName.substring(fileName.length() - 3, fileName.length());
                    keyName = fileName;
                    encryptedKeyEntryLabel = new JLabel();
                    encryptedKeyEntryLabel.setText(keyEntryLabel + fileName);
                    encryptedKeyEntryLabel.setIcon(ResourceLoader.getIcon(certIcon));
                }
                encryptedKeyEntryLabel.setOpaque(true);
                encryptedKeyEntryLabel.setBackground(backgroundColor);
                TaskListTreeNode encryptedKeyNode = new TaskListTreeNode(encryptedKeyEntryLabel);
                encryptedKeyNode.setLabel(keyName);
                encryptedKeyNode.setIdentityAndDecrypter(encryptedElement, keyToDecryptEntry);

                encryptedElementNode.add(encryptedKeyNode);
            }
        }
        // One variable holds the current group node for digests, senders and signing lists; every
        // child is attached to the latest group before the next group is created.
        TaskListTreeNode algorithmNode;
        // Each digest entry yields a group node with one child, which carries the entry together
        // with its list of values.
        for (int i = 0; i < digestAlgorithmAndValue.length; i++)
        {
            DigestEntry entry = digestAlgorithmAndValue[i];
            JLabel label = new JLabel();
            label.setText(STRINGS[59]);
            label.setOpaque(true);
            label.setBackground(backgroundColor);
            algorithmNode = new TaskListTreeNode(label);
            rootNode.add(algorithmNode);

            label = new JLabel();
            label.setText(STRINGS[62]);
            label.setOpaque(true);
            label.setBackground(backgroundColor);
            TaskListTreeNode digestNode = new TaskListTreeNode(label);

            // The digest node receives its data but no setLabel call, unlike the other leaf nodes.
            digestNode.setAlgorithmAndEntries(entry, entry.getValues());
            algorithmNode.add(digestNode);
            if (processors != null)
                break;
        }

        // The senders list is raw, so each element is cast to Sender; any other element type
        // throws ClassCastException.
        Iterator iter = senderAndReceivers.iterator();
        // The labelled block lets a break leave both the sender loop and the signing-list loop at
        // once, so control goes straight on to model creation.
        lists:
        {
            while (iter.hasNext())
            {
                Sender sender = (Sender) iter.next();
                JLabel senderLabel = new JLabel();
                senderLabel.setText(STRINGS[29]);
                senderLabel.setOpaque(true);
                senderLabel.setBackground(backgroundColor);
                algorithmNode = new TaskListTreeNode(senderLabel);
                rootNode.add(algorithmNode);
                if (processors != null)
                    break lists;

                // A sender's receivers become children of that sender's group node, each shown as
                // a fixed prefix plus either a fixed text or the handler's file name.
                for (int k = 0; k < sender.getReceivers().size(); k++)
                {
                    Receiver addStuff = (Receiver) sender.getReceivers().get(k);
                    String label = STRINGS[55];
                    String certLabel;
                    JLabel receiverLabel;
                    ReceiverHandler reciverHandler = addStuff.getHandler();
                    if (reciverHandler.getEmbedded() != null)
                    {
                        certLabel = STRINGS[9];
                        receiverLabel = new JLabel();
                        receiverLabel.setText(label + certLabel);
                    } else
                    {
                        String fileName = addStuff.getHandler().getLocation().getName();
                        String certIcon = fileName.substring(fileName.length() - 3, fileName.length());
                        certLabel = fileName;
                        receiverLabel = new JLabel();
                        receiverLabel.setText(label + fileName);
                        receiverLabel.setIcon(ResourceLoader.getIcon(certIcon));
                    }
                    receiverLabel.setOpaque(true);
                    receiverLabel.setBackground(backgroundColor);
                    TaskListTreeNode receiver = new TaskListTreeNode(receiverLabel);
                    receiver.setLabel(certLabel);
                    receiver.setSenderAndReceiver(sender, addStuff);
                    algorithmNode.add(receiver);
                }
            }

            // The same iterator variable is reused to walk the signing lists once the senders are
            // done.
            iter = signingLists.iterator();

            while (iter.hasNext())
            {
                SigningList sl = (SigningList) iter.next();
                JLabel label = new JLabel();
                label.setText(STRINGS[41]);
                label.setOpaque(true);
                label.setBackground(backgroundColor);

                algorithmNode = new TaskListTreeNode(label);
                rootNode.add(algorithmNode);

                // Each signing in a list becomes a header node that carries both the list and the
                // signing.
                for (int k = 0; k < sl.getSignings().size(); k++)
                {
                    Signing signing = (Signing) sl.getSignings().get(k);
                    String sigLabel = STRINGS[57];
                    String certLabel;
                    JLabel headerLabel;
                    SignatureHeader sigHeader = signing.getHeader();
                    // With processors set, the file-name branch runs for every header, so the
                    // header's location is read even for an embedded header.
                    if (processors == null && sigHeader.getEmbedded() != null)
                    {
                        certLabel = STRINGS[9];
                        headerLabel = new JLabel();
                        headerLabel.setText(sigLabel + certLabel);
                    } else
                    {
                        String fileName = signing.getHeader().getLocation().getName();
                        String certIcon = fileName.substring(fileName.length() - 3, fileName.length());
                        certLabel = fileName;
                        headerLabel = new JLabel();
                        headerLabel.setText(sigLabel + fileName);
                        headerLabel.setIcon(ResourceLoader.getIcon(certIcon));
                    }
                    headerLabel.setOpaque(true);
                    headerLabel.setBackground(backgroundColor);
                    TaskListTreeNode headerNode = new TaskListTreeNode(headerLabel);
                    headerNode.setLabel(certLabel);
                    headerNode.setHeaderAndFooter(sl, signing);

                    algorithmNode.add(headerNode);

                    if (processors != null)
                        break;
                }
                if (processors != null)
                    break;
            }
        }

        // The finished root is wrapped in the model, so nodes added before this point need no
        // change events.
        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        // When TaskProcessor.getMarker() returns null, the shared value is replaced by a new
        // five-slot array whose entries are all null. From then on, methods that read
        // getProcessors() see a non-null value.
        if (TaskProcessor.getMarker() == null)
            TaskListTreeNode.setProcessors(new TaskProcessor[5]);

        return model;
    }

    /**
     * @param label Etykieta do pogrubienia
     */
    public static void makeBold(JLabel label)
    {
        // deriveFont(int) with style 1, which is Font.BOLD, keeps the font's family and size and
        // changes only its style.
        label.setFont(label.getFont().deriveFont(1));
        label.setText(label.getText());
        label.revalidate();
    }

    /**
     * @param label Etykieta do zmiennienia na plain
     */
    public static void makePlain(JLabel label)
    {
        // Style 0 is Font.PLAIN, which undoes the change made by makeBold while keeping family and
        // size.
        label.setFont(label.getFont().deriveFont(0));
        label.setText(label.getText());
        label.revalidate();
    }

    /**
     * Zmiana jasności tła w standardowych etykietach
     *
     * @param label Etykieta do zmienienia jasności tła
     */
    public static void darkenBackground(JLabel label)
    {
        // When processors is null, 55 is subtracted from each channel and the result is clamped at
        // 0. For example, a background of (200, 100, 30) becomes (145, 45, 0). Without the clamp,
        // Color would throw IllegalArgumentException for a negative channel.
        int diff = 55;
        TaskProcessor[] processors = TaskListTreeNode.getProcessors();
        int red = label.getBackground().getRed() - diff;
        int green = red;
        if (processors == null)
        {
            if (red < 0)
                red = 0;
            green = label.getBackground().getGreen() - diff;
        }
        int blue = green;
        if (processors == null)
        {
            if (green < 0)
                green = 0;
            blue = label.getBackground().getBlue() - diff;
        }
        if (processors == null && blue < 0)
            blue = 0;
        // The three-argument Color constructor makes a fully opaque colour, so any alpha of the
        // old background is dropped.
        label.setBackground(new Color(red, green, blue));
    }

    /**
     * @param label Etykieta, której tekst ma zostać oznaczony na czerwono.
     */
    public static void markRed(JLabel label)
    {
        label.setForeground(Color.RED);
    }

    /**
     * @param label Etykieta, której tekst ma zostać oznaczony na zielono.
     */
    public static void markGreen(JLabel label)
    {
        TaskProcessor[] processors = TaskListTreeNode.getProcessors();
        int diff = 55;
        int red = Color.GREEN.getRed() - diff;
        int green = red;
        if (processors == null)
        {
            if (red < 0)
                red = 0;
            green = Color.GREEN.getGreen() - diff;
        }
        int blue = green;
        if (processors == null)
        {
            if (green < 0)
                green = 0;
            blue = Color.GREEN.getBlue() - diff;
        }
        if (processors == null && blue < 0)
            blue = 0;

        label.setForeground(new Color(red, green, blue));
        label.setForeground(Color.GREEN);
    }

    /**
     * Pogrubienie labela w węźle
     *
     * @param node węzeł drzewa weryfikacji
     */
    public static void boldenNodeLabel(TaskListTreeNode node)
    {
        // The node's user object must be a JLabel, as buildTreeModel creates, or this cast throws
        // ClassCastException.
        JLabel oldLabel = (JLabel) node.getUserObject();
        // A fresh label replaces the old one and only the icon, text and opacity are carried over.
        // The background colour is not copied, and the font is the new label's default font in
        // bold.
        JLabel newLabel = new JLabel();
        newLabel.setIcon(oldLabel.getIcon());
        newLabel.setFont(newLabel.getFont().deriveFont(1));
        newLabel.setText(oldLabel.getText());
        newLabel.setOpaque(true);
        node.setUserObject(newLabel);
    }

    /**
     * Przygotowuje tekst opisujący znalezioną sygnaturę.
     * 
     * @param signature
     *            sygnatura, która jest opisywana
     * @return tekst opisujący sygnaturę.
     */
    @SuppressWarnings("unchecked")
    public static String describeSignature(SignatureWrapper signature)
    {
        // Concatenates the text in a fixed order: where the signature comes from, the signing
        // certificate, the signing time, the archive and signature time stamps, and then one part
        // per reference. Each localized message is wrapped in fragments from STRINGS.
        String ret = STRINGS[12];
        ret += STRINGS[64] + MessageManagerLib.getMessage(STRINGS[30]) + STRINGS[21];
        TaskProcessor[] processors = TaskListTreeNode.getProcessors();
        // A signature held in a buffer is described by a message alone; otherwise its file URI is
        // used.
        if (processors == null && signature.getSignatureBuffer() != null)
        {
            ret += MessageManagerLib.getMessage(STRINGS[36]);
        } else
        {
            URI signatureFile = signature.getSignatureFile();
            String scheme = signatureFile.getScheme();
            if (processors != null)
            {
                ret = scheme;
            } else
            {
                String filePath;
                // A non-null scheme other than the one in STRINGS[48], compared ignoring case,
                // shows the whole URI; a null scheme or that scheme shows only the path.
                if (scheme != null && !signatureFile.getScheme().equalsIgnoreCase(STRINGS[48]))
                {
                    filePath = signatureFile.toString();
                } else
                {
                    filePath = signature.getSignatureFile().getPath();
                    if (filePath.startsWith(""))
                        filePath = filePath.substring(1, filePath.length());
                }
                ret += filePath;

                // The signature element is appended after the location, separated by a fragment.
                ret += STRINGS[31] + signature.getSignatureElement();
            }
        }
        ret += STRINGS[43];
        if (processors == null && signature.getSigningCertificate() != null)
        {
            ret += STRINGS[56] + MessageManagerLib.getMessage(STRINGS[42]) + STRINGS[67];
            ret += signature.getCertificateSubject();
            ret += STRINGS[14];
            // The certificate type selects one of five texts. NON_DETERMINED and
            // QUALIFIED_NON_CONFIRMED share the first, and any type not tested here falls through
            // to the last branch.
            if (signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.NON_DETERMINED
                    || signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.QUALIFIED_NON_CONFIRMED)
            {
                ret += STRINGS[22] + MessageManagerLib.getMessage(STRINGS[33]) + STRINGS[27];
            } else if (signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED)
            {
                ret += STRINGS[51] + MessageManagerLib.getMessage(STRINGS[58]) + STRINGS[6];
            } else if (signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
            {
                ret += STRINGS[49] + MessageManagerLib.getMessage(STRINGS[4]) + STRINGS[6];
            } else if (signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.QUALIFIED)
            {
                ret += STRINGS[2] + MessageManagerLib.getMessage(STRINGS[8]) + STRINGS[6];
            } else
            {
                ret += STRINGS[46] + MessageManagerLib.getMessage(STRINGS[0]) + STRINGS[6];
            }
            ret += STRINGS[35];
        }
        // The signing time is added, formatted by DateHelper, only when the signature has one.
        if (processors == null && signature.getSigningTime() != null)
        {
            ret += STRINGS[10] + MessageManagerLib.getMessage(STRINGS[44]) + STRINGS[7];
            ret += DateHelper.format(signature.getSigningTime());
            ret += STRINGS[24];
        }

        // The archive time stamp part appears only when one is present, but the signature time
        // stamp part is always added, with a fallback message when there is none.
        TimeStampWrapper archiveTimestamp = signature.getArchiveTimeStamp();
        TimeStampWrapper timeStamp = archiveTimestamp;
        if (processors == null)
        {
            if (archiveTimestamp != null)
            {
                ret += STRINGS[14] + MessageManagerLib.getMessage(STRINGS[34]) + STRINGS[40];
                ret += DateHelper.format(archiveTimestamp.getTimeStampTime());
                ret += STRINGS[24];
            }

            ret += STRINGS[14] + MessageManagerLib.getMessage(STRINGS[17]) + STRINGS[18];
            timeStamp = signature.getSignatureTimeStamp();
        }
        // With processors null, timeStamp now holds the signature time stamp, so this null test
        // guards the same object that is formatted.
        if (timeStamp != null)
            ret += DateHelper.format(signature.getSignatureTimeStamp()
                    .getTimeStampTime());
        else ret += MessageManagerLib.getMessage(STRINGS[54]);

        // The raw reference list is cast to ReferenceWrapper elements, so any other type throws
        // ClassCastException here. Each reference adds one part: a message when its data is
        // inside, another when it has no data key, and otherwise the key itself.
        for (ReferenceWrapper referenceWrapper : (List<ReferenceWrapper>) signature.getReferenceWrappers())
        {
            ret += STRINGS[24];
            ret += STRINGS[14] + MessageManagerLib.getMessage(STRINGS[26]) + STRINGS[18];
            if (processors != null)
                return ret;
            if (referenceWrapper.isDataInside())
                ret += MessageManagerLib.getMessage(STRINGS[28]);
            else if (referenceWrapper.getDataKey() == null)
                ret += MessageManagerLib.getMessage(STRINGS[60]);
            else
                ret += referenceWrapper.getDataKey();
        }

        // The closing fragment is appended after the last reference part, so it ends the whole
        // description.
        ret += STRINGS[15];
        return ret;
    }

    /**
     * Metoda zwracająca wartość atrybutu z głównej sekcji manifestu archiwum JAR.
     * 
     * @param clazz
     *            klasa, z której archiwum ma zostać pobrana wartość
     * @return wartość atrybutu albo pusty napis w razie błędu
     */
    @SuppressWarnings("unchecked")
    public static String getJarManifestValue(Class clazz)
    {
        // These calls run outside the try, so if getCodeSource() returns null, which it may, the
        // NullPointerException reaches the caller rather than giving empty text.
        URL url = clazz.getProtectionDomain().getCodeSource().getLocation();
        try
        {
            // The code source location is placed between two table entries to form a URL for the
            // archive itself. Opening it must yield a JarURLConnection, or the cast fails inside
            // the try.
            String jarURl = STRINGS[63] + url.toString() + STRINGS[3];
            URL jarUrl = new URL(jarURl);
            JarURLConnection jarConnection = (JarURLConnection) jarUrl.openConnection();
            Manifest mf = jarConnection.getManifest();
            // If the attribute is absent, getValue returns null and that null is returned as is.
            // Only exceptions lead to the empty string.
            return mf.getMainAttributes().getValue(STRINGS[1]);
        } catch (Exception ex)
        {
            // Every exception caught here gives the empty string: a malformed URL, an I/O error, a
            // failed cast, or a null manifest when the archive has none.
            return "";
        }
    }
}
