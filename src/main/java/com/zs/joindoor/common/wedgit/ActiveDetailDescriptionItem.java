/*
 * Shows an activity's text description in a flow item and, when the activity has a URL, a link
 * that opens that URL in InnerWebActivity. setDescription fills the views, measures the item and
 * posts its new height to the view handler, so setViewHandler must be called before it.
 */
package com.zs.joindoor.common.wedgit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.activity.InnerWebActivity;
import com.zs.joindoor.model.Active;

public class ActiveDetailDescriptionItem extends FlowItemViewBase {

	private Context context;
	private String url;
	private TextView tv;
	private TextView urlView;
	private int ItemWidth; // item宽度

	public ActiveDetailDescriptionItem(Context context, int rownum) {
		super(context, rownum);
		// 初始化对象
		this.context=context;
		LayoutInflater.from(context).inflate(
				R.layout.active_detail_description_item, this, true);
		iniLayout();
	}

	protected void iniLayout() {
		tv = (TextView) findViewById(R.id.act_detail_description_item_textview);
		urlView=(TextView) findViewById(R.id.act_detail_description_item_url);

		// The base constructor runs iniLayout before this layout is inflated, when findViewById
		// returns null, so the listener is attached only on the second call made from this
		// constructor.
		if (urlView != null) {
			urlView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent2 = new Intent(context, InnerWebActivity.class);
					// url is read at click time, so the link opens whatever the last
					// setDescription stored.
					intent2.putExtra("web_url", url);
					context.startActivity(intent2);
				}
			});
		}
	}

	protected void setStyle() {

	}

	protected void setIvImage() {

	}

	public void recycle() {

	}

	public int getItemWidth() {
		return ItemWidth;
	}

	public void setItemWidth(int itemWidth) {
		ItemWidth = itemWidth;
	}

	public void setDescription(Active activeModel) {
		url=activeModel.getUrl();
		// Null and empty URLs both hide the link.
		if(url == null || "".equals(url)){
			urlView.setVisibility(View.GONE);
		}else{
			urlView.setVisibility(View.VISIBLE);
			urlView.setText("查看更多");
		}

			tv.getPaint();
			tv.setText("　　" + activeModel.getDescript());
			tv.setPadding(4, 0, 4, 0);

		// 以上代码执行完成后 通知线程重新调整行列
		this.measure(0, 0);
		// 这里没有判断是否变长了, 要是变短了呢?

		int hn = this.getMeasuredHeight();
		// measure(0, 0) passes UNSPECIFIED specs, giving the content's natural height; message
		// what=2 carries that height in arg2, 0 in arg1 and this item in obj.
		Handler h = this.getViewHandler();
		Message m = h.obtainMessage(2, 0, hn, this);
		h.sendMessage(m);
	}
}
