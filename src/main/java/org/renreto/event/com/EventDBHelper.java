/*
 * Keeps one SQLite database file for the app and fills it in one of two ways: by downloading a .db
 * file over HTTP, or by copying a sibling file that is already installed. After either one, it
 * reopens the file read-write. The constructor sets the shared static DB_PATH. open, createTable,
 * drop and clear all work through the myDB field, which checkDataBase or getWritableDatabase last
 * set. drop and clear need myDB set first. onCreate and onUpgrade are empty, so tables come from
 * the downloaded file or from createTable.
 */
package org.renreto.event.com;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EventDBHelper extends SQLiteOpenHelper {

	private SQLiteDatabase myDB;
	private String dbName;
	private String dbFolder;
	/**
	 * Static, so every instance shares it, and each constructor overwrites it.
	 */
	private static String DB_PATH = "/data/data/org.renreto.event.com/databases/";
	private static final int DATABASE_VERSION = 1;
	
	public EventDBHelper(Context context, String dbFolder, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);		
		// The downloaded files go where SQLiteOpenHelper keeps this app's databases.
		DB_PATH = context.getDatabasePath(dbName).getParent() + "/";
		
		this.dbFolder = dbFolder;
		this.dbName = dbName;
	}

	
	public void onCreate(SQLiteDatabase theDB) {
		
	}

	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public SQLiteDatabase open() throws SQLException {
		// checkDataBase falls back to the helper's own database on failure, but open still returns
		// null in that case.
		if(checkDataBase() == false) myDB = null;	
        return myDB;
	}
	
	public boolean createTable(String tblName, String[] colNames, String[] colTypes) {
		boolean tableExists = true;
		try {
			// Every table gets an _id key ahead of the given columns. For example, "ev" with
			// {"name"} and {"TEXT"} gives "CREATE TABLE ev (_id INTEGER PRIMARY KEY AUTOINCREMENT,
			// name TEXT);". colTypes needs at least as many entries as colNames.
			StringBuffer createCmd = new StringBuffer("CREATE TABLE " + tblName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");

			for(int i=0; i<colNames.length; i++) {
				createCmd.append(", " + colNames[i] + " " + colTypes[i]);
			}
            
            createCmd.append(");");
			
            myDB = getWritableDatabase();
			myDB.execSQL(createCmd.toString());
			tableExists = false;
		}
		catch(SQLiteException e) {
			e.printStackTrace();
		}
        
        // Returns false when the table was created and true when SQLite refused, for example
        // because the table already exists.
        return tableExists;
	}

	/**
	 * Returns false on success and true if an error status or any IOException stopped the download.
	 */
	public boolean updMainDatabase() {
		boolean newOfflineDB = true;
		
		// The URL is the event.db.host property, then dbFolder, then dbName plus ".db". The local
		// copy is saved as dbName, without ".db".
		try {
			/********************
			 * Download the database file
			 */
			HttpGet get = new HttpGet(System.getProperty("event.db.host", "https://dl.example/u/000000/Events/")+dbFolder+"/"+dbName+".db");
			HttpParams httpParameters = new BasicHttpParams();
			// Both timeouts are in milliseconds, so 30 seconds each.
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(get);
			InputStream  myInput = response.getEntity().getContent();
			// An error page is no database, so the file is kept as it is
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				myInput.close();
				throw new IOException("Download failed: " + response.getStatusLine());
			}
			
			String outFileName = DB_PATH + dbName;
			// Truncates any existing file of that name before the copy starts.
			OutputStream myOutput = new FileOutputStream(outFileName);
		    
			/********************
			 * transfer Bytes from input to output
			 */
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = myInput.read(buffer))>0) {
				myOutput.write(buffer, 0, length);
			}
			
			/********************
			 * Close the streams
			 */
			myOutput.flush();
			myOutput.close();
			myInput.close();
			 
			// Points myDB at the new file. Its result is ignored, so a file that won't open still
			// counts as success.
			checkDataBase();
			newOfflineDB = false;
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		
        return newOfflineDB;
	}
	
	public void updMainAltDatabase() {

		try {
			// Drops the last three characters of dbName, e.g. "NebrEvent2Alt" becomes "NebrEvent2";
			// a dbName shorter than three characters throws StringIndexOutOfBoundsException.
			String installDBName = dbName.substring(0,dbName.length()-3);	
			String installDBFile = DB_PATH + installDBName;
			// A missing source file throws FileNotFoundException, an IOException, so the target is
			// left untouched.
			InputStream myInput = new FileInputStream(installDBFile);
			
			String outFileName = DB_PATH + dbName;
		    OutputStream myOutput = new FileOutputStream(outFileName);
		 
		    //transfer bytes from the inputfile to the outputfile
		    byte[] buffer = new byte[1024];
		    int length;
		    while ((length = myInput.read(buffer))>0){
		    	myOutput.write(buffer, 0, length);
		    }

		    //Close the streams
		    myOutput.flush();
		    myOutput.close();
		    myInput.close();
		    
		    checkDataBase();
			}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Returns true only when the file at DB_PATH + dbName opens read-write. Otherwise it returns
	  * false and leaves myDB on the helper's own writable database, which has the same name.
	  */
	 private boolean checkDataBase() {
		 
    		boolean opened;
    		
    		try{
    			myDB = SQLiteDatabase.openDatabase(DB_PATH + dbName, null, SQLiteDatabase.OPEN_READWRITE);
    		}
    		catch(SQLiteException e){
    			//database doesn't exist yet
    			myDB = this.getWritableDatabase();
    			opened = false;
    			return opened;
    		}

    		if(myDB != null){
    			opened = true;
    		}
    		else{
    			opened = false;
    		}

    		return opened;
    	}
	 
	public void drop(String tblName) {
		// The table name goes into the SQL unquoted.
		myDB.execSQL("DROP TABLE IF EXISTS " + tblName);
	}
	
	public void clear(String tblName) {
		myDB.execSQL("DELETE FROM " + tblName);
	}

	
}
