/*
 * Opens a greenDAO database encrypted with SQLCipher, one per account name, and hands out its
 * DaoMaster and DaoSession through a process-wide singleton. setDataBaseNameAndInit sets the
 * static DB_NAME; when the name changes, it releases the current instance and builds a new one.
 * The constructor reads DB_NAME, so the name must be set before the first getInstance call.
 * Opening the database runs the anonymous helper's onUpgrade, which first runs RcsOpenHelper's
 * steps and then its own. release closes the helper, clears the session, releases the DAO helper
 * singletons and drops the instance, so the next getInstance call opens a fresh database.
 */
package com.evrerel.qidian.app.db;

import android.util.Log;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.dao.ContactDao;
import com.evrerel.qidian.app.db.dao.ContactOrgDao;
import com.evrerel.qidian.app.db.dao.DaoMaster;
import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.OrganizationDao;
import com.evrerel.qidian.app.db.dao.RelateContactDao;
import com.evrerel.qidian.app.db.dao.RelateContactOrgDao;
import com.evrerel.qidian.app.db.dao.RelateOrganizationDao;
import com.evrerel.qidian.app.db.daohelper.CardContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.FoldersDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.LocalContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MailMessageDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessagePartsDaoHelper;
import com.evrerel.qidian.app.db.daohelper.NotificationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.OrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.TaskDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ThreadsDaoHelper;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.main.manager.AccountManager;

import de.greenrobot.dao.database.Database;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 
 *         数据库管理类，打开加密数据库并创建DaoSession
 */
public class DbManager {

	private static final String LOG_TAG = "DbManager";
	/**
	 * Empty until setDataBaseNameAndInit runs. It holds the name with hyphens in place of
	 * underscores, and it is the name the constructor opens.
	 */
	public static String DB_NAME = "";

	/**
	 * Passed to getReadableDatabase as the SQLCipher key. Existing database files can only be
	 * opened with the same key.
	 */
	public final static String PASSWORD = "123456"; // 加密密码

	private static DbManager instance;
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private RcsOpenHelper openHelper; // 如果要使用加密的实例，那么要用此Helper，否则你如果要普通的Helper则用DaoMaster.DevOpenHelper
	private boolean isInit = false;

	public static void setDataBaseNameAndInit(String name) {
		MyLogger.getLogger().d("LoginManager:initDatabase::name=" + name);

		// Whenever this method is called, an existing file at this path is deleted and the
		// account's lastUpdateTime preference is set to 0. This happens before the name comparison
		// below.
		String databasePath = "/data/data/com.evrerel.qidian/databases/" + name;

		File file = new File(databasePath);
		if(file.exists()) {
			file.delete();
			Log.e("dbdebug", "!!!!!! delete db file !!!!!!!!");
			// The key has the form "<userId>_<corpId>_lastUpdateTime"; for example, user 7 in corp
			// 3 gives "7_3_lastUpdateTime". Building it dereferences the account and its login
			// corporation without a null check, so an account must be logged in. The upgrade steps
			// below zero the same key.
			RCSApp.getInstance().getPreferences().edit().putLong(AccountManager.getInstance().getAccount()
					.getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()+"_" + "lastUpdateTime", 0l).commit();
		}



		name = name.replace("_", "-");
		// Only a changed name reopens the database; passing the current name again keeps the open
		// instance. release sets instance to null, so the getInstance call that follows constructs
		// a new instance against the new DB_NAME.
		if (!DB_NAME.equals(name)) {
			DB_NAME = name;
			if (instance != null) {
				instance.release();
			}
			DbManager.getInstance();
		} 
	}

	
	/**
	 * Builds the instance lazily, using double-checked locking on the class. It never reopens when
	 * DB_NAME changes; only setDataBaseNameAndInit does that.
	 */
	public static DbManager getInstance() {
		if (instance == null) {
			synchronized (DbManager.class) {
				if (instance == null) {
					instance = new DbManager();
				}
			}
		}

		return instance;
	}

	/**
	 * 
	 * 对应每个用户，都重新打开另外一个数据库，即使关闭上一个用户的数据库
	 */
	public DbManager() {
		MyLogger.getLogger().d("DbManager:Current DataBase name is " + DB_NAME);
		Log.e("dbdebug","DbManager:Current DataBase name is " + DB_NAME);
		isInit = true;
		openHelper = new RcsOpenHelper(RCSApp.getInstance(), DB_NAME, null) {

			@Override
			public void onUpgrade(Database db, int oldVersion, int newVersion) {
				MyLogger.getLogger().d("DbManager:onUpgrade from v" + oldVersion + " to v" + newVersion);
				Log.e("dbdebug","DbManager:onUpgrade from v" + oldVersion + " to v" + newVersion);
				// RcsOpenHelper's own steps (v2..v10) first, then these.
				super.onUpgrade(db, oldVersion, newVersion);

				// Each check tests oldVersion, so the steps are cumulative. For example, upgrading
				// from 11 runs the 12, 13, 14 and 15 steps in that order, dropping and recreating
				// the contact tables three times and zeroing lastUpdateTime each time.
				if (oldVersion < newVersion) {
					if (oldVersion < 12) {
						// DEFAULT 1 gives every existing contact row the value 1 in the new
						// column.
						db.execSQL("ALTER TABLE \"CONTACT\" ADD \"PHONE_VISIBLE\" INTEGER DEFAULT 1;");
					}
					if (oldVersion < 13) {
						// In greenDAO, true lets drop skip a missing table and create skip an
						// existing one. The rows in these tables are discarded, not migrated.
						ContactDao.dropTable(db, true);
						ContactOrgDao.dropTable(db, true);
						ContactDao.createTable(db, true);
						ContactOrgDao.createTable(db, true);
						RCSApp.getInstance().getPreferences().edit().putLong(AccountManager.getInstance().getAccount()
								.getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()+"_" + "lastUpdateTime", 0l).commit();
					}
					if (oldVersion < 14) {
						MyLogger.getLogger().d("########## version less than 14, reset lastUpdateTime to 0 ############");
						ContactDao.dropTable(db, true);
						ContactOrgDao.dropTable(db, true);
						OrganizationDao.dropTable(db, true);
						ContactDao.createTable(db, true);
						ContactOrgDao.createTable(db, true);
						OrganizationDao.createTable(db, true);
						// The Relate tables are created but never dropped, so when the 15 step
						// runs after the 14 step, their creation there does nothing.
						RelateContactDao.createTable(db, true);
						RelateContactOrgDao.createTable(db, true);
						RelateOrganizationDao.createTable(db, true);
						RCSApp.getInstance().getPreferences().edit().putLong(AccountManager.getInstance().getAccount()
								.getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()+"_" + "lastUpdateTime", 0l).commit();
					}
					if (oldVersion < 15) {
						MyLogger.getLogger().d("########## version less than 15, reset lastUpdateTime to 0 ############");
						ContactDao.dropTable(db, true);
						ContactOrgDao.dropTable(db, true);
						OrganizationDao.dropTable(db, true);
						ContactDao.createTable(db, true);
						ContactOrgDao.createTable(db, true);
						OrganizationDao.createTable(db, true);
						RelateContactDao.createTable(db, true);
						RelateContactOrgDao.createTable(db, true);
						RelateOrganizationDao.createTable(db, true);
						RCSApp.getInstance().getPreferences().edit().putLong(AccountManager.getInstance().getAccount()
								.getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()+"_" + "lastUpdateTime", 0l).commit();
					}
				}

			}
		};

		// Opening with the key runs onCreate or onUpgrade as needed. Any exception is only logged:
		// daoMaster and daoSession then stay null, the getters return null, and release skips the
		// DAO helper cleanup.
		try {
			Database db = openHelper.getReadableDatabase(PASSWORD);
			daoMaster = new DaoMaster(db);
			daoSession = daoMaster.newSession();
		} catch (Exception e) {
			MyLogger.getLogger(getClass().getName()).d(e.getMessage());
		}

	}

	
	/**
	 * 1.关闭数据库</br> 2.daoSession.clear(); </br> 3.释放所有的DaoHelper
	 */
	public void release() {
		// The helper is closed first. The DaoHelpers are released only
		// when a session was created.
		openHelper.close();
		isInit = false;
		if (daoSession != null) {
			daoSession.clear();
			
			ContactDaoHelper.getInstance().release();
            ConversationDaoHelper.getInstance().release();
			FoldersDaoHelper.getInstance().release();
			GroupDaoHelper.getInstance().release();
			MailMessageDaoHelper.getInstance().release();
			MessageDaoHelper.getInstance().release();
			NotificationDaoHelper.getInstance().release();
			OrgDaoHelper.getInstance().release();
			TaskDaoHelper.getInstance().release();
			ThreadsDaoHelper.getInstance().release();
			ContactOrgDaoHelper.getInstance().release();
			LocalContactDaoHelper.getInstance().release();
			CardContactDaoHelper.getInstance().release();
			
			RelateContactDaoHelper.getInstance().release();
			RelateOrgDaoHelper.getInstance().release();
			RelateContactOrgDaoHelper.getInstance().release();
			MessagePartsDaoHelper.getInstance().release();
		}
		// Cleared after the helpers: a helper first made above must not open the database again.
		instance = null;

	}
	
	/**
	 * Returns null if opening failed in the constructor.
	 */
	public DaoMaster getDaoMaster() {
		return daoMaster;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

}
