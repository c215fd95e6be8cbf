package i2l.app.fandom.system;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import i2l.app.fandom.JobTestBase;
import org.junit.Test;

/** The URL cache: leaving the app ages the entries not read in that session. */
public class UrlCacheTest extends JobTestBase {

    private int ttl(String url) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("CACHE_URL_DB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select ttl from URL_DB where id = ?", new String[] {url})) {
            return c.moveToFirst() ? c.getInt(0) : -99;
        } finally {
            db.close();
        }
    }

    @Test
    public void leavingTheAppAgesEntriesNotReadInTheSession() throws Exception {
        String group = "http://127.0.0.1:18080/group/4/fandom-demo";
        String cafe1 = "http://127.0.0.1:18080/cafe/info/2/fandom-demo/1";
        openCafe(); // Aurora Fan Cafe: its info is cached
        host.back();
        host.back(); // the app is left
        assertEquals(3, ttl(group));
        assertEquals(3, ttl(cafe1));

        host.launch(); // this time the cafe is not entered
        host.tap("layoutClose", 0);
        host.waitFor(3000);
        host.tap("layoutSkip", 0);
        host.back();
        assertEquals(3, ttl(group));
        assertEquals(2, ttl(cafe1));
    }
}
