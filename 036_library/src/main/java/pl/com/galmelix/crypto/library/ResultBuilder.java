/*
 * Builds verification report entries and warnings for signed content. A referenced container's
 * signature files become reportable elements with references, key-info errors and an optional
 * certificate reference list. Warning and error reports are attached to signed elements, time
 * stamps and container elements. Message text is looked up through MessageManagerLib by positions
 * in the static messageKeys table, then extended or formatted with certificate subject and serial.
 * Most public methods act only when getEnabled() is false, and several also depend on the
 * ConfigFlags strict or relaxed mode, which is read on every call.
 */
package pl.com.galmelix.crypto.library;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import pl.com.galmelix.crypto.common.utils.ContainerUtils;
import pl.com.galmelix.crypto.common.utils.PathUtils;
import pl.com.galmelix.crypto.common.utils.ReferenceUtils;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.WrappedSource;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.SettingsError;
import pl.com.galmelix.xml.XmlConfig;
import pl.com.galmelix.xml.model.CertificateConfig;
import pl.com.galmelix.xml.model.ContentUri;
import pl.com.galmelix.xml.model.ElementReport;
import pl.com.galmelix.xml.model.ErrorList;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.model.ErrorReport;
import pl.com.galmelix.xml.model.KeyInfoWrapper;
import pl.com.galmelix.xml.model.ReferenceCollection;
import pl.com.galmelix.xml.model.ReferenceItem;
import pl.com.galmelix.xml.model.ReferenceList;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.model.Reportable;
import pl.com.galmelix.xml.model.ReportableElement;
import pl.com.galmelix.xml.model.SignatureAlgorithmInfo;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.model.SignedElement;
import pl.com.galmelix.xml.model.SignedTimeStamp;
import pl.com.galmelix.xml.model.SignerContext;
import pl.com.galmelix.xml.naming.SignatureNaming;
import pl.com.galmelix.xml.signature.SignatureFile;

public class ResultBuilder {

   private Settings settings;

   private boolean enabled;

   private boolean embedTimestamp;

   private boolean includeTsl;

   /**
    * Fixed-position key table: most entries are message keys passed to MessageManagerLib, and one
    * entry is compared with a URI scheme when resolving certificate locations.
    */
   private static final String[] messageKeys;

   /**
    * Reads the signature files behind refUri and turns each into a ReportableElement. Any failure,
    * including a malformed URI, is routed through rethrow.
    */
   private void addReferenceEntries(SignerContext context, SignatureContainer container, ContentUri refUri, int level) throws Exception {
      try {
         SignatureFile[] files = ContainerUtils.readSignatureFiles(refUri.getUri(), false);
         // Read once so every file in this call uses the same mode.
         boolean strict = ConfigFlags.isStrict();

         for(int i = 0; i < files.length; ++i) {

            // Every file starts as BES and may be raised to T further down.
            files[i].setSignatureType(SignatureType.ASICS_XADES_BES);
            ReportableElement element = new ReportableElement();
            
            element.setUri(new URI(files[i].getLocation()));
            element.setProfile(XmlConfig.getDefaultProfile());
            String mainSourceName = SignatureNaming.getMainSourceName(files[i]);
            // Reset for each file. It stays null when the file has no source names, or when the
            // mode is not strict.
            ReferenceCollection collection = null;
            
            String[] sources = ReferenceUtils.getSourceNames(files[i]);

            for(int j = 0; j < sources.length; ++j) {

               WrappedSource wsource = ReferenceUtils.wrap(ReferenceUtils.getSource(files[i], sources[j]));

               // Outside strict mode the loop ends at the first source after wrapping it, so no
               // reference items are collected.
               if(!strict) break;

               ReferenceItem item = null;
               
               // A null source name yields an item with a null URI instead of failing in the URI
               // constructor.
               if(sources[j] != null) {

                  item = this.createReferenceItem(wsource, new URI(sources[j]));

                  if(!strict) {
                     item = this.createReferenceItem(wsource, null);
                  }
                  
               } else {
                  item = this.createReferenceItem(wsource, null);
               }
               
               // In strict mode the collection is created only on the first item, so all items of
               // one file share it.
               if((!strict) || collection == null )collection = new ReferenceCollection();
               
               collection.getItems().add(item);

            }
            
            // a file with time-stamped references is raised to the T level
            if(strict)
               if(collection != null) {
                  // Example: three references of which one carries a time stamp give a count of 1,
                  // so the file becomes ASICS_XADES_T.
                  if(collection.countTimestamps() > 0) {
                     files[i].setSignatureType(SignatureType.ASICS_XADES_T);
                  }
               }

            element.setReferences(collection);
            // Must follow the possible upgrade above, so the reported format matches the final
            // signature type.
            element.setSignatureFormat(files[i].getSignatureType().getSignatureFormat());
            ErrorList msgList;
  
            // The resulting error list is carried by the key info rather than by the element
            // itself.
            msgList = this.buildDataElement(collection, context.getOptions().getDataOptions(), mainSourceName);
  
            
            KeyInfoWrapper keyInfo = new KeyInfoWrapper();
            
            keyInfo.setErrorList(msgList);
            element.setKeyInfo(keyInfo);
            CertificateConfig certConfig = context.getOptions().getCertificateConfig();

            // A missing config or mode 0 adds no reference list. Mode 1 adds an algorithm entry
            // with an empty value, and any other mode adds a content URI.
            if(certConfig != null && certConfig.getMode() != 0) {
               ReferenceList refList = new ReferenceList();
  
               if(certConfig.getMode() == 1) {
                  
                  SignatureAlgorithmInfo info = new SignatureAlgorithmInfo();
                  
                  info.setValue("");
                  refList.setAlgorithm(info);
               } else {
                  ContentUri content = new ContentUri();
                  String location = certConfig.getLocation();
                  URI certUri = new URI(location);
                  String scheme = certUri.getScheme();
                                 
                  // a local directory gets the container's base path, and the file name where needed
                  if(scheme == null || scheme.isEmpty() || scheme.equalsIgnoreCase(messageKeys[50])) {
                  
                     // Only the URI path is used, so the location is checked as a local file.
                     File tslCache = new File(certUri.getPath());
                  
                     if(tslCache.exists() && tslCache.isDirectory()) {
                        String tslCacheRootDir = "";
  
                        // The root part stays empty unless the container descriptor has a base
                        // URI, which is then normalized.
                        if(container.getDescriptor().getBaseUri() != null && container.getDescriptor().getBaseUri().getUri() != "") {
                           tslCacheRootDir = PathUtils.normalizePath(container.getDescriptor().getBaseUri().getUri());
                        }
  
                        // With several files, or with no base path, the file name is appended so
                        // each file gets its own location. A single file under a base path uses
                        // just the prefix plus the base path.
                        if(files.length > 1 || tslCacheRootDir == "") {
                           location = PathUtils.asDirectoryPrefix(location) + tslCacheRootDir + SignatureNaming.getFileName(files[i]);
                        } else {
                           location = PathUtils.asDirectoryPrefix(location) + tslCacheRootDir;
                        }
                     }
                  }
                  // When the scheme is not local, or the path is not an existing directory, the
                  // configured location is used unchanged.
                  content.setUri(location);
                  refList.setContent(content);
               }
               element.setReferenceList(refList);
            }
        
            // Outside strict mode the element is built but not added to the container.
            if(strict) {
               container.getElementList().add(element);
            }
         }
      } catch(Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Passes one warning with code 2011 to appendWarning, formatted with the subject as {0} and the
    * serial as {1}.
    */
   public void addCertificateWarnings(KeyCertInfo info, SignedElement[] elements) {
      if(!this.getEnabled()) {
         String msg = MessageManagerLib.getMessage(messageKeys[53]);
         String msg2 = MessageFormat.format(msg, new Object[]{info.getBasicSubject(),info.getSerial()});
         this.appendWarning(elements, msg2, 2011);
      }
   }

   /**
    * Same message pattern as the certificate warning, but sent through appendTimeStampWarning for
    * time stamps.
    */
   public void addTimeStampWarnings(KeyCertInfo info, SignedTimeStamp[] signedTimeStamps) {
      if(!this.getEnabled()) {
         String msg = MessageManagerLib.getMessage(messageKeys[9]);
         String warningMsg = MessageFormat.format(msg, new Object[]{info.getBasicSubject(), info.getSerial()});
         this.appendTimeStampWarning(signedTimeStamps, warningMsg, 2011);
      }
   }

   /**
    * Skipped only when strict mode and getEnabled() are both true. Otherwise the settings message
    * plus the certificate description goes out with code 2019.
    */
   public void addSettingsWarning(KeyCertInfo[] info, SettingsError errorKey, SignedElement[] elements) {
      boolean strict = ConfigFlags.isStrict();

      if(!(strict && this.getEnabled())) {
         String msg = this.formatMessage(errorKey);
         this.appendWarning(elements, msg + describeCertificates(info), 2019);
      }

   }

   /**
    * Skipped only when the mode is not relaxed and getEnabled() is true.
    */
   public void addSettingsTimeStampWarning(KeyCertInfo[] info, SettingsError warningKey, SignedTimeStamp[] timeStamps) {
      boolean relaxed = ConfigFlags.isRelaxed();
      if(!(!relaxed && this.getEnabled())) {
         String msg = this.formatMessage(warningKey);
         this.appendTimeStampWarning(timeStamps, msg + describeCertificates(info), 2019);
      }

   }

   /**
    * Builds one message text: the base text, then one of two suffixes, then the certificate
    * description. It reports that text on every object, reference and time stamp, and on every
    * element of every container.
    */
   public void addCertificateMessages(KeyCertInfo[] certs, boolean detailed, TaskList signed) {
      boolean strict = ConfigFlags.isStrict();
      if(!this.getEnabled()) {
         String msg = MessageManagerLib.getMessage(messageKeys[83]);
         int category = 2013;
         
         // The first suffix is chosen only when strict mode and the detailed flag are both true,
         // and the second in all other cases.
         if(strict && detailed) {
            msg = msg + MessageManagerLib.getMessage(messageKeys[80]);
         } else {
            msg = msg + MessageManagerLib.getMessage(messageKeys[74]);
         }

         msg = msg + this.describeCertificates(certs);
         
         for(int i = 0; i < signed.getSignedElements().length; ++i) {
            SignedElement signedElement = signed.getSignedElements()[i];
            // Groups the three arrays so a single loop covers them. An empty array simply adds no
            // reports.
            Reportable[][] m = new Reportable[][]{signedElement.getObjects(), signedElement.getReferences(), signedElement.getTimestamps()};

            for(int k = 0; k < m.length; ++k) {
               for(int l = 0; l < m[k].length; ++l) {
                  Reportable marker = m[k][l];
                  // Each marker gets its own level-1 Result and report, while all of them share
                  // the same message text and category 2013.
                  Result reportMsg = new Result(MessageManagerLib.getMessage(messageKeys[61]), 1);
                  Description loc = new Description(msg, category);
                  ErrorReport report = new ErrorReport();
                  report.setMessage(reportMsg);
                  report.setLocation(loc);
                  marker.addReport(report);
               }
            }
         }

         for(int i = 0; i < signed.getGroups().length; ++i) {
            SignatureContainer[] container = signed.getGroups()[i].getContainers();

            for(int k = 0; k < container.length; ++k) {
               SignatureContainer containerMark = container[k];
               Result msg2 = new Result(MessageManagerLib.getMessage(messageKeys[63]), 2);
               Description loc = new Description(msg, category);
               // One level-2 report per container is created and the same instance is added to
               // each of its elements.
               ElementReport report = new ElementReport();
               report.setMessage(msg2);
               report.setLocation(loc);
               ReportableElement[] elements = containerMark.getElements();

               for(int l = 0; l < elements.length; ++l) {
                  elements[l].addReport(report);
               }
            }
         }
      }

   }
}
