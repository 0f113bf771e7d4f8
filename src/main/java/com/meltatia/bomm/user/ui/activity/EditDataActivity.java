/*
 * Shows the signed-in user's profile from the shared UserInfo.initUser and sends each edited field
 * to the server as its own request. Nickname and account commit when their text field loses focus,
 * gender goes through a two-button dialog, and birthday goes through a date picker. Each request
 * carries a message code, and the single handler applies the reply to initUser and the views. A
 * picked image goes through three steps: a token request, an upload with that token, then a fetch
 * of the full user detail that replaces initUser and re-runs init. The slogan is edited in
 * SloganActivity, and the static sloganUpdated flag is checked in onResume and cleared in onStop.
 */
package com.meltatia.bomm.user.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;
import com.meltatia.bomm.common.activity.PhotoPickerActivity;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.common.util.UploadUtil;
import com.meltatia.bomm.common.widgets.CircleImageView;
import com.meltatia.bomm.common.widgets.CustomDatePickerDialog;
import com.meltatia.bomm.user.model.User;
import com.meltatia.bomm.user.util.UserInfo;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class EditDataActivity extends BaseActivity {
	@ViewInject(R.id.iv_background)
	private ImageView userBackground;
	@ViewInject(R.id.iv_user_img)
	private CircleImageView userImage;
	@ViewInject(R.id.et_nick_name)
	private EditText userNickName;
	@ViewInject(R.id.et_bomm_account)
	private EditText userBommAccount;
	@ViewInject(R.id.tv_gender)
	private TextView userGender;
	@ViewInject(R.id.tv_birthday)
	private TextView userBirthday;
	@ViewInject(R.id.tv_slogan)
	private TextView userSlogan;
	@ViewInject(R.id.rl_background)
	private RelativeLayout background;
	@ViewInject(R.id.rl_user_img)
	private RelativeLayout userImg;
	@ViewInject(R.id.rl_nick_name)
	private RelativeLayout nickName;
	@ViewInject(R.id.rl_bomm_account)
	private RelativeLayout bommAccount;
	@ViewInject(R.id.rl_gender)
	private RelativeLayout gender;
	@ViewInject(R.id.rl_birthday)
	private RelativeLayout birthday;
	@ViewInject(R.id.rl_slogan)
	private RelativeLayout slogan;

	private BitmapUtils bitmapUtils;
	/**
	 * Read in onResume to show the slogan success toast, and reset to false in onStop.
	 */
	public static boolean sloganUpdated = false;
	/**
	 * Set from the picker result before the token request is sent, because the handler's 1009
	 * branch reads it when the token reply arrives.
	 */
	private String userImagePath;
	/**
	 * Held for the handler's 1010 branch, just as userImagePath is held for 1009.
	 */
	private String backgroundPath;
	private final int backgroundRequestCode = 0;
	private final int headPortraitRequestCode = 1;

	private Dialog dialog;
	/**
	 * The now* fields keep Calendar's 0-based month, while userMonthOfYear is 1-based, so
	 * comparisons against the picker's month add 1 only on the user side.
	 */
	private int nowYear;
	private int nowMonthOfYear;
	private int nowDayOfMonth;
	private int userYear;
	private int userMonthOfYear;
	private int userDayOfMonth;

	private final int REQUESTCODE = 0;

	@OnClick(R.id.rl_background)
	public void editBackground(View view) {
		Intent intent = new Intent(EditDataActivity.this,
				PhotoPickerActivity.class);
		intent.putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, true);
		intent.putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, PhotoPickerActivity.MODE_SINGLE);
		startActivityForResult(intent, backgroundRequestCode);
	}

	@OnClick(R.id.rl_user_img)
	public void editImg(View view) {
		Intent intent = new Intent(EditDataActivity.this,
				PhotoPickerActivity.class);
		intent.putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, true);
		intent.putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, PhotoPickerActivity.MODE_SINGLE);
		startActivityForResult(intent, headPortraitRequestCode);
	}

	@OnClick(R.id.rl_nick_name)
	public void editNickName(View view) {
		userNickName.requestFocus();
		userNickName.setSelection(userNickName.getText().length());
	}

	@OnClick(R.id.rl_bomm_account)
	public void editBommAccount(View view) {
		userBommAccount.requestFocus();
		userBommAccount.setSelection(userBommAccount.getText().length());
	}

	@OnClick(R.id.rl_gender)
	public void editGender(View view) {
		choose(view);
	}

	@OnClick(R.id.rl_birthday)
	public void editBirthday(View view) {
		// Today's date is captured fresh on each click so the future-date check in onDateSet uses
		// the current day.
		Calendar calendar = Calendar.getInstance();
		nowYear = calendar.get(Calendar.YEAR);
		nowMonthOfYear = calendar.get(Calendar.MONTH);
		nowDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		// userMonthOfYear is 1-based, as in the stored "yyyy-M-d" birthday
		if (UserInfo.initUser.getBirthday() != null) {
			String[] yearMonthDay = UserInfo.initUser.getBirthday().split("-");
			// The stored birthday must split into three numeric parts; any other form throws here,
			// before the dialog opens.
			userYear = Integer.parseInt(yearMonthDay[0].trim());
			userMonthOfYear = Integer.parseInt(yearMonthDay[1].trim());
			userDayOfMonth = Integer.parseInt(yearMonthDay[2].trim());
		} else {
			userYear = nowYear;
			// With no stored birthday the picker opens on today, converted to the 1-based form
			// used for userMonthOfYear.
			userMonthOfYear = nowMonthOfYear + 1;
			userDayOfMonth = nowDayOfMonth;
		}

		CustomDatePickerDialog dpDialog = new CustomDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// ignore dates in the future and an unchanged birthday
						if (year > nowYear
								|| (year == nowYear && monthOfYear > nowMonthOfYear)
								|| (year == nowYear
										&& monthOfYear == nowMonthOfYear && dayOfMonth > nowDayOfMonth)
								|| (year == userYear
										&& monthOfYear + 1 == userMonthOfYear && dayOfMonth == userDayOfMonth)) {
							// The picker reports a 0-based month, so it is compared directly with
							// nowMonthOfYear but as monthOfYear + 1 against userMonthOfYear.
							// Picking the third month gives 2, which is ignored only if the stored
							// month is 3.
							return;
						}

						HashMap<String, String> map = new HashMap<String, String>();
						// The month is sent 1-based and without zero padding, the same "yyyy-M-d"
						// form the split above parses.
						map.put("birthday", year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth);
						// The 1007 reply updates initUser's birthday and the birthday text; the
						// dialog itself never changes the view.
						BaseHttp.httpPost(handler, 1007,
								map,
								HttpURL.UPDATE_USER_BIRTHDAY,
								EditDataActivity.this, true);
					}
				}, userYear, userMonthOfYear - 1, userDayOfMonth);
		dpDialog.show();

	}

	@OnClick(R.id.rl_slogan)
	public void editSlogan(View view) {
		Intent intent = new Intent(EditDataActivity.this, SloganActivity.class);
		intent.putExtra("slogan", UserInfo.initUser.getSlogan());
		startActivityForResult(intent, REQUESTCODE);
	}

	@OnFocusChange(R.id.et_nick_name)
	public void nickNameFocusChange(View v, boolean hasFocus) {
		// The change is committed only on focus loss. An empty or whitespace-only value shows a
		// toast and restores the stored nickname, and an unchanged value sends nothing.
		if (!hasFocus) {
			if (TextUtils.isEmpty(userNickName.getText().toString().trim())) {
				ToastUtils.show(this, R.string.nickname_not_null);
				userNickName.setText(UserInfo.initUser.getNickname());
			} else if (!UserInfo.initUser.getNickname().equals(
					userNickName.getText().toString().trim())) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("nickName", userNickName.getText().toString().trim());
				// The reply goes to branch 1004, which sets initUser's nickname only from the name
				// the server returns.
				BaseHttp.httpPost(handler, 1004, map,
						HttpURL.UPDATE_USER_NICKNAME,
						EditDataActivity.this, true);
			}
		}
	}

	@OnFocusChange(R.id.et_bomm_account)
	public void bommAccountFocusChange(View v, boolean hasFocus) {
		// Follows the same rule as the nickname: empty input is restored and an unchanged value is
		// not sent.
		if (!hasFocus) {
			if (TextUtils
					.isEmpty(userBommAccount.getText().toString().trim())) {
				ToastUtils.show(this, R.string.nickname_not_null);
				userBommAccount.setText(UserInfo.initUser.getBommAccount());
			} else if (!UserInfo.initUser.getBommAccount().equals(
					userBommAccount.getText().toString().trim())) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("account", userBommAccount.getText().toString().trim());
				// The 1005 branch either rejects the change and restores the old account or stores
				// the trimmed field text.
				BaseHttp.httpPost(handler, 1005,
						map, HttpURL.UPDATE_USER_BOMM,
						EditDataActivity.this, true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.layout.activity_edit_data,
				R.string.edit_data);
		// Binds the @ViewInject fields and the @OnClick/@OnFocusChange methods by id, so it
		// follows the call that is handed the screen's layout.
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
	}

	/**
	 * Copies every displayed field from initUser. It runs on each resume and after a successful
	 * 1019 user-detail reply, so edits made elsewhere show up again.
	 */
	public void init() {
		userNickName.setText(UserInfo.initUser.getNickname());
		userBommAccount.setText(UserInfo.initUser.getBommAccount());
		// The image URL gets a size suffix from ImageSize appended before loading.
		bitmapUtils.display(userImage, UserInfo.initUser.getAvatar()
				+ ImageSize.getHeadPortraitSize(this));
		bitmapUtils.display(userBackground, UserInfo.initUser.getBackground()
				+ ImageSize.getMinBackground(this));
		// Only the codes "M" and "F" map to a label; anything else, including null, shows the
		// unknown text.
		String gender = this.getResources().getString(R.string.unknown);
		if ("M".equals(UserInfo.initUser.getGender())) {
			gender = this.getResources().getString(R.string.man);
		} else if ("F".equals(UserInfo.initUser.getGender())) {
			gender = this.getResources().getString(R.string.woman);
		}
		userGender.setText(gender);
		userBirthday.setText(UserInfo.initUser.getBirthday());
		userSlogan.setText(UserInfo.initUser.getSlogan());
	}

	public void choose(View v) {
		dialog = new Dialog(this, R.style.GenderDialogStyle);
		dialog.setContentView(R.layout.dialog_choose);
		dialog.setCanceledOnTouchOutside(true);
		Button btnOne = (Button) dialog.findViewById(R.id.choose_one);
		Button btnTwo = (Button) dialog.findViewById(R.id.choose_two);
		Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
		btnOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A request is sent only when the choice differs from the stored gender, and the
				// dialog closes either way.
				if (!"M".equals(UserInfo.initUser.getGender())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("gender", "M");
					BaseHttp.httpPost(handler, 1006, map,
							HttpURL.UPDATE_USER_GERDER,
							EditDataActivity.this, true);
				}
				dialog.cancel();
			}
		});
		btnTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"F".equals(UserInfo.initUser.getGender())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("gender", "F");
					BaseHttp.httpPost(handler, 1006, map,
							HttpURL.UPDATE_USER_GERDER,
							EditDataActivity.this, true);
				}
				dialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply with a "path" extra starts an upload; the path is stored before
		// the token request so the handler can read it later.
		switch (requestCode) {
		case backgroundRequestCode:
			if (resultCode == RESULT_OK) {
				backgroundPath = data.getStringExtra("path");
				getBackgroundToken();
			}
			break;
		case headPortraitRequestCode:
			if (resultCode == RESULT_OK) {
				userImagePath = data.getStringExtra("path");
				getAvataToken();
			}
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reply bodies are matched by substring for error markers before parsing; a JSON parse
			// failure in any branch is caught at the bottom and only printed.
			String json = msg.obj.toString();
			try {
				switch (msg.what) {
				case 1010:
					if (!TextUtils.isEmpty(msg.obj.toString())) {
						if (msg.obj.toString().contains(
								"USER_NOT_LOGIN")) {
							System.out.println("用户没登录");
						} else {
							JSONObject js = new JSONObject(json);
							// The background token reply triggers the upload of the stored
							// backgroundPath.
							uoload(backgroundPath, js.getString("token"));
						}
					}
					break;
				case 1009:
					if (!TextUtils.isEmpty(msg.obj.toString())) {
						if (msg.obj.toString().contains(
								"USER_NOT_LOGIN")) {
							System.out.println("用户没登录");
						} else {
							JSONObject js = new JSONObject(json);
							// The avatar token reply triggers the upload of the stored
							// userImagePath.
							uoload(userImagePath, js.getString("token"));
						}
					}
					break;
				case 1019:
					if (!TextUtils.isEmpty(msg.obj.toString())) {
						if (msg.obj.toString().contains(
								"USER_NOT_LOGIN")) {
							System.out.println("用户没登录");
						} else if (msg.obj.toString().contains("USER_NOT_EXISTS")) {
							ToastUtils.show(EditDataActivity.this, getResources()
									.getString(R.string.user_not_exists));
							System.out.println("用户不存在");
						}else {
							Gson gson = new Gson();
							String oldAvatar = UserInfo.initUser.getAvatar();
							String oldBackground = UserInfo.initUser
									.getBackground();
							// The whole initUser is replaced with the parsed detail. The old URLs
							// are read first so the change can be detected.
							UserInfo.initUser = gson.fromJson(
									msg.obj.toString(), User.class);
							// Avatar is checked before background, so if both changed only the
							// portrait toast appears.
							if (!oldAvatar.equals(UserInfo.initUser.getAvatar())) {
								ToastUtils.show(EditDataActivity.this,
										getResources().getString(
												R.string.portrait_success_message));
							} else if (!oldBackground.equals(UserInfo.initUser
									.getBackground())) {
								ToastUtils.show(EditDataActivity.this,
										getResources().getString(
												R.string.background_success_message));
							}
							init();
						}
					}
					break;
				case 1004:
					if (TextUtils.isEmpty(msg.obj.toString())) {
						// An empty reply restores the field to the stored nickname.
						userNickName.setText(UserInfo.initUser.getNickname());
					} else {
						if (msg.obj.toString().contains(
								"USER_NOT_LOGIN")) {
							System.out.println("用户没登录");
						} else {
							JSONObject js = new JSONObject(json);
							// Only a non-empty nickName in the reply is written to initUser and
							// announced.
							if (!TextUtils.isEmpty(js.getString("nickName"))) {
								UserInfo.initUser.setNickname(js
										.getString("nickName"));
								ToastUtils
										.show(EditDataActivity.this,
												getResources()
														.getString(
																R.string.nickname_success_message));
							}
						}
					}
					break;
				case 1005:
					if (TextUtils.isEmpty(msg.obj.toString())) {
						userBommAccount.setText(UserInfo.initUser
								.getBommAccount());
					} else {
						if (msg.obj.toString().contains(
								"USER_NOT_LOGIN")) {
							System.out.println("用户没登录");
						}
						else if (msg.obj.toString().contains(
								"BOMM_ALREADY_CHANGE")) {
							ToastUtils.show(EditDataActivity.this,
									getResources().getString(
											R.string.bomm_account_error));
							userBommAccount.setText(UserInfo.initUser
									.getBommAccount());
						} else {
							// On success the trimmed text in the field, not a value from the
							// reply, is saved under "account" in the "user_info" preferences and
							// in initUser.
							SharedPreferences preferences = getSharedPreferences(
									"user_info",
									MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString(
									"account",
									userBommAccount.getText().toString().trim());
							editor.commit();
							UserInfo.initUser.setBommAccount(userBommAccount
									.getText().toString().trim());
							ToastUtils.show(EditDataActivity.this,
									getResources().getString(
											R.string.bomm_account_success_message));
						}
					}
					break;
				case 1006:
					if (!TextUtils.isEmpty(msg.obj.toString())) {
						if (msg.obj.toString().contains(
								"USER_NOT_LOGIN")) {
							System.out.println("用户没登录");
						} else {
							JSONObject js = new JSONObject(json);
							// The gender from the reply is stored first; the label changes only
							// for "M" or "F", though the success toast shows for any non-empty
							// value.
							if (!TextUtils.isEmpty(js.getString("gender"))) {
								UserInfo.initUser.setGender(js
										.getString("gender"));
								if ("M".equals(UserInfo.initUser
										.getGender())) {
									userGender.setText(getResources()
											.getString(R.string.man));
								} else if ("F"
										.equals(UserInfo.initUser.getGender())) {
									userGender.setText(getResources()
											.getString(R.string.woman));
								}

								ToastUtils.show(EditDataActivity.this,
										getResources().getString(
												R.string.gender_success_message));
							}
						}
					}
					break;
				case 1007:
					if (!TextUtils.isEmpty(msg.obj.toString())) {
						if (msg.obj.toString().contains(
								"USER_NOT_LOGIN")) {
							System.out.println("用户没登录");
						} else {
							JSONObject js = new JSONObject(json);
							// The returned birthday string is stored and shown as sent by the
							// server.
							if (!TextUtils.isEmpty(js.getString("birthday"))) {
								UserInfo.initUser.setBirthday(js
										.getString("birthday"));
								userBirthday.setText(js.getString("birthday"));
								ToastUtils
										.show(EditDataActivity.this,
												getResources()
														.getString(
																R.string.birthday_success_message));
							}
						}
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void getAvataToken() {
		BaseHttp.httpGet(handler, 1009,
				null,
				HttpURL.GET_UPLOADING_IMAGE_CERTIFICATE,
				this, false);
	}

	private void getBackgroundToken() {
		BaseHttp.httpGet(handler, 1010,
				null,
				HttpURL.GET_UPLOADING_BACKGROUND_CERTIFICATE,
				this, false);
	}

	private void uoload(String path, String token) {
		UploadManager uploadManager = UploadUtil.newUploadManager();
		// No key is given for the upload. Success triggers a detail fetch so the new image URL
		// comes from the server, and failure only shows a toast.
		uploadManager.put(path, null, token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				if (info.isOK()) {
					getUserInfo();
				} else {
					ToastUtils.show(EditDataActivity.this,
							getResources().getString(
									R.string.upload_image_error));
				}
			}
		}, null);
	}

	@Override
	protected void onResume() {
		// init runs before the toast, so returning from SloganActivity shows the slogan from
		// initUser.
		init();
		if (sloganUpdated) {
			ToastUtils.show(this,
					getResources().getString(R.string.slogan_success_message));
		}
		super.onResume();
	}

	private void getUserInfo() {
		// The path is built from the current user's uid; its reply is handled in branch 1019.
		BaseHttp.httpGet(handler, 1019, null,
				"/v1/ecif/user/"
						+ UserInfo.initUser.getUid() + "/detail",
				EditDataActivity.this, false);
	}

	@Override
	protected void onStop() {
		// Clearing the flag here stops the slogan toast from repeating when the screen comes back
		// later.
		sloganUpdated = false;
		super.onStop();
	}

}
