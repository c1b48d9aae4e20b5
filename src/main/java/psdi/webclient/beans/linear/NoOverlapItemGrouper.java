package psdi.webclient.beans.linear;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Puts the records of one id on one item as long as their stretches do not overlap; a record
 * that overlaps every item of its id so far starts a new item, with the id "id-2", "id-3" ...
 */
class NoOverlapItemGrouper implements DataItemGrouper
{
    private final DataSet dataSet;
    /**
     * The items of each id are kept in creation order, so a record goes on the first one it fits.
     */
    private final Map<String, List<DataItem>> itemsById = new HashMap<String, List<DataItem>>();

    NoOverlapItemGrouper(DataSet dataSet)
    {
        this.dataSet = dataSet;
    }

    public DataItem getItem(String id, MboRemote mbo) throws RemoteException, MXException
    {
        List<DataItem> items = itemsById.get(id);
        if (items == null)
        {
            items = new ArrayList<DataItem>();
            itemsById.put(id, items);
        }
        for (DataItem item : items)
        {
            if (!item.hasOverlapWith(dataSet, mbo))
                return item;
        }
        DataItem item = new DataItem(dataSet, mbo);
        // The first item keeps the plain id. When id "A" already has two items, the third is named
        // "A-3".
        if (!items.isEmpty())
            item.updateFromMbo(dataSet, mbo, "-" + (items.size() + 1));
        items.add(item);
        return item;
    }
}
