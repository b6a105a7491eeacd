/*
 * Creates and versions a local SQLite file holding per-user test, resume, download,
 * cached-response and notification tables. The file name and schema version are fixed inside the
 * class, so the name and version passed to the constructor have no effect. onCreate issues one
 * CREATE TABLE IF NOT EXISTS statement per table, and onUpgrade drops every user table and calls
 * onCreate, so moving to a higher DATABASE_VERSION discards all stored rows.
 */
package app.testdata;

import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import android.util.Log;

/**
 * SQLiteOpenHelper opens the file lazily and chooses onCreate or onUpgrade by comparing the file's
 * stored version with DATABASE_VERSION.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Database version.
	 */
	 private static final int DATABASE_VERSION = 20;
	 /**
	  * The context the helper was made with.
	  */
	 Context context;
	/**
	 * The name and version arguments are not passed on; every caller gets the same database file
	 * at version 20.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, "classroom_prog.db", factory, DATABASE_VERSION);
        this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One try block covers all statements: the first failing statement stops the rest, tables
		// already created remain, and the error is only logged, so the failure does not reach the
		// caller.
		try {
			// Flag columns default to 'N' and test_type to 1 when an insert omits them; SQLite
			// ignores the sizes in TEXT(1) and INTEGER(5), so they do not limit what is stored.
			String CREATE_TEST_INFO = "CREATE TABLE IF NOT EXISTS test_info (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "user_id TEXT, "
	                + "sas_beta_id TEXT, "
					+ "testxmlid INTEGER, "
	                + "test_id INTEGER, "
					+ "test_name TEXT, "
					+ "totalsections INTEGER, "
					+ "totalquestions INTEGER, "
					+ "totalscore INTEGER, "
					+ "attempted INTEGER, "
					+ "correct INTEGER, "
					+ "score INTEGER, "
					+ "stamptime DATETIME, "
					+ "test_type INTEGER(5) DEFAULT 1, "
					+ "rating TEXT, "								+"comment TEXT, "	+"ttakenId TEXT, language TEXT, DTflag TEXT(1) DEFAULT 'N', " +
					"test_attempted TEXT(1) DEFAULT 'N')";
			
			String CREATE_TEST_DETAILS = "CREATE TABLE IF NOT EXISTS test_details (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id INTEGER," +
	                " section_no INTEGER, ques_type TEXT, question_id TEXT, answer_given TEXT, correct TEXT, result INTEGER, time INTEGER," +
					" DTflag TEXT(1) DEFAULT 'N');";
			
			// test_json keeps a whole test as one Jsonstring text column beside its resume fields;
			// LONG is not a SQLite type keyword, so time_to_resume_test gets numeric affinity
			// under SQLite's type-name rules.
			String CREATE_TEST_JSON = "CREATE TABLE IF NOT EXISTS test_json (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT," +
	                " user_id TEXT, test_name TEXT, main_cat_id TEXT, time TEXT, totalquestions INTEGER," +
					" isMock INTEGER, language INTEGER, test_started INTEGER, time_to_resume_test LONG, entered_via_analysis INTEGER," +
					" Jsonstring TEXT) ";


			String CREATE_TIME_TTAKENTABLE = "CREATE TABLE IF NOT EXISTS ttakenId(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT," +
	                " test_id TEXT, ttakenId TEXT)";

			String CREATE_RESUME_TABLE = "CREATE TABLE IF NOT EXISTS resume_test(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT," +
	                " test_id TEXT, question_id TEXT, answer_given TEXT, language TEXT, time INTEGER, time_left INTEGER," +
					" section_no INTEGER, is_marked INTEGER)";

			String CREATE_COMPLETE_TEST_LIST = "CREATE TABLE IF NOT EXISTS test_list (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, test_name TEXT, category TEXT, cat_id TEXT, subcategory TEXT," +
					" subcat_id TEXT, test_type INTEGER, file_name TEXT, position INTEGER)";

			String CREATE_RESUME_QUESTION_TABLE = "CREATE TABLE IF NOT EXISTS resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT," +
	                " ans_counter INTEGER, section_counter INTEGER, insection_counter INTEGER, user_id TEXT ) ";

			String CREATE_TTAKEN_TABLE = "CREATE TABLE IF NOT EXISTS ttaken_table (id INTEGER PRIMARY KEY AUTOINCREMENT," +
	                " user_id TEXT, ttakenId TEXT, test_id TEXT) ";

			String CREATE_QUESTION_VISITED = "CREATE TABLE IF NOT EXISTS question_not_visited (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT," +
					" question_id INTEGER, section_no INTEGER, ans_counter INTEGER, user_id TEXT,cat_id TEXT ) ";

			String CREATE_SECTIONAl_TIME_TABLE = "CREATE TABLE IF NOT EXISTS sectional_timing (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT," +
	                " user_id TEXT,section_no INTEGER, time_to_resume_test LONG ) ";

			String CREATE_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS cache_table (id INTEGER PRIMARY KEY AUTOINCREMENT, cache_date DATETIME," +
					" cache_expiry INTEGER, cache_type TEXT, cache_data TEXT )";

            String CREATE_AUDIO_TABLE = "CREATE TABLE IF NOT EXISTS audio_table (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, part_no INTEGER," +
					" test_id TEXT, user_id TEXT, section_no INTEGER, instructions TEXT," +
					" video_link TEXT, audio_link TEXT, question_id TEXT, ques_no INTEGER, played INTEGER )";

            String CREATE_AUDIO_SECTION_TABLE = "CREATE TABLE IF NOT EXISTS audio_section_table (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " test_id TEXT, user_id TEXT, section_no INTEGER, video_link TEXT," +
                    " audio_link TEXT, played INTEGER )";

			String CREATE_EXERCISE_TABLE = "CREATE TABLE IF NOT EXISTS tests_sheet (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT," +
					" user_id TEXT, product_id TEXT, order_id TEXT, lot_id TEXT,sheet_no TEXT,upload_status TEXT,imagepath TEXT, " +
					" proceeded TEXT) ";

			String CREATE_MY_DOWNLOAD_TESTS_TABLE = "CREATE TABLE IF NOT EXISTS my_downloaded_tests (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, topic_id INTEGER, topic_name TEXT, test_id INTEGER, test_name TEXT, tab_lot_id INTEGER," +
					" tab_que_count INTEGER, product_id TEXT, order_id TEXT, subject_name TEXT, selected_package TEXT, date TEXT) ";

			String CREATE_SUBJECTIVE_TEST_TABLE = "CREATE TABLE IF NOT EXISTS subjective_test (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT," +
					" user_id TEXT, lot_id TEXT,proceeded TEXT) ";

			String CREATE_SUBJECTIVE_TEST_TEMP_SHEET_TABLE = "CREATE TABLE IF NOT EXISTS subjective_test_temp_sheets (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, user_id TEXT, data TEXT) ";

			String CREATE_SUBJECTS_TABLE = "CREATE TABLE IF NOT EXISTS subjects (id INTEGER PRIMARY KEY AUTOINCREMENT, subject_id TEXT," +
					" subject_name TEXT, imagepath TEXT) ";

			// This and the next statement repeat ttaken_table and resume_question from above with
			// the same columns; IF NOT EXISTS makes the repeats do nothing.
			String CREATE_TTAKENID_TABLE = "CREATE TABLE IF NOT EXISTS ttaken_table (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT," +
					" ttakenId TEXT, test_id TEXT) ";

			String CREATE_RESUME_QUES_TABLE = "CREATE TABLE IF NOT EXISTS resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" test_id TEXT, ans_counter INTEGER, section_counter INTEGER, insection_counter INTEGER, user_id TEXT ) ";
			
			String CREATE_TEST_VIEW_DETAILS_TABLE = "CREATE TABLE IF NOT EXISTS test_view_details (id INTEGER PRIMARY KEY AUTOINCREMENT," +
	                " user_id TEXT, test_id TEXT, question_id TEXT )";


			// The *_service tables from here on share one layout: user_id plus a growing chain of
			// id columns (cat_id, exam_level_id, sub_id, topic_id) as the lookup key and a json
			// text column, with an extra free_tests column on exam_sub_level_service.
			String CREATE_EXAM_LEVEL_TABLE = "CREATE TABLE IF NOT EXISTS exam_level_service (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, cat_id TEXT, json TEXT )";

			String CREATE_EXAM_SUB_LEVEL_TABLE = "CREATE TABLE IF NOT EXISTS exam_sub_level_service (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, cat_id TEXT, exam_level_id TEXT, json TEXT, free_tests TEXT )";

			String CREATE_EXAM_LEVEL_TOPIC_TABLE = "CREATE TABLE IF NOT EXISTS exam_level_topic_service (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, cat_id TEXT, exam_level_id TEXT, sub_id TEXT, json TEXT )";

			String CREATE_SCHEDULE_TOPIC_TABLE = "CREATE TABLE IF NOT EXISTS schdule_topic_service (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, cat_id TEXT, exam_level_id TEXT, sub_id TEXT, json TEXT )";

			String CREATE_TEST_LIST_TABLE = "CREATE TABLE IF NOT EXISTS test_list_service (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, cat_id TEXT, exam_level_id TEXT, sub_id TEXT, topic_id TEXT, json TEXT )";

			String CREATE_PDF_LIST_TABLE = "CREATE TABLE IF NOT EXISTS pdf_list_service (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, cat_id TEXT, exam_level_id TEXT, sub_id TEXT, topic_id TEXT, json TEXT )";

			String CREATE_VIDEO_LIST_TABLE = "CREATE TABLE IF NOT EXISTS video_list_service (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, cat_id TEXT, exam_level_id TEXT, sub_id TEXT, topic_id TEXT, json TEXT )";

			String CREATE_IS_ANALYSIS_TABLE = "CREATE TABLE IF NOT EXISTS is_analysis (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" user_id TEXT, cat_id TEXT, test_id TEXT, ttaken TEXT )";

			String CREATE_ONLINE_TEST_TABLE = "CREATE TABLE IF NOT EXISTS online_test (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, data TEXT )";

			// None of these statements references another table, so their order in the array does
			// not affect creation.
			String[] tables = {CREATE_TEST_INFO, CREATE_TEST_DETAILS, CREATE_TEST_JSON,
					CREATE_TIME_TTAKENTABLE, CREATE_RESUME_TABLE, CREATE_COMPLETE_TEST_LIST, CREATE_RESUME_QUESTION_TABLE, CREATE_TTAKEN_TABLE,
					CREATE_QUESTION_VISITED, CREATE_SECTIONAl_TIME_TABLE, CREATE_CACHE_TABLE, CREATE_AUDIO_TABLE, CREATE_AUDIO_SECTION_TABLE, CREATE_EXERCISE_TABLE,
					CREATE_MY_DOWNLOAD_TESTS_TABLE, CREATE_SUBJECTIVE_TEST_TABLE, CREATE_SUBJECTIVE_TEST_TEMP_SHEET_TABLE, CREATE_SUBJECTS_TABLE,
					CREATE_TTAKENID_TABLE, CREATE_RESUME_QUES_TABLE, CREATE_TEST_VIEW_DETAILS_TABLE, CREATE_EXAM_LEVEL_TABLE,
					CREATE_EXAM_SUB_LEVEL_TABLE, CREATE_EXAM_LEVEL_TOPIC_TABLE, CREATE_SCHEDULE_TOPIC_TABLE, CREATE_TEST_LIST_TABLE,
					CREATE_PDF_LIST_TABLE, CREATE_VIDEO_LIST_TABLE, CREATE_IS_ANALYSIS_TABLE, CREATE_ONLINE_TEST_TABLE};
			

			for (int i = 0; i < tables.length; i++) {
				db.execSQL(tables[i]);	
			}

            // Notifications is created in a second pass after the main array; status defaults to
            // 1, and SQLite ignores the sizes in INTEGER(11), INTEGER(3) and INTEGER(1), storing
            // any integer the column receives.
            String CREATE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS Notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id INTEGER(11), title TEXT, message TEXT, url TEXT, date DATETIME, type INTEGER(3), status INTEGER(1) DEFAULT 1, user_id TEXT)";
            String[] tables2 = {CREATE_NOTIFICATION_TABLE};

			for (int i = 0; i < tables2.length; i++) {
				db.execSQL(tables2[i]);
			}
		}
		catch (Exception e) {
            // The full stack trace is logged at error level and nothing is rethrown.
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
		}
	}

	/**
	 * SQLiteOpenHelper calls this when the file's stored version is lower than DATABASE_VERSION,
	 * so every increase of that constant wipes the data instead of migrating it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table on the open handle; onCreate then recreates them empty.
		List<String> names = new ArrayList<String>();
		// Names come from sqlite_master rather than a fixed list, so tables left by earlier
		// schemas are dropped too; internal sqlite_ tables such as the AUTOINCREMENT counter
		// table, and the android_metadata table Android manages, are kept.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
				+ " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
		// Names are collected and the cursor closed before any DROP runs, so the schema is not
		// altered while the query is still being read.
		try {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String name : names) {
			// Each name is wrapped in double quotes so names that are keywords or hold unusual
			// characters still parse as identifiers.
			db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
		}
		// The drops and the recreation both run on the same handle inside the transaction
		// SQLiteOpenHelper opens around onUpgrade.
		onCreate(db);
	}
}
