/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, gender, age, signature
 * and home area. init binds each row and ends by calling LoadData, which fetches the profile in
 * the background for the user stored in the local DBHelper and fills the right-hand TextViews.
 * Those TextViews, together with the birthday and imagePath fields, then hold the edited values:
 * sub-screens and dialogs write into them, and SaveUserInfo reads them back to build the update
 * request. Tapping the avatar row sets up cameraClickListener, which the camera and crop results
 * in onActivityResult later use.
 */
package com.ixbevo.setting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.common.FLFile;
import com.fl.common.PPConstant;
import com.fl.common.Validate;
import com.fl.db.DBHelper;
import com.fl.listener.CameraClickListener;
import com.fl.model.ResultModel;
import com.fl.model.User;
import com.fl.util.DateTimeUtil;
import com.fl.util.DateUtils;
import com.fl.util.ImageUtil;
import com.fl.util.StringUtil;
import com.fl.widget.NetImageView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Calendar;

public class UserEditActivity extends BaseActivity implements OnClickListener{
	
	private ProgressDialog proressDlg;
	
	private TextView btn_pre, btn_next, title;

	private NetImageView imgUser;
	
	/**
	 * Request codes that tell onActivityResult which sub-screen is answering.
	 */
	private static final int SETNICKNAME = 991;
	private static final int SETAGE = 992;
	private static final int SETSIGN = 993;
	private static final int SETADDRESS = 994;
	
	private View btnUserIcon,btnNickName,btnAge,btnSign,btnGender,btnAddress;
	private TextView rtvNickName,rtvAge,rtvSign,rtvGender,rtvAddress;
	private Button btnsubmit;
	private CameraClickListener cameraClickListener;
	/**
	 * Order matters: the dialog's chosen index picks the label, and SaveUserInfo maps these labels
	 * to the codes 1, 2 and 3.
	 */
	private String[] genderStrings=new String[]{"男","女","未知"};
	/**
	 * Set from the loaded timestamp or by the date picker, which writes yyyy/MM/dd such as
	 * 1990/03/07. The age row reads positions 0–4, 5–7 and 8–10 of it, and SaveUserInfo sends it
	 * only when it is non-null.
	 */
	private String birthday; 
	/**
	 * Stays empty until an avatar is picked, captured or cropped; SaveUserInfo passes it as is to
	 * userUpdate.
	 */
	private String imagePath=""; // 头像地址



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.useredit);
		init();
	}
	
	private void init() { 
		btn_pre = (TextView) this.findViewById(R.id.btn_pre);
		btn_next = (TextView) this.findViewById(R.id.btn_next);
		title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.userprofiletitle);
		btn_pre.setText(R.string.backbtn);
		btn_next.setText(R.string.savebtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		btn_next.setVisibility(View.VISIBLE);
		
		//头像
		btnUserIcon=findViewById(R.id.btnUserIcon);
		ImageView img=(ImageView) btnUserIcon.findViewById(R.id.right_image_1);
		imgUser=(NetImageView) btnUserIcon.findViewById(R.id.imgUser);
		btnUserIcon.setClickable(true);
		btnUserIcon.setOnClickListener(this);

		//昵称
                btnNickName = findViewById(R.id.btnNickName);
		img=(ImageView) btnNickName.findViewById(R.id.right_image_1);
		TextView txt=(TextView) btnNickName.findViewById(R.id.left_txt_1);
		rtvNickName=(TextView) btnNickName.findViewById(R.id.right_txt_1);
		txt.setText(R.string.setting_nickname);
		rtvNickName.setText("");
		btnNickName.setClickable(true);
		btnNickName.setOnClickListener(this);

		//性别
		btnGender=findViewById(R.id.btnGender);
		img=(ImageView) btnGender.findViewById(R.id.right_image_1);
		txt=(TextView) btnGender.findViewById(R.id.left_txt_1);
		rtvGender=(TextView) btnGender.findViewById(R.id.right_txt_1);
		txt.setText(R.string.setting_gender);
		rtvGender.setText("");
		btnGender.setClickable(true);
		btnGender.setOnClickListener(this);
		
		//年龄
		btnAge=findViewById(R.id.btnAge);
		img=(ImageView) btnAge.findViewById(R.id.right_image_1);
		txt=(TextView) btnAge.findViewById(R.id.left_txt_1);
		rtvAge=(TextView) btnAge.findViewById(R.id.right_txt_1);
		txt.setText(R.string.setting_age);
		rtvAge.setText("");
		btnAge.setClickable(true);
		btnAge.setOnClickListener(this);
		
		//签名
		btnSign=findViewById(R.id.btnSign);
		// Unlike the other rows, the signature text is looked up in the whole layout rather than
		// inside its row.
		rtvSign=(TextView)findViewById(R.id.tvSign);
		btnSign.setClickable(true);
		btnSign.setOnClickListener(this);

		//所在地区
		btnAddress=findViewById(R.id.btnAddress);
		img=(ImageView) btnAddress.findViewById(R.id.right_image_1);
		txt=(TextView) btnAddress.findViewById(R.id.left_txt_1);
		rtvAddress=(TextView) btnAddress.findViewById(R.id.right_txt_1);
		txt.setText(R.string.setting_address);
		rtvAddress.setText("");
		btnAddress.setClickable(true);
		btnAddress.setOnClickListener(this);
		
		btnsubmit=(Button)findViewById(R.id.btnsubmit);
		btnsubmit.setOnClickListener(this);

		LoadData();
	}
	/**
	 * Fetches only when IsNetAvailable reports a network; otherwise a toast is shown and the rows
	 * stay blank.
	 */
	void LoadData(){ 
		
		//判断是否有网络 
		if (!IsNetAvailable()) { 
			Toast.makeText(UserEditActivity.this, "网络出错了", Toast.LENGTH_SHORT).show(); 
		} else { 
			AsyncTask<String, Integer, User> taskUser = new AsyncTask<String, Integer, User>() { 
				@Override 
				protected void onPreExecute() { 
					// The dialog is kept in the shared proressDlg field, which onPostExecute
					// dismisses on both branches.
					proressDlg = ProgressDialog.show(UserEditActivity.this, "", UserEditActivity.this.getResources().getString(R.string.processing), true);
				} 

				@Override 
				protected User doInBackground(String... arg0) { 
					// The profile is fetched for the id of the user stored in the local database.
					return PPDataFetch.getInstance().userView(DBHelper.getInstance(UserEditActivity.this).GetUserInfo().getU_id()); 
				} 

				@Override 
				protected void onPostExecute(User result) { 
					if (result != null) { 
						//加载头像
						imgUser.setImageUrlWithCircle("http://api.example/user/avatar/"+DBHelper.getInstance(UserEditActivity.this).GetUserInfo().getU_id()+"/smallx",R.drawable.noavatar,120);
						
						rtvNickName.setText(result.getU_name());

						// The server's gender codes become labels before display: "1" shows 男, "2"
						// shows 女 and "3" shows 未知; any other value is shown unchanged.
						if("1".equals(result.getU_gender())){
							result.setU_gender("男");
						}else if("2".equals(result.getU_gender())){
							result.setU_gender("女");
						}if("3".equals(result.getU_gender())){
							result.setU_gender("未知");
						}
						rtvGender.setText(result.getU_gender());
						
						if(!StringUtil.isEmpty(result.getU_location_name()))
							rtvAddress.setText(result.getU_location_name());
						
						if(!StringUtil.isEmpty(result.getU_signature()))
							rtvSign.setText(result.getU_signature());
						
						// Only a numeric value is treated as a timestamp. It is turned into the
						// birthday string, and the age row shows the age with the 岁 suffix.
						if(!StringUtil.isEmpty(result.getU_birthday()) && Validate.isNumeric(result.getU_birthday())){
							birthday=DateTimeUtil.TimeStamp2Date(result.getU_birthday());
							rtvAge.setText(DateUtils.getAge(birthday,"岁"));
						}
						proressDlg.dismiss();
					} else { 
						proressDlg.dismiss();
						Toast.makeText(UserEditActivity.this, "读取数据错误", Toast.LENGTH_SHORT).show(); 
					} 
				} 

			}; AsyncTaskUtils.exe(taskUser); 
		} 
	}
	
	 /**
	  * Builds the update JSON by hand from the shown texts and sends it with imagePath in the
	  * background; on success the screen closes.
	  */
	 private void SaveUserInfo() {
	     
        AsyncTask<String, Integer, ResultModel> taskUserSave = new AsyncTask<String, Integer, ResultModel>() {
            // 在执行第一个耗时操作之前被调用。
            protected void onPreExecute() {
            	 proressDlg = ProgressDialog.show(UserEditActivity.this, "", UserEditActivity.this.getResources().getString(R.string.processing), true);
            }

            protected ResultModel doInBackground(String... arg0) {
                String uid=DBHelper.getInstance(UserEditActivity.this).GetUserInfo().getU_id();
                
            	StringBuilder json=new StringBuilder();
			    json.append("{ ");
			    // JSONObject.quote adds the quotes and escapes, so a nickname containing a quote
			    // still gives valid JSON.
			    json.append("\"u_name\":"+JSONObject.quote(rtvNickName.getText().toString().trim())+",");
			    //性别
			    if(rtvGender.getText().toString().trim().equals("")){
			        // Maps the shown label back to a code: a blank label sends "", 男 sends "1", 女
			        // sends "2" and anything else sends "3".
			        json.append("\"u_gender\":\""+""+"\",");
			    }
			    else
			    if(rtvGender.getText().toString().trim().equals("男")){
                    json.append("\"u_gender\":\""+"1"+"\",");
                }else if(rtvGender.getText().toString().trim().equals("女")){
                    json.append("\"u_gender\":\""+"2"+"\",");
                }else{
                    json.append("\"u_gender\":\""+"3"+"\",");
                }
			    
			    // The birthday is left out while none was loaded or picked.
			    if (birthday != null)
			    	json.append("\"u_birthday\":\""+birthday+"\",");
			    // The signature is always written, and it comes right before the optional address.
			    // The address therefore needs its leading comma, and no field leaves a trailing
			    // one. Example: { "u_name":"abc","u_gender":"1","u_signature":"hi"}.
			    json.append("\"u_signature\":"+JSONObject.quote(rtvSign.getText().toString().trim()));
			    if(!StringUtil.isEmpty(rtvAddress.getText().toString())){
			        json.append(",");
			        json.append("\"u_location_name\":"+JSONObject.quote(rtvAddress.getText().toString()));
			    }
					
			    json.append("}");
				// 异步执行后台耗时操作如加载网络数据
				return PPDataFetch.getInstance().userUpdate(uid, json.toString(),imagePath);
				}

            // 这里的result就是上面doInBackground执行后的返回值，已经在这里是修改过的数据了。
            protected void onPostExecute(ResultModel result) {
            	if(result.getIsSuccess()){
            		Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
            		//更新用户头像缓存
            		FLFile.deleteFile(FLFile.getSDPath()+"/papa/cache/"+FLFile.changeUrlToName("http://api.example//user/avatar/")+DBHelper.getInstance(UserEditActivity.this).GetUserInfo().getU_id()+"_smallx");
            		// Keeps the local database's name in step with the saved nickname.
            		DBHelper.getInstance(UserEditActivity.this).UpdateUser("u_name", rtvNickName.getText().toString());
            		proressDlg.dismiss();
            		//关闭当前页面
            		closeActivity();
            	}
            	else{
            		proressDlg.dismiss();
            		Toast.makeText(UserEditActivity.this, "修改失败", Toast.LENGTH_SHORT).show(); 
            	}
            }
        };
        
        AsyncTaskUtils.exe(taskUserSave);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	// Text rows take the returned extra whenever data is present, without checking resultCode.
	// Nickname and signature read "setText", and the address reads "address".
	switch (requestCode) {
		case SETNICKNAME:
		if (null != data) {
			rtvNickName.setText(data.getStringExtra("setText"));
			}
            break;
		case SETAGE:
		if (null != data) {
			rtvAge.setText(data.getStringExtra("setText"));
			}
            break;
		case SETSIGN:
		if (null != data) {
			rtvSign.setText(data.getStringExtra("setText"));
			}
			break;
		case SETADDRESS:
		if (null != data) {
			rtvAddress.setText(data.getStringExtra("address"));
			}
			break;
		// A picked image arrives as a Bitmap in the "data" extra. It is saved to a file whose path
		// becomes imagePath, and it is shown in the avatar view.
		case PPConstant.REQUEST_CODE_IMG_SELECTOR:
			if (resultCode == RESULT_OK && data != null ) {
				Bitmap bitmap=data.getParcelableExtra("data");
				imagePath=cameraClickListener.saveImage(bitmap);
				imgUser.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap, true));
			}
			break;
		case PPConstant.REQUEST_CODE_CAMERA:
			// A finished capture is sent on to be cropped at 200 x 200. A cancelled one drops the
			// path that jumpToTakePicture handed over, as no photo was written there.
			if (resultCode == RESULT_OK)
				cameraClickListener.cropImageUri(cameraClickListener.imageUri, 200, 200);
			else
				imagePath = "";
			break;
		// Relies on cameraClickListener, which is set when the avatar row is tapped; the cropped
		// image is read back from its imageUri, saved and shown.
		case PPConstant.REQUEST_CODE_IMAGE_CROP:
			if (cameraClickListener.imageUri != null) {
				Bitmap bitmap=decodeUriAsBitmap(cameraClickListener.imageUri);
				imagePath=cameraClickListener.saveImage(bitmap);
				imgUser.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap, true));
			}
			break;
			}
		}

	/**
	 * Decodes the content at uri through the content resolver; a missing file yields null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
		Bitmap bitmap = null;
		try {    
			bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri));    
		} catch (FileNotFoundException e) {
			e.printStackTrace();    
			return null;
		}
		return bitmap;    
	}

	/**
	 * Public so that other code can read or replace the pending avatar path.
	 */
	public String getImagePath() {
		return imagePath;
		}
	public void setImagePath(String path) {
		this.imagePath = path;
		}
	
	/**
	 * monthOfYear is zero-based, so picking 7 March 1990 gives 1990, 2, 7 and the string
	 * 1990/03/07.
	 */
	private DatePickerDialog.OnDateSetListener dateListner = new DatePickerDialog.OnDateSetListener() {
              public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            	  birthday=year+"/"+String.format("%02d",+(monthOfYear+1))+"/"+String.format("%02d",+dayOfMonth);
            	  rtvAge.setText(DateUtils.getAge(birthday,"岁"));
              }
    };
	
	/**
	 * The month is kept one-based here; showDatePickerDlg subtracts one because DatePickerDialog
	 * expects a zero-based month.
	 */
	private int year,month,day;
    private void showDatePickerDlg(int year, int month, int day) {
      new DatePickerDialog(UserEditActivity.this, dateListner, year, month-1, day).show();
    }
        
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent  intent = null;
		switch (id) {

			case R.id.btn_pre:
			    closeActivity();  
				break;
			// Both buttons save. NetImageView's caches are cleared as soon as the save task
			// starts, not when it ends.
			case R.id.btn_next:
				SaveUserInfo();
				NetImageView.clearCaches();
				break;
			case R.id.btnsubmit:
				SaveUserInfo();
				NetImageView.clearCaches();
				break;
			// Replaces this row's click listener with a new CameraClickListener and clicks it at
			// once. The first tap therefore already opens it, and later taps go straight to it. As
			// a result, cameraClickListener is set before any camera or crop result arrives.
			case R.id.btnUserIcon:
				cameraClickListener=new CameraClickListener(this,true);
				v.setOnClickListener(cameraClickListener);
				v.performClick();
				break;
			case R.id.btnNickName:
				// Nickname and signature both use UserEditInputActivity, passing the current text,
				// a title and a hint, and getting the text back under "setText".
				Intent  setNickName = new Intent();
				setNickName.setClass(UserEditActivity.this, UserEditInputActivity.class);
				setNickName.putExtra("inputVal", rtvNickName.getText().toString());
				setNickName.putExtra("NavbarTitle", UserEditActivity.this.getResources().getString(R.string.setting_nickname));
				setNickName.putExtra("TextHint",
				UserEditActivity.this.getResources().getString(R.string.setting_nickname_hint));
				intentToResult(setNickName, SETNICKNAME);
				break;
			case R.id.btnAge:
				// Defaults to today with a one-based month. A birthday of at least 10 characters
				// overrides it, so 1990/03/07 gives 1990, 3, 7.
				Calendar calendar=Calendar.getInstance();
				year=calendar.get(Calendar.YEAR);
				month=calendar.get(Calendar.MONTH)+1;
				day=calendar.get(Calendar.DATE);
				if(!StringUtil.isEmpty(birthday) && birthday.length()>=10){
				    year=Integer.valueOf(birthday.subSequence(0, 4).toString());
	                month=Integer.valueOf(birthday.subSequence(5, 7).toString());
	                day=Integer.valueOf(birthday.subSequence(8, 10).toString());
				}
				showDatePickerDlg(year,month,day);
				break;
			case R.id.btnSign:
				Intent  setSign = new Intent();
				setSign.setClass(UserEditActivity.this, UserEditInputActivity.class);
				setSign.putExtra("inputVal", rtvSign.getText().toString());
				setSign.putExtra("NavbarTitle", UserEditActivity.this.getResources().getString(R.string.setting_sign));
				setSign.putExtra("TextHint", UserEditActivity.this.getResources().getString(R.string.setting_sign_hint));
				intentToResult(setSign, SETSIGN);
				break;
			case R.id.btnAddress:
				intent = new Intent();
				intent.setClass(UserEditActivity.this, AddressEditActivity.class);
				// The address screen gets the current text and a fixed title, and answers with the
				// "address" extra.
				intent.putExtra("content",rtvAddress.getText().toString());
				intent.putExtra("title", "常住地");
				intentToResult(intent, SETADDRESS);  
				break;
			case R.id.btnGender:
				// Preselects the first option when no gender is shown or the lookup gives a
				// negative index.
				int selGender=0;
				if(rtvGender.getText().toString().length()!=0){
					selGender=Arrays.binarySearch(genderStrings, rtvGender.getText().toString());
					if(selGender<0) selGender=0;
				}
				
				new AlertDialog.Builder(this).setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(genderStrings,selGender, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				// which is the chosen index into genderStrings.
				rtvGender.setText(genderStrings[which]);
				dialog.dismiss();
					}}).setNegativeButton("取消",null).show();  
				break;

			default:
				break;
			}

		}
	
	
}
