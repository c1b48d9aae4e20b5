package psdi.iface.app.intobject;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.RelationInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Lookup and validation for relationship names that lead from the parent object to this row's
 * object.
 */
public class FldRelationName extends MAXTableDomain 
{
    public FldRelationName(MboValue mbv) {
        super(mbv);
        setRelationship("INTOBJRELATION", "");
        setLookupKeyMapInOrder(new String [] {this.getMboValue().getName()},
                       new String [] {"relation"});
    }

    public void action() throws MXException, RemoteException
    {
        // Update the join required flag and cardinality based on the relationship definition
        MboValue value = getMboValue();
        MboRemote thisMbo = value.getMbo();
        if (value.isNull())
        {
            // Without a relation there is nothing to join, so both derived fields are reset.
            thisMbo.setValue("relationjoinrequired", false);
            thisMbo.setValueNull("relationcardinality");
        }
        else
        {
            HashMap<String, RelationInfo> relations = MXServer.getMXServer().getMaximoDD().getRelationships(getParentTbName());
            RelationInfo relInfo = relations.get( value.getString() );
            // A name that is not in the dictionary leaves the derived fields unchanged; validate
            // reports it.
            if (relInfo != null)
            {
                thisMbo.setValue("relationjoinrequired", relInfo.getDbJoinReq(), 11L);
                thisMbo.setValue("relationcardinality", relInfo.getCardinality(), 11L);
            }
        }
    }

    public void validate() throws MXException, RemoteException
    {
       //check the relation name
       MboValue value = getMboValue();
       if(value.isNull())
       {
          return;
       }

       //convert to uppercase always since it doesn't make sense to have a user UI manipulated value here
       String relName = value.getString();
       // Uppercasing only affects the name shown in the error message, since the comparison
       // ignores case.
       relName = relName.toUpperCase();

       List relList = getAllowedTableList();
       for(int i=0;i<relList.size();i++)
       {
          RelationInfo relInfo = (RelationInfo)relList.get(i);
          if(relName.equalsIgnoreCase(relInfo.getName()))
          {
             return;
          }
       }
       //invalid relation name
       String params[] = { relName};
       throw new MXApplicationException ("iface", "InvalidRelationshipName", params);
    }

    public boolean hasList()
    {
       return true;
    }

    /**
     * Builds a transient, in-memory list of candidates rather than querying stored rows.
     */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        MboServerInterface service = getMboValue().getMbo().getMboServer();
        MboSetRemote relationSet = service.getMboSet("INTOBJRELATION", getMboValue().getMbo().getUserInfo());
        
        List<RelationInfo> tableList = getAllowedTableList();
        // Sorted so the lookup shows the relationships in a stable name order.
        Collections.sort(tableList, new RelationNameComparator());
        
        for(int i=0; i<tableList.size(); i++)
        {
           RelationInfo relInfo = tableList.get(i);
           MboRemote relationMbo = relationSet.add();
           relationMbo.setValue("relation", relInfo.getName());
           // pull the secondary join information
           relationMbo.setValue("relsqlwhere", relInfo.getSqlExpr());
        }
        return relationSet;
    }

    /**
     * This method returns the RelationInfo list of relationships of the parent table where the
     * current table name is at the destination.
     * @return List  the list of allowed relationships
     * @throws MXException
     */
    private List<RelationInfo> getAllowedTableList() throws MXException, RemoteException
    {
        //get the table name
        String currentTblName = getTbName();

        //get the parent table name
        String currentParentTblName = getParentTbName();

        //get the parent tables relationship set
        MboServerInterface service = getMboValue().getMbo().getMboServer();
        MboSetRemote structTablesSet = service.getMboSet(currentParentTblName, getMboValue().getMbo().getUserInfo());
        MboSetInfo setInfo = structTablesSet.getMboSetInfo();

        //find the destinations
        Iterator itr = setInfo.getRelationsInfo(); //this is an Iterator over RelationInfo(s)
        List<RelationInfo> relList = new ArrayList<RelationInfo>(); //this will contain RelationInfo(s) that end at the current mbo
        while(itr.hasNext())
        {
           RelationInfo relInfo = (RelationInfo)itr.next();
           // Only relationships whose destination is this object qualify; for a top-level row that
           // means relationships from the object to itself.
           if(currentTblName.equalsIgnoreCase(relInfo.getDest()))
           {
              relList.add(relInfo);
           }
        }
        return relList;
    }

    /**
     * get the table name of the current object structure mbo
     * @return String table name
     * @throws MXException if the table name is not set
     */
    private String getTbName()throws MXException, RemoteException {
       //get the object name
       MboRemote thisMbo = getMboValue().getMbo(); //the os mbo

       //get the table name, all the Mbos refer the same table anyway
       String tbname = thisMbo.getString("objectname");

       // Relationship choices depend on the object name, so it must be entered before a relation
       // can be checked.
       if(tbname==null || tbname.trim().length()==0)
       {
          throw new MXApplicationException ("iface", "entertbnamefirst");
       }
       return tbname;
    }

    /**
     * get the parent table name of the current object structure mbo
     * @return String table name
     * @throws MXException
     */
    private String getParentTbName()throws MXException, RemoteException {
       //get the object name
       MboRemote thisMbo = getMboValue().getMbo(); //the os mbo
       //get the table name, this will be used to find parent
       String tbname = thisMbo.getString("objectname");

       // A top-level object has no parent row, so its own object name serves as the parent.
       if(thisMbo.isNull("parentobjid"))
       {
          //no parent, it is a top level object and has no parent hence the anchor point itself should be returned
          return tbname;
       }
       else
       {
          int prntObjId = thisMbo.getInt("parentobjid");
          //get the parent tb from the set
          MboSetRemote msr = thisMbo.getThisMboSet();
          int i=0;
          // The parent is searched for in the same set by objectid; if none is found, this falls
          // back to the row's own object name.
          for(MboRemote detMbo = msr.getMbo(i); detMbo!=null; detMbo = msr.getMbo(i))
          {
             int objId = detMbo.getInt("objectid");
             if(objId==prntObjId)
             {
                return detMbo.getString("objectname");
             }
             i++;
          }
       }
       return tbname;
      }
}
