/*
 * Runs the fare meter for the current order as a started service. onCreate builds
 * TimerForTaximeterThread, whose constructor copies the order's tariff into
 * StateModesOrder.currentTaximeter and starts a loop that ticks about once a second. Each tick
 * decides whether the car counts as standing and whether paid metering has begun, then recomputes
 * the fare and writes a log row to the server. When the whole fare changes, the tick reports it
 * through the PendingIntent that onStartCommand takes from the starting intent. State lives in
 * static fields of StateModesOrder and MyGlobal, and the loop runs only while
 * StateModesOrder.isTaximeter is true, which closeAll clears on destroy.
 */
package ru.dranezo.yaxi;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;

public class ServiceTaximeter extends Service {

    /**
     * Set from the start intent. Until the first onStartCommand it is null, so sendMainActivity
     * calls made before then fail inside their try and are dropped.
     */
    PendingIntent pi;
    TimerForTaximeterThread thread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        MyGlobal.LogW("ServiceTaximeter onStartCommand");

        try{
            pi = intent.getParcelableExtra(Constants.PARAM_SERVICE_TAXIMETER);
            // The thread started in onCreate may have counted the first fare before pi was known
            sendMainActivity(Constants.STATUS_TAXIMETER);
        } catch (Exception e) {
            MyGlobal.LogW("ServiceTaximeter error: " + e.toString());
        }



        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            // Building the timer also starts its loop, because the constructor ends with
            // thread.start(). If the constructor throws before that, closeAll clears the running
            // flag.
            thread = new TimerForTaximeterThread ("TimerСurrentOrder");
        } catch (Exception e) {
            MyGlobal.LogW("ServiceTaximeterThread error: " + e.toString());
            closeAll();
        }

    }

    @Override
    public void onDestroy() {
        closeAll();
        MyGlobal.LogW("onDestroy");
        super.onDestroy();
    }

    private void closeAll(){
        StateModesOrder.isTaximeter = false;
        // Поток может быть не создан, если конструктор выбросил исключение
        if (thread != null) thread.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void sendMainActivity(int codeAction) {

        try {
            // codeAction is delivered as the result code of pi. Any exception, including one from
            // a null or cancelled pi, is swallowed, so a tick never fails because of a
            // notification.
            pi.send(codeAction);
        } catch (Exception e) {

        }
    }

    /**
     * Base for a worker that is its own Runnable. The constructor wraps it in a Thread named name
     * but does not start it, so each subclass chooses when to call thread.start().
     */
    public abstract static class MainThread implements Runnable {

        protected Thread thread;

        public String name;

        public MainThread(String name) {
            this.name = name;
            thread = new Thread(this, name);
        }

        abstract public void stop();

        abstract public void resume();

        abstract public void close();
    }
    /**
     * An inner, not static, class, so its ticks call the outer service's sendMainActivity. Inside
     * it, thread means the Thread inherited from MainThread, not the outer service's field.
     */
    class TimerForTaximeterThread extends MainThread {

        String name;

        int lastTaximeter = 0;
        int timeSleep = 1000; // Задержка между тиками таймера (1000 мс = 1 сек)
        int timeWaiting = 0;   // Накопленное время медленного движения

        // Платное ожидание
        float startDistancePay  = 0;
        long startTimePay = 0;
        /**
         * Once setModePay sets it, nothing in this class clears it, so the fare stays in paid mode
         * until the meter stops.
         */
        public  boolean isModePay = false;

        public TimerForTaximeterThread(String name) {
            super(name);
            this.name = name;

            StateModesOrder.isTaximeter = true;
            MyGlobal.LogW("TimerForTaximeterThread.Constructor: " + name);

            // Заполняем таксометр из тарифа текущего заказа
            StateModesOrder.currentTaximeter.priceStart = StateModesOrder.currentOrder.myTariff.priceStart;
            StateModesOrder.currentTaximeter.freeKm = StateModesOrder.currentOrder.myTariff.freeKm;
            StateModesOrder.currentTaximeter.addTimeWaiting = StateModesOrder.currentOrder.myTariff.addTimeWaiting;
            StateModesOrder.currentTaximeter.freeTimeClientWaiting = StateModesOrder.currentOrder.myTariff.freeTimeClientWaiting;
            StateModesOrder.currentTaximeter.priceKm = StateModesOrder.currentOrder.myTariff.priceKm;
            // The tariff value is divided by 60.0 and later multiplied by a difference of
            // timeStaySecond counts. For example, a tariff value of 6 gives 0.1 per count, so 120
            // counts add 12.
            StateModesOrder.currentTaximeter.priceTimeWaiting = StateModesOrder.currentOrder.myTariff.priceTimeWaiting / 60.0;
            // Started once built: run() reads isTaximeter, the prices and timeSleep set above
            thread.start();
        }

        /**
         * Sends the column names once, in the same order as the values in sendLogParam, so the
         * per-tick rows read as a table. The two lists must change together.
         */
        private void sendLogInit() {
            String textInfo =   "priceStart" + "|" +
                                "freeKm" + "|" +
                                "addTimeWaiting" + "|" +
                                "freeTimeClientWaiting" + "|" +
                                "priceKm" + "|" +
                                "priceTimeWaiting" + "|" +
                                "lastTaximeter" + "|" +
                                "timeWaiting" + "|" +
                                "startDistancePay" + "|" +
                                "startTimePay" + "|" +
                                "isStay" + "|" +
                                "timeStaySecond" + "|" +
                                "distancePay" + "|" +
                                "isModePay";
            sendLog(textInfo);
        }

        private void sendLogParam() {

            String textInfo =
                    StateModesOrder.currentTaximeter.priceStart + "|" +
                    StateModesOrder.currentTaximeter.freeKm + "|" +
                    StateModesOrder.currentTaximeter.addTimeWaiting + "|" +
                    StateModesOrder.currentTaximeter.freeTimeClientWaiting + "|" +
                    StateModesOrder.currentTaximeter.priceKm + "|" +
                    StateModesOrder.currentTaximeter.priceTimeWaiting + "|" +
                    lastTaximeter + "|" +
                    timeWaiting + "|" +
                    startDistancePay  + "|" +
                    startTimePay + "|" +
                    StateModesOrder.isStay + "|" +
                    StateModesOrder.statusOrder.timeStaySecond + "|" +
                    StateModesOrder.statusOrder.distancePay + "|" +
                    isModePay;
            sendLog(textInfo);
        }

        private void sendLog (String textInfo) {
            MyGlobal.sendServerMessage(ProcessingSockets.sendLog(textInfo));
        }

        public void run() {
            MyGlobal.LogW("TimerForTaximeterThread.run");

            sendLogInit();
            while (StateModesOrder.isTaximeter){

                // Order matters: the stay state is updated first, then setModePay runs, so the sum
                // below already uses a paid mode switched on in this same tick.
                switchWaiting();
                setModePay();

                // Стоимость пересчитываем каждую секунду
                double sum;
                // Example: priceStart 100, priceTimeWaiting 0.1 with 120 paid counts, and priceKm
                // 20 over 2.5 paid kilometres give 100 + 12 + 50 = 162. The int cast below drops
                // any fraction, so 162.9 would also become 162. Before paid mode both extras are 0
                // and the fare is priceStart alone.
                sum =      StateModesOrder.currentTaximeter.priceStart +              // Всегда береться тариф
                        (StateModesOrder.currentTaximeter.priceTimeWaiting * paidMinutes()) +
                        (StateModesOrder.currentTaximeter.priceKm * paidKilometers());

                lastTaximeter = (int) (sum);

                sendLogParam();

                // Only a change in the whole fare is reported, so steady ticks send nothing to the
                // activity.
                if (lastTaximeter != StateModesOrder.statusOrder.taximeter) {
                    StateModesOrder.statusOrder.taximeter = lastTaximeter;
                    sendMainActivity(Constants.STATUS_TAXIMETER);
                }

                StateModesOrder.statusOrder.timeMeterSecond += timeSleep / 1000;
                sleep();

            }
            MyGlobal.LogW("Поток завершен");
        }

        // Выключение/включение ожидания
        // Ожидание считаеться если автомобиль двигается медленее 30 км/час
        private void switchWaiting() {
            // While slow and not yet standing, each tick adds timeSleep ms. Stay mode turns on
            // once the total reaches timeToStartWaiting, for example after 5 ticks for 5000. A
            // fast tick outside stay mode does not reset timeWaiting, so separate slow spells add
            // up.
            if (MyGlobal.mySpeed <= Constants.MAX_SPEED_WAITING) { // Если двигаемся медленее 30кмч

                if (!StateModesOrder.isStay) timeWaiting += timeSleep;   // Считаем накопленное время
                if (timeWaiting >= MyGlobal.timeToStartWaiting) { // Первый раз когда пройдет указанное время как стоим
                    if (!StateModesOrder.isStay) {
                        StateModesOrder.isStay = true;
                        timeWaiting = 0;
                        sendMainActivity(Constants.STATUS_TAXIMETER_STAY_ON);
                    }
                }
            } else { // когда поехали

                if (StateModesOrder.isStay) {
                    timeWaiting = 0;
                    StateModesOrder.isStay = false;
                    sendMainActivity(Constants.STATUS_TAXIMETER_STAY_OFF);
                }
            }
        }

        // Сумма оплаченных минут
        private long paidMinutes() {
            if (!isModePay){
                return 0;
            } else {
                return StateModesOrder.statusOrder.timeStaySecond - startTimePay;
            }
        }

        // Сумма оплаченных киллометров
        private double paidKilometers() {
            if (!isModePay){
                return 0;
            } else {
                // Counts distance from the point where paid mode began, not from freeKm itself, so
                // the distance covered up to the switch is not billed.
                return StateModesOrder.statusOrder.distancePay - startDistancePay;
            }
        }

        /**
         * Switches on paid mode once, through either of two triggers. If both fire in the same
         * tick, the waiting branch runs last and its startTimePay wins.
         */
        private void setModePay() {
            // Если еще не включена платная оплата
            if (!isModePay){
                //  Если уже пройдено расстояние, больше бесплатного
                if (StateModesOrder.statusOrder.distancePay > StateModesOrder.currentTaximeter.freeKm) {
                    startDistancePay = StateModesOrder.statusOrder.distancePay;
                    startTimePay = StateModesOrder.statusOrder.timeStaySecond;
                    isModePay = true;
                }
                // Проверка на пройдено ли больше бесплатного времени ожидания
                long returnMinutesNow = Math.abs(
                        StateModesOrder.currentTaximeter.freeTimeIsOver(
                              StateModesOrder.statusOrder.timeStayClientSecond,
                              StateModesOrder.statusOrder.timeStaySecond
                        )
                );
                if (returnMinutesNow != 0) {
                    startDistancePay = StateModesOrder.statusOrder.distancePay;
                    // Backdates the start by the returned amount so that it is billed at once.
                    // With timeStaySecond 400 and a returned value of 100, startTimePay becomes
                    // 300 and paidMinutes returns 100 on this tick.
                    startTimePay = StateModesOrder.statusOrder.timeStaySecond - returnMinutesNow;
                    isModePay = true;
                }
            }
        }

        public void stop() {
            MyGlobal.LogW("TimerPingThread.stop");
            StateModesOrder.isTaximeter = false;
        }

        public void resume() {
            MyGlobal.LogW("TimerPingThread.resume");
            StateModesOrder.isTaximeter = true;
            run();
        }

        public void close() {
            MyGlobal.LogW("TimerPingThread.close");
            StateModesOrder.isTaximeter = false;
        }

        void sleep() {
            try {
                Thread.sleep(timeSleep);
            } catch (InterruptedException e) {
                MyGlobal.LogW("Ошибка задержки в таймере");
            }
        }

    }



}
