/*
 * Resolves a handler name to a class through RouterHandlerCache and instantiates a RouterHandler
 * by reflection. Endpoint-based lookups fetch endpoint info from EndPointCache, either by endpoint
 * name or through the external system and publish channel mapping, and use the constructor taking
 * MaxEndPointInfo. The name-only lookup uses the no-argument constructor, so handler classes need
 * both constructors to serve both paths.
 */
package psdi.iface.router;

import java.lang.reflect.Constructor;

import psdi.iface.mic.EndPointCache;
import psdi.iface.mic.MaxEndPointInfo;
import psdi.iface.mic.MaxExtIfaceOut;
import psdi.iface.mic.MaxExtIfaceOutInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class Router {
    
    /**
     * Requires a public constructor taking MaxEndPointInfo; an unknown handler name gives
     * class_not_found, and any reflective failure becomes classinsterror with the cause attached.
     */
    private static RouterHandler getHandlerImpl(MaxEndPointInfo endPointInfo) throws MXException {
        String handlerClassName = getHandlerClassName(endPointInfo.getHandlerName());
        
        if (handlerClassName == null) {
            throw new MXApplicationException("iface", "class_not_found");
        }
        
        try {
            Class handlerClass = Class.forName(handlerClassName);
            Class[] paramTypes = {MaxEndPointInfo.class};
            Object[] params = {endPointInfo};
            Constructor handlerConstr = handlerClass.getConstructor(paramTypes);
            
            RouterHandler handler = (RouterHandler) handlerConstr.newInstance(params);
            return handler;
        } catch (Exception cnfe) {
            throw new MXApplicationException("iface", "classinsterror", cnfe);
        }
    }
    
    public static RouterHandler getHandler(String endPointName) throws MXException {
        MaxEndPointInfo endPointInfo =
            EndPointCache.getInstance().getEndPointInfo(endPointName);
        RouterHandler handler = getHandlerImpl(endPointInfo);
        return handler;
    }
    
    /**
     * Maps the external system and publish channel to an endpoint name first; a missing mapping
     * gives noextchannel and a missing endpoint gives noendpoint, both with the two names as
     * message parameters.
     */
    public static RouterHandler getHandler(String extSysName, String pubChannelName) throws MXException {
        MaxExtIfaceOutInfo extChannelInfo = MaxExtIfaceOut.getMaxExtIfaceOut().getExtIfaceOutInfo(extSysName, pubChannelName);
        
        if(extChannelInfo == null) {
            String params[] = {extSysName, pubChannelName}; 
            throw new MXApplicationException("iface", "noextchannel", params);
        }
        
        MaxEndPointInfo endPointInfo =
            EndPointCache.getInstance().getEndPointInfo(extChannelInfo.getEndPoint());
        
        if(endPointInfo == null) {
            String params[] = {extSysName, pubChannelName}; 
            throw new MXApplicationException("iface", "noendpoint", params);
        }
        RouterHandler handler = getHandlerImpl(endPointInfo);
        return handler;
    }
    
    /**
     * Returns a handler built without endpoint info; an unknown name passes null to Class.forName,
     * whose exception is wrapped as classinsterror like any other failure.
     */
    public static RouterHandler getHandlerImpl(String handlerName) throws MXException {
        String handlerClassName = getHandlerClassName(handlerName);
        
        try {
            RouterHandler handler = (RouterHandler) Class.forName(handlerClassName).newInstance();
            return handler;
        } catch (Exception cnfe) {
            throw new MXApplicationException("iface", "classinsterror", cnfe);
        }
    }
    
    private static String getHandlerClassName(String handlerName) {
        return RouterHandlerCache.getInstance().getHandlerClass(handlerName);
    }
}
