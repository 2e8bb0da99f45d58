/*
 * Shows an incoming order offer and lets the driver take or refuse it before a countdown runs out.
 * onCreateView fills the address, detail and tariff from StateModesOrder.newOrder, asks
 * MainActivity for a route and starts the countdown; the route result later arrives through
 * setDistanceDuration or setDistanceUndefined. Refusing, or letting the countdown finish, sends a
 * cancel message, returns the activity to its main screen and resets the map. Taking sends an
 * apply message, stops the countdown and shows a progress bar in place of the take button. The
 * countdown is also cancelled when the fragment detaches.
 */
package ru.dranezo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public class NewOrderFragment extends MyFragment {

    private Button b_take, b_refuse;
    private ProgressBar pB_wait_status;
    private LinearLayout ll_timer;
    private TextView t_header_loading, t_timer, t_distance, t_address, t_detail, t_tariff;
    private CountDownTimer timer;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound here first, because loadOrder and the route callbacks write into
        // them.
        View view = inflater.inflate(R.layout.fragment_neworder, null);
        initView(view);
        loadOrder();
        getRoute();

        try {
            // The countdown length is read from MyGlobal.delayCloseNewOrder, in seconds.
            timerOff(MyGlobal.delayCloseNewOrder);
        } catch (Exception e) {

        }
        return view;
    }

    void initView(View v) {
        // Find Button & LinearLayout
        b_chat = (Button) v.findViewById(R.id.b_chat);
        b_take = (Button) v.findViewById(R.id.b_take);
        b_refuse = (Button) v.findViewById(R.id.b_refuse);

        b_chat.setOnClickListener(this);
        b_take.setOnClickListener(this);
        b_refuse.setOnClickListener(this);

        ll_timer = (LinearLayout) v.findViewById(R.id.ll_timer);
        // Travel time and distance stay hidden until a route arrives, and the loading header shows
        // meanwhile.
        ll_timer.setVisibility(View.GONE);

        t_header_loading = (TextView) v.findViewById(R.id.t_header_loading);
        t_timer = (TextView) v.findViewById(R.id.t_timer);
        t_distance = (TextView) v.findViewById(R.id.t_distance);
        t_address = (TextView) v.findViewById(R.id.t_address);
        t_detail = (TextView) v.findViewById(R.id.t_detail);
        t_tariff = (TextView) v.findViewById(R.id.t_tariff);
        pB_wait_status = (ProgressBar) v.findViewById(R.id.pB_wait_status);
        pB_wait_status.setVisibility(View.GONE);

        b_take.setVisibility(View.VISIBLE);
        t_header_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any earlier countdown first, so at most one is running at a time. The tick interval
     * equals the whole delay, so onTick does no work and only onFinish matters: with a delay of
     * 30, the order is cancelled 30,000 ms after start.
     */
    private void timerOff(int delayCloseNewOrder) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(delayCloseNewOrder * 1000, delayCloseNewOrder * 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The offer timed out, so the cancel is sent with the timed-out message and the
                // driver is sent back to the main screen.
                MyGlobal.sendServerMessage(ProcessingSockets.sendCancelOrderTime(StateModesOrder.newOrder.id));
                ((MainActivity) getActivity()).showMain();
                resetMap();
            }
        };
        timer.start();
    }

    private void loadOrder() {
        t_address.setText(StateModesOrder.newOrder.address);
        // An empty detail hides its row rather than leaving a blank line.
        if (StateModesOrder.newOrder.detail.equals("")) {
            t_detail.setVisibility(View.GONE);
        } else {
            t_detail.setVisibility(View.VISIBLE);
            t_detail.setText(StateModesOrder.newOrder.detail);
        }
        t_tariff.setText(StateModesOrder.newOrder.tariff);
    }

    private void getRoute() {
        ((MainActivity) getActivity()).getRoute(StateModesOrder.newOrder.addressGoogle);
    }

    @Override
    public void setDistanceDuration(double distance_km, long duration_s) {
        t_header_loading.setVisibility(View.GONE);
        ll_timer.setVisibility(View.VISIBLE);
        // Splits seconds into hours, minutes and seconds: 3725 s gives 3725/3600 = 1, 125/60 = 2
        // and 3725%60 = 5, shown as "1:02:05".
        t_timer.setText(String.format("%d:%02d:%02d", duration_s / 3600, (duration_s % 3600) / 60,
                (duration_s % 60)));
        // Distance is shown unformatted in km, e.g. 3.348.
        t_distance.setText(Double.toString(distance_km));
    }

    @Override
    public void setDistanceUndefined() {
        // Only the header text changes; the timer row stays hidden because no route was found.
        t_header_loading.setText(R.string.new_order_undefined);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.b_refuse:
                MyGlobal.sendServerMessage(ProcessingSockets.sendCancelOrder(StateModesOrder.newOrder.id));
                // Stops the countdown so its onFinish cannot send a second cancel after the
                // refusal.
                timer.cancel();
                ((MainActivity) getActivity()).showMain();
                resetMap();
                break;
            case R.id.b_take:
                MyGlobal.sendServerMessage(ProcessingSockets.sendApplyOrder(StateModesOrder.newOrder.id, "15"));
                // The countdown is stopped so a pending take is not cancelled by time. The take
                // button is hidden so it cannot be sent twice while the progress bar waits.
                timer.cancel();
                pB_wait_status.setVisibility(View.VISIBLE);
                b_take.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void resetMap() {
        ((MainActivity) getActivity()).clearMap();
        ((MainActivity) getActivity()).showMyLocation();
    }

    @Override
    public void onDetach() {
        // Cancelling here stops onFinish from running after detach, when getActivity() would no
        // longer give the MainActivity it casts to.
        super.onDetach();
        if (timer != null) {
            timer.cancel();
        }
    }

}
