package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;

import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.DataBeanListener;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Attachments.
 * <p>
 * This is a placeholder control for the attachments
 * It essentially determines whether to show the attachments or not, and then outputs a 
 * placeholder for the ajax call
 */

public class Attachments extends DatasrcInstance implements DataBeanListener
	{
		
		public Attachments()
		{
		}
		
		@Override
		public void instantiatedatasrc() {
			String useDatasrcName = this.getProperty("datasrc");
			// Without an explicit datasrc the control's id is used as the data source name.
			if (WebClientRuntime.isNull(useDatasrcName)) {
				useDatasrcName = getProperty("id");
			}
			this.setProperty("datasrc", useDatasrcName);
			super.instantiatedatasrc();
		}
		
		public void initialize()
		{
			String tempStr = getProperty("label");
			if (tempStr.equals(""))
			{
					// A default label is supplied before super.initialize, so initialization sees
					// a non-empty label.
					tempStr = getWebClientSession().getMaxMessage("doclink", "attachmentsLabel").getMessage();
					setProperty("label", tempStr);
			}
			super.initialize();
		}
		
		
		/**
		 * Checks to see whether attachments can be displayed or not
		 *  -	When doclinks are enabled on load, checks whether the bean's set has any records
		 * @return false if the set is empty or cannot be checked, true otherwise
		 */
		public boolean hasAttachments() {
			// When doclinks are not enabled on load, this check is skipped and attachments are
			// always treated as present.
			if (WebClientRuntime.getWebClientProperty("webclient.enabledoclinkonload", "true").equals("true")) {
				try {
					if (!this.getDataBean().getMboSet().notExist())
						return true;
					else
						return false;
					}
				catch (Throwable t) {
					return false;
				}
			}
			return true;
		}
		
		
	/**
	 * The data in the bean has changed
	 */
	public void dataChangedEvent(DataBean bean) {
	}
	
	
	/**
	 * The structure of the data in the bean has changed
	 */
	public void structureChangedEvent(DataBean bean) {
	}
	
	
	/**
	 * Render the attachments placeholder, enabling its event only when there are attachments
	 */
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		if (hasAttachments()) {
			// The client event is copied in only when attachments exist, so an empty set renders
			// without an event.
			setProperty("attachevent", getProperty("event"));
		} else {
			setProperty("attachevent", "");
		}
		return super.render();
	} 

	}
