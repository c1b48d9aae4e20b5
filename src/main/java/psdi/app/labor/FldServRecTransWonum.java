package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.app.workorder.FldInterfaceWonum;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * Field class for the service receipt work order number.
 *
 *
 */
public class FldServRecTransWonum extends FldInterfaceWonum
{

    /**
     * Constructor
     * @param mbv the mbovalue to be set by this field
     * @exception MXException thrown by base class
     */
    public FldServRecTransWonum(MboValue mbv)
        throws MXException
    {
        super(mbv, "TaskID", "RefWO", "NOTCANCELLED");

        // The work order is looked up by number within the receipt's own site.
        setRelationship("WORKORDER", "wonum =:wonum and siteid=:siteid");
    }

    /**
     * The work order has changed. Once a work order is set, the work order
     * related fields are made read-only.
     *
     * @exception MXException If the field flags can't be set
     */
    @Override
	public void action()
        throws MXException, RemoteException
    {
      ServRecTrans servrec = (ServRecTrans) getMboValue().getMbo();
      // An empty work order number leaves these fields editable; once set, account, work order,
      // location and task are locked to match it.
      if (!servrec.getString("wonum").equals("")){

               servrec.setFieldFlag("gldebitacct", READONLY, true);
               servrec.setFieldFlag("wonum", READONLY, true);
               servrec.setFieldFlag("location", READONLY, true);
               servrec.setFieldFlag("taskid", READONLY, true);
            }

     }

}
