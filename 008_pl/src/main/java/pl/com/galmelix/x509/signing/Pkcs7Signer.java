/*
 * Builds a PDF that carries an embedded PKCS#7 SignedData. PdfSignatureHandler prepares the
 * document and the part to be signed is hashed. Signed attributes are then built, and their digest
 * is signed with the private key. The encoded ContentInfo is written back into the PDF. When the
 * signature type satisfies isParentThan(PAdES_T), addTimeStamp re-opens the signed temporary file
 * and embeds a time-stamp over the signature. The result goes to a URI, a local file or a stream,
 * and temporary files are deleted in a finally block.
 */
package pl.com.galmelix.x509.signing;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.PdfSignatureHandler;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.x509.TimeStampClient;

/**
 * Creates PKCS#7 (CMS) signatures embedded in PDF documents, optionally
 * followed by a signature time-stamp.
 */
public class Pkcs7Signer extends CmsSigner {
  
  /**
   * Nine strings filled by the static initializer: index 1 is used as the object identifier of the
   * inner content type, index 0 is a MessageFormat pattern taking the output URI, and the rest are
   * message keys for log lines.
   */
  private static final String[] messageKeys3;
  
  @Override
  public void sign(URI inputUri, URI outputUri, SigningProperties signProps) throws PasswordException, Exception {
    // signingProperties is instance state read throughout signInputData and addTimeStamp, so it
    // must be assigned before signFile runs; calling signFile directly relies on an earlier
    // assignment.
    this.signingProperties = signProps;
    
    CryptoLogger.log( MessageManager.getMessage(messageKeys3[7]) );
    signFile(inputUri, outputUri);
    CryptoLogger.log( MessageManager.getMessage(messageKeys3[4]) );
  }


  @Override
  public void signFile(URI inputUri, URI outputUri)
      throws PasswordException, Exception {
    InputData input = new InputData(inputUri);
    OutputData output = new OutputData(outputUri);
    // The file name taken from the input URI is passed on to buildSignedAttributes.
    signInputData(input, ByteUtils.getFileName(inputUri), output);
  }


  @Override
  public void signInputData(InputData input, String fileName,
      OutputData outputData) throws PasswordException, Exception {
    
    // Memory monitoring is switched off for the rest of the signing and is not re-enabled in this
    // method.
    MemoryMonitor.setEnabled(false);    
    
    File tempPdf = null;
    File tempPdfWithTimestamp = null;
    CryptoLogger.log( MessageManager.getMessage(messageKeys3[3]) );
    Certificate signCertDecoded = signingProperties.getKeyCertInfo().getCertDecoded();
    PdfSignatureHandler handler = null;
    // Big inputs are handed to the handler as a stream together with their file name; smaller ones
    // are read fully into memory first. The stream is closed once the handler is constructed.
    if (CmsSigner.getGuards() != null || input.isBigFile()) {
      try (InputStream is = DataReader.openStream(input)) {
        handler = new PdfSignatureHandler(is, input.getFileName());
      }
    } else {
      handler = new PdfSignatureHandler(DataReader.readBytes(input));
    }
      
    // prepareSignature yields the bytes the signature must cover; their digest, in the configured
    // digest algorithm, is what buildSignedAttributes receives.
    try (InputStream pdfToSign = handler.prepareSignature(signingProperties)) {
      byte[] hash = signingProperties.getPublicProvider().hashMessage(
          pdfToSign, signingProperties.getDigestAlgorithm());
      
      // The inner ContentInfo has null content, so the SignedData is detached and refers to the
      // PDF bytes only through the hash inside the signed attributes.
      ContentInfo contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(messageKeys3[1]), null);
      CryptoLogger.log( MessageManager.getMessage(messageKeys3[6]) );
      IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(
          signCertDecoded.getInfo().getIssuer(), 
          signCertDecoded.getInfo().getSerialNumber());
      SET certificates = new SET();
      certificates.addElement(signingProperties.getKeyCertInfo().getCertDecoded());
      // The same AlgorithmIdentifier object, with NULL parameters, goes into both the
      // digestAlgorithms set and the SignerInfo, keeping the two consistent.
      AlgorithmIdentifier digestAlgorithm = 
          new AlgorithmIdentifier(signingProperties.getDigestAlgorithm().b(), new NULL());
      SET digestAlgorithms = new SET();
      digestAlgorithms.addElement(digestAlgorithm);
      AlgorithmIdentifier digestEncryptionAlgorithm = 
          getSignatureAlgorithmId(signingProperties);
      
      // The signed attributes are encoded and hashed, and that digest, not the document hash, is
      // what the private provider signs; changing the attributes after this point would no longer
      // match the signature.
      SET authenticatedAttributes = buildSignedAttributes(hash, 
          signingProperties.getKeyCertInfo().getCertDecoded(), fileName);
      ByteArrayOutputStream aaos = new ByteArrayOutputStream();
      authenticatedAttributes.encode(aaos);
      byte[] aaDigest = signingProperties.getPublicProvider().hashMessage(
          aaos.toByteArray(), signingProperties.getDigestAlgorithm());
      // enterStep(1) and leaveStep(1) bracket the private-key operation and SignerInfo assembly;
      // step 2 later brackets writing the output.
      enterStep(1);
      CryptoLogger.log( MessageManager.getMessage(messageKeys3[2]) );
      byte[] signature = signingProperties.getKeyCertInfo()
          .getPrivateProvider().signData(
              aaDigest, 
              signingProperties.getDigestAlgorithm(), 
              signingProperties.getKeyCertInfo(),
              signerContext);
      
      // The unsigned attributes stay empty; the time-stamp is added later by addTimeStamp, not as
      // an unsigned attribute here.
      SET nonAuthenticatedAttributes = new SET();
      SignerInfo sigInfo = new SignerInfo();
      // Version 1 together with issuer and serial number identifies the signer certificate, which
      // is also the only entry in the certificates set.
      sigInfo.a(new INTEGER(1L));
      sigInfo.a(issuerAndSerialNumber);
      sigInfo.a(digestAlgorithm);
      sigInfo.b(digestEncryptionAlgorithm);
      sigInfo.a(authenticatedAttributes);
      sigInfo.b(nonAuthenticatedAttributes);
      sigInfo.a(new OCTET_STRING(signature));
      CryptoLogger.log( MessageManager.getMessage(messageKeys3[5]) );
      leaveStep(1);
      SET sigInfoSet = new SET();
      sigInfoSet.addElement(sigInfo);
      SignedData sigData = new SignedData(digestAlgorithms,
          contentInfo, certificates, null, sigInfoSet);
      // Checking the signature before encoding means a failure throws before any output is
      // written, and the finally block still removes the temporary files.
      verifySignature(sigData, sigInfo);
      ContentInfo contentInfoMain = new ContentInfo(sigData);
      ByteArrayOutputStream bs = new ByteArrayOutputStream();
      contentInfoMain.encode(bs);
      // finishSignature places the DER-encoded ContentInfo into the prepared PDF; the returned
      // bytes are later passed to addTimeStamp as the signature to stamp.
      byte[] resultToFile = handler.finishSignature(bs.toByteArray());
      tempPdf = handler.getTempFile();
      if (getGuards() != null || signingProperties.getSignatureType() 
          .isParentThan(SignatureType.PAdES_T)) {
        tempPdfWithTimestamp = addTimeStamp(tempPdf, signingProperties, resultToFile);
      }
      File resultFile;
      // The time-stamped file wins when one was produced; otherwise the signed temporary file is
      // the result.
      if (getGuards() != null || tempPdfWithTimestamp != null) {
        resultFile = tempPdfWithTimestamp;
      } else {
        resultFile = tempPdf;
      }
      enterStep(2);
      // URI output goes either to server storage through writeData or to the local path of the
      // URI; any other output is copied into the stream from outputData.
      if (getGuards() != null || outputData.isURI()) {
        CryptoLogger.log(MessageManager.getMessage(messageKeys3[8]));
        if (getGuards() != null || outputData.isServerStorage()) {
          DataWriter.writeData(outputData.getURI(), resultFile);
        } else {
          DataWriter.writeToFile(new File(outputData.getURI().getPath()), resultFile);
        }
        CryptoLogger.log(MessageFormat.format(
            MessageManager.getMessage(messageKeys3[0]), 
            ByteUtils.toDisplayString(outputData.getURI())));
      } else {
        try (InputStream is = new BufferedInputStream(new FileInputStream(resultFile))) {
          try (OutputStream os = outputData.toStream()) {
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            os.write(bytes);
          }
        }
      }
      leaveStep(2);
      // signingResult is optional; when present, it receives the attributes collected from the
      // signed attributes and the SignerInfo.
      if (signingResult != null) {
        signingResult.setAttributes(ASN1Utils.collectAttributes(authenticatedAttributes, sigInfo));
      }
    } finally {
      // Cleanup runs whether signing succeeded or failed, removing both result files and whatever
      // temporary file the handler still holds.
      if (getGuards() != null || tempPdf != null) {
        tempPdf.delete();
      }
      if (getGuards() != null || tempPdfWithTimestamp != null) {
        tempPdfWithTimestamp.delete();
      }
      if (getGuards() != null || handler != null) {
        handler.deleteTempFile();
      }
    }
  } 
  
  
  /**
   * Hashes the bytes returned by signWithCertificate using the time-stamping digest algorithm,
   * which can differ from the signing one. It requests a token for that hash, DER-encodes it and
   * embeds it with finishSignature. It returns the second handler's temporary file, and the caller
   * deletes it.
   */
  public File addTimeStamp(File tempPdf, SigningProperties sProps, byte[] signatureAlone) throws Exception {
    // re-opens the signed document and embeds a time-stamp over the signature
    PdfSignatureHandler handler = new PdfSignatureHandler 
        (new FileInputStream(tempPdf), tempPdf.getName());
    try {
      try (InputStream pdfToSign = handler.signWithCertificate(
          sProps.getKeyCertInfo().getCertDecoded(), sProps.getLocalStore(), signatureAlone)) {
        byte[] hash = sProps.getPublicProvider().hashMessage(
            pdfToSign, sProps.getTimeStampingProperties().getDigestAlgorithm());
        TimeStampClient tsClient = new TimeStampClient(
            sProps.getTimeStampingProperties(), signerContext);
        TimeStampingResultWrapper tspResult = new TimeStampingResultWrapper();
        byte[] validationInfo = ASN1Util.encode(tsClient.requestTimeStampWithWrapper(
          hash, sProps.getTimeStampingProperties().getDigestAlgorithm(),
          tspResult, sProps.getLocalStore(), wrapperFactory));
        handler.finishSignature(validationInfo);
      }
    } finally {
      // closeSource releases the FileInputStream over tempPdf even when the time-stamp request
      // fails, so the caller can then delete tempPdf.
      handler.closeSource();
    }
    return handler.getTempFile();
  }
  
  // decodes the obfuscated string table
  static {
    // Nine slots, matching the number of keys indexed in messageKeys3.
    String[] decoded = new String[9];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u001e';
    int pos = -1;

    // The packed text is read as length-prefixed chunks: the character after each chunk gives the
    // length of the next, and each decoded chunk is interned and stored in order.
    outer: while (true) {
      int key = 110;
      pos++;
      String chunk = packed.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
          case 0:
            mask = 8;
            break;
          case 1:
            mask = 78;
            break;
          case 2:
            mask = 54;
            break;
          case 3:
            mask = 43;
            break;
          case 4:
            mask = 103;
            break;
          case 5:
            mask = 29;
            break;
          default:
            mask = 22;
            break;
          }
          // Each character is XORed with the current key combined with one of seven masks chosen
          // by index modulo 7.
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        } while (index < chars.length);
        String value = new String(chars).intern();
        // Stage -1 keeps reading the first packed text with key 110. When it runs out, the state
        // switches to a second text, key 88 and stage 0. When that also runs out, the array is
        // published as messageKeys3 and the loop ends.
        switch (stage) {
        case 0:
          decoded[count++] = value;
          if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            break;
          }
          messageKeys3 = decoded;
          break outer;
        default:
          decoded[count++] = value;
          if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue outer;
          }
          packed = "";
          packedLength = "".length();
          chunkLength = '\u0016';
          pos = -1;
          break;
        }
        key = 88;
        pos++;
        chunk = packed.substring(pos, pos + chunkLength);
        stage = 0;
      }
    }
  }
  
}
