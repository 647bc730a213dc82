// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage hands a message to a script of a
// game object. Here it logs the message it would hand the engine (tag "Unity").
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String obj, String method, String msg) {
		Log.i("Unity", obj + "." + method + "(" + msg + ")");
	}
}
