/*
 * Keeps a local SQLite cache of songs, categories and notifications in music.db at schema version
 * 5. The database is opened writable once in the constructor and held in the database field, which
 * every query and write uses. insertCategories and insertSongs map JSON arrays to model objects
 * and write them through insertCategory and insertSong, which replace any row with the same key.
 * The cursorTo* methods map rows back to models for the getters, whose SELECT * gives each mapper
 * every column it looks up. onCreate builds all three tables for a fresh install, and onUpgrade
 * handles only upgrades to version 5.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.webkit.URLUtil;

import app.musicplayer.models.Category;
import app.musicplayer.models.Notification;
import app.musicplayer.models.Song;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicDatabaseHelper extends SQLiteOpenHelper{

    /**
     * Opened in the constructor and shared by every method; this class never closes it.
     */
    public SQLiteDatabase database;
    private static final String DATABASE_NAME = "music.db";
    /**
     * When this is higher than the stored version, onUpgrade runs with both numbers, and onUpgrade
     * acts only when the new version is 5.
     */
    private static final int DATABASE_VERSION = 5;

    public MusicDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase creates or upgrades the file through onCreate or onUpgrade before it
        // returns, so the schema is ready once construction ends.
        database = this.getWritableDatabase();
    }

    /**
     * Deletes by primary key. The id becomes a string bind argument, so a null id fails before the
     * query runs.
     */
    public void deleteNotification(Long id) {
        database.delete("notification","id = ?", new String[]{id.toString()});
    }

    /**
     * Empties songs and categories but leaves the notification table untouched.
     */
    public void clearAll() {


        database.execSQL("DELETE FROM songs");
        database.execSQL("DELETE FROM categories");
    }

    /**
     * Returns one page of categories, highest priority first, and an empty list rather than null
     * when the page has no rows. Example: limit 10 with offset 20 gives the 21st to 30th
     * categories. Both values are ints, so joining them into the SQL needs no quoting.
     */
    public List<Category> getCategories(int limit, int offset) {
        List<Category> categories = new ArrayList<>();
        String sql = " SELECT * FROM categories n ORDER BY n.priority DESC LIMIT "+limit+" OFFSET "+offset+" ";

        Cursor c = database.rawQuery(sql + "", null);
        if (c.moveToFirst()) {
            categories = new ArrayList<>();
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    Category n = cursorToCategory(c);
                    categories.add(n);
                    c.moveToNext();
                }
            }

        }
        c.getCount();
        c.close();
        return categories;
    }

    /**
     * Looks up a category by primary key and returns null when no row matches.
     */
    public Category getCategory(long id) {
        Category category = new Category();
        Cursor c = database.rawQuery("SELECT * FROM categories n WHERE n.id = ?", new String[]{id + ""});
        if (c.moveToFirst()) {
            c.moveToFirst();
            category = cursorToCategory(c);
        }
        int count = c.getCount();
        c.close();

        if (count == 0) {
            return null;
        }
        return category;
    }

    /**
     * Expects the cursor to sit on a row that has every categories column. Category.order comes
     * from the priority column, the column that insertCategory writes it to.
     */
    public final Category cursorToCategory(Cursor c) {
        Category category = new Category();
        category.id = c.getInt(c.getColumnIndex("id"));
        category.imageurl = c.getString(c.getColumnIndex("imageurl"));
        category.title = c.getString(c.getColumnIndex("title"));
        category.brief = c.getString(c.getColumnIndex("brief"));
        category.count = c.getInt(c.getColumnIndex("count"));
        category.order = c.getInt(c.getColumnIndex("priority"));
        // highlight is stored inverted: 0 means highlighted
        category.highlight = c.getInt(c.getColumnIndex("highlight")) == 0;
        // Unlike highlight, active is stored directly: 1 means active.
        category.active = c.getInt(c.getColumnIndex("active")) == 1;
        category.created_at = c.getLong(c.getColumnIndex("created_at"));
        return category;
    }

    /**
     * Maps the row under the cursor; read is true only when the stored value is exactly 1.
     */
    public final Notification cursorToNotification(Cursor c) {
        Notification n = new Notification();
        n.id = c.getLong(c.getColumnIndex("id"));
        n.os_id = c.getString(c.getColumnIndex("os_id"));
        n.title = c.getString(c.getColumnIndex("title"));
        n.message = c.getString(c.getColumnIndex("message"));
        n.content = c.getString(c.getColumnIndex("content"));
        n.type = c.getString(c.getColumnIndex("type"));
        n.url = c.getString(c.getColumnIndex("url"));
        n.audio_id = c.getString(c.getColumnIndex("audio_id"));
        n.image = c.getString(c.getColumnIndex("image"));
        n.read = c.getInt(c.getColumnIndex("read")) == 1;
        n.created_at = c.getLong(c.getColumnIndex("created_at"));

        return n;
    }


    /**
     * Runs only when music.db does not exist yet, and builds the version 5 schema directly, so a
     * fresh install never goes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        // guid is the key, so replace mode overwrites the row of a song whose guid is already
        // stored. The size column holds the song's duration.
        db.execSQL("CREATE TABLE songs (guid TEXT PRIMARY KEY, language TEXT, imageurl TEXT, bigimageurl TEXT, title TEXT, brief TEXT, audiourl TEXT, lyrics TEXT, category_id INTEGER, priority INTEGER, size NUMERIC, is_downloaded INTEGER DEFAULT 0, created_at NUMERIC )");
        // title is UNIQUE as well as id being the key, so in replace mode a category whose title
        // matches a different row's title also deletes that row.
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT, imageurl TEXT, title TEXT UNIQUE, brief TEXT, count INTEGER, priority INTEGER, highlight INTEGER DEFAULT 0, active INTEGER DEFAULT 1, created_at NUMERIC )");
        db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY, os_id TEXT, title TEXT, message TEXT, content TEXT, type TEXT, url TEXT, audio_id TEXT, image TEXT, read INTEGER DEFAULT 0, created_at NUMERIC )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DBUP", "onUpgrade " + oldVersion + " to " + newVersion);
        // Each branch matches one exact starting version and only a target of 5; any other pair,
        // such as 1 to 6, runs no statement.
        if (oldVersion == 1 && newVersion == 5) {
            // the notification table is created here with all of its columns
            db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY, os_id TEXT, title TEXT, message TEXT, content TEXT, type TEXT, url TEXT, audio_id TEXT, image TEXT, read INTEGER DEFAULT 0, created_at NUMERIC )");
            db.execSQL("ALTER TABLE songs ADD COLUMN bigimageurl TEXT DEFAULT ''");
        }

        // From version 2 the notification table already exists, so only its missing columns are
        // added, along with songs.bigimageurl.
        if (oldVersion == 2 && newVersion == 5) {
            db.execSQL("ALTER TABLE songs ADD COLUMN bigimageurl TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE notification ADD COLUMN message TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE notification ADD COLUMN type TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE notification ADD COLUMN audio_id TEXT DEFAULT ''");
        }

        // Version 3 already has bigimageurl, so only three notification columns are added.
        if (oldVersion == 3 && newVersion == 5) {
            db.execSQL("ALTER TABLE notification ADD COLUMN message TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE notification ADD COLUMN type TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE notification ADD COLUMN audio_id TEXT DEFAULT ''");
        }

        // At version 4, only notification.audio_id is missing.
        if (oldVersion == 4 && newVersion == 5) {
            db.execSQL("ALTER TABLE notification ADD COLUMN audio_id TEXT DEFAULT ''");
        }
    }

    /**
     * Counts every notification row, read or not; queryNumEntries returns a long, and the cast
     * keeps its value for counts up to Integer.MAX_VALUE.
     */
    public int getNotificationCount() {
        return (int) DatabaseUtils.queryNumEntries(database, "notification");
    }

    /**
     * Returns null when no song has this guid, otherwise the first matching row mapped by
     * cursorToSong. insertSong also calls this to keep a stored downloaded flag.
     */
    public Song getSong(String guid) {
        Song song = new Song();
        Cursor c = database.rawQuery("SELECT * FROM songs n WHERE n.guid = ?", new String[]{StringUtils.valueOrDefault(guid, "")});
        if (c.moveToFirst()) {
            c.moveToFirst();
            song = cursorToSong(c);
        }
        int count = c.getCount();
        c.close();

        if (count == 0) {
            return null;
        }
        return song;
    }

    /**
     * Lists a category's songs, highest priority first. Unlike getCategories, it returns null
     * rather than an empty list when the category has no songs, so callers must check for null.
     */
    public List<Song> getSongsByCategory(int category_id) {
        List<Song> songs = new ArrayList<>();

        Cursor c = database.rawQuery("SELECT * FROM songs n WHERE n.category_id = ? ORDER BY n.priority DESC", new String[]{category_id + ""});
        if (c.moveToFirst()) {
            songs = new ArrayList<>();
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    Song song = cursorToSong(c);
                    songs.add(song);
                    c.moveToNext();
                }
            }
        }

        int count = c.getCount();
        c.close();
        if (count == 0) {
            return null;
        }
        return songs;
    }

    /**
     * The size column is read into duration, the reverse of the mapping in insertSong, and
     * is_downloaded is true only for a stored 1.
     */
    public final Song cursorToSong(Cursor c) {
        Song song = new Song();
        song.guid = c.getString(c.getColumnIndex("guid"));
        song.language = c.getString(c.getColumnIndex("language"));
        song.imageurl = c.getString(c.getColumnIndex("imageurl"));
        song.bigimageurl = c.getString(c.getColumnIndex("bigimageurl"));
        song.title = c.getString(c.getColumnIndex("title"));
        song.brief = c.getString(c.getColumnIndex("brief"));
        song.audiourl = c.getString(c.getColumnIndex("audiourl"));
        song.lyrics = c.getString(c.getColumnIndex("lyrics"));
        song.category_id = c.getInt(c.getColumnIndex("category_id"));
        song.order = c.getInt(c.getColumnIndex("priority"));
        song.duration = c.getLong(c.getColumnIndex("size"));
        song.is_downloaded = c.getInt(c.getColumnIndex("is_downloaded")) == 1;
        song.created_at = c.getLong(c.getColumnIndex("created_at"));
        return song;
    }

    /**
     * Each element is parsed inside its own try, so a missing or mistyped field skips only that
     * category and the loop goes on to the next one. created_at is the local insert time, not a
     * value from the JSON.
     */
    public void insertCategories(JSONArray categories_json) {
        for (int c = 0; c < categories_json.length(); c++) {
            try {
                JSONObject category_json = categories_json.getJSONObject(c);

                Category category = new Category();
                category.id = category_json.getInt("id");
                category.title = category_json.getString("title");
                category.brief = category_json.getString("brief");
                category.imageurl = category_json.getString("imageurl");
                category.highlight = category_json.getBoolean("highlight");
                // The JSON order field becomes Category.order, which insertCategory writes to the
                // priority column.
                category.order = category_json.getInt("order");
                category.active = category_json.getBoolean("active");
                category.created_at = System.currentTimeMillis();
                insertCategory(category);

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Parses and stores each song in turn; a JSONException or a blank audiourl drops only that
     * element. guid is declared outside the loop so the catch block can log it.
     */
    public void insertSongs(JSONArray songs_json) {
        String guid = "";
        for (int c = 0; c < songs_json.length(); c++) {

            try {
                JSONObject song_json = songs_json.getJSONObject(c);
                Song song = new Song();
                guid = song_json.getString("guid");
                song.guid = guid;
                song.language = song_json.getString("language");
                song.imageurl = song_json.getString("imageurl");
                song.bigimageurl = song_json.getString("bigimageurl");
                song.title = song_json.getString("title");
                song.brief = song_json.getString("brief");

                String audiourl = song_json.getString("audiourl");
                // A whitespace-only URL counts as missing: the song is logged and skipped with
                // continue, so it is never inserted.
                if(audiourl.trim().isEmpty()) {
                    CrashlyticsLogger.DEFAULT.logError("Missing Audio Url for "+guid);
                    DebugLog.log("DLOG","Missing Audio Url for - "+guid);
                    continue;

                } else {
                    // keep only the path of a full URL, without its leading slash
                    if(URLUtil.isValidUrl(audiourl)) {
                        try {
                            URL aURL = new URL(audiourl);
                            audiourl = aURL.getPath();
                            audiourl = audiourl.substring(1);
                        } catch (Exception e) {
                            DebugLog.log("DLOG","Error in url");
                        }
                    }
                }

                song.audiourl = audiourl;
                song.lyrics = song_json.getString("lyrics");
                song.category_id = song_json.getInt("category_id");
                song.order = song_json.getInt("order");
                // The JSON duration goes into Song.duration, which insertSong writes to the size
                // column.
                song.duration = song_json.getLong("duration");
                song.created_at = System.currentTimeMillis();
                insertSong(song);
            } catch (JSONException e) {
                CrashlyticsLogger.DEFAULT.logError("JSONException for "+guid);
                e.printStackTrace();
                DebugLog.log("DLOG","Failed parsing - "+guid+" due to "+e.getLocalizedMessage());

            }
        }
    }

    /**
     * Finds the notification with this os_id, sets read, and writes it back through
     * insertNotification, which replaces the row with the same id. Returns true when no row
     * matches, and false only when an exception is raised along the way.
     */
    public boolean markNotificationRead(String os_id) {
        try {
            Notification notification = new Notification();
            Cursor c = database.rawQuery("SELECT * FROM notification n WHERE n.os_id = ?", new String[]{os_id + ""});
            if (c.moveToFirst()) {
                c.moveToFirst();
                notification = cursorToNotification(c);
            }
            int count = c.getCount();
            c.close();

            if (count == 0) {
                return true;
            }

            if(notification.os_id.equalsIgnoreCase(os_id)) {
                notification.read = true;
                insertNotification(notification);
            }
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Writes a category in replace mode: 4 | 1 equals 5, SQLiteDatabase's CONFLICT_REPLACE, so a
     * row that clashes on id or title is deleted and this one is inserted.
     */
    public void insertCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("id", category.id);
        values.put("imageurl", category.imageurl);
        values.put("title", category.title);
        values.put("brief", category.brief);
        values.put("count", category.count);
        values.put("priority", category.order);
        // Stored inverted, as cursorToCategory expects: true becomes 0 and false becomes 1.
        values.put("highlight", category.highlight ? 0 : 1);
        values.put("active", category.active ? 1 : 0);
        values.put("created_at", category.created_at);
        database.insertWithOnConflict("categories", null, values, 4 | 1);
    }

    /**
     * Replace mode keyed on id. markNotificationRead relies on this to overwrite the existing row
     * with the updated read flag.
     */
    public void insertNotification(Notification notification) {
        ContentValues values = new ContentValues();
        values.put("id", notification.id);
        values.put("os_id", notification.os_id);
        values.put("title", notification.title);
        values.put("message", notification.message);
        values.put("content", notification.content);
        values.put("type", notification.type);
        values.put("url", notification.url);
        values.put("audio_id", notification.audio_id);
        values.put("image", notification.image);
        values.put("read", notification.read ? 1 : 0);
        values.put("created_at", notification.created_at);
        database.insertWithOnConflict("notification", null, values, 4 | 1);
    }

    /**
     * insertSongs calls this once per element; the getSong lookup below makes each write a read
     * followed by a replace on guid.
     */
    public void insertSong(Song song) {
        ContentValues values = new ContentValues();
        values.put("guid", song.guid);
        values.put("language", song.language);
        values.put("imageurl", song.imageurl);
        values.put("bigimageurl", song.bigimageurl);
        values.put("title", song.title);
        values.put("brief", song.brief);
        values.put("audiourl", song.audiourl);
        values.put("lyrics", song.lyrics);
        values.put("category_id", song.category_id);
        values.put("priority", song.order);
        // The duration goes into the size column, where cursorToSong reads it back.
        values.put("size", song.duration);
        values.put("is_downloaded", song.is_downloaded ? 1 : 0);
        values.put("created_at", song.created_at);
        // A re-sync keeps the downloaded state that the stored row already has.
        Song stored = getSong(song.guid);
        // Example: a stored row with is_downloaded 1 and an incoming Song with false still ends up
        // as 1; when the stored value is 0, the incoming value is written.
        if (stored != null && stored.is_downloaded)
            values.put("is_downloaded", 1);
        // Replace mode keyed on guid: every column but a kept is_downloaded is overwritten with
        // this Song's values.
        database.insertWithOnConflict("songs", null, values, 4 | 1);
    }
}
