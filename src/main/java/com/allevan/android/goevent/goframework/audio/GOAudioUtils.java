/*
 * Static helpers for audio items: a session id taken from a URL's hash, a duration formatter and a
 * mapping from audio type to a metrics label.
 */
package com.allevan.android.goevent.goframework.audio;

import android.text.TextUtils;

public class GOAudioUtils
{
	/**
	 * Null or empty input gives -1; otherwise the absolute hash code, so equal URLs give equal
	 * ids.
	 */
	public static int getSessionID(final String pExtraURL) {return TextUtils.isEmpty(pExtraURL)?-1:Math.abs(pExtraURL.hashCode());	}

	/**
	 * Appends to pOutput without clearing it. Traces: 45000 ms gives time 45 and "0:45"; 125000
	 * gives "2:05"; 3725000 gives time 3725, hours 1, minutes 2, seconds 5 and "1:02:05". Zero or
	 * negative input appends nothing.
	 */
	public static StringBuilder computeDuration(final StringBuilder pOutput, final long pTimeInMs)
	{
		if (pTimeInMs > 0)
		{
			final int time = (int) (pTimeInMs / 1000);

			if (pTimeInMs < 60000)
			{
				pOutput.append("0:").append(time);
			}
			else
			{
				if (pTimeInMs < 3600000)
				{
					final int seconds = time % 60;

					pOutput.append(time / 60).append(seconds >= 10 ? ":" : ":0").append(seconds);
				}
				else
				{
					final int hours = time / 3600;
					final int seconds = (time % 3600) % 60;
					final int minutes = (time % 3600) / 60;

					pOutput.append(hours).append(minutes >= 10 ? ":" : ":0").append(minutes).append(seconds >= 10 ? ":" : ":0").append(seconds);
				}
			}
		}

		return pOutput;
	}

	public static String getMetricsType(final GOAudioConstants.AudioType pAudioType)
	{
		switch (pAudioType)
		{
			case AudioTypeDeezerLive:
			case AudioTypeDeezerPlaylist:
			case AudioTypeDeezerArtistLive:
				return "deezer";
			case AudioTypeSoundcloud:
				return "soundcloud";
			case AudioTypeSpotify:
				return "spotify";
			default:
				return "custom";
		}
	}

}
