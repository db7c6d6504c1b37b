/*
 * Shows grab records, each row with the grab date, the grab time, a line giving when and from
 * which title it came, and the amount won. Like the trade log adapter, it builds each position's
 * row once, caches it in viewArray and ignores convertView, so later changes to an entry are not
 * redrawn.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.GrapInfo;
import com.welvitor.grabredenvelope.common.Common;

import java.util.List;

public class WinningRecordListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GrapInfo> list;

	/**
	 * Cache from position to built row; entries are never removed.
	 */
	private SparseArray<View> viewArray = new SparseArray<View>();

	public WinningRecordListAdapter(Context mContext, List<GrapInfo> list) {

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

			View view = mInflater.inflate(R.layout.item_winning_record_list,
					null);
			holder.lltItem = (LinearLayout) view
					.findViewById(R.id.itemWinningRecordList_lltItem);
			holder.tvDate = (TextView) view
					.findViewById(R.id.itemWinningRecordList_tvDate);
			holder.tvTime = (TextView) view
					.findViewById(R.id.itemWinningRecordList_tvTime);
			holder.tvMoney = (TextView) view
					.findViewById(R.id.itemWinningRecordList_tvMoney);
			holder.tvFrom = (TextView) view
					.findViewById(R.id.itemWinningRecordList_tvFrom);

			// grapTime is in seconds; appending "000" turns it into milliseconds
			holder.tvDate.setText(Common.getFormatTime(Long.parseLong(list
					.get(position).getgrapTime()+ "" + "000"), "MM-dd"));
			holder.tvTime.setText(Common.getFormatTime(Long.parseLong(list
					.get(position).getgrapTime()+ "" + "000"), "HH:mm"));
			// Shows the full date and time with '来自 ' in front and the record's title after it.
			// The date and time views above show the same grab time in MM-dd and HH:mm patterns.
			holder.tvFrom.setText("来自 "
					+ Common.getFormatTime(Long.parseLong(list.get(position)
							.getgrapTime()+ "" + "000"), "yyyy-MM-dd HH:mm") + " "
					+ list.get(position).gettitle());
			// The amount always gets a leading '+ ' and the ' 红钻' label, whatever the record's
			// coinType is.
			holder.tvMoney.setText("+ " + list.get(position).getcoin() + " 红钻");

			holder.lltItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			viewArray.put(position, view);
		}

		return viewArray.get(position);
	}

	public class ViewHolder {

		public LinearLayout lltItem;

		public TextView tvDate;
		public TextView tvTime;
		public TextView tvMoney;
		public TextView tvFrom;
	}
}
