/*
 * Builds a vertical split pane with a Gantt chart on top and a tabbed container of resource views
 * below, and keeps both fed from the same applet model. mainComponentAboutToBeAdded wires the
 * chart's time scale, renderers, interactors, grid and listeners, and must run before attachModel.
 * attachModel then reads the configuration from the model and restores divider positions, visible
 * time, table columns, sort combo entries and row selection, and passes the model to every
 * resource view. Clicks in the activity table and sheet selection events draw dashed constraint
 * markers and, for a button-2 or meta press, open a context menu of configured actions and
 * application links. detachGanttModelFromViewComponents and attachGanttModelToViewComponents are a
 * pair that park the chart model and the selected row indexes in fields and later restore them.
 */
package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.action.ViewerAbstractAction;
import com.ibm.tivoli.maximo.skd.applet.event.ActivityTableListSelectionListener;
import com.ibm.tivoli.maximo.skd.applet.event.VSplitPaneDividerLocChangeListener;
import com.ibm.tivoli.maximo.skd.applet.filter.SortGanttModel;
import com.ibm.tivoli.maximo.skd.applet.graphic.CustomActivityRenderFactory;
import com.ibm.tivoli.maximo.skd.applet.graphic.CustomConstraintGraphicFactory;
import com.ibm.tivoli.maximo.skd.applet.graphic.grid.SKDNonWorkingHourGrid;
import com.ibm.tivoli.maximo.skd.applet.graphic.interactor.SKDActivityGraphicInteractorListener;
import com.ibm.tivoli.maximo.skd.applet.graphic.interactor.SKDGanttSelectInteractor;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.AppLinkCellRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.DescriptionCellRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.HighlightColumnRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.PriorityColumnRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDActivityTableToolTipPolicy;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDDefaultDateColumnRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDDefaultTableCellRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDEndDateCellEditor;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDEndDateColumnRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDStartDateCellEditor;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDStartDateColumnRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.StatusColumnRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.timeindicator.CustomFixedTimeIndicator;
import com.ibm.tivoli.maximo.skd.applet.model.config.GanttConfigManager;
import com.ibm.tivoli.maximo.skd.applet.resview.DefaultResourceViewContext;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceViewContainer;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceViewContext;
import com.ibm.tivoli.maximo.skd.applet.skdaction.AppletAction;
import com.ibm.tivoli.maximo.skd.applet.util.ImageUtilities;
import com.ibm.tivoli.maximo.skd.applet.util.SKDFormat;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.ISKDResourceViewInfo;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;

import ilog.views.IlvManager;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.event.ObjectInsertedEvent;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollController;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.event.ActivityGraphicInteractorEvent;
import ilog.views.gantt.event.ActivityGraphicInteractorListener;
import ilog.views.gantt.event.ChartDividerEvent;
import ilog.views.gantt.event.ChartDividerListener;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicReshapeInteractor;
import ilog.views.gantt.graphic.timeindicator.IlvFixedTimeIndicator;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.property.IlvActivityNameProperty;
import ilog.views.gantt.property.IlvFormattedNumberProperty;
import ilog.views.gantt.property.IlvFormattedTimeProperty;
import ilog.views.gantt.scale.IlvDayTimeScaleRow;
import ilog.views.gantt.scale.IlvGanttTimeScale;
import ilog.views.gantt.scale.IlvHourTimeScaleRow;
import ilog.views.gantt.scale.IlvMonthTimeScaleRow;
import ilog.views.gantt.scale.IlvQuarterTimeScaleRow;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.scale.IlvYearTimeScaleRow;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvJTableColumn;
import ilog.views.gantt.swing.IlvJTreeStringRenderPolicy;
import ilog.views.gantt.swing.IlvStringColumn;
import ilog.views.gantt.swing.IlvTextFieldTableEditor;
import ilog.views.gantt.swing.IlvTreeColumn;
import ilog.views.gantt.text.IlvDurationFormat;
import ilog.views.graphic.IlvLine;
import ilog.views.util.text.IlvDateFormatFactory;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Registered as the chart's SelectionListener and as the sheet manager's selection and content
 * listener in mainComponentAboutToBeAdded. The reshape interactor gets a separate
 * SKDActivityGraphicInteractorListener there rather than this instance, so activityGraphicUpdated
 * here runs only if some other code registers this view.
 */
public class GanttAndResourceUsageView extends View implements SelectionListener, ManagerContentChangedListener, ManagerSelectionListener, ActivityGraphicInteractorListener{
	/**
	 * Link parameters of the most recent popup built by constructPopupMenu. The map is cleared and
	 * refilled for every popup, and the menu item handlers read it when clicked, so they always
	 * see the values of the latest popup.
	 */
	private Hashtable<String, String> applinkvalues = new Hashtable<String, String>();
    private IlvGanttChart gChart = null;
    private SKDNonWorkingHourGrid nonWorkingHourGrid = null;
    private IlvTimeScrollController timeScrollController = null;
    private IGanttConfigInfo ganttConfigInfo = null;
    /**
     * Outer key is an object name, and addActionMenuItems reads the "SKDACTIVITY" entry. This map
     * and the one below are copied from the MX Gantt model in attachModel and published to
     * SKDUtility, which is where addActionMenuItems reads them back.
     */
    private HashMap<String, HashMap<String, SKDActionInfo>> skdactioninfo=null;
    private HashMap<Integer, SKDActionInfo> skdactionuidinfo=null;
    /**
     * Resource whose reservations were last highlighted; together with highlightedActivities it
     * lets the _HIGHLIGHTED flags be reset when a different resource is chosen.
     */
    private IlvResource resourceForHighlight = null;
    private ArrayList<MXActivity> highlightedActivities = null;
    private SKDUtility skdu = null;
    private DateFormat dateFormat;
    private IlvDurationFormat durationFormat;
    /**
     * Constraint markers currently on the sheet. createTimeIndicators appends to it, and
     * clearFixedTimeIndicators removes them from the sheet as a batch and empties it.
     */
    private ArrayList<CustomFixedTimeIndicator> indicators = new ArrayList<CustomFixedTimeIndicator> ();
    
    private JSplitPane splitPane = null;
    /**
     * Both divider listeners are kept in fields so applyDividerLocation can remove and re-add the
     * same instances around programmatic divider moves.
     */
    private PropertyChangeListener vSplitPaneDividerListener = null;
    private ChartDividerListener chartDividerListener = null;
    private ListSelectionListener activityListSelectionListener = null;
    private IlvTimeScale timescale = null;
    /**
     * Set after the first attachModel so the time scale is localized only once more after it is
     * created.
     */
    private boolean timescalelocalized = false;
    
    private ResourceViewContainer resourceViewContainer = null;
    
    /**
     * Model and selected row indexes parked by detachGanttModelFromViewComponents, consumed by
     * attachGanttModelToViewComponents.
     */
    private IlvGanttModel gChartAttachedModel = null;
    private ArrayList<Integer> listOfSelectedActivityIndexes = null;
    private ResourceViewContext resourceViewContext = null;
    /**
     * Lazily filled by getResourceViews and reused afterwards; keyed by resource view name.
     */
    private Map<String,ResourceView> resourceViewList = null;
    
  /**
   * The scroll controller is stored before setMainComponent is called, because
   * mainComponentAboutToBeAdded registers the chart with it.
   */
  public GanttAndResourceUsageView(Viewer viewer, String iD, String name, IlvTimeScrollController timeScrollController) {
        super(viewer, iD, name);
        skdu = SKDUtility.getSKDUtility();
        this.timeScrollController = timeScrollController;
        setMainComponent(new IlvGanttChart());
    }
    
    /**
     * Returns the bare chart, while the component returned from mainComponentAboutToBeAdded is the
     * split pane that wraps it.
     */
    @Override
    public JComponent getSecondaryComponent() {
        return gChart;
    }
    
    /**
     * Configures the chart it receives and returns the split pane, so the split pane is what gets
     * added in place of the chart. The date format is created first and stored in the shared
     * SKDUtility instance, which setDisplayFormatForColum and other classes read later.
     */
    protected JComponent mainComponentAboutToBeAdded(JComponent component) {
    	dateFormat = IlvDateFormatFactory.getDateInstance(DateFormat.MEDIUM);
        durationFormat = new IlvDurationFormat(IlvDurationFormat.TIME_UNIT_MEDIUM);
        durationFormat.setLenientParseMode(true);
        this.skdu.setDateFormat(dateFormat);
        this.gChart = (IlvGanttChart) component;
        
        int currentrowheight = gChart.getRowHeight();
        SKDUtility skdu = SKDUtility.getSKDUtility();
        // Row height comes from the viewer property activity.row.height, default "20"; a
        // non-numeric value makes Integer.valueOf throw NumberFormatException here.
        int rowheight = Integer.valueOf(skdu.getViewerProperty("activity.row.height", "20"));
        if(currentrowheight != rowheight) {
        	gChart.setRowHeight(rowheight);
        }
        
        // createAdjustableTimeScale localizes the scale before the chart gets it; attachModel
        // localizes it once more after the first model is attached.
        this.timescale = createAdjustableTimeScale();
        gChart.setTimeScale(this.timescale);
        gChart.getGanttSheet().setPopupMenusEnabled(true);
        gChart.setActivityRendererFactory(new CustomActivityRenderFactory(gChart));
        gChart.setConstraintGraphicFactory(new CustomConstraintGraphicFactory());
        gChart.getGanttSheet().getInsets().left = 100;
        // Zero animation steps make every visible interval change jump straight to the new
        // position.
        gChart.setVisibleIntervalAnimationSteps(0);
        gChart.expandAllRows();
        
        // Registration lets the controller scroll this chart's time axis together with the other
        // scrollables on the same controller, including the resource views, which receive it
        // through getResourceViewContext.
        this.timeScrollController.addTimeScrollable(this.gChart);
        
        // The custom select interactor is pushed onto the sheet;
        // selectionChanged(ManagerSelectionChangedEvent) tells events it sends apart from all
        // other selection sources.
        SKDGanttSelectInteractor gsi = new SKDGanttSelectInteractor();
        this.gChart.getGanttSheet().pushInteractor(gsi);
        ActivityGraphicInteractorListener activityGraphicListerner = new SKDActivityGraphicInteractorListener();
        IlvActivityGraphicReshapeInteractor.addActivityGraphicInteractorListener(this.gChart.getGanttSheet(), activityGraphicListerner);
        
        // The manager listeners drive the constraint markers and the read-only locking of newly
        // inserted activity graphics.
        this.gChart.getGanttSheet().getManager().addManagerSelectionListener(this);
        this.gChart.getGanttSheet().getManager().addManagerContentChangedListener(this);
        this.gChart.addSelectionListener(this);
        
        addMouseListenerForActivityTable();
        
        // The non-working hour grid replaces the sheet's vertical grid and is later given the
        // applet model in attachModel.
        nonWorkingHourGrid = new SKDNonWorkingHourGrid();
        nonWorkingHourGrid.setGanttChart(this.gChart);
        nonWorkingHourGrid.setPrintWeekendsOpaque(true);
        this.gChart.getGanttSheet().setVerticalGrid(nonWorkingHourGrid);
        int hGridLayerIndex = this.gChart.getGanttSheet().getHorizontalGridLayerIndex();
        int vGridLayerIndex = this.gChart.getGanttSheet().getVerticalGridLayerIndex();
        // Exchanges the horizontal and vertical grid layer indexes, reversing their drawing order
        // on the sheet.
        this.gChart.getGanttSheet().swapLayers(hGridLayerIndex, vGridLayerIndex);
        
        if(skdu.isGUIMirrored()){
	        // Flip the GUI
	        gChart.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
        
        // Pushes every move of the chart's table divider to each resource view, so their own
        // dividers stay at the same x position; the context is set again before each call.
        this.chartDividerListener = new ChartDividerListener(){
			public void chartDividerLocationChanged(ChartDividerEvent evt) {
				int location = evt.getDividerLocation();
				
				// Keep the resource view dividers at the chart divider location
				Map<String,ResourceView> resourceViewsMap = getResourceViews();
				Iterator<ResourceView> resViewIterator = resourceViewsMap.values().iterator();
				while(resViewIterator.hasNext()){
					ResourceView resourceView = resViewIterator.next();
					resourceView.setResourceViewContext(GanttAndResourceUsageView.this.getResourceViewContext());
					resourceView.setDividerLocation(location);
				}
			}
        };
        this.resourceViewContainer = new ResourceViewContainer();
        this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // Resize weight 0.75 gives the chart three quarters of any size change; if the pane grows
        // by 200 pixels, the chart gains 150 and the resource views 50.
        this.splitPane.setResizeWeight(.75D);
        this.splitPane.setTopComponent(this.gChart);
        
        // The container starts empty here; initialize adds the views and sets the bottom component
        // again.
        this.splitPane.setBottomComponent(this.resourceViewContainer.getResourceViewContainerComponent());

        this.splitPane.setOneTouchExpandable(true);
        
        this.gChart.getTable().setToolTipPolicy(new SKDActivityTableToolTipPolicy());
 
        return this.splitPane;
    }
    
    /**
     * For each resource view entry in the UI info, looks up the instance made by getResourceViews
     * under the same name and adds its initialized component as a tab with the entry's title, icon
     * and tooltip. Entries whose class could not be loaded have no instance and are skipped. A
     * blank or null icon name leaves the icon null.
     */
    public void initialize(){
    	Map<String,ResourceView> resourceViewsMap = getResourceViews();
    	ISKDUIInfo skdUIInfo = SKDUtility.getSKDUtility().getApplet().getSKDUIInfo();
    	Set<ISKDResourceViewInfo> resViewInfoList = skdUIInfo.getSKDResourceViewInfoSet();
    	Iterator<ISKDResourceViewInfo> resViewInfoIterator = resViewInfoList.iterator();
    	while(resViewInfoIterator.hasNext()){
    		ISKDResourceViewInfo resViewInfo = resViewInfoIterator.next();
    		String viewName = resViewInfo.getName();
    		ResourceView resourceView = resourceViewsMap.get(viewName);
    		if(resourceView==null){
    			continue;
    		}
    		resourceView.setResourceViewContext(getResourceViewContext());
    		Component resourceViewComponent = resourceView.initializeView();
    		String title = resViewInfo.getTitle();
    		String toolTip = resViewInfo.getToolTip();
    		String iconName = resViewInfo.getIconName();
    		Icon icon = null;
    		if(iconName==null || iconName.trim().equals("")){
    			
    		} else {
    			icon = ImageUtilities.getIcon(this.getClass(), iconName);
    		}
    		this.resourceViewContainer.addResourceViewComponent(title, resourceViewComponent, icon, toolTip, resourceView);
    	}
		Iterator<String> resViewIterator = resourceViewsMap.keySet().iterator();
		while(resViewIterator.hasNext()){
			String viewName = resViewIterator.next();
		}
		// Sets the container component again after the tabs have been added.
		this.splitPane.setBottomComponent(this.resourceViewContainer.getResourceViewContainerComponent());
    	
    }
    
    /**
     * The chart gets the sort-and-filter wrapper model, while the grid, the container and each
     * resource view get the applet model itself. The steps run in order: publish config, dividers,
     * visible time, columns, combo, expand, localize, selection, then resource views, and a start
     * time indicator last.
     */
    protected void attachModel(Object appletModel) {
        Object model = ((AppletGanttModel)appletModel).getSortAndFilterGanttModel();
        this.nonWorkingHourGrid.setModel((AppletGanttModel)appletModel);
        SKDUtility skdu =  SKDUtility.getSKDUtility();
        if (skdu.isDebugMode()) skdu.logDebugMessage("viewer attachModel called....");
        this.gChart.setGanttModel((IlvGanttModel)model);
        if (skdu.isDebugMode()) skdu.logDebugMessage("viewer attachModel gchart model set");
        // Config info and both action maps are read from the MX Gantt model on every attach and
        // published to the SKDUtility singleton, replacing whatever an earlier attach stored.
        this.ganttConfigInfo = getViewer().getAppletModel().getMXGanttModel().getGanttConfigInfo();
        this.skdactioninfo = getViewer().getAppletModel().getMXGanttModel().getSkdActionInfo();
        this.skdactionuidinfo = getViewer().getAppletModel().getMXGanttModel().getSkdActionUidInfo();
        skdu.setGanttConfigInfo(this.ganttConfigInfo);
        skdu.setSkdActionInfo(this.skdactioninfo);
        skdu.setSkdActionUidInfo(this.skdactionuidinfo);
        
        GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
        // Copies the loaded divider locations, visible window, property data and selections into a
        // fresh GanttConfigChanges and hands it to the config manager.
        GanttConfigChanges ganttConfigChanges = new GanttConfigChanges();
        ganttConfigChanges.setHSplitPaneDividerLocation(ganttConfigInfo.getHSplitPaneDividerLocation());
        ganttConfigChanges.setVSplitPaneDividerLocation(ganttConfigInfo.getVSplitPaneDividerLocation());
        ganttConfigChanges.setVisibleStartTime(ganttConfigInfo.getVisibleStartTime());
        ganttConfigChanges.setVisibleInterval(ganttConfigInfo.getVisibleInterval());
        ganttConfigChanges.setPropertyData(ganttConfigInfo.getPropertyData());
        ganttConfigChanges.setSelectedActivities(ganttConfigInfo.getSelectedActivities());
        ganttConfigChanges.setSelectedResources(ganttConfigInfo.getSelectedResources());
        configManager.setGanttConfigChanges(ganttConfigChanges);
        
        applyDividerLocation();
        // applyVisibleTime reads the model's root activity, so it needs the model that was just
        // set on the chart.
        applyVisibleTime((IlvGanttModel)model);
        addCustomerColumnsForActivity();
        addPropertyColumnsForComboBox();
        // Rows are expanded before applyRowSelection, so the stored row indexes are applied
        // against the fully expanded row list.
        gChart.expandAllRows();
        if (skdu.isDebugMode()) skdu.logDebugMessage("viewer attachModel Done....");
        // Localize the timescale only once
       if(!this.timescalelocalized){
			IlvGanttTimeScale timescale = (IlvGanttTimeScale) gChart.getTimeScale();
			setUserLocaleForTimeScale(timescale);
			this.timescalelocalized = true;
        }
        applyRowSelection();
        
        
        // The container is attached first, then each view, each time with the shared context set
        // beforehand.
        this.resourceViewContainer.attachModel((AppletGanttModel)appletModel);
        
        Map<String,ResourceView> resourceViewsMap = getResourceViews();
        Iterator<ResourceView> resViewIterator = resourceViewsMap.values().iterator();
        while(resViewIterator.hasNext()){
        	ResourceView resourceView = resViewIterator.next();
        	resourceView.setResourceViewContext(getResourceViewContext());
        	resourceView.attachModel((AppletGanttModel)appletModel);
        }
        
        // The start time indicator is added only when the sheet has no fixed time indicator yet,
        // so repeated attaches do not add it twice, and only when the current time indicator is
        // not shown during drags.
        boolean fixedIndicatorExists = skdu.getFixedTimeIndicatorFromGSheet(this.gChart.getGanttSheet())!=null;
        if(!fixedIndicatorExists){
        	IlvFixedTimeIndicator startTimeIndicator = skdu.getApplet().getStartTimeIndicator();
            if(startTimeIndicator!=null && ! skdu.canShowCurrentTimeIndicatorOnDrag()){
            	this.gChart.getGanttSheet().addTimeIndicator(startTimeIndicator);
            }
        }
    }
    
    /**
     * Removing both listeners first keeps the programmatic divider moves below from reaching
     * VSplitPaneDividerLocChangeListener or being pushed to the resource views by
     * chartDividerListener. Negative stored locations are skipped, leaving the current divider
     * where it is. The vertical listener is created on the first call and the same instance is
     * reused afterwards.
     */
    protected void applyDividerLocation() {
    	// Detach the listeners while the stored divider locations are applied
    	this.splitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this.vSplitPaneDividerListener);
    	this.gChart.removeChartDividerListener(this.chartDividerListener);
    	int hSplitDividerLocation = this.ganttConfigInfo.getHSplitPaneDividerLocation();
    	if (hSplitDividerLocation >= 0) {
    		this.gChart.setDividerLocation(hSplitDividerLocation);
        }
        int vSplitDividerLocation = this.ganttConfigInfo.getVSplitPaneDividerLocation();
        if (vSplitDividerLocation >= 0) {
        	this.splitPane.setDividerLocation(vSplitDividerLocation);
        }
        if(this.vSplitPaneDividerListener==null){
        	this.vSplitPaneDividerListener = new VSplitPaneDividerLocChangeListener();
        }
        this.splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this.vSplitPaneDividerListener);
        this.gChart.addChartDividerListener(this.chartDividerListener);
    }

    /**
     * Acts only when the stored interval is zero or negative, and then shows the root activity's
     * span padded by one day on each side. With a root from the 10th to the 20th, the window
     * starts on the 9th and lasts 12 days. A positive stored interval leaves the chart's visible
     * time untouched here.
     */
    protected void applyVisibleTime(IlvGanttModel model) {
        long duration = this.ganttConfigInfo.getVisibleInterval();
        if (duration <= 0) {
            	Date visibleStartTime = IlvTimeUtil.subtract(model.getRootActivity().getStartTime(), IlvDuration.ONE_DAY);
            	this.gChart.setVisibleTime(visibleStartTime);
            	Date visibleEndTime = IlvTimeUtil.add(model.getRootActivity().getEndTime(), IlvDuration.ONE_DAY);
            	IlvTimeInterval timeInterval = new IlvTimeInterval(visibleStartTime, visibleEndTime);
            	this.gChart.setVisibleDuration(timeInterval.getDuration());
        }
    }
    
    /**
     * The selection listener is detached while stored selections are applied, so restoring them
     * does not fire ActivityTableListSelectionListener, and is attached again afterwards. It is
     * created once and reused.
     */
    protected void applyRowSelection(){
    	if(activityListSelectionListener==null){
    		activityListSelectionListener = new ActivityTableListSelectionListener(gChart);
    	}
    	this.gChart.getTable().getSelectionModel().removeListSelectionListener(activityListSelectionListener);
    	applySelectedActivities();
        this.gChart.getTable().getSelectionModel().addListSelectionListener(activityListSelectionListener);
    }
    
    /**
     * Each stored entry is either "a-b" or "a", split on '-'. "3-5" gives rows 3 to 5, and "7"
     * gives row 7. A non-numeric token throws NumberFormatException, because Integer.valueOf is
     * outside the try. An entry with no tokens leaves both bounds at -1. Exceptions from
     * addRowSelectionInterval, such as rows past the table end, are swallowed. A null list clears
     * the selection, while an empty list leaves the current selection as it is.
     */
    protected void applySelectedActivities() {
    	ArrayList<String> selectedActivities = this.ganttConfigInfo.getSelectedActivities();
        if (selectedActivities != null) {
        	Iterator<String> selectedActIterator = selectedActivities.iterator();
        	while(selectedActIterator.hasNext()) {            	               	
                String selectedAct = selectedActIterator.next();
                StringTokenizer tokenizer = new StringTokenizer(selectedAct, "-");
                ArrayList<String> indexes = new ArrayList<String>(2);
                while(tokenizer.hasMoreTokens()) {
                	String token = tokenizer.nextToken();
                	indexes.add(token);
                }
                
           	    int startIndex = -1;
                int endIndex = -1;
                if(indexes.size() > 1) {
                	startIndex = Integer.valueOf(indexes.get(0));
                	endIndex= Integer.valueOf(indexes.get(1));
                } else if(indexes.size() > 0) {
                	startIndex = Integer.valueOf(indexes.get(0));
                	endIndex = startIndex;
                }
                
                for(int i=startIndex; i<=endIndex; i++ ) {
                	 try {
                	 gChart.getTable().addRowSelectionInterval(startIndex, endIndex);
                	 } catch(Exception e){
         				
         			}
                     
                }
            }
        }  
        else {
        	gChart.getTable().getSelectionModel().clearSelection();
        }
    }
    
    /**
     * Works in two passes. The first walks the existing columns from last to first, keeping only
     * the always-visible ones (retitled) and removing the rest. The second walks the configured
     * property names in order, adding a CustomActivityColumn for each non-always-visible property
     * shown in the table, and moving each column to slot showcolindex. The configured order
     * therefore sets the left-to-right order of the columns.
     */
    private void addCustomerColumnsForActivity(){
    	IlvJTable atable = this.gChart.getTable();
    	Iterator namesIterator = this.ganttConfigInfo.getActivityPropertyNames();
    	int noOfColumns = atable.getColumnCount();
    	
    	if (noOfColumns > 0) {
    		int noOfColumnsToRemove = noOfColumns;
    		for(int i=0;i<noOfColumnsToRemove;i++){
    			// Walking from the end keeps the indexes still to be visited valid after a
    			// removal; with 5 columns, i=0 reads index 4 and i=4 reads index 0.
    			TableColumn tc = atable.getColumn(noOfColumns-1-i);
    			// The identifier is cast to String, so a column with a non-String identifier
    			// throws ClassCastException.
    			String activitypropname = (String)(tc).getIdentifier();
    			
    			// The start and end columns carry the identifiers "Start" and "End";
    			// map them to the property names and commit typed values when the editor loses focus
    			if(activitypropname.equals("Start")){
    				// The built-in identifiers "Start", "End" and "Name" are mapped to the
    				// property names startTime, endTime and name before the config lookup.
    				activitypropname = "startTime";
    				TableCellEditor tce = tc.getCellEditor();
    				if(tce instanceof IlvTextFieldTableEditor){
    					final IlvTextFieldTableEditor editor = (IlvTextFieldTableEditor)tce;
    					// When the editor loses focus, its text is written into the cell under the
    					// editor's top-left corner, so a typed value is kept even without pressing
    					// Enter. Row and column come from the editor's bounds rather than from
    					// stored indexes.
    					editor.addFocusListener(new FocusListener(){

							public void focusGained(FocusEvent e) {
								//no need to implement
							}

							public void focusLost(FocusEvent e) {
								Rectangle r = editor.getBounds();
		    					int row = atable.rowAtPoint(new Point((int)r.getX(),(int)r.getY()));
		    					int col = atable.columnAtPoint(new Point((int)r.getX(),(int)r.getY()));
		    					atable.setValueAt(editor.getText(), row, col);
							}
        				});
    				}
    				
    			} else if(activitypropname.equals("End")){
    				activitypropname = "endTime";
    				TableCellEditor tce = tc.getCellEditor();
    				if(tce instanceof IlvTextFieldTableEditor){
    					final IlvTextFieldTableEditor editor = (IlvTextFieldTableEditor)tce;
    					editor.addFocusListener(new FocusListener(){

							public void focusGained(FocusEvent e) {
								//no need to implement
							}

							public void focusLost(FocusEvent e) {
								Rectangle r = editor.getBounds();
		    					int row = atable.rowAtPoint(new Point((int)r.getX(),(int)r.getY()));
		    					int col = atable.columnAtPoint(new Point((int)r.getX(),(int)r.getY()));
		    					atable.setValueAt(editor.getText(), row, col);
							}
        				});
    				}
    				
    			} else if(activitypropname.equals("Name")){
    				activitypropname = "name";
    			}
    					
    			// A property with no config info, or one that is not always visible, sends the
    			// column to the else branch and removes it.
    			IMXActivityPropertyInfo actproptinfo = this.ganttConfigInfo.getActivityPropertyInfo(activitypropname);
    			if(actproptinfo!=null && actproptinfo.isAlwaysVisible()) {
    				if(actproptinfo!=null) {
    					if(actproptinfo.isAlwaysVisible()){
    						if (activitypropname.equals("name")) {
    							Object namecolumn = tc.getIdentifier();
    							tc.setHeaderValue(SKDUtility.removeMarkers(SKDUtility.removeMarkers(actproptinfo.getTitle())));
    							
                    			// The name column's tree gets a render policy whose isEditable
                    			// always returns false, so activity names cannot be edited in
                    			// place.
                    			IlvTreeColumn treeColumn = atable.getTreeColumn(atable.getColumn(namecolumn));
                    			treeColumn.setRenderPolicy(new IlvJTreeStringRenderPolicy(new IlvActivityNameProperty()){
                    				public boolean isEditable(IlvHierarchyNode node){
                    					return false;
                    				}
                    			
                    			
                    			});
							} else
								tc.setHeaderValue(SKDUtility.removeMarkers(SKDUtility.removeMarkers(actproptinfo.getTitle())));
    					}
    				}
    			}
    			else
    				atable.removeColumn(tc);
    	    }
    	} 
    	// Next display slot to fill from the left; it advances once for each column placed by this
    	// pass.
    	int showcolindex=0;
    	while(namesIterator.hasNext()){
    		String activitypropname = (String)namesIterator.next();
    		
    		IMXActivityPropertyInfo actproptinfo = this.ganttConfigInfo.getActivityPropertyInfo(activitypropname);
    		
    		// Assumes every name returned by getActivityPropertyNames has property info; a null
    		// info throws NullPointerException here.
    		if(!actproptinfo.isAlwaysVisible()) {
    			if(actproptinfo.showTable()){
    				CustomActivityColumn cac = new CustomActivityColumn(SKDUtility.removeMarkers(actproptinfo.getTitle()),activitypropname);
    				cac.setPropertyName(activitypropname);
    				cac.setHasAppLink(actproptinfo.hasApplink());
    				atable.addColumn(cac);
    				
    				// A new column is appended at the end, so it is moved left to the current slot
    				// whenever it landed past it.
    				if(cac.getColumnIndex()> showcolindex){
    					atable.moveColumn(cac.getColumnIndex(), showcolindex);
    				}
    				IlvJTableColumn col = atable.getTableColumn(showcolindex);
    				setDisplayFormatForColum(atable, col,actproptinfo);
    				showcolindex++;
    					
	            	// The HIGHLIGHTED column is fixed at 10 pixels, cannot be resized and has no
	            	// cell editor.
	            	if(activitypropname.equals("HIGHLIGHTED")) {
	            		HighlightColumnRenderer desCell = new HighlightColumnRenderer();
	            		atable.getColumn(activitypropname).setCellRenderer(desCell);
	            		
	            		(cac.getColumn()).setPreferredWidth(10);
	            		(cac.getColumn()).setResizable(false);
	            		(cac.getColumn()).setCellEditor(null);
						((cac.getColumn())).setMaxWidth(10);
						((cac.getColumn())).setMinWidth(10);
						
	            	}  else if(activitypropname.equals("STATUS")) {
	            	     // Without status colors the STATUS column keeps the renderer the column
	            	     // already has.
	            	     if(skdu.usingStatusColors()) {
	            	    	StatusColumnRenderer desCell = new StatusColumnRenderer();
		            		atable.getColumn(activitypropname).setCellRenderer(desCell);
	            	     }
	            	} else if(activitypropname.equals("WOPRIORITY")) {
	            	    PriorityColumnRenderer desCell = new PriorityColumnRenderer();
	            		atable.getColumn(activitypropname).setCellRenderer(desCell);
	            	}
	            	else if(actproptinfo.getDataType()==3 ||
	            			actproptinfo.getDataType()==4 || actproptinfo.getDataType()==5){
	            		SKDDefaultDateColumnRenderer dateRenderer = new SKDDefaultDateColumnRenderer();
	            		atable.getColumn(activitypropname).setCellRenderer(dateRenderer);
	            	} else if(actproptinfo.hasApplink()){
	            		AppLinkCellRenderer cellRenderer = new AppLinkCellRenderer();
	            		cac.getColumn().setCellRenderer(cellRenderer);
	            	} else { // Default renderer for other columns
	            		SKDDefaultTableCellRenderer defRenderer = new SKDDefaultTableCellRenderer();
	            		atable.getColumn(activitypropname).setCellRenderer(defRenderer);
	            		
	            	}
    			}
    		} else {
    			// Always-visible properties map back to the built-in identifiers; JTable.getColumn
    			// throws IllegalArgumentException if no column carries the identifier.
    			String identifier = activitypropname;
    			if (activitypropname.equals("startTime")) {
                    identifier = "Start";
                } else if (activitypropname.equals("endTime")) {
                    identifier = "End";
                } else if (activitypropname.equals("name")) {
                    identifier = "Name";
                	
                }
    			
				TableColumn alwaysvisiblecol = atable.getColumn(identifier);
				if(atable.getColumnIndex(alwaysvisiblecol)> showcolindex){
					atable.moveColumn(atable.getColumnIndex(alwaysvisiblecol), showcolindex);
				
				}
				// Start and End columns are replaced by a CustomDateStringColumn that shares the
				// old column's property and header. The new column is removed, appended and moved
				// back to the old index, so its position is kept.
				if(identifier.equals("Start") || identifier.equals("End")){
					int originalIndex = atable.getColumnIndex(alwaysvisiblecol);
					String headerValue = (String) atable.getColumn(identifier).getHeaderValue();
					
	    			IlvStringColumn strCol = (IlvStringColumn) atable.getTableColumn(originalIndex);
	    			CustomDateStringColumn dateCol = new CustomDateStringColumn(headerValue,strCol.getProperty(),identifier){
	    				// A date cell is editable only for a non-PM activity whose ID is not
	    				// "ROOT" (any case), that is neither dummy nor read-only, and that has no
	    				// children in the chart's current model.
	    				public boolean isEditable(IlvHierarchyNode row) {
	    					MXActivity activity = (MXActivity) row;
			        		Boolean isreadonly = (Boolean)activity.getProperty("_READONLY");
			        		String id = activity.getID();
			       			Boolean dummy = ((Boolean)activity.getProperty("_DUMMY"));
			       			IlvGanttModel model = gChart.getGanttModel();
			       			boolean hasChildren = IlvGanttModelUtil.hasChildren(model, row);
			        		
	                    	if (activity.getObjectName()!=null && activity.getObjectName().equals("PM")){
	                    		return false;
	                    	}
	                   		if(id.equalsIgnoreCase("ROOT") || ((dummy!=null) && dummy) || (isreadonly!=null && isreadonly.equals(Boolean.TRUE)) || hasChildren){
	                   	   		return false;
	                   		}
	                   		return true;
	                    }
	    				
	    			};
	    			atable.removeColumn(alwaysvisiblecol);
	    			atable.addColumn(dateCol);
	    			atable.moveColumn(atable.getColumnIndex(dateCol), originalIndex);
	    			
	    			// Editors and renderers for the replaced start and end date columns
	    			if(identifier.equals("Start")){
	    				// The Start and End columns are looked up again by identifier, which now
	    				// finds the replacement columns, and get their own editors and renderers.
	    				SKDStartDateCellEditor dateCellEditor = new SKDStartDateCellEditor();
	    				atable.getColumn(identifier).setCellEditor(dateCellEditor);
	    				SKDStartDateColumnRenderer dateCell = new SKDStartDateColumnRenderer();
	    				atable.getColumn(identifier).setCellRenderer(dateCell);
	    			}
	    			if(identifier.equals("End")){
	    				SKDEndDateCellEditor dateCellEditor = new SKDEndDateCellEditor();
	    				atable.getColumn(identifier).setCellEditor(dateCellEditor);
	    				SKDEndDateColumnRenderer dateCell = new SKDEndDateColumnRenderer();
	    				atable.getColumn(identifier).setCellRenderer(dateCell);
	    			}
	    			
				}
    			// Applies the date or number format to whatever column now sits in the current
    			// slot.
    			IlvJTableColumn col = atable.getTableColumn(showcolindex);
    			setDisplayFormatForColum(atable, col,actproptinfo);
    			
    		
    			if(identifier.equals("Name")){
		    		DescriptionCellRenderer desCell = new DescriptionCellRenderer();
		    		// The Name column's tree, not the table column, gets the description renderer.
		    		IlvTreeColumn treeColumn = atable.getTreeColumn(atable.getColumn("Name"));
		    		treeColumn.getTree().setCellRenderer(desCell);
		    	} 
    			showcolindex++;

    		}

    	}
    	
    
	}
    
    /**
     * Types 3, 4 and 5 set the SKDUtility date format for that type on a formatted time property
     * and then fall through to the number step. Types 6, 8, 9 and 11 skip the date step. Every
     * other type returns untouched. The number step acts only on a formatted number property,
     * giving it the user locale's NumberFormat; under a German locale, 1234.5 then shows as
     * "1.234,5". columnUpdated refreshes the column after each change.
     */
    private void setDisplayFormatForColum(IlvJTable table,IlvJTableColumn column,IMXGanttPropertyInfo actproptinfo){
    	switch (actproptinfo.getDataType()) {
		// date and time types
		case 3:
		case 4:
		case 5:
			if(column instanceof IlvStringColumn){
    			IlvStringColumn strCol = (IlvStringColumn) column;
    			if(strCol.getProperty() instanceof IlvFormattedTimeProperty){
    				IlvFormattedTimeProperty timeProperty = (IlvFormattedTimeProperty) strCol.getProperty();
    				int propdataType = actproptinfo.getDataType();
    				timeProperty.setFormat(skdu.getDateFormat(propdataType));
    				strCol.columnUpdated();
    			}
    		}
			break;
    	case 6:
    	case 8:
    	case 9:
    	case 11:
    		break;
    	default:		
    		//Do not modify default renderer for any other columns
    		return;
    	}
		if(column instanceof IlvStringColumn){
			IlvStringColumn strCol = (IlvStringColumn) column;
			if(strCol.getProperty() instanceof IlvFormattedNumberProperty){
				IlvFormattedNumberProperty numProperty = (IlvFormattedNumberProperty) strCol.getProperty();
				numProperty.setFormat(NumberFormat.getInstance(skdu.getUserLocale()));
				strCol.columnUpdated();
			}
		}
    }
    
    public IlvGanttChart getGanttChart(){
    	return this.gChart;
    }
    
    public boolean isStylable() {
        return true;
    }
    
    protected void setSelectedImpl(Object obj, boolean selected) {
    }
    /**
     * Forwards the chart selection's source and selected flag to the base view's handler.
     */
    public void selectionChanged(SelectionEvent event) {
        super.selectionChanged(event.getSource(), event.isObjectSelected());
    }
    
    protected void deSelectAllImpl() {
    }
    
    /**
     * On every press, markers for the previous selection are cleared and redrawn for the
     * activities selected at that moment. A menu opens only for a button-2 or meta press; in AWT,
     * META_MASK has the same value as BUTTON3_MASK, so a right-button press matches too. Action
     * items are added first, then app links for the clicked cell.
     */
    private void addMouseListenerForActivityTable() {
        IlvJTable table = this.gChart.getTable();
        table.addMouseListener(new MouseAdapter() {
           
    	    public void mousePressed(MouseEvent e) {
                clearFixedTimeIndicators();
                int len = gChart.getSelectedActivities().length;
                for (int i = 0;i < len; i++)
                	createTimeIndicators(gChart.getSelectedActivities()[i]);
            	int nModifier = e.getModifiers();
                if (((nModifier & InputEvent.BUTTON2_MASK) != 0) || ((nModifier & InputEvent.META_MASK) != 0)) {
                    IlvJTable table = (IlvJTable) e.getSource();
                    int menurow = table.rowAtPoint(e.getPoint());
                    int selectedcolumn = table.columnAtPoint(e.getPoint());
                    int selectedrow = table.getSelectedRow();
                    int selectedrows = table.getSelectedRowCount();
                    // A press on a row inside a multi-row selection keeps that selection.
                    // Otherwise the selection moves to the pressed row: with rows 2 to 4 selected,
                    // a press on row 3 keeps all three, while a press on row 7 leaves only row 7
                    // selected.
                    if(menurow!= selectedrow &&
                    		(selectedrows==1
                    		|| (!table.isRowSelected(menurow)))){
                    		
                    		if(selectedrow!=-1) {
                    			table.removeRowSelectionInterval(selectedrow,selectedrow);
                    		}
                    		table.setRowSelectionInterval(menurow, menurow);
                    		selectedrow = menurow;
	                	}
                    selectedrows = table.getSelectedRowCount();
                    String activitypropname = (String) table.getColumn(selectedcolumn).getIdentifier();
                    
                    // The column identifier is tried as a property name first, then the header
                    // text is tried instead.
                    IMXActivityPropertyInfo actproptinfo = ganttConfigInfo.getActivityPropertyInfo(activitypropname);
                    if(actproptinfo == null){
                    	actproptinfo = ganttConfigInfo.getActivityPropertyInfo((String) table.getColumn(selectedcolumn).getHeaderValue());
                    }
                    
                    // The value is read from the selected row, which after the step above is the
                    // pressed row in the single-row case.
                    Object objattrvalue = table.getValueAt(selectedrow, selectedcolumn);
                    String attrvalue = objattrvalue==null?"":objattrvalue.toString();
                    
                    // With BIDI enabled, direction markers are stripped so the link value is sent
                    // without them.
                    if(GanttAndResourceUsageView.this.skdu !=null && GanttAndResourceUsageView.this.skdu.isBIDIEnabled()){
                    	 attrvalue = SKDUtility.removeMarkersForApplink(attrvalue);
                    }
                    
                    JPopupMenu popupmenu = new JPopupMenu();
                    IlvActivity[] selectedactivitys = gChart.getSelectedActivities();
                    
                    addActionMenuItems(popupmenu, selectedactivitys, GanttAndResourceUsageView.this.skdu.getApplet().getProjectid());
                    // App-link items are added only for a single selected row, a column with app
                    // links and a non-empty cell value.
                    if (selectedrows==1  && actproptinfo !=null && actproptinfo.hasApplink() && attrvalue !=null && !attrvalue.equals("")) {
                        IlvActivity selectedactivity = gChart.getSelectedActivities()[0];
	                    	long objectid = 0;
	                    	String objectname = "";
	                    	HashMap<String, String> applinklist = null;
	                    	String applinkobject = null;
	                    	String attrname = activitypropname;
                        if (selectedactivity !=null) {
                            MXActivity activity = (MXActivity)selectedactivity;
                            objectname =(String) activity.getProperty("_REFOBJECTNAME");
                            // The activity must carry an _OBJECTID Long; a missing value makes the
                            // unboxing throw NullPointerException.
                            objectid =((Long) activity.getProperty("_OBJECTID")).longValue();
                            applinkobject = activity.getApplinkObject(activitypropname);
                            applinklist = activity.getApplinkAppList(activitypropname);
                            attrname = actproptinfo.getAttrName(objectname);
                        }
                        // When the activity has no link object or no link list of its own, the
                        // config-level links for its object name are used instead.
                        if((applinkobject==null) || (applinklist==null) || applinklist.isEmpty()){
                        	applinklist = actproptinfo.getApplinkAppList(objectname);
                        	applinkobject = actproptinfo.getApplinkObject(objectname);
                        }
                        if(applinklist!=null && !applinklist.isEmpty()){
                        	constructPopupMenu(popupmenu, applinklist, applinkobject,attrname,attrvalue,objectname,""+objectid);
                        }
                    }
                    
                    // In a mirrored GUI the menu is moved left by its preferred width, or by 200
                    // if the width is 0, so it opens to the left of the pointer. A press at x=500
                    // with a 180-pixel menu shows it at x=320.
                    int menulen = 0;
                    if(skdu.isGUIMirrored()){
                    	menulen = (int) popupmenu.getPreferredSize().getWidth();
                    	if(menulen==0){
                    		menulen = 200;
                    	}
                    }
                    popupmenu.show(table, e.getX()-menulen, e.getY());
                }
            }
        });
    }
    
    /**
     * Stores the link parameters in applinkvalues and adds one item per entry of applinklist,
     * captioned with the go caption and the app description and named after the app key. Linked
     * value and attribute are filled only when the link target object differs from the activity's
     * object, and are empty strings otherwise. Each handler reads applinkvalues at click time and
     * sends an "applink" event, printing any exception.
     */
    private void constructPopupMenu(JPopupMenu popupmenu,HashMap<String,String> applinklist,String applinkobject,String attributename,String attrvalue,String objectname,String objectid){
    	applinkvalues.clear();
    	applinkvalues.put("uniqueid", objectid);
		applinkvalues.put("objectname",objectname);
		String gocaption = skdu.getMessage("PopupmenuCaptionHYPERLINK");
		if(!objectname.equals(applinkobject)){
			applinkvalues.put("linkedvalue", attrvalue);
			applinkvalues.put("linkedattribute",attributename);
		} else {
			applinkvalues.put("linkedvalue", "");
			applinkvalues.put("linkedattribute","");
		}
        Iterator<String> appNameIterator = applinklist.keySet().iterator();
        while(appNameIterator.hasNext()){
        	String appname = appNameIterator.next();
        	String appdesc = applinklist.get(appname);
        	 JMenuItem menu1 = new JMenuItem(gocaption +" "+appdesc);
        	 // The item name carries the app key, which the handler reads back from the event
        	 // source as linkedapp.
        	 menu1.setName(appname);
        	 if(skdu.isGUIMirrored()){
  	         	menu1.setHorizontalAlignment(JMenuItem.RIGHT);
  	         	menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
  	         }
        	 menu1.addActionListener(new ActionListener() {
                 public void actionPerformed(ActionEvent e) {
                 	Hashtable<String,String> values = new Hashtable<String,String>();
                 	try{
                 	JMenuItem menuitem = (JMenuItem) e.getSource(); 
                 	 String appname = menuitem.getName();
                 	 values.put("uniqueid", GanttAndResourceUsageView.this.applinkvalues.get("uniqueid"));
                 	 values.put("objectname",GanttAndResourceUsageView.this.applinkvalues.get("objectname"));
					 values.put("linkedvalue", GanttAndResourceUsageView.this.applinkvalues.get("linkedvalue"));
					 values.put("linkedattribute",GanttAndResourceUsageView.this.applinkvalues.get("linkedattribute"));
					 values.put("linkedapp", appname);
					
					 SKDUtility.getSKDUtility().sendEvent("applink", GanttAndResourceUsageView.this.skdu.getAppName(), values);
              	} catch(Exception ex) {
              		ex.printStackTrace();
              	}   
                }
            });
        	popupmenu.add(menu1);
        }
    }
    
    
    /**
     * The first call only remembers the resource. Passing a different resource clears the earlier
     * highlights before switching, and the item highlights whatever resourceForHighlight is when
     * it is clicked.
     */
    protected void addHighlightMenuItem(JPopupMenu popupmenu,IlvResource resource)
	{
		if (resourceForHighlight == null) {
            resourceForHighlight = resource;
        } 	
        if (resource != resourceForHighlight) {
        	clearHighlightedActivities();
        	resourceForHighlight = resource;
        }
        JMenuItem menu1 = new JMenuItem(skdu.getMessage("indicate"));
        menu1.setName("highlight");
        if(skdu.isGUIMirrored()){
	         	menu1.setHorizontalAlignment(JMenuItem.RIGHT);
	         	menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	    }
			menu1.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                    highlightActivities();
	                }
	            });
			popupmenu.add(menu1);
	}
    
    /**
     * Scratch map, refilled for each action in addActionMenuItems and read back within the same
     * pass.
     */
    private Hashtable<String,String> skdactionvalues = new Hashtable<String,String>();
    IlvActivity[] selectedactivityrows;
    SKDActionInfo pmactionsValue = null;
    /**
     * The action values, the selected rows and the current action are stored in fields, and each
     * pass of the loop overwrites them. The click handlers use the values of the action that built
     * the item, copied when the item is created. An item is added only when at least one selected
     * activity has the action's object name and has that action enabled.
     */
    protected void addActionMenuItems(JPopupMenu popupmenu,IlvActivity[] selectedactivitys,String projectid) {
    	 // No action info at all gives no action items. A non-empty map is assumed to contain an
    	 // "SKDACTIVITY" entry.
    	 HashMap<String, HashMap<String, SKDActionInfo>> skdactioninfo = skdu.getSkdActionInfo();
    	 if(skdactioninfo.isEmpty()) {
    		 return;
    	 }
    	 selectedactivityrows = selectedactivitys;
    	 HashMap<String, SKDActionInfo> skdactivityactions = skdactioninfo.get("SKDACTIVITY");
    	 Iterator actions = skdactivityactions.values().iterator();
    	 while (actions.hasNext()) {
   		   pmactionsValue  = (SKDActionInfo) actions.next();
   		   if(pmactionsValue != null){
   			   boolean thisactionenabled = false;
   			   skdactionvalues.clear();
   			   skdactionvalues.put("projectid", projectid);
   			   skdactionvalues.put("skdobjectname", pmactionsValue.getSKDObjectName());
   			   skdactionvalues.put("objectname", pmactionsValue.getObjectName());
			   skdactionvalues.put("actionname", pmactionsValue.getActionName());
			   String curprojectid = skdactionvalues.get("projectid");
			   String skdobjectname = "SKDACTIVITY";
			   String actionname = skdactionvalues.get("actionname");
			   String objectname = skdactionvalues.get("objectname");
			   // A fresh AppletAction is built for each action only to test enablement against the
			   // selected rows.
			   AppletAction action =  new AppletAction(curprojectid,actionname,objectname, skdobjectname);
			   final String menuprojectid = curprojectid;
			   final String menuactionname = actionname;
			   final String menuobjectname = objectname;
			   int i = 0 , total = selectedactivityrows.length;
			   skdu.logDebugMessage("selectedactivityrows: total "+total);
			   skdu.logDebugMessage("selectedactivityrows: i "+i);
			   // Stops at the first selected activity whose _OBJECTNAME matches the action's
			   // object name (ignoring case) and for which the action is enabled. With three rows
			   // where only the second matches, the item is still added.
			   for ( ; i < total ; i++ ) {
				    MXActivity currentActivity = (MXActivity)selectedactivityrows[i];
				    if(objectname!=null && objectname.equalsIgnoreCase((String)currentActivity.getProperty("_OBJECTNAME"))  && action.isActionEnabled(currentActivity)) {
				    	thisactionenabled = true;
				    	break;
				    }
			   }	  
			   if(thisactionenabled) {
	   		       JMenuItem menu1 = new JMenuItem(pmactionsValue.getTitle());
	               menu1.setName(pmactionsValue.getActionName());
	               if(skdu.isGUIMirrored()){
			         	menu1.setHorizontalAlignment(JMenuItem.RIGHT);
			         	menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			       }
				   // The click handler reads selectedactivityrows when clicked, so it acts on the
				   // rows stored by the latest addActionMenuItems call. It collects the object IDs
				   // of matching rows, marks each with _ACTIONINPROGRESS true and invokes the
				   // action on the whole list. The finally block resets the flag on each marked
				   // activity even if invokeAction throws. The wait cursor is shown around the
				   // whole handler.
				   menu1.addActionListener(new ActionListener() {
				       public void actionPerformed(ActionEvent e) {
				       SKDViewerApplet skdviewapplet = skdu.getApplet();
		    		   skdviewapplet.getTopLevelAncestor().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    			   int i = 0 , total = selectedactivityrows.length;
		    			   skdu.logDebugMessage("selectedactivityrows: total "+total);
		    			   skdu.logDebugMessage("selectedactivityrows: i "+i);
		    			   ArrayList<String>  reforcastpmlist = new ArrayList<String>();
		    			   HashMap<String, IlvGeneralActivity> enabledPMMap = new HashMap<String, IlvGeneralActivity>();
		    			   String projectid = menuprojectid;
		    			   String skdobjectname = "SKDACTIVITY";
		    			   String actionname = menuactionname;
		    			   String objectname = menuobjectname;
		    			   AppletAction action =  new AppletAction(projectid,actionname,objectname, skdobjectname);
		    			   for ( ; i < total ; i++ ) {
				    		    MXActivity currentActivity = (MXActivity)selectedactivityrows[i];
	   						    if(objectname!=null && objectname.equalsIgnoreCase((String)currentActivity.getProperty("_OBJECTNAME"))  && action.isActionEnabled(currentActivity)) {
	   						    	// IDs are kept as strings both in the list sent to the action
	   						    	// and as keys that map back to each activity for the finally
	   						    	// step.
	   						    	Long id = (Long) currentActivity.getProperty("_OBJECTID");
	   			   					reforcastpmlist.add(id.toString());
	   			   					currentActivity.setProperty("_ACTIONINPROGRESS", Boolean.valueOf(true));
	   			   					enabledPMMap.put(id.toString(), currentActivity);
	   						    }
		    			   }
		    			   if(!reforcastpmlist.isEmpty()) {
		    				   try {
		    					 //Try to invoke action on the selected activity if any.
		    					   	action.invokeAction(reforcastpmlist,true);
		    				    
	   			      			} finally {
	   			      				Iterator<String> pms = reforcastpmlist.iterator();
	   			      				while(pms.hasNext()){
	   			      					String pmobjectid = pms.next();
				    					IlvGeneralActivity pmactivity = enabledPMMap.get(pmobjectid);
				    					MXActivity pm = (MXActivity)pmactivity;
				    					pm.setProperty("_ACTIONINPROGRESS", Boolean.valueOf(false));
	   			      				}
				    			    	
	   			      			}
		    			   }
		    			   skdviewapplet.getTopLevelAncestor().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				        }
				    });
		           popupmenu.add(menu1);	   
         	  }
   		   }
    	 }  
    }
    
    /**
     * Marks the activity of each reservation on resourceForHighlight with _HIGHLIGHTED true and
     * records it so removeHighlightFromActivities can undo the flag. The list is appended to
     * without being cleared first. The table is repainted so the changed flags show.
     */
    private void highlightActivities() {
    	if (highlightedActivities == null) {
    		highlightedActivities = new ArrayList<MXActivity>();
    	}
    	
    	// Search through reservations on this resource and set the activity to be highlighted
    	Iterator reservations = getViewer().getAppletModel().getMXGanttModel().reservationIterator(resourceForHighlight);
    	while (reservations.hasNext()) {
    		IlvReservation reservation = (IlvReservation)reservations.next();
    		MXActivity activity = (MXActivity)reservation.getActivity();
    		highlightedActivities.add(activity);
    		activity.setProperty("_HIGHLIGHTED", new Boolean(true), true);
    	}
    	gChart.getTable().repaint();
    }
    
    /**
     * Resets highlights and forgets the resource only when both a list and a resource exist; the
     * table is repainted in every case.
     */
    private void clearHighlightedActivities() {
    	if (highlightedActivities != null && resourceForHighlight != null) {
    		removeHighlightFromActivities();
    		resourceForHighlight = null;
    	}
    	 gChart.getTable().repaint();
    }
    
    /**
     * Sets _HIGHLIGHTED false on every recorded activity, then empties the list.
     */
    private void removeHighlightFromActivities() {
    	if (highlightedActivities == null) return;
    	
    	Iterator oldActivities = highlightedActivities.iterator();
    	while (oldActivities.hasNext()) {
    		MXActivity activity = (MXActivity)oldActivities.next();
    		activity.setProperty("_HIGHLIGHTED", new Boolean(false), true);	
    	}
    	highlightedActivities.clear();
    }
   
    /**
     * Every activity graphic inserted into the sheet manager is passed to
     * updateReadonlyActivityGraphic, so locks are applied as graphics are created.
     */
    public void contentsChanged(ManagerContentChangedEvent evt) {
    	if(evt instanceof ObjectInsertedEvent){
	    	ObjectInsertedEvent insertedEvt = (ObjectInsertedEvent) evt;
	    	if(insertedEvt.getGraphicObject() instanceof IlvActivityGraphic){
		    	IlvActivityGraphic ag = (IlvActivityGraphic) insertedEvt.getGraphicObject();
		    	updateReadonlyActivityGraphic(ag);
	    	} 
	      }    
    }
       
    /**
     * Activities with an object name other than "PM" are locked when _READONLY is true. PM
     * activities, and those with no object name, are locked when LOCKED is true. Locking makes the
     * graphic not editable, not selectable and not movable in the manager.
     */
    public void updateReadonlyActivityGraphic(IlvActivityGraphic ag){
    			IlvActivity activity = ag.getActivity();
    	    	IlvManager manager = getGanttChart().getGanttSheet().getManager();
    		IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
    		Object objectName = gActivity.getProperty("_OBJECTNAME");
    		if(objectName!=null && !objectName.equals("PM")){
	    		Boolean isreadonly = (Boolean)gActivity.getProperty("_READONLY");
	    		if(isreadonly!=null && isreadonly.booleanValue()){
	    			manager.setEditable(ag,false);
		        	manager.setSelectable(ag,false);
		        	manager.setMovable(ag,false);
		        }
    		} else {
    			if(gActivity!=null){
    				Boolean pmLocked = (Boolean)gActivity.getProperty("LOCKED");
		    		if(pmLocked != null && pmLocked.booleanValue()){
		    			manager.setEditable(ag,false);
			        	manager.setSelectable(ag,false);
			        	manager.setMovable(ag,false);
			        }
    			}
    			
    		}
    }
    
    public void createTimeIndicators(IlvActivity activity){
    	IlvGeneralActivity gActivity = (IlvGeneralActivity) activity;
    	Date sneConstraintDate = (Date) gActivity.getProperty("SNECONSTRAINT");
    	Date fnlConstraintDate = (Date) gActivity.getProperty("FNLCONSTRAINT");
		if(sneConstraintDate!=null && fnlConstraintDate!=null){
			IlvGanttSheet sheet = gChart.getGanttSheet();
			IlvLine line = new IlvLine(0, 0, 0, 100);
			line.setLineWidth(4);
			float[] lineStyle = { 10, 15 };
			line.setLineStyle(lineStyle);
			sheet.setAntialiasing(true);
			
			CustomFixedTimeIndicator startTimeIndicator = new CustomFixedTimeIndicator(sneConstraintDate, line, skdu.getMessage("earlieststart"));
			startTimeIndicator.setForeground(skdu.decodeColor(skdu.getViewerProperty("timeindicator.line", "ff4444")));
			sheet.addTimeIndicator(startTimeIndicator);
			indicators.add(startTimeIndicator);
			
			CustomFixedTimeIndicator endTimeIndicator = new CustomFixedTimeIndicator(fnlConstraintDate, line, skdu.getMessage("latestfinish"));
			endTimeIndicator.setForeground(skdu.decodeColor(skdu.getViewerProperty("timeindicator.line", "ff4444")));
			sheet.addTimeIndicator(endTimeIndicator);
			indicators.add(endTimeIndicator);
		}
    }
    
    /**
     * Removes every recorded marker from the sheet. If an exception occurs, a message is printed
     * and the list is not cleared.
     */
    private void clearFixedTimeIndicators(){
    	try{
    		Iterator indicatorIterator = indicators.iterator();
			while(indicatorIterator.hasNext()){
	    		CustomFixedTimeIndicator indicator = (CustomFixedTimeIndicator) indicatorIterator.next();
	    		gChart.getGanttSheet().removeTimeIndicator(indicator);
	    		indicator = null;
	    	}
			indicators.clear();
    	} catch(Exception e){
    	 System.out.println("Exception in clearFixedTimeIndicators");	
    	}
	}
    
    /**
     * A null event is ignored. A null source clears the markers and draws them again for a type 1
     * activity graphic. Any source other than SKDGanttSelectInteractor clears the markers and
     * enables the insert and delete constraint actions. Events from that interactor draw markers
     * for type 1 without clearing first, and clear them for type 2.
     */
    public void selectionChanged(ManagerSelectionChangedEvent event) {
    if(event==null){
    	return;
    }
    if (event.getSource() == null){
    	clearFixedTimeIndicators();
    	if(event.getType()==1 && event.getGraphic() instanceof IlvActivityGraphic){
    		createTimeIndicators(((IlvActivityGraphic)event.getGraphic()).getActivity());
    	}
    	return;
    }
    
    if (!(event.getSource() instanceof SKDGanttSelectInteractor)){
    	clearFixedTimeIndicators();
    	ViewerAbstractAction actionIns = skdu.getApplet().getViewer().getAction("Action.InsertConstraint");
		ViewerAbstractAction actionDel = skdu.getApplet().getViewer().getAction("Action.DeleteConstraint");
		actionIns.setEnabled(true);
		actionDel.setEnabled(true);
    	return;
    }
    	
	if(event.getType()==1 && event.getGraphic() instanceof IlvActivityGraphic){
		createTimeIndicators(((IlvActivityGraphic)event.getGraphic()).getActivity());
    }
    
    if(event.getType()==2){
    	clearFixedTimeIndicators();
    }
  }
	
    /**
     * Sets _SNEFLNCONSTRAINTVIOLATED when both constraints exist and the start is before SNE or
     * the end is after FNL, and clears it otherwise. With SNE the 5th and FNL the 10th, a start on
     * the 4th gives true, while the 6th to the 9th gives false. Both startTime and endTime must be
     * set when the constraints are, or before/after throws NullPointerException.
     */
    public void activityGraphicUpdated(ActivityGraphicInteractorEvent event) {
    	IlvActivityGraphic ag = event.getActivityGraphic();
    	IlvActivity activity = ag.getActivity();
    	IlvGeneralActivity gActivity = (IlvGeneralActivity) activity;
    	Date sneConstraintDate = (Date) gActivity.getProperty("SNECONSTRAINT");
    	Date fnlConstraintDate = (Date) gActivity.getProperty("FNLCONSTRAINT");
    	Date startDate = (Date) gActivity.getProperty("startTime");
    	Date endDate = (Date) gActivity.getProperty("endTime");
    	if((sneConstraintDate!=null && fnlConstraintDate!=null) &&
    			(startDate.before(sneConstraintDate) || endDate.after(fnlConstraintDate)))
    	{
    		if(gActivity instanceof MXActivity)
    		((MXActivity)gActivity).setProperty("_SNEFLNCONSTRAINTVIOLATED", Boolean.TRUE,true);
    	} else
    	{
    		if(gActivity instanceof MXActivity)
        		((MXActivity)gActivity).setProperty("_SNEFLNCONSTRAINTVIOLATED", Boolean.FALSE,true);
    	}
        	
	}
    
	private IlvTimeScale createAdjustableTimeScale()
	{
        IlvGanttTimeScale timescale = new IlvGanttTimeScale();
        return setUserLocaleForTimeScale(timescale);
	}
	
	/**
	 * Assumes rows 1 to 6 are year, quarter, month, week, day and hour; the casts throw
	 * ClassCastException for any other layout. Row 4 is replaced by a new SKDWeekTimeScaleRow on
	 * every call. The day and hour rows are reformatted only when SKDFormat has a date pattern,
	 * and the hour row then gets the time pattern.
	 */
	private IlvTimeScale setUserLocaleForTimeScale(IlvTimeScale timescale)
	{
        timescale.setLocale(skdu.getUserLocale());
        timescale.setTimeZone(skdu.getUserTimeZone());
        SKDFormat skdf = skdu.getSKDFormat();
        IlvYearTimeScaleRow yearRow = (IlvYearTimeScaleRow) timescale.getRow(1);
        yearRow.setTextPosition(3);
        
        IlvQuarterTimeScaleRow quarterRow = (IlvQuarterTimeScaleRow) timescale.getRow(2);
        quarterRow.setTextPosition(3);
        // Both the short and the long quarter strings use the "shortquarter" message.
        quarterRow.setQuarterShortString(skdu.getMessage("shortquarter")); 
        quarterRow.setQuarterLongString(skdu.getMessage("shortquarter")); 
        quarterRow.setAdditionalString(skdu.getMessage("long-quarter")+" ");
        
        IlvMonthTimeScaleRow monthRow = (IlvMonthTimeScaleRow) timescale.getRow(3);
        monthRow.setFormatString("MMMM");
        monthRow.setTextPosition(3);     
        
        SKDWeekTimeScaleRow weekRow = new SKDWeekTimeScaleRow();
        timescale.setRow(4, weekRow);
        weekRow.setTextPosition(3);
        weekRow.setFormatString("w");
        weekRow.setPrefix(skdu.getMessage("short-week")); 
        weekRow.setAdditionalString(skdu.getMessage("week")+" ");
          
        IlvDayTimeScaleRow dayRow = (IlvDayTimeScaleRow) timescale.getRow(5);
        dayRow.setTextPosition(3);
        if(skdf!=null && skdf.getDatePattern() != null) {
        	dayRow.setFormatString(skdf.getDatePattern());
        }
        
        IlvHourTimeScaleRow hourRow = (IlvHourTimeScaleRow) timescale.getRow(6);
        hourRow.setTextPosition(3);
        if(skdf!=null && skdf.getDatePattern() != null){
        	hourRow.setFormatString(skdf.getTimePattern());
        }
        
        return timescale;
	}
	
	/**
	 * Built on the first call from the chart, grid, time scale and scroll controller, and never
	 * rebuilt. A first call made before mainComponentAboutToBeAdded would keep null values for the
	 * fields that method sets.
	 */
	protected ResourceViewContext getResourceViewContext(){
		if(this.resourceViewContext==null){
			DefaultResourceViewContext defResourceViewContext = new DefaultResourceViewContext();
			defResourceViewContext.setGanttChart(this.gChart);
			defResourceViewContext.setNonWorkingHourGrid(this.nonWorkingHourGrid);
			defResourceViewContext.setTimeScale(this.timescale);
			defResourceViewContext.setTimeScrollController(this.timeScrollController);
			this.resourceViewContext = defResourceViewContext;
		}
		return this.resourceViewContext;
	}
	
	/**
	 * 	<p>Creates the resource views on the first call and returns the same map on later calls.</p>
	 *  @return Collection of resourceView objects  
	 */
	public Map<String,ResourceView> getResourceViews(){
		// Each view class is loaded through this class's loader and needs a public no-argument
		// constructor. Any failure, including Throwable, is caught and logged only in debug mode,
		// so that view is simply absent from the map. A later entry with a duplicate name replaces
		// the earlier one. HashMap iteration order, not configuration order, decides the order in
		// which views are attached and detached.
		if(this.resourceViewList==null){
			HashMap<String,ResourceView> rvList = new HashMap<String,ResourceView>();
			
			ISKDUIInfo skdUIInfo = SKDUtility.getSKDUtility().getApplet().getSKDUIInfo();
	    	Set<ISKDResourceViewInfo> resViewInfoList = skdUIInfo.getSKDResourceViewInfoSet();
	    	Iterator<ISKDResourceViewInfo> resViewInfoIterator = resViewInfoList.iterator();
	    	while(resViewInfoIterator.hasNext()){
	    		ISKDResourceViewInfo iskdResourceViewInfo = resViewInfoIterator.next();
	    		String viewName = iskdResourceViewInfo.getName();
	    		String className = iskdResourceViewInfo.getClassName();
	    		try{
	    		Class resViewClass = this.getClass().getClassLoader().loadClass(className);
	    		ResourceView resView = (ResourceView) resViewClass.newInstance();
	    		rvList.put(viewName, resView);
	    		} catch (Throwable t){
	    			if(skdu.isDebugMode()){
	    				skdu.logMessage("Failed to create Resource View.",t);
	    			}
	    		}
	    		
	    	}
	    	this.resourceViewList = rvList;
		}
		
		return this.resourceViewList;
	}
	
	/**
	 * Printing, print preview and print setup all act on the resource view whose tab is currently
	 * selected in the container.
	 */
	public void printResourceView(){
		ResourceView resourceView = this.resourceViewContainer.getSelectedResourceView();
		resourceView.print();
	}
	
	public void printPreviewResourceView(){
		ResourceView resourceView = this.resourceViewContainer.getSelectedResourceView();
		resourceView.printPreview();
	}

	public void printSetupResourceView(){
		ResourceView resourceView = this.resourceViewContainer.getSelectedResourceView();
		resourceView.printSetup();
	}
	
	/**
	 * Restores the model parked by detachGanttModelFromViewComponents and clears the field.
	 * Without a preceding detach, the chart is given a null model. If setting the model fails, the
	 * stack trace is printed and row selection is skipped. Saved rows are then reselected one by
	 * one, with any error swallowed. Every resource view is reattached last.
	 */
	public void attachGanttModelToViewComponents(){
		boolean setmodelfail = false;
		try {
			this.gChart.setGanttModel(this.gChartAttachedModel);
			this.gChartAttachedModel = null;
			this.gChart.expandAllRows();
		}catch(Exception ee){
			ee.printStackTrace();
			setmodelfail = true;
		} 
		
		try {
		
			if(!setmodelfail) {
				if(this.listOfSelectedActivityIndexes!=null){
					Iterator<Integer> selectedIndexIterator = this.listOfSelectedActivityIndexes.iterator();
					while(selectedIndexIterator.hasNext()){
						Integer selectedIndex = selectedIndexIterator.next();
						this.gChart.getTable().addRowSelectionInterval(selectedIndex, selectedIndex);
					}
				}
			}
		} catch(Throwable t){
			
		}
		
		Map<String,ResourceView> resourceViews = getResourceViews();
		Iterator<ResourceView> resViewIterator = resourceViews.values().iterator();
		while(resViewIterator.hasNext()){
			ResourceView resourceView = resViewIterator.next();
			resourceView.setResourceViewContext(this.getResourceViewContext());
			resourceView.attachGanttModelToViewComponents();
		}
	}
	
	/**
	 * Scans from the minimum to the maximum selected index and keeps the indexes actually
	 * selected. With rows 2, 3 and 6 selected, the scan covers 2 to 6 and stores [2, 3, 6]. An
	 * empty selection gives -1 for both bounds, so the single check fails and the list stays
	 * empty. The chart model is set to null before the resource views detach.
	 */
	public void detachGanttModelFromViewComponents(){
		this.gChartAttachedModel = this.gChart.getGanttModel();
		this.listOfSelectedActivityIndexes = new ArrayList<Integer>();
		ListSelectionModel actSelectionModel = this.gChart.getTable().getSelectionModel();
		int minSelectionIndex = actSelectionModel.getMinSelectionIndex();
		int maxSelectionIndex = actSelectionModel.getMaxSelectionIndex();
		for(int i = minSelectionIndex; i<=maxSelectionIndex; i++){
			if(actSelectionModel.isSelectedIndex(i)){
				this.listOfSelectedActivityIndexes.add(new Integer(i));
			}
		}
		this.gChart.setGanttModel(null);
		
		Map<String,ResourceView> resourceViews = getResourceViews();
		Iterator<ResourceView> resViewIterator = resourceViews.values().iterator();
		while(resViewIterator.hasNext()){
			ResourceView resourceView = resViewIterator.next();
			resourceView.setResourceViewContext(this.getResourceViewContext());
			resourceView.detachGanttModelFromViewComponents();
		}
	}

	/**
	 * Keeps combo item 0 and rebuilds the rest from the sortable properties shown in the table.
	 * Each entry's comparator goes into sorts at the same index as the combo item, so combo index
	 * n selects sorts[n]. The title falls back to the property name when it is null. The sorts
	 * array must hold one more slot than the number of sortable properties.
	 */
	private void addPropertyColumnsForComboBox(){
		
        //	 Remove items from combo, keeping the first one
   		while(skdu.getApplet().sortCombo.getItemCount()>1)
   		{
   			skdu.getApplet().sortCombo.removeItemAt(1);
   		}
   
		
		//Add items to combo	
		int index=0;			
    	Iterator namesIterator = this.ganttConfigInfo.getActivityPropertyNames();
    	while(namesIterator.hasNext()){
    		String activitypropname = (String)namesIterator.next();
    		IMXActivityPropertyInfo actproptinfo = this.ganttConfigInfo.getActivityPropertyInfo(activitypropname);
    		
    		if(actproptinfo.showTable() && actproptinfo.canBeSorted()){
    			index++;
    			String title = actproptinfo.getTitle();
    			if(title==null){
    				title =activitypropname;
    			}
    			skdu.getApplet().sorts[index]=new SortGanttModel.CustomActivityComparator(activitypropname);
    			skdu.getApplet().sortCombo.insertItemAt(title,index);
    			
    		}
    	}
   
	}
		
}
