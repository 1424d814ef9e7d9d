/*
 * Models a certificate-like record as nine ASN.1 fields, encoded in a fixed order as one SEQUENCE.
 * It can be built from the full constructor, from setters after the empty constructor, or from an
 * XML Document2 through fromXml. The full constructor also stores a prebuilt SEQUENCE in
 * components, and both encode methods write that snapshot when it exists. Otherwise they rebuild
 * the sequence from the current fields, so the two ways of building can encode differently after
 * setters run. Decoding goes through the shared CertificateDecoder returned by getDecoder.
 */
package pl.com.galmelix.encoding;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.PrintableString;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.cert.Document2;

public class Certificate implements ASN1Value {
  /**
   * Snapshot of the nine fields taken by the full constructor; it stays null after the empty
   * constructor, which makes encode fall back to toSequence.
   */
  org.mozilla.jss.asn1.SEQUENCE components;
  /**
   * No setter exists for version, so an object made with the empty constructor always encodes
   * version 1.
   */
  private INTEGER version = new INTEGER(1);
  private PrintableString serial = null;
  private UTF8String algorithm = null;
  private SEQUENCE issuerNames = null;
  private SEQUENCE extensions = null;
  private PrintableString subject = null;
  private PrintableString publicKey;
  private PrintableString issuerId;
  private GeneralizedTime timestamp;
  
  private static final Tag decoder = SEQUENCE.TAG;
  /**
   * One decoder instance is shared by every caller of getDecoder.
   */
  private static final CertificateDecoder decoderHelper = new CertificateDecoder();
  
  public Certificate() {
  }
  
  public Certificate(INTEGER version, PrintableString serial, UTF8String algorithm, SEQUENCE issuerNames,
      SEQUENCE extensions2, PrintableString subject, PrintableString publicKey2, PrintableString issuerId2, GeneralizedTime timestamp2) {
    this.version = version;
    this.serial = serial;
    this.algorithm = algorithm;
    this.issuerNames = issuerNames;
    this.extensions = extensions2;
    this.subject = subject;
    this.publicKey = publicKey2;
    this.issuerId = issuerId2;
    this.timestamp = timestamp2;
    // The element order here must match toSequence and the decoder's template, or values land in
    // the wrong fields. Later setter calls change the getters but not this snapshot.
    this.components = new SEQUENCE();
    components.addElement(version);
    components.addElement(serial);
    components.addElement(algorithm);
    components.addElement(issuerNames);
    components.addElement(extensions);
    components.addElement(subject);
    components.addElement(publicKey);
    components.addElement(issuerId);
    components.addElement(timestamp);
  }

  /**
   * Builds the same nine-element sequence as the full constructor, but from the field values
   * current at call time.
   */
  private SEQUENCE toSequence() {
    SEQUENCE sequence = new SEQUENCE();
    sequence.addElement(version);
    sequence.addElement(serial);
    sequence.addElement(algorithm);
    sequence.addElement(issuerNames);
    sequence.addElement(extensions);
    sequence.addElement(subject);
    sequence.addElement(publicKey);
    sequence.addElement(issuerId);
    sequence.addElement(timestamp);
    return sequence;
  }

  public Tag getTag() {
    return decoder;
  }

  /**
   * For example, after new Certificate() and setSubject, this path rebuilds the sequence, so the
   * new subject is included.
   */
  public void encode(OutputStream ostream) throws IOException {
    if (components != null) {
      components.encode(ostream);
    } else {
      this.toSequence().encode(ostream);
    }
  }

  /**
   * Writes the same content under the caller's tag in place of the SEQUENCE tag.
   */
  public void encode(Tag tag, OutputStream ostream) throws IOException {
    if (components != null) {
      components.encode(tag, ostream);
    } else {
      this.toSequence().encode(tag, ostream);
    }
  }

  public static CertificateDecoder getDecoder() {
    return decoderHelper;
  }

  public GeneralizedTime getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(GeneralizedTime timestamp) {
    this.timestamp = timestamp;
  }

  public SEQUENCE getExtensions() {
    return extensions;
  }

  public void setExtensions(SEQUENCE extensions) {
    this.extensions = extensions;
  }

  public UTF8String getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(UTF8String algorithm) {
    this.algorithm = algorithm;
  }

  public SEQUENCE getIssuerNames() {
    return issuerNames;
  }

  public void setIssuerNames(SEQUENCE issuerNames) {
    this.issuerNames = issuerNames;
  }

  public PrintableString getSubject() {
    return subject;
  }

  public void setSubject(PrintableString subject) {
    this.subject = subject;
  }

  public PrintableString getPublicKey() {
    return publicKey;
  }

  public void setPublicKey(PrintableString publicKey) {
    this.publicKey = publicKey;
  }

  public PrintableString getIssuerId() {
    return issuerId;
  }

  public void setIssuerId(PrintableString issuerId) {
    this.issuerId = issuerId;
  }

  public PrintableString getSerial() {
    return serial;
  }

  public void setSerial(PrintableString serial) {
    this.serial = serial;
  }

  public INTEGER getVersion() {
    return version;
  }

  /**
   * Throws NullPointerException when issuerNames was never set, and throws ClassCastException if
   * any element is not a UTF8String.
   */
  public UTF8String[] getIssuerItems() {
    UTF8String[] items = new UTF8String[issuerNames.size()];
    for (int i = 0; i < items.length; i++) {
      items[i] = (UTF8String) issuerNames.elementAt(i);
    }
    return items;
  }
  
  /**
   * Same rules as getIssuerItems, applied to extensions.
   */
  public UTF8String[] getExtensionItems() {
    UTF8String[] items = new UTF8String[extensions.size()];
    for (int i = 0; i < items.length; i++) {
      items[i] = (UTF8String) extensions.elementAt(i);
    }
    return items;
  }
  
  public static void main(String[] args) throws Exception {
  }

  /**
   * Maps the document parts to the fields in order: header to version, summary to serial, settings
   * to algorithm, entries to issuer names, items to extensions, options to subject, limits to
   * public key, rules to issuer id, and the trailer identifier to timestamp. The declared
   * exceptions come from the string and date conversions.
   */
  public static Certificate fromXml(Document2 xml) throws CharConversionException, ParseException {
    INTEGER version = new INTEGER(xml.getHeader().getValue());
    PrintableString serial = new PrintableString(xml.getSummary().getValue());
    UTF8String algorithm = new UTF8String(xml.getSettings().getValue());
    
    // Keeps the XML array order, and an empty array gives an empty sequence.
    SEQUENCE issuerNames = new SEQUENCE();
    for (int i = 0; i < xml.getEntries().length; i++) {
      issuerNames.addElement(
          new UTF8String(xml.getEntries()[i].getValue()));
    }
    
    SEQUENCE extensions = new SEQUENCE();
    for (int i = 0; i < xml.getItems().length; i++) {
      extensions.addElement(
          new UTF8String(xml.getItems()[i].getValue()));
    }
    
    PrintableString subject = new PrintableString(xml.getOptions().getValue());
    PrintableString publicKey = new PrintableString(xml.getLimits().getValue());
    PrintableString issuerID = new PrintableString(xml.getRules().getValue());
    // DateUtils turns the trailer identifier text into a Date for the GeneralizedTime.
    GeneralizedTime timestamp = new GeneralizedTime(DateUtils.parseDate(
        xml.getTrailer().getIdentifier()));
    
    return new Certificate(version, serial, algorithm, issuerNames, 
        extensions, subject, publicKey, issuerID, timestamp);
  }

  /**
   * Package-level access to the tag, for decoders in this package.
   */
  static Tag getStaticTag() {
    return decoder;
  }

}
