/*
 * Lists tariffs on the border-road layout. On a tap it reopens the border menu and asks the server
 * for an order under the tapped tariff, unless a route is active. The adapter comes either from a
 * list passed to reLoad or from MyGlobal.listTariff on each start.
 */
package ru.dranezo.fragment_list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import ru.dranezo.adapter.ListTariffAdapter;
import ru.dranezo.adapter.Tariff;
import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public class BorderListFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_border_road, null);
	}

	public void reLoad(List<Tariff> listTariff){
		setListAdapter(new ListTariffAdapter(listTariff));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		((MainActivity) getActivity()).showMenuFragment(Constants.MemuForFragment.BORDERLIST);
		// The position indexes MyGlobal.listTariff, so it matches the rows only when the shown
		// adapter was built from that list; during a route just a warning is logged.
		if(!StateModesOrder.isRoute){
			MyGlobal.sendServerMessage(ProcessingSockets.sendGetGoOrder(MyGlobal.listTariff.get(position).id));
		}else{
			MyGlobal.LogWT("Завершите текущий заказ");
		}
	}

	public void reLoad(){
		if(MyGlobal.listTariff != null){
			setListAdapter(new ListTariffAdapter(MyGlobal.listTariff));	
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		reLoad();
	};

}
