/*
 * Shows an image whose state string comes from reflectively calling a no-argument method, named by
 * the argument or the "statecheck" property. updateState tries the method on this component first,
 * then on its control, then on the control named by "targetid". State is held in plain fields, or,
 * when the component sits on a table row, in hashtables keyed by the row number read from the
 * control's grandparent. The state string then chooses properties by suffix: "src", "msg" or
 * "label" followed by the state. render calls stateChanged, which saves the previous state,
 * recomputes it and compares the two, so each render can invoke the state method.
 */
package psdi.webclient.components;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import psdi.mbo.MaxMessage;
import psdi.webclient.controls.TableRow;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Toggle image
 * <p>
 * Component and Instance
 */
public class ToggleImage extends BoundComponentInstance {

	/**
	 * State used when the component is not on a table row; starts as "false".
	 */
	public String state = "false";
	public String lastState = "false";
	public String source = "";
	/**
	 * Per-row state keyed by the rownum string, letting one component keep a separate state for
	 * each row it appears on.
	 */
	public Hashtable<String, String> states = new Hashtable<String, String>();
	/**
	 * Per-row previous state, keyed the same way as states.
	 */
	public Hashtable<String, String> lastStates = new Hashtable<String, String>();

	
//*************************************************************************************************************************************************
//* Gets Row Number
//*************************************************************************************************************************************************

	/**
	 * Returns the rownum of the table
	 * (Used to save state in table hashset)
	 */
	public String getRowNum() {
		// Reads "rownum" from the control's grandparent instance; this key selects entries in
		// states and lastStates.
		return getControl().getParentInstance().getParentInstance().getProperty("rownum");
	}
	
	
//*************************************************************************************************************************************************
//* *** Gets state
//*************************************************************************************************************************************************
	
	public Object getState() {
		if (isOnTableRow()) {
			Object rowState = states.get(getRowNum());
			// A row with no stored state reads as "false", so unvisited rows use the "false"
			// properties.
			if (rowState == null) {
				rowState="false";
			}
			return rowState;
		} else {
			return state;
		}
	}
	
	
	private void setState(String state) {
		if (isOnTableRow()) {
			states.put(getRowNum(), state);
		} else {
			this.state = state;
		}
	}
	
	
//*************************************************************************************************************************************************
//* *** Gets last lastState 
//*************************************************************************************************************************************************
	
	public Object getLastState() {
		if (isOnTableRow()) {
			// Returns null for a row whose last state was never saved; stateChanged saves it
			// before reading it.
			return lastStates.get(getRowNum());
		} else {
			return lastState;
		}
	}

	
	private void setLastState(String state) {
		if (isOnTableRow()) {
			// On a table row the argument is ignored and the row's current state is stored; off a
			// row the argument is used.
			lastStates.put(getRowNum(), (String) getState());
		} else {
			lastState = state;
		}
	}


//*************************************************************************************************************************************************
//* *** Update state 
//*************************************************************************************************************************************************
	
	public String updateState(String methodName) {
		Object returnValue = null;
		// A null or empty argument falls back to "statecheck"; when that is empty too, the state
		// becomes "" and no method is called.
		if (WebClientRuntime.isNull(methodName)) {
			methodName = getProperty("statecheck");
			if (WebClientRuntime.isNull(methodName)) {
				setState("");
				// Returns the instance field, which changes only off a table row; row values are
				// read through getState().
				return state;}
		}

		
		try {
			// Lookup order is this component, then its control, then the "targetid" control; only
			// NoSuchMethodException moves the search to the next candidate.
			Class<ToggleImage> componentClass = (Class<ToggleImage>) getClass();
			Method m = componentClass.getMethod(methodName, (Class[]) null);
			returnValue = m.invoke(this, (Object[]) null);
		} catch (NoSuchMethodException nm) {
			try {
				ControlInstance control = getControl();
				Class<ControlInstance> controlClass = (Class<ControlInstance>) getControl().getClass();
				Method m = controlClass.getMethod(methodName, (Class[]) null);
				returnValue = m.invoke(control, (Object[]) null);
			}
			catch (Exception ex) {
				// With an empty "targetid", nothing is invoked and returnValue stays null, which
				// later becomes "false".
				String targetId = getProperty("targetid");
				try {
					if (!WebClientRuntime.isNull(targetId)) {
						ControlInstance controlInstance = getWebClientSession().getControlInstance(targetId);
						// A TableRow target receives this component's row number, so the method
						// invoked on it works on the row being rendered.
						if (controlInstance instanceof TableRow) {
							controlInstance.setProperty("rownum", getRowNum());
						}
						Class<ControlInstance> controlClass = (Class<ControlInstance>) controlInstance.getClass();
						Method m = controlClass.getMethod(methodName, (Class[]) null);
						returnValue = m.invoke(controlInstance, (Object[]) null);
					} 
				} catch (Exception ex1) { setState("false"); return state;}
			}
		} catch (IllegalArgumentException e) {
			// Exceptions thrown by the invoked method itself are only printed; returnValue stays
			// null and the state becomes "false".
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		Object ret = returnValue;
		// A null result becomes "false"; any other result is stored through toString(), so
		// Boolean.TRUE becomes "true" and getSource reads "srctrue".
		if (ret == null) {
			ret = "false";
		}
		setState(ret.toString());
		// Returns the instance field, as above.
		return state;
	}

	
//*************************************************************************************************************************************************
//* *** Checks to see if the state as changed
//*************************************************************************************************************************************************
	
	public boolean stateChanged() {
		// The previous state must be saved before updateState overwrites it; otherwise the
		// comparison would always see equal values.
		setLastState((String) getState());
		updateState(null);
		boolean returnState = !getLastState().equals(getState());
		return returnState;
	}

	
//*************************************************************************************************************************************************
//* *** Get source 
//*************************************************************************************************************************************************
	
	public String getSource() {
		// Without "statecheck", the source is always "srcfalse" whatever the stored state.
		String methodName = getProperty("statecheck");
		if (WebClientRuntime.isNull(methodName)) {
			return getProperty("srcfalse");			
		} 
		
		// For example, state "true" reads "srctrue", and state "" reads "src".
		String propName = "src" + getState();
		String source = getProperty(propName);
		this.source = source;
		return source;
	}


//*************************************************************************************************************************************************
//* *** Gets Message 
//*************************************************************************************************************************************************
	
	public String getMessage() {
		String methodName = getProperty("statecheck");
		String messageGroup = "";
		String messageKey = "";
		String messageLookup = "";
		String propName = "";
		if (WebClientRuntime.isNull(methodName)) {
			messageLookup = getProperty("msgfalse");			
		}  


		// Builds the property name from the state, for example "msgtrue" for state "true".
		propName = "msg" + getState();
		messageLookup = getProperty(propName);

 
		if (WebClientRuntime.isNull(messageLookup)) {
			return null;
		}
		
		// The lookup value is split into a message group at index 0 and a key at index 1.
		String[] msgpair = WebClientRuntime.breakupMsgLookup(messageLookup);
		messageGroup = msgpair[0];
		messageKey = msgpair[1];
		
	
		String messageReplace = getProperty("msgreplace");
		String returnMessage = null;
		
		// "{state}" is replaced by the raw state string; "{state_checked}" maps a state that
		// Boolean.valueOf reads as true to the ui "checked" message and anything else to
		// "unchecked".
		if (!WebClientRuntime.isNull(messageReplace)) {
			//Note - Replace string is not NLS enabled
			if (messageReplace.equalsIgnoreCase("{state}")) {
				messageReplace = getState().toString();
			} else if (messageReplace.equalsIgnoreCase("{state_checked}")) {
				messageReplace = getState().toString();
				if (Boolean.valueOf(messageReplace)) {
					messageReplace = getWebClientSession().getMessage("ui", "checked");
				} else {
					messageReplace = getWebClientSession().getMessage("ui", "unchecked");
				}
			}
			
			messageReplace=messageReplace.trim();

			// get the message to see it it allows insertion of message properties
			returnMessage = getWebClientSession().getMessage(messageGroup, messageKey);
			
			// A message with a {0} placeholder is fetched again with the replacement as its
			// parameter; otherwise a non-empty replacement is appended after a space, so
			// "Selected" with state "true" gives "Selected true".
			if (returnMessage.indexOf("{0}") > -1) {
				// the message allows insertion of {0}
				returnMessage = getWebClientSession().getMessage(messageGroup, messageKey, new String[] {messageReplace});
			} else if (!WebClientRuntime.isNull(messageReplace)) {
				// the message does not allow insertion of props, so append the replacement to the end
				returnMessage = returnMessage + " " + messageReplace;
			}
			
		} else {
			returnMessage = getWebClientSession().getMessage(messageGroup, messageKey);
			// the user did NOT with to replace the token, so avoid 'multiple-spaces' in the string
			returnMessage = WebClientRuntime.replaceString(returnMessage, " {0} ", " ");
		}
		
		// If the message cannot be resolved, the raw lookup string is returned instead.
		if (returnMessage == null) {
			return messageLookup;
		}
		return returnMessage;
	}

//*************************************************************************************************************************************************
//* *** Gets Label 
//*************************************************************************************************************************************************
	
	public String getLabel() {
		String methodName = getProperty("statecheck");
		String messageGroup = "";
		String messageKey = "";
		String messageLookup = "";
		String propName = "";
		if (WebClientRuntime.isNull(methodName)) {
			messageLookup = getProperty("msgfalse");			
		}  


		// Label properties follow the same suffix scheme, for example "labeltrue".
		propName = "label" + getState();
		messageLookup = getProperty(propName);
 
		if (WebClientRuntime.isNull(messageLookup)) {
			return null;
		}
			
		String[] msgpair = WebClientRuntime.breakupMsgLookup(messageLookup);
		messageGroup = msgpair[0];
		messageKey = msgpair[1];
		MaxMessage returnMessage =  getWebClientSession().getMaxMessage(messageGroup, messageKey);
		// Falls back to the raw lookup string when no message exists for that group and key.
		if (returnMessage == null) {
			return messageLookup;
		}
		return returnMessage.getMessage();
	}

	
	
//*************************************************************************************************************************************************
//* *** Gets Render 
//*************************************************************************************************************************************************
	
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// Rendering is skipped (returning 1) only when the component is off a table row, has not
		// changed, has no render requested, and two stateChanged calls both report no change, so
		// the state method can run twice in one render; on a table row the component always
		// renders.
		if (
				// state has not changed !
				!(stateChanged())
				&& 
				// This control is not on a table.
				!isOnTableRow() 
				&& 
				// The control has not changed !
				!hasChanged()
				&&
				// state has still not changed !
				!stateChanged()
				&&
				// the program has not requested a render !
				!needsRender()){
			
			return 1;
		}
		return super.render();
	}
	
	
/**
 * Get Click State
 * --------------------------------------------------------------------------------------------------------
 * This handles the override where the first 'state' is false, and falseactive is false
 * In this case, we need to return 0 - as there is no image to render.
 * --------------------------------------------------------------------------------------------------------
 * @return int
 */
	public int getClickState() {
		// A "false" state with "falseactive" set to false (any case) returns 0; every other case
		// uses the parent's click state.
		if ("false".equals((String) getState()) && getProperty("falseactive").equalsIgnoreCase("false")) {
			return 0;
		} else {
			return super.getClickState();
		}
	}
	
}
