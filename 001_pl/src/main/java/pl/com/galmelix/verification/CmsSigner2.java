package pl.com.galmelix.verification;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.u;
import org.mozilla.jss.c.w;

import pl.com.galmelix.asn1.CertificateUtils;
import pl.com.galmelix.asn1.Holder;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.UriDataSource;

public class CmsSigner2 extends CmsSigner {
	private static final String[] strings;
	
  static {        
	    String[] decoded = new String[17];
	    int count = 0;
	    String blob = "";
	    int blobLength = ""
	        .length();
	    char chunkLength = '%';
	    int position = -1;
	    int mask = 24;
	    boolean secondBlob = false;
	    while (true) {
	        position++;
	        char[] chars = blob.substring(position, position + chunkLength).toCharArray();
	        int index = 0;
	        do {
	            int key;
	            switch (index % 7) {
	                case 0:
	                    key = 111;
	                    break;
	                case 1:
	                    key = 35;
	                    break;
	                case 2:
	                    key = 113;
	                    break;
	                case 3:
	                    key = 112;
	                    break;
	                case 4:
	                    key = 101;
	                    break;
	                case 5:
	                    key = 12;
	                    break;
	                default:
	                    key = 102;
	                    break;
	            }
	            chars[index] = (char) (chars[index] ^ (mask ^ key));
	            index++;
	        } while (index < chars.length);
	        decoded[count++] = new String(chars).intern();
	        if ((position += chunkLength) < blobLength) {
	            chunkLength = blob.charAt(position);
	            continue;
	        }
	        if (secondBlob) {
	            break;
	        }
	        // switch to the second block, which is decoded with another mask
	        blob = "";
	        blobLength = ""
	            .length();
	        chunkLength = '%';
	        position = -1;
	        mask = 82;
	        secondBlob = true;
	    }
        strings = decoded;
  }


    public void sign(URI dataUri, URI signatureUri, SigningProperties properties) throws PasswordException, Exception {
        TransportResource signatureTransportResource = new TransportResource(signatureUri);
        TransportResource dataTransportResource = null;
        if (dataUri != null) {
            dataTransportResource = new TransportResource(dataUri);
        }
        signDocument(dataTransportResource, signatureTransportResource,
                     new UriDataSource(signatureUri), properties);
    }

    public void signDocument(TransportResource dataTransportResource,
        			 TransportResource signatureTransportResource,
        			 UriDataSource dataDataSource,
                            SigningProperties properties)
        throws PasswordException, Exception {


        Log.log(MessageManager.getMessage(strings[13]));
        signingProperties = properties;


        org.mozilla.jss.c.c contentInfo = null;
        u signedData;
        InputStream istream = null;
        boolean productionMode = isProductionMode();

        R digestAttrType = new R(strings[2]);
        R textAttrType = new R(strings[10]);

        Log.log(MessageManager.getMessage(strings[9]));

try {
          istream = DataReader.openContentStream(signatureTransportResource);
          Log.log(MessageManager.getMessage(strings[3]));
          contentInfo = (org.mozilla.jss.c.c) org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.g(), istream);
} finally {
    try {
   if (istream != null) {
	   istream.close();
   }
    } catch (Exception ex)  {
        // a failed close is ignored
    }
}
         signedData = (u) contentInfo.d();

        Log.log(MessageManager.getMessage(strings[4]));

        Log.log(MessageManager.getMessage(strings[1]));

        o signerIdentifier = new o(
            properties.getKeyCertInfo().getCertDecoded().e().d(),
            properties.getKeyCertInfo().getCertDecoded().e().b());

        signedData.e().a(
             properties.getKeyCertInfo().getCertDecoded());

        Z signerInfoSetASN = signedData.i();
        w signerInfo = (w) signerInfoSetASN.a(0);

        org.mozilla.jss.asn1.R _digestAlgorithm = signerInfo.f().a();
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(_digestAlgorithm);

        byte[] digestFromDataSre = null;
        String attributeText = null;

        Log.log(MessageManager.getMessage(strings[8]));

        for (int i = 0; i < signerInfo.h().a_4(); i++) {
            org.mozilla.jss.c.a attr = (org.mozilla.jss.c.a) signerInfo.h().a(i);

            if (productionMode && attr.a_4().equals(digestAttrType)) {
                org.mozilla.jss.asn1.j derValue = attr.b().a(0);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                derValue.a(bos);
                bos.close();


                T derOctetString = (T)
                    org.mozilla.jss.asn1.i.a(
                        T.d(),
                        bos.toByteArray());
                digestFromDataSre = derOctetString.a_4();
            } else if (attr.a_4().equals(productionMode ? textAttrType : digestAttrType)) {
                org.mozilla.jss.asn1.j derValue = attr.b().a(0);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                derValue.a(bos);
                bos.close();


                T derOctetString = (T)
                    org.mozilla.jss.asn1.i.a(
                        T.d(),
                        bos.toByteArray());
                String value = new String(derOctetString.a_4());

               attributeText = value;

            }
        }
        if (digestFromDataSre == null) {
          throw new Exception(MessageManager.getMessage(strings[15]));
        }

         if (productionMode && dataTransportResource == null) {
                Log.log(MessageManager.getMessage(strings[12]));
         } else {
                byte[] digestFromFile =
                            DataReader.digestContent(
                                dataTransportResource,
                                digestAlgorithm,
                                null);
                if (productionMode) {
                    if (!ByteUtils.areEqual(digestFromDataSre, digestFromFile)) {
                        throw new Exception(MessageManager.getMessage(strings[11]));
                    }
                    Log.log(MessageManager.getMessage(strings[12]));
                }
        }

        Z signedAttributes =
            buildSignedAttributes(
              digestFromDataSre,
                properties.getKeyCertInfo().getCertDecoded(),
              attributeText);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        signedAttributes.a(baos);

        byte[] digestFromAttributes = properties.getPublicProvider().hashMessage(baos.toByteArray(),
                                                                                 properties.getDigestAlgorithm());


        reportStart(1);
        Log.log(MessageManager.getMessage(strings[5]));


       byte[] encodedDigestValue = properties.getKeyCertInfo().getPrivateProvider()
            .signHash(digestFromAttributes,
               properties.getDigestAlgorithm(),
               properties.getKeyCertInfo(),
               passwordContainer);

        Log.log(MessageManager.getMessage(strings[6]));
        reportEnd(1);

        w signer =
            new w(
                new ar(1L),
                new Holder(signerIdentifier),
                new org.mozilla.jss.d.c.d(digestAlgorithm.getOid(), new P()),
                signedAttributes,
                new org.mozilla.jss.d.c.d(new R(strings[14]), new P()),
                encodedDigestValue,
                new Z());


        verifySignature(signedData, signer);

        signerInfoSetASN.a(signer);

        if (!productionMode || signingResult != null) {
         signingResult.setAttributes(CertificateUtils.extractAttributes(signedAttributes, signerInfo));
        }

        org.mozilla.jss.c.c newContentInfo = new org.mozilla.jss.c.c( signedData);
reportStart(2);
if (!productionMode || dataDataSource .hasUri()) {
    if (productionMode) {
        Log.log(MessageManager.getMessage(strings[16]));
    }
    OutputStream output = dataDataSource.openOutput();
    try {
        newContentInfo.a(output);
    } catch (Exception ex) {
       ex.printStackTrace();
    }
  if (!productionMode || dataDataSource.isSupportedScheme()) {
  DataWriter.writeData(dataDataSource.getUri(), dataDataSource.getBytes());
  }
  output.close();

  String logMessage = MessageFormat.format(MessageManager.getMessage(strings[7]),
                    ByteUtils.toDisplayString(dataDataSource.getUri()));
            Log.log(logMessage);

  if (!productionMode) {
    newContentInfo.a(dataDataSource.openOutput());
  }
} else {
    newContentInfo.a(dataDataSource.openOutput());
}
        reportEnd(2);
Log.log(MessageManager.getMessage(strings[0]));
}
}
