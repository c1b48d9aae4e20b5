package psdi.mbo;

/**
 * The flags of values and records: access modifiers of a set (NOACCESSCHECK, NOVALIDATION,
 * NOACTION) and the field flags (READONLY, REQUIRED, HIDDEN).
 */
public interface MboConstants
{
    public static final long NOVALIDATION = 1L;
    public static final long NOACCESSCHECK = 2L;
    public static final long NOACTION = 8L;
    /**
     * Equals 9, bits 1 and 8 together, so one modifier argument carries both NOVALIDATION and
     * NOACTION.
     */
    public static final long NOVALIDATION_AND_NOACTION = NOVALIDATION | NOACTION;
    public static final long READONLY = 7L;
    public static final long REQUIRED = 128L;
    // a record or value the user may not see
    public static final long HIDDEN = 4096L;
}
