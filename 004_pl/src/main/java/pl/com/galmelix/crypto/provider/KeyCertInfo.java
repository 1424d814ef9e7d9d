package pl.com.galmelix.crypto.provider;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CrlTbsSequence;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.HardwarePrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.ILockedPrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;

public class KeyCertInfo {
     private byte[] certBytes = null;
     private byte[] certId = null;
     private long slotId = 0;
     private String slotName = null;
    private long session = -1L;
     private long signatureKey = -1L;
     private String moduleSerialNumber = "";
     private String reserved = null;
     private String commonName = "";
     private String organizationName = "";
    private int keySize = 0;
     private String keyAlgorithm = "";
     private String authorityKeyIdentifier = "";
     private CryptoProvider privateProvider = null;
    private ILockedPrivateProvider lockedPrivateProvider = null;
    private IQualifyingCertificate qualifyingCertificate = null;
     private Certificate certDecoded = null;
     private String basicIssuer = "";
     private String basicSubject = "";
     private String serial = "";
     private Date validityNotBefore = null;
     private Date validityNotAfter = null;
     private String extendedIssuer = null;
     private String extendedSubject = null;
     private Boolean qualified = null;
     private boolean qualifiedNonDetermined = false;
     private boolean polishPersonal = false;
     private boolean locked = false;
     private boolean keyEncipherment = false;
    private Name subjectName;
    private Name issuerName;
    private List<String> keyUsages;
    private List<Integer> keyUsageIds;
     private String signatureAlgorithm = null;
     private CertificateUsage certUsage = CertificateUsage.SIGNATURES;
     private boolean qualifiedSecureDevice = false;
     private String capiProviderName;
     private String capiContainerName;
     private int capiProviderType;
     private int capiKeySpec;
     private int capiImpType;
     private String certOrigin;
     private boolean forSignature = false;
     private boolean forEnciperent = false;
     private static final String[] strings;

     // Decodes the encoded string table used by this class.
     static {
          String[] decoded = new String[48];
          int count = 0;
          String source = "";
          int sourceLength = "".length();
          char partLength = '\b';
          int pos = -1;
          outer: while (true) {
               int key = 92;
               String part = source.substring(++pos, pos + partLength);
               int mode = -1;
               while (true) {
                    char[] chars = part.toCharArray();
                    int index = 0;
                    do {
                         int mask;
                         switch (index % 7) {
                              case 0:
                                   mask = 114;
                                   break;
                              case 1:
                                   mask = 89;
                                   break;
                              case 2:
                                   mask = 57;
                                   break;
                              case 3:
                                   mask = 35;
                                   break;
                              case 4:
                                   mask = 118;
                                   break;
                              case 5:
                                   mask = 82;
                                   break;
                              default:
                                   mask = 63;
                                   break;
                         }
                         chars[index] = (char) (chars[index] ^ (key ^ mask));
                         index++;
                    } while (index < chars.length);
                    String value = new String(chars).intern();
                    switch (mode) {
                         case 0:
                              decoded[count++] = value;
                              if ((pos += partLength) < sourceLength) {
                                   partLength = source.charAt(pos);
                                   break;
                              }
                              strings = decoded;
                              break outer;
                         default:
                              decoded[count++] = value;
                              if ((pos += partLength) < sourceLength) {
                                   partLength = source.charAt(pos);
                                   continue outer;
                              }
                              source = "";
                              sourceLength = "".length();
                              partLength = '\u000b';
                              pos = -1;
                              break;
                    }
                    key = 107;
                    part = source.substring(++pos, pos + partLength);
                    mode = 0;
               }
          }
     }
    
       public SupportedCertificateType getCertificateType(){
              if (isLocked()) return(SupportedCertificateType.LOCKED);
               if (getCertDecoded()==null) return(SupportedCertificateType.NON_DETERMINED);
               if (isQualified() ) return(SupportedCertificateType.QUALIFIED);
               else if (isPolishPersonal()) return(SupportedCertificateType.NONQUALIFIED_OSOBISTY);
               else if (isQualifiedNonDetermined()==true) return(SupportedCertificateType.QUALIFIED_NON_CONFIRMED);
               else return (SupportedCertificateType.NONQUALIFIED);       
    }
              public java.lang.String getCertOrigin(){
                     return certOrigin;
              }

              public void setCertOrigin(java.lang.String newValue){
                     this.certOrigin = newValue;
              }


              /** 
               * Access method for capiImpType.
               *
               * @return   the current value of capiImpType
               */
              public int getCapiImpType (){
                     return capiImpType;
              }

              /** 
               * Setter method for capiImpType.
               *
               * @param aCapiImpType the new value for capiImpType
               */
              public void setCapiImpType (int aCapiImpType){
                     capiImpType = aCapiImpType;
              }

              /** 
               * Access method for capiProviderName.
               *
               * @return   the current value of capiProviderName
               */
              public java.lang.String getCapiProviderName (){
                     return capiProviderName;
              }

              /** 
               * Setter method for capiProviderName.
               *
               * @param aCapiProviderName the new value for capiProviderName
               */
              public void setCapiProviderName (java.lang.String aCapiProviderName){
                     capiProviderName = aCapiProviderName;
              }

              /** 
               * Access method for capiContainerName.
               *
               * @return   the current value of capiContainerName
               */
              public java.lang.String getCapiContainerName (){
                     return capiContainerName;
              }

              /** 
               * Setter method for capiContainerName.
               *
               * @param aCapiContainerName the new value for capiContainerName
               */
              public void setCapiContainerName (java.lang.String aCapiContainerName){
                     capiContainerName = aCapiContainerName;
              }

              /** 
               * Access method for capiProviderType.
               *
               * @return   the current value of capiProviderType
               */
              public int getCapiProviderType (){
                     return capiProviderType;
              }

              /** 
               * Setter method for capiProviderType.
               *
               * @param aCapiProviderType the new value for capiProviderType
               */
              public void setCapiProviderType (int aCapiProviderType){
                     capiProviderType = aCapiProviderType;
              }

              /** 
               * Access method for capiKeySpec.
               *
               * @return   the current value of capiKeySpec
               */
              public int getCapiKeySpec (){
                     return capiKeySpec;
              }

              /** 
               * Setter method for capiKeySpec.
               *
               * @param aCapiKeySpec the new value for capiKeySpec
               */
              public void setCapiKeySpec (int aCapiKeySpec){
                     capiKeySpec = aCapiKeySpec;
              }
       public  Name getSubjectName(){
                     return this.subjectName;
              }
       public  Name getIssuerName(){
                     return this.issuerName;
              }
         public java.lang.String getBasicIssuer(){
             return basicIssuer;
          }
         
          public void setBasicIssuer(java.lang.String newValue){
              this.basicIssuer = newValue;
          }

                    /** 
             * Access method for serial.
             *
             * @return   the current value of serial
             */
            public java.lang.String getSerial (){
            return serial;
              }

        
            public java.lang.String getSerialHex (){
            BigInteger bi=new BigInteger(serial);
            return bi.toString(16);
              }
            /** 
             * Setter method for serial.
             *
             * @param aSerial the new value for serial
             */
            public void setSerial (java.lang.String aSerial){
             serial = aSerial;
              }
         public java.lang.String getBasicSubject(){
             return basicSubject;
          }
         
          public void setBasicSubject(java.lang.String newValue){
              this.basicSubject = newValue;
          }


             public Date getValidityNotAfter (){
                     return validityNotAfter;
              }

              /** 
               * Setter method for validityNotAfter.
               *
               * @param aValidityNotAfter the new value for validityNotAfter
               */
              public void setValidityNotAfter (
                     Date aValidityNotAfter){
                     validityNotAfter = aValidityNotAfter;
              }

              /** 
               * Access method for validityNotBefore.
               *
               * @return   the current value of validityNotBefore
               */
              public Date getValidityNotBefore (){
                     return validityNotBefore;
              }

              /** 
               * Setter method for validityNotBefore.
               *
               * @param aValidityNotBefore the new value for validityNotBefore
               */
              public void setValidityNotBefore (
                     Date aValidityNotBefore){
                     validityNotBefore = aValidityNotBefore;
              }
   
              /** 
               * Access method for privateProvider.
               *
               * @return   the current value of privateProvider
               */
              public CryptoProvider getPrivateProvider (){
                     return privateProvider;
              }

              /** 
               * Setter method for privateProvider.
               *
               * @param aPrivateProvider the new value for privateProvider
               */
              public void setPrivateProvider (CryptoProvider aPrivateProvider){
                     privateProvider = aPrivateProvider;
              }
              public void setLockedPrivateProvider (ILockedPrivateProvider aPrivateProvider){
                     this.lockedPrivateProvider  = aPrivateProvider;
              }

              /** 
               * Tells whether a locked private provider is set.
               *
               */
              public boolean hasLockedPrivateprovider (){
              return this.lockedPrivateProvider!=null;
              }
     
              public java.lang.String getSlotName (){
                     return slotName;
              }

              public void setSlotName (java.lang.String aSlotName){
                     slotName = aSlotName;
              }
              public long getSignatureKey (){
                     return signatureKey;
              }

              /** 
               * Setter method for signatureKey.
               *
               * @param aSignatureKey the new value for signatureKey
               */
              public void setSignatureKey (long aSignatureKey){
                     signatureKey = aSignatureKey;
              }

              /** 
               * Access method for session.
               *
               * @return   the current value of session
               */
              public long getSession (){
                     return session;
              }

              /** 
               * Setter method for session.
               *
               * @param aSession the new value for session
               */
              public void setSession (long aSession){
                     session = aSession;
              }


              /** 
               * Access method for cert.
               *
               * @return   the current value of cert
               */
              public byte[] getCert (){
                     return certBytes;
              }

              /** 
               * Setter method for cert.
               *
               * @param aCert the new value for cert
               */
              public void setCert (byte[] aCert) throws InvalidBERException{
                     this.certBytes = decodePem(aCert);
                    Certificate cert = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), certBytes);
                     loadFromCertificate(cert);
               }

              /** 
               * Access method for certID.
               *
               * @return   the current value of certID
               */
              public byte[] getCertID (){
                     return certId;
              }

              /** 
               * Setter method for certID.
               *
               * @param aCertID the new value for certID
               */
              public void setCertID (byte[] aCertID){
                     certId = aCertID;
              }

              /** 
               * Access method for slotId.
               *
               * @return   the current value of slotId
               */
              public long getSlotID (){
                     return slotId;
              }

              /** 
               * Setter method for slotId.
               *
               * @param aSlotId the new value for slotId
               */
              public void setSlotID (long aSlotId){
                     slotId = aSlotId;
              }

              /** 
               * Access method for certDecoded.
               *
               * @return   the current value of certDecoded
               */
              public Certificate getCertDecoded (){
                     return certDecoded;
              }

              /** 
               * Setter method for certDecoded.
               *
               * @param aCertDecoded the new value for certDecoded
               */
              public void setCertDecoded (Certificate aCertDecoded){
                     certDecoded = aCertDecoded;
                     try{
                            PublicKey key = new PublicProvider().buildPublicKey((aCertDecoded).getInfo().getSubjectPublicKeyInfo());
                            String algo = key.getAlgorithm();
                            // the key size is only read for this one key algorithm
                            if(algo.equals(strings[9])) {
                                   algo = strings[32];
                                   KeyFactory keyFactory = KeyFactory.getInstance(algo);
                                   RSAPublicKeySpec keySpec = keyFactory.getKeySpec(key, RSAPublicKeySpec.class);
                                   BigInteger im = keySpec.getModulus();
                                   keySize = im.bitLength();
                            }
                            keyAlgorithm = aCertDecoded.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
                     
                            loadKeyUsage(aCertDecoded);
                            loadAuthorityKeyId(aCertDecoded);
                            
                            }catch(Exception e){
                                   e.printStackTrace();
                            }
              }

              /** 
               * Access method for qualified.
               *
               * @return   the current value of qualified
               */
              public Boolean getQualified (){
                     return qualified;
              }

              /** 
               * Setter method for qualified.
               *
               * @param aIsQualified the new value for qualified
               */
              public void setQualified (Boolean aIsQualified){
                     qualified = aIsQualified;
              }
              public boolean isQualified (){
                     return (getQualified()==null)?false:(getQualified().booleanValue()==true);
              }
              public boolean isNonQualified (){
                     return (getQualified()==null)?false:(getQualified().booleanValue()==false);
              }

              /** 
               * Access method for polishPersonal.
               *
               * @return   the current value of polishPersonal
               */
              public boolean isPolishPersonal (){
                     return polishPersonal;
              }

              /** 
               * Setter method for polishPersonal.
               *
               * @param aIsPolishPersonalCerticicate the new value for polishPersonal
               */
              public void setPolishPersonal (
                     boolean aIsPolishPersonalCerticicate){
                     polishPersonal = aIsPolishPersonalCerticicate;
              }


              /** 
               * Access method for qualifiedNonDetermined.
               *
               * @return   the current value of qualifiedNonDetermined
               */
              public boolean isQualifiedNonDetermined (){
                     return qualifiedNonDetermined;
              }

              /** 
               * Setter method for qualifiedNonDetermined.
               *
               * @param aQualifiedNonDetermined the new value for qualifiedNonDetermined
               */
              public void setQualifiedNonDetermined (boolean aQualifiedNonDetermined){
                     qualifiedNonDetermined = aQualifiedNonDetermined;
              }
       public KeyCertInfo(){
                     keyUsageIds = new ArrayList<Integer>();
       }
        
private static byte[] decodePem(byte[] aCertDecoded){
                     String p = new String(aCertDecoded);
                     if(p.indexOf(strings[25])<0) return aCertDecoded;
                     p = p.replaceFirst(strings[3],"");
                     p = p.replaceFirst(strings[14],"").replaceAll(strings[6],"").trim(); 
                     aCertDecoded = Base64Helper.decode(p);
                     return aCertDecoded;
}
public static boolean checkCertKeyEncipherment(Certificate cert) throws InvalidBERException {
        Extension ext = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[27]));
       BIT_STRING ku = (ext == null) ? null : 
            (BIT_STRING) ASN1Util.decode(BIT_STRING.getTemplate(),
                ext.getExtnValue().toByteArray());
       if(ku == null) return false;
       boolean[] hasKeyEncipherment = ku.toBooleanArray();
       return (hasKeyEncipherment.length > 2  && hasKeyEncipherment[2] == true);        
}
              
              public KeyCertInfo(
                     byte[] aCert,IQualifyingCertificate qualifyingCertificateOne) throws Exception {
            this((Certificate) ASN1Utils.decode(Certificate.getTemplate(), decodePem(aCert)));
           try{
                  setQualified(new Boolean(qualifyingCertificateOne.isQualifyingCertificicate(this)));
              }catch (Exception e){}
              setPolishPersonal(qualifyingCertificateOne.isPolishPersonalCertificicate(this));
              }

              public KeyCertInfo(
              Certificate certDecoded) throws InvalidBERException {
              super();
              slotName = null;               
              lockedPrivateProvider = null;
              qualifyingCertificate = null;
                   basicIssuer = "";
                   basicSubject = "";
                   serial = "";
                   validityNotBefore = null;
                   validityNotAfter = null;
                   extendedIssuer = null;
                   extendedSubject = null;
                   qualified = null; 
                   qualifiedNonDetermined = false;
                   polishPersonal = false;
                   locked = false;
                   keyEncipherment = false;
                    
                   subjectName = null;
                   issuerName = null;
                    keyUsages = null;
                    keyUsageIds = new ArrayList<Integer>();
                     signatureAlgorithm = null;
                    certUsage = CertificateUsage.SIGNATURES;
                    this.qualifiedSecureDevice = false;
                    this.forSignature = false;
                    this.forEnciperent = false;
              this.certBytes = ASN1Utils.encode(certDecoded);              
                loadFromCertificate(certDecoded);
              }
              
              private void loadFromCertificate(Certificate certDecoded) throws InvalidBERException {
                   basicIssuer = certDecoded.getInfo().getIssuer().getRFC2253();
                   basicSubject = certDecoded.getInfo().getSubject().getRFC2253();

                   subjectName = certDecoded.getInfo().getSubject();
                   issuerName = certDecoded.getInfo().getIssuer();
                   
                   try{
                            extendedIssuer = certDecoded.getInfo().getIssuer().getExtendedInterpretedRFC2253();
                      
                          extendedSubject = certDecoded.getInfo().getSubject().getExtendedInterpretedRFC2253();
                   }catch(Exception  e){}
                   serial = certDecoded.getInfo().getSerialNumber().toString();
                   validityNotAfter = certDecoded.getInfo().getNotAfter();
                   validityNotBefore = certDecoded.getInfo().getNotBefore();
                   setKeyEncipherment( checkCertKeyEncipherment(certDecoded)); 
                    commonName=certDecoded.getInfo().getSubject().getCommonName();
                    organizationName = certDecoded.getInfo().getSubject().getOrganizationName();
                    SupportedSignatureAlgorithm ssa = SupportedSignatureAlgorithm.fromAlgorithm(certDecoded.getAlgId());
                    signatureAlgorithm = (ssa == null) ? null : ssa.toString(); 

                   certUsage = ASN1Utils.getCertificateUsage(certDecoded);
                    qualifiedSecureDevice = ASN1Utils.isQualifiedSecureDevice(certDecoded);
                    this.setCertDecoded(certDecoded); 
              }

              /** 
               * Access method for extendedIssuer.
               *
               * @return   the current value of extendedIssuer
               */
              public java.lang.String getExtendedIssuer (){
                     return extendedIssuer;
              }

              /** 
               * Setter method for extendedIssuer.
               *
               * @param aExtendedIssuer the new value for extendedIssuer
               */
              public void setExtendedIssuer (java.lang.String aExtendedIssuer){
                     extendedIssuer = aExtendedIssuer;
              }

              /** 
               * Access method for extendedSubject.
               *
               * @return   the current value of extendedSubject
               */
              public java.lang.String getExtendedSubject (){
                     return extendedSubject;
              }

              /** 
               * Setter method for extendedSubject.
               *
               * @param aExtendedSubject the new value for extendedSubject
               */
              public void setExtendedSubject (java.lang.String aExtendedSubject){
                     extendedSubject = aExtendedSubject;
              }

              /** 
               * Access method for moduleSerialNumber.
               *
               * @return   the current value of moduleSerialNumber
               */
              public java.lang.String getModuleSerialNumber (){
                     return moduleSerialNumber;
              }

              /** 
               * Setter method for moduleSerialNumber.
               *
               * @param aModuleSerialNumber the new value for moduleSerialNumber
               */
              public void setModuleSerialNumber (
                     java.lang.String aModuleSerialNumber){
                     moduleSerialNumber = aModuleSerialNumber;
              }
           public boolean isLocked (){
                     return locked;
              }

              /** 
               * Setter method for locked.
               *
               * @param aLocked the new value for locked
               */
              public void setLocked (boolean aLocked){
                     locked = aLocked;
              }

              public boolean unLock (char[] pin){
                            if(lockedPrivateProvider!=null){
                                   if(lockedPrivateProvider.unlock(pin, this)){
                                          
                                          if(this.qualifyingCertificate!=null){
                                                        try{
                                                                 setQualified(new Boolean(qualifyingCertificate.isQualifyingCertificicate(this)));
                                                              }catch(Exception  e){
                                                                      e.printStackTrace();
                                                                      setQualified(null);
                                                              }                                    
                                                       setPolishPersonal(qualifyingCertificate.isPolishPersonalCertificicate(this));
                                          }
                                          locked = false;
                                          return true;
                                   }else{
                                          locked = true;
                                          return false;
                                   }
                           
                            }else{
                                   locked = false;
                                   return true;
                                   
                            }
              }
              public void SetIQualifyingCertificate(IQualifyingCertificate p){
              qualifyingCertificate = p;
              }
         public java.lang.String toXMLString(){
                  StringBuilder s =  new StringBuilder();
                  s.append(strings[17]);
                  s.append(strings[30]);
                  s.append(escapeXml(this.extendedSubject));
                  s.append(strings[47]);
                         s.append(strings[20]);
                  s.append(escapeXml(this.extendedIssuer));
                  s.append(strings[7]);
                  s.append(strings[36]);
                         s.append(this.serial);
                         s.append(strings[11]);
                         s.append(strings[12]);
                  s.append(this.validityNotBefore);
                  s.append(strings[8]);
                  s.append(strings[21]);
                  s.append(this.validityNotAfter);
                  s.append(strings[33]);
                  s.append(strings[35]);
                         try{
                                       PublicProvider p = new PublicProvider();      
                                       s.append(ByteUtils.toHexString(p.hashMessage(certBytes, SupportedDigestAlgorithm.SHA1)));
                         }catch(ProviderException pp){
                                       s.append(strings[10]);
                         } 
                  s.append(strings[28]);
                  s.append(strings[34]);
                  s.append(this.qualified);
                  s.append(strings[38]);
                  s.append(strings[43]);
                  try{
                         s.append(ByteUtils.toBase64(certBytes));
                  }catch(Exception pp){
                         s.append(strings[39]);
                  }         
                  s.append(strings[15]);
                  s.append(strings[5]);
                  return s.toString();
            }

              private static String escapeXml(String value){
                     return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
              }

              private void loadAuthorityKeyId(Certificate cert) throws InvalidBERException {

                    Extension aki = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[26]));
                    if (aki == null) return;

                    CrlTbsSequence akiValue = (CrlTbsSequence)ASN1Util.decode(
                                  CrlTbsSequence.getDecoder(),
                                  aki.getExtnValue().toByteArray());
                                  OCTET_STRING extenValue = akiValue.getExtensions();   
                    if (extenValue == null) return;
                    authorityKeyIdentifier = ByteArrayUtil.toHexString(extenValue.toByteArray());
                    return;

              }

              public void setKeyEncipherment (boolean newValue){
                     this.keyEncipherment = newValue;
              }

              public boolean isKeyEncipherment (){
                     return this.keyEncipherment;
              }


              public java.lang.String getKeyUsage (){
                     if(keyUsages==null) return "";
                     return keyUsages.toString().replace('[',' ').replace(']',' ').trim();
              }
              private void loadKeyUsage(Certificate cert) throws InvalidBERException {
                    keyUsages = new ArrayList<String>();
                    keyUsageIds.clear();
                    Extension ku = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[1]));
                    if(ku == null) return;
                    BIT_STRING keyUsage = (BIT_STRING)ASN1Util.decode(
                            BIT_STRING.getTemplate(), 
                            ku.getExtnValue().toByteArray());
                       boolean usages[] = keyUsage.toBooleanArray();
                    if(usages.length > 0) {
                       if(usages[0] == true) {
                          keyUsages.add(strings[19]);
                          keyUsageIds.add(0);
                          setForSignature(true);
                       }
                    }
                    if(usages.length > 1) {
                       if(usages[1] == true) {
                          keyUsages.add(strings[2]);
                          keyUsageIds.add(1);
                          setForSignature(true);
                       }
                    }
                    if(usages.length > 2) {
                       if(usages[2] == true) {
                          keyUsages.add(strings[37]);
                          keyUsageIds.add(2);
                          setForEnciperent(true);
                       }
                    }
                    if(usages.length > 3) {
                       if(usages[3] == true) {
                          keyUsages.add(strings[24]);
                          keyUsageIds.add(3);
                          setForEnciperent(true);
                       }
                    }
                    if(usages.length > 4) {
                       if(usages[4] == true) {
                          keyUsages.add(strings[13]);
                          keyUsageIds.add(4);
                          setForEnciperent(true);
                       }
                    }
                    if(usages.length > 5) {
                       if(usages[5] == true) {
                          keyUsages.add(strings[42]);
                          keyUsageIds.add(5);
                          setForSignature(true);
                       }
                    }
                    if(usages.length > 6) {
                       if(usages[6] == true) {
                          keyUsages.add(strings[23]);
                          keyUsageIds.add(6);
                          setForSignature(true);
                       }
                    }
                    if(usages.length > 7) {
                       if(usages[7] == true) {
                          keyUsages.add(strings[18]);
                          keyUsageIds.add(7);
                          setForEnciperent(true);
                       }
                    }
                    if(usages.length > 8) {
                       if(usages[8] == true) {
                          keyUsages.add(strings[16]);
                          keyUsageIds.add(8);
                          setForEnciperent(true);
                       }
                    }
              }

              public boolean hasKeyUsageId(Integer id) {
                 return keyUsageIds.contains(id);
              }

              public int getKeySize (){
                     return keySize;
              }

              public java.lang.String getKeyAlgorithm (){
                     return keyAlgorithm;
              }

              public java.lang.String getAuthorityKeyIdentifier (){
                     return authorityKeyIdentifier;
              }

              public java.lang.String getUniqueId (){
                     StringBuilder s =  new StringBuilder();
                     s.append(strings[45]);
                     s.append(this.authorityKeyIdentifier);
                     s.append(strings[0]);
                     s.append(this.serial);
                     return s.toString();
              }

              

       public void updateTokenInfo(KeyCertInfo cert, boolean invalidateSession){
        this.setCertID(cert.getCertID());
        this.setSlotID(cert.getSlotID());
        this.setSlotName(cert.getSlotName());
        this.setModuleSerialNumber(cert.getModuleSerialNumber());
        if( invalidateSession==false) return;
        setSession(-1L);
        setSignatureKey(-1L);
       }
    
              /** 
             * Access method for commonName.
             *
             * @return   the current value of commonName
             */
            public java.lang.String getCommonName (){
            return commonName;
              }

         /** 
           * Access method for organizationName.
           *
         * @return   the current value of organizationName
           */
                 public java.lang.String getOrganizationName (){
                        return organizationName;
                 }


                                  /** 
             * Access method for signatureAlgorithm.
             *
             * @return   the current value of signatureAlgorithm
             */
            public java.lang.String getSignatureAlgorithm (){
            return signatureAlgorithm;
              }


                 public java.lang.String toDumpString (){
                 StringBuilder dump = new StringBuilder();
                  dump.append(strings[40]);
                         dump.append(strings[31]+this.slotName);
                  dump.append(strings[29]+this.slotId);
                         dump.append(strings[41]+( this.certId==null?null:ByteUtils.toHexString(this.certId) ) );

                  dump.append(strings[4]+this.basicSubject);
                         dump.append(strings[22]+this.basicIssuer);
                  return dump.toString();
                 }

              /** 
               * Access method for certUsage.
               *
               * @return   the current value of certUsage
               */
              public CertificateUsage getCertUsage (){
                     return certUsage;
              }

              /** 
               * Setter method for certUsage.
               *
               * @param aCertUsage the new value for certUsage
               */
              public void setCertUsage (CertificateUsage aCertUsage){
                     certUsage = aCertUsage;
              }

              /** 
               * Access method for qualifiedSecureDevice.
               *
               * @return   the current value of qualifiedSecureDevice
               */
              public boolean isQulifiedSecureDevice (){
                     return qualifiedSecureDevice;
              }

              /** 
               * Setter method for qualifiedSecureDevice.
               *
               * @param aQulifiedSecureDevice the new value for qualifiedSecureDevice
               */
              public void setQulifiedSecureDevice (
                     boolean aQulifiedSecureDevice){
                     qualifiedSecureDevice = aQulifiedSecureDevice;
              }

              /* (non-Javadoc)
               * @see java.lang.Object#equals(java.lang.Object)
               */
              @Override
              public boolean equals(Object obj) {
                     if(obj instanceof KeyCertInfo) return ( ( (
                             (
                                    KeyCertInfo) obj) != null ) && ( ( (
                                    KeyCertInfo) obj).getExtendedSubject() != null) && ( (
                                    this).getExtendedSubject() != null) && ( (
                                    this).getExtendedSubject().equals( ( (
                                    KeyCertInfo) obj).getExtendedSubject())) && ( (
                                    this).getExtendedIssuer().equals( ( (
                                    KeyCertInfo) obj).getExtendedIssuer())) && ( (
                                    this).getSerialHex().equals( ( (
                                    KeyCertInfo) obj).getSerialHex() ) ) ) || (this.getExtendedSubject() == null && ((KeyCertInfo)obj).getExtendedSubject() == null && this.getSlotName() != null && this.getSlotName().equals(((KeyCertInfo)obj).getSlotName()));
                     else return false;
              }

public boolean isForSignature() {
   return forSignature;
}

public void setForSignature(boolean forSignature) {
   this.forSignature = forSignature;
}

public boolean isForEnciperent() {
   return forEnciperent;
}

public void setForEnciperent(boolean forEnciperent) {
   this.forEnciperent = forEnciperent;
}
public void closeThreadSession() {
   try
   {
     if (this.privateProvider != null) {
       if ((this.privateProvider instanceof HardwarePrivateProvider))
       {
         HardwarePrivateProvider dipp = (HardwarePrivateProvider)this.privateProvider;
         System.out.println(strings[46] + Thread.currentThread().toString() + " " + 
           new Date().toString() + strings[44] + 
           this.privateProvider.getLibraryName());
         
         dipp.closeSessionForThread(Thread.currentThread().getId());
       }
     }
   }
   catch (Exception ex) {
     ex.printStackTrace();
   }
}
public void setCloseSessionMode(boolean closeSessionMode)
{
   if (privateProvider == null) return;
   privateProvider.setCloseSessionMode(closeSessionMode);
}
}
