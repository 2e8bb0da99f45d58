/*
 * Shows the base list, with each base's name, car count and a toggle for registering on it; the
 * base held in StateModesOrder.baseReg also shows StateModesOrder.numerOnBase in parentheses. A
 * toggle click changes baseReg, sends the new value to the server and redraws the list, so at most
 * one toggle stays checked.
 */
package ru.dranezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.R;

public class ListBaseAdapter extends BaseAdapter{
    //context
    Context		 context  = MyGlobal.context;
    LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, so changes made to it show after
     * notifyDataSetChanged.
     */
    private List<Bases> bases = null;
    public ListBaseAdapter(List<Bases> bases) {
        this.bases = bases;
        inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return bases.size();
    }

    @Override
    public Object getItem(int i) {
        return bases.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text and checked state, so every field below is set again
        // for each position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_base, null);
        }
        TextView tname = (TextView)convertView.findViewById(R.id.t_name);
        tname.setText(bases.get(position).name);
        TextView tcount = (TextView)convertView.findViewById(R.id.t_count);
        tcount.setText(bases.get(position).countCar);
        // A final copy of position for the click listener; the listener is replaced on every bind,
        // so a recycled row acts on its current base.
        final int p = position;
        TextView pos = (TextView)convertView.findViewById(R.id.t_position);
        if (bases.get(p).id.equals(StateModesOrder.baseReg)) {
            pos.setText("(" + StateModesOrder.numerOnBase + ")");
        }else
            pos.setText("");

        ToggleButton btn = (ToggleButton) convertView.findViewById(R.id.base_reg);
        btn.setChecked(bases.get(p).id.equals(StateModesOrder.baseReg));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the registered base sets "0", which matches no base; clicking any other
                // base moves the registration there. For example, with baseReg "3", clicking row
                // "3" gives "0", and clicking row "7" gives "7".
                if (StateModesOrder.baseReg.equals(bases.get(p).id)){
                    StateModesOrder.baseReg = "0";
                }else {
                    StateModesOrder.baseReg = bases.get(p).id;
                }
                regBase(StateModesOrder.baseReg);
                // Redrawing clears the checked state and queue number on the previously registered
                // row.
                notifyDataSetChanged();
            }
        });
            return convertView;
    }

    public void regBase (String idBase) {
        MyGlobal.sendServerMessage(ProcessingSockets.sendSetBase(idBase));
    }
}
