/*
 * Lets the driver pick a tariff from MyGlobal.listTariff, either to switch the current order's
 * tariff or, with isSecondOrder set, to request a second order. Both paths send a server message
 * built by ProcessingSockets from the current order id and the tapped tariff id. Switching also
 * updates the activity and the running taximeter prices.
 */
package ru.dranezo.fragment_list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.dranezo.adapter.ListTariffAdapter;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public class ChangeTariffListFragment  extends ListFragment {
	// меню второго заказа: выбор тарифа для нового заказа, а не смена текущего
	public boolean isSecondOrder = false;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the view is inflated; ListFragment keeps the adapter and binds it once its
		// list view exists.
		reLoad();

		return inflater.inflate(R.layout.fragment_list_border_road, null);
	}

	public void reLoad(){
		if(MyGlobal.listTariff != null){
			setListAdapter(new ListTariffAdapter(MyGlobal.listTariff));	
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (isSecondOrder) {
			MyGlobal.sendServerMessage(ProcessingSockets.sendSecondOrder(StateModesOrder.currentOrder.id, MyGlobal.listTariff.get(position).id));
			return;
		}
		StateModesOrder.currentOrder.tariff = MyGlobal.listTariff.get(position).name;
		MyGlobal.sendServerMessage(ProcessingSockets.sendChangeTariff(StateModesOrder.currentOrder.id, MyGlobal.listTariff.get(position).id));
		StateModesOrder.currentOrder.tariff = MyGlobal.listTariff.get(position).name;
		((MainActivity)getActivity()).tariffEdit(MyGlobal.listTariff.get(position).name);
		StateModesOrder.currentTaximeter.priceKm 			= MyGlobal.listTariff.get(position).priceKm;
		// The waiting price is divided by 60, so a tariff value of 120 becomes 2.0 in the
		// taximeter.
		StateModesOrder.currentTaximeter.priceTimeWaiting 	= MyGlobal.listTariff.get(position).priceTimeWaiting / 60.0;
	}

}
