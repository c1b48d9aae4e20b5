package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.filter.SKDActivityAttrFilter;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDResourceAttrFilter;
import com.ibm.tivoli.maximo.skd.applet.filter.SortGanttModel;
import com.ibm.tivoli.maximo.skd.applet.model.SKDViewerGanttModelWrapper;
import com.ibm.tivoli.maximo.skd.model.ActivityChange;
import com.ibm.tivoli.maximo.skd.model.ConstraintChange;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * The project's model in the viewer: the model read from the scheduler servlet, the same
 * activities in a model that tells the views of each change, and that model sorted and filtered
 * for the views. A change of an activity's times, and a constraint inserted or deleted, is sent
 * back to the servlet as the project's model changes, which the server keeps until the project is
 * saved.
 */
public class AppletGanttModel {

	private MXGanttModel mxGanttModel;
	private String projectId;
	private String servletURLBase;
	/**
	 * This model holds the same activities as mxGanttModel and tells its listeners of each change.
	 */
	private IlvDefaultGanttModel ganttModel = new IlvDefaultGanttModel();
	private SKDViewerGanttModelWrapper wrapper;
	private SKDActivityAttrFilter activityFilter = new SKDActivityAttrFilter();
	/**
	 * The view-facing layer: the wrapper, sorted, and filtered by activityFilter.
	 */
	private SortGanttModel sortAndFilterGanttModel;
	/** The last change id given to a constraint; the time the class was loaded at, so that viewers started again do not reuse ids. */
	private static long constraintChangeId = System.currentTimeMillis();

	public AppletGanttModel(MXGanttModel mxGanttModel, String projectId, String servletURLBase) {
		this.mxGanttModel = mxGanttModel;
		this.projectId = projectId;
		this.servletURLBase = servletURLBase;
		// A model without a root activity gets no activities copied.
		if (mxGanttModel.getRootActivity() != null) {
			ganttModel.setRootActivity(mxGanttModel.getRootActivity());
			copyActivities(mxGanttModel.getRootActivity());
		}
		if (mxGanttModel.getRootResource() != null) {
			ganttModel.setRootResource(mxGanttModel.getRootResource());
			copyResources(mxGanttModel.getRootResource());
		}
		// Added after the activities and resources that the constraints and reservations refer to.
		for (Iterator i = mxGanttModel.constraintIterator(); i.hasNext();)
			ganttModel.addConstraint((IlvConstraint) i.next());
		for (Iterator i = mxGanttModel.reservationIterator(); i.hasNext();)
			ganttModel.addReservation((IlvReservation) i.next());
		wrapper = new SKDViewerGanttModelWrapper(ganttModel);
		sortAndFilterGanttModel = new SortGanttModel(wrapper, activityFilter, new SKDResourceAttrFilter());
		// Listens on ganttModel, so every time change made through the views is sent.
		ganttModel.addActivityListener(new ActivityListener() {
			public void activityChanged(ActivityEvent event) {
				// The about-to-change event is skipped, so each change of times is sent once, with
				// its final times.
				if (event instanceof ActivityTimeIntervalEvent && !((ActivityTimeIntervalEvent) event).isAboutToChangeEvent())
					activityTimesChanged(event.getActivity());
			}
		});
	}

	/** The model of the project read from the servlet, as the signed-in session may read it. */
	public static AppletGanttModel load(String servletURLBase, String projectId, String uisessionid) throws IOException, ClassNotFoundException {
		// The session id travels in the query, so the servlet reads the project as that session.
		URL url = new URL(servletURLBase + "/project/" + projectId + "?uisessionid=" + uisessionid);
		try (InputStream in = url.openStream(); ObjectInputStream ois = new ObjectInputStream(in)) {
			return new AppletGanttModel((MXGanttModel) ois.readObject(), projectId, servletURLBase);
		}
	}

	/**
	 * Copies the activities below the parent. The root and the group rows (_DUMMY), which the
	 * server makes at its date, then span their children, so that the chart opens on the work.
	 */
	private void copyActivities(IlvActivity parent) {
		Date start = null;
		Date end = null;
		for (int i = 0; i < mxGanttModel.getChildActivityCount(parent); i++) {
			IlvActivity child = mxGanttModel.getChildActivity(parent, i);
			ganttModel.addActivity(child, parent);
			// The child is copied first, so a nested group row already spans its own children
			// before its times are read here.
			copyActivities(child);
			// For example, children from 1 to 3 and from 2 to 5 give the group 1 to 5.
			if (start == null || child.getStartTime().before(start))
				start = child.getStartTime();
			if (end == null || child.getEndTime().after(end))
				end = child.getEndTime();
		}
		boolean group = "ROOT".equals(parent.getID()) || (parent instanceof IlvGeneralActivity && ((IlvGeneralActivity) parent).getProperty("_DUMMY") != null);
		// A group without children keeps its own times. Ordinary activities are never resized.
		if (group && start != null)
			parent.setTimeInterval(new IlvTimeInterval(start, end));
	}

	private void copyResources(IlvResource parent) {
		for (int i = 0; i < mxGanttModel.getChildResourceCount(parent); i++) {
			IlvResource child = mxGanttModel.getChildResource(parent, i);
			ganttModel.addResource(child, parent);
			copyResources(child);
		}
	}

	public MXGanttModel getMXGanttModel() {
		return mxGanttModel;
	}

	public ArrayList<Date> getMergedWorkPeriod() {
		return mxGanttModel.getMergedWorkPeriod();
	}

	public SortGanttModel getSortAndFilterGanttModel() {
		return sortAndFilterGanttModel;
	}

	public SKDActivityAttrFilter getActivityFilter() {
		return activityFilter;
	}

	public String getProjectId() {
		return projectId;
	}

	/** Sends the activity, with its new times, to the servlet as a change of the project. */
	protected void activityTimesChanged(IlvActivity activity) {
		GanttModelChanges changes = new GanttModelChanges();
		changes.setProjectId(projectId);
		changes.addActivityChange(new ActivityChange(activity));
		try {
			sendModelChanges(changes);
		} catch (IOException e) {
			// The failure is only logged. The new times stay in the viewer and are not sent again.
			com.ibm.tivoli.maximo.skd.applet.util.SKDUtility.getSKDUtility().logMessage("The change of " + activity.getName() + " was not sent.", e);
		}
	}

	/** Adds a constraint between the activities, finish to start, and sends it to the servlet. */
	public IlvGeneralConstraint insertConstraint(IlvActivity from, IlvActivity to) {
		IlvGeneralConstraint constraint = new IlvGeneralConstraint(from, to, IlvConstraintType.END_START);
		// Marks a constraint that the viewer made itself.
		constraint.setProperty("_NEWCONSTRAINT", Boolean.TRUE);
		// as the server keeps a constraint the viewer inserts, so that a later delete finds it
		constraint.setProperty("_OBJECTNAME", "WOTASKRELATION");
		constraint.setProperty("_REFOBJECTNAME", "WOTASKRELATION");
		// Added in the viewer before sending, so a failed send leaves it shown but unknown to the
		// server.
		ganttModel.addConstraint(constraint);
		constraintChanged(constraint, "CONSTRAINTINSERTED");
		return constraint;
	}

	/** Removes the constraint and sends its removal to the servlet. */
	public void deleteConstraint(IlvGeneralConstraint constraint) {
		// Removed in the viewer even if the send then fails.
		ganttModel.removeConstraint(constraint);
		constraintChanged(constraint, "CONSTRAINTREMOVED");
	}

	/**
	 * Sends the constraint, with the operation done to it, to the servlet as a change of the
	 * project; the server merges the changes of one constraint by its change id.
	 */
	protected void constraintChanged(IlvGeneralConstraint constraint, String operation) {
		constraint.setProperty("OPERATION", operation);
		// The id is given only once per constraint, so the insert and a later removal of the same
		// constraint carry the same id.
		if (constraint.getProperty("_CONSTRAINTCHANGEID") == null)
			constraint.setProperty("_CONSTRAINTCHANGEID", Long.valueOf(++constraintChangeId));
		GanttModelChanges changes = new GanttModelChanges();
		changes.setProjectId(projectId);
		changes.addConstraintChange(new ConstraintChange(constraint));
		try {
			sendModelChanges(changes);
		} catch (IOException e) {
			com.ibm.tivoli.maximo.skd.applet.util.SKDUtility.getSKDUtility().logMessage("The change of a constraint of " + constraint.getFromActivity().getName() + " was not sent.", e);
		}
	}

	public void sendModelChanges(GanttModelChanges changes) throws IOException {
		// A new connection is opened for every change.
		HttpURLConnection connection = (HttpURLConnection) new URL(servletURLBase + "/modelchanges").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		// Closing the stream ends the request body before the response is read.
		try (ObjectOutputStream oos = new ObjectOutputStream(connection.getOutputStream())) {
			oos.writeObject(changes);
		}
		// Waits for the server's answer. The body is closed unread.
		int code = connection.getResponseCode();
		connection.getInputStream().close();
		// Any status other than 200 counts as refused, even another 2xx.
		if (code != 200)
			throw new IOException("The model changes were refused: " + code);
	}
}
