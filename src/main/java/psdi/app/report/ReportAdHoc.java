/*
 * Holds an ad hoc report while a user builds it, and writes it out when done. Columns are edited
 * in REPORTADHOCFIELD_TEMP; getMboSet fills that set from REPORTADHOCFIELD the first time it is
 * asked for, unless add or setSelectedAttributes has already marked it loaded.
 * initializeObjectStructureInfo finds the object structure and its top object, and the other
 * methods call it while objectname is empty; selectedObjectId decides which object the next column
 * is taken from. createReport stores the design and, when savereport is set, the REPORT row and
 * its request page XML, which getReportXML and getReportNum then hand back.
 */
package psdi.app.report;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * An ad hoc report (REPORTADHOC) that a user builds from an application's list: the object
 * structure it reports on (REPORTOBJECT, one granted to the application for reports in
 * REPORTOSAUTH), its columns in order, worked on in memory (REPORTADHOCFIELD_TEMP) and kept in
 * REPORTADHOCFIELD when saved, and its sort. createReport writes its design (REPORTDESIGN) and,
 * for a report that is saved, its report of the application (REPORT) with the request page.
 */
public class ReportAdHoc extends Mbo implements ReportAdHocRemote
{
    /**
     * Holds the last number handed out by createReportName, shared by every instance in this JVM.
     */
    private static final AtomicLong lastName = new AtomicLong();

    /**
     * The object id the next added column is taken from; -1 means the structure's top object.
     */
    private int selectedObjectId = -1;
    /**
     * Becomes true once REPORTADHOCFIELD_TEMP needs no copy of the saved columns. It is set by
     * add, by setSelectedAttributes and by the first getMboSet of that set.
     */
    private boolean tempLoaded = false;
    /**
     * Filled by createReport only when the report is saved; until then this stays null and
     * reportNum stays 0.
     */
    private String reportXML = null;
    private int reportNum = 0;

    public ReportAdHoc(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void add() throws MXException, RemoteException
    {
        super.add();
        // A new report gets a generated name and the current user as owner. It has no saved
        // columns, so the temporary set is marked loaded and is not filled from them.
        setValue("reportname", createReportName(), MboConstants.NOACCESSCHECK);
        setValue("userid", getUserInfo().getUserName(), MboConstants.NOACCESSCHECK);
        tempLoaded = true;
    }

    /**
     * A report name of the user that no other report takes.
     */
    public String createReportName() throws MXException, RemoteException
    {
        long now = System.currentTimeMillis();
        // Uses the clock in milliseconds, but always at least one past the last value, so two
        // calls in the same millisecond still differ. With last at 1000 and now at 1000 the value
        // is 1001, which gives QBR_<user>_1001.
        long next = lastName.updateAndGet(last -> Math.max(last + 1, now));
        return "QBR_" + getUserInfo().getUserName() + "_" + next;
    }

    /**
     * The columns worked on: on first use those saved with the report, in their order.
     */
    public MboSetRemote getMboSet(String relationName) throws MXException, RemoteException
    {
        // The object tree and the attribute list need the object structure, so the structure is
        // found first when the report has an application but no structure yet.
        if ((relationName.equalsIgnoreCase("OBJECTTREE") || relationName.equalsIgnoreCase("AVAILABLEATTRIBUTES"))
            && isNull("reportobject") && !isNull("appname"))
            initializeObjectStructureInfo();
        MboSetRemote set = super.getMboSet(relationName);
        // Only the first request copies the saved columns; later requests return the set as it has
        // been edited.
        if (relationName.equalsIgnoreCase("REPORTADHOCFIELD_TEMP") && !tempLoaded)
        {
            tempLoaded = true;
            copyFields(super.getMboSet("REPORTADHOCFIELD"), set);
        }
        return set;
    }

    private static void copyFields(MboSetRemote from, MboSetRemote to) throws MXException, RemoteException
    {
        // Copies in column order, so the temporary rows keep the saved sequence.
        from.setOrderBy("columnorder");
        from.reset();
        MboRemote f;
        for (int i = 0; (f = from.getMbo(i)) != null; i++)
            f.copy(to);
    }

    /**
     * The saved columns (copied to a new report) become the columns worked on.
     */
    public void setSelectedAttributes() throws MXException, RemoteException
    {
        // super.getMboSet skips the first-use copy in this class's getMboSet.
        MboSetRemote temp = super.getMboSet("REPORTADHOCFIELD_TEMP");
        temp.clear();
        tempLoaded = true;
        MboSetRemote saved = super.getMboSet("REPORTADHOCFIELD");
        MboRemote f;
        // Rows marked for deletion are left out. The copies are then numbered 1, 2, ... in the
        // order the saved set gives them.
        for (int i = 0; (f = saved.getMbo(i)) != null; i++)
            if (!f.toBeDeleted())
                f.copy(temp);
        renumber(temp);
    }

    /**
     * The top object of the report's object structure becomes the report's object, and the
     * structure's description its category; a report without a structure takes the first that
     * the application grants to a group of the user.
     */
    public void initializeObjectStructureInfo() throws MXException, RemoteException
    {
        if (isNull("reportobject"))
        {
            MboSetRemote structures = getMboSet("$REPORTOS", "MAXINTOBJECT");
            // Only structures that REPORTOSAUTH grants to this application for one of the user's
            // groups qualify, and the first row the query returns is taken.
            SqlFormat sqf = new SqlFormat("exists (select 1 from reportosauth where intobjectname = maxintobject.intobjectname and app = :1 and groupname in "
                + getProfile().getGroupsString() + ")");
            sqf.setObject(1, "MAXINTOBJECT", "APP", getString("appname"));
            structures.setWhere(sqf.format());
            structures.reset();
            MboRemote os = structures.getMbo(0);
            // With no granted structure the report stays without one, and validate later rejects
            // it with adhocNoCategory.
            if (os == null)
                return;
            setValue("reportobject", os.getString("intobjectname"), MboConstants.NOACCESSCHECK);
            // The category is the structure's description, or its name when the description is
            // empty.
            setValue("parentcategory", os.isNull("description") ? os.getString("intobjectname") : os.getString("description"), MboConstants.NOACCESSCHECK);
        }
        // The top object is the one in the structure that has no parent object.
        MboRemote top = objectDetail(-1);
        if (top == null)
            return;
        setValue("objectname", top.getString("objectname"), MboConstants.NOACCESSCHECK);
        setValue("objectid", top.getInt("objectid"), MboConstants.NOACCESSCHECK);
        // Selecting the top object also resets where new columns come from.
        selectedObjectId = top.getInt("objectid");
    }

    /**
     * The object of the structure with the object id, or its top object for -1.
     */
    private MboRemote objectDetail(int objectId) throws MXException, RemoteException
    {
        MboSetRemote details = getMboSet("$OBJDETAIL", "MAXINTOBJDETAIL");
        // An id below 0 asks for the object without a parent; any other id asks for the object
        // with that id in the report's structure.
        SqlFormat sqf = new SqlFormat(objectId < 0 ? "intobjectname = :1 and parentobjname is null" : "intobjectname = :1 and objectid = :2");
        sqf.setObject(1, "MAXINTOBJDETAIL", "INTOBJECTNAME", getString("reportobject"));
        if (objectId >= 0)
            sqf.setInt(2, objectId);
        details.setWhere(sqf.format());
        details.reset();
        return details.getMbo(0);
    }

    public void setSelectedObjectID(int objectId) throws MXException, RemoteException
    {
        // The id is not checked against the structure here; selectedObject falls back to the top
        // object when no object has this id.
        selectedObjectId = objectId;
    }

    private MboRemote selectedObject() throws MXException, RemoteException
    {
        // Tries once to fill in the structure. If objectname is still empty, no structure was
        // granted and null is returned.
        if (isNull("objectname"))
            initializeObjectStructureInfo();
        if (isNull("objectname"))
            return null;
        MboRemote detail = selectedObjectId < 0 ? null : objectDetail(selectedObjectId);
        return detail != null ? detail : objectDetail(-1);
    }

    /**
     * The attributes offered: the persistent ones of the selected object that are not columns yet.
     */
    public void updateAvailableAttributes() throws MXException, RemoteException
    {
        MboSetRemote available = getMboSet("AVAILABLEATTRIBUTES");
        MboRemote object = selectedObject();
        List<String> taken = new ArrayList<String>();
        // With no object the name is empty, so no column matches it.
        String objectName = object == null ? "" : object.getString("objectname");
        MboSetRemote temp = getMboSet("REPORTADHOCFIELD_TEMP");
        MboRemote f;
        // Columns already taken from this object are left out of the list; columns taken from
        // other objects do not hide any attribute.
        for (int i = 0; (f = temp.getMbo(i)) != null; i++)
            if (f.getString("objectname").equals(objectName))
                taken.add(f.getString("attributename"));
        // Adds one bind per taken name. With two names taken, the clause is objectname = :1 and
        // attributename not in (:2, :3).
        StringBuilder where = new StringBuilder("objectname = :1");
        if (!taken.isEmpty())
        {
            where.append(" and attributename not in (");
            for (int i = 0; i < taken.size(); i++)
                where.append(i == 0 ? "" : ", ").append(":").append(i + 2);
            where.append(")");
        }
        SqlFormat sqf = new SqlFormat(where.toString());
        sqf.setObject(1, "MAXATTRIBUTE", "OBJECTNAME", objectName);
        for (int i = 0; i < taken.size(); i++)
            sqf.setObject(i + 2, "MAXATTRIBUTE", "ATTRIBUTENAME", taken.get(i));
        available.setWhere(sqf.format());
        available.setOrderBy("attributeno");
        // reset runs the query again with the new where clause, ordered by attributeno.
        available.reset();
    }

    /**
     * An attribute offered (MAXATTRIBUTE) becomes the last column; a column taken off is no longer
     * one, and the columns after it move up.
     */
    public void toggleAttribute(MboRemote attribute, boolean add) throws MXException, RemoteException
    {
        MboSetRemote temp = getMboSet("REPORTADHOCFIELD_TEMP");
        if (!add)
        {
            // Finds the column by identity, so the row passed in must be the very row of the
            // temporary set. If no row matches, nothing is removed but the renumbering and the
            // sort clearing still happen.
            for (int i = 0; temp.getMbo(i) != null; i++)
                if (temp.getMbo(i) == attribute)
                {
                    ((MboSet) temp).remove(i);
                    break;
                }
            renumber(temp);
            // A sort on the removed attribute no longer fits the columns, so the sort fields are
            // cleared.
            clearSortOf(attribute.getString("attributename"));
            return;
        }
        MboRemote object = selectedObject();
        // A column needs an object to come from.
        if (object == null)
            throw new MXApplicationException("reports", "adhocNoCategory");
        MboRemote field = temp.addAtEnd(MboConstants.NOACCESSCHECK);
        field.setValue("reportname", getString("reportname"), MboConstants.NOACCESSCHECK);
        field.setValue("attributename", attribute.getString("attributename"), MboConstants.NOACCESSCHECK);
        field.setValue("objectid", object.getInt("objectid"), MboConstants.NOACCESSCHECK);
        field.setValue("objectname", object.getString("objectname"), MboConstants.NOACCESSCHECK);
        // Columns of the top object take the report's category, and columns of a child object take
        // the child's name.
        field.setValue("category", object.isNull("parentobjname") ? getString("parentcategory") : object.getString("objectname"), MboConstants.NOACCESSCHECK);
        // The label is the attribute's title, or its name when it has no title.
        field.setValue("reportlabel", attribute.isNull("title") ? attribute.getString("attributename") : attribute.getString("title"), MboConstants.NOACCESSCHECK);
        // count() already includes the new row, so with three columns before, the new one gets 4.
        field.setValue("columnorder", temp.count(), MboConstants.NOACCESSCHECK);
    }

    /**
     * The attribute of the report's object, by name, becomes a column; a name that is no
     * persistent attribute of it is passed over.
     */
    public void toggleAttribute(String attributeName, boolean add) throws MXException, RemoteException
    {
        // Makes sure the structure is known; without one the call does nothing.
        if (selectedObject() == null)
            return;
        MboSetRemote attrs = getMboSet("$ATTRIBUTE", "MAXATTRIBUTE");
        // Only a persistent attribute of the report's own object matches, and an unknown name
        // returns without effect.
        SqlFormat sqf = new SqlFormat("objectname = :1 and attributename = :2 and persistent = 1");
        sqf.setObject(1, "MAXATTRIBUTE", "OBJECTNAME", getString("objectname"));
        sqf.setObject(2, "MAXATTRIBUTE", "ATTRIBUTENAME", attributeName);
        attrs.setWhere(sqf.format());
        attrs.reset();
        MboRemote attribute = attrs.getMbo(0);
        if (attribute == null)
            return;
        // The column has to come from the report's own object, so selectedObjectId is switched to
        // objectid for this call and put back after it.
        int saved = selectedObjectId;
        selectedObjectId = getInt("objectid");
        toggleAttribute(attribute, add);
        selectedObjectId = saved;
    }

    public void addAllAttributes() throws MXException, RemoteException
    {
        updateAvailableAttributes();
        MboSetRemote available = getMboSet("AVAILABLEATTRIBUTES");
        // The offered rows are collected before any is added, so the loop works on a fixed list.
        // The final update drops the new columns from what is offered.
        List<MboRemote> all = new ArrayList<MboRemote>();
        MboRemote a;
        for (int i = 0; (a = available.getMbo(i)) != null; i++)
            all.add(a);
        for (MboRemote attribute : all)
            toggleAttribute(attribute, true);
        updateAvailableAttributes();
    }

    public void removeAllAttributes() throws MXException, RemoteException
    {
        // With no columns, no sort or filter can refer to one, so both are cleared, and the
        // filter's parameters with them.
        getMboSet("REPORTADHOCFIELD_TEMP").clear();
        clearFields("sort");
        clearFields("filter");
        updateAvailableAttributes();
    }

    /**
     * The columns in the order their numbers give (those without one last), numbered 1, 2, ...
     */
    public void reorderColumns() throws MXException, RemoteException
    {
        MboSetRemote temp = getMboSet("REPORTADHOCFIELD_TEMP");
        List<MboRemote> fields = new ArrayList<MboRemote>();
        MboRemote f;
        for (int i = 0; (f = temp.getMbo(i)) != null; i++)
            fields.add(f);
        List<String[]> values = new ArrayList<String[]>();
        // Values are copied out as strings because clear drops the rows. columnorder comes last in
        // this list; it is read for sorting but not written back.
        String[] names = {"reportname", "attributename", "objectid", "objectname", "category", "reportlabel", "columnorder"};
        for (MboRemote field : fields)
        {
            String[] v = new String[names.length];
            for (int n = 0; n < names.length; n++)
                v[n] = field.isNull(names[n]) ? null : field.getString(names[n]);
            values.add(v);
        }
        // Sorts by columnorder after stripping the grouping commas of the formatted number, so
        // 1,200 becomes 1200; empty orders sort last. List.sort is stable, so equal numbers keep
        // their order in the set.
        values.sort((x, y) -> Integer.compare(x[6] == null ? Integer.MAX_VALUE : Integer.parseInt(x[6].replace(",", "")),
            y[6] == null ? Integer.MAX_VALUE : Integer.parseInt(y[6].replace(",", ""))));
        temp.clear();
        for (String[] v : values)
        {
            MboRemote field = temp.addAtEnd(MboConstants.NOACCESSCHECK);
            // names.length - 1 skips columnorder, and renumber then sets it to 1, 2, ...
            for (int n = 0; n < names.length - 1; n++)
                if (v[n] != null)
                    field.setValue(names[n], v[n], MboConstants.NOACCESSCHECK);
        }
        renumber(temp);
    }

    /**
     * Sets columnorder to the row position plus one, so the order is dense and starts at 1.
     */
    private static void renumber(MboSetRemote temp) throws MXException, RemoteException
    {
        MboRemote f;
        for (int i = 0; (f = temp.getMbo(i)) != null; i++)
            f.setValue("columnorder", i + 1, MboConstants.NOACCESSCHECK);
    }

    private void clearSortOf(String attributeName) throws MXException, RemoteException
    {
        // A match at any of the three sort levels clears all three levels.
        for (int level = 1; level <= 3; level++)
            if (getString("sortattributename" + level).equals(attributeName))
                clearFields("sort");
    }

    /**
     * The sort, group or filter fields chosen are cleared (a filter's parameters with them).
     */
    public void clearFields(String fieldType) throws MXException, RemoteException
    {
        // For fieldType sort at level 2 the names are sortattributename2, sortobjectid2,
        // sortreportlabel2 and sortcategory2. Names the object does not define are skipped.
        String[] parts = {"attributename", "objectid", "reportlabel", "category"};
        for (int level = 1; level <= 3; level++)
            for (String part : parts)
            {
                String name = fieldType + part + level;
                if (getThisMboSet().getMboSetInfo().getAttribute(name) != null)
                    setValueNull(name, MboConstants.NOACCESSCHECK);
            }
        // The filter is the only field type that also owns rows, the REPORTADHOCPARAM parameters.
        if (fieldType.equalsIgnoreCase("filter"))
            getMboSet("REPORTADHOCPARAM").clear();
    }

    public boolean isGroupOrSortField(MboRemote field, String fieldType) throws MXException, RemoteException
    {
        // Matches on attribute name alone at any of the three levels. A fieldType that has no such
        // fields gives false.
        for (int level = 1; level <= 3; level++)
        {
            String name = fieldType + "attributename" + level;
            if (getThisMboSet().getMboSetInfo().getAttribute(name) != null && getString(name).equals(field.getString("attributename")))
                return true;
        }
        return false;
    }

    /**
     * A report needs a title and a category.
     */
    public void validate() throws MXException, RemoteException
    {
        // A title of only spaces counts as none. These checks run before super.validate, so their
        // errors come first.
        if (getString("title").trim().length() == 0)
            throw new MXApplicationException("reports", "adhocTitleRequired");
        if (isNull("reportobject") || isNull("objectname"))
            throw new MXApplicationException("reports", "adhocNoCategory");
        super.validate();
    }

    /**
     * The name of the user's saved report of the application with this title, or null.
     */
    public String getDuplicateReportName() throws MXException, RemoteException
    {
        MboSetRemote same = getMboSet("$SAMETITLE", "REPORTADHOC");
        // Matches on application, owner and exact title. Any saved row can match, this report
        // included once it is saved, and only the first match's name is returned.
        SqlFormat sqf = new SqlFormat("appname = :1 and userid = :2 and title = :3");
        sqf.setObject(1, "REPORTADHOC", "APPNAME", getString("appname"));
        sqf.setObject(2, "REPORTADHOC", "USERID", getString("userid"));
        sqf.setObject(3, "REPORTADHOC", "TITLE", getString("title"));
        same.setWhere(sqf.format());
        same.reset();
        MboRemote other = same.getMbo(0);
        return other == null ? null : other.getString("reportname");
    }

    /**
     * Whether another report of the application (not this one) has the title as description.
     */
    public boolean hasDuplicateReportTitle() throws MXException, RemoteException
    {
        MboSetRemote same = getMboSet("$SAMEREPORT", "REPORT");
        // Rows with this report's own name are excluded, so a saved report does not match itself.
        SqlFormat sqf = new SqlFormat("appname = :1 and description = :2 and reportname <> :3");
        sqf.setObject(1, "REPORT", "APPNAME", getString("appname"));
        sqf.setObject(2, "REPORT", "DESCRIPTION", getString("title"));
        sqf.setObject(3, "REPORT", "REPORTNAME", getString("reportname"));
        same.setWhere(sqf.format());
        same.reset();
        return !same.isEmpty();
    }

    /**
     * Writes the report's design (under its temporary name when it has one) and, when the report
     * is saved, its report of the application with the request page in the report library.
     */
    public void createReport() throws MXException, RemoteException
    {
        // The design is written under tempreportname when it is set, otherwise under reportname,
        // and the same name keys the REPORT row.
        String name = isNull("tempreportname") ? getString("reportname") : getString("tempreportname");
        ReportAdHocDesign design = new ReportAdHocDesign();
        design.title = getString("title");
        design.owner = getUserInfo().getUserName();
        // The list's where clause goes into the design only when savequery is set.
        design.where = getBoolean("savequery") ? getString("whereclause") : "";
        StringBuilder orderBy = new StringBuilder();
        // The sort levels that are set, from 1 to 3, are joined into an order by such as status,
        // siteid.
        for (int level = 1; level <= 3; level++)
            if (!isNull("sortattributename" + level))
                orderBy.append(orderBy.length() == 0 ? "" : ", ").append(getString("sortattributename" + level));
        design.orderBy = orderBy.toString();
        MboSetRemote temp = getMboSet("REPORTADHOCFIELD_TEMP");
        MboRemote f;
        // Columns go in the temporary set's current order, each one as attribute name and label.
        for (int i = 0; (f = temp.getMbo(i)) != null; i++)
            design.columns.add(new String[] {f.getString("attributename"), f.getString("reportlabel")});

        MboSetRemote designs = getMboSet("$ADHOCDESIGN", "REPORTDESIGN");
        // Only a non-library design with this name and application is updated; if there is none, a
        // new row is added.
        SqlFormat sqf = new SqlFormat("reportname = :1 and appname = :2 and islibrary = 0");
        sqf.setObject(1, "REPORTDESIGN", "REPORTNAME", name);
        sqf.setObject(2, "REPORTDESIGN", "APPNAME", getString("appname"));
        designs.setWhere(sqf.format());
        designs.reset();
        MboRemote row = designs.getMbo(0);
        if (row == null)
        {
            row = designs.add(MboConstants.NOACCESSCHECK);
            row.setValue("reportname", name, MboConstants.NOACCESSCHECK);
            row.setValue("appname", getString("appname"), MboConstants.NOACCESSCHECK);
        }
        row.setValue("design", design.toText(), MboConstants.NOACCESSCHECK);
        designs.save();
        setValue("changedate", psdi.server.MXServer.getMXServer().getDate(), MboConstants.NOACCESSCHECK);
        // Without savereport only the design and changedate change, and reportXML and reportNum
        // keep their earlier values.
        if (!getBoolean("savereport"))
            return;

        MboSetRemote reports = getMboSet("$ADHOCREPORT", "REPORT");
        SqlFormat rsqf = new SqlFormat("reportname = :1 and appname = :2");
        rsqf.setObject(1, "REPORT", "REPORTNAME", name);
        rsqf.setObject(2, "REPORT", "APPNAME", getString("appname"));
        reports.setWhere(rsqf.format());
        reports.reset();
        ReportRemote report = (ReportRemote) reports.getMbo(0);
        if (report == null)
        {
            report = (ReportRemote) reports.add(MboConstants.NOACCESSCHECK);
            report.setValue("reportname", name, MboConstants.NOACCESSCHECK);
            report.setValue("appname", getString("appname"), MboConstants.NOACCESSCHECK);
            // A new report row gets runtype QBR, and Report.add gives it the next reportnum.
            report.setValue("runtype", "QBR", MboConstants.NOACCESSCHECK);
        }
        report.setValue("description", getString("title"), MboConstants.NOACCESSCHECK);
        report.setValue("userid", getString("userid"), MboConstants.NOACCESSCHECK);
        // The report is saved before reportnum is read, because the request dialog's id is built
        // from that number.
        reports.save();
        reportNum = report.getInt("reportnum");
        // The request page is built from the current library text, and it replaces any earlier
        // dialog of this report.
        reportXML = report.generateXML(report, report.getMboSet("REPORT_PARAMS"), report.getBaseReportXML());
    }

    /**
     * Returns null until createReport has saved a report.
     */
    public String getReportXML() throws MXException, RemoteException
    {
        return reportXML;
    }

    public int getReportNum() throws MXException, RemoteException
    {
        return reportNum;
    }
}
