/*
 * Shows the signed-in user's favourites in a grid and lets them be opened or deleted in bulk.
 * getData fetches the whole list on a background task and then builds the adapter. A tap opens
 * TreasureActivity for that feed, or in edit mode toggles the item. A selection is kept in two
 * places: fids holds each chosen item's fa_id, and each item's f_deleted flag is set to "1" so the
 * adapter draws its overlay. isEdit switches the title buttons between back/edit and
 * select-all/cancel-or-delete, initTitle redraws them, and the delete task sends fids and then
 * prunes list, which the adapter shares.
 */
package com.ixbevo.find;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.db.DBHelper;
import com.fl.model.FavoriteModel;
import com.fl.model.ResultModel;
import com.fl.util.LogUtils;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyTreasureActivity extends BaseActivity implements View.OnClickListener {

	private TextView btn_pre, btn_next,title;
	private GridView gridView;

	/**
	 * Replaced as a whole by getData's background task. The adapter built afterwards holds this
	 * same object, so removals made in place show after notifyDataSetChanged.
	 */
	private List<FavoriteModel> list = new ArrayList<FavoriteModel>();
	private MyTreasureAdapter adapter;
	private Boolean isEdit = false;
	
	/**
	 * Holds the fa_id of each selected item and is sent as one batch by favoriteRemoveByFaIds.
	 * While it is empty, the right button leaves edit mode instead of deleting.
	 */
	private List<String> fids = new ArrayList<String>();
	/**
	 * Shared by the load and delete tasks, each of which replaces it in onPreExecute; onDestroy
	 * dismisses whichever one is showing.
	 */
	private ProgressDialog proressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_treasure);
		init();

	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_next.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.find_treasure);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_next.setText(R.string.loginbutton);

		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isEdit) {// 选择
					// "0" means unselected: the tap marks the item "1" and records its fa_id. Any
					// other value unselects it and drops the id, and the contains checks keep
					// repeats out of fids.
					if ("0".equals(list.get(position).getTargetInfoModel().getF_deleted())) {
						list.get(position).getTargetInfoModel().setF_deleted("1");
						if (!fids.contains(list.get(position).getFa_id())) {
							fids.add(list.get(position).getFa_id());
						}
					} else {
						list.get(position).getTargetInfoModel().setF_deleted("0");
						if (fids.contains(list.get(position).getFa_id())) {
							fids.remove(list.get(position).getFa_id());
						}
					}
					// A fresh adapter over the same list makes the grid redraw the changed
					// overlay.
					adapter = new MyTreasureAdapter(MyTreasureActivity.this, list);
					gridView.setAdapter(adapter);

					if (fids.size() > 0) {
						btn_next.setText(R.string.treasure_delete);
					} else {
						btn_next.setText(R.string.treasure_cancel);
					}
				} else {
					// goto treasure

					Intent intent = new Intent();
					intent.setClass(MyTreasureActivity.this, TreasureActivity.class);
					// These keys are the ones TreasureActivity.init reads to fetch the feed.
					intent.putExtra("fid", list.get(position).getTargetInfoModel().getFeed_id());
					intent.putExtra("uid", list.get(position).getTargetInfoModel().getU_id());
					intentTo(intent);
				}
			}
		});

		// This runs before the load task finishes, while adapter is still null.
		initTitle();
		getData();
	}

	private void initTitle() {
		// Outside edit mode the left button is back and the right enters edit. Inside it the left
		// selects all, and the right reads cancel or delete depending on whether fids is empty.
		if (!isEdit) { // 编辑

			btn_pre.setText(R.string.find_treasure);
			btn_pre.setBackgroundResource(R.drawable.srnavbackbutton);
			btn_next.setText(R.string.treasure_eidt);

		} else { // 全选

			btn_pre.setText(R.string.treasure_selectall);
			btn_pre.setBackgroundResource(R.drawable.srnavbutton);

			if (fids.isEmpty()) {
				btn_next.setText(R.string.treasure_cancel);
			} else {
				btn_next.setText(R.string.treasure_delete);
			}

		}

		// The guard is needed because init calls this before getData has built the adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取数据
	 */
	protected void getData() {
		// Offline, only a toast is shown, so list stays empty and adapter stays null.
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {
			AsyncTask<String, Integer, String> task_favorite = new AsyncTask<String, Integer, String>() {
				@Override
				protected void onPreExecute() {
					proressDlg = ProgressDialog.show(MyTreasureActivity.this, "", getResources().getString(R.string.processing), true);
				}

				@Override
				protected String doInBackground(String... params) {
					String uid = DBHelper.getInstance(MyTreasureActivity.this).GetUserInfo().getU_id();
					// The fetch runs on the worker thread; the grid is bound to the result only in
					// onPostExecute on the UI thread.
					list = PPDataFetch.getInstance().favoriteListAll(uid);
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					proressDlg.dismiss();

					adapter = new MyTreasureAdapter(MyTreasureActivity.this, list);
					gridView.setAdapter(adapter);
				}
			};
			AsyncTaskUtils.exe(task_favorite, new String[] {});
		}
	}

	/**
	 * Sends all fids to the server in one call, then removes the matching items from list on the
	 * UI thread, which the grid reads. The local list is trimmed whatever the result. fids is
	 * cleared only on success, so a failed call keeps the selection.
	 */
	protected void favoriteRemoveByFaIds() {
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {
			AsyncTask<String, Integer, ResultModel> task_favorite_delete = new AsyncTask<String, Integer, ResultModel>() {
				@Override
				protected void onPreExecute() {
					proressDlg = ProgressDialog.show(MyTreasureActivity.this, "", getResources().getString(R.string.processing), true);
				}

				@Override
				protected ResultModel doInBackground(String... params) {
					String uid = DBHelper.getInstance(MyTreasureActivity.this).GetUserInfo().getU_id();
					return PPDataFetch.getInstance().favoriteRemoveByFaIds(uid, fids);
				}

				@Override
				protected void onPostExecute(ResultModel result) {
					super.onPostExecute(result);
					proressDlg.dismiss();
					// Example: with fids [a, c] and list [a, b, c], a is removed at j=0 and j
					// drops back so b is checked next; c is then matched on the second pass,
					// leaving [b].
					for (int i = 0; i < fids.size(); i++) {
						for (int j = 0; j < list.size(); j++) {
							if (fids.get(i).equals(list.get(j).getFa_id())) {
								list.remove(list.get(j));
								// stay on the same index, the next item has shifted into it
								j--;
							}
						}
					}
					adapter.notifyDataSetChanged();
					// On success the screen stays in edit mode with an empty selection, so
					// initTitle shows cancel.
					if (result.getIsSuccess()) {
						fids.clear();
						initTitle();
						Toast.makeText(MyTreasureActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyTreasureActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			};
			AsyncTaskUtils.exe(task_favorite_delete, new String[] {});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			LogUtils.i("list.size()", list.size() + "");
			LogUtils.i("fids.size()", fids.size() + "");
			if (!isEdit) {
				closeActivity();
			} else {
				// Example: 1 of 3 selected gives a selection of all 3 fa_ids; all 3 selected
				// clears them. With an empty list, 0 < 0 fails and the else branch runs.
				if (fids.size() < list.size()) {
					fids.clear();
					for (int i = 0; i < list.size(); i++) {
						list.get(i).getTargetInfoModel().setF_deleted("1");
						fids.add(list.get(i).getFa_id());
					}
					btn_next.setText(R.string.treasure_delete);
				} else {
					fids.clear();
					for (int i = 0; i < list.size(); i++) {
						list.get(i).getTargetInfoModel().setF_deleted("0");
					}
					btn_next.setText(R.string.treasure_cancel);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_next:
			if (isEdit) {
				if (!fids.isEmpty()) {
					favoriteRemoveByFaIds();
				} else {
					// With nothing selected, this toggles isEdit back to false, so the button acts
					// as cancel.
					isEdit = !isEdit ? true : false;
					initTitle();
				}
			} else {
				// Enters edit mode; initTitle then shows select-all and cancel.
				isEdit = !isEdit ? true : false;
				initTitle();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A load or delete still running would leave its dialog on the gone window.
		if (proressDlg != null && proressDlg.isShowing()) {
			proressDlg.dismiss();
		}
		super.onDestroy();
	}
}
