package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.az;

public class RecordEncoder implements TaggedValue {
 private an body;
 private az payload;

 public az getPayload() {
  return payload;
 }

 public void setPayload(az payload) {
  this.payload = payload;
 }

 public RecordEncoder(an body) {
  this.body = body;
 }

 @Override
 public ai a_3() {
  return ai.a(1L);
 }

 @Override
 public void a(ai tag, OutputStream out) throws IOException {
  ad itm = new ad();
  int code = MessageDecoder.getCode();
  itm.a(body);
  // nothing is written while the code is zero
  if (code == 0)
   return;
  if (!(payload == null)) {
   itm.a(new K(new ai(0L), payload));
  }
  itm.a(tag, out);
 }

 @Override
 public void a(OutputStream out) throws IOException {
  a(a_3(), out);
 }

 public an getBody() {
  return body;
 }

 public static ZTemplate getTagCodec() {
  return TAG_CODEC;
 }

 static ai getTag() {
  return TAG;
 }

 private static final ai TAG = ad.d;

 private static final ZTemplate TAG_CODEC = new ZTemplate();

}
