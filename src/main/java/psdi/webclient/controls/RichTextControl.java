package psdi.webclient.controls;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * A formatted text field for one attribute ("dataattribute") of its bean, with a spell check.
 */
public class RichTextControl extends ControlInstance
{
	public String getDataAttribute()
	{
		return getProperty("dataattribute");
	}

	public DataBean getControlBean()
	{
		return getDataBean();
	}

	public String getCurrentValue()
	{
		// This needs a bound bean. The value read is the attribute on the bean's current record.
		return getControlBean().getString(getDataAttribute());
	}

	/**
	 * Opens the spell check dialog when the field holds text.
	 */
	public int spellcheck()
	{
		String value = getCurrentValue();
		// Empty text opens no dialog, and the event still returns 1.
		if (!WebClientRuntime.isNull(value))
			WebClientRuntime.sendEvent(new WebClientEvent("spellcheck_dialog", getId(), this, getWebClientSession()));
		return 1;
	}

	/**
	 * Takes the corrected text the spell check dialog returns.
	 */
	public int spellcheckreturn() throws MXException
	{
		// The returned value replaces the field's whole text.
		getControlBean().setValue(getDataAttribute(), getWebClientSession().getCurrentEvent().getValueString());
		return 1;
	}
}
