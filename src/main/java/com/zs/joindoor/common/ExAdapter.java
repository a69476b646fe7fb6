/*
 * Feeds an ExpandableListView of filter categories whose group and child labels have the form
 * id_display; only the part after the first underscore is shown, while the id part builds the
 * query. The chosen group and child positions are saved as "group_child" under a per-page key in
 * SharedPreferences. getGroupCount reloads them on each call, and getChildView uses them to
 * highlight one row. Clicking a child saves the choice, refreshes the list and sends
 * MSG_FILTER_CHOOSE to the Handler. Expanding an empty group asks the Handler to load children
 * once, until addChild allows the next request.
 */
package com.zs.joindoor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.joindoor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "Adapter" of ExpandableListView
 */
public class ExAdapter extends BaseExpandableListAdapter {
    /**
     * One map per group; its label is read under Constant.G_TEXT.
     */
    List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
    /**
     * Child lists indexed like groupData; each child label is read under Constant.C_TEXT1, and the
     * group index must exist here before addChild or getChildrenCount use it.
     */
    List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
    private Context mContext;
    private Handler handler;
    /**
     * Shared by all groups: once a load request is sent it turns false, so no other empty group
     * triggers a request until addChild sets it back to true.
     */
    private boolean add = true;

    private int msg;
    private int pageIndex;
    /**
     * -1 means no selection; positions are filled from preferences by getGroupCount and from
     * clicks by the child listener.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;

    /**
     * Opened once in the constructor; every read and write of the saved selection goes through it.
     */
    SharedPreferences share;

    /**
     * The lists are stored by reference, not copied, so addChild appends to the very lists the
     * caller passed in. The Handler must be non-null because clicks and expansions send messages
     * to it.
     */
    public ExAdapter(Context context, List<Map<String, String>> gData,
                     List<List<Map<String, String>>> cData, Handler h, int index) {
        this.groupData = gData;
        this.childData = cData;
        this.mContext = context;
        this.handler = h;
        this.pageIndex = index;
        share = context.getSharedPreferences(Constant.SHARE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取筛选对应字段，从SharedPreferences中拿出对应的字符串
     *
     * @param index 页面索引
     * @return 格式为 group_child 的字符串，未保存时为 null
     */
    public String getFilterSaveStrValue(int index) {
        // Page indices 0, 1, 2, 4 and 5 each map to their own key. Any other index, such as
        // PAGE_HOME 3, falls through and returns null, which callers treat as no saved selection.
        String str = null;
        switch (index) {
            case Constant.PAGE_ACT:
                str = share.getString(Constant.FILTER_SAVE_ACT, null);
                break;
            case Constant.PAGE_POSTER:
                str = share.getString(Constant.FILTER_SAVE_POSTER, null);
                break;
            case Constant.PAGE_PRICE:
                str = share.getString(Constant.FILTER_SAVE_PRICE, null);
                break;
            case Constant.PAGE_MEMBER_PRODUCT:
                str = share.getString(Constant.FILTER_SAVE_MEMBER_PRODUCT, null);
                break;
            case Constant.PAGE_MEMBER_ACT:
                str = share.getString(Constant.FILTER_SAVE_MEMBER_ACT, null);
                break;
        }
        return str;
    }

    /**
     * 保存筛选对应字段到SharedPreferences中
     *
     * @param index 页面索引
     */
    public void saveFilterSaveStrValue(int index, String value) {
        // An unmatched index does nothing. commit writes synchronously before returning, so a read
        // right after sees the new value.
        switch (index) {
            case Constant.PAGE_ACT:
                share.edit().putString(Constant.FILTER_SAVE_ACT, value).commit();
                break;
            case Constant.PAGE_POSTER:
                share.edit().putString(Constant.FILTER_SAVE_POSTER, value).commit();
                break;
            case Constant.PAGE_PRICE:
                share.edit().putString(Constant.FILTER_SAVE_PRICE, value).commit();
                break;
            case Constant.PAGE_MEMBER_PRODUCT:
                share.edit().putString(Constant.FILTER_SAVE_MEMBER_PRODUCT, value).commit();
                break;
            case Constant.PAGE_MEMBER_ACT:
                share.edit().putString(Constant.FILTER_SAVE_MEMBER_ACT, value).commit();
                break;
        }
    }

    public int getSelectGroup() {
        String val = getFilterSaveStrValue(pageIndex);
        if (val == null) {
            return -1;
        } else {
            // The saved value must contain an underscore and a number before it; for "2_5" the
            // substring before the first underscore is "2", giving group 2.
            val = val.substring(0, val.indexOf("_"));
            return Integer.valueOf(val);
        }
    }

    public int getSelectChild() {
        String val = getFilterSaveStrValue(pageIndex);
        if (val == null) {
            return -1;
        } else {
            // For "2_5" everything after the first underscore is "5", giving child 5.
            val = val.substring(val.indexOf("_") + 1);
            return Integer.valueOf(val);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are their positions within the group, so the same id recurs in every group.
        return childPosition;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.sd_item_childitem, null);
        }
        TextView text = (TextView) v.findViewById(R.id.item_child_text);
        final ImageView selected = (ImageView) v.findViewById(R.id.item_child_selected);

        // Rebinding a reused view must reset both states; INVISIBLE rather than GONE keeps the
        // check mark's space, so text in selected and unselected rows lines up.
        if (selectedGroup == groupPosition && selectedChild == childPosition) {
            text.setTextColor(Color.GREEN);
            selected.setVisibility(View.VISIBLE);
        } else {
            text.setTextColor(Color.WHITE);
            selected.setVisibility(View.INVISIBLE);
        }

        // The full id_display label, for example "12_Red", of which only "Red" is shown; a label
        // with no underscore shows as empty text.
        String str = childData.get(groupPosition).get(childPosition).get(Constant.C_TEXT1).toString();

        // 显示innerText
        text.setText(clipDisplay(str));

        // The positions ride on the view so the listener reads the row's current binding, even
        // after convertView has been reused for another row.
        v.setTag(R.string.group_pos, groupPosition);
        v.setTag(R.string.child_pos, childPosition);

        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TextView t = (TextView) view.findViewById(R.id.item_child_text);
                // This row turns green now; the refresh below rebinds the others to the new
                // selection.
                t.setTextColor(Color.GREEN);

                // Positions come from the tags set at bind time, not from the variables captured
                // when the listener was created.
                int groupPos = (Integer) view.getTag(R.string.group_pos);
                int childPos = (Integer) view.getTag(R.string.child_pos);
                String value = childData.get(groupPos).get(childPos).get(Constant.C_TEXT1).toString();

                // 将参数字符串整理
                String param = clipId(getGroup(groupPos).toString())
                        + "=" + clipId(value);

                // With group label "3_Color" and child label "12_Red", param is "3=12" and the
                // fragment sent is "&3=12".
                String queryFragment = "&" + param;

                // 保存到SharedPreferences中
                saveFilterSaveStrValue(pageIndex, groupPos + "_" + childPos);

                // The fields are set before notifyDataSetChanged so the rebinding pass highlights
                // the new row; getGroupCount then reloads the same values from the value just
                // saved.
                selectedGroup = groupPos;
                selectedChild = childPos;
                notifyDataSetChanged();

                // The Handler receives the fragment as obj and is left to apply the filter.
                Message msg = new Message();
                msg.what = Constant.MSG_FILTER_CHOOSE;
                msg.obj = queryFragment;
                handler.sendMessage(msg);
            }
        });
        return v;
    }

    public String clipId(String str) {
        // Returns the text before the first underscore, so "12_Red" gives "12"; with no underscore
        // it returns an empty string.
        int n = str.indexOf("_");
        if (n != -1) {
            return str.substring(0, n);
        } else {
            return "";
        }
    }

    public String clipDisplay(String str) {
        // Returns everything after the first underscore, so "a_b_c" gives "b_c"; with no
        // underscore it returns an empty string.
        int n = str.indexOf("_");
        if (n != -1) {
            return str.substring(n + 1);
        } else {
            return "";
        }
    }

    public void addChild(int groupPos, ArrayList<Map<String, String>> childmapList) {
        // Appends to the existing child list of the group rather than replacing it, so the group
        // must already have a list in childData.
        for (int i = 0; i < childmapList.size(); i++) {
            childData.get(groupPos).add(childmapList.get(i));
        }
        // Lets the next expansion of an empty group send another load request.
        add = true;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Returns the raw id_display label, not the clipped text that is shown.
        return childData.get(groupPosition).get(childPosition).get(Constant.C_TEXT1).toString();
    }

    public int getChildrenCount(int groupPosition) {
        return childData.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition).get(Constant.G_TEXT).toString();
    }

    public int getGroupCount() {
        // The list calls this whenever it lays out, so the selection is re-read from preferences
        // each time. If nothing is saved, the fields keep their current values rather than going
        // back to -1.
        String val = getFilterSaveStrValue(pageIndex);
        if (val != null) {
            selectedGroup = getSelectGroup();
            selectedChild = getSelectChild();
        }
        return groupData.size();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.sd_listview_item, null);
        }
        TextView gText = (TextView) v.findViewById(R.id.item_choose_title_name);
        gText.setText(clipDisplay(getGroup(groupPosition).toString()));

        ImageView gImage = (ImageView) v.findViewById(R.id.item_chosse_title_icon);
        if (isExpanded) {
            gImage.setBackgroundResource(R.drawable.sd_click_top);

            // A request goes out only for an expanded group with no children while add is true;
            // add then blocks repeats until addChild runs, and the group position travels as obj.
            if ((childData.get(groupPosition).size() == 0) && add) {
                // send message for get data
                Message msg = new Message();
                msg.what = Constant.MSG_GET_DATA_FROM_NET_GROUP;
                msg.obj = groupPosition;
                handler.sendMessage(msg);
                add = false;
            }
        } else {
            gImage.setBackgroundResource(R.drawable.sd_click_bottom);
        }
        return v;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
