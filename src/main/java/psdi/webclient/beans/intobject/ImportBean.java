/*
 * Runs the import and export dialog for integration object data. initialize tells the dialog's
 * MaxIfaceLoadSetRemote set whether this is the export page or an import page, which app and
 * object it concerns, whether the list tab is showing and how many records are involved. export
 * passes either the whole results set or the single source record to exportData and opens the
 * returned file for download. loadData reads an uploaded multipart file and feeds its bytes to
 * importData. A preview run reports its outcome in the record's "warningmsg" field, and a real run
 * reports through session warnings.
 */
package psdi.webclient.beans.intobject;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;

import psdi.iface.app.common.MaxIfaceLoadRemote;
import psdi.iface.app.common.MaxIfaceLoadSetRemote;
import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.MPFormData;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class ImportBean extends DataBean {
	
	/**
	 * Shared integration logger; each info message below is only logged when info level is
	 * enabled.
	 */
	private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;

	/***
	 * The initialize method for the bean. If this method is called on a list tab, it will get
	 * the results MboSet of the parent AppBean and set the bean's MboSet attributes
	 * @throws MXException
	 * @throws RemoteException
	 */
	
	protected void initialize() throws MXException, RemoteException {
		
		// If the bean is created on a list tab of the AppBean, it will set the MboSet attributes
		// to use the MboSet of the list tab. It will also set boolean value which signifies
		// the list tab is currently displayed
		
		
		if ( app.onListTab() ) {
			
			DataBean resultsBean = app.getResultsBean();

			// On the export page an empty result list fails before the set is configured; import
			// pages go ahead even with no results.
			if (resultsBean.isEmpty() && clientSession.getCurrentPageId().equalsIgnoreCase("IFEXPORT")) {
				throw new MXApplicationException("iface", "nothing_to_export");
			}
			//get the type of action 
			//set the import_or_export_type,appname,objectname
			((MaxIfaceLoadSetRemote) getMboSet()).setImportExport(clientSession.getCurrentPageId(), resultsBean.getMboSet().getApp(), 
												resultsBean.getMboSet().getName(),true,resultsBean.getMboSet().count());
		
			
		} else {
	
			// If no records are selected for export app then view error
			
			MboRemote mbo = creatingEvent.getSourceControlInstance().getDataBean().getMbo();

			// Off the list tab, the record comes from the bean whose control raised the event that
			// created this dialog. On an import page a null record is allowed, and the object name
			// then falls back to that bean's set name.
			if ((mbo == null) && clientSession.getCurrentPageId().equalsIgnoreCase("IFEXPORT")) {
				throw new MXApplicationException("iface", "nothing_to_export");
			}
		
			((MaxIfaceLoadSetRemote) getMboSet()).setImportExport(clientSession.getCurrentPageId(), app.getAppBean().getMboSet().getApp(), 
											(mbo != null) ? mbo.getName() : creatingEvent.getSourceControlInstance().getDataBean().getMboSet().getName(),false,1);
			
		}
		// Called after setImportExport, so the set is already configured when the base
		// initialization runs.
		super.initialize();
	}
	
	/***
	 * Export the data contained in the MboSet
	 * @return int
	 * @throws MXException
	 * @throws RemoteException
	 */
	 
	public int export() throws MXException, RemoteException {
		
		String fileName = null;
		String appName = null;
		
		// If currently on the list tab application, it will export the results MboSet
		if ( app.onListTab() ) {
			
			DataBean resultsBean = app.getResultsBean();
			appName = resultsBean.getMboSet().getApp();

			// Exports every record of the list tab's results; the returned file name becomes the
			// last part of the download URL.
			fileName = ((MaxIfaceLoadRemote) getMbo()).exportData(resultsBean.getMboSet(),appName);
			
		} else {
			
			// Export the record of the bean that opened this dialog
			
			MboRemote mbo = creatingEvent.getSourceControlInstance().getDataBean().getMbo();
			appName = app.getAppBean().getMboSet().getApp();

			// Exports only the record shown by the bean that opened this dialog.
			fileName = ((MaxIfaceLoadRemote) getMbo()).exportData(mbo,appName); 
		   
		}
		
		String type = getMbo().getString("filetype").toLowerCase();
		// The folder comes from the lowercased file type, e.g. "XML" and "a.xml" give
		// "../intdownload/appexport/xmlfiles/a.xml".
		String url = "../intdownload/" + "appexport/"+ type + "files"	+ "/" + fileName;
		clientSession.getCurrentApp().openURL(url, true);
		
        // The download opens before the dialog on the current page is closed.
        WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null,
                    clientSession));
        
       
        
		return EVENT_HANDLED;
	}
	/***
	 * Import the data from the uploaded file 
	 * @return int
	 * @throws MXException
	 */
	
	public int loadData() throws MXException 
	{

		// Collects the text that preview mode stores in "warningmsg".
		String message      = "";
		boolean ispreview = false;
		MPFormData mpData= null; 
		HttpServletRequest request = clientSession.getRequest();
		String fName = null;
		ByteArrayInputStream btIn = null;
		
		// A request that is not multipart skips the import, and with ispreview still false it goes
		// straight to the refresh steps at the end.
		if(MPFormData.isRequestMultipart(request))
		{
			  try{
				    	int count = 0;
				    	
				        WebClientEvent wce = clientSession.getCurrentEvent();
				        ControlInstance uploadfileControl = wce.getSourceControlInstance();
				        String maxfilesize = uploadfileControl.getProperty("maxfilesize");
				        // The size limit comes from the upload control's "maxfilesize" property. A
				        // missing or non-numeric value makes parseInt throw before fName is set,
				        // so the catch block reports the general import error.
				        mpData = new MPFormData(request,Integer.parseInt(maxfilesize));
				        fName	 = mpData.getFileName();
				        // The file name is stored before the import runs, so error messages can
				        // name the file.
				        getMbo().setValue("filename", fName);
				        byte[] fileBytes = mpData.getFileOutputStream().toByteArray();
				        btIn = new ByteArrayInputStream(fileBytes);
					    ispreview = getMbo().getBoolean("ispreview");
					    MaxIfaceLoadRemote ifaceIn = (MaxIfaceLoadRemote) getMbo();	  
					    count   = ifaceIn.importData(btIn);
					    btIn.close();
					    
					    // Warnings left on the set after the import decide the report: with none,
					    // a success message is built, and otherwise the warnings themselves are
					    // shown.
					    if(!getMbo().getThisMboSet().hasWarnings()) 
					    {
						    	if(ispreview)
						    	{
						    	    String [] params2 = {fName};
						    	   
						    	    // With bidi enabled, the file name parameter is replaced by
						    	    // BidiUtils' processed form.
						    	    if (BidiUtils.isBidiEnabled()) {
						    	    	params2[0]=BidiUtils.buildAndPush(getMbo().getName(), "filename", fName, getMbo().getUserInfo().getLangCode());
		                            }
					    	    	MXException caughtException=  new MXApplicationException("iface","preview_successful",params2);
					    	    	message = message + clientSession.getMessage(caughtException);
					    	    	if(integrationLogger.isInfoEnabled())
					    	    	{
					    	    		integrationLogger.info(message);
					    	    	}
					    	    	getMbo().setValue("warningmsg",message);
					    	}
					    	else
					    	{
					    	    // The message parameter is the returned count plus one, e.g. a
					    	    // count of 4 gives "5".
					    	    String [] params2={(new Integer(count+1)).toString()};
					    		if (BidiUtils.isBidiEnabled()) {
						    	    	params2[0]=BidiUtils.buildAndPush(getMbo().getName(), "filename", fName, getMbo().getUserInfo().getLangCode());
		                            }
					    	    MXException caughtException=  new MXApplicationException("iface","successful_app_import",params2);
					    	    
								if(integrationLogger.isInfoEnabled())
					    	    {
									integrationLogger.info(caughtException.getMessage());
					    	    }
					    		// A real import's success message goes into the session warnings,
					    		// which handleMXWarnings shows at the end.
					    		clientSession.addWarning(caughtException);
					    	}
					    }
					    else
					    {
					    	if(ispreview)
					    	{
					    		
					    		// In preview mode the warnings are turned into status text on the
					    		// record rather than sent to the session.
					    		message = WebClientRuntime.createStatusText(getMbo().getThisMboSet().getWarnings(),clientSession);
					    	    if(integrationLogger.isInfoEnabled())
				    	    	{
					    	    	integrationLogger.info(message);
				    	    	}
					    		getMbo().setValue("warningmsg",message);
					    	}	
					    	else
					    		clientSession.addMXWarnings(((MboSet)getMbo().getThisMboSet()).getWarnings());
					    	
					    }
				 }catch (Exception e){
					 				// In preview mode the text of any existing warnings comes
					 				// first, and the error message is appended after a newline.
					 				try
					 				{
				    	   				MXException inException=null;
				    	   				if(ispreview){
											
											if(getMbo().getThisMboSet().hasWarnings())
							    	    	{
												message = WebClientRuntime.createStatusText(getMbo().getThisMboSet().getWarnings(),clientSession);		    	    		
							    	    		
							    	    	}
				    					
				    	   				}
				    	   				
				    	   				// A null fName means the failure happened before the file
				    	   				// name was read, so the message cannot name a file.
				    	   				if(fName==null) {
												inException = new MXApplicationException("iface","import_process_error",e);
												message = message + "\n" + clientSession.getMessage(inException);		    					
				    	   				}	
				    	   				else if (fName!=null && !fName.trim().equalsIgnoreCase("")) {
												String [] params = {fName};
				    	   					    if (BidiUtils.isBidiEnabled())
				                               {
				                                   params[0] = BidiUtils.buildAndPush(getMbo().getName(), "filename", fName, getMbo().getUserInfo().getLangCode());
				                               }
												inException = new MXApplicationException("iface","fileimport_process_error",params,e);
												message = message + "\n" + clientSession.getMessage(inException);
						    				
				    	   				}
				    	   				
				    	   				
				    	   				// Preview keeps the error text on the record and lets the
				    	   				// method go on to the results page; a real import throws
				    	   				// it.
				    	   				if(ispreview)
				    	   				{
				    	   					getMbo().setValue("warningmsg",message);
				    	   				}	
				    	   				else
				    	   				{
				    	   					throw inException;				    	   				}
				    	   				 
				    	   			}
					 				catch(Exception ee){
					 					
					 					// MXExceptions, including the one thrown just above, leave
					 					// loadData; any other exception is printed and swallowed.
					 					if(ee instanceof MXException){
					 						throw (MXException)ee;
					 					}
					 					else{
					 					e.printStackTrace();
					 					}
					 				}
				    	   			
				    	   				
				    		    
				    	   		}
			finally
			{
			  try
			  {
			    // The stream may already be closed after a successful import; closing a
			    // ByteArrayInputStream again has no effect.
			    if(btIn !=null)
			    	btIn.close();
			  }
			  catch(Exception e)
			  {
			    e.printStackTrace();
			  }
			}	    		    
			}
    	   		
			// Preview shows its results page, then closes this dialog and shows any session
			// warnings.
			if(ispreview)
	    	{
	    		String pageid = app.getCurrentPageId();

	           
	            WebClientRuntime.sendEvent(new WebClientEvent("ifimportpreviewresults",
	                    pageid, null,clientSession));
	            WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", pageid, null,
	                    clientSession));

	            clientSession.handleMXWarnings(false);
	            
	         	return EVENT_HANDLED;
	    	}
	    		    // After a real import, warnings are shown and the structure and results list
	    		    // are marked changed, so the list can reflect imported records.
	    		    clientSession.handleMXWarnings(false);
	    		    
	    		    structureChangedEvent(this);
	    	       	    
	    		    app.getResultsBean().recHasChanged();
	    		    

	                return 2;

	   
	       }
	    	   
	       
}
