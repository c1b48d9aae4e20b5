<%-- The KPI graph portlet: a bar for each of its KPIs, as long as its value against its target and in its status colour; the update button (event updatekpis) runs them again. --%>
<%@ page import="java.util.*,psdi.webclient.system.controller.*,psdi.webclient.controls.*" %><%! static String esc(Object s) { return s == null ? "" : s.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %><% try {
KPIGraphPortlet control = (KPIGraphPortlet) session.getAttribute("currentcontrol");
%><div class="kpigraph" id="<%= control.getRenderId() %>"><%
for (Object o : control.getKPIs()) {
	Hashtable kpi = (Hashtable) o;
	String[] image = control.getKPIImage(kpi.get("status").toString(), kpi.get("trend").toString(), control.getWebClientSession());
	double value = kpi.get("kpivalue").toString().length() == 0 ? 0 : Double.parseDouble(kpi.get("kpivalue").toString());
	double target = kpi.get("target").toString().length() == 0 ? 0 : Double.parseDouble(kpi.get("target").toString());
	long percent = target <= 0 ? 100 : Math.min(100, Math.round(value * 100 / target));
%><div class="kpi"><span class="kpiname"><%= esc(kpi.get("description")) %></span> <span class="kpivalue"><%= control.formatNumber(Double.valueOf(value)) %></span> / <span class="kpitarget"><%= control.formatNumber(Double.valueOf(target)) %></span><div class="kpibar" style="width:<%= percent %>%;background:#<%= esc(image[0]) %>">&nbsp;</div></div><%
} %><p class="lastdate"><%= esc(control.getLastDate()) %></p><form method="post" action="<%= request.getContextPath() %>/ui/maximo.jsp"><input type="hidden" name="uisessionid" value="<%= control.getWebClientSession().getUISessionID() %>"><input type="hidden" name="event" value="updatekpis"><input type="hidden" name="targetid" value="<%= control.getId() %>"><input type="hidden" name="value" value=""><button type="submit">Update</button></form></div>
<% } catch (Exception e) { throw new ServletException(e); } %>
