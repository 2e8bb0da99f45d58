package ru.dranezo.class_my;

public class Constants {

	public static final String serverName = "taxi-service.example";

	public static final String LINK_DOWNLOAD = "http://taxi-service.example/taxi/";

	public static final String VERSION = "221114"; // дата и последняя версия редактирования программы
	public static final int CURRENT_VERSION = 27;

	public static final double UPDATE_DISTANSE_KM = 0.200;
	
	public static final int pingWaiting = 3000;
	public static final float MAX_SPEED_WAITING = 8.33333f; // 30 км/ч

	public static final int ACTIVE_CODE = 104;
	public static final int SETTINGS_CODE = 105;

	/**
	 * Ключ для разработчиков на FLURRY
	 */
	public static final String FLURRY_KEY_API = "YOUR_FLURRY_API_KEY"; 

	public static final int MILLISECONDS_PER_SECOND = 1000;

	// Update frequency in seconds
	public static final int UPDATE_INTERVAL_IN_SECONDS = 10;

	// Update frequency in milliseconds
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 
			MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

	// Update frequency in seconds
	public static final int SEND_UPDATE_GPS_IN_SECONDS = 10;

	// Update frequency in milliseconds
	public static final long SEND_UPDATE_GPS_IN_MILLISECONDS = 
			MILLISECONDS_PER_SECOND * SEND_UPDATE_GPS_IN_SECONDS;

	// A fast ceiling of update intervals, 
	// used when the app is visible
	public static final int FAST_CEILING_IN_SECONDS = 10;

	// Update frequency in milliseconds
	public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
			MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

	/**
	 * Идентификация приложения
	 */
	public static final String ID = "id";
	public static final String ID_MOTO = "idMoto";
	public static final String ID_KEY = "idKey";
	public static final String ID_VERSION ="Version";
	public static final String CODE_TAXI ="codeTaxi";

	public static final String NEWORDER_CANCELED_MANAGER = "canceled manager";
	public static final String NEWORDER_CANCELED_IS_OK = "canceled is user";
	public static final String NEWORDER_IS_OK = "orders received";

	/**
	 * Пути запросов к серверу
	 */
	public static final String ORDER_GET_NEW = "get_new_order";
	public static final String ORDER_GET_LIST = "get_list_order";                        // список заказов на базе
	public static final String ORDER_GET_LIST_BORDER = "get_list_order_go";              // список заказов по границе
	public static final String ORDER_GET_LIST_PRICE = "get_list_price";                  // тарифы для бесплатных заказов
	public static final String ORDER_BASE_NAME = "get_base_name";                        // узнаем название базы
	public static final String ORDER_MY_STATUS = "get_my_status";
	public static final String ORDER_GET_CANCEL = "get_cancel_order";                    // узнаем был ли отменен заказ или завершен
	public static final String ORDER_ORDER_GET_FREE = "get_order_for_free";              // узнаем был ли бесплатный заказ или завершен
	public static final String ORDER_GET_FREE = "get_free_order";                        // получаем список бесплатных заказов
	public static final String ORDER_GET_CAR_PARKING = "get_auto_online_n";
	public static final String ORDER_GET_AUTO_ONLINE_N = "get_auto_online_n";
	public static final String ORDER_REG_BASE = "reg_base";                              // выбираем базу
	public static final String ORDER_GET_BASE = "get_base_order";                        // получаем на основе какой базы работаем
	public static final String ORDER_RECALL_CLIENT = "recall_client";                    // перезвать диспетчеру
	public static final String ORDER_CANCEL = "cancel_order";
	public static final String ORDER_CANCEL_ON_TIME = "cancel_order";                    // отменяем бесплатный заказ
	public static final String ORDER_THE_END_ORDER = "the_end_order";
	public static final String ORDER_APPLY = "apply_order";                              // отправить информацио о поездки
	public static final String ORDER_INFO_BY_ORDER = "info_by_order";                    // контекстное меню для заказов
	public static final String ORDER_INFO_BY = "info_by_order";                          // контекстное меню для бесплатных заказов
	public static final String ORDER_FREE_ORDER_GO = "free_order_go";                    // берем бесплатный заказ на границе
	public static final String ORDER_COMPLETE = "the_end_order";                         // завершаем бесплатный заказ
	public static final String ORDER_NEED_TIME = "auto_need_time";
	public static final String ORDER_EDIT_TARIFF = "edit_price_order";                   // изменяем тариф пред времени принятия заказа
	public static final String ORDER_ALARM = "alarm";
	public static final String ORDER_WIHT_CLIENT = "auto_on_client";
	public static final String ORDER_ON_PLACE = "auto_on_place";

	/**
	 * Параметр для настроек приложения
	 */
	public static final String PARAM_SETTINGS_TAXIPROVIDER = "setting_taxi";
	public static final String PARAM_SETTINGS_LOGIN = "setting_login";
	public static final String PARAM_SETTINGS_MAP = "setting_map";
	public static final String PARAM_SETTINGS_CHANGE_SERVER = "change_server";

	/**
	 * Статусы сервисов
	 */
	public static final int SERVICE_CODE_WEB = 101;
	public static final int NOTIFY_ID = 101;
	public static final int SERVICE_CODE_GPS = 102;
	public static final int SERVICE_CODE_TAXIMETER = 103;
	public static final int ERROR_NOTIFY_ID = 102;

	public static final String PARAM_STATUS = "pendingStatus";
    public static final String PARAM_VERSION = "pendingIntentVersion";
	public static final String PARAM_ACTIVE = "pendingIntentActive";
	public static final String PARAM_NEWORDER = "pendingIntentActive";
	public static final String PARAM_CHANGE_INFO = "pendingIntentChangeInfo";
	public static final String PARAM_SERVICE_WEB_SOCKETS = "pendingIntent";
	public static final String PARAM_SERVICE_GPS = "pendingIntentGPS";
	public static final String PARAM_SERVICE_TAXIMETER = "pendingIntentMeter";
	public static final String PARAM_MY_STATUS_CANCEL = "pendingIntentMyStatusCancel";
	public static final String PARAM_ORDER_CANCEL = "pendingIntentOrderCancel";
	public static final String PARAM_NUMER_ON_BASE = "pendingIntentOnBase";
	public static final String PARAM_FREE_ORDER = "pendingIntentFreeOrder";

	public static final int STATUS_ACCESS_OFF = 4001;

	public static final int STATUS_COMPLETED_ORDER_COMPLETED = 1;
	public static final int STATUS_COMPLETED_CLIENT_CANCEL_ORDER = 2;
	public static final int STATUS_COMPLETED_TAXI_CANCEL_ORDER = 3;

	public static final int STATUS_CONNECT = 1001;
	public static final int STATUS_NEW_ORDER = 1002;

	public static final int STATUS_CHANGE_FREE_ORDER = 1003;
	public static final int STATUS_CHANGE_BASE = 1004;
	public static final int STATUS_PING_ON = 1005; // пинг получен
	public static final int STATUS_PING_WAITING = 1006; // ждем пинг
	public static final int STATUS_PING_DISCONNECTED = 1007;
	public static final int STATUS_UPDATE_BASELIST = 1008; 
	public static final int STATUS_UPDATE_FREELIST = 1009;
	public static final int STATUS_I_CAN_TAKE_ORDER = 1010;
	public static final int STATUS_CANCEL_ORDER = 1011;
	public static final int STATUS_COMPLETE_ORDER = 1012;
	public static final int STATUS_GET_GO_ORDER = 1013;
	public static final int STATUS_SMS_CHAT = 1014;

	public static final int STATUS_UPDATE_MYLIST = 1016; // сообщить об обновлении "мои заказы"
	public static final int STATUS_CHANGE_MY_ORDER = 1017; // сообщить об изменении заказов
	
	public static final int STATUS_GET_2_ORDER = 1015; // держим два заказа, нужно определиться какой продолжаем исполнять

	public static final int STATUS_GPS_SET_DISTANCE = 2001;
	public static final int STATUS_GPS_ON = 2002;
	public static final int STATUS_GPS_OFF = 2003;

	public static final int STATUS_TAXIMETER = 3001;
	public static final int STATUS_TAXIMETER_STAY_ON = 3002;
	public static final int STATUS_TAXIMETER_STAY_OFF = 3003;

	public static final String ACCESS_DENIED = "error";

	public static final String STATUS_ORDER_ENTER = "enter";
	public static final String STATUS_ORDER_END = "end";
	public static final String STATUS_ORDER_CANCEL = "cancel";

	public static final String ADDRESS = "address";
	public static final String TIME = "time";
	public static final String DESCRIPTION = "description";
	public static final String CLASS = "class";
	public static final String DATE = "date";             
	
	public static final String EMPTY_STRING = new String();
	
	public static final String PREFERENCES_HASH_BASE = "preferences_hash_base";
	public static final String PREFERENCES_HASH_FREE_TARIFF = "preferences_hash_free_tariff";
	public static final String PREFERENCES_SERVER_NAME_1 = "preferences_server_name_1";
	public static final String PREFERENCES_SERVER_NAME_2 = "preferences_server_name_2";
	
	public static final String SET_TYPE_MAP = "setTypeMap";//переменная для сохранения типов карт
	
	public static final int DIALOG_TIME_NEW_ORDER = 1;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 2;
	public static final int DIALOG_MAIN_MENU_LIST = 3;
	
	public static final String BROADCAST_ACTION_ACTIVE = "ru.dranezo.yaxi.active";
	public static final String BROADCAST_RELOAD_BASE = "ru.dranezo.yaxi.reloadbase";
	public static final String BROADCAST_GET_FREE_ORDER = "ru.dranezo.yaxi.getfreeorder";
	
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 99;
	public static final String RUN_NEW_ORDER = "isRunNewOrder";
	
	public static final String ALERT_TELEPHONE = "alertTelephone";
	
	public static final String CURRENT_SERVER = "select_server";
	public static final String MAP_MODE = "map_mode";
	
	public static final int WIDTH_ROUTE = 8; // ширина рисуемого маршрута на карте в пикселях
	
	public static enum MapModeFragment{
		NULL, // выбираем автоматически (в зависимости от версии андроида)
		GOOGLE,
		YANDEX
	}
	
	/**
	 *  меню MainActivity для взаимодействия с фрагментами
	 */
	public static enum MemuForFragment{
		NULL,
		BASELIST,
		BORDERLIST,
		FREELIST,
		MYLIST,
		MENU, //главное меню
		CHAT,
		CHANGETARIFF,
		SECONDORDER,
		PANELWITHCLIENT,
		ORDERHISTORY
	}
	
	/**
	 * Реаксии на кнопки работы с заказом TaxiWatsapp
	 * ТИПЫ РЕАКЦИЙ
	 */
	public static enum ModeActiveOrder{
		NULL, // ничего не делать
		TAKE_ORDER, //взять заказ
		ON_PLACE, // на месте
		WIHT_CLIENT, //с клиентом
		COMPLETE, //завершить заказ
		WIHT_CLIENT_BORDER
	}
}
