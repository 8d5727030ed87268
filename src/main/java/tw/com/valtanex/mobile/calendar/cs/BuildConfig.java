package tw.com.valtanex.mobile.calendar.cs;

public final class
BuildConfig {

  public static final boolean DEBUG = false;
}
