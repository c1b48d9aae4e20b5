package psdi.common.erm;

import java.io.Serializable;

import psdi.mbo.MboSetRemote;

/**
 * An error found on an attribute of a record while a screen's entity-relationship model was
 * checked: a required value missing, a value not valid, or a warning, on the record at an index
 * of a set. Once the screen has dealt with it, it is invalidated.
 */
public class ERMAttributeError implements Serializable
{
    public enum ErrorType
    {
        REQUIRED, INVALID, WARNING
    }

    private final ERMAttribute attribute;
    private final ErrorType errorType;
    /**
     * Not final: invalidate clears it, so getMboSet answers null afterwards.
     */
    private MboSetRemote mboSet;
    /**
     * Kept after invalidate, though the set it indexed is no longer held.
     */
    private final int mboIndex;

    public ERMAttributeError(ERMAttribute attribute, ErrorType errorType, MboSetRemote mboSet, int mboIndex)
    {
        this.attribute = attribute;
        this.errorType = errorType;
        this.mboSet = mboSet;
        this.mboIndex = mboIndex;
    }

    public ERMAttribute getAttribute()
    {
        return attribute;
    }

    public ErrorType getErrorType()
    {
        return errorType;
    }

    /**
     * The set of the record, or null once the error is invalidated.
     */
    public MboSetRemote getMboSet()
    {
        return mboSet;
    }

    public int getMboIndex()
    {
        return mboIndex;
    }

    /**
     * The error no longer stands: it lets go of the set.
     */
    public void invalidate()
    {
        mboSet = null;
    }
}
