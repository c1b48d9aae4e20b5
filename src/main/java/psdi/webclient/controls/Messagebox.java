package psdi.webclient.controls;

import java.text.MessageFormat;

import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Message box dialog. Shows a message with buttons chosen by the "options" property
 * and passes the user's answer back to the original event.
 */
public class Messagebox extends Dialog
{
	private boolean hasCancel = false;
	
	/**
	 * Initialize the runtime object. It will create the appropriate buttons as per the options attribute.
	 */
	@Override
	public void initialize()
	 {
		WebClientSession wcs = getWebClientSession();
		PageInstance page = getPage();
		super.initialize();
		ComponentInstance messageComponentInstance = getComponent("msgbox-messagebox_message");
		messageComponentInstance.setProperty("title",getProperty("value"));

		ComponentInstance imageComponentInstance = getComponent("msgbox-messagebox_image2");
		if (imageComponentInstance != null)
			imageComponentInstance.setProperty("src",getProperty("icon"));

		//
		// See if a message box title was specified in the control definition
				
		if (WebClientRuntime.isNull(getProperty("label")))
			setProperty("label", wcs.getMessage("ui", "msgboxtitle"));
		
		//
		// Create button components and add them to page
		//
		
		boolean defaultAlreadySet = false;

		//
		// We could be in the middle of processing a yes/no/cancel message that continues with additional events.
		// If so, save the original event on the page so we can fire it after this dialog goes away.
		
		int options = Integer.parseInt(getProperty("options"));
		// Zero or negative options still give the user a way out: 1 is the Close bit, so the
		// dialog always gets at least a Close button.
		if (options <= 0)
		{  // override so that close button appears
			options = 1;
		}
		
		AppInstance app = wcs.getCurrentApp();
		
		// The exception is only read here; processMsgReturn and dialogclose remove it from the app
		// when the box goes away.
		MXException mxe = (MXException) app.get("originalMessageException");
		
		if (mxe instanceof MXApplicationYesNoCancelException)
		{
			// The event being handled now is kept on the page only when the exception asks for
			// further events, so processMsgReturn can queue it again after a matching answer.
			if (((MXApplicationYesNoCancelException)mxe).getContinueEvents() > 0)
			{
				page.put("YNCAdditionalEvent",wcs.getOriginalEvent());
			}
		}
		
		
		// Only the low five bits count. When exactly the OK bit is set (for example options 2 or
		// 34), a single OK button is made that fires dialogclose rather than dialogok, so no
		// answer is passed back.
		if ((options & 31) == 2)
		{  // it's OK rather than close
            String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNOK").getValue();
			// The label goes through MessageFormat with no arguments so quoting and escapes in the
			// stored text are resolved as they would be for a formatted message.
			MessageFormat fmt = new MessageFormat(buttonLabel);
			buttonLabel = fmt.format(new Object[0]);
			
			ControlInstance button = page.createRuntimeControlInstance(getId() + "_ok", "pushbutton", this);
			button.setProperty("label", buttonLabel);
			button.setProperty("mxevent","dialogclose");
			button.setProperty("default", "true");
			defaultAlreadySet = true;
		}
		else
		{  // add the buttons individually set by option here
		
			// Buttons are created in the order Yes, No, OK, Cancel, Close, which is the order they
			// appear. Yes always takes the default, and OK takes it only when there is no Yes.
			if ((options & 8) > 0)
			{  // Yes
                String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNYES").getValue();
				MessageFormat fmt = new MessageFormat(buttonLabel);
				buttonLabel = fmt.format(new Object[0]);
				
				ControlInstance button = page.createRuntimeControlInstance(getId() + "_yes", "pushbutton", this);
				button.setProperty("label", buttonLabel);
				button.setProperty("mxevent","dialogyes");
				button.setProperty("default", "true");
				defaultAlreadySet = true;
			}
			
			if ((options & 16) > 0)
			{  // No
                String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNNO").getValue();
				MessageFormat fmt = new MessageFormat(buttonLabel);
				buttonLabel = fmt.format(new Object[0]);
				
				ControlInstance button = page.createRuntimeControlInstance(getId() + "_no", "pushbutton", this);
				button.setProperty("label", buttonLabel);
				button.setProperty("mxevent","dialogno");
			}
		
			if ((options & 2) > 0)
			{
                    String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNOK").getValue();
					MessageFormat fmt = new MessageFormat(buttonLabel);
					buttonLabel = fmt.format(new Object[0]);
					
					ControlInstance button = page.createRuntimeControlInstance(getId() + "_ok", "pushbutton", this);
					button.setProperty("label", buttonLabel);
					button.setProperty("mxevent","dialogok");
					
					if (defaultAlreadySet == false)
					{
						button.setProperty("default", "true");
						defaultAlreadySet = true;
					}
			}
		
			if ((options & 4) > 0)
			{  // add cancel
                String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNCANCEL").getValue();
				MessageFormat fmt = new MessageFormat(buttonLabel);
				buttonLabel = fmt.format(new Object[0]);
				
			    ControlInstance button = page.createRuntimeControlInstance(getId() + "_cancel", "pushbutton", this);
				button.setProperty("label", buttonLabel);
				button.setProperty("mxevent","dialogcancel");
				// This flag decides whether dialogcancel reports a Cancel answer or falls back to
				// a plain close.
				hasCancel=true;
			}

			if ((options & 1) > 0)
			{  // add close
                String buttonLabel = wcs.getMaxMessage("messagebox", "MSG_BTNCLOSE").getValue();
				MessageFormat fmt = new MessageFormat(buttonLabel);
				buttonLabel = fmt.format(new Object[0]);
				
				ControlInstance button = page.createRuntimeControlInstance(getId() + "_close", "pushbutton", this);
				button.setProperty("label",buttonLabel);
				button.setProperty("mxevent","dialogclose");
			}
					
		}
	
	}	
	
	
	/**
	 * Called if the OK button of this messagebox was clicked.
	 * @return 1
	 */
	@Override
	public int dialogok()
	{  // message was ok
		processMsgReturn(2);
		return 1;
	}
		
	/**
	 * Called if a cancel button was displayed for this instance of messagebox and it was clicked 
	 * @return 1
	 */
	@Override
	public int dialogcancel()
	{  // message was cancelled
		// A cancel event can arrive when no Cancel button was built. In that case it is treated as
		// a close, so no answer value reaches the original event.
		if (hasCancel)
		{
			processMsgReturn(4);
			return 1;
		}
		else
		{  // If no cancel button was provided, allow canceling out with a close
			return dialogclose();
		}
		
	}

	/**
	 * Called if "Yes" button was displayed for this instance of messagebox and it was clicked
	 * @return 1
	 */
	@Override
	public int dialogyes()
	{  // message was YES
		processMsgReturn(8);
		return 1;
	}
	
	
	/**
	 * Called if "No" button was displayed for this instance of messagebox and it was clicked
	 * @return 1
	 */
	@Override
	public int dialogno()
	{  // message was No
		processMsgReturn(16);
		return 1;
	}
	
	
	/**
	 * Closes the message box and passes the user's answer back to the original event.
	 * @param msgReturn
	 */
	private void processMsgReturn(int msgReturn)
	{
		//
		// Show next message box in queue, or resume processing event queue
		//
		WebClientSession wcs = getWebClientSession();
		AppInstance app = wcs.getCurrentApp();
		
		WebClientEvent event = (WebClientEvent) app.get("originalMessageEvent");
		// The exception is removed but the event is left in the app, so a later box can still see
		// the original event.
		MXException mxe = (MXException) app.remove("originalMessageException");
		// The page is popped and the queue unpaused before the events are requeued, so the queued
		// events run after the dialog has gone.
		app.popPage(this);
		wcs.unPauseQueue();

		wcs.setUserInput(mxe,msgReturn);
	
		if (event != null)
		{  // must execute the event after the dialog goes away
		    event.setStatus(1);
			event.setMessageReturn(msgReturn);
			
			if (mxe instanceof MXApplicationYesNoCancelException)
			{
				event.setMessageReturnId(((MXApplicationYesNoCancelException)mxe).getId());
			}
			
			wcs.queueEvent(event);

		}

		if (mxe instanceof MXApplicationYesNoCancelException)
		{
			int checkReturn = ((MXApplicationYesNoCancelException)mxe).getContinueEvents();
			// The answer must be one of the bits in the continue mask. For example, with mask 8 only
			// Yes (8) continues, and No (16) does not.
			if ((msgReturn & checkReturn ) != 0)
			{  // user has answered in such a way that we should continue with additional events.
				// This read uses this control's own get, while initialize stored the event with
				// page.put.
				WebClientEvent clientEvent = (WebClientEvent) get("YNCAdditionalEvent");
				if (clientEvent != null)
					wcs.queueEvent(clientEvent);
			}
		}
		
	}
	
	
	/**
	 * Handle close of dialog.
	 */
	@Override
	public int dialogclose()
	{  // message was closed
		WebClientSession wcs = getWebClientSession();
		AppInstance app = wcs.getCurrentApp();
		
		// No answer is recorded and the original event is not requeued, so closing abandons the
		// pending event.
		app.remove("originalMessageException");
		app.popPage(this);
		wcs.unPauseQueue();
		
		return 1;
	}

}
