package com.ibm.tivoli.maximo.skd.service;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDPropertyValue;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvResource;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Application service that loads, initializes and orders the scheduler resources of a project, and
 * writes back the skdresource columns that initialization changed.
 */
public class SKDAppService extends AppService implements SKDAppServiceRemote
{
    /**
     * Returns resources that data managers marked as modified during first-time initialization.
     * Each fetched object is expected to have a resource in resourceData with a Boolean
     * _INITIALIZED property; otherwise unboxing it fails with a NullPointerException.
     */
    protected ArrayList<MXResource> initializeResources( UserInfo userInfo,
                                                         MboRemote project,
                                                         ResourceData resourceData )
        throws MXException, RemoteException
    {
        HashMap<String, TreeSet<String>> objectNames = resourceData.getObjectNames();
    
        MXServer mxServer = getMXServer();
        MaximoDD dd = getMaximoDD();
    
        SKDDD skdDD = SKDDD.getSKDDD();
    
        HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName( "SKDRESOURCE" );
    
        ArrayList<MXResource> modifiedResources = new ArrayList<MXResource>();
    
        Iterator objNameIterator = objectNames.keySet().iterator();
        while ( objNameIterator.hasNext() )
        {
            String objectName = (String)objNameIterator.next();

            SKDObjectInfo skdObjectInfo = objInfoMap.get( objectName );

            TreeSet<String> refObjectNameSet = objectNames.get( objectName );

            Iterator<String> refObjIterator = refObjectNameSet.iterator();
            while ( refObjIterator.hasNext() )
            {
                String refObjName = (String)refObjIterator.next();

                MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());

                String uniqueIdName = dd.getMboSetInfo( refObjName ).getUniqueIDName();

                StringBuffer whereBuf = new StringBuffer();

                whereBuf.append( uniqueIdName );
                // The subquery limits the set to objects linked to this project by skdresource
                // rows with the same refobjname.
                whereBuf.append( " in (select objectid from skdresource where skdprojectid = " );
                whereBuf.append( project.getUniqueIDValue() );
                whereBuf.append( " and refobjname = '" );
                whereBuf.append( refObjName );
                whereBuf.append( "')" );

                objectSet.setWhere( whereBuf.toString() );
                objectSet.setFlag( 39L, true );

                HashMap<Long, MXResource> resourcesByObjectId = resourceData.getResources( refObjName );

                int i = 0;
                MboRemote object;
                // getMbo returns null past the last row, which ends the loop.
                while ( (object = objectSet.getMbo( i )) != null )
                {
                    i++;

                    Long objectId = new Long( object.getUniqueIDValue() );

                    MXResource resource = resourcesByObjectId.get( objectId );

                    // initialize data for new record

                    Boolean actInitialized = (Boolean)resource.getProperty( "_INITIALIZED" );
                    // Only resources not yet initialized are passed to the data managers.
                    if ( !actInitialized )
                    {
                        Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
                        while ( objMgrInfoIterator.hasNext() )
                        {
                            SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

                            Object dmgr = getDataManagerInstance( objectManagerInfo );

                            // Manager entries with no instance are skipped.
                            if ( dmgr == null )
                            {
                                continue;
                            }

                            // Every configured manager must be a ResourceDataManager. Otherwise
                            // invalidclass is raised with the class name, wrapped for bidi display
                            // when bidi is enabled.
                            if ( !(dmgr instanceof ResourceDataManager) )
                            {
                                Object[] params = { dmgr.getClass().getName() };
                                if(psdi.util.BidiUtils.isBidiEnabled()){
                                 params[0] = psdi.util.BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());
                                }
                                throw new SchedulerException( "invalidclass", params );
                            }

                            ResourceDataManager rdmgr = (ResourceDataManager)dmgr;

                            DataManagerContext context = createDataManagerContext( userInfo, project, objectName );

                            rdmgr.setDataManagerContext( context );

                            rdmgr.initializeResource( resource, refObjName, object );
                        }

                        // Only resources that a manager actually changed are returned to the
                        // caller for saving.
                        if ( resource.isModified() )
                        {
                            modifiedResources.add( resource );
                        }
                    }
                }
            }
        }

        return modifiedResources;
    }

    protected void saveInitializedResourceChanges( UserInfo userInfo,
                                                   MboRemote project,
                                                   ArrayList<MXResource> modifiedResources )
        throws MXException, RemoteException
    {
        // An empty list returns before a connection is taken, so the project-wide initialized flag
        // is not set either.
        if ( modifiedResources.size() <= 0 )
        {
            return;
        }

        SKDDD skdDD = SKDDD.getSKDDD();

        MXServer mxServer = getMXServer();
        MaximoDD maximoDD = getMaximoDD();
    
        Connection connection = null;
        DBManager dbManager = mxServer.getDBManager();
        connection = dbManager.getConnection( userInfo.getConnectionKey() );

        PreparedStatement pStmt = null;
        PreparedStatement pStmt1 = null;

        try
        {
            // Build SQL Statement of the Form:
            // update skdresource set modified = 1, initialized = 1, attr1 = ?, attr2 = ?, attr3 = ? where skdprojectid = ? 
            // and objectname = ? and objectid = ?

            Iterator modifiedResourceIterator = modifiedResources.iterator();
            while ( modifiedResourceIterator.hasNext() )
            {
                MXResource resource = (MXResource)modifiedResourceIterator.next();

                // Dummy resources have no skdresource row to update.
                if ( resource.getProperty( "_DUMMY" ) != null )
                {
                    continue;
                }

                ArrayList<String> modifiedPersistentAttributes = new ArrayList<String>();

                String objectName = (String)resource.getProperty( "_OBJECTNAME" );

                Iterator modifiedPropIterator = resource.getModifiedProperties();
                while ( modifiedPropIterator.hasNext() )
                {
                   String propertyName = (String)modifiedPropIterator.next();

                   SKDPropertyInfo propertyInfo = skdDD.getPropertyInfo( "SKDRESOURCE", objectName, propertyName );
                   // A property counts as a column to write only if it has scheduler property
                   // info, is persistent, has a non-empty SKD attribute name and that attribute
                   // exists on SKDRESOURCE. Any other property is ignored.
                   if ( propertyInfo == null )
                   {
                       continue;
                   }

                   if ( !propertyInfo.isPersistent() )
                   {
                       continue;
                   }

                   String skdAttributeName = propertyInfo.getSKDAttrName();
                   if ( skdAttributeName == null || skdAttributeName.equals( "" ) )
                   {
                       continue;
                   }

                   // make sure persistent attribute exists on skdresource
                   MboSetInfo mboSetInfo = maximoDD.getMboSetInfo( "SKDRESOURCE" );
                   MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo( skdAttributeName );
                   if ( mboValueInfo == null )
                   {
                       continue;
                   }

                   modifiedPersistentAttributes.add( skdAttributeName );
                }

                // Resources with no qualifying column get no row update. Only the project-wide
                // update below marks them initialized.
                if ( modifiedPersistentAttributes.size() <= 0 )
                {
                    continue;
                }

                // The statement is built per resource because the set of changed columns differs
                // between resources. Example with two columns: "... attrA = ? , attrB = ?  where
                // skdprojectid = ? and objectname = ? and objectid = ?" binds the columns at 1 and
                // 2, the project id at 3, the object name at 4 and the object id at 5.
                StringBuffer updateSqlBuf = new StringBuffer();
                updateSqlBuf.append( "update skdresource set modified = 1, initialized = 1, " );

                for ( int i = 0; i < modifiedPersistentAttributes.size(); i++ )
                {
                    if ( i > 0 )
                    {
                        updateSqlBuf.append( ", " );
                    }

                    String attrName = (String)modifiedPersistentAttributes.get( i );
                    updateSqlBuf.append( attrName );
                    updateSqlBuf.append( " = ? " );
                }

                updateSqlBuf.append( " where skdprojectid = ? and objectname = ? and objectid = ? " );

                MXLogger sqlLogger = getSqlLogger();

                if( sqlLogger.isInfoEnabled() )
                    sqlLogger.info( updateSqlBuf.toString() );

                pStmt = connection.prepareStatement( updateSqlBuf.toString() );
                int pStmtIndex = 1;
    
                // Values are bound in the same order as the column list above, followed by the
                // three key parameters.
                for ( int i = 0; i < modifiedPersistentAttributes.size(); i++ )
                {
                    String attrName = (String)modifiedPersistentAttributes.get( i );
                    Object propValue = resource.getProperty( attrName );

                    if( sqlLogger.isInfoEnabled() )
                        sqlLogger.info( "Bind value for " + attrName + ": " + propValue );
    
                    pStmt.setObject( pStmtIndex, propValue );
                    pStmtIndex++;
                }
    
                if( sqlLogger.isInfoEnabled() )
                    sqlLogger.info( "Bind value for skdprojectid:" + project.getUniqueIDValue() );
    
                pStmt.setLong( pStmtIndex++, project.getUniqueIDValue() );
    
                if( sqlLogger.isInfoEnabled() )
                    sqlLogger.info( "Bind value for objectname:" + resource.getProperty( "_OBJECTNAME" ) );
    
                pStmt.setString( pStmtIndex++, (String)resource.getProperty( "_OBJECTNAME" ) );
    
                if( sqlLogger.isInfoEnabled() )
                    sqlLogger.info( "Bind value for objectid:" + resource.getProperty( "_OBJECTID" ) );
    
                pStmt.setLong( pStmtIndex++, (Long)resource.getProperty( "_OBJECTID" ) );

                pStmt.executeUpdate();
    
                pStmt.close();

                // Clearing the reference keeps the catch block from closing an already closed
                // statement.
                pStmt = null;
            }

            // Runs after the per-resource updates and flags every skdresource row of the project
            // as initialized, including rows that had no persistent changes or were skipped above.
            StringBuffer updateSqlBuf = new StringBuffer();
            updateSqlBuf.append( "update skdresource set initialized = 1 " );
            updateSqlBuf.append( " where skdprojectid = ? " );
    
            pStmt1 = connection.prepareStatement( updateSqlBuf.toString() );
            int pStmtIndex = 1;
    
            MXLogger sqlLogger = getSqlLogger();

            if( sqlLogger.isInfoEnabled() )
                sqlLogger.info( "Bind value for skdprojectid:" + project.getUniqueIDValue() );
    
            pStmt1.setLong( pStmtIndex++, project.getUniqueIDValue() );
    
            pStmt1.executeUpdate();
    
            pStmt1.close();

            pStmt1 = null;
        }
        catch ( Exception ex )
        {
            try
            {
                if ( pStmt != null )
                {
                    pStmt.close();
                }
            }
            catch( Exception ex1 )
            {
                // ignore
            }
            try
            {
                if ( pStmt1 != null )
                {
                    pStmt1.close();
                }
            }
            catch( Exception ex1 )
            {
                // ignore
            }

            Object[] params = { project.getString( "name" ) };
            if(psdi.util.BidiUtils.isBidiEnabled()){
               params[0] = psdi.util.BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name", (String)params[0], project.getUserInfo().getLangCode());
            }

            if ( getServiceLogger().isErrorEnabled() )
            {
                getServiceLogger().error( ex );
            }

            throw new SchedulerException( "failedtosaveinitresources", params, ex );
        }
        finally
        {
            // The connection is released by the user's connection key, on success and on failure.
            if ( connection != null )
            {
                dbManager.freeConnection( userInfo.getConnectionKey() );
            }
        }
    }

    /**
     * Loads source-object values into the resources of the model, runs each data manager's
     * loadResource, removes resources not flagged as authorized, and caches per-parent child
     * orders supplied by the managers.
     */
    protected void scanResources( UserInfo userInfo,
                                  MXGanttModel model,
                                  MboRemote project,
                                  ResourceData resourceData, HashMap<String, String> appDescMap )
        throws MXException, RemoteException
    {
        HashMap<String, TreeSet<String>> objectNames = resourceData.getObjectNames();
    
        MXServer mxServer = getMXServer();
        MaximoDD dd = getMaximoDD();
    
        SKDDD skdDD = SKDDD.getSKDDD();
    
        HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName( "SKDRESOURCE" );
        HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> propInfoMapByObjectName =
                          skdDD.getPropertyInfoMapBySKDObjectName( "SKDRESOURCE" );
    
        Iterator objNameIterator = objectNames.keySet().iterator();
        
        HashMap<String, String> authAppList = new HashMap<String, String>();
      
        while ( objNameIterator.hasNext() )
        {
            String objectName = (String)objNameIterator.next();
    
            TreeSet<String> refObjectNameSet = objectNames.get( objectName );
    
            Iterator<String> refObjIterator = refObjectNameSet.iterator();
            while ( refObjIterator.hasNext() )
            {
                String refObjName = (String)refObjIterator.next();

                MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());

                String uniqueIdName = dd.getMboSetInfo( refObjName ).getUniqueIDName();

                StringBuffer whereBuf = new StringBuffer();

                whereBuf.append( uniqueIdName );
                whereBuf.append( " in (select objectid from skdresource where skdprojectid = " );
                whereBuf.append( project.getUniqueIDValue() );
                whereBuf.append( " and refobjname = '" );
                whereBuf.append( refObjName );
                whereBuf.append( "')" );

                objectSet.setWhere( whereBuf.toString() );
                objectSet.setFlag( 39L, true );
   
                SKDObjectInfo skdObjectInfo = objInfoMap.get( objectName );

                LinkedHashMap<String, SKDPropertyInfo> propInfoMap = null;

                // propInfoMap stays null when no property info exists for this object, and then no
                // attribute values are copied.
                if ( propInfoMapByObjectName != null )
                {
                    propInfoMap = propInfoMapByObjectName.get( refObjName );
                }
    
                HashMap<Long, MXResource> resourcesByObjectId = resourceData.getResources( refObjName );

                int i = 0;
                MboRemote object;
                while ( (object = objectSet.getMbo( i )) != null )
                {
                    i++;

                    Long objectId = new Long( object.getUniqueIDValue() );
    
                    MXResource resource = resourcesByObjectId.get( objectId );
                    
                    // Objects with no matching resource are skipped. Such resources never get
                    // _AUTHORIZED, so the pruning step below removes them.
                    if(resource == null){     
                      continue;
                    }         
                    
                    // Only resources whose objects come back from the user's Mbo set get this
                    // flag. removeUnauthorizedResources later drops every resource without it.
                    resource.setProperty( "_AUTHORIZED", Boolean.TRUE);
    
                    if ( propInfoMap != null )
                    {
                        Iterator propInfoIterator = propInfoMap.values().iterator();
                        while ( propInfoIterator.hasNext() )
                        {
                            SKDPropertyInfo propertyInfo = (SKDPropertyInfo)propInfoIterator.next();

                            // Persistent properties are skipped because their values come from
                            // skdresource, not from the source object.
                            if ( propertyInfo.isPersistent() )
                            {
                                continue;
                            }

                            String propValue = object.getString( propertyInfo.getAttrName() );

                            MboValueInfo mvi = object.getThisMboSet().getMboSetInfo().getMboValueInfo( propertyInfo.getAttrName() );
                            // When the attribute has no value info, the type stays 0, so the bidi
                            // branch still treats it as one of the listed types.
                            int type = 0;
                
                            if ( mvi != null )
                            {
                                type = mvi.getTypeAsInt();
                            }

                            // apply bidi attributes to text-like attribute types only
                            if(psdi.util.BidiUtils.isBidiEnabled()){
                                switch (type) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 13:
                                    case 14:
                                        propValue = psdi.util.BidiUtils.applyBidiAttributes(object.getName(), propertyInfo.getAttrName(), propValue, project.getUserInfo().getLangCode());
                                        break;
                                }
                            }

                            resource.setProperty( propertyInfo.getPropertyName(), propValue );
                        
                            SKDPropertyValue skdPropValue = (SKDPropertyValue) resource.getValueHash().get(propertyInfo.getPropertyName());
                            // The existing value entry is reused so repeated scans update it in
                            // place instead of replacing it.
                            if(skdPropValue == null) skdPropValue = new SKDPropertyValue();

                            populateSKDPropValue(skdPropValue, propertyInfo.getPropertyName(), type , object , propertyInfo.getAttrName());       
                        
                            resource.getValueHash().put(propertyInfo.getPropertyName(), skdPropValue);
                        }
                    }
                
                    Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
                    while ( objMgrInfoIterator.hasNext() )
                    {
                        SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

                        Object dmgr = getDataManagerInstance( objectManagerInfo );

                        if ( dmgr == null )
                        {
                            continue;
                        }

                        if ( !(dmgr instanceof ResourceDataManager) )
                        {
                            Object[] params = { dmgr.getClass().getName() };
                            if(psdi.util.BidiUtils.isBidiEnabled()){
                                params[0] = psdi.util.BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());
                            }
                            throw new SchedulerException( "invalidclass", params );
                        }

                        ResourceDataManager rdmgr = (ResourceDataManager)dmgr;

                        if ( rdmgr != null )
                        {
                            DataManagerContext context = createDataManagerContext( userInfo, project, refObjName );

                            rdmgr.setDataManagerContext( context );

                            rdmgr.loadResource( resource, refObjName, object );
                        }
                    }
                    
                    // authAppList is shared across every resource in this scan, so results
                    // gathered for one resource are visible to later ones.
                    setAuthourizeApplinkAppList(resource, userInfo ,appDescMap , authAppList );
                }

            }
        }
     
        // Pruning runs before sorting so that cached child orders never list resources that were
        // removed.
        removeUnauthorizedResources(model,(MXResource)model.getRootResource());
    
        // sort resources if desired
             
        Map<IlvResource, List<IlvResource>> sortedResourceChildrenCache = null;

        // Breadth-first order visits each parent once. The root is never sorted.
        Iterator iterator = IlvGanttModelUtil.breadthFirstIterator( model, model.getRootResource() );
        while ( iterator.hasNext() )
        {
            MXResource resource = (MXResource)iterator.next();
    
            if ( model.getRootResource() == resource )
            {
                continue;
            }

            int childResourceCount = model.getChildResourceCount( resource );
            // Resources with zero or one child need no ordering.
            if ( childResourceCount <= 1 )
            {
                continue;
            }
    
            String objectName = (String)resource.getProperty( "_OBJECTNAME" );
            // Resources without an object name take it from their first child. If that child is a
            // dummy, no sorting applies.
            if ( objectName == null )
            {
                MXResource childResource = (MXResource)model.getChildResource( resource, 0 );
                if ( childResource.getProperty( "_DUMMY" ) != null )
                {
                    continue;
                }
    
                objectName = (String)childResource.getProperty( "_OBJECTNAME" );
            }
    
            String refObjName = (String)resource.getProperty( "_REFOBJECTNAME" );
    
            SKDObjectInfo skdObjectInfo = objInfoMap.get( objectName );
        
            Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
            while ( objMgrInfoIterator.hasNext() )
            {
                SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

                Object dmgr = getDataManagerInstance( objectManagerInfo );

                if ( dmgr == null )
                {
                    continue;
                }

                if ( !(dmgr instanceof ResourceDataManager) )
                {
                    Object[] params = { dmgr.getClass().getName() };
                    if(psdi.util.BidiUtils.isBidiEnabled()){
                      params[0] = psdi.util.BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());
                    }
                    throw new SchedulerException( "invalidclass", params );
                }

                ResourceDataManager rdmgr = (ResourceDataManager)dmgr;

                if ( rdmgr != null )
                {
                    DataManagerContext context = createDataManagerContext( userInfo, project, refObjName );

                    rdmgr.setDataManagerContext( context );
   
                    List<IlvResource> sortedResourceChildren = rdmgr.sortResourceChildren( resource, refObjName, model );
                    if ( sortedResourceChildren != null )
                    {
                        // The cache is created only when some manager returns an order. If none
                        // does, null is passed to the model. A later manager's order for the same
                        // resource replaces an earlier one.
                        if ( sortedResourceChildrenCache == null )
                        {
                            sortedResourceChildrenCache = new HashMap<IlvResource, List<IlvResource>>();
                        }
                 
                        sortedResourceChildrenCache.put( resource, sortedResourceChildren );
                    }
                }
            }
        }
    

        model.setSortedResourceChildren( sortedResourceChildrenCache );
    }

    /**
     * Walks the tree depth-first. A child with a missing or false _AUTHORIZED flag is removed
     * together with whatever sits under it and is not descended into. Children are collected first
     * and removed afterwards because removing inside the index loop would shift positions and skip
     * siblings.
     */
    protected void removeUnauthorizedResources(MXGanttModel model, MXResource parentResource){
                
        ArrayList<MXResource> unauthorizedChildResources = new ArrayList<MXResource>();
        
        int noOfChildren = model.getChildResourceCount(parentResource);
        for(int i = 0; i< noOfChildren; i++){
           MXResource child = (MXResource)model.getChildResource(parentResource,i);
           Object propertyValue = child.getProperty("_AUTHORIZED");
           if(propertyValue == null){
              unauthorizedChildResources.add(child);
           } else{
               Boolean allowed = (Boolean) propertyValue;
               if(!allowed.booleanValue()){
                  unauthorizedChildResources.add(child);
               } else {
                  removeUnauthorizedResources(model,child); 
               }
           }            
        }   
        Iterator<MXResource> resourceIterator = unauthorizedChildResources.iterator();  
        while(resourceIterator.hasNext()){
           MXResource resource = resourceIterator.next();     
           // Dummy resources stay in the tree even when they are not flagged as authorized.
           if ( resource.getProperty( "_DUMMY" ) != null )
           {
               continue;
           }       
           model.removeResource(resource);       
        }                           
    }
     
}
