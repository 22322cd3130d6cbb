package com.mq511.pduser.atys.user.adapter;

import android.content.Context;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.shop.adapter.PayAdapter;

import java.util.List;

/** Wallet transactions: one content line per row, as PayAdapter. */
public class WalletBillAdapter extends PayAdapter {

	public WalletBillAdapter(Context context, List<String> list) {
		super(context, list, R.layout.aty_wallet_bill_listview_item, R.id.aty_wallet_bill_listview_item_content);
	}
}
