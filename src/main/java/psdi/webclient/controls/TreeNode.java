package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import psdi.mbo.MboValueData;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * One node of a Tree control; it builds its child nodes lazily from rows the owning tree supplies.
 */
public class TreeNode extends ControlInstance {

    // indicates whether the current tree node is expanded.
    private boolean expanded;

    // indicates whether the currrent tree node is started opened.
    private boolean startOpened;

    // indicates whether the current tree node has child nodes.
    private boolean hasChildNodes;

    // indicates whether the current tree node has a parent node.
    private boolean hasParentNode;

    // used to determine when the maxChildren nodes have been created.
    private int maxChildren;

    // the string used for masking data that uses the * property.
    private final String masking = "XXXXXXXXXXXXX";

    // the variable that will identify whether the data is hidden or not.
    private boolean dataHidden;

    // the reference to the owning tree.
    private Tree tree;

    // contains the data elements (attributes) for the current node.
    private Object[] nodeData;

    // a flag that holds whether this child node is the last child for the
    // current parent.
    private boolean lastChildForParent;

    // a flag that holds whether this child node is the first child for the
    // current parent.
    private boolean firstChildForParent;

    // holds the last string signature of the parent's current child nodes.
    private String currentNodeSignature;

    // determines whether the current tree node is collapsed.
    private boolean collapsed;

    /**
     * Creates a new tree node object.
     */
    public TreeNode() {
        hasChildNodes = false;
        hasParentNode = false;
        startOpened = false;
        expanded = false;
        collapsed = false;
        maxChildren = 50;
        dataHidden = false;
        tree = null;
        nodeData = null;
        lastChildForParent = false;
        firstChildForParent = false;
        currentNodeSignature = null;
    }

    /**
     * Initilaizes this object.
     */
    public void initialize() {
        // call the base class method
        super.initialize();
        // In design mode no children are loaded and maxchildren is not read.
        if (getWebClientSession().getCurrentApp().get("designmode").equals("true")) {
            return;
        }
        // The "maxchildren" property must hold an integer; a missing or non-numeric value throws
        // here.
        maxChildren = Integer.parseInt(getProperty("maxchildren"));

        // need to check to see if this node should be expanded on startup
        if (isStartOpened() == true) {
                // create the nodes
            createNodes((Object[][]) null);
                // isStartOpened stays true until the root node is
                // created.
                // Once the root node has been created set expand to false so
                // the
                // call to selectNode() does not expand the node again.
            setStartOpened(false);
                // now select the first node so the form gets filled in
                // automatically
                // we only do this when the tree first starts up
            if (tree.selectFirstNode()) {
                // Breadcrumbs are built only when the tree actually selected its first node.
                createBreadcrumbs();
            }
        }
    }

    public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        return super.render();
    }

    /**
     * Creates the nodes that are displayed for this current tree
     * node.
     *
     * @param nodes the data that makes up the children of the current node.
     * This is only used if we have to rebuild and know exactly what the nodes
     * should contain.
     */
    private void createNodes(Object nodes[][]) {
        // Each row of the children data holds at least four columns in order: object name, unique
        // id, has-children flag, has-parent flag.
        try {
            Object[][] mvdAll = null;
                // check to see if nodes is null
                // if nodes is null then that means that we have never created
                // this current node, or we do not know exactly what the nodes
                // look like
                // just get new children
                // else we know what the new children should look like
            if (nodes == null) {
                // With no data passed in, the children are queried fresh from the tree using this
                // node's object name and key value.
                mvdAll = tree.getChildren(getProperty("objectname"), getProperty("keyvalue"));
            } else { // reuse data that is already passed in
                mvdAll = nodes;
            }
                // clean up memory
            nodes = null;
                // blow away the child nodes
            clearNodes();
                // set back to null since we are repopulating the children
            currentNodeSignature = null;

                // check to see if we have a result set that is null, this will
                // be the case if there are no children for the current node.
            String settingsYValue = getWebClientSession().getSettingsProperty("YES");
            Hashtable treeNodeInfo = tree.getTreeNodeInfo();
            // The old children have already been cleared, so a null result leaves this node with
            // no children.
            if (mvdAll == null) { // kein weitere Eintrage, in dem Array mvdAll
                return;
            }
            int len = 0;
            if (mvdAll != null) {
                len = mvdAll.length;
            }
            for (int i = 0; i < len; i++) { // ausgewählte Eintrag in der mvdAll

                MboValueData[] mvd = (MboValueData[]) mvdAll[i];
                // Rows may be MboValueData arrays or plain objects; plain values are converted
                // with toString and compared against the session's YES setting.
                boolean isMboValueData = (mvd instanceof MboValueData[]);
                if (mvd == null || mvd.length <= 0) { //kein weitere Eintrage in der MvdAll
                    continue;
                }
                String nodeObjectName = null;
                String nodeUniqueId = null;
                boolean nodeHasChildren = false;
                boolean nodeHasParent = false;
                if (isMboValueData) {
                    nodeObjectName = (mvd[0] != null) ? mvd[0].getData() : "";
                    nodeUniqueId = (mvd[1] != null) ? mvd[1].getData() : "";
                    nodeHasChildren = (mvd[2] != null) ? mvd[2].getDataAsBoolean() : false;
                    nodeHasParent = (mvd[3] != null) ? mvd[3].getDataAsBoolean() : false;
                } else {
                    nodeObjectName = (mvd[0] != null) ? mvd[0].toString() : "";
                    nodeUniqueId = (mvd[1] != null) ? mvd[1].toString() : "";
                    nodeHasChildren = (mvd[2] != null) ? mvd[2].toString().equalsIgnoreCase(settingsYValue) : false;
                    nodeHasParent = (mvd[3] != null) ? mvd[3].toString().equalsIgnoreCase(settingsYValue) : false;
                }
                    // Create a tree node object
                long compId;
                if (nodeUniqueId != null && !nodeUniqueId.equals("")) {
                    // The unique id is parsed in the user's locale, so grouping separators are
                    // allowed; for example "1,234" becomes 1234 under an English locale. A blank
                    // id falls back to the row index.
                    compId = NumberFormat.getIntegerInstance(getWebClientSession().getUserInfo().getLocale()).parse(nodeUniqueId).longValue();
                } else {
                    compId = i;
                }
                // The child control id is this node's id, an underscore, then the numeric id, so
                // two rows with the same id would produce the same control id.
                TreeNode treeNode = (TreeNode) getPage().createRuntimeControlInstance(getId() + '_' + compId, "treenode", this);
                    // Put the node data into the object that is used to create
                    // this current tree node object
                treeNodeInfo.put("keyvalue", nodeUniqueId);
                treeNodeInfo.put("objectname", nodeObjectName);
                    // Add the node properties to the tree node object
                treeNode.setNodeProperties(treeNodeInfo);
                treeNode.setHasChildNodes(nodeHasChildren);
                treeNode.setHasParentNode(nodeHasParent);
                treeNode.setNodeData(mvd);
                treeNode.setTree(tree);
                // Assumes the first column is not null; the hidden flag of the object name column
                // stands for the whole node.
                treeNode.setDataHidden(mvd[0].isHidden());
                    // check to see if the parent is expanded
                    // if so then expand the child
                    // else it the default state is to be collapsed
                if (expandAllNodes() && nodeHasChildren) {// if property expandallnodes is set to true and node has children 
                    // With expandallnodes set, a child that has children opens on initialize and
                    // loads its own children recursively.
                    treeNode.setStartOpened(true);
                    treeNode.setExpanded(true);
                }
                    // Creating the WebClientEvent of type initialize
                treeNode.broadcastEvent(new WebClientEvent("initialize", treeNode.getId(), null, getWebClientSession()));
                    // We want a string the signifies all the children currently
                    // displayed under this tree node.
                    // This string will be used to compare with future queries
                    // for nodes to determine if there's a need to reRender this
                    // parent.
                    // If the new signature is different then render else skip.
                if (nodeUniqueId != null) {
                    // The stored signature only begins with the first id; each later row replaces
                    // it with "-" plus its id instead of appending.
                    if (currentNodeSignature == null) {
                        currentNodeSignature = nodeUniqueId;
                    } else {
                        currentNodeSignature = "-" + nodeUniqueId;
                    }
                }
                if (i == len - 1) {
                    treeNode.setLastChildForParent(true);
                }
                if (i == 0) {
                    treeNode.setFirstChildForParent(true);
                }
                    // mark the child as a fake overflow node if we have rendered
                    // all
                    // the nodes up to the max child limit (set in the tree
                    // properties)
                if (len > maxChildren && i == maxChildren) {
                    treeNode.setProperty("isfakenode", "true");
                    return;
                }
            } // ende von for i

        } catch (MXException mxe) {
            mxe.printStackTrace();
            // Only data errors are shown to the user; remote and other errors are only printed.
            getWebClientSession().showMessageBox(getWebClientSession().getCurrentEvent(), mxe);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the node label for this current node.
     *
     * @return the node label.
     */
    public String getNodeLabel() {
        // A fake overflow node always shows the fixed overflow message in place of data.
        boolean isBidiEnabled = BidiUtils.isBidiEnabled();
        // if this node is to display the fake/message node then return
        // from this method now
        if (isFakeMessageNode()) {
            return getWebClientSession().getMessage("jspmessages", "DrillDownOverFlowLine");
        }
        String nodeLabel = "";
        // holds the delimeter between the labels displayed in this
        // current node's label
        String delimeter = "";
        // holds the definition data that represents this node's data.
        String[] nodeAttributes = tree.getNodeDataAttributes();
        //holds an ArrayList, which contains the Hashtable values for
        // the nodes
        ArrayList treeAttribDefinition = tree.getNodeAttributeDefinition();

        //storing the size in a variable
        int len = treeAttribDefinition.size();
        String attributename = "";
        String keyAttribute = "";
        Hashtable attrib;
        boolean objectNameAdded = false;
        boolean keyAttributeAdded = false;
        // For each displayed attribute definition, every column is scanned; the object name and
        // key columns are matched on each pass, but each is added to the label only once.
        for (int j = 0; j < len; j++) {
            attrib = (Hashtable) treeAttribDefinition.get(j);
            boolean display = (attrib.get("display").toString().equals("true")) ? true : false;
            attributename = attrib.get("dataattribute").toString();
            keyAttribute = getProperty("keyattribute");

            boolean displayObjectName = getProperty("displayobjectname").equals("true");
            boolean displayKeyAttribute = getProperty("displaykeyattribute").equals("true");
            boolean isMboValueData = (nodeData instanceof MboValueData[]);
            if (display) {
                MboValueData data;
                int siz = nodeAttributes.length;
                for (int i = 0; i < siz; i++) {
                    // Column positions in the node data follow the tree's node data attributes one
                    // for one.
                    data = (MboValueData) nodeData[i];
                    boolean isHidden = false;
                    if (nodeData[i] != null) {
                        isHidden = ((MboValueData) nodeData[i]).isHidden();
                    }
                    if (isHidden) {
                        // If any column scanned is hidden, the whole label becomes the mask
                        // string, dropping any text built so far.
                        return masking;
                    }
                    if (nodeAttributes[i].equalsIgnoreCase("objectname") && displayObjectName) {
                        if (objectNameAdded) {
                            continue;
                        }
                        objectNameAdded = true;
                        String nodeLabelTemp;
                        if (isMboValueData) {
                            nodeLabelTemp = (data != null) ? data.getData() : "";
                        } else {
                            nodeLabelTemp = (data != null) ? data.toString() : "";
                        }
                        if (!isBidiEnabled) {
                            nodeLabel += delimeter + nodeLabelTemp;
                        } else {
                            nodeLabelTemp = BidiUtils.applyBidiAttributes(getProperty("objectname"), null, nodeLabelTemp, getWebClientSession().getUserInfo().getLangCode());
                            nodeLabel += BidiUtils.pushBidiString(delimeter, getWebClientSession().getMXSession()) + nodeLabelTemp;
                        }
                        // The delimiter goes before every label part except the first.
                        delimeter = tree.getNodeDelimiter();
                    } else if (nodeAttributes[i].equalsIgnoreCase(keyAttribute) && displayKeyAttribute) {
                        if (keyAttributeAdded) {
                            continue;
                        }
                        keyAttributeAdded = true;
                        data = (MboValueData) nodeData[i];
                        String nodeLabelTemp;
                        if (isMboValueData) {
                            nodeLabelTemp = (data != null) ? data.getData() : "";
                        } else {
                            nodeLabelTemp = (data != null) ? data.toString() : "";
                        }
                        if (!isBidiEnabled) {
                            nodeLabel += delimeter + nodeLabelTemp;
                        } else {
                            nodeLabelTemp = BidiUtils.applyBidiAttributes(getProperty("objectname"), keyAttribute, nodeLabelTemp, getWebClientSession().getUserInfo().getLangCode());
                            nodeLabel += BidiUtils.pushBidiString(delimeter, getWebClientSession().getMXSession()) + nodeLabelTemp;
                        }
                        delimeter = tree.getNodeDelimiter();
                    } else if (nodeAttributes[i].equalsIgnoreCase(attributename)) {
                        data = (MboValueData) nodeData[i];
                        String nodeLabelTemp;
                        if (isMboValueData) {
                            nodeLabelTemp = (data != null) ? data.getData() : "";
                        } else {
                            nodeLabelTemp = (data != null) ? data.toString() : "";
                        }
                        if (!isBidiEnabled) {
                            nodeLabel += delimeter + nodeLabelTemp;
                        } else {
                            nodeLabelTemp = BidiUtils.applyBidiAttributes(getProperty("objectname"), attributename, nodeLabelTemp, getWebClientSession().getUserInfo().getLangCode());
                            nodeLabel += BidiUtils.pushBidiString(delimeter, getWebClientSession().getMXSession()) + nodeLabelTemp;
                        }
                        delimeter = tree.getNodeDelimiter();
                    }
                }
            }

        }
        // A label starting with "****" also marks the node as fake.
        if (nodeLabel.startsWith("****")) {
            setProperty("isfakenode", "true");
        }
        return nodeLabel;
    }

    /**
     * Returns the marked for delete property of the current tree node's
     * MboSet(s).
     *
     * @return true if this current tree node's MboSet(s) are marked for
     * delete, false otherwise.
     * @exception MXException thrown if there is error retrieving marked
     * for delete value from the MBO data.
     */
    public boolean isMarkedForDelete() throws MXException {
        // check to see if we allow mark delete on this current tree
        boolean markedForDelete = false;
        // if the tree does not support the mark delete flag then return that
        // we are not marked for delete
        if (!tree.supportsMarkedForDelete()) {
            return markedForDelete;
        }
        String[] nodeAttributes = tree.getNodeDataAttributes();
        MboValueData data = null;
        // The delete flag is read only when the tree's last data attribute is "markedfordelete",
        // from the last column of this node's data.
        int deleteFlagIndex = nodeAttributes.length - 1;
        // we have to make sure it is the same size since the markedfordelete
        // attribute is added by us of the root mboset
            // retrieve the marked for delete attribute from the mbo
        if (deleteFlagIndex > 0 && nodeAttributes[deleteFlagIndex].equalsIgnoreCase("markedfordelete")) {
            data = (MboValueData) nodeData[nodeData.length - 1];
        }
        // now retrieve the marked for delete property value from the mbo data
        if (data != null && data.getTypeAsInt() == 12) {
            return data.getDataAsBoolean();
        }
        return markedForDelete;
    }

    /**
     * Copies the node properties from the given tree node info into this
     * node's properties.
     *
     * @param treeNodeInfo the node properties to apply.
     */
    public void setNodeProperties(Hashtable treeNodeInfo) {
        // Every key listed must be present in the table; a missing key throws a
        // NullPointerException.
        setProperty("keyvalue", treeNodeInfo.get("keyvalue").toString());
        setProperty("objectname", treeNodeInfo.get("objectname").toString());
        setProperty("keyattribute", treeNodeInfo.get("keyattribute").toString());
        setProperty("restrictactionon", treeNodeInfo.get("restrictactionon").toString());
        setProperty("nodeevent", treeNodeInfo.get("nodeevent").toString());
        setProperty("image", treeNodeInfo.get("image").toString());
        setProperty("returnattribute", treeNodeInfo.get("returnattribute").toString());
        setProperty("displayobjectname", treeNodeInfo.get("displayobjectname").toString());
        setProperty("selectimage", treeNodeInfo.get("selectimage").toString());
        setProperty("classname", treeNodeInfo.get("classname").toString());
        setProperty("enablereturn", treeNodeInfo.get("enablereturn").toString());
        setProperty("displaykeyattribute", treeNodeInfo.get("displaykeyattribute").toString());
        setProperty("displaynodeimage", treeNodeInfo.get("displaynodeimage").toString());
        setProperty("collapsedimage", treeNodeInfo.get("collapsedimage").toString());
        setProperty("expandedimage", treeNodeInfo.get("expandedimage").toString());
        setProperty("expandallnodes", treeNodeInfo.get("expandallnodes").toString());
        setProperty("nochildrenimage", treeNodeInfo.get("nochildrenimage").toString());
        setProperty("waitimage", treeNodeInfo.get("waitimage").toString());
        setProperty("overflowimage", treeNodeInfo.get("overflowimage").toString());
        setProperty("isfakenode", treeNodeInfo.get("isfakenode").toString());
        setProperty("maxchildren", treeNodeInfo.get("maxchildren").toString());
        setProperty("enableselectnode", treeNodeInfo.get("enableselectnode").toString());
        setProperty("expandonselect", treeNodeInfo.get("expandonselect").toString());
    }

    public void selectnode() throws MXException, RemoteException {
        // if the current node has a key value then handle the select event
        // this is done so the tree doesn't go select the fake/"*" node
        String selectedUniqueId = getProperty("keyvalue");
        // Only nodes with a key value are selected in the tree, so the fake overflow node is
        // skipped; breadcrumbs are rebuilt either way.
        if (selectedUniqueId != null && !selectedUniqueId.equals("")) {
            getWebClientSession().getCurrentApp().put("selectnodeevent", "true");
            tree.setUniqueIdValue(selectedUniqueId);
            tree.setSelectedNode(this);
            // Delegate Select EVent to Tree Object
            tree.selectnode();
            tree.setRefreshTree(false);
            // A collapsed node opens on select when expandonselect is true.
            if (!expanded && getProperty("expandonselect").equalsIgnoreCase("true")) {
                togglechildren();
            }
        }
        createBreadcrumbs();
    }

    /**
     * This is where the record that is associated to the tree node is
     * selected.
     *
     * @return the success code that determines whether the follow up events
     * should be handled.
     * @exception MXException thrown if there is an error selecting the
     * record.
     * @exception RemoteException thrown if there is a network remote error.
     */
    public int selectrecord() throws MXException, RemoteException
    {
        // Selects the record without expanding; the return code 2 is passed back to the event
        // handler.
        getWebClientSession().getCurrentApp().put("selectrecordevent", "true");
        tree.setSelectedNode(this);
        // Delegate Select Tree Object
        tree.selectnode();
        tree.setRefreshTree(false);
        createBreadcrumbs();
        return 2;
    }

    /**
     * This gets called when the trow collapse and expand gets clicked.
     *
     */
    public void togglechildren() throws MXException, RemoteException {
        // Set Indicator for Refresh Tree
        if (expanded) {
            // Collapsing also selects the node, so the record follows the node being closed.
            tree.setLastSelectedNodeIdNull();
            selectnode();
            // Collapse Node
            setExpanded(false);
            setCollapsed(true);
        } else {
            if (tree.checkForNewNodes() == true) {
                // have the tree redo the query and createNodes
                // when it reaches this current entry
                // call setNeedsRender(true)
                // this will call the preRender() that will setup checks
                // that will make sure the right nodes are expanded
                if (hasChildElements() == false) {
                    // Children are created on the first expand only.
                    createNodes((Object[][]) null);
                } else {
                    Object[][] mvdAll = tree.getChildren(getProperty("objectname"), getProperty("keyvalue"));
                    String newNodeSignature = getNewChildrenSignature(mvdAll);
                    // Compared by reference, so two equal strings built separately still count as
                    // different and the children are rebuilt.
                    if (newNodeSignature != currentNodeSignature) {
                        tree.setLastSelectedNodeIdNull();
                        createNodes(mvdAll);
                    } else {
                        Iterator i = getChildren().iterator();
                        ControlInstance child;
                        while (i.hasNext()) {
                            child = (ControlInstance) i.next();
                            // Existing children are reused and only flagged for render.
                            child.setNeedsRender(true);
                        }
                    }
                }
            } else if (hasChildElements() == false) {
                createNodes((Object[][]) null);
            } else {
                Iterator i = getChildren().iterator();
                ControlInstance child;
                while (i.hasNext()) {
                    child = (ControlInstance) i.next();
                    child.setNeedsRender(true);
                }
            }
            // Expand Node
            setCollapsed(false);
            setExpanded(true);
        }
        tree.setRefreshTree(false);
    }
    
    /**
     * This method removes all the children of this current node from the
     * runtime node tree.
     */
    private void clearNodes() {
        ControlInstance child;
        WebClientRuntime wcRuntime = WebClientRuntime.getWebClientRuntime();
        java.util.List children = getChildren();

        // Children are copied to a separate list first so removal does not change the list being
        // iterated.
        ArrayList toDelete = new ArrayList();
        //  Collect the nodes to remove.
        Iterator index = children.listIterator();
        while (index.hasNext()) {
            child = (ControlInstance) index.next();
            toDelete.add(child);
        }
        //  Now get rid of the individual nodes.
        int len = toDelete.size();
        for (int i = 0; i < len; i++) {
            wcRuntime.removeControl((ControlInstance) toDelete.get(i));
            ((ControlInstance) toDelete.get(i)).cleanup();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean expandAllNodes() {
        return getProperty("expandallnodes").equals("true");
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Returns whether this node is started opened...
     *
     * @return the boolean that indicates whether this node is started
     * opened.
     */
    public boolean isStartOpened() {
        return startOpened;
    }

    /**
     * Sets whether this node is started opened.
     *
     * @param startOpened true if this node is started opened, false
     * otherwise.
     */
    public void setStartOpened(boolean startOpened) {
        this.startOpened = startOpened;
    }

    public boolean hasChildNodes() {
        return hasChildNodes;
    }

    public void setHasChildNodes(boolean hasChildNodes) {
        this.hasChildNodes = hasChildNodes;
    }

    public boolean hasParentNode() {
        return hasParentNode;
    }

    public void setHasParentNode(boolean hasParentNode) {
        this.hasParentNode = hasParentNode;
    }

    /**
     * Returns the data for this node.
     *
     * @return the Mbo data elements that describe this node.
     */
    public Object[] getNodeData() {
        return nodeData;
    }

    /**
     * Sets the data elements for this node.
     *
     * @param nodeData the Mbo data elements that describe this node.
     */
    public void setNodeData(Object[] nodeData) {
        this.nodeData = nodeData;
    }

    /**
     * Returns the reference to the tree that this node belongs to.
     */
    public Tree getTree() {
        return tree;
    }

    /**
     * Sets the reference to the tree that this node belongs to.
     *
     * @param tree the reference to the tree that owns this node.
     */
    public void setTree(Tree tree) {
        this.tree = tree;
    }

    /**
     * Returns whether this node is collapsed or not.
     *
     * @return true if this node is collapsed, false otherwise.
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Sets whether this node is collapsed or not.
     *
     * @param collapsed whether this node is collapsed or not.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * This method determines whethet the current node is the fake
     * node to display in an overflow case.
     */
    public boolean isFakeMessageNode() {
        return (getProperty("isfakenode").equals("true"));
    }

    /**
     * This method creates the breadcrumb trail that will be rendered in
     * the case the user navigates down the tree.
     */
    public void createBreadcrumbs() {
        // if we are not using bread crumbs then we just want to return
        if (!getTree().isBoundToBreadcrumbs()) {
            return;
        }
        ArrayList crumbs = new ArrayList();
        ArrayList crumbPath = new ArrayList();
        TreeNode node = this;
        // Walks up from this node to the child of the tree, adding each crumb at the front so the
        // list runs root first.
        while (node != null) {
            Hashtable crumbData = new Hashtable();
            crumbData.put("label", node.getNodeLabel());
            crumbData.put("uniqueid", node.getProperty("keyvalue"));
            // if we are selecting this current node then we want to
            // set the breadcrumb as selected (to remove the breadcrumb
            // link)
            // else we want to create the link to that current node
            if (this == node) {
                crumbData.put("selected", "true");
            } else {
                crumbData.put("selected", "false");
            }
            // Only this node is marked selected; its ancestors become links.
            crumbs.add(0, crumbData);
            crumbPath.add(0, node);
            // get the parent instance of this current node
            // since we know that we have reached the root once we
            // hit the tree control instance which contains this
            // current node
            // then we want to exit this loop so we don't go up
            ControlInstance parentInstance = node.getParentInstance();
            if (parentInstance instanceof Tree) {
                break;
            }
            // this control instance must be the tree node so we know
            // that we can cast it to TreeNode object
            node = (TreeNode) node.getParentInstance();
        }
        getTree().setBreadcrumbPath(crumbPath);
        getTree().setBreadcrumbs(crumbs);
    }

    private boolean isInBreadcrumPath() {
        ArrayList path = getTree().getBreadcrumbPath();
        if (path == null) {
            return false;
        }
        int len = path.size();
        TreeNode node = null;
        for (int i = 0; i < len; i++) {
            node = (TreeNode) path.get(i);
            if (node == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method determines whethet the current node is the last node
     * in the children for that parent node.
     */
    public boolean isLastChildForParent() {
        return lastChildForParent;
    }

    public void setLastChildForParent(boolean lastNode) {
        this.lastChildForParent = lastNode;
    }

    /**
     * This method determines whethet the current node is the first child node
     * in the children for that parent node.
     *
     * @return this current node.
     */
    public boolean isFirstChildForParent() {
        return firstChildForParent;
    }

    /**
     * Sets the first child for parent boolean value.
     *
     * @param firstChildForParent set this to true if this current node is the
     * first child of the given parent node.
     */
    public void setFirstChildForParent(boolean firstChildForParent) {
        this.firstChildForParent = firstChildForParent;
    }

    public String getKeyValue() {
        // Nodes with no key value report "UNDEFINED".
        String keyValue = "UNDEFINED";
        String key = getProperty("keyvalue");
        if (key != null && !key.equals("")) {
            keyValue = key;
        }
        return keyValue;
    }

    /**
     * This method gets a boolean value for whether this node's data
     * is hidden or not.
     */
    public boolean isDataHidden() {
        return dataHidden;
    }

    /**
     * Sets a boolean value for whether this node's data is hidden or not.
     *
     * @param setDataHidden the flag that holds whether the data is hidden or not.
     */
    public void setDataHidden(boolean setDataHidden) {
        this.dataHidden = setDataHidden;
    }

    /**
     * This method determines if the first branch (children nodes) have changed.
     */
    private String getNewChildrenSignature(Object[][] mvdAll) {
        // need to generate the string signature of all the children
        // id's to compare with the last stored child id's
        String newChildrenSignature = "";
        // Builds "-id" for every nonempty row, for example rows 7 and 9 give "-7-9"; rows with no
        // columns are skipped.
        int len = mvdAll.length;
        for (int i = 0; i < len; i++) {
            MboValueData[] mvd = (MboValueData[]) mvdAll[i];
            boolean isMboValueData = (mvd instanceof MboValueData[]);
            if (mvd == null || mvd.length <= 0) {
                continue;
            }
            String nodeUniqueId = null;
            if (isMboValueData) {
                nodeUniqueId = (mvd[1] != null) ? mvd[1].getData() : "";
            } else {
                nodeUniqueId = (mvd[1] != null) ? mvd[1].toString() : "";
            }
            newChildrenSignature += "-" + nodeUniqueId;
        }
        return newChildrenSignature;
    }
}
