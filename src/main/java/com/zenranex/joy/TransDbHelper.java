/*
 * Keeps pending purchase records, account strings and a device id in a local SQLite file with four
 * tables. The trans and mycard_table tables hold one row per order keyed by orderid, one table
 * holds device id strings, and one holds raw account strings. Callers get the shared helper
 * through getInstance, and every read or write goes through getWritableDatabaseM, which opens the
 * file and runs onCreate or onUpgrade on first use. Most methods swallow exceptions and return an
 * empty list, an empty object or null instead of failing. Account rows are deduplicated by the
 * accountid field parsed from their JSON, while order rows rely on the orderid primary key.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.util.JoyLog;
import com.zenranex.stat.DeviceID;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate for a new file, and onUpgrade or
 * onDowngrade when the stored version differs from DATABASE_VERSION.
 */
public class TransDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the next open call onUpgrade, which drops and recreates the two
     * order tables and loses their rows.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "trans.db";
    /**
     * Shared instance filled lazily by getInstance; the public constructor can still make separate
     * helpers over the same file.
     */
    public static TransDbHelper transDbHelper = null;
    /**地址表 的名称*/
    public static final String EQUIPMENT_INFORMATION_TABLE="equipment_information";
    /**
     * Each row of this table holds one raw account string, which insertAccount expects to be JSON
     * with an accountid field.
     */
    public static final String ACCOUNT_TABLE="account_token_table";
    public static final String MYCARD_TABLE="mycard_table";
    /**
     * Schema for pending purchases: every column is TEXT and orderid is the primary key, so a
     * second row with the same order id is rejected by insert.
     */
    private String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS trans (" +
            "orderid TEXT PRIMARY KEY, " +
            "sku TEXT," +
            "type TEXT, " +
            "price TEXT, " +
            "priceAmountMicros TEXT, " +
            "priceCurrencyCode TEXT, " +
            "title TEXT, " +
            "description TEXT, " +
            "ext TEXT, " +
            "googlePurchaseData TEXT, " +
            "googleSignature TEXT, " +
            "googleOrder TEXT," +
            "accountid TEXT " +
            ")";

    /**
     * Schema for MyCard orders, keyed by orderid like trans, with its own payment fields plus ext
     * and accountid.
     */
    private String SQL_CREATE_MYCARD = "CREATE TABLE IF NOT EXISTS mycard_table(" +
            "orderid TEXT PRIMARY KEY," +
            "productid TEXT, " +
            "message TEXT, " +
            "mycardauth TEXT, " +
            "mycardtradeseq TEXT, " +
            "ext TEXT," +
            "accountid TEXT " +
            ")";
    /**设备信息表*/
    private String SQL_CREATE_EQUIPMENT_INFORMATION="CREATE TABLE if not exists "+EQUIPMENT_INFORMATION_TABLE+" ("+
            "deviceId VARCHAR "+
            " )";
    /***帐号 表*/
    private String SQL_CREATE_ACCOUNT="CREATE TABLE if not exists "+ACCOUNT_TABLE+" ("+
            "data VARCHAR "+
            " )";
    /**提供外部访问的静态单一实例*/
    public static TransDbHelper getInstance(Context context) {
        // Checked once without the lock and again inside it so only the first caller builds the
        // helper; later calls return the stored one, and the Context they pass is not used.
        if (transDbHelper == null) {
            synchronized (TransDbHelper.class) {
                if (transDbHelper == null) {
                    transDbHelper = new TransDbHelper(context);
                }
            }
        }
        return transDbHelper;
    }
    public TransDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four statements use IF NOT EXISTS, so the same list can be rerun from onUpgrade
        // without failing on tables that are still there.
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_MYCARD);
        //创建表地址
        db.execSQL(SQL_CREATE_EQUIPMENT_INFORMATION);
        //创建 表 帐号
        db.execSQL(SQL_CREATE_ACCOUNT);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only trans and mycard_table are dropped, so pending orders are lost on a version change
        // while device and account rows survive; the CREATE statements then rebuild the dropped
        // tables and skip the kept ones.
        if(newVersion!=oldVersion){
            drop(db);
            db.execSQL(SQL_CREATE_ENTRIES);
            db.execSQL(SQL_CREATE_MYCARD);
            //创建表地址
            db.execSQL(SQL_CREATE_EQUIPMENT_INFORMATION);
            //创建 表 帐号
            db.execSQL(SQL_CREATE_ACCOUNT);
        }
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade drops the two order tables and leaves the device and account tables with
        // their rows.
        drop(db);
    }
    /**
     * Stores one purchase. SQLiteDatabase.insert reports a constraint failure by returning -1
     * rather than throwing, so an order id already present leaves the old row unchanged; any other
     * exception is dropped without notice.
     */
    public void insert(TransInf transInf) {
        try {
            SQLiteDatabase sdb=getWritableDatabaseM();
            ContentValues values=new ContentValues();
            values.put("orderid", transInf.order);
            values.put("sku", transInf.sku);
            values.put("type", transInf.type);
            values.put("price", transInf.price);
            values.put("priceAmountMicros", transInf.priceAmountMicros);
            values.put("priceCurrencyCode", transInf.priceCurrencyCode);
            values.put("title", transInf.title);
            values.put("description", transInf.description);
            values.put("ext", transInf.ext);
            values.put("googlePurchaseData", transInf.googlePurchaseData);
            values.put("googleSignature", transInf.googleSignature);
            values.put("googleOrder", transInf.googleOrder);
            values.put("accountid", transInf.accountid);
            sdb.insert("trans", null, values);
        } catch (Exception e) {
        }
    }
    
	/**
	 * Same rules as the trans insert: a repeated orderid keeps the existing row and errors are
	 * swallowed.
	 */
	public void insert(MyCardInf m) {
		
		try {
			// 获取数据库对象
			SQLiteDatabase sdb=getWritableDatabaseM();

			// ContentValues：暂存需要插入表的数据
			ContentValues values=new ContentValues();
			// 设置各个字段的值
			values.put("orderid", m.order);
			values.put("productid", m.productid);
			values.put("message", m.message);
			values.put("mycardauth", m.mycardauth);
			values.put("mycardtradeseq", m.mycardtradeseq);
			values.put("ext", m.ext);
			values.put("accountid", m.accountid);

			sdb.insert(MYCARD_TABLE, null, values);

		} catch (Exception e) {

		}

	}
	

    /**  删除 trans 和 mycard 表 ***/
    public void drop(SQLiteDatabase db) {
        // Works on the database passed in, since it is called from onUpgrade and onDowngrade while
        // the file is still being opened.
        try {
            System.out.println("更新数据库表");
            db.execSQL("DROP TABLE IF EXISTS trans");
            db.execSQL("DROP TABLE IF EXISTS mycard_table");
        } catch (Exception e) {
            System.out.println("删除表结构错误:" + e.getLocalizedMessage());
        }
    }

    /** 清空表数据  */
    public synchronized void deleteTable(String table){
        // Deletes every row but keeps the table; getOrInsertDeviceId uses it to clear the device
        // table before storing a new id.
        SQLiteDatabase sdb=getWritableDatabaseM();
        sdb.delete(table, null, null);
    }
    /** 按订单号删除 整条数据 ***/
    public synchronized void remove(TransInf info){
        try {
            SQLiteDatabase sdb=getWritableDatabaseM();
            // Matches on orderid only, so the other fields of info are not compared; an order id
            // with no row deletes nothing.
            sdb.delete("trans", "orderid = ?", new String[]{info.order});
        } catch (Exception e) {
        }
    }

    // 按订单号删除 mycard 数据
    public synchronized void removeMyCard(MyCardInf info){

        SQLiteDatabase sdb=getWritableDatabaseM();
        try {
            // A null info is ignored, though the database is still opened first.
            if(info!=null){
                String orderWhere="orderid = ?";
                String[] where={info.order};
                sdb.delete(MYCARD_TABLE, orderWhere, where);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns every pending purchase in no set order; on an error the rows read so far are
     * returned, possibly none.
     */
    public List<TransInf> select() {
        SQLiteDatabase sdb=getWritableDatabaseM();
        List<TransInf> list=new ArrayList<TransInf>();
        try {
            // 检查accountid字段是否存在
            boolean isExist=isExistField(sdb, "trans", "accountid");
            System.out.println("accountid字段存在否：" + isExist);
            // 查询数据，游标
            Cursor cursor=sdb.query(
                    "trans",//表名
                    new String[]{
                            "orderid",
                            "sku",
                            "type",
                            "price",
                            "priceAmountMicros",
                            "priceCurrencyCode",
                            "title",
                            "description",
                            "ext",
                            "googlePurchaseData",
                            "googleSignature",
                            "googleOrder",
                            "accountid"},//字段数组
                    null,//条件
                    null,//条件值
                    null,//groupby
                    null,//having
                    null//orderby
            );
            while (cursor.moveToNext()) {
                TransInf transInf=new TransInf();
                transInf.order=cursor.getString(cursor.getColumnIndex("orderid"));
                transInf.sku=cursor.getString(cursor.getColumnIndex("sku"));
                transInf.type=cursor.getString(cursor.getColumnIndex("type"));
                transInf.price=cursor.getString(cursor.getColumnIndex("price"));
                transInf.priceAmountMicros=cursor.getString(cursor.getColumnIndex("priceAmountMicros"));
                transInf.priceCurrencyCode=cursor.getString(cursor.getColumnIndex("priceCurrencyCode"));
                transInf.title=cursor.getString(cursor.getColumnIndex("title"));
                transInf.description=cursor.getString(cursor.getColumnIndex("description"));
                transInf.ext=cursor.getString(cursor.getColumnIndex("ext"));
                transInf.googlePurchaseData=cursor.getString(cursor.getColumnIndex("googlePurchaseData"));
                transInf.googleSignature=cursor.getString(cursor.getColumnIndex("googleSignature"));
                transInf.googleOrder=cursor.getString(cursor.getColumnIndex("googleOrder"));
                transInf.accountid=cursor.getString(cursor.getColumnIndex("accountid"));
                list.add(transInf);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return list;
    }
    
    /** 查询 */
    public List<MyCardInf> selectMycardList() {
        // Reads all MyCard orders the same way select reads trans, returning the rows gathered
        // before any error.
        List<MyCardInf> myCardInfs = new ArrayList<MyCardInf>();

        SQLiteDatabase sdb = getWritableDatabaseM();
        try {
            Cursor cursor = sdb.query(MYCARD_TABLE,
                    new String[] { "orderid", "productid", "message",
                            "mycardauth", "mycardtradeseq", "ext","accountid" },
                    null, null, null, null, null);
            while (cursor.moveToNext()) {
                MyCardInf m = new MyCardInf();
                m.order = cursor.getString(cursor.getColumnIndex("orderid"));
                m.productid = cursor.getString(cursor
                        .getColumnIndex("productid"));

                m.ext = cursor.getString(cursor.getColumnIndex("ext"));

                m.message = cursor.getString(cursor.getColumnIndex("message"));
                m.mycardauth = cursor.getString(cursor
                        .getColumnIndex("mycardauth"));
                m.mycardtradeseq = cursor.getString(cursor
                        .getColumnIndex("mycardtradeseq"));
                m.accountid = cursor.getString(cursor
                        .getColumnIndex("accountid"));
                myCardInfs.add(m);

            }

            System.out.println("myCardInfs:" + myCardInfs.toString());
            cursor.close();
        } catch (Exception e) {
        }

        return myCardInfs;
    }

    /** 按订单号查询 google 支付 数据 */
    public TransInf select(TransInf transInf) {
        SQLiteDatabase sdb=getWritableDatabaseM();
        // The result is always this new object; when no row matches it comes back with no field
        // read from the table, so callers must inspect its fields instead of testing for null.
        TransInf transInf2=new TransInf();
        try {
            Cursor cursor=sdb.query(
                    "trans",
                    new String[]{
                            "orderid",
                            "sku",
                            "type",
                            "price",
                            "priceAmountMicros",
                            "priceCurrencyCode",
                            "title",
                            "description",
                            "ext",
                            "googlePurchaseData",
                            "googleSignature",
                            "googleOrder",
                            "accountid"},
                    "orderid = ?",
                    new String[]{transInf.order},
                    null,//groupby
                    null,//having
                    null//orderby
            );
            // An if rather than a loop, because the primary key lets at most one row match
            // info.order.
            if (cursor.moveToNext()) {
                transInf2.order=cursor.getString(cursor.getColumnIndex("orderid"));
                transInf2.sku=cursor.getString(cursor.getColumnIndex("sku"));
                transInf2.type=cursor.getString(cursor.getColumnIndex("type"));
                transInf2.price=cursor.getString(cursor.getColumnIndex("price"));
                transInf2.priceAmountMicros=cursor.getString(cursor.getColumnIndex("priceAmountMicros"));
                transInf2.priceCurrencyCode=cursor.getString(cursor.getColumnIndex("priceCurrencyCode"));
                transInf2.title=cursor.getString(cursor.getColumnIndex("title"));
                transInf2.description=cursor.getString(cursor.getColumnIndex("description"));
                transInf2.ext=cursor.getString(cursor.getColumnIndex("ext"));
                transInf2.googlePurchaseData=cursor.getString(cursor.getColumnIndex("googlePurchaseData"));
                transInf2.googleSignature=cursor.getString(cursor.getColumnIndex("googleSignature"));
                transInf2.googleOrder=cursor.getString(cursor.getColumnIndex("googleOrder"));
                transInf2.accountid=cursor.getString(cursor.getColumnIndex("accountid"));
                System.out.println("查询google支付功能  订单 循环:" + transInf2);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return transInf2;
    }

    /**
     * 插入 数据 设备 id
     * @param data
     */
    public synchronized void insertDeviceId(String data){
        // Appends a row without checking for existing ones; getOrInsertDeviceId clears the table
        // first so that one row remains.
        SQLiteDatabase sdb=getWritableDatabaseM();
        ContentValues values=new ContentValues();
        values.put("deviceId", data);

        sdb.insert(EQUIPMENT_INFORMATION_TABLE, null, values);
    }

    /*** 插入 account  增加判断***/
    public synchronized void insertAccount(String data){
        // Logs only the length of the account data, not its content.
        JoyLog.log("data length:"+(data==null?0:data.length()));
        List<String> list=new ArrayList<String>();
        try {
            // Null or empty data is ignored. Example: stored rows with accountid a1 and b2 give
            // the list [a1, b2]; new data with accountid a1 is skipped, data with accountid c3 is
            // inserted.
            if(!"".equals(data)&&data!=null){
                List<String> dataList=selectAccount();
                if(dataList!=null&&dataList.size()>0){
                    for(int i=0;i<dataList.size();i++){
                        list.add(parseAccountId(dataList.get(i)));
                    }
                    // Data that is not JSON or has no accountid parses to an empty string, so once
                    // one such row is stored every later unparsable string counts as a duplicate.
                    if(!list.contains(parseAccountId(data))){
                        insertDataAccount(data);
                    }
                }else{
                    insertDataAccount(data);
                }
            }
        } catch (Exception e) {
        }
    }
    // 解析 accountid
    private String parseAccountId(String data){
        // The empty string is the fallback when parsing fails or the key is absent, since
        // getString throws JSONException for a missing key.
        String id="";
        try {
            JSONObject json=new JSONObject(data);
            id = json.getString("accountid");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }
    // 插入
    synchronized void insertDataAccount(String data){
        // Does the raw insert without the duplicate check, then reads the whole table again only
        // to log the row count.
        SQLiteDatabase sdb=getWritableDatabaseM();
        ContentValues values=new ContentValues();
        values.put("data", data);
        sdb.insert(ACCOUNT_TABLE, null, values);
        Log.d("ttt",""+selectAccount().size());
    }

    /** 查询 账号 数据 */
    public List<String> selectAccount() {
        // Returns every stored account string in no set order; an error yields the rows read so
        // far.
        List<String> itemList= new ArrayList<String>();
        try {
            SQLiteDatabase sdb=getWritableDatabaseM();
            Cursor cursor=sdb.query(ACCOUNT_TABLE,//表名
                    null,//字段数组
                    null,//条件
                    null,//条件值
                    null,//groupby
                    null,//having
                    null);//orderby
            while (cursor.moveToNext()) {
                itemList.add(cursor.getString(cursor.getColumnIndex("data")));
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

    /***根据table 名称 删除表
     * @param tableName
     */
    public synchronized void dropTable(String tableName){
        SQLiteDatabase sdb=getWritableDatabaseM();
        // The name is placed into the SQL as given; IF EXISTS turns an unknown name into a no-op.
        String dropTable="DROP TABLE IF EXISTS "+tableName;
        try {
            sdb.execSQL(dropTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取设备ID
     * @return String
     */
    public synchronized String selectDeviceId(){
        SQLiteDatabase sdb=getWritableDatabaseM();
        String data=null;
        try {
            Cursor cursor=sdb.query(EQUIPMENT_INFORMATION_TABLE,//表名
                    null,//字段数组
                    null,//条件
                    null,//条件值
                    null,//groupby
                    null,//having
                    null);//orderby
            // Reads every row and keeps the last value; an empty table leaves data null.
            while (cursor.moveToNext()) {
                data=cursor.getString(cursor.getColumnIndex("deviceId"));
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * 获取 设备 ID  是否存在
     * @param activity
     * @param deviceId
     * @return
     */
    public String getOrInsertDeviceId(Activity activity,String deviceId){
        System.out.println("是否存在设备id，不存在存储，存在就取:"+deviceId);
        // A valid stored id is returned as is, and the deviceId argument is then ignored.
        // Otherwise the table is cleared and the argument is stored if valid, else an id from
        // DeviceID.getDeviceID. Example: stored null and argument 00:00:00:00:00:00 lead to a
        // generated id being stored and returned.
        String storedDeviceId=selectDeviceId();
        if(isInvalidDeviceId(storedDeviceId)){//是否存在设备id，不存在存储，存在就取
            deleteTable(EQUIPMENT_INFORMATION_TABLE); //清空表
            String newDeviceId="";
            if(isInvalidDeviceId(deviceId)){//为空创造设备id
                newDeviceId=DeviceID.getDeviceID(activity);
            }else{//给过设备id存设备id
                newDeviceId=deviceId;
            }
            insertDeviceId(newDeviceId);//存储设备ID
        }
        // Returns what the table now holds rather than newDeviceId, so the caller gets the value
        // exactly as stored.
        return selectDeviceId();
    }
    public Boolean isInvalidDeviceId(String deviceId){
        Boolean invalid=false;
        // Null, empty and the two listed constant strings count as invalid; any other text,
        // however short, is valid.
        if(deviceId==null||"".equals(deviceId)||
                "02:00:00:00:00:00".equals(deviceId)||
                "00:00:00:00:00:00".equals(deviceId))
        {
            invalid=true;
        }
        return invalid;
    }

    /** 切换  账号 删除token ***/
    public List<String> removeAccount(String account){
        SQLiteDatabase sdb=getWritableDatabaseM();
        String where="data = ?";
        // Matches the whole stored string exactly, not the parsed accountid, so a row with the
        // same account id but different JSON text stays.
        sdb.delete(ACCOUNT_TABLE,where,new String[]{account});
        // Returns the account strings left after the delete.
        return selectAccount();
    }
    public synchronized SQLiteDatabase getWritableDatabaseM(){
        // Synchronized on this helper; the platform call opens or creates the file on first use
        // and reuses it afterwards.
        return getWritableDatabase();
    }
    // 检查 表 字段是否存在
    private boolean isExistField(SQLiteDatabase db,String tableName,String columnName){
        Cursor cursor=null;
        boolean isExist=false;
        try {
            StringBuilder sb=new StringBuilder();
            // Looks for the column name as a substring of the table's CREATE statement in
            // sqlite_master, so a name contained in another one also matches: checking id on trans
            // would match orderid.
            sb.append("name = '").append(tableName).append("' AND sql LIKE '%").append(columnName).append("%'");
            cursor = db.query("sqlite_master", null, sb.toString(), null, null, null, null);
            // Any row counts as a match; on error the result stays false, and the cursor is closed
            // in finally either way.
            isExist = (cursor.getCount() > 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }
}
