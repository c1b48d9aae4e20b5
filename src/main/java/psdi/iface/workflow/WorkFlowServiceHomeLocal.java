/*
 * EJB local home that creates the in-process workflow service interface.
 */
package psdi.iface.workflow;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface WorkFlowServiceHomeLocal
    extends EJBLocalHome
{
    public WorkFlowServiceLocal create() throws CreateException;

}
