package pl.com.galmelix.crypto.library;

import org.mozilla.jss.pkix.cert.Certificate;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cms.CmsSignatureUtils;
import pl.com.galmelix.crypto.common.utils.AsicUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.PathUtils;
import pl.com.galmelix.crypto.common.utils.ReferenceUtils;
import pl.com.galmelix.crypto.common.utils.SignatureEntry;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.WarningWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.SigningSettings;
import pl.com.galmelix.envelope.EnvelopedData;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.tsl.TslInfoWrapper;
import pl.com.galmelix.tsl.TspServiceProviderWrapper;
import pl.com.galmelix.tsl.TspServiceWrapper;
import pl.com.galmelix.util.Pair;
import pl.com.galmelix.xml.Identifiers;
import pl.com.galmelix.xml.XmlUnpacker;
import pl.com.galmelix.xml.report.CertificateIssuer;
import pl.com.galmelix.xml.report.CertificateNode;
import pl.com.galmelix.xml.report.CertificateSerialNumber;
import pl.com.galmelix.xml.report.CertificateSubject;
import pl.com.galmelix.xml.report.CertificateValidFrom;
import pl.com.galmelix.xml.report.CertificateValidTo;
import pl.com.galmelix.xml.report.CommitmentTypeNode;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.report.FileTypes;
import pl.com.galmelix.xml.report.IncomingFile;
import pl.com.galmelix.xml.report.InputFile;
import pl.com.galmelix.xml.report.InputSetNode;
import pl.com.galmelix.xml.report.Manifest;
import pl.com.galmelix.xml.report.ManifestItem;
import pl.com.galmelix.xml.report.ObjectDescription;
import pl.com.galmelix.xml.report.ObjectInput;
import pl.com.galmelix.xml.report.PositionSignatureInput;
import pl.com.galmelix.xml.report.PositionSignatureSet;
import pl.com.galmelix.xml.report.PositionSignatureSettings;
import pl.com.galmelix.xml.report.Reference;
import pl.com.galmelix.xml.report.ReferenceList;
import pl.com.galmelix.xml.report.ReferenceTime;
import pl.com.galmelix.xml.report.ReportNode;
import pl.com.galmelix.xml.report.ResourceUri;
import pl.com.galmelix.xml.report.SignInput;
import pl.com.galmelix.xml.report.SignatureComment;
import pl.com.galmelix.xml.report.SignatureFormat;
import pl.com.galmelix.xml.report.SignatureId;
import pl.com.galmelix.xml.report.SignatureInputFile;
import pl.com.galmelix.xml.report.SignatureInputNode;
import pl.com.galmelix.xml.report.SignatureItemNode;
import pl.com.galmelix.xml.report.SignatureList;
import pl.com.galmelix.xml.report.SignatureListTemplate;
import pl.com.galmelix.xml.report.SignatureListWrapper;
import pl.com.galmelix.xml.report.SignatureLocation;
import pl.com.galmelix.xml.report.SignatureNode;
import pl.com.galmelix.xml.report.SignatureNote;
import pl.com.galmelix.xml.report.SignatureObject;
import pl.com.galmelix.xml.report.SignatureObjectSettings;
import pl.com.galmelix.xml.report.SignatureOptions;
import pl.com.galmelix.xml.report.SignedFileReference;
import pl.com.galmelix.xml.report.SignedFilesLocation;
import pl.com.galmelix.xml.report.SignedObject;
import pl.com.galmelix.xml.report.SignerName;
import pl.com.galmelix.xml.report.SigningCertificateNode;
import pl.com.galmelix.xml.report.SigningTime;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.report.StatusNode;
import pl.com.galmelix.xml.report.TextContent;
import pl.com.galmelix.xml.report.TimestampCertificateNode;
import pl.com.galmelix.xml.report.TimestampTime;
import pl.com.galmelix.xml.report.TslInfo;
import pl.com.galmelix.xml.report.VerificationReport;
import pl.com.galmelix.xml.report.VerificationTime;
import pl.com.galmelix.xml.report.XmlTimestamp;
import pl.com.galmelix.xml.report.XmlTimestampItem;
import pl.com.galmelix.xml.report.object.ObjectLocation;
import pl.com.galmelix.xml.report.timestamp.ContentTimestampCertificateNode;
import pl.com.galmelix.xml.report.timestamp.TimestampStatusNode;
import pl.com.galmelix.xml.report.timestamp.TimestampedItem;
import pl.com.galmelix.xml.report.timestamp.TimestampedObject;
import pl.com.galmelix.xml.report.tsl.ProviderAddress;
import pl.com.galmelix.xml.report.tsl.ProviderName;
import pl.com.galmelix.xml.report.tsl.ProviderTradeName;
import pl.com.galmelix.xml.report.tsl.SchemeServiceDefinitionUri;
import pl.com.galmelix.xml.report.tsl.ServiceDigitalIdentity;
import pl.com.galmelix.xml.report.tsl.ServiceInformationExtensions;
import pl.com.galmelix.xml.report.tsl.ServiceName;
import pl.com.galmelix.xml.report.tsl.ServiceStatus;
import pl.com.galmelix.xml.report.tsl.ServiceStatusStartingTime;
import pl.com.galmelix.xml.report.tsl.ServiceSupplyPoint;
import pl.com.galmelix.xml.report.tsl.ServiceTypeIdentifier;
import pl.com.galmelix.xml.report.tsl.TslIssueDate;
import pl.com.galmelix.xml.report.tsl.TslNextUpdate;
import pl.com.galmelix.xml.report.tsl.TslProviderInfo;
import pl.com.galmelix.xml.report.tsl.TslSchemeInfo;
import pl.com.galmelix.xml.report.tsl.TslSchemeName;
import pl.com.galmelix.xml.report.tsl.TslSchemeTerritory;
import pl.com.galmelix.xml.report.tsl.TslSequenceNumber;
import pl.com.galmelix.xml.report.tsl.TslService;
import pl.com.galmelix.xml.report.tsl.TslServiceProvider;
import pl.com.galmelix.xml.report.tsl.TspServiceDefinitionUri;
import pl.com.galmelix.xml.signature.XadesSignatureInfo;
import pl.com.galmelix.xml.xades.XadesInfo;

public class SignatureReportBuilder
{
	private static final int ERROR_LIBRARY_ERROR       = 2999;
	private static final int ERROR_NO_DIGEST           = 2006;
	private static final int ERROR_NO_DEF_CER          = 2010;
	private static final int ERROR_NO_CER              = 2011;
	private static final int ERROR_REV_0CHECKED        = 2013;
	private static final int ERROR_NO_DPKC             = 2015;
	private static final int ERROR_NESTING_NOT_SUPPORT = 2019;

	private boolean skipErrors                         = true;
	private boolean warningsOnly                       = true;
	private KeyCertInfo[]	keyCertInfos;
	private PublicProvider  publicProvider             = new PublicProvider();
    private Settings settings = null;
    private boolean timeStamping = false;

	private static final String[] messages;

	static
	{
		// odszyfrowanie tablicy napisow; dane skladaja sie z dwoch czesci o roznych kluczach
		String[] decoded = new String[79];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0005';
		int position = -1;
		boolean secondPart = false;
		while (true)
		{
			int key = secondPart ? 43 : 124;
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 85;
						break;
					case 1:
						mask = 17;
						break;
					case 2:
						mask = 81;
						break;
					case 3:
						mask = 84;
						break;
					case 4:
						mask = 38;
						break;
					case 5:
						mask = 108;
						break;
					default:
						mask = 109;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength)
			{
				partLength = data.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = data.length();
			partLength = '\u0006';
			position = -1;
			secondPart = true;
		}
		messages = decoded;
	}

	/**
	 * Konstruktor
	 * @param settings 
	 */
	public SignatureReportBuilder(Settings settings)
	{
		this.skipErrors = true;
		this.settings = settings;
        if(settings.getTimeStamping() != null)
           this.warningsOnly = settings.getTimeStamping().isWarningsOnly();
	}

	/**
	 * Metoda sluzy do sprawdzenia, czy w raporcie nalezy pominac bledy
	 * @return wartosc boolowska
	 */
	public boolean getSkipErrors(){
		return skipErrors;
	}

	/**
	 * Metoda sluzy do ustawiania, czy w raporcie nalezy pominac bledy
	 * @param skipErrors
	 */
	public void setSkipErrors(boolean skipErrors){
		this.skipErrors = skipErrors;
	}

	public boolean getTimeStamping(){
		return timeStamping;
	}

	public void setTimeStamping(boolean timeStamping){
		this.timeStamping = timeStamping;
	}

	/**
	 * Metoda sluzy do ustawiania certyfikatow do okreslonego raportu
	 * @param keyCertInfos tablica obiektow klasy
	 * KeyCertInfo zawierajaca informacje o certyfikatach
	 */
	public void setKeyCertInfos(KeyCertInfo[] keyCertInfos){
		this.keyCertInfos = keyCertInfos;
	}

	public boolean getWarningsOnly(){
		return warningsOnly;
	}

	Pair<Result, Description> buildErrorResult(Exception e)
	{
		Result info = new Result(MessageManagerLib.getMessage(messages[68]), 2);
		Description error;
		if (e instanceof EngineException)
		{
			EngineException ee = (EngineException)e;
			error = new Description(ee.getMessage(), ee.getCode());
		}
		else if (e instanceof PasswordException)
		{
			PasswordException pe = (PasswordException)e;
			error = new Description(pe.getMessage(), pe.getCode());
		}
		else
			error = new Description(e.getMessage(), ERROR_LIBRARY_ERROR);

		return new Pair<Result, Description>(info, error);
	}

	Pair<Result, Description> buildSigningResult(SigningResultWrapper signingResult, boolean positions)
	{
		Result info = null;
		Description error = null;
		if (positions)
		{
			if ((signingResult == null) || (signingResult.getResult() == 1))
			{
				info = new Result(MessageManagerLib.getMessage(messages[44]), 1);
				error = new Description(signingResult != null && signingResult.getMessage() != null ? signingResult.getMessage() : MessageManagerLib.getMessage(messages[30]), 1);
			}
			else if (signingResult.getResult() == 0)
			{
				info = new Result(MessageManagerLib.getMessage(messages[40]), 0);
				error = new Description(MessageManagerLib.getMessage(messages[28]), 0);
			}
		}
		else
		{
			if ((signingResult == null) || (signingResult.getResult() == 1))
			{
				info = new Result(MessageManagerLib.getMessage(messages[1]), 1);
				error = new Description(signingResult != null && signingResult.getMessage() != null ? signingResult.getMessage() : MessageManagerLib.getMessage(messages[6]), 1);
			}
			else if (signingResult.getResult() == 0)
			{
				info = new Result(MessageManagerLib.getMessage(messages[14]), 0);
				error = new Description(MessageManagerLib.getMessage(messages[46]), 0);
			}
			else if (signingResult.getResult() == 2)
			{
				StringBuilder sb = new StringBuilder();
				boolean secondPart = false;
				ArrayList warnings = signingResult.getWarnings();
				for ( Object complete: warnings )
				{
					sb.append(((WarningWrapper) complete).toString());
					if (secondPart)
						sb.append("");
					secondPart = true;
				}
				String errorMessage = MessageManagerLib.getMessage(messages[65]) + messages[71] + sb.toString();
				info = new Result(MessageManagerLib.getMessage(messages[26]), 2);
				error = new Description(errorMessage, 2);
			}
		}
		return new Pair<Result, Description>(info, error);
	}

	/**
	 * Metoda sluzy do zbudowania statusu weryfikacji podpisu
	 * @param adapter adapter weryfikujacy
	 * @param result wynik weryfikacji
	 * @return para status i opis bledu
	 */
	Pair<Result, Description> buildVerifyingResult(VerifyingAdapter adapter, VerifyingResultWrapper result)
	{
		Result info;
		Description error;

		try
		{
			if (result.getResult() == 2)
			{
				info = new Result(MessageManagerLib.getMessage(messages[42]), 1);
				error = new Description(adapter.getFailMessage(), adapter.getFailCode());
			}
			else if (result.getResult() == 0)
			{
				info = new Result(MessageManagerLib.getMessage(messages[19]), 0);
				String certDisplayName = "";
				try
				{
					certDisplayName = result.getSigningCertificate().e().g().c();
				}
				catch (Exception e){}

				String errorMessage;
				errorMessage = MessageFormat.format(MessageManagerLib.getMessage(messages[43]), certDisplayName);

				error = new Description(errorMessage, ERROR_NO_DIGEST);
			}
			else
			{
				info = new Result(MessageManagerLib.getMessage(messages[68]), 2);
				int failCode = result.getFailCode();
				failCode = failCode >= 0 ? result.getFailCode() : ERROR_LIBRARY_ERROR;
				error = new Description(result.getFailureMessage(), failCode);
			}
		}
		catch(Exception e)
		{
			throw rethrow(e);
		}

		return new Pair<Result, Description>(info, error);
	}

	ReportNode fillSignatureNode(SignatureNode signature, SignerInfo signingItem, VerifyingResultWrapper validityResult,
			Pair<Result, Description> signingResult) throws EngineException
	{
		ReportNode signatureNode = new ReportNode();
		Result info = signingResult.getFirst();
		Description error = signingResult.getSecond();

        try
        {
            String subjectName = CmsSignatureUtils.getSignerName(signingItem);
            signatureNode.setSignerName(new SignerName(subjectName));
            signatureNode.setSignatureId(new SignatureId(signature.getId()));

            if (validityResult != null)
            {
                if (validityResult.getSigningCertificate() != null)
                {
                    signatureNode.setSigningCertificate((SigningCertificateNode)addCertificateNode(new SigningCertificateNode(),validityResult.getSigningCertificate(),null));
                    addTslInfo(validityResult, signatureNode);
                }

                if (validityResult.getTimeStampingWrapper() != null)
    			{
    				signatureNode.setTimestampCertificate((TimestampCertificateNode)addCertificateNode(new TimestampCertificateNode(),validityResult.getTimeStampingWrapper().getCertificate(),null));
    			}
    			if (validityResult.getContentTimeStampingWrapper() != null)
    			{
    				signatureNode.setContentTimestampCertificate((ContentTimestampCertificateNode)addCertificateNode(new ContentTimestampCertificateNode(),validityResult.getContentTimeStampingWrapper().getCertificate(),null));
    			}
                if (validityResult.getTime() != null)
                {
                    signatureNode.setVerificationTime(new VerificationTime(DateUtils.format(validityResult.getTime())));
                }
                if (validityResult.getRevocationInfo() != null)
                    signatureNode.setRevocationInfo(validityResult.getRevocationInfo());
                CommitmentType commitmentType = validityResult.getCommitmentType();
                if (commitmentType != null)
                {
                    commitmentType = validityResult.getCommitmentType();
                    CommitmentTypeNode node = new CommitmentTypeNode();
                    node.setValue(commitmentType.toString());
                    signatureNode.setCommitmentType(node);
                }
            }

        }
        catch(EngineException e)
        {
            info = new Result(MessageManagerLib.getMessage(messages[60]), 3);
            error = new Description(e.getMessage(), e.getCode());
        }
        catch(Exception e)
        {
            info = new Result(MessageManagerLib.getMessage(messages[60]), 3);
            error = new Description(e.getMessage(), ERROR_LIBRARY_ERROR);
        }

        signatureNode.setStatus(info);
        signatureNode.setError(error);

		return signatureNode;
	}


	ReportNode fillXadesSignatureNode(XadesSignatureInfo sigInfo,VerifyingResultWrapper validityResult,
			Pair<Result, Description> signingResult) throws EngineException
	{
		try
		{
			Result info = signingResult.getFirst();
			Description error = signingResult.getSecond();
			ReportNode signatureNode = new ReportNode();
            if (sigInfo != null)
            {
                String subjectName = XadesInfo.getSubjectName(sigInfo);
                signatureNode.setSignerName(new SignerName(subjectName));
                signatureNode.setSignatureId(new SignatureId(sigInfo.getId()));

                CommitmentType type = sigInfo.getCommitmentType();
                if (type != null)
                {
                    type = sigInfo.getCommitmentType();
                    CommitmentTypeNode timestampedTypeNode = new CommitmentTypeNode();
                    timestampedTypeNode.setValue(type.toString());
                    signatureNode.setCommitmentType(timestampedTypeNode);
                }

                try
                {
                    signatureNode.setSigningCertificate((SigningCertificateNode)addCertificateNode(new SigningCertificateNode(),validityResult.getSigningCertificate(),null));
                    addTslInfo(validityResult, signatureNode);
                    if (validityResult != null && validityResult.getTimeStampingWrapper() != null)
                    {
                        signatureNode.setTimestampCertificate((TimestampCertificateNode)addCertificateNode(new TimestampCertificateNode(),validityResult.getTimeStampingWrapper().getCertificate(),null));
                        TimestampTime stampingDateNode = new TimestampTime();
                        stampingDateNode.setValue(DateUtils.format(validityResult.getTimeStampingWrapper().getTime()));
                        signatureNode.setTimestampTime(stampingDateNode);
                    }

                    if (validityResult != null && validityResult.getContentTimeStampingWrapper() != null)
                    {
                        signatureNode.setContentTimestampCertificate((ContentTimestampCertificateNode)addCertificateNode(new ContentTimestampCertificateNode(),validityResult.getContentTimeStampingWrapper().getCertificate(),null));
                    }

                    if (validityResult != null)
                    {
                        signatureNode.setVerificationTime(new VerificationTime(DateUtils.format(validityResult.getTime())));
                    }
                    if (validityResult.getRevocationInfo() != null)
                        signatureNode.setRevocationInfo(validityResult.getRevocationInfo());
                }
                catch(EngineException e)
                {
                    info = new Result(MessageManagerLib.getMessage(messages[54]), 3);
                    error = new Description(e.getMessage(), e.getCode());
                }
                catch(Exception e)
                {
                    info = new Result(MessageManagerLib.getMessage(messages[60]), 3);
                    error = new Description(e.getMessage(), ERROR_LIBRARY_ERROR);
                }
            }

            signatureNode.setStatus(info);
            signatureNode.setError(error);

            return signatureNode;
        }
        catch(Exception e)
        {
            throw rethrow(e);
        }
	}


	/**
	 * Metoda dodaje do wezla informacje z listy TSL o pierwszym
	 * certyfikacie sciezki certyfikacji
	 * @param result wynik weryfikacji
	 * @param subNode wezel raportu, do ktorego dodawane sa informacje
	 */
	private void addTslInfo(VerifyingResultWrapper result, ReportNode subNode)
	{
		CertificateInfoWrapper[] certPath = result.getCertPath();
		if ( (certPath == null) || (result.getCertPath().length <= 0) || (result.getCertPath()[0] == null) )
			return;

		CertificateInfoWrapper infoWraper = result.getCertPath()[0];
		if(infoWraper.isOnTSL()) {
			TslInfo tslInfo = new TslInfo();
			TslInfoWrapper tslInfoWrapper = infoWraper.getTslInfoWrapper();
			if(tslInfoWrapper != null) {
				TslInfoWrapper tspWraper = infoWraper.getTslInfoWrapper();
				TslProviderInfo tph = new TslProviderInfo();
				TslSchemeInfo tphServiceProvider = new TslSchemeInfo();
				tphServiceProvider.setSchemeName(new TslSchemeName(tspWraper.getSchemeName()));
				tphServiceProvider.setSchemeTerritory(new TslSchemeTerritory(tspWraper.getSchemeTerritory()));
				tphServiceProvider.setSequenceNumber(new TslSequenceNumber(tspWraper.getSequenceNumber()));
				tphServiceProvider.setIssueDate(new TslIssueDate(tspWraper.getIssueDate()));
				tphServiceProvider.setNextUpdate(new TslNextUpdate(tspWraper.getNextUpdate()));
				tph.setSchemeInfo(tphServiceProvider);
				TspServiceProviderWrapper tspServiceProviderWrapper = infoWraper.getTspServiceProviderWrapper();
				TspServiceWrapper infoTSP = tspServiceProviderWrapper.getService();
				TslService tsp = new TslService();
				tsp.setTypeIdentifier(new ServiceTypeIdentifier(infoTSP.getTypeIdentifier()));
				tsp.setStatus(new ServiceStatus(infoTSP.getStatus() + ""));
				tsp.setName(new ServiceName(infoTSP.getName()));
				tsp.setStatusStartingTime(new ServiceStatusStartingTime(infoTSP.getStatusStartingTime()));
				tsp.setDigitalIdentity(new ServiceDigitalIdentity(infoTSP.getDigitalIdentity()));
				tsp.setSupplyPoint(new ServiceSupplyPoint(infoTSP.getSupplyPoint()));
				tsp.setSchemeServiceDefinitionUri(new SchemeServiceDefinitionUri(infoTSP.getSchemeServiceDefinitionUri()));
				tsp.setTspServiceDefinitionUri(new TspServiceDefinitionUri(infoTSP.getTspServiceDefinitionUri()));
				tsp.setInformationExtensions(new ServiceInformationExtensions(infoTSP.getInformationExtensions()));
				tsp.setHistory(infoTSP.getHistory());
				TslServiceProvider tspService = new TslServiceProvider();
				tspService.setName(new ProviderName(tspServiceProviderWrapper.getName()));
				tspService.setTradeName(new ProviderTradeName(tspServiceProviderWrapper.getTradeName()));
				tspService.setAddress(new ProviderAddress(tspServiceProviderWrapper.getAddress()));
				tspService.setService(tsp);
				tph.setServiceProvider(tspService);
				tslInfo.setProviderInfo(tph);
			}
			subNode.setTslInfo(tslInfo);
		}
	}

	/**
	 * Metoda wypelnia wezel certyfikatu danymi z certyfikatu
	 * @param certificateWrapper wypelniany wezel
	 * @param signature certyfikat
	 * @param result wynik weryfikacji, z ktorego brany jest magazyn i czas weryfikacji
	 * @return wypelniony wezel certyfikatu
	 */
	CertificateNode addCertificateNode(CertificateNode certificateWrapper,Certificate signature,VerifyingResultWrapper result) throws InvalidBERException, NoSuchFieldException, EngineException
	{
		try
		{
			LocalStore localStore;
			Date verifyingDate = null;
			if(result != null && result.getVerifyingLocalStore()!=null)
			{
				localStore = result.getVerifyingLocalStore();
				verifyingDate = result.getTime();
			}
			else
				localStore = settings.getLocalStore();
			if (verifyingDate == null)
				verifyingDate = new Date();

			if(CmsSignatureUtils.isQualifiedOnDate(signature, localStore, verifyingDate)) {
				certificateWrapper.setType(messages[48]);
			} else if(CmsSignatureUtils.isQualified(signature)) {
				certificateWrapper.setType(messages[15]);
			} else {
				certificateWrapper.setType(messages[7]);
			}

			certificateWrapper.setName(new TextContent(CmsSignatureUtils.getCertificateName(signature)));

			certificateWrapper.setIssuer(new CertificateIssuer(signature.getInfo().getIssuer().a(true)));
			certificateWrapper.setSubject(new CertificateSubject(signature.getInfo().getSubject().a(true)));
			certificateWrapper.setSerialNumber(new CertificateSerialNumber(signature.getInfo().getSerialNumber().toString()));
			certificateWrapper.setValidFrom(new CertificateValidFrom(DateUtils.format(signature.getInfo().getNotBefore())));
			certificateWrapper.setValidTo(new CertificateValidTo(DateUtils.format(signature.getInfo().getNotAfter())));

			return certificateWrapper;
		}
		catch(Exception e)
		{
			throw rethrow(e);
		}
	}



	/**
	 * Metoda do tworzenia listy podpisow na podstawie pierwszego
	 * pasujacego elementu szablonu
	 * @param refs lista referencji podpisu
	 * @param signatureList szablon listy
	 * @param subjectName przedmiot (podmiot) podpisywania
	 * @return obiekt listy lub null, gdy zaden element szablonu nie pasuje
	 * @throws Exception
	 */
	private SignatureList createSignatureList(ReferenceList refs, SignatureListTemplate signatureList, String subjectName) throws Exception
	{
		Object objList[] = signatureList.getItems();
		SignatureList signList = new SignatureList();
		for(int i = 0; i < signatureList.getItems().length; i++)
			if(objList[i].getClass().getName().equals(SignerName.class.getName()))
			{
				if(subjectName != null)
				{
					SignerName signerName = new SignerName();
					signerName.setValue(subjectName);
					signList.addSignerName(signerName);
				}
				else
				{
					SigningTime signingTime = new SigningTime();
					signingTime.setValue("");
					signList.addSigningTime(signingTime);
				}
				return signList;
			}
			else if(objList[i].getClass().getName().equals(SignatureComment.class.getName()))
			{
				SignatureComment comment = new SignatureComment();
				comment.setValue(((SignatureComment)objList[i]).getValue());
				signList.addComment(comment);
				return signList;
			}
			else if(objList[i].getClass().getName().equals(SigningTime.class.getName()))
			{
				SigningTime signingTime = new SigningTime();
				signingTime.setValue("");
				signList.addSigningTime(signingTime);
				return signList;
			}else if(objList[i].getClass().getName().equals(TimestampTime.class.getName()))
			{
				if(refs != null)
				{
					Reference complete[] = refs.getReferenceArray();
					if(complete.length > 0)
					{
						TimestampTime timestampTime = new TimestampTime();
						if(complete[(complete.length - 1)].getTime() != null)
							timestampTime.setValue(complete[(complete.length - 1)].getTime().toString());
						signList.addTimestampTime(timestampTime);
						return signList;
					}
				}
			}

		return null;
	}

	private String describeKeyCerts(KeyCertInfo keyCertInfos[])
	{
		String result;
		if(keyCertInfos.length > 0)
		{
			result = MessageManagerLib.getMessage(messages[11]);
			for(int complete = 0; complete < keyCertInfos.length; complete++)
			{
				result += "\n" + (complete + 1) + messages[38] + MessageManagerLib.getMessage(messages[72]) + keyCertInfos[complete].getBasicIssuer();
				result += "\n" + MessageManagerLib.getMessage(messages[29]) + keyCertInfos[complete].getSerial();
				result += "\n" + MessageManagerLib.getMessage(messages[75]) + keyCertInfos[complete].getBasicSubject();
			}

		} else
		{
			result = MessageManagerLib.getMessage(messages[73]);
		}
		return result;
	}

	protected void addAllErrors(VerificationReport baseSigResult, String causeSignatureName, int causeSignatureIndex)
	{
		for(int itemNumber = 0; itemNumber < baseSigResult.getPositionSignatureSets().length; itemNumber++)
		{
			PositionSignatureSet sigList = baseSigResult.getPositionSignatureSets()[itemNumber];
			SignatureItemNode allSignatureNodes[][] = {
				sigList.getSignatureInputs(), sigList.getSignedNodes(), sigList.getUnsignedNodes()
			};
			for(int signatureNodesTableNumber = 0; signatureNodesTableNumber < allSignatureNodes.length; signatureNodesTableNumber++)
			{
				for(int signatureNodeNumber = 0; signatureNodeNumber < allSignatureNodes[signatureNodesTableNumber].length; signatureNodeNumber++)
				{
					Result docInfo = new Result(MessageManagerLib.getMessage(messages[47]), 2);
					Description docError = new Description(causeSignatureName, causeSignatureIndex);
					StatusNode signatureNode = new StatusNode();
					signatureNode.setStatus(docInfo);
					signatureNode.setError(docError);
					allSignatureNodes[signatureNodesTableNumber][signatureNodeNumber].setStatus(signatureNode);
				}
			}
		}

		for(int itemNumber = 0; itemNumber < baseSigResult.getInputSets().length; itemNumber++)
		{
			IncomingFile allSignatureNodes[] = baseSigResult.getInputSets()[itemNumber].getIncomingFiles();
			for(int signatureNodeNumber = 0; signatureNodeNumber < allSignatureNodes.length; signatureNodeNumber++)
			{
				Result manifestDocInfo = new Result(MessageManagerLib.getMessage(messages[27]), 4);
				Description manifestDocError = new Description(causeSignatureName, causeSignatureIndex);
				ReportNode signatureNode = new ReportNode();
				signatureNode.setStatus(manifestDocInfo);
				signatureNode.setError(manifestDocError);
				for(int refNumber = 0; refNumber < allSignatureNodes[signatureNodeNumber].getSignatures().length; refNumber++)
					allSignatureNodes[signatureNodeNumber].getSignatures()[refNumber].setResult(signatureNode);

			}

		}

		for(int itemNumber = 0; itemNumber < baseSigResult.getTimestampedObjects().length; itemNumber++)
		{
			TimestampedObject xmlTimestampedObjectSigList = baseSigResult.getTimestampedObjects()[itemNumber];
			TimestampedItem allSignatureNodes[][] = new TimestampedItem[2][];
			allSignatureNodes[0] = xmlTimestampedObjectSigList.getSignedItems();
			allSignatureNodes[1] = xmlTimestampedObjectSigList.getUnsignedItems();
			for(int signatureNodesTableNumber = 0; signatureNodesTableNumber < allSignatureNodes.length; signatureNodesTableNumber++)
			{
				for(int signatureNodeNumber = 0; signatureNodeNumber < allSignatureNodes[signatureNodesTableNumber].length; signatureNodeNumber++)
				{
					Result tsInfo = new Result(MessageManagerLib.getMessage(messages[51]), 1);
					Description tsError = new Description(causeSignatureName, causeSignatureIndex);
					TimestampStatusNode signatureNode = new TimestampStatusNode();
					signatureNode.setStatus(tsInfo);
					signatureNode.setError(tsError);
					allSignatureNodes[signatureNodesTableNumber][signatureNodeNumber].setStatus(signatureNode);
				}

			}
		}
	}

	protected void markNoDefaultCertificate(SignatureItemNode signatureItem)
	{
		Result docInfo = new Result(MessageManagerLib.getMessage(messages[12]), 1);
		Description docError = new Description(MessageManagerLib.getMessage(messages[5]), ERROR_NO_DEF_CER);
		StatusNode signatureNode = new StatusNode();
		signatureNode.setStatus(docInfo);
		signatureNode.setError(docError);
		signatureItem.setStatus(signatureNode);
	}

	void markNoPrivateKeyCertificate(SignatureItemNode signatureItem)
	{
		String cause = MessageManagerLib.getMessage(messages[22]) + "\n";
		cause = cause + describeKeyCerts(keyCertInfos);
		Result docInfo = new Result(MessageManagerLib.getMessage(messages[12]), 1);
		Description docError = new Description(cause, ERROR_NO_DPKC);
		StatusNode signatureNode = new StatusNode();
		signatureNode.setStatus(docInfo);
		signatureNode.setError(docError);
		signatureItem.setStatus(signatureNode);
	}

	protected void markSignatureInputs(PositionSignatureSet sigList, String cause, int causeIndex)
	{
		SignatureInputNode signatureInputs[] = sigList.getSignatureInputs();
		for(int signatureNodeNumber = 0; signatureNodeNumber < signatureInputs.length; signatureNodeNumber++)
		{
			Result docInfo = new Result(MessageManagerLib.getMessage(messages[12]), 1);
			Description docError = new Description(cause, causeIndex);
			StatusNode signatureNode = new StatusNode();
			signatureNode.setStatus(docInfo);
			signatureNode.setError(docError);
			signatureInputs[signatureNodeNumber].setStatus(signatureNode);
		}
	}

	void markSignatureItem(SignatureItemNode signatureItem, String cause, int causeIndex)
	{
		Result docInfo = new Result(MessageManagerLib.getMessage(messages[12]), 1);
		Description docError = new Description(cause, causeIndex);
		StatusNode signatureNode = new StatusNode();
		signatureNode.setStatus(docInfo);
		signatureNode.setError(docError);
		signatureItem.setStatus(signatureNode);
	}

	void markTimestampedItem(TimestampedItem signatureObjectInfo, String cause, int causeIndex)
	{
		Result info = new Result(MessageManagerLib.getMessage(messages[33]), 1);
		Description error = new Description(cause, causeIndex);
		TimestampStatusNode infoNode = new TimestampStatusNode();
		infoNode.setStatus(info);
		infoNode.setError(error);
		signatureObjectInfo.setStatus(infoNode);
	}

	protected void markSignature(SignatureNode signatureNode, String cause, int causeIndex)
	{
		Result info = new Result(MessageManagerLib.getMessage(messages[36]), 1);
		Description error = new Description(cause, causeIndex);
		ReportNode manifestNode = new ReportNode();
		manifestNode.setStatus(info);
		manifestNode.setError(error);
		signatureNode.setResult(manifestNode);
	}

	public void markReport(VerificationReport manifestSigResult, String cause, int causeIndex)
	{
		markPositionSignatureSetsWithStatus(manifestSigResult.getPositionSignatureSets(), cause, MessageManagerLib.getMessage(messages[67]), causeIndex);
		markInputSetsWithStatus(manifestSigResult.getInputSets(), cause, MessageManagerLib.getMessage(messages[4]), causeIndex);
		markTimestampedObjects(manifestSigResult.getTimestampedObjects(), cause, MessageManagerLib.getMessage(messages[33]), causeIndex);
		markManifestsAndTimestamps(manifestSigResult.getManifests(), manifestSigResult.getTimestamps(), cause, causeIndex);
	}

	private void markManifestsAndTimestamps(ArrayList<Manifest> manifests, ArrayList<XmlTimestamp> xmltimeStamps, String cause, int causeIndex)
	{
		for(int itemIndex = 0; itemIndex < manifests.size(); itemIndex++)
		{
			Manifest item = manifests.get(itemIndex);
			for(int comIndex = 0; comIndex < item.getItems().size(); comIndex++)
			{
				ManifestItem com = (ManifestItem) item.getItems().get(comIndex);
				SigningResultWrapper result = new SigningResultWrapper();
				result.setResult(1);
				com.setStatus(buildSigningResult(result, false).getFirst());
				com.setError(new Description(cause, causeIndex));
			}
		}

		for(int manifestRefIndex = 0; manifestRefIndex < xmltimeStamps.size(); manifestRefIndex++)
		{
			XmlTimestamp ref = xmltimeStamps.get(manifestRefIndex);
			for(int tsIndex = 0; tsIndex < ref.getItems().size(); tsIndex++)
			{
				XmlTimestampItem ref2 = (XmlTimestampItem) ref.getItems().get(tsIndex);
				SigningResultWrapper result = new SigningResultWrapper();
				result.setResult(1);
				ref2.setStatus(buildSigningResult(result, true).getFirst());
				ref2.setError(new Description(cause, causeIndex));
			}
		}

	}

	void markPositionSignatureSets(PositionSignatureSet docSigList[], String cause, int causeIndex)
	{
		markPositionSignatureSetsWithStatus(docSigList, cause, MessageManagerLib.getMessage(messages[12]), causeIndex);
	}

	private void markPositionSignatureSetsWithStatus(PositionSignatureSet docSigList[], String cause, String signaturePrefix, int causeIndex)
	{
		for(int itemNumber = 0; itemNumber < docSigList.length; itemNumber++)
		{
			PositionSignatureSet sigList = docSigList[itemNumber];
			SignatureItemNode allSignatureNodes[][] = {
				sigList.getSignatureInputs(), sigList.getSignedNodes(), sigList.getUnsignedNodes()
			};
			for(int signatureNodesTableNumber = 0; signatureNodesTableNumber < allSignatureNodes.length; signatureNodesTableNumber++)
			{
				for(int signatureNodeNumber = 0; signatureNodeNumber < allSignatureNodes[signatureNodesTableNumber].length; signatureNodeNumber++)
				{
					Result docInfo = new Result(signaturePrefix, MessageManagerLib.getStatusCode(signaturePrefix));
					Description docError = new Description(cause, causeIndex);
					StatusNode signatureNode = new StatusNode();
					signatureNode.setStatus(docInfo);
					signatureNode.setError(docError);
					allSignatureNodes[signatureNodesTableNumber][signatureNodeNumber].setStatus(signatureNode);
				}
			}
		}

	}

	private void markTimestampedObjects(TimestampedObject docTimestampedInfos[], String cause, String signaturePrefix, int causeIndex)
	{
		for(int itemNumber = 0; itemNumber < docTimestampedInfos.length; itemNumber++)
		{
			TimestampedObject sigList = docTimestampedInfos[itemNumber];
			TimestampedItem allSignatureNodes[][] = new TimestampedItem[2][];
			allSignatureNodes[0] = sigList.getSignedItems();
			allSignatureNodes[1] = sigList.getUnsignedItems();
			for(int signatureNodesTableNumber = 0; signatureNodesTableNumber < allSignatureNodes.length; signatureNodesTableNumber++)
			{
				for(int signatureNodeNumber = 0; signatureNodeNumber < allSignatureNodes[signatureNodesTableNumber].length; signatureNodeNumber++)
				{
					Result docInfo = new Result(signaturePrefix, MessageManagerLib.getStatusCode(signaturePrefix));
					Description docError = new Description(cause, causeIndex);
					TimestampStatusNode signatureNode = new TimestampStatusNode();
					signatureNode.setStatus(docInfo);
					signatureNode.setError(docError);
					allSignatureNodes[signatureNodesTableNumber][signatureNodeNumber].setStatus(signatureNode);
				}
			}
		}

	}

	void markInputSets(InputSetNode threeFilesSigList[], String cause, int causeIndex)
	{
		markInputSetsWithStatus(threeFilesSigList, cause, MessageManagerLib.getMessage(messages[68]), causeIndex);
	}

	void markInputSetsWithStatus(InputSetNode threeFilesSigList[], String cause, String signaturePrefix, int causeIndex)
	{
		for(int itemNumber = 0; itemNumber < threeFilesSigList.length; itemNumber++)
		{
			IncomingFile allSignatureNodesSet[] = threeFilesSigList[itemNumber].getIncomingFiles();
			for(int signatureNodesSetNumber = 0; signatureNodesSetNumber < allSignatureNodesSet.length; signatureNodesSetNumber++)
			{
				Result setInfo = new Result(signaturePrefix, MessageManagerLib.getStatusCode(signaturePrefix));
				Description setError = new Description(cause, causeIndex);
				ReportNode manifestNode = new ReportNode();
				manifestNode.setStatus(setInfo);
				manifestNode.setError(setError);
				SignatureNode allSignatureNodes[] = allSignatureNodesSet[signatureNodesSetNumber].getSignatures();
				for(int signatureNodeNumber = 0; signatureNodeNumber < allSignatureNodes.length; signatureNodeNumber++)
					allSignatureNodes[signatureNodeNumber].setResult(manifestNode);

			}

		}

	}

	protected void setupVerifyingDate(SignatureNode sigNode, VerifyingProperties props, String verificationDate) throws LibraryException
	{
		try
		{
			props.setTimeStampId(null);
			props.setVerifyingDate(null);

			int type = sigNode.getVerificationSettings().getDateSettings().getMode();
			Date currentDate = new GregorianCalendar().getTime();
			SigningTime signingDate = new SigningTime();
			signingDate.setValue(DateUtils.formatDate(currentDate));
			sigNode.getVerificationSettings().getDateSettings().setCurrentDate(signingDate);
			props.setVerifyingDate(currentDate);

			switch(type)
			{
				//jak w podpisie
				case 0:
					Date obj = DateUtils.parse(sigNode.getVerificationSettings().getDateSettings().getSigningTime().getValue());
					props.setVerifyingDate(obj);
					break;

				case 1:
					break;

				//jak w timeStamp
				case 2:
					props.setTimeStampId(sigNode.getVerificationSettings().getDateSettings().getTimeStamp().getId());
					break;

				//podana
				case 3:
					if(verificationDate != null)
					{
						SignerName ts = new SignerName();
						ts.setValue(verificationDate);
						sigNode.getVerificationSettings().getDateSettings().setGivenDate(ts);
						props.setVerifyingDate(DateUtils.parse(verificationDate));
					}
					break;
			}
		}
		catch(ParseException e)
		{
			throw new LibraryException(e.getMessage(), e);
		}
		catch(Exception e)
		{
			throw rethrow(e);
		}

	}

	private String describeSignSettings(SigningSettings sigSettings)
	{
		String result = MessageManagerLib.getMessage(messages[74]);
		if(sigSettings.getFormat() != null)
			result = result + messages[9] + MessageManagerLib.getMessage(messages[23]) + sigSettings.getFormat();
		if(sigSettings.getAlgorithm() != null)
			result = result + messages[41] + MessageManagerLib.getMessage(messages[3]) + sigSettings.getAlgorithm();
		if(sigSettings.getKeyStore() != null)
			result = result + messages[41] + MessageManagerLib.getMessage(messages[59]) + sigSettings.getKeyStore();
		result = result + "\n";
		return result;
	}

	private Reference createReference(ReferenceWrapper refsWrapper, URI uri) throws NoSuchFieldException, InvalidBERException, EngineException
	{
		TimestampCertificateNode refSig = (TimestampCertificateNode)addCertificateNode(new TimestampCertificateNode(), refsWrapper.getCertificate(), null);
		ReferenceTime refDate = new ReferenceTime();
		refDate.setValue(DateUtils.format(refsWrapper.getTime()));
		Reference ref = new Reference();
		ref.setTime(refDate);
		ref.setUri(uri);
		ref.setCertificate(refSig);
		return ref;
	}

	private SignedFileReference createReferenceUnchecked(ReferenceWrapper refsWrapper, URI uri) throws Exception
	{
		TimestampCertificateNode refSig = (TimestampCertificateNode)addCertificateNode(new TimestampCertificateNode(), refsWrapper.getCertificate(), null);
		ReferenceTime refDate = new ReferenceTime();
		refDate.setValue(DateUtils.format(refsWrapper.getTime()));
		SignedFileReference ref = new SignedFileReference();
		ref.setTime(refDate);
		ref.setUri(uri);
		ref.setCertificate(refSig);
		return ref;
	}

	private void addCmsSignatures(SignInput signInput, IncomingFile incomingFile, byte sourceFile[], int fileIndex) throws Exception
	{
		SignerInfo allSignItems[] = SignatureHelper.parseCmsSignatures(sourceFile);
		for(int complete = 0; complete < allSignItems.length; complete++)
		{
			SignerInfo signItem = allSignItems[complete];
			SignatureNode signatureNode = new SignatureNode();
			signatureNode.setId(new URI(Integer.toString(complete)));
			signatureNode.setUid(Identifiers.newId());
			String subjectName = CmsSignatureUtils.getSignerName(signItem);
			ReferenceList refsList = null;
			String refs[] = ReferenceUtils.getSignatureReferenceUris(signItem);
			for(int refNumber = 0; refNumber < refs.length + 1; refNumber++)
			{
				if(refNumber < refs.length)
				{
					Reference ref = createReference(ReferenceUtils.toReferenceWrapper(ReferenceUtils.findReference(signItem, refs[refNumber])), new URI(refs[refNumber]));
					if(refsList == null)
						refsList = new ReferenceList();
					refsList.getReferences().add(ref);
					continue;
				}
				if(refsList == null)
				{
					signatureNode.setSignatureFormat(new SignatureFormat(messages[76]));
				} else
				{
					signatureNode.setSignatureFormat(new SignatureFormat(messages[24]));
				}
				signatureNode.setReferences(refsList);
				SignatureList signList = createSignatureList(refsList, signInput.getSettings().getSignatureListTemplate(), subjectName);
				SignatureListWrapper signListWrapper= new SignatureListWrapper();
				signListWrapper.setList(signList);
				signatureNode.setSignatureList(signListWrapper);
				if(CmsSignatureUtils.isDetached(signItem))
				{
					SignatureObjectSettings objWrapper = signInput.getSettings().getSignatureObjectSettings();
					if(objWrapper != null && objWrapper.getMode() != 0)
					{
						SignatureObject signatureObject = new SignatureObject();
						if(objWrapper.getMode() == 1)
						{
							TextContent data = new TextContent();
							data.setValue("");
							signatureObject.setContent(data);
						}
						else
						{
							ResourceUri refPath = new ResourceUri();
							String prefix = PathUtils.toDirectory(objWrapper.getPath());
							refPath.setValue(prefix + CmsSignatureUtils.getContentFileName(signItem));
							signatureObject.setUri(refPath);
						}
						signatureNode.setSignatureObject(signatureObject);
					}
				}
				else
				{
					SignedFilesLocation refsFromDir = new SignedFilesLocation();
					InputFile fileSigInput = signInput.getInputFiles()[fileIndex];
					if(fileSigInput.getContent() != null)
					{
						TextContent data = new TextContent();
						data.setValue("");
						refsFromDir.setContent(data);
					}
					else
					{
						ResourceUri refPath = new ResourceUri();
						String prefix = PathUtils.getDirectory(fileSigInput.getUri().getUri());
						String fileName = CmsSignatureUtils.getContentFileName(signItem);
						// bez nazwy pliku w podpisie brana jest nazwa pliku wejsciowego
						if(fileName == null)
							fileName = PathUtils.getFileName(fileSigInput.getUri().getUri().toString());
						refPath.setValue(prefix + PathUtils.toUriPath(fileName));
						refsFromDir.setUri(refPath);
					}
					signatureNode.setSignedFiles(refsFromDir);
				}
				incomingFile.getSignatureNodes().add(signatureNode);
				break;
			}

		}

	}

	private void addPdfSignatures(SignInput signInput, IncomingFile incomingFile, byte sourceFile[], int fileIndex) throws Exception
	{
		LinkedHashMap allSignItems = SignatureHelper.parsePdfSignatures(sourceFile);
		for(Iterator iterator = allSignItems.keySet().iterator(); iterator.hasNext();)
		{
			String key = (String)iterator.next();
			SignatureEntry value = (SignatureEntry)allSignItems.get(key);
			SignerInfo signItem = value.getSignatures()[0];
			String signatureForm = value.getForm();
			SignatureNode signatureNode = new SignatureNode();
			String refUri = URLEncoder.encode(key, messages[69]);
			signatureNode.setId(new URI(refUri));
			signatureNode.setUid(Identifiers.newId());
			String subjectName = CmsSignatureUtils.getSignerName(signItem);
			ReferenceList refsList = null;
			String refs[] = ReferenceUtils.getSignatureReferenceUris(signItem);
			for(int refNumber = 0; refNumber < refs.length + 1;)
			{
				if(refNumber < refs.length)
				{
					Reference ref = createReference(ReferenceUtils.toReferenceWrapper(ReferenceUtils.findReference(signItem, refs[refNumber])), new URI(refs[refNumber]));
					if(refsList == null)
						refsList = new ReferenceList();
					refsList.getReferences().add(ref);
					refNumber++;
				} else
				{
					if(refsList == null)
					{
						signatureNode.setSignatureFormat(new SignatureFormat(messages[0]));
					} else
					{
						signatureNode.setSignatureFormat(new SignatureFormat(messages[52]));
					}
					if(signatureForm.equalsIgnoreCase(SignatureType.PAdES_LTV.toString()))
						signatureNode.setSignatureFormat(new SignatureFormat(messages[37]));
					signatureNode.setReferences(refsList);
					SignatureList signList = createSignatureList(refsList, signInput.getSettings().getSignatureListTemplate(), subjectName);
					SignatureListWrapper signListWrapper = new SignatureListWrapper();
					signListWrapper.setList(signList);
					signatureNode.setSignatureList(signListWrapper);
					SignatureObjectSettings objWrapper = signInput.getSettings().getSignatureObjectSettings();
					if(objWrapper != null && objWrapper.getMode() != 0)
					{
                        SignatureObject signatureObject = new SignatureObject();
						if(objWrapper.getMode() == 1)
						{
							TextContent data = new TextContent();
							data.setValue("");
							signatureObject.setContent(data);
						}
						else
						{
							ResourceUri refPath = new ResourceUri();
							String prefix = PathUtils.toDirectory(objWrapper.getPath());
							InputFile fileSigInput = signInput.getInputFiles()[fileIndex];
							String docReferenceId = signatureNode.getId();
							if(fileSigInput.getUri() != null)
							{
								URI fileSig = fileSigInput.getUri().getUri();
								docReferenceId = PathUtils.getDirectory(fileSig) + messages[35];
							}
							prefix = prefix + docReferenceId;
							refPath.setValue(prefix);
							signatureObject.setUri(refPath);
						}
						signatureNode.setSignatureObject(signatureObject);
					}
					incomingFile.getSignatureNodes().add(signatureNode);
					break;
				}
			}

		}

	}

	private void addP7mSignatures(SignInput signInput, IncomingFile incomingFile, byte sourceFile[], int fileIndex) throws Exception
	{
		EnvelopedData p7m = new EnvelopedData(sourceFile);
		SignerInfo allSignItems[] = SignatureHelper.parseCmsSignatures(p7m.getContent());
		for(int complete = 0; complete < allSignItems.length; complete++)
		{
			SignerInfo signItem = allSignItems[complete];
			SignatureNode signatureNode = new SignatureNode();
			signatureNode.setId(new URI(Integer.toString(complete)));
			signatureNode.setUid(Identifiers.newId());
			String subjectName = CmsSignatureUtils.getSignerName(signItem);
			ReferenceList refsList = null;
			String refs[] = ReferenceUtils.getSignatureReferenceUris(signItem);
			for(int refNumber = 0; refNumber < refs.length + 1; refNumber++)
				if(refNumber < refs.length)
				{
					Reference ref = createReference(ReferenceUtils.toReferenceWrapper(ReferenceUtils.findReference(signItem, refs[refNumber])), new URI(refs[refNumber]));
					if(refsList == null)
						refsList = new ReferenceList();
					refsList.getReferences().add(ref);
				} else
				{
					if(refsList == null)
					{
						signatureNode.setSignatureFormat(new SignatureFormat(messages[20]));
					} else
					{
						signatureNode.setSignatureFormat(new SignatureFormat(messages[61]));
					}
					signatureNode.setReferences(refsList);
					SignatureList signList = createSignatureList(refsList, signInput.getSettings().getSignatureListTemplate(), subjectName);
					SignatureListWrapper signListWrapper = new SignatureListWrapper();
					signListWrapper.setList(signList);
					signatureNode.setSignatureList(signListWrapper);
					SignatureObjectSettings objWrapper = signInput.getSettings().getSignatureObjectSettings();
					if(objWrapper != null && objWrapper.getMode() != 0)
					{
                        SignatureObject signatureObject = new SignatureObject();
						if(objWrapper.getMode() == 1)
						{
							TextContent data = new TextContent();
							data.setValue("");
							signatureObject.setContent(data);
						}
						else
						{
							ResourceUri refPath = new ResourceUri();
							String prefix = PathUtils.toDirectory(objWrapper.getPath());
							prefix = prefix + p7m.getFileName();
							refPath.setValue(prefix);
							signatureObject.setUri(refPath);
						}
						signatureNode.setSignatureObject(signatureObject);
					}
					incomingFile.getSignatureNodes().add(signatureNode);
					break;
				}

		}

	}

	private void addDetachedCmsSignatures(SignInput signInput, IncomingFile incomingFile, byte sourceFile[], int fileIndex) throws Exception
	{
		SignerInfo allSignItems[] = SignatureHelper.parseCmsSignatures(sourceFile);
		for(int complete = 0; complete < allSignItems.length; complete++)
		{
			SignerInfo signItem = allSignItems[complete];
			SignatureNode signatureNode = new SignatureNode();
			signatureNode.setId(new URI(Integer.toString(complete)));
			signatureNode.setUid(Identifiers.newId());
			String subjectName = CmsSignatureUtils.getSignerName(signItem);
			if(subjectName == null)
				throw new Exception(MessageManagerLib.getMessage(messages[21]));
			signatureNode.setSignatureFormat(new SignatureFormat(messages[8]));
			SignatureList signList = createSignatureList(null, signInput.getSettings().getSignatureListTemplate(), subjectName);
			SignatureListWrapper signListWrapper = new SignatureListWrapper();
			signListWrapper.setList(signList);
			signatureNode.setSignatureList(signListWrapper);
			if(CmsSignatureUtils.isDetached(signItem))
			{
				SignatureObjectSettings objWrapper = signInput.getSettings().getSignatureObjectSettings();
				if(objWrapper != null && objWrapper.getMode() != 0)
				{
                    SignatureObject signatureObject = new SignatureObject();
					if(objWrapper.getMode() == 1)
					{
						TextContent data = new TextContent();
						data.setValue("");
						signatureObject.setContent(data);
					}
					else
					{
						ResourceUri refPath = new ResourceUri();
						String prefix = PathUtils.toDirectory(objWrapper.getPath());
						String data = prefix+CmsSignatureUtils.getContentFileName(signItem);
						refPath.setValue(new File(data).toURI().toASCIIString());
						signatureObject.setUri(refPath);
					}
					signatureNode.setSignatureObject(signatureObject);
				}
			}
			else
			{
				SignedFilesLocation refsFromDir = new SignedFilesLocation();
				InputFile fileSigInput = signInput.getInputFiles()[fileIndex];
				if(fileSigInput.getContent() != null)
				{
					TextContent data = new TextContent();
					data.setValue("");
					refsFromDir.setContent(data);
				} else
				{
					ResourceUri refPath = new ResourceUri();
					String prefix = PathUtils.getDirectory(fileSigInput.getUri().getUri());
					String data = prefix+CmsSignatureUtils.getContentFileName(signItem);
					refPath.setValue(new File(data).toURI().toASCIIString());
					refsFromDir.setUri(refPath);
				}
				signatureNode.setSignedFiles(refsFromDir);
			}
			incomingFile.getSignatureNodes().add(signatureNode);
		}

	}

	private void addXmlSignatures(SignInput signInput, IncomingFile incomingFile, byte sourceFile[], int fileIndex) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		boolean isZip = XmlUnpacker.unpack(new ByteArrayInputStream(sourceFile), bos);
		XadesSignatureInfo[] sigInfos = SignatureHelper.parseXmlSignatures(bos.toByteArray(), isZip);
		for(int complete = 0; complete < sigInfos.length; complete++)
		{
			XadesSignatureInfo sigInfo = sigInfos[complete];
			SignatureNode signatureNode = new SignatureNode();
			signatureNode.setId(new URI(sigInfo.getId()));
			signatureNode.setUid(Identifiers.newId());
			String subjectName = XadesInfo.getSubjectName(sigInfo);
			ReferenceList refsList = null;
			if((sigInfo.getProperties().hasSignedReferences() || sigInfo.getProperties().hasUnsignedReferences()))
			{
				String allSignItems[] = ReferenceUtils.getXadesReferenceUris(sigInfo);
				for(int complete2 = 0; complete2 < allSignItems.length; complete2++)
				{
					ReferenceWrapper refsWrapper = ReferenceUtils.toReferenceWrapper(ReferenceUtils.findXadesReference(sigInfo, allSignItems[complete2]));
					Reference refObject;
                    if(allSignItems[complete2] != null)
                        refObject = createReference(refsWrapper, new URI(allSignItems[complete2]));
                    else
                        refObject = createReference(refsWrapper, null);

					if(refsList == null)
						refsList = new ReferenceList();
					refsList.getReferences().add(refObject);
				}

				if(sigInfo.getProperties().hasSignedFileReferences())
				{
					String signedFiles[] = ReferenceUtils.getSignedFileUris(sigInfo);
					for(int complete2 = 0; complete2 < signedFiles.length; complete2++)
					{
						ReferenceWrapper refsWrapper = ReferenceUtils.toReferenceWrapper(ReferenceUtils.findSignedFile(sigInfo, signedFiles[complete2]));
						SignedFileReference signedFileRef;
                        if(signedFiles[complete2] != null)
                            signedFileRef = createReferenceUnchecked(refsWrapper, new URI(signedFiles[complete2]));
                        else
                            signedFileRef = createReferenceUnchecked(refsWrapper, null);

						if(refsList == null)
							refsList = new ReferenceList();
						refsList.addSignedFileReference(signedFileRef);
					}
				}
				signatureNode.setReferences(refsList);
			}
			signatureNode.setSignatureType(sigInfo.getProperties().getSignatureType());

			SignatureList signList = createSignatureList(refsList, signInput.getSettings().getSignatureListTemplate(), subjectName);
			SignatureListWrapper signListWrapper= new SignatureListWrapper();
			signListWrapper.setList(signList);
			signatureNode.setSignatureList(signListWrapper);
			if(XadesInfo.isDetached(sigInfo))
			{
				SignatureObjectSettings objWrapper = signInput.getSettings().getSignatureObjectSettings();
				if(objWrapper != null && objWrapper.getMode() != 0)
				{
                    SignatureObject signatureObject = new SignatureObject();
					if(objWrapper.getMode() == 1)
					{
						TextContent data = new TextContent();
						data.setValue("");
						signatureObject.setContent(data);
					}
					else
					{
						ResourceUri refPath = new ResourceUri();
						String complete2 = objWrapper.getPath();
						URI docRefUri = new URI(complete2);
						if(docRefUri.getScheme() == "" || docRefUri.getScheme().equalsIgnoreCase(messages[25]))
						{
							File docFile = new File(docRefUri.getPath());
							// dla katalogu sciezka obiektu jest uzupelniana o nazwe pliku
							if(docFile.exists() && docFile.isDirectory())
							{
								String refsPrefix = "";
								ResourceUri fileSig = incomingFile.getInputFile().getUri();
								if(fileSig != null && fileSig.getUriString() != "")
									refsPrefix = PathUtils.getFileName(incomingFile.getInputFile().getUri().getUriString());
								if(sigInfos.length > 1 || (sigInfos.length == 1 && refsPrefix == ""))
	                                complete2 = PathUtils.toDirectory(complete2) + refsPrefix + XadesInfo.getFileName(sigInfo);
								else
									complete2 = PathUtils.toDirectory(complete2) + refsPrefix;
							}
						}
						refPath.setValue(complete2);
						signatureObject.setUri(refPath);
					}
					signatureNode.setSignatureObject(signatureObject);
				}
			}
			incomingFile.getSignatureNodes().add(signatureNode);
		}

	}

	private void addAsicCadesSignatures(SignInput signInput, IncomingFile incomingFile, ResourceUri fileSigInput, int fileIndex) throws Exception
	{
		List folderPaths = AsicUtils.getSignatureFolders(fileSigInput.getUri());
		for(Iterator folderIterator = folderPaths.iterator(); folderIterator.hasNext();)
		{
			String folderPath = (String) folderIterator.next();
			List allSignItems = AsicUtils.getCadesSignatures(fileSigInput.getUri(), folderPath);
			int signatureNumber = 1;
			for(Iterator itemIterator = allSignItems.iterator(); itemIterator.hasNext();)
			{
				SignerInfo signItem = (SignerInfo) itemIterator.next();
				SignatureNode signatureNode = new SignatureNode();
				signatureNode.setId(new URI(folderPath + "" + signatureNumber++));
				signatureNode.setUid(Identifiers.newId());
				String subjectName = CmsSignatureUtils.getSignerName(signItem);
				ReferenceList refsList = null;
				String refs[] = ReferenceUtils.getSignatureReferenceUris(signItem);
				for(int refNumber = 0; refNumber < refs.length + 1; refNumber++)
					if(refNumber < refs.length)
					{
						Reference ref = createReference(ReferenceUtils.toReferenceWrapper(ReferenceUtils.findReference(signItem, refs[refNumber])), new URI(refs[refNumber]));
						if(refsList == null)
							refsList = new ReferenceList();
						refsList.getReferences().add(ref);
					} else
					{
						if(refsList == null)
						{
							signatureNode.setSignatureFormat(new SignatureFormat(messages[31]));
						} else
						{
							signatureNode.setSignatureFormat(new SignatureFormat(messages[18]));
						}
						signatureNode.setReferences(refsList);
						SignatureList signList = createSignatureList(refsList, signInput.getSettings().getSignatureListTemplate(), subjectName);
						SignatureListWrapper signListWrapper= new SignatureListWrapper();
						signListWrapper.setList(signList);
						signatureNode.setSignatureList(signListWrapper);
						SignatureObjectSettings objWrapper = signInput.getSettings().getSignatureObjectSettings();
						if(objWrapper != null && objWrapper.getMode() != 0)
						{
                            SignatureObject signatureObject = new SignatureObject();
							if(objWrapper.getMode() == 1)
							{
                                TextContent data = new TextContent();
								data.setValue("");
								signatureObject.setContent(data);
							}
							else
							{
								ResourceUri refPath = new ResourceUri();
								String prefix = PathUtils.toDirectory(objWrapper.getPath());
								prefix = prefix + PathUtils.getFileName(incomingFile.getInputFile().getUri().getUriString());
								refPath.setValue(prefix);
								signatureObject.setUri(refPath);
							}
							signatureNode.setSignatureObject(signatureObject);
						}
						incomingFile.getSignatureNodes().add(signatureNode);
						break;
					}

			}

		}

	}

	private void addAsicXadesSignatures(SignInput signInput, IncomingFile incomingFile, ResourceUri fileSigInput, int fileIndex) throws Exception
	{
		XadesSignatureInfo sigInfos[] = AsicUtils.getXadesSignatures(fileSigInput.getUri(), false);
		for(int complete = 0; complete < sigInfos.length; complete++)
		{
			XadesSignatureInfo sigInfo = sigInfos[complete];
			sigInfo.setSignatureType(SignatureType.ASICS_XADES_BES);
			SignatureNode signatureNode = new SignatureNode();
			signatureNode.setId(new URI(sigInfo.getId()));
			signatureNode.setUid(Identifiers.newId());
			String subjectName = XadesInfo.getSubjectName(sigInfo);
			ReferenceList refsList = null;

			if((sigInfo.getProperties().hasSignedReferences() || sigInfo.getProperties().hasUnsignedReferences()))
			{
                String allSignItems[] = ReferenceUtils.getXadesReferenceUris(sigInfo);
				for(int complete2 = 0; complete2 < allSignItems.length; complete2++)
				{
					ReferenceWrapper refsWrapper = ReferenceUtils.toReferenceWrapper(ReferenceUtils.findXadesReference(sigInfo, allSignItems[complete2]));
					Reference ref;
                    if(allSignItems[complete2] != null)
                        ref = createReference(refsWrapper, new URI(allSignItems[complete2]));
                    else
                        ref = createReference(refsWrapper, null);
					if(refsList == null)
						refsList = new ReferenceList();
					refsList.getReferences().add(ref);
				}
				signatureNode.setReferences(refsList);
			}
			signatureNode.setSignatureType(sigInfo.getProperties().getSignatureType());
			SignatureList signList = createSignatureList(refsList, signInput.getSettings().getSignatureListTemplate(), subjectName);
			SignatureListWrapper signListWrapper= new SignatureListWrapper();
			signListWrapper.setList(signList);
			signatureNode.setSignatureList(signListWrapper);
			SignatureObjectSettings objWrapper = signInput.getSettings().getSignatureObjectSettings();
			if(objWrapper != null && objWrapper.getMode() != 0)
			{
                SignatureObject signatureObject = new SignatureObject();
				if(objWrapper.getMode() == 1)
				{
					TextContent data = new TextContent();
					data.setValue("");
					signatureObject.setContent(data);
				}
				else
				{
					ResourceUri refPath = new ResourceUri();
					String complete3 = objWrapper.getPath();
					URI docRefUri = new URI(complete3);
					if(docRefUri.getScheme() == "" || docRefUri.getScheme().equalsIgnoreCase(messages[45]))
					{
						File docFile = new File(docRefUri.getPath());
						// dla katalogu sciezka obiektu jest uzupelniana o nazwe pliku
						if(docFile.exists() && docFile.isDirectory())
						{
							String refsPrefix = "";
                            ResourceUri fileSig = incomingFile.getInputFile().getUri();
							if(fileSig != null && fileSig.getUriString() != "")
								refsPrefix = PathUtils.getFileName(incomingFile.getInputFile().getUri().getUriString());
							if(sigInfos.length > 1 || (sigInfos.length == 1 && refsPrefix == ""))
								complete3 = PathUtils.toDirectory(complete3) + refsPrefix + XadesInfo.getFileName(sigInfo);
							else
								complete3 = PathUtils.toDirectory(complete3) + refsPrefix;
						}
					}
					refPath.setValue(complete3);
					signatureObject.setUri(refPath);
				}
				signatureNode.setSignatureObject(signatureObject);
			}
			incomingFile.getSignatureNodes().add(signatureNode);
		}

	}

	public void reportMissingCertificate(KeyCertInfo keyCertInfo, PositionSignatureSet allSignItems[])
	{
		if(getSkipErrors())
		{
			return;
		} else
		{
			String cause = MessageFormat.format(MessageManagerLib.getMessage(messages[10]), new Object[] {
					keyCertInfo.getBasicSubject(), keyCertInfo.getSerial()
			});
			int causeIndex = ERROR_NO_CER;
			markPositionSignatureSets(allSignItems, cause, causeIndex);
			return;
		}
	}

	public void reportMissingInputCertificate(KeyCertInfo keyCertInfo, InputSetNode allSignItems[])
	{
		if(getSkipErrors())
		{
			return;
		} else
		{
			String cause = MessageFormat.format(MessageManagerLib.getMessage(messages[55]), new Object[] {
				keyCertInfo.getBasicSubject(), keyCertInfo.getSerial()
			});
			int causeIndex = ERROR_NO_CER;
			markInputSets(allSignItems, cause, causeIndex);
			return;
		}
	}

	public void reportUnsupportedSettings(KeyCertInfo keyCertInfos[], SigningSettings settings, PositionSignatureSet allSignItems[])
	{
		if(getSkipErrors())
		{
			return;
		} else
		{
			String cause = describeSignSettings(settings);
			cause = cause + describeKeyCerts(keyCertInfos);
			int causeIndex = ERROR_NESTING_NOT_SUPPORT;
			markPositionSignatureSets(allSignItems, cause, causeIndex);
			return;
		}
	}

	public void reportUnsupportedInputSettings(KeyCertInfo keyCertInfos[], SigningSettings settings, InputSetNode allSignItems[])
	{
		if(getSkipErrors())
		{
			return;
		} else
		{
			String cause = describeSignSettings(settings);
			cause = cause + describeKeyCerts(keyCertInfos);
			int causeIndex = ERROR_NESTING_NOT_SUPPORT;
			markInputSets(allSignItems, cause, causeIndex);
			return;
		}
	}

	public void reportCompositeCertificates(KeyCertInfo keyCertInfos[], boolean compositeCertsForAllDocumentSignatures, VerificationReport xmlManifestSigSet)
	{
		if(getSkipErrors())
			return;
		String cause = MessageManagerLib.getMessage(messages[64]);
		int causeIndex = ERROR_REV_0CHECKED;
		if(compositeCertsForAllDocumentSignatures)
			cause = cause + MessageManagerLib.getMessage(messages[70]);
		else
			cause = cause + MessageManagerLib.getMessage(messages[13]);
		cause = cause + describeKeyCerts(keyCertInfos);
		for(int itemNumber = 0; itemNumber < xmlManifestSigSet.getPositionSignatureSets().length; itemNumber++)
		{
			PositionSignatureSet sigList = xmlManifestSigSet.getPositionSignatureSets()[itemNumber];
			SignatureItemNode allSignatureNodes[][] = {
				sigList.getSignatureInputs(), sigList.getSignedNodes(), sigList.getUnsignedNodes()
			};
			for(int signatureNodesTableNumber = 0; signatureNodesTableNumber < allSignatureNodes.length; signatureNodesTableNumber++)
			{
				for(int signatureNodeNumber = 0; signatureNodeNumber < allSignatureNodes[signatureNodesTableNumber].length; signatureNodeNumber++)
				{
					Result docInfo = new Result(MessageManagerLib.getMessage(messages[12]), 1);
					Description docError = new Description(cause, causeIndex);
					StatusNode signatureNode = new StatusNode();
					signatureNode.setStatus(docInfo);
					signatureNode.setError(docError);
					allSignatureNodes[signatureNodesTableNumber][signatureNodeNumber].setStatus(signatureNode);
				}
			}
		}

		for(int itemNumber = 0; itemNumber < xmlManifestSigSet.getInputSets().length; itemNumber++)
		{
			IncomingFile allSignatureNodesSet[] = xmlManifestSigSet.getInputSets()[itemNumber].getIncomingFiles();
			for(int signatureNodesSetNumber = 0; signatureNodesSetNumber < allSignatureNodesSet.length; signatureNodesSetNumber++)
			{
				Result docInfo = new Result(MessageManagerLib.getMessage(messages[68]), 2);
				Description docError = new Description(cause, causeIndex);
				ReportNode docSignature = new ReportNode();
				docSignature.setStatus(docInfo);
				docSignature.setError(docError);
				SignatureNode allSignatureNodes[] = allSignatureNodesSet[signatureNodesSetNumber].getSignatures();
				for(int signatureNodeNumber = 0; signatureNodeNumber < allSignatureNodes.length; signatureNodeNumber++)
					allSignatureNodes[signatureNodeNumber].setResult(docSignature);
			}
		}

	}

	void addPositionSignatures(VerificationReport signingResult, PositionSignatureInput positionsInfo[]) throws Exception
	{
		for(int complete = 0; complete < positionsInfo.length; complete++)
		{
			PositionSignatureInput positionSigInfo = positionsInfo[complete];
			PositionSignatureSettings sigResInput = positionSigInfo.getSettings();
			PositionSignatureSet sigSet = new PositionSignatureSet();
			SignatureOptions sigOptions = new SignatureOptions();
			SignatureFormat sigFormat = new SignatureFormat();
			if(sigResInput.getOptions() == null)
				sigOptions.setName(messages[50]);
			else
				sigOptions.setName(sigResInput.getOptions().getName());
			String metadataName = sigResInput.getFormat().getValue();
			if(metadataName.equals(messages[49]))
			{
				sigFormat.setValue(messages[78]);
				sigOptions.setFormatMapped(true);
				SignatureNote sigNote = new SignatureNote();
				sigNote.setValue(messages[34]);
				sigSet.setNote(sigNote);
			}
			else
				sigFormat.setValue(sigResInput.getFormat().getValue());
			sigSet.setOptions(sigOptions);
			sigSet.setFormat(sigFormat);
			SignatureInputFile certificates[] = positionSigInfo.getFiles();
			for(int certificateNumber = 0; certificateNumber < certificates.length; certificateNumber++)
			{
				SignatureInputFile signedSignatureInput = certificates[certificateNumber];
				SignatureInputNode signatureInput = new SignatureInputNode();
				signatureInput.setUid(Identifiers.newId());
				sigSet.getSignatureInputList().add(signatureInput);
				signatureInput.setSource(signedSignatureInput);
				SignatureLocation signatureLocation = new SignatureLocation();
				signatureInput.setLocation(signatureLocation);
				if(signedSignatureInput.getContent() != null)
				{
					TextContent targetLocation = new TextContent();
					signatureLocation.setContent(targetLocation);
					continue;
				}
				String fileExt = "";
				String formatName = sigResInput.getFormat().getValue();
				if(FileTypes.isXadesFormat(formatName))
				{
					fileExt = messages[2];
				} else
				if(FileTypes.isCadesFormat(formatName))
				{
					fileExt = messages[66];
				} else
				if(FileTypes.isPadesFormat(formatName))
				{
					fileExt = messages[53];
				} else
				if(FileTypes.isAsicFormat(formatName))
				{
					fileExt = messages[77];
				} else
				if(formatName.equalsIgnoreCase(messages[62]))
				{
					fileExt = messages[58];
				} else
				if(formatName.equalsIgnoreCase(messages[32]))
				{
					fileExt = messages[63];
				} else
				if(formatName.equalsIgnoreCase(messages[39]))
				{
					fileExt = messages[17];
				} else
				{
					fileExt = messages[57];
				}
				String subPart = signedSignatureInput.getName().getValue();
				if(subPart.lastIndexOf("") >= 0)
					subPart = subPart.substring(subPart.lastIndexOf("") + 1, subPart.length());
				if(subPart.lastIndexOf("") > 0)
					subPart = subPart.substring(0, subPart.lastIndexOf(""));
				String filePath;
				if(sigResInput.getOutputDirectory() != null)
				{
					filePath = PathUtils.toDirectory(sigResInput.getOutputDirectory().getValue()) + subPart + fileExt;
				}
				else
				{
					String fileName = PathUtils.getParentDirectory(signedSignatureInput.getName().getValue());
					filePath = fileName + subPart + fileExt;
				}
				ResourceUri fileId = new ResourceUri();
				fileId.setValue(filePath);
				signatureLocation.setUri(fileId);
			}

			signingResult.getPositionSignatureSetList().add(sigSet);
		}

	}

	void addInputSignatures(VerificationReport signingResult, SignInput signInput[]) throws Exception
	{
		for(int complete = 0; complete < signInput.length; complete++)
		{
			SignInput signInputSource = signInput[complete];
			InputSetNode allSignItems1 = new InputSetNode();
			signingResult.getInputSetList().add(allSignItems1);

			allSignItems1.setLocation(new ObjectLocation(signInputSource.getSettings().getLocation().getValue()));
			allSignItems1.setSignedObject(new SignedObject(signInputSource.getSettings().getSignedObject().getValue()));
			if(signInputSource.getSettings().getDescription() != null) {
				allSignItems1.setDescription(new ObjectDescription(signInputSource.getSettings().getDescription().getValue()));
			}

			InputFile fileSigInputSources[] = signInputSource.getInputFiles();
			for(int complete2 = 0; complete2 < fileSigInputSources.length; complete2++)
			{
				InputFile fileSigInput = fileSigInputSources[complete2];
				IncomingFile incomingFile = new IncomingFile();
				incomingFile.setInputFile(fileSigInput);
				allSignItems1.getIncomingFileList().add(incomingFile);
				byte fileBody[];
				if(fileSigInput.getUri() != null)
				{
					fileBody = DataReader.readData(fileSigInput.getUri().getUri());
				} else
				{
					fileBody = publicProvider.b64ToBin(fileSigInput.getContent().getValue());
				}
				SignatureType fileType = SignatureDetector.detectBytes(fileBody);
				if(fileType.isCms())
				{
					addCmsSignatures(signInputSource, incomingFile, fileBody, complete2);
					continue;
				}
				if(fileType.isPdf())
				{
					addPdfSignatures(signInputSource, incomingFile, fileBody, complete2);
					continue;
				}
				if(fileType.isCmsDetached())
				{
					addDetachedCmsSignatures(signInputSource, incomingFile, fileBody, complete2);
					continue;
				}
				if(fileType.isXades() || fileType.isXadesDetached())
				{
					addXmlSignatures(signInputSource, incomingFile, fileBody, complete2);
					continue;
				}
				if(fileType.isAsicXades())
				{
					addAsicXadesSignatures(signInputSource, incomingFile, fileSigInput.getUri(), complete2);
					continue;
				}
				if(fileType.isAsicCades())
				{
					addAsicCadesSignatures(signInputSource, incomingFile, fileSigInput.getUri(), complete2);
					continue;
				}
				if(fileType.isP7m())
				{
					addP7mSignatures(signInputSource, incomingFile, fileBody, complete2);
				} else
				{
					throw new Exception(messages[56]);
				}
			}

		}

	}

	public byte[] readObjectData(ObjectInput objectInput)
	{
		try
		{
			if(objectInput.getContent() != null)
				return objectInput.getContent().getData();
			else
				return DataReader.readData(objectInput.getLocation().getUri());
		}
		catch(Exception e)
		{
			return null;
		}
	}

	void configureTimeStamping(VerifyingProperties signatureProps, KeyCertInfo keyCertInfo) throws EngineException
	{
		try
		{
			TimeStampingProperties tsProps;
			tsProps = settings.getTimeStamping().getProperties();
			if(tsProps.isAuthorisation() && keyCertInfo == null)
				throw new EngineException(MessageManagerLib.getMessage(messages[16]), ERROR_NO_DPKC);
			tsProps.setKeyCertInfo(keyCertInfo);
			tsProps.setPublicProvider(new PublicProvider());
			signatureProps.setTimeStampingProperties(tsProps);
		}
		catch(Exception e)
		{
			throw rethrow(e);
		}
	}

	// przekazuje dalej wyjatek bez opakowywania, takze niedeklarowany
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
