/*
 * Builds identifiers from named counters kept as rows of the TIDFACTORY table. Every path first
 * reserves numbers by adding to the row's ID_VALUE and reading the new total back, then loads the
 * row's prefix, suffix and format and joins them around that number. generateId expands the format
 * through date letters and padding widths. generateIdFor instead picks one of three fixed layouts
 * by mode, mixing in current date parts and fields of a DataRecord. Each of the two database steps
 * gets its own JdbcConnectionManager and closes it in a finally block.
 */
package com.sylelin.registry.lookup;

import com.sylelin.framework.DataRecord;
import com.sylelin.OOOooo00oOo00OO0OO0oo.database.JdbcConnectionManager;
import com.sylelin.assets.exception.WrappedException;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Generates the id for a given id name. It loads the rule out of the database (TIDFACTORY),
 * interprets the rule, generates the id accordingly and updates the sequence number.
 */

public class IdGenerator implements Serializable {

	/**
	 * Mode values accepted by generateIdFor; any other value makes it return an empty string.
	 */
	public static final int TYPE_BILL_OF_LADING = 1;
	public static final int TYPE_CHARGE_CODE = 2;
	public static final int TYPE_SHIPMENT = 3;

	public static String generateId (String fieldName) throws WrappedException {
		return generateId (fieldName, 1);
	}

	/**
	 * The task id sits between the prefix and a four-digit counter, and the row's format is
	 * ignored: prefix "S", task "0001" and value 7 give "S00010007" followed by the suffix.
	 */
	public static String generateSubtaskId (String taskId) {
		LookupEntry e = reserveSequence ("SUBTASKID", 1);
		String id = e.getPrefix() + taskId + padLeft (e.getValue(), 4) + e.getSuffix();
		
		return id;
	}

	
	/**
	 * An empty or null FORMAT_STRING yields the raw sequence value; any other value is expanded by
	 * formatWithDatePattern.
	 */
	public static String generateId (String fieldName, int seqSize) throws WrappedException {
		LookupEntry e = reserveSequence (fieldName, seqSize);
		// With seqSize above 1 only the last number of the reserved block appears in the id; the
		// numbers below it are skipped, not returned.
		String seq = (e.getFormat() == null || "".equals(e.getFormat())) 
				? "" + e.getValue()
				: formatWithDatePattern (e);
		String id = e.getPrefix() + seq + e.getSuffix(); 
				
		return id;
	}

	/**
	 * The increment runs before the read, so the returned value is the last number of the reserved
	 * block, not its first. With ID_VALUE at 10 and seqSize 3, the row becomes 13 and 13 is
	 * returned. The value comes back from the update itself, so two callers never get the same
	 * one; the select only reads the prefix, suffix and format.
	 */
	public static LookupEntry reserveSequence (String name, int seqSize) throws WrappedException {
		int value = incrementSequence (name, seqSize);
		// For an unknown name the update touches no row and yields 0, but this load then throws
		// "No sequence", so a missing row fails here rather than producing an id.
		LookupEntry c = loadSequence (name);

		return new LookupEntry (c.getPrefix(), value, c.getSuffix(), c.getFormat());
	}

	/**
	 * Loads the sequence entry for a given ID type.
	 */
	private static LookupEntry loadSequence (String name) throws WrappedException {
		JdbcConnectionManager jcm = new JdbcConnectionManager ();
		LookupEntry c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// The column values read here feed the prefix, suffix and format of the result; the
			// ID_VALUE read is discarded by reserveSequence in favour of the value returned by the
			// update.
			ps = jcm.prepareStatement ("SELECT * FROM TIDFACTORY " + "WHERE ID_NAME=?");
			ps.setString (1, name);
			jcm.executeQueryPrepared (ps);

			rs = jcm.getResultSet ();
			if (rs.next ()) {
				c = new LookupEntry (rs.getString ("ID_PREFIX"), 
						 rs.getInt ("ID_VALUE"), 
						 rs.getString ("ID_SUFFIX"), 
						 rs.getString ("FORMAT_STRING"));
			}

		} catch (SQLException e) {
			e.printStackTrace ();
			throw new WrappedException ("SQL Exception while getting sequence : \n" + e);
		} finally {
			jcm.closeConnection ();
		}
		if (c == null)
			throw new WrappedException ("No sequence : " + name);
		return c;
	}

	private static int incrementSequence (String name, int seqSize) throws WrappedException {
		JdbcConnectionManager jcm = new JdbcConnectionManager ();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = jcm.prepareStatement ("update tIDFACTORY set ID_VALUE = ID_VALUE + " + seqSize
					+ " WHERE ID_NAME=? RETURNING ID_VALUE");
			ps.setString (1, name);
			
			jcm.executeQueryPrepared (ps);
			rs = jcm.getResultSet ();
			// Without a matching row the value falls back to 0.
			int value = rs.next () ? rs.getInt ("ID_VALUE") : 0;
			ps.close ();
			return value;
		} catch (SQLException e) {
			e.printStackTrace ();
			throw new WrappedException ("SQL Exception while updating sequence : \n" + e);
		} finally {
			jcm.closeConnection ();
		}
	}
	
	/**
	 * Letters expand from one Calendar instant: T epoch milliseconds, Y four-digit year, y its
	 * last two digits, M, D, H, m, S two-digit month, day, hour, minute, second, s three-digit
	 * milliseconds, 0 the raw value, and a digit n the value padded to n places. Any other
	 * character is copied, so "A-5" with value 42 gives "A-00042".
	 */
	private static String formatWithDatePattern (LookupEntry ce) {
		char c[];
		String pattern = ce.getFormat();
		c = pattern.toCharArray();
		Calendar calendar = Calendar.getInstance();
		String result = "";
		for (int i = 0; i < c.length; i++) {
			switch (c[i]) {
				case 'T':
					result += calendar.getTime().getTime();
					break;
				case 'Y':
					result += calendar.get(Calendar.YEAR);
					break;
				case 'y':
					String year = "" + calendar.get(Calendar.YEAR);
					result += year.substring(2);
					break;
				case 'M':
					result += padLeft ((calendar.get(Calendar.MONTH) + 1), 2);
					break;
				case 'D':
					result += padLeft (calendar.get(Calendar.DAY_OF_MONTH), 2);
					break;
				case 'H':
					result += padLeft (calendar.get(Calendar.HOUR_OF_DAY), 2);
					break;
				case 'm':
					result += padLeft (calendar.get(Calendar.MINUTE), 2);
					break;
				case 'S':
					result += padLeft (calendar.get(Calendar.SECOND), 2);
					break;
				case 's':
					result += padLeft (calendar.get(Calendar.MILLISECOND), 3);
					break;
				case '0':
					result += ce.getValue();
					break;
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					// Width comes from the digit itself. A value longer than the width keeps only
					// its low digits: 123456 at width 4 becomes "3456".
					result += padLeft (ce.getValue(), Integer.valueOf ("" + c[i])
							.intValue());
					break;
				default:
					result += c[i];
			}
		}
		return result;
	}

	public static String generateIdFor (int idMode, DataRecord dRecord) {
		String retVal = "";
		switch (idMode) {
			case TYPE_BILL_OF_LADING:
				retVal = generateBillOfLadingNo (dRecord);
				break;
			case TYPE_CHARGE_CODE:
				retVal = generateChargeId (dRecord.getString ("CHARGE_CODE"));
				break;
			case TYPE_SHIPMENT:
				retVal = generateJobNumber (dRecord.getString ("SHIPMENT_TYPE_NAME"), dRecord
						.getDate ("ACTUAL_ON_BOARD_DATE"));

		}
		return retVal;
	}

	/**
	 * Here we can use a formatting string to process the BillOfLading generation.

	 * @param dRecord
	 */

	private static String generateBillOfLadingNo (DataRecord dRecord) {

		LookupEntry c = reserveSequence ("BILLOFLADINGNO", 1);
		String pattern = c.getFormat();
		Calendar calendar = Calendar.getInstance();

		char[] chars = pattern.toCharArray();
		String result = "";
		for ( int i = 0; i < chars.length; i++) {
			switch (chars[i]) {
				case 'Y': // 2 Digit Year
					result += String.valueOf(calendar.get(Calendar.YEAR)).substring(2);
					break;
				case 'R': // 4 Digit Year
					result += calendar.get(Calendar.YEAR);
					break;
				case 'M': // 2 digit month
					result += padLeft ((calendar.get(Calendar.MONTH) + 1), 2);
					break;
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					result += padLeft (c.getValue(), Integer.valueOf (
							String.valueOf (chars[i])).intValue());
					break;
				case 'D':
				case 'L':
				case 'I':
				case 'F':
					result += String.valueOf (dRecord.getString ("" + chars[i]));
					break;
				default:
					result += chars[i];
			}
		}

		return c.getPrefix() + result + c.getSuffix();
	}

	/**
	 * A single word gives its first two letters and several words give their initials, both
	 * upper-cased: "Sea Export" gives "SE", "Air" gives "AI", "x" gives "X". A blank name has no
	 * tokens and gives "".
	 */
	private static String abbreviate (String name) {
		String result = "";
		StringTokenizer st = new StringTokenizer (name);
		if (st.countTokens() == 1) {
			result = name.substring(0, name.length() < 2 ? name.length() : 2);
		} else {
			while (st.hasMoreTokens()) {
				result += st.nextToken().charAt(0);
			}
		}
		return result.toUpperCase();
	}

	private static String generateChargeId (String chargeCodeName) {
		LookupEntry c = reserveSequence ("CHARGEID", 1);
		// The counter is not padded, so with prefix "C", charge "Sea Export" and value 12 the id
		// is "CSE12" plus the suffix.
		return c.getPrefix() + abbreviate (chargeCodeName) + c.getValue()
				+ c.getSuffix();

	}

	private static String generateJobNumber (String shipmentTypeName, Date departureDate) {
		LookupEntry c = reserveSequence ("JOBNO", 1);
		String result = "";

		Calendar cal = Calendar.getInstance();
		cal.setTime (new Date());
		// The year and month come from the current clock: two-digit year then two-digit month.
		String yearMonth = String.valueOf(cal.get(Calendar.YEAR)).substring(2)
				+ padLeft ( (cal.get(Calendar.MONTH) + 1), 2);
		result = abbreviate (shipmentTypeName);
		result = yearMonth + result;
		// Shipment type "Sea Export" and value 12 give the prefix, the year-month, "SE", "0012"
		// and the suffix.
		return c.getPrefix() + result + padLeft (c.getValue(), 4) + c.getSuffix();
	}

	/**
	 * Prepends 42 zeros and keeps the last size characters, so padLeft(7, 3) gives "007". A longer
	 * number loses its leading digits. A size past the length of the padded string throws
	 * StringIndexOutOfBoundsException.
	 */
	private static String padLeft (int initValue, int size) {
		String padding = "000000000000000000000000000000000000000000";
		String value = padding + initValue;

		return value.substring(value.length() - size);
	}

	public static void main (String[] args) {
		new DataRecord();
		// Exercises both generateId and generateSubtaskId against the database, so it needs CAVID
		// and SUBTASKID rows.
		String id = IdGenerator.generateId ("CAVID", 1);
		id = IdGenerator.generateSubtaskId ("0001");


		System.out.println (IdGenerator.abbreviate ("Sea Export"));
	}
}
