/*
 * Builds Swing display material for a parsed task list and its signatures. buildSignatureTree
 * turns a TaskList into a DefaultTreeModel of TaskListTreeNode objects, whose user objects are
 * opaque JLabels and whose leaves are linked back to the task and item they show.
 * describeSignature renders a SignatureWrapper as one text description, and the small helpers
 * change the font, colour or background of a label or node. All literal text comes from
 * stringTable, which the static initializer fills once when the class loads. Its entries are used
 * either as text directly or as keys passed to MessageManagerLib.getMessage. getManifestValue
 * reads one main attribute from the jar manifest of a class's code source.
 */
package pl.com.galmelix.crypto.library.helper;

import java.awt.Color;
import java.awt.Font;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeModel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.gui.resources.ImageLoader;
import pl.com.galmelix.xml.tasks.DataToSign;
import pl.com.galmelix.xml.tasks.DecryptingTask;
import pl.com.galmelix.xml.tasks.DecryptingTaskItem;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EncryptingTask;
import pl.com.galmelix.xml.tasks.EncryptingTaskItem;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.binary.SignatureItem;
import pl.com.galmelix.xml.tasks.embedded.Document2;
import pl.com.galmelix.xml.tasks.embedded.SignatureTask2;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;
import pl.com.galmelix.xml.tasks.sign.SignedDataObject;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;

public class Utils {
   /**
    * Holds 68 strings produced by the static initializer. Every method here addresses them by
    * fixed index, so the order in which the initializer fills the table must not change.
    */
   private static final String[] stringTable;

   /**
    * Returns the named main attribute from the manifest of the jar that loaded clazz. Any
    * exception in building the URL, opening it, casting or reading gives the empty string instead.
    */
   public static String getManifestValue(Class clazz) {
      URL location = clazz.getProtectionDomain().getCodeSource().getLocation();

      try {
         // Wraps the code-source location between two table strings to form the URL. The
         // connection must then be a JarURLConnection, or the cast throws and the empty string is
         // returned.
         URL url = new URL(new StringBuilder(stringTable[1]).append(location.toString()).append(stringTable[7]).toString());
         URLConnection urlConnection = url.openConnection();
         // A missing manifest or a missing attribute makes getManifest or getValue yield null,
         // which is either thrown and caught or returned as null.
         return (((JarURLConnection)urlConnection).getManifest()).getMainAttributes().getValue(stringTable[10]);
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * Throws URISyntaxException when an item's URI cannot be converted by fileName. Every getter on
    * signatureProperties must return a non-null array or list, since each is read without a null
    * check.
    */
   public static DefaultTreeModel buildSignatureTree(TaskList signatureProperties, Color bg) throws URISyntaxException {
      JLabel root = new JLabel();
      root.setText((MessageManagerLib.getMessage(stringTable[6])));
      root.setOpaque(true);
      root.setIcon(icon(stringTable[9]));
      root.setBackground(bg);
      // Six groups are collected here and appended under the root in a fixed order: signing,
      // verifying, time-stamping, archive, encrypting and decrypting tasks.
      SigningTask[] tasks = signatureProperties.getSigningTasks();
      VerifyingTask[] signed = signatureProperties.getVerifyingTasks();
      SignatureTaskList[] unsigned = signatureProperties.getTimeStampingTasks();
      EArchiwumTask[] keyData = signatureProperties.geteArchiwumTasks();
      List objections = signatureProperties.getEncryptingTaskList();
      List withdraws = signatureProperties.getDecryptingTaskList();
      TaskListTreeNode top = new TaskListTreeNode(root);

      // Each signing task gets one child node with three kinds of children: data items, PKCS7
      // parallel items and XAdES counter-signing items, appended in that order.
      for(int taskIndex = 0; taskIndex < tasks.length; ++taskIndex) {
         SigningTask task = tasks[taskIndex];
         JLabel taskLabel = new JLabel();
         taskLabel.setText(MessageManagerLib.getMessage(stringTable[20]));
         taskLabel.setOpaque(true);
         taskLabel.setBackground(bg);
         TaskListTreeNode taskListNode = new TaskListTreeNode(taskLabel);
         top.add(taskListNode);

         for(int pageIndex = 0; pageIndex < task.getSigningTaskItems().length; ++pageIndex) {
            SigningTaskItem page = task.getSigningTaskItems()[pageIndex];
            DataToSign documentReference = page.getDataToSign();
            String pageData;
            JLabel label;
            // Inline base64 data has no file name, so it shows a localized message and no icon. A
            // referenced file shows its name, with an icon keyed by its last three characters.
            if(documentReference.getBase64Binary() != null) {
               pageData = MessageManagerLib.getMessage(stringTable[46]);
               label = new JLabel();
               label.setText((pageData));
            } else {
               String filename = fileName(page.getDataToSign());
               // Takes the final three characters as the file type, so "report.pdf" gives "pdf".
               // The name must be at least three characters long.
               String fileType = filename.substring(filename.length() - 3, filename.length());
               pageData = filename;
               label = new JLabel();
               label.setText(filename);
               label.setIcon(icon(fileType));
            }

            label.setOpaque(true);
            label.setBackground(bg);
            TaskListTreeNode pageNode = new TaskListTreeNode(label);
            pageNode.setText(pageData);
            // Binds the node to its task and item so that selecting it can reach the underlying
            // data. The other branches bind their nodes through their own setters.
            pageNode.setPrimaryAndInfo(task, page);
            taskListNode.add(pageNode);
         }

         for(int selectionIndex = 0; selectionIndex < task.getPKCS7ParallelSigningItems().length; ++selectionIndex) {
            SigningItemElement contentSelection = task.getPKCS7ParallelSigningItems()[selectionIndex];
            // The label text starts as a localized prefix plus a separator. The branches below
            // append either an inline-data message or the file name.
            String text = MessageManagerLib.getMessage(stringTable[56]) + stringTable[65];
            String message;
            JLabel label;
            // A reference uses its primary object when present and otherwise its fallback, which
            // is then assumed to be non-null.
            if(contentSelection.getReference().getPrimary() != null) {
               message = MessageManagerLib.getMessage(stringTable[43]);
               label = new JLabel();
               if(contentSelection.getReference().getPrimary().getBase64Binary() != null) {
                  text = text + MessageManagerLib.getMessage(stringTable[42]);
               } else {
                  String fileName = fileName(contentSelection.getReference().getPrimary());
                  // In this branch, message is the file name followed by a localized suffix. That
                  // same text becomes the node's text and the tail of the label.
                  message = fileName + MessageManagerLib.getMessage(stringTable[39]);
                  text = text + message;
               }

               label.setText(text);
            } else {
               SignedDataObject source = contentSelection.getReference().getFallback();
               label = new JLabel();
               if(source.getBase64Binary() != null) {
                  message = MessageManagerLib.getMessage(stringTable[4]);
                  text = text + message;
               } else {
                  message = fileName(source);
                  text = text + MessageManagerLib.getMessage(stringTable[12]) + message;
               }

               label.setText(text);
            }

            label.setOpaque(true);
            label.setBackground(bg);
            TaskListTreeNode selectionNode = new TaskListTreeNode(label);
            selectionNode.setText(message);
            selectionNode.setPageInfo(task, contentSelection);
            taskListNode.add(selectionNode);
         }

         for(int counterIndex = 0; counterIndex < task.getXAdESCounterSigningItems().length; ++counterIndex) {
            SignatureItem counterSignature = task.getXAdESCounterSigningItems()[counterIndex];
            String text = MessageManagerLib.getMessage(stringTable[11]) + stringTable[62];
            JLabel label = new JLabel();
            String message;
            // Non-null key-info content means the counter-signature is inline. Otherwise its name
            // comes from the last segment of the key-info URI.
            if(counterSignature.getKeyInfo().getContent() != null) {
               text = text + MessageManagerLib.getMessage(stringTable[22]);
               message = MessageManagerLib.getMessage(stringTable[4]);
            } else {
               String fileName = ByteUtils.getFileName(counterSignature.getKeyInfo().getUri().toURI());
               message = fileName;
               text = text + fileName;
            }

            label.setText(text);
            label.setOpaque(true);
            label.setBackground(bg);
            TaskListTreeNode counterNode = new TaskListTreeNode(label);
            counterNode.setText(message);
            counterNode.setCounterResult(task, counterSignature);
            taskListNode.add(counterNode);
         }
      }

      // Each verifying task gets one node per document. Under each document node sits one child
      // per signature found in that document.
      for(int groupIndex = 0; groupIndex < signed.length; ++groupIndex) {
         VerifyingTask group = signed[groupIndex];
         JLabel groupLabel = new JLabel();
         groupLabel.setText(MessageManagerLib.getMessage(stringTable[57]));
         groupLabel.setOpaque(true);
         groupLabel.setBackground(bg);
         TaskListTreeNode groupNode = new TaskListTreeNode(groupLabel);
         top.add(groupNode);

         for(int documentIndex = 0; documentIndex < group.getVerifyingTaskItems().length; ++documentIndex) {
            VerifyingTaskItem document = group.getVerifyingTaskItems()[documentIndex];
            String message;
            JLabel label;
            if(document.getSignatureContainer().getBase64Binary() != null) {
               message = MessageManagerLib.getMessage(stringTable[4]);
               label = new JLabel();
               label.setText(message);
            } else {
               String fileName = fileName(document.getSignatureContainer());
               int extensionStart = fileName.lastIndexOf("");
               if(extensionStart == -1) {
                  extensionStart = 0;
               }

               // The extension taken here serves as the icon key, as the three-character suffix
               // does in the other branches.
               String extension = fileName.substring(extensionStart, fileName.length());
               message = fileName;
               label = new JLabel();
               label.setText(fileName);
               label.setIcon(icon(extension));
            }

            label.setOpaque(true);
            label.setBackground(bg);
            TaskListTreeNode documentNode = new TaskListTreeNode(label);
            documentNode.setText(message);
            documentNode.setContext(group, document);
            groupNode.add(documentNode);
            Signature[] entries = document.getSignatures();
            int entryCount = entries.length;

            // Each signature child is labelled with its format value, a separator, a localized
            // word and its id. A null format prints as "null" through String.valueOf.
            for(int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
               Signature entry = entries[entryIndex];
               String text = String.valueOf(entry.getFormat() == null ? null : entry.getFormat().getValue()) + stringTable[62] + MessageManagerLib.getMessage(stringTable[23]) + entry.getId();
               JLabel entryLabel = new JLabel(text);
               entryLabel.setOpaque(true);
               entryLabel.setBackground(bg);
               TaskListTreeNode entryNode = new TaskListTreeNode(entryLabel);
               // Signature children carry the document's message as their node text, so they
               // display the same name as their parent.
               entryNode.setContextWithExtra(group, document, entry);
               entryNode.setText(message);
               documentNode.add(entryNode);
            }
         }
      }

      // Each time-stamping list gets one node whose children are its parts, followed by its
      // signatures. Both kinds follow the inline-or-file labelling rule used above.
      for(int groupIndex = 0; groupIndex < unsigned.length; ++groupIndex) {
         SignatureTaskList part = unsigned[groupIndex];
         JLabel partLabel = new JLabel();
         partLabel.setText(stringTable[13]);
         partLabel.setOpaque(true);
         partLabel.setBackground(bg);
         TaskListTreeNode partNode = new TaskListTreeNode(partLabel);
         top.add(partNode);

         for(int headerIndex = 0; headerIndex < part.getPartArray().length; ++headerIndex) {
            Document2 header = part.getPartArray()[headerIndex];
            String prefix = stringTable[51];
            String message;
            JLabel label;
            if(header.getInfo().getBase64Binary() != null) {
               message = stringTable[61];
               label = new JLabel();
               label.setText(prefix + message);
            } else {
               String fileName = fileName(header.getInfo());
               String fileType = fileName.substring(fileName.length() - 3, fileName.length());
               message = fileName;
               label = new JLabel();
               label.setText(prefix + fileName);
               label.setIcon(icon(fileType));
            }

            label.setOpaque(true);
            label.setBackground(bg);
            TaskListTreeNode headerNode = new TaskListTreeNode(label);
            headerNode.setText(message);
            headerNode.setHeaderAndFooter(part, header);
            partNode.add(headerNode);
         }

         for(int footerIndex = 0; footerIndex < part.getSignatureArray().length; ++footerIndex) {
            SignatureTask2 footer = part.getSignatureArray()[footerIndex];
            String prefix = stringTable[47];
            String message;
            JLabel label;
            if(footer.getSignature().getBase64Binary() != null) {
               message = stringTable[49];
               label = new JLabel();
               label.setText(prefix + message);
            } else {
               String fileName = fileName(footer.getSignature());
               String fileType = fileName.substring(fileName.length() - 3, fileName.length());
               message = fileName;
               label = new JLabel();
               label.setText(prefix + fileName);
               label.setIcon(icon(fileType));
            }

            label.setOpaque(true);
            label.setBackground(bg);
            TaskListTreeNode footerNode = new TaskListTreeNode(label);
            footerNode.setText(message);
            footerNode.setHeaderAndFooterDetails(part, footer);
            partNode.add(footerNode);
         }
      }

      // Each archive task gets a key node with exactly one data child. That child holds all of the
      // task's items at once rather than one node per item.
      for(int keyIndex = 0; keyIndex < keyData.length; ++keyIndex) {
         EArchiwumTask key = keyData[keyIndex];
         JLabel keyLabel = new JLabel();
         keyLabel.setText(stringTable[58]);
         keyLabel.setOpaque(true);
         keyLabel.setBackground(bg);
         TaskListTreeNode keyNode = new TaskListTreeNode(keyLabel);
         top.add(keyNode);
         JLabel dataLabel = new JLabel();
         dataLabel.setText(stringTable[40]);
         dataLabel.setOpaque(true);
         dataLabel.setBackground(bg);
         TaskListTreeNode dataNode = new TaskListTreeNode(dataLabel);
         dataNode.setNodeKeyData(key, key.geteArchiwumTaskItems());
         keyNode.add(dataNode);
      }

      // The encrypting and decrypting lists are raw, so each element is cast. Any element of
      // another type throws ClassCastException.
      Iterator objectionIterator = objections.iterator();

      while(objectionIterator.hasNext()) {
         EncryptingTask objection = (EncryptingTask)objectionIterator.next();
         JLabel objectionLabel = new JLabel();
         objectionLabel.setText(stringTable[55]);
         objectionLabel.setOpaque(true);
         objectionLabel.setBackground(bg);
         TaskListTreeNode objectionNode = new TaskListTreeNode(objectionLabel);
         top.add(objectionNode);

         // The item list is fetched again on each pass, so it must return the same contents every
         // time it is called.
         for(int itemIndex = 0; itemIndex < objection.getEncryptingTaskItems().size(); ++itemIndex) {
            EncryptingTaskItem item = objection.getEncryptingTaskItems().get(itemIndex);
            String prefix = stringTable[18];
            String message;
            JLabel label;
            if(item.getDataToEncrypt().getBase64Binary() != null) {
               message = stringTable[49];
               label = new JLabel();
               label.setText(prefix + message);
            } else {
               String fileName = fileName(item.getDataToEncrypt());
               String fileType = fileName.substring(fileName.length() - 3, fileName.length());
               message = fileName;
               label = new JLabel();
               label.setText(prefix + fileName);
               label.setIcon(icon(fileType));
            }

            label.setOpaque(true);
            label.setBackground(bg);
            TaskListTreeNode itemNode = new TaskListTreeNode(label);
            itemNode.setText(message);
            itemNode.setMetaData(objection, item);
            objectionNode.add(itemNode);
         }
      }

      Iterator withdrawIterator = withdraws.iterator();

      while(withdrawIterator.hasNext()) {
         DecryptingTask withdrawal = (DecryptingTask)withdrawIterator.next();
         JLabel withdrawLabel = new JLabel();
         withdrawLabel.setText(stringTable[59]);
         withdrawLabel.setOpaque(true);
         withdrawLabel.setBackground(bg);
         TaskListTreeNode withdrawNode = new TaskListTreeNode(withdrawLabel);
         top.add(withdrawNode);

         for(int itemIndex = 0; itemIndex < withdrawal.getDecryptingTaskItems().size(); ++itemIndex) {
            DecryptingTaskItem item = withdrawal.getDecryptingTaskItems().get(itemIndex);
            String prefix = stringTable[8];
            String message;
            JLabel label;
            if(item.getEncryptedData().getBase64Binary() != null) {
               message = stringTable[49];
               label = new JLabel();
               label.setText(prefix + message);
            } else {
               String fileName = fileName(item.getEncryptedData());
               String fileType = fileName.substring(fileName.length() - 3, fileName.length());
               message = fileName;
               label = new JLabel();
               label.setText(prefix + fileName);
               label.setIcon(icon(fileType));
            }

            label.setOpaque(true);
            label.setBackground(bg);
            TaskListTreeNode itemNode = new TaskListTreeNode(label);
            itemNode.setText(message);
            itemNode.setSummaryData(withdrawal, item);
            withdrawNode.add(itemNode);
         }
      }

      // The root node, with all six groups attached, becomes the model's root.
      return new DefaultTreeModel(top);
   }

   /** A data object's file name (the last segment of its URI's path). */
   private static String fileName(pl.com.galmelix.xml.tasks.DataObject data) throws URISyntaxException {
      // Converts the data object's URI to java.net.URI and keeps the last path segment, so a path
      // ending in "/docs/a.xml" gives "a.xml".
      return ByteUtils.getFileName(data.getURI().toURI());
   }

   /** The icon of a file type or of the tree's root, from the window's images. */
   private static javax.swing.ImageIcon icon(String name) {
      byte[] image = ImageLoader.loadImage(name);
      // A name with no matching image gives a null icon, and JLabel.setIcon(null) simply shows no
      // icon.
      return image == null ? null : new javax.swing.ImageIcon(image);
   }

   public static void makeBold(JLabel label) {
      // deriveFont keeps the current face and size and changes only the style. Setting the same
      // text again and calling revalidate makes the layout account for the wider bold glyphs.
      label.setFont((label.getFont().deriveFont(Font.BOLD)));
      label.setText(label.getText());
      label.revalidate();
   }

   public static void makePlain(JLabel label) {
      // Mirrors makeBold by restoring the plain style with the same face and size.
      label.setFont((label.getFont().deriveFont(Font.PLAIN)));
      label.setText(label.getText());
      label.revalidate();
   }

   /**
    * Subtracts 55 from each channel and clamps the result at 0, so (238,238,238) becomes
    * (183,183,183) and (30,100,200) becomes (0,45,145). Repeated calls keep darkening the colour
    * until every channel reaches 0.
    */
   public static void darkenBackground(JLabel label) {
      int red = label.getBackground().getRed() - 55;
      if(red < 0) {
         red = 0;
      }

      int green = label.getBackground().getGreen() - 55;
      if(green < 0) {
         green = 0;
      }

      int blue = label.getBackground().getBlue() - 55;
      if(blue < 0) {
         blue = 0;
      }

      label.setBackground(new Color(red, green, blue));
   }

   public static void setRedForeground(JLabel label) {
      label.setForeground(Color.RED);
   }

   public static void setGreenForeground(JLabel label) {
      // Color.GREEN is (0,255,0), so the clamped result is (0,200,0). The second setForeground
      // then sets Color.GREEN itself, and that is the colour the label keeps.
      int red = Color.GREEN.getRed() - 55;
      if(red < 0) {
         red = 0;
      }

      int green = Color.GREEN.getGreen() - 55;
      if(green < 0) {
         green = 0;
      }

      int blue = Color.GREEN.getBlue() - 55;
      if(blue < 0) {
         blue = 0;
      }

      label.setForeground(new Color(red, green, blue));
      label.setForeground(Color.GREEN);
   }

   /**
    * Replaces the node's label with a new JLabel instead of changing the old one. Only the icon
    * and text are copied over, and the font is the new label's default font in bold.
    */
   public static void makeNodeBold(TaskListTreeNode node) {
      // The user object must be a JLabel, as buildSignatureTree creates, or the cast throws
      // ClassCastException.
      JLabel label = (JLabel)node.getUserObject();
      JLabel node_bl = new JLabel();
      node_bl.setIcon(label.getIcon());
      node_bl.setFont((node_bl.getFont().deriveFont(Font.BOLD)));
      node_bl.setText(label.getText());
      node_bl.setOpaque(true);
      node.setUserObject(node_bl);
   }

   /**
    * Concatenates table fragments and localized messages into a single description. The sections
    * follow a fixed order: signature source, certificate, signing time, archive time-stamp,
    * signature time-stamp, and then one entry per reference.
    */
   public static String describeSignature(SignatureWrapper signature) {
      String desc_tmp = stringTable[24];
      desc_tmp = desc_tmp + stringTable[14] + MessageManagerLib.getMessage(stringTable[63]) + stringTable[32];
      // A signature held in a buffer has no file, so it shows a localized message. Otherwise the
      // description names the file and the signature element.
      if(signature.getSignatureBuffer() != null) {
         desc_tmp = desc_tmp + MessageManagerLib.getMessage(stringTable[15]);
      } else {
         String signature_file = "";
         URI signatureURI = signature.getSignatureFile();
         // A URI whose scheme is present and differs from the compared table string is shown
         // whole. Otherwise only its path is shown, with its first character removed.
         if(signatureURI.getScheme() != null && !signatureURI.getScheme().equalsIgnoreCase(stringTable[30])) {
            signature_file = signatureURI.toString();
         } else {
            signature_file = signature.getSignatureFile().getPath();
            if(signature_file.startsWith("")) {
               signature_file = signature_file.substring(1, signature_file.length());
            }
         }

         desc_tmp = desc_tmp + signature_file;
         desc_tmp = desc_tmp + stringTable[27] + signature.getSignatureElement();
      }

      desc_tmp = desc_tmp + stringTable[26];
      // The certificate block appears only when a signing certificate exists. It shows the
      // certificate subject, then one classification line.
      if(signature.getSigningCertificate() != null) {
         desc_tmp = desc_tmp + stringTable[60] + MessageManagerLib.getMessage(stringTable[38]) + stringTable[41];
         desc_tmp = desc_tmp + signature.getCertificateSubject();
         desc_tmp = desc_tmp + stringTable[3];
         // The type is checked against four constants in turn. Any other value, including null,
         // falls through to the final branch.
         if(signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.NON_DETERMINED) {
            desc_tmp = desc_tmp + stringTable[17] + MessageManagerLib.getMessage(stringTable[44]) + stringTable[25];
         } else if(signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED) {
            desc_tmp = desc_tmp + stringTable[21] + MessageManagerLib.getMessage(stringTable[33]) + stringTable[64];
         } else if(signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
            desc_tmp = desc_tmp + stringTable[2] + MessageManagerLib.getMessage(stringTable[66]) + stringTable[64];
         } else if(signature.getSigningCertificate().getCertificateType() == SupportedCertificateType.QUALIFIED) {
            desc_tmp = desc_tmp + stringTable[67] + MessageManagerLib.getMessage(stringTable[0]) + stringTable[64];
         } else {
            desc_tmp = desc_tmp + stringTable[19] + MessageManagerLib.getMessage(stringTable[54]) + stringTable[64];
         }

         desc_tmp = desc_tmp + stringTable[29];
      }

      // The signing time and the archive time-stamp each add their section only when they are
      // present, and both are formatted by DateUtils.formatDate.
      if(signature.getSigningTime() != null) {
         desc_tmp = desc_tmp + stringTable[36] + MessageManagerLib.getMessage(stringTable[52]) + stringTable[31];
         desc_tmp = desc_tmp + DateUtils.formatDate(signature.getSigningTime());
         desc_tmp = desc_tmp + stringTable[48];
      }

      TimeStampWrapper archiveTimeStamp = signature.getArchiveTimeStamp();
      if(archiveTimeStamp != null) {
         desc_tmp = desc_tmp + stringTable[3] + MessageManagerLib.getMessage(stringTable[45]) + stringTable[50];
         desc_tmp = desc_tmp + DateUtils.formatDate(archiveTimeStamp.getTimeStampTime());
         desc_tmp = desc_tmp + stringTable[48];
      }

      // The signature time-stamp section is always added. When there is no time-stamp, a localized
      // message fills its place.
      desc_tmp += stringTable[3] + MessageManagerLib.getMessage(stringTable[37]) + stringTable[28];
      if(signature.getSignatureTimeStamp() != null) {
         desc_tmp += DateUtils.formatDate(signature.getSignatureTimeStamp().getTimeStampTime());
      } else {
         desc_tmp += MessageManagerLib.getMessage(stringTable[34]);
      }

      // getReferenceWrappers must not return null. Each reference shows a localized message for
      // inline data, a different one when there is no URI, and otherwise the URI itself.
      Iterator it = signature.getReferenceWrappers().iterator();

      while(it.hasNext()) {
         ReferenceWrapper reference = (ReferenceWrapper)it.next();
         desc_tmp = desc_tmp + stringTable[48];
         desc_tmp = desc_tmp + stringTable[3] + MessageManagerLib.getMessage(stringTable[5]) + stringTable[28];
         if(reference.getData() != null) {
            desc_tmp = desc_tmp + MessageManagerLib.getMessage(stringTable[53]);
         } else if(reference.getUri() == null) {
            desc_tmp = desc_tmp + MessageManagerLib.getMessage(stringTable[16]);
         } else {
            desc_tmp = desc_tmp + reference.getUri();
         }
      }

      // A closing table fragment ends the description after the last reference.
      desc_tmp = desc_tmp + stringTable[35];
      if(TaskProcessor.getMarker() != null) {
         TaskListTreeNode.setSharedState(new int[1]);
      }

      return desc_tmp;
   }

   private static URISyntaxException wrapException(URISyntaxException exception) {
      return exception;
   }

   static {
      // Decodes the string table: two encoded blocks of length-prefixed chunks, each block XOR-ed with its own key.
      String[] table = new String[68];
      // count is the next free slot in the table, and it advances once per decoded chunk.
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      int chunkLength = 17;
      // position starts at -1 because it is incremented before every read. This skips the length
      // character that sits in front of each chunk.
      int position = -1;
      int key = 81;
      boolean secondBlock = false;

      while(true) {
         ++position;
         char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            // The mask cycles through seven values by character index. Each character is XOR-ed
            // with the block key combined with the mask for its position.
            switch(index % 7) {
            case 0:
               mask = 118;
               break;
            case 1:
               mask = 50;
               break;
            case 2:
               mask = 22;
               break;
            case 3:
               mask = 124;
               break;
            case 4:
               mask = 44;
               break;
            case 5:
               mask = 111;
               break;
            default:
               mask = 21;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         // Each decoded chunk is interned, and it fills the next slot of the table.
         table[count++] = new String(chars).intern();
         position += chunkLength;
         // The character just after a chunk gives the length of the next chunk. When a block runs
         // out, the second block is loaded with its own first length and key, and once the second
         // block runs out the loop ends.
         if(position < encodedLength) {
            chunkLength = encoded.charAt(position);
         } else if(!secondBlock) {
            secondBlock = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 20;
            position = -1;
            key = 59;
         } else {
            break;
         }
      }

      // The field is assigned only after both blocks are fully decoded, so every method sees a
      // complete table.
      stringTable = table;
   }
}
