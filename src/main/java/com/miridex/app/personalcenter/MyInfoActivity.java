/*
 * Shows the user's profile (avatar, nickname, wx_name, company name, email) and lets each item be
 * changed. In onCreate, locally held account data fills the views at once. A GET to /user/userinfo
 * then replaces them when it answers. Each text row opens InfoEditActivity with the field's label,
 * server key and current text, and an OK result triggers a refetch. The avatar row opens the
 * PhotoHandler picker; onResume later hands the first picked path to a chain of calls: a multipart
 * upload, then a modify_user_info POST with the returned URL, then an account refresh and a
 * refetch. The photos list and the hasCheckPhoto flag are shared with PhotoHandler and kept across
 * recreation.
 */
package com.miridex.app.personalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.bean.BaseObject;
import com.miridex.app.personalcenter.bean.UploadPicObject;
import com.miridex.app.personalcenter.bean.UserInfoObject;
import com.miridex.app.util.ErrorResponseHandler;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.ImageLoaderUtil;
import com.miridex.app.util.LToast;
import com.miridex.app.util.PhotoHandler;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 我的资料
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener, PhotoHandler.SupportPhotos {

    /**
     * Request code for InfoEditActivity. In onActivityResult, any other request code with
     * RESULT_OK is treated as a photo result.
     */
    private static final int EDIT_REQUEST_CODE = 101;
    /**
     * Extra keys read by the edit screen: the label to show, the server field key, and the current
     * value.
     */
    public static final String INFO_ATTRIBUTE_NAME = "INFO_ATTRIBUTE_NAME";
    public static final String INFO_ATTRIBUTE = "INFO_ATTRIBUTE";
    public static final String INFO_VALUE = "INFO_VALUE";
    /**
     * Display labels, paired one-to-one with the server keys below; onClick sends one pair per
     * row.
     */
    public static final String ATTRIBUTE_NAME_NICKNAME = "昵称";
    public static final String ATTRIBUTE_NAME_OFC_ACCOUNT = "微信号";
    public static final String ATTRIBUTE_NAME_CMPY_NAME = "公司名称";
    public static final String ATTRIBUTE_NAME_EMAIL = "绑定邮箱";
    /**
     * Server field keys sent as INFO_ATTRIBUTE. ATTRIBUTE_URL is the same string as the "url"
     * parameter sent in sendUserInfoRequest.
     */
    public static final String ATTRIBUTE_NICKNAME = "nick_name";
    public static final String ATTRIBUTE_OFC_ACCOUNT = "wx_name";
    public static final String ATTRIBUTE_CMPY_NAME = "cmpy_name";
    public static final String ATTRIBUTE_EMAIL = "email";
    public static final String ATTRIBUTE_URL = "url";

    // 资料buttons
    private ImageView ivAvatar;
    private TextView tvWxNickname;
    private TextView tvOfcAccount;
    private TextView tvCpyName;
    private TextView tvEmail;
    private LinearLayout llWxNickname;
    private LinearLayout llOfcAccount;
    private LinearLayout llCmpyName;
    private LinearLayout llEmail;
    private LinearLayout llAvatar;
    /**
     * Holds the last parsed /user/userinfo response, or null when parsing failed. It is read by
     * updateUI().
     */
    private UserInfoObject userInfoObject;
    private IWXAPI api;

    /**
     * Created in onCreate, after the first profile request has been sent. It runs the image picker
     * and processes its activity results.
     */
    private PhotoHandler photoHandler = null;
    /**
     * Set to true once the current pick has been sent for upload, so a repeat refreshPhotos cannot
     * upload it twice. It is reset when a new photo result arrives.
     */
    boolean hasCheckPhoto = false;
    /**
     * Local paths of picked images, exposed to PhotoHandler through getPhotos. Only the first
     * entry is ever uploaded.
     */
    ArrayList<String> photos = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        initTitleBar();
        initLayout();
        // Fills the views from locally held account data first, so the screen is not blank while
        // the request below is in flight.
        updateUI(AccountManager.getInstance().getUserData());
        sendRequest();
        photoHandler = new PhotoHandler(this);
        // Restores the pick state after recreation. A pending photo still uploads in onResume, and
        // an upload that already started is not repeated.
        if(savedInstanceState != null) {
            photos = (ArrayList<String>) savedInstanceState.getSerializable("photo");
            hasCheckPhoto = savedInstanceState.getBoolean("has_check_photo");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picker results arrive before onResume, so this is where a newly chosen photo gets
        // uploaded.
        refreshPhotos();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, for both edits and photo picks.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_REQUEST_CODE:
                    // The edit screen returned OK, so the profile is reloaded from the server to
                    // show the saved value.
                    sendRequest();
                    break;
                default:
                    // Any other request code is assumed to come from the photo picker. Clearing
                    // the flag lets the next refreshPhotos upload the new pick.
                    photoHandler.processActivityResult(requestCode, resultCode, data, true);
                    hasCheckPhoto = false;
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onCreate reads back.
        outState.putSerializable("photo", photos);
        outState.putSerializable("has_check_photo", hasCheckPhoto);
    }

    private void initTitleBar() {
        ((TextView)findViewById(R.id.tv_titlebar_title)).setText("个人资料");
        findViewById(R.id.iv_titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initLayout() {
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvWxNickname = (TextView) findViewById(R.id.tv_wx_nickname);
        tvOfcAccount = (TextView) findViewById(R.id.tv_ofc_account);
        tvCpyName = (TextView) findViewById(R.id.tv_cpy_name);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        llWxNickname = (LinearLayout) findViewById(R.id.ll_wx_nickname);
        llWxNickname.setOnClickListener(this);
        llOfcAccount = (LinearLayout) findViewById(R.id.ll_ofc_account);
        llOfcAccount.setOnClickListener(this);
        llCmpyName = (LinearLayout) findViewById(R.id.ll_cmpy_name);
        llCmpyName.setOnClickListener(this);
        llEmail = (LinearLayout) findViewById(R.id.ll_email);
        llEmail.setOnClickListener(this);
        llAvatar = (LinearLayout) findViewById(R.id.ll_avatar);
        llAvatar.setOnClickListener(this);
    }

    /**
     * Fills the views from the account's cached data model, whose field names differ from those of
     * the server response used by updateUI(). The ImageView's tag holds the last loaded URL. A new
     * non-empty URL is loaded and tagged, the same URL is skipped to avoid a reload, and an empty
     * URL shows the default avatar.
     */
    private void updateUI(com.miridex.app.bean.UserInfoObject.UserInfoContent data) {
        if (data != null) {
            tvWxNickname.setText(data.nick_name);
            tvOfcAccount.setText(data.wx_name);
            tvCpyName.setText(data.cmpy_name);
            tvEmail.setText(data.email);
            if(!TextUtils.isEmpty(data.url) && !data.url.equals(ivAvatar.getTag())) {
                ImageLoaderUtil.updateImage(ivAvatar, data.url);
                ivAvatar.setTag(data.url);
            } else if(TextUtils.isEmpty(data.url)) {
                ivAvatar.setImageResource(R.drawable.user_default);
            }
        }
    }

    /**
     * Fills the views from userInfoObject; the caller must already have checked that data and
     * content are non-null. Unlike the other overload, an empty avatar keeps whatever image is
     * already shown.
     */
    private void updateUI() {
        UserInfoObject.UserInfoContent userInfoContent = userInfoObject.data.content;
        if(!TextUtils.isEmpty(userInfoContent.avatar)
                && !userInfoContent.avatar.equals(ivAvatar.getTag())) {
            ImageLoaderUtil.updateImage(ivAvatar, userInfoContent.avatar);
            ivAvatar.setTag(userInfoContent.avatar);
        }
        tvWxNickname.setText(userInfoContent.wxNickName);
        tvOfcAccount.setText(userInfoContent.ofcAccount);
        tvCpyName.setText(userInfoContent.cmpyName);
        tvEmail.setText(userInfoContent.email);
    }

    /**
     * 发送获取用户信息请求。
     */
    private void sendRequest() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/user/userinfo");

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("uid", AccountManager.getInstance().getUserId());
        requestParams.put("token", AccountManager.getInstance().getSession());

        // Failure is silent: the views keep the cached data shown in onCreate.
        HttpUtil.newGet(builder.build().toString(), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An empty body changes nothing. A parse error, a non-zero errno (passed to
                // ErrorResponseHandler) or a missing data.content each stops before updateUI().
                // Only a fully formed response reaches it.
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        userInfoObject = JSONObject.parseObject(responseString, UserInfoObject.class);
                    } catch (JSONException e) {
                        userInfoObject = null;
                    }

                    if (userInfoObject == null) {
                        LToast.showDebugToast("获取信息失败。");
                    } else if (userInfoObject.errno != 0) {
                        ErrorResponseHandler.handleError(userInfoObject.errno);
                    } else if (userInfoObject.data == null || userInfoObject.data.content == null) {
                        LToast.showDebugToast("获取信息失败。");
                    } else {
                        updateUI();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_avatar:
                photoHandler.imageType = 0;
                // Nothing is uploaded here. The upload starts from refreshPhotos once photos holds
                // a path.
                photoHandler.showMultiImageSelector();
                break;
            case R.id.ll_wx_nickname:
                // Every text row sends the same three extras: the label, the server key and the
                // text shown now, so the edit screen starts from what the user sees.
                // EDIT_REQUEST_CODE routes the OK result back to a refetch.
                bundle = new Bundle();
                bundle.putString(INFO_ATTRIBUTE_NAME, ATTRIBUTE_NAME_NICKNAME);
                bundle.putString(INFO_ATTRIBUTE, ATTRIBUTE_NICKNAME);
                bundle.putString(INFO_VALUE, (tvWxNickname.getText().toString() != null) ? tvWxNickname.getText().toString() : "");
                intent = new Intent(this, InfoEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, EDIT_REQUEST_CODE);
                break;
            case R.id.ll_ofc_account:
                bundle = new Bundle();
                bundle.putString(INFO_ATTRIBUTE_NAME, ATTRIBUTE_NAME_OFC_ACCOUNT);
                bundle.putString(INFO_ATTRIBUTE, ATTRIBUTE_OFC_ACCOUNT);
                bundle.putString(INFO_VALUE, (tvOfcAccount.getText().toString() != null) ? tvOfcAccount.getText().toString() : "");
                intent = new Intent(this, InfoEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, EDIT_REQUEST_CODE);
                break;
            case R.id.ll_cmpy_name:
                bundle = new Bundle();
                bundle.putString(INFO_ATTRIBUTE_NAME, ATTRIBUTE_NAME_CMPY_NAME);
                bundle.putString(INFO_ATTRIBUTE, ATTRIBUTE_CMPY_NAME);
                bundle.putString(INFO_VALUE, (tvCpyName.getText().toString() != null) ? tvCpyName.getText().toString() : "");
                intent = new Intent(this, InfoEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, EDIT_REQUEST_CODE);
                break;
            case R.id.ll_email:
                bundle = new Bundle();
                bundle.putString(INFO_ATTRIBUTE_NAME, ATTRIBUTE_NAME_EMAIL);
                bundle.putString(INFO_ATTRIBUTE, ATTRIBUTE_EMAIL);
                bundle.putString(INFO_VALUE, (tvEmail.getText().toString() != null) ?  tvEmail.getText().toString() : "");
                intent = new Intent(this, InfoEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, EDIT_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public List<String> getPhotos() {
        // Returns the field itself, so PhotoHandler and this activity work on the same list.
        return photos;
    }

    @Override
    public void refreshPhotos() {
        if (photos.size() != 0) {
            // 防止刷新时重复上传文件。
            if (!hasCheckPhoto) {
                hasCheckPhoto = true;
                sendUploadPhotoRequest(new File(photos.get(0)));
            }
            photos.clear();
        }
    }

    /**
     * 发送上传照片请求。
     * @param photo 需要上传的 File。
     */
    private void sendUploadPhotoRequest(File photo) {
        // Multipart POST to the API host. The file goes in the "file" part, the session
        // credentials go as fields, and the reply goes to httpHandler.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/upload/user_pic");

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());

        Map<String, File> fileParams = new HashMap<String, File>();
        fileParams.put("file", photo);

        HttpUtil.newMultipartPost(builder.build().toString(), params, fileParams, httpHandler);
    }

    /**
     * 根据照片 url 发送修改用户信息请求。
     * @param remotePhotoUrl 用户头像 url
     */
    private void sendUserInfoRequest(String remotePhotoUrl) {
        // This endpoint is on the account host, not the API host used for fetching and uploading.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
        builder.encodedPath("/userinfo/modify_user_info");

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        // The uploaded image's remote URL becomes the new avatar.
        params.put("url", remotePhotoUrl);
        HttpUtil.newUrlEncodedPost(builder.build().toString(), params, userInfoHttpHandler);
    }

    /**
     * 上传头像回调类。
     */
    private AsyncHttpResponseHandler httpHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A network failure only shows a toast; nothing is retried.
            Toast.makeText(MyInfoActivity.this, "发布失败。", Toast.LENGTH_SHORT).show();
        }

        // On errno 0, takes data.img.n.url and starts the profile-change step. An empty body does
        // nothing.
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (!TextUtils.isEmpty(responseString)) {
                UploadPicObject uploadPicObject = null;
                try {
                    uploadPicObject = JSONObject.parseObject(responseString, UploadPicObject.class);
                } catch (JSONException e) {

                }

                // A parse error leaves uploadPicObject null. It then joins the non-zero errno case
                // and shows the failure toast.
                if(uploadPicObject != null && uploadPicObject.errno == 0) {
                    sendUserInfoRequest(uploadPicObject.data.img.n.url);
                } else {
                    Toast.makeText(MyInfoActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Handles the reply to the avatar change. On errno 0 it asks AccountManager to refresh its
     * stored user info, then refetches this screen's profile so the new avatar loads. Any other
     * parsed result, or a network failure, shows a failure toast; an empty body does nothing.
     */
    private AsyncHttpResponseHandler userInfoHttpHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(MyInfoActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (!TextUtils.isEmpty(responseString)) {
                BaseObject baseObject = null;
                try {
                    baseObject = JSONObject.parseObject(responseString, BaseObject.class);
                } catch (JSONException e) {

                }

                if(baseObject != null && baseObject.errno == 0) {
                    AccountManager.getInstance().updateUserInfo();
                    // The new URL differs from ivAvatar's tag, so updateUI() loads the new image.
                    sendRequest();
                    Toast.makeText(MyInfoActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyInfoActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
