/*
 * A menu screen of four text entries, each opening one activity by class: ActivityPublishAdList,
 * ActivityUseArInfo, ActivitySendMoney and ActivitySCAdList. A back arrow finishes the screen. It
 * holds no data and makes no network calls.
 */
package com.mq511.pduser.atys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;

/**
 * 魔法世界
 */
public class ActivityMagicWorld extends ActivityBase {

	private TextView layoutTv1, layoutTv2, layoutTv3, layoutTv4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_magic_world);
		// initView must run before initListener, because the listeners are attached to the fields
		// it assigns and those fields would still be null.
		initView();
		initListener();
	}

	private void initView() {
		layoutTv1 = (TextView) findViewById(R.id.aty_magic_world_layout1);
		layoutTv2 = (TextView) findViewById(R.id.aty_magic_world_layout2);
		layoutTv3 = (TextView) findViewById(R.id.aty_magic_world_layout3);
		layoutTv4 = (TextView) findViewById(R.id.aty_magic_world_layout4);
	}

	private void initListener() {
		findViewById(R.id.sys_header_back_img).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layoutTv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each entry starts its activity on top of this one without finishing it, so
				// pressing back returns here.
				startActivity(new Intent(ActivityMagicWorld.this, ActivityPublishAdList.class));
			}
		});
		layoutTv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityMagicWorld.this, ActivityUseArInfo.class));
			}
		});
		layoutTv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityMagicWorld.this, ActivitySendMoney.class));
			}
		});
		layoutTv4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityMagicWorld.this, ActivitySCAdList.class));

			}
		});
	}

}
