/*
 * A Robolectric shadow that replaces two SQLiteDatabase methods. openDatabase builds a real
 * SQLiteDatabase object and stores the path on that object's shadow. rawQuery later reads that
 * path through sqlite-jdbc: each query opens its own connection, runs the statement with string
 * arguments and copies every row into an in-memory MatrixCursor. The returned cursor holds its own
 * copy of the rows, so it outlives the closed connection.
 */
package com.eltelin.lockmarket.weather;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Test shadow: Robolectric has no native SQLite for Linux on Arm, so the tests that read city.db
 * open it with sqlite-jdbc (which has) on every machine. Only the calls CityDB makes.
 */
@Implements(SQLiteDatabase.class)
public class JdbcSQLiteDatabase
{
    /**
     * Database file path, set by openDatabase on the shadow of the object it returns; rawQuery
     * builds its JDBC URL from it.
     */
    private String path;

    @Implementation
    protected static SQLiteDatabase openDatabase(String path, SQLiteDatabase.CursorFactory factory,
            int flags, DatabaseErrorHandler handler)
    {
        // The object is made through its constructor by reflection, with the caller's path, flags,
        // factory and handler; the remaining arguments are fixed at -1 and null.
        SQLiteDatabase db = ReflectionHelpers.callConstructor(SQLiteDatabase.class,
                ClassParameter.from(String.class, path), ClassParameter.from(int.class, flags),
                ClassParameter.from(SQLiteDatabase.CursorFactory.class, factory),
                ClassParameter.from(DatabaseErrorHandler.class, handler),
                ClassParameter.from(int.class, -1), ClassParameter.from(int.class, -1),
                ClassParameter.from(long.class, -1L), ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, null));
        ((JdbcSQLiteDatabase) Shadow.extract(db)).path = path;
        return db;
    }

    @Implementation
    protected Cursor rawQuery(String sql, String[] args)
    {
        try (Connection connection = new org.sqlite.JDBC().connect("jdbc:sqlite:" + path, new Properties());
                PreparedStatement statement = connection.prepareStatement(sql))
        {
            for (int i = 0; args != null && i < args.length; i++)
            {
                // JDBC parameters are 1-based, so args[0] binds the first "?"; a null args array
                // binds nothing.
                statement.setString(i + 1, args[i]);
            }
            ResultSet rows = statement.executeQuery();
            String[] columns = new String[rows.getMetaData().getColumnCount()];
            for (int i = 0; i < columns.length; i++)
            {
                columns[i] = rows.getMetaData().getColumnName(i + 1);
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            while (rows.next())
            {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++)
                {
                    // Every column is copied as a string, so numbers reach the cursor as text.
                    row[i] = rows.getString(i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        catch (SQLException e)
        {
            // Failures surface as SQLiteException, the unchecked exception that Android database
            // callers handle.
            throw new SQLiteException(e.getMessage());
        }
    }
}
