/*
 * Keeps a foodie's grocery lists and their items in two SQLite tables, and holds the lists from
 * the last load or add in one shared in-memory cache. getInstance creates both tables on first
 * use. getGroceryLists rebuilds the cache by reading that foodie's list rows and then attaching
 * item rows by list id. addGroceryList merges a list into the cache by name and saves the whole
 * cache, writing list rows before item rows so that new lists have ids before their items are
 * written. update and the delete methods change rows directly, and both deletes empty the cache
 * afterwards.
 */
package com.valvato.mgf.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.valvato.mgf.model.GroceryItem;
import com.valvato.mgf.model.GroceryList;
import com.valvato.mgf.model.Ingredient;

import java.util.ArrayList;
import java.util.HashMap;

import ph.valvato.droidext.controller.DatabaseController;

public class GroceriesController
{
	/**
	 * Created lazily by getInstance; the one instance owns the cache below.
	 */
	protected static GroceriesController sSingletonInstance;
	
	/**
	 * Cache shared by add and save, since save writes whatever lists and items it holds.
	 * getGroceryLists replaces it and returns that same object, so changes the caller makes to it
	 * are what the next save sees.
	 */
	private ArrayList<GroceryList> mGroceryLists		= new ArrayList<GroceryList>();
	
	private GroceriesController()
	{
	}
	
	/**
	 * Synchronized so that two first calls cannot both build the instance; the tables are created
	 * before the controller exists, so every method can assume they are there.
	 */
	public static synchronized GroceriesController getInstance()
	{
		if(sSingletonInstance == null)
		{
			DatabaseController dbController = DatabaseController.getInstance();
			dbController.createTableIfNonExistent(GroceryListsTable.NAME, GroceryListsTable.getAllColumns());
			dbController.createTableIfNonExistent(GroceryItemsTable.NAME, GroceryItemsTable.getAllColumns());
			sSingletonInstance = new GroceriesController();
		}
		return sSingletonInstance;
	}
	
	
	/**
	 * Adds the list to the cache unless a list with the same name is already cached, then saves,
	 * and returns true only when the list was added. A same-name list with the same id replaces
	 * the cached entry so its items reach save; a same-name list with another id is dropped and
	 * false is returned.
	 */
	public boolean addGroceryList(GroceryList groceryList)
	{
		boolean success = false;
		boolean inclusion=false;

		// Example: with an empty cache, list "Weekly" is added here, and the loop then matches it
		// against itself with equal ids. It is therefore not added a second time, and the result
		// stays true.
		if (mGroceryLists.size()==0)
		{
			mGroceryLists.add(groceryList);
			success = true;
		}

		// lists are matched by name only
		for(int i=0; i< mGroceryLists.size();i++)
		{
			if(groceryList.name.toString().equals(mGroceryLists.get(i).name.toString()))
			{
				Log.e("grocerycontroller","name = "+mGroceryLists.get(i).name);
				inclusion = true;
				// The same stored list from another load carries the items to save.
				if (groceryList.id == mGroceryLists.get(i).id)
					mGroceryLists.set(i, groceryList);
				Log.e("grocerycontroller"," item name = "+groceryList.name);


			}
		}
			Log.e("grocerycontroller","included = "+inclusion);

		// Reached with inclusion false only when no cached list has this name.
		if(!inclusion)
		{
			mGroceryLists.add(groceryList);
			success = true;
		}
		// Runs on every call, even when nothing was added; only lists and items not already stored
		// get written.
		save();
		return success;
	}
	
	public void clearGroceryLists()
	{
		mGroceryLists.clear();
	}
	
	/**
	 * Always reloads from the database instead of returning the cache, so the result reflects rows
	 * written by save, update and the deletes.
	 */
	public ArrayList<GroceryList> getGroceryLists(String foodieId)
	{
		mGroceryLists.clear();
		mGroceryLists = loadGroceryListsFromDatabase(foodieId);
		return mGroceryLists;
	}
	
	/**
	 * Writes the item's cleared flag to every row of the list whose name, quantity and unit match,
	 * whatever their current flag is; no row is inserted when none match. The list id goes into
	 * the SQL text, while the three strings are bound.
	 */
	public void update(long groceryListId, GroceryItem groceryItem)
	{
		SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
		String whereClause = GroceryItemsTable.GROCERY_LIST_ID+" = "+groceryListId+" AND "+GroceryItemsTable.ITEM_NAME+" = ? AND "+GroceryItemsTable.QUANTITY+" = ? AND "+GroceryItemsTable.UNIT+" = ?";
		String[] whereArgs = {groceryItem.ingredient.name, groceryItem.ingredient.quantity, groceryItem.ingredient.unit};
		ContentValues content = new ContentValues();
		content.put(GroceryItemsTable.CLEARED, groceryItem.cleared);
		database.update(GroceryItemsTable.NAME, content, whereClause, whereArgs);
	}
	
	/**
	 * True when no row has this list id, name, quantity, unit and cleared flag together. Because
	 * the flag is part of the match, an item whose flag differs from its stored row counts as new,
	 * and saveGroceryListsItems then inserts a second row for it.
	 */
	private boolean isGroceryItemNotYetInDatabase(long groceryListId, GroceryItem groceryItem)
	{
		boolean isNotInDb = false;
		SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
		
		String query = "SELECT * FROM "+GroceryItemsTable.NAME+" WHERE "+GroceryItemsTable.GROCERY_LIST_ID+" = ? AND "
				+GroceryItemsTable.ITEM_NAME+" = ? "
				+" AND "+GroceryItemsTable.QUANTITY+" = ? "
				+" AND "+GroceryItemsTable.UNIT+" = ? "
				+" AND "+GroceryItemsTable.CLEARED+" = ?";
		
		String[] args = new String[5];
		args[0] = groceryListId+"";
		args[1] = groceryItem.ingredient.name;
		args[2] = groceryItem.ingredient.quantity;
		args[3] = groceryItem.ingredient.unit;
		// Bound as text 1 or 0, the same flag encoding that the insert writes and the load reads.
		args[4] = (groceryItem.cleared?"1":"0");
		
		Cursor cursor = database.rawQuery(query, args);
		
		isNotInDb = cursor.getCount() == 0;
		cursor.close();
		
		return isNotInDb;
	}
	
	/**
	 * True when no list row has this id; saveGroceryLists uses it to insert only lists the table
	 * does not hold yet.
	 */
	private boolean isGroceryListNotYetInDatabase(long groceryListId)
	{
		boolean isNotInDb;
		SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
		
		String query = "SELECT "+GroceryListsTable.GROCERY_LIST_ID+" FROM "+GroceryListsTable.NAME+" WHERE "+GroceryListsTable.GROCERY_LIST_ID+" = ?";
		
		Cursor cursor = database.rawQuery(query, new String[]{groceryListId+""});
		
		isNotInDb = cursor.getCount() == 0;
		cursor.close();
		
		return isNotInDb;
	}
	
	/**
	 * Reads one foodie's list rows only; loadGroceryListsItems attaches the items afterwards.
	 */
	private ArrayList<GroceryList> loadGroceryLists(String foodieId)
	{
		SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
		
		String query = "SELECT * FROM "+GroceryListsTable.NAME+" WHERE "+GroceryListsTable.FOODIE_ID+" = ?";
		
		Cursor cursor = database.rawQuery(query, new String[]{foodieId});
		
		// On an empty result moveToFirst fails and getCount is zero, so the loop reads no row and
		// an empty list is returned.
		cursor.moveToFirst();
		ArrayList<GroceryList> groceryLists = new ArrayList<GroceryList>(); 
		
		for(int i=0; i < cursor.getCount(); i++)
		{
			GroceryList  groceryList = new GroceryList();
			groceryList.id = cursor.getInt(cursor.getColumnIndex(GroceryListsTable.GROCERY_LIST_ID));
			groceryList.name = cursor.getString(cursor.getColumnIndex(GroceryListsTable.GROCERY_LIST_NAME));
			groceryList.foodieId = cursor.getString(cursor.getColumnIndex(GroceryListsTable.FOODIE_ID));

			groceryLists.add(groceryList);
			cursor.moveToNext();
		}
		cursor.close();
		
		return groceryLists;
	}
	
	private ArrayList<GroceryList> loadGroceryListsFromDatabase(String foodieId)
	{
		ArrayList<GroceryList> groceryLists = loadGroceryLists(foodieId);
		loadGroceryListsItems(groceryLists);
		return groceryLists;
	}
	
	
	/**
	 * Reads every item row of every list, not just those of the given lists, then gives each list
	 * an array of the items whose list id equals its id. Rows matching none of the lists, such as
	 * items left behind by deleteGroceryLists, are read and then dropped.
	 */
	private void loadGroceryListsItems(ArrayList<GroceryList> groceryLists)
	{
		SQLiteDatabase database = DatabaseController.getInstance().getDatabase();

		String query = "SELECT * FROM "+GroceryItemsTable.NAME;

		
		Cursor cursor = database.rawQuery(query.toString(), null);	

		cursor.moveToFirst();
		GroceryItem[] groceries = new GroceryItem[cursor.getCount()];

		
		for(int i = 0; i < cursor.getCount(); i++)
		{
			Ingredient ingredient = new Ingredient();
			ingredient.name = cursor.getString(cursor.getColumnIndex(GroceryItemsTable.ITEM_NAME));
			ingredient.quantity = cursor.getString(cursor.getColumnIndex(GroceryItemsTable.QUANTITY));
			ingredient.unit = cursor.getString(cursor.getColumnIndex(GroceryItemsTable.UNIT));

			GroceryItem groceryItem = new GroceryItem();
			groceryItem.cleared = cursor.getInt(cursor.getColumnIndex(GroceryItemsTable.CLEARED)) == 1;
			groceryItem.ingredient = ingredient;
			groceryItem.groceryListId = cursor.getLong(cursor.getColumnIndex(GroceryItemsTable.GROCERY_LIST_ID));

			groceries[i] = groceryItem;
			cursor.moveToNext();
		}
		// Reused for each list: its contents are copied into an array and then cleared, so each
		// list gets its own array, which is empty when it has no items. Example: items with list
		// ids 3, 5, 3 and lists 3 and 5 give list 3 two items and list 5 one.
		ArrayList<GroceryItem> groceriesCollection = new ArrayList<GroceryItem>();
		
		// attach each loaded item to the list it belongs to
		for(GroceryList groceryList : groceryLists)
		{

			for(GroceryItem grocery : groceries)
			{
				if(grocery.groceryListId == groceryList.id)
				{
					groceriesCollection.add(grocery);
				}
			}
			groceryList.groceries = groceriesCollection.toArray(new GroceryItem[0]);
			groceriesCollection.clear();
		}
		cursor.close();
	}
	
	/**
	 * Lists go first because saveGroceryLists stores each new list's generated id on the object,
	 * and items are then written with that id.
	 */
	private void save()
	{
		saveGroceryLists();
		saveGroceryListsItems();
	}
	
	private void saveGroceryLists()
	{
		SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
		ContentValues content = new ContentValues();
		
		for(GroceryList groceryList : mGroceryLists)
		{
			if(isGroceryListNotYetInDatabase(groceryList.id))
			{
				content.put(GroceryListsTable.FOODIE_ID, groceryList.foodieId);
				content.put(GroceryListsTable.GROCERY_LIST_NAME, groceryList.name);
				// insert returns the new row id, or -1 on failure, and that value becomes the
				// list's id.
				groceryList.id = database.insert(GroceryListsTable.NAME, null, content);
				content.clear();
			}
		}
	}
	
	/**
	 * Inserts every cached item that isGroceryItemNotYetInDatabase reports as new, inside one
	 * transaction, through a single compiled insert reused for each row.
	 */
	private void saveGroceryListsItems()
	{
		DatabaseController databaseController = DatabaseController.getInstance();
		databaseController.startTransaction();

		// The binds below use positions 1 to 5 in this array's order (list id, name, unit,
		// quantity, cleared), so reordering one means reordering the other.
		String[] necessaryColumns = 
		{
				GroceryItemsTable.GROCERY_LIST_ID,
				GroceryItemsTable.ITEM_NAME,
				GroceryItemsTable.UNIT,
				GroceryItemsTable.QUANTITY,
				GroceryItemsTable.CLEARED
		};
		
		String query = databaseController.createPreparedStatementQuery(GroceryItemsTable.NAME, necessaryColumns);
		SQLiteDatabase database = databaseController.getDatabase();
		SQLiteStatement statement = database.compileStatement(query);
		
		try
		{
			for(GroceryList groceryList : mGroceryLists)
			{
				// Lists without an item array are skipped here; their list row is still written by
				// saveGroceryLists.
				if(groceryList.groceries != null)
				{
					for(GroceryItem groceryItem : groceryList.groceries)
					{
						if(isGroceryItemNotYetInDatabase(groceryList.id, groceryItem))
						{
							int index = 1;
							statement.bindLong(index++, groceryList.id);
							statement.bindString(index++, groceryItem.ingredient.name);
							statement.bindString(index++, groceryItem.ingredient.unit);
							statement.bindString(index++, groceryItem.ingredient.quantity);
							statement.bindLong(index, groceryItem.cleared?1:0);
							statement.execute();
							// Cleared so that no value bound for this item carries over to the
							// next one.
							statement.clearBindings();
						}
					}
				}
			}
		}
		finally
		{
			// Runs even if a bind or execute throws, so the statement is closed and the
			// transaction started above is ended on every path.
			statement.close();
			databaseController.endTransaction();
		}
	}
	
	/**
	 * Deletes only the list row; its item rows stay in the item table. The cache is emptied, so
	 * callers must call getGroceryLists again to see current lists.
	 */
	public void deleteGroceryLists(long groceryListId)
	{
		DatabaseController databaseController = DatabaseController.getInstance();
		databaseController.startTransaction();

		SQLiteDatabase database = databaseController.getDatabase();
		// The id is quoted as text; the INTEGER column's affinity makes the comparison numeric.
		database.execSQL("delete from "+GroceryListsTable.NAME+" where "+GroceryListsTable.GROCERY_LIST_ID+" = '"+groceryListId+"'");
		Log.e("GroceryController", "delete query = delete from "+GroceryListsTable.NAME+" where "+GroceryListsTable.GROCERY_LIST_ID+" = '"+groceryListId+"'");
		databaseController.endTransaction();
		clearGroceryLists();
	}

    /**
     * Removes every matching item row, duplicates included, then empties the cache as
     * deleteGroceryLists does.
     */
    public void deleteGroceryItem(long groceryListId, String ingredientName, String quantity, String unit)
    {
        DatabaseController databaseController = DatabaseController.getInstance();
        databaseController.startTransaction();

        SQLiteDatabase database = databaseController.getDatabase();
        // Only the item of this list with this name, quantity and unit is deleted.
        database.execSQL("delete from "+GroceryItemsTable.NAME+" where "+GroceryItemsTable.GROCERY_LIST_ID+" = ? and "+GroceryItemsTable.ITEM_NAME+" = ? and "
                +GroceryItemsTable.QUANTITY+" = ? and "+GroceryItemsTable.UNIT+" = ?", new Object[]{groceryListId, ingredientName, quantity, unit});
        Log.e("GroceryController", "delete query = delete from "+GroceryItemsTable.NAME+" where "+GroceryItemsTable.GROCERY_LIST_ID+" = '"+groceryListId+"'"+
		" and "+GroceryItemsTable.ITEM_NAME+" = \""+ingredientName+"\"");
        databaseController.endTransaction();
        clearGroceryLists();
    }
	
	/**
	 * Schema of the list table, whose id is generated by SQLite and is copied into GroceryList.id
	 * on insert.
	 */
	protected static class GroceryListsTable
	{
		public static final String NAME					= "GroceryLists";
		public static final String GROCERY_LIST_ID		= "grocery_list_id";
		public static final String GROCERY_LIST_NAME	= "grocery_list_name";
		public static final String FOODIE_ID			= "foodie_id";
		
		public static String[] getAllColumnNames()
		{
			return new String[]
			{		
				GROCERY_LIST_ID,
				GROCERY_LIST_NAME,
				FOODIE_ID
				
			};
		}
		
		/**
		 * Maps each column to its SQL type for createTableIfNonExistent; as a HashMap it carries
		 * no column order.
		 */
		public static HashMap<String, String> getAllColumns()
		{
			HashMap<String, String> columns = new HashMap<String, String>();
			columns.put(GROCERY_LIST_ID, "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL");
			columns.put(GROCERY_LIST_NAME, "TEXT");
			columns.put(FOODIE_ID, "TEXT");
			
			return columns;
		}
	}
	
	/**
	 * Schema of the item table. Rows link to a list only by holding its id in grocery_list_id and
	 * have no key of their own, so identical rows can exist.
	 */
	protected static class GroceryItemsTable
	{
		public static final String NAME					= "GroceryListItems";
		public static final String GROCERY_LIST_ID		= "grocery_list_id";
		public static final String ITEM_NAME			= "grocery_item_name";
		public static final String UNIT					= "unit";
		public static final String QUANTITY				= "quantity";
		public static final String CLEARED				= "cleared";
		
		
		public static String[] getAllColumnNames()
		{
			return new String[]
			{
				GROCERY_LIST_ID,
				ITEM_NAME,
				UNIT,
				QUANTITY,
				CLEARED
			};
		}
		
		public static HashMap<String, String> getAllColumns()
		{
			HashMap<String, String> columns = new HashMap<String, String>();
			columns.put(GROCERY_LIST_ID, 	"INTEGER");
			columns.put(ITEM_NAME, 	"TEXT");
			columns.put(UNIT, 	"TEXT");
			columns.put(QUANTITY, 	"TEXT");
			// Holds the cleared flag as 1 or 0; loading treats only 1 as cleared.
			columns.put(CLEARED, 	"INT");
			
			return columns;
		}
	}
}
