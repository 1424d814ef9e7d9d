/*
 * Builds a Swing tree model that mirrors a task list, offers small JLabel styling helpers, turns a
 * signature wrapper into a text description, and reads one main attribute from the manifest of the
 * jar that holds a given class. Every text these methods show comes from the STRINGS table, which
 * the static initializer fills once when the class loads. Some entries are passed as keys to
 * MessageManagerLib.getMessage and others are joined into the output as they are. No method keeps
 * state of its own between calls, so they can be called in any order once the class is loaded.
 */
package pl.com.galmelix.crypto.library.helper;

import java.awt.Color;
import java.awt.Font;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeModel;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.gui.icons.IconLoader;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.xml.model.AttachedCertificate;
import pl.com.galmelix.xml.model.FileAttachment;
import pl.com.galmelix.xml.model.FileEntry;
import pl.com.galmelix.xml.model.FileGroup;
import pl.com.galmelix.xml.model.MetaTag;
import pl.com.galmelix.xml.model.MetaTagList;
import pl.com.galmelix.xml.model.Statement;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.TimeStampCertificate;
import pl.com.galmelix.xml.model.XmlFile;
import pl.com.galmelix.xml.model.XmlFileList;
import pl.com.galmelix.xml.model.XmlTimeStamp;
import pl.com.galmelix.xml.model.archive.ArchiveTimeStamp;
import pl.com.galmelix.xml.model.ocsp.OcspResponse;
import pl.com.galmelix.xml.model.structure.LogicalStructure;
import pl.com.galmelix.xml.model.structure.StructureCertificate;
import pl.com.galmelix.xml.model.structure.StructureTimeStamp;

/**
 * Utility class.<br/>
 * Contains various convenience methods.
 *
 */
public class Utils {
    /**
     * Filled only by the static initializer below and read by index everywhere else; any index
     * used must stay below the 68 slots allocated there. Entries passed to
     * MessageManagerLib.getMessage act as message keys, and the rest are fragments joined directly
     * into labels or descriptions.
     */
    private static final String[] STRINGS;

    // Decodes the table of texts and message keys used by this class.
    static {
        // The fixed size of 68 caps how many parts the loop may decode; one more part would throw
        // ArrayIndexOutOfBoundsException from the store on the count++ line.
        String[] table = new String[68];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // The first part's length is taken from this char's numeric value; every later part's
        // length is read from the character that directly follows the previous part in the data
        // string.
        char partLength = '"';
        // Starting at -1 lets the pre-increment land on index 0 for the first part; for later
        // parts the same increment steps past the length character just read.
        int position = -1;
        // The mask for each character is base XOR key, so changing base for the second data string
        // gives different masks from the same seven-key cycle.
        int base = 118;
        boolean lastPart = false;
        // Runs over two data strings in turn, each split into parts, and leaves only after the
        // second one is used up.
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key depends on the character's position inside the current part modulo 7,
                // and the cycle restarts at position 0 for each new part.
                switch (index % 7) {
                    case 0:
                        key = 105;
                        break;
                    case 1:
                        key = 29;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 125;
                        break;
                    case 4:
                        key = 78;
                        break;
                    case 5:
                        key = 118;
                        break;
                    default:
                        key = 77;
                        break;
                }
                // XOR with the same mask is its own inverse, so one pass turns the stored
                // characters back into text.
                chars[index] = (char) (chars[index] ^ (base ^ key));
                index++;
            } while (index < chars.length);
            // Interning makes every entry the pooled instance for its text.
            table[count++] = new String(chars).intern();
            position += partLength;
            // While data remains, the character at position gives the next part's length, and the
            // loop repeats with position advanced past it on the next pre-increment.
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // lastPart is false after the first data string and true after the second, so the loop
            // switches strings exactly once and then stops.
            if (lastPart) {
                break;
            }
            // Reset for the second data string: its first part length is 20 (0x14), position goes
            // back to -1 and base becomes 52.
            lastPart = true;
            data = "";
            dataLength = ""
                    .length();
            partLength = '\u0014';
            position = -1;
            base = 52;
        }
        STRINGS = table;
    }

    /**
     * Creates task tree model based on the task list.
     * <br/>The tree is constructed from {@link TaskListTreeNode} objects
     * and wrapped in a DefaultTreeModel.
     *
     * @param taskList task list
     * @param background background color of the labels
     * @return DefaultTreeModel
     */
    public static DefaultTreeModel buildTreeModel(TaskList taskList, Color background) throws URISyntaxException {
        // Root children are added in a fixed order: statements, file groups, logical structures,
        // XML time stamps, meta tag lists, then XML file lists. Each leaf gets a description and a
        // source from setSource, which links the node back to its parent model object and its
        // element.
        TaskListTreeNode node;
        DefaultTreeModel model;
        // The root label shows a localized title with an icon from IconLoader, painted opaque on
        // the caller's background like every other label here.
        JLabel rootLabel = new JLabel();
        rootLabel.setText(MessageManagerLib.getMessage(STRINGS[45]));
        rootLabel.setOpaque(true);
        rootLabel.setIcon(IconLoader.getIcon(STRINGS[48]));
        rootLabel.setBackground(background);

        Statement[] statements = taskList.getStatements();
        FileGroup[] fileGroups = taskList.getFileGroups();
        LogicalStructure[] logicalStructures = taskList.getLogicalStructures();
        XmlTimeStamp[] timestamps = taskList.getXmlTimeStamps();
        // These are raw Lists, so their elements are cast later to MetaTagList and XmlFileList; an
        // element of another type makes that cast throw ClassCastException.
        List machineReadableTags = taskList.getMetaTagLists();
        List machineReadableXML = taskList.getXmlFileLists();
        TaskListTreeNode root = new TaskListTreeNode(rootLabel);

        // Each statement gets one child node, which holds its certificates, archive time stamps
        // and OCSP responses in that order.
        for (Statement statement : statements) {
            JLabel statementLabel = new JLabel();
            statementLabel.setText(MessageManagerLib.getMessage(STRINGS[65]));
            statementLabel.setOpaque(true);
            statementLabel.setBackground(background);
            TaskListTreeNode statementNode = new TaskListTreeNode(statementLabel);
            root.add(statementNode);
            for (AttachedCertificate attachedCert : statement.getCertificates()) {
                JLabel label;
                String name;
                // An embedded source has no file name, so the label shows a localized text without
                // an icon. Otherwise the file name is shown, and its last three characters pick
                // the icon, e.g. "signer.cer" gives "cer"; a name shorter than three characters
                // makes substring throw.
                if (attachedCert.getSource().getEmbedded() != null) {
                    name = MessageManagerLib.getMessage(STRINGS[9]);
                    label = new JLabel();
                    label.setText(name);
                } else {
                    String certString = attachedCert.getSource().getFile().getName();
                    String fileType = certString.substring(certString.length() - 3, certString.length());
                    name = certString;
                    label = new JLabel();
                    label.setText(name);
                    label.setIcon(IconLoader.getIcon(fileType));
                }
                label.setOpaque(true);
                label.setBackground(background);
                TaskListTreeNode attachedCertNode = new TaskListTreeNode(label);
                attachedCertNode.setDescription(name);
                attachedCertNode.setSource(statement, attachedCert);
                statementNode.add(attachedCertNode);
            }

            // For archive time stamps the label text and the node description differ: text starts
            // with a localized prefix plus a separator, and name is what setDescription stores.
            for (ArchiveTimeStamp attachedArchiveTimeStamp : statement.getArchiveTimeStamps()) {
                String text = MessageManagerLib.getMessage(STRINGS[30]) + STRINGS[38];
                String name;
                JLabel label;
                // Three cases follow: the data source is embedded, the data source is a file, or
                // there is no data source and the referenced certificate is described instead.
                if (attachedArchiveTimeStamp.getSource().getData() != null) {
                    name = MessageManagerLib.getMessage(STRINGS[34]);
                    label = new JLabel();
                    if (attachedArchiveTimeStamp.getSource().getData().getEmbedded() != null) {
                        text = text + MessageManagerLib.getMessage(STRINGS[57]);
                    } else {
                        // Here the description is the data file's name plus a localized suffix,
                        // and the same string is appended to the label text.
                        name = attachedArchiveTimeStamp.getSource().getData().getFile().getName()
                                + MessageManagerLib.getMessage(STRINGS[53]);
                        text = text + name;
                    }
                    label.setText(text);
                } else {
                    // With no data source, the reference and its certificate are read directly, so
                    // both must be present for this branch to succeed.
                    TimeStampCertificate stamp = attachedArchiveTimeStamp.getSource().getReference().getCertificate();
                    label = new JLabel();
                    if (stamp.getEmbedded() != null) {
                        name = MessageManagerLib.getMessage(STRINGS[5]);
                        text = text + name;
                    } else {
                        name = stamp.getFile().getName();
                        text = text + MessageManagerLib.getMessage(STRINGS[63]) + name;
                    }
                    label.setText(text);
                }

                label.setOpaque(true);
                label.setBackground(background);
                TaskListTreeNode attachedArchiveTimeStampNode = new TaskListTreeNode(label);
                attachedArchiveTimeStampNode.setDescription(name);
                attachedArchiveTimeStampNode.setSource(statement, attachedArchiveTimeStamp);
                statementNode.add(attachedArchiveTimeStampNode);
            }

            // For an embedded OCSP response, the label appends one localized message (STRINGS[66])
            // while the description uses another (STRINGS[5]); a file-based response uses its file
            // name for both.
            for (OcspResponse attachedOCSP : statement.getOcspResponses()) {
                String text = MessageManagerLib.getMessage(STRINGS[22]) + STRINGS[19];
                JLabel label = new JLabel();
                String name;
                if (attachedOCSP.getSource().getEmbedded() != null) {
                    text = text + MessageManagerLib.getMessage(STRINGS[66]);
                    name = MessageManagerLib.getMessage(STRINGS[5]);
                } else {
                    name = attachedOCSP.getSource().getFile().getName();
                    text = text + name;
                }

                label.setText(text);
                label.setOpaque(true);
                label.setBackground(background);
                TaskListTreeNode attachedOCSPNode = new TaskListTreeNode(label);
                attachedOCSPNode.setDescription(name);
                attachedOCSPNode.setSource(statement, attachedOCSP);
                statementNode.add(attachedOCSPNode);

            }
        }

        // Each file group gets a child node holding one node per file entry, and each file node in
        // turn holds its attachments.
        for (FileGroup fileGroup : fileGroups) {
            JLabel fileGroupLabel = new JLabel();
            fileGroupLabel.setText(MessageManagerLib.getMessage(STRINGS[10]));
            fileGroupLabel.setOpaque(true);
            fileGroupLabel.setBackground(background);
            TaskListTreeNode fileGroupNode = new TaskListTreeNode(fileGroupLabel);
            root.add(fileGroupNode);

            for (FileEntry file : fileGroup.getEntries()) {
                JLabel label;
                String name;
                if (file.getSource().getEmbedded() != null) {
                    name = MessageManagerLib.getMessage(STRINGS[5]);
                    label = new JLabel();
                    label.setText(name);
                } else {
                    // The label shows the location in the form produced by
                    // ByteUtils.toDisplayString, not a bare file name.
                    name = ByteUtils.toDisplayString(file.getSource().getFile().getLocation());
                    int index = name.lastIndexOf("");
                    // When lastIndexOf finds nothing it returns -1, so index falls back to 0 and
                    // the whole display string becomes the icon key.
                    if (index == -1) {
                        index = 0;
                    }
                    String fileType = name.substring(index, name.length());
                    label = new JLabel();
                    label.setText(name);
                    label.setIcon(IconLoader.getIcon(fileType));
                }

                label.setOpaque(true);
                label.setBackground(background);
                TaskListTreeNode fileNode = new TaskListTreeNode(label);
                fileNode.setDescription(name);
                fileNode.setSource(fileGroup, file);
                fileGroupNode.add(fileNode);

                // Attachments hang under their file node. The label joins the attachment kind's
                // name, a separator, a localized word and the attachment's description. The node's
                // description is the parent file's name, not the attachment's own text.
                for (FileAttachment attachedCert : file.getAttachments()) {
                    String attachmentText = attachedCert.getKind().getName() + STRINGS[19]
                            + MessageManagerLib.getMessage(STRINGS[51]) + attachedCert.getDescription();
                    JLabel attachmentLabel = new JLabel(attachmentText);
                    attachmentLabel.setOpaque(true);
                    attachmentLabel.setBackground(background);
                    TaskListTreeNode attachedCertNode = new TaskListTreeNode(attachmentLabel);
                    // The three-argument setSource records the group, the file and the attachment,
                    // so the node can be traced back through both levels.
                    attachedCertNode.setSource(fileGroup, file, attachedCert);
                    attachedCertNode.setDescription(name);
                    fileNode.add(attachedCertNode);
                }
            }
        }
        // Unlike the statement and file group headers, logical structure labels use STRINGS
        // entries directly, without going through MessageManagerLib.
        for (LogicalStructure logicalStructure : logicalStructures) {
            JLabel logicalStructureLabel = new JLabel();
            logicalStructureLabel.setText(STRINGS[26]);
            logicalStructureLabel.setOpaque(true);
            logicalStructureLabel.setBackground(background);
            TaskListTreeNode logicalStructureNode = new TaskListTreeNode(logicalStructureLabel);
            root.add(logicalStructureNode);
            // Structure certificates follow the same pattern as statement certificates, except
            // that a fixed prefix is placed before the label text and embedded ones use a literal
            // name.
            for (StructureCertificate logicalStructureChildCert : logicalStructure.getCertificates()) {
                String prefix = STRINGS[16];
                String name;
                JLabel label;

                if (logicalStructureChildCert.getSource().getEmbedded() != null) {
                    name = STRINGS[46];
                    label = new JLabel();
                    label.setText(prefix + name);
                } else {
                    String certString = logicalStructureChildCert.getSource().getFile().getName();
                    String fileType = certString.substring(certString.length() - 3, certString.length());
                    name = certString;
                    label = new JLabel();
                    label.setText(prefix + certString);
                    label.setIcon(IconLoader.getIcon(fileType));
                }
                label.setOpaque(true);
                label.setBackground(background);
                TaskListTreeNode logicalStructureChildCertNode = new TaskListTreeNode(label);
                logicalStructureChildCertNode.setDescription(name);
                logicalStructureChildCertNode.setSource(logicalStructure, logicalStructureChildCert);
                logicalStructureNode.add(logicalStructureChildCertNode);

            }
            // Structure time stamps follow the certificate pattern above with their own prefix;
            // embedded ones share the literal name also used for embedded meta tags and XML files.
            for (StructureTimeStamp logicalStructureChildTimestamp : logicalStructure.getTimeStamps()) {
                String prefix = STRINGS[1];
                String name;
                JLabel label;
                if (logicalStructureChildTimestamp.getSource().getEmbedded() != null) {
                    name = STRINGS[43];
                    label = new JLabel();
                    label.setText(prefix + name);
                } else {
                    String certString = logicalStructureChildTimestamp.getSource().getFile().getName();
                    String fileType = certString.substring(certString.length() - 3, certString.length());
                    name = certString;
                    label = new JLabel();
                    label.setText(prefix + certString);
                    label.setIcon(IconLoader.getIcon(fileType));
                }

                label.setOpaque(true);
                label.setBackground(background);
                TaskListTreeNode logicalStructureChildTimestampNode = new TaskListTreeNode(label);
                logicalStructureChildTimestampNode.setDescription(name);
                logicalStructureChildTimestampNode.setSource(logicalStructure, logicalStructureChildTimestamp);
                logicalStructureNode.add(logicalStructureChildTimestampNode);
            }
        }
        // Each XML time stamp gets a header node with exactly one child; only that child gets a
        // source, the time stamp paired with its certificate, and neither node gets a description.
        for (XmlTimeStamp xmlTimeStamp : timestamps) {
            JLabel tstampsLabel = new JLabel();
            tstampsLabel.setText(STRINGS[62]);
            tstampsLabel.setOpaque(true);
            tstampsLabel.setBackground(background);
            TaskListTreeNode tstampsNode = new TaskListTreeNode(tstampsLabel);
            root.add(tstampsNode);

            JLabel certLabel = new JLabel();
            certLabel.setText(STRINGS[20]);
            certLabel.setOpaque(true);
            certLabel.setBackground(background);
            node = new TaskListTreeNode(certLabel);
            node.setSource(xmlTimeStamp, xmlTimeStamp.getCertificate());

            tstampsNode.add(node);
        }
        // Each meta tag list becomes a header node, and each tag is shown under it by file name
        // with a fixed prefix, or by a literal name when embedded.
        for (Object element : machineReadableTags) {
            MetaTagList tagList = (MetaTagList) element;
            JLabel metaTagsLabel = new JLabel();
            metaTagsLabel.setText(STRINGS[44]);
            metaTagsLabel.setOpaque(true);
            metaTagsLabel.setBackground(background);
            TaskListTreeNode metaTagsNode = new TaskListTreeNode(metaTagsLabel);
            root.add(metaTagsNode);

            // getTags() is called again on each pass and each element is cast to MetaTag, so the
            // list must hold only MetaTag objects.
            for (int index = 0; index < tagList.getTags().size(); index++) {
                MetaTag metaTag = (MetaTag) tagList.getTags().get(index);
                String prefix = STRINGS[11];
                String name;
                JLabel label;
                if (metaTag.getSource().getEmbedded() != null) {
                    name = STRINGS[43];
                    label = new JLabel();
                    label.setText(prefix + name);
                } else {
                    String certString = metaTag.getSource().getFile().getName();
                    String fileType = certString.substring(certString.length() - 3, certString.length());
                    name = certString;
                    label = new JLabel();
                    label.setText(prefix + certString);
                    label.setIcon(IconLoader.getIcon(fileType));
                }

                label.setOpaque(true);
                label.setBackground(background);
                TaskListTreeNode metaTagNode = new TaskListTreeNode(label);
                metaTagNode.setDescription(name);
                metaTagNode.setSource(tagList, metaTag);
                metaTagsNode.add(metaTagNode);
            }

        }
        // Each XML file list becomes a header node with one child per XmlFile, built in the same
        // way as the meta tags above.
        for (Object element : machineReadableXML) {
            XmlFileList fileList = (XmlFileList) element;
            JLabel xmlFileListLabel = new JLabel();
            xmlFileListLabel.setText(STRINGS[31]);
            xmlFileListLabel.setOpaque(true);
            xmlFileListLabel.setBackground(background);
            TaskListTreeNode xmlFileListNode = new TaskListTreeNode(xmlFileListLabel);
            root.add(xmlFileListNode);

            for (int index = 0; index < fileList.getFiles().size(); index++) {
                XmlFile xmlFile = (XmlFile) fileList.getFiles().get(index);
                String prefix = STRINGS[60];
                String name;
                JLabel label;

                if (xmlFile.getSource().getEmbedded() != null) {
                    name = STRINGS[43];
                    label = new JLabel();
                    label.setText(prefix + name);
                } else {
                    String certString = xmlFile.getSource().getFile().getName();
                    String fileType = certString.substring(certString.length() - 3, certString.length());
                    name = certString;
                    label = new JLabel();
                    label.setText(prefix + certString);
                    label.setIcon(IconLoader.getIcon(fileType));
                }

                label.setOpaque(true);
                label.setBackground(background);
                TaskListTreeNode xmlFileNode = new TaskListTreeNode(label);
                xmlFileNode.setDescription(name);
                xmlFileNode.setSource(fileList, xmlFile);
                xmlFileListNode.add(xmlFileNode);
            }
        }
        // The model is created only after the whole tree is built, so no tree-model events fire
        // while nodes are added.
        model = new DefaultTreeModel(root);
        // setFlags is a static call on TaskListTreeNode, so the new five-element array is not tied
        // to this model's nodes; it is only set when TaskProcessor reports a marker.
        if (TaskProcessor.getMarker() != null) {
            TaskListTreeNode.setFlags(new String[5]);
        }
        return model;
    }

    /**
     * Sets font weight of given JLabel to BOLD.
     *
     * @param label JLabel
     */
    public static void setBold(JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        // Setting the same text again and revalidating makes the label lay out again for the wider
        // bold font.
        label.setText(label.getText());
        label.revalidate();
    }

    /**
     * Sets font weight of given JLabel to PLAIN.
     *
     * @param label JLabel
     */
    public static void setPlain(JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        // Setting the same text again and revalidating makes the label lay out again for the
        // narrower plain font.
        label.setText(label.getText());
        label.revalidate();

    }

    /**
     * Method that translate graphical properties of JLabel to make background look dark.
     *
     * @param label JLabel
     */
    public static void darkenBackground(JLabel label) {
        // Each RGB channel drops by 55 and is clamped at 0, e.g. (240, 240, 240) becomes (185,
        // 185, 185) and (30, 100, 200) becomes (0, 45, 145). The three-argument Color constructor
        // gives a fully opaque result whatever the old alpha was.
        int step = 55;
        int backChange = label.getBackground().getRed() - step;
        if (backChange < 0) {
            backChange = 0;
        }
        int backChange2 = label.getBackground().getGreen() - step;
        if (backChange2 < 0) {
            backChange2 = 0;
        }
        int backChange3 = label.getBackground().getBlue() - step;
        if (backChange3 < 0) {
            backChange3 = 0;
        }
        Color darken = new Color(backChange, backChange2, backChange3);
        label.setBackground(darken);
    }

    /**
     * Method that translate graphical properties of JLabel to make text look red.
     *
     * @param label JLabel
     */
    public static void markRed(JLabel label) {
        label.setForeground(Color.RED);
    }

    /**
     * Method that translate graphical properties of JLabel to make text look green.
     *
     * @param label JLabel
     */
    public static void markGreen(JLabel label) {
        int step = 55;
        int backChange = Color.GREEN.getRed() - step;
        if (backChange < 0) {
            backChange = 0;
        }
        int backChange2 = Color.GREEN.getGreen() - step;

        if (backChange2 < 0) {
            backChange2 = 0;
        }

        int backChange3 = Color.GREEN.getBlue() - step;
        if (backChange3 < 0) {
            backChange3 = 0;
        }
        label.setForeground(new Color(backChange, backChange2, backChange3));
        label.setForeground(Color.GREEN);
    }

    /**
     * Method that translate graphical properties of TreeNode to make text look bold.
     *
     * @param node TreeNode
     */
    public static void makeNodeBold(TaskListTreeNode node) {
        // The user object must be a JLabel or the cast throws ClassCastException. A new bold label
        // replaces it, copying only icon and text, so a background color set on the old label does
        // not carry over.
        JLabel nodeText = (JLabel) node.getUserObject();
        JLabel boldNode = new JLabel();
        boldNode.setIcon(nodeText.getIcon());
        boldNode.setFont(boldNode.getFont().deriveFont(Font.BOLD));
        boldNode.setText(nodeText.getText());
        boldNode.setOpaque(true);
        node.setUserObject(boldNode);
    }

    /**
     * Describes SignatureWrapper, so that it can be converted to <code>String</code> representation.
     *
     * @param sig Signature to be described
     * @return Description in form of <code>String</code>.
     */
    public static String describeSignature(SignatureWrapper sig) {
        // The description is built by joining fragments in a fixed order: the signature source,
        // the signer certificate, the signing time, the archive time stamp, the signature time
        // stamp, and then one entry per reference.
        String tempDetail = STRINGS[50];
        tempDetail += STRINGS[49] + MessageManagerLib.getMessage(STRINGS[36]) + STRINGS[2];

        // An in-memory signature buffer is shown as a localized message. Otherwise the signature
        // file's URI and the signature element are shown.
        if (sig.getSignatureBuffer() != null) {
            tempDetail += MessageManagerLib.getMessage(STRINGS[39]);
        } else {
            URI signatureFile = sig.getSignatureFile();
            String tempFile = "";
            // A URI with no scheme, or with the scheme held in STRINGS[40] (compared ignoring
            // case), is shown by its path alone; any other URI is shown in full with toString.
            if (signatureFile.getScheme() == null || signatureFile.getScheme().equalsIgnoreCase(STRINGS[40])) {
                tempFile = sig.getSignatureFile().getPath();
                // When the path starts with the checked prefix, its first character is dropped
                // before display.
                if (tempFile.startsWith("")) {
                    tempFile = tempFile.substring(1, tempFile.length());
                }
            } else {
                tempFile = signatureFile.toString();
            }
            tempDetail += tempFile;
            tempDetail += STRINGS[64] + sig.getSignatureElement();
        }
        tempDetail += STRINGS[12];

        // The certificate block, with its subject and type, is added only when a signing
        // certificate exists.
        if (sig.getSigningCertificate() != null) {
            tempDetail += STRINGS[55] + MessageManagerLib.getMessage(STRINGS[59]) + STRINGS[33];
            tempDetail += sig.getCertificateSubject();
            tempDetail += STRINGS[58];
            // NON_DETERMINED and QUALIFIED_NON_CONFIRMED share the fallback text in the else
            // branch. NONQUALIFIED, NONQUALIFIED_OSOBISTY and QUALIFIED each get their own
            // message, and any other type falls to the last inner branch.
            if (sig.getSigningCertificate().getCertificateType() != SupportedCertificateType.NON_DETERMINED
                    && sig.getSigningCertificate().getCertificateType() != SupportedCertificateType.QUALIFIED_NON_CONFIRMED) {
                if (sig.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED) {
                    tempDetail += STRINGS[8] + MessageManagerLib.getMessage(STRINGS[17]) + STRINGS[61];
                } else if (sig.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
                    tempDetail += STRINGS[0] + MessageManagerLib.getMessage(STRINGS[23]) + STRINGS[61];
                } else if (sig.getSigningCertificate().getCertificateType() == SupportedCertificateType.QUALIFIED) {
                    tempDetail += STRINGS[41] + MessageManagerLib.getMessage(STRINGS[35]) + STRINGS[61];
                } else {
                    tempDetail += STRINGS[32] + MessageManagerLib.getMessage(STRINGS[47]) + STRINGS[61];
                }
            } else {
                tempDetail += STRINGS[27] + MessageManagerLib.getMessage(STRINGS[6]) + STRINGS[3];
            }
            tempDetail += STRINGS[15];
        }
        // The signing time and the archive time stamp are each added only when present, and both
        // are formatted with DateUtils.formatDate.
        if (sig.getSigningTime() != null) {
            tempDetail += STRINGS[67] + MessageManagerLib.getMessage(STRINGS[54]) + STRINGS[13];
            tempDetail += DateUtils.formatDate(sig.getSigningTime());
            tempDetail += STRINGS[28];
        }

        TimeStampWrapper archiveTimeStamp = sig.getArchiveTimeStamp();
        if (archiveTimeStamp != null) {
            tempDetail += STRINGS[58] + MessageManagerLib.getMessage(STRINGS[21]) + STRINGS[56];
            tempDetail += DateUtils.formatDate(archiveTimeStamp.getTimeStampTime());
            tempDetail += STRINGS[28];
        }

        // The signature time stamp line is always added; when there is no time stamp, a localized
        // message takes the place of the date.
        tempDetail += STRINGS[58] + MessageManagerLib.getMessage(STRINGS[37]) + STRINGS[52];
        if (sig.getSignatureTimeStamp() != null) {
            tempDetail += DateUtils.formatDate(sig.getSignatureTimeStamp().getTimeStampTime());
        } else {
            tempDetail += MessageManagerLib.getMessage(STRINGS[42]);
        }


        // Each reference adds its own line: data inside the signature gives one message, a null
        // data key gives another, and otherwise the key itself is shown.
        for (ReferenceWrapper ref : sig.getReferenceWrappers()) {
            tempDetail += STRINGS[28];
            tempDetail += STRINGS[58] + MessageManagerLib.getMessage(STRINGS[18]) + STRINGS[52];
            if (ref.isDataInside()) {
                tempDetail += MessageManagerLib.getMessage(STRINGS[25]);
            } else if (ref.getDataKey() == null) {
                tempDetail += MessageManagerLib.getMessage(STRINGS[29]);
            } else {
                tempDetail += ref.getDataKey();
            }
        }

        // A closing fragment ends the description after the last reference.
        tempDetail += STRINGS[14];
        return tempDetail;
    }

    /**
     * Reads one main manifest attribute, named by STRINGS[4], from the code source of the given
     * class by building a URL from a prefix, the source location and a suffix. Any exception
     * inside the try, including a failed cast when the connection is not a JarURLConnection, is
     * swallowed and an empty string is returned. A manifest without the attribute makes
     * Attributes.getValue return null, which is passed on as is.
     */
    public static String readJarAttribute(Class desiredClass) {
        JarURLConnection connection = null;

        // This lookup runs before the try block, so an exception thrown here reaches the caller
        // instead of falling back to the empty string.
        URL sourceJarUrl = desiredClass.getProtectionDomain().getCodeSource().getLocation();

        Attributes attributes = null;
        try {
            URL manifestUrl = new URL(STRINGS[7] + sourceJarUrl.toString() + STRINGS[24]);

            connection = (JarURLConnection) manifestUrl.openConnection();
            Manifest manifest = connection.getManifest();
            attributes = manifest.getMainAttributes();

            String result = attributes.getValue(STRINGS[4]);

            return result;
        } catch (Exception e) {
        }
        return "";
    }
}
