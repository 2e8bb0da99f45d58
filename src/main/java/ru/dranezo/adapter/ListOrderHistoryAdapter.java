/*
 * Shows a list of OrderHistory records in an Android list view, one row per record. Each row is
 * inflated from item_order_history, or a recycled row is reused, and then filled from the record
 * at that position. A record whose id_order is -1 is drawn as a day heading that uses its address
 * text as the title. Any other record is drawn as an order row showing address, minutes, distance,
 * date and cost.
 */
package ru.dranezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.yaxi.R;

public class ListOrderHistoryAdapter extends BaseAdapter {

    /**
     * Read from the global holder while the adapter is being constructed. Field initializers run
     * before the constructor body, so the inflater lookup below can use it.
     */
    Context cont = MyGlobal.context;
    LayoutInflater lInflater;
    /**
     * Holds the caller's list itself, not a copy, so count and items always reflect that list's
     * current contents.
     */
    List<OrderHistory> objects;

    public ListOrderHistoryAdapter(List<OrderHistory> mylist) {
        objects = mylist;
        lInflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the record.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no recycled row is offered. A recycled row keeps its earlier
        // visibility settings, which is why both branches below set both layouts.
        if (view == null) {
            view = lInflater.inflate(R.layout.item_order_history, parent, false);
        }

        OrderHistory p = (OrderHistory) getItem(position);

        // заполняем View в пункте списка данными
        RelativeLayout item_rl_day = view.findViewById(R.id.item_rl_day);
        RelativeLayout item_rl_address = view.findViewById(R.id.item_rl_address);
        TextView t_nameDay = view.findViewById(R.id.t_nameDay);
        TextView t_addressStart = view.findViewById(R.id.t_addressStart);
        TextView t_time = view.findViewById(R.id.t_time);
        TextView t_distanse = view.findViewById(R.id.t_distanse);
        TextView t_data_time = view.findViewById(R.id.t_data_time);
        TextView t_cost = view.findViewById(R.id.t_cost);

        t_addressStart.setText(p.address);
        // Shows whole minutes, truncated: 125 seconds shows as 2.
        t_time.setText(""+ (int) (p.timeMeterSecond / 60));
        t_distanse.setText(""+ p.distanceRoute);
        // Formats time_order as milliseconds since the epoch, for example as day.month
        // hours:minutes.
        t_data_time.setText(new SimpleDateFormat("dd.MM HH:mm").format(p.time_order));
        t_cost.setText(p.cost);
        // The value -1 marks a separator row; the address field then carries the heading text.
        if(p.id_order != -1) {
            item_rl_day.setVisibility(View.GONE);
            item_rl_address.setVisibility(View.VISIBLE);
        } else {
            item_rl_day.setVisibility(View.VISIBLE);
            item_rl_address.setVisibility(View.GONE);
            t_nameDay.setText(p.address);
        }
        return view;
    }

}
