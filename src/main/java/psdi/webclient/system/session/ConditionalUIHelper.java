/*
 * Evaluates conditional UI signature options on business objects and turns the results into
 * display properties and application-required flags. evaluateCondRequired walks each pending row
 * of a set and, recursively, the related sets of its child entities, calling
 * evaluateEntitySigOptions for each row. That method evaluates control conditions, merges their
 * properties through getPropsFromPropertyCache, hands them to the data bean showing the same set,
 * and sets required flags, either directly or along a relationship path through
 * setRequiredFlagOnRelatedEntity. The property cache is fetched from the APPSETUP service on first
 * use and kept for later calls.
 */
package psdi.webclient.system.session;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import psdi.app.appsetup.AppSetupServiceRemote;
import psdi.app.appsetup.CtrlCondPropCache;
import psdi.common.erm.ERMEntity;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.erm.UIERMAttribute;
import psdi.webclient.system.erm.UIERMEntity;

/**
 * Provides helper functions for manipulation of conditional properties and
 * data
 */
public class ConditionalUIHelper {

	/**
	 * Filled on first use by getPropsFromPropertyCache; stays null if the APPSETUP lookup yields
	 * nothing, so the lookup is then retried on each call.
	 */
	private CtrlCondPropCache propCache = null;
	private WebClientSession wcs;

	ConditionalUIHelper(WebClientSession wcs) {
		this.wcs = wcs;
	}

	/**
	 * Merges the property maps of every condition result, reading them in the TreeMap's ascending
	 * key order, so on a duplicate property name the result with the highest key wins. Returns
	 * null when condResults is null or no cache can be obtained; sigOption plays no part in the
	 * lookup.
	 */
	public HashMap<String, String> getPropsFromPropertyCache(String sigOption,
			TreeMap<Integer, String[]> condResults) throws java.rmi.RemoteException, MXException {
		if (condResults != null) {
			if (propCache == null) {
				AppSetupServiceRemote ar = (AppSetupServiceRemote) MXServer.getMXServer().lookup(
						"APPSETUP");
				if (ar != null) {
					propCache = ar.getCondPropCache();
				}
			}
			if (propCache != null) {
				HashMap<String, String> properties = new HashMap<String, String>();
				Iterator<String[]> it = condResults.values().iterator();
				UserInfo ui = this.wcs.getMXSession().getUserInfo();
				HashMap<String, String> condProps = null;
				String[] result = null;
				while (it.hasNext()) {
					result = it.next();
					// The first two elements of each result array, together with the session's
					// user info, select one cached property map.
					condProps = propCache.getPropertyCache(ui, result[0], result[1]);
					if (condProps != null) {
						properties.putAll(condProps);
					}
				}
				// returns the properties merged from all condition results
				return properties;
			}
		}
		return null;
	}

	/**
	 * Sets the required flag of the given attributes on all mbos reached
	 * through the passed in relationship path
	 *
	 * @return true if a required flag was set
	 * @throws RemoteException
	 * @throws MXException
	 */
	private boolean setRequiredFlagOnRelatedEntity(List<String> relationships, MboRemote parentMbo,
			List<UIERMAttribute> attributes, boolean conditionalRequired,
			boolean usePresentationReq) throws RemoteException, MXException {
		boolean requiredChanged = false;
		// remove(0) consumes the first relationship of the path in the caller's list; the
		// recursive call below passes a copy, so every child row sees the same remaining path. A
		// null existing set skips this branch.
		MboSetRemote msr = parentMbo.getExistingMboSet(relationships.remove(0));
		if (msr != null) {
			int size = msr.getSize();
			// Flags are set only at the end of the path; rows at intermediate levels just recurse.
			// Example: path [A, B] leaves [B] at the parent level, so each row of A recurses with
			// a copy of [B], where B is consumed and flags are set on the rows of B.
			boolean setFlag = relationships.isEmpty();
			for (int i = 0; i < size; i++) {
				MboRemote childMbo = msr.getMbo(i);
				// Only rows that are pending save and not marked for deletion are touched.
				if (!childMbo.toBeDeleted() && childMbo.toBeSaved()) {
					if (setFlag) {
						for (UIERMAttribute attribute : attributes) {
							boolean required = usePresentationReq ? attribute
									.isPresentationRequired() : conditionalRequired;
							childMbo.setApplicationRequired(attribute.getName(), required);
							// Counts as a change whenever a flag is set, even if the row already
							// had that value.
							requiredChanged = true;
						}
					} else {
						if (setRequiredFlagOnRelatedEntity(new ArrayList<String>(relationships), childMbo, attributes,
								conditionalRequired, usePresentationReq)) {
							requiredChanged = true;
						}
					}
				}
			}
		}
		return requiredChanged;
	}

	/**
	 * Handles one row: evaluates all of the entity's signature options in one call, then for each
	 * option works out hidden and inputmode, passes the properties to the matching data bean, and
	 * sets the required flag on every attribute mapped to the option. mboIndex is the row's
	 * position in its set and is passed on to the data bean.
	 */
	private boolean evaluateEntitySigOptions(MboRemote mbo, UIERMEntity entity, int mboIndex)
			throws RemoteException, MXException {
		boolean requiredChanged = false;
		Map<String, Map<UIERMEntity, List<UIERMAttribute>>> sigOptionMap = entity
				.getCondUISigOptions();
		if (sigOptionMap != null) {
			HashSet<String> sigOptions = new HashSet<String>(sigOptionMap.keySet());
			String app = wcs.getCurrentAppId().toUpperCase();
			HashMap<String, TreeMap<Integer, String[]>> ctrlConds = mbo.evaluateCtrlConditions(
					sigOptions, app);

			for (String sigOption : sigOptions) {
				boolean hidden = false;
				String inputMode = null;
				// Without the signature option granted, its attributes are treated as hidden,
				// which forces required to false below.
				if (mbo.sigopGranted(app, sigOption)) {
					if (ctrlConds != null) {
						HashMap<String, String> properties = getPropsFromPropertyCache(sigOption,
								ctrlConds.get(sigOption));
						if (properties != null) {
							inputMode = properties.get("inputmode");
							// Only a display value of exactly "false" hides the attributes.
							hidden = "false".equals(properties.get("display"));
						}
						DataBean dataBean = wcs.getCurrentApp().getDataBean(entity.getName());
						// Properties, possibly null, go to the bean only when it is bound to the
						// very same set object as this row.
						if (dataBean != null && dataBean.hasMboSetRemote()
								&& mbo.getThisMboSet() == dataBean.getMboSet()) {
							dataBean.addConditionalProperties(sigOption, mboIndex, properties);
						}
					}
				} else {
					hidden = true;
				}
				// Three cases: hidden gives required false; visible with no inputmode uses each
				// attribute's presentation-required value; visible with an inputmode gives
				// required when it contains "required" in any case. Example: "REQUIRED"
				// lower-cases to "required", indexOf returns 0, so setRequired is true.
				boolean usePresentationReq = !hidden && inputMode == null;
				boolean setRequired = !hidden && inputMode != null
						&& inputMode.toLowerCase().indexOf("required") >= 0;
				// Get affected entities and attributes associated with this
				// signature option
				Map<UIERMEntity, List<UIERMAttribute>> entityMap = sigOptionMap.get(sigOption);
				if (entityMap != null) {
					// Loop through the UIERMEntity attribute maps, setting the
					// required flag
					for (Map.Entry<UIERMEntity, List<UIERMAttribute>> childEntry : entityMap
							.entrySet()) {
						UIERMEntity childEntity = childEntry.getKey();
						// Identity comparison: the attribute list belongs to the entity being
						// evaluated, so the flags go straight on this row.
						if (childEntity == entity) {
							// attribute is directly on the current entity
							List<UIERMAttribute> attributes = childEntry.getValue();
							for (UIERMAttribute attribute : attributes) {
								boolean required = usePresentationReq ? attribute
										.isPresentationRequired() : setRequired;
								mbo.setApplicationRequired(attribute.getName(), required);
								requiredChanged = true;
							}
						} else {
							// Builds the relationship path from the current entity down to
							// childEntity by walking parent links upward and prepending each.
							// Example: child C under B under the current entity starts as [C], B
							// is prepended giving [B, C], then the walk stops at the current
							// entity.
							ArrayList<String> relationships = new ArrayList<String>();
							relationships.add(childEntity.getRelationship());
							UIERMEntity parent = (UIERMEntity) childEntity.getParentEntity();
							while (parent != null && parent != entity) {
								// build path to parent of childEntity
								relationships.add(0, parent.getRelationship());
								// reassign parent in the hierarchy if applicable
								parent = (UIERMEntity) parent.getParentEntity();
							}
							// pass in the relationship path and the attributes
							// associated with the child, starting from the
							// current mbo
							setRequiredFlagOnRelatedEntity(relationships, mbo, childEntry.getValue(),
									setRequired, usePresentationReq);
						}
					}
				}
			}
		}
		return requiredChanged;
	}

	/**
	 * Sets the required flag on the mbos of the set and of its related sets
	 * according to the conditional UI signature options of the entity
	 *
	 * @return true if a required flag was set
	 * @throws MXException
	 * @throws RemoteException
	 */
	public boolean evaluateCondRequired(UIERMEntity entity, MboSetRemote mboSetRemote)
			throws RemoteException, MXException {
		boolean requiredChanged = false;
		// An entity without signature options is skipped entirely, along with all of its child
		// entities.
		if (mboSetRemote != null && entity != null && (entity.getCondUISigOptions() != null)) {
			int size = mboSetRemote.getSize();
			MboRemote mbo = null;
			for (int i = 0; i < size; i++) {
				mbo = mboSetRemote.getMbo(i);
				if (mbo != null && !mbo.toBeDeleted() && mbo.toBeSaved()) {
					// The loop index i is the mboIndex that evaluateEntitySigOptions forwards to
					// the data bean.
					if (evaluateEntitySigOptions(mbo, entity, i)) {
						requiredChanged = true;
					}
					Collection<ERMEntity> childEntities = entity.getChildEntities();
					if (childEntities != null) {
						for (ERMEntity childEntity : childEntities) {
							UIERMEntity child = (UIERMEntity) childEntity;
							// Recurses into each child entity through the existing related set of
							// this row; a null set returns false.
							if (evaluateCondRequired(child,
									mbo.getExistingMboSet(child.getRelationship()))) {
								requiredChanged = true;
							}
						}
					}
				}
			}
		}
		return requiredChanged;
	}

	/**
	 * Evaluates a single signature option for one row against the session's current app id and
	 * returns its merged properties, or null when no conditions or no cache are available.
	 */
	public Map<String, String> getConditionalProperties(String sigOption, MboRemote mbo)
			throws RemoteException, MXException {
		HashSet<String> sigOptions = new HashSet<String>();
		sigOptions.add(sigOption);
		Map<String, TreeMap<Integer, String[]>> ctrlConds = mbo.evaluateCtrlConditions(sigOptions,
				this.wcs.getCurrentAppId());
		if (ctrlConds != null && ctrlConds.size() > 0) {
			return getPropsFromPropertyCache(sigOption, ctrlConds.get(sigOption));
		}
		return null;
	}

}
