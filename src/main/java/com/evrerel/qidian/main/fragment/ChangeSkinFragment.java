/*
 * Shows a three-column grid of skin previews and passes the chosen skin type to the hosting
 * ChangeSkinActivity for preview. initView works out one cell width from the screen width and one
 * cell height from the bounds of the theme drawable, and the inner adapter gives every preview
 * image that height. A grid position indexes both the skin-name array from resources and the
 * skinsType table, so the two must stay in step by position.
 */
package com.evrerel.qidian.main.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.main.activity.ChangeSkinActivity;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;

/**
 * 切换皮肤
 */

public class ChangeSkinFragment extends BaseFragment{

    /**
     * Skin type for each grid position, in display order; position 1 passes type 2, for example.
     * getCount uses the name array's length while getItem and the click handler index this table,
     * so that array must hold no more than these six entries.
     */
    int[] skinsType = {
             0,
            2,
            3,
            5,
            4,
            1,
    };

    String[] skins;//皮肤名

    GridView gvSkin;
    int width,height;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and kept, but initView runs on every call, so sizes,
        // adapter and listener are set again each time a view is requested.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.activity_change_skin, null);
        }
        initView();
        return mRootView;
    }

    protected void initView(){
        super.initView();
        skins = getResources().getStringArray(R.array.skin);
        gvSkin= (GridView) mRootView.findViewById(R.id.gvSkin);

        // Example: a 1080 px screen and a 30 px padding give (1080 - 60) / 3 = 340 px per cell.
        width = (RCSApp.screen_width - getResources().getDimensionPixelSize(R.dimen.public_padding_10) * 2)/3;//3列+item之间间隔10
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so outWidth and outHeight are filled without building the
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.theme,options);
        // Multiplying before dividing keeps integer precision: a 300 x 500 drawable and a 340 px
        // cell give 340 * 500 / 300 = 566 px.
        height = width * options.outHeight/options.outWidth;//保持比例，再算出皮肤预览控件高

        gvSkin.setAdapter(new SkinAdapter());
        gvSkin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ChangeSkinActivity)getActivity()).skinPreview(skinsType[position]);
            }
        });

    }

    public class SkinAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return skins.length;
        }

        @Override
        public Object getItem(int position) {
            return skinsType[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as it is; its height, image and name are all set again
            // below, so it never keeps another position's content.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_skin_change, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            ImageView ivSkin = (ImageView) convertView.findViewById(R.id.ivSkin);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ivSkin.getLayoutParams();
            params.height = height;
            ivSkin.setLayoutParams(params);

            // 预览图资源按皮肤类型依次排列
            ivSkin.setImageResource(2130838614 + skinsType[position]);
            tvName.setText(skins[position]);

            return convertView;
        }
    }


}
