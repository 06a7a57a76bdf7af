/*
 * Adapter that shows each VIP plan as a card with its price and speed. Tapping a card shows a
 * coming-soon toast on the hosting VIPActivity and sends a click report carrying that plan's
 * price. The list passed in is kept as the same instance, and add appends to it and refreshes the
 * whole list.
 */
package com.fenledex.vpn.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenledex.vpn.R;
import com.fenledex.vpn.activity.VIPActivity;
import com.fenledex.vpn.bean.VipBean;
import com.fenledex.vpn.datareport.DataReport;
import com.fenledex.vpn.datareport.ReportUtils;

import java.util.List;

public class VipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private LayoutInflater inflater;
    private final List<VipBean> mList;

    public VipAdapter(Context context, List<VipBean> list) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.mList = list;
    }

    public void add(List<VipBean> vipList) {
        mList.addAll(vipList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_recycler_vip, parent, false);
        return new VipHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VipHolder vipHolder = (VipHolder) holder;
        // Declared final so the click listener below can capture the plan bound at this position.
        final VipBean vipBean = mList.get(position);
        vipHolder.tv_price.setText(vipBean.price);
        vipHolder.tv_traffic.setText(vipBean.traffic);

        // A new listener is set on every bind, so a recycled card reports the plan it now shows,
        // not the one it showed before.
        vipHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the adapter was built with a VIPActivity as its context, as
                // VIPActivity.initData does. Any other context throws ClassCastException on the
                // first tap.
                VIPActivity activity = (VIPActivity) mContext;
                activity.showToast(R.string.coming_soon);
                // The report carries the page "VIP", the action "ActionItem_pay" and the plan's
                // price string, for example "$3" for the first plan.
                DataReport.send("Click", ReportUtils.getClickProp("VIP", "ActionItem_pay", vipBean.price));



            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class VipHolder extends RecyclerView.ViewHolder {
        CardView mCardView;
        View background;
        TextView tv_price;
        TextView tv_traffic;

        public VipHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.rl_background);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_traffic = itemView.findViewById(R.id.tv_traffic);
            mCardView = itemView.findViewById(R.id.cv_buy);
        }
    }
}
