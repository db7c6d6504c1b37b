package com.welvitor.grabredenvelope.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.bean.GoldAndMoney;

import java.util.List;

/**
 * One row per GoldAndMoney entry, with the gold amount as text and the money amount on a button.
 * Rows are built once per position and then served from viewArray until the list changes.
 */
public class GoldAndMoneyListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<GoldAndMoney> list;
    private Context mContext;
    private SparseArray<View> viewArray = new SparseArray<View>();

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

    // Rows built for the old list are dropped, so each position is built again from the entry it
    // now holds.
    @Override
    public void notifyDataSetChanged() {
        viewArray.clear();
        super.notifyDataSetChanged();
    }

    public class ViewHolder {
        public RelativeLayout rltItem;
        public TextView tvGold;
        public Button btnMoney;
    }

    public GoldAndMoneyListAdapter(Context mContext, List<GoldAndMoney> list) {
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the first call for a position after the list last changed inflates and binds.
        // convertView is ignored, and afterwards the cached row is returned unchanged.
        if (viewArray.get(position) == null) {
            ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_gold_and_money_list, null);

            holder.rltItem = (RelativeLayout) convertView.findViewById(R.id.itemGoldAndMoneyList_rltItem);
            holder.tvGold = (TextView) convertView.findViewById(R.id.itemGoldAndMoneyList_tvGold);
            holder.btnMoney = (Button) convertView.findViewById(R.id.itemGoldAndMoneyList_btnMoney);
            holder.tvGold.setText(list.get(position).getGold());
            holder.btnMoney.setText(list.get(position).getMoney());

            holder.rltItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            viewArray.put(position, convertView);
        }
        return viewArray.get(position);
    }

}
