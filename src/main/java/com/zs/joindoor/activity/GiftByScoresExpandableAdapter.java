/*
 * Feeds the store drawer's expandable list: one group row and one child row per store, taken from
 * lists the activity owns and fills. It talks back only through the activity's handler. Expanding
 * the still-empty group posts GET_STORES once, and tapping a store row posts CHECK_STORES with
 * that row's index. The selected index is kept here and in Preferences, so the highlight matches
 * the saved store across restarts.
 */
package com.zs.joindoor.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.Preferences;

import java.util.List;
import java.util.Map;

public class GiftByScoresExpandableAdapter extends BaseExpandableListAdapter {
	private List<Map<String, String>> groups;
	private List<List<Map<String, String>>> childs;
	private Context mContext;
	private Handler handler;
	/**
	 * Ensures only one store request per adapter, even though getGroupView runs on every redraw.
	 */
	private boolean storesNotRequested = true;
	/**
	 * Restored from Preferences and compared only with the child index, since there is a single
	 * group.
	 */
	private int selectedChildPosition = -1;

	public GiftByScoresExpandableAdapter(Context mContext,
			List<Map<String, String>> groups,
			List<List<Map<String, String>>> childs, Handler handler) {
		this.groups = groups;
		this.childs = childs;
		this.mContext = mContext;
		this.handler = handler;
		selectedChildPosition = Preferences.getGiftStorePosition();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String childName = ((Map<String, String>) getChild(groupPosition,
				childPosition)).get("child");

		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.sd_item_childitem, null);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.item_child_text);

		ImageView selectTag = (ImageView) convertView
				.findViewById(R.id.item_child_selected);

		// The selected row gets highlighted text and a visible tick; other rows get white text and
		// an invisible tick, which keeps its layout space.
		if (selectedChildPosition == childPosition) {
			title.setTextColor(0xff00ff00);
			selectTag.setVisibility(View.VISIBLE);
		} else {
			title.setTextColor(0xffffffff);
			selectTag.setVisibility(View.INVISIBLE);
		}
		title.setText(childName);
		// The click listener reads the row index from this tag, since reused row views are rebound
		// here for a new position.
		convertView.setTag(R.string.child_pos, childPosition);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int childPos = (Integer) v.getTag(R.string.child_pos);
				selectedChildPosition = childPos;
				// Redraws the highlight, saves the index, then tells the activity, which maps the
				// index to a store id and reloads the gifts.
				notifyDataSetChanged();
				Preferences.setGiftStorePosition(selectedChildPosition);
				handler.obtainMessage(GiftByScoresActivity.CHECK_STORES,
						selectedChildPosition, -1).sendToTarget();
			}
		});
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// Stays 0 until the stores arrive, which is the condition getGroupView checks before
		// asking for them.
		return childs.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		String groupName = groups.get(groupPosition).get("group");

		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.sd_listview_item, null);
		}

		TextView title = (TextView) convertView
				.findViewById(R.id.item_choose_title_name);
		title.setText(groupName);
		ImageView image = (ImageView) convertView
				.findViewById(R.id.item_chosse_title_icon);
		if (isExpanded) {
			image.setBackgroundResource(R.drawable.sd_click_top);

			// Load the store list only once, the first time the empty group is expanded
			if (childs.get(groupPosition).size() == 0 && storesNotRequested) {

				Message msg = new Message();
				msg.what = GiftByScoresActivity.GET_STORES;
				handler.sendMessage(msg);

				storesNotRequested = false;

			}

		} else {
			image.setBackgroundResource(R.drawable.sd_click_bottom);
		}

		return convertView;

	}

	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Store selection is handled by the click listener each row sets in getChildView, not
		// through this.
		return false;
	}

}
