package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.asn1.cert2.TbsCertificate;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Message header.
 *
 */
public class EnvelopeHeader implements org.mozilla.jss.asn1.ASN1Value {

  public static final Tag TAG = SEQUENCE.TAG;
  private SEQUENCE encoder;
  private INTEGER version;
  private TbsCertificate type;
  private TaggedValue options;
  private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate;
  private INTEGER segmentSerNum;
  private PairValue segmentsCount;
  private SEQUENCE predefItems;
  private SEQUENCE ids;
  private org.mozilla.jss.asn1.BIT_STRING sign;
  
  /**
   * Constructor with message version, message type, 
   * segment options, certificate, segment data, items, sign and ids.
   * 
   * @param version message version
   * @param type message type
   * @param options segment options
   * @param certificate certificate
   * @param serial segment serial number
   * @param count segments count
   * @param items predefined items
   * @param sign sign, may be null
   * @param ids id list, may be null
   */
  public EnvelopeHeader(INTEGER version, TbsCertificate type,
    TaggedValue options, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate,
    INTEGER serial, PairValue count, SEQUENCE items,
      org.mozilla.jss.asn1.BIT_STRING sign, SEQUENCE ids) {
    encoder = new SEQUENCE();
    this.version = version;
    encoder.addElement(version);
    this.type = type;
    encoder.addElement(type);
    int state = TaggedValue.getMode();
    this.options = options;
    encoder.addElement(options);
    this.certificate = certificate;
    encoder.addElement(certificate);
    this.segmentSerNum = serial;
    encoder.addElement(serial);
    this.segmentsCount = count;
    encoder.addElement(count);
    this.predefItems = items;
    if(state != 0) {
      encoder.addElement(items);
      if(sign != null) {
        this.sign = sign;
        encoder.addElement(sign);
      }
      if(ids != null) {
        this.ids = ids;
        encoder.addElement(ids);
      } // end if
    } else {
      encoder.addElement(ids);
      XmlNodeBase.setTable(new int[2]);
    }
  }
  
  /**
   * Message version.
   * @return ay
   */
  public INTEGER getVersion() {
    return version;
  }

  /**
   * Message type.
   * @return message type
   */
  public TbsCertificate getType() {
    return type;
  }
    
  /**
   * Segment options.
   * @return TaggedValue
   */
  public TaggedValue getOptions() {
    return options;
  }
  
  /**
   * Certificate.
   * 
   * @return certificate
   */
  public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getCertificate() {
    return certificate;
  }
  
  public INTEGER getSegmentSerNum() {
    return segmentSerNum;
  }
  
  public PairValue getSegmentsCount() {
    return segmentsCount;
  }
  
  public SEQUENCE getPredefItems() {
    return predefItems;
  }
  
  public org.mozilla.jss.asn1.BIT_STRING getSign() {
    return sign;
  }
  
  public SEQUENCE getIds() {
    return ids;
  }
  
  public void encode(OutputStream ostream) throws IOException {
    encoder.encode(ostream);
  }
  
  public void encode(Tag tag, OutputStream ostream) 
    throws IOException {
    encoder.encode(tag, ostream);
  }
  
  public Tag getTag() {
    return TAG;
  }
  
  public String toString() {
	int mode = TaggedValue.getMode();
    StringBuilder sb = new StringBuilder();
    sb.append(strings[7]);
    if(mode == 0 ? version != null : false)
      sb.append(strings[11]).
        append(version).append(strings[0]);
    if(mode == 0 ? type != null : false)
      sb.append(strings[6]).
        append(type).append(strings[5]);
    if(mode == 0 ? options != null : false)
      sb.append(strings[8]).
        append(options).append(strings[5]);
    if(mode == 0 ? certificate != null : false)
      sb.append(strings[12]).
        append(certificate).append(strings[5]);
    if(mode == 0 ? segmentSerNum != null : false) 
      sb.append(strings[1]).
        append(segmentSerNum).append(strings[5]);
    if(mode == 0 ? segmentsCount != null : false)
      sb.append(strings[9]).
        append(segmentsCount).append(strings[5]);
    if(mode == 0 ? predefItems != null : false) 
      sb.append(strings[4]).
        append(predefItems).append(strings[5]);
    if(mode == 0 ? sign != null : false)
      sb.append(strings[10]).
        append(sign).append(strings[5]);
    if(ids != null)
      sb.append(strings[3]).
        append(ids);
    sb.append(strings[2]);
    return sb.toString();
  }
  
  private final static String[] strings;

  static {
    String[] decoded = new String[13];
    int count = decodeAll("", '\u0002', 15, decoded, 0);
    decodeAll("", '\b', 9, decoded, count);
    strings = decoded;
  }

  /**
   * Splits the data into chunks, each following chunk length stored
   * in the character before it, and unmasks every chunk.
   */
  private static int decodeAll(String data, int length, int key, String[] out, int count) {
    int pos = 0;
    while (true) {
      out[count++] = decode(data.substring(pos, pos + length), key);
      pos += length;
      if (pos >= data.length())
        return count;
      length = data.charAt(pos++);
    }
  }

  private static String decode(String text, int key) {
    char[] chars = text.toCharArray();
    int pos = 0;
    do {
      chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
    } while (++pos < chars.length);
    return new String(chars).intern();
  }

  private static int mask(int pos) {
    switch (pos % 7) {
    case 0:
      return 76;
    case 1:
      return 66;
    case 2:
      return 114;
    case 3:
      return 110;
    case 4:
      return 9;
    case 5:
      return 110;
    default:
      return 43;
    }
  }

}
