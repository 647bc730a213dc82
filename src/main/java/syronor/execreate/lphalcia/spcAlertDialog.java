/*
 * Shows one AlertDialog each time the activity starts and reports the choice through the static
 * result_ans, which outlives the activity; the activity closes itself as soon as an answer comes.
 * The content is set through the static calls before starting it: ItemTable then dialog for a
 * list, or dialog_normal for a message with one or two buttons. Both setters reset result_ans to
 * -1, so an answer from an earlier dialog is not read as a new one.
 */
package syronor.execreate.lphalcia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The game's dialogs: a list (dialog) or a message (dialog_normal), set up by the static calls and
 * shown when the activity starts. result_ans: -1 no answer yet, the list index, -2 the back
 * button, -3 closed without an answer, 0 / 1 the message dialog's first / second button.
 */
public class spcAlertDialog extends Activity {

	public static int result_ans = -1;

	public static String str_title = "";
	public static String str_msg = "";
	public static String str_btn1 = "";
	public static String str_btn2 = "";
	public static int normal_dialog_mode = 0;

	static String item_tbl[] = new String[0];
	static String list_title = "";
	static String list_back = "";
	static boolean list_mode = false;

	AlertDialog alert;

	/**
	 * Copies the first cnt entries; a cnt above tbl.length throws, and the table stays for later
	 * list dialogs until replaced.
	 */
	public static void ItemTable( String tbl[], int cnt ) {
		item_tbl = new String[cnt];
		System.arraycopy( tbl, 0, item_tbl, 0, cnt );
	}

	/**
	 * Shows whatever table ItemTable last set, so ItemTable must come first.
	 */
	public static void dialog( String title, String back ) {
		list_title = title;
		list_back = back;
		list_mode = true;
		result_ans = -1;
	}

	public static void dialog_normal( String title, String msg, String btn1, String btn2, int mode ) {
		str_title = title;
		str_msg = msg;
		str_btn1 = btn1;
		str_btn2 = btn2;
		normal_dialog_mode = mode;
		list_mode = false;
		result_ans = -1;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		if( list_mode ){
			builder.setTitle( list_title );
			builder.setItems( item_tbl, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					answer( which );
				}
			});
			builder.setNegativeButton( list_back, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					answer( -2 );
				}
			});
		}
		else{
			builder.setTitle( str_title );
			builder.setMessage( str_msg );
			builder.setPositiveButton( str_btn1, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					answer( 0 );
				}
			});
			// An empty second label makes a one-button dialog, so only 0 or -3 can come back.
			if( !str_btn2.equals("") ){
				builder.setNegativeButton( str_btn2, new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						answer( 1 );
					}
				});
			}
		}
		// Cancelling, e.g. by the back key, gives -3 in either mode; the list's own back button
		// gives -2.
		builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
			public void onCancel( DialogInterface dialog ) {
				answer( -3 );
			}
		});
		alert = builder.create();
		alert.show();
	}

	/**
	 * Every path sets result_ans before finish, so the value is in place by the time the activity
	 * is gone.
	 */
	void answer( int ans ) {
		result_ans = ans;
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving its activity's window.
		if( alert != null ){
			alert.dismiss();
			alert = null;
		}
		super.onDestroy();
	}
}
