package com.valvato.mgf.controller;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.valvato.mgf.model.DailyMealPlan;
import com.valvato.mgf.model.Meal;
import com.valvato.mgf.model.Recipe;
import com.valvato.mgf.model.WeeklyMealPlan;
import com.valvato.mgf.util.SnapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.valvato.droidext.controller.DatabaseController;
import ph.valvato.droidext.util.JsonUtil;

/**
 * Controller Class for Saved Meal Plans
 *
 */
public final class MealPlansController {
    /**
     * Tag for logging in LogCat
     */
    public static final String TAG = MealPlansController.class.getName();
    /**
     * Container for Weekly Meal Plans
     */
    protected ArrayList<WeeklyMealPlan> mWeeklyMealPlans = new ArrayList<>();
    /**
     * Container for Suggested Meal Plans
     */
    protected ArrayList<WeeklyMealPlan> mSuggestedWeeklyMealPlans = new ArrayList<>();
    /**
     * Instance of Singleton
     */
    protected static MealPlansController sSingletonInstance;

    /**
     * Private Constructor
     */
    private MealPlansController() {
    }

    /**
     * Get the instance of the Singleton class
     *
     * @return Instance of Singleton
     */
    public synchronized static MealPlansController getInstance() {
        DatabaseController databaseController = DatabaseController.getInstance();
        // Tables are created only on the first call, before the instance exists. The method is
        // synchronized so concurrent first callers cannot both run the creation.
        if (sSingletonInstance == null) {
            databaseController.createTableIfNonExistent(
                    WeeklyMealPlansTable.NAME, WeeklyMealPlansTable.getAllColumns());
            databaseController.createTableIfNonExistent(
                    DailyMealPlansTable.NAME, DailyMealPlansTable.getAllColumns());
            databaseController.createTableIfNonExistent(MealsTable.NAME, MealsTable
                    .getAllColumns());
            databaseController.createTableIfNonExistent(MealRecipesTable.NAME, MealRecipesTable
                    .getAllColumns());
            sSingletonInstance = new MealPlansController();

        }
        return sSingletonInstance;
    }

    /**
     * Clear the container of Meal Plans
     */
    public void clearMealPlans() {
        mWeeklyMealPlans.clear();
    }

    /**
     * Get the Weekly Meal Plans of the Foodie
     *
     * @param foodieId The ID of the Foodie
     * @param sync     Flag if we should get the Meal Plan from the API or from the Database
     * @return An ArrayList of Weekly Meal Plans
     */
    public ArrayList<WeeklyMealPlan> getMealPlans(String foodieId, boolean sync) {
        if (sync) {
            // The API result replaces the cached list and is immediately written to the database.
            syncWeeklyMealPlans(foodieId);
        } else {
            Log.e(TAG, "mWeeklyMealPlans.isEmpty() = " + mWeeklyMealPlans.isEmpty());
            // Acts as an in-memory cache: the database is read only when the list is empty. If the
            // database returns no rows, the list stays empty and the next call queries again.
            if (mWeeklyMealPlans.isEmpty()) {
                mWeeklyMealPlans = getWeeklyMealPlansFromDatabase(foodieId);
                Log.e(TAG, "mWeeklyMealPlans = " + mWeeklyMealPlans);
            }
        }
        return mWeeklyMealPlans;
    }

    /**
     * Get the Suggested Meal Plans
     *
     * @return An ArrayList of Weekly Meal Plans that are suggested
     */
    public ArrayList<WeeklyMealPlan> getSuggestedMealPlans() {
        // The API is always tried first. Stored suggestions are used only when it yields nothing;
        // after an IOException it already returns the stored ones.
        mSuggestedWeeklyMealPlans = getSuggestedWeeklyMealPlansFromApi();
        if (mSuggestedWeeklyMealPlans.isEmpty()) {
            mSuggestedWeeklyMealPlans = getWeeklyMealPlansFromDatabase("0");
        }
        return mSuggestedWeeklyMealPlans;

    }

    /**
     * Save the Meal Plans in the Database
     */
    public void save() {
        UserController userController = UserController.getInstance();
        if (userController.isUserLoggedIn()) {
            // The foodie's own plans are persisted only while a user is logged in. The suggested
            // plans below are saved either way.
            save(mWeeklyMealPlans, userController.getFoodieId());
        }
        // Suggested plans are stored under the foodie ID "0". getSuggestedMealPlans reads them
        // back under that same ID.
        save(mSuggestedWeeklyMealPlans, "0");
    }

    /**
     * Update the Meal Plans from the API
     */
    public void sync(String foodieId) {
        syncWeeklyMealPlans(foodieId);
        // Runs after syncWeeklyMealPlans has already called save(), so the suggested list fetched
        // here is persisted only by a later save().
        syncSuggestedWeeklyMealPlans();
    }

    /**
     * Get the list of Meals under a Daily Meal Plan
     *
     * @param weeklyMealPlanId  The ID of the Weekly Meal Plan
     * @param dailyMealPlanDay  The day of the Daily Meal Plan
     * @return An array of Meals
     */
    protected Meal[] getDailyMealPlanMeals(String weeklyMealPlanId, String dailyMealPlanDay) {
        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        String query = "SELECT * FROM " + MealsTable.NAME +
                " WHERE " + MealsTable.WEEKLY_MEAL_PLAN_ID + " = ?" +
                " AND " + MealsTable.DAILY_MEAL_PLAN_DAY + " = ?";
        String[] selectionArgs = {weeklyMealPlanId, dailyMealPlanDay};
        Cursor cursor = database.rawQuery(query, selectionArgs);

        // With no rows, getCount() is 0, so the loop never runs and an empty array is returned.
        cursor.moveToFirst();
        Meal[] meals = new Meal[cursor.getCount()];
        for (int i = 0; i < cursor.getCount(); i++) {
            Meal meal = new Meal();
            meal.type = cursor.getString(cursor.getColumnIndex(MealsTable.TYPE));
            // Each meal issues its own recipe query, so loading one plan runs nested queries per
            // day and per meal.
            meal.recipes = getMealRecipes(weeklyMealPlanId, dailyMealPlanDay, meal.type);
            meals[i] = meal;
            cursor.moveToNext();
        }
        cursor.close();
        return meals;
    }

    /**
     * Get the Daily Meal Plans based on the Weekly Meal Plan ID
     *
     * @param weeklyMealPlanId The ID of the Weekly Meal Plan
     * @return An array of Daily Meal Plans
     */
    protected DailyMealPlan[] getDailyMealPlans(String weeklyMealPlanId) {
        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        String query = "SELECT * FROM " + DailyMealPlansTable.NAME +
                " WHERE " + DailyMealPlansTable.WEEKLY_MEAL_PLAN_ID + " = ?";
        Cursor cursor = database.rawQuery(query, new String[]{weeklyMealPlanId});

        cursor.moveToFirst();
        DailyMealPlan[] dailyMealPlans = new DailyMealPlan[cursor.getCount()];
        for (int i = 0; i < cursor.getCount(); i++) {
            DailyMealPlan dailyMealPlan = new DailyMealPlan();
            dailyMealPlan.day = cursor.getString(cursor.getColumnIndex(DailyMealPlansTable.DAY));
            // Day order follows the order in which rows come back from the table.
            dailyMealPlan.meals = getDailyMealPlanMeals(weeklyMealPlanId, dailyMealPlan.day);
            dailyMealPlans[i] = dailyMealPlan;
            cursor.moveToNext();
        }
        cursor.close();
        return dailyMealPlans;
    }

    /**
     * Get the Daily Meal Plans from the API
     *
     * @param content The JSON response with the Daily Meal Plan details from the API
     * @return An array of Daily Meal Plans
     */
    protected DailyMealPlan[] getDailyMealPlansFromApiResponse(String content) {
        DailyMealPlan[] dailyMealPlans;
        try {
            JSONObject mealPlanRecipes = JsonUtil.getJsonObject(new JSONObject(content), "meal_data");
            ArrayList<DailyMealPlan> dailyMealPlanList = new ArrayList<>();
            // Days are visited in the order of DailyMealPlan.getDays(), so the result follows that
            // order, not the order of keys in the response.
            for (String day : DailyMealPlan.getDays()) {
                JSONObject dailyMealPlanObject = JsonUtil.getJsonObject(mealPlanRecipes, day);
                Log.e(TAG, "dailyMealPlanObject length = " + dailyMealPlanObject.length());
                Log.e(TAG, "dailyMealPlanObject length = " + dailyMealPlanObject);
                // A day with an empty object is left out, so the array may hold fewer than seven
                // entries.
                if (dailyMealPlanObject.length() != 0) {
                    Meal[] meals = getMeals(dailyMealPlanObject);
                    DailyMealPlan dailyMealPlan = new DailyMealPlan();
                    dailyMealPlan.day = day;
                    dailyMealPlan.meals = meals;
                    dailyMealPlanList.add(dailyMealPlan);
                }
            }
            dailyMealPlans = dailyMealPlanList.toArray(new DailyMealPlan[dailyMealPlanList.size()]);
        } catch (JSONException | NullPointerException e) {

            // Any parse failure, including a NullPointerException from a missing object, discards
            // the days already parsed and yields an empty array.
            dailyMealPlans = new DailyMealPlan[0];
        }
        return dailyMealPlans;
    }

    /**
     * Get the params for getting the Meal Plan Recipes using the API
     *
     * @param id The ID of the Meal Plan
     * @return The JSONObject of the params for getting the Meal Plan Recipes using the API
     */
    protected JSONObject getMealPlanRecipesApiParamsById(String id) {
        JSONObject params;

        try {
            JSONObject whereParams = new JSONObject();
            // Limits the result to this plan's recipes that are published and not deleted.
            whereParams.put("mp.meal_plan_id", id);
            whereParams.put("wr.published", "y");
            whereParams.put("r.deleted", "n");
            JSONObject condParams = new JSONObject();
            condParams.put("WHERE", whereParams);

            params = new JSONObject();
            params.put("cond", condParams);
            params.put("website", "MGF");
            params.put("order", "fr.created DESC");
            params.put("limit", 0);
            params.put("offset", JSONObject.NULL);
            params.put("bln_num_rows", false);
        } catch (JSONException e) {

            // On a JSON error an empty params object is returned, and the request is still sent
            // with it.
            params = new JSONObject();
        }
        return params;
    }

    /**
     * Get the Params for getting the Meal Plans of the Foodie
     *
     * @param foodieId The ID of the Foodie
     * @return The JSONObject of the params for getting the Meal Plans of the Foodie
     */
    protected JSONObject getMealPlansApiParams(String foodieId) {
        JSONObject params;

        try {
            JSONObject whereParams = new JSONObject();
            whereParams.put("fmp.foodie_id", foodieId);
            JSONObject condParams = new JSONObject();
            condParams.put("WHERE", whereParams);

            params = new JSONObject();
            params.put("cond", condParams);
            params.put("website", "MGF");
            params.put("order", "fr.created DESC");
            params.put("limit", 0);
            params.put("offset", JSONObject.NULL);
            params.put("bln_num_rows", false);
        } catch (JSONException e) {

            params = new JSONObject();
        }
        return params;
    }

    /**
     * Get the Meal Plans from the API
     *
     * @param response The JSON array response of the Meal Plans from the API
     * @return An array of Weekly Meal Plans
     */
    protected WeeklyMealPlan[] getMealPlansFromApiResponse(String response) {
        WeeklyMealPlan[] mealPlans;
        try {
            JSONArray jsonArray = new JSONArray(response);
            mealPlans = new WeeklyMealPlan[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonMealPlan = jsonArray.getJSONObject(i);
                WeeklyMealPlan weeklyMealPlan = new WeeklyMealPlan();
                // optString yields an empty string when "meal_plan_id" is absent, so such a plan
                // keeps an empty ID instead of failing.
                weeklyMealPlan.id = jsonMealPlan.optString("meal_plan_id");
                weeklyMealPlan.name = JsonUtil.getString(jsonMealPlan, "name");
                weeklyMealPlan.description = JsonUtil.getString(jsonMealPlan, "description");
                mealPlans[i] = weeklyMealPlan;
            }
        } catch (JSONException | NullPointerException e) {

            // One malformed element discards the whole array, not only that plan.
            mealPlans = new WeeklyMealPlan[0];
        }
        return mealPlans;
    }

    /**
     * Get the list of Recipes under a Meal
     *
     * @param weeklyMealPlanId  The ID of the Weekly Meal Plan
     * @param dailyMealPlanDay  The day of the Daily Meal Plan
     * @param mealType          The Type of the Meal
     * @return An array of Recipes
     */
    protected Recipe[] getMealRecipes(
            String weeklyMealPlanId, String dailyMealPlanDay, String mealType) {

        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        String query = "SELECT * FROM " + MealRecipesTable.NAME +
                " WHERE " + MealRecipesTable.WEEKLY_MEAL_PLAN_ID + " = ?" +
                " AND " + MealRecipesTable.DAILY_MEAL_PLAN_DAY + " = ?" +
                " AND " + MealRecipesTable.MEAL_TYPE + " = ?";
        String[] selectionArgs = {weeklyMealPlanId, dailyMealPlanDay, mealType};
        Cursor cursor = database.rawQuery(query, selectionArgs);

        cursor.moveToFirst();
        RecipesController recipesController = RecipesController.getInstance();
        Recipe[] recipes = new Recipe[cursor.getCount()];
        for (int i = 0; i < cursor.getCount(); i++) {
            Recipe recipe = new Recipe();
            recipe.id = cursor.getString(cursor.getColumnIndex(MealRecipesTable.RECIPE_ID));
            // Only the listed fields are copied from the RecipesController record. Other fields of
            // the recipe keep their defaults.
            Recipe completeInfoRecipe = recipesController.getRecipeById(recipe.id);
            if (completeInfoRecipe != null) {
                recipe.name = completeInfoRecipe.name;
                recipe.imageLink = completeInfoRecipe.imageLink;
                recipe.ingredients = completeInfoRecipe.ingredients;
                recipe.procedure = completeInfoRecipe.procedure;
                recipe.slug = completeInfoRecipe.slug;
                recipe.thumbnailLink = completeInfoRecipe.thumbnailLink;
                recipes[i] = recipe;
            }

            cursor.moveToNext();
        }
        cursor.close();
        return recipes;
    }

    /**
     * Get the list of Meals under a Daily Meal Plan from the API
     *
     * @param dailyMealPlanObject The JSONObject of the Daily Meal Plan from the API
     * @return An array of Meals
     */
    protected Meal[] getMeals(JSONObject dailyMealPlanObject) {
        ArrayList<Meal> meals = new ArrayList<>();
        try {
            String[] mealTypes = Meal.getTypes();
            for (String type : mealTypes) {
                ArrayList<Recipe> recipes = new ArrayList<>();
                Meal meal = new Meal();
                meal.type = type;
                // Each meal type from Meal.getTypes() is looked up as a key in the day's object.
                JSONArray recipeArray = JsonUtil.getJsonArray(dailyMealPlanObject, type);
                RecipesController recipesController = RecipesController.getInstance();
                for (int i = 0; i < recipeArray.length(); i++) {
                    JSONObject jsonRecipe = recipeArray.getJSONObject(i);
                    Recipe recipe = new Recipe();
                    recipe.id = JsonUtil.getString(jsonRecipe, "recipe_id");

                    // Only recipes known to RecipesController are kept, and of those only the ones
                    // passing isValid().
                    Recipe completeInfoRecipe = recipesController.getRecipeById(recipe.id);
                    if (completeInfoRecipe != null) {
                        recipe.name = completeInfoRecipe.name;
                        recipe.imageLink = completeInfoRecipe.imageLink;
                        recipe.ingredients = completeInfoRecipe.ingredients;
                        recipe.procedure = completeInfoRecipe.procedure;
                        recipe.slug = completeInfoRecipe.slug;
                        recipe.thumbnailLink = completeInfoRecipe.thumbnailLink;
                        if (recipe.isValid()) {
                            recipes.add(recipe);
                        }
                    }
                }
                // A meal type with no kept recipe is omitted, so a day can have fewer meals than
                // there are types.
                if (recipes.size() > 0) {
                    meal.recipes = recipes.toArray(new Recipe[recipes.size()]);
                    meals.add(meal);
                }
            }
        } catch (JSONException e) {
            // A JSON error in any meal type drops every meal of the day, including types already
            // parsed.
            return new Meal[0];
        }
        return meals.toArray(new Meal[meals.size()]);
    }

    /**
     * Get the Params for getting the Suggested Meal Plans
     *
     * @return JSONObject of the params for getting the Suggested Meal Plan
     */
    protected JSONObject getSuggestedMealPlansParams() {
        JSONObject params;

        try {
            JSONObject whereParams = new JSONObject();
            // Selects plans whose creator field is not "0".
            whereParams.put("mp.created_by !=", "0");
            JSONObject condParams = new JSONObject();
            condParams.put("WHERE", whereParams);
            params = new JSONObject();
            params.put("cond", condParams);
            params.put("order", JSONObject.NULL);
            params.put("limit", 0);
            params.put("website", "MGF");
            params.put("offset", JSONObject.NULL);
            params.put("bln_num_rows", false);
        } catch (JSONException e) {

            params = new JSONObject();
        }
        return params;
    }

    /**
     * Get the Suggested Weekly Meal Plans from the API
     *
     * @return An ArrayList of Weekly Meal Plans
     */
    protected ArrayList<WeeklyMealPlan> getSuggestedWeeklyMealPlansFromApi() {
        ArrayList<WeeklyMealPlan> weeklyMealPlans;
        try {

            weeklyMealPlans = new ArrayList<>();
            String endPoint = SnapUtil.LIST_SUGGESTED_MEAL_PLANS;

            // One request lists the plans, then one more request per plan fetches its recipes, so
            // N plans cost N + 1 calls.
            String response = SnapUtil.sendRequest(endPoint, getSuggestedMealPlansParams());
            weeklyMealPlans.addAll(Arrays.asList(getMealPlansFromApiResponse(response)));
            endPoint = SnapUtil.LIST_USER_MEAL_PLANS_RECIPES;
            for (WeeklyMealPlan weeklyMealPlan : weeklyMealPlans) {
                JSONObject params = getMealPlanRecipesApiParamsById(weeklyMealPlan.id);
                response = SnapUtil.sendRequest(endPoint, params);
                weeklyMealPlan.dailyMealPlans = getDailyMealPlansFromApiResponse(response);
            }
        } catch (IOException e) {

            // A failed request keeps the stored suggestions, so a later save() writes them back.
            weeklyMealPlans = getWeeklyMealPlansFromDatabase("0");
        }
        return weeklyMealPlans;
    }

    /**
     * Get the Weekly Meal Plans of the Foodie from the API
     *
     * @param foodieId The ID of the Foodie
     * @return An ArrayList of Weekly Meal Plans
     */
    protected ArrayList<WeeklyMealPlan> getWeeklyMealPlansFromApi(String foodieId) {
        ArrayList<WeeklyMealPlan> weeklyMealPlans;
        try {

            weeklyMealPlans = new ArrayList<>();
            String endPoint = SnapUtil.LIST_USER_MEAL_PLANS;

            String response = SnapUtil.sendRequest(endPoint, getMealPlansApiParams(foodieId));
            weeklyMealPlans.addAll(Arrays.asList(getMealPlansFromApiResponse(response)));
            endPoint = SnapUtil.LIST_USER_MEAL_PLANS_RECIPES;
            for (WeeklyMealPlan weeklyMealPlan : weeklyMealPlans) {
                JSONObject params = getMealPlanRecipesApiParamsById(weeklyMealPlan.id);
                response = SnapUtil.sendRequest(endPoint, params);
                weeklyMealPlan.dailyMealPlans = getDailyMealPlansFromApiResponse(response);
            }
        } catch (IOException e) {

            // A failed request keeps the stored plans, so the save that follows writes them back.
            weeklyMealPlans = getWeeklyMealPlansFromDatabase(foodieId);
        }
        return weeklyMealPlans;
    }

    /**
     * Get the Weekly Meal Plans of the Foodie from the Database
     *
     * @param foodieId The ID of the Foodie
     * @return An ArrayList of Weekly Meal Plans
     */
    protected ArrayList<WeeklyMealPlan> getWeeklyMealPlansFromDatabase(String foodieId) {
        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        String query = "SELECT * FROM " + WeeklyMealPlansTable.NAME +
                " WHERE " + WeeklyMealPlansTable.FOODIE_ID + " = ?";
        String[] selectionArgs = {foodieId};
        Cursor cursor = database.rawQuery(query, selectionArgs);

        // Each plan triggers getDailyMealPlans, which in turn queries meals and recipes, so all
        // plan data is loaded eagerly.
        cursor.moveToFirst();
        ArrayList<WeeklyMealPlan> weeklyMealPlans = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            WeeklyMealPlan weeklyMealPlan = new WeeklyMealPlan();
            weeklyMealPlan.id = cursor.getString(cursor.getColumnIndex(WeeklyMealPlansTable.ID));
            weeklyMealPlan.name = cursor.getString(
                    cursor.getColumnIndex(WeeklyMealPlansTable.PLAN_NAME));
            weeklyMealPlan.description = cursor.getString(
                    cursor.getColumnIndex(WeeklyMealPlansTable.DESCRIPTION));
            weeklyMealPlan.dailyMealPlans = getDailyMealPlans(weeklyMealPlan.id);
            weeklyMealPlans.add(weeklyMealPlan);
            cursor.moveToNext();
        }
        cursor.close();
        return weeklyMealPlans;
    }

    /**
     * Save the Meal Plans in the Database
     *
     * @param weeklyMealPlans The ArrayList of the Meal Plans
     * @param foodieId        The ID of the Foodie
     */
    protected void save(ArrayList<WeeklyMealPlan> weeklyMealPlans, String foodieId) {
        // Parent rows are written first, then days, meals and recipes. Each step walks the same
        // nested arrays, so dailyMealPlans, meals and recipes must all be non-null at every level.
        saveWeeklyMealPlans(weeklyMealPlans, foodieId);
        saveDailyMealPlans(weeklyMealPlans);
        saveMeals(weeklyMealPlans);
        saveMealRecipes(weeklyMealPlans);
    }

    /**
     * Save the Daily Meal Plans of the Weekly Meal Plans in the Database
     *
     * @param weeklyMealPlans The ArrayList of the Meal Plans
     */
    protected void saveDailyMealPlans(ArrayList<WeeklyMealPlan> weeklyMealPlans) {
        DatabaseController databaseController = DatabaseController.getInstance();
        SQLiteDatabase database = databaseController.getDatabase();
        databaseController.startTransaction();
        String query = databaseController.createPreparedStatementQuery(
                DailyMealPlansTable.NAME, DailyMealPlansTable.getAllColumnNames());
        SQLiteStatement statement = database.compileStatement(query);
        try {
            for (WeeklyMealPlan weeklyMealPlan : weeklyMealPlans) {
                // The plan's earlier rows are replaced; other plans' rows stay.
                database.delete(DailyMealPlansTable.NAME, DailyMealPlansTable.WEEKLY_MEAL_PLAN_ID + " = ?", new String[]{weeklyMealPlan.id});
                for (int i = 0; i < weeklyMealPlan.dailyMealPlans.length; i++) {
                    DailyMealPlan dailyMealPlan = weeklyMealPlan.dailyMealPlans[i];
                    // Positions 1 and 2 match DailyMealPlansTable.getAllColumnNames():
                    // weekly_meal_plan_id, then day.
                    statement.bindString(1, weeklyMealPlan.id);
                    statement.bindString(2, dailyMealPlan.day);

                    statement.execute();
                    // Clears the previous row's values so the statement can be reused for the next
                    // row.
                    statement.clearBindings();
                }
            }
        } finally {
            statement.close();
            databaseController.endTransaction();
        }
    }

    /**
     * Save the Meal Recipes of the Weekly Meal Plans in the Database
     *
     * @param weeklyMealPlans The ArrayList of the Meal Plans
     */
    protected void saveMealRecipes(ArrayList<WeeklyMealPlan> weeklyMealPlans) {
        DatabaseController databaseController = DatabaseController.getInstance();
        SQLiteDatabase database = databaseController.getDatabase();
        databaseController.startTransaction();
        String query = databaseController.createPreparedStatementQuery(
                MealRecipesTable.NAME, MealRecipesTable.getAllColumnNames());
        SQLiteStatement statement = database.compileStatement(query);
        try {
            for (WeeklyMealPlan weeklyMealPlan : weeklyMealPlans) {
                database.delete(MealRecipesTable.NAME, MealRecipesTable.WEEKLY_MEAL_PLAN_ID + " = ?", new String[]{weeklyMealPlan.id});
                for (int i = 0; i < weeklyMealPlan.dailyMealPlans.length; i++) {
                    DailyMealPlan dailyMealPlan = weeklyMealPlan.dailyMealPlans[i];
                    for (int j = 0; j < dailyMealPlan.meals.length; j++) {
                        Meal meal = dailyMealPlan.meals[j];
                        for (int k = 0; k < meal.recipes.length; k++) {
                            Recipe recipe = meal.recipes[k];
                            // Positions 1 to 4 match MealRecipesTable.getAllColumnNames(). One row is
                            // written per recipe, so a meal with three recipes produces three rows
                            // with the same plan, day and type.
                            statement.bindString(1, weeklyMealPlan.id);
                            statement.bindString(2, dailyMealPlan.day);
                            statement.bindString(3, meal.type);
                            statement.bindString(4, recipe.id);

                            statement.execute();
                            statement.clearBindings();
                        }
                    }
                }
            }
        } finally {
            statement.close();
            databaseController.endTransaction();
        }
    }

    /**
     * Save the Meals of the Weekly Meal Plans in the Database
     *
     * @param weeklyMealPlans The ArrayList of the Meal Plans
     */
    protected void saveMeals(ArrayList<WeeklyMealPlan> weeklyMealPlans) {
        DatabaseController databaseController = DatabaseController.getInstance();
        SQLiteDatabase database = databaseController.getDatabase();
        databaseController.startTransaction();
        String query = databaseController.createPreparedStatementQuery(
                MealsTable.NAME, MealsTable.getAllColumnNames());
        SQLiteStatement statement = database.compileStatement(query);
        try {
            for (WeeklyMealPlan weeklyMealPlan : weeklyMealPlans) {
                database.delete(MealsTable.NAME, MealsTable.WEEKLY_MEAL_PLAN_ID + " = ?", new String[]{weeklyMealPlan.id});
                for (int i = 0; i < weeklyMealPlan.dailyMealPlans.length; i++) {
                    DailyMealPlan dailyMealPlan = weeklyMealPlan.dailyMealPlans[i];
                    for (int j = 0; j < dailyMealPlan.meals.length; j++) {
                        Meal meal = dailyMealPlan.meals[j];
                        // Positions 1 to 3 match MealsTable.getAllColumnNames(): weekly_meal_plan_id,
                        // daily_meal_plan_day, type.
                        statement.bindString(1, weeklyMealPlan.id);
                        statement.bindString(2, dailyMealPlan.day);
                        statement.bindString(3, meal.type);

                        statement.execute();
                        statement.clearBindings();
                    }
                }
            }
        } finally {
            statement.close();
            databaseController.endTransaction();
        }
    }

    /**
     * Save the Weekly Meal Plans in the Database
     *
     * @param weeklyMealPlans The ArrayList of the Meal Plans
     * @param foodieId        The ID of the Foodie
     */
    protected void saveWeeklyMealPlans(ArrayList<WeeklyMealPlan> weeklyMealPlans, String foodieId) {
        DatabaseController databaseController = DatabaseController.getInstance();
        SQLiteDatabase database = databaseController.getDatabase();
        databaseController.startTransaction();
        String query = databaseController.createPreparedStatementQuery(
                WeeklyMealPlansTable.NAME, WeeklyMealPlansTable.getAllColumnNames());
        // Only this foodie's plans are replaced; the plans stored under other foodie IDs stay.
        database.delete(WeeklyMealPlansTable.NAME, WeeklyMealPlansTable.FOODIE_ID + " = ?", new String[]{foodieId});
        SQLiteStatement statement = database.compileStatement(query);
        try {
            for (WeeklyMealPlan weeklyMealPlan : weeklyMealPlans) {
                // Bind positions follow the order of WeeklyMealPlansTable.getAllColumnNames(): 1 id, 2
                // name, 3 foodie_id, 4 description. Reordering that array requires changing these
                // indexes too. SQLiteStatement.bindString throws on a null value, so every field must
                // be non-null.
                statement.bindString(1, weeklyMealPlan.id);
                statement.bindString(2, weeklyMealPlan.name);
                statement.bindString(3, foodieId);
                statement.bindString(4, weeklyMealPlan.description);
                statement.execute();
                statement.clearBindings();
            }
        } finally {
            statement.close();
            databaseController.endTransaction();
        }
    }

    /**
     * Update the Suggested Weekly Meal Plans from the API
     */
    private void syncSuggestedWeeklyMealPlans() {
        mSuggestedWeeklyMealPlans = getSuggestedWeeklyMealPlansFromApi();
    }

    /**
     * Update the Weekly Meal Plans from the API
     *
     * @param foodieId The ID of the Foodie
     */
    private void syncWeeklyMealPlans(String foodieId) {
        clearMealPlans();
        mWeeklyMealPlans = getWeeklyMealPlansFromApi(foodieId);
        // Runs after the new list is assigned, so the freshly fetched plans are persisted. save()
        // also rewrites the suggested plans from whatever mSuggestedWeeklyMealPlans holds at this
        // moment.
        save();
    }

    /**
     * The Table for Daily Meal Plans
     */
    protected static class DailyMealPlansTable {
        /**
         * The name of this Table
         */
        public static final String NAME = "DailyMealPlans";
        /**
         * The ID of the Weekly Meal Plan of the Daily Meal Plan
         */
        public static final String WEEKLY_MEAL_PLAN_ID = "weekly_meal_plan_id";
        /**
         * The day of the Daily Meal Plan
         */
        public static final String DAY = "day";

        /**
         * Get all the columns of the Daily Meal Plans Table
         *
         * @return Array of Column Names
         */
        public static String[] getAllColumnNames() {
            // The order of this array sets the bind positions in saveDailyMealPlans.
            return new String[]{WEEKLY_MEAL_PLAN_ID, DAY};
        }

        /**
         * Get all the columns and their types of the Daily Meal Plans Table
         *
         * @return A Map of Column Names and their Types
         */
        public static HashMap<String, String> getAllColumns() {
            // A HashMap keeps no key order, so the column order given to createTableIfNonExistent
            // does not follow getAllColumnNames().
            HashMap<String, String> columns = new HashMap<>();
            columns.put(WEEKLY_MEAL_PLAN_ID, "TEXT");
            columns.put(DAY, "TEXT");
            return columns;
        }
    }

    /**
     * The Table for Meal Recipes
     */
    protected static class MealRecipesTable {
        /**
         * The name of this Table
         */
        public static final String NAME = "MealRecipes";
        /**
         * The ID of the Weekly Meal Plan of the Meal Recipe
         */
        public static final String WEEKLY_MEAL_PLAN_ID = "weekly_meal_plan_id";
        /**
         * The day of the Meal Recipe
         */
        public static final String DAILY_MEAL_PLAN_DAY = "daily_meal_plan_day";
        /**
         * The type of the Meal Recipe
         */
        public static final String MEAL_TYPE = "meal_type";
        /**
         * The ID of the recipe of the Meal
         */
        public static final String RECIPE_ID = "recipe_id";

        /**
         * Get all the columns of the Meal Recipes Table
         *
         * @return Array of Column Names
         */
        public static String[] getAllColumnNames() {
            // The order of this array sets the bind positions in saveMealRecipes.
            return new String[]{
                    WEEKLY_MEAL_PLAN_ID,
                    DAILY_MEAL_PLAN_DAY,
                    MEAL_TYPE,
                    RECIPE_ID
            };
        }

        /**
         * Get all the columns and their types of the Meal Recipes Table
         *
         * @return A Map of Column Names and their Types
         */
        public static HashMap<String, String> getAllColumns() {
            HashMap<String, String> columns = new HashMap<>();
            columns.put(WEEKLY_MEAL_PLAN_ID, "TEXT");
            columns.put(DAILY_MEAL_PLAN_DAY, "TEXT");
            columns.put(MEAL_TYPE, "TEXT");
            columns.put(RECIPE_ID, "TEXT");
            return columns;
        }
    }

    /**
     * The Table for Saved Meals
     */
    protected static class MealsTable {
        /**
         * The name of this Table
         */
        public static final String NAME = "Meals";
        /**
         * The ID of the Weekly Meal Plan of the Meal
         */
        public static final String WEEKLY_MEAL_PLAN_ID = "weekly_meal_plan_id";
        /**
         * The day of the Meal
         */
        public static final String DAILY_MEAL_PLAN_DAY = "daily_meal_plan_day";
        /**
         * The type of the Meal
         */
        public static final String TYPE = "type";

        /**
         * Get all the columns of the Meals Table
         *
         * @return Array of Column Names
         */
        public static String[] getAllColumnNames() {
            // The order of this array sets the bind positions in saveMeals.
            return new String[]{WEEKLY_MEAL_PLAN_ID, DAILY_MEAL_PLAN_DAY, TYPE};
        }

        /**
         * Get all the columns and their types of the Meals Table
         *
         * @return A Map of Column Names and their Types
         */
        public static HashMap<String, String> getAllColumns() {
            HashMap<String, String> columns = new HashMap<>();
            columns.put(WEEKLY_MEAL_PLAN_ID, "TEXT");
            columns.put(DAILY_MEAL_PLAN_DAY, "TEXT");
            columns.put(TYPE, "TEXT");
            return columns;
        }
    }

    /**
     * The Table for Weekly Meal Plans
     */
    protected static class WeeklyMealPlansTable {
        /**
         * The name of this Table
         */
        public static final String NAME = "WeeklyMealPlans";
        /**
         * The ID of the Weekly Meal Plan
         */
        public static final String ID = "id";
        /**
         * The name of the Weekly Meal Plan
         */
        public static final String PLAN_NAME = "name";
        /**
         * The ID of the Foodie of the Weekly Meal Plan
         */
        public static final String FOODIE_ID = "foodie_id";
        /**
         * The description of the Weekly Meal Plan
         */
        public static final String DESCRIPTION = "description";

        /**
         * Get all the columns of the Weekly Meal Plans Table
         *
         * @return Array of Column Names
         */
        public static String[] getAllColumnNames() {
            // The order of this array sets the bind positions in saveWeeklyMealPlans.
            return new String[]{ID, PLAN_NAME, FOODIE_ID, DESCRIPTION};

        }

        /**
         * Get all the columns and their types of the Weekly Meal Plans Table
         *
         * @return A Map of Column Names and their Types
         */
        public static HashMap<String, String> getAllColumns() {
            HashMap<String, String> columns = new HashMap<>();
            columns.put(ID, "TEXT PRIMARY KEY");
            columns.put(PLAN_NAME, "TEXT");
            columns.put(FOODIE_ID, "TEXT");
            columns.put(DESCRIPTION, "TEXT");
            return columns;
        }
    }
}
