/*
 * Opens the local SQLite database at version 1 and, when the file is first created, fills it by
 * running the bundled SQL script one semicolon-separated statement at a time.
 */
package Dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Scanner;

/** The bus_stops database, created from assets/bus_stops.sql the first time it is opened. */
public class DBConnection extends SQLiteOpenHelper {
	Context context;

	public DBConnection(Context context) {
		super(context, "bus_stops.db", null, 1);
		this.context = context;
	}

	public SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The script is cut at every ';', so no statement may contain one; trimming and skipping
		// empty pieces drops the blank text after the last ';'.
		try (Scanner sql = new Scanner(context.getAssets().open("bus_stops.sql")).useDelimiter(";")) {
			while (sql.hasNext()) {
				String statement = sql.next().trim();
				if (!statement.isEmpty())
					db.execSQL(statement);
			}
		} catch (IOException e) {
			// onCreate cannot throw the checked IOException, so a missing or unreadable script
			// makes the open itself fail.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
