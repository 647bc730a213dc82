package jp.syronor.sendmail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * The inquiry mail to the vendor's support: opens the mail app with the app id, device, OS and text.
 */
public class SendMail {
	private static final String ADDRESS = "support@vendor.example";

	public static void otoiawase(Context context, String appId, String text){
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ADDRESS));
		it.putExtra(Intent.EXTRA_SUBJECT, "Inquiry: " + appId);
		it.putExtra(Intent.EXTRA_TEXT, "app: " + appId + "\nmodel: " + Build.MODEL + "\nOS: " + Build.VERSION.RELEASE + "\n\n" + text);
		if(!(context instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
