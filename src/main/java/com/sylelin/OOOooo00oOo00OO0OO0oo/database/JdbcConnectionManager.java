package com.sylelin.OOOooo00oOo00OO0OO0oo.database;

import com.sylelin.assets.config.ConfigReader;
import com.sylelin.framework.util.DebugLog;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * このクラスは、JDBCのデータベース接続操作を簡略化します。resultHolderは検索結果の取得用です。<br>
 */
public class JdbcConnectionManager {
	
	public static final int DB_MSSQL = 0;
	public static final int DB_ORACLE = 1;
	public static final int DB_POSTGRESQL = 2;
	public static final int DB_MYSQL = 3;
	
	public static final int DB_TYPE_MSSQL = 0;
	public static final int DB_TYPE_ORACLE = 1;
	public static final int DB_TYPE_POSTGRESQL = 2;
	public static final int DB_TYPE_MYSQL = 3;

	/*
	 * Max Pool Size
	 */
	public static final int MAX_POOL_SIZE = 100;

	// デフォルトのデータベース接続プロパティです。
	private static int databaseType = DB_MSSQL;
	private static String driverClassName = 
		"weblogic.jdbc.mssqlserver4.Driver";
	private static String jdbcUrl = "jdbc:weblogic:mssqlserver4:ExampleDb@dbserver.example:1433";
	private static String userName = "sa";
	private static String password = "";

	// デフォルトのプールのサイズです。
	private static final int DEFAULT_POOL_SIZE = 5;
	private static int poolSize = DEFAULT_POOL_SIZE;

	// プールのインスタンスです。
	private static ConnectionPool pool = null;
	private static boolean usePool = true;

	// このマネージャがコネクションプールを使うかどうかです。
	private boolean pooling;

	private Connection connection;
	private ResultSetWrapper resultHolder;
	private Statement statement;

	/**
	 * 静的初期化ブロックです。設定からデータベース接続プロパティとデータベースの種類を読み込みます。
	 */
	static {
		// Config values replace the field defaults at class load, so the defaults are kept only
		// when a getter returns them unchanged.
		driverClassName = ConfigReader.getJdbcDriver();
		jdbcUrl = ConfigReader.getDbUrl();
		userName = ConfigReader.getDbUserAccount();
		password = ConfigReader.getDbUserPassword();
		usePool = !ConfigReader.isStandAloneMode();
		
		// Any type name other than ORACLE, POSTGRESQL or MYSQL, compared case-insensitively, falls
		// back to MSSQL; a null name throws here during class initialization.
		String dbTypeName = ConfigReader.getDatabaseType();
		if (dbTypeName.equalsIgnoreCase("ORACLE")) {
			databaseType = DB_ORACLE;
			DebugLog.printLineDebug("Database Type = ORACLE");
		} else if (dbTypeName.equalsIgnoreCase("POSTGRESQL")) {
			databaseType = DB_POSTGRESQL;
			DebugLog.printLineDebug("Database Type = POSTGRESQL");
		} else if (dbTypeName.equalsIgnoreCase("MYSQL")) {
			databaseType = DB_MYSQL;
			DebugLog.printLineDebug("Database Type = MYSQL");
		} else {
			databaseType = DB_MSSQL;
			DebugLog.printLineDebug("Database Type = MSSQL");
		}
	}
	/**
	 * コンストラクタ<br>
	 */
	public JdbcConnectionManager() {
		pooling = usePool;
		if (usePool && pool == null) {
			initConnectionPool();
		}
		connection = null;
		resultHolder = new ResultSetWrapper(this);
		statement = null;
	}
	/**
	 * コンストラクタ<br>
	 *
	 * @param usePool -- コネクションプールを使用する場合は<i>true</i>
	 */
	public JdbcConnectionManager(boolean usePool) {
		// The choice applies to this manager only; later managers keep the configured default.
		this.pooling = usePool;
		if (usePool && pool == null) {
			initConnectionPool();
		}
		connection = null;
		resultHolder = new ResultSetWrapper(this);
		statement = null;
	}
	/**
	 * データベース接続プールの初期化をします。プール初期化のための本処理は一回のみ行われるようにします。
	 */
	public static synchronized void initConnectionPool() {
		// Rechecked under the class lock so concurrent callers build at most one pool; a failed
		// initialize logs and clears the pool, so the next call tries again.
		if (pool == null) {
			try {
				driverClassName = ConfigReader.getJdbcDriver();
				jdbcUrl = ConfigReader.getDbUrl();
				userName = ConfigReader.getDbUserAccount();
				password = ConfigReader.getDbUserPassword();

				DebugLog
						.printLineDebug("JDBC Driver=" + String.valueOf(driverClassName));
				DebugLog.printLineDebug("JDBC URL=" + String.valueOf(jdbcUrl));
				DebugLog.printLineDebug("Database User="
					+ String.valueOf(userName));
				DebugLog.printLineDebug("User password=********");

				pool = new ConnectionPool(poolSize);
				pool.initialize(driverClassName, jdbcUrl, userName, password);
			} catch (SQLException e) {
				DebugLog.printLineDebug("Cannot open database connection.");
				pool = null;
			}
		}
	}
	/**
	 * データベースに接続します。コネクションプールを経由せず、DriverManagerで直接接続します。
	 *
	 * @param driverClassName -- JDBCドライバクラス名
	 * @param jdbcUrl -- JDBC URL
	 * @param userName -- ユーザ名
	 * @param password -- パスワード
	 * @param saveAsDefault -- <i>true</i>ならドライバ、URL、ユーザ名、パスワードをデフォルトのデータベース接続プロパティとして設定
	 * @return -- 接続されたコネクション
	 * @exception SQLException
	 */
	public Connection connectDirect(String driverClassName, String jdbcUrl,
		String userName, String password, boolean saveAsDefault)
		throws SQLException {
		// An open connection is returned as is, even if it came from the pool or was opened with
		// other properties, and the arguments are then ignored.
		if (connection != null && !connection.isClosed()) {
			return connection;
		}
		closeStatement();

		try {
			Class.forName(driverClassName);
			connection = DriverManager.getConnection(jdbcUrl, userName, password);
			// Saving as default changes the static properties used by openConnection and by a
			// later pool initialization in every instance.
			if (saveAsDefault) {
				JdbcConnectionManager.driverClassName = driverClassName;
				JdbcConnectionManager.jdbcUrl = jdbcUrl;
				JdbcConnectionManager.userName = userName;
				JdbcConnectionManager.password = password;
			}
			DebugLog.printLineDebug("JDBC Driver=" + String.valueOf(driverClassName));
			DebugLog.printLineDebug("JDBC URL=" + String.valueOf(jdbcUrl));
			DebugLog.printLineDebug("Database User=" + String.valueOf(userName));
			DebugLog.printLineDebug("User password=********");
			return connection;
		} catch (ClassNotFoundException e) {
			throw new SQLException(e.toString());
		}
	}
	/**
	 * デフォルトの接続プロパティでデータベースに直接接続します。
	 *
	 * @return -- 接続結果
	 * @exception SQLException
	 */
	public Connection openConnection() throws SQLException {
		// デフォルトのプロパティで接続する。
		return connectDirect(driverClassName, jdbcUrl, userName, password,
			false);
	}
	/**
	 * コネクションを取得します。コネクションが接続されていなければ、接続して返します。
	 *
	 * @return -- 接続結果
	 * @exception SQLException
	 */
	public Connection getOrOpenConnection() throws SQLException {
		// Called on every access by a pooling manager so a failed pool initialization is retried;
		// when it fails again, pool stays null and the request fails with an SQLException.
		if (pooling) {
			initConnectionPool();
		}
		try {
			if (connection != null && !connection.isClosed()) {
				return connection;
			}
			if (pooling) {
				if (pool == null) {
					throw new SQLException("Cannot open database connection.");
				}
				connection = pool.getConnection();
			} else {
				connection = openConnection();
			}
			return connection;
		} catch (SQLException e) {
			throw e;
		}
	}
	/**
	 * SQL文を閉じます。
	 *
	 * @exception SQLException
	 */
	public void closeStatement() throws SQLException {
		if (resultHolder != null) {
			resultHolder.close();
		}
		if (statement != null) {
			statement.close();
		}
		statement = null;
	}

	/**
	 * コネクションを閉じます。
	 */
	public void closeConnection() {
		// コネクションとリソースをクローズする。
		try {
			closeStatement();
			// A pooled connection stays open in the pool, which hands it out again; only a direct
			// connection is closed here.
			if (!pooling) {
				if (connection != null && !connection.isClosed()) {
					connection.close();
				}
			}
			connection = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 現在のJDBCコネクションを返します。
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * オートコミットモードを返します。
	 * 
	 * @return オートコミットモード
	 */
	public boolean isAutoCommit() {
		try {
			if (connection != null) {
				return connection.getAutoCommit();
			} else {
				// No connection yet is reported as auto-commit, the JDBC default for a new
				// connection; a failure to read the mode is reported the same way.
				return true;
			}				
		} catch (SQLException e) {
			return true;
		}
	}

	/**
	 * オートコミットモードを設定します。
	 * 
	 * @param autoCommit　オートコミットモード
	 */
	public void setAutoCommit(boolean autoCommit) {
		try {
			if (connection != null) {
				connection.setAutoCommit(autoCommit);
			}
		} catch (SQLException e) {
		}
	}
	/**
	 * データベースをコミットします。
	 */
	public void commit() throws SQLException {
		try {
			if (connection != null) {
				connection.commit();
			}
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * データベースをロールバックします。
	 */
	public void rollback() {
		try {
			if (connection != null) {
				connection.rollback();
			}
		} catch (SQLException e) {
		}
	}

	/**
	 * 次の識別子（最大数＋１）を生成します。
	 * 
	 * @param tableName - テーブル名
	 * @param index - 主キーカラム名
	 * @return 次の識別子
	 */
	public long nextIdentifier(String tableName, String index)
		throws SQLException {
			
		// Table and column names are concatenated into the SQL, so they must come from code, not
		// user input.
		String sql = "select max("
			+ index
			+ ") from "
			+ tableName;
		long result = 0;
		executeQuery(sql);
		// max() yields one row; on an empty table it is SQL NULL, which getLong is expected to
		// read as 0, giving 1 as the first identifier. With existing max 41 the result is 42.
		while (next()) {
			result = getLong(1);
		}
		// The read and the later insert are separate statements, so two callers can receive the
		// same identifier unless the caller serializes them.
		result++;
		DebugLog.printLineDebug("getUID=" + String.valueOf(result));
		return result;
	}

	/**
	 * 検索クエリする。戻り結果はresultHolderに設定され、next()などのメソッドでデータを取得します。
	 *
	 * @param sql -- SQL文
	 * @return -- 常に0
	 * @exception SQLException -- 発生可能なsqlEx
	 * @see ResultSetWrapper#next()
	 * @see ResultSetWrapper#close()
	 */
	public int executeQuery(String sql) throws SQLException {
		try {
			getOrOpenConnection();
			// The previous result set and statement are closed first, so any row data read through
			// this manager's getters after this call comes from the new query only.
			closeStatement();
			statement = connection.createStatement();
			DebugLog.printLineDebug("SQL=" + String.valueOf(sql));
			resultHolder.setResultSet(statement.executeQuery(sql));
			return 0;
		} catch (SQLException e) {
			throw e;
		}
	}
	/**
	 * 検索クエリする。戻り結果は新しいResultSetWrapperに設定され、そこからデータを取得します。
	 * 
	 * @param sql -- SQL文
	 * @return resultHolder -- 取得データ
	 * @exception SQLException -- 発生可能なsqlEx
	 * @see ResultSetWrapper#next()
	 * @see ResultSetWrapper#close()
	 */
	public ResultSetWrapper openQuery(String sql)
		throws SQLException {
		Statement st = null;
		try {
			getOrOpenConnection();
			// This statement and its result are owned by the returned wrapper, not by this
			// manager, so closeStatement does not close them; a failed query closes it here.
			st = connection.createStatement();
			DebugLog.printLineDebug("SQL=" + String.valueOf(sql));
			ResultSetWrapper rs = new ResultSetWrapper(this);
			rs.setResultSet(st.executeQuery(sql));
			return rs;
		} catch (SQLException e) {
			if (st != null) {
				st.close();
			}
			throw e;
		}
	}
	/**
	 * 検索データの存在を確認します。データが取得できる場合は<i>true</i>
	 * 
	 * @param sql -- SQL文
	 * @return 取得結果
	 * @see ResultSetWrapper#next()
	 * @see ResultSetWrapper#close()
	 */
	public boolean hasRows(String sql)  {
		boolean v = false;
		try {
			executeQuery(sql);
			// Only the first row is checked; the result stays open in resultHolder until the next
			// query or closeStatement.
			if (next()) v = true;			
		} catch (SQLException e) {
			v = false;
		}

		return v;
	}
	/**
	 * 最初に取得した値を返します。
	 * 
	 * @param sql -- SQL文
	 * @return 最初の値
	 */
	public Object queryFirstValue(String sql)  {
		Object v = null;
		try {
			executeQuery(sql);
			if (next()) v = getObject(1);			
		} catch (SQLException e) {
			v = null;
		}

		return v;
	}

	/**
	 * SQL文を実行して最初の値を文字列として返します。
	 * 
	 * @param sql -- SQL文
 	 * @return 最初の値
	 */
	public String queryString(String sql) {
		try {
			Object v = queryFirstValue(sql);
			// A null first value, no row, or a query error all make toString throw, which is
			// turned into an empty string.
			return v.toString();
		} catch (Exception e) {
			return "";
		}

	}
	
	/**
	 * SQL文を実行して最初の値を整数として返します。
	 * 
	 * @param sql -- SQL文
	 * @return　最初の値(取得できない場合は-1)
	 */
	public int queryInt(String sql) {
		try {
			Object v = queryFirstValue(sql);
			// The value is parsed from its text, so a decimal such as "3.0" fails and yields -1,
			// the same as no row or an error; a stored -1 cannot be told apart.
			return Integer.parseInt(v.toString());
		} catch (Exception e) {
			return -1;
		}

	}
	/**
	 * 更新クエリを実行します。
	 * 
	 * @param sql -- SQL文
	 * @return 常に<i>true</i>
	 * @exception SQLException -- 発生可能なsqlEx
	 * @see JdbcConnectionManager#connectDirect(String, String, String, String, boolean)
	 */
	public boolean execute(String sql) throws SQLException {
		try {
			// Unlike executeQuery, the old statement is closed before the connection is obtained;
			// the result of a prior executeQuery is discarded either way.
			closeStatement();
			getOrOpenConnection();
			statement = connection.createStatement();
			DebugLog.printLineDebug("SQL=" + String.valueOf(sql));
			statement.executeUpdate(sql);
			statement.close();
			return true;
		} catch (SQLException e) {
			throw e;
		}
	}
	/**
	 * 複数の更新クエリを順に実行します。
	 * 
	 * @param sql -- SQL文
	 * @return 常に<i>true</i>
	 * @exception SQLException -- 発生可能なsqlEx
	 * @see JdbcConnectionManager#connectDirect(String, String, String, String, boolean)
	 */
	public boolean executeBatch(String[] sql) throws SQLException {
		try {
			closeStatement();
			getOrOpenConnection();
			for (int i = 0; i < sql.length; i++) {
				// A fresh statement per SQL string; if one fails, earlier ones are already
				// executed and, with auto-commit on, committed.
				statement = connection.createStatement();
				DebugLog.printLineDebug("SQL" + i + "=" + sql[i]);
				statement.executeUpdate(sql[i]);
				statement.close();
			}
			return true;
		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * ストアドプロシージャ呼び出し用のステートメントを生成します。
	 *
	 * @param sql -- SQL文
	 * @return -- 生成されたステートメント
	 * @exception SQLException -- 発生可能なsqlEx
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		getOrOpenConnection();
		return connection.prepareCall(sql);
	}
	
	/**
	 * 最後の検索結果
	 * 
	 * @return 最後の検索結果
	 * @exception SQLException -- 発生可能なsqlEx
	 */
	public ResultSet getResultSet() throws SQLException {
		if (resultHolder == null) {
			throw new SQLException("ResultSet is null.");
		}
		return resultHolder.getResultSet();
	}
	/**
	 * 検索結果に関するデータを返します。
	 * 
	 * @return 検索結果型の属性について
	 * @exception SQLException 発生可能なsqlEx
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return resultHolder.getMetaData();
	}
	/**
	 * 検索結果のカラム数を返します。
	 * 
	 * @return カラム数
	 * @exception SQLException 発生可能なsqlEx
	 */
	public int getColumnCount() throws SQLException {
		return resultHolder.getColumnCount();
	}
	/**
	 * 検索結果のカラム名を返します。
	 * 
	 * @return カラム名配列
	 * @exception SQLException 発生可能なsqlEx
	 */
	public String[] getColumnNames() throws SQLException {
		return resultHolder.getColumnNames();
	}
	/**
	 * 指定したカラムのデータ型を返します。
	 * 
	 * @param idx  カラムインデックス
	 * @return データ型(java.sql.Types)
	 * @exception SQLException 発生可能なsqlEx
	 */
	public int getColumnType(int idx) throws SQLException {
		return resultHolder.getColumnType(idx);
	}
	/**
	 * 指定のカラムの種類(ResultSetWrapper.TYPE_*)を返します。
	 * 
	 * @param idx  カラムインデックス
	 * @return カラムの種類
	 * @exception SQLException 発生可能なsqlEx
	 */
	public int getColumnKind(int idx) throws SQLException {
		return resultHolder.getColumnKind(idx);
	}
	/**
	 * すべてのカラムの種類(ResultSetWrapper.TYPE_*)を返します
	 * 
	 * @return カラムの種類の配列
	 * @exception SQLException 発生可能なsqlEx
	 */
	public int[] getColumnKinds() throws SQLException {
		return resultHolder.getColumnKinds();
	}
	/**
	 * 最後の更新結果でオートインクリメントされる変数があるか
	 * 
	 * @return オートインクリメントがあれば<i>true</i>
	 * @exception SQLException 発生可能なsqlEx
	 */
	public boolean hasAutoIncrement() throws SQLException {
		return resultHolder.hasAutoIncrement();
	}
	/**
	 * 指定したカラムからデータを取得してオブジェクト型に変換します。
	 * 
	 * @param idx  カラムインデックス
	 * @param fetchClob  CLOBを直接取得するか？
	 * @return オブジェクト
	 * @exception SQLException 発生可能なsqlEx例外
	 */
	protected Object getObject(int idx, boolean fetchClob) throws SQLException {
		return resultHolder.readValue(idx, fetchClob);
	}
	/**
	 * 指定したカラムからデータを取得してオブジェクト型に変換します。
	 * 
	 * @param idx  カラムインデックス
	 * @return オブジェクト
	 */
	public Object getObject(int idx) {
		return resultHolder.getObject(idx);
	}
	public Object getObject(String columnName) {
		return resultHolder.getObject(columnName);
	}
	/**
	 * 指定したカラムからデータを取得して文字列型に変換します。
	 * 
	 * @param idx  カラムインデックス
	 * @return 文字列
	 */
	public String getString(int idx) {
		return resultHolder.getString(idx);
	}
	/**
	 * 指定したカラムからデータを取得して文字列型に変換します。
	 * 
	 * @param columnName  カラム名前
	 * @return 文字列
	 */
	public String getString(String columnName) {
		return resultHolder.getString(columnName);
	}
	/**
	 * 指定したカラムからデータを取得してInteger型に変換します。
	 * 
	 * @param columnName  カラム名前
	 * @return Integer
	 */
	public int getInt(String columnName) {
		return resultHolder.getInt(columnName);
	}
	/**
	 * 指定したカラムからデータを取得してInteger型に変換します。
	 * 
	 * @param idx  カラムインデックス
	 * @return Integer
	 */
	public int getInt(int idx) {
		return resultHolder.getInt(idx);
	}
	
	/**
	 * 指定したカラムからデータを取得してLong型に変換します。
	 * 
	 * @param columnName  カラム名前
	 * @return Long
	 */
	public long getLong(String columnName) {
		return resultHolder.getLong(columnName);
	}
	/**
	 * 指定したカラムからデータを取得してLong型に変換します。
	 * 
	 * @param idx  カラムインデックス
	 * @return Long
	 */
	public long getLong(int idx) {
		return resultHolder.getLong(idx);
	}

	/**
	 * 指定したカラムからデータを取得してFloat型に変換します。
	 * 
	 * @param columnName  カラム名前
	 * @return Float
	 */
	public float getFloat(String columnName) {
		return resultHolder.getFloat(columnName);
	}
	/**
	 * 指定したカラムからデータを取得してFloat型に変換します。
	 * 
	 * @param idx  カラムインデックス
	 * @return Float
	 */
	public float getFloat(int idx) {
		return resultHolder.getFloat(idx);
	}

	/**
	 * 次のレコードを取得します。
	 * 
	 * @return 次のレコードがあるなら<i>true</i>
	 * @exception SQLException 発生可能なsqlEx
	 */
	public boolean next() throws SQLException {
		return resultHolder.next();
	}
	/**
	 * ConnectionPoolをシャットダウンします。
	 */
	public static void shutdownPool() {
		try {
			if (pool != null) {
				pool.shutdown();
			}
		} catch (Exception e) {
			// 何もせず
		}
	}
	/*
	 * DBの現在時刻を取得するためのＳＱＬ
	 */
	public static String getCurrentDateFunction() {
		// MYSQL has no case and falls to the default, returning getdate().
		switch (getDatabaseType()) {
		case DB_MSSQL:
			DebugLog.printLineDebug("getCurrentDateSQL=getdate()");
			return "getdate()";
		case DB_ORACLE:
			DebugLog.printLineDebug("getCurrentDateSQL=SYSDATE");
			return "SYSDATE";
		case DB_POSTGRESQL:
			DebugLog.printLineDebug("getCurrentDateSQL=CURRENT_TIMESTAMP");
			return "CURRENT_TIMESTAMP";
		default:
			DebugLog.printLineDebug("getCurrentDateSQL=getdate()");
			return "getdate()";
		}
	}
	
	/**
	 * DBのテキストをエスケープするためのＳＱＬ
	 */
	static public String escapeQuotes(String text) {
		// Null becomes an empty string so callers can concatenate without a check.
		if (text == null) {
			return "";
		}
		if (text.length() == 0) {
			return text;
		}

		StringBuffer result = new StringBuffer();
		int len = text.length();
		char[] textchar = text.toCharArray();
		// Each single quote is doubled, the SQL string-literal escape: O'Neil becomes O''Neil. No
		// other character is changed.
		for (int i = 0; i < len; i++) {
			result.append(textchar[i]);
			if (textchar[i] == '\'')
				result.append('\'');
		}
		return result.toString();
	}
	/**
	 * 日付文字列をデータベースの種類に応じた日付式に変換します。
	 */
	public static String toDateExpression(String date) {
		switch (getDatabaseType()) {
		// Style 21 expects the yyyy-mm-dd hh:mi:ss.mmm form; the date text is inserted unescaped,
		// so it must not contain quotes.
		case DB_MSSQL:
			return new StringBuffer()
							.append("convert(datetime,'")
							.append(date)
							.append("',21)")
							.toString();
		// The mask allows a date only, so a time part in the input makes to_date fail.
		case DB_ORACLE:
			return new StringBuffer()
							.append("to_date('")
							.append(date)
							.append("','YYYY-MM-DD')")
							.toString();
		case DB_POSTGRESQL:
			return new StringBuffer()
							.append("to_date('")
							.append(date)
							.append("','YYYY-MM-DD')")
							.toString();
		// MYSQL and any other type get a plain quoted literal, relying on the database to convert
		// it.
		default:
			return new StringBuffer()
							.append("'")
							.append(date)
							.append("'")
							.toString();
		}
	}

	/**
	 * @return poolSize を戻します。
	 */
	public static int getPoolSize() {
		return poolSize;
	}
	/**
	 * @param poolSize pool Size を設定します。
	 */
	public synchronized static void setPoolSize(int poolSize) {
		// The new size takes effect only if set before the pool is first created.
		JdbcConnectionManager.poolSize = poolSize;
	}
	/**
	 * @return driverClassName を戻します。
	 */
	public static String getDriverClassName() {
		return driverClassName;
	}

	/**
	 * @param driverClassName driver Class Name を設定します。
	 */
	public synchronized static void setDriverClassName(String driverClassName) {
		JdbcConnectionManager.driverClassName = driverClassName;
	}
	/**
	 * @return jdbcUrl を戻します。
	 */
	public static String getJdbcUrl() {
		return jdbcUrl;
	}
	/**
	 * @param jdbcUrl jdbc Url を設定します。
	 */
	public synchronized static void setJdbcUrl(String jdbcUrl) {
		JdbcConnectionManager.jdbcUrl = jdbcUrl;
	}
	/**
	 * @return userName を戻します。
	 */
	public static String getUserName() {
		return userName;
	}
	/**
	 * @param userName user Name を設定します。
	 */
	public synchronized static void setUserName(String userName) {
		JdbcConnectionManager.userName = userName;
	}
	/**
	 * @return password を戻します。
	 */
	public static String getPassword() {
		return password;
	}
	/**
	 * @param password password を設定します。
	 */
	public synchronized static void setPassword(String password) {
		JdbcConnectionManager.password = password;
	}

	/**
	 * @return databaseType を戻します。
	 */
	public static int getDatabaseType() {
		return databaseType;
	}

	/**
	 * @param databaseType databaseType を設定します。
	 */
	public synchronized static void setDatabaseType(int databaseType) {
		// The database type is read each time SQL fragments are built, so changing it switches the
		// dialect for all later calls.
		JdbcConnectionManager.databaseType = databaseType;
	}
	public PreparedStatement prepareStatement(String sql)
		throws SQLException {
		try {
			getOrOpenConnection();
			return connection.prepareStatement(sql);
		} catch (SQLException e) {
			throw e;
		}
	}
	public int executeQueryPrepared(PreparedStatement pstmt) throws SQLException{
		try {
			// The prepared statement stays owned by the caller; only its result set is handed to
			// resultHolder, replacing the previous one without closing the earlier statement.
			resultHolder.setResultSet(pstmt.executeQuery());
		} catch (SQLException e) {
			throw e;
		}
		return 0;
	}
	public int executeUpdatePrepared(PreparedStatement pstmt) throws SQLException {
		try {
			pstmt.executeUpdate();
		} catch (SQLException e) {
			throw e;
		}
		return 0;
	}
}
