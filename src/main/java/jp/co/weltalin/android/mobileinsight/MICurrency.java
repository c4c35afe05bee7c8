/*
 * Immutable currency: a name plus a hard/soft flag, created only through the two factories because
 * the constructor is private. isSoftCurrency is always the negation of isHardCurrency.
 */
package jp.co.weltalin.android.mobileinsight;

/**
 * 通貨。ハード通貨(実際のお金)かソフト通貨(アプリ内通貨)かを持つ。
 */
public class MICurrency {
    private final String name;
    private final boolean hard;

    private MICurrency(String name, boolean hard) {
        this.name = name;
        this.hard = hard;
    }

    /**
     * ハード通貨を作成する
     * @param name 通貨名
     */
    public static MICurrency hard(String name) {
        // The name is not checked, so a null name is stored and returned by getName.
        return new MICurrency(name, true);
    }

    /**
     * ソフト通貨を作成する
     * @param name 通貨名
     */
    public static MICurrency soft(String name) {
        return new MICurrency(name, false);
    }

    public String getName() {
        return name;
    }

    public boolean isHardCurrency() {
        return hard;
    }

    public boolean isSoftCurrency() {
        return !hard;
    }
}
