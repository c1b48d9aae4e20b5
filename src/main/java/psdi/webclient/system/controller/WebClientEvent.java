package psdi.webclient.system.controller;

import java.util.Hashtable;

import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Event is the class that represents events that are generated from the client.  Events will be passed to the event handler and event handling lists
 */
public class WebClientEvent
{
	/**
	 * Status values returned by getEventStatus; a new event starts as PROCESS_EVENT.
	 */
	public static final int PROCESS_EVENT = 1;
	public static final int CANCEL_EVENT = 0;
	/**
	 * Levels stored through setLevelCheckedForErrors; a new event starts at ERROR_CHECKED_NONE
	 * (0).
	 */
	public static final int ERROR_CHECKED_NONE = 0;
	public static final int ERROR_CHECKED_PAGE = 1;
	public static final int ERROR_CHECKED_APP = 2;

	protected String type;		 			//	event type
	protected String targetId;	 			//	id of source component generating event
	protected Object value;					// 	value associated with event
	protected int row = -1;					//  row source of event (-1 if none)
	protected int status = PROCESS_EVENT;	// status of event (defaults to PROCESS_EVENT)
	protected Hashtable<Object,Object> params;
	protected int messageReturn = -1;		//  returned value from client message dialog
	private String messageReturnId;			// Message Id the client has chosen from the the multi button message panel
	protected boolean processed;			//  indicates if event has already been processed (set to true after first processing)
	protected ControlInstance sourceControlInstance; 			// the control instance where the event came from
	protected ComponentInstance sourceComponentInstance;      //  point back to the ComponentInstance that created this event, if available
	protected String additionalEvent;		// allows for the ability to pass an additional event along, i.e. header click
	/**
	 * Stays -1 for constructors that take no unique id.
	 */
	protected long uniqueid = -1;			// Event id for the event generated
	protected String additionalEventValue;	// allows for the ability to pass an additional event along, i.e. header click
	protected WebClientSession webClientSession;		// the webClientSession where the event came from
	protected boolean render = true; //  do we want to render (only used for component renders, which we want to cancel)
	private int errorsCheckedLevel;			//indicate if errors have already been checked
	private boolean conditionalReqChecked;	//indicate if condition required values have been checked
	protected Object transformedValue;//the combo or lookup selected beans value passed into the combo

	private boolean passedSigCheck;	 //When a user interacts with a component that's required to have an e-signature, the e-signature must have been validated before the event is processed.

	public WebClientEvent(String type, String targetId, Object value, String row, String additionalEvent, long uniqueid, WebClientSession wcs)
	{
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		// When WebClientRuntime.isNull reports no row, row stays -1; otherwise the text must be a
		// decimal integer or Integer.parseInt throws NumberFormatException.
		if (!WebClientRuntime.isNull(row))
		{
			this.row = Integer.parseInt(row);
		}
		this.webClientSession = wcs;
		this.additionalEvent = additionalEvent;
		this.uniqueid = uniqueid;
		// Must run last: setSourceInstances reads webClientSession and targetId, so both have to
		// be assigned first.
		setSourceInstances();
	}

	/**
	 * this constructor should be used if an event is going to be create within
	 * the context of handling a previous event and different which represents
	 * the source of the event we want captured
	 *
	 * For now this will be when a control or component create an application
	 * scoped event
	 *
	 * @param type
	 * @param targetId
	 * @param value
	 * @param row
	 * @param additionalEvent
	 * @param additionalEventValue
	 * @param uniqueid
	 * @param wcs
	 * @param creatingInstance
	 */
	public WebClientEvent(String type, String targetId, Object value, String row, String additionalEvent, String additionalEventValue, long uniqueid, WebClientSession wcs, BaseInstance creatingInstance)
	{
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		if (!WebClientRuntime.isNull(row))
		{
			this.row = Integer.parseInt(row);
		}
		this.webClientSession = wcs;
		this.additionalEvent = additionalEvent;
		this.additionalEventValue = additionalEventValue;
		this.uniqueid = uniqueid;

		// A component source records both the component and its control. A control source records
		// only the control and leaves the component null. Any other or null creating instance
		// falls back to looking up targetId on the session's current page.
		if(creatingInstance instanceof ComponentInstance) {
			setSourceInstances((ComponentInstance) creatingInstance);
		}
		else if(creatingInstance instanceof ControlInstance) {
			setSourceControl((ControlInstance) creatingInstance);
		}
		else {
			setSourceInstances();
		}
	}

	public WebClientEvent(String type, String targetId, Object value, String row, String additionalEvent, String additionalEventValue, long uniqueid, WebClientSession wcs)
	{
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		if (!WebClientRuntime.isNull(row))
		{
			this.row = Integer.parseInt(row);
		}
		this.webClientSession = wcs;
		this.additionalEvent = additionalEvent;
		this.additionalEventValue = additionalEventValue;
		this.uniqueid = uniqueid;
		setSourceInstances();
	}

	public WebClientEvent(String type, String targetId, Object value, String row, WebClientSession wcs)
	{
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		if (!WebClientRuntime.isNull(row))
		{
			this.row = Integer.parseInt(row);
		}
		this.webClientSession = wcs;
		setSourceInstances();
	}


	public WebClientEvent(String type, String targetId, Object value, WebClientSession wcs)
	{
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		this.webClientSession = wcs;
		setSourceInstances();
	}


	/**
	 * source must not be null, since its control is read right away.
	 */
	public WebClientEvent(String type, String targetId, Object value, WebClientSession wcs, ComponentInstance source)
	{
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		this.webClientSession = wcs;
		setSourceInstances(source);
	}

	/**
	 * Creates an event for the session behind the given session context
	 */
	public WebClientEvent(String type, String targetId, Object value, String row, String additionalEvent, long uniqueid, SessionContext sessionContext)
	{
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		if (!WebClientRuntime.isNull(row))
		{
			this.row = Integer.parseInt(row);
		}
		// sessionContext must not be null; the event belongs to the session it wraps.
		this.webClientSession = sessionContext.getMasterInstance();
		this.additionalEvent = additionalEvent;
		this.uniqueid = uniqueid;
		setSourceInstances();
	}

	/**
	 * Creates an event for the session behind the given session context
	 */
	public WebClientEvent(String type, String targetId, Object value, SessionContext sessionContext)
	{
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		this.webClientSession = sessionContext.getMasterInstance();
		setSourceInstances();
	}


	/**
	 * Set source of the event
	 */
	private void setSourceInstances()
	{
		// The control comes from the session's current event handler, not from targetId.
		setSourceControl(webClientSession.getCurrentEventHandler());
		AppInstance app = webClientSession.getCurrentApp();
		// With no current app or no current page, the source component stays null.
		if (app != null)
		{
			PageInstance currentPage = app.getCurrentPage();
			if (currentPage != null)
			{
				ComponentInstance component = currentPage.getComponentInstance(targetId);
				setSourceComponent(component);
			}
		}
	}

	/**
	 * component must not be null, because its control is read immediately.
	 */
	private void setSourceInstances(ComponentInstance component) {
		setSourceComponent(component);
		setSourceControl(component.getControl());
	}

	/**
	 * Get control instance that generated the event
	 *
	 * @return ControlInstance
	 */
	public ControlInstance getSourceControlInstance()
	{
		return sourceControlInstance;
	}
	
	/**
	 * Requires a source control instance; with none set this throws NullPointerException.
	 */
	public ControlHandler getSourceControl()
	{
		return this.sourceControlInstance.getAdaptorInstance();
	}

	/**
	 * Set control instance that generated the event
	 *
	 * @param sourceControl
	 */
	public void setSourceControl(ControlInstance sourceControl)
	{
		this.sourceControlInstance = sourceControl;
	}
	
	/**
	 * Stores the handler's master instance, so getSourceControlInstance returns the instance
	 * rather than the handler.
	 */
	public void setSourceControl(ControlHandler sourceControl) {
		this.sourceControlInstance = sourceControl.getMasterInstance();
	}

	/**
	 * Get event type
	 *
	 * @return String
	 *         <p/>
	 * The type of the event that occurred
	 */
	public String getType()
	{
		return this.type;
	}

	/**
	 * The id of the object that generated the event.
	 * <p/>
	 * For component related events, this will be the component on the page.
	 * For app related events, this will be the application name.
	 * For Page click events, this will be the page name.
	 */
	public String getTargetId()
	{
		return this.targetId;
	}

	/**
	 * The value for the event.
	 */
	public Object getValue()
	{
		return this.value;
	}

	/**
	 * The row that on which the event occurred.
	 * <p/>
	 * Not all interactions cause the row to be included in the event.
	 * <p/>
	 * A -1 value indicates that no row was provided
	 */
	public int getRow()
	{
		return this.row;
	}

	/**
	 * The value that on which the event occurred as a String
	 * <p/>
	 *
	 */
	public String getValueString()
	{
		// Never returns null: a null or non-String value yields "".
		String evalue = "";
		if(value != null && value instanceof String)
		{
			evalue = (String)value;
		}
		return evalue;
	}

	/**
	 * Set the event value
	 */
	public void setValue(Object eventvalue)
	{
		this.value = eventvalue;
	}

	/**
	 * status of event (0 == cancel event, 1 == process evet)
	 *
	 * @return 0 Cancel event  1 Process event
	 */
	public int getEventStatus()
	{
		return this.status;
	}

	/**
	 * Set the evnet status
	 */
	public void setStatus(int eventStatus)
	{
		// Any status change, even to PROCESS_EVENT, also marks the event processed, and nothing in
		// this class clears that flag.
		this.status = eventStatus;
		setProcessed(); // force processed to true if status is being set
	}

	/**
	 * The table is created on first use, so getParameters returns null until then. Hashtable
	 * rejects null keys and values with NullPointerException.
	 */
	public void addParameter(Object key, Object value)
	{
		if (this.params == null)
		{
			this.params = new Hashtable<Object,Object>();
		}
		this.params.put(key, value);
	}

	public Hashtable<Object,Object> getParameters()
	{
		return this.params;
	}

	public WebClientSession getWebClientSession()
	{
		return this.webClientSession;
	}

	/**
	 * Stays -1 until the answer from the client message dialog is set.
	 */
	public int getMessageReturn()
	{
		return this.messageReturn;
	}

	public void setMessageReturn(int msgReturn)
	{
		this.messageReturn = msgReturn;
	}

	public String getMessageReturnId() {
	    return this.messageReturnId;
	}

 public void setMessageReturnId(String msgReturnId)
 {
     this.messageReturnId = msgReturnId;
 }

	/**
	 * Get processed state of event
	 *
	 * @return boolean (true if event has been processed, false otherwise)
	 */
	public boolean wasProcessed()
	{
		return this.processed;
	}

	/**
	 * Set the processed flag to true
	 */
	public void setProcessed()
	{
		this.processed = true;
	}

	/**
	 * Get additional event
	 *
	 * @return String containing the additional event
	 */
	public String getAdditionalEvent()
	{
		return this.additionalEvent;
	}

	/**
	 *  Get unique id
	 *
	 * @return the unique id of the event
	 */
	public long getUniqueId()
	{
		return this.uniqueid;
	}

	/**
	 * Get additional event value
	 *
	 * @return String containing the additional event value
	 */
	public String getAdditionalEventValue()
	{
		return this.additionalEventValue;
	}

	public void setRow(int row)
	{
		this.row = row;
	}

	public SessionContext getSessionContext()
	{
		// Derived from the session on every call rather than stored.
		return getWebClientSession().getAdaptorInstance();
	}


	/**
	 * Cancels render of the component for this event
	 *
	 */
	public void cancelRender()
	{
		this.render = false;
	}

	/**
	 * Method indicates if the component should be rendered for this event
	 *
	 * @return boolean
	 */
	public boolean canRender()
	{
		return this.render;
	}

	public ComponentInstance getSourceComponentInstance()
	{
		return this.sourceComponentInstance;
	}

	public void setSourceComponent(ComponentInstance sourceComponent)
	{
		this.sourceComponentInstance = sourceComponent;
	}

	public boolean isPassedSigCheck()
	{
		return passedSigCheck;
	}

	public void setPassedSigCheck(boolean passedSigCheck)
	{
		this.passedSigCheck = passedSigCheck;
	}
	
	public void setAdditionalEventValue(String eventValue) {
		this.additionalEventValue = eventValue;
	}
	
	public void setAdditionalEvent(String event) {
		this.additionalEvent = event;
	}

	/**
	 * This is a bit strange but we needed another field to store the transformed value on this event. This value is never sent to the server but is there for
	 * use by handlers.
	 */
	public void setTransformedValue(Object transformedValue)
	{
		this.transformedValue = transformedValue;
	}

	/**
	 * @return this is a bit strange but we needed another field to store the transformed value on this event. This value is never sent to the server but is
	 *         there for use by handlers.
	 */
	public Object getTransformedValue()
	{
		return transformedValue;
	}

	/**
	 * This is a bit strange but we needed another field to store the transformed value on this event. This value is never sent to the server but is there for
	 * use by handlers.
	 */
	public boolean hasTransformedValue()
	{
		// Setting the value back to null makes this report false again.
		return transformedValue != null;
	}

	/**
	 * Returns null both when no parameter was ever added and when the key is absent.
	 */
	public Object getParameter(Object key) {
		if(getParameters() == null) {
			return null;
		}
		return getParameters().get(key);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		// Source instances appear only when set, and the additional event fields only when
		// non-empty; targetId and value are always printed, even when null.
		sb.append("type: ").append(type);
		if(sourceControlInstance != null)
		{
			sb.append(", sourceControlInstance:").append(sourceControlInstance);
		}
		if(sourceComponentInstance != null)
		{
			sb.append(", sourceComponentInstance:").append(sourceComponentInstance);
		}
		sb.append(", targetId:").append(targetId);
		sb.append(", value:").append(value);
		if(additionalEvent != null && !additionalEvent.isEmpty())
		{
			sb.append(", additionalEvent:").append(additionalEvent);
		}
		if(additionalEventValue != null && !additionalEventValue.isEmpty())
		{
			sb.append(", additionalEventValue:").append(additionalEventValue);
		}
		return sb.toString();
	}

	/**
	 * @return the flag if errors have been checked for this event
	 */
	public int getLevelCheckedForErrors()
	{
		return errorsCheckedLevel;
	}

	/**
	 * set the errors as having been checked for this event
	 */
	public void setLevelCheckedForErrors(int level)
	{
		errorsCheckedLevel = level;
	}

	/**
	 * @return the flag if conditional required values have been checked for this event
	 */
	public boolean conditionalReqChecked()
	{
		return conditionalReqChecked;
	}

	/**
	 * set conditional required values have been checked for this event
	 */
	public void setConditionalReqChecked(boolean conditionalReqChecked)
	{
		this.conditionalReqChecked = conditionalReqChecked;
	}
}
