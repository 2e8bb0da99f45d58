/*
 * Shows a panel of ride extras that edits counters kept in StateModesOrder.statusOrder. Its plus
 * and minus buttons raise or lower pointPlus and countStay and show the new value, and neither
 * value drops below zero. The waiting toggle and the tariff and second-order buttons pass their
 * requests to MainActivity. tB_waiting and t_time_waiting are public, and setTimerWaiting can be
 * called from outside, so the ride screen can push the waiting time and toggle state into a panel
 * that is already showing. initView must run before setTimerWaiting, because it binds
 * t_time_waiting.
 */
package ru.dranezo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public class PanelWithClientFragment extends Fragment implements View.OnClickListener {

    /**
     * Written from outside through setTimerWaiting while the waiting timer ticks.
     */
    public TextView t_time_waiting;
    /**
     * Set from outside when waiting is switched on or off elsewhere; the guard in its listener
     * keeps that from looping.
     */
    public ToggleButton tB_waiting;
    private Button b_tariff, b_second_order;
    private Button b_plus_points, b_minus_points, b_plus_parking, b_minus_parking;
    private TextView t_plus_points, t_plus_parking;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panel_with_client, null);
        initView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    void initView(View v) {
        // Find views
        b_plus_points = (Button) v.findViewById(R.id.b_plus_points);
        b_minus_points = (Button) v.findViewById(R.id.b_minus_points);
        b_plus_parking = (Button) v.findViewById(R.id.b_plus_parking);
        b_minus_parking = (Button) v.findViewById(R.id.b_minus_parking);
        b_tariff = (Button) v.findViewById(R.id.b_tariff);
        b_second_order = (Button) v.findViewById(R.id.b_second_order);

        b_plus_points.setOnClickListener(this);
        b_minus_points.setOnClickListener(this);
        b_plus_parking.setOnClickListener(this);
        b_minus_parking.setOnClickListener(this);
        b_tariff.setOnClickListener(this);
        b_second_order.setOnClickListener(this);

        // WAITING
        tB_waiting = (ToggleButton) v.findViewById(R.id.tB_waiting);
        // The saved state is applied before the listener is attached, so this first sync sends
        // nothing to MainActivity.
        tB_waiting.setChecked(StateModesOrder.isStay);
        tB_waiting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toggle forwards only a new state to MainActivity: when the ride screen syncs
                // it, isStay is already set, so waiting is not started twice.
                if (isChecked != StateModesOrder.isStay) enableWaitingTime(isChecked);
            }
        });
        t_time_waiting = (TextView) v.findViewById(R.id.t_time_waiting);

        t_plus_points = (TextView) v.findViewById(R.id.t_plus_points);
        t_plus_parking = (TextView) v.findViewById(R.id.t_plus_parking);

        // A newly created panel takes its values from the shared order state, so it shows the
        // seconds and counts already gathered in this ride.
        setTimerWaiting(StateModesOrder.statusOrder.timeStaySecond);
        t_plus_points.setText("" + StateModesOrder.statusOrder.pointPlus);
        t_plus_parking.setText("" + StateModesOrder.statusOrder.countStay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_plus_points:
                StateModesOrder.statusOrder.pointPlus++;
                t_plus_points.setText("" + StateModesOrder.statusOrder.pointPlus);
                break;
            case R.id.b_minus_points:
                // Lowering at zero does nothing: with pointPlus 0, a minus press leaves it at 0
                // and leaves the label unchanged.
                if (StateModesOrder.statusOrder.pointPlus > 0) {
                    StateModesOrder.statusOrder.pointPlus--;
                    t_plus_points.setText("" + StateModesOrder.statusOrder.pointPlus);
                }
                break;
            case R.id.b_plus_parking:
                StateModesOrder.statusOrder.countStay++;
                t_plus_parking.setText("" + StateModesOrder.statusOrder.countStay);
                break;
            case R.id.b_minus_parking:
                // The same floor of zero applies to the parking count.
                if (StateModesOrder.statusOrder.countStay > 0) {
                    StateModesOrder.statusOrder.countStay--;
                    t_plus_parking.setText("" + StateModesOrder.statusOrder.countStay);
                }
                break;
            case R.id.b_tariff:
                showMenuChangeTariff();
                break;
            case R.id.b_second_order:
                showMenuSecondOrder();
                break;

            default:
                break;
        }
    }

    /**
     * Formats seconds as h:mm:ss with no cap on hours: 75 gives "0:01:15" and 90000 gives
     * "25:00:00".
     */
    public void setTimerWaiting(long timeStaySecond) {
        t_time_waiting.setText(String.format("%d:%02d:%02d", timeStaySecond / 3600,
                (timeStaySecond % 3600) / 60, (timeStaySecond % 60)));
    }

    public void showMenuChangeTariff() {
        ((MainActivity) getActivity()).showMenuChangeTariff();
    }

    public void showMenuSecondOrder() {
        ((MainActivity) getActivity()).showMenuSecondOrder();
    }

    /**
     * Only state changes reach here, because the toggle listener filters out values equal to
     * StateModesOrder.isStay.
     */
    public void enableWaitingTime(boolean isChecked) {
        ((MainActivity) getActivity()).enableWaitingTime(isChecked);
    }

}
