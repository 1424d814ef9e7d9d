/*
 * Swing tree node that carries, besides the user object handled by DefaultMutableTreeNode, the
 * parsed parts of one signature. These parts are: up to three alternative signature objects
 * sharing one context, format, type and extension data, a time-stamp description with one of two
 * time-stamp sources, key info, descriptors, a policy and verification state. Paired setters such
 * as setContextAndXmlSignature fill related fields together, and the has/get lookups then choose
 * among the alternatives in a fixed priority order. The static lock state is created as an int[5]
 * when the class loads and is shared by every node, so replacing it through setLockState changes
 * how all nodes answer these lookups. setVerified also clears both transports, so it has to run
 * before they are set.
 */
package pl.com.galmelix.crypto.library.helper;

import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.xml.model.BaseMessage;
import pl.com.galmelix.xml.model.Bundle;
import pl.com.galmelix.xml.model.CipherRecord;
import pl.com.galmelix.xml.model.ContentGroup;
import pl.com.galmelix.xml.model.Document2;
import pl.com.galmelix.xml.model.Envelope;
import pl.com.galmelix.xml.model.Envelope2;
import pl.com.galmelix.xml.model.Layout;
import pl.com.galmelix.xml.model.Record;
import pl.com.galmelix.xml.model.RecordList;
import pl.com.galmelix.xml.model.Signature2;
import pl.com.galmelix.xml.model.XmlContainer;
import pl.com.galmelix.xml.book.Frame2;
import pl.com.galmelix.xml.element3.Page;
import pl.com.galmelix.xml.group.ElementNode;
import pl.com.galmelix.xml.group.ItemNode;
import pl.com.galmelix.xml.group.Shape2;
import pl.com.galmelix.xml.group.XmlReaderBase;

/**
 * Dodatkowe informacje o podpisie wezla.
 */
public class TaskListTreeNode extends DefaultMutableTreeNode {
	
	/**
	 * Fixed because DefaultMutableTreeNode is Serializable; keeping the value unchanged lets
	 * previously serialized nodes still be read after edits to this class.
	 */
	private static final long serialVersionUID = 3692383156190328219L;

	/**
	 * Three alternative signature objects; each setContextAnd... setter fills one of them and
	 * overwrites the shared signatureContext, and getSignatureObject prefers xmlSignature, then
	 * signatureProfile, then signatureEnvelope.
	 */
	private Envelope2 xmlSignature = null;
	private XmlContainer signatureContext = null;
	private Frame2 signatureProfile = null;
	private Page signatureEnvelope = null;

	/**
	 * Filled together by setFormatAndTypeInfo or setFormatTypeAndExtension, or one at a time by
	 * their own setters.
	 */
	private Layout signatureTypeInfo = null;
	private ContentGroup formatInfo = null;
	private Signature2 extensionInfo = null;
	
	/**
	 * timeStampInfo is written by both two-argument time-stamp setters, so whichever of
	 * setTimeStampInfo(Shape2, ElementNode) and setTimeStampContent runs last decides its value.
	 */
	private Shape2 timeStampInfo = null;
	private ElementNode timeStampSource = null;
	private ItemNode contentTimeStamp = null;

	/**
	 * Set together by setKeyInfo(RecordList, CipherRecord[]); hasKeyInfo looks only at keyInfo.
	 */
	private RecordList keyInfo = null;
	private CipherRecord[] certificates = null;
	
	/**
	 * Set as a pair by setDescriptors; hasDescriptors looks only at descriptors, not at
	 * descriptorValues.
	 */
	private Envelope descriptors = null;
	private Document2 descriptorValues = null;
	
	/**
	 * Set as a pair by setPolicy; hasPolicy looks only at policy, not at policyValue.
	 */
	private Bundle policy = null;
	private Record policyValue = null;
	
	/**
	 * verified and flagged start false; both transports are reset to null every time setVerified
	 * runs.
	 */
	private SignatureWrapper signatureWrapper = null;
	private boolean verified = false;
	private boolean flagged = false;
	private ResourceSource publicTransport = null;
	private ResourceSource privateTransport = null;
	
	private String signatureIdentifier = null;
	
	/**
	 * Static, so one array serves every node; the code here never reads its contents, it only
	 * tests whether it is null.
	 */
	private static int[] lockState = null;
	
	// the lookup methods below only check all alternatives while this state is set
	static {
		if (getLockState() == null) {
			// Installs a non-null state, so by default every node runs the full lookups.
			setLockState(new int[5]);
		}
	}

	public String getSignatureIdentifier() {
		return signatureIdentifier;
	}

	public void setSignatureIdentifier(String signatureIdentifier) {
		this.signatureIdentifier = signatureIdentifier;
	}
	
	public boolean hasSignatureEnvelope() {
		if (signatureEnvelope != null) {
			return true;
		}
		return false;
	}

	public boolean hasSignatureProfile() {
		if (signatureProfile != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * While the lock state is set, returns the first signature object present in the order
	 * xmlSignature, signatureProfile, signatureEnvelope, or null when none is set. For example, a
	 * node filled by both setContextAndSignatureProfile and setContextAndEnvelope returns the
	 * profile. All three field types are returned as BaseMessage.
	 */
	public BaseMessage getSignatureObject() {
		int[] _state = TaskListTreeNode.getLockState();
		boolean condition = hasXmlSignature();
		if (_state != null) {
			if (condition) {
				return xmlSignature;
			}
			condition = hasSignatureProfile();
			if (condition) {
				return signatureProfile;
			}
			condition = hasSignatureEnvelope();
		}
		if (! condition) {
			return null;
		}
		return signatureEnvelope;
	}
	
	/**
	 * With the lock state set, true exactly when at least one of the three signature objects is
	 * present, which is when getSignatureObject returns non-null.
	 */
	public boolean hasAnySignature() {
		int[] _state = TaskListTreeNode.getLockState();
		boolean condition = hasXmlSignature();
		if (_state != null) {
			if (! condition) {
				condition = hasSignatureProfile();
				if (! condition) {
					condition = hasSignatureEnvelope();
				}
			}
		}
		return condition;
	}

	/**
	 * True when either time-stamp source is set; getTimeStampProvider decides which of the two is
	 * used.
	 */
	public boolean hasTimeStamp() {
		int[] _state = TaskListTreeNode.getLockState();
		boolean condition = hasTimeStampSource();
		if (_state != null) {
			if (! condition) {
				condition = hasContentTimeStamp();
			}
		}
		return condition;
	}

	public boolean hasXmlSignature() {
		if (xmlSignature != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasFormatInfo() {
		if (formatInfo != null) {
			return true;
		}
		return false;
	}

	public boolean hasTimeStampSource() {
		if (timeStampSource != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasContentTimeStamp() {
		if (contentTimeStamp != null) {
			return true;
		}
		return false;
	}

	public boolean hasKeyInfo() {
		if (keyInfo != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasDescriptors() {
		if (descriptors != null) {
			return true;
		}
		return false;
	}

	public boolean hasPolicy() {
		if (policy != null) {
			return true;
		}
		return false;
	}

	/**
	 * Prefers contentTimeStamp over timeStampSource and gives null when neither is set. This is
	 * the reverse of the order in hasTimeStamp, which does not change hasTimeStamp's answer. Both
	 * field types are returned as XmlReaderBase.
	 */
	public XmlReaderBase getTimeStampProvider() {
		int[] _state = TaskListTreeNode.getLockState();
		boolean condition = hasContentTimeStamp();
		if (_state != null) {
			if (condition) {
				return contentTimeStamp;
			}
			condition = hasTimeStampSource();
		}
		if (! condition) {
			return null;
		}
		return timeStampSource;
	}

	public boolean hasExtensionInfo() {
		if (extensionInfo != null) {
			return true;
		}
		return false;
	}
	
	public boolean isVerified() {
		if (verified) {
			return true;
		}
		return false;
	}

	/**
	 * Because both transports are cleared here, a caller that sets them and then calls setVerified
	 * loses them; set the transports after marking verification.
	 */
	public void setVerified(boolean verified) {
		this.verified = verified;
		this.publicTransport = null;
		this.privateTransport = null;
	}

	public boolean isFlagged() {
		if (flagged) {
			return true;
		}
		return false;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/**
	 * Overwrites signatureContext but does not clear the other two signature objects, so a node
	 * filled by several of these setters keeps all of them and getSignatureObject picks by
	 * priority.
	 */
	public void setContextAndEnvelope(XmlContainer context, Page envelope) {
		this.signatureEnvelope = envelope;
		this.signatureContext = context;
	}

	public void setContextAndSignatureProfile(XmlContainer context, Frame2 signatureProfile) {
		this.signatureProfile = signatureProfile;
		this.signatureContext = context;
	}

	public void setContextAndXmlSignature(XmlContainer context, Envelope2 xmlSignature) {
		this.xmlSignature = xmlSignature;
		this.signatureContext = context;
	}
	
	/**
	 * Leaves extensionInfo as it was; setFormatTypeAndExtension replaces all three.
	 */
	public void setFormatAndTypeInfo(ContentGroup formatInfo, Layout typeInfo) {
		this.signatureTypeInfo = typeInfo;
		this.formatInfo = formatInfo;
	}
	
	public void setFormatTypeAndExtension(ContentGroup formatInfo, Layout typeInfo, Signature2 extensionInfo) {
		this.signatureTypeInfo = typeInfo;
		this.formatInfo = formatInfo;
		this.extensionInfo = extensionInfo;
	}
	
	public XmlContainer getSignatureContext() {
		return signatureContext;
	}

	public void setSignatureContext(XmlContainer signatureContext) {
		this.signatureContext = signatureContext;
	}

	public Envelope2 getXmlSignature() {
		return xmlSignature;
	}

	public void setXmlSignature(Envelope2 xmlSignature) {
		this.xmlSignature = xmlSignature;
	}
	
	/**
	 * Sets the ElementNode source; a contentTimeStamp stored earlier stays and still takes
	 * priority in getTimeStampProvider.
	 */
	public void setTimeStampInfo(Shape2 timeStampInfo, ElementNode timeStampSource) {
		this.timeStampSource = timeStampSource;
		this.timeStampInfo = timeStampInfo;
	}
	
	/**
	 * Sets the ItemNode source, which getTimeStampProvider returns ahead of timeStampSource.
	 */
	public void setTimeStampContent(Shape2 timeStampInfo, ItemNode contentTimeStamp) {
		this.contentTimeStamp = contentTimeStamp;
		this.timeStampInfo = timeStampInfo;
	}
	
	
	public TaskListTreeNode() {
		super();
	}

	/**
	 * With allowsChildren false, DefaultMutableTreeNode refuses to insert children; the user
	 * object is what its default toString shows in a JTree.
	 */
	public TaskListTreeNode(Object userObject, boolean allowsChildren) {
		super(userObject, allowsChildren);
	}

	public TaskListTreeNode(Object userObject) {
		super(userObject);
	}

	public Signature2 getExtensionInfo() {
		return extensionInfo;
	}

	public void setExtensionInfo(Signature2 extensionInfo) {
		this.extensionInfo = extensionInfo;
	}

	public ContentGroup getFormatInfo() {
		return formatInfo;
	}

	public void setFormatInfo(ContentGroup formatInfo) {
		this.formatInfo = formatInfo;
	}

	public Layout getTypeInfo() {
		return signatureTypeInfo;
	}

	public void setTypeInfo(Layout signatureTypeInfo) {
		this.signatureTypeInfo = signatureTypeInfo;
	}
	
	public SignatureWrapper getSignatureWrapper() {
		return signatureWrapper;
	}

	public void setSignatureWrapper(SignatureWrapper signatureWrapper) {
		this.signatureWrapper = signatureWrapper;
	}

	public ResourceSource getPublicTransport() {
		return publicTransport;
	}

	public void setPublicTransport(ResourceSource publicTransport) {
		this.publicTransport = publicTransport;
	}

	public ResourceSource getPrivateTransport() {
		return privateTransport;
	}

	public void setPrivateTransport(ResourceSource privateTransport) {
		this.privateTransport = privateTransport;
	}
	
	public Frame2 getSignatureProfile() {
		return signatureProfile;
	}

	public Page getSignatureEnvelope() {
		return signatureEnvelope;
	}

	public ElementNode getTimeStampSource() {
		return timeStampSource;
	}

	public void setTimeStampSource(ElementNode timeStampSource) {
		this.timeStampSource = timeStampSource;
	}

	public ItemNode getContentTimeStamp() {
		return contentTimeStamp;
	}
	
	public void setContentTimeStamp(ItemNode contentTimeStamp) {
		this.contentTimeStamp = contentTimeStamp;
	}

	public Shape2 getTimeStampInfo() {
		return timeStampInfo;
	}

	/**
	 * Changes only the shared description and leaves both time-stamp sources untouched.
	 */
	public void setTimeStampInfo(Shape2 timeStampInfo) {
		this.timeStampInfo = timeStampInfo;
	}

	public void setKeyInfo(RecordList certificateList, CipherRecord[] certificates) {
		this.keyInfo = certificateList;
		this.certificates = certificates;
	}
	
	public RecordList getKeyInfo() {
		return keyInfo;
	}

	public void setDescriptors(Envelope descriptors, Document2 descriptorValues) {
		this.descriptors = descriptors;
		this.descriptorValues = descriptorValues;
	}

	public Envelope getDescriptors() {
		return descriptors;
	}

	public Document2 getDescriptorValues() {
		return descriptorValues;
	}

	public void setPolicy(Bundle policy, Record policyValue) {
		this.policy = policy;
		this.policyValue = policyValue;
	}

	public Bundle getPolicy() {
		return policy;
	}

	public Record getPolicyValue() {
		return policyValue;
	}
	
	/**
	 * Replaces the state for every node at once; passing null switches getSignatureObject,
	 * hasAnySignature, hasTimeStamp and getTimeStampProvider to their paths that skip
	 * alternatives.
	 */
	public static void setLockState(int[] lockState) {
		TaskListTreeNode.lockState = lockState;
	}
	
	public static int[] getLockState() {
		return lockState;
	}
}
