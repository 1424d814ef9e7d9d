package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class PairValue implements j {
 private ad parts = new ad();

 private T left;

 private PairContent right;

 public PairValue(T left, PairContent right) {
  parts.a(left);
  parts.a(right);
  this.left = left;
  this.right = right;
 }

 public T getLeft() {
  return left;
 }

 public PairContent getRight() {
  return right;
 }

 @Override
 public ai a_3() {
  return TAG;
 }

 @Override
 public void a(OutputStream out) throws IOException {
  parts.a(out);
 }

 @Override
 public void a(ai tag, OutputStream out) throws IOException {
  parts.a(tag, out);
 }

 public static PairValueDecoder getDecoder() {
  return decoder;
 }

 static ai getTag() {
  return TAG;
 }

 private static final ai TAG = ad.d;

 private static final PairValueDecoder decoder = new PairValueDecoder();

}
