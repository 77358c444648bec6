/*
 * Holds a SQLite handle and an ArmandoDatabase handle and builds each DAO from them the first time
 * its getter is called, returning the same instance afterwards. closeAll closes the created DAOs
 * it checks and clears their fields, so later getter calls build new ones on the same handles.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.armandodb.ArmandoDatabase;
import com.belsaro.android.lib.db.SQLiteDatabase;

/*
 - This class lazily creates a single instance of every DAO defined
 - Every AExtDAOxyz object is a wrapper:
   - from com.belsaro.mdc.android.store.dao.sql.AExtDAOxyz
     to com.belsaro.mdc.android.store.dao.AExtDAOxyz
 */
public abstract class ADAOFactory {

	/**
	 * Both handles are fixed at construction and shared by every DAO this factory builds.
	 */
	private final SQLiteDatabase sqlitedb;                          // for SQL DAOs
	private final ArmandoDatabase armandodb;                        // for ARMANDO DAOs

	/**
	 * A null field means the DAO has not been built yet, or was closed by closeAll.
	 */
	private AExtDAOConfig daoConfig = null;
	private AExtDAOUuid daoUuid = null;
	private AExtDAOEntity daoEntity = null;
	private AExtDAOEntityDef daoEntityDef = null;
	private AExtDAOParamTable daoParamTable = null;
	private AExtDAONotificationHistory daoNotificationHistory = null;
	private AExtDAOMagicData daoMagicData = null;
	private AExtDAOBundle daoBundle = null;
	private AExtDAOFormBase daoFormBase = null;
	private AExtDAOFormConfig daoFormConfig = null;

	public ADAOFactory(SQLiteDatabase _sqlitedb, ArmandoDatabase _armandodb){
		this.sqlitedb = _sqlitedb;
		this.armandodb = _armandodb;
	}

	/**
	 * Same lazy pattern as every getter here: the first call builds the DAO and later calls return
	 * the cached one.
	 */
	public AExtDAOConfig getDAOConfig(){
		if(this.daoConfig==null)
			this.daoConfig = new AExtDAOConfig(sqlitedb);
		return this.daoConfig;
	}

	public AExtDAOUuid getDaoUuid(){
		if(this.daoUuid==null)
			this.daoUuid = new AExtDAOUuid(sqlitedb);
		return this.daoUuid;
	}

	/**
	 * Only getter that passes both database handles.
	 */
	public AExtDAOEntity getDAOEntity(){
		if(this.daoEntity ==null)
			this.daoEntity = new AExtDAOEntity(sqlitedb, armandodb);
		return this.daoEntity ;
	}

	public AExtDAOEntityDef getDAOEntityDef(){
		if(this.daoEntityDef ==null)
			this.daoEntityDef = new AExtDAOEntityDef(sqlitedb);
		return this.daoEntityDef ;
	}


	public AExtDAOParamTable getDAOParamTable(){
		if(this.daoParamTable ==null)
			this.daoParamTable = new AExtDAOParamTable(sqlitedb);
		return this.daoParamTable;
	}

	public AExtDAONotificationHistory getDAONotificationHistory(){
		if(this.daoNotificationHistory ==null)
			this.daoNotificationHistory = new AExtDAONotificationHistory(sqlitedb);
		return this.daoNotificationHistory;
	}

	public AExtDAOMagicData getDAOMagicData(){
		if(this.daoMagicData ==null)
			this.daoMagicData = new AExtDAOMagicData(sqlitedb);
		return this.daoMagicData;
	}

	public AExtDAOBundle getDAOBundle(){
		if(this.daoBundle ==null)
			this.daoBundle = new AExtDAOBundle(sqlitedb);
		return this.daoBundle;
	}

	public AExtDAOFormBase getDAOFormBase(){
		if(this.daoFormBase ==null)
			this.daoFormBase = new AExtDAOFormBase(sqlitedb);
		return this.daoFormBase;
	}

	public AExtDAOFormConfig getDAOFormConfig(){
		if(this.daoFormConfig ==null)
			this.daoFormConfig = new AExtDAOFormConfig(sqlitedb);
		return this.daoFormConfig;
	}



	/**
	 * Each checked DAO that exists is closed and set to null; fields still null are skipped. A
	 * getter called afterwards creates a new instance.
	 */
	public void closeAll(){
		if(daoConfig!=null) {
			daoConfig.close();
			daoConfig = null;
		}
		if(daoUuid !=null) {
			daoUuid.close();
			daoUuid = null;
		}
		if(daoEntityDef !=null) {
			daoEntityDef.close();
			daoEntityDef = null;
		}
		if(daoParamTable !=null) {
			daoParamTable.close();
			daoParamTable = null;
		}
		if(daoNotificationHistory !=null) {
			daoNotificationHistory.close();
			daoNotificationHistory = null;
		}
		if(daoMagicData !=null) {
			daoMagicData.close();
			daoMagicData = null;
		}

		if(daoBundle !=null) {
			daoBundle.close();
			daoBundle = null;
		}
		if(daoFormBase !=null) {
			daoFormBase.close();
			daoFormBase = null;
		}
		if(daoFormConfig !=null) {
			daoFormConfig.close();
			daoFormConfig = null;
		}

	}


}
