/*
 * Reads and maintains the SQLite file mobill.db, whose single table purchaseLog holds purchases
 * whose responses were left unprocessed. onCreate and onUpgrade only log, so the table exists only
 * after createTable runs. Inserts and deletes run inside a transaction, and caught SQL errors are
 * printed and reported through the return value (-1, false or null) instead of being thrown.
 * loadPurchases pairs each complete row's payment sequence with a Billing Purchase rebuilt from
 * its receipt and signature, and dropTable removes the table and then the file.
 */
package com.pridalio.android.iap.google.legacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 결제 요청에 대한 응답 처리가 끝나지 않은 정보를 저장해 두던 레거시 구글 구매 정보 데이터베이스 헬퍼
 */
public class LegacyPurchaseDatabase extends SQLiteOpenHelper {

    /**
     * Passed to the helper as the schema version; because onUpgrade only logs, raising it changes
     * no table.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "mobill.db";
    private static final String TABLE_NAME = "purchaseLog";

    private static final String TAG = "LegacyGoogleDatabase";

    private static final String COLUMN_PRIMARY_KEY = "primarykey";
    private static final String COLUMN_PAYMENT_SEQ = "paymentseq";
    private static final String COLUMN_MARKET_ITEM_ID = "marketitemid";
    private static final String COLUMN_MARKET_TYPE = "markettype";
    private static final String COLUMN_RECEIPT = "receipt";
    private static final String COLUMN_SIGNATURE = "signature";
    private static final String COLUMN_USER_IDENTIFIER = "useridentifier";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_PURCHASE_TIME = "purchasetime";
    /**
     * Kept for the database path lookup in loadPurchases; dropTable uses its own Context argument
     * instead.
     */
    private final Context context;


    public LegacyPurchaseDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Produces "create table if not exists purchaseLog ( primarykey INTEGER PRIMARY KEY
     * AUTOINCREMENT, paymentseq varchar, ... purchasetime INTEGER);", so repeated calls are
     * harmless; getWritableDatabase creates the file if absent, and any SQLException,
     * SQLiteException included, yields false.
     */
    public boolean createTable() {

        StringBuilder query = new StringBuilder();

        query.append("create table if not exists");
        query.append(" ");
        query.append(TABLE_NAME);
        query.append(" ");
        query.append("(");

        query.append(" ");
        query.append(COLUMN_PRIMARY_KEY);
        query.append(" ");
        query.append("INTEGER");
        query.append(" ");
        query.append("PRIMARY KEY AUTOINCREMENT");

        query.append(",");

        query.append(" ");
        query.append(COLUMN_PAYMENT_SEQ);
        query.append(" ");
        query.append("varchar");

        query.append(",");

        query.append(" ");
        query.append(COLUMN_RECEIPT);
        query.append(" ");
        query.append("varchar");

        query.append(",");

        query.append(" ");
        query.append(COLUMN_SIGNATURE);
        query.append(" ");
        query.append("varchar");

        query.append(",");

        query.append(" ");
        query.append(COLUMN_MARKET_ITEM_ID);
        query.append(" ");
        query.append("varchar");

        query.append(",");

        query.append(" ");
        query.append(COLUMN_USER_IDENTIFIER);
        query.append(" ");
        query.append("varchar");

        query.append(",");

        query.append(" ");
        query.append(COLUMN_MARKET_TYPE);
        query.append(" ");
        query.append("varchar");

        query.append(",");

        query.append(" ");
        query.append(COLUMN_STATUS);
        query.append(" ");
        query.append("varchar");

        query.append(",");

        query.append(" ");
        query.append(COLUMN_PURCHASE_TIME);
        query.append(" ");
        query.append("INTEGER");

        query.append(");");

        logDebug(String.format("QUERY=%s", query.toString()));

        try {
            SQLiteDatabase database = getWritableDatabase();
            if (database == null) {
                return false;
            }
            database.execSQL(query.toString());
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the new row id, or -1 when the database cannot be opened or the insert fails.
     * purchaseTime arrives as text but goes into an INTEGER column, where SQLite's type affinity
     * stores numeric text such as "1500" as the integer 1500.
     */
    public long insertPurchase(
            String paymentSeq,
            String receipt,
            String signature,
            String marketItemId,
            String userIdentifier,
            String marketType,
            String status,
            String purchaseTime) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_PAYMENT_SEQ, paymentSeq);
        contentValues.put(COLUMN_RECEIPT, receipt);
        contentValues.put(COLUMN_SIGNATURE, signature);
        contentValues.put(COLUMN_MARKET_ITEM_ID, marketItemId);
        contentValues.put(COLUMN_USER_IDENTIFIER, userIdentifier);
        contentValues.put(COLUMN_MARKET_TYPE, marketType);
        contentValues.put(COLUMN_STATUS, status);
        contentValues.put(COLUMN_PURCHASE_TIME, purchaseTime);

        long result = -1;

        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            if (database == null) {
                return result;
            }
            // Marking success before endTransaction commits the insert; if insertOrThrow throws,
            // the mark is skipped and endTransaction rolls the insert back.
            database.beginTransaction();
            result = database.insertOrThrow(TABLE_NAME, null, contentValues);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // database is still null when getWritableDatabase threw or returned null, and then no
            // transaction was begun, so endTransaction must not run.
            if (database != null) {
                database.endTransaction();
            }
        }
        return result;
    }

    /**
     * Deletes every row whose paymentseq equals the argument, bound to the ? placeholder; returns
     * true whether or not a row matched, because execSQL reports no count, and false only on
     * SQLException.
     */
    public boolean deletePurchase(String paymentSeq) {

        StringBuilder query = new StringBuilder();

        query.append("DELETE FROM");
        query.append(" ");
        query.append(TABLE_NAME);
        query.append(" ");
        query.append("WHERE ");
        query.append(COLUMN_PAYMENT_SEQ);
        query.append("=");
        query.append("?");

        logDebug(String.format("QUERY=%s", query.toString()));

        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            if (database == null) {
                return false;
            }

            database.beginTransaction();
            database.execSQL(query.toString(), new Object[]{paymentSeq});
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
        return true;
    }

    /**
     * Returns false, leaving the file in place, if the database cannot be opened or the DROP
     * raises SQLException; otherwise the given Context deletes mobill.db.
     */
    public boolean dropTable(Context context) {
        StringBuilder query = new StringBuilder();

        query.append("DROP TABLE IF EXISTS");
        query.append(" ");
        query.append(TABLE_NAME);

        logDebug(String.format("QUERY=%s", query.toString()));

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }
            db.execSQL(query.toString());
            // With the file gone, a later loadPurchases returns null at its existence check.
            context.deleteDatabase(DATABASE_NAME);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 레거시 데이터베이스를 읽어, 아직 처리하지 않은 결제 정보들을 가져온다.
     *
     * @return 데이터베이스 파일이 없거나 열 수 없는 경우 {@code null}, 그 밖에는 {@link PurchaseRecord} 목록을 반환
     */
    public List<PurchaseRecord> loadPurchases() {
        // Checked first because getReadableDatabase would create an empty file when none exists.
        File databaseFile = context.getDatabasePath(DATABASE_NAME);
        if ((databaseFile == null) || !databaseFile.exists()) {
            Log.d(TAG, "Database file not exists.");
            return null;
        }
        String query = "SELECT * FROM " + TABLE_NAME;
        logDebug(String.format("QUERY=%s", query));

        // null means no file, database or cursor; a list, possibly empty, is returned otherwise,
        // including when rawQuery throws SQLiteException because createTable never ran.
        List<PurchaseRecord> records = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = this.getReadableDatabase();
            if (readableDatabase == null) {
                return null;
            }
            cursor = readableDatabase.rawQuery(query, null);

            if (cursor == null) {
                return null;
            }

            // The try sits inside the loop, so a row with a malformed receipt is skipped and later
            // rows are still read.
            while (cursor.moveToNext()) {
                try {
                    // An index is -1 when its column is missing; a row is kept only if all three
                    // columns exist and hold non-empty text, so a row with a null signature is
                    // dropped.
                    int receiptIndex = cursor.getColumnIndex(COLUMN_RECEIPT);
                    int paymentSeqIndex = cursor.getColumnIndex(COLUMN_PAYMENT_SEQ);
                    int signatureIndex = cursor.getColumnIndex(COLUMN_SIGNATURE);

                    if ((receiptIndex != -1) && (paymentSeqIndex != -1) && (signatureIndex != -1)) {
                        String paymentSeq = cursor.getString(paymentSeqIndex);
                        String receipt = cursor.getString(receiptIndex);
                        String signature = cursor.getString(signatureIndex);

                        if (!TextUtils.isEmpty(paymentSeq) && !TextUtils.isEmpty(receipt)
                                && !TextUtils.isEmpty(signature)) {
                            // The Purchase constructor parses the receipt as JSON and throws
                            // JSONException when it is malformed.
                            Purchase purchase = new Purchase(receipt, signature);
                            records.add(new PurchaseRecord(paymentSeq, purchase));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Only the cursor is closed; the database stays open under the helper.
            if (cursor != null) {
                cursor.close();
            }
        }

        return records;
    }

    /**
     * Creates nothing: a new file has no purchaseLog table until createTable runs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        logInfo("[LegacyGoogleDatabase] onCreate");
    }

    /**
     * Leaves the existing table unchanged on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logInfo("[LegacyGoogleDatabase] onUpgrade(" + oldVersion + ", " + newVersion + ")");
    }

    /**
     * 레거시 데이터베이스에서 읽은 구매 정보를 표현하는 데이터 객체
     */
    public static class PurchaseRecord {

        /**
         * As built by loadPurchases, paymentSeq is never empty and purchase holds the same row's
         * receipt and signature.
         */
        private final String paymentSeq;
        private final Purchase purchase;

        PurchaseRecord(String paymentSeq, Purchase purchase) {
            this.paymentSeq = paymentSeq;
            this.purchase = purchase;
        }

        /**
         * 구매의 결제 번호를 반환한다.
         *
         * @return 결제 번호
         */
        public String getPaymentSeq() {
            return paymentSeq;
        }

        public Purchase getPurchase() {
            return purchase;
        }

    }

    /**
     * Info level serves the lifecycle callbacks; debug level serves the SQL text.
     */
    private void logInfo(String message) {
        Log.i(TAG, message);
    }

    private void logDebug(String message) {
        Log.d(TAG, message);
    }

}
