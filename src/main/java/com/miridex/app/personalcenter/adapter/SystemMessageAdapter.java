/*
 * Binds system messages to rows showing the sender's avatar and nickname, how long ago the message
 * was created, its text and an optional digest picture. Rows are recycled, so every field is set
 * on each bind. createTime is in seconds and is multiplied by 1000L into milliseconds for
 * DateUtils.
 */
package com.miridex.app.personalcenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.personalcenter.bean.SystemMessageObject;
import com.miridex.app.util.DateUtils;
import com.miridex.app.util.ImageLoaderUtil;

import java.util.List;

/**
 * System message rows: sender's avatar and nickname, time, text and digest picture.
 */
public class SystemMessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as given; getCount and getItem read it on each call.
     */
    private final List<SystemMessageObject.SystemMessage> messages;

    public SystemMessageAdapter(Context context, List<SystemMessageObject.SystemMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public SystemMessageObject.SystemMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sys_msg_item, parent, false);
        }
        SystemMessageObject.SystemMessage message = getItem(position);
        ImageView avatar = (ImageView) view.findViewById(R.id.iv_sys_msg_item_header);
        TextView name = (TextView) view.findViewById(R.id.tv_sys_msg_item_name);
        // With no sender, the default avatar and an empty name are set explicitly, so a recycled
        // row doesn't keep the last sender.
        if (message.fromUser != null) {
            ImageLoaderUtil.updateImage(avatar, message.fromUser.avatar, R.drawable.user_default);
            name.setText(message.fromUser.nickname);
        } else {
            avatar.setImageResource(R.drawable.user_default);
            name.setText("");
        }
        ((TextView) view.findViewById(R.id.tv_sys_msg_item_create_at)).setText(DateUtils.passedTime(message.createTime * 1000L));
        ((TextView) view.findViewById(R.id.tv_sys_msg_item_text)).setText(message.actionContent);
        ImageView digest = (ImageView) view.findViewById(R.id.iv_sys_msg_digest);
        // A null or empty digest hides the picture, and the loader is still called with that
        // digest.
        digest.setVisibility(TextUtils.isEmpty(message.digest) ? View.GONE : View.VISIBLE);
        ImageLoaderUtil.updateImage(digest, message.digest);
        return view;
    }
}
