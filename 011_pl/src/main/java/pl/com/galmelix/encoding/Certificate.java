package pl.com.galmelix.encoding;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.x;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.cert.Document2;

/**
 * Encodes as the nine fields in fixed order: version, serial, algorithm, issuer names, extensions,
 * subject, public key, issuer id, timestamp. Changing this order changes the encoding.
 */
public class Certificate implements j {
  /**
   * Filled only by the full constructor and never refreshed, so setters called afterwards do not
   * change what is written.
   */
  org.mozilla.jss.asn1.ad components;
  private ay version = new ay(1);
  private x serial = null;
  private A algorithm = null;
  private ad issuerNames = null;
  private ad extensions = null;
  private x subject = null;
  private x publicKey;
  private x issuerId;
  private an timestamp;
  
  private static final ai decoder = ad.e;
  private static final CertificateDecoder decoderHelper = new CertificateDecoder();
  
  public Certificate() {
  }
  
  public Certificate(ay version, x serial, A algorithm, ad issuerNames,
      ad extensions2, x subject, x publicKey2, x issuerId2, an timestamp2) {
    this.version = version;
    this.serial = serial;
    this.algorithm = algorithm;
    this.issuerNames = issuerNames;
    this.extensions = extensions2;
    this.subject = subject;
    this.publicKey = publicKey2;
    this.issuerId = issuerId2;
    this.timestamp = timestamp2;
    // Snapshot of the fields at construction; output methods prefer this over the current field
    // values.
    this.components = new ad();
    components.a(version);
    components.a(serial);
    components.a(algorithm);
    components.a(issuerNames);
    components.a(extensions);
    components.a(subject);
    components.a(publicKey);
    components.a(issuerId);
    components.a(timestamp);
  }

  private ad toSequence() {
    ad sequence = new ad();
    sequence.a(version);
    sequence.a(serial);
    sequence.a(algorithm);
    sequence.a(issuerNames);
    sequence.a(extensions);
    sequence.a(subject);
    sequence.a(publicKey);
    sequence.a(issuerId);
    sequence.a(timestamp);
    return sequence;
  }

  public ai a_3() {
    return decoder;
  }

  /**
   * With the no-argument constructor, components is null and the sequence is rebuilt from the
   * current fields on each call.
   */
  public void a(OutputStream ostream) throws IOException {
    if (components != null) {
      components.a(ostream);
    } else {
      this.toSequence().a(ostream);
    }
  }

  public void a(ai tag, OutputStream ostream) throws IOException {
    if (components != null) {
      components.a(tag, ostream);
    } else {
      this.toSequence().a(tag, ostream);
    }
  }

  public static CertificateDecoder getDecoder() {
    return decoderHelper;
  }

  public an getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(an timestamp) {
    this.timestamp = timestamp;
  }

  public ad getExtensions() {
    return extensions;
  }

  public void setExtensions(ad extensions) {
    this.extensions = extensions;
  }

  public A getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(A algorithm) {
    this.algorithm = algorithm;
  }

  public ad getIssuerNames() {
    return issuerNames;
  }

  public void setIssuerNames(ad issuerNames) {
    this.issuerNames = issuerNames;
  }

  public x getSubject() {
    return subject;
  }

  public void setSubject(x subject) {
    this.subject = subject;
  }

  public x getPublicKey() {
    return publicKey;
  }

  public void setPublicKey(x publicKey) {
    this.publicKey = publicKey;
  }

  public x getIssuerId() {
    return issuerId;
  }

  public void setIssuerId(x issuerId) {
    this.issuerId = issuerId;
  }

  public x getSerial() {
    return serial;
  }

  public void setSerial(x serial) {
    this.serial = serial;
  }

  public ay getVersion() {
    return version;
  }

  /**
   * Throws NullPointerException when issuerNames was never set; every element is cast to A, so any
   * other element type fails here.
   */
  public A[] getIssuerItems() {
    A[] items = new A[issuerNames.a_4()];
    for (int i = 0; i < items.length; i++) {
      items[i] = (A) issuerNames.a(i);
    }
    return items;
  }
  
  /**
   * Same rules as getIssuerItems: extensions must be set and hold only A elements.
   */
  public A[] getExtensionItems() {
    A[] items = new A[extensions.a_4()];
    for (int i = 0; i < items.length; i++) {
      items[i] = (A) extensions.a(i);
    }
    return items;
  }
  
  public static void main(String[] args) throws Exception {
  }

  /**
   * All XML parts must be present; the trailer must parse as a date or ParseException propagates.
   * Empty entry or item arrays give empty sequences rather than null.
   */
  public static Certificate fromXml(Document2 xml) throws CharConversionException, ParseException {
    ay version = new ay(xml.getHeader().getValue());
    x serial = new x(xml.getSummary().getValue());
    A algorithm = new A(xml.getSettings().getValue());
    
    ad issuerNames = new ad();
    for (int i = 0; i < xml.getEntries().length; i++) {
      issuerNames.a(
          new A(xml.getEntries()[i].getValue()));
    }
    
    ad extensions = new ad();
    for (int i = 0; i < xml.getItems().length; i++) {
      extensions.a(
          new A(xml.getItems()[i].getValue()));
    }
    
    x subject = new x(xml.getOptions().getValue());
    x publicKey = new x(xml.getLimits().getValue());
    x issuerID = new x(xml.getRules().getValue());
    an timestamp = new an(DateUtils.parseDate(
        xml.getTrailer().getValue()));
    
    return new Certificate(version, serial, algorithm, issuerNames, 
        extensions, subject, publicKey, issuerID, timestamp);
  }

  static ai getStaticTag() {
    return decoder;
  }

}
