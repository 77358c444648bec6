/*
 * Owns the app's local storage: a process-wide single instance that opens a SQLite database
 * through a nested open helper, plus a separate ArmandoDatabase file, and hands both to a lazily
 * built DAO factory. The helper creates ten tables and two indexes on a fresh install. On a schema
 * version change it runs cumulative, version-gated drop-and-recreate steps and then a vacuum.
 * Callers get the instance from getInstance(), obtain DAOs from getDAOFactory() and wrap writes in
 * beginTransaction() followed by commit() or rollback(). encrypt(), close() and clear() tear down
 * the DAO factory and both handles; only encrypt() reopens them, while close() and clear() also
 * reset the singleton so the next getInstance() builds a new one. backup() copies the current
 * database file into a timestamped, gzip-compressed file under the public Downloads folder.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.Settings;

import com.belsaro.android.armandodb.ArmandoDatabase;
import com.belsaro.android.lib.db.DAOTableDesc;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.android.lib.db.SQLiteDatabaseHook;
import com.belsaro.android.lib.db.SQLiteOpenHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.GZipUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.store.dao.ADAOFactory;
import com.belsaro.mdc.android.util.crypto.MD5;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class AppDb {

    private static final String             TAG                  = "APP_DB";
    public static final String              PLAIN_DATABASE_NAME  = "mdcdb.db";
    /**
     * Schema version handed to the open helper; raising it makes the helper call onUpgrade with
     * the stored version, so each raise needs a matching "oldVersion < N" block there.
     */
    private static final int                DATABASE_VERSION     = 106;
    private static final String             DATABASE_SUFFIX_NAME = "db";
    private static final String             PLAIN_DATABASE_PREFIX_NAME   = "mdcdb";
    private static final String             ENCRYPT_DATABASE_PREFIX_NAME = "cmdcdb".toLowerCase();
    /**
     * Resolves to "cmdcdb.db"; used by getDatabaseName(), encrypt() and clear() whenever
     * isEncryptedDb() is true.
     */
    public static final String              ENCRYPT_DATABASE_NAME  = ENCRYPT_DATABASE_PREFIX_NAME + "." + DATABASE_SUFFIX_NAME;
    /**
     * Resolves to "bkp_mdcdb", the prefix of every file that backup() writes.
     */
    private static final String             BACKUP_DATABASE_PREFIX_NAME = "bkp_" + PLAIN_DATABASE_PREFIX_NAME;
    private static final boolean BACKUP_DB = false;

    //--- tables
    private static int TABLE_DESC_ID = 0;
    /**
     * TABLE_DESC_ID starts at 0 and static initializers run in textual order, so the descriptors
     * get ids 1 to 10 as listed: magicdata is 1 and formconfig is 10. Inserting or reordering a
     * line shifts the ids of every descriptor after it. Each column list names that table's
     * columns, and "modified" is passed as the last argument.
     */
    public static final DAOTableDesc        TABLE_MAGICDATA                 = new DAOTableDesc(++TABLE_DESC_ID, "magicdata",                "bundleid,category,clientts,data,executionparams,executiontype,groupid,key,provider,modified", "modified");
    public static final DAOTableDesc        TABLE_CONFIGTABLE               = new DAOTableDesc(++TABLE_DESC_ID, "configtable",              " paramname,paramvalue,modified", "modified");
    public static final DAOTableDesc        TABLE_UID                       = new DAOTableDesc(++TABLE_DESC_ID, "uid",                      " uidname,uid,modified", "modified");
    public static final DAOTableDesc        TABLE_PARAMTABLE                = new DAOTableDesc(++TABLE_DESC_ID, "paramtable",               "custom1,custom2,custom3,custom4,custom5,paramcategory,paramname,paramvalue,custom6,custom7,custom8,custom10,custom9,modified", "modified");
    public static final DAOTableDesc        TABLE_NOTIFICATIONHISTORY       = new DAOTableDesc(++TABLE_DESC_ID, "notificationhistory",      "custom1,custom2,custom3,custom4,custom5,dttime,message,modified", "modified");
    public static final DAOTableDesc        TABLE_ENTITY                    = new DAOTableDesc(++TABLE_DESC_ID, "entity",                   "field,reckey,tabname,value,modified", "modified");
    public static final DAOTableDesc        TABLE_ENTITYDEF                 = new DAOTableDesc(++TABLE_DESC_ID, "entitydef",                "def,tabname,modified", "modified");
    public static final DAOTableDesc        TABLE_BUNDLE                    = new DAOTableDesc(++TABLE_DESC_ID, "bundle",                   "bundleid,bundlevalues,modified", "modified");
    public static final DAOTableDesc        TABLE_FORMBASE                  = new DAOTableDesc(++TABLE_DESC_ID, "formbase",                 "control_name,definition,modified", "modified");
    public static final DAOTableDesc        TABLE_FORMCONFIG                = new DAOTableDesc(++TABLE_DESC_ID, "formconfig",               "forms,label,name,modified", "modified");

    private static final SQLiteDatabaseHook sqlCipher3DbHook                = new SQLiteDatabaseHook() {
        @Override
        public void preKey(SQLiteDatabase database) {
            Logger.d(TAG, "SQLiteDatabaseHook.preKey");
            Cursor cursor = null;
            cursor = database.rawQuery( "PRAGMA cipher_use_hmac = OFF;", new String[] { });
           if( cursor != null ) cursor.close();
            cursor = database.rawQuery( "PRAGMA cipher_memory_security = OFF;", new String[] { });
            if( cursor != null ) cursor.close();
            cursor = database.rawQuery( "PRAGMA cipher_page_size = 8192;", new String[] { });
            if( cursor != null ) cursor.close();
        }

        @Override
        public void postKey(SQLiteDatabase database) {
            Logger.d(TAG, "SQLiteDatabaseHook.postKey");
            Cursor cursor = null;
            cursor = database.rawQuery( "PRAGMA cipher_compatibility=3;", new String[] { });
            if( cursor != null ) cursor.close();
        }
    };

    /**
     * Singleton slot, filled by getInstance() and reset to null by close() and clear().
     */
    private static AppDb                    instance         = null;
    private Context                         mContext;
    private SQLiteDatabase                  mSqLiteDb        = null;
    private ArmandoDatabase                 mArmandoDb       = null;

    /**
     * Built on first use by getDAOFactory() and bound to the handles that were open at that
     * moment. For that reason every teardown path clears it or closes its DAOs.
     */
    private DAOFactory                      mDaoFactory      = null;

    /**
     * Subclass with a package-private constructor, so only AppDb can build it, always from its own
     * current SQLite and ArmandoDatabase handles.
     */
    public static class DAOFactory extends ADAOFactory {

        DAOFactory(SQLiteDatabase sqLiteDb, ArmandoDatabase armandoDb) {
            super(sqLiteDb, armandoDb);
        }

    }

    /**
     * Non-static inner class so that its constructor can ask the enclosing AppDb for the file name
     * and password before the database is opened.
     */
    private class DbOpenHelper extends SQLiteOpenHelper {

        //---------_create table UUID
        private static final String UUID_TABLENAME                 = "uid";
        /**
         * uid table keyed by uidname. IF NOT EXISTS lets onCreate run it against an existing table
         * without error.
         */
        private static final String UUID_CREATE                    =
                "CREATE TABLE IF NOT EXISTS "     +UUID_TABLENAME+
                "("+
                "uidname VARCHAR(30)"             +
                ",uid INT"                        +
                ",modified INT"                   +
                ",PRIMARY KEY"   +
                "\t(uidname)"                   +
                ")";
        private static final String UUID_DROP                      = "DROP TABLE IF EXISTS "+UUID_TABLENAME;

        //---------config table
        private static final String  CONFIG_TABLENAME                 = "configtable";
        /**
         * configtable holds one row per paramname, which is the primary key, so a duplicate name
         * conflicts with the existing row.
         */
        private static final String  CONFIG_CREATE                    =
                "CREATE TABLE IF NOT EXISTS "     +CONFIG_TABLENAME+
                "("+
                "paramname VARCHAR(50)"             +
                ",paramvalue VARCHAR(255)"                        +
                ",modified INT"                   +
                ",PRIMARY KEY"   +
                "\t(paramname)"                   +
                ")";
        private static final String  CONFIG_DROP                      = "DROP TABLE IF EXISTS "+CONFIG_TABLENAME;

        private static final String MAGICDATA_TABLENAME                 = "magicdata";
        /**
         * Plain CREATE without IF NOT EXISTS, so it fails if the table already exists. _create
         * catches and logs that failure, and onUpgrade always drops the table before running this.
         * The key is the four columns groupid, bundleid, category and key.
         */
        private static final String MAGICDATA_CREATE                    =
                "CREATE TABLE "     +MAGICDATA_TABLENAME+
                "("+
                "groupid VARCHAR(20) NOT NULL"             +
                ",bundleid VARCHAR(50) NOT NULL"             +
                ",category VARCHAR(50) NOT NULL"             +
                ",key VARCHAR(50) NOT NULL"             +
                ",provider TEXT"             +
                ",data TEXT"             +
                ",executiontype VARCHAR(20)"             +
                ",executionparams TEXT"             +
                ",clientts VARCHAR(20)"             +
                ",modified INT DEFAULT 0"           +
                ",PRIMARY KEY"   +
                "(groupid,bundleid,category,key)"                   +
                ")";
        private static final String MAGICDATA_DROP                      = "DROP TABLE IF EXISTS "+MAGICDATA_TABLENAME;

        private static final String PARAMTABLE_TABLENAME                 = "paramtable";
        /**
         * Keyed by paramcategory plus paramname; custom1 to custom5 are text, custom6 to custom8
         * LONG and custom9 and custom10 DOUBLE.
         */
        private static final String PARAMTABLE_CREATE                    =
                "CREATE TABLE IF NOT EXISTS "     +PARAMTABLE_TABLENAME+
                "("+
                "paramcategory VARCHAR(50) NOT NULL"             +
                ",paramname VARCHAR(250) NOT NULL"             +
                ",paramvalue VARCHAR(250)"                        +
                ",custom1 VARCHAR(250)"                        +
                ",custom2 VARCHAR(250)"                        +
                ",custom3 VARCHAR(250)"                        +
                ",custom4 VARCHAR(250)"                        +
                ",custom5 VARCHAR(250)"                        +
                ",custom6 LONG"                        +
                ",custom7 LONG"                        +
                ",custom8 LONG"                        +
                ",custom9 DOUBLE"                        +
                ",custom10 DOUBLE"                        +
                ",modified INT DEFAULT 0"           +
                ",PRIMARY KEY"   +
                " (paramcategory,paramname)"                   +
                ")";
        private static final String PARAMTABLE_DROP                      = "DROP TABLE IF EXISTS "+PARAMTABLE_TABLENAME;

        private static final String NOTIFICATIONHISTORY_TABLENAME                 = "notificationhistory";
        /**
         * Keyed only by dttime, a 14-character NOT NULL text, so two messages with the same dttime
         * value conflict.
         */
        private static final String NOTIFICATIONHISTORY_CREATE                    =
                "CREATE TABLE IF NOT EXISTS "     +NOTIFICATIONHISTORY_TABLENAME+
                        "("+
                        "dttime VARCHAR(14) NOT NULL"             +
                        ",message VARCHAR(1000)"             +
                        ",custom1 VARCHAR(50)"                        +
                        ",custom2 VARCHAR(50)"                        +
                        ",custom3 VARCHAR(50)"                        +
                        ",custom4 VARCHAR(50)"                        +
                        ",custom5 VARCHAR(50)"                        +
                        ",modified INT DEFAULT 0"           +
                        ",PRIMARY KEY"   +
                        " (dttime)"                   +
                        ")";
        private static final String NOTIFICATIONHISTORY_DROP                      = "DROP TABLE IF EXISTS "+NOTIFICATIONHISTORY_TABLENAME;

        private static final String ENTITY_TABLENAME                 = "entity";
        /**
         * Stores one row per (tabname, reckey, field) triple. WITHOUT ROWID makes that composite
         * primary key the table's storage key instead of an implicit rowid.
         */
        private static final String ENTITY_CREATE                    =
                "CREATE TABLE "     +ENTITY_TABLENAME+
                        "("+
                        "tabname VARCHAR(50) NOT NULL"             +
                        ",reckey VARCHAR(255) NOT NULL"             +
                        ",field VARCHAR(50) NOT NULL"             +
                        ",value TEXT"                        +
                        ",modified INT DEFAULT 0"           +
                        ",PRIMARY KEY"   +
                        "(tabname,reckey,field)"                   +
                        ")" + " WITHOUT ROWID";
        /**
         * Index on tabname alone, for lookups by table name that do not give a record key.
         */
        private static final String ENTITY_INDEX_1                   = "CREATE INDEX IF NOT EXISTS "+ENTITY_TABLENAME+"_1"+" ON "+ENTITY_TABLENAME+"(tabname)";
        /**
         * Index on tabname plus reckey. onCreate and the version 105 upgrade step both create it,
         * and IF NOT EXISTS keeps the second run harmless.
         */
        private static final String ENTITY_INDEX_2                   = "CREATE INDEX IF NOT EXISTS "+ENTITY_TABLENAME+"_2"+" ON "+ENTITY_TABLENAME+"(tabname,reckey)";
        private static final String ENTITY_DROP                      = "DROP TABLE IF EXISTS "+ENTITY_TABLENAME;

        private static final String ENTITYDEF_TABLENAME                 = "entitydef";
        /**
         * One definition row per tabname; def may not be null.
         */
        private static final String ENTITYDEF_CREATE                              =
                "CREATE TABLE "     +ENTITYDEF_TABLENAME+
                        "("+
                        "tabname VARCHAR(50) NOT NULL"             +
                        ",def TEXT NOT NULL"             +
                        ",modified INT DEFAULT 0"           +
                        ",PRIMARY KEY"   +
                        "(tabname)"                   +
                        ")";
        private static final String ENTITYDEF_DROP                      = "DROP TABLE IF EXISTS "+ENTITYDEF_TABLENAME;

        private static final String BUNDLE_TABLENAME                 = "bundle";
        /**
         * One row per bundleid; bundlevalues is free TEXT and may be null.
         */
        private static final String BUNDLE_CREATE                    =
                "CREATE TABLE "     +BUNDLE_TABLENAME+
                        "("+
                        "bundleid VARCHAR(50) NOT NULL"             +
                        ",bundlevalues TEXT"                       +
                        ",modified INT DEFAULT 0"           +
                        ",PRIMARY KEY"   +
                        "(bundleid)"                   +
                        ")";
        private static final String BUNDLE_DROP                      = "DROP TABLE IF EXISTS "+BUNDLE_TABLENAME;

        private static final String FORMBASE_TABLENAME                 = "formbase";
        /**
         * Keyed by control_name; definition is limited by declaration to 500 characters and may
         * not be null.
         */
        private static final String FORMBASE_CREATE                    =
                "CREATE TABLE "+ FORMBASE_TABLENAME               +"("+
                        "control_name VARCHAR(64) NOT NULL"   +
                        ",definition VARCHAR(500) NOT NULL"  +
                        ",modified INT DEFAULT 0"                   +
                        ",PRIMARY KEY"                               +
                        "(control_name)"                          +
                        ")";
        private static final String FORMBASE_DROP                      = "DROP TABLE IF EXISTS "+ FORMBASE_TABLENAME ;

        private static final String FORMCONFIG_TABLENAME                 = "formconfig";
        /**
         * Keyed by name; label is optional, forms is required.
         */
        private static final String FORMCONFIG_CREATE                    =
                "CREATE TABLE "+ FORMCONFIG_TABLENAME               +"("+
                        "name VARCHAR(64) NOT NULL"   +
                        ",label VARCHAR(128)"           +
                        ",forms VARCHAR(500) NOT NULL"  +
                        ",modified INT DEFAULT 0"                   +
                        ",PRIMARY KEY"                               +
                        "(name)"                                  +
                        ")";
        private static final String FORMCONFIG_DROP                      = "DROP TABLE IF EXISTS "+ FORMCONFIG_TABLENAME ;

        /**
         * The database name and password come from the outer AppDb. When isEncryptedDb() is false
         * the password is the empty string, and DATABASE_VERSION decides whether the helper runs
         * onCreate or onUpgrade.
         */
        DbOpenHelper(Context context) {
            super(context, AppDb.this.getDatabaseName(),
                    (AppDb.this.isEncryptedDb()?AppDb.this.getPassword():""),
                    DATABASE_VERSION);
        }

        /**
         * getWritableDatabase() is where the helper opens or creates the file and runs onCreate or
         * onUpgrade as needed, before returning the handle.
         */
        public SQLiteDatabase openDataBase() {
            return getWritableDatabase();
        }

        /**
         * Runs one CREATE TABLE or CREATE INDEX statement and swallows any failure after logging
         * it. Because of this a bad or already-existing table never stops the remaining steps of
         * onCreate or onUpgrade.
         */
        private void _create(SQLiteDatabase db, String tableName, String createStatement) {
            try {
                String dbObjectLabelType = "table ";
                // Chooses the log label only. For ENTITY_INDEX_1 the statement contains "CREATE
                // INDEX", so the log reads "Creating index in entity" rather than "Creating table
                // entity".
                if( createStatement.toUpperCase().contains("CREATE INDEX") ) dbObjectLabelType = "index in ";
                Logger.d(TAG, "Creating "+dbObjectLabelType+tableName);
                db.execSQL(createStatement);
                Logger.d(TAG, StringUtils.capitalize(dbObjectLabelType)+tableName+" created");
            } catch (Exception e) {
                Logger.e(TAG, e, "crate table " + tableName + "error");
            }
        }

        /**
         * Called only for a database file that has no schema yet. It builds all ten tables, and
         * the two entity indexes right after their table.
         */
        public void onCreate(SQLiteDatabase db) {

            Logger.d(TAG, "onCreate");

            _create(db, CONFIG_TABLENAME, CONFIG_CREATE);
            _create(db, UUID_TABLENAME, UUID_CREATE);
            _create(db, PARAMTABLE_TABLENAME, PARAMTABLE_CREATE);
            _create(db, NOTIFICATIONHISTORY_TABLENAME, NOTIFICATIONHISTORY_CREATE);
            // The entity table has to exist before the two index statements below, or they fail
            // and are only logged.
            _create(db, ENTITY_TABLENAME, ENTITY_CREATE);
            _create(db, ENTITY_TABLENAME, ENTITY_INDEX_1);
            _create(db, ENTITY_TABLENAME, ENTITY_INDEX_2);
            _create(db, ENTITYDEF_TABLENAME, ENTITYDEF_CREATE);
            _create(db, MAGICDATA_TABLENAME, MAGICDATA_CREATE);
            _create(db, BUNDLE_TABLENAME, BUNDLE_CREATE);
            _create(db, FORMBASE_TABLENAME, FORMBASE_CREATE);
            _create(db, FORMCONFIG_TABLENAME, FORMCONFIG_CREATE);
        }

        /**
         * Builds its own DROP statement from the name, so it also serves for tables that have no
         * constant here. IF EXISTS and the catch make dropping an absent table a logged no-op.
         */
        private void _drop(SQLiteDatabase db, String tableName) {
            String dropStatement = "DROP TABLE IF EXISTS " + tableName;
			try {
				Logger.d(TAG, "Dropping table '{}'", tableName);
                db.execSQL(dropStatement);
			    Logger.d(TAG, "Table '{}' dropped", tableName);
			} catch (Exception e) {
			    Logger.e(TAG, e, "Drop table '{}' error", tableName);
			}
        }

        /**
         * The blocks are cumulative: a stored version of 103 runs only the "< 105" and "< 106"
         * blocks, while 99 runs all four. Every block drops before recreating, so the tables it
         * touches lose their rows.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d(TAG, "onUpgrade form version: "+oldVersion+" to: "+newVersion);

            // Stores older than version 100 get every current table except configtable, formbase
            // and formconfig rebuilt empty, and a list of legacy tables removed.
            if ( oldVersion < 100) {
                //--- new magic data table
                _drop(db, MAGICDATA_TABLENAME);
                 _create(db, MAGICDATA_TABLENAME, MAGICDATA_CREATE);
                _drop(db, MAGICDATA_TABLENAME);
                _create(db, MAGICDATA_TABLENAME, MAGICDATA_CREATE);
                _drop(db, UUID_TABLENAME);
                _create(db, UUID_TABLENAME, UUID_CREATE);
                _drop(db, PARAMTABLE_TABLENAME);
                _create(db, PARAMTABLE_TABLENAME, PARAMTABLE_CREATE);
                _drop(db, NOTIFICATIONHISTORY_TABLENAME);
                _create(db, NOTIFICATIONHISTORY_TABLENAME, NOTIFICATIONHISTORY_CREATE);
                _drop(db, ENTITY_TABLENAME);
                _create(db, ENTITY_TABLENAME, ENTITY_CREATE);
                _drop(db, ENTITYDEF_TABLENAME);
                _create(db, ENTITYDEF_TABLENAME, ENTITYDEF_CREATE);
                _drop(db, BUNDLE_TABLENAME);
                _create(db, BUNDLE_TABLENAME, BUNDLE_CREATE);
                //--- drop obsolete tables
                _drop(db, "answers");
                _drop(db, "answersext");
                _drop(db, "answersgroups");
                _drop(db, "answersextra");
                _drop(db, "calendarevents");
                _drop(db, "actionlog");
                _drop(db, "answersitems");
                _drop(db, "questionnaires");
                _drop(db, "questionnairesext");
                _drop(db, "questionnairesgroups");
                _drop(db, "questionnairesdrafts");
                _drop(db, "questions");
                _drop(db, "questionsext");
                _drop(db, "questionsactions");
                _drop(db, "tabgen");
                _drop(db, "tabgens1");
                _drop(db, "tabgenacq");
                _drop(db, "tabgendef");
                _drop(db, "tabgenext");
                _drop(db, "tabgen_local_sortorder");
                _drop(db, "translations");
                _drop(db, "scripts");
                _drop(db, "dcpersistence");
                _drop(db, "tabbars");
            }
            // Rebuilds magicdata empty for stores before version 103.
            if ( oldVersion < 103) {
                _drop(db, MAGICDATA_TABLENAME);
                _create(db, MAGICDATA_TABLENAME, MAGICDATA_CREATE);
            }
            // Stores before version 105 keep their entity rows and only gain the two indexes.
            if ( oldVersion < 105) {
                _create(db, ENTITY_TABLENAME, ENTITY_INDEX_1);
                _create(db, ENTITY_TABLENAME, ENTITY_INDEX_2);
            }
            // Stores before version 106 get formbase and formconfig rebuilt empty, or created if
            // they were missing.
            if ( oldVersion < 106) {
                _drop(db, FORMBASE_TABLENAME);
                _create(db, FORMBASE_TABLENAME, FORMBASE_CREATE);
                _drop(db, FORMCONFIG_TABLENAME);
                _create(db, FORMCONFIG_TABLENAME, FORMCONFIG_CREATE);
            }

            // vacuum() works on the outer mSqLiteDb field, not on the db parameter, and does
            // nothing while that field is null.
            if ( oldVersion < newVersion) vacuum();

            Logger.d(TAG, "onUpgrade form version: "+oldVersion+" to: "+newVersion);

        }




        public void onOpen(SQLiteDatabase db) {
        }




    }

    private SQLiteDatabase getSqliteDb() {
        return mSqLiteDb;
    }

    private ArmandoDatabase getArmandoDb() {
        return mArmandoDb;
    }

    /**
     * Closes the DAOs and both handles without clearing the singleton, copies the plain file into
     * the encrypted file name with the device password, then reopens. If any step throws, it still
     * tries to reopen so the instance keeps usable handles, and it logs a failure of that retry
     * too.
     */
    public void encrypt() {
        try {
            _close(false);
            // The old factory holds the handles just closed; clearing it makes the next
            // getDAOFactory() build one bound to the reopened handles.
            mDaoFactory = null;
            File originalFile  = mContext.getDatabasePath(PLAIN_DATABASE_NAME);
            File newFile       = mContext.getDatabasePath(ENCRYPT_DATABASE_NAME);
            SQLiteDatabase.encrypt(mContext, originalFile, newFile, getPassword());
            // open() picks the file name through getDatabaseName(), which follows isEncryptedDb(),
            // so the file it reopens depends on that flag and not on the encryption just done.
            open();
            Logger.d(TAG, "encrypt done");
        } catch (Exception e) {
            Logger.e(e);
            try {
                open();
            } catch (Exception e2) {
                Logger.e(e2);
            }
        }
    }

    /**
     * Rebuilds the database file to reclaim free pages. Failures are logged rather than thrown,
     * and a null handle skips it.
     */
    public void vacuum() {
        if (mSqLiteDb!=null) {
            Logger.d(TAG, "vacuum");
            try {
                mSqLiteDb.execSQL("VACUUM");
                Logger.d(TAG, "vacuum done");
            } catch (Exception e) {
                Logger.e(TAG, e, true);
            }
        }
    }

    /**
     * Starts a transaction on the shared handle. Every call must be matched by exactly one
     * commit() or rollback(); fromTag is used only for logging.
     */
    public void beginTransaction(String fromTag) {
        Logger.d(TAG, "Begin transaction from {}", fromTag);
        getSqliteDb().beginTransaction();
    }

    /**
     * Marks the transaction successful before ending it, which is what makes SQLite keep its
     * changes.
     */
    public void commit(String fromTag) {
        Logger.d(TAG, "Commit from {}", fromTag);
        getSqliteDb().setTransactionSuccessful();
        getSqliteDb().endTransaction();
    }

    /**
     * Ends the transaction without marking it successful, so its changes are discarded.
     */
    public void rollback(String fromTag) {
        Logger.d(TAG, "Rollback from {}", fromTag);
        getSqliteDb().endTransaction();
    }

    private AppDb(Context context) throws Exception {
        mContext = context;
        _init(true);
    }

    /**
     * Lazy singleton built from the application context. If construction throws, the error is
     * logged and null is returned, and because instance stays null the next call tries again.
     */
    public static AppDb getInstance() {
        if (instance == null) {
            try {
                Context context = App.getInstance();
                instance = new AppDb(context);
            } catch (Exception e) {
                Logger.d(TAG, "getInstance() failed.");
                Logger.e(e);
            }
        }
        return instance;
    }

    /**
     * The flag only changes the log wording; opening is the same either way.
     */
    private void _init(boolean fromConstructor) throws Exception {
        open();
        Logger.d(TAG, "_init " +( fromConstructor?"Created":"Initialized")+" succesfuly.");
    }

    /**
     * Each call builds a new helper, so schema creation or upgrade runs here. The ArmandoDatabase
     * file "armandodb" sits in the app's data directory, apart from the SQLite file.
     */
    private void open() throws Exception {
        DbOpenHelper dbOpenHelper = new DbOpenHelper(mContext);
        mSqLiteDb               = dbOpenHelper.openDataBase();
        // Write-ahead logging is switched on for every handle this method opens.
        mSqLiteDb.enableWriteAheadLogging();
        mArmandoDb = ArmandoDatabase.open(new File(mContext.getDataDir(),"armandodb"));
        Logger.d(TAG, "open");
    }

    /**
     * Full close: besides releasing the handles it clears the singleton, so the next getInstance()
     * opens everything again.
     */
    public void close() {
        _close(true);
    }


    /**
     * Order matters: the DAOs are closed before the SQLite handle they use. A failure closing
     * SQLite is only logged so that the singleton reset and the ArmandoDatabase close still run.
     * fullYN set to false keeps the singleton, which encrypt() relies on.
     */
    private void _close(boolean fullYN) {
        if (mDaoFactory!=null) mDaoFactory.closeAll();
        try {
            mSqLiteDb.close();
        } catch (Exception e) {
            Logger.d(TAG, "close db error message: " + e.getMessage());
        }
        if (fullYN) instance = null;
        mArmandoDb.close();
        Logger.d(TAG, "close");
    }

    /**
     * Chooses between the two file names by isEncryptedDb(). The helper constructor, backup() and
     * encrypt() all route through here, so they agree on which file is live.
     */
    public String getDatabaseName() {
        String databaseName = isEncryptedDb()?ENCRYPT_DATABASE_NAME:PLAIN_DATABASE_NAME;
        Logger.d(TAG, "getDatabaseName " + databaseName);
        return databaseName;
    }

    /**
     * Key derived from the device's ANDROID_ID through MD5.toMD5, so it is specific to the device
     * and is recomputed on every call rather than stored.
     */
    private String getPassword() {
        return MD5.toMD5(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    }



    /**
     * Returns false on every call, which makes getDatabaseName() return the plain name and the
     * helper receive an empty password.
     */
    public boolean isEncryptedDb() {
        boolean yn = false;
        Logger.d(TAG, "isEncryptedDb " + yn);
        return yn;
    }

    /**
     * Empties seven tables through their DAOs; configtable, uid and paramtable are not touched.
     * The first exception stops the sequence, so tables later in the list keep their rows, and the
     * error is logged.
     */
    public void deleteAll() {
        try {
            getDAOFactory().getDAOMagicData().deleteAll();
            getDAOFactory().getDAONotificationHistory().deleteAll();
            getDAOFactory().getDAOEntity().deleteAll();
            getDAOFactory().getDAOEntityDef().deleteAll();
            getDAOFactory().getDAOBundle().deleteAll();
            getDAOFactory().getDAOFormBase().deleteAll();
            getDAOFactory().getDAOFormConfig().deleteAll();
        } catch (Exception e) {
            Logger.e(TAG, e,"deleteAll()");
        }
    }

    /**
     * Closes everything, singleton included, then deletes the live database file. The log records
     * whether the delete succeeded. The next getInstance() then starts from an empty store and
     * runs onCreate.
     */
    public void clear() {
        Logger.d(TAG, "clear");
        close();
        String databaseName = isEncryptedDb()?ENCRYPT_DATABASE_NAME:PLAIN_DATABASE_NAME;
        File databaseFile = mContext.getDatabasePath(databaseName);
        if (databaseFile.exists()) Logger.d(TAG, "clear() file deleted {}", databaseFile.delete());
    }

    /**
     * Removes the direct entries of Download/mdc/backup and then the folder itself. Any entry that
     * fails to delete, such as a non-empty subfolder, leaves the folder in place, and the delete
     * results are not checked.
     */
    public void clearBackup() {
        Logger.d(TAG, "clearBackup");
        File backupFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/mdc/backup");
        if (backupFolder.exists()) {
            File[] files = backupFolder.listFiles();
            if (files!=null) for (int i=0; i<files.length; i++) files[i].delete();
            backupFolder.delete();
        }
    }

    /**
     * Returns the absolute path of the compressed copy, or null when the backup folder cannot be
     * created, the live file is missing or copying or compressing throws. The name has the form
     * bkp_mdcdb_<yyyyMMdd-HHmmss>.db.zip.
     */
    public String backup() {
        Logger.d(TAG, "backup");
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        File currentDBFile = mContext.getDatabasePath(getDatabaseName());
        File backupFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/mdc/backup");
        if (!backupFolder.exists()) if (!backupFolder.mkdirs()) return null;
        if (!currentDBFile.exists()) return null;
        // The timestamp has one-second resolution, so two backups within the same second share a
        // name, and copyFile overwrites the earlier copy.
        File backupDBFile = new File(backupFolder, BACKUP_DATABASE_PREFIX_NAME + "_" + simpleDateFormat.format(new Date()) + "." + DATABASE_SUFFIX_NAME);
        try {
            backupDBFile.createNewFile();
            FileUtils.copyFile(currentDBFile, backupDBFile);
            File backupZipDBFile = new File(backupDBFile.getAbsolutePath() + ".zip");
            // The uncompressed copy exists only as the source for compression; it is deleted right
            // after, so only the .zip file remains.
            zipFile(backupDBFile, backupZipDBFile);
            FileUtils.forceDelete(backupDBFile);
            return backupZipDBFile.getAbsolutePath();
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * Reads the whole file into memory, compresses it with GZipUtils.compress and writes the
     * result with append set to false, replacing any file already at the destination.
     */
    private void zipFile(File sourceFile, File destinationFile) throws Exception {
        byte[] sourceFileContent = FileUtils.readFileToByteArray(sourceFile);
        byte[] zippedByteArray = GZipUtils.compress(sourceFileContent);
        FileUtils.writeByteArrayToFile(destinationFile, zippedByteArray, false);
    }

    /**
     * Built lazily and reused until encrypt() clears it or the instance is closed; it takes the
     * SQLite and ArmandoDatabase handles current at that moment.
     */
    public DAOFactory getDAOFactory() {
        if (mDaoFactory==null) {
            mDaoFactory = new DAOFactory(getSqliteDb(),getArmandoDb());
        }
        return mDaoFactory;
    }

}
