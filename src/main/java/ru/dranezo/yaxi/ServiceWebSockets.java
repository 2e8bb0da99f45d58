/*
 * Keeps a WebSocket link to the server as a started service. onCreate creates the connection in
 * MyGlobal.webSocket, and onStartCommand stores the PendingIntent from the intent and connects to
 * the server chosen by MyGlobal.currentServer. Each text frame goes to parserReceiveMessage, which
 * reads it as JSON and disconnects when access is "off". Otherwise it dispatches on "action" to
 * ProcessingSockets handlers that update MyGlobal and StateModesOrder, then reports a status code
 * through the PendingIntent. onDestroy disconnects.
 */
package ru.dranezo.yaxi;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;

public class ServiceWebSockets extends Service {

    PendingIntent pi;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any onStartCommand and kept in MyGlobal, where the parser and onDestroy
        // reach it too. startSockets connects this one object.
        MyGlobal.webSocket = new WebSocketConnection();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        MyGlobal.LogW("MyService onStartCommand");

        try{
            // pi is set before startSockets, so callbacks from the connection already have a
            // target for sendMainActivity. A null intent throws here and is only logged.
            pi = intent.getParcelableExtra(Constants.PARAM_SERVICE_WEB_SOCKETS);
            startSockets();
        } catch (Exception e) {
            MyGlobal.LogW("MyService error: " + e.toString());
        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if  (MyGlobal.webSocket != null)  MyGlobal.webSocket.disconnect();
        MyGlobal.LogW("webSocket.onDestroy");
        super.onDestroy();
    }

    private void startSockets() {

        // Сервер, выбранный в настройках
        final String server = (MyGlobal.currentServer == 2) ? MyGlobal.secondaryServer : MyGlobal.primaryServer;
        final String wsuri = "ws://" + server + "/echo?user=" + MyGlobal.idMoto + "&password=" + MyGlobal.idKey;
        // Адрес для журнала, без пароля
        final String wsuriLog = "ws://" + server + "/echo?user=" + MyGlobal.idMoto;
        MyGlobal.LogW("Status: Connecting to " + wsuriLog + " ..");

        try {

            final WebSocketOptions webSocketOptions = new WebSocketOptions();
            // Time in milliseconds that the library waits before trying to reconnect after the
            // link drops.
            webSocketOptions.setReconnectInterval(1000);


            MyGlobal.webSocket.connect(wsuri, new WebSocketConnectionHandler() {

                // STATUS_PING_ON goes to the activity first, then the connect message built by
                // ProcessingSockets is sent. Any reply with action "Connect" is handled by the
                // parser.
                @Override
                public void onOpen() {
                    MyGlobal.LogW("Status: Connected to " + wsuriLog);
                    sendMainActivity(Constants.STATUS_PING_ON);

                    MyGlobal.sendServerMessage(ProcessingSockets.sendOnConnect());
                }

                @Override
                public void onTextMessage(String payload) {
                    MyGlobal.LogW("Got echo: " + payload);
                    // Обрабатываем принятое сообщение
                    parserReceiveMessage(payload);
                }

                // Only reports the loss. Any reconnect comes from the options passed to connect.
                @Override
                public void onClose(int code, String reason) {
                    MyGlobal.LogW("Connection lost.");
                    sendMainActivity(Constants.STATUS_PING_DISCONNECTED);
                }
            }, webSocketOptions );

        } catch (WebSocketException e) {
            // connect threw before the link opened, so the activity is told it is disconnected and
            // disconnect is called on the connection.
            MyGlobal.LogW("WebSocketException: " + e.toString());
            sendMainActivity(Constants.STATUS_PING_DISCONNECTED);
            MyGlobal.webSocket.disconnect();

        }

    }

    // Обработка полученных сообщений
    private boolean parserReceiveMessage(String stringReceive){

        boolean returnFuction = false;
        try {
            // Если пустое сообщение
            if (stringReceive.equals("")) {
                returnFuction = false;
            } else{
                JSONObject json = new JSONObject(stringReceive);
                // Если придет такое сообщение то не авторизирован, выходим
                if (!json.isNull("access")) {
                    if (json.getString("access").equals("off")) {
                        if (!json.isNull("mess")) {
                            MyGlobal.LogWT(json.getString("mess"));
                        }
                        sendMainActivity(Constants.STATUS_ACCESS_OFF);
                        MyGlobal.webSocket.disconnect();
                        return false;
                    }
                }

                // Разбираем тип пришедшего сообщения
                if (!json.isNull("action")) {

                    // Actions are matched exactly and in this order. An action with no branch is
                    // ignored.
                    if (json.getString("action").equals("Connect")) {
                        ProcessingSockets.receiveOnConnect(json);
                        sendMainActivity(Constants.STATUS_CONNECT);

                    } else if (json.getString("action").equals("GetBaseName")){
                        // The new base list replaces the old one and is saved together with
                        // MyGlobal.baseHash. No status is sent.
                        MyGlobal.listBase = ProcessingSockets.receiveGetBaseName(json);
                        MyGlobal.saveBaseHash(MyGlobal.baseHash, MyGlobal.listBase);

                    } else if (json.getString("action").equals("SayChangeBase")){
                        ProcessingSockets.receiveUpdateBaseList(json);
                        sendMainActivity(Constants.STATUS_CHANGE_BASE);
                    } else if (json.getString("action").equals("GetMyBasePosition")){
                        ProcessingSockets.receiveMyBasePosition(json);
                        sendMainActivity(Constants.STATUS_CHANGE_BASE);
                    } else if (json.getString("action").equals("ChangeBaseBroadCast")){
                        // The handler's result chooses between a base-list refresh status and an
                        // error shown through LogWT.
                        if (ProcessingSockets.receiveChangeBaseBroadCast(json)) {
                            sendMainActivity(Constants.STATUS_UPDATE_BASELIST);
                        } else {
                            MyGlobal.LogWT("Ошибка обновления баз стоянок");
                        }
                    } else if (json.getString("action").equals("SayBasePosition")){
                        if (ProcessingSockets.receiveSayBasePosition(json)) {
                            sendMainActivity(Constants.STATUS_UPDATE_BASELIST);
                        } else {
                            MyGlobal.LogWT("Ошибка обновления баз стоянок");
                        }
                    } else if (json.getString("action").equals("GetGoTariff")){
                        // Same as GetBaseName, but for tariffs: the list is replaced and saved
                        // with tarifHash, and no status is sent.
                        MyGlobal.listTariff = ProcessingSockets.receiveGetGoTariff(json);
                        MyGlobal.saveTarifHash(MyGlobal.tarifHash, MyGlobal.listTariff);

                    } else if (json.getString("action").equals("Get2Order")){
                        ProcessingSockets.receiveGet2Order(json);
                        sendMainActivity(Constants.STATUS_GET_2_ORDER);

                    } else if (json.getString("action").equals("GetFreeOrder")){
                        MyGlobal.listFreeOrder = ProcessingSockets.receiveGetFreeOrder(json);
                        sendMainActivity(Constants.STATUS_UPDATE_FREELIST);

                    } else if (json.getString("action").equals("FreeCount")){
                        StateModesOrder.countFreeOrder = ProcessingSockets.receiveFreeCount(json);
                        sendMainActivity(Constants.STATUS_UPDATE_FREELIST);

                    } else if (json.getString("action").equals("GetMyOrder")){
                        MyGlobal.listMyOrder = ProcessingSockets.receiveGetMyOrder(json);
                        sendMainActivity(Constants.STATUS_UPDATE_MYLIST);

                    } else if (json.getString("action").equals("GetNewOrder")){
                        // Если возникнет ошибка то не уведомляем сервер
                        if (ProcessingSockets.receiveNewOrder(json)) {
                            // Уведомить сервер об этом
                            MyGlobal.sendServerMessage(ProcessingSockets.sendIReceivedOrder(StateModesOrder.newOrder.id));

                            // Запускаем активити, если оно закрыто
                            Intent newIntent = new Intent(this, MainActivity.class);
                            // Reached only after the receipt message for newOrder.id has been
                            // sent. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // service context, and it lets MainActivity come up even when it is
                            // closed. STATUS_NEW_ORDER follows.
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(newIntent);

                            sendMainActivity(Constants.STATUS_NEW_ORDER);
                        }

                        // Если сообщаем что записали базу и пора обновить ее
                    } else if (json.getString("action").equals("RefrehFreeOrder")){
                        if (ProcessingSockets.receiveRefrehFreeOrder(json)){
                            sendMainActivity(Constants.STATUS_CHANGE_FREE_ORDER);
                        }

                    } else if (json.getString("action").equals("ApplyOrder")){
                        if (ProcessingSockets.receiveApplyOrder(json)){
                            // On acceptance, the new order is made active before
                            // STATUS_I_CAN_TAKE_ORDER is sent. A false result reports
                            // STATUS_CANCEL_ORDER instead.
                            StateModesOrder.takeActiveNewOrder();
                            sendMainActivity(Constants.STATUS_I_CAN_TAKE_ORDER);
                        } else {
                            sendMainActivity(Constants.STATUS_CANCEL_ORDER);
                        }

                    } else if (json.getString("action").equals("TheEndOrder")){
                        // Only a successful handler result reports completion; on false nothing is
                        // sent.
                        if (ProcessingSockets.receiveCostOrder(json)){
                            sendMainActivity(Constants.STATUS_COMPLETE_ORDER);
                        }

                    } else if (json.getString("action").equals("CancelOrderBase")){
                        if (ProcessingSockets.receiveCancelOrderBase(json)){
                            sendMainActivity(Constants.STATUS_CANCEL_ORDER);
                        }

                    } else if (json.getString("action").equals("GetGoOrder")){
                        if (ProcessingSockets.receiveGoOrder(json)){
                            sendMainActivity(Constants.STATUS_GET_GO_ORDER);
                        }

                    } else if (json.getString("action").equals("GetMessage")){
                        // Only "top" and "flash" act, while "alert", "info", "error" and unknown
                        // senders do nothing. A missing from or mess key is caught here, so the
                        // parser still returns true.
                        try{
                            if (json.getString("from").equals("top")) {
                                MyGlobal.LogGetMessage(json.getString("mess"));
                            } else if (json.getString("from").equals("flash")) {
                                MyGlobal.LogWT(json.getString("mess"));
                            } else if (json.getString("from").equals("alert")) {
                            } else if (json.getString("from").equals("info")) {
                            } else if (json.getString("from").equals("error")) {
                            }

                        } catch (JSONException e) {e.printStackTrace();}

                        // Получить сообщение  диспетчеру
                    } else if (json.getString("action").equals("SMS")){
                        if (ProcessingSockets.receiveMyMessage(json)){

                            // Stamps the receipt with the device's local hour and minute, for
                            // example 14:05. If text is missing, getString throws after lastTime
                            // is already set; the outer catch then makes the parser return false,
                            // and no chat status is sent.
                            SimpleDateFormat myDateFormat = new SimpleDateFormat("HH:mm");
                            String dateString = myDateFormat.format(new Date());

                            MyGlobal.lastTime = dateString;
                            MyGlobal.lastMessage = json.getString("text");
                            sendMainActivity(Constants.STATUS_SMS_CHAT);
                        }
                    }
                }
                returnFuction = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return returnFuction;
    }

    public void sendMainActivity(int codeAction) {

        try {
            // codeAction becomes the result code of pi. A cancelled pi drops the status silently.
            pi.send(codeAction);
        } catch (PendingIntent.CanceledException e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
