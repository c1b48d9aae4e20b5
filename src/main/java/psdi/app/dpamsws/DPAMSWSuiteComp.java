package psdi.app.dpamsws;

import java.rmi.RemoteException;

import psdi.app.dpldasset.SwSuiteCompareVersions;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class DPAMSWSuiteComp extends Mbo implements DPAMSWSuiteCompRemote
{
	public DPAMSWSuiteComp(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

    /**
     * A new component takes its suiteid from the owning suite; with no owner, suiteid stays unset.
     */
    public void add() throws MXException, RemoteException
    {
        DPAMSWSuiteRemote owner = (DPAMSWSuiteRemote) this.getOwner();
        if (owner != null)
        {
            this.setValue("suiteid", owner.getString("suiteid"),
                    MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
        }
    }

    /**
     * Copies never carry suiteid, so a duplicated component does not point at the source suite.
     */
    protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException {
        if (mvi.getName().equalsIgnoreCase("suiteid")) {
            return true;
        } else {
            return false;
        }
    } 

    @Override
    public void appValidate() throws MXException, RemoteException 
	{
		// The range order is checked only when both bounds are set; for example low "2.0" with
		// high "1.5" is rejected.
		if(!isNull("requiredversionlow") && !isNull("requiredversionhi"))
		{
			if(SwSuiteCompareVersions.compare(getString("requiredversionlow"),getString("requiredversionhi"))>0)
			{
				throw new MXApplicationException("dpldasset", "suiteVersionNValid");
			}
		}

		//check for duplicities within current MboSet (record is already included in set)
		checkDuplicities(getThisMboSet(),true);

		//check for duplicities within the stored records of all other suites
		MboSetRemote allSuiteComponents=this.getMboSet("XXXDPAMSWSUITECOMP", "DPAMSWSUITECOMP");
		// Loads stored components of every other suite, so the check below covers rows not held in
		// this set.
		SqlFormat sqlFormat=new SqlFormat(getUserInfo(), "suiteid<>:0");
		sqlFormat.setInt(0, getInt("suiteid"));
		allSuiteComponents.setWhere(sqlFormat.format());
		allSuiteComponents.reset();
		// Other suites clash only when the version ranges overlap; within this set any other row
		// with the same name clashes.
		checkDuplicities(allSuiteComponents,false);
		allSuiteComponents.close();
	
        super.appValidate();
    }
    
    /**
     * Throws on the first other, non-deleted row with the same software name whose range overlaps
     * this one, or on any name match when ignoreVersionComparison is true.
     */
    private void checkDuplicities(MboSetRemote suiteComponents, boolean ignoreVersionComparison) throws MXException, RemoteException, MXApplicationException 
    {
		//values of current record
    	int dpamsuitecompid1=getInt("DPAMSWSUITECOMPID");
		String softwareName1=getString("SOFTWARENAME");
		String requiredversionlow1=getString("REQUIREDVERSIONLOW");
		String requiredversionhi1=getString("REQUIREDVERSIONHI");
    	
		//validate for duplicities
    	int suiteComponentsCount=suiteComponents.count();
    	// The count is taken once before the loop, so it reflects the set as loaded at that point.
    	for(int k=0;k<suiteComponentsCount;k++) 
    	{
			MboRemote mbo2 = suiteComponents.getMbo(k);
			if(mbo2!=null && !mbo2.toBeDeleted()) 
    		{
        		//values to compare
				int dpamsuitecompid2=mbo2.getInt("DPAMSWSUITECOMPID");
				String softwareName2=mbo2.getString("SOFTWARENAME");
				String requiredversionlow2=mbo2.getString("REQUIREDVERSIONLOW");
				String requiredversionhi2=mbo2.getString("REQUIREDVERSIONHI");

    			//if not the same DPAMSWSUITECOMP and SOFTWARENAME matches the version ranges must not overlap
    			if(dpamsuitecompid1 != dpamsuitecompid2 && softwareName1.compareTo(softwareName2)==0 && 
    				(ignoreVersionComparison==true || 
    					(SwSuiteCompareVersions.compare(requiredversionlow1,requiredversionhi2)<=0 /*1 must finish before the next one starts*/ 
    						&& SwSuiteCompareVersions.compare(requiredversionhi1,requiredversionlow2)>=0)))
        		{
            		Object[] params=new String[]{getString("softwarename")};
            		// A set other than this record's own is closed before throwing, because the
            		// caller's close after the check is skipped when the exception propagates.
            		if (suiteComponents != getThisMboSet())
            			suiteComponents.close();
        			throw new MXApplicationException("dpamsws", "duplSWSComp", params);
        		}
    		}
    	}
    }
}
