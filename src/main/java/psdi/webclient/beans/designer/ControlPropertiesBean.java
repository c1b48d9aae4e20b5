package psdi.webclient.beans.designer;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.LabelCache;
import psdi.webclient.system.controller.LabelCacheMgr;
import psdi.webclient.system.controller.LocaleString;
import psdi.webclient.system.controller.Property;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * DataBean backing a mini MboSet which represents a Designer Control. The Mbo
 * fields are set using Control properties.
 */
public class ControlPropertiesBean extends DataBean
{
	/**
	 * Assumes the current app's bean is a DesignerAppBean; any other bean gives a
	 * ClassCastException.
	 */
	private DesignerAppBean getDesignerAppBean(WebClientSession sc)
	{
		return (DesignerAppBean) sc.getCurrentApp().getAppBean();
	}

	/**
	 * @see psdi.webclient.system.beans.DataBean#initialize()
	 */
	@Override
	public void initialize() throws MXException, RemoteException
	{
		super.initialize();
		// create new instance of the Mbo
		insert();
		setProperties();
	}

	public void setProperties() throws MXException, RemoteException
	{
		setProperties(getDesignerAppBean(clientSession).getCurrentControl());
	}

	public void setProperties(ControlInstance control) throws MXException, RemoteException
	{
		// no control selected - reset
		if (control == null)
		{
			// Leaves the previous row in place and only marks its id.
			super.setValue("id", "<NO CONTROL>");
			return;
		}

		// clear the data
		reset();
		insert();

		WebClientSession mxdsc = clientSession.getDesignModeWebClientSession();

		String[] attributes = getAttributes();
		for (int i = 0; i < attributes.length; i++)
		{
			String attr = attributes[i].toLowerCase();

			// note this may be null for some properties (those not actually
			// defined within the descriptor)
			Property props = control.getDescriptor().getProperties().get(attr);
			// The raw value is the default; the branches below may replace it.
			String tempVal = control.getPropertyIgnoreFlags(attr);
			if (attr.equals("sigoption"))
			{
				// always set app along with sigoption (even if empty)
				AppInstance app = mxdsc.getCurrentApp();
				// When sigoption is read, app is filled in with the design app's id in upper case.
				super.setValue("app", app.getId().toUpperCase());
			}
			else if (attr.equals("app"))
			{
				AppInstance app = mxdsc.getCurrentApp();
				tempVal = app.getId().toUpperCase();
			}
			else if (attr.equals("label"))
			{
				// Resolve label from cache
				tempVal = props.getTranslatable(mxdsc, control.getId(), "label");
				// A null translation falls back to the control's raw label property.
				if (tempVal == null) // assume untranslated
				{
					tempVal = control.getProperty(attr);
				}
			}
			else if (attr.equals("defaultlabel"))
			{
				// get the datbean attribute title
				DataBean bean = control.getDataBean();
				String attribute = control.getProperty("dataattribute");
				if (bean != null && attribute != null)
				{
					try
					{
						// The attribute's title wins over the declared defaultlabel; lookup errors
						// fall through to that fallback.
						tempVal = bean.getTitle(attribute);
					}
					catch (MXException mx)
					{
						// ignore
					}
				}

				if (WebClientRuntime.isNull(tempVal))
				{
					// if still null, set defaultlabel
					tempVal = control.getProperty("defaultlabel");
				}
			}

			// hackish, remove the INCLUDE- from the id of an include control for designer purposes
			if (control.getType().equals("include") && attr.equals("id"))
			{
				// An include control's id starting with INCLUDE- is shown without the prefix, so
				// "INCLUDE-HDR" appears as "HDR".
				if (tempVal.indexOf("INCLUDE-") == 0)
					tempVal = tempVal.substring("INCLUDE-".length());
			}

			// Goes through the three-argument overload, which writes to the current row.
			setValue(attr, tempVal, MboConstants.NOVALIDATION);

			// included controls are read-only
			if (control.isIncluded())
			{
				// Fields of included controls are made read-only.
				this.getMbo().setFieldFlag(attr, MboConstants.READONLY, true);
			}
		}

		// and very important - all controls now need a refresh since this
		// can change the contents of the dataaware controls
		getDesignerAppBean(clientSession).setRefreshCanvas();

		try
		{
			// The id field is always read-only here; a failure to set the flag is only logged.
			getMbo().setFieldFlag("id", MboConstants.READONLY, true);
		}
		catch (MXException mxe)
		{
			mxe.printStackTrace();
		}

	}

	@Override
	public synchronized void setValue(int nRow, String attribute, String value, long accessModifier) throws MXException
	{
		super.setValue(nRow, attribute, value, accessModifier);
		getDesignerAppBean(clientSession).setModifiedFlag(true);
		// Every edit is written back to the designer control under the current id, after undoing
		// the safe-value encoding.
		updateField(getString("id"), attribute.toLowerCase(), WebClientRuntime.decodeSafevalue(value));
	}

	@Override
	public synchronized void setValue(String attribute, String value) throws MXException
	{
		super.setValue(attribute, value);
		getDesignerAppBean(clientSession).setModifiedFlag(true);
		updateField(getString("id"), attribute.toLowerCase(), value);
	}

	@Override
	public synchronized void setValue(int row, String attribute, MboRemote mboRemote) throws MXException
	{
		super.setValue(row, attribute, mboRemote);
		getDesignerAppBean(clientSession).setModifiedFlag(true);

		// A negative row means the current row.
		if (row < 0)
		{
			row = this.getCurrentRow();
		}

		String value = "";
		// descdataattribute changes publish the dataattribute value, not their own.
		if (attribute.equals("descdataattribute"))
		{
			value = getString(row, "dataattribute");
		}
		else
		{
			value = getString(row, attribute);
		}
		updateField(getString("id"), attribute.toLowerCase(), value);
	}

	@Override
	public synchronized void setValue(String attribute, MboRemote mboRemote) throws MXException
	{
		super.setValue(attribute, mboRemote);
		getDesignerAppBean(clientSession).setModifiedFlag(true);
		updateField(getString("id"), attribute.toLowerCase(), getString(attribute));
	}

	@Override
	public synchronized void setValue(int nRow, String attribute, String value) throws MXException
	{
		// Row-based string edits always use access modifier 16.
		super.setValue(nRow, attribute, value, 16L);
	}

	@Override
	public synchronized void setValue(String attribute, String value, long accessModifier) throws MXException
	{
		super.setValue(this.getCurrentRow(), attribute, value, accessModifier);
	}

	/**
	 * Writes the value back to the designer control instance.
	 */
	private void updateField(String id, String attribute, String value)
	{
		// A missing id or attribute skips the write-back.
		if (id == null || WebClientRuntime.isNull(attribute))
		{
			return;
		}
		WebClientSession mxdsc = clientSession.getDesignModeWebClientSession();
		// Assumes a design control with this id exists; a null would fail below.
		ControlInstance designerControl = getDesignerAppBean(clientSession).getDesignControl(id);

		// only properties explicitly defined in the control descriptor can be
		// published and translated
		Property designerControlProps = designerControl.getDescriptor().getProperties().get(attribute);
		// Properties not in the descriptor are still set but trigger a message. Label, innerhtml
		// and flag-1 properties also go into the app label cache.
		if (!WebClientRuntime.isNull(value))
		{
			designerControl.setProperty(attribute, value);

			if (designerControlProps == null)
			{
				String[] params =
				{ attribute, designerControl.getType() };
				clientSession.showMessageBox("designer", "noproperty", params);
			}
			else if (designerControlProps.getFlag(1L) || attribute.equalsIgnoreCase("label")
					|| attribute.equalsIgnoreCase("innerhtml"))
			{
				// translatable
				LabelCache labels = LabelCacheMgr.getAppLabelCache(mxdsc.getCurrentApp().getId(), mxdsc);
				LocaleString ls = new LocaleString(id, attribute, value);
				labels.put(ls.getUniqueKey(), ls);
				labels.setModified(true);
			}
		}
		else
		{
			// An empty value clears the property and removes any translated label entry.
			designerControl.setProperty(attribute, "");
			if ((designerControlProps != null && designerControlProps.getFlag(1L)) || attribute.equalsIgnoreCase("label")
					|| attribute.equalsIgnoreCase("innerhtml"))
			{
				// remove translatable entry if there is one
				LabelCache labels = LabelCacheMgr.getAppLabelCache(mxdsc.getCurrentApp().getId(), mxdsc);
				labels.remove(id, attribute);
			}
		}

		// Most property changes require that the control be fully regenerated.
		designerControl.registerDesignerEditedProperty(attribute);
		// Set the assorted flags that specify rendering needs
		designerControl.setReRenderFlags();
		getDesignerAppBean(clientSession).setRefreshCanvas();

		// change column headings, etc
		try
		{
			// Re-reads the control into this bean and reinitializes the parent; failures are
			// ignored.
			setProperties(designerControl);
			designerControl.getParentInstance().handleEvent(new WebClientEvent("reInitialize",
					designerControl.getParentInstance().getId(), null, clientSession));
		}
		catch (Exception e)
		{
			// not fatal if it fails
		}

		// Changing the data binding can affect sibling fields, so every sibling receives an
		// initialize event.
		if (attribute.equals("dataattribute") || attribute.equals("datasrc") || attribute.equals("descdataattribute"))
		{
			// alert all sibling controls - there may be fields that need to
			// change
			(designerControl.getParentInstance()).broadcastEvent(new WebClientEvent("initialize",
					designerControl.getId(), null, clientSession));
		}

	}
}
