package psdi.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The handler of a tool client's request that names no handler of its own: the operation is the
 * public method of that name of the tool's session (MXSession) taking the request's parameters,
 * e.g. getMessage("access", "invaliduser"). An operation the session does not have throws
 * MXApplicationException system#unknownoperation.
 */
public class DefaultToolClientHandler implements ToolClientHandler
{
    public Object dispatchRequest(MXSession session, String operationName, Object[] parameters) throws Exception
    {
        // A null parameter array means an operation with no arguments.
        Object[] args = parameters == null ? new Object[0] : parameters;
        // getMethods also gives inherited public methods, in no fixed order. If overloads fit
        // equally, which one runs is not fixed.
        for (Method method : MXSession.class.getMethods())
        {
            if (!method.getName().equals(operationName) || method.getParameterCount() != args.length)
                continue;
            Class<?>[] types = method.getParameterTypes();
            boolean fits = true;
            for (int i = 0; i < args.length && fits; i++)
                fits = args[i] == null ? !types[i].isPrimitive() : box(types[i]).isInstance(args[i]);
            if (!fits)
                continue;
            try
            {
                return method.invoke(session, args);
            }
            catch (InvocationTargetException e)
            {
                Throwable cause = e.getCause();
                // The session's own exception is unwrapped so the caller sees it directly. An
                // Error keeps the reflection wrapper.
                throw cause instanceof Exception ? (Exception)cause : e;
            }
        }
        throw new MXApplicationException("system", "unknownoperation", new Object[] {operationName});
    }

    /**
     * Only int, boolean, long and double are boxed. For other primitives isInstance is always
     * false, so methods taking them never match.
     */
    private static Class<?> box(Class<?> type)
    {
        if (!type.isPrimitive())
            return type;
        if (type == int.class)
            return Integer.class;
        if (type == boolean.class)
            return Boolean.class;
        if (type == long.class)
            return Long.class;
        if (type == double.class)
            return Double.class;
        return type;
    }
}
