package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValueInfoStatic;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Dynamic table rows
 */

public class TableDataRow extends TableRow {

	private TableBody tableBody = null; // cached parent body
	private boolean currentRow = false;
	private int[] errorLevelCache; // error level per row of the page

	private int errorValidatedRow = -1;
	
	/*
	 * Create a cache for the error levels
	 * based on the number of rows on the page
	 */
	public void initialize()
	{
		DataBean dataBean = getDataBean();
		
		// One slot per row from the page start through the end row, e.g. start 20 and end 39 give
		// 20 slots.
		int rowCount = dataBean.getEndRow() - dataBean.getPageStartIndex() + 1; // number of rows
		
		// generate the error cache based on the number of rows
		errorLevelCache = new int[rowCount];
		for (int i = 0; i < rowCount; i++) {
			// -1 marks a row whose level is not yet known, so the first real level always counts
			// as changed.
			errorLevelCache[i] = -1;
		}
		
		// The cache is built before the parent initializes so it exists for anything the parent
		// triggers.
		super.initialize();
	}
	
	public boolean isCurrentRow() {return currentRow;}
	public void setCurrentRow(boolean isCurrentRow) {currentRow = isCurrentRow;}
	
	/**
	 * Ensure that the update process only re-renders rows which have changed.
	 */
	public boolean shouldRenderRow()
	{
		// DesignMode or the row needs rendering
		return (getWebClientSession().getDesignmode() || needsRender()
		// the current row has changed
				|| getRow() == tableControl.getOldCurrentRow()
				|| getRow() == tableControl.getCurrentRow()
				// or the table flag forces rendering
				|| tableControl
						.getFlagValue(2048));
	}

	/**
	 * Rows render only through renderDataRow, so this direct call does nothing and reports 1.
	 */
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		return 1;
	}

	public int renderDataRow(int rowCount) throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException
	{
		tableBody = (TableBody) getParentInstance();
		// A mock row records the data row number on the body, and a real row records the mock row
		// number.
		if (this instanceof TableDataRowMock) {
			tableBody.setDataRowNum(rowCount);
		} else {
			tableBody.setMockRowNum(rowCount);
		}
		ControlInstance range = null;
		try {
			String newClassName = "";
			List rules = tableBody.getDisplayRules();
			// rownum holds the data row only while rendering and is reset to -1000 afterwards, so
			// child lookups use the right row.
			setProperty("rownum", rowCount + "");
			String ruleId, attr, strValue, classname, val;
			ControlInstance controlInstance;
			
			for (int j = 0; j < rules.size(); j++) {
				controlInstance = (ControlInstance) rules.get(j);
				ruleId = controlInstance.getId();
				attr = controlInstance.getProperty("dataattribute").toUpperCase();
				// The display-rule attribute is upper-cased before being read from the bean.
				strValue = tableBean.getString(rowCount, attr);

				// get the mbo behind the rowCount of the table
				MboRemote mboRemote = tableBean.getMbo(rowCount);
				// if there is no mbo behind the row, just render the row as normal and return
				if (mboRemote == null) {
					// With no mbo behind the row, rendering happens without any display-rule
					// classes.
					return super.render();
				}
				MboValueInfoStatic mvi = mboRemote.getMboValueInfoStatic(attr);
				if (mvi == null) {
					// An attribute with no value info contributes no classes for this rule.
					continue;
				}
				
				if (mvi.isNumeric()) {
					// An empty or null value becomes -1, so it matches only ranges that contain
					// -1.
					int intValue = -1;
					if (strValue != null && !strValue.equals("")) {
						intValue = Integer.valueOf(strValue);
					}
					List ranges = tableBody.getRangesForRule(ruleId);
					int lower, upper;
					for (int r = 0; r < ranges.size(); r++) {
						range = (ControlInstance) ranges.get(r);
						classname = range.getProperty("classname");
						// A non-numeric bound throws NumberFormatException, which abandons the
						// whole row render and returns 1.
						lower = Integer.valueOf(range.getProperty("lower"));
						upper = Integer.valueOf(range.getProperty("upper"));
						// Bounds are inclusive, e.g. lower 1 and upper 5 match both 1 and 5; every
						// matching range adds its class.
						if (intValue >= lower && intValue <= upper) {
							newClassName = newClassName + " " + classname;
						}
					}
				} else { // string-based
					List ranges = tableBody.getRangesForRule(ruleId);
					for (int r = 0; r < ranges.size(); r++) {
						range = (ControlInstance) ranges.get(r);
						classname = range.getProperty("classname");
						val = range.getProperty("value");
						// String rules need an exact, case-sensitive match against the range
						// value.
						if (strValue.equals(val)) {
							newClassName = newClassName + " " + classname;
						}
					}
				}
			}
			// The collected classes are space-separated with a leading space, e.g. " red bold".
			setProperty("celltext",newClassName);
			int retval = super.render();
			// -1000 marks that no data row is being rendered.
			setProperty("rownum", "-1000");
			return retval;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (MXException e) {
			e.printStackTrace();
		} catch (NumberFormatException nfe) {
			System.out.println("Range control [" + (range == null ? "" : range.getId())
					+ "] bound to a numeric field, requires numric upper and lower values.");
		}
		
		// Any failure yields 1 without rendering the row.
		return 1;
	}

	@Override
	public void setCurrent() throws MXException
	{
		super.setCurrent();
		setCurrentRow(true);
	}

	boolean createCell(ControlInstance column)
	{
		// An empty type means no earlier rule chose one; the final fallback is a textbox.
		innerControlType = ""; // not generated from the database

		if (tableBody == null) {
			tableBody = (TableBody) getParentInstance();
		}

		if (!WebClientRuntime.isNull(imageName)) {
			innerControlType = "image"; 
			
			// images with a column event become hyperlinks
			if (!columnEvent.equals("")) {
				    innerControlType = "hyperlink";
			}
		}
		
		// Force static text data elements for read-only tables or columns,
		// event columns and openurl columns, unless the field should always show
		
		if (tableReadOnly || column.getProperty("inputmode").equalsIgnoreCase("readonly")
				|| !WebClientRuntime.isNull(columnEvent) || column.getProperty("type").equals("openurl")) {

			// alwaysshowfield on the row, the column or the body keeps the field as an editable
			// control.
			boolean alwaysshow = getProperty("alwaysshowfield").equals("true") || 
			                     column.getProperty("alwaysshowfield").equals("true") ||
			                     tableBody.getProperty("alwaysshowfield").equals("true");
			
			// An image or hyperlink chosen above is kept even for read-only columns.
			if(innerControlType.equals("") && !alwaysshow) 
				innerControlType = "table-text";
		}

		// dataType 12 is boolean
		if (dataType == 12)
			innerControlType = "checkbox";

		// The checks below run in order, so a later match overrides an earlier type.
		if (columnEvent.equalsIgnoreCase("toggleselectrow")) {
			innerControlType = "table-selectrow";
			if(columnEvent.equalsIgnoreCase("toggleselectrow"))
				tableControl.addSelectRowControl(tableCell);
		}

		if (!WebClientRuntime.isNull(column.getProperty("statecheck")))
			innerControlType = "tabletoggleimage";
		if (columnEvent.equalsIgnoreCase("toggledetailstate"))
			innerControlType = "toggledetails";
		if (columnEvent.equalsIgnoreCase("toggledeleterow"))
			innerControlType = "toggleimage";
		if (innerControlType.equals("")) {
			innerControlType = "textbox";
		}

		// get a new data component, add it to the table cell
		innerControl = page.createRuntimeControlInstance(newId, innerControlType, tableCell);
		
		innerControl.setTableControl(tableControl);

		// Only a table column and a table cell get error focus and the table control.
		if (column instanceof TableCol && tableCell instanceof TableCell) {
			((TableCol) column).setComponentForErrorFocus(innerControl);
			// pass the table control to the column
			column.setTableControl(tableControl);
		}
		// copy all from the given parent to the newly generated control, local properties come afterwards
		propagateProperties(column, innerControl);

		// Check the inputmode "readonly" property and force the 
		// table checkbox to also disable the rendered check boxes
		if (innerControlType.equals("checkbox") 
				&& (tableReadOnly || column.getProperty("inputmode").equalsIgnoreCase("readonly"))
		    ) {
			innerControl.setProperty("inputmode", "readonly");
		}

		// Must run after propagateProperties so the row-specific values override those copied from
		// the column.
		setProperties(column);

		return true;
	}
 
	public String isRowDeleted()
	{
		boolean rowDelete = tableControl.getDataBean().isRowDeleted(this.getRow());
		return  String.valueOf(rowDelete);
	}
	
	private void setProperties(ControlInstance column )
	{
		// the image title becomes the tooltip of the generated control
		if (!imageTitle.equals("") && !innerControl.getType().equals("table-selectrow") &&
			!innerControl.getType().equals("table-text")) {
            innerControl.setProperty("tooltip", imageTitle);
		}

		if (columnEvent.equalsIgnoreCase("toggledetailstate")) {
			innerControl.setProperty("srctrue", "img_row_select");
			innerControl.setProperty("srcfalse", "img_row_unselect");
			innerControl.setProperty("msgtrue", "jspmessages#unselectrow");
			innerControl.setProperty("msgfalse", "jspmessages#selectrow");
			innerControl.setProperty("statecheck", "areRowDetailsExpanded");
			innerControl.setProperty("falseactive", "true");
		}

		if (columnEvent.equalsIgnoreCase("toggledeleterow")) {
			innerControl.setProperty("srctrue", "btn_undelete.gif");
			innerControl.setProperty("srcfalse", "btn_garbage.gif");
			innerControl.setProperty("msgtrue", "tableinfo#UnMarkRowForDelete");
			innerControl.setProperty("msgfalse", "tableinfo#MarkRowForDelete");
			innerControl.setProperty("statecheck", "isRowDeleted");
			innerControl.setProperty("falseactive", "true");
		}

		if (columnEvent.equalsIgnoreCase("toggleselectrow")) {
			innerControl.setProperty("tablereadonly", tableReadOnly + "");

		}

		// Special case where a column which doesn't have internal components needs to be rendered as 
		// a control, but not as an editable control. 
		if (tableReadOnly && 
		    !WebClientRuntime.isNull(((TableCol)column).linkedcontrolid) && !((TableCol)column).hasInternalControls() && 
		    !innerControl.getType().equals("checkbox") &&
		    !innerControl.getType().equals("table-text")
		   ) {
			
			innerControl.setProperty("lookup", "");
			innerControl.setProperty("menutype", "");
		}
		
		// Copy the static source image name into the "image" property, for the use of internal control events
		if (innerControl.getType().equals("hyperlink") ||
		    innerControl.getType().equals("image") ||
			innerControl.getType().equals("breadcrumb") ||
			innerControl.getType().equals("bulletinboardlink") ||
			innerControl.getType().equals("performancelink") ||
			innerControl.getType().equals("pushbutton") ||
			innerControl.getType().equals("treenode") ||
			innerControl.getType().equals("menuitem") ||
			innerControl.getType().equals("displayrule") ||
			innerControl.getType().equals("table-label") ||
			innerControl.getType().equals("table-text") ||
			innerControl.getType().equals("table-title") ||
			innerControl.getType().equals("toolbarbutton") ||
			innerControl.getType().equals("tab") ) {
						innerControl.setProperty("image", imageName);
		    innerControl.setProperty("imagename", imageName);
		}
		
		String css = "";
		// "cd" styles read-only tables; an event column replaces it with "hl", or "hlsel" for row
		// selection.
		if (tableReadOnly) css = "cd";

		if (!WebClientRuntime.isNull(columnEvent)) {
			css = "hl";
			if(columnEvent.equals("toggleselectrow"))
				css = "hlsel";
		}

		// The column's own class is appended after the computed one.
		if (!column.getProperty("classname").equals(""))
			css = css + " " + column.getProperty("classname");
		
		// Copy the "targetid" of a hyperlink down to its nested components and their children;
		// all other controls target this row.
		if(innerControl.getType().equals("hyperlink") && !innerControl.getProperty("targetid").equals("") ){
			String targetId = innerControl.getProperty("targetid");
			Iterator components = innerControl.getComponents().iterator();
			while(components.hasNext()){
					ComponentInstance comp = (ComponentInstance)components.next();
					comp.setProperty("targetid",targetId);
					// also set any of its children targetids to the above
					Iterator children = comp.getChildren().iterator();
					while (children.hasNext()) {
						ComponentInstance compChild = (ComponentInstance) children.next();
						compChild.setProperty("targetid",targetId);						
					}
			}
		}
		
		else{
			// Controls other than targeted hyperlinks send their events to this row.
			innerControl.setProperty("targetid",getId());
		}
		
		// Setup the openurl parameters
		if (column.getProperty("type").equals("openurl")) {
			innerControl.setProperty("urlattribute", column.getProperty("urlattribute"));
			innerControl.setProperty("type", "openurl");
		}
		tableCell.setProperty("cssclass", css);
	}

	boolean createCell(ControlInstance column, ControlInstance childControl)
	{
		innerControl = page.createRuntimeControlInstance(newId + "_generated", childControl.getType(), tableCell);
		innerControl.setTableControl(tableControl);
		propagateProperties(childControl, innerControl);
		setProperties(column);
		return true;
	}

	public int getRowType()
	{
		return 0;
	}

	public boolean rowVisible()
	{
		boolean show = false;
		// Shown only when the row has data and table flag 1 is set.
		if (hasData() && tableControl.getFlagValue(1))
			show = true;
		return show;
	}
	
	/**
	 * Returns the value of the given url data attribute for this row.
	 * If a double slash "//" starts the string it is replaced with "http://".
	 * If the url type of the row is "WWW", the string "?_WWW" is appended.
	 */
	public String getUrlValue(String urlattribute) {
		String url = "";
		String urltype = "";
		// rownum must hold a number here, or parsing throws NumberFormatException.
		int row = Integer.valueOf(getProperty("rownum"));
		url = tableBean.getString(row, urlattribute);
		if(url.startsWith("//"))
			url = "http://" + url.substring(2, url.length());
		
		// Determine the internal url type from the urltype data attribute
		try {

			Translate tr = MXServer.getMXServer().getMaximoDD().getTranslator();

			String fieldName = "urltype";
			// Rows from a COMMLOGDOCS set read the url type through the doclinks relationship.
			if (tableBean.getMboSet().isBasedOn("COMMLOGDOCS")) {
				fieldName = "doclinks.docinfo.urltype";
			}
			urltype = tr.toInternalString("URLTYPE", tableBean.getString(row,fieldName));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Mark WWW links with a special url suffix
		if (urltype != null && "WWW".equals(urltype))
		    url = url + "?_WWW";
		
		return url;
	}
	
	/**
	 * Determine the error level of this row, cached per page row
	 */
	public int getErrorLevel() {
		int row = getRow();

		DataBean dataBean = getDataBean();
		// Index into the per-page cache; the row must lie within the page sized at initialize.
		int cacheRow = row - dataBean.getPageStartIndex();
		int oldLevel = errorLevelCache[cacheRow];
		
		// The cached level is reused only for the same row that was last validated.
		if (errorsValidated && errorValidatedRow == row) {
			return oldLevel;
		}

		this.errorLevel = determineErrorLevel();
		
		// errorChanged is true only when the level differs from the cached one.
		errorChanged = (oldLevel != this.errorLevel);
		errorLevelCache[cacheRow] = this.errorLevel;
		
		errorsValidated = true;
		errorValidatedRow = row;
		return errorLevel;
	}

	@Override
	protected int determineErrorLevel() {
		Table table = getTableControl();
		return table.getErrorLevelForRow(this.getRow());
	}
}
