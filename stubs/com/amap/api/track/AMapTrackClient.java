/*
 * Stand-in for the AMap track service (not served; its answers come from AMap's servers): terminals are kept per service id in memory; track and gather start and stop with the codes
 * 2005, 2010, 2013, 2014, or 2006, 2009, 2012, 2011 when already so. Answers come on the main thread.
 */
package com.amap.api.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps terminals in a static in-memory map and the track and gather flags per client, answering
 * on the main looper instead of AMap's servers.
 */
public class AMapTrackClient {
    private static final Map<Long, Map<String, Long>> TERMINALS = new HashMap<>();
    private static long lastTerminalId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean tracking;
    private boolean gathering;

    public AMapTrackClient(Context context) {
    }

    /**
     * Interval, cache size and location mode are ignored here.
     */
    public void setInterval(int gatherInterval, int packInterval) {
    }

    public void setCacheSize(int size) {
    }

    public void setLocationMode(int mode) {
    }

    private static synchronized Map<String, Long> terminals(long serviceId) {
        return TERMINALS.computeIfAbsent(serviceId, id -> new HashMap<>());
    }

    public void queryTerminal(QueryTerminalRequest request, OnTrackListener listener) {
        Long tid = terminals(request.serviceId).get(request.terminal);
        QueryTerminalResponse response = new QueryTerminalResponse(tid == null ? 0 : tid);
        handler.post(() -> listener.onQueryTerminalCallback(response));
    }

    public void addTerminal(AddTerminalRequest request, OnTrackListener listener) {
        long tid;
        synchronized (AMapTrackClient.class) {
            // Ids count up from 1 across all services; a name seen before keeps its id.
            tid = terminals(request.serviceId).computeIfAbsent(request.terminalName, name -> ++lastTerminalId);
        }
        AddTerminalResponse response = new AddTerminalResponse(tid);
        handler.post(() -> listener.onCreateTerminalCallback(response));
    }

    public void startTrack(TrackParam param, OnTrackLifecycleListener listener) {
        int status = tracking ? 2006 : 2005;
        tracking = true;
        handler.post(() -> listener.onStartTrackCallback(status, "start track"));
    }

    public void startGather(OnTrackLifecycleListener listener) {
        int status = gathering ? 2009 : 2010;
        gathering = true;
        handler.post(() -> listener.onStartGatherCallback(status, "start gather"));
    }

    public void stopGather(OnTrackLifecycleListener listener) {
        int status = gathering ? 2013 : 2012;
        gathering = false;
        handler.post(() -> listener.onStopGatherCallback(status, "stop gather"));
    }

    public void stopTrack(TrackParam param, OnTrackLifecycleListener listener) {
        int status = tracking ? 2014 : 2011;
        tracking = false;
        gathering = false;
        handler.post(() -> listener.onStopTrackCallback(status, "stop track"));
    }
}
