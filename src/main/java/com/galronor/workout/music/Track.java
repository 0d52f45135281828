package com.galronor.workout.music;

/**
 * Mutable song record. New tracks start in STOP with an empty local path, and the path is filled
 * in later.
 */
public class Track
{
    public int                  id;
    public String               title;
    public String               artist;
    public String               album;
    public PlayState            state;
    public boolean              isVip;
    public boolean              isFavorite;
    public boolean              isDownloaded;
    public String               path;
    public String               url;
    public boolean              isNew;
    public String               bpm;

    public Track(int id, String title, String artist, String url, boolean isVip, boolean isFav, boolean isNew, String bpm)
    {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.isVip = isVip;
        this.isFavorite = isFav;
        this.isNew = isNew;
        this.bpm = bpm;
        this.state = PlayState.STOP;
        this.path = "";
        this.url = url;
    }

    /**
     * LOADING covers the time between a play request and actual playback.
     */
    public enum PlayState
    {
        LOADING,
        PLAYING,
        STOP;
    }
}
