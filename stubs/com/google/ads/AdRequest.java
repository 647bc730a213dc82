// Stand-in for the old AdMob SDK's AdRequest: a request for an ad, handed to AdView.loadAd.
package com.google.ads;

public class AdRequest {
}
