package pl.com.galmelix.crypto.library.helper;

import java.awt.Color;
import java.awt.Font;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeModel;

import pl.com.galmelix.crypto.common.utils.DateHelper;
import pl.com.galmelix.crypto.common.utils.StringHelper;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.icons.IconProvider;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.xml.model.Archex;
import pl.com.galmelix.xml.model.ContainerSignature;
import pl.com.galmelix.xml.model.DocuxReference;
import pl.com.galmelix.xml.model.LinkedContent;
import pl.com.galmelix.xml.model.ReportableElement;
import pl.com.galmelix.xml.model.Rfc3161TimeStamp;
import pl.com.galmelix.xml.model.Rfc3161TimeStampReference;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.model.SignedElement;
import pl.com.galmelix.xml.model.XadesTimeStamp;
import pl.com.galmelix.xml.model.XadesTimeStampReference;
import pl.com.galmelix.xml.model.codex.Codex;
import pl.com.galmelix.xml.model.codex.CodexManifest;
import pl.com.galmelix.xml.model.codex.CodexTimeStamp;
import pl.com.galmelix.xml.model.elements.ManifestElement;
import pl.com.galmelix.xml.model.manifest.ManifestReference;

public class Utils {

    public static DefaultTreeModel createTree(TaskList signatureWrapper, Color color) throws URISyntaxException {
        // add the root of the tree
        JLabel rootLabel = new JLabel();
        rootLabel.setText(MessageManagerLib.getMessage(strings[9]));
        rootLabel.setOpaque(true);
        rootLabel.setIcon(IconProvider.getIcon(strings[10]));
        rootLabel.setBackground(color);
        SignedElement[] docuxes = signatureWrapper.getDocuxes();
        SignatureContainer[] containers = signatureWrapper.getSignatureContainers();
        Codex[] codexes = signatureWrapper.getCodexes();
        Archex[] archxes = signatureWrapper.getArchexes();
        List<XadesTimeStamp> xadesTimeStamps = signatureWrapper.getXadesTimeStamps();
        List<Rfc3161TimeStamp> listOfrfc3161TimeStamps = signatureWrapper.getRfc3161TimeStamps();

        TaskListTreeNode rootNode = new TaskListTreeNode(rootLabel);
        // add the docuxes

        for (int i = 0; i < docuxes.length; i++) {
            SignedElement iXmlDocuxWrapper = docuxes[i];

            JLabel labelDocux = new JLabel();
            labelDocux.setText(MessageManagerLib.getMessage(strings[7]));
            labelDocux.setOpaque(true);
            labelDocux.setBackground(color);
            TaskListTreeNode docuxNode = new TaskListTreeNode(labelDocux);

            rootNode.add(docuxNode);

            for (int j = 0; j < iXmlDocuxWrapper.getReferences().length; j++) {
                DocuxReference iReferencesWrapper = iXmlDocuxWrapper.getReferences()[j];

                String fileDecription;
                JLabel label2;

                if (iReferencesWrapper.getContent().getInternal() != null) {
                    fileDecription = MessageManagerLib.getMessage(strings[54]);
                    label2 = new JLabel();
                    label2.setText(fileDecription);
                } else {
                    fileDecription = iReferencesWrapper.getContent().getExternal().getName();
                    String fileExtension = fileDecription.substring(fileDecription.length() - 3, fileDecription.length());

                    label2 = new JLabel();
                    label2.setText(fileDecription);
                    label2.setIcon(IconProvider.getIcon(fileExtension));
                }
                label2.setOpaque(true);
                label2.setBackground(color);

                TaskListTreeNode childNode = new TaskListTreeNode(label2);
                childNode.setTooltip(fileDecription);
                childNode.setSource(iXmlDocuxWrapper, iReferencesWrapper);
                docuxNode.add(childNode);
            }

            for (int j = 0; j < iXmlDocuxWrapper.getManifestReferences().length; j++) {
                ManifestReference iManifestReferenceWrapper = iXmlDocuxWrapper.getManifestReferences()[j];
                String fileDecription, tooltip;
                fileDecription = MessageManagerLib.getMessage(strings[36]) + strings[55];

                if (iManifestReferenceWrapper.getContent().getInternal() != null) {
                    tooltip = MessageManagerLib.getMessage(strings[21]);

                    if (iManifestReferenceWrapper.getContent().getInternal().getInternal() != null) {
                        fileDecription += MessageManagerLib.getMessage(strings[18]);
                    } else {
                        tooltip = iManifestReferenceWrapper.getContent().getInternal().getExternal().getName() + MessageManagerLib.getMessage(strings[3]);
                        fileDecription += tooltip;
                    }
                } else {
                    LinkedContent linkedContent = iManifestReferenceWrapper.getContent().getExternal().getTarget();
                    if (linkedContent.getInternal() != null) {
                        tooltip = MessageManagerLib.getMessage(strings[29]);
                        fileDecription += tooltip;
                    } else {
                        tooltip = linkedContent.getExternal().getName();
                        fileDecription = fileDecription + MessageManagerLib.getMessage(strings[4]) + tooltip;
                    }
                }

                JLabel labelManifestCo2 = new JLabel();
                labelManifestCo2.setText(fileDecription);

                labelManifestCo2.setOpaque(true);
                labelManifestCo2.setBackground(color);

                TaskListTreeNode manifestNode = new TaskListTreeNode(labelManifestCo2);
                manifestNode.setTooltip(tooltip);
                manifestNode.setSource(iXmlDocuxWrapper, iManifestReferenceWrapper);
                docuxNode.add(manifestNode);
            }

            for (int j = 0; j < iXmlDocuxWrapper.getManifestElements().length; j++) {
                ManifestElement iManifestElementWrapper = iXmlDocuxWrapper.getManifestElements()[j];
                String fileDecription, tooltip;
                fileDecription = MessageManagerLib.getMessage(strings[47]) + strings[33];

                if (iManifestElementWrapper.getContent().getInternal() != null) {
                    fileDecription = fileDecription + MessageManagerLib.getMessage(strings[45]);
                    tooltip = MessageManagerLib.getMessage(strings[29]);
                } else {
                    tooltip = iManifestElementWrapper.getContent().getExternal().getName();
                    fileDecription = fileDecription + tooltip;
                }

                JLabel labelManifestElement = new JLabel();
                labelManifestElement.setText(fileDecription);

                labelManifestElement.setOpaque(true);
                labelManifestElement.setBackground(color);

                TaskListTreeNode manifestNode = new TaskListTreeNode(labelManifestElement);
                manifestNode.setTooltip(tooltip);
                manifestNode.setSource(iXmlDocuxWrapper, iManifestElementWrapper);
                docuxNode.add(manifestNode);
            }
        }

        for (int i = 0; i < containers.length; i++) {
            SignatureContainer currentSigContainer = containers[i];

            JLabel labelSignatureContainer = new JLabel();
            labelSignatureContainer.setText(MessageManagerLib.getMessage(strings[63]));
            labelSignatureContainer.setOpaque(true);
            labelSignatureContainer.setBackground(color);

            TaskListTreeNode containerNode = new TaskListTreeNode(labelSignatureContainer);
            rootNode.add(containerNode);
            for (int j = 0; j < currentSigContainer.getSignatures().length; j++) {
                ContainerSignature signature = currentSigContainer.getSignatures()[j];
                String signatureName;
                JLabel labelSignature;
                if (signature.getContent().getInternal() != null) {
                    signatureName = MessageManagerLib.getMessage(strings[29]);
                    labelSignature = new JLabel();
                    labelSignature.setText(signatureName);
                } else {
                    signatureName = StringHelper.toFileName(signature.getContent().getExternal().getTarget());
                    int idx = signatureName.lastIndexOf("");
                    idx = (idx == -1 ? 0 : idx);
                    String extension = signatureName.substring(idx, signatureName.length());
                    labelSignature = new JLabel();
                    labelSignature.setText(signatureName);
                    labelSignature.setIcon(IconProvider.getIcon(extension));
                }

                labelSignature.setOpaque(true);
                labelSignature.setBackground(color);
                TaskListTreeNode signatureNode = new TaskListTreeNode(labelSignature);
                signatureNode.setTooltip(signatureName);
                signatureNode.setSource(currentSigContainer, signature);

                containerNode.add(signatureNode);
                ReportableElement[] contentCheckers = signature.getContentCheckers();
                for (ReportableElement contentChecker : contentCheckers) {
                    JLabel labelContentChecker = new JLabel(contentChecker.getCategory().getName() + strings[33] + MessageManagerLib.getMessage(strings[24]) + contentChecker.getResult());
                    labelContentChecker.setOpaque(true);
                    labelContentChecker.setBackground(color);
                    TaskListTreeNode checkerNode = new TaskListTreeNode(labelContentChecker);
                    checkerNode.setSource(currentSigContainer, signature, contentChecker);
                    checkerNode.setTooltip(signatureName);
                    signatureNode.add(checkerNode);
                }
            }
        }

        for (int i = 0; i < codexes.length; i++) {
            Codex currentCodex = codexes[i];

            JLabel labelCodex = new JLabel();
            labelCodex.setText(strings[14]);
            labelCodex.setOpaque(true);
            labelCodex.setBackground(color);

            TaskListTreeNode codexNode = new TaskListTreeNode(labelCodex);
            rootNode.add(codexNode);

            for (int k = 0; k < currentCodex.getTimeStamps().length; k++) {
                CodexTimeStamp currentStamp = currentCodex.getTimeStamps()[k];
                String tooltip, timeStampName;
                JLabel labelStamp;

                if (currentStamp.getContent().getInternal() != null) {
                    tooltip = strings[39];
                    timeStampName = strings[43] + tooltip;
                    labelStamp = new JLabel();
                    labelStamp.setText(timeStampName);
                } else {
                    tooltip = currentStamp.getContent().getExternal().getName();
                    timeStampName = strings[43] + tooltip;

                    String extension = tooltip.substring(tooltip.length() - 3, tooltip.length());

                    labelStamp = new JLabel();
                    labelStamp.setText(timeStampName);
                    labelStamp.setIcon(IconProvider.getIcon(extension));
                }
                labelStamp.setOpaque(true);
                labelStamp.setBackground(color);

                TaskListTreeNode stampNode = new TaskListTreeNode(labelStamp);
                stampNode.setTooltip(tooltip);
                stampNode.setSource(currentCodex, currentStamp);
                codexNode.add(stampNode);
            }

            for (int k = 0; k < currentCodex.getManifests().length; k++) {
                CodexManifest currentManifest = currentCodex.getManifests()[k];
                String fileDecription, tooltip;

                if (currentManifest.getContent().getInternal() != null) {
                    tooltip = strings[25];
                    fileDecription = strings[56] + tooltip;

                    JLabel labelManifest = new JLabel();
                    labelManifest.setText(fileDecription);

                    labelManifest.setOpaque(true);
                    labelManifest.setBackground(color);

                    TaskListTreeNode manifestNode = new TaskListTreeNode(labelManifest);
                    manifestNode.setTooltip(tooltip);
                    manifestNode.setSource(currentCodex, currentManifest);
                    codexNode.add(manifestNode);
                } else {
                    tooltip = currentManifest.getContent().getExternal().getName();
                    fileDecription = strings[56] + tooltip;

                    String extension = tooltip.substring(tooltip.length() - 3, tooltip.length());

                    JLabel labelManifest1 = new JLabel();
                    labelManifest1.setText(fileDecription);
                    labelManifest1.setIcon(IconProvider.getIcon(extension));

                    labelManifest1.setOpaque(true);
                    labelManifest1.setBackground(color);

                    TaskListTreeNode manifestNode1 = new TaskListTreeNode(labelManifest1);
                    manifestNode1.setTooltip(tooltip);
                    manifestNode1.setSource(currentCodex, currentManifest);
                    codexNode.add(manifestNode1);
                }
            }
        }

        for (int i = 0; i < archxes.length; i++) {
            Archex currentArchex = archxes[i];

            JLabel labelArchex = new JLabel();
            labelArchex.setText(strings[40]);
            labelArchex.setOpaque(true);
            labelArchex.setBackground(color);
            TaskListTreeNode archexNode = new TaskListTreeNode(labelArchex);

            rootNode.add(archexNode);

            JLabel labelArchiveManifest = new JLabel();
            labelArchiveManifest.setText(strings[13]);
            labelArchiveManifest.setOpaque(true);
            labelArchiveManifest.setBackground(color);
            TaskListTreeNode archiveManifestNode = new TaskListTreeNode(labelArchiveManifest);

            archiveManifestNode.setSource(currentArchex, currentArchex.getArchiveManifest());
            archexNode.add(archiveManifestNode);
        }

        // add timestamps if any
        for (XadesTimeStamp timeStampWrapper : xadesTimeStamps) {
            String tooltipCert;

            JLabel labelTimeStamp = new JLabel();
            labelTimeStamp.setText(strings[5]);
            labelTimeStamp.setOpaque(true);
            labelTimeStamp.setBackground(color);

            TaskListTreeNode stampNode = new TaskListTreeNode(labelTimeStamp);
            rootNode.add(stampNode);

            for (int k = 0; k < timeStampWrapper.getReferences().size(); k++) {
                XadesTimeStampReference iXadesCo = (XadesTimeStampReference) timeStampWrapper.getReferences().get(k);
                String tooltipmanifestReference;

                if (iXadesCo.getContent().getInternal() != null) {
                    tooltipCert = strings[25];
                    tooltipmanifestReference = strings[8] + tooltipCert;

                    JLabel timeStampReferencesLabel = new JLabel();
                    timeStampReferencesLabel.setText(tooltipmanifestReference);
                    timeStampReferencesLabel.setOpaque(true);
                    timeStampReferencesLabel.setBackground(color);

                    TaskListTreeNode timeStampReferencesNode = new TaskListTreeNode(timeStampReferencesLabel);
                    timeStampReferencesNode.setTooltip(tooltipCert);
                    timeStampReferencesNode.setSource(timeStampWrapper,
                            iXadesCo);
                    stampNode.add(timeStampReferencesNode);
                } else {
                    tooltipCert = iXadesCo.getContent().getExternal().getName();
                    tooltipmanifestReference = strings[8] + tooltipCert;

                    String extension = tooltipCert.substring(tooltipCert.length() - 3, tooltipCert.length());
                    JLabel timeStampReferencesLabel2 = new JLabel();
                    timeStampReferencesLabel2.setText(tooltipmanifestReference);
                    timeStampReferencesLabel2.setIcon(IconProvider.getIcon(extension));

                    timeStampReferencesLabel2.setOpaque(true);
                    timeStampReferencesLabel2.setBackground(color);

                    TaskListTreeNode timeStampReferencesNode2 = new TaskListTreeNode(timeStampReferencesLabel2);
                    timeStampReferencesNode2.setTooltip(tooltipCert);
                    timeStampReferencesNode2.setSource(timeStampWrapper,
                            iXadesCo);
                    stampNode.add(timeStampReferencesNode2);
                }
            }
        }

        // add timestamps if any
        for (Rfc3161TimeStamp timeStampWrapper : listOfrfc3161TimeStamps) {
            JLabel labelTimeStamp = new JLabel();
            labelTimeStamp.setText(strings[57]);
            labelTimeStamp.setOpaque(true);
            labelTimeStamp.setBackground(color);

            TaskListTreeNode stampNode = new TaskListTreeNode(labelTimeStamp);
            rootNode.add(stampNode);

            for (int k = 0; k < timeStampWrapper.getReferences().size(); k++) {
                Rfc3161TimeStampReference iRFC3161 = (Rfc3161TimeStampReference) timeStampWrapper.getReferences().get(k);
                String timeStampReferenceDecription;
                String timeStampReferenceTooltip;

                if (iRFC3161.getContent().getInternal() != null) {
                    timeStampReferenceTooltip = strings[25];
                    timeStampReferenceDecription = strings[37] + timeStampReferenceTooltip;

                    JLabel sigRefernce = new JLabel();
                    sigRefernce.setText(timeStampReferenceDecription);
                    sigRefernce.setOpaque(true);
                    sigRefernce.setBackground(color);

                    TaskListTreeNode sigCoNode = new TaskListTreeNode(sigRefernce);
                    sigCoNode.setTooltip(timeStampReferenceTooltip);
                    sigCoNode.setSource(timeStampWrapper,
                            iRFC3161);
                    stampNode.add(sigCoNode);
                } else {
                    timeStampReferenceTooltip = iRFC3161.getContent().getExternal().getName();
                    timeStampReferenceDecription = strings[37] + timeStampReferenceTooltip;

                    String extension = timeStampReferenceTooltip.substring(timeStampReferenceTooltip.length() - 3, timeStampReferenceTooltip.length());
                    JLabel timeStampReferencesLabel2 = new JLabel();
                    timeStampReferencesLabel2.setText(timeStampReferenceDecription);
                    timeStampReferencesLabel2.setIcon(IconProvider.getIcon(extension));

                    timeStampReferencesLabel2.setOpaque(true);
                    timeStampReferencesLabel2.setBackground(color);

                    TaskListTreeNode timeStampReferencesNode2 = new TaskListTreeNode(timeStampReferencesLabel2);
                    timeStampReferencesNode2.setTooltip(timeStampReferenceTooltip);
                    timeStampReferencesNode2.setSource(timeStampWrapper,
                            iRFC3161);
                    stampNode.add(timeStampReferencesNode2);
                }
            }
        }

        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        return model;
    }

    public static void makeBold(JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setText(label.getText());
        label.revalidate();
    }

    public static void setPlain(JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
    }

    public static void dim(JLabel label) {
        int gradient1 = 55;
        int gradient2 = 55;

        int setRDim = label.getBackground().getRed() - gradient1 < 0 ? 0 : label.getBackground().getRed() - gradient1;
        int setGDim = label.getBackground().getGreen() - gradient2 < 0 ? 0 : label.getBackground().getGreen() - gradient2;
        int setBDim = label.getBackground().getBlue() - gradient2 < 0 ? 0 : label.getBackground().getBlue() - gradient2;

        Color darkColor = new Color(setRDim, setGDim, setBDim);
        label.setBackground(darkColor);
    }

    public static void markRed(JLabel label) {
        label.setForeground(Color.RED);
    }

    public static void markGreen(JLabel label) {
        int gradient = 55;
        int setRDim = Color.GREEN.getRed() - gradient < 0 ? 0 : Color.GREEN.getRed() - gradient;
        int setGDim = Color.GREEN.getGreen() - gradient < 0 ? 0 : Color.GREEN.getGreen() - gradient;
        int setBDim = Color.GREEN.getBlue() - gradient < 0 ? 0 : Color.GREEN.getBlue() - gradient;

        Color darkColor = new Color(setRDim, setGDim, setBDim);
        label.setForeground(darkColor);

        label.setForeground(Color.GREEN);
    }

    public static void makeNodeBold(TaskListTreeNode node) {
        JLabel toBold = (JLabel) node.getUserObject();

        JLabel boldLabel = new JLabel();
        boldLabel.setIcon(toBold.getIcon());

        boldLabel.setFont(boldLabel.getFont().deriveFont(Font.BOLD));
        boldLabel.setText(toBold.getText());
        boldLabel.setOpaque(true);

        node.setUserObject(boldLabel);
    }

    public static String buildDescription(SignatureWrapper signatureWrapper) {
        String description = strings[2];
        description += strings[46];

        description += MessageManagerLib.getMessage(strings[31]);
        description += strings[67];
        if (signatureWrapper.getSignatureBuffer() != null) {
            description += MessageManagerLib.getMessage(strings[60]);
        } else {
            URI uri = signatureWrapper.getSignatureFile();
            String fileName = "";
            if (uri.getScheme() != null && !signatureWrapper.getSignatureFile().getScheme().equalsIgnoreCase(strings[20])) {
                fileName = uri.toString();
            } else {
                fileName = signatureWrapper.getSignatureFile().getPath();
                if (fileName.startsWith("")) {
                    fileName = fileName.substring(1, fileName.length());
                }
            }

            description += fileName + strings[17] + signatureWrapper.getSignatureElement();
        }
        description += strings[53];
        if (signatureWrapper.getSigningCertificate() != null) {
            description += strings[30];
            description += MessageManagerLib.getMessage(strings[50]);
            description += strings[6];

            description += signatureWrapper.getCertificateSubject();
            description += strings[12];

            if (signatureWrapper.getSigningCertificate().getCertificateType() == SupportedCertificateType.NON_DETERMINED || signatureWrapper.getSigningCertificate().getCertificateType() == SupportedCertificateType.QUALIFIED_NON_CONFIRMED) {
                description += strings[26];
                description += MessageManagerLib.getMessage(strings[48]);
                description += strings[41];
            } else if (signatureWrapper.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED) {
                description += strings[32];
                description += MessageManagerLib.getMessage(strings[16]);
                description += strings[66];
            } else if (signatureWrapper.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
                description += strings[64];
                description += MessageManagerLib.getMessage(strings[38]);
                description += strings[66];
            } else if (signatureWrapper.getSigningCertificate().getCertificateType() == SupportedCertificateType.QUALIFIED) {
                description += strings[44];
                description += MessageManagerLib.getMessage(strings[22]);
                description += strings[66];
            } else {
                description += strings[65];
                description += MessageManagerLib.getMessage(strings[61]);
                description += strings[66];
            }
            description += strings[0];
        }
        if (signatureWrapper.getSigningTime() != null) {
            description += strings[49];
            description += MessageManagerLib.getMessage(strings[19]);
            description += strings[59];

            description += DateHelper.format(signatureWrapper.getSigningTime());
            description += strings[15];
        }
        List<TimeStampWrapper> timeStamps = signatureWrapper.getArchiveTimeStamp();
        if (timeStamps != null && !timeStamps.isEmpty()) {
            description += strings[12];
            description += MessageManagerLib.getMessage(strings[23]);
            description += strings[52];

            description += DateHelper.format(timeStamps.get(timeStamps.size() - 1).getTimeStampTime());
            description += strings[15];
        }
        description += strings[12];
        description += MessageManagerLib.getMessage(strings[34]);
        description += strings[58];
        if (signatureWrapper.getSignatureTimeStamp() != null) {
            description += DateHelper.format(signatureWrapper.getSignatureTimeStamp().getTimeStampTime());
        } else {
            description += MessageManagerLib.getMessage(strings[42]);
        }
        for (ReferenceWrapper iXadesReference : signatureWrapper.getReferenceWrappers()) {
            description += strings[15];
            description += strings[12];
            description += MessageManagerLib.getMessage(strings[27]);
            description += strings[58];
            if (iXadesReference.isDataInside()) {
                description += MessageManagerLib.getMessage(strings[35]);
            } else if (iXadesReference.getDataKey() == null) {
                description += MessageManagerLib.getMessage(strings[28]);
            } else {
                description += iXadesReference.getDataKey();
            }
        }
        description += strings[51];

        return description;
    }

    public static String getVersion(Class classFile) {
        URL url = classFile.getProtectionDomain().getCodeSource().getLocation();
        try {
            URL jarUrl = new URL(strings[11] + url.toString() + strings[62]);
            JarURLConnection connection = (JarURLConnection) jarUrl.openConnection();

            Manifest manifest = connection.getManifest();
            return manifest.getMainAttributes().getValue(strings[1]);
        } catch (Exception ex) {
            return "";
        }
    }

    private static final String[] strings;

    static {
        // the strings are kept in two encoded blocks of length-prefixed chunks
        String[] decoded = new String[68];
        int count = decode("", '\n', 74, decoded, 0);
        decode("", '\u0007', 79, decoded, count);
        strings = decoded;
    }

    private static int decode(String data, int chunkLength, int key, String[] target, int count) {
        int length = data.length();
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 86;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 28;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            target[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return count;
            }
            chunkLength = data.charAt(position);
        }
    }
}
