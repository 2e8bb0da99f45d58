/*
 * Drives the main menu: icon buttons and text buttons share one click handler that opens screens
 * in MainActivity, toggles the lunch break, exits, or checks Google Play services. The lunch state
 * lives in MyGlobal.lunch, and each toggle sends a server message, flips it and calls lunchOn to
 * sync the icon and the activity's banner. initView must run with the fragment attached, since
 * lunchOn calls into the activity.
 */
package ru.dranezo.fragment_list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public class MenuFragment extends Fragment implements OnClickListener {
	/**
	 * Text buttons; config, exit, border and lunch share their actions with the icons, while base
	 * list and order history exist only here.
	 */
	private Button b_base, b_config1, b_exit1, b_border1, b_lunch1, b_order_history;
	/**
	 * Icon buttons; the switch pairs menu_b_config, menu_b_border, menu_b_exit and menu_b_lunch
	 * with text-button ids, while menu_b_balance has its own case.
	 */
	private ImageButton b_balance, b_config, b_exit, b_border, b_lunch, b_messages;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, null);
		initView(view);
		return view; 
	}

	void initView(View v){
		b_balance 	= (ImageButton) v.findViewById(R.id.menu_b_balance);
		b_config 	= (ImageButton) v.findViewById(R.id.menu_b_config);
		b_exit 		= (ImageButton) v.findViewById(R.id.menu_b_exit);
		b_border 	= (ImageButton) v.findViewById(R.id.menu_b_border);
		b_lunch 	= (ImageButton) v.findViewById(R.id.menu_b_lunch);
		b_messages 	= (ImageButton) v.findViewById(R.id.menu_b_messages);
		b_balance.setOnClickListener(this);
		b_config.setOnClickListener(this);
		b_exit.setOnClickListener(this);
		b_border.setOnClickListener(this);
		b_lunch.setOnClickListener(this);
		b_messages.setOnClickListener(this);
		
		b_base = (Button) v.findViewById(R.id.b_base);
		b_config1 = (Button) v.findViewById(R.id.b_config);
		b_exit1 = (Button) v.findViewById(R.id.b_exit);
		b_border1 = (Button) v.findViewById(R.id.b_border);
		b_lunch1 = (Button) v.findViewById(R.id.b_lunch);
		b_order_history = (Button) v.findViewById(R.id.b_order_history);
		b_base.setOnClickListener(this);
		b_config1.setOnClickListener(this);
		b_exit1.setOnClickListener(this);
		b_border1.setOnClickListener(this);
		b_lunch1.setOnClickListener(this);
		b_order_history.setOnClickListener(this);
		// Sets the lunch icon and banner from the stored state at creation, so a recreated menu
		// shows lunch on if it was on.
		lunchOn();
	}

	@Override
	public void onClick(View v) {
		// The icon and text button of one action fall through to the same case, so either id gives
		// the same result.
		switch (v.getId()) {
		case R.id.b_config:
		case R.id.menu_b_config:
			((MainActivity)getActivity()).showConfig();
			break;

		case R.id.b_border:
		case R.id.menu_b_border:
			((MainActivity)getActivity()).showMenuFragment(Constants.MemuForFragment.BORDERLIST);
			break;

		case R.id.b_exit:
		case R.id.menu_b_exit:
			((MainActivity)getActivity()).exitYaxi();
			break;

		case R.id.b_base:
			((MainActivity)getActivity()).showMenuFragment(Constants.MemuForFragment.BASELIST);
			break;

		case R.id.b_order_history:
			((MainActivity)getActivity()).showMenuFragment(Constants.MemuForFragment.ORDERHISTORY);
			break;

		case R.id.b_lunch:
		case R.id.menu_b_lunch:
			// The server message goes before the flag is flipped, since sendLunch requests the
			// opposite of the current state; then the icon shows the new state.
			MyGlobal.sendServerMessage(ProcessingSockets.sendLunch());
			MyGlobal.lunch = !MyGlobal.lunch;
			lunchOn();
			break;

		case R.id.menu_b_balance:
			// Acts only when services are missing, asking MainActivity to obtain them; nothing
			// happens when they are available.
			if(!servicesConnected()){
				((MainActivity)getActivity()).getGooglePlayServices();
			}
			break;

		default:
			break;
		}
	}
	
	void lunchOn(){
		// When on, the banner gets the label with six leading spaces; when off, an empty string
		// clears it.
		if(MyGlobal.lunch){
			b_lunch.setImageResource(R.drawable.menu_lunch_on);
			((MainActivity)getActivity()).showLunch("      "+"Обед включен"); 
		}else{
			b_lunch.setImageResource(R.drawable.menu_lunch);
			((MainActivity)getActivity()).showLunch(""); 
		}
	}
	
	private boolean servicesConnected() {
		// Returns true only for ConnectionResult.SUCCESS; any other code is logged and gives
		// false.
		boolean connected = true;
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MyGlobal.context);
		if (ConnectionResult.SUCCESS == resultCode) {
		} else {
			connected = false;
			MyGlobal.LogW("Ошибка доступа к Google Play Services");
		}
		return connected;
	}

}
