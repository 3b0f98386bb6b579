/*
 * The main screen lists the sounds, plays a tapped sound, shares a sound as a file, and shows a
 * banner ad. The adapter calls back into playSound and shareSound. Sharing first stores
 * pendingShareSound and then branches on the storage permission: share at once, show a rationale
 * dialog, or ask the system. The system's answer comes back through onRequestPermissionsResult,
 * which either finishes the share or offers the settings screen. One MediaPlayer is reused across
 * plays and released when replaced or on pause, and the ad view follows the activity's pause,
 * resume and destroy calls.
 */
package com.solvano.barneystinsonsoundboard.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.solvano.barneystinsonsoundboard.R;
import com.solvano.barneystinsonsoundboard.adapter.SoundAdapter;
import com.solvano.barneystinsonsoundboard.model.Sound;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements SoundAdapter.OnSoundActionListener {
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SoundAdapter adapter;
    /**
     * List order is display order; the adapter holds this same list.
     */
    ArrayList<Sound> sounds;
    /**
     * Holds at most one player. It is null before the first play and after onPause.
     */
    MediaPlayer mediaPlayer;
    AdView adView;
    LinearLayout adContainer;
    /**
     * Holds the chosen sound across the permission round trip, because the grant arrives later in
     * onRequestPermissionsResult rather than as a return value.
     */
    Sound pendingShareSound;
    /**
     * Used as the anchor view for the Snackbar shown after a permanent denial.
     */
    LinearLayout snackbarContainer;

    /**
     * Builds the banner in code and adds it to adContainer. The container is switched to VISIBLE
     * only inside onAdLoaded.
     */
    private void setupAdView(){
        adContainer = findViewById(R.id.adContainer);

//         Create an ad.
        adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        // Initialises the ads library with the app id held in string resources.
        MobileAds.initialize(getApplicationContext(), //context
                getString(R.string.ad_app_id));
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device_id))
                .build();

// Start loading the ad in the background.
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        // The banner fills its container in both directions.
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        adContainer.addView(adView, adParams);
    }

    @Override
    public void playSound(Sound sound) {
        // Stops and releases the previous player first, so a new tap cuts off the sound still
        // playing instead of overlapping it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // create returns an already prepared player, so start can follow at once.
        mediaPlayer = MediaPlayer.create(this, sound.getResId());
        mediaPlayer.start();
    }


    @Override
    public void shareSound(Sound sound) {
        // Stored before the check because the share may finish only after a dialog and a
        // permission callback.
        this.pendingShareSound = sound;
        checkStoragePermission();
    }

    public void checkStoragePermission(){
        // Verify that the storage permission has been granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            shareCurrentSound();

        } else {
            // Storage permission has not been granted.
            requestStoragePermission();
        }
    }

    /**
     * Request code that lets onRequestPermissionsResult tell this request apart from others.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    public void requestStoragePermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            showPermissionRationale();
        } else {

            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        }
    }

    public void showPermissionRationale(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("");
        // Not cancelable, so the user must pick a button. Continue sends the system permission
        // request with the same code.
        builder.setMessage(getString(R.string.external_storage_rationale_message)).setCancelable(false).setPositiveButton(getString(R.string.continue_btn_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        REQUEST_EXTERNAL_STORAGE);
            }
        })
                .setNegativeButton(getString(R.string.not_now_btn_message), new DialogInterface.OnClickListener() {
                    // Choosing not now only closes the dialog; nothing is shared and
                    // pendingShareSound keeps its value.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    public void shareCurrentSound(){
        // Writing to the root of external storage is why WRITE_EXTERNAL_STORAGE is checked first.
        File extStore = Environment.getExternalStorageDirectory();
        // The name is fixed, so each share overwrites the file from the last one.
        File sharedFile = new File(extStore, "lastshared.mp3");
        int resId = pendingShareSound.getResId();
        // try-with-resources closes both streams whether the copy succeeds or throws.
        try (InputStream myInput = getResources().openRawResource(resId);
             OutputStream myOutput = new FileOutputStream(sharedFile)) {
            // Copies in 1 KB chunks. read returns -1 at the end, and only length bytes are
            // written, so a final chunk of 300 bytes writes just 300.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer, 0, buffer.length)) != -1) {
                myOutput.write(buffer, 0, length);
            }
        } catch (Exception e) {
            // Logs the exception message under this tag and returns before any chooser is opened.
            Log.e("Share Media Failed",e.getMessage());
            return;
        }
        // Reached only when the copy succeeded. The URI points to the same directory and file
        // name written above, served by the app's FileProvider so that the receiving app can read it.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", sharedFile));
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Declares the stream as MP3 audio so the chooser offers apps that accept audio.
        sendIntent.setType("audio/mp3");
        // A chooser is shown on every share rather than reusing a default app.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.pleasechoosesharingenvironment)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        recyclerView = findViewById(R.id.recyclerView);
        snackbarContainer = findViewById(R.id.container);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        sounds = new ArrayList<>();
        // The numbered end comments mark every fifth entry; the list holds 36 sounds in total.
        sounds.add(new Sound("Suit up!", R.raw.suit_up));//1
        sounds.add(new Sound("Challenge accepted", R.raw.challange_accepted));
        sounds.add(new Sound("It's gonna be legendary", R.raw.its_gonna_be_legendary));
        sounds.add(new Sound("It's gonna be legen wait for it", R.raw.its_gonna_be_wait));
        sounds.add(new Sound("I'm awesome", R.raw.i_am_awesome));//5
        sounds.add(new Sound("Hi five", R.raw.hi_five));
        sounds.add(new Sound("What upppp?", R.raw.what_uuuuup));
        sounds.add(new Sound("Daddy's home", R.raw.daddys_home));
        sounds.add(new Sound("Think of me as yoda", R.raw.think_of_me_as_yoda));
        sounds.add(new Sound("When I get sad...", R.raw.when_i_get_sad_true_story));//10
        sounds.add(new Sound("'Cause I'm awesome", R.raw.cause_im_awesome));
        sounds.add(new Sound("I wear suits and I'm awesome", R.raw.i_wear_suits_and_i_am_awesome));
        sounds.add(new Sound("Trust me. It's gonna be legendary", R.raw.trust_me_its_gonna_be_legendary));
        sounds.add(new Sound("Lactose intolerant legendary", R.raw.legendary_lactoce_tolerant));
        sounds.add(new Sound("Audience say it with me legendary", R.raw.audience_say_it_with_me_legendary));//15
        sounds.add(new Sound("Working together legendary", R.raw.working_with_you_legendary));
        sounds.add(new Sound("Challenge accepted 2", R.raw.challange_accepted2));
        sounds.add(new Sound("Challenge accepted 3", R.raw.challange_accepted3));
        sounds.add(new Sound("I accept that challenge", R.raw.i_accept_that_challenge));
        sounds.add(new Sound("Challenge accomplished", R.raw.challange_accomplished));//20
        sounds.add(new Sound("Challenge accepted stutter", R.raw.challange_accepted_stutter));
        sounds.add(new Sound("Challng accptd", R.raw.challange_accepted_without_e));
        sounds.add(new Sound("Wait what's the challenge", R.raw.challange_accept_wait_what_is_the_challange));
        sounds.add(new Sound("What's that? Self five. Nice", R.raw.whats_that_self_five_nice));
        sounds.add(new Sound("Oh come on", R.raw.oh_come_on));
        sounds.add(new Sound("Whenever I start feeling sick...", R.raw.whenever_i_feel_sick));
        sounds.add(new Sound("My nose is just overflowing with awesome...", R.raw.sick_barney));
        sounds.add(new Sound("Awesomely awesome my life is", R.raw.and_i_rediscovered_how_awesomely_awesome));
        sounds.add(new Sound("Hi, have you met me?", R.raw.hi_have_you_met_me));
        sounds.add(new Sound("Fall straight out of heaven", R.raw.fall_straight_out_of_heaven));
        sounds.add(new Sound("Give him your number", R.raw.give_him_your_number));
        sounds.add(new Sound("This is totally going in my blog", R.raw.this_is_totally_going_in_my_blog));
        sounds.add(new Sound("This is so going in my blog", R.raw.this_is_so_going_in_my_blog));
        sounds.add(new Sound("Daddy's home 2", R.raw.daddys_home2));
        sounds.add(new Sound("You suited up", R.raw.you_suited_up));
        sounds.add(new Sound("You suited up 2", R.raw.you_suited_up2));

        // Passes this activity as both the context and the listener the adapter casts to.
        adapter = new SoundAdapter(this, sounds);
        recyclerView.setAdapter(adapter);
        // Makes the hardware volume keys adjust media volume on this screen, even when nothing is
        // playing.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setupAdView();
    }

    @Override
    public void onDestroy(){
        // The null check covers the case where setupAdView never ran.
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){
        if(adView != null){
            adView.pause();
        }
        // Stops playback when the screen leaves the foreground. Resetting the field to null keeps
        // the next playSound from releasing the same player twice.
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != REQUEST_EXTERNAL_STORAGE) {
            return;
        }

        // Granted: completes the share of the sound stored in pendingShareSound.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareCurrentSound();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){

            // The request was denied and no rationale is to be shown, so asking again will not
            // bring up the system prompt. The snackbar instead links to the app's settings. A
            // denial while a rationale is still allowed shows nothing.
            Snackbar snackbar =
                    Snackbar.make(snackbarContainer, R.string.external_storage_snackbar_message, Snackbar.LENGTH_LONG);

            snackbar.setAction(getString(R.string.settings), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Build intent that displays the App settings screen.
                    Intent intent = new Intent();
                    intent.setAction(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package URI built from this app's package name opens this app's details
                    // page in system settings.
                    Uri uri = Uri.fromParts("package",
                            getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            snackbar.show();
        }

    }

    @Override
    public void onResume(){
        // super runs first and the ad resumes after it, the reverse of onPause, where the ad
        // pauses before super.
        super.onResume();
        if(adView != null){
            adView.resume();
        }
    }

}
