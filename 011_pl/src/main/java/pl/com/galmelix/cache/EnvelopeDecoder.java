/*
 * Decodes a Container from a SEQUENCE of up to four parts. They are an integer under explicit tag
 * 0 with a default of 0, an optional value of any type under explicit tag 1, a required SEQUENCE
 * OF items read with ListRecordTemplate, and an optional SEQUENCE OF extensions under explicit tag
 * 2. decode unwraps the explicit wrappers and passes the four parts, in that order, to the
 * Container constructor.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.asn1.Container;

public class EnvelopeDecoder implements ASN1Template {
	
	 private SEQUENCE.Template decoders;
	
	  public EnvelopeDecoder() {
	    decoders = new SEQUENCE.Template();
	
	    // The second argument is the default value for when tag 0 is absent from the input.
	    decoders
	        .addElement(new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()), 
	        		new EXPLICIT(new Tag(0L), new INTEGER(0L)));
	
	    decoders.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new ANY.Template()));
	
	    // The only element with neither an optional flag nor a default, so input without it fails
	    // to decode.
	    decoders.addElement(new SEQUENCE.OF_Template(new ListRecordTemplate()));
	
	    decoders.addOptionalElement(new EXPLICIT.Template(new Tag(2L),
	        new SEQUENCE.OF_Template(new Extension.Template()))
	    );
	  }
	
	  @Override
	  public boolean tagMatch(Tag tag) {
	    return Container.TAG.equals(tag);
	  }
	
	  @Override
	  public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
	    return decode(Container.TAG, istream);
	  }
	
	  @Override
	  public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException,
	      IOException {
	    boolean debug = SettingsRecordTemplate.isDebugOff();
	
	    SEQUENCE sequence = (SEQUENCE) decoders.decode(tag, istream);
	
	    // Starts from Container's default version, which is kept when element 0 comes back null.
	    INTEGER lastAccessTime = Container.getDefaultVersion();
	    ANY lastAccessTimeFracSec = null;
	    SEQUENCE pagePrivate = null, tagThree = null;
	    ASN1Value tmp = null;
	    EXPLICIT optObj;
	    // with the flag set the explicit wrappers are taken without unwrapping
	    optObj = (EXPLICIT) sequence.elementAt(0);
	    tmp = optObj;
	    if (!debug) {
	        if (optObj != null) lastAccessTime = ((INTEGER) optObj.getContent());
	    } else {
	        lastAccessTime = (INTEGER) tmp;
	    }
	    optObj = (EXPLICIT) sequence.elementAt(1);
	    tmp = optObj;
	    if (!debug) {
	        if (optObj != null) lastAccessTimeFracSec = (ANY) optObj.getContent();
	    } else {
	        lastAccessTimeFracSec = (ANY) tmp;
	    }
	    // Element 2 is required, so it is cast without a null check.
	    tmp = sequence.elementAt(2);
	    pagePrivate = (SEQUENCE) tmp;
	    optObj = (EXPLICIT) sequence.elementAt(3);
	    tmp = optObj;
	    if (!debug) {
	        if (optObj != null) tagThree = (SEQUENCE) optObj.getContent();
	    } else {
	        tagThree = (SEQUENCE) tmp;
	        tagThree = null;
	    }
	  
	    return new Container(lastAccessTime, lastAccessTimeFracSec,         
	        pagePrivate, tagThree);
	  }
}
