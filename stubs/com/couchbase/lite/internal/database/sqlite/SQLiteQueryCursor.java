// A stand-in for Couchbase Lite's native SQLite layer (SQLiteQueryCursor of
// couchbase-lite-java-core 1.4.1), in Java over sqlite-jdbc, because the served natives
// (couchbase-lite-java-sqlite-custom) are for x86 only. It reads the rows of the statement that
// SQLiteQuery.beginQuery() hands it (SQLiteConnection.PreparedStatement, the stand-in's), through
// that statement's sqlite-jdbc ResultSet.
package com.couchbase.lite.internal.database.sqlite;

import com.couchbase.lite.internal.database.cursor.Cursor;
import com.couchbase.lite.internal.database.log.DLog;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLiteQueryCursor implements Cursor {
    private static final String TAG = "SQLiteQueryCursor";

    private final SQLiteQuery mQuery;
    private SQLiteConnection.PreparedStatement mPreparedStatement;
    private boolean isAfterLast = false;
    private final String[] mColumns;

    public SQLiteQueryCursor(SQLiteQuery query) {
        mQuery = query;
        mColumns = query != null ? query.getColumnNames() : new String[0];
    }

    @Override
    public boolean moveToNext() {
        if (mPreparedStatement == null) {
            mPreparedStatement = mQuery.beginQuery();
        }
        if (mPreparedStatement == null) {
            return false;
        }
        boolean hasRow;
        try {
            hasRow = mPreparedStatement.moveToNext();
        } catch (SQLException e) {
            throw SQLiteConnection.toSQLiteException(e, mPreparedStatement.mSql);
        }
        isAfterLast = !hasRow;
        return hasRow;
    }

    @Override
    public boolean isAfterLast() {
        return isAfterLast;
    }

    @Override
    public int getColumnIndex(String columnName) {
        int dot = columnName.lastIndexOf('.');
        if (dot != -1) {
            DLog.e(TAG, "requesting column name with table name -- " + columnName, new Exception());
            columnName = columnName.substring(dot + 1);
        }
        for (int i = 0; i < mColumns.length; i++) {
            if (mColumns[i].equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        int index = getColumnIndex(columnName);
        if (index < 0) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return mColumns[columnIndex];
    }

    @Override
    public String getString(int columnIndex) {
        try {
            return row().getString(columnIndex + 1);
        } catch (SQLException e) {
            throw SQLiteConnection.toSQLiteException(e, mPreparedStatement.mSql);
        }
    }

    @Override
    public int getShort(int columnIndex) {
        return (short) getLong(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return (int) getLong(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        try {
            return row().getLong(columnIndex + 1);
        } catch (SQLException e) {
            throw SQLiteConnection.toSQLiteException(e, mPreparedStatement.mSql);
        }
    }

    @Override
    public float getFloat(int columnIndex) {
        return (float) getDouble(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        try {
            return row().getDouble(columnIndex + 1);
        } catch (SQLException e) {
            throw SQLiteConnection.toSQLiteException(e, mPreparedStatement.mSql);
        }
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        try {
            return row().getBytes(columnIndex + 1);
        } catch (SQLException e) {
            throw SQLiteConnection.toSQLiteException(e, mPreparedStatement.mSql);
        }
    }

    @Override
    public boolean isNull(int columnIndex) {
        try {
            return row().getObject(columnIndex + 1) == null;
        } catch (SQLException e) {
            throw SQLiteConnection.toSQLiteException(e, mPreparedStatement.mSql);
        }
    }

    @Override
    public void close() {
        if (mPreparedStatement != null) {
            mQuery.endQuery(mPreparedStatement);
        }
    }

    private ResultSet row() {
        if (mPreparedStatement == null) {
            throw new IllegalStateException("No prepared statement.");
        }
        if (mPreparedStatement.mResults == null) {
            throw new IllegalStateException("No current row: call moveToNext() first.");
        }
        return mPreparedStatement.mResults;
    }
}
