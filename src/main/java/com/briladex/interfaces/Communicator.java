/*
 * Declares the services the shared game code asks of its host platform: ads, dialogs, sharing,
 * purchases, analytics, notifications, orientation, links, toasts and permission requests. It
 * holds no state and fixes no call order of its own.
 */
package com.briladex.interfaces;

public interface Communicator {

	public void showInterstitial();

	/**
	 * Takes the prompt text and a callback whose yes and no methods receive the answer.
	 */
	public void confirm(ConfirmInterface confirm, String text);

	public int getAPI();

	public String getPackage();

	public String getLanguage();

	public String[] getListingDetails();

	public void share(String caption, String description, String link, String link_pic);

	public boolean exitapp();

	public void purchaseItem(String item);

	public void sendAnalyticsData(String category, String data);

	public void postConstruct(boolean removedAds);

	public void showBanner();

	public void showBanners(boolean bool);

	public void setNotification(String title, String subtitle, int minutesFromNow, int type);

	public void cancelNotification();

	public void setOrientation(boolean vertical);

	public void openURL(String url);

	public void showToast(String text, boolean longtime);

	public void checkBannerObedience();

	public void requestPermissionStorage();

	public void requestPermissionMicrophone();

	public void showRewardedVideo();

	public void requestPermissions();

}
