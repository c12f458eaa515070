/*
 * Shows the group passed in the info extra, with its image loaded through Glide and its name, and
 * offers two ways on. The title-right button either returns to ChatGroupListActivity, when
 * ChatGroupActivity.isCreatingGroup is set, or just closes this screen. The send button opens
 * ChatGroupAddMemberActivity for the group's id, expecting a result under code 121.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.message.ChatGroupActivity;
import com.elvivio.boluojie.activity.message.ChatGroupListActivity;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.entity.GroupListItemInfo;

import org.json.JSONObject;

public class ChatGroupAddCompleteActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameView;
    private ImageView avatarView;
    private Button sendButton;
    private GroupListItemInfo group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_add_complete);
        initTitle(getResources().getStringArray(R.array.chat_group_add_complete_activity_title));
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        avatarView = (ImageView) findViewById(R.id.iv_image);
        sendButton = (Button) findViewById(R.id.bnt_send);
    }

    @Override
    protected void initEvents() {
        mTvTitleRight.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // When the extra is missing, the image and name stay empty; the send button checks for
        // this too.
        group = (GroupListItemInfo) getIntent().getSerializableExtra("info");
        if (group != null) {
            Glide.with(this)
                    .load(group.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(avatarView);
            nameView.setText(group.getName());
        }
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_title_right:
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing ChatGroupListActivity and drops
                // the screens above it, passing type 120 and the group id.
                if (ChatGroupActivity.isCreatingGroup) {
                    Intent restart = new Intent(this, ChatGroupListActivity.class);
                    restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    restart.putExtra("type", 120);
                    restart.putExtra("groupid", group.getId());
                    startActivity(restart);
                } else {
                    finish();
                }
                break;
            case R.id.bnt_send:
                if (group == null) {
                    break;
                }
                Intent invite = new Intent(this, ChatGroupAddMemberActivity.class);
                AppLogger.logWithLevel("id", "" + group.getId());
                invite.putExtra("id", group.getId());
                startActivityForResult(invite, 121);
                break;
        }
    }
}
