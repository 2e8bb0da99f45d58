/*
 * Shows the summary of a finished trip, read once from StateModesOrder.statusOrder when the view
 * is created. The only live update is setPrice, which replaces the displayed taximeter value with
 * the order cost. The done button asks MainActivity to return to the main screen.
 */
package ru.dranezo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public class CompleteFragment extends MyFragment {

	private Button b_done;
	private TextView t_time;
	private TextView t_distance;
	private TextView t_parking;
	private TextView t_point_stay;
	private TextView t_price;
	private TextView t_waitingTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_complete, null);
		initView(view);
		setData();
		return view;
	}

	private void initView(View v) {
		b_done = (Button) v.findViewById(R.id.b_done);
		b_done.setOnClickListener(this);

		t_time = (TextView) v.findViewById(R.id.t_time);
		t_distance = (TextView) v.findViewById(R.id.t_distance);
		t_parking = (TextView) v.findViewById(R.id.t_parking);
		t_point_stay = (TextView) v.findViewById(R.id.t_point_stay);
		t_waitingTime = (TextView) v.findViewById(R.id.t_waiting_time);
		t_price = (TextView) v.findViewById(R.id.t_price);
	}

	@Override
	public void onClick(View v) {
		// super.onClick is not called, so the base class's menu and chat buttons are not handled
		// on this screen.
		switch (v.getId()) {
		case R.id.b_done:
			((MainActivity) getActivity()).showMain();
			break;

		default:
			break;
		}
	}

	@Override
	public void setPrice() {
		// Overrides the empty base hook; it overwrites the taximeter figure that setData put in
		// the same view.
		t_price.setText(StateModesOrder.statusOrder.cost);
	}

	private void setData() {
		// Metered time is shown as h:mm:ss, for example 3725 s as 1:02:05.
		t_time.setText(String.format("%d:%02d:%02d",
				StateModesOrder.statusOrder.timeMeterSecond / 3600,
				StateModesOrder.statusOrder.timeMeterSecond % 3600 / 60,
				StateModesOrder.statusOrder.timeMeterSecond % 60));
		// Distance and counts are shown as raw number strings, with no rounding.
		t_distance.setText(StateModesOrder.statusOrder.distanceRoute + "");
		t_parking.setText(StateModesOrder.statusOrder.countStay + "");
		t_point_stay.setText(StateModesOrder.statusOrder.pointPlus + "");
		// Two mm:ss values joined by "; ": the client waiting time, then timeStaySecond. The %
		// 3600 drops whole hours, so 3725 s shows as 02:05.
		t_waitingTime.setText(
				String.format(
						"%02d:%02d",
						StateModesOrder.statusOrder.timeStayClientSecond % 3600 / 60,
						StateModesOrder.statusOrder.timeStayClientSecond % 60)
						+ "; "
						+ String.format(
								"%02d:%02d",
								StateModesOrder.statusOrder.timeStaySecond % 3600 / 60,
								StateModesOrder.statusOrder.timeStaySecond % 60));
		t_price.setText(StateModesOrder.statusOrder.taximeter + "");
	}
}
