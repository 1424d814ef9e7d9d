package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.f;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.i;

public class EnvelopeDecoder implements h {
	
	 private aa decoders;
	
	  public EnvelopeDecoder() {
	    decoders = new aa();
	
	    decoders
	        .a(new L(new ai(0L), new P()), 
	        		new K(new ai(0L), new ay(0L)));
	
	    decoders.b(new L(new ai(1L), new f()));
	
	    decoders.a(new Z(new ListRecordTemplate()));
	
	    decoders.b(new L(new ai(2L),
	        new Z(new i()))
	    );
	  }
	
	  @Override
	  public boolean a(ai tag) {
	    return PageHeader.TAG.equals(tag);
	  }
	
	  @Override
	  public j a(InputStream istream) throws InvalidBERException, IOException {
	    return a(PageHeader.TAG, istream);
	  }
	
	  @Override
	  public j a(ai tag, InputStream istream) throws InvalidBERException,
	      IOException {
	    boolean debug = SettingsRecordTemplate.isDebugOff();
	
	    ad sequence = (ad) decoders.a(tag, istream);
	
	    ay lastAccessTime = PageHeader.defaultValue();
	    e lastAccessTimeFracSec = null;
	    ad pagePrivate = null, tagThree = null;
	    j tmp = null;
	    K optObj;
	    // with the flag set the explicit wrappers are taken without unwrapping
	    optObj = (K) sequence.a(0);
	    tmp = optObj;
	    if (!debug) {
	        if (optObj != null) lastAccessTime = ((ay) optObj.a_4());
	    } else {
	        lastAccessTime = (ay) tmp;
	    }
	    optObj = (K) sequence.a(1);
	    tmp = optObj;
	    if (!debug) {
	        if (optObj != null) lastAccessTimeFracSec = (e) optObj.a_4();
	    } else {
	        lastAccessTimeFracSec = (e) tmp;
	    }
	    tmp = sequence.a(2);
	    pagePrivate = (ad) tmp;
	    optObj = (K) sequence.a(3);
	    tmp = optObj;
	    if (!debug) {
	        if (optObj != null) tagThree = (ad) optObj.a_4();
	    } else {
	        tagThree = (ad) tmp;
	        tagThree = null;
	    }
	  
	    return new PageHeader(lastAccessTime, lastAccessTimeFracSec,         
	        pagePrivate, tagThree);
	  }
}
