/*
 * Holds the fields shared by every tracked event. Subclass constructors fill them, and
 * EventJsonMapper reads them back through the getters. Each field starts as zero, false, an empty
 * string or an empty collection, so any field a subclass does not set still reads back as that
 * default.
 */
package jp.co.weltalin.android.mobileinsight.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseEvent {

    protected final Context context;

    // 基本情報
    protected long id = 0;
    protected long time = 0;
    protected String type = "";

    // システムイベント情報
    protected String event = "";

    // 履歴情報
    protected List<Integer> previousEvent = new ArrayList<Integer>();

    // アプリ起動情報
    protected boolean first = false;

    // セッション情報
    //（system.session_endでのみ利用可）
    protected long startTime = 0;

    // セッション情報
    //（system.session_startでのみ利用可）
    protected long pSessionEnd = 0;

    // デフォルトイベント情報
    protected int defaultEventId = 0;
    protected Map<String, Object> defaultEventParams = new HashMap<String, Object>();

    protected BaseEvent(final Context context) {
        this.context = context;
    }

    public long getId() { return id; }
    public long getTime() { return time; }
    public String getType() { return type; }
    public String getEvent() { return event; }
    /**
     * Returns the live list rather than a copy, so a caller that modifies it changes this event;
     * getDefaultEventParams below behaves the same way for its map.
     */
    public List<Integer> getPreviousEvent() { return previousEvent; }
    public boolean getFirst() { return first; }
    public long getStartTime() { return startTime; }
    public long getPSessionEnd() { return pSessionEnd; }
    public int getDefaultEventId() { return defaultEventId; }
    public Map<String, Object> getDefaultEventParams() { return defaultEventParams; }
}
