package pl.com.galmelix.crypto.library.signature;

import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.elements.CanonicalizationMethod;
import pl.com.galmelix.xml.elements.ObjectTypeElement;
import pl.com.galmelix.xml.elements.ReferenceElement;
import pl.com.galmelix.xml.elements.SignatureContent;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.elements.SignatureMethod;
import pl.com.galmelix.xml.elements.SignatureRef;
import pl.com.galmelix.xml.elements.Transform;
import pl.com.galmelix.xml.elements.cert.CertElement;
import pl.com.galmelix.xml.elements.object.ObjectElement;
import pl.com.galmelix.xml.elements.reference.ManifestElement;
import pl.com.galmelix.xml.elements.reference.PropertyElement;
import pl.com.galmelix.xml.elements.reference.ReferenceInfo;
import pl.com.galmelix.xml.elements.reference.ReferencedElement;

/**
 * Obiekt modelu drzewa w drzewie widoku podpisów 
 */
public class SignatureTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 3692383156190328219L;

	/** Element struktury podpisu */
	private SignatureElement signatureElement = null;

	/** Referencja do podpisu */
	private SignatureRef signatureRef = null;

	/** Element certyfikatu */
	private CertElement certElement = null;

	/** Element struktury */
	private ObjectElement objectElement = null;

	/** Metoda podpisu */
	private SignatureMethod signatureMethod = null;

	/** Kanonizacja */
	private CanonicalizationMethod canonicalization = null;
	
	/** Transformacja */
	private Transform transform = null;
	
	/** Wiele referencji - węzeł podpisu */
	private ReferenceInfo referenceInfo = null;

	/** Wiele referencji, wartość - obiekt referencji */
	private PropertyElement propertyElement = null;

	/** Wiele referencji - obiekt manifestu */
	private ManifestElement manifestElement = null;
	
	/** Obiekt wskazywany */
	private ObjectTypeElement objectTypeElement = null;
	
	/** Referencje */
	private ReferenceElement referenceArray[] = null;
	
	/** podpis w klasach wrappera */
	private SignatureWrapper signatureWrapper = null;
	
	/** Zaznaczenie obiektu - znakowane */
	private boolean marked = false;
	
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

	public boolean hasObjectElement() {
		if(objectElement != null) return true;
		else return false;
	}

	public boolean hasCertElement() {
		if(certElement != null) return true;
		else return false;
	}

	public SignatureContent getSignature() {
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

	public ReferencedElement getFirstProperty() {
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

	public void setMarked(boolean b) {
		this.marked = b;
		signatureWrapper = null;

		dataSource = null;
		backupSource = null;
	}

	public void setObjectElement(SignatureRef sr, ObjectElement od) {
		this.objectElement = od;
		this.signatureRef = sr;
	}
	
	
	public void setCertElement(SignatureRef sr, CertElement cd) {
		this.certElement = cd;
		this.signatureRef = sr;
	}
	
	public void setSignatureElement(SignatureRef sr, SignatureElement se) {
		this.signatureElement = se;
		this.signatureRef = sr;
	}
	
	public void setMethods(CanonicalizationMethod cn, SignatureMethod sg) {
		this.signatureMethod = sg;
		this.canonicalization = cn;
	}

	public void setMethodsAndTransform(CanonicalizationMethod cn, SignatureMethod sg, Transform tr) {
		this.signatureMethod = sg;
		this.canonicalization = cn;
		this.transform = tr;
	}

	public SignatureRef getSignatureRef() {
		return signatureRef;
	}

	public void setSignatureRef(SignatureRef signatureRef) {
		this.signatureRef = signatureRef;
	}

	public SignatureElement getSignatureElement() {
		return signatureElement;
	}

	public void setSignatureElementValue(SignatureElement value) {
		this.signatureElement = value;
	}
	
	public void setPropertyReference(ReferenceInfo rf, PropertyElement pr) {
		this.propertyElement = pr;
		this.referenceInfo = rf;
	}
	
	public void setManifestReference(ReferenceInfo rf, ManifestElement mn) {
		this.manifestElement = mn;
		this.referenceInfo = rf;
	}

	public SignatureTreeNode() {
		super();
	}

	public SignatureTreeNode(Object arg0, boolean arg1) {
		super(arg0, arg1);
	}

	public SignatureTreeNode(Object arg0) {
		super(arg0);
	}

	/**
	 * @return Zwraca transform.
	 */
	public Transform getTransform() {
		return transform;
	}
	/**
	 * @param transform Ustawia transform.
	 */
	public void setTransform(Transform transform) {
		this.transform = transform;
	}
	/**
	 * @return Zwraca canonicalization.
	 */
	public CanonicalizationMethod getCanonicalization() {
		return canonicalization;
	}
	/**
	 * @param canonicalization Ustawia canonicalization.
	 */
	public void setCanonicalization(CanonicalizationMethod canonicalization) {
		this.canonicalization = canonicalization;
	}
	/**
	 * @return Zwraca signatureMethod.
	 */
	public SignatureMethod getSignatureMethod() {
		return signatureMethod;
	}
	/**
	 * @param signatureMethod Ustawia signatureMethod.
	 */
	public void setSignatureMethod(SignatureMethod signatureMethod) {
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
	public CertElement getCertElementValue() {
		return certElement;
	}
	/**
	 * @return Zwraca objectElement.
	 */
	public ObjectElement getObjectElement() {
		return objectElement;
	}
	/**
	 * @return Zwraca propertyElement.
	 */
	public PropertyElement getPropertyRef() {
		return propertyElement;
	}
	/**
	 * @param propertyElement Ustawia propertyElement.
	 */
	public void setPropertyRef(PropertyElement propertyElement) {
		this.propertyElement = propertyElement;
	}
	/**
	 * @return Zwraca manifestElement.
	 */
	public ManifestElement getManifestElement() {
		return manifestElement;
	}
	/**
	 * @param manifestElement Ustawia manifestElement.
	 */
	public void setManifestElement(ManifestElement manifestElement) {
		this.manifestElement = manifestElement;
	}
	/**
	 * @return Zwraca referenceInfo.
	 */
	public ReferenceInfo getReferenceInfoValue() {
		return referenceInfo;
	}
	/**
	 * @param referenceInfo Ustawia referenceInfo.
	 */
	public void setReferenceInfo(ReferenceInfo referenceInfo) {
		this.referenceInfo = referenceInfo;
	}
	/**
	 * Ustawia obiekt wskazywany i referencje
	 */
	public void setObjectType(ObjectTypeElement objectType, ReferenceElement references[]) {
		this.objectTypeElement = objectType;
		this.referenceArray = references;
	}
	
	/**
	 * @return Zwraca objectType.
	 */
	public ObjectTypeElement getObjectTypeElementValue() {
		return objectTypeElement;
	}

    public static int mode = 0;

}
