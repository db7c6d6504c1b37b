/*
 * Shows trade log rows with content, a formatted time and a signed amount with a currency label.
 * Each row is built once per position and kept in viewArray, and convertView is ignored. Later
 * calls for a position return the cached view, so changes made to that list entry afterwards are
 * not shown.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.TradeLog;
import com.welvitor.grabredenvelope.common.Common;

import java.util.List;

public class TransactionRecordListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<TradeLog> list;

	/**
	 * Maps a position to its built row; entries are only added, so it holds every row that has
	 * been shown.
	 */
	private SparseArray<View> viewArray = new SparseArray<View>();

	public TransactionRecordListAdapter(Context mContext, List<TradeLog> list) {

		this.mInflater = LayoutInflater.from(mContext);
		this.list = list;
		this.mContext = mContext;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (viewArray.get(position) == null) {
			final ViewHolder holder = new ViewHolder();

			View view = mInflater.inflate(R.layout.item_transaction_record_list,
					null);
			holder.rltItem = (RelativeLayout) view
					.findViewById(R.id.itemTransactionRecordList_rltItem);
			holder.tvContent = (TextView) view
					.findViewById(R.id.itemTransactionRecordList_tvContent);
			holder.tvTime = (TextView) view
					.findViewById(R.id.itemTransactionRecordList_tvTime);
			holder.tvMoney = (TextView) view
					.findViewById(R.id.itemTransactionRecordList_tvMoney);

			holder.tvContent.setText(list.get(position).getcontent());
			// addTime is in seconds; appending "000" turns it into milliseconds
			holder.tvTime.setText(Common.getFormatTime(Long.parseLong(list
					.get(position).getaddTime() + "" + "000"),
					"yyyy-MM-dd HH:mm"));

			// A negative amount already carries its minus sign; zero and positive amounts get a
			// leading plus, so a coin of 5 with type 2 shows as a plus sign, the amount, then the
			// ' 积分' label.
			if (list.get(position).getCoin() < 0) {

				holder.tvMoney.setText(list.get(position).getCoin()
						+ getType(list.get(position).getCoinType()));
			} else {

				holder.tvMoney.setText("+" + list.get(position).getCoin()
						+ getType(list.get(position).getCoinType()));
			}

			viewArray.put(position, view);
		}

		return viewArray.get(position);
	}

	/**
	 * Maps a coin type to a label with a leading space: types 1 and 2 have their own labels, and
	 * every other value, including 0, falls through to the B&R币 label.
	 */
	private String getType(int type) {
		String str = "";
		
		if(type == 1){
			
			str = " 红钻";
		}
		else if(type == 2){
			
			str = " 积分";
		}
		else{
			
			str = " B&R币";
		}
		return str;
	}

	public class ViewHolder {

		public RelativeLayout rltItem;

		public TextView tvContent;
		public TextView tvTime;
		public TextView tvMoney;
	}
}
