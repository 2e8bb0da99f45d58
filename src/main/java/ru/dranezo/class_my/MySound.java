/*
 * Loads eight notification clips from raw resources into one SoundPool and exposes a play method
 * for each event. The constructor runs init, which needs MyGlobal.context already set. Each public
 * method passes its stored sample id to onPlay. The load listener sets loaded, but play does not
 * check it, so playback right after construction may begin before a clip has finished loading.
 */
package ru.dranezo.class_my;

import android.media.AudioManager;
import android.media.SoundPool;

import ru.dranezo.yaxi.R;

public class MySound {

    private SoundPool soundPool;
    private int soundNewFreeOrder;
    private int soundCancelOrder;
    private int soundNewOrder;
    private int soundOnPlace;
    private int soundOrderEdit;
    private int soundRecallClient;
    private int soundGetMessage;
    private int soundSMS;

    public MySound() {
        this.init();
    }

    boolean loaded = false;
    int num = 0;

    public void init() {
        // Up to 10 streams can play at once on the music stream; the third argument is the
        // sample-rate quality, which is 0 here.
        this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
                MyGlobal.LogW("sampleId=" + sampleId + " status=" + status);
            }
        });
        // load returns a sample id right away while decoding goes on in the background; these ids
        // are what onPlay receives.
        this.soundNewFreeOrder = soundPool.load(MyGlobal.context, R.raw.newfreeorder, 1);
        this.soundCancelOrder = soundPool.load(MyGlobal.context, R.raw.cancelorder, 1);
        this.soundNewOrder = soundPool.load(MyGlobal.context, R.raw.neworder, 1);
        this.soundOnPlace = soundPool.load(MyGlobal.context, R.raw.onplace, 1);
        this.soundOrderEdit = soundPool.load(MyGlobal.context, R.raw.orderedit, 1);
        this.soundRecallClient = soundPool.load(MyGlobal.context, R.raw.recallclient, 1);
        this.soundGetMessage = soundPool.load(MyGlobal.context, R.raw.get_message, 1);
        this.soundSMS = soundPool.load(MyGlobal.context, R.raw.sms, 1);
    }

    private void onPlay(int p) {
        // Plays at full left and right volume, priority 1, with no looping (loop 0) and at normal
        // speed (rate 1).
        this.soundPool.play(p, 1, 1, 1, 0, 1);
    }

    public void onPlayNewFreeOrder() {
        this.onPlay(this.soundNewFreeOrder);
    }

    public void onPlayCancelOrder() {
        this.onPlay(this.soundCancelOrder);
    }

    public void onPlayNewOrder() {
        this.onPlay(this.soundNewOrder);
    }

    public void onPlayOnPlace() {
        this.onPlay(this.soundOnPlace);
    }

    public void onPlayOrderEdit() {
        this.onPlay(this.soundOrderEdit);
    }

    public void onPlayRecallClient() {
        this.onPlay(this.soundRecallClient);
    }

    public void onPlayGetMessage() {
        this.onPlay(this.soundGetMessage);
    }

    public void onPlaySMS() {
        this.onPlay(this.soundSMS);
    }
}
