package psdi.util;

import java.io.Serializable;

/**
 * A set of flags held as the bits of a long: a flag is a mask of one or more bits.
 */
public class BitFlag implements Serializable, Cloneable
{
    private long flags;

    public BitFlag()
    {
        this(0L);
    }

    public BitFlag(long flags)
    {
        this.flags = flags;
    }

    /**
     * Whether every bit of the mask is set.
     */
    public boolean isFlagSet(long mask)
    {
        // All bits must be set, not any. Flags 0b0101 with mask 0b0011 give false; a mask of 0 is
        // always true.
        return (flags & mask) == mask;
    }

    /**
     * Sets or clears the bits of the mask.
     */
    public void setFlag(long mask, boolean state)
    {
        if (state)
            flags |= mask;
        else
            flags &= ~mask;
    }

    public long getFlags()
    {
        return flags;
    }

    public void setFlags(long flags)
    {
        this.flags = flags;
    }

    public Object clone()
    {
        // A long is copied by value, so the clone shares nothing with this object.
        return new BitFlag(flags);
    }
}
