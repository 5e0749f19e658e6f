/*
 * Shows one page of clips in a grid and plays or installs them. onCreate reads the "tabindex"
 * extra, builds a Soundboard for that page and hands it to a ClipAdapter, whose views call play on
 * tap and register for the context menu. A long press stores the pressed ImageView in
 * m_contextMenuCaller. The chosen menu item then reads that view's Clip tag and passes it to
 * setRingtone with the matching RingtoneManager type, once the write-settings grant is held on
 * Android 6 and later. setRingtone copies the raw sound to external storage, re-registers it in
 * MediaStore and makes it the default for that type. One MediaPlayer is shared by play, the exit
 * dialog and onDestroy.
 */
package com.norvoto.cockatoo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GridActivity extends Activity{
    private GridView m_grid;
    /**
     * Set by onCreateContextMenu and read by onContextItemSelected, so a menu item acts on the
     * view that opened the menu.
     */
    private ImageView m_contextMenuCaller;
    /**
     * The player is replaced on each play, stopped by the exit dialog and released in onDestroy;
     * it is null after a failed MediaPlayer.create.
     */
    private MediaPlayer m_player;

    public void onCreate(Bundle bundle) 
    { 
        super.onCreate(bundle);
        
        setContentView(R.layout.grid); 
        
        // This first player has no data source, so isPlaying is false and play only releases it
        // before the first MediaPlayer.create.
        m_player = new MediaPlayer();
        Bundle extras = getIntent().getExtras(); 
        // Sbtabs sends 0 here; Soundboard fills only page 0, so any other value would give an
        // empty grid.
        int nPage = extras.getInt("tabindex");
        m_grid = findViewById(R.id.grid);
		Soundboard soundboard = new Soundboard(nPage);
        m_grid.setAdapter(new ClipAdapter(this, soundboard));
    }
    
    /**
     * Only one clip plays at a time: the previous player is stopped if it still plays, and
     * released, before the next one is created.
     */
    public void play(int resourceId){
        if (m_player!=null) {
            if (m_player.isPlaying()){
                m_player.stop();
            }
            m_player.release();
        }
        // MediaPlayer.create returns null if the resource cannot be prepared, so m_player is
        // null-checked wherever it is used.
        m_player = MediaPlayer.create(this, resourceId);
        if (m_player!=null) {
            m_player.start();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // This compares the exact class, so only views whose runtime class is ImageView itself get
        // the popup menu and become m_contextMenuCaller.
        if (v.getClass()==ImageView.class) {
            m_contextMenuCaller = (ImageView)v;
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.popup, menu);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item){
        // Each of the three items returns true at once; the actual install may happen later, or
        // not at all if the user declines a dialog.
        switch (item.getItemId()) {
            // Only this item first asks for WRITE_EXTERNAL_STORAGE through TedPermission; the rest
            // of the work runs in onPermissionGranted.
            case R.id.menu_ringtone:

                // marshmallow Set Ringtone
                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                        // If android version is marshmallow or big
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            // permission write setting manage
                            if (!Settings.System.canWrite(getApplicationContext())) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(GridActivity.this);
                                builder.setTitle(R.string.app_name);
                                builder.setIcon(R.drawable.logo);
                                builder.setMessage("Allow modify system setting for set as ringtones");
                                builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // This opens the system screen where the user grants
                                        // write-settings to this package. This branch does not
                                        // call setRingtone, so after granting the user has to
                                        // choose the menu item again.
                                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent,200);

                                    }
                                });
                                // Declining just closes the dialog, and nothing is set.
                                builder.setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.show();
                            } else {
                                // Reads the Clip that ClipAdapter stored as the tag of the
                                // long-pressed view.
                                setRingtone(((Clip) m_contextMenuCaller.getTag()),RingtoneManager.TYPE_RINGTONE);
                            }
                        } else {
                            setRingtone(((Clip) m_contextMenuCaller.getTag()),RingtoneManager.TYPE_RINGTONE);
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        // The toast lists the names of the permissions that were refused.
                        Toast.makeText(GridActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();

                    }
                };

                // The outcome arrives through permissionlistener, not as a return value, so this
                // case returns before the grant is known.
                TedPermission.with(this)
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
                return true;

            // This follows the same dialog flow as the ringtone item with TYPE_NOTIFICATION, but
            // it asks for no storage permission first.
            case R.id.menu_notification:

                // if android version is marshmallow
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // permission write setting manage
                    if (!Settings.System.canWrite(getApplicationContext())) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(GridActivity.this);
                        builder.setTitle(R.string.app_name);
                        builder.setIcon(R.drawable.logo);
                        builder.setMessage("Allow modify system setting for set as ringtones");
                        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent,200);

                            }
                        });
                        builder.setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        setRingtone(((Clip) m_contextMenuCaller.getTag()),RingtoneManager.TYPE_NOTIFICATION);
                    }
                } else {
                    setRingtone(((Clip) m_contextMenuCaller.getTag()),RingtoneManager.TYPE_NOTIFICATION);
                }

                return true;

            // This matches the notification item, using TYPE_ALARM.
            case R.id.menu_alarm:
                // if android version is marshmallow
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // permission write setting manage
                    if (!Settings.System.canWrite(getApplicationContext())) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(GridActivity.this);
                        builder.setTitle(R.string.app_name);
                        builder.setIcon(R.drawable.logo);
                        builder.setMessage("Allow modify system setting for set as ringtones");
                        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent,200);

                            }
                        });
                        builder.setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        setRingtone(((Clip) m_contextMenuCaller.getTag()),RingtoneManager.TYPE_ALARM);
                    }
                } else {
                    setRingtone(((Clip) m_contextMenuCaller.getTag()),RingtoneManager.TYPE_ALARM);
                }

                return true;
        }
        
        // Items not matched above fall back to the default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * The dialog has no buttons; setRingtone uses it for its failure messages, and back or a tap
     * outside closes it.
     */
    private void showMessage(String message){
        new AlertDialog.Builder(this).setMessage(message).show();
    }

    /**
     * Returns true once the clip is copied, registered in MediaStore and made the default for
     * ringtoneType. If the copy or the registration throws, it logs the error, shows a dialog and
     * returns false. Only the three RingtoneManager types in the switch below get a success
     * message.
     */
    private boolean setRingtone(Clip clip, int ringtoneType) {

        File file;
        try (InputStream in = getBaseContext().getResources().openRawResource(clip.getResourceId())) {

            // The target is the external storage directory plus
            // /media/audio/ringtones/<title>.mp3, for example Cockatoo_s3.mp3 for the third clip;
            // FileOutputStream overwrites an existing file of that name.
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/media/audio/ringtones/", String.format("%s.mp3", clip.getTitle()));

            File path = file.getParentFile();
            Log.w("dir", path.getAbsolutePath());

            // The mkdirs result is not checked; if the directory still does not exist, the
            // FileOutputStream below throws and the catch reports it.
            if (!path.exists()) {
                path.mkdirs();
            }

            try (OutputStream out = new FileOutputStream(file)) {
                byte buf[] = new byte[1024];
                int len;
                // Copy in 1 KB chunks until read returns -1; both streams are closed either way.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            Log.w("error", e.getMessage());
            showMessage("Could not write to the memory card!");
            return false;
        }

        // Chooses the internal or external MediaStore audio table from the file's path.
        Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        String [] projection=new String[]{MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.Audio.AudioColumns.IS_MUSIC, MediaStore.Audio.AudioColumns.IS_NOTIFICATION};
        // Looks up any existing row for this exact path so that its flags can be kept.
        Cursor cursor = getContentResolver().query(audioUri,
                projection,
                MediaStore.Audio.AudioColumns.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null);
        String ringtone =null, alarm=null, notification=null, music=null;
        // If several rows match the path, the flags of the last row are the ones used; with no
        // rows, or no cursor, all flags count as false.
        while (cursor != null && cursor.moveToNext()) {
            ringtone =cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE));
            alarm=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_ALARM));
            notification=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
            music=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC));
        }
        if (cursor != null) {
            cursor.close();
        }

        // MediaStore returns these flags as strings, where "1" means set; anything else, or a
        // missing value, counts as false.
        boolean isRingtone = ringtone!=null && ringtone.equals("1");
        boolean isAlarm = alarm!=null && alarm.equals("1");
        boolean isNotification = notification!=null && notification.equals("1");
        boolean isMusic = music!=null && music.equals("1");

        String success = null;
        // Only the flag for the requested type is forced true and the others keep their earlier
        // values. For example, a file already marked as an alarm that is now set as the ringtone
        // ends with both IS_ALARM and IS_RINGTONE true.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                isRingtone=true;
                // The success toast is shown only once the steps below have worked.
                success = "Ringtone set successfully";
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                isNotification=true;
                success = "Notification set successfully";
                break;
            case RingtoneManager.TYPE_ALARM:
                isAlarm=true;
                success = "Alarm set successfully";
                break;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, clip.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, "SoundBoard");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, isRingtone);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, isNotification);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, isAlarm);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, isMusic);

            // The old row for this path is deleted before the insert, so installing the same clip
            // again leaves no earlier row behind and insert returns a fresh Uri.
            getContentResolver().delete(audioUri, MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()});
            Uri newUri = getContentResolver().insert(audioUri, values);

            // newUri is null if the insert failed; that is a failure, not a default to set.
            if (newUri == null) {
                throw new IllegalStateException("MediaStore insert failed for " + file.getAbsolutePath());
            }
            // On Android 6 and later this needs the write-settings grant; a SecurityException here
            // lands in the catch below.
            RingtoneManager.setActualDefaultRingtoneUri(
                    this,
                    ringtoneType,
                    newUri
            );
            Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG).show();
            return true;
        } catch (Exception e) {
            Log.w("error", e.getMessage());
            showMessage("Unable to set audio");
            return false;
        }
    }

    /**
     * Back opens a confirmation dialog instead of finishing at once; the dialog is cancelable, so
     * pressing back again or tapping outside just closes it.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GridActivity.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Are you sure you want to exit?");
        builder.setIcon(R.drawable.logo).setCancelable(true).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // This only stops playback; the player is released in onDestroy after finish.
                if (m_player!=null && m_player.isPlaying()) {
                    m_player.stop();
                }
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setNeutralButton("Rate App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens this app's store page, then stops playback and finishes the same way as
                // Exit.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                if (m_player!=null && m_player.isPlaying()) {
                    m_player.stop();
                }
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // play may leave m_player null after a failed MediaPlayer.create, so it is checked before
        // release.
        if (m_player!=null) {
            m_player.release();
        }
    }
}
