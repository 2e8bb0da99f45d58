/*
 * Shows the driver's screen while they travel to a pickup address and wait there, filled from the
 * shared StateModesOrder.currentOrder and statusOrder. The route chronometer starts as soon as the
 * view is built. Each of its ticks writes the elapsed seconds back into statusOrder.timeToClient,
 * so the stored value and the display stay in step. Pressing the on-place button reports arrival
 * to the server, swaps the buttons and checks the waiting toggle, whose listener runs a second
 * chronometer that keeps statusOrder.timeStayClientSecond the same way. The client button reports
 * the pickup and hands control to the hosting MainActivity.
 */
package ru.dranezo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public class AtPlaceFragment extends MyFragment {
	private Button b_onClient;
	private Button b_onPlace;
	private Button b_reCall;
	private LinearLayout ll_waiting;
	private ToggleButton tB_waiting;
	private TextView t_timer;
	private TextView t_distance;
	private TextView t_address;
	private TextView t_tariff;
	private TextView t_detail;
	private TextView t_time_waiting;

	private Chronometer timer_route;
	private Chronometer timer_stay;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent, so any layout params on the layout's root element
		// are not applied; the lint warning is suppressed above.
		View view = inflater.inflate(R.layout.fragment_at_place, null);
		initView(view);
		loadOrder();
		return view;
	}

	private void loadOrder() {
		t_address.setText(StateModesOrder.currentOrder.address);
		// An empty detail string hides the detail row entirely, so no blank line is left in the
		// layout.
		if (StateModesOrder.currentOrder.detail.equals("")) {
			t_detail.setVisibility(View.GONE);
		} else {
			t_detail.setVisibility(View.VISIBLE);
			t_detail.setText(StateModesOrder.currentOrder.detail);
		}
		t_tariff.setText(StateModesOrder.currentOrder.tariff);
	}

	/**
	 * Besides its own views, this binds the inherited b_chat, t_chat_time and t_chat_text, so
	 * MyFragment's chat toggle and updateLatestPost also work on this screen; the count and base
	 * indicators stay null and refreshIndicators skips them.
	 */
	void initView(View v) {

		b_chat = (Button) v.findViewById(R.id.b_chat);
		b_onClient = (Button) v.findViewById(R.id.b_onClient);
		b_onPlace = (Button) v.findViewById(R.id.b_onPlace);
		b_reCall = (Button) v.findViewById(R.id.b_reCall);

		b_chat.setOnClickListener(this);
		b_onClient.setOnClickListener(this);
		b_onPlace.setOnClickListener(this);
		b_reCall.setOnClickListener(this);

		t_timer = (TextView) v.findViewById(R.id.t_timer);
		t_distance = (TextView) v.findViewById(R.id.t_distance);
		t_tariff = (TextView) v.findViewById(R.id.t_tariff);
		t_address = (TextView) v.findViewById(R.id.t_address);
		t_detail = (TextView) v.findViewById(R.id.t_detail);
		t_time_waiting = (TextView) v.findViewById(R.id.t_time_waiting);

		t_chat_time = (TextView) v.findViewById(R.id.t_chat_time);
		t_chat_text = (TextView) v.findViewById(R.id.t_chat_text);

		ll_waiting = (LinearLayout) v.findViewById(R.id.ll_waiting);
		tB_waiting = (ToggleButton) v.findViewById(R.id.tB_waiting);

		tB_waiting
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Moving the base back by the stored seconds resumes the count instead
							// of restarting it: with 90 stored, the base is now minus 90000 ms and
							// the display continues from 0:01:30. timer_stay is assigned further
							// down, and this listener only fires on a later change of the check
							// state.
							timer_stay
									.setBase(SystemClock.elapsedRealtime()
											- StateModesOrder.statusOrder.timeStayClientSecond
											* 1000);
							timer_stay.start();
						} else {
							timer_stay.stop();
						}
					}
				});

		// These controls are hidden until the driver reports arrival with b_onPlace.
		b_onClient.setVisibility(View.GONE);
		b_reCall.setVisibility(View.GONE);
		ll_waiting.setVisibility(View.GONE);

		timer_route = (Chronometer) v.findViewById(R.id.timer_route);
		timer_stay = (Chronometer) v.findViewById(R.id.timer_stay);
		timer_route
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer chronometer) {
						// Оброботчик времени нахождения

						StateModesOrder.statusOrder.timeToClient = (SystemClock
								.elapsedRealtime() - timer_route.getBase()) / 1000;
						t_timer.setText(String.format("%d:%02d:%02d",
								StateModesOrder.statusOrder.timeToClient / 3600,
								StateModesOrder.statusOrder.timeToClient % 3600 / 60,
								StateModesOrder.statusOrder.timeToClient % 60));

						// distanceRoute is only read here, rounded to two decimals; this fragment
						// does not compute it.
						t_distance
								.setText(String.format("%.2f",
										StateModesOrder.statusOrder.distanceRoute));
					}
				});

		timer_stay
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer chronometer) {
						// Оброботчик времени ожидания

						StateModesOrder.statusOrder.timeStayClientSecond = (SystemClock
								.elapsedRealtime() - timer_stay.getBase()) / 1000;
						t_time_waiting
								.setText(String
										.format("%d:%02d:%02d",
												StateModesOrder.statusOrder.timeStayClientSecond / 3600,
												StateModesOrder.statusOrder.timeStayClientSecond % 3600 / 60,
												StateModesOrder.statusOrder.timeStayClientSecond % 60));
					}
				});
		// The route timer resumes from timeToClient, so a view made again does not count from zero.
		timer_route.setBase(SystemClock.elapsedRealtime() - StateModesOrder.statusOrder.timeToClient * 1000);
		timer_route.start();
	}

	@Override
	public void onClick(View v) {
		// The base class handles the shared chat and menu buttons first; the cases below only
		// cover this screen's own buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.b_onPlace:
			MyGlobal.sendServerMessage(ProcessingSockets.sendOnPlace());
			b_onClient.setVisibility(View.VISIBLE);
			b_reCall.setVisibility(View.VISIBLE);
			ll_waiting.setVisibility(View.VISIBLE);
			b_onPlace.setVisibility(View.GONE);
			// Checking the toggle starts the waiting chronometer through its change listener.
			tB_waiting.setChecked(true);

			break;
		case R.id.b_onClient:
			MyGlobal.sendServerMessage(ProcessingSockets.sendOnClient());

			((MainActivity) getActivity()).showWithClient();
			((MainActivity) getActivity()).initServiceTaximeter();

			// The order runs as: report the pickup, switch MainActivity to its with-client screen,
			// start the taximeter, then clear the map.
			clearMap();

			break;
		case R.id.b_reCall:
			MyGlobal.sendServerMessage(ProcessingSockets.sendReCall());
			break;
		default:
			break;
		}
	}

	/**
	 * Delegates to MainActivity, so this fragment must be hosted by it.
	 */
	private void clearMap() {
		((MainActivity) getActivity()).clearMap();

	}
}
