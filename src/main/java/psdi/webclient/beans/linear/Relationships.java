/*
 * Builds the relationship dataset of a linear asset. After the base load, each relationship MBO is
 * placed in an item from the grouper and gets an element. That element is labelled with the target
 * asset when the parent asset is the source, and with the source asset otherwise, and it carries
 * that side's start and end measures formatted in the user's locale.
 */
package psdi.webclient.beans.linear;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.util.MXFormat;

class Relationships extends DataSet
{
    public Relationships(RESTClientSession session, MboRemote parentMbo, DataSetInfo setInfo, DataSet parent)
    throws RemoteException, MXException
    {
        super(session, parentMbo, setInfo, parent);
    }

    /**
    * Load data for this dataset from its set of MBOs.
    */
    public void loadData()
    throws MXException, RemoteException
    {
        // Guarded by loaded, so once the data is marked loaded, repeat calls add nothing.
        if(!loaded)
        {
            super.loadData();

            if(mboSet != null)
            {
                DataItemGrouper grouper = new NoOverlapItemGrouper(this);
                String assetnum = parentMbo.getString("assetnum");
                MboRemote mbo;

                // Walks the set by index until getMbo returns null, which marks the end of the
                // set.
                for(int i=0; (mbo = mboSet.getMbo(i)) != null; i++)
                {
                    String id = mbo.getString(idAttr);
                    DataItem item = grouper.getItem(id, mbo);

                    // The grouper may return an item already in the list, so each item is listed
                    // once while elements keep accumulating on it.
                    if(!items.contains(item))
                        items.add(item);

                    String sourceAssetNum = mbo.getString("sourceassetnum");

                    // Example: for parent asset A, a row with source A and target B gives an
                    // element labelled B with the source measures, while a row with source B and
                    // target A is labelled B with the target measures.
                    if(sourceAssetNum.equals(assetnum))
                    {
                        DataElement element = item.addElement(this, mbo);
                        element.setLabelAttr("targetassetnum");
                        element.put("sourcestartmeasure", MXFormat.doubleToString(mbo.getDouble("sourcestartmeasure"), getLocale()));
                        element.put("sourceendmeasure", MXFormat.doubleToString(mbo.getDouble("sourceendmeasure"), getLocale()));
                    }
                    else
                    {
                        DataElement element = item.addElement(this, mbo, "targetstartmeasure", "targetendmeasure");
                        element.setLabelAttr("sourceassetnum");
                        element.put("targetstartmeasure", MXFormat.doubleToString(mbo.getDouble("targetstartmeasure"), getLocale()));
                        element.put("targetendmeasure", MXFormat.doubleToString(mbo.getDouble("targetendmeasure"), getLocale()));
                    }
                }
            }
        }
    }
}
