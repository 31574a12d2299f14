/*
 * Stores a passenger's unfinished orders in a local SQLite table keyed by the pair of order id and
 * order type, so there is one row per pair. The static finders and the instance save and delete
 * all go through db(), which opens the writable database of a single shared helper built on the
 * application context. query turns each cursor row into a new object, and saveOrUpdate replaces
 * any row with the same key instead of failing.
 */
package com.evterel.component.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evterel.component.app.XApp;

import java.util.ArrayList;
import java.util.List;

/**
 * A passenger's unfinished order, kept on the phone so that the app can take it up again.
 */
public class DymOrder {

    public long orderId;
    public String orderType;
    public int orderStatus;
    public long driverId;

    /**
     * Returns the first match or null; because (orderId, orderType) is the primary key, at most
     * one row can match.
     */
    public static DymOrder findByIDType(long orderId, String orderType) {
        List<DymOrder> orders = query("orderId = ? AND orderType = ?",
                new String[]{String.valueOf(orderId), orderType});
        return orders.isEmpty() ? null : orders.get(0);
    }

    public static List<DymOrder> findAll() {
        return query(null, null);
    }

    public void saveOrUpdate() {
        ContentValues values = new ContentValues();
        values.put("orderId", orderId);
        values.put("orderType", orderType);
        values.put("orderStatus", orderStatus);
        values.put("driverId", driverId);
        // With CONFLICT_REPLACE a second save of the same id and type overwrites the first. For
        // example, saving order 7 with status 20 after saving it with status 10 leaves one row
        // with status 20.
        db().insertWithOnConflict(Helper.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete() {
        db().delete(Helper.TABLE, "orderId = ? AND orderType = ?",
                new String[]{String.valueOf(orderId), orderType});
    }

    /**
     * A null selection and null args return every row. Try-with-resources closes the cursor even
     * when a column lookup throws.
     */
    private static List<DymOrder> query(String selection, String[] args) {
        List<DymOrder> orders = new ArrayList<>();
        try (Cursor cursor = db().query(Helper.TABLE, null, selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                DymOrder order = new DymOrder();
                // getColumnIndexOrThrow throws if the table lacks the column, so a renamed column
                // fails here rather than reading as zero.
                order.orderId = cursor.getLong(cursor.getColumnIndexOrThrow("orderId"));
                order.orderType = cursor.getString(cursor.getColumnIndexOrThrow("orderType"));
                order.orderStatus = cursor.getInt(cursor.getColumnIndexOrThrow("orderStatus"));
                order.driverId = cursor.getLong(cursor.getColumnIndexOrThrow("driverId"));
                orders.add(order);
            }
        }
        return orders;
    }

    private static SQLiteDatabase db() {
        return Helper.get(XApp.getInstance()).getWritableDatabase();
    }

    private static class Helper extends SQLiteOpenHelper {

        static final String TABLE = "dym_order";

        private static Helper instance;

        /**
         * Synchronized so two threads cannot each create a helper. The application context is kept
         * so no activity is held by the static field.
         */
        static synchronized Helper get(Context context) {
            if (instance == null) instance = new Helper(context.getApplicationContext());
            return instance;
        }

        private Helper(Context context) {
            super(context, "em_order.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (orderId INTEGER NOT NULL, orderType TEXT NOT NULL,"
                    + " orderStatus INTEGER, driverId INTEGER, PRIMARY KEY (orderId, orderType))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
