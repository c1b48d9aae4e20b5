package psdi.iface.mic;

import java.util.HashMap;
import java.util.Map;

/**
 * The properties of the integration work that the thread is doing (the message being processed):
 * made as the work starts and dropped as it ends, so that the code it runs can read them.
 */
public class IntegrationContext
{
    /**
     * One context per thread. Each context keeps the one it was made inside, so nested work gets
     * the outer context back when it ends.
     */
    private static final ThreadLocal<IntegrationContext> CURRENT = new ThreadLocal<IntegrationContext>();

    private final Map<String, Object> properties = new HashMap<String, Object>();

    private final IntegrationContext outer;

    private IntegrationContext(IntegrationContext outer)
    {
        this.outer = outer;
    }

    /** The context of the thread's integration work, null where it does none. */
    public static IntegrationContext getCurrentContext()
    {
        return CURRENT.get();
    }

    /** Starts a context for the thread, inside the one it has. */
    public static IntegrationContext createCurrentContext()
    {
        IntegrationContext context = new IntegrationContext(CURRENT.get());
        CURRENT.set(context);
        return context;
    }

    /** Ends the thread's context, going back to the one it was made in. */
    public static void destroyCurrentContext()
    {
        IntegrationContext context = CURRENT.get();
        // With no outer context, the thread's value is removed rather than set to null, so the
        // thread holds nothing afterwards. Ending with no context at all also just removes it.
        if (context == null || context.outer == null)
            CURRENT.remove();
        else
            CURRENT.set(context.outer);
    }

    public void setProperty(String name, Object value)
    {
        properties.put(name, value);
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    public Integer getIntegerProperty(String name)
    {
        Object value = properties.get(name);
        if (value == null || value instanceof Integer)
            return (Integer) value;
        // Other types are read through their trimmed text: " 42 " gives 42. Text that is not a
        // whole number throws NumberFormatException.
        return Integer.valueOf(value.toString().trim());
    }
}
