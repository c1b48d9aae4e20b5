/*
 * Escalation action that turns a discovered node record into assets, using a record of promotion
 * default values. applyCustomAction runs under one lock shared by all subclasses. It asks the
 * acceptPromotedMbo hook whether to handle the record, checks the record's type and loads the
 * matching TLOAMPROMOTE node. It then builds a defaults record from args[0] or the subclass key,
 * validates and applies those defaults, and calls promoteToAssets. Subclasses steer this flow by
 * overriding acceptPromotedMbo and getPromotionDefaultsKey. Failures are logged rather than
 * rethrown, so the caller gets a normal return.
 */
package psdi.app.dpldasset;

import java.rmi.RemoteException;

import psdi.app.dpldasset.virtual.PromoteNodeRemote;
import psdi.app.dpldasset.virtual.PromoteNodeSetRemote;
import psdi.app.dpldasset.virtual.PromoteValuesRemote;
import psdi.common.action.ActionCustomClass;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public abstract class PromoteAction implements ActionCustomClass {

   /**
    * Instance field, not static, also used by the subclasses in this package; rejections, failures
    * and debug traces go to this logger.
    */
   MXLogger PROMOTION_LOGGER = MXLoggerFactory.getLogger("maximo.crontask.ESCALATION.ESCTLOAMPROMOTE");



    private static final String CLASS_NAME = "PromoteAction";
    private static final String MBO_TLOAMPRMVALUE = "TLOAMPRMVALUE";
    /**
     * Prefix for the key built from the app name in getPromotionDefaultsKey.
     */
    private static final String PROMOTION_DEFAULTNAME_ = "DO_NOT_CHANGE_THIS_";
    public PromoteAction() {
        super();
    }


    public void applyCustomAction( MboRemote promotedMbo, Object[] args) throws MXException, RemoteException {

        // A string literal is interned, so this lock is one JVM-wide monitor shared by every
        // instance of this class and its subclasses, and promotions run one at a time.
        synchronized(CLASS_NAME) {


            try {

                // A rejected record returns quietly with nothing loaded; a record of the wrong
                // type throws from validatePromotedMbo, and that exception is logged here and also
                // ends the call.
                if (!acceptPromotedMbo(promotedMbo)) {
                    return;
                }

                validatePromotedMbo(promotedMbo);


            } catch (MXApplicationException mxe) {
                 PROMOTION_LOGGER.error(mxe.getMessage());
                return;
            }

            // The promote set is tied to this node through its nodeid, and getMbo(0) takes the
            // first match.
            PromoteNodeSetRemote nodeSet= (PromoteNodeSetRemote) promotedMbo.getMboSet("PROMOTEACTION_PROMOTE", "TLOAMPROMOTE");
            nodeSet.setWhere("nodeid="+promotedMbo.getLong("nodeid"));

            PromoteNodeRemote  promtionObject = (PromoteNodeRemote )nodeSet.getMbo(0);

            // args must hold at least one element: this read sits outside the try, so an empty
            // array escapes as an exception instead of being logged. A null or empty key falls
            // back to the subclass key.
            String defaultsKey=  (String)args[0];
            String nodeid = promtionObject.getString("nodeid");
            if(PROMOTION_LOGGER.isDebugEnabled()){
               PROMOTION_LOGGER.debug("applyCustomAction begins for nodeid "+nodeid +" defaultname "+defaultsKey);
            }

            // get promotion values out of  database, looks for "your defaults key", or falls back to defaults for the (vendor) app
            try {


                PromoteValuesRemote  defaults =  getPromoteValues(promtionObject,defaultsKey);
                if(defaults!=null)
                {

                  // Site and class structure are checked before anything is applied, so a missing
                  // value stops the promotion with no defaults set on the node.
                  validateDefaults(promtionObject, defaults);
                   applyDefaults( promtionObject,  defaults);

                   // and finally, promote the promtion object to an asset
                   nodeSet.initNodeMap();

                   // promoteToAssets receives the same defaults record that was just applied to
                   // the node, after initNodeMap has run on the set.
                   nodeSet.promoteToAssets(defaults);
                  nodeSet.getUserMessage();
                }

            } catch( Exception e){


                // Any failure from lookup, validation or promotion is wrapped with the node's id,
                // name, domain and guid as message parameters, logged and swallowed; the original
                // exception stays attached as the cause.
                Object[] param =  { nodeid, promtionObject.getString("nodename"),
                        promtionObject.getString("domainname"),
                        promtionObject.getString("guid")  };

              // With bidirectional text enabled, each parameter goes through buildAndPush with its
              // attribute name and the user's language before it enters the message.
              if(BidiUtils.isBidiEnabled()){
                 param[0] = BidiUtils.buildAndPush(promtionObject.getName(), "nodeid", (String)param[0], promtionObject.getUserInfo().getLangCode());
                 param[1] = BidiUtils.buildAndPush(promtionObject.getName(), "nodename", (String)param[1], promtionObject.getUserInfo().getLangCode());
                 param[2] = BidiUtils.buildAndPush(promtionObject.getName(), "domainname", (String)param[2], promtionObject.getUserInfo().getLangCode());
                 param[3] = BidiUtils.buildAndPush(promtionObject.getName(), "guid", (String)param[3], promtionObject.getUserInfo().getLangCode());

              }

                MXApplicationException mxe =  new MXApplicationException( "tloampromote",
                        "unableToPromote",param, e);
                PROMOTION_LOGGER.error(mxe.getMessage());
                return;
            }

            finally {
               // Runs on success and on the logged failure, closing the node set; the earlier
               // returns for a rejected or invalid record happen before the set exists.
               nodeSet.close();
            }



        }
    }




    // Mostly meant be used to allow developers to control when assets should NOT be promoted to assets
    // for example, a user chooses to ignore all virtual servers, etc.
    protected boolean acceptPromotedMbo( MboRemote mbo) {


        // The base hook accepts everything; overrides return false to skip a record without an
        // error.
        return true;

    }

    // make sure the mbo being promoted is a TheOneMbo
    protected void validatePromotedMbo( MboRemote mbo)
    throws MXApplicationException {


        // Rejects a record that is not a TheOneMbo, logging a message with this action's class,
        // the expected class and the actual class before throwing.
        if (!(mbo instanceof TheOneMbo)) {
            Object[] params = { getClass().getName(), TheOneMbo.class.getName(), mbo.getClass().getName() };

        if(BidiUtils.isBidiEnabled()){
            try {
                params[0] = BidiUtils.buildAndPush(mbo.getName(), "", (String)params[0], mbo.getUserInfo().getLangCode());
                params[1] = BidiUtils.buildAndPush(mbo.getName(), "", (String)params[1], mbo.getUserInfo().getLangCode());
                params[2] = BidiUtils.buildAndPush(mbo.getName(), "", (String)params[2], mbo.getUserInfo().getLangCode());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


            MXApplicationException mxe =  new MXApplicationException( "tloampromote",
                            "actionMboClass",params);
            PROMOTION_LOGGER.error(mxe.getMessage());
            throw mxe;
        }

    }


    // make sure the required promotion specific defaults (siteid, classstructureid) are set
       // before the object can be promoted to a real asset
    protected void validateDefaults( MboRemote mbo,   PromoteValuesRemote  defaults) throws MXException,  RemoteException, MXApplicationException {

        String defaultSiteid = defaults.getString("siteid");

           // Both site and class structure must be non-empty; a missing one throws with the node
           // name as the only parameter, before any default reaches the node.
           if (defaultSiteid == null || defaultSiteid.length() == 0 ) {
            Object[] params = { mbo.getString("nodename")  };

               if(BidiUtils.isBidiEnabled()){
                  params[0] = BidiUtils.buildAndPush(mbo.getName(), "nodename", (String)params[0], mbo.getUserInfo().getLangCode());
               }

            throw new MXApplicationException( "tloampromote",
                            "siteNotSet",params);

        }

        String defaultClassid = defaults.getString("classstructureid");
        if (defaultClassid == null || defaultClassid.length() == 0 ) {
            Object[] params = { mbo.getString("nodename") };

            if(BidiUtils.isBidiEnabled()){
               params[0] = BidiUtils.buildAndPush(mbo.getName(), "nodename", (String)params[0], mbo.getUserInfo().getLangCode());
            }
            throw new MXApplicationException( "tloampromote",
                            "siteNotSet",params);

        }
    }

    // adds a values record for the given defaults key, or for the app's key when none is given
    protected PromoteValuesRemote  getPromoteValues( MboRemote mbo,  String defaultsKey) throws RemoteException,  MXException {
        String defaultName = null;


        // Null and empty keys both fall back to getPromotionDefaultsKey, which subclasses may
        // override.
        if(defaultsKey==null || defaultsKey.length()==0){
            defaultName = getPromotionDefaultsKey(mbo);
        }
        else {
            defaultName = defaultsKey;
        }

        // The key is bound as a parameter typed by TLOAMPRMVALUE.DEFAULTNAME rather than pasted
        // into the clause.
        SqlFormat sqlFormat = new SqlFormat(mbo.getUserInfo(), "defaultname = :1");
        sqlFormat.setObject(1, MBO_TLOAMPRMVALUE, "DEFAULTNAME", defaultName);
        MboSetRemote mboSet = mbo.getMboSet("$values", MBO_TLOAMPRMVALUE, sqlFormat.format());

        // add() creates a new record in that filtered set; setDefaultValues then fills it for the
        // key, with validation and access checks skipped.
        PromoteValuesRemote defaults = (PromoteValuesRemote) mboSet.add();

        defaults.setDefaultValues(defaultName, MboConstants.NOVALIDATION | MboConstants.NOACCESSCHECK);

        return defaults;

    }

    // defaultname which will control values here will depend on asset type, forcing asset subclasses to uniquely control their own 'values'
    protected String getPromotionDefaultsKey(MboRemote mbo)  throws RemoteException {

        // Example: for a set whose app is ABC, the key is DO_NOT_CHANGE_THIS_ABC.
        String defaultName = PROMOTION_DEFAULTNAME_ + mbo.getThisMboSet().getApp();
        return defaultName;

    }

    protected void applyDefaults( PromoteNodeRemote promtionObject,  PromoteValuesRemote  defaults) throws MXException,  RemoteException {
        // Passes false straight to setDefaults; subclasses may override this method to apply
        // defaults another way.
        promtionObject.setDefaults( defaults, false);
    }
}
