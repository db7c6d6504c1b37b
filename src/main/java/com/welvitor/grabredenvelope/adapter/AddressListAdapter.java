/*
 * Backs a list of AMap point-of-interest results: each row shows a POI's title and an address
 * joined from its province, city, direction and snippet. Tapping a row returns that POI to the
 * hosting search activity. Rows are built once per position and kept in a position-keyed cache, so
 * getView inflates only the first time a position is requested. The result carries an AddressInfo
 * under the "AddressInfo" extra with result code 211, and then the activity closes.
 */
package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.activity.GaoDePoiSearch;
import com.welvitor.grabredenvelope.bean.AddressInfo;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

	private LayoutInflater mInflater; // 得到一个LayoutInfalter实例
	private List<PoiItem> list;
	private SparseArray<View> viewArray = new SparseArray<View>();
	private Context mContext;
	private GaoDePoiSearch act; 

	public AddressListAdapter(Context context, List<PoiItem> list) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext=context;
		// The context must be a GaoDePoiSearch, or this cast throws ClassCastException; the
		// activity is kept so row taps can set its result and finish it.
		this.act=(GaoDePoiSearch) context;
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
		ViewHolder holder;
		// A cached view for a position is returned as is and the passed convertView is ignored, so
		// text and the click listener are set only when that position is first built.
		if (viewArray.get(position) == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_address_list, null);

			holder.lltItem = (LinearLayout) convertView
					.findViewById(R.id.itemAddressList_lltItem);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.itemAddressList_tvName);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.itemAddressList_tvAddress);

			holder.tvName.setText(list.get(position).getTitle());
			holder.tvAddress.setText(list.get(position).getProvinceName()
					+ list.get(position).getCityName()
					+ list.get(position).getDirection()
					+ list.get(position).getSnippet());
			
			holder.lltItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AddressInfo addressInfo=new AddressInfo();
					addressInfo.setTitle(list.get(position).getTitle());
					addressInfo.setLat(list.get(position).getLatLonPoint().getLatitude());
					addressInfo.setLot(list.get(position).getLatLonPoint().getLongitude());
					Intent intent=new Intent();
					intent.putExtra("AddressInfo", addressInfo);
					act.setResult(211, intent);
					act.finish();
				}
			});

			viewArray.put(position, convertView);
		}
		return viewArray.get(position);
	}

	public class ViewHolder {

		public LinearLayout lltItem;
		public TextView tvName;
		public TextView tvAddress;
	}

}
