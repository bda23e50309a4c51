/*
 * Shows either a login form or the signed-in account panel, choosing between them from the user id
 * kept in SharedPreManager, where -1 means signed out. Login, user-info and nickname requests run
 * through LoadFragmentDataDialog or a background thread. Their replies, and the results of the
 * edit, activation-code and e-mail dialogs, arrive as messages on mHandler, which stores the User
 * and refreshes the views. Setting an avatar chains three activity results: gallery or camera,
 * then crop, then display and save. initData in onCreate must run before anything reads
 * mPreManager, and the handler relies on the views bound in onCreateView.
 */
package com.velrelor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.app.velrelor.R;
import com.velrelor.dialog.AccountEditDialog;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.User;
import com.velrelor.http.API;
import com.velrelor.http.ParseResultFromHttp;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.media.PlayerEngine;
import com.velrelor.util.Common;
import com.velrelor.util.Const;
import com.velrelor.util.DeviceConfig;
import com.velrelor.util.FragmentUri;
import com.velrelor.util.HttpMode;
import com.velrelor.widget.InputEmailDialog;
import com.velrelor.widget.KeycodeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Also serves as the item listener for the recharge list built in initData, through
 * onClick(DialogInterface, int).
 */
public class AccountFragment extends Fragment implements View.OnClickListener,
		DialogInterface.OnClickListener {
	// 接口密钥
	private static final String MAIN_KEY = "YOUR_MAIN_KEY";

	private View mViewLogin, mViewAccount, mViewEditAccount;
	private Button mLogin;
	private EditText mUserEmail, mPassword;
	private TextView mTextViewSign, mTextViewFindPsw;
	private TextView mNickName;
	private ImageView mAccountHead;
	private TextView mAccountName;
	private Button mExitAccount, mChangePw, mActivation, mOpenVip;
	private TextView mBobi, mVipTime, mShitingTime;
	/**
	 * Set to true only by doLogin just before its request, and cleared by every view click and
	 * after each message 0. It tells message 0 whether the User is a login answer (toasts, saved
	 * id, device upload) or a plain refresh.
	 */
	private boolean mIsLogin = false;
	/**
	 * Set to true when a user-info fetch starts (onCreate, message 108) and cleared by updateView
	 * and after message 0.
	 */
	private boolean mIsPay = false;
	private String TAG = AccountFragment.class.getSimpleName();
	private User mUser;
	private AccountEditDialog mEditDialog;
	private VelrelorApplication mIntance;

	/**
	 * Rebuilt as a fresh list before each request that uses the field; doLogin and verifykeycode
	 * build local lists instead.
	 */
	private List<NameValuePair> params = null;

	// 新UI:用户登陆、注册显示
	private TextView mUserLogin, mUserRegist, mUserVip;
	// 编辑页面
	private EditText mNickNameEdit;
	private TextView mUserEmailEdit;
	private Button mSaveEdit;
	private ImageView mUserHeadEdit;

	private ProgressDialog mRechargeProcessDialog;
	private AlertDialog.Builder mRechargeDialog;

	private SimpleDateFormat sdf;
	private KeycodeDialog mKeycodeDialog;

	// 激活码
	public static int flag = 0;
	// 激活码
	public static String strKeycode;

	/**
	 * Both are written by savaBitmap and hold the name and full path of the last saved avatar.
	 */
	private String cutnameString;
	private String filename;
	// 编辑状态
	private boolean isEdit = false;

	/**
	 * Created in initData; every login-state check here reads USER_KEY through it.
	 */
	private SharedPreManager mPreManager;
	private ProgressDialog pDialog;
	private InputEmailDialog mInputEmailDialog;

	private LoadFragmentDataDialog mDataDialog;
	// 输入的邮箱
	private String mStrEmail;
	/**
	 * The user goes in as the serializable "user" argument, so onCreate can skip the user-info
	 * fetch when one is supplied.
	 */
	public static AccountFragment newInstance(User user) {
		AccountFragment fragment = new AccountFragment();
		Bundle args = new Bundle();
		args.putSerializable("user", user);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * initData comes first because the code below reads mPreManager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// When offline, only the network dialog is shown, and mUser stays null until a later login
		// or refresh.
		if (Common.checkNetWorkState(getActivity())) {
			Bundle args = getArguments();
			if (args != null) {
				try {
					mUser = (User) args.getSerializable("user");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// With no user passed in, a positive stored id means a session survives, so its user
			// info is fetched. The reply arrives on mHandler as a User.
			if (mUser == null) {
				// doExitAccount stores -1 here, so only ids above zero count as signed in.
				int key = mPreManager.getInt(SharedPreManager.USER_KEY);
				if (key > 0) {// 处理用户是否已经登录
					mIsPay = true;
					String url = VelrelorApplication.getUriUtil()
							.getUserInfoUrl();
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("mainkey", MAIN_KEY));
					params.add(new BasicNameValuePair("userid", key + ""));
					mDataDialog = new LoadFragmentDataDialog(getActivity(),
							R.string.load_loading, R.string.load_fail);
					mDataDialog.setParams(params);
					mDataDialog.initDialog(mHandler,
							LoadFragmentDataDialog.ReturnMode.User);
					mDataDialog.execute(url);
				}
			}
		} else {
			ShowManager.showNetDialog(getActivity());
		}
	}

	/**
	 * Builds helpers and dialogs that report back to mHandler; it needs an attached activity
	 * because every constructor takes getActivity().
	 */
	private void initData() {
		mIntance = VelrelorApplication.getInstance();
		mPreManager = new SharedPreManager(getActivity());
		// Used only by updateView, to turn the VIP end time into a minute-precision date string.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
		// initShowDialog replaces this instance with a fresh dialog each time one is shown.
		mEditDialog = new AccountEditDialog(getActivity(), getActivity(),
				R.style.VelrelorDialog, R.layout.fragment_accountedit, mHandler);
		// 充值
		mRechargeDialog = new AlertDialog.Builder(getActivity());
		mRechargeDialog.setTitle(getResources().getString(
				R.string.pay_choicepoint));
		// A tap on a list item calls back into this fragment's onClick(DialogInterface, int).
		mRechargeDialog.setItems(VelrelorApplication.getResourceManager()
				.getPayChoiceList(), this);
		// 激活码
		mKeycodeDialog = new KeycodeDialog(getActivity(),
				R.style.VelrelorDialog,
				mHandler,R.layout.layout_dia_keycode,null);
		// 激活码
		mInputEmailDialog = new InputEmailDialog(getActivity(),
				R.style.VelrelorDialog,
				mHandler,R.layout.layout_dia_email);
		// The e-mail dialog can only be closed through its own controls, not by a tap outside it.
		mInputEmailDialog.setCanceledOnTouchOutside(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root view gets no layout params from the container.
		View view = inflater.inflate(R.layout.fragment_account, null);
		mViewLogin = (View) view.findViewById(R.id.view_login);
		mViewAccount = (View) view.findViewById(R.id.view_account);
		mViewEditAccount = (View) view.findViewById(R.id.view_edit_account);

		mLogin = (Button) view.findViewById(R.id.btn_login_account);
		// These three title views are looked up in the host activity, not in this fragment's view,
		// so the activity layout must already contain them.
		mUserLogin = (TextView) getActivity().findViewById(
				R.id.txtview_usertitle_login);
		mUserRegist = (TextView) getActivity().findViewById(
				R.id.txtview_usertitle_regist);
		mUserVip = (TextView) getActivity().findViewById(
				R.id.txtview_usertitle_vip);
		mUserEmail = (EditText) view.findViewById(R.id.edit_email_account);
		mPassword = (EditText) view.findViewById(R.id.edit_psw_account);
		mTextViewSign = (TextView) view.findViewById(R.id.txtView_sign_account);
		mTextViewFindPsw = (TextView) view.findViewById(R.id.txtView_find_psw);
		mNickName = (TextView) view.findViewById(R.id.txtview_nickname);
		mAccountHead = (ImageView) view.findViewById(R.id.img_head);
		mAccountName = (TextView) view.findViewById(R.id.txtview_username);
		mExitAccount = (Button) view.findViewById(R.id.btn_exit);
		mChangePw = (Button) view.findViewById(R.id.btn_changePwd);
		mBobi = (TextView) view.findViewById(R.id.txtview_bobi);
		mNickNameEdit = (EditText) view.findViewById(R.id.edt_nickname_accountedt);
		mUserEmailEdit = (TextView) view.findViewById(R.id.edt_mail_accountedt);
		mUserHeadEdit = (ImageView) view.findViewById(R.id.edt_img_head);
		mSaveEdit = (Button) view.findViewById(R.id.btn_saveedt);

		mActivation = (Button) view.findViewById(R.id.btn_activation);
		mOpenVip = (Button) view.findViewById(R.id.btn_vip);

		mShitingTime = (TextView) view.findViewById(R.id.txt_vip_shiting_endtime);
		mVipTime = (TextView) view.findViewById(R.id.txt_vip_endtime);

		mOpenVip.setOnClickListener(this);
		mChangePw.setOnClickListener(this);
		mExitAccount.setOnClickListener(this);
		mTextViewSign.setOnClickListener(this);
		mTextViewFindPsw.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mNickName.setOnClickListener(this);
		mAccountHead.setOnClickListener(this);
		mSaveEdit.setOnClickListener(this);
		mUserHeadEdit.setOnClickListener(this);
		mActivation.setOnClickListener(this);
		return view;
	}

	private ClickListenManager.OnVelrelorItemClickListen mClickListen;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnVelrelorItemClickListen, or this cast throws
		// ClassCastException on attach.
		mClickListen = (ClickListenManager.OnVelrelorItemClickListen) activity;
	}

	@Override
	public void onClick(View v) {
		// Cleared on every click, so only the path through doLogin, which sets it again, marks the
		// next message 0 as a login reply.
		mIsLogin = false;
		switch (v.getId()) {
		case R.id.txtview_nickname:
			// Editing the nickname needs a loaded user, because the edit dialog is filled from
			// mUser.
			if (mUser != null) {
				initShowDialog(AccountEditDialog.AccountShowType.edit,null);
			}
			break;
		case R.id.btn_changePwd:
			initShowDialog(AccountEditDialog.AccountShowType.changepd,null);
			break;
			// 激活码
		case R.id.btn_activation:
			mKeycodeDialog.show();
			break;
		case R.id.btn_vip:
			// Opening the VIP page is left to the host activity through the listener cast in
			// onAttach.
			mClickListen.setOnButtonClickListen(FragmentUri.Vip);
			break;
		case R.id.btn_exit:
			doExitAccount();
			break;
		case R.id.edt_img_head: // 头像
			ShowPickDialog();
			break;
		case R.id.btn_saveedt: // 修改页面下的保存键
			doSaveEdit();
			break;
		case R.id.btn_login_account:
			doLogin();
			break;
		case R.id.txtView_sign_account: //注册
			initShowDialog(AccountEditDialog.AccountShowType.register,null);
			break;
		case R.id.txtView_find_psw:  //找回密码
			initShowDialog(AccountEditDialog.AccountShowType.findpd,null);
			break;
		}
	}

	/**
	 * Both fields are trimmed first, so input made only of spaces counts as empty and gets the
	 * empty-field toast instead of a request.
	 */
	protected void doLogin() {
		String userEmail = mUserEmail.getText().toString().trim();
		String pwd = mPassword.getText().toString().trim();
		if (userEmail == null || userEmail.equals("") || pwd == null
				|| pwd.equals("")) {
			ShowManager.showToast(getActivity(), R.string.account_psd_empty);
		} else {
			// Set before the request, so mHandler can tell that the reply to this call is a login
			// result.
			mIsLogin = true;// 处理登录的标识
			ShowManager.hideSoftInput(getActivity(), mPassword);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mainkey", MAIN_KEY));
			params.add(new BasicNameValuePair("email", userEmail));
			params.add(new BasicNameValuePair("password", pwd));
			mDataDialog = new LoadFragmentDataDialog(getActivity(),
					R.string.load_loading, R.string.account_str_login_fail);
			mDataDialog.initDialog(mHandler,
					LoadFragmentDataDialog.ReturnMode.Login);
			mDataDialog.setParams(params);
			// LoadFragmentDataDialog posts the parsed User to mHandler, where message 0 checks its
			// return code and id.
			mDataDialog.execute(API.URL_LOGIN);
		}
	}

	/**
	 * 选择头像来源：相册或拍照
	 */
	private void ShowPickDialog() {
		// The gallery button starts request 1 and the camera button starts request 2.
		// onActivityResult sends both on to the crop step.
		new AlertDialog.Builder(getActivity())
		.setTitle("设置头像...")
		.setNegativeButton("相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 调用android的图库
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request code 1 is matched in onActivityResult, which hands the picked URI to
				// startPhotoZoom.
				startActivityForResult(intent, 1);
			}
		})
		.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				// The name is kept in the field timeString, because the camera result brings back
				// no URI and onActivityResult must rebuild the same path. The name has one-second
				// precision: IMG_ followed by fourteen digits.
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"'IMG'_yyyyMMddHHmmss");
				timeString = dateFormat.format(date);
				// The camera folder must exist before the camera app writes to the EXTRA_OUTPUT
				// file.
				createSDCardDir();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory()
								+ "/DCIM/Camera", timeString
								+ ".jpg")));
				startActivityForResult(intent, 2);
			}
		}).show();
	}

	/**
	 * 在SD卡上创建相机目录
	 */
	public void createSDCardDir() {
		// The folder is created only when external storage is mounted; otherwise nothing happens.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// 获取SD卡对象
			File sdcardDir = Environment.getExternalStorageDirectory();
			String path = sdcardDir.getPath() + "/DCIM/Camera";
			File path1 = new File(path);
			if (!path1.exists()) {
				// 若不存在，创建目录
				path1.mkdirs();
			}
		}
	}

	/**
	 * Shared between the camera launch in ShowPickDialog and request 2 in onActivityResult; both
	 * build the file path from it.
	 */
	private String timeString;

	/**
	 * A new dialog is built on every call, so no state from an earlier show carries over. All
	 * callers here pass null for editType, so only setShowType decides what the dialog shows.
	 */
	private void initShowDialog(AccountEditDialog.AccountShowType type,AccountEditDialog.AccountShowType editType) {
		mEditDialog = new AccountEditDialog(getActivity(), getActivity(),
				R.style.VelrelorDialog, R.layout.fragment_accountedit, mHandler);
		Window window = mEditDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DialogAnimStyle);
		mEditDialog.setUser(mUser);
		if (editType != null) {
			mEditDialog.setEditType(editType);
		}
		mEditDialog.setShowType(type,mUser);
		// The dialog was created just above, so this check passes on every call.
		if (!mEditDialog.isShowing()) {
			mEditDialog.show();
		}
	}

	/**
	 * 更新界面
	 * 
	 * @param user
	 */
	public void updateView(User user) {
		// The shown name is picked in this order: nickname, then e-mail, then account name. A
		// blank value or the literal text "null" counts as missing, so a nickname of "null" with a
		// non-empty e-mail shows the e-mail.
		mIsPay = false;// 已经获取了用户信息
		if (user != null) {
			if (user.getNickname() != null
					&& !user.getNickname().trim().equals("null")
					&& !user.getNickname().trim().equals("")) {
				mUserLogin.setText(user.getNickname());
			} else if (user.getEmail() != null
					&& !user.getEmail().trim().equals("null")
					&& !user.getEmail().trim().equals("")) {
				mUserLogin.setText(user.getEmail());
			} else {
				mUserLogin.setText(user.getName());
			}
			// Once a user is shown, the register title gives way to the VIP title; doExitAccount
			// reverses this.
			mUserRegist.setVisibility(View.GONE);
			mUserVip.setVisibility(View.VISIBLE);
			if (user.getEmail() != null
					&& !user.getEmail().trim().equals("null")
					&& !user.getEmail().trim().equals("")) {
				mAccountName.setText(user.getEmail());
			} else {
				mAccountName.setText(user.getName());
			}
			mNickName.setText(user.getNickname());
			mBobi.setText(user.getBalance() + "");
			// An end time containing "x" means no VIP, and "0" is stored. Otherwise the value is
			// read as seconds and multiplied by 1000 for the formatter, so "60" becomes 60000 ms.
			if (user.getEndTime().contains("x")) {
				mPreManager.saveString(SharedPreManager.VIP_END_TIME, "0");
				mVipTime.setText(getString(R.string.account_str_no_vip));
			} else {
				long time = Long.parseLong(user.getEndTime()) * 1000;
				String datetime = sdf.format(time);
				mVipTime.setText(getString(R.string.account_str_vip_endtime)
						+ datetime);
				mPreManager
						.saveString(SharedPreManager.VIP_END_TIME, mUser.getEndTime());
			}
		}
	}

	/**
	 * An open edit page takes priority. Otherwise a stored id of -1 shows the login form, and any
	 * other value shows the account panel.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int id = mPreManager.getInt(SharedPreManager.USER_KEY);
		if (isEdit) {
			mViewLogin.setVisibility(View.GONE);
			mViewAccount.setVisibility(View.GONE);
			mViewEditAccount.setVisibility(View.VISIBLE);
		} else {
			mViewLogin.setVisibility(id == -1 ? View.VISIBLE : View.GONE);
			mViewAccount.setVisibility(id == -1 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 退出登录状态
	 */
	private void doExitAccount() {
		mViewLogin.setVisibility(View.VISIBLE);
		mViewAccount.setVisibility(View.GONE);
		mViewEditAccount.setVisibility(View.GONE);
		// 新UI：退出账号 将新UI重新置登录界面
		mPreManager.saveString(SharedPreManager.VIP_END_TIME, "0");
		mPreManager.saveInt(SharedPreManager.USER_KEY, -1);// 这里退出将用户KEY置-1
		// Const.IS_NEED_PAY is set back to true on logout.
		Const.IS_NEED_PAY = true;
		// The player engine can be null, so it is checked before asking whether playback is
		// running.
		if (getPlayerEngine() != null && getPlayerEngine().isPlaying()) {
			getPlayerEngine().pause();
		}
		// 通知消息 退出设备
		String getuiid = mPreManager.getString(SharedPreManager.GETUI_ID);
		new DeviceConfig(getActivity()).sendDeviceConfig(getActivity(), -1,
				getuiid);
		// 退出后设备变为游客设备

		mUserLogin.setText(getResources().getString(R.string.account_logo));
		mUserRegist.setVisibility(View.VISIBLE);
		mUserVip.setVisibility(View.GONE);
		mUserRegist.setClickable(true);
		mUserRegist.setEnabled(true);
		mUserRegist.setText(getResources().getString(R.string.account_sign_in));

	}

	/**
	 * 修改页面的保存用户新昵称
	 */
	private void doSaveEdit() {
		String nickName;
		if (mUser != null) {
			int userId = mUser.getId();
			nickName = mNickNameEdit.getText().toString().trim();
			if (nickName.equals("")) {
				ShowManager.showToast(getActivity(), R.string.account_str_empty);
			} else {
				params = new ArrayList<NameValuePair>();
				if (nickName == null || nickName.equals("")) {
					nickName = mUser.getNickname();
				}
				params.add(new BasicNameValuePair("mainkey", MAIN_KEY));
				params.add(new BasicNameValuePair("nickname", nickName));
				params.add(new BasicNameValuePair("userid", userId + ""));
				// The request runs off the UI thread; its reply is shown back on mHandler.
				new Thread() {
					@Override
					public void run() {
						final String result = new HttpManager().getParseResult(HttpMode.POST,
								API.URL_CHANGEUSER, params);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// net_err is the default toast. Only a JSON reply whose "result"
								// is 1 switches to the success text and sends message 71. A reply
								// without "result", or one that fails to parse, still shows
								// net_err.
								int show = R.string.net_err;
								if (result == null) {
									ShowManager.showToast(getActivity(), R.string.net_err);
								} else {
									if (result.contains("result")) {
										try {
											JSONObject obj = new JSONObject(result);
											int back = obj.getInt("result");
											if (back == 1) {
												show = R.string.account_str_change_ok;
												// 刷新用户数据
												mHandler.sendEmptyMessage(71);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									ShowManager.showToast(getActivity(), show);
								}
							}
						});
					}
				}.start();
			}
		}
	}

	/**
	 * 更新用户信息
	 */
	protected void UpdateUserInfo() {
		int id = mPreManager.getInt(SharedPreManager.USER_KEY);
		if (id > 0) {
			String url = VelrelorApplication.getUriUtil().getUserInfoUrl();
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mainkey", MAIN_KEY));
			params.add(new BasicNameValuePair("userid", id + ""));
			mDataDialog = new LoadFragmentDataDialog(getActivity(),
					R.string.load_loading, R.string.load_fail);
			mDataDialog.setParams(params);
			mDataDialog.initDialog(mHandler, LoadFragmentDataDialog.ReturnMode.User);
			mDataDialog.execute(url);
			mDataDialog.dismiss();
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	/**
	 * Runs every reply and dialog result shown in this fragment. Each case works on the views and
	 * fields above, so messages that arrive after the view is gone reach unbound or stale views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 登陆
				// 显示登陆返回值
				mUser = (User) msg.obj;
				if (mUser != null) {
					if (mIsLogin) {
						// A return code of 0 means the email or password was rejected. A positive
						// id means success. Any other reply gets the generic login-failure toast.
						if (mUser.getReturnCode() == 0) {
							ShowManager.showToast(mIntance,
									R.string.account_psd_erro);
						} else if (mUser.getId() > 0) {
							updateView(mUser);
							if (mIsLogin) {
								ShowManager.showToast(mIntance,
										R.string.account_str_login_ok);
							}
							// The id is saved before the USER_KEY check further down, which makes
							// that check pass and switches to the account panel.
							mPreManager.saveInt(SharedPreManager.USER_KEY, mUser.getId());
							if (mUser.getEmail() != null
									&& !mUser.getEmail().trim().equals("null")
									&& !mUser.getEmail().trim().equals("")) {
								// USER_NAME holds the e-mail when it is usable, and the account
								// name otherwise, the same rule updateView uses.
								mPreManager.saveString("USER_NAME",
										mUser.getEmail());
							} else {
								mPreManager.saveString("USER_NAME",
										mUser.getName());
							}
							// 通知消息 登录之后上传设备信息
							String getuiid = mPreManager
									.getString(SharedPreManager.GETUI_ID);
							// After login the device is reported with the real user id, the
							// counterpart of the -1 sent in doExitAccount.
							new DeviceConfig(getActivity()).sendDeviceConfig(
									getActivity(), mUser.getId(), getuiid);

							if (mPreManager.getInt(SharedPreManager.USER_KEY) > 0) {
								mViewLogin.setVisibility(View.GONE);
								mViewEditAccount.setVisibility(View.GONE);
								mViewAccount.setVisibility(View.VISIBLE);
							}
						} else {
							ShowManager.showToast(mIntance,
									R.string.account_str_login_fail);
						}
					} else {
						// For a refresh, the views are only filled while a positive id is stored,
						// so a reply that arrives after logout does not bring the account panel
						// back.
						if (mPreManager.getInt(SharedPreManager.USER_KEY) > 0) {
							mViewLogin.setVisibility(View.GONE);
							mViewEditAccount.setVisibility(View.GONE);
							mViewAccount.setVisibility(View.VISIBLE);
							updateView(mUser);
						}
					}
					mIsPay = false;// 已经获取了用户信息
					mIsLogin = false;
				}
				break;
			// Same as the refresh branch of message 0, but with no login handling and no null
			// check on the User.
			case 70:
				mUser = (User) msg.obj;
				if (mPreManager.getInt(SharedPreManager.USER_KEY) > 0) {
					mViewLogin.setVisibility(View.GONE);
					mViewEditAccount.setVisibility(View.GONE);
					mViewAccount.setVisibility(View.VISIBLE);
					updateView(mUser);
				}
				break;
			case 108:
				mIsPay = true;
				// 购买后刷新用户信息
				UpdateUserInfo();
				break;
			case 109: // 关闭充值等待对话框
				if (mRechargeProcessDialog != null) {
					mRechargeProcessDialog.dismiss();
				}
				break;
			// Sent by doSaveEdit after a successful nickname change. It clears isEdit so the
			// account panel returns, and refetches user info with mUser's id, which doSaveEdit
			// guarantees is loaded.
			case 71:
				mIsLogin = false;
				// 刷新用户数据
				isEdit = false;
				String url = VelrelorApplication.getUriUtil().getUserInfoUrl();
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mainkey", MAIN_KEY));
				params.add(new BasicNameValuePair("userid", mUser.getId() + ""));
				mDataDialog = new LoadFragmentDataDialog(getActivity(),
						R.string.load_loading, R.string.load_fail);
				mDataDialog.setParams(params);
				mDataDialog.initDialog(mHandler,
						LoadFragmentDataDialog.ReturnMode.User);
				mDataDialog.execute(url);
				break;
			// 171 and 170 set the edit-page flag that onResume reads, and close proDialog if one
			// exists.
			case 171:
				isEdit = true;
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;
			case 170:
				isEdit = false;
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;
			// The entered activation code is kept in the static field strKeycode, which
			// checkingKeycode and verifykeycode read.
			case 202:
				// 取出来的激活码
				strKeycode = (String) msg.obj;
				if (strKeycode.trim() != null) {
					checkingKeycode();
				}
				break;
			// The e-mail is stored, and the same keycode check runs again with the last
			// strKeycode.
			case 203:
				// 取出来的邮箱
				mStrEmail = (String) msg.obj;
				if (mStrEmail.trim() != null) {
					checkingKeycode();
				}
				break;
			case 204:
				doExitAccount();
				break;
			}
		}
	};
	private ProgressDialog proDialog;
	private String message;

	// 裁剪图片
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 显示并保存裁剪后的头像
	 */
	private void setPicToView(Intent picdata) {
		// A missing extras bundle leaves the avatar unchanged.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// The cropped bitmap is saved to storage and then set as the edit-page avatar
			// background.
			Drawable drawable = new BitmapDrawable(photo);
			savaBitmap(photo);
			mUserHeadEdit.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 保存头像到SD卡
	 * 
	 * @param bitmap
	 */
	public void savaBitmap(Bitmap bitmap) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");

		cutnameString = dateFormat.format(date);
		// 获得当前SD卡的路径
		filename = Environment.getExternalStorageDirectory().getPath() + "/"
				+ cutnameString + ".jpg";
		// 打开文件
		File f = new File(filename);
		FileOutputStream fOut = null;
		// If the file cannot be created or opened, the method returns without writing anything.
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// write
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			// 写入SD卡
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 激活码的检查
	private void checkingKeycode() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setTitle(R.string.keycode_checking);
		message = getResources().getString(R.string.keycode_wait);
		pDialog.setMessage(message);
		pDialog.setIndeterminate(true);
		pDialog.show();
		// verifykeycode returns 0 when no user is signed in, so that case shows the same toast as
		// a rejected code.
		int key = verifykeycode(strKeycode);
		switch (key) {
		//false
		case 0:
			flag = 0;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			// 激活码报错,请检查你输入的是否正确,是否已经被使用过
			ShowManager.showToast(mIntance, R.string.keycode_check_false);
			break;
		case 8:
			flag = 0;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			mActivation.setVisibility(View.VISIBLE);
			pDialog.dismiss();
			// 已激活
			ShowManager.showToast(mIntance, R.string.keycode_ischecked);
			break;
			// 激活码被使用过
		case 7:
			flag = 0;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			ShowManager.showToast(mIntance, R.string.keycode_used_samecode);
			break;
			// 激活码输入为空
		case 6:
			flag = 0;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			ShowManager.showToast(mIntance, R.string.keycode_null);
			break;
			// 激活码过期
		case 5:
			flag = 2;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			ShowManager.showToast(mIntance, R.string.keycode_check_over);
			break;
		case 2:
			flag = 2;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			ShowManager.showToast(mIntance, R.string.keycode_order_haven);
			break;
		//true  激活码
		case 1:
			flag = 1;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			// Only an accepted code is stored, under KEYCODE_STR, next to flag 1.
			mPreManager.saveString(SharedPreManager.KEYCODE_STR, strKeycode);
			// 激活码:已激活,恭喜下载会员
			ShowManager.showToast(mIntance, R.string.keycode_check_ok);
			break;
		}
	}

	// 激活码的检查
	public int verifykeycode(String keycode) {
		int id = mPreManager.getInt(SharedPreManager.USER_KEY);
		int keyId = 0;
		if (id > 0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mainkey", MAIN_KEY));
			params.add(new BasicNameValuePair("userid", id + ""));
			params.add(new BasicNameValuePair("keycode", strKeycode));
			keyId = ParseResultFromHttp.getKeycodeVerifyResult(null, params,
					getActivity());
		}
		return keyId;
	}

	/**
	 * Requests 1 and 2 lead to the crop in startPhotoZoom, and request 3 returns the cropped
	 * bitmap to setPicToView.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 如果是直接从相册获取

		case 1:
			// 取消选择时data为空
			if (data != null) {
				// getData holds the URI of the picked gallery image.
				startPhotoZoom(data.getData());
			}
			break;
		// 如果是调用相机拍照时
		case 2:
			// A cancelled camera leaves no photo to crop.
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/DCIM/Camera/" + timeString + ".jpg");
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;

		// 取得裁剪后的图片
		case 3:

			// 取消裁剪时data为空
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * May return null; doExitAccount checks for that before using the engine.
	 */
	private PlayerEngine getPlayerEngine() {
		return VelrelorApplication.getInstance().getPlayerEngineInterface();
	}

}
