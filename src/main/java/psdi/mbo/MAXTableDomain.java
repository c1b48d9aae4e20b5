package psdi.mbo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A field class whose value must stand in another object's table: the relationship names
 * that object and the where clause, with :attribute binds filled from the record, that finds
 * the value's row. The list criteria choose the rows offered to pick from, and the lookup key
 * map says which attributes of a picked row fill which of the record.
 */
public class MAXTableDomain extends MboValueAdapter
{
    private String objectName;
    private String relationship;
    /**
     * Never null (setListCriteria turns null into ""), so getList can trim it without a check.
     */
    private String listCriteria = "";
    /**
     * Without setErrorMessage, a value not found refuses with system/notvalid, filled with the
     * column title and the value.
     */
    private String errorGroup = "system";
    private String errorKey = "notvalid";
    private String[] lookupTargets;
    private String[] lookupSources;
    /**
     * Kept in the order added, so getList joins the wheres in that order; adding the same
     * attribute and condition again replaces the earlier where.
     */
    private final Map<String, String> conditionalListWheres = new LinkedHashMap<String, String>();

    public MAXTableDomain(MboValue mbv)
    {
        super(mbv);
    }

    public void setRelationship(String objectName, String relationship)
    {
        this.objectName = objectName;
        this.relationship = relationship;
    }

    public String getRelationship()
    {
        return relationship;
    }

    /**
     * The attribute of the domain's table that the relationship matches with this value, as
     * ATTRIBUTENAME in "attributename = :attrname"; a picked row gives its value from it.
     */
    public String getListAttribute()
    {
        // The attribute name goes into the pattern as written, and \b stops :SITE from matching
        // :SITEID. For "location = :location and siteid = :siteid" on LOCATION this gives
        // "location", as the relationship spells it.
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*:" + getMboValue().getAttributeName() + "\\b", Pattern.CASE_INSENSITIVE)
            .matcher(relationship == null ? "" : relationship);
        return m.find() ? m.group(1) : null;
    }

    public void setListCriteria(String listCriteria)
    {
        // null becomes "", which getList reads as no criteria.
        this.listCriteria = listCriteria == null ? "" : listCriteria;
    }

    public String getListCriteria()
    {
        return listCriteria;
    }

    /**
     * The message that a value not found in the domain's table gives.
     */
    /**
     * Names the attributes of the value list's object that fill the attributes of this record when
     * a value is picked: kept for the list, as the picked value itself fills this attribute.
     */
    public void setKeyMap(String objectName, String[] targetAttributes, String[] sourceAttributes)
    {
        this.keyObject = objectName;
        this.targetKeys = targetAttributes;
        this.sourceKeys = sourceAttributes;
    }

    private String keyObject;
    private String[] targetKeys;
    private String[] sourceKeys;

    public void setErrorMessage(String errorGroup, String errorKey)
    {
        this.errorGroup = errorGroup;
        this.errorKey = errorKey;
    }

    public void setLookupKeyMapInOrder(String[] targets, String[] sources)
    {
        lookupTargets = targets;
        lookupSources = sources;
    }

    /**
     * A where clause added to the list while the condition holds; kept under the attribute
     * and condition names.
     */
    public void addConditionalListWhere(String attributeName, String conditionNum, String where)
    {
        // Keyed as "attribute.condition", for example "STATUS.C1".
        conditionalListWheres.put(attributeName + "." + conditionNum, where);
    }

    public void clearConditionalListWhere()
    {
        conditionalListWheres.clear();
    }

    /**
     * The rows of the domain's table that the relationship finds for the record's value.
     */
    public MboSetRemote getMboSet() throws MXException, RemoteException
    {
        return getMboSet(relationship);
    }

    public MboSetRemote getMboSet(String where) throws MXException, RemoteException
    {
        Mbo mbo = getMboValue().getMbo();
        // A new set on every call; the caller owns it and must close it, as validate does.
        MboSetRemote set = mbo.getMboServer().getMboSet(objectName, mbo.getUserInfo());
        // A null where gives an empty where clause; otherwise the :attribute binds are filled from
        // the record.
        set.setWhere(where == null ? "" : new SqlFormat(mbo, where).format());
        return set;
    }

    /**
     * A value that the relationship does not find refuses; an empty value is left to the
     * required check.
     */
    public void validate() throws MXException, RemoteException
    {
        // Without setRelationship there is no table to look in, so every value passes.
        if (getMboValue().isNull() || objectName == null)
            return;
        MboSetRemote set = getMboSet();
        try
        {
            if (set.isEmpty())
                throw new MXApplicationException(errorGroup, errorKey,
                    new Object[] {getMboValue().getColumnTitle(), getMboValue().getString()});
        }
        finally
        {
            // Closed whether the value passes or is refused.
            set.close();
        }
    }

    /**
     * The rows to pick from: the list criteria and the conditional wheres, or every row.
     */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        List<String> wheres = new ArrayList<String>();
        // Blank criteria add no clause. Each part is put in parentheses so an "or" inside one
        // cannot spill over: "a=1 or b=2" and "c=3" give "(a=1 or b=2) and (c=3)".
        if (!listCriteria.trim().isEmpty())
            wheres.add("(" + listCriteria + ")");
        for (String where : conditionalListWheres.values())
            wheres.add("(" + where + ")");
        // The relationship is not part of the list. With no wheres the join is "", so every row of
        // the table is listed.
        return getMboSet(String.join(" and ", wheres));
    }

    public boolean hasList()
    {
        // True once setRelationship has named an object.
        return objectName != null;
    }
}
