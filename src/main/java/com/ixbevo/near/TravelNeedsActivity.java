/*
 * Lets the signed-in user pick travel needs from a grid of tiles, add a note, and send both to the
 * server as a user update. init builds one map per string in R.array.travel_needs, pairing it with
 * the drawable at the same index in resID. It hands that same list to TravelNeedsAdapter, so
 * changing an entry's "isSelected" and calling notifyDataSetChanged redraws the tile. Earlier
 * choices arrive in the "usermodel" extra as comma-separated positions starting at 1. save turns
 * the current choices back into that form on a worker thread and closes the screen when the server
 * reports success.
 */
package com.ixbevo.near;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.common.AppSingleton;
import com.fl.db.DBHelper;
import com.fl.model.ResultModel;
import com.fl.model.User;
import com.fl.util.StringUtil;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelNeedsActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private EditText etBeizhu;
	private Button btnSave;
	private TextView btn_pre, btn_next, title;
	private ProgressDialog proressDlg;
	private GridView gvTravelNeeds;
	private TravelNeedsAdapter adapter;
	private User user;
	/**
	 * List shared with the adapter; each map holds "resID", "name" and a Boolean "isSelected". An
	 * item's position plus one is the number stored on the server.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Drawables in the same order as R.array.travel_needs; init reads this by item position, so
	 * the string array may hold at most these eight entries.
	 */
	int[] resID = { R.drawable.condition_jieban, R.drawable.condition_ouyu,
			R.drawable.condition_tubu, R.drawable.condition_qixing,
			R.drawable.condition_zijia, R.drawable.condition_dache,
			R.drawable.condition_pinzhu, R.drawable.condition_pinchi, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_needs);
		init();
	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		title.setText(R.string.tarvel_needs);
		btn_next.setVisibility(View.GONE);
		gvTravelNeeds = (GridView) findViewById(R.id.gvTravelNeeds);
		etBeizhu = (EditText) findViewById(R.id.etBeizhu);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		etBeizhu.setText(AppSingleton.travel_notes);
		String[] itemNames = getResources().getStringArray(R.array.travel_needs);
		for (int i = 0; i < itemNames.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("resID", resID[i]);
			map.put("name", itemNames[i]);
			map.put("isSelected", false);
			list.add(map);
		}
		adapter = new TravelNeedsAdapter(TravelNeedsActivity.this, list);
		gvTravelNeeds.setAdapter(adapter);
		gvTravelNeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = list
						.get(position);
				// The flag is read through String.valueOf, so a Boolean stored either as an object
				// or as text toggles the same way.
				map.put("isSelected", !Boolean.valueOf(String.valueOf(map
						.get("isSelected"))));
				adapter.notifyDataSetChanged();
			}
		});
		
		// The caller must supply a User under "usermodel"; its stored types count from 1, so "1,3"
		// selects list indexes 0 and 2.
		user = (User) this.getIntent().getSerializableExtra("usermodel");
		//显示
		if (! StringUtil.isEmpty(user.getU_travel_need_types())) {
			String[] strIndex =  user.getU_travel_need_types().split(",");
			for (int i = 0; i < strIndex.length; i++) {
				Map<String, Object> map = list.get(Integer.valueOf(strIndex[i]) - 1);
				map.put("isSelected", true);
			}
			adapter.notifyDataSetChanged();
		}
	}

	protected void save() {
		if (IsNetAvailable() == false) {
			Toast.makeText(TravelNeedsActivity.this, "网络出错了", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		AsyncTask<String, Integer, ResultModel> task_needs = new AsyncTask<String, Integer, ResultModel>() {
			@Override
			protected void onPreExecute() {
				proressDlg = ProgressDialog.show(TravelNeedsActivity.this, "",
						getResources().getString(R.string.processing), true);
			}

			@Override
			protected ResultModel doInBackground(String... params) {
				String strTravel = "";
				// Collects the 1-based positions of the selected items, each followed by a comma;
				// with the first and third selected the result is "1,3,".
				for (int i = 0; i < list.size(); i++) {
					if (Boolean.valueOf(list.get(i).get("isSelected")
							.toString())) {
						strTravel += (i + 1);
						strTravel += ",";
					}
				}
				if (strTravel.length() < 0) {
					strTravel.substring(0, strTravel.length() - 1);
				}

				// The travel field ends with a comma and the note field closes the object, so the
				// "{ " added at the call completes the JSON. Backslashes are escaped before quotes
				// so the backslash added in front of a quote is not doubled again; line breaks and
				// tabs take their escapes.
				String strTravelJson = "\"u_travel_need_types\":" + "\""
						+ strTravel + "\",";
				//备注 (escaped for the JSON string)
				String strBeizhuJson = "\"u_travel_need_note\":" + "\""
						+ etBeizhu.getText().toString().trim()
								.replace("\\", "\\\\").replace("\"", "\\\"")
								.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
						+ "\"}";

				// The user id comes from the local database copy, not from the intent's User; the
				// body sent is, for example, {
				// "u_travel_need_types":"1,3,","u_travel_need_note":"..."}.
				return PPDataFetch.getInstance().userUpdate(
						DBHelper.getInstance(TravelNeedsActivity.this).GetUserInfo()
								.getU_id(), "{ "+strTravelJson+strBeizhuJson, "");
			}

			@Override
			protected void onPostExecute(ResultModel result) {
				super.onPostExecute(result);
				// Dismissed before either branch, so the dialog does not remain once the screen
				// closes.
				proressDlg.dismiss();
				if (result.getIsSuccess()) {
					closeActivity();
				} else {
					Toast.makeText(TravelNeedsActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		// Runs through AsyncTaskUtils with an empty argument array; doInBackground ignores params
		// and reads the list and note field directly.
		AsyncTaskUtils.exe(task_needs, new String[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		case R.id.btnSave:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A save still running would leave its dialog on the gone window.
		if (proressDlg != null && proressDlg.isShowing()) {
			proressDlg.dismiss();
		}
		super.onDestroy();
	}
}
