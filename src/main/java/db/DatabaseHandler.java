/*
 * Keeps a local SQLite store for login details, cities, news, needs, blood requests,
 * notifications, a timer value and first-run markers, on top of SQLiteOpenHelper. Every method
 * opens its own database handle and closes it before returning, so no connection is kept between
 * calls. Downloaded rows go through an upsert (addNews, addNeeds, addBloods) that returns 0 for a
 * new id and 1 for a known one. UpdateNews, UpdateNeeds and UpdateBloods, together with
 * update_table and delete_invalid_data, rewrite the status and updated columns around that upsert.
 * Methods that change or sweep shared tables synchronize on the static Lock; the city, login and
 * notification methods do not take it.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance opens android_api.db through SQLiteOpenHelper. The version constant below decides
 * whether onUpgrade runs on a file that already exists.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 29;
 
    // Database Name
    private static final String DATABASE_NAME = "android_api.db";
    
    // Table names
    private static final String TABLE_LOGIN = "login";
    private static final String TABLE_NEEDS = "needs";
    private static final String TABLE_BLOODS = "bloods";
    private static final String TABLE_NEWS = "news";
    private static final String TABLE_FIRST_TIME_NEEDS = "first_time_needs";
    private static final String TABLE_FIRST_TIME_NEWS = "first_time_news";
    private static final String TABLE_TIMER = "timer";
    private static final String TABLE_NOTFICATIONS = "notfication";
    private static final String TABLE_CITY = "city";
    private static final String TABLE_IP = "IP";
    /**
     * This is the monitor used by the synchronized blocks. Being static, it is shared by every
     * DatabaseHandler instance. Java monitors are reentrant, so addNews can call update_table and
     * GetTimer can call SetTimer while already holding it.
     */
    private static String Lock = "dblock";
  
    // Login Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_USERTYPE = "usertype";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_IP = "IP";
    private static final String KEY_NAME = "name";
  
    // Needs and City Table Columns names
    private static final String KEY_NEED = "need";
    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_CITY_NAME = "city_name";
    
    // News and Notification Table Columns names
    private static final String KEY_NEWS = "news";
    private static final String KEY_CONTENT = "content";
   
    // Shared Columns names
    private static final String KEY_UPDATED = "updated";
    /**
     * KEY_NEEDS_CITY names the same column as KEY_CITY_ID, and KEY_NEEDS_STATUS and
     * KEY_NEWS_STATUS are both "status", so these constants produce identical SQL.
     */
    private static final String KEY_NEEDS_CITY = "city_id";
    private static final String KEY_NEEDS_STATUS = "status";
    private static final String KEY_NEEDS_PHONE = "phoneno";
    private static final String KEY_NEWS_STATUS = "status";
    private static final String KEY_FIRST_TIME = "first_time_id";
    private static final String KEY_TIMER = "time";
    

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
		// The login table stores only id and usertype, with no primary key, so each addUser call
		// appends a row even for an id already present.
		String CREATE_LOGIN_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN + "("+ KEY_ID + " INTEGER,"+ KEY_USERTYPE + "  TEXT "+ ");";
        
		String CREATE_NEWS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NEWS + "("+ KEY_ID + " INTEGER,"+ KEY_NEWS + "  TEXT ,"+ KEY_NEEDS_STATUS + " INTEGER,"+ KEY_UPDATED + " INTEGER  "+ ");"; 
		
		// The needs and bloods tables share one layout: id, need, status, city_id, phoneno,
		// updated. These are positions 0 to 5, which getNeeds and getBloods read by index.
		String CREATE_NEEDS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NEEDS + "("+ KEY_ID + " INTEGER ,"+ KEY_NEED + " TEXT, "+ KEY_NEEDS_STATUS + " INTEGER,"+KEY_NEEDS_CITY+ " INTEGER,"+KEY_NEEDS_PHONE+ " TEXT ,"+ KEY_UPDATED + " INTEGER  "+ ");";
		
		String CREATE_BLOODS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_BLOODS + "("+ KEY_ID + " INTEGER ,"+ KEY_NEED + " TEXT, "+ KEY_NEEDS_STATUS + " INTEGER,"+KEY_NEEDS_CITY+ " INTEGER,"+KEY_NEEDS_PHONE+ " TEXT ,"+ KEY_UPDATED + " INTEGER  "+ ");";
		
        String CREATE_FISRT_NEEDS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FIRST_TIME_NEEDS + "("+ KEY_FIRST_TIME + " INTEGER "+ ");";
        
        String CREATE_FISRT_NEWS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FIRST_TIME_NEWS + "("+ KEY_FIRST_TIME + " INTEGER "+ ");";
        
        String CREATE_TIMER_TABLE= "CREATE TABLE IF NOT EXISTS " + TABLE_TIMER + "("+ KEY_TIMER + " INTEGER "+ ");";
        
        // Notification ids are declared TEXT, while every other id column is INTEGER.
        String CREATE_NOTFICATION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTFICATIONS + "("+ KEY_ID + " TEXT,"+ KEY_NAME + "  TEXT ,"+ KEY_CONTENT + " TEXT   "+ ");";  

        String CREATE_CITY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CITY + "("+ KEY_CITY_ID + " INTEGER,"+ KEY_CITY_NAME + "  TEXT "+ ");";
   
        // IF NOT EXISTS lets onUpgrade call onCreate again without failing on tables that were not
        // dropped.
        db.execSQL(CREATE_LOGIN_TABLE);
        db.execSQL(CREATE_NEWS_TABLE );
 		db.execSQL(CREATE_NEEDS_TABLE );
 	    db.execSQL(CREATE_FISRT_NEEDS_TABLE );
 	    db.execSQL(CREATE_FISRT_NEWS_TABLE);
 	    db.execSQL(CREATE_TIMER_TABLE) ;
 	    db.execSQL(CREATE_NOTFICATION_TABLE) ;
        db.execSQL(CREATE_CITY_TABLE) ;
        db.execSQL(CREATE_BLOODS_TABLE) ;
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only news, needs and login are dropped and rebuilt. The bloods, city, timer,
        // notification and first-time tables keep their rows across a version change.
        db.execSQL("DROP TABLE IF EXISTS news");
        db.execSQL("DROP TABLE IF EXISTS needs");
        db.execSQL("DROP TABLE IF EXISTS login");
        // Create tables again
        onCreate(db);
        
    }
 
    /**
     * Storing user details in database
     * */
    public void addUser(Integer uid, String type  ) {
    	// Inserts one row per call without checking for an existing id, and writes the type to the
    	// error log.
    	SQLiteDatabase db = this.getWritableDatabase();
    	Log.e("hospital id",type );
        ContentValues values = new ContentValues();
    	values.put(KEY_ID,uid); // insert user id 	
        values.put(KEY_USERTYPE , type); // insert type       	
    	db.insert(TABLE_LOGIN, null, values);  
        db.close(); // Closing database connection
    }


    /**
     * Upsert by city id. For example, if 5 is stored as "A", addCity(5,"B") finds 5 and renames it
     * to "B" through a bound parameter. A call with id 6 finds nothing, so id stays 0 and a new
     * row is inserted. With cid 0 the starting value already equals cid, so the update branch runs
     * and nothing is inserted.
     */
    public void addCity(Integer cid, String cname) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CITY_ID,cid);    // insert city id
        values.put(KEY_CITY_NAME  , cname);
        String selectQuery = "SELECT  "+ KEY_CITY_ID +" FROM " + TABLE_CITY + " where "+KEY_CITY_ID+" = "+cid;
        Cursor cursor = db.rawQuery(selectQuery, null);
        Integer id = 0;
       
        // Keeps the last id read; any duplicate rows for cid carry the same value.
        while (cursor.moveToNext()) {
           id = cursor.getInt(0);
       }
        cursor.close();
        if(id.equals(cid))
        {
            db.execSQL("update "+ TABLE_CITY+" set "+ KEY_CITY_NAME+"=? WHERE "+ KEY_CITY_ID + "="+cid, new Object[]{cname});
        }    
        else
        {   db.insert(TABLE_CITY, null, values);
         }    
     	db.close(); // Closing database connection

    }
    

    /**
     * Returns city names in table order; getCity_ids gives their ids.
     */
    public ArrayList getCity() {
         ArrayList city = new ArrayList();

            // Select All Query
            String selectQuery = "SELECT  * " + " FROM " + TABLE_CITY  ;
           
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // Iterate over all rows
            while (cursor.moveToNext() ){
                // Index 1 is city_name, following the column order city_id, city_name in onCreate.
                String city_name = cursor.getString(1);
                 city.add(city_name);
             	 Log.e("city name is "  ,city_name);
            }
            
            cursor.close();
            db.close();
        return city;
    }
    /**
     * Returns city ids in table order, matching the names of getCity.
     */
    public ArrayList<Integer> getCity_ids() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + KEY_CITY_ID + " FROM " + TABLE_CITY, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        db.close();
        return ids;
    }
      /**
       * Upsert by id. A known id calls update_table to set updated to 1 and returns 1, leaving the
       * stored text unchanged. A new id is inserted with status 1 and returns 0, and its updated
       * column stays NULL.
       */
      public int addNews(Integer uid,String news ) {
      synchronized(Lock)
    {  
    	int Result= 1;
    	// The caller marks every row updated=2 once before a download; rows re-added here get
    	// updated=1 again, so delete_invalid_data can later remove the ones not seen.
    	SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
    	values.put(KEY_ID, uid); // insert id
    	values.put(KEY_NEWS, news); // insert news
    	String selectQuery = "SELECT  "+ KEY_ID +" FROM " + TABLE_NEWS + " where "+KEY_ID+" = "+uid.toString();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Integer id = 0;
       
        while (cursor.moveToNext()) {
           id = cursor.getInt(0);
       }
        // Integer.equals compares values, so the default 0 never matches a positive uid. A uid of
        // 0 would match even when no row exists.
        if(id.equals(uid))
        {
        	// update_table takes Lock again, which succeeds because this thread already holds it.
        	update_table(TABLE_NEWS,"1",uid);
        	Result = 1;
        }    
        else
        {
           // Status is set only on the insert path. An existing row keeps whatever status it has,
           // for example 2 after UpdateNews.
           values.put(KEY_NEEDS_STATUS, 1);
           Result = 0;
           db.insert(TABLE_NEWS, null, values);
        }    
        
        cursor.close();
        db.close(); // Closing database connection
        return Result;
  	}
    }
    /**
     * Same upsert as addNews: returns 1 for an existing id (only updated set to
     * 1, need, phone and city left unchanged) and 0 for a fresh insert with status 1.
     */
    public int addNeeds(Integer uid,String need,String phoneno,Integer city_id ) {
    synchronized(Lock) 
    {
    	int Result= 0;
    	SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
    	values.put(KEY_ID, uid); // insert id
    	values.put(KEY_NEED, need); // insert need
    	values.put(KEY_NEEDS_PHONE, phoneno); // insert phoneno
    	values.put(KEY_NEEDS_CITY, city_id); // insert city  
    	String selectQuery = "SELECT  "+ KEY_ID +" FROM " + TABLE_NEEDS + " where "+KEY_ID+" = "+uid.toString();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Integer id = 0;
       
        while (cursor.moveToNext()) {
           id = cursor.getInt(0);
       }
        // Comparing the decimal strings gives the same result as numeric equality. A null uid
        // throws a NullPointerException at toString, before any query runs.
        if((uid.toString()).equalsIgnoreCase(Integer.toString(id)))
        {
        	update_table(TABLE_NEEDS,"1",uid);	
        	Result = 1;
        }    
        else
        {
          values.put(KEY_NEEDS_STATUS, 1);
          Result=0;
          db.insert(TABLE_NEEDS, null, values);	
        }    
        
        cursor.close();
        db.close(); // Closing database connection
        return Result;
  	}
    }
    
    
    /**
     * Same upsert and return codes as addNeeds, applied to the bloods table.
     */
    public int addBloods(Integer uid,String need,String phoneno,Integer city_id ) {
        synchronized(Lock) 
        {
    	int Result= 0;
    	SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
    	values.put(KEY_ID, uid); // insert id
    	values.put(KEY_NEED, need); // insert need
    	values.put(KEY_NEEDS_PHONE, phoneno); // insert phoneno
    	values.put(KEY_NEEDS_CITY, city_id); // insert city  
    	String selectQuery = "SELECT  "+ KEY_ID +" FROM " + TABLE_BLOODS + " where "+KEY_ID+" = "+uid.toString();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Integer id = 0;
       
        while (cursor.moveToNext()) {
           id = cursor.getInt(0);
       }
        if((uid.toString()).equalsIgnoreCase(Integer.toString(id)))
        {
        	update_table(TABLE_BLOODS,"1",uid);	
        	Result = 1;
        }    
        else
        {
          values.put(KEY_NEEDS_STATUS, 1);
          Result=0;
          db.insert(TABLE_BLOODS, null, values);	
        }    
        cursor.close();
        db.close(); 
        return Result;
  	   }
        }
    
    
    public void UpdateBloods() {
        synchronized(Lock) 
        {
          SQLiteDatabase db = this.getWritableDatabase();
          // Sets status to 2 on every row because there is no WHERE clause; the updated column is
          // left untouched.
          db.execSQL("update " + TABLE_BLOODS+ " set " + KEY_NEEDS_STATUS+"=2");
          db.close(); // Closing database connection
        }
    }
    
    public void UpdateNeeds() {
        synchronized(Lock) 
        {
          SQLiteDatabase db = this.getWritableDatabase();
          // Same whole-table status reset, applied to needs.
          db.execSQL("update " + TABLE_NEEDS+ " set " + KEY_NEEDS_STATUS+"=2");
          db.close(); // Closing database connection
        }
    }
    
    public void UpdateNews() {
    	synchronized(Lock) 
        {
    	  SQLiteDatabase db = this.getWritableDatabase();
    	  // Same whole-table status reset, applied to news.
    	  db.execSQL("update " + TABLE_NEWS + " set " + KEY_NEEDS_STATUS+"=2");
    	  db.close(); // Closing database connection
    	}
    }
  
    
    /**
     * Builds a map from notification id to "name//content". When ids repeat, the last row read
     * wins; an empty table gives an empty map. This method does not take Lock.
     */
    public HashMap<String, String> getNotifcations(){
        HashMap<String, String> notfiactions = new HashMap<String, String>();

           String selectQuery = "SELECT  * " + " FROM " + TABLE_NOTFICATIONS ;

           SQLiteDatabase db = this.getReadableDatabase();
           Cursor cursor = db.rawQuery(selectQuery, null);

           // Iterate over all rows
           while (cursor.moveToNext()) {
        	   String content_id =  cursor.getString(0);
               String content_name =  cursor.getString(1);
          	   String content = cursor.getString(2);
               String all = content_name+"//"+content;
               notfiactions.put(content_id,all );
             	 Log.e("notfiactions is "  ,content);
           }
           
           cursor.close();
           db.close();
        return notfiactions;
    }
    /**
     * An update with a null where clause rewrites time on every row. On an empty table nothing
     * changes, so a row must exist first; GetTimer creates one through SetTimer.
     */
    public void UpdateTimer(String value) {
    	 synchronized(Lock) 
         { 
    	
    	
    	ContentValues values = new ContentValues();
    	values.put(KEY_TIMER,value); // timer value
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_TIMER, values, null, null);            
    	db.close(); // Closing database connection
         }
    	
    }
    /**
     * Inserts 300000 on each call without checking for rows already present.
     */
    public void SetTimer() {
    	 synchronized(Lock) 
         { 
        ContentValues values = new ContentValues();
    	values.put(KEY_TIMER,300000 ); // insert Timeer
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_TIMER, null, values);
        Log.e("in SetTimer","hi");
    	db.close(); // Closing database connection
         }
    }
    /**
     * 300001 acts as the "nothing read" marker. On an empty table the loop never runs and Timr
     * stays 300001. SetTimer then inserts 300000 and this call returns 300001; the next call reads
     * 300000. With several rows, the last one read wins.
     */
    public Integer GetTimer() {
   	 synchronized(Lock) 
        {
      Integer Timr = 300001; 
      String selectQuery = "SELECT  "+ KEY_TIMER +" FROM " + TABLE_TIMER  ;
      
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor  cursor = db.rawQuery(selectQuery, null);

      // Iterate over all rows
        while (cursor.moveToNext()) {
           Timr = cursor.getInt(0);
          Log.e("Timeer",Integer.toString(Timr));
       }
        // An Integer compared with an int literal is unboxed, so this is a numeric test. It also
        // fires when a stored value happens to equal 300001.
        if(Timr ==300001)
        {  SetTimer();
        	Timr=300001;
        	Log.e("Timer isEmpty" , Integer.toString(Timr));
        }	
        cursor.close();
        db.close();
        return Timr;
   	 }
    }
    
    /**
     * Appends a row holding 1 on every call. getRowCount_FirstNEEDS returning more than 0 means
     * this has run at least once.
     */
    public void First_needs_done() {
    	 
    	synchronized(Lock) 
        {
      	ContentValues values = new ContentValues();
      	values.put(KEY_FIRST_TIME,1 ); // insert first time 
        SQLiteDatabase db = this.getWritableDatabase();
      	db.insert(TABLE_FIRST_TIME_NEEDS, null, values);
      	db.close(); // Closing database connection
          }
   	
   }
   /**
    * Appends a row to the news marker table on every call; its count is read by
    * getRowCount_FirstNEWS.
    */
   public void First_news_done() {
   	
   	 synchronized(Lock) 
        {
      	ContentValues values = new ContentValues();
      	values.put(KEY_FIRST_TIME,1 ); // insert first time 
        SQLiteDatabase db = this.getWritableDatabase();
      	db.insert(TABLE_FIRST_TIME_NEWS, null, values);
      	db.close(); // Closing database connection
          }
   	
   }
    
    
    /**
     * Looks up the type through a bound parameter. It returns the type of the last matching row,
     * or null when no row matches.
     */
    public String GetUserType(String cid) {
         String keytype = null;
         Log.e("user is " ,cid);
         // Select All Query
         String selectQuery = "SELECT  "+ KEY_USERTYPE +" FROM " + TABLE_LOGIN + " WHERE "+ KEY_ID +" = ?";
         
         SQLiteDatabase db = this.getReadableDatabase();
         Cursor cursor = db.rawQuery(selectQuery, new String[]{cid});

         // Iterate over all rows
         while (cursor.moveToNext()) {
           keytype = cursor.getString(0);
      	    Log.e("keytype is "  , keytype );
         }
         
         cursor.close();
         db.close();
     return keytype;
}
    
    /**
     * Returns the name from the last matching row, or null when the id is absent.
     */
    public String getCity_name(Integer cid) {
        String city = null;
   	    // Select All Query
        String selectQuery = "SELECT  "+ KEY_CITY_NAME +" FROM " + TABLE_CITY + " where "+KEY_CITY_ID+"="+cid;
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Iterate over all rows
        while (cursor.moveToNext()) {
           city = cursor.getString(0);
       }
        
        cursor.close();
        db.close();
    return city;
}
  /**
   * cid is not part of the query, so every row is returned and its city id becomes the fourth
   * field. For example, row (4, "O+", 1, 3, "") maps "4" to "O+_1_not valid  _3", with the empty
   * phone replaced by the fixed text.
   */
  public HashMap<String, String> getBloods(Integer cid){
        synchronized(Lock) 
        {
    	HashMap<String, String> bloods = new HashMap<String, String>();

        String selectQuery = "SELECT  * " + " FROM " + TABLE_BLOODS + " ORDER BY ID DESC ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Iterate over all rows
        while (cursor.moveToNext()) {
        String  txt = cursor.getString(1);
        String  status = cursor.getString(2);
        String  city = cursor.getString(3);
        String phoneno=" ";
        if(cursor.getString(4).isEmpty())
        {  phoneno="not valid  ";	 }
        else
        {	phoneno=cursor.getString(4);   }
        bloods.put(cursor.getString(0),txt+"_"+status+"_"+phoneno+"_"+city );
        Log.e("need is "  ,txt+"_"+status+"_"+phoneno );
        }
        
        cursor.close();
        db.close();
        return bloods;
     }	
    }

    /**
     * Only rows whose city_id equals cid are returned, and each value is "need_status_phone"
     * without the city. For example, row (9, "water", 2, 3, "555") maps "9" to "water_2_555".
     */
    public HashMap<String, String> getNeeds(Integer cid){
        synchronized(Lock) 
        {
    	HashMap<String, String> needs = new HashMap<String, String>();
        
        String selectQuery = "SELECT  * " + " FROM " + TABLE_NEEDS + " where "+ KEY_CITY_ID +"="+cid + " ORDER BY ID DESC ";
       
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Iterate over all rows
        while (cursor.moveToNext()) {
        String  txt = cursor.getString(1);
        String  status = cursor.getString(2);
        String phoneno=" ";
        if(cursor.getString(4).isEmpty())
        {  phoneno="not valid  ";	 }
        else
        {	phoneno=cursor.getString(4);   }
        needs.put(cursor.getString(0),txt+"_"+status+"_"+phoneno );
        Log.e("need is "  ,txt+"_"+status+"_"+phoneno );
       }
        
        cursor.close();
        db.close();
        return needs;
     }	
    }

   /**
    * Each value is "news-status" and the updated column is left out. For example, row (7, "Hello",
    * 1) maps "7" to "Hello-1".
    */
   public HashMap<String, String> getNews() {
      synchronized(Lock) 
        {    
    	HashMap<String, String> news = new HashMap<String, String>();
           String selectQuery = "SELECT  *"+" FROM " + TABLE_NEWS+"  ORDER BY ID DESC ";
           Log.e("get news fun",  "started" );
           SQLiteDatabase db = this.getReadableDatabase();
           Cursor cursor = db.rawQuery(selectQuery, null);
           while (cursor.moveToNext()) {
              news.put(cursor.getString(0), cursor.getString(1)+"-"+cursor.getString(2));
              }
           cursor.close();
           db.close();
        return news;
     }
   }
    /**
     * Get user data from database
     * */
    public HashMap<String, String> getUserDetails(){
        // The map holds only the key "uid". With several login rows, each overwrites it, so the
        // last row read wins; an empty table gives an empty map. usertype is not included.
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT  *" + " FROM " + TABLE_LOGIN; 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Iterate over all rows
        while (cursor.moveToNext()) {
            user.put("uid", cursor.getString(0));
          }
        cursor.close();
        db.close();
        return user;
    }
 /**
  * Counts rows by fetching them all and reading cursor.getCount.
  */
 public int getRowCount_FirstNEEDS() {
     synchronized(Lock) 
     {
         String countQuery = "SELECT  * FROM " + TABLE_FIRST_TIME_NEEDS;
         SQLiteDatabase db = this.getReadableDatabase();
         Cursor cursor = db.rawQuery(countQuery, null);
         int rowCount = cursor.getCount();
         db.close();
         cursor.close();
         return rowCount;
     }
    }
 /**
  * Row count of the news marker table; it is 0 until First_news_done has run.
  */
 public int getRowCount_FirstNEWS() {
	 synchronized(Lock) 
	   {
		 String countQuery = "SELECT  * FROM " + TABLE_FIRST_TIME_NEWS;
         SQLiteDatabase db = this.getReadableDatabase();
         Cursor cursor = db.rawQuery(countQuery, null);
         int rowCount = cursor.getCount();
         db.close();
         cursor.close();
         return rowCount;
     }
	}
    /**
     * Row count of the login table; it is 0 after resetTables.
     */
    public int getRowCount() {
        synchronized(Lock) 
        {
    	String countQuery = "SELECT  * FROM " + TABLE_LOGIN;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        db.close();
        cursor.close();
    	return rowCount;
       }
    }

     /**
     * Sets the updated flag of all rows, or of the row with the given id
     * */
    public void update_table(String TABLE_NAME,String status, int id  ) {
    	
    	// status is concatenated into the SQL text, so it must already be a SQL literal such as
    	// "1". TABLE_NAME must have both id and updated columns.
    	synchronized(Lock) 
    	{
    	SQLiteDatabase db = this.getWritableDatabase();
     	// An id of 0 selects the all-rows branch instead of a single id.
     	if(id==0)
     	 db.execSQL("update " + TABLE_NAME + " set "+KEY_UPDATED+ " = "+ status );	
     	else
         db.execSQL("update " + TABLE_NAME + " set "+KEY_UPDATED+" = "+ status +" where "+KEY_ID+" = "+Integer.toString(id));	
    	db.close(); // Closing database connection
       }
     
    }
    
    /**
     * Deletes every row with the given id. It needs a table with an id column, so it cannot be
     * used for the timer or first-time tables.
     */
    public void delete_from_table(String TABLE_NAME,int id) {
    	synchronized(Lock) 
    	{
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.execSQL("delete from  " + TABLE_NAME + " where  "+KEY_ID+ " = "+ id );
    	db.close(); // Closing database connection
     	}
    }
    /**
     * Rows inserted by the upsert methods have updated NULL. In SQL, NULL = 2 is not true, so this
     * sweep never removes them.
     */
    public void delete_invalid_data(String TABLE_NAME) {
    	synchronized(Lock) 
    	{
    	SQLiteDatabase db = this.getWritableDatabase();
    	// Removes rows still marked 2, i.e. those not re-added since the caller marked everything
    	// stale before the download.
    	db.execSQL("delete from  " + TABLE_NAME + " where  "+KEY_UPDATED+ " = "+ 2 );
    	db.close(); // Closing database connection
    	
     	}
    }
    /**
     * Same shape as update_table but writes the status column; an id of 0 updates every row.
     */
    public void update_table_status(String TABLE_NAME,String status, int id  ) {
    	
    	synchronized(Lock) 
    	{
    	SQLiteDatabase db = this.getWritableDatabase();
     	if(id==0)
     	 db.execSQL("update " + TABLE_NAME + " set "+KEY_NEEDS_STATUS+ " = "+ status );	
     	else
         db.execSQL("update " + TABLE_NAME + " set "+KEY_NEEDS_STATUS+" = "+ status +" where "+KEY_ID+" = "+Integer.toString(id));	
    	db.close(); // Closing database connection
       }
     
    }
    
  
    /**
     * Reset database
     * */
    public void resetTables(){
    	// Clears only the login table; all other tables keep their rows.
    	synchronized(Lock) { 
        SQLiteDatabase db = this.getWritableDatabase(); 
        // Delete all login rows
        db.delete(TABLE_LOGIN, null, null);
        db.close();
    	}
    }
 
}
