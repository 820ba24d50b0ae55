package dev.alvato.tv;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "dev.alvato.tv";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 35;

  public static final String VERSION_NAME = "1.0.2";

  public static final String DONATE_URL = "Donate with PayPal: send to donate@developer.example";

  public static final String INSTALL_PING_URL = "https://installs.example/ping";

  public static final String LASTFM_API_KEY = "";

  public static final String UPDATE_BETA_MANIFEST_URL = "https://updates.example/tv/beta.json";

  public static final String UPDATE_MANIFEST_URL = "https://updates.example/tv/version.json";
}
