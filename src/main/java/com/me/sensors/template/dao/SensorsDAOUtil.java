/*
 * Static query helpers for sensor tables on the persistence layer. They cover a filtered join of
 * two tables, a single-column lookup, a sync of one module's sensor mappings and the removal of
 * those mappings. mapSensorForModule builds the wanted rows with SensorsRowConstructor and writes
 * only the difference from the stored rows. The read helpers log errors and return null, while the
 * write helpers pass DataAccessException to the caller.
 */
package com.me.sensors.template.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SensorsDAOUtil {

	private static final Logger LOGGER = Logger.getLogger(SensorsDAOUtil.class.getName());

	/**
	 * This method helps in constructing DataObject of two tables which are joined.
	 * @param baseTable
	 * @param referenceTable
	 * @param baseColumn
	 * @param referenceColumn
	 * @param criteriaValue
	 * @return Returns DataObject of joined tables - referenceTable and baseTable
	 */
	public static DataObject getJoinDataObject(String baseTable, String referenceTable,String baseColumn,String referenceColumn,
			Long criteriaValue,int criteriaCheck,String additionalCriteriaColumn, Object additionalCriteria, int additionalCriteriaCheck,int joinType){
		DataObject dataObject=null;
		try {
			SelectQuery selectQuery=new SelectQueryImpl(Table.getTable(baseTable));
			selectQuery.addJoin(new Join(baseTable,referenceTable, new String[]{baseColumn},new String[]{referenceColumn},  joinType));
			// Long.MIN_VALUE means no filter: every joined row is returned and the additional
			// criteria is ignored as well.
			if(!criteriaValue.equals(Long.MIN_VALUE)){
				Criteria sensorCriteria = new Criteria(Column.getColumn(baseTable, baseColumn), criteriaValue, criteriaCheck);	
				if(additionalCriteria != null) {
					// The additional condition is on a column of referenceTable and is ANDed with
					// the base-table condition only when a base filter exists.
					Criteria criteria = new Criteria(Column.getColumn(referenceTable, additionalCriteriaColumn), additionalCriteria, additionalCriteriaCheck);	
					sensorCriteria = sensorCriteria.and(criteria);
				}
				selectQuery.setCriteria(sensorCriteria);
			}
			// Selecting "*" brings back the columns of both joined tables in the DataObject.
			selectQuery.addSelectColumn(new Column(null, "*"));
			// If the query throws DataAccessException, the method returns null rather than an
			// empty DataObject.
			dataObject = SyMUtil.getPersistence().get(selectQuery);
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE,"Exception while construction dataObject for the tables "+baseTable+" and "+referenceTable,e);
		}
		return dataObject;
	}
	
	/**
	 * This method will return the value of targetColumn for the row whose primaryColumn matches sensorID
	 *
	 * @param table
	 * @param primaryColumn
	 * @param sensorID
	 * @param targetColumn
	 * @return
	 */
	public static Object  getParticularColumnDetails(String table,String primaryColumn, Object sensorID,String targetColumn){
		Object result = null;
		try {
			// A null sensorID skips the query and returns null. Any exception from the lookup also
			// yields null after logging.
			if(sensorID != null) {
				result = DBUtil.getValueFromDB(table,primaryColumn, sensorID,targetColumn);
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.SEVERE,"No sensor exists in table for Sensors.EASENSORS.SENSOR_ID : "+sensorID,ex);
		}
		return result;
	}

	/**
	 * 
	 * @param moduleID
	 * @param moduleActionIDs
	 * @throws com.adventnet.persistence.DataAccessException
	 */
	public static void mapSensorForModule(Long moduleID,List<Long> moduleActionIDs , int moduleType,String table,String criteriaColumn,int comparator) throws DataAccessException {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(table));
		selectQuery.addSelectColumn(Column.getColumn(table, "*"));
		// The stored rows are all rows whose criteriaColumn matches moduleID under the given
		// comparator.
		Criteria criteria = new Criteria(Column.getColumn(table, criteriaColumn), moduleID, comparator); 
		selectQuery.setCriteria(criteria);
		DataObject oldDO = SyMUtil.getPersistence().get(selectQuery);
		DataObject newDO = DataAccess.constructDataObject();
		// One mapping row is built per ID in the list, each tied to moduleID and moduleType.
		for (Long sensorID : moduleActionIDs) {
			Row usageMappingRow = new Row(table);
			SensorsRowConstructor.getInstance().constructSensorMappingRow(moduleID, sensorID, moduleType, table, usageMappingRow);
			newDO.addRow(usageMappingRow);
		}
		// The diff of the stored rows against the wanted rows is applied with update, so the
		// module's mappings end up matching the list. An empty list leaves the new DataObject with
		// no rows.
		DataObject diffDO = oldDO.diff(newDO);
		SyMUtil.getPersistence().update(diffDO);		
	}

	/**
	 * 
	 * @param moduleID
	 * @param tableName
	 * @param criteriaColumn
	 * @param comparator
	 * @throws com.adventnet.persistence.DataAccessException
	 */
	public static void removeModuleMapping(Long moduleID, String tableName, String criteriaColumn, int comparator) throws DataAccessException {
		DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
		Criteria criteria = new Criteria(Column.getColumn(tableName, criteriaColumn), moduleID, comparator); 
		deleteQuery.setCriteria(criteria);
		// Every row matching the criteria is deleted in a single query, and nothing is returned to
		// show how many rows were removed.
		SyMUtil.getPersistence().delete(deleteQuery);
	}
}
