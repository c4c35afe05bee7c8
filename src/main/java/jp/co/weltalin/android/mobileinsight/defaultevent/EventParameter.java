/*
 * Mutable key-value pair: the key is fixed at construction, while setValue replaces the value;
 * neither is checked for null.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * イベントパラメーターのキーと値
 */
public class EventParameter<T> {
    private final String key;
    private T value;

    public EventParameter(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
