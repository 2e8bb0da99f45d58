/*
 * Feeds MyChat records to a ListView as item_chat rows: the constructor keeps the caller's list
 * and gets an inflater from the shared MyGlobal.context, and getView fills a recycled or new row
 * from the record at that position.
 */
package ru.dranezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.dranezo.class_my.MyChat;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.yaxi.R;

/**
 * Chat messages in list order: time, sender and text of each MyChat.
 */
public class ListChatAdapter extends BaseAdapter {
    /**
     * Read when the adapter is built, so MyGlobal.context must be set first; if it is null, the
     * constructor throws NullPointerException.
     */
    Context cont = MyGlobal.context;
    LayoutInflater lInflater;
    List<MyChat> objects;

    public ListChatAdapter(List<MyChat> mylist) {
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
        // The id is just the position, so it names a slot in the list, not a particular message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        if (view == null) {
            // Inflated only when no recycled row is offered; false leaves the row unattached,
            // because the ListView adds it itself.
            view = lInflater.inflate(R.layout.item_chat, parent, false);
        }
        MyChat p = (MyChat) getItem(position);

        ((TextView) view.findViewById(R.id.t_time)).setText(p.time);
        ((TextView) view.findViewById(R.id.t_from)).setText(p.from);
        ((TextView) view.findViewById(R.id.t_message)).setText(p.message);

        return view;
    }

}
