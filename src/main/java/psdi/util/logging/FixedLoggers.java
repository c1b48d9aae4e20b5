package psdi.util.logging;

/**
 * The loggers that the program's parts share.
 */
public interface FixedLoggers
{
    public static final MXLogger MAXIMOLOGGER = MXLoggerFactory.getLogger("maximo");
    public static final MXLogger SQLLOGGER = MXLoggerFactory.getLogger("maximo.sql");
    public static final MXLogger DMLOGGER = MXLoggerFactory.getLogger("maximo.dm");
    public static final MXLogger INTEGRATIONLOGGER = MXLoggerFactory.getLogger("maximo.integration");
    public static final MXLogger CRONTASKMGRLOGGER = MXLoggerFactory.getLogger("maximo.crontask");
    public static final MXLogger SCRIPTLOGGER = MXLoggerFactory.getLogger("maximo.script");
}
