package com.briladex.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.utils.Array;
import com.briladex.interfaces.PvPCommunicator;
import com.briladex.pet7.Main;

import java.util.ArrayList;

/**
 * Multiplayer state holder; many calls have empty bodies, so only the state shown here changes.
 */
public class PvP implements PvPCommunicator {

	// Debug
	final static boolean DEBUG = false;
	final static String TAG = "VPG Multiplayer";

	Activity activity;
	Main main;

	// Request codes
	final static int RC_SELECT_PLAYERS = 10000;
	final static int RC_INVITATION_INBOX = 10001;
	final static int RC_WAITING_ROOM = 10002;

	// Request code used to invoke sign in user interactions.
	private static final int RC_SIGN_IN = 9001;

	final static int REQUEST_ACHIEVEMENTS = 548786;

	// Are we currently resolving a connection failure?
	private boolean mResolvingConnectionFailure = false;

	private boolean signInOnResume = false;

	// Pending invitation ID
	String mIncomingInvitationId;

	// Participants of the currently active game
	ArrayList mParticipants = null;

	// Kill the room on creation again
	boolean leaveOnRoomCreated = false;

	// My participant ID in the currently active game:
	String mMyId = null;

	// Current game room ID:
	String mRoomId = null;

	// Name of the person who invited me if applicable
	String friendsName = null;

	boolean tryingToEstablishRoomConnection;
	boolean tryToAcceptMultiplayerInvitation;
	boolean searchingForQuickGame;
	boolean startedQuickGameSearch;
	boolean onConnectedShowAchievements = false;
	// Failed messages I tried to send!
	Array failedMessages = new Array();

	/**
	 * Room passed to inviteFriends; it stays 11 until that is called.
	 */
	private int activeRoom = 11;

	public PvP(Activity activity, Main main) {

		this.activity = activity;
		this.main = main;

	}

	public void onP2PConnected(String participantID) {

	}

	public void onP2PDisconnected(String participantId) {

	}

	@Override
	public void sendReliableMsg(byte[] b) {

	}

	@Override
	public void sendUnreliableMsg(byte[] b) {

	}

	public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {

	}

	@Override
	public void searchForQuickGame(int p, int room) {

	}

	@Override
	public int getPlayerIndex() {

		return 0;

	}

	@Override
	public boolean isConnected() {

		return false;

	}

	@Override
	public void connect() {

	}

	@Override
	public void disconnect() {

	}

	// current connections
	@Override
	public int getPlayersConnected() {

		// With no room or no participant list only the local player is counted, so this never
		// returns 0.
		return (mParticipants == null || mRoomId == null) ? 1 : mParticipants.size();

	}

	// Challenge invitation
	@Override
	public void viewChallenges() {

	}

	@Override
	public void showAchievements() {

	}

	@Override
	public void startGame() {

	}

	// set leave on room created
	@Override
	public void setLeaveOnRoomCreated() {

		leaveOnRoomCreated = true;

	}

	// Achievement
	@Override
	public void unlockAchievement(String achievement_id) {

	}

	// toast communication
	@Override
	public void showToast(String text) {

		// The toast is posted to the UI thread because Android only allows it to be shown there,
		// and this can be called from other threads.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();

			}

		});

	}

	@Override
	public void inviteFriends(int p, int room) {

		// Starting an invitation clears the quick-game and room-connection flags, leaving only the
		// invitation path active.
		activeRoom = room;
		searchingForQuickGame = false;
		tryingToEstablishRoomConnection = false;

	}

	@Override
	public void onInvitationDeclined() {

	}

	@Override
	public void onInvitationAccepted() {

	}

	// Process activity results
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {

		// Only the sign-in result is handled; results for any other request code are ignored.
		switch (requestCode) {

		case RC_SIGN_IN:
			Log.d(TAG, "onActivityResult with requestCode == RC_SIGN_IN, responseCode="
				+ responseCode + ", intent=" + intent);
			// Cleared on every sign-in result so a later connection failure can be resolved again.
			mResolvingConnectionFailure = false;
			// Any result other than OK, including a cancelled sign-in, shows a toast and
			// disconnects.
			if (responseCode != Activity.RESULT_OK) {
				showToast("Unable to establish internet connection.");
				disconnect();
			}
			break;

		}

	}

	@Override
	public void onPause() {

	};

	@Override
	public void onResume() {

	}

}
