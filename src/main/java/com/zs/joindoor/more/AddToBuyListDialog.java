/*
 * Shows a small form for one item name; submit runs addGoods, which opens the database, checks the
 * name against the cart, inserts a new user-defined entry when it is absent and closes the
 * database in finally. It then shows one toast for exists, added or failed, and calls
 * refreshBuyList only for added.
 */
package com.zs.joindoor.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zs.joindoor.R;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.model.ShopCartGoods;

/**
 * 添加物品到采购清单的对话框。添加成功后回调refreshBuyList(0)，由调用者关闭对话框。
 */
public class AddToBuyListDialog extends Dialog {
	private Context mContext;
	private GlobalApp globalClass;
	private ProcessAddBuyListInterface processAddBuyList;
	private EditText et_addtobuylist_goods_name;

	public interface ProcessAddBuyListInterface {
		public void refreshBuyList(int status);
	}

	public AddToBuyListDialog(Context context, GlobalApp globalClass,
			ProcessAddBuyListInterface processAddBuyList) {
		super(context);
		// Must run before setContentView, which happens in onCreate; requesting a window feature
		// after content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = context;
		this.globalClass = globalClass;
		this.processAddBuyList = processAddBuyList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_to_buylist_dialog);
		et_addtobuylist_goods_name = (EditText) findViewById(R.id.et_addtobuylist_goods_name);
		LinearLayout ll_addtobuylist_close = (LinearLayout) findViewById(R.id.ll_addtobuylist_close);
		Button btn_addtobuylist_submit = (Button) findViewById(R.id.btn_addtobuylist_submit);
		Button btn_addtobuylist_cancel = (Button) findViewById(R.id.btn_addtobuylist_cancel);
		// One listener serves both the close area and the cancel button, so both just dismiss
		// without saving.
		View.OnClickListener onClose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		ll_addtobuylist_close.setOnClickListener(onClose);
		btn_addtobuylist_cancel.setOnClickListener(onClose);
		btn_addtobuylist_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addGoods();
			}
		});
	}

	private void addGoods() {
		String goodsName = et_addtobuylist_goods_name.getText().toString();
		// Only an empty name is refused; a name made of spaces passes and is stored as typed.
		if (goodsName.length() == 0) {
			Toast.makeText(mContext, "请输入物品名称", Toast.LENGTH_SHORT).show();
			return;
		}
		// If either database call throws, finally still closes the database and the exception
		// leaves addGoods before any toast.
		boolean isExist;
		boolean isAdded = false;
		globalClass.dbHelp.open(mContext);
		try {
			isExist = globalClass.dbHelp.goodsExistInShopCart(goodsName);
			if (!isExist) {
				// 用户自定义物品，没有商品ID
				ShopCartGoods goods = new ShopCartGoods();
				goods.setGoodsName(goodsName);
				goods.setStatus(0);
				goods.setSelectStatus(0);
				isAdded = globalClass.dbHelp.addUserDefinedGoods(goods);
			}
		} finally {
			// 采购清单刷新时会重新打开数据库，所以先关闭
			globalClass.dbHelp.close();
		}
		// When the name already exists no insert is tried, so isAdded stays false and this branch
		// is the one taken.
		if (isExist) {
			Toast.makeText(mContext, "采购清单中已有此物品", Toast.LENGTH_SHORT).show();
		} else if (isAdded) {
			Toast.makeText(mContext, "已成功添加到采购清单！", Toast.LENGTH_SHORT).show();
			processAddBuyList.refreshBuyList(0);
		} else {
			Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
		}
	}
}
