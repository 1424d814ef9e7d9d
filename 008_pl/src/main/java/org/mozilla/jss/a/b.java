/*
 * Decoding template for class a: it reads a four-element ASN.1 sequence of version, subject name,
 * public key info and a tagged signature algorithm, then builds a new a from it. Besides returning
 * that result, decode can also set the static array that a.encode consults, so decoding changes
 * how every instance of a is encoded afterwards.
 */
package org.mozilla.jss.a;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ab;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ae;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.f;
import org.mozilla.jss.pkix.primitive.s;

import pl.com.galmelix.xml.XmlBase;

   public class b implements h
   {

        /**
         * Sequence template whose element order must match the casts in decode: index 0 is ax, 1
         * Name, 2 s and 3 ab.
         */
        Z a_2 = new Z();

   private static String[] b;

   static {
       if( b() !=null )
       {
           b( new String[3] );
       }
   }
 
   
    public b() 
    {
      
        a_2.a( ax.d() );
        a_2.a( Name.getTemplate() );
        a_2.a( s.c() );
        // The fourth element is expected under a tag built from 0, the same tag a.encode writes
        // before the signature algorithm.
        a_2.a(ah.a(0L), 
        new ae(f.c() ));
    }


    public boolean tagMatch(ah implicitTag) 
    {
	    // Accepts only the tag that class a uses for its own encoding.
	    return a.f.equals(implicitTag);
    }
    
    
    public i decode(InputStream       istream) 
                   throws InvalidBERException, IOException 
    {
	    return decode(a.f, istream);
    }


    public i decode(ah implicitTag, InputStream istream) 
                  throws InvalidBERException, IOException 
    {
	    a temp = null;
	    b();

        try {
            // Any failure while decoding or casting, including a ClassCastException from an
            // unexpected element type, becomes an InvalidBERException that keeps only the message.
            ac seq = (ac) a_2.decode( implicitTag, istream);
            temp = new a((ax) seq.a(0),
                                             (Name) seq.a(1),
                                             (s) seq.a(2),
                                             (ab) seq.a(3));
        } catch (Exception excpt) {
            throw new InvalidBERException(excpt.getMessage());
        }
        
       // When XmlBase reports it is initialized, a fresh three-element array is stored. After
       // that, a.encode writes public key info in place of the subject for all instances.
       if ( ! XmlBase.isNotInitialized() ) b(new String[3]);
       return temp;
    }
    

	/**
	 * @param messages The messages to set.
	 */
	public static void b(String[] messages) {
		// This array is static and shared by all callers, and a.encode only tests it for null.
		b = messages;
	}
	/**
	 * @return Returns the messages.
	 */
	public static String[] b() {
		return b;
	}
 }
