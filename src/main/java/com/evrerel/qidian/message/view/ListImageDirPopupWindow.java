/*
 * Popup listing image folders with name, count and cover. A check mark marks the folder whose name
 * matches the selected name. Tapping a row passes that folder to the registered listener. setName
 * moves the mark and redraws the rows.
 */
package com.evrerel.qidian.message.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.adapter.CommonAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.message.bean.ImageFloder;

import java.util.List;

/**
 * 图片选择界面底部弹出的文件夹列表；选中的文件夹交给 OnImageDirSelected
 */
public class ListImageDirPopupWindow extends PopupWindow {

    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }

    private OnImageDirSelected mImageDirSelected;
    private String mSelectedName;
    private final CommonAdapter<ImageFloder> mAdapter;

    public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View contentView, String selectedName) {
        // Created focusable, so the popup receives touches and the Back key.
        super(contentView, width, height, true);
        mSelectedName = selectedName;
        // A transparent background is set along with outside touch, so taps outside the popup can
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setTouchable(true);
        setOutsideTouchable(true);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_msg_image_chooser_list_dir);
        mAdapter = new CommonAdapter<ImageFloder>(contentView.getContext(), datas, R.layout.msg_image_chooser_list_dir_item) {
            @Override
            public void convert(ViewHolder holder, ImageFloder item, int position) {
                holder.setText(R.id.tv_msg_image_chooser_dir_name, item.getName());
                holder.setText(R.id.tv_msg_image_chooser_dir_count, item.getCount() + "张");
                holder.setImageByFile(R.id.iv_msg_image_chooser_dir_image, item.getFirstImagePath());
                // The mark compares names only, so two folders whose paths end in the same segment
                // are both marked.
                holder.setViewVisibility(R.id.iv_msg_image_chooser_dir_choose,
                        item.getName().equals(mSelectedName) ? View.VISIBLE : View.INVISIBLE);
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener a tap does nothing. The popup itself never dismisses on
                // selection.
                if (mImageDirSelected != null) {
                    mImageDirSelected.selected(mAdapter.getItem(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
        mImageDirSelected = imageDirSelected;
    }

    /**
     * 标出当前选中的文件夹
     */
    public void setName(String selectedName) {
        mSelectedName = selectedName;
        // Redraws all rows so the mark moves to the new name.
        mAdapter.notifyDataSetChanged();
    }
}
