package com.telnotia.MonsterMouth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Renderer that queues input, streams audio and forwards both to the native game code.
 */
class GERenderer implements GLSurfaceView.Renderer
{
    // Touches
	/**
	 * Press types stored in GEPress: Down is 0, Up is 1, Move is 2.
	 */
	static final int		enumPRESSTYPE_Down = 0x00;    
	static final int		enumPRESSTYPE_Up   = enumPRESSTYPE_Down + 0x01;   
	static final int		enumPRESSTYPE_Move = enumPRESSTYPE_Up + 0x01; 	
	
	// MINIMIZE ALLOCATIONS
	private Context			m_context = null;  	
    private float			m_fRPY[] = new float[3];
    /**
     * Fixed queue of 128 reusable presses. Touch callbacks fill it and each frame drains it. The
     * count stays in 0..127 so the next write index is always valid.
     */
    private GEPress			m_PressPool[] = new GEPress[128];
    private int				m_nPressesToProcess = 0;
    private String			m_strAPKPath = new String ();
    private AudioTrack		m_audioTrack = null;
    private byte			m_aUncompressedMusic[] = null;
    private int				m_nLastTask		= 0; // THE LAST TASK THAT WAS COMPLETED BY THE PLAYER
    public float			percentComplete = 10;
    private int				m_nScoreForWallPost = 0; // CACHE SCORE
    private int				m_nScreenWidth;
    private int				m_nScreenHeight;
    private int				m_nBufferSize;
    private int				m_nNotificationPeriod;
    
    /**
     * Sets up 22050 Hz stereo 16-bit streaming audio and allocates every press slot up front, so a
     * touch never allocates.
     */
    public GERenderer(Context context, int nScreenWidth, int nScreenHeight)
    {
    	// STORE CONTEXT
		m_context = context;

	    // STORE SCREEN DIMENSIONS
		m_nScreenWidth  = nScreenWidth;
		m_nScreenHeight = nScreenHeight;
		
		// BUILD OUT INPUT POOL
		for( int nIndex = 0; nIndex < 128; ++nIndex )
		{
			m_PressPool[nIndex] = new GEPress();
		}
		Log.d("MMOUTH","New audiotrack");
	    // FETCH THE NATIVE MINIMUM BUFFER SIZE
	    	m_nBufferSize = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_STEREO,AudioFormat.ENCODING_PCM_16BIT);
	    	// The period is in frames. At 16-bit stereo a frame is 4 bytes, so a 4096-byte minimum
	    	// buffer gives 1024 frames, and each notification refills 1024 * 4 = 4096 bytes. The
	    	// shift floors, so a refill never exceeds the buffer.
	    	m_nNotificationPeriod = m_nBufferSize >> 2;
	        m_audioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, m_nBufferSize, AudioTrack.MODE_STREAM );
	        m_audioTrack.setPositionNotificationPeriod(m_nNotificationPeriod);
	        // Sized to one buffer, so no AudioUpdate call may ask for more than m_nBufferSize
	        // bytes.
	        m_aUncompressedMusic = new byte[m_nBufferSize];
	        m_audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
	        
	        // deal with notifications
	        @Override
	        public void onPeriodicNotification(AudioTrack track) {
	        	// Refills one period's worth of bytes each time the play head passes another
	        	// period.
	        	AudioUpdate(m_nNotificationPeriod*4);
	        }
	        
	        // when the end of stream is reached (never for us)
	        @Override
	        public void onMarkerReached(AudioTrack track) {
	        }
	    });
    }
    
    //NATIVE CALLS
    //APP STATUS
    private native void nativeInit			();
    private native void nativeRender		();
    private native void nativeSetPaused		( boolean flag );
    private native void nativeResize		( int nWidth, int nHeight );
    
    private native void nativeOnPressDown	( int nButton, float fX, float fY );
    private native void nativeOnPressMove	( int nButton, float fX, float fY );
    private native void nativeOnPressUp		( int nButton, float fX, float fY );
    
    
    private native int  nativeGetCurrentTask	();
    private native void nativeFirstTask			(int nTask);    
    private native void nativeAudioUpdate		( byte [] aUncompressedMusic, int nBytesPerInterval );
    private native void nativeSetLocale			( int languageIndex );
    private native void nativeAchievementPercentComplete (int achievementID, float percentComplete);
    
    /**
     * Native code fills the shared array first, then the same bytes go to the track.
     */
    public void AudioUpdate(int nBytesToBuffer)
    {
    	nativeAudioUpdate( m_aUncompressedMusic, nBytesToBuffer );
        m_audioTrack.write(m_aUncompressedMusic, 0, nBytesToBuffer);
       
    }
    
    /**
     * At a count of 127, the next press is written to slot 127 and the count is capped again. Each
     * further press replaces the last queued one until the queue drains.
     */
    public void	CapPresses()
	{
		// CHECK INPUT CAP
		if( m_nPressesToProcess > 127 )
		{
			m_nPressesToProcess = 127;			
		}
		if( m_nPressesToProcess < 0 )
		{
			m_nPressesToProcess = 0;
		}		
	}
    
    
    // -- OPEN FEINT --------------------------------------------------------
    
    /**
     * Checks if they have a user currently logged in.
     * @return Returns whether user is logged in.
     */
    public boolean OFCheckLogin() {
    	return OpenFeint.isUserLoggedIn();
    }
    
    /**
     * Unlocks an achievement.
     * @param nFeintID Feint ID number of the achievement.
     */

    public void OFEarnAchievement(final int nFeintID) {
    	String feintID = Integer.toString(nFeintID) ;
    	Achievement ach = new Achievement(feintID);
    	// Unlocks without a callback, so the result is not reported.
    	ach.unlock(null);
    } 
    
    /**
     * Gets user's Feint username.
     * @return LocalUser name
     */
    public String OFGetUsername() {
    	return OpenFeint.getCurrentUser().name;
    }
    
    /**
     * Gets user's current score for that Leaderboard.
     * @param nFeintID Feint ID number of the leaderboard.
     * @return user's long score, or 0 if there is none
     */
    public long OFGetUsersScore(final int nFeintID) {
    	long nScore = 0;
    	Score userScore = null;
    	String feintID = Integer.toString(nFeintID);
    	final Leaderboard leaderboard = new Leaderboard(feintID);
    	final CountDownLatch loaded = new CountDownLatch(1);
    	
    	// A new leaderboard holds no score: load the user's and wait for it. Returns 0 when the
    	// user has none or the load fails.
    	leaderboard.getUserScore(OpenFeint.getCurrentUser(), new Leaderboard.GetUserScoreCB() {
    		@Override
    		public void onSuccess(Score score) {
    			leaderboard.localUserScore = score;
    			loaded.countDown();
    		}
    		@Override
    		public void onFailure(String exceptionMessage) {
    			loaded.countDown();
    		}
    	});
    	try {
    		loaded.await();
    	} catch (InterruptedException e) {
    		Thread.currentThread().interrupt();
    	}
    	userScore = leaderboard.localUserScore;
    	if(userScore != null) {
    		nScore = userScore.score;
    	}
    	return nScore;
    }
    

    /**
     * Check if user has approved your app to use Feint or not.
     * @return 1 if the user is logged in, otherwise 0.
     */
    public int OFHasUserApprovedFeint() {
    	// Runs the same test as OFCheckLogin but returns the state as 1 or 0.
    	if(OpenFeint.isUserLoggedIn()) {
    		return 1;
    	} else {
    		return 0;
    	}
    }
    
    /**
     * Launches Feint's Dashboard Module.
     */
    public void OFLaunchDashboard() {
    	// Opens only while the flag is clear and then sets it, so repeat calls do nothing until it
    	// is cleared.
    	if(!Main.m_bFeintUp){
    		Main.m_bFeintUp = true;
    		Dashboard.open();     		
    	}
    }
    	
    /**
     * Not used; does nothing.
     */
    public void OFLaunchRateThisApp() {
    }
    
    /**
     * Login with OpenFeint.
     */
    public void OFLogin() { 
        // Holds the flag set while login() runs and clears it when that call returns.
        if(!OpenFeint.isUserLoggedIn()) {
        	Main.m_bFeintUp = true;
            OpenFeint.login();  
            Main.m_bFeintUp = false;
        }                
    }        
    
    /**
     * Loads achievement <i>nFeintID</i>.
     * onSuccess fires off a nativeCall with ID and percentComplete.
     */
    public void OFPercentComplete(final int nFeintID)
    {
    	Achievement ach;     	
    	String feintID = Integer.toString(nFeintID);
		
    	ach = new Achievement(feintID);
    	// Loading is asynchronous. The percentage reaches native code only on success; a failure
    	// is only logged.
    	Achievement.LoadCB loadCallback = new Achievement.LoadCB() {  	
		    		public void onFailure() {
		    		Log.d("MMOUTH", "onFailure");
		    	}

		    	@Override public void onSuccess() {                              
		    		Log.d("MMOUTH", "onSuccess");
		            nativeAchievementPercentComplete( nFeintID, ach.percentComplete);	      
		    	}
	 	}; 
	 	ach.load(loadCallback);   	
    }
    
    /**
     * Submits score.
     * @param nScore Numerical score - e.g. time, level completed, game points.
     * @param nFeintID Feint ID number of the leaderboard.
     */
    public void OFSubmitScore(final int nScore, final int nFeintID) {
    	String feintID = Integer.toString(nFeintID);
    	new Score(nScore).submitTo(new Leaderboard (feintID), null);
    }
    
    /**
     * Submits score with display text.
     * @param nScore Numerical score - e.g. time, level completed, game points.
     * @param nFeintID Feint ID number of the leaderboard.
     * @param strDisplayText Text shown for the score.
     */
    public void OFSubmitScoreWithText(final int nScore, final String strDisplayText, final int nFeintID) {
    	String feintID = Integer.toString(nFeintID);
    	new Score(nScore, strDisplayText).submitTo(new Leaderboard( feintID ), null);
    }
    
    /**
     * Adds timeE / 72 percent to the achievement's progression, capped at 100.
     */
    public void OFTime(final int nFeintID, final float timeE) {
    	Achievement ach;     	
    	String feintID = Integer.toString(nFeintID);
		
    	ach = new Achievement(feintID);
    	Achievement.LoadCB loadCallback = new Achievement.LoadCB() {  	
		    		public void onFailure() {
		    		Log.d("MMOUTH", "onFailure");
		    	}

		    	@Override public void onSuccess() {                              
		    		Log.d("MMOUTH", "onSuccess");
		    		float percentComplete = ach.percentComplete;
		    		if(percentComplete < 100) {
		    			percentComplete += ((timeE / 72.0f));
		    			if(percentComplete > 100) {
		    				percentComplete = 100;
		    			}
		    		}
		    		OFUpdateAchievementProgression (nFeintID, percentComplete);	      
		    	}
    	}; 
    	ach.load(loadCallback);   	
    }
    
    /**
     * Sets user's progression towards an achievement to <i>flPercentComplete</i>.
     * @param nFeintID Feint ID number of the achievement.
     * @param flPercentComplete Value up to 100.0.
     */
    public void OFUpdateAchievementProgression (int nFeintID, float flPercentComplete) {
    	String feintID = Integer.toString(nFeintID) ;
    	Achievement ach = new Achievement(feintID);
    	ach.updateProgression(flPercentComplete , null);
    }
    // ------------------------------------------------------------------
    
    //KILL
    public void Destroy()
    {
    	if( m_audioTrack != null )
    	{
    		m_audioTrack.stop();
    		m_audioTrack.release();
    		m_audioTrack = null;
    	}
    }
    
    /**
     * Returns 0 if the asset cannot be opened, so 0 covers both a missing and an empty asset.
     * openFd also fails on assets stored compressed.
     */
    long FileSize( String file )
    {
        AssetManager assetManager = m_context.getAssets();
        AssetFileDescriptor afd = null;

        try {
           afd = assetManager.openFd(file);
        } catch (IOException e) {
           return 0;
        }
     
        long nLength = afd.getLength();
        try {
           afd.close();
        } catch (IOException e) {
        }
        return nLength;
    
    }
    // -- FLURRY ANALYTICS ---------------------------------------------------------
    // STARTING GAME
    public void FlurryStartGame() {
    	FlurryAgent.logEvent("GAME LAUNCHED");
    }
    
    public void FlurryStartLevel( int nLevel )
    {
		// Unlike the other events, this one is logged from the UI thread.
		((Main) m_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	FlurryAgent.logEvent("LEVEL " + nLevel + " STARTED");
            }
        });
	}
    
    // CRASHING
    public void FlurryCrash() {
    	FlurryAgent.logEvent("CRASHED");
    }
    public void FlurryRageModifier( int nLevel ) {
    	FlurryAgent.logEvent("LEVEL " + nLevel + " MISTAKE");
    }
    public void FlurryHelpPress() {
    	FlurryAgent.logEvent("PRESSED HELP");
    }
    public void FlurryShopPress() {
    	FlurryAgent.logEvent("PRESSED PURCHASE");
    }
    public void FlurryUnlockPress() {
    	FlurryAgent.logEvent("PRESSED UNLOCK");
    }
    
    // FAILED
    public void FlurryFailedLevel( int nLevel ) {
    	FlurryAgent.logEvent("LEVEL " + nLevel + " FAILED");
    }
    
    // RESTART
    public void FlurryRestartLevel( int nLevel ) {
    	FlurryAgent.logEvent("LEVEL " + nLevel + " RESTARTED");
    }
    
    // QUIT, COMPLETE AND PURCHASE
    public void FlurryQuitLevel( int nLevel ) {
    	FlurryAgent.logEvent("LEVEL " + nLevel + " QUIT");
    }
    public void FlurryCompleteLevel( int nLevel ) {
    	FlurryAgent.logEvent("LEVEL " + nLevel + " COMPLETED");
    }
    public void FlurryPurchase() {
    	FlurryAgent.logEvent("PURCHASED");
    }
    
    // --- END FLURRY ANALYTICS ------------------------------------------------------
    
    //FLUSH INPUT
    public void	FlushInput()
    {
    	// CLAMPED FLUSH
    	m_nPressesToProcess = 0;
    }
    
    //GET APK PATH
    public String GetAPKPath()
    {
        PackageManager packageManager = m_context.getPackageManager();
        ApplicationInfo applicationInfo;
        
		try {
			// Looks the app up by this class's package name, so the class must stay in the app's
			// own package. A miss aborts with a RuntimeException.
			applicationInfo = packageManager.getApplicationInfo(getClass().getPackage().getName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		
		m_strAPKPath = applicationInfo.sourceDir;
		return m_strAPKPath;
    }
    
    //GET APP PATH
    public String GetAppPath()
    {
    	return m_context.getFilesDir().toString();
    }
    
    //GET SD CARD PATH
    public String GetSDCardPath()
    {
    	// Returns the same internal files directory as GetAppPath.
    	return m_context.getFilesDir().toString();
    }
    
    //GET SCREEN DIM
    public int GetScreenHeight()
    {
    	return m_nScreenHeight;
    }
    
    //GET SCREEN DIM
    public int GetScreenWidth()
    {
    	return m_nScreenWidth;
    }
    
    // LAUNCH BROWSER
    public void LaunchBrowser( String strAddress )
    {
    	// CREATE URI & PERFORM OPERATION
    	Uri urlAddress = Uri.parse(strAddress);
    	Intent intent = new Intent(Intent.ACTION_VIEW, urlAddress);
    	m_context.startActivity(intent);    	
    }
    
    //LOAD FILE
    int LoadFile( String strPath, byte abData[] )
    {
    	// ASSETS
        AssetManager assetManager = m_context.getAssets();
        
        // STREAM & BYTES
        InputStream stream		  = null;
        // Stays 0 if the asset cannot be opened or read.
        int			nBytesRead	  = 0;
        
        // TRY TO READ THE ASSET
        try 
        {
			// TRY TO CREATE ASSET INPUT STREAM
         	stream = assetManager.open( strPath, AssetManager.ACCESS_BUFFER );

         	// READ FILE
        	nBytesRead = stream.read( abData );
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if( stream != null )
			{
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
        
        // One read call fills at most abData.length bytes and may return fewer. An empty asset
        // gives -1 when abData is not empty.
        return nBytesRead;
    }
    
    //ON PAUSE
    public void OnPause()
    {
        // Resets state when player closes game or application 
        nativeOnPressUp( 0, 0, 0 );
        
    	// The press-up above goes straight to native code, not through the queue, so a press held
    	// at pause time is released even if no further frame draws.
    	if( m_audioTrack != null )
    	{        
	    	Log.d("MMOUTH","Pausing audiotrack");
	        m_audioTrack.pause();
    	}
        
    	nativeSetPaused(true);
    }

    //ON PRESS DOWN
    public void	OnPressDown( int nButton, float fX, float fY )
    {
    	// STORE PRESS
    	m_PressPool[m_nPressesToProcess].Set( enumPRESSTYPE_Down, nButton, fX, fY );
    	// The press is written at the current count, and CapPresses then keeps the count inside
    	// the pool.
    	++m_nPressesToProcess;
    	
    	// CAP PRESSES
    	CapPresses();
    }
    
    //ON PRESS MOVE
    public void	OnPressMove( int nButton, float fX, float fY )
    {
    	// FIND AN EXISTING MOVE IN THE LIST
    	int nIndex = 0;
    	// Only one Move is queued at a time. A later move overwrites the queued one in place and
    	// keeps its position: queue Down, Move(a), Up, then Move(b), and b is dispatched before
    	// Up.
    	for( ; nIndex < m_nPressesToProcess && m_PressPool[nIndex].GetPressType() != enumPRESSTYPE_Move; ++nIndex )
    	{
    	}
    	
    	// SET MOVE
    	m_PressPool[nIndex].Set( enumPRESSTYPE_Move, nButton, fX, fY );
    	
    	// UPDATE TOTAL ONLY IF A NEW MOVE WAS APPENDED
    	if( nIndex == m_nPressesToProcess )
    	{
    		++m_nPressesToProcess;
    		
    		// CAP PRESSES
    		CapPresses();
    	}
    }
    
    //ON PRESS UP
    public void	OnPressUp( int nButton, float fX, float fY )
    {
    	// STORE PRESS
    	m_PressPool[m_nPressesToProcess].Set( enumPRESSTYPE_Up, nButton, fX, fY );
    	++m_nPressesToProcess;
    	
    	// CAP PRESSES
    	CapPresses();
    }
    
    //ON RESUME
    public void OnResume()
    {
    	if( m_audioTrack != null )
    	{
	    	Log.d("MMOUTH","Resuming audiotrack");
			// play() comes before the first write. One full buffer primes the stream, and refills
			// after that come only from the periodic notification.
			m_audioTrack.play();
			
			// THEN BUFFER
			AudioUpdate(m_nBufferSize);		
    	}
    	
    	nativeSetPaused(false);
    }
    
    //ON DRAW FRAME
    @Override
	public void onDrawFrame	( GL10 gl )  
	{
		// DISPATCH QUEUED PRESSES
		int nIndex = 0;
		// Drains the queue in order from slot 0 on the GL thread, leaving the count at 0 before
		// the frame renders.
		while( m_nPressesToProcess > 0 )
		{
			float fX = m_PressPool[nIndex].GetPressCoords()[0];
			float fY = m_PressPool[nIndex].GetPressCoords()[1];
			int nButton  = m_PressPool[nIndex].GetButton();
			if( m_PressPool[nIndex].GetPressType() == enumPRESSTYPE_Up  )
	    	{    
				nativeOnPressUp( nButton, fX, fY );
	    	}
			else if( m_PressPool[nIndex].GetPressType() == enumPRESSTYPE_Down  )
	    	{  
				nativeOnPressDown( nButton, fX, fY );
	    	}
			else if( m_PressPool[nIndex].GetPressType() == enumPRESSTYPE_Move  )
	    	{  
				nativeOnPressMove( nButton, fX, fY );
	    	}
			
			--m_nPressesToProcess;
			++nIndex;
		}
		
		nativeRender	();
	}
    
    //ON SURFACE CHANGED
    @Override
	public void onSurfaceChanged( GL10 gl, int width, int height ) 
	{
         nativeResize( width, height );
	}        
    
    //ON SURFACE CREATED
    @Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config ) 
	{
         nativeInit();
         	// Read on every surface creation, after nativeInit. Mapping: fr is 1, it is 2, de is
         	// 3, es is 4, and any other language is 0.
         	final String language = java.util.Locale.getDefault().getLanguage();
        	Log.d("MMOUTH","CURRENT LANGUAGE IS: " + language);
        	            	
            if(language.equals("fr")){
             	nativeSetLocale(1);
             } else if(language.equals("it")){
             	nativeSetLocale(2);
             } else if(language.equals("de")){
             	nativeSetLocale(3);
             } else if(language.equals("es")){
             	nativeSetLocale(4);
         	} else {
         	nativeSetLocale(0);
         	}
	}
    
    /**
     * The score is kept in a field because the posting code reads it later, after authorization. A
     * second call before then replaces it.
     */
    public void FacebookWallPost(int nScore) {
    	m_nScoreForWallPost = nScore;
		((Main) m_context).runOnUiThread(new Runnable() {
		@Override
		public void run() {
			Main _main = (Main)m_context;
	    	// A new Facebook object is created and authorized on every call.
	    	_main.m_facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		    	_main.m_facebook.authorize(_main, new Facebook.DialogListener() {
	                public void onComplete(Bundle values) {
	                	String result;
			        	// If the profile request or its JSON parse fails, the handler returns and
			        	// nothing is posted.
			        	try {
			        		result = _main.m_facebook.request("me");
			        	} catch (MalformedURLException e) {
			        	return;
			        	} catch (IOException e) {
			        	return;
			        	}
			        
			        	String firstName;
			        	try {
			        		JSONObject json_root = (JSONObject) new JSONTokener(result).nextValue();
			        		firstName = json_root.getString("first_name");
			        	} catch(JSONException e) {
			        	return;
			        	}

			        	
		                Bundle parameters = new Bundle();
			            parameters.putString("caption", firstName + " just scored " + m_nScoreForWallPost + " on Monster Mouth!");
			            parameters.putString("picture", "http://cdn.game-studio.example/IconMM_512.png");
			            parameters.putString("actions", "[{\"name\":\"Download for Android\",\"link\":\"https://market.android.com/details?id=com.telnotia.MonsterMouth\"}]");
			            // The outcome of the feed dialog is ignored.
			            _main.m_facebook.dialog(m_context, "feed", parameters , new Facebook.DialogListener() {
		            	public void onComplete(Bundle values) {
		            	}
		            	public void onFacebookError(FacebookError e) {
		            	}
		            	public void onError(DialogError e) {
		            	}
		            	public void onCancel() {
		            	}
		            });
			    }
			    public void onFacebookError(FacebookError e) {
			    }
			    public void onError(DialogError e) {
			    }
			    public void onCancel() {
			    }
		    });	
	    }   	        
		}); 
    }
}
