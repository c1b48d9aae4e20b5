/*
 * Software license record whose deletion first recalculates every linked contract line's licensed
 * status and each affected view's fully-licensed status, treating this license as already gone,
 * and then deletes all its link records. setSfwlicensedAndFullyLic drives the work. For each view
 * it asks calSfwlicensed for every line's status, comparing the remaining links' summed capacity
 * with the ordered quantity. It then folds the line statuses into one view status with
 * calFullyLic. Both statuses are held as the SFWLICENSED domain's default external values and
 * written only when they differ from the stored ones.
 */
package psdi.app.sfwlicview;

import java.rmi.RemoteException;
import java.util.ArrayList;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class SfwLicense extends Mbo implements SfwLicenseRemote
{

    public SfwLicense(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public void init() throws MXException
    {
        super.init();
        String arr[] = {"startdate","expdate"};
        //开始日期和到期日期始终只读
        try{
            setFieldFlag(arr,7,true);
        }catch(Exception e){
        }
    }

    public void delete(long accessModifier) throws MXException, RemoteException
    {
        // This runs before the delete so the links can still be read; the license's own id is
        // excluded inside the calculation rather than relying on the deletion.
        setSfwlicensedAndFullyLic(getInt("sfwlicenseid"));
        super.delete(accessModifier);
        deleteAssociatedRecords();
    }

    //删除和license相关联的软件许可证实例(0次或多次)
    private void deleteAssociatedRecords() throws MXException, RemoteException
    {
        // Removes every link in the CONTSFWLIC relationship set together with the license.
        getMboSet("CONTSFWLIC").deleteAll(2);
    }

    //不计被删除的许可证，重新计算相关合同行和合同的授权状态
    private void setSfwlicensedAndFullyLic(int sfwlicenseid) throws MXException, RemoteException
    {
        // Selects the views whose contract has at least one link to this license, so only those
        // contracts are revisited; the id is concatenated into the clause as an int.
        SqlFormat sql = new SqlFormat(
                this,
                "contractid in(" +
                    "select contractid from contsfwlic " +
                    "where sfwlicenseid=" + sfwlicenseid +
                ")");
        MboSetRemote sfwviewSet = getMboSet("$sfwview", "SFWVIEW", sql.format());
        for (int i = 0; i < sfwviewSet.count(); i++)
        {
            MboRemote sfwview = sfwviewSet.getMbo(i);
            String currSfwview_fullylic = sfwview.getString("fullylic");
            String updateSfwview_fullylic = null;
            MboSetRemote contractLineSet = sfwview.getMboSet("SFWVIEWLINE");
            ArrayList listContractline_sfwlicensed = new ArrayList();
            for (int j = 0; j < contractLineSet.count(); j++)
            {
                MboRemote contractLine = contractLineSet.getMbo(j);
                int orderqty = contractLine.getInt("orderqty");
                String currContractline_sfwlicensed = contractLine.getString("sfwlicensed");
                String updateContractline_sfwlicensed = calSfwlicensed(contractLine.getMboSet("CONTSFWLIC"),sfwlicenseid,orderqty);
                // Only changed values are written, so unchanged lines are left untouched. Either
                // way, the line's final value is collected for the view calculation.
                if (!updateContractline_sfwlicensed.equals(currContractline_sfwlicensed))
                {
                    contractLine.setValue("sfwlicensed",updateContractline_sfwlicensed,11L);
                } else{
                    updateContractline_sfwlicensed = currContractline_sfwlicensed;
                }
                listContractline_sfwlicensed.add(updateContractline_sfwlicensed);
            }
            updateSfwview_fullylic = calFullyLic(listContractline_sfwlicensed);
            if (!updateSfwview_fullylic.equals(currSfwview_fullylic)){
                sfwview.setValue("fullylic",updateSfwview_fullylic,11L);
            }
        }
    }

    private String calFullyLic(ArrayList listContractline_sfwlicensed) throws MXException,
            RemoteException
    {
        String updateContractline_sfwlicensed = null;
        int countContractLine = listContractline_sfwlicensed.size();
        int countNotLicensed = 0;
        int countBelowCapacity = 0;
        int countAtCapacity = 0;
        int countAboveCapacity = 0;
        //取SFWLICENSED域中各内部值对应的默认外部值
        String notLicensed = getTranslator().toExternalDefaultValue("SFWLICENSED","NOTLICENSED",this);
        String belowCapacity = getTranslator().toExternalDefaultValue("SFWLICENSED","BELOWCAPACITY",this);
        String atCapacity = getTranslator().toExternalDefaultValue("SFWLICENSED","ATCAPACITY",this);
        String aboveCapacity = getTranslator().toExternalDefaultValue("SFWLICENSED","ABOVECAPACITY",this);
        if (listContractline_sfwlicensed == null)
        {
            return notLicensed;
        }
        for(int i = 0; i < countContractLine; i++)
        {
            String sfwlicensed = (String) listContractline_sfwlicensed.get(i);
            if(notLicensed.equals(sfwlicensed))
            {
                countNotLicensed++;
            }else if(belowCapacity.equals(sfwlicensed))
            {
                countBelowCapacity++;
            }else if(atCapacity.equals(sfwlicensed))
            {
                countAtCapacity++;
            }else if(aboveCapacity.equals(sfwlicensed))
            {
                countAboveCapacity++;
            }
        }
        // Any below-capacity line makes the view below capacity. At capacity needs every line at
        // capacity. Otherwise any above-capacity line wins, and anything else gives not licensed.
        // Example: [AT, AT] gives at capacity, [AT, ABOVE] gives above capacity, and [NOT, AT]
        // gives not licensed.
        if (countBelowCapacity > 0)
        {
            updateContractline_sfwlicensed = belowCapacity;
        }else if(countAtCapacity == countContractLine && countAtCapacity > 0)
        {
            updateContractline_sfwlicensed = atCapacity;
        }else if(countAboveCapacity > 0)
        {
            updateContractline_sfwlicensed = aboveCapacity;
        }else{
            updateContractline_sfwlicensed = notLicensed;
        }
        return updateContractline_sfwlicensed;
    }

    private String calSfwlicensed(MboSetRemote contSfwLicenseSet, int sfwlicenseid, int orderqty)
            throws MXException, RemoteException
    {
        String updateContractline_sfwlicensed = null;
        int TotalLicensesCapacity = 0;
        int numAssociatedLicensed = 0;//每个合同行包含0或多个软件许可证
        int count = contSfwLicenseSet.count();
        for (int i = 0; i < count; i++)
        {
            MboRemote contSfwLicMbo = contSfwLicenseSet.getMbo(i);
            int currsfwliceneid = contSfwLicMbo.getInt("sfwlicenseid");
            // Links to the license being deleted are skipped, so it counts neither toward capacity
            // nor toward the number of links.
            if (currsfwliceneid != sfwlicenseid)
            {
                MboSetRemote sfwLicenseSet = contSfwLicMbo.getMboSet("SFWLICENSE");
                if (sfwLicenseSet != null){
                    String capacity = sfwLicenseSet.getMbo(0).getString("capacity");
                    try
                    {
                        // A capacity that does not parse as an integer adds nothing, but its link
                        // is still counted, so the line is not rated NOTLICENSED.
                        int cap = Integer.parseInt(capacity);
                        TotalLicensesCapacity += cap;
                    } catch (Exception e)
                    {

                    }
                }
                numAssociatedLicensed++;
            }
        }
        String calcSWLicensed = null;
        // Example: order quantity 10 with remaining capacities 4 and 6 sums to 10, giving
        // ATCAPACITY. With only 4 it is BELOWCAPACITY. With no remaining links it is NOTLICENSED
        // whatever the quantity.
        if (numAssociatedLicensed == 0){
            calcSWLicensed = "NOTLICENSED";
        }else if(TotalLicensesCapacity < orderqty){
            calcSWLicensed = "BELOWCAPACITY";
        }else if(TotalLicensesCapacity == orderqty){
            calcSWLicensed = "ATCAPACITY";
        }else if(TotalLicensesCapacity > orderqty){
            calcSWLicensed = "ABOVECAPACITY";
        }
        // The internal value is mapped to the domain's default external value so it can be
        // compared with the stored sfwlicensed strings.
        updateContractline_sfwlicensed = getTranslator().toExternalDefaultValue("SFWLICENSED",calcSWLicensed,this);
        return updateContractline_sfwlicensed;
    }

}
