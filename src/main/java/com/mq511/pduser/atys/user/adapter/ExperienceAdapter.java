package com.mq511.pduser.atys.user.adapter;

import android.content.Context;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.shop.adapter.PayAdapter;

import java.util.List;

/** Experience-point log: one content line per row, as PayAdapter. */
public class ExperienceAdapter extends PayAdapter {

	public ExperienceAdapter(Context context, List<String> list) {
		super(context, list, R.layout.aty_user_experience_listview_item, R.id.aty_user_experience_listview_item_content);
	}
}
