<%-- The trend graph of the KPI open in the KPI application: KPIAppBean.setTrendGraphInfo puts the graph's map in the application, ChartUtil draws it as a PNG image (Java2D), shown inline; nothing while the KPI has no values. --%>
<%@ page import="java.util.Map, java.util.Base64, psdi.webclient.system.controller.ComponentInstance, psdi.webclient.system.controller.AppInstance, psdi.webclient.beans.kpi.KPIAppBean, psdi.webclient.beans.common.ChartUtil" %><% try {
ComponentInstance component = (ComponentInstance) session.getAttribute("currentcomponent");
AppInstance app = component.getWebClientSession().getCurrentApp();
if (app.getAppBean() instanceof KPIAppBean) {
	((KPIAppBean) app.getAppBean()).setTrendGraphInfo();
	Map graph = (Map) app.get("kpitrendchart");
	if (graph != null) {
		byte[] png = ChartUtil.getChartUtil().drawLineChart(graph, 480, 300);
%><img class="kpitrendchart" id="<%= component.getRenderId() %>" alt="trend" data-lines="<%= graph.get("LINEDATASIZE") %>" src="data:image/png;base64,<%= Base64.getEncoder().encodeToString(png) %>"/>
<% } } } catch (Exception e) { throw new ServletException(e); } %>
