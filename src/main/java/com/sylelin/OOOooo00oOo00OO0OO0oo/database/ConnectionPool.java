/*
 * Hands out JDBC connections. initialize loads the driver class and stores the URL and
 * credentials. Each getConnection first drops connections that report closed, opens a new one
 * while fewer than size are held, and otherwise returns held ones in rotation. closeAll closes and
 * forgets every held connection, so later calls open fresh ones.
 */
package com.sylelin.OOOooo00oOo00OO0OO0oo.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * コネクションプールです。最大sizeまで新しいコネクションを開き、それ以降は開いているものを順に渡します。
 */
public class ConnectionPool {
	private final int size;
	private final List<Connection> connections = new ArrayList<Connection>();
	private int next = 0;
	private String jdbcUrl;
	private String userName;
	private String password;

	public ConnectionPool(int size) {
		this.size = size;
	}

	public synchronized void initialize(String driverClassName, String jdbcUrl,
		String userName, String password) throws SQLException {
		try {
			Class.forName(driverClassName);
		} catch (ClassNotFoundException e) {
			throw new SQLException(e.toString());
		}
		this.jdbcUrl = jdbcUrl;
		this.userName = userName;
		this.password = password;
	}

	public synchronized Connection getConnection() throws SQLException {
		// A connection whose isClosed check itself throws is dropped as well, so the pool refills
		// its slot.
		connections.removeIf(c -> {
			try {
				return c.isClosed();
			} catch (SQLException e) {
				return true;
			}
		});
		// Reads the URL and credentials stored by initialize, so initialize has to run before the
		// first call.
		if (connections.size() < size) {
			Connection c = DriverManager.getConnection(jdbcUrl, userName, password);
			connections.add(c);
			return c;
		}
		// Rotates through the held connections. For example, with 3 held and next at 4, this
		// returns index 4 % 3 = 1 and leaves next at 5.
		return connections.get(next++ % connections.size());
	}

	/**
	 * 渡したすべてのコネクションを閉じます。
	 */
	public synchronized void closeAll() {
		for (Connection c : connections) {
			try {
				c.close();
			} catch (SQLException e) {
			}
		}
		connections.clear();
	}

	public void shutdown() {
		closeAll();
	}
}
