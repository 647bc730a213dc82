/*
 * Gathers the constants for talking to the market's v2 billing service: the bind action and
 * package, the broadcast actions the service answers with, the intent extras, the request and
 * reply bundle keys, and the method names sent under BILLING_REQUEST. Syronor_ResponseCode turns
 * the service's integer codes into names by position, so its declaration order is the code
 * numbering.
 */
package syronor.execreate.lphalcia.inapp;

/**
 * The Android Market's v2 billing names: the service's bind action, the request keys, the
 * broadcasts it answers with, and its response codes.
 */
public class Consts {

	/**
	 * Order matters: valueOf(int) indexes values(), so RESULT_OK must stay at 0 and each name at
	 * its code; e.g. 4 is RESULT_ITEM_UNAVAILABLE.
	 */
	public enum Syronor_ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * Any code outside 0..6, such as -1 or 7, becomes RESULT_ERROR instead of throwing.
		 */
		public static Syronor_ResponseCode valueOf(int index) {
			Syronor_ResponseCode[] values = values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";

	/**
	 * Keys of the request Bundle passed to sendBillingRequest; BILLING_REQUEST carries one of the
	 * method names further down.
	 */
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";

	/**
	 * Keys read from the Bundle the service returns at once from sendBillingRequest.
	 */
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";

	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
	public static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
}
