/*
 * Runs the in-ride taximeter screen. Creation binds the views and starts a route chronometer that
 * resumes from statusOrder.timeMeterSecond; it then shows either the saved taximeter cost or the
 * tariff's starting price. Each route tick writes the elapsed seconds back into statusOrder and
 * refreshes the time, paid distance, clock fields and speed. A second chronometer counts waiting
 * time while StateModesOrder.isStay is set, and it pushes that time to panelWithClientFragment
 * when that panel is the current menu. enableWaitingTime keeps the waiting flag, the chronometer,
 * the taximeter colour and the panel's toggle in step, and completing the ride clears the ride
 * flags and reports the end to the server and MainActivity.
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
import android.widget.TextView;

import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public class WithClientFragment extends MyFragment {

    private Button b_myorder, b_complete;

    private TextView t_timer, t_distance, t_tariff, t_seed;
    private TextView t_taximeter;
    private TextView t_clock_1, t_clock_2, t_clock_3;
    private Chronometer timer_route, timer_stay;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_with_client, null);
        initView(view);
        showFragmentMenu();
        return view;
    }

    void initView(View v) {
        // Find views
        b_myorder = (Button) v.findViewById(R.id.b_myorder);
        b_chat = (Button) v.findViewById(R.id.b_chat);
        b_menu_ex = (Button) v.findViewById(R.id.b_menu_ex);
        b_complete = (Button) v.findViewById(R.id.b_complete);
        b_myorder.setOnClickListener(this);
        b_chat.setOnClickListener(this);
        b_menu_ex.setOnClickListener(this);
        b_complete.setOnClickListener(this);

        t_timer = (TextView) v.findViewById(R.id.t_timer);
        t_distance = (TextView) v.findViewById(R.id.t_distance);
        t_tariff = (TextView) v.findViewById(R.id.t_tariff);
        t_chat_time = (TextView) v.findViewById(R.id.t_chat_time);
        t_chat_text = (TextView) v.findViewById(R.id.t_chat_text);
        t_count_myorder = (TextView) v.findViewById(R.id.t_count_myorder);

        t_clock_1 = (TextView) v.findViewById(R.id.t_clock_1);
        t_clock_2 = (TextView) v.findViewById(R.id.t_clock_2);
        t_clock_3 = (TextView) v.findViewById(R.id.t_clock_3);
        t_taximeter = (TextView) v.findViewById(R.id.t_taximeter);
        t_seed = (TextView) v.findViewById(R.id.t_seed);

        timer_route = (Chronometer) v.findViewById(R.id.timer_route);
        timer_stay = (Chronometer) v.findViewById(R.id.timer_stay);

        // Elapsed route time is taken from the chronometer base rather than counted per tick, so a
        // missed tick loses no seconds.
        timer_route.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Integer division drops milliseconds: a base 65,400 ms ago gives 65 s, shown as
                // "0:01:05".
                StateModesOrder.statusOrder.timeMeterSecond = (SystemClock
                        .elapsedRealtime() - timer_route.getBase()) / 1000;
                t_timer.setText(String.format("%d:%02d:%02d",
                        StateModesOrder.statusOrder.timeMeterSecond / 3600,
                        (StateModesOrder.statusOrder.timeMeterSecond % 3600) / 60, (StateModesOrder.statusOrder.timeMeterSecond % 60)));

                // Paid distance is rounded to two places, so 3.348 shows as "3.35".
                t_distance.setText(String.format("%.2f", StateModesOrder.statusOrder.distancePay));

                t_clock_1.setText(MyGlobal.getClock_1(StateModesOrder.statusOrder.timeMeterSecond));
                t_clock_2.setText(MyGlobal.getClock_2(StateModesOrder.statusOrder.timeMeterSecond));
                t_clock_3.setText(MyGlobal.getClock_3(StateModesOrder.statusOrder.distancePay));
                // m/s to km/h
                t_seed.setText(String.format("%.2f", 3.6 * MyGlobal.mySpeed));
            }
        });

        timer_stay.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                StateModesOrder.statusOrder.timeStaySecond = (SystemClock
                        .elapsedRealtime() - timer_stay.getBase()) / 1000;
                // The waiting time is always stored, but it is only shown while the panel is the
                // current menu; at other times panelWithClientFragment is not touched.
                if (memuFragment == Constants.MemuForFragment.PANELWITHCLIENT) {
                    panelWithClientFragment.setTimerWaiting(StateModesOrder.statusOrder.timeStaySecond);
                }
            }
        });

        // A screen made again during the ride resumes from the seconds already counted
        timer_route.setBase(SystemClock.elapsedRealtime() - (1000 * StateModesOrder.statusOrder.timeMeterSecond));
        timer_route.start();
        // A taximeter of zero means no cost has been reported yet, so the tariff's starting price
        // is shown, cut to a whole number (99.9 shows as 99). A zero start price shows "---".
        if (StateModesOrder.statusOrder.taximeter != 0) {
            setTaximeter(StateModesOrder.statusOrder.taximeter);
        } else {
            setTaximeter((int) StateModesOrder.currentOrder.myTariff.priceStart);
        }
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waiting on: its timer resumes too, once the panel it ticks into is made
        if (StateModesOrder.isStay) {
            timer_stay.setBase(SystemClock.elapsedRealtime() - (1000 * StateModesOrder.statusOrder.timeStaySecond));
            timer_stay.start();
        }
    }

    protected void setData() {
        // Re-reads the tariff name and any reported cost from the shared order state; reflashData
        // uses it to redraw.
        t_tariff.setText(StateModesOrder.currentOrder.tariff);
        if (StateModesOrder.statusOrder.taximeter != 0) setTaximeter(StateModesOrder.statusOrder.taximeter);
    }

    @Override
    public void setTaximeter(int cost) {
        // Zero is shown as "---" instead of a price; any other value is shown as the whole number,
        // such as "250".
        if (cost == 0) {
            t_taximeter.setText("---");
        } else {
            t_taximeter.setText("" + cost);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.b_complete:
                // The ride flags are cleared before the end message is sent and the completion
                // screen is shown. The fare is copied as text, so a taximeter of 0 stores "0".
                StateModesOrder.isStay = false;
                StateModesOrder.isRoute = false;
                StateModesOrder.currentOrder.cost = "" + StateModesOrder.statusOrder.taximeter;
                MyGlobal.sendServerMessage(ProcessingSockets.sendTheEndOrder());
                ((MainActivity) getActivity()).showComplete();
                ((MainActivity) getActivity()).closeServiceTaximeter();
                break;

            default:
                break;
        }
    }

    @Override
    public void tariffEdit(String state) {
        // Shows the new tariff name, then calls showFragmentMenu again, as on creation.
        t_tariff.setText(state);
        showFragmentMenu();
    }

    @Override
    public void enableWaitingTime(boolean isChecked) {
        // The taximeter text changes colour to mark whether waiting is on.
        t_taximeter.setTextColor(getResources().getColor(isChecked ? R.color.base_position : R.color.at_place_time_waiting));
        // The flag is set before the panel toggle is changed, and that order is what stops the
        // panel from calling back.
        StateModesOrder.isStay = isChecked;
        if (isChecked) {
            // Resume the waiting timer from the already accumulated seconds
            timer_stay.setBase(SystemClock.elapsedRealtime() - (1000 * StateModesOrder.statusOrder.timeStaySecond));
            timer_stay.start();
            // Counts waiting periods, not seconds: switching on, off, then on again adds 2.
            StateModesOrder.statusOrder.pointStayPlus += 1;
            if (memuFragment == Constants.MemuForFragment.PANELWITHCLIENT) {
                // isStay is set above, so the panel's listener does not call back here.
                panelWithClientFragment.tB_waiting.setChecked(true);
            }
        } else {
            if (memuFragment == Constants.MemuForFragment.PANELWITHCLIENT) {
                panelWithClientFragment.tB_waiting.setChecked(false);
            }
            // Stopping leaves timeStaySecond at its last tick, and the next start rebuilds the
            // base from it, so waiting time adds up across pauses.
            timer_stay.stop();
        }
    }

    @Override
    public void reflashData() {
        // Refresh is a full re-read through setData.
        setData();
    }
}
