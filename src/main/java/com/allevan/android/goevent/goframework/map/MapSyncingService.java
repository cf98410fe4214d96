/*
 * Runs map updates on the IntentService worker thread as one of two jobs, chosen by an int extra.
 * A fetch job compares a version number read from a remote text file with the local version kept
 * in the "goevent" preferences, stores any newer server version and posts a notification whose tap
 * restarts this service as a download job. The download job checks again, then fetches one zip per
 * missing version into a temp folder while showing progress, moves the result into the maps folder
 * and records the server version as local. GOMapManager gets state codes along the way: 2 when an
 * update is found, 3 while downloading, -1 otherwise.
 */
package com.allevan.android.goevent.goframework.map;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.ixbetra.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A service for managing map updates. When started with #JOB_TYPE_FETCH, checks
 * if maps need to be updated. When started with #JOB_TYPE_DOWNLOAD, downloads
 * the new versions into a temp folder and then moves them to the maps folder.
 * 
 */
public class MapSyncingService extends IntentService
{
    /**
     * Int key used to define which job type is to be done by this intent service. 
     * Allowed values can be found in the "JOB_TYPE" section.
     */
    public static final String EXTRA_JOB_TYPE = "com.allevan.android.goevent.extra.JOB_TYPE";
    
    /**
     * Value for #EXTRA_JOB_TYPE: indicates that this service has to check if a map update
     * is needed.
     */
    public static final int JOB_TYPE_FETCH = 0x201;
    
    /**
     * Value for #EXTRA_JOB_TYPE: indicates that this service has to download the map, if a new version is available.
     */
    public static final int JOB_TYPE_DOWNLOAD = 0x202;
    
    /**
     * Int representation of error status.
     */
    public static final int STATUS_ERROR = 0x102;
    
    /**
     * Int representation of running status. 
     */
    public static final int STATUS_RUNNING = 0x101;
    
    /**
     * Int representation of finished status. 
     */
    public static final int STATUS_FINISHED = 0x103;
    
    /**
     * Tag for this class.
     */
    private static final String logTag = MapSyncingService.class.getSimpleName();
    
    /**
     * Reference to NotificationManager.
     */
    private NotificationManager notificationManager;
    
    public MapSyncingService()
    {
        // The log tag is also the worker thread name passed to IntentService.
        super(MapSyncingService.logTag);
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Set for each intent before any job runs, because checkForMapUpdate and the download path
        // both post notifications through this field.
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        // A missing or unknown job type reads as -1 here and matches no case, so the intent is
        // ignored.
        switch (intent.getIntExtra(EXTRA_JOB_TYPE, -1))
        {
            case JOB_TYPE_FETCH:
            	final GOMapManager mapManager = GOMapManager.from( this );
                // Passing true posts the download offer when a newer version exists; the state
                // then becomes 2, otherwise -1.
                if (checkForMapUpdate(true))
                {
                	mapManager.setState( 2 );
                }
                else
                {
                	mapManager.setState( -1 );
                }
                break;
                
            case JOB_TYPE_DOWNLOAD:
                downloadMap(intent);
                break;
        }
    }
    
    /**
     * Checks to determine if a new version of the maps files are available.
     * 
     * @param showNotification whether to show a notification offering the download
     * @return true if there is a most recent version of the maps files, false otherwise.
     */
    private boolean checkForMapUpdate(final boolean showNotification)
    {
        SharedPreferences sharedPrefs = getSharedPreferences( "goevent", MODE_PRIVATE);
        int localVersion = sharedPrefs.getInt( GOUtils.getMapLocalKey(), -1);
        
        // A missing value (-1) or any value below 1 is stored back as 1, so the local version used
        // below is at least 1; e.g. a stored 0 becomes 1, and a remote version of 3 then counts as
        // newer.
        if (localVersion == -1 || 1 > localVersion)
            sharedPrefs.edit().putInt( GOUtils.getMapLocalKey(), localVersion = 1).commit();
        
        String fileRemoteUrl = GOWebServiceUtils.MAP_PATH_FILE_VERSION;
        try
        {
            URL url = new URL(fileRemoteUrl);
            InputStream is = url.openStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
            // Only the first line of the remote file is read and parsed as an int; a missing line
            // or a non-number throws, and the catch below reports no update.
            int remoteVersion = Integer.parseInt(reader.readLine());
            if (remoteVersion > localVersion)
            {
                // The newer server version is saved so downloadMap can read the target version
                // from the preferences.
                sharedPrefs.edit().putInt( GOUtils.getMapServerKey(), remoteVersion).commit();
                
                if(showNotification)
                {
	                // The offer's PendingIntent starts this same service with JOB_TYPE_DOWNLOAD,
	                // so tapping it leads to downloadMap; FLAG_CANCEL_CURRENT replaces any earlier
	                // pending intent with request code 0.
	                Intent activityIntent = new Intent(this, MapSyncingService.class);
	                activityIntent.putExtra(EXTRA_JOB_TYPE, JOB_TYPE_DOWNLOAD);
	                
	                Notification notification = new NotificationCompat.Builder(this)
	                .setSmallIcon(R.drawable.ic_stat_bar)
	                .setWhen(System.currentTimeMillis())
	                .setContentTitle(getString(R.string.app_name))
	                .setContentText( GOTextManager.from(this).getString( GOTextManager.StringKey.maps_data_update_message ) )
	                .setTicker( GOTextManager.from(this).getString( GOTextManager.StringKey.maps_data_update_message_notif ) )
	                .setContentIntent( PendingIntent.getService(this, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT) )
	                .build();
	                
	                notificationManager.notify(R.id.notification_show_map_fetching, notification);
                }
                
                return true;
            }
            
            return false;
        }
        catch (Exception e)
        {
            // Any failure, network or parse, is treated the same as no update.
            return false;
        }
    }
    
    /**
     * Downloads the new version of maps files and merges the new content
     * with the already existing one.
     * 
     * @param intent Intent passed to this service.
     */
    private void downloadMap(Intent intent)
    {
    	final GOMapManager mapManager = GOMapManager.from( this );
        SharedPreferences sharedPrefs = getSharedPreferences( "goevent", MODE_PRIVATE);
        
        // Checks again without a notification, which also refreshes the stored server version; if
        // nothing newer is found, the server key is removed and an error is shown.
        if (!checkForMapUpdate(false))
        {
            sharedPrefs.edit().remove( GOUtils.getMapServerKey() ).commit();
            
            showMapErrorNotification(this, notificationManager);
            
            mapManager.setState( -1 );
            return;
        }
        
        // State 3 marks the download as in progress for GOMapManager.
        mapManager.setState( 3 );
        
        try
        {
            String fileTempDirectoryPath = GOFileUtils.getTempMapPath(this);
            File fileTempDirectory = new File(fileTempDirectoryPath);
            // Removes leftovers from an earlier attempt, so the temp folder only holds data from
            // this run.
            GOFileUtils.deleteHierarchy(fileTempDirectory);
            
            byte[] buffer = new byte[1024];
            URL fileUrl;
            String fileRemoteUrl;
            File dataFile;
            ZipInputStream zis;
            
            String fileDataFullPath;
            int bytesRead;
            // Progress reached at the end of the previous version, used as the offset for the next
            // version's share.
            int lastTotalProgress = 0;
            // last notified progress, in tens of percent
            int lastNotifiedStep = 0;
            
            // Read the latest server version and the local version.
            final int lastestVersion = sharedPrefs.getInt( GOUtils.getMapServerKey(), -1);
            final int firstVersion = sharedPrefs.getInt( GOUtils.getMapLocalKey(), -1);
            
            // A missing key reads as -1; without both ends of the range there is nothing to
            // download, so the job stops with an error.
            if (lastestVersion == -1 || firstVersion == -1)
            {
                mapManager.setState( -1 );
                showMapErrorNotification(this, notificationManager);
                return;
            }
            
            // get total of versions to download.
            final int totalOfVersions = (lastestVersion - firstVersion);
            
            // download all the data sets between versions.
            InputStream fileInputStream;
            // Downloads versions firstVersion+1 through lastestVersion in order, one zip each. The
            // loop update copies totalProgress into lastTotalProgress, so each version adds its
            // share on top; e.g. local 2 and server 5 fetch versions 3, 4 and 5, each worth up to
            // 33 percent.
            for (int i = (firstVersion + 1), totalProgress = 0; i <= lastestVersion; i++, lastTotalProgress = totalProgress)
            {
                // Formatting with Locale.US keeps the version digits the same whatever the device
                // locale.
                fileRemoteUrl = String.format(Locale.US, GOWebServiceUtils.MAP_PATH_FILE_DATA_ZIP_FORMAT, i);
                
                try
                {
	                // Removes the download offer before the ongoing progress notification is
	                // shown.
	                notificationManager.cancel(R.id.notification_show_map_fetching);
	                
	                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
	                
	                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
	                .setSmallIcon(R.drawable.ic_stat_bar)
	                .setWhen(System.currentTimeMillis())
	                .setOngoing(true)
	                .setContentTitle( GOTextManager.from(this).getString( GOTextManager.StringKey.maps_data_update_download_title_android ) )
	                .setContentText(String.format(Locale.US, "%d%%", totalProgress))
	                .setProgress(100, totalProgress, false)
	                .setTicker( GOTextManager.from(this).getString( GOTextManager.StringKey.maps_data_update_download_title_android ) )
	                .setContentIntent(contentIntent);
	                
	                // Posted again at the start of each version with the overall progress so far.
	                notificationManager.notify(R.id.notification_show_map_downloading, builder.build());
	                
	                fileUrl = new URL(fileRemoteUrl);
	                URLConnection ucon = fileUrl.openConnection();
	                ucon.connect();
	                
	                // This connection is used only for the Content-Length that serves as the
	                // progress denominator; the data comes from a second openStream call.
	                // getContentLength returns -1 when the length is unknown, and then progress
	                // stays unchanged for this version.
	                int lenghtOfFile = ucon.getContentLength();
	                // Counts decompressed bytes written across all entries of this zip.
	                long total = 0;
	                fileInputStream = fileUrl.openStream();
	                zis = new ZipInputStream(fileInputStream);
	                
	                // process the data set.
	                ZipEntry entry = zis.getNextEntry();
	                while (entry != null)
	                {
	                    String name = entry.getName();
	                    // When an entry is a thumbnail, the folder that will hold it in the temp
	                    // tree is passed to deleteHierarchy if it exists, before this version
	                    // writes into it.
	                    if (name.endsWith("thumbnail.png"))
	                    {
	                        // resolveEntryFile throws for names that resolve outside the temp
	                        // folder, and the catch below then ends the whole download.
	                        File thumbFile = resolveEntryFile(fileTempDirectoryPath, name).getParentFile();
	                        if (thumbFile.exists())
	                            GOFileUtils.deleteHierarchy(thumbFile, true);
	                    }
	                    
	                    // Entries whose names start with "__" or "." are skipped and nothing is
	                    // written for them.
	                    if (name.startsWith("__") || name.startsWith("."))
	                    {
	                    }
	                    else if (entry.isDirectory() == false)
	                    {
	                        fileDataFullPath = fileTempDirectoryPath + File.separator + name;
	                        dataFile = resolveEntryFile(fileTempDirectoryPath, name);
	                        File parentFile = dataFile.getParentFile();
	                        if (parentFile != null)
	                            parentFile.mkdirs();
	                        // A file left by an earlier version in this run is replaced by this
	                        // version's copy.
	                        if (dataFile.exists())
	                            dataFile.delete();
	                        
	                        FileOutputStream fileOutputStream = new FileOutputStream(dataFile);
	                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);
	                        // Copies the current entry in 1 KB chunks; read returns -1 at the end
	                        // of this entry, not at the end of the zip.
	                        while ((bytesRead = zis.read(buffer)) >= 0)
	                        {
	                            bufferedOutputStream.write(buffer, 0, bytesRead);
	                            total += bytesRead;
	                            
	                            // total counts decompressed bytes while lenghtOfFile is the size
	                            // of the download, so total can pass it; the guard stops progress
	                            // from growing past this version's share. E.g. 3 versions, 500 of
	                            // 1000 bytes into the second: 500*100/1000/3 = 16, plus an offset
	                            // of 33 gives 49.
	                            if (total < lenghtOfFile)
	                                totalProgress = (int)(total * 100 / lenghtOfFile / totalOfVersions) + lastTotalProgress;
	                            
	                            // The notification is reposted only when progress enters a new
	                            // tens step, e.g. going from 19 to 21 percent reposts once at step
	                            // 2, so there are about ten updates at most per run.
	                            if (totalProgress / 10 > lastNotifiedStep)
	                            {
	                                lastNotifiedStep = totalProgress / 10;
	                                builder.setContentText(String.format(Locale.US, "%d%%", totalProgress));
	                                builder.setProgress(100, totalProgress, false);
	                                notificationManager.notify(R.id.notification_show_map_downloading, builder.build());
	                            }
	                        }
	                        
	                        bufferedOutputStream.close();
	                    }
	                    else
	                    {
	                        dataFile = resolveEntryFile(fileTempDirectoryPath, name);
	                        
	                        // A tiles/ folder already in the temp tree is deleted, so this
	                        // version's tiles replace the earlier ones instead of adding to them.
	                        if (name.endsWith("tiles/") && dataFile.exists())
	                        {
	                            GOFileUtils.deleteHierarchy(dataFile);
	                        }
	                        
	                        if (dataFile.exists() == false)
	                            dataFile.mkdir();
	                    }
	                    
	                    zis.closeEntry();
	                    entry = zis.getNextEntry();
	                }
	                
	                fileInputStream.close();
	                zis.close();
                }
                catch (Exception e)
                {
	                Log.e(MapSyncingService.logTag, "An error occured while retrieving data file", e);
	                
	                // A failure in any version discards everything downloaded in this run and
	                // returns before the move, so a partial set of versions never reaches the maps
	                // folder.
	                GOFileUtils.deleteHierarchy( new File(fileTempDirectoryPath) );
	                
	                notificationManager.cancel(R.id.notification_show_map_downloading);
	                showMapErrorNotification(this, notificationManager);
	                
	                mapManager.setState( -1 );
	                return;
                }
            }
            
            notificationManager.cancel(R.id.notification_show_map_downloading);
        }
        catch (Exception exception)
        {
            notificationManager.cancel(R.id.notification_show_map_downloading);
            showMapErrorNotification(this, notificationManager);
            
            mapManager.setState( -1 );
            return;
        }
        
        System.currentTimeMillis();
        
        try
        {
            String fileTempDirectoryPath = GOFileUtils.getTempMapPath(this);
            String fileMapsDirectoryPath = GOFileUtils.getMapPathToApply( this );
            // Reached only after every version has downloaded; the temp tree is moved onto the
            // maps folder, then the server version becomes the local one so the next check finds
            // no update.
            GOFileUtils.moveFiles(new File(fileTempDirectoryPath), new File(fileMapsDirectoryPath));
            GOFileUtils.deleteHierarchy(new File(GOFileUtils.getTempMapPath(this)));
            int lastVersion = sharedPrefs.getInt( GOUtils.getMapServerKey(), -1);
            sharedPrefs.edit().putInt( GOUtils.getMapLocalKey(), lastVersion).commit();
            
            mapManager.setState( -1 );
        }
        catch (Exception e)
        {
            Log.e(MapSyncingService.logTag, "An error occured while merging the new map", e);
            GOFileUtils.deleteHierarchy(new File(GOFileUtils.getTempMapPath(this)));
            
            showMapErrorNotification(this, notificationManager);
            
            mapManager.setState( -1 );
        }
        finally
        {
	        // Runs after both a successful merge and a merge failure, so the merging notification
	        // and the flush also happen after an error notification.
	        PendingIntent contentIntent = PendingIntent.getService(this, 0, new Intent(), 0);
	        Notification notification = new NotificationCompat.Builder(this)
	      		.setSmallIcon(R.drawable.ic_stat_bar)
	      		.setAutoCancel(true)
	      		.setWhen(System.currentTimeMillis())
	      		.setContentTitle(getString(R.string.app_name))
	      		.setContentText( GOTextManager.from(this).getString( GOTextManager.StringKey.maps_data_update_status_merging ) )
	      		.setTicker( GOTextManager.from(this).getString( GOTextManager.StringKey.maps_data_update_status_merging ) )
	      		.setContentIntent(contentIntent)
	      		.build();
	        
	        notificationManager.notify(R.id.notification_show_new_map_ready, notification);
	        GOMapManager.from( this ).flush( this );
        }
    }
    
    /**
     * Resolves a zip entry name against the given directory, making sure the
     * resulting file stays inside that directory.
     */
    private static File resolveEntryFile(String directoryPath, String entryName) throws IOException
    {
        // Both paths are made canonical, which resolves ".." segments and symbolic links; an entry
        // such as "../x" then yields a path outside basePath and is rejected.
        String basePath = new File(directoryPath).getCanonicalPath();
        File entryFile = new File(directoryPath + File.separator + entryName);
        String entryPath = entryFile.getCanonicalPath();
        // Adding the separator stops a sibling folder like "temp2" from passing a prefix check
        // against "temp"; a name that resolves to the base itself is accepted.
        if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator))
            throw new IOException("Zip entry outside of target directory: " + entryName);
        return entryFile;
    }
    
    /**
     * Shows a notification indicating that the map update failed.
     * 
     * @param context Application's context.
     * @param notificationManager Notification manager.
     */
    private final void showMapErrorNotification(Context context, NotificationManager notificationManager)
    {
        PendingIntent contentIntent = PendingIntent.getService(this, 0, new Intent(), 0);
        
        // setAutoCancel lets a tap dismiss the notification.
        Notification notification = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_stat_bar)
        .setAutoCancel(true)
        .setWhen(System.currentTimeMillis())
        .setContentTitle(getString(R.string.app_name))
        .setContentText( GOTextManager.from(this).getString( GOTextManager.StringKey.maps_data_update_error_message_android ) )
        .setTicker( GOTextManager.from(this).getString( GOTextManager.StringKey.maps_data_update_error_message_android ) )
        .setContentIntent(contentIntent)
        .build();
        
        // Uses its own id, so it stays apart from the offer, progress and merge notifications.
        notificationManager.notify(R.id.notification_show_map_error, notification);
    }
}
