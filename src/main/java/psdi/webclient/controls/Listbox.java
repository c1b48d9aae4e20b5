/*
 * A list control bound to a data bean attribute. It reads up to a configured number of rows from
 * the bean's value list and lets the user write the chosen value back. initialize calls
 * storeAttributes, which fills dataAttribute and the attributes array that getData and setvalue
 * rely on later. For domain lists, getData replaces the attributes array with the value and
 * description columns.
 */
package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.mbo.MboValueInfoStatic;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.DatasrcInstance;

public class Listbox extends DatasrcInstance {
    /**
     * Per-row columns to fetch: key, display, then an optional return attribute.
     */
    private String[] attributes = null;
    private String dataAttribute = null;

    @Override
    public void initialize() {
        super.initialize();
        storeAttributes();
    }

    /**
     * Marks the control changed so it redraws; returns 1.
     */
    public int reloadlist() {
        setChangedFlag();
        return 1;
    }

    @Override
    public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // A property value of "false" marks the control changed on every render; any other value
        // waits for needsRender.
        if (getProperty("refreshonreloadevent").equals("false")) {
            // Without refresh on reload events the changed flag is set on every render.
            setChangedFlag();
        }
        else if (needsRender()) {
            setChangedFlag();
        }

        return super.render();
    }

    /**
     * Empty names fall back in a chain: an empty key uses dataattribute, and an empty display uses
     * the key. For example, dataattribute "STATUS" with both empty gives attributes
     * {"STATUS","STATUS"}.
     */
    public void storeAttributes() {
        String keyattribute = getProperty("keyattribute");
        String displayattribute = getProperty("displayattribute");
        dataAttribute = getProperty("dataattribute");

        if (keyattribute.equals("")) {
            keyattribute = dataAttribute;
        }
        if (displayattribute.equals("")) {
            displayattribute = keyattribute;
        }


        // Copies the attribute's title into the "title" property when the bean and value info
        // exist.
        try {
            DataBean dataBean = getDataBean();
            if (dataBean != null) {
                MboValueInfoStatic mvis = dataBean.getMboValueInfo(dataAttribute);
                if (mvis != null) {
                    setProperty("title", mvis.getTitle());
                }
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        catch (MXException e) {
            getWebClientSession().showMessageBox(getWebClientSession().getCurrentEvent(), e);
        }

        ArrayList <String> arrayList = new ArrayList <String> ();


        arrayList.add(arrayList.size(), keyattribute);
        arrayList.add(arrayList.size(), displayattribute);
        if (!getProperty("returnattribute").equals("")) {
            arrayList.add(arrayList.size(), getProperty("returnattribute"));
        }

        attributes = new String[arrayList.size()];
        for (int k = 0; k < arrayList.size(); k ++) {
            attributes[k] = arrayList.get(k);
        }
    }


    /**
     * Fetches rows 0 up to maxlistitems, defaulting to 100. It returns null when there is no bean
     * or list, or when a caught exception occurs; for example, maxlistitems "abc" ends in
     * NumberFormatException and returns null.
     */
    public MboValueData[][] getData() {
        MboValueData[][] valueListData = (MboValueData[][])null;
        try {
            MboSetRemote mboSetRemote = null;
            int numberOfMaxItems = 100;
            String maxlistitems = getProperty("maxlistitems");
            String dataattribute = getProperty("dataattribute");

            if (!maxlistitems.equals("")) {
                numberOfMaxItems = Integer.parseInt(maxlistitems);
            }

        DataBean dataBean = getDataBean();
        if (dataBean == null) {
        	return (MboValueData[][])null;
        }
            mboSetRemote = dataBean.getList(dataattribute);
            if (mboSetRemote == null) {
                return (MboValueData[][])null;
            }
            String objectName = mboSetRemote.getName();
            // Overwrites the attributes field itself, so the value/description columns stay in
            // place for later calls.
            if ((objectName.equalsIgnoreCase("synonymdomain") || objectName.equalsIgnoreCase("numericdomain") || objectName.equalsIgnoreCase("alndomain"))) {
                attributes = new String[2];
                attributes[0] = "value";
                attributes[1] = "description";
            }

            valueListData = mboSetRemote.getMboValueData(0, numberOfMaxItems, attributes);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        catch (MXException e) {
            e.printStackTrace();
        }

        return valueListData;
    }

    /**
     * Writes the current event's value into the attribute stored by storeAttributes.
     */
    public int setvalue() throws MXException {
        String value = getWebClientSession().getCurrentEvent().getValueString();

        getDataBean().setValue(dataAttribute, value);
        setChangedFlag();

        return 1;
    }
}
