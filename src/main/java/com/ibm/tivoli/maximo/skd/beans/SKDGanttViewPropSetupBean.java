/*
 * Acts on the application's GNTVWPROP_work_table and GNTVWPROP_res_table beans: modified
 * re-executes both and closes the dialog, while apply saves both and leaves the dialog open.
 */
package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class SKDGanttViewPropSetupBean extends DataBean {

  /**
   * Re-executes the work and resource tables and closes the dialog.
   */
  public int modified() throws MXException, RemoteException {
    
    DataBean skdActSet = app.getDataBean("GNTVWPROP_work_table");
    DataBean skdResSet = app.getDataBean("GNTVWPROP_res_table");
    
    // Either table bean may be absent; a missing one is skipped rather than failing.
    if (skdActSet != null){
      skdActSet.execute();
    }
    
    if (skdResSet != null){
      skdResSet.execute();
    }
    
    // The close event passes null, unlike the NOREFRESH parameter the other schedule dialogs send.
    WebClientRuntime.sendEvent(new WebClientEvent("dialogclose",
        app.getCurrentPageId(), null, clientSession));

    return 1;
  }
  
  /**
   * Saves the work and resource tables.
   */
  public int apply() throws MXException, RemoteException {
    
    DataBean skdActSet = app.getDataBean("GNTVWPROP_work_table");
    DataBean skdResSet = app.getDataBean("GNTVWPROP_res_table");
    
    if (skdActSet != null){
      skdActSet.save();
    }
    
    if (skdResSet != null){
      skdResSet.save();
    }
    
    return 1;
  }
  
}
