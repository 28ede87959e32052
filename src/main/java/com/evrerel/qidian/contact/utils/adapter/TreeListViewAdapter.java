/*
 * Shows a tree of annotated beans as list rows that expand and collapse. The constructor has
 * TreeHelper build every node in display order and keeps that full list. It derives the visible
 * rows from the full list and takes over the ListView's item-click handling. A tap on a branch
 * flips its expansion, recomputes the visible rows and redraws. Subclasses only build the row view
 * in getConvertView; getView adds the indent.
 */
package com.evrerel.qidian.contact.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evrerel.qidian.contact.utils.Node;
import com.evrerel.qidian.contact.utils.TreeHelper;

import java.util.List;

/**
 * A ListView adapter over a tree: it shows the visible nodes, indents each by its level, expands or
 * collapses a node when its row is tapped and then tells the OnTreeNodeClickListener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<Node> mAllNodes;
    protected List<Node> mVisibleNodes;
    private OnTreeNodeClickListener mListener;

    public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
        // A ListView holds one item-click listener, so setting another on the same tree elsewhere
        // would replace this one and stop expansion.
        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = mVisibleNodes.get(position);
                if (!node.isLeaf()) {
                    // Collapsing also collapses the whole subtree (Node.setExpand), so opening the
                    // node again shows only its direct children.
                    node.setExpand(!node.isExpand());
                    mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
                    notifyDataSetChanged();
                }
                if (mListener != null) {
                    // The index is taken after the rebuild, but it equals the tapped position
                    // because only rows below the tapped node change.
                    mListener.onClick(node, mVisibleNodes.indexOf(node));
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across expand and collapse.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mVisibleNodes.get(position);
        View view = getConvertView(node, position, convertView, parent);
        // The indent is 16 dp per level converted to pixels: a level-2 node on a density-2.0
        // screen gets 2*16*2 = 64 px. Setting it on every bind replaces any left padding left over
        // on a recycled view.
        int indent = (int) (node.getLevel() * 16 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
