/*
 * Manages the app's single SQLite file, found through the activity's database path for
 * "bookmyne.db". Callers open a fresh connection per use and must pass it back to closeConnection.
 * SQL scripts bundled as assets run as one transaction through execSQLFile. DAO getters create one
 * instance each on first call and return that cached instance afterwards.
 */
package belmetra.bookmyne;

import android.app.Activity;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import belmetra.bookmyne.bm3.dao.LibraryDao;
import belmetra.bookmyne.dao.DBVersionDao;
import belmetra.bookmyne.dao.DownloadDao;
import belmetra.bookmyne.dao.ListingDao;

public class DatabaseManager {
	private String dbPath;
	private AssetManager assetManager;
	
	private Activity activity;

	private DBVersionDao dbVersionDao;
	private belmetra.bookmyne.bm3.dao.DownloadDao downloadDaoBM3;
	private DownloadDao downloadDao;
	private ListingDao listingDao;
	private LibraryDao libraryDaoBM3;

	public DatabaseManager(Activity activity) {
		this.dbPath = activity.getDatabasePath("bookmyne.db").getPath();
		this.assetManager = activity.getAssets();
		
		this.activity = activity;
	}

	public SQLiteDatabase openConnection() {
		return this.openConnection(false);
	}

	/**
	 * Every call opens a separate handle, so the caller owns it and must release it with
	 * closeConnection.
	 */
	public SQLiteDatabase openConnection(boolean startTransaction) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.dbPath, null);

		if (startTransaction)
			db.beginTransaction();

		return db;
	}

	public void closeConnection(SQLiteDatabase db) {
		if (db != null) {
			// Ending a transaction that was never marked successful rolls it back, so unfinished
			// work is discarded before closing.
			if (db.inTransaction())
				db.endTransaction();

			db.close();
		}
	}
	
	public void execSQLFile(String fileName) throws IOException {
		// The parent directory must exist before openOrCreateDatabase can create the file.
		this.ensureDatabaseDirectoryExists();

		InputStream is = assetManager.open(fileName);
		// The "\Z" delimiter makes the Scanner return the whole asset as one token, so the script
		// is read in a single call.
		String sql = new Scanner(is).useDelimiter("\\Z").next();
		is.close();

		this.execSQL(sql);
	}

	private void execSQL(String sql) {
		SQLiteDatabase db = null;
		try {
			db = this.openConnection(true);

			// Splitting on every semicolon means the script must not contain semicolons inside a
			// statement, such as in string literals.
			for(String statement : sql.split(";"))
				db.execSQL(statement);

			// Reached only if all statements succeed; an exception skips it, and closeConnection
			// then rolls the whole script back.
			db.setTransactionSuccessful();
		} finally {
			this.closeConnection(db);
		}
	}

	private void ensureDatabaseDirectoryExists() {
		File dbFile = new File(dbPath);
		if (!dbFile.exists())
			dbFile.getParentFile().mkdirs();
	}
	
	public DBVersionDao getDbVersionDao() {
		if (this.dbVersionDao == null)
			this.dbVersionDao = new DBVersionDao(this.dbPath, this.activity);
		
		return this.dbVersionDao;
	}	
	
	public LibraryDao getLibraryDao() {
		if (this.libraryDaoBM3 == null)
			this.libraryDaoBM3 = new LibraryDao(this.dbPath, this.activity);
		
		return this.libraryDaoBM3;
	}
	
	public belmetra.bookmyne.bm3.dao.DownloadDao getDownloadDaoBM3() {
		if (this.downloadDaoBM3 == null)
			this.downloadDaoBM3 = new belmetra.bookmyne.bm3.dao.DownloadDao(this.dbPath);
		
		return this.downloadDaoBM3;
	}
	
	public DownloadDao getDownloadDao() {
		if (this.downloadDao == null)
			this.downloadDao = new DownloadDao(this.dbPath, this.activity);
		
		return this.downloadDao;
	}
	
	public ListingDao getListingDao() {
		if (this.listingDao == null)
			this.listingDao = new ListingDao(this.dbPath, this.activity);
		
		return this.listingDao;
	}
}
