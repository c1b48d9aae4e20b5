/*
 * Builds an editable, non-persistent copy of a workflow record and selected related records, then
 * writes that copy back. setup copies fields into a single new row, either from the owner or from
 * the first record of a named related set with the owner as fallback. It then fills the child show
 * sets named by the pairs in relationships, plus one further level taken from each child show
 * set's own relationships. execute validates the show rows and copies their fields back. It then
 * merges each show set into its real set by unique ID through updateMboSetMbos and clears it.
 * execute reuses owner as captured by setup, so setup must run first.
 */
package psdi.workflow.virtual;

import java.rmi.RemoteException;
import java.util.Enumeration;

import psdi.common.parse.ParseException;
import psdi.common.parse.ParserServiceRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.NonPersistentMboSet;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.workflow.WFActionSet;
import psdi.workflow.WFNotification;

public class ShowWFObjectSet extends NonPersistentMboSet implements ShowWFObjectSetRemote 
    {
	
    /**
     * Every row added to this set is created as a ShowWFObject, including the one made by setup.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException 
    {
        return (new ShowWFObject(ms));
    }

    public ShowWFObjectSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

	/**
	 * Captured in setup and read again in execute without being fetched a second time.
	 */
	private MboRemote owner = null;
    /**
     * Taken in setup from flag 7 of the source set; when true, copyTo marks each field of every
     * copied row read-only.
     */
    private boolean bNodeIsReadOnly = false;
    /**
     * Names a relationship on the owner whose first record, rather than the owner, is the primary
     * copy source; the owner then supplies only the fields that record's set does not define.
     */
    private String relatedSetName = null;
    /**
     * Pairs laid out flat, so the length must be even: an even index names a relationship on the
     * real record, and the next odd index names the matching relationship on the show row.
     */
    private String[] relationships = null;
    /**
     * Notification fields locked by copyTo whenever the notification's FREEFORM is false.
     */
    private String[] notificationReadOnly = {"SENDTO", "SUBJECT", "MESSAGE", "TEMPDESC", "TEMPDESC_LONGDESCRIPTION"};
    
    public void setRelatedSetName(String myName)
    {
        // Read by both setup and execute, so it has to be set before setup runs.
        relatedSetName = myName;
    }
    
    public void setRelationships(String[] rs)
    {
        relationships = rs;
    }
    
    /**
     * A parent set reads this to find the relationships of this set's own children, which gives
     * one extra nesting level.
     */
    public String[] getRelationships() throws RemoteException
    {
        return relationships;
    }
    
	public MboRemote setup() throws MXException, RemoteException
    {
        owner = getOwner();
        
        /*  if we are being created off of a ShowWFObject, we are being recursed, so do nothing else in here */
        if (owner instanceof ShowWFObject) return null;
        
		// Clear out the set
		while (getMbo(0) != null)
		{
			// Always removes index 0 until nothing is left, because each removal shifts the later
			// rows down.
			remove(0);
		}
		
		// Create the first NP mbo
		MboRemote npMbo = addAtEnd(MboConstants.NOACCESSCHECK);
        
        if (relatedSetName != null)
        {
            MboSetRemote wfRelatedSet = owner.getMboSet(relatedSetName);
            MboRemote wfRelated = wfRelatedSet.getMbo(0);
            // When a related set is used, the read-only state comes from that set and not from the
            // owner's set.
            bNodeIsReadOnly = ((MboSet) wfRelatedSet).isFlagSet(7L);
            copyTo(wfRelated, owner, npMbo);
        }
        else
        {
            // Without a related set, the owner is the only source and its own set's flag decides
            // the read-only state.
            bNodeIsReadOnly = ((MboSet) owner.getThisMboSet()).isFlagSet(7L);
            copyTo(owner, null, npMbo);
        }
        if (relationships != null)
        {
            for (int ploop = 0; ploop < relationships.length; ploop += 2)
            {
                MboSetRemote wfRealSet = owner.getMboSet(relationships[ploop]);
                // The show set hangs off the new ShowWFObject row, so if it is a ShowWFObjectSet
                // its setup returns at once; its rows are filled by this loop instead.
                MboSetRemote wfShowSet = npMbo.getMboSet(relationships[ploop + 1]);
                
                /*      get the child relationships from wfShowSet, and use them when creating wfShowSet children */
                
                String[] childRels = null;
                
                if (wfShowSet instanceof ShowWFObjectSetRemote)
                {
                    childRels = ((ShowWFObjectSetRemote)wfShowSet).getRelationships();
                }
                int i = 0;
                // Walks by index until getMbo returns null, so an empty real set adds nothing.
                MboRemote realRemote = wfRealSet.getMbo(i);
                while (realRemote != null)
                {
                    MboRemote newMbo = wfShowSet.addAtEnd(MboConstants.NOACCESSCHECK);
                    copyTo(realRemote, null, newMbo);
                    // A real row already marked for deletion is still copied and then deleted in
                    // the show set, so that updateMboSetMbos can carry its deletion state back.
                    if (realRemote.toBeDeleted())
                    {
                        newMbo.delete();
                    }
                    /*  go through each of the children */
                    if (childRels != null)
                    {
                        // Only this one nested level is copied; the children's show sets are not
                        // asked for their own relationships.
                        for (int cloop = 0; cloop < childRels.length; cloop = cloop + 2)
                        {
                            MboSetRemote wfRealChildSet = realRemote.getMboSet(childRels[cloop]);
                            MboSetRemote wfShowChildSet = newMbo.getMboSet(childRels[cloop + 1]);
                            int ci = 0;
                            MboRemote realChildRemote = wfRealChildSet.getMbo(ci);
                            while (realChildRemote != null)
                            {
                                MboRemote newChildMbo = wfShowChildSet.addAtEnd(MboConstants.NOACCESSCHECK);
                                copyTo(realChildRemote, null, newChildMbo);
                                if (realChildRemote.toBeDeleted())
                                {
                                    newChildMbo.delete();
                                }
                                ci++;
                                realChildRemote = wfRealChildSet.getMbo(ci);
                            }
                        }
                    }
                    i++;
                    realRemote = wfRealSet.getMbo(i);
                }
            }
        }
		return npMbo;
	}
    
	/**
	 * Both validations come before any copy, so an exception from either of them stops the method
	 * before anything is written back.
	 */
	public void execute() throws MXException, RemoteException
    {
		// Assuming only one mbo in the set
		MboRemote npNode = getMbo(0);
		
        // Validate for correct data entry
        validate();
        
        if (relationships != null)
        {
            // Odd indexes hold the show-side relationship names, so this loop validates the show
            // child sets and not the real ones.
            for (int x = 1; x < relationships.length; x += 2)
            {
                MboSetRemote wfRealChild = npNode.getMboSet(relationships[x]);
                wfRealChild.validate();
            }
        }
        
        if (relatedSetName != null)
        {
            MboSetRemote wfRelatedSet = owner.getMboSet(relatedSetName);
            MboRemote wfRelated = wfRelatedSet.getMbo(0);
            // Uses the same source choice as setup: each field goes to the related record if its
            // set defines it, otherwise to the owner.
            copyFrom(wfRelated, owner, npNode);
        }
        else
        {
            copyFrom(owner, null, npNode);
        }
        
        if (relationships != null)
        {
            for (int ploop = 0; ploop < relationships.length; ploop += 2)
            {
                MboSetRemote wfRealSet = owner.getMboSet(relationships[ploop]);
                MboSetRemote wfShowSet = npNode.getMboSet(relationships[ploop + 1]);
                updateMboSetMbos(wfShowSet, wfRealSet);
                // The show child set is emptied only after its rows have been merged into the real
                // set.
                wfShowSet.clear();
            }
        }
	}
    
    /**
     * For each show row in fromMboSet, overwrites the real row in toMboSet that has the same
     * unique ID, or creates a new real row when none matches. It then syncs the deletion state,
     * notification templates and child sets. Real rows that have no show counterpart are left
     * untouched.
     */
    public void updateMboSetMbos(MboSetRemote fromMboSet, MboSetRemote toMboSet) throws MXException, RemoteException
    {
        /*  get the child relationships from fromMboSet, and use them when updating the children */
        String[] childRels = null;
        if (fromMboSet instanceof ShowWFObjectSetRemote)
        {
            childRels = ((ShowWFObjectSetRemote)fromMboSet).getRelationships();
        }
        
        int i = 0;
        MboRemote fromMbo = fromMboSet.getMbo(i);
        for (; (fromMbo != null); i++, fromMbo = fromMboSet.getMbo(i))
        {
            MboRemote toMbo = null;
            int j = 0;
            boolean mboFound = false;
            toMbo = toMboSet.getMbo(j);
            // Linear search; when nothing matches, the loop ends with toMbo null and mboFound
            // false.
            for (; toMbo != null; j++, toMbo = toMboSet.getMbo(j))
            {
                if (toMbo.getUniqueIDValue() == fromMbo.getUniqueIDValue())
                {
                    mboFound = true;
                    break;
                }
            }
            if (mboFound)
            {
                // Copies onto the real row every show field that the real row's set also defines.
                copyFrom(toMbo, null, fromMbo);
            }
            else
            {
                /* 
                 *  A newly added action keeps its own ACTIONID, PROCESSNAME,
                 *  PROCESSREV and OWNERNODEID; the copied values must not overwrite them
                 */
                if (fromMbo instanceof ShowWFAction && (toMboSet instanceof WFActionSet))
                {
                    // addAtEnd lets the new action fill in its own key values; these are saved
                    // here and written back after copyFrom, which would otherwise overwrite them
                    // with the show row's values.
                    toMbo = toMboSet.addAtEnd();
                    String actionid = toMbo.getString("ACTIONID");
                    String processname = toMbo.getString("PROCESSNAME");
                    String processrev = toMbo.getString("PROCESSREV");
                    String ownernodeid = toMbo.getString("OWNERNODEID");
                    
                    copyFrom(toMbo, null, fromMbo);
                    
                    toMbo.setValue("ACTIONID", actionid, 11L);
                    toMbo.setValue("PROCESSNAME", processname, 11L);
                    toMbo.setValue("PROCESSREV", processrev, 11L);
                    toMbo.setValue("OWNERNODEID", ownernodeid, 11L);
                }
                else
                {
                    // Any other unmatched row is copied whole into the real set.
                    toMbo = fromMbo.copy(toMboSet);
                }
            }
            // Changes the real row's deletion state only when it differs from the show row's, in
            // either direction.
            if (fromMbo.toBeDeleted() && !toMbo.toBeDeleted())
            {
                toMbo.delete();
            }
            else if (!fromMbo.toBeDeleted() && toMbo.toBeDeleted())
            {
                toMbo.undelete();
            }
            /*  Custom kludge code for updating the email templates */
            if (fromMbo instanceof WFNotification)
            {
                String templateid = fromMbo.getString("TEMPLATEID");
                
                MboSetRemote templateSet = toMbo.getMboSet("COMMTEMPLATE");
                MboRemote template = templateSet.getMbo(0);
                // Ensure that changes made within WF Designer always 
                // update the notification if it's not a freeform,
                // has a template and has never been saved
                if (!(fromMbo.getBoolean("FREEFORM")) && (template != null) && toMbo.toBeAdded())
                {
                    // Only rows added in this save qualify, and for them the six values are
                    // written again explicitly after copyFrom.
                    toMbo.setValue("FREEFORM", fromMbo.getString("FREEFORM"), 11L); 
                    toMbo.setValue("SENDTO", fromMbo.getString("SENDTO"), 11L); 
                    toMbo.setValue("SUBJECT", fromMbo.getString("SUBJECT"), 11L); 
                    toMbo.setValue("MESSAGE", fromMbo.getString("MESSAGE"), 11L); 
                    toMbo.setValue("TEMPDESC", fromMbo.getString("TEMPDESC"), 11L); 
                    toMbo.setValue("TEMPDESC_LONGDESCRIPTION", fromMbo.getString("TEMPDESC_LONGDESCRIPTION"), 11L); 
                }
                // For a freeform notification the template record carries the subject, message and
                // descriptions, so the template is created when missing and updated in both cases.
                if (fromMbo.getBoolean("FREEFORM"))
                {
                    if (template == null)
                    {
                        ((WFNotification)toMbo).createCommTemplate();
                        // Reads the set again after createCommTemplate so that template points to
                        // the new record rather than null.
                        template = toMbo.getMboSet("COMMTEMPLATE").getMbo(0);
                        
                        toMbo.setValue("TEMPLATEID", templateid, 11L); 
                    }
                    template.setValue("TEMPLATEID", templateid, 11L); 
                    template.setValue("SUBJECT", fromMbo.getString("SUBJECT"), MboConstants.NOACCESSCHECK); 
                    template.setValue("MESSAGE", fromMbo.getString("MESSAGE"), MboConstants.NOACCESSCHECK); 
                    template.setValue("DESCRIPTION", fromMbo.getString("TEMPDESC"), MboConstants.NOACCESSCHECK); 
                    template.setValue("DESCRIPTION_LONGDESCRIPTION", fromMbo.getString("TEMPDESC_LONGDESCRIPTION"), MboConstants.NOACCESSCHECK); 
                    
                    MboSetRemote toSendToSet = template.getMboSet("COMMTMPLT_SENDTOROLE");
                    // If the send-to list is empty and SENDTO has a value, one entry is added with
                    // its SENDTO flag on. If the list already has entries, only the first one gets
                    // the new ROLEID. If it is empty and SENDTO is null, nothing is added.
                    if (toSendToSet.isEmpty() && !fromMbo.isNull("SENDTO"))
                    {
                        MboRemote sndt = toSendToSet.add();
                        sndt.setValue("SENDTO", true, MboConstants.NOACCESSCHECK);   
                        
                        // The set was empty before the add, so index 0 is the entry just created.
                        MboRemote toSendTo = toSendToSet.getMbo(0);
                        toSendTo.setValue("ROLEID", fromMbo.getString("SENDTO"), MboConstants.NOACCESSCHECK);  
                    }
                    else if (!toSendToSet.isEmpty())
                    {
                        MboRemote toSendTo = toSendToSet.getMbo(0);
                        toSendTo.setValue("ROLEID", fromMbo.getString("SENDTO"), MboConstants.NOACCESSCHECK);
                    }
                    // After the template is updated, the notification's own fields are also set
                    // directly on the real row.
                    toMbo.setValue("FREEFORM", fromMbo.getString("FREEFORM"), 11L); 
                    toMbo.setValue("SENDTO", fromMbo.getString("SENDTO"), MboConstants.NOACCESSCHECK); 
                    toMbo.setValue("SUBJECT", fromMbo.getString("SUBJECT"), MboConstants.NOACCESSCHECK); 
                    toMbo.setValue("MESSAGE", fromMbo.getString("MESSAGE"), MboConstants.NOACCESSCHECK); 
                    toMbo.setValue("TEMPDESC", fromMbo.getString("TEMPDESC"), MboConstants.NOACCESSCHECK); 
                    toMbo.setValue("TEMPDESC_LONGDESCRIPTION", fromMbo.getString("TEMPDESC_LONGDESCRIPTION"), MboConstants.NOACCESSCHECK);
                }
            }
            /*      go through each of the children */
            if (childRels != null)
            {
                // Each child show set is named by the odd entry of a pair and merged into the real
                // child set named by the even entry, recursing for as long as the sets carry
                // relationships.
                for (int cloop = 0; cloop < childRels.length; cloop = cloop + 2)
                {
                    MboSetRemote wfRealChildSet = toMbo.getMboSet(childRels[cloop]);
                    MboSetRemote wfShowChildSet = fromMbo.getMboSet(childRels[cloop + 1]);
                    updateMboSetMbos(wfShowChildSet, wfRealChildSet);
                }
            }   
        }            
    }
    
    /**
     * Fills toMbo field by field from srcMbo1, or from srcMbo2 for fields that srcMbo1's set does
     * not define; a field neither source defines keeps its value. YORN fields are copied as the
     * text of getInt rather than through getString.
     */
    public void copyTo(MboRemote srcMbo1, MboRemote srcMbo2, MboRemote toMbo) throws MXException, RemoteException
    {
        MboSetRemote srcMbo1Set = srcMbo1.getThisMboSet();
        MboSetRemote srcMbo2Set = null;
        if (srcMbo2 != null)
        {
            srcMbo2Set = srcMbo2.getThisMboSet();
        }
        
        MboSetRemote toMboSet = toMbo.getThisMboSet();
        String fieldname;
        MboValueInfo mv;
        // Iterates over the target's attributes, so only fields that the target row defines are
        // ever written.
        Enumeration e = toMboSet.getMboSetInfo().getMboValuesInfo();
        while (e.hasMoreElements())
        {
            mv = (MboValueInfo) e.nextElement();
            fieldname = mv.getName();
            if (srcMbo1Set.getMboSetInfo().getMboValueInfo(fieldname) != null)
            {
                if (srcMbo1Set.getMboSetInfo().getMboValueInfo(fieldname).getMaxType().equals("YORN"))
                {
                    toMbo.setValue(fieldname, "" + srcMbo1.getInt(fieldname), 11L);
                }
                else
                {
                    toMbo.setValue(fieldname, srcMbo1.getString(fieldname), 11L);
                }
            }
            else if (srcMbo2 != null && srcMbo2Set.getMboSetInfo().getMboValueInfo(fieldname) != null)
            {
                if (srcMbo2Set.getMboSetInfo().getMboValueInfo(fieldname).getMaxType().equals("YORN"))
                {
                    toMbo.setValue(fieldname, "" + srcMbo2.getInt(fieldname), 11L);
                }
                else
                {
                    toMbo.setValue(fieldname, srcMbo2.getString(fieldname), 11L);
                }
            }
            // The read-only mark applies to every target field, including those no source
            // supplied.
            if (bNodeIsReadOnly)
            {
                toMbo.setFieldFlag(fieldname, READONLY, true);
            }
        }
        // A non-freeform notification has the notificationReadOnly fields locked; a freeform one
        // leaves them editable unless bNodeIsReadOnly already locked them.
        if (toMbo instanceof WFNotification)
        {
            if (!(toMbo.getBoolean("FREEFORM")))
            {
                toMbo.setFieldFlag(notificationReadOnly, READONLY, true);
            }
        }
    }

    /**
     * Works as the reverse of copyTo. Each field of fromMbo goes to destMbo1 if its set defines
     * the field, otherwise to destMbo2, and is dropped when neither defines it. Every type, YORN
     * included, is carried through getString.
     */
    public void copyFrom(MboRemote destMbo1, MboRemote destMbo2, MboRemote fromMbo) throws MXException, RemoteException
    {
        MboSetRemote destMbo1Set = destMbo1.getThisMboSet();
        MboSetRemote destMbo2Set = null;
        if (destMbo2 != null)
        {
            destMbo2Set = destMbo2.getThisMboSet();
        }
        MboSetRemote fromMboSet = fromMbo.getThisMboSet();
        String fieldname;
        MboValueInfo mv;
        Enumeration e = fromMboSet.getMboSetInfo().getMboValuesInfo();
        while (e.hasMoreElements())
        {
            mv = (MboValueInfo) e.nextElement();
            fieldname = mv.getName();
            if (destMbo1Set.getMboSetInfo().getMboValueInfo(fieldname) != null)
            {
                destMbo1.setValue(fieldname, fromMbo.getString(fieldname), 11L);
            }
            else if (destMbo2 != null && destMbo2Set.getMboSetInfo().getMboValueInfo(fieldname) != null)
            {
	            destMbo2.setValue(fieldname, fromMbo.getString(fieldname), 11L);
            }
        }
    }    
    
    /**
     * Returns normally when the expression parses, and throws the ParseException unchanged when it
     * does not.
     */
    public void validateSqlExpression(String objectname, String expression) throws MXException, RemoteException
    {
        //  run the expression through the parser against a zombie of the object,
        //  passing any parse error on to the caller
 
        ParserServiceRemote parserService = (ParserServiceRemote) MXServer.getMXServer().lookup("PARSER");
        // The set is fetched for the current user only to get a zombie record of the named object
        // to parse against.
        MboSetRemote mboset = getMboServer().getMboSet(objectname, getUserInfo());
        MboRemote mbo = mboset.getZombie();
        try
        {
            parserService.parse(expression, mbo);
        }
        catch (ParseException p)
        {
            throw p;
        }
    }
    
}
