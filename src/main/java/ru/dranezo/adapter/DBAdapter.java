/*
 * Keeps a local SQLite copy of bases, two tariff lists and a history of orders. Callers build an
 * adapter, call open() to get the writable database, then use the load, add and list methods, and
 * finish with close(). Every data method goes through the database field that open() sets, so none
 * of them works before it. The dBLoad methods replace a table's contents with a given list, the
 * get methods turn rows back into Bases, Tariff and OrderHistory objects, and addOrderHistory
 * snapshots the current order from StateModesOrder. DB_Helper creates the tables on first open and
 * rebuilds them on an upgrade.
 */
package ru.dranezo.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.StateModesOrder;

public class DBAdapter {
	public final String DATABASE_NAME  = "yaxi"; // Имя БД
	/**
	 * Raising this number makes onUpgrade drop and recreate every table, which erases the stored
	 * order history.
	 */
	public final int DATABASE_VERSION=1;
	public final String DATABASE_NAME_FILE ="yaxi.sqlite";

	private DB_Helper dbHelper;

	/**
	 * Only the base id and name are stored; the car count and own-base flag are not kept.
	 */
	public final String DATABASE_CREATE_TABLE_BASE="" +
			"CREATE TABLE \"base\" " +
			"(" +
			"\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE, " +
			"\"id_base\" INTEGER, " +
			"\"name\" TEXT)";

	public final String DATABASE_CREATE_TABLE_FREE_TARIFF="" +
			"CREATE TABLE \"freetariff\" " +
			"( \"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE, " +
			"\"id_tariff\" INTEGER, " +
			"\"name\" TEXT, " +
			"\"price\" TEXT, " +
			"\"description\" TEXT)";

	public final String DATABASE_CREATE_TABLE_CHANGE_TARIFF="" +
			"CREATE TABLE \"changetariff\" " +
			"(\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, " +
			"\"id_tariff\" INTEGER, " +
			"\"name\" TEXT, " +
			"\"price\" TEXT, " +
			"\"description\" TEXT)";

	/**
	 * These columns match the keys written by addOrderHistory and the indexes 0 to 14 read in
	 * getOrderHistoryList; time_order holds epoch milliseconds.
	 */
	public final String DATABASE_CREATE_TABLE_ORDER_HISTORY="" +
			"CREATE TABLE \"order_history\" " +
			"(\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE, " +
			"\"id_order\" INTEGER, " +
			"\"address\" TEXT, " +
			"\"detail\" TEXT, " +
			"\"tariff\" TEXT, " +
			"\"cost\" TEXT, " +
			"\"pointPlus\" INTEGER, " +
			"\"pointStayPlus\" INTEGER, " +
			"\"distanceRoute\" FLOAT, " +
			"\"timeMeterSecond\" INTEGER, " +
			"\"timeStaySecond\" INTEGER, " +
			"\"timeToClient\" INTEGER, " +
			"\"countStay\" INTEGER, " +
			"\"status\" INTEGER, " +
			"\"time_order\" INTEGER)";

	public final String DATABASE_DROP_TABLE_BASE = "DROP TABLE base";
	public final String DATABASE_DROP_TABLE_FREE_TARIFF = "DROP TABLE freetariff";
	public final String DATABASE_DROP_TABLE_CHANGE_TARIFF = "DROP TABLE changetariff";
	public final String DATABASE_DROP_TABLE_ORDER_HISTORY = "DROP TABLE order_history";

	/**
	 * "WHERE 1" matches every row, so these statements empty a table and keep its schema.
	 */
	public final String DATABASE_CLEAR_TABLE_BASE = "DELETE FROM base WHERE 1";
	public final String DATABASE_CLEAR_TABLE_FREE_TARIFF = "DELETE FROM freetariff WHERE 1";
	public final String DATABASE_CLEAR_TABLE_CHANGE_TARIFF  = "DELETE FROM changetariff WHERE 1";
	public final String DATABASE_CLEAR_TABLE_ORDER_HISTORY ="DELETE FROM order_history WHERE 1";

	private Context context;

	private SQLiteDatabase database;



	public DBAdapter() {
		// The shared application context must already be set here, because open() builds DB_Helper
		// from it.
		this.context = MyGlobal.context;
	}

	public DBAdapter open() throws SQLException  {
		dbHelper = new DB_Helper(context);
		// For a database file that does not exist yet, this call runs onCreate and builds all four
		// tables.
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
		database.close();

	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert; string ids go into INTEGER
	 * columns, which SQLite stores as numbers when the text is numeric.
	 */
	private long addBase (Bases b) {
		ContentValues newNameValues = new ContentValues();
		newNameValues.put("id_base", b.id);
		newNameValues.put("name", b.name);
		return  database.insert("base", null, newNameValues);
	}

	private long addChangeTariff (Tariff t) {
		ContentValues newNameValues = new ContentValues();
		newNameValues.put("id_tariff", t.id);
		newNameValues.put("name", t.name);
		newNameValues.put("price", t.price);
		newNameValues.put("description",t.description);
		return  database.insert("changetariff", null, newNameValues);
	}

	private long addFreeTariff (Tariff t) {
		ContentValues newNameValues = new ContentValues();
		newNameValues.put("id_tariff", t.id);
		newNameValues.put("name", t.name);
		newNameValues.put("price", t.price);
		newNameValues.put("description",t.description);
		return  database.insert("freetariff", null, newNameValues);
	}

	public long addOrderHistory(int status) {
		// With no current order nothing is written, and -1 is returned, the same value insert
		// gives on failure.
		if (StateModesOrder.currentOrder == null)
			return -1;
		ContentValues newNameValues = new ContentValues();
		newNameValues.put("id_order", StateModesOrder.currentOrder.id);
		newNameValues.put("address", StateModesOrder.currentOrder.address);
		newNameValues.put("detail", StateModesOrder.currentOrder.detail);
		newNameValues.put("tariff", StateModesOrder.currentOrder.tariff);
		newNameValues.put("cost", StateModesOrder.currentOrder.cost);
		newNameValues.put("pointPlus",StateModesOrder.statusOrder.pointPlus);
		newNameValues.put("pointStayPlus",StateModesOrder.statusOrder.pointStayPlus);
		newNameValues.put("distanceRoute",StateModesOrder.statusOrder.distanceRoute);
		newNameValues.put("timeMeterSecond",StateModesOrder.statusOrder.timeMeterSecond);
		newNameValues.put("timeStaySecond",StateModesOrder.statusOrder.timeStaySecond);
		newNameValues.put("timeToClient",StateModesOrder.statusOrder.timeToClient);
		newNameValues.put("countStay",StateModesOrder.statusOrder.countStay);
		newNameValues.put("status", status);
		// The time of writing, not any time stored on the order, decides which day group the row
		// falls into in getOrderHistoryList.
		newNameValues.put("time_order",System.currentTimeMillis());
		return  database.insert("order_history", null, newNameValues);
	}

	public void dBLoadBase(List<Bases> list) {
		// Clearing first makes each load a full replacement: an empty list leaves the table empty,
		// and duplicates in the list become duplicate rows.
		database.execSQL(DATABASE_CLEAR_TABLE_BASE);
		for (Bases base : list) {
			addBase(base);
		}
	}

	public void dBLoadChangeTariff(List<Tariff> list) {
		database.execSQL(DATABASE_CLEAR_TABLE_CHANGE_TARIFF);
		for (Tariff tariff : list) {
			addChangeTariff(tariff);
		}
	}

	public void dBLoadFreeTariff(List<Tariff> list) {
		database.execSQL(DATABASE_CLEAR_TABLE_FREE_TARIFF);
		for (Tariff tariff : list) {
			addFreeTariff(tariff);
		}
	}

	public List<Bases> getListBase () {
		List<Bases> list = new ArrayList<Bases>();
		Cursor c = database.query("base", new String[] {"id_base", "name"}, null, null, null, null, null);

		while (c.moveToNext()) {
			// The count and own-base flag are not stored, so they come back as empty strings.
			Bases b = new Bases(c.getString(0), c.getString(1), "", "");
			list.add(b);
		}

		c.close();
		return list;

	}

	public List<Tariff> getListFreeTariff () {
		List<Tariff> list = new ArrayList<Tariff>();
		Cursor c = database.query("freetariff", new String[] {"id_tariff", "name", "price", "description"}, null, null, null, null, null);

		while (c.moveToNext()) {
			list.add(new Tariff(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
		}
		c.close();
		return list;
	}

    public List<OrderHistory> getOrderHistoryList() {
		boolean isViewToday = false;
		boolean isViewYesterday = false;
		boolean isViewAbove = false;

		// Zeroing hours, minutes and seconds gives the start of the current local day, and
		// yesterday starts 86,400,000 ms (24 hours) before that.
		Date today = new Date(System.currentTimeMillis());
		today.setHours(0);
		today.setMinutes(0);
		today.setSeconds(0);
		Date yesterday = new Date(today.getTime() - 1000*60*60*24);

		List<OrderHistory> list = new ArrayList<OrderHistory>();
        Cursor c = database.query("order_history", new String[] {"_id", "id_order", "address","detail","tariff","cost","pointPlus","pointStayPlus","distanceRoute","timeMeterSecond","timeStaySecond","timeToClient","countStay","status","time_order"}, null, null, null, null, null);

        // Rows are walked in cursor order, and a header row is added before the first row of each
        // group (today, yesterday or earlier). A header has ids -1, its label in the address field
        // and zero numbers. For example, at 15:00 a row written at 09:00 falls under today, and
        // one written at 20:00 the day before falls under yesterday. The comparisons are strict,
        // so a row stamped exactly on a boundary goes to the older group.
        while (c.moveToNext()) {
			long time_order = c.getLong(14);
			if (time_order > today.getTime()) {
				if (!isViewToday) {
					OrderHistory oh = new OrderHistory(-1, -1, "Сегодня", "", "", "", 0, 0, 0, 0, 0, 0, 0, 0, time_order);
					list.add(oh);
					isViewToday = true;
				}
			} else if (time_order > yesterday.getTime()) {
				if (!isViewYesterday) {
					OrderHistory oh = new OrderHistory(-1, -1, "Вчера", "", "", "", 0, 0, 0, 0, 0, 0, 0, 0, time_order);
					list.add(oh);
					isViewYesterday = true;
				}
			} else {
				if (isViewAbove == false) {
					OrderHistory oh = new OrderHistory(-1, -1, "Ранее", "", "", "", 0, 0, 0, 0, 0, 0, 0, 0, time_order);
					list.add(oh);
					isViewAbove = true;
				}
			}
            // Getter index i matches the i-th name in the query's column array.
            OrderHistory oh = new OrderHistory(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getInt(6), c.getInt(7), c.getFloat(8), c.getLong(9), c.getLong(10), c.getInt(11), c.getInt(12), c.getInt(13), c.getLong(14));
			list.add(oh);
        }
		c.close();
        return list;
    }

	/**
	 * A non-static inner class, so it can read the outer instance's name, version and SQL
	 * constants.
	 */
	public class DB_Helper  extends SQLiteOpenHelper {


		public DB_Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}



		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_TABLE_BASE);
			db.execSQL(DATABASE_CREATE_TABLE_CHANGE_TARIFF);
			db.execSQL(DATABASE_CREATE_TABLE_FREE_TARIFF);
			db.execSQL(DATABASE_CREATE_TABLE_ORDER_HISTORY);
		}

		@Override

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(DB_Helper.class.getName(),
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			db.execSQL(DATABASE_DROP_TABLE_BASE);
			db.execSQL(DATABASE_DROP_TABLE_FREE_TARIFF);
			db.execSQL(DATABASE_DROP_TABLE_CHANGE_TARIFF);
			db.execSQL(DATABASE_DROP_TABLE_ORDER_HISTORY);
			onCreate(db);

		}

	}

}
