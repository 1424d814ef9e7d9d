package com.fenrevia.pdf.acroforms.xfa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the mapping of the dom and som, so their nodes can be linked together
 */
final class XFADataMapping {

    public static final String MAPPED = "mapped";

    private XFADataMapping() {
    }

    /**
     * A standard mapping between the som and dom
     * @param dom This is the xfa Data dataSet represented in Document form
     * @param som This is the xfa Template represented in Document form
     */
    public static void doStandardMapping(Element dom, Element som) {
        // Groups data children by element name; LinkedHashMap keeps names in order of first
        // appearance, so mapping follows document order.
        LinkedHashMap<String, List<Element>> dHold = new LinkedHashMap<String, List<Element>>();

        NodeList dList = dom.getChildNodes();
        initializeHold(dHold, dList);

        Iterator<String> itr = dHold.keySet().iterator();
        while (itr.hasNext()) {
            final String dn = itr.next();
            final List<Element> arr = new ArrayList<Element>();
            final List<Element> dnList = dHold.get(dn);

            int dLen = dnList.size();
            // Lists are only created holding one element, so dLen is never 0 here.
            if (dLen == 1) {    //don't need to look for coverage issues if I know for certain only one of these exists
                setSingleValue(som, dn, arr, dnList);
            } else if (dLen > 1 && isDataValue(dnList.get(0))) {    //allow for multiple instances of same value
                findDomDownMulti(som, dn, arr);

                final int ii = Math.min(arr.size(), dnList.size());
                for (int i = 0; i < ii; i++) {
                    final Element found = arr.get(i);
                    // Only fields and exclusion groups take a value; other matched template nodes
                    // get nothing.
                    if (isField(found) || isExclGroup(found)) {
                        XBox.addCustomData(found, dnList.get(i).getTextContent());
                    }
                }

            } else {
                // A single-name group whose first entry has children, that is, repeated records,
                // goes to the general case.
                setGeneralCase(som, dn, arr, dnList, dLen);
            }
        }
    }

    /**
     * Standard mapping, used when there are multiple instances of dataDescription pairs
     */
    private static void setGeneralCase(Element som, String dn, List<Element> arr, List<Element> dnList, int dLen) {
        findDomDownMulti(som, dn, arr);

        final int formLen = arr.size();
        if (formLen > 0) {  //if not zero there is at least one instance to map to
            // Pairs the i-th data node with the i-th template node and marks both, then maps their
            // children.
            if (dLen <= formLen) {  //if number of data is <= number of SOM to map to, we use the SOM multiples already in place
                for (int i = 0; i < dLen; i++) {
                    dnList.get(i).setAttribute(MAPPED, MAPPED);
                    arr.get(i).setAttribute(MAPPED, MAPPED);
                    doStandardMapping(dnList.get(i), arr.get(i));
                }
            } else{
                final int diff = dLen - formLen;
                final Element zeroForm = arr.get(0);

                // Only subform-type nodes can be grown, and only when XOccur reports them dynamic.
                // Otherwise the pairing below simply stops at the smaller count.
                if(isForm(zeroForm)){   //if it is a multiple instance of Form, clone to correct number

                    XOccur occur = new XOccur(zeroForm);
                    if(occur.isDynamic()){
                        for (int i = 0; i < diff; i++) {
                            final Node clone = zeroForm.cloneNode(true);
                            XFAFormStream.insertAfterCurrent(clone, zeroForm);
                        }
                    }
                    // The clones are now in the template tree, so the old match list is stale and
                    // must be rebuilt before pairing.
                    arr.clear();        //clear and find again, as new clones are added to dom
                    findDomDownMulti(som, dn, arr);

                    final int mm = Math.min(arr.size(), dnList.size());
                    for (int i = 0; i < mm; i++) {
                        dnList.get(i).setAttribute(MAPPED, MAPPED);
                        arr.get(i).setAttribute(MAPPED, MAPPED);
                        doStandardMapping(dnList.get(i), arr.get(i));
                    }
                } else {    //if it isn't a Form put the numbers on the DOM data side as can be dropped if no data is there
                    for (int i = 0; i < formLen; i++) {
                        dnList.get(i).setAttribute(MAPPED, MAPPED);
                        doStandardMapping(dnList.get(i), arr.get(i));
                    }
                }
            }
        } else {
            // No template node of this name exists, so each data node's children are matched
            // against the same template level.
            for (Element aDnList : dnList) {
                doStandardMapping(aDnList, som);
            }
        }
    }

    /**
     * Standard mapping, used when there is only one Description-Data pair
     */
    private static void setSingleValue(Element som, String dn, List<Element> arr, List<Element> dnList) {
        // The template may hold more than one match, and only the first in depth-first order is
        // used.
        findDomDownSingle(som, dn, arr);

        Element toLook = dnList.get(0);
        if (!arr.isEmpty()) {
            Element found = arr.get(0);

            // The data node is marked even when the match is neither a field nor an exclGroup and
            // takes no value.
            toLook.setAttribute(MAPPED, MAPPED);
            if (isDataValue(toLook)) {
                if (isField(found) || isExclGroup(found)) {
                    XBox.addCustomData(found, toLook.getTextContent());
                }
                //will have mapped to a blank subform
            } else {
                found.setAttribute(MAPPED, MAPPED);
                doStandardMapping(toLook, found);
            }
        } else {
            // With no match, the data node's children are searched from the same template level.
            doStandardMapping(toLook, som);
        }
    }

    /**
     * The top level call to get the dom data. No other way when data is dropped into them
     */
    private static void initializeHold(LinkedHashMap<String, List<Element>> dHold, NodeList dList) {
        final int ii = dList.getLength();
        for (int i = 0; i < ii; i++) {
            final Node it = dList.item(i);

            if (it.getNodeType() == Node.ELEMENT_NODE) {
                final Element itEle = (Element) it;
                // Names are trimmed, and elements whose trimmed name is empty are never mapped.
                final String name = it.getNodeName().trim();

                if (!name.isEmpty()) {
                    List<Element> temp;

                    if (dHold.containsKey(name)) {
                        temp = dHold.get(name);
                        temp.add(itEle);

                    } else {
                        temp = new ArrayList<Element>();
                        temp.add(itEle);
                        dHold.put(name, temp);
                    }
                }
            }
        }
    }

    /**
     * Find fields that are bind referenced and try and match them up to the dom
     */
    public static void doRecordRefMapping(Element dom, Element som) {
        //get children
        NodeList sList = som.getChildNodes();
        int ii = sList.getLength();

        for (int i = 0; i < ii; i++) {
            Node it = sList.item(i);

            if (it.getNodeType() == Node.ELEMENT_NODE) {
                Element itEle = (Element) it;

                // Only the first bind child decides this; see isDataRef.
                if (isDataRef(itEle)) {
                    XOccur occur = new XOccur(itEle);
                    final String bindName = occur.getRefBindName();
                    Element searchingDom = dom;

                    // Dotted paths are walked one segment at a time from the data root. Anything
                    // else, or a non-field, is searched deeper in the template with the same data
                    // root.
                    if (bindName.contains(".") && (isField(itEle) || isExclGroup(itEle))) { //only the more direct paths
                        String[] bindArr = bindName.split("\\.");

                        boolean canLoop = true;
                        outer:
                        for (String bn : bindArr) {
                            if (canLoop) {

                                if (!bn.endsWith("]")) {
                                    //simple find by name
                                    NodeList bList = searchingDom.getElementsByTagName(bn);
                                    // getElementsByTagName searches all descendants. Each
                                    // non-value match replaces searchingDom, so the next segment
                                    // searches under the last one seen.
                                    for (int j = 0, jj = bList.getLength(); j < jj; j++) {
                                        Element tempD = (Element) bList.item(j);

                                        if (isDataValue(tempD)) {   //map and quit
                                            XBox.addCustomData(itEle, tempD.getTextContent());
                                            tempD.setAttribute(MAPPED, MAPPED); //so it won't appear twice

                                            // Clearing canLoop makes the remaining path segments
                                            // do nothing once a value is mapped.
                                            canLoop = false;
                                            continue outer;
                                        }
                                        searchingDom = tempD;
                                    }

                                } else {
                                    //find by name and allow for indexes
                                    final String bs = bn.substring(0, bn.indexOf('['));
                                    NodeList bList = searchingDom.getElementsByTagName(bs);

                                    // For example, "item[2]" gives name "item" and index "2".
                                    final String pSearch = bn.substring(bn.lastIndexOf('[') + 1, bn.lastIndexOf(']'));
                                    if ("*".equals(pSearch)) {
                                        // The "[*]" form maps the first value element found among
                                        // the matches.
                                        for (int j = 0, jj = bList.getLength(); j < jj; j++) {
                                            Element tempD = (Element) bList.item(j);

                                            if (isDataValue(tempD)) {
                                                XBox.addCustomData(itEle, tempD.getTextContent());
                                                tempD.setAttribute(MAPPED, MAPPED);

                                                canLoop = false;
                                                continue outer;
                                            }
                                            searchingDom = tempD;
                                        }
                                    } else {
                                        // The index is 0-based over all matching descendants and
                                        // must be numeric, or parseInt throws
                                        // NumberFormatException. An out-of-range index leaves
                                        // searchingDom unchanged for the next segment.
                                        final int point = Integer.parseInt(pSearch);
                                        if (bList.getLength() > point) {
                                            Element tempD = (Element) bList.item(point);

                                            if (isDataValue(tempD)) {
                                                XBox.addCustomData(itEle, tempD.getTextContent());
                                                tempD.setAttribute(MAPPED, MAPPED);
                                                // Ends the whole path walk, like clearing canLoop.
                                                break;
                                            }
                                            searchingDom = tempD;
                                        }

                                    }
                                }
                            }
                        }
                    } else {
                        doRecordRefMapping(dom, itEle);
                    }
                    //non Form or Field elements
                } else {
                    doRecordRefMapping(dom, itEle);
                }
            }
        }
    }

    /**
     * Top level call to try and find mappings configured to be global
     */
    public static void doGlobalMapping(Element dom, Element som) {
        NodeList sList = som.getChildNodes();
        int ii = sList.getLength();

        for (int i = 0; i < ii; i++) {
            Node it = sList.item(i);

            if (it.getNodeType() == Node.ELEMENT_NODE) {
                Element itEle = (Element) it;

                // A global field takes the text of the first data element with the same name
                // anywhere under dom. The search does not descend further below that field.
                if (isGlobal(itEle) && (isField(itEle) || isExclGroup(itEle))) {
                    final String search = itEle.getAttribute("name");
                    NodeList result = dom.getElementsByTagName(search);
                    if (result.getLength() > 0) {
                        XBox.addCustomData(itEle, result.item(0).getTextContent());
                    }

                } else {
                    // Recursion only goes through nodes that are not global fields or exclGroups.
                    doGlobalMapping(dom, itEle);
                }
            }
        }
    }

    /**
     * Look for an Element, from the som, that matches the given name. The search stops at the first match
     * @param nodeObj what to start searching from (beginning is the Root Element of the xfa stream)
     * @param search name to search for
     * @param arr where to send the results
     */
    private static void findDomDownSingle(Element nodeObj, String search, List<Element> arr) {
        // The return on a match leaves only this level. The calling level keeps looping, so arr
        // can collect more than one match, and callers use index 0.
        NodeList nodeList = nodeObj.getChildNodes();
        final int ii = nodeList.getLength();

        for (int i = 0; i < ii; i++) {
            final Node li = nodeList.item(i);
            Element ele;

            if (li.getNodeType() == Node.ELEMENT_NODE) {
                ele = (Element) li;
                XOccur occur = new XOccur(ele);

                // A bind ref name takes precedence over the name attribute.
                final String bindName = (occur.getRefBindName() != null) ? occur.getRefBindName() : ele.getAttribute("name");
                //the tests aren't necessary here as it gets the direct named correct element, but makes sure not to get the trans of a repeating group
                if (bindName.equals(search) && !isTransient(ele) && !"area".equals(ele.getNodeName())
                        && !"exclGroup".equals(ele.getParentNode().getNodeName())) {

                    // A matched node's own subtree is not searched.
                    arr.add(ele);
                    //no need to search further after match is found
                    return;
                }
            } else {
                continue;   //non-element nodes have no sub-tree to search
            }
            findDomDownSingle(ele, search, arr);
        }
    }

    /**
     * Look for all Elements, from the som, that matches the given name
     * @param nodeObj what to start searching from (beginning is the Root Element of the xfa stream)
     * @param search name to search for
     * @param arr where to send the results
     */
    private static void findDomDownMulti(Element nodeObj, String search, List<Element> arr) {
        NodeList nodeList = nodeObj.getChildNodes();
        final int ii = nodeList.getLength();

        for (int i = 0; i < ii; i++) {
            final Node li = nodeList.item(i);
            Element ele;

            if (li.getNodeType() == Node.ELEMENT_NODE) {
                ele = (Element) li;

                XOccur occur = new XOccur(ele);
                final String bindName = (occur.getRefBindName() != null) ? occur.getRefBindName() : ele.getAttribute("name");

                //the tests aren't necessary here as it gets the direct named correct element, but makes sure not to get the trans of a repeating group
                if (bindName.equals(search) && !isTransient(ele) && !"area".equals(ele.getNodeName())
                        && !"exclGroup".equals(ele.getParentNode().getNodeName())) {

                    // Unlike the single search, matched nodes are also searched below, so nested
                    // same-name matches are collected in pre-order.
                    arr.add(ele);
                }
            } else {
                continue;
            }
            findDomDownMulti(ele, search, arr);
        }
    }

    /**
     * Test for global match
     */
    private static boolean isGlobal(Element ele) {
        // Only the first child named bind is checked; later ones are ignored.
        int ii = ele.getChildNodes().getLength();
        for (int i = 0; i < ii; i++) {
            Node temp = ele.getChildNodes().item(i);
            if ("bind".equals(temp.getNodeName())) {
                Element tEle = (Element) temp;
                return "global".equals(tEle.getAttribute("match"));
            }
        }
        return false;
    }

    /**
     * Test for data match
     */
    private static boolean isDataRef(Element ele) {
        int ii = ele.getChildNodes().getLength();
        for (int i = 0; i < ii; i++) {
            Node temp = ele.getChildNodes().item(i);
            if ("bind".equals(temp.getNodeName())) {
                Element tEle = (Element) temp;
                return "dataRef".equals(tEle.getAttribute("match"));
            }
        }
        return false;
    }

    /**
     * Test if field (or Form object) is just for drawing/printing purposes
     */
    private static boolean isTransient(Element ele) {
        // Unnamed nodes cannot be bound by name, so they count as transient.
        if (ele.getAttribute("name").isEmpty()) {
            return true;
        }
        int ii = ele.getChildNodes().getLength();
        for (int i = 0; i < ii; i++) {
            Node temp = ele.getChildNodes().item(i);
            if ("bind".equals(temp.getNodeName())) {
                Element tEle = (Element) temp;
                return "none".equals(tEle.getAttribute("match"));
            }
        }
        return false;
    }

    /**
     * Test if data is of a value, i.e., not a tree, and has a value
     */
    private static boolean isDataValue(Element dom) {
        final int domChildLen = dom.getChildNodes().getLength();

        // True only for no children or exactly one text child. A lone CDATA or comment child makes
        // it not a value.
        return domChildLen == 0 || (domChildLen == 1 && dom.getChildNodes().item(0).getNodeType() == Node.TEXT_NODE);
    }

    //Shortcuts for naming comparisons
    private static boolean isForm(Element node) {
        // The prefix match covers any node name starting with "subform", for example subformSet.
        return node.getNodeName().startsWith("subform");
    }

    private static boolean isField(Element node) {
        return "field".equals(node.getNodeName());
    }

    private static boolean isExclGroup(Element node) {
        return "exclGroup".equals(node.getNodeName());
    }
}
