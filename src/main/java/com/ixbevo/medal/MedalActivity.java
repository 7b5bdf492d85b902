/*
 * Shows the medal screen: the score handed over by the calling screen, a fixed table of actions
 * and the points each one earns, and three buttons that each claim a medal. Each claim first
 * checks the network. It then runs a background request that sends the stored user id, a credit
 * amount and a medal name. The server's answer appears in a toast and also sets the shared
 * AppSingleton.isNewMedal flag.
 */
package com.ixbevo.medal;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.common.AppSingleton;
import com.fl.db.DBHelper;
import com.fl.model.ResultModel;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 勋章页面
 */
public class MedalActivity extends BaseActivity implements View.OnClickListener {
	private TextView btn_pre;
	private TextView btn_next;
	private TextView title;

	private Button btnMedalA;
	private Button btnMedalB;
	private Button btnMedalC;
	
	private ListView listView;
	
	private TextView tvMyScore;
	
	private Button btnWebsiteLink;
	/**
	 * Score shown in tvMyScore; it stays 0 unless the intent carries the "back" extra.
	 */
	private int credit;
	private List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
	/**
	 * Shared by the claim task: created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog proressDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.medal);
		
		init();
	}
	
	private void init()
	{
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		
		// When "back" is present, "credit" must also be a decimal string, because Integer.valueOf
		// throws on a missing or non-numeric value.
		if(getIntent().hasExtra("back"))
		{
			btn_pre.setText(getIntent().getStringExtra("back"));
			title.setText(getIntent().getStringExtra("title"));	
			credit = Integer.valueOf(getIntent().getStringExtra("credit"));
		}
		else
		{
			btn_pre.setText(R.string.backbtn);	
		}
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);	
		btn_next.setVisibility(View.GONE);
		
		btnMedalA = (Button)findViewById(R.id.btnMedalA);
		btnMedalB = (Button)findViewById(R.id.btnMedalB);
		btnMedalC = (Button)findViewById(R.id.btnMedalC);
		
		btnMedalA.setOnClickListener(this);
		btnMedalB.setOnClickListener(this);
		btnMedalC.setOnClickListener(this);
		
		tvMyScore = (TextView)findViewById(R.id.tvMyScore);
		tvMyScore.setText(String.format(getString(R.string.myScore), credit));

		listView = (ListView)findViewById(R.id.listView);
		
		// Three fixed rows of earning rules; SimpleAdapter maps the keys "name" and "jifen" to
		// R.id.name and R.id.jifen in each row.
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "发布动态");	
		map.put("jifen", "+10积分");	
		maps.add(map);
		
		map = new HashMap<String, String>();
		map.put("name", "评论动态");	
		map.put("jifen", "+1积分");	
		maps.add(map);
		
		map = new HashMap<String, String>();	
		map.put("name", "绑定帐号");	
		map.put("jifen", "+50积分");	
		maps.add(map);	

		SimpleAdapter adapter = new SimpleAdapter(this, maps, R.layout.medal_list_item,
				new String[] { "name", "jifen" }, new int[] { R.id.name, R.id.jifen});
		listView.setAdapter(adapter);
	}
	
	protected void MedalAdd(final int credit, final String medalName)
	{
		// With no network the claim stops here, so no dialog is shown and isNewMedal keeps its
		// previous value.
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
			return;
		}
		
		AsyncTask<String, Integer, ResultModel> task_medalAdd = new AsyncTask<String, Integer, ResultModel>() {
			
			@Override
			protected void onPreExecute() {
				proressDlg = ProgressDialog.show(MedalActivity.this, "", getResources().getString(R.string.processing), true);
			}
			
			@Override
			protected ResultModel doInBackground(String... params) {
				
				// Runs off the UI thread; the user id comes from the locally stored user record.
				return PPDataFetch.getInstance().medalAdd(DBHelper.getInstance(MedalActivity.this).GetUserInfo().getU_id(), credit, medalName);
			}
			
			@Override
			protected void onPostExecute(ResultModel result) {
				super.onPostExecute(result);
				proressDlg.dismiss();
				
				// A success sets isNewMedal to true; any failure shows the server message and sets
				// it back to false.
				if (result.getIsSuccess() == true)
				{
					Toast.makeText(MedalActivity.this, "勋章领取成功", Toast.LENGTH_SHORT).show();
					AppSingleton.isNewMedal = true;
				}
				else
				{
					Toast.makeText(MedalActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					AppSingleton.isNewMedal = false;
				}
			}
		};

		AsyncTaskUtils.exe(task_medalAdd, new String[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
			
		// Each button claims its own medal with a fixed credit amount, e.g. btnMedalB sends 500
		// with "medal_b".
		case R.id.btnMedalA:
			MedalAdd(100, "medal_a");
			break;
		
		case R.id.btnMedalB:
			MedalAdd(500, "medal_b");
			break;
			
		case R.id.btnMedalC:
			MedalAdd(1000, "medal_c");
			break;				
		}
	}
}
