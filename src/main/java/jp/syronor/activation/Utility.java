/*
 * Answers device and app questions for the activation: whether the CRC32 of the first signing
 * certificate equals the CRC the server gave, whether the app is debuggable, whether the active
 * network is mobile, the IMEI and IMSI, and a hex SHA-256 digest of a string. Every method is
 * static and keeps no state. The id getters give null when the service is missing or the
 * permission is refused, and encode passes null through, so an id can go straight into it.
 */
package jp.syronor.activation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.zip.CRC32;

/**
 * Device and app facts for the activation: signature against the server's CRC, debug flag,
 * mobile network, device ids and their digest.
 */
public class Utility {

	public static boolean checkSignature(Context context){
		long crc = CActivation.getServerCRC();
		// When getServerCRC gives 0 or Long.MAX_VALUE the signature is not compared and the check
		// passes.
		if(crc == 0 || crc == Long.MAX_VALUE)return true;
		try{
			Signature[] sig = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			CRC32 c = new CRC32();
			// Only the first signature is hashed; CRC32.getValue is an unsigned 32-bit value in a
			// long, so only a server CRC in 0..4294967295 can match.
			c.update(sig[0].toByteArray());
			return c.getValue() == crc;
		}catch(Exception e){
			return false;
		}
	}

	public static boolean isDebug(Context context){
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean check3G(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		// Only an active network of TYPE_MOBILE gives true; Wi-Fi or no connection gives false.
		return ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static String getIMEI(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		try{
			// Reading the device id needs the phone-state permission; without it the
			// SecurityException becomes null.
			return tm == null ? null : tm.getDeviceId();
		}catch(SecurityException e){
			return null;
		}
	}

	public static String getIMSI(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		try{
			return tm == null ? null : tm.getSubscriberId();
		}catch(SecurityException e){
			return null;
		}
	}

	public static String encode(String id){
		if(id == null)return null;
		try{
			// Each of the 32 digest bytes becomes two lowercase hex digits, so the result is
			// always 64 characters; b & 0xff gives 0..255, so byte -1 prints as ff.
			byte[] d = MessageDigest.getInstance("SHA-256").digest(id.getBytes("UTF-8"));
			StringBuilder s = new StringBuilder();
			for(byte b : d)
				s.append(String.format("%02x", b & 0xff));
			return s.toString();
		}catch(Exception e){
			// Every Java platform must provide SHA-256 and UTF-8, so this branch is not expected;
			// it rethrows unchecked.
			throw new RuntimeException(e);
		}
	}
}
