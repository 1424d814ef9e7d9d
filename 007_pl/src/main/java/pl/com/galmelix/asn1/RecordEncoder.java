/*
 * Wraps a GeneralizedTime and an optional ENUMERATED payload as an Item. On encoding, the time
 * becomes the first element of a SEQUENCE, and a non-null payload follows it under explicit
 * context tag [0]. Whether anything is written depends on MessageDecoder.getCode(), which is read
 * again on each encode call.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;

public class RecordEncoder implements Item {
 private GeneralizedTime body;
 private ENUMERATED payload;

 public ENUMERATED getPayload() {
  return payload;
 }

 public void setPayload(ENUMERATED payload) {
  this.payload = payload;
 }

 public RecordEncoder(GeneralizedTime body) {
  this.body = body;
 }

 @Override
 public Tag getTag() {
  return Tag.get(1L);
 }

 @Override
 public void encode(Tag tag, OutputStream out) throws IOException {
  SEQUENCE itm = new SEQUENCE();
  // The code is read before the time is added, so it reflects the static state at the moment of
  // each call.
  int code = MessageDecoder.getCode();
  itm.addElement(body);
  // nothing is written while the code is zero
  if (code == 0)
   return;
  // An unset payload leaves a one-element sequence that holds only the time.
  if (!(payload == null)) {
   itm.addElement(new EXPLICIT(new Tag(0L), payload));
  }
  itm.encode(tag, out);
 }

 @Override
 public void encode(OutputStream out) throws IOException {
  // This uses getTag(), which is Tag.get(1L), not the static TAG that is SEQUENCE.TAG.
  encode(getTag(), out);
 }

 public GeneralizedTime getBody() {
  return body;
 }

 public static RecordEncoderTemplate getTagCodec() {
  return TAG_CODEC;
 }

 static Tag tagValue() {
  return TAG;
 }

 private static final Tag TAG = SEQUENCE.TAG;

 private static final RecordEncoderTemplate TAG_CODEC = new RecordEncoderTemplate();

}
