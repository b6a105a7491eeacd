/*
 * Exercises the app's local SQLite helper under Robolectric. Each test writes rows through the
 * helper's insert and update methods, then reads them back through count and single-value lookups.
 * Together they pin down duplicate handling, the reset of a test entry, cache expiry and what a
 * schema upgrade does. The shared WHERE string picks test 7 for user u1, so rows for other users
 * or tests are noise the lookups must ignore. openDatabase must run before any query, so it is
 * called on every instance, including the extra ones built in the upgrade test.
 */
package app.testdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class TestDatabaseTest {
    /**
     * Values are quoted literals, not bound arguments, because getCount, getFirstColumnValue and
     * getValue take a raw selection string; the rows below put every value as a string.
     */
    private static final String WHERE = "test_id = '7' AND user_id = 'u1'";
    private Context context;
    private TestDatabase db;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        db = new TestDatabase(context);
        // Opened before each test body, since every helper method used below reads or writes the
        // open database.
        db.openDatabase();
    }

    /**
     * Builds ContentValues from alternating key and value arguments: row("a", "1", "b", "2") puts
     * a=1 and b=2. Arguments must come in pairs, or reading keyValues[i + 1] for the last key runs
     * past the array and throws ArrayIndexOutOfBoundsException.
     */
    private ContentValues row(String... keyValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2)
            values.put(keyValues[i], keyValues[i + 1]);
        return values;
    }

    @Test
    public void storedTestJsonAndCountersAreReadBackForResume() {
        db.insertTestJsonIfAbsent("u1", "c1", "7", "{\"q\":1}", 1, 1, "Mock 1", 10, "0:30", 1800L, 0, 0);
        // Same user and test as the line above, so this call is dropped: the count stays 1 and the
        // first JSON is kept.
        db.insertTestJsonIfAbsent("u1", "c1", "7", "{\"q\":2}", 1, 1, "Mock 1", 10, "0:30", 1800L, 0, 0);
        // Shares the test id but not the user, so WHERE excludes this row from the count.
        db.insertTestJsonIfAbsent("u2", "c1", "7", "{\"other\":1}", 1, 1, "Mock 1", 10, "0:30", 1800L, 0, 0);
        assertEquals(1, db.getCount("test_json", WHERE));
        assertEquals("{\"q\":1}", db.getFirstColumnValue("test_json", "Jsonstring", WHERE));
        // The long 1800L comes back as the text "1800", because getFirstColumnValue returns a
        // string.
        assertEquals("1800", db.getFirstColumnValue("test_json", "time_to_resume_test", WHERE));

        db.insertRow("resume_question", row("test_id", "7", "user_id", "u1", "ans_counter", "4", "section_counter", "1", "insection_counter", "2"));
        // The ? placeholders are bound in order from the array: u1 for user_id, then 7 for
        // test_id.
        db.updateWhere("resume_question", row("ans_counter", "5"), "user_id= ? AND test_id= ?", new String[]{"u1", "7"});
        assertEquals("5", db.getFirstColumnValue("resume_question", "ans_counter", "user_id= 'u1' AND test_id= '7'"));
        // The update named only ans_counter, so the other counters of the row keep their inserted
        // values.
        assertEquals("2", db.getFirstColumnValue("resume_question", "insection_counter", "user_id= 'u1' AND test_id= '7'"));

        // A fresh start clears the leftover counters but keeps the downloaded test.
        db.insertRow("sectional_timing", row("test_id", "7", "user_id", "u1", "section_no", "1", "time_to_resume_test", "60"));
        db.initTestEntry("7", "u1");
        // Both counter tables lose their rows for this user and test, while the test_json row
        // checked next survives.
        assertEquals(0, db.getCount("resume_question", WHERE));
        assertEquals(0, db.getCount("sectional_timing", WHERE));
        assertEquals(1, db.getCount("test_json", WHERE));
    }

    @Test
    public void ttakenIdIsStoredOncePerTestAndReplacedByANewOne() {
        db.updateTestTakenId("u1", "7", "100");
        db.insertTtakenIfAbsent("u1", "7", "100");
        assertEquals("100", db.getValue("ttaken_table", "ttakenId", WHERE));
        // A second id replaces the first in place instead of adding a row, so the count stays 1
        // and the value reads 101.
        db.updateTestTakenId("u1", "7", "101");
        assertEquals(1, db.getCount("ttaken_table", WHERE));
        assertEquals("101", db.getValue("ttaken_table", "ttakenId", WHERE));

        // The ttaken counters below are exercised only with this preference set to true.
        PrefsHelper.putBoolean(context, "show_online_test", true);
        assertEquals(0, db.getTtakenCount("u1", "c1", "7"));
        db.saveAnalysis("u1", "c1", "7", "0");
        // Saving "0" reads back as a count of 1, while saving "3" below reads back as 3.
        assertEquals(1, db.getTtakenCount("u1", "c1", "7"));
        db.saveAnalysis("u1", "c1", "7", "3");
        assertEquals(3, db.getTtakenCount("u1", "c1", "7"));
        // getTtakenValue gives the last saved value as text.
        assertEquals("3", db.getTtakenValue("u1", "c1", "7"));
    }

    @Test
    public void notificationsAreDeletedByDate() {
        db.insertRow("Notifications", row("title", "a", "date", "2024-03-05 10:00:00", "user_id", "u1"));
        db.insertRow("Notifications", row("title", "b", "date", "2024-03-06 09:00:00", "user_id", "u1"));
        // Matches the stored date text exactly, so only the first row goes and the row with the
        // other timestamp stays.
        db.deleteNotificationsByDate("2024-03-05 10:00:00");
        // A null projection returns every column; the rows come newest id first.
        Cursor cursor = db.query("Notifications", null, "user_id = 'u1'", "id DESC");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("b", cursor.getString(cursor.getColumnIndex("title")));
        cursor.close();
        // deleteNotifications returns how many rows it removed, here the one survivor.
        assertEquals(1, db.deleteNotifications());
    }

    @Test
    public void firstColumnLookupTakesTheLowestIdMatchingTheWhere() {
        // Inserted first but for test 8, so it does not match WHERE; of the two matching rows, the
        // english one has the lower id.
        db.insertRow("test_info", row("test_id", "8", "user_id", "u1", "language", "hindi"));
        db.insertRow("test_info", row("test_id", "7", "user_id", "u1", "language", "english"));
        db.insertRow("test_info", row("test_id", "7", "user_id", "u1", "language", "hindi"));
        assertEquals("english", db.getFirstColumnValue("test_info", "language", WHERE));
        // DTflag was never set on these rows, so "N" is what the column holds by default.
        assertEquals("N", db.getFirstColumnValue("test_info", "DTflag", WHERE));
        // With no matching row, getFirstColumnValue returns null whereas getValue returns an empty
        // string, so a caller must check each one differently.
        assertNull(db.getFirstColumnValue("test_info", "language", "test_id = '9'"));
        assertEquals("", db.getValue("test_info", "language", "test_id = '9'"));
    }

    @Test
    public void cachedDataIsServedOnlyUntilItExpires() {
        // The first argument is a lifetime; with 1, a second write for the same key replaces the
        // first.
        db.setCacheData(1, "exam_levels", "[1]");
        db.setCacheData(1, "exam_levels", "[2]");
        assertEquals("[2]", db.getCacheData("exam_levels"));
        // A lifetime of -1 leaves the entry already expired, so the read gives an empty string
        // instead of [3].
        db.setCacheData(-1, "exam_levels", "[3]");
        assertEquals("", db.getCacheData("exam_levels"));
    }

    @Test
    public void anUpgradeEmptiesTheTablesAndLaterWritesStay() {
        db.insertRow("Notifications", row("title", "old", "user_id", "u1"));
        // Opens the same file directly and stores version 19, so the next helper sees an older
        // schema and runs its upgrade; this relies on the helper's own version being above 19.
        SQLiteDatabase older = SQLiteDatabase.openDatabase(context.getDatabasePath("classroom_prog.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        older.setVersion(19);
        // Closed so the new helper opens the file on its own.
        older.close();

        TestDatabase upgraded = new TestDatabase(context);
        upgraded.openDatabase();
        // The upgrade emptied Notifications, so the row written before it is gone.
        assertEquals(0, upgraded.getCount("Notifications", "user_id = 'u1'"));
        upgraded.insertRow("Notifications", row("title", "new", "user_id", "u1"));

        // A second open finds the current version and does not upgrade again, so the row written
        // after the upgrade is still there.
        TestDatabase reopened = new TestDatabase(context);
        reopened.openDatabase();
        assertEquals("new", reopened.getValue("Notifications", "title", "user_id = 'u1'"));
    }
}
