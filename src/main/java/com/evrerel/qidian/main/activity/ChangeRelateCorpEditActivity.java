/*
 * Lets the user edit a list of related corporations: they tick rows, then download contacts for
 * the ticked corporations or delete those corporations' locally stored contacts and organisations.
 * The inner adapter keeps per-row selection and download state in lists indexed by the same
 * position as the corporation list. Downloads go through DownloadHelper, and their results come
 * back as RelateContactEvent through onEventMainThread. Deletes run on a worker thread and report
 * back through the Handler. On back or the left button, the current download-state list is
 * returned to the caller as the activity result.
 */
package com.evrerel.qidian.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.daohelper.RelateContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateOrgDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.RelateContactEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.contact.DownloadHelper;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.bean.DownloadStatus;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 多个相关企业的编辑
 */
public class ChangeRelateCorpEditActivity extends BaseEventActivity implements
		OnClickListener {

	/**
	 * Message code the delete thread posts to the Handler once the database rows are gone.
	 */
	private static final int MSG_DEL_ITEMS = 10;

	/**
	 * 选择状态，枚举类型
	 */
	public enum SelectStatus {
		not_select, have_selected
	}

	private TextView tvSelectAll;
	private TextView tvDowload;
	private TextView tvDelete;

	/**
	 * The adapter keeps this same list object as its data, so the rows and the adapter's state
	 * lists all use the same positions.
	 */
	private List<Corporation> mCorporationList = new ArrayList<Corporation>();// 数据

	private ListView mCorporationListview = null;
	private MyAdapter mCorporationAdapter = null;

	private Dialog mLoadingDialog;

	/**
	 * Fetched on the first download click and reused after that.
	 */
	DownloadHelper mHelper;// 数据下载类

	/**
	 * Both lists are cast to Serializable, so the caller must pass Serializable list types.
	 * getView reads the download state at each corporation's position, so state_list is expected
	 * to line up entry for entry with corp_list.
	 */
	public static void showActivity(Activity activity,
			List<Corporation> corp_list, List<DownloadStatus> state_list,
			int req) {
		Intent intent = new Intent(activity, ChangeRelateCorpEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", (Serializable) corp_list);
		bundle.putSerializable("ret_state_list", (Serializable) state_list);
		intent.putExtras(bundle);

		activity.startActivityForResult(intent, req);
	}

	/**
	 * Returns the adapter's live state list under the same key that showActivity reads, so the
	 * caller can pass it back the next time it opens this screen.
	 */
	private void saveStateList() {
		Intent intent = new Intent(this, ChangeRelateCorpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ret_state_list", (Serializable) mCorporationAdapter.getDownloadStateList());
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finishActivity();
	}

	@Override
	protected void clickLeft() {
		// The result is set before the base class handles the click, so the caller receives the
		// latest download states.
		saveStateList();
		super.clickLeft();
	}

	@Override
	public void onBackPressed() {
		// As in clickLeft, the result is set before the default back handling runs.
		saveStateList();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_change_relate_team);

		tvSelectAll = (TextView) findViewById(R.id.tv_select_all);
		tvSelectAll.setTextColor(getResources().getColor(NewBaseActivity.textColor));
		tvSelectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button works as a toggle. With an empty list, getSelectedCount() is 0, which
				// equals the size of 0, so selectNone runs.
				if (mCorporationAdapter.isSelectAll()) {
					mCorporationAdapter.selectNone();
				} else {
					mCorporationAdapter.selectAll();
				}
			}
		});

		tvDowload = (TextView) findViewById(R.id.tv_download);
		tvDowload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The network is checked before the selection, so no row state changes while
				// offline.
				if(!NetworkUtil.isNetworkAvailable(ChangeRelateCorpEditActivity.this)){
					ToastUtil.showToast(ChangeRelateCorpEditActivity.this, "网络未连接");
					return;
				}

				int count = mCorporationAdapter.getSelectedCount();
				if (count == 0) {
					Toast.makeText(ChangeRelateCorpEditActivity.this, "请选择企业",
							Toast.LENGTH_SHORT).show();
				} else {// for 下载企业
					List<Corporation> corps_list = mCorporationAdapter
							.getChosenList();
					if (corps_list == null || corps_list.size() == 0) {
						return;
					}

					// Ids of 0 are skipped when marking rows. The matching rows are then set to
					// downloading, which stops a row click from toggling them until a result event
					// arrives.
					ArrayList<Long> corp_id_array = new ArrayList<Long>();
					for (Corporation item : corps_list) {
						if (item != null && item.getCorp_id() != 0) {
							corp_id_array.add(item.getCorp_id());
						}
					} // for

					/**
					 * 设置下载状态 not_download, is_downloading, download_failed,
					 * download_succeed
					 */
					mCorporationAdapter.setDownloadStateAndNumEx(
							corp_id_array, DownloadStatus.STATE.is_downloading,
							0);

					/**
					 * 取消所有的选择
					 */
					mCorporationAdapter.clearSelect();

					if (mHelper == null) {
						mHelper = DownloadHelper.getInstance();
					}
					// The whole chosen list is passed, including any corporation with id 0.
					// Results arrive later as GET_CORP_CONTACTS events.
					mHelper.downLoadCrops(corps_list);

				}

			}
		});
		tvDelete = (TextView) findViewById(R.id.tv_delete);
		tvDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int count = mCorporationAdapter.getSelectedCount();
				if (count == 0) {
					Toast.makeText(ChangeRelateCorpEditActivity.this, "请选择企业",
							Toast.LENGTH_SHORT).show();
				} else {// for 删除企业

					// The dialog is created once and reused for later deletes. The Handler or
					// finishActivity dismisses it.
					if (mLoadingDialog == null) {
						mLoadingDialog = DialogFactory.getLoadingDialog(
								ChangeRelateCorpEditActivity.this, "正在删除…");
					}
					mLoadingDialog.show();

					// The chosen rows are collected on the UI thread before the worker starts, so
					// the worker never reads the adapter's selection list.
					final List<Corporation> chosen_list = mCorporationAdapter
							.getChosenList();
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<Corporation> corps_list = chosen_list;
							if (corps_list == null || corps_list.size() == 0) {
								return;
							}
							ArrayList<Long> corp_id_array = new ArrayList<Long>();
							for (Corporation item : corps_list) {
								if (item != null && item.getCorp_id() != 0) {
									// For each non-zero id, rows are removed from three tables:
									// related contacts, related organisations and
									// contact-to-organisation links. The corporation itself stays
									// in the list.
									corp_id_array.add(item.getCorp_id());
									// delete db
									RelateContactDaoHelper.getInstance()
											.deleteListByCorpId(item.getCorp_id());
									RelateOrgDaoHelper.getInstance()
											.deleteListByCorpId(item.getCorp_id());
									RelateContactOrgDaoHelper.getInstance()
											.deleteListByCorpId(item.getCorp_id());
								}
							} // for

							// The ids go back through the Handler, so the adapter and the dialog
							// are only touched on the main thread.
							Message msg = Message.obtain(handler,
									MSG_DEL_ITEMS);
							msg.obj = corp_id_array;
							handler.sendMessage(msg);

						}
					}).start();

				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void initView() {
		super.initView();
		// The title is set, the left text is cleared, and the right button is hidden and disabled.
		tvTitle.setText("编辑企业列表");
		tvLeftText.setText("");
		tvRight.setVisibility(View.INVISIBLE);
		tvRight.setEnabled(false);

		mCorporationListview = (ListView) findViewById(R.id.team_rv);
		// A missing "list" extra leaves mCorporationList empty rather than null.
		List<Corporation> temp_list = (List<Corporation>) getIntent()
				.getSerializableExtra("list");
		if (temp_list != null) {
			mCorporationList.clear();
			mCorporationList.addAll(temp_list);
		}

		// The constructor fills every row with not_select and not_download. The next call then
		// replaces the download states with the ones the caller passed in.
		mCorporationAdapter = new MyAdapter(this, mCorporationList);
		mCorporationListview.setAdapter(mCorporationAdapter);

		// 设置之前的下载状态
		mCorporationAdapter
				.setDownloadStateList((List<DownloadStatus>) getIntent()
						.getSerializableExtra("ret_state_list"));

		// 设置数据
		mCorporationAdapter.notifyDataSetChanged();

	}

	private void goIntoCorp(long corp_id) {

		LoginManager.getInstance().getContactsForCorpRelated(corp_id, true);

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, which
	 * is the main thread. That is why messages from the delete thread are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DEL_ITEMS:

				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}

				// Deleted corporations stay in the list but go back to not_download with a count
				// of 0, and every selection is cleared.
				ArrayList<Long> corp_id_array = (ArrayList<Long>) msg.obj;

				/**
				 * 设置下载状态 not_download, is_downloading, download_failed,
				 * download_succeed
				 */
				mCorporationAdapter.setDownloadStateAndNumEx(corp_id_array,
						DownloadStatus.STATE.not_download, 0);

				/**
				 * 取消所有的选择
				 */
				mCorporationAdapter.clearSelect();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * The loading dialog is dismissed before finish so no dialog window outlives the activity.
	 */
	private void finishActivity() {

		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		finish();
	}

	/**
	 * Adapter that owns the selection and download state. It also recolours the activity's three
	 * action buttons when the selection changes.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private List<Corporation> mDataList = null;// 列表数据
		/**
		 * Both state lists hold one entry per position in mDataList. Every method indexes them
		 * with that same position.
		 */
		private List<SelectStatus> mItemsSelectState = null;// 每个Item当前是否为选择状态
		private List<DownloadStatus> mItemsDownloadState = null;// 每个列表项的下载状态

		public MyAdapter(Context context, List<Corporation> Corporation_list) {
			mInflater = LayoutInflater.from(context);
			setData(Corporation_list);
		}

		/**
		 * Resets both state lists to one default entry per corporation. For example, 3
		 * corporations give 3 not_select entries and 3 not_download entries, each with a count of
		 * 0.
		 */
		public void setData(List<Corporation> Corporation_list) {
			mDataList = Corporation_list;

			if (mItemsSelectState != null) {
				mItemsSelectState.clear();
			} else {
				mItemsSelectState = new ArrayList<SelectStatus>();
			}
			if (mItemsDownloadState != null) {
				mItemsDownloadState.clear();
			} else {
				mItemsDownloadState = new ArrayList<DownloadStatus>();
			}

			for (Corporation corpor : Corporation_list) {
				mItemsSelectState.add(SelectStatus.not_select);
				DownloadStatus stateAndNum = new DownloadStatus();
				stateAndNum.setNum(0);
				stateAndNum.setState(DownloadStatus.STATE.not_download);
				mItemsDownloadState.add(stateAndNum);
			}

		}

		/**
		 * 设置每个企业的下载状态
		 * 
		 * @param state_list
		 */
		public void setDownloadStateList(List<DownloadStatus> state_list) {
			// Replaces the entries with the given list's objects. Later setState calls change
			// those same objects.
			if (mItemsDownloadState != null) {
				mItemsDownloadState.clear();
			} else {
				mItemsDownloadState = new ArrayList<DownloadStatus>();
			}
			mItemsDownloadState.addAll(state_list);
			notifyDataSetChanged();
		}

		/**
		 * Returns the internal list itself, not a copy. saveStateList sends this list as the
		 * result.
		 */
		public List<DownloadStatus> getDownloadStateList() {
			return mItemsDownloadState;
		}

		/**
		 * 所有的列表项设置为 非选择状态
		 */
		public void selectNone() {
			for (int i = 0; i < mItemsSelectState.size(); ++i) {
				mItemsSelectState.set(i, SelectStatus.not_select);
			}
			tvSelectAll.setText("选择全部");
			tvDowload.setTextColor(Color.GRAY);
			tvDelete.setTextColor(Color.GRAY);
			notifyDataSetChanged();
		}

		/**
		 * 所有列表项设置为已选择状态
		 */
		public void selectAll() {
			for (int i = 0; i < mItemsSelectState.size(); ++i) {
				mItemsSelectState.set(i, SelectStatus.have_selected);
			}
			tvSelectAll.setText("取消全部");
			tvDowload.setTextColor(Color.BLACK);
			tvDelete.setTextColor(Color.BLACK);
			notifyDataSetChanged();
		}

		/**
		 * 全部选中
		 * 
		 * @return
		 */
		public boolean isSelectAll() {
			// Reads the count through the outer field, which initView assigns to this same adapter
			// instance.
			return mCorporationAdapter.getSelectedCount() == mItemsSelectState.size();
		}

		/**
		 * 所有的列表项设置成 非选择状态，也就是不突出显示
		 */
		public void clearSelect() {
			// Every selected row is cleared. The select-all label is always reset, and the
			// download and delete buttons are always grayed.
			int count = 0;
			for (int i = 0; i < mItemsSelectState.size(); ++i) {
				if (mItemsSelectState.get(i) == SelectStatus.have_selected) {
					mItemsSelectState.set(i, SelectStatus.not_select);
					++count;
				}
			}

			tvSelectAll.setText("选择全部");
			tvDowload.setTextColor(Color.GRAY);
			tvDelete.setTextColor(Color.GRAY);
			notifyDataSetChanged();
		}

		/**
		 * 返回选择Item数量
		 */
		public int getSelectedCount() {
			// A linear scan over every row, run on each row click and toolbar action.
			int count = 0;
			for (int i = 0; i < mItemsSelectState.size(); ++i) {
				if (mItemsSelectState.get(i) == SelectStatus.have_selected) {
					++count;
				}
			}
			return count;
		}

		/**
		 * 返回已选择的企业列表
		 * 
		 * @return
		 */
		public List<Corporation> getChosenList() {
			// Keeps list order, so the corporations appear in the same order as the rows.
			List<Corporation> select_list = new ArrayList<Corporation>();
			for (int i = 0; i < mItemsSelectState.size(); ++i) {
				if (mItemsSelectState.get(i) == SelectStatus.have_selected) {
					Corporation corporation = mDataList.get(i);
					select_list.add(corporation);
				}
			}
			return select_list;
		}

		/**
		 * 设置每个企业下载状态和下载联系人的个数
		 * 
		 */
		public void setDownloadStateAndNumEx(ArrayList<Long> corp_id_array,
				DownloadStatus.STATE state, int num) {
			/**
			 * 批量设置状态粒度粗
			 */
			for (int i = 0; i < mDataList.size(); ++i) {
				// Each row scans the id list and stops at its first match. With row ids [5,7,9]
				// and corp_id_array [9,5], rows 0 and 2 are updated and row 1 is left as it was.
				// The cost is rows times ids.
				for (int j = 0; j < corp_id_array.size(); ++j) {

					// longValue makes this a numeric comparison of ids rather than a comparison of
					// Long object references.
					if (mDataList.get(i).getCorp_id() != corp_id_array.get(j)
							.longValue()) {
						continue;
					}

					// Only the finished states (succeeded or failed) deselect the row. Setting
					// not_download or is_downloading leaves its selection unchanged.
					if (state == DownloadStatus.STATE.download_succeed
							|| state == DownloadStatus.STATE.download_failed) {
						mItemsSelectState.set(i, SelectStatus.not_select);
					}
					mItemsDownloadState.get(i).setState(state);
					mItemsDownloadState.get(i).setNum(num);

					break;
				}
			}
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not corporation ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated once and then recycled through the ViewHolder kept in the view's
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.relate_team_list_item_edit, null);
				holder.ivSelect = (ImageView) convertView
						.findViewById(R.id.iv_select);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvDownloadMsg = (TextView) convertView
						.findViewById(R.id.tv_download_msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Corporation corp = mDataList.get(position);
			holder.tvName.setText(corp.getCorp_name());
			// The selected icon is resolved through NewBaseActivity.getDrawableId, but the
			// unselected icon is used directly.
			if (mItemsSelectState.get(position) == SelectStatus.have_selected) {
				holder.ivSelect.setImageResource(NewBaseActivity
						.getDrawableId(R.drawable.icon_select));
			} else {
				holder.ivSelect.setImageResource(R.drawable.icon_select_dis);
			}

			// 在企业名称下方显示下载信息
			if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.not_download) {
				holder.tvDownloadMsg.setText("未下载");
			} else if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.is_downloading) {
				holder.tvDownloadMsg.setText("下载中......");
			} else if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.download_failed) {
				holder.tvDownloadMsg.setText("下载失败");
			} else if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.download_succeed) {
				// Only a succeeded row shows the stored contact count. Failed and not-downloaded
				// rows show fixed text.
				holder.tvDownloadMsg.setText("已下载" + mItemsDownloadState.get(position).getNum() + "个联系人");
			}

			// The listener is attached again on every bind, so it uses the row's current position.
			// Taps on a row that is downloading are ignored.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 检查状态是否为下载中
					if (mItemsDownloadState.get(position).getState() != DownloadStatus.STATE.is_downloading) {
						// 改变选择状态
						if (mItemsSelectState.get(position) == SelectStatus.have_selected) {
							mItemsSelectState.set(position,
									SelectStatus.not_select);
						} else {
							mItemsSelectState.set(position,
									SelectStatus.have_selected);
						}
						notifyDataSetChanged();

						// 查看当前选择的项数，判断按钮颜色
						int count = getSelectedCount();
						// With 3 rows: 0 selected grays both buttons, 2 selected makes them black
						// and keeps the select-all label, and 3 selected switches the label to
						// cancel-all.
						if (count == 0) {
							tvDowload.setTextColor(Color.GRAY);
							tvDelete.setTextColor(Color.GRAY);
							tvSelectAll.setText("选择全部");
						} else if (count < mItemsSelectState.size()) {
							tvDowload.setTextColor(Color.BLACK);
							tvDelete.setTextColor(Color.BLACK);
							tvSelectAll.setText("选择全部");
						} else {
							tvDowload.setTextColor(Color.BLACK);
							tvDelete.setTextColor(Color.BLACK);
							tvSelectAll.setText("取消全部");
						}
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public ImageView ivSelect;
		public TextView tvName;
		public TextView tvDownloadMsg;
	}

	@Override
	public void onEventMainThread(IEventType type) {
		if (type instanceof RelateContactEvent) {
			RelateContactEvent event = (RelateContactEvent) type;
			if (RelateContactEvent.EventType.GET_CORP_CONTACTS == event.getEvent()) {
				// 获取企业联系人事件
				String str_arr[] = ((String) event.getMsg()).split(",");
				// The event message is parsed as "corpId,count". For example, "12,30" gives
				// corporation 12 with 30 contacts. A missing part or a non-number throws here.
				long corp_id = Long.valueOf(str_arr[0]);
				int num = Integer.valueOf(str_arr[1]);
				// On success the row becomes succeeded with the parsed count. Otherwise it becomes
				// failed with 0. Either way, every selection is then cleared.
				if (event.getEventResult() == RelateContactEvent.SUCCESS) {// 下载成功
					ArrayList<Long> corp_id_array = new ArrayList<Long>();
					corp_id_array.add(corp_id);
					/**
					 * 设置下载状态 not_download, is_downloading, download_failed,
					 * download_succeed
					 */
					mCorporationAdapter.setDownloadStateAndNumEx(corp_id_array,
							DownloadStatus.STATE.download_succeed, num);

					/**
					 * 取消所有的选择
					 */
					mCorporationAdapter.clearSelect();

				} else {// 下载失败
					ArrayList<Long> corp_id_array = new ArrayList<Long>();
					corp_id_array.add(corp_id);
					/**
					 * 设置下载状态 not_download, is_downloading, download_failed,
					 * download_succeed
					 */
					mCorporationAdapter.setDownloadStateAndNumEx(corp_id_array,
							DownloadStatus.STATE.download_failed, 0);

					/**
					 * 取消所有的选择
					 */
					mCorporationAdapter.clearSelect();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
