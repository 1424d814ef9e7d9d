/*
 * Swing tree node that carries the pieces of a processed signature structure shown at that node,
 * beside its user object. These cover signature, archive or document info with its SignatureBlock
 * context, transform and digest data, and qualifying info with manifest or signing info. The node
 * also holds time stamps, a SignatureWrapper and a transport request and response. The attach
 * methods set related fields in pairs or triples, and the has methods report which fields are
 * non-null. getPrimaryInfo and getActiveObjectInfo each pick one field by a fixed priority.
 */
package pl.com.galmelix.crypto.library.helper;

import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.elements.archive.ArchiveInfo;
import pl.com.galmelix.xml.elements.qualifying.ObjectInfo;
import pl.com.galmelix.xml.elements.qualifying.ManifestInfo;
import pl.com.galmelix.xml.elements.qualifying.SigningInfo;
import pl.com.galmelix.xml.elements.qualifying.QualifyingInfo;
import pl.com.galmelix.xml.elements.document.DocumentInfo;
import pl.com.galmelix.xml.elements.ReferenceGroup;
import pl.com.galmelix.xml.elements.ReferenceItem;
import pl.com.galmelix.xml.elements.DigestInfo;
import pl.com.galmelix.xml.elements.NodeResult;
import pl.com.galmelix.xml.elements.SignatureBlock;
import pl.com.galmelix.xml.elements.ProcessedSignature;
import pl.com.galmelix.xml.elements.ParallelSignature;
import pl.com.galmelix.xml.elements.SignatureMethodInfo;

public class TaskListTreeNode  extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 3692383156190328219L;
	private ProcessedSignature signatureInfo = null;
	private SignatureBlock context = null;
	private ArchiveInfo archiveInfo = null;
	private DocumentInfo documentInfo = null;
	private SignatureMethodInfo signatureMethod = null;
	private ParallelSignature transformInfo = null;
	private DigestInfo digestInfo = null;
	private QualifyingInfo qualifyingInfo = null;
	private ManifestInfo manifestInfo = null;
	private SigningInfo signingInfo = null;
	private ReferenceGroup timestampInfo = null;
	private ReferenceItem[] timestamps = null;
	private SignatureWrapper wrapper = null;
	private boolean enabled = false;
	private TransportResource request = null; 
	private TransportResource response = null;
    private String label = null;

    public String getLabel()
    {
        return label;
    }
    
    public void setLabel(String label)
    {
        this.label = label;
    }
    
	public boolean hasDocumentInfo()
	{
		if (documentInfo != null)
			return true;
		
		return false;
	}
	
	public boolean hasArchiveInfo()
	{
		if (archiveInfo != null)
			return true;
		
		return false;
	}
	
	/**
	 * Returns signature info first, then archive info, then document info, or null. For example, a
	 * node holding both archive and document info yields the archive info.
	 */
	public NodeResult getPrimaryInfo()
	{
		if (hasSignatureInfo())
		{
			return signatureInfo;
		}
		if (hasArchiveInfo())
		{
			return archiveInfo;
		}
		if (hasDocumentInfo())
		{
			return documentInfo;
		}
		return null;
	}
	
	/**
	 * True exactly when getPrimaryInfo would return a non-null value.
	 */
	public boolean hasAnyInfo()
	{
		if (hasSignatureInfo())
			return true;
		if (hasArchiveInfo())
			return true;
		if (hasDocumentInfo())
			return true;
		
		return false;
	}
	
	public boolean hasManifestOrSigning()
	{
		if (hasManifestInfo())
		{
			return true;
		}
		if (hasSigningInfo())
		{
			return true;
		}
		return false;
	}

	public boolean hasSignatureInfo()
	{
		if (signatureInfo != null)
			return true;
		
		return false;
	}
	
	public boolean hasTransformInfo()
	{
		if (transformInfo != null)
			return true;
		
		return false;
	}

	public boolean hasManifestInfo()
	{
		if (manifestInfo != null)
			return true;
		
		return false;
	}

	public boolean hasSigningInfo()
	{
		if (signingInfo != null)
			return true;
		
		return false;
	}

	public boolean hasTimestampInfo()
	{
		if (timestampInfo != null)
			return true;
		
		return false;
	}

	/**
	 * Prefers signing info over manifest info and returns null when neither is attached.
	 */
	public ObjectInfo getActiveObjectInfo()
	{
		if (hasSigningInfo())
		{
			return signingInfo;
		}
		if (hasManifestInfo())
		{
			return manifestInfo;
		}
		return null;
	}
	
	public boolean hasDigestInfo()
	{
		if (digestInfo != null)
			return true;
		
		return false;
	}


	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Any call, even one that repeats the current value, discards the request and response, so a
	 * new exchange has to be stored afterwards.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		request = null;
		response = null;
	}

	/**
	 * attachDocument, attachArchive and attachSignatureInfo each replace the shared context but
	 * leave the other two info fields untouched. A node can therefore hold more than one kind of
	 * info, and getPrimaryInfo decides between them.
	 */
	public void attachDocument(SignatureBlock newContext, DocumentInfo newDocumentInfo)
	{
		this.documentInfo = newDocumentInfo;
		this.context = newContext;
	}

	public void attachArchive(SignatureBlock newContext, ArchiveInfo newArchiveInfo)
	{
		this.archiveInfo = newArchiveInfo;
		this.context = newContext;
	}

	public void attachSignatureInfo(SignatureBlock newContext, ProcessedSignature newSignatureInfo)
	{
		this.signatureInfo = newSignatureInfo;
		this.context = newContext;
	}

	/**
	 * Sets the transform and signature method but keeps any digest set earlier;
	 * attachTransformDigest sets all three.
	 */
	public void attachTransform(ParallelSignature newTransformInfo, SignatureMethodInfo newSignMethod)
	{
		this.signatureMethod = newSignMethod;
		this.transformInfo = newTransformInfo;
	}

	public void attachTransformDigest(ParallelSignature newTransformInfo, 
			SignatureMethodInfo newSignMethod, DigestInfo newDigestInfo)
	{
		this.signatureMethod = newSignMethod;
		this.transformInfo = newTransformInfo;
		this.digestInfo = newDigestInfo;
	}

	
	public SignatureBlock getContext()
	{
		return context;
	}

	public void setContext(SignatureBlock context)
	{
		this.context = context;
	}

	public ProcessedSignature getSignatureInfo()
	{
		return signatureInfo;
	}

	public void setSignatureInfo(ProcessedSignature signatureInfo)
	{
		this.signatureInfo = signatureInfo;
	}

	/**
	 * The qualifying info field is shared. Attaching signing info after manifest info replaces the
	 * qualifying info while both the manifest and the signing info stay set.
	 */
	public void attachManifestQualifying(QualifyingInfo newQualifyingInfo, ManifestInfo newManifestInfo)
	{
		this.manifestInfo = newManifestInfo;
		this.qualifyingInfo = newQualifyingInfo;
	}

	public void attachSigningQualifying(QualifyingInfo newQualifyingInfo, SigningInfo newSigningInfo)
	{
		this.signingInfo = newSigningInfo;
		this.qualifyingInfo = newQualifyingInfo;
	}
	
	/**
	 * Constructors pass straight to DefaultMutableTreeNode; every info field starts null and the
	 * node starts disabled.
	 */
	public TaskListTreeNode()
	{
		super();
	}

	public TaskListTreeNode(Object userObject, boolean allowsChildren)
	{
		super(userObject, allowsChildren);
	}

	public TaskListTreeNode(Object userObject)
	{
		super(userObject);
	}

	public DigestInfo getDigestInfo()
	{
		return digestInfo;
	}

	public void setDigestInfo(DigestInfo digestInfo)
	{
		this.digestInfo = digestInfo;
	}

	public ParallelSignature getTransformInfo()
	{
		return transformInfo;
	}

	public void setTransformInfo(ParallelSignature transformInfo)
	{
		this.transformInfo = transformInfo;
	}

	public SignatureMethodInfo getSignatureMethod()
	{
		return signatureMethod;
	}

	public void setSignatureMethod(SignatureMethodInfo signatureMethod)
	{
		this.signatureMethod = signatureMethod;
	}


	public SignatureWrapper getWrapper()
	{
		return wrapper;
	}

	public void setWrapper(SignatureWrapper wrapper)
	{
		this.wrapper = wrapper;
	}

	public TransportResource getRequest()
	{
		return request;
	}

	public void setRequest(TransportResource request)
	{
		this.request = request;
	}

	public TransportResource getResponse()
	{
		return response;
	}

	public void setResponse(TransportResource response)
	{
		this.response = response;
	}

	public ArchiveInfo getArchiveInfo()
	{
		return archiveInfo;
	}

	public DocumentInfo getDocumentInfo()
	{
		return documentInfo;
	}

	public ManifestInfo getManifestInfo()
	{
		return manifestInfo;
	}

	public void setManifestInfo(ManifestInfo manifestInfo)
	{
		this.manifestInfo = manifestInfo;
	}

	public SigningInfo getSigningInfo()
	{
		return signingInfo;
	}

	public void setSigningInfo(SigningInfo signingInfo)
	{
		this.signingInfo = signingInfo;
	}

	public QualifyingInfo getQualifyingInfo()
	{
		return qualifyingInfo;
	}

	public void setQualifyingInfo(QualifyingInfo qualifyingInfo)
	{
		this.qualifyingInfo = qualifyingInfo;
	}

	/**
	 * Stores the group and its items together; hasTimestampInfo checks only the group.
	 */
	public void attachTimestamp(ReferenceGroup timestampInfo, ReferenceItem[] timestamps)
	{
		this.timestampInfo = timestampInfo;
		this.timestamps = timestamps;
	}
	
	public ReferenceGroup getTimestampInfo()
	{
		return timestampInfo;
	}
}
