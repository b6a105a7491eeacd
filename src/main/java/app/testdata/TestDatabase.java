/*
 * Keeps the app's local SQLite data for tests (test JSON, answers, ttaken ids, analysis flags,
 * viewed questions, answer-sheet uploads, audio rows), cached service lists and a time-limited
 * cache. It gets to the database in two ways: most reads and writes use the db field that
 * openDatabase fills, while the analysis and service-cache methods ask the helper for a database
 * on each call. Many save methods look up a cursor by a key first, then insert when it is empty or
 * update the matching rows when it is not. Callers are expected to obtain the object through
 * getInstance, which opens the database before returning it.
 */
package app.testdata;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.media.TestItemInfo;
import model.TestSheet;
import prefs.PrefsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TestDatabase {

    /**
     * Row count from the latest call to the three-argument countRows; static, so it is shared by
     * every instance and every caller, and each count overwrites it.
     */
    public static int count = 0;

    /**
     * Opened by openDatabase; stays null until then, so any method that uses it directly fails if
     * called on an instance built with the constructor alone.
     */
    private SQLiteDatabase db;

    /**
     * Source of the database for the methods that call getWritableDatabase or getReadableDatabase
     * on each use rather than going through db.
     */
    private final DatabaseHelper helper;

    private final Context context;

    /**
     * Lazily created by getInstance and kept for the life of the process, together with the
     * Context passed on that first call.
     */
    public static TestDatabase instance;

    /**
     * Only builds the helper; it does not open the database, which is why getInstance calls
     * openDatabase right after construction.
     */
    public TestDatabase(Context context) {
        helper = new DatabaseHelper(context, "classroom_prog.db", null, 20);
        this.context = context;
    }

    /**
     * Returns the one shared instance, building and opening it on the first call; later calls
     * ignore their context argument. An IllegalStateException thrown while building it is
     * swallowed and the current value of instance is returned.
     */
    public static TestDatabase getInstance(Context context) {
        try {
            if (instance == null) {
                instance = new TestDatabase(context);
                instance.openDatabase();
            }
        } catch (IllegalStateException e){}
        return instance;
    }

    // Deletes the analysis rows whose test id is contained in testIds, then returns ttaken of the first row read
    @SuppressLint({"Recycle", "Range"})
    public String getTtakenAndPrune(String userId, String categoryId, String testIds) {
        // Rows are read in the order SQLite returns them, and each row whose test_id occurs as a
        // substring of testIds is deleted while the cursor is still being walked. The match
        // is a plain String.contains, so "1" also matches inside "12,13".
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT * FROM is_analysis WHERE user_id = ? AND cat_id = ?", new String[]{String.valueOf(userId), String.valueOf(categoryId)});
        // Each matching row triggers a separate DELETE through deleteAnalysis, keyed on user,
        // category and that row's test_id.
        while (cursor.moveToNext()) {
            if (testIds.contains(cursor.getString(cursor.getColumnIndex("test_id"))))
                deleteAnalysis(userId, categoryId, cursor.getString(cursor.getColumnIndex("test_id")));
        }
        // Rewinds so the value returned comes from the first row of the result.
        cursor.moveToFirst();
        // Returns "" when the query matched no row for this user and category.
        String ttaken = (cursor.getCount() > 0) ? cursor.getString(cursor.getColumnIndex("ttaken")) : "";
        cursor.close();
        return ttaken;
    }

    /**
     * Table, column and whereClause are pasted into the SQL as given, so whereClause must be
     * complete SQL with its own quoting. Rows are ordered by id, so the value comes from the row
     * with the lowest id; "" when nothing matches.
     */
    public String getColumnValue(String table, String column, String whereClause) {
        Cursor cr = helper.getWritableDatabase().rawQuery("SELECT " + column + " FROM " + table + " WHERE " + whereClause + " ORDER BY id", null);
        String value = (cr.moveToFirst()) ? cr.getString(0) : "";
        cr.close();
        return value;
    }
    /**
     * Same result as getColumnValue, which returns "" on no match; compare getFirstValue, which
     * returns null instead.
     */
    public String getValue(String table, String column, String whereClause) { return getColumnValue(table, column, whereClause); }

    /**
     * Returns the new row id from SQLiteDatabase.insert, -1 when insert reports a failure, and 0
     * when an exception is thrown and logged.
     */
    public long insertRow(String table, ContentValues values) {
        try {
            return db.insert(table,null, values);
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
            return 0;
        }
    }

    /**
     * Always inserts, with no check for an existing row for this test and user; any exception is
     * dropped silently. Use insertTestJsonIfAbsent to avoid duplicates.
     */
    public void insertTestRecord(String userId, String testId, String jsonString, int isMock, int language, String testName, int totalQuestions, String time, long resumeTime, int testStarted, String categoryId) {
        try {
            ContentValues values = new ContentValues();
            values.put("test_id", testId);
            values.put("user_id", userId);
            values.put("Jsonstring", jsonString);
            values.put("isMock", isMock);
            values.put("language", language);
            values.put("test_name", testName);
            values.put("totalquestions", totalQuestions);
            values.put("time", time);
            values.put("time_to_resume_test", resumeTime);
            values.put("test_started", testStarted);
            values.put("main_cat_id", categoryId);
            db.insert("test_json", null, values);
        } catch (Exception e){}
    }


    /**
     * Inserts only when no test_json row has this test_id and user_id; an existing row is left as
     * it is, not updated with the new JSON. Exceptions are dropped silently.
     */
    public void insertTestJsonIfAbsent(String userId, String mainCategoryId, String testId, String jsonString, int isMock, int language, String testName, int totalQuestions, String time, long resumeTime, int testStarted, int enteredViaAnalysis) {
        try {
            // Uses the private countRows overload with bound arguments, which also stores the
            // result in the static count.
            int isRecord = countRows("test_json", "test_id = ? AND user_id = ?", new String[]{String.valueOf(testId), String.valueOf(userId)});
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "insertTestJson", "isRecord=" + isRecord);
            if (isRecord < 1) {
                ContentValues values = new ContentValues();
                values.put("test_id", testId);
                values.put("user_id", userId);
                values.put("main_cat_id", mainCategoryId);
                values.put("Jsonstring", jsonString);
                values.put("isMock", isMock);
                values.put("language", language);
                values.put("test_name", testName);
                values.put("totalquestions", totalQuestions);
                values.put("time", time);
                values.put("entered_via_analysis", enteredViaAnalysis);
                values.put("time_to_resume_test", resumeTime);
                values.put("test_started", testStarted);
                db.insert("test_json", null, values);
            }
        } catch (Exception e){}
    }
    
    
    /**
     * Same table and columns as insertTestDetail, but the parameters come in a different order:
     * here quesType comes right after sectionNo. Swapping the two methods with the same argument
     * list puts values into the wrong columns.
     */
    public void insertTestDetails(String userId, String testId, int sectionNo, String quesType, String questionId, String answerGiven, String correct, int result, int time) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("test_id", testId);
        values.put("section_no", sectionNo);
        values.put("ques_type", quesType);
        values.put("question_id", questionId);
        values.put("answer_given", answerGiven);
        values.put("correct", correct);
        values.put("result", result);
        values.put("time", time);
        db.insert("test_details",null, values);
    }

    /** One answered question of a finished test, for the result upload (CommonUtil.buildTestResultJson). */
    public void insertTestDetail(String userId, String testId, int sectionNo, String questionId, String answerGiven, String correct, String quesType, int result, int time) {
        // Here quesType comes after correct, unlike insertTestDetails.
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("test_id", testId);
        values.put("section_no", sectionNo);
        values.put("question_id", questionId);
        values.put("answer_given", answerGiven);
        values.put("correct", correct);
        values.put("ques_type", quesType);
        values.put("result", result);
        values.put("time", time);
        db.insert("test_details", null, values);
    }

    /**
     * Adds a row only when this exact test, user and ttakenId triple is absent, so one test can
     * build up several ttaken rows with different ids. Exceptions are dropped silently.
     */
    public void insertTtakenIfAbsent(String userId, String testId, String ttakenId) {
        try {
            int isRecord = countRows("ttaken_table", "test_id = ? AND user_id = ? AND ttakenId = ?", new String[]{String.valueOf(testId), String.valueOf(userId), String.valueOf(ttakenId)});
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "insertTtaken", "isRecord1=" + isRecord);
            if (isRecord < 1) {
                ContentValues values = new ContentValues();
                values.put("test_id", testId);
                values.put("user_id", userId);
                values.put("ttakenId", ttakenId);
                db.insert("ttaken_table", null, values);
            }
        } catch (Exception e){}
    }

    /**
     * Does nothing unless the show_online_test preference is true. Otherwise it updates the ttaken
     * of the row for user, category and test, or inserts one when getTtakenCount reports 0,
     * meaning no row.
     */
    @SuppressLint("Recycle")
    public void saveAnalysis(String userId, String categoryId, String testId, String value) {
        if (PrefsHelper.getBoolean(context, "show_online_test")) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("cat_id", categoryId);
            values.put("test_id", testId);
            values.put("ttaken", value);
            // getTtakenCount parses a stored non-empty ttaken other than "0" with
            // Integer.parseInt, so a stored value such as "abc" throws NumberFormatException out
            // of this method.
            if(getTtakenCount(userId, categoryId, testId) == 0){
                db.insert("is_analysis", null, values);
            }else {
                db.update("is_analysis", values, "user_id = ? AND cat_id = ? AND test_id = ?", new String[]{userId, categoryId, testId});
            }
        }
    }

    /**
     * The third argument is stored in the json column. The row is keyed on user and category;
     * while rows are written only through here, each key keeps a single row.
     */
    public void saveExamLevel(String userId, String categoryId, String examLevelId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = getExamLevelCursor(userId, categoryId);
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("cat_id", categoryId);
        values.put("json", examLevelId);
        // The lookup cursor only decides between insert and update; it is closed after the write.
        if (cursor.getCount() == 0) {
            db.insert("exam_level_service",null, values);
        } else {
            db.update("exam_level_service", values, "user_id = ? AND cat_id = ?", new String[] {userId, categoryId});
        }
        cursor.close();
    }

    /**
     * rawQuery only prepares the statement; stepping the cursor is what runs it, so without
     * moveToNext the DELETE would not take effect.
     */
    @SuppressLint({"Recycle", "Range"})
    public void deleteAnalysis(String userId, String categoryId, String testId) {
        Cursor cursor = helper.getWritableDatabase().rawQuery("DELETE FROM is_analysis WHERE user_id = ? AND cat_id = ? AND test_id = ?", new String[]{String.valueOf(userId), String.valueOf(categoryId), String.valueOf(testId)});
        cursor.moveToNext();
        cursor.close();
    }

    /**
     * Upsert into exam_level_topic_service keyed on user, category, exam level and sub id, with
     * the value stored in json.
     */
    public void saveExamLevelTopic(String userId, String categoryId, String examLevelId, String subId, String value) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("cat_id", categoryId);
        values.put("exam_level_id", examLevelId);
        values.put("sub_id", subId);
        values.put("json", value);

        Cursor cursor = getExamLevelTopicCursor(userId, categoryId, examLevelId, subId);
        if (cursor.getCount() == 0) {
            db.insert("exam_level_topic_service", null, values);
        } else {
            db.update("exam_level_topic_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ?", new String[] {userId, categoryId, examLevelId, subId});
        }
        cursor.close();
    }

    /**
     * Upsert keyed on user, category and exam level. The subLevel argument goes to json and data
     * goes to free_tests.
     */
    public void saveExamSubLevel(String userId, String categoryId, String examLevelId, String subLevel, String data) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("cat_id", categoryId);
        values.put("exam_level_id", examLevelId);
        values.put("json", subLevel);
        values.put("free_tests", data);
        Cursor cursor = getExamSubLevelCursor(userId, categoryId, examLevelId);
        if (cursor.getCount() == 0) {
            db.insert("exam_sub_level_service", null, values);
        } else {
            db.update("exam_sub_level_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ?", new String[]{userId, categoryId, examLevelId});
        }
        cursor.close();
    }

    /**
     * One row per user in online_test: the first call inserts, later calls overwrite data.
     */
    @SuppressLint("Recycle")
    public void saveOnlineTest(String userId, String data) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("data", data);
        Cursor cursor = getOnlineTestCursor(userId);
        if (cursor.getCount() == 0) {
            db.insert("online_test", null, values);
        } else {
            db.update("online_test", values, "user_id = ?", new String[] {userId});
        }
        cursor.close();
    }

    /**
     * Upsert keyed on all five ids, storing pdfList in json. The lookup cursor comes from
     * getPdfListCursor with the same key.
     */
    public void savePdfList(String userId, String category, String examLevelId, String subLevelId, String topicId, String pdfList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("cat_id", category);
        values.put("exam_level_id", examLevelId);
        values.put("sub_id", subLevelId);
        values.put("topic_id", topicId);
        values.put("json", pdfList);
        Cursor cursor = getPdfListCursor(userId, category, examLevelId, subLevelId, topicId);
        if (cursor.getCount() == 0) {
            db.insert("pdf_list_service", null, values);
        } else {
            db.update("pdf_list_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[] {userId, category, examLevelId, subLevelId, topicId});
        }
        cursor.close();
    }

    /**
     * The topicId argument is stored in json. The key is user, category, exam level and sub id;
     * topic id is not part of it.
     */
    public void saveScheduleTopic(String userId, String category, String examLevelId, String subLevelId, String topicId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("cat_id", category);
        values.put("exam_level_id", examLevelId);
        values.put("sub_id", subLevelId);
        values.put("json", topicId);
        Cursor cursor = getScheduleTopicCursor(userId, category, examLevelId, subLevelId);
        if (cursor.getCount() == 0) {
            db.insert("schdule_topic_service", null, values);
        } else {
            db.update("schdule_topic_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ?", new String[] {userId, category, examLevelId, subLevelId});
        }
        cursor.close();
    }

    /**
     * Same five-id upsert as savePdfList, into test_list_service.
     */
    public void saveTestList(String userId, String category, String examLevelId, String subLevelId, String topicId, String testList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("cat_id", category);
        values.put("exam_level_id", examLevelId);
        values.put("sub_id", subLevelId);
        values.put("topic_id", topicId);
        values.put("json", testList);
        Cursor cursor = getTestListCursor(userId, category, examLevelId, subLevelId, topicId);
        if (cursor.getCount() == 0) {
            db.insert("test_list_service", null, values);
        } else {
            db.update("test_list_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[] {userId, category, examLevelId, subLevelId, topicId});
        }
        cursor.close();
    }

    /**
     * Same five-id upsert as savePdfList, into video_list_service.
     */
    public void saveVideoList(String userId, String category, String examLevelId, String subLevelId, String topicId, String videoList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("cat_id", category);
        values.put("exam_level_id", examLevelId);
        values.put("sub_id", subLevelId);
        values.put("topic_id", topicId);
        values.put("json", videoList);
        Cursor cursor = getVideoListCursor(userId, category, examLevelId, subLevelId, topicId);
        if (cursor.getCount() == 0) {
            db.insert("video_list_service", null, values);
        } else {
            db.update("video_list_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[] {userId, category, examLevelId, subLevelId, topicId});
        }
        cursor.close();
    }

    /**
     * The returned cursor is already on its first row (or past the end when empty); the caller
     * must close it. The save methods only read its getCount.
     */
    public Cursor getExamLevelCursor(String userId, String category) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM exam_level_service WHERE user_id = ? AND cat_id = ?", new String[]{String.valueOf(userId), String.valueOf(category)});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Cursor on the first matching row, if any; caller closes it.
     */
    public Cursor getExamSubLevelCursor(String userId, String categoryId, String examLevelId) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM exam_sub_level_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ?", new String[]{String.valueOf(userId), String.valueOf(categoryId), String.valueOf(examLevelId)});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Cursor on the first matching row, if any; caller closes it.
     */
    public Cursor getExamLevelTopicCursor(String userId, String category, String examLevelId, String subLevelId) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM exam_level_topic_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ?", new String[]{String.valueOf(userId), String.valueOf(category), String.valueOf(examLevelId), String.valueOf(subLevelId)});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Cursor on the first matching row, if any; caller closes it.
     */
    public Cursor getScheduleTopicCursor(String userId, String category, String examLevelId, String subLevelId) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM schdule_topic_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ?", new String[]{String.valueOf(userId), String.valueOf(category), String.valueOf(examLevelId), String.valueOf(subLevelId)});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Cursor on the first matching row, if any; caller closes it.
     */
    public Cursor getTestListCursor(String userId, String category, String examLevelId, String subLevelId, String topicId) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM test_list_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[]{String.valueOf(userId), String.valueOf(category), String.valueOf(examLevelId), String.valueOf(subLevelId), String.valueOf(topicId)});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Cursor on the first matching row, if any; caller closes it.
     */
    public Cursor getPdfListCursor(String userId, String category, String examLevelId, String subLevelId, String topicId) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM pdf_list_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[]{String.valueOf(userId), String.valueOf(category), String.valueOf(examLevelId), String.valueOf(subLevelId), String.valueOf(topicId)});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Cursor on the first matching row, if any; caller closes it.
     */
    public Cursor getVideoListCursor(String userId, String category, String examLevelId, String subLevelId, String topicId) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM video_list_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[]{String.valueOf(userId), String.valueOf(category), String.valueOf(examLevelId), String.valueOf(subLevelId), String.valueOf(topicId)});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Cursor on the first matching row, if any; caller closes it.
     */
    public Cursor getOnlineTestCursor(String userId) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM online_test WHERE user_id = ?", new String[]{String.valueOf(userId)});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns the comma-joined viewed list of the lowest-id matching row, read by column position
     * 3, so it depends on the column order of test_view_details. Returns "" when there is no row
     * or when an exception is logged.
     */
    public String getViewedQuestions(String userId, String testId) {
        try {
            String whereClause = " WHERE user_id = ? AND test_id = ?";
            Cursor cursor = rawQuery("select * from test_view_details" + whereClause
                    + " order by id ASC", new String[]{String.valueOf(userId), String.valueOf(testId)});

            // The cursor is closed before the early return and when no row matched.
            if (cursor.moveToNext()) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "Errortarannew " + cursor.getString(0) + "  " + cursor.getString(1) + "  " + cursor.getString(2) + "  " + cursor.getString(3), "");
                String viewed = cursor.getString(3);
                cursor.close();
                return viewed;
            }
            cursor.close();
        } catch (Exception ex) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Errortaran", Log.getStackTraceString(ex));
        }
        return "";
    }

    /**
     * Returns the id of the new tests_sheet row, or -1 if SQLiteDatabase.insert fails; there is no
     * duplicate check on test, user and sheet.
     */
    public Long insertTestsSheet(TestSheet testSheet) {
        ContentValues values = new ContentValues();
        values.put("test_id", testSheet.getTestId());
        values.put("user_id", testSheet.getUserId());
        values.put("lot_id", testSheet.getLotId());
        values.put("sheet_no", testSheet.getSheetNo());
        values.put("upload_status", testSheet.getUploadStatus());
        values.put("imagepath", testSheet.getImagePath());
        values.put("order_id", testSheet.getOrderId());
        values.put("product_id", testSheet.getProductId());
        values.put("proceeded", testSheet.getProceeded());
        return db.insert("tests_sheet", null, values);
    }

    /**
     * Argument positions are passed straight through: the third parameter lands in
     * SQLiteDatabase.query's selection slot (the WHERE clause) and the fourth in its orderBy slot.
     * Caller closes the cursor.
     */
    public Cursor query(String table, String[] columns, String orderBy, String selection) {
        return db.query(false, table, columns, orderBy, null, null, null, selection, null);
    }

    /**
     * Identical call to query, with the same argument placement.
     */
    public Cursor queryTable(String table, String[] columns, String orderBy, String selection) {
        return db.query(false, table, columns, orderBy, null, null, null, selection, null);
    }

    /**
     * "N" when no test_info row matches, the first row's test_attempted when one does, and "" when
     * an exception is swallowed.
     */
    public String getTestAttempted(String testId, String userId) {
        String testAttempted = "";
        try {
            String query = "SELECT test_attempted FROM test_info WHERE test_id = ? AND user_id = ?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(testId), String.valueOf(userId)});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                testAttempted = cursor.getString(0);
            } else {
                testAttempted = "N";
            }
            cursor.close();
        } catch (Exception e) {}
        return testAttempted;
    }

    /**
     * Runs on the db field, so openDatabase must have run; the caller owns and must close the
     * cursor.
     */
    public Cursor rawQuery(String query, String[] selectionArgs) {
        return db.rawQuery(query, selectionArgs);
    }

    /**
     * whereClause is concatenated into the SQL with no bound arguments. The count is the number of
     * rows the SELECT * returns, and it is not written to the static count.
     */
    @SuppressLint("Recycle")
    public int getRowCount(String table, String whereClause) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "getFullCount", "table=" + table+" where="+whereClause);
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT * FROM " + table + " WHERE " + whereClause, null);
        cursor.moveToFirst();
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    /**
     * Same query with no bound arguments, so whereClause must carry its own literal values.
     */
    public int countRows(String table, String whereClause) {
        return countRows(table, whereClause, null);
    }
    /**
     * Delegates to getRowCount, not to countRows, so the static count is left unchanged.
     */
    public int getCount(String table, String whereClause) { return getRowCount(table, whereClause); }

    /**
     * Selects all columns of the matching rows and takes the cursor size as the count. It writes
     * the result into the static count before returning it, so concurrent callers share that
     * field.
     */
    private int countRows(String table, String whereClause, String[] whereArgs) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "getFullCount", "table=" + table+" where="+whereClause);
        Cursor cursor = db.query(false, table, null, whereClause, whereArgs, null, null, null, null);
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getCount();
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "getFullCount", "no=" + count);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * When several rows match, the loop keeps overwriting, so the lot_id returned is the last
     * row's. Returns "" when none match or an exception is logged.
     */
    public String getSubjectiveLotId(String testId, String userId) {
        String lotId = "";
        try {
            Cursor cursor = db.rawQuery("select lot_id from subjective_test where user_id=? and test_id=?", new String[]{userId, testId});
            if (cursor.moveToFirst())
                do {
                    lotId = cursor.getString(0);
                } while (cursor.moveToNext());
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
        return lotId;
    }

    /**
     * Orders by id and returns the lowest-id row's column, or null when nothing matches. The
     * cursor is closed by the finally block on both paths.
     */
    public String getFirstValue(String table, String column, String selection) {
        Cursor cursor = db.query(false, table, new String[]{column}, selection, null, null, null, "id", null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
    /**
     * Delegates to getFirstValue and keeps its null-on-miss result.
     */
    public String getFirstColumnValue(String table, String column, String selection) { return getFirstValue(table, column, selection); }

    /**
     * The groupBy argument is passed in SQLiteDatabase.query's orderBy slot, so it sorts the
     * result rather than grouping it. Returns null when no row matches or when an exception is
     * logged.
     */
    @SuppressLint("Range")
    public String[] getDistinctValues(boolean distinct, String table, String column, String selection, String groupBy) {
        Cursor cursor = null;
        ArrayList<String> distinctValues = new ArrayList<>();
        try {
            cursor = db.query(distinct, table, new String[]{column}, selection, null, null, null, groupBy, null);
            if (cursor.moveToFirst()) {
                do {
                    distinctValues.add(cursor.getString(cursor.getColumnIndex(column)));
                } while (cursor.moveToNext());
                return distinctValues.toArray(new String[cursor.getCount()]);
            }
        } catch (Exception e) {
            Log.e("fhgjdjfjffh", String.valueOf(e.getMessage()));
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Same argument placement as getDistinctValues, reading ints. Null when no row matches;
     * exceptions propagate to the caller.
     */
    @SuppressLint("Range")
    public Integer[] getDistinctIntegers(boolean distinct, String table, String column, String selection, String groupBy) {
        Cursor cursor = null;
        ArrayList<Integer> distinctValues = new ArrayList<>();
        try {
            cursor = db.query(distinct, table, new String[]{column}, selection, null, null, null, groupBy, null);
            if (cursor.moveToFirst()) {
                do {
                    distinctValues.add(cursor.getInt(cursor.getColumnIndex(column)));
                } while (cursor.moveToNext());
                return distinctValues.toArray(new Integer[cursor.getCount()]);
            }
        } finally {
            cursor.close();
        }
        return null;
    }



    /**
     * Copies each audio_table column into a TestItemInfo setter whose name differs from the
     * column: id goes to setTotalTime, section_no to setTestType, audio_link to setName, played to
     * setNumQuestions. Readers must look for these values under those fields. Returns an empty
     * list on no rows or on an exception.
     */
    @SuppressLint("Range")
    public List<TestItemInfo> getAudioList(int sectionNo, String testId, String userId) {
        List<TestItemInfo> auditList = new ArrayList<>();
        try {
            String whereClause = " WHERE section_no = ? AND test_id = ? AND user_id = ?";
            Cursor cursor = rawQuery("select * from audio_table" + whereClause
                    + " order by id ASC", new String[]{String.valueOf(sectionNo), String.valueOf(testId), String.valueOf(userId)});

            if (cursor.moveToFirst()) {
                do {
                    TestItemInfo info = new TestItemInfo();
                    info.setTotalTime(cursor.getInt(cursor.getColumnIndex("id")));
                    info.setLang(cursor.getInt(cursor.getColumnIndex("type")));
                    info.setTtakenId(cursor.getString(cursor.getColumnIndex("test_id")));
                    info.setMobileSiteUrl(cursor.getString(cursor.getColumnIndex("user_id")));
                    info.setTestType(cursor.getInt(cursor.getColumnIndex("section_no")));
                    info.setDate(cursor.getString(cursor.getColumnIndex("instructions")));
                    info.setLink(cursor.getString(cursor.getColumnIndex("video_link")));
                    info.setName(cursor.getString(cursor.getColumnIndex("audio_link")));
                    info.setQuestionIds(cursor.getString(cursor.getColumnIndex("question_id")));
                    info.setLocked(cursor.getInt(cursor.getColumnIndex("ques_no")));
                    info.setHeaderFlag(cursor.getInt(cursor.getColumnIndex("part_no")));
                    info.setNumQuestions(cursor.getInt(cursor.getColumnIndex("played")));
                    auditList.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "DB", auditList.size()+" list size");
        return auditList;
    }


    /**
     * The count(*) query returns one row, so sheetCount is that count; true only when at least one
     * sheet with this number has upload_status '1'.
     */
    public boolean hasSheetUploaded(String testId, String userId, String sheetNo) {
        int sheetCount = 0;
        boolean found = false;
        Cursor cursor = db.rawQuery("select count(*) from tests_sheet where test_id =? and user_id=? and sheet_no=? and upload_status='1'", new String[]{testId, userId, sheetNo});
        if (cursor.moveToFirst())
            do {
                sheetCount = cursor.getInt(0);
            } while (cursor.moveToNext());
        cursor.close();
        if (sheetCount > 0)
            found = true;
        return found;
    }

    /**
     * True when at least one tests_sheet row for this test, user and sheet number had its
     * upload_status changed.
     */
    public boolean updateUploadStatus(TestSheet testSheet) {
        ContentValues values = new ContentValues();
        values.put("upload_status", testSheet.getUploadStatus());
        String whereClause = "test_id=? and user_id=? and sheet_no=?";
        String[] whereArgs = new String[]{String.valueOf(testSheet.getTestId()), String.valueOf(testSheet.getUserId()), String.valueOf(testSheet.getSheetNo())};
        return (db.update("tests_sheet", values, whereClause, whereArgs)) > 0;
    }

    /**
     * Sets the lot id on every sheet of this test and user, whatever the sheet number; true when
     * any row changed.
     */
    public boolean updateLotId(TestSheet testSheet) {
        ContentValues values = new ContentValues();
        values.put("lot_id", testSheet.getLotId());
        String whereClause = "test_id=? and user_id=?";
        String[] whereArgs = new String[]{String.valueOf(testSheet.getTestId()), String.valueOf(testSheet.getUserId())};
        return (db.update("tests_sheet", values, whereClause, whereArgs)) > 0;
    }

    /**
     * True when subjective_test has a row for this user and test; false when none exists or an
     * exception is logged.
     */
    public boolean hasSubjectiveTest(String userId, String testId) {
        int rowCount = 0;
        boolean found = false;
        try {
            Cursor cursor = db.rawQuery("select count(*) from subjective_test where user_id=? and test_id=?", new String[]{userId, testId});
            if (cursor.moveToFirst())
                do {
                    rowCount = cursor.getInt(0);
                } while (cursor.moveToNext());
            if (rowCount > 0)
                found = true;
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
        return found;
    }

    /**
     * Falls back to a read-only handle when a writable one cannot be opened; writes through db
     * then fail at the call site.
     */
    public void openDatabase() {
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            db = helper.getReadableDatabase();
        }
    }

    /**
     * Also false while db is still null, since the resulting exception is caught.
     */
    public boolean isOpen() {
        try {
            return db.isOpen();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The viewed list is stored as one comma-led string per user and test: viewing "5" first
     * stores ",5", then viewing "7" updates it to ",5,7". Duplicates are appended again, not
     * skipped.
     */
    public boolean recordViewedQuestion(String userId, String testId, String questionNumber) {

        try {
            if (getViewedQuestions(userId, testId).isEmpty()) {
                ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("test_id", testId);
                values.put("question_id", ("," + questionNumber));
                db.insert("test_view_details", null, values);
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "Errortaran " + userId + "  " + testId + "  " + questionNumber, "");
            } else {
                ContentValues values = new ContentValues();
                // getViewedQuestions is read a second time here to build the new value, and the
                // update applies to every row for this user and test.
                values.put("question_id", (getViewedQuestions(userId, testId) + "," + questionNumber));
                db.update("test_view_details", values, "user_id = ? AND test_id =?", new String[]{userId, testId});
            }
            return true;
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Errortaran", Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Passing null as the where clause deletes every row; the return value is the number of rows
     * removed.
     */
    public int deleteNotifications() {
        return db.delete("Notifications", null, null);
    }

    /**
     * Keeps at most one JSON row per test and user by deleting before inserting. If the delete
     * throws, the insert is skipped and the error is logged.
     */
    public void saveSubjectiveTempSheets(String testId, String userId, ArrayList<TestSheet> tempSheets) {
        List<TestSheet> sheets = new ArrayList<>();
        for (TestSheet sheet : tempSheets)
            sheets.add(sheet);
        String json = (new Gson()).toJson(sheets);
        ContentValues values = new ContentValues();
        values.put("test_id", testId);
        values.put("user_id", userId);
        values.put("data", json);
        try {
            db.delete("subjective_test_temp_sheets", "test_id=? and user_id=?", new String[]{testId, userId});
            db.insert("subjective_test_temp_sheets", null, values);
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the last matching row's data and turns it back into a list with Gson. Returns null
     * when there is no row, when data is empty, or when parsing fails.
     */
    public List<TestSheet> getTempSheets(String testId, String userId) {
        Gson converter = new Gson();
        Type type = new TypeToken<List<TestSheet>>() {

        }.getType();
        try {
            String sheetListJson = "";
            Cursor cursor = rawQuery("select data from subjective_test_temp_sheets where user_id = ? and test_id = ?", new String[]{userId, testId});
            if (cursor.moveToFirst())
                do {
                    sheetListJson = cursor.getString(0);
                } while (cursor.moveToNext());
            cursor.close();
            if ( !sheetListJson.isEmpty()) {
                List<TestSheet> sheetList = (List<TestSheet>) converter.fromJson(sheetListJson, type);
                return sheetList;
            }
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Deletes run in order; an exception stops the remaining deletes for this test and user.
     */
    public void deleteSubjectiveTest(String testId, String userId) {
        try {
            db.delete("subjective_test", "user_id=? and test_id=?", new String[]{userId, testId});
            db.delete("tests_sheet", "user_id=? and test_id=?", new String[]{userId, testId});
            db.delete("subjective_test_temp_sheets", "user_id=? and test_id=?", new String[]{userId, testId});
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Empties only the eight service-cache tables filled by the save methods above; test, answer
     * and sheet tables stay. A failing statement skips the ones after it without any log.
     */
    public void clearAllTables() {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL ("DELETE from exam_level_service");
            db.execSQL ("DELETE from exam_sub_level_service");
            db.execSQL ("DELETE from exam_level_topic_service");
            db.execSQL ("DELETE from schdule_topic_service");
            db.execSQL ("DELETE from test_list_service");
            db.execSQL ("DELETE from pdf_list_service");
            db.execSQL ("DELETE from video_list_service");
            db.execSQL ("DELETE from online_test");
        } catch (Exception e) {}
    }

    /**
     * The same values are applied to both tables, so every key in values must be a column in
     * tests_sheet and in subjective_test.
     */
    public void updatePaperLot(String testId, String userId, ContentValues values) {
        String selection = "user_id=? and test_id=?";
        String[] selectionArgs = new String[]{userId, testId};
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Error", " paperlot aa gya ");
        try {
            // tests_sheet is updated first; if it throws, subjective_test is not updated.
            db.update("tests_sheet", values, selection, selectionArgs);
            db.update("subjective_test", values, selection, selectionArgs);
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
    }


    // 0 when no analysis row exists, 1 when its ttaken is empty or "0", otherwise the parsed ttaken
    @SuppressLint({"Recycle", "Range"})
    public int getTtakenCount(String userId, String categoryId, String testId) {
        // Example: ttaken "12" gives 12, "" or "0" gives 1, no row gives 0. Callers can tell
        // whether a row exists by comparing the result with 0.
        int result = 0;
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT * FROM is_analysis WHERE user_id = ? AND cat_id = ? AND test_id = ?", new String[]{String.valueOf(userId), String.valueOf(categoryId), String.valueOf(testId)});
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            result = 0;
        } else {
            String value = cursor.getString(cursor.getColumnIndex("ttaken"));
            if (!value.equals("") && !value.equals("0")) {
                result = Integer.parseInt(value);
            } else {
                result = 1;
            }
        }
        cursor.close();
        return result;
    }

    /**
     * "" when no row exists, which callers cannot tell apart from a row holding "".
     */
    @SuppressLint({"Recycle", "Range"})
    public String getTtakenValue(String userId, String categoryId, String testId) {
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT * FROM is_analysis WHERE user_id = ? AND cat_id = ? AND test_id = ?", new String[]{String.valueOf(userId), String.valueOf(categoryId), String.valueOf(testId)});
        cursor.moveToFirst();
        String ttaken = (cursor.getCount() > 0) ? cursor.getString(cursor.getColumnIndex("ttaken")) : "";
        cursor.close();
        return ttaken;
    }

    /**
     * Returns the number of rows changed; selection follows SQLiteDatabase.update, so null updates
     * every row.
     */
    public int updateTable(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(tableName, values, selection, selectionArgs);
    }
    /**
     * Plain alias of updateTable.
     */
    public int update(String table, ContentValues values, String selection, String[] selectionArgs) { return updateTable(table, values, selection, selectionArgs); }

    /**
     * Stores the ttaken id the server handed out for this user's test in ttaken_table, replacing
     * the one kept from an earlier attempt, or adding the row when there is none.
     */
    public void updateTestTakenId(String userId, String testId, String ttakenId) {
        ContentValues values = new ContentValues();
        values.put("ttakenId", ttakenId);
        // When no row was updated, insertTtakenIfAbsent still checks the full triple before
        // inserting.
        if (updateWhere("ttaken_table", values, "user_id = ? AND test_id = ?", new String[]{userId, testId}) == 0)
            insertTtakenIfAbsent(userId, testId, ttakenId);
    }

    /**
     * Readies a test that has no resume_test row for a fresh start: the resume counters,
     * not-visited marks and section timers left by an earlier attempt are removed, so the next
     * start does not read them back.
     */
    public void initTestEntry(String testId, String userId) {
        String[] whereArgs = new String[]{testId, userId};
        deleteRows("resume_question", "test_id = ? AND user_id = ?", whereArgs);
        deleteRows("question_not_visited", "test_id = ? AND user_id = ?", whereArgs);
        deleteRows("sectional_timing", "test_id = ? AND user_id = ?", whereArgs);
    }

    /**
     * The three values are bound as strings; only the given section's timing rows are removed.
     */
    public void deleteSectionalTiming(String testId,String userId, int sectionNo) {
        try {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "DB","deleteFirstRow call sec_no="+sectionNo);
            String deleteQuery = "delete from sectional_timing where " +
                    "test_id = ? AND user_id = ? AND section_no = ?";
            db.execSQL(deleteQuery, new Object[]{String.valueOf(testId), String.valueOf(userId), String.valueOf(sectionNo)});
        } catch (Exception ex) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "DB", Log.getStackTraceString(ex));
        }
    }

    /**
     * Matches with LIKE, so a date containing % or _ acts as a pattern rather than an exact value.
     */
    public void deleteNotificationsByDate(String date) {
        db.delete("Notifications", "date like ?", new String[]{String.valueOf(date)});
    }

    /**
     * The two counts are only logged. Detail rows in audio_table are removed before the section
     * rows.
     */
    public void deleteAudioRecords(String testId, String userId) {
        String where = "test_id = ? AND user_id = ?";
        String[] whereArgs = new String[]{String.valueOf(testId), String.valueOf(userId)};
        int count_main = countRows("audio_section_table", where, whereArgs);
        int count_detail = countRows("audio_table", where, whereArgs);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "deleteAudioRecords", "count_main="+count_main+" count_detail="+count_detail);

        deleteRows("audio_table", where, whereArgs);
        deleteRows("audio_section_table", where, whereArgs);

        CommonUtil.log(CommonUtil.LogLevel.ERROR, "deleteAudioRecords", "deleted table entries");
    }

    /**
     * Returns nothing; the number of deleted rows is dropped.
     */
    public void deleteRows(String table, String where, String[] selectionArgs) {
        db.delete(table, where, selectionArgs);
    }

    /**
     * Same as updateTable; returns the number of rows changed.
     */
    public int updateWhere(String table, ContentValues values, String where, String[] whereArgs) {
        return db.update(table, values, where, whereArgs);
    }
    /**
     * cache_date stores CommonUtil.getDateAfterDays(days) as the expiry point, and cache_expiry
     * stores days itself. The update branch rewrites every row of that cache_type.
     */
    public void setCacheData(int days, String type, String data) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "setCacheData", "inside cache_type="+type);
        int count = countRows("cache_table", "cache_type = ?", new String[]{String.valueOf(type)});

        ContentValues values = new ContentValues();
        values.put("cache_date", CommonUtil.getDateAfterDays(days));
        values.put("cache_expiry", days);
        values.put("cache_type", type);
        values.put("cache_data", data);

        CommonUtil.log(CommonUtil.LogLevel.ERROR, "setCacheData", "count="+count);
        if (count <= 0) {
            insertRow("cache_table", values);
        } else {
            updateWhere("cache_table", values, "cache_type = ?", new String[]{String.valueOf(type)});
        }
    }

    /**
     * Returns the newest row by id whose cache_date is later than CommonUtil.getCurrentDateTime().
     * This works only if both produce strings that compare in time order, since SQLite compares
     * them as text.
     */
    @SuppressLint("Range")
    public String getCacheData(String type) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "getCacheData", "inside cache_type="+type);
        String where = "cache_type = ? AND cache_date > ? ";
        String orderBy = "id";
        String sql = "select * from cache_table" +
                " where " + where +
                " order by " + orderBy+" DESC";
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "getCacheData", "sql="+sql);
        Cursor cursor = rawQuery(sql, new String[]{type, CommonUtil.getCurrentDateTime()});

        // Returns "" on a miss or expiry. The cursor is closed on both paths.
        if (cursor != null && cursor.getCount() > 0) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "checkNotifications", "cursor="+cursor.getCount());
            cursor.moveToFirst();
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "getCacheData", "cursor val=\n" +
                    " id="+cursor.getInt(cursor.getColumnIndex("id"))+"\n" +
                    " date="+cursor.getString(cursor.getColumnIndex("cache_date"))+"\n" +
                    " expiry="+cursor.getInt(cursor.getColumnIndex("cache_expiry"))+"\n" +
                    " type="+cursor.getString(cursor.getColumnIndex("cache_type"))+"\n" +
                    " data="+cursor.getString(cursor.getColumnIndex("cache_data"))+"\n");
            String data = cursor.getString(cursor.getColumnIndex("cache_data"));
            cursor.close();
            return data;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "getCacheData", "else close");
            return "";
        }
    }

}
