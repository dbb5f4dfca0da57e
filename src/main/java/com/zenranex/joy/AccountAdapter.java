/*
 * Backs the token dialog's list with the dialog's dataList, one numbered row per entry. A tap
 * closes the dialog and passes that row's token, the dialog's context and its listener to
 * NetHandler.tokenLogin.
 */
package com.zenranex.joy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenranex.joysdk.R;

/** The token dialog's list: one row per account token; a pick logs in with that token. */
public class AccountAdapter extends BaseAdapter {
	private final JoyTokenLoginDialog mDialog;
	private final Context mContext;

	public AccountAdapter(JoyTokenLoginDialog dialog, Context context) {
		mDialog = dialog;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDialog.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDialog.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when it is a TextView, otherwise inflates the platform's one-line
		// list item.
		TextView row = convertView instanceof TextView ? (TextView) convertView
				: (TextView) View.inflate(mContext, android.R.layout.simple_list_item_1, null);
		// Rows are labelled by position, not by token: position 0 is shown as account 1.
		row.setText(mContext.getString(R.string.joy_account, position + 1));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dialog.dismiss();
				NetHandler.getInstance().tokenLogin(mDialog.context, (String) getItem(position), mDialog.listener);
			}
		});
		return row;
	}
}
