package psdi.workflow;

import java.io.Serializable;

/**
 * What a type of node allows in a workflow model: how many links may come in and go out,
 * at least and at most, and whether the node has properties to edit.
 */
public class NodeTypeData implements Serializable
{
    /**
     * Fixed when the object is made, so an instance never changes. The values are boxed from
     * primitives, so no getter ever returns null. No range check is made on the counts.
     */
    private final Integer maxIncoming;
    private final Integer maxOutgoing;
    private final Integer minIncoming;
    private final Integer minOutgoing;
    private final Boolean hasProperties;

    public NodeTypeData(int maxIncoming, int maxOutgoing, int minIncoming, int minOutgoing, boolean hasProperties)
    {
        this.maxIncoming = maxIncoming;
        this.maxOutgoing = maxOutgoing;
        this.minIncoming = minIncoming;
        this.minOutgoing = minOutgoing;
        this.hasProperties = hasProperties;
    }

    public Integer getMaxIncoming()
    {
        return maxIncoming;
    }

    public Integer getMaxOutgoing()
    {
        return maxOutgoing;
    }

    public Integer getMinIncoming()
    {
        return minIncoming;
    }

    public Integer getMinOutgoing()
    {
        return minOutgoing;
    }

    public Boolean hasProperties()
    {
        return hasProperties;
    }
}
