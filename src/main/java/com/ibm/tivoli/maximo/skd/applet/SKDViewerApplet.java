package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.filter.SortGanttModel;
import com.ibm.tivoli.maximo.skd.applet.model.config.ConfigChangesSender;
import com.ibm.tivoli.maximo.skd.applet.model.config.GanttConfigManager;
import com.ibm.tivoli.maximo.skd.applet.model.config.SKDViewerConfigQThread;
import com.ibm.tivoli.maximo.skd.applet.util.MessageDialog;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.ilog.lic.ILOGRegisterApp;
import com.ibm.tivoli.maximo.skd.model.IMXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;

import ilog.views.gantt.IlvTimeScrollController;
import ilog.views.gantt.graphic.timeindicator.IlvFixedTimeIndicator;
import ilog.views.gantt.model.general.IlvGeneralConstraint;
import ilog.views.graphic.IlvLine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Gantt viewer of a scheduler project, on the Gantt view of the scheduler's page. Its
 * parameters, given by the page, are the scheduler servlet's address (servlet), the project
 * (project), the page's UI session (uisessionid) and the project's stored activity filter (filter);
 * it reads the user's interface information, the server's time and the project from the servlet,
 * shows the project's activities that the filter keeps in its Gantt and resource views, and sends
 * changes back through the servlet. The tool bar sorts the activities by a property, filters
 * them by an expression on one, and inserts or deletes a constraint of the chosen objects.
 */
public class SKDViewerApplet extends JApplet {

	private static final long serialVersionUID = 1L;

	/** The sorts of the sort list: none first, then the configured properties. */
	public JComboBox<String> sortCombo = new JComboBox<String>();
	/**
	 * Slot i holds the comparator for sortCombo's item i. Slot 0 stays null for the no-sort item.
	 */
	public SortGanttModel.ActivityComparator[] sorts = new SortGanttModel.ActivityComparator[128];

	private String projectId;
	private String servletURLBase;
	private String uisessionid;
	private ISKDUIInfo skdUIInfo;
	private Date serverTime;
	private Viewer viewer;
	private GanttAndResourceUsageView ganttView;
	private AppletGanttModel appletGanttModel;
	private IlvFixedTimeIndicator startTimeIndicator;
	private IlvGeneralConstraint constraintForEdit;
	private SKDViewerConfigQThread configThread;
	private JComboBox<String> filterProperty = new JComboBox<String>();
	private JTextField filterText = new JTextField(12);

	/** Reads the user's interface information and makes the views. */
	public void init() {
		// Set first, because the messages and logging below go through the utility. destroy clears
		// it.
		SKDUtility.getSKDUtility().setApplet(this);
		try {
			projectId = getParameter("project");
			uisessionid = getParameter("uisessionid");
			// Resolved against the page's address, so a relative servlet path works.
			servletURLBase = new URL(getDocumentBase(), getParameter("servlet")).toString();
			skdUIInfo = (ISKDUIInfo) read("/uiinfo");
			// Read once; the start time indicator stays at this time.
			serverTime = (Date) read("/servertime");
		} catch (Exception e) {
			SKDUtility.getSKDUtility().logMessage("The viewer cannot read its project's information.", e);
			// No views are made on failure. viewer stays null, so start does nothing.
			return;
		}
		// Registered before the first chart is made.
		ILOGRegisterApp.register();
		viewer = new Viewer(this);
		ganttView = new GanttAndResourceUsageView(viewer, "gantt", "Gantt", new IlvTimeScrollController());
		viewer.addView(ganttView);
		startTimeIndicator = new IlvFixedTimeIndicator(serverTime, new IlvLine(0, 0, 0, 100), SKDUtility.getSKDUtility().getMessage("currenttime"));

		sortCombo.addItem(SKDUtility.getSKDUtility().getMessage("nosort"));
		sortCombo.addActionListener(e -> sort(sortCombo.getSelectedIndex()));
		JButton filter = new JButton(SKDUtility.getSKDUtility().getMessage("filter"));
		filter.addActionListener(e -> filter((String) filterProperty.getSelectedItem(), filterText.getText()));
		filterText.addActionListener(e -> filter((String) filterProperty.getSelectedItem(), filterText.getText()));
		JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEADING));
		toolBar.add(new JLabel(SKDUtility.getSKDUtility().getMessage("sortby")));
		toolBar.add(sortCombo);
		toolBar.add(new JLabel(SKDUtility.getSKDUtility().getMessage("filterby")));
		toolBar.add(filterProperty);
		toolBar.add(filterText);
		toolBar.add(filter);
		for (String action : new String[] {"InsertConstraint", "DeleteConstraint"}) {
			JButton button = new JButton(viewer.getAction("Action." + action));
			button.setText(SKDUtility.getSKDUtility().getMessage(action.toLowerCase()));
			toolBar.add(button);
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(ganttView.getComponent(), BorderLayout.CENTER);

		// Started last, once the views exist.
		startConfigThread();
	}

	/** Starts the thread that sends the viewer's configuration changes for its project. */
	void startConfigThread() {
		configThread = new SKDViewerConfigQThread();
		configThread.setConfigChangesSender(new ConfigChangesSender(servletURLBase, projectId));
		GanttConfigManager.getGanttConfigManager().setSKDViewerConfigQThread(configThread);
		// A daemon, so it never keeps the JVM running.
		configThread.setDaemon(true);
		configThread.start();
	}

	/** Reads the project from the servlet and shows it. */
	public void start() {
		// start runs each time the page is shown again, but the project is read only once.
		if (viewer == null || appletGanttModel != null)
			return;
		try {
			appletGanttModel = AppletGanttModel.load(servletURLBase, projectId, uisessionid);
		} catch (Exception e) {
			MessageDialog.showException(this, e);
			return;
		}
		ganttView.initialize();
		viewer.setAppletModel(appletGanttModel);
		Iterator names = appletGanttModel.getMXGanttModel().getGanttConfigInfo().getActivityPropertyNames();
		while (names.hasNext()) {
			String name = (String) names.next();
			IMXActivityPropertyInfo info = appletGanttModel.getMXGanttModel().getGanttConfigInfo().getActivityPropertyInfo(name);
			// Only properties shown in the table, and not internal ones, are offered for
			// filtering.
			if (info.showTable() && !info.isInternal())
				filterProperty.addItem(name);
		}
		// Applied only after the model is loaded, because setActivityQbe uses the model.
		setActivityQbe(getParameter("filter"));
		validate();
	}

	public void destroy() {
		if (configThread != null)
			configThread.cancel();
		SKDUtility.getSKDUtility().setApplet(null);
	}

	private Object read(String path) throws Exception {
		URL url = new URL(servletURLBase + path + "?uisessionid=" + uisessionid);
		try (InputStream in = url.openStream(); ObjectInputStream ois = new ObjectInputStream(in)) {
			return ois.readObject();
		}
	}

	/** Sorts the activities by the sort of the index (0: as the project orders them). */
	public void sort(int index) {
		// -1, with no item selected, is ignored.
		if (appletGanttModel != null && index >= 0)
			appletGanttModel.getSortAndFilterGanttModel().setActivityComparator(sorts[index]);
	}

	/** Shows the activities whose property satisfies the expression (all, for an empty one). */
	public void filter(String property, String expression) {
		if (appletGanttModel == null || property == null)
			return;
		if (expression == null || expression.trim().length() == 0) {
			// An empty pattern shows every activity again. The cache is rebuilt so that the views
			// see this.
			appletGanttModel.getActivityFilter().setRegex("");
			appletGanttModel.getSortAndFilterGanttModel().reInitCache();
		} else {
			HashMap<String, String> qbe = new HashMap<String, String>();
			qbe.put(property, expression);
			appletGanttModel.getActivityFilter().setQbeFilter(qbe);
		}
		// Expanded so that matches under collapsed group rows are shown.
		ganttView.getGanttChart().expandAllRows();
	}

	/**
	 * Shows the activities that satisfy the project's stored activity filter: pairs of attribute
	 * name and expression, all separated by U+FFFD; "showall" or empty for none.
	 */
	public void setActivityQbe(String qbe) {
		// A value without a separator, such as "showall", leaves the current filter as it is.
		if (qbe == null || qbe.indexOf('\ufffd') == -1)
			return;
		HashMap<String, String> qbeattrs = new HashMap<String, String>();
		StringTokenizer stk = new StringTokenizer(qbe, "\ufffd");
		while (stk.hasMoreTokens())
			qbeattrs.put(stk.nextToken(), stk.hasMoreTokens() ? stk.nextToken() : "");
		appletGanttModel.getActivityFilter().setQbeFilter(qbeattrs);
	}

	public String getProjectid() {
		return projectId;
	}

	public String getSKDServletURLBase() {
		return servletURLBase;
	}

	public ISKDUIInfo getSKDUIInfo() {
		return skdUIInfo;
	}

	public SKDUserLocaleData getSKDUserLocaleData() {
		return skdUIInfo == null ? null : skdUIInfo.getSKDUserLocaleData();
	}

	public Viewer getViewer() {
		return viewer;
	}

	public AppletGanttModel getAppletGanttModel() {
		return appletGanttModel;
	}

	public SortGanttModel getSortAndFilterGanttModel() {
		return appletGanttModel == null ? null : appletGanttModel.getSortAndFilterGanttModel();
	}

	/** The line at the server's time when the viewer started. */
	public IlvFixedTimeIndicator getStartTimeIndicator() {
		return startTimeIndicator;
	}

	/** The constraint whose edit the page was asked for. */
	public void setConstraintForEdit(IlvGeneralConstraint constraint) {
		constraintForEdit = constraint;
	}

	public IlvGeneralConstraint getConstraintForEdit() {
		return constraintForEdit;
	}

	/** The window that holds the viewer. */
	public Container getTopLevelAncestor() {
		return getRootPane().getTopLevelAncestor();
	}

	public Component findParentFrame() {
		Component c = this;
		// Walks up the parents. Returns null where none of them is a Frame.
		while (c != null && !(c instanceof Frame))
			c = c.getParent();
		return c;
	}
}
