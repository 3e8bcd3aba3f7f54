/*
 * Plays one sound at a time, from either a raw resource id (an Integer) or a URI string, through a
 * single reused MediaPlayer. The last source started is remembered as a string token. A request
 * for a different source releases the player and recreates it. Replaying the same source after
 * stopping it runs prepare() on a cached thread pool while the caller polls for up to about three
 * seconds. If prepare fails or times out, the player is released and recreated by recursion.
 * doOnActivityPause stops and releases the player and shuts down the pool, and later play calls
 * create both again.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.annotation.RawRes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import tw.com.albert.publib.PubTool;

// MediaPlayer 操作類 使用方式請參照 doOnActivityPause() / sound 相關 function
public class MyMediaPlayer {
    /**
     * The Activity, held as the Context for MediaPlayer.create.
     */
    private Context activity;
    private MediaPlayer mp; // 播放音頻
    /**
     * Updated only after a successful start, so it names what mp last started.
     */
    private String mp_current_source_token_id = ""; // mp 最近一次播放的聲音來源 res id/uri id 等化要回 string
    /**
     * Created lazily on the first same-source replay after a stop; after a pause it is null.
     */
    private ExecutorService executor = null;

    public MyMediaPlayer(Activity activity) {
        this.activity = activity;
    }

    // 播放 res 音檔
    public void playSoundByRes(@RawRes int soundResId) {
        this.playSoundByResOrUri_base(soundResId, false);
    }

    // 播放 uri 音檔
    public void playSoundByUri(String soundUri) {
        this.playSoundByResOrUri_base(soundUri, false);
    }

    /**
     * The self flag only appears in the debug log and is true on recursive calls. Three cases:
     * there is no player, so one is created; the source differs, so the player is released and
     * this method recurses into the create case; or the source is the same and it was playing, so
     * it is stopped and prepared before start.
     */
    public void playSoundByResOrUri_base(Object res_id_or_uri, boolean self) {
        try{
            PubTool.handleDebug("***************************call self = " + self + "*******");
            // MediaPlayer.create returns null when creation fails; the null check before start
            // then skips playback.
            if (mp == null) {
                // 以下這個 create 會自動幫最要的初始化, 不用做專門 prepare 了
                if(res_id_or_uri instanceof Integer) {
                    mp = MediaPlayer.create(activity, (int)res_id_or_uri);
                } else if (res_id_or_uri instanceof String) {
                    mp = MediaPlayer.create(activity, Uri.parse((String) res_id_or_uri));
                } else {
                    // Caught by the general catch at the end, so an unsupported type is only
                    // reported and nothing plays.
                    throw new RuntimeException("no such case!");
                }
                PubTool.handleDebug("MediaPlayer.create 創建 ....");
            } else {
                // 已有 player 時先停止播放, 來源改變則重建 player
                boolean hadStop = stopPlay();
                if(!mp_current_source_token_id.equals(String.valueOf(res_id_or_uri))) {
                    PubTool.handleDebug("來源已改變 ....");
                    releasePlayer();
                    // The recursion ends because mp is now null, so the create branch runs.
                    playSoundByResOrUri_base(res_id_or_uri, true);
                    return;
                } else {
                    PubTool.handleDebug("來源沒變 ....");
                    // If nothing was playing, no stop happened, and the player is started below
                    // without a new prepare.
                    if(hadStop) {
                        // Set only when prepare finishes without throwing, which tells success
                        // apart from a future that completed by throwing.
                        AtomicBoolean isDone = new AtomicBoolean(false);
                        // 走到這代表同聲音停了, 在呼叫一次 mp.start 前必需先下 mp.prepare
                        if(executor == null || executor.isShutdown()) {
                            // 必須呼叫 shutdown() 才會釋放此 thread pool
                            executor = Executors.newCachedThreadPool();
                            PubTool.handleDebug("已建立 thread pool......");
                        }
                        // The worker prepares this player even if mp is replaced after a timeout.
                        MediaPlayer player = mp;
                        Future<?> future = executor.submit(() -> {
                            // 此 api 可能會拋錯
                            try{
                                // 注意這步很慢所以開 executor.submit 做
                                player.prepare();
                                PubTool.handleDebug("MediaPlayer.prepare ....");
                                isDone.set(true);
                            } catch (IllegalStateException e) {
                                PubTool.handleException(e, false);
                                PubTool.handleDebug("MediaPlayer.prepare 發生錯誤 IllegalStateException ####################");
                            } catch (Exception e) {
                                PubTool.handleException(e);
                            }
                        });
                        // 等待 isDone 等待 true 或等太久 或 catch exception 都離開
                        for(int i = 0; i < 30; i ++) {
                            Thread.sleep(100);
                            if(isDone.get() || future.isDone()) { // isDone.get() 沒過,但future 有過 代表 prepare 有異常
                                break;
                            }
                        }
                        // False both after a timeout and after prepare threw.
                        if(!isDone.get()) {
                            // 若上面等候逾時也走這, mp 是爛掉重建應該就可以解決了
                            PubTool.handleDebug("MediaPlayer.prepare 逾時或發生錯誤,將重新創建 player ####################");

                            releasePlayer();
                            // mp is now null, so this call takes the create branch.
                            playSoundByResOrUri_base(res_id_or_uri, true);
                            return;
                        }
                    }
                }
            }
            // Null here means create failed; the start is skipped and the token keeps its old
            // value.
            if(mp != null) {
                mp.start();
                PubTool.handleDebug("MediaPlayer.start ....");

                // 注意放這
                mp_current_source_token_id = String.valueOf(res_id_or_uri);
            }
        } catch(IllegalStateException e) {
            PubTool.handleException(e, false);
        } catch(Exception e) {
            PubTool.handleException(e);
        }
    }


    /**
     * Stops, then releases, then shuts down the pool. shutdown lets a running prepare task finish
     * but accepts no new tasks, and nulling the field makes the next replay build a fresh pool.
     */
    public void doOnActivityPause() {
        // 1.暫停播放
        stopPlay();
        // 2.釋放 medio player object
        releasePlayer();

        try {
            // 3.若有建立 thread pool 則 shutdown 釋放記憶體
            if(executor != null) {
                executor.shutdown();
                PubTool.handleDebug("已釋放 thread pool......");
            }
        } catch (Exception e) {
            PubTool.handleException(e);
        } finally {
            executor = null;
        }
    }

    // 會使用的情況有
    // 1. 呼叫播音
    // 2. activity 暫停
    private boolean stopPlay() {
        // 停止播放音頻
        boolean hadStop = false;
        // Returns true only when a player existed, was playing and stop() returned normally. If
        // isPlaying or stop throws, the exception is reported and false is returned.
        try{
            if (mp != null && mp.isPlaying()) {
                mp.stop();
                hadStop = true;
                PubTool.handleDebug("MediaPlayer.stop ....");
            }
        } catch (Exception e) {
            PubTool.handleException(e, false);
        }
        return hadStop;
    }

    /**
     * The finally block nulls mp even if release throws, so the next play always goes through
     * create.
     */
    private void releasePlayer() {
        try {
            if(mp != null) {
                mp.release();
                PubTool.handleDebug("MediaPlayer.release ....");
            }
        } catch (Exception e) {
            PubTool.handleException(e, false);
        } finally {
            mp = null;
            PubTool.handleDebug("MediaPlayer = null 終點....");
        }
    }
}
