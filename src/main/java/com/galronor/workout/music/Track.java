/*
 * Holds one track's display, download and playback fields as public mutable state that callers
 * read and write directly. PlayState names the three states a track can be in.
 */
package com.galronor.workout.music;

/**
 * Mutable song record. New tracks start in STOP with an empty countdown, which the service fills
 * while the track plays.
 */
public class Track
{
    public int                  id;
    public String               title;
    public String               img;
    public String               album;
    public PlayState            state;
    public boolean              isLocal;
    public boolean              isLocked;
    public boolean              isDownloaded;
    public String               countdown;
    public String               url;
    public boolean              isNew;
    public String               bpm;

    /**
     * album stays null and isDownloaded false, because the constructor does not set them. bpm is
     * kept as the string given.
     */
    public Track(int id, String title, String img, String url, boolean isLocal, boolean isLocked, boolean isNew, String bpm)
    {
        this.id = id;
        this.title = title;
        this.img = img;
        this.isLocal = isLocal;
        this.isLocked = isLocked;
        this.isNew = isNew;
        this.bpm = bpm;
        this.state = PlayState.STOP;
        this.countdown = "";
        this.url = url;
    }

    public enum PlayState
    {
        LOADING,
        PLAYING,
        STOP;
    }
}
