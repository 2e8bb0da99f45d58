/*
 * Displays a list of NewOrder items as rows showing time, address, an optional detail line and
 * tariff. It is display only and sets no click handlers.
 */
package ru.dranezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.yaxi.R;

public class ListFreeAdapter extends BaseAdapter {
    Context cont = MyGlobal.context;
    LayoutInflater lInflater;
    /**
     * The caller's list is read directly by getCount and getItem, and item ids are just positions.
     */
    List<NewOrder> objects;

    public ListFreeAdapter(List<NewOrder> mylist) {
        this.objects = mylist;
        lInflater = (LayoutInflater) cont
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        if (view == null) {
            // Passing parent with attachToRoot false applies the layout's own parameters but
            // leaves adding the view to the list.
            view = lInflater.inflate(R.layout.item_order_free, parent, false);
        }
        NewOrder p = (NewOrder) getItem(position);


        ((TextView) view.findViewById(R.id.t_time)).setText(p.getTime());
        ((TextView) view.findViewById(R.id.t_address)).setText(p.address);
        TextView tv = (TextView) view.findViewById(R.id.t_detail);
        // Visibility is set in both branches because a recycled row may arrive hidden from an
        // order that had no detail; an empty detail hides the line instead of leaving a blank gap.
        if (p.detail.equals("")) {
            tv.setVisibility(View.GONE);
        }else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(p.detail);
        }
        ((TextView) view.findViewById(R.id.t_tariff)).setText(p.tariff);

        return view;
    }

}
