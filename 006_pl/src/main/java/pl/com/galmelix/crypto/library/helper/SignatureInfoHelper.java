package pl.com.galmelix.crypto.library.helper;

import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.FileLocator;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element.CopiedEnvelope;
import pl.com.galmelix.xml.element.Document2;
import pl.com.galmelix.xml.element.Envelope;
import pl.com.galmelix.xml.element.Group;
import pl.com.galmelix.xml.element.Item;
import pl.com.galmelix.xml.element.Link;
import pl.com.galmelix.xml.element.Request;
import pl.com.galmelix.xml.element.Section;
import pl.com.galmelix.xml.element.TextElement;
import pl.com.galmelix.xml.model.Attachment;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;
import pl.com.galmelix.xml.model.Image2;
import pl.com.galmelix.xml.model.QuaternaryPart;
import pl.com.galmelix.xml.model.Text;
import pl.com.galmelix.xml.model.ValidityNotAfter;
import pl.com.galmelix.xml.model.XmlElement2;
import pl.com.galmelix.xml.model.XmlGroup;
import pl.com.galmelix.xml.model.XmlSection;

public class SignatureInfoHelper
{
    ArrayList signatureElements = new ArrayList();
    ArrayList signedInfos = new ArrayList();
    boolean includeData = false;

    private static final String[] constantStrings;

    static
    {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0005';
        int position = -1;
        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // every character is XOR-ed with 12 and a key chosen by its index
            do
            {
                int key;
                switch (index % 7)
                {
                    case 0:
                        key = 124;
                        break;
                    case 1:
                        key = 71;
                        break;
                    case 2:
                        key = 86;
                        break;
                    case 3:
                        key = 118;
                        break;
                    case 4:
                        key = 53;
                        break;
                    case 5:
                        key = 79;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (12 ^ key));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength)
            {
                // the character after each chunk gives the length of the next one
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        constantStrings = decoded;
    }

    private Envelope buildSignatureInfo( final SignatureWrapper signatureWrapper  ) throws Exception
    {
        Envelope signatureInfo = new Envelope();


        String signatureValueId = "";
        if (signatureWrapper.isCounterSignature() )
            signatureValueId = signatureWrapper.getParent().getSignatureValueId();
        else
            signatureValueId = buildSignatureValueId(signatureWrapper);


        TextElement signatureWrapperId = new TextElement();
        signatureWrapperId.setValue( signatureValueId );
        signatureInfo.setToken(signatureWrapperId);

        signatureInfo.setContent(signatureWrapper.getSignatureType().toString());

        QuaternaryPart signatureTime = new QuaternaryPart();
        if (signatureWrapper.getSigningTime()!=null)
        {
            signatureTime.setTime( DateUtils.formatDateTime( signatureWrapper.getSigningTime() ) );
        }
        signatureInfo.setSignature(signatureTime);


        Section signatureTimeStampSection = new Section();

        if ( signatureWrapper.getSignatureTimeStamp()!=null )
        {
            Link signatureTimeStampPair = new Link();
            Attachment signatureTimeStamp = new Attachment();
            signatureTimeStamp.setTime(DateUtils.formatDateTime( signatureWrapper.getSignatureTimeStamp().getTimeStampTime()) );
            signatureTimeStampPair.setTarget(signatureTimeStamp);

            Document2 signatureTimeStampCertificate = new Document2();
            KeyCertInfo skcit=signatureWrapper.getSignatureTimeStamp().getTimeStampingCertificate();
            signatureTimeStampCertificate.setOptions(new BinaryData( skcit.getCert()));
            signatureTimeStampCertificate.setDetails(new XmlGroup(skcit.getCertDecoded().getTbsCertificate().getIssuer().getValue()));
            signatureTimeStampCertificate.setSummary(new XmlSection(skcit.getCertDecoded().getTbsCertificate().getSubject().getValue()));
            signatureTimeStampCertificate.setNotes(new Image2(skcit.getSerial()));
            signatureTimeStampCertificate.setExtras(new Text(DateUtils.formatDateTime(skcit.getValidityNotBefore())));
            signatureTimeStampCertificate.setFooter(new ValidityNotAfter(DateUtils.formatDateTime(skcit.getValidityNotAfter())));
            signatureTimeStampPair.setSource(signatureTimeStampCertificate);

            signatureTimeStampSection.addEntry(signatureTimeStampPair);
        }

        TimeStampWrapper achivedTimeStamp = signatureWrapper.getArchiveTimeStamp();
        if (achivedTimeStamp!=null)
        {
            Request achivedTimeStampDetails = new Request();

            Attachment signatureTimeStamp = new Attachment();
            signatureTimeStamp.setTime(DateUtils.formatDateTime( achivedTimeStamp.getTimeStampTime()) );
            achivedTimeStampDetails.setHeader(signatureTimeStamp);

            Document2 signatureTimeStampCertificate = new Document2();
            KeyCertInfo skcit = signatureWrapper.getArchiveTimeStamp().getTimeStampingCertificate();
            signatureTimeStampCertificate.setOptions(new BinaryData( skcit.getCert()));
            signatureTimeStampCertificate.setDetails(new XmlGroup(skcit.getCertDecoded().getTbsCertificate().getIssuer().getValue()));
            signatureTimeStampCertificate.setSummary(new XmlSection(skcit.getCertDecoded().getTbsCertificate().getSubject().getValue()));
            signatureTimeStampCertificate.setNotes(new Image2(skcit.getSerial()));
            signatureTimeStampCertificate.setExtras(new Text(DateUtils.formatDateTime(skcit.getValidityNotBefore())));
            signatureTimeStampCertificate.setFooter(new ValidityNotAfter(DateUtils.formatDateTime(skcit.getValidityNotAfter())));
            achivedTimeStampDetails.setPolicy(signatureTimeStampCertificate);

            signatureTimeStampSection.addGroup(achivedTimeStampDetails);
        }
        signatureInfo.setChild(signatureTimeStampSection);


        XmlElement2 signingCertificate=new XmlElement2();
        signingCertificate.setOptions( new BinaryData(signatureWrapper.getSigningCertificate().getCert()));
        signingCertificate.setDetails(new XmlGroup(signatureWrapper.getSigningCertificate().getCertDecoded().getTbsCertificate().getIssuer().getValue()));
        signingCertificate.setSummary(new XmlSection(signatureWrapper.getSigningCertificate().getCertDecoded().getTbsCertificate().getSubject().getValue()));
        signingCertificate.setNotes(new Image2(signatureWrapper.getSigningCertificate().getSerial()));
        signingCertificate.setExtras(new Text(DateUtils.formatDateTime(signatureWrapper.getSigningCertificate().getValidityNotBefore())));
        signingCertificate.setFooter(new ValidityNotAfter(DateUtils.formatDateTime(signatureWrapper.getSigningCertificate().getValidityNotAfter())));
        signatureInfo.setCertificate(signingCertificate);

        return signatureInfo;
    }

    private Item findSignatureInfo(SignatureWrapper signatureWrapper) throws Exception
    {
        for ( int i=0; i<signedInfos.size(); i++)
        {

            Item signedInfo = (Item)signedInfos.get(i);
            ReferenceWrapper signatureReferenceWrapper =null;
            if (signatureWrapper.getReferenceWrappers()!=null)
            {
                if (signatureWrapper.getReferenceWrappers().size()>0)
                    signatureReferenceWrapper=signatureWrapper.getReferenceWrappers().get(0);
                else
                    continue;
            }
            else
                continue;

            if ( signedInfo.getSummary() !=null )
            {
               if ( this.includeData && signedInfo.getSummary().getPath().equals(signatureReferenceWrapper.getDataKey()) )
               {
                   if (signedInfo.getContent()!=null )
                   {
                       if ( signatureReferenceWrapper.isDataInside() )
                       {
                           if ( ByteUtils.areEqual(signedInfo.getContent().getData(), SignatureHelper.getSignatureBytes(signatureWrapper, null) ) )
                            return signedInfo;
                      }
                      else
                           return signedInfo;
                   }
                   else
                       return signedInfo;
               }
            }

        }
        return null;
    }

    private String buildSignatureValueId(SignatureWrapper signatureWrapper) throws Exception
    {

        Item signatureInfo = findSignatureInfo(signatureWrapper);
        if ( signatureInfo == null )
        {
            signatureInfo   = new Item();
            signatureInfo.setLabel(XmlUtils.generateId());

            ReferenceWrapper signatureReferenceWrapper=null;
            if ( signatureWrapper.getReferenceWrappers() != null )
            {
                if ( signatureWrapper.getReferenceWrappers().size() > 0 )
                    signatureReferenceWrapper=signatureWrapper.getReferenceWrappers().get(0);
                else
                    return null;
            }
            else
                return null;

            if (this.includeData)
            {
                if (signatureReferenceWrapper.isDataInside())
                {
                    byte[] signatureBytes = SignatureHelper.getSignatureBytes(signatureWrapper, null);
                    BinaryData signatureData = new BinaryData(signatureBytes );
                    signatureInfo.setContent(signatureData);
                }
                else if (signatureWrapper.getSignatureType().isASIC())
                {
                    byte[] signatureDataBytes = DataReader.readData( FileLocator.locate(signatureWrapper.getSignatureFile(), signatureReferenceWrapper.getDataKey()).toURI() );
                    signatureInfo.setContent(new BinaryData(signatureDataBytes));
                }
                else
                {
                    FileLocation signatureFile = new FileLocation();
                    if (signatureReferenceWrapper.getDataKey()!=null)
                    {
                        signatureFile.transform(signatureReferenceWrapper.getDataKey());
                    }
                    else
                    {
                        signatureFile.transform("");
                    }
                    signatureInfo.setSummary(signatureFile);
                }

            }

            signedInfos.add(signatureInfo);
            return signatureInfo.getLabel();
        }


        return signatureInfo.getLabel();
    }

    public void collectSignatures( SignatureWrapper[] signatures ) throws Exception
    {
        for (int i=0; i<signatures.length; i++)
        {
            SignatureWrapper signatureWrapper = signatures[i];
            Envelope signatureInfo = buildSignatureInfo(signatureWrapper);

            if (signatureWrapper.getChilds().length>0)
            {
                for (int ic = 0;ic < signatureWrapper.getChilds().length; ic++ )
                {
                    SignatureWrapper counterSignature = signatureWrapper.getChilds()[ic];
                    Envelope counterSignatureInfo = buildSignatureInfo(counterSignature);
                    if (counterSignature.isCounterSignature()) signatureInfo.addCounterSignature(new CopiedEnvelope(counterSignatureInfo));
                    else signatureElements.add(counterSignatureInfo);
                }
            }
            signatureElements.add(signatureInfo);
        }
    }

    public byte[] encodeFromUri(URI uri, boolean includeData) throws Exception
    {
        this.includeData = includeData;
        collectSignatures(SignatureHelper.getSignature(uri, includeData));

        Group result = new Group();
        result.setGroups( signatureElements );
        result.setEntries( signedInfos );

        return result.toBytes("", constantStrings[1]);
    }

    public byte[] encodeFromBytes(byte[] bytes, boolean includeData) throws Exception
    {
        this.includeData = includeData;
        collectSignatures(SignatureHelper.getSignature(bytes, null, includeData));

        Group result = new Group();
        result.setGroups( signatureElements );
        result.setEntries( signedInfos );

        return result.toBytes("", constantStrings[0]);
    }

}
