package com.peltano.gyproc.lib;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helper class for querying the participating databases.
 */
public class GyprocDBHelper extends DatabaseHelper {
	private static final String TAG = "GyprocDBHelper";

	public static final String BASE_QUERY = "baseQuery";
	/**
	 * Appended after every condition, including the link filter.
	 */
	private static final String ORDERING = " ORDER BY resistenza_fuoco_ei, isolamento_acustico";

	public GyprocDBHelper(Context ctx, String databasePath) {
		super(ctx, databasePath);
	}

	/**
	 * Creates a cursor by combining the base query (stored in the map under
	 * BASE_QUERY, and removed from it) with the other string elements in the
	 * map, which correspond to conditions.
	 * 
	 * @param queryData
	 *            String elements that are taken to be query conditions,
	 *            associated to their respective values.
	 * @return Pointer at required rows
	 */
	public Cursor getCursorFromQueryData(HashMap<String, String> queryData) {
		// BASE_QUERY is removed from the caller's map, so the loop sees only conditions.
		StringBuffer sqlString = new StringBuffer(
				queryData.remove(BASE_QUERY));
		String condsKey;
		for (Map.Entry<String, String> qd : queryData.entrySet()) {
			condsKey = qd.getKey();
			String condsValue = qd.getValue();
			// Key and value are concatenated as they are. For example, base "SELECT * FROM t WHERE
			// " with ("a=", "1") gives "... WHERE a=1", and a second entry adds " AND b=2".
			if (!Pattern.matches(".+ WHERE $", sqlString.toString())) {
				// Already contains conditions, just add condition
				sqlString.append(" AND ");
			}
			sqlString.append(condsKey + condsValue);
		}
		
		// The query has no placeholders, so no values are bound.
		String[] selectionByValues = {};
		// Rows with an empty link are always excluded; with no condition the filter follows WHERE.
		if (!Pattern.matches(".+ WHERE $", sqlString.toString())) {
			sqlString.append(" AND ");
		}
		sqlString.append("link<>''");
		StringBuffer testQuery = new StringBuffer();
		testQuery.append("\n==QUERY==\n");
		testQuery.append(sqlString.toString() + ORDERING);
		testQuery.append("\n=========\n\n");
		Log.d(TAG, testQuery.toString());
		return mDB.rawQuery(sqlString.toString() + ORDERING, selectionByValues);
	}

	/**
	 * Queries database returning product details for each table id of the
	 * form table:short_code.
	 * 
	 * @param tableIds
	 *            ids of format tblname:code in the given table
	 * @return returns the list of found models.
	 */
	public ArrayList<ProductDetail> selectByTableIds(String[] tableIds) {
		ArrayList<ProductDetail> retVal = new ArrayList<ProductDetail>();
		String[] cols = { "id", "nome", "img", "link" };
		Cursor c = null;
		for (String s : tableIds) {
			// Each id is "tbl:code". The table name goes into the query as it is, and only the
			// code is bound as an argument.
			String[] idTokens = s.split(":");
			String tbl = idTokens[0];
			String[] selArgs = { idTokens[1] };
			// release the cursor of the previous id
			if (c != null) {
				c.close();
			}
			c = mDB.query(tbl, cols, "id=?", selArgs, null, null, null);
			// this is a unique id. If more than one entry is returned
			// something is wrong
			if (c.moveToFirst()) {
				// get all required field from this product
				retVal.add(new ProductDetail(
						c.getString(c.getColumnIndex("nome")), c.getString(c
								.getColumnIndex("img")), c.getString(c
								.getColumnIndex("link")), tbl));
			} else {
				c.close();
				// A missing id throws an Error, which aborts the whole lookup and discards
				// products already found.
				throw new Error("No data found on db!");
			}

		}
		if (c != null) {
			c.close();
		}
		return retVal;
	}
}
