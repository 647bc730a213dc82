/*
 * Stores and reads app data in a private SharedPreferences file named by the caller. Getters
 * return "" or false when a key is absent. Backup, day and notify values build up as parallel
 * comma-separated lists. Each notify code also goes into a separate history that keeps only the 20
 * newest codes, and NotifyChack looks codes up in that history.
 */
package syronor.execreate.lphalcia.inapp;

import android.content.Context;
import android.content.SharedPreferences;

public class savePreData {

	private static final String UID            = "SYRONOR_UUID";
	private static final String FLAG           = "SYRONOR_FALG";
	private static final String BACKUP         = "SYRONOR_BACKUP";
	private static final String DATA           = "SYRONOR_DAY";
	private static final String NOTIFY         = "SYRONOR_NOTIFY";
	private static final String OLD_NOTIFY     = "SYRONOR_OLDNOTIFY";
	private static final String UNLOCKED_ITEMS = "DLDATA";

	SharedPreferences pref;
	/**
	 * Created once in the constructor and shared by every save method, each of which commits its
	 * own puts.
	 */
	SharedPreferences.Editor editor;

	public savePreData( Context context, String pac_name ) {

		pref = context.getSharedPreferences( pac_name	, Context.MODE_PRIVATE );
		editor =  pref.edit ( );
	}

	// 保存データ受取
	public String resUuid( ) {

		return pref.getString( UID, "" );
	}

	public boolean resChackFlag( ) {

		return pref.getBoolean( FLAG, false);
	}

	public String resBackup( ) {

		return pref.getString( BACKUP, "" );
	}

	public String resData( ) {

		return pref.getString( DATA, "" );
	}

	public String resNotify( ) {

		return pref.getString( NOTIFY, "" );
	}

	public String resOldnotify( ) {

		return pref.getString( OLD_NOTIFY, "" );
	}


	//データ保存
	public void savUuid( String uid ) {

		editor.putString( UID, uid);

		editor.commit();
	}

	public void savChackFlag( boolean key ) {

		editor.putBoolean( FLAG, key);

		editor.commit();
	}

	// バックアップ
	public void savBackup( String dat , String day, String notify){

		// An empty list takes dat as is, with no leading comma; otherwise dat is appended, so "a"
		// then "b" gives "a,b".
		String saveDat = resBackup();
		if( saveDat.equals("") || saveDat == null ){
			saveDat = "" + dat ;
		}else{
			saveDat += "," + dat ;
		}

		String saveDay = resData();
		if( saveDay.equals("") || saveDay == null ){
			saveDay = day ;
		}else{
			saveDay += "," + day ;
		}

		String saveNotify = resNotify();
		if( saveNotify.equals("") || saveNotify == null ){
			saveNotify = notify ;
		}else{
			saveNotify += "," + notify ;
		}

		// The history is written and committed inside savNotify, before the three lists below are
		// committed.
		if( notify != null ) savNotify( notify );


		editor.putString( BACKUP, saveDat);
		editor.putString( DATA, saveDay );
		editor.putString( NOTIFY, saveNotify);

		editor.commit();
	}

	/**
	 * Empties only the three backup lists; the notify history and the uid stay as they are.
	 */
	public void savBackClear( ) {

		editor.putString( BACKUP, "");
		editor.putString( DATA, "" );
		editor.putString( NOTIFY, "");

		editor.commit();
	}

	public void savNotify( String code ) {

		String  strNotify = resOldnotify();
		if( strNotify.equals("") || strNotify == null ){
			strNotify = code ;
		}else{
			strNotify += "," + code ;
		}

		String[] codeList = strNotify.split(",");
		String nextCode = strNotify;
		int cnt = codeList.length;
		int n   = 0;
		int p   = 0;
		// 最新20件のみ保持
		if (cnt > 20) {
			int delcnt = cnt - 20;
			while (n < delcnt) {
				p = nextCode.indexOf(",");
				nextCode = nextCode.substring(p + 1 );
				n++;
			}
		}

		editor.putString( OLD_NOTIFY, nextCode );
		editor.commit();
	}

	public boolean NotifyChack(String code) {
    
		String  strNotify = resOldnotify();

		// Searches the whole history string, so a code contained in a longer stored code also
		// counts as found and returns false.
		if(strNotify.indexOf(code) == -1){
        
			return true;
		}
    
		return false;
    
	}

	public String getUnlockedItems( ) {

		return pref.getString( UNLOCKED_ITEMS , "" );

	}
}
