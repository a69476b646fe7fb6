/*
 * Wraps one SQLiteDatabase handle over an existing database file and offers generic pass-through
 * calls plus helpers for the cart table, chat messages, stored share credentials, the shopping
 * list and the store table. open must run before any other method, because every helper uses the
 * db field, which stays null until then. Cart helpers treat rows with Status 1 as hidden, and
 * several reads turn the literal text "null" into an empty string. Many helpers catch exceptions
 * and report false, 0 or an empty list instead of throwing, while the generic calls and the
 * message updates let exceptions through. The Shares helpers combine into a per-type upsert:
 * saveShares looks up the latest row for a type, then inserts or updates.
 */
package com.zs.joindoor.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zs.joindoor.model.Shares;
import com.zs.joindoor.model.ShopCartGoods;
import com.zs.joindoor.model.XMPPMessage;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper {

	/**
	 * The single open handle; it is replaced on each open call and stays open until close.
	 */
	private SQLiteDatabase db;
	private static final String DATABASE_PATH = "/data/data/com.zs.joindoor/databases/";
	private static final String DATABASE_FILENAME = "joindoorshare.db";
	/**
	 * Table used by updateShopping, getMaxCustomProductId and deleteShopping, all keyed by
	 * product_id or int_value1.
	 */
	private final static String DATABASE_TABLE_SHOPPINGLIST = "ShoppingList";
	private final static String DATABASE_TABLE_STORE = "store";
	private final static String DATABASE_TABLE_SHARES = "Shares";

	/**
	 * Returns this so a caller can open and call a helper in one expression; calling it again
	 * closes the previous handle before opening a new one.
	 */
	public DataBaseHelper open(Context context) {
		DataBaseFactory.init(context);

		// open
		if (db != null) {
			db.close();
		}
		close();
		// The database is opened without CREATE_IF_NECESSARY, so the file must already exist at
		// this path, or openDatabase throws. DataBaseFactory.init runs first for that
		// reason.
		db = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_FILENAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		return this;
	}

	public void close() {
		if (db != null)
			db.close();
	}

	/**
	 * Runs a statement that returns no rows; exceptions from SQLite reach the caller.
	 */
	public void execCommonSQL(String sql, Object[] args) {
		db.execSQL(sql, args);
	}

	/**
	 * Returns the new row ID, or -1 when the insert fails; the nullColumnHack argument is not
	 * passed on, so inserting empty values fails.
	 */
	public long insertData(String table, String nullColumnHack,
			ContentValues values) {
		return db.insert(table, null, values);
	}

	/**
	 * Returns the number of rows removed; a null whereClause removes every row.
	 */
	public int deleteData(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public int updateData(String table,
			ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor queryData(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	// remove certain product from shopping cart by product key id
	public boolean deleteShopCartGoods(int key) {
		boolean isSuccessed = false;
		try {
			int d = db.delete("tblShopCart", "Id=?",
					new String[] { Integer.toString(key) });
			if (d > 0) {
				isSuccessed = true;
			} else {
				isSuccessed = false;
			}
		} catch (Exception e) {
		}
		return isSuccessed;
	}

	// remove certain product from shopping cart by product id
	public boolean deleteCartGoods(String goodsId) {
		boolean isSuccessed = false;
		try {
			int d = db.delete("tblShopCart", "GoodsId=?",
					new String[] { goodsId });
			if (d > 0) {
				isSuccessed = true;
			} else {
				isSuccessed = false;
			}
		} catch (Exception e) {
		}
		return isSuccessed;
	}

	/**
	 * 更新商品在购物车中的选中状态
	 * 
	 * @param goodsId
	 * @param selectStatus
	 * @return 是否更新成功
	 */
	public boolean updageShopCartGoodsSelectedStatus(int goodsId,
			int selectStatus) {
		boolean isSuccessed = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put("SelectStatus", selectStatus);
			int d = db.update("tblShopCart", cv, "Id=?",
					new String[] { Integer.toString(goodsId) }); // update
			if (d > 0) {
				isSuccessed = true;
			} else {
				isSuccessed = false;
			}
		} catch (Exception ex) {
		}
		return isSuccessed;
	}

	/**
	 * 更改修改单个购物车项的选中状态
	 * 
	 * @param goodsId
	 * @param selectStatus
	 * @return 最新一条购物车项的选中状态，更新失败时为0
	 */
	public int changeShopCartGoodsSelectedStatus(int goodsId, int selectStatus)
	{
		int stStatus = 0;
		boolean isSuccessed = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put("SelectStatus", selectStatus);
			int d = db.update("tblShopCart", cv, "Id=?",
					new String[] { Integer.toString(goodsId) }); // update
			if (d > 0) {
				isSuccessed = true;
			} else {
				isSuccessed = false;
			}
		} catch (Exception ex) {
		}
		// 再查询选择状态
		if (isSuccessed) {
			String selectSql = "select SelectStatus from tblShopCart where Status <> 1 ORDER BY Id DESC limit 0,1";
			Cursor cursor = db.rawQuery(selectSql, null);
			cursor.moveToFirst();
			// 初始化
			if (null != cursor && cursor.getCount() > 0) {
				stStatus = cursor.getInt(cursor.getColumnIndex("SelectStatus"));
			}
			if (null != cursor && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return stStatus;
	}

	/**
	 * changeMsgReadState
	 * 
	 * @param msg
	 */

	public void changeMsgReadState(XMPPMessage msg) {
		ContentValues value = new ContentValues();
		value.put("Read", "1");
		db.update("tblXMPPMsg", value, "key=?",
				new String[] { String.valueOf(msg.getKey()) });
	}

	/**
	 * changeMsgReadState by MsgID with the given read state
	 * 
	 * @param msg
	 * @param stauts
	 */
	public void changeMsgReadState(XMPPMessage msg, String stauts) {
		ContentValues value = new ContentValues();
		value.put("Read", stauts);
		db.update("tblXMPPMsg", value, "MsgID=?",
				new String[] { String.valueOf(msg.getMsgID()) });
	}

	/**
	 * get shopping cart list
	 * 
	 * @return
	 */
	public List<ShopCartGoods> getShopCart() {
		List<ShopCartGoods> shopCart = new ArrayList<ShopCartGoods>();
		String sql = "select * from tblShopCart where Status <> 1 ORDER BY Id DESC";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			// Walks by count rather than by the result of moveToNext, so the cursor must start on
			// the first row.
			for (int i = 0; i < cursor.getCount(); i++) {
				ShopCartGoods goods = new ShopCartGoods();
				goods.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				goods.setGoodsId(cursor.getString(cursor.getColumnIndex("GoodsId")).equals("null") ? ""
						: cursor.getString(cursor.getColumnIndex("GoodsId")));
				goods.setGoodsName(cursor.getString(cursor.getColumnIndex("GoodsName")).equals("null") ? ""
						: cursor.getString(cursor.getColumnIndex("GoodsName")));
				goods.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
				goods.setSelectStatus(cursor.getInt(cursor
						.getColumnIndex("SelectStatus")));
				shopCart.add(goods);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return shopCart;
	}

	// add a new goods to shopping cart
	public boolean addGoodsToShopCart(String goodsName) {
		boolean isSuccessed = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put("GoodsName", goodsName.equals("null") ? "" : goodsName);
			// insert returns -1 on failure, so a positive row ID means success.
			if (db.insert("tblShopCart", null, cv) > 0) {
				isSuccessed = true;
			} else {
				isSuccessed = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccessed;
	}

	/**
	 *  用户自定义物品时添加的购物车对象
	 * @param shopCartGoods 此对象中包含正常商品中的信息，详见 ShopCartGoods
	 * @return
	 */
	public boolean addUserDefinedGoods(ShopCartGoods shopCartGoods) {
		boolean isSuccessed = false;
		if (null == shopCartGoods) {
			return isSuccessed;
		}

		try {
			// A missing or empty product id is stored as "-1", which marks the row as user-defined
			// rather than tied to a catalog product.
			String gId = shopCartGoods.getGoodsId()==null||shopCartGoods.getGoodsId().equals("")?"-1":shopCartGoods.getGoodsId();
			String gName = shopCartGoods.getGoodsName()==null||shopCartGoods.getGoodsName().equals("")?"":shopCartGoods.getGoodsName();

			ContentValues cv = new ContentValues();
			cv.put("GoodsId", gId);
			cv.put("GoodsName", gName);
			cv.put("Status",shopCartGoods.getStatus());
			cv.put("SelectStatus",shopCartGoods.getSelectStatus());
			if (db.insert("tblShopCart", null, cv) > 0) {
				isSuccessed = true;
			} else {
				isSuccessed = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccessed;
	}

	// is goods already exists in shopping cart
	public boolean goodsExistInShopCart(String goodsName) {
		boolean isExist = false;
		try {
			Cursor cursor = db.query("tblShopCart", null, "GoodsName=?",
					new String[] { goodsName }, null, null, null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					isExist = true;

					cursor.close();
				} else {
					isExist = false;

					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	/**
	 * get tables number
	 * 
	 * @param tableName
	 * @return
	 */
	public int getTableNums(String tableName) {
		int count = 0;
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT(*) FROM " + tableName;
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} catch (Exception ex) {
		} finally {
			if (null != cursor && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * A fixed list, independent of what the database file contains.
	 */
	public String[] tableNames() {
		String[] tableNames = { "ShoppingList", "Shares", };
		return tableNames;
	}

	/**
	 * Removes every row of the store table, with no where clause.
	 */
	public void deleteAllStore() {
		db.delete(DATABASE_TABLE_STORE, null, null);
	}

	/**
	 * first time: insert
	 * 
	 * @param shares
	 * @return true if success
	 */
	public boolean insertShares(Shares shares) {
		ContentValues cv = new ContentValues();
		cv.put("access_token", shares.getAccessToken().equals("null") ? ""
				: shares.getAccessToken());
		cv.put("open_id", shares.getOpenId().equals("null") ? "" : shares
				.getOpenId());
		cv.put("shares_type", shares.getSharesType());
		cv.put("extend1", shares.getExtend1().equals("null") ? "" : shares
				.getExtend1());
		cv.put("extend2", shares.getExtend2().equals("null") ? "" : shares
				.getExtend2());
		cv.put("extend3", shares.getExtend3().equals("null") ? "" : shares
				.getExtend3());
		return (db.insert(DATABASE_TABLE_SHARES, null, cv) > 0);
	}

	/**
	 *
	 * @param shares
	 * @return true if success
	 *
	 */
	public boolean updateShares(Shares shares) {
		ContentValues cv = new ContentValues();
		cv.put("access_token",
				shares.getAccessToken() == null
						|| shares.getAccessToken().equals("") ? "" : shares
						.getAccessToken());
		cv.put("open_id",
				shares.getOpenId() == null || shares.getOpenId().equals("") ? ""
						: shares.getOpenId());
		cv.put("extend1",
				shares.getExtend1() == null || shares.getExtend1().equals("") ? ""
						: shares.getExtend1());
		cv.put("extend2",
				shares.getExtend2() == null || shares.getExtend2().equals("") ? ""
						: shares.getExtend2());
		cv.put("extend3",
				shares.getExtend3() == null || shares.getExtend3().equals("") ? ""
						: shares.getExtend3());
		int rows = db.update(DATABASE_TABLE_SHARES, cv, "shares_type=?",
				new String[] { Integer.toString(shares.getSharesType()) });
		return (rows > 0);
	}

	/**
	 * delete shares by sharesType
	 * 
	 * @param sharesType
	 * @return true if success
	 */
	public boolean deleteShares(int sharesType) {
		boolean isSuccessed = false;
		try {
			int d = db.delete(DATABASE_TABLE_SHARES, "shares_type=?",
					new String[] { Integer.toString(sharesType) });
			if (d > 0) {
				isSuccessed = true;
			} else {
				isSuccessed = false;
			}
		} catch (Exception e) {
		}
		return isSuccessed;
	}

	/**
	 * get latest shares by sharesType
	 * 
	 * @param sharesType
	 * @return
	 */
	public Shares getShares(int sharesType) {
		Shares shares = null;
		String sql = "SELECT * FROM Shares WHERE shares_type = '" + sharesType
				+ "' ORDER BY key DESC LIMIT 0, 1";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();

		// 初始化
		if (null != cursor && cursor.getCount() > 0) {
			shares = new Shares();
			shares.setKey(cursor.getInt(cursor.getColumnIndex("key")));
			shares.setAccessToken(cursor.getString(
					cursor.getColumnIndex("access_token")).equals("null") ? ""
					: (cursor.getString(cursor.getColumnIndex("access_token"))));
			shares.setOpenId(cursor.getString(cursor.getColumnIndex("open_id"))
					.equals("null") ? ""
					: (cursor.getString(cursor.getColumnIndex("open_id"))));
			shares.setSharesType(cursor.getInt(cursor
					.getColumnIndex("shares_type")));
			shares.setExtend1(cursor.getString(cursor.getColumnIndex("extend1"))
					.equals("null") ? "" : (cursor.getString(cursor
					.getColumnIndex("extend1"))));
			shares.setExtend2(cursor.getString(cursor.getColumnIndex("extend2"))
					.equals("null") ? "" : (cursor.getString(cursor
					.getColumnIndex("extend2"))));
			shares.setExtend3(cursor.getString(cursor.getColumnIndex("extend3"))
					.equals("null") ? "" : (cursor.getString(cursor
					.getColumnIndex("extend3"))));
		}

		if (null != cursor && (!cursor.isClosed())) {
			cursor.close();
		}
		return shares;
	}

	/**
	 * Upsert by shares_type: insert when getShares finds nothing, otherwise update all rows of
	 * that type. Any exception, including a null field in insertShares, gives false.
	 */
	public boolean saveShares(Shares shares) {
		boolean isSuccessed = false;
		if (null == shares) {
			return isSuccessed;
		}
		try {
			int sharesType = shares.getSharesType();
			Shares existing = getShares(sharesType);
			if (null == existing) {
				// 不存在就新增
				isSuccessed = insertShares(shares);
			} else {
				// 存在就更新
				isSuccessed = updateShares(shares);
			}
		} catch (Exception ex) {
		}
		return isSuccessed;
	}

	/**
	 * 购物清单模块
	 * 
	 * @param key
	 * @param pName
	 * @param pCount
	 * @param pStatus
	 * @return
	 */

	public boolean updateShopping(int key, String pName, int pCount, int pStatus) {
		ContentValues cv = new ContentValues();
		if (pName != null && !pName.equals("")) {
			cv.put("title", pName);
		}
		if (pCount > 0) {
			cv.put("count", pCount);
		}
		if (pStatus > -1) {
			cv.put("Status", pStatus);
		}
		int rows = db.update(DATABASE_TABLE_SHOPPINGLIST, cv, "product_id=?",
				new String[] { Integer.toString(key) });
		return (rows > 0);
	}

	/**
	 * id最大值+1
	 * 
	 * @return
	 */
	public int getMaxCustomProductId() {
		Cursor cursor = null;
		// The floor is 100000. A stored maximum at or above it is returned plus one, so 100007
		// gives 100008. An empty table or a maximum below 100000 gives 100000, and any exception
		// returns 100000.
		int max = 100000;
		try {
			String sql = "SELECT MAX(int_value1) FROM "
					+ DATABASE_TABLE_SHOPPINGLIST;
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				// The only column is MAX(int_value1); an empty table reads as 0.
				max = Math.max(cursor.getInt(0) + 1, max);
			}
		} catch (Exception ex) {
			return 100000;
		} finally {
			if (null != cursor && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return max;
	}

	/**
	 * 物理删除
	 * 
	 * @param key
	 * @return
	 */
	public boolean deleteShopping(int key) {
		boolean isSuccessed = false;
		try {
			int d = db.delete(DATABASE_TABLE_SHOPPINGLIST, "product_id=?",
					new String[] { Integer.toString(key) });
			if (d > 0) {
				isSuccessed = true;
			} else {
				isSuccessed = false;
			}
		} catch (Exception e) {
		}
		return isSuccessed;
	}

}
