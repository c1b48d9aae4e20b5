package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.app.labor.FldLaborcode;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * The craft field for an Assignment object. When the Craft is set, zeroes
 * out LaborHours and resets the status to waiting assignment.
 */
public class FldAssignCraft extends FldLaborcode
{

	/**
	 * Constructor
	 * 
	 * @param mbv
	 *            the Mbo Value associated with ths Craft field object.
	 * @exception psdi.util.MXException
	 *                Base class for all application specific exceptions.
	 */
	public FldAssignCraft(MboValue mbv) throws MXException
	{
		super(mbv);		
	}

	/**
	 * Action: When the Craft field is set, zero out the laborhours and set
	 * the status to waiting assignment
	 * 
	 * @exception psdi.util.MXException
	 *                Base class for all application specific exceptions.
	 * @exception java.rmi.RemoteException
	 *                wrapper for any rmi exception.
	 */
	public void action() throws MXException, RemoteException
	{
		Assignment asgnMbo = (Assignment) getMboValue().getMbo();
		// only when a craft is entered
		if (!asgnMbo.isNull("craft"))
		{
			asgnMbo.setValue("laborhrs", 0.0, NOACCESSCHECK);
			// The status field is read-only, so it is written here with flags that bypass that
			// lock; the internal WAITASGN value is turned into this site's synonym.
			asgnMbo.setValue("status", getTranslator().toExternalDefaultValue(
					"ASSTAT", "WAITASGN", asgnMbo), NOACCESSCHECK);
		}
	}
}
