/*
 * Declares the multiplayer services the game asks of the platform: matchmaking, invitations,
 * achievements, connection lifecycle and message sending. The PvP class implements it.
 */
package com.briladex.interfaces;

public interface PvPCommunicator {

	public void searchForQuickGame(int playercount, int room);

	public void onPause();

	public void onResume();

	public void viewChallenges();

	public void unlockAchievement(String string);

	public void showAchievements();

	public void setLeaveOnRoomCreated();

	public void showToast(String string);

	public void connect();

	public void disconnect();

	public void startGame();

	public int getPlayersConnected();

	public void onInvitationDeclined();

	public void onInvitationAccepted();

	public int getPlayerIndex();

	public void inviteFriends(int players, int room);

	public boolean isConnected();

	/**
	 * Varargs let callers pass single bytes or one array, and PvP overrides both send methods with
	 * byte[] parameters.
	 */
	public void sendReliableMsg(byte... msg);

	public void sendUnreliableMsg(byte... msg);

}
