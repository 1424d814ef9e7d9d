package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;

public class RecordEncoder implements TaggedValue {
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
 public Tag a_3() {
  return Tag.get(1L);
 }

 @Override
 public void a(Tag tag, OutputStream out) throws IOException {
  SEQUENCE itm = new SEQUENCE();
  int code = MessageDecoder.getCode();
  itm.addElement(body);
  // nothing is written while the code is zero
  if (code == 0)
   return;
  if (!(payload == null)) {
   itm.addElement(new EXPLICIT(new Tag(0L), payload));
  }
  itm.encode(tag, out);
 }

 @Override
 public void a(OutputStream out) throws IOException {
  a(a_3(), out);
 }

 public GeneralizedTime getBody() {
  return body;
 }

 public static ZTemplate getTagCodec() {
  return TAG_CODEC;
 }

 static Tag getTag() {
  return TAG;
 }

 private static final Tag TAG = SEQUENCE.TAG;

 private static final ZTemplate TAG_CODEC = new ZTemplate();

}
