package ph.valvato.droidext.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton database helper.
 */
public class DatabaseController extends SQLiteOpenHelper {

	/** Singleton instance variable. **/
	private static volatile DatabaseController sSingletonInstance;

	/** SQLiteDatabase instance. **/
	private SQLiteDatabase mDatabase;

	/**
	 * D-tor of the singleton object.
	 */
	public static synchronized void destroy() {
		sSingletonInstance.mDatabase.close();
		// Clearing the field lets a later init build a fresh instance.
		sSingletonInstance = null;
	}

	/**
	 * Gets the single instance, waiting until it has been initialized. The wait holds no lock, so
	 * init and destroy can run meanwhile.
	 * 
	 * @return single instance of DatabaseController
	 */
	public static DatabaseController getInstance() {

		while (sSingletonInstance == null) {
		}

		return sSingletonInstance;
	}

	/**
	 * Initializes the database. Sets the context to create the database in and
	 * its name.
	 * 
	 * @param context
	 *            the context
	 * @param databaseName
	 *            name of database
	 * @param version
	 *            the version
	 */
	public static void init(Context context, String databaseName, int version) {
		// While an instance exists, later calls with another name or version are ignored.
		if (sSingletonInstance == null) {
			sSingletonInstance = new DatabaseController(context, databaseName,
					version);
		}
	}

	/**
	 * Creates the helper and opens a writable database.
	 * 
	 * @param context
	 *            to use to open or create the database
	 * @param name
	 *            of the database file, or null for an in-memory database
	 * @param version
	 *            number of the database
	 */

	private DatabaseController(Context context, String name, int version) {
		super(context, name, null, version);
		// Opening here runs onCreate or onUpgrade during construction, so init waits for the open.
		mDatabase = getWritableDatabase();
	}

	/**
	 * Creates a prepared statement with the supplied table name and column
	 * names.
	 *
	 * @param table
	 *            the table
	 * @param columns
	 *            the columns
	 * @return String
	 */
	public String createPreparedStatementQuery(String table, String[] columns) {
		String statement = "INSERT OR REPLACE INTO " + table + " ( ";
		String valuesClause = " VALUES ( ";
		for (int ctr = 0; ctr < columns.length; ctr++) {
			String column = columns[ctr];
			// The last column gets no trailing comma, so {"a", "b"} on table t gives "INSERT OR
			// REPLACE INTO t ( a, b)  VALUES ( ? , ? )", one placeholder per column in the same
			// order.
			boolean addComma = !(ctr == (columns.length - 1));
			statement += column;
			valuesClause += "? ";
			if (addComma) {
				statement += ", ";
				valuesClause += ", ";
			}
		}
		valuesClause += ")";
		statement += ") " + valuesClause;
		return statement;
	}

	/**
	 * Creates a table based on the supplied table name and its columns' names
	 * and their data types.
	 * 
	 * @param table
	 *            the name of the table
	 * @param columns
	 *            the column names and their data types
	 */
	public void createTableIfNonExistent(String table,
			HashMap<String, String> columns) {

		// tableExists is false both when no table has this name and when its columns are not all
		// among the map's keys; a table of that name with other columns is replaced.
		if (!tableExists(table, columns)) {

			mDatabase.execSQL("DROP TABLE IF EXISTS " + table);
			String query = "CREATE TABLE " + table + " (";

			// Column order follows HashMap iteration order, not the order the entries were put in.
			for (Map.Entry<String, String> e : columns.entrySet()) {
				query += e.getKey() + " " + e.getValue() + ", ";
			}

			// Drops the ", " left after the last column definition.
			query = query.substring(0, query.length() - 2);
			query += ")";

			mDatabase.execSQL(query);
		}
	}

	/**
	 * Marks the current database transaction successful and ends it.
	 */
	public void endTransaction() {
		if (mDatabase != null && mDatabase.isOpen()) {
			// Success is always marked first, so endTransaction commits the work instead of
			// rolling it back.
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		}
	}

	/**
	 * Gets the database instance.
	 * 
	 * @return the database instance
	 */
	public synchronized SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Starts a new database transaction.
	 */
	public void startTransaction() {
		// Does nothing when the database is closed, and endTransaction then skips too.
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.beginTransaction();
		}
	}

	/**
	 * Returns true if a table name and its column names exist and false if it
	 * doesn't.
	 * 
	 * @param table
	 *            the table name
	 * @param cols
	 *            the columns
	 * @return true, if successful
	 */
	public boolean tableExists(String table, HashMap<String, String> cols) {
		// Only the keys (column names) are compared; the type strings are ignored.
		String[] columns = new String[cols.size()];
		int ctr = 0;
		for (Map.Entry<String, String> e : cols.entrySet()) {
			columns[ctr] = e.getKey();
			ctr++;
		}

		return tableExists(table, columns);
	}

	/**
	 * Returns true if a table name, and its column names exists and false if it
	 * doesn't.
	 * 
	 * @param table
	 *            the table name
	 * @param columns
	 *            the columns
	 * @return true, if successful
	 */
	public boolean tableExists(String table, String[] columns) {

		boolean exists = false;

		// sqlite_master also lists indexes and triggers under the same tbl_name, and DISTINCT
		// collapses them into one row.
		String query = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?";

		Cursor cursor = mDatabase.rawQuery(query, new String[] { table });

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				exists = true;
			}
			cursor.close();
		}

		// now, here's a hack: sometimes we have a table with the same name and
		// a different column schema
		// so, to be sure, for each table, we check it's column names
		if (exists) {
			boolean columnsMatch = true;
			// LIMIT 1 suffices because the column names come from the result shape, even when the
			// table is empty.
			query = "SELECT * FROM " + table + " LIMIT 1";
			Cursor columnCursor = mDatabase.rawQuery(query, null);
			String[] columnNames = columnCursor.getColumnNames();
			columnCursor.close();
			// Every existing column must appear in columns, but extra entries in columns are
			// allowed, so a table with fewer columns still counts as existing.
			for (String columnName : columnNames) {
				boolean isMatch = false;
				for (String column : columns) {
					if (columnName.equals(column)) {
						isMatch = true;
						break;
					}
				}
				if (!isMatch) {
					columnsMatch = false;
					break;
				}
			}

			exists = columnsMatch;
		}

		return exists;
	}

	/**
	 * Table has entries.
	 *
	 * @param table
	 *            the table
	 * @return true, if successful
	 */
	public boolean tableHasEntries(String table) {
		// Stays true if rawQuery returns null; only a zero-row result gives false.
		boolean hasEntries = true;

		String query = "SELECT * FROM " + table + " LIMIT 1";

		Cursor cursor = mDatabase.rawQuery(query, null);

		if (cursor != null) {
			if (!(cursor.getCount() > 0)) {
				hasEntries = false;
			}
			cursor.close();
		}
		return hasEntries;
	}
}
