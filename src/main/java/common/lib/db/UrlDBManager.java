/*
 * Cache that maps a URL to a file in internal cache storage, using one SQLite table whose rows
 * hold the URL, the file name and a ttl counter. addStream writes the file and records the row,
 * and getStream opens the file and notes the URL in a static list of used entries.
 * endCacheContentsManagement uses that list to age the entries that were not used and then deletes
 * rows whose ttl has gone negative, along with their files. Every public method opens the database
 * itself and closes it in a finally block.
 */
package common.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import common.lib.CommonConstant;
import common.lib.utility.FileManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class UrlDBManager 
{
	private static final String DB_NAME = "CACHE_URL_DB";
	private static final String DB_TABLE = "URL_DB";
	
	private static final String DB_COLUNM_ID="id";
	private static final String DB_COLUNM_PATH="path";
	private static final String DB_COLUNM_TTL="ttl";
	
	private static final String DB_LAST_SEMICOLON = ";";
	
	/**
	 * ttl defaults to 3. An entry that goes unused through successive passes steps 3, 2, 1, 0, -1,
	 * and deleteLRU removes it on the fourth such pass.
	 */
	private static final String DB_CREATE = "create table "+ DB_TABLE +"(id char(1024) primary key, path char(512) not null, ttl short default 3)"+DB_LAST_SEMICOLON;
	private static final String DB_DELETE = "delete from "+ DB_TABLE;
	public static final String DB_DROP = "DROP TABLE IF EXISTS " + DB_TABLE;
	
	private static final String DB_INSERT = "insert into " + DB_TABLE;
	private static final String DB_UPDATE = "update " + DB_TABLE + " set";
	
	private static final String DB_SELECT_ID  = "select id from "+ DB_TABLE;
	private static final String DB_SELECT_PATH  = "select path from "+ DB_TABLE;
	private static final String DB_SELECT_ID_AND_PATH  = "select id, path from "+ DB_TABLE;
	private static final String DB_SELECT_TTL  = "select ttl from "+ DB_TABLE;
	

	/**
	 * Static, so it is shared by all instances. It holds the URLs served by getStream since the
	 * last management pass, and it is null when none are pending.
	 */
	private static ArrayList<String> ListUsedContents = null;

	private static final int DB_VERSION = 1;
	
	private Context mContext;
	private DBHelper mDBHelper = null;
	
	protected SQLiteDatabase mDB = null;
	

	public UrlDBManager(Context context)
	{
		mContext = context;
		mDBHelper = new DBHelper(mContext, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Must be called before any use of mDB. Every caller pairs it with close() in a finally block.
	 */
	private void open(boolean isWriteable) throws SQLException 
	{
		try 
		{
			if(isWriteable)
			{
				mDB = mDBHelper.getWritableDatabase();			
			}
			else
			{
				mDB = mDBHelper.getReadableDatabase();	
			}
		}
		catch(SQLiteException e)
		{
			throw e;
		}	
	}
	
	private void close()
	{
		mDBHelper.close();
	}
	
	/**
	 * Keeps each URL at most once, because a repeated call for the same URL returns early without
	 * adding it.
	 */
	private static synchronized void addCacheContents(String url)
	{
		if(ListUsedContents==null)
			ListUsedContents = new ArrayList<String>();
		
		ArrayList<String> listClone = (ArrayList<String>)ListUsedContents.clone();
		
		for(String m_url : listClone)
		{
			if(m_url.equals(url))
			{
				return;
			}
		}//end for
		
		ListUsedContents.add(url);
	}
	
	/**
	 * Does nothing unless a URL was served since the last pass. updateTTL runs before deleteLRU,
	 * so an entry that drops to -1 in this pass is deleted in the same pass. The list is then
	 * reset, so the next pass only counts later uses.
	 */
	public static synchronized void endCacheContentsManagement(Context context)
	{
		try
		{
			if(ListUsedContents != null && ListUsedContents.size()>0)
			{
				new UrlDBManager(context).updateTTL();
				new UrlDBManager(context).deleteLRU();
				
				ListUsedContents.clear();
				ListUsedContents=null;
			}
		}catch(Exception e)
		{
		}		
	}
	
	// Removes cached entries (and their files) whose TTL has dropped below zero.
	public void deleteLRU()
	{
		Cursor cur = null;
		String query = null;
		
		try {
			String mID;
			String filePath;
			
			open(true);
			
			query = String.format(DB_SELECT_ID_AND_PATH+" where "+DB_COLUNM_TTL+"<0"+DB_LAST_SEMICOLON);
			cur = mDB.rawQuery(query, null);
			
			// The count check is required because the do-while reads a row before testing
			// isAfterLast.
			if( cur.getCount() > 0 ) 
			{
				cur.moveToFirst();				
				do
				{	
					mID = cur.getString(0);	
					filePath = cur.getString(1);					
					// The file is deleted first, then its row is removed by id using a bound
					// parameter.
					FileManager.getInstance(mContext).deleteInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.CACHE, filePath);
					
					query = DB_DELETE+" where "+DB_COLUNM_ID+"=?"+DB_LAST_SEMICOLON;
					mDB.execSQL(query, new Object[]{mID});
					
					cur.moveToNext();
				}
				while (!cur.isAfterLast());
			}
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		} finally {
			if(cur!=null) cur.close();		
			close();
		}
	}
	
	// Decrements the TTL of every cached entry not used since the last management pass.
	public void updateTTL()
	{
		Cursor cur = null;
		String query = null;
		
		try {
			String mID;
			
			open(true);
			
			query = String.format(DB_SELECT_ID+DB_LAST_SEMICOLON);
			cur = mDB.rawQuery(query, null);
			
			if( cur.getCount() > 0 ) 
			{
				cur.moveToFirst();				
				do
				{	
					mID = cur.getString(0);		
					boolean isUpdate = true;
					
					// With no used URLs recorded, the loop stops at the first row and no ttl is
					// changed.
					if(ListUsedContents != null && ListUsedContents.size()>0)
					{
						for(String usedID: ListUsedContents)
						{
							if(mID.equals(usedID))
							{
								isUpdate = false;
								break;
							}
						}						
					}
					else
					{
						break;
					}
					
					if(isUpdate == true)
					{
						query = DB_SELECT_TTL+" where "+DB_COLUNM_ID+"=?"+DB_LAST_SEMICOLON;
						Cursor curTTL = null;
						curTTL = mDB.rawQuery(query, new String[]{mID});
						
						// Reads this row's current ttl and stores it minus one, so a 3 becomes 2.
						if( curTTL.getCount() > 0 && curTTL.moveToFirst()) 
						{
							short i = curTTL.getShort(0);
							// Locale.ENGLISH keeps the formatted number in ASCII digits inside the
							// SQL text.
							query = String.format(Locale.ENGLISH, DB_UPDATE+" "+DB_COLUNM_TTL+"='%d' where "+DB_COLUNM_ID+"=?"+DB_LAST_SEMICOLON, i-1);
							mDB.execSQL(query, new Object[]{mID});
						}
						
						curTTL.close();
					}
					
					cur.moveToNext();
				}
				while (!cur.isAfterLast());
			}
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		} finally {
			if(cur!=null) cur.close();		
			close();
		}
	}
	
	/**
	 * Returns true only if no exception escaped. For a URL already cached, the existing file is
	 * overwritten and its row and ttl are left unchanged. Otherwise a new ".dat" file is written
	 * and a row is inserted inside a transaction.
	 */
	public synchronized boolean addStream(String url, InputStream in)
	{
		boolean result = false;
		Cursor cur = null;
		
		try {
			open(true);
			
			String query = DB_SELECT_ID_AND_PATH+" where "+DB_COLUNM_ID+"=?"+DB_LAST_SEMICOLON;
			cur = mDB.rawQuery(query, new String[]{url});
			
			if( cur.getCount() > 0 ) 
			{
				cur.moveToFirst();
				FileManager.getInstance(mContext).writeInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.CACHE, cur.getString(1), in);
			}
			else
			{				
				String contentsName = FileManager.getInstance(mContext).getFileNameWithoutExtension() + ".dat";
				FileManager.getInstance(mContext).writeInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.CACHE, contentsName, in);
				
				mDB.beginTransaction();
				
				try 
				{
					// The ttl column is not inserted, so the table default of 3 applies.
					query = DB_INSERT+"("+DB_COLUNM_ID+","+DB_COLUNM_PATH+")"+" values(?,?)"+DB_LAST_SEMICOLON;
					mDB.execSQL(query, new Object[]{url, contentsName});
					mDB.setTransactionSuccessful();	
				} catch (Exception e) 
				{
					e.printStackTrace();
					// Removes the just-written file so that no file is left without a row. The
					// exception is then rethrown to the outer catch, which makes the method return
					// false.
					FileManager.getInstance(mContext).deleteInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.CACHE, contentsName);
					throw e;
				} finally {
					mDB.endTransaction();
				}
			}
			
			result = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		finally
		{		
			if(cur!=null)	cur.close();	
			close();
		}
		
		return result;
	}
	
	/**
	 * Returns null when the URL has no row, when its file cannot be opened, or on any database
	 * error. The URL counts as used only after its file has been opened. The caller owns the
	 * returned stream and must close it.
	 */
	public synchronized InputStream getStream(String url)
	{
		InputStream in = null;
		Cursor cur = null;
		
		try {
			open(false);
			
			String query = DB_SELECT_PATH +" where "+DB_COLUNM_ID+"=?" +DB_LAST_SEMICOLON;
			cur = mDB.rawQuery(query, new String[]{url});			
			
			if( cur.getCount() > 0 && cur.moveToFirst()) 
			{
				String path = cur.getString(0);
				
				try 
				{
					in = new FileInputStream(FileManager.getInstance(mContext).getInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.CACHE, path));
					addCacheContents(url);
				} catch (FileNotFoundException e) {
					e.printStackTrace();	
				}
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(cur!=null)	cur.close();
			close();
		}
		
		return in;
	}
	
	private class DBHelper extends SQLiteOpenHelper 
	{

		public DBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// 최초 DB를 만들때 한번만 호출된다.
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DB_CREATE);	
		}	
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// An upgrade discards every cached row and recreates the empty table.
			db.execSQL(DB_DROP);

			onCreate(db);	
		}
	}
	
}
