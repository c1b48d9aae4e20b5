/*
 * Field class for a default log folder value that is kept in step with a global system property.
 * initValue copies the property's current value into the field, and action normalises what the
 * user entered and writes it back to the property. Both use getPropValue, which follows two
 * relationships from the owning record.
 */
package psdi.util.logging;

import java.io.File;
import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldDefltFolder extends MboValueAdapter {

	/**
	 * Built with the platform separator, giving "maximo/logs" on Unix and "maximo\logs" on
	 * Windows.
	 */
	final static String subfolder = "maximo" + File.separator + "logs";

	public FldDefltFolder(MboValue mbv) {

		super(mbv);
	}

	public void initValue() throws MXException, RemoteException {

		MboValue mbv = getMboValue();

		MboRemote propValue = getPropValue();
		if (propValue != null) {
			mbv.setValue(propValue.getString("propvalue"), MboConstants.NOACCESSCHECK);
		}

		// On a MAXLOGAPPENDER record the folder is shown but cannot be edited.
		if (mbv.getMbo().isBasedOn("MAXLOGAPPENDER")) {
			mbv.setReadOnly(true);
		}
	}

	public void action() throws MXException, RemoteException {

		super.action();

		String defltFolder = null;

		MboValue mbv = getMboValue();
		if (!mbv.isNull()) {
			defltFolder = mbv.getString();
			// Remove trailing separator, if it exists.
			if (defltFolder.endsWith(File.separator)) {
				defltFolder = defltFolder.substring(0, defltFolder.length() - 1);
			}

			// Add on 'maximo/logs' if it's not there
			if (!defltFolder.endsWith(subfolder)) {
				defltFolder = defltFolder + File.separator + subfolder;
			}

			// NOVALIDATION_AND_NOACTION keeps this write from running validation or this action
			// again.
			mbv.setValue(defltFolder, MboConstants.NOVALIDATION_AND_NOACTION);
		}
		// update the default folder global property value
		MboRemote propValue = getPropValue();
		if (propValue != null) {
			propValue.setValue("propvalue", defltFolder, MboConstants.NOACCESSCHECK);
		}

	}

	/**
	 * Takes the first record of DEFAULTFOLDERPROP, then the first MAXPROPGLOB record under it;
	 * both callers skip the property when this returns null.
	 */
	private MboRemote getPropValue() throws MXException, RemoteException {

		MboValue mbv = getMboValue();
		MboRemote owner = mbv.getMbo();
		MboSetRemote propSet = owner.getMboSet("DEFAULTFOLDERPROP");
		MboRemote prop = propSet.getMbo(0);
		MboSetRemote propValueSet = prop.getMboSet("MAXPROPGLOB");
		return propValueSet.getMbo(0);
	}

}
