package psdi.util;

/**
 * Runs an operation that a tool client sends to ToolClientServlet, in the tool's signed-in
 * session, and answers its result (serializable, or null).
 */
public interface ToolClientHandler
{
    public Object dispatchRequest(MXSession session, String operationName, Object[] parameters) throws Exception;
}
