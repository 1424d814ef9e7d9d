/*
 * Swing tree node that, beside the user object kept by DefaultMutableTreeNode, holds references to
 * the XML parts of one signature entry, its wrapper, data sources and a marked flag. The has
 * methods report which slots are non-null. getSignature and getFirstProperty return the first
 * filled slot in a fixed priority order. The pair setters write a shared owner slot (signatureRef
 * or referenceInfo), so the last call decides it. setMarked clears the cached wrapper and both
 * sources. The public static mode field is read here and by SignatureTreeBuilder, and the priority
 * rules hold while it is 0.
 */
package pl.com.galmelix.crypto.library.signature;

import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EArchiwumTaskItem;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.binary.SignatureItem;
import pl.com.galmelix.xml.tasks.embedded.Document2;
import pl.com.galmelix.xml.tasks.embedded.SignatureTask2;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;
import pl.com.galmelix.xml.tasks.embedded.TaskBase;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;

/**
 * Obiekt modelu drzewa w drzewie widoku podpisów 
 */
public class SignatureTreeNode extends DefaultMutableTreeNode {
	/**
	 * DefaultMutableTreeNode is Serializable, so a fixed id ties the serialized form to this
	 * declaration.
	 */
	private static final long serialVersionUID = 3692383156190328219L;

	/** Element struktury podpisu */
	private SigningTaskItem signatureElement = null;

	/** Referencja do podpisu */
	private SigningTask signatureRef = null;

	/** Element certyfikatu */
	private SigningItemElement certElement = null;

	/** Element struktury */
	private SignatureItem objectElement = null;

	/** Metoda podpisu */
	private VerifyingTaskItem signatureMethod = null;

	/** Kanonizacja */
	private VerifyingTask canonicalization = null;
	
	/** Transformacja */
	private Signature transform = null;
	
	/** Wiele referencji - węzeł podpisu */
	private SignatureTaskList referenceInfo = null;

	/** Wiele referencji, wartość - obiekt referencji */
	private Document2 propertyElement = null;

	/** Wiele referencji - obiekt manifestu */
	private SignatureTask2 manifestElement = null;
	
	/** Obiekt wskazywany */
	private EArchiwumTask objectTypeElement = null;
	
	/** Referencje */
	private EArchiwumTaskItem referenceArray[] = null;
	
	/** podpis w klasach wrappera */
	private SignatureWrapper signatureWrapper = null;
	
	/** Zaznaczenie obiektu - znakowane */
	private boolean marked = false;
	
	/**
	 * Data and backup resources; both are wiped by setMarked together with signatureWrapper.
	 */
	private TransportResource dataSource = null;
	private TransportResource backupSource = null;
	
	
	/** Etykieta */
	private String label = null;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Each has method returns true exactly when its field is non-null.
	 */
	public boolean hasObjectElement() {
		if(objectElement != null) return true;
		else return false;
	}

	public boolean hasCertElement() {
		if(certElement != null) return true;
		else return false;
	}

	/**
	 * Priority is signature element, then certificate element, then object element, else null.
	 * Example: a node holding both a certificate and an object element returns the certificate
	 * element. All three field types are returned as AbstractSigningItem, so each is assignable to
	 * it.
	 */
	public AbstractSigningItem getSignature() {
		int mode = SignatureTreeNode.mode;
		boolean ok = hasSignatureElement();
		if(mode == 0) {
			if(ok) return signatureElement;	
			ok = hasCertElement();
		}
		if(mode == 0) {
			if(ok) return certElement;
			ok = hasObjectElement();
		}
		if(!ok) return null;
		return objectElement;
	}

	/**
	 * True when any of the three slots getSignature checks is filled, which matches getSignature()
	 * returning non-null.
	 */
	public boolean hasSignatureContent() {
		int mode = SignatureTreeNode.mode;
		boolean ok = hasSignatureElement();
		if(mode == 0) {
			if(!ok) {
				ok = hasCertElement();
				if(mode != 0) return ok;
				if(!ok) {
					ok = hasObjectElement();
					if(mode != 0) return ok;
					if(!ok) return false;
				}
			}
			ok = true;
		}
		
		return ok;
	}
	
	/**
	 * True when a property element or a manifest element is set.
	 */
	public boolean hasAnySignatureData() {
		int mode = SignatureTreeNode.mode;
		boolean ok = hasPropertyElement();
		if(mode == 0) {
			if(!ok) {
				ok = hasManifestElement();
				if(mode != 0) return ok;
				if(!ok) return false;
			}
			ok = true;
		}
		return ok;
	}

	public boolean hasSignatureElement() {
		if(signatureElement != null) return true;
		else return false;
	}

	public boolean hasCanonicalization() {
		if(canonicalization != null) return true;
		else return false;
	}

	public boolean hasPropertyElement() {
		if(propertyElement != null) return true;
		else return false;
	}

	public boolean hasManifestElement() {
		if(manifestElement != null) return true;
		else return false;
	}

	public boolean hasObjectTypeElement() {
		if(objectTypeElement != null) return true;
		else return false;
	}

	/**
	 * The manifest element is preferred over the property element; null when neither is set.
	 */
	public TaskBase getFirstProperty() {
		int mode = SignatureTreeNode.mode;
		boolean ok = hasManifestElement();

		if(mode == 0) {
			if(ok) return manifestElement;
			ok = hasPropertyElement();
		}
		if(!ok) return null;
		return propertyElement;
	}

	public boolean hasTransform() {
		if(transform != null) return true;
		else return false;
	}

	public boolean isMarked() {
		return marked;
	}

	/**
	 * Any change of the flag, true or false, drops the wrapper and both sources. Callers must set
	 * those again after marking, or the values are lost.
	 */
	public void setMarked(boolean b) {
		this.marked = b;
		signatureWrapper = null;

		dataSource = null;
		backupSource = null;
	}

	/**
	 * The three element setters do not clear each other, so a node can hold several; each also
	 * overwrites the shared signatureRef.
	 */
	public void setObjectElement(SigningTask sr, SignatureItem od) {
		this.objectElement = od;
		this.signatureRef = sr;
	}
	
	
	public void setCertElement(SigningTask sr, SigningItemElement cd) {
		this.certElement = cd;
		this.signatureRef = sr;
	}
	
	public void setSignatureElement(SigningTask sr, SigningTaskItem se) {
		this.signatureElement = se;
		this.signatureRef = sr;
	}
	
	/**
	 * Leaves transform as it was; setMethodsAndTransform sets all three.
	 */
	public void setMethods(VerifyingTask cn, VerifyingTaskItem sg) {
		this.signatureMethod = sg;
		this.canonicalization = cn;
	}

	public void setMethodsAndTransform(VerifyingTask cn, VerifyingTaskItem sg, Signature tr) {
		this.signatureMethod = sg;
		this.canonicalization = cn;
		this.transform = tr;
	}

	public SigningTask getSignatureRef() {
		return signatureRef;
	}

	public void setSignatureRef(SigningTask signatureRef) {
		this.signatureRef = signatureRef;
	}

	public SigningTaskItem getSignatureElement() {
		return signatureElement;
	}

	/**
	 * Changes only the element and keeps signatureRef, unlike setSignatureElement.
	 */
	public void setSignatureElementValue(SigningTaskItem value) {
		this.signatureElement = value;
	}
	
	/**
	 * Like setManifestReference, this overwrites the shared referenceInfo.
	 */
	public void setPropertyReference(SignatureTaskList rf, Document2 pr) {
		this.propertyElement = pr;
		this.referenceInfo = rf;
	}
	
	public void setManifestReference(SignatureTaskList rf, SignatureTask2 mn) {
		this.manifestElement = mn;
		this.referenceInfo = rf;
	}

	public SignatureTreeNode() {
		super();
	}

	/**
	 * Delegates to DefaultMutableTreeNode, where the boolean is allowsChildren.
	 */
	public SignatureTreeNode(Object arg0, boolean arg1) {
		super(arg0, arg1);
	}

	public SignatureTreeNode(Object arg0) {
		super(arg0);
	}

	/**
	 * @return Zwraca transform.
	 */
	public Signature getTransform() {
		return transform;
	}
	/**
	 * @param transform Ustawia transform.
	 */
	public void setTransform(Signature transform) {
		this.transform = transform;
	}
	/**
	 * @return Zwraca canonicalization.
	 */
	public VerifyingTask getCanonicalization() {
		return canonicalization;
	}
	/**
	 * @param canonicalization Ustawia canonicalization.
	 */
	public void setCanonicalization(VerifyingTask canonicalization) {
		this.canonicalization = canonicalization;
	}
	/**
	 * @return Zwraca signatureMethod.
	 */
	public VerifyingTaskItem getSignatureMethod() {
		return signatureMethod;
	}
	/**
	 * @param signatureMethod Ustawia signatureMethod.
	 */
	public void setSignatureMethod(VerifyingTaskItem signatureMethod) {
		this.signatureMethod = signatureMethod;
	}
	/**
	 * @return Zwraca signatureWrapper.
	 */
	public SignatureWrapper getSignatureWrapper() {
		return signatureWrapper;
	}
	/**
	 * @param signatureWrapper Ustawia signatureWrapper.
	 */
	public void setSignatureWrapper(SignatureWrapper signatureWrapper) {
		this.signatureWrapper = signatureWrapper;
	}
	/**
	 * @return Zwraca dataSource.
	 */
	public TransportResource getDataSource() {
		return dataSource;
	}
	/**
	 * @param dataSource Ustawia dataSource.
	 */
	public void setDataSource(TransportResource dataSource) {
		this.dataSource = dataSource;
	}
	/**
	 * @return Zwraca backupSource.
	 */
	public TransportResource getBackupSource() {
		return backupSource;
	}
	/**
	 * @param backupSource Ustawia backupSource.
	 */
	public void setBackupSource(TransportResource backupSource) {
		this.backupSource = backupSource;
	}
	/**
	 * @return Zwraca certElement.
	 */
	public SigningItemElement getCertElementValue() {
		return certElement;
	}
	/**
	 * @return Zwraca objectElement.
	 */
	public SignatureItem getObjectElement() {
		return objectElement;
	}
	/**
	 * @return Zwraca propertyElement.
	 */
	public Document2 getPropertyRef() {
		return propertyElement;
	}
	/**
	 * @param propertyElement Ustawia propertyElement.
	 */
	public void setPropertyRef(Document2 propertyElement) {
		// Keeps referenceInfo unchanged, unlike setPropertyReference.
		this.propertyElement = propertyElement;
	}
	/**
	 * @return Zwraca manifestElement.
	 */
	public SignatureTask2 getManifestElement() {
		return manifestElement;
	}
	/**
	 * @param manifestElement Ustawia manifestElement.
	 */
	public void setManifestElement(SignatureTask2 manifestElement) {
		this.manifestElement = manifestElement;
	}
	/**
	 * @return Zwraca referenceInfo.
	 */
	public SignatureTaskList getReferenceInfoValue() {
		return referenceInfo;
	}
	/**
	 * @param referenceInfo Ustawia referenceInfo.
	 */
	public void setReferenceInfo(SignatureTaskList referenceInfo) {
		this.referenceInfo = referenceInfo;
	}
	/**
	 * Ustawia obiekt wskazywany i referencje
	 */
	public void setObjectType(EArchiwumTask objectType, EArchiwumTaskItem references[]) {
		// Stores the array reference as passed, so later changes to that array show through this
		// node.
		this.objectTypeElement = objectType;
		this.referenceArray = references;
	}
	
	/**
	 * @return Zwraca objectType.
	 */
	public EArchiwumTask getObjectTypeElementValue() {
		return objectTypeElement;
	}

    /**
     * Shared by every node and by SignatureTreeBuilder. Because it is public and static, changing
     * it alters the lookups in both classes at once.
     */
    public static int mode = 0;

}
