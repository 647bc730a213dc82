package syronor.inappbillingvar3.pac.util;

/**
 * The outcome of an IabHelper call: the billing service's response code (0 is success) and a message.
 * getAPI2ErrorMessage gives the response as a code of BillingUnityActivity's error table.
 */
public class IabResult {
	private static final String[] API2_CODES = {
		"", "BILLINGERROR_USER_CANCELED", "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE",
		"BILLINGERROR_RESULT_BILLING_UNAVAILABLE", "BILLINGERROR_RESULT_ITEM_UNAVAILABLE",
		"BILLINGERROR_RESULT_DEVELOPER_ERROR", "BILLINGERROR_RESULT_ERROR",
		"BILLINGERROR_ITEM_ALREADY_OWNED", "BILLINGERROR_ITEM_NOT_OWNED"
	};
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getAPI2ErrorMessage() {
		if (mResponse == IabHelper.IABHELPER_VERIFICATION_FAILED) return "BILLINGERROR_VERIFICATION_FAILED";
		if (mResponse > 0 && mResponse < API2_CODES.length) return API2_CODES[mResponse];
		return "BILLINGERROR_RESULT_ERROR";
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
