/*
 * Reacts to a change in the line's displayed reservation type by translating it to its internal
 * value. AUTOMATIC makes REQUIREDDATE required and fills it with the server's current date for the
 * client's locale and time zone. Any other value, or a null translation, makes the date optional
 * and clears it.
 */
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXException;

public class FldMRLineResType extends MboValueAdapter
{

	public FldMRLineResType(MboValue mbv)
			throws MXException
	{
		super(mbv);
	}

	public void action()
			throws MXException, RemoteException
	{
		Mbo owner = getMboValue().getMbo();

		String translatedResType = getTranslator().toInternalString("displayrestype", getMboValue().getString());

		if (translatedResType != null && translatedResType.compareTo("AUTOMATIC") == 0)
		{
			owner.setFieldFlag("REQUIREDDATE", REQUIRED, true);
			owner.setValue("REQUIREDDATE", MXServer.getMXServer().getDate(owner.getClientLocale(), owner.getClientTimeZone()));
		} 
		else
		{
			owner.setFieldFlag("REQUIREDDATE", REQUIRED, false);
			owner.setValueNull("REQUIREDDATE");
		}
	}
}
