/*
 * Resolves action metadata from the gantt model, creates client-side action objects and calls
 * actions on the server over HTTP. Action info is found in a two-level map on the current model,
 * keyed first by skdObjectName and then by objectName joined with actionName. The info's uid
 * selects both the servlet path and the cached action class. invokeAction POSTs a serialized
 * AppletActionObject and deserializes the reply, and getActionClassInstance creates the class
 * named in the info and gives it a context built from the same model; both return null when no
 * info matches.
 */
package com.ibm.tivoli.maximo.skd.applet.skdaction;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.AppletActionObject;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AppletActionProcessor {
	
	private static Object syncLock = new Object();
	
	/**
	 * Caches loaded classes by action uid, so later instances for the same uid reuse the class
	 * already loaded.
	 */
	private static HashMap<Integer, Class> skdUidActionClassMap = new HashMap<Integer, Class>();
	
	/**
	 * Call the action class method in the server side to perform the action.
	 * @param projectId
	 * @param actionName
	 * @param objectName
	 * @param skdObjectName
	 * @param actionObject
	 * @param saveBeforeAction
	 * @return the object returned by the server, or null
	 */
	public static Object invokeAction(String projectId, String actionName,String objectName,String skdObjectName,
										Object actionObject,
										boolean saveBeforeAction) throws Exception {
		Object obj = null;
		
		try {
			SKDUtility skdu = SKDUtility.getSKDUtility();
			String skdServletURLBase = skdu.getApplet().getSKDServletURLBase();
			
			if (skdu.isDebugMode()) skdu.logDebugMessage("AppletActionProcessor InvokeAction called for action:"+actionName);
			
			HttpURLConnection connection = null;
			
			// With no matching info, no request is made and null is returned.
			SKDActionInfo info = getSKDActionInfo(actionName, objectName, skdObjectName);
			
			if(info != null) {
				int uid = info.getUid();
				// For example, uid 42 posts to the servlet base followed by /skdaction/42.
				URL url = new URL(skdServletURLBase + "/skdaction/" + uid);
				
				connection = (HttpURLConnection) url.openConnection();
	            connection.setRequestMethod("POST");
	            // Needed so getOutputStream can be used to write the request body.
	            connection.setDoOutput(true);
				
	            AppletActionObject aobj=new AppletActionObject();
	            aobj.setProjectId(projectId);
	            aobj.setActionObject(actionObject);
	            // Tells the server whether to save before running the action.
	            aobj.saveNeededBeforeAction(saveBeforeAction);
	            
	            OutputStream os=connection.getOutputStream();
	            ObjectOutputStream oos = new ObjectOutputStream(os);
	            oos.writeObject(aobj);
	            oos.flush();
	            // The body must be fully written before getResponseCode, which waits for and reads
	            // the server's response.
	            oos.close();
	            
	            int responseCode = connection.getResponseCode();
	            if (skdu.isDebugMode()) skdu.logDebugMessage("InvokeAction responseCode = " + responseCode);
	            
	            // Any status other than 200 leaves obj null and raises no exception.
	            if (responseCode == 200) {
	                if (skdu.isDebugMode()) {
	                    int contentLength = connection.getContentLength();
	                    skdu.logDebugMessage("InvokeAction contentLength = " + contentLength);
	                }

	                InputStream inputStream = connection.getInputStream();
	                ObjectInputStream ois = new ObjectInputStream(inputStream);
	                // The reply is one serialized object, possibly an Exception, which
	                // AppletAction rethrows.
	                obj = ois.readObject();
	                
	                if (skdu.isDebugMode()) skdu.logDebugMessage("InvokeAction return object = " + obj);
	                
	            }
			}

			return obj;
		}
		catch(Exception t) {
			throw t;
		}
	}
	
	/**
	 * Loads the applet side action class and sets its action context.
	 */
    public static AppletActionInterface getActionClassInstance(String projectId, String actionName,String objectName,String skdObjectName) throws Exception {
    		    	
    		AppletActionInterface o = null;
    		
    		SKDUtility skdu = SKDUtility.getSKDUtility();

        try {
			if (skdu.isDebugMode()) skdu.logDebugMessage("AppletActionProcessor isActionEnabled called for action:"+actionName);
			
			SKDActionInfo info = getSKDActionInfo(actionName, objectName, skdObjectName);
			if(info != null) {
	            String appletClassName = info.getAppletClassName();
	            int uid = info.getUid();
	            
	            // The int uid is boxed to an Integer for the map lookup.
	            Class c = skdUidActionClassMap.get(uid);
	            synchronized(syncLock) {
	            	if(c == null) {
	            		// The class is loaded by the name stored in the info, so newInstance below
	            		// needs it to have an accessible no-argument constructor and to implement
	            		// AppletActionInterface for the cast.
	            		c = Class.forName(appletClassName);
	            		skdUidActionClassMap.put(uid, c);
	            	}
	            }
	        
	            // Each call creates a new instance; only the Class is cached.
	            o = (AppletActionInterface)c.newInstance();
	            
	            
	            //Create the context object and call the setAppletActionContext method.
	            AppletActionContext context = createAppletActionContext(projectId, info.getObjectName(), info.getSKDObjectName(), info.getActionName());
	            o.setAppletActionContext(context);
			}
			return o;
		}
		
		catch(Exception t) {
		
			throw t;
		}
    }
	
	
	public static SKDActionInfo getSKDActionInfo(String actionName,String objectName,String skdObjectName) throws Exception {
						
		
		SKDActionInfo info=null;
		SKDUtility skdu=SKDUtility.getSKDUtility();
		
		// Without a gantt model there is nothing to look up and null is returned.
		AppletGanttModel model=skdu.getApplet().getAppletGanttModel();
		if(model!=null) {
			HashMap<String, HashMap<String, SKDActionInfo>> actionMap = model.getMXGanttModel().getSkdActionInfo();
			if (actionMap != null) {
				HashMap<String, SKDActionInfo> infoMap = actionMap.get(skdObjectName);
				if (infoMap != null) {
	
					// The inner key joins objectName and actionName with the two-character
					// separator literal, so both must match exactly.
					String key = objectName + "\ufffd\ufffd" + actionName;
					info = infoMap.get(key);
	
				}
			}
		}
							
		return info;
    }
	
	/**
	 * Needs getAppletGanttModel to be non-null, unlike getSKDActionInfo; getActionClassInstance
	 * calls it only after info was found, which also needs a model.
	 */
	public static AppletDefaultActionContext createAppletActionContext(String projectId, String objectName, String skdObjectName, String actionName) throws Exception {
		AppletDefaultActionContext context=new AppletDefaultActionContext();
		
    	SKDUtility skdu=SKDUtility.getSKDUtility();
    	 AppletGanttModel model = skdu.getApplet().getAppletGanttModel();
    	 
    	 context.setModel(model.getMXGanttModel());
    	 context.setObjectName(objectName);
    	 context.setSKDObjectName(skdObjectName);
    	 context.setActionName(actionName);
    	 context.setProjectId(projectId);
    	 
    	 return context;
	}
}
