/*
 * ASN.1 value for a SEQUENCE holding a content SEQUENCE and time ranges tagged [0] and [1]. The
 * SEQUENCE to encode is built once in the constructor and both encode methods just write it, while
 * the getters return the constructor arguments. The shared array from Flags.getValues() decides
 * what is written: when it is null each time range is added only if non-null, and when it is set
 * the start time is never added. The same switch shapes toString.
 */
package pl.com.galmelix.asn1.d.signed;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * 
 * SignedEnvelope ::= Content   
 *               [0] STARTTIME OPTIONAL
 *               [1] ENDTIME OPTIONAL        
 */
public class SignedEnvelope implements ASN1Value
{
  /**
   * Prebuilt form written by encode; it is never rebuilt after construction.
   */
  private SEQUENCE encoded;
  private SEQUENCE content;
  private TimeRange startTime;
  private TimeRange endTime;
  /**
   * SEQUENCE.TAG, assigned at the end of the static block after labels.
   */
  public static final Tag TAG;
  /**
   * Seven fragments used by toString: 3 opens, 4 closes, 5 and 6 wrap the content, 1 and 2 wrap
   * the start time, and 0 precedes the end time.
   */
  private static final String[] labels;

  // decodes the packed label strings
  static {
      String[] decoded = new String[7];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\t';
      int position = -1;
      decoding: while (true) {
          int key = 18;
          position++;
          String chunk = packed.substring(position, position + chunkLength);
          int pass = -1;
          while (true) {
              char[] chars = chunk.toCharArray();
              int charCount = chars.length;
              int index = 0;
              boolean checkDone = charCount > 1;
              while (true) {
                  if (checkDone) {
                      if (charCount <= index) {
                          String value = new String(chars).intern();
                          switch (pass) {
                              case 0:
                                  decoded[count++] = value;
                                  if ((position += chunkLength) < packedLength) {
                                      chunkLength = packed.charAt(position);
                                      break;
                                  }
                                  break decoding;
                              default:
                                  decoded[count++] = value;
                                  if ((position += chunkLength) < packedLength) {
                                      chunkLength = packed.charAt(position);
                                      continue decoding;
                                  }
                                  packed = "";
                                  packedLength = "".length();
                                  chunkLength = '\t';
                                  position = -1;
                                  break;
                          }
                          // The second source is read with key 114 and the same nine-char first
                          // chunk.
                          key = 114;
                          position++;
                          chunk = packed.substring(position, position + chunkLength);
                          pass = 0;
                          break;
                      }
                      checkDone = false;
                      continue;
                  }
                  int at = index;
                  while (true) {
                      int mask;
                      switch (index % 7) {
                          case 0:
                              mask = 5;
                              break;
                          case 1:
                              mask = 38;
                              break;
                          case 2:
                              mask = 86;
                              break;
                          case 3:
                              mask = 92;
                              break;
                          case 4:
                              mask = 86;
                              break;
                          case 5:
                              mask = 64;
                              break;
                          default:
                              mask = 23;
                              break;
                      }
                      chars[at] = (char) (chars[at] ^ (key ^ mask));
                      index++;
                      if (key != 0) {
                          checkDone = true;
                          break;
                      }
                      at = key;
                  }
              }
          }
      }
      labels = decoded;
      TAG = SEQUENCE.TAG;
  }
    
  public SignedEnvelope(SEQUENCE content,
                          TimeRange startTime,
                          TimeRange endTime)
  {
    // Flags are read once here, so a later change to Flags does not alter this envelope's
    // encoding, although it does alter toString.
    this.content = content;
    String[] flags = Flags.getValues();
    this.startTime = startTime;
    this.endTime = endTime;
    this.encoded = new SEQUENCE();
    this.encoded.addElement(content);
    TimeRange timeRange = startTime;
    // when the shared flags are set, the end time is only added if a start time is given
    if (flags == null) {
      if (timeRange != null)
        encoded.addElement(new Tag(0L), startTime);
      timeRange = endTime;
    }
    if (timeRange != null)
    encoded.addElement(new Tag(1L), endTime);

  }


  @Override
  public void encode(Tag tag, OutputStream ostream) throws IOException
  {
    // Writes the prebuilt SEQUENCE under the caller's tag instead of TAG.
    encoded.encode(tag, ostream);
  }


  @Override
  public void encode(OutputStream ostream) throws IOException
  {
    encoded.encode(ostream);
  }

  @Override
  public Tag getTag()
  {
    return TAG;
  }

  public SEQUENCE getContent() {
    return this.content;
  }

    public TimeRange getStartTime() {
        return startTime;
    }

    public TimeRange getEndTime() {
        return endTime;
    }

    @Override
    public java.lang.String toString()
  {
    // Follows the constructor's rules, reading Flags again: when flags are null, content, start
    // and end are each printed if non-null; when flags are set, only the end part is printed, and
    // only if startTime is non-null.
    StringBuilder encodedStrings = new StringBuilder();
    String[] flags = Flags.getValues();
    encodedStrings.append(labels[3]);
    SignedEnvelope envelope = this;
    if (flags == null) {
      if (envelope.content != null) {
        encodedStrings.append(labels[5]);
        encodedStrings.append(content);
        encodedStrings.append(labels[6]);
      }
      envelope = this;
    }

    TimeRange timeRange = envelope.startTime;
    if (flags == null) {
      if (timeRange != null) {
        encodedStrings.append(labels[1]);
        encodedStrings.append(startTime);
        encodedStrings.append(labels[2]);
      }
      timeRange = endTime;
    }
    if (timeRange != null) {
        encodedStrings.append(labels[0]);
        encodedStrings.append(endTime);
    }

      encodedStrings.append(labels[4]);
    return encodedStrings.toString();
  }
}
