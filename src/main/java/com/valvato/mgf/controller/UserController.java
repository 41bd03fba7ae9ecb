/*
 * Holds the single signed-in user for the app and keeps it in a local Users table. getInstance
 * creates the instance, makes sure the table exists and reloads whichever row is flagged active,
 * so a login survives restarts. login and register send JSON requests through SnapUtil and treat a
 * reply without a usable foodie_id as failure. A successful login replaces the current user and
 * inserts a row with the SHA-256 password hash and active set to 1. logOut clears that flag, drops
 * the user, empties the recipe, meal plan and grocery caches and closes any Facebook session.
 */
package com.valvato.mgf.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.facebook.Session;
import com.valvato.mgf.model.RegistrationData;
import com.valvato.mgf.model.User;
import com.valvato.mgf.util.MgfUtil;
import com.valvato.mgf.util.SnapUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ph.valvato.droidext.controller.DatabaseController;
import ph.valvato.droidext.util.JsonUtil;

public final class UserController {
    
    /**
     * Set once by getInstance. The constructor is private, so this reference is the same object as
     * this inside every instance method, which read and write mUser through it.
     */
    protected static UserController sSingletonInstance;
    
    /**
     * Null whenever nobody is logged in; isUserLoggedIn, getFoodieId and getName all branch on it.
     */
    private User    mUser;
    /**
     * Null until setProfilePictureLink is called; it is not stored in the Users table.
     */
    private String  mFacebookId;
    
    public static synchronized UserController getInstance() {
        
        if ( sSingletonInstance == null ) {
            
            // Assigned before retrieveActiveSession runs, because that method writes the restored
            // user through sSingletonInstance and would otherwise dereference null.
            sSingletonInstance = new UserController();
            
            DatabaseController databaseController = DatabaseController.getInstance();
            
            // The table must exist before the active-row query below runs; the column types come
            // from UsersTable.getAllColumns.
            databaseController.createTableIfNonExistent( 
                            UsersTable.NAME, 
                            UsersTable.getAllColumns() );
            
            sSingletonInstance.retrieveActiveSession();
        }
        
        return sSingletonInstance;
    }
    
    private UserController() { }
    
    /**
     * Falls back to the fixed id "Goat" when no user is loaded, so callers always receive a
     * non-null string.
     */
    public String getFoodieId() {
        
        if( isUserLoggedIn() )
            return sSingletonInstance.mUser.foodieId;
        
        return "Goat";
    }
    
    public String getName() {
        
        if( isUserLoggedIn() )
            return sSingletonInstance.mUser.firstName;
        
        return "";
    }
    
    /**
     * Builds a Graph API picture URL for a 45 by 45 thumbnail. If setProfilePictureLink was never
     * called, the null id is concatenated as the text "null".
     */
    public String getProfilePictureLink() {
        
        return "http://graph.facebook.com/" 
                        + mFacebookId 
                        + "/picture?type=thumbnail"
                        + "&width=45&height=45";
    }
    
    public void setProfilePictureLink( String facebookId ) {
        
        mFacebookId = facebookId;
    }
    
    /**
     * Checks the static instance rather than this, so it gives the same answer from any reference.
     */
    public boolean isUserLoggedIn() {
        
        return sSingletonInstance != null 
                        && sSingletonInstance.mUser != null;
    }
    
    /**
     * Sends the plain email and password to the login endpoint and hashes the password with
     * SHA-256 only for the local copy. Returns true only when the reply parses and carries a
     * foodie_id. Parse and network failures return false and leave any current user unchanged.
     */
    public boolean login( String email, String password ) {
        
        String sha256Password;
        String requestName;
        String response;
        JSONObject data;
        JSONObject responseJSON;
        
        boolean success;
        success = true;
        
        try {
            
            data = new JSONObject();
            data.put( "email", email );
            data.put( "password", password );
            
            sha256Password = MgfUtil.textToSHA256( password );
            
            requestName = SnapUtil.LOGIN;
            response = SnapUtil.sendRequest( requestName, data );
            
            responseJSON = new JSONObject( response );
            
            // A missing key yields the default "null", so an absent id and a literal "null" from
            // the server both count as rejection.
            String foodieId = JsonUtil.getString( responseJSON, "foodie_id", "null" );
            
            if ( foodieId.equals( "null" ) ) {
                
                // Server did not accept the credentials, so a locally stored account does not
                // log in either
                sSingletonInstance.mUser = null;
                success = false;
            }
            else {
                // mUser must be set first, because saveUserToDatabase binds its fields into the
                // insert.
                sSingletonInstance.mUser = getUserInstanceFromApiResponse( responseJSON );
                sSingletonInstance.saveUserToDatabase( sha256Password );
            }
        }
        catch ( JSONException exception ) {
            
            success = false;
            exception.printStackTrace();
        }
        catch ( IOException exception ) {
            
            success = false;
            exception.printStackTrace();
        }

        return success;
    }
    
    /**
     * Precondition: a user is logged in. mUser.foodieId is read before anything else, and a null
     * mUser would throw here.
     */
    public void logOut() {
        
        // Clears the active flag in the table, so the next getInstance after a restart restores no
        // user.
        sSingletonInstance.flagUserAsActive( sSingletonInstance.mUser.foodieId, false );
        sSingletonInstance.mUser = null;
        
        RecipesController recipesController;
        recipesController = RecipesController.getInstance();
        // Cached per-user data held by the other controllers is emptied along with the user.
        recipesController.clearRecipeBaskets();
        
        MealPlansController.getInstance().clearMealPlans();
        GroceriesController.getInstance().clearGroceryLists();
        
        Session session;
        session = Session.getActiveSession();
        
        // Acts only if a Facebook session is active; closing also clears its stored token, and the
        // active session is then unset.
        if ( session != null ) {
            session.closeAndClearTokenInformation();
            Session.setActiveSession( null );
        }
    }
    
    /**
     * Sends the registration fields and reports whether the server returned a foodie_id. It
     * neither sets mUser nor writes to the Users table, so the user still has to log in
     * afterwards. Any exception, including runtime ones, yields false.
     */
    public boolean register( RegistrationData data ) {
        
        boolean success;
        success = false;
        
        String  requestName;
        String  response;
        JSONObject  parameters;
        JSONObject  responseJSON;
        
        try {
            
            parameters = new JSONObject();
            
            parameters.put( "firstname", data.firstName );
            parameters.put( "lastname", data.lastName );
            parameters.put( "email", data.email );
            parameters.put( "birthdate", data.birthday );
            parameters.put( "gender", data.gender );
            parameters.put( "mobile", data.mobile );
            // The username is the first and last name joined with no separator; for example Ana
            // and Cruz give AnaCruz.
            parameters.put( "username", data.firstName + data.lastName );
            parameters.put( "password", data.password );
            
            requestName = SnapUtil.REGISTER;
            response = SnapUtil.sendRequest( requestName, parameters );
            
            Log.e( "UserController", "register response = " + response );
            
            responseJSON = new JSONObject( response );
            String foodieId = JsonUtil.getString( responseJSON, "foodie_id", "null" );
            
            if ( foodieId.equals( "null" ) )
                success = false;
            else
                success = true;
        }
        catch (JSONException e) {
            
            success = false;
        }
        catch (IOException e) {
        
            success = false;
        }
        catch (Exception e) {
            
            success = false;
        }
        
        return success;
    }
    
    /**
     * Restores the user from rows flagged active = 1 into mUser. With no such row the loop body
     * never runs and mUser keeps its previous value. Only the email, names and foodie id are read
     * back, not the stored hash.
     */
    public void retrieveActiveSession() {
        
        String query;
        Cursor cursor;
        User user;
        
        DatabaseController databaseController = DatabaseController.getInstance();
        SQLiteDatabase database = databaseController.getDatabase();
        
        query = "SELECT * FROM " 
                        + UsersTable.NAME 
                        + " WHERE active = 1";
        
        cursor = database.rawQuery( query, null );
        cursor.moveToFirst();
        
        for ( int index = 0; index < cursor.getCount(); index++ ) {
            
            user = new User();
            user.email = cursor.getString( cursor.getColumnIndex( UsersTable.EMAIL ) );
            user.firstName = cursor.getString( cursor.getColumnIndex( UsersTable.FIRST_NAME ) );
            user.lastName = cursor.getString( cursor.getColumnIndex( UsersTable.LAST_NAME ) );
            user.foodieId = cursor.getString( cursor.getColumnIndex( UsersTable.FOODIE_ID ) );
            sSingletonInstance.mUser = user;
        }
        
        cursor.close();
    }
    
    /**
     * Writes 1 or 0 into the active column of every row whose foodie_id matches; when no row
     * matches, nothing is updated.
     */
    private void flagUserAsActive( String foodieId, boolean flag ) {
        
        SQLiteDatabase database;
        DatabaseController dbController;
        
        dbController = DatabaseController.getInstance();
        database = dbController.getDatabase();
        
        String conditionalClause = UsersTable.FOODIE_ID + " = ?";
        ContentValues values = new ContentValues();
        values.put( UsersTable.ACTIVE, ( flag ? 1 : 0 ) );
        database.update( UsersTable.NAME, values, conditionalClause, 
                        new String[] { String.valueOf( foodieId ) } );
    }
    
    /**
     * Maps the reply's email, firstname, lastname and foodie_id keys onto a new User.
     */
    private User getUserInstanceFromApiResponse( JSONObject response ) {
        
        User user = new User();
        user.email = JsonUtil.getString( response, "email" );
        user.firstName = JsonUtil.getString( response, "firstname" );
        user.lastName = JsonUtil.getString( response, "lastname" );
        user.foodieId = JsonUtil.getString( response, "foodie_id" );
        
        return user;
    }
    
    /**
     * Inserts one Users row for the current mUser, so mUser must be non-null. The six binding
     * positions follow the order of UsersTable.getAllColumnNames: foodie_id, email, first_name,
     * last_name, password, active.
     */
    private void saveUserToDatabase( String sha256Password ) {
        
        DatabaseController dbController;
        SQLiteDatabase database;
        SQLiteStatement statement;
        String         query;

        dbController = DatabaseController.getInstance();
        database = dbController.getDatabase();
        
        // The transaction starts before the statement is compiled. The finally block closes the
        // statement and ends the transaction even if a bind or execute throws.
        dbController.startTransaction();
        
        query = dbController.createPreparedStatementQuery(
                        UsersTable.NAME, UsersTable.getAllColumnNames() );
        
        statement = database.compileStatement( query );
        try {
            statement.bindString( 1, mUser.foodieId );
            statement.bindString( 2, mUser.email );
            statement.bindString( 3, mUser.firstName );
            statement.bindString( 4, mUser.lastName );
            statement.bindString( 5, sha256Password );
            statement.bindLong( 6, 1 ); // Active
            
            statement.execute();
            statement.clearBindings();
        }
        finally {
            statement.close();
            dbController.endTransaction();
        }
    }

    /**
     * Column names shared by table creation, the insert, the active-row query and the flag update.
     */
    protected static class UsersTable {

        public static final String NAME        =   "Users";
        
        public static final String FOODIE_ID   =   "foodie_id";
        public static final String EMAIL       =   "email";
        public static final String FIRST_NAME  =   "first_name";
        public static final String LAST_NAME   =   "last_name";
        public static final String PASSWORD    =   "password";
        public static final String ACTIVE      =   "active";
        
        /**
         * Order matters here. saveUserToDatabase binds positions 1 to 6 in this order, so adding
         * or moving a column means changing those bindings too.
         */
        public static String[] getAllColumnNames() {
            
            return new String[] {
                            FOODIE_ID, 
                            EMAIL, 
                            FIRST_NAME, 
                            LAST_NAME, 
                            PASSWORD, 
                            ACTIVE
            };
        }
        
        /**
         * Maps each column name to its SQLite type for table creation. A HashMap keeps no
         * insertion order, so this map must not be used where column position matters;
         * getAllColumnNames is the ordered list.
         */
        public static HashMap<String, String> getAllColumns() {
            
            HashMap<String, String> columns;
            columns = new HashMap<String, String>();
            
            columns.put( FOODIE_ID, "TEXT" );
            columns.put( FIRST_NAME, "TEXT" );
            columns.put( LAST_NAME, "TEXT" );
            columns.put( EMAIL, "TEXT" );
            columns.put( PASSWORD, "TEXT" );
            columns.put( ACTIVE, "INT" );
            
            return columns;
        }
    }
}
