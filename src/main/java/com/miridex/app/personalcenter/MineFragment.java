/*
 * Shows the signed-in user's profile page: name, level badge, avatar, bound and followee counts,
 * and red dots for appreciation and system messages. onCreateView fills the views from
 * AccountManager's cached user data, registers with EventBus until onDestroyView, and fetches the
 * counts. Changing the avatar is a chain: tapping it opens the PhotoHandler selector, onResume
 * calls refreshPhotos to upload the first picked path, the upload reply's image URL is posted to
 * the account host, and success asks AccountManager to refresh user info. Opening the appreciation
 * or message screen clears its push count and may clear MainActivity's tab badge.
 */
package com.miridex.app.personalcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.miridex.app.MainActivity;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.account.AccountObtainEvent;
import com.miridex.app.bean.BaseObject;
import com.miridex.app.bean.UserInfoObject;
import com.miridex.app.personalcenter.bean.HomeCountObject;
import com.miridex.app.personalcenter.bean.UploadPicObject;
import com.miridex.app.push.PushEventObject;
import com.miridex.app.push.PushManager;
import com.miridex.app.util.ErrorResponseHandler;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.ImageLoaderUtil;
import com.miridex.app.util.LToast;
import com.miridex.app.util.PhotoHandler;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MineFragment extends Fragment implements View.OnClickListener, PhotoHandler.SupportPhotos {

    public static String lastgold = "0";
    TextView nameText;
    ImageView photo;
    private Animation animation;
    private ImageView ivLevel;
    private ImageView ivAppreciationPoint;
    private ImageView ivMsgPoint;
    private TextView tvAttentionCount;
    private TextView tvOaCount;

    // 修改头像
    boolean hasCheckPhoto = false;
    /**
     * getPhotos hands out this same list object, so anything added through it is seen by
     * refreshPhotos. Only the first entry is used, and refreshPhotos empties the list after
     * showing it.
     */
    ArrayList<String> photos = new ArrayList<String>();
    /**
     * Created in onCreateView, so onClick and onActivityResult rely on the view having been
     * created first.
     */
    PhotoHandler photoHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.textview_animation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine,
                null);

        TextView title = (TextView) view.findViewById(R.id.tv_titlebar_title);
        title.setText("我");
        view.findViewById(R.id.iv_titlebar_back).setVisibility(View.GONE);
        // The official accounts row and its divider show only for users whose type is 2. The click
        // listener is attached only in that case.
        LinearLayout llMineOfficialAccounts = (LinearLayout) view
                .findViewById(R.id.ll_official_accounts);
        // 普通用户不显示
        if (AccountManager.getInstance().getUserData() != null
                && AccountManager.getInstance().getUserData().type == 2) {
            llMineOfficialAccounts.setVisibility(View.VISIBLE);
            llMineOfficialAccounts.setOnClickListener(this);
            view.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
        } else {
            llMineOfficialAccounts.setVisibility(View.GONE);
            view.findViewById(R.id.iv_line).setVisibility(View.GONE);
        }
        view.findViewById(R.id.ll_mine_set).setOnClickListener(this);
        view.findViewById(R.id.ll_mine_info).setOnClickListener(this);
        view.findViewById(R.id.ll_appreciation_info).setOnClickListener(this);
        view.findViewById(R.id.ll_my_attention).setOnClickListener(this);
        view.findViewById(R.id.ll_system_message).setOnClickListener(this);
        ivLevel = (ImageView) view.findViewById(R.id.iv_level);
        nameText = (TextView) view.findViewById(R.id.tv_mine_name);
        photo = (ImageView) view.findViewById(R.id.iv_mine_photo);
        photo.setOnClickListener(this);
        ivAppreciationPoint = (ImageView) view
                .findViewById(R.id.iv_appreciation_red_point);
        ivMsgPoint = (ImageView) view.findViewById(R.id.iv_msg_red_point);
        tvOaCount = (TextView)view.findViewById(R.id.tv_oa_count);
        tvAttentionCount = (TextView)view.findViewById(R.id.tv_attention_count);
        
        // 每次更新初始化数据
        updateUI(AccountManager.getInstance().getUserData());

        // Restores a pending pick and the upload flag after recreation, so the next onResume can
        // still upload it. This runs after updateUI, so the saved state does not affect the first
        // drawing.
        if (savedInstanceState != null) {
            photos = (ArrayList<String>) savedInstanceState
                    .getSerializable("photo");
            hasCheckPhoto = savedInstanceState.getBoolean("has_check_photo");
        }
        photoHandler = new PhotoHandler(this);

        // Registration follows the view's life and is undone in onDestroyView, because the event
        // handlers write to views that only exist between the two calls.
        EventBus.getDefault().register(this);
        // Shows any dots that already have pending push counts. updateRedPoint never hides a dot.
        updateRedPoint();

        sendCountRequest();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends a GET to the API host at /user/home with uid and token. A failure is silent, and an
     * empty body changes nothing. Otherwise the body is parsed as HomeCountObject and a non-zero
     * errno goes to ErrorResponseHandler. With errno 0, the two count views are set, but only when
     * both data and content are present.
     */
    private void sendCountRequest() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/user/home");

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());

        HttpUtil.newGet(builder.build().toString(), params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(
                            int statusCode,
                            Header[] headers,
                            String responseString,
                            Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (!TextUtils.isEmpty(responseString)) {
                            HomeCountObject object = null;
                            try {
                                object = JSONObject.parseObject(responseString,
                                        HomeCountObject.class);
                            } catch (JSONException e) {
                                // A parse error leaves object null, so the user also gets the
                                // failure toast below.
                                Log.e("fastjson", e.toString());
                            }

                            if (object == null) {
                                LToast.showToast("获取数据失败。");
                            } else {
                                if (object.errno != 0) {
                                    ErrorResponseHandler
                                            .handleError(object.errno);
                                } else {
                                    if (object.data != null
                                            && object.data.content != null) {
                                        // A bindNum of 3, for example, shows as "已绑定3".
                                        // followeeNum is shown as a bare number.
                                        tvOaCount.setText(
                                                "已绑定" + object.data.content.bindNum);
                                        tvAttentionCount.setText(String.valueOf(object.data.content.followeeNum));
                                    }
                                }
                            }
                        }
                    }

                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to photoHandler. An activity result arrives before
        // onResume, so clearing the flag here lets the refreshPhotos call in the coming onResume
        // upload the newly picked image.
        photoHandler.processActivityResult(requestCode, resultCode, data, true);
        hasCheckPhoto = false; // 重置
    }

    /**
     * A null argument leaves every view as it was. A level outside 1 to 5 keeps whatever badge was
     * shown before.
     */
    private void updateUI(UserInfoObject.UserInfoContent data) {
        if (data != null) {
            nameText.setText(data.nick_name);
            switch (data.level) {
                case 1:
                    ivLevel.setImageResource(R.drawable.v1);
                    break;
                case 2:
                    ivLevel.setImageResource(R.drawable.v2);
                    break;
                case 3:
                    ivLevel.setImageResource(R.drawable.v3);
                    break;
                case 4:
                    ivLevel.setImageResource(R.drawable.v4);
                    break;
                case 5:
                    ivLevel.setImageResource(R.drawable.v5);
                    break;

                default:
                    break;
            }

            // 显示图片
            if (!TextUtils.isEmpty(data.url) && !data.url.equals(photo.getTag())) {
                photo.setTag(data.url);
                ImageLoaderUtil.updateImage(photo, data.url);
            } else if(TextUtils.isEmpty(data.url)) { // 如果为空，设置默认头像
                photo.setImageResource(R.drawable.user_default);
            }
        }
    }

    /**
     * Reads the pending counts for push types 12 and 13 from PushManager. Any count above 0 shows
     * the matching dot. Hiding the dots happens only in onClick.
     */
    public void updateRedPoint() {
        int appreciationCount = PushManager.getInstance().getPushObject(12);
        if (appreciationCount > 0) {
            ivAppreciationPoint.setVisibility(View.VISIBLE);
        }

        int msgCount = PushManager.getInstance().getPushObject(13);
        if (msgCount > 0) {
            ivMsgPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus calls this on the main thread, which the view updates in updateUI need.
     */
    public void onEventMainThread(AccountObtainEvent event) {
        updateUI(event.data);
    }

    public void onEventMainThread(PushEventObject event) {
        updateRedPoint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uploads and shows any image picked while the selector screen was on top.
        refreshPhotos();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putSerializable("photo", photos);
        outState.putSerializable("has_check_photo", hasCheckPhoto);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mine_photo:
                photoHandler.imageType = 0;
                photoHandler.showMultiImageSelector();
                break;
            case R.id.ll_official_accounts:
                Intent officialAccountsIntent = new Intent();
                officialAccountsIntent.setClass(getActivity(),
                        MyOfficialAccountsActivity.class);
                getActivity().startActivity(officialAccountsIntent);
                break;
            case R.id.ll_mine_info:
                Intent infoIntent = new Intent();
                infoIntent.setClass(getActivity(), MyInfoActivity.class);
                getActivity().startActivity(infoIntent);
                break;
            case R.id.ll_appreciation_info:
                Intent appreciationIntent = new Intent();
                appreciationIntent.setClass(getActivity(), MyAppreciationActivity.class);
                getActivity().startActivity(appreciationIntent);
                // The order matters: the dot is hidden and the type 12 count is removed before
                // clearRedPoint reads both counts.
                ivAppreciationPoint.setVisibility(View.GONE);
                PushManager.getInstance().removePushObject(12);
                clearRedPoint();
                break;
            case R.id.ll_my_attention:
                Intent attentionIntent = new Intent();
                attentionIntent.setClass(getActivity(), MyAttentionActivity.class);
                getActivity().startActivity(attentionIntent);
                break;
            case R.id.ll_system_message:
                Intent messageIntent = new Intent();
                messageIntent.setClass(getActivity(), SystemMessageActivity.class);
                getActivity().startActivity(messageIntent);
                ivMsgPoint.setVisibility(View.GONE);
                // Same order as the appreciation case, using push type 13.
                PushManager.getInstance().removePushObject(13);
                clearRedPoint();
                break;
            case R.id.ll_mine_set:
                Intent settingIntent = new Intent();
                settingIntent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(settingIntent);
                break;

            default:
                break;
        }
    }

    /**
     * 清理小红点
     */
    private void clearRedPoint() {
        // The tab badge is cleared only when both counts add up to less than 1. For example,
        // appreciation 0 and messages 2 give a total of 2, so the badge stays. The cast requires
        // the host activity to be MainActivity.
        int appreciationCount = PushManager.getInstance().getPushObject(12);
        int msgCount = PushManager.getInstance().getPushObject(13);

        if (appreciationCount + msgCount < 1) {
            ((MainActivity) getActivity()).clearRedPoint(4);
        }
    }

    // ---------------以下为修改图像------------------
    @Override
    public List<String> getPhotos() {
        return photos;
    }

    @Override
    public void refreshPhotos() {
        // The upload runs only while hasCheckPhoto is false. It then stays true until the next
        // onActivityResult, so a second onResume cannot upload the same pick again. The local file
        // is decoded and shown at once as a preview, before the server confirms. Clearing the list
        // stops later resumes from showing the file again.
        if (photos.size() != 0) {
            if (!hasCheckPhoto) {
                hasCheckPhoto = true;
                sendUploadPhotoRequest(new File(photos.get(0)));
            }
            Bitmap bm = BitmapFactory.decodeFile(photos.get(0));
            photo.setImageBitmap(bm);
            photos.clear();
        }
    }

    /**
     * Sends a multipart POST to the API host at /upload/user_pic. It carries uid and token as text
     * fields and the image under the field name "file". The reply goes to httpHandler.
     */
    private void sendUploadPhotoRequest(File photoFile) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/upload/user_pic");

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());

        Map<String, File> fileParams = new HashMap<String, File>();
        fileParams.put("file", photoFile);

        HttpUtil.newMultipartPost(builder.build().toString(), params,
                fileParams, httpHandler);
    }

    /**
     * Handles the upload reply. A network failure shows a toast, and an empty body does nothing. A
     * parse error is swallowed, leaves object null, and shows the failure toast. With errno 0, the
     * URL of the returned "n" image is sent on to the account host.
     */
    private AsyncHttpResponseHandler httpHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(
                int statusCode,
                Header[] headers,
                String responseString,
                Throwable throwable) {
            LToast.showToast("发布失败。");
        }

        @Override
        public void onSuccess(
                int statusCode,
                Header[] headers,
                String responseString) {
            if (!TextUtils.isEmpty(responseString)) {
                UploadPicObject object = null;
                try {
                    object = JSONObject.parseObject(responseString, UploadPicObject.class);
                } catch (JSONException e) {
                }

                if (object != null && object.errno == 0) {
                    // 上传头像地址到后台
                    sendUserInfoRequest(object.data.img.n.url);
                } else {
                    LToast.showToast("修改头像失败");
                }
            }
        }
    };
    
    /**
     * Handles the reply to the profile change and is the last step of the avatar chain. Parse
     * errors are swallowed and treated like a non-zero errno. Only errno 0 makes AccountManager
     * refresh the user info and shows the success toast.
     */
    private AsyncHttpResponseHandler userInfoHttpHandler = new TextHttpResponseHandler() {
        
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LToast.showToast("修改头像失败");
        }
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (!TextUtils.isEmpty(responseString)) {
                BaseObject object = null;
                try {
                    object = JSONObject.parseObject(responseString, BaseObject.class);
                } catch (JSONException e) {
                }

                if (object != null && object.errno == 0) {
                    // 更新用户信息
                    AccountManager.getInstance().updateUserInfo();
                    LToast.showToast("修改头像成功");
                } else {
                    LToast.showToast("修改头像失败");
                }
            }
        }
    };
    
    /**
     * Sends a URL-encoded POST to the account host, not the API host, at
     * /userinfo/modify_user_info. It carries uid and token plus the uploaded image URL as "url".
     */
    private void sendUserInfoRequest(String remotePhotoUrl){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
        builder.encodedPath("/userinfo/modify_user_info");

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("url", remotePhotoUrl);

        HttpUtil.newUrlEncodedPost(builder.build().toString(), params, userInfoHttpHandler);        
    }
}
