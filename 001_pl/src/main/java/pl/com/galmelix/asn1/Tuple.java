package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;

/**
 * A name with an optional TaggedPair value.
 */
public class Tuple implements j {
   private aa entries;
   private T name;
   private TaggedPair value;
   private static final af TAG;
   private static final TupleTemplate template;

   /**
    * entries is fixed here from the constructor arguments.
    */
   public Tuple(T name, TaggedPair value) {
      this.name = null;
      this.value = null;
      this.name = name;
      this.value = value;
      this.entries = new aa();
      this.entries.a(name);
      this.entries.a(value);
   }

   public Tuple(T name) {
      this.name = null;
      this.value = null;
      this.name = name;
      this.entries = new aa();
      this.entries.a(name);
   }

   public T getName() {
      return this.name;
   }

   /**
    * Changes only the field returned by the getter. entries is not updated, so the encoded name
    * stays the one given to the constructor.
    */
   public void setName(T name) {
      this.name = name;
   }

   public TaggedPair getValue() {
      return this.value;
   }

   /**
    * As with setName, the encoded sequence does not change. A value set here is never written out.
    */
   public void setValue(TaggedPair value) {
      this.value = value;
   }

   @Override
   public af a_3() {
      return TAG;
   }

   @Override
   public void a(OutputStream ostream) throws IOException {
      // Encodes entries as it was at construction, which can be one or two elements.
      this.entries.a(ostream);
   }

   @Override
   public void a(af implicitTag, OutputStream ostream) throws IOException {
      this.entries.a(implicitTag, ostream);
   }

   public static TupleTemplate getTemplate() {
      return template;
   }

   static af getTag() {
      return TAG;
   }

   static {
      TAG = aa.d;
      template = new TupleTemplate();
   }
}
