package psdi.webclient.system.session;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Manages priority-based synchronization and throttling of async requests for a session's UI. Calls to
 * {@linkplain #manageRequest(HttpServletRequest, HttpServletResponse)} will block until a monitor is acquired to handle
 * the request.
 */
public class AsyncRequestManager {
	/** Session's UI. */
	private WebClientSession wcs;
	/** Low priority throttle. */
	private Semaphore lpSemaphore = new Semaphore(1, true);
	/** High priority throttle. */
	private Semaphore hpSemaphore = new Semaphore(1, true);
	/**
	 * The monitor for all priority levels. Any acquired low priority monitor must be first acquired/released with this
	 * monitor. A HP monitor must acquire this monitor at the beginning of a series of HP requests and only releasing
	 * this last HP monitor release this monitor.
	 */
	private Semaphore prioritySemaphore = new Semaphore(1, true);
	/** Tracks whether a synchronous request is being handled. */
	private boolean handlingSyncRequest = false;
	/**
	 * Tracks if a HP monitor currently holds the {@linkplain #prioritySemaphore} monitor.
	 * 
	 * @see #prioritySemaphore
	 */
	private boolean hpAquired = false;
	/** Manager closed. */
	private boolean closed = false;
	/** Amount of time (seconds) an async request is delayed in processing. */
	int debugAsyncSleep;

	/**
	 * Constructor.
	 * 
	 * @param uiSession
	 *            Owning UI session.
	 */
	AsyncRequestManager(WebClientSession uiSession) {
		wcs = uiSession;
	}// AsyncRequestManager()

	/**
	 * Manages the specified request. High priority requests are handled first and groups of high priority requests are
	 * contiguous.
	 * 
	 * @param request
	 *            Servlet request to manage.
	 * @param response
	 *            Servlet response to manage.
	 */
	public void manageRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// While a synchronous request is running, or after cleanup, new requests are dropped
		// without a response.
		if (handlingSyncRequest || closed)
			return;

		WebClientSession.RequestType type = WebClientSession.getRequestType(request);
		if (type == WebClientSession.RequestType.HIGHASYNC) {
			/*
			 * Manage high priority asynchronous requests. High priority requests have the highest priority and proceed
			 * (in FIFO order) whenever the previously executing request completes. Once a high priority request is
			 * acquired, it is not released until all queued HP requests are stepped through.
			 */
			handleHPRequest(request, response);
		} else {
			if (type == WebClientSession.RequestType.ASYNC || type == WebClientSession.RequestType.NORENDER) {
				if (debugAsyncSleep > 0) {
					try {
						// Debug delay, capped at 10 seconds by setDebugAsyncSleep.
						Thread.sleep(debugAsyncSleep * 1000);// NOSONAR: waiting
					} catch (InterruptedException e) {
						e.printStackTrace();// log it
					}
				}
				/*
				 * Manage low priority asynchronous requests. Except for the HP operations described above, this LP op
				 * has the lowest priority. Low priority requests drain the request queue in FIFO order, one at a time.
				 */
				handleRequest(request, response);
			} else {
				try {
					handlingSyncRequest = true;
					/* Handle a synchronous request. */
					handleRequest(request, response);
				} finally {
					handlingSyncRequest = false;
				}
			}// if/else
		}// if/else
	}// manageRequest()

	/**
	 * Handles a low priority or synchronous request once both the low priority and the priority semaphores are
	 * acquired. Both semaphores are released on exit.
	 * 
	 * @param request
	 *            Servlet request.
	 * @param response
	 *            Servlet Response.
	 */
	private void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Lock order is always lpSemaphore then prioritySemaphore, and release is in reverse;
		// changing the order here risks deadlock with other waiters.
		try {
			/*
			 * This is the only place that we acquire the LP monitor. The 'prioritySemaphore' lock is always
			 * requested after it.
			 */
			lpSemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		try {
			/* ...here's where we grab the priority lock sync... */
			prioritySemaphore.acquire();
		} catch (InterruptedException e) {
			lpSemaphore.release();
			e.printStackTrace();
			return;
		}

		// Taking the priority lock here means no HP series holds it any more.
		hpAquired = false;

		try {
			// Finally... let the UI session do its thang
			wcs.handleRequest(request, response);
		} finally {
			prioritySemaphore.release();

			lpSemaphore.release();
		}
	}// handleRequest()

	/**
	 * Handles a high priority request. The priority semaphore is acquired by the first HP request of a series and is
	 * only released when no further HP requests are queued.
	 * 
	 * @param request
	 *            Servlet request.
	 * @param response
	 *            Servlet Response.
	 */
	private void handleHPRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			hpSemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		// Check our priority status:
		if (!hpAquired) {
			try {
				/* ...here's where we grab the priority lock sync... */
				prioritySemaphore.acquire();
			} catch (InterruptedException e) {
				hpSemaphore.release();
				e.printStackTrace();
				return;
			}
			hpAquired = true;
		}

		try {
			wcs.handleRequest(request, response);
		} finally {
			// Determine if there's any HP requests in queue to handle next...
			boolean release = !hpSemaphore.hasQueuedThreads();
			if (release) {
				hpAquired = false;
			}
			hpSemaphore.release();
			if (release) {
				prioritySemaphore.release();
			}
		}
	}// handleHPRequest()

	/**
	 * Steps out to 'rest' - allowing any HP request to do their work - and then steps back in.
	 * 
	 * @throws InterruptedException
	 *             when interrupted while waiting on a monitor.
	 */
	void processHighPriorityRequests() throws InterruptedException {
		// Must be called by the thread that holds the priority lock; releasing and re-acquiring
		// lets waiting HP requests run first because the semaphore is fair.
		prioritySemaphore.release();
		prioritySemaphore.acquire();
		/*
		 * The priority monitor is now held by this thread again, not by a HP request.
		 */
		hpAquired = false;
	}// processHighPriorityRequests()

	/**
	 * @return <code>true</code> if there is a queued low priority request
	 */
	boolean hasQueuedLowPriorityRequest() {
		return lpSemaphore.hasQueuedThreads();
	}

	/**
	 * Bump all semaphores to release any waiting threads. Set the internal semaphores to <code>null</code> to
	 * help GC.
	 */
	void cleanUp() {
		// Releasing each semaphore until no thread waits wakes every blocked request; closed makes
		// later requests return at once.
		closed = true;

		while (lpSemaphore.hasQueuedThreads()) {
			lpSemaphore.release();
		}
		while (hpSemaphore.hasQueuedThreads()) {
			hpSemaphore.release();
		}
		while (prioritySemaphore.hasQueuedThreads()) {
			prioritySemaphore.release();
		}
		lpSemaphore = null;
		hpSemaphore = null;
		prioritySemaphore = null;
		wcs = null;
	}// cleanUp()

	/**
	 * Values above 10 are clamped to 10 seconds; zero or negative disables the delay.
	 */
	public void setDebugAsyncSleep(int sleepTime) {
		if (sleepTime > 10) {
			sleepTime = 10;
		}
		debugAsyncSleep = sleepTime;
	}

}// AsyncRequestManager
