/*
 * Keeps the app's recipes and a per-foodie recipe basket in memory and mirrors them into three
 * SQLite tables: recipes, ingredients and basket rows. getInstance makes DatabaseController ensure
 * the tables exist before the single instance is built. getAllRecipes fills mRecipes lazily, from
 * the database or, when either the recipe or the ingredient table is empty, from the bundled
 * recipes.json, which it then writes back through save(). sync() pulls the recipe list and the
 * basket from the remote service through SnapUtil, replaces the in-memory arrays and persists
 * them. Lookups by id, category and basket read mRecipes first and fall back to SQL queries, so
 * most reads depend on mRecipes having been loaded.
 */
package com.valvato.mgf.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.valvato.mgf.model.Ingredient;
import com.valvato.mgf.model.Recipe;
import com.valvato.mgf.util.SnapUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.valvato.droidext.controller.DatabaseController;
import ph.valvato.droidext.util.JsonUtil;

public final class RecipesController {

//*********************
// Constants
//*********************
	public static final String TAG = RecipesController.class.getSimpleName();

	/**
	 * Names of the recipe table and its columns. getAllColumnNames gives the order in which
	 * saveRecipes binds its prepared statement, from 1 for id to 8 for content_video, so
	 * reordering that array breaks the inserts.
	 */
	protected static class RecipesTable {
		public static final String NAME = "Recipes";

		public static final String ID = "recipe_id";
		public static final String RECIPE_NAME = "name";
		public static final String PROCEDURES = "procedures";
		public static final String IMAGE_LINK = "image_link";
		public static final String THUMBNAIL_LINK = "thumbnail_link";
		public static final String SLUG = "slug";
		public static final String CATEGORY = "category";
		public static final String CONTENT_VIDEO = "content_video";

        public static String[] getAllColumnNames(){

            return new String[]{
                    ID,
                    RECIPE_NAME,
                    PROCEDURES,
                    IMAGE_LINK,
                    THUMBNAIL_LINK,
                    SLUG,
                    CATEGORY,
                    CONTENT_VIDEO,

            };
        };

        /**
         * Column-to-type map passed to createTableIfNonExistent; a HashMap keeps no order, so it
         * has no bearing on bind positions. ID is the text primary key, so the table holds one row
         * per recipe id.
         */
        public static HashMap<String, String> getAllColumns(){
            HashMap<String, String> columns = new HashMap<String, String>();

            columns.put(ID, "TEXT PRIMARY KEY");
            columns.put(RECIPE_NAME, "TEXT");
            columns.put(PROCEDURES, "TEXT");
            columns.put(SLUG, "TEXT");
            columns.put(IMAGE_LINK, "TEXT");
            columns.put(THUMBNAIL_LINK, "TEXT");
            columns.put(CATEGORY, "TEXT");
            columns.put(CONTENT_VIDEO, "TEXT");

            return columns;
        }

    }

	/**
	 * Ingredient rows link to a recipe only through recipe_id and have no key of their own, so
	 * saveIngredientsToDatabase empties and rewrites the table as a whole. Its bind positions
	 * follow getAllColumnNames: recipe_id, name, unit, quantity.
	 */
	protected static class IngredientsTable {
        public static final String NAME = "Ingredients";

		public static final String RECIPE_ID = "recipe_id";
		public static final String INGREDIENT_NAME = "name";
		public static final String UNIT = "unit";
		public static final String QUANTITY = "quantity";

        public static String[] getAllColumnNames(){

            return new String[]{
                    RECIPE_ID,
                    INGREDIENT_NAME,
                    UNIT,
                    QUANTITY
            };
        };

        public static HashMap<String, String> getAllColumns(){
            HashMap<String, String> columns = new HashMap<String, String>();

            columns.put(INGREDIENT_NAME, "TEXT");
            columns.put(RECIPE_ID, "TEXT");
            columns.put(UNIT, "TEXT");
            columns.put(QUANTITY, "TEXT");

            return columns;
        }
    }

	/**
	 * Basket rows pair a recipe id with a foodie id, so several foodies may hold the same recipe.
	 * saveRecipeBasketToDatabase binds recipe_id first and foodie_id second, following
	 * getAllColumnNames.
	 */
	protected static class RecipeBasketTable {
        public static final String NAME = "RecipeBaskets";

		public static final String RECIPE_ID = "recipe_id";
		public static final String FOODIE_ID = "foodie_id";

        public static String[] getAllColumnNames(){

            return new String[]{
                    RECIPE_ID,
                    FOODIE_ID,
            };
        };

        public static HashMap<String, String> getAllColumns(){
            HashMap<String, String> columns = new HashMap<String, String>();

            columns.put(RECIPE_ID, "TEXT ");
            columns.put(FOODIE_ID, "TEXT");

            return columns;
        }
    }

//********************
// Member Variables
//********************

	protected static RecipesController sSingletonInstance;

	/**
	 * Both arrays start empty rather than null, so the loops over them work before anything is
	 * loaded; getAllRecipes treats an empty mRecipes as "not loaded yet".
	 */
	protected Recipe[] mRecipeBasket = new Recipe[0];

	protected Recipe[] mRecipes = new Recipe[0];

//********************
// Getters/Setters
//********************

	public static synchronized RecipesController getInstance() {

        // Lazy creation under the class lock: the first caller has DatabaseController ensure all
        // three tables exist before the instance is built, so later queries never meet a missing
        // table.
        if (sSingletonInstance == null) {

            DatabaseController databaseController = DatabaseController.getInstance();

            databaseController.createTableIfNonExistent(
                    RecipesController.IngredientsTable.NAME,
                    RecipesController.IngredientsTable.getAllColumns());

            databaseController.createTableIfNonExistent(
                    RecipesController.RecipesTable.NAME,
                    RecipesController.RecipesTable.getAllColumns());

            databaseController.createTableIfNonExistent(
                    RecipesController.RecipeBasketTable.NAME,
                    RecipesController.RecipeBasketTable.getAllColumns());

            sSingletonInstance = new RecipesController();
        }

        return sSingletonInstance;
    }

//********************
// Life Cycle Methods
//********************

	private RecipesController() {}

//********************
// Public Methods
//********************

	public void clearRecipeBaskets(){

        // Only the in-memory cache is cleared; the stored rows remain, so the next
        // getRecipeBasket(id, false) reloads them from the database.
        mRecipeBasket = new Recipe[0];

    }

	public Recipe[] getAllRecipes(AssetManager assetManager) {

        // Loads only while mRecipes is empty. If loading throws, the exception is printed,
        // mRecipes stays empty and the next call tries again. A database that yields zero recipes
        // also leaves it empty, so every call reloads.
        if (mRecipes.length == 0) {

            try {
                mRecipes = getRecipes(assetManager);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mRecipes;
    }

	public Ingredient[] getIngredientsByRecipeId(String recipeId) {

        // The id is bound as a parameter rather than spliced into the SQL. With no matching rows
        // the cursor count is 0 and an empty array comes back.
        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        String rawQuery = "SELECT * FROM Ingredients WHERE recipe_id = ?";
        String[] selectionArgs = {recipeId};
        Cursor cursor = database.rawQuery(rawQuery, selectionArgs);

        // moveToFirst puts the cursor on the first row; the loop then runs getCount times and
        // advances once per pass, so each row is read exactly once.
        cursor.moveToFirst();

        Ingredient[] ingredients = new Ingredient[cursor.getCount()];

        for (int i = 0; i < cursor.getCount(); i++) {

            Ingredient ingredient = new Ingredient();

            ingredient.name = cursor.getString(cursor.getColumnIndex(IngredientsTable.INGREDIENT_NAME));
            ingredient.quantity = cursor.getString(cursor.getColumnIndex(IngredientsTable.QUANTITY));
            ingredient.unit = cursor.getString(cursor.getColumnIndex(IngredientsTable.UNIT));
            ingredient.recipeId = cursor.getString(cursor.getColumnIndex(IngredientsTable.RECIPE_ID));

            ingredients[i] = ingredient;

            cursor.moveToNext();
        }

        cursor.close();

        return ingredients;
    }

	public Recipe[] getRecipeBasket(String foodieId, boolean isSync) {

        Recipe[] recipes;

        // With isSync, a failed request yields the stored basket, which then replaces mRecipeBasket.
        if(isSync) {

            recipes = getRecipeBasketFromApi(foodieId);
        }
        else{

            // Without sync, a non-empty cache is returned at once; an empty one is refilled from
            // this foodie's stored rows.
            if (mRecipeBasket.length != 0){
                return mRecipeBasket;
            }

            recipes = getRecipeBasketFromDatabase(foodieId);
        }

        // Basket entries carry only ids. Each one is resolved to a full recipe, taken from the
        // loaded mRecipes when present and otherwise read from the recipes table.
        ArrayList<Recipe> completeInfoRecipes = new ArrayList<Recipe>(recipes.length);

        for(Recipe basketEntry : recipes){

            Recipe recipe = null;

            for(Recipe loadedRecipe : mRecipes) {
                if(loadedRecipe.id.equals(basketEntry.id)){
                    recipe = loadedRecipe;
                    break;
                }
            }

            // The table lookup returns a blank Recipe, never null, when the id has no row, and
            // isValid drops such entries. Recipes read from the table carry no ingredients.
            if(recipe == null){
                recipe = getRecipeFromDatabaseById(basketEntry.id);
            }

            if(recipe.isValid())
                completeInfoRecipes.add(recipe);
        }

        // Whatever the source, the result replaces the cache, so a sync call also changes what
        // later non-sync calls return. Example: an API list of three ids, one of them absent from
        // both mRecipes and the table, yields a two-element basket.
        mRecipeBasket = completeInfoRecipes.toArray(new Recipe[completeInfoRecipes.size()]);

        return mRecipeBasket;
    }

	public Recipe getRecipeById(String recipeId) {

        // Scans the loaded recipes for an exact id match. On a miss the recipes table is queried,
        // which returns a blank Recipe rather than null for an unknown id.
        for (Recipe recipe : mRecipes) {

            if (recipe.id.equals(recipeId)) {
                return recipe;
            }
        }

        return getRecipeFromDatabaseById(recipeId);
    }

	public Recipe[] getRecipesByCategory(String[] categories, int categoryIndex) {

        ArrayList<Recipe> queriedRecipes = new ArrayList<>();

        // Searches only mRecipes in memory and matches the category text exactly, case included,
        // so it finds nothing until recipes are loaded. categoryIndex must lie inside categories
        // or the array access throws.
        for (Recipe recipe : mRecipes) {

            if (recipe.category.equals(categories[categoryIndex])) {

                queriedRecipes.add(recipe);
            }
        }

        return queriedRecipes.toArray(new Recipe[queriedRecipes.size()]);
    }

	public Recipe[] getRecipesBySearch(String searchString) {

        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        String rawQuery = "SELECT * FROM Recipes WHERE slug LIKE ?";
        // The term is wrapped in % so it matches anywhere in the slug: "cookie" matches a slug
        // such as "lemon-cookies". A % or _ inside the term also acts as a LIKE wildcard. Results
        // come only from the table and have no ingredients attached.
        String[] selectionArgs = {"%" + searchString + "%"};
        Cursor cursor = database.rawQuery(rawQuery, selectionArgs);

        cursor.moveToFirst();

        Recipe[] queriedRecipes = new Recipe[cursor.getCount()];

        for (int i = 0; i < cursor.getCount(); i++) {

            Recipe recipe = getRecipeFromCursor(cursor);

            queriedRecipes[i] = recipe;

            cursor.moveToNext();
        }

        cursor.close();

        return queriedRecipes;
    }

	public void save() {

        // Recipes are written first, then all ingredients. The basket is written only for a
        // logged-in user, because its rows need a foodie id.
        saveRecipes(mRecipes);
        saveIngredientsToDatabase(mRecipes);

        UserController userController = UserController.getInstance();

        if (userController.isUserLoggedIn()) {

            String foodieId = userController.getFoodieId();
            saveRecipeBasketToDatabase(foodieId);
        }
    }

	public void sync() {
        // Recipes are refreshed before the basket, so basket ids resolve against the new mRecipes
        // rather than an older list or the table.
        syncRecipes();
        syncRecipeBasket();
    }

//********************
// Protected Methods
//********************

	protected Recipe[] getRecipeBasketFromApi(String foodieId){

        Recipe[] recipes;

        try {

            // Basket rows are filtered by foodie id and published flag, newest first. The parsed
            // array yields one id-only Recipe per element.
            JSONObject where = new JSONObject();
            where.put("fr.foodie_id", foodieId);
            where.put("wr.published", "y");

            JSONObject cond = new JSONObject();
            cond.put("WHERE", where);

            JSONObject params = new JSONObject();
            params.put("cond", cond);
            params.put("website", "MGF");
            params.put("order", "fr.created DESC");
            params.put("limit", 0);
            params.put("offset", "null");
            params.put("bln_num_rows", false);
            params.put("shuffle", false);

            String module = SnapUtil.LIST_USER_RECIPE_BASKET;

            String rawResponse = SnapUtil.sendRequest(module, params);

            JSONArray response = new JSONArray(rawResponse);
            recipes = new Recipe[response.length()];

            for (int j = 0; j < response.length(); j++) {

                JSONObject item = response.getJSONObject(j);

                Recipe recipe = new Recipe();
                // JSONObject.getString throws when recipe_id is missing, and that sends the whole
                // call to the database fallback rather than skipping one entry.
                recipe.id = item.getString("recipe_id");

                recipes[j] = recipe;
            }
        }catch (JSONException e) {

            // Any JSON or IO failure yields the stored basket, so the cached one is kept.
            recipes = getRecipeBasketFromDatabase(foodieId);
        } catch (IOException e) {

            recipes = getRecipeBasketFromDatabase(foodieId);
        }

        return recipes;
    }

	protected Recipe[] getRecipes(AssetManager assetManager) throws IOException, JSONException {

        DatabaseController databaseController = DatabaseController.getInstance();
        // & does not short-circuit, so both checks run. Seeding from the asset happens when either
        // table is empty; for example, stored recipes with no ingredient rows still lead to
        // reloading recipes.json and rewriting everything.
        boolean recipeTableIsNotEmpty = databaseController.tableHasEntries(RecipesTable.NAME);
        boolean ingredientsTableIsNotEmpty = databaseController.tableHasEntries(IngredientsTable.NAME);

        if (recipeTableIsNotEmpty & ingredientsTableIsNotEmpty) {

            // The database result is returned without being stored here; getAllRecipes assigns it
            // to mRecipes.
            return getRecipesFromDatabase();
        }
        else {

            // mRecipes must be set before save(), because save() writes from mRecipes rather than
            // from an argument.
            mRecipes = getRecipesFromAssetFile(assetManager);

            save();
        }

        return mRecipes;
    }

	protected JSONObject getRecipesApiParams(){
        JSONObject params;

        try {

            // Parameters for the full recipe list. If put throws, an empty object is returned
            // instead, so callers always get a non-null object.
            params = new JSONObject();
            params.put("website", "MGF");
            params.put("date", "2014-05-05 00:00:00");

        } catch (JSONException e) {
            params = new JSONObject();
        }
        return params;
    }

	protected JSONObject getRecipesWithIngApiParams(){
        JSONObject params;

        try {

            // Filters on one slug, the site code, published and non-deleted records, and excludes
            // one course id. A JSON error gives an empty object instead.
            JSONObject where = new JSONObject();
            where.put("rp.slug", "lemon-cookies");
            where.put("wr.site_code", "MGF");
            where.put("wr.published", "y");
            where.put("rp.deleted", "n");
            where.put("rp.course_id !=", 18);
            where.put("wr.published", "y");

            JSONObject cond = new JSONObject();
            cond.put("WHERE", where);

            params = new JSONObject();
            params.put("cond", cond);
            params.put("bln_num_rows", false);

        } catch (JSONException e) {
            params = new JSONObject();
        }
        return params;
    }

	/**
	 * Parses the same item shape as getRecipesFromJsonAsset: top-level fields, an ingredients
	 * array, and an images object whose large and thumb entries become the two links. Ingredients
	 * get no recipeId here; saveIngredientsToDatabase takes it from the parent recipe.
	 */
	protected Recipe[] getRecipesFromApiResponse(String rawResponse) {

        Recipe[] recipes;

        try {

            JSONArray response = new JSONArray(rawResponse);
            recipes = new Recipe[response.length()];

            for (int j = 0; j < response.length(); j++) {

                JSONObject item = response.getJSONObject(j);

                String recipeId = JsonUtil.getString(item, "recipe_id");
                String name = JsonUtil.getString(item, "name");
                String procedure = JsonUtil.getString(item, "procedure");
                String category = JsonUtil.getString(item, "category_name");
                String slug = JsonUtil.getString(item, "slug");
                String content_video = JsonUtil.getString(item, "content_video");

                JSONArray ingredientobjects = JsonUtil.getJsonArray(item, "ingredients");
                Ingredient[] ingredients = new Ingredient[ingredientobjects.length()];

                for(int i = 0; i < ingredientobjects.length(); i++){
                    JSONObject ingredientObject = ingredientobjects.getJSONObject(i);

                    Ingredient ingredient = new Ingredient();
                    ingredient.name = JsonUtil.getString(ingredientObject, "name");
                    ingredient.unit = JsonUtil.getString(ingredientObject, "unit");
                    ingredient.quantity = JsonUtil.getString(ingredientObject, "qty");

                    ingredients[i] = ingredient;
                }

                JSONObject imageobject = JsonUtil.getJsonObject(item, "images");
                String imageLink = JsonUtil.getString(imageobject, "large");
                String thumbnailLink = JsonUtil.getString(imageobject, "thumb");

                Recipe recipe = new Recipe();
                recipe.name = name;
                recipe.id = recipeId;
                recipe.procedure = procedure;
                recipe.ingredients = ingredients;
                recipe.category = category;
                recipe.slug = slug;
                recipe.thumbnailLink = thumbnailLink;
                recipe.imageLink = imageLink;

                recipe.content_video = content_video;

                recipes[j] = recipe;
            }
        } catch (JSONException e) {
            // null marks a response that failed to parse.
            recipes = null;
        }
        return recipes;
    }

	protected Recipe[] getRecipesFromAssetFile(AssetManager assetManager) throws IOException, JSONException {

        // Reads the bundled asset whole and then parses it. A malformed file gives an empty array
        // rather than an exception, because getRecipesFromJsonAsset catches JSONException.
        return getRecipesFromJsonAsset(getRawJsonStringFromAssetFile(assetManager));
    }

	protected Recipe[] getRecipesFromDatabase() {

        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        String rawQuery = "SELECT * FROM Recipes";
        // The query has no selection arguments, so null is passed. Each row then triggers one
        // ingredient query, so loading N recipes runs N+1 queries: 50 recipes cost 51.
        Cursor cursor = database.rawQuery(rawQuery, null);

        cursor.moveToFirst();

        Recipe[] queriedRecipes = new Recipe[cursor.getCount()];

        for (int i = 0; i < cursor.getCount(); i++) {

            Recipe recipe = getRecipeFromCursor(cursor);
            // These become mRecipes, which save() writes back with their ingredients.
            recipe.ingredients = getIngredientsByRecipeId(recipe.id);
            queriedRecipes[i] = recipe;

            cursor.moveToNext();
        }

        cursor.close();

        return queriedRecipes;
    }

//********************
// Private Methods
//********************

	private Recipe[] getRecipeBasketFromDatabase(String foodieId) {

        // Only recipe ids are read, and getRecipeBasket resolves them into full recipes.
        // RecipesTable.ID works here because both tables name the column recipe_id.
        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        String rawSqlQuery = "SELECT * FROM RecipeBaskets WHERE foodie_id = ?";
        String selectionArgs[] = { foodieId };
        Cursor cursor = database.rawQuery(rawSqlQuery, selectionArgs);

        cursor.moveToFirst();

        Recipe[] queriedRecipes = new Recipe[cursor.getCount()];

        for (int i = 0; i < cursor.getCount(); i++) {

            Recipe recipe = new Recipe();
            recipe.id = cursor.getString(cursor.getColumnIndex(RecipesTable.ID));

            queriedRecipes[i] = recipe;

            cursor.moveToNext();
        }

        cursor.close();

        return queriedRecipes;
    }

	private String getRawJsonStringFromAssetFile(AssetManager assetManager) throws IOException {

        String rawJsonData = "";
        // Opens recipes.json from the app assets. Closing the BufferedReader in the finally block
        // also closes the wrapped stream, even when a read fails.
        InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open("recipes.json"));
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String newLineData;

        try {
            while ((newLineData = bufferedReader.readLine()) != null) {
                // Lines are joined without separators. JSON strings cannot hold raw line breaks,
                // so this does not change what the text parses to. Each += copies the whole string
                // built so far.
                rawJsonData += newLineData;
            }
        } finally {
            bufferedReader.close();
        }

        return rawJsonData;
    }

	/**
	 * Reads whatever row the cursor is on, by column name, so the caller must position the cursor
	 * first. Ingredients are left unset.
	 */
	private Recipe getRecipeFromCursor(Cursor cursor){

        Recipe recipe = new Recipe();
        recipe.id = cursor.getString(cursor.getColumnIndex(RecipesTable.ID));
        recipe.category = cursor.getString(cursor.getColumnIndex(RecipesTable.CATEGORY));
        recipe.imageLink = cursor.getString(cursor.getColumnIndex(RecipesTable.IMAGE_LINK));
        recipe.name = cursor.getString(cursor.getColumnIndex(RecipesTable.RECIPE_NAME));
        recipe.procedure = cursor.getString(cursor.getColumnIndex(RecipesTable.PROCEDURES));
        recipe.slug = cursor.getString(cursor.getColumnIndex(RecipesTable.SLUG));
        recipe.thumbnailLink = cursor.getString(cursor.getColumnIndex(RecipesTable.THUMBNAIL_LINK));
        recipe.content_video = cursor.getString(cursor.getColumnIndex(RecipesTable.CONTENT_VIDEO));

        return recipe;
    }

	private Recipe getRecipeFromDatabaseById(String recipeId) {

        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        String rawQuery = "SELECT * FROM Recipes WHERE recipe_id = ?";
        String[] selectionArgs = {recipeId};
        Cursor cursor = database.rawQuery(rawQuery, selectionArgs);

        cursor.moveToFirst();

        // Starts from a blank Recipe, so an unknown id returns that instead of null. recipe_id is
        // the primary key, so at most one row matches.
        Recipe queriedRecipe = new Recipe();

        for (int i = 0; i < cursor.getCount(); i++) {

            queriedRecipe = getRecipeFromCursor(cursor);

            cursor.moveToNext();
        }

        cursor.close();

        return queriedRecipe;
    }

	/**
	 * Returns an empty array instead of rethrowing when the JSON is malformed, because the try
	 * block catches JSONException.
	 */
	private Recipe[] getRecipesFromJsonAsset(String rawJsonData) throws JSONException {

        Recipe[] recipes;

        try {

            JSONArray response = new JSONArray(rawJsonData);
            recipes = new Recipe[response.length()];

            for (int j = 0; j < response.length(); j++) {

                JSONObject item = response.getJSONObject(j);

                String recipeId = JsonUtil.getString(item, "recipe_id");
                String name = JsonUtil.getString(item, "name");
                String procedure = JsonUtil.getString(item, "procedure");
                String category = JsonUtil.getString(item, "category_name");
                String slug = JsonUtil.getString(item, "slug");
                String content_video = JsonUtil.getString(item, "content_video");

                JSONArray ingredientobjects = JsonUtil.getJsonArray(item, "ingredients");
                Ingredient[] ingredients = new Ingredient[ingredientobjects.length()];

                for(int i = 0; i < ingredientobjects.length(); i++){
                    JSONObject ingredientObject = ingredientobjects.getJSONObject(i);

                    Ingredient ingredient = new Ingredient();

                    ingredient.name = JsonUtil.getString(ingredientObject, "name");
                    ingredient.unit = JsonUtil.getString(ingredientObject, "unit");
                    ingredient.quantity = JsonUtil.getString(ingredientObject, "qty");

                    ingredients[i] = ingredient;
                }

                JSONObject imageobject = JsonUtil.getJsonObject(item, "images");
                String imageLink = JsonUtil.getString(imageobject, "large");
                String thumbnailLink = JsonUtil.getString(imageobject, "thumb");

                Recipe recipe = new Recipe();
                recipe.name = name;
                recipe.id = recipeId;
                recipe.procedure = procedure;
                recipe.ingredients = ingredients;
                recipe.category = category;
                recipe.slug = slug;
                recipe.thumbnailLink = thumbnailLink;
                recipe.imageLink = imageLink;
                recipe.content_video = content_video;

                recipes[j] = recipe;
            }

        } catch (JSONException e) {
            recipes = new Recipe[0];
        }

        return recipes;
    }

	private void saveIngredientsToDatabase(Recipe[] recipes) {

        DatabaseController databaseController = DatabaseController.getInstance();
        // Inside one transaction, every ingredient row is deleted, then one row is inserted per
        // ingredient of each recipe; recipes with 3 and 5 ingredients give 8 inserts. bindString
        // rejects null, so every ingredient field must be set.
        databaseController.startTransaction();
        SQLiteDatabase database = databaseController.getDatabase();
        String rawQuery = databaseController.createPreparedStatementQuery(IngredientsTable.NAME, IngredientsTable.getAllColumnNames());
        SQLiteStatement preparedStatement = database.compileStatement(rawQuery);
        try {
            databaseController.getWritableDatabase().delete(IngredientsTable.NAME, null, null);

            for (Recipe recipe : recipes) {

                for (Ingredient ingredient : recipe.ingredients) {

                    preparedStatement.bindString(1, recipe.id);
                    preparedStatement.bindString(2, ingredient.name);
                    preparedStatement.bindString(3, ingredient.unit);
                    preparedStatement.bindString(4, ingredient.quantity);

                    preparedStatement.execute();
                    // clearBindings resets all four slots, so no value carries over into the next
                    // row.
                    preparedStatement.clearBindings();
                }
            }
        } finally {
            // The statement is closed and the transaction ended even when a bind or an insert
            // throws.
            preparedStatement.close();
            databaseController.endTransaction();
        }
    }

	private void saveRecipeBasketToDatabase(String foodieId) {

        DatabaseController databaseController = DatabaseController.getInstance();
        // The transaction is opened before the statement is compiled, and the finally block below
        // ends it on every path.
        databaseController.startTransaction();
        String rawSqlQuery = databaseController.createPreparedStatementQuery(RecipeBasketTable.NAME, RecipeBasketTable.getAllColumnNames());
        SQLiteStatement preparedStatement = databaseController.getDatabase().compileStatement(rawSqlQuery);

        try {
            // This writes the in-memory basket. A recipe's earlier row for the foodie is replaced, so
            // each is kept once.
            for (Recipe recipe : mRecipeBasket) {

                databaseController.getDatabase().delete(RecipeBasketTable.NAME, RecipeBasketTable.RECIPE_ID + " = ? AND "
                        + RecipeBasketTable.FOODIE_ID + " = ?", new String[]{recipe.id, foodieId});

                preparedStatement.bindString(1, recipe.id);
                preparedStatement.bindString(2, foodieId);

                preparedStatement.execute();
                preparedStatement.clearBindings();
            }
        } finally {
            preparedStatement.close();
            databaseController.endTransaction();
        }
    }

	private void saveRecipes(Recipe[] recipes) {

        DatabaseController databaseController = DatabaseController.getInstance();
        databaseController.startTransaction();
        String rawSqlQuery = databaseController.createPreparedStatementQuery(RecipesController.RecipesTable.NAME, RecipesController.RecipesTable.getAllColumnNames());
        SQLiteStatement preparedStatement = databaseController.getDatabase().compileStatement(rawSqlQuery);

        try {
            for (Recipe recipe : recipes) {

                preparedStatement.bindString(1, recipe.id);
                preparedStatement.bindString(2, recipe.name);
                preparedStatement.bindString(3, recipe.procedure);
                // bindString rejects null, so id, name, procedure, both links, slug and category
                // must be non-null. Both links also go through a prefix replacement before
                // binding, so a null link throws in replace first.
                preparedStatement.bindString(4, recipe.imageLink.replace("http://recipes.example/", "http://cdn.example/"));
                preparedStatement.bindString(5, recipe.thumbnailLink.replace("http://recipes.example/", "http://cdn.example/"));
                preparedStatement.bindString(6, recipe.slug);
                preparedStatement.bindString(7, recipe.category);

                // When content_video is null, slot 8 stays unbound and SQLite stores NULL.
                // clearBindings below keeps one recipe's video from being reused for the next.
                if(recipe.content_video != null) {

                    preparedStatement.bindString(8, recipe.content_video);
                }

                if(getRecipeFromDatabaseById(recipe.id) != null)
                    preparedStatement.execute();

                preparedStatement.clearBindings();
            }
        } finally {
            preparedStatement.close();
            databaseController.endTransaction();
        }
    }

	private void syncRecipeBasket() {

        UserController userController = UserController.getInstance();

        // Without a logged-in user there is no foodie id, and the basket is left untouched.
        if (userController.isUserLoggedIn()) {

            String foodieId = userController.getFoodieId();
            // Fetches the basket and resolves its entries into full recipes, as a later
            // getRecipeBasket(foodieId, false) returns the cache as it is.
            getRecipeBasket(foodieId, true);
        }
    }

//********************
// Public Methods
//********************

	public Recipe[] syncRecipes() {

        JSONObject params;
        String module;

        params = getRecipesApiParams();

        module = SnapUtil.LIST_RECIPES;

        try {

            String rawResponse = SnapUtil.sendRequest(module, params);

            // A response that fails to parse comes back as null and, like an IOException from the
            // request, keeps the previous recipes.
            Recipe[] recipes = getRecipesFromApiResponse(rawResponse);
            if (recipes == null) {
                return mRecipes;
            }

            // The fetched list replaces mRecipes as a whole. save() then rewrites the recipes, all
            // ingredients and, for a logged-in user, the basket.
            mRecipes = recipes;
            save();

            Log.e(TAG, "rawResponse = " + rawResponse);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return mRecipes;
    }

	public void getFakeRecipes(){

        JSONObject params;
        String module;
        try {

            // Fetches recipes from a list-with-rating module, filtered to non-deleted records of
            // one course id, and places them ahead of the loaded ones. Any exception is printed
            // and leaves mRecipes as it was.
            JSONObject where = new JSONObject();
            where.put("r.deleted", "n");
            where.put("c.deleted", "n");
            where.put("r.course_id", 18);

            JSONObject cond = new JSONObject();
            cond.put("WHERE", where);

            params = new JSONObject();
            params.put("cond", cond);
            params.put("website", "MGF");
            params.put("order", "r.recipe_id");
            params.put("limit", 0);
            params.put("offset", "null");
            params.put("bln_num_rows", false);

            module = SnapUtil.LIST_RECIPES_W_RATING;
            String rawResponse = SnapUtil.sendRequest(module, params);

            Recipe[] recipes = getRecipesFromApiResponse(rawResponse);

            ArrayList<Recipe> newRecipeList = new ArrayList<>();
            // A response that fails to parse gives null, and the exception Arrays.asList then
            // raises is caught below, so mRecipes is untouched. Example: 4 fetched and 20 loaded
            // give 24 recipes, the fetched ones first.
            newRecipeList.addAll(Arrays.asList(recipes));
            newRecipeList.addAll(Arrays.asList(mRecipes));
            mRecipes = newRecipeList.toArray(new Recipe[newRecipeList.size()]);
            // Only the recipes table is written here; ingredients and the basket are not.
            saveRecipes(mRecipes);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

	public void writeToFile(Context context, String filename){

        JSONObject params;
        String module;

        params = getRecipesApiParams();

        module = SnapUtil.LIST_RECIPES;

        try {

            // Fetches the same list syncRecipes uses and writes the raw response text to filename
            // in the app's internal files directory, replacing any existing file.
            // try-with-resources closes the writer even if write throws.
            String rawResponse = SnapUtil.sendRequest(module, params);

            try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), filename))) {
                writer.write(rawResponse);
            }

        } catch (Exception e){

        }
    }

}
