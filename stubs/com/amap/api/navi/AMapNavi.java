/*
 * Stand-in for AMap navigation (its native engine cannot load on this JVM): one instance; a listener added hears onInitNaviSuccess; a drive route succeeds when start
 * and end each hold a point; startNavi answers onStartNavi. Answers come on the main thread.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.enums.SoundQuality;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Keeps one shared instance whose listeners hear each answer posted to the main looper; routes are
 * not computed, only checked for a non-empty start and end.
 */
public class AMapNavi {
    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    private void tell(Consumer<AMapNaviListener> call) {
        handler.post(() -> listeners.forEach(call));
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
        handler.post(listener::onInitNaviSuccess);
    }

    public void setUseInnerVoice(boolean useInnerVoice) {
    }

    public void setSoundQuality(SoundQuality quality) {
    }

    public int strategyConvert(boolean congestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        return (congestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)
                | (prioritiseHighway ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        boolean ok = from != null && !from.isEmpty() && to != null && !to.isEmpty();
        AMapCalcRouteResult result = new AMapCalcRouteResult(ok ? 0 : 3);
        tell(ok ? l -> l.onCalculateRouteSuccess(result) : l -> l.onCalculateRouteFailure(result));
        return ok;
    }

    public boolean startNavi(int naviType) {
        tell(l -> l.onStartNavi(naviType));
        return true;
    }

    /**
     * Does nothing here, while the SDK ends guidance.
     */
    public void stopNavi() {
    }

    public void destroy() {
        listeners.clear();
        synchronized (AMapNavi.class) {
            instance = null;
        }
    }
}
