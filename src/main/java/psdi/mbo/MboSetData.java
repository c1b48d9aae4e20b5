package psdi.mbo;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.util.MXException;

/**
 * A copy of some values of a range of a set's records, as they stood when asked for.
 */
public class MboSetData implements Serializable
{
    /**
     * One map per copied record, in set order. Each map keeps the attributes in the order they
     * were asked for, keyed by the trimmed, upper-cased name.
     */
    private final List<Map<String, MboValueData>> rows = new ArrayList<Map<String, MboValueData>>();

    /**
     * Copies the attributes of the records from first on, at most count of them.
     */
    public MboSetData(MboSetRemote set, int first, int count, String[] attributes) throws MXException, RemoteException
    {
        MboRemote mbo;
        // Stops after count records or at the first index where getMbo returns null, so a range
        // past the end gives fewer rows and a count of zero or less gives none.
        for (int i = first; i < first + count && (mbo = set.getMbo(i)) != null; i++)
        {
            Map<String, MboValueData> row = new LinkedHashMap<String, MboValueData>();
            for (String attribute : attributes)
                row.put(attribute.trim().toUpperCase(), mbo.getMboValueData(attribute.trim()));
            rows.add(row);
        }
    }

    public int getMboDataCount()
    {
        return rows.size();
    }

    /**
     * The copied values of the row.
     */
    public MboData getMboData(int row)
    {
        return new MboData(rows.get(row));
    }

    /**
     * The value of the attribute in the row, or null where it was not copied.
     */
    public MboValueData getMboValueData(int row, String attribute)
    {
        // The name is upper-cased but not trimmed, so a name with spaces around it finds nothing.
        // A row outside the copied range throws IndexOutOfBoundsException.
        return rows.get(row).get(attribute.toUpperCase());
    }
}
