/*
 * Shows each GiftModel as a row with picture, name, points and description. Rows are inflated once
 * and reused through a ViewHolder kept in the view's tag. Pictures go through the activity's
 * asynLoadImage with one AsyncImageLoader per adapter, with a default image when a gift has none.
 */
package com.zs.joindoor.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.AsyncImageLoader;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.model.GiftModel;

import java.util.ArrayList;

/**
 * 积分兑换礼品列表的适配器。列表数据由GiftByScoresActivity增删，这里只保留引用。
 */
public class GiftByScoresAdapter extends BaseAdapter {
	private BaseActivity activity;
	private ArrayList<GiftModel> data;
	private ListView listView;
	private AsyncImageLoader imageLoader;

	public GiftByScoresAdapter(BaseActivity activity, ArrayList<GiftModel> data, ListView listView) {
		this.activity = activity;
		// The caller's list is kept, not copied, so changes to it appear only after
		// notifyDataSetChanged.
		this.data = data;
		this.listView = listView;
		imageLoader = new AsyncImageLoader(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already has its holder in the tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.activity_gift_item, null);
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.score = (TextView) convertView.findViewById(R.id.item_score);
			holder.content = (TextView) convertView.findViewById(R.id.item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GiftModel gift = data.get(position);
		holder.title.setText(gift.getName());
		// For a point value of 500 this shows "500积分".
		holder.score.setText(gift.getPoint() + "积分");
		holder.content.setText(gift.getDescription());
		// Without a picture the default image is set directly, which also clears any picture a
		// recycled row was still showing.
		if (gift.getPic() != null) {
			activity.asynLoadImage(imageLoader, listView, holder.picture, gift.getPic(), R.drawable.default_image);
		} else {
			holder.picture.setImageResource(R.drawable.default_image);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView picture;
		TextView title;
		TextView score;
		TextView content;
	}
}
