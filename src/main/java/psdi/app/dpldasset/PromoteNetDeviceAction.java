/*
 * Promotion action for network devices. acceptPromotedMbo lets only NetDevice records through; for
 * any other record it logs a warning and applyCustomAction returns quietly.
 * getPromotionDefaultsKey ignores the record and always gives one fixed key, which is used
 * whenever the action's argument key is empty.
 */
package psdi.app.dpldasset;

import java.rmi.RemoteException;

import psdi.app.ndasset.NetDevice;
import psdi.common.action.ActionCustomClass;
import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;

public class PromoteNetDeviceAction extends PromoteAction implements ActionCustomClass {


   protected String getPromotionDefaultsKey(MboRemote mbo) throws RemoteException {
        return "DO_NOT_CHANGE_THIS_NDASSET";

    }
    protected boolean acceptPromotedMbo(MboRemote mbo) {

       if (!(mbo instanceof NetDevice)) {
           Object[] params = { getClass().getName(), NetDevice.class.getName(), mbo.getClass().getName() };
           MXApplicationException mxe =  new MXApplicationException( "tloampromote",
                           "actionMboClass",params);
          PROMOTION_LOGGER.warn(mxe.getMessage());
           return false;
       }

       return true;

   }
}
