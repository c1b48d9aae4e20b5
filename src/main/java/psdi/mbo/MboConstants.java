package psdi.mbo;

/**
 * The flags of values and records: access modifiers of a set (NOACCESSCHECK, NOVALIDATION,
 * NOACTION) and the field flags (READONLY, REQUIRED).
 */
public interface MboConstants
{
    public static final long NOVALIDATION = 1L;
    public static final long NOACCESSCHECK = 2L;
    public static final long NOACTION = 8L;
    public static final long NOVALIDATION_AND_NOACTION = NOVALIDATION | NOACTION;
    public static final long READONLY = 7L;
    public static final long REQUIRED = 128L;
}
