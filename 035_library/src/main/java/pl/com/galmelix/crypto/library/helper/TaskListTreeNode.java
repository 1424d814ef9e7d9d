/*
 * Swing tree node that carries the task objects for one row of a task-list tree: signing items,
 * verifying items, an embedded signature task list with its document or task, archive, encrypting
 * and decrypting tasks, plus the signature wrapper and request/response transport data. Each kind
 * of task is stored by its own setter, and the has-methods report which fields are non-null so a
 * caller can tell what the node holds. resolveInfo and resolveFooter pick one of several
 * alternative fields by a fixed priority. Selection, expansion and display text are kept on the
 * node itself, and changing the selection drops any stored transport data.
 */
package pl.com.galmelix.crypto.library.helper;

import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.xml.tasks.DecryptingTask;
import pl.com.galmelix.xml.tasks.DecryptingTaskItem;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EArchiwumTaskItem;
import pl.com.galmelix.xml.tasks.EncryptingTask;
import pl.com.galmelix.xml.tasks.EncryptingTaskItem;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;
import pl.com.galmelix.xml.tasks.embedded.TaskBase;
import pl.com.galmelix.xml.tasks.embedded.Document2;
import pl.com.galmelix.xml.tasks.embedded.SignatureTask2;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;
import pl.com.galmelix.xml.tasks.binary.SignatureItem;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.SigningTaskItem;

public class TaskListTreeNode extends DefaultMutableTreeNode {

    /**
     * The three signing-item fields below are alternatives that are not cleared by each other's
     * setters; resolveInfo returns the first non-null in the order primary, secondary, page.
     */
    private SigningTaskItem primaryInfo = null;
    /**
     * Overwritten by every signing-item setter, so it always refers to the list passed in the most
     * recent of those calls, whichever item field that call filled.
     */
    private SigningTask infoHolder = null;
    private SigningItemElement secondaryInfo = null;
    private SignatureItem pageInfo = null;
    private VerifyingTaskItem contextInfo = null;
    /**
     * hasContextRef tests only this field, so a node given a context item but no task still
     * reports false.
     */
    private VerifyingTask contextRef = null;
    private Signature extraInfo = null;
    /**
     * Written by both header-and-footer setters, so the later call wins even though each fills a
     * different footer field.
     */
    private SignatureTaskList headerInfo = null;
    private Document2 footerInfo = null;
    private SignatureTask2 footerDetails = null;
    private EArchiwumTask nodeKey = null;
    private EArchiwumTaskItem[] nodeKeyData = null;
    private EncryptingTask metaInfo = null;
    private EncryptingTaskItem metaDetails = null;
    private DecryptingTask summaryInfo = null;
    private DecryptingTaskItem summaryDetails = null;

    private SignatureWrapper wrapper = null;

    private boolean selected = false;
    private boolean expanded = false;

    /**
     * Both transports are reset to null whenever setSelected runs.
     */
    private pl.com.galmelix.transport.TransportData requestTransport = null;
    private pl.com.galmelix.transport.TransportData responseTransport = null;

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

    /**
     * Example: after setPageInfo(list, b) and then setPrimaryAndInfo(list2, s), this returns s,
     * because primaryInfo is checked first and b stays stored but hidden. Returns null when none
     * of the three is set.
     */
    public AbstractSigningItem resolveInfo() {
        if(hasPrimaryInfo()) return primaryInfo;
        else if(hasSecondaryInfo()) return secondaryInfo;
        else if(hasPageInfo()) return pageInfo;
        return null;
    }

    /**
     * True exactly when resolveInfo would return a non-null item.
     */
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

    /**
     * True exactly when resolveFooter would return a non-null task.
     */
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

    /**
     * footerDetails takes priority over footerInfo; if a node was given both through the two
     * header-and-footer setters, the details object is returned.
     */
    public TaskBase resolveFooter() {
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

    /**
     * Clearing the transports on any call, even when the flag keeps its value, means data fetched
     * for an earlier selection state is never reused.
     */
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

    /**
     * Fills pageInfo, the lowest-priority item for resolveInfo.
     */
    public void setCounterResult(SigningTask list, SignatureItem result) {
        pageInfo = result;
        infoHolder = list;
    }

    /**
     * Despite its name this stores into secondaryInfo, so afterwards hasSecondaryInfo is true and
     * hasPageInfo is unchanged.
     */
    public void setPageInfo(SigningTask list, SigningItemElement block) {
        secondaryInfo = block;
        infoHolder = list;
    }

    public void setPrimaryAndInfo(SigningTask list, SigningTaskItem step) {
        primaryInfo = step;
        infoHolder = list;
    }

    /**
     * Leaves extraInfo as it was, so a signature stored by an earlier setContextWithExtra call
     * remains visible through getExtraInfo.
     */
    public void setContext(VerifyingTask pageRef, VerifyingTaskItem result) {
        contextInfo = result;
        contextRef = pageRef;
    }

    public void setContextWithExtra(VerifyingTask pageRef, VerifyingTaskItem result, Signature extra) {
        contextInfo = result;
        contextRef = pageRef;
        extraInfo = extra;
    }

    public SigningTask getInfoHolder() {
        return infoHolder;
    }

    /**
     * Changes only the holder; the stored signing items are kept.
     */
    public void setInfoHolder(SigningTask list) {
        infoHolder = list;
    }

    public SigningTaskItem getPrimaryInfo() {
        return primaryInfo;
    }

    public void setPrimaryInfo(SigningTaskItem info) {
        primaryInfo = info;
    }

    /**
     * Sets footerInfo but leaves any footerDetails in place, which still takes priority in
     * resolveFooter.
     */
    public void setHeaderAndFooter(SignatureTaskList header, Document2 footer) {
        footerInfo = footer;
        headerInfo = header;
    }

    public void setHeaderAndFooterDetails(SignatureTaskList header, SignatureTask2 footer) {
        footerDetails = footer;
        headerInfo = header;
    }

    public TaskListTreeNode() {
        super();
    }

    /**
     * The boolean is handed to DefaultMutableTreeNode as its allowsChildren flag, which controls
     * whether children may be added.
     */
    public TaskListTreeNode(Object userObject, boolean allowsChilds) {
        super(userObject, allowsChilds);
    }

    public TaskListTreeNode(Object userObject) {
        super(userObject);
    }

    public Signature getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Signature extraInfo) {
        this.extraInfo = extraInfo;
    }

    public VerifyingTask getContextRef() {
        return contextRef;
    }

    public void setContextRef(VerifyingTask contextRef) {
        this.contextRef = contextRef;
    }

    public VerifyingTaskItem getContextInfo() {
        return contextInfo;
    }

    public void setContextInfo(VerifyingTaskItem contextInfo) {
        this.contextInfo = contextInfo;
    }

    public SignatureWrapper getWrapper() {
        return wrapper;
    }

    public void setWrapper(SignatureWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public pl.com.galmelix.transport.TransportData getRequestTransport() {
        return requestTransport;
    }

    public void setRequestTransport(pl.com.galmelix.transport.TransportData svc) {
        this.requestTransport = svc;
    }

    public pl.com.galmelix.transport.TransportData getResponseTransport() {
        return responseTransport;
    }

    public void setResponseTransport(pl.com.galmelix.transport.TransportData svc) {
        this.responseTransport = svc;
    }

    public SigningItemElement getSecondaryInfo() {
        return secondaryInfo;
    }

    public SignatureItem getPageInfo() {
        return pageInfo;
    }

    public Document2 getFooterInfo() {
        return footerInfo;
    }

    public void setFooterInfo(Document2 footerInfo) {
        this.footerInfo = footerInfo;
    }

    public SignatureTask2 getFooterDetails() {
        return footerDetails;
    }

    public void setFooterDetails(SignatureTask2 footerDetails) {
        this.footerDetails = footerDetails;
    }

    public SignatureTaskList getHeaderInfo() {
        return headerInfo;
    }

    public void setHeaderInfo(SignatureTaskList headerInfo) {
        this.headerInfo = headerInfo;
    }

    /**
     * Stores the array reference as given, so later changes the caller makes to the array show
     * through this node.
     */
    public void setNodeKeyData(EArchiwumTask nodeKey, EArchiwumTaskItem[] nodeKeyData) {
        this.nodeKey = nodeKey;
        this.nodeKeyData = nodeKeyData;
    }

    public EArchiwumTask getNodeKey() {
        return nodeKey;
    }

    /**
     * Task and item are always replaced together, either may be null.
     */
    public void setMetaData(EncryptingTask metaInfo, EncryptingTaskItem metaDetails) {
        this.metaInfo = metaInfo;
        this.metaDetails = metaDetails;
    }

    public EncryptingTask getMetaInfo() {
        return metaInfo;
    }

    public EncryptingTaskItem getMetaDetails() {
        return metaDetails;
    }

    /**
     * Task and item are replaced together; hasSummaryInfo checks only the task.
     */
    public void setSummaryData(DecryptingTask summaryInfo, DecryptingTaskItem summaryDetails) {
        this.summaryInfo = summaryInfo;
        this.summaryDetails = summaryDetails;
    }

    public DecryptingTask getSummaryInfo() {
        return summaryInfo;
    }

    public DecryptingTaskItem getSummaryDetails() {
        return summaryDetails;
    }
    
    /**
     * Static, so one array is seen by every node; the setter replaces the reference rather than
     * copying the contents.
     */
    private static int sharedState[];
    
    public static void setSharedState(int sharedState[]) {
        TaskListTreeNode.sharedState = sharedState;
    }

    public static int[] getSharedState() {
        return TaskListTreeNode.sharedState;
    }

    /**
     * DefaultMutableTreeNode is Serializable, and a fixed identifier keeps serialized nodes
     * readable after compatible changes to this class.
     */
    private static final long serialVersionUID = 3692383156190328219L;
 
    static{
        if (getSharedState() != null){
            setSharedState(new int[3]);
        }
    }
}
