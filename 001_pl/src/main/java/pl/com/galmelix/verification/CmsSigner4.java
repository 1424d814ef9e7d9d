package pl.com.galmelix.verification;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ak;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.u;

import pl.com.galmelix.asn1.TaggedPair;
import pl.com.galmelix.asn1.Envelope;
import pl.com.galmelix.asn1.Sequence;
import pl.com.galmelix.asn1.Bundle;
import pl.com.galmelix.asn1.Tuple;
import pl.com.galmelix.asn1.TaggedChoice2;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.UriDataSource;
import pl.com.galmelix.xml.XMLDecoder;

public class CmsSigner4 extends CmsSigner {

  private Z buildSignedAttributes(byte[] aByteToSign, org.mozilla.jss.d.a.a aCertificate, Date aSigningTime)
      throws Exception {
    Log.log(MessageManager.getMessage(strings[14]));
    Z vSignedAttributes = new Z();
    Z vContentTypeValues = new Z();
    R vOidContentType = new R(strings[7]);
    vContentTypeValues.a(vOidContentType);
    vSignedAttributes.a(new org.mozilla.jss.c.a(new R(strings[16]), vContentTypeValues));
    
    Z vMessageDigestValues = new Z();
    T vEncript = new T(aByteToSign);
    vMessageDigestValues.a(vEncript);
    vSignedAttributes.a(new org.mozilla.jss.c.a(new R(strings[3]), vMessageDigestValues));


    Z vSigningCertificateValues = new Z();

    o vEssCertID = new o(aCertificate.e().d(), aCertificate.e().b());
    vSigningCertificateValues.a(vEssCertID);

    vSignedAttributes.a(new org.mozilla.jss.c.a(new R(strings[12]), vSigningCertificateValues));


    Z vSigningTimes = new Z();
    ak vSigningTime = new ak(new GregorianCalendar().getTime());
    vSigningTimes.a(vSigningTime);
    vSignedAttributes.a(new org.mozilla.jss.c.a(new R(strings[0]), vSigningTimes));


    Z vSingerInfo = new Z();
    TaggedChoice2 vTaggedIssuerName = new TaggedChoice2(4, aCertificate.e().d());
    aa vIssuersANDSerialNumbers = new aa();
    vIssuersANDSerialNumbers.a(vTaggedIssuerName);
    TaggedPair vTaggedPair = new TaggedPair(vIssuersANDSerialNumbers, aCertificate.e().b());

    PublicProvider vPrivProv = new PublicProvider();
    byte[] vSha1Encoded = vPrivProv.hashMessage(org.mozilla.jss.asn1.i.a(aCertificate), SupportedDigestAlgorithm.SHA1);

    Tuple vTaggedOcspResponseId = new Tuple(new T(vSha1Encoded),
                                            vTaggedPair);
    aa vTaggedOcspResponseId2 = new aa();
    vTaggedOcspResponseId2.a(vTaggedOcspResponseId);

    Sequence vResponseById2 = new Sequence(vTaggedOcspResponseId2);

    vSingerInfo.a(vResponseById2);
    vSignedAttributes.a(new org.mozilla.jss.c.a(new R(strings[11]),
                                         vSingerInfo));

    Z vS = new Z();
    R vR = new R(strings[8]);
    
    Bundle vB = new Bundle(vR);
    
    vS.a(vB);

    vSignedAttributes.a(new org.mozilla.jss.c.a(new R(strings[15]),
                                         vS));    
    
    Log.log(MessageManager.getMessage(strings[4]));
    return vSignedAttributes;
  }

  public byte[] sign(Envelope aEnvelopeElement) throws PasswordException, Exception {

    //komponenty podpisu

    SupportedDigestAlgorithm vSha1DigestAlg = SupportedDigestAlgorithm.SHA1;


    org.mozilla.jss.d.a.a vCert = signingProperties.getKeyCertInfo().getCertDecoded();
    
    org.mozilla.jss.c.c vContentInfo = new org.mozilla.jss.c.c(new R(strings[13]), aEnvelopeElement);
    org.mozilla.jss.d.c.d vDigestAlgorithms = new org.mozilla.jss.d.c.d(vSha1DigestAlg.getOid(), new P());
    Z vDigestAlgorithm = new Z();
    vDigestAlgorithm.a(vDigestAlgorithms);

    byte[] vSha1Encoded = signingProperties.getPublicProvider().hashMessage(org.mozilla.jss.asn1.i.a(aEnvelopeElement), SupportedDigestAlgorithm.SHA1);
    Z vSignedAttributes = buildSignedAttributes(vSha1Encoded, vCert, aEnvelopeElement.getHeader().getDate());
    ByteArrayOutputStream vSignedAttOS = new ByteArrayOutputStream();
    vSignedAttributes.a(vSignedAttOS);

    byte[] vSignedAttributesSha1 = signingProperties.getPublicProvider().hashMessage(vSignedAttOS.toByteArray(), SupportedDigestAlgorithm.SHA1);


    aa vSignerInfos = new aa();

    vSignerInfos.a(new ar(1L));

    o vIssuerANDSerialNumber = new o(vCert.e().d(), vCert.e().b());

    vSignerInfos.a(vIssuerANDSerialNumber);


    vSignerInfos.a(vDigestAlgorithms);

    vSignerInfos.a(new af(0L), vSignedAttributes);

    vSignerInfos.a(new org.mozilla.jss.d.c.d(new R(strings[9]), new P()));                                            
    

    
    reportStart(1);
    Log.log(MessageManager.getMessage(strings[10]));

    byte[] vDigest =
      signingProperties.getKeyCertInfo().getPrivateProvider().
      signDigest(vSignedAttributesSha1,
        SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(),
        passwordContainer);

    Log.log(MessageManager.getMessage(strings[6]));
    reportEnd(1);

    vSignerInfos.a(new T(vDigest));

    Z vSignerInfoSet = new Z();
    vSignerInfoSet.a(vSignerInfos);

    u vSignedData = new u(vDigestAlgorithm, vContentInfo, null, null, vSignerInfoSet);

    org.mozilla.jss.c.c vContentInfoElement = new org.mozilla.jss.c.c(vSignedData);
    ByteArrayOutputStream vOutput = new ByteArrayOutputStream();
    vContentInfoElement.a(vOutput);

    return vOutput.toByteArray();
  }


  public byte[] signWithProperties(Envelope aEnvelopeElement,
                                   SigningProperties signingProperties) throws PasswordException,
      Exception {
    this.signingProperties = signingProperties;
    Log.log(MessageManager.getMessage(strings[2]));

    byte[] out = sign(aEnvelopeElement);
    reportStart(2);
    reportEnd(2);

    Log.log(MessageManager.getMessage(strings[1]));
    return out;
  }

  @Override
  public void signStreams(TransportResource aInput, UriDataSource
                          aOutput, SigningProperties signingProperties) throws PasswordException,
      Exception {
    XMLDecoder decoder = new XMLDecoder();
    byte[] vIn = DataReader.getContentBytes(aInput);

    String vInStr = new String(vIn, strings[5]);
    Envelope vEnvelope = Envelope.parse(decoder.decode(vInStr));

    byte[] vSigned =
      signWithProperties(vEnvelope, signingProperties);

    java.io.OutputStream vOutStream = aOutput.openOutput();

    vOutStream.write(vSigned);

  }


  private static final String[] strings;

  // decodes the string table: a first section with key 27, then a second one with key 82
  static {
    String[] __strings = new String[17];
    int __index = 0;
    String __values = "";
    int __limit = __values.length();
    char __section = 20;
    int __stringOffset = -1;
    int __context = 27;
    boolean __secondPass = false;
    while(true) {
      __stringOffset++;
      String __value = __values.substring(__stringOffset, __stringOffset + __section);
      char[] __chars = __value.toCharArray();
      int __charsLen = __chars.length;
      int __charsOff = 0;
      do {
        char __c = __chars[__charsOff];
        int __intkey;
        switch (__charsOff % 7) {
          case 0 :
            __intkey = 86;
            break;
          case 1 :
            __intkey = 45;
            break;
          case 2 :
            __intkey = 75;
            break;
          case 3 :
            __intkey = 36;
            break;
          case 4 :
            __intkey = 59;
            break;
          case 5 :
            __intkey = 117;
            break;
          default :
            __intkey = 46;
        }
        __chars[__charsOff] = (char) (__c ^ (__context ^ __intkey));
        __charsOff++;
      } while (__charsOff < __charsLen);
      __strings[__index++] = new String(__chars).intern();
      if ((__stringOffset += __section) < __limit) {
        __section = __values.charAt(__stringOffset);
        continue;
      }
      if (__secondPass) {
        break;
      }
      __values = "";
      __limit = __values.length();
      __section = 26;
      __stringOffset = -1;
      __context = 82;
      __secondPass = true;
    }
    strings = __strings;
  }
}
