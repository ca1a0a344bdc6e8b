/*
 * Keeps an ordered list of DataRecord2 rows and turns either a JDBC ResultSet or such a row list
 * into an XML string, through a DataPacket built by DataRecord2. Both toXml variants return null
 * when no packet is built or when writing fails with IOException.
 */
package com.sylelin.dataset;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

public class DataSet implements Serializable,Cloneable
{

	private Vector rows = new Vector();

	public DataSet()
	{

	}

	/**
	 * super.clone() copies fields shallowly, so the clone shares the same rows Vector with this
	 * object; null is returned if cloning is refused.
	 */
	public Object clone()
	{

		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			Logger.error("Can not clone MRDataSet.");
			return null;
		}
	}

	public void addRow(DataRecord2 record)
	{
		rows.add(record);
	}

	public void addRows(Collection records)
	{
		rows.addAll(records);
	}

	public void addRows(DataRecord2[] records)
	{
		rows.addAll(Arrays.asList(records));
	}

	public int getRecordCount()
	{
		return rows.size();
	}

	protected void resolveResultSet(ResultSet rs)
	{
		// Clearing first makes the records read from the result set replace the current rows
		// rather than add to them.
		rows.clear();
		rows.addAll(Arrays.asList(DataRecord2
				.resolveResultSet(rs)));
	}

	protected DataRecord2[] toRowArray()
	{
		// Every stored element must be a DataRecord2, because addRows(Collection) accepts any
		// element type and toArray into this array type fails otherwise.
		return (DataRecord2[]) rows.toArray(new DataRecord2[0]);
	}
	
	public void clear()
	{
		rows.clear();
	}

	static int toUnicodeMode(int unicodeOption)
	{
		// Option 1 gives 2 and option 2 gives 0, while option 0 and any other value give -1.
		switch (unicodeOption)
		{
		case 0:
			return -1;
		case 1:
			return 2;
		case 2:
			return 0;
		default:
			return -1;
		}
	}
	
	public static String toXml( ResultSet rst,String fromEncoding,String toEncoding, int unicodeOption)
	{

		try
		{
			DataPacket dp = DataRecord2
					.resultSetToPacket(rst,fromEncoding,toEncoding, toUnicodeMode(unicodeOption), false);
			if (dp != null)
			{
				return dp.getXMLData(-1);
			}
			else
				return null;
		}
		catch (IOException ex)
		{
			System.out.println(ex);
			return null;
		}

	}
	
	public static String toXml( DataSet dataSet, int unicodeOption)
	{

		try
		{
			DataPacket dp = DataRecord2
					.toPacket(dataSet.toRowArray(), toUnicodeMode(unicodeOption));
			if (dp != null)
			{
				return dp.getXMLData(-1);
			}
			else
				return null;
		}
		catch (IOException ex)
		{
			System.out.println(ex);
			return null;
		}

	}

	

}
