/*
 * Shows recharge options from RechargeItem objects as rows, each with a description, a red-diamond
 * coin count and a price button. Tapping the button opens the payment selection screen for that
 * item. Rows are built once per position and cached, and that cache is emptied whenever the data
 * set changes.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.SelectPay;
import com.welvitor.grabredenvelope.bean.RechargeItem;

import java.util.List;

public class PayMoneyListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<RechargeItem> list;
	/**
	 * Position-keyed row cache, emptied only by notifyDataSetChanged.
	 */
	private SparseArray<View> viewArray = new SparseArray<View>();
	private Context mContext;

	public PayMoneyListAdapter(Context context, List<RechargeItem> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Rows built for the old list are dropped, so each position is built again from the item it
	// now holds.
	@Override
	public void notifyDataSetChanged() {
		// The cache is emptied before observers are notified, so any getView call the refresh
		// triggers builds fresh rows.
		viewArray.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (viewArray.get(position) == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_pay_money_list, null);
			holder.tvExplain = (TextView) convertView.findViewById(R.id.itemPayMoneyList_tvExplain);
			holder.tvCoinNum = (TextView) convertView.findViewById(R.id.itemPayMoneyList_tvCoinNum);
			holder.btnPay = (Button) convertView.findViewById(R.id.itemPayMoneyList_btnPay);

			holder.tvExplain.setText(list.get(position).getdescription());
			// Coin count and price are shown with fixed prefixes, e.g. a price of 6 appears as
			// "￥6".
			holder.tvCoinNum.setText("红钻" + list.get(position).getredCoin());
			holder.btnPay.setText("￥" + list.get(position).getprice());
			holder.btnPay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SelectPay.class);
					// The whole item is passed as an extra, so this putExtra call only compiles
					// because RechargeItem is Serializable or Parcelable.
					intent.putExtra("RechargeItem", list.get(position));
					mContext.startActivity(intent);
				}
			});
			// Cached per position, so this row is inflated and bound once until the list changes.
			viewArray.put(position, convertView);
		}
		return viewArray.get(position);
	}

	public class ViewHolder {
		public TextView tvExplain;
		public TextView tvCoinNum;
		public Button btnPay;
	}
}
