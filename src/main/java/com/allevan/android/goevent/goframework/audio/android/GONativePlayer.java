/*
 * Plays one track at a time through Android's MediaPlayer and reports each state to the service
 * through notifyService. play resets or recreates the player, prepares it asynchronously and
 * starts two self-repeating handler messages: a progress report every second and, for live items,
 * a poll of the extra URL every 30 seconds through LiveItemLoader. onPrepared starts playback, and
 * release tears the player down and stops both timers. With keepPositionOnResume, release saves
 * the position and the next prepare seeks back to it, unless the item changes or a surviving
 * player is reset first.
 */
package com.allevan.android.goevent.goframework.audio.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
import com.allevan.android.goevent.goframework.audio.GOAbstractAudioPlayer;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioPlayerListener;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("SpellCheckingInspection")
public class GONativePlayer extends GOAbstractAudioPlayer
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	/** **************************************************************************************************
	 * Member variables
	 ***************************************************************************************************/

	private MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the player. Each case
	 * reposts itself, so one initial message keeps a chain running until stopTimers removes it or
	 * its guard fails.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message pMessage) {
			switch (pMessage.what) {
				case 65261:	//live info update, repeated every 30 s
					// An empty extra URL ends the live chain without reposting.
					if (!TextUtils.isEmpty(mCurrentItem.getExtraURL())) {
						new LiveItemLoader(mListener, mCurrentItem).execute();
						sendEmptyMessageDelayed(65261, 30000L);
					}
					break;
				case 291:	//progress update, repeated every second
					// Once release has set mediaPlayer to null, the next progress message stops
					// reposting.
					if (mediaPlayer != null)
					{
						final long position = mediaPlayer.getCurrentPosition();
						final Bundle bundle = new Bundle();
						bundle.putInt("com.allevan.android.goevent.gcframework.audio.PROGRESS"	, (int)position);
						notifyService(GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_PROGRESS, mCurrentItem.getSessionId(), bundle);
						sendEmptyMessageDelayed(291, 1000L);
					}
					break;
			}
		}
	};

	/**
	 * When true, the position saved at release is restored on the next prepare; isHandlingPause
	 * reports this same flag.
	 */
	private final boolean keepPositionOnResume;
	/**
	 * Milliseconds; written only in release, consumed and reset in onPrepared, and cleared when
	 * play or setCurrentItem starts something new.
	 */
	private int savedPosition = 0;

	/** **************************************************************************************************
	 * Constructors
	 ***************************************************************************************************/

	public GONativePlayer(final boolean pKeepPositionOnResume)
	{
		keepPositionOnResume = pKeepPositionOnResume;
	}

	@Override
	public void onPrepared(final MediaPlayer mp)
	{
		// Trace: release at 42000 ms saves 42000 and nulls the player; play on the same item then
		// creates a new player without clearing it, so this seeks to 42000 and resets the value to
		// 0.
		if (keepPositionOnResume) {mediaPlayer.seekTo(savedPosition); savedPosition = 0;}

		mediaPlayer.start();
		notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, mCurrentItem.getSessionId());
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion
	 * for it.
	 */
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mCurrentItem.getSessionId()); return true;}

	/** **************************************************************************************************
	 * GOAbstractAudioPlayer Implementation
	 ***************************************************************************************************/

	@Override
	public void play(final Context pContext, final GOAudioTrackItem pItem) throws Exception
	{
		try
		{
			// Items are compared by identity, so an equal but distinct item object counts as new
			// and starts from zero.
			if (pItem != mCurrentItem) {if (keepPositionOnResume) savedPosition = 0; mCurrentItem = pItem;}

			// Resetting a surviving player drops the saved position, so only a play that follows
			// release resumes from the saved point.
			if (mediaPlayer == null) {mediaPlayer = new MediaPlayer();}
			else {if (keepPositionOnResume) {savedPosition = 0;}; mediaPlayer.reset();}
			mediaPlayer.setWakeMode(pContext, PowerManager.PARTIAL_WAKE_LOCK);

			notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING, pItem.getSessionId());

			//Set preparation listener and start initialization.
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);

			// A failure here or in the other set-up calls lands in the catch below, which reports
			// ERROR and leaves the timers unstarted.
			mediaPlayer.setDataSource(pItem.getTrackUrl());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING, mCurrentItem.getSessionId());

			//Asynchronous preparation (does not block UI Thread)
			mediaPlayer.prepareAsync();

			// Timers start before preparation finishes, so progress reports begin while the player
			// is still preparing.
			startTimers();
		}
		catch (final Exception e)
		{
			notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, pItem.getSessionId());
		}
	}

	// The service sets the item when it is asked to play it: it plays from its start, not from where a track stopped
	@Override
	public void setCurrentItem(final GOAudioTrackItem pItem) {if (keepPositionOnResume) {savedPosition = 0;} super.setCurrentItem(pItem);}

	@Override
	public void release()
	{
		if (mediaPlayer != null)
		{
			// The position has to be read before stop and release, after which the player can no
			// longer be queried.
			if (keepPositionOnResume) {savedPosition = mediaPlayer.getCurrentPosition();}

			mediaPlayer.stop();
			mediaPlayer.release();
			// A null player is what the handler, isPlaying and the next play check to see that
			// playback is torn down.
			mediaPlayer = null;

			notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, mCurrentItem.getSessionId());
			stopTimers();
		}
	}

	@Override
	public void pause()
	{
		if (mediaPlayer != null) {mediaPlayer.pause();}
		// IDLE is reported even when there is no player to pause.
		notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, mCurrentItem.getSessionId());
	}

	@Override
	public void resume()
	{
		if (mediaPlayer != null) {mediaPlayer.start();}
		notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, mCurrentItem.getSessionId());
	}

	/** **************************************************************************************************
	 * Internals
	 ***************************************************************************************************/

	private void startTimers()
	{
		// Clearing first keeps a repeated play from running two chains of the same message.
		stopTimers();
		if (mCurrentItem.isLiveItem()) {handler.sendEmptyMessage(65261);}
		handler.sendEmptyMessage(291);
	}

	private void stopTimers()
	{
		handler.removeMessages(65261);
		handler.removeMessages(291);
	}

	@Override
	public boolean isPlaying() {return mediaPlayer != null && mediaPlayer.isPlaying();}

	@Override
	public boolean isHandlingPause() {return keepPositionOnResume;}

	/** **************************************************************************************************
	 * Callbacks
	 ***************************************************************************************************/
	@Override
	public void onCompletion(final MediaPlayer mp)
	{
		// Completion while PLAYING is a normal end of track; completion in any other state is
		// reported as an error, unless ERROR was already the status.
		if (getPlayerStatus() == GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING) {notifyService(GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_END_OF_TRACK, mCurrentItem.getSessionId());}
		else if (getPlayerStatus() != GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR) {notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mCurrentItem.getSessionId());}
	}

	/** **************************************************************************************************
	 * Async Task to load LIVE informations
	 ***************************************************************************************************/
	private static class LiveItemLoader extends AsyncTask<Void, Void, Boolean> {

		/**
		 * A weak reference keeps a pending task from holding the listener alive, while trackItem
		 * is held strongly and its fields are rewritten from the background thread.
		 */
		private WeakReference<GOAudioPlayerListener> listenerRef;
		private final GOAudioTrackItem trackItem;

		/** **************************************************************************************************
		 * Constructor
		 ***************************************************************************************************/
		public LiveItemLoader(final GOAudioPlayerListener pListener, final GOAudioTrackItem pTrackItem) {
			super();
			listenerRef = pListener == null ? null : new WeakReference<>(pListener);
			this.trackItem = pTrackItem;
		}

		@Override
		protected Boolean doInBackground(final Void... pParams) {
			// execute() with no arguments passes an empty, non-null array, so checkLiveItem takes
			// its network branch.
			return checkLiveItem(pParams);
		}

		/**
		 * Runs on the main thread with the value returned by doInBackground.
		 */
		@Override protected void onPostExecute(final Boolean pIsStillLive) {notifyListener(pIsStillLive);}

		/** **************************************************************************************************
		 * Internals
		 ***************************************************************************************************/

		protected Boolean checkLiveItem(final Void... pParams)
		{
			if (pParams != null)
			{
				boolean result = false;
				HttpURLConnection httpURLConnection = null;
				BufferedInputStream bufferedInputStream = null;

				try
				{
					final String updateURL = trackItem.getExtraURL();

					httpURLConnection = (HttpURLConnection) new URL(updateURL).openConnection();
					// Caching is off so that each 30-second poll fetches fresh data.
					httpURLConnection.setUseCaches(false);

					bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());

					final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setExpandEntityReferences(false);
					final Document document = factory.newDocumentBuilder().parse(bufferedInputStream);
					final Node rootNode = document.getElementsByTagName("live").item(0);
					final NamedNodeMap rootAttributes = rootNode.getAttributes();

					final float version = GCXMLUtils.getAttrFloatValue(rootAttributes, "version");
					// A version of 0 or above 1 throws to the empty catch, leaving result false.
					if (version != 0 && version <= 1)
					{
						// result is set before the children are read, so a failure while reading
						// them is swallowed and the task still reports true.
						result = GCXMLUtils.getAttrBoolValue(rootAttributes, "active");

						if (result)
						{
							final NodeList children = rootNode.getChildNodes();
							final int count = children != null ? children.getLength() : 0;
							for (int i = 0; i < count; i++)
							{
								final Node currentNode = children.item(i);
								final String nodeName = currentNode.getNodeName();

								// Each element's first child holds its text; title, artist and
								// cover overwrite fields of the same item object the player holds.
								if ("title".equals(nodeName)) {trackItem.setTrackName(currentNode.getFirstChild().getNodeValue());}
								else if ("artist".equals(nodeName)) {trackItem.setArtistName(currentNode.getFirstChild().getNodeValue());}
								else if ("cover".equals(nodeName)) {trackItem.setAlbumThumbnailURL(currentNode.getFirstChild().getNodeValue());}
							}
						}
					}
					else {throw new Exception("Unknown version : " + GCXMLUtils.getAttrFloatValue(rootAttributes, "version"));}
				}
				catch (final Exception pE) {}
				finally
				{
					// The finally block runs on success and on every swallowed failure, so the
					// connection and stream are released on both paths.
					if (httpURLConnection != null) {httpURLConnection.disconnect();}
					if (bufferedInputStream != null) {try {bufferedInputStream.close();} catch (final IOException pE) {}}
				}

				return result;
			}

			return false;
		}

		protected void notifyListener(final Boolean pIsStillLive)
		{
			super.onPostExecute(pIsStillLive);

			if (listenerRef != null) {
				final GOAudioPlayerListener listener = listenerRef.get();
				if (listener != null) {
					// true reports PLAYING and false reports ERROR, but only while the listener is
					// still reachable.
					if (pIsStillLive) {listener.onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, trackItem.getSessionId(), Bundle.EMPTY);}
					else {listener.onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, trackItem.getSessionId(), Bundle.EMPTY);}
				}
			}
		}
	}
}
