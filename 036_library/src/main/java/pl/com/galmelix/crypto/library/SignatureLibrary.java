/*
 * Builds XML task documents for signing, verifying and certificate signing, runs them through one
 * TaskProcessor per instance, and returns the processor's result as a string. Inputs arrive as
 * URIs, Base64 text or raw bytes. The private builders turn them into SignedElement, VerifyTask,
 * CertificateTask or SignBatch entries inside a TaskList. Calls that take a password, and some
 * that don't, run through executeTaskList, which picks the password handler. Static helpers handle
 * Base64 through PublicProvider, cut values out of result text, export signatures, describe
 * certificates, reduce result XML to an ItemInfo and filter a fetched certificate chain.
 * IssuerInfo.embedded and the TransportSettings debug mode are static, so every instance shares
 * them.
 */
package pl.com.galmelix.crypto.library;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import org.apache.xml.security.utils.Base64;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.helper.SignatureInfoHelper;
import pl.com.galmelix.crypto.library.simple.SimpleUtils;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.ICryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportMessage;
import pl.com.galmelix.transport.TransportSettings;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlConfig;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.CertificateEncoding;
import pl.com.galmelix.xml.model.CertificateInfo;
import pl.com.galmelix.xml.model.CertificateItem;
import pl.com.galmelix.xml.model.CertificateList;
import pl.com.galmelix.xml.model.CertificateReport;
import pl.com.galmelix.xml.model.CertificateTask;
import pl.com.galmelix.xml.model.ContentData;
import pl.com.galmelix.xml.model.ContentUri;
import pl.com.galmelix.xml.model.DereferenceOption;
import pl.com.galmelix.xml.model.DigestInfo;
import pl.com.galmelix.xml.model.DocumentData;
import pl.com.galmelix.xml.model.EngineConfig;
import pl.com.galmelix.xml.model.EntryInput;
import pl.com.galmelix.xml.model.ErrorList;
import pl.com.galmelix.xml.model.ErrorTypeB;
import pl.com.galmelix.xml.model.ErrorTypeD;
import pl.com.galmelix.xml.model.InputData;
import pl.com.galmelix.xml.model.IssuerInfo;
import pl.com.galmelix.xml.model.KeyInfoWrapper;
import pl.com.galmelix.xml.model.KeyUsageInfo;
import pl.com.galmelix.xml.model.OutputData;
import pl.com.galmelix.xml.model.OutputFormat;
import pl.com.galmelix.xml.model.PayloadData;
import pl.com.galmelix.xml.model.ReportableElement;
import pl.com.galmelix.xml.model.ResultOutput;
import pl.com.galmelix.xml.model.SignBatch;
import pl.com.galmelix.xml.model.SignBatchItem;
import pl.com.galmelix.xml.model.SignRequest;
import pl.com.galmelix.xml.model.SignResult;
import pl.com.galmelix.xml.model.SignatureAlgorithmInfo;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.model.SignedElement;
import pl.com.galmelix.xml.model.SigningCertificateInfo;
import pl.com.galmelix.xml.model.TaskEntry;
import pl.com.galmelix.xml.model.TransformElement;
import pl.com.galmelix.xml.model.VerifyResult;
import pl.com.galmelix.xml.model.VerifyTask;
import pl.com.galmelix.xml.model.engine.EngineParams;

import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.CertificatePoliciesExtension;
import sun.security.x509.PolicyInformation;

/**
 * Instance methods use the single taskProcessor. Several signing entry points reset it in a
 * finally block, so a signing certificate set for one call does not carry into the next one. The
 * static helpers need no instance. close() shuts down the registered crypto providers, not the
 * processor.
 */
public final class SignatureLibrary implements AutoCloseable {
   /**
    * Created once in the constructor and never replaced; every instance operation delegates to it,
    * so this object has the same thread-safety as the processor.
    */
   private TaskProcessor taskProcessor;
   /**
    * Built once by the static initializer below. Methods pick entries by fixed index as markers,
    * separators, charset names, transform types and error messages, so reordering the table
    * changes the meaning of every index used below.
    */
   private static final String[] LITERALS;

   static {
      // Holds 33 slots; the two chunks fill consecutive slots, and together they must produce
      // exactly that many strings or later indexes fail.
      String[] decoded = new String[33];
      // The first chunk starts at slot 0; its returned count is the first free slot, which is
      // where the second chunk begins.
      int count = decodeLiterals(decoded, 0, "", 9, 17);
      decodeLiterals(decoded, count, "", 6, 57);
      LITERALS = decoded;
   }

   // Each encoded chunk holds its strings back to back; every string but the first is preceded by its length.
   private static int decodeLiterals(String[] target, int index, String data, int firstLength, int key) {
      // firstLength gives the size of the first string only; each later size is read from the data
      // itself, one char before the string it measures. Example: with firstLength 2, data of two
      // chars, then a char of value 3, then three chars yields two strings and returns index + 2.
      int length = firstLength;
      int position = 0;
      while (true) {
         // substring throws if a stored length runs past the end of data, so every length must
         // match the chunk exactly.
         char[] chars = data.substring(position, position + length).toCharArray();
         int i = 0;
         // The body runs before the bound check, so each stored string must be at least one char
         // long or chars[0] is out of range.
         do {
            // The mask is key XOR a value that repeats every 7 positions, counted from 0 within
            // each string. Example: position 8 gives 8 % 7 = 1, keyFor returns 13, and with key 17
            // the mask is 17 ^ 13 = 28.
            chars[i] = (char) (chars[i] ^ (key ^ keyFor(i)));
            i++;
         } while (i < chars.length);
         // Interning makes equal table entries share one instance.
         target[index++] = new String(chars).intern();
         position += length;
         // Reaching the end of data right after a string ends the chunk; the return value lets the
         // next chunk continue at the following slot.
         if (position >= data.length()) {
            return index;
         }
         // A length is the numeric value of one char, so a single string can be up to 65535 chars
         // long.
         length = data.charAt(position);
         position++;
      }
   }

   /**
    * Maps a position to a value that repeats with period 7: position 0 gives 3 and so does
    * position 7, position 6 gives 9 and so does position 13.
    */
   private static int keyFor(int position) {
      switch (position % 7) {
         case 0:
            return 3;
         case 1:
            return 13;
         case 2:
            return 34;
         case 3:
            return 94;
         case 4:
            return 38;
         case 5:
            return 15;
         default:
            return 9;
      }
   }

   /**
    * Sets the static IssuerInfo.embedded flag before building the processor, so it holds for every
    * user of IssuerInfo in the JVM, not just this instance. The processor loads from resourcePath
    * and is then marked embedded.
    */
   public SignatureLibrary(String resourcePath) throws EngineException {
      IssuerInfo.embedded = true;
      this.taskProcessor = new TaskProcessor(resourcePath);
      this.taskProcessor.setEmbedded(true);
   }

   /**
    * The debug flag goes into static TransportSettings after construction, so it changes transport
    * behaviour for all instances until resetDebugMode or another constructor call changes it.
    */
   public SignatureLibrary(String resourcePath, boolean engineDebugMode) throws EngineException {
      this(resourcePath);
      TransportSettings.setDebugMode(engineDebugMode);
   }

   /**
    * A URI becomes a URI reference only while flag B is set. In every other case obj is cast to
    * String and Base64-decoded into inline content, so callers must pass Base64 text unless that
    * flag is on.
    */
   private InputData buildInputDocument(Object obj) throws EngineException {
      boolean flag = ConfigFlags.isFlagB();
      InputData input = new InputData();
      if (flag && obj instanceof URI) {
         URI uri = (URI) obj;
         input.setUri(SimpleUtils.createInputURI(uri.toASCIIString()));
         return input;
      }

      byte[] bytes = decodeBase64((String) obj);
      input.setContent(new SignatureAlgorithmInfo(bytes));
      return input;
   }

   /**
    * The result goes to outputUri only when flag B is set and a URI is given. Otherwise an empty
    * inline content element is placed so the processor can return the signed data in the response.
    */
   private OutputData buildOutputDocument(URI outputUri) throws EngineException {
      boolean flag = ConfigFlags.isFlagB();
      OutputData out = new OutputData();
      if (flag && outputUri != null) {
         out.setUri(SimpleUtils.createOutputURI(outputUri.toASCIIString()));
         return out;
      }

      out.setContent(new SignatureAlgorithmInfo());
      return out;
   }

   /**
    * Every request gets the default XmlConfig; the input and output elements decide where data is
    * read from and written to.
    */
   private SignRequest buildSignatureRequest(InputData in, OutputData out) {
      SignRequest request = new SignRequest();
      request.setConfig(XmlConfig.defaultConfig());
      request.setInput(in);
      request.setOutput(out);
      return request;
   }

   /**
    * Input and output for one document are paired in one request, which is what buildSignTaskList
    * adds per index.
    */
   private SignRequest buildRequestPair(Object o, URI outputUri) throws EngineException {
      InputData in = this.buildInputDocument(o);
      OutputData out = this.buildOutputDocument(outputUri);
      SignRequest request = this.buildSignatureRequest(in, out);
      return request;
   }

   /**
    * Inputs and outputUris are paired by index, so outputUris must be at least as long as inputs.
    * A non-null cert is stored on the shared processor, not in the task, which is why the public
    * callers reset the processor afterwards.
    */
   private TaskList buildSignTaskList(Object[] inputs, URI[] outputUris, String cert) throws EngineException {
      boolean flag = ConfigFlags.isFlagA();
      if (cert != null) {
         this.taskProcessor.setSigningCertificate(cert);
      }

      SignedElement signedElement = new SignedElement();
      // All requests share one SignedElement with transform type LITERALS[31] and dereferencing
      // on, so they are signed with the same settings.
      TransformElement tr = new TransformElement(LITERALS[31]);
      signedElement.setTransform(tr);
      DereferenceOption dereference = new DereferenceOption(true);
      signedElement.setDereference(dereference);

      // One request is added per input: three inputs give three requests, unless flag A is set,
      // which stops after the first.
      for (int i = 0; i < inputs.length; ++i) {
         SignRequest requestPair = this.buildRequestPair(inputs[i], outputUris[i]);
         signedElement.addRequest(requestPair);
         if (flag) {
            break;
         }
      }

      TaskList signTask = new TaskList();
      signTask.setSignedElement(signedElement);
      return signTask;
   }

   /**
    * Wraps a single input and output in one-element arrays so single and batch signing share
    * buildSignTaskList.
    */
   private TaskList buildSignTask(Object inputObject, URI outputUri, String cert) throws EngineException {
      Object[] inputs = new Object[]{inputObject};
      URI[] outputs = new URI[]{outputUri};
      return this.buildSignTaskList(inputs, outputs, cert);
   }

   /**
    * Single-URI form of signUriArraysWithPassword.
    */
   public String signUrisWithPassword(URI inputUri, URI outputUri, String cert, String password) throws EngineException, LibraryException {
      URI[] inputUris = new URI[]{inputUri};
      URI[] outputUris = new URI[]{outputUri};
      return this.signUriArraysWithPassword(inputUris, outputUris, cert, password);
   }

   /**
    * The password is turned into a handler by executeTaskList; reset runs even when building or
    * execution throws, so the next call starts from the processor's reset state.
    */
   public String signUriArraysWithPassword(URI[] inputUris, URI[] outputUris, String cert, String password) throws EngineException, LibraryException {
      try {
         TaskList signTask = this.buildSignTaskList(inputUris, outputUris, cert);
         return this.executeTaskList(signTask, password);
      } finally {
         this.taskProcessor.reset();
      }
   }

   public String signUris(URI inputUri, URI outputUri, String cert) throws EngineException, LibraryException {
      URI[] inputUris = new URI[]{inputUri};
      URI[] outputUris = new URI[]{outputUri};
      return this.signUriArrays(inputUris, outputUris, cert);
   }

   /**
    * Runs through doTaskList with no password handler and returns the processor's string as is;
    * reset still runs on failure.
    */
   public String signUriArrays(URI[] inputUris, URI[] outputUris, String cert) throws EngineException, LibraryException {
      try {
         TaskList signTask = this.buildSignTaskList(inputUris, outputUris, cert);
         return this.taskProcessor.doTaskList(signTask);
      } finally {
         this.taskProcessor.reset();
      }
   }

   /**
    * inputUri is a String, so buildInputDocument takes the non-URI branch and decodes it as Base64
    * content. The output URI is null, so the signed result comes back inline.
    */
   public String signUriString(String inputUri, String cert) throws EngineException, LibraryException {
      try {
         TaskList signTask = this.buildSignTask(inputUri, (URI) null, cert);
         return this.taskProcessor.doTaskList(signTask);
      } finally {
         this.taskProcessor.reset();
      }
   }

   /**
    * Same handling of inputUri as signUriString, with the password handed to executeTaskList.
    */
   public String signUriStringWithPassword(String inputUri, String cert, String password) throws EngineException, LibraryException {
      try {
         TaskList signTask = this.buildSignTask(inputUri, (URI) null, cert);
         return this.executeTaskList(signTask, password);
      } finally {
         this.taskProcessor.reset();
      }
   }

   /**
    * htmlBytes must be Base64 text; the signature is written to signatureOutputUri only while flag
    * B is set, otherwise it comes back inline.
    */
   public String signStringAndUri(String htmlBytes, URI signatureOutputUri, String cert) throws EngineException, LibraryException {
      try {
         TaskList signTask = this.buildSignTask(htmlBytes, signatureOutputUri, cert);
         return this.taskProcessor.doTaskList(signTask);
      } finally {
         this.taskProcessor.reset();
      }
   }

   /**
    * Password variant of signStringAndUri; reset runs whether or not execution succeeds.
    */
   public String signStringAndUriWithPassword(String htmlBytes, URI signatureOutputUri, String cert, String password) throws EngineException, LibraryException {
      try {
         TaskList signTask = this.buildSignTask(htmlBytes, signatureOutputUri, cert);
         return this.executeTaskList(signTask, password);
      } finally {
         this.taskProcessor.reset();
      }
   }

   /**
    * Single-URI form of signUriArrayWithFlag.
    */
   public String signUriWithFlag(URI inputUri, boolean detached) throws EngineException, LibraryException {
      URI[] inputUris = new URI[]{inputUri};
      return this.signUriArrayWithFlag(inputUris, detached);
   }

   /**
    * For each input URI, the signatures found in the referenced document are added to a container
    * that also holds the document reference, and all containers go into one VerifyTask. Unlike the
    * signing entry points above, the processor is not reset afterwards.
    */
   public String signUriArrayWithFlag(URI[] inputUris, boolean detached) throws EngineException, LibraryException {
      boolean flag = ConfigFlags.isFlagA();
      VerifyTask engine = this.buildDefaultRequest();

      try {
         for (int i = 0; i < inputUris.length; ++i) {
            DocumentData requestPair = new DocumentData();
            ContentUri contentUri = SimpleUtils.createInputURI(inputUris[i].toASCIIString());
            requestPair.setUri(contentUri);
            SignatureContainer batchSignatureWrapper = new SignatureContainer();
            // getSignatureTree reads the signatures from the document at the parsed URI; their
            // nesting is flattened by addSignatureElements.
            SignatureWrapper[] wrappers = SignatureHelper.getSignatureTree(contentUri.getUri());
            this.addSignatureElements(wrappers, batchSignatureWrapper, detached);
            batchSignatureWrapper.setDocument(requestPair);
            engine.addContainer(batchSignatureWrapper);
            // With flag A set only the first URI is processed.
            if (flag) {
               break;
            }
         }

         TaskList signTask = new TaskList();
         signTask.setVerifyTask(engine);
         return this.taskProcessor.doTaskList(signTask);
      } catch (URISyntaxException e) {
         // A URI that cannot be parsed, here or inside a signature element, surfaces as
         // EngineException with the original exception as cause.
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Single-URI form of verifyUriArrayWithFlag.
    */
   public String verifyUriWithFlag(URI inputUri, boolean detached) throws LibraryException, EngineException {
      URI[] inputUris = new URI[]{inputUri};
      return this.verifyUriArrayWithFlag(inputUris, detached);
   }

   /**
    * Builds the same VerifyTask as signUriArrayWithFlag, but runs it through executeTaskList with
    * a null password, so the dialog password handler is used.
    */
   public String verifyUriArrayWithFlag(URI[] inputUris, boolean detached) throws EngineException, LibraryException {
      boolean flag = ConfigFlags.isFlagA();
      VerifyTask engine = this.buildDefaultRequest();

      try {
         for (int i = 0; i < inputUris.length; ++i) {
            DocumentData requestPair = new DocumentData();
            ContentUri contentUri = SimpleUtils.createInputURI(inputUris[i].toASCIIString());
            requestPair.setUri(contentUri);
            SignatureContainer batchSignatureWrapper = new SignatureContainer();
            SignatureWrapper[] wrappers = SignatureHelper.getSignatureTree(contentUri.getUri());
            this.addSignatureElements(wrappers, batchSignatureWrapper, detached);
            batchSignatureWrapper.setDocument(requestPair);
            engine.addContainer(batchSignatureWrapper);
            if (flag) {
               break;
            }
         }
      } catch (URISyntaxException e) {
         throw new EngineException(e.getMessage(), e);
      }

      TaskList signTask = new TaskList();
      signTask.setVerifyTask(engine);
      // No reset follows this call either.
      return this.executeTaskList(signTask, (String) null);
   }

   /**
    * Calls signBytesWithFlag with detached set to false, so no empty data element is attached to
    * the signatures.
    */
   public String signBytes(byte[] data) throws EngineException, LibraryException {
      return this.signBytesWithFlag(data, false);
   }

   /**
    * The raw bytes serve both as document content and as the source of the signature tree. The
    * task runs through executeTaskList with a null password, so the dialog handler is used.
    */
   private String signBytesWithFlag(byte[] data, boolean detached) throws EngineException, LibraryException {
      try {
         VerifyTask engine = this.buildDefaultRequest();
         DocumentData requestPair = new DocumentData();
         SignatureAlgorithmInfo rawBytes = new SignatureAlgorithmInfo();
         rawBytes.setBytes(data);
         requestPair.setContent(rawBytes);
         SignatureContainer singleSignatureWrapper = new SignatureContainer();
         this.addSignatureElements(SignatureHelper.getSignatureTree(data), singleSignatureWrapper, detached);
         singleSignatureWrapper.setDocument(requestPair);
         engine.addContainer(singleSignatureWrapper);
         TaskList signTask = new TaskList();
         signTask.setVerifyTask(engine);
         return this.executeTaskList(signTask, (String) null);
      } catch (URISyntaxException e) {
         // The trace is printed before the exception is wrapped, so a failure here also appears on
         // standard error.
         e.printStackTrace();
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Decodes the Base64 text and continues on verifyBytesWithFlag's path, which runs doTaskList
    * without a password handler.
    */
   public String signStringWithFlag(String inputString, boolean detached) throws EngineException, LibraryException {
      byte[] rawBytes = decodeBase64(inputString);
      return this.verifyBytesWithFlag(rawBytes, detached);
   }

   /**
    * Calls verifyBytesWithFlag with detached set to false.
    */
   public String verifyBytes(byte[] data) throws EngineException, LibraryException {
      return this.verifyBytesWithFlag(data, false);
   }

   /**
    * Same container layout as signBytesWithFlag, but executed directly through doTaskList, so no
    * password handler is supplied.
    */
   private String verifyBytesWithFlag(byte[] data, boolean detached) throws EngineException, LibraryException {
      try {
         VerifyTask engine = this.buildDefaultRequest();
         DocumentData requestPair = new DocumentData();
         SignatureAlgorithmInfo rawBytes = new SignatureAlgorithmInfo();
         rawBytes.setBytes(data);
         requestPair.setContent(rawBytes);
         SignatureContainer batchSignatureWrapper = new SignatureContainer();
         SignatureWrapper[] wrappers = SignatureHelper.getSignatureTree(data);
         this.addSignatureElements(wrappers, batchSignatureWrapper, detached);
         batchSignatureWrapper.setDocument(requestPair);
         engine.addContainer(batchSignatureWrapper);
         TaskList signTask = new TaskList();
         signTask.setVerifyTask(engine);
         return this.taskProcessor.doTaskList(signTask);
      } catch (URISyntaxException e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Decodes the Base64 text and continues on signBytesWithFlag's path, which uses executeTaskList
    * with the dialog handler.
    */
   public String verifyStringWithFlag(String inputString, boolean detached) throws EngineException, LibraryException {
      byte[] rawBytes = decodeBase64(inputString);
      return this.signBytesWithFlag(rawBytes, detached);
   }

   /**
    * Finds marker LITERALS[21] and decodes the text between its end and the next LITERALS[5]. A
    * prefix at index 10 of length 5 and a suffix at 40 decode substring(15, 40). The checks use <=
    * 0, so a prefix at index 0 counts as missing, and null comes back for a missing prefix or
    * suffix.
    */
   public static byte[] extractBase64Value(String inputXmlTransportXml) throws EngineException {
      String prefix = LITERALS[21];
      String suffix = LITERALS[5];
      int endIndex = 0;
      boolean flag = ConfigFlags.isFlagA();
      int startIndex = inputXmlTransportXml.indexOf(prefix);
      int found = startIndex;
      // With flag A set, the suffix search is skipped and endIndex stays 0.
      if (!flag) {
         if (found <= 0) {
            return null;
         }

         startIndex += prefix.length();
         endIndex = inputXmlTransportXml.indexOf(suffix, startIndex);
         found = endIndex;
      }

      if (found <= 0) {
         return null;
      }

      return decodeBase64(inputXmlTransportXml.substring(startIndex, endIndex));
   }

   /**
    * Same marker search as extractBase64Value with LITERALS[2] and LITERALS[19], but returns the
    * raw text between them and "" instead of null when a marker is missing or the prefix sits at
    * index 0.
    */
   public static String extractValue(String inputXmlTransportXml) throws EngineException {
      boolean flag = ConfigFlags.isFlagA();
      String prefix = LITERALS[2];
      String suffix = LITERALS[19];
      int endIndex = 0;
      int startIndex = inputXmlTransportXml.indexOf(prefix);
      int found = startIndex;
      if (!flag) {
         if (found <= 0) {
            return "";
         }

         startIndex += prefix.length();
         endIndex = inputXmlTransportXml.indexOf(suffix, startIndex);
         found = endIndex;
      }

      if (found > 0) {
         return inputXmlTransportXml.substring(startIndex, endIndex);
      }

      return "";
   }

   /**
    * Each signature found at signatureUri is written to a file. A single signature goes to
    * fileToSaveSignature itself. Otherwise each is named from the parent folder, the base name,
    * its index and the extension as FileUtils returns them, so three signatures give three files
    * numbered 0 to 2.
    */
   public static void exportSignaturesToFiles(URI signatureUri, String fileToSaveSignature) throws EngineException {
      boolean flag = ConfigFlags.isFlagA();

      try {
         try {
            SignatureWrapper[] wrappers = SignatureHelper.getSignatureTree(signatureUri);
            for (int i = 0; i < wrappers.length; ++i) {
               File outputFile = new File(fileToSaveSignature);
               // With flag A set the method returns before any file is written.
               if (flag) {
                  return;
               }

               // several signatures are written to numbered files next to the requested one
               if (wrappers.length > 1) {
                  String parentPath = (new File(fileToSaveSignature)).getParent();
                  String extension = FileUtils.getExtension(fileToSaveSignature);
                  String nameWithoutExtension = FileUtils.getBaseName(fileToSaveSignature);
                  outputFile = new File(parentPath, nameWithoutExtension + i + extension);
               }

               SignatureHelper.writeToFile(wrappers[i], outputFile, (String) null);
            }
         } catch (Exception e) {
            // Any failure from reading or writing is wrapped in EngineException; the outer handler
            // then calls FileUtils.cleanUp before rethrowing, so cleanup runs on failure as well
            // as after a normal loop.
            throw new EngineException(e.getMessage(), e);
         }
      } catch (Throwable t) {
         FileUtils.cleanUp();
         throw t;
      }

      FileUtils.cleanUp();
   }

   /**
    * With flag B clear, the bytes of the first signature are returned. With it set, the loop keeps
    * the last one, so three signatures give the third. No signatures give null. FileUtils.cleanUp
    * runs in finally on every path.
    */
   public static byte[] extractSignatureBytes(byte[] data) throws EngineException {
      boolean flag = ConfigFlags.isFlagB();
      byte[] result = null;

      try {
         SignatureWrapper[] wrappers = SignatureHelper.getSignatureTree(data);
         for (int i = 0; i < wrappers.length; ++i) {
            byte[] bytes = SignatureHelper.toBytes(wrappers[i], (String) null);
            if (!flag) {
               return bytes;
            }

            result = bytes;
         }

         return result;
      } catch (Exception e) {
         throw new EngineException(e.getMessage(), e);
      } finally {
         FileUtils.cleanUp();
      }
   }

   /**
    * Any failure from the processor, checked or not, becomes EngineException.
    */
   public String[] listCertificates() throws EngineException {
      try {
         return this.taskProcessor.listCertificates();
      } catch (Exception e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Wraps the listed certificate strings between LITERALS[17] and LITERALS[11]; an empty list
    * gives just those two. With flag B clear, a non-empty list returns right after the first
    * certificate without the closing literal.
    */
   public String buildCertificateList() throws EngineException {
      StringBuilder builder = new StringBuilder(LITERALS[17]);
      String[] certificates = this.listCertificates();
      boolean flag = ConfigFlags.isFlagB();

      for (String certificate : certificates) {
         builder.append(certificate);
         if (!flag) {
            return builder.toString();
         }
      }

      builder.append(LITERALS[11]);
      return builder.toString();
   }

   /**
    * SignatureInfoHelper produces XML bytes, which are read back with the charset named by
    * LITERALS[7]; an unknown charset name also ends as EngineException.
    */
   public static String getSignatureInfoFromBytes(byte[] signatureBytes, boolean details) throws EngineException {
      try {
         SignatureInfoHelper helper = new SignatureInfoHelper();
         byte[] xmlBytes = helper.encodeFromBytes(signatureBytes, details);
         return new String(xmlBytes, LITERALS[7]);
      } catch (Exception e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Same as getSignatureInfoFromBytes but reads the signature from a URI and decodes with the
    * charset named by LITERALS[6].
    */
   public static String getSignatureInfoFromUri(URI signatureUri, boolean details) throws EngineException {
      try {
         SignatureInfoHelper helper = new SignatureInfoHelper();
         byte[] xmlBytes = helper.encodeFromUri(signatureUri, details);
         return new String(xmlBytes, LITERALS[6]);
      } catch (Exception e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Creates a new PublicProvider on each call; any provider failure is wrapped in
    * EngineException.
    */
   public static String encodeBase64(byte[] plainBytes) throws EngineException {
      try {
         PublicProvider provider = new PublicProvider();
         String b64Buffer = provider.binToB64(plainBytes);
         return b64Buffer;
      } catch (Exception e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * The string is turned into bytes with the charset named by LITERALS[7] before encoding, so the
    * output depends on that charset and not on the platform default.
    */
   public static String encodeStringBase64(String plainString) throws EngineException {
      try {
         PublicProvider provider = new PublicProvider();
         String b64Buffer = provider.binToB64(plainString.getBytes(LITERALS[7]));
         return b64Buffer;
      } catch (Exception e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Decodes a Base64 file straight into outputFile through the provider; errors are wrapped in
    * EngineException.
    */
   public static void decodeBase64File(File inputFile, File outputFile) throws EngineException {
      try {
         PublicProvider provider = new PublicProvider();
         provider.b64ToBin(inputFile, outputFile);
      } catch (Exception e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Most Base64 inputs in this class pass through here, so malformed text from any public method
    * surfaces as EngineException.
    */
   public static byte[] decodeBase64(String base64String) throws EngineException {
      try {
         PublicProvider provider = new PublicProvider();
         byte[] rawBytes = provider.b64ToBin(base64String);
         return rawBytes;
      } catch (Exception e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Parses the certificate with KeyCertInfo and copies issuer, subject, serial and key usage into
    * a CertificateReport. The report is serialised with the charset name that String.valueOf gives
    * for UTF_8 and read back as UTF-8. A parse failure becomes EngineException.
    */
   public static String getCertificateInfoXml(byte[] certBytes) throws EngineException {
      try {
         KeyCertInfo certInfo = new KeyCertInfo();
         certInfo.setCert(certBytes);
         CertificateReport get = new CertificateReport();
         DigestInfo issuer = new DigestInfo(certInfo.getBasicIssuer());
         get.setIssuer(issuer);
         CertificateInfo subject = new CertificateInfo(certInfo.getBasicSubject());
         get.setSubject(subject);
         IssuerInfo serial = new IssuerInfo(certInfo.getSerial());
         get.setSerial(serial);
         KeyUsageInfo keyUsage = new KeyUsageInfo(certInfo.getKeyUsage());
         get.setKeyUsage(keyUsage);
         byte[] xmlBytes = get.toBytes("", String.valueOf(StandardCharsets.UTF_8));
         String xml = new String(xmlBytes, StandardCharsets.UTF_8);
         return xml;
      } catch (Exception e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * getBytes() without arguments uses the platform default charset, so the text should be plain
    * ASCII, such as PEM or Base64.
    */
   public static String getCertificateInfoXml(String certBytes) throws EngineException {
      return getCertificateInfoXml(certBytes.getBytes());
   }

   /**
    * Reduces a result document to one ItemInfo. With flag B set, sign requests of the first signed
    * element come first, then the entries of the first result of the first verify task. The first
    * non-zero status wins. If all are zero, the last sign result seen is returned, else the last
    * verify entry. Example: sign codes 0 and 0 and verify codes 0 and 5 return the entry with 5.
    */
   public static ItemInfo parseSignatureResult(String signatureResult) throws XmlException {
      boolean flag = ConfigFlags.isFlagB();
      XMLDecoder xmlDecoder = new XMLDecoder();
      TaskList in;
      try {
         in = xmlDecoder.decode(signatureResult);
      } catch (IOException e) {
         // A document that fails to parse is rethrown as XmlException with the original cause.
         throw new XmlException(e.getMessage(), e);
      }

      SignResult signResult = null;
      VerifyResult info = null;
      fromVerifyResult: {
         fromSignResult: {
            VerifyTask[] verifyTasks;
            verifyTasksLoaded: {
               int status;
               statusKnown: {
                  signResultsDone: {
                     SignedElement[] signature = in.getSignedElements();
                     // With flag B set, a document without signed elements or without requests
                     // skips straight to the verify tasks.
                     if (flag) {
                        if (signature.length <= 0) {
                           break signResultsDone;
                        }

                        signature = in.getSignedElements();
                     }

                     SignRequest[] requestList = signature[0].getRequests();
                     if (flag) {
                        if (requestList == null) {
                           break signResultsDone;
                        }

                        requestList = in.getSignedElements()[0].getRequests();
                     }

                     // the first request with a non-zero status decides the result
                     for (int i = 0; i < requestList.length; ++i) {
                        signResult = in.getSignedElements()[0].getRequests()[i].getResult();
                        status = Integer.parseInt(signResult.getStatus().getCode());
                        // With flag B clear only the first request is read; its numeric status
                        // then decides whether the verify tasks are consulted.
                        if (!flag) {
                           break statusKnown;
                        }

                        if (status != 0) {
                           return new ItemInfo(signResult.getStatus(), signResult.getDetails());
                        }
                     }
                  }

                  // Reached once every sign status was zero, or when there were no sign requests
                  // to check.
                  verifyTasks = in.getVerifyTasks();
                  if (!flag) {
                     break verifyTasksLoaded;
                  }

                  // With flag B set the status variable is reused to hold the number of verify
                  // tasks, so the next check skips verify results when there are none.
                  status = verifyTasks.length;
               }

               // A zero or negative value, either a verify task count or, with flag B clear, the
               // first request's code, skips the verify results and falls back to the sign result.
               if (status <= 0) {
                  break fromSignResult;
               }

               verifyTasks = in.getVerifyTasks();
            }

            // Only the first verify task's first result is inspected; a task without results
            // leaves info null.
            if (verifyTasks[0].getResults() != null) {
               for (int i = 0; i < in.getVerifyTasks()[0].getResults()[0].getEntries().length; ++i) {
                  info = in.getVerifyTasks()[0].getResults()[0].getEntries()[i].getResult();
                  // With flag B clear the first entry is taken as the answer without checking its
                  // code.
                  if (!flag) {
                     break fromVerifyResult;
                  }

                  if (Integer.parseInt(info.getStatus().getCode()) != 0) {
                     return new ItemInfo(info.getStatus(), info.getDetails());
                  }
               }
            }
         }

         // Falls back to the last sign result when no non-zero status was found and at least one
         // sign request existed.
         if (signResult != null) {
            return new ItemInfo(signResult.getStatus(), signResult.getDetails());
         }
      }

      return new ItemInfo(info.getStatus(), info.getDetails());
   }

   /**
    * Joins code, description, message and details of the parsed result with separator LITERALS[3],
    * always in that order.
    */
   public static String formatSignatureResult(String signatureResultXml) throws Exception {
      String separator = LITERALS[3];
      ItemInfo itemInfo = parseSignatureResult(signatureResultXml);
      return itemInfo.getCode() + separator + itemInfo.getDescription() + separator + itemInfo.getMessage() + separator + itemInfo.getDetails();
   }

   @Override
   public void close() {
      // Prints LITERALS[4] to standard output on every close.
      System.out.println(LITERALS[4]);
      boolean flag = ConfigFlags.isFlagA();
      // Providers come from ProviderManager.getInstance(), not from this instance. The first
      // ProviderException stops the loop and is rethrown unchecked, so later providers stay open.
      // Flag A stops after the first provider.
      for (ICryptoProvider p : (List<ICryptoProvider>) (List) ProviderManager.getInstance().getProviders()) {
         try {
            p.close();
         } catch (ProviderException e) {
            throw new RuntimeException(e);
         }

         if (flag) {
            break;
         }
      }
   }

   /**
    * Reads the file named by args[0] and decodes it with the charset named by LITERALS[7]. The
    * content is used as the resource path for a new library, whose last error is then printed; any
    * failure is printed and not rethrown.
    */
   public static void main(String[] args) throws Exception {
      try {
         byte[] bytes = DataReader.readFromFile(args[0]);
         String port = new String(bytes, LITERALS[7]);
         SignatureLibrary signatureLibrary = new SignatureLibrary(port);
         System.out.println(signatureLibrary.getLastError());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Fetches certificates from uri with a query and selector derived from profile, keeps those
    * that pass the checks and returns them Base64-encoded between LITERALS[13] and LITERALS[26].
    * Each kept certificate is wrapped in LITERALS[20] and LITERALS[12].
    */
   public static String verifyCertificateChain(URI uri, String profile) throws TransportException {
      boolean flag = ConfigFlags.isFlagB();
      StringBuilder builder = new StringBuilder(LITERALS[13]);

      try {
         try {
            // split("") breaks the trimmed profile into single characters, so "ab" becomes the
            // list [a, b]; the first character, upper-cased, is the initial selector.
            List tmpList = new ArrayList<>(Arrays.asList(profile.trim().split("")));
            String selector = ((String) tmpList.get(0)).toUpperCase();
            // With flag B set, the list is reversed unless the selector starts with LITERALS[27],
            // and the selector is then replaced by LITERALS[15].
            if (flag) {
               if (!selector.startsWith(LITERALS[27])) {
                  Collections.reverse(tmpList);
               }

               selector = LITERALS[15];
            }

            String query = null;
            Iterator iterator = tmpList.iterator();
            while (iterator.hasNext()) {
               String entry = (String) iterator.next();
               String upperEntry = entry.toUpperCase();
               // With flag B clear the first character alone, upper-cased, becomes the query.
               if (!flag) {
                  query = upperEntry;
                  break;
               }

               // The first entry starting with LITERALS[22] is removed and fed into format
               // LITERALS[25] as the selector; the loop breaks at once, so removing during
               // iteration does not disturb the iterator.
               if (upperEntry.startsWith(LITERALS[22])) {
                  tmpList.remove(entry);
                  selector = String.format(LITERALS[25], entry);
                  break;
               }
            }

            // Without a query from the loop, the remaining characters are joined with no
            // separator, reversed or not, to form the query.
            if (query == null) {
               query = StringUtil.toString(tmpList, "");
            }

            List certBytesList = DataReader.readCertificates(uri, query, selector);
            // Two policy identifiers; a certificate is kept only if its policies contain one of
            // them.
            ObjectIdentifier extensionOid = new ObjectIdentifier(LITERALS[32]);
            ObjectIdentifier extensionId = new ObjectIdentifier(LITERALS[16]);
            List oids = new ArrayList<>(Arrays.asList(extensionOid, extensionId));
            CertificateFactory cf = CertificateFactory.getInstance(LITERALS[28]);

            for (Object item : certBytesList) {
               byte[] certBytes = (byte[]) item;
               X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certBytes));
               // With flag B clear the method returns after parsing the first certificate, with
               // only the opening literal in the result.
               if (!flag) {
                  return builder.toString();
               }

               try {
                  boolean[] certificateKeyUsage = certificate.getKeyUsage();
                  // Index 2 of the X.509 key usage array is keyEncipherment; a certificate without
                  // a key usage extension or without that bit is skipped.
                  if (certificateKeyUsage == null || !certificate.getKeyUsage()[2]) {
                     throw new CertificateException(LITERALS[14]);
                  }

                  boolean isValidCertificate = false;
                  // getExtensionValue returns the extension wrapped in a DER OCTET STRING, so the
                  // DerValue is unwrapped with getDataBytes before the policies are parsed.
                  byte[] certPolicyOID = certificate.getExtensionValue(LITERALS[30]);
                  if (certPolicyOID != null) {
                     DerValue value = new DerValue(certPolicyOID);
                     for (PolicyInformation policy : (List<PolicyInformation>) (List) new CertificatePoliciesExtension(true,
                             value.getDataBytes()).get(LITERALS[23])) {
                        if (oids.contains(policy.getPolicyIdentifier().getIdentifier())) {
                           isValidCertificate = true;
                           break;
                        }
                     }
                  }

                  if (!isValidCertificate) {
                     throw new CertificateException(LITERALS[10] + extensionOid + "" + extensionId);
                  }

                  // checkValidity compares against the current time and throws for expired or not
                  // yet valid certificates, which drops them here.
                  certificate.checkValidity();
                  builder.append(LITERALS[20]);
                  builder.append(Base64.encode(certBytes));
                  builder.append(LITERALS[12]);
               } catch (CertificateException e) {
                  // certificates failing the checks are left out of the result
               }
            }
         } catch (CertificateException e) {
            // CertificateException out here comes from the factory or from parsing a certificate,
            // not from the per-certificate checks, and is reported as TransportException with code
            // 2999.
            e.printStackTrace();
            throw new TransportException(e.getMessage(), 2999);
         } catch (IOException e) {
            // An I/O failure ends the list early: the closing LITERALS[11] is added and whatever
            // was gathered so far is returned.
            e.printStackTrace();
            builder.append(LITERALS[11]);
            return builder.toString();
         }
      } catch (Throwable t) {
         builder.append(LITERALS[11]);
         throw t;
      }

      builder.append(LITERALS[26]);
      return builder.toString();
   }

   public String signCertificatesBytes(URI signatureOutputPath, URI standardProfilePath, List<byte[]> certBytesList) throws EngineException {
      boolean flag = ConfigFlags.isFlagA();
      // An empty list is rejected with LITERALS[18]; a null list is only checked when flag A is
      // clear.
      if ((!flag && certBytesList == null) || certBytesList.size() < 1) {
         throw new EngineException(LITERALS[18]);
      }

      // Each certificate is parsed with KeyCertInfo; bad DER surfaces as EngineException. Flag A
      // stops after the first certificate.
      List<KeyCertInfo> keyCertInfos = new ArrayList<>();
      try {
         for (int i = 0; i < certBytesList.size(); ++i) {
            KeyCertInfo certInfo = new KeyCertInfo();
            certInfo.setCert(certBytesList.get(i));
            keyCertInfos.add(certInfo);
            if (flag) {
               break;
            }
         }
      } catch (InvalidBERException e) {
         throw new EngineException(e.getMessage(), e);
      }

      return this.signWithKeyCertInfos(signatureOutputPath, standardProfilePath, keyCertInfos);
   }

   /**
    * Certificate strings are turned into bytes with the platform charset before parsing. With flag
    * B clear only the first one is used; with it set all of them are.
    */
   public String signCertificateStrings(URI signatureOutputPath, URI standardProfilePath, String[] certBytesList) throws EngineException {
      boolean flag = ConfigFlags.isFlagB();
      if ((flag && certBytesList == null) || certBytesList.length < 1) {
         throw new EngineException(LITERALS[9]);
      }

      List<KeyCertInfo> keyCertInfos = new ArrayList<>();
      try {
         for (int i = 0; i < certBytesList.length; ++i) {
            KeyCertInfo certInfo = new KeyCertInfo();
            certInfo.setCert(certBytesList[i].getBytes());
            keyCertInfos.add(certInfo);
            if (!flag) {
               break;
            }
         }
      } catch (InvalidBERException e) {
         throw new EngineException(e.getMessage(), e);
      }

      return this.signWithKeyCertInfos(signatureOutputPath, standardProfilePath, keyCertInfos);
   }

   /**
    * Parses both path strings as URIs first; a malformed one becomes EngineException before any
    * certificate is read.
    */
   public String signCertificateStringsFromUris(String signatureOutputPath, String standardProfilePath, String[] certBytesList) throws EngineException {
      try {
         return this.signCertificateStrings(new URI(signatureOutputPath), new URI(standardProfilePath), certBytesList);
      } catch (URISyntaxException e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Signs inputData, given inline as a value, with an empty inline output, so the result comes
    * back in the response. With flag B clear only the first certificate is parsed. The task runs
    * with a null password, so the dialog handler is used.
    */
   public String signDataWithCertificates(String inputData, String[] certificates) throws EngineException {
      boolean flag = ConfigFlags.isFlagB();
      if ((flag && certificates == null) || certificates.length < 1) {
         throw new EngineException(LITERALS[9]);
      }

      List<KeyCertInfo> keyCertInfos = new ArrayList<>();
      try {
         for (int i = 0; i < certificates.length; ++i) {
            KeyCertInfo certInfo = new KeyCertInfo();
            certInfo.setCert(certificates[i].getBytes());
            keyCertInfos.add(certInfo);
            if (!flag) {
               break;
            }
         }
      } catch (InvalidBERException e) {
         throw new EngineException(e.getMessage(), e);
      }

      SignatureAlgorithmInfo rawBytes = new SignatureAlgorithmInfo();
      rawBytes.setValue(inputData);
      EntryInput requestPair = new EntryInput();
      requestPair.setContent(rawBytes);
      PayloadData signBytes = new PayloadData();
      signBytes.setContent(new SignatureAlgorithmInfo());
      TaskEntry requestPairWrapper = new TaskEntry();
      requestPairWrapper.setInput(requestPair);
      requestPairWrapper.setOutput(signBytes);
      CertificateTask batchSignatureWrapper = new CertificateTask();
      batchSignatureWrapper.getEntries().add(requestPairWrapper);
      this.addCertificatesToRequest(batchSignatureWrapper, keyCertInfos);
      TaskList signTask = new TaskList();
      signTask.getCertificateTasks().add(batchSignatureWrapper);

      try {
         return this.executeTaskList(signTask, (String) null);
      } catch (Exception e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * The entry's input is a URI element built from signatureOutputPath and its output one built
    * from standardProfilePath, both through createOutputURI. The single entry and the certificates
    * form one CertificateTask, which runs with the dialog handler.
    */
   private String signWithKeyCertInfos(URI signatureOutputPath, URI standardProfilePath, List<KeyCertInfo> keyCertInfos) throws EngineException {
      EntryInput requestPair = new EntryInput();
      requestPair.setUri(SimpleUtils.createOutputURI(signatureOutputPath.toASCIIString()));
      PayloadData signBytes = new PayloadData();
      signBytes.setUri(SimpleUtils.createOutputURI(standardProfilePath.toASCIIString()));
      TaskEntry requestPairWrapper = new TaskEntry();
      requestPairWrapper.setInput(requestPair);
      requestPairWrapper.setOutput(signBytes);
      CertificateTask batchSignatureWrapper = new CertificateTask();
      batchSignatureWrapper.getEntries().add(requestPairWrapper);
      this.addCertificatesToRequest(batchSignatureWrapper, keyCertInfos);
      TaskList signTask = new TaskList();
      signTask.getCertificateTasks().add(batchSignatureWrapper);

      try {
         return this.executeTaskList(signTask, (String) null);
      } catch (Exception e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Each certificate is Base64-encoded into its own item. With flag B clear the block is left
    * after the first item, before the list is attached to the task. The signing info, encoding
    * LITERALS[24] and output format LITERALS[1], is set on every path.
    */
   private void addCertificatesToRequest(CertificateTask batchSignatureWrapper, List<KeyCertInfo> keyCertInfos) throws EngineException {
      CertificateList publicCertList = new CertificateList();
      boolean flag = ConfigFlags.isFlagB();

      certificates: {
         for (KeyCertInfo keyCertInfo : keyCertInfos) {
            CertificateItem publicCertItem = new CertificateItem();
            SignatureAlgorithmInfo publicCertInfo = new SignatureAlgorithmInfo();
            publicCertInfo.setValue(encodeBase64(keyCertInfo.getCert()));
            publicCertItem.setContent(publicCertInfo);
            publicCertList.getCertificates().add(publicCertItem);
            if (!flag) {
               break certificates;
            }
         }

         batchSignatureWrapper.setCertificates(publicCertList);
      }

      SigningCertificateInfo signingCertInfo = new SigningCertificateInfo();
      CertificateEncoding base64EncodedCertificate = new CertificateEncoding(LITERALS[24]);
      signingCertInfo.setEncoding(base64EncodedCertificate);
      OutputFormat outputFormat = new OutputFormat();
      outputFormat.setValue(LITERALS[1]);
      signingCertInfo.setOutputFormat(outputFormat);
      batchSignatureWrapper.setSigningInfo(signingCertInfo);
   }

   /**
    * Builds the input side of a batch item: a URI through createInputURI when flag B is set and a
    * URI is given, otherwise Base64 text decoded into inline content.
    */
   private PayloadData buildOutputDocumentFromObject(Object outputObject) throws EngineException {
      boolean flag = ConfigFlags.isFlagB();
      PayloadData output = new PayloadData();
      if (flag && outputObject instanceof URI) {
         URI outputUri = (URI) outputObject;
         output.setUri(SimpleUtils.createInputURI(outputUri.toASCIIString()));
         return output;
      }

      byte[] bytes = decodeBase64((String) outputObject);
      output.setContent(new SignatureAlgorithmInfo(bytes));
      return output;
   }

   /**
    * Result goes to outputUri only when flag A is clear and a URI is given; otherwise an empty
    * inline element receives it.
    */
   private ResultOutput buildOutputParam(URI outputUri) throws EngineException {
      boolean flag = ConfigFlags.isFlagA();
      ResultOutput methodParam = new ResultOutput();
      if (!flag && outputUri != null) {
         methodParam.setUri(SimpleUtils.createOutputURI(outputUri.toASCIIString()));
         return methodParam;
      }

      methodParam.setContent(new SignatureAlgorithmInfo());
      return methodParam;
   }

   /**
    * Builds one SignBatch carrying the optional certificate and one item per input. outputUris may
    * be null or hold null entries, which mean inline output, but when given it must cover every
    * input index. With flag B clear the method returns an empty TaskList after building the first
    * item's input.
    */
   private TaskList buildSignTaskListWithPassword(Object[] inputs, URI[] outputUris, String cert) throws EngineException {
      boolean flag = ConfigFlags.isFlagB();
      TaskList signTask = new TaskList();
      SignBatch array = new SignBatch();
      if (cert != null) {
         array.setCertificate(cert);
      }

      for (int i = 0; i < inputs.length; ++i) {
         SignBatchItem item = new SignBatchItem();
         item.setInput(this.buildOutputDocumentFromObject(inputs[i]));
         if (!flag) {
            return signTask;
         }

         if (outputUris != null && outputUris[i] != null) {
            item.setOutput(this.buildOutputParam(outputUris[i]));
         } else {
            item.setOutput(this.buildOutputParam((URI) null));
         }

         array.getItems().add(item);
      }

      signTask.getSignBatches().add(array);
      return signTask;
   }

   /**
    * The cert argument is handed to executeTaskList as the password, and the batch carries no
    * certificate.
    */
   public String signUrisWithOptions(URI inputUri, URI outputUri, String cert) throws EngineException, LibraryException {
      Object[] input = new Object[]{inputUri};
      URI[] output = new URI[]{outputUri};
      TaskList signTask = this.buildSignTaskListWithPassword(input, output, null);
      return this.executeTaskList(signTask, cert);
   }

   /**
    * Here cert goes into the batch and password into the handler.
    */
   public String signUrisWithOptionsAndPassword(URI inputUri, URI outputUri, String cert, String password) throws EngineException, LibraryException {
      Object[] input = new Object[]{inputUri};
      URI[] output = new URI[]{outputUri};
      TaskList signTask = this.buildSignTaskListWithPassword(input, output, cert);
      return this.executeTaskList(signTask, password);
   }

   /**
    * As in signUrisWithOptions, cert is used as the password; the Base64 input is signed with
    * inline output.
    */
   public String signStringWithOptions(String inputString, String cert) throws EngineException, LibraryException {
      TaskList signTask = this.buildSignTaskListWithPassword(new String[]{inputString}, null, null);
      return this.executeTaskList(signTask, cert);
   }

   /**
    * Inline output, with the certificate in the batch and the password for the handler.
    */
   public String signStringWithOptionsAndPassword(String inputString, String cert, String password) throws EngineException, LibraryException {
      TaskList signTask = this.buildSignTaskListWithPassword(new String[]{inputString}, null, cert);
      return this.executeTaskList(signTask, password);
   }

   /**
    * Same parameter roles as signUrisWithOptions, with a Base64 input string and a URI output.
    */
   public String signStringAndUriWithOptions(String inputString, URI outputUri, String cert) throws EngineException, LibraryException {
      URI[] output = new URI[]{outputUri};
      TaskList signTask = this.buildSignTaskListWithPassword(new String[]{inputString}, output, null);
      return this.executeTaskList(signTask, cert);
   }

   /**
    * Same as signStringAndUriWithOptions, with cert placed in the batch and password used for the
    * handler.
    */
   public String signStringAndUriWithOptionsAndPassword(String inputString, URI outputUri, String cert, String password) throws EngineException, LibraryException {
      URI[] output = new URI[]{outputUri};
      TaskList signTask = this.buildSignTaskListWithPassword(new String[]{inputString}, output, cert);
      return this.executeTaskList(signTask, password);
   }

   /**
    * Both strings must parse as URIs; the call then follows signUrisWithOptions, where cert is the
    * password.
    */
   public String signUriStringsWithOptions(String inputUri, String outputUri, String cert) throws EngineException, LibraryException {
      try {
         URI input = new URI(inputUri);
         URI output = new URI(outputUri);
         return this.signUrisWithOptions(input, output, cert);
      } catch (URISyntaxException e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Parses both strings as URIs, then signs with cert in the batch and password for the handler.
    */
   public String signUriStringsWithOptionsAndPassword(String inputUri, String outputUri, String cert, String password) throws EngineException, LibraryException {
      try {
         URI input = new URI(inputUri);
         URI output = new URI(outputUri);
         return this.signUrisWithOptionsAndPassword(input, output, cert, password);
      } catch (URISyntaxException e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Outputs are matched to inputs by index; a null output array gives inline results for every
    * input.
    */
   public String signUriArraysWithOptionsAndPassword(URI[] inputUri, URI[] outputUri, String cert, String password) throws EngineException, LibraryException {
      TaskList signTask = this.buildSignTaskListWithPassword(inputUri, outputUri, cert);
      return this.executeTaskList(signTask, password);
   }

   /**
    * The LibraryException receives the caught exception's cause rather than the exception, so a
    * failure that has no cause is reported with a null cause.
    */
   public void checkSignatureUri(URI uri) throws LibraryException {
      try {
         this.taskProcessor.checkUri(uri);
      } catch (Exception e) {
         throw new LibraryException(e.getMessage(), e.getCause());
      }
   }

   public String getLastError() throws Exception {
      return this.taskProcessor.getLastError();
   }

   /**
    * Static pass-through to TaskProcessor.processTaskFile; it needs no instance.
    */
   public static void processTaskFile(boolean nowindow, File library, URI tasklist) throws Exception {
      TaskProcessor.processTaskFile(nowindow, library, tasklist);
   }

   public String getUriContent(URI uri) throws EngineException {
      return this.taskProcessor.getUriContent(uri);
   }

   /**
    * The string is Base64-decoded into a TransportMessage before the processor handles it.
    */
   public String getTransportContent(String stringWithTransport) throws EngineException {
      TransportMessage signed = new TransportMessage(decodeBase64(stringWithTransport));
      return this.taskProcessor.processTransport(signed);
   }

   /**
    * A fresh VerifyTask for each call, with config LITERALS[0] and params LITERALS[29]; callers
    * add containers to it.
    */
   private VerifyTask buildDefaultRequest() {
      EngineConfig config = new EngineConfig();
      config.setValue(LITERALS[0]);
      EngineParams params = new EngineParams();
      params.setValue(LITERALS[29]);
      VerifyTask engine = new VerifyTask();
      engine.setParams(params);
      engine.setConfig(config);
      return engine;
   }

   /**
    * Walks the signature tree depth first. With flag A clear, a node with children adds only its
    * descendants, so A with children B and C, then D, adds B, C, D. With flag A set, a parent is
    * added after its children and only the first top-level node is visited.
    */
   private void addSignatureElements(SignatureWrapper[] wrappersTree, SignatureContainer container, boolean detached) throws URISyntaxException {
      boolean flag = ConfigFlags.isFlagA();

      for (int i = 0; i < wrappersTree.length; ++i) {
         addElement: {
            if (wrappersTree[i].getChilds().length > 0) {
               this.addSignatureElements(wrappersTree[i].getChilds(), container, detached);
               if (!flag) {
                  break addElement;
               }
            }

            ReportableElement reportableElement = this.buildSignatureElement(wrappersTree[i]);
            // Detached signatures get an empty inline data element so the processor has somewhere
            // to put the signed content.
            if (detached) {
               ContentData data = new ContentData();
               data.setContent(new SignatureAlgorithmInfo());
               reportableElement.setData(data);
            }

            container.addSignature(reportableElement);
         }

         if (flag) {
            break;
         }
      }
   }

   /**
    * Builds one reportable element addressed by the signature's URI. With flag A clear, an error
    * list starts as type D with the timestamp id when one exists, and it is attached to the key
    * info. XAdES then gets transform LITERALS[8] and PKCS7 gets LITERALS[31], both switching the
    * list to type B. With flag A set, only XAdES gets LITERALS[31].
    */
   private ReportableElement buildSignatureElement(SignatureWrapper currentElement) throws URISyntaxException {
      KeyInfoWrapper keyInfoWrapper = new KeyInfoWrapper();
      ErrorList errorList = new ErrorList();
      boolean flag = ConfigFlags.isFlagA();
      errorList.setTypeD(new ErrorTypeD());
      if (!flag) {
         if (currentElement.getSignatureTimeStamp() != null) {
            errorList.getTypeD().setTimeStampId(currentElement.getSignatureTimeStamp().getTimeStampId());
         }

         keyInfoWrapper.setErrorList(errorList);
      }

      ReportableElement reportableElement = new ReportableElement();
      reportableElement.setConfig(XmlConfig.defaultConfig());
      // The signature element string must be a valid URI; otherwise URISyntaxException reaches the
      // callers, which wrap it.
      reportableElement.setElementUri(new URI(currentElement.getSignatureElement()));
      TransformElement transformElement = new TransformElement();
      reportableElement.setTransform(transformElement);

      boolean isXAdES = currentElement.getSignatureType().isXAdES();
      boolean applyTransform;
      if (!flag && isXAdES) {
         transformElement.setType(LITERALS[8]);
         errorList.setTypeB(new ErrorTypeB());
         errorList.setTypeD(null);
         applyTransform = false;
      } else if (flag) {
         applyTransform = isXAdES;
      } else {
         applyTransform = currentElement.getSignatureType().isPKCS7();
      }

      if (applyTransform) {
         transformElement.setType(LITERALS[31]);
         errorList.setTypeB(new ErrorTypeB());
         errorList.setTypeD(null);
      }

      reportableElement.setKeyInfo(keyInfoWrapper);
      return reportableElement;
   }

   /**
    * When StringUtil.isEmpty reports the password empty, a DialogPasswordHandler is used;
    * otherwise an InvisiblePasswordHandler gets the password's characters. The returned TaskList
    * is serialised and read back with the request's encoding, so an unsupported encoding name
    * becomes EngineException. No reset happens here.
    */
   private String executeTaskList(TaskList signTask, String password) throws EngineException, LibraryException {
      try {
         IPasswordHandler passwordHandler;
         if (StringUtil.isEmpty(password)) {
            passwordHandler = new DialogPasswordHandler();
         } else {
            passwordHandler = new InvisiblePasswordHandler(password.toCharArray());
         }

         TaskList returnedDocument = this.taskProcessor.doTaskListNoWindow(signTask, passwordHandler, false);
         return new String(returnedDocument.toBytes(""), signTask.getEncoding());
      } catch (UnsupportedEncodingException e) {
         throw new EngineException(e.getMessage(), e);
      }
   }

   /**
    * Returns whatever the processor reports; toString relies on this.
    */
   public String getStatus() {
      String status = this.taskProcessor.getStatus();
      return status;
   }

   @Override
   public String toString() {
      return this.getStatus();
   }

   /**
    * Clears the static debug flag for every instance, not only this one.
    */
   public void resetDebugMode() {
      TransportSettings.setDebugMode(false);
   }
}
