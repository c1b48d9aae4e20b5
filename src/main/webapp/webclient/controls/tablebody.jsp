<%-- The rows of a table page: a title row whose headers sort (event sort to the title row, value the column number),
     then the filter row while the filter is open, then one row per record (first a select box posting toggleselectrow while select rows are open); a cell posts the column's event (or toggledetailstate) to the table with the row in targetid; a cell of a column of type attachment links to the row's attachment. --%>
<%@ page import="java.util.*,psdi.webclient.system.controller.*,psdi.webclient.controls.*,psdi.webclient.system.beans.DataBean,psdi.webclient.beans.doclinks.DocLinksBean,psdi.webclient.system.runtime.WebClientRuntime" %><%! static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
TableBody control = (TableBody) session.getAttribute("currentcontrol");
Table table = (Table) control.getParentInstance();
DataBean bean = table.getDataBean();
String action = request.getContextPath() + "/ui/maximo.jsp";
Object uisessionid = control.getWebClientSession().getUISessionID();
List<TableCol> cols = new ArrayList<TableCol>();
for (BaseInstance child : control.getChildren()) if (child instanceof TableCol) cols.add((TableCol) child);
%><table class="tablebody" id="<%= control.getRenderId() %>" border="1"><tr><%
for (int c = 0; c < cols.size(); c++) {
%><th><form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="sort"><input type="hidden" name="targetid" value="<%= control.getId() %>_title"><input type="hidden" name="value" value="<%= c %>"><button type="submit" class="link"><%= esc(cols.get(c).getProperty("label")) %></button></form></th><%
} %></tr><%
for (BaseInstance child : control.getChildren()) {
	if (child instanceof TableFilterRow && ((TableFilterRow) child).rowVisible()) {
%><tr class="filterrow"><td colspan="<%= Math.max(1, cols.size()) %>"><%
		out.flush();
		((TableFilterRow) child).render();
%></td></tr><%
	}
}
if (bean != null && bean.hasPageRows()) {
	for (int row = bean.getPageStartIndex(); row <= bean.getEndRow(); row++) {
		if (!bean.hasRow(row)) break;
		boolean current = row == bean.getCurrentRow();
%><tr class="<%= current ? "current" : "row" %>"><%
		if (bean.isSubSelect()) {
%><td><form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="toggleselectrow"><input type="hidden" name="targetid" value="<%= WebClientRuntime.addRowMarker(table.getId(), row) %>"><input type="hidden" name="value" value="<%= row %>"><input type="checkbox" class="selectrow"<%= bean.isSelected(row) ? " checked" : "" %> onclick="this.form.submit()"></form></td><%
		}
		for (TableCol col : cols) {
			String attr = col.getProperty("dataattribute");
			String event = col.getProperty("mxevent");
			// a column without an attribute is the row's delete button or selection mark
			String value = !WebClientRuntime.isNull(attr) ? bean.getString(row, attr) : "toggledeleterow".equals(event) ? (bean.isRowDeleted(row) ? "Undelete" : "Delete") : (bean.isSelected(row) ? "[x]" : "[ ]");
			if (WebClientRuntime.isNull(event)) event = "toggledetailstate";
			// a column of type attachment opens the row's attachment (DocLinksBean)
			String link = "attachment".equals(col.getProperty("type")) && bean instanceof DocLinksBean ? ((DocLinksBean) bean).getAttachmentLink(row) : null;
			if (!WebClientRuntime.isNull(link)) {
%><td><a class="attachment" href="<%= esc(link) %>"><%= esc(value) %></a></td><%
				continue;
			}
%><td><form method="post" action="<%= action %>" style="display:inline"><input type="hidden" name="uisessionid" value="<%= uisessionid %>"><input type="hidden" name="event" value="<%= event %>"><input type="hidden" name="targetid" value="<%= WebClientRuntime.addRowMarker(table.getId(), row) %>"><input type="hidden" name="value" value="<%= row %>"><button type="submit" class="link"><%= esc(value) %></button></form></td><%
		} %></tr><%
	}
} else { %><tr><td colspan="<%= Math.max(1, cols.size()) %>">No rows</td></tr><% } %></table>
<% } catch (Exception e) { throw new ServletException(e); } %>
