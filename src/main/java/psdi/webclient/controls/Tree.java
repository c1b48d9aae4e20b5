package psdi.webclient.controls;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MaxType;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * A tree of the records of one object linked by a parent attribute ("parentattribute") to the key
 * attribute ("keyattribute") of their parent record. The root node lists the records with no parent;
 * each node's children are read when the node opens. Selecting a node makes its record the current
 * record of the tree's data bean.
 */
public class Tree extends DatasrcInstance
{
	/** Properties handed to every node; see TreeNode.setNodeProperties. */
	private static final String[] NODE_PROPERTIES = { "keyvalue", "objectname", "keyattribute", "restrictactionon", "nodeevent", "image",
		"returnattribute", "displayobjectname", "selectimage", "classname", "enablereturn", "displaykeyattribute", "displaynodeimage",
		"collapsedimage", "expandedimage", "expandallnodes", "nochildrenimage", "waitimage", "overflowimage", "isfakenode", "maxchildren",
		"enableselectnode", "expandonselect" };

	private TreeNode selectedNode = null;
	private String uniqueIdValue = null;
	private String lastSelectedNodeId = null;
	private boolean refreshTree = false;
	private boolean boundToBreadcrumbs = false;
	private ArrayList breadcrumbPath = null;
	private ArrayList breadcrumbs = null;
	private boolean firstNodeSelected = false;

	/**
	 * Creates the root node, which opens at once and lists the records that have no parent.
	 */
	public void initialize()
	{
		super.initialize();
		// A tree that already holds a root node keeps it, so initializing again never adds a
		// second root. In design mode no runtime node is made.
		if (hasRootNode() || getWebClientSession().getDesignmode())
			return;
		TreeNode root = (TreeNode) getPage().createRuntimeControlInstance(getId() + "_root", "treenode", this);
		Hashtable info = getTreeNodeInfo();
		// An empty key value marks the root. For it, getChildren reads the records whose parent
		// attribute is null.
		info.put("keyvalue", "");
		root.setNodeProperties(info);
		root.setTree(this);
		root.setHasChildNodes(true);
		root.setStartOpened(true);
		root.setExpanded(true);
		// The event is sent only after the properties and the open state are set on the root.
		root.broadcastEvent(new psdi.webclient.system.controller.WebClientEvent("initialize", root.getId(), null, getWebClientSession()));
	}

	private boolean hasRootNode()
	{
		for (BaseInstance child : getChildren())
			if (child instanceof TreeNode)
				return true;
		return false;
	}

	private String prop(String name, String dflt)
	{
		String value = getProperty(name);
		return WebClientRuntime.isNull(value) ? dflt : value;
	}

	/**
	 * The node properties, taken from this tree's own properties.
	 */
	public Hashtable getTreeNodeInfo()
	{
		Hashtable<String, String> info = new Hashtable<String, String>();
		for (String name : NODE_PROPERTIES)
			info.put(name, prop(name, ""));
		// These puts replace the empty values the loop set. For example, a tree with no
		// maxchildren gives its nodes "50". The object name is always upper case, and isfakenode
		// is always "false" whatever the tree says.
		info.put("objectname", prop("objectname", "").toUpperCase());
		info.put("maxchildren", prop("maxchildren", "50"));
		info.put("displaykeyattribute", prop("displaykeyattribute", "true"));
		info.put("isfakenode", "false");
		return info;
	}

	/**
	 * The attributes a node label is made of: the child controls naming a dataattribute, or else
	 * the key attribute.
	 */
	public ArrayList getNodeAttributeDefinition()
	{
		ArrayList<Hashtable<String, String>> defs = new ArrayList<Hashtable<String, String>>();
		for (BaseInstance child : getChildren())
		{
			// Nodes are children of the tree too. Only the other child controls describe label
			// attributes.
			if (child instanceof TreeNode)
				continue;
			String attr = child.getProperty("dataattribute");
			if (!WebClientRuntime.isNull(attr))
			{
				Hashtable<String, String> def = new Hashtable<String, String>();
				def.put("dataattribute", attr.toUpperCase());
				def.put("display", "false".equals(child.getProperty("display")) ? "false" : "true");
				defs.add(def);
			}
		}
		// With no child control naming a dataattribute, a node's label is its key value.
		if (defs.isEmpty())
		{
			Hashtable<String, String> def = new Hashtable<String, String>();
			def.put("dataattribute", prop("keyattribute", "").toUpperCase());
			def.put("display", "true");
			defs.add(def);
		}
		return defs;
	}

	/**
	 * Column names of a node's data: object name, unique id, has-children, has-parent, the key
	 * attribute and then the label attributes.
	 */
	public String[] getNodeDataAttributes()
	{
		ArrayList<String> names = new ArrayList<String>();
		names.add("objectname");
		names.add("uniqueid");
		names.add("haschildren");
		names.add("hasparent");
		// The first five positions are fixed, because getChildren fills 0 to 3 itself and reads
		// from 4 on by name. A label attribute already listed is not added again, so a label on
		// the key attribute adds no column.
		names.add(prop("keyattribute", "").toUpperCase());
		for (Object def : getNodeAttributeDefinition())
		{
			String attr = (String) ((Hashtable) def).get("dataattribute");
			if (!names.contains(attr))
				names.add(attr);
		}
		return names.toArray(new String[names.size()]);
	}

	public String getNodeDelimiter()
	{
		return prop("nodedelimiter", " ");
	}

	public boolean supportsMarkedForDelete()
	{
		return false;
	}

	private MboSetRemote newSet(String objectName) throws MXException, RemoteException
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet(objectName, getWebClientSession().getUserInfo());
		set.setQbeExactMatch(true);
		return set;
	}

	/**
	 * The child records of the record with the given unique id, or the records with no parent when
	 * the id is empty; one row of node data per record, at most maxchildren rows.
	 */
	public Object[][] getChildren(String objectName, String uniqueId) throws MXException, RemoteException
	{
		String keyAttr = prop("keyattribute", "").toUpperCase();
		// With no parentattribute set, the parent link is the PARENT attribute.
		String parentAttr = prop("parentattribute", "PARENT").toUpperCase();
		MboSetRemote set = newSet(objectName);
		try
		{
			if (WebClientRuntime.isNull(uniqueId))
				set.setWhere(parentAttr + " is null");
			else
			{
				MboSetRemote parentSet = newSet(objectName);
				MboRemote parent = null;
				try
				{
					// The parent is found by its unique id. Its children are then found by the
					// parent's key value, since the tree links the parent attribute to the key
					// attribute, not to the unique id.
					parentSet.setQbe(parentSet.getMboSetInfo().getUniqueIDName(), "=" + uniqueId);
					parentSet.reset();
					parent = parentSet.getMbo(0);
					// A parent that no longer exists gives null, not an empty array.
					if (parent == null)
						return null;
					set.setQbe(parentAttr, "=" + parent.getString(keyAttr));
				}
				finally
				{
					parentSet.close();
				}
			}
			set.setOrderBy(keyAttr);
			set.reset();
			String[] attrs = getNodeDataAttributes();
			// At most maxchildren rows come back, in key order. For example, 80 children with
			// maxchildren 50 give the first 50. A value that is not a number throws
			// NumberFormatException.
			int max = Integer.parseInt(prop("maxchildren", "50"));
			ArrayList<Object[]> rows = new ArrayList<Object[]>();
			for (int i = 0; i < max; i++)
			{
				MboRemote mbo = set.getMbo(i);
				if (mbo == null)
					break;
				MboValueData[] row = new MboValueData[attrs.length];
				row[0] = new MboValueData("objectname", new MaxType(MaxType.ALN, objectName));
				row[1] = new MboValueData("uniqueid", new MaxType(MaxType.ALN, Long.toString(mbo.getUniqueIDValue())));
				// Each row costs one more query to learn whether its record has children.
				row[2] = new MboValueData("haschildren", new MaxType(MaxType.YORN, Boolean.valueOf(hasChildren(objectName, parentAttr, mbo.getString(keyAttr)))));
				// hasparent is false only for the rows under the root.
				row[3] = new MboValueData("hasparent", new MaxType(MaxType.YORN, Boolean.valueOf(!WebClientRuntime.isNull(uniqueId))));
				for (int a = 4; a < attrs.length; a++)
					row[a] = mbo.getMboValueData(attrs[a]);
				rows.add(row);
			}
			return rows.toArray(new Object[rows.size()][]);
		}
		finally
		{
			set.close();
		}
	}

	private boolean hasChildren(String objectName, String parentAttr, String key) throws MXException, RemoteException
	{
		// A record with an empty key can have no children, since children are matched by key
		// value.
		if (WebClientRuntime.isNull(key))
			return false;
		MboSetRemote set = newSet(objectName);
		try
		{
			set.setQbe(parentAttr, "=" + key);
			set.reset();
			return set.getMbo(0) != null;
		}
		finally
		{
			set.close();
		}
	}

	/**
	 * Selects the root's first node on the tree's first start; returns true when a node was
	 * selected.
	 */
	public boolean selectFirstNode()
	{
		// This runs once per tree. selectfirstnode defaults to "true", and any other value (case
		// ignored) turns it off. The flag is set before the attempt, so a failed selection is not
		// tried again.
		if (firstNodeSelected || !"true".equalsIgnoreCase(prop("selectfirstnode", "true")))
			return false;
		firstNodeSelected = true;
		for (BaseInstance root : getChildren())
		{
			if (root instanceof TreeNode)
			{
				// The first node under the root is the first record with no parent, in key order.
				for (BaseInstance node : root.getChildren())
				{
					if (node instanceof TreeNode)
					{
						try
						{
							((TreeNode) node).selectrecord();
							return true;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	public void setUniqueIdValue(String uniqueId)
	{
		uniqueIdValue = uniqueId;
	}

	public void setSelectedNode(TreeNode node)
	{
		selectedNode = node;
		// The node's keyvalue property is kept as the unique id that selectnode parses as a long.
		uniqueIdValue = node.getProperty("keyvalue");
	}

	/**
	 * Makes the selected node's record the current record of the tree's bean.
	 */
	public void selectnode() throws MXException, RemoteException
	{
		// With no unique id, as for the root's empty key value, the bean's current record stays as
		// it is.
		if (WebClientRuntime.isNull(uniqueIdValue))
			return;
		DataBean bean = getDataBean();
		if (bean != null)
		{
			bean.getMboForUniqueId(Long.parseLong(uniqueIdValue));
			bean.refreshTable();
		}
		lastSelectedNodeId = selectedNode == null ? null : selectedNode.getId();
		setNeedsRender(true);
	}

	public void setRefreshTree(boolean refresh)
	{
		refreshTree = refresh;
	}

	public void setLastSelectedNodeIdNull()
	{
		lastSelectedNodeId = null;
	}

	/**
	 * True when the tree was asked to read its nodes again.
	 */
	public boolean checkForNewNodes()
	{
		return refreshTree;
	}

	public void boundToBreadcrumbs()
	{
		boundToBreadcrumbs = true;
	}

	public boolean isBoundToBreadcrumbs()
	{
		return boundToBreadcrumbs;
	}

	public ArrayList getBreadcrumbPath()
	{
		return breadcrumbPath;
	}

	public void setBreadcrumbPath(ArrayList path)
	{
		breadcrumbPath = path;
	}

	public void setBreadcrumbs(ArrayList crumbs)
	{
		breadcrumbs = crumbs;
	}
}
