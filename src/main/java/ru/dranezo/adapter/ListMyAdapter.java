/*
 * Shows orders as rows with time, address, optional detail, tariff, a timer section and yes/no
 * buttons. The yes button asks the server to take the order and the no button asks to cancel it,
 * both through MyGlobal.sendServerMessage. Which buttons show depends on each order's typeOrder
 * and on whether it is StateModesOrder.currentOrder. Since rows are recycled, each visibility is
 * set on every bind.
 */
package ru.dranezo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.R;

public class ListMyAdapter extends BaseAdapter {
	Context cont = MyGlobal.context;
	LayoutInflater lInflater;
	List<NewOrder> objects;

	public ListMyAdapter(List<NewOrder> mylist) {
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

	@SuppressLint("ViewHolder") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// используем созданные, но не используемые view
		View view = convertView;
		final NewOrder p = (NewOrder) getItem(position);

		if (view == null) {
			view = lInflater.inflate(R.layout.item_order_my, parent, false);
		}

		LinearLayout ll_toTime = (LinearLayout) view.findViewById(R.id.ll_toTime);
		// The timer section shows only when isTimer() is true; both states are set so a recycled
		// row does not keep the old one.
		if (p.isTimer()) {
			ll_toTime.setVisibility(View.VISIBLE);
		}else
			ll_toTime.setVisibility(View.GONE);

		((TextView) view.findViewById(R.id.t_time)).setText(p.getTime());
		((TextView) view.findViewById(R.id.t_address)).setText(p.address);
		if (p.detail.equals("")) {
			((TextView) view.findViewById(R.id.t_detail)).setVisibility(View.GONE);
		}else {
			((TextView) view.findViewById(R.id.t_detail)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.t_detail)).setText(p.detail);
		}
		((TextView) view.findViewById(R.id.t_tariff)).setText(p.tariff);

		LinearLayout ll_button = (LinearLayout) view.findViewById(R.id.ll_button);
        Button b_yes = (Button) view.findViewById(R.id.b_yes);
        Button b_no = (Button) view.findViewById(R.id.b_no);
        // NEW_ORDER shows the button row and MY_ORDER hides it; any other type leaves the
        // visibility the recycled row already had.
        switch (p.typeOrder) {
            case NEW_ORDER:
				ll_button.setVisibility(View.VISIBLE);
                break;
            case MY_ORDER:
				ll_button.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The cancel button is hidden only on the row for the current order, and with no current
        // order every row shows it. For example, with current id "12", row "12" hides it and row
        // "15" shows it.
        if (StateModesOrder.currentOrder == null || !StateModesOrder.currentOrder.id.equals(p.id)) {
            b_no.setVisibility(View.VISIBLE);
        }else
            b_no.setVisibility(View.GONE);

        // The listeners capture this row's order p and are replaced on each bind; they are
        // attached even when the button row is hidden.
        b_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only sends a request; nothing in the list or the row changes here.
                MyGlobal.sendServerMessage(ProcessingSockets.sendTakeOrder(p.id));
            }
        });

        b_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyGlobal.sendServerMessage(ProcessingSockets.sendCancelOrder(p.id));
            }
        });

		return view;
	}

}
