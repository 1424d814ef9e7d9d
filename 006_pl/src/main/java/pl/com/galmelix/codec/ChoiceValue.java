package pl.com.galmelix.codec;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

public class ChoiceValue implements org.mozilla.jss.asn1.ASN1Value {
  private static final String[] strings;

  private int tag;

  public static final int TAG_0 = 0;

  public static final int TAG_1 = 1;

  public static final int TAG_2 = 2;

  public static final int TAG_3 = 3;

  public static final int TAG_4 = 4;

  public static final int TAG_5 = 5;

  public static final int TAG_6 = 6;

  public static final int TAG_7 = 7;

  public static final int TAG_8 = 8;

  private org.mozilla.jss.asn1.IA5String firstValue;
  private org.mozilla.jss.pkix.primitive.Name secondValue;
  private org.mozilla.jss.asn1.OCTET_STRING thirdValue;
  private org.mozilla.jss.asn1.OBJECT_IDENTIFIER fourthValue;

  private static final ChoiceTemplate2 tagHelper;

  // Decodes the class's string table from two packed blocks of length-prefixed chunks.
  static {
    String[] decoded = new String[11];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 25;
    int position = -1;
    int key = 118;
    boolean secondBlock = false;

    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 51;
            break;
          case 1:
            mask = 94;
            break;
          case 2:
            mask = 21;
            break;
          case 3:
            mask = 98;
            break;
          case 4:
            mask = 82;
            break;
          case 5:
            mask = 33;
            break;
          default:
            mask = 16;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }

      if (secondBlock) {
        break;
      }

      packed = "";
      packedLength = packed.length();
      chunkLength = 14;
      position = -1;
      key = 85;
      secondBlock = true;
    }

    strings = decoded;
    tagHelper = new ChoiceTemplate2();
  }

  public ChoiceValue(int tag, org.mozilla.jss.asn1.ASN1Value value) {
    this.tag = tag;
    if (tag == 1 || tag == 2 || tag == 6 || tag == 0) {
      this.firstValue = (org.mozilla.jss.asn1.IA5String) value;
    } else if (tag == 4) {
      this.secondValue = (org.mozilla.jss.pkix.primitive.Name) value;
    } else if (tag == 7) {
      this.thirdValue = (org.mozilla.jss.asn1.OCTET_STRING) value;
    } else if (tag == 8) {
      this.fourthValue = (org.mozilla.jss.asn1.OBJECT_IDENTIFIER) value;
    }
  }

  @Override
  public String toString() {
    StringBuilder str = new StringBuilder();

    if (this.tag == 1 || this.tag == 2 || this.tag == 6 || this.tag == 0) {
      str.append(strings[7]).append(this.firstValue);
    } else if (this.tag == 4) {
      str.append(strings[10]);

      try {
        str.append(this.secondValue.o());
      } catch (InvalidBERException e) {
        str.append(e.getMessage());
      }
    } else if (this.tag == 7) {
      str.append(strings[2]).append(ByteArrayUtil.toHexString(this.thirdValue.toByteArray()));
    } else if (this.tag == 8) {
      str.append(strings[9]).append(this.fourthValue.toDottedString());
    }

    return str.toString();
  }

  public int getDefaultTag() {
    return this.tag;
  }

  public org.mozilla.jss.asn1.ASN1Value getValue() {
    if (this.tag == 1 || this.tag == 2 || this.tag == 6 || this.tag == 0) {
      return this.firstValue;
    }
    if (this.tag == 4) {
      return this.secondValue;
    }
    if (this.tag == 7) {
      return this.thirdValue;
    }
    if (this.tag != 8) {
      return null;
    }
    return this.fourthValue;
  }

  @Override
  public org.mozilla.jss.asn1.Tag getTag() {
    switch (this.tag) {
      case 0:
        return org.mozilla.jss.asn1.Tag.get(0L);
      case 1:
        return org.mozilla.jss.asn1.Tag.get(1L);
      case 2:
        return org.mozilla.jss.asn1.Tag.get(2L);
      case 3:
        return org.mozilla.jss.asn1.Tag.get(3L);
      case 4:
        return org.mozilla.jss.asn1.Tag.get(4L);
      case 5:
        return org.mozilla.jss.asn1.Tag.get(5L);
      case 6:
        return org.mozilla.jss.asn1.Tag.get(6L);
      case 7:
        return org.mozilla.jss.asn1.Tag.get(7L);
      default:
        return org.mozilla.jss.asn1.Tag.get(8L);
    }
  }

  @Override
  public void encode(OutputStream ostream) throws IOException {
    // Tags 0, 3 and 5 write nothing.
    switch (this.tag) {
      case 0:
        return;
      case 1:
        this.firstValue.encode(org.mozilla.jss.asn1.Tag.get(1L), ostream);
        return;
      case 2:
        this.firstValue.encode(org.mozilla.jss.asn1.Tag.get(2L), ostream);
        return;
      case 3:
        return;
      case 4:
        org.mozilla.jss.asn1.EXPLICIT explicit =
            new org.mozilla.jss.asn1.EXPLICIT(org.mozilla.jss.asn1.Tag.get(4L), this.secondValue);
        explicit.encode(ostream);
        return;
      case 5:
        return;
      case 6:
        this.firstValue.encode(org.mozilla.jss.asn1.Tag.get(6L), ostream);
        return;
      case 7:
        this.thirdValue.encode(org.mozilla.jss.asn1.Tag.get(7L), ostream);
        return;
      default:
        this.fourthValue.encode(org.mozilla.jss.asn1.Tag.get(8L), ostream);
    }
  }

  @Override
  public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream ostream) throws IOException {
    this.encode(ostream);
  }

  public static ChoiceTemplate2 getTagHelper() {
    return tagHelper;
  }

  public static void main(String[] args) throws Exception {
    byte[] certificateBytes = DataReader.readFromFile(strings[6]);

    Certificate certificate = (Certificate) org.mozilla.jss.asn1.ASN1Util.decode(Certificate.getTemplate(), certificateBytes);

    byte[] data = certificate.getInfo().getExtension(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(strings[5])).getExtnValue().toByteArray();
    DataWriter.writeData(strings[8], data);

    AuthorityKeyId authorityKeyId =
        (AuthorityKeyId) org.mozilla.jss.asn1.ASN1Util.decode(AuthorityKeyId.getTemplate(), data);

    for (int index = 0; index < authorityKeyId.getItemList().size(); index++) {
      ((ChoiceValue) authorityKeyId.getItemList().elementAt(index)).encode(
          new FileOutputStream(strings[1] + index));
    }

    authorityKeyId.encode(new FileOutputStream(strings[3]));
    data = DataReader.readFromFile(strings[0]);
    ((ChoiceValue) org.mozilla.jss.asn1.ASN1Util.decode(getTagHelper(), data)).encode(
        new FileOutputStream(strings[4]));
  }
}
