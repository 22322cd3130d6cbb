/*
 * Shows the aty_business_cooperation layout without filling any of it from code, since initView
 * has no body; the header back button is its only behaviour and closes the screen.
 */
package com.mq511.pduser.atys.user;

import android.os.Bundle;
import android.view.View;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;

/**
 * 商务合作
 */
public class ActivityBusinessCooperation extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_business_cooperation);
		initView();
		initListener();

	}

	private void initView() {

	}

	private void initListener() {
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}
}
