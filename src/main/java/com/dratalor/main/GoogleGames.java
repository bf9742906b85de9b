/*
 * Connects the game to Google Play Games Services and relays the results to native code. A
 * GameHelper owns the connection: the activity's onStart, onStop and onActivityResult are
 * forwarded to it, and its sign-in callbacks report to NDK_Glue either success, with the player's
 * name, id and advertising ID, or failure. Leaderboard and achievement calls turn a native index
 * into an id taken from string-array resources. Settings travel as one cloud snapshot:
 * SaveSettings uploads a local file's bytes into it, and LoadSettings writes them back over that
 * file. The advertising ID is fetched on a background thread and stored on the UI thread for later
 * sign-ins.
 */
package com.dratalor.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dratalor.battlesupremacy.R;
import com.dratalor.natives.NDK_Glue;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.example.games.basegameutils.GameHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class GoogleGames implements GameHelper.GameHelperListener
{
	/**
	 * Request codes passed to startActivityForResult; the results come back through
	 * onActivityResult, which hands them to the helper.
	 */
	public static final int GMS_REQUEST_LEADERBOARD = 1, GMS_REQUEST_ACHIEVEMENTS = 2, RC_RESOLVE = 9001;

	/**
	 * Filled in on the UI thread once a background advertising-ID fetch succeeds; it is null
	 * before that.
	 */
	private AdvertisingIdClient.Info m_adInfo = null;
	private GameHelper m_gms  = null;
	/**
	 * m_login decides whether the helper connects on the next start: it is true before any stop,
	 * and afterwards holds whatever sign-in state onStop saw. m_userSignIn marks a sign-in the
	 * user started, and is cleared on success or failure.
	 */
	private boolean m_login = true, m_userSignIn = false;
	private static final String TAG = "REVO TANKS";
	Activity mActivity = null;
    /**
     * Name of the cloud snapshot that holds the settings; it is also used as the snapshot's
     * description and as the default local file name in LoadSettings.
     */
    private String mCurrentSaveName = "snapshotRevoTanks";
    /**
     * Local settings path remembered from the last SaveSettings call; it is null until then.
     */
    private String mSettingsPath = null;
	private GoogleSignInClient mGoogleSignInClient;
    Context mAppContext = null;


    public GoogleGames(Activity activity)
    {
        mActivity = activity;
        mAppContext = activity.getApplicationContext();
        m_gms = new GameHelper(activity, GameHelper.CLIENT_GAMES);
        // Registers this object for the helper's onSignInSucceeded and onSignInFailed callbacks.
        m_gms.setup(this);
    }
    // GENERIC GMS COMMANDS
    public void disconnect() { m_gms.disconnect(); }

    public boolean isSignedIn() { return m_gms.isSignedIn(); }

    // LEADERBOARDS
	public void ShowLeaderboard()
    {   try{ GameActivity.GetContext().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent
            (m_gms.getApiClient()), GMS_REQUEST_LEADERBOARD); }
        catch(SecurityException sE) { m_gms.disconnect(); }
	}
    // ACHIEVEMENTS
	public void ShowAchievements()
    { try{ GameActivity.GetContext().startActivityForResult(Games.Achievements.getAchievementsIntent
            (m_gms.getApiClient()), GMS_REQUEST_ACHIEVEMENTS); }
    catch(SecurityException sE) { m_gms.disconnect(); }
	}
	// UPDATE
	public void UpdateLeaderboard(int i, int score)
	{
        // i must be a valid index into ldb_list. If there is no connection, the call throws
        // IllegalStateException, and the score is then only logged and dropped, not kept for
        // later.
        String[] ldb = GameActivity.GetContext().getResources().getStringArray(R.array.ldb_list);

        try { Games.Leaderboards.submitScore(m_gms.getApiClient(), ldb[i], score); }
        catch(IllegalStateException iS) { Log.i("LEADERBOARDS", "Update failed -> user is " +
                    "not connected to Google Games."); }
	}

	public void UpdateAchievements(int i)
	{
        // As with leaderboards, i must index ach_list, and an unlock tried while disconnected is
        // logged and lost.
        String[] ach = GameActivity.GetContext().getResources().getStringArray(R.array.ach_list);

        try { Games.Achievements.unlock(m_gms.getApiClient(), ach[i]); }
        catch(IllegalStateException iS) { Log.i("ACHIEVEMENTS", "Update failed -> user is " +
                    "not connected to Google Games."); }
	}
	// BASIC USER SIGN-IN
    private void signInSilently()
    {
        GoogleSignInOptions signInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build();

        GoogleSignInClient signInClient = GoogleSignIn.getClient(mActivity, signInOption);
        signInClient.silentSignIn().addOnCompleteListener(mActivity,
                new OnCompleteListener<GoogleSignInAccount>()
                {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task)
                    {
                        if (task.isSuccessful())
                        {}
                    }
                });
    }

    public void onConnected(GoogleSignInAccount googleSignInAccount) {}

    /**
     * Puts the bytes into the open snapshot, attaches the cover and description, and commits.
     * commitAndClose also closes the snapshot, so it cannot be written again afterwards. The
     * client is built from the last signed-in account on every call.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data, Bitmap coverImage, String desc)
    {
        // Set the data payload for the snapshot.
        snapshot.getSnapshotContents().writeBytes(data);

        // Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(coverImage)
                .setDescription(desc)
                .build();

        SnapshotsClient snapshotsClient =
                Games.getSnapshotsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mAppContext));

        return  snapshotsClient.commitAndClose(snapshot, metadataChange);
    }

    /**
     * Opens the snapshot, creating it when it is absent, and resolves any conflict by keeping the
     * most recently modified version.
     */
    public Task<byte[]> loadSnapshot()
    {
        SnapshotsClient snapshotsClient =
                Games.getSnapshotsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mAppContext));
        int policy = SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED;
        boolean createIfNotFound = true;

        Task<byte[]> task = snapshotsClient.open(mCurrentSaveName, createIfNotFound, policy)
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        // Only logs here; the failure still passes on through continueWith.
                        Log.e(TAG, "Error while opening Snapshot.", e);
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>()
                {
                    @Override
                    public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception
                    {
                        // getResult rethrows a failed open, which makes the returned task fail.
                        Snapshot snapshot = task.getResult().getData();
                        // Opening the snapshot was a success and any conflicts have been resolved.
                        try
                        {   // Extract the raw data from the snapshot.
                            return snapshot.getSnapshotContents().readFully();
                        } catch (IOException e) { Log.e(TAG, "Error while reading Snapshot.", e); }
                        // Only the bytes are wanted: the save is closed unchanged so it can be opened again.
                        finally { snapshotsClient.discardAndClose(snapshot); }

                        // Reached only after a read error, so the task then completes successfully
                        // with null.
                        return  null;
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<byte[]>()
                {
                    @Override
                    public void onComplete(@NonNull Task<byte[]> task) {}
                });

        return task;
    }

    /**
     * Marks the sign-in as user-started before the helper begins it; the success and failure
     * callbacks clear the mark.
     */
    public void beginUserInitiatedSignIn() {  m_userSignIn = true; m_gms.beginUserInitiatedSignIn(); }

    /**
     * Both this and connectOnInit start the helper's initial connection.
     */
    public void beginSystemInitiatedSignIn() { m_gms.initialConnect(); }

    public void connectOnInit()
    {
        m_gms.initialConnect();
    }

    public void onStop()
	{
		// Read before the helper stops, while the connection still reflects this session; onStart
		// uses it to decide whether to reconnect.
		m_login = isSignedIn();
		
		m_gms.onStop();
	}
	
	public void onStart(Activity act)
	{
		// NO AUTOMATIC SIGN-IN ATTEMPTS
		m_gms.setMaxAutoSignInAttempts(0);
		// Connecting on start follows m_login: true on the first start, and afterwards whatever
		// sign-in state onStop recorded.
		m_gms.setConnectOnStart(m_login);
		// START OPERATION
		m_gms.onStart(act);
		// GET UUID
		startGoogleAdvertisingIdRequest(act);
	}

	public String GetGoogleAdvertisingId()
	{
		// Returns the real advertising ID only when one has been fetched and the user has not
		// limited ad tracking; otherwise, including before the fetch finishes, it returns this
		// fixed placeholder string.
		String uuid = "another uuid";
		// CHECK IF UUID RETRIEVED
		if(m_adInfo != null)
		{   // CHECKING TRACK ENABLED
			if(!m_adInfo.isLimitAdTrackingEnabled())
			{
                uuid = m_adInfo.getId();
			}
			else
				uuid = "another uuid";
		}
		else
			uuid = "another uuid";

		return uuid;
	}

	public void startGoogleAdvertisingIdRequest(Activity act)
	{
		// The fetch is skipped when Play Services are unavailable, which leaves m_adInfo as it
		// was; it runs again on every onStart.
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(act) == ConnectionResult.SUCCESS)
		{
			// START A THREAD FOR GETTING THE ADVERTISING ID
			Thread adThread = new Thread(new Runnable()
			{
				// getAdvertisingIdInfo blocks and may not be called on the main thread, hence this
				// worker thread.
				public void run()
				{
					AdvertisingIdClient.Info adInfo = null;

					try
					{
                        Log.i("UUID", "before google request");
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(act);
                        Log.i("UUID", "after google request");
						// A null result ends the thread; the finally block still runs and skips
						// the update.
						if(adInfo == null)
							return;
					}
					catch (IOException e)
					{
						// Every failure is only logged: adInfo stays null, so m_adInfo keeps its
						// previous value.
						Log.w("UUID", "getAdvertisingIdInfo IOException: " + e.getMessage());
					}
					catch (GooglePlayServicesNotAvailableException e)
					{
						// GOOGLE PLAY SERVICES NOT AVAILABLE
						Log.w("UUID", "GooglePlayServicesNotAvailableException: " + e.getMessage());
					}
					catch (Exception e)
					{
						Log.w("UUID", "GooglePlayServicesException: " + e.getMessage());
					}
					finally
					{   // UPDATE UUID
						if(adInfo != null)
							finishedAdRequest(act, adInfo);
					}
				}
			});

			adThread.start();
		}
	}

	// STORES UUID RETRIEVED ON THREAD FROM THE UI THREAD
	private void finishedAdRequest(Activity act, final AdvertisingIdClient.Info adInfo)
	{
		// Hands the result to the UI thread, so m_adInfo is only ever assigned there.
		if(adInfo != null)
		act.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_adInfo = adInfo;
				Log.i("UUID", "runOnUiThread id: " + adInfo.getId());
			}
		});
	}
	// CALLBACK OVERRIDES
	public void onSignInFailed() 
    {
	    // Clears the user-started mark and tells native code that authentication failed.
	    m_userSignIn = false;
		NDK_Glue.OnUserAuthFail();
	}		
	// DELEGATED GOOGLE PLAY SERVICES CODE
	public void OnAuthSuccess()
	{
        // The advertising ID sent is whatever has been fetched by now, so a sign-in that completes
        // before the fetch sends the placeholder.
        Player player = Games.Players.getCurrentPlayer(m_gms.getApiClient());
        String uuid = GetGoogleAdvertisingId();

        NDK_Glue.OnUserAuthSuccess(uuid, player.getDisplayName(), player.getPlayerId());
	}

	public void onSignInSucceeded() 
	{
		if(m_userSignIn)
        {
            m_userSignIn = false;
        }

        // Native code hears of the success first, and then gets the player's details through
        // OnAuthSuccess.
        NDK_Glue.OnAuthSuccess();
        OnAuthSuccess();
	}
	// ACTIVITY RESULT
	public void onActivityResult(int req, int res, Intent data) {	m_gms.onActivityResult(req, res, data); }
    // CLOUD SAVE GAMES
    public void SaveSettings(String dataPath)
    {
        m_gms.getApiClient();
        // The path is stored before the sign-in check, so a later LoadSettings writes to it even
        // when this save did nothing.
        mSettingsPath = dataPath;

        if(isSignedIn())
        {
            final byte[] data;
            try
            {
                RandomAccessFile file = new RandomAccessFile(dataPath, "r");
                // The whole file is read into memory, with its length cast to int. A read failure
                // returns before the snapshot is opened.
                data = new byte[(int) file.length()];
                file.readFully(data);
                file.close();
            } catch (IOException e) { Log.e(TAG, "Error while reading settings.", e); return; }

            // Opens or creates the snapshot, then writes the bytes with no cover image and with
            // the save name as description; nothing here waits on the commit's task.
            Games.getSnapshotsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mAppContext))
                    .open(mCurrentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                    .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<SnapshotMetadata>>()
                    {
                        @Override
                        public Task<SnapshotMetadata> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                        {
                            return writeSnapshot(task.getResult().getData(), data, null, mCurrentSaveName);
                        }
                    });
        }
    }

    public void LoadSettings()
    {
        if(isSignedIn())
        {
            // Before any save in this run, the settings file is the one named after the snapshot
            // in the docs path.
            final File file = (mSettingsPath != null) ? new File(mSettingsPath) : new File(mAppContext.getFilesDir(), mCurrentSaveName);

            // The target file is fixed before the asynchronous load, so a SaveSettings during the
            // load does not redirect the write.
            loadSnapshot().addOnCompleteListener(new OnCompleteListener<byte[]>()
            {
                @Override
                public void onComplete(@NonNull Task<byte[]> task)
                {
                    // An empty snapshot was just created: the local settings stay.
                    if (!task.isSuccessful() || task.getResult() == null || task.getResult().length == 0)
                        return;
                    try
                    {
                        // FileOutputStream truncates the file, so the downloaded bytes fully
                        // replace the local settings.
                        FileOutputStream out = new FileOutputStream(file);
                        out.write(task.getResult());
                        out.close();
                    } catch (IOException e) { Log.e(TAG, "Error while writing settings.", e); }
                }
            });
        }
    }
}
