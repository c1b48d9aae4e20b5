/*
 * Runs a background loop that sends the latest pending gantt config changes to a
 * ConfigChangesSender away from the caller's thread. setConfigChanges stores the changes under the
 * shared lock and wakes the loop. The loop waits while nothing is pending, takes the pending
 * object out under the lock, then sends it without holding the lock. Only the newest object set
 * before a send is kept, and cancel sets a flag and wakes the loop so it stops.
 */
package com.ibm.tivoli.maximo.skd.applet.model.config;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;

//This is used for asynchronous communication of config changes.
public class SKDViewerConfigQThread extends Thread {

	/**
	 * Latest changes waiting to be sent; each setConfigChanges call replaces it rather than
	 * queuing it, and it is set back to null when the loop takes it.
	 */
	private GanttConfigChanges configChanges = null;

	/**
	 * Pending flag read by hasConfigChanges; it is set together with configChanges and cleared in
	 * the same locked block when they are taken, so the two stay in step.
	 */
	private boolean configChanged = false;

	private boolean cancelled = false;

	/**
	 * Static, so every instance of this thread class waits and notifies on the same monitor.
	 */
	private static Object syncObject = new Object();

	private SKDUtility skdu = null;

	private ConfigChangesSender configChangesSender = null;

	public SKDViewerConfigQThread() {
		skdu = SKDUtility.getSKDUtility();
	}

	public void setConfigChangesSender(ConfigChangesSender configChangesSender) {
		this.configChangesSender = configChangesSender;
	}

	public void run() {
		while(!cancelled) {
			try {

				synchronized(syncObject) {
					if(!hasConfigChanges()) {
						if(skdu.isDebugMode()) skdu.logDebugMessage("SKDViewerConfigQThread - Thread WAITING...");
						// Releases the lock while waiting; setConfigChanges or cancel wakes it
						// through notify.
						syncObject.wait();
						if(skdu.isDebugMode()) skdu.logDebugMessage("SKDViewerConfigQThread - Thread Wokeup...");
					}
				}

				// After cancel wakes the thread, leave without sending anything.
				if(cancelled) break;

				synchronized(syncObject) {
					// A wait can return without a change pending, so check again and go back to
					// waiting if there is none.
					if(!hasConfigChanges()) {
						if(skdu.isDebugMode()) skdu.logDebugMessage("SKDViewerConfigQThread - No Changes..continue...");
						continue;
					}

					if(skdu.isDebugMode()) skdu.logDebugMessage("SKDViewerConfigQThread - noticed config changes.");
				}

				if(cancelled) break;

				if(configChanges != null) {
					try {
						GanttConfigChanges configChangesToSend = null;
						// Take and clear under the lock so a setConfigChanges call made during the
						// send stays pending for the next pass instead of being cleared.
						synchronized(syncObject) {
							configChangesToSend = configChanges;
							configChanges = null;
							configChanged = false;
						}
						// Sent outside the lock so callers of setConfigChanges are not blocked by
						// a slow send; a failure is printed and the loop carries on without those
						// changes.
						sendConfigChanges(configChangesToSend);

					}
					catch(Throwable t) {
						t.printStackTrace(System.out);
					}
				}
				if(cancelled) break;
			}

			catch(InterruptedException e) {

			}
			catch(Throwable t) {
				t.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Does nothing when no sender has been set, so the changes just taken are discarded.
	 */
	private void sendConfigChanges(GanttConfigChanges configChanges) throws Exception {
		if(configChangesSender != null) {
			configChangesSender.sendConfigChanges(configChanges);
		}
	}

	/**
	 * Overwrites any change still pending, so only the newest object is sent; notify wakes the
	 * waiting loop.
	 */
	public void setConfigChanges(GanttConfigChanges configChanges) {
		synchronized(syncObject) {
			this.configChanges = configChanges;
			this.configChanged = true;
			if(skdu.isDebugMode()) skdu.logDebugMessage("SKDViewerConfigQThread - setConfigChanges called.");
			syncObject.notify();
		}
	}

	public boolean hasConfigChanges() {
		boolean hasConfigChanges = false;
		synchronized(syncObject) {
			hasConfigChanges = configChanged;
		}
		return hasConfigChanges;
	}

	/**
	 * The flag is set before notifying so the woken loop sees it at the check after its wait and
	 * breaks out.
	 */
	public void cancel() {
		cancelled = true;
		synchronized(syncObject) {
			syncObject.notify();
		}
	}

}
