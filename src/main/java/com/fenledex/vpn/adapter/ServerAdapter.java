/*
 * RecyclerView adapter for server rows. Each row shows a flag picked from the country code, the
 * country name, and a VIP badge whose visibility depends on a flag fixed at construction. In the
 * non-VIP list the first two rows get a stronger signal icon than the rest. The adapter keeps the
 * caller's list instance: add appends to it and refreshes, and clear empties it without
 * refreshing.
 */
package com.fenledex.vpn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledex.vpn.R;
import com.fenledex.vpn.bean.SSConfigInfo;

import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private LayoutInflater inflater;
    /**
     * This is the caller's list object itself, so add and clear change the caller's list too.
     */
    private final List<SSConfigInfo> mList;
    private final boolean mIsVip;

    public ServerAdapter(Context context, List<SSConfigInfo> list, boolean isVip) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.mList = list;
        mIsVip = isVip;
    }

    public void add(List<SSConfigInfo> serverList) {
        mList.addAll(serverList);
        notifyDataSetChanged();
    }

    public void clear() {
        // Unlike add, this sends no notify call, so the view keeps its old rows until some later
        // notify. When clear is followed by add, the refresh in add covers both.
        mList.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_recycler_server, parent, false);
        return new ServerHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServerHolder serverHolder = (ServerHolder) holder;
        SSConfigInfo info = mList.get(position);
        // A switch on a String calls hashCode on it, so ccode must not be null. Any code outside
        // these seven, for example "FR", falls to the default flag.
        switch (info.ccode) {
            case "SG":
                serverHolder.iv_flag.setImageResource(R.drawable.flag_sg);
                break;
            case "US":
                serverHolder.iv_flag.setImageResource(R.drawable.flag_us);
                break;
            case "GB":
                serverHolder.iv_flag.setImageResource(R.drawable.flag_gb);
                break;
            case "CA":
                serverHolder.iv_flag.setImageResource(R.drawable.flag_ca);
                break;
            case "DE":
                serverHolder.iv_flag.setImageResource(R.drawable.flag_de);
                break;
            case "IN":
                serverHolder.iv_flag.setImageResource(R.drawable.flag_in);
                break;
            case "NL":
                serverHolder.iv_flag.setImageResource(R.drawable.flag_nl);
                break;
            default:
                serverHolder.iv_flag.setImageResource(R.drawable.flag_defaut);
        }
        serverHolder.tv_title.setText(info.country);

        // mIsVip never changes after construction, so the badge is either shown on every row or
        // hidden on every row.
        if (mIsVip) {
            serverHolder.iv_vip.setVisibility(View.VISIBLE);
        } else {
            serverHolder.iv_vip.setVisibility(View.GONE);
        }
        // Only the non-VIP list sets the signal icon. Positions 0 and 1 get signal_4 and position
        // 2 onward gets signal_3. In the VIP list the icon keeps whatever the layout gives it.
        if (!mIsVip) {
            if (position <= 1) {
                serverHolder.iv_signal.setImageResource(R.drawable.server_signal_4);
            } else {
                serverHolder.iv_signal.setImageResource(R.drawable.server_signal_3);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ServerHolder extends RecyclerView.ViewHolder {
        ImageView iv_flag;
        ImageView iv_vip;
        ImageView iv_signal;

        TextView tv_title;
        TextView tv_subtitle;

        public ServerHolder(View itemView) {
            super(itemView);
            iv_flag = itemView.findViewById(R.id.iv_flag);
            iv_vip = itemView.findViewById(R.id.iv_vip);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_subtitle = itemView.findViewById(R.id.tv_subtitle);
            iv_signal = itemView.findViewById(R.id.iv_signal);
        }
    }
}
