/*
 * Manages a dialog table of links under a parent record and locks it when the parent lacks a
 * required value. initialize(String[]) checks the required field names in order, stops at the
 * first one that is null, and keeps its column title. It then applies that state as a flag on the
 * record set and as a read-only flag on each link that already has a DSPLANNUM. The shared
 * fieldIsNull state then decides whether execute saves, whether close runs the normal close, and
 * whether addrow throws an error naming the missing field.
 */
package psdi.plusc.webclient.beans.datasheet;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.plusc.app.pluscds.PlusCDSAssetsLinkRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusCDSLinksBean extends DataBean {
    private boolean fieldIsNull = false;
    private String nullAttributeField = "";

    protected void initialize(String[] requiredFields) throws MXException, RemoteException {
        MboSetRemote mboSetLocation = this.parent.getMboSet();

        // With an empty array the loop never runs, so fieldIsNull stays false and the table stays
        // editable.
        for (int i = 0; i < requiredFields.length; i++) {
            this.fieldIsNull = mboSetLocation.getMboValueData(requiredFields[i]).isNull();
            if (this.fieldIsNull) {
                this.nullAttributeField = getAttributeDescription(requiredFields[i]);

                break;
            }

        }

        MboSetRemote mboSet = getMboSet();
        // The flag follows fieldIsNull, so it is cleared again when every required field holds a
        // value.
        mboSet.setFlag(7L, this.fieldIsNull);
        MboSetEnumeration dsEnum = new MboSetEnumeration(mboSet);
        while (dsEnum.hasMoreElements()) {
            PlusCDSAssetsLinkRemote ds = (PlusCDSAssetsLinkRemote)dsEnum.nextElement();
            if (!ds.isNull("DSPLANNUM")) {
                ds.setFieldFlag("DSPLANNUM", MboConstants.READONLY, this.fieldIsNull);
            }

        }

        super.initialize();
    }

    public synchronized int execute() throws MXException, RemoteException {
        MboRemote owner = getMbo().getOwner();
        // A parent that is not yet added is saved before the links, so the links are saved after
        // their owner.
        if (owner.toBeAdded()) {
            this.parent.save();
        }

        MboSetRemote mboSet = getMboSet();
        // When a required field was missing, nothing is saved and the parent execute is skipped.
        if (!this.fieldIsNull) {
            mboSet.save();
            return super.execute();
        }
        return 1;
    }

    public synchronized void close() {
        if (this.fieldIsNull) {
            // While locked, each call only drops one dialog reference and cleans up at zero,
            // instead of running the parent close.
            if (this.dialogReferences > 0L)
                this.dialogReferences -= 1L;
            else
                cleanup();
        } else
            super.close();
    }

    public int addrow() throws MXException {
        if (this.fieldIsNull) {
            Object[] params = {this.nullAttributeField};
            throw new MXApplicationException("system", "null", params);
        }

        return super.addrow();
    }

    private String getAttributeDescription(String attributeName) throws MXException, RemoteException {
        Mbo mbo = (Mbo)getParent().getMbo();
        // The column title is what the user sees, and addrow puts it in the error message.
        String fieldName = mbo.getMboValue(attributeName).getColumnTitle();

        return fieldName;
    }
}
