package com.caldabex.gov.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the app's own SQLite database. On first use the tables are made from assets/schema.sql,
 * whose statements end with ";".
 */
public class DataBaseHelper {
	static final String DB_NAME="cropinfo.db";
	private final SQLiteDatabase db;

	public DataBaseHelper(Context context) throws IOException {
		db=context.openOrCreateDatabase(DB_NAME,Context.MODE_PRIVATE,null);
		if(db.getVersion()==0){
			StringBuilder schema=new StringBuilder();
			try(BufferedReader in=new BufferedReader(new InputStreamReader(context.getAssets().open("schema.sql"),"UTF-8"))){
				String line;
				while((line=in.readLine())!=null) schema.append(line).append('\n');
			}
			db.beginTransaction();
			try{
				for(String statement:schema.toString().split(";")){
					if(statement.trim().length()!=0) db.execSQL(statement);
				}
				db.setVersion(1);
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
	}

	/** Runs the given SQL as it is. */
	public Cursor select(String sql){
		return db.rawQuery(sql,null);
	}

	public void close(){
		db.close();
	}
}
