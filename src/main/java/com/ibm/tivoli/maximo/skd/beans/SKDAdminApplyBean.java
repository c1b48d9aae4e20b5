/*
 * Saves the application's main bean when the dialog's apply action fires, and reports success by
 * returning 1.
 */
package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class SKDAdminApplyBean extends psdi.webclient.system.beans.DataBean {
  public int apply() throws MXException, RemoteException {
    DataBean appBean = app.getAppBean();
    appBean.save();
    return 1;
  }
}
