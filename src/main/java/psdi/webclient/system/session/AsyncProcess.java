/*
 * Runs a long operation on its own thread for a web client session and tracks its progress through
 * a status code. A process is built either with a bean method name, which is invoked by
 * reflection, or with an event, which is passed to the bean's callMethod; both start in the ready
 * state. startLongOp launches the thread only from ready, and run moves the status to in progress
 * and then to done or exception. longOpCleanup or stopLongOpQuery return the status to none, and
 * the status accessors are synchronized because the worker thread and request threads share them.
 */
package psdi.webclient.system.session;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.logging.MXCorrelator;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * This class maintains state information and asynchronous execution of a process
 */
class AsyncProcess implements Runnable
{
	// LongOp Status
	public static final int LONG_OP_NONE = 0;
	public static final int LONG_OP_READY = 1;
	public static final int LONG_OP_INPRG = 2;
	public static final int LONG_OP_DONE = 3;
	public static final int LONG_OP_EXCEPTION = 4;
	
	public static final String LONG_OP_DIALOG_NAME = "longopwait";
	public static final String QUERY_LONG_OP_DIALOG_NAME = "query_longopwait";
	
	private WebClientSession wcs = null;
	private DataBean dataSrc = null;
	private String method = null;
	private WebClientEvent longOpEvent = null;
	
	private int longopstatus = LONG_OP_NONE;
	
	public AsyncProcess(WebClientSession wcs, DataBean dataSrc, String method)
	{
		this.wcs = wcs;
		this.dataSrc = dataSrc;
		this.method = method;
		// Keeps the session's current event so that longOpCleanup can replay it, even for a
		// method-based process.
		this.longOpEvent = wcs.getCurrentEvent();
		
		setLongOpStatus(LONG_OP_READY);
	}	
	
	// Constructor for event-based Async Process
	public AsyncProcess(WebClientSession wcs, DataBean dataSrc, WebClientEvent event)
	{
		this.wcs = wcs;
		this.dataSrc = dataSrc;
		// method stays null here, which is what makes run take the event path.
		this.longOpEvent = event;
		
		setLongOpStatus(LONG_OP_READY);
	}
	
	@Override
	public void run()
	{
		try 
		{
			// Correlation data is gathered only when correlation is enabled, and any value that is
			// still null is left out.
			if(MXCorrelator.isCorrelatorEnabled() && wcs != null)
			{
				String userId = null;
				String appName = null;
				String uisessionId = null;
				String clientIP = null;
				if(wcs != null)
				{

					AppInstance app = wcs.getCurrentApp();
					userId = wcs.getMXSession().getUserName();
					uisessionId = wcs.getUISessionID();
					if(app != null)
						appName = app.getId();
					HttpServletRequest req = wcs.getRequest();
					if(req != null)
					{
						try {
							// A failure while reading the remote address is ignored, and the IP is
							// simply not recorded.
							clientIP = req.getRemoteAddr();
						}
						catch(Exception e)	{
						}	
					}
				}
				MXCorrelator correlator = MXCorrelator.startCorrelation("UIASYNC");
				if(correlator != null)
				{
					if(userId != null)
						correlator.addCorrelationData("UserId", userId);
					if(appName != null)
						correlator.addCorrelationData("AppName", appName);
					if(uisessionId != null)
						correlator.addCorrelationData("UISessionId", uisessionId);
					if(clientIP != null)
						correlator.addCorrelationData("UIClientIP", clientIP);
				}
			}
			setLongOpStatus(LONG_OP_INPRG);
			
			// Event based
			if (getMethod() == null)
			{
				dataSrc.callMethod(longOpEvent);
			}
			else // Traditional longOp wait dialog
			{
				
				Class<?> beanClass = dataSrc.getClass();
				// The method is looked up as public and taking no arguments; any other method
				// raises NoSuchMethodException, which falls to the Throwable handler.
				Method targetMethod = beanClass.getMethod(getMethod(), (Class[]) null);
				targetMethod.invoke(dataSrc, (Object[]) null);
				// Bean warnings are copied here on the method path; getLongOpStatus also copies
				// them on each poll.
				wcs.addMXWarnings(dataSrc.getWarnings());
				
			}			
			setLongOpStatus(LONG_OP_DONE);
		}
		catch(MXApplicationYesNoCancelException mxynce) 
		{
			// A yes/no/cancel exception is shown as a message box rather than added as a warning.
			setLongOpStatus(LONG_OP_EXCEPTION);
			wcs.showMessageBox(mxynce);
		}
		catch(MXException mxe) 
		{
			setLongOpStatus(LONG_OP_EXCEPTION);
			wcs.addWarning(mxe);
		}
		catch (InvocationTargetException e) {
			setLongOpStatus(LONG_OP_EXCEPTION);
			// Reflection wraps the bean's exception, so its cause is unwrapped: an MXException
			// becomes a warning as it is, and anything else becomes a generic unknown-error
			// warning.
			if(e.getCause() instanceof MXException) 
				wcs.addWarning((MXException)e.getCause());
			else {
				wcs.addWarning(new MXApplicationException("system", "unknownerror", e.getCause()));
				e.getCause().printStackTrace(); //log it
			}
		} 
		catch (Throwable t) 
		{
			t.printStackTrace(); // log it
			setLongOpStatus(LONG_OP_EXCEPTION);
			wcs.addWarning(new MXApplicationException("system", "unknownerror", t));
		}
		finally
		{
			// Whatever the outcome, this clears the async lock on the bean, and on the results
			// bean when the current app is on its list tab, and then ends correlation.
			if(dataSrc != null){
				dataSrc.setAsyncLock(false);}
			
			AppInstance app = wcs.getCurrentApp();
			if(app != null && app.onListTab())
			{
				DataBean resultsBean = app.getResultsBean();
				if(resultsBean != null)
					resultsBean.setAsyncLock(false);
			}

			MXCorrelator.endCorrelation();
		}
	}
	
	public DataBean getDataSrc()
	{
		return dataSrc;
	}
	
	public String getMethod()
	{
		return method;
	}
	
	public WebClientEvent getLongOpEvent()
	{
		return longOpEvent;
	}
	
	/**
	 * Returns true from construction onward, since both constructors set ready, until
	 * longOpCleanup or stopLongOpQuery reset the status to none.
	 */
	public synchronized boolean hasLongOpStarted()
	{
		return longopstatus != LONG_OP_NONE;
	}
	
	public synchronized boolean hasLongOpCompleted()
	{
		// An exception counts as completed, so a caller polling for completion also stops on
		// failure.
		if((longopstatus == LONG_OP_DONE) || (longopstatus == LONG_OP_EXCEPTION)) 
			return true;
		return false;
	}
	
	public synchronized int getLongOpStatus()
	{
		try
		{
			// Each poll also copies the bean's current warnings into the session; a failure while
			// doing so is ignored, so the status is still returned.
			wcs.addMXWarnings(dataSrc.getWarnings());
		} catch(Exception ex){}
		
		return longopstatus;
	}

	public synchronized void setLongOpStatus(int status)
	{
		longopstatus = status;
	}
	
	public void startLongOp()
	{
		// Only a ready process starts a thread; a call after run has moved the status on does
		// nothing.
		if (longopstatus == LONG_OP_READY)
		{
			new Thread(this).start();
		}
	}
	
	/**
	 * Common helper method when longop is complete.
	 */
	public void longOpCleanup() {
		// Issue a event-based longop
		WebClientEvent originalEvent = getLongOpEvent();
		if (originalEvent != null) 
		{
			// The original event is handed back to the session with status 1 before the status
			// returns to none.
			originalEvent.setStatus(1);
			wcs.handleEvent(originalEvent);
		}

		// Reset the status to none.
		setLongOpStatus(AsyncProcess.LONG_OP_NONE);
	}
	
	public void stopLongOpQuery()
	{
		WebClientEvent originalEvent = getLongOpEvent();
		// Unlike longOpCleanup, this gives the event status 0 and does not hand it to the session
		// again.
		if (originalEvent != null)
			originalEvent.setStatus(0);
		
		setLongOpStatus(AsyncProcess.LONG_OP_NONE);
	}
	
}// AsyncProcess
