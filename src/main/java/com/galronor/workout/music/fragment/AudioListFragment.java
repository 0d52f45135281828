/*
 * Shows one tab's tracks in a vertical list, starts or stops playback in MediaPlayerService when a
 * row is tapped, and redraws rows as the service reports progress. The tab index comes from the
 * fragment arguments and selects a list in AppState.tracksByTab, the same list whose state and
 * countdown the service updates, so rebinding a row shows the service's latest values. Taps record
 * rows in static positions shared by every instance, and STOP and UPDATE_TIME events for the
 * matching tab refresh those rows while the view exists. A footer shows the days since install.
 */
package com.galronor.workout.music.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galronor.workout.music.R;
import com.galronor.workout.music.Track;
import com.galronor.workout.music.core.AppState;
import com.galronor.workout.music.core.Analytics;
import com.galronor.workout.music.core.AudioCache;
import com.galronor.workout.music.core.InstallDays;
import com.galronor.workout.music.service.MediaPlayerService;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class AudioListFragment extends Fragment implements MediaPlayerService.PlayerListener {

    /**
     * Static, so the last tapped row is shared by every tab's fragment; onStateChanged uses it
     * only when the event's tab matches this fragment's type.
     */
    private static int currentPosition;
    /**
     * The row tapped before currentPosition, kept so a STOP can redraw it after the tap moves to
     * another row.
     */
    private static int previousPosition;
    /**
     * Tab index compared with MediaPlayerService.tabIndex to decide whether service events and the
     * playing row belong to this fragment.
     */
    private int type;
    private RecyclerView recyclerView;
    private RecyclerAdapter adapter;
    /**
     * The same list object held in AppState.tracksByTab, not a copy made here, so state changes
     * written by the service show on the next bind.
     */
    private List<Track> audioList;
    private static List<AudioListFragment> instances = new ArrayList<>();

    private int dayNum;

    private View createFooterView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.audio_item_bottom, null);
        TextView dayNumTv = view.findViewById(R.id.day_num);
        ImageView day_end = view.findViewById(R.id.day_end);
        // A value of exactly 1 picks the singular end image; every other count, including 0, uses
        // the plural one.
        day_end.setImageResource(dayNum == 1 ? R.drawable.day_end : R.drawable.days_end);
        dayNumTv.setText(dayNum + " ");
        return view;
    }

    /**
     * Tapping the row that is playing stops it, and tapping another row stops the current track
     * and plays the new one.
     */
    private void playAudio(int position) {
        // Positions past the last track are ignored, so no intent is sent and nothing is logged.
        if(position >= audioList.size()) {
            return;
        }

        // isPlaying is already true while a track is still loading, so a tap during loading also
        // sends a stop.
        if (MediaPlayerService.isPlaying) {
            MediaPlayerService.sendStopAction(getActivity());

            // tapping the track that is already playing only stops it
            if(MediaPlayerService.tabIndex == type && MediaPlayerService.audioIndex == position) {
                return;
            }
        }

        MediaPlayerService.sendPlayAction(getActivity(), type, position);
        Analytics.logViewShow("play", "");
        Analytics.logViewShow("playDetail", audioList.get(position).title);
    }

    @Override
    public void onStateChanged(MediaPlayerService.PlaybackEvent event) {
        // The service's tab and row indices are static, so every registered fragment receives
        // every event and must filter by tab.
        if(type != MediaPlayerService.tabIndex) {
            return;
        }

        switch (event) {
            case STOP:
                // With no break, STOP falls through to also redraw the current row. For example,
                // after playing row 0 and tapping row 2, previous is 0 and current is 2, so both
                // rows are redrawn and row 0 loses its playing look.
                if(previousPosition != currentPosition){
                    adapter.notifyItemChanged(previousPosition);
                }
            case UPDATE_TIME:
                adapter.notifyItemChanged(currentPosition);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Static registry of live fragments, paired with the remove in onDestroy.
        instances.add(this);
        super.onCreate(savedInstanceState);

        // getArguments must be set before the fragment is created, and a missing "type" key falls
        // back to tab 0.
        type = getArguments().getInt("type", 0);
        audioList = AppState.tracksByTab.get(type);
        // An empty tab still builds its list; the error log records the number of tabs and the
        // requested tab.
        if (audioList.size() == 0) {
            Analytics.logError("ALFC", "al:" + AppState.tracksByTab.size() + ", " + type);
        }
        dayNum = InstallDays.daysSinceInstall(getActivity());
    }

    /**
     * Binds each Track row to its visuals: BPM badge, background image, play state, download
     * marker and new badge.
     */
    public class RecyclerAdapter extends BaseQuickAdapter {
        List<Track> items;
        public RecyclerAdapter(int layoutResId, List<Track> data) {
            super(layoutResId, data);
            items = data;
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindItem(helper, (Track) item);
        }

        protected void bindItem(BaseViewHolder holder, Track item) {
            ImageView bg = (ImageView) holder.getView(R.id.audio_bg);
            TextView time = (TextView) holder.getView(R.id.ai_time);
            TextView title = (TextView) holder.getView(R.id.ai_title);
            GifImageView gifImageView = (GifImageView) holder.getView(R.id.ai_state);
            ProgressBar loading = (ProgressBar) holder.getView(R.id.ai_loading);
            View cache_unDownload = holder.getView(R.id.cache_unDownload);
            View ai_new = holder.getView(R.id.ai_new);
            LinearLayout bpmLayout = (LinearLayout) holder.getView(R.id.bpm_layout);
            TextView bpm_text = (TextView) holder.getView(R.id.bpm_text);

            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without BPM
            // line up.
            if (!TextUtils.isEmpty(item.bpm)) {
                bpm_text.setText(item.bpm);
                bpmLayout.setVisibility(View.VISIBLE);
            } else {
                bpmLayout.setVisibility(View.INVISIBLE);
            }

            // Local tracks load their image from the bundled assets.
            String url = item.img;
            if (item.isLocal) {
                url = "file:///android_asset/img/" + item.img;
            }
            // the keyed tag holds the image already loaded, so rebinding does not reload it; the
            // plain tag stays Glide's, so a recycled row's stale request is cancelled
            if (!url.equals(bg.getTag(R.id.audio_bg))) {
                bg.setTag(R.id.audio_bg, null);
                Glide.with(mContext).load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .placeholder(R.drawable.audio_bg)
                        .into(bg);
                bg.setTag(R.id.audio_bg, url);
            }
            title.setText(item.title);

            // While playing, the countdown replaces the title in the same spot. While loading, a
            // spinner replaces the state icon. Any other state shows the stop icon with the title.
            if (item.state == Track.PlayState.PLAYING) {
                // The service writes the countdown text on every tick.
                time.setText(item.countdown);
                time.setVisibility(View.VISIBLE);
                title.setVisibility(View.INVISIBLE);
                gifImageView.setVisibility(View.VISIBLE);
                gifImageView.setImageResource(R.drawable.audio_playing);
                loading.setVisibility(View.GONE);
            } else if (item.state == Track.PlayState.LOADING) {
                time.setVisibility(View.INVISIBLE);
                title.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.INVISIBLE);
                title.setVisibility(View.VISIBLE);
                gifImageView.setImageResource(R.drawable.audio_stop);
                gifImageView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            // The download marker shows only for tracks AudioCache does not report as cached.
            if (AudioCache.isCached(item)) {
                cache_unDownload.setVisibility(View.INVISIBLE);
            } else {
                cache_unDownload.setVisibility(View.VISIBLE);
            }

            if (item.isNew) {
                ai_new.setVisibility(View.VISIBLE);
            } else {
                ai_new.setVisibility(View.GONE);
            }
        }

        // one extra row for the footer
        @Override
        public int getItemCount() {
            // A null list yields no rows at all, footer included.
            if(items == null){
                return 0;
            }else{
                return items.size() + 1;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is built here from audioList, so onCreate must already have run.
        View view = inflater.inflate(R.layout.fragment_audio_list, container, false);

        recyclerView = view.findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecyclerAdapter(R.layout.audio_item, audioList);

        adapter.addFooterView(createFooterView());

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener(){
            // playAudio runs before the positions update; the STOP handler reads them later, when
            // the service reports back.
            public void onItemClick(BaseQuickAdapter adpt, View view, int pos) {
                playAudio(pos);
                // A repeat tap on the same row keeps the older previousPosition, so a later STOP
                // does not redraw the same row twice.
                if(currentPosition != pos){
                    previousPosition = currentPosition;
                }
                currentPosition = pos;

            }
        });

        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        // Rows run the scale-in animation on every appearance, not only on the first.
        adapter.isFirstOnly(false);
        recyclerView.setAdapter(adapter);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Registering here pairs with the removal in onDestroyView, so events never reach a
        // fragment whose adapter is gone.
        MediaPlayerService.addListener(this);
        return view;
    }


    @Override
    public void onDestroy() {
        instances.remove(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        MediaPlayerService.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the tab index each time the tab becomes visible to the user.
        if(isVisibleToUser){
            Analytics.logViewShow("labelShow", ""+type);
        }
    }
}
