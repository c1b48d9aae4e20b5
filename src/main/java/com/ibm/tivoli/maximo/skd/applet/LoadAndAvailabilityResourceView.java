/*
 * Shows resources as a table (an IlvScheduleChart whose Gantt sheet is hidden) beside a
 * load-and-availability chart in a horizontal split pane, with both time axes kept in step with
 * the shared Gantt chart from the ResourceViewContext. setResourceViewContext must come before
 * initializeView, which builds the components, and initializeView must come before attachModel.
 * attachModel binds a model and restores the saved divider location, visible time, table columns
 * and row selection from the Gantt config info. A right-click popup on the table offers app-link
 * items and an item that highlights the activities reserved for the clicked resource.
 * detach/attach stash and rebind models and selection, and the print methods share one static
 * print controller.
 */
package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.action.SKDChartPrintingController;
import com.ibm.tivoli.maximo.skd.applet.event.HSplitPaneDividerLocChangeListener;
import com.ibm.tivoli.maximo.skd.applet.event.ResourceTableListSelectionListener;
import com.ibm.tivoli.maximo.skd.applet.event.SKDTimeScrollListener;
import com.ibm.tivoli.maximo.skd.applet.graphic.interactor.SKDScheduleInfoViewInteractor;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.AppLinkCellRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDDefaultTableCellRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDResourceTableToolTipPolicy;
import com.ibm.tivoli.maximo.skd.applet.resview.AbstractResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceViewContext;
import com.ibm.tivoli.maximo.skd.applet.util.ImageUtilities;
import com.ibm.tivoli.maximo.skd.applet.util.SKDFormat;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.IMXResourcePropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartAreaSynchronizer;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.event.ChartAreaEvent;
import ilog.views.chart.event.ChartListener;
import ilog.views.chart.print.IlvChartPrintableDocument;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvJScrollGanttSheet;
import ilog.views.gantt.IlvJScrollPane;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.event.TimeChangedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;
import ilog.views.gantt.graphic.IlvActivityTileLayout;
import ilog.views.gantt.property.IlvFormattedNumberProperty;
import ilog.views.gantt.property.IlvFormattedTimeProperty;
import ilog.views.gantt.property.IlvResourceNameProperty;
import ilog.views.gantt.scale.IlvDayTimeScaleRow;
import ilog.views.gantt.scale.IlvHourTimeScaleRow;
import ilog.views.gantt.scale.IlvMonthTimeScaleRow;
import ilog.views.gantt.scale.IlvQuarterTimeScaleRow;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.scale.IlvYearTimeScaleRow;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvJTableColumn;
import ilog.views.gantt.swing.IlvJTreeStringRenderPolicy;
import ilog.views.gantt.swing.IlvStringColumn;
import ilog.views.gantt.swing.IlvTreeColumn;
import ilog.views.schedule.IlvScheduleDataChart;
import ilog.views.util.print.IlvDocumentSetupDialog;
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;

public class LoadAndAvailabilityResourceView extends AbstractResourceView {

	private static final String NAME_COLUMN = "Name";
	/**
	 * Created in initializeView and null until then; almost every other method dereferences it.
	 */
	private IlvScheduleChart chart = null;
	private JSplitPane resourceSplitPan = null;
	/**
	 * Replaced with a new instance in detachGanttModelFromViewComponents, so listeners that must
	 * follow the current chart call getLoadChart() instead of keeping a reference.
	 */
	private SKDResourceLoadAndAvailabilityChart loadChart;
	private ResourceViewContext resourceViewcontext = null;
	private TimeScrollListener timeScrollListener = null;
	private AncestorListener loadChartAncestorListener = null;
	/**
	 * The model given to the last attachModel call; the popup highlight reads reservations from it
	 * and attachGanttModelToViewComponents rebinds it.
	 */
	private AppletGanttModel appletGanttModel = null; 
	/**
	 * Models and selected row indexes stashed by detachGanttModelFromViewComponents and consumed,
	 * then cleared, by attachGanttModelToViewComponents; null at all other times.
	 */
	private IlvGanttModel loadChartAttachedGanttModel =  null;
	private IlvGanttModel chartAttachedGanttModel =  null;
	private ArrayList<Integer> listOfSelectedResourceIndexes = null;
	/**
	 * Keeps attachModel from localizing the time scales more than once; detach re-localizes the
	 * new load chart directly.
	 */
	private boolean timescalelocalized = false;
	private HSplitPaneDividerLocChangeListener hSplitPaneDividerListener = null;
	private	ListSelectionListener resourceListSelectionListener = null;
	private SKDUtility skdu = SKDUtility.getSKDUtility();
	/**
	 * Shared between constructPopupMenu and its menu item actions; it is refilled each time an
	 * app-link menu is built, and an action reads whatever it holds when clicked.
	 */
	private Hashtable<String, String>  applinkvalues = new Hashtable<String, String>();
	/**
	 * The resource whose reservations the highlight item acts on, and the activities flagged by
	 * the last highlight, which are later unflagged.
	 */
	private IlvResource resourceForHighlight = null;
	private ArrayList<MXActivity> highlightedActivities = null;
	/**
	 * Static, so every instance shares one controller; initPrintingController creates it on first
	 * use and reuses it afterwards.
	 */
	private static SKDChartPrintingController resourceChartPrintController;
	


	public void attachModel(AppletGanttModel model) {
		
		// Dropping any stash from an earlier detach keeps a later attachGanttModelToViewComponents
		// from restoring stale models or rows.
		appletGanttModel = model;
		loadChartAttachedGanttModel = null;
		chartAttachedGanttModel = null;
		listOfSelectedResourceIndexes = null;

		IlvScheduleChart chart = getScheduleChart();		

		if ( skdu.isDebugMode() ) {
			skdu.logDebugMessage("viewer attachModel got Chart...." + chart );
		}

		
		// The table shows the sort-and-filter wrapper of the model; with a null model the table is
		// cleared and the method returns before the load chart or saved settings are touched.
		chart.setGanttModel(model == null ? null : model.getSortAndFilterGanttModel());
		if ( skdu.isDebugMode() ) {
			skdu.logDebugMessage("viewer attachModel set Chart model");
		}

		if ( model == null ) {
			return;
		}

		chart.getGanttSheet().setActivityLayout(new IlvActivityTileLayout(chart)); //$NON-NLS-1$
		if ( skdu.isDebugMode() ) {
			skdu.logDebugMessage("viewer attachModel set ActivityLayout on chart sheet");
		}
			
		// Rows are expanded before the saved selection is restored, because that selection is
		// stored as row indexes that only match the fully expanded tree.
		chart.expandAllRows();
		if ( skdu.isDebugMode() ) {
			skdu.logDebugMessage("viewer attachModel chart expandAllRows called");
		}
		 	
		// set model to load chart
		loadChart.setAppletGanttModel(model);
		
		// Saved layout is restored in this order: divider, visible time, columns, time scale
		// locale, then row selection.
		applyDividerLocation();

		// Apply Visible time
		applyVisibleTime(model.getMXGanttModel());	

		addCustomerColumnsForResource();
		
		// Localizing replaces the week row and reformats the others, so it is done once per view;
		// later attaches reuse the already localized scales.
		if(!this.timescalelocalized){
			setUserLocaleForTimeScale(chart.getTimeScale());
			setUserLocaleForTimeScale(loadChart.getTimeScale());
			this.timescalelocalized = true;
		}
		
		applyRowSelection();
		
	}


	


	public Component initializeView() {
		chart = new IlvScheduleChart();
		// Registering with the context's time scroll controller lets scrolling elsewhere move this
		// table's time axis.
		resourceViewcontext.getTimeScrollController().addTimeScrollable(chart);
		loadChart		= new SKDResourceLoadAndAvailabilityChart(chart, resourceViewcontext.getGanttChart());
		
		
		// Mirrors this chart's scrolling onto the load chart. Time changes are forwarded only once
		// adjusting ends, so a drag updates the load chart once at release. Duration changes are
		// forwarded at once, paired with the schedule chart's current start time.
		chart.addTimeScrollListener(new TimeScrollListener() {

			public void visibleTimeChanged(VisibleTimeChangedEvent evt) {
				if (!evt.isAdjusting()){
					getLoadChart().setVisibleTime(evt.getTime());
				}
			}
			
			public void visibleDurationChanged(VisibleDurationChangedEvent evt) {
				getLoadChart().setVisibleInterval(getScheduleChart().getVisibleTime(),evt.getDuration());
			}
			
			public void minVisibleTimeChanged(TimeChangedEvent evt) {
			}
			
			public void maxVisibleTimeChanged(TimeChangedEvent evt) {
			}
		});
		
		configureTable(chart);
		configureLoadChart(loadChart);

		
		
		// Zero animation steps make visible interval changes jump straight to the target instead
		// of stepping there.
		chart.setVisibleIntervalAnimationSteps(0);
		// Only the table half of the schedule chart is used; it is wrapped in its own scroll pane
		// below and the load chart takes the place of the sheet.
		chart.setGanttSheetVisible(false);
		chart.getGanttSheet().setExpandableGanttConfigurationImpl(null);
		chart.getTable().setToolTipPolicy(new SKDResourceTableToolTipPolicy());

		IlvJScrollPane ctScrollPane = new IlvJScrollPane(chart.getTable());
		if (skdu.isGUIMirrored()){
			ctScrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			resourceViewcontext.getGanttChart().applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		resourceSplitPan = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// In mirrored layouts the sides swap, with the load chart on the left;
		// detachGanttModelFromViewComponents and the print orientation follow the same convention.
		if (skdu.isGUIMirrored()){
			resourceSplitPan.setLeftComponent(loadChart);
			resourceSplitPan.setRightComponent(ctScrollPane);
		}
		else{
			resourceSplitPan.setLeftComponent(ctScrollPane);
			resourceSplitPan.setRightComponent(loadChart);
		}

		hSplitPaneDividerListener = new HSplitPaneDividerLocChangeListener(); 
		// Divider moves are reported to HSplitPaneDividerLocChangeListener; applyDividerLocation
		// unhooks it while setting the saved value.
		resourceSplitPan.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, hSplitPaneDividerListener);
		//listener to have right click popup for resource table
		addMouseLisenerForRosourceTable();
		return resourceSplitPan;
	}

	/**
	 * Must be set before initializeView, which reads the time scroll controller, the Gantt chart
	 * and the non-working hour grid from it.
	 */
	public void setResourceViewContext(ResourceViewContext cont){
		resourceViewcontext = cont;
	}


	/**
	 * Returns the underlying schedule chart.
	 * @return the underlying schedule chart
	 */
	public IlvScheduleChart getScheduleChart() {
		return chart;
	}
	
	/**
	 * Returns the load chart of this view.
	 * @return the load chart
	 */
	public SKDResourceLoadAndAvailabilityChart getLoadChart() {
		return loadChart;
	}
	
	/**
	 * <p>Configures the table part of the mixed view.
	 *
	 * <p> The default implementation does only adjust the columns.
	 * @param chart the underlying chart
	 */
	protected void configureTable(IlvScheduleChart chart) {
		// Looks the column up by its "Name" identifier, the same identifier
		// addCustomerColumnsForResource maps to the "name" property.
		chart.getTable().getColumn(NAME_COLUMN).setPreferredWidth(250);
	}
	

	/**
	 * <p>Configures the cumulated load chart part of the mixed view.
	 * @param loadChart the cumulated load chart part of the mixed view
	 */
	protected void configureLoadChart(IlvScheduleDataChart loadChart) {
		// Synchronize the time axes
		loadChart.setVisibleInterval(chart.getVisibleTime(), chart.getVisibleDuration());
		// Draws the context's non-working hour grid behind the load data.
		loadChart.setXGrid(resourceViewcontext.getNonWorkingHourGrid());
		loadChart.setMinimumSize(new Dimension(50, 50));
		loadChart.addInteractor(new SKDScheduleInfoViewInteractor());
		// Keep the chart area in line with the Gantt sheet
		IlvChart.Area chartArea = loadChart.getChartArea();
		// Ties the chart's plot area to the shared Gantt sheet so their horizontal extents line
		// up; the chart listener below re-aligns the X axis whenever the area changes.
		IlvChartAreaSynchronizer.synchronize(chartArea.getChart(),
						resourceViewcontext.getGanttChart().getGanttSheet());
		loadChart.addChartListener(new ChartListener() {
			public void chartAreaChanged(ChartAreaEvent event) {
				loadChart.syncXAxis(resourceViewcontext.getGanttChart());
			}
		});
		
		// Whenever the load chart moves within its ancestors, the shared Gantt chart's divider is
		// set to this split pane's divider location, so the two views split at the same point.
		loadChartAncestorListener = (new AncestorListener(){
			public void ancestorAdded(AncestorEvent event) {

			}
			public void ancestorMoved(AncestorEvent event) {
				int loc = resourceSplitPan.getDividerLocation();
				resourceViewcontext.getGanttChart().setDividerLocation(loc);
			}
			public void ancestorRemoved(AncestorEvent event) {
				
			}			
		});

		loadChart.addAncestorListener(loadChartAncestorListener);
	}

	
	/**
	 * Applies the saved divider location.
	 */

	protected void applyDividerLocation() {
		IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
		// Both listeners are removed while the saved location is applied, so the programmatic move
		// is neither reported as a user change nor copied to the Gantt chart, and they are added
		// back afterwards.
		resourceSplitPan.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, hSplitPaneDividerListener);
		loadChart.removeAncestorListener(loadChartAncestorListener);
		int hSplitDividerLocation = ganttConfigInfo.getHSplitPaneDividerLocation();
		// A negative saved location means none was stored, and the current divider position is
		// kept.
		if (hSplitDividerLocation >= 0) {
			resourceSplitPan.setDividerLocation(hSplitDividerLocation);			
		}
		if(hSplitPaneDividerListener == null){
			hSplitPaneDividerListener = new HSplitPaneDividerLocChangeListener();
		}
		resourceSplitPan.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, hSplitPaneDividerListener);

		loadChart.addAncestorListener(loadChartAncestorListener);
	}
	
	/**
	 *  Restores the saved resource row selection
	 */
	protected void applyRowSelection() {
		// The selection listener is created once, removed while saved rows are applied and added
		// back afterwards, so restoring does not fire selection handling for each row.
		if(resourceListSelectionListener == null){
			resourceListSelectionListener = new ResourceTableListSelectionListener(chart);
		}
		chart.getTable().getSelectionModel().removeListSelectionListener(resourceListSelectionListener);
		applySelectedResources();
		chart.getTable().getSelectionModel().addListSelectionListener(resourceListSelectionListener);
	}


	/**
	 * Selects previous selected resources
	 */
	protected void applySelectedResources() {
		IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
		// Each saved entry is either "start-end" or a single index. "3-5" gives tokens [3, 5] and
		// selects rows 3 to 5; "7" gives start and end 7.
		ArrayList<String> selectedResources = ganttConfigInfo.getSelectedResources();
		// If no resources are selected select the first one
		if (selectedResources == null || selectedResources.size() == 0) {
			// With nothing saved, the first row is selected so the view always opens with a
			// selection.
			chart.getTable().getSelectionModel().setSelectionInterval(0,0); 
			return;
		}
		// Select each row
		Iterator<String> selectedResIterator = selectedResources.iterator();
		while (selectedResIterator.hasNext()) {
			String selectedRes = selectedResIterator.next();
			StringTokenizer tokenizer = new StringTokenizer(selectedRes, "-"); //$NON-NLS-1$
			ArrayList<String> indexes = new ArrayList<String>(2);
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				indexes.add(token);
			}
			int startIndex = -1;
			int endIndex = -1;
			// Only the first two tokens are read; any further ones are ignored.
			if (indexes.size() > 1) {
				startIndex = Integer.valueOf(indexes.get(0));
				endIndex = Integer.valueOf(indexes.get(1));
			} else if (indexes.size() > 0) {
				startIndex = Integer.valueOf(indexes.get(0));
				endIndex = startIndex;
			}
			
			for (int i = startIndex; i <= endIndex; i++) {
				try{
					// Rows that cannot be selected throw, and the exception is swallowed so the
					// remaining entries are still applied.
					chart.getTable().addRowSelectionInterval(startIndex, endIndex);
				}catch(Exception ex ){
					// Rows that cannot be selected are ignored
				}
			}
		}
	}
	
	/**
	 * Sets the visible time based on the saved configuration
	 * @param model
	 */
	protected void applyVisibleTime(IlvGanttModel model) {
		if (timeScrollListener == null) {
			// The scroll listener is created once and removed while the saved interval is applied,
			// so that programmatic change is not handled as a user scroll.
			timeScrollListener = new SKDTimeScrollListener(getScheduleChart());
		}
		chart.removeTimeScrollListener(timeScrollListener);			
		IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
		Date visibleStart = new Date(ganttConfigInfo.getVisibleStartTime());
		long duration = ganttConfigInfo.getVisibleInterval();
		// A positive saved duration restores the saved start and length on this chart.
		if (duration > 0) {
			chart.setVisibleInterval(visibleStart, new IlvDuration(duration));
			chart.addTimeScrollListener(timeScrollListener);			
		} else {
			// With no saved duration, the shared Gantt chart is fitted to the root activity padded
			// by one day on each side: a root running from day 2 to day 10 gives a visible range
			// from day 1 to day 11, a duration of 10 days.
			chart.addTimeScrollListener(timeScrollListener);
			Date visibleStartTime = IlvTimeUtil.subtract(model.getRootActivity().getStartTime(),IlvDuration.ONE_DAY);
			resourceViewcontext.getGanttChart().setVisibleTime(visibleStartTime);
			Date visibleEndTime = IlvTimeUtil.add(model.getRootActivity().getEndTime(),IlvDuration.ONE_DAY);
			IlvTimeInterval timeInterval = new IlvTimeInterval(visibleStartTime, visibleEndTime);
			resourceViewcontext.getGanttChart().setVisibleDuration(timeInterval.getDuration());
		}
	}	
	
	/**
	 *Set position of the divider
	 * @param location
	 */
	public void setDividerLocation(int location) {
		resourceSplitPan.setDividerLocation(location);
	}

	/**
	 * Adds propertyName column to resource table
	 */

	@SuppressWarnings("unchecked")
	private void addCustomerColumnsForResource() {

		// Rebuilds the table columns in two passes. The first keeps only always-visible columns
		// and retitles them; the second adds configured optional columns and orders every column
		// by the configured property order.
		IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
		IlvJTable rtable = chart.getTable();
		Iterator resourcesnamesIterator = ganttConfigInfo.getResourcePropertyNames();
		int noOfColumns = rtable.getColumnCount(); 
		if(noOfColumns>0){
			int noOfColumnsToRemove = noOfColumns;
			// Walks from the last column to the first, so removing a column never shifts one that
			// is still to be visited.
			for(int i=0; i < noOfColumnsToRemove; i++){
				TableColumn tableColumn = (TableColumn) rtable.getColumn((noOfColumns-1)-i);
				String resourcepropname = (String) tableColumn.getIdentifier();
				// Table identifiers "Qty" and "Name" are mapped to the property names "quantity"
				// and "name" before the property info is looked up; the second pass maps them
				// back.
				if(resourcepropname.equals("Qty")){
					resourcepropname = "quantity";
				}
				else if(resourcepropname.equals("Name")){
					resourcepropname = "name";
				}
				IMXResourcePropertyInfo resproptinfo = ganttConfigInfo.getResourcePropertyInfo(resourcepropname);
				if(resproptinfo != null && resproptinfo.isAlwaysVisible()){
					if(resproptinfo != null && resproptinfo.isAlwaysVisible()){
						if(resourcepropname.equals("name")){
							Object namecolumn = tableColumn.getIdentifier();
							tableColumn.setHeaderValue(SKDUtility.removeMarkers(resproptinfo.getTitle()));
							IlvTreeColumn treeColumn = (IlvTreeColumn) rtable.getTreeColumn(rtable.getColumn(namecolumn));
							// The name column shows the resource name through a tree render policy
							// that refuses editing on every row.
							treeColumn.setRenderPolicy(new IlvJTreeStringRenderPolicy(new IlvResourceNameProperty()){
								public boolean isEditable(IlvHierarchyNode row) {
									return false;
								}
							});
						}
						else{
							tableColumn.setHeaderValue(SKDUtility.removeMarkers(resproptinfo.getTitle()));
						}
					}
				}
				else{
					// Columns with no property info, or whose property is not always visible, are
					// dropped; optional columns are recreated in the loop below.
					rtable.removeColumn(tableColumn);
				}
			}
		}
		
		// showcolindex is the next display position to fill. Config order [name, craft, quantity],
		// with craft shown, places Name at 0, craft at 1 and Qty at 2.
		int showcolindex = 0;
		while(resourcesnamesIterator.hasNext()){
			String resourcepropname = (String) resourcesnamesIterator.next();
			IMXResourcePropertyInfo resproptinfo = ganttConfigInfo.getResourcePropertyInfo(resourcepropname);
			if(!resproptinfo.isAlwaysVisible()){
				// Optional properties get a column only when showTable is true; app-link columns
				// use the link renderer, the rest the default renderer.
				if(resproptinfo.showTable()){
					CustomResourceColumn customColumn = new CustomResourceColumn(SKDUtility.removeMarkers(resproptinfo.getTitle()),resourcepropname);
					customColumn.setPropertyName(resourcepropname);
					customColumn.setHasAppLink(resproptinfo.hasApplink());
					if(resproptinfo.hasApplink()){
						AppLinkCellRenderer cellRenderer  = new AppLinkCellRenderer();
						customColumn.getColumn().setCellRenderer(cellRenderer);
					}
					else{
						SKDDefaultTableCellRenderer defRenderer  = new SKDDefaultTableCellRenderer();
						customColumn.getColumn().setCellRenderer(defRenderer);
					}
					rtable.addColumn(customColumn);
					// addColumn appends at the end, so the new column is moved back to its
					// configured position.
					if(customColumn.getColumnIndex()>showcolindex){
						rtable.moveColumn(customColumn.getColumnIndex(), showcolindex);
					}
					IlvJTableColumn col = rtable.getTableColumn(showcolindex);
					setDisplayFormatForColum(rtable, col, resproptinfo);
					showcolindex++;
				}
			}else{
				String identifier = resourcepropname;
				if(resourcepropname.equals("quantity")){
					identifier = "Qty";
				}
				else if(resourcepropname.equals("name")){
					identifier = "Name";
				}
				TableColumn alwaysvisiblecol = rtable.getColumn(identifier);
				// An always-visible column is only ever moved left, to the next configured
				// position, so columns already placed keep their order.
				if(rtable.getColumnIndex(alwaysvisiblecol)>showcolindex){
					rtable.moveColumn(rtable.getColumnIndex(alwaysvisiblecol), showcolindex);
				}
				IlvJTableColumn col = rtable.getTableColumn(showcolindex);
				setDisplayFormatForColum(rtable, col, resproptinfo);
				showcolindex++;
				if(identifier.equals("Name")){
					IlvTreeColumn treeColumn = (IlvTreeColumn) rtable.getTreeColumn(rtable.getColumn(identifier));
					DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)treeColumn.getRenderer();
					try{
						// Only the name column gets a tree leaf icon; if the icon fails to load, a
						// message goes to stderr and the default icon stays.
						renderer.setLeafIcon(ImageUtilities.getIcon(Viewer.class, "/com/ibm/tivoli/maximo/skd/applet/images/tr_craft.gif")); //$NON-NLS-1$
					} catch (Exception e){
						System.err.println("Failed to load tree icons"); //$NON-NLS-1$
					}
				}
				else{
					SKDDefaultTableCellRenderer defRenderer  = new SKDDefaultTableCellRenderer();
					alwaysvisiblecol.setCellRenderer(defRenderer);
				}
			}
		}
	}
	

	private void setDisplayFormatForColum(IlvJTable table,IlvJTableColumn column, IMXGanttPropertyInfo actproptinfo){
		// Type codes 3, 4 and 5 get a date format for that code, applied only when the column is a
		// string column with a formatted time property. Codes 6, 8, 9 and 11 skip that step. Codes
		// 3 to 11 from this list then reach the number step below, and any other code returns
		// unchanged.
		switch (actproptinfo.getDataType()) {
		// types shown with the user's date format
		case 3:
		case 4:
		case 5:
			if(column instanceof IlvStringColumn){
				IlvStringColumn strCol = (IlvStringColumn)column;
				if(strCol.getProperty() instanceof IlvFormattedTimeProperty){
					IlvFormattedTimeProperty timeProperty = (IlvFormattedTimeProperty)strCol.getProperty();
					int propdataType = actproptinfo.getDataType();
					timeProperty.setFormat(skdu.getDateFormat(propdataType));
					strCol.columnUpdated();
				}
			}
			break;
		case 6:
		case 8:
		case 9:
		case 11: break;
		default : return;
		}
		// A column whose property is a formatted number gets the user locale's number format;
		// columnUpdated is called so the table redraws with the new format.
		if(column instanceof IlvStringColumn){
			IlvStringColumn strCol = (IlvStringColumn)column;
			if(strCol.getProperty() instanceof IlvFormattedNumberProperty){
				IlvFormattedNumberProperty numProperty = (IlvFormattedNumberProperty)strCol.getProperty();
				numProperty.setFormat(NumberFormat.getInstance(skdu.getUserLocale()));
				strCol.columnUpdated();
			}
		}
	}
	
	private void addMouseLisenerForRosourceTable(){
		IlvJTable restable = chart.getTable();

		restable.addMouseListener(new MouseAdapter() {
			// Presses without the right or middle button clear any highlight and show no menu.
			// Otherwise the row under the pointer becomes the only selected row before the menu is
			// built, so the menu always acts on the clicked row.
			public void mousePressed(java.awt.event.MouseEvent e) {
				// Clicks without the right or middle button clear the highlighting
				int nModifier = e.getModifiers();
		        if( ((nModifier & java.awt.event.InputEvent.BUTTON3_MASK )==0)  &&
		        	((nModifier & java.awt.event.InputEvent.BUTTON2_MASK )==0)) {
		        	clearHighlightedActivities();
		            return;
		         }
				
				IlvJTable table = (IlvJTable) e.getSource();
				int menurow = table.rowAtPoint(e.getPoint());
				int selectedcolumn = table.columnAtPoint(e.getPoint());
				int selectedrow = table.getSelectedRow();
				if(menurow!=selectedrow){
					table.removeRowSelectionInterval(selectedrow, selectedrow);
					table.setRowSelectionInterval(menurow, menurow);
					selectedrow = menurow;
				}

				IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
				String resourcepropname = (String) table.getColumn(selectedcolumn).getIdentifier();
				IMXResourcePropertyInfo resproptinfo = ganttConfigInfo.getResourcePropertyInfo(resourcepropname);

				Object objattrvalue = table.getValueAt(selectedrow, selectedcolumn);
				String attrvalue = "";
				// A cell holding the MXResource itself counts as empty unless its column has an
				// app link, which sends the press to the plain highlight-only menu.
				if(objattrvalue instanceof MXResource && resproptinfo !=null && !resproptinfo.hasApplink()){
					objattrvalue = null;
				}
				else{
					attrvalue = objattrvalue == null?"":objattrvalue.toString();
				}
				if(resproptinfo != null && resproptinfo.hasApplink() && attrvalue != null && !attrvalue.equals("")){
					
					JPopupMenu popupmenu = new JPopupMenu();

					// The clicked row was just selected, so the first selected resource is the one
					// under the pointer.
					IlvResource selectedresource = chart.getSelectedResources()[0];
					long objectid = 0; 
					String objectname = ""; 

					HashMap<String, String> applinklist = null;
					String applinkobject = null;
					String attrname  = resourcepropname;

					if(selectedresource !=null){
						MXResource resource = (MXResource) selectedresource;
						// The resource's reference object name picks which app list, link object
						// and attribute name apply; _OBJECTID becomes the unique id sent with the
						// link.
						objectname = (String)resource.getProperty("_REFOBJECTNAME");
						objectid = (Long) resource.getProperty("_OBJECTID");
						applinklist = resproptinfo.getApplinkAppList(objectname);
						applinkobject=resproptinfo.getApplinkObject(objectname);
						attrname=resproptinfo.getAttrName(objectname);
					}

					if (applinkobject ==null || applinklist == null || applinklist.isEmpty()){
						applinklist = resproptinfo.getApplinkAppList(objectname);
						applinkobject=resproptinfo.getApplinkObject(objectname);
					}

					// The menu is shown only when at least one app applies; otherwise the press
					// does nothing.
					if(applinklist != null && !applinklist.isEmpty()){
						constructPopupMenu(popupmenu,applinklist,applinkobject,attrname, attrvalue, objectname, ""+objectid);
						addHighlightMenuItem(popupmenu, selectedresource);
						int menulen = 0;
						// In mirrored layouts the menu is shifted left by its preferred width, or
						// by 200 if that width is still zero, so it opens to the left of the
						// pointer.
						if(skdu.isGUIMirrored()){
							menulen = (int)popupmenu.getPreferredSize().getWidth();
							if(menulen == 0){
								menulen = 200;
							}
						}
						popupmenu.show(table, e.getX()-menulen, e.getY());
					}

				}
				else { // regular right click

					JPopupMenu popupmenu = new JPopupMenu();

					IlvResource selectedresource = chart.getSelectedResources()[0];
					if (selectedresource != null) {
						String id = selectedresource.getID();
						Boolean dummy = (Boolean) ((MXResource)selectedresource).getProperty("_DUMMY");
						// No menu is offered for the root row or for resources flagged _DUMMY.
						if (id.equalsIgnoreCase("ROOT") || (dummy != null && dummy)) {
							return;
						}
					}

					popupmenu.removeAll();
					addHighlightMenuItem(popupmenu, selectedresource);
					int menulen = 0;
					if(skdu.isGUIMirrored()){
						menulen = (int)popupmenu.getPreferredSize().getWidth();
						if(menulen == 0){
							menulen = 200;
						}
					}
					popupmenu.show(table, e.getX()-menulen, e.getY());
				}
			}
		});

	}

	private void constructPopupMenu(JPopupMenu popupmenu, HashMap<String, String> applinklist, String applinkobject, String attributename, String attrvalue,String objectname, String objectid){

		popupmenu.removeAll();

		// The shared values are reset on each build. Linked value and attribute are filled only
		// when the link targets a different object than the resource's own; otherwise they are
		// sent as empty strings.
		applinkvalues.clear();
		applinkvalues.put("uniqueid",objectid);
		applinkvalues.put("objectname", objectname);
		
		String gocaption = skdu.getMessage("PopupmenuCaptionHYPERLINK");

		if(!objectname.equals(applinkobject)){
			applinkvalues.put("linkedvalue",attrvalue);
			applinkvalues.put("linkedattribute",attributename);
		}else{
			applinkvalues.put("linkedvalue","");
			applinkvalues.put("linkedattribute","");
		}


		// One item per app in the list, labelled with the hyperlink caption and the app
		// description; the app key is stored as the item's component name.
		Iterator<String> appNameIterator = applinklist.keySet().iterator();


		while(appNameIterator.hasNext()){
			String appname = appNameIterator.next();
			String appdesc = applinklist.get(appname);


			JMenuItem menuItem = new JMenuItem(gocaption+" "+appdesc);
			menuItem.setName(appname);
			if(skdu.isGUIMirrored()){
				menuItem.setHorizontalAlignment(JMenuItem.RIGHT);
				menuItem.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}

			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// The action copies the shared values, adds the clicked item's app name as
					// "linkedapp" and sends them as an "applink" event under this applet's app
					// name; any failure is only printed.
					Hashtable<String,String> values = new Hashtable<String, String>();

					try{
						JMenuItem menuitem = (JMenuItem) e.getSource();
						String appname = menuitem.getName();


						values.put("uniqueid",applinkvalues.get("uniqueid"));
						values.put("objectname",applinkvalues.get("objectname"));
						values.put("linkedvalue",applinkvalues.get("linkedvalue"));
						values.put("linkedattribute",applinkvalues.get("linkedattribute"));
						values.put("linkedapp",appname);

						SKDUtility.getSKDUtility().sendEvent("applink",skdu.getAppName(),values);

					}
					catch(Exception ex){
						ex.printStackTrace();
					}

				}

			});

			popupmenu.add(menuItem);
		}
		
	}

	protected void addHighlightMenuItem(JPopupMenu popupmenu, IlvResource resource) {

		// The first resource to get a highlight item becomes the highlight target. Opening the
		// menu on a different resource first clears the earlier highlight, so only one resource's
		// activities are flagged at a time.
		if (resourceForHighlight == null){
			resourceForHighlight = resource;
		}
		
		if (resource != resourceForHighlight) {
			clearHighlightedActivities();
			resourceForHighlight = resource;
		}

		JMenuItem menuItem = new JMenuItem(skdu.getMessage("indicate"));
		menuItem.setName("highlight");

		if(skdu.isGUIMirrored()){
			menuItem.setHorizontalAlignment(JMenuItem.RIGHT);
			menuItem.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				highlightActivities();
			}
		});

		popupmenu.add(menuItem);

	}
	
	private void highlightActivities() {

		if (highlightedActivities == null) {
			highlightedActivities = new ArrayList<MXActivity>();
		}
		
		// Each reservation of the target resource yields one activity, which is recorded and given
		// _HIGHLIGHTED true. Choosing the item twice records activities again, and clearing resets
		// them all either way.
		java.util.Iterator reservations = appletGanttModel.getMXGanttModel().reservationIterator(resourceForHighlight);
		
		while (reservations.hasNext()) {
			
			IlvReservation reservation = (IlvReservation) reservations.next();
			MXActivity activity = (MXActivity) reservation.getActivity();
			highlightedActivities.add(activity);
			activity.setProperty("_HIGHLIGHTED", new Boolean(true),true);
			
		}

		// The shared Gantt chart's table is repainted so the flag change becomes visible there.
		resourceViewcontext.getGanttChart().getTable().repaint();
	}

	private void clearHighlightedActivities() {
		
		// Flags are cleared only when a highlight target is set; the target is then reset so the
		// next menu picks a new one. The repaint runs in every case.
		if (highlightedActivities != null && resourceForHighlight != null) {
			removeHighlightFromActivities();
			resourceForHighlight = null;
		}

		resourceViewcontext.getGanttChart().getTable().repaint();
	}

	private void removeHighlightFromActivities() {
		if (highlightedActivities == null) {
			return;
		}

		Iterator oldActivities = highlightedActivities.iterator();
		while (oldActivities.hasNext()) {
			MXActivity activity = (MXActivity) oldActivities.next();
			// Each recorded activity is set back to _HIGHLIGHTED false before the list is emptied,
			// so no activity keeps a stale flag.
			activity.setProperty("_HIGHLIGHTED", new Boolean(false),true);
		}
		highlightedActivities.clear();
	}
	
	
	/***
	 * Change Time scale row's default time format and number format to locale specific
	 * @param timescale
	 * @return
	 */
	private IlvTimeScale setUserLocaleForTimeScale(IlvTimeScale timescale){
		// Locale and time zone come from the user settings; the rows are then adjusted by
		// position, which relies on the scale holding year, quarter, month, week, day and hour
		// rows at indexes 1 to 6 (the casts fail otherwise).
		timescale.setLocale(skdu.getUserLocale());
		timescale.setTimeZone(skdu.getUserTimeZone());
		SKDFormat skdf = skdu.getSKDFormat();
		// rows: 1 year, 2 quarter, 3 month, 4 week, 5 day, 6 hour
		IlvYearTimeScaleRow yearRow = (IlvYearTimeScaleRow)timescale.getRow(1);
		yearRow.setTextPosition(3);
		
		IlvQuarterTimeScaleRow quarterRow = (IlvQuarterTimeScaleRow)timescale.getRow(2);
		quarterRow.setTextPosition(3);
		quarterRow.setQuarterShortString(skdu.getMessage("shortquarter"));
		// Both the short and the long quarter labels use the "shortquarter" message.
		quarterRow.setQuarterLongString(skdu.getMessage("shortquarter"));
		quarterRow.setAdditionalString(skdu.getMessage("long-quarter")+" ");
		
		IlvMonthTimeScaleRow monthRow = (IlvMonthTimeScaleRow)timescale.getRow(3);
		monthRow.setFormatString("MMMM"); //$NON-NLS-1$
		monthRow.setTextPosition(3);
		
		SKDWeekTimeScaleRow weekRow = new SKDWeekTimeScaleRow();
		// Row 4 is replaced by a new SKDWeekTimeScaleRow instead of being reconfigured, with "w"
		// as its format plus a localized prefix and extra string.
		timescale.setRow(4, weekRow);
		weekRow.setTextPosition(3);
		
		weekRow.setFormatString("w"); //$NON-NLS-1$
		 
		weekRow.setPrefix(skdu.getMessage("short-week"));

		weekRow.setAdditionalString(skdu.getMessage("week")+" ");
		
		IlvDayTimeScaleRow dayRow = (IlvDayTimeScaleRow)timescale.getRow(5);
		dayRow.setTextPosition(3);
		// Day and hour rows take the user's date and time patterns only when SKDFormat supplies
		// them; otherwise their existing formats are kept.
		if(skdf != null && skdf.getDatePattern() != null){
			dayRow.setFormatString(skdf.getDatePattern());
		}
		IlvHourTimeScaleRow hourRow = (IlvHourTimeScaleRow)timescale.getRow(6);
		hourRow.setTextPosition(3);
		if(skdf != null && skdf.getTimePattern() != null){
			hourRow.setFormatString(skdf.getTimePattern());
		}
		
		return timescale;
		
	}
	
	public void print() {
		// creates the custom printing document
		initPrintingController(loadChart);
		try {
			resourceChartPrintController.print(true);
		} catch (PrinterException e) {
			Logger.getLogger("ilog.views.util.print").log(Level.WARNING, "IlvPrintingController.print", e);
		}		
	}
	
	public void printSetup() {
		// creates the custom printing document
		initPrintingController(loadChart);
		resourceChartPrintController.setupDialog(JOptionPane.getFrameForComponent(loadChart), true, true);		
	}
	
	public void printPreview() {
		// creates the custom printing document
		initPrintingController(loadChart);
		resourceChartPrintController.printPreview(JOptionPane.getFrameForComponent(loadChart));
	}
	
	public static void initPrintingController(IlvScheduleDataChart loadChart) {	
		// The first call creates the shared controller around the load chart's chart and sets its
		// preview mode; later calls reuse it. Both branches replace its document.
		if (resourceChartPrintController == null) { 
			resourceChartPrintController = new SKDChartPrintingController(loadChart.getChartArea().getChart());
			IlvChartPrintableDocument doc = 
				(IlvChartPrintableDocument)resourceChartPrintController.getDocument();
			// Get the currently visible time interval in the schedule
			Date date = loadChart.getVisibleTime();
			long startTime = date.getTime();
			IlvDuration visibleDuration = loadChart.getVisibleDuration();
			// Compute the data window matching the visible interval
			IlvDataWindow dataWindow = new IlvDataWindow(
					new IlvDataInterval(startTime, startTime + visibleDuration.getMillis()),
					loadChart.getYAxis().getDataRange());
			// The new document keeps the previous document's page format, so page settings chosen
			// earlier carry over to the next print.
			resourceChartPrintController.setDocument(new IlvChartPrintableDocument(SKDUtility.getSKDUtility().getMessage("dialog_title"), loadChart.getChartArea().getChart(), false, 1, true, dataWindow, doc.getPageFormat()));
			resourceChartPrintController.setPreviewMode(2);
			if (SKDUtility.getSKDUtility().isGUIMirrored()) {
				resourceChartPrintController.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);							
			} else {
				resourceChartPrintController.setComponentOrientation(loadChart.getComponentOrientation());
			}
		} else {
			IlvChartPrintableDocument doc = 
				(IlvChartPrintableDocument)resourceChartPrintController.getDocument();
			// Get the currently visible time interval in the schedule
			Date date = loadChart.getVisibleTime();
			long startTime = date.getTime();
			IlvDuration visibleDuration = loadChart.getVisibleDuration();
			// Compute the data window matching the visible interval
			IlvDataWindow dataWindow = new IlvDataWindow(
					new IlvDataInterval(startTime, startTime + visibleDuration.getMillis()),
					loadChart.getYAxis().getDataRange());
			resourceChartPrintController.setDocument(new IlvChartPrintableDocument(SKDUtility.getSKDUtility().getMessage("dialog_title"), loadChart.getChartArea().getChart(), false, 1, true, dataWindow, doc.getPageFormat()));
			if (SKDUtility.getSKDUtility().isGUIMirrored()) {
				resourceChartPrintController.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);							
			} else {
				resourceChartPrintController.setComponentOrientation(loadChart.getComponentOrientation());
			}
		}
		// In mirrored layouts the setup dialog and preview window are created here and flipped to
		// right-to-left.
		if (SKDUtility.getSKDUtility().isGUIMirrored()) {
			IlvDocumentSetupDialog setup = 
				resourceChartPrintController.createSetupDialog(JOptionPane.getFrameForComponent(loadChart),true, true);
			IlvSwingUtil.updateComponentTreeOrientation(setup, ComponentOrientation.RIGHT_TO_LEFT);
			Window preview = resourceChartPrintController.createPrintPreviewWindow(JOptionPane.getFrameForComponent(loadChart));
			IlvSwingUtil.updateComponentTreeOrientation(preview, ComponentOrientation.RIGHT_TO_LEFT);
		}  
	} 

	
	public void attachGanttModelToViewComponents() {
		// Rebinds what detachGanttModelFromViewComponents stashed. With nothing stashed, as right
		// after attachModel, both models are set to null.
		loadChart.setGanttModel(loadChartAttachedGanttModel);
		loadChart.setAppletGanttModel(appletGanttModel);
		chart.setGanttModel(chartAttachedGanttModel);
		// Rows are expanded before the saved indexes are reselected, so the indexes refer to the
		// same rows as when they were recorded.
		chart.expandAllRows();
		if (listOfSelectedResourceIndexes != null) {
			Iterator<Integer> selectedIndexIterator = listOfSelectedResourceIndexes.iterator();
			while (selectedIndexIterator.hasNext()) {
				Integer selectedIndex  = selectedIndexIterator.next();
				chart.getTable().addRowSelectionInterval(selectedIndex, selectedIndex);
			}
		}
		loadChartAttachedGanttModel = null;
		chartAttachedGanttModel = null;
	}
	

	public void detachGanttModelFromViewComponents() {
		// Stores both models and the selected row indexes before unbinding them. The scan runs
		// from the lowest to the highest selected index: selection {2, 4} scans 2 to 4 and records
		// [2, 4]; an empty selection gives -1 for both, and nothing is recorded.
		loadChartAttachedGanttModel = loadChart.getGanttModel();
		chartAttachedGanttModel = chart.getGanttModel();
		listOfSelectedResourceIndexes = new ArrayList<Integer>();
		ListSelectionModel resSelectionModel = chart.getTable().getSelectionModel();
		int minSelectionIndex = resSelectionModel.getMinSelectionIndex();
		int maxSelectionIndex = resSelectionModel.getMaxSelectionIndex();
		for (int i = minSelectionIndex; i <= maxSelectionIndex; i++) {
			if (resSelectionModel.isSelectedIndex(i)) {
				listOfSelectedResourceIndexes.add(new Integer(i));
			}
		}
		loadChart.setGanttModel(null);
		loadChart.setAppletGanttModel(null);
		chart.setGanttModel(null);

		int	vSplitLocation = resourceSplitPan.getDividerLocation();
		// A fresh load chart replaces the old one and is configured and localized like the
		// original, then placed on the same side as in initializeView.
		loadChart = new SKDResourceLoadAndAvailabilityChart(chart, resourceViewcontext.getGanttChart());
		configureLoadChart(loadChart);
		setUserLocaleForTimeScale(chart.getTimeScale());
		setUserLocaleForTimeScale(loadChart.getTimeScale());
		
		if (skdu.isGUIMirrored()){
			resourceSplitPan.setLeftComponent(loadChart);
		}
		else{
			resourceSplitPan.setRightComponent(loadChart);
		}
		// The divider position is read before the swap and set again afterwards, since replacing a
		// component can move it.
		resourceSplitPan.setDividerLocation(vSplitLocation);
	}


	public void activate(){
		// Looks among the shared Gantt chart's direct children for its split pane and gives the
		// sheet side (left when mirrored, right otherwise) a 35-pixel left inset; deactivate sets
		// that inset back to zero.
		IlvGanttChart gChart = resourceViewcontext.getGanttChart();
		
		int count = gChart.getComponentCount();
		for (int j = 0; j < count; j++) {
			Component child = gChart.getComponent(j);
			if (child instanceof JSplitPane) {
				JSplitPane splitPane = (JSplitPane)child;
				IlvJScrollGanttSheet sheet = null;
				if (skdu.isGUIMirrored()){
					sheet = (IlvJScrollGanttSheet) splitPane.getLeftComponent();
				}
				else{
					sheet = (IlvJScrollGanttSheet) splitPane.getRightComponent();
				}
				if (sheet != null) {
					sheet.setBorder(new EmptyBorder(0, 35, 0, 0));
				}
			}
		}
	}

	public void deactivate(){
		// Undoes activate by giving the same sheet an empty border, found by the same search of
		// the Gantt chart's children.
		IlvGanttChart gChart = resourceViewcontext.getGanttChart();
		
		int count = gChart.getComponentCount();
		for (int j = 0; j < count; j++) {
			Component child = gChart.getComponent(j);
			if (child instanceof JSplitPane) {
				JSplitPane splitPane = (JSplitPane)child;
				IlvJScrollGanttSheet sheet = null;
				if (skdu.isGUIMirrored()){
					sheet = (IlvJScrollGanttSheet) splitPane.getLeftComponent();
				}
				else{
					sheet = (IlvJScrollGanttSheet) splitPane.getRightComponent();
				}
				if (sheet != null) {
					sheet.setBorder(new EmptyBorder(0, 0, 0, 0));
				}
			}
		}
	}

	
}
