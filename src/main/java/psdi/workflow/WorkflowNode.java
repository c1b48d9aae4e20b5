package psdi.workflow;

import java.io.Serializable;
import java.util.HashMap;

/**
 *  Node object for representing a node in a workflow model
 */
public class WorkflowNode extends WorkflowEntity implements Serializable
{

    protected String title = "";
    protected int row;
    protected int column;
    protected Object type;
    protected Object id;
    protected Workflow workflow; //In which workflow does this node belong...

    /**
     * A bit set of NODE_ flags. setState adds bits and never replaces them, so a state is removed
     * only through clearState.
     */
    protected int state;
    //On the client, a node can be marked as in error.
    //The state represents client side state info
    protected String errorKey; //if we are in error, the resource key for the error message

    public static final int NODE_CURRENT       = 0x0001;
    public static final int NODE_ERROR         = 0x0002;

    //An hash table holding meta-data about the node types.  This data drives how
    //the UI associates nodes.
    protected static HashMap<String,NodeTypeData> NodeTypeDataLookup = new HashMap<String, NodeTypeData>();
    static {
        //                                          MaxIncoming,        MaxOutgoing,        MinIncoming,        MinOutgoing,        HasProperties
        NodeTypeDataLookup.put("start",             new NodeTypeData(   0,                  100,                0,                  1,                  false));
        // A task has at most two outgoing links, one positive and one negative, and at least one
        // positive.
        NodeTypeDataLookup.put("task",              new NodeTypeData(   100,                2,                  1,                  1,                  true));
        // A condition needs both a true and a false outgoing link.
        NodeTypeDataLookup.put("condition",         new NodeTypeData(   100,                2,                  1,                  2,                  true));
        NodeTypeDataLookup.put("input",             new NodeTypeData(   100,                100,                1,                  1,                  true));
        NodeTypeDataLookup.put("sub_process",       new NodeTypeData(   100,                1,                  1,                  1,                  true));
        NodeTypeDataLookup.put("stop",              new NodeTypeData(   100,                0,                  1,                  0,                  false));
    }

    public WorkflowNode(Object id)
    {
        this.id = id;
    }


    public String getTitle()
    {
        return title;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }

    public Object getType()
    {
        return type;
    }
    public void setType(Object type)
    {
        this.type = type;
    }

    public Workflow getWorkflow()
    {
        return workflow;
    }
    public void setWorkflow(Workflow workflow)
    {
        this.workflow = workflow;
    }

    public int getRow()
    {
        return row;
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    public int getColumn()
    {
        return column;
    }

    public void setColumn(int column)
    {
        this.column = column;
    }

    public Object getId()
    {
        return id;
    }

    public void setId(Object id)
    {
        this.id = id;
    }

    public void setState(int state)
    {
        this.state |= state;
    }

    public boolean testState(int whichState)
    {
        // True only if every bit in whichState is set; for example NODE_CURRENT|NODE_ERROR
        // (0x0003) needs both flags.
        return (this.state & whichState) == whichState;
    }

    public void clearState(int whichState)
    {
        this.state &= ~whichState;
    }


    @Override
    public String toString()
    {
        return "WorkflowNode : " + id + "[" + title + "]";

    }

    
    /**
     * Return a copy of this instance
     * @return a copy
     */
    @Override
    public WorkflowEntity copy( )
    {
    	// State and errorKey are not copied, so a copy starts with no current or error flags.
    	WorkflowNode node = new WorkflowNode(this.id);
    	node.row = this.row;
    	node.column = this.column;
    	node.title = this.title;
    	node.type = this.type;
    	node.workflow = this.workflow;
    	return node;
    }
    
    /**
     * Restore our state from a passed in instance
     * @param entity the object from which state should be restored
     */
    @Override
    public void restoreFrom( WorkflowEntity entity )
    {
    	// An entity of another type is ignored without changing anything.
    	if ( !(entity instanceof WorkflowNode) ) return;
    	WorkflowNode node = (WorkflowNode) entity;
    	this.row = node.row;
    	this.column = node.column;
    	this.title = node.title;
    	this.type = node.type;
    	this.workflow = node.workflow;
    }
    
    /**
     * @return the maximum number of incoming connections for this node type
     */
    public int getMaximumIncoming()
    {
        // The type must be one of the six keys in the table; any other type, including null, gives
        // a NullPointerException here. The null check covers only a null field inside a known
        // entry.
        Integer count = NodeTypeDataLookup.get(this.type).getMaxIncoming();
        if ( count == null ) return 0;
        return count;
    }

    /**
     * @return the maximum number of outgoing connections for this node type
     */
    public int getMaximumOutgoing()
    {
        Integer count = NodeTypeDataLookup.get(this.type).getMaxOutgoing();
        if ( count == null ) return 0;
        return count;
    }

    /**
     * @return the minimum number of incoming connections for this node type
     */
    public int getMinimumIncoming()
    {
        Integer count = NodeTypeDataLookup.get(this.type).getMinIncoming();
        if ( count == null ) return 0;
        return count;
    }

    /**
     * @return the minimum number of outgoing connections for this node type
     */
    public int getMinimumOutgoing()
    {
        Integer count = NodeTypeDataLookup.get(this.type).getMinOutgoing();
        if ( count == null ) return 0;
        return count;
    }

    /**
     * Set this entities error key
     * @param errorKey
     */
    public void setErrorKey(String errorKey)
    {
        this.errorKey = errorKey;
        // A null key clears the error flag and any other key sets it, so the flag always matches
        // the key.
        if (errorKey == null)
            clearState(NODE_ERROR);
        else
            setState(NODE_ERROR);
    }

    /**
     * Get this entities error key
     * @return the error key, or null when not in error
     */
    public String getErrorKey()
    {
        return this.errorKey;
    }

    /**
     * @return true if this node is allowed properties
     */
    @Override
    public boolean hasProperties()
    {
        Boolean flag = NodeTypeDataLookup.get(this.type).hasProperties();
        if ( flag == null ) return false;
        return flag;
    }


}
