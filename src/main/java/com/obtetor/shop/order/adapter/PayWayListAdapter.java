/*
 * Shows payment options in an Android list with at most one row checked. getView reuses recycled
 * row views through a ViewHolder kept in the view tag, then fills in each option's name, its
 * asynchronously loaded image and a check mark. setPosition changes which row is checked and
 * redraws.
 */
package com.obtetor.shop.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.model.PayWayModel;

import java.util.ArrayList;

public class PayWayListAdapter extends BaseAdapter {

    LayoutInflater mInflater = null;
    ArrayList<PayWayModel> list;
    MAsyncImageLoaderUtil mAsyncImageLoaderUtil;
    ViewHolder holder;
    /**
     * -1 means no row is checked; getView compares this value with each row position.
     */
    public int mposition = -1;

    public PayWayListAdapter(Context context, ArrayList<PayWayModel> mlist) {
        this.list = mlist;
        mInflater = LayoutInflater.from(context);
        mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated and its views looked up; a recycled view hands back
        // its cached holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.pay_way_list_adapter, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_pay_list_name);
            holder.iv_logo = (ImageView) convertView
                    .findViewById(R.id.iv_pay_list_icon);
            holder.iv_checked = (ImageView) convertView
                    .findViewById(R.id.iv_pay_list_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayWayModel model = list.get(position);

        // Both branches set visibility because a recycled row may still carry the check mark from
        // an earlier position.
        if (mposition == position) {
            holder.iv_checked.setVisibility(View.VISIBLE);
        }else {
            holder.iv_checked.setVisibility(View.GONE);
        }

        mAsyncImageLoaderUtil.loadImageAsync(model.image, holder.iv_logo);
        holder.tv_name.setText(model.name);
        return convertView;
    }

    public void setPosition(int position) {
        // Choosing a new row selects it, and choosing the checked row again clears it. With
        // mposition 2, setPosition(3) gives 3 and setPosition(2) gives -1.
        if (position != mposition) {
            mposition = position;
        } else {
            GJCLOG.v("-1-1-1-1");
            mposition = -1;
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView iv_logo,iv_checked;
        TextView tv_name;
    }
}
