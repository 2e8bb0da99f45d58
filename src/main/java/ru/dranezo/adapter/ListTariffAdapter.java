/*
 * Feeds Tariff entries to a ListView as item_tariff rows, reading the caller's list directly and
 * filling each recycled or newly inflated row with that entry's name, price and description.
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

/**
 * Read-only list of tariffs: name, price and description. Clicks are handled by the list
 * fragment, which indexes its own list by position.
 */
public class ListTariffAdapter extends BaseAdapter {
    /**
     * Taken from MyGlobal.context at construction, so that context must exist before this adapter
     * does, or getSystemService throws NullPointerException.
     */
    Context cont = MyGlobal.context;
    LayoutInflater lInflater;
    List<Tariff> objects;

    public ListTariffAdapter(List<Tariff> mylist) {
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
        // Ids equal positions, so a click's id and its position point at the same entry of this
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        if (view == null) {
            // Inflated only when the ListView has no row to recycle; parent supplies the layout
            // params, and attaching is left to the ListView.
            view = lInflater.inflate(R.layout.item_tariff, parent, false);
        }
        Tariff p = (Tariff) getItem(position);

        ((TextView) view.findViewById(R.id.t_name)).setText(p.name);
        ((TextView) view.findViewById(R.id.t_price)).setText(p.price);
        ((TextView) view.findViewById(R.id.t_description)).setText(p.description);

        return view;
    }

}
