/*
 * A popup listing corporations to filter moments by, with exactly one entry marked as selected.
 * Every constructor stores the context and then calls init. init inflates the selector layout and
 * replaces any content view that was passed in. The list starts with two entries, and "all" is
 * selected. Tapping an unselected entry moves the mark, refreshes the rows and reports the entry
 * to the listener. Tapping the selected entry dismisses the popup. Until a listener is set, taps
 * do nothing.
 */
package com.evrerel.qidian.workmoments.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.workmoments.entity.CompanyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * CompanySelectWindow 选择朋友圈查看的集团下拉选项框
 */
public class CompanySelectWindow extends PopupWindow {
	Context mContext;
	ListView lvCompany;
	List<CompanyBean> mCompanies;
	View mView;
	CompanyBean mCompany;
	OnCompanySelectListener companySelectListener;

	public CompanySelectWindow(Context context, int width, int height) {
		// mContext is assigned before init because init inflates views with it.
		super(width, height);mContext = context;
		init();
	}

	public CompanySelectWindow(Context context, View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);mContext = context;
		init();
	}

	public CompanySelectWindow(Context context, View contentView, int width, int height) {
		super(contentView, width, height);mContext = context;
		init();
	}

	public CompanySelectWindow(Context context, View contentView) {
		super(contentView);mContext = context;
		init();
	}

	private void init() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.window_company_selector, null);
		lvCompany = (ListView) mView.findViewById(R.id.lvCompany);
		initList();
		// Setting a background drawable lets outside touches dismiss the popup on older platform
		// versions, together with setOutsideTouchable.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(mView);
	}

	private void initList() {
		mCompanies = new ArrayList<CompanyBean>();
		mCompany = new CompanyBean(mContext.getResources().getString(R.string.all), "1286");
		mCompany.setSelect(true);
		mCompanies.add(mCompany);
		String corp_id = "";
		if(corp_id == null){
			corp_id = "1286";
		}
		mCompanies.add(new CompanyBean(mContext.getResources().getString(R.string.my_company), corp_id ));
		
		lvCompany.setAdapter(new CompanyAdapter());
		lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (null != companySelectListener) {
					CompanyBean model = mCompanies.get(position);
					// A tap on the entry that is already selected only closes the window and does
					// not notify the listener again.
					if (!model.isSelect()) {
						// Clearing every flag before setting one keeps exactly one entry selected.
						for (CompanyBean c : mCompanies) {
							c.setSelect(false);
						}
						model.setSelect(true);
						((BaseAdapter) lvCompany.getAdapter()).notifyDataSetChanged();
						// The popup is not dismissed in this branch after a new choice.
						companySelectListener.OnCompanySellect(model);
					} else {
						dismiss();
					}
				}
			}
		});
	}

	/**
	 * Reads mCompanies directly, so the list must be refreshed with notifyDataSetChanged after
	 * selection flags change.
	 */
	public class CompanyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCompanies.size();
		}

		@Override
		public Object getItem(int position) {
			return mCompanies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when no recycled view is offered, and they are reused
				// otherwise.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company, null);
			}
			CompanyBean model = mCompanies.get(position);
			TextView tvCompany = (TextView) convertView.findViewById(R.id.tvCompany);
			tvCompany.setText(model.getName());
			// Both branches set a colour, so a recycled row never keeps a previous row's
			// highlight.
			if(model.isSelect()){
				tvCompany.setBackgroundColor(mContext.getResources().getColor(R.color.company));
			}else{
				tvCompany.setBackgroundColor(mContext.getResources().getColor(R.color.cor1));
			}
			return convertView;
		}
	}

	public void setCompanySelectListener(OnCompanySelectListener companySelectListener) {
		this.companySelectListener = companySelectListener;
	}

	/**
	 * Called with the newly selected entry only when the selection changes.
	 */
	public interface OnCompanySelectListener {
		void OnCompanySellect(CompanyBean model);
	}
}
