package psdi.webclient.system.controller;

import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * A control that can be a data source: when its presentation names a beanclass, an mboname or a
 * relationship it gets a data bean of its own, made on the "instantiatedatasrc" event and kept
 * on its page under the control's id (an application's under its datasrc). Controls below it
 * reach that bean through their datasrc, or through the nearest data source above them.
 */
public class DatasrcInstance extends ControlInstance
{
	/** Bean class of a data source that names none. */
	public static final String DEFAULT_BEANCLASS = "psdi.webclient.system.beans.DataBean";

	/** Bean class of an application that names none. */
	public static final String DEFAULT_APP_BEANCLASS = "psdi.webclient.system.beans.AppBean";

	/**
	 * Set only by instantiatedatasrc and cleared by cleanup. While it is null, a control that
	 * defines a bean has no bean at all.
	 */
	private DataBean dataBean;

	// guards against looking a bean up through itself
	private boolean lookingUp = false;

	/**
	 * True when this control defines a data bean of its own: it names a beanclass or a
	 * relationship, or an mboname other than that of the data source above it on its page (a
	 * lookup's table names the object of its dialog, and shows the dialog's records).
	 */
	public boolean definesDataBean()
	{
		// An application always has a bean of its own, even when it names no beanclass or mboname.
		if (this instanceof AppInstance || !WebClientRuntime.isNull(getProperty("beanclass")) || !WebClientRuntime.isNull(getProperty("relationship")))
			return true;
		String mboName = getProperty("mboname");
		if (WebClientRuntime.isNull(mboName))
			return false;
		// The walk stops at the page, so a data source on an enclosing page never counts. A page
		// itself looks at nothing above it.
		for (BaseInstance above = this instanceof PageInstance ? null : getParentInstance(); above != null; above = above instanceof PageInstance ? null : above.getParentInstance())
		{
			// Only the nearest data source with a bean of its own decides. The same mboname, in
			// any case, means this control shows that bean's records.
			if (above instanceof DatasrcInstance && ((DatasrcInstance) above).definesDataBean())
				return !mboName.equalsIgnoreCase(above.getProperty("mboname"));
		}
		// No data source above it on its page, so the mboname alone gives this control a bean.
		return true;
	}

	/**
	 * A control with a bean of its own is the data source of its bean, whose id is the control's
	 * id; an application's bean is its datasrc (the main record), or the application id.
	 */
	public String getDataSource()
	{
		if (this instanceof AppInstance)
		{
			String datasrc = getProperty("datasrc");
			return WebClientRuntime.isNull(datasrc) ? getId() : datasrc;
		}
		if (definesDataBean())
			return getId();
		return super.getDataSource();
	}

	/**
	 * The bean a bean of this control hangs under: the one named by parentdatasrc, else by a
	 * datasrc other than this control, else the bean of the control above.
	 */
	DataBean findParentBean()
	{
		AppInstance app = getAppInstanceForData();
		if (app == null || this instanceof AppInstance)
			return null;
		String parentDatasrc = getProperty("parentdatasrc");
		if (WebClientRuntime.isNull(parentDatasrc))
			parentDatasrc = getProperty("datasrc");
		// A datasrc that names this control would lead back to its own bean, so the control above
		// is asked instead.
		if (!WebClientRuntime.isNull(parentDatasrc) && !parentDatasrc.equalsIgnoreCase(getId()))
			return app.getDataBean(parentDatasrc);
		ControlInstance parent = getParentInstance();
		return parent == null ? null : parent.getDataBean();
	}

	/**
	 * The bean of this control when it has one, else the bean its datasrc names.
	 */
	public DataBean getDataBean()
	{
		// A lookup that comes back to this control while it is still running gets null instead of
		// recursing.
		if (dataBean != null || definesDataBean() || lookingUp)
			return dataBean;
		lookingUp = true;
		try
		{
			return super.getDataBean();
		}
		finally
		{
			lookingUp = false;
		}
	}

	/**
	 * Makes the data bean of this control once: an instance of its beanclass (a DataBean, or an
	 * AppBean for an application, when none is named), given its id, mboname, parent bean,
	 * relationship and orderby, then set up with the session while this control is the session's
	 * current event handler. A bean other than the application's is kept on the page under its
	 * id, where the application finds it.
	 */
	public void instantiatedatasrc()
	{
		if (dataBean != null || !definesDataBean())
			return;
		WebClientSession wcs = getWebClientSession();
		String beanClass = getProperty("beanclass");
		if (WebClientRuntime.isNull(beanClass))
			beanClass = this instanceof AppInstance ? DEFAULT_APP_BEANCLASS : DEFAULT_BEANCLASS;
		DataBean bean;
		try
		{
			bean = (DataBean) Class.forName(beanClass).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			wcs.printDebugMessage(0, "Data bean " + beanClass + " of control " + getId() + " could not be made: " + e);
			e.printStackTrace();
			// With no bean made, getDataBean returns null for this control, because it still
			// defines a bean.
			return;
		}
		// Found before the next line overwrites datasrc, because a datasrc that names another
		// control names the parent.
		DataBean parentBean = findParentBean();
		// the control's own bean is its datasrc, where events that it does not handle go
		if (!(this instanceof AppInstance) || WebClientRuntime.isNull(getProperty("datasrc")))
			setProperty("datasrc", getId());
		// Taken after datasrc is set. An application's bean gets its datasrc, or its id; any other
		// bean gets the control's id.
		bean.setId(getDataSource());
		bean.setMboName(getProperty("mboname"));
		bean.setParent(parentBean);
		bean.setRelationship(getProperty("relationship"));
		bean.setOrderBy(getProperty("orderby"));
		ControlInstance previousHandler = wcs.getCurrentEventHandler();
		wcs.setCurrentEventHandler(this);
		try
		{
			bean.setupBean(wcs.getAdaptorInstance());
		}
		finally
		{
			// The previous handler comes back even when setupBean throws.
			wcs.setCurrentEventHandler(previousHandler);
		}
		// Set only after setup has succeeded. A setup that throws leaves it null, so a later call
		// tries again.
		dataBean = bean;
		PageInstance page = getPage();
		// a dialog keeps its own bean among its beans too, so that the bean outlives the dialog
		// for the page pushed after it (AppInstance.popPage)
		if (page != null && (page != this || "dialog".equals(page.getType())))
			page.put(bean.getId(), bean);
	}

	public void cleanup()
	{
		dataBean = null;
		super.cleanup();
	}
}
