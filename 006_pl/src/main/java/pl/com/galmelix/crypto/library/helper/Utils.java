package pl.com.galmelix.crypto.library.helper;

import java.awt.Color;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeModel;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.gui.icons.IconProvider;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.xml.model.ArrayField;
import pl.com.galmelix.xml.model.AttestationHeader;
import pl.com.galmelix.xml.model.AttestationItem;
import pl.com.galmelix.xml.model.BoxField;
import pl.com.galmelix.xml.model.ChildLine;
import pl.com.galmelix.xml.model.Credentials;
import pl.com.galmelix.xml.model.EnvelopeModel;
import pl.com.galmelix.xml.model.LineField;
import pl.com.galmelix.xml.model.MessageHeader;
import pl.com.galmelix.xml.model.MessageItem;
import pl.com.galmelix.xml.model.MessagesDescriptor;
import pl.com.galmelix.xml.model.PackageEntity;
import pl.com.galmelix.xml.model.SignatureHeader;
import pl.com.galmelix.xml.model.SignatureItem;
import pl.com.galmelix.xml.model.XmlProject;
import pl.com.galmelix.xml.model.xmldsig_XMLSignatureType;
import pl.com.galmelix.xml.model.entry.EntryField;
import pl.com.galmelix.xml.model.entry.EntryHeader;
import pl.com.galmelix.xml.model.envelope.EnvelopeAttributes;
import pl.com.galmelix.xml.model.envelope.EnvelopeContent;
import pl.com.galmelix.xml.model.envelope.EnvelopeField;
import pl.com.galmelix.xml.model.shape.BuilderField;
import pl.com.galmelix.xml.model.shape.ChartField;
import pl.com.galmelix.xml.model.shape.ChartHeader;
import pl.com.galmelix.xml.model.shape.ChartItem;
import pl.com.galmelix.xml.model.shape.ShapeField;

public class Utils {
    private static final String[] strings;

    public static DefaultTreeModel buildTree(XmlProject xmlProject, Color panelBackground) throws URISyntaxException {
        JLabel root = new JLabel();
        root.setText(MessageManagerLib.getMessage(strings[47]));
        root.setOpaque(true);
        root.setIcon(IconProvider.getIcon(strings[57]));
        root.setBackground(panelBackground);
        TaskListTreeNode top = new TaskListTreeNode(root);
        LineField[] lineFieldArray = null;
        lineFieldArray = xmlProject.getLineArray();
        ArrayField[] arrayFieldArray = xmlProject.getTextArray();
        ShapeField[] shapeArray = xmlProject.getShapeArray();
        BoxField[] boxArray = xmlProject.getBoxArray();
        List<MessagesDescriptor> noteDescriptorArray = xmlProject.getNotes();
        List<PackageEntity> markArray = xmlProject.getMarks();
        for (int i = 0; i < lineFieldArray.length; i++) {
                LineField lineField = lineFieldArray[i];
                JLabel lineElement = new JLabel();
                lineElement.setText(MessageManagerLib.getMessage(strings[16]));
                lineElement.setOpaque(true);
                lineElement.setBackground(panelBackground);
                TaskListTreeNode lineTreeNode = new TaskListTreeNode(lineElement);
                top.add(lineTreeNode);
                for (int j = 0; j < lineField.getChildArray().length; j++) {
                    ChildLine childLine = lineField.getChildArray()[j];
                    String xadesIdiString = null;
                    JLabel signatureLabel = null;
                    Credentials signer = childLine.getCredentials();
                    if (signer.getLabel() != null) {
                        xadesIdiString = MessageManagerLib.getMessage(strings[61]);
                        signatureLabel = new JLabel();
                        signatureLabel.setText(xadesIdiString);
                    } else{
                        xadesIdiString = signer.getHeader().getNode();
                        String extension = xadesIdiString.substring(xadesIdiString.length() - 3, xadesIdiString.length());
                        signatureLabel = new JLabel();
                        signatureLabel.setText(xadesIdiString);
                        signatureLabel.setIcon(IconProvider.getIcon(extension));
                    }
                    signatureLabel.setOpaque(true);
                    signatureLabel.setBackground(panelBackground);
                    TaskListTreeNode signatureNode = new TaskListTreeNode(signatureLabel);
                    signatureNode.setSignatureIdentifier(xadesIdiString);
                    signatureNode.setContextAndXmlSignature(lineField, childLine);
                    lineTreeNode.add(signatureNode);
                }
                for (int l = 0; l < lineField.getItemArray().length; l++) {
                    EnvelopeField envelopeField = lineField.getItemArray()[l];
                    String signatureNames = MessageManagerLib.getMessage(strings[23]) + 
                        strings[0];
                    String xadesIdiString = null;
                    JLabel metaSafeEnvelope = null;
                    EnvelopeContent envelope = envelopeField.getContent();
                    if (envelope.getAttributes() != null) {
                        xadesIdiString = MessageManagerLib.getMessage(strings[12]);
                        metaSafeEnvelope = new JLabel();
                        if (envelopeField.getContent().getAttributes().getValue() !=null)
                            signatureNames = signatureNames + MessageManagerLib.getMessage(strings[18]);
                        else {
                            xadesIdiString = envelopeField.getContent().getAttributes().getName().getNode() + MessageManagerLib.getMessage(strings[45]);
                            signatureNames = signatureNames + xadesIdiString;
                        }
                        metaSafeEnvelope.setText(signatureNames);
                    } else {
                        EnvelopeModel beModel = envelope.getBlock().getEnvelope();
                        metaSafeEnvelope = new JLabel();
                        if (beModel.getEncrypter()!= null){
                            xadesIdiString = MessageManagerLib.getMessage(strings[13]);
                            signatureNames = signatureNames + xadesIdiString;
                        } else {
                            xadesIdiString = beModel.getSigner().getNode();
                            signatureNames = signatureNames + MessageManagerLib.getMessage(strings[54]) + xadesIdiString;
                        }
                        metaSafeEnvelope.setText(signatureNames);
                    }
                    metaSafeEnvelope.setOpaque(true);
                    metaSafeEnvelope.setBackground(panelBackground);
                    TaskListTreeNode signatureNode = new TaskListTreeNode(metaSafeEnvelope);
                    signatureNode.setSignatureIdentifier(xadesIdiString);
                    signatureNode.setContextAndEnvelope(lineField, envelopeField);
                    lineTreeNode.add(signatureNode);
                }
                for (int i1 = 0; i1 < lineField.getEntryArray().length; i1++) {
                    EntryField field = lineField.getEntryArray()[i1];
                    String fieldTypeDesc = MessageManagerLib.getMessage(strings[65]) + 
                        strings[2];
                    String xadesIdiString = null;
                    JLabel fieldLabel = null;
                    EntryHeader header = field.getHeader();
                    if (header.getAttribute() != null) {
                        fieldTypeDesc = fieldTypeDesc + MessageManagerLib.getMessage(strings[46]);
                        xadesIdiString = MessageManagerLib.getMessage(strings[13]);
                    } else {
                        xadesIdiString = header.getValue().getNode();
                        fieldTypeDesc = fieldTypeDesc + xadesIdiString;
                    }
                    fieldLabel = new JLabel();
                    fieldLabel.setText(fieldTypeDesc);
                    fieldLabel.setOpaque(true);
                    fieldLabel.setBackground(panelBackground);
                    TaskListTreeNode fieldNode = new TaskListTreeNode(fieldLabel);
                    fieldNode.setSignatureIdentifier(xadesIdiString);
                    fieldNode.setContextAndEntry(lineField, field);
                    lineTreeNode.add(fieldNode);
                }
        }
        for (int i = 0; i < arrayFieldArray.length; i++) {
            ArrayField arrayField = arrayFieldArray[i];
            JLabel lineElement = new JLabel();
            lineElement.setText(MessageManagerLib.getMessage(strings[62]));
            lineElement.setOpaque(true);
            lineElement.setBackground(panelBackground);
            TaskListTreeNode lineTreeNode = new TaskListTreeNode(lineElement);
            top.add(lineTreeNode);
            for (int j2 = 0; j2 < arrayField.toArray().length; j2++) {
                SignatureItem signature = arrayField.toArray()[j2];
                String signatureName = null;
                JLabel signatureLabel = null;
                SignatureHeader header = signature.getHeader();
                if (header.getContent() != null) {
                    signatureName = MessageManagerLib.getMessage(strings[13]);
                    signatureLabel = new JLabel();
                    signatureLabel.setText(signatureName);
                } else{
                    byte[] names = header.getDescriptor().getName();
                    String nodeName = ByteArrayUtils.asString(names);
                    int pos = nodeName.lastIndexOf("");
                    if (pos == -1) pos = 0;
                    String extension = nodeName.substring(pos, nodeName.length());
                    signatureName = nodeName;
                    signatureLabel = new JLabel();
                    signatureLabel.setText(nodeName);
                    signatureLabel.setIcon(IconProvider.getIcon(extension));
                }
                signatureLabel.setOpaque(true);
                signatureLabel.setBackground(panelBackground);
                TaskListTreeNode signatureNode = new TaskListTreeNode(signatureLabel);
                signatureNode.setSignatureIdentifier(signatureName);
                signatureNode.setFormatAndTypeInfo(arrayField, signature);
                lineTreeNode.add(signatureNode);
                xmldsig_XMLSignatureType[] xmlSignatureTypeFields = signature.getItemsArray();
                for (int k = 0; k < xmlSignatureTypeFields.length; k++) {
                    xmldsig_XMLSignatureType xadesFileReference = xmlSignatureTypeFields[k];
                    String fileReferencesName = xadesFileReference.getSignedInfo().getIndex() + strings[2] + MessageManagerLib.getMessage(strings[55]) + 
                            xadesFileReference.getUri();
                    JLabel jLabel = new JLabel(fileReferencesName);
                    jLabel.setOpaque(true);
                    jLabel.setBackground(panelBackground);
                    TaskListTreeNode fileReferencesNode = new TaskListTreeNode(jLabel);
                    fileReferencesNode.setFormatTypeAndExtension(arrayField, signature, xadesFileReference);
                    fileReferencesNode.setSignatureIdentifier(signatureName);
                    signatureNode.add(fileReferencesNode);
                }
            }
        }
        for (int i3 = 0; i3 < shapeArray.length; i3++) {
            ShapeField shapeField = shapeArray[i3];
            JLabel shapeElement = new JLabel();
            shapeElement.setText(strings[48]);
            shapeElement.setOpaque(true);
            shapeElement.setBackground(panelBackground);
            TaskListTreeNode shapeTreeNode = new TaskListTreeNode(shapeElement);
            top.add(shapeTreeNode);
            for (int j = 0; j < shapeField.getElements().length; j++) {
                ChartField chartField = shapeField.getElements()[j];
                String headerName = strings[8];
                String xadesIdiString = null;
                JLabel headerLabel = null;
                ChartHeader signer = chartField.getHeader();
                if (signer.getValues() != null) {
                    xadesIdiString = strings[17];
                    headerLabel = new JLabel();
                    headerLabel.setText(headerName + xadesIdiString);
                } else{
                    xadesIdiString = signer.getTitle().getNode();
                    String extension = xadesIdiString.substring(xadesIdiString.length() - 3, xadesIdiString.length());
                    headerLabel = new JLabel();
                    headerLabel.setText(headerName + xadesIdiString);
                    headerLabel.setIcon(IconProvider.getIcon(extension));
                }
                headerLabel.setOpaque(true);
                headerLabel.setBackground(panelBackground);
                TaskListTreeNode headerTreeNode = new TaskListTreeNode(headerLabel);
                headerTreeNode.setSignatureIdentifier(xadesIdiString);
                headerTreeNode.setTimeStampSources(shapeField, chartField);
                shapeTreeNode.add(headerTreeNode);
            }
            for (int i5 = 0; i5 < shapeField.getItems().length; i5++) {
                BuilderField builderField = shapeField.getItems()[i5];
                String fieldTypeLabel = strings[39];
                String xadesIdiString = null;
                JLabel fieldLabel = null;
                ChartItem chartItem = builderField.getHeader();
                if (chartItem.getValues() != null) {
                    xadesIdiString = strings[19];
                    fieldLabel = new JLabel();
                    fieldLabel.setText(fieldTypeLabel + xadesIdiString);
                } else{
                    xadesIdiString = chartItem.getTitle().getNode();
                    String extension = xadesIdiString.substring(xadesIdiString.length() - 3, xadesIdiString.length());
                    fieldLabel = new JLabel();
                    fieldLabel.setText(fieldTypeLabel + xadesIdiString);
                    fieldLabel.setIcon(IconProvider.getIcon(extension));
                }
                fieldLabel.setOpaque(true);
                fieldLabel.setBackground(panelBackground);
                TaskListTreeNode fieldNode = new TaskListTreeNode(fieldLabel);
                fieldNode.setSignatureIdentifier(xadesIdiString);
                fieldNode.setTimeStampContent(shapeField, builderField);
                shapeTreeNode.add(fieldNode);
            }
        }
        for (int i7 = 0; i7 < boxArray.length; i7++) {
            BoxField boxField = boxArray[i7];
            JLabel boxElement = new JLabel();
            boxElement.setText(strings[56]);
            boxElement.setOpaque(true);
            boxElement.setBackground(panelBackground);
            TaskListTreeNode boxTreeNode = new TaskListTreeNode(boxElement);
            top.add(boxTreeNode);
            JLabel keyLabel = null;
            keyLabel = new JLabel();
            keyLabel.setText(strings[60]);
            keyLabel.setOpaque(true);
            keyLabel.setBackground(panelBackground);
            TaskListTreeNode keyTreeNode = new TaskListTreeNode(keyLabel);
            keyTreeNode.setKeyInfo(boxField, boxField.getItemArray());
            boxTreeNode.add(keyTreeNode);
        }
        for (Iterator<MessagesDescriptor> iterator = noteDescriptorArray.iterator(); iterator.hasNext(); ) {
                MessagesDescriptor messagesDescriptor = iterator.next();
                JLabel messagesElement = new JLabel();
                messagesElement.setText(strings[66]);
                messagesElement.setOpaque(true);
                messagesElement.setBackground(panelBackground);
                TaskListTreeNode messagesTreeNode = new TaskListTreeNode(messagesElement);
                top.add(messagesTreeNode);
                for (int j = 0; j < messagesDescriptor.getItems().size(); j++) {
                    MessageItem message = (MessageItem) messagesDescriptor.getItems().get(j);
                    String messagesName = strings[10];
                    String xadesIdiString = null;
                    JLabel messagesLabel = null;
                    MessageHeader header = message.getHeader();
                    if (header.getValue() != null) {
                        xadesIdiString = strings[19];
                        messagesLabel = new JLabel();
                        messagesLabel.setText(messagesName + xadesIdiString);
                    } else{
                        xadesIdiString = header.getName().getNode();
                        String extension = xadesIdiString.substring(xadesIdiString.length() - 3, xadesIdiString.length());
                        messagesLabel = new JLabel();
                        messagesLabel.setText(messagesName + xadesIdiString);
                        messagesLabel.setIcon(IconProvider.getIcon(extension));
                    }
                    messagesLabel.setOpaque(true);
                    messagesLabel.setBackground(panelBackground);
                    TaskListTreeNode messagesNode = new TaskListTreeNode(messagesLabel);
                    messagesNode.setSignatureIdentifier(xadesIdiString);
                    messagesNode.setDescriptors(messagesDescriptor, message);
                    messagesTreeNode.add(messagesNode);
                }
        }
        for (Iterator<PackageEntity> iterator1 = markArray.iterator(); iterator1.hasNext(); ) {
                PackageEntity packageEntity = iterator1.next();
                JLabel packageElement = new JLabel();
                packageElement.setText(strings[14]);
                packageElement.setOpaque(true);
                packageElement.setBackground(panelBackground);
                TaskListTreeNode packageTreeNode = new TaskListTreeNode(packageElement);
                top.add(packageTreeNode);
        for (int i = 0; i < packageEntity.getItems().size(); i++) {
            AttestationItem attestationItem = (AttestationItem)packageEntity.getItems().get(i);
            String attestationTypeName = strings[26];
            String xadesIdiString = null;
            JLabel attestationLabel = null;
            AttestationHeader header = attestationItem.getHeader();
            if (header.getData() != null) {
                xadesIdiString = strings[19];
                attestationLabel = new JLabel();
                attestationLabel.setText(attestationTypeName + xadesIdiString);
            } else{
                xadesIdiString = header.getTitle().getNode();
                String extension = xadesIdiString.substring(xadesIdiString.length() - 3, xadesIdiString.length());
                attestationLabel = new JLabel();
                attestationLabel.setText(attestationTypeName + xadesIdiString);
                attestationLabel.setIcon(IconProvider.getIcon(extension));
            }
            attestationLabel.setOpaque(true);
            attestationLabel.setBackground(panelBackground);
            TaskListTreeNode attestationNode = new TaskListTreeNode(attestationLabel);
            attestationNode.setSignatureIdentifier(xadesIdiString);
            attestationNode.setPolicy(packageEntity, attestationItem);
            packageTreeNode.add(attestationNode);
        }
        }
        DefaultTreeModel defaultTreeModel = new DefaultTreeModel(top);
        if (TaskProcessor.getMarker() == null) {
            int[] fieldFlags = new int[4];
            TaskListTreeNode.setLockState(fieldFlags);
        }
        return defaultTreeModel;
    }

    public static void makeBold(JLabel element) {
        element.setFont(element.getFont().deriveFont(1));
        element.setText(element.getText());
        element.revalidate();
    }

    public static void makePlain(JLabel element) {
        element.setFont(element.getFont().deriveFont(0));
        element.setText(element.getText());
        element.revalidate();
    }

    public static void darken(JLabel element) {
        int delta = 55;
        int r = element.getBackground().getRed() - delta;
        if (r <0) r = 0;
        int g = element.getBackground().getGreen() - delta;
        if (g <0) g = 0;
        int b = element.getBackground().getBlue() - delta;
        if (b <0) b = 0;
        element.setBackground(new Color(r, g, b));
    }

    public static void markRed(JLabel element) {
        element.setForeground(Color.RED);
    }

    public static void markGreen(JLabel element) {
        int delta = 55;
        int r = Color.GREEN.getRed() - delta;
        if (r <0) r = 0;
        int g = Color.GREEN.getGreen() - delta;
        if (g <0) g = 0;
        int b = Color.GREEN.getBlue() - delta;
        if (b <0) b = 0;
        element.setForeground(new Color(r, g, b));
        element.setForeground(Color.GREEN);
    }

    public static void makeNodeBold(TaskListTreeNode node) {
        JLabel userObject = (JLabel)node.getUserObject();
        JLabel label = new JLabel();
        label.setIcon(userObject.getIcon());
        label.setFont(label.getFont().deriveFont(1));
        label.setText(userObject.getText());
        label.setOpaque(true);
        node.setUserObject(label);
    }

    public static String describeSignature(SignatureWrapper signature) {
        String name = strings[15];
        name = name + strings[4] + MessageManagerLib.getMessage(strings[7]) + 
            strings[11];
        if (signature.getSignatureBuffer() != null) {
            name = name + MessageManagerLib.getMessage(strings[24]);
        } else {
            String path = "";
            if (signature.getSignatureFile().getScheme() != null && 
                !signature.getSignatureFile().getScheme().equalsIgnoreCase(strings[38])) {
                path = signature.getSignatureFile().toString();
            } else {
                path = signature.getSignatureFile().getPath();
                if (path.startsWith(""))
                    path = path.substring(1, path.length());
            }
            name = name + path;
            name = name + strings[67] + signature.getSignatureElement();
        }
        name = name + strings[5];
        if (signature.getSigningCertificate() != null) {
            name = name + strings[37] + MessageManagerLib.getMessage(strings[1]) + 
                strings[42];
            name = name + signature.getCertificateSubject();
            name = name + strings[50];
            if (signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.NON_DETERMINED
                    || signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.QUALIFIED_NON_CONFIRMED) {
                name = name + strings[3] + 
                    MessageManagerLib.getMessage(strings[64]) + 
                    strings[58];
            } else if (signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED) {
                name = name + strings[40] + 
                    MessageManagerLib.getMessage(strings[6]) + 
                    strings[63];
            } else if (signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
                name = name + strings[27] + 
                    MessageManagerLib.getMessage(strings[20]) + 
                    strings[63];
            } else if (signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.QUALIFIED)
                name = name + strings[30] + 
                    MessageManagerLib.getMessage(strings[49]) + 
                    strings[63];
            else
                name = name + strings[51] + 
                    MessageManagerLib.getMessage(strings[22]) + 
                    strings[63];
            name = name + strings[33];
        }
        if (signature.getSigningTime() != null) {
            name = name + strings[59] + 
                MessageManagerLib.getMessage(strings[25]) + 
                strings[36];
            name = name + DateUtils.formatDate(signature.getSigningTime());
            name = name + strings[31];
        }
        TimeStampWrapper archiveTimeStamp = signature.getArchiveTimeStamp();
        if (archiveTimeStamp != null) {
            name = name + strings[50] + 
                MessageManagerLib.getMessage(strings[34]) + 
                strings[28];
            name = name + DateUtils.formatDate(archiveTimeStamp.getTimeStampTime());
            name = name + strings[31];
        }
        name = name + strings[50] + 
            MessageManagerLib.getMessage(strings[43]) + 
            strings[35];
        if (signature.getSignatureTimeStamp() != null)
            name = name + DateUtils.formatDate(signature.getSignatureTimeStamp().getTimeStampTime());
        else
            name = name + MessageManagerLib.getMessage(strings[41]);
        for (ReferenceWrapper ref : signature.getReferenceWrappers()) {
            name = name + strings[31];
            name = name + strings[50] + 
                MessageManagerLib.getMessage(strings[32]) + 
                strings[35];
            if (ref.isDataInside())
                name = name + MessageManagerLib.getMessage(strings[44]);
            else if (ref.getDataKey() == null)
                name = name + MessageManagerLib.getMessage(strings[53]);
            else
                name = name + ref.getDataKey();
        }
        name = name + strings[29];
        return name;
    }

    public static String readManifestValue(Class cl) {
        URL url = null;
        url = cl.getProtectionDomain()
          .getCodeSource()
          .getLocation();
        try {
          URL in = new URL(strings[21] + 
              url.toString() + 
              strings[9]);

          JarURLConnection uc = (JarURLConnection)in.openConnection();
          Attributes attr = uc.getManifest().getMainAttributes();
          return attr.getValue(strings[52]);
        } catch (Exception ex) {
           return "";
        }
    }

    static  {
        // Decodes the string table in two passes; each chunk is prefixed by its length
        // and masked with the pass key combined with a seven-value rotating mask
        String[] decoded = new String[68];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 77;
        boolean secondPass = false;
        while (true) {
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 89;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (secondPass) {
                break;
            }
            source = "";
            sourceLength = source.length();
            chunkLength = '\u0012';
            position = -1;
            key = 54;
            secondPass = true;
        }
        strings = decoded;
    }




}
