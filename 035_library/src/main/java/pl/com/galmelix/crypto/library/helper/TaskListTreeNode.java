package pl.com.galmelix.crypto.library.helper;

import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.binary.SignatureItem;
import pl.com.galmelix.xml.tasks.embedded.Document2;
import pl.com.galmelix.xml.tasks.embedded.TaskBase;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;
import pl.com.galmelix.xml.model.SummaryInfo;
import pl.com.galmelix.xml.model.SummaryDetails;
import pl.com.galmelix.xml.model.NodeKey;
import pl.com.galmelix.xml.model.NodeKeyData;
import pl.com.galmelix.xml.model.MetaInfo;
import pl.com.galmelix.xml.model.MetaDetails;
import pl.com.galmelix.xml.model.ExtraInfo;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.ContextReference;
import pl.com.galmelix.xml.model.ContextInfo;
import pl.com.galmelix.xml.model.blocks.ParallelSignatureBlock;
import pl.com.galmelix.xml.model.sections.SectionFooterBase;
import pl.com.galmelix.xml.model.sections.SectionFooter;
import pl.com.galmelix.xml.model.sections.SectionFooterDetails;
import pl.com.galmelix.xml.model.sections.SectionHeader;
import pl.com.galmelix.xml.model.results.CounterSignatureResult;
import pl.com.galmelix.xml.model.TaskElement;
import pl.com.galmelix.xml.model.TaskStep;

public class TaskListTreeNode extends DefaultMutableTreeNode {

    private TaskStep primaryInfo = null;
    private TaskList infoHolder = null;
    private ParallelSignatureBlock secondaryInfo = null;
    private CounterSignatureResult pageInfo = null;
    private ContextInfo contextInfo = null;
    private ContextReference contextRef = null;
    private ExtraInfo extraInfo = null;
    private SectionHeader headerInfo = null;
    private SectionFooter footerInfo = null;
    private SectionFooterDetails footerDetails = null;
    private NodeKey nodeKey = null;
    private NodeKeyData[] nodeKeyData = null;
    private MetaInfo metaInfo = null;
    private MetaDetails metaDetails = null;
    private SummaryInfo summaryInfo = null;
    private SummaryDetails summaryDetails = null;

    private SignatureWrapper wrapper = null;

    private boolean selected = false;
    private boolean expanded = false;

    private pl.com.galmelix.transport.Transport requestTransport = null;
    private pl.com.galmelix.transport.Transport responseTransport = null;

    private String text = null;
    
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean hasPageInfo() {
        if(pageInfo != null) return true;
        else return false;
    }

    public boolean hasSecondaryInfo() {
        if(secondaryInfo != null) return true;
        else return false;
    }

    public TaskElement resolveInfo() {
        if(hasPrimaryInfo()) return primaryInfo;
        else if(hasSecondaryInfo()) return secondaryInfo;
        else if(hasPageInfo()) return pageInfo;
        return null;
    }

    public boolean hasAnyInfo() {
        if(!hasPrimaryInfo()) {
            if(!hasSecondaryInfo()) {
                if(!hasPageInfo()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean hasAnyFooter() {
        if(!hasFooterInfo()) {
            if(!hasFooterDetails()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasPrimaryInfo() {
        if(primaryInfo != null) return true;
        else return false;
    }

    public boolean hasContextRef() {
        if(contextRef != null) return true;
        else return false;
    }

    public boolean hasFooterInfo() {
        if(footerInfo != null) return true;
        else return false;
    }

    public boolean hasFooterDetails() {
        if(footerDetails != null) return true;
        else return false;
    }

    public boolean hasNodeKey() {
        if(nodeKey != null) return true;
        else return false;
    }

    public boolean hasMetaInfo() {
        if(metaInfo != null) return true;
        else return false;
    }

    public boolean hasSummaryInfo() {
        if(summaryInfo != null) return true;
        else return false;
    }

    public SectionFooterBase resolveFooter() {
        if(hasFooterDetails()) return footerDetails;
        else if(hasFooterInfo()) return footerInfo;
        return null;
    }

    public boolean hasExtraInfo() {
        if(extraInfo != null) return true;
        else return false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        requestTransport = null;
        responseTransport = null;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setCounterResult(TaskList list, CounterSignatureResult result) {
        pageInfo = result;
        infoHolder = list;
    }

    public void setPageInfo(TaskList list, ParallelSignatureBlock block) {
        secondaryInfo = block;
        infoHolder = list;
    }

    public void setPrimaryAndInfo(TaskList list, TaskStep step) {
        primaryInfo = step;
        infoHolder = list;
    }

    public void setContext(ContextReference pageRef, ContextInfo result) {
        contextInfo = result;
        contextRef = pageRef;
    }

    public void setContextWithExtra(ContextReference pageRef, ContextInfo result, ExtraInfo extra) {
        contextInfo = result;
        contextRef = pageRef;
        extraInfo = extra;
    }

    public TaskList getInfoHolder() {
        return infoHolder;
    }

    public void setInfoHolder(TaskList list) {
        infoHolder = list;
    }

    public TaskStep getPrimaryInfo() {
        return primaryInfo;
    }

    public void setPrimaryInfo(TaskStep info) {
        primaryInfo = info;
    }

    public void setHeaderAndFooter(SectionHeader header, SectionFooter footer) {
        footerInfo = footer;
        headerInfo = header;
    }

    public void setHeaderAndFooterDetails(SectionHeader header, SectionFooterDetails footer) {
        footerDetails = footer;
        headerInfo = header;
    }

    public TaskListTreeNode() {
        super();
    }

    public TaskListTreeNode(Object obj, boolean allowsChilds) {
        super(obj, allowsChilds);
    }

    public TaskListTreeNode(Object obj) {
        super(obj);
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public ContextReference getContextRef() {
        return contextRef;
    }

    public void setContextRef(ContextReference contextRef) {
        this.contextRef = contextRef;
    }

    public ContextInfo getContextInfo() {
        return contextInfo;
    }

    public void setContextInfo(ContextInfo contextInfo) {
        this.contextInfo = contextInfo;
    }

    public SignatureWrapper getWrapper() {
        return wrapper;
    }

    public void setWrapper(SignatureWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public pl.com.galmelix.transport.Transport getRequestTransport() {
        return requestTransport;
    }

    public void setRequestTransport(pl.com.galmelix.transport.Transport svc) {
        this.requestTransport = svc;
    }

    public pl.com.galmelix.transport.Transport getResponseTransport() {
        return responseTransport;
    }

    public void setResponseTransport(pl.com.galmelix.transport.Transport svc) {
        this.responseTransport = svc;
    }

    public ParallelSignatureBlock getSecondaryInfo() {
        return secondaryInfo;
    }

    public CounterSignatureResult getPageInfo() {
        return pageInfo;
    }

    public SectionFooter getFooterInfo() {
        return footerInfo;
    }

    public void setFooterInfo(SectionFooter footerInfo) {
        this.footerInfo = footerInfo;
    }

    public SectionFooterDetails getFooterDetails() {
        return footerDetails;
    }

    public void setFooterDetails(SectionFooterDetails footerDetails) {
        this.footerDetails = footerDetails;
    }

    public SectionHeader getHeaderInfo() {
        return headerInfo;
    }

    public void setHeaderInfo(SectionHeader headerInfo) {
        this.headerInfo = headerInfo;
    }

    public void setNodeKeyData(NodeKey nodeKey, NodeKeyData[] nodeKeyData) {
        this.nodeKey = nodeKey;
        this.nodeKeyData = nodeKeyData;
    }

    public NodeKey getNodeKey() {
        return nodeKey;
    }

    public void setMetaData(MetaInfo metaInfo, MetaDetails metaDetails) {
        this.metaInfo = metaInfo;
        this.metaDetails = metaDetails;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    public MetaDetails getMetaDetails() {
        return metaDetails;
    }

    public void setSummaryData(SummaryInfo summaryInfo, SummaryDetails summaryDetails) {
        this.summaryInfo = summaryInfo;
        this.summaryDetails = summaryDetails;
    }

    public SummaryInfo getSummaryInfo() {
        return summaryInfo;
    }

    public SummaryDetails getSummaryDetails() {
        return summaryDetails;
    }
    
    // The task-list item the node stands for, as 034's controller (SignatureTaskProcessor) works
    // through it: a signing item of the request, a signature of a verified container, a
    // time-stamped item; with the data read for it and whether it is done.
    private SigningTask signRequest = null;
    private SigningTaskItem signingData = null;
    private SigningItemElement parallelSignature = null;
    private SignatureItem counterSignature = null;
    private VerifyingTaskItem signatureBlock = null;
    private Signature signatureDescriptor = null;
    private TaskBase timeStampDescriptor = null;
    private TransportData inputData = null;
    private TransportData signedData = null;
    private boolean processed = false;

    public void setSigningItem(SigningTask request, AbstractSigningItem item) {
        this.signRequest = request;
        if (item instanceof SigningTaskItem)
            this.signingData = (SigningTaskItem) item;
        else if (item instanceof SigningItemElement)
            this.parallelSignature = (SigningItemElement) item;
        else if (item instanceof SignatureItem)
            this.counterSignature = (SignatureItem) item;
    }

    public void setSignature(VerifyingTaskItem container, Signature signature) {
        this.signatureBlock = container;
        this.signatureDescriptor = signature;
    }

    public void setTimeStampDescriptor(TaskBase item) {
        this.timeStampDescriptor = item;
    }

    public boolean isSignTask() {
        return signingData != null;
    }

    public boolean isParallelSignTask() {
        return parallelSignature != null;
    }

    public boolean isCounterSignTask() {
        return counterSignature != null;
    }

    public boolean isVerifyTask() {
        return signatureBlock != null;
    }

    public boolean isTimeStampTask() {
        return timeStampDescriptor != null;
    }

    public boolean isTimeStampDataTask() {
        return timeStampDescriptor instanceof Document2;
    }

    public boolean requiresSigning() {
        return getDescriptor() != null;
    }

    /** The signing item of whichever kind, which gets the signing result. */
    public AbstractSigningItem getDescriptor() {
        if (signingData != null)
            return signingData;
        if (parallelSignature != null)
            return parallelSignature;
        return counterSignature;
    }

    public SigningTask getSignRequest() {
        return signRequest;
    }

    public SigningTaskItem getSigningData() {
        return signingData;
    }

    public SigningItemElement getParallelSignature() {
        return parallelSignature;
    }

    public SignatureItem getCounterSignature() {
        return counterSignature;
    }

    public VerifyingTaskItem getSignatureBlock() {
        return signatureBlock;
    }

    public Signature getSignatureDescriptor() {
        return signatureDescriptor;
    }

    public TaskBase getTimeStampDescriptor() {
        return timeStampDescriptor;
    }

    public Document2 getTimeStampData() {
        return isTimeStampDataTask() ? (Document2) timeStampDescriptor : null;
    }

    public TransportData getInputData() {
        return inputData;
    }

    public void setInputData(TransportData inputData) {
        this.inputData = inputData;
    }

    public TransportData getSignedData() {
        return signedData;
    }

    public void setSignedData(TransportData signedData) {
        this.signedData = signedData;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    private static int sharedState[];
    
    public static void setSharedState(int sharedState[]) {
        TaskListTreeNode.sharedState = sharedState;
    }

    public static int[] getSharedState() {
        return TaskListTreeNode.sharedState;
    }

    private static final long serialVersionUID = 3692383156190328219L;
 
    static{
        if (getSharedState() != null){
            setSharedState(new int[3]);
        }
    }
}
