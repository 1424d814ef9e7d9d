/*
 * Holds a version, subject name, public key info, optional extensions and a signature algorithm,
 * and writes them out as one ASN.1 sequence. The setters reject null through a(Object), except the
 * signature algorithm setter, which stores any value. Which fields encode writes depends on the
 * static array held by b. Once b.decode has stored an array there, every instance writes the
 * public key info right after the version instead of the subject. The shared template returned by
 * e() reads the four-element form back into a new instance.
 */
package org.mozilla.jss.a;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.PublicKey;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ab;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.s;

import pl.com.galmelix.asn1.Extensions;
import pl.com.galmelix.xml.XmlBase;

public class a implements i {

  /**
   * The version is an ax built from 0 until a constructor or a(ax) replaces it.
   */
  private ax a=new ax(0l);
  private Name b_2;
  private s c;
  /**
   * Only the second constructor sets this field, and it does no null check. encode writes it only
   * when it is non-null and the shared array in b is null.
   */
  private Extensions d;
  private ab e;

/**
 * getTag and the one-argument encode use this tag, and b uses it for tag matching and for default
 * decoding.
 */
static final  ah f = ac.e;  

/**
 * There is a single shared decoding template, and creating it here also runs the static setup of
 * class b when class a is loaded.
 */
private static final b g = new b();

	/**
	 * Holds three text prefixes, filled by the static block below and printed by a(PrintStream).
	 */
	private static final String[] h;

	// decodes the obfuscated string table (length-prefixed chunks)
	static {
	    String[] strings = new String[3];
	    int count = 0;
	    String data = "";
	    int chunkLength = 25;
	    int pos = 0;
	    while (true) {
	        char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
	        int index = 0;
	        do {
	            int mask;
	            switch (index % 7) {
	                case 0:
	                    mask = 117;
	                    break;
	                case 1:
	                    mask = 44;
	                    break;
	                case 2:
	                    mask = 120;
	                    break;
	                case 3:
	                    mask = 26;
	                    break;
	                case 4:
	                    mask = 7;
	                    break;
	                case 5:
	                    mask = 90;
	                    break;
	                default:
	                    mask = 107;
	                    break;
	            }
	            chars[index] ^= 23 ^ mask;
	        } while (++index < chars.length);
	        strings[count++] = new String(chars).intern();
	        pos += chunkLength;
	        if (pos >= data.length()) {
	            break;
	        }
	        chunkLength = data.charAt(pos++);
	    }
	    h = strings;
	}

	  /**
	   * Every argument goes through the null check in a(Object) except the signature algorithm,
	   * and the extensions stay null.
	   */
	  public a(ax version, Name subject,
	                 s publicKeyInfo,     ab signatureAlgorithm ) {

	    a(version);
	    a(subject);
	    a(publicKeyInfo);
	    a(signatureAlgorithm);
	  }


	 /**
	  * Sets extensions instead of public key info, so c stays null until a(s) or a(PublicKey) is
	  * called.
	  */
	 public a(ax version, Name subject,
	                 Extensions extensions,     ab signatureAlgorithm ) {

	    a(version);
	    a(subject);
	    this.d = extensions;
	    a(signatureAlgorithm);
	  }


	  public void a(ax version) {
	    a((Object) version);
	    this.a = version;
	  }


	  public ax a() {
	    return a;
	  }


	  public void a(Name subject) {
	    a((Object) subject);
	    this.b_2 = subject;
	  }


	  public Name b() {
	    return b_2;
	  }


	  public void a(s publicKeyInfo) {
	    a((Object) publicKeyInfo);
	    this.c = publicKeyInfo;
	  }


	  /**
	   * The null check runs before s is built, so a null key fails with NullPointerException
	   * rather than inside the s constructor.
	   */
	  public void a(PublicKey publicKey)
	        throws InvalidBERException, IOException {
	    a((Object) publicKey);
	    this.a( new s( publicKey ) );
	  }


	  public s c() {
	    return c;
	  }


	  /**
	   * Unlike the other setters, this one does no null check.
	   */
	  public void a(ab signatureAlgorithm) {
	        this.e = signatureAlgorithm;
	  }


	  public ab d() {
	    return e;
	  }


	  /**
	   * Throws NullPointerException for null and returns normally otherwise. The catch rethrows
	   * the same exception object, because b(ex) returns its argument unchanged.
	   */
	  private void a(Object o) {

	      try
	      {
	      if ( o==null ) 
	      {
	          throw new NullPointerException();
	      }
	     }
	      catch (NullPointerException ex)
	      {
	    	  throw b(ex);
	      }
	  }


	  public ah getTag() {
	    return f;
	  }
	  
	
	  public void encode(OutputStream ostream) throws IOException {
	    encode(f, ostream);
	  }
	
	 // metoda bazowa do kodowania certyfikatu
	  public void encode(ah implicitTag, OutputStream ostream) 
	                                            throws IOException {
	    
	    // Elements are added in this order: the version first, then either the public key info
	    // alone or the subject followed by extensions or public key info, and finally the
	    // signature algorithm under a tag built from 0.
	    ac seq = new ac();
	    // Only whether this array is null matters here, because its contents are never read.
	    String[] messages = b.b();
	    
	      seq.a(a);
	      // Example: after a decode through b with XmlBase initialized, the sequence is version,
	      // public key info and tagged algorithm, with no subject.
	      if (messages != null )
	      {
	      // dodajemy klucz publiczny
	      seq.a(c);
	      }
	      else
	      {
	      // dodajemy nazwe certyfikatu
	      seq.a(b_2);
	      if ( d != null )
	      {
	          // dodajemy rozszerzenia certyfikatu
	          seq.a(d);
	          if (messages != null )
	          {
	              XmlBase.setInitialized(!XmlBase.isInitialized());
	              seq.a(c);
	          }
	      }
	      else
	      {
	          // dodajemy klucz publiczny
	          seq.a(c);
	      }
	      }
	      // The algorithm goes last in every branch, under a tag built from 0, which matches the
	      // tag the b template expects for its fourth element.
	      seq.a( new ah(0l) ,  e);  
	      // zakoduj sekwencje
	      seq.encode(implicitTag, ostream);
	  }
	  
	  
	
	  /**
	   * Returns the single shared b, so every decode through it updates the same static array that
	   * encode reads.
	   */
	  public static b e() {
	    return g;
	  }


	  public void a(PrintStream out) throws IOException,
	                    InvalidBERException
	{
		
		// Prints the first prefix on its own line, then the second prefix followed by the version,
		// then the third followed by the subject's RFC 1485 string form.
		String [] messages1 = h;
	    out.println(messages1[0] ); 
	    out.println(messages1[1] + a); 
	   
	    out.println(messages1[2] +  b_2.getRFC1485());
	 }

	  private static <T extends Exception> T b(T callee) {
	      return callee;
	    }

}
