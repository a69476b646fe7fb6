/*
 * Displays one product of an activity, with its image, name, price and like count, as a flow item.
 * setDescription fills the text, posts the measured height to the view handler as message 3, and
 * installs a touch listener that reports a tap as message 4 with the product id and the itemSize
 * value. The image arrives later through the base class loader threads, which call setStyle or
 * setIvImage on the UI thread.
 */
package com.zs.joindoor.common.wedgit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.model.ActiveProducts;

public class ActiveDetailItem extends FlowItemViewBase {

	private ImageView iv; // 显示图片的ImageView
	private ImageView isLike;//点赞UI
	private TextView likesnum;//点赞数
	private TextView name;
	private TextView price;
	private int ItemWidth; // item宽度
	private int itemSize;
	private String itemId;
	private Context context;
	
	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getItemSize() {
		return itemSize;
	}

	public void setItemSize(int itemSize) {
		this.itemSize = itemSize;
	}

	public ActiveDetailItem(Context context, int rownum) {
		super(context, rownum);
		this.context=context;
		// 初始化对象
		LayoutInflater.from(context).inflate(R.layout.active_detail_item, this,
				true);
		iniLayout();
	}

	protected void iniLayout() {
		iv = (ImageView) findViewById(R.id.act_detail_item_imageview);
		name = (TextView) findViewById(R.id.act_detail_item_name);
		price = (TextView) findViewById(R.id.act_detail_item_price);
		isLike=(ImageView) findViewById(R.id.act_detail_isLike);
		likesnum=(TextView) findViewById(R.id.act_detail_item_likesnum);
	}

	/**
	 * When loading left drawable null, the default image is set as the background instead.
	 */
	protected void setStyle() {
		// 设置图片
		if (drawable != null) {
			iv.setImageDrawable(drawable);
		} else {
			iv.setBackgroundResource(R.drawable.default_image);
		}
	}

	protected void setIvImage() {
		iv.setImageDrawable(drawable);
	}

	/**
	 * Drops the image from the view and from the field; a later LoadImage or Reload fills it
	 * again.
	 */
	public void recycle() {
		iv.setImageDrawable(null);
		drawable = null;
	}

	public int getItemWidth() {
		return ItemWidth;
	}

	public void setItemWidth(int itemWidth) {
		ItemWidth = itemWidth;
	}

	public void setDescription(final ActiveProducts activeProducts) {
		name.setText(activeProducts.getName());
		price.setText(activeProducts.getCurrPrice());
		likesnum.setText("("+activeProducts.getCountOfLike()+")");
		this.measure(0, 0);
		// 这里没有判断是否变长了, 要是变短了呢?

		int hn = this.getMeasuredHeight();
		// The height from the unspecified measure goes in arg2, arg1 is 0 and obj is this item.
		Handler h = this.getViewHandler();
		Message m = h.obtainMessage(3, 0, hn, this);
		h.sendMessage(m);
		
		//TouchListener
		this.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if(event.getAction() == MotionEvent.ACTION_UP){
					Log.v("home_debug", "sub_up");
					Handler h = getViewHandler();	
					Message m = new Message();
					m.what = 4;
					// activeProducts is captured per call, and setOnTouchListener replaces the
					// earlier listener, so a reused item reports the latest product passed in.
					m.obj = activeProducts.getId();
					// arg1 takes the item size at tap time, not the value it had when
					// setDescription ran.
					m.arg1 = getItemSize();
					h.sendMessage(m);
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.v("home_debug", "sub_down");
					// Consuming DOWN is what makes the view receive the matching UP; returning
					// false here would mean the tap message is never sent.
					ret = true;
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				}
				return ret;
			}

		});
	}
	
	/**
	 * Uses the same "(n)" format as setDescription; the height is not measured or posted again.
	 */
	public void setlikesNum(String likesNum){
		likesnum.setText("("+likesNum+")");
	}

}
