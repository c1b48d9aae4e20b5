/*
 * Keeps one static map of label caches, keyed by the session user's language code and a cache name
 * joined by an underscore, so each language and app pair is read from the maxlabels set once and
 * then reused. The getters load on a miss, and the clear methods and clearAll drop entries so the
 * next get reloads. Every public method that touches the map is synchronized on the class, so a
 * load runs while other callers wait.
 */
package psdi.webclient.system.controller;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.app.appsetup.MaxLabelsRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

public class LabelCacheMgr {
	private static final String EMPTY_CACHE = "empty";
	private static final String SYSTEM_CACHE = "systemlabels";

	/**
	 * The order matters: readLabelSetToCache reads index 0 as id, 1 as property and 2 as the label
	 * text.
	 */
	private static final String[] labelKeyAttributeList = { "id", "property", "value", };
	/**
	 * One shared instance, returned for every language whose system labels have no rows or failed
	 * to load.
	 */
	private static final LabelCache emptyCache = new LabelCache(1, EMPTY_CACHE);
	/**
	 * A plain HashMap with no locking of its own, so only the synchronized methods below may touch
	 * it.
	 */
	private static HashMap labelCache = new HashMap();

	public static String makeKey(String locale, String app, String type) {
		return (locale + "|" + app + "|" + type);
	}

	public static synchronized LabelCache getAppLabelCache(String app, WebClientSession wcs) {
		String locale = wcs.getUserLanguageCode();

		LabelCache cache = (LabelCache) labelCache.get(locale + "_" + app);
		// An app cache is reloaded when it is missing or empty. For language "EN" and app
		// "wotrack" the key is "EN_wotrack".
		if ((cache == null) || (cache.isEmpty() == true)) {
			cache = loadAppLabels(app, wcs);
			if (cache == null) {
				// Null from loading means no rows or a failed query; an empty cache of the app's
				// own is stored instead of null.
				cache = new LabelCache(app);
			}
			labelCache.put(locale + "_" + app, cache);
		}
		return cache;
	}

	public static synchronized LabelCache getSystemLabelCache(WebClientSession wcs) {
		String locale = wcs.getUserLanguageCode();

		LabelCache cache = (LabelCache) labelCache.get(locale + "_" + SYSTEM_CACHE);
		// Only a missing entry triggers a load. The stored emptyCache is kept until
		// clearSystemCache or clearAll removes it.
		if (cache == null) {
			cache = loadSystemLabels(wcs);
			if (cache == null) {
				cache = emptyCache;
			}
			labelCache.put(locale + "_" + SYSTEM_CACHE, cache);
		}
		return cache;
	}

	public static synchronized void setLabelCache(String cacheId, WebClientSession wcs, LabelCache cache) {

		String locale = wcs.getUserLanguageCode();
		labelCache.remove(locale + "_" + cacheId);
		labelCache.put(locale + "_" + cacheId, cache);
	}

	/**
	 * Synchronized like the getters, since it works on the same map.
	 */
	public static synchronized LabelCache clearCache(String app, WebClientSession wcs) {
		String locale = wcs.getUserLanguageCode();

		// Returns the removed cache, or null when nothing was stored under that key.
		LabelCache cache = (LabelCache) labelCache.get(locale + "_" + app);
		if (cache != null) {
			labelCache.remove(locale + "_" + app);
		}
		return cache;
	}

	public static synchronized LabelCache clearSystemCache(WebClientSession wcs) {

		String locale = wcs.getUserLanguageCode();
		LabelCache cache = (LabelCache) labelCache.get(locale + "_" + SYSTEM_CACHE);
		if (cache != null) {
			labelCache.remove(locale + "_" + SYSTEM_CACHE);
		}
		return cache;
	}

	public static synchronized void clearAll() {
		labelCache.clear();
	}

	private static LabelCache loadAppLabels(String app, WebClientSession wcs) {
		LabelCache cache = null;

		try {
			MboSetRemote theLabelSet = wcs.getMXSession().getMboSet("maxlabels");

			theLabelSet.setLogLargFetchResultDisabled(true);
			// Earlier query-by-example criteria are cleared so that only the exact app match below
			// filters the set.
			theLabelSet.resetQbe();
			theLabelSet.setQbeExactMatch(true);
			theLabelSet.setQbe("app", app);

			theLabelSet.reset();

			// Returns null when no rows match, and the caller turns that into an empty cache.
			if (theLabelSet.isEmpty() == false) {
				cache = new LabelCache(app);
				readLabelSetToCache(theLabelSet, cache);
			}

			theLabelSet.close();
		} catch (Throwable t) {
			System.out.println(t.getMessage());
		}

		return cache;
	}

	private static LabelCache loadSystemLabels(WebClientSession wcs) {
		// Starting from the shared empty cache means that no rows or a failure both return
		// emptyCache rather than null.
		LabelCache cache = emptyCache;

		try {
			MboSetRemote theLabelSet = wcs.getMXSession().getMboSet("maxlabels");
			theLabelSet.setLogLargFetchResultDisabled(true);

			// The four app names are bound as typed values against MAXLABELS.APP and not pasted
			// into the where text.
			SqlFormat sqf = new SqlFormat(wcs.getMXSession().getUserInfo(),
					"app = :1 or app = :2 or app = :3 or app = :4");
			sqf.setObject(1, "MAXLABELS", "APP", "library");
			sqf.setObject(2, "MAXLABELS", "APP", "menus");
			sqf.setObject(3, "MAXLABELS", "APP", "lookups");
			sqf.setObject(4, "MAXLABELS", "APP", "replibrary");
			theLabelSet.setWhere(sqf.format());

			theLabelSet.reset();

			if (theLabelSet.isEmpty() == false) {
				cache = new LabelCache(SYSTEM_CACHE);
				readLabelSetToCache(theLabelSet, cache);
			}

			theLabelSet.close();
		} catch (Throwable t) {
			System.out.println(t.getMessage());
		}

		return cache;
	}

	private static void readLabelSetToCache(MboSetRemote theLabelSet, LabelCache cache) throws MXException, RemoteException {

		MaxLabelsRemote theLabel = (MaxLabelsRemote) theLabelSet.moveFirst();

		// The loop stops when moveNext returns null past the last row.
		while (theLabel != null) {
			MboValueData[] labelkeys = theLabel.getMboValueData(labelKeyAttributeList);
			// The key joins the id and property through LabelCache.makeUniqueKey, and the label
			// text is the stored value.
			cache.put(LabelCache.makeUniqueKey(labelkeys[0].getData(), labelkeys[1].getData()), labelkeys[2].getData());
			theLabel = (MaxLabelsRemote) theLabelSet.moveNext();
		}

	}

}
