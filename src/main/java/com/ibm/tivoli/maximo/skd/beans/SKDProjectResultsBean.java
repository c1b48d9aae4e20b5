/*
 * Limits the project results list to projects the signed-in user created or that are marked
 * public. It does this by replacing the where clause of the inherited set.
 */
package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.webclient.system.beans.ResultsBean;

/**
 * ResultsBean class for SKDPROJECTS
 *
 */
@SuppressWarnings("serial")
public class SKDProjectResultsBean extends ResultsBean {
    /**
     * method to get MboSetRemote
     *
     * @throws MXException
     *             , RemoteException
     * @return Returns a MboSetRemote
     */
    @Override
    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException {
        MboSetRemote mboSetRemote = super.getMboSetRemote();
        SqlFormat sqf = null;
        sqf = new SqlFormat("CREATEBY=:1 or (ISPUBLIC=:YES)");
        sqf.setObject(1, "SKDPROJECT", "CREATEBY", getMXSession().getUserInfo().getUserName());
        // The creator is bound through setObject with SKDPROJECT.CREATEBY as its attribute, so the
        // user name is formatted for that column.
        mboSetRemote.setWhere(sqf.format());
        // The set is reset so it requeries with the new where clause.
        mboSetRemote.reset();
        return mboSetRemote;
    }
}
