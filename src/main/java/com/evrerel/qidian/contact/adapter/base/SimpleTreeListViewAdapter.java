/*
 * Draws each visible row of the org tree and highlights one row. The base TreeListViewAdapter
 * decides which nodes are rows and indents them. getConvertView fills a new or recycled row from
 * the node's label, whether it has children, and whether it is expanded. setSelectItem stores a
 * row position and redraws, so the highlight follows a position rather than a node.
 */
package com.evrerel.qidian.contact.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.contact.utils.Node;
import com.evrerel.qidian.contact.utils.adapter.TreeListViewAdapter;

import java.util.List;

/**
 * The org tree in the contacts drawer. A label arrives as "name,count"; a count of -1 means the
 * members are not counted yet and shows no number. The selected row is highlighted.
 */
public class SimpleTreeListViewAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * -1 matches no row, so nothing is highlighted until setSelectItem is called. As a visible-row
     * position, it points at a different node once rows above it expand or collapse, unless the
     * caller updates it.
     */
    private int mSelectItem = -1;

    public SimpleTreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        super(tree, context, datas, defaultExpandLevel);
    }

    public void setSelectItem(int selectItem) {
        mSelectItem = selectItem;
        notifyDataSetChanged();
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.contact_tree_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.tree_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tree_item_name);
            holder.count = (TextView) convertView.findViewById(R.id.tree_item_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String label = node.getName() == null ? "" : node.getName();
        // The split is at the last comma, so a name that contains commas stays whole: "Sales,
        // East,12" gives the name "Sales, East" and the count "12". A label with no comma is all
        // name, with count -1.
        int comma = label.lastIndexOf(',');
        String name = comma < 0 ? label : label.substring(0, comma);
        String count = comma < 0 ? "-1" : label.substring(comma + 1);
        holder.name.setText(name);
        // "null" is hidden too, which covers a count that was written out from a null value.
        if ("-1".equals(count) || "null".equals(count)) {
            holder.count.setVisibility(View.GONE);
        } else {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText("(" + count + ")");
        }
        // INVISIBLE rather than GONE keeps the icon's space, so leaf names line up with branch
        // names.
        if (node.isLeaf()) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(node.isExpand() ? R.drawable.select_up_arrow : R.drawable.select_down_arrow);
        }
        // The background is set on every bind because recycled views would otherwise keep an old
        // highlight.
        convertView.setBackgroundResource(position == mSelectItem ? R.color.contact_tree_selected : R.color.transparent);
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
    }
}
