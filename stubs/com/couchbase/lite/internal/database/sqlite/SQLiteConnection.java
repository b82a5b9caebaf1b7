// A stand-in for Couchbase Lite's native SQLite layer (SQLiteConnection of
// couchbase-lite-java-core 1.4.1), in Java over sqlite-jdbc, because the served natives
// (couchbase-lite-java-sqlite-custom) are for x86 only. It has the members that the connection
// pool, SQLiteSession, SQLiteQueryCursor and the storage engine's connection listener call; each
// connection is one sqlite-jdbc connection in auto-commit mode, so that the BEGIN / COMMIT /
// ROLLBACK statements SQLiteSession issues govern the transactions as they do natively. No
// statement cache: a statement is prepared when acquired and closed when released. Left out, as
// only SQLiteDebug calls them: dump(), dumpUnsafe(), collectDbStats(), collectDbStatsUnsafe().
package com.couchbase.lite.internal.database.sqlite;

import com.couchbase.lite.internal.database.CancellationSignal;
import com.couchbase.lite.internal.database.log.DLog;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteAbortException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteAccessPermException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteBindOrColumnIndexOutOfRangeException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteBlobTooBigException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteCantOpenDatabaseException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteConstraintException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteDatabaseCorruptException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteDatabaseLockedException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteDatatypeMismatchException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteDiskIOException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteDoneException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteFullException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteMisuseException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteOutOfMemoryException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteReadOnlyDatabaseException;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteTableLockedException;
import com.couchbase.lite.internal.database.util.DatabaseUtils;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteOpenMode;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SQLiteConnection {
    private static final String TAG = "SQLiteConnection";

    /** Handles stand in for the native pointers; the collators find a connection by its handle. */
    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Connection> sOpenConnections = new ConcurrentHashMap<>();

    private final SQLiteDatabaseConfiguration mConfiguration;
    private final SQLiteConnectionListener mConnectionListener;
    private final int mConnectionId;
    private final boolean mIsPrimaryConnection;
    private final boolean mIsReadOnlyConnection;

    private Connection mConnection;
    private long mConnectionPtr;
    private boolean mOnlyAllowReadOnlyOperations;
    private volatile String mCurrentSql;

    private SQLiteConnection(SQLiteConnectionPool pool, SQLiteDatabaseConfiguration configuration,
                             SQLiteConnectionListener listener, int connectionId, boolean primaryConnection) {
        mConfiguration = new SQLiteDatabaseConfiguration(configuration);
        mConnectionListener = listener;
        mConnectionId = connectionId;
        mIsPrimaryConnection = primaryConnection;
        mIsReadOnlyConnection = (configuration.openFlags & SQLiteDatabase.OPEN_READONLY) != 0;
    }

    static SQLiteConnection open(SQLiteConnectionPool pool, SQLiteDatabaseConfiguration configuration,
                                 SQLiteConnectionListener listener, int connectionId, boolean primaryConnection) {
        SQLiteConnection connection = new SQLiteConnection(pool, configuration, listener, connectionId,
                primaryConnection);
        try {
            connection.open();
            return connection;
        } catch (SQLiteException e) {
            connection.dispose();
            throw e;
        }
    }

    /** The sqlite-jdbc connection behind a handle from {@link #getConnectionHandle()}, or null. */
    public static Connection getJdbcConnection(long connectionHandle) {
        // The library's class has no such lookup. dispose removes the entry before it closes the
        // connection, so the handle of a closed connection gives null.
        return sOpenConnections.get(connectionHandle);
    }

    void close() {
        dispose();
    }

    private void open() {
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(mIsReadOnlyConnection);
        if ((mConfiguration.openFlags & SQLiteDatabase.CREATE_IF_NECESSARY) == 0) {
            config.resetOpenMode(SQLiteOpenMode.CREATE);
        }
        try {
            mConnection = config.createConnection("jdbc:sqlite:" + mConfiguration.path);
        } catch (SQLException e) {
            throw new SQLiteCantOpenDatabaseException("Could not open database '" + mConfiguration.label
                    + "': " + e.getMessage());
        }
        mConnectionPtr = sNextHandle.getAndIncrement();
        sOpenConnections.put(mConnectionPtr, mConnection);

        if (mConnectionListener != null) {
            mConnectionListener.onOpen(this);
        }
        setForeignKeyModeFromConfiguration();
        setWalModeFromConfiguration();
        setJournalSizeLimit();
        setAutoCheckpointInterval();
    }

    private void dispose() {
        if (mConnection == null) {
            return;
        }
        sOpenConnections.remove(mConnectionPtr);
        try {
            mConnection.close();
        } catch (SQLException e) {
            DLog.w(TAG, "Closing '" + mConfiguration.label + "' failed: " + e.getMessage());
        }
        mConnection = null;
        mConnectionPtr = 0;
        if (mConnectionListener != null) {
            mConnectionListener.onClose(this);
        }
    }

    private void setAutoCheckpointInterval() {
        if (!mConfiguration.isInMemoryDb() && !mIsReadOnlyConnection) {
            setPragmaLong("wal_autocheckpoint", SQLiteGlobal.getWALAutoCheckpoint());
        }
    }

    private void setJournalSizeLimit() {
        if (!mConfiguration.isInMemoryDb() && !mIsReadOnlyConnection) {
            setPragmaLong("journal_size_limit", SQLiteGlobal.getJournalSizeLimit());
        }
    }

    private void setForeignKeyModeFromConfiguration() {
        if (!mIsReadOnlyConnection) {
            setPragmaLong("foreign_keys", mConfiguration.foreignKeyConstraintsEnabled ? 1 : 0);
        }
    }

    private void setPragmaLong(String pragma, long value) {
        if (executeForLong("PRAGMA " + pragma, null, null) != value) {
            execute("PRAGMA " + pragma + "=" + value, null, null);
        }
    }

    private void setWalModeFromConfiguration() {
        if (!mConfiguration.isInMemoryDb() && !mIsReadOnlyConnection) {
            if ((mConfiguration.openFlags & SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING) != 0) {
                setJournalMode("WAL");
                setSyncMode(SQLiteGlobal.getWALSyncMode());
            } else {
                setJournalMode(SQLiteGlobal.getDefaultJournalMode());
                setSyncMode(SQLiteGlobal.getDefaultSyncMode());
            }
        }
    }

    private void setSyncMode(String newValue) {
        String value = executeForString("PRAGMA synchronous", null, null);
        if (!canonicalizeSyncMode(value).equalsIgnoreCase(canonicalizeSyncMode(newValue))) {
            execute("PRAGMA synchronous=" + newValue, null, null);
        }
    }

    private static String canonicalizeSyncMode(String value) {
        if ("0".equals(value)) {
            return "OFF";
        } else if ("1".equals(value)) {
            return "NORMAL";
        } else if ("2".equals(value)) {
            return "FULL";
        }
        return value;
    }

    private void setJournalMode(String newValue) {
        String value = executeForString("PRAGMA journal_mode", null, null);
        if (value.equalsIgnoreCase(newValue)) {
            return;
        }
        try {
            if (newValue.equalsIgnoreCase(executeForString("PRAGMA journal_mode=" + newValue, null, null))) {
                return;
            }
        } catch (SQLiteDatabaseLockedException e) {
            // as below
        }
        DLog.w(TAG, "Could not change the database journal mode of '" + mConfiguration.label + "' from '"
                + value + "' to '" + newValue + "'. Proceeding without changing the journal mode.");
    }

    void reconfigure(SQLiteDatabaseConfiguration configuration) {
        mOnlyAllowReadOnlyOperations = false;
        boolean foreignKeyModeChanged = configuration.foreignKeyConstraintsEnabled
                != mConfiguration.foreignKeyConstraintsEnabled;
        boolean walModeChanged = ((configuration.openFlags ^ mConfiguration.openFlags)
                & SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING) != 0;
        mConfiguration.updateParametersFrom(configuration);
        if (foreignKeyModeChanged) {
            setForeignKeyModeFromConfiguration();
        }
        if (walModeChanged) {
            setWalModeFromConfiguration();
        }
    }

    void setOnlyAllowReadOnlyOperations(boolean readOnly) {
        mOnlyAllowReadOnlyOperations = readOnly;
    }

    public int getConnectionId() {
        return mConnectionId;
    }

    public boolean isPrimaryConnection() {
        return mIsPrimaryConnection;
    }

    public long getConnectionHandle() {
        return mConnectionPtr;
    }

    public Locale getLocale() {
        return mConfiguration.locale;
    }

    public void prepare(String sql, SQLiteStatementInfo outStatementInfo) {
        PreparedStatement statement = acquirePreparedStatement(sql);
        try {
            if (outStatementInfo != null) {
                outStatementInfo.numParameters = statement.mNumParameters;
                outStatementInfo.readOnly = statement.mReadOnly;
                outStatementInfo.columnNames = statement.getColumnNames();
            }
        } finally {
            releasePreparedStatement(statement);
        }
    }

    public void execute(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        PreparedStatement statement = acquireBoundStatement(sql, bindArgs, cancellationSignal);
        try {
            statement.mStatement.execute();
        } catch (SQLException e) {
            throw toSQLiteException(e, sql);
        } finally {
            releasePreparedStatement(statement);
        }
    }

    public long executeForLong(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        PreparedStatement statement = acquireBoundStatement(sql, bindArgs, cancellationSignal);
        try {
            if (!statement.moveToNext()) {
                throw noRow(sql);
            }
            return statement.mResults.getLong(1);
        } catch (SQLException e) {
            throw toSQLiteException(e, sql);
        } finally {
            releasePreparedStatement(statement);
        }
    }

    public String executeForString(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        PreparedStatement statement = acquireBoundStatement(sql, bindArgs, cancellationSignal);
        try {
            if (!statement.moveToNext()) {
                throw noRow(sql);
            }
            return statement.mResults.getString(1);
        } catch (SQLException e) {
            throw toSQLiteException(e, sql);
        } finally {
            releasePreparedStatement(statement);
        }
    }

    /** A one-row query that gave no row fails as it does natively (SQLITE_DONE). */
    private static SQLiteDoneException noRow(String sql) {
        return new SQLiteDoneException("No row returned by: " + sql);
    }

    public int executeForChangedRowCount(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        PreparedStatement statement = acquireBoundStatement(sql, bindArgs, cancellationSignal);
        try {
            // A statement that returns rows counts 0 changed rows here. The library's native
            // execute methods refuse such a statement instead and tell the caller to run it as a
            // query.
            return statement.mStatement.execute() ? 0 : statement.mStatement.getUpdateCount();
        } catch (SQLException e) {
            throw toSQLiteException(e, sql);
        } finally {
            releasePreparedStatement(statement);
        }
    }

    /** The new row's id, or -1 when the statement changed no row (e.g. an ignored conflict). */
    public long executeForLastInsertedRowId(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        PreparedStatement statement = acquireBoundStatement(sql, bindArgs, cancellationSignal);
        try {
            if (statement.mStatement.execute() || statement.mStatement.getUpdateCount() <= 0) {
                return -1;
            }
            try (Statement query = mConnection.createStatement();
                 ResultSet rows = query.executeQuery("SELECT last_insert_rowid()")) {
                return rows.next() ? rows.getLong(1) : -1;
            }
        } catch (SQLException e) {
            throw toSQLiteException(e, sql);
        } finally {
            releasePreparedStatement(statement);
        }
    }

    /** A bound statement for a cursor, run by its first moveToNext(); released by the next method. */
    public PreparedStatement executePrepareStatementNoRelease(String sql, Object[] bindArgs) {
        return acquireBoundStatement(sql, bindArgs, null);
    }

    public void executeReleasePrepareStatement(PreparedStatement statement) {
        if (statement == null) {
            throw new IllegalArgumentException("statement must no be null.");
        }
        releasePreparedStatement(statement);
    }

    private PreparedStatement acquireBoundStatement(String sql, Object[] bindArgs,
                                                    CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            // The signal is checked only here, before the statement starts, so a cancel that comes
            // during execution does not stop it. The library's class attaches the signal for the
            // whole run, and cancelling there interrupts the running statement.
            cancellationSignal.throwIfCanceled();
        }
        PreparedStatement statement = acquirePreparedStatement(sql);
        try {
            throwIfStatementForbidden(statement);
            bindArguments(statement, bindArgs);
            return statement;
        } catch (RuntimeException e) {
            releasePreparedStatement(statement);
            throw e;
        }
    }

    private PreparedStatement acquirePreparedStatement(String sql) {
        if (sql == null) {
            throw new IllegalArgumentException("sql must not be null.");
        }
        if (mConnection == null) {
            throw new SQLiteMisuseException("The connection to '" + mConfiguration.label + "' is closed.");
        }
        PreparedStatement statement = new PreparedStatement();
        statement.mSql = sql;
        statement.mType = DatabaseUtils.getSqlStatementType(sql);
        // sqlite-jdbc tells no sqlite3_stmt_readonly(): only a SELECT counts as read-only, so
        // anything else runs on the primary (writable) connection.
        statement.mReadOnly = statement.mType == DatabaseUtils.STATEMENT_SELECT;
        try {
            statement.mStatement = mConnection.prepareStatement(sql);
            statement.mNumParameters = statement.mStatement.getParameterMetaData().getParameterCount();
        } catch (SQLException e) {
            releasePreparedStatement(statement);
            throw toSQLiteException(e, sql);
        }
        statement.mStatementPtr = sNextHandle.getAndIncrement();
        mCurrentSql = sql;
        return statement;
    }

    private void releasePreparedStatement(PreparedStatement statement) {
        mCurrentSql = null;
        try {
            if (statement.mResults != null) {
                statement.mResults.close();
            }
            if (statement.mStatement != null) {
                statement.mStatement.close();
            }
        } catch (SQLException e) {
            DLog.w(TAG, "Closing a statement failed: " + e.getMessage());
        }
        statement.mResults = null;
        statement.mStatement = null;
        statement.mStatementPtr = 0;
    }

    private void bindArguments(PreparedStatement statement, Object[] bindArgs) {
        int count = bindArgs != null ? bindArgs.length : 0;
        if (count != statement.mNumParameters) {
            throw new SQLiteBindOrColumnIndexOutOfRangeException("Expected " + statement.mNumParameters
                    + " bind arguments but " + count + " were provided.");
        }
        statement.mBindArgs = bindArgs;
        try {
            for (int i = 0; i < count; i++) {
                Object arg = bindArgs[i];
                switch (DatabaseUtils.getTypeOfObject(arg)) {
                    case com.couchbase.lite.internal.database.cursor.Cursor.FIELD_TYPE_NULL:
                        statement.mStatement.setNull(i + 1, Types.NULL);
                        break;
                    case com.couchbase.lite.internal.database.cursor.Cursor.FIELD_TYPE_INTEGER:
                        statement.mStatement.setLong(i + 1, ((Number) arg).longValue());
                        break;
                    case com.couchbase.lite.internal.database.cursor.Cursor.FIELD_TYPE_FLOAT:
                        statement.mStatement.setDouble(i + 1, ((Number) arg).doubleValue());
                        break;
                    case com.couchbase.lite.internal.database.cursor.Cursor.FIELD_TYPE_BLOB:
                        statement.mStatement.setBytes(i + 1, (byte[]) arg);
                        break;
                    default:
                        if (arg instanceof Boolean) {
                            statement.mStatement.setLong(i + 1, (Boolean) arg ? 1 : 0);
                        } else {
                            statement.mStatement.setString(i + 1, arg.toString());
                        }
                        break;
                }
            }
        } catch (SQLException e) {
            throw toSQLiteException(e, statement.mSql);
        }
    }

    private void throwIfStatementForbidden(PreparedStatement statement) {
        if (mOnlyAllowReadOnlyOperations && !statement.mReadOnly) {
            throw new SQLiteException("Cannot execute this statement because it might modify the database "
                    + "but the connection is read-only.");
        }
    }

    String describeCurrentOperationUnsafe() {
        String sql = mCurrentSql;
        return sql != null ? "executing \"" + sql + "\"" : null;
    }

    @Override
    public String toString() {
        return "SQLiteConnection: " + mConfiguration.path + " (" + mConnectionId + ")";
    }

    /** The SQLite error of an sqlite-jdbc failure, as the exception the native layer throws for it. */
    static SQLiteException toSQLiteException(SQLException e, String sql) {
        String message = e.getMessage() + (sql != null ? ", while executing: " + sql : "");
        switch (e.getErrorCode() & 0xff) {
            case 3:   // SQLITE_PERM
                return new SQLiteAccessPermException(message);
            case 4:   // SQLITE_ABORT
                return new SQLiteAbortException(message);
            case 5:   // SQLITE_BUSY
                return new SQLiteDatabaseLockedException(message);
            case 6:   // SQLITE_LOCKED
                return new SQLiteTableLockedException(message);
            case 7:   // SQLITE_NOMEM
                return new SQLiteOutOfMemoryException(message);
            case 8:   // SQLITE_READONLY
                return new SQLiteReadOnlyDatabaseException(message);
            case 10:  // SQLITE_IOERR
                return new SQLiteDiskIOException(message);
            case 11:  // SQLITE_CORRUPT
            case 26:  // SQLITE_NOTADB
                return new SQLiteDatabaseCorruptException(message);
            case 13:  // SQLITE_FULL
                return new SQLiteFullException(message);
            case 14:  // SQLITE_CANTOPEN
                return new SQLiteCantOpenDatabaseException(message);
            case 18:  // SQLITE_TOOBIG
                return new SQLiteBlobTooBigException(message);
            case 19:  // SQLITE_CONSTRAINT
                return new SQLiteConstraintException(message);
            case 20:  // SQLITE_MISMATCH
                return new SQLiteDatatypeMismatchException(message);
            case 21:  // SQLITE_MISUSE
                return new SQLiteMisuseException(message);
            case 25:  // SQLITE_RANGE
                return new SQLiteBindOrColumnIndexOutOfRangeException(message);
            case 101: // SQLITE_DONE
                return new SQLiteDoneException(message);
            default:
                return new SQLiteException(message, e);
        }
    }

    /**
     * A compiled statement: an sqlite-jdbc PreparedStatement, and once run, its rows.
     * {@code mStatementPtr} is a handle, non-zero while the statement is acquired.
     */
    public static final class PreparedStatement {
        public String mSql;
        public Object[] mBindArgs;
        public long mStatementPtr;
        public int mNumParameters;
        public int mType;
        public boolean mReadOnly;

        java.sql.PreparedStatement mStatement;
        ResultSet mResults;

        PreparedStatement() {
        }

        /** Runs the statement on the first call, then steps to the next row; false past the last. */
        boolean moveToNext() throws SQLException {
            if (mStatement == null) {
                throw new IllegalStateException("The statement has been released: " + mSql);
            }
            if (mResults == null) {
                if (!mStatement.execute()) {
                    return false;
                }
                mResults = mStatement.getResultSet();
            }
            return mResults.next();
        }

        String[] getColumnNames() {
            try {
                java.sql.ResultSetMetaData metaData = mStatement.getMetaData();
                int count = metaData.getColumnCount();
                String[] names = new String[count];
                for (int i = 0; i < count; i++) {
                    names[i] = metaData.getColumnName(i + 1);
                }
                return names;
            } catch (SQLException e) {
                // sqlite-jdbc refuses the metadata of a statement without result columns
                return new String[0];
            }
        }
    }
}
